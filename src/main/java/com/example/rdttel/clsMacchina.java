/*
 * Tracks running time, stop time, counts, metres and kilograms for one production machine of one
 * of five kinds, and records stops and events through the shared globals singleton and SQL
 * commands. A constructor stores the machine's identity, then decodes the segnali bitmask and
 * flags the inputs, counters or encoder this machine needs in globals; for spinning, finishing and
 * preparation kinds this goes through set_macchina_fil, set_macchina_fin or set_macchina_pre. On
 * each call, update_tempi_metri measures the whole seconds since datiTur.tick and the counter
 * increment into delta, then sends both to the per-kind update_tempi_* and metre logic. test_stato
 * reads that same delta together with the board inputs, and opens or closes stops through datiFer,
 * so its result depends on the last update_tempi_metri call. datiFer is not created here and must
 * be assigned before either method runs; the levata, modBus and sospensione methods add
 * event-driven updates to the same shift, recipe and group totals.
 */
package com.example.rdttel;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One instance per configured machine; the tipo field selects the branch taken in every per-kind
 * switch, and most counters and inputs are read from and written to the globals singleton shared
 * by all instances.
 */
@SuppressLint("NewApi")
public class clsMacchina {

	/**
	 * Machine kind codes stored in tipo and matched by the switch statements in update_tempi_metri
	 * and test_stato; a tipo with no matching case only gets its observed time updated.
	 */
	public final static int IS_TELAIO = 1;
	public final static int IS_FILATURA = 2;
	public final static int IS_FINISSAGGIO = 3;
	public final static int IS_PREPARAZIONE = 4;
	public final static int IS_SPECOLA = 5;

	final static int NR_STATI_FISSI_FIL = 9;
	final static int NR_STATI_FISSI_FIN = 1;
	final static int NR_STATI_FISSI_PRE = 2;
	final static int NR_STATI_FISSI_TEL = 7;

	/**
	 * STATO_STOP is matched against datiFer.id in update_tempi_filatura to promote a long stop to
	 * STATO_LNG; STATO_SPE_FERMO is the statoSpecola value at which inspection accounting is
	 * skipped.
	 */
	final static int STATO_STOP = 0;
	final static int STATO_SPE_FERMO = 0;
	/**
	 * Default input polarity: an input reading 0 means active. The loom constructor flips
	 * OFFSTOP/ONSTOP when segnali bit 0 is set, and OFF/ON (warp and weft inputs) when bit 1 is
	 * set.
	 */
	private int OFF = 1;
	private int ON = 0;
	private int OFFSTOP = 1;
	private int ONSTOP = 0;
	
	/**
	 * Stop state ids passed to datiFer.apri_fermata; STATO_LEV is opened on a doffing signal, and
	 * update_tempi_filatura replaces STATO_STOP with STATO_LNG after g.prm.secFtl seconds, and
	 * STATO_LEV with STATO_RIT after g.prm.secLev seconds.
	 */
	final static int STATO_IOR = 2;
	final static int STATO_USC = 3;
	final static int STATO_ING = 4;
	final static int STATO_FOR = 5;
	final static int STATO_LEV = 6;
	final static int STATO_LNG = 7;
	final static int STATO_RIT = 8;
	final static int STATO_CMB = 9;

	/**
	 * Used as a bit position in segnali; its value 10 is the same bit as BIT_RIROCCATRICE, so
	 * noLevateRocche and isGestioneSezioni are set from one bit.
	 */
	final static int NO_LEVATA_ROCCHE = 10;

	/**
	 * Extra weft stop state: update_tempi_telaio adds its seconds to the weft totals and, for the
	 * piece, also to tTra2.
	 */
	static final int STATO_TRA2 = 111;

	/**
	 * statoSpecola values; only STATO_SPE_MARCIA_CONTR adds metres to the analysed totals, while
	 * both running values add to the overall totals.
	 */
	final static int STATO_SPE_MARCIA_CONTR = 1;
	final static int STATO_SPE_MARCIA_NON_CONTR = 2;

	/**
	 * Loom stop ids compared with datiFer.id. test_stato opens STATO_USB_KO only when the current
	 * id is below STATO_NCOD, and update_tempi_telaio books STATO_NCOD and any unlisted id outside
	 * tFerTot.
	 */
	final static int STATO_GEN = 0;
	final static int STATO_ORD = 1;
	final static int STATO_TRA = 2;
	final static int STATO_USB_KO = 6;
	final static int STATO_NCOD = 3;
	final static int STATO_NOAPP = 4;
	final static int STATO_MAN = 0;
	final static int STATO_MAN1 = 5;

	/**
	 * When true the loom ignores its stop input: a restart is allowed whatever that input reads,
	 * and no manual stop is opened from it.
	 */
	public boolean noMarcia = false;
	/**
	 * Set by segnali bit 2; when a running loom shows no beats for more than 3 seconds, the stop
	 * opened is STATO_MAN1 instead of STATO_MAN.
	 */
	private boolean siRotturaPelo = false;
	/**
	 * The spinning constructor writes STATO_MARCIA_FIL into the shared g.stato_marcia, while the
	 * other constructors write -1, so the running-state id seen by all machines is whatever the
	 * last constructor set.
	 */
	final static int STATO_MARCIA_FIL = 1;
	final static int STATO_ROTTURA = 1;

	public String macchina;
	public int tipo;
	public int indice;
	public int indiceScheda;
	public String gruppo;
	public String descrizione;
	public String sezione;
	/**
	 * Number of beats that must arrive within one 60-second window while stopped before test_stato
	 * treats the loom as running again.
	 */
	public int battuteMarcia;
	public int sta_id;
	public int segnali;
	public Boolean isFunzioneLevata;
	/**
	 * Start time in milliseconds of the current anti-spike window; 0 means no window is open.
	 * battuteDaFermo sums delta inside that window.
	 */
	public long tickFermo;
	public long battuteDaFermo;
	/**
	 * Current stop data; every update and state method reads datiFer.id and tipoFer, so a null
	 * here makes them fail into their Fatal log entries.
	 */
	clsDatiFermata datiFer;
	public String pezzaInProd;
	public String inizioPezzaInProd;
	public int statoSpecola;

	public String reparto;

	/**
	 * Time of the last running call with a non-zero delta; test_stato forces a stop when more than
	 * 3 seconds pass after it. Its initial 0 means the first zero delta while running is already
	 * past that limit.
	 */
	private long tickMarcia;

	public int dsr;
	public int maxOut;
	public float coeff;
	public Boolean isLevata;
	/**
	 * Bit positions in segnali decoded by set_macchina_fil: a flag is true when (segnali & (1 <<
	 * bit)) != 0.
	 */
	public int BIT_LEVATA = 0;
	public int BIT_MARCIA = 1;
	public Boolean isRottIng;
	public int conti_giro;
	public int mm_giro;
	public Boolean isRottUsc;
	public Boolean isCarUsc;
	public Boolean isCheckLavPrima;
	
	public Boolean noDspSaldata; 

	/**
	 * Fixed counter increment used as delta on each call when costanti.EmulatoreMacchina is set:
	 * 50 for looms, 100 for spinning and 1000 for preparation.
	 */
	long delta_emulatore;

	public int collo;
	public int colloMin;
	public int colloMax;
	public int fase;
	public int faseProd;
	public String ditta;
	public Boolean isCambioPartita;

	public Boolean isChgTitolo;
	private int BIT_CHG_TITOLO = 3;
	public Boolean isMultiDispo;
	private int BIT_MULTIDISPO = 4;
	private int BIT_CAMBIOPARTITA = 5;
	private int BIT_RITORCITOIO = 6;
	private int BIT_FUNZIONE_LEVATA = 7;
	private int BIT_NODSPSALDATA = 8;
	
	public Boolean isLevataUnica;
	public Boolean noLavSaldata;
	private int BIT_NOLAVSALDATA = 9;
	private int BIT_RIROCCATRICE = 10;


	public Boolean isGestioneSezioni;
	public Boolean noLevateRocche;

	public static String PREFIX_TELAIO = "T";
	public static String PREFIX_FILATURA = "F";
	public static String PREFIX_FINISSAGGIO = "N";
	public static String PREFIX_PREPARAZIONE = "P";
	public static String PREFIX_SPECOLA = "S";
	public static String tipo_ORDITOIO = "O";
	public static String tipo_INCORSATRICE = "I";

	/**
	 * Counter increment found by the latest update_tempi_metri call; test_stato reads it to detect
	 * beats or movement, so it must run after update_tempi_metri.
	 */
	long delta;

	/**
	 * Piece metres when unchecked running began; cambia_stato_specola uses the same formatted
	 * value in the WHERE clause that closes that record.
	 */
	public float mt_inizio;

	/**
	 * Counter range used to unwrap a rollover: old 65530 and new 5 give delta = 5 + 65535 - 65530
	 * = 10.
	 */
	public static long MAX_CNT = 0xFFFF;
	public static long MAX_ENC = 0xFFFF;

	public float lunghezza;
	public float kg;

	public int myAddress;

	public Boolean linea12MaianoPacchi = false;

	/**
	 * fineUltima is the end time that stampa_packing_list uses to select the disp_macchina row to
	 * reprint.
	 */
	public String fineUltima = "";
	public String dispoUltima = "";
	
	/**
	 * valNew is the latest elap reading and is only read in this class; valOld is the reading it
	 * is compared with, and it moves forward in test_stato.
	 */
	public float valNew;
	private float valOld;
	public String[] lstLavCod;
	public String[] lstLavDescr;
	String[] fasiXlista;

	// istanze classi
	clsDatiTurno datiTur = new clsDatiTurno();
	ArrayList<clsDatiInterventi> lstInterv = new ArrayList<>();
	/**
	 * Flags set here when data changes; updateDatiPezDsp is raised for the selected machine so its
	 * displayed piece and dispo data are refreshed.
	 */
	Boolean updateDatiPezDsp = false;
	Boolean updateStato = false;
	Boolean updateStatoEnd = false;
	Boolean eseguiSdoppiamento = false;
	clsDatiPezza datiPez = new clsDatiPezza();
	ArrayList<clsModBus> modBus = new ArrayList<>();
	clsDatiRicFil ric = new clsDatiRicFil();
	public Boolean isElap = false;
	/**
	 * True until the first elap reading has been stored in valOld, so that first reading adds no
	 * metres and does not count as running.
	 */
	private boolean valPrimo = true;
	
