// Stand-in for the Lua host's Java bridge (JNLua): the Lua types that the plug-ins check for.
package com.naef.jnlua;

/**
 * Only TABLE here; JNLua's enum has every Lua type.
 */
public enum LuaType {
    TABLE
}
