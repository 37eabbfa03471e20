import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part, run by Robolectric: builds the GameActivity, hands it to TPNEnvironment, loads
 * a plug-in into a Lua state and calls the module's functions as a game's Lua would. Its listener
 * keeps each event it is called with as a line, "name phase key=value ...".
 */
public class GameHost {
    /**
     * setup() takes the activity through create, start and resume, so plug-ins find a running
     * activity.
     */
    public final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
    public final GameActivity activity = controller.get();
    public final LuaState L = new LuaState();
    public final List<String> events = new ArrayList<>();

    /**
     * The event table is argument 1. Name and phase are read first, then each optional field that
     * is present.
     */
    public final JavaFunction listener = L -> {
        L.getField(1, "name");
        L.getField(1, "phase");
        String event = L.checkString(-2) + " " + L.checkString(-1);
        for (String key : new String[]{"screen", "isAvailable", "rewarded"}) {
            L.getField(1, key);
            // Strings are printed as they are and any other value as a boolean. For example:
            // "incentivized closed screen=shop rewarded=true".
            if (!L.isNil(-1)) event += " " + key + "=" + (L.isString(-1) ? L.checkString(-1) : L.toBoolean(-1));
            L.pop(1);
        }
        System.out.println("  event: " + event);
        events.add(event);
        return 0;
    };

    public GameHost() {
        // This must come before any plug-in is loaded, because loading reads
        // TPNEnvironment.getActivity().
        TPNEnvironment.setActivity(activity);
        // Lets alarms a plug-in sets fire once passTime moves the clock past them.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    /** Loads the plug-in as the Lua host does; its module table stays at stack index 1. */
    public GameHost load(JavaFunction plugin) {
        // The stack starts empty, so the module table the plug-in pushes lands at index 1, where
        // callModule looks for it.
        plugin.invoke(L);
        return this;
    }

    public void call(String function, Object... args) {
        callModule(function, 0, args);
    }

    /** Calls a module function that answers a boolean. */
    public boolean ask(String function, Object... args) {
        callModule(function, 1, args);
        // A nil or missing answer reads as false.
        boolean answer = L.toBoolean(-1);
        L.pop(1);
        System.out.println("  " + function + " -> " + answer);
        return answer;
    }

    private void callModule(String function, int results, Object... args) {
        // Pushes the function and then its arguments; call pops them all and leaves `results`
        // values on the stack.
        L.getField(1, function);
        for (Object arg : args) push(arg);
        L.call(args.length, results);
    }

    /** Pushes a Java value as Lua's: a Map becomes a table, a List an array table. */
    private void push(Object value) {
        // Every number goes to Lua as a double, so 3 is pushed as 3.0.
        if (value instanceof Number) L.pushNumber(((Number) value).doubleValue());
        else if (value instanceof String) L.pushString((String) value);
        else if (value instanceof Boolean) L.pushBoolean((Boolean) value);
        else if (value instanceof JavaFunction) L.pushJavaFunction((JavaFunction) value);
        else if (value instanceof Map) {
            L.newTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                push(entry.getValue());
                // Keys must be Strings; any other key type fails the cast.
                L.setField(-2, (String) entry.getKey());
            }
        } else {
            // Any value not handled above must be a List, or the cast fails.
            L.newTable();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                push(list.get(i));
                // Lua arrays start at 1: list element 0 is stored at index 1.
                L.rawSet(-2, i + 1);
            }
        }
    }

    /** Runs what has been posted to the main thread. */
    public void idle() {
        // Runs only the tasks that are due now; delayed ones wait until passTime moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass, so that alarms due by then fire. */
    public void passTime(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    /** Finds the first view of the given class in the activity's window. */
    public <T extends View> T findView(Class<T> type) {
        return findView(activity.getWindow().getDecorView(), type);
    }

    /**
     * Searches depth first and returns the first match in pre-order, or null if no view matches.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Returns the events since the last call, and forgets them. */
    public List<String> takeEvents() {
        // Copies the list before clearing it, so the caller gets the events and the host starts
        // again empty.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }
}
