/*
 * Turns a Java ad network into a Lua module: invoke collects the functions of each wrapper the
 * subclass adds, puts init first, starts following the game activity's lifecycle and pushes the
 * module table. init stores the optional listener in the Lua registry before calling the
 * subclass's init, so events dispatched from inside init already reach it. dispatchEvent builds
 * one table per event and calls the listener with it, doing nothing until a listener has been
 * stored. The lifecycle hooks are empty defaults a subclass may override; onCreate runs at load
 * time and the rest when the game activity's callbacks fire.
 */
package br.com.tapps.tpnads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of every ad plug-in. The Lua host loads it as a JavaFunction: invoke pushes a module table
 * with init(settings, listener) and the functions of the network's wrappers. Events reach the
 * optional Lua listener as one table { name = ..., phase = ..., ... }.
 */
public abstract class TPNAdNetwork implements JavaFunction {

    /** A group of module functions and the events that go with them. */
    public abstract static class Wrapper {
        protected final TPNAdNetwork network;

        protected Wrapper(TPNAdNetwork network) {
            this.network = network;
        }

        protected abstract ModuleFunction[] functions();
    }

    /**
     * Filled by addWrappers during invoke, and read there to gather each wrapper's module
     * functions.
     */
    protected final List<Wrapper> wrappers = new ArrayList<>();
    /**
     * Null until init receives a non-nil listener; dispatchEvent uses it as the check for whether
     * anyone listens.
     */
    private LuaState listenerState;
    /**
     * Registry reference to the listener function, meaningful only once listenerState is set.
     */
    private int listenerRef;

    protected abstract void init(Bundle settings);

    protected abstract void addWrappers();

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void notifyVideoStarted() {
        dispatchEvent("video", "started");
    }

    public void notifyVideoEnded() {
        dispatchEvent("video", "ended");
    }

    public void notifyBlockInterface() {
        dispatchEvent("interface", "blocked");
    }

    /** Calls the listener with an event table; fields are key, value pairs and null values are left out. */
    void dispatchEvent(String name, String phase, Object... fields) {
        if (listenerState == null) return;
        LuaState L = listenerState;
        // The listener is pushed before the event table, the order L.call(1, 0) needs: function
        // first, then its one argument.
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
        L.newTable();
        L.pushString(name);
        L.setField(-2, "name");
        L.pushString(phase);
        L.setField(-2, "phase");
        // fields alternate key and value and must have even length: ("screen", null,
        // "isAvailable", true) sets only isAvailable = true.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] == null) continue;
            // Booleans go in as Lua booleans and every other value is cast to String, so fields
            // may hold only Strings and Booleans.
            if (fields[i + 1] instanceof Boolean) L.pushBoolean((Boolean) fields[i + 1]);
            else L.pushString((String) fields[i + 1]);
            L.setField(-2, (String) fields[i]);
        }
        // No results are kept; an error raised in the listener propagates out of dispatchEvent to
        // the code that triggered the event.
        L.call(1, 0);
    }

    @Override
    public int invoke(LuaState luaState) {
        // Runs first so the wrappers exist before their functions are gathered.
        addWrappers();
        List<ModuleFunction> functions = new ArrayList<>();
        functions.add(new ModuleFunction("init", new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                Bundle settings = L.checkBundle(1);
                // A nil or missing listener leaves any earlier listener in place.
                if (!L.isNil(2)) {
                    L.pushValue(2);
                    // ref pops the copy and anchors the function in the registry, so it outlives
                    // init's call frame.
                    listenerRef = L.ref(LuaState.REGISTRYINDEX);
                    listenerState = L;
                }
                // settings have been checked as a table by checkBundle before the subclass sees
                // them.
                init(settings);
                return 0;
            }
        }));
        for (Wrapper wrapper : wrappers) {
            functions.addAll(Arrays.asList(wrapper.functions()));
        }
        // Needs TPNEnvironment.setActivity to have run before the plug-in is loaded, or
        // getActivity returns null here.
        followLifecycle(TPNEnvironment.getActivity());
        return luaState.pushModuleTable(functions.toArray(new ModuleFunction[0]));
    }

    private void followLifecycle(final Activity gameActivity) {
        // onCreate fires at once, since the activity already exists when the plug-in loads and
        // onActivityCreated is left empty.
        onCreate();
        gameActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Callbacks arrive for every activity of the application; only the game activity's
                // are passed on.
                if (activity == gameActivity) onStart();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == gameActivity) onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == gameActivity) onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == gameActivity) onStop();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == gameActivity) onDestroy();
            }
        });
    }
}
