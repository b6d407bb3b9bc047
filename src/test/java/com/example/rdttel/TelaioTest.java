/*
 * Tests loom 1 driven by a TexInputBoard attached before start with "S" in the config's board
 * line, so the app reads its counter 0 and inputs 1 (warp) and 2 (weft). tessi advances the
 * counter in half-second steps; the Funzioni and Utilità menus are driven through lista, digita
 * and conferma. Pieces come from pezze.sql: beam 101 holds P1001 to P1003, beam 102 holds P2001.
 * State is checked in telaio, on the main screen and in the server's pezze and subbi_attrezzaggio
 * rows; comando writes a server command and hands it to the app the way the minute's poll does.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.devices.TexInputBoard;

/** Looms (type 1): state and counts from the board, beams and pieces (loom 1, pieces of pezze.sql). */
public class TelaioTest extends Terminale {

	/**
	 * The board the app reads; battute is the running total written to its counter 0.
	 */
	private TexInputBoard scheda;
	private int battute;
	private clsMacchina telaio;

	/** Loom 1 with its scheduled pieces; no signal on the board (marcia 1: the stop input is active high). */
	private void avviaTelai() throws Exception {
		server.load("dati/telai.sql");
		server.load("dati/pezze.sql");
		scheda = TexInputBoard.attach();
		// Both stop inputs are held true; dropping one to false stops the loom with cause 1 (warp)
		// or 2 (weft).
		scheda.setInput(1, true);
		scheda.setInput(2, true);
		avvia("T1,T2", "S");
		telaio = g.lstMac.get(0);
	}

	/** Ends the app's board reading, which would otherwise go on into the next test. */
	/** Loom 1 beats 50 picks a second. */
	private void tessi(int secondi) throws InterruptedException {
		// Each step adds 25 picks and waits half a second, so tessi(4) makes 8 steps and raises
		// the counter by 200.
		for (int s = 0; s < secondi * 2; s++) {
			scheda.setCounter(0, battute += 25);
			attendi(0.5);
		}
	}

	/** Types the value into the keypad screen's field and presses OK. */
	private ActivityFunzioni digita(String... valori) throws InterruptedException {
		ActivityFunzioni f = apri(ActivityFunzioni.class);
		// Values fill f.txt in field order; an empty string leaves its field blank.
		for (int i = 0; i < valori.length; i++) f.txt[i].setText(valori[i]);
		ok(f.getWindow().getDecorView());
		attendi(1);
		return f;
	}

	/** Yes to the confirmation, and time for the server's writes. */
	private void conferma() throws InterruptedException {
		si();
		attendi(1);
	}

