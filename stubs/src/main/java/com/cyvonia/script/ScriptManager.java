/* Replacement for the maker's script library (com.cyvonia.script), written from this project's calls; runs on Mozilla Rhino. */
package com.cyvonia.script;

/** Creates script engines. */
public final class ScriptManager {
	private ScriptManager() {
	}

	/** A new engine with its own global scope; only "js" (JavaScript) is known. */
	public static Script getScript(String language) throws ScriptException {
		if (!"js".equalsIgnoreCase(language) && !"javascript".equalsIgnoreCase(language))
			throw new ScriptException("不支持的脚本语言：" + language);
		return new Script();
	}
}
