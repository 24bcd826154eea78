/*
 * Supplies enum dictionary items by reading the dataset named in the EnumDictDef from the DataEnv,
 * turning each row into an item with a code, a meaning and, for tree dictionaries, a parent code.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.report.EnumDictDef;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportEnumDictData extends CustomEnumDictData
{
	/**
	 * Source of the dictionary dataset; when it is null, loadAllDatas returns null instead of a
	 * list.
	 */
	private DataEnv dataEnv;
	
	public ReportEnumDictData(EnumDictDef enumDictDef, DataEnv dataEnv) throws Exception
	{
		super(enumDictDef);
		this.dataEnv = dataEnv;
	}
	
	protected List loadAllDatas() throws Exception
	{
		if(dataEnv == null)
			return null;
		
		List list = new ArrayList();
		InputDataSet ds = dataEnv.getDataSet(enumDictDef.getDataSetName());
		try
		{
			ds.open();
			while(ds.next())
			{
				EnumDictDataItem item = new EnumDictDataItem();
				item.setCode(objectToString(ds.getObject(enumDictDef.getCodeField())));
				item.setMean(objectToString(ds.getObject(enumDictDef.getMeanField())));
				// The parent code is read only when tree type is 1 and a parent field is named;
				// otherwise it stays unset.
				if(enumDictDef.getTreeType() == 1 
						&& ! StringUtils.isEmpty(enumDictDef.getParentField()))
					item.setParentCode(objectToString(ds.getObject(enumDictDef.getParentField())));
				list.add(item);
			}
		}
		finally
		{
			// Closes the dataset by name even when reading throws, so a failed load does not leave
			// it open.
			dataEnv.closeDataSet(enumDictDef.getDataSetName());
		}
		
		return list;
	}
}
