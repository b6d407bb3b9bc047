/*
 * Answers a broadcast by keeping its context and passing a handler, a runnable and a 5000 ms
 * interval to arma_timer; the runnable writes an error entry and opens ActivityMain.
 */
package com.example.rdttel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BootUpReceiver extends BroadcastReceiver
{
	Context myContext;

	private final int intervalT = 5000; // millisecondi
	private Handler handlerT = new Handler();
	private Runnable runnableT = new Runnable()
	{
		@Override
		public void run()
		{
			Intent i;
			i = new Intent(myContext, ActivityMain.class );
            globals.getInstance().writeError("BR", "1");
			// A non-Activity context, such as the one a receiver gets, needs this flag to start an
			// activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myContext.startActivity(i);
		}
	};


	@Override
	public void onReceive(Context context, Intent intent)
	{
		myContext=context;

		globals.getInstance().arma_timer(handlerT, runnableT, intervalT);
	}

}
