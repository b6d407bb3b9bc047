package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shift and operator, shift timetable, partial data, stops and interventions on two looms. */
public class TurnoTest extends Terminale {

	private void telai() throws Exception {
		server.load("dati/telai.sql");
		server.load("dati/comuni.sql");
		avvia("T1,T2", "N");
	}

	/** Types the password on the keypad screen that the app opened last and confirms it. */
	private void password(String pw) throws Exception {
		ActivityFunzioni tastiera = apri(ActivityFunzioni.class);
		tasti(tastiera, pw.split(""));
		tasti(tastiera, g.nomi[52]);
		torna(tastiera);
	}

	/** A code read by the barcode reader into the main screen's hidden field. */
	private void barcode(String codice) throws Exception {
		ActivityMain.txtBarcode.setText(codice);
		ActivityMain.txtBarcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		attendi(2);
	}

	private List<Map<String, Object>> turni(String telaio) {
		try {
			return server.query("SELECT addetto, turno, dt_fine, tempo_oss FROM riep_turni_telaio WHERE telaio = '" + telaio + "' ORDER BY dt_inizio, dt_fine");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Test
	public void anOperatorStartsTheShiftAndEndsItByBarcode() throws Exception {
		telai();
		menu(1003, 0);
		lista(1); // Rossi Mario, no password
		si();
		attendi(2);
		assertEquals(1, g.lstMac.get(0).datiTur.add_id);
		assertEquals("00001", turni("1").get(0).get("addetto"));
		assertEquals("00000", turni("2").get(0).get("addetto"));
		barcode("A12001");
		finche(() -> turni("1").size() == 2);
		assertEquals(0, g.macSel.datiTur.add_id);
		assertNotNull(turni("1").get(0).get("dt_fine"));
		assertEquals("00000", turni("1").get(1).get("addetto"));
		assertEquals(2, server.query("SELECT * FROM segnalazioni WHERE telaio = '1' AND seg_id IN (202, 203)").size());
	}

	@Test
	public void anOperatorWithAPasswordStartsTheShiftOnlyWithIt() throws Exception {
		telai();
		menu(1003, 0);
		lista(0); // Bianchi Anna, password 1234
		ActivityFunzioni tastiera = apri(ActivityFunzioni.class);
		tasti(tastiera, "9", g.nomi[52]);
		assertFalse(tastiera.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tasti(tastiera, "1", "2", "3", "4", g.nomi[52]);
		torna(tastiera);
		si();
		finche(() -> "00002".equals(turni("1").get(0).get("addetto")));
		assertEquals(2, g.macSel.datiTur.add_id);
	}

	@Test
	public void atTheShiftEndTheNextShiftOpens() throws Exception {
		while (LocalTime.now().isAfter(LocalTime.of(23, 57))) Thread.sleep(1000);
		LocalTime fine = LocalTime.now().plusSeconds(100); // 40 to 100 s from now
		int minuti = fine.getHour() * 60 + fine.getMinute();
		server.load("dati/telai.sql");
		server.load("dati/comuni.sql");
		// today only: shift 1 ends at the coming minute, 2 follows
		server.execute("DELETE FROM turni_abilitazione");
		server.execute("INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine) VALUES ('1', CURRENT_DATE, 0, " + minuti + "), ('2', CURRENT_DATE, " + minuti + ", 1440)");
		avvia("T1,T2", "N");
		assertEquals("1", g.selTur.id);
		// so near the shift end the loom takes no operator, it warns
		menu(1003, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(g.nomi[117]));
		for (int addetto : new int[] {1, 0, 2}) { // Rossi Mario, Bianchi Anna, Verdi Luca (noFineTurno)
			menu(1003, 2);
			lista(addetto);
			if (addetto == 0) password("1234");
			lista(1); // Elettricista
			si();
		}
		assertEquals(3, g.macSel.lstInterv.size());
		// the shifts are fewer than 5 days ahead: the next ones are downloaded again
		server.execute("INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine) VALUES ('1', DATEADD('DAY', 9, CURRENT_DATE), 0, 1440)");
		for (int i = 0; i < 100 && !"2".equals(g.selTur == null ? "" : g.selTur.id); i++) attendi(1);
		attendi(3);
		assertEquals("2", g.selTur.id);
		List<Map<String, Object>> turni = turni("1");
		assertEquals(2, turni.size());
		assertNotNull(turni.get(0).get("dt_fine"));
		assertEquals("2", turni.get(1).get("turno"));
		assertEquals("2", g.lstMac.get(1).datiTur.tur_id);
		assertEquals(1, g.macSel.lstInterv.size());
		assertEquals(3, g.macSel.lstInterv.get(0).add_id);
		assertEquals(1, server.query("SELECT * FROM interventi WHERE dt_fine IS NULL AND addetto = '00003'").size());
		assertEquals(2, server.query("SELECT * FROM interventi WHERE dt_fine IS NOT NULL").size());
		assertEquals(3, g.lstTurni.size());
	}

	@Test
	public void afterMidnightNearTheEndOfANightShiftTheLoomWarns() throws Exception {
		while (LocalTime.now().isAfter(LocalTime.of(23, 30))) Thread.sleep(1000);
		int adesso = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
		server.load("dati/telai.sql");
		server.load("dati/comuni.sql");
		// a night shift that began yesterday at 23:50 and ends 10 minutes from now
		server.execute("DELETE FROM turni_abilitazione");
		server.execute("INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine) VALUES ('3', DATEADD('DAY', -1, CURRENT_DATE), 1430, " + (adesso + 10) + ")");
		avvia("T1,T2", "N");
		assertEquals("3", g.selTur.id);
		menu(1003, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(g.nomi[117]));
	}

	@Test
	public void everyMinuteThePartialDataAreSavedAndTheOperatorReachesTheOtherLoomOfTheGroup() throws Exception {
		telai();
		menu(1003, 0);
		lista(1); // Rossi Mario on loom 1, for the looms of group A
		si();
		assertEquals(0, g.lstMac.get(1).datiTur.add_id);
		g.tickUltimoInvioDati -= 60000; // as if the last save were a minute ago
		// at a second 0 (the 1-second timer may miss one)
		for (int i = 0; i < 130 && (turni("1").get(0).get("tempo_oss") == null || g.lstMac.get(1).datiTur.add_id == 0); i++) attendi(1);
		assertTrue((Integer) turni("1").get(0).get("tempo_oss") > 0);
		assertEquals(1, turni("1").size());
		assertEquals(1, g.lstMac.get(1).datiTur.add_id);
		finche(() -> "00001".equals(turni("2").get(0).get("addetto")));
		assertEquals(0, server.query("SELECT propagaTipo FROM telai WHERE telaio = '2'").get(0).get("propagaTipo"));
	}

	@Test
	public void aStopCauseIsDeclaredByBarcodeAndByTheListAndClosedByHand() throws Exception {
		telai();
		barcode("007"); // Attesa filato, on the automatic stop
		assertEquals(7, g.macSel.datiFer.id);
		assertEquals(7, server.query("SELECT causale FROM telai WHERE telaio = '1'").get(0).get("causale"));
		menu(1003, 1);
		lista(1); // Pulizia
		si();
		attendi(2);
		assertEquals(8, g.macSel.datiFer.id);
		assertEquals(1, server.query("SELECT * FROM fermate_telaio WHERE telaio = '1' AND causale = 8 AND dt_fine IS NULL").size());
		menu(1003, 1);
		lista(1); // Pulizia again: the manual stop ends
		si();
		attendi(2);
		assertEquals(g.stato_marcia, g.macSel.datiFer.id);
		assertEquals(1, server.query("SELECT * FROM fermate_telaio WHERE telaio = '1' AND causale = 8 AND dt_fine IS NOT NULL").size());
		assertEquals(-1, server.query("SELECT causale FROM telai WHERE telaio = '1'").get(0).get("causale"));
		// a running loom takes no stop cause
		menu(1003, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anInterventionIsClosedWithItsOperatorsPassword() throws Exception {
		telai();
		menu(1003, 2);
		lista(0); // Bianchi Anna
		password("1234");
		lista(0); // Meccanico
		lista(0); // Cinghia
		si();
		attendi(2);
		assertEquals(1, server.query("SELECT * FROM interventi WHERE telaio = '1' AND addetto = '00002' AND causale = 51 AND sottocausale = 1 AND dt_fine IS NULL").size());
		menu(1003, 0);
		lista(1); // Rossi Mario takes the shift
		si();
		menu(1003, 3);
		lista(0);
		password("1234"); // Bianchi's
		si();
		attendi(2);
		assertEquals(0, g.macSel.lstInterv.size());
		assertEquals(1, server.query("SELECT * FROM interventi WHERE telaio = '1' AND dt_fine IS NOT NULL").size());
	}
}
