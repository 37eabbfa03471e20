// Stand-in for the Lua host's Java bridge (JNLua): a plain value stack of Java objects. nil is
// null, booleans Boolean, numbers Double, strings String, tables Map and functions JavaFunction.
// Negative indexes count from the top; a call gives the callee a frame whose arguments start at 1.
package com.naef.jnlua;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final List<Object> stack = new ArrayList<>();
    private final Map<Object, Object> registry = new HashMap<>();
    private int base = 0;

    private Object get(int index) {
        if (index == REGISTRYINDEX) return registry;
        int i = index > 0 ? base + index - 1 : stack.size() + index;
        return i >= base && i < stack.size() ? stack.get(i) : null;
    }

    @SuppressWarnings("unchecked")
    private Map<Object, Object> table(int index) {
        Object value = get(index);
        if (!(value instanceof Map)) throw new LuaRuntimeException("attempt to index a " + typeName(value) + " value");
        return (Map<Object, Object>) value;
    }

    private static String typeName(Object value) {
        if (value == null) return "nil";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "number";
        if (value instanceof String) return "string";
        if (value instanceof Map) return "table";
        return "function";
    }

    private <T> T check(int index, Class<T> type, String expected) {
        Object value = get(index);
        if (!type.isInstance(value)) {
            throw new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got " + typeName(value) + ")");
        }
        return type.cast(value);
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) stack.remove(stack.size() - 1);
    }

    public void pushValue(int index) {
        stack.add(get(index));
    }

    public void pushNumber(double value) {
        stack.add(value);
    }

    public void pushString(String value) {
        stack.add(value);
    }

    public void pushBoolean(boolean value) {
        stack.add(value);
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(function);
    }

    public void newTable() {
        stack.add(new LinkedHashMap<Object, Object>());
    }

    /** Pushes a table holding the functions under their names, as the host does for a module. */
    public int pushModuleTable(ModuleFunction[] functions) {
        newTable();
        for (ModuleFunction function : functions) table(-1).put(function.name, function.function);
        return 1;
    }

    public boolean isNil(int index) {
        return get(index) == null;
    }

    /**
     * A numeric string counts as a number in Lua's own test, but not in this stub.
     */
    public boolean isNumber(int index) {
        return get(index) instanceof Double;
    }

    public boolean isString(int index) {
        return get(index) instanceof String;
    }

    public boolean isTable(int index) {
        return get(index) instanceof Map;
    }

    public boolean toBoolean(int index) {
        Object value = get(index);
        return value != null && !Boolean.FALSE.equals(value);
    }

    /**
     * A numeric string fails this check here, though Lua's own check converts it.
     */
    public double checkNumber(int index) {
        return check(index, Double.class, "number");
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public String checkString(int index) {
        return check(index, String.class, "string");
    }

    public boolean checkBoolean(int index) {
        return check(index, Boolean.class, "boolean");
    }

    /**
     * The given type is ignored and a table is always expected here; the real check tests that
     * type.
     */
    public void checkType(int index, LuaType type) {
        check(index, Map.class, type.name().toLowerCase());
    }

    /** Turns the table at index into a Bundle; a nested table becomes a serializable HashMap. */
    public Bundle checkBundle(int index) {
        Bundle bundle = new Bundle();
        Map<?, ?> table = check(index, Map.class, "table");
        for (Map.Entry<?, ?> entry : table.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof String) bundle.putString(key, (String) value);
            else if (value instanceof Double) bundle.putDouble(key, (Double) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Map) bundle.putSerializable(key, new HashMap<>((Map<?, ?>) value));
        }
        return bundle;
    }

    public void getField(int index, String key) {
        stack.add(table(index).get(key));
    }

    /** Pops a value and stores it in the table at index under key. */
    public void setField(int index, String key) {
        Map<Object, Object> table = table(index);
        table.put(key, stack.remove(stack.size() - 1));
    }

    public void rawGet(int index, int key) {
        stack.add(table(index).get((double) key));
    }

    /** Pops a value and stores it in the table at index under the integer key. */
    public void rawSet(int index, int key) {
        Map<Object, Object> table = table(index);
        table.put((double) key, stack.remove(stack.size() - 1));
    }

    /** Pops a value, stores it in the table at index under a new integer key and returns the key. */
    public int ref(int index) {
        Map<Object, Object> table = table(index);
        int key = table.size() + 1;
        rawSet(index, key);
        return key;
    }

    /**
     * Calls the function below the top argCount values, replacing them with returnCount results.
     * A Lua error raised by the callee reaches the caller as a LuaRuntimeException.
     */
    public void call(int argCount, int returnCount) {
        int functionIndex = stack.size() - argCount - 1;
        Object function = stack.get(functionIndex);
        if (!(function instanceof JavaFunction)) throw new LuaRuntimeException("attempt to call a " + typeName(function) + " value");
        int callerBase = base;
        base = functionIndex + 1;
        List<Object> values;
        try {
            int results = ((JavaFunction) function).invoke(this);
            values = new ArrayList<>(stack.subList(stack.size() - results, stack.size()));
        } finally {
            stack.subList(functionIndex, stack.size()).clear();
            base = callerBase;
        }
        while (values.size() < returnCount) values.add(null);
        // A negative returnCount throws here, while Lua takes LUA_MULTRET (-1) as keeping every
        // result.
        stack.addAll(values.subList(0, returnCount));
    }
}
