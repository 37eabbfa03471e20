/*
 * Schedules local notifications from Lua and shows them one at a time through a chain of alarms. A
 * Lua call parses the options table into a CustomNotification, stores it by trigger time in static
 * collections and, when needed, re-arms the chain from it. Each time an alarm fires, onReceive
 * posts the notification built for it and arms the next stored entry. The state is static, so the
 * instance that Lua calls and the receiver instance that the system creates for an alarm share it.
 * cancelNotification resets everything, and the next Lua call starts a new chain from index 0.
 */
package plugin.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import br.com.tapps.tpnlibrary.TPNEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LuaLoader extends BroadcastReceiver implements com.naef.jnlua.JavaFunction {

    /**
     * Keyed by trigger time in elapsed-realtime milliseconds. Keys are made unique before
     * insertion, so each time maps to exactly one entry.
     */
    private static HashMap<Double, CustomNotification> notificationMessages = new HashMap<>();
    /**
     * The same times, kept sorted ascending. Entries stay here after they fire until
     * cancelNotification, because their messages feed the inbox lines.
     */
    private static List<Double> notificationTimes = new ArrayList<>();
    /**
     * Holds the PendingIntent of the alarm currently armed. It is empty when the chain has stopped
     * or was never started.
     */
    private static List<PendingIntent> pendingIntentsList = new ArrayList<>();
    /**
     * currentNotification is the index of the next entry to arm, so after arming it is one past
     * the pending entry. mIncrementalNotificationId moves in step with it and serves as the
     * request code and the alert count.
     */
    private static int currentNotification = 0, mIncrementalNotificationId;

    public static final String NOTIFICATION = "notification";
    public static final String NOTIFICATION_ID = "notification-id";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // createPendingIntent always stores id 1, so each posted alert replaces the previous one
        // in the shade rather than stacking.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
        // Alarms are chained: only one is pending at a time, and the next is armed when the
        // previous fires. The chain stops once currentNotification reaches the list size, and
        // then no alarm is pending.
        pendingIntentsList.clear();
        scheduleNextNotification(context);
    }

    /**
     * Built when the alarm is armed, not when it fires, so it reflects the counters at arming
     * time. For the first entry (currentNotification 1) the text is its own message. For the third
     * entry it reads "You have 3 new alerts", with summary "3 new alerts.".
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    Notification createNotification(CustomNotification cNotification, double when, android.content.Context context) {
        String NOTIFICATION_BUILD_NAME = "notification_icon";
        String NOTIFICATION_BUILD_NAME_LARGE = "icon";
        String NOTIFICATION_DEFAULT_DRAWABLE_TYPE = "drawable";
        String NOTIFICATION_DEFAULT_MIPMAP_TYPE = "mipmap";
        int stringId = context.getApplicationInfo().labelRes;
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no resource of that name and type exists.
        int iconId = context.getResources().getIdentifier(NOTIFICATION_BUILD_NAME, NOTIFICATION_DEFAULT_DRAWABLE_TYPE, packageName);
        int iconLargeId = context.getResources().getIdentifier(NOTIFICATION_BUILD_NAME_LARGE, NOTIFICATION_DEFAULT_MIPMAP_TYPE, packageName);
        Intent mNotificationIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName)
                .putExtra("notification_type", "local")
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        android.os.Bundle custom = cNotification.getCustom();
        if(custom !=null) {
            mNotificationIntent.putExtra("custom",custom);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
        // PendingIntent. Its extras, including "custom", are overwritten by the most recently
        // built one.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, mNotificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String content = currentNotification == 1 ?
                cNotification.getMessage() :
                "You have " + mIncrementalNotificationId +" new alerts";
        List<Integer> color = cNotification.getColor();
        // The LED list holds the on time at index 0 and the off time at index 1, in milliseconds.
        Notification.Builder mBuilder =
            new Notification.Builder(context)
                    .setContentTitle(context.getString(stringId))
                    .setContentText(content)
                    .setSmallIcon(iconId)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setSound(cNotification.getSound())
                    .setLights(Color.WHITE, cNotification.getNotificationLed().get(0), cNotification.getNotificationLed().get(1));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // From the second entry on, the notification is marked as the group summary.
            mBuilder.setGroupSummary(currentNotification >1 )
                    .setGroup("tappsNotification");

        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The list is stored as r,g,b,a, but argb takes alpha first. The default
            // 26,179,255,255 becomes argb(255,26,179,255).
            mBuilder.setColor(Color.argb(color.get(3),color.get(0),color.get(1),color.get(2)));
        }
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        inboxStyle.setBigContentTitle(context.getString(stringId));
        if(cNotification.getUseLargeIcon()){
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconLargeId));
        }
        if (currentNotification > 1) {
            inboxStyle.setSummaryText(currentNotification + " new alerts.");
        }
        // Adds every stored message up to and including this entry's position, in time order. An
        // entry at index 2 gets three lines.
        for (int idx = 0; idx <= notificationTimes.indexOf(when); idx++) {
            inboxStyle.addLine(notificationMessages.get(notificationTimes.get(idx)).getMessage());
        }

        mBuilder.setStyle(inboxStyle);
        return mBuilder.build();
    }


    public PendingIntent createPendingIntent(Context context, Notification notification) {
            Intent notificationIntent = new Intent(context, plugin.notifications.LuaLoader.class);
            notificationIntent.putExtra(NOTIFICATION_ID , 1);
            notificationIntent.putExtra(NOTIFICATION, notification);
            // The request code differs for each armed entry. With FLAG_UPDATE_CURRENT, a reused
            // code would rewrite the extras of the earlier intent instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mIncrementalNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Recorded so that cancelNotification and a re-arm in scheduleLuaNotification can
            // cancel it.
            pendingIntentsList.add(pendingIntent);
            return pendingIntent;
    }


    public void scheduleNotification(Context context, double when,PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME matches the clock used by calculateTimeToNotify. Being a non-wakeup
        // alarm, it is delivered when the device is next awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, (long)when, pendingIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void scheduleNextNotification(Context context) {
        double when;
        // Once every stored entry has been armed this does nothing, which ends the chain.
        if (currentNotification < notificationTimes.size()) {
            when = notificationTimes.get(currentNotification);
            CustomNotification nextNotification = notificationMessages.get(when);
            // Both counters are incremented before createNotification runs, so it sees a count
            // starting at 1.
            currentNotification++;
            mIncrementalNotificationId++;
            scheduleNotification(context,when,createPendingIntent(context,createNotification(nextNotification, when, context)));
        }
    }

    public void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those from this
        // chain.
        notificationManager.cancelAll();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for(PendingIntent intent: pendingIntentsList) {
            alarmManager.cancel(intent);
            intent.cancel();
        }
        pendingIntentsList.clear();
        // With the list and counters emptied, the next scheduleLuaNotification finds no pending
        // intent and restarts at index 0.
        notificationMessages.clear();
        notificationTimes.clear();
        mIncrementalNotificationId = 0;
        currentNotification = 0;
    }

    @Override
    public int invoke(final com.naef.jnlua.LuaState luaState) {
        // Used for the module functions that have no effect on this platform. It returns zero
        // results to Lua.
        com.naef.jnlua.JavaFunction noOp = new com.naef.jnlua.JavaFunction() {
            @Override
            public int invoke(com.naef.jnlua.LuaState luaState) {
                return 0;
            }
        };
        // Returns the number of values pushed, as the result of the module loader.
        return luaState.pushModuleTable(new com.naef.jnlua.ModuleFunction[]{
                new com.naef.jnlua.ModuleFunction("scheduleNotification",new com.naef.jnlua.JavaFunction() {
                    @Override
                    public int invoke(com.naef.jnlua.LuaState luaState) {
                        // createAndScheduleLuaNotification requires JELLY_BEAN. On older devices
                        // the call is silently ignored.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            createAndScheduleLuaNotification(luaState, TPNEnvironment.getActivity().getApplicationContext());
                        }
                        return 0;
                    }
                }),
                new com.naef.jnlua.ModuleFunction("cancelNotification",new com.naef.jnlua.JavaFunction() {
                    @Override
                    public int invoke(com.naef.jnlua.LuaState L) {
                        cancelNotification(TPNEnvironment.getActivity().getApplicationContext());
                        return 0;
                    }
                }),
                new com.naef.jnlua.ModuleFunction("requestNotificationPermissions", noOp),
                new com.naef.jnlua.ModuleFunction("setApplicationIconBadgeNumber",noOp),
                new com.naef.jnlua.ModuleFunction("registerForPushNotifications",noOp)

        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void createAndScheduleLuaNotification(com.naef.jnlua.LuaState luaState, Context context) {
        // Lua argument 1 is the delay and argument 2 is the options table. The time is computed
        // first, so parsing errors surface only after a valid delay.
        scheduleLuaNotification(context, calculateTimeToNotify(luaState, 1), createLuaNotification(luaState, context));
    }

    private double calculateTimeToNotify(com.naef.jnlua.LuaState luaState, int argNumber) {
        // A table argument (a calendar time) is rejected with a Lua error.
        if (luaState.isTable(argNumber)) {
            throw new com.naef.jnlua.LuaRuntimeException("Using UTC time for notifications is Not Yet Implemented on Android.");
        }
            // The delay is in seconds and is converted to milliseconds on the boot clock. A delay
            // of 30 gives elapsedRealtime()+30000, and fractional seconds are kept.
            return SystemClock.elapsedRealtime() + luaState.checkNumber(argNumber)*1000;
    }

    @NonNull
    private CustomNotification createLuaNotification(com.naef.jnlua.LuaState luaState, Context context) {
        String alertMessage;
        Bundle bundle = null;
        Uri alertSound = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
        List<Integer> alertColor = new ArrayList<>(Arrays.asList(26,179,255,255));
        Boolean useLargeIcon;
        List<Integer> alertLed = new ArrayList<Integer>(Arrays.asList(1000,1000));

        // Argument 2 must be a table, and its "alert" field must be a string, or checkString
        // raises a Lua error.
        luaState.checkType(2, com.naef.jnlua.LuaType.TABLE);
        luaState.getField(2, "alert");
        alertMessage = luaState.checkString(-1);

        luaState.getField(2, "sound");
        if (!luaState.isNil(-1)) {
            try {
                String soundFileName = luaState.checkString(-1);
                // The file extension is dropped, so "ding.wav" looks up raw/ding. A missing
                // resource gives id 0, which keeps the default sound.
                int resourceId = context.getResources().getIdentifier(soundFileName.split("\\.")[0], "raw", context.getPackageName());
                if (resourceId != 0)
                    alertSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
            } catch(Exception e) {
                Log.i("tappsException", "Exception getting notification SOUND from lua : " + e);
                alertSound = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
            }
        }

        // Pops the "sound" value whether or not it was used.
        luaState.pop(1);
        luaState.getField(2, "iconColor");
        if (!luaState.isNil(-1)) {
            try {
                alertColor.clear();
                // Reads Lua indices 1 to 4 as r,g,b,a in the range 0 to 1 and scales them to 0 to
                // 255, rounding up. 0.5 gives ceil(127.5)=128.
                for(int i = 1; i<5;++i){
                    luaState.rawGet(-1, i);
                    alertColor.add((int)Math.ceil(255*luaState.checkNumber(-1)));
                    luaState.pop(1);
                }
            } catch (Exception e) {
                Log.i("tappsException", "Exception getting notification ICON COLOR from lua : " + e);
                // Any partially read components are discarded in favour of the default color.
                alertColor = new ArrayList<>(Arrays.asList(26, 179, 255, 255));
            }
        }

        luaState.pop(1);
        luaState.getField(2, "useLargeIcon");
        // A missing field converts to false.
        useLargeIcon = luaState.toBoolean(-1);
        luaState.pop(1);

        luaState.getField(2,"led");
        if (!luaState.isNil(-1)) {
            try {
                alertLed.clear();
                luaState.getField(-1,"timeOn");
                // Both values are taken as milliseconds and truncated to int, so 500.9 becomes
                // 500.
                alertLed.add(0,(int)luaState.checkNumber(-1));
                luaState.pop(1);
                luaState.getField(-1,"timeOff");
                alertLed.add(1,(int)luaState.checkNumber(-1));
                luaState.pop(1);
            } catch (Exception e) {

                Log.i("tappsException", "Exception getting notification LED configurations from lua : " + e);
                alertLed  = new ArrayList<Integer>(Arrays.asList(1000, 1000));
            }
        }
        luaState.pop(1);
        luaState.getField(2, "custom");
        if(luaState.isTable(-1)) {
            // A "custom" table is converted to a Bundle and later attached to the launch intent. A
            // value that is not a table leaves it null.
            bundle= luaState.checkBundle(-1);
        }
        luaState.pop(1);
        return new CustomNotification(alertMessage, alertSound, alertColor, useLargeIcon, alertLed, bundle);
    }


    /**
     * Stores the notification under a unique time and, if it comes before the pending one or no
     * alarm is pending, cancels the pending alarms and restarts the chain from it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void scheduleLuaNotification(Context context, double when, CustomNotification notification) {

        // Equal times are pushed forward 1 ms at a time. Three alerts requested at the same T are
        // stored at T, T+1 and T+2.
        while(notificationMessages.keySet().contains(when)) {
            when += 1;
        }
        notificationMessages.put(when, notification);
        notificationTimes.add(when);
        // Sorting keeps the list in firing order, so indexOf gives the new entry's position in the
        // chain.
        Collections.sort(notificationTimes);
        // Fired entries stay in the list for the summary, so the new entry is re-armed when it
        // sorts before the pending one or the chain has ended. Otherwise the running chain reaches
        // the new entry when its turn comes.
        int index = notificationTimes.indexOf(when);
        if(index < currentNotification || pendingIntentsList.isEmpty()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for(PendingIntent intent: pendingIntentsList) {
                alarmManager.cancel(intent);
                intent.cancel();
            }
            pendingIntentsList.clear();
            // Both counters are set to the new position, so arming starts there and the alert
            // count becomes index+1.
            mIncrementalNotificationId = index;
            currentNotification = index;
            scheduleNextNotification(context);
        }
    }

    /**
     * Holds the parsed options: the message, the sound Uri, the color as r,g,b,a in 0 to 255, the
     * large-icon flag, the LED list as [on, off] in milliseconds, and an optional Bundle.
     */
    private class CustomNotification {
        private String message;
        private Uri sound;
        private List<Integer> color;
        private Boolean useLargeIcon;
        private List<Integer> notificationLed;
        private Bundle custom;


        CustomNotification(String msg, Uri snd, List<Integer> clr, Boolean largeIcon, List<Integer> led, Bundle custom) {
            message = msg;
            sound = snd;
            color = clr;
            useLargeIcon = largeIcon;
            notificationLed = led;
            this.custom = custom;
        }

        public String getMessage() {
            return message;
        }

        public Uri getSound() {
            return sound;
        }

        public List<Integer> getColor() {
            return color;
        }

        Boolean getUseLargeIcon() {
            return useLargeIcon;
        }

        List<Integer> getNotificationLed() {
            return notificationLed;
        }

        Bundle getCustom() { return custom; }
    }
}
