/*
 * Forwards each alarm broadcast to PushService with the DOPUSH flag set, so the service checks
 * whether to post a notification.
 */
package com.BrivaVik.DinoDefender.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent inte = new Intent(context,PushService.class);
		inte.putExtra("DOPUSH", true);
		context.startService(inte);
	
	}
}
