package com.cyvonia.ezReport.data;

import com.cyvonia.ezReport.report.Report;
import com.cyvonia.sql.InputDataSet;

/**
 * 此接口用于表示某一个打印对象的数据环境。
 * 也就是说数据环境绑定到某一个打印对象上，脱离这个打印对象之后，数据环境就不再有效了。
 * 数据环境的主要功能就是对打印主对象中的所有数据集进行管理。
 *
 * 报表对象在数据未刷新时处于空数据状态，也就是说此时对报表进行复制和显示时，不会显示任何数据内容，
 * 也就是不会对数据集进行填充。刷新数据之后，就对数据集数据进行填充并进入锁定状态，这时的数据不再
 * 随着SQL的修改发生变化。如果此时再次请求刷新数据，就会清空所有的数据，进入空数据状态。
 *
 * 打印主对象同数据集的关系如下
 * <pre>
 * <code>
 *         DataEnvA
 *          |  |  |
 *          |  |  \---DataSetC
 *          |  \------DataSetB
 *          \---------DataSetA
 *
 *         MainA
 *          |  |  |
 *          |  |  \---SubA3
 *          |  \------SubA2
 *          \---------SubA1
 *
 *          MainB
 *          |  |  |
 *          |  |  \---SubB3
 *          |  \------SubB2
 *          \---------SubB1
 * </code>
 * </pre>
 * 同一个数据环境中的多个打印对象绑在同一个数据环境上。同一个主对象的子对象都绑在
 * 主对象的数据环境上。每个打印主对象和它的所有子对象共享同一个数据环境，而不同的
 * 打印主对象都会拥有一个完全独立的数据环境。
 *
 * <p>注意：</p>
 * <ul>
 * <li> 必须在调用reportLayout的initialize方法之前，调用本实例的initialize方法
 * <li> 必须在调用reportLayout的unInitialize方法之后，调用本实例的unInitialize方法
 * </ul>
 */
public interface DataEnv {

    /**
     * 初始化数据环境。这个方法会生成数据环境下的所有数据集对象。
     *
     * @param report 报表模版对象。
     * @throws DataException 数据错误。
     */
    void initialize(Report report) throws DataException;

    /**
     * 反初始化数据环境。这个方法会清空数据环境下的所有数据集对象。
     *
     * @throws DataException 数据错误。
     */
    void unInitialize() throws DataException;

    /**
     * Tells whether this environment has a data set with the given name. Use it to check a name
     * before calling getDataSet or createDataSet with it, rather than relying on those calls to
     * fail.
     */
    boolean dataSetExists(String dataSetName);

    /**
     * 通过名称创建数据集。
     *
     * @param dataSetName 数据集名称。
     * @return 指定名称的数据集。
     * @throws DataException 数据错误。
     */
    InputDataSet createDataSet(String dataSetName) throws DataException;
    
    /**
     * 返回数据环境下的数据集个数。
     *
     * @return 数据环境下的数据集个数。
     */
    int getDatasetCount();

    /**
     * 返回第index个数据集的名字。
     *
     * @param index 指定的数据集索引。
     * @return 指定数据集名字。
     */
    String getDataSetName(int index);

    /**
     * 通过索引获取数据集。
     * 
     * @param index 数据集索引。
     * @return 指定索引的数据集。
     * @throws DataException 数据错误。
     */
    InputDataSet getDataSet(int index) throws DataException;

    /**
     * 通过名称获取数据集。
     *
     * @param dataSetName 数据集名称。
     * @return 指定名称的数据集。
     * @throws DataException 数据错误。
     */
    InputDataSet getDataSet(String dataSetName) throws DataException;

    /**
     * 关闭指定数据集。
     *
     * @param dataSetName 数据集名称。
     */
    void closeDataSet(String dataSetName);

    /**
     * 关闭所有的数据集。
     */
    void closeAllDataSet();

}
