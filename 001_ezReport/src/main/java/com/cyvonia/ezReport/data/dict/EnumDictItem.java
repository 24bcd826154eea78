package com.cyvonia.ezReport.data.dict;

/**
 * 枚举字典缺省实现。
 * 
 * <pre>
 *                    sourceTable                codeField            meanField            treeType        treeInfoStr
 *地区代码字典            DW_DEPARTMENT              CODE                 NAME                                 
 *人员类型字典             T_EMPLOYEETYPE             TYPECODE             TYPENAME                             
 *公式计算方案定义         Z_FORMULARESOLVE          ID                    FORMULARESOLVENAME               
 *公式检查方案定义         Z_FORMULAAUDIT            ID                    FORMULAAUDITNAME                 
 *单位列字典              DW_DEPARTMENT                DWDM                     DWMC                        父编码           
 *固定资产固定资产分类字典 T_ASSETS_TYPE                CODE                 NAME                         结构编码            ***4.2.2
 *部门职务类型字典         DW_DEPUTYTYPE                CODE                 NAME                        结构编码x2          **4.2.2.2
 *部门岗位字典             DW_DEPARTMENTPOST           CODE              NAME                          父编码              *4.2.2
 *职位序列字典             DW_POSTSEQUENCE                CODE                 NAME                    结构编码x2           **4.2.2.2
 * 岗位字典              DW_POST                        CODE                 NAME                        DW_POSTSEQUENCE
 *
 * 
 * </pre>
 */
public class EnumDictItem implements Cloneable {

    private String guid;
    /**
     * 字典名称。
     */
    private String name;
    /**
     * 字典标题。
     */
    private String title;
    /**
     * 字典编码字段。
     */
    private String codeField;
    /**
     * 字典取值字段。
     */
    private String meanField;
    /**
     * 字典来源数据表。
     */
    private String sourceTable;
    /**
     * 字典树形类型。
     */
    private int treeType;
    /**
     * 树型编码标志字段。
     */
    private String treeInfoStr;

    public EnumDictItem() {
        super();
    }

    public String getCodeField() {
        return codeField;
    }

    public void setCodeField(String codeField) {
        this.codeField = codeField;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMeanField() {
        return meanField;
    }

    public void setMeanField(String meanField) {
        this.meanField = meanField;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The getter name differs from the field and setter names. Callers must use getSouceTable.
     */
    public String getSouceTable() {
        return sourceTable;
    }

    public void setSourceTable(String souceTable) {
        this.sourceTable = souceTable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTreeInfoStr() {
        return treeInfoStr;
    }

    public void setTreeInfoStr(String treeInfoStr) {
        this.treeInfoStr = treeInfoStr;
    }

    public int getTreeType() {
        return treeType;
    }

    /**
     * DataDictHandler stores only 0 or 1 here.
     */
    public void setTreeType(int treeType) {
        this.treeType = treeType;
    }


    /**
     * A shallow copy. All fields are Strings or an int, so the copy shares no mutable state with
     * the original. The class implements Cloneable, so the catch does not run and the result is
     * non-null.
     */
    public Object clone() {
        EnumDictItem enumDictItem = null;
        try {
            enumDictItem = (EnumDictItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return enumDictItem;
    }

}
