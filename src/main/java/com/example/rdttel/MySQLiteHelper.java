/*
 * Keeps a local SQLite database of configuration and production data for machine terminals and
 * loads it into the shared globals singleton. At startup createDatabase builds the file and schema
 * if they are missing, openDatabase opens it, check_db_version stamps or migrates the version row,
 * and carica_tabelle runs the loaders in a fixed order. Most carica_* loaders work in two phases.
 * With a non-null SQL Server Connection they copy the server rows into a local table, replacing
 * that table only when at least one row arrived. They then rebuild the in-memory lists from the
 * local table, so an offline start reuses the last cached copy. All methods share the static
 * myDataBase handle, which must be open before any loader runs. cmd_da_SQLServer turns a bit mask
 * sent by the server into reloads and machine actions, and crea_record_per_Server queues outgoing
 * rows in dati_server.
 */
package com.example.rdttel;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiManager;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;


/**
 * Extends SQLiteOpenHelper but leaves both callbacks empty: the schema is built by crea_tabelle
 * and changed by check_db_version, on a file at globals DB_PATH + DB_NAME that is opened directly
 * through SQLiteDatabase.openDatabase.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	
    /**
     * Joined to glb.DB_PATH for every check, open and delete in this class, and also passed to the
     * SQLiteOpenHelper constructor.
     */
    public static String DB_NAME = "RDT.sqlite";
    
    /**
     * Passed to the superclass and, with DB_SUBVERSION and DB_DATE, forms the text "major.minor
     * date" stored in cfg_parametri.versione. check_db_version reads the first and third
     * characters of that text as single digits, so both numbers must stay between 0 and 9.
     */
    public final static int DB_VERSION = 2;
    public final static int DB_SUBVERSION = 4;
    
	/**
	 * Compared as part of the whole version text, so changing only this constant makes the stored
	 * version differ and sends check_db_version into its migration branch. That branch then just
	 * rewrites the row, because the current 2.4 gives 24 and passes neither migration threshold.
	 */
	public final static String DB_DATE = "13/03/2024";
	
	/**
	 * Shared by every static and instance method. It is assigned by createDatabase only when the
	 * file is new, and by openDatabase on every start, so the loaders assume openDatabase has
	 * already run.
	 */
	public static SQLiteDatabase myDataBase; 
	
	/**
	 * Set by createDatabase from the file check. It stays true if createDatabase is never called,
	 * and is false right after a fresh creation. carica_tabelle and the in-production loaders read
	 * it and skip restoring production rows that a new file cannot contain.
	 */
	boolean dbExist = true;
	/**
	 * Set by check_db_version whenever it writes a new version. carica_tabelle then sends the
	 * software version to the server once, through scrivi_versioneSW, and clears it.
	 */
	private Boolean updateVersion = false;

	/**
	 * Only the helper's own getReadableDatabase and close use this registration; all data access
	 * goes through myDataBase.
	 */
	public MySQLiteHelper(Context context) {
		// costruttore
		super(context, DB_NAME, null, DB_VERSION);		
	}

	/**
	 * Tables are not created here but by crea_tabelle, on a database opened with
	 * CREATE_IF_NECESSARY.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Schema changes are handled by check_db_version, by comparing the versione text, not the
	 * helper's version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Creates the database file and all tables when the file is absent; an existing file is left
	 * untouched, whatever its schema. SQLiteException is logged and not rethrown, so callers learn
	 * of a failure only through later errors.
	 */
	public void createDatabase() throws IOException {
		// crea il database e le tabelle se il file non esiste
		globals glb = globals.getInstance();

		try {
			// Stored in the field so carica_tabelle can later tell a brand-new, empty database
			// from one that may hold production in progress.
			dbExist = checkDataBase();			

			if (!dbExist) {
				glb.writeError("Database","creo " + glb.DB_PATH + DB_NAME);
				// Assigned to the static handle, not to a local variable, because crea_tabelle
				// runs every statement through eseguiSQL, which uses myDataBase and ignores its
				// parameter.
				myDataBase = SQLiteDatabase.openDatabase(glb.DB_PATH + DB_NAME, null,SQLiteDatabase.CREATE_IF_NECESSARY);

				
				// crea le tabelle con l'SQL DDL
				Boolean db_ok = crea_tabelle(myDataBase);
				// Deleting the partly built file makes the next start see no file and run the
				// whole creation again, instead of opening a database with some tables missing.
				if (!db_ok) {
					// se la creazione delle tabelle e' fallita, cancella il database
					myDataBase.close();
					File db = new File(glb.DB_PATH + DB_NAME);
					db.delete();
					// Returns before the "esiste" log line and the second check, leaving
					// myDataBase closed.
					return;
				}  
				
			}
			glb.writeError("Database","esiste " + glb.DB_PATH + DB_NAME);			
			// Normally true here, because both branches above leave a file in place; if it is
			// absent, the helper opens and closes its own database, which adds no tables because
			// onCreate is empty.
			boolean dbExistNow = checkDataBase();

			if (!dbExistNow) {
				this.getReadableDatabase();
				this.close();
			}			
		} catch (SQLiteException e) {
			glb.writeError( "Fatal createDatabase",e.getMessage());
		}
	}
	
	/**
	 * Checks only that the file exists. It neither opens it nor verifies the tables, so an
	 * existing file with a broken schema still counts as present.
	 */
	private boolean checkDataBase() {
		// verifica solo l'esistenza del file del database
		globals glb = globals.getInstance();
		boolean checkDB = false;
		glb.writeError("Database","check " + glb.DB_PATH + DB_NAME);
		try {           
			String myPath = glb.DB_PATH + DB_NAME;
			File dbfile = new File(myPath);
		    checkDB = dbfile.exists();
		} catch (SQLiteException e) {
			glb.writeError("Fatal checkDataBase",e.getMessage());
		}
		return checkDB;
	}
	
	/**
	 * Opens in OPEN_READWRITE mode without CREATE_IF_NECESSARY, so a missing file makes
	 * openDatabase throw instead of creating an empty database. The version check must run before
	 * carica_tabelle, because a migration drops and recreates tables that the loaders then read.
	 */
	public void openDatabase() throws SQLException {
		// apre il database
		globals glb = globals.getInstance();

		myDataBase = SQLiteDatabase.openDatabase(glb.DB_PATH + DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
		check_db_version();
		carica_tabelle();	
	}
	
	/**
	 * Closes both the directly opened handle and the helper's handle. myDataBase keeps its
	 * reference after closing, so openDatabase has to run again before any loader is used.
	 */
	public synchronized void closeDataBase() throws SQLException {
		if (myDataBase != null)
			myDataBase.close();
		super.close();			
	}
	
	/**
	 * Runs one statement on the shared handle and turns any exception into false, after logging
	 * the statement and the error. crea_tabelle and carica_macchina stop on false; most other
	 * callers ignore the result.
	 */
	public static Boolean eseguiSQL (String cmd) {
		globals glb = globals.getInstance();

		Boolean ok = true;
		try {
			// esegue un comando SQL
			if (cmd == null) {
				// A null command is only logged here; it is still passed to execSQL, and the catch
				// below turns that failure into false.
				glb.writeError("eseguiSQL", "cmd null");
			}
			myDataBase.execSQL(cmd);
		} catch (Exception ex){ 
			glb.writeError("Fatal eseguiSQL",cmd);
			glb.writeError("Fatal eseguiSQL",ex.toString());
			ok = false;
		}
		return ok;
		
	}
	
	/**
	 * Returns the shared static handle, which is null until createDatabase or openDatabase has
	 * assigned it.
	 */
	public SQLiteDatabase get_database() {
		return myDataBase;
	}
	
	/**
	 * Decides between three cases using the first row of cfg_parametri: no version stored, so the
	 * current one is stamped; a different version, so migrations run and the row is rewritten; or
	 * the same version, so it is only logged. Any exception, including a malformed version text,
	 * is logged and leaves the tables as they are.
	 */
	public void check_db_version() {
		Cursor cursor;
		String version = "";
		globals glb = globals.getInstance();

		try {
			// Only the first row is read; carica_parametri keeps the table to one row by deleting
			// it before each insert.
			cursor = myDataBase.rawQuery("SELECT versione FROM cfg_parametri",null);
			
			// With an empty table, version stays "" and the first branch below runs.
			if (cursor.moveToFirst()) {
				version = cursor.getString(0);			
			} 
			cursor.close();
			
			glb.writeError("check_db_version","Versione " + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE);
			// An empty value counts as "never stamped": the row is written with the current
			// version and no table is rebuilt.
			if (version.equals("")) {			
				eseguiSQL("UPDATE cfg_parametri set versione = '" + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE + "'") ;
				glb.writeError("Database","Inizializzo a versione " + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE);
				// Makes carica_tabelle report the version to the server once, when connected.
				updateVersion = true;
			} else if (!version.equals(String.valueOf(DB_VERSION)+ "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE)) {
				// versione nel formato "M.m ...": ricava M * 10 + m
				int old = Integer.valueOf(version.substring(0, 1)) * 10 + Integer.valueOf(version.substring(2, 3));
				// The thresholds are cumulative. For example, a stored "1.1 ..." gives 11, so both
				// rebuilds run; "2.3 ..." gives 23, so only the cfg_macchine_fil rebuild runs; the
				// current "2.4" gives 24, so neither runs and only the row is rewritten.
				if (old <= 11) {					
					// cancellazione e riscrittura di tabelle cfg_addetti
					eseguiSQL("DROP TABLE cfg_addetti"); 
					// Dropping and recreating the table loses all cached operators; carica_addetti
					// refills it the next time a server connection is available.
					eseguiSQL("CREATE TABLE cfg_addetti (add_id INT PRIMARY KEY,add_descr TEXT,add_pw TEXT,isFer BOOL,isInt BOOL,noFineTurno BOOL)");					
					glb.writeError("Database","Ricreo cfg_addetti");
					
				}
				if (old <= 23) {					
					// cancellazione e riscrittura di tabelle cfg_macchine_fil
					eseguiSQL("DROP TABLE cfg_macchine_fil");
					// The recreated table is empty until carica_macchina copies the machine rows
					// from the server again; while offline, a yarn machine is not found locally
					// and is not added to lstMac.
					eseguiSQL("CREATE TABLE cfg_macchine_fil (mac INT PRIMARY KEY,descrizione TEXT,ditta TEXT,sta_id INT,gruppo TEXT,dsr INT,maxOut INT,coeff REAL,segnali INT,moxa TEXT)");					
				}
							
				// aggiorna la tabella dei parametri
				eseguiSQL("UPDATE cfg_parametri set versione = '" + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE + "'"); 
				// This message and the update above run for any stored version that differs,
				// including a lower minor digit whose thresholds did not fire.
				glb.writeError("Database","Aggiorno a versione " + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE);
				updateVersion = true;
			} else { 
				glb.writeError("Database","Versione " + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE);
			}

		} catch (Exception e) {
			glb.writeError("Fatal check_db_version", e.toString());	
		}
	}

	/**
	 * Creates every table in order and returns false at the first failed statement, leaving the
	 * tables already made in place; createDatabase then deletes the file. The db parameter is not
	 * used: eseguiSQL works on myDataBase, so that field must already point to the new file.
	 * cfg_parametri holds one row, whose columns are reused with different meanings per machine
	 * type, as carica_parametri shows.
	 */
	private Boolean crea_tabelle(SQLiteDatabase db) {
		// crea le tabelle con l'SQL DDL; si ferma al primo errore
		if (!eseguiSQL("CREATE TABLE cfg_parametri (versione TEXT PRIMARY KEY," +
				"minutiNCod INT," +
				"minutiInvioDati INT," +
				"minutiAttesa INT," +
				"metriSdopp INT," +
				"pezzeMultiple BOOL," +
				"tirelle BOOL," +
				"turno3primo BOOL DEFAULT 0," +
				"noFnzPezza BOOL DEFAULT 0" +
				")")) return false;
		
		// Cached operator list for looms and the other non-specola types; the three flag columns
		// receive 1 or 0 from carica_addetti, and the local reload splits operators into stop and
		// intervention lists by isFer and isInt.
		if (!eseguiSQL("CREATE TABLE cfg_addetti (add_id INT PRIMARY KEY," +  
				"add_descr TEXT," +
				"add_pw TEXT," +
				"isFer BOOL," +
				"isInt BOOL," +
				"noFineTurno BOOL" +
				")")) return false;
		
		// Stop causes; fer_aut holds the automatic flag taken from a different server column per
		// machine type, and only rows with fer_aut 0 reach the selectable list.
		if (!eseguiSQL("CREATE TABLE cfg_fermate (fer_id INT PRIMARY KEY," +
				"fer_descr TEXT," +
				"hasSot BOOL," +
				"fer_aut INT," +  
				"fer_descr1 TEXT" +
				")")) return false;
	
		if (!eseguiSQL("CREATE TABLE cfg_interventi (int_id INT PRIMARY KEY," +
				"int_descr TEXT," +
				"hasSot BOOL," +
				"int_descr1 TEXT" +
				")")) return false;

		// carica_turni_abilitazione fills every column except sta_id and replaces the whole table
		// on each connected load.
		if (!eseguiSQL("CREATE TABLE cfg_turni_abilitazione (sta_id INT,tur_id TEXT,tab_giorno TEXT," +
				"tab_inizio INT," +
				"tab_fine INT," +
				"no_macchine TEXT," +
				"PRIMARY KEY(sta_id,tur_id,tab_giorno))")) return false;

	
		// Keyed by stop cause and sub-cause. The server copy fills only sotFer_descr, so
		// sotFer_descr1 stays NULL and the primary text is shown.
		if (!eseguiSQL("CREATE TABLE cfg_sotFermate (fer_id INT,sotFer_id INT," +
				"sotFer_descr TEXT," + 
				"sotFer_descr1 TEXT," +
				"PRIMARY KEY (fer_id,sotFer_id))")) return false;
		
		if (!eseguiSQL("CREATE TABLE cfg_sotInterventi (int_id INT,sotInt_id INT," +
				"sotInt_descr TEXT," + 
				"sotInt_descr1 TEXT," +
				"PRIMARY KEY (int_id,sotInt_id))")) return false;

		
		// Loom configuration. segnali receives the server column named marcia, and carica_macchina
		// reads the five columns back by position.
		if (!eseguiSQL("CREATE TABLE cfg_telai (telaio TEXT PRIMARY KEY," +
				"tel_gruppo TEXT," + 
				"sezione TEXT," + 
				"battuteMarcia INT," +
				"segnali INT" +				
						")")) return false;

		// Shift table filled by carica_turni; tur_id is ordered as text when the list is rebuilt.
		if (!eseguiSQL("CREATE TABLE cfg_turni (tur_id TEXT PRIMARY KEY," +
				"tur_descr TEXT," + 
				"tur_inizio INT," + 
				"tur_fine INT," +
				"tur_day TEXT" +
						")")) return false;

		// Cache of scheduled pieces per loom, replaced loom by loom in carica_pezze_sched and read
		// by carica_pezze_sched_sel and by the piece commands in cmd_da_SQLServer.
		if (!eseguiSQL("CREATE TABLE cfg_pezze_telaio (telaio TEXT," +
				"pezza TEXT," +
				"subbio INT," +
				"articolo TEXT," + 				
				"variante TEXT," +
				"ordine TEXT," +
				"densita REAL," + 
				"inizio_previsto TEXT," +
				"metri REAL," +				
				"nrCapi INT," +				
				"PRIMARY KEY(telaio,pezza)" +
						")")) return false;		
		
		
		// Specola configuration, one row per mac_id, written by carica_macchina and updated by
		// aggiorna_macchine.
		if (!eseguiSQL("CREATE TABLE cfg_specole (mac_id INT PRIMARY KEY," +
				"mac_gruppo TEXT," +
				"conti_giro int," +				
				"mm_giro int" +		
				")")) return false;		

		// Same layout as cfg_addetti; carica_addetti with tipo 5 writes here and reads only add_id
		// and add_descr back.
		if (!eseguiSQL("CREATE TABLE cfg_addetti_specola (add_id INT PRIMARY KEY," +
				"add_descr TEXT," +
				"add_pw TEXT," +
				"isFer BOOL," +
				"isInt BOOL," +
				"noFineTurno BOOL" +
				")")) return false;
				
		// Specola defect causes; dif_tipo is compared with clsCauDif.DIF_CONTINUO when open
		// defects are counted, and dif_punti feeds the point totals.
		if (!eseguiSQL("CREATE TABLE cfg_difetti (dif_id INT PRIMARY KEY," +
				"dif_descr TEXT," +
				"dif_tipo INT," +
				"dif_descr1 TEXT," +
				"dif_punti INT" +
				 ")")) return false;

		// Pieces waiting for specola analysis, read by carica_pezze_da_analizzare ordered by the
		// inizio text.
		if (!eseguiSQL("CREATE TABLE cfg_pezze_specola (pezza TEXT PRIMARY KEY," +
				"pezzaMadre TEXT," +
				"specola INT," + // CODICE MACCHINA
				"articolo TEXT," +
				"colore TEXT," +
				"densita REAL," +
				"metriTeorici REAL," +
				"metri REAL," +
				"inizio TEXT," +
				"fine TEXT" +
						")")) return false;

		// Finishing machine configuration. carica_macchina stores the encoder index or the code
		// suffix in carrello_uscita, and the server length2 value in tara.
		if (!eseguiSQL("CREATE TABLE cfg_macchine_fin (macchina TEXT PRIMARY KEY," +
				"descrizione TEXT," +
				"ditta TEXT," +
				"sta_id INT," +
				"gruppo TEXT," +
				"reparto TEXT," +
				"carrello_uscita INT,"	+
				"pezza INT,"+
				"jigger INT,"+
				"checkLavPrima INT,"+
				"lunghezza REAL," +
				"conti_giro INT,"+
				"mm_giro INT,"+
				"tara REAL,"+
				"rotolo INT,"+
				"rotoloMin INT,"+
				"rotoloMax INT"+
				")")) return false;

		// Finishing defect causes; only the code and description are kept.
		if (!eseguiSQL("CREATE TABLE cfg_difetti_fin (cau_id INT PRIMARY KEY," +
				"cau_descr TEXT)")) return false;

		// Yarn machine configuration. dsr is never lowered by carica_macchina, which keeps the
		// larger of the cached and server values.
		if (!eseguiSQL("CREATE TABLE cfg_macchine_fil (mac INT PRIMARY KEY," +    
				"descrizione TEXT,"	+
				"ditta TEXT,"	+
				"sta_id INT,"	+
				"gruppo TEXT,"	+
				"dsr INT,"	+
				"maxOut INT," + // max numero di output 
				"coeff REAL," +
				"segnali INT,"	+				
				"moxa TEXT"	+
				")")) return false;

		// Warping and threading machine configuration; mac_tipo is passed to the clsMacchina
		// constructor as text.
		if (!eseguiSQL("CREATE TABLE cfg_macchine_pre (mac INT PRIMARY KEY,"	+ 
				"descrizione TEXT," +
				"segnali INT," +
				"conti_giro INT,"+
				"mm_giro INT,"+
				"mac_tipo TEXT" +
				")")) return false;

		// Phases per machine; carica_fasi rebuilds it from OR_FASI, storing the server cau_id in
		// fer_id.
		if (!eseguiSQL("CREATE TABLE cfg_fasi_pre (mac INT,fase INT,descrizione TEXT,"	+ 
				"sempre BOOL,"+
				"tipo INT,"+
				"fer_id INT,"+
				"PRIMARY KEY(mac,fase)" + 
				")")) return false;

		// Stops per machine keyed by start time; carica_macchina reads the newest row, and a NULL
		// fer_fine marks a stop that is still open and must be resumed.
		if (!eseguiSQL("CREATE TABLE dati_fermate (macchina TEXT,"	+ 
				"fer_inizio TEXT,"	+
				"fer_fine TEXT,"	+
				"fer_tempo INT DEFAULT 0,"+
				"fer_id INT," 		+
				"sotFer_id INT,"	+
				"pezza TEXT,"		+
                "battuta INT," +
				"add_id INT,"		+
				"inviato INT DEFAULT 0,"+
				"PRIMARY KEY(macchina,fer_inizio)" +
				")")) return false;

		// Loom pieces; a NULL fine marks the piece in production, which carica_pezze_tel_in_prod
		// restores at startup.
		if (!eseguiSQL("CREATE TABLE dati_pezze_telaio (telaio TEXT,"		+ 
				"pezza TEXT,"		+
				"pezzaMadre TEXT,"	+
				"tipo TEXT, " + // A/M ...
				"subbio INT," +
				"inizio TEXT,"	+
				"fine TEXT,"	+
				"add_id INT,"	+
				"tOss INT DEFAULT 0,"	+			
				"tPrd INT DEFAULT 0,"	+
				"tFer INT DEFAULT 0,"	+
				"tMan INT DEFAULT 0,"	+
				"tOrd INT DEFAULT 0,"	+
				"tTra INT DEFAULT 0,"	+            
				"tTra2 INT DEFAULT 0,"	+
				"tNCod INT DEFAULT 0,"	+   
				"tAltre INT DEFAULT 0,"	+  
                
				"nMan INT DEFAULT 0,"	+
				"nOrd INT DEFAULT 0,"	+
				"nTra INT DEFAULT 0,"	+
                "nTra2 INT DEFAULT 0,"	+
                "nNCod INT DEFAULT 0,"	+
				"nAltre INT DEFAULT 0,"	+  
				
				"battute INT DEFAULT 0,"+
				"metri REAL DEFAULT 0,"+				
				"metriTeorici REAL,"	+
				"densita REAL,"			+
				"trama1 TEXT,"			+
				"trama2 TEXT,"			+
				"trama3 TEXT,"			+	
				"articolo TEXT,"		+ 				
				"variante TEXT,"		+
				"ordine TEXT,"			+
			    "nrCapi INT,"			+
			    "inizio_previsto TEXT, " +
				"PRIMARY KEY(telaio,pezza)" +
				")")) return false;
	
		
		
		// Specola defects, one row per piece and timestamp; mt_inizio greater than mt_fine on a
		// continuous defect marks it as still open.
		if (!eseguiSQL("CREATE TABLE dati_pezze_difetti (pezza TEXT,"     + 
				"dif_id INT,"       +
				"tipo INT,"         +
				"mt_inizio REAL DEFAULT 0,"+
				"mt_fine REAL DEFAULT 0,"+
				"data TEXT,"  +
				"punti INT,"        +
				"descr TEXT,"       +
				"PRIMARY KEY(pezza,data)"  +			
				")")) return false;

		// Specola pieces; rows with NULL fine are the pieces under analysis restored by
		// carica_pezza_spe_in_analisi.
		if (!eseguiSQL("CREATE TABLE dati_pezze_specola (pezza TEXT PRIMARY KEY,"+
				"pezzaMadre TEXT," +
				"specola INT," +
				"addetto int," +
				"nr_puntuali INT," +
				"nr_continui INT," +

				"mt_totali REAL DEFAULT 0," +
				"mt_analizzati REAL DEFAULT 0," +

				"articolo TEXT," +
				"colore TEXT," +
				"classifica TEXT," +
				"densita smallint," +
				"inizio TEXT," +
				"fine TEXT," +
				"tOss INT," +
				"metri REAL," +
				"metriTeorici REAL" +
				")")) return false;
									

		// Finishing dispositions. carica_dsp_fin_in_prod keeps rows whose gest is '2' as active
		// and '9' as exited, and ignores other values.
		if (!eseguiSQL("CREATE TABLE dati_dsp_fin (macchina TEXT,"		+ 
				"dit TEXT,"	+
				"rep TEXT,"	+
				"num INT,"			+
				"prg INT,"			+
				"pezza INT,"		+
			    "progressivo INT," 	+
                "lavorazione INT," +
	    		"lavDescr TEXT," +
				"prgDopo INT,"  +
                "lavDopo INT," +
			    "articolo TEXT,"  		+
		  		"colore TEXT,"  		+
				"mtDisposti FLOAT,"		+
				"kgDisposti FLOAT,"		+        
				"colli INT,"			+ 
				"altezza INT,"		+
			    "lunghezza INT," +
                "numero INT," +
                "pesomt2 INT," +
                "um TEXT," +
			    "carrello INT,"			+ 
				"inizio TEXT,"	+
				"tOss INT DEFAULT 0,"	+			
				"tPrd INT DEFAULT 0,"	+
				"tFer INT DEFAULT 0,"	+
                "tVar INT DEFAULT 0,"    + 
                "tAtt INT DEFAULT 0,"    + 
                "nFer INT DEFAULT 0," +
                "nVar INT DEFAULT 0,"    +
                "nAtt INT DEFAULT 0,"    +
				"metri FLOAT DEFAULT 0,"+
                "mtFine FLOAT DEFAULT 0," + // misura a fine carrello
			    "chili FLOAT default 0," +
				"rilav TEXT," +
				"nrRotoli INT DEFAULT 0," +
				"inizioRotolo TEXT," +
				"gest TEXT," +
				"PRIMARY KEY(macchina,inizio,num,prg)" +
				")")) return false;

		// Queued dispositions, used for machines whose isInCoda flag is set; keyed by machine and
		// data timestamp.
		if (!eseguiSQL("CREATE TABLE dati_dsp_fin_in_coda (macchina TEXT,"		+
				"dit TEXT,"	+
				"rep TEXT,"	+
				"num INT,"			+
				"prg INT,"			+
				"pezza INT,"		+
				"progressivo INT," 	+
				"lavorazione INT," +
				"lavDescr TEXT," +
				"prgDopo INT,"  +
				"lavDopo INT," +
				"articolo TEXT,"  		+
				"colore TEXT,"  		+
				"mtDisposti FLOAT,"		+
				"data TEXT,"	+
				"PRIMARY KEY(macchina,data)" +
				")")) return false;

		// Exit carts per machine; the most recent row by inizio is restored into carUsc.
		if (!eseguiSQL("CREATE TABLE dati_carrelli (macchina TEXT,"		+
				"carrello INT,"			+
				"inizio TEXT,"	+
				"nDsp INT DEFAULT 0," +
				"tOss INT DEFAULT 0,"	+
				"tPrd INT DEFAULT 0,"	+
				"tFer INT DEFAULT 0,"	+
                "tVar INT DEFAULT 0,"    + 
                "tAtt INT DEFAULT 0,"    + 
				"nFer INT DEFAULT 0,"	+
                "nVar INT DEFAULT 0,"    + 
                "nAtt INT DEFAULT 0,"    + 
				"metri FLOAT,"	+ // in metri
				"PRIMARY KEY(macchina,carrello)" +
				")")) return false;
		
		// One row per director code and machine; carica_dsp_fil_in_prod keeps only the highest dsr
		// of each machine and deletes the rest.
		if (!eseguiSQL("CREATE TABLE dati_ric_fil (dsr INT,"	+ // codice Direttore
				"mac INT,"	+
				"inizio TEXT,"	+ // solo data !!
				"out INT,"	+ // nr output della macchina
				"mt FLOAT,"	+ // mt prodotti
				"tOss INT DEFAULT 0,"	+
				"tFer INT DEFAULT 0,"	+
				"nFer INT DEFAULT 0,"	+
				"t1 INT DEFAULT 0,"	+
				"n1 INT DEFAULT 0,"	+
				"t2 INT DEFAULT 0,"	+
                "n2 INT DEFAULT 0,"	+ 
				"t3 INT DEFAULT 0,"	+
                "n3 INT DEFAULT 0,"	+ 
				"t4 INT DEFAULT 0,"	+
                "n4 INT DEFAULT 0,"	+ 
				"t5 INT DEFAULT 0,"	+
                "n5 INT DEFAULT 0,"	+ 
				"t6 INT DEFAULT 0,"	+
                "n6 INT DEFAULT 0,"	+ 
				"t7 INT DEFAULT 0,"	+
                "n7 INT DEFAULT 0,"	+ 
				"t8 INT DEFAULT 0,"	+
                "n8 INT DEFAULT 0,"	+ 
				"PRIMARY KEY(dsr,mac)" +
				")")) return false;
	
		// Yarn dispositions, linked to a dati_ric_fil row through dsr and mac.
		if (!eseguiSQL("CREATE TABLE dati_dsp_fil (dsr INT,"	+ // codice Direttore
				"fittizia INT,"	+
				"mac INT,"	+
				"dsp INT,"	+
				"sigla TEXT,"	+
				"rigo INT,"	+
				"lav INT,"	+
				"lavDescr TEXT,"	+
				"articolo TEXT,"	+
				"colore TEXT,"	+
				"partita TEXT,"	+
				"inizio TEXT,"	+
                "out INT," +
                "sezione INT DEFAULT 1," +
                "titolo FLOAT," +
                "kg FLOAT," +
                "kg_disposti FLOAT," +
                "rilav INT," +
				"gr_rocca FLOAT," +
				"PRIMARY KEY(dsr,fittizia,mac,dsp,sigla)" +
				")")) return false;

		// Phase timing per group or subbio, joined with cfg_fasi_pre when a threading machine's
		// phases are restored.
		if (!eseguiSQL("CREATE TABLE dati_grp_fasi (gruppo INT,subbio INT, subbiello INT,mac INT,fase INT,inizio TEXT,fine TEXT,"+
                "tOss int DEFAULT 0,tPrd int DEFAULT 0,tFer int DEFAULT 0,PRIMARY KEY(gruppo,subbio,subbiello,mac,fase))")) return false;

		if (!eseguiSQL("CREATE TABLE sub_pre (gruppo INT,subbio INT,subbiello INT,art TEXT,fili TEXT,mt FLOAT,daIncorsare INT,inIncorsatura INT, PRIMARY KEY(gruppo,subbio,subbiello))"))
			return false;

		// Offline copy of OR_gruppi per machine, rewritten on each connected load by
		// carica_grp_pre_sched.
		if (!eseguiSQL("CREATE TABLE dati_grp_sched (gruppo INT,mac INT,inizioPrev TEXT,vel INT,art TEXT," +
			"sez INT,fili INT, mt FLOAT," +
			"sezAv INT,filiAv INT, mtAv FLOAT," +
			"sezAv2 INT,filiAv2 INT, mtAv2 FLOAT,inOrditura INT,sospeso INT,PRIMARY KEY(gruppo))")) return false;

		// Offline copy of the subbi of each scheduled group; the cache is read back by gruppo
		// alone.
		if (!eseguiSQL("CREATE TABLE dati_grp_sub (gruppo INT,mac INT,subbio INT,subbiello INT,"+
					  "metri FLOAT,fili INT,articolo TEXT,Ordito INT DEFAULT 0,Insubbiato INT DEFAULT 0, PRIMARY KEY(gruppo,subbio,subbiello))")) return false;
		
		// inizioSosp defaults to '' rather than NULL, because carica_grp_pre_in_prod finds the
		// running group with inizioSosp = '' and fine is null.
		if (!eseguiSQL("CREATE TABLE dati_grp_ord (gruppo INT PRIMARY KEY,mac INT,inizio TEXT,fine TEXT,"+
                          "inizioSosp TEXT DEFAULT '',fineSosp TEXT DEFAULT '',mt FLOAT,"+
                          "tOss INT DEFAULT 0,tCar INT DEFAULT 0,tInc INT DEFAULT 0,tPrd INT DEFAULT 0,tStr INT DEFAULT 0,"+
                          "tFer INT DEFAULT 0,tRot INT DEFAULT 0,tMan INT DEFAULT 0,tAlt INT DEFAULT 0,"+
                          "nFer INT DEFAULT 0,nRot INT DEFAULT 0,nMan INT DEFAULT 0,nRoc INT DEFAULT 0,nSez INT DEFAULT 0)")) return false;

		// Sectional data per group, keyed by group and sezfraz.
		if (!eseguiSQL("CREATE TABLE dati_sezfraz (gruppo INT,sezfraz INT,inizio TEXT,fine TEXT,"+
				"fili INT, mt FLOAT,"+
				"tOss INT DEFAULT 0,tPrd INT DEFAULT 0,tFer INT DEFAULT 0,tRot INT DEFAULT 0,"+
				"nFer INT DEFAULT 0,nRot INT DEFAULT 0,nRoc INT DEFAULT 0,PRIMARY KEY(gruppo,sezfraz))")) return false;
		
		// schedulazione incorsatura
		if (!eseguiSQL("CREATE TABLE sub_sched_inc (subbio INT,subbiello INT,art TEXT,fili TEXT,mt FLOAT,inIncorsatura INT, PRIMARY KEY(subbio,subbiello))")) return false;
		// Threading timing per subbio and machine, joined with sub_sched_inc on subbio and
		// subbiello.
		if (!eseguiSQL("CREATE TABLE dati_sub_inc (subbio INT,subbiello INT,mac INT,inizio TEXT,"+
        "tOss int DEFAULT 0,tPrd int default 0,tFer int default 0,tMan int default 0,tRot int default 0,tAlt int default 0,"+
        "nFer int DEFAULT 0,nMan int default 0,nRot int default 0,nAlt int default 0, PRIMARY KEY(subbio,subbiello,mac))")) return false;

		// Outgoing queue. The key (macchina, data, cmd) makes a second command with the same
		// machine, timestamp and code fail to insert, which crea_record_per_Server logs instead of
		// counting.
		if (!eseguiSQL("CREATE TABLE dati_server (macchina TEXT, data TEXT,cmd INT,msg TEXT, PRIMARY KEY(macchina,data,cmd))"))
			return false;

		return true;
	}
	


    
	/**
	 * Loads the whole runtime state in dependency order: texts, parameters, pending queue count,
	 * machines, shared cause and operator lists, type-specific data, specola data, and finally
	 * menus. It ends by copying stop descriptions onto machines and setting isDBLoaded.
	 */
	public void carica_tabelle() {
       
       	globals g=globals.getInstance();
       	
        // Must come first: carica_macchina builds stop states from g.nomi entries, which
        // carica_testi assigns.
        carica_testi(0);
        Boolean ret;
        int i,j;
        
		// Every loader below accepts a null connection and then reads only its local cache.
		Connection conn=clsSQLServer.openConn();
		// False only when neither the server nor the local cfg_parametri produced parameters; all
		// data loading is then skipped and only the menus are built.
		g.isDBValido=carica_parametri(conn);       
	  	
	    if(g.isDBValido){       
	    	// The pending count must be known before allinea_db, which runs only when connected
	    	// and with at least one queued row.
	    	carica_nr_record_per_Server();
		
		   if(conn!=null)
				if(g.nrRecordDaTx>0)
					g.allinea_db(conn);
		   
		   // Emptied so carica_macchina rebuilds every entry from the local configuration;
		   // g.macSel is not reset here.
		   g.lstMac.clear(); 
		   // Each code starts with a one-character type prefix followed by the machine id, so
		   // substring(1) below is the bare loom code used by the schedule loader.
		   for(i=0;i<g.macchine.size();i++) {
			   ret=carica_macchina(conn,g.macchine.get(i));
			   // Schedules are copied only for looms whose configuration loaded; a false result
			   // skips the machine.
			   if(ret)
				   if(g.macchine.get(i).substring(0, 1).equals(clsMacchina.PREFIX_TELAIO)) {
					   carica_pezze_sched(g.macchine.get(i).substring(1),conn);
				   }
		   }
		   		   
		   // These shared lists are loaded for every type before the switch, because the
		   // type-specific loaders and the final stop-description loop depend on them.
		   carica_causali_fermata(conn);
		   carica_addetti(conn,g.tipoMacchine);
		   // Must precede carica_sottocausali_intervento, which walks lstCauInt to attach
		   // sub-causes.
		   carica_causali_intervento(conn);
		   carica_turni_abilitazione(conn);
		   
		   if(g.macSel!=null) {
			   switch(g.macSel.tipo) {
	  	 	       case 1: // telaio
					   carica_sottocausali_fermata(conn);
					   carica_sottocausali_intervento(conn);
					   // Reads only the rows of the selected loom from the cfg_pezze_telaio cache
					   // that the machine loop has just refreshed.
					   carica_pezze_sched_sel();
					   carica_pezze_tel_in_prod(conn);					   
	    		       break;
	    		   case 2: // filo
	    			   // After a fresh creation dbExist is false, so no production can be in
	    			   // progress and the restore is skipped.
	    			   if(dbExist)
	    				   carica_dsp_fil_in_prod(conn);
	  				   break ;
	  	 	       case 3: // finitura
					   if(dbExist) {
						   carica_dsp_fin_in_prod(conn);
						   // Processing lists come from the server only when connected and
						   // lineeMaiano is false; inside carica_lav_fin, the true dbExist here
						   // selects the server query.
						   if(!g.prm.lineeMaiano) 
							   if(conn!=null)
								   carica_lav_fin(conn);
					   }
					   // Loaded whether or not the database existed, since it depends only on the
					   // server or the cache.
					   carica_difetti_fin(conn);
	           		   break;
	  	 	       case 4: // orditoio
	  	 	    	   // The order matters: carica_fasi sets faseProd on each machine,
	  	 	    	   // carica_grp_pre_sched fills lstGrp, and carica_grp_pre_in_prod matches the
	  	 	    	   // running group against lstGrp and compares its phase with faseProd.
	  	 	    	   carica_fasi(conn);
	  	 	    	   carica_grp_pre_sched(conn);
			   	       carica_grp_pre_in_prod(); 
	  	 	    	   break;
	    		   default:
	    		       break;
			   } // switch(g.macSel.tipo)
		    			
		    	
		    	// Specola data is loaded in addition to the selected type's data: tipo 5 in
		    	// carica_addetti selects SP_addetti and the cfg_addetti_specola table.
		    	if(g.isSpecole) {
		           carica_difetti(conn);
				   	   carica_addetti(conn,5);
		        	   carica_pezze_da_analizzare();
		        	   if(dbExist)
		        		   carica_pezza_spe_in_analisi();
		    	} // if(g.isSpecole) 
		    	
		    	// The version is reported only with a connection and only after check_db_version
		    	// wrote a new one; clearing the flag limits it to once per stamp.
		    	if(conn!=null)
		    		if(updateVersion) {
		    			scrivi_versioneSW();
		    			updateVersion=false;
		    		}
		   } // if(g.macSel!=null)
	       
		   // Runs in both branches, so menus exist even when parameters are missing; with macSel
		   // null only the common utilities are built.
		   carica_funzioni();
	    } // if(g.isDBValido)
	  	else {
  			carica_funzioni();
			g.writeError("carica_tabelle","DB non valido");
  		}
	    
 		// Closed before the merge loop below, which uses only in-memory lists.
 		if(conn!=null) 	
 		  	clsSQLServer.closeConn(conn);
 		
		// Once the stop causes are loaded, each stopped machine takes the description and type of
		// its cause. Machines in the running state or without stop data (the specola) are
		// skipped, and an id with no matching cause keeps its previous values.
		for(i=0;i<g.lstMac.size();i++) {
			clsMacchina mac=g.lstMac.get(i);
			if(mac.datiFer!=null && mac.datiFer.id!=g.stato_marcia) {
				for(j=0;j<g.lstCauFer.size();j++) {
					clsCauFer cau=g.lstCauFer.get(j);
					if(cau.id==mac.datiFer.id) {
						mac.datiFer.descr=cau.descr;
						mac.datiFer.tipoFer=cau.tipo;
						break;
					}
				}
			}
		}
 		
  		// Set in both branches; isDBValido, not this flag, tells whether data was actually loaded.
  		g.isDBLoaded=true;
  		
    } // carica_tabelle
    
	
// ***************************************      ***************************************
// **    		Gestione lingue						***
// ***************************************      ***************************************
    public static void carica_testi(int idLingua){
// idLingua = 0 carica la lingua primaria
//          = 1 carica la lingua secondaria
        globals g=globals.getInstance();
        // Selects the text table from the language code at position idLingua: 0 picks italiano, 1
        // inglese, and any other code falls back to italiano. An idLingua outside g.lingua throws
        // before any assignment, so the catch logs it and g.nomi keeps its previous table.
        try {
        	switch(g.lingua[idLingua])
        	{
        		case 0 : g.nomi = testiInLingua.italiano; g.linguaResource=R.drawable.italia; break;
        		case 1 : g.nomi = testiInLingua.inglese; g.linguaResource=R.drawable.inghilterra; break;
        		default : g.nomi = testiInLingua.italiano; g.linguaResource=R.drawable.italia; break;
        	} 
        	// A second language is configured when g.lingua[1] is not -1. Both labels come from
        	// the text table just chosen, at MSG_LINGUA_START plus each code; for example, codes
        	// {0,1} give nomi[MSG_LINGUA_START] and nomi[MSG_LINGUA_START+1].
        	if(g.lingua[1]!=-1) {
        		g.lingue=new String [costanti.NR_LINGUE];
            	g.lingue[0]=g.nomi[g.lingua[0]+costanti.MSG_LINGUA_START];	
            	g.lingue[1]=g.nomi[g.lingua[1]+costanti.MSG_LINGUA_START];
        	}
		} catch (Exception e) {
			g.getInstance().writeError("Fatal carica_testi",e.toString());
		}
    } // public static void carica_testi(int idLingua)
    
    /**
     * Builds the menu label arrays from g.nomi, using a count and a start index chosen by the
     * selected machine's type. Without a selected machine only the common utilities are built. An
     * unknown type returns early and keeps the previous arrays. An index past the end of g.nomi is
     * caught and logged, leaving the arrays partly filled.
     */
    public static void carica_funzioni(){
    	int i;
        globals g=globals.getInstance();
        int numFunzioni,indFunzioni,numUtilita=0,indUtilita=0;
        int numEmulatore,indEmulatore;
        
        try {
        	if(g.macSel==null) {
        		numUtilita=costanti.NR_UTILITA_COMUNI;
           		// The common utilities always start at g.nomi[10]: with NR_UTILITA_COMUNI = n,
           		// entries 10 to 10+n-1 are used.
           		g.utilita=new String[numUtilita];
            	for(i=0;i<costanti.NR_UTILITA_COMUNI;i++) 
            		g.utilita[i]=g.nomi[10+i];
        	}
        	else {
               	switch(g.macSel.tipo)
            	{
              		case 1: // telaio
            			numFunzioni=costanti.NR_FUNZIONI_TEL;indFunzioni=costanti.START_MSG_FUNZIONI_TEL;
            			numUtilita=costanti.NR_UTILITA_TEL;indUtilita=costanti.START_MSG_UTILITA_TEL;
            			numEmulatore=costanti.NR_EMULATORE_TEL;indEmulatore=costanti.START_MSG_EMULATORE_TEL;
                    	// Piece-function labels for looms start at the fixed index 20 of g.nomi.
                    	g.fnzPezza=new String[costanti.NR_FUNZIONI_PS];
                    	for(i=0;i<costanti.NR_FUNZIONI_PS;i++) 
                    		g.fnzPezza[i]=g.nomi[20+i];
                    	break;
            		case 2: // filo
            			numFunzioni=costanti.NR_FUNZIONI_FIL;indFunzioni=costanti.START_MSG_FUNZIONI_FIL;
            			numUtilita=costanti.NR_UTILITA_FIL;indUtilita=costanti.START_MSG_UTILITA_FIL;
            			numEmulatore=costanti.NR_EMULATORE_FIL;indEmulatore=costanti.START_MSG_EMULATORE_FIL;
            			break;
            		case 3: // finitura
            			numFunzioni=costanti.NR_FUNZIONI_FIN;indFunzioni=costanti.START_MSG_FUNZIONI_FIN;
            			// Four more labels are read after the normal range, and positions 6 to 12
            			// are then replaced below; NR_FUNZIONI_FIN + 4 therefore has to reach at
            			// least 13.
            			if(g.prm.lineeMaiano)
            				numFunzioni+=4;
            			numUtilita=costanti.NR_UTILITA_FIN;indUtilita=costanti.START_MSG_UTILITA_FIN;
            			numEmulatore=costanti.NR_EMULATORE_FIN;indEmulatore=costanti.START_MSG_EMULATORE_FIN;
            			break;
            		case 4: // orditoio
            			numFunzioni=costanti.NR_FUNZIONI_PRE;indFunzioni=costanti.START_MSG_FUNZIONI_PRE;
            			numUtilita=costanti.NR_UTILITA_PRE;indUtilita=costanti.START_MSG_UTILITA_PRE;
            			numEmulatore=costanti.NR_EMULATORE_PRE;indEmulatore=costanti.START_MSG_EMULATORE_PRE;
            			break;
           			// Type 5 sets no utility count, and the utility block below is skipped for it,
           			// so g.utilita keeps its previous value.
           			case 5:
            			numFunzioni=costanti.NR_FUNZIONI_SPE;indFunzioni=costanti.START_MSG_FUNZIONI_SPE;
            			numEmulatore=costanti.NR_EMULATORE_SPE;indEmulatore=costanti.START_MSG_EMULATORE_SPE;
            			break;
            		default:
            			return;
            	} // switch(g.macSel.tipo)
            	
            	g.funzioni=new String[numFunzioni];
            	for(i=0;i<numFunzioni;i++) 
            		g.funzioni[i]=g.nomi[indFunzioni+i];
            
            	// Overwrites seven of the labels read above with the fixed entries 245 to 251 of
            	// g.nomi.
            	if(g.macSel.tipo==3 && g.prm.lineeMaiano) {
                	g.funzioni[6]=g.nomi[245];
                	g.funzioni[7]=g.nomi[246];
                	g.funzioni[8]=g.nomi[247];
                	g.funzioni[9]=g.nomi[248];
                	g.funzioni[10]=g.nomi[249];
                	g.funzioni[11]=g.nomi[250];
                	g.funzioni[12]=g.nomi[251];
            	}
            	
     	   		// numUtilita already includes the common entries: the first NR_UTILITA_COMUNI come
     	   		// from index 10, the rest from indUtilita. For example, 3 common entries and
     	   		// numUtilita 5 give utilita[3]=nomi[indUtilita] and utilita[4]=nomi[indUtilita+1].
     	   		if(g.macSel.tipo!=5) {
     	            g.utilita=new String[numUtilita];
            		for(i=0;i<costanti.NR_UTILITA_COMUNI;i++) 
                		g.utilita[i]=g.nomi[10+i];
            		for(i=costanti.NR_UTILITA_COMUNI;i<numUtilita;i++) 
                		g.utilita[i]=g.nomi[indUtilita+i-costanti.NR_UTILITA_COMUNI];
         		}
     	   		
            	// Emulator labels are built only when the EmulatoreMacchina constant is set;
            	// otherwise g.emulatore is left unchanged.
            	if(costanti.EmulatoreMacchina) {
                	g.emulatore=new String[numEmulatore];
                	for(i=0;i<numEmulatore;i++) 
                		g.emulatore[i]=g.nomi[i+indEmulatore];
            	} // if(costanti.EmulatoreMacchina)
            	
        	} // if(g.macSel==null)
        	
		} catch (Exception e) {
			g.getInstance().writeError("Fatal carica_funzioni",e.toString());
		}
       
    } // public static void carica_funzioni()
	    
// ***************************************      ***************************************
// **    		Load Tabelle						***
// ***************************************      ***************************************
	
	public static Boolean carica_parametri(Connection conn) {
		// si connette all'host e scarica i parametri
		// se li ha scaricati li aggiorna sul locale altrimenti li legge dal locale
		globals g=globals.getInstance();

     	// When connected, reads the parameter row for the machine type and rewrites the local
     	// cfg_parametri; otherwise, or when the server returns nothing, it reads the local row. A
     	// type outside 1 to 4 leaves cmd empty and builds no parameters from the server.
     	if(conn!=null) {
			String cmd="";
     		switch(g.tipoMacchine) {
				case 1: // tel
					cmd="SELECT MinNonCod,MinUpdate,MinAttesa,MtSdopp,pezzeMultiple,tirelle,turno3primo,noFnzPezza FROM sistema";
					break;
				case 2: // fil
					cmd="SELECT sys_min_turni,sys_min_addetto,sys_secFTL,sys_secFer,sys_secLev FROM sistema";
					break;
				case 3: // fin
					cmd="SELECT min_camp_turno,min_attesa_dich,LavNonPrev,PercMetriSup,sys_cod_cliente FROM parametri_postazioni";
					break;
				case 4: // ord
					cmd="SELECT minUpdate,minAttesa FROM OR_sistema";
					break;
				default: // tipo non mappato
					break;
			}
   			// A null result set skips the server branch and falls through to the local read.
   			ResultSet rs=clsSQLServer.execSelect(conn,cmd);
   			
   			Boolean found=false;
			
   			if(rs!=null) {
   				try {
   	   				// The log line and the first bound value begin with a fixed version text that
   	   				// matches what check_db_version builds from DB_VERSION, DB_SUBVERSION and
   	   				// DB_DATE, so both places must change together; each server load rewrites
   	   				// versione with it.
   	   				String item="'2.4 13/03/2024',";  // la versione del SW viene sempre riportata sul DB
    				String cmdIns="";
    				ArrayList<Object> args=new ArrayList<Object>();
    				args.add("2.4 13/03/2024");
					// Each row rebuilds g.prm, so with several rows the last one wins in memory.
					while (rs.next()) {
						switch(g.tipoMacchine) {
							case 1: // tel
			   					item=item+rs.getString("MinNonCod")+","; 							//0
			   					item=item+rs.getString("MinUpdate")+","; 							//1
			   					item=item+rs.getString("MinAttesa")+","; 							//2
			   					item=item+rs.getString("MtSdopp")+","; 							//3
			   					item=item+rs.getString("pezzeMultiple")+","; 						//4
			   					item=item+rs.getString("tirelle")+","; 							//5
			   					item=item+rs.getString("turno3primo")+",";						//6
			   					item=item+rs.getString("noFnzPezza");									//7
           						// The loom constructor takes the eight values in the same order as
           						// the SELECT and the local columns, so the fallback can read
           						// positions 0 to 7 directly.
           						g.prm=new clsParametri(rs.getInt("MinNonCod"),rs.getInt("MinUpdate"),rs.getInt("MinAttesa"),
							  					   rs.getInt("MtSdopp"),rs.getInt("pezzeMultiple"),rs.getInt("tirelle"),rs.getInt("turno3primo"),
							  					   rs.getInt("noFnzPezza")
							  						);
		   						   
           						args.add(rs.getString("MinNonCod"));
           						args.add(rs.getString("MinUpdate"));
           						args.add(rs.getString("MinAttesa"));
           						args.add(rs.getString("MtSdopp"));
           						args.add(rs.getString("pezzeMultiple"));
           						args.add(rs.getString("tirelle"));
           						args.add(rs.getString("turno3primo"));
           						args.add(rs.getString("noFnzPezza"));
           						cmdIns="insert into cfg_parametri (versione,minutiNCod,minutiInvioDati,minutiAttesa,metriSdopp,pezzeMultiple,tirelle,turno3primo,noFnzPezza) VALUES (?,?,?,?,?,?,?,?,?)";
			   					break;
							case 2: // fil
			   					item=item+rs.getString("sys_min_turni")+","; 						//0
			   					item=item+rs.getString("sys_min_addetto")+","; 					//1
			   					item=item+rs.getString("sys_secFTL")+","; 							//2
			   					item=item+rs.getString("sys_secFER"); 							//3
			   			 		// The order here (secFTL, min_turni, min_addetto, secFER, secLEV)
			   			 		// differs from the SELECT; the comment below the argument list
			   			 		// explains how the local columns are arranged to match it.
			   			 		g.prm=new clsParametri(rs.getInt("sys_secFTL"),rs.getInt("sys_min_turni"),rs.getInt("sys_min_addetto"),
			   		   									rs.getInt("sys_secFER"),rs.getInt("sys_secLEV")
			   		   								);
			           			args.add(rs.getString("sys_min_turni"));
			           			args.add(rs.getString("sys_min_addetto"));
			           			args.add(rs.getString("sys_secFTL"));
			           			args.add(rs.getString("sys_secFER"));
			           			args.add(rs.getString("sys_secLEV"));
			           			// The local column order is chosen so that reading back by
			           			// position matches the constructor order above: minutiNCod holds
			           			// sys_secFTL, minutiInvioDati sys_min_turni, minutiAttesa
			           			// sys_min_addetto, metriSdopp sys_secFER, pezzeMultiple sys_secLEV.
			           			cmdIns="insert into cfg_parametri (versione,minutiInvioDati,minutiAttesa,minutiNCod,metriSdopp,pezzeMultiple) VALUES (?,?,?,?,?,?)";
            				
			   					break;
							case 3: // fin
			   					item=item+rs.getString("min_camp_turno")+","; 						//0
			   					item=item+rs.getString("min_attesa_dich")+","; 					//1
			   					item=item+rs.getString("LavNonPrev")+","; 							//2
			   					item=item+rs.getString("PercMetriSup")+","; 						//3
			   					// The client code column is stored as 1 only when it equals MAI;
			   					// the same test feeds the boolean passed to the constructor.
			   					item=item+("MAI".equals(rs.getString("sys_cod_cliente"))?1:0); 		//4
           						g.prm=new clsParametri(rs.getInt("LavNonPrev"),rs.getInt("min_camp_turno"),rs.getInt("min_attesa_dich"),
							  					   	   rs.getInt("PercMetriSup"),
							  					   	   "MAI".equals(rs.getString("sys_cod_cliente")),
							  					   	   "OLM".equals(rs.getString("sys_cod_cliente"))
							  							);
            					
           						args.add(rs.getString("min_camp_turno"));
           						args.add(rs.getString("min_attesa_dich"));
           						args.add(rs.getString("LavNonPrev"));
           						args.add(rs.getString("PercMetriSup"));
           						args.add("MAI".equals(rs.getString("sys_cod_cliente"))?1:0);
           						args.add("OLM".equals(rs.getString("sys_cod_cliente"))?1:0);
           						// minutiNCod holds LavNonPrev, pezzeMultiple the MAI flag and tirelle
           						// the OLM flag as 1 or 0, so the local fallback at positions 0, 4
           						// and 5 rebuilds the same arguments.
           						cmdIns="insert into cfg_parametri (versione,minutiInvioDati,minutiAttesa,minutiNCod,metriSdopp,pezzeMultiple,tirelle) VALUES (?,?,?,?,?,?,?)";
			   					break;
							case 4: // ord
			   					item=item+rs.getString("MinUpdate")+","; 							//0
			   					item=item+rs.getString("MinAttesa");		 						//1
				   			    // Warping uses the two-argument constructor, with the update and
				   			    // wait minutes stored in minutiInvioDati and minutiAttesa.
				   			    g.prm=new clsParametri(rs.getInt("MinUpdate"),rs.getInt("MinAttesa"));
				   			    
           						args.add(rs.getString("MinUpdate"));
           						args.add(rs.getString("MinAttesa"));
           						cmdIns="insert into cfg_parametri (versione,minutiInvioDati,minutiAttesa) VALUES (?,?,?)";
			   					break;
							default:
			   					break;
						}
						g.writeError("parametri",item);
    					found=true;
					} // while (rs.next())
					
   					// The local row is replaced only when the server returned a row. If the delete
   					// succeeds but the insert fails, the table is left empty and a later offline
   					// start returns false.
   					if(found) {
 	   					eseguiSQL("delete from cfg_parametri");
	   					try {
	   						myDataBase.execSQL(cmdIns, args.toArray());
	   					}
	   					catch (SQLException e) {
	   						g.writeError("eseguiSQL",e.toString());
	   					}
   					}
   				}
			    catch (java.sql.SQLException ex) {
    				g.writeError("Fatal carica_parametri",ex.toString());
   			    }
    				
   			} // if(rs!=null)
   			// A server load returns here with g.prm already built; zero rows from the server fall
   			// through to the cached row.
   			if(found)
   				return true;
		} // if(conn!=null)

   		// Builds g.prm from the single cached row by column position, reusing the column mapping
   		// written above for each type. Columns a type never fills hold NULL, which getInt reads as
   		// 0.
   		try {  
           g.writeError("carica_parametri","cfg_parametri");
           
           Cursor Cursor1 = myDataBase. rawQuery("SELECT minutiNCod,minutiInvioDati,minutiAttesa,metriSdopp,pezzeMultiple,tirelle,turno3primo,noFnzPezza FROM cfg_parametri",
                   					 null); 
           int nrows = Cursor1.getCount(); 
           // No cached row means no parameters at all; carica_tabelle then marks the database as
           // not valid.
           if(nrows==0) {
           	   g.writeError("carica_parametri","Nessun record in tabella cfg_parametri");
           	   Cursor1.close();
           	   return(false);
           }
           
           Cursor1. moveToPosition(0); 
           
          	switch(g.tipoMacchine) {
        		case 1: // tel
           			g.prm=new clsParametri(Cursor1.getInt(0),Cursor1.getInt(1),Cursor1.getInt(2),Cursor1.getInt(3),Cursor1.getInt(4),
       				  	 				   Cursor1.getInt(5),Cursor1.getInt(6),Cursor1.getInt(7)
       				  						);
          			break;
        		case 2: // fil
           			g.prm=new clsParametri(Cursor1.getInt(0),Cursor1.getInt(1),Cursor1.getInt(2),Cursor1.getInt(3),Cursor1.getInt(4));
          			break;
        		case 3: // fin
           			g.prm=new clsParametri(Cursor1.getInt(0),Cursor1.getInt(1),Cursor1.getInt(2),Cursor1.getInt(3),
           								   	Cursor1.getInt(4)!=0,
           								   	Cursor1.getInt(5)!=0
			  		  					);
          			break;
        		case 4: // ord
       		    	// Positions 1 and 2 match the type 4 insert, which fills only minutiInvioDati
       		    	// and minutiAttesa.
       		    	g.prm=new clsParametri(Cursor1.getInt(1),Cursor1.getInt(2));
          			break;
        		default:
        			// An unknown type still returns true below, without building g.prm.
        			g.writeError("carica_parametri","Tipo macchina sconosciuto = "+g.tipoMacchine);
           			break;
          	}
           
           if (Cursor1 != null && Cursor1.isClosed() == false) {
     		  Cursor1.close();
           } 
    		   
           return(true);

       }
       catch (Exception e) {
   		g.getInstance().writeError("Fatal carica_parametri",e.toString());
           return(false);
       }
		
	} // carica_parametri


	

	// Copia la configurazione della macchina dal server nel database locale (se connessi)
	// e poi la carica nella lista delle macchine in memoria.
	public static Boolean carica_macchina(Connection conn,String macchina){
		// The first phase, run only with a connection, replaces the local configuration row of
		// this machine with the server row. The second phase always reads the local row and then
		// updates an existing lstMac entry or adds a new one. The first character of macchina
		// selects the tables, and substring(1) is the bare machine id.
		String sql,sql1,sql2,myDsr;
		globals g=globals.getInstance();
		ResultSet res; 
		g.writeError("carica_macchina",macchina);
		// Starting value for a yarn machine's dsr when neither the cache nor the server gives a
		// larger one.
		myDsr="1";
		String tcpSeriale="";
		if (conn!=null){
			// The cached dsr seeds myDsr, so a lower server value cannot lower it: a cache of 5
			// with a server dsr_id of 3 keeps 5, while 7 raises it to 7.
			if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
				//vedo qual è il max dsr
				sql="select dsr FROM cfg_macchine_fil WHERE mac = "+macchina.substring(1);
				Cursor cursor = myDataBase.rawQuery(sql, null);
				if (cursor.getCount()>0){
					cursor.moveToPosition(0);
					myDsr=cursor.getString(0);				
				}
				if (cursor!=null && !cursor.isClosed()){
	      			cursor.close();
	      		}	
				g.writeError("macchina"+macchina,"dsr "+myDsr);
			}
			// Also clears the loom's propagation fields on the server each time the loom is loaded
			// while connected.
			if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
				sql="SELECT a.telaio,b.tel_gruppo,a.battute_marcia,a.marcia,b.causale,b.cau_inizio,b.sezione FROM configurazione a INNER JOIN telai b ON a.telaio=b.telaio where a.telaio='"+macchina.substring(1)+"'";
				sql1="delete from cfg_telai WHERE telaio = '"+macchina.substring(1)+"'";
				sql2="insert into cfg_telai (telaio,tel_gruppo,battuteMarcia,segnali,sezione)";
				//resetto i flag di propagazione del telaio
				clsSQLServer.execQuery(conn,"UPDATE telai SET propagaGiorno = null,propagaTipo = 0 WHERE telaio = '"+macchina.substring(1)+"'");
			}else{
				if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
					sql="Select mac_id,mac_descr,dit_id,sta_id,grm_id,dsr_id,mac_actout,mac_val1,mac_segnali,mac_255 from macchine WHERE mac_id = "+macchina.substring(1);
					sql1="delete from cfg_macchine_fil WHERE mac = "+macchina.substring(1);
					sql2="insert into cfg_macchine_fil (mac,descrizione,ditta,sta_id,gruppo,dsr,maxOut,coeff,segnali,moxa)";		
				}else{
					if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){
						// For codes above 1000 with lineeMaiano set, the last two characters are
						// the serial address and are removed from the code. For example,
						// prefix+123405 gives tcpSeriale "05" and the code prefix+1234.
						if (g.prm.lineeMaiano && Integer.parseInt(macchina.substring(1))>1000){
							tcpSeriale=macchina.substring(macchina.length()-2, macchina.length());
							macchina=macchina.substring(0,macchina.length()-2);
						}
						sql="Select a.indice_scheda_encoder,a.pezza,a.jigger,a.conti_giro,a.mm_giro,a.reparto,a.check_lav_prima,a.lunghezza_macchina,b.macchina,b.descrizione,b.ditta,b.gruppo,b.sta_id,a.lunghezza2,a.rotolo,a.rotoloMin,a.rotoloMax from postazioni_macchine a INNER JOIN macchine b ON a.macchina=b.macchina Where a.macchina = "+macchina.substring(1);
						sql1="delete from cfg_macchine_fin WHERE macchina = '"+macchina.substring(1)+"'";		
						sql2="insert into cfg_macchine_fin (macchina,descrizione,ditta,sta_id,gruppo,reparto,carrello_uscita,pezza,jigger,checkLavPrima,lunghezza,conti_giro,mm_giro,tara,rotolo,rotoloMin,rotoloMax)";
					}else{
						if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){
							sql="Select mac_id,mac_descr,mac_segnali,conti_giro,mm_giro,mac_tipo from OR_macchine Where mac_id = "+macchina.substring(1);
							sql1="delete from cfg_macchine_pre WHERE mac = '"+macchina.substring(1)+"'";		
							sql2="insert into cfg_macchine_pre (mac,descrizione,segnali,conti_giro,mm_giro,mac_tipo)";
						}else{
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
								sql="SELECT mac_id,mac_gruppo,conti_giro,mm_giro FROM SP_macchine where mac_id="+macchina.substring(1);
								sql1="delete from cfg_specole WHERE mac_id = '"+macchina.substring(1)+"'";		
								sql2="Insert into cfg_specole (mac_id,mac_gruppo,conti_giro,mm_giro)";
								// Like the loom branch, this resets the specola's propagation
								// fields on the server.
								clsSQLServer.execQuery(conn,"UPDATE SP_macchine SET propagaGiorno = null,propagaTipo = 0 WHERE mac_id = "+macchina.substring(1));
							}else{
								// An unknown prefix returns false before any query runs, and
								// carica_tabelle then skips this machine's follow-up work.
								return false;
							}
						}
					}
				}
			}
			
			// The rows are collected first, and the cached table is deleted only after at least
			// one row arrived, so an empty or failed query keeps the previous configuration.
			res=clsSQLServer.execSelect(conn, sql);
			Boolean aggiungi=false;
			if (res!=null){
				try {
					//prima ricopio sul database
					ArrayList<String> alSQL = new ArrayList<String>();
					String values="";
					while (res.next()){
						if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
							values="'"+res.getString("telaio")+"','"+res.getString("tel_gruppo")+"',"+res.getString("battute_marcia")+","+res.getString("marcia")+",'"+res.getString("sezione")+"'";
						}else{
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
								//verifico il massimo dsr
								if (Integer.parseInt(myDsr)<Integer.parseInt(res.getString("dsr_id"))){
									// Keeps the larger of the cached and server director codes;
									// the numeric comparison needs both to parse as integers.
									myDsr=res.getString("dsr_id");
								}
								g.writeError("macchina"+macchina,"dsr "+myDsr);
								values=""+res.getString("mac_id")+",'"+globals.rtrim(res.getString("mac_descr")).replace("'", "''")+"','"+res.getString("dit_id")+"',"+res.getString("sta_id")+","+res.getString("grm_id")+","+myDsr+","+res.getString("mac_actout")+","+res.getString("mac_val1")+","+res.getString("mac_segnali")+",'"+res.getString("mac_255")+"'";
							}else{
								if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){									
									// A serial address taken from the code suffix wins over the
									// server's encoder index. Either value goes into the
									// carrello_uscita column, and the local read below turns a
									// non-zero value into isCarUsc.
									if (tcpSeriale.equals(""))
										tcpSeriale=res.getString("indice_scheda_encoder");									
									// Column order follows sql2: the encoder value goes into
									// carrello_uscita and lunghezza2 into tara, ending with
									// rotolo, rotoloMin and rotoloMax.
									values="'"+res.getString("macchina")+"','"+globals.rtrim(res.getString("descrizione")).replace("'", "''")+"','"+res.getString("ditta")+"',"+res.getString("sta_id")+",'"+res.getString("gruppo")+"','"+res.getString("reparto")+"','"+ tcpSeriale+"',"+res.getString("pezza")+",'"+res.getString("jigger")+"','"+res.getString("check_lav_prima")+"',"+res.getString("lunghezza_macchina")+","+res.getString("conti_giro")+","+res.getString("mm_giro")+","+ res.getString("lunghezza2")+","+ res.getString("rotolo")+","+ res.getString("rotoloMin")+","+ res.getString("rotoloMax") ;
								}else{
									if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){
										values=""+res.getString("mac_id")+",'"+globals.rtrim(res.getString("mac_descr")).replace("'", "''")+"',"+res.getString("mac_segnali")+","+res.getString("conti_giro")+","+res.getString("mm_giro")+",'"+res.getString("mac_tipo")+"'";
									}else{
										if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
											values="'"+res.getString("mac_id")+"','"+res.getString("mac_gruppo")+"',"+res.getString("conti_giro")+","+res.getString("mm_giro");
										}
									}
								}
							}
						}
						alSQL.add(values);
						aggiungi=true;
					}
					if (aggiungi){
						// Returns false at the first failed insert, with the cached rows already
						// deleted, and skips the in-memory phase.
						eseguiSQL(sql1);
						for (int i=0; i<alSQL.size(); i++){
							if (!eseguiSQL(sql2+" VALUES ("+alSQL.get(i)+")")){
								return false;
							}
						}
					}
				} catch (java.sql.SQLException e) {
					g.writeError("carica_macchina",e.toString());
				}
			}
		}
		// The in-memory phase always reads the local tables, so an offline start uses the last
		// configuration copied from the server.
		try {
			//ora cerco la macchina tramite il cursore. Lavoro sempre in locale. 
			g.writeError("carica_macchina1",macchina);
			if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
				sql="SELECT telaio,tel_gruppo,battuteMarcia,segnali,sezione FROM cfg_telai WHERE telaio = '"+macchina.substring(1)+"'";
			}else{
				if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
					sql="select mac,descrizione,ditta,gruppo,sta_id,dsr,maxOut,coeff,segnali,moxa FROM cfg_macchine_fil WHERE mac = "+macchina.substring(1);
				}else{
					if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){
						// This SELECT order differs from the insert order. The positions used
						// below are 6 carrello_uscita, 7 pezza, 8 jigger, 9 checkLavPrima, 10
						// conti_giro, 11 mm_giro, 12 lunghezza, 13 tara, and 14 to 16 rotolo,
						// rotoloMin and rotoloMax.
						sql="select macchina,descrizione,gruppo,ditta,reparto,sta_id,carrello_uscita,pezza,jigger,checkLavPrima,conti_giro,mm_giro,lunghezza,tara,rotolo,rotoloMin,rotoloMax FROM cfg_macchine_fin WHERE macchina = "+macchina.substring(1);
					}else{
						if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){
							sql="select mac,descrizione,segnali,conti_giro,mm_giro,mac_tipo FROM cfg_macchine_pre WHERE mac = "+macchina.substring(1);
						}else{
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
								sql="select mac_id,mac_gruppo,conti_giro,mm_giro FROM cfg_specole WHERE mac_id = "+macchina.substring(1);
							}else{
								return false;
							}
						}
					}
				}
			}
			Cursor cursor = myDataBase.rawQuery(sql, null);
			Boolean esiste;
			int myIndice;
			if (cursor.getCount()==0)
				g.writeError("carica_macchina","0 righe");			
			else{		
				for (int i=0; i<cursor.getCount(); i++){
					cursor.moveToPosition(i); 
					//Prima verifico se la macchina c'è già
					esiste=false;
					for (int j=0; j<g.lstMac.size();j++){
						clsMacchina mac;
						mac=g.lstMac.get(j);
						// Machines are matched by their code without the prefix; an existing entry
						// is refreshed in place, so references to it held elsewhere stay valid.
						if (mac.macchina.equals(macchina.substring(1))){
							myIndice=j;
							// IOPosition is a comma-separated list of slot numbers indexed by list
							// position. For example, "3,1,2" with j=1 sets indice to 1. A list
							// shorter than lstMac throws, and the outer catch returns false.
							if (!g.IOPosition.equals("")){
								String[] myIndice1 = g.IOPosition.split(",");
								myIndice=Integer.parseInt(myIndice1[j]);
							}
							//esiste già allora faccio l'update
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
								g.writeError("carica_macchina","esiste già "+macchina);
								mac.gruppo=cursor.getString(1);
								mac.battuteMarcia=cursor.getInt(2);	
								mac.segnali=cursor.getInt(3);
								mac.sezione=cursor.getString(4);
								mac.indice=myIndice;
								esiste=true;
							}else{
								if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
									mac.descrizione=cursor.getString(1);
									mac.ditta=cursor.getString(2);
									mac.gruppo=cursor.getString(3);
									mac.sta_id=cursor.getInt(4);
									mac.dsr=cursor.getInt(5);
									mac.maxOut=cursor.getInt(6);
									mac.coeff=cursor.getFloat(7);
									mac.segnali=cursor.getInt(8);
									mac.moxa=cursor.getString(9);
									mac.indice=myIndice;
									esiste=true;
								}else{
									if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){
										mac.descrizione=cursor.getString(1);
										mac.gruppo=cursor.getString(2);
										mac.ditta=cursor.getString(3);
										mac.reparto=cursor.getString(4);
										mac.sta_id=cursor.getInt(5);
										mac.isCarUsc=cursor.getInt(6)==0?false:true;
										// A jigger value "S" marks multi-disposition; a zero pezza
										// value on a machine that is not multi-disposition enables
										// the queued-disposition mode.
										mac.isMultiDispo=cursor.getString(8).equals("S");
										mac.isInCoda=(cursor.getInt(7)==0 && !mac.isMultiDispo)?true:false;
										mac.isCheckLavPrima=cursor.getString(9).equals("S");
										mac.conti_giro=cursor.getInt(10);
										mac.mm_giro=cursor.getInt(11);
										mac.lunghezza=cursor.getFloat(12);
										mac.collo=cursor.getInt(14);
										mac.colloMin=cursor.getInt(15);
										mac.colloMax=cursor.getInt(16);
										mac.indice=myIndice;
										esiste=true;
									}else{
										if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){
											mac.descrizione=cursor.getString(1);
											mac.segnali=cursor.getInt(2);
											mac.conti_giro=cursor.getInt(3);
											mac.mm_giro=cursor.getInt(4);
											mac.indice=myIndice;
											esiste=true;
										}else{
											if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
												mac.gruppo=cursor.getString(1);
												mac.conti_giro=cursor.getInt(2);
												mac.mm_giro=cursor.getInt(3);
												esiste=true;
											}
										}
									}
								}
							}
							if (esiste){
								break;
							}
						}
					}
					if (!esiste){
						clsMacchina mac=null;
						Boolean add=true;
						//la macchina non c'è la devo creare
						myIndice=g.lstMac.size();
						if (!g.IOPosition.equals("")){
							String[] myIndice1 = g.IOPosition.split(",");
							myIndice=Integer.parseInt(myIndice1[g.lstMac.size()]);
							g.writeError("Indice "+cursor.getString(0),String.valueOf(myIndice));
						}
						if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
							mac=new clsMacchina(cursor.getString(0),1,cursor.getString(1),cursor.getInt(2),cursor.getInt(3),cursor.getString(4),myIndice);							
							// The loom query has battuta at index 4 and fer_fine at index 5, while
							// the other types have fer_fine at index 4.
							sql="select fer_inizio,fer_id,sotfer_id,fer_tempo,battuta,fer_fine from dati_fermate WHERE macchina = '"+mac.macchina+"' order by fer_inizio desc";
							Cursor cursor2 = myDataBase.rawQuery(sql, null);
							// With no stop rows, or with the newest stop already closed, a new
							// machine starts in a manual stop timed from now; an open newest stop
							// is resumed with its start, cause, sub-cause and elapsed time.
							if (cursor2.getCount()==0){	
								mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[costanti.MSG_STOP_MANUALE],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
							}else{
								cursor2.moveToPosition(0);
								if (cursor2.getString(5)!=null){ //ultima fermata terminata marcia
									mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[costanti.MSG_STOP_MANUALE],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
								}else{
									mac.datiFer=new clsDatiFermata(cursor2.getString(0),cursor2.getInt(1),"",cursor2.getInt(2),0,cursor2.getInt(3));
								}
							}
							if (cursor2!=null && !cursor2.isClosed()){
				      			cursor2.close();
				      		}	
						}else{
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
								mac=new clsMacchina(cursor.getString(0),2,cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getFloat(7),cursor.getInt(8),cursor.getString(9),myIndice);
								sql="select fer_inizio,fer_id,sotfer_id,fer_tempo,fer_fine from dati_fermate WHERE macchina = '"+mac.macchina+"' order by fer_inizio desc";
								Cursor cursor2 = myDataBase.rawQuery(sql, null);
								if (cursor2.getCount()==0){
									g.writeError("Fermata", "creo");
									mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[costanti.MSG_STOP_MANUALE],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
								}else{
									cursor2.moveToPosition(0);
									if (cursor2.getString(4)!=null){ //ultima fermata terminata marcia
										mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[costanti.MSG_STOP_MANUALE],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
										g.writeError("Macchina "+macchina,"ultima fermata chiusa, marcia");
									}else{
										mac.datiFer=new clsDatiFermata(cursor2.getString(0),cursor2.getInt(1),"",cursor2.getInt(2),0,cursor2.getInt(3));
										g.writeError("Macchina "+macchina,"riprendo ultima fermata");									
									}
								}
								if (cursor2!=null && !cursor2.isClosed()){
					      			cursor2.close();
					      		}	
								
							}else{
								if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){	
									mac=new clsMacchina(cursor.getString(0),3,cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getString(8),cursor.getString(9),cursor.getInt(10),cursor.getInt(11),cursor.getFloat(12),cursor.getFloat(13),cursor.getInt(14),cursor.getInt(15),cursor.getInt(16),myIndice);
									// With lineeMaiano set, a finishing machine always starts
									// stopped and local stop history is not consulted.
									if (g.prm.lineeMaiano){
										mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[costanti.MSG_STOP_MANUALE],0,clsCauFer.FER_TIPO_AUTOMATICA,0);	
										g.writeError("Macchina "+mac.macchina,"Ferma");
									}else{
										sql="select fer_inizio,fer_id,sotfer_id,fer_tempo,fer_fine from dati_fermate WHERE macchina = '"+mac.macchina+"' order by fer_inizio desc";
										Cursor cursor2 = myDataBase.rawQuery(sql, null);
										if (cursor2.getCount()==0){
											// Unlike the other types, a finishing machine with no
											// stop history starts in the running state,
											// stato_marcia.
											mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),g.stato_marcia,g.nomi[costanti.MSG_MARCIA],0,clsCauFer.FER_TIPO_AUTOMATICA,0);	
											g.writeError("Macchina "+mac.macchina,"non esiste fermata, macchina in marcia");
										}else{
											cursor2.moveToPosition(0);
											if (cursor2.getString(4)!=null){ //ultima fermata terminata marcia
												mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[costanti.MSG_STOP_MANUALE],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
												g.writeError("Macchina "+mac.macchina,"ultima fermata chiusa, marcia");
											}else{
												mac.datiFer=new clsDatiFermata(cursor2.getString(0),cursor2.getInt(1),"",cursor2.getInt(2),0,cursor2.getInt(3));
												g.writeError("Macchina "+mac.macchina,"riprendo ultima fermata");									
											}
										}
										if (cursor2!=null && !cursor2.isClosed()){
							      			cursor2.close();
							      		}	
									}
								}else{
									if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){	
										mac=new clsMacchina(cursor.getString(0),4,cursor.getString(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4),myIndice,cursor.getString(5));
										//controllo se è attiva la fermata
										Boolean fermataAttiva=false;
										sql="select fer_inizio,fer_id,sotfer_id,fer_tempo,fer_fine from dati_fermate WHERE macchina = '"+mac.macchina+"' order by fer_inizio desc";
										Cursor cursor2 = myDataBase.rawQuery(sql, null);
										// fermataAttiva becomes true whenever any stop row exists.
										// When the newest stop is closed, this method therefore
										// assigns no datiFer to the machine.
										if (cursor2.getCount()>0){
											cursor2.moveToPosition(0);
											if (cursor2.getString(4)==null){ //ultima fermata non terminata
												mac.datiFer=new clsDatiFermata(cursor2.getString(0),cursor2.getInt(1),"",cursor2.getInt(2),0,cursor2.getInt(3)); 
												g.writeError("Macchina "+mac.macchina,"riprendo ultima fermata");									
											}
											fermataAttiva=true;
										}																				
										if (cursor2!=null && !cursor2.isClosed()){
							      			cursor2.close();
							      		}
										if (!fermataAttiva){
											mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[costanti.MSG_STOP_MANUALE],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
											g.writeError("Macchina "+mac.macchina,"non esiste fermata, macchina ferma");
										}
									}else{
										if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
											// Specole get no stop data, so the stop-description
											// loop in carica_tabelle skips them.
											mac=new clsMacchina(cursor.getString(0),5,cursor.getString(1),cursor.getInt(2),cursor.getInt(3),"",myIndice);
										}else{
											add=false;
										}
									}
								}
							}
						}
						g.writeError("carica_macchina","aggiungo "+macchina);
						// add is false only for a prefix no branch handled; mac is then null and
						// nothing is added.
						if (add){
							g.lstMac.add(mac);
						}else{
							g.writeError("carica_macchina","non aggiungo "+macchina);
						}
						// The first machine created becomes the selected machine when none is
						// selected yet.
						if (g.macSel==null){
							g.macSel=mac;
						}
					}
				}
				
			}
			// With the Linea7Maiano constant, open stops with a positive time are closed on the
			// server by adding that many seconds to their start; for example, a 10:00:00 start
			// with tempo 90 gets 10:01:30. This needs g.macSel to be set.
			if (conn!=null && g.tipoMacchine==3 && costanti.Linea7Maiano){
				sql="UPDATE fermate SET dt_fine=DateAdd(second,tempo,dt_inizio) WHERE dt_fine is null and tempo>0 and macchina = "+g.macSel.macchina;
				clsSQLServer.execQuery(conn, sql);
			}
			if (g.prm.lineeMaiano){
				if (g.macSel!=null){
					// The stop time limit is 600 seconds for machine "8" and 300 for every other
					// machine.
					g.secDelFermata=g.macSel.macchina.equals("8")?600:300;
				}
				g.writeError("Fermate","Tempo limite secondi: "+String.valueOf(g.secDelFermata));
			}
			if (cursor!=null && !cursor.isClosed()){
      			cursor.close();
      		}	
			return true;
		} catch (Exception e) {
			g.writeError("Fatal carica_macchina",e.toString());
			return false;
		}
	}




    /**
     * Copies the shift table into cfg_turni when the server returns at least one row, then
     * rebuilds g.lstTurni from the cache. carica_turni_abilitazione fills the same list, so
     * whichever runs last decides its content.
     */
    public static Boolean carica_turni(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            //Read Turni
            ResultSet rs = clsSQLServer.execSelect(conn,"SELECT turno,tur_descr,tur_inizio,tur_fine,giorno_sett FROM turni order by turno");
            if (rs!=null){
                try {
                    String item, cmd;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        // String.valueOf turns a NULL text column into the word "null", and quotes
                        // are doubled before the value is put inside the SQL literal; the times
                        // are inserted unquoted as numbers.
                        item="'" + String.valueOf(rs.getString("turno")).replace("'", "''") + "','" + String.valueOf(rs.getString("tur_descr")).replace("'", "''") + "'," + rs.getString("tur_inizio") + "," + rs.getString("tur_fine") + ",'"  + String.valueOf(rs.getString("giorno_sett")).replace("'", "''") + "'";
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd = "delete from cfg_turni";
                        eseguiSQL(cmd);
                        for (int j = 0; j < list.size(); j++) {
                            cmd = "insert into cfg_turni (tur_id,tur_descr,tur_inizio,tur_fine,tur_day) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_turni",ex.toString());
                }
            };
        }

        try {
            g.lstTurni.clear();
            // Reset to -1 so that the first row read, the lowest tur_id in text order, sets the
            // first shift's start minutes.
            g.minutiPrimoTurno=-1;

            String query = "SELECT tur_inizio,tur_fine,tur_id,tur_day FROM cfg_turni order by tur_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            if (Cursor.getCount() != 0) {
                //Salvo turno selezionato
                clsTurno selTur=null;
                // The selected shift is kept by id: g.selTur is replaced with the new object so
                // that a changed end time takes effect, as the log line shows.
                if (g.selTur!=null) selTur=g.selTur;
                for (int i = 0; i < Cursor.getCount(); i++) {
                    Cursor.moveToPosition(i);
                    clsTurno tur = new clsTurno(Cursor.getInt(0), Cursor.getInt(1), Cursor.getString(2),Cursor.getString(3),"");
                    g.lstTurni.add(tur);
                    if (g.minutiPrimoTurno==-1){g.minutiPrimoTurno=Cursor.getInt(0);}
                    if (selTur!=null){
                        //Recupero il turno selezionato
                        if (selTur.id.equals(tur.id)){
                            g.writeError("Cambio fine turno","Da " + String.valueOf(selTur.fine) + " a "  + String.valueOf(tur.fine));
                            g.selTur=tur;
                        }
                    }

                }

            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_turni", ex.toString());
        }

        return false;

    }

	/**
	 * Copies stop causes from the server per machine type, then rebuilds lstCauFer and the two
	 * description arrays from the cache. Type 1 uses causes up to 50 of causali_fermata, while
	 * carica_causali_intervento takes those above 50. Types 2 to 4 write hasSot as 0 and take the
	 * automatic flag from caf_id or isAutomatica.
	 */
	public static Boolean carica_causali_fermata(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            String cmd = "";
            // A type outside 1 to 4 leaves cmd empty, and any row read would reuse the previous
            // item text.
            switch (g.tipoMacchine){
                case 1:
                    cmd = "SELECT causale,descrizione,flg_sottocausale,flg_chiusura_autom FROM causali_fermata where causale<=50 order by causale";
                    break;
                case 2:
                    cmd = "SELECT cau_id,cau_descr,caf_id FROM causali where cau_interv=0 order by cau_id";
                    break;

                case 3:
                    cmd = "SELECT causale,descrizione,caf_id FROM causali where tipo='0' order by causale";
                    break;
                case 4:
                    cmd = "SELECT cau_id,cau_descr,isAutomatica FROM OR_causali where isIntervento=0 order by cau_id";
                    break;
            }
            //Read causali fermata
            ResultSet rs = clsSQLServer.execSelect(conn,cmd);
            if (rs!=null){
                try {
                    String item = "";
                    String cmd2;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        switch (g.tipoMacchine){
                            case 1:
                                item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',"+rs.getString("flg_sottocausale")+","+rs.getString("flg_chiusura_autom");
                                break;
                            case 2:
                                item=rs.getString("cau_id")+",'"+String.valueOf(rs.getString("cau_descr")).replace("'", "''")+"',0,"+rs.getString("caf_id");
                                break;
                            case 3:
                                item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',0,"+rs.getString("caf_id");
                                break;
                            case 4:
                                item=rs.getString("cau_id")+",'"+String.valueOf(rs.getString("cau_descr")).replace("'", "''")+"',0,"+rs.getString("isAutomatica");
                                break;
                        }
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd2 = "delete from cfg_fermate";
                        eseguiSQL(cmd2);
                        for (int j = 0; j < list.size(); j++) {
                            cmd2 = "insert into cfg_fermate (fer_id,fer_descr,hasSot,fer_aut) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd2);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_fermate",ex.toString());
                }
            };
        }

        try {
            g.lstCauFer.clear();

            String query = "SELECT fer_id,fer_descr,fer_aut,hasSot,fer_descr1 FROM cfg_fermate order by fer_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            int nr=0;
            // Sized for every row and then trimmed to the selectable count. For example, fer_aut
            // values 0, 1, 0 give three entries in ferDescr and two in ferDescr1.
            String[] cauList = new String[Cursor.getCount()];
            g.ferDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsCauFer cau = new clsCauFer(Cursor.getInt(0), Cursor.getString(1),Cursor.getInt(2),Cursor.getString(3),Cursor.getString(4));
                g.lstCauFer.add(cau);
                g.ferDescr[i]=Cursor.getString(1);
                // Only non-automatic stop causes go into the selectable list
                if (Cursor.getInt(2)==0) {
                    cauList[nr]= Cursor.getString(1);
                    nr++;
                }
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            g.ferDescr1 = new String[nr];
            System.arraycopy(cauList, 0, g.ferDescr1, 0, nr);

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_causali_fermata", ex.toString());
        }

        return false;
    }

	/**
	 * Copies loom sub-causes for stops (causes up to 50) into cfg_sotFermate, then rebuilds
	 * lstSotFer and sotFerDescr. The secondary text is used only when linguaSel is 1 and
	 * sotFer_descr1 is not NULL; the server copy never fills it.
	 */
	public static Boolean carica_sottocausali_fermata(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            //Read sottocausali fermata
            ResultSet rs = clsSQLServer.execSelect(conn,"SELECT causale, sottocausale, descrizione FROM sottocausali_fermata where causale<=50 order by causale,sottocausale");
            if (rs!=null){
                try {
                    String item, cmd;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        item=rs.getString("causale")+","+rs.getString("sottocausale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"'";
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd = "delete from cfg_sotFermate";
                        eseguiSQL(cmd);
                        for (int j = 0; j < list.size(); j++) {
                            cmd = "insert into cfg_sotFermate (fer_id,sotFer_id,sotFer_descr) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_sottocausali_fermata",ex.toString());
                }
            };
        }

        try {
            g.lstSotFer.clear();

            String query = "SELECT fer_id,sotFer_id,sotFer_descr,sotFer_descr1 FROM cfg_sotFermate order by fer_id,sotFer_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.sotFerDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsSotFer cau = new clsSotFer(Cursor.getInt(0), Cursor.getInt(1),Cursor.getString(2),Cursor.getString(3));
                g.lstSotFer.add(cau);
                g.sotFerDescr[i]=Cursor.getString(2);
                if (g.linguaSel==1 && Cursor.getString(3)!=null){g.sotFerDescr[i]=Cursor.getString(3);}
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_sottocausali_fermata", ex.toString());
        }

        return false;

    }

    /**
     * Same two-phase pattern as the stop causes, for intervention causes. Type 1 takes causes
     * above 50 from the same table, and the other types write hasSot as 0, so only loom causes can
     * carry sub-causes.
     */
    public static Boolean carica_causali_intervento(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            String cmd = "";
            switch (g.tipoMacchine){
                case 1:
                    cmd = "SELECT causale, descrizione, flg_sottocausale FROM causali_fermata where causale>50 order by causale";
                    break;

                case 2:
                    cmd="SELECT cau_id,cau_descr from causali where cau_interv = 1 order by cau_id";
                    break;

                case 3:
                    cmd="SELECT causale,descrizione from causali where tipo='1' order by causale";
                    break;

                case 4:
                    cmd="SELECT cau_id,cau_descr from OR_causali where isIntervento = 1 order by cau_id";
                    break;

            }
            //Read causali intervento
            ResultSet rs = clsSQLServer.execSelect(conn,cmd);
            if (rs!=null){
                try {
                    String item = "";
                    String cmd2;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        switch (g.tipoMacchine){
                            case 1:
                                item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',"+rs.getString("flg_sottocausale");
                                break;

                            case 2:
                                item=rs.getString("cau_id")+",'"+String.valueOf(rs.getString("cau_descr")).replace("'", "''")+"',0";
                                break;

                            case 3:
                                item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',0";
                                break;

                            case 4:
                                item=rs.getString("cau_id")+",'"+String.valueOf(rs.getString("cau_descr")).replace("'", "''")+"',0";
                                break;

                        }
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd2 = "delete from cfg_interventi";
                        eseguiSQL(cmd2);
                        for (int j = 0; j < list.size(); j++) {
                            cmd2 = "insert into cfg_interventi (int_id,int_descr,hasSot) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd2);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_causali_intervento",ex.toString());
                }
            };
        }

        try {
            // Cleared and refilled before carica_sottocausali_intervento walks it, which is why
            // carica_tabelle and cmd_da_SQLServer call this method first.
            g.lstCauInt.clear();

            String query = "SELECT int_id,int_descr,hasSot,int_descr1 FROM cfg_interventi order by int_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.intDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsCauInt cau = new clsCauInt(Cursor.getInt(0), Cursor.getString(1),Cursor.getInt(2),Cursor.getString(3));
                g.lstCauInt.add(cau);
                g.intDescr[i]=Cursor.getString(1);
                if (g.linguaSel==1 && Cursor.getString(3)!=null){g.intDescr[i]=Cursor.getString(3);}
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_causali_intervento", ex.toString());
        }

        return false;

    }

    /**
     * Copies loom intervention sub-causes (causes above 50, excluding those with flg_no_invio set)
     * with their optional second description. It then rebuilds lstSotInt and lets each cause with
     * hasSot attach its own sub-causes.
     */
    public static Boolean carica_sottocausali_intervento(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            //Read Sotto Int
            ResultSet rs = clsSQLServer.execSelect(conn,"SELECT causale,sottocausale,descrizione,descrizione_agg FROM sottocausali_fermata WHERE causale>50 and flg_no_invio = 0 order by causale,sottocausale");
            if (rs!=null){
                try {
                    String item, cmd;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        // A null descrizione_agg is stored as SQL NULL, so the null check on
                        // sotInt_descr1 at reload falls back to sotInt_descr.
                        item=rs.getString("causale")+","+rs.getString("sottocausale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',"+(rs.getString("descrizione_agg")==null?"NULL":"'"+rs.getString("descrizione_agg").replace("'", "''")+"'");
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd = "delete from cfg_sotInterventi";
                        eseguiSQL(cmd);
                        for (int j = 0; j < list.size(); j++) {
                            cmd = "insert into cfg_sotInterventi (int_id,sotInt_id,sotInt_descr,sotInt_descr1) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_sottocausali_intervento",ex.toString());
                }
            };
        }

        try {
            g.lstSotInt.clear();

            String query = "SELECT int_id,sotInt_id,sotInt_descr,sotInt_descr1 FROM cfg_sotInterventi order by int_id,sotInt_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.sotIntDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsSotInt cau = new clsSotInt(Cursor.getInt(0), Cursor.getInt(1),Cursor.getString(2),Cursor.getString(3));
                g.lstSotInt.add(cau);
                g.sotIntDescr[i]=Cursor.getString(2);
                if (g.linguaSel==1 && Cursor.getString(3)!=null){g.sotIntDescr[i]=Cursor.getString(3);}
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            // Carico sottocausali per ogni causale
            for (int i = 0; i < g.lstCauInt.size(); i++) {
                // Runs after lstSotInt is rebuilt, and only for causes flagged with sub-causes.
                clsCauInt cau = g.lstCauInt.get(i);
                if (cau.hasSot==true){
                   cau.carica_sottocausali();
                }
            }

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_sottocausali_intervento", ex.toString());
        }

        return false;

    }

    /**
     * Finishing defect causes (tipo '2' in causali) copied into cfg_difetti_fin and rebuilt into
     * lstDifFin and difFinDescr. They carry no type, second text or points.
     */
    public static Boolean carica_difetti_fin(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            String cmd = "";

            cmd = "SELECT causale,descrizione FROM causali where tipo='2' order by causale";

            //Read difetti fin
            ResultSet rs = clsSQLServer.execSelect(conn,cmd);
            if (rs!=null){
                try {
                    String item = "";
                    String cmd2;

                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''");
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd2 = "delete from cfg_difetti_fin";
                        eseguiSQL(cmd2);
                        for (int j = 0; j < list.size(); j++) {
                            // The closing quote of the description is appended here
                            cmd2 = "insert into cfg_difetti_fin (cau_id,cau_descr) VALUES (" + list.get(j) + "')";
                            eseguiSQL(cmd2);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_difetti_fin",ex.toString());
                }
            };
        }

        try {
            g.lstDifFin.clear();

            String query = "SELECT cau_id,cau_descr FROM cfg_difetti_fin order by cau_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.difFinDescr = new String[Cursor.getCount()];

            g.writeError("Difetti fin","Nr. " + String.valueOf(Cursor.getCount()));

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                // The defect type, second description and points are fixed at 0, "" and 0 for
                // finishing defects.
                clsCauDif cau = new clsCauDif(Cursor.getInt(0), Cursor.getString(1),0,"",0);
                g.lstDifFin.add(cau);
                g.difFinDescr[i]=Cursor.getString(1);
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_difetti_fin", ex.toString());
        }

        return false;

    }

    /**
     * Specola defect causes from SP_difetti, copied with their type, second description and
     * points, then rebuilt into lstCauDif and difDescr.
     */
    public static Boolean carica_difetti(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            String cmd = "";

            cmd = "SELECT dif_id,dif_descr,dif_tipo,dif_descr1,dif_punti FROM SP_difetti order by dif_id";

            //Read difetti
            ResultSet rs = clsSQLServer.execSelect(conn,cmd);
            if (rs!=null){
                try {
                    String item = "";
                    String cmd2;

                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        // dif_tipo and dif_punti are unquoted numbers. A null dif_descr1 is stored
                        // as SQL NULL, so on reload the linguaSel==1 branch keeps dif_descr.
                        item=rs.getString("dif_id")+",'"+String.valueOf(rs.getString("dif_descr")).replace("'", "''")+"',"+rs.getString("dif_tipo")+","+(rs.getString("dif_descr1")==null?"NULL":"'"+rs.getString("dif_descr1").replace("'", "''")+"'")+","+rs.getString("dif_punti");
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd2 = "delete from cfg_difetti";
                        eseguiSQL(cmd2);
                        for (int j = 0; j < list.size(); j++) {
                            cmd2 = "insert into cfg_difetti (dif_id,dif_descr,dif_tipo,dif_descr1,dif_punti) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd2);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_difetti",ex.toString());
                }
            };
        }

        try {
            g.lstCauDif.clear();

            String query = "SELECT dif_id,dif_descr,dif_tipo,dif_descr1,dif_punti FROM cfg_difetti order by dif_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.difDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsCauDif dif = new clsCauDif(Cursor.getInt(0), Cursor.getString(1),Cursor.getInt(2),Cursor.getString(3), Cursor.getInt(4));
                g.lstCauDif.add(dif);
                g.difDescr[i]=Cursor.getString(1);
                // The secondary text replaces the primary one only when the second language is
                // selected and the column is not NULL.
                if (g.linguaSel==1 && Cursor.getString(3)!=null){g.difDescr[i]=Cursor.getString(3);}
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_difetti", ex.toString());
        }

        return false;

    }




    /**
     * Executes with bound arguments, so values need no quoting. Errors are only logged and nothing
     * is returned, so callers cannot tell that an insert failed.
     */
    private static void eseguiSQLConParametri(String sql, Object[] parametri) {
        try {
            myDataBase.execSQL(sql, parametri);
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal eseguiSQL", ex.toString());
        }
    }

    /**
     * Copies up to 50 enabled shifts from yesterday onward, then rebuilds g.lstTurni from the
     * cache ordered by day and shift. The tables, extra columns and filters depend on the machine
     * type, and type 4 also needs g.macSel for its mac_tipo filter.
     */
    public static Boolean carica_turni_abilitazione(Connection con) {
        globals g = globals.getInstance();

        if (con != null) {
            // turni from yesterday on
            String data = g.format_data_ora(g.get_datetime(System.currentTimeMillis() - (int) (1440L * 60 * 1000), true, true), true, false);
            // 1440L * 60 * 1000 is 86,400,000 ms, one day, which fits the int cast; the cutoff is
            // therefore this moment yesterday, formatted by globals.
            String macchine = "";
            if (g.tipoMacchine == 3)
                macchine = ",no_macchine";
            String tabella = "turni_abilitazione";
            if (g.tipoMacchine == 4)
                tabella = "OR_" + tabella;
            // SQL Server Convert style 101 gives mm/dd/yyyy and style 103 gives dd/mm/yyyy,
            // matching the formatoData setting that the local ordering below relies on.
            String formatoData = "101";
            if (g.formatoData.equals("DDMM"))
                formatoData = "103";
            String what = "SELECT TOP 50 tur_id,Convert(varchar(10),tab_giorno," + formatoData + ") as giorno,tab_inizio,tab_fine" + macchine + " FROM " + tabella + " WHERE tab_giorno >= " + data;
            if (g.tipoMacchine == 4)
                what += " AND mac_tipo = '" + (g.macSel.isOrditoio ? "O" : "I") + "'";
            what += " order by tab_giorno,tur_id";
            g.writeError("Turni_abilitazione", what);
            ResultSet rs = clsSQLServer.execSelect(con, what);

            Boolean trovati = false;
            ArrayList<Object[]> listaTurni = null;
            if (rs != null) {
                try {
                    listaTurni = new ArrayList<>();
                    while (rs.next()) {
                        String noMacchine;
                        // Only finishing machines select no_macchine; for other types an empty
                        // string is stored so the insert has five values.
                        if (g.tipoMacchine == 3)
                            noMacchine = String.valueOf(rs.getString("no_macchine"));
                        else
                            noMacchine = "";
                        Object[] riga = new Object[] {
                                String.valueOf(rs.getString("tur_id")),
                                String.valueOf(rs.getString("giorno")),
                                rs.getString("tab_inizio"),
                                rs.getString("tab_fine"),
                                noMacchine};
                        listaTurni.add(riga);
                        trovati = true;
                    }

                    // The cache is replaced only when the server returned rows; an empty or failed
                    // query keeps the previous shifts.
                    if (trovati) {
                        eseguiSQL("delete from cfg_turni_abilitazione");
                        for (int i = 0; i < listaTurni.size(); i++) {
                            eseguiSQLConParametri("insert into cfg_turni_abilitazione (tur_id,tab_giorno,tab_inizio,tab_fine,no_macchine) VALUES (?,?,?,?,?)", listaTurni.get(i));
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_turni_abilitazione", ex.toString());
                }
            }
        }

        try {
            String what;
            g.lstTurni.clear();
            what = "SELECT tab_inizio,tab_fine,tur_id,tab_giorno,no_macchine FROM cfg_turni_abilitazione order by ";
            // A dd/mm/yyyy text does not sort by date, so it is ordered by year (characters 7 to
            // 10), then month (4 and 5), then day (1 and 2).
            if (g.formatoData.equals("DDMM"))
                what += "Substr(tab_giorno,7,4),Substr(tab_giorno,4,2),SubStr(tab_giorno,1,2)";
            else
                what += "tab_giorno";
            what += ",tur_id";
            Cursor Cursor=myDataBase.rawQuery(what, null);
            if (Cursor.getCount() != 0) {
                for (int i = 0; i < Cursor.getCount(); i++) {
                    Cursor.moveToPosition(i);
                    clsTurno tur = new clsTurno(Cursor.getInt(0), Cursor.getInt(1), Cursor.getString(2), Cursor.getString(3),Cursor.getString(4));
                    g.lstTurni.add(tur);
                }
            }
            if (Cursor != null && !Cursor.isClosed()) {
                Cursor.close();
            }
            g.writeError("Turni_abilitazione","Nr. " + String.valueOf(g.lstTurni.size()));
            return true;
        } catch (Exception ex) {
            g.writeError("Fatal carica_turni_abilitazione", ex.toString());
            return false;
        }
    }

    /**
     * Copies operators of the given kind from the server into cfg_addetti, or into
     * cfg_addetti_specola for tipo 5. It then rebuilds either the specola list or the stop and
     * intervention lists. Each kind has its own query and rules for the isFer and isInt flags.
     */
    public static Boolean carica_addetti(Connection con,int tipo) {
        globals g = globals.getInstance();

        if (con != null) {

            String what = "";
            switch (tipo) {
                case 1:
                    what = "SELECT addetto,cognome,nome,password,isFer,isInt,sottocausale from addetti a inner join qualifiche b on a.qualifica=b.qualifica WHERE device = '" + String.valueOf(1) +"' order by cognome";
                    break;
                case 2:
                    what = "SELECT add_id,add_descr,add_pw from addetti order by add_descr";
                    break;
                case 3:
                    what = "SELECT addetto,descrizione,password,tipo from addetti WHERE tipo='1' or tipo='2' or tipo='3'";
                    break;
                case 4:
                    what = "SELECT add_id,add_descr,add_pw,isFer,isInt from OR_addetti a inner join OR_qualifiche b on a.qualifica=b.qualifica WHERE LTRIM(add_descr) <> '' order by add_descr";
                    break;
                case 5:
                    what = "SELECT add_id,add_descr,add_pw from SP_addetti order by add_descr";
                    break;
            }
            ResultSet rs = clsSQLServer.execSelect(con, what);

            Boolean trovati = false;
            ArrayList<Object[]> listaAddetti = null;
            if (rs != null) {
                try {
                    listaAddetti = new ArrayList<>();
                    Boolean fer, in, noFineTurno;
                    String id = "";
                    String des = "";
                    String pw = "";
                    // Changed to the specola table by the tipo 5 case; the same name is used for
                    // both the delete and the inserts.
                    String tab = "cfg_addetti";
                    while (rs.next()) {
                        fer = false;
                        in = false;
                        noFineTurno=false;
                        switch (tipo) {
                            case 1:
                                id = rs.getString("addetto");
                                // Commas and spaces are removed from surname and name, which are
                                // then joined with one space.
                                des = rs.getString("cognome").replace(",", "").replace(" ", "") + " " + rs.getString("nome").replace(",", "").replace(" ", "");
                                pw = "";
                                if (rs.getString("password") != null)
                                    pw = rs.getString("password");
                                fer=rs.getBoolean("isFer");
                                in=rs.getBoolean("isInt");
                                // A sottocausale of -1 on the qualification sets noFineTurno.
                                if (rs.getInt("sottocausale")== -1)
                                    noFineTurno=true;
                                break;
                            case 2:
                                id = rs.getString("add_id");
                                des = rs.getString("add_descr").replace(",", "");
                                pw = "";
                                if (rs.getString("add_pw") != null)
                                    pw = rs.getString("add_pw");

                                // Every operator except the ADDETTO_VUOTO placeholder gets both
                                // the stop and intervention flags.
                                if (id.equals(String.valueOf(costanti.ADDETTO_VUOTO))) {
                                    fer = false;
                                    in = false;
                                } else {
                                    fer = true;
                                    in = true;
                                }
                                break;
                            case 3:
                                id = rs.getString("addetto");
                                des = rs.getString("descrizione").replace(",", "");
                                pw = "";
                                if (rs.getString("password") != null)
                                    pw = rs.getString("password");

                                // Type codes map to flags: 1 stop, 2 intervention, 3 both; any
                                // other code leaves both false.
                                if ((rs.getString("tipo").equals("1")) || (rs.getString("tipo").equals("3")))
                                    fer=true;

                                if ((rs.getString("tipo").equals("2")) || (rs.getString("tipo").equals("3")))
                                    in=true;
                                break;
                            case 4:
                                id = rs.getString("add_id");
                                des = rs.getString("add_descr").replace(",", "");
                                pw = "";
                                if (rs.getString("add_pw") != null)
                                    pw = rs.getString("add_pw");
                                fer=rs.getBoolean("isFer");
                                in=rs.getBoolean("isInt");
                                break;
                            case 5:
                                id = rs.getString("add_id");
                                des = rs.getString("add_descr").replace(",", "");
                                pw = "";
                                if (rs.getString("add_pw") != null)
                                    pw = rs.getString("add_pw");
                                tab="cfg_addetti_specola";
                                break;

                        }
                        // The ids must parse as integers; the order of this array matches the
                        // placeholders of the insert below.
                        Object[] riga = new Object[] {Integer.parseInt(id.trim()), des, pw, (fer ? 1 : 0), (in ? 1 : 0), (noFineTurno ? 1 : 0)};
                        // Keeps the placeholder operator's description with its quotes doubled,
                        // ready to be used inside SQL text.
                        if (Integer.parseInt(id.trim()) == costanti.ADDETTO_VUOTO)
                            g.descrAddVuoto = des.replace("'", "''");
                        listaAddetti.add(riga);
                        trovati = true;
                    }
                    // The cached table is replaced only when the server returned operators.
                    if (trovati) {
                        eseguiSQL("delete from " + tab);
                        for (int i = 0; i < listaAddetti.size(); i++) {
                            eseguiSQLConParametri("insert into "+ tab + " (add_id,add_descr,add_pw,isFer,isInt,noFineTurno) VALUES (?,?,?,?,?,?)", listaAddetti.get(i));
                        }
                    }

                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_addetti", ex.toString());
                }
            }

        }

        try {

            String tab = "cfg_addetti";
            if (tipo == 5)
                tab="cfg_addetti_specola";
            Cursor Cursor = myDataBase.rawQuery("SELECT add_id,add_descr,add_pw,isFer,isInt,noFineTurno FROM " + tab + " order by add_descr", null);

            if (tipo == 5) {
                g.lstAddSpe.clear();
                g.addSpeDescr = new String[Cursor.getCount()];
            }
            else {
                g.lstAddFer.clear();
                g.lstAddInt.clear();
            }

            String[] addFerDescr = new String[Cursor.getCount()];
            String[] addIntDescr = new String[Cursor.getCount()];
            int countFer = 0;
            int countInt = 0;
            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                if (tipo == 5) {
                    clsAddSpe add = new clsAddSpe(Cursor.getInt(0), Cursor.getString(1));
                    g.lstAddSpe.add(add);
                    g.addSpeDescr[i] = Cursor.getString(1);
                }
                else {
                    // An operator flagged for both stops and interventions appears in both lists.
                    clsAdd add = new clsAdd(Cursor.getInt(0), Cursor.getString(1), Cursor.getString(2),Cursor.getInt(3), Cursor.getInt(4), Cursor.getInt(5));
                    if (Cursor.getInt(3) == 1) {
                        g.lstAddFer.add(add);
                        addFerDescr[countFer] = Cursor.getString(1);
                        countFer++;
                    }
                    if (Cursor.getInt(4) == 1) {
                        g.lstAddInt.add(add);
                        addIntDescr[countInt] = Cursor.getString(1);
                        countInt++;
                    }
                }

            }
            if (Cursor != null && !Cursor.isClosed()) {
                Cursor.close();
            }

            if (tipo != 5) {
                // The descriptions are collected into arrays sized for every row, then trimmed to
                // the number actually kept.
                g.addFerDescr = Arrays.copyOf(addFerDescr, countFer);
                g.addIntDescr = Arrays.copyOf(addIntDescr, countInt);
            }

            return true;
        } catch (Exception ex) {
            g.writeError("Fatal carica_addetti", ex.toString());
            return false;
        }
    }

    /**
     * Copies all warping phases from OR_FASI into cfg_fasi_pre, then attaches each machine's
     * phases from the cache. Each phase is appended to lstFasi, which is not cleared here.
     * faseProd ends as the last phase flagged as production, and fasiXlista holds "fase -
     * description" labels.
     */
    public static Boolean carica_fasi(Connection con) {
        globals g = globals.getInstance();
        if (con != null) {

            String what = "SELECT mac_id,fase,descrizione,sempre,tipo,cau_id from OR_FASI ORDER BY mac_id,fase";
            ResultSet rs = clsSQLServer.execSelect(con, what);
            Boolean trovati = false;
            ArrayList<Object[]> listaFasi = null;
            if (rs != null) {
                try {
                    listaFasi = new ArrayList<>();

                    while (rs.next()) {
                        Object[] riga = new Object[] {
                                String.valueOf(rs.getString("mac_id")),
                                rs.getString("fase"),
                                String.valueOf(rs.getString("descrizione")),
                                rs.getString("sempre"),
                                rs.getString("tipo"),
                                rs.getString("cau_id")};
                        listaFasi.add(riga);
                        trovati = true;
                    }
                    if (trovati) {
                        eseguiSQL("delete from cfg_fasi_pre");
                        for (int i = 0; i < listaFasi.size(); i++) {
                            eseguiSQLConParametri("insert into cfg_fasi_pre (mac,fase,descrizione,sempre,tipo,fer_id) VALUES (?,?,?,?,?,?)", listaFasi.get(i));
                        }
                    }

                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_fasi", ex.toString());
                }
            }

        }
        try {
            for (int i=0;i<g.lstMac.size(); i++) {
                clsMacchina mac=g.lstMac.get(i);
                Cursor Cursor = myDataBase.rawQuery("SELECT fase,descrizione,sempre,tipo,fer_id FROM cfg_fasi_pre WHERE mac=? order by fase", new String[] {String.valueOf(mac.macchina)});
                mac.fasiXlista = new String[Cursor.getCount()];
                for (int j=0; j < Cursor.getCount(); j++) {
                    Cursor.moveToPosition(j);
                    clsFasiPre fas=new clsFasiPre(Cursor.getInt(0),Cursor.getString(1),Cursor.getInt(2),Cursor.getInt(3),Cursor.getInt(4));
                    mac.lstFasi.add(fas);
                    if (fas.isProduzione)
                        mac.faseProd=fas.fase;
                    // A phase 3 described as "X" gives the label "3 - X".
                    mac.fasiXlista[j]=fas.fase + " - " + fas.descr;
                }
                if (Cursor != null && !Cursor.isClosed()) {
                    Cursor.close();
                }
            }

            return true;
        } catch (Exception ex) {
            g.writeError("Fatal carica_fasi", ex.toString());
            return false;
        }
    }

    /**
     * Copies the not-yet-started, single pieces scheduled on one loom from the server into
     * cfg_pezze_telaio, replacing that loom's rows. It always returns true, even when the query
     * fails.
     */
    public static Boolean carica_pezze_sched(String macchina, Connection con) {
        globals g = globals.getInstance();
        if (con != null) {
            g.writeError("carica_pezze_sched",macchina);
            String what;
            what="Select telaio,pezza,subbio,ordine,a.articolo,variante,mt_teorici,dens_prev,nr_capi,descrizione,Convert(varchar(6),dt_iniz_prod_prev,12) as inizioPrev,Convert(varchar(20),dt_iniz_prod_prev,14) as oraInizioPrev from pezze a ";
            what+="LEFT JOIN art_val_std b ON a.articolo=b.articolo where telaio = ? and dt_inizio_prod is null and flg_multipla = 0 order by subbio,pezza";
            ResultSet rs = null;
            try {
                PreparedStatement ps = con.prepareStatement(what);
                ps.setString(1, String.valueOf(macchina));
                rs = ps.executeQuery();
            } catch (java.sql.SQLException ex) {
                g.writeError("Fatal carica_pezze_sched", ex.toString());
            }


            ArrayList<Object[]> lst = null;
            if (rs != null) {
                try {
                    lst = new ArrayList<>();

                    while (rs.next()) {
                        // The order matches the insert placeholders. mt_teorici is divided by
                        // 1000, so 125500 becomes 125.5. The planned start is the Convert style 12
                        // date (yymmdd) followed by the first eight characters of style 14 without
                        // colons, so "09:30:00:000" adds "093000".
                        Object[] riga = new Object[] {
                                String.valueOf(rs.getString("telaio")),
                                String.valueOf(rs.getString("pezza")),
                                rs.getInt("subbio"),
                                rs.getInt("ordine"),
                                rs.getString("articolo") + (rs.getString("descrizione")==null ? "" :" - " + globals.rtrim(rs.getString("descrizione").replace("'",""))),
                                String.valueOf(rs.getString("variante")),
                                (double)rs.getInt("mt_teorici")/1000,
                                rs.getInt("dens_prev"),
                                (rs.getString("inizioPrev")==null ? "" : rs.getString("inizioPrev")) + (rs.getString("oraInizioPrev")==null ? "" : rs.getString("oraInizioPrev").substring(0,8).replace(":","")),
                                rs.getInt("nr_capi")};

                        lst.add(riga);

                        g.writeError("carica_pezze_sched","Schedulata Pezza " + rs.getString("pezza") + " Subbio " + rs.getString("subbio"));
                    }
                    // Runs even when the query returned no rows, so an empty server schedule
                    // clears the loom's cached pieces.
                    eseguiSQLConParametri("delete from cfg_pezze_telaio where telaio = ?", new Object[] {String.valueOf(macchina)});
                    for (int i = 0; i < lst.size(); i++) {
                        eseguiSQLConParametri("insert into cfg_pezze_telaio (telaio,pezza,subbio,ordine,articolo,variante,metri,densita,inizio_previsto,nrCapi) VALUES (?,?,?,?,?,?,?,?,?,?)", lst.get(i));
                    }

                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_pezze_sched", ex.toString());
                }
            }

        }

        return true;

    }

    /**
     * Rebuilds g.lstPezzeTel and the per-subbio totals in g.lstSubbi from the cache, for the
     * selected loom only, or for every loom when none is selected. Rows are ordered by subbio, so
     * each change of subbio closes the totals of the previous one.
     */
    public static Boolean carica_pezze_sched_sel() {
        globals g = globals.getInstance();
        try {
            g.lstPezzeTel.clear();
            g.lstSubbi.clear();
            String what = "SELECT pezza,subbio,ordine,articolo,variante,metri,densita,inizio_previsto,nrCapi from cfg_pezze_telaio";
            String[] parametri = null;
            if (g.macSel != null) {
                what += " WHERE telaio = ?";
                parametri = new String[] {String.valueOf(g.macSel.macchina)};
            }
            Cursor Cursor = myDataBase.rawQuery(what + " order by subbio,pezza", parametri);
            int subAtt = 0;
            float mtAtt = 0;
            int nrPez = 0;
            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsPezzaTel pez = new clsPezzaTel(Cursor.getString(0), Cursor.getInt(1), Cursor.getString(2), Cursor.getString(3), Cursor.getString(4), Cursor.getFloat(5), Cursor.getFloat(6), Cursor.getString(7),Cursor.getInt(8));

                // a new subbio starts: store the totals of the previous one
                if (subAtt != Cursor.getInt(1)) {
                    // The totals of a subbio are stored when the next one starts and, for the last
                    // one, after the loop. For example, subbio 1 with 10.0 and 20.0 metres and
                    // subbio 2 with 5.0 give (1, 2 pieces, 30.0) and (2, 1 piece, 5.0). Rows with
                    // subbio 0 are listed as pieces but produce no totals entry.
                    if (subAtt > 0) {
                        clsSubbio sub = new clsSubbio(subAtt, nrPez, mtAtt);
                        g.lstSubbi.add(sub);
                    }
                    subAtt = Cursor.getInt(1);
                    mtAtt = 0;
                    nrPez = 0;
                }
                mtAtt = mtAtt + Cursor.getFloat(5);
                nrPez++;
                g.lstPezzeTel.add(pez);
            }
            if (subAtt > 0) {
                clsSubbio sub = new clsSubbio(subAtt, nrPez, mtAtt);
                g.lstSubbi.add(sub);
            }

            if (Cursor != null && !Cursor.isClosed()) {
                Cursor.close();
            }
            return true;
        } catch (Exception ex) {
            g.writeError("Fatal carica_pezze_sched_sel", ex.toString());
            return false;
        }
    }


 

	/**
	 * Runs a server query with every parameter bound as a string, starting at position 1. A null
	 * connection or an SQL error gives null, which callers treat as "no data".
	 */
	private static ResultSet execSelectParams(Connection conn, String sql, String... params) {
		if (conn == null) {
			return null;
		}
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeQuery();
		} catch (java.sql.SQLException e) {
			globals.getInstance().writeError("execSelectParams", e.toString());
			return null;
		}
	}
    
    /**
     * For each machine, restores the loom piece still in production from the dati_pezze_telaio
     * rows with NULL fine, newest first. It does so only when the database already existed. A row
     * is loaded only while g.check_in_prod(mac) is false; any row met afterwards is deleted.
     */
    public void carica_pezze_tel_in_prod(Connection mConnection)
    {
    	globals g = globals.getInstance();
    	clsMacchina mac;

		try {
		  	for(int i=0;i<g.lstMac.size();i++) {
		  		 mac=g.lstMac.get(i);
		  		
		  		 if(dbExist){
					g.writeError("carica_pezze_tel_in_prod", "Cerco pezza in produzione telaio " + mac.macchina);
			    
					Cursor cursor = myDataBase.rawQuery("SELECT pezza,subbio,inizio," +
														"add_id,tOss,tPrd,tFer,tMan,tOrd," +
														"tTra,tTra2,tNCod,tAltre,nMan,nOrd," +
														"nTra,nTra2,nNCod,nAltre,battute," +
														"metri,metriTeorici,densita,trama1,"+
														"trama2,trama3,articolo,variante,"+
														"ordine,tipo,nrCapi,telaio,inizio_previsto,pezzaMadre" +
														" from dati_pezze_telaio " +
														"WHERE fine is null and telaio = ? " +
														"order by telaio,inizio desc", new String[]{mac.macchina});
					
					if(cursor.getCount() ==   0){
						g.writeError("carica_pezze_tel_in_prod", "Nessuna pezza in produzione telaio " + mac.macchina);
					}else{
					for(int x=0;x<cursor.getCount(); x++){
					    cursor.moveToPosition(x);
					    
					    if(!g.check_in_prod(mac)){
		 		        	g.writeError("carica_pezze_tel_in_prod", "Pezza " + cursor.getString(0) + " in produzione telaio " + mac.macchina);
		 		        	
		 		        	// Column positions: 31 telaio, 0 pezza, 29 tipo, 1 subbio, 3 add_id,
		 		        	// 21 and 22 theoretical metres and density, 23 to 25 weft lots, 26 to
		 		        	// 28 article, variant and order, 30 nrCapi, 32 planned start, 33
		 		        	// mother piece.
		 		        	mac.datiPez.init_dati(cursor.getString(31), cursor.getString(0), cursor.getString(29), 
		 		                                  cursor.getInt(1), cursor.getInt(3), 
		 		                                  cursor.getFloat(21), cursor.getFloat(22), 
		     					    			  cursor.getString(23), cursor.getString(24), cursor.getString(25),
		     					    			  cursor.getString(26), cursor.getString(27), cursor.getString(28), 
		     					    			  cursor.getInt(30), cursor.getString(32), cursor.getString(33)
		     					    			  );
		 		        	mac.datiPez.inizio = cursor.getString(2);
		 		            mac.datiPez.tOss = cursor.getInt(4); 
		 		            mac.datiPez.tPrd = cursor.getInt(5); 
		 		            mac.datiPez.tFer = cursor.getInt(6); 
		 		            mac.datiPez.tMan = cursor.getInt(7); 
		 		            mac.datiPez.tOrd = cursor.getInt(8);
		 		            mac.datiPez.tTra = cursor.getInt(9);
		 		            mac.datiPez.tTra2 = cursor.getInt(10);
		 		            mac.datiPez.tNCod = cursor.getInt(11);
		 		            mac.datiPez.tAltre = cursor.getInt(12);
		 		            mac.datiPez.nMan = cursor.getInt(13); 
		 		            mac.datiPez.nOrd = cursor.getInt(14);
		 		            mac.datiPez.nTra = cursor.getInt(15);
		 		            mac.datiPez.nTra2 = cursor.getInt(16);
		 		            mac.datiPez.nNCod = cursor.getInt(17);
		 		            mac.datiPez.nAltre = cursor.getInt(18); 
		 		            mac.datiPez.battute = cursor.getInt(19); 
		 		            mac.datiPez.metri = cursor.getInt(20);	
					    }else{
					    	g.writeError("carica_pezze_tel_in_prod Fatal: telaio " + cursor.getString(31), "in produzione pezza " + cursor.getString(0));
					    	
					    	// The delete filters on the piece code alone, so it removes that
					    	// code's row for every loom.
					    	String sql = "delete from dati_pezze_telaio WHERE pezza = ?";
		    				
		    				myDataBase.execSQL(sql, new Object[]{cursor.getString(0)});
					    }
					   
		            }
					}
					
					if (cursor != null && !cursor.isClosed()){
						cursor.close();
					}
		  		 }
			}
		  	 
		} catch (Exception e) {
			g.writeError("Fatal carica_pezze_tel_in_prod", e.toString());
		}
    }
    
    
    
