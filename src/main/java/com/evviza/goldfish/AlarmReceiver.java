/*
 * Turns a scheduled broadcast into a status-bar notification. When the BONUSGF action arrives with
 * extras, it posts a notification whose text is the alarm_message extra. Tapping it reopens
 * FacebookActivity with a RELOADTEXTURES extra, which that activity's onCreate turns into its
 * reload flag.
 */
package com.evviza.goldfish;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(final Context context, Intent intent) 
    {
       final  String action = intent.getAction();
       Bundle bundle = intent.getExtras();
       
       // Only the action string set by FacebookActivity.queueAlarm is handled; any other action
       // posts nothing.
       if (action.equals("com.evviza.goldfish.AlarmReceiver.BONUSGF"))
       {
    	   // Without extras there is no message text, so nothing is posted.
    	   if (null != bundle)
    	   {
	    	    Intent myIntent = new Intent(context, FacebookActivity.class);
	    	    myIntent.putExtra("alarmmessage","RELOADTEXTURES");
	    	    // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
	    	    // stacking a new one.
	    	    myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 54321, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	       	
	    	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	    NotificationCompat.Builder mBuilder =
	    	            new NotificationCompat.Builder(context)
	    	            .setSmallIcon(R.drawable.app_icon)
	    	            .setContentTitle("Notification from Gold Fish Casino")
	    	            .setContentText(bundle.getString("alarm_message"))
	    	            .setAutoCancel(true);
	    	    mBuilder.setContentIntent(pendingIntent);
	    	    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	    	    // The same id 54321 serves as the pending intent request code and the notification
	    	    // id, so a later alarm replaces the shown notification rather than adding another.
	    	    mNotificationManager.notify(54321, mBuilder.build());
    	   }
       }
    }
}
