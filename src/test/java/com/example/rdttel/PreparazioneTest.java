/*
 * Exercises warpers and drawing-in machines on data loaded from dati/preparazione.sql. The private
 * helpers build up states in order: turno opens the shift, gruppo starts group 10, orditura moves
 * it into production on beam 101, and insubbiatura finishes warping that beam. Each test continues
 * from one of these states. Results are checked in three places: in g.macSel, in the terminal's
 * SQLite copy through locale, and on the server through finche and esiste. Screen lists are read
 * item by item through righe.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import stub.devices.TexInputBoard;

/** Warpers (groups, phases, beams) and drawing-in machines, from the main screen's function rows. */
public class PreparazioneTest extends Terminale {

	@Test
	public void warperStartsAGroupAndReopensTheShiftNow() throws Exception {
		gruppo();
		// Starting the group leaves the machine on group 10 in phase 1.
		assertEquals(10, g.macSel.grp.grp);
		assertEquals(1, g.macSel.fase);
		finche(() -> esiste("select * from OR_gruppi_fasi where gruppo = 10 and fase = 1"));
		assertEquals(1, server.query("select * from OR_gruppi where gruppo = 10 and inOrditura = 1 and mac_id = 1").size());
		assertEquals(1, server.query("select * from OR_gruppi_dati where gruppo = 10 and dt_fine is null").size());
		// the shift of the group starts now, not at the epoch
		assertEquals(1, server.query("select * from OR_dati_turni where gruppo = 10 and CAST(rit_inizio AS DATE) = CURRENT_DATE").size());
		// the periodic save writes the group's totals with the other machine selected too
		ActivityMain.btnMacchina[1].performClick();
		// A short wait lets the switch to the second machine take effect before the partial save.
		attendi(0.2);
		main.salva_dati_parziali(false);
		finche(() -> esiste("select * from OR_gruppi_dati where gruppo = 10 and dt_update is not null"));
	}

	@Test
	public void drawingInStartsABeamFromTheListOrFromArticleMetresAndThreads() throws Exception {
		server.load("dati/preparazione.sql");
		avvia("P2,P3", "N");
		turno();
		menu(1003, 4);
		ActivityLista l = apri(ActivityLista.class);
		// Both scheduled beams are offered; choosing the first makes 201 the beam being drawn in.
		assertEquals(2, righe(l).length);
		scegli(l, 0);
		torna(l);
		si();
		assertEquals(201, g.macSel.subInc.subbio);
		assertEquals(2, g.macSel.datiFer.id);  // the first phase's cause
		finche(() -> esiste("select * from OR_subbi_dati where subbio = 201 and mac_id = 2"));
		assertEquals(1, server.query("select * from OR_subbi where subbio = 201 and inIncorsatura = 1").size());
		// the scheduled beams leave out the one being drawn in
		premi(1005);
		lista(5);
		String[] righe = righe(apri(ActivityLista.class));
		assertEquals(1, righe.length);
		// Only beam 202 is left, and its row starts with its number.
		assertTrue(righe[0].startsWith("202 "));

		ActivityMain.btnMacchina[1].performClick();
		turno();
		menu(1003, 4);
		ActivityFunzioni f = apri(ActivityFunzioni.class);
		// Types 123, 450 and 2400 separated by the key showing g.nomi[24]; the server check below
		// shows them saved as article '000123CC', 450 theoretical metres and 2400 threads.
		tasti(f, "1", "2", "3", g.nomi[24], "4", "5", "0", g.nomi[24], "2", "4", "0", "0", g.nomi[52]);
		torna(f);
		si();
		finche(() -> esiste("select * from OR_subbi where subbio = 900 and art_id = '000123CC' and mt_teorici = 450 and fili = 2400 and inIncorsatura = 1"));
		assertEquals(900, g.macSel.subInc.subbio);
		// Giving out beam 900 moves the next beam number in OR_sistema on to 901.
		assertEquals(901, server.query("select subbio from OR_sistema").get(0).get("subbio"));
	}