/**
 * For each machine, restores the newest director record and its dispositions from the cache,
 * deletes older director records, and aligns mac.dsr with the next director number. Machines
 * flagged noMarcia are put in the running state once a record is found.
 */
public void carica_dsp_fil_in_prod(Connection mConnection)
{
	globals g = globals.getInstance();
	clsMacchina mac;

	try{
	  	for(int i=0;i<g.lstMac.size();i++) {
	  		 mac=g.lstMac.get(i);
	  		 
	  		// Reset first so that a machine with no cached record keeps 0 and skips the restore
	  		// below.
	  		mac.ric.dsr=0;

	  		 Cursor cursor = myDataBase.rawQuery("select dsr," +
													"inizio," +
													"mt," +
													"out," +
													"tOss," +
													"tFer," +
													"nFer," +
													"t1," +
													"n1," +
													"t2," +
													"n2," +
													"t3," +
													"n3," +
													"t4," +
													"n4," +
													"t5," +
													"n5," +
													"t6," +
													"n6," +
													"t7," +
													"n7," +
													"t8," +
													"n8 " +
													" from dati_ric_fil " +
													" WHERE mac = ? " +
													"order by dsr desc", new String[]{mac.macchina});
					    
					    if(cursor.getCount() > 0){
					    	cursor.moveToPosition(0);
						    
					    	mac.ric.init_dati(cursor.getInt(0),
					    						cursor.getString(1),
					    						cursor.getFloat(2),
					    						cursor.getInt(3),
					    						cursor.getInt(4),
					    						cursor.getInt(5),
					    						cursor.getInt(6),
					    						cursor.getInt(7),
					    						cursor.getInt(8),
					    						cursor.getInt(9),
					    						cursor.getInt(10),
					    						cursor.getInt(11),
					    						cursor.getInt(12),
					    						cursor.getInt(13),
					    						cursor.getInt(14),
					    						cursor.getInt(15),
					    						cursor.getInt(16),
					    						cursor.getInt(17),
					    						cursor.getInt(18),
					    						cursor.getInt(19),
					    						cursor.getInt(20),
					    						cursor.getInt(21),
					    						cursor.getInt(22)
					    					);
					    	
					    	g.writeError("Macchina " + mac.macchina, "Aperta dsr " + String.valueOf(mac.ric.dsr));
					    	
						}
					    
		        	if (cursor != null && !cursor.isClosed()){
		    			cursor.close();
		    		}	    
		    		
		    		
		    		if(mac.ric.dsr > 0){
		    			// The next director is one above the restored one; for example, a restored
		    			// dsr of 41 sets mac.dsr to 42.
		    			if(mac.dsr != (mac.ric.dsr+1)){
		    				g.writeError("Carica_dsp_fil_in_prod", "Correggo dsr da " + String.valueOf(mac.dsr) +
		    						              " a " + String.valueOf(mac.ric.dsr+1));
		    				
		    				mac.dsr = mac.ric.dsr + 1;
		    			}
		    			
		    			String sql = "delete from dati_ric_fil WHERE mac = ?" +
		    								" and dsr <> ?";
		    				
						// Keeps only the restored director's rows for this machine.
						myDataBase.execSQL(sql, new Object[]{mac.macchina, mac.ric.dsr});
						
						cursor = myDataBase.rawQuery("Select fittizia," +
													"dsp," +
													"sigla," +
													"rigo," +
													"lav," +
													"lavDescr," +
													"articolo," +
													"colore," +														
													"partita," +
													"inizio," +
													"out," +
													"titolo," +
													"kg," +
													"kg_disposti," +
													"rilav," +
													"gr_rocca," +
													"sezione " +													
													"from dati_dsp_fil " +
													"WHERE mac = ?" + 
													" and dsr = ?"  +
													" order by inizio", new String[]{mac.macchina, String.valueOf(mac.ric.dsr)});
					    
					    if(cursor.getCount() > 0){
					    	for(int j=0;j<cursor.getCount();j++){ 
					    		cursor.moveToPosition(j);
					          
					    		clsDatiDspFil dsp = new clsDatiDspFil();
					     
					    		g.writeError("dsr " + String.valueOf(mac.ric.dsr) , "dsp " + cursor.getString(1) + cursor.getString(2) + "kg " + String.valueOf(cursor.getFloat(11)));
					    		
					    		dsp.init_dati(cursor.getInt(0),
					    						cursor.getString(1),
					    						cursor.getString(2),
					    						cursor.getInt(3),
					    						cursor.getInt(4),
					    						cursor.getString(5),
					    						cursor.getString(6),
					    						cursor.getString(7),
					    						cursor.getString(8),
					    						cursor.getString(9),	
					    						cursor.getInt(10),
					    						cursor.getFloat(11),
					    						cursor.getFloat(12),
					    						cursor.getFloat(13),
					    						cursor.getInt(14),
					    						cursor.getFloat(15),					    						
					    						cursor.getInt(16)
					    					);
					    		
					    		// Dispositions are appended in start order to the restored
					    		// record's list.
					    		mac.ric.lstDspFil.add(dsp);
					    		
					    	}
						}
					    
		        	if (cursor != null && !cursor.isClosed()){
		    			cursor.close();
		    		}	
					    
					    if(mac.noMarcia == true){
					    	mac.datiFer.id = g.stato_marcia;
					    	
					    	g.writeError("Macchina " + mac.macchina, "stato marcia per disp. in lavoro");
					    }
		    		}	
	  		}	  		
		}catch (Exception e) {
			g.writeError("Fatal carica_dsp_fil_in_prod", e.toString());
		}
}

