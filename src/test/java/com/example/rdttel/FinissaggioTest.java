/*
 * Runs finishing machine 5 (N5) on dati/finissaggio.sql. A Modbus device is started before every
 * test and stopped after it, with its address prefix given as a system property. Tests start lots
 * from the menu, a barcode or a list, end them, and handle outgoing trolleys, stops, counter
 * metres and the shift end. They then check disp_macchina and other server tables through righe,
 * along with the state of g.macSel. The config file is rewritten before start-up so that the
 * shift-end option is on.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.devices.ModbusDevice;

/** Finishing machine 5 (dati/finissaggio.sql) with its ELAP counter at 127.0.10.7. */
public class FinissaggioTest extends Finitura {

	/**
	 * A fresh device is started for each test, so counter values never carry over.
	 */
	private ModbusDevice elap;

	@Before
	public void avviaElap() throws Exception {
		// The property is set before the app starts, since the counter thread builds its address
		// once, when it begins running.
		System.setProperty("rdttel.ip.192.168.100.", "127.0.10.");
		elap = ModbusDevice.start("127.0.10.7");
	}

	@After
	public void fermaElap() {
		elap.stop();
		System.clearProperty("rdttel.ip.192.168.100.");
	}

	/** Config line 10 "S": the shift end may be moved one hour later. */
	@Override
	protected void configura(String macchine, String scheda) throws Exception {
		super.configura(macchine, scheda);
		File cfg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TexMonMacchine.txt");
		// The regex is anchored at the end, so only a final N line becomes S; a file ending any
		// other way is left as it was.
		Files.write(cfg.toPath(), new String(Files.readAllBytes(cfg.toPath())).replaceFirst("N\n$", "S\n").getBytes());
	}

	private void avviaOlmetex() throws Exception {
		// The customer code is changed on the server data before start-up; the reload test reads
		// it back as g.prm.isOlmetex.
		avviaSu("dati/finissaggio.sql", "N5", "UPDATE parametri_postazioni SET sys_cod_cliente = 'OLM'");
	}

	private List<Map<String, Object>> lavorazioni() throws Exception {
		// Ordered by start time, so get(0) is the first lot started.
		return righe("SELECT * FROM disp_macchina ORDER BY dt_inizio");
	}

	@Test
	public void startsALotFromTheFunctionMenu() throws Exception {
		// The doubled quote is SQL escaping; the app must show a single apostrophe.
		avviaSu("dati/finissaggio.sql", "N5", "UPDATE lavoraz_reparti SET descrizione = 'Rameuse d''aria' WHERE lavorazione = 7");
		iniziaLotto("1001");
		Map<String, Object> lav = lavorazioni().get(0);
		assertEquals("F", lav.get("dsp_rep"));
		assertEquals(7, lav.get("lavorazione"));
		// A running lot has flg_gest 2; ending it sets 0.
		assertEquals("2", lav.get("flg_gest"));
		assertEquals(1, g.macSel.lstDspFin.size());
		assertEquals("Rameuse d'aria", g.macSel.lstDspFin.get(0).lavDescr);
		attendi(1.5);
		assertEquals("F1001", ActivityMain.txtPezza.getText().toString());
	}

	@Test
	public void reworkAsksWhichProcessingToStart() throws Exception {
		avviaSu("dati/finissaggio.sql", "N5");
		menu(1003, 4);
		scrivi(apri(ActivityFunzioni.class), "1002");
		ActivityLista lavori = apri(ActivityLista.class);
		// Row 1 of the processings offered for lot 1002 is processing 8.
		scegli(lavori, 1);
		torna(lavori);
		si();
		Map<String, Object> lav = lavorazioni().get(0);
		assertEquals("R", lav.get("dsp_rep"));
		assertEquals(8, lav.get("lavorazione"));
		assertEquals(100, lav.get("progressivo"));
		List<Map<String, Object>> nuova = righe("SELECT * FROM disp_lavorazioni WHERE dsp_rep = 'R'");
		assertEquals(8, nuova.get(0).get("lavorazione"));
		// The new processing gets progressivo 100, both on the machine and in the lot's processing
		// list.
		assertEquals(100, nuova.get(0).get("progressivo"));
	}

	@Test
	public void startsALotFromItsBarcode() throws Exception {
		avviaSu("dati/finissaggio.sql", "N5");
		ActivityMain.txtBarcode.setText("7000001001001");  // 70 = 'F', lot 1001, line 1
		ActivityMain.txtBarcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Map<String, Object> lav = lavorazioni().get(0);
		assertEquals("F", lav.get("dsp_rep"));
		assertEquals(1001, lav.get("dsp_num"));
		// The department read from the code is kept on the local lot too.
		assertEquals("F", g.macSel.lstDspFin.get(0).rep);
	}