	@Test
	public void newPhaseWarpsTheChosenBeamAndKeepsTheMandatoryOrder() throws Exception {
		orditura();
		assertEquals(2, g.macSel.fase);
		// orditura leaves group 10 in phase 2 with the machine's stop state set to g.stato_marcia.
		assertEquals(g.stato_marcia, g.macSel.datiFer.id);
		// phase 4 would skip the mandatory phase 3
		menu(1003, 5);
		lista(3);
		// Choosing row 3 without confirming leaves the phase at 2.
		assertEquals(2, g.macSel.fase);

		menu(1003, 5);
		lista(2);
		si();
		assertEquals(3, g.macSel.fase);
		// Phase 3 becomes current and sets the stop cause to 3.
		assertEquals(3, g.macSel.datiFer.id);
		finche(() -> esiste("select * from OR_gruppi_fasi where gruppo = 10 and fase = 3 and subbio = 101 and fine is null"));
		// The phase change closes phase 2 of beam 101 and marks the beam as warped.
		assertEquals(1, server.query("select * from OR_gruppi_fasi where gruppo = 10 and fase = 2 and subbio = 101 and fine is not null").size());
		assertEquals(1, server.query("select * from OR_gruppi_subbi where subbio = 101 and Ordito = 1").size());
		// 400 threads of 1000 m
		assertEquals(1, server.query("select * from OR_gruppi_dati where gruppo = 10 and kmFilo = 400").size());
	}

	@Test
	public void eachBeamKeepsItsOwnPhaseRowsAndIsWarpedAtItsEnd() throws Exception {
		orditura();
		// Saving first puts beam 101's rows into the local copy, so its Ordito can be read as "0"
		// before the phase change.
		main.salva_dati_parziali(false);
		assertEquals("0", locale("select Ordito from dati_grp_sub where gruppo = 10 and subbio = 101"));
		menu(1003, 5);
		lista(2);
		si();
		assertEquals("1", locale("select Ordito from dati_grp_sub where gruppo = 10 and subbio = 101"));
		String fine101 = locale("select fine from dati_grp_fasi where gruppo = 10 and subbio = 101 and fase = 2");
		// The one-second wait makes the end time of beam 102's phase differ from that of 101.
		attendi(1);
		// beam 102 through the same phases
		menu(1003, 5);
		// Rows 1 and then 0, the same steps orditura takes, now put beam 102 into production.
		lista(1);
		lista(0);
		si();
		assertEquals(102, g.macSel.lstFasiR.get(g.macSel.lstFasiR.size() - 1).subbio);
		attendi(1);
		menu(1003, 5);
		lista(2);
		si();
		// Beam 101's phase 2 end is not touched by 102 ending the same phase, and 102 gets its own
		// time.
		assertEquals(fine101, locale("select fine from dati_grp_fasi where gruppo = 10 and subbio = 101 and fase = 2"));
		assertTrue(!fine101.equals(locale("select fine from dati_grp_fasi where gruppo = 10 and subbio = 102 and fase = 2")));
	}

	@Test
	public void endOfGroupWithNothingInProductionOnlyWarns() throws Exception {
		server.load("dati/preparazione.sql");
		avvia("P1,P2", "N");
		turno();
		menu(1003, 6);
		// With no group running, F6 does not carry the function through to 306.
		assertTrue(g.funzione != 306);

		menu(1003, 4);
		lista(0);
		si();
		menu(1003, 6);
		si();
		assertNull(g.macSel.grp);
		// Ending the group clears the group and resets the stop cause to 0.
		assertEquals(0, g.macSel.datiFer.id);
		finche(() -> esiste("select * from OR_gruppi where gruppo = 10 and Ordito = 1"));
		assertEquals(1, server.query("select * from OR_gruppi_dati where gruppo = 10 and dt_fine is not null").size());
	}