	/**
	 * lstDspFin holds active finishing dispos, and its first element receives the produced metres;
	 * lstDspFinUsc holds dispos still at the output, each closed once its metri_fine reaches
	 * lunghezza.
	 */
	ArrayList<clsDatiDspFin> lstDspFin = new ArrayList<>();
	ArrayList<clsDatiDspFin> lstDspFinUsc = new ArrayList<>();
	ArrayList<clsDatiDspFin> lstDspFinCoda = new ArrayList<>();
	clsCarrello carUsc = new clsCarrello();
	public Boolean isInCoda;
	public String ricetta = "";

	String moxa;
	public Boolean isOrditoio = false;
	public Boolean isIncorsatrice = false;
	public Boolean incNoSubbio = false;

	ArrayList<clsGrpPre> lstGrp = new ArrayList<>();
	clsGrpPre grp = null; // gruppo attivo
	clsSubInc subInc = null; // subbio attivo
	/**
	 * nrGrpSosp goes up in inizio_sospensione_gruppo and down in fine_sospensione_gruppo.
	 */
	int nrGrpSched;
	int nrGrpSosp;
	ArrayList<clsFasiPre> lstFasi = new ArrayList<>();
	ArrayList<clsDatiPrepFasi> lstFasiR = new ArrayList<>();
	clsFasiPre fas = null; // fase attiva (in produzione)
	
	int sdoppVolte;
	
	/**
	 * Preparation-machine constructor. indice is set to the number of machines already in
	 * g.lstMac, so it equals this machine's position if the instance is appended next; the indice
	 * argument is the board slot, kept as indiceScheda.
	 */
	public clsMacchina(String macchina, int tipo, String descrizione
			, int segnali, int contiGiro,int mmGiro,int indice, String macTipo) {
		globals g = globals.getInstance();
		this.macchina = macchina;
		this.tipo = tipo;
		this.indice = g.lstMac.size();
		this.indiceScheda = indice;
		// Shared running-state id reset to -1; every machine compares datiFer.id against it.
		g.stato_marcia=-1;
		g.writeLog("Macchina " + macchina,descrizione+ ", Tipo=" +String.valueOf(tipo)+",Indice="+String.valueOf(indice));
		set_macchina_pre(descrizione,segnali,contiGiro,mmGiro,macTipo);
	}

	/**
	 * Loom and inspection constructor; other tipo values only get identity, group, section and
	 * indices stored.
	 */
	public clsMacchina(String macchina, int tipo, String gruppo, int battuteMarcia, int segnali, String sezione, int indice) {
		globals g = globals.getInstance();
		this.macchina = macchina;
		this.tipo = tipo;
		this.gruppo = gruppo;
		this.sezione=sezione;
		this.indice = g.lstMac.size();
		this.indiceScheda = indice;
		g.stato_marcia=-1;

		if (tipo == IS_TELAIO) {
		
			this.battuteMarcia = battuteMarcia;
			this.segnali = segnali;
			// On real hardware the loom decodes segnali and marks its board slots active; under
			// the emulator only a fixed delta is set.
			if (!costanti.EmulatoreMacchina) {
				if ((segnali & 1) == 1) {
					OFFSTOP = STATO_STOP;
					ONSTOP = 1;
				}
				if ((segnali & 2) == 2) {
					OFF = STATO_STOP;
					ON = 1;
				}
				// gestione rottura di pelo
				if ((segnali & 4) == 4) {
					siRotturaPelo = true;
				}

				// Bit 7 means the loom has no usable stop input.
				if ((segnali & 0x80) == 0x80) {
					noMarcia = true;
				}
				
				// Inputs are grouped so that two slots share one inpAttivo entry, while counters
				// are one per slot: indiceScheda 3 marks inpAttivo[1] and cntAttivo[3].
				g.inpAttivo[this.indiceScheda / 2] = true;
				g.cntAttivo[this.indiceScheda] = true;
				
			} else {
				
				delta_emulatore = 50;
			}
	
			g.writeLog("Telaio " + macchina,"Indice=" + String.valueOf(indice)
					+ " - Battute=" + String.valueOf(battuteMarcia)
					+ " - On=" + String.valueOf(ON)
					+ " - OnStop=" + String.valueOf(ONSTOP)
					+ " - NoMarcia=" + String.valueOf(noMarcia));
			
			pezzaInProd = "";
			inizioPezzaInProd = "";
		} else if (tipo == clsMacchina.IS_SPECOLA){

			// For the inspection machine the battuteMarcia and segnali arguments are stored as
			// counts per turn and millimetres per turn, and the shared encoder is enabled.
			conti_giro = battuteMarcia;
			mm_giro = segnali;
			g.encAttivo = true;

		}
		
	}

	/**
	 * Spinning constructor. levataAsserita is set to false before decoding, because test_stato
	 * negates it for spinning machines and a null Boolean would fail to unbox.
	 */
	public clsMacchina(String macchina, int tipo, String descrizione, String ditta, String gruppo, int sta_id, int dsr, int out,
			float coeff, int segnali, String moxa, int indice) {
		globals g = globals.getInstance();
		g.stato_marcia=STATO_MARCIA_FIL;
		g.writeLog("Macchina " + macchina,"Dsr " + String.valueOf(dsr) + " Coeff " + String.valueOf(coeff));
		this.macchina = macchina;
		this.tipo = tipo;
		this.indice = g.lstMac.size();
		this.indiceScheda = indice;

		levataAsserita = false;
		set_macchina_fil( descrizione, gruppo, ditta, sta_id, dsr, out, coeff,segnali,moxa);
	}

	/**
	 * Finishing constructor; isJigger is passed on as the isMultiDispo flag, and pezza and tara
	 * are not stored.
	 */
	public clsMacchina(String macchina, int tipo, String descrizione, String gruppo, String ditta, String reparto, int sta_id,
			int addressBilancia, int pezza, String isJigger, String isCheckLavPrima, int contiGiro, int mmGiro,
			float lunghezza, float tara, int collo, int colloMin, int colloMax, int indice) {
		globals g = globals.getInstance();
		this.macchina = macchina;
		this.tipo = tipo;
		this.indice = g.lstMac.size();
		this.indiceScheda = indice;
		g.stato_marcia=-1;

		set_macchina_fin(  descrizione, gruppo, ditta, reparto, sta_id,
				contiGiro, mmGiro, isJigger, pezza, addressBilancia, isCheckLavPrima, lunghezza, collo, colloMin, colloMax);
		
	}


	/**
	 * Copies the spinning configuration and turns each segnali bit into a Boolean flag: for
	 * example, segnali 0x83 (bits 0, 1 and 7) gives isLevata true, noMarcia false and
	 * isFunzioneLevata true, with all others false.
	 */
	public void set_macchina_fil(String descrizione, String gruppo, String ditta, int sta_id, int dsr, int maxOut,
			float coeff, int segnali, String moxa) {
		globals g = globals.getInstance();
		this.descrizione = descrizione;
		this.gruppo = gruppo;
		this.ditta = ditta;
		this.sta_id = sta_id;
		this.dsr = dsr;
		this.maxOut = maxOut;
		this.coeff = coeff;
		this.segnali=segnali;
		isLevata=false;
		if ((segnali & (1<<BIT_LEVATA))!=0){
			isLevata=true;
		}
		// starta in stop
		noMarcia = true;
		if ((segnali & (1<<BIT_MARCIA))!=0){
			noMarcia = false;
		}
		
		isChgTitolo=false;
		if ((segnali & (1<<BIT_CHG_TITOLO))!=0){
			isChgTitolo = true;
		}
		
		isMultiDispo=false;
		if ((segnali & (1<<BIT_MULTIDISPO))!=0){
			isMultiDispo = true;
		}

		
		isCambioPartita=false;
		if ((segnali & (1<<BIT_CAMBIOPARTITA))!=0){
			isCambioPartita = true;
		}
		
		isLevataUnica=false;
		if ((segnali & (1<<BIT_RITORCITOIO))!=0){
			isLevataUnica = true;
		}
		
		isFunzioneLevata=false;
		if ((segnali & (1<<BIT_FUNZIONE_LEVATA))!=0){
			isFunzioneLevata = true;
		}

		noDspSaldata=false;
		if ((segnali & (1<<BIT_NODSPSALDATA))!=0){
			noDspSaldata = true;
		}

		noLavSaldata=false;
		if ((segnali & (1<<BIT_NOLAVSALDATA))!=0){
			noLavSaldata = true;
		}

		isGestioneSezioni=false;
		if ((segnali & (1<<BIT_RIROCCATRICE))!=0){
			isGestioneSezioni = true;
		}
		
		// controlla se la macchina ha il bit NoLevataRocche
		noLevateRocche=false;
		if ((segnali & (1<<NO_LEVATA_ROCCHE))!=0){
			noLevateRocche = true;
		}

		// Modbus modules are built only when a Moxa mode is set and coeff is at least 1 once
		// truncated. The moxa string is split on dots: fields 0 and 1 build the first module, and
		// in isMoxaN mode fields 2 and 3 build a second. Too few fields throw outside the try, so
		// the exception reaches the caller.
		if ((g.isMoxa || g.isMoxaN) && (int) coeff > 0) {
			String[] parts = moxa.split("\\.");
			String slaveAddr = g.indirizzo("10.210.196.");
			clsModBus mod1 = new clsModBus(slaveAddr + parts[0], Integer.parseInt(parts[1]));
			modBus.add(mod1);
			// The Moxa mode overrides the bit 1 setting: isMoxaN forces noMarcia true, and plain
			// isMoxa forces it false.
			if (g.isMoxaN){
				noMarcia=true;

				clsModBus mod2 = new clsModBus(slaveAddr + parts[2], Integer.parseInt(parts[3]));
				modBus.add(mod2);
			}else{
				noMarcia=false;
			}
			try {
				g.esegui_query(macchina, "", String.valueOf(costanti.OPEN_MODBUS), "", "", String.valueOf(indice));
			} catch (Exception ex) {
				g.writeError("ModBus", ex.toString());
			}
		}

		
		// Marks this machine's input pair and counter slot as read from the board, or sets a fixed
		// emulated delta of 100.
		if (!costanti.EmulatoreMacchina) {
			g.inpAttivo[this.indiceScheda / 2] = true;
			g.cntAttivo[this.indiceScheda] = true;				
		} else {
			delta_emulatore = 100;
		}
		
		g.writeError("Macchina " + macchina,
				descrizione + " coeff=" + String.valueOf(coeff) + " maxOut=" + String.valueOf(maxOut) + " segnali="
						+ String.valueOf(segnali) + " coeff." + String.valueOf(coeff) + " segnale levata "
						+ String.valueOf(isLevata) + " funzione levata " + String.valueOf(isFunzioneLevata));

	}

