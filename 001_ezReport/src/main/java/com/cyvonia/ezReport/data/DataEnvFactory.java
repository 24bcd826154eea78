/*
 * Creates data environments; every call returns a new DataEnvImpl, so callers never share one
 * instance.
 */
package com.cyvonia.ezReport.data;

import com.cyvonia.ezReport.data.impl.DataEnvImpl;

/**
 * 数据环境工厂，用来生成数据环境对象。
 */
public class DataEnvFactory {

    public static DataEnv createDataEnv() {
        return new DataEnvImpl();
    }

}
