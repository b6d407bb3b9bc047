package com.example.rdttel;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Aggiunge una riga al file di log della postazione, DB_PATH + "Rdt" + nrPostazione + ".log",
 * lo stesso che la lista 107 mostra e cancella. Finche' DB_PATH non e' noto la riga resta solo
 * nel log di Android.
 */
public class AsyncWriteLog extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... testo) {
		globals g = globals.getInstance();
		if (g.DB_PATH == null) return null;
		String riga = new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new Date()) + " " + testo[0] + "\n";
		synchronized (AsyncWriteLog.class) {
			try (FileWriter file = new FileWriter(g.DB_PATH + costanti.FILE_PREFIX_LOG + g.nrPostazione + ".log", true)) {
				file.write(riga);
			} catch (Exception ex) {
				Log.e("AsyncWriteLog", ex.toString());
			}
		}
		return null;
	}
}
