/*
 * Provides static entry points that the game calls to reach the push code. A play update goes
 * through PushService with the JUSTPLAYED flag and then reschedules the alarm. Other helpers
 * cancel the shared notification, report the time since the last recorded play from the same
 * preferences, forward SDK events to PushService, and share text with an optional downloaded
 * attachment.
 */
package com.BrivaVik.DinoDefender.PushNotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnityInterface {

	public static void updateJustPlayed(Context context) {

		Intent inte = new Intent();
        // Targets PushService by class name inside the game package and starts it from the
        // application context.
        inte.setClassName(Settings.GAMEPACKAGETOCALL, PushService.getServiceIntentClass().getName());
		inte.putExtra(PushService.getServiceIntentExtraId(), true);
		context.getApplicationContext().startService(inte);

		// Restarting the alarm places its first check alarm_init_offset_hours after this play.
		BootStartReceiver.StartAlarm(context);
	}
	
	public static void cancelNotification(Context context){
		PushService.cancelPushNotification(context);
	}
	
	/**
	 * Returns 0 both when nothing has been recorded and when the preference file is unavailable.
	 * Otherwise it returns the milliseconds since the stamp that PushService.updateTime wrote.
	 */
	public static long getMSSinceLastPlayed(Context cont){
		long since = 0;
		SharedPreferences sharedPrefs = cont.getSharedPreferences(Settings.shared_pref_id, Context.MODE_PRIVATE);
		if (sharedPrefs == null) {
		   return since; 
		}else{
		    long lastplayed = sharedPrefs.getLong(Settings.last_played_shared_pref_id,0);
		    if(lastplayed!=0){
		    	since = System.currentTimeMillis()-lastplayed;
		    }
	            
		}
		return since;
	}
	/**
	 * Downloads extraStreamUri into attachment.jpg at the external storage root, replacing any
	 * earlier file, and attaches it as EXTRA_STREAM. Any failure is only logged, and the chooser
	 * still opens with the subject and text alone.
	 */
	public static void shareStream(String title, String subject, String content, String extraStreamUri,Context cont) {
	
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("*/*");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, content);
		FileOutputStream fos = null;
		try {
			File rootSdDirectory = Environment.getExternalStorageDirectory();
			File pictureFile = new File(rootSdDirectory,  "attachment.jpg" );
			if (pictureFile.exists()) {
				pictureFile.delete();
			}
			// create a new file
			pictureFile.createNewFile();
			fos = new FileOutputStream(pictureFile);
			URL url = new URL(extraStreamUri);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int size = 0;
			// read returns -1 at end of stream, and bytes are copied in chunks of up to 1024.
			while ((size = in.read(buffer)) > 0) {
			    fos.write(buffer, 0, size);
			}
			in.close();
			connection.disconnect();
			fos.close();
			// attach the downloaded file to the share
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
		} catch (Exception e) {
		
			e.printStackTrace();
		} finally {
			try { if (fos != null) fos.close(); } catch (Exception e) { }
		}
		

		
		
		
		cont.startActivity(Intent.createChooser(share, title));
		
		
		
	
        
}
    public static void initMyPermission(Context context){
        	Log.d("mypermission","initmypermission unityinterface");
        
    		Intent inte = new Intent(context,PushService.class);
    		inte.putExtra("INITMYPERMISSIONS", true);
    		context.startService(inte);
  
    }
    public static void myPermissionSignedInFB(Context context){
    		Intent inte = new Intent(context,PushService.class);
    		inte.putExtra("MYPERMISSIONSFB", true);
    		context.startService(inte);
    }
     public static void myPermissionSignedInGPG(Context context){
    		Intent inte = new Intent(context,PushService.class);
    		inte.putExtra("MYPERMISSIONSGPG", true);
    		context.startService(inte);
    }
    
    

}
