/*
 * Groups parameters with the display controls that sit on the same horizontal band. ParamGroupList
 * creates groups and feeds them controls through isInGroupRange and addParam. The group then
 * provides a title taken from its leftmost control, a semicolon-joined list of parameter names, a
 * visibility test against a name filter, and helpers to read and shift its vertical position.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.StringList;

public class ParamGroup {
    private Parameters      params;
    private ParaDisplays    ctrls;
    public ParamGroup() {
        this.params = new Parameters();
        this.ctrls = new ParaDisplays();
    }
    public void addParam(Parameter p) {
        addParam(p, null);
    }
    public void addParam(ParaDisplayCtrl pdc) {
        addParam(null, pdc);
    }
    /**
     * Either argument may be null and is then skipped, so one call can add a parameter, a control
     * or both.
     */
    public void addParam(Parameter p, ParaDisplayCtrl pdc) {
        if(p!=null) {
            this.params.addParam(p);
        }
        if(pdc!=null) {
            this.ctrls.add(pdc);
        }
    }

    /**
     * 对外显示最左侧控件的名称；名称为空时显示第一个参数的标题
     */
    public String getTitle() {
        // Uses the text of the leftmost control. If that text is null or empty, it falls back to
        // the first parameter's title, or to an empty string when there are no parameters; with no
        // controls, it reads the first parameter's title directly.
        String title = "";
        if (ctrls.size() > 0){
            ParaDisplayCtrl temp_ctrl = this.getLeftCtrl();
            if (temp_ctrl != null){
                title = temp_ctrl.getText();    	
                if (title == null || "".equals(title)) {       		
                   title = params.size() == 0 || params.get(0) == null ? "" : params.get(0).getTitle();
                }
            }
        }else{        	
           title = params.get(0) == null ? "" : params.get(0).getTitle();  
        }
        return title;
    }
    public String getParaNames() {
        // Joins the names with semicolons and no trailing separator: names a, b and c give
        // "a;b;c", and no parameters give an empty string.
        StringBuffer paraNames = new StringBuffer();
        for(int i=0; i<this.params.size(); i++) {
            paraNames.append(this.params.get(i).getName());
            if(i<this.params.size()-1) {
                paraNames.append(";");
            }
        }
        return paraNames.toString();
    }
    /**
     * @return Returns the params.
     */
    public Parameters getParameters() {
        return params;
    }
    /**
     * @return Returns the ctrls.
     */
    public ParaDisplays getParaDisplays() {
        return ctrls;
    }
    
    /**
     * 添加显示控制条件
     * @param names 
     * 需要过滤的参数名
     * @return 当参数列表中只要有一个参数名不在names中,则返回true
     *         当参数列表中全部都在names中,则返回false
     *         
     */
    public boolean allowShow(StringList names) {
    	if (names == null || names.size() == 0)
    		return true;
    	// For example, parameters a and b against the filter [a] return true because b is missing,
    	// and against [a, b] they return false. A group with no parameters returns false for any
    	// non-empty filter.
    	int i = -1;
    	for (i = 0; i < this.params.size(); i++) {
    		if(names.indexOf(this.params.get(i).getName()) < 0)
    			return true;
    	}
        	
        return false;    	
    }

    /**
     * 得到参数分组中的最上面的控件的坐标位置
     * @throws ParamSelectException
     */
    public int getRangeTop() throws ParamSelectException{
        // Finds the smallest top among the controls, which is the upper edge of the group's band.
        // It throws instead of returning a value when the group has no controls.
        int result = 0;
        if(this.ctrls.size() == 0){
            throw new ParamSelectException("控件列表大小不能为0");
        }else{
            result = this.ctrls.get(0).getTop();
            for(int i = 1; i < this.ctrls.size(); i++){
                if(this.ctrls.get(i).getTop() < result){
                    result = this.ctrls.get(i).getTop();
                }
            }
        }
        return result;
    }
    /**
     * 把参数组降掉要调整的高度
     * @param adjustHeight
     */
    public void adjustHeight(int adjustHeight){
        // Subtracts the same amount from every control's top, so the layout inside the group is
        // kept; a negative value moves the controls down, and the parameters are untouched.
        ParaDisplayCtrl currParaDisCtrl = null;
        for(int i = 0; i < this.ctrls.size(); i++){
            currParaDisCtrl = this.ctrls.get(i);
            currParaDisCtrl.setTop(currParaDisCtrl.getTop() - adjustHeight);
        }
    }
    
    /**
     * 判断一个控件是否属于本参数分组  
     * @param pdc  
     * 要比较的控件
     * @return
     * 如果属于规模分组的情况,返回true，反之返回false
     */
    public boolean isInGroupRange(ParaDisplayCtrl pdc){
        //如果属于此分组的所有控件都返回false，就表示属于新分组
        for(int i = 0; i < this.ctrls.size(); i++){
            // Returns true as soon as the control overlaps vertically with any member, so an empty
            // group never matches.
            if(this.isHeightCross(pdc, this.ctrls.get(i))){
                return true;
            }
        }
        return false;
    }
    /**
     * 得到参数组中最左边的控件
     */
    private ParaDisplayCtrl getLeftCtrl(){
        ParaDisplayCtrl result = null;
        for(int i = 0; i < this.ctrls.size(); i++){
            // The strict less-than keeps the earliest control among those sharing the smallest
            // left edge.
            if(result == null || this.ctrls.get(i).getLeft() <result.getLeft()){
                result = this.ctrls.get(i);
            }
        }
        return result;
    }
    /**
     * 判断两个控件的高度是否有交叉
     * @param left
     * @param right
     */
    private boolean isHeightCross(ParaDisplayCtrl left, ParaDisplayCtrl right) {
        // Two controls cross when the top or the bottom edge of left lies within right's span,
        // counting both ends. For right at top 10 with height 20 (span 10 to 30), left at top 30
        // matches just by touching; a left control that encloses right, such as top 0 with height
        // 100, matches neither test.
        if (left.getTop() >= right.getTop()
        && left.getTop() <= right.getTop() + right.getHeight()) {
            return true;
        } else if (left.getTop() + left.getHeight() >= right.getTop()
        && left.getTop() + left.getHeight() <= right
        .getTop()
        + right.getHeight()) {
            return true;
        }else{
            return false;
        }
    }    
}
