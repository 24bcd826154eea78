/*
 * Builds a caliber-analysis report and saves or loads its definition as nested tagged BIFF
 * records. generate runs the query first, then lays caliber areas on the left axis and plain
 * columns on the top axis. It hands both axes and the indicator list to a ReportModel, which
 * renders into the Report. saveModel writes top-level tags 11–17, and tag 17 nests caliber
 * configs, each holding an indicator, entries, a sum flag, a name and a table; the private readers
 * parse the same nesting back. The calibers list is filled by loadModel and read by isFastMode and
 * createCaliberAxis.
 */
package com.cyvonia.ezReport.model;

import com.cyvonia.ezReport.data.dict.CaliberEntryItem;
import com.cyvonia.ezReport.data.dict.CaliberItem;
import com.cyvonia.ezReport.data.dict.DictException;
import com.cyvonia.ezReport.data.dict.IDataDict;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.util.MemStream;
import com.cyvonia.util.Stream;
import com.cyvonia.util.StreamException;
import com.cyvonia.util.biff.BIFF;
import com.cyvonia.util.biff.BIFFReader;
import com.cyvonia.util.biff.BIFFWriter;

import java.sql.SQLException;
import java.util.ArrayList;

/** 简单口径分析模型 */
public class SimpleCaliberModel extends BusinessModel {

    public SimpleCaliberModel(IDataDict dict) {
        super(dict);
        // Type code 2 marks a caliber model; saveModel writes it under tag 11 and loadModel
        // overwrites it from tag 11.
        modelType = 2;
        calibers = new CaliberList();
    }

    public CaliberList getCaliberList(){
        return calibers;
    }
    

    /**
     * Fast mode holds only if the base class allows it and every caliber has a non-null indicator
     * that passes allowFastMode. An empty caliber list keeps the base result. Example: with three
     * calibers where the second has no indicator, the loop stops at i=1 and returns false.
     */
    protected boolean isFastMode() {
        boolean fast = super.isFastMode();
        if (fast) {// 每个口径的指标都必须允许快速模式
            for (int i = 0; i < calibers.size(); i++) {
                CaliberConfig cfg = calibers.get(i);
                ZBItem zbItem = cfg.getZBItem();
                if ((zbItem != null) && (allowFastMode(zbItem))) {
                    continue;
                }
                fast = false;
                break;
            }
        }
        return fast;
    }

    /** 创建口径分析层次坐标的位置 */
    protected CaliberAxis createCaliberAxis() {
        CaliberAxis axis = new CaliberAxis();
        zbs.setDirection(1);
        CaliberArea caliberArea = null;
        String title = null;
        CaliberItem caliberItem = null;
        CaliberArea upperArea = null;
        // One CaliberArea is built per caliber config, in list order, so the axis order follows
        // the saved order.
        for (int i = 0; i < calibers.size(); i++) {
            caliberArea = new CaliberArea();
            caliberItem = null;
            title = null;
            String caliberName = calibers.get(i).getCaliberName();
            // A dictionary lookup failure is only printed, and so is a missing caliber. In both
            // cases the area gets no title, but it is still filled and added.
            try {
                caliberItem = dataDict.getCaliber(caliberName);
            } catch (DictException e) {
                e.printStackTrace();
            }
            if(caliberItem != null){
                title = caliberItem.getTitle();
            }
            if (title != null) {
                caliberArea.setTitle(title);
            }
            CaliberConfig cfg = calibers.get(i);
            caliberArea.setZB(cfg.getZBItem());
            // Entries are copied in their stored order, so the order of area rows follows the
            // order of the config's entries.
            for (int j = 0; j < cfg.getCount(); j++) {
                caliberArea.addCaliber(cfg.getCaliberEntryItem(j));
            }
            // Exactly one of the two options is set, so each area states explicitly whether it
            // carries a total.
            if (cfg.hasSum()) {
                caliberArea.setOptions(CaliberArea.OPTION_SUM);
            }
            else {
                caliberArea.setOptions(CaliberArea.OPTION_NOT_SUM);
            }
            // 判断是否互斥满足口径
            if (!calibers.isNested()) {
                // 不是互斥的口径分配并列展开,在上一层
                axis.add(caliberArea);
            }
            else {
                // In nested mode the areas form a single chain rather than a tree. Example:
                // calibers A, B and C give an axis holding only A, with B as A's child and C as
                // B's child. In non-nested mode the axis holds A, B and C side by side.
                if (upperArea == null) {// 如果是互斥其实就是嵌套,最上一层放到最外层
                    upperArea = caliberArea;
                    axis.add(upperArea);
                }
                else {
                    upperArea.addSubArea(caliberArea);// 当前栏位放到上一层栏位中作为子栏位
                    upperArea = caliberArea;// 当前栏位作为下一个栏位的上一层,方便于下次添加子栏位
                }
            }
        }
        return axis;
    }

