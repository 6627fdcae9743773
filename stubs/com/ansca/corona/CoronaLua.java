package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Stand-in for the host's Lua helpers: references to Lua values, listeners and events.
 */
public final class CoronaLua {
	/** The reference that stands for no value. */
	public static final int REFNIL = -1;

	/** Keeps the value at index in the Lua state and returns its reference. */
	public static int newRef(LuaState L, int index) {
		int ref = L.registry.length() + 1;
		L.registry.set(ref, L.get(index));
		return ref;
	}

	public static void deleteRef(LuaState L, int ref) {
		L.registry.set(ref, LuaValue.NIL);
	}

	/** True for a function, or a table with a function under the event name. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		LuaValue value = L.get(index);
		return value.isfunction() || value.istable() && value.get(eventName).isfunction();
	}

	/** Pushes a new event table { name = eventName }. */
	public static void newEvent(LuaState L, String eventName) {
		LuaTable event = new LuaTable();
		event.set("name", eventName);
		L.push(event);
	}

	/**
	 * Pops the event on top and calls the listener with it: a function, or a table's method named
	 * by the event's name. For REFNIL it only pops.
	 */
	public static void dispatchEvent(LuaState L, int listenerRef, int resultCount) {
		LuaValue event = L.get(-1);
		L.pop(1);
		if (listenerRef == REFNIL) {
			return;
		}
		LuaValue listener = L.registry.get(listenerRef);
		if (listener.istable()) {
			listener.method(event.get("name"), event);
		} else {
			listener.call(event);
		}
	}
}
