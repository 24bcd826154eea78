/*
 * Contract for code that fills an OutputDataSet, given the report and dataset context in
 * DataInitEvent.
 */
package com.cyvonia.ezReport.data.processor;

import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.sql.OutputDataSet;

public interface BuildinDataInitiator {
    public void fillDataset(OutputDataSet dataset, DataInitEvent event) throws DataException;
}
