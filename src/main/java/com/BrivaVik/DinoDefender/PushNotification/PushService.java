/*
 * Runs queued requests on the IntentService worker thread, and each intent's boolean flags are
 * checked independently. The JUSTPLAYED path stamps the current time in shared preferences. The
 * DOPUSH path, sent by AlarmReceiver, reads that stamp back and requires push_time_hours to have
 * passed and the current weekday and hour to be allowed. It then posts one localized notification
 * and restamps the time. The remaining flags forward SDK initialisation and sign-in events. Every
 * notification uses mId, so a new one replaces the old and cancelPushNotification removes it.
 */
package com.BrivaVik.DinoDefender.PushNotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.mypermissions.sdk.LoginMethod;
import com.mypermissions.sdk.android.trust.MyPermissions;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

public class PushService extends IntentService {
    public static int mId = 234423;

    public PushService() {
	super("PushService");
    }

    @Override
    public void onCreate() {
	super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	// this intent-service is called from Alarm receiver and called from Unity for updating time data in Java
	if (intent.getBooleanExtra("DOPUSH", false)) {
            // generatePushNotification evaluates the same conditions again before it posts.
            if(checkTimeElapsed(this)) generatePushNotification(this);
	}
	if (intent.getBooleanExtra("JUSTPLAYED", false)) {
	    updateTime(this);
	}
    if (intent.getBooleanExtra("INITMYPERMISSIONS", false)) {
        Log.d("mypermissions","init mypermissions in pushservice");
        
        MyPermissions.createSDK(getApplication());
    }
    if (intent.getBooleanExtra("MYPERMISSIONSFB", false)) {
        Log.d("mypermissions","mypermissions in fb login");
        
        MyPermissions.getSDK_Instance().onUserSignedInWithService(LoginMethod.Facebook);
    }
    if (intent.getBooleanExtra("MYPERMISSIONSGPG", false)) {
        Log.d("mypermissions","mypermissions in gpg login");
        
        MyPermissions.getSDK_Instance().onUserSignedInWithService(LoginMethod.Google);
    }
    }
    
    public static Class getServiceIntentClass(){
    	return PushService.class;
    }
    public static String getServiceIntentExtraId(){
    	return "JUSTPLAYED";
    }

    /**
     * Returns false when the preference file is missing, when a recorded last-played time plus
     * push_time_hours is still in the future, or when the current day or hour is not allowed. A
     * stored 0 means never played and skips the waiting period. Example: a last play on Friday at
     * 10:00 with 48 hours gives a timeout of Sunday at 10:00, so a check on Saturday returns
     * false.
     */
    protected boolean checkTimeElapsed(Context cont) {
	SharedPreferences sharedPrefs = cont.getSharedPreferences(Settings.shared_pref_id, Context.MODE_PRIVATE);
	if (sharedPrefs != null) {
	    long lastplayed = sharedPrefs.getLong(Settings.last_played_shared_pref_id, 0);
	    // get time + [PUSH_TIME_HOURS] hours
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(lastplayed);
	    if (Settings.DEBUG)
		cal.add(Calendar.SECOND, 60);
	    else
		cal.add(Calendar.HOUR, Integer.parseInt(Settings.push_time_hours));
	    long timeout = cal.getTimeInMillis();
	    cal.setTimeInMillis(System.currentTimeMillis());

	    // Day and hour come from the calendar after it is reset to now, not from the timeout.
	    int day = cal.get(Calendar.DAY_OF_WEEK);
	    int hour = cal.get(Calendar.HOUR_OF_DAY);

	    if (timeout > System.currentTimeMillis() && lastplayed > 0)
		// too early for push notification
		return false;
	    return (checkDay(day) && checkHour(hour));
	}

	return false;
    }

    /**
     * Matches the Calendar weekday constant to its show setting, and only a parsed value of
     * exactly 1 enables a day, so with the defaults only Friday, Saturday and Sunday pass.
     */
    protected boolean checkDay(int day) {

	return ((day == Calendar.SUNDAY && Integer.parseInt(Settings.showSun) == 1)
		|| (day == Calendar.MONDAY && Integer.parseInt(Settings.showMon) == 1)
		|| (day == Calendar.TUESDAY && Integer.parseInt(Settings.showTue) == 1)
		|| (day == Calendar.WEDNESDAY && Integer.parseInt(Settings.showWed) == 1)
		|| (day == Calendar.THURSDAY && Integer.parseInt(Settings.showThu) == 1)
		|| (day == Calendar.FRIDAY && Integer.parseInt(Settings.showFri) == 1) || (day == Calendar.SATURDAY && Integer.parseInt(Settings.showSat) == 1));

    }

    /**
     * Allows hours 10 through 22 of the 24-hour clock, so 9:59 fails and 22:59 passes. DEBUG
     * allows every hour.
     */
    protected boolean checkHour(int hour) {
	if (Settings.DEBUG)
	    return true;
	if (hour < 10)
	    return false;
	if (hour > 22)
	    return false;
	return true;
    }

    /**
     * commit writes synchronously, so the stamp is stored before the worker handles the next
     * intent.
     */
    protected void updateTime(Context cont) {
	SharedPreferences sharedPrefs = cont.getSharedPreferences(Settings.shared_pref_id, Context.MODE_PRIVATE);
	SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
	prefsEditor.putLong(Settings.last_played_shared_pref_id, System.currentTimeMillis());
	prefsEditor.commit();
    }

    protected void generatePushNotification(Context cont) {
        if(checkTimeElapsed(cont)){
            
            // Restamping before posting makes the next alarm wait another full push_time_hours, so
            // alarms every few hours post at most one notification per period.
            updateTime(cont);
            String langCode = Locale.getDefault().getLanguage();
            String headline = Settings.push_headline;
            String body = Settings.push_body;
            // Public static fields named push_headline_ or push_body_ plus the language code
            // override the English defaults, so "de" selects push_headline_de. An unmatched
            // language keeps the defaults. get(null) works because the fields are static.
            final Field[] fields = Settings.class.getFields();
            
            try {
                    // pick the localized texts for the current language, if there are any
                    for (Field field : fields) {
                            if(field.getName().equals("push_headline_"+langCode)){
                                headline = (String) field.get(null);
                            }
                            if(field.getName().equals("push_body_"+langCode)){
                                body = (String) field.get(null);
                            }
    
                    }
    
            } catch (final IllegalAccessException e) {
                    e.printStackTrace();
            } catch (final IllegalArgumentException e) {
                    e.printStackTrace();
            }
            
    
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(cont).setSmallIcon(R.drawable.ic_push)
                    .setContentTitle(headline).setContentText(body);
    
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(cont);
            // Tapping the notification opens the launcher activity of the game package.
            stackBuilder.addNextIntent(getLaunchIntent());
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
    
            // Gets an instance of the NotificationManager service
            NotificationManager mNotificationManager = (NotificationManager) cont
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(mId, mBuilder.build());
    
    
        } 
        
    }
    
    public static void cancelPushNotification(Context cont){
    	NotificationManager notMan = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);
    	notMan.cancel(mId);
    }
    /**
     * Returns null when the game package has no launch intent. The NameNotFoundException thrown
     * here is caught below and only logged.
     */
    protected Intent getLaunchIntent(){
    Intent i = null;
    PackageManager packageManager = getPackageManager();
    try
    {

            i = packageManager.getLaunchIntentForPackage(Settings.GAMEPACKAGETOCALL);
            if (i == null)
            {
                   throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);

    }
    catch (PackageManager.NameNotFoundException e)
    {
       e.printStackTrace();
    }
    return i;
    }
    
}