	/**
	 * Copies the finishing configuration. Multi-dispo and check-before-work options are true only
	 * for the string "S", and an output cart is assumed whenever addressBilancia is non-zero.
	 */
	public void set_macchina_fin(String descrizione, String gruppo, String ditta, String reparto, int sta_id,
			int contiGiro, int mmGiro, String isMultiDispo, int pezza, int addressBilancia, String isCheckLavPrima,
			float lunghezza, int collo, int colloMin, int colloMax) {
		globals g = globals.getInstance();
		this.descrizione = descrizione;
		this.gruppo = gruppo;
		this.ditta = ditta;
		this.reparto = reparto;
		this.sta_id = sta_id;
		this.conti_giro = contiGiro;
		this.mm_giro = mmGiro;
		this.isMultiDispo=isMultiDispo.equals("S");
		this.isInCoda = false;
		this.isCarUsc = addressBilancia != 0;
		myAddress = addressBilancia;
		
		if (g.prm.lineeMaiano) {
			
			if (macchina.equals("12")){
				
				if (g.nrPostazione.equals("122")){
					// stampa pacchi
					linea12MaianoPacchi = true;
					g.writeError("Linea 12", "A pacchi");
					myAddress=addressBilancia+1;
				}else{
					g.writeError("Linea 12", "A rotoli");
				}
				
			}
			
			
			g.writeError("AddressBilancia", String.valueOf(myAddress));

		}else{
			// Any positive address outside lineeMaiano starts a threadElapTCPIP for this machine
			// and sets isElap, which makes both metre counting and run detection use valNew
			// instead of the board.
			if (myAddress>0){
				// c'è un elap
				g.writeError("ELAP", "Address: " + String.valueOf(myAddress));
				isElap = true;
				Thread thread1 = new threadElapTCPIP(this);
				thread1.start();
			}
		}

		
		this.isCheckLavPrima=isCheckLavPrima.equals("S");
		this.lunghezza=lunghezza;
		this.collo=collo;
		this.colloMin=colloMin;
		this.colloMax=colloMax;

		// Metres come from the encoder when both mm_giro and conti_giro are positive; with mm_giro
		// positive but conti_giro 0, input 0 is marked active and valid and is used as the run
		// signal in test_stato.
		if (!costanti.Emulatore) {
			if (mm_giro > 0) {
				if (conti_giro > 0) {
					// utilizza encoder
					g.encAttivo = true;
				}
				if (conti_giro == 0) {
					// utilizza ingresso 0
					g.inpAttivo[0] = true;
					g.inpValido[0] = true;
				}
			}
			if (g.inpAttivo[0]){
				g.writeError("Macchina " + macchina,"Input 0 attivo");
			}
		}
		
		if (costanti.EmulatoreMacchina) {

		}
		
		g.writeLog("Macchina " + macchina,
				descrizione
				+ " Rep.=" + reparto
				+ " ContiGiro=" + String.valueOf(contiGiro)
				+ " MmGiro=" + String.valueOf(mmGiro)
				+ " Jigger=" + String.valueOf(isMultiDispo)
				+ " Carrello=" + String.valueOf(this.isCarUsc)
				+ " CheckLavPrima=" + String.valueOf(isCheckLavPrima));

	}

	
	/**
	 * Stores the preparation configuration; macTipo "O" marks a warping machine, and "I" marks a
	 * second variant that has no beam when segnali bit 0 is set.
	 */
	public void set_macchina_pre(String descrizione,int segnali,int contiGiro,int mmGiro,String macTipo) {
		
		this.descrizione=descrizione;
		this.segnali=segnali;
		
		if (macTipo.equals(tipo_ORDITOIO)){
			isOrditoio = true;
		}
		
		if (macTipo.equals(tipo_INCORSATRICE)){
			isIncorsatrice = true;
			if ((segnali&1)!=0){
				incNoSubbio=true;
			}
		}
		
		conti_giro = contiGiro;
		mm_giro = mmGiro;
		if (!costanti.Emulatore) {
			if (mm_giro > 0) {
				// utilizza encoder
				globals.getInstance().encAttivo = true;
			}
		}
		if (costanti.EmulatoreMacchina) {
			delta_emulatore = 1000;
		}
		
		// Metres per counter step: mm_giro 500 and conti_giro 100 give 500/100/1000 = 0.005 m.
		// With conti_giro 0 the float division gives Infinity or NaN, which is why metres are
		// added only when conti_giro > 0.
		coeff=(float)mm_giro/conti_giro/1000;
		globals.getInstance().writeLog("Macchina " + macchina,
				descrizione
				+ ", Segnali=" +String.valueOf(segnali)
				+ ",ContiGiro=" +  String.valueOf(contiGiro)
				+ ",MmGiro=" + String.valueOf(mmGiro));
	}
	
	/**
	 * Called once per cycle to turn elapsed seconds and counter movement into per-kind time and
	 * production totals; any exception is logged and the rest of the cycle is skipped.
	 */
	public void update_tempi_metri() {
		globals g = globals.getInstance();
		try {
			// Both times are truncated to whole seconds before subtracting, and tick is reset
			// straight away, so the next call measures from now even if the rest of this call
			// fails.
			int diff = (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
					- TimeUnit.MILLISECONDS.toSeconds(datiTur.tick));
			datiTur.tick = System.currentTimeMillis();

			// A backward clock gives 0 seconds, and a gap over 30 seconds is logged and dropped,
			// so a clock jump adds no observed, run or stop time.
			if (diff < 0) {
				diff = 0;
				g.writeLog("ATTENZIONE", "diff = " + String.valueOf(diff));
			}
			if (diff > 30) {
				g.writeLog("ATTENZIONE", "POSSIBILE ORA LEGALE diff = " + String.valueOf(diff));
				diff = 0;
			}

			// delta starts at 0, so with no USB board, or with an unchanged counter, nothing is
			// counted in this cycle.
			delta = 0;
					
			if (!costanti.EmulatoreMacchina) {
				if (g.USBattached) {
					if (g.encAttivo) {
						// Encoder and per-slot counter are handled the same way: the plain
						// difference when the value rose, and an unwrap through MAX_ENC or MAX_CNT
						// when it fell.
						if (g.enc > g.encOLD) {
							// il contatore è andato nella giusta direzione
							delta = g.enc - g.encOLD;
						} else if (g.enc < g.encOLD) {
							// giro di boa
							delta = (g.enc + MAX_ENC) - g.encOLD;
						}
						g.encOLD = g.enc;
					} else {
						if (g.cnt[indiceScheda] > g.cntOLD[indiceScheda]) {
							// il contatore è andato nella giusta direzione
							delta = g.cnt[indiceScheda] - g.cntOLD[indiceScheda];
						} else if (g.cnt[indiceScheda] < g.cntOLD[indiceScheda]) {
							// giro di boa
							delta = (g.cnt[indiceScheda] + MAX_CNT) - g.cntOLD[indiceScheda];
						}
						// A per-cycle jump of more than 100 counts is logged in verbose mode and
						// discarded, while the old value is still updated so the next cycle starts
						// from the new reading.
						if (Math.abs(delta)>100){
							if (g.isVerbose){
								g.writeLog("CNT","Tel " + macchina + " sec " + String.valueOf(diff) 
										+ " Delta " +String.valueOf(delta)
										+ " Val " +String.valueOf(g.cnt[indiceScheda]) 
										+ " ValOld " +String.valueOf(g.cntOLD[indiceScheda]));							
							}
							delta=0;
						}
						
						if (g.isVerbose){
							g.writeLog("CNT","Mac." + macchina + " delta = " +String.valueOf(delta));							
						}
						
						g.cntOLD[indiceScheda] = g.cnt[indiceScheda];
					}
				}		
					
			} else if (costanti.EmulatoreMacchina) {

				delta = delta_emulatore;
			}
			
			// Observed time grows by the cycle's seconds in every state; tOssTot is the base for
			// the overall efficiency.
			datiTur.tOss += diff;
			datiTur.tOssTot += diff;

			switch (tipo) {
			
			case IS_TELAIO:
				
				// check_in_prod decides whether this cycle also counts toward the current piece's
				// time, beats and metres.
				Boolean isPezza =  g.check_in_prod(this) ;
				
				if (isPezza){
					datiPez.tOss += diff;
				}
				
				// aggiorna minuti di fermo 
				if(diff>0){
					update_tempi_telaio(datiFer.id,diff,isPezza);
				}
				
				// Beats and metres count only while the loom is in the running state; beats
				// counted during a stop feed the restart check in test_stato instead.
				if (datiFer.id == g.stato_marcia) {
					
					// conta battute
					datiTur.battute +=  delta;
					
					if (isPezza) {
						// conta battute
						datiPez.battute +=  delta;

						// calcola metri
						if (datiPez.densita > 0) {
							// Metres come from beats and weft density: delta 200 with densita 20
							// adds 200/20/10 = 1.0 m to both shift and piece.
							datiTur.metri += ((float) delta / datiPez.densita) / 10;
							datiPez.metri += ((float) delta / datiPez.densita) / 10;
						}
					}
				}
				
				break;
			case IS_FILATURA:
				
				if (g.isVerbose){
					g.writeError("Mac." + macchina, "Diff " + String.valueOf(diff)+ " Stato " + String.valueOf(datiFer.id));	
				}
				
				// aggiorna minuti di fermo 
				if (diff>0){
					update_tempi_filatura(diff);	
				}
				
				// Spinning metres use coeff as metres per count, and are added only in the running
				// state with the USB board attached.
				if (datiFer.id == g.stato_marcia) {
					if (g.USBattached) {
						if (this.coeff > 0) {
							float incr = delta * this.coeff;
							if (g.isVerbose){
								g.writeError("Mac." + macchina,"Incr " + String.valueOf(incr) 
								+ " Delta " + String.valueOf(delta)
								+ " Coeff " + String.valueOf(coeff));
							}
							
							
							this.datiTur.metri += incr;
							this.datiTur.metriTot += incr;
								
							if (ric.dsr > 0) {
								ric.metri += incr;
								// assegna chili ai dispo/parte
								for (int i = 0; i < ric.lstDspFil.size(); i++) {
									clsDatiDspFil dsp = ric.lstDspFil.get(i);
									if (dsp.titolo > 0) {
										// The dispo's kg is recomputed from the recipe's total
										// metres, while shift kilos grow by this cycle's share:
										// out 10, ric.out 20, titolo 50 and ric.metri 1000 give
										// dsp.kg = 10*1000/20/50 = 10.
										dsp.kg = dsp.out * (ric.metri) / ric.out / dsp.titolo;
										// somma i totali di turno
										if (dsp.tipo_kg == clsDatiDspFil.IS_LAVORAZIONE) {
											this.datiTur.chili += dsp.out * incr / ric.out / dsp.titolo;
										} else if (dsp.tipo_kg == clsDatiDspFil.IS_RILAVORAZIONE) {
											this.datiTur.chiliRil += dsp.out * incr / ric.out / dsp.titolo;
										} else if (dsp.tipo_kg == clsDatiDspFil.IS_CAMPIONATURA) {
											this.datiTur.chiliCamp += dsp.out * incr / ric.out / dsp.titolo;
										}
										this.datiTur.chiliTot += dsp.out * incr / ric.out / dsp.titolo;
									}
								}
							}
						}
					}	
				} 
				
				break;
				
			case IS_FINISSAGGIO:
				// aggiorna minuti di fermo 
				if(diff>0){
					update_tempi_finissaggio(diff);
				}
				
				// Read as (running and conti_giro > 0) or isElap, so an elap machine adds metres
				// in every state.
				if (datiFer.id == g.stato_marcia && conti_giro > 0 || isElap) {
					
					float myMetri = 0;
					
					if (isElap) {
						if (!valPrimo){
							// Metres are the change in elap reading since valOld; valOld moves
							// forward in test_stato, so this difference depends on that method
							// having run between readings.
							myMetri = valNew - valOld;
						} else{
							valPrimo = false;
							valOld = valNew;
						}
					} else {
						// Encoder metres: delta 40, mm_giro 250 and conti_giro 10 give
						// 40*250/10/1000 = 1.0 m.
						myMetri = ((float) delta * this.mm_giro / this.conti_giro / 1000);						
					}

					this.datiTur.metri += myMetri;
					// se il dispo è partito consuntiva la produzione
					if (lstDspFin.size() > 0) {
						// Only the first active dispo gets production; an elap machine stores the
						// absolute reading, other machines add the increment.
						clsDatiDspFin dsp = lstDspFin.get(0);
						if (isElap){
							dsp.metri = valNew;
						}else{
							dsp.metri += myMetri;
						}
					}

					
					if (lstDspFinUsc.size() > 0){
						for (int i = 0; i < lstDspFinUsc.size(); i++) {
							clsDatiDspFin dsp = lstDspFinUsc.get(i);

							dsp.metri_fine += myMetri;

							// When a dispo at the output has run its configured length, fine
							// closes it and it leaves the output list.
							if (dsp.metri_fine >= this.lunghezza) {
								
								dsp.fine(this, true, true);
								lstDspFinUsc.remove(i);
								
								if (this == g.macSel){
									updateDatiPezDsp = true;
								}
								
 							}
							
						}	
					}
				}
				
				break;
				
			case IS_PREPARAZIONE:
				// aggiorna minuti di fermo 
				if(diff>0){
					update_tempi_preparazione(diff);
				}
				
				// Preparation metres need the running state and an encoder ratio; on a warping
				// machine with an active group they also go to that group's metres.
				if (  datiFer.id == g.stato_marcia
						&& conti_giro > 0 ) {

					float incr = delta * this.coeff;
					this.datiTur.metri += incr;
					this.datiTur.metriTot += incr;

					if (this.isOrditoio && grp != null) {
						grp.dati.mt += incr;
					}
				} 

				break;
			case IS_SPECOLA:

				// Inspection time and metres count only while the inspection state is not stopped.
				if (statoSpecola != STATO_SPE_FERMO) {
					Boolean isPezzaS = g.check_in_prod(this);

					if (isPezzaS) {
						datiPez.tOss += diff;
					}

					float incr = ((float) delta * this.mm_giro / this.conti_giro / 1000);
					datiTur.mtTotali += incr;
					if (statoSpecola == STATO_SPE_MARCIA_CONTR) {
						datiTur.mtAnal += incr;
					}
					if (isPezzaS) {
						datiPez.mtTotali += incr;
						if (statoSpecola == STATO_SPE_MARCIA_CONTR) {
							datiPez.mtAnalizzati += incr;
						}
						// The recent-class block spans 100 m: once total metres reach
						// mtPerClassifica the limit moves up 100 and recent points start again at
						// class 1.
						if (datiPez.mtTotali >= datiPez.mtPerClassifica) {
							datiPez.mtPerClassifica += 100;
							datiPez.puntiUltimi = 0;
							datiPez.classificaUltima = 1;
						} else {
							datiPez.classificaUltima = (int) (datiPez.puntiUltimi * 5 / (datiPez.mtTotali
									- datiPez.mtPerClassifica)) + 1;
						}
						// Overall class from points per metre: punti 10 over mtTotali 25 gives
						// (int)(50/25) + 1 = 3.
						datiPez.classifica = (int) (datiPez.punti * 5 / datiPez.mtTotali) + 1;
					}
				}

				break;

			default:
				break;
			}
		} catch (Exception ex) {
			g.writeError("Fatal update_tempi_metri", ex.toString());
		}
	}

