/*
 * Loads a flat list of enum dictionary items from a source that a subclass supplies, and links
 * them into a parent/child tree. load calls loadAllDatas and indexes every item by code. It then
 * builds the tree with a TreeBuilder chosen by the definition's tree type and records each item's
 * parent and children. The lookup methods read the code index and root list left by the last
 * successful load, so load must run before them.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.util.tree.ObjectVistor;
import com.cyvonia.util.tree.TreeBuilder;
import com.cyvonia.util.tree.TreeBuilderFactory;
import com.cyvonia.util.tree.TreeException;
import com.cyvonia.util.tree.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义的枚举字典数据基类，您可以定制自己的数据源
 */
public abstract class CustomEnumDictData
{
    protected EnumDictDef enumDictDef;
    /**
     * Top-level items of the last built tree, in the order the builder returns them;
     * getRootDataItems hands out this same list, not a copy.
     */
    private List rootDataItems;
    /**
     * Maps each item's code to its item, serving getChildDataItems and getDataItemByCode.
     */
    private HashMap codeFinder;

    public CustomEnumDictData(EnumDictDef enumDictDef)
    {
        this.enumDictDef = enumDictDef;
        codeFinder = new HashMap();
        rootDataItems = new ArrayList();
    }

    /**
     * 加载枚举字典数据
     */
    public void load()
    {
        List items = null;
        try
        {
            items = loadAllDatas();
        }
        catch (Exception ex)
        {
            // A failed load is only printed, and the previous index and tree stay in place.
            ex.printStackTrace();
            return;
        }

        // An empty or null result also keeps the old data rather than clearing it.
        if (items == null || items.size() == 0)
            return;

        codeFinder.clear();
        rootDataItems.clear();
        for (int i = 0; i < items.size(); i++)
        {
            EnumDictDataItem item = (EnumDictDataItem) items.get(i);
            // Every loaded element must be an EnumDictDataItem; with duplicate codes the item
            // loaded last is the one found by code.
            codeFinder.put(item.getCode(), item);
        }

        // The index is filled before the tree is built, so if building fails the items can still
        // be found by code but the root list stays empty.
        buildTree(items);
    }

    /**
     * 加载所有枚举字典数据
     *
     * @return
     * @throws Exception
     */
    protected abstract List loadAllDatas() throws Exception;

    private void buildTree(List items)
    {
        try
        {
            TreeBuilder builder;
            // Tree type 0 splits codes by the definition's structure string, and 1 links each item
            // to its parent code; any other value builds no tree.
            switch (enumDictDef.getTreeType())
            {
            case 0: //按结构串建树
                builder = TreeBuilderFactory.createStructTreeBuilder(new EnumDictDataVisitor(), enumDictDef.getStructStr());
                break;
            case 1: //按父节点建树
                builder = TreeBuilderFactory.createParentTreeBuilder(new EnumDictDataVisitor());
                break;
            default:
                return;
            }
            // The returned root is a holder node whose children are the top-level items, so the
            // holder itself never enters the root list.
            TreeNode root = builder.build(items.iterator());
            for (int i = 0; i < root.size(); i++)
            {
                rootDataItems.add(root.get(i).getItem());
                linkNode(root.get(i));
            }
        }
        catch (TreeException ex)
        {
            ex.printStackTrace();
        }
    }

    //递归遍历链接所有的子节点
    private void linkNode(TreeNode node)
    {
        // Walks depth-first, setting each child's parent and adding it to its parent's child list,
        // so links reach every depth below a root.
        EnumDictDataItem parent = (EnumDictDataItem) node.getItem();
        for (int i = 0; i < node.size(); i++)
        {
            EnumDictDataItem cur_item = (EnumDictDataItem) node.get(i).getItem();
            //链接父子关系
            cur_item.setParent(parent);
            parent.addChild(cur_item);
            //递归链接它的子节点
            linkNode(node.get(i));
        }
    }

    /**
     * Gives the builder each item's code and parent code.
     */
    private static class EnumDictDataVisitor
        implements ObjectVistor
    {
        public String getCode(Object object)
        {
            EnumDictDataItem item = (EnumDictDataItem) object;
            return item.getCode();
        }

        public String getParentCode(Object object)
        {
            EnumDictDataItem item = (EnumDictDataItem) object;
            return item.getParentCode();
        }
    };

    /**
     * 取得所有根数据
     *
     * @return
     */
    public List getRootDataItems()
    {
        return rootDataItems;
    }

    /**
     * 获取指定数据下所有的子数据
     * 如果 parentCode == null 时，返回所有的根数据
     *
     * @param parentCode
     * @return
     */
    public List getChildDataItems(String parentCode)
    {
        // A null or blank code returns the internal root list itself; an unknown code returns null
        // rather than an empty list.
        if (parentCode == null || parentCode.trim().length() == 0) //取得根数据
            return rootDataItems;

        Object obj = codeFinder.get(parentCode);
        if (obj == null)
            return null;
        else
            return ( (EnumDictDataItem) obj).getChilds();
    }

    /**
     * 通过Code获取枚举项
     * @param code
     * @return 如果找不到，返回null
     */
    public EnumDictDataItem getDataItemByCode(String code)
    {
        return (EnumDictDataItem)codeFinder.get(code);
    }

    /**
     * Null gives "", otherwise the trimmed toString, e.g. "  A " gives "A".
     */
    protected static String objectToString(Object obj)
    {
        String name = (obj == null) ? "" : obj.toString();
        return name == null ? "" : name.trim();
    }
}
