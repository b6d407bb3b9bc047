/*
 * Keeps the app's shared state in one lazily created instance reached through getInstance. That
 * state includes screen size, message texts in nomi, the selected machine macSel, lookup lists,
 * and the input fields (num, prg, rep, ril, out, tipo_kg) that the database lookups read. The add_
 * helpers build views inside a RelativeLayout and size them as percentages of dimX and dimY, so
 * both must hold the screen size before any of them runs. The aggiorna_ methods copy figures from
 * macSel into the static views of ActivityMain, choosing what to show by macSel.tipo. The trova_,
 * prepara_ and nuovo_ methods query or update the server through a JDBC Connection, fill lists
 * such as lstDspFil, lstDspFin or lstColli, and report problems through msgErr and ok-flags
 * instead of throwing. When isSocketClosed is set, esegui_query hands commands to MySQLiteHelper,
 * and allinea_db later replays the rows of the local dati_server table on the server.
 */
package com.example.rdttel;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class globals {
	
	/**
	 * Single shared instance, created on the first getInstance call; the private constructor keeps
	 * other code from making a second one.
	 */
	private static globals instance = null;
	public Boolean isLandscape = false;
	
	float densita;
	
	public String releaseAndroid;
	public int sdkVersion;
	
	String DB_PATH;
	public Boolean isDBLoaded = false;
	public Boolean isDBValido = false;
	
	/**
	 * Message texts indexed by the costanti.MSG_* values; myMsg and most status and error code
	 * read them, so any index used must be below 310.
	 */
	String[] nomi = new String[310];
	
	/**
	 * Only controlli gets an array here, of six slots; every other array named on this line starts
	 * as null and must be assigned before it is indexed.
	 */
	String[] lingue,utilita,ferDescr,ferDescr1,sotFerDescr,intDescr,sotIntDescr,addFerDescr,addIntDescr,addSpeDescr,difDescr,difFinDescr,emulatore,fnzPezza,repDescr,controlli = new String[6];
	/**
	 * One slot per language, sized by costanti.NR_LINGUE.
	 */
	int[] lingua = new int[costanti.NR_LINGUE];
	int linguaSel = 0;
	int linguaResource;
	/**
	 * Text sizes in sp, passed straight to setTextSize; add_Msg uses FONT_LARGE.
	 */
	int FONT_SMALL,FONT_EXTRASMALL,FONT_LARGE, FONT_VERY_LARGE, FONT_VERYSMALL, FONT_LARGE24;
	
	/**
	 * msgErr is the error channel of the lookup methods: most clear it on entry and fill it with a
	 * text from nomi, or an exception text, before returning false.
	 */
	Boolean msgOk = false;
	String msgErr = "";
	
	String pezza_sdopp = "";
	
	/**
	 * Screen width and height in pixels; every add_ helper turns its percent arguments into pixels
	 * against these, so zero here gives zero-sized views.
	 */
	int dimX;
	int dimY;
	/**
	 * Stop-state id meaning running: compared with macSel.datiFer.id to decide whether a speed is
	 * shown, and with the colore argument of aggiorna_stato_macchina to choose green or red.
	 */
	int stato_marcia;
	
	int fase;
	String fase_descr;
	Boolean dspSaldata;
	int funzione;
	int funzioneSel;

	clsParametri prm;
	
	Boolean isSpecole = false;
	String nrPostazione = "0";
	
	/**
	 * Flags for the USB state and related prompts.
	 */
	Boolean USBattachedChange = false,USBrichiestaPermessi = false,TestTutti = false,msgUsbKo = false;
	
	int minutiPrimoTurno = -1;
	
	String connString,formatoData;
	/**
	 * Count of rows still waiting in dati_server, refreshed by allinea_db and logged by
	 * esegui_query.
	 */
	int nrRecordDaTx = 0;
	/**
	 * Shared number format used by format_metri, format_metri2 and the efficiency texts; it must
	 * be assigned before any aggiorna_ method runs, or they fail and only log the error.
	 */
	NumberFormat formatter1;
	
	serviceUSB srvUSB;
	
	ArrayList<String> macchine = new ArrayList<String>(); 
	
	/**
	 * isSocketClosed makes esegui_query keep commands locally instead of sending them at once.
	 */
	Boolean isSocketClosed = false;
	Boolean isServerCollegato = false;
	Boolean isTryingConn = false;
	
//Anagrafica	
	long socketAnag = 0;
	/**
	 * Positions used by the registry screens.
	 */
	int indAnagTelai = 0, indAnagPezze = 0, indAnagInPrd = 0;
	int cmdInviato = 0;
	Boolean esisteTexInput = true,chiediPWPerUscire = true,spostaFineTurno = false;
	/**
	 * Inputs of the lookups: trova_dsp_fil, trova_dsp_fin and trova_grp_pre read num, prg and rep,
	 * and trova_dsp_fin overwrites rep with the value it finds; nuovo_subbio_incorsatura reuses
	 * prg, rep and num as metres, fili and articolo.
	 */
	String specola,mtkg,num,rep,prg = "0",tara;
	String IOPosition;
	clsMacchina macSel;
	/**
	 * Set to the current time by init_turno_Maiano.
	 */
	long tickUltimoInvioDati;
	
	Boolean USBattached = false;
	Demo USBDemo = null;
	
	Boolean[] inpAttivo = new Boolean[2];
	Boolean[] inpValido = new Boolean[2];
	int[] inp = new int[12];
	int[] inpOLD = new int[12];
	Boolean[] cntAttivo = new Boolean[4];
	Boolean[] cntValido = new Boolean[4];
	long[] cnt = new long[4];
	long[] cntOLD = new long[4];
	long enc = 0;
	long encOLD = 0;
	Boolean isMoxa = false;
	Boolean isMoxaN = false;
	Boolean modBusChange = false;
	Boolean isTablet;
	ActivityManager myManager;
	BroadcastReceiver detachReceiver;

	ArrayList<clsCauFer> lstCauFer = new ArrayList<clsCauFer>();
	ArrayList<clsCauInt> lstCauInt = new ArrayList<clsCauInt>();
	ArrayList<clsAdd> lstAddFer = new ArrayList<clsAdd>();
	ArrayList<clsAdd> lstAddInt = new ArrayList<clsAdd>();
	String descrAddVuoto = "";
	ArrayList<clsTurno> lstTurni = new ArrayList<clsTurno>();
	ArrayList<clsMacchina> lstMac = new ArrayList<clsMacchina>();
	ArrayList<clsSotFer> lstSotFer = new ArrayList<clsSotFer>();
	ArrayList<clsSotInt> lstSotInt = new ArrayList<clsSotInt>();
	ArrayList<clsTurno> lstGiorniPartic = new ArrayList<clsTurno>();
	ArrayList<clsPezzaTel> lstPezzeTel = new ArrayList<clsPezzaTel>();
	ArrayList<clsSubbio> lstSubbi = new ArrayList<clsSubbio>();
	ArrayList<clsCauDif> lstCauDif = new ArrayList<clsCauDif>();
	ArrayList<clsAddSpe> lstAddSpe = new ArrayList<clsAddSpe>();
	ArrayList<clsPezzaSpe> lstPezzeSpe  = new ArrayList<clsPezzaSpe>();
	ArrayList<String> lstDspCar = new ArrayList<String>();
	ArrayList<clsDatiDspFin> lstDspFin = new ArrayList<clsDatiDspFin>();
	ArrayList<clsCauDif> lstDifFin = new ArrayList<clsCauDif>();
	ArrayList<clsCollo> lstColli  = new ArrayList<clsCollo>();
	/**
	 * lstControlliOk becomes true only after prepara_controlli has read every row into
	 * lstControlli.
	 */
	boolean lstControlliOk = false;
	ArrayList<clsControllo> lstControlli  = new ArrayList<clsControllo>();
	/**
	 * True only after prepara_colli has read all colli rows into lstColli.
	 */
	boolean lstColliOk = false;
	ArrayList<clsDatiFermata> lstFermate  = new ArrayList<clsDatiFermata>();
	/**
	 * True only after prepara_fermate_turno has read all stop rows into lstFermate.
	 */
	boolean lstFermateOk = false;
	/**
	 * Reset to false at the start of check_turno_aperto and set to true once the check has
	 * finished, whatever it found.
	 */
	boolean testTurnoAperto = false;

	int secDelFermata = 1;
	
	ArrayList<clsDatiDspFil> lstDspFil  = new ArrayList<clsDatiDspFil>();
	int itemSel,rowId;
	String listaMacchine;
	/**
	 * Display lines built by trova_lista_subbi_da_incorsare, one per clsSubInc not yet in
	 * incorsatura.
	 */
	String[] lstSubbiDaIncorsare;
	
	/**
	 * Searched by trova_subbio_incorsatura and appended to by nuovo_subbio_incorsatura.
	 */
	ArrayList<clsSubInc> lstSubInc = new ArrayList<clsSubInc>();
	
	String prefix;
	String titleLista;
	
	String lordo;
	String ril;
	
	int nrPezzeSched = 0;;
	String pwSQL;
	String idSQL;
	/**
	 * out and tipo_kg are copied into each new clsDatiDspFil by trova_dsp_fil; tipo_kg 0 also
	 * makes it insist on a lavorazione whose dsl_saldata is 1 or 3.
	 */
	int out =0,tipo_kg;
	int subbioSel = 0;
	float netto = 0;
	int punti,cmdBarcode;
	
	String itemValue,fuoriMisura,msgPeso,lingueSel;
	clsTurno selTur;
	clsCauFer selFer;
	clsCauInt selInt;
	clsAdd selAdd;
	clsDatiDifetti selDif;
	clsDatiInterventi selInterv;
	clsDatiFermata ferSel;
	
	
	String[] funzioni;
	Boolean delCollo;
	Boolean encAttivo,encValido;
	Boolean ristampaCollo;  
	int indexDsp;
	
	int hIniz;
	int hInizP;
	
	/**
	 * Copied into a new clsDatiDspFil only when macSel.isGestioneSezioni is set; otherwise 0 is
	 * stored.
	 */
	int sezione;
	
	Boolean isInizio;
	
	int tipoLista,tipoMacchine;
	
	Boolean updateAddetto = false;
	Boolean turniRichiesti = false;
	
	/**
	 * isVerbose adds extra diagnostics; scriviLog decides whether writeLog also queues a write
	 * through AsyncWriteLog.
	 */
	Boolean isVerbose = false;
	Boolean scriviLog = false;
	
	// Prefisso di rete dei dispositivi: l'impostazione rdttel.ip.<prefisso> (proprieta' di sistema)
	// lo sostituisce, altrimenti resta quello dato
	public String indirizzo(String prefisso) {
		// With no such property set, indirizzo("10.0.0") returns "10.0.0" unchanged; the property
		// looked up would be rdttel.ip.10.0.0.
		return System.getProperty("rdttel.ip." + prefisso, prefisso);
	}

	/**
	 * Appends " :" to a message text, so a text X becomes "X :" for use as a label prefix; an
	 * index of 310 or more throws ArrayIndexOutOfBoundsException.
	 */
	public String myMsg(int num) {
		return nomi[num] + " :";
	}
	
	/**
	 * Always logs at error level on the Android log; the asynchronous copy, prefixed with
	 * "nomeLog: ", is queued only when scriviLog is true.
	 */
	public void writeLog(String nomeLog, String testo)
	{
		Log.e(nomeLog,testo);
		if (scriviLog) {
			AsyncWriteLog wrLog = new AsyncWriteLog();
			wrLog.execute(nomeLog + ": " + testo);
		}	
	}
	
	/**
	 * Unlike writeLog, this always queues the asynchronous copy, whatever scriviLog holds.
	 */
	public void writeError(String nomeLog, String testo)
	{
		Log.e(nomeLog,testo);
		AsyncWriteLog wrLog = new AsyncWriteLog();
		wrLog.execute(nomeLog  + ": " + testo);
		if (isDBValido) {
			try
			{
				switch(tipoMacchine) {
				default:
					break;
				}
			}catch(Exception ex) {
			}
		}
	}
	/**
	 * Drops trailing whitespace only: "ab  " gives "ab", and an empty or all-blank string leaves i
	 * at -1 and gives "". A null argument throws NullPointerException.
	 */
	public static String rtrim(String s) {
	    int i = s.length()-1;
	    while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
	        i--;
	    }
	    return s.substring(0,i+1);
	}
		
	/**
	 * Handler.postDelayed returns false when the message cannot be queued, so up to ten attempts
	 * are made and the first success stops the loop; quanti is the delay in milliseconds. Only
	 * after ten failures is the error logged and false returned.
	 */
	public Boolean arma_timer(Handler timer,Runnable task, int quanti) {
	
		for (int i=0;i<10;i++) {
			if (timer.postDelayed(task,quanti )) return true;
		}
		globals.getInstance().writeError("arma_timer", "Non riuscito dopo 10 tentativi");
		return false;
	}
	
	/**
	 * Clears one bit of the socketAnag mask, counting from 0: a mask of 0b1011 with bit 1 becomes
	 * 0b1001. It returns true only when the mask is already 0 and nothing is done, and false in
	 * every other case.
	 */
	public Boolean reset_bit_anagrafica(int bit) {
		try {
			if (socketAnag == 0) return true;
			globals.getInstance().writeLog("Reset bit anagrafica",String.valueOf(bit));
			socketAnag = socketAnag & ~(1 << bit);			
		}catch (Exception e) {
			globals.getInstance().writeError("Fatal reset_bit_anagrafica", e.toString());
		}
		return false;
	}
	
	/**
	 * Builds the view through add_TextView, then replaces the black text colour with myColor.
	 */
	public TextView add_TextViewColor(Context context,RelativeLayout myLayout,  int id, String txt, int testo, int left, int top, int width, int height, Boolean is_centered,Boolean is_help,Boolean is_bold,int myColor) {
		TextView txtColor = add_TextView(context, myLayout, id, txt, testo, left, top, width, height, is_centered,is_help,is_bold);
		txtColor.setTextColor(myColor);
		return txtColor;
	}
	
	
	/**
	 * All positions are percentages of the screen: with dimX 1280, left 10 gives a 128 px left
	 * margin and width 50 gives 640 px. addView must come before getLayoutParams, because an
	 * unattached view has no layout params and the cast would get null. is_help paints a magenta
	 * background, is_bold sets bold italic, and the id is also stored as the tag.
	 */
	public TextView add_TextView(Context context,RelativeLayout myLayout,  int id, String txt, int testo, int left, int top, int width, int height, Boolean is_centered,Boolean is_help,Boolean is_bold) {
		TextView txt1 = new TextView(context);
		txt1.setText(txt);
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, testo);
		txt1.setTextColor(Color.BLACK);
		if (is_help) txt1.setBackgroundColor(Color.rgb(255, 0, 255));
		if (is_bold) txt1.setTypeface(null, Typeface.BOLD_ITALIC);
		txt1.setId(id);
		txt1.setTag(id);
		txt1.setGravity(Gravity.CENTER_VERTICAL);
		myLayout.addView(txt1);
		RelativeLayout.LayoutParams lprmsLbl1 = (RelativeLayout.LayoutParams) txt1.getLayoutParams();
		lprmsLbl1.leftMargin = dimX*left/100;
		lprmsLbl1.topMargin = dimY*top/100;
		lprmsLbl1.width = dimX*width/100;
		lprmsLbl1.height = dimY*height/100;
		txt1.setLayoutParams(lprmsLbl1);
		if (is_centered) txt1.setGravity(Gravity.CENTER_HORIZONTAL);
		return txt1;
	}

	/**
	 * Same sizing and styling as add_TextView, but the field is limited to one line.
	 */
	public EditText add_EditText(Context context,RelativeLayout myLayout,  int id, String txt, int testo, int left, int top, int width, int height, Boolean is_centered,Boolean is_help,Boolean is_bold) {
		EditText txt1 = new EditText(context);
		txt1.setText(txt);
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, testo);
		txt1.setTextColor(Color.BLACK);
		if (is_help) txt1.setBackgroundColor(Color.rgb(255, 0, 255));
		if (is_bold) txt1.setTypeface(null, Typeface.BOLD_ITALIC);
		txt1.setId(id);
		txt1.setTag(id);
		txt1.setGravity(Gravity.CENTER_VERTICAL);
	    txt1.setLines(1);
		myLayout.addView(txt1);
		RelativeLayout.LayoutParams lprmsLbl1 = (RelativeLayout.LayoutParams) txt1.getLayoutParams();
		lprmsLbl1.leftMargin = dimX*left/100;
		lprmsLbl1.topMargin = dimY*top/100;
		lprmsLbl1.width = dimX*width/100;
		lprmsLbl1.height = dimY*height/100;
		txt1.setLayoutParams(lprmsLbl1);
		if (is_centered) txt1.setGravity(Gravity.CENTER_HORIZONTAL);
		return txt1;
	}

	/**
	 * Same percent sizing as the other helpers; unlike the text helpers, no tag is set, only the
	 * id.
	 */
	public CheckBox add_CheckBox(Context context,RelativeLayout myLayout,  int id, String txt, int testo, int left, int top, int width, int height, Boolean isChk) {
		CheckBox ck1 = new CheckBox(context);
		ck1.setText(txt);
		ck1.setTextSize(TypedValue.COMPLEX_UNIT_SP, testo);
		ck1.setTextColor(Color.BLACK);
		ck1.setChecked(isChk);
		ck1.setId(id);

		myLayout.addView(ck1);

		RelativeLayout.LayoutParams lprms = (RelativeLayout.LayoutParams) ck1.getLayoutParams();
		lprms.leftMargin = dimX*left/100;
		lprms.topMargin = dimY*top/100;
		lprms.width = dimX*width/100;
		lprms.height = dimY*height/100;
		ck1.setLayoutParams(lprms);

		return ck1;
	}
	
	/**
	 * Adds an empty list sized by percent; the caller attaches the adapter.
	 */
	public ListView add_ListView(Context context,RelativeLayout myLayout,  int id, int testo, int left, int top, int width, int height) {
		ListView lst1 = new ListView(context);
		lst1.setId(id);
		lst1.setTag(id);
		myLayout.addView(lst1);
		RelativeLayout.LayoutParams lprmsLbl1 = (RelativeLayout.LayoutParams) lst1.getLayoutParams();
		lprmsLbl1.leftMargin = dimX*left/100;
		lprmsLbl1.topMargin = dimY*top/100;
		lprmsLbl1.width = dimX*width/100;
		lprmsLbl1.height = dimY*height/100;
		lst1.setLayoutParams(lprmsLbl1);
		return lst1;
	}
	
	/**
	 * Sizes the button by editing the params object obtained after addView; listenerLong may be
	 * null, in which case no long-click handler is set.
	 */
	public Button add_button(Context context,RelativeLayout myLayout, int id, String text, int color, int testo, int left, int top, int width, int height, View.OnClickListener listener,View.OnLongClickListener listenerLong) {
		Button btn1 = new Button(context);
		btn1.setId(id);
		btn1.setText(text);
				
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, testo);
		btn1.setTextColor(Color.BLACK);
		btn1.setBackgroundColor(color);
		myLayout.addView(btn1);
		
		// Width and height are written before the margins, all in pixels derived from the percent
		// arguments.
		RelativeLayout.LayoutParams lprmsBtn = (RelativeLayout.LayoutParams) btn1.getLayoutParams();
		lprmsBtn.width = dimX*width/100;
		lprmsBtn.height = dimY*height/100;
		lprmsBtn.leftMargin = dimX*left/100;
		lprmsBtn.topMargin = dimY*top/100;
		
		btn1.setOnClickListener(listener);
		if (listenerLong != null) btn1.setOnLongClickListener(listenerLong);
		return btn1;
	}

	/**
	 * imgID is a drawable resource id and id the view id; the view is sized by percent like the
	 * others.
	 */
	public ImageView add_ImageView(Context context,RelativeLayout myLayout, int id, int parent, int left, int top, int width, int height,int imgID) {
		ImageView img1 = new ImageView(context);
		img1.setId(id);

		img1.setImageResource(imgID);
		
		myLayout.addView(img1);
		
		RelativeLayout.LayoutParams lprms1 = (RelativeLayout.LayoutParams) img1.getLayoutParams();
		lprms1.leftMargin = dimX*left/100;
		lprms1.topMargin = dimY*top/100;
		lprms1.width = dimX*width/100;
		lprms1.height = dimY*height/100;
		img1.setLayoutParams(lprms1);
		
		return img1;
	}

	/**
	 * Shows a message box with the fixed view id 2000, red for errors and green otherwise, filling
	 * a fixed area of 80% by 40% of the screen. For example, with dimY 800 it starts 440 px from
	 * the top and is 320 px high.
	 */
	public TextView add_Msg(Context context,RelativeLayout myLayout, String testo, Boolean isErr) {
		TextView txtMsg = new TextView(context);
		txtMsg.setText(testo);
		txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_LARGE);
		txtMsg.setTextColor(Color.BLACK);
		txtMsg.setBackgroundColor(isErr ? Color.rgb(255, 0, 0) : Color.rgb(0, 255, 0));
		txtMsg.setId(2000);
		txtMsg.setGravity(Gravity.CENTER_VERTICAL);
		txtMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		myLayout.addView(txtMsg);
		RelativeLayout.LayoutParams lprmsLblMsg = (RelativeLayout.LayoutParams) txtMsg.getLayoutParams();
		lprmsLblMsg.leftMargin = dimX*10/100;
		lprmsLblMsg.topMargin = dimY*55/100;
		lprmsLblMsg.width = dimX*80/100;
		lprmsLblMsg.height = dimY*40/100;
		txtMsg.setLayoutParams(lprmsLblMsg);
		
		return txtMsg; 
	}
	
	/**
	 * Here id is a background drawable resource, not a view id; the TextView only serves as a
	 * coloured bar sized by percent.
	 */
	public TextView add_Bar(Context context,RelativeLayout myLayout, int id, int left, int top, int width, int height) {
		TextView line = new TextView(context);
		line.setBackgroundResource(id);
		myLayout.addView(line);

		RelativeLayout.LayoutParams lprms1 = (RelativeLayout.LayoutParams) line.getLayoutParams();
		lprms1.leftMargin = dimX*left/100;
		lprms1.topMargin = dimY*top/100;
		lprms1.width = dimX*width/100;
		lprms1.height = dimY*height/100;
		line.setLayoutParams(lprms1);
		return line;
	}
	
	/**
	 * Builds a compact timestamp: yyMMdd when isDate is set, followed by kkmmss when isTime is
	 * set. With both set the result has 12 characters, with only one 6, and with neither it is "".
	 */
	public String get_datetime(long millis,Boolean isDate,Boolean isTime) {
		String dataora ="";
		if (isDate) dataora = (String) DateFormat.format("yyMMdd", millis);
		if (isTime) dataora += (String) DateFormat.format("kkmmss", millis);
		return dataora;
	}		
	
	/**
	 * Current time as the 12-character date-and-time string read by format_data_ora.
	 */
	public String get_data_x_execQuery() {
		return get_datetime(System.currentTimeMillis(),true,true);
	}
	
	/**
	 * Turns seconds into hh:mm:ss: 3725 gives 01:02:05. Hours do not wrap, so 90000 gives
	 * 25:00:00.
	 */
	public String format_tempo(int tempo) {
		int sec = (tempo % 60) % 60; 
		int min = ((tempo / 60) % 60); 
		int ore = (tempo / 3600); 
		
		return String.format("%02d",ore) + ":" + String.format("%02d",min) + ":" + String.format("%02d",sec);
	}

	/**
	 * Turns minutes into hh:mm: 605 gives 10:05, as used for shift start and end.
	 */
	public String format_minuti(int tempo) {
		int min = ((tempo) % 60); 
		int ore = (tempo / 60); 
			
		return String.format("%02d",ore) + ":" + String.format("%02d",min);
	}
	
	/**
	 * Removes the first and last character, the quotes added by format_data_ora; a result of two
	 * characters or fewer, such as "", is returned unchanged.
	 */
	public String format_data_ora_meno(String dataora,Boolean apici,Boolean dataOra) {
		String ritorno = format_data_ora(dataora,apici, dataOra);
		if (ritorno.length() > 2) ritorno = ritorno.substring(1,ritorno.length()-1);
		return ritorno;
	}
	
	/**
	 * Expects yyMMddHHmmss and returns it quoted, as MM/dd/20yy or dd/MM/20yy depending on
	 * formatoData, with " HH:mm:ss" added when dataOra is set. A null formatoData or a string too
	 * short for a substring throws inside the try, so the error is logged and "" returned.
	 */
	public String format_data_ora(String dataora,Boolean apici,Boolean dataOra) {
		try {
			// With a time wanted, fewer than 11 characters cannot hold date and time, so "" is
			// returned at once.
			if (dataora.length() < 11 && dataOra) return "";
			
			// An 11-character value is padded with one leading zero to reach the 12-character
			// layout.
			if (dataora.length() == 11) dataora = "0" + dataora;
			// quotes and separators are always added, whatever apici says
			String ritorno = "\'"; 
			
			// Only the exact value "MMDD" puts the month first; any other formatoData puts the day
			// first.
			if (formatoData.equals("MMDD")) {
				ritorno += dataora.substring(2,4);
				ritorno += "/";
				ritorno += dataora.substring(4,6);
			}else {
				ritorno += dataora.substring(4,6);
				ritorno += "/";
				ritorno += dataora.substring(2,4);
			}
			// The century is fixed: the two year digits are always prefixed with 20.
			ritorno += "/20";

			ritorno += dataora.substring(0,2);

			if (dataOra) {
				ritorno += " ";
				ritorno += dataora.substring(6,8);
				ritorno += ":";
				ritorno += dataora.substring(8,10);
				ritorno += ":";
				ritorno += dataora.substring(10);
			}	
			
			ritorno += "\'";
			return ritorno;
		}catch (Exception ex) {
			globals.getInstance().writeError("Fatal format_data_ora " + dataora, ex.toString());	
			return "";
		}			
	}
	
	/**
	 * Left-aligns the batch code in at least four characters: "7" becomes "7   ", while longer
	 * codes are left as they are.
	 */
	public String format_partita(String partita) {
		return String.format("%-4s",partita);
	}
	
	/**
	 * Counts the pieces in lstPezzeTel scheduled on the given beam; with no match the result is 0.
	 */
	public int get_pezze_sched(int mySubbio) {
		int nr = 0;
		for(int i=0;i<lstPezzeTel.size();i++) {
				if (lstPezzeTel.get(i).subbio == mySubbio) nr++;
		}				
		return nr;
	}

	/**
	 * Labels are stored as rows of nrTransp consecutive cells, and sel moves by tipo with
	 * wrap-around: reaching contaMax goes to 0 and -1 goes to contaMax-1. Only these exact values
	 * wrap, so tipo is expected to be -1, 0 or 1. For example, with nrTransp 3, sel 1, tipo 1 and
	 * contaMax 5, the new sel is 2, cells 6 and 7 turn green and cell 8 stays as it was.
	 */
	public int select_label(TextView[] myLbl,	int sel,int tipo,int nrTransp,int contaMax,Boolean uno) {
		
		sel = sel + tipo;
		
		// Wrap-around at both ends lets the selection cycle through the list.
		if (sel == contaMax) sel = 0;
		if (sel == -1) sel = contaMax-1;
		try {
			for( int i=0; i < nrTransp;i++) {
				// In multi-cell rows the last cell is never painted; with uno set only the first
				// cell is painted.
				if(nrTransp == 1 || (i != nrTransp-1)) myLbl[nrTransp*sel + i].setBackgroundColor(Color.GREEN);
				if (uno) break;
			}			
		}catch(Exception ex) {
			globals.getInstance().writeError("Fatal select_label", ex.toString());	
			// If painting throws, for example on a short array, the old index is returned,
			// although cells painted before the failure stay green.
			sel = sel - tipo;
		}
		
		return sel;
	}

	/**
	 * Clears the whole row of oldSel, last cell included, or only its first cell when uno is set;
	 * an index outside the array throws to the caller, since nothing is caught here.
	 */
	public void deselect_label(TextView[] myLbl,int oldSel, int nrTransp, Boolean uno) {
		for( int i=0; i < nrTransp;i++) {
			myLbl[oldSel*nrTransp + i].setBackgroundColor(Color.TRANSPARENT);
			myLbl[oldSel*nrTransp + i].refreshDrawableState();
			if (uno) break;
		}
	}

	/**
	 * Redraws the text in black and marks quanti characters from myStart in red. Empty text is
	 * left alone, and the red part is applied only when quanti is positive and myStart lies inside
	 * the text.
	 */
	public void set_richtext(TextView text,int myStart,int quanti) {	
		try {
			if (text.getText().length() > 0) {
				SpannableString stampa = new SpannableString(text.getText());
				stampa.setSpan(new ForegroundColorSpan(Color.BLACK), 0,text.getText().length()-1, 0);
				if (quanti > 0) {
				// If myStart + quanti runs past the end, setSpan throws; the catch logs it and the
				// text keeps its earlier look.
				if (text.getText().length() > myStart) stampa.setSpan(new ForegroundColorSpan(Color.RED), myStart, myStart + quanti, 0);
				}
				text.setText(stampa);
			}
		}catch (Exception ex) {
			globals.getInstance().writeError("Fatal set_richtext", ex.toString());	
		}
	}

	/**
	 * Shows the current shift and operator, or blanks the shift fields when no shift is selected
	 * or the machine's tur_id is empty.
	 */
	public void aggiorna_dati_turno() {
		try {
			// A missing selTur is only logged here; the next test still sends that case to the
			// blanking branch.
			if (selTur == null) globals.getInstance().writeError("aggiorna_dati_turno", "selTur null add " + String.valueOf(macSel.datiTur.add_id));
			if (selTur == null || macSel.datiTur.tur_id.equals("")) {
				ActivityMain.txtTurno.setText("");
				ActivityMain.txtTurnoInizioFine.setText("");
				ActivityMain.txtAdd.setText("");
				ActivityMain.txtTOss.setText("");
				ActivityMain.txtTPrd.setText("");
				ActivityMain.txtRese.setText("");
				ActivityMain.txtNrFer.setText("");
				ActivityMain.txtMetri.setText("");
			}else {
				ActivityMain.txtTurno.setText(selTur.id);
				// With lineeMaiano set, the start-end field is left as it was.
				if (!prm.lineeMaiano) ActivityMain.txtTurnoInizioFine.setText(format_minuti(selTur.inizio) + " - " + format_minuti(selTur.fine));
				ActivityMain.txtAdd.setText(macSel.datiTur.add_id + " - " + macSel.datiTur.add_descr);
			}
		}catch (Exception ex) {
			globals.getInstance().writeError("Fatal aggiorna_dati_turno", ex.toString());	
		}
	}
	
	/**
	 * Takes the first entry of lstTurni, which must not be empty, and changes that shared object
	 * in place. Its id becomes "1", its date becomes today's date formatted without quotes or
	 * time, and the data-send tick restarts.
	 */
	public void init_turno_Maiano() {
		selTur = lstTurni.get(0);		
		selTur.id = "1";
		// Only the date part is formatted, so format_data_ora is called with dataOra false and the
		// quotes are then removed.
		selTur.date = format_data_ora_meno(get_datetime(System.currentTimeMillis(),true,false),false,false);
		writeError("date",selTur.date);
		selTur.dayOffset = 0;
		
		tickUltimoInvioDati = System.currentTimeMillis();
	}
				
	/**
	 * Refreshes the running figures of the selected machine, choosing by macSel.tipo which fields
	 * to fill. Any exception is logged and ends the refresh, leaving the remaining fields with
	 * their earlier values.
	 */
	public void aggiorna_dati_variabili() {

		try {
			ActivityMain.txtTOss.setText(format_tempo(macSel.datiTur.tOss));
			ActivityMain.txtTPrd.setText(format_tempo(macSel.datiTur.tPrd));
																					
			switch(macSel.tipo) {
			case 1:
				ActivityMain.txtRese.setText(formatter1.format(macSel.datiTur.resaInd) + " / " + formatter1.format(macSel.datiTur.resaCom));
				// This local prm shadows the field prm for the rest of the switch, which is why
				// the later cases reach the settings through this.prm. A resa of 100 gives a bar
				// BAR_WIDTH percent of dimX wide, and 50 gives half that.
				ViewGroup.LayoutParams prm = ActivityMain.txtBarResaInd.getLayoutParams();
				prm.width = (int)(macSel.datiTur.resaInd * dimX * costanti.BAR_WIDTH / 10000.0); 
				ActivityMain.txtBarResaInd.setLayoutParams(prm);
				prm = ActivityMain.txtBarResaCom.getLayoutParams();
				prm.width = (int)(macSel.datiTur.resaCom * dimX * costanti.BAR_WIDTH / 10000.0); 
				ActivityMain.txtBarResaCom.setLayoutParams(prm);
				
				ActivityMain.txtNrFer.setText(fermate_turno());
				ActivityMain.txtVel.setText("0");
				// Speed is battute times 60 over tPrd. It is shown only while the machine is in
				// the running state and tPrd is positive, which also keeps the divisor from being
				// zero.
				if (macSel.datiFer.id == stato_marcia && macSel.datiTur.tPrd > 0) ActivityMain.txtVel.setText(String.valueOf(Math.round(macSel.datiTur.battute*60 / macSel.datiTur.tPrd)));
				ActivityMain.txtMetri.setText(format_metri(macSel.datiTur.metri));
				
				if (check_in_prod(macSel)) {
					ActivityMain.txtTOssPez.setText(format_tempo(macSel.datiPez.tOss));
					ActivityMain.txtTPrdPez.setText(format_tempo(macSel.datiPez.tPrd));
					ActivityMain.txtNrFerPez.setText(fermate_pezza());
																							
					ActivityMain.txtMetriPez.setText(format_metri2(macSel.datiPez.metri,macSel.datiPez.metriTeorici));
					
					prm = ActivityMain.txtBarResaMetri.getLayoutParams();
					// Bar width follows metri over metriTeorici: 100 of 400 metres gives a quarter
					// of the full BAR_WIDTH share of dimX.
					prm.width = (int)(macSel.datiPez.metri * dimX * costanti.BAR_WIDTH / 100.0 / macSel.datiPez.metriTeorici);
					ActivityMain.txtBarResaMetri.setLayoutParams(prm);
					
					// Expected duration scales observed time by the remaining ratio: tOss 600 s,
					// metri 100 and metriTeorici 400 give 2400 s, shown as 00:40:00. Nothing is
					// written while metri is 0.
					if (macSel.datiPez.metri > 0) ActivityMain.txtTempoPrev.setText(format_tempo((int)(macSel.datiPez.tOss * macSel.datiPez.metriTeorici / macSel.datiPez.metri)));
				}
				break;
			case 2:
				ActivityMain.txtTOss.setText(format_tempo(macSel.datiTur.tOssTot));  
				ActivityMain.txtTPrd.setText(format_tempo(macSel.datiTur.tPrdTot));
			
				ActivityMain.txtRese.setText(formatter1.format(macSel.datiTur.resaCom)); 
				prm = ActivityMain.txtBarResaCom.getLayoutParams();
				prm.width = (int)(macSel.datiTur.resaCom * dimX * costanti.BAR_WIDTH / 10000.0); 
				ActivityMain.txtBarResaCom.setLayoutParams(prm);
				
				ActivityMain.txtNrFer.setText(String.valueOf(macSel.datiTur.nLevTot) + "/" + String.valueOf(macSel.datiTur.nFerTot));
				ActivityMain.txtMetri.setText(format_metri(macSel.datiTur.chiliTot));
				
				// Only when a ric record is loaded are the kg and disposed kg of every lstDspFil
				// entry summed for the piece line, bar and expected time.
				if (macSel.ric.dsr > 0) {
					float myTot = 0,myDisp = 0;
					clsDatiDspFil dsp;
					for( int i=0; i < macSel.ric.lstDspFil.size();i++) {
						dsp = macSel.ric.lstDspFil.get(i);
						myTot = myTot + dsp.kg;
						myDisp = myDisp + dsp.kg_disposti;
					}
					ActivityMain.txtMetriPez.setText(format_metri2(myTot,myDisp));
					prm = ActivityMain.txtBarResaMetri.getLayoutParams();
					prm.width = (int)(myTot * dimX * costanti.BAR_WIDTH / 100.0 / myDisp);
					ActivityMain.txtBarResaMetri.setLayoutParams(prm);
					if (myTot > 0) ActivityMain.txtTempoPrev.setText(format_tempo((int) (macSel.ric.tOss * myDisp / myTot)));
				}
				break;
			case 3:
				ActivityMain.txtRese.setText(formatter1.format(macSel.datiTur.resaCom));
				prm = ActivityMain.txtBarResaCom.getLayoutParams();
				prm.width = (int)(macSel.datiTur.resaCom * dimX * costanti.BAR_WIDTH / 10000.0); 
				ActivityMain.txtBarResaCom.setLayoutParams(prm);
				
				ActivityMain.txtNrFer.setText(String.valueOf(macSel.datiTur.nFer));
				// this.prm is needed here because prm now names the local LayoutParams; Maiano
				// lines count kilograms and the others count metres.
				ActivityMain.txtMetri.setText(format_metri(this.prm.lineeMaiano ? macSel.datiTur.chili : macSel.datiTur.metri));
	
				// With exactly one entry its figures are shown. With several, only Maiano lines
				// show anything, with every entry joined by " - ".
				if (macSel.lstDspFin.size() == 1) {
					clsDatiDspFin dsp = macSel.lstDspFin.get(0);
						if (this.prm.lineeMaiano) {
							ActivityMain.txtMetriPez.setText(format_metri(dsp.chiliTot) + " / " + format_metri(dsp.kg_disposti*dsp.colli));
							ActivityMain.txtTitolo.setText(String.valueOf(dsp.nrColliTot) + " / " + String.valueOf(dsp.colli));
							if (isVerbose) globals.getInstance().writeError("aggiorna_dati_variabili",String.valueOf(dsp.nrColliTot) + " / " + String.valueOf(dsp.colli));
						} else {
							prm = ActivityMain.txtBarResaMetri.getLayoutParams();
							prm.width = (int)(dsp.metri * dimX * costanti.BAR_WIDTH / 100.0 / dsp.mt_disposti);
							ActivityMain.txtBarResaMetri.setLayoutParams(prm);
							ActivityMain.txtMetriPez.setText(format_metri2(dsp.metri, dsp.mt_disposti));
							if (dsp.metri > 0) ActivityMain.txtTempoPrev.setText(format_tempo((int) (dsp.tOss * dsp.mt_disposti / dsp.metri)));
						}
				}else {
					// For more than one entry outside Maiano lines, the piece fields are not
					// touched by this method.
					if (this.prm.lineeMaiano && macSel.lstDspFin.size() > 1) {
						clsDatiDspFin dsp;
						String nrColli = "";
						String metri = "";
						for( int i=0; i < macSel.lstDspFin.size();i++) {
							dsp = macSel.lstDspFin.get(i);
							metri = metri + (i == 0 ? "" : " - ") + format_metri(dsp.chiliTot) + " / " + format_metri(dsp.kg_disposti*dsp.colli);
							nrColli = nrColli + (i == 0 ? "" : " - ") + String.valueOf(dsp.nrColliTot) + " / " + String.valueOf(dsp.colli);
						}
						ActivityMain.txtMetriPez.setText(metri);
						ActivityMain.txtTitolo.setText(nrColli);
					}
				}
				break;
			case 4:
				ActivityMain.txtTOss.setText(format_tempo(macSel.datiTur.tOssTot));  
				ActivityMain.txtTPrd.setText(format_tempo(macSel.datiTur.tPrdTot));
				ActivityMain.txtRese.setText(formatter1.format(macSel.datiTur.resaCom));
				prm = ActivityMain.txtBarResaCom.getLayoutParams();
				prm.width = (int)(macSel.datiTur.resaCom * dimX * costanti.BAR_WIDTH / 10000.0); 
				ActivityMain.txtBarResaCom.setLayoutParams(prm);
				
				ActivityMain.txtNrFer.setText(String.valueOf(macSel.datiTur.nRot) + "/" + String.valueOf(macSel.datiTur.nFer));
				ActivityMain.txtMetri.setText(format_metri(macSel.datiTur.metri));

				// Group figures appear only when a group is loaded; the bar and expected time need
				// USBattached as well.
				if (macSel.grp != null) {
					ActivityMain.txtMetriPez.setText(format_metri2(macSel.grp.dati.mt,macSel.grp.mt));
					// The bar and the expected time are updated only with USB attached.
					if (USBattached) {
						prm = ActivityMain.txtBarResaMetri.getLayoutParams();
						prm.width = (int)(macSel.grp.dati.mt * dimX * costanti.BAR_WIDTH / 100.0 / macSel.grp.mt);
						ActivityMain.txtBarResaMetri.setLayoutParams(prm);
						if (macSel.grp.dati.mt > 0) ActivityMain.txtTempoPrev.setText(format_tempo((int) (macSel.grp.dati.tOss * macSel.grp.mt / macSel.grp.dati.mt)));
					}
				}
				break;
			case 5:
				// Defect counts for the shift always update; the piece defect, class and points
				// fields only while a piece is in production.
				ActivityMain.txtNrDif.setText(difetti_turno());
				ActivityMain.txtMetri.setText(format_metri2(macSel.datiTur.mtAnal, macSel.datiTur.mtTotali));
				if (check_in_prod(macSel)) {
					ActivityMain.txtNrDifPez.setText(difetti_pezza());							
					ActivityMain.txtMetriPez.setText(format_metri2(macSel.datiPez.mtAnalizzati, macSel.datiPez.mtTotali));							
					ActivityMain.txtClassifica.setText(classifica_pezza());
					ActivityMain.txtPunti.setText(punti_pezza());
				}
				break;
			}
		}catch (Exception ex) {
			globals.getInstance().writeError("Fatal aggiorna_dati_variabili", ex.toString());	
		}
	}

	/**
	 * Fills the piece or disposizione panel of the selected machine according to its tipo, and
	 * blanks it when nothing is in production. Start times are shown from the yyMMddHHmmss value
	 * as dd/MM HH:mm:ss, whatever formatoData says.
	 */
	public void aggiorna_dati_PezDsp() {
		
		
		try {
			switch(macSel.tipo) {
			case 1:
			case 5:
				
				// Types 1 and 5 share this branch; the inner tests on tipo pick the fields that
				// only one of them has.
				if (!check_in_prod(macSel)) {
					ActivityMain.txtTOssPez.setText("");
					ActivityMain.txtTPrdPez.setText("");
					ActivityMain.txtPezza.setText("");
					ActivityMain.txtInizio.setText("");
					ActivityMain.txtMetriPez.setText("");
					
					if (macSel.tipo == 1) {
						ActivityMain.txtSubbio.setText("");
						ActivityMain.txtArtCol.setText("");
						ActivityMain.txtNrFerPez.setText("");
						ActivityMain.txtBarResaMetri.setVisibility(View.INVISIBLE);
						ActivityMain.txtBarResaMetriPez.setVisibility(View.INVISIBLE);
						ActivityMain.txtTempoPrev.setText("");
					}else {
						if (macSel.tipo == 5) {
							ActivityMain.txtNrDifPez.setText("");
							ActivityMain.txtClassifica.setText("");
							ActivityMain.txtPunti.setText("");
						}
					}
				}else {
					ActivityMain.txtTOssPez.setText(format_tempo(macSel.datiPez.tOss));
					ActivityMain.txtTPrdPez.setText(format_tempo(macSel.datiPez.tPrd));
					
					ActivityMain.txtPezza.setText(String.valueOf(macSel.datiPez.pezza));
					String myData = macSel.datiPez.inizio;
					// Characters 4-5 are the day, 2-3 the month and 6 onward the time, so the year
					// is dropped.
					String dataOra = myData.substring(4,6) + "/" + myData.substring(2,4) + " " + myData.substring(6,8) + ":" + myData.substring(8,10) + ":" + myData.substring(10);
					ActivityMain.txtInizio.setText(dataOra);
					
					if (macSel.tipo == 1) {
						ActivityMain.txtSubbio.setText(String.valueOf(macSel.datiPez.subbio));
						ActivityMain.txtArtCol.setText(macSel.datiPez.articolo);
						ActivityMain.txtNrFerPez.setText(fermate_pezza());
																				
						ActivityMain.txtMetriPez.setText(format_metri2(macSel.datiPez.metri,macSel.datiPez.metriTeorici));

						ActivityMain.txtBarResaMetri.setVisibility(View.VISIBLE);
						ActivityMain.txtBarResaMetriPez.setVisibility(View.VISIBLE);
					}else {
						if (macSel.tipo == 5) {
							ActivityMain.txtMetriPez.setText(format_metri2(macSel.datiPez.mtAnalizzati, macSel.datiPez.mtTotali));
							ActivityMain.txtNrDifPez.setText(difetti_pezza());							
							ActivityMain.txtClassifica.setText(classifica_pezza());
							ActivityMain.txtPunti.setText(punti_pezza());
						}
					}					
				}
				break;
				
			case 2:
			    if (macSel.ric.dsr > 0) {			    	
					clsDatiDspFil dsp;
			    	// One record shows its own code and data; several show only a count on a cyan
			    	// background, with the first record's data.
			    	if (macSel.ric.lstDspFil.size() == 1) {
						dsp = macSel.ric.lstDspFil.get(0);
						if (dsp.tipo_kg == 1) ActivityMain.lblLavoraz.setText(myMsg(costanti.MSG_RILAVORAZIONE));	
						ActivityMain.txtLavoraz.setText(String.valueOf(dsp.lav)  + " - " + dsp.lavDescr);	
						ActivityMain.txtPartita.setText(dsp.partita);
						ActivityMain.txtPezza.setText(get_cod_dsp_fil(dsp));	
						ActivityMain.txtPezza.setBackgroundColor(Color.rgb(costanti.sfondo_R, costanti.sfondo_G, costanti.sfondo_B));
						String dataOra = dsp.inizio;
						String myData = dataOra.substring(4,6) + "/" + dataOra.substring(2,4) + " " + dataOra.substring(6,8) + ":" + dataOra.substring(8,10) + ":" + dataOra.substring(10);
						ActivityMain.txtInizio.setText(myData);

						ActivityMain.txtArtCol.setText(dsp.articolo + " / " + dsp.colore);
						ActivityMain.txtTitolo.setText(format_metri(dsp.titolo) + " / " +	String.valueOf(dsp.out));
						ActivityMain.txtMetriPez.setText(format_metri2(dsp.kg, dsp.kg_disposti));
						ActivityMain.txtBarResaMetri.setVisibility(View.VISIBLE);
						ActivityMain.txtBarResaMetriPez.setVisibility(View.VISIBLE);
						ActivityMain.txtGrRocca.setText(String.valueOf(dsp.gr_rocca));
			    	}else {
			    		// The first record supplies the shared fields such as lavorazione, batch,
			    		// start and yarn weight.
			    		dsp = macSel.ric.lstDspFil.get(0);
						ActivityMain.txtLavoraz.setText(String.valueOf(dsp.lav)  + " - " + dsp.lavDescr);	
						ActivityMain.txtPartita.setText(dsp.partita);
						ActivityMain.txtPezza.setText(String.valueOf(macSel.ric.lstDspFil.size()));	
						ActivityMain.txtPezza.setBackgroundColor(Color.CYAN);
						String myData = dsp.inizio;
						String dataOra = myData.substring(4,6) + "/" + myData.substring(2,4) + " " + myData.substring(6,8) + ":" + myData.substring(8,10) + ":" + myData.substring(10);
						ActivityMain.txtInizio.setText(dataOra);
						ActivityMain.txtArtCol.setText(dsp.articolo + " / " + dsp.colore);						
						float myTot = 0;	
						float myTit = 0;
						float myMt = 0;
						float myMtD = 0;
						// The titolo shown is the average weighted by out: out 2 at titolo 30 plus
						// out 1 at 60, with ric.out 3, gives (60 + 60) / 3 = 40.
						for( int i=0; i < macSel.ric.lstDspFil.size();i++) {
							myTit = macSel.ric.lstDspFil.get(i).titolo;
							myTot += macSel.ric.lstDspFil.get(i).out * myTit; 
							myMt += macSel.ric.lstDspFil.get(i).kg;
							myMtD += macSel.ric.lstDspFil.get(i).kg_disposti;
						}
						ActivityMain.txtTitolo.setText(format_metri(myTot/macSel.ric.out) + " / " +	String.valueOf(macSel.ric.out));
						ActivityMain.txtMetriPez.setText(format_metri2(myMt, myMtD));
						ActivityMain.txtGrRocca.setText(String.valueOf(dsp.gr_rocca));
			    	}
			    }else {
			    	ActivityMain.lblLavoraz.setText(myMsg(costanti.MSG_LAVORAZIONE));
					ActivityMain.txtLavoraz.setText("");	
					ActivityMain.txtPartita.setText("");
					ActivityMain.txtPezza.setText("");
					ActivityMain.txtPezza.setBackgroundColor(Color.rgb(costanti.sfondo_R, costanti.sfondo_G, costanti.sfondo_B));
					ActivityMain.txtInizio.setText("");
					ActivityMain.txtArtCol.setText("");
					ActivityMain.txtTitolo.setText("");
					ActivityMain.txtMetriPez.setText("");
					ActivityMain.txtBarResaMetri.setVisibility(View.INVISIBLE);
					ActivityMain.txtBarResaMetriPez.setVisibility(View.INVISIBLE);
					ActivityMain.txtGrRocca.setText("");
			    }
				break;
				
			case 4:
				if (macSel.grp != null) {
					ActivityMain.txtLavoraz.setText(String.valueOf(macSel.grp.grp));
					String myData = macSel.grp.dati.inizio;
					String dataOra = myData.substring(4,6) + "/" + myData.substring(2,4) + " " + myData.substring(6,8) + ":" + myData.substring(8,10) + ":" + myData.substring(10);
					ActivityMain.txtInizio.setText(dataOra);						
					
					ActivityMain.txtArtCol.setText(macSel.grp.art);
					if (macSel.fase > 0) {
						String faseD = macSel.fas.descr;
						if (macSel.isOrditoio) { 
							// During the production phase and the one after it, the phase text
							// gains the beam number of the latest phase record.
							if (macSel.fase == macSel.faseProd || macSel.fase == macSel.faseProd + 1) faseD += " " + nomi[costanti.MSG_SUBBIO] + " " + String.valueOf(macSel.lstFasiR.get(macSel.lstFasiR.size()-1).subbio);
						}
						ActivityMain.txtLavoraz.setText(String.valueOf(macSel.grp.grp) + " (" + nomi[costanti.MSG_FASE] + " " + String.valueOf(macSel.fas.fase) + " - " + faseD + ")");
					}
					ActivityMain.txtMetriPez.setText(format_metri2(macSel.grp.dati.mt,macSel.grp.mtT));
					if (USBattached) {
						ActivityMain.txtBarResaMetri.setVisibility(View.VISIBLE);
						ActivityMain.txtBarResaMetriPez.setVisibility(View.VISIBLE);
					}
					// One beam shows its number left-aligned; several show a count on cyan,
					// centred.
					if (macSel.grp.lstSub.size() == 1) {
						ActivityMain.txtPezza.setText(String.valueOf(macSel.grp.lstSub.get(0).subbio));	
						ActivityMain.txtPezza.setBackgroundColor(Color.rgb(costanti.sfondo_R, costanti.sfondo_G, costanti.sfondo_B));
						ActivityMain.txtPezza.setGravity(Gravity.START);
					}else {
						ActivityMain.txtPezza.setText(String.valueOf(macSel.grp.lstSub.size() + " " + nomi[costanti.MSG_SUBBI]));
						ActivityMain.txtPezza.setBackgroundColor(Color.CYAN);
						ActivityMain.txtPezza.setGravity(Gravity.CENTER_HORIZONTAL);
					}
				}else {
					// Without a group, a beam in incorsatura can still fill the panel; with
					// neither, the fields are blanked.
					if(macSel.subInc != null) {
						ActivityMain.txtPezza.setText(String.valueOf(macSel.subInc.subbio));
						String myData = macSel.subInc.dati.inizio;
						String dataOra = myData.substring(4,6) + "/" + myData.substring(2,4) + " " + myData.substring(6,8) + ":" + myData.substring(8,10) + ":" + myData.substring(10);
						writeLog("Inizio" , dataOra);

						ActivityMain.txtInizio.setText(dataOra);						
					
						ActivityMain.txtArtCol.setText(macSel.subInc.articolo);
						if (macSel.fase > 0) ActivityMain.txtLavoraz.setText(nomi[costanti.MSG_FASE] + " " + String.valueOf(macSel.fas.fase) + " - " + macSel.fas.descr);
						ActivityMain.txtMetriPez.setText(format_metri(macSel.subInc.metri));
					}else {
						ActivityMain.txtLavoraz.setText("");	
						ActivityMain.txtPezza.setText("");
						ActivityMain.txtPezza.setBackgroundColor(Color.rgb(costanti.sfondo_R, costanti.sfondo_G, costanti.sfondo_B));
						ActivityMain.txtInizio.setText("");				
						ActivityMain.txtArtCol.setText("");
						ActivityMain.txtMetriPez.setText("");
						if (USBattached) {
							ActivityMain.txtBarResaMetri.setVisibility(View.INVISIBLE);
							ActivityMain.txtBarResaMetriPez.setVisibility(View.INVISIBLE);
						}
					}
				}
				break;
				
			case 3:
				// Logged on every refresh of a type-3 machine, with the sizes of both lists.
				writeError("aggiorna_dati_PezDsp", "Mac." + macSel.macchina + " size " + String.valueOf(macSel.lstDspFinUsc.size()) + "/" + String.valueOf(macSel.lstDspFin.size()));
				
				ActivityMain.txtDspUsc.setText("");
				// Records leaving the machine are listed apart: one shows its code and several
				// show a count, always with the metri_fine of the first.
				if (macSel.lstDspFinUsc.size() > 0) {
					String myDspUsc = myMsg(costanti.MSG_DSP_IN_TRANSITO);
					myDspUsc += macSel.lstDspFinUsc.size() == 1 ? get_cod_dsp_fin(macSel.lstDspFinUsc.get(0)) : String.valueOf(macSel.lstDspFinUsc.size());
					myDspUsc += " (" + format_metri(macSel.lstDspFinUsc.get(0).metri_fine) + ")";
					ActivityMain.txtDspUsc.setText(myDspUsc);
				}

				if (macSel.lstDspFin.size() == 1) {
						clsDatiDspFin dsp = macSel.lstDspFin.get(0);
						if (dsp.flgRilav.equals("S")) ActivityMain.lblLavoraz.setText(myMsg(costanti.MSG_RILAVORAZIONE));
						ActivityMain.txtLavoraz.setText(String.valueOf(dsp.lavCod) +" - " + dsp.lavDescr);						
						ActivityMain.txtPezza.setText(get_cod_dsp_fin(dsp));
						ActivityMain.txtPezza.setBackgroundColor(Color.rgb(costanti.sfondo_R, costanti.sfondo_G, costanti.sfondo_B));
						String myData = dsp.inizio;
						String dataOra = myData.substring(4,6) + "/" + myData.substring(2,4) + " " + myData.substring(6,8) + ":" + myData.substring(8,10) + ":" + myData.substring(10);
						ActivityMain.txtInizio.setText(dataOra);
						ActivityMain.txtArtCol.setText(dsp.articolo + "/" + dsp.colore);
						ActivityMain.txtArtDescr.setText(dsp.art_descr);
						ActivityMain.txtColDescr.setText(dsp.col_descr);
						// Maiano lines show kilograms, colli counts and tare; the others show the
						// metre bar.
						if (prm.lineeMaiano) {
							ActivityMain.txtMetriPez.setText(format_metri(dsp.chiliTot) + " / " + format_metri(dsp.kg_disposti*dsp.colli));
							ActivityMain.txtTitolo.setText(String.valueOf(dsp.nrColliTot) + " / " + String.valueOf(dsp.colli));
							ActivityMain.lblFine.setText(nomi[costanti.MSG_TARA] + " = "+String.valueOf(dsp.tara));
						}else {
							ActivityMain.txtBarResaMetri.setVisibility(View.VISIBLE);
							ActivityMain.txtBarResaMetriPez.setVisibility(View.VISIBLE);
							// The image appears only for machines with lunghezza 0 when isOlmetex
							// is set.
							if (macSel.lunghezza == 0 && prm.isOlmetex) ActivityMain.imgMtFin.setVisibility(View.VISIBLE);
							globals.getInstance().writeError("aggiorna_dati_PezDsp", "Mac." + macSel.macchina + String.valueOf(dsp.mt_disposti));
							ActivityMain.txtMetriPez.setText(format_metri2(dsp.metri, dsp.mt_disposti));
						}
				}else {
					// Several records show a count on cyan and blank article fields; Maiano lines
					// list each record's totals joined by " - ", while the others show summed
					// metres.
					if (macSel.lstDspFin.size() > 1) {
						clsDatiDspFin dsp = macSel.lstDspFin.get(0);
						ActivityMain.txtLavoraz.setText(String.valueOf(dsp.lavCod) +" - " + dsp.lavDescr);						
						ActivityMain.txtPezza.setBackgroundColor(Color.CYAN);
						String myData = dsp.inizio;
						String dataOra = myData.substring(4,6) + "/" + myData.substring(2,4) + " " + myData.substring(6,8) + ":" + myData.substring(8,10) + ":" + myData.substring(10);
						ActivityMain.txtInizio.setText(dataOra);
						ActivityMain.txtPezza.setText(String.valueOf(macSel.lstDspFin.size()) + " " + nomi[costanti.MSG_DISPOSIZIONE]);
						ActivityMain.txtArtCol.setText("");
						ActivityMain.txtArtDescr.setText("");
						ActivityMain.txtColDescr.setText("");
						// Each record contributes its kilograms against kg_disposti times colli,
						// and its colli count against colli.
						if (prm.lineeMaiano) {
							clsDatiDspFin myDsp;
							String nrColli = "";
							String metri = "";
							for( int i=0; i < macSel.lstDspFin.size();i++) {
								myDsp = macSel.lstDspFin.get(i);
								metri = metri + (i == 0 ? "" : " - ") + format_metri(myDsp.chiliTot) + " / " + format_metri(myDsp.kg_disposti*myDsp.colli);
								nrColli = nrColli + (i == 0 ? "" : " - ") + String.valueOf(myDsp.nrColliTot) + " / " + String.valueOf(myDsp.colli);
							}
							ActivityMain.txtMetriPez.setText(metri);
							ActivityMain.txtTitolo.setText(nrColli);
							ActivityMain.lblFine.setText(nomi[costanti.MSG_TARA]);
						}else {
							float totMt = 0;
							float totDisp = 0;
							for( int i=0; i < macSel.lstDspFin.size();i++) {
								totMt = totMt + macSel.lstDspFin.get(i).metri;
								totDisp = totDisp + macSel.lstDspFin.get(i).mt_disposti;
							}							
							ActivityMain.txtMetriPez.setText(format_metri2(totMt,totDisp));
						}
					}else {
						ActivityMain.lblLavoraz.setText(myMsg(costanti.MSG_LAVORAZIONE));
						ActivityMain.txtLavoraz.setText("");
						ActivityMain.txtPezza.setText("");
						ActivityMain.txtPezza.setBackgroundColor(Color.rgb(costanti.sfondo_R, costanti.sfondo_G, costanti.sfondo_B));
						ActivityMain.txtInizio.setText("");
						ActivityMain.txtArtCol.setText("");
						ActivityMain.txtArtDescr.setText("");
						ActivityMain.txtColDescr.setText("");
						ActivityMain.txtMetriPez.setText("");
						if (macSel.lunghezza == 0 && prm.isOlmetex) ActivityMain.imgMtFin.setVisibility(View.INVISIBLE);
						
						if (!prm.lineeMaiano) {
							ActivityMain.txtBarResaMetri.setVisibility(View.INVISIBLE);
							ActivityMain.txtBarResaMetriPez.setVisibility(View.INVISIBLE);					
							ActivityMain.txtTempoPrev.setText("");
						}else {
							ActivityMain.txtTitolo.setText("");
							ActivityMain.lblFine.setText(nomi[costanti.MSG_TARA]);
						}
					}
				}			
				break;
			}
		}catch (Exception ex) {
			globals.getInstance().writeError("Fatal aggiorna_dati_PezDsp", ex.toString());	
		}
		// Cleared after the try block, so the refresh request is dropped even when a step above
		// failed.
		macSel.updateDatiPezDsp = false;		
	}

	/**
	 * Code is the first character of sigla, then dsp, then "." and the suffix from index 4 unless
	 * it equals "001". Sigla "ABCD002" with dsp "123" gives "A123.002", and "ABCD001" gives
	 * "A123".
	 */
	public String get_cod_dsp_fil(clsDatiDspFil dsp) {
		String articolo = dsp.sigla.substring(0,1) + dsp.dsp;
		articolo += dsp.sigla.substring(4).equals("001") ? "" : "." + dsp.sigla.substring(4);
		
		return articolo;
	}
	
	/**
	 * Code is rep plus num, followed by "." and prg unless prg is exactly "1": rep "R", num "55",
	 * prg "2" gives "R55.2".
	 */
	public String get_cod_dsp_fin(clsDatiDspFin dsp) {
		String articolo = dsp.rep + dsp.num;
		articolo += dsp.prg.equals("1") ? "" : "." + dsp.prg;
		
		return articolo;
	}
	
	/**
	 * Shows the outgoing cart and its disposizione count only when a cart number above 0 is set;
	 * otherwise the field is cleared.
	 */
	public void aggiorna_dati_carrello() {
		if(macSel.carUsc.carrello > 0) {
			ActivityMain.txtCarUsc.setText(myMsg(costanti.MSG_CAR_USC) + String.valueOf(macSel.carUsc.carrello + " (" + String.valueOf(macSel.carUsc.nDsp) + " " + nomi[costanti.MSG_DSP] + ")"));
		}else {
			ActivityMain.txtCarUsc.setText("");
		}
	}
	
	/**
	 * Shows a machine state: green when colore equals stato_marcia, red otherwise.
	 */
	public void aggiorna_stato_macchina(int index,String stato, int colore) {
		switch(macSel.tipo) {
		case 1:
		case 4:
			ActivityMain.txtStato[index].setText(stato);
			ActivityMain.txtStato[index].setBackgroundColor(colore == stato_marcia ? Color.GREEN : Color.RED);
			break;
		case 2:
		case 3:
			// Types 2 and 3 have a single state label, so only the selected machine's index
			// updates label 0.
			if (macSel.indice == index) {
				ActivityMain.txtStato[0].setText(stato);
				ActivityMain.txtStato[0].setBackgroundColor(colore == stato_marcia ? Color.GREEN : Color.RED);
			}
			break;
		case 5:
			ActivityMain.txtStato[index].setText("");
			// Type 5 shows no stop state; it shows an open-defect warning in red when the current
			// piece has open defects.
			if (check_in_prod(macSel) && macSel.datiPez.nDifAperti > 0) {				
				ActivityMain.txtStato[index].setText(nomi[costanti.MSG_DIF_APERTO]);
				ActivityMain.txtStato[index].setBackgroundColor(Color.RED);
			}else {
				ActivityMain.txtStato[index].setBackgroundColor(Color.rgb(costanti.sfondo_R, costanti.sfondo_G, costanti.sfondo_B));
			}		
			break;
		}
	}
	
	/**
	 * Shows open interventions: with more than one only their count, with one its operator and
	 * description, with none an empty text.
	 */
	public void aggiorna_interventi() {
		try {
			String intDes = "";
			clsDatiInterventi inte = null;
			if (macSel.lstInterv.size() > 1) {
				intDes = nomi[costanti.MSG_INT_APERTI] + " : " + String.valueOf(macSel.lstInterv.size());
			}else {
				if (macSel.lstInterv.size() ==1) {
					inte = macSel.lstInterv.get(0);
					intDes = String.valueOf(inte.add_descr) + ": " + inte.descr;	
					// A sub-item (idSot above 0) adds its description on a second line, using the
					// system line separator.
					if (inte.idSot > 0) {
						intDes += System.getProperty("line.separator");
						intDes += inte.descr1;
					}
				}
			}
			ActivityMain.txtInterventi.setText(intDes);	
		}catch (Exception ex) {
			globals.getInstance().writeError("Fatal aggiorna_interventi", ex.toString());	
		}		
	}
	
	/**
	 * Returns "ordinary / other counter / total", where the total adds five counters: nOrd 2, nTra
	 * 1, nMan 3, nNCod 0 and nAltre 1 give "2 / 1 / 7".
	 */
	public String fermate_turno() {
		return String.valueOf(macSel.datiTur.nOrd) + " / "+ String.valueOf(macSel.datiTur.nTra) + " / "+ String.valueOf(macSel.datiTur.nMan + macSel.datiTur.nOrd + macSel.datiTur.nTra + macSel.datiTur.nNCod + macSel.datiTur.nAltre);	
	}
	
	/**
	 * Returns "spot / continuous / total": 3 and 2 give "3 / 2 / 5".
	 */
	public String difetti_turno() {
		return String.valueOf(macSel.datiTur.nDifPun) + " / "+ String.valueOf(macSel.datiTur.nDifCon) + " / "+ String.valueOf(macSel.datiTur.nDifPun + macSel.datiTur.nDifCon);	
	}

	/**
	 * Same layout as fermate_turno, from the current piece's counters.
	 */
	public String fermate_pezza() {
		return String.valueOf(macSel.datiPez.nOrd) + " / "+ String.valueOf(macSel.datiPez.nTra) + " / "+ String.valueOf(macSel.datiPez.nMan + macSel.datiPez.nOrd + macSel.datiPez.nTra + macSel.datiPez.nNCod + macSel.datiPez.nAltre);	
	}
	
	/**
	 * Same layout as difetti_turno, from the current piece's counters.
	 */
	public String difetti_pezza() {
		return String.valueOf(macSel.datiPez.nDifPun) + " / "+ String.valueOf(macSel.datiPez.nDifCon) + " / "+ String.valueOf(macSel.datiPez.nDifPun + macSel.datiPez.nDifCon);	
	}
	
	/**
	 * Uses the shared formatter1, so it shares that format's settings and fails while formatter1
	 * is null.
	 */
	private String format_metri(float num) {
		return formatter1.format(num); 
	}

	/**
	 * Builds a new locale formatter with at least 1 and at most decimali fraction digits, then
	 * turns commas into dots. For example, 3f with 2 gives "3.0" and 3.14159f with 2 gives "3.14".
	 */
	public String format_metri(float num,int decimali) {
		NumberFormat formatterx = NumberFormat.getNumberInstance();
		formatterx.setMinimumFractionDigits(1);
		formatterx.setMaximumFractionDigits(decimali);
		return formatterx.format(num).replace(",", "."); 
	}
	
	/**
	 * Formats two values as "a / b" with formatter1, as used for done against planned.
	 */
	public String format_metri2(float num1,float num2) {
		return formatter1.format(num1) + " / " + formatter1.format(num2); 
	}

	/**
	 * Returns the last points against the total points of the current piece.
	 */
	public String punti_pezza() {
		return String.valueOf(macSel.datiPez.puntiUltimi) + " / "+ String.valueOf(macSel.datiPez.punti);
	}

	/**
	 * Returns the last class against the overall class of the current piece.
	 */
	public String classifica_pezza() {
		return String.valueOf(macSel.datiPez.classificaUltima + " / "+ macSel.datiPez.classifica);
	}
		
	/**
	 * Tells whether something is in production. Types 1 and 5 need a piece code that is not blank
	 * once spaces are removed, type 2 a non-zero ric.dsr, type 3 a non-empty lstDspFin, and type 4
	 * a loaded group. Any other type counts as in production.
	 */
	public Boolean check_in_prod(clsMacchina mac) {
		switch(macSel.tipo) {
		case 1:
		case 5:
			if (mac.datiPez.pezza.replace(" ", "").equals("")) return false;
			break;
		case 2:
			if (mac.ric.dsr == 0) return false;
			break;
		case 3:
			if (mac.lstDspFin.size() == 0) return false;
			break;
		case 4:
			if (mac.grp == null) return false;
			break;
		}
		return true;
	}
	
	/**
	 * Like get_cod_dsp_fil, but the suffix is read as a number, which drops leading zeros: sigla
	 * "ABCD002" with dsp "123" gives "A123.2". An empty sigla returns dsp alone, and a non-numeric
	 * suffix throws NumberFormatException.
	 */
	public String cod_dsp_fil(String dsp,String sigla) {
		String articolo = "";
		if (sigla.equals("")) {
			articolo = dsp;
		}else {
			articolo = sigla.substring(0,1) + dsp;
			// A sigla of four characters or fewer has no suffix; a suffix of value 1 is omitted.
			if (sigla.length() > 4) if (Integer.parseInt(sigla.substring(4)) != 1) articolo += "." + String.valueOf(Integer.parseInt(sigla.substring(4)));
		}
		return articolo;		
	}
	
	public String cod_dsp_fin(String rep,String num,String prg) {
		String articolo = "";
		articolo = rep + num;
		// prg is parsed, so "01" counts as 1 and is omitted, while a non-numeric prg throws
		// NumberFormatException to the caller.
		if (Integer.parseInt(prg) != 1) articolo += "." + String.valueOf(Integer.parseInt(prg));
		
		return articolo;		
	}
	
	/**
	 * Finds the open lavorazioni of disposizione num, suffix prg, for the selected machine's group
	 * and company, filling lstDspFil. It returns true when at least one was found. On false,
	 * msgErr names the most relevant reason, followed by the disposizione code.
	 */
	public Boolean trova_dsp_fil(Connection conn) {
		String cmd,myPrg;
		try {
			if (conn==  null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
			msgErr = "";
			ResultSet rs; 
			Boolean isAnnullata = false,isNoLav = false,isSaldataLav = false,isInLav = false;
			
			dspSaldata = false;
			// The suffix is compared as three digits: "7" becomes "007", while a three-character
			// prg is used as given.
			if (prg.length() == 3) {
				myPrg = prg;
			}else {
				myPrg = String.format("%03d", Integer.parseInt(prg));
			}
			// SQL SUBSTRING counts from 1, so positions 5-7 of dsp_sigla hold the suffix.
			cmd = "select dsp_sigla,dsp_fine,dsp_annullata from disposizioni WHERE dsp_id = ? and SUBSTRING(dsp_sigla,5,3) = ?";
			rs = execSelect(conn, cmd, num, myPrg);
			if (rs == null) {
				msgErr = nomi[costanti.MSG_DSP_NON_ESISTE];
				return false;
			}
			try {
				lstDspFil.clear();
				// dspSaldata is reset for each row, so after the loop it describes the last row
				// read.
				while(rs.next() ) { 
					dspSaldata = false;
					// A set end date marks the record as closed unless the machine accepts closed
					// ones; a cancelled flag is recorded only when that test fails.
					if (rs.getDate("dsp_fine") != null && !macSel.noDspSaldata) {
						dspSaldata = true;
					}else{
						if(rs.getInt("dsp_annullata") != 0) {
							isAnnullata = true;
						}
					}
					
					// Closed or cancelled rows add nothing, but they leave their flag for the
					// error message.
					if (dspSaldata || rs.getInt("dsp_annullata") != 0) continue; 
					int i;
					clsDatiDspFil dsp;
					// When the loop runs to the end, i equals the list size, which signals that
					// the record is not already in work on this machine.
					for( i=0; i < macSel.ric.lstDspFil.size();i++) {
						dsp = macSel.ric.lstDspFil.get(i);
						if (dsp.sigla.equals(rs.getString("dsp_sigla")) && dsp.dsp.equals(num)) {
							rep = rs.getString("dsp_sigla");
							isInLav = true;
							break;
						}			   			
					}
					// Not in work yet: the lavorazione is looked up for the machine's group, and
					// the record is added only when that lavorazione may be used.
					if (i == macSel.ric.lstDspFil.size()) {
						dsp = new clsDatiDspFil();
						dsp.dsp = num;
						dsp.out = out;
						dsp.tipo_kg = tipo_kg;
						dsp.rigo = 0;

						isNoLav = true;
						ResultSet rs1 = null;
						try {
							cmd = "select a.dsp_colore,a.dsp_partita,a.gr_rocca,b.dsl_rigo1,b.art_id,b.dsl_lavorazione,b.dsl_saldata,b.dsl_kg_teorici from disposizioni a INNER JOIN dsp_lavorazioni b on a.dsp_id=b.dsp_id and a.dsp_sigla=b.dsp_sigla INNER JOIN gruppi_lav_base c on a.dit_id=c.dit_id and c.lav_id= b.dsl_lavorazione WHERE c.grm_id = " +macSel.gruppo+ " and a.dit_id = '"+macSel.ditta + "' and b.dsp_id=? and b.dsp_sigla=?";
							rs1 = execSelect(conn, cmd, num, rs.getString("dsp_sigla"));
							if (rs1 != null) {
								if (rs1.next() ) {
									// When tipo_kg is 0, only dsl_saldata values 1 and 3 are
									// accepted, unless the machine has noLavSaldata; other values
									// mark the lavorazione as closed.
									if (tipo_kg == 0 && rs1.getInt("dsl_saldata") != 1 && rs1.getInt("dsl_saldata") != 3 && !macSel.noLavSaldata){
										isSaldataLav = true;
	    							}else {
	    								isNoLav = false;
										dsp.sigla = rs.getString("dsp_sigla");
										dsp.rigo = rs1.getInt("dsl_rigo1");
	    								dsp.lav = rs1.getInt("dsl_lavorazione");
	    								dsp.kg_disposti = rs1.getFloat("dsl_kg_teorici");
	    							    dsp.articolo = rs1.getString("art_id");
	    								dsp.colore = rs1.getString("dsp_colore");
	    								dsp.partita = rs1.getString("dsp_partita");
	    								dsp.gr_rocca = rs1.getFloat("gr_rocca");
	    								// The section is stored only for machines that manage
	    								// sections.
	    								dsp.sezione = macSel.isGestioneSezioni ? sezione : 0;

	    								globals.getInstance().writeError("Peso", "dsp " + num + " gr " + String.valueOf(dsp.gr_rocca));
	    								
	    								ResultSet rs2 = clsSQLServer.execSelect(conn, "select art_titolo from articoli WHERE dit_id = '"+macSel.ditta+"' AND art_id = '" + dsp.articolo  + "'");
	    								if (rs2 != null) {
	    									if (rs2.next()) { 
	    										dsp.titolo = rs2.getFloat("art_titolo");
	    									}
	    								}
	    								rs2.close();
	    								rs1 = clsSQLServer.execSelect(conn, "select lav_descr from lavorazioni WHERE dit_id = '"+macSel.ditta+"' AND lav_id = " + String.valueOf(dsp.lav));
	    								if (rs1 != null) {
	    									if (rs1.next()) { 
	    										dsp.lavDescr = rs1.getString("lav_descr");
	    									}
	    								}
	    								rs1.close();
	    								lstDspFil.add(dsp);	
	    							}
								}
							}
							rs1.close();
						}catch (Exception ex) {
							if (rs1 != null) rs1.close();
							globals.getInstance().writeError("Fatal trova_dsp_fil1", ex.toString());	
						}	
					}
				}
				rs.close();
				// Reason precedence when nothing was found: closed lavorazione, then cancelled,
				// then already in work, then closed disposizione, then no suitable lavorazione,
				// and otherwise not existing.
				if (lstDspFil.size() == 0) {
					if (isSaldataLav) {
						msgErr = nomi[costanti.MSG_LAV_SALDATA];
					}else {						
						if (isAnnullata) {
							msgErr = nomi[costanti.MSG_ANNULLATA];
						}else {
							if (isInLav){
								msgErr = nomi[costanti.MSG_DISPO_IN_LAV];
							}else {
								if (dspSaldata) {
									msgErr = nomi[costanti.MSG_DSP_SALDATA];
								}else {
									if (isNoLav) {
										msgErr = nomi[costanti.MSG_NESSUNA_LAV];
									}else {
										msgErr = nomi[costanti.MSG_DSP_NON_ESISTE];
									}
								}
							}
						}
					}
					// rep holds the sigla only when a match was found already in work; cod_dsp_fil
					// then gives the full code, and an empty rep gives num alone.
					msgErr = msgErr + System.getProperty("line.separator") + nomi[costanti.MSG_DSP] + " " + cod_dsp_fil(num,rep);
					return false;
				}
				globals.getInstance().writeLog("trova_dsp_fil", "Nr: " + String.valueOf(lstDspFil.size()));
			}catch (Exception ex) {
				rs.close();
				msgErr = ex.toString();
				globals.getInstance().writeError("Fatal trova_dsp_fil2", ex.toString());	
				return false;
			}		
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal trova_dsp_fil", ex.toString());	
			return false;
		}
		return true;
	}

	
	/**
	 * Checks the beam num in OR_SUBBI and returns true when it is not closed, including when no
	 * row exists. A beam counts as closed when mt_schedulati exceeds mt_teorici on the first row.
	 */
	public Boolean trova_grp_pre(Connection conn) {
		String cmd;
		try {
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
			msgErr = "";
			ResultSet rs; 
			Boolean isSaldato = false;
		
			cmd = "select subbio,mt_teorici,mt_schedulati from OR_SUBBI WHERE subbio = ?";
			rs = execSelect(conn, cmd, num);
			if (rs != null) {
				try {
					// For example, teorici 500 with schedulati 520 is closed, and schedulati 500
					// is not.
					if (rs.next() && rs.getFloat("mt_schedulati") > rs.getFloat("mt_teorici")) {
						isSaldato = true;
					}
					rs.close();
					
					// Every false return leaves a reason in msgErr, and the reason is logged.
					if (!isSaldato) return true;
					msgErr = nomi[costanti.MSG_GRP_SALDATO];
					return false;
				}catch (Exception ex) {
					rs.close();
					msgErr = ex.toString();
					globals.getInstance().writeError("Fatal trova_grp_pre2", ex.toString());	
				}
			}else {
				// A null ResultSet from execSelect, which comes from an SQLException, is reported
				// as not existing.
				msgErr = nomi[costanti.MSG_GRP_NON_ESISTE];
			}
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal trova_grp_pre", ex.toString());	
		}
		globals.getInstance().writeLog("trova_grp_pre", msgErr);	
		return false;
		
	}
	
	/**
	 * Finds disposizione num/prg, limited to department rep when rep is not empty, for the
	 * selected machine, and fills lstDspFin. It returns true when at least one record was added.
	 * It overwrites rep with the department found and sets msgErr on failure.
	 */
	public Boolean trova_dsp_fin(Connection conn) {
		String cmd;
		try {
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
			msgErr = "";
			ResultSet rs; 
			Boolean isInLav = false,isSaldataLav = false;
			
			dspSaldata = false;
			cmd = "select dsp_dit,dsp_rep,dt_fine,a.articolo,colore,metri_disposti,metri,chili,colli,a.altezza,lunghezza,numero,pesomt2,b.um,b.perc_peso,b.descrizione,a.mt_teorici from disposizioni a LEFT JOIN articoli b ON a.dsp_dit=b.ditta AND a.articolo=b.articolo WHERE dsp_dit = '" + macSel.ditta + "' AND dsp_num = ? AND dsp_prg = ?";
			// The department filter and its bound parameter are added together, so the
			// placeholders and arguments stay in step.
			if (!"".equals(rep)) cmd += " AND dsp_rep = ?";
			rs = "".equals(rep) ? execSelect(conn, cmd, num, prg) : execSelect(conn, cmd, num, prg, rep);
			if (rs == null) {
				msgErr = nomi[costanti.MSG_DSP_NON_ESISTE];
				return false;
			}
			try {
				lstDspFin.clear();
				// dspSaldata is reset per row and ends up describing the last row read.
				while(rs.next() ) { 
					dspSaldata = false;
					if (rs.getDate("dt_fine") != null) dspSaldata = true;
					// Outside Maiano lines, closed disposizioni are skipped; Maiano lines keep
					// them.
					if (!prm.lineeMaiano && dspSaldata) continue;
					int i;
					clsDatiDspFin dsp;
					// A record already on this machine with the same num and prg only marks the
					// disposizione as in work and supplies its rep.
					for( i=0; i < macSel.lstDspFin.size();i++) {
						dsp = macSel.lstDspFin.get(i);
						if (dsp.num.equals(num) && dsp.prg.equals(prg)) {
							rep = dsp.rep;
							isInLav = true;
							break;
						}
					}
					if (i == macSel.lstDspFin.size()) {
						dsp = new clsDatiDspFin();
						// Department "R" outside Maiano lines is taken without a lavorazione
						// check, with a new progressive.
						if (!prm.lineeMaiano && rs.getString("dsp_rep").equals("R")) {
							// new progressive: 100 the first time, then the last one plus 10
							int progressivo = 0;
							// A stored maximum below 100 also restarts at 100; for example, a
							// maximum of 130 gives 140.
							ResultSet rs1 = execSelect(conn, "Select max(progressivo) as prog from disp_macchina WHERE dsp_dit = ? and dsp_rep = ? and dsp_num = ? and dsp_prg = ?", rs.getString("dsp_dit"), rs.getString("dsp_rep"), num, prg);
							if (rs1 != null) {
								if (rs1.next() && rs1.getString("prog") != null) progressivo = rs1.getInt("prog");
								rs1.close();
							}
							if (progressivo < 100) {
								progressivo = 100;
							}else {
								progressivo += 10;
							}
							// The planned metres come from mt_teorici unless isOlmetex or
							// lineeMaiano is set, in which case metri_disposti is used.
							dsp.init_dati(rs.getString("dsp_dit"), rs.getString("dsp_rep"), num, prg, 0, progressivo, 0, "", 0, 0, rs.getString("articolo"), rs.getString("colore"), rs.getFloat(!prm.isOlmetex && !prm.lineeMaiano ? "mt_teorici" : "metri_disposti"), rs.getFloat("chili"), 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0.0F, ril, 0, "", "", rs.getInt("colli"), rs.getInt("altezza"), rs.getInt("lunghezza"), rs.getInt("numero"), rs.getInt("pesomt2"), rs.getString("um"), rs.getFloat("perc_peso"), 0.0F, rs.getString("descrizione"), "");
							lstDspFin.add(dsp);
							rep = rs.getString("dsp_rep");
							continue;
						}
						// An empty num marks this record as not yet filled; init_dati is given
						// num, so a non-empty num afterwards means a lavorazione was taken.
						dsp.num = "";
						ResultSet rs1 = null;
						try {
							rs1 = execSelect(conn, "select a.lavorazione,a.progressivo,a.saldata,b.gruppo,c.descrizione from disp_lavorazioni a INNER JOIN gruppi_lavorazioni b ON a.dsp_dit=b.ditta AND a.lavorazione=b.lavorazione LEFT JOIN lavoraz_reparti c ON b.ditta=c.ditta AND b.lavorazione=c.lavorazione WHERE a.dsp_dit = ? and a.dsp_rep = ? and a.dsp_num = ? and a.dsp_prg = ? ORDER BY a.progressivo", rs.getString("dsp_dit"), rs.getString("dsp_rep"), num, prg);
							if (rs1 != null) {
								// Rows come in progressive order. The first usable row of the
								// machine's group fills the record, and the next row, whatever its
								// group, becomes the following lavorazione.
								while(rs1.next()) {
									// Only rows of the machine's group are considered until the
									// record is filled.
									if (rs1.getString("gruppo").equals(macSel.gruppo) && dsp.num.equals("")) {
										if (ril.equals("N") && rs1.getInt("saldata") == 1 && !prm.lineeMaiano) {
											isSaldataLav = true;
											continue;
										}
										// Remaining metres are the planned metres minus those
										// already finished on this step without rework: 500
										// planned and 320 done leaves 180.
										float metri = rs.getFloat("metri_disposti");
										if (ril.equals("N")) {
											ResultSet rs2 = execSelect(conn, "select Sum(metri) as mt from disp_macchina WHERE dsp_dit = ? and dsp_rep = ? and dsp_num = ? and dsp_prg = ? AND dt_fine is not null AND flg_rilav='N' AND progressivo = ? AND lavorazione = ?", rs.getString("dsp_dit"), rs.getString("dsp_rep"), num, prg, rs1.getString("progressivo"), rs1.getString("lavorazione"));
											if (rs2 != null) {
												// With ril "N", the finished metres for this
												// progressive and lavorazione are subtracted.
												if (rs2.next() && rs2.getString("mt") != null) metri -= Float.parseFloat(rs2.getString("mt"));
												rs2.close();
											}
										}
										// No remaining metres, as with 500 planned and 500 done,
										// marks the step as closed except on Maiano lines.
										if (!(metri > 0) && !prm.lineeMaiano) {
											isSaldataLav = true;
											continue;
										}
										dsp.init_dati(rs.getString("dsp_dit"), rs.getString("dsp_rep"), num, prg, 0, rs1.getInt("progressivo"), rs1.getInt("lavorazione"), rs1.getString("descrizione"), 0, 0, rs.getString("articolo"), rs.getString("colore"), rs.getFloat("metri_disposti"), rs.getFloat("chili"), 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0.0F, ril, 0, "", "", rs.getInt("colli"), rs.getInt("altezza"), rs.getInt("lunghezza"), rs.getInt("numero"), rs.getInt("pesomt2"), rs.getString("um"), rs.getFloat("perc_peso"), 0.0F, rs.getString("descrizione"), "");
										isSaldataLav = false;
										continue;
									}
									// The row after the one taken is stored as the next
									// lavorazione, and the scan stops there.
									if (!dsp.num.equals("")) {
										dsp.lavCodDopo = rs1.getInt("lavorazione");
										dsp.lavPrgDopo = rs1.getInt("progressivo");
										break;
									}
								}
								rs1.close();
							}
							// Only a filled record is added; Maiano lines first load colli count,
							// kilograms, metres and the colour description.
							if (!dsp.num.equals("")) {
								if (prm.lineeMaiano) {
									writeError("dsp", "trovo colli prodotti");
									rs1 = execSelect(conn, "select count(pezza) as numero,Sum(chili) as kg,Sum(metri) as mt from disp_pezze WHERE dsp_dit = ? and dsp_rep = ? and dsp_num = ? and dsp_prg = ?", rs.getString("dsp_dit"), rs.getString("dsp_rep"), num, prg);
									if (rs1 != null) {
										if (rs1.next()) {
											dsp.nrColliTot = rs1.getInt("numero");
											dsp.chiliTot = rs1.getFloat("kg");
											dsp.metriTot = rs1.getFloat("mt");
											writeError("dsp", "colli prodotti " + rs1.getInt("numero"));
										}
										rs1.close();
									}
									rs1 = clsSQLServer.execSelect(conn, "Select descrizione from colori Where ditta = '" + rs.getString("dsp_dit") + "' AND articolo = '" + dsp.articolo + "' AND colore = '" + dsp.colore + "' AND LINGUA = 'IT'");
									if (rs1 != null) {
										if (rs1.next()) {
											dsp.col_descr = rs1.getString("descrizione");
										}
										rs1.close();
									}
								}
								lstDspFin.add(dsp);
							}
						}catch (Exception ex) {
							if (rs1 != null) rs1.close();
							globals.getInstance().writeError("Fatal trova_dsp_fin1", ex.toString());	
						}
					}
				}
				rs.close();
				// Reason precedence: closed lavorazione, then already in work, then closed
				// disposizione, and otherwise not existing.
				if (lstDspFin.size() == 0) {
					if (isSaldataLav) {
						msgErr = nomi[costanti.MSG_LAV_SALDATA];
					}else {
						if (isInLav) {
							msgErr = nomi[costanti.MSG_DISPO_IN_LAV];
						}else {
							if (dspSaldata) {
								msgErr = nomi[costanti.MSG_DSP_SALDATA];
							}else {
								msgErr = nomi[costanti.MSG_DSP_NON_ESISTE];
							}
						}
					}
					// The code is rebuilt from rep, num and prg; a non-numeric prg throws here and
					// ends in the outer catch.
					msgErr = msgErr + " (" + cod_dsp_fin(rep,num,prg) + ")";
					return false;
				}
				globals.getInstance().writeLog("trova_dsp_fin", "Nr: " + String.valueOf(lstDspFin.size()));
			}catch (Exception ex) {
				rs.close();
				msgErr = ex.toString();
				globals.getInstance().writeError("Fatal trova_dsp_fin2", ex.toString());	
				return false;
			}		
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal trova_dsp_fin", ex.toString());	
			return false;
		}
		return true;
	}
	
	/**
	 * Runs cmd on the server, or replaces it with an update that copies this machine's day, shift,
	 * type and operator to the other looms enabled for the same shift and day. It returns true on
	 * every path that returns.
	 */
	public Boolean propaga_telaio(Connection conn,String gruppoAss,int tipo,String cmd) {
		writeLog("Propaga", macSel.datiTur.giorno);
		// format_data_ora with dataOra false gives the quoted date alone, used directly as the SQL
		// literal.
		String myCmd = "Select telaio from assegnazioni_definizione a inner join assegnazioni_abilitazione b ON a.gruppo = b.gruppo WHERE a.telaio <> '" + macSel.macchina + "' and b.turno = '" + macSel.datiTur.tur_id + "' and b.d_giorno = " + format_data_ora(macSel.datiTur.giorno,true,false);
		writeLog("Propaga", myCmd);
		ResultSet rs = clsSQLServer.execSelect(conn, myCmd);
		if (rs != null) {
			try {
				String telai = "";
				// The operator id is padded to five digits (42 becomes "00042"); quotes in the
				// name are doubled and commas removed.
				String cmdUpdate = "update telai set propagaGiorno = '" + macSel.datiTur.giorno + "',propagaTurno = '" + macSel.datiTur.tur_id + "',propagaTipo = " + String.valueOf(tipo) + ",propagaAddetto = '" + String.format("%05d", macSel.datiTur.add_id) + "',propagaAddDescr = '" + macSel.datiTur.add_descr.replace("'", "''").replace(",", "") + "' WHERE ";
				while (rs.next()) {
					if (!telai.equals("")) telai += " OR ";
					telai += "telaio='" + rs.getString("telaio") + "'";
					writeLog("Propaga", "Telaio " + rs.getString("telaio"));
				}
				// without other looms the command passed in is run unchanged
				if (!telai.equals("")) cmd = cmdUpdate + telai;
				rs.close();
			}catch (SQLException ex) {
				writeError("Fatal propaga_telaio", ex.toString());
			}
		}
		writeLog("propaga_telaio", cmd);
		clsSQLServer.execQuery(conn, cmd);
		return true;
	}
	
	/**
	 * Returns the first group whose number equals mygruppo, or null; a non-numeric mygruppo throws
	 * NumberFormatException to the caller.
	 */
	public clsGrpPre trova_gruppo(clsMacchina mac,String mygruppo) {
		for( int i=0; i < mac.lstGrp.size();i++) {
			clsGrpPre grp = mac.lstGrp.get(i);
			if (grp.grp == Integer.parseInt(mygruppo)) {
				return grp;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first beam in lstSubInc with that number, or null; a non-numeric argument throws
	 * NumberFormatException.
	 */
	public clsSubInc trova_subbio_incorsatura(String mySubbio) {
		for( int i=0; i < lstSubInc.size();i++) {
			clsSubInc sub = lstSubInc.get(i);
			if (sub.subbio == Integer.parseInt(mySubbio)) {
				return sub;
			}
		}
		return null;
	}

	/**
	 * Rebuilds lstSubbiDaIncorsare from lstSubInc, leaving an empty array when the list is empty.
	 */
	public void trova_lista_subbi_da_incorsare() {
		lstSubbiDaIncorsare = new String[0];
		int nr = lstSubInc.size();
		if (nr > 0) {
			lstSubbiDaIncorsare = new String[nr];
			int n = 0;
			for( int i=0; i < nr;i++) {
				clsSubInc sub = lstSubInc.get(i);
				// Beams already in incorsatura are left out; n counts the lines written.
				if (!sub.inIncorsatura) lstSubbiDaIncorsare[n++] = String.valueOf(sub.subbio) + " - " + nomi[costanti.MSG_ARTICOLO] + " " + sub.articolo.trim() + " - " + nomi[costanti.MSG_FILI] + " " + String.valueOf(sub.fili) + " - " + nomi[costanti.MSG_METRI] + " " + String.valueOf(sub.metri);								
			}
			// solo i subbi non in incorsatura, senza righe vuote
			lstSubbiDaIncorsare = Arrays.copyOf(lstSubbiDaIncorsare, n);
		}
		// The logged count is the size of lstSubInc, which includes beams left out of the array.
		globals.getInstance().writeLog("Incorsatrici", "Nr subbi da incorsare: " + String.valueOf(nr));
	}	
	
	/**
	 * Loads a running group's data from the current cursor row and its phases from the local
	 * database. The latest phase becomes the machine's current phase. mac.grp must already be set,
	 * and lstFasiR is appended to, not cleared.
	 */
	public Boolean carica_dati_gruppo(Cursor cursor,clsMacchina mac) {
		writeLog("macchina " + mac.macchina, "In produzione gruppo " + cursor.getString(0));
		clsDatiGrpPre datiGrp = new clsDatiGrpPre();
		// Cursor columns 0 to 16 are passed in order; column 0 is also the group id used in the
		// phase query.
		datiGrp.init_dati(mac, cursor.getString(0), cursor.getString(1), cursor.getFloat(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), 0, cursor.getInt(15), cursor.getInt(16));
		mac.grp.dati = datiGrp;
		// Phases come ordered by start time, so the last one read is the most recent.
		Cursor cursor1 = MySQLiteHelper.myDataBase.rawQuery("select a.gruppo,a.subbio,a.subbiello,a.fase,a.inizio,a.fine,b.descrizione,a.tOss,a.tPrd,a.tFer from dati_grp_fasi a INNER JOIN cfg_fasi_pre b ON a.fase=b.fase and a.mac=b.mac WHERE a.mac = " + mac.macchina + " and a.gruppo = " + cursor.getString(0) + " order by a.inizio",null);
		if(cursor1.getCount()>0) {	//fasi
			for (int k=0;k<cursor1.getCount();k++) {
				cursor1.moveToPosition(k);
				clsDatiPrepFasi dp = new clsDatiPrepFasi();
				dp.init_dati(cursor1.getInt(0), cursor1.getInt(1), cursor1.getInt(2), cursor1.getInt(3), cursor1.getString(4), cursor1.getString(5), cursor1.getString(6), cursor1.getInt(7), cursor1.getInt(8), cursor1.getInt(9));				
				mac.lstFasiR.add(dp);
				// Rewritten on each row, so after the loop mac.fase and mac.fas describe the
				// latest phase.
				mac.fase = cursor1.getInt(3);
				mac.fas = trova_fase(mac,mac.fase);
			}
		}
		if( cursor1 != null) cursor1.close();
		// Only the selected machine asks for its panel to be redrawn.
		if (mac == macSel) macSel.updateDatiPezDsp = true;
		
		return true;		
		
	}

	/**
	 * Returns the first phase definition of the machine with that number, or null.
	 */
	public clsFasiPre trova_fase(clsMacchina mac,int myfase) {
		for( int i=0; i < mac.lstFasi.size();i++) 
		{
			if (mac.lstFasi.get(i).fase == myfase)
			{
				return mac.lstFasi.get(i);
			}
		}
		return null;
	}

	/**
	 * Keeps the text before the first space: "12.5 kg" gives "12.5", and a leading space gives "".
	 */
	public String val(String val) {
		return val.split(" ")[0];
	}
	
	/**
	 * Switches a preparation machine to the phase in the fields fase and fase_descr. The latest
	 * phase record is closed, a new one is started, and the stop state is reopened. Returns false
	 * only when a step throws.
	 */
	public Boolean cambia_fase_preparazione(clsMacchina mac,int subbio,int subbiello) {
		try {
			clsDatiPrepFasi datiFasi;
	    	// There is a record to close only when a phase is already running.
	    	if (mac.fase > 0) {
	    		datiFasi = mac.lstFasiR.get(mac.lstFasiR.size() - 1);
	    		datiFasi.fine(mac,true);
	    	}
			
	    	datiFasi = new clsDatiPrepFasi();
	    	// A warper takes the group number and the given beam; an incorsatrice takes its beam
	    	// in work, with group 0.
	    	if (mac.isOrditoio) {
	    		datiFasi.init_dati(mac.grp.grp,subbio,subbiello,fase,fase_descr,get_datetime(System.currentTimeMillis(),true,true),"",0,0,0);
	    	}else if (mac.isIncorsatrice) {
	    		datiFasi.init_dati(0,mac.subInc.subbio,mac.subInc.subbiello,fase,fase_descr,get_datetime(System.currentTimeMillis(),true,true),"",0,0,0);
	    	}
			datiFasi.inizio(mac);					
	    	mac.lstFasiR.add(datiFasi);

			// The current stop is closed before any new one is opened, so two never overlap.
			mac.datiFer.chiudi_fermata(mac,true,0);
			
			// Outside the production phase, an automatic stop opens with the cause of the phase at
			// position fase-1 of lstFasi, so the list must be ordered by phase number from 1.
			if (mac.fase != mac.faseProd) mac.datiFer.apri_fermata(mac.lstFasi.get(mac.fase-1).cau_id,clsCauFer.FER_TIPO_AUTOMATICA,mac);
			
		}catch (Exception ex) {
			globals.getInstance().writeError("Fatal cambia_fase_preparazione", ex.toString());	
			return false;
		}
		return true;
	}
	/**
	 * Takes a new beam number from the OR_SISTEMA counter: the value read is returned and the
	 * counter is set to one more. For example, 57 is returned and the table then holds 58. A
	 * result of 0 means failure or no row.
	 */
	public int trova_subbio_preparazione(Connection conn) {
		try {
			msgErr = "";
			ResultSet rs; 
			int subbio = 0;
			
			// With no row, subbio stays 0, the counter is still set to 1, and 0 is returned.
			rs = clsSQLServer.execSelect(conn, "select subbio from OR_SISTEMA");
			if (rs == null) {
				return 0;
			}
			
			try {
				if( rs.next() ) 
				{
					subbio = rs.getInt("subbio");
				}	
				rs.close();
				
				// The increment runs only after the value has been read and the ResultSet closed.
				clsSQLServer.execQuery(conn, "Update OR_SISTEMA set subbio = " + String.valueOf(subbio + 1));

			}catch (Exception ex) {
				rs.close();
				msgErr = ex.toString();
				globals.getInstance().writeError("Fatal trova_subbio_preparazione1", ex.toString());	
				return 0;
			}
			
			return subbio;

		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal trova_subbio_preparazione", ex.toString());	
		}
		return 0;
	}

	/**
	 * Adds a new beam to the running warp group, with num giving the requested metres and the
	 * article and thread count copied from the group's first beam. It returns false on every path;
	 * a completed run leaves updateDatiPezDsp set.
	 */
	public Boolean nuovo_subbio_orditura(Connection conn) {
		try {
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
	    	
	    	int subbio = trova_subbio_preparazione(conn);
			if (subbio == 0) return false;

			// num must parse as a number; otherwise the catch stores the exception text in msgErr.
			float mt_richiesti = Float.parseFloat(num);
			String art = macSel.grp.lstSub.get(0).articolo;
			int fili = macSel.grp.lstSub.get(0).fili;
			// Total thread length is metres times threads: 200 m with 40 threads adds 8000 to
			// kmFilo.
			float metri = mt_richiesti*fili;
			
			clsSubPre sub = new clsSubPre();
			sub.init_dati(subbio,0, mt_richiesti, fili, art,0,0,0);
			macSel.grp.lstSub.add(sub);

			clsSQLServer.execQuery(conn, "Insert into OR_SUBBI (subbio,subbiello,art_id,fili,mt_teorici,mt_schedulati,mac_id) VALUES (" + String.valueOf(subbio) + ",0,'" + art + "'," + String.valueOf(fili) + "," + num + "," + num + "," + macSel.macchina + ")");
    		clsSQLServer.execQuery(conn, "Insert into OR_GRUPPI_SUBBI (gruppo,subbio,subbiello,metri,sequenza) VALUES (" + String.valueOf(macSel.grp.grp) + "," + String.valueOf(subbio) + ",0," + num + "," + String.valueOf(macSel.grp.lstSub.size()) + ")");
			macSel.grp.mtT += mt_richiesti;
			// Each beam's share is recomputed over the new total: two beams of 300 plus a new one
			// of 200 give 0.375, 0.375 and 0.25.
			for( int i=0; i < macSel.grp.lstSub.size();i++) 
			{
				clsSubPre mySub = macSel.grp.lstSub.get(i);
				clsSQLServer.execQuery(conn, "Update OR_GRUPPI_SUBBI set perc = " + String.valueOf(mySub.metri / macSel.grp.mtT) + " WHERE gruppo = " + String.valueOf(macSel.grp.grp) + " AND subbio="+ String.valueOf(mySub.subbio)+ " AND subbiello="+ String.valueOf(mySub.subbiello));
			}
    		// The group's metres to do and thread length are increased by this beam's amounts.
    		clsSQLServer.execQuery(conn, "Update OR_GRUPPI set mt_fare=mt_fare+" + num +",kmFilo=kmFilo+"+String.valueOf(metri)+" WHERE gruppo = " + String.valueOf(macSel.grp.grp));

    		macSel.updateDatiPezDsp = true;
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal nuovo_subbio_orditura1", ex.toString());	
		}
		globals.getInstance().writeLog("nuovo_subbio_orditura", msgErr);	
		return false;
	}

	/**
	 * Creates a new beam already in incorsatura, from prg as metres, rep as thread count and num
	 * as article. It makes that beam the machine's current one, records it locally and on the
	 * server, and reopens the stop for the current phase. It returns false on every path.
	 */
	public Boolean nuovo_subbio_incorsatura(Connection conn) {
		try {
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
	    	int subbio = trova_subbio_preparazione(conn);
			if (subbio == 0) return false;
	    	
			clsSubInc sub = new clsSubInc();

			// rep must hold an integer and prg a number; otherwise the catch records the error.
			sub.init_dati(subbio, 0, Float.parseFloat(prg),Integer.parseInt(rep),num,0);
			sub.inIncorsatura = true;
			lstSubInc.add(sub);
			macSel.subInc = sub;

			macSel.subInc.dati = new clsDatiSubInc();
			macSel.subInc.dati.init_dati(macSel, subbio,0, get_datetime(System.currentTimeMillis(), true, true), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
			// The data record is started before the local and server inserts, so the beam is in
			// work even if a later step fails.
			macSel.subInc.dati.inizio(macSel, true);
			
			// Quotes in the article are doubled for the SQL literal.
			MySQLiteHelper.eseguiSQL("insert into sub_sched_inc (subbio,subbiello,art,fili,mt,inIncorsatura) VALUES (" + String.valueOf(subbio) + ",0,'" + sub.articolo.replace("'", "''") + "'," + String.valueOf(sub.fili) + "," + String.valueOf(sub.metri) + ",1)");
			
			String cmd = "Insert into OR_SUBBI (subbio,subbiello,art_id,fili,mt_teorici,mt_schedulati,daIncorsare) VALUES (" + String.valueOf(subbio) + ",0,'" + sub.articolo.replace("'", "''") + "'," + String.valueOf(sub.fili) + "," + String.valueOf(sub.metri) + "," + String.valueOf(sub.metri) + ",1)";
			clsSQLServer.execQuery(conn,cmd);	
			// updateStato and updateStatoEnd bracket the stop change so that the state is redrawn
			// around it; the stop for phase position fase-1 needs fase of at least 1.
			macSel.updateStato = true;
			macSel.datiFer.chiudi_fermata(macSel,true,0);
			macSel.datiFer.apri_fermata(macSel.lstFasi.get(macSel.fase-1).cau_id,clsCauFer.FER_TIPO_AUTOMATICA,macSel);  
			macSel.updateStatoEnd = true;
			macSel.updateDatiPezDsp = true;
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal nuovo_subbio_incorsatura", ex.toString());	
		}
		globals.getInstance().writeLog("nuovo_subbio_incorsatura", msgErr);	
		return false;
	}	

		/**
		 * Loads the colli of lstDspFin entry i, newest first, into lstColli. It returns false on
		 * every path; success shows as lstColliOk being true.
		 */
		public Boolean prepara_colli(Connection conn,int i) {
		String cmd;
		try {
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
			// i must be a valid index of macSel.lstDspFin; otherwise the outer catch records the
			// error.
			clsDatiDspFin dsp = macSel.lstDspFin.get(i);
			
			cmd = "select pezza,dsp_dit,dsp_rep,dsp_num,dsp_prg,chili,tara,metri,inizio,fine,descrizione,fuoriMisura,abbuono,a.causale from disp_pezze a LEFT JOIN causali b ON a.causale=b.causale WHERE dsp_dit = '"+macSel.ditta+"' AND dsp_rep = ? AND dsp_num = ? AND dsp_prg = ? ORDER BY inizio desc";
			ResultSet rs = execSelect(conn, cmd, dsp.rep, dsp.num, dsp.prg);
			lstColli.clear();
			lstColliOk = false;
			if (rs == null) return false;
			try {
				while(rs.next() ) { 
					    clsCollo col = new clsCollo(rs.getInt("pezza"), rs.getString("dsp_dit"), rs.getString("dsp_rep"), rs.getString("dsp_num"), rs.getString("dsp_prg"), rs.getFloat("chili"), rs.getFloat("tara"), rs.getFloat("metri"), rs.getString("fine"), rs.getDate("inizio"), rs.getTime("inizio"), rs.getDate("fine"), rs.getTime("fine"), rs.getString("descrizione"), rs.getFloat("fuoriMisura"), rs.getFloat("abbuono"), rs.getInt("causale"));
						lstColli.add(col);
				}
				rs.close();
				// Set only after every row was read, so a failure halfway leaves it false with a
				// partial list.
				lstColliOk = true;
			}catch (Exception ex) {
				rs.close();
				msgErr = ex.toString();
				globals.getInstance().writeError("Fatal prepara_colli1", ex.toString());	
			}		
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal prepara_colli", ex.toString());	
		}
		return false;
	}

	/**
	 * Reads the current, minimum and maximum colli number of the selected machine from the server
	 * and copies them to the local machine settings. It returns false on every path.
	 */
	public Boolean get_collo_min_max(Connection conn) {
		String cmd;
		try {
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
			// Only postazioni rows whose pezza is below 950000 are read, and only the first row is
			// used.
			cmd = "select rotolo,rotoloMin,rotoloMax from postazioni_macchine WHERE macchina=" + macSel.macchina + " AND pezza < 950000";
			ResultSet rs = clsSQLServer.execSelect(conn, cmd);
			if (rs != null) {
					if( rs.next())
					{
						macSel.collo = rs.getInt("rotolo");
						macSel.colloMin = rs.getInt("rotoloMin");
						macSel.colloMax = rs.getInt("rotoloMax");
					}	
					rs.close();
					
					// The local update runs even when no row was found, writing back the values
					// macSel already had.
					MySQLiteHelper.eseguiSQL("UPDATE cfg_macchine_fin SET rotolo=" + String.valueOf(macSel.collo) + ",rotoloMin=" + String.valueOf(macSel.colloMin) + ",rotoloMax=" + String.valueOf(macSel.colloMax) + " WHERE macchina = " + macSel.macchina);
					
					writeError("Colli", "Attuale:" + String.valueOf(macSel.collo) + " Min:" + String.valueOf(macSel.colloMin) + " Max:" + String.valueOf(macSel.colloMax));
			}
		}catch (Exception ex) {
			globals.getInstance().writeError("Fatal get_collo_min_max", ex.toString());	
		}
		return false;
	}
	
	/**
	 * Loads the check records of lstDspFin entry i, newest first, into lstControlli. It returns
	 * false on every path; success shows as lstControlliOk being true.
	 */
	public Boolean prepara_controlli(Connection conn,int i) {
		String cmd;
		try {
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
			clsDatiDspFin dsp = macSel.lstDspFin.get(i);
			
			cmd = "select data,val1,val2,val3,val4,val5,val6,pezza from disp_controlli WHERE dsp_dit = '"+macSel.ditta+"' AND dsp_rep = ? AND dsp_num = ? AND dsp_prg = ? ORDER BY data desc";
			ResultSet rs = execSelect(conn, cmd, dsp.rep, dsp.num, dsp.prg);
			lstControlli.clear();
			lstControlliOk = false;
			if (rs == null) return false;
			try {
				while(rs.next() ) { 
					    clsControllo con = new clsControllo( rs.getDate("data"), rs.getTime("data"), rs.getFloat("val1"), rs.getFloat("val2"), rs.getFloat("val3"), rs.getFloat("val4"), rs.getFloat("val5"), rs.getFloat("val6"), rs.getInt("pezza"));
						lstControlli.add(con);
				}
				rs.close();
				lstControlliOk = true;
			}catch (Exception ex) {
				rs.close();
				msgErr = ex.toString();
				globals.getInstance().writeError("Fatal prepara_controlli1", ex.toString());	
			}		
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal prepara_controlli", ex.toString());	
		}
		return false;
	}

	/**
	 * Loads the stops of the selected machine since the shift's declared start, newest first, into
	 * lstFermate. It returns false on every path; success shows as lstFermateOk being true.
	 */
	public Boolean prepara_fermate_turno(Connection conn) {
		String cmd;
		try {
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
			// The shift start is passed through format_data_ora as a quoted date and time; an
			// invalid value becomes "" and leaves the query without a date literal.
			cmd = "select dt_inizio,dt_fine,a.causale,descrizione,note from fermate a INNER JOIN causali b ON a.causale=b.causale WHERE macchina = " + macSel.macchina + " AND dt_inizio >= " + format_data_ora(macSel.datiTur.inizioDich,true,true)+ " ORDER BY dt_inizio desc";
			writeError("FER",cmd);
			ResultSet rs = clsSQLServer.execSelect(conn, cmd);
			lstFermate.clear();
			lstFermateOk = false;
			if (rs == null) return false;
			try {
				while(rs.next() ) { 
					clsDatiFermata fer = new clsDatiFermata(rs.getDate("dt_inizio"), rs.getTime("dt_inizio"), rs.getDate("dt_fine"), rs.getTime("dt_fine"), rs.getInt("causale"), rs.getString("descrizione"), rs.getString("note"));
					lstFermate.add(fer);
				}
				rs.close();
				lstFermateOk = true;
			}catch (Exception ex) {
				rs.close();
				msgErr = ex.toString();
				globals.getInstance().writeError("Fatal prepara_fermate_turno", ex.toString());	
			}		
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal prepara_fermate_turno", ex.toString());
		}
		return false;
	}
	
	
	
	/**
	 * Looks for a shift already open on the machine's other exit. When one is found, msgErr holds
	 * a message naming its operator. It returns false on every path, so callers read msgErr, and
	 * testTurnoAperto shows that the check has finished.
	 */
	public Boolean check_turno_aperto(Connection conn) {
		String cmd;
		try {
			testTurnoAperto = false;
			if (conn == null) {
				msgErr = nomi[costanti.MSG_NO_CONN];
				return false;
			}
			msgErr = "";
			// The first character of ditta2 must be a space for linea12MaianoPacchi machines and
			// "1" otherwise, and the second character must be "1".
			cmd = "select b.descrizione from riep_turni a LEFT JOIN addetti b ON a.addetto = b.addetto AND a.ditta = b.DITTA WHERE macchina = " + macSel.macchina +	" AND SUBSTRING(ditta2,1,1) = '" + (macSel.linea12MaianoPacchi ? " '" : "1'") +	" AND SUBSTRING(ditta2,2,1) = '1'";
			writeError("check_turno_aperto",cmd);
			ResultSet rs  = clsSQLServer.execSelect(conn, cmd);
			if (rs != null) {
				try {
					// Only the first row found is reported.
					if ( rs.next()) {
						msgErr = "Turno già aperto all'altra uscita da addetto " + rs.getString("descrizione");
						writeError("check",msgErr);
					}
					rs.close();
				}catch (Exception ex) {
					rs.close();
					msgErr = ex.toString();
					globals.getInstance().writeError("Fatal check_turno_aperto", ex.toString());	
				}
			}
		}catch (Exception ex) {
			msgErr = ex.toString();
			globals.getInstance().writeError("Fatal check_turno_aperto", ex.toString());	
		}
		// Reached after the check or its failure; only the null-connection return leaves the flag
		// false.
		testTurnoAperto = true;
		return false;
	}
	
	/**
	 * cmd[0] and cmd[1] identify the record, cmd[2] is a command number, cmd[3] is the query, and
	 * cmd[4] is an optional second query. While the socket is closed at least five elements are
	 * needed.
	 */
	public void esegui_query(String... cmd) {
		if (isSocketClosed) {
			// The first query is kept with the command number in cmd[2]; a non-empty second query
			// is kept under costanti.CMD_NUMERO_2.
			MySQLiteHelper.crea_record_per_Server(cmd[0], cmd[1], Integer.parseInt(cmd[2]), cmd[3]);
			if (!cmd[4].equals("")) MySQLiteHelper.crea_record_per_Server(cmd[0], cmd[1], costanti.CMD_NUMERO_2, cmd[4]);
			globals.getInstance().writeError("Socket Closed", "Record da TX: " + String.valueOf(nrRecordDaTx)); 
		}else {
			// Online, the whole array is passed to AsyncExecQuery unchanged.
			AsyncExecQuery exec = new AsyncExecQuery();			
			exec.execute(cmd);
		}
	}

	/**
	 * Shows a long toast, with text three times larger unless both Linea7Maiano and lineeMaiano
	 * are set or the app runs on the emulator.
	 */
	public void myToast(Context context, String msg) {
		// This condition is the negation of the one in show_msg, so the two methods enlarge text
		// in the same cases.
		if ((!costanti.Linea7Maiano || !prm.lineeMaiano) && !costanti.Emulatore) {
			SpannableStringBuilder biggerText = new SpannableStringBuilder(msg);
			biggerText.setSpan(new RelativeSizeSpan(3f), 0, msg.length(), 0);		
			Toast ok = Toast.makeText(context, biggerText, Toast.LENGTH_LONG);
			ok.show();
		}else {
			Toast ok = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			ok.show();
		}
	}	
	
	/**
	 * Shows a modal box with a title, a message and a single OK button that closes it; it cannot
	 * be dismissed any other way.
	 */
	public void show_msg(Context context,String msg,String titolo) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);	
	    // Here the dialog keeps normal text size; in the other branch the title and message are
	    // three times larger and OK five times.
	    if((costanti.Linea7Maiano && prm.lineeMaiano) || costanti.Emulatore) {
	    	alertDialogBuilder.setTitle(titolo);
	    	alertDialogBuilder.setMessage(msg);
	    	alertDialogBuilder.setCancelable(false);
	    	alertDialogBuilder.setNeutralButton("OK",
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,int id) {
	    					dialog.cancel();
	    				}
	    			});
	    }else {
			SpannableStringBuilder biggerText = new SpannableStringBuilder(titolo);
			biggerText.setSpan(new RelativeSizeSpan(3f), 0, titolo.length(), 0);		
			alertDialogBuilder.setTitle(biggerText);
			
			biggerText = new SpannableStringBuilder(msg);
			biggerText.setSpan(new RelativeSizeSpan(3f), 0, msg.length(), 0);
			alertDialogBuilder.setMessage(biggerText);
		    alertDialogBuilder.setCancelable(false);
		    String ok = "OK";
		    biggerText = new SpannableStringBuilder(ok);
			biggerText.setSpan(new RelativeSizeSpan(5f), 0, ok.length(), 0);		
		    alertDialogBuilder.setNeutralButton(biggerText,
		    		new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						}
		    });                
		}
	    AlertDialog alertDialog = alertDialogBuilder.create();    
	    alertDialog.show();	
	}
	
	/**
	 * Replays the offline commands stored in dati_server, oldest first, on the server, deleting
	 * each local row after it runs. A row whose replay throws is logged and kept for the next
	 * call. At the end the remaining count is stored and the main screen is told to update it.
	 */
	public void allinea_db(Connection conn) {
		try {		
			// Column 3 holds the SQL to replay; columns 0 to 2 identify the rows to delete and
			// column 4 is the row id.
			Cursor c = MySQLiteHelper.myDataBase.rawQuery("SELECT macchina,cmd,data,msg,rowId from dati_server order by data",null);
			Boolean right = false;
			if(c.getCount() > 0)
			{
				right = true;
				for (int i=0;i<c.getCount();i++) {
				  c.moveToPosition(i);
				  try {
					// The row id is left in the shared field rowId for other code.
					rowId = c.getInt(4);
					int rows = clsSQLServer.execQuery(conn, c.getString(3));
					globals.getInstance().writeLog("execQuery rows " + String.valueOf(rows), c.getString(2));
					// SQLite accepts == as equality; the delete runs after execQuery returns,
					// whatever row count it reports.
					MySQLiteHelper.eseguiSQL("delete from dati_server WHERE macchina == '" + c.getString(0) + "' and cmd = " + c.getString(1) + " and data = '" + c.getString(2) + "'");
				  }catch (Exception ex) {
					  globals.getInstance().writeError("Fatal allinea_db read riga " + String.valueOf(i) + ": ", ex.toString());	
				  }
				}
			}
			if (c != null && !c.isClosed()) c.close();
			if(right) {
				// The remaining count is read only when rows were replayed; an empty table leaves
				// nrRecordDaTx as it was.
				nrRecordDaTx = MySQLiteHelper.myDataBase.rawQuery("SELECT * from dati_server",null).getCount();	
				globals.getInstance().writeError("allinea_db", "Da tx record " + String.valueOf(nrRecordDaTx));	
				ActivityMain.updateNrTx = true; 
			}else {
				globals.getInstance().writeError("allinea_db", "Tutti i record trasmessi");	
			}
		}catch (Exception e) {
			globals.getInstance().writeError("Fatal allinea_db: ", e.toString());
	    }
	}


	
	/**
	 * Binds each parameter as a string to the next ? placeholder, in order, and runs the query. It
	 * returns null after logging an SQLException. Only SQLException is caught, so callers check
	 * conn for null before calling.
	 */
	private ResultSet execSelect(Connection conn, String cmd, String... params) {
		try {
			PreparedStatement ps = conn.prepareStatement(cmd);
			// Placeholders are numbered from 1, hence i + 1.
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeQuery();
		}catch (SQLException ex) {
			writeError("execSelect", ex.toString());
			return null;
		}
	}

	/**
	 * Private so that getInstance is the only way to get the object.
	 */
	private globals()
	{
	}
	
	/**
	 * synchronized, so two threads calling at the same time cannot each create an instance.
	 */
	public static synchronized globals getInstance()
	{
		if (instance == null) instance = new globals();
		
		return instance;
	}	
}
