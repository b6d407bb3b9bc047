package com.example.rdttel;

import android.app.ActivityManager;
import android.os.AsyncTask;

/**
 * Porta in primo piano il task del terminale tramite l'ActivityManager in g.myManager.
 */
public class AsyncBringToFront extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		globals g = globals.getInstance();
		try {
			for (ActivityManager.AppTask task : g.myManager.getAppTasks()) task.moveToFront();
		} catch (Exception ex) {
			g.writeError("Fatal AsyncBringToFront", ex.toString());
		}
		return null;
	}
}
