/*
 * Loads enumeration dictionary items through the subclass's loadAllDatas and indexes them by code.
 * It then arranges them either as a flat list or as a tree. Tree type 0 derives levels from fixed
 * code segment lengths given in the structure string. Tree type 1 links items through a
 * parent-code field. Callers construct the object, which parses the segment lengths, then call
 * load before reading roots, children or items by code.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 枚举字典
 */
public abstract class CustomEnumDictData
{
    protected EnumDictDef enumDictDef;
    private List rootDataItems = null;
    private HashMap codeFinder = new HashMap();
    private boolean completeEncode;//枚举值编码是否为全码
    /**
     * Cumulative code lengths per level. Example: structure "2;2;3" gives [2, 4, 7].
     */
    private int[] layerLen;//每层枚举值长度

    public CustomEnumDictData(EnumDictDef def) throws Exception {
        enumDictDef = def;
        init();
    }

    private void init() throws Exception{
        String istr = enumDictDef.getStructStr();
        if((enumDictDef.getTreeType() == 0) && istr != null && istr.trim().length() > 0) {
            try {
                // Semicolons and commas are both accepted as separators, and each length is added
                // to the previous one to make the cumulative total. A non-numeric part aborts
                // construction with an exception naming the data set.
                String strs[] = StringUtils.split(istr.replace(';', ','), ",");
                layerLen = new int[strs.length];
                for(int i = 0; i < strs.length; i ++) {
                    layerLen[i] = Integer.parseInt(strs[i]);
                    if(i > 0)
                        layerLen[i] += layerLen[i - 1];
                }
            }catch(Exception ex) {
                throw new Exception("使用数据集：" + this.enumDictDef.getDataSetName() + "的枚举字典的编码结构定义错误！", ex);
            }
        }
    }

    /**
     * A failure or null result from loadAllDatas leaves earlier data untouched. codeFinder is
     * filled before trimCode shortens codes, so its keys stay the full, untrimmed codes.
     */
    public void load() {
        List allData = null;
        try {
            allData = this.loadAllDatas();
        }catch(Exception exp) {
            exp.printStackTrace();
            return;
        }

        if(allData == null)
            return;
        codeFinder.clear();
        for(int i = 0; i < allData.size(); i ++) {
            EnumDictDataItem ed = (EnumDictDataItem)allData.get(i);
            codeFinder.put(ed.getCode(), ed);
        }
        buildTree(allData);
    }

    protected abstract List loadAllDatas() throws Exception;

    private void buildTree(List list) {
        if(list == null || list.size() == 0)
            return;

        this.trimCode(list);
        if(!this.dictIsTreeStruct())
            this.rootDataItems = list;
        else {
            this.rootDataItems = new ArrayList();
            buildTree(null, list);
        }
    }

    //去除末尾的'0'
    private void trimCode(List list) {
        // Codes are trimmed only when every code has the full cumulative length. Example with [2,
        // 4, 7]: "0102000" drops "000" at level 1, stops at level 0 because "02" is not all zeros,
        // and becomes "0102".
        if (this.enumDictDef.getTreeType() == 1 || layerLen == null || list == null || list.size() == 0) {
            return;
        }
        this.completeEncode = true;
        int len = layerLen[layerLen.length - 1];
        EnumDictDataItem item = null;
        for(int i = 0; i < list.size(); i ++) {
            if (((EnumDictDataItem)list.get(i)).getCode().length() != len) {
                this.completeEncode = false;
                break;
            }
        }
        if (this.completeEncode) {
            for(int i = 0; i < list.size(); i ++) {
                item = (EnumDictDataItem)list.get(i);
                String code = item.getCode();
                for (int j = layerLen.length - 2; j >= 0; j --) {
                    // An out-of-range level length is reported on standard output and that level
                    // is skipped.
                    if (layerLen[j] < 0 || layerLen[j] >= code.length()) {
                        System.out.println("使用数据集：" + this.enumDictDef.getDataSetName() + "的枚举字典的编码结构定义错误！");
                        continue;
                    }
                    if (code.substring(layerLen[j]).matches("0+")) {
                        code = code.substring(0, layerLen[j]);
                    }else {
                        break;
                    }
                }
                item.setCode(code);
            }
        }
    }

