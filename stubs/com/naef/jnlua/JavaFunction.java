// Stand-in for the Lua host's Java bridge (JNLua): a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    /** Reads its arguments from the state's stack, pushes its results and returns their count. */
    int invoke(LuaState luaState);
}
