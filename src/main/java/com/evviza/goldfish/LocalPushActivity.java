/*
 * Shows a dialog with the text from the "alarm_message" extra, the same key queueAlarm puts on its
 * broadcast. onCreate reads the text once, onStart builds and shows a new dialog each time the
 * activity becomes visible, and onStop dismisses it. Either button finishes the activity.
 */
package com.evviza.goldfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class LocalPushActivity extends Activity {
	
    private String msg = null;
    private AlertDialog dialog = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	msg = getIntent().getStringExtra("alarm_message");
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	dialog = new AlertDialog.Builder(this)
    	.setTitle("Gold Fish Casino")
        .setMessage(msg)
        .setPositiveButton("View", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) { 
        		// Both buttons only finish the activity; "View" triggers nothing else here.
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

    @Override
    public void onStop() {
    	super.onStop();
    	// onStart shows the dialog again, so it is closed here rather than left on the window.
    	dialog.dismiss();
    }

    
}
