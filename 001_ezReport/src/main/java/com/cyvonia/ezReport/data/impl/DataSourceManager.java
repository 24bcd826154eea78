/*
 * Static, process-wide registry of data sources keyed by upper-cased name. addDataSource closes
 * and removes any previous entry under that name. Instances of the three classes in
 * DATA_SRC_CLASSES are stored directly; any other DataSource is wrapped in a SourceDBDataSource.
 * DataEnvImpl.openDataSource resolves report data source names through findDataSource.
 */
package com.cyvonia.ezReport.data.impl;

import com.cyvonia.ezReport.data.Closeable;

import java.util.HashMap;

import javax.sql.DataSource;

/**
 * 数据源管理。<br>
 */
public final class DataSourceManager {
    /**
     * Keys are always upper-case, because every public method upper-cases the name before using
     * it.
     */
    private static final HashMap dataSourceFinder = new HashMap();     //数据源存储容器

    //所有的数据库数据源
    private static final Class[] DATA_SRC_CLASSES = new Class[] {
        DataSourceManager.sourceDBDataSourceClass==null ?
            DataSourceManager.sourceDBDataSourceClass=classForName("com.cyvonia.ezReport.data.impl.SourceDBDataSource"):DataSourceManager.sourceDBDataSourceClass,
        DataSourceManager.urlDBDataSourceClass==null?
            DataSourceManager.urlDBDataSourceClass=classForName("com.cyvonia.ezReport.data.impl.URLDBDataSource"):DataSourceManager.urlDBDataSourceClass,
        DataSourceManager.connectionDBDataSourceClass==null?
            DataSourceManager.connectionDBDataSourceClass=classForName("com.cyvonia.ezReport.data.impl.ConnectionDBDataSource"):DataSourceManager.connectionDBDataSourceClass
    };

    /**
     * These fields are filled while DATA_SRC_CLASSES is initialized; they have no initializers of
     * their own, so declaring them later does not reset them.
     */
    static Class sourceDBDataSourceClass;
    static Class urlDBDataSourceClass;
    static Class connectionDBDataSourceClass;

    /**
     * 从注册到这个管理器的是否是合法数据源
     * @param dataSrc 数据源
     * @return 是否是合法的数据源
     */
    private static boolean checkAuthentication(DataSource dataSrc) {
        // isInstance also accepts subclasses of the listed classes.
        for (int i=0; i<DATA_SRC_CLASSES.length; i++)
            if (DATA_SRC_CLASSES[i].isInstance(dataSrc))
                return true;
        return false;
    }


    /**
     * 查找数据源
     * @param name 数据源名称
     * @return 数据源对象
     */
    public static DataSource findDataSource(String name) {
        // Upper-casing makes lookups case-insensitive; a null name throws NullPointerException
        // from toUpperCase.
        name = name.toUpperCase();
        return (DataSource)dataSourceFinder.get(name);
    }

    /**
     * 注册数据源
     * @param name 数据源名称
     * @param dataSrc 要注册到数据管理器的数据源对象
     * @param usePool 是否使用连接池
     */
    public static void addDataSource(String name, DataSource dataSrc, boolean usePool) {
        name = name.toUpperCase();
        // Any previous source under this name is closed before the new one is stored.
        removeDataSource(name);
        // The usePool flag only applies when wrapping an unlisted DataSource; listed instances
        // keep their own setting.
        if (checkAuthentication(dataSrc))
            dataSourceFinder.put(name, dataSrc);
        else dataSourceFinder.put(name, new SourceDBDataSource(dataSrc, usePool));
    }

    /**
     * 从数据源管理器中删除数据源
     * @param name 数据源名称
     */
    public static void removeDataSource(String name) {
        name = name.toUpperCase();

        DataSource oldDataSource = findDataSource(name);
        if (oldDataSource != null) {
            if (oldDataSource instanceof Closeable) {
                Closeable dataSource;

                dataSource = (Closeable)oldDataSource;
                try {
                    dataSource.close();
                }
                catch (Exception ex) {
                    System.err.println("注销数据源出现异常："+name);
                    ex.printStackTrace();
                }
            }
            dataSourceFinder.remove(name);
        }
    }

    /**
     * 获取所有已经注册了的数据源
     * @return 所有已经注册了的数据源的名称
     */
    public static String[] getAllDataSourceNames() {
        // Returned names are the upper-cased keys, not the spelling used at registration.
        return (String[])dataSourceFinder.keySet().toArray(new String[0]);
    }


    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // Converting to an Error lets this run inside a static field initializer, which cannot
            // throw checked exceptions.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
