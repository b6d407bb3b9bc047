/*
 * Runs the spinning terminal on dati/filatura.sql with machines F1 and F2 and works it as an
 * operator would. Menu codes open keypad or list screens, fields are filled, OK is tapped, the
 * result is handed back and si() confirms. Each test then checks the recipe in g.macSel.ric, the
 * server tables dsp_richieste, macch_richieste and riep_turni_teste, and the local SQLite copy.
 * Server writes go out in the background, so server checks wait first. The test that uses the moxa
 * device sets an address prefix property, which is removed after every test.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.devices.ModbusDevice;

/** Spinning machines (dati/filatura.sql): lots, recipe, heads, count, doffing, Moxa counting. */
public class FilaturaTest extends Terminale {

	/**
	 * Set only by the test that needs it and null in the others, hence the null check when
	 * stopping.
	 */
	private ModbusDevice moxa;

	@After
	public void fermaMoxa() {
		if (moxa != null) moxa.stop();
		// Removes the property so that later tests start without it.
		System.clearProperty("rdttel.ip.10.210.196.");
	}

	private void avviaFilatura(String scheda) throws Exception {
		server.load("dati/filatura.sql");
		avvia("F1,F2", scheda);
		// Tests act only once the app has picked a shift.
		finche(() -> g.selTur != null);
	}

	/** The keypad screen just started, its fields filled in order. */
	private ActivityFunzioni schermo(String... campi) {
		ActivityFunzioni f = apri(ActivityFunzioni.class);
		// Fields are filled by position starting at txt[0]; fields past the arguments keep what
		// the screen put there.
		for (int i = 0; i < campi.length; i++) f.txt[i].setText(campi[i]);
		return f;
	}

	/** Fills the keypad screen, taps OK and hands its result back. */
	private void compila(String... campi) throws Exception {
		ActivityFunzioni f = schermo(campi);
		ok(f);
		torna(f);
	}

	/** On the lots screen (ActivityFunzioni 20) moves down to row `riga` and taps OK. */
	private void lotto(int riga) throws Exception {
		ActivityFunzioni f = apri(ActivityFunzioni.class);
		// View id 12 moves the selection one row down, so riga 0 taps OK on the first lot.
		for (int i = 0; i < riga; i++) f.findViewById(12).performClick();
		ok(f);
		torna(f);
	}

	/** OK by its text: its id 1 is also the keypad's digit 1. */
	private void ok(ActivityFunzioni f) throws Exception {
		for (int i = 0; i < f.layout.getChildCount(); i++)
			if (f.layout.getChildAt(i) instanceof Button && ((Button) f.layout.getChildAt(i)).getText().toString().equals(g.nomi[52]))
				f.layout.getChildAt(i).performClick();
		// The short wait lets the tap's work finish before the caller hands the result back.
		attendi(0.2);
	}

	/** Starts lot `num`, row `rigo`, with `teste` heads, as the operator does (one lot found). */
	private void avviaLotto(String num, String rigo, String teste, boolean campionatura) throws Exception {
		// Function menu 1003, entry 4, opens the lot start keypad.
		menu(1003, 4);
		ActivityFunzioni f = schermo(num, rigo, teste);
		// chk[1] is the sampling box; a checked lot is stored with tipo_kg 2 and dsr_rilav 2, as
		// the tests below expect.
		f.chk[1].setChecked(campionatura);
		ok(f);
		torna(f);
		// si() confirms the start; the wait that follows ends once the new lot is last in the
		// recipe, so callers see it in place.
		si();
		finche(() -> g.macSel.ric.lstDspFil.size() > 0 && g.macSel.ric.lstDspFil.get(g.macSel.ric.lstDspFil.size() - 1).dsp.equals(num));
	}

	private List<Map<String, Object>> richieste(String dove) throws Exception {
		// Waits a second so writes sent in the background reach the server before the query.
		attendi(1);
		return server.query("select dsr_id, dsp_id, dsr_out, dsr_titolo, dsr_rilav, dsr_fine from dsp_richieste where " + dove + " order by dsr_id, dsp_id");
	}