    public Report generate(String dataSourceName) throws ModelException, DictException, SQLException {
        Report report = new Report();
        // The data set is built into the same Report before the axes and the ReportModel are
        // created.
        this.buildeDataSet(dataSourceName, report);// 执行查询建立数据集
        CaliberAxis leftAxis = createCaliberAxis();// 口径坐标为左坐标
        SimpleAxis topAxis = createSimpleAxis();// 上坐标为栏位坐标
        rptModel = new ReportModel(leftAxis, topAxis);
        rptModel.isRapidMode = isFastMode();
        // The same ZBItem objects from zbs are added to the ReportModel's list, so the two lists
        // share items.
        ZBList leftZBList = this.rptModel.getZBList();// 复制指标列表
        for (int i = 0; i < this.zbs.getCount(); i++) {
            ZBItem zbItem = zbs.getZb(i);
            leftZBList.add(zbItem);
        }
        rptModel.getZBList().setDirection(1);
        rptModel.setDataDict(this.dataDict);
        rptModel.generate(report);
        return report;
    }

    /**
     * A StreamException from any nested reader surfaces as DictException. Fields whose tag is
     * absent from the source keep their current values.
     */
    public void loadModel(Stream source) throws DictException {
        BIFFReader reader = new BIFFReader(source);
        try {
            // Records are matched by tag, so their order does not matter and unknown tags are
            // skipped. A repeated tag overwrites the earlier value.
            reader.first();
            // 枚举所有的BIFF单元
            while (!reader.getEOF()) {
                BIFF biff = reader.getBIFF();
                // 根据BIFF标识即读入属性对象
                switch (biff.getSign()) {
                    case 11:
                        modelType = biff.getData().readInt();
                        break;
                    case 12:
                        dataSourceName = biff.getData().readString(biff.getSize());
                        break;
                    case 13:
                        this.setAnalysisTheme(biff.getData().readString(biff.getSize()));
                        break;
                    case 14:
                        // Tags 14–17 carry nested record streams that the helper parsers turn into
                        // the indicator, filter, parameter and caliber lists.
                        getZBList(biff.getData());
                        break;
                    case 15:
                        getFilterList(biff.getData());
                        break;
                    case 16:
                        getParamList(biff.getData());
                        break;
                    case 17:
                        getCaliberList(biff.getData());
                        break;
                }
                reader.next();
            }
        }
        catch (StreamException e) {
            throw new DictException("读取操作失败", e);
        }
    }
    
    /**
     * The list is cleared first, so loading replaces the calibers rather than appending to them.
     * Every tag-11 sub-record appends one config, so repeated records all survive, unlike the
     * top-level tags. Other tags are ignored.
     */
    private void getCaliberList(Stream source) throws StreamException{
        calibers.clear();
        BIFFReader reader = new BIFFReader(source);
        // 枚举所有的BIFF单元
        reader.first();
        while (!reader.getEOF()) {
            CaliberConfig cfg = null;
            BIFF biff = reader.getBIFF();
            // 根据BIFF标识即读入属性对象
            switch (biff.getSign()) {
                case 11:
                    cfg = getCaliberConfig(biff.getData());
                    calibers.add(cfg);
                    break;
            }
            reader.next();
        }
    }

