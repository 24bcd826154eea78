package com.cyvonia.ezReport.report;

import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.MemStreamIni;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 报表的打印模板。
 * The templates are only carried with the report for the pages; their ini content is kept as
 * the bytes of the ini it was loaded from and written back unchanged.
 */
public class PrintTemplets implements Serializable, Cloneable {

    private static final long serialVersionUID = 1500L;

    /**
     * Saved ini content, null when there are no templates.
     */
    private byte[] data;

    public PrintTemplets() {
    }

    /**
     * 清除所有打印模板
     */
    public void clear() {
        data = null;
    }

    /**
     * 从存储结构中读取打印模板；null 表示没有模板。
     */
    public void load(BufferIni ini) {
        if (ini == null) {
            clear();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ini.saveToStream(out);
        data = out.toByteArray();
    }

    /**
     * 从打印模板文件（*.prt）中读取打印模板
     */
    public void load(String fileName) throws IOException {
        BufferIni ini = new MemStreamIni();
        InputStream in = new FileInputStream(fileName);
        try {
            ini.loadFromStream(in);
        } finally {
            in.close();
        }
        load(ini);
    }

    /**
     * 把打印模板写入存储结构（一个空的 ini）
     */
    public void save(BufferIni ini) {
        if (data != null) {
            ini.loadFromStream(new ByteArrayInputStream(data));
        }
    }

    public Object clone() {
        try {
            PrintTemplets o = (PrintTemplets) super.clone();
            o.data = (data == null) ? null : data.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
