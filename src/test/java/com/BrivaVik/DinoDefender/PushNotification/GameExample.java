/*
 * Walks the plugin through one session the way the device and the game would, printing each result
 * instead of asserting it. A boot broadcast schedules the alarm, and firing that alarm leads to
 * PushService. The game's UnityInterface calls then cancel the push, report sign-ins, record a
 * play and share a picture. Robolectric queues broadcasts and started services without finishing
 * their work, so the code idles the main looper after each broadcast and passes started services
 * to runStartedServices.
 */
package com.BrivaVik.DinoDefender.PushNotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Plays the Unity game's part, and what Robolectric leaves undone of Android's, printing what comes
 * back at each step. Run it with: mvn test -Dtest=GameExample -Dshare.url=URL
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        System.out.println("Android: BOOT_COMPLETED");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the queued broadcast, so the boot receiver has scheduled
        // its alarm before the alarm manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // interval is in milliseconds, so dividing by 60000 gives minutes: 10800000 ms prints as
        // 180 min.
        System.out.println("  alarm: first at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date(alarm.triggerAtTime))
                + ", then every " + alarm.interval / 60000 + " min");

        System.out.println("Android: the alarm fires");
        alarms.fireAlarm(alarm);
        // fireAlarm only sends the alarm's broadcast; idling runs its receiver, and the service
        // that receiver starts is then handled by runStartedServices.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        Notification push = shownPush();
        System.out.println(push == null ? "  no push shown (not an allowed day and hour, or played too recently)"
                : "  push: " + push.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + push.extras.getCharSequence(Notification.EXTRA_TEXT));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("Game: cancelNotification");
        UnityInterface.cancelNotification(activity);
        System.out.println("  push shown: " + (shownPush() != null));

        System.out.println("Game: initMyPermission, myPermissionSignedInFB, myPermissionSignedInGPG");
        UnityInterface.initMyPermission(activity);
        runStartedServices();
        UnityInterface.myPermissionSignedInFB(activity);
        runStartedServices();
        UnityInterface.myPermissionSignedInGPG(activity);
        runStartedServices();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyPermissions")) System.out.println("  log: " + item.msg);

        System.out.println("Game: updateJustPlayed");
        UnityInterface.updateJustPlayed(activity);
        runStartedServices();
        // The pause makes getMSSinceLastPlayed report at least about 1500 ms instead of a value
        // near zero.
        Thread.sleep(1500);
        System.out.println("Game: getMSSinceLastPlayed = " + UnityInterface.getMSSinceLastPlayed(activity) + " ms");

        String url = System.getProperty("share.url");
        System.out.println("Game: shareStream " + url);
        UnityInterface.shareStream("Share the hunt", "Dino Defender", "Defend yourself!", url, activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // stream is null when the picture could not be fetched; the subject and text are printed
        // either way.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("  chooser: " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)
                + "; subject: " + share.getStringExtra(Intent.EXTRA_SUBJECT) + "; text: " + share.getStringExtra(Intent.EXTRA_TEXT)
                + "; file: " + (stream == null ? "none" : stream.getPath() + ", " + new File(stream.getPath()).length() + " bytes"));
    }

    private Notification shownPush() {
        // Looks up the notification posted under PushService.mId; null when none is shown under
        // that id.
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(PushService.mId);
    }

    /** Robolectric records each started service; run it as Android would. */
    private void runStartedServices() {
        // Polling until the queue is empty also runs services that are started while another one
        // is being handled.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // create() runs the service's onCreate, then onHandleIntent is called directly on this
            // thread, so its effects are visible as soon as it returns.
            Robolectric.buildService(PushService.class, intent).create().get().onHandleIntent(intent);
        }
    }
}