	/**
	 * Adds diff seconds to run time or to the stop category matching datiFer.id. The state is
	 * taken from datiFer.id, not from cau. test_stato also calls it with a negative diff to move
	 * seconds out of a stop, and each category is then kept from going below zero: tMan 5 with
	 * diff -8 uses -5 and leaves tMan at 0.
	 */
	public void update_tempi_telaio(int cau,int diff,Boolean isPezza) {
		
		try {
			globals g = globals.getInstance();

			// A positive diff cannot exceed the shift's observed seconds, so one call cannot book
			// more time than the shift has.
			if (diff>this.datiTur.tOss) {
				g.writeLog("tempi turno", "Limito diff da " + String.valueOf(diff) + " a " + String.valueOf(this.datiTur.tOss));
				diff=this.datiTur.tOss;
			}
			if (datiFer.id ==g.stato_marcia){
				if (isPezza){
					datiPez.tPrd+=diff;
				}
				datiTur.tPrd+=diff;
				datiTur.tPrdTot+=diff;
			}else{
				
				
				switch (datiFer.id) {
			        case STATO_MAN:
			    		if (isPezza){
							datiPez.tMan+=diff;	
						}
			    		
			    		if (diff<0 && datiTur.tMan<Math.abs(diff)){
							g.writeLog("TMacNegMan",String.valueOf(this.datiTur.tMan) 
									+ " - diff " +String.valueOf(diff));
							
							diff=-datiTur.tMan;
			    		}
						datiTur.tMan+=diff;
						datiTur.tFerTot+=diff;
			            break;
			        case STATO_ORD:
			    		if (isPezza){
							datiPez.tOrd+=diff;	
						}
						
			    		if (diff<0 && datiTur.tOrd<Math.abs(diff)){
							g.writeLog("TMacNegOrd",String.valueOf(this.datiTur.tOrd)
									+ " - diff " +String.valueOf(diff));														
			    			diff=-datiTur.tOrd;
			    		}
			    		
			    		
						datiTur.tOrd+=diff;
						datiTur.tFerTot+=diff;
			            break;
			        case STATO_TRA:
			    		if (isPezza){
							datiPez.tTra+=diff;	
						}
						
			    		if (diff<0 && datiTur.tTra<Math.abs(diff)){
							g.writeLog("TMacNegTra",String.valueOf(this.datiTur.tTra) 
									+ " - diff " +String.valueOf(diff));															
			    			diff=-datiTur.tTra;
			    		}
						datiTur.tTra+=diff;
						datiTur.tFerTot+=diff;
			            break;
			            
			        case STATO_TRA2:
			    		datiTur.tTra+=diff;
			    		datiTur.tFerTot+=diff;
			    		if (isPezza){
			    			datiPez.tTra+=diff;
			    			datiPez.tTra2+=diff;
			            }
			            break;
			            
			        // Uncoded stops and unlisted states go to their own totals and to tFer, but
			        // not to tFerTot, so they do not lower resaInd.
			        case STATO_NCOD:
			    		if (isPezza){
							datiPez.tNCod+=diff;	
						}
						
			    		if (diff<0 && datiTur.tNCod<Math.abs(diff)){
							g.writeLog("TMacNegNCod",String.valueOf(this.datiTur.tNCod) 
									+ " - diff " +String.valueOf(diff));															
			    			diff=-datiTur.tNCod;
			    		}
						datiTur.tNCod+=diff;
			            break;
			            
			        default:
			    		if (isPezza){
							datiPez.tAltre+=diff;	
						}
						
			    		if (diff<0 && datiTur.tAlt<Math.abs(diff)){
			    			g.writeLog("TMacNegAlt",String.valueOf(this.datiTur.tAlt) 
									+ " - diff " +String.valueOf(diff));															
							diff=-datiTur.tAlt;
			    		}
						datiTur.tAlt+=diff;
			            break;
			    }
				datiTur.tFer+=diff;
				
				if (isPezza){
					datiPez.tFer+=diff;	
				}
				
			}
			// aggiorna rese macchina
			datiTur.resaCom =(float)datiTur.tPrdTot*100/datiTur.tOssTot;
			datiTur.resaInd = 0;
			if (datiTur.tPrdTot>0){
				// Individual efficiency compares run time with run plus booked stops only, and
				// stays 0 until some run time exists.
				datiTur.resaInd =(float)datiTur.tPrdTot*100/(datiTur.tPrdTot+datiTur.tFerTot);
			}
			// aggiorna rese pezza
			if (isPezza){
				datiPez.resaCom =(float)datiPez.tPrd*100/datiPez.tOss;
				datiPez.resaInd = 0;
				if (datiPez.tPrd>0){
					// For the piece only manual, warp and weft stops count against individual
					// efficiency.
					datiPez.resaInd =(float)datiPez.tPrd*100/(datiPez.tPrd+datiPez.tMan+datiPez.tOrd+datiPez.tTra);
				}
			}

		} catch (Exception ex) {
			globals g1 = globals.getInstance();
			g1.writeError("Fatal update_tempi_telaio", ex.toString());
		}
	}
	
