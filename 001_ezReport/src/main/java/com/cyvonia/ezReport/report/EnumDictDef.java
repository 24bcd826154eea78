/*
 * Describes an enumeration dictionary drawn from a data set: which field holds the code, which
 * holds the meaning, and how a tree is formed. The tree comes either from a parent field or from a
 * structure string, as chosen by treeType. getKey condenses these settings into one MD5-based
 * string, and save and load keep them in an "enumdictdef" section of a BufferIni.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.JqLib;
import com.cyvonia.util.inifile.BufferIni;
import com.cyvonia.util.inifile.Section;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 枚举字典口径定义类
 */
public class EnumDictDef implements Serializable, Cloneable {
    private static final String sec_enumdictdef = "enumdictdef";
    private static final String idt_datasetname = "datasetname";
    private static final String idt_codefield = "codefield";
    private static final String idt_meanfield = "meanfield";
    private static final String idt_parentfield = "parentfield";
    private static final String idt_treetype = "treetype";
    private static final String idt_structstr = "structstr";

    /**
     * 数据集名称
     */
    private String dataSetName;

    /**
     * 这个是存代码的属性
     */
    private String codeField;

    /**
     * 这个是存名称的属性
     */
    private String meanField;

    /**
     * 这个存上级的属性。（允许为空）
     */
    private String parentField;

    /**
     * 树形结构
     */
    private int treeType;
    /**
     * Used as the tree description when treeType is TREE_TYPE_STRUCT; getKey and hasTree read it
     * only in that case.
     */
    private String structStr;
    public static final int TREE_TYPE_STRUCT = 0;
    public static final int TREE_TYPE_PARENT = 1;

    public EnumDictDef() {
        super();
    }

    /**
     * getKey
     * @return String
     */
    public String getKey() {
        // Builds "dataset_code_mean_treetype_tail", where tail is parentField for TREE_TYPE_PARENT
        // and structStr otherwise, then upper-cases it. For example, "dept", "code", "name", 1,
        // "pid" gives "DEPT_CODE_NAME_1_PID". A null field appears as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(this.dataSetName);
        sb.append('_');
        sb.append(this.codeField);
        sb.append('_');
        sb.append(this.meanField);
        sb.append('_');
        sb.append(treeType);
        sb.append('_');
        // Only one of the two tree settings takes part, so changing the unused one leaves the key
        // unchanged.
        sb.append(treeType == TREE_TYPE_PARENT ? parentField : structStr);

        // Upper-casing makes the key ignore the letter case of the names.
        String reKey = sb.toString().toUpperCase();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The MD5 digest of the upper-cased text's bytes is turned back into text by
            // JqLib.bytesToHexString.
            byte pbyDigest[] = md.digest(reKey.getBytes());
            reKey = JqLib.bytesToHexString(pbyDigest);
        } catch (NoSuchAlgorithmException exp) {
            // 没有MD5时直接使用未摘要的key
        }
        return reKey;
    }

    /**
     * get CodeField
     * @return String
     */
    public String getCodeField() {
        return codeField;
    }

    /**
     * set CodeField
     * @param codeField String
     */
    public void setCodeField(String codeField) {
        this.codeField = codeField;
    }

    /**
     * get dataSetName
     * @return String
     */
    public String getDataSetName() {
        return dataSetName;
    }

    /**
     * set dataSetName
     * @param dataSetName String
     */
    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    /**
     * get MeanField
     * @return String
     */
    public String getMeanField() {
        return meanField;
    }

    /**
     * set MeanField
     * @param meanField String
     */
    public void setMeanField(String meanField) {
        this.meanField = meanField;
    }

    /**
     * get ParentField
     * @return String
     */
    public String getParentField() {
        return parentField;
    }

    /**
     * set ParentField
     * @param parentField String
     */
    public void setParentField(String parentField) {
        this.parentField = parentField;
    }

    /**
      * get StructStr
      * @return String
      */
     public String getStructStr() {
         return structStr;
     }

     /**
      * set StructStr
      * @param structStr String
      */
     public void setStructStr(String structStr) {
         this.structStr = structStr;
     }


    /**
     * get TreeType
     * @return int
     */
    public int getTreeType() {
        return treeType;
    }

    /**
     * set TreeType
     * @param treeType int
     */
    public void setTreeType(int treeType) {
        this.treeType = treeType;
    }

    /**
     * 判断是否具有树形结构
     * @return boolean
     */
     public boolean hasTree(){
        boolean reValue = false;
        // Any treeType other than TREE_TYPE_STRUCT counts as a tree. With TREE_TYPE_STRUCT, a tree
        // exists only when structStr is non-empty, so a null or "" structStr returns false.
        if (this.treeType != EnumDictDef.TREE_TYPE_STRUCT) {
          reValue = true;
        } else if ((this.structStr != null) && (this.structStr.length() != 0)) {
          reValue = true;
        }
        return reValue;
    }

    /**
     * clone
     * @return Object
     */
    public Object clone(){
        try {
            // All fields are strings and ints, so the field-by-field copy from Object.clone gives
            // an independent copy.
            return super.clone();
        } catch (CloneNotSupportedException ex){
            //never run at here;
        }
        return null;
    }
    public void save(BufferIni bini) {
      // Creates the section if needed; all six settings go into it.
      Section sec = bini.findCreateSection(this.sec_enumdictdef);
      sec.writeString(idt_datasetname, dataSetName);
      sec.writeString(idt_codefield, codeField);
      sec.writeString(idt_meanfield, meanField);
      sec.writeString(idt_parentfield, parentField);
      sec.writeInteger(idt_treetype,treeType);
      sec.writeString(idt_structstr,structStr);
    }
    public void load(BufferIni  bini) {
      Section sec = bini.findSection(this.sec_enumdictdef);
      dataSetName = sec.readString(idt_datasetname, null);
      codeField = sec.readString(idt_codefield, null);
      meanField = sec.readString(idt_meanfield, null);
      parentField = sec.readString(idt_parentfield, null);
      // A missing treetype entry loads as 0, which is TREE_TYPE_STRUCT.
      treeType = sec.readInteger(idt_treetype,0);
      structStr = sec.readString(idt_structstr,null);
    }
}
