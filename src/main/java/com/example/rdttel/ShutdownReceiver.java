package com.example.rdttel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Allo spegnimento del terminale esegue l'uscita ordinata di ActivityMain, che salva i dati
 * parziali.
 */
public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		globals.getInstance().writeError("ShutdownReceiver", intent.getAction());
		if (ActivityMain.exitHandler != null) ActivityMain.exitHandler.sendEmptyMessage(0);
	}
}