	@Test
	public void suspendedGroupResumesOnTheNextBeam() throws Exception {
		insubbiatura();
		menu(1003, 7);
		si();
		assertNull(g.macSel.grp);
		// F7 suspends the group, which clears it from the machine and counts one suspended group.
		assertEquals(1, g.macSel.nrGrpSosp);
		finche(() -> esiste("select * from OR_gruppi where gruppo = 10 and Sospeso = 1"));

		// F8 offers the suspended groups; the first is resumed and then asks for its next beam.
		menu(1003, 8);
		lista(0);
		si();
		ActivityLista l = apri(ActivityLista.class);
		assertEquals(1, righe(l).length);  // beam 101 is warped, 102 is left
		scegli(l, 0);
		torna(l);
		si();
		assertEquals(10, g.macSel.grp.grp);
		assertEquals(2, g.macSel.fase);
		// The resumed group restarts in phase 2 on beam 102.
		assertEquals(102, g.macSel.lstFasiR.get(g.macSel.lstFasiR.size() - 1).subbio);
		finche(() -> esiste("select * from OR_gruppi where gruppo = 10 and Sospeso = 0"));
		assertEquals(1, server.query("select * from OR_gruppi_dati where gruppo = 10 and dt_fine_sosp is not null").size());
	}

	@Test
	public void newBeamIsAddedToTheRunningGroup() throws Exception {
		insubbiatura();
		menu(1003, 9);
		ActivityFunzioni f = apri(ActivityFunzioni.class);
		// F9 takes the metres, 500, for a new beam; the beam takes the group's article and 400
		// threads.
		tasti(f, "5", "0", "0", g.nomi[52]);
		torna(f);
		si();
		// The group then has three beams, and the new one is third in sequence.
		finche(() -> g.macSel.grp.lstSub.size() == 3);
		finche(() -> esiste("select * from OR_gruppi where gruppo = 10 and mt_fare = 500"));
		assertEquals(1, server.query("select * from OR_subbi where subbio = 900 and art_id = 'ART1' and fili = 400 and mt_teorici = 500").size());
		assertEquals(1, server.query("select * from OR_gruppi_subbi where gruppo = 10 and subbio = 900 and sequenza = 3").size());
	}

	@Test
	public void boardMetresAndTheListsOfGroupsAndBeams() throws Exception {
		TexInputBoard scheda = TexInputBoard.attach();
		orditura("S");
		for (int s = 1; s <= 5; s++) {
			// Raises the board encoder by 200 each second, to 1000 counts after five steps.
			scheda.setEncoder(s * 200);
			attendi(1);
		}
		// 1000 counts of 100 mm over 10 counts a turn
		assertEquals(10.0, g.macSel.grp.dati.mt, 0.001);
		assertEquals("10.0", ActivityMain.txtMetri.getText().toString());
		// the green progress is drawn over its red background
		ViewGroup schermo = (ViewGroup) ActivityMain.txtBarResaMetri.getParent();
		assertTrue(schermo.indexOfChild(ActivityMain.txtBarResaMetri) > schermo.indexOfChild(ActivityMain.txtBarResaMetriPez));
		// the end of the group from its observed time so far
		assertTrue(g.macSel.grp.dati.tOss > 0);
		// The predicted end scales the observed time by the group's metres over the metres done so
		// far.
		assertEquals(g.format_tempo((int) (g.macSel.grp.dati.tOss * g.macSel.grp.mt / g.macSel.grp.dati.mt)), ActivityMain.txtTempoPrev.getText().toString());

		// Tapping the beam field lists the group's two beams, starting with 101.
		ActivityMain.txtPezza.performClick();
		attendi(0.2);
		String[] righe = righe(apri(ActivityLista.class));
		assertEquals(2, righe.length);
		assertTrue(righe[0].startsWith("101 "));
		// Key 1005 and row 5 open the groups list, where group 11 is the only row.
		premi(1005);
		lista(5);
		righe = righe(apri(ActivityLista.class));
		assertEquals(1, righe.length);
		assertTrue(righe[0].startsWith("11 "));
	}

