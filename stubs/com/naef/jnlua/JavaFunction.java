package com.naef.jnlua;

/**
 * Stand-in for the Lua bridge's Java function: called from Lua with its arguments as the frame of
 * the LuaState, it returns how many values from the top of the stack are its results.
 */
public interface JavaFunction {
	int invoke(LuaState L);
}
