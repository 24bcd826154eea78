/* Replacement for the maker's formula library (com.cyvonia.syntax), written from this project's calls. */
package com.cyvonia.syntax;

/** Description of a function: name, result type (CommonData type code, 0 = set by the call) and parameters. */
public class Function {
	public final String name, caption, description;
	public final int returnType;
	public final FunctionParams params = new FunctionParams();
	/** Extra arguments beyond the declared parameters are allowed. */
	public boolean isInfiniteParam;

	public Function(String name, String caption, String description, int returnType) {
		this.name = name;
		this.caption = caption;
		this.description = description;
		this.returnType = returnType;
	}
}