	/**
	 * Reads the inputs or the delta for this machine and opens or closes stops through datiFer;
	 * the loom, spinning and finishing kinds each have their own rules, and errors are logged.
	 */
	public void test_stato() {
		try {
			globals g = globals.getInstance();
			long myTick = System.currentTimeMillis();
			long secDiff = 0;

			// Board health is checked only for machines read through the USB board, that is, not
			// on the file-driven line, in Moxa mode, or with an elap.
			if (!costanti.Linea7Maiano && !g.isMoxa && !isElap) {
				
				if (!g.USBattached) {
					if (g.isVerbose) {
						g.writeError("test_stato", "usb attached false");
					}
					// c'è un errore nella scheda i valori degli ingressi non sono validi
					if (!g.msgUsbKo) {
						if (g.isVerbose) {
							g.writeError("test_stato", "USB ko");
						}

						g.msgUsbKo = true;
					}

					// With the board missing, a loom whose state id is below STATO_NCOD (manual,
					// warp, weft, or a negative running id) gets a USB_KO stop, and the method
					// then goes on to the loom logic.
					if (tipo == IS_TELAIO) {
						if (datiFer.id < STATO_NCOD) {
							// se è in marcia, stop, ordito o trama
							// registra la fermata in stato STATO_USB_KO
							datiFer.apri_fermata(STATO_USB_KO,clsCauFer.FER_TIPO_AUTOMATICA,this);
						}
						
					}
				
				}else{
					if (g.msgUsbKo) {
						g.msgUsbKo = false;
					}
					
					// Invalid inputs for this slot pair stop all further processing for this
					// machine in this call.
					if (g.inpValido[indiceScheda / 2] == false) {
						// c'è un errore nella scheda i valori degli ingressi non sono validi
						return;
					}

				}
	 	}

			switch (tipo) {
			case IS_TELAIO:
				
				// verifica se può fare la chiusura della fermata
				if(datiFer.id!=g.stato_marcia){

					// Each slot has three inputs at indiceScheda*3: stop, warp and weft, so slot 2
					// reads inp[6], inp[7] and inp[8]. A restart is possible only when all three
					// are inactive, or when warp and weft are inactive and noMarcia is set.
					if ((g.inp[(indiceScheda  * 3)] == OFFSTOP || noMarcia==true) && g.inp[(indiceScheda  * 3) + 1] == OFF && g.inp[(indiceScheda  * 3) + 2] == OFF) {
							
						// A stop opened manually stays open until it is closed by hand, whatever
						// the beats.
						if (datiFer.tipoFer == clsCauFer.FER_TIPO_MANUALE) {

							// in fermo manuale ignora inputtrama/ordito
							
						} else {
							
							Boolean isInMarcia = false;
							// Anti-spike check: a loom restarts only if battuteMarcia beats build
							// up within 60 seconds. With battuteMarcia 10, deltas of 4, 3 and 5
							// inside the window reach 12 and mark it running; after 60 seconds the
							// window starts again.
							if (tickFermo == 0) {
								tickFermo = myTick;
								battuteDaFermo = 0;
							}
							// calcola timer anti spike
							 secDiff = (myTick - tickFermo) / 1000;
							 // ogni 1 minuto resetta battute da fermo
							 if (secDiff > 60){
								 if (g.isVerbose) {
									 g.writeLog("test_stato", "telaio " + macchina + " batt."
										 	+ String.valueOf(battuteDaFermo + delta) + " in 60 sec.");
								 }
								 
								 tickFermo = 0;
							 } else {
								
								if (delta>0){
								 	battuteDaFermo += delta;
									
									if (g.isVerbose) {
										g.writeLog("test_stato", "Battute da fermo = " + String.valueOf(battuteDaFermo));
									}

									if (battuteDaFermo>=battuteMarcia){
										
										  isInMarcia = true;
										}	 									
								} 
							}
							 
							 if (isInMarcia){
								Boolean isPezza =  globals.getInstance().check_in_prod(this) ;
								// rientro a serie di battute asserite
								 if (datiFer.tipoFer == clsCauFer.FER_TIPO_CAMBIOSUBBIO && !isPezza){
										// se non c'è pezza in prod e la fermata è di tipo CambioSubbio 
										// non fare niente
										if (g.isVerbose) {
											 g.writeLog("test_stato", "No pezza in prod. e fermata attiva tipo cambio subbio");
										}
									}else{
										
										// limita la fermata ad un tempo max di turno.
										if (secDiff > this.datiTur.tOss){
											secDiff = this.datiTur.tOss;
											g.writeLog("telaio " + macchina,"produz corretta da sec. " + String.valueOf(secDiff));
										}
										
										// sottrai all'attuale fermata (macchina ferma)
										update_tempi_telaio(datiFer.id, (int)-secDiff,isPezza);
										// chiudi la fermata attuale
										datiFer.chiudi_fermata(this,true,myTick - tickFermo);
										if (g.isVerbose) {
											 g.writeLog("test_stato", "telaio " + macchina + " in marcia, sec diff "  + String.valueOf(secDiff));
										}
										// aggiungi a produzione i tempi dell'intervallo in fermo
										update_tempi_telaio(g.stato_marcia, (int)secDiff,isPezza);
									}
									tickFermo =0;
								} 
							 }
						// When all stop inputs are inactive the loom case ends here; when an input
						// is active, only a USB_KO stop goes on to the cause checks below so a
						// real cause can replace it.
						break;
						} 
					if (datiFer.id!=STATO_USB_KO){
							break;
						}

				} 
							
				// era in marcia o in fermata USB KO
				if (g.inp[(indiceScheda  * 3) + 1] == ON) {
					if (g.isVerbose) {
						g.writeLog("telaio " + macchina, "ordito");
					}

					datiFer.apri_fermata(STATO_ORD, clsCauFer.FER_TIPO_AUTOMATICA,this);
					
				} else if (g.inp[(indiceScheda  * 3) + 2] == ON) {
					if (g.isVerbose) {
						g.writeLog("telaio " + macchina, "trama");
					}
					datiFer.apri_fermata(STATO_TRA, clsCauFer.FER_TIPO_AUTOMATICA,this);
				} else if (!noMarcia && g.inp[(indiceScheda  * 3)] == ONSTOP) {
					if (g.isVerbose) {
						g.writeLog("telaio " + macchina, "stop manuale");
					}
					datiFer.apri_fermata(STATO_MAN, clsCauFer.FER_TIPO_AUTOMATICA, this);
	
				} else if (delta == 0) {
					secDiff = (myTick - tickMarcia) / 1000;
					// se sono in marcia e delta è 0, dopo 3 secondi forza lo stop
					if (secDiff > 3) {
						g.writeLog("telaio " + macchina, "Nessuna battuta: forzo stop manuale");
						// verifica se c'è stata una rottura di pelo
						datiFer.apri_fermata(siRotturaPelo?STATO_MAN1:STATO_MAN, clsCauFer.FER_TIPO_AUTOMATICA, this);
					}
				} else {
					tickMarcia = myTick;
				}
				
				break;
			
			case IS_FILATURA:
				
				// Counter-driven spinning machines: any delta closes the current stop, and a zero
				// delta while running opens a manual stop.
				if (coeff > 0) {
					
					if(datiFer.id!=g.stato_marcia){
						
						if(  ric.dsr==0
								&& isCambioPartita){
							
						}
						
						// verifica se è in accensione
						if (delta > 0) {
							// chiudi la fermata
							datiFer.chiudi_fermata(this,true,0);
						} 
						
						
					} else if (datiFer.id==g.stato_marcia
							&& delta == 0) {
						// in marcia senza conteggi: apri una fermata manuale
						
						datiFer.apri_fermata(STATO_MAN, clsCauFer.FER_TIPO_AUTOMATICA, this);							
					} 
				}
				
				// esegui la gestione della levata
				if (isLevata){
					
					// se è asserito il segnale di levata
					if (g.inp[(indiceScheda  * 3)]==ON){
						
						if (!levataAsserita){
							
							// c'è un coeff>0
							if (coeff > 0) {
								// apri una fermata di levata
								datiFer.apri_fermata(STATO_LEV,clsCauFer.FAMIGLIA_LEVATA,this);
							} else if (dsr>0){
								if (!isMultiDispo){
									g.indexDsp = 0;	
								}
								
								levata(ric.lstDspFil.get(g.indexDsp).out,1);
							}
							
							levataAsserita = true;
						}	
					}else{
						if (levataAsserita){
							levataAsserita= false;	
							if (coeff > 0) {
								if (datiFer.id!=g.stato_marcia){
									datiFer.chiudi_fermata(this, true, 0);
								}								
							}
							
						}
					}
				}
				
				break;
				
			case IS_FINISSAGGIO:
				
				// Finishing machines need input 0 or an elap; statoNew uses 0 for running and 1
				// for stopped.
				if (g.inpAttivo[0] || isElap) {
					// c'è un ingresso o un elap configurato
					int statoNew=0;
					
					// For the file-driven lines, a first line beginning ";Vero" means running, and
					// the second line, minus its first character, is the recipe shown on screen.
					// If the file cannot be read, or its first line is shorter than five
					// characters, the exception is logged and statoNew keeps 0, which counts as
					// running.
					if (costanti.Linea7Maiano
							|| (g.prm.lineeMaiano && macchina.equals("6"))
							
							) {

						// il segnale di marcia si ottiene da un txt generato dal pannello di gestione piegatrice
						try {
							String nomeFile = Environment.getExternalStorageDirectory().toString() + "/Download/";
							
							if (macchina.equals("6")){
								nomeFile += "Utente/";	
							}
							
							nomeFile += "StatoMacchina.txt";
							
							FileReader fr = new FileReader(nomeFile);
							BufferedReader br = new BufferedReader(fr);

							String line = br.readLine();

							// Controlla l'inizio della prima riga
							if (line != null){
								if (String.valueOf(line).substring(0, 5).equals(";Vero")){
									statoNew = 0;
								} else {
									statoNew = 1;
								}
							}

							line = br.readLine();
							if (line != null){
								if (!line.substring(1).equals(ricetta)){
									ActivityMain.txtRicetta.setText(line.substring(1));									
								}
								
								ricetta = line;								
							}

							fr.close();

						} catch (Exception e) {
							
							g.writeError("Fatal Kabel ",e.toString());

						}
						
						// la macchina 6 usa l'ingresso 0 come stato di marcia
						if (macchina.equals("6")){
							// Machine 6 reads the file only for its recipe; its run state always
							// comes from input 0.
							statoNew = g.inp[0];	
						}
						
					} else if (isElap) {
						// elap
						if (!valPrimo && valNew != valOld){
							statoNew = 0;
						} else{
							statoNew=1;
						}
						// la lettura successiva si confronta con questa
						valOld = valNew;
						
					} else {
						statoNew = g.inp[0];
					}


					// While the selected machine's shift has no add_id yet, no transition is made
					// on the lineeMaiano lines.
					if (g.prm.lineeMaiano && g.macSel.datiTur.add_id==0){
						// in avvio di turno non fare niente
						break;
					}

					// Only transitions act: stopped to running closes the stop (and on lineeMaiano
					// moves dispo starts to now), and running to stopped opens state 0 with type
					// 0.
					if(datiFer.id!=g.stato_marcia){
						
						if (statoNew == 0) {
							// era in stop
							datiFer.chiudi_fermata(this,true,0);
							if (g.prm.lineeMaiano){
								check_inizio_dsp();
							}
							g.writeError("test_stato","Macchina " + macchina + " in marcia");
						} else {
							if (datiFer.id!=clsMacchina.STATO_USB_KO){
							}

						}

					}else{ // era in marcia

						if (statoNew == 1) {
							g.writeError("test_stato","Macchina " + macchina + " stop manuale");
								datiFer.apri_fermata(0, 0, this);
						}
					}
				} 
				
				break;
				
			}

		} catch (Exception ex) {
			globals g = globals.getInstance();

			g.writeError("Fatal test_stato", ex.toString());

		}
	}
	
