/*
 * Carries the engine's working data for one report formula: an identifying number, an optional
 * expression and description that take precedence over the referenced Formula's own, the parsed
 * Niporlan, extra error-data expressions with their parsed forms, and the objects the formula
 * reads and writes. The read and write sets are filled through addReadObject and addWriteObject.
 * readWriteObjectsOf and hasSameWriteObject then compare them between items, and FmlManager.sort
 * uses those comparisons to order formulas.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.report.Formula;
import com.cyvonia.syntax.Niporlan;
import com.cyvonia.util.OrderGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式相关引擎信息。<br/>
 * 描述一条报表公式的附加属性信息。<br/>
 */

public final class FmlItem {
	private String number;		// 公式编号

	private String expression;		// 公式表达式，覆盖Formula.expression
	private String description;		// 公式描述，覆盖Formula.description

	private Formula formula;		// 客户公式引用
	private Niporlan niporlan = null;	// 公式的波兰式

	// 错误数据项
	private String errorDataItems = null;
	/**
	 * Kept parallel with errorDataNiporlans: addErrorDataItem appends to both, so index i in each
	 * list refers to the same error-data item.
	 */
	private ArrayList errorDataExpressions = null;
	private ArrayList errorDataNiporlans = null;
	
	private ArrayList readObjects;	// 读取的数据对象列表
	/**
	 * Holds null, a single object, or an ArrayList once a second distinct object is added; the
	 * count and lookup methods below branch on that form.
	 */
	private Object writeObject;		// 写数据对象，多个时为列表
	
	public String errorMessage = null;
	public List colScope = null;
	public List rowScope = null;
	
	/**
	 * Without a given number, a fresh one comes from OrderGenerator.newOrder.
	 */
	public FmlItem(){number = OrderGenerator.newOrder();}
	
	public FmlItem(String number) {
		this.number = number;
	}
	
	public FmlItem(Formula formula) {
		number = OrderGenerator.newOrder();
		this.formula = formula;
	}
	
	public FmlItem(Formula formula, String number) {
		this.number = number;
		this.formula = formula;
	}
	