	@Test
	public void aLotFoundInTwoDepartmentsIsChosenFromTheList() throws Exception {
		avviaSu("dati/finissaggio.sql", "N5");
		menu(1003, 4);
		scrivi(apri(ActivityFunzioni.class), "1003");
		ActivityLista lotti = apri(ActivityLista.class);
		assertEquals(2, lotti.list.getCount());
		// The row order is not fixed, so the row holding A1003 is found by its text.
		scegli(lotti, lotti.list.getItemAtPosition(0).toString().contains("A1003") ? 0 : 1);
		torna(lotti);
		si();
		Map<String, Object> lav = lavorazioni().get(0);
		assertEquals("A", lav.get("dsp_rep"));
		assertEquals(8, lav.get("lavorazione"));
	}

	@Test
	public void endsTheLot() throws Exception {
		avviaSu("dati/finissaggio.sql", "N5");
		iniziaLotto("1001");
		lavorazioni();
		menu(1003, 5);
		si();
		Map<String, Object> lav = righe("SELECT * FROM disp_macchina WHERE dt_fine IS NOT NULL").get(0);
		assertEquals("0", lav.get("flg_gest"));
		// 500 m and 100 kg are written into the ended row.
		assertEquals(500.0, lav.get("metri"));
		assertEquals(100.0, lav.get("chili"));
		assertEquals(0, g.macSel.lstDspFin.size());
		attendi(1.5);
		assertEquals("", ActivityMain.txtPezza.getText().toString());
		// With no lot left, txtBarResaMetriPez is made invisible.
		assertEquals(View.INVISIBLE, ActivityMain.txtBarResaMetriPez.getVisibility());
	}

	@Test
	public void anOutgoingTrolleyCollectsTheLotsEndedWhileItIsOpen() throws Exception {
		avviaSu("dati/finissaggio.sql", "N5");
		menu(1003, 6);
		ActivityFunzioni uscita = apri(ActivityFunzioni.class);
		// OK is tapped by its text with the field empty, and the screen stays open.
		tasti(uscita, g.nomi[52]); // no trolley typed: refused
		assertFalse(uscita.isFinishing());
		scrivi(uscita, "12");
		si();
		// The trolley row records machine 5 as its source.
		assertEquals(5, righe("SELECT * FROM carrelli WHERE carrello = 12").get(0).get("macchina_da"));
		assertEquals(12, g.macSel.carUsc.carrello);
		iniziaLotto("1001");
		menu(1003, 5);
		si();
		// The lot ended while trolley 12 is open is linked to it with its 500 m.
		assertEquals(500.0, righe("SELECT * FROM disp_carrelli WHERE carrello = 12 AND dt_fine_cre IS NOT NULL").get(0).get("metri_da"));
		menu(1003, 8);
		scrivi(apri(ActivityFunzioni.class), "12");
		ActivityLista carrello = apri(ActivityLista.class);
		// Each entry shows the lot followed by its metres in brackets.
		assertEquals("F1001 (500.0)", carrello.list.getItemAtPosition(0));
		attendi(1);  // the trolley's end a second after the lot's
		menu(1003, 7);
		si();
		Map<String, Object> car = righe("SELECT * FROM carrelli WHERE dt_fine_cre IS NOT NULL").get(0);
		assertEquals(1, car.get("nr_dispo_cre"));
		assertEquals(0, g.macSel.carUsc.carrello);
		// The one-second wait keeps the lot's own end time apart from the trolley's, so this join
		// matches only rows stamped when the trolley closed.
		righe("SELECT * FROM disp_carrelli d JOIN carrelli c ON d.carrello = c.carrello WHERE d.dt_fine_cre = c.dt_fine_cre");
	}

	@Test
	public void aStopEndedInTheSecondItStartedPutsTheMachineBackToRunning() throws Exception {
		avviaSu("dati/finissaggio.sql", "N5", "UPDATE postazioni_macchine SET indice_scheda_encoder = '0'");  // no counter: the operator's stops only
		int fermate = g.macSel.datiTur.nFer;
		// A stop of cause 1 is opened and closed at once.
		g.macSel.datiFer.apri_fermata(1, 0, g.macSel);
		g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
		// The shift's stop count is unchanged, and no stop row reaches the server.
		assertEquals(fermate, g.macSel.datiTur.nFer);
		righe("SELECT * FROM macchine WHERE macchina = 5 AND cau_id = " + g.stato_marcia);
		assertTrue(server.query("SELECT * FROM fermate WHERE causale = 1").isEmpty());
	}

	@Test
	public void theStopsOfTheShiftAreListed() throws Exception {
		avviaSu("dati/finissaggio.sql", "N5");
		for (int i = 0; i < 10; i++) {
			// Ten half-metre steps 0.3 s apart add 5 m in about 3 s before the shift's stops are
			// listed.
			elap.addMetres(0.5);
			attendi(0.3);
		}
		fermateDelTurno();
	}

