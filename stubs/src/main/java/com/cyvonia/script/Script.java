/* Replacement for the maker's script library (com.cyvonia.script), written from this project's calls; runs on Mozilla Rhino. */
package com.cyvonia.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A JavaScript engine with one persistent global scope: compile runs source in it (so its functions stay
 * defined), call invokes a global function. Results come back as plain Java values: null, Boolean, Number,
 * String, the unwrapped Java object, or a Calendar for a script Date.
 */
public class Script {
	private final ScriptableObject scope;

	Script() {
		Context cx = ContextFactory.getGlobal().enterContext();
		try {
			scope = cx.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	/** Binds a Java object as a global variable. */
	public void put(String name, Object value) throws ScriptException {
		ContextFactory.getGlobal().enterContext();
		try {
			ScriptableObject.putProperty(scope, name, Context.javaToJS(value, scope));
		} finally {
			Context.exit();
		}
	}

	/** Compiles and runs source in the global scope. */
	public void compile(String source, String sourceName) throws ScriptException {
		Context cx = ContextFactory.getGlobal().enterContext();
		try {
			cx.evaluateString(scope, source == null ? "" : source, sourceName, 1, null);
		} catch (RhinoException e) {
			throw failure(e);
		} finally {
			Context.exit();
		}
	}

	/** Calls the global function of that name. */
	public Object call(String function, Object[] args) throws ScriptException, NoSuchMethodException {
		Context cx = ContextFactory.getGlobal().enterContext();
		try {
			Object f = ScriptableObject.getProperty(scope, function);
			if (!(f instanceof Function))
				throw new NoSuchMethodException(function);
			Object[] a = new Object[args == null ? 0 : args.length];
			for (int i = 0; i < a.length; i++)
				a[i] = Context.javaToJS(args[i], scope);
			return toJava(((Function) f).call(cx, scope, scope, a));
		} catch (RhinoException e) {
			throw failure(e);
		} finally {
			Context.exit();
		}
	}

	private static Object toJava(Object v) {
		if (v == null || v instanceof Undefined || v == Scriptable.NOT_FOUND)
			return null;
		if (v instanceof Wrapper)
			return ((Wrapper) v).unwrap();
		if (v instanceof CharSequence)
			return v.toString();
		if (v instanceof Scriptable && "Date".equals(((Scriptable) v).getClassName())) {
			Object t = ScriptableObject.callMethod((Scriptable) v, "getTime", new Object[0]);
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis((long) Context.toNumber(t));
			return c;
		}
		return v;
	}

	private static ScriptException failure(RhinoException e) {
		return new ScriptException(e.details() + " (" + e.sourceName() + ", 第 " + e.lineNumber() + " 行)", e);
	}
}
