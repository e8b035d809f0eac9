/*
 * Keeps a flag that a screen-on broadcast sets and that a polling caller reads and clears through
 * the getter and setter. The receiver is registered in code against a context and unregistered
 * through the same kind of call.
 */
package com.lorlebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/*
 * this receiver tells the lock service that the screen has come on,
 * so that a locked app asks for the password again
 * 
 */
public class ScreenAction extends BroadcastReceiver {
	
	/**
	 * Set when the screen comes on; the service clears it once it has acted on it.
	 */
	private volatile boolean screenOnOff = false;
	
	public ScreenAction(){
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only screen-on sets the flag. Screen-off broadcasts also pass the filter but leave the
		// flag as it is.
		if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
			screenOnOff = true;
		}
	}
	
	public void registerScreenActionReceiver(Context context){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(this, filter);
	}
	
	public void unRegisterScreenActionReceiver(Context context){
		context.unregisterReceiver(this);
	}
	
	public boolean getScrennOnOff(){
		return screenOnOff;
	}
	
	public void setScrennOnOff(boolean screenonoff){
		screenOnOff = screenonoff;
	}
}
