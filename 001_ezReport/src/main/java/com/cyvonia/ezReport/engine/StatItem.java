/*
 * Accumulates one statistic over a stream of values according to statMode. doStatistic counts each
 * non-null value and updates a sum, string join, extreme or single value. getResult derives the
 * final value for the sum (1), average (5) and count (2) modes from count and total. reset clears
 * everything so the item can be reused.
 */
package com.cyvonia.ezReport.engine;

public class StatItem {
    public StatItem(int statMode) {
        this.statMode=statMode;
    }

    private int statMode=0;
    private int count=0;
    private double total=0.0d;
    private Object value=null;
    private StringBuffer strSum=null;

    public void reset(){
        this.count=0;
        this.total=0.0d;
        this.value=null;
        this.strSum=null;
    }

    protected void doStatistic(Object values){
        // A null value is neither counted nor accumulated, so it does not affect an average or
        // count.
        if(values==null){
            return;          
        }
        count++;
        switch (statMode) {
        case 1:
        case 5:
            //累加
            {
                // Types other than Integer, Double and String are counted but add 0 to the total.
                double tempNum=0d;
                if(values instanceof Integer) tempNum=((Integer)values).intValue();
                else if(values instanceof Double) tempNum=((Double)values).doubleValue();
                else if(values instanceof String){//字符串型在加法中看作是字符连接
                    //将采集到的数据与以前的统计结果连接
                    //使用StringBuffer以提高性能
                    if(strSum==null) strSum=new StringBuffer(256);
                    else strSum.append(';');//拼接后的数据段以分号隔开
                    // The first string has no separator: "a" then "b" gives "a;b". Strings join
                    // the same way in mode 5.
                    strSum.append((String)values);
                    break;//直接退出
                    }
                total+=tempNum;
            }break;
        // Maximum by Comparable; mixed value types can fail in compareTo.
        case 3:{
            //最大值，使用Comparable接口进行比较
            if(value==null || ((Comparable)value).compareTo(values)<0)
                value=values;
        }break;
        case 4:{
            //最小值
            if(value==null || ((Comparable)value).compareTo(values)>0)
                value=values;
        }break;
        case 7:
            //以最后一个值为准
        	value=values;
            break;
        case 6:
            //只取第一个值
            if(count==1)
            value=values;
            break;
        }
    }

    public Object getResult(){
       // A result is derived only when nothing is stored yet, and the derived value is then kept
       // in value. Example: mode 5 with 2 and 4 gives 3.0. In mode 1, a joined string takes the
       // place of the numeric total.
       if(count>0 && value==null)
       switch (statMode) {
        case 5:
            value=new Double(total/count);
            break;
        case 2:
            value=new Integer(count);
            break;
        case 1:
            value=strSum!=null?strSum.toString():new Double(total);
            break;
        default:
            break;
        
        }
        return value;
    }
}