	@Test
	public void theServersMachineCommandUpdatesTheLocalMachine() throws Exception {
		server.load("dati/preparazione.sql");
		avvia("P1,P2", "N");
		server.execute("UPDATE OR_macchine SET mac_descr = 'Orditoio nuovo', anagrafiche = 2 WHERE mac_id = 1");
		// flag 0x2, handed to the app as the minute's poll (999) does
		g.esegui_query("1", "", "999", "select anagrafiche,anagraficheCausale,'' as anagrafichePezza,0 as anagraficheSubbio from OR_macchine WHERE mac_id = 1 and anagrafiche <> 0",
				"update OR_macchine set anagrafiche = 0 WHERE mac_id = 1 and anagrafiche <> 0", "0");
		finche(() -> esiste("select * from OR_macchine where mac_id = 1 and anagrafiche = 0"));
		// The local machine description now holds the text changed on the server.
		Cursor c = MySQLiteHelper.myDataBase.rawQuery("select descrizione from cfg_macchine_pre where mac = 1", null);
		assertTrue(c.moveToFirst());
		assertEquals("Orditoio nuovo", c.getString(0));
		c.close();
	}

	@Test
	public void aWarperReadsItsParametersAndTheBeamsLeftToWarpBackWithoutTheServer() throws Exception {
		server.load("dati/preparazione.sql");
		// The doubled quote is SQL escaping, and the assertion checks that the single apostrophe
		// survives the load.
		server.execute("UPDATE OR_macchine SET mac_descr = 'Orditoio d''Olmo' WHERE mac_id = 1");
		server.execute("UPDATE OR_gruppi_subbi SET Ordito = 1 WHERE subbio = 101");
		avvia("P1,P2", "N");
		assertEquals("Orditoio d'Olmo", g.lstMac.get(0).descrizione);
		// what a start without the server reads back from the local copies
		assertTrue(MySQLiteHelper.carica_parametri(null));
		assertEquals(15, g.prm.minutiInvioDati);
		assertEquals(10, g.prm.minutiAttesa);
		assertTrue(MySQLiteHelper.carica_grp_pre_sched(null));
		clsGrpPre grp = g.lstMac.get(0).lstGrp.get(0);
		assertEquals(2, grp.lstSub.size());
		assertEquals(1, grp.lstSubDaInsubbiare.size());  // beam 101 is already warped
		assertEquals(102, grp.lstSubDaInsubbiare.get(0).subbio);
	}

	/**
	 * Opens the shift with the first operator in the list.
	 */
	private void turno() throws Exception {
		menu(1003, 0);
		lista(0);
		si();
	}

	/**
	 * Starts group 10 on machine P1; an optional first argument goes to avvia as its second value,
	 * "N" by default.
	 */
	private void gruppo(String... scheda) throws Exception {
		server.load("dati/preparazione.sql");
		avvia("P1,P2", scheda.length > 0 ? scheda[0] : "N");
		turno();
		menu(1003, 4);
		lista(0);
		si();
	}

	/** Group 10 in its production phase on beam 101. */
	private void orditura(String... scheda) throws Exception {
		gruppo(scheda);
		menu(1003, 5);
		lista(1);
		lista(0);
		si();
	}

	/** Beam 101 warped, the group in the phase after production. */
	private void insubbiatura() throws Exception {
		orditura();
		menu(1003, 5);
		lista(2);
		si();
	}

	/** The first column of the first row of a query on the terminal's own database. */
	private static String locale(String sql) {
		try (Cursor c = MySQLiteHelper.myDataBase.rawQuery(sql, null)) {
			// Asserting a first row makes a missing row fail with the SQL as its message, instead
			// of a cursor error.
			assertTrue(sql, c.moveToFirst());
			return c.getString(0);
		}
	}

	/**
	 * Finds the ListView in the activity's window and returns its items as an array; each item
	 * must be a String.
	 */
	private static String[] righe(ActivityLista l) {
		ListView lv = trova(l.getWindow().getDecorView(), ListView.class);
		String[] righe = new String[lv.getCount()];
		for (int i = 0; i < righe.length; i++) righe[i] = (String) lv.getItemAtPosition(i);
		return righe;
	}
}
