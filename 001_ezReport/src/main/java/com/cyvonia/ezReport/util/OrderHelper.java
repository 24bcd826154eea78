/*
 * Records a sort expression per cell position and writes order type and expression onto matching
 * Report cells. resetOrderType creates or updates an OrderInfo in history and may mark that
 * position as effective. initReport then finds each recorded cell and calls setCell. setCell
 * either forces the shared fixedOrder value or alternates the cell's type between 1 and 2 across
 * repeated resets of one expression.
 */
package com.cyvonia.ezReport.util;

import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.CellPostion;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * @see com.cyvonia.ezReport.report.Cell#setOrderType(int)
 */
public class OrderHelper {

	/**
	 * Keyed by CellPostion, so lookups depend on that class's equals and hashCode.
	 */
	private Hashtable history;
	private CellPostion effective;
	private int fixedOrder;
	
	public int getFixedOrder(){
		return fixedOrder;
	}	
	public void setFixedOrder(int fixedOrder){
		this.fixedOrder =  fixedOrder;
	}
	
	public OrderHelper() {
		history = new Hashtable();
		effective = null;
		//1、表示都是升序。2、表示都是降序。0和任意其他值都是在单元格中按循环判断。
		fixedOrder = 0;
	}
	
	public void resetOrderType(int col, int row, boolean isEffective, String orderExp) {
		resetOrderType(new CellPostion(col,row), isEffective,orderExp);
	}
	
	public void resetOrderType(String pos, boolean isEffective ,String orderExp){
		resetOrderType(new CellPostion(pos),isEffective,orderExp);
	}

	public void initReport(Report report) {
		// With no effective position every recorded cell is updated, otherwise only the effective
		// one; positions with no cell in the report are skipped.
		if (effective == null) {
			for (Enumeration keys = history.keys(); keys
					.hasMoreElements();) {
				CellPostion cellPosition = (CellPostion) keys
						.nextElement();
				Cell cell = report.getCells().find(cellPosition.getCol(),
						cellPosition.getRow());
				if (cell != null) {
					((OrderInfo) history.get(cellPosition)).setCell(cell);
				}
			}

		} else {
			if (history.containsKey(effective)) {
				Cell cell = report.getCells().find(effective.getCol(),
						effective.getRow());
				if (cell != null) {
					((OrderInfo) history.get(effective)).setCell(cell);
				}
			}
		}
	}

	public void clear() {
		effective = null;
		history.clear();
	}

	protected void resetOrderType(CellPostion position, boolean isEffective,
			String orderExp) {
		OrderInfo info;
		if (history.containsKey(position)) {
			info = (OrderInfo) history.get(position);
		} else {
			info = new OrderInfo();
			history.put(position, info);
		}
		info.reset(orderExp);
		// A non-effective reset clears effective, so the next initReport updates every recorded
		// cell.
		effective = isEffective ? position : null;
	}

	private class OrderInfo {

		public static final int ORDER_TYPE_UNKNOWN = -1;

		private String orderExp;
		private Hashtable expHistory;

		public OrderInfo() {
			orderExp = null;
			expHistory = new Hashtable();
		}

		public void reset(String orderExp) {
			this.orderExp = orderExp == null ? null : orderExp.toUpperCase();
			if (orderExp == null || orderExp.length() == 0)
				return;
			if (fixedOrder == 1 || fixedOrder == 2){
				return;
			}
			
			// Each expression keeps a pair of order type and pending reset count, starting at -1
			// and 0.
			Integer historyNo[] = (Integer[]) expHistory.get(this.orderExp);
			if (historyNo == null) {
				historyNo = (new Integer[] { new Integer(ORDER_TYPE_UNKNOWN), new Integer(0) });
				this.expHistory.put(this.orderExp, historyNo);
			}
			// A known type flips 1 to 2 and back, and 0 becomes 1. An unknown type counts resets
			// instead: the first reset of "A" leaves -1 and 1.
			switch (historyNo[0].intValue()) {
			case 0:
				historyNo[0] = new Integer(1);
				break;

			case 1:
				historyNo[0] = new Integer(2);
				break;

			case 2:
				historyNo[0] = new Integer(1);
				break;

			default:
				historyNo[1] = new Integer(historyNo[1].intValue() + 1);
				break;
			}
			return;
		}

		public void setCell(Cell cell) {
			int orderType = ORDER_TYPE_UNKNOWN;
			int referCnt = 0;
			if (cell.getCellType() == 0)
				return;
			if (orderExp != null && orderExp.length() > 0)
				cell.setOrderExpression(orderExp);
			
			if (fixedOrder == 1 
					|| fixedOrder == 2 ) {
				cell.setOrderType( fixedOrder );
				return;
			}
			
			Integer historyNo[] = orderExp == null ? null : (Integer[]) expHistory.get(orderExp);
			if (historyNo == null || historyNo.length != 2)
				return;
			orderType = historyNo[0].intValue();
			referCnt = historyNo[1].intValue();
			// With no known type, the count's parity decides. Even turns a type of 0 into 1 and
			// keeps others, while odd toggles 1 to 2 and anything else to 1. Example: -1 and 1 on
			// a cell of type 0 sets 1 and stores 1 and 0, so the next reset gives 2.
			if (orderType == ORDER_TYPE_UNKNOWN || orderType == 0) {
				if (referCnt % 2 == 0) {
					if (cell.getOrderType() == 0)
						cell.setOrderType(1);
				} else {
					if (cell.getOrderType() == 1) {
						cell.setOrderType(2);
					} else {
						cell.setOrderType(1);
					}

				}
				orderType = cell.getOrderType();
			} else {
				cell.setOrderType(orderType);
			}
			referCnt = 0;
			historyNo[0] = new Integer(orderType);
			historyNo[1] = new Integer(referCnt);
		}

	}

}
