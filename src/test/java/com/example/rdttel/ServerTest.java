/*
 * Checks the app against SqlServerStub across several paths: tables copied into the terminal's
 * SQLite at start, writes that reach the server, and writes queued locally while the server is
 * stopped and sent once a new stub listens on the same port. It also covers lot lookups by
 * barcode, with and without a connection, and commands raised by a flag column on the server.
 * Local tables are read through righe as joined text and server tables through sulServer. Waits
 * use finche, or entroUnMinuto for work the app does once a minute.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.sqlserver.SqlServerStub;

/** The app and its SQL Server: tables loaded at start, writes, the offline queue, lookups and commands. */
public class ServerTest extends Terminale {

	@Test
	public void itsTablesAreLoadedFromTheServerAtStart() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		assertEquals("5,15,10", righe("SELECT minutiNCod, minutiInvioDati, minutiAttesa FROM cfg_parametri"));
		assertEquals("1,A;2,A", righe("SELECT telaio, tel_gruppo FROM cfg_telai ORDER BY telaio"));
		// The null password of Rossi comes back as an empty last field.
		assertEquals("1,Rossi Mario,;2,Bianchi Anna,1234", righe("SELECT add_id, add_descr, add_pw FROM cfg_addetti ORDER BY add_id"));
		assertEquals("1,Manuale;4,Cambio articolo", righe("SELECT fer_id, fer_descr FROM cfg_fermate WHERE fer_id IN (1, 4) ORDER BY fer_id"));
		assertEquals("51,Meccanico;52,Elettricista", righe("SELECT int_id, int_descr FROM cfg_interventi ORDER BY int_id"));
		assertEquals("9", righe("SELECT count(*) FROM cfg_turni_abilitazione"));
		// in the second language a sub-cause without its own text keeps the first one
		menu(1002, 1);
		// "Belt" has its own text in the second language, while "Puleggia" keeps the first
		// language's text.
		assertEquals("Belt,Puleggia", String.join(",", g.sotIntDescr));
	}

	@Test
	public void aWriteReachesTheServer() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		apriIntervento();
		finche(() -> sulServer("SELECT * FROM interventi").size() == 1);
		Map<String, Object> intervento = sulServer("SELECT * FROM interventi").get(0);
		assertEquals("1", intervento.get("telaio"));
		// The operator id reaches the server padded to five digits, and nothing is left queued
		// afterwards.
		assertEquals("00001", intervento.get("addetto"));
		assertEquals(52, intervento.get("causale"));
		assertEquals(0, g.nrRecordDaTx);
	}

	@Test
	public void aWriteWithTheServerDownIsQueuedAndSentOnReconnection() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		// The port is kept so the new stub can listen where the app already connects.
		int porta = server.getPort();
		server.stop();
		apriIntervento();
		// With no server, the insert is queued locally as a cmd 25 row.
		finche(() -> righe("SELECT msg FROM dati_server WHERE cmd = 25").startsWith("Insert into interventi "));
		server = new SqlServerStub(porta, "mdy").start();
		// The queue is retried within a minute; once sent, the row goes from dati_server.
		entroUnMinuto(() -> g.nrRecordDaTx == 0);
		assertEquals(1, server.query("SELECT * FROM interventi").size());
		assertEquals("", righe("SELECT * FROM dati_server"));
	}

	@Test
	public void aLotLookupAnswersWithItsResultOrWithTheMissingConnection() throws Exception {
		server.load("dati/lotto.sql");
		avvia("N5", "N");
		leggi("F00001001001");
		finche(() -> g.msgOk);
		// The barcode lookup answers as command 201 with no error and a single lot, 1001.
		assertEquals(201, g.cmdBarcode);
		assertEquals("", g.msgErr);
		assertEquals(1, g.lstDspFin.size());
		assertEquals("1001", g.lstDspFin.get(0).num);
		// the lot's start, which follows the answer, writes to the server before it stops, so that
		// no connection is still open while it stops
		attendi(1.5);
		server.stop();
		leggi("F00001001001");
		finche(() -> g.msgOk);
		// With the server stopped, the lookup still ends, with g.nomi[65] as its error, which is
		// also shown as a toast.
		assertEquals(g.nomi[65], g.msgErr);
		attendi(1.5);
		assertEquals(g.nomi[65], String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCommandFlaggedByTheServerIsCarriedOutAndCleared() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		server.execute("UPDATE telai SET anagrafiche = 8192 WHERE telaio = '1'"); // 0x2000: invio log
		// The app clears the flag within a minute and then sends its log lines.
		entroUnMinuto(() -> sulServer("SELECT * FROM telai WHERE anagrafiche <> 0").isEmpty());
		finche(() -> !sulServer("SELECT * FROM log_postazioni").isEmpty());
		Map<String, Object> prima = sulServer("SELECT * FROM log_postazioni WHERE riga = 1").get(0);
		assertEquals(log().split("\n")[0], prima.get("testo"));
		assertEquals("7", prima.get("postazione"));
	}

	/** A barcode read into the main screen's field. */
	private void leggi(String barcode) throws InterruptedException {
		ActivityMain.txtBarcode.setText(barcode);
		// The ENTER key-down on the field is what makes the app read the barcode.
		ActivityMain.txtBarcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Funzioni, Inizio intervento, operator Rossi, cause Elettricista, Yes. */
	private void apriIntervento() throws Exception {
		premi(1003);
		ActivityLista lista = apri(ActivityLista.class);
		scegli(lista, 2);
		torna(lista);
		lista = apri(ActivityLista.class);
		scegli(lista, 1);
		torna(lista);
		lista = apri(ActivityLista.class);
		scegli(lista, 1);
		torna(lista);
		si();
	}

	/**
	 * Wraps SQLException unchecked so the call fits inside BooleanSupplier lambdas.
	 */
	private List<Map<String, Object>> sulServer(String sql) {
		try {
			return server.query(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The local rows, fields joined by commas and rows by semicolons. */
	private String righe(String sql) {
		StringBuilder s = new StringBuilder();
		try (Cursor c = MySQLiteHelper.myDataBase.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				if (s.length() > 0) s.append(';');
				// Null columns are written as empty strings, so a row ending in a null reads like
				// "1,Rossi Mario,".
				for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "," : "").append(c.getString(i) == null ? "" : c.getString(i));
			}
		}
		return s.toString();
	}

	/** Waits up to 65 seconds: for what the app does once a minute. */
	private void entroUnMinuto(BooleanSupplier condizione) throws InterruptedException {
		// 650 steps of 0.1 s give 65 seconds; the final assert checks once more, so a condition
		// met on the last step still passes.
		for (int i = 0; i < 650 && !condizione.getAsBoolean(); i++) attendi(0.1);
		assertTrue("condition not reached in a minute", condizione.getAsBoolean());
	}
}
