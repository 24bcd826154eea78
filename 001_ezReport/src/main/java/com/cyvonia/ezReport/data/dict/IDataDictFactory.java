/*
 * Builds an IDataDict from one string parameter; failures are reported as DictException.
 */
package com.cyvonia.ezReport.data.dict;

public interface IDataDictFactory {
    public IDataDict creatDataDict(String param) throws DictException;
}
