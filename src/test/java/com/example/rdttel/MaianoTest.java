/*
 * Drives one finishing line through its screens, using the helpers inherited from Finitura. Each
 * test starts the line from the data file with avviaLinea and then goes through numbered menu
 * functions and keypad or list screens. It checks both the app's state in g.macSel and the rows
 * that reach the server. The tests poll with finche and righe until the expected rows exist, so
 * none of them assumes a write has already arrived. A system property points the app at the
 * scale's local address; it is set before each test and cleared after it, and any scale a test
 * starts is stopped there too.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.devices.ScaleDevice;

/** Line 3 of the Maiano lines (dati/maiano.sql), its scale at 127.0.10.9. */
public class MaianoTest extends Finitura {

	private ScaleDevice bilancia;

	@Before
	public void indirizzoBilancia() {
		// Replaces the scale's configured address prefix with a local one, so the app connects to
		// the port where weighsAPackageWithTheScale starts its ScaleDevice; it is set before
		// avviaLinea starts the app.
		System.setProperty("rdttel.ip.10.11.45.", "127.0.10.");
	}

	@After
	public void fermaBilancia() {
		// The scale is stopped before the property is cleared, and the property is removed so that
		// later tests see the configured address again.
		if (bilancia != null) bilancia.stop();
		System.clearProperty("rdttel.ip.10.11.45.");
	}

	/** The line started, with operator Rossi on the shift (F0) and, if given, the lot started. */
	private void avviaLinea(String lotto) throws Exception {
		// No SQL changes are passed, so the line runs on the data file exactly as loaded.
		avviaSu("dati/maiano.sql", "N3");
		// F0 opens the operator list, the first row is chosen and si() confirms the shift.
		menu(1003, 0);
		ActivityLista addetti = apri(ActivityLista.class);
		scegli(addetti, 0);
		torna(addetti);
		si();
		// A null lot leaves only the shift open, which is all the stops and warning-cancelling
		// tests need.
		if (lotto != null) iniziaLotto(lotto);
	}

	/** F7: the weighing screen, which asks the scale at once. */
	private ActivityFunzioni pesa() throws Exception {
		menu(1003, 7);
		return apri(ActivityFunzioni.class);
	}

	/** A package of `kg` typed and confirmed; returns its row. */
	private Map<String, Object> collo(String kg) throws Exception {
		// The package number is read before weighing, so the query below finds the package just
		// confirmed rather than the next one.
		int numero = g.macSel.collo;
		scrivi(pesa(), kg);
		si();
		// righe waits until the row exists, so get(0) never runs on an empty result.
		return righe("SELECT * FROM disp_pezze WHERE pezza = " + numero).get(0);
	}

	/** Row `riga` of the package list (Colli counter → 401 → list 84) opened for modifying. */
	private ActivityFunzioni dallaLista(int riga) throws Exception {
		ActivityMain.txtTitolo.performClick();
		ActivityLista colli = apri(ActivityLista.class);
		// Waits until the list has more than riga rows, so that scegli is never given a row that
		// has not loaded yet.
		finche(() -> colli.list.getCount() > riga);
		scegli(colli, riga);
		torna(colli);
		return apri(ActivityFunzioni.class);
	}

	/** The controls list (Controlli label → 402 → list 9), its first row opened. */
	private ActivityFunzioni primoControllo() throws Exception {
		tocca(main, g.nomi[283]);
		ActivityLista controlli = apri(ActivityLista.class);
		finche(() -> controlli.list.getCount() > 0);
		scegli(controlli, 0);
		torna(controlli);
		return apri(ActivityFunzioni.class);
	}

