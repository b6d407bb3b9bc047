/*
 * Tests inspection on specola S5 after loom T1 has started piece P0001, which queues the piece
 * locally in cfg_pezze_specola for specola 5. specola() selects S5 through btnMacchina[2] and has
 * the second operator of the list start a shift. Later steps drive the Funzioni menu (1003) and
 * the Difetto list (1005). Each step is checked three ways: in g.macSel, on the main screen's
 * views, and in the local tables through righeLocali or the server's SP_ tables through esiste.
 */
package com.example.rdttel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The specola S5 beside looms 1 and 2: pieces woven on the looms, inspected with their defects. */
public class SpecolaTest extends Terminale {

	@Test
	public void loomPieceIsInspectedOnTheSpecolaByAnInspectionOperator() throws Exception {
		specola();
		// the looms' buttons stay on the specola's screen, the specola's lit
		assertTrue(ActivityMain.btnMacchina[0].isAttachedToWindow());
		// Index 2 is S5, the third machine of "T1,T2,S5".
		assertEquals(Color.GREEN, ((ColorDrawable) ActivityMain.btnMacchina[2].getBackground()).getColor());
		// 7 is the operator picked at row 1 in specola().
		assertEquals(7, g.macSel.datiTur.add_id);
		finche(() -> esiste("select * from SP_dati_turni where mac_id = 5 and add_id = 7"));

		menu(1003, 1);
		si();
		assertEquals("P0001", g.macSel.datiPez.pezza);
		assertEquals("P0001", ActivityMain.txtPezza.getText().toString());
		// on its label's row, beside the start time, not on the ranking's row below
		assertEquals(((RelativeLayout.LayoutParams) ActivityMain.txtInizio.getLayoutParams()).topMargin,
				((RelativeLayout.LayoutParams) ActivityMain.txtPezza.getLayoutParams()).topMargin);
		assertEquals(g.get_datetime(System.currentTimeMillis(), true, false), g.macSel.datiPez.inizio.substring(0, 6));
		// Starting the piece takes it off the queue, both in memory and, checked two lines below,
		// in cfg_pezze_specola.
		assertEquals(0, g.lstPezzeSpe.size());
		assertEquals(1, righeLocali("select * from dati_pezze_specola where pezza = 'P0001' and specola = 5 and densita = 30 and addetto = 7"));
		assertEquals(0, righeLocali("select * from cfg_pezze_specola"));
		finche(() -> esiste("select * from SP_dati_pezze where pezza = 'P0001' and telaio = '5' and dt_inizio_prod is not null"));

		menu(1003, 2);
		si();
		assertEquals("", g.macSel.datiPez.pezza.trim());
		assertEquals(0, righeLocali("select * from dati_pezze_specola"));
		finche(() -> esiste("select * from SP_dati_pezze where pezza = 'P0001' and fine is not null"));

		// Index 0 is loom T1; selecting it must still show the piece it wove, though the specola
		// has finished with it.
		ActivityMain.btnMacchina[0].performClick();
		attendi(0.5);
		assertEquals(1, g.macSel.tipo);
		assertEquals("P0001", g.macSel.datiPez.pezza);
		attendi(2);  // the loom's screen goes on being refreshed every second
		assertEquals(g.format_tempo(g.macSel.datiTur.tOss), ActivityMain.txtTOss.getText().toString());
	}

	@Test
	public void defectsWithPointsAreInsertedClosedModifiedAndDeleted() throws Exception {
		specola();
		menu(1003, 1);
		si();
		// One "+1" press on Barra's 3 points gives the 4 points the server row below is checked
		// for.
		difetto(1, 1);  // Barra, continuous: 3 points + 1
		finche(() -> esiste("select * from SP_dati_difetti where pezza = 'P0001' and difetto = 2 and punti = 4 and add_id = 7"));
		// Status text g.nomi[126] is shown while the continuous defect is open; closing it from
		// menu row 3 clears it.
		assertEquals(g.nomi[126], ActivityMain.txtStato[2].getText().toString());
		assertEquals("0 / 4", ActivityMain.txtPunti.getText().toString());
		assertEquals("1 / 1", ActivityMain.txtClassifica.getText().toString());
		attendi(1);  // a piece's defects are keyed by their second
		difetto(0, 0);  // Nodo, 1 point
		// The three counts fall to "1 / 0 / 1" at the end, once Nodo, the spot defect, is deleted:
		// the middle count drops by one and the last one with it.
		assertEquals("1 / 1 / 2", ActivityMain.txtNrDifPez.getText().toString());

		menu(1003, 3);
		lista(0);
		si();
		assertEquals("", ActivityMain.txtStato[2].getText().toString());

		menu(1003, 5);
		lista(1);  // newest first: Barra is the second row
		ActivityLista l = apri(ActivityLista.class);
		scegli(l, 2);
		// The points button carries the new cause's text, g.nomi[28] and its points, as difetto
		// builds it.
		tasti(l, "Buco " + g.nomi[28] + "4");
		torna(l);
		si();
		// The server codes 1, 2 and 3 checked in this test belong to cause rows 0 (Nodo), 1
		// (Barra) and 2 (Buco).
		finche(() -> esiste("select * from SP_dati_difetti where difetto = 3 and descrizione = 'Buco'"));

		menu(1003, 4);
		lista(0);  // Nodo
		si();
		finche(() -> !esiste("select * from SP_dati_difetti where difetto = 1"));
		assertEquals(1, g.macSel.datiPez.lstDifetti.size());
		assertEquals("Buco", g.macSel.datiPez.lstDifetti.get(0).descr);
		assertEquals(1, g.macSel.datiPez.lstDifetti.get(0).tipo);
		assertTrue(g.macSel.datiPez.lstDifetti.get(0).xLista.startsWith("Buco ("));
		assertEquals("1 / 0 / 1", ActivityMain.txtNrDifPez.getText().toString());
		assertEquals("0 / 4", ActivityMain.txtPunti.getText().toString());
	}

