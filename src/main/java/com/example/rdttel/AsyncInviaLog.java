/*
 * Opens a server connection, gathers the rows to send into one list, then inserts them one at a
 * time through a single prepared statement. Before closing the connection it records the count
 * with g.writeError. All rows of one send share one timestamp and are numbered from 1, so the
 * server can put them back in order.
 */
package com.example.rdttel;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Invia al server, nella tabella log_postazioni, il file di log della postazione (tipo "1", una
 * riga per riga del file) o l'ultima schermata salvata in PATH_SCREENSHOT (tipo "2", PNG in
 * Base64 a blocchi di 4000 caratteri).
 */
public class AsyncInviaLog extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... tipo) {
		globals g = globals.getInstance();
		Connection conn = clsSQLServer.openConn();
		// With no connection the task ends at once: nothing is read, sent or logged.
		if (conn == null) return null;
		try {
			ArrayList<String> righe = new ArrayList<>();
			if (tipo[0].equals("1")) {
				BufferedReader file = new BufferedReader(new FileReader(g.DB_PATH + costanti.FILE_PREFIX_LOG + g.nrPostazione + ".log"));
				for (String riga = file.readLine(); riga != null; riga = file.readLine()) righe.add(riga);
				file.close();
			} else {
				File ultima = null;
				// listFiles gives null when the folder is missing or unreadable; then no rows are
				// sent, but the zero count is still logged.
				File[] schermate = new File(costanti.PATH_SCREENSHOT).listFiles();
				if (schermate != null)
					for (File f : schermate)
						if (ultima == null || f.lastModified() > ultima.lastModified()) ultima = f;
				if (ultima != null) {
					String dati = Base64.encodeToString(Files.readAllBytes(ultima.toPath()), Base64.NO_WRAP);
					// A 9000-character encoding is cut at 0-4000, 4000-8000 and 8000-9000 and sent
					// as rows 1 to 3.
					for (int i = 0; i < dati.length(); i += 4000) righe.add(dati.substring(i, Math.min(dati.length(), i + 4000)));
				}
			}
			PreparedStatement ps = conn.prepareStatement("insert into log_postazioni (postazione,data,tipo,riga,testo) VALUES (?,?,?,?,?)");
			Timestamp data = new Timestamp(System.currentTimeMillis());
			for (int i = 0; i < righe.size(); i++) {
				ps.setString(1, g.nrPostazione);
				ps.setTimestamp(2, data);
				ps.setInt(3, Integer.parseInt(tipo[0]));
				ps.setInt(4, i + 1);
				ps.setString(5, righe.get(i));
				ps.executeUpdate();
			}
			g.writeError("AsyncInviaLog", "Inviate " + String.valueOf(righe.size()) + " righe tipo " + tipo[0]);
		} catch (Exception ex) {
			// A failure partway through the loop leaves the rows already inserted on the server.
			g.writeError("Fatal AsyncInviaLog", ex.toString());
		}
		clsSQLServer.closeConn(conn);
		return null;
	}
}
