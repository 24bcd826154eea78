/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

import java.util.ArrayList;

/**
 * A compiled expression in reverse Polish order. A plain expression keeps all its items in thenItems; a
 * conditional "if C then A else B" keeps C, A and B in ifItems, thenItems and elseItems. It holds no parser
 * state, so any SyntaxParser may run it.
 */
public class Niporlan {
	public ArrayList<NiporlanItem> ifItems = new ArrayList<NiporlanItem>();
	public ArrayList<NiporlanItem> thenItems = new ArrayList<NiporlanItem>();
	public ArrayList<NiporlanItem> elseItems = new ArrayList<NiporlanItem>();
	/** Result type of a conditional, found when it was parsed. */
	int type;

	public boolean isEmpty() {
		return ifItems.isEmpty() && thenItems.isEmpty() && elseItems.isEmpty();
	}

	/** True when the expression is one data reference. */
	public boolean isOneCell() {
		return ifItems.isEmpty() && elseItems.isEmpty() && thenItems.size() == 1 && thenItems.get(0).type == NiporlanItem.CELL;
	}

	public DataCell getFirstCell() {
		ArrayList<NiporlanItem> all = new ArrayList<NiporlanItem>(ifItems);
		all.addAll(thenItems);
		all.addAll(elseItems);
		for (NiporlanItem it : all)
			if (it.type == NiporlanItem.CELL)
				return it.cell;
		return null;
	}
}
