package com.evviza.goldfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the alarm message set by queueAlarm. Either button just closes the screen.
 */
public class LocalPushActivity extends Activity {
	
    private String msg = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Same extra key that queueAlarm writes. Null if the launching intent lacks it.
    	msg = getIntent().getStringExtra("alarm_message");
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Runs on every start, so returning to this activity shows the dialog again.
    	new AlertDialog.Builder(this)
    	.setTitle("Gold Fish Casino")
        .setMessage(msg)
        .setPositiveButton("View", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) { 
        		finish();
        	}
        })
        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) { 
        		finish();
        	}
        })
    	.show();
    					
    }

    
}
