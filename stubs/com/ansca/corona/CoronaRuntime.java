package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

/**
 * Stand-in for the host's Lua runtime (the engine is not rebuilt): owns the LuaState, runs the
 * game's Lua file, and makes require "plugin.NAME" create plugin.NAME.LuaLoader and call its invoke
 * with the module name as argument 1.
 */
public class CoronaRuntime {
	private final LuaState luaState = new LuaState();

	CoronaRuntime() {
		LuaTable searchers = (LuaTable) luaState.globals.get("package").get("searchers");
		searchers.insert(1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Object loader = Class.forName(name.tojstring() + ".LuaLoader")
							.getDeclaredConstructor().newInstance();
					return luaState.toLua((JavaFunction) loader);
				} catch (ReflectiveOperationException ex) {
					return valueOf("\n\tno class '" + name + ".LuaLoader'");
				}
			}
		});
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** Runs a game's Lua file, such as its main.lua. */
	public void run(String file) {
		luaState.globals.loadfile(file).call();
	}
}
