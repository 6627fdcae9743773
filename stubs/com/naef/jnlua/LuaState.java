package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Stand-in for the Lua bridge's LuaState, handed on to LuaJ: a Lua stack over LuaJ values.
 * Positive indexes count from the bottom of the current call's frame, negative ones from the top.
 */
public class LuaState {
	public final Globals globals = JsePlatform.standardGlobals();
	/** Values kept by reference, as in Lua's registry. */
	public final LuaTable registry = new LuaTable();
	private final List<LuaValue> stack = new ArrayList<LuaValue>();
	private int base;

	/**
	 * Wraps a Java function so Lua can call it: its arguments become a new frame, its top N values
	 * are returned, and the frame is dropped afterwards, so calls may nest.
	 */
	public LuaValue toLua(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int callerBase = base;
				base = stack.size();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						stack.add(args.arg(i));
					}
					int count = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size())
							.toArray(new LuaValue[count]));
				} finally {
					stack.subList(base, stack.size()).clear();
					base = callerBase;
				}
			}
		};
	}

	public LuaValue get(int index) {
		int position = index > 0 ? base + index - 1 : stack.size() + index;
		return position >= base && position < stack.size() ? stack.get(position) : LuaValue.NONE;
	}

	public void push(LuaValue value) {
		stack.add(value);
	}

	public void pop(int count) {
		stack.subList(stack.size() - count, stack.size()).clear();
	}

	public void pushString(String value) {
		push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
	}

	public String toString(int index) {
		return get(index).isstring() ? get(index).tojstring() : null;
	}

	public String checkString(int index) {
		return get(index).checkjstring();
	}

	public boolean isString(int index) {
		return get(index).isstring();
	}

	public boolean isTable(int index) {
		return get(index).istable();
	}

	public String typeName(int index) {
		return get(index).typename();
	}

	/** Pushes t[key], t being the value at index. */
	public void getField(int index, String key) {
		push(get(index).get(key));
	}

	/** Sets t[key] to the value on top, t being the value at index, and pops that value. */
	public void setField(int index, String key) {
		LuaValue table = get(index);
		table.set(key, get(-1));
		pop(1);
	}

	/** Makes the module table holding the functions, keeps it in package.loaded and pushes it. */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaTable module = new LuaTable();
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), toLua(function));
		}
		globals.get("package").get("loaded").set(moduleName, module);
		push(module);
	}
}