/**
 * Loads each machine's allowed processing codes and descriptions for its group. A true dbExist
 * runs the query on the server connection; otherwise the same query runs on the local database.
 * From carica_tabelle it is reached only with dbExist true and a connection.
 */
public void carica_lav_fin(Connection mConnection)
{
	globals g = globals.getInstance();
	clsMacchina mac;
	    	
	try{
	  	for(int i=0;i<g.lstMac.size();i++) {
	  		 mac=g.lstMac.get(i);
	  		
	  		 if(dbExist){
	  			ResultSet rs = execSelectParams(mConnection,"Select a.lavorazione,b.descrizione from gruppi_lavorazioni a INNER JOIN lavoraz_reparti b ON a.ditta=b.ditta AND a.lavorazione=b.lavorazione WHERE a.gruppo = ? order by lavorazione", mac.gruppo);
	  			
	  			if (rs != null) {
					ArrayList<String> cod = new ArrayList<String>();
					ArrayList<String> dsc = new ArrayList<String>();
						
					while (rs.next()) {
						cod.add(rs.getString("lavorazione"));
						dsc.add(rs.getString("descrizione"));
					}
					rs.close();
					
					// Both arrays are sized by the code list, so they stay aligned index by index.
					mac.lstLavCod = new String[cod.size()];
					mac.lstLavDescr = new String[cod.size()];
						
					for(int j=0;j<cod.size();j++){
						mac.lstLavCod[j] = cod.get(j);
						mac.lstLavDescr[j] = dsc.get(j);
							
					}
					g.writeError("Mac. " + mac.macchina, String.valueOf(cod.size()) + " lavorazioni");
				}
	  		 }else{

	  			 String query = "select a.lavorazione,b.descrizione from gruppi_lavorazioni a INNER JOIN lavoraz_reparti b ON a.ditta=b.ditta AND a.lavorazione=b.lavorazione WHERE a.gruppo = ? order by lavorazione";
	  			 
	  			 Cursor cursor = myDataBase.rawQuery(query, new String[]{mac.gruppo});
	  			 
	  			 if(cursor.getCount() > 0){
	  				 mac.lstLavCod = new String[cursor.getCount()];
					 mac.lstLavDescr = new String[cursor.getCount()];
					 
					 for(int j=0;j<cursor.getCount(); j++){
						 
						 cursor.moveToPosition(j);
					    
						 mac.lstLavCod[j] = cursor.getString(0);
						 mac.lstLavDescr[j] = cursor.getString(1);
						 
					 }
	  			 }
	  			 
	  			 cursor.close();
				}
	  		}
	  	 
		} catch (Exception e) {
			g.writeError("Fatal carica_lav_fin", e.toString());
		}
}