	/**
	 * Changes the inspection state. While a piece is in production, entering or leaving unchecked
	 * running queues an insert or an update of the matching record, keyed by piece and starting
	 * metres. The state itself changes even when no piece is in production.
	 */
	public void cambia_stato_specola(int statoNew) {
		try {
			if (statoSpecola != statoNew) {

				globals g = globals.getInstance();
				
				if (g.check_in_prod(this)){
					String cmd = "";

					if (statoSpecola != STATO_SPE_MARCIA_NON_CONTR && statoNew == STATO_SPE_MARCIA_NON_CONTR) {
						// crea il record di apertura metratura non controllata
						// memorizza i metri della pezza a inizio sospensione
						cmd = "INSERT INTO SP_dati_metri_non_anal (pezza,mt_inizio,add_id) VALUES ('" + datiPez.pezza + "',"
								+ g.format_metri(datiPez.mtTotali, 2) + "," + String.valueOf(datiTur.add_id) + ")";
						mt_inizio = datiPez.mtTotali;
					} else if (statoSpecola == STATO_SPE_MARCIA_NON_CONTR && statoNew != STATO_SPE_MARCIA_NON_CONTR) {
						// chiudi il record di apertura metratura non controllata
						// memorizza i metri della pezza a fine sospensione
						cmd = "UPDATE SP_dati_metri_non_anal SET mt_fine = " + g.format_metri(datiPez.mtTotali, 2)
								+ " WHERE pezza = '" + datiPez.pezza + "' and mt_inizio = " + g.format_metri(mt_inizio, 2);
					}
					if (!cmd.equals("")) {
						g.esegui_query(macchina, g.get_datetime(System.currentTimeMillis(), true, true),
								String.valueOf(31), cmd, "");
					}

					
				}

				statoSpecola = statoNew;
			}
		} catch (Exception ex) {
			globals g = globals.getInstance();
			g.writeError("Fatal cambia_stato_specola", ex.toString());

		}
	}

	/**
	 * Returns true without checking any beats.
	 */
	public Boolean test_battute_marcia() {
		return true;
	}

	/**
	 * Books diff seconds to run or stop time for a spinning machine, both for the shift and, when
	 * a recipe is loaded, for that recipe. tFam is indexed by stop type minus one, so type 1 goes
	 * to tFam[0] and type 0 to no family.
	 */
	private void update_tempi_filatura(int diff) {
		// calcola i tempi per marcia e fermo

		globals g = globals.getInstance();
		
		if( datiFer.id != g.stato_marcia){
			
			this.datiTur.tFer += diff;
			
			if (datiFer.tipoFer>0){
				this.datiTur.tFam[(datiFer.tipoFer - 1)] += diff;						
			}
			
			// se attivo verifica se ha raggiunto il tempo limite di stop ftl
			if (datiFer.id==STATO_STOP
					&& g.prm.secFtl>0
					&& datiFer.tempo>=g.prm.secFtl){
				
				// operazioni per la chiusura della fermata
				datiFer.chiudi_fermata(this,true,0);

				// avvia la nuova fermata con lo stato LNG
				datiFer.apri_fermata(STATO_LNG,0, this);
				
			}else if (datiFer.id==this.STATO_LEV
					&& g.prm.secLev>0
					&& datiFer.tempo>=g.prm.secLev){
				
				// operazioni per la chiusura della fermata
				datiFer.chiudi_fermata(this,true,0);

				// avvia la nuova fermata con lo stato RIT
				datiFer.apri_fermata(STATO_RIT,0, this);
				
			}
		}else{
			this.datiTur.tPrd+= diff;
			this.datiTur.tPrdTot += diff;
		}
		
		
				
		// aggiorna le % all'interno del tur
		this.datiTur.resaCom = (float) 100 * this.datiTur.tPrdTot / this.datiTur.tOssTot;

		// aggiorna la singola riceta
		if (ric.dsr > 0) {
			
			ric.tOss += diff;

			if (datiFer.id != g.stato_marcia) {
				ric.tFer += diff;
				if (datiFer.tipoFer > 0) {
					ric.tFam[(datiFer.tipoFer - 1)] += diff;
				}
			}

		}

	}

	/**
	 * Books diff seconds for a finishing machine: stop type 2 goes to tAtt, type 1 to tVar, any
	 * other stop to tFer, and running to tPrd. The same split is applied to the shift, to every
	 * active and output dispo, and to the output cart when one is loaded.
	 */
	private void update_tempi_finissaggio(int diff) {
	
		if (diff>0){
			globals g = globals.getInstance();
			if (datiFer.id!=g.stato_marcia) {
				if (datiFer.tipoFer==2){
					this.datiTur.tAtt+=diff;	
				}else if(datiFer.tipoFer==1){
					this.datiTur.tVar+=diff;
				}else{
					this.datiTur.tFer+=diff;
				}
			}else{
				this.datiTur.tPrd+=diff;
				this.datiTur.tPrdTot += diff;
			}
			
			// Unlike the other kinds, this efficiency uses the non-cumulative tPrd and tOss.
			datiTur.resaCom = (float) 100 * datiTur.tPrd / datiTur.tOss;
			
			for (int i=0; i < lstDspFin.size(); i++) {
				clsDatiDspFin dsp = lstDspFin.get(i);

				
				dsp.tOss += diff;
				if (datiFer.id!=g.stato_marcia) {

					if (datiFer.tipoFer==2){
						dsp.tAtt+=diff;	
					}else if(datiFer.tipoFer==1){
						dsp.tVar+=diff;
					}else{
						dsp.tFer+=diff;
					}
				} else {
					dsp.tPrd+=diff;
				}

			}

			
			
			if (lstDspFinUsc.size()>0){
				for (int i = 0; i < lstDspFinUsc.size(); i++) {
					clsDatiDspFin dsp = lstDspFinUsc.get(i);
					dsp.tOss += diff;
					if (datiFer.id!=g.stato_marcia) {
						if (datiFer.tipoFer==2){
							dsp.tAtt+=diff;	
						}else if(datiFer.tipoFer==1){
							dsp.tVar+=diff;
						}else{
							dsp.tFer+=diff;
						}
					} else {
						dsp.tPrd+=diff;
					}	
				}	
			}
			
			
			if (carUsc.carrello>0) {
				
				carUsc.tOss+=diff;
				if (datiFer.id!=g.stato_marcia) {
					
					if (datiFer.tipoFer==2){
						carUsc.tAtt+=diff;	
					}else if(datiFer.tipoFer==1){
						carUsc.tVar+=diff;
					}else{
						carUsc.tFer+=diff;
					}
					
				} else {
					carUsc.tPrd+=diff;
				}
			}

		}
		
	}
	
	/**
	 * Books diff seconds for a preparation machine to the shift, to the active warping group or
	 * beam, and to the active phase, which is the last entry of lstFasiR when fase > 0.
	 */
	private void update_tempi_preparazione(int diff) {
		try {
			globals g = globals.getInstance();

			clsDatiPrepFasi faseAttiva = null;

			if (this.fase > 0) {
				faseAttiva = lstFasiR.get(lstFasiR.size() - 1);
			}

			if (datiFer.id != g.stato_marcia) {
				this.datiTur.tFer += diff;

				if (datiFer.id == this.STATO_MAN) {
					this.datiTur.tMan += diff;
				} else if (datiFer.id == this.STATO_ROTTURA) {
					this.datiTur.tRot += diff;
				} else if (datiFer.tipoFer == clsCauFer.FER_PREP_NON_AUTOMATICA) {
					this.datiTur.tAlt += diff;
				}

			} else if (this.fase > 0 && this.fas.isProduzione) {
				this.datiTur.tPrd += diff;
				this.datiTur.tPrdTot += diff;
			}

			// Stops other than manual, breakage and non-automatic count as useful time: tPrd 300,
			// tFer 200, tMan 50, tRot 30, tAlt 20 and tOss 600 give 400*100/600 ≈ 66.7.
			datiTur.resaCom = (float) 100 * (this.datiTur.tPrd + this.datiTur.tFer - this.datiTur.tMan
					- this.datiTur.tRot - this.datiTur.tAlt) / this.datiTur.tOss;

			if (this.isOrditoio && grp != null) {

				this.grp.dati.tOss += diff;

				// tempi dati gruppo
				if (datiFer.id != g.stato_marcia) {

					this.grp.dati.tFer += diff;

					if (datiFer.id == this.STATO_MAN) {
						this.grp.dati.tMan += diff;
					} else if (datiFer.id == this.STATO_ROTTURA) {
						this.grp.dati.tRot += diff;
					} else if (datiFer.tipoFer == clsCauFer.FER_PREP_NON_AUTOMATICA) {
						this.grp.dati.tAlt += diff;
					}

				} else if (fas != null && fas.isProduzione) {
					this.grp.dati.tPrd += diff;
				}
			} else if (this.isIncorsatrice && subInc != null) {

				this.subInc.dati.tOss += diff;

				// tempi dati subbio
				if (datiFer.id != g.stato_marcia) {

					this.subInc.dati.tFer += diff;

					if (datiFer.id == this.STATO_MAN) {
						this.subInc.dati.tMan += diff;
					} else if (datiFer.id == this.STATO_ROTTURA) {
						this.subInc.dati.tRot += diff;
					} else if (datiFer.tipoFer == clsCauFer.FER_PREP_NON_AUTOMATICA) {
						this.subInc.dati.tAlt += diff;
					}

				} else if (fas.isProduzione) {
					this.subInc.dati.tPrd += diff;
				}

			}

			if (this.fase > 0) {

				faseAttiva.tOss += diff;
				
				if (datiFer.id != g.stato_marcia) {
					faseAttiva.tFer += diff;
				} else {
					faseAttiva.tPrd += diff;
				}

			}

		} catch (Exception ex) {
			globals g1 = globals.getInstance();
			g1.writeError("Fatal update_tempi_preparazione", ex.toString());
		}
	}

