// Stand-in for the Lua host's Java bridge (JNLua): a Lua error raised into Java.
package com.naef.jnlua;

public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String message) {
        super(message);
    }
}
