/*
 * Robolectric tests that drive the push plugin end to end: boot scheduling, alarm firing into
 * PushService, the day, hour and since-last-play gates, language choice, last-played storage,
 * cancelling, sharing and sign-in reporting. The tests change process-wide state: the static
 * Settings show flags and DEBUG, the default time zone and the default locale. setUp saves that
 * state and tearDown restores it, so one test cannot leak into the next. The helpers call
 * PushService.onHandleIntent directly instead of waiting for Android to run queued services.
 */
package com.BrivaVik.DinoDefender.PushNotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar.SUNDAY is 1; builds field names
     * such as showSun.
     */
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Field initializers run before setUp, so these hold the zone and locale from before any test
     * changes them.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    /**
     * The Settings show flags as they were before the test, written back in tearDown.
     */
    private final String[] shown = new String[7];
    private Application app;
    private Activity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // A null value only reads the flag, so this records each day without changing it.
        for (int day = 1; day <= 7; day++) shown[day - 1] = show(day, null);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Fixes the locale, so push texts default to English unless a test sets another language.
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() throws Exception {
        for (int day = 1; day <= 7; day++) show(day, shown[day - 1]);
        // Resets the debug flag so the next test gets normal hour-based timing.
        Settings.DEBUG = false;
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void bootSchedulesOneRepeatingPushCheck() {
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The two bounds bracket the broadcast with the clock read before and after, so the first
        // run is expected 12 hours after boot.
        assertTrue(alarm.triggerAtTime >= before + 12 * HOUR);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 12 * HOUR);
        assertEquals(3 * HOUR, alarm.interval);
        Intent target = shadowOf(alarm.operation).getSavedIntent();
        // The alarm targets AlarmReceiver in the package named by Settings.GAMEPACKAGETOCALL and
        // carries StartPush=true.
        assertEquals(new ComponentName(Settings.GAMEPACKAGETOCALL, AlarmReceiver.class.getName()), target.getComponent());
        assertTrue(target.getBooleanExtra("StartPush", false));

        // Scheduling again must replace the alarm rather than add a second one.
        BootStartReceiver.StartAlarm(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void debugCountsSecondsAndMinutes() {
        Settings.DEBUG = true;
        long before = System.currentTimeMillis();
        BootStartReceiver.StartAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // In debug mode the 12 and 3 hour figures become 12 seconds (12000 ms) and 3 minutes
        // (180000 ms).
        assertTrue(alarm.triggerAtTime >= before + 12000 && alarm.triggerAtTime < before + HOUR);
        assertEquals(3 * 60000L, alarm.interval);
    }

    @Test
    public void firedAlarmShowsThePushThatOpensTheGame() throws Exception {
        allowNow();
        BootStartReceiver.StartAlarm(app);
        // Firing the alarm only queues its broadcast; idling the main looper lets AlarmReceiver
        // run and start PushService with DOPUSH.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBooleanExtra("DOPUSH", false));
        // Taken before the service runs, so lastPlayed() >= before shows that posting the push
        // also stores the current time as last played.
        long before = System.currentTimeMillis();
        runService(started);

        Notification push = shownPush();
        assertEquals(R.drawable.ic_push, push.icon);
        assertEquals(Settings.push_headline, text(push, Notification.EXTRA_TITLE));
        assertEquals(Settings.push_body, text(push, Notification.EXTRA_TEXT));
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals("com.unity3d.player.UnityPlayerActivity", open.getComponent().getClassName());
        assertTrue(lastPlayed() >= before);
    }

    @Test
    public void noPushUntilPushTimeHoursPassedSinceThePlay() throws Exception {
        allowNow();
        // 47 hours ago blocks the push and 49 hours ago allows it, so the wait set in Settings is
        // over 47 hours and at most 49.
        played(System.currentTimeMillis() - 47 * HOUR);
        assertNull(push());
        played(System.currentTimeMillis() - 49 * HOUR);
        assertNotNull(push());
    }

    @Test
    public void pushOnlyOnTheDaysThatSettingsAllow() throws Exception {
        PushService service = new PushService();
        for (int day = 1; day <= 7; day++) {
            // With the default flags, only Sunday (1), Friday (6) and Saturday (7) are allowed.
            assertEquals(day == Calendar.SUNDAY || day == Calendar.FRIDAY || day == Calendar.SATURDAY, service.checkDay(day));
        }
        allowNow();
        // allowNow set today's flag to "1"; turning it back to "0" must block the push even at
        // noon.
        show(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), "0");
        assertNull(push());
    }

    @Test
    public void pushOnlyFromTenToTwentyTwo() {
        PushService service = new PushService();
        // Both ends are inclusive: 10 and 22 pass, while 9 and 23 fail.
        assertFalse(service.checkHour(9));
        assertTrue(service.checkHour(10));
        assertTrue(service.checkHour(22));
        assertFalse(service.checkHour(23));
    }

    @Test
    public void pushInTheDeviceLanguageOrEnglish() throws Exception {
        allowNow();
        Locale.setDefault(Locale.JAPANESE);
        Notification push = push();
        assertEquals(Settings.push_headline_ja, text(push, Notification.EXTRA_TITLE));
        assertEquals(Settings.push_body_ja, text(push, Notification.EXTRA_TEXT));

        // The first push stored the current time as last played, which would block the second one;
        // resetting it to 0 lets the second push through.
        played(0);
        // A language without its own texts falls back to the English headline.
        Locale.setDefault(new Locale("sv"));
        assertEquals(Settings.push_headline, text(push(), Notification.EXTRA_TITLE));
    }

    @Test
    public void justPlayedStoresTheTimeAndReschedules() {
        long before = System.currentTimeMillis();
        UnityInterface.updateJustPlayed(activity);
        Intent started = shadowOf(app).getNextStartedService();
        // updateJustPlayed must start PushService explicitly in the game's package.
        assertEquals(new ComponentName(Settings.GAMEPACKAGETOCALL, PushService.class.getName()), started.getComponent());
        runService(started);
        assertTrue(lastPlayed() >= before && lastPlayed() <= System.currentTimeMillis());
        // Handling the play also schedules the alarm again.
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void timeSinceLastPlayIsZeroUntilPlayed() throws Exception {
        // Returns 0 while no play time is stored.
        assertEquals(0, UnityInterface.getMSSinceLastPlayed(activity));
        UnityInterface.updateJustPlayed(activity);
        runService(shadowOf(app).getNextStartedService());
        Thread.sleep(20);
        long since = UnityInterface.getMSSinceLastPlayed(activity);
        // After a 20 ms sleep, the gap must be at least 20 ms and stay well under a minute.
        assertTrue(since >= 20 && since < 60000);
    }

    @Test
    public void cancelClearsThePush() throws Exception {
        allowNow();
        assertNotNull(push());
        UnityInterface.cancelNotification(activity);
        assertNull(shownPush());
    }

    @Test
    public void shareDownloadsThePictureAndOffersAChooser() throws Exception {
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Intent share = share("/dino.jpg", picture);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(picture, Files.readAllBytes(new File(stream.getPath()).toPath()));
        // The download is saved under the name attachment.jpg whatever the URL's file name is.
        assertEquals("attachment.jpg", stream.getLastPathSegment());
    }

    @Test
    public void unreadablePictureStillSharesTheText() throws Exception {
        // The server only answers /dino.jpg, so this path gets a 404 and no file is attached,
        // while the text is still shared.
        Intent share = share("/missing.jpg", new byte[] {1});
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void signInsReachMyPermissions() {
        UnityInterface.initMyPermission(activity);
        runStartedServices();
        UnityInterface.myPermissionSignedInFB(activity);
        runStartedServices();
        UnityInterface.myPermissionSignedInGPG(activity);
        runStartedServices();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyPermissions");
        assertEquals(3, logs.size());
        assertTrue(logs.get(1).msg.endsWith("Facebook"));
        assertTrue(logs.get(2).msg.endsWith("Google"));
    }

    /** Shares a picture served on loopback at {@code path}; checks the chooser and returns its share. */
    private Intent share(String path, byte[] picture) throws Exception {
        // Port 0 lets the system pick a free port on loopback; the real port is read back to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dino.jpg", exchange -> {
            // The length is sent up front, so the client reads exactly picture.length bytes.
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
            UnityInterface.shareStream("Share the hunt", "Dino Defender", "Defend yourself!", url, activity);
        } finally {
            // The server stops as soon as shareStream returns, so the download has to finish
            // inside that call for the file checks to pass.
            server.stop(0);
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share the hunt", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Dino Defender", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Defend yourself!", share.getStringExtra(Intent.EXTRA_TEXT));
        return share;
    }

    /** Puts the local time at noon on a day that Settings allows. */
    private void allowNow() throws Exception {
        // Picks the offset that turns the current UTC hour into local 12: at 15 UTC, floorMod(-3,
        // 24) is 21, which folds to -3, giving UTC-3; at 3 UTC it is +9.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(12 - utcHour, 24);
        TimeZone.setDefault(new SimpleTimeZone((int) ((offset > 12 ? offset - 24 : offset) * HOUR), "Noon"));
        // The day is read after the zone changes, so the flag set is the one for the new local
        // day.
        show(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), "1");
    }

    /** Sets Settings' show flag for a Calendar day unless value is null; returns the one before. */
    private static String show(int day, String value) throws Exception {
        // Reads a public static Settings field by name, such as showMon for day 2.
        java.lang.reflect.Field field = Settings.class.getField("show" + DAYS[day - 1]);
        String old = (String) field.get(null);
        if (value != null) field.set(null, value);
        return old;
    }

    private Notification push() {
        // Handles a DOPUSH intent directly, skipping the alarm and receiver.
        runService(new Intent(app, PushService.class).putExtra("DOPUSH", true));
        return shownPush();
    }

    private Notification shownPush() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(PushService.mId);
    }

    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    private void runStartedServices() {
        // Drains the queue, so services started while one is handled also run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) runService(intent);
    }

    private static void runService(Intent intent) {
        // create() runs onCreate first; onHandleIntent then runs on this thread, so its results
        // can be checked right after.
        Robolectric.buildService(PushService.class, intent).create().get().onHandleIntent(intent);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(Settings.shared_pref_id, Context.MODE_PRIVATE);
    }

    private long lastPlayed() {
        // 0 when no play has been stored.
        return prefs().getLong(Settings.last_played_shared_pref_id, 0);
    }

    private void played(long time) {
        // commit() writes synchronously, so the service run that follows sees the new time.
        prefs().edit().putLong(Settings.last_played_shared_pref_id, time).commit();
    }
}