	@Test
	public void aSpotDefectChangedToAContinuousCauseStaysOpenUntilClosed() throws Exception {
		specola();
		menu(1003, 1);
		si();
		difetto(0, 0);  // Nodo, spot
		menu(1003, 5);
		lista(0);
		ActivityLista l = apri(ActivityLista.class);
		scegli(l, 1);
		// Row 1 is Barra, with 3 points; the Nodo defect becomes continuous and must be closed
		// with menu row 3 like one raised as continuous.
		tasti(l, "Barra " + g.nomi[28] + "3");
		torna(l);
		si();
		menu(1003, 3);
		lista(0);
		si();
		assertEquals(0, g.macSel.datiPez.nDifAperti);
		assertEquals("", ActivityMain.txtStato[2].getText().toString());
	}

	@Test
	public void theStartGivesEachSpecolaItsOpenPieceWithItsDefects() throws Exception {
		specola("T1,T2,S5,S6");
		menu(1003, 1);
		si();
		difetto(0, 0);  // Nodo
		// specola 6 was inspecting P0002
		MySQLiteHelper.eseguiSQL("insert into dati_pezze_specola (pezza,pezzaMadre,specola,addetto,articolo,colore,densita,inizio) VALUES ('P0002','P0002',6,8,'ART00001','BLU',30,'"
				+ g.get_data_x_execQuery() + "')");
		// Reloading the tables must give each specola the piece open for it in dati_pezze_specola,
		// with only that piece's defects.
		new MySQLiteHelper(RuntimeEnvironment.getApplication()).carica_tabelle();
		clsMacchina s5 = g.lstMac.get(2), s6 = g.lstMac.get(3);
		assertEquals("P0001", s5.datiPez.pezza);
		assertEquals(1, s5.datiPez.lstDifetti.size());
		assertEquals("P0002", s6.datiPez.pezza);
		assertEquals(0, s6.datiPez.lstDifetti.size());
	}

	/**
	 * Loom 1 starts piece P0001, which queues it for the specola; then the specola is selected and
	 * inspection operator Verdi Luca starts its shift.
	 */
	private void specola() throws Exception {
		specola("T1,T2,S5");
	}

	private void specola(String macchine) throws Exception {
		server.load("dati/telai.sql");
		server.load("dati/specola.sql");
		avvia(macchine, "N");
		// Starts the first beam and piece on T1, the machine selected at start, in the same steps
		// as TelaioTest's iniziaSubbio(0).
		menu(1003, 4);
		lista(0);
		lista(0);
		si();
		assertEquals(1, righeLocali("select * from cfg_pezze_specola where pezza = 'P0001' and specola = 5"));

		ActivityMain.btnMacchina[2].performClick();
		attendi(0.5);
		assertEquals(5, g.macSel.tipo);
		menu(1003, 0);
		ActivityLista l = apri(ActivityLista.class);
		ListView lv = trova(l.getWindow().getDecorView(), ListView.class);
		// The operator list must hold both operators of specola.sql in this order, so that row 1
		// gives operator 7.
		assertArrayEquals(new Object[] {"Neri Sara", "Verdi Luca"}, new Object[] {lv.getItemAtPosition(0), lv.getItemAtPosition(1)});
		scegli(l, 1);
		torna(l);
		si();
	}

	/** A defect from the "Difetto" button: cause row, extra points, then the points button. */
	private void difetto(int riga, int piu) throws Exception {
		premi(1005);
		ActivityLista l = apri(ActivityLista.class);
		scegli(l, riga);
		// g.lstCauDif is in the list's row order, so its entry gives the row's text and base
		// points.
		clsCauDif cau = g.lstCauDif.get(riga);
		for (int i = 0; i < piu; i++) tasti(l, "+1");
		// For example, Barra's 3 points with piu 1 give a button reading "Barra " + g.nomi[28] +
		// "4".
		tasti(l, cau.descr + " " + g.nomi[28] + (cau.punti + piu));
		torna(l);
		si();
	}

	/**
	 * Counts rows in the app's local SQLite database, where esiste reads the server;
	 * try-with-resources closes the cursor.
	 */
	private int righeLocali(String sql) {
		try (Cursor c = MySQLiteHelper.myDataBase.rawQuery(sql, null)) {
			return c.getCount();
		}
	}
}
