package com.example.rdttel;

import android.os.AsyncTask;

/**
 * Crea il database locale se manca e lo apre: openDatabase controlla la versione e carica le
 * tabelle, poi carica_tabelle imposta g.isDBLoaded, atteso da ActivityMain.
 */
public class AsyncApriDB extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		globals g = globals.getInstance();
		try {
			MySQLiteHelper myDbHelper = new MySQLiteHelper(ActivityMain.mContext);
			myDbHelper.createDatabase();
			myDbHelper.openDatabase();
		} catch (Exception ex) {
			g.writeError("Fatal AsyncApriDB", ex.toString());
		}
		return null;
	}
}