	/**
	 * Suspends a warping group. The local dati_grp_ord update runs first, and only if it succeeds
	 * are the remote commands queued, the group marked suspended, the active group cleared, the
	 * shift data closed and reopened, and the last phase closed. A false result means nothing else
	 * changed. The parameter grp hides the field, so the field is only reached as this.grp.
	 */
	public Boolean inizio_sospensione_gruppo(clsGrpPre grp) {
		globals g = globals.getInstance();
		String data = g.get_datetime(System.currentTimeMillis(), true, true);
		Boolean b;
		
		if (!MySQLiteHelper.eseguiSQL("UPDATE dati_grp_ord set inizioSosp = " + data + " WHERE mac = " + String.valueOf(grp.mac) + " and gruppo=" + String.valueOf(grp.grp))) {
			b = false;
		} else {

			String cmd = "UPDATE OR_GRUPPI_DATI set dt_iniz_sosp = " + g.format_data_ora(data, true, true)
					+ ",dt_fine_sosp = null WHERE gruppo = " + String.valueOf(grp.grp);
			String cmd1 = "UPDATE OR_GRUPPI SET sospeso = 1 WHERE gruppo = " + String.valueOf(grp.grp);
			g.esegui_query(String.valueOf(grp.mac), data, String.valueOf(costanti.CMD_INIZ_SOSP), cmd, cmd1);

			grp.sospeso = true;

			// resetta gruppo attivo
			this.grp = null;

			// chiudi e  apri il datiTurno
			this.datiTur.chiudi_apri_turno(this, System.currentTimeMillis(), this.datiTur.add_id, this.datiTur.add_descr, this.gruppo, false);

			// chiudi la fase
			lstFasiR.get(lstFasiR.size() - 1).fine(this, true);
			nrGrpSosp++;
			
			// aggiorna finestra
			if (this == g.macSel) {
				// flag per aggiorna datiDsp
				this.updateDatiPezDsp = true;

			}

			b = true;
		}

		return b;
	}

	/**
	 * Resumes a group in the reverse order of inizio_sospensione_gruppo: clear the local
	 * suspension, queue the remote updates, make the group active, and reload its stored totals
	 * from dati_grp_ord before the shift data is closed and reopened, so the reopened shift starts
	 * with the group's figures.
	 */
	public Boolean fine_sospensione_gruppo(clsGrpPre grp) {
		globals g = globals.getInstance();
		String data = globals.getInstance().get_datetime(System.currentTimeMillis(), true, true);
		Boolean b;
		
		if (!MySQLiteHelper.eseguiSQL("UPDATE dati_grp_ord set inizioSosp = '' WHERE mac = " + String.valueOf(grp.mac) + " and gruppo=" + String.valueOf(grp.grp))) {
			b = false;
		} else {

			String cmd = "UPDATE OR_GRUPPI_DATI set dt_fine_sosp = " + g.format_data_ora(data, true, true) 
					+ " WHERE gruppo = " + String.valueOf(grp.grp);
			String cmd1 = "UPDATE OR_GRUPPI SET sospeso = 0 WHERE gruppo = " + String.valueOf(grp.grp);
			g.esegui_query(String.valueOf(grp.mac), data, String.valueOf(costanti.CMD_FINE_SOSP), cmd, cmd1);
			
			// setta il gruppo attivo
			grp.sospeso = false;
			this.grp = grp; 

			// carica i dati del gruppo dal DB
			Cursor cr = MySQLiteHelper.myDataBase.rawQuery("select gruppo,inizio,mt,tOss,tCar,tInc,tPrd,tStr,tFer,tRot,tMan,tAlt,nFer,nRot,nMan,nRoc,nSez"
					+ " from dati_grp_ord WHERE mac = ? and gruppo = ?",
					new String[] { macchina, String.valueOf(grp.grp) });
			// esegui solo se il gruppo è presente
			if (cr.getCount() > 0) {

				cr.moveToPosition(0);
				g.carica_dati_gruppo(cr, this);

			}
			
			// chiudi e  apri il datiTurno
			this.datiTur.chiudi_apri_turno(this, System.currentTimeMillis(), this.datiTur.add_id, this.datiTur.add_descr, this.gruppo, false);
		
			nrGrpSosp--;

			// aggiorna finestra
			if (this == g.macSel) {
				// flag per aggiorna datiDsp
				this.updateDatiPezDsp = true;

			}

			b = true;
		}

		return b;
	}
	
	/**
	 * For every active finishing dispo flagged changeIniz, moves its start time to now: in local
	 * dati_dsp_fin, in the remote piece rows when pieces already exist, and in the remote
	 * disp_macchina row. Its timers are then reset and the flag is cleared.
	 */
	public void check_inizio_dsp() {
		try {
			globals g = globals.getInstance();
			// cerca se c'è stato cambiamento di inizio del primo dispo asserito
				String data = g.get_datetime(System.currentTimeMillis(), true, true);
				// verifica se ha cambiato inizio dispo
				for (int i = 0; i < lstDspFin.size(); i++) {
					clsDatiDspFin dsp = lstDspFin.get(i);

					// verifica se ha avuto un cambiamento di inizio dispo
					if (dsp.changeIniz) {
						g.writeError("Disp." + dsp.rep + dsp.num + "." + dsp.prg, "Cambio inizio da " + dsp.inizio + " a " + data);
						// cambia inizio dsp
						MySQLiteHelper.eseguiSQL("Update dati_dsp_fin SET inizio = " + data	+ " WHERE macchina = '"
								+ macchina + "' and inizio = '" + dsp.inizio + "'");
						// aggiorna metraggio collo corrente

						if (dsp.nrColli > 0 
								&& !dsp.inizioCollo.equals("") ){
							// aggiorna le pezze sul db
							String cmd = "UPDATE disp_pezze SET inizio = " + g.format_data_ora(data, true, true) 
									+ " WHERE macchina = " + macchina + " and inizio <" + g.format_data_ora(data, true, true)
									+ " and inizio >=" + g.format_data_ora(dsp.inizio, true, true)
									+ " and dsp_dit='" + dsp.dit + "' and dsp_rep='" + dsp.rep + "' and dsp_num=" + dsp.num + " and dsp_prg=" + dsp.prg;
							String cmd1 = "UPDATE disp_pezze SET fine = " + g.format_data_ora(data, true, true)
									+ " WHERE macchina = " + macchina + " and fine <" + g.format_data_ora(data, true, true)
									+ " and inizio >=" + g.format_data_ora(dsp.inizio, true, true)
									+ " and dsp_dit='" + dsp.dit + "' and dsp_rep='" + dsp.rep + "' and dsp_num=" + dsp.num + " and dsp_prg=" + dsp.prg;
							g.writeError("Change", cmd);
							g.writeError("Change", cmd1);
							g.esegui_query(g.macSel.macchina, data, String.valueOf(75), cmd, cmd1);

						}
						g.writeError("inizio collo", "Da " + dsp.inizioCollo +" a " + data);
						// aggiorna la data di inizio collo
						dsp.inizioCollo = data;
						
							// Built while dsp.inizio still holds the old start, so the WHERE
							// clause matches the stored row before dsp.inizio is overwritten.
							String cmd = "UPDATE disp_macchina SET dt_inizio = " + g.format_data_ora(data, true, true)
									+ " WHERE macchina = " + macchina + " and dt_inizio = "
									+ g.format_data_ora(dsp.inizio, true, true);
							// aggiorna la data di inizio
							dsp.inizio = data;
								dsp.init_tempi();								
							g.esegui_query(g.macSel.macchina, data, String.valueOf(75), cmd, "");
						
						dsp.changeIniz = false;
					}
				}			


		} catch (Exception ex) {
			globals g = globals.getInstance();

			g.writeError("Fatal check_inizio_dsp", ex.toString());

		}
	}
	
	/**
	 * Marks one piece row with flg_gest '2' so it is reprinted; returns true once the command has
	 * been passed to esegui_query, and false if building or queuing it throws.
	 */
	public Boolean stampa_collo(long id) {
		Boolean b;
		try {
			globals g = globals.getInstance();
			String cmd = "Update disp_pezze SET flg_gest = '2' WHERE macchina = " + macchina + " AND pezza = " + String.valueOf(id);
			g.writeError("Ristampa collo", cmd);
			g.esegui_query(macchina, g.get_datetime(System.currentTimeMillis(), true, true) ,String.valueOf(76), cmd, "");
			b = true;
			
		} catch (Exception ex) {
			globals g = globals.getInstance();
			g.writeError("Fatal stampa_collo", ex.toString());
			b = false;
		}
		return b;
	}
	
	/**
	 * Marks the disp_macchina row whose end equals fineUltima with flg_gest '6' so its packing
	 * list is reprinted; the result follows the same rule as stampa_collo.
	 */
	public Boolean stampa_packing_list() {
		Boolean b;
		try {
			globals g = globals.getInstance();
			String cmd = "Update disp_macchina set flg_gest = '6'  WHERE macchina = " + macchina 
					+ " AND dt_fine = " + g.format_data_ora(fineUltima, true, true);
			g.writeError("Ristampa packing list", cmd);
			g.esegui_query(macchina, g.get_datetime(System.currentTimeMillis(), true, true) ,String.valueOf(76), cmd, "");
			b = true;
		} catch (Exception ex) {
			globals g = globals.getInstance();
			g.writeError("Fatal stampa_packing_list", ex.toString());
			b = false;
		}
		return b;
	}

	/**
	 * Remembers whether the doffing input was active on the previous test_stato call; only the
	 * spinning constructor sets it.
	 */
	private Boolean levataAsserita;

