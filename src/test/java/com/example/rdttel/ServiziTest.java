/*
 * Tests the terminal's service functions, each one loading dati/telai.sql on the server and
 * starting looms T1 and T2 with the board off ("N"). Utilità rows are reached with premi(1005) and
 * the list screen it opens. torna hands each result back to ActivityMain before the next screen is
 * fetched. Checks read g, the local SQLite file, the log, toasts or the server's tables.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The terminal's services: log, local database, downloads, orderly shutdown, help. */
public class ServiziTest extends Terminale {

	@Test
	public void theLogIsWrittenAndShownByItsList() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		premi(1005);
		ActivityLista utilita = apri(ActivityLista.class);
		scegli(utilita, 4); // File di log
		torna(utilita);
		// Picking the log row makes the app open a second list of the log's lines, so apri is
		// called again.
		ListView righe = trova(apri(ActivityLista.class).getWindow().getDecorView(), ListView.class);
		String[] file = log().split("\n");
		assertEquals(file[0], righe.getItemAtPosition(0));
		assertTrue(file[0].matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d .*"));
		assertTrue(log().contains(" check_db_version: Versione "));
	}

	@Test
	public void theDatabaseIsBuiltOpenedAndLoadedAtStart() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		assertTrue(new File(g.DB_PATH + "RDT.sqlite").exists());
		assertTrue(MySQLiteHelper.myDataBase.isOpen());
		try (Cursor versione = MySQLiteHelper.myDataBase.rawQuery("SELECT versione FROM cfg_parametri", null)) {
			assertTrue(versione.moveToFirst());
			assertEquals("2.4 13/03/2024", versione.getString(0));
		}
		assertTrue(g.isDBLoaded && g.isDBValido);
	}

	@Test
	public void downloadingThePiecesReloadsThemAndSaysSo() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		// The piece exists only on the server until the download brings it into g.lstPezzeTel.
		server.execute("INSERT INTO pezze (pezza, telaio, subbio, ordine, articolo, variante, mt_teorici, dens_prev, nr_capi, dt_iniz_prod_prev)"
				+ " VALUES ('P100', '1', 7, 1, 'ART1', 'V1', 50000, 30, 1, CURRENT_TIMESTAMP)");
		premi(1005);
		ActivityLista utilita = apri(ActivityLista.class);
		scegli(utilita, 8); // Download pezze
		torna(utilita);
		si();
		// The toast marks the end of the download; reading the list earlier could see its old
		// contents.
		finche(() -> "Download pezze".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, g.lstPezzeTel.size());
		assertEquals("P100", g.lstPezzeTel.get(0).pezza);
	}

	@Test
	public void aShutdownSavesThePartialData() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		finche(main::isFinishing);
		// both looms: shift closed, "program stopped" stop opened
		finche(() -> conta("SELECT * FROM riep_turni_telaio WHERE dt_fine IS NOT NULL") == 2);
		finche(() -> conta("SELECT * FROM fermate_telaio WHERE causale = 4") == 2);
	}

	@Test
	public void theHelpButtonOpensTheHelpScreen() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		premi(costanti.BTN_HELP);
		ActivityHelp aiuto = apri(ActivityHelp.class);
		ArrayList<View> esci = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches every view whose text contains g.nomi[53]; the first one
		// found is clicked below.
		aiuto.getWindow().getDecorView().findViewsWithText(esci, g.nomi[53], View.FIND_VIEWS_WITH_TEXT);
		assertFalse(log().contains("Fatal ActivityHelp"));
		esci.get(0).performClick();
		assertTrue(aiuto.isFinishing());
	}

	/**
	 * Turns the checked SQLException into an unchecked one, so conta can run inside the
	 * BooleanSupplier lambdas that finche takes.
	 */
	private int conta(String sql) {
		try {
			return server.query(sql).size();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
