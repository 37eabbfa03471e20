/*
 * Checks the notifications plug-in against Robolectric's notification and alarm shadows. Scheduled
 * local notifications fire after their delay in seconds, and each firing replaces the posted
 * notification with a summary of every alert fired since the chain began. Options fall back to
 * defaults when left out or malformed, and cancel clears both the queue and the alarms. The tests
 * advance time with host.passTime and read the result through posted, text and lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;

import com.naef.jnlua.LuaRuntimeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private GameHost host;

    @Before
    public void load() {
        host = new GameHost().load(new plugin.notifications.LuaLoader());
        // the plug-in's queue is static and outlives a test's activity
        host.call("cancelNotification");
    }

    /**
     * Returns every notification the shadow NotificationManager holds. The checks expect one at a
     * time, since each firing replaces the last.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * String.valueOf turns a missing text into the string null rather than throwing, so a wrong
     * notification fails the equality check instead.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Returns the summary lines, one per fired alert. Arrays.asList throws on a null array, so a
     * notification without lines fails with an exception.
     */
    private static List<CharSequence> lines(Notification notification) {
        return Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void scheduledNotificationsFireInTurnAndSumUp() {
        // iconColor holds red, green, blue and alpha as fractions from 0 to 1. The check expects
        // 1, 0.5, 0, 1 to become argb(255, 255, 128, 0). The led times are in milliseconds, and
        // custom travels in the content intent's bundle.
        host.call("scheduleNotification", 5, Map.of("alert", "Crops", "iconColor", List.of(1, 0.5, 0, 1),
                "useLargeIcon", true, "led", Map.of("timeOn", 500, "timeOff", 2000), "custom", Map.of("level", 3)));
        host.call("scheduleNotification", 10, Map.of("alert", "Market"));
        // After 4 of the 5 seconds nothing is posted, and the fifth second fires the first alert.
        host.passTime(Duration.ofSeconds(4));
        assertTrue(posted().isEmpty());
        host.passTime(Duration.ofSeconds(1));
        Notification first = posted().get(0);
        assertEquals("Game", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Crops", text(first));
        assertEquals(Color.argb(255, 255, 128, 0), first.color);
        assertEquals(500, first.ledOnMS);
        assertEquals(2000, first.ledOffMS);
        assertNotNull(first.getLargeIcon());
        // The custom level is expected back in the bundle as the double 3.0.
        assertEquals(3.0, shadowOf(first.contentIntent).getSavedIntent().getBundleExtra("custom").getDouble("level"), 0);

        // Five more seconds reach the 10-second alert. It replaces the first notification: with
        // two alerts the text becomes a count, while a single alert shows its own text.
        host.passTime(Duration.ofSeconds(5));
        assertEquals(1, posted().size());
        Notification second = posted().get(0);
        assertEquals("You have 2 new alerts", text(second));
        assertEquals(List.of("Crops", "Market"), lines(second));
    }

    @Test
    public void anEarlierNotificationIsArmedFirst() {
        // Scheduled out of order, the 5-second alert must still fire first.
        host.call("scheduleNotification", 10, Map.of("alert", "Later"));
        host.call("scheduleNotification", 5, Map.of("alert", "Sooner"));
        host.passTime(Duration.ofSeconds(5));
        assertEquals("Sooner", text(posted().get(0)));
        host.passTime(Duration.ofSeconds(5));
        assertEquals(List.of("Sooner", "Later"), lines(posted().get(0)));
    }

    @Test
    public void notificationsAddedAfterOthersFiredShowInTurn() {
        // One fires at 1 s. Two, added then with delay 1, fires at 2 s, and Four fires at 1 + 9 =
        // 10 s. Three, added at 2 s with delay 3, fires at 5 s, before Four, so at 10 s the lines
        // read One, Two, Three, Four.
        host.call("scheduleNotification", 1, Map.of("alert", "One"));
        host.passTime(Duration.ofSeconds(1));
        host.call("scheduleNotification", 1, Map.of("alert", "Two"));
        host.call("scheduleNotification", 9, Map.of("alert", "Four"));
        host.passTime(Duration.ofSeconds(1));
        assertEquals(List.of("One", "Two"), lines(posted().get(0)));
        host.call("scheduleNotification", 3, Map.of("alert", "Three"));
        host.passTime(Duration.ofSeconds(3));
        assertEquals("You have 3 new alerts", text(posted().get(0)));
        assertEquals(List.of("One", "Two", "Three"), lines(posted().get(0)));
        host.passTime(Duration.ofSeconds(5));
        assertEquals(List.of("One", "Two", "Three", "Four"), lines(posted().get(0)));
    }

    @Test
    public void leftOutOrBadOptionsTakeTheDefaults() {
        host.call("scheduleNotification", 1, Map.of("alert", "Plain"));
        // Bad's iconColor holds a string and its timeOn is a string, and both are expected to fall
        // back to the defaults that Plain gets by leaving them out.
        host.call("scheduleNotification", 2, Map.of("alert", "Bad", "iconColor", List.of("red"), "led", Map.of("timeOn", "long")));
        // Each pass fires one alert, Plain at 1 s and Bad at 2 s. The newest notification must
        // carry the default color, 1000 ms LED on and off, the default sound and no large icon.
        for (int second = 0; second < 2; second++) {
            host.passTime(Duration.ofSeconds(1));
            Notification notification = posted().get(0);
            assertEquals(Color.argb(255, 26, 179, 255), notification.color);
            assertEquals(1000, notification.ledOnMS);
            assertEquals(1000, notification.ledOffMS);
            assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
            assertNull(notification.getLargeIcon());
        }
    }

    @Test
    public void badArgumentsAreRefused() {
        // A table in place of the delay is refused with this message.
        LuaRuntimeException utc = assertThrows(LuaRuntimeException.class,
                () -> host.call("scheduleNotification", Map.of(), Map.of("alert", "At a date")));
        assertEquals("Using UTC time for notifications is Not Yet Implemented on Android.", utc.getMessage());
        // Options without alert, and a string in place of the options table, are refused.
        assertThrows(LuaRuntimeException.class, () -> host.call("scheduleNotification", 5, Map.of("sound", "ding.wav")));
        assertThrows(LuaRuntimeException.class, () -> host.call("scheduleNotification", 5, "Hello"));
    }

    @Test
    public void cancelRemovesEverythingAndAFreshChainStarts() {
        host.call("scheduleNotification", 1, Map.of("alert", "One"));
        host.call("scheduleNotification", 5, Map.of("alert", "Two"));
        host.passTime(Duration.ofSeconds(1));
        host.call("cancelNotification");
        AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
        assertTrue(posted().isEmpty());
        // Cancel also removes the pending alarm for Two, so nothing fires later.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // These three calls are expected not to throw and not to disturb the chain scheduled next.
        host.call("requestNotificationPermissions");
        host.call("setApplicationIconBadgeNumber", 2);
        host.call("registerForPushNotifications");
        host.call("scheduleNotification", 1, Map.of("alert", "Three"));
        // A fresh chain starts: Three fires alone, and One and Two are gone from its lines.
        host.passTime(Duration.ofSeconds(5));
        assertEquals(1, posted().size());
        assertEquals("Three", text(posted().get(0)));
        assertEquals(List.of("Three"), lines(posted().get(0)));
    }
}
