package com.lorlebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlebex.service.AppLockService;
import com.lorlebex.utils.Utility;

/*
 * this receiver trigger the service to lock applications
 * and record application usage information
 * 
 */
public class AppAlarm extends BroadcastReceiver{
	
	public AppAlarm(){
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// if App lock service is not running, start it.
    	if(!Utility.isServiceRunning(context, "com.lorlebex.service.AppLockService")){
	    	Intent applock_service = new Intent(context, AppLockService.class);
			context.startService(applock_service);
			
    	}
    	
    	// Also starts the service when the process check fails. startService on a running service
    	// only delivers another onStartCommand.
    	if(!Utility.isProcessRunning(context)){
    		Intent applock_service = new Intent(context, AppLockService.class);
			context.startService(applock_service);
    	}

	}
	
}
