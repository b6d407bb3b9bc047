/*
 * Runs one data-entry or display screen chosen by the integer "tipo" parsed from the launching
 * Intent, on a RelativeLayout built entirely in code. crea_layout creates the rows for that kind,
 * a shared on-screen digit keypad and the OK and exit buttons. MyClickHandler edits the selected
 * row in txt, while su_giu, through the select_label and deselect_label helpers of the shared
 * instance, moves that selection. OkClickHandler validates the entry for the current kind and
 * hands results back by writing fields of the shared globals instance before finishing, usually
 * with RESULT_OK. Some kinds instead send a query, read a scale or wait for a package list,
 * polling with Handler timers, and the configuration kind rewrites the station configuration file
 * on disk.
 */
package com.example.rdttel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * One Activity serves every kind listed in the TIPO_ constants; the per-kind widgets live in the
 * shared txt and chk arrays, so the same index means different fields on different screens and
 * every handler must branch on tipo.
 */
public class ActivityFunzioni extends Activity {
	
	RelativeLayout layout;
	/**
	 * Holds globals.getInstance(), fetched in onCreate; results go back to the caller through its
	 * fields (num, prg, rep, fuoriMisura, controlli and others), not through the result Intent,
	 * which is always created empty.
	 */
	globals g;
	/**
	 * Parsed from the "tipo" string extra; crea_layout rewrites TIPO_DSP_INIZIO_BARCODE to
	 * TIPO_DSP_INIZIO, so after layout only the plain value is ever seen by the handlers.
	 */
	int tipo;
	String titolo;
	/**
	 * Number of rows in txt the selection cycles through; at 1 su_giu does nothing and no up/down
	 * buttons are created, so single-field screens keep rowSel at 0.
	 */
	int rowCount = 1;
	/**
	 * Index in txt of the row currently highlighted; digits, backspace and the dot all act on
	 * txt[rowSel], and the selection-list kinds return it as g.indexDsp.
	 */
	int rowSel;
	/**
	 * Upper bound on the length a digit press may reach; a digit is ignored once the row already
	 * holds maxLen characters, but backspace and the dot are not limited by it.
	 */
	int maxLen;
	EditText note;
	/**
	 * Passed unchanged to select_label as the items-per-row argument; this screen only ever uses
	 * one item per row.
	 */
	int itemPerRiga=1;
	/**
	 * Seven slots reused per kind: the configuration screen fills all seven, list screens put one
	 * code per entry, and data-entry screens use the first few as input rows.
	 */
	TextView txt[] = new TextView[7];
	/**
	 * Which slots exist depends on the kind; chk[2] and chk[3] are created on the configuration
	 * screen only when g.tipoMacchine is 2, and chk[0] there only when the database is not the
	 * default one.
	 */
	CheckBox chk[] = new CheckBox[4];
	/**
	 * Indexed by button id: 0 to 9 for digits, then KEY_UP 10, KEY_BKS 11, KEY_DWN 12 and
	 * KEY_PUNTO 13, which is why it needs fourteen slots.
	 */
	private Button[] btn = new Button[14];
	/**
	 * Row height used by the package and tare lists; list row i sits at (i+2)*ALT3, so the first
	 * entry at 16 is just below the header row at 8.
	 */
	int ALT3 = 8;
	/**
	 * Machine-type digit shown on the configuration screen, derived from the first character of
	 * g.listaMacchine; OK compares the edited value with it to detect a change.
	 */
	String tipoMac;
	
	//Dichiarazione costanti
	static final int TIPO_PARTITE_TRAMA = 1;
	static final int TIPO_TIRELLA= 2;
	static final int TIPO_DENSITATRAMA = 3;
	static final int TIPO_VIS_PEZZA_IN_PROD = 4;
	static final int TIPO_INIZ_CAR_USC = 5;
	static final int TIPO_DSP_INIZIO = 6;
	static final int TIPO_DSP_INIZIO_BARCODE = 7;
	static final int TIPO_CAR_ING = 8;
	static final int TIPO_VIS_CARRELLO = 11;
	static final int TIPO_VIS_PARAMETRI = 12;
	static final int TIPO_VIS_NR_DISPO = 13;
	static final int TIPO_VIS_NR_DISPO_SEL = 14;
	static final int TIPO_VIS_COLLI = 15;
	static final int TIPO_VIS_TARE = 16;
	static final int TIPO_VIS_NR_DISPO_FIL = 20;
	static final int TIPO_MODIFICA_TITOLO = 21;
	static final int TIPO_MODIFICA_TESTE = 22;	
	static final int TIPO_DSP_KG = 23;
	static final int TIPO_LEVATA = 24;
	static final int TIPO_PESOROCCA = 25;	
	static final int TIPO_MT_SUBBIO= 27;
	static final int TIPO_PREP_ART = 28;
	static final int TIPO_DSP_MT = 30;
	static final int TIPO_TARA = 31;
	static final int TIPO_PESO = 32;
	static final int TIPO_FINE_DSP_LINEE= 33;
	static final int TIPO_CONTROLLI = 34;
	static final int TIPO_PESO_MODIFICA = 35;
	static final int TIPO_CONTROLLO_MODIFICA=36;
	static final int TIPO_WARNING=40;
	static final int TIPO_PW_TURNO = 46;
	static final int TIPO_PW_INIZ_INT = 47;
	static final int TIPO_PW_FINE_INT = 48;
	static final int TIPO_FILE_CONFIGURAZIONE = 49;
	static final int TIPO_USCITA_PROGRAMMA = 50;
	/**
	 * Key ids start above 9 so that the digit buttons can use their own digit as id and
	 * MyClickHandler can append v.getId() directly whenever it is below KEY_UP.
	 */
	static final int KEY_UP=10;
	static final int KEY_DWN=12;
	static final int KEY_BKS=11;
	static final int KEY_PUNTO=13;	
	/**
	 * These ids repeat digit values 1 to 5, which is harmless because each of these buttons gets
	 * its own listener and never reaches MyClickHandler.
	 */
	private static int BTN_OK=1;
	private static int BTN_ESCI=2;
	private static int BTN_PESO=3;
	private static int BTN_DELCOLLO=4;
	private static int BTN_RISTAMPA=5;
	/**
	 * Most outputs the operator may enter when starting a lot on a type-2 machine:
	 * g.macSel.maxOut, reduced by g.macSel.ric.out when ric.dsr is positive; for example 24 with 8
	 * already running gives 16.
	 */
	int maxOut;
	/**
	 * Entry of g.macSel.lstDspFin at g.indexDsp, loaded by the weight, tare and end-of-lines
	 * screens and read again by OkClickHandler for its tare and by NOTE.
	 */
	clsDatiDspFin dspF;
	/**
	 * Information label whose text depends on the kind; the weight check in OK also replaces it
	 * with a full-screen red label for the tolerance warning.
	 */
	TextView txtMod;
	/**
	 * Waiting overlay; created hidden for the password, configuration, trolley and lot-start
	 * kinds, or shown while the scale is read, and made visible while a query or reading is
	 * pending.
	 */
	TextView txtAttesa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			layout = new RelativeLayout(this);
			setContentView(layout);
			g = globals.getInstance();

	        Intent parentIntent = getIntent();
	        // getStringExtra returns a string, so a missing or non-numeric "tipo" makes parseInt
	        // throw; the catch below only logs it, and the activity stays up on an empty layout.
	        tipo = Integer.parseInt(parentIntent.getStringExtra("tipo"));
	        titolo = parentIntent.getStringExtra("titolo");
	        // The machine name is added only when a machine is selected, and never for exit,
	        // trolley view or package list; the parameters view gets the name without the
	        // nomi[110] word in front.
	        if (g.macSel != null && tipo != TIPO_USCITA_PROGRAMMA && tipo != TIPO_VIS_CARRELLO && tipo != TIPO_VIS_COLLI) {
	        	if (tipo != TIPO_VIS_PARAMETRI) {
	        		titolo  = titolo  + " " + g.nomi[110];
	        	}
	        	titolo  = titolo  + " " + g.macSel.macchina;
	        }

	        getWindow().getDecorView().setBackgroundColor(Color.rgb(costanti.sfondo_R,costanti.sfondo_G,costanti.sfondo_B));	        	        
	        // Must run after tipo and titolo are set, since it branches on tipo and puts titolo in
	        // the header.
	        crea_layout();	 
	        
