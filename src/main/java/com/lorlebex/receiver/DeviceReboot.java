package com.lorlebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlebex.utils.Utility;

/*
 * this receiver schedules the service alarm 
 * when it is triggered
 * 
 */
public class DeviceReboot extends BroadcastReceiver {

	public DeviceReboot(){
		
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
    	// Alarms do not survive a reboot, so the service alarm is scheduled again here.
    	Utility.StartServiceAlarm(context, 1);
    }

}
