/*
 * Decides how a data dictionary is obtained: registered IDataDictFactory instances are asked in
 * registration order, the first non-null result wins, and a DBDataDict built from the same name is
 * the fallback. The two-argument form wraps whatever that lookup returns in a FilteredDataDict
 * with the caller's filter.
 */
package com.cyvonia.ezReport.data.dict;

import java.util.ArrayList;

/**
 * 数据字典管理器。获取数据字典的通道。
 */
public final class DataDictManager {

    private DataDictManager() {
    }

    /**
     * One static list shared by all callers; a factory can be registered twice, and
     * unregisterFactory removes only its first occurrence, matched by equals.
     */
    private static ArrayList dataDictFinder = new ArrayList();

    /**
     * 安装数据字典查找器。
     *
     * @param dataDictFactory 要安装的查找器。
     */
    public static void registerFactory(IDataDictFactory dataDictFactory) {
        dataDictFinder.add(dataDictFactory);
    }

    /**
     * 移除指定数据字典查找器。
     *
     * @param dataDictFactory 要移除的查找器。
     */
    public static void unregisterFactory(IDataDictFactory dataDictFactory) {
        dataDictFinder.remove(dataDictFactory);
    }

    /**
     * 通过名称创建数据字典。数据字典将根据指定的名字在所有已安装的查找器中进行查找。
     * 根据查找顺序决定所返回的数据字典实例，哪一个查找器先找到它，就返回哪一个实例。
     * 如果所有已安装的查找器都找不到它，则创建默认的DBDataDict数据字典，可能产生异常。
     *
     * @param dictName 数据字典名称
     * @return 创建的数据字典实例。
     * @throws DictException 创建默认数据字典失败。
     */
    public static IDataDict createDataDict(String dictName) throws DictException {
        IDataDict dict = null;
        // Example: with factories A then B registered, if A returns null and B returns a
        // dictionary, B's result is returned and no DBDataDict is built; with no factories, the
        // loop is skipped.
        for (int k = 0; k < dataDictFinder.size(); k++) {
            IDataDictFactory factory = (IDataDictFactory) dataDictFinder.get(k);
            dict = factory.creatDataDict(dictName);
            if (dict != null)
                return dict;
        }
        try {
            return new DBDataDict(dictName);
        } catch (Exception e) {
            throw new DictException("\u521b\u5efa\u9ed8\u8ba4\u6570\u636e\u5b57\u5178\u4ea7\u751f\u9519\u8bef", e);
        }
    }

    /**
     * 使用指定的过滤器创建一个数据字典。首先通过指定的数据字典名称创建一个数据字典实例。
     * 使用指定的IDataDictFilter创建FilteredDataDict数据字典实例。
     *
     * @param dictName     要过滤的数据字典名称。
     * @param dictFilter   通过实现接口IDataDictFilter创建的实例。
     * @return 创建的数据字典实例。
     * @throws DictException 可能产生的异常。
     */
    public static IDataDict createDataDict(String dictName, IDataDictFilter dictFilter) throws DictException {
        // A null filter is rejected before any factory is asked or any dictionary is created.
        if (dictFilter == null) {
            throw new DictException("\u6ca1\u6709\u6307\u5b9a\u6570\u636e\u5b57\u5178\u7684\u8fc7\u6ee4\u5668");
        }
        IDataDict dataDict = createDataDict(dictName);
        if (dataDict == null) {
            throw new DictException("\u65e0\u6cd5\u83b7\u53d6\u539f\u59cb\u6570\u636e\u5b57\u5178\u5bf9\u8c61");
        }
        return new FilteredDataDict(dataDict, dictFilter);
    }
}
