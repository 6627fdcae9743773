package com.naef.jnlua;

/**
 * Stand-in for the Lua bridge's Java function that is registered under a name.
 */
public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
