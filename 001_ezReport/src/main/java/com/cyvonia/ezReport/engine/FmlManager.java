/*
 * Keeps an ordered list of FmlItem formulas with a parallel list of integer flags, one per
 * formula. sort reorders the formulas so that one writing an object comes before a formula that
 * reads it. sort keeps its own local flags, while move shifts both the formula list and the stored
 * flags so they stay aligned.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.IntList;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * 公式管理类。<br/>
 * 管理各个公式。<br/>
 */

public final class FmlManager {
	private ArrayList fmlList;			// 公式列表
	private IntList fmlFlag;			// 公式标志

	// 公式标志
	//-----------------------------------------
	private static final int FF_NO_UP = 1;		// 公式不可再向上移动
	private static final int FF_NO_DOWN = 2;	// 公式不可再向下移动
	private static final int FF_DONE = 4;		// 公式已处理
	//-----------------------------------------

	public FmlManager() {
		fmlList = new ArrayList();
		fmlFlag = new IntList();		
	}

	public int size() {return fmlList.size();}

	public FmlItem get(int i) {return (FmlItem)fmlList.get(i);}

	public void add(FmlItem fmlItem) {
		fmlList.add(fmlItem);
		fmlFlag.add(0);
	}

	public int getFmlFlag(int i) {return fmlFlag.get(i);}

	public void setFmlFlag(int i, int flag) {fmlFlag.set(i, flag);}

	public void resetFmlFlags(int flag) {fmlFlag.setAll(flag);}

	public void clear() {
		fmlList.clear();
		fmlFlag.clear();
	}

	/**
	 * Takes the item at srcRow out and reinserts it at tarRow, shifting the items in between by
	 * one, e.g. move(3, 1) turns [a, b, c, d] into [a, d, b, c].
	 */
	private void move(int srcRow, int tarRow) {
		Object fmlItem = fmlList.get(srcRow);
		int fFlag = fmlFlag.get(srcRow);

		if (srcRow > tarRow) {
			for (int i = srcRow; i > tarRow; i--) fmlList.set(i, fmlList.get(i - 1));
			for (int i = srcRow; i > tarRow; i--) fmlFlag.set(i, fmlFlag.get(i - 1));
		} else if (srcRow < tarRow) {
			for (int i = srcRow; i < tarRow; i++) fmlList.set(i, fmlList.get(i + 1));
			for (int i = srcRow; i < tarRow; i++) fmlFlag.set(i, fmlFlag.get(i + 1));
		}
		fmlList.set(tarRow, fmlItem);
		fmlFlag.set(tarRow, fFlag);
	}

	//----------------------------------------------------------------------------------
    // 公式排序相关

	public void sort() {sort(null);}
 
    // 公式排序算法
	public void sort(PrintStream errStream) {
		FmlItem fmlItem, anotherFmlItem;
		IntList flag = new IntList();
		flag.setSize(fmlList.size());
		
		for (int i = 0; i < fmlList.size(); i++) {
			
			// 寻找未处理的公式
			int row = 0;
			// Scans for the first row not yet marked done; each outer pass ends by marking a row
			// done.
			while ((flag.get(row) & FF_DONE) != 0) {
				row++;
			}
			
			fmlItem = (FmlItem)fmlList.get(row);
			if (fmlItem.getReadObjectCount() > 0) {
				for (int tarRow = row + 1; tarRow < fmlList.size(); tarRow++) {
					anotherFmlItem = (FmlItem)fmlList.get(tarRow);
					// When the current formula reads what a later one writes, the writer is pulled
					// up to the current row if it may still move up. Otherwise the reader is
					// pushed down to the writer's row if it may still move down. The NO_UP and
					// NO_DOWN marks keep the pair from being swapped back later, and if neither
					// move is allowed the conflict is only reported.
					if (fmlItem.readWriteObjectsOf(anotherFmlItem)) {
						// 写对象相同时不调整顺序
						if (!fmlItem.hasSameWriteObject(anotherFmlItem)) {
							if ((flag.get(tarRow) & FF_NO_UP) == 0) {
								flag.set(tarRow, flag.get(tarRow) | FF_NO_DOWN);
								flag.set(row, flag.get(row) | FF_NO_UP);
								move(tarRow, row);
								flag.move(tarRow, row);
								// With the writer inserted above it, the reader now sits one row
								// lower, so the scan carries on from the reader's new position.
								row++;
							} else if ((flag.get(row) & FF_NO_DOWN) == 0) {
								flag.set(tarRow, flag.get(tarRow) | FF_NO_DOWN);
								flag.set(row, flag.get(row) | FF_NO_UP);
								move(row, tarRow);
								flag.move(row, tarRow);
								row = tarRow;
							} else if (errStream != null) {
								errStream.println("公式排序失败：");
								errStream.println(fmlItem.getNumber() + "\t\t: " + fmlItem.getExpression());
								errStream.println(anotherFmlItem.getNumber() + "\t\t: " + anotherFmlItem.getExpression());
							}
						}
					}
				}
			}
			flag.set(row, flag.get(row) | FF_DONE);
		}
	}

	//----------------------------------------------------------------------------------

	public void printFormulas(PrintStream out) {
		FmlItem fmlItem;
		for (int i = 0; i < fmlList.size(); i++) {
			fmlItem = (FmlItem)fmlList.get(i);
			out.println(fmlItem.getNumber() + "\t\t: " + fmlItem.getExpression());
		}
	}

	//----------------------------------------------------------------------------------

	public void destroy() {
		fmlList.clear();
		fmlList = null;
	}	
}