    /**
     * Fields are collected first and the config is built after the loop. Tag 12 may repeat, and
     * its entries keep their read order. A missing tag leaves a null name, table or indicator and
     * a false sum flag; a null indicator later makes isFastMode return false.
     */
    private CaliberConfig getCaliberConfig(Stream source) throws StreamException{
        ZBItem zbItem = null;
        ArrayList caliberEntries = new ArrayList();
        String caliberName = null;
        String tableName = null;
        boolean isSum = false;
        BIFFReader reader = new BIFFReader(source);
        // 枚举所有的BIFF单元
        reader.first();
        while (!reader.getEOF()) {
            BIFF biff = reader.getBIFF();
            // 根据BIFF标识即读入属性对象
            switch (biff.getSign()) {
                case 11:
                    zbItem = getZBItem(biff.getData());
                    break;
                case 12:
                    caliberEntries.add(getCaliberEntryItem(biff.getData()));
                    break;
                case 13:
                    isSum = biff.getData().readBool();
                    break;
                case 14:
                    caliberName = biff.getData().readString(biff.getSize());
                    break;
                case 15:
                    tableName = biff.getData().readString(biff.getSize());
                    break;
            }
            reader.next();
        }
        CaliberConfig cfg = new CaliberConfig(zbItem);
        for(int i = 0;i < caliberEntries.size();i++){
            cfg.addCaliberEntryItem((CaliberEntryItem)caliberEntries.get(i));
        }
        cfg.setHasSum(isSum);
        cfg.setCaliberName(caliberName);
        cfg.setTableName(tableName);
        return cfg;
    }
    
    /**
     * Each of the three string fields stays null when its tag is missing.
     */
    private CaliberEntryItem getCaliberEntryItem(Stream source) throws StreamException{
        String guid = null;
        String title = null;
        String formula = null;
        BIFFReader reader = new BIFFReader(source);
        // 枚举所有的BIFF单元
        reader.first();
        while (!reader.getEOF()) {
            BIFF biff = reader.getBIFF();
            // 根据BIFF标识即读入属性对象
            switch (biff.getSign()) {
                case 11:
                    guid = biff.getData().readString(biff.getSize());
                    break;
                case 12:
                    title = biff.getData().readString(biff.getSize());
                    break;
                case 13:
                    formula = biff.getData().readString(biff.getSize());
                    break;
            }
            reader.next();
        }
        CaliberEntryItem item = new CaliberEntryItem();
        item.setGuid(guid);
        item.setTitle(title);
        item.setFormula(formula);
        return item;
    }

    /**
     * The tags match the ones loadModel reads. Nested lists are serialized into their own
     * MemStreams and embedded as byte blobs, which the load side reopens as streams.
     */
    public Stream saveModel() throws DictException {
        MemStream stream = new MemStream();
        BIFFWriter writer = new BIFFWriter(stream);
        try{
            writer.write((byte) 11, modelType);
            writer.write((byte) 12, dataSourceName);
            writer.write((byte) 13, theme.getName());
            writer.write((byte) 14, zbListToStream(zbs).getBytes());
            writer.write((byte) 15, filterListToStream(filters).getBytes());
            writer.write((byte) 16, paramListToStream(params).getBytes());
            writer.write((byte) 17, caliberListToStream(calibers).getBytes());
        }
        catch(StreamException e){
            throw new DictException("写入操作失败", e);
        }
        return stream;
    }
    
    private Stream caliberListToStream(CaliberList list) throws StreamException{
        MemStream stream = new MemStream();
        BIFFWriter writer = new BIFFWriter(stream);
        for(int i = 0;i < list.size();i++){
            writer.write((byte) 11, caliberConfigToStream(list.get(i)).getBytes());
        }
        return stream;
    }
    
    /**
     * This mirrors getCaliberConfig. One tag-12 record is written per entry in index order, so a
     * save and reload keeps entry order and count.
     */
    private Stream caliberConfigToStream(CaliberConfig cfg) throws StreamException{
        MemStream stream = new MemStream();
        BIFFWriter writer = new BIFFWriter(stream);
        writer.write((byte) 11, zbItemToStream(cfg.getZBItem()).getBytes());
        for(int i = 0;i < cfg.getCount();i++){
            writer.write((byte) 12, caliberEntryToStream(cfg.getCaliberEntryItem(i)).getBytes());
        }
        writer.write((byte) 13, cfg.hasSum());
        writer.write((byte) 14, cfg.getCaliberName());
        writer.write((byte) 15, cfg.getTableName());
        return stream;
    }
    
    private Stream caliberEntryToStream(CaliberEntryItem item) throws StreamException{
        MemStream stream = new MemStream();
        BIFFWriter writer = new BIFFWriter(stream);
        writer.write((byte) 11, item.getGuid());
        writer.write((byte) 12, item.getTitle());
        writer.write((byte) 13, item.getFormula());
        return stream;
    }

}
