/*
 * Schedules the repeating alarm that drives push checks, both when its broadcast arrives and when
 * UnityInterface calls StartAlarm directly. StartAlarm turns the hour strings in Settings into a
 * first trigger time and a repeat interval, then registers an inexact RTC wakeup alarm aimed at
 * AlarmReceiver.
 */
package com.BrivaVik.DinoDefender.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class BootStartReceiver extends BroadcastReceiver{
	private static AlarmManager alarmMgr;
	private static PendingIntent alarmIntent;

	
    @Override
    public void onReceive(Context cont, Intent pIntent) {
    	StartAlarm(cont);
    }
	public static void StartAlarm(Context cont)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    if(Settings.DEBUG) calendar.add(Calendar.SECOND,Integer.parseInt(Settings.alarm_init_offset_hours));
	    else calendar.add(Calendar.HOUR, Integer.parseInt(Settings.alarm_init_offset_hours));
	    long offset = calendar.getTimeInMillis();
	    // Resetting to epoch zero and adding the interval turns a duration into milliseconds: 3
	    // hours gives 10,800,000, or 180,000 when DEBUG counts minutes.
	    calendar.setTimeInMillis(0);
	    
	    if(Settings.DEBUG) calendar.add(Calendar.MINUTE,Integer.parseInt(Settings.alarm_interval_hours));
	    else calendar.add(Calendar.HOUR, Integer.parseInt(Settings.alarm_interval_hours));
	    long interval = calendar.getTimeInMillis();
	    
	    if(cont==null) Log.d("pushtest","contextnull");
	    
	    alarmMgr = (AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
	    Intent receiverIntent=new Intent(); 
	    receiverIntent.setClassName(Settings.GAMEPACKAGETOCALL, AlarmReceiver.class.getName());
	    receiverIntent.putExtra("StartPush", true);

	    // Request code 0 with FLAG_UPDATE_CURRENT yields the same pending intent on every call, so
	    // rescheduling replaces the earlier alarm instead of adding another.
	    alarmIntent = PendingIntent.getBroadcast(cont, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
	    
	    alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, offset, interval, alarmIntent);
    
    
	}
	
}