	private void leggi(String codice) {
		ActivityMain.txtBarcode.setText(codice);
		ActivityMain.txtBarcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The texts of the screen, each followed by '|'. */
	private String testi(ViewGroup vista) {
		StringBuilder s = new StringBuilder();
		// Reads only direct TextView children, buttons included since Button extends TextView;
		// nested groups are skipped.
		for (int i = 0; i < vista.getChildCount(); i++)
			if (vista.getChildAt(i) instanceof TextView) s.append(((TextView) vista.getChildAt(i)).getText()).append('|');
		return s.toString();
	}

	@Test
	public void aTwoDigitRowIsFoundPastAnAnnulledLineOfTheLot() throws Exception {
		avviaFilatura("N");
		avviaLotto("400", "12", "10", false);
		assertEquals("A24-012", g.macSel.ric.lstDspFil.get(0).sigla);
	}

	@Test
	public void theLocalCopyOfTheParametersKeepsAllFive() throws Exception {
		avviaFilatura("N");
		// what a start without the server reads back
		assertTrue(MySQLiteHelper.carica_parametri(null));
		// The five values are joined in order into one string, so a dropped or swapped one shows
		// in the failure message.
		assertEquals("600,15,10,60,300", g.prm.secFtl + "," + g.prm.minutiInvioDati + "," + g.prm.minutiAttesa + "," + g.prm.secFer + "," + g.prm.secLev);
	}

	@Test
	public void oneLotFoundStartsTheRecipe() throws Exception {
		avviaFilatura("N");
		avviaLotto("200", "1", "10", false);
		clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(0);
		// The first lot opens recipe 1 with the lot's 10 heads.
		assertEquals(1, g.macSel.ric.dsr);
		assertEquals(10, g.macSel.ric.out);
		assertEquals("A24-001", dsp.sigla);
		assertEquals(20f, dsp.titolo, 0);
		assertEquals(1000f, dsp.gr_rocca, 0);
		assertEquals(1, richieste("dsr_id = 1 and dsp_id = 200 and dsr_out = 10 and dsr_fine is null").size());
		assertEquals(1, server.query("select * from macch_richieste where dsr_id = 1 and mac_id = 1 and mar_out = 10").size());
		// The machine row on the server holds 2 once recipe 1 is in use.
		assertEquals(2, server.query("select dsr_id from macchine where mac_id = 1").get(0).get("dsr_id"));
		// the lot is kept locally too, with its own lot number, for the next start of the app
		try (Cursor c = MySQLiteHelper.myDataBase.rawQuery("select partita, out from dati_dsp_fil where mac = 1 and dsp = 200", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("P3", c.getString(0));
		}
	}

	@Test
	public void aLotOfSeveralRowsJoinsTheRunningRecipeAndTheLotFieldListsThem() throws Exception {
		avviaFilatura("N");
		avviaLotto("200", "1", "10", false);
		menu(1003, 4);
		// Lot 100, row 1, 6 heads, as sampling.
		ActivityFunzioni f = schermo("100", "1", "6");
		f.chk[1].setChecked(true); // campionatura
		ok(f);
		torna(f);
		ActivityLista lista = apri(ActivityLista.class);
		// The lot matches two rows, so a list of two opens instead of an immediate start, and the
		// second row is chosen.
		assertEquals(2, trova(lista.getWindow().getDecorView(), ListView.class).getCount());
		scegli(lista, 1);
		torna(lista);
		si();
		finche(() -> g.macSel.ric.lstDspFil.size() == 2);
		clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(1);
		assertEquals("A24-001", dsp.sigla);
		assertEquals(2, dsp.tipo_kg);
		// Heads add up across lots within recipe 1: 10 + 6 = 16.
		assertEquals(16, g.macSel.ric.out);
		assertEquals(1, g.macSel.ric.dsr);
		assertEquals(1, richieste("dsr_id = 1 and dsp_id = 100 and dsr_out = 6 and dsr_rilav = 2").size());
		assertEquals(1, server.query("select * from macch_richieste where dsr_id = 1 and mar_out = 16").size());

		ActivityMain.txtPezza.performClick();
		String lotti = testi(apri(ActivityFunzioni.class).layout);
		assertTrue(lotti, lotti.contains("|A200|P3|ART2|Nero|10|20.0|1000|"));
		// A sampling lot's number carries the cmp mark in the list.
		assertTrue(lotti, lotti.contains("|A100 cmp|P2|ART1|Blu|6|40.0|400|"));
	}

	@Test
	public void aLotBarcodeStartsTheLotWithoutConfirmation() throws Exception {
		avviaFilatura("N");
		// 13 characters whose first two are no character code
		leggi("FX00000999001");
		// A malformed code is refused with g.nomi[118] followed by the code.
		assertEquals(g.nomi[118] + " FX00000999001", ShadowToast.getTextOfLatestToast().toString());
		// The reset makes the wait below see only the toast of the next read.
		ShadowToast.reset();
		leggi("F00000999001");
		finche(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(g.nomi[152]));
		// After the g.nomi[152] message, no recipe has been started.
		assertEquals(0, g.macSel.ric.dsr);

		// after a lot started by hand (sampling, 10 heads) the scanned one takes the free heads, normal
		avviaLotto("200", "1", "10", true);
		leggi("F00000300002");
		finche(() -> g.macSel.ric.lstDspFil.size() == 2);
		clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(1);
		assertEquals("A24-002", dsp.sigla);
		// Lot 200 holds 10 heads and lot 300 takes 14, so the recipe has 24.
		assertEquals(14, dsp.out);
		assertEquals(0, dsp.tipo_kg);
		assertEquals(24, g.macSel.ric.out);
		assertEquals(1, richieste("dsr_id = 1 and dsp_id = 300 and dsr_out = 14 and dsr_rilav = 0").size());
	}

	@Test
	public void theLotsEndOneOfSeveralThenAllWithTheRecipe() throws Exception {
		avviaFilatura("N");
		avviaLotto("200", "1", "10", false);
		avviaLotto("300", "2", "8", false);
		menu(1003, 5);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		attendi(0.2);
		// Row 0 is lot 200, the first one started.
		lotto(0);
		si();
		assertEquals(1, g.macSel.ric.lstDspFil.size());
		assertEquals("300", g.macSel.ric.lstDspFil.get(0).dsp);
		// Only lot 300's 8 heads remain.
		assertEquals(8, g.macSel.ric.out);
		// the rest restart in a new recipe
		assertEquals(2, richieste("dsr_id = 1 and dsr_fine is not null").size());
		assertEquals(1, richieste("dsr_id = 2 and dsp_id = 300 and dsr_out = 8 and dsr_fine is null").size());

		menu(1003, 5);
		// This time si() answers the question, which ends every lot and the recipe.
		si();
		assertEquals(0, g.macSel.ric.dsr);
		assertTrue(g.macSel.ric.lstDspFil.isEmpty());
		assertEquals(0, richieste("dsr_fine is null").size());
		assertEquals(0, server.query("select * from macch_richieste where mar_fine is null").size());
		// with no lot left the machine stands
		assertEquals(0, g.macSel.datiFer.id);
	}

	@Test
	public void theHeadsAndTheCountChangeRestartingTheRecipe() throws Exception {
		avviaFilatura("N");
		avviaLotto("200", "1", "10", false);
		menu(1003, 6);
		// 12 heads replace 10, which closes recipe 1 and opens recipe 2.
		compila("12");
		si();
		assertEquals(12, g.macSel.ric.lstDspFil.get(0).out);
		assertEquals(12, g.macSel.ric.out);
		assertEquals(1, richieste("dsr_id = 2 and dsr_out = 12").size());
		// the new recipe's local row starts from no metres, not from its heads
		try (Cursor c = MySQLiteHelper.myDataBase.rawQuery("select mt, out from dati_ric_fil where mac = 1 and dsr = 2", null)) {
			assertTrue(c.moveToFirst());
			assertEquals(0f, c.getFloat(0), 0);
			assertEquals(12, c.getInt(1));
		}

		// the count typed, then shown as the g/m production factor
		menu(1003, 7);
		ActivityFunzioni f = schermo("25");
		// chk[0] converts the typed value in place: 25 becomes 40.0.
		f.chk[0].performClick();
		assertEquals("40.0", f.txt[0].getText().toString());
		ok(f);
		torna(f);
		si();
		assertEquals(25f, g.macSel.ric.lstDspFil.get(0).titolo, 0);
		// The count change opens recipe 3 with count 25.
		assertEquals(1, richieste("dsr_id = 3 and dsr_titolo = 25 and dsr_fine is null").size());

		// more heads than the machine has are refused
		menu(1003, 6);
		compila("30");
		// The refusal is the alert text g.nomi[59], and the heads stay at 12.
		assertEquals(g.nomi[59], ((TextView) ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(android.R.id.message)).getText().toString());
		assertEquals(12, g.macSel.ric.out);
	}

	@Test
	public void validProductionMakesASamplingLotNormal() throws Exception {
		avviaFilatura("N");
		avviaLotto("200", "1", "10", true);
		// A sampling lot starts with tipo_kg 2.
		assertEquals(2, g.macSel.ric.lstDspFil.get(0).tipo_kg);
		menu(1003, 8);
		si();
		// Menu 1003 entry 8 sets it to 0, which opens recipe 2.
		assertEquals(0, g.macSel.ric.lstDspFil.get(0).tipo_kg);
		assertEquals(1, richieste("dsr_id = 2 and dsp_id = 200 and dsr_rilav = 0").size());

		// with several lots, the one chosen
		avviaLotto("300", "2", "8", true);
		menu(1003, 8);
		// Row 1 picks lot 300, which then moves to recipe 3.
		lotto(1);
		si();
		assertEquals(0, g.macSel.ric.lstDspFil.get(1).tipo_kg);
		assertEquals(1, richieste("dsr_id = 3 and dsp_id = 300 and dsr_rilav = 0").size());
	}

	@Test
	public void theBobbinWeightGoesIntoTheNextDoff() throws Exception {
		avviaFilatura("N");
		avviaLotto("200", "1", "10", false);
		menu(1003, 10);
		// 900 g per bobbin is typed for the running lot.
		compila("900");
		si();
		try (Cursor c = MySQLiteHelper.myDataBase.rawQuery("select gr_rocca from dati_dsp_fil where mac = 1 and dsp = 200", null)) {
			assertTrue(c.moveToFirst());
			assertEquals(900f, c.getFloat(0), 0);
		}
		attendi(1.1);
		assertEquals("900.0", ActivityMain.txtGrRocca.getText().toString());
		menu(1003, 9);
		ActivityFunzioni f = schermo("11");
		ok(f);
		// 11 bobbins exceed the lot's 10 heads, so OK leaves the screen open for a new number.
		assertFalse("no more bobbins than heads", f.isFinishing());
		f.txt[0].setText("5");
		ok(f);
		torna(f);
		si();
		clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(0);
		// 5 bobbins x 900 g = 4.5 kg, added to both the lot and the shift.
		assertEquals(4.5f, dsp.kg, 0.001);
		assertEquals(4.5f, g.macSel.datiTur.chili, 0.001);
		attendi(1);
		// The doff row on the server carries the bobbin count, the kilograms and the lot.
		Map<String, Object> levata = server.query("select * from riep_turni_teste").get(0);
		assertEquals(5, levata.get("rit_nroc"));
		assertEquals(4.5, ((Number) levata.get("rit_kg")).doubleValue(), 0.001);
		assertEquals(200, levata.get("dsp_id"));
	}

	@Test
	public void aMoxaMachineCountsDoffsAndStopsFromItsInputs() throws Exception {
		System.setProperty("rdttel.ip.10.210.196.", "127.0.9.");
		moxa = ModbusDevice.start("127.0.9.21");
		avviaFilatura("M");
		// machine 2 (second in the list): input 2 running, input 3 doff
		ActivityMain.btnMacchina[0].performClick();
		ActivityLista macchine = apri(ActivityLista.class);
		// Row 1 of the machine list is machine 2.
		scegli(macchine, 1);
		torna(macchine);
		assertEquals("2", g.macSel.macchina);
		avviaLotto("200", "1", "10", false);
		avviaLotto("300", "2", "8", false);
		moxa.setInput(2, true);
		moxa.setInput(3, true);
		// Waits until the doff input has reached the second lot too.
		finche(() -> g.macSel.ric.lstDspFil.get(1).kg > 0);
		assertEquals(g.stato_marcia, g.macSel.datiFer.id);
		// each lot doffs all its heads: 10 x 1000 g and 8 x 800 g
		assertEquals(10f, g.macSel.ric.lstDspFil.get(0).kg, 0.001);
		assertEquals(6.4f, g.macSel.ric.lstDspFil.get(1).kg, 0.001);
		assertEquals(16.4f, g.macSel.datiTur.chili, 0.001);
		// The shift metres are derived from the kilograms: 20 x 16.4 / 18 is about 18.22.
		assertEquals(20 * 16.4f / 18, g.macSel.datiTur.metri, 0.01);
		attendi(1);
		// There is one doff row per lot on the server, each with that lot's head count.
		assertEquals(2, server.query("select * from riep_turni_teste where mac_id = 2 and (dsp_id = 200 and rit_nroc = 10 or dsp_id = 300 and rit_nroc = 8)").size());

		moxa.setInput(2, false);
		// Dropping the running input stops the machine, and a second later its cause on the server
		// is cleared.
		finche(() -> g.macSel.datiFer.id == 0);
		attendi(1);
		assertEquals(0, server.query("select cau_id from macchine where mac_id = 2").get(0).get("cau_id"));

		premi(1005);
		ActivityLista utilita = apri(ActivityLista.class);
		scegli(utilita, 2);
		torna(utilita);
		// The moxa screen is the third entry of utilities menu 1005; it shows the device as
		// connected with its inputs 2 and 3.
		String valori = testi(apri(ActivityMoxa.class).layout);
		assertTrue(valori, valori.contains("127.0.9.21|CONNESSO|"));
		assertTrue(valori, valori.contains("2=false 3=true"));
	}
}