	/**
	 * Copies only number and formula; the overrides, parsed form, error data, read and write
	 * objects, errorMessage and scopes all start empty in the copy.
	 */
	public FmlItem cloneInitial() {
		FmlItem result = new FmlItem();
		result.number = this.number;
		result.formula = this.formula;	// 客户公式原样引用
		return result;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getExpression() {
		// With no override set, the referenced Formula supplies the value, so formula must not be
		// null in that case; getDescription works the same way.
		return expression == null ? formula.getExpression() : expression;
	}
	
	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	public String getDescription() {
		return description == null ? formula.getDescription() : description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}	
	
	public int getLevel() {
		// An item without a Formula reports level 0.
		return formula == null ? 0 : formula.getLevel();
	}
	
	public Formula getFormula() {
		return formula;
	}
	
	public void setFormula(Formula formula) {
		this.formula = formula;
	}	
	
	public Niporlan getNiporlan() {
		return niporlan;
	}
	
	public void setNiporlan(Niporlan niporlan) {
		this.niporlan = niporlan;
	}
	
	public boolean hasNiporlan() {
		// A Niporlan that is present but empty counts as absent.
		return niporlan != null && !niporlan.isEmpty();
	}
	
	//==========================================================================
 
	public boolean isErrorDataDefined() {
		// Depends only on errorDataItems; expressions added through addErrorDataItem still count
		// in getErrorDataCount even when this returns false.
		return errorDataItems != null;
	}
	
	public String getErrorDataItems() {
		return errorDataItems;
	}
	
	public void setErrorDataItems(String errorDataItems) {
		this.errorDataItems = errorDataItems;
	}
	
	public int getErrorDataCount() {
		return errorDataExpressions == null ? 0 : errorDataExpressions.size();
	}
	
	public String getErrorDataExpression(int errorDataIndex) {
		return errorDataExpressions == null ? null : (String)errorDataExpressions.get(errorDataIndex);
	}
	
	public Niporlan getErrorDataNiporlan(int errorDataIndex) {
		return errorDataNiporlans == null ? null : (Niporlan)errorDataNiporlans.get(errorDataIndex);		
	}
	
	public void addErrorDataItem(String expression, Niporlan niporlan) {
		if (errorDataExpressions == null) errorDataExpressions = new ArrayList(4);
		if (errorDataNiporlans == null) errorDataNiporlans = new ArrayList(4);
		errorDataExpressions.add(expression);
		errorDataNiporlans.add(niporlan);
	}
	
	//===========================================================================
	
	public void addReadObject(Object obj) {
		// Null is ignored, and an object equal to one already present is not added again.
		if (obj != null) {
			if (readObjects == null) readObjects = new ArrayList(4);
			if (readObjects.indexOf(obj) < 0) readObjects.add(obj);		
		}
	}
	
	public int getReadObjectCount() {
		return readObjects == null ? 0 : readObjects.size();
	}
	
	public Object getReadObject(int index) {
		return readObjects == null ? null : readObjects.get(index);
	}
	
	public boolean isReadObject(Object obj) {
		return readObjects == null ? false : readObjects.indexOf(obj) >= 0;
	}
	
	//--------------------------------------------------------------------------
	
	public void addWriteObject(Object obj) {
		// The first call stores its argument as is; a later non-null object not identical to the
		// single one turns the field into a list, e.g. adding A then B gives [A, B], and adding A
		// again changes nothing.
		if (writeObject == null) {
			writeObject = obj;
		} else if (obj != null && obj != writeObject) {
			ArrayList objs = null;
			if (writeObject instanceof ArrayList) {
				objs = (ArrayList)writeObject;
			} else {
				objs = new ArrayList(4);
				objs.add(writeObject);
				writeObject = objs;
			}
			if (objs.indexOf(obj) < 0) objs.add(obj);		
		}
	}
	
	public int getWriteObjectCount() {
		if (writeObject instanceof ArrayList) {
			return ((ArrayList)writeObject).size();
		} else {
			return writeObject == null ? 0 : 1;
		}
	}
	
	/**
	 * With a single object any index returns it, while the list form passes index to
	 * ArrayList.get, which throws when it is out of range.
	 */
	public Object getWriteObject(int index) {
		if (writeObject instanceof ArrayList) {
			return ((ArrayList)writeObject).get(index);
		} else {
			return writeObject;
		}		
	}
	
	public boolean isWriteObject(Object obj) {
		if (writeObject instanceof ArrayList) {
			// The list form matches by equals, while the single form matches only by identity.
			return ((ArrayList)writeObject).indexOf(obj) >= 0;
		} else {
			if (writeObject == null) {
				return false;
			} else {
				return writeObject == obj;
			}
		}		
	}	
	
	public Object getWriteObject() {
		return getWriteObject(0);
	}
	
	//---------------------------------------------------------------------------
	
	public boolean readWriteObjectsOf(FmlItem fmlItem) {
		// True when this item reads any object that fmlItem writes, meaning this item depends on
		// fmlItem's result.
		if (readObjects != null) {
			for (int i = 0; i < readObjects.size(); i++) {
				if (fmlItem.isWriteObject(readObjects.get(i))) return true;
			}
		}
		return false;
	}
	
	public boolean hasSameWriteObject(FmlItem fmlItem) {
		// True when the two items share any written object, in either the list or the single form.
		if (writeObject instanceof ArrayList) {
			for (int i = 0; i < ((ArrayList)writeObject).size(); i++) {
				if (fmlItem.isWriteObject(((ArrayList)writeObject).get(i))) return true;
			}
			return false;
		} else {
			if (writeObject == null) {
				return false;
			} else {
				return fmlItem.isWriteObject(writeObject);
			}
		}
	}
}