	/**
	 * Books a doff of rocche packages on the dispo at g.indexDsp, which the caller must set first.
	 * It adds kilos and metres to the dispo, recipe and shift totals and queues a row insert and a
	 * running-total update. With no recipe loaded it changes nothing and still returns true.
	 */
	public Boolean levata(int out, int rocche) {
		Boolean b;
		try {

			globals g = globals.getInstance();

			// memorizza il peso delle rocche
			if (ric.dsr > 0) {

				float metri = 0;
				float chili = 0;

				// recupera dati dsp
				clsDatiDspFil dsp = ric.lstDspFil.get(g.indexDsp);

				// Kilos come from the package weight in grams: gr_rocca 2000 and 3 packages give 6
				// kg.
				chili = (dsp.gr_rocca * rocche) / 1000;

				if (dsp.titolo > 0 && ric.out > 0) {
					// Metres per position come from the yarn count: titolo 50, 6 kg and ric.out 20
					// give 15 m. Only the inserted row multiplies this by ric.out again.
					metri += (dsp.titolo * chili / ric.out);
				}

				g.writeError("Levata", "Kg prima " + String.valueOf(dsp.kg) + " chili " + String.valueOf(chili));

				// assegna chili al dispo/parte
				dsp.kg += chili;

				g.writeError("Levata", "Kg dopo " + String.valueOf(dsp.kg) + " chili " + String.valueOf(chili));

				// somma i totali di turno
				if (dsp.tipo_kg == clsDatiDspFil.IS_LAVORAZIONE) {
					datiTur.chili += chili;
				} else if (dsp.tipo_kg == clsDatiDspFil.IS_RILAVORAZIONE) {
					datiTur.chiliRil += chili;
				} else if (dsp.tipo_kg == clsDatiDspFil.IS_CAMPIONATURA) {
					datiTur.chiliCamp += chili;
				}
				datiTur.chiliTot += chili;

				ric.metri += metri;

				datiTur.metri += metri;

				String data = g.get_datetime(System.currentTimeMillis(), true, true);

				// The position is stored one-based as out + 1. Decimal commas from String.valueOf
				// are turned into dots so that the numbers are valid SQL literals.
				String cmd = "Insert into riep_turni_teste (mac_id,out,rit_data,rit_giorno,tur_id,"
						+ "rit_mt,rit_kg,dsr_id,dsp_id,dsp_sigla,rit_tprd,rit_tfer,rit_trot,rit_nrot,rit_nroc) VALUES ("
						+ macchina + "," + String.valueOf(out + 1) + "," + g.format_data_ora(data, true, true) 
						+ ","+ g.format_data_ora(datiTur.giorno, true, false)
						+ ",'" +  datiTur.tur_id + "',"
						+ String.valueOf(ric.out * metri).replace(",", ".") + "," + String.valueOf(chili).replace(",", ".") + "," + 
						String.valueOf(ric.dsr) + "," + dsp.dsp + ",'" +  dsp.sigla + "',0,0,0,0," + String.valueOf(rocche) + ")";
				
				String cmd1 = "UPDATE riep_turni_dsp set rit_mt = rit_mt + "
						+ String.valueOf(metri).replace(",", ".") + ",rit_kg = rit_kg + " 
						+ String.valueOf(chili).replace(",", ".")
						+ " WHERE mac_id = " + macchina 
						+ " AND rit_giorno = " + g.format_data_ora(datiTur.giorno, true, false)
						+ " AND tur_id = '" + datiTur.tur_id + "' AND dsr_id = " + String.valueOf(ric.dsr) 
						+ " AND dsp_id = " + dsp.dsp + " AND dsp_sigla = '" + dsp.sigla + "'";
				g.writeError("Levata", cmd);
				g.writeError("Levata", cmd1);			
				
				g.esegui_query(macchina, g.get_datetime(System.currentTimeMillis(), true, true) , 
						String.valueOf(76), cmd, cmd1);

				g.writeError("Levata", "Mac." + macchina + " disp." +  g.cod_dsp_fil(dsp.dsp, dsp.sigla)
								+ " kg " + String.valueOf(chili)
								+ " kg tot. " + String.valueOf(dsp.kg) 
								+ " index " +  String.valueOf(g.indexDsp)
								+ " out "  + String.valueOf(out)
								+ " sezione " + String.valueOf(out)
								+ " rocche " + String.valueOf(rocche));

				// aggiorna finestra
				this.updateDatiPezDsp = true;
			}
			b = true;
		} catch (Exception ex) {
			globals g = globals.getInstance();

			g.writeError("Fatal levata", ex.toString());
			b = false;
		}
		return b;
	}

	/**
	 * Reads the Modbus inputs and turns changed inputs into doffs, and in plain Moxa mode also
	 * into run and stop transitions. It returns false when reading or processing throws, for
	 * example when no module was configured.
	 */
	public Boolean modBus_filatura() {
		Boolean b;
		// legge la levata rocca tramite modbus tcpip
		try {
			globals g = globals.getInstance();
			clsModBus mod = modBus.get(0);

			if (mod.read(mod.inputCablati, 0)) {
				if (g.isMoxaN) {
					// In isMoxaN mode each changed input is one position; the second module's
					// inputs follow the first module's, so with 16 inputs on the first module,
					// input 2 of the second becomes position 18.
					for (int i = 0; i < mod.inputCablati; i++) {
						if (mod.inputChange[i]) {									
							myLevata(i, 1);
						}
					}
					clsModBus mod1 = modBus.get(1);	
					
					if (mod1.read(mod1.inputCablati, mod.inputCablati)) {
						for (int i = 0; i < mod1.inputCablati; i++) {
							if (mod1.inputChange[i]) {
								myLevata(mod.inputCablati + i, 1);
							}
						}
					}


				} else if (g.isMoxa) {
					
					// segnale di marcia
					if (!noMarcia) {
						// In plain Moxa mode each machine has two inputs, run at indice*2 and
						// doffing at indice*2+1 (indice 3 uses 6 and 7). indice here is the
						// machine's list position, not its board slot.
						if (mod.inputChange[indice * 2]) {
							if (mod.input[indice * 2] == true && datiFer.id!=g.stato_marcia) {
								// A rising run input closes the stop and books 10 seconds of
								// spinning time at once; a falling one opens a state 0 stop.
								datiFer.chiudi_fermata(this, true, 0);
								// aggiorna i tempi di 10 secondi
								update_tempi_filatura(10);
							}
							else if (mod.input[indice * 2] == false && datiFer.id==g.stato_marcia) {
								// forza stato manuale
								datiFer.apri_fermata(0, 0, this);
							} 
						}
					}
					
					// con il segnale di marcia ogni macchina ha due ingressi: marcia e poi levata
					int ingresso = indice * 2 + 1;
						
					// Without a run signal the machine has only one input, so doffing is read at
					// indice*2.
					if (noMarcia) {
						ingresso = indice * 2;
					}

					if (mod.inputChange[ingresso]) {
						
						// A doffing edge books a doff for every dispo of the recipe, using each
						// dispo's first section minus one as the position and its out as the
						// package count.
						for (int i=0;i < ric.lstDspFil.size();i++){
							clsDatiDspFil dsp = ric.lstDspFil.get(i);		
							g.indexDsp = i;
							levata(dsp.sezione-1, dsp.out); 
						}
					
					}
					
				}
			}
			b = true;
		} catch (Exception ex) {
			globals g = globals.getInstance();

			g.writeError("Fatal modBus_filatura", ex.toString());
			b = false;
		}
		return b;
	}

	/**
	 * Finds the dispo whose sections contain the zero-based position out and books one doff there
	 * through levata; if none matches, it only logs the position.
	 */
	public void myLevata(int out, int rocche) {
		try {

			if (ric.lstDspFil.size() == 0) {
				return;
			}

			globals g = globals.getInstance();

			Boolean testaOk = false;
			// cerca a quale testa corrisponde la levata
			if (ric.lstDspFil.size() > 1) {
				// cerca fra i settori della macchina quale corrisponde alla
				// levata
				for (int i = 0; i < ric.lstDspFil.size(); i++) {
					clsDatiDspFil dsp = ric.lstDspFil.get(i);
					// Sections are one-based and a dispo covers sezione to sezione + out - 1:
					// sezione 5 with out 4 covers positions 5 to 8, that is out 4 to 7.
					if (dsp.sezione <= out+1 && dsp.sezione + dsp.out -1 >= out+1) {
						// recupera indice partita in uso = testa attiva
						g.indexDsp = i;
						testaOk = true;
						break;
					}
				}
			} else {
				// la levata corrisponde all'unico dispo presente
				clsDatiDspFil dsp = ric.lstDspFil.get(0);
				// With a single dispo the accepted range runs up to sezione + out inclusive.
				if (dsp.sezione <= out+1 && dsp.sezione + dsp.out >= out+1) {
					g.indexDsp = 0;
					testaOk = true;
				}
			}

			if (testaOk) {
				levata(out,rocche);
			} else {
				globals.getInstance().writeError("Levata","Mac." + macchina
						+ " no levata testa " + String.valueOf(out));
			}


		} catch (Exception ex) {
			globals g1 = globals.getInstance();

			g1.writeError("Fatal myLevata", ex.toString());
		}
	}
	
	
	/**
	 * Reads the recipe from the second line of the line status file and, when it differs from the
	 * stored one, shows it on the main screen. A second line of one character or less is logged as
	 * no recipe.
	 */
	public void leggi_ricetta_linea_6_7() {

		String nomeFile = "";
		globals g = globals.getInstance();
		
		try {

			nomeFile = Environment.getExternalStorageDirectory().toString() + "/Download/";

			if (macchina.equals("6")) {
				nomeFile += "Utente/";
			}
			
			nomeFile += "StatoMacchina.txt";

			FileReader fr = new FileReader(nomeFile);
			BufferedReader br = new BufferedReader(fr);

			// Lettura prima riga, non utilizzata
			String line = br.readLine();

			//Lettura seconda riga, ricetta attuale oppure vuota
			line = br.readLine();

			if (line != null) {
				if (line.length()>1){
					if (!line.substring(1).equals(ricetta)) {
						// Setta la ricetta attuale nel textview
						ActivityMain.txtRicetta.setText(line.substring(1));
						// Aggiorna la ricetta
						ricetta = line;
					}
					g.writeError("Ricetta", line.substring(1));
				}else{
					g.writeError("Ricetta", "Nessuna");
				}
				
			}

			fr.close();

		} catch (Exception ex) {
			g.writeError("Fatal leggi_ricetta_linea_6_7" + nomeFile,ex.toString());

		}
	}

	/**
	 * Applies a new weft density from g.densita to the current piece: shift and piece metres are
	 * recomputed from beats (2000 beats at density 20 give 2000/20/10 = 10 m), and queued updates
	 * rewrite the stored metres and densities for the piece. Nothing happens when the density is
	 * unchanged.
	 */
	public void modifica_densita_pezza() {

		globals g = globals.getInstance();
		// aggiorna in memoria e sul db la nuova densità di trama
		try {
			if (datiPez.densita != g.densita) {

				datiPez.densita = g.densita;

				// aggiorna metraggi
				datiPez.metri = datiPez.battute / g.densita / 10;
				datiTur.metri = datiTur.battute / g.densita / 10;
				
				// aggiorna database
				String data = g.get_datetime(System.currentTimeMillis(), true, true);

				String cmd = "Update riep_turni_telaio set mt_prod=battute*100/"
						+ String.valueOf(g.densita).replace(",", ".")
						+ " WHERE pezza_1_inizio = '" + datiPez.pezza + "'";
				String cmd1 = "Update pezze set mt_prod=battute*100/"
						+ String.valueOf(g.densita).replace(",", ".")
						+ ",dens_prev=" + String.valueOf(g.densita).replace(",", ".")
						+ ",dens_reale=" + String.valueOf(g.densita).replace(",", ".")   
						+ " WHERE pezza = '" + datiPez.pezza + "'";

				g.esegui_query(macchina, data,	String.valueOf(costanti.CMD_DENSTRAMA), cmd, cmd1);	
				
				// aggiorna finestra
				g.macSel.updateDatiPezDsp = true;	
				
				g.writeError("Densità di trama", "Pezza " + datiPez.pezza); 
			}
		} catch (Exception e) {
			g.writeError("Fatal modifica_densita_pezza", e.toString());
		}

	}
}
