/*
 * Android service that, once started, registers a ShutdownReceiver for the device shutdown
 * broadcast and unregisters it when the service is destroyed.
 */
package com.example.rdttel;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class serviceSHUTDOWN extends Service {
	 Intent myIntent;   
	BroadcastReceiver mReceiver;
	 
    /**
     * mReceiver keeps the receiver registered by the latest start, and onDestroy unregisters that
     * one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {  
	    myIntent=intent;  
	 	  
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
	    mReceiver = new ShutdownReceiver();
	    registerReceiver(mReceiver, filter);
	 	        
	    // With START_NOT_STICKY, the system does not recreate the service after killing it until
	    // it is started again.
	    return Service.START_NOT_STICKY;
	}


	/**
	 * Returns null, so clients cannot bind; the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		
	}
	 
	                             

}