	/** Presses OK (its id 1 is also the keypad's digit 1). */
	private void ok(View v) {
		// Walks the view tree and clicks every Button whose text is g.nomi[52], matching by text
		// because id 1 is taken by the digit.
		if (v instanceof Button && ((Button) v).getText().equals(g.nomi[52])) v.performClick();
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) ok(((ViewGroup) v).getChildAt(i));
	}

	/** Start beam: Funzioni row 4, beam, piece, confirmation. */
	private void iniziaSubbio(int subbio) throws InterruptedException {
		menu(costanti.BTN_FUNZIONI, 4);
		// The first list picks the beam row, the second the piece on it.
		lista(subbio);
		lista(0);
		conferma();
	}

	private Map<String, Object> pezza(String pezza) throws Exception {
		// Returns the first matching row; a missing piece fails with IndexOutOfBoundsException.
		return server.query("SELECT * FROM pezze WHERE pezza = '" + pezza + "'").get(0);
	}

	/** The texts of a screen. */
	private static String testi(View v) {
		// Buttons and fields are TextViews too, so their texts are included; each text ends with
		// "|", so "|101|" matches only a whole text.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		String testo = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) testo += testi(((ViewGroup) v).getChildAt(i));
		return testo;
	}

	@Test
	public void loomFollowsTheBoard() throws Exception {
		avviaTelai();
		iniziaSubbio(0);
		tessi(4);
		assertEquals(g.stato_marcia, telaio.datiFer.id);
		assertTrue(ActivityMain.txtStato[0].getText().toString().startsWith(g.nomi[60]));
		assertTrue(telaio.datiPez.battute > 0);
		// The count gives 200 picks a metre: for example 400 picks give 2 m.
		assertEquals(telaio.datiPez.battute / 200f, telaio.datiPez.metri, 0.001);
		assertEquals(telaio.datiTur.metri, Float.parseFloat(ActivityMain.txtMetri.getText().toString().replace(",", ".")), 0.051);
		// The speed shown is the shift's picks times 60 over tPrd, rounded; 400 picks with tPrd 8
		// would show 3000.
		assertEquals(String.valueOf(Math.round(telaio.datiTur.battute * 60 / telaio.datiTur.tPrd)), ActivityMain.txtVel.getText().toString());
		assertTrue(telaio.datiTur.resaInd > 0 && ActivityMain.txtBarResaInd.getLayoutParams().width > 0);
		scheda.setInput(1, false);  // warp
		attendi(1.5);
		assertEquals(1, telaio.datiFer.id);
		scheda.setInput(1, true);
		tessi(3);
		assertEquals(g.stato_marcia, telaio.datiFer.id);
		scheda.setInput(2, false);  // weft
		attendi(1.5);
		assertEquals(2, telaio.datiFer.id);
		// Moving the stop's start back makes it old enough for the app to change cause 2 into 3 on
		// its next check.
		telaio.datiFer.tick -= g.prm.minutiNCod * 60000L;  // the stop lasts prm.minutiNCod minutes
		attendi(1.5);
		assertEquals(3, telaio.datiFer.id);
		// The server holds the warp stop and the weft stop, the latter recorded with cause 3.
		assertEquals("[1, 3]", String.valueOf(server.query("SELECT causale FROM fermate_telaio ORDER BY dt_inizio").stream().map(r -> r.get("causale")).toList()));
	}

	@Test
	public void startsABeam() throws Exception {
		avviaTelai();
		iniziaSubbio(0);
		assertEquals("P1001", telaio.datiPez.pezza);
		assertEquals("P1001", ActivityMain.txtPezza.getText().toString());
		assertEquals("1", pezza("P1001").get("telaio"));
		assertNotNull(pezza("P1001").get("dt_inizio_prod"));
		assertEquals(1, MySQLiteHelper.myDataBase.rawQuery("SELECT * FROM dati_pezze_telaio WHERE pezza = 'P1001'", null).getCount());
		// After P1001 starts, the loom's list holds the three other scheduled pieces: P1002, P1003
		// and P2001.
		assertEquals(3, g.lstPezzeTel.size());
	}

	@Test
	public void changesPieceAndEndsTheBeamWhenNoneIsLeft() throws Exception {
		avviaTelai();
		iniziaSubbio(0);
		menu(costanti.BTN_FUNZIONI, 5);
		// Row 1 of the remaining pieces is P1003; row 0 then leaves P1002.
		lista(1);
		conferma();
		assertEquals("P1003", telaio.datiPez.pezza);
		assertNotNull(pezza("P1001").get("dt_fine_prod"));
		assertNotNull(pezza("P1003").get("dt_inizio_prod"));
		menu(costanti.BTN_FUNZIONI, 5);
		lista(0);
		conferma();
		assertEquals("P1002", telaio.datiPez.pezza);
		menu(costanti.BTN_FUNZIONI, 5);  // none left on beam 101: end of piece, then of beam
		conferma();
		conferma();
		assertTrue(!g.check_in_prod(telaio));
		assertNotNull(pezza("P1002").get("dt_fine_prod"));
		// Ending the beam opens a setup row with no dt_fine.
		assertEquals(1, server.query("SELECT * FROM subbi_attrezzaggio WHERE telaio = '1' AND dt_fine IS NULL").size());
	}

	@Test
	public void endsAPieceAndTheBeamWithNoPieceLeft() throws Exception {
		avviaTelai();
		iniziaSubbio(1);
		menu(costanti.BTN_FUNZIONI, 7);
		conferma();
		assertTrue(!g.check_in_prod(telaio));
		assertNotNull(pezza("P2001").get("dt_fine_prod"));
		conferma();  // end of beam 102: the loom's setup starts
		assertEquals(1, server.query("SELECT * FROM subbi_attrezzaggio WHERE telaio = '1' AND dt_fine IS NULL").size());
		// Starting beam 101 closes the setup row opened for beam 102's end.
		iniziaSubbio(0);  // and ends with the next beam
		assertEquals(101, server.query("SELECT subbio FROM subbi_attrezzaggio WHERE dt_fine IS NOT NULL").get(0).get("subbio"));
		// a piece left on the beam: warned, and no end of beam
		menu(costanti.BTN_FUNZIONI, 7);
		AlertDialog domanda = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The warning counts the two pieces still on beam 101, P1002 and P1003.
		assertTrue(shadowOf(domanda).getMessage().toString().contains(g.nomi[111] + " 2 " + g.nomi[112]));
		conferma();
		assertNotNull(pezza("P1001").get("dt_fine_prod"));
		// No new dialog appears after the confirmation, so no end of beam was asked.
		assertSame(domanda, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pieceFunctionsWeftLotsAndDensity() throws Exception {
		avviaTelai();
		iniziaSubbio(0);
		menu(costanti.BTN_FUNZIONI, 6);
		lista(0);
		// Fields are the first weft lot, the second and a third left blank; the check below
		// expects the first padded to four characters ("12  ").
		digita("12", "345", "");
		assertEquals("12  ", pezza("P1001").get("partita_trama"));
		assertEquals("345 ", telaio.datiPez.trama2);
		menu(costanti.BTN_FUNZIONI, 6);
		lista(3);
		torna(digita("25"));
		conferma();
		assertEquals(25f, telaio.datiPez.densita, 0);
		assertEquals(25.0, pezza("P1001").get("dens_reale"));
	}

	@Test
	public void pieceFunctionsTieInAndSplit() throws Exception {
		avviaTelai();
		iniziaSubbio(0);
		tessi(2);
		attendi(1);
		// The metres still to weave; the tie-in piece's mt_fare must hold them in thousandths, for
		// example 49.5 m as 49500.
		float resto = telaio.datiPez.metriTeorici - telaio.datiPez.metri;
		menu(costanti.BTN_FUNZIONI, 6);  // tie-in: a "T" piece numbered by the server for the rest, at the new density
		lista(1);
		torna(digita("30"));
		conferma();
		assertEquals(g.nomi[52] + " " + g.nomi[21] + " " + g.nomi[110] + " 1", ShadowToast.getTextOfLatestToast());
		assertNotNull(pezza("P1001").get("dt_fine_prod"));
		Map<String, Object> tirella = pezza("5000");
		assertEquals("T", tirella.get("flg_tirella"));
		assertEquals("P1001", tirella.get("pezza_madre"));
		assertEquals((int) (resto * 1000), tirella.get("mt_fare"));
		assertEquals(30.0, tirella.get("dens_prev"));
		menu(costanti.BTN_FUNZIONI, 6);  // split under 10 metres: warned first
		lista(2);
		// No values, only OK: the app answers with the warning screen before the split.
		ActivityFunzioni avviso = digita();
		assertTrue(testi(avviso.getWindow().getDecorView()).contains(g.nomi[70] + " 5000"));
		torna(avviso);
		conferma();
		assertEquals("5001", telaio.datiPez.pezza);
		assertEquals("5000", pezza("5001").get("pezza_madre"));
		// The server's counter moves past each number it hands out: 5000 to the tie-in, 5001 to
		// the split, 5002 next.
		assertEquals(5002, server.query("SELECT pezza_sdopp FROM sistema").get(0).get("pezza_sdopp"));
	}

	@Test
	public void showsPieceAndBeams() throws Exception {
		avviaTelai();
		iniziaSubbio(0);
		menu(costanti.BTN_UTILITA, 5);
		String pezza = testi(apri(ActivityFunzioni.class).getWindow().getDecorView());
		// The piece screen shows the beam, the piece and its article with its description.
		assertTrue(pezza, pezza.contains("|101|") && pezza.contains("|P1001|") && pezza.contains("|ART00001 - Tela|"));
		menu(costanti.BTN_UTILITA, 6);
		assertEquals("[P1002, P1003]", righe(apri(ActivityLista.class)));
		menu(costanti.BTN_UTILITA, 7);
		Activity subbi = apri(ActivityLista.class);
		assertEquals("[101, 102]", righe(subbi));
		scegli(subbi, 1);
		torna(subbi);
		// Row 1 of the beams list is 102, whose only piece is P2001.
		assertEquals("[P2001]", righe(apri(ActivityLista.class)));
	}

	/** First words of a list's rows. */
	private String righe(Activity lista) {
		ListView l = trova(lista.getWindow().getDecorView(), ListView.class);
		List<String> r = new ArrayList<>();
		// Keeps the text before the first space or "(", so "P1002 (…" gives "P1002".
		for (int i = 0; i < l.getCount(); i++) r.add(l.getItemAtPosition(i).toString().split("[ (]")[0]);
		return r.toString();
	}

	/** The server's command to loom 1, handed to the app as the minute's poll (999) does. */
	private void comando(int flag, int subbio, String pezza) throws Exception {
		// The server's flag columns are set first; esegui_query then reads them and resets
		// anagrafiche to 0, as the poll does.
		server.execute("UPDATE telai SET anagrafiche = " + flag + ", anagraficheSubbio = " + subbio + ", anagrafichePezza = '" + pezza + "' WHERE telaio = '1'");
		g.esegui_query("1", "", "999", "select anagrafiche,anagraficheCausale,anagraficheSubbio,anagrafichePezza from telai WHERE telaio = '1' and anagrafiche <> 0",
				"update telai set anagrafiche = 0 WHERE telaio = '1' and anagrafiche <> 0", "0");
		// The app acts on the command in the background, so the checks wait.
		attendi(2);
	}

	@Test
	public void serverCommandsPieceActions() throws Exception {
		avviaTelai();
		server.execute("INSERT INTO pezze (pezza, telaio, subbio, ordine, articolo, variante, mt_fare, mt_prod, dens_prev, nr_capi, flg_tirella, dt_inizio_prod) "
				+ "VALUES ('T0000001', '1', 100, 6, 'ART01', 'V1', 100000, 20000, 20, 1, 'T', CURRENT_TIMESTAMP)");  // an article code shorter than 8
		comando(0x40000, 0, "");  // load piece in production
		assertEquals("T0000001", telaio.datiPez.pezza);
		// mt_prod 20000 in thousandths loads as 20 m.
		assertEquals(20f, telaio.datiPez.metri, 0);
		server.execute("UPDATE pezze SET mt_fare = 60000 WHERE pezza = 'T0000001'");
		g.esegui_query("1", "", "198", "", "", "0");  // the minute's update of a tie-in's metres
		attendi(2);
		// mt_fare 60000 loads as 60 m.
		assertEquals(60f, telaio.datiPez.metriTeorici, 0);
		comando(0x800, 0, "");  // split, ten seconds later
		finche(() -> "T0000001".equals(telaio.datiPez.pezzaMadre));
		assertEquals("5000", telaio.datiPez.pezza);
		// The split piece gets the rest of the tie-in: 60 m planned less 20 m woven gives 40 m.
		assertEquals(40f, telaio.datiPez.metriTeorici, 0);
		comando(0x1000, 0, "");  // end of beam
		assertTrue(!g.check_in_prod(telaio));
		assertNotNull(pezza("5000").get("dt_fine_prod"));
		// The article is stored as given, "ART01", not padded to eight characters.
		assertEquals("ART01", pezza("5000").get("articolo"));
		assertEquals(1, server.query("SELECT * FROM subbi_attrezzaggio WHERE dt_fine IS NULL").size());
		comando(0x200, 101, "P1001");  // start beam
		assertEquals("P1001", telaio.datiPez.pezza);
		assertEquals(101, server.query("SELECT subbio FROM subbi_attrezzaggio").get(0).get("subbio"));
		comando(0x400, 101, "P1002");  // change piece
		assertEquals("P1002", telaio.datiPez.pezza);
		assertNotNull(pezza("P1001").get("dt_fine_prod"));
		comando(0x800000, 101, "P1003");  // replace piece
		assertEquals("P1003", telaio.datiPez.pezza);
		// Replacing clears the replaced piece's start, unlike the piece change, which ends it.
		assertNull(pezza("P1002").get("dt_inizio_prod"));
		assertNotNull(pezza("P1003").get("dt_inizio_prod"));
	}
}
