/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** Receives the data references and the completion of each expression met by a SyntaxParser. */
public interface SyntaxListener {
	int getValue(SyntaxEvent event);

	int setValue(SyntaxEvent event);

	void getNiValue(SyntaxEvent event);

	void setNiValue(SyntaxEvent event);

	int getStatValue(SyntaxEvent event);

	int getUnitState(UnitStateEvent event);

	int getFloatStat(FloatStatEvent event);

	int execFloatCopy(FloatCopyEvent event);

	int getLinkPlus(LinkPlusEvent event);

	int getDictMeaning(DictMeaningEvent event);

	void getCellTitle(SyntaxCellTitleEvent event);

	void getWildcardAreas(WildcardAreasEvent event);

	void finishOneExpress(boolean isSyntaxChecking);
}