    /**
     * Matched items are removed from the shared list, so each item is attached at most once. Items
     * that never match a root or a parent stay in the list and are not placed in the tree.
     * Children are searched only after the whole level is collected.
     */
    private void buildTree(EnumDictDataItem item, List list) {
        for(int i = 0; i < list.size(); ) {
            EnumDictDataItem ed = (EnumDictDataItem)list.get(i);
            if(item == null ? dataItemIsRoot(ed) : dataItemIsChild(ed, item)) {
                if(item == null)
                    rootDataItems.add(ed);
                else {
                    item.addChild(ed);
                    ed.setParent(item);
                }
                list.remove(i);
            }else
                i ++;
        }
        List childs = item == null ? rootDataItems : item.getChilds();
        if(childs != null)
            for(int i = 0; i < childs.size(); i ++) {
                EnumDictDataItem childItem = (EnumDictDataItem)childs.get(i);
                buildTree(childItem, list);
            }
    }

    private boolean dictIsTreeStruct() {
        switch(this.enumDictDef.getTreeType()) {
        case 0:
            return !StringUtils.isEmpty(this.enumDictDef.getStructStr());
        case 1:
            return ! StringUtils.isEmpty(this.enumDictDef.getParentField());
        default:
            return false;
        }
    }

    private boolean dataItemIsRoot(EnumDictDataItem item) {
        // For tree type 1, an item is a root when its parent code is empty or names no known item.
        // For tree type 0, an item is a root when its code is exactly the first-level length.
        if(this.enumDictDef.getTreeType() == 1)
            return item.getParentCode() == null || item.getParentCode().length() == 0 ? true : this.getDataItemByCode(item.getParentCode()) == null;
        else
            return item.getCode().length() == layerLen[0];
    }

    private boolean dataItemIsChild(EnumDictDataItem child, EnumDictDataItem parent) {
        if(this.enumDictDef.getTreeType() == 1)
            return parent.getCode().equalsIgnoreCase(child.getParentCode());
        // A fixed-length child must be exactly one level deeper and start with the parent's code.
        // Example: parent "0102" is at level 1, so the child needs length 7 and the prefix "0102".
        // A parent at the last level has no children.
        int codeLen = parent.getCode().length();
        int layer = this.findLayer(codeLen);
        if (layer == layerLen.length - 1) {
            return false;
        }
        if(child.getCode().length() != layerLen[layer + 1])
            return false;
        return child.getCode().substring(0, codeLen).equals(parent.getCode());
    }

    private int findLayer(int codeLen) {
        if(layerLen != null)
            for(int i = 0; i < layerLen.length; i ++)
                if(layerLen[i] == codeLen)
                    return i;
        return -1;
    }

    public List getRootDataItems() {
        return this.rootDataItems;
    }

    public List getChildDataItems(String code) {
        // With full-length encoding, a short code is padded with zeros so it matches the untrimmed
        // keys in codeFinder. Example: "0102" becomes "0102000". A null or blank code returns the
        // roots.
        if (completeEncode && code != null && code.length() < layerLen[layerLen.length - 1]) {
            for (int i = code.length(); i < layerLen[layerLen.length - 1]; i ++) {
                code += "0";
            }
        }

        if(code == null || code.trim().length() == 0)
            return this.rootDataItems;
        Object o = this.codeFinder.get(code);
        if(o == null)
            return null;
        EnumDictDataItem item = (EnumDictDataItem)o;
        return item.getChilds();
    }

    public EnumDictDataItem getDataItemByCode(String code) {
        return (EnumDictDataItem)this.codeFinder.get(code);
    }

    /**
     * A null object or a null toString result both become an empty string; anything else is
     * trimmed.
     */
    protected static String objectToString(Object o) {
        String ss = o == null ? "" : o.toString();
        return ss == null ? "" : ss.trim();
    }
}