	        // Landscape is forced on the emulator or when g.isLandscape is set; otherwise the
	        // requested orientation is left as it is.
	        if (costanti.Emulatore || g.isLandscape) {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
		} catch (Exception ex) {
			globals.getInstance().writeError("Fatal ActivityFunzioni onCreate", ex.toString());	        
		}
	}
 
	/**
	 * Builds the screen in three stages: the header strip, the widgets of the current kind from
	 * the switch, then the keypad and the OK and exit buttons chosen by a chain of tipo checks. A
	 * failure anywhere is logged with the kind, shown as a toast and closes the screen.
	 */
	private void crea_layout() {
		try {
			int TOP; int LAR1;  int LAR2; int ALT1; int ALT2; 
	        TextView txtH = g.add_TextView(this, layout, 0, titolo, g.FONT_SMALL, 0, 0, 100, 8, true, false, true);
	        txtH.setBackgroundColor(Color.CYAN);
	        // Defaults shared by most cases; individual cases override ALT1, LAR1 or TOP before
	        // placing their own rows.
	        TOP = 0;
	        ALT1 = 9;
	        LAR1 = 25;
			switch(tipo) {	
			// Configuration screen with seven editable rows: txt[0] access code, txt[1] station
			// number, txt[2] machine list, txt[3] machine type, txt[4] I/O position, txt[5] server
			// and txt[6] date format, plus checkboxes for the input boards and the default
			// database.
			case TIPO_FILE_CONFIGURAZIONE:
				maxLen = 23;
				rowCount = 7;
				LAR2 = 50;
				ALT1 = 7;
				
		        g.add_TextView(this, layout, 4, g.myMsg(119), g.FONT_SMALL, 5, 10, 45, ALT1, false, false, false);		        		        
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, LAR2, 10, 10, ALT1, false, false, false);
		        // When g.chiediPWPerUscire is false the code field is filled in advance with the
		        // fixed code checked by OK, so the operator only has to confirm.
		        if (!g.chiediPWPerUscire) {
			        txt[0].setText("7162");
		        }
		        chk[1]= g.add_CheckBox(this, layout, 2, "Scheda TexInp", g.FONT_SMALL, 70, 10, 30, ALT1, false);
		        chk[1].setBackgroundColor(Color.rgb(255, 255, 0));
		        // Shows the current g.esisteTexInput so that OK can detect a change by comparing
		        // the box with the stored flag.
		        chk[1].setChecked(g.esisteTexInput);
		        
		        txt[0].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		        g.add_TextView(this, layout, 4, g.myMsg(288), g.FONT_SMALL, 5, 17, 45, ALT1, false, false, false);
		        txt[1] = g.add_TextView(this, layout, 4, g.nrPostazione.toString(), g.FONT_SMALL, LAR2, 17, 5, ALT1, false, false, false);
		        if (g.tipoMacchine == 2) {
			        chk[2]= g.add_CheckBox(this, layout, 2, "Scheda Moxa", g.FONT_SMALL, 70, 17, 30, ALT1, false);
			        chk[2].setBackgroundColor(Color.rgb(255, 255, 0));
			        chk[2].setChecked(g.isMoxa);
		        }		        
		        g.add_TextView(this, layout, 4, g.myMsg(129), g.FONT_SMALL, 5, 24, 45, ALT1, false, false, false);
		        // The list is shown without g.prefix and with dots for commas, because the keypad
		        // offers a dot but no comma; OK reverses it, so with prefix X the list X1,X2
		        // appears as 1.2 and is rebuilt as X1,X2.
		        txt[2] = g.add_TextView(this, layout, 4, g.listaMacchine.replace(g.prefix,"").replace(",","."), g.FONT_SMALL, LAR2, 24, LAR2, ALT1, false, false, false);
		        txt[1] = g.add_TextView(this, layout, 4, g.nrPostazione.toString(), g.FONT_SMALL, LAR2, 17, 5, ALT1, false, false, false);
		        if (g.tipoMacchine == 2) {
			        chk[3]= g.add_CheckBox(this, layout, 2, "N Schede Moxa", g.FONT_SMALL, 70, 24, 30, ALT1, false);
			        chk[3].setBackgroundColor(Color.rgb(255, 255, 0));
			        chk[3].setChecked(g.isMoxaN);
		        }
		        g.add_TextView(this, layout, 4, "Tipo macchine: ", g.FONT_SMALL, 5, 31, 45, ALT1, false, false, false);
		        // Type digit from the first character of the machine list: the preparation prefix
		        // gives 4, finishing 3, spinning 2, anything else 1; an empty list makes substring
		        // throw and the screen closes.
		        tipoMac = "1";
		        if (g.listaMacchine.substring(0, 1).equals(clsMacchina.PREFIX_PREPARAZIONE)) {
		        	tipoMac = String.valueOf(4);
		        } else if (g.listaMacchine.substring(0, 1).equals(clsMacchina.PREFIX_FINISSAGGIO)) {
		        	tipoMac = String.valueOf(3);
		        } else if (g.listaMacchine.substring(0, 1).equals(clsMacchina.PREFIX_FILATURA)) {
		        	tipoMac = String.valueOf(2);
		        }
		        txt[3] = g.add_TextView(this, layout, 4, tipoMac, g.FONT_SMALL, 35, 31, 5, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, "1=Tessitura,2=Preparazione,3=Finissaggio,4=Filatura", g.FONT_EXTRASMALL, 45, 31, 55, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(210), g.FONT_SMALL, 5, 38, 45, ALT1, false, false, false);
		        txt[4] = g.add_TextView(this, layout, 4, g.IOPosition, g.FONT_SMALL, LAR2, 38, LAR2, ALT1, false, false, false);	        
		        // Position of the first "/" in the connection string; the text before it is shown
		        // as the server, and a string without "/" gives -1, so substring throws and the
		        // layout catch closes the screen.
		        int n = g.connString.indexOf("/");
		        g.add_TextView(this, layout, 4, g.myMsg(162), g.FONT_SMALL, 5, 45, 45, ALT1, false, false, false);
		        txt[5] = g.add_TextView(this, layout, 4, g.connString.substring(0,n), g.FONT_SMALL, LAR2, 45, LAR2, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(163), g.FONT_SMALL, 5, 52, 45, ALT1, false, false, false);
		        // The date format is edited as a digit: "MMDD" shows as 0 and any other stored
		        // format as 1.
		        txt[6] = g.add_TextView(this, layout, 4, (g.formatoData.equals("MMDD") ? "0" : "1"), g.FONT_SMALL, LAR2, 52, LAR1, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, "Database:", g.FONT_SMALL, 5, 59, 45, ALT1, false, false, false);
		        // Database name taken between the first "/" and the next ";", so
		        // "srv/Plant;instance=" yields "Plant"; a missing ";" makes substring throw.
		        String nomeDb = g.connString.substring(n);
		        nomeDb = nomeDb.substring(1,nomeDb.indexOf(";"));
		        g.add_TextView(this, layout, 4, nomeDb, g.FONT_SMALL, LAR2, 59, 50, ALT1, false, false, false);
		        // The default-database checkbox appears only when the current name is not
		        // RdtServer in any letter case; otherwise chk[0] stays null, which OK tests before
		        // reading it.
		        if (!nomeDb.toUpperCase().equals("RDTSERVER")) {
			        chk[0]= g.add_CheckBox(this, layout, 2, "Default Db", g.FONT_SMALL, 25, 59, LAR1, ALT1, false);
			        chk[0].setBackgroundColor(Color.rgb(255, 0, 0));
		        }		        
		        break;	
			// Password screens share one masked four-character field; only the exit kind is
			// pre-filled, and only when g.chiediPWPerUscire is false.
			case TIPO_USCITA_PROGRAMMA:
			case TIPO_PW_TURNO:
			case TIPO_PW_FINE_INT:
			case TIPO_PW_INIZ_INT:				
				maxLen = 4;
		        g.add_TextView(this, layout, 4, g.myMsg(119), g.FONT_SMALL, 5, 10, 50, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 60, 10, LAR1, ALT1, true, false, false);
		        txt[0].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        if (tipo == TIPO_USCITA_PROGRAMMA && !g.chiediPWPerUscire) {
		        	txt[0].setText("7162");
		        }		        
				break;
			case TIPO_WARNING:
				// Three lines: a warning, the piece with its number, and the metres with two
				// decimals.
				TextView txtAvviso = g.add_TextView(this, layout, 4, g.nomi[111] + System.getProperty("line.separator") + g.nomi[70]  + " " + g.macSel.datiPez.pezza + System.getProperty("line.separator")
						+ g.nomi[74]  + " " + g.format_metri(g.macSel.datiPez.metri, 2), g.FONT_VERY_LARGE, 0, TOP+10, 100, 70, true, true, true);
				txtAvviso.setBackgroundColor(Color.RED);
				break;
			// Read-only view of machine settings; finish does not stop this method, so the return
			// is needed to avoid dereferencing the missing machine below.
			case TIPO_VIS_PARAMETRI:
				if (g.macSel==null) {
					finish();
					return;
				}
				LAR1 = 60;
				ALT1 = 9;
				int DIM1 = 65;
				int DIM2 = 35;
				// Rows depend on the machine type 1 to 4; any other value leaves only the header
				// and the exit button.
				switch(g.macSel.tipo) {
				case 1:
					g.add_TextView(this, layout, 4, g.myMsg(21), g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.tirelle), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					// Each type-1 row is placed one ALT1 lower than the last by advancing TOP, so
					// the first row lands at 9 and the ninth at 81.
					TOP +=ALT1;
					g.add_TextView(this, layout, 4, g.myMsg(170), g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.metriSdopp), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					TOP +=ALT1;
					g.add_TextView(this, layout, 4, g.myMsg(171), g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.pezzeMultiple), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					TOP +=ALT1;
					g.add_TextView(this, layout, 4, g.myMsg(172), g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiInvioDati), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					TOP +=ALT1;
					g.add_TextView(this, layout, 4, g.myMsg(173), g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiAttesa), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					TOP +=ALT1;
					g.add_TextView(this, layout, 4, g.myMsg(174), g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiNCod), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					TOP +=ALT1;
					g.add_TextView(this, layout, 4, g.myMsg(175), g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.battuteMarcia), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					TOP +=ALT1;
					g.add_TextView(this, layout, 4, g.myMsg(176), g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.segnali), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					TOP +=ALT1;
					g.add_TextView(this, layout, 4, "Indice :", g.FONT_SMALL, 5, TOP + ALT1, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.indice)+"/"+String.valueOf(g.macSel.indiceScheda), g.FONT_SMALL, DIM1, TOP + ALT1, DIM2, ALT1, false, false, false);
					break;
				case 2:
					int DIM3 = 45;
					int DIM4 = 30;
				    ALT1 = 7;
					DIM1 = 50;
					g.add_TextView(this, layout, 4, g.myMsg(301), g.FONT_SMALL, 5, 10, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.maxOut), g.FONT_SMALL, DIM1, 10, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(172), g.FONT_SMALL, 5, 17, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiInvioDati), g.FONT_SMALL, DIM1, 17, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(173), g.FONT_SMALL, 5, 24, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiAttesa), g.FONT_SMALL, DIM1, 24, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(237), g.FONT_SMALL, 5, 31, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.secLev), g.FONT_SMALL, DIM1, 31, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(238), g.FONT_SMALL, 5, 38, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.secFtl), g.FONT_SMALL, DIM1, 38, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(239), g.FONT_SMALL, 5, 45, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, (g.macSel.isMultiDispo ? g.nomi[167] : g.nomi[168]), g.FONT_SMALL, DIM1, 45, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(240), g.FONT_SMALL, 5, 52, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, (g.macSel.isCambioPartita ? g.nomi[167] : g.nomi[168]), g.FONT_SMALL, DIM1, 52, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(227), g.FONT_SMALL, 5, 59, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, (g.macSel.isChgTitolo ? g.nomi[167] : g.nomi[168]), g.FONT_SMALL, DIM1, 59, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(299), g.FONT_SMALL, 5, 66, DIM3, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, (g.macSel.isLevataUnica ? g.nomi[167] : g.nomi[168]), g.FONT_SMALL, DIM1, 66, DIM4, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(298), g.FONT_SMALL, 5, 73, DIM3, ALT1, false, false, false);
					// Later checks overwrite earlier ones, so two Moxa boards win over one and one
					// wins over the input board; with coeff 3 and isMoxaN the label reads "2 MOXA
					// 3/4".
					String moxa = "Nessuna";
					if (g.esisteTexInput) {
						moxa = "TexInput";
					}
					if (g.isMoxa) {
						moxa = "MOXA " + String.valueOf((int)(g.macSel.coeff));	
					}
					if (g.isMoxaN) {
						moxa = "2 MOXA " + String.valueOf((int)(g.macSel.coeff)) + "/" + String.valueOf((int)(g.macSel.coeff+1));	
					}
					g.add_TextView(this, layout, 4, moxa, g.FONT_SMALL, DIM1, 73, DIM4, ALT1, false, false, false);					
					break;
				case 3:
					DIM1 = 45;
				    ALT1 = 7;
					g.add_TextView(this, layout, 4, g.myMsg(239), g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.isMultiDispo), g.FONT_SMALL, DIM1, 10, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(134), g.FONT_SMALL, 5, 17, 40, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.isCarUsc), g.FONT_SMALL, DIM1, 17, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(178), g.FONT_SMALL, 5, 24, 40, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.isCheckLavPrima), g.FONT_SMALL, DIM1, 24, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(172), g.FONT_SMALL, 5, 31, 40, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiInvioDati), g.FONT_SMALL, DIM1, 31, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(173), g.FONT_SMALL, 5, 38, 40, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiAttesa), g.FONT_SMALL, DIM1, 38, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(97), g.FONT_SMALL, 5, 45, 40, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.lunghezza), g.FONT_SMALL, DIM1, 45, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(169), g.FONT_SMALL, 5, 52, 40, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.percMetriSup), g.FONT_SMALL, DIM1, 52, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.nomi[98] + " - " + g.myMsg(99), g.FONT_SMALL, 5, 59, 40, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.conti_giro) + " - " +  String.valueOf(g.macSel.mm_giro), g.FONT_SMALL, DIM1, 59, DIM2, ALT1, false, false, false);
					// Extra rows shown only with g.prm.lineeMaiano; the address row also needs
					// myAddress above 0, and one of two fixed network prefixes is chosen by the
					// machine name, the second for machines 11 and 41.
					if (g.prm.lineeMaiano) {
						g.add_TextView(this, layout, 4, g.nomi[214] + " (min/max):", g.FONT_SMALL, 5, 66, 40, ALT1, false, false, false);
						g.add_TextView(this, layout, 4, String.valueOf(g.macSel.collo) + " (" + String.valueOf(g.macSel.colloMin) + ":" + String.valueOf(g.macSel.colloMax) + ")", g.FONT_VERYSMALL, DIM1, 66, DIM2, ALT1, false, false, false);
						if (g.macSel.myAddress > 0) {
							g.add_TextView(this, layout, 4, g.myMsg(287) , g.FONT_SMALL, 5, 73, 40, ALT1, false, false, false);
							String address = "10.11.45.";
							if (g.macSel.macchina.equals("11") || g.macSel.macchina.equals("41")) {
								address = "10.11.56.";
							}
							g.add_TextView(this, layout, 4, address + String.valueOf(g.macSel.myAddress), g.FONT_SMALL, DIM1, 73, DIM2, ALT1, false, false, false);
						}
					}
					break;
				// DIM1 keeps the 65 set before the inner switch, so values line up with those of
				// type 1.
				case 4:
					ALT1 = 8;
					g.add_TextView(this, layout, 4, g.myMsg(172), g.FONT_SMALL, 5, 10, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiInvioDati), g.FONT_SMALL, DIM1, 10, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(173), g.FONT_SMALL, 5, 18, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.prm.minutiAttesa), g.FONT_SMALL, DIM1, 18, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(98), g.FONT_SMALL, 5, 26, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.conti_giro), g.FONT_SMALL, DIM1, 26, DIM2, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, g.myMsg(99), g.FONT_SMALL, 5, 34, LAR1, ALT1, false, false, false);
					g.add_TextView(this, layout, 4, String.valueOf(g.macSel.mm_giro), g.FONT_SMALL, DIM1, 34, DIM2, ALT1, false, false, false);	
					break;
				}
				break;
			// End-of-lines screen: the checkbox toggles g.prg between "1" and "0" through
			// SaldataClickHandler, and g.prg and the lot note start as "0" and empty so that an
			// untouched screen returns those defaults.
			case TIPO_FINE_DSP_LINEE:
				dspF = g.macSel.lstDspFin.get(g.indexDsp);
				chk[0] = g.add_CheckBox(this, layout, 2, "", g.FONT_SMALL, 5, 10, 90, ALT1, false);
				chk[0].setOnClickListener(new SaldataClickHandler());
				txtMod = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 5, 20, 90, ALT1, false, false, false);
				// set_avviso writes into both chk[0] and txtMod, so both must already exist at
				// this point.
				set_avviso(dspF);
				g.prg = "0";
				dspF.note = "";
				// The NOTE button only focuses and clears the note field and opens the soft
				// keyboard; the text is copied into dspF.note only when OK is pressed.
				g.add_button(this, layout, 1, "NOTE", Color.GREEN, g.FONT_VERYSMALL, 0, 0, 15, 10, new NoteDispoHandler(), null);				
				note = g.add_EditText(this, layout, 1, "", g.FONT_EXTRASMALL, 5, 30, 90, ALT1, false, false, false);
				note.setMaxLines(1);					
				break;				
			// Trolley kinds share one field of up to four digits; OK sends trolley view and entry
			// as query 104, while the exit-trolley kind just returns the number.
			case TIPO_CAR_ING:
			case TIPO_INIZ_CAR_USC:	
			case TIPO_VIS_CARRELLO:
				maxLen = 4;
		        g.add_TextView(this, layout, 4, g.myMsg(134), g.FONT_SMALL, 5, 10, 50, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 60, 10, LAR1, ALT1, true, false, false);
		        break;			
			// Quality-control screen with six fields; g.controlli is reset to "0" for all six
			// first, and in modify mode only values above zero from the selected clsControllo are
			// shown and copied, so zeros stay empty fields and "0" entries.
			case TIPO_CONTROLLI:
			case TIPO_CONTROLLO_MODIFICA:
				maxLen = 6;
		        g.add_TextView(this, layout, 4, "SPESSORE (MM):", g.FONT_SMALL, 5, 10, 50, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 10, LAR1, ALT1, true, false, false);
		        g.add_TextView(this, layout, 4, "ALTEZZA ROTOLI (CM):", g.FONT_SMALL, 5, 19, 50, ALT1, false, false, false);
		        txt[1] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 19, LAR1, ALT1, true, false, false);
		        g.add_TextView(this, layout, 4, "LUNGHEZZA LASTRA (CM):", g.FONT_SMALL, 5, 28, 50, ALT1, false, false, false);
		        txt[2] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 28, LAR1, ALT1, true, false, false);
		        g.add_TextView(this, layout, 4, "LARGHEZZA LASTRA (CM):", g.FONT_SMALL, 5, 37, 50, ALT1, false, false, false);
		        txt[3] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 37, LAR1, ALT1, true, false, false);
		        g.add_TextView(this, layout, 4, "PESO LASTRA (GR):", g.FONT_SMALL, 5, 46, 50, ALT1, false, false, false);
		        txt[4] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 46, LAR1, ALT1, true, false, false);
		        g.add_TextView(this, layout, 4, "PESO (GR/MQ):", g.FONT_SMALL, 5, 55, 50, ALT1, false, false, false);
		        txt[5] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 55, LAR1, ALT1, true, false, false);
			    for (int i=0; i<=5; i++) {
			    	g.controlli[i] = "0";
			    }					
			    if (tipo == TIPO_CONTROLLO_MODIFICA) {
			    	clsControllo con = g.lstControlli.get(g.itemSel);
			        if (con.val1>0) {
			        	txt[0].setText(String.valueOf(con.val1));
			        	g.controlli[0] = String.valueOf(con.val1);
			        }
			        if (con.val2>0) {
			        	txt[1].setText(String.valueOf(con.val2));
			        	g.controlli[1] = String.valueOf(con.val2);
			        }
			        if (con.val3>0) {
			        	txt[2].setText(String.valueOf(con.val3));
			        	g.controlli[2] = String.valueOf(con.val3);
			        }
			        if (con.val4>0) {
			        	txt[3].setText(String.valueOf(con.val4));
			        	g.controlli[3] = String.valueOf(con.val4);
			        }
			        if (con.val5>0) {
			        	txt[4].setText(String.valueOf(con.val5));
			        	g.controlli[4] = String.valueOf(con.val5);
			        }
			        if (con.val6>0) {
			        	txt[5].setText(String.valueOf(con.val6));
			        	g.controlli[5] = String.valueOf(con.val6);
			        }			        
			    }				    
			    rowCount = 6;
				break;
			// Package weighing: txt[0] gross weight, txt[1] out-of-size measure under chk[0],
			// txt[2] allowance under chk[1], and chk[2] for other defects; g.prg records the
			// choice as "-1" none, "2" allowance or "3" other defects.
			case TIPO_PESO_MODIFICA:
			case TIPO_PESO:
				maxLen = 6;
	    		dspF = g.macSel.lstDspFin.get(g.indexDsp);
			    txtMod = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 5, 10, 90, ALT1, false, false, false);
			    set_info_dsp(dspF);
			    // Resetting these before the modify preload means a package without out-of-size,
			    // allowance or cause returns "0", "0" and "-1".
			    g.fuoriMisura = "0";
			    g.rep = "0";
			    g.prg = "-1";
		        g.add_TextView(this, layout, 4, g.nomi[246] + " " + g.nomi[201] + ":", g.FONT_SMALL, 5, 20, 50, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 20, LAR1, ALT1, true, false, false);
		        chk[0] = g.add_CheckBox(this, layout, 2, g.difFinDescr[0] + " " + (dspF.numero == 1 ? g.nomi[49] : g.nomi[211]) + ":", g.FONT_SMALL, 5, 30, 45, ALT1, false);
		        chk[0].setOnClickListener(new FuoriMisuraClickHandler());
		        txt[1] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 30, LAR1, ALT1, true, false, false);
		        txt[1].setVisibility(View.VISIBLE);
		        chk[1] = g.add_CheckBox(this, layout, 2, g.difFinDescr[1] + " " + g.nomi[49], g.FONT_SMALL, 5, 40, 40, ALT1, false);
		        chk[1].setOnClickListener(new AbbuonoClickHandler());
		        txt[2] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 40, LAR1, ALT1, true, false, false);
		        txt[2].setVisibility(View.VISIBLE);
		        chk[2] = g.add_CheckBox(this, layout, 2, g.nomi[108], g.FONT_SMALL, 5, 50, 40, ALT1, false);
		        chk[2].setOnClickListener(new AltriDifettiClickHandler());
	            // Three rows so the up and down keys cycle through gross weight, out-of-size and
	            // allowance.
	            rowCount = 3;
			    // Only a new weighing on a machine with a scale address gets the read button and
			    // an immediate reading; txtAttesa is created first because chiedi_peso makes it
			    // visible.
			    if (tipo == TIPO_PESO) {
				    if (g.macSel.myAddress > 0) {
				    	g.add_button(this, layout, BTN_PESO, g.nomi[246], Color.GREEN, g.FONT_SMALL, 40, 90, 25, 10, new ChiediPesoClickHandler(), null);
				    	txtAttesa = g.add_TextView(this, layout, 4, g.nomi[117], g.FONT_VERY_LARGE, 10, 40, 80, 30, true, true, true);
				    	chiedi_peso();
				    }
			    } else {
			    	// Modify mode reloads the chosen package; the gross weight shown is chili plus
			    	// tara through format_metri with one decimal, for example 12.3 and 0.7 give
			    	// 13.0.
			    	clsCollo col = g.lstColli.get(g.itemSel);
			    	txt[0].setText(g.format_metri((col.chili + col.tara), 1));
			    	if (col.fuoriMisura > 0) {
			    		chk[0].setChecked(true);
			    		txt[1].setText(String.valueOf(col.fuoriMisura));
					    g.fuoriMisura = String.valueOf(col.fuoriMisura);
			    	}
			    	if (col.abbuono > 0) {
			    		chk[1].setChecked(true);
			    		g.prg = "2";
			    		txt[2].setText(String.valueOf(col.abbuono));
			    	}
			    	// Cause 102 is not shown as another defect; other causes are looked up at
			    	// causale minus 101 in g.lstDifFin, so cause 105 reads entry 4.
			    	if (col.causale > 0 && col.causale != 102) {
			    		chk[2].setChecked(true);
			    		g.prg = "3";
					    txt[3] = g.add_TextView(this, layout, 4, String.valueOf(g.lstDifFin.get(col.causale-101).descr), g.FONT_VERYSMALL, 50, 50, 50, ALT1, false, false, true);
			    	}	
			    	// Both flags are cleared so that only a press of the delete or reprint button
			    	// can set them before the screen closes.
			    	g.delCollo = false;
			    	g.ristampaCollo = false;
			    	// The first package in the list gets a delete button; any other package in
			    	// modify mode gets a reprint button instead.
			    	if (g.itemSel == 0) {
					    g.add_button(this, layout, BTN_DELCOLLO, g.nomi[104], Color.YELLOW, g.FONT_SMALL, 40, 90, 25, 10, new EliminaColloClickHandler(), null);			    		
			    	} else if (tipo == TIPO_PESO_MODIFICA) {
					    g.add_button(this, layout, BTN_RISTAMPA, g.nomi[247], Color.BLUE, g.FONT_SMALL, 40, 90, 25, 10, new RistampaColloClickHandler(), null);			    		
			    	}
			    }
			    break;
			// Tare entry for the selected lot; the label includes the current tare in brackets
			// only when it is above zero.
			case TIPO_TARA:
				maxLen = 6;
			    txtMod = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 5, 10, 50, ALT1, false, false, false);
			    txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 60, 10, LAR1, ALT1, true, false, false);
	    		dspF = g.macSel.lstDspFin.get(g.indexDsp);
			    String tara1 = g.nomi[245] + " " + g.nomi[137] + " " + g.get_cod_dsp_fin(dspF) + " " + g.nomi[201];
			    if (dspF.tara>0) {
			    	tara1 += " ("+String.valueOf(dspF.tara)+")"; 
			    }
			    txtMod.setText(tara1 + " :");			    	
			    break;
			// Kilogram entry pre-filled with kg_disposti of the selected spinning lot at
			// g.itemSel.
			case TIPO_DSP_KG:
				maxLen = 6;
			    txtMod = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 5, 10, 50, ALT1, false, false, false);
			    txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 60, 10, LAR1, ALT1, true, false, false);
			    clsDatiDspFil dsp_kg;
			    dsp_kg = g.macSel.ric.lstDspFil.get(g.itemSel);
			    txt[0].setText(String.valueOf(dsp_kg.kg_disposti));
			    txtMod.setText(get_lab_kg(dsp_kg));
			    break;
			// Count edit: the field starts from titoloNew of the selected lot, and chk[0] switches
			// both the label and the value between the count and 1000 divided by it.
			case TIPO_MODIFICA_TITOLO:
				maxLen = 6;
			    clsDatiDspFil dsp_tit;
			    dsp_tit = g.macSel.ric.lstDspFil.get(g.itemSel);
			    txtMod = g.add_TextView(this, layout, 4, get_lab_titolo(dsp_tit), g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
			    txt[0] = g.add_TextView(this, layout, 4, String.valueOf(g.macSel.ric.lstDspFil.get(g.itemSel).titoloNew), g.FONT_SMALL, 50, 10, LAR1, ALT1, true, false, false);
		        chk[0] = g.add_CheckBox(this, layout, 2, g.nomi[241], g.FONT_SMALL, 5, TOP + 35, 60, ALT1, false);
		        chk[0].setOnClickListener(new FattProdClickHandler());
			    break;
			case TIPO_MODIFICA_TESTE:
				maxLen = 3;
			    clsDatiDspFil dsp_te;
			    dsp_te = g.macSel.ric.lstDspFil.get(g.itemSel);
			    txtMod = g.add_TextView(this, layout, 4, get_lab_teste(dsp_te), g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
			    txt[0] = g.add_TextView(this, layout, 4, String.valueOf(dsp_te.outNew), g.FONT_SMALL, 50, 10, LAR1, ALT1, true, false, false);
			    break;
			// Lot start, also reached from a barcode scan, which pre-fills the lot number with
			// g.num. Type 3 adds a pieces row, type 2 adds pieces and outputs plus an optional
			// section row that pushes the checkboxes down by 10, and type 4 keeps one row.
			case TIPO_DSP_INIZIO:
			case TIPO_DSP_INIZIO_BARCODE:
				maxLen = 6;
				ALT1 = 8;
				LAR2 = 35;
				TOP = 35;
		        g.add_TextView(this, layout, 4, g.myMsg(132), g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 50, 10, LAR2, ALT1, true, false, false);
			    if (tipo == TIPO_DSP_INIZIO_BARCODE) {
			    	txt[0].setText(g.num);
			    }
			    if (g.macSel.tipo == 3) {
	            	rowCount = 2;
			        g.add_TextView(this, layout, 4, g.myMsg(136), g.FONT_SMALL, 5, 18, 40, ALT1, false, false, false);
			        txt[1] = g.add_TextView(this, layout, 4, "1", g.FONT_SMALL, 50, 18, LAR2, ALT1, true, false, false);
			    } else if (g.macSel.tipo == 2) {
	            	rowCount = 3;
			        g.add_TextView(this, layout, 4, g.myMsg(136), g.FONT_SMALL, 5, 18, 40, ALT1, false, false, false);
			        txt[1] = g.add_TextView(this, layout, 4, "1", g.FONT_SMALL, 50, 18, LAR2, ALT1, true, false, false);
			        g.add_TextView(this, layout, 4, g.myMsg(301), g.FONT_SMALL, 5, 26, 40, ALT1, false, false, false);
			        maxOut = g.macSel.maxOut;
			        // Outputs already in use are subtracted when a lot is running, so for example
			        // maxOut 24 with ric.out 8 offers 16.
			        if (g.macSel.ric.dsr>0) {
			        	maxOut -= g.macSel.ric.out;
			        }
			        txt[2] = g.add_TextView(this, layout, 4, String.valueOf(maxOut), g.FONT_SMALL, 50, 26, LAR2, ALT1, true, false, false);
			        
			        if (g.macSel.isGestioneSezioni) {
			        	rowCount ++;
				        g.add_TextView(this, layout, 4, g.myMsg(294), g.FONT_SMALL, 5, 34, 40, ALT1, false, false, false);
				        txt[3] = g.add_TextView(this, layout, 4, "1", g.FONT_SMALL, 50, 34, LAR2, ALT1, true, false, false);
				        TOP += 10;
			        }
			    } else if (g.macSel.tipo == 4) {
			    	rowCount = 1;
			    }
			    // Types 2 and 3 get chk[0]; type 2 also gets chk[1], while on type 3 with
			    // lineeMaiano chk[0] is hidden but still exists and stays unchecked, so OK sends
			    // ril "N".
			    if (g.macSel.tipo != 4) {
			        chk[0]= g.add_CheckBox(this, layout, 2, g.nomi[138], g.FONT_SMALL, 5, TOP, 60, ALT1, false);
			        if (g.macSel.tipo == 2) {
			        	chk[1]= g.add_CheckBox(this, layout, 2, g.nomi[207], g.FONT_SMALL, 50, TOP, 60, ALT1, false);
			        } else if (g.prm.lineeMaiano) {
			        	chk[0].setVisibility(View.INVISIBLE);
			        }
			    }
			    // From here on the barcode variant is handled as a plain lot start by the overlay
			    // check below and by OkClickHandler.
			    tipo = TIPO_DSP_INIZIO;
				break;
			case TIPO_LEVATA:
			    rowCount = 1;
				maxLen = 3;
				// Index and list size are logged before the lookup because an index past the end
				// makes get throw, which the layout catch turns into a toast and closes the
				// screen.
				g.writeError("Levata", "Index " + String.valueOf(g.indexDsp) + " su " + g.macSel.ric.lstDspFil.size());
				if (g.indexDsp>=g.macSel.ric.lstDspFil.size()) {
					g.writeError("Levata", "Errore?");
				}
				clsDatiDspFil dsp_lev;
				dsp_lev = g.macSel.ric.lstDspFil.get(g.indexDsp);
		        g.add_TextView(this, layout, 4, g.nomi[293] + " " + g.cod_dsp_fil(dsp_lev.dsp, dsp_lev.sigla), g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, String.valueOf(dsp_lev.out), g.FONT_SMALL, 50, 10, LAR1, ALT1, true, false, false);
			    break;
			// Bobbin weight in grams, shown truncated to an integer and limited to four digits.
			case TIPO_PESOROCCA:
			    rowCount = 1;
				maxLen = 4;
			    clsDatiDspFil dsp_rocca;		    
				dsp_rocca = g.macSel.ric.lstDspFil.get(g.indexDsp);
		        g.add_TextView(this, layout, 4, g.nomi[230] + " (gr) " + g.cod_dsp_fil(dsp_rocca.dsp, dsp_rocca.sigla), g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, String.valueOf((int)dsp_rocca.gr_rocca), g.FONT_SMALL, 50, 10, LAR1, ALT1, true, false, false);
		        break;
			// Metres entry always targets the last lot of lstDspFin; an empty list makes the
			// lookup throw and the screen close.
			case TIPO_DSP_MT:
			    maxLen = 6;
			    txtMod = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 5, 10, 50, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 60, 10, LAR1, ALT1, true, false, false);
		        clsDatiDspFin dsp_mt = g.macSel.lstDspFin.get(g.macSel.lstDspFin.size()-1);
		        txt[0].setText("");
		        txtMod.setText(g.nomi[137] + " " + g.cod_dsp_fin(dsp_mt.rep, dsp_mt.num, dsp_mt.prg) + " (" + g.nomi[74] + " " + String.valueOf(dsp_mt.mt_disposti) + ") :");
		        break;
			// Read-only summary of the piece in production; it gets no keypad and no OK button.
			case TIPO_VIS_PEZZA_IN_PROD:
				int COL2 = 45;
		        g.add_TextView(this, layout, 4, g.myMsg(71), g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, String.valueOf(g.macSel.datiPez.subbio), g.FONT_SMALL, COL2, 10, 50, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(70), g.FONT_SMALL, 5, 19, 40, ALT1, false, false, false);
		        String myPezza = g.macSel.datiPez.pezza;
		        // A null pezzaMadre makes trim throw; the catch leaves the piece shown without the
		        // parent piece in brackets.
		        try {
		        	if (!g.macSel.datiPez.pezzaMadre.trim().equals("")) {
		        		myPezza = myPezza + " (" + g.macSel.datiPez.pezzaMadre + ")";
		        	}
		        } catch (Exception e) {
		        	// pezza madre non disponibile: si mostra solo la pezza
		        }
		        g.add_TextView(this, layout, 4, myPezza, g.FONT_SMALL, COL2, 19, 50, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(46), g.FONT_VERYSMALL, 5, 28, 50, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, String.valueOf(g.format_data_ora_meno(g.macSel.datiPez.inizio, true, true)), g.FONT_VERYSMALL, COL2, 28, 60, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(68), g.FONT_VERYSMALL, 5, 37, 50, ALT1, false, false, false);
		        if (g.macSel.datiPez.inizioPrevisto != null) {
		        	g.add_TextView(this, layout, 4, String.valueOf(g.format_data_ora_meno(g.macSel.datiPez.inizioPrevisto, true, true)), g.FONT_VERYSMALL, COL2, 37, 60, ALT1, false, false, false);
		        }
		        g.add_TextView(this, layout, 4, g.myMsg(72), g.FONT_SMALL, 5, 46, 40, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, String.valueOf(g.macSel.datiPez.articolo), g.FONT_EXTRASMALL, 25, 44, 75, 13, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(73), g.FONT_SMALL, 5, 55, 40, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, String.valueOf(g.macSel.datiPez.variante), g.FONT_SMALL, COL2, 55, 50, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(54), g.FONT_SMALL, 5, 64, 40, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.macSel.datiPez.trama1 + " " + g.macSel.datiPez.trama2 + " " + g.macSel.datiPez.trama3, g.FONT_SMALL, COL2, 64, 50, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(79), g.FONT_SMALL, 5, 73, 40, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, String.valueOf(g.fermate_pezza()), g.FONT_SMALL, COL2, 73, 50, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(74), g.FONT_SMALL, 5, 82, 40, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.format_metri2(g.macSel.datiPez.metri, g.macSel.datiPez.metriTeorici), g.FONT_SMALL, COL2, 82, 50, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(56), g.FONT_SMALL, 5, 91, 40, ALT1, false, false, false);
		        g.add_TextView(this, layout, 4, String.valueOf(g.macSel.datiPez.densita), g.FONT_SMALL, COL2, 91, 50, ALT1, false, false, false);
				break;
			// List views: the selection kinds set rowCount to the list size so up and down walk
			// the entries, while the plain kind keeps one row and gets no OK. Type 3 lists
			// lstDspFin and type 2 lists ric.lstDspFil.
			case TIPO_VIS_NR_DISPO_FIL:
			case TIPO_VIS_NR_DISPO_SEL:	
			case TIPO_VIS_NR_DISPO:		
			    ALT2 = 7;
		        if (tipo == TIPO_VIS_NR_DISPO_SEL) {
			        rowCount = g.macSel.lstDspFin.size();
		        }
		        if (tipo == TIPO_VIS_NR_DISPO_FIL) {
			        rowCount = g.macSel.ric.lstDspFil.size();
		        }
			    
			    if (g.macSel.tipo == 3) {
			        g.add_TextViewColor(this, layout, 4, g.nomi[132], g.FONT_SMALL, 5, ALT2, 40, ALT2, false, false, false, Color.BLUE);
			        g.add_TextViewColor(this, layout, 4, g.nomi[72], g.FONT_SMALL, 25, ALT2, 40, ALT2, false, false, false, Color.BLUE);
			        g.add_TextViewColor(this, layout, 4, g.nomi[200], g.FONT_SMALL, 45, ALT2, 40, ALT2, false, false, false, Color.BLUE);
			        g.add_TextViewColor(this, layout, 4, g.nomi[g.prm.lineeMaiano ? 201 : 74], g.FONT_SMALL, 60, ALT2, 40, ALT2, false, false, false, Color.BLUE);		        
			        for (int i = 0; i<g.macSel.lstDspFin.size(); i++) {
			        	clsDatiDspFin dsp = g.macSel.lstDspFin.get(i);
				        // Lot code is rep+num with ".prg" only when prg is not "1", so rep A, num
				        // 12 and prg 2 show as A12.2.
				        txt[i] = g.add_TextView(this, layout, 4, (dsp.rep+dsp.num+(dsp.prg.equals("1") ? "" : "." + dsp.prg)), g.FONT_SMALL, 5, ALT2*(i+2), 40, ALT2, false, false, false);
				        g.add_TextView(this, layout, 4, dsp.articolo, g.FONT_SMALL, 25, ALT2*(i+2), 40, ALT2, false, false, false);
				        g.add_TextView(this, layout, 4, dsp.colore, g.FONT_SMALL, 45, ALT2*(i+2), 40, ALT2, false, false, false);
				        g.add_TextView(this, layout, 4, String.valueOf(g.prm.lineeMaiano ? dsp.kg_disposti : dsp.mt_disposti), g.FONT_SMALL, 60, ALT2*(i+2), 40, ALT2, false, false, false);
			        }
			    } else if (g.macSel.tipo == 2){
			        g.add_TextViewColor(this, layout, 4, g.nomi[132], g.FONT_SMALL, 0, ALT2, 17, ALT2, true, false, false, Color.BLUE);
			        g.add_TextViewColor(this, layout, 4, g.nomi[300], g.FONT_SMALL, 17, ALT2, 15, ALT2, true, false, false, Color.BLUE);
			        g.add_TextViewColor(this, layout, 4, g.nomi[72], g.FONT_SMALL, 32, ALT2, 18, ALT2, true, false, false, Color.BLUE);
			        g.add_TextViewColor(this, layout, 4, g.nomi[200], g.FONT_SMALL, 50, ALT2, 15, ALT2, true, false, false, Color.BLUE);		        
			        g.add_TextViewColor(this, layout, 4, g.nomi[206], g.FONT_SMALL, 65, ALT2, 10, ALT2, true, false, false, Color.BLUE);
			        g.add_TextViewColor(this, layout, 4, g.nomi[202] + " NM", g.FONT_SMALL, 75, ALT2, 15, ALT2, true, false, false, Color.BLUE);		        
			        g.add_TextViewColor(this, layout, 4, "GR", g.FONT_SMALL, 90, ALT2, 10, ALT2, true, false, false, Color.BLUE);		        
			        	        
		        	for (int i = 0; i<g.macSel.ric.lstDspFil.size(); i++) {
			        	clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
				        // tipo_kg 1 appends " ril" and 2 appends " cmp" to the lot code; any other
				        // value adds nothing.
				        txt[i] = g.add_TextView(this, layout, 4, (g.cod_dsp_fil(dsp.dsp,dsp.sigla) + (dsp.tipo_kg == 1 ? " ril" : dsp.tipo_kg == 2 ? " cmp" : "")), g.FONT_SMALL, 0, ALT2*(i+2), 17, ALT2, true, false, false);
				        g.add_TextView(this, layout, 4, dsp.partita, g.FONT_SMALL, 17, ALT2*(i+2), 15, ALT2, true, false, false);
				        g.add_TextView(this, layout, 4, dsp.articolo, g.FONT_SMALL, 32, ALT2*(i+2), 18, ALT2, true, false, false);
				        g.add_TextView(this, layout, 4, dsp.colore, g.FONT_SMALL, 50, ALT2*(i+2), 15, ALT2, true, false, false);
				        g.add_TextView(this, layout, 4, String.valueOf(dsp.out), g.FONT_SMALL, 65, ALT2*(i+2), 10, ALT2, true, false, false);
				        g.add_TextView(this, layout, 4, String.valueOf(dsp.titolo), g.FONT_SMALL, 75, ALT2*(i+2), 15, ALT2, true, false, false);
				        g.add_TextView(this, layout, 4, String.valueOf((int)dsp.gr_rocca), g.FONT_SMALL, 90, ALT2*(i+2), 10, ALT2, true, false, false);
			        }
			    }
			    break;
			// Package list: only the header is drawn here, and runnable1 adds the rows once the
			// list has arrived, polling once a second.
			case TIPO_VIS_COLLI:
		        g.add_TextViewColor(this, layout, 4, g.nomi[244], g.FONT_SMALL, 2, ALT3, 10, ALT3, false, false, false, Color.BLUE);
		        g.add_TextViewColor(this, layout, 4, g.nomi[114], g.FONT_SMALL, 15, ALT3, 20, ALT3, false, false, false, Color.BLUE);
		        g.add_TextViewColor(this, layout, 4, g.nomi[115], g.FONT_SMALL, 32, ALT3, 20, ALT3, false, false, false, Color.BLUE);
		        g.add_TextViewColor(this, layout, 4, g.nomi[201], g.FONT_SMALL, 52, ALT3, 10, ALT3, false, false, false, Color.BLUE);		        
		        g.add_TextViewColor(this, layout, 4, g.nomi[85], g.FONT_SMALL, 62, ALT3, 38, ALT3, false, false, false, Color.BLUE);	
		        g.arma_timer(handler1, runnable1, interval1);
			    break;
			// Tare list of the finishing lots; rowCount equals the list size so OK returns the
			// highlighted lot as g.indexDsp.
			case TIPO_VIS_TARE:
		        g.add_TextViewColor(this, layout, 4, g.nomi[137], g.FONT_SMALL, 2, ALT3, 20, ALT3, false, false, false, Color.BLUE);
		        g.add_TextViewColor(this, layout, 4, g.nomi[245], g.FONT_SMALL, 25, ALT3, 20, ALT3, false, false, false, Color.BLUE);
		        for (int i = 0; i<g.macSel.lstDspFin.size(); i++) {
		        	clsDatiDspFin dsp = g.macSel.lstDspFin.get(i);
			        txt[i] = g.add_TextView(this, layout, 4, (g.get_cod_dsp_fin(dsp)), g.FONT_SMALL, 2, ALT3+ALT3*(i+1), 20, ALT3, false, false, false);
			        g.add_TextView(this, layout, 4, String.valueOf(dsp.tara), g.FONT_SMALL, 25, ALT3+ALT3*(i+1), 20, ALT3, false, false, false);
		        }
		        rowCount = g.macSel.lstDspFin.size();
			    break;
			// Weft-lot entry pre-filled with the three current weft lots with their spaces
			// removed.
			case TIPO_PARTITE_TRAMA:
				maxLen = 4;
				rowCount = 3;
		        g.add_TextView(this, layout, 4, g.nomi[57]+" 1 :", g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, g.macSel.datiPez.trama1.replace(" ",""), g.FONT_SMALL, 50, 10, LAR1, ALT1, true, false, false);
		        g.add_TextView(this, layout, 4, g.nomi[57]+" 2 :", g.FONT_SMALL, 5, 20, 40, ALT1, false, false, false);
		        txt[1] = g.add_TextView(this, layout, 4, g.macSel.datiPez.trama2.replace(" ",""), g.FONT_SMALL, 50, 20, LAR1, ALT1, true, false, false);		        
		        g.add_TextView(this, layout, 4, g.nomi[57]+" 3 :", g.FONT_SMALL, 5, 30, 40, ALT1, false, false, false);
		        txt[2] = g.add_TextView(this, layout, 4, g.macSel.datiPez.trama3.replace(" ",""), g.FONT_SMALL, 50, 30, LAR1, ALT1, true, false, false);
		        break;		        
			// Both kinds edit the same density value, shown truncated to an integer and limited to
			// three digits.
			case TIPO_TIRELLA:
			case TIPO_DENSITATRAMA:				
				maxLen = 3;
		        g.add_TextView(this, layout, 4, g.myMsg(56), g.FONT_SMALL, 5, 10, 40, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, String.valueOf((int)g.macSel.datiPez.densita), g.FONT_SMALL, 50, 10, LAR1, ALT1, true, false, false);
				break;
			// Article preparation with three fields; OK refuses to close until all three are
			// filled.
			case TIPO_PREP_ART:				
				maxLen = 6;
				rowCount = 3;
		        g.add_TextView(this, layout, 4, g.myMsg(72), g.FONT_SMALL, 5, 10, 30, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 25, 10, LAR1, ALT1, true, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(74), g.FONT_SMALL, 5, 20, 30, ALT1, false, false, false);
		        txt[1] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 25, 20, LAR1, ALT1, true, false, false);
		        g.add_TextView(this, layout, 4, g.myMsg(96), g.FONT_SMALL, 5, 30, 30, ALT1, false, false, false);
		        txt[2] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 25, 30, LAR1, ALT1, true, false, false);
				break;
			case TIPO_MT_SUBBIO:				
				maxLen = 6;
		        txtMod = g.add_TextView(this, layout, 4, g.nomi[74]+" "+g.nomi[279], g.FONT_SMALL, 5, 10, 50, ALT1, false, false, false);
		        txt[0] = g.add_TextView(this, layout, 4, "", g.FONT_SMALL, 60, 10, LAR1, ALT1, true, false, false);				
				break;
			}
			
			// The waiting overlay is created hidden for the kinds whose OK shows it while working;
			// by this point the barcode kind already counts as TIPO_DSP_INIZIO.
			if (tipo == TIPO_USCITA_PROGRAMMA || tipo == TIPO_PW_TURNO || tipo == TIPO_PW_INIZ_INT || tipo == TIPO_PW_FINE_INT || tipo == TIPO_FILE_CONFIGURAZIONE || tipo == TIPO_VIS_CARRELLO || tipo == TIPO_CAR_ING || tipo == TIPO_DSP_INIZIO) {
				txtAttesa = g.add_TextView(this, layout, 4, g.nomi[117], g.FONT_VERY_LARGE, 10, 40, 80, 30, true, true, true);
				txtAttesa.setVisibility(View.INVISIBLE);
			}
			
			// View-only kinds get neither keypad nor OK; warning and end-of-lines get OK without
			// keys; selection lists get OK and up/down but no digits or backspace.
			if (tipo != TIPO_VIS_PEZZA_IN_PROD && tipo != TIPO_VIS_PARAMETRI && tipo != TIPO_VIS_NR_DISPO && tipo != TIPO_VIS_COLLI) {
				if (tipo != TIPO_WARNING && tipo != TIPO_FINE_DSP_LINEE) {
					if (tipo != TIPO_VIS_NR_DISPO_SEL && tipo != TIPO_VIS_TARE && tipo != TIPO_VIS_NR_DISPO_FIL) {
						for (int i=0; i<=9; i++) {
							// Digits 0 to 4 form the upper row at 67 and 5 to 9 the lower at 80,
							// with x = (i%5)*15+2, so 7 lands at x 32 on the lower row.
							btn[i] = g.add_button(this, layout, i, String.valueOf(i), Color.CYAN, g.FONT_SMALL, (i%5)*15 + 2, (i>4 ? 80 : 80-13), 10, 10, new MyClickHandler(), null);
						}
						btn[KEY_BKS] = g.add_button(this, layout, KEY_BKS, "BKS", Color.CYAN, g.FONT_SMALL, 90, 80-13, 10, 10, new MyClickHandler(), null);
					}		    
					// Up and down keys exist only when there is more than one row, which set_tasti
					// also checks before touching them.
					if (rowCount>1) {
						int TOP1 = 80;
						btn[KEY_UP] = g.add_button(this, layout, KEY_UP, g.nomi[25], Color.CYAN, g.FONT_SMALL, 77, TOP1-13, 10, 10, new MyClickHandler(), null);
						btn[KEY_DWN] = g.add_button(this, layout, KEY_DWN, g.nomi[24], Color.CYAN, g.FONT_SMALL, 77, TOP1, 10, 10, new MyClickHandler(), null);
						if (tipo == TIPO_FILE_CONFIGURAZIONE) {
							btn[KEY_PUNTO] = g.add_button(this, layout, KEY_PUNTO, "PUNTO", Color.CYAN, g.FONT_EXTRASMALL, 90, TOP1, 10, 10, new MyClickHandler(), null);
						}						
					}
					// Kinds that accept decimals get a dot key; on the configuration screen it is
					// created above only when rowCount exceeds 1, which its seven rows guarantee.
					if (tipo == TIPO_TARA || tipo == TIPO_PESO || tipo == TIPO_PESO_MODIFICA || tipo == TIPO_CONTROLLI || tipo == TIPO_CONTROLLO_MODIFICA || tipo == TIPO_MODIFICA_TITOLO || tipo == TIPO_DSP_MT) {
						btn[KEY_PUNTO] = g.add_button(this, layout, KEY_PUNTO, "PUNTO", Color.CYAN, g.FONT_EXTRASMALL, 90, 80, 10, 10, new MyClickHandler(), null);
					}	
				}	
				g.add_button(this, layout, BTN_OK, g.nomi[52], Color.RED, g.FONT_SMALL, 5, 90, 25, 10, new OkClickHandler(), null);
		        if (tipo != TIPO_WARNING && tipo != TIPO_FINE_DSP_LINEE) {
		        	// Highlights the starting row; warning and end-of-lines have no selectable
		        	// rows, so they are skipped.
		        	rowSel = g.select_label(txt, rowSel, 0, itemPerRiga, rowCount, false);
		        }
			}	
			// Added for every kind, including those that return early from the view-only checks
			// above.
			g.add_button(this, layout, BTN_ESCI, g.nomi[53], Color.RED, g.FONT_SMALL, 70, 90, 25, 10, new EsciClickHandler(), null);
			
		} catch (Exception ex) {
			// A layout failure is logged with the kind, shown to the operator and closes the
			// screen, so a half-built form is never left open.
			globals.getInstance().writeError("ActivityFunzioni", "Tipo " + String.valueOf(tipo) + " :" + ex.toString());
			globals.getInstance().myToast(this, ex.toString());
			finish();
		}
	}

	/**
	 * On a new weighing it first clears the allowance box and resets g.prg to "-1" unless other
	 * defects are chosen. Checking out-of-size clears txt[1] and steps down, at most four times,
	 * until row 1 is selected; unchecking steps up once unless row 1 is already selected.
	 */
	class FuoriMisuraClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			if (tipo == TIPO_PESO) {
				chk[1].setChecked(false); //togli abbuono
				if (!g.prg.equals("3")) {
					g.prg = "-1";
				}
			}	
			if (chk[0].isChecked()) { //fuori misura
				txt[1].setText("");
				su_giu(1);
				if (rowSel!=1) {
					su_giu(1);
				}	
				if (rowSel!=1) {
					su_giu(1);
				}	
				if (rowSel!=1) {
					su_giu(1);
				}	
			} else {
				if (rowSel != 1) {
					su_giu(-1);
				}
			}
		}
	}
	
	/**
	 * Allowance excludes out-of-size and other defects and sets g.prg to "2" when checked or "3"
	 * when cleared; checking steps down toward row 2, at most four times, and clearing steps up
	 * twice.
	 */
	class AbbuonoClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			chk[0].setChecked(false); //togli fuori misura
			chk[2].setChecked(false); //togli altri difetti
			g.prg = (chk[1].isChecked() ? "2" : "3");
			txt[2].setText("");
			if (chk[1].isChecked()) {
				su_giu(1);
				if (rowSel!=2) {
					su_giu(1);
				}	
				if (rowSel!=2) {
					su_giu(1);
				}	
				if (rowSel!=2) {
					su_giu(1);
				}	
			} else {
				su_giu(-1);
				su_giu(-1);
			}	
		}
	}
	
	/**
	 * Checking other defects sets g.prg to "3" and clears the allowance; unchecking sets g.prg to
	 * "-1" and, in modify mode, hides the cause label.
	 */
	class AltriDifettiClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			if (chk[2].isChecked()) {
				g.prg = "3";
				chk[1].setChecked(false); //togli abbuono
			} else {
				g.prg = "-1";
				// txt[3] exists only when the package had a cause
				if (tipo == TIPO_PESO_MODIFICA && txt[3] != null) {
					txt[3].setVisibility(View.INVISIBLE);
				}	
			}
		}
	}
	
	/**
	 * The caller reads g.delCollo after RESULT_OK to know the package must be deleted; the result
	 * Intent itself carries nothing.
	 */
	class EliminaColloClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			g.delCollo = true;
			Intent myResultIntent = new Intent();
	    	setResult(Activity.RESULT_OK, myResultIntent);
			finish();
		}
	}	
	
	/**
	 * Clears and focuses the note field and asks the input method to show the soft keyboard, since
	 * the on-screen keypad only types digits.
	 */
	class NoteDispoHandler implements Button.OnClickListener {
		public void onClick(View v) {
			note.requestFocus();
			note.setText("");
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(note, InputMethodManager.SHOW_IMPLICIT);
		}
	}	
	
	
	/**
	 * Same pattern as delete: the request travels in g.ristampaCollo and the activity closes with
	 * RESULT_OK.
	 */
	class RistampaColloClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			g.ristampaCollo = true;
			Intent myResultIntent = new Intent();
	    	setResult(Activity.RESULT_OK, myResultIntent);
			finish();
		}
	}
	
	class ChiediPesoClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			chiedi_peso();
		}
	}		


	/**
	 * Validates the entry for the current kind and stores it in the shared instance. Refused input
	 * shows a toast and returns with the screen still open; accepted input usually ends with
	 * RESULT_OK and finish. Kinds not listed fall to a toast and close.
	 */
	class OkClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			try {
				Intent myResultIntent;
				switch(tipo) {	
				case TIPO_PARTITE_TRAMA:
					g.macSel.datiPez.partite_trama(g.format_partita(txt[0].getText().toString()), g.format_partita(txt[1].getText().toString()), g.format_partita(txt[2].getText().toString()));
					break;
				case TIPO_TIRELLA:
				case TIPO_DENSITATRAMA:
					// An empty density leaves the screen open without a message; otherwise it is
					// parsed as a float into g.densita.
					if (!txt[0].getText().toString().equals("")) {
						g.densita = Float.parseFloat(txt[0].getText().toString());
						myResultIntent = new Intent();
						setResult(Activity.RESULT_OK, myResultIntent); 
						finish();
					}
					return;
				case TIPO_FINE_DSP_LINEE:
					dspF.note = note.getText().toString();
					myResultIntent = new Intent();
					setResult(Activity.RESULT_OK, myResultIntent);
					finish();
					return;
				case TIPO_TARA:
				case TIPO_PESO_MODIFICA:
				case TIPO_PESO:
					// Gross weight or tare must be present; zero is refused for weights but
					// accepted as a tare.
					if (txt[0].getText().toString().equals("")) {
						g.myToast(ActivityFunzioni.this, g.nomi[118]);
						txt[0].setText("");
						return;
					}
					if (tipo != TIPO_TARA && Float.parseFloat(txt[0].getText().toString())==0) {
						g.myToast(ActivityFunzioni.this, g.nomi[118]);
						txt[0].setText("");
						return;
					}	
					g.msgPeso = "";	
					// Only the tare kind reaches this branch, and its raw text is returned
					// unchanged in g.num.
					if (tipo != TIPO_PESO && tipo != TIPO_PESO_MODIFICA) {
						g.num = txt[0].getText().toString();
					} else {
						// Out-of-size is checked before allowance, so only one of the two is
						// returned; each needs a non-zero value, the measure going to
						// g.fuoriMisura and the allowance to g.rep.
						g.fuoriMisura = "0";
						if (chk[0].isChecked()) {//fuori misura
							if (txt[1].getText().toString().equals("") || Float.parseFloat(txt[1].getText().toString())==0) {
								g.myToast(ActivityFunzioni.this, g.nomi[118]);
								txt[1].setText("");
								return;
							}	
							g.fuoriMisura = txt[1].getText().toString();
						} else if (chk[1].isChecked()) { //abbuono
							if (txt[2].getText().toString().equals("") || Float.parseFloat(txt[2].getText().toString())==0) {
								g.myToast(ActivityFunzioni.this, g.nomi[118]);
								txt[2].setText("");
								return;
							}
							g.rep = txt[2].getText().toString();
						}
						// Net weight is the gross entry minus the lot tare, for example 25.0 minus
						// 1.5 gives 23.5; a net of zero or less is refused.
						Float nt = Float.parseFloat(txt[0].getText().toString());
						g.tara = String.valueOf(dspF.tara);
						nt -= dspF.tara;
						if (nt <= 0) {
							g.myToast(ActivityFunzioni.this, g.nomi[118]);
							txt[0].setText("");
							return;
						}	
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						// The tolerance check runs only when percPeso is positive; the band is
						// kg_disposti plus and minus that percentage, and with an out-of-size
						// value it is rescaled to the measured part.
						if (dsp.percPeso>0) {
							float pesoMax = dsp.kg_disposti * (1.0f + dsp.percPeso/100);
							float pesoMin = dsp.kg_disposti * (1.0f - dsp.percPeso/100);
							String chiliDisp = String.valueOf(dsp.kg_disposti); 
							if (Float.parseFloat(g.fuoriMisura)>0) {
								if (dsp.um.equals("KG")) {
									pesoMax = 100 * pesoMax * Float.parseFloat(g.fuoriMisura) / dsp.lunghezza;
									pesoMin = 100 * pesoMin * Float.parseFloat(g.fuoriMisura) / dsp.lunghezza;
								} else if (dsp.numero > 1) {
									pesoMax = (Float.parseFloat(g.fuoriMisura) * pesoMax) / dsp.numero;
									pesoMin = (Float.parseFloat(g.fuoriMisura) * pesoMin) / dsp.numero;
								} else {
									pesoMax = 100 * pesoMax * Float.parseFloat(g.fuoriMisura) / dsp.lunghezza;
									pesoMin = 100 * pesoMin * Float.parseFloat(g.fuoriMisura) / dsp.lunghezza;
								}
							}
							g.writeLog("Peso", String.valueOf(pesoMin) + " / " + String.valueOf(pesoMax));
							// An out-of-band weight is not refused: it only builds a warning text,
							// and the weight is still accepted after the warning has been shown.
							if (nt > pesoMax || nt < pesoMin) {
								g.msgPeso = g.nomi[111]+ System.getProperty("line.separator") + System.getProperty("line.separator") + g.nomi[246]  + " " + String.valueOf(nt) + " fuori tolleranza" + System.getProperty("line.separator") + "(" + chiliDisp + " " + g.nomi[201] + " +/- " + String.valueOf(dsp.percPeso) + "%)" + System.getProperty("line.separator") + "Minimo " + g.format_metri(pesoMin, 1) + " " + g.nomi[201] + System.getProperty("line.separator") + "Massimo " + g.format_metri(pesoMax, 1) + " " + g.nomi[201];
							}
						}	
						// The net goes back formatted with one decimal in g.num and the raw gross
						// text in g.lordo; g.tara already holds the tare used.
						g.num = g.format_metri(nt, 1);
						g.writeError("Peso netto", g.num);
						g.lordo = txt[0].getText().toString();
					}
					// With a warning, a full-screen red label covers the form and runnable2 closes
					// the screen with RESULT_OK after ten seconds; returning here keeps the label
					// visible until then.
					if (!g.msgPeso.equals("")) {
			        	txtMod = g.add_TextView(ActivityFunzioni.this, layout, 4, "", g.FONT_SMALL, 0, 10, 100, 90, true, true, true);
				        txtMod.setBackgroundColor(Color.RED);
			        	txtMod.setText(g.msgPeso);
			        	g.arma_timer(handler2, runnable2, interval2);
				        return;
			        }
					myResultIntent = new Intent();
					setResult(Activity.RESULT_OK, myResultIntent);
					finish();
					return;
				case TIPO_CONTROLLO_MODIFICA:					
				case TIPO_CONTROLLI:
				    // Copies the six control fields into g.controlli; the values were reset to "0"
				    // when the layout was built.
				    for (int i=0; i<=5; i++) {
				    	if (!txt[i].getText().equals("")) {
				    		g.controlli[i] = txt[i].getText().toString();
				    	}
				    }
					myResultIntent = new Intent();
					setResult(Activity.RESULT_OK, myResultIntent);
					finish();
					return;
				case TIPO_WARNING:
					myResultIntent = new Intent();
					setResult(Activity.RESULT_OK, myResultIntent);
					finish();
					return;
				case TIPO_LEVATA:
					g.num = txt[0].getText().toString();
				    // Unless noLevateRocche is set, the doff count cannot exceed the lot's current
				    // outputs, so with out 12 an entry of 15 is refused; an empty entry is always
				    // refused.
				    if (g.num.equals("") || !g.macSel.noLevateRocche && Integer.parseInt(g.num)>g.macSel.ric.lstDspFil.get(g.indexDsp).out) {
				    	g.myToast(ActivityFunzioni.this, g.nomi[118]);
						return;
					}	
					myResultIntent = new Intent();
					setResult(Activity.RESULT_OK, myResultIntent);
					finish();
					return;
				case TIPO_PESOROCCA:
					g.num = txt[0].getText().toString();
					if (g.num.equals("")) {
						g.myToast(ActivityFunzioni.this, g.nomi[118]);
					} else {
						myResultIntent = new Intent();
						setResult(Activity.RESULT_OK, myResultIntent);
						finish();
					}	
					return;
				case TIPO_MODIFICA_TESTE:
				case TIPO_MODIFICA_TITOLO:
				case TIPO_DSP_KG:
				case TIPO_INIZ_CAR_USC:	
					// An empty or zero value is refused: the screen stays open on the cleared field.
					if (txt[0].getText().toString().equals("") || Float.parseFloat(txt[0].getText().toString())==0) {
						g.myToast(ActivityFunzioni.this, g.nomi[118]);
						txt[0].setText("");
						return;
					}
					// The exit-trolley and kilogram kinds return their text at once, through g.num
					// and g.mtkg respectively; the kilogram kind also sets g.funzioneSel to 205
					// for the caller.
					if (tipo == TIPO_INIZ_CAR_USC) {
						g.num = txt[0].getText().toString();
						myResultIntent = new Intent();
						setResult(Activity.RESULT_OK, myResultIntent); 
						finish();
						return;
					}	
					if (tipo == TIPO_DSP_KG) {
			    		g.mtkg = txt[0].getText().toString();
			    		g.funzioneSel = 205;
						myResultIntent = new Intent();
				    	setResult(Activity.RESULT_OK, myResultIntent);
						finish();
						return;
					}	
					if (tipo == TIPO_MODIFICA_TESTE) {
						g.macSel.ric.lstDspFil.get(g.itemSel).outNew  = Integer.parseInt(txt[0].getText().toString());
					} else if (tipo == TIPO_MODIFICA_TITOLO) 	{
						// With the checkbox set, the value stored is 1000 divided by the entry, so
						// 50 becomes 20; otherwise the entry is stored as typed.
						if (chk[0].isChecked()) {
							g.macSel.ric.lstDspFil.get(g.itemSel).titoloNew = 1000 / Float.parseFloat(txt[0].getText().toString());
						} else {
							g.macSel.ric.lstDspFil.get(g.itemSel).titoloNew = Float.parseFloat(txt[0].getText().toString());
						}	
					} else if (tipo == TIPO_DSP_KG) {
						g.macSel.ric.lstDspFil.get(g.itemSel).kgNew = Float.parseFloat(txt[0].getText().toString());
					}
					myResultIntent = new Intent();
					setResult(Activity.RESULT_OK, myResultIntent); 
					finish();
					return;
				// Shared path for the password, configuration, trolley and lot-start kinds: checks
				// run in order, then the keys are hidden and the overlay shown before the
				// kind-specific action.
				case TIPO_DSP_INIZIO:
				case TIPO_CAR_ING:
				case TIPO_VIS_CARRELLO:
				case TIPO_PW_TURNO:
				case TIPO_PW_INIZ_INT:
				case TIPO_PW_FINE_INT:
				case TIPO_FILE_CONFIGURAZIONE:
				case TIPO_USCITA_PROGRAMMA:
					if (txt[0].getText().toString().equals("")) {
						// An empty field gives the nomi[118] message on lookup kinds and the
						// nomi[166] message on password kinds.
						if (tipo == TIPO_VIS_CARRELLO || tipo == TIPO_CAR_ING || tipo == TIPO_DSP_INIZIO) {
							g.myToast(ActivityFunzioni.this, g.nomi[118]);
						} else {
							g.myToast(ActivityFunzioni.this, g.nomi[166]);
						}
						return;
					}
					if (tipo == TIPO_DSP_INIZIO && txt[1].getText().equals("")) {
						txt[1].setText("1");
					}	
					// With section management on a type-2 machine, the section row must be filled
					// before the query is sent.
					if (tipo == TIPO_DSP_INIZIO && g.macSel.tipo == 2 && g.macSel.isGestioneSezioni) {
						if (txt[3].getText().toString().equals("")) {
							g.myToast(ActivityFunzioni.this, g.nomi[118]);
							return;
						}
					}	
					// Exit and configuration both require the same fixed code; a wrong code clears
					// the field and keeps the screen open.
					if ((tipo == TIPO_USCITA_PROGRAMMA || tipo == TIPO_FILE_CONFIGURAZIONE) && !txt[0].getText().toString().equals("7162")) {
						g.myToast(ActivityFunzioni.this, g.nomi[166]);
						txt[0].setText("");
						return;
					}
					// Shift and intervention entries are checked against the password of g.selAdd,
					// closing an intervention against that of its operator (g.selInterv).
					if ((tipo == TIPO_PW_TURNO || tipo == TIPO_PW_INIZ_INT || tipo == TIPO_PW_FINE_INT) && !txt[0].getText().toString().equals(tipo == TIPO_PW_FINE_INT ? g.selInterv.add_pw : g.selAdd.pw)) {
						g.writeLog("Pw", "Password errata");
						g.myToast(ActivityFunzioni.this, g.nomi[166]);
						txt[0].setText("");
						return;
					}	
					// Keys are hidden only after every check has passed; the later validation
					// failures below restore them and hide the overlay again.
					set_tasti(View.INVISIBLE);
					txtAttesa.setVisibility(View.VISIBLE);
					if (tipo == TIPO_USCITA_PROGRAMMA) {
						// Exit does not return a result; it signals ActivityMain.exitHandler and
						// closes.
						ActivityMain.exitHandler.sendEmptyMessage(0);
						finish();
						return;
					}	
					if (tipo == TIPO_PW_TURNO || tipo == TIPO_PW_INIZ_INT || tipo == TIPO_PW_FINE_INT) {
						myResultIntent = new Intent();
						setResult(Activity.RESULT_OK, myResultIntent); 
						finish();
						return;
					}
					// Compares every configuration row with the values in use, collects a flag and
					// a log line per change, then rewrites the file once with only the changed
					// values non-empty.
					if (tipo == TIPO_FILE_CONFIGURAZIONE) {
						String newPostazione = "";
						String newIP = "";
						String newFormatoData = "";
						Boolean changeMacchine = false;
						Boolean changeTipoMacchine = false;
						Boolean changePostazione = false;
						Boolean changeIOPosition = false;
						Boolean changeIP = false;
						Boolean changeFormatoData = false;
						Boolean defaultDb = false;
						Boolean changeSchedaTexinput = false;
						String msg = "";
						// Edits are collected in msg, which replaces the overlay text at the end
						// so the operator sees what was changed.
						if (!txt[1].getText().equals("") && !txt[1].getText().equals(g.nrPostazione)) {
							newPostazione = txt[1].getText().toString();
							changePostazione = true;
							g.writeLog("FileConfig", "File postazione nuovo " + newPostazione + " da " + g.nrPostazione);
							msg += "Modificato nr. postazione in " + newPostazione + System.getProperty("line.separator");
						}
						if ((chk[1].isChecked() && !g.esisteTexInput) || (!chk[1].isChecked() && g.esisteTexInput)) {
							changeSchedaTexinput = true;
							g.writeLog("FileConfig", "Scheda TexInp " + String.valueOf(chk[1].isChecked()) + " da " + g.esisteTexInput);
							msg += "Modificata Scheda TexInp a " + String.valueOf(chk[1].isChecked()) + " da " + g.esisteTexInput + System.getProperty("line.separator");
						}
						// Moxa changes reuse the input-board flag because both kinds of board are
						// written to the same line of the file.
						if ((g.tipoMacchine == 2) &&
								((chk[2].isChecked() && !g.isMoxa) ||
								(chk[3].isChecked() && !g.isMoxaN) ||
								(!chk[2].isChecked() && g.isMoxa) ||
								(!chk[3].isChecked() && g.isMoxaN))) {
							changeSchedaTexinput = true;
							g.writeLog("FileConfig", "Scheda Moxa " + String.valueOf(chk[2].isChecked()) + " / " + String.valueOf(chk[3].isChecked()));								
							msg += "Modificata Scheda Moxa a " + String.valueOf(chk[2].isChecked()) + " / " + String.valueOf(chk[3].isChecked()) + System.getProperty("line.separator");
						}
						// Rebuilds the stored form of the list, re-adding the prefix after each
						// dot; an unchanged list is blanked so the file keeps its first line.
						String newListaMacchine =  g.prefix + txt[2].getText().toString().replace(".",","+g.prefix);
						if (!newListaMacchine.equals("") && !newListaMacchine.equals(g.listaMacchine)) {
							g.writeLog("FileConfig", "Lista macchine nuova " + newListaMacchine + " da " + g.listaMacchine);
							changeMacchine = true;
							msg += "Modificata lista macchine in " + newListaMacchine + System.getProperty("line.separator");
						} else {
							newListaMacchine = "";
						}
						// The type must differ from the one shown and lie between 1 and 4; an
						// empty field makes parseInt throw and the exception reaches the handler
						// catch.
						String newTipoMacchine = txt[3].getText().toString();
						if (!newTipoMacchine.equals(tipoMac) && Integer.parseInt(newTipoMacchine)>0 && Integer.parseInt(newTipoMacchine)<5) {
							g.writeLog("FileConfig", "Cambiato tipo macchine in " + newTipoMacchine + " da " + tipoMac);
							changeTipoMacchine = true;
							msg += "Modificato tipo macchine in " + newTipoMacchine + System.getProperty("line.separator");
						}
						String newIOPosition =  txt[4].getText().toString().replace(".",",");
						// The I/O position is stored with commas, needs one digit per machine
						// separated by commas, so three machines need length 5, and each digit
						// must be 0 to 3 and unique; "0,2,0" is refused at the third digit.
						if (!newIOPosition.equals("")	&& !newIOPosition.equals(g.IOPosition)) {
							//Verifico numero caratteri
							if (newIOPosition.length() != g.lstMac.size()*2 -1) {
								txtAttesa.setVisibility(View.INVISIBLE);
								set_tasti(View.VISIBLE);
								g.myToast(ActivityFunzioni.this, g.nomi[67] + " 0 " + g.nomi[210]);
								return;
							}	
							byte val = 0;
							// For length 5 the loop reads positions 0, 2 and 4, the digits between
							// the separators.
							for (int i=0; i<(newIOPosition.length()/2)+1; i++) {
								String newVal = newIOPosition.substring((i*2), (i*2)+1);
								//Verifico che non superi 3
								if (Integer.parseInt(newVal) > 3) {
									txtAttesa.setVisibility(View.INVISIBLE);
									set_tasti(View.VISIBLE);
									g.myToast(ActivityFunzioni.this, g.nomi[67] + " 1 " + g.nomi[210]);
									return;										
								}	
								//Verifico che non sia gia assegnato
								if ((val & (1 << Integer.parseInt(newVal))) != 0) {
									txtAttesa.setVisibility(View.INVISIBLE);
									set_tasti(View.VISIBLE);
									g.myToast(ActivityFunzioni.this, g.nomi[67] + " 2 " + g.nomi[210]);
									return;
								}	
								// Marks the digit as used by setting its bit, so 0 then 2 gives
								// the mask 0b101.
								val = (byte) (val | (1 << Integer.parseInt(newVal)));
							}
							g.writeLog("FileConfig", "I/O Position nuovo " + newIOPosition + " da " + g.IOPosition);
							changeIOPosition = true;
							msg += "Modificata I/O Position in " + newIOPosition + System.getProperty("line.separator");
						} else {
							newIOPosition = "";
						}						
						// The server row is compared with the text before the first "/" of the
						// connection string; any difference becomes the new server.
						int offset = g.connString.indexOf("/");
						if (!txt[5].getText().toString().equals(g.connString.substring(0,offset))) {
							newIP = txt[5].getText().toString();
							g.writeLog("FileConfig", "IP Server nuovo " + newIP + " vecchio " + g.connString.substring(0,offset));
							changeIP = true;
							msg += "Modificato IP Server in " + newIP + System.getProperty("line.separator");
						}
						// Only 0 or 1 change the date format; any other digit is logged with an
						// empty new value and ignored.
						String myFormatoData = g.formatoData.equals("MMDD") ? "0" : "1";
						if (!txt[6].getText().toString().equals(myFormatoData)) {
							if (txt[6].getText().equals("0")) {
								newFormatoData = "MMDD";
								changeFormatoData = true;
							} else if (txt[6].getText().equals("1")) {
								newFormatoData = "DDMM"; 
								changeFormatoData = true;
							}	
							g.writeLog("FileConfig", "Formato data nuovo " + newFormatoData + " vecchio " + myFormatoData);
							if (changeFormatoData) {
								msg += "Modificato formato data in " + newFormatoData + System.getProperty("line.separator");
							}
						}
						// chk[0] is null when the database already is the default one, so a null
						// box only logs.
						if (chk[0]!=null) {
							if (chk[0].isChecked()) {
								defaultDb = true;
								msg += "Settato Db di default RdtServer" + System.getProperty("line.separator");
							}	
						} else {
							g.writeLog("config", "null");
						}
						
						if (!msg.equals("")) {
							txtAttesa.setText(msg);
							txtAttesa.setTextSize(TypedValue.COMPLEX_UNIT_DIP,g.FONT_SMALL); 
						}
						// The file is rewritten only when something changed; every change except
						// the station number alone also asks ActivityMain to exit through
						// exitHandler.
						if (changePostazione || changeMacchine || changeIP || changeFormatoData || defaultDb || changeIOPosition || changeTipoMacchine || changeSchedaTexinput) {
							rewrite_config_file(newListaMacchine, newPostazione, newIP, newFormatoData, defaultDb, newIOPosition, newTipoMacchine, changeSchedaTexinput);	
							if (changeMacchine || changeIP || changeFormatoData  || defaultDb || changeIOPosition || changeTipoMacchine || changeSchedaTexinput) {
								ActivityMain.exitHandler.sendEmptyMessage(0);
							}	
						}
						// Closes without setting a result, so the caller gets RESULT_CANCELED
						// whether or not the file was rewritten.
						finish();
						return;
					}	
					// Command code passed to esegui_query: 104 for the trolley kinds and 201 for a
					// lot start on machine types 2, 3 and 4.
					int cmd = 0;
					if (tipo == TIPO_CAR_ING || tipo==TIPO_VIS_CARRELLO) {
						cmd = 104;
					} else if (tipo == TIPO_DSP_INIZIO) {
						if (g.macSel.tipo == 2) {
							// Outputs above maxOut are refused with the field cleared; keys and
							// overlay are restored first since they were switched at the common
							// step.
							if (Integer.parseInt(txt[2].getText().toString())>maxOut) {
								txtAttesa.setVisibility(View.INVISIBLE);
								set_tasti(View.VISIBLE);
								g.myToast(ActivityFunzioni.this, g.nomi[67] + " " + g.nomi[301]);
								txt[2].setText("");
								return;
							}
							g.out = Integer.parseInt(txt[2].getText().toString()) ;
							if (g.macSel.isGestioneSezioni) {
								g.sezione = Integer.parseInt(txt[3].getText().toString());
								if (g.macSel.ric.lstDspFil.size()>0) {
									// Refuses a section range overlapping any running lot: a lot
									// at 5 with out 3 covers 5 to 7, so a new lot at 3 with 3
									// outputs, covering 3 to 5, is refused, while one at 8 with 2
									// outputs is accepted.
									for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
										clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
										if ((dsp.sezione > g.sezione && dsp.sezione <= g.sezione + g.out - 1) ||
											(dsp.sezione <= g.sezione && dsp.sezione + dsp.out - 1 >= g.sezione)) {
											txtAttesa.setVisibility(View.INVISIBLE);
											set_tasti(View.VISIBLE);
											g.myToast(ActivityFunzioni.this, g.nomi[67] + " " + g.nomi[297]);
											txt[3].setText("");
											return;
										}
									}
								}	
							}	
							g.prg = txt[1].getText().toString();
							g.tipo_kg = 0;
							// tipo_kg is 1 when the first box is checked, 2 when the second is,
							// and 0 when neither is.
							if (chk[0].isChecked()) {
								g.tipo_kg = 1;
							} else if (chk[1].isChecked()) {
								g.tipo_kg = 2;
							}
							cmd = 201;
						} else if (g.macSel.tipo == 3) {
							g.ril = (chk[0].isChecked() ? "S" : "N");
							cmd = 201;
							g.prg = txt[1].getText().toString();
						} else if (g.macSel.tipo == 4) {
							cmd = 201;
						}	
						g.rep = "";
					}	
					// g.msgOk is cleared before the query so that runnable, polling every second,
					// closes the screen only once the query result has been received.
					g.num = txt[0].getText().toString();
					g.msgOk = false;
					g.esegui_query(g.macSel.macchina, "", String.valueOf(cmd), "", "", "");
					g.arma_timer(handler, runnable, interval);					
					return;
				case TIPO_VIS_NR_DISPO_SEL:
				case TIPO_VIS_TARE:
				case TIPO_VIS_NR_DISPO_FIL:
					// Selection lists return the highlighted row index, which matches the list
					// position because each row was created in list order.
					g.indexDsp = rowSel;
					myResultIntent = new Intent();
					setResult(Activity.RESULT_OK, myResultIntent);
					finish();
					return;
				// An empty field does nothing; otherwise the metres go to the last lot,
				// updateDatiPezDsp is raised, and the screen closes without setResult, so the
				// caller gets RESULT_CANCELED.
				case TIPO_DSP_MT:
					if (txt[0].getText().toString().equals("")) {
					} else {
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.macSel.lstDspFin.size()-1);
						dsp.mt_disposti = Float.parseFloat(txt[0].getText().toString());
						g.macSel.updateDatiPezDsp = true;
						finish();
					}	
					return;
				case TIPO_MT_SUBBIO:					
					if (!txt[0].getText().toString().equals("")) {
						g.num = txt[0].getText().toString();
						myResultIntent = new Intent();
						setResult(Activity.RESULT_OK, myResultIntent); 
						finish();
					}
					return;
				case TIPO_PREP_ART:
					if (!txt[0].getText().toString().equals("") && !txt[1].getText().toString().equals("") && !txt[2].getText().toString().equals("")) {
						g.num = txt[0].getText().toString();
						if (g.num.length() < 6) {
							// articolo completato con zeri a sinistra fino a 6 cifre
							g.num = String.format("%0" + (6 - g.num.length()) + "d", 0) + g.num;
						}
						// After padding and the suffix, an entry of 123 is returned as 000123CC,
						// with the metres in g.prg and the third field in g.rep.
						g.num = g.num + "CC";
						g.prg = txt[1].getText().toString();
						g.rep = txt[2].getText().toString();
						myResultIntent = new Intent();
						setResult(Activity.RESULT_OK, myResultIntent); 
						finish();
					}
					return;
				default:
					break;
				}
				// Reached only by kinds without their own case, which get a toast with the OK
				// caption and the title before closing.
				g.myToast(ActivityFunzioni.this, g.nomi[52] + " " + titolo);
				finish();
			} catch(Exception ex) {			
				g.myToast(ActivityFunzioni.this, ex.toString());
			}
		}
	}
		
	/**
	 * The checkbox state is recorded at once in g.prg, which OK returns unchanged for the
	 * end-of-lines kind.
	 */
	class SaldataClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			g.prg = (chk[0].isChecked() ? "1" : "0");
		}
	}
	
	/**
	 * Converts between the count and its 1000-based reciprocal when the box changes. Checking
	 * shows 1000 divided by the entry and stores the rounded reciprocal of that, so 40 shows 25.0
	 * and stores 40; unchecking shows and stores the rounded reciprocal, so 25.0 becomes 40.
	 */
	class FattProdClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			try {
				clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
				if (chk[0].isChecked()) { //Fatt.Prod
					txtMod.setText(g.nomi[241]);
					if (Float.parseFloat(txt[0].getText().toString())>0) {
						txt[0].setText(Float.toString(1000/Float.parseFloat(txt[0].getText().toString())));
						g.macSel.ric.lstDspFil.get(g.itemSel).titoloNew = Math.round(1000.0/Float.parseFloat(txt[0].getText().toString()));
					} else {
						txt[0].setText("0");
					}	
				} else {
					txtMod.setText(get_lab_titolo(dsp));
					txt[0].setText(String.valueOf(Math.round(1000.0/Float.parseFloat(txt[0].getText().toString()))));
					g.macSel.ric.lstDspFil.get(g.itemSel).titoloNew = Float.parseFloat(txt[0].getText().toString());
				}	
				g.writeLog("Titolo", String.valueOf(g.macSel.ric.lstDspFil.get(g.itemSel).titoloNew));
			} catch(Exception ex) {
				g.writeError("Fatal FattProdClickHandler", ex.toString());
			}	
		}
	}
	
	/**
	 * Copies the configuration file line by line into a temporary file, replacing lines by
	 * position: 1 machine list and type, 2 connection, 5 date format, 7 station, 8 boards and 11
	 * I/O position. The original is then deleted and the copy renamed over it; date format and
	 * station are also updated in memory.
	 */
	private void rewrite_config_file(String lstMacc, String CodF, String myIP, String fData, Boolean defDb, String IOPos, String tipoMac, Boolean changeSchedaTexinput) {
				String oldFileName = g.DB_PATH + "TexMonMacchine.txt";
				String tmpFileName = g.DB_PATH + "tmp_try.dat";
				BufferedReader br = null;
				BufferedWriter bw = null;		 
				g.writeLog("File", "rewrite config");
				try {
					String sCurrentLine, tipoMacOld, tipoMacNew;
					String newVal = "";
					int offset;
					br = new BufferedReader(new FileReader(oldFileName));
					bw = new BufferedWriter(new FileWriter(tmpFileName));
					int i = 1;
					while ((sCurrentLine = br.readLine()) != null) {
						if (i==1 && !lstMacc.equals("")) { 
							sCurrentLine = lstMacc; 
							g.writeLog("File", "Cambio macchine in " + sCurrentLine);
						}
						// The type argument is the text of txt[3], which has already passed
						// parseInt, so this block runs on every rewrite and replaces every
						// occurrence of the old first letter, turning A1,A2 into B1,B2.
						if (i==1 && !tipoMac.equals("")) { 
							tipoMacOld = sCurrentLine.substring(0, 1);
							sCurrentLine = (lstMacc.equals("") ? sCurrentLine : lstMacc);
							tipoMacNew = "T";
							if (Integer.parseInt(tipoMac) == 3) {
								tipoMacNew = clsMacchina.PREFIX_FINISSAGGIO;
							} else if (Integer.parseInt(tipoMac) == 4) {
								tipoMacNew = clsMacchina.PREFIX_PREPARAZIONE;
							} else if (Integer.parseInt(tipoMac) == 2) {
								tipoMacNew = clsMacchina.PREFIX_FILATURA;
							}
							sCurrentLine = sCurrentLine.replace(tipoMacOld, tipoMacNew);							
							g.writeLog("File", "Cambio tipo macchine in " + tipoMacNew + " da " + tipoMacOld);
						}
						if (i==2 && !myIP.equals("")) { 
							offset = g.connString.indexOf("/");
							sCurrentLine = myIP + g.connString.substring(offset);
							g.writeLog("File", "Cambio IP Server in " + sCurrentLine);
						}	
						if (i==2 && defDb) { 
							offset = g.connString.indexOf("/");
							sCurrentLine = g.connString.substring(0,offset) + "/RdtServer;instance=";
							g.writeLog("File", "Set default Db in " + sCurrentLine);
						}	
						if (i==5 && !fData.equals("")) { 
							sCurrentLine = fData;
							g.writeLog("File", "Cambio Formato data in " + sCurrentLine);
							g.formatoData = fData;
						}	
						if (i==7 && !CodF.equals("")) { 
							sCurrentLine = CodF;
							g.writeLog("File", "Cambio postazione in " + sCurrentLine);
							g.nrPostazione = CodF;
						}	
						// Board letter: N none, S input board, M one Moxa and D two Moxa, with
						// later checks overriding earlier ones when g.tipoMacchine is 2.
						if (i==8 && changeSchedaTexinput) {
							newVal = "N";
							if (chk[1].isChecked()) {
								newVal = "S";
							}
							if (g.tipoMacchine==2) {
								if (chk[2].isChecked()) {
									newVal = "M";
								}
								if (chk[3].isChecked()) {
									newVal = "D";
								}
							}
							sCurrentLine = newVal;
							g.writeLog("File", "Cambio scheda TexInp in " + newVal);
						}	
						if (i==11 && !IOPos.equals("")) { 
							sCurrentLine = IOPos;
							g.writeLog("File", "Cambio IOPosition in " + sCurrentLine);							
						}	
						bw.write(sCurrentLine+"\n");
						i += 1;
					}
					g.writeLog("Righe file di configurazione:", String.valueOf(i-1));					
					// file con 10 righe: la riga IOPosition viene aggiunta in coda
					if (i==11 && !IOPos.equals("")) {
						sCurrentLine = IOPos;
						g.writeLog("File", "Inserisco IOPosition come " + sCurrentLine);							
						bw.write(sCurrentLine+"\n");
					}
				} catch (Exception e) {
					// in caso di errore il file originale resta invariato
					return;
				} finally {
					// Both streams are closed in their own try so that a failure closing the
					// reader still lets the writer flush and close.
					try {
						if (br != null)br.close();
					} catch (Exception ex) {
						g.writeError("Fatal rewrite_config_file", ex.toString());
					}
					try {
						if (bw != null)bw.close();
					} catch (Exception ex) {
						g.writeError("Fatal rewrite_config_file", ex.toString());
					}
				}
				// Replacement is done by deleting the original and renaming the temporary file; it
				// is reached only when the copy loop finished without an exception.
				File oldFile = new File(oldFileName);
				oldFile.delete();
				File newFile = new File(tmpFileName);
				newFile.renameTo(oldFile);
	}
	
	/**
	 * Moves the highlight by incr rows through select_label after clearing the old one. On a
	 * type-3 lot start, landing on the pieces row while it still holds the default "1" empties it,
	 * so typed digits replace the default.
	 */
	private void su_giu(int incr) {
		if (rowCount != 1) {
			g.deselect_label(txt, rowSel, 1, false);
	        rowSel = g.select_label(txt, rowSel, incr, itemPerRiga, rowCount, false);
	        if (tipo==TIPO_DSP_INIZIO && rowSel==1 && g.macSel.tipo == 3 && txt[rowSel].getText().equals("1")) {
        		txt[rowSel].setText("");
	        }	
		}
	}
	
	/**
	 * Shows the overlay, arms runnable3 to read the result after five seconds and starts
	 * threadPeso; the overlay must already exist.
	 */
	private void chiedi_peso() {
		txtAttesa.setVisibility(View.VISIBLE);
		g.arma_timer(handler3, runnable3, interval3);
		new threadPeso().start(); 	//Avvio
	}	

	class MyClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			try {
				String testo = txt[rowSel].getText().toString();
				// Digit ids are appended while the row is shorter than maxLen, so with maxLen 4
				// the row 123 accepts one more digit and ignores the next.
				if (v.getId() < KEY_UP &&testo.length()<maxLen) {
					txt[rowSel].setText(txt[rowSel].getText() + String.valueOf(v.getId()));
				} else if (v.getId()==KEY_UP) {
					su_giu(-1);
				} else if (v.getId()==KEY_BKS) {
					if (!testo.equals("")) {
						txt[rowSel].setText(testo.substring(0, testo.length()-1));
					}
				} else if (v.getId()==KEY_DWN) {
					su_giu(1);
				} else if (v.getId()==KEY_PUNTO) {
					// On the control screens the dot is accepted only in row 0; elsewhere it is
					// always appended, with no check for an existing dot or maxLen.
					if (tipo!=TIPO_CONTROLLI && tipo!=TIPO_CONTROLLO_MODIFICA || rowSel==0) {
						txt[rowSel].setText(txt[rowSel].getText() + ".");
					}
				}
			} catch (Exception ex) {
				g.writeError("Fatal ActivityFunzioni MyClickHandler", ex.toString());				
			}	
		}
	}
	
	class EsciClickHandler implements Button.OnClickListener {
		public void onClick(View v) {
			// Closes without setting a result, so the caller receives RESULT_CANCELED.
			finish();
		}
	}
	
	/**
	 * Shows or hides the keypad; the digit and backspace buttons must exist, up and down are
	 * touched only when rowCount exceeds 1, and the dot only for the configuration and tare kinds.
	 */
	private void set_tasti(int mode) {
		for (int i=0; i<=9; i++) {
			btn[i].setVisibility(mode);
		}	
		btn[KEY_BKS].setVisibility(mode);
		if (rowCount>1) {
			btn[KEY_UP].setVisibility(mode);
			btn[KEY_DWN].setVisibility(mode);
		}	
		if (tipo==TIPO_FILE_CONFIGURAZIONE || tipo==TIPO_TARA) {
			btn[KEY_PUNTO].setVisibility(mode);
		}
	}
	

	/**
	 * Summary of the lot being weighed: H is altezza divided by 100 with two decimals, L is
	 * lunghezza divided by 100 for a single piece, and P is altezza times lunghezza times numero
	 * times pesomt2 divided by 1E07; 150, 200, 1 and 300 give H 1.50 and P 0.9.
	 */
	private void set_info_dsp(clsDatiDspFin dspF) {
		String LL;
		if (dspF.numero==1) {
			LL = g.format_metri(dspF.lunghezza/100F,1);
		} else {
			LL = String.valueOf(dspF.lunghezza);
		}
		txtMod.setText(dspF.rep + dspF.num + (dspF.prg.equals("1") ? "" : "."+dspF.prg) +  "   " + g.nomi[245] + " Kg " + String.valueOf(dspF.tara) + "   H=" + g.format_metri((dspF.altezza / 100F), 2) + "   L=" + LL + "   F=" + String.valueOf(dspF.numero) + "   P=" + g.format_metri((((float) dspF.altezza * dspF.lunghezza * dspF.numero * dspF.pesomt2) / 1E07F), 1));
	}
	
	/**
	 * Labels the checkbox with the lot code and turns txtMod red with the packages counted against
	 * those expected, such as 3 / 5, while fewer have been made; otherwise it is grey and empty.
	 */
	private void set_avviso(clsDatiDspFin dspF) {
		chk[0].setText(g.nomi[151]+" "+dspF.rep + dspF.num + (dspF.prg.equals("1") ? "" : "."+dspF.prg));
		if (dspF.nrColliTot<dspF.colli) {
			txtMod.setBackgroundColor(Color.RED);
			txtMod.setText(g.nomi[111] +" "+g.nomi[214] + " " + String.valueOf(dspF.nrColliTot) + " / " + String.valueOf(dspF.colli));
		} else {
			txtMod.setBackgroundColor(Color.rgb(220, 220, 220)); 
			txtMod.setText("");
		}	
	}

	/**
	 * Label for the count edit: nomi[202] and nomi[137] followed by the spinning lot code and a
	 * colon.
	 */
	private String get_lab_titolo(clsDatiDspFil dsp) {
		return g.nomi[202] + " " + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla) + " :";
	}

	private String get_lab_teste(clsDatiDspFil dsp) {
		return g.nomi[301] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla) + " :";
	}
	
	private String get_lab_kg(clsDatiDspFil dsp) {
		return g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla) + " " + g.myMsg(201);
	}

	// Attende la lista colli e la visualizza
	private final int interval1 = 1000;
	private Handler handler1 = new Handler();
	/**
	 * Re-arms itself every second while the list is not ready or empty; once it is, it draws one
	 * row per package at (i+2)*ALT3, so the first at 16, and is not re-armed.
	 */
	private Runnable runnable1 = new Runnable(){
	   @SuppressLint("ShowToast")
	   public void run() {
		   if (!g.lstColliOk || g.lstColli.size()==0) { 
			   globals.getInstance().arma_timer(handler1, runnable1, interval1);
		   } else {
			   for (int i = 0; i<g.lstColli.size(); i++) {
				   clsCollo col = g.lstColli.get(i);
				   // This local hides the field of the same name but refers to the same shared
				   // instance.
				   globals g = globals.getInstance();
			       g.add_TextView(ActivityFunzioni.this, layout, 4, String.valueOf(i+1), g.FONT_SMALL, 2, (i+2)*ALT3, 10, ALT3, true, false, false);
			       g.add_TextView(ActivityFunzioni.this, layout, 4, col.inizio, g.FONT_VERYSMALL, 15, (i+2)*ALT3, 20, ALT3, false, false, false);
			       g.add_TextView(ActivityFunzioni.this, layout, 4, col.fine, g.FONT_VERYSMALL, 32, (i+2)*ALT3, 20, ALT3, false, false, false);
			       g.add_TextView(ActivityFunzioni.this, layout, 4, String.valueOf(col.chili), g.FONT_SMALL, 52, (i+2)*ALT3, 10, ALT3, false, false, false);
			       g.add_TextView(ActivityFunzioni.this, layout, 4, String.valueOf(col.difetto), g.FONT_VERYSMALL, 62, (i+2)*ALT3, 38, ALT3, false, false, false);
			   }
		   }	   
	   }
	};

	private final int interval = 1000;
	private Handler handler = new Handler();
	/**
	 * Polls g.msgOk every second after a query; when it is set, a type-2 lot start returning one
	 * lot with count 0 shows a warning and sets that count to 1, and the screen then closes with
	 * RESULT_OK.
	 */
	private Runnable runnable = new Runnable(){
	   @SuppressLint("ShowToast")
	   public void run() {
		   if (!g.msgOk) { 
			   globals.getInstance().arma_timer(handler, runnable, interval);
		   } else {
			   if (g.macSel.tipo==2 && tipo==TIPO_DSP_INIZIO && g.lstDspFil.size()==1 && g.lstDspFil.get(0).titolo==0) {
				   txtAttesa.setVisibility(View.INVISIBLE);
				   globals.getInstance().myToast(ActivityFunzioni.this, g.nomi[111] + " " + g.nomi[202] + " = 0 !");
				   set_tasti(View.VISIBLE);
				   g.lstDspFil.get(0).titolo = 1;
			   }
			   Intent myResultIntent = new Intent();
		       setResult(Activity.RESULT_OK, myResultIntent);
		       finish();
		   }	   
	   }
	};
	
	/**
	 * Ten seconds is how long the weight-tolerance warning stays on screen before runnable2 closes
	 * it.
	 */
	private final int interval2 = 10000;
	private Handler handler2 = new Handler();
	/**
	 * Closes with RESULT_OK after the warning delay, so an out-of-tolerance weight is returned
	 * like any other accepted weight.
	 */
	private Runnable runnable2 = new Runnable(){
	   @SuppressLint("ShowToast")
	   public void run() {
		   Intent myResultIntent = new Intent();
	       setResult(Activity.RESULT_OK, myResultIntent);
	       finish();
	   }
	};
	
	
	private final int interval3 = 5000; // 5 Second
	private Handler handler3 = new Handler();
	/**
	 * Five seconds after a scale request it hides the overlay and copies g.netto into the
	 * gross-weight field when positive; a zero reading leaves the field as it was.
	 */
	private Runnable runnable3 = new Runnable(){
	   public void run() {
		   txtAttesa.setVisibility(View.INVISIBLE);
		   if (g.netto>0) {
			   txt[0].setText(String.valueOf(g.netto));
			   globals.getInstance().writeError("Peso da bilancia", "Netto: " + String.valueOf(g.netto));
		   }		  
	   }
	};	
}
