/*
 * Builds a report from a caliber model, and reads and writes that model as nested BIFF records.
 * generate turns the stored caliber configurations into a CaliberAxis, pairs it with the inherited
 * simple axis in a ReportModel and fills a new Report. loadModel and saveModel share one sign
 * layout. Top-level sign 17 holds a list of sign-11 configs, each config holds signs 11 to 15, and
 * each caliber entry holds signs 11 to 13. The same sign means different things at each level, so
 * a record's meaning depends on which reader parses it.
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

public class SimpleCaliberModel extends BusinessModel {

    //--口径配置信息
    private CaliberList calibers;

    public SimpleCaliberModel(IDataDict dataDict) {
        super(dataDict);
        // Written as the sign-11 record by saveModel and read back into the same field by
        // loadModel.
        modelType = 2;
        this.calibers = new CaliberList();
    }

    /**
     * Returns the live list, not a copy, so callers change the configuration in place; the private
     * overload of the same name instead loads the list from a stream.
     */
    public CaliberList getCaliberList() {
        return calibers;
    }

    /**
     * Builds one CaliberArea per configuration, in list order, with the caliber's dictionary title
     * if found, the config's ZB item, all of its entry items in order, and the sum or not-sum
     * option from hasSum. As a side effect it sets the direction of the inherited zbs list to 1
     * before generate copies its items.
     */
    protected CaliberAxis createCaliberAxis() {
        CaliberAxis axis = new CaliberAxis();
        this.zbs.setDirection(1);
        CaliberConfig config = null;
        CaliberEntryItem ceItem = null;
        CaliberArea area = null;
        String caliberTitle = null;
        CaliberItem calItem = null;
        for (int i = 0; i < calibers.size(); i++) {
            area = new CaliberArea();
            calItem = null;
            caliberTitle = null;
            String caliberName = calibers.get(i).getCaliberName();
            try {
                // A failed dictionary lookup is only printed; the area is still built, without a
                // title.
                calItem = this.dataDict.getCaliber(caliberName);
            }
            catch (DictException ex) {
                ex.printStackTrace();
            }
            // A missing caliber item and a caliber item with a null title both leave the area
            // untitled.
            if (calItem != null) {
                caliberTitle = calItem.getTitle();
            }
            if (caliberTitle != null) {
                area.setTitle(caliberTitle);
            }
            config = calibers.get(i);
            area.setZB(config.getZBItem());
            for (int j = 0; j < config.getCount(); j++) {
                ceItem = config.getCaliberEntryItem(j);
                area.addCaliber(ceItem);
            }
            if (config.hasSum()) {
                area.setOptions(CaliberArea.OPTION_SUM);
            }
            else {
                area.setOptions(CaliberArea.OPTION_NOT_SUM);
            }
            axis.add(area);
        }
        return axis;
    }

    /**
     * Runs in a fixed order: the data set goes into the fresh Report first, then both axes are
     * built, then the ReportModel is stored in rptModel and generates into that same Report.
     * Dictionary, model and SQL exceptions pass through, except a failed caliber lookup, which
     * createCaliberAxis only prints.
     */
    public Report generate(String reportName) throws ModelException, DictException, SQLException {
        Report rpt = new Report();
        this.buildeDataSet(reportName, rpt);
        //--根据业务模型中的各个组成部分进行转换
        CaliberAxis axis = createCaliberAxis();
        SimpleAxis sa = this.createSimpleAxis();
        //--构建报表模型
        this.rptModel = new ReportModel(axis, sa);
        ZBList rowZBList = this.rptModel.getZBList();
        // Copies every zbs item, in order, into the report model's own ZB list, which is then set
        // to direction 1 like zbs itself.
        for (int i = 0; i < zbs.getCount(); i++) {
            rowZBList.add(zbs.getZb(i));
        }
        this.rptModel.getZBList().setDirection(1);
        this.rptModel.setDataDict(this.dataDict);
        this.rptModel.generate(rpt);
        return rpt;
    }

    //------------------------------文件读写操作------------------//
    public void loadModel(Stream stream) throws DictException {
        // Reads top-level records until EOF and dispatches on sign. Unknown signs are skipped, and
        // for signs 11 to 13 and 17 a repeated record replaces the earlier value. A
        // StreamException is rethrown as a DictException with it as cause.
        BIFFReader reader = new BIFFReader(stream);
        BIFF biff = null;
        try {
            reader.first();
            while (!reader.getEOF()) {
                biff = reader.getBIFF();
                switch (biff.getSign()) {
                    case 11:
                        modelType = biff.getData().readInt();
                        break;
                    case 12:
                        dataSourceName = biff.getData().readString(biff.
                            getSize());
                        break;
                    case 13:
                        setAnalysisTheme(biff.getData().readString(biff.getSize()));
                        break;
                    case 14:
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
                    default:
                        break;
                }
                reader.next();
            }
        }
        catch (StreamException ex) {
            throw new DictException("读取操作失败", ex);
        }
    }

    /**
     * Each sign-11 record becomes one CaliberConfig, appended in file order. The list is
     * cleared first, so loading replaces any calibers already present.
     */
    private void getCaliberList(Stream stream) throws StreamException {
        calibers.clear();
        BIFF biff = null;
        CaliberConfig config = null;
        BIFFReader reader = new BIFFReader(stream);
        reader.first();
        while (!reader.getEOF()) {
            biff = reader.getBIFF();
            if (biff.getSign() == 11) {
                config = getCaliberConfig(biff.getData());
                calibers.add(config);
            }
            reader.next();
        }
    }

    /**
     * Entry items are buffered because the CaliberConfig constructor needs the ZB item, and the
     * config is built only after the whole record is read, whatever order the sub-records come in.
     * Missing sub-records leave the ZB item, name and table name null and the sum flag false.
     */
    private CaliberConfig getCaliberConfig(Stream stream) throws StreamException {
        BIFFReader reader;
        BIFF biff;
        ZBItem zbItem = null;
        ArrayList list = new ArrayList();
        CaliberEntryItem ceItem;
        boolean isSum = false;
        String caliberName = null;
        String tableName = null;

        reader = new BIFFReader(stream);
        reader.first();
        while (!reader.getEOF()) {
            biff = reader.getBIFF();
            switch (biff.getSign()) {
                case 11:
                    zbItem = getZBItem(biff.getData());
                    break;
                case 12:
                    ceItem = getCaliberEntryItem(biff.getData());
                    list.add(ceItem);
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
                default:
                    break;
            }
            reader.next();
        }
        //--构造CaliberConfig
        CaliberConfig config = new CaliberConfig(zbItem);
        for (int i = 0; i < list.size(); i++) {
            ceItem = (CaliberEntryItem) list.get(i);
            config.addCaliberEntryItem(ceItem);
        }
        config.setHasSum(isSum);
        config.setCaliberName(caliberName);
        config.setTableName(tableName);
        return config;
    }

    /**
     * Each absent sub-record leaves its field null, and any other sign is ignored.
     */
    private CaliberEntryItem getCaliberEntryItem(Stream stream) throws
        StreamException {
        BIFFReader reader;
        BIFF biff;
        String guid = null;
        String title = null;
        String formula = null;
        CaliberEntryItem ceItem;
        reader = new BIFFReader(stream);
        reader.first();
        while (!reader.getEOF()) {
            biff = reader.getBIFF();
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
                default:
                    break;
            }
            reader.next();
        }

        ceItem = new CaliberEntryItem();
        ceItem.setGuid(guid);
        ceItem.setTitle(title);
        ceItem.setFormula(formula);
        return ceItem;
    }

    /**
     * Writes the top-level records in sign order 11 to 17. Each nested list is first serialized
     * into its own MemStream and embedded as a byte array; getCaliberList reads the sign-17 bytes
     * back through a new reader. A StreamException becomes a DictException, as in loadModel.
     */
    public Stream saveModel() throws DictException {
        MemStream stream = new MemStream();
        BIFFWriter writer = new BIFFWriter(stream);
        try {
            writer.write((byte) 11, modelType);
            writer.write((byte) 12, dataSourceName);
            writer.write((byte) 13, theme.getName());
            writer.write((byte) 14, zbListToStream(zbs).getBytes());
            writer.write((byte) 15, filterListToStream(filters).getBytes());
            writer.write((byte) 16, paramListToStream(params).getBytes());
            writer.write((byte) 17, caliberListToStream(calibers).getBytes());
            return stream;
        }
        catch (StreamException ex) {
            throw new DictException("写入操作失败", ex);
        }
    }

    /**
     * Each config becomes its own sign-11 record, the only sign getCaliberList accepts; an empty
     * list yields an empty stream.
     */
    private Stream caliberListToStream(CaliberList list) throws StreamException {
        CaliberConfig config;
        MemStream stream = new MemStream();
        BIFFWriter writer = new BIFFWriter(stream);
        for (int i = 0; i < list.size(); i++) {
            config = list.get(i);
            writer.write((byte) 11, caliberConfigToStream(config).
                         getBytes());
        }
        return stream;
    }

    /**
     * Mirror of getCaliberConfig: ZB item, then one sign-12 record per entry in index order, then
     * sum flag, caliber name and table name. A sign added here must also be read there.
     */
    private Stream caliberConfigToStream(CaliberConfig config) throws
        StreamException {
        MemStream stream = new MemStream();
        BIFFWriter writer = new BIFFWriter(stream);
        writer.write((byte) 11,
                     zbItemToStream(config.getZBItem()).getBytes());
        for (int i = 0; i < config.getCount(); i++) {
            writer.write((byte) 12,
                         caliberEntryToStream(config.getCaliberEntryItem(i)).
                         getBytes());
        }
        writer.write((byte) 13, config.hasSum());
        writer.write((byte) 14, config.getCaliberName());
        writer.write((byte) 15, config.getTableName());
        return stream;
    }

    /**
     * Mirror of getCaliberEntryItem, which maps signs 11, 12 and 13 back to guid, title and
     * formula.
     */
    private Stream caliberEntryToStream(CaliberEntryItem ceItem) throws
        StreamException {
        MemStream stream = new MemStream();
        BIFFWriter writer = new BIFFWriter(stream);
        writer.write((byte) 11, ceItem.getGuid());
        writer.write((byte) 12, ceItem.getTitle());
        writer.write((byte) 13, ceItem.getFormula());
        return stream;
    }

}