/**
 * For each finishing machine, restores the exit cart, then the cached dispositions split by their
 * gest value, and the queued dispositions. With lineeMaiano it also reads the last completed
 * disposition from the server. A machine with no length and no active disposition that is running
 * is finally put into a stop.
 */
public void carica_dsp_fin_in_prod(Connection mConnection){
	
	globals g = globals.getInstance();
	clsMacchina mac;

try{
  	for(int i=0;i<g.lstMac.size();i++) {
  		 mac=g.lstMac.get(i);
  		 
  		 // The cart comes from the most recent dati_carrelli row; with no row, carUsc keeps its
  		 // current data.
  		 if(mac.isCarUsc){
  			 Cursor cursor = myDataBase.rawQuery("select carrello,nDsp,tOss,tPrd,tFer,tVar,tAtt,nFer,nVar,nAtt,metri from dati_carrelli where macchina = ? order by inizio desc", new String[]{mac.macchina});
  			 
  			 if(cursor.getCount() > 0){
  				 cursor.moveToPosition(0);
  				 
  				 mac.carUsc.init_dati(cursor.getInt(0),
	    								cursor.getInt(1),
	    								cursor.getInt(2),
	    								cursor.getInt(3),
	    								cursor.getInt(4),
	    								cursor.getInt(5),
	    								cursor.getInt(6),
	    								cursor.getInt(7),
	    								cursor.getInt(8),
	    								cursor.getInt(9),
	    								cursor.getFloat(10) 								
	    					);
  			 }
  			 cursor.close();
  		 }

  		 if(dbExist){
  			 //db locale
		  	 Cursor cursor = myDataBase.rawQuery("select dit," +
		  										"rep," +
		  										"num," +
		  										"prg," +
		  										"pezza," +
		  										"progressivo," +
		  										"lavorazione," +
		  										"lavDescr," +
		  										"lavDopo," +
		  										"prgDopo," +
		  										"articolo," +
		  										"colore," +
		  										"mtDisposti," +
		  										"kgDisposti," +
		  										"carrello," +
		  										"inizio," +
		  										"tOss," +
		  										"tPrd," +
		  										"tFer," +
		  										"tVar," +
		  										"tAtt," +
		  										"nFer," +
		  										"nVar," +
		  										"nAtt," +
		  										"metri," +
		  										"mtFine," +
		  										"rilav," +
		  										"nrRotoli," +
		  										"gest," +
		  										"inizioRotolo," +
		  										"colli," +
		  										"altezza," +
		  										"lunghezza," +
		  										"numero," +
		  										"pesomt2," +
		  										"um," +
		  										"chili " +		  											
		  										" from dati_dsp_fin "+
		  										"WHERE macchina = ? order by inizio", new String[]{mac.macchina});
  			 
  			 for(int j=0;j<cursor.getCount(); j++){
  		          
		          cursor.moveToPosition(j);
		          
		          clsDatiDspFin dsp = new clsDatiDspFin();
		     
		          dsp.init_dati( cursor.getString(0),
		          				 cursor.getString(1),
		          				 cursor.getString(2),
		          				 cursor.getString(3),
		          				 cursor.getInt(4),					            		 
		          				 cursor.getInt(5),
		          				 cursor.getInt(6),
		          				 cursor.getString(7),
		          				 cursor.getInt(8),
		          				 cursor.getInt(9),
		          				 cursor.getString(10),
		          				 cursor.getString(11),
		          				 cursor.getFloat(12),
		          				 cursor.getFloat(13),
		          				 cursor.getInt(14),
		          				 cursor.getString(15),
		          				 cursor.getInt(16),
		          				 cursor.getInt(17),
		          				 cursor.getInt(18),
		          				 cursor.getInt(19),
		          				 cursor.getInt(20),
		          				 cursor.getInt(21),
		          				 cursor.getInt(22),
		          				 cursor.getInt(23),
		          				 cursor.getFloat(24),
		          				 cursor.getFloat(25),
		          				 cursor.getString(26),
		          				 cursor.getInt(27),
		          				 cursor.getString(28),
		          				 cursor.getString(29),
		          				 cursor.getInt(30),
		          				 cursor.getInt(31),
		          				 cursor.getInt(32),
		          				 cursor.getInt(33),
		          				 cursor.getInt(34),
		          				 cursor.getString(35),
		
		          				 cursor.getFloat(25),
		          				 cursor.getFloat(36),
		          				 
		          				 //valori non nel db
		          				 "",
		          				 ""
  						   );
		          
		          // gest "2" is an active disposition and "9" an exited one; rows with other
		          // values are built but not kept.
		          if(cursor.getString(28).equals("2")){   
		        	  mac.lstDspFin.add(dsp);

		        	  // Only active dispositions get the server totals and descriptions, and only
		        	  // with a connection; offline their article and colour descriptions stay as
		        	  // the empty strings passed above.
		        	  if(mConnection != null){
		        		  
		        		  if(g.prm.lineeMaiano){
		        			  ResultSet rs = execSelectParams(mConnection, "select count(pezza) as numero,Sum(chili) as kg,Sum(metri) as mt from disp_pezze WHERE dsp_dit = ? and dsp_rep = ? and dsp_num = ? and dsp_prg = ?", cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		        			  	
		  	      			if (rs != null) {
		  	      				
		  						if (rs.next()) {
		  							dsp.nrColliTot = rs.getInt("numero");
		  							dsp.chiliTot = rs.getFloat("kg");
		  							dsp.metriTot = rs.getFloat("mt");
		  						}
		  						rs.close();
		  					}
		        		  }

		        		  ResultSet rs = execSelectParams(mConnection, "Select descrizione from articoli Where ditta = ? AND articolo = ?", cursor.getString(0), dsp.articolo);
		   
		        		  if (rs != null) {
		        			  if (rs.next()) {

		        				  dsp.art_descr = rs.getString("descrizione");
		        			  }

		        			  rs.close();
		        		  }
		        	
		        		  // The colour description is read only for language 'IT'.
		        		  rs = execSelectParams(mConnection, "Select descrizione from colori Where ditta = ? AND articolo = ? AND colore = ? AND LINGUA = 'IT'", cursor.getString(0), dsp.articolo, dsp.colore);
	        		  	
		        		  if (rs != null) {
		        			  if (rs.next()) {

		        				  dsp.col_descr = rs.getString("descrizione");
		        			  }

		        			  rs.close();
		        		  }
	        		  }
		          }else if(cursor.getString(28).equals("9")){   
		        	  mac.lstDspFinUsc.add(dsp);
		          }
  			 }
  			 
  			if (cursor != null && !cursor.isClosed()){
    			cursor.close();
    		}

  			
  			 if(mac.isInCoda){
  				cursor = myDataBase.rawQuery("select dit," +
												"rep," +
												"num," +
												"prg," +
												"pezza," +
												"progressivo," +
												"lavorazione," +
												"lavDescr," +
												"prgDopo," +
												"lavDopo," +
												"articolo," +
												"colore," +
												"mtDisposti," +
												"data " +
												"from dati_dsp_fin_in_coda " +
												"WHERE macchina = ? order by data", new String[]{mac.macchina});
  				 
  				 for(int j=0;j<cursor.getCount(); j++){
	  		          
	 		          cursor.moveToPosition(j);
	 		          
	 		          clsDatiDspFin dsp = new clsDatiDspFin();
	 		     
	 		          // This overload takes the in-coda columns, where prgDopo comes before
	 		          // lavDopo, the reverse of the dati_dsp_fin query. Indices here must follow
	 		          // this select, not the one above; the in-coda table has no raw metres or
	 		          // kg, so they are 0.
	 		          dsp.init_dati(cursor.getString(0),
	 		        		  		cursor.getString(1),
	 		        		  		cursor.getString(2),
	 		        		  		cursor.getString(3),
	 		        		  		cursor.getFloat(12),
	 		        		  		0,
	 		        		  		0,
	 		        		  		cursor.getInt(4),
	 		        		  		cursor.getInt(6),
	 		        		  		cursor.getString(7),
	 		        		  		cursor.getInt(5),
	 		        		  		cursor.getInt(9),
	 		        		  		cursor.getInt(8),
	 		        		  		cursor.getString(10),
	 		        		  		cursor.getString(11)
  						   		);
	 		          
	 		          mac.lstDspFinCoda.add(dsp);	 		          
  				 }
  				if (cursor != null && !cursor.isClosed()){
        			cursor.close();
        		}

  			 } //if(mac.isInCoda){
		  	
  		 } //if(dbExist){
  		 
  		 if(g.prm.lineeMaiano){
  			 ResultSet rs = execSelectParams(mConnection, "select TOP 1 dsp_rep,dsp_num,dsp_prg,dt_fine from disp_macchina WHERE macchina = ? ORDER BY dt_fine desc", mac.macchina);
  			 
  			 if(rs != null){
				 if (rs.next()) {
					  SimpleDateFormat dt2 = new SimpleDateFormat("yyMMdd");
					  SimpleDateFormat dt3 = new SimpleDateFormat("HHmmss");
					  
					  // The end time is stored as a yyMMdd date followed by HHmmss, twelve digits;
					  // for example, an end at 14:05:09 ends in "140509".
					  mac.fineUltima = dt2.format(rs.getDate("dt_fine")) + dt3.format(rs.getTime("dt_fine"));
					  
					  mac.dispoUltima = g.cod_dsp_fin(rs.getString("dsp_rep"),rs.getString("dsp_num"),rs.getString("dsp_prg"));
				  }
			         
				 rs.close();
  			 }
			     
  			 // Machines "6" and "7" also read their recipe after the last disposition is known.
  			 if((mac.macchina.equals("6")) || (mac.macchina.equals("7"))){
  				 mac.leggi_ricetta_linea_6_7();
  			 }	  			
  		 }
		  	
  		 // Applies only without lineeMaiano: a machine of zero length with no active disposition
  		 // cannot stay running, so a stop with cause 0 is opened, wrapped in the updateStato and
  		 // updateStatoEnd flags.
  		 if(mac.lunghezza == 0 && !g.prm.lineeMaiano){
  			 if(mac.lstDspFin.size() == 0){
  				 if(mac.datiFer.id== g.stato_marcia){
  					mac.updateStato = true;
  					 mac.datiFer.apri_fermata(0,0,mac);
  					mac.updateStatoEnd = true;
  				 }
  			 }
  		 }
		    	
	  }
} catch (Exception e) {
	g.writeError("Fatal carica_dsp_fin_in_prod", e.toString());
}
}




    /**
     * Loads the scheduled warping groups of each machine, from the server when connected,
     * rewriting the cache, or from the cache when offline. It then loads the subbi to thread once
     * for all threading machines. The loop index is used on both g.macchine and g.lstMac, so the
     * two lists must have the same length and order.
     */
    public static Boolean carica_grp_pre_sched(Connection con) {
        globals g = globals.getInstance();
        Boolean resp = true;
        String cmd;
        
        try {
            //carica i gruppi schedulati per i macchinari
            int i, j, k;
            Boolean incorsatrici = false;

            for (k = 0; k < g.macchine.size(); k++) {
                clsMacchina mac = g.lstMac.get(k);
                mac.lstGrp.clear();
                // nrGrpSched counts groups that are not suspended; for example, 5 groups of which
                // 2 are suspended give 3.
                mac.nrGrpSched = 0;
                mac.nrGrpSosp = 0;
                clsGrpPre grp;
                if (con != null) {
                    if (!mac.isIncorsatrice) {
                        cmd = "select gruppo,dt_inizio_prev,vel,art_id,nr,fili,mt,nr_av,fili_av,mt_av,nr_av2,fili_av2,mt_av2,inOrditura,Sospeso from OR_gruppi WHERE mac_id = " +
                                mac.macchina + " and Ordito = 0 ORDER BY gruppo";
                        // Only groups not yet warped (Ordito = 0) are listed, ordered by group
                        // number.
                        ResultSet rs = clsSQLServer.execSelect(con, cmd);
                        if (rs != null) {
                            //grp trovati; carico i dati
                            try {
                                while (rs.next()) {
                                    if (rs.getInt("Sospeso") == 1) {
                                        mac.nrGrpSosp += 1;
                                    }
                                    grp = new clsGrpPre();
                                    grp.init_dati(mac.macchina, rs.getInt("gruppo"), rs.getString("dt_inizio_prev"),
                                            rs.getInt("vel"),
                                            rs.getString("art_id"), rs.getInt("nr"),
                                            rs.getInt("fili"), rs.getFloat("mt"),
                                            rs.getInt("nr_av"), rs.getInt("fili_av"),
                                            rs.getFloat("mt_av"), rs.getInt("nr_av2"),
                                            rs.getInt("fili_av2"), rs.getFloat("mt_av2"),
                                            rs.getInt("inOrditura"), rs.getInt("Sospeso"));
                                    mac.lstGrp.add(grp);
                                    //cerco gli scheduling dei subbi
                                    ResultSet rs1 = clsSQLServer.execSelect(con, "select a.subbio,a.subbiello,b.art_id,b.fili,a.metri,a.Ordito,a.Insubbiato from OR_gruppi_subbi a INNER JOIN OR_subbi b ON a.subbio=b.subbio AND a.subbiello=b.subbiello WHERE a.gruppo = " +
                                            rs.getString("gruppo") + " ORDER BY a.sequenza");
                                    // Subbi come in their sequence order within the group; those
                                    // not yet warped also go into lstSubDaInsubbiare.
                                    while (rs1.next()) {
                                        clsSubPre sub = new clsSubPre();
                                        sub.init_dati(rs1.getInt("subbio"), rs1.getInt("subbiello"),
                                                rs1.getFloat("metri"),
                                                rs1.getInt("fili"), rs1.getString("art_id"), rs1.getInt("Ordito"),
                                                rs1.getInt("Insubbiato"), 0);

                                        grp.lstSub.add(sub);
                                        if (rs1.getInt("Ordito") == 0) {
                                            grp.lstSubDaInsubbiare.add(sub);
                                        }
                                    }
                                    rs1.close();
                                }
                                mac.nrGrpSched = mac.lstGrp.size() - mac.nrGrpSosp;
                            } catch (java.sql.SQLException e) {
                                g.writeError("Fatal carica_grp_pre_sched", e.toString());
                            }
                            rs.close();
                        }

                        g.writeError("Macchina " + mac.macchina, "Nr grp sched:" + String.valueOf(mac.nrGrpSched) + " Sospesi:" + String.valueOf(mac.nrGrpSosp));

                        //aggiorno il ram con i dati scaricati se sono interessato
                        eseguiSQL("delete from dati_grp_sched where mac = " + mac.macchina);
                        // The cache rows for this machine are deleted even when the server query
                        // failed, which leaves both the cache and lstGrp empty until the next
                        // load.
                        eseguiSQL("delete from dati_grp_sub where mac = " + mac.macchina);
                        for (i = 0; i < mac.lstGrp.size(); i++) {
                            grp = mac.lstGrp.get(i);
                            // The machine code must parse as an integer; only groups belonging to
                            // this machine are cached.
                            if (grp.mac == Integer.parseInt(mac.macchina)) {
                                //scrivo su ram
                                eseguiSQL("insert into dati_grp_sched (gruppo,mac,inizioPrev,vel,art,sez,fili,mt,sezAv,filiAv,mtAv,sezAv2,filiAv2,mtAv2,inOrditura,sospeso) VALUES (" +
                                        String.valueOf(grp.grp) + "," + String.valueOf(grp.mac) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(grp.inizioPrev)) + "," + String.valueOf(grp.vel) + "," +
                                        DatabaseUtils.sqlEscapeString(String.valueOf(grp.art)) + "," + String.valueOf(grp.Sez) + "," + String.valueOf(grp.Fili) + "," + String.valueOf(grp.mt) + "," +
                                        String.valueOf(grp.SezAv) + "," + String.valueOf(grp.FiliAv) + "," + String.valueOf(grp.mtAv) + "," +
                                        String.valueOf(grp.SezAv2) + "," + String.valueOf(grp.FiliAv2) + "," + String.valueOf(grp.mtAv2) + "," +
                                        (!grp.inOrditura ? "0" : "1") + "," + (!grp.sospeso ? "0" : "1") + ")");
                                //scrivo i codici dei subbi x la ricerca ottimale
                                for (j = 0; j < grp.lstSub.size(); j++) {
                                    clsSubPre sub = grp.lstSub.get(j);
                                    eseguiSQL("insert into dati_grp_sub (gruppo,mac,subbio,subbiello,metri,fili,articolo,ordito,insubbiato) VALUES (" +
                                            String.valueOf(grp.grp) + "," + String.valueOf(grp.mac) + "," + String.valueOf(sub.subbio) + "," +
                                            String.valueOf(sub.subbiello) + "," + String.valueOf(sub.metri) + "," +
                                            String.valueOf(sub.fili) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(sub.articolo)) + "," +
                                            (!sub.Ordito ? "0" : "1") + "," + (!sub.Insubbiato ? "0" : "1") + ")");
                                }
                            }
                        }
                    }else{
                        incorsatrici = true;
                    }
                }else{
                    //server disconnesso: leggo da ram
                    if (!mac.isIncorsatrice) {
                        cmd = "SELECT gruppo,inizioPrev,vel,art,sez,fili,mt,sezAv,filiAv,mtAv,sezAv2,filiAv2,mtAv2,inOrditura,sospeso from dati_grp_sched WHERE mac = " + mac.macchina;
                        Cursor Cursor1 = myDataBase.rawQuery(cmd + " order by gruppo", null);
                        for (i = 0; i < Cursor1.getCount(); i++) {
                            Cursor1.moveToPosition(i);
                            grp = new clsGrpPre();
                            grp.init_dati(mac.macchina, Cursor1.getInt(0), "", Cursor1.getInt(2), Cursor1.getString(3),
                                    Cursor1.getInt(4), Cursor1.getInt(5), Cursor1.getFloat(6), Cursor1.getInt(7), Cursor1.getInt(8),
                                    Cursor1.getFloat(9), Cursor1.getInt(10), Cursor1.getInt(11), Cursor1.getFloat(12), Cursor1.getInt(13), Cursor1.getInt(14));
                            mac.lstGrp.add(grp);
                            if (Cursor1.getInt(14) == 1) {
                                mac.nrGrpSosp += 1;
                            }
                            //subbi
                            cmd = "Select subbio,subbiello,metri,fili,articolo,Ordito,Insubbiato from dati_grp_sub WHERE gruppo = " + Cursor1.getString(0) + " order by subbio,subbiello";
                            Cursor Cursor2 = myDataBase.rawQuery(cmd, null);
                            for (j = 0; j < Cursor2.getCount(); j++) {
                                Cursor2.moveToPosition(j);
                                clsSubPre sub = new clsSubPre();
                                sub.init_dati(Cursor2.getInt(0), Cursor2.getInt(1), Cursor2.getFloat(2), Cursor2.getInt(3),
                                        Cursor2.getString(4), Cursor2.getInt(5), Cursor2.getInt(6), 0);

                                grp.lstSub.add(sub);
                                // As online, only cached subbi with Ordito 0 go into
                                // lstSubDaInsubbiare.
                                if (Cursor2.getInt(5) == 0) {
                                    grp.lstSubDaInsubbiare.add(sub);
                                }
                            }
                            if (Cursor2 != null && !Cursor2.isClosed()) {
                                Cursor2.close();
                            }
                        }
                        // Computed after the loop, from the suspended flag at position 14 of the
                        // cached row.
                        mac.nrGrpSched = mac.lstGrp.size() - mac.nrGrpSosp;

                        g.writeError("Macchina " + mac.macchina, "Gruppi schedulati:" + String.valueOf(mac.nrGrpSched) + " Sospesi:" + String.valueOf(mac.nrGrpSosp));

                        if (Cursor1 != null && !Cursor1.isClosed()) {
                            Cursor1.close();
                        }
                    }else{
                        incorsatrici = true;
                    }
                }
            }

            // Threading machines share one list, g.lstSubInc, loaded once after the loop over
            // machines.
            if (incorsatrici) {
                //carica i subbi da incorsare
                g.lstSubInc.clear();
                int nrSub=0;
                if (con != null) {
                    //cancello da ram tutti i subbi non in incorsatura
                    eseguiSQL("delete from sub_sched_inc WHERE inIncorsatura = 0");

                    // Only subbi marked to thread and neither threaded nor being threaded are
                    // read; they are cached with inIncorsatura 0, while cached rows already in
                    // threading stay in the table.
                    cmd = "select subbio,subbiello,art_id,fili,mt_schedulati from OR_subbi WHERE daIncorsare = 1 and incorsato = 0 and inIncorsatura = 0 ORDER BY subbio";
                    ResultSet rs = clsSQLServer.execSelect(con, cmd);
                    if (rs != null) {
                        //subbi trovati; carico i dati
                        try {
                            while (rs.next()) {
                                clsSubInc sub = new clsSubInc();
                                sub.init_dati(rs.getInt("subbio"), rs.getInt("subbiello"), rs.getFloat("mt_schedulati"),
                                        rs.getInt("fili"), rs.getString("art_id"), 0);
                                g.lstSubInc.add(sub);
                                nrSub+=1;
                            }
                        } catch (java.sql.SQLException e) {
                            g.writeError("Fatal carica_grp_pre_sched", e.toString());
                        }
                        rs.close();

                        //aggiornamento subbi x incorsatura
                        if (nrSub>0) {
                            for (j = 0; j < nrSub; j++) {
                                clsSubInc sub = g.lstSubInc.get(j);
                                //scrivo su ram
                                eseguiSQL("insert into sub_sched_inc (subbio,subbiello,fili,art,mt,inIncorsatura) VALUES (" +
                                        String.valueOf(sub.subbio) + "," + String.valueOf(sub.subbiello) + "," + String.valueOf(sub.fili) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(sub.articolo)) + "," +
                                        String.valueOf(sub.metri) + "," + (!sub.inIncorsatura ? "0" : "1") + ")");
                            }
                        }
                    }
                }else{
                    //non connesso: leggo da ram
                    cmd = "SELECT subbio,subbiello,mt,fili,art,inIncorsatura from sub_sched_inc order by subbio";
                    Cursor Cursor1 = myDataBase.rawQuery(cmd, null);
                    for (j = 0; j < Cursor1.getCount(); j++) {
                        Cursor1.moveToPosition(j);
                        clsSubInc sub = new clsSubInc();
                        sub.init_dati(Cursor1.getInt(0), Cursor1.getInt(1), Cursor1.getFloat(2), Cursor1.getInt(3),
                                Cursor1.getString(4), Cursor1.getInt(5));
                        g.lstSubInc.add(sub);
                        nrSub+=1;
                    }
                }
                // Called in both the connected and offline paths, once the list is built.
                g.trova_lista_subbi_da_incorsare();
            }
        } catch (Exception e) {
            g.writeError("Fatal carica_grp_pre_sched", e.toString());
            resp = false;
        }
        return resp;
    }

    /**
     * Restores what each warping or threading machine was working on, using only the local cache.
     * Warping machines take the group being warped; threading machines take the subbio being
     * threaded, with its timing and phases. It relies on lstGrp and faseProd being loaded by
     * carica_grp_pre_sched and carica_fasi.
     */
    public void carica_grp_pre_in_prod() {
        //carica il gruppo in esecuzione in ordito e i subbiello in produzione in incorsatura
        globals g = globals.getInstance();
        int i, j, k;
        clsGrpPre grp;
        Cursor Cursor1, Cursor2;

        try {
            for (i = 0; i < g.macchine.size(); i++) {
                clsMacchina mac = g.lstMac.get(i);
                if (mac.isOrditoio) {
                    //cerco il gruppo in orditura
                    Cursor1 = myDataBase.rawQuery("select gruppo,inizio,mt,tOss,tCar,tInc,tPrd,tStr,tFer,tRot,tMan,tAlt,nFer,nRot,nMan,nRoc,nSez from dati_grp_ord WHERE " +
                            "mac = " + mac.macchina + " and inizioSosp = '' and inizio <> '' and fine is null order by inizio desc", null);
                    // The newest open group wins: it has a start, no end and an empty inizioSosp.
                    // It is used only if lstGrp holds the same group number unsuspended.
                    if (Cursor1.getCount() > 0) {
                        //trovato un gruppo; aggiorno i dati
                        Cursor1.moveToPosition(0);
                        //trova il grp non sospeso
                        for (j = 0; j < mac.lstGrp.size(); j++) {
                            grp = mac.lstGrp.get(j);
                            if (grp.grp == Cursor1.getInt(0) && !grp.sospeso) {
                                mac.grp = grp;
                                //carica i dati
                                g.carica_dati_gruppo(Cursor1, mac);
                                // When the restored phase is the production phase, the machine is
                                // marked as running.
                                if (mac.fase == mac.faseProd) {
                                    mac.datiFer.id = g.stato_marcia;
                                }
                                // The running group was counted as scheduled, so it is removed
                                // from that count without going below 0.
                                if (mac.nrGrpSched > 0) {
                                    mac.nrGrpSched -= 1;
                                }
                                break;
                            }
                        }
                    } else {
                        //nessun gruppo in ordito
                        g.writeError("macchina " + mac.macchina, "Nessun gruppo in orditura");
                    }
                    if (Cursor1 != null) {
                        Cursor1.close();
                    }
                } else {
                    //cerco il subbiello in incorsatura
                    Cursor1 = myDataBase.rawQuery("select a.subbio,a.subbiello,a.mt,a.fili,a.art,b.inizio,b.tOss,b.tPrd,b.tFer,b.tMan,b.tRot,b.tAlt,b.nFer,b.nMan,b.nRot,b.nAlt from " +
                            "sub_sched_inc a INNER JOIN dati_sub_inc b ON a.subbio=b.subbio and a.subbiello=b.subbiello WHERE mac = " + mac.macchina + " AND inIncorsatura = 1", null);
                    // Only the first joined row is used: the subbio cached with inIncorsatura 1
                    // together with its timing row for this machine.
                    if (Cursor1.getCount() > 0) {
                        //trovato un un subbiello; aggiorno i dati
                        Cursor1.moveToPosition(0);
                        g.writeError("macchina " + mac.macchina, "In incorsatura subbio " + Cursor1.getString(0));
                        clsSubInc sub = new clsSubInc();
                        sub.init_dati(Cursor1.getInt(0), Cursor1.getInt(1), Cursor1.getFloat(2), Cursor1.getInt(3), Cursor1.getString(4), 1);
                        //trova il subbio
                        mac.subInc = sub;
                        mac.subInc.dati = new clsDatiSubInc();
                        //carica i dati
                        mac.subInc.dati.init_dati(mac, Cursor1.getInt(0), Cursor1.getInt(1), Cursor1.getString(5),
                                Cursor1.getInt(6), Cursor1.getInt(7), Cursor1.getInt(8), Cursor1.getInt(9),
                                Cursor1.getInt(10), Cursor1.getInt(11), Cursor1.getInt(12), Cursor1.getInt(13),
                                Cursor1.getInt(14), Cursor1.getInt(15));
                        mac.fase = 0;
                        //carica le fasi di produzione
                        Cursor2 = myDataBase.rawQuery("select a.fase,a.inizio,a.fine,b.descrizione,a.tOss,a.tPrd,a.tFer from " +
                                "dati_grp_fasi a INNER JOIN cfg_fasi_pre b ON a.fase=b.fase and a.mac=b.mac WHERE a.mac = " + mac.macchina + " and a.subbio = " + Cursor1.getString(0) +
                                " and a.subbiello = " + Cursor1.getString(1) + " ORDER BY a.fase", null);
                        if (Cursor2.getCount() > 0) {
                            for (k = 0; k < Cursor2.getCount(); k++) {
                                Cursor2.moveToPosition(k);
                                clsDatiPrepFasi fas = new clsDatiPrepFasi();
                                fas.init_dati(0, Cursor1.getInt(0), Cursor1.getInt(1), Cursor2.getInt(0),
                                        Cursor2.getString(3), Cursor2.getString(1), Cursor2.getString(2),
                                        Cursor2.getInt(4), Cursor2.getInt(5), Cursor2.getInt(6));
                                mac.lstFasiR.add(fas);
                                // Rows come in phase order, so mac.fase ends as the highest phase
                                // recorded; for example, phases 1, 2 and 3 leave fase 3.
                                mac.fase = Cursor2.getInt(0);
                                mac.fas = g.trova_fase(mac, mac.fase);
                            }
                        }
                        if (Cursor2 != null) {
                            Cursor2.close();
                        }
                        // Asks the display to refresh when the restored machine is the selected
                        // one.
                        if (mac == g.macSel) {
                            g.macSel.updateDatiPezDsp = true;
                        }
                        if (mac.fase == mac.faseProd) {
                            mac.datiFer.id = g.stato_marcia;
                        }
                    } else {
                        //nessun subbio in incorsatura
                        g.writeError("macchina " + mac.macchina, "Nessun subbio in incorsatura");
                    }
                    if (Cursor1 != null) {
                        Cursor1.close();
                    }
                }
            }
        } catch (Exception e) {
            g.writeError("Fatal carica_grp_pre_in_prod", e.toString());
        }
    }

    /**
     * Rebuilds g.lstPezzeSpe from cfg_pezze_specola ordered by the inizio text; there is no server
     * step here.
     */
    public static Boolean carica_pezze_da_analizzare() {
        Boolean resp = true;
        globals g = globals.getInstance();
        int i;

        try {
            g.lstPezzeSpe.clear();
            Cursor Cursor1;
            Cursor1 = myDataBase.rawQuery("SELECT pezza,pezzaMadre,articolo,colore,densita,metri,metriTeorici from cfg_pezze_specola order by inizio", null);
            for (i = 0; i < Cursor1.getCount(); i++) {
                Cursor1.moveToPosition(i);
                clsPezzaSpe pez = new clsPezzaSpe(Cursor1.getString(0),
                        Cursor1.getString(1), Cursor1.getString(2), Cursor1.getString(3),
                        Cursor1.getFloat(4), Cursor1.getFloat(5), Cursor1.getFloat(6));
                g.lstPezzeSpe.add(pez);
            }
            if (Cursor1 != null && !Cursor1.isClosed()) {
                Cursor1.close();
            }
        } catch (Exception e) {
            g.writeError("Fatal carica_pezze_da_analizzare", e.toString());
            resp = false;
        }
        return resp;
    }

    /**
     * Restores the specola pieces still under analysis and their defects. Each open row goes to
     * the type 5 machine with the same code, but only when that machine has no piece in
     * production. The machines restored this way then get their defect list and point totals.
     */
    public void carica_pezza_spe_in_analisi() {
        //carica in ram le pezze in analisi e i relativi difetti
        globals g = globals.getInstance();
        int i, j;
        clsMacchina mac = null;
        ArrayList<clsMacchina> trovate = new ArrayList<clsMacchina>();

        try {
            Cursor Cursor1;
            Cursor1 = myDataBase.rawQuery("SELECT specola,pezza,pezzaMadre,articolo,colore,densita,metri," +
                    "metriTeorici,nr_puntuali,nr_continui,mt_totali,mt_analizzati,tOss,inizio,classifica from dati_pezze_specola WHERE fine is null", null);

            for (j = 0; j < Cursor1.getCount(); j++) {
                Cursor1.moveToPosition(j);
                for (i = 0; i < g.lstMac.size(); i++) {
                    mac = g.lstMac.get(i);
                    if (mac.tipo == 5 && mac.macchina.equals(Cursor1.getString(0))) {
                        if (!g.check_in_prod(mac)) {
                            mac.datiPez.init_dati(Cursor1.getString(0), Cursor1.getString(1), Cursor1.getString(2), Cursor1.getString(3), Cursor1.getString(4),
                                    Cursor1.getFloat(5), Cursor1.getFloat(6), Cursor1.getFloat(7));
                            mac.datiPez.nDifPun = Cursor1.getInt(8);
                            mac.datiPez.nDifCon = Cursor1.getInt(9);
                            mac.datiPez.mtTotali = Cursor1.getFloat(10);
                            mac.datiPez.mtAnalizzati = Cursor1.getFloat(11);
                            mac.datiPez.tOss = Cursor1.getInt(12);
                            mac.datiPez.inizio = Cursor1.getString(13);
                            trovate.add(mac);
                        } else {
                            g.writeError("Specola " + Cursor1.getString(0), "in analisi pezza " + Cursor1.getString(1));
                        }
                        // Stops at the first machine with the matching code, whether or not the
                        // piece was loaded.
                        break;
                    }
                }
            }
            if (Cursor1 != null && !Cursor1.isClosed()) {
                Cursor1.close();
            }

            // The defects are read for the piece held in the datiPez of each machine found.
            for (j = 0; j < trovate.size(); j++) {
                mac = trovate.get(j);
                //trovo i difetti
                Cursor1 = myDataBase.rawQuery("SELECT dif_id,descr,tipo,data,mt_inizio,mt_fine,punti,pezza from dati_pezze_difetti WHERE pezza = ?",
                        new String[]{String.valueOf(mac.datiPez.pezza)});
                // Rounds the total metres down to a whole block of metriPerClassifica. For
                // example, with 50 and 137.5 metres, (int)(2.75) is 2, giving 100, so only defects
                // starting at 100 metres or more count toward puntiUltimi.
                mac.datiPez.mtPerClassifica = (int) (mac.datiPez.mtTotali / costanti.metriPerClassifica);
                mac.datiPez.mtPerClassifica *= costanti.metriPerClassifica;
                for (i = 0; i < Cursor1.getCount(); i++) {
                    Cursor1.moveToPosition(i);
                    float mt_inizio = Cursor1.getFloat(4);
                    clsDatiDifetti dif = new clsDatiDifetti(Cursor1.getInt(0),
                            Cursor1.getString(1), Cursor1.getInt(2),
                            Cursor1.getString(3), mt_inizio, Cursor1.getFloat(5),
                            Cursor1.getInt(6), Cursor1.getString(7));
                    mac.datiPez.lstDifetti.add(dif);
                    // A continuous defect whose start is past its end is counted as still open.
                    if (dif.tipo == clsCauDif.DIF_CONTINUO && dif.mt_inizio > dif.mt_fine) {
                        mac.datiPez.nDifAperti += 1;
                    }
                    mac.datiPez.punti += Cursor1.getInt(6);
                    if (mt_inizio >= mac.datiPez.mtPerClassifica) {
                        mac.datiPez.puntiUltimi += Cursor1.getInt(6);
                    }
                }
                if (Cursor1 != null && !Cursor1.isClosed()) {
                    Cursor1.close();
                }
            }
        } catch (Exception e) {
            g.writeError("Fatal carica_pezza_spe_in_analisi", e.toString());
        }
    }




    /**
     * The count of queued rows is taken from the cursor size; ActivityMain.updateNrTx is set even
     * when the count is 0, so the display refreshes.
     */
    public static void carica_nr_record_per_Server() {   // calcola il numero di record nella tabella dati_server
        globals g = globals.getInstance();

        try {
            String cmd = "SELECT * from dati_server order by data";
            Cursor Cursor1 = myDataBase.rawQuery(cmd, null);

            g.nrRecordDaTx = Cursor1.getCount();
            if (g.nrRecordDaTx > 0)
              g.writeError("carica_nr_record_per_Server", String.valueOf(g.nrRecordDaTx));


            if (Cursor1 != null && !Cursor1.isClosed())
                Cursor1.close();

            ActivityMain.updateNrTx = true;
        } catch (Exception e) {
            g.writeError("Fatal carica_nr_record_per_Server", e.toString());
        }
    }

    /**
     * Queues one server command in dati_server, doubling the quotes in every text value. An empty
     * message or date queues nothing. The counter grows only when the insert succeeds; a row with
     * the same machine, date and command code fails on the key and is logged.
     */
    public static void crea_record_per_Server(String macchina, String data, int cmd, String msg) {   // aggiunge il comando cmd alla tabella dati_server
        globals g = globals.getInstance();
        String cmd1 = msg.replaceAll("'", "''");

        if (!cmd1.equals("") && !data.equals("")) {
          g.writeError("dati_server",cmd1);

          if (eseguiSQL("Insert into dati_server (macchina,data,cmd,msg) VALUES ('" + macchina.replaceAll("'", "''") + "','" +
                          data.replaceAll("'", "''") + "'," +
                          String.valueOf(cmd) + ",'" + cmd1 + "')")) {
            g.nrRecordDaTx++;

            ActivityMain.updateNrTx = true;
          } else {
            g.writeError("Fatal crea_record_per_Server", cmd1);
          }
        }
    }

	/**
	 * Builds an update for the versioni_sw table on the server, matched on the first machine's
	 * code and type. It is sent through g.esegui_query, not run locally. lstMac must hold at least
	 * one machine, or get(0) throws. The literal 2 and 4 and the date text must match DB_VERSION,
	 * DB_SUBVERSION and DB_DATE.
	 */
	private static void scrivi_versioneSW() {
	    String cmd;

	    clsMacchina tel = globals.getInstance().lstMac.get(0);

			cmd  = "update versioni_sw set" +
		           " versione_sw='" + String.valueOf(2) + "." + String.valueOf(4) + "'" +
		           ",path_exe = '13/03/2024'" +
		           " WHERE descrizione = '" + tel.macchina.replaceAll("'", "''") + "' and " +
		           "device = '" + String.valueOf(tel.tipo) + "'";

			globals.getInstance().writeError("VersioneSW", cmd);
			globals.getInstance().esegui_query(tel.macchina, globals.getInstance().get_datetime(System.currentTimeMillis(), true, true),
				String.valueOf(costanti.VERSIONE_SW), cmd, "");
	}
	
	// ogni bit di flag corrisponde a un comando inviato dal server
	public static int cmd_da_SQLServer(Connection conn, int flag, clsMacchina mac, int causale, String pezza, int subbio) {
        // Every path returns -1, so the result carries no information; the early returns only stop
        // the remaining bits from being handled.
        globals g = globals.getInstance();

        try {
  	     g.writeError("CmdServer", "macchina " + mac.macchina + " flag = " + String.valueOf(flag));

         // In each pair the "off" bit wins, so a flag with both 0x80000 and 0x100000 turns verbose
         // logging off.
         if ((flag & 0x80000) != 0)
           g.isVerbose = false;
         else if ((flag & 0x100000) != 0)
           g.isVerbose = true;

         if ((flag & 0x200000) != 0)
           g.scriviLog = false;
         else if ((flag & 0x400000) != 0)
           g.scriviLog = true;

         // 0x80000000 is the sign bit of the int, so a negative flag requests DDMM. The WiFi-off
         // bit 0x20000000 is acted on only when neither date bit is set.
         if ((flag & 0x40000000) != 0)
           g.formatoData = "MMDD";
         else if ((flag & 0x80000000) != 0)
           g.formatoData = "DDMM";
          else if ((flag & 0x20000000) != 0) {
             g.prm.fermaWiFi = true;
              g.writeError("CmdServer", "Ferma WiFi");
              WifiManager wifi = (WifiManager) ActivityMain.mContext.getSystemService(Context.WIFI_SERVICE);

             wifi.setWifiEnabled(false);
         }

          // Loom machines request loader "1" and warping machines loader "2"; other types ignore
          // this bit.
          if ((flag & 0x20000) != 0) {
              if (g.macSel.tipo == 1)
                new AsyncGetDati().execute("1", "0", "");
              else if (g.macSel.tipo == 4)
                new AsyncGetDati().execute("2", "0", "");
          }

        if ((flag & 0x10000) != 0) {
            g.writeError("CmdServer", mac.macchina + " causale fermata " + String.valueOf(causale) + " stato " + String.valueOf(mac.datiFer.id));
            // A running machine ignores the server stop, and the early return also skips every
            // later bit.
            if (mac.datiFer.id == g.stato_marcia)
                return -1;

            int tipo = 0;

		    // An unknown cause keeps type 0 and still opens the stop.
		    for (int i = 0; i < g.lstCauFer.size(); i++)
		      if (g.lstCauFer.get(i).id == causale) {
		        tipo = g.lstCauFer.get(i).tipo;
		  	    break;
		      }

            mac.updateStato = true;
            mac.datiFer.apri_fermata(causale, tipo, mac);
            mac.updateStatoEnd = true;
        }

	    // These three bits exclude each other and the reload block: a flag of 0x8001 only sends
	    // the screenshot and does not reload parameters.
	    if ((flag & 0x8000) != 0) {
            g.writeError("CmdServer", "invio screenshot");
		    new AsyncInviaLog().execute("2");
	    } else if ((flag & 0x4000) != 0) {
            g.writeError("CmdServer", "richiesta versione SW");
		    scrivi_versioneSW();
	    } else if ((flag & 0x2000) != 0) {
            g.writeError("CmdServer", "invio log");
		    new AsyncInviaLog().execute("1");
	    } else {
		  if ((flag & 0x1) != 0) {
            g.writeError("CmdServer", "Parametri");		  
		    aggiorna_parametri(conn);
		  }

		  if ((flag & 0x2) != 0) {		
            g.writeError("CmdServer", "Macchine");		  		  
		    aggiorna_macchine(conn);
		  }

		  if ((flag & 0x8) != 0) {		
            g.writeError("CmdServer", "Causali di fermata");		  		  	  
		    carica_causali_fermata(conn);
		  }

		  if ((flag & 0x10) != 0) {		
            g.writeError("CmdServer", "Addetti");
		    carica_addetti(conn, g.tipoMacchine);
		  }

		  if ((flag & 0x20) != 0) {		
            g.writeError("CmdServer", "Causali di intervento");		  
		    carica_causali_intervento(conn);
		  }
		  
		  // The piece, doffing and end-of-subbio commands below exist only for looms.
		  if (g.tipoMacchine == 1) {
		    if ((flag & 0x4) != 0) {		
               g.writeError("CmdServer", "TurniAbilitazione");		  
		       carica_turni_abilitazione(conn);
		    }
		  
		    if ((flag & 0x40) != 0) {		
                g.writeError("CmdServer", "Sottocausali fermata");		            
  		       carica_sottocausali_fermata(conn);
		    }

		    if ((flag & 0x80) != 0) {		
               g.writeError("CmdServer", "Sottocausali intervento");

  		       carica_sottocausali_intervento(conn);
		    }

            // 0x200 inizio subbio, 0x400 cambio pezza, 0x800000 sostituzione pezza
            if ((flag & 0x200) != 0 ||
                (flag & 0x400)  != 0 ||
                (flag & 0x800000)  != 0) {
              // 0x200 takes precedence over the other two bits. Starting a subbio is refused when
              // a piece is already in production; changing or replacing a piece is refused when
              // the requested subbio is not the one in production.
              if ((flag & 0x200) != 0) {
                  g.writeError("CmdServer", "Inizio subbio");		            
                  if (g.check_in_prod(mac)) {
                      g.writeError("CmdServer", "Inizio subbio macchina " + mac.macchina + " pezza in produzione");
                      return -1;
                  }
              } else {
                  g.writeError("CmdServer", ((flag & 0x400) != 0) ? "Cambio pezza" : "Sostituzione pezza");
                  if (mac.datiPez.subbio != subbio) {
                      g.writeError("CmdServer", "Cambio pezza macchina " + mac.macchina + " subbio diverso in produzione");
                      return -1;
                  }
              }

                clsPezzaTel pez = null;
		        String cmd = "SELECT pezza,subbio,ordine,articolo,variante,metri,densita,inizio_previsto,nrCapi from cfg_pezze_telaio WHERE telaio = ? and subbio = " +
                        String.valueOf(subbio) +
			            " and pezza = ? ORDER BY inizio_previsto";

		        Cursor Cursor1 = MySQLiteHelper.myDataBase.rawQuery(cmd, new String[]{String.valueOf(mac.macchina), String.valueOf(pezza)});
		          
 	          // If the piece is not in the cached schedule, the schedule is requested again and
 	          // nothing else happens for this command.
 	          if (Cursor1.getCount() == 0) {
                new AsyncGetDati().execute("1", "0", "");
	          } else if (Cursor1.getCount() > 0) {
                  // A change closes the current piece, a replacement swaps it, and only the change
                  // and subbio-start cases open the cached piece below.
                  if ((flag & 0x400)  != 0)
                      mac.datiPez.chiudi_pezza_telaio(true, true);
                  else if ((flag & 0x800000)  != 0)
                      mac.datiPez.sostituisci_pezza_telaio(pezza);

                  if ((flag & 0x800000)  == 0) {
                      Cursor1.moveToPosition(0);

                      pez = new clsPezzaTel(Cursor1.getString(0),Cursor1.getInt(1), Cursor1.getString(2), Cursor1.getString(3), Cursor1.getString(4),
                              Cursor1.getFloat(5), Cursor1.getFloat(6), Cursor1.getString(7), Cursor1.getInt(8));

                      mac.datiPez.init_dati(mac.macchina, pez.pezza, " ", pez.subbio, mac.datiTur.add_id,
                              pez.metri, pez.densita, "", "", "", pez.articolo, pez.variante,
                              pez.ordine, pez.nrCapi, pez.inizioPrevisto, "");

                      if (mac.datiPez.apri_pezza_telaio(mac == g.macSel)) {
                          mac.datiPez.elimina_pezza_dal_subbio(false, mac.datiPez.subbio);

                          // Assumes the opened piece is the first of the selected loom's list, so
                          // it removes element 0.
                          if (mac == g.macSel)
                              g.lstPezzeTel.remove(0);

                          if ((flag & 0x200) != 0)
                              mac.datiPez.fine_attrezzaggio();
                      }
                  }
	          }

	          if (Cursor1 != null && !Cursor1.isClosed()) 
       	        Cursor1.close();

	        }

            if ((flag & 0x800) != 0) {
                g.writeError("CmdServer", "Sdoppiamento pezza");		  		  		  
                // Any non-zero result from the doffing test cancels the rest of the command.
                if (mac.datiPez.test_sdoppiamento(true) != 0)
                    return -1;

                g.pezza_sdopp = "";
                g.esegui_query(mac.macchina, "", String.valueOf(costanti.GET_PEZ_SDP), "", "", "");
                mac.sdoppVolte = 0;
                mac.eseguiSdoppiamento = true;
          }

          if ((flag & 0x1000) != 0) {
              g.writeError("CmdServer", "Fine subbio");		  		              
              // Ending a subbio needs a piece in production. It closes the piece, starts setup,
              // and closes and reopens the shift with the same operator.
              if (!g.check_in_prod(mac)) {
                  g.writeError("CmdServer", "Fine subbio macchina " + mac.macchina + " nessuna pezza in produzione");
                  return -1;
              }

              mac.datiPez.chiudi_pezza_telaio(true, (mac == g.macSel));
              mac.datiPez.inizio_attrezzaggio();

              mac.datiTur.chiudi_apri_turno(mac, System.currentTimeMillis(), mac.datiTur.add_id, mac.datiTur.add_descr, mac.gruppo, false);
	      }

          if ((flag & 0x40000) != 0) {
              g.writeError("CmdServer", "Carica pezza in produzione");		  		  		  			  
		    carica_pezza_tel_in_prod(conn, mac);
		  }
		} else if (g.tipoMacchine == 2 || g.tipoMacchine == 3 || g.tipoMacchine == 4) {   		   	
		    if ((flag & 0x4) != 0) {		
                g.writeError("CmdServer", "TurniAbilitazione");		  
  			  carica_turni_abilitazione(conn);
			}
		    if ((flag & 0x1000000) != 0) {
				// The defect reload bit applies only to finishing machines.
				if (g.tipoMacchine == 3) {
                    g.writeError("CmdServer", "Difetti");		  		              	
					carica_difetti_fin(conn);
			    }
		    }
	  }
      }
    } catch (Exception e) {
        g.writeError("Fatal cmd_da_SQLServer", e.toString());
    }

	return -1;	
  }
  
  
  /**
   * Reloads the parameter row from the server for the current type. For types 1 to 3 it updates
   * g.prm and the local row only when a compared field changed; type 4 always rewrites the local
   * row and leaves g.prm as it is. The type 3 query does not read the client code.
   */
  private static void aggiorna_parametri(Connection conn)
  {
    globals g = globals.getInstance();

    String cmd = "";

    switch (g.tipoMacchine) {
     case 1: cmd = "SELECT MinNonCod,MinUpdate,MinAttesa,MtSdopp,pezzeMultiple,tirelle,turno3primo,noFnzPezza FROM sistema"; break;
     case 2: cmd = "SELECT sys_min_turni,sys_min_addetto,sys_secLEV,sys_secFTL FROM sistema"; break;
     case 3: cmd = "SELECT min_camp_turno,min_attesa_dich,LavNonPrev,PercMetriSup FROM parametri_postazioni"; break;
     case 4: cmd = "SELECT minUpdate,minAttesa FROM OR_sistema"; break;
    }

    g.writeError("aggiorna_parametri", cmd);

	ResultSet rs = clsSQLServer.execSelect(conn, cmd);
		
	if (rs != null)
		try {
		      while (rs.next()) {
                  if (g.tipoMacchine == 1) {
                      if (g.prm.minutiNCod != rs.getInt("MinNonCod") ||
                              g.prm.minutiInvioDati != rs.getInt("MinUpdate") ||
                              g.prm.minutiAttesa != rs.getInt("MinAttesa") ||
                              g.prm.metriSdopp != rs.getInt("MtSdopp") ||
                              (g.prm.pezzeMultiple ? 1 : 0) != rs.getInt("pezzeMultiple")) {
                          g.prm.minutiNCod = rs.getInt("MinNonCod");
                          g.prm.minutiInvioDati = rs.getInt("MinUpdate");
                          g.prm.minutiAttesa = rs.getInt("MinAttesa");
                          g.prm.metriSdopp = rs.getInt("MtSdopp");
                          g.prm.pezzeMultiple = (rs.getInt("pezzeMultiple") != 0);
                          g.prm.tirelle = (rs.getInt("tirelle") != 0);
                          g.prm.turno3primo = (rs.getInt("turno3primo") != 0);
                          g.prm.noFnzPezza = (rs.getInt("noFnzPezza") != 0);

                          MySQLiteHelper.eseguiSQL("Update cfg_parametri set minutiNCod = " + rs.getString("MinNonCod") +
                                  ",minutiInvioDati = " + rs.getString("MinUpdate") +
                                  ",minutiAttesa = " + rs.getString("MinAttesa") +
                                  ",metriSdopp = " + rs.getString("MtSdopp") +
                                  ",pezzeMultiple = " + rs.getString("pezzeMultiple") +
                                  ",tirelle = " + rs.getString("tirelle") +
                                  ",turno3primo = " + rs.getString("turno3primo") +
                                  ",noFnzPezza = " + rs.getString("noFnzPezza"));
                      }
                  } else if (g.tipoMacchine == 2) {
                      if (g.prm.minutiInvioDati != rs.getInt("sys_min_turni") ||
                              g.prm.minutiAttesa != rs.getInt("sys_min_addetto") ||
                              g.prm.secLev != rs.getInt("sys_secLEV") ||
                              g.prm.secFtl != rs.getInt("sys_secFTL")) {
                          g.prm.minutiInvioDati = rs.getInt("sys_min_turni");
                          g.prm.minutiAttesa = rs.getInt("sys_min_addetto");
                          g.prm.secLev = rs.getInt("sys_secLEV");
                          g.prm.secFtl = rs.getInt("sys_secFTL");

                          // For type 2 the local table keeps sys_secFTL in the minutiNCod column
                          // and sys_secLEV in the pezzeMultiple column, as carica_parametri does.
                          MySQLiteHelper.eseguiSQL("Update cfg_parametri set minutiInvioDati = " + rs.getString("sys_min_turni") +
                                  ",minutiAttesa = " + rs.getString("sys_min_addetto") +
                                  ",minutiNCod = " + rs.getString("sys_secFTL") +
                                  ",pezzeMultiple = " + rs.getString("sys_secLEV"));
                      }
                  } else if (g.tipoMacchine == 3) {
                      if (g.prm.minutiInvioDati != rs.getInt("min_camp_turno") ||
                              g.prm.minutiAttesa != rs.getInt("min_attesa_dich") ||
                              g.prm.minutiNCod != rs.getInt("LavNonPrev") ||
                              g.prm.metriSdopp != rs.getInt("percMetriSup")) {
                          g.prm.minutiInvioDati = rs.getInt("min_camp_turno");
                          g.prm.minutiAttesa = rs.getInt("min_attesa_dich");
                          g.prm.minutiNCod = rs.getInt("LavNonPrev");
                          g.prm.metriSdopp = rs.getInt("percMetriSup");

                          MySQLiteHelper.eseguiSQL("Update cfg_parametri set minutiInvioDati = " + rs.getString("min_camp_turno") +
                                  ",minutiAttesa = " + rs.getString("min_attesa_dich") +
                                  ",minutiNCod = " + rs.getString("LavNonPrev") +
                                  ",metriSdopp = " + rs.getString("percMetriSup"));
                      }
                  } else if (g.tipoMacchine == 4) {
                     // The warping row is rewritten on every call without changing the in-memory
                     // parameters.
                     MySQLiteHelper.eseguiSQL("Update cfg_parametri set minutiInvioDati = " + rs.getString("minUpdate") +
                          ",minutiAttesa = " + rs.getString("minAttesa"));
                  }
		     }
		} catch (java.sql.SQLException e) {
            g.writeError("Fatal aggiorna_parametri", e.toString());
		}  	  
   }



    /**
     * Wraps the value in single quotes and doubles any inner quote, for example it's becomes
     * 'it''s'. Because of String.valueOf, a null becomes the text 'null'.
     */
    private static String sqlText(String value) {
    	return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Refreshes each machine's configuration from the server into the in-memory machine and its
     * local table. Looms and specole are written only when a compared field changed. The loop
     * index is used on both g.macchine and g.lstMac, and a machine of unknown type stops the loop.
     */
    private static void aggiorna_macchine(Connection myConn){
    	globals g = globals.getInstance();
    	clsMacchina mac = null;    

    	for (Integer ii=0;ii<g.macchine.size();ii++) {
    		mac = g.lstMac.get(ii);

    		String cmd = " ";

	    	if (mac.tipo == 1) { //Par
	    		cmd = "SELECT a.telaio,b.tel_gruppo,a.battute_marcia,a.marcia " +
	    				"FROM configurazione a INNER JOIN telai b ON a.telaio=b.telaio where a.telaio='" + mac.macchina + "'";
	    	} else if (mac.tipo == 2){ //filatoio
	    		cmd = "Select mac_descr,dit_id,sta_id,grm_id,dsr_id,mac_actout," +
	    			    "mac_val1,mac_segnali,mac_255 " +	    		  
	    				"from macchine Where mac_id = " + mac.macchina;
	    	} else if (mac.tipo == 3) { //fin
	    		cmd = "Select a.indice_scheda_encoder,a.pezza,a.jigger,a.conti_giro,a.mm_giro,a.reparto,a.check_lav_prima,a.lunghezza_macchina," +
	    		      "b.macchina,b.descrizione,b.ditta,b.gruppo,b.sta_id,a.lunghezza2,a.rotolo,a.rotoloMin,a.rotoloMax " +	    		  
	    			  "from postazioni_macchine a INNER JOIN macchine b ON a.macchina=b.macchina " +
	    			  "Where a.macchina = " + mac.macchina;
	    	}else if (mac.tipo == 4){ //preparazione
	    		cmd = "Select mac_descr,mac_segnali,conti_giro,mm_giro,mac_tipo " + 
	    			  "from OR_macchine Where mac_id = " + mac.macchina;
	    	} else if (mac.tipo == 5){ //specole
	    		cmd = "SELECT mac_id,mac_gruppo,conti_giro,mm_giro FROM SP_macchine where mac_id=" + mac.macchina;
	    	} else {
	    		// Unknown machine type: stop updating
	    		return;
	    	}
	    	
	        ResultSet rs;
			rs = clsSQLServer.execSelect(myConn,cmd);
			
			try  {
				if (rs != null) {
					// Begin Processing the records.
					// --------------------------------
					while (rs.next()) {
						if (mac.tipo == 1) { //Par
							// Only group, beats and signals are compared; the loom's sezione is
							// not refreshed here.
							if (!(mac.gruppo.equals(rs.getString("tel_gruppo"))) || mac.battuteMarcia != rs.getInt("battute_marcia") || 
									mac.segnali != rs.getInt("marcia")) {
								
								mac.gruppo = rs.getString("tel_gruppo");
								mac.battuteMarcia = rs.getInt("battute_marcia");
								mac.segnali = rs.getInt("marcia");

								eseguiSQL("Update cfg_telai set tel_gruppo = " + sqlText(mac.gruppo) + ",battuteMarcia = " + 
										rs.getInt("battute_marcia") + ",segnali = " + rs.getInt("marcia") + 
								    	  " WHERE telaio = " + sqlText(mac.macchina));
								g.writeError("Macchina par", mac.macchina);
							} 
						} else if (mac.tipo == 2){
							mac.set_macchina_fil(rs.getString("mac_descr"), rs.getString("grm_id"),rs.getString("dit_id"),
							   rs.getInt("sta_id"),rs.getInt("dsr_id"),rs.getInt("mac_actout"),rs.getFloat("mac_val1"),
							   rs.getInt("mac_segnali"), rs.getString("mac_255"));
							eseguiSQL("update cfg_macchine_fil set descrizione = " + sqlText(mac.descrizione) + ",ditta = " + sqlText(mac.ditta) + ",sta_id = " + 
									String.valueOf(mac.sta_id) + ",gruppo = " + sqlText(mac.gruppo) + ",maxOut = " + String.valueOf(mac.maxOut) + ",coeff = " + 
					    	        String.valueOf(mac.coeff) + ",segnali = " + String.valueOf(mac.segnali) + ",moxa = " + sqlText(mac.moxa) + " WHERE mac = " + sqlText(mac.macchina));							
						} else if (mac.tipo == 3){
							mac.set_macchina_fin(rs.getString("descrizione"), rs.getString("gruppo"), rs.getString("ditta"), 
									rs.getString("reparto"), rs.getInt("sta_id"), rs.getInt("conti_giro"), rs.getInt("mm_giro"), rs.getString("jigger"), 
									rs.getInt("pezza"), rs.getInt("indice_scheda_encoder"), rs.getString("check_lav_prima"), rs.getFloat("lunghezza_macchina"),
									rs.getInt("rotolo"),rs.getInt("rotoloMin"),rs.getInt("rotoloMax"));							  							
							// carrello_uscita is rewritten from mac.myAddress and jigger and
							// checkLavPrima are stored as 1 or 0, while carica_macchina compares
							// these columns with "S".
							eseguiSQL("update cfg_macchine_fin set descrizione = " + sqlText(mac.descrizione) + 
									",ditta = " + sqlText(mac.ditta) + 
									",sta_id = " + String.valueOf(mac.sta_id) + 
									",gruppo = " + sqlText(mac.gruppo) + 
									",reparto = " + sqlText(mac.reparto) + 
									",carrello_uscita = " + String.valueOf(mac.myAddress) + 
						    	    ",jigger = " + ((mac.isMultiDispo)?"1":"0") + 
						    	    ",checkLavPrima = " + ((mac.isCheckLavPrima)?"1":"0") + 
						    	    ",lunghezza = " + String.valueOf(mac.lunghezza) + 
						    	    ",conti_giro = " + String.valueOf(mac.conti_giro) + 
						    	    ",mm_giro = " + String.valueOf(mac.mm_giro) + 
            	    	    	    ",rotolo = " + String.valueOf(mac.collo) +
            	    	    	    ",rotoloMin = " + String.valueOf(mac.colloMin) +
            	    	    	    ",rotoloMax = " + String.valueOf(mac.colloMax) +
						    	    " WHERE macchina = " + sqlText(mac.macchina));																				
						} else if (mac.tipo == 4){
							mac.set_macchina_pre(rs.getString("mac_descr"), rs.getInt("mac_segnali"), rs.getInt("conti_giro"), 
									 rs.getInt("mm_giro"), rs.getString("mac_tipo"));							
							eseguiSQL("Update cfg_macchine_pre set descrizione = " + sqlText(mac.descrizione) + ",segnali = " + String.valueOf(mac.segnali) + "" +
					    	          ",conti_giro = " + String.valueOf(mac.conti_giro) + "" +
					    	          ",mm_giro = " + String.valueOf(mac.mm_giro) + "" +
					    	          ",mac_tipo = " + sqlText(rs.getString("mac_tipo")) +
					    	          " WHERE mac = " + sqlText(mac.macchina));
						} else if (mac.tipo == 5){
							if (!mac.gruppo.equals(rs.getString("mac_gruppo")) || mac.conti_giro != rs.getInt("conti_giro") || mac.mm_giro != rs.getInt("mm_giro")) {
								mac.gruppo = rs.getString("mac_gruppo");
								mac.conti_giro = rs.getInt("conti_giro");
								mac.mm_giro = rs.getInt("mm_giro");

								eseguiSQL("Update cfg_specole set mac_gruppo = " + sqlText(mac.gruppo) + ",conti_giro = " + rs.getInt("conti_giro") + "," +
								     	  "mm_giro = " + rs.getInt("mm_giro") + " " +
								    	  "WHERE mac_id = " + mac.macchina);
							}
						}
					}
				}
			} catch (java.sql.SQLException e) {
				g.writeError("Fatal aggiorna_macchine", e.toString());
			}
			if (rs != null) {
				try 
				{
					rs.close();
				} catch (java.sql.SQLException e1) {
				}
			}
			
    	}
    	
    }
    
    /**
     * Checks the loom's most recently started, single piece on the server. If it is still open and
     * the loom has no piece or the same piece, it copies all counters into datiPez and saves them
     * locally: an insert for a new piece, an update for the same one. Any other case is only
     * logged.
     */
    private static void carica_pezza_tel_in_prod(Connection myConn,clsMacchina tel){

    	globals g = globals.getInstance();
    	
    	String cmd = "";
    	g.writeError("carica_pezza_tel_in_prod", "Controllo se esiste pezza in produzione telaio " + tel.macchina + " pezza " + tel.datiPez.pezza);
    	
    	if (myConn != null) {
    		Boolean esiste = false;
    		cmd = "SELECT pezza,pezza_madre,subbio,dt_fine_prod,dt_inizio_prod,Convert(varchar(6),dt_inizio_prod,12) as inizio,Convert(varchar(20),dt_inizio_prod,14) as oraInizio," + 
    	          "tempo_oss,tempo_produz,tempo_fer,tempo_ferm_man,tempo_ferm_ro,tempo_ferm_rt,tempo_ferm_rt2,tempo_ferm_non_cod,tempo_ferm_altre,n_ferm_man," + 
    	    	  "nro,nrt,nrt2,n_ferm_non_cod,n_ferm_altre,battute,mt_prod,mt_fare,dens_prev,partita_trama,partita2,partita3" +
    	    	  ",articolo,variante,ordine,flg_tirella,flg_multipla,nr_capi,telaio,Convert(varchar(6),dt_iniz_prod_prev,12) as inizioPrev,Convert(varchar(20),dt_iniz_prod_prev,14) as oraInizioPrev" +
    	          " from pezze WHERE telaio = '" + tel.macchina + "'" + " and dt_inizio_prod is not null and flg_multipla = 0 order by dt_inizio_prod desc";
    		ResultSet rs = clsSQLServer.execSelect(myConn, cmd);
    		if (rs != null) {
    			try  
    			{
    				// Only the most recently started piece is checked
    				if (rs.next() )
    				{
    					if (rs.getObject("dt_fine_prod") == null) {
    						// A piece code that is empty after removing spaces means the loom had
    						// no piece, so the server piece is adopted and inserted.
    						if (tel.datiPez.pezza.replace(" ", "").equals("") || tel.datiPez.pezza.equals(rs.getString("pezza"))) {
    							//La pezza e' in produzione
    							esiste = false;
    							if (tel.datiPez.pezza.equals(rs.getString("pezza"))) {esiste = true;}
    							String dPrev = "";
    				            if (rs.getString("inizioPrev") !=  null && rs.getString("oraInizioPrev") != null) {
    				      	      dPrev = rs.getString("inizioPrev") + rs.getString("oraInizioPrev").substring(0, 8).replace(":", "");
    				            }
    				            // Server metres are stored in thousandths; for example, mt_fare
    				            // 125500 becomes 125.5.
    				            tel.datiPez.init_dati(rs.getString("telaio"),rs.getString("pezza"),rs.getString("flg_tirella"),rs.getInt("subbio"),0
    			        	                    ,(float) (rs.getInt("mt_fare") / 1000.0),rs.getInt("dens_prev"),rs.getString("partita_trama"),rs.getString("partita2"),rs.getString("partita3"),
    			        	                    rs.getString("articolo"),rs.getString("variante"),rs.getString("ordine"),rs.getInt("nr_capi"),dPrev,rs.getString("pezza_madre"));
    				            // The start is rebuilt as a yymmdd date followed by hhmmss, the
    				            // same twelve-character form used for the planned start.
    				            tel.datiPez.inizio = rs.getString("inizio") + rs.getString("oraInizio").substring(0, 8).replace(":", "");
    				            tel.datiPez.tOss = rs.getInt("tempo_oss"); 
    				            tel.datiPez.tPrd = rs.getInt("tempo_produz");
    				            tel.datiPez.tFer = rs.getInt("tempo_fer"); 
    				            tel.datiPez.tMan = rs.getInt("tempo_ferm_man"); 
    				            tel.datiPez.tOrd = rs.getInt("tempo_ferm_ro"); 
    				            tel.datiPez.tTra = rs.getInt("tempo_ferm_rt");
    				            tel.datiPez.tTra2 = rs.getInt("tempo_ferm_rt2");
    				            tel.datiPez.tNCod = rs.getInt("tempo_ferm_non_cod"); 
    				            tel.datiPez.tAltre = rs.getInt("tempo_ferm_altre"); 
    				           
    				            tel.datiPez.nMan = rs.getInt("n_ferm_man"); 
    				            tel.datiPez.nOrd = rs.getInt("nro");
    				            tel.datiPez.nTra = rs.getInt("nrt");
    				            tel.datiPez.nTra2 = rs.getInt("nrt2");
    				            tel.datiPez.nNCod = rs.getInt("n_ferm_non_cod"); 
    				            tel.datiPez.nAltre = rs.getInt("n_ferm_altre");
    				            tel.datiPez.battute = rs.getInt("battute");
    				            tel.datiPez.metri = (float) ((float) rs.getInt("mt_prod") / 1000.0);
    				            
    				            if (!esiste) {
    				            	tel.datiPez.insert_dati_pezza_SQLite();
    				            	g.writeError("carica_pezza_tel_in_prod", "telaio " + tel.macchina + " inseriti dati pezza " + tel.datiPez.pezza);
    				            }else {
    				            	tel.datiPez.update_dati_pezza_SQLite();
    				            	g.writeError("carica_pezza_tel_in_prod", "telaio " + tel.macchina + " aggiornati dati pezza " + tel.datiPez.pezza);
    				            }
    				            // Asks the display to refresh when the updated loom is the
    				            // selected one.
    				            if (tel == g.macSel) {g.macSel.updateDatiPezDsp = true;}    				            
    						}
    						else {
    							g.writeError("carica_pezza_tel_in_prod", "A telaio " + tel.macchina + " risulta pezza " + tel.datiPez.pezza);
    						}
    					}
    					else {
    						g.writeError("carica_pezza_tel_in_prod", "Nessuna pezza in produzione");
		     			}
    				}
    			} catch (java.sql.SQLException e) {
    				g.writeError("Fatal carica_pezza_tel_in_prod", e.toString());
    			}
    			
    			try 
    			{
    				rs.close();
    			} catch (java.sql.SQLException e1) {}
    		}
    	}	    	
    }
}