	@Test
	public void metresFollowTheElapCounter() throws Exception {
		avviaOlmetex();
		iniziaLotto("1001");
		lavorazioni();
		elap.setMetres(37.5);
		finche(() -> g.macSel.lstDspFin.get(0).metri == 37.5f);
		elap.addMetres(2.5);
		// 37.5 + 2.5 = 40 m, which the shift also reaches.
		finche(() -> g.macSel.datiTur.metri == 40f);
		attendi(1.5);
		assertTrue(ActivityMain.txtMetriPez.getText().toString(), ActivityMain.txtMetriPez.getText().toString().startsWith("40"));
		// running while the counter moves, stopped when it stands still
		for (int i = 0; i < 12; i++) {
			// 12 steps of 0.5 m take about 3.6 s and add 6 m.
			elap.addMetres(0.5f);
			attendi(0.3);
		}
		assertEquals(g.stato_marcia, g.macSel.datiFer.id);
		// After 3 s with the counter still, the machine is out of the running state.
		attendi(3);
		assertTrue(g.macSel.datiFer.id != g.stato_marcia);
	}

	@Test
	public void thePencilEditsTheMetresDisposed() throws Exception {
		avviaOlmetex();
		iniziaLotto("1001");
		lavorazioni();
		// Key 1009 opens the keypad for the metres disposed.
		premi(1009);
		ActivityFunzioni metri = apri(ActivityFunzioni.class);
		metri.txt[0].setText("450");
		tocca(metri, g.nomi[52]);
		// Waits until OK has closed the screen before reading the value.
		finche(metri::isFinishing);
		assertEquals(450f, g.macSel.lstDspFin.get(0).mt_disposti, 0);
		attendi(1.5);
		// The metres field ends with the disposed total after the slash.
		assertTrue(ActivityMain.txtMetriPez.getText().toString(), ActivityMain.txtMetriPez.getText().toString().endsWith("/ 450.0"));
	}

	@Test
	public void aMachineReloadedFromTheLocalCopyKeepsItsRollsItsQueueAndTheCustomer() throws Exception {
		avviaOlmetex();
		clsMacchina mac = g.lstMac.get(0);
		// reloaded while in the list, as its constructor loaded it: rolls 1, 1 to 999
		assertTrue(MySQLiteHelper.carica_macchina(null, "N5"));
		assertEquals("1,1,999", mac.collo + "," + mac.colloMin + "," + mac.colloMax);
		// no lot-level or jigger handling: it works from its queue
		assertTrue(mac.isInCoda);
		// A queue row for lot 1001, which carica_dsp_fin_in_prod reads back with no connection.
		MySQLiteHelper.eseguiSQL("insert into dati_dsp_fin_in_coda (macchina,dit,rep,num,prg,pezza,progressivo,lavorazione,lavDescr,prgDopo,lavDopo,articolo,colore,mtDisposti,data)" +
				" VALUES ('5','D1','F','1001','1',3,20,7,'Finissaggio',30,8,'ART1','Rosso',500,'" + g.get_data_x_execQuery() + "')");
		new MySQLiteHelper(RuntimeEnvironment.getApplication()).carica_dsp_fin_in_prod(null);
		assertEquals(1, mac.lstDspFinCoda.size());
		clsDatiDspFin dsp = mac.lstDspFinCoda.get(0);
		assertEquals("1001 3 20 7 30 8 Rosso 500.0", dsp.num + " " + dsp.pezza + " " + dsp.lavPrg + " " + dsp.lavCod + " " + dsp.lavPrgDopo + " " + dsp.lavCodDopo + " " + dsp.colore + " " + dsp.mt_disposti);
		// a jigger that checks the processing before: several lots, no queue
		MySQLiteHelper.eseguiSQL("update cfg_macchine_fin set jigger = 'S', checkLavPrima = 'S' where macchina = '5'");
		assertTrue(MySQLiteHelper.carica_macchina(null, "N5"));
		// With jigger and check-before both on, the queue is turned off.
		assertEquals("true true false", mac.isMultiDispo + " " + mac.isCheckLavPrima + " " + mac.isInCoda);
		// the customer read back from the local copy of the parameters
		assertTrue(MySQLiteHelper.carica_parametri(null));
		assertTrue(g.prm.isOlmetex);
	}

	@Test
	public void theShiftEndMovesOneHourLater() throws Exception {
		avviaSu("dati/finissaggio.sql", "N5");
		int fine = g.selTur.fine;
		menu(1005, 5);
		si();
		// The shift end is kept in minutes, so one hour later means + 60.
		assertEquals(fine + 60, g.selTur.fine);
		assertTrue(ActivityMain.txtTurnoInizioFine.getText().toString().endsWith(g.format_minuti(fine + 60)));
	}
}