	/**
	 * Overload taking SQL that waits until the server query returns at least one row; a failing
	 * query is rethrown unchecked so the lambda fits the inherited finche.
	 */
	private void finche(String sql) throws Exception {
		finche(() -> {
			try {
				return !server.query(sql).isEmpty();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void theTareIsTakenOffTheWeight() throws Exception {
		avviaLinea("2001");
		// F6 opens the tare screen.
		menu(1003, 6);
		scrivi(apri(ActivityFunzioni.class), "2.35");
		si();
		// The typed 2.35 is kept as a float on the first lot and stored locally in carrello in
		// hundredths, as 235.
		assertEquals(2.35f, g.macSel.lstDspFin.get(0).tara, 0);
		try (Cursor c = MySQLiteHelper.myDataBase.rawQuery("SELECT carrello FROM dati_dsp_fin", null)) {
			c.moveToFirst();
			assertEquals(235, c.getInt(0));
		}
		Map<String, Object> collo = collo("27.35");
		// A gross weight of 27.35 less the 2.35 tare gives 25.0 kg net, and the tare is also
		// copied onto the package row.
		assertEquals(25.0, (Double) collo.get("chili"), 0.001);
		assertEquals(2.35, (Double) collo.get("tara"), 0.001);
	}

	@Test
	public void weighsAPackageWithTheScale() throws Exception {
		// The scale is started before the line, so the weighing screen finds it when it queries
		// the scale on opening.
		bilancia = ScaleDevice.start("127.0.10.9");
		bilancia.setKg(26.5);
		avviaLinea("2001");
		ActivityFunzioni peso = pesa();
		// The weight field fills in from the scale's 26.5; scrivi with no values leaves that
		// reading as it is and only taps OK.
		finche(() -> peso.txt[0].getText().toString().equals("26.5"));
		scrivi(peso);
		si();
		Map<String, Object> collo = righe("SELECT * FROM disp_pezze").get(0);
		assertEquals(41, collo.get("pezza"));
		assertEquals(26.5, collo.get("chili"));
		assertEquals(3.0, collo.get("metri"));
		assertEquals(-1, collo.get("causale"));
		// Station row rotolo 42 follows package 41, which shows the counter moved on after the
		// confirmation.
		finche("SELECT * FROM postazioni_macchine WHERE macchina = 3 AND rotolo = 42");
		attendi(1.5);
		assertEquals("1 / 4", ActivityMain.txtTitolo.getText().toString());
	}

	@Test
	public void withoutTheScaleTheTypedWeightIsTakenAlsoOutOfSize() throws Exception {
		avviaLinea("2001");
		ActivityFunzioni peso = pesa();
		// With no scale answering, 5.5 seconds pass and the weight field stays empty.
		attendi(5.5);
		assertEquals("", peso.txt[0].getText().toString());
		// Ticking chk[0] before typing makes the second value, 2, go into fuoriMisura beside the
		// 24 kg.
		peso.chk[0].performClick();
		scrivi(peso, "24", "2");
		si();
		Map<String, Object> collo = righe("SELECT * FROM disp_pezze").get(0);
		assertEquals(24.0, collo.get("chili"));
		assertEquals(2.0, collo.get("fuoriMisura"));
		assertEquals(3.0, collo.get("metri"));
	}

	@Test
	public void anAllowanceOrOtherDefectsAreRecordedAsTheCause() throws Exception {
		avviaLinea("2001");
		ActivityFunzioni peso = pesa();
		// chk[1] with null for the second field leaves that field as it is and puts 1.5 in the
		// third, which is saved as abbuono with cause 102.
		peso.chk[1].performClick();
		scrivi(peso, "25", null, "1.5");
		si();
		Map<String, Object> collo = righe("SELECT * FROM disp_pezze").get(0);
		assertEquals(102, collo.get("causale"));
		assertEquals(1.5, collo.get("abbuono"));
		peso = pesa();
		// With chk[2] ticked, OK opens a defects list instead of confirming; its second entry is
		// saved as cause 104 on the next package, 42.
		peso.chk[2].performClick();
		scrivi(peso, "25");
		ActivityLista difetti = apri(ActivityLista.class);
		assertEquals("Buco", difetti.list.getItemAtPosition(1));
		scegli(difetti, 1);
		torna(difetti);
		si();
		finche("SELECT * FROM disp_pezze WHERE pezza = 42 AND causale = 104");
	}

	@Test
	public void aPackageFromTheListIsModified() throws Exception {
		avviaLinea("2001");
		collo("25");
		ActivityMain.txtTitolo.performClick(); // the list left before it shows
		ActivityLista lasciata = apri(ActivityLista.class);
		// Leaves the list with the key showing g.nomi[53] before its rows have arrived.
		tasti(lasciata, g.nomi[53]);
		torna(lasciata);
		attendi(3);
		assertEquals(0, lasciata.list.getCount()); // the closed list stopped waiting
		ActivityFunzioni collo = dallaLista(0);
		assertEquals("25.0", collo.txt[0].getText().toString());
		collo.chk[2].performClick(); // other defects ticked and unticked on a package without a cause
		collo.chk[2].performClick();
		// After chk[2] has been ticked and unticked, chk[1] marks an allowance, so the save
		// carries 26 kg, abbuono 1 and cause 102.
		collo.chk[1].performClick();
		scrivi(collo, "26", null, "1");
		si();
		finche("SELECT * FROM disp_pezze WHERE chili = 26 AND abbuono = 1 AND causale = 102");
	}

	@Test
	public void packagesFromTheListAreReprintedAndDeleted() throws Exception {
		avviaLinea("2001");
		collo("25");
		collo("24");
		// Resetting flg_gest on the server lets the reprint show up as flg_gest turning to '2'.
		server.execute("UPDATE disp_pezze SET flg_gest = '0'");
		// The list shows the newest package first, so row 1 is package 41, the first one weighed.
		ActivityFunzioni collo = dallaLista(1);
		tocca(collo, g.nomi[247]);
		torna(collo);
		si();
		finche("SELECT * FROM disp_pezze WHERE pezza = 41 AND flg_gest = '2'");
		// Row 0 is now package 42; deleting it leaves one server row, and the lot's package total
		// drops to 1.
		collo = dallaLista(0);
		tocca(collo, g.nomi[104]);
		torna(collo);
		si();
		finche(() -> {
			try {
				return server.query("SELECT * FROM disp_pezze").size() == 1;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(1, g.macSel.lstDspFin.get(0).nrColliTot);
	}

	@Test
	public void reprintsTheLastLabel() throws Exception {
		avviaLinea("2001");
		collo("25");
		server.execute("UPDATE disp_pezze SET flg_gest = '0'");
		// F8 reprints the last label, which here belongs to package 41.
		menu(1003, 8);
		si();
		finche("SELECT * FROM disp_pezze WHERE pezza = 41 AND flg_gest = '2'");
	}

	@Test
	public void qualityControlsAreAddedListedAndModified() throws Exception {
		avviaLinea("2001");
		menu(1003, 9);
		scrivi(apri(ActivityFunzioni.class), "1.2", "150");
		si();
		Map<String, Object> controllo = righe("SELECT * FROM disp_controlli").get(0);
		assertEquals(1.2, controllo.get("val1"));
		assertEquals(150.0, controllo.get("val2"));
		// No package has been weighed yet, and the control is tied to pezza 1.
		assertEquals(1, controllo.get("pezza"));
		// Only the first field is typed, so val1 becomes 1.4 while val2 keeps 150.
		scrivi(primoControllo(), "1.4");
		si();
		finche("SELECT * FROM disp_controlli WHERE val1 = 1.4 AND val2 = 150");
	}

	@Test
	public void endsALotWeldedWithANoteAndReprintsItsPackingList() throws Exception {
		avviaLinea("2001");
		collo("25");
		menu(1003, 5);
		ActivityFunzioni fine = apri(ActivityFunzioni.class);
		// chk[0] marks the ended lot as welded; together with the note this gives flg_gest '8' and
		// commento on the closed row.
		fine.chk[0].performClick();
		fine.note.setText("Rotolo corto");
		scrivi(fine);
		si();
		Map<String, Object> lav = righe("SELECT * FROM disp_macchina WHERE dt_fine IS NOT NULL").get(0);
		assertEquals("8", lav.get("flg_gest"));
		assertEquals("Rotolo corto", lav.get("commento"));
		assertEquals(0, g.macSel.lstDspFin.size());
		// F10 reprints the packing list of the ended lot, which shows up as flg_gest '6' on the
		// server.
		menu(1003, 10);
		si();
		finche("SELECT * FROM disp_macchina WHERE flg_gest = '6'");
	}

	@Test
	public void theStopsOfTheShiftAreListedAndTheirCauseChanged() throws Exception {
		avviaLinea(null);
		ActivityLista fermate = fermateDelTurno();
		scegli(fermate, 0);
		torna(fermate);
		ActivityLista cause = apri(ActivityLista.class);
		// The LIKE pattern matches the note whether or not the trailing newline is kept; the
		// second cause is stored as causale 2.
		cause.note.setText("Cinghia\n");
		scegli(cause, 1);
		torna(cause);
		si();
		finche("SELECT * FROM fermate WHERE causale = 2 AND note LIKE 'Cinghia%'");
	}

	/** Lets the shift reach 488 minutes at the next minute change, when the 8-hour warning shows. */
	private View ottoOre() throws Exception {
		// Sets the shift time to 488 minutes plus 20 seconds, less the seconds left in the current
		// minute. At second 45, for example, tOss is 29280 + 20 − 15 = 29285, so 15 seconds later,
		// at the minute change, it has reached 488 minutes 20 seconds.
		g.macSel.datiTur.tOss = 488 * 60 + 20 - (60 - Calendar.getInstance().get(Calendar.SECOND));
		View avviso = main.findViewById(1010);
		// Polls for up to 70 one-second steps, which always covers a minute change.
		for (int i = 0; i < 70 && avviso.getVisibility() != View.VISIBLE; i++) attendi(1);
		assertEquals(View.VISIBLE, avviso.getVisibility());
		// the tests then idle ten minutes at once: every tick within the real second 0 would run the per-minute server queries ahead of theirs
		while (Calendar.getInstance().get(Calendar.SECOND) == 0) attendi(0.1);
		return avviso;
	}

	@Test
	public void theShiftClosesTenMinutesAfterTheEightHourWarning() throws Exception {
		avviaLinea("2001");
		ottoOre();
		// Ten minutes pass on the main looper's clock, after which the shift is closed (tur_id
		// empty) and its lot has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals("", g.macSel.datiTur.tur_id);
		assertEquals(0, g.macSel.lstDspFin.size());
		assertEquals("7", righe("SELECT * FROM disp_macchina WHERE dt_fine IS NOT NULL").get(0).get("flg_gest"));  // not welded
	}

	@Test
	public void cancellingTheWarningKeepsTheShiftOpen() throws Exception {
		avviaLinea(null);
		View avviso = ottoOre();
		// Pressing view 1010 dismisses the warning, and the shift is then still open ten minutes
		// later.
		premi(1010);
		assertEquals(View.INVISIBLE, avviso.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertFalse(g.macSel.datiTur.tur_id.isEmpty());
	}

	@Test
	public void afterEndingAnotherLotTheControlsOfTheRemainingOneAreModified() throws Exception {
		avviaLinea("2001");
		iniziaLotto("2002");
		// The control is inserted on the server for lot 2001 while lot 2002 is also running.
		server.execute("INSERT INTO disp_controlli (dsp_dit, dsp_rep, dsp_num, dsp_prg, macchina, data, addetto, pezza, val1)"
				+ " VALUES ('D1', 'M', 2001, 1, 3, TIMESTAMP '2024-05-06 10:20:30', '0001', 1, 1.1)");
		menu(1003, 5);
		ActivityFunzioni lotti = apri(ActivityFunzioni.class);
		// On the end-of-lot screen, the key showing g.nomi[24] and two OK screens end one lot; the
		// wait for a single lot confirms that the other one remains.
		tocca(lotti, g.nomi[24]);
		scrivi(lotti);
		scrivi(apri(ActivityFunzioni.class));
		si();
		finche(() -> g.macSel.lstDspFin.size() == 1);
		// The control inserted for 2001 is the first row of the remaining lot's list, and its val1
		// is changed to 1.3.
		scrivi(primoControllo(), "1.3");
		si();
		finche("SELECT * FROM disp_controlli WHERE val1 = 1.3");
	}
}
