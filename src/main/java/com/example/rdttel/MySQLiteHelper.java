package com.example.rdttel;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

public class MySQLiteHelper extends SQLiteOpenHelper {
	
    public static String DB_NAME = "RDT.sqlite";
    
    /**
     * Besides going to SQLiteOpenHelper, this value and DB_SUBVERSION are read back by
     * check_db_version as single characters, so each must stay between 0 and 9.
     */
    public final static int DB_VERSION = 2;
    /**
     * The stored string is DB_VERSION "." DB_SUBVERSION " " DB_DATE and is compared in full, so
     * changing only DB_DATE also sends an existing database through the migration branch.
     */
    public final static int DB_SUBVERSION = 4;
    
	public final static String DB_DATE = "13/03/2024";
	
	/**
	 * This one static handle is used by eseguiSQL and check_db_version. It is null until
	 * createDatabase has built a new file or openDatabase has run.
	 */
	public static SQLiteDatabase myDataBase; 
	
	boolean dbExist = true;
	private Boolean updateVersion = false;

	public MySQLiteHelper(Context context) {
		// costruttore
		super(context, DB_NAME, null, DB_VERSION);		
	}

	/**
	 * Empty on purpose: the schema is built by createDatabase and crea_tabelle, and upgrades are
	 * done by check_db_version from the stored version string. Raising DB_VERSION alone changes no
	 * table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Same as onCreate: upgrades are not done here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void createDatabase() throws IOException {
		// crea il database e le tabelle se il file non esiste
		globals glb = globals.getInstance();

		try {
			dbExist = checkDataBase();			

			if (!dbExist) {
				glb.writeError("Database","creo " + glb.DB_PATH + DB_NAME);
				// myDataBase must be assigned before crea_tabelle, because every statement there
				// runs on this static handle.
				myDataBase = SQLiteDatabase.openDatabase(glb.DB_PATH + DB_NAME, null,SQLiteDatabase.CREATE_IF_NECESSARY);

				
				// crea le tabelle con l'SQL DDL
				Boolean db_ok = crea_tabelle(myDataBase);
				// The file is deleted on failure so the next checkDataBase sees no file and builds
				// the whole schema again. A half-built file would otherwise be treated as an
				// existing database.
				if (!db_ok) {
					// se la creazione delle tabelle e' fallita, cancella il database
					myDataBase.close();
					File db = new File(glb.DB_PATH + DB_NAME);
					db.delete();
					return;
				}  
				
			}
			// This line is also reached when the file already existed. In that case myDataBase is
			// not opened here, and openDatabase must be called.
			glb.writeError("Database","esiste " + glb.DB_PATH + DB_NAME);			
			// Existence is checked again after the creation branch. If the file is still missing,
			// the helper opens and closes it once; onCreate is empty, so that step adds no tables.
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
	 * Only the file's presence is tested, so an empty or unreadable file counts as an existing
	 * database.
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
	 * Throws if the file is missing, because it opens without CREATE_IF_NECESSARY. The version
	 * check and its migrations run before carica_tabelle.
	 */
	public void openDatabase() throws SQLException {
		// apre il database
		globals glb = globals.getInstance();

		myDataBase = SQLiteDatabase.openDatabase(glb.DB_PATH + DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
		check_db_version();
		carica_tabelle();	
	}
	
	/**
	 * myDataBase is closed but not set to null. Later eseguiSQL calls fail and return false.
	 */
	public synchronized void closeDataBase() throws SQLException {
		if (myDataBase != null)
			myDataBase.close();
		super.close();			
	}
	
	/**
	 * Never throws. Any failure, including a null cmd or a myDataBase that was never opened, is
	 * logged with the command text and turns into false. Only the return value tells the caller it
	 * failed.
	 */
	public static Boolean eseguiSQL (String cmd) {
		globals glb = globals.getInstance();

		Boolean ok = true;
		try {
			// esegue un comando SQL
			if (cmd == null) {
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
	
	public SQLiteDatabase get_database() {
		return myDataBase;
	}
	
	public void check_db_version() {
		Cursor cursor;
		String version = "";
		globals glb = globals.getInstance();

		try {
			// Only the first row of cfg_parametri is read.
			cursor = myDataBase.rawQuery("SELECT versione FROM cfg_parametri",null);
			
			if (cursor.moveToFirst()) {
				version = cursor.getString(0);			
			} 
			cursor.close();
			
			glb.writeError("check_db_version","Versione " + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE);
			// An empty version means no row was read. The database gets the current version string
			// and no migration step runs.
			if (version.equals("")) {			
				eseguiSQL("UPDATE cfg_parametri set versione = '" + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE + "'") ;
				glb.writeError("Database","Inizializzo a versione " + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE);
				updateVersion = true;
			} else if (!version.equals(String.valueOf(DB_VERSION)+ "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE)) {
				// versione nel formato "M.m ...": ricava M * 10 + m
				int old = Integer.valueOf(version.substring(0, 1)) * 10 + Integer.valueOf(version.substring(2, 3));
				// The stored version is read as "M.m" with one digit each: "2.3 ..." gives 2 * 10
				// + 3 = 23 and "1.1 ..." gives 11. A two-digit major or minor number is misread or
				// throws NumberFormatException, which the outer catch only logs, so no migration
				// step runs.
				if (old <= 11) {					
					// cancellazione e riscrittura di tabelle cfg_addetti
					eseguiSQL("DROP TABLE cfg_addetti"); 
					// This definition must stay the same as cfg_addetti in crea_tabelle, so fresh
					// and upgraded databases have the same columns. Dropping the table discards
					// all its rows.
					eseguiSQL("CREATE TABLE cfg_addetti (add_id INT PRIMARY KEY,add_descr TEXT,add_pw TEXT,isFer BOOL,isInt BOOL,noFineTurno BOOL)");					
					glb.writeError("Database","Ricreo cfg_addetti");
					
				}
				// Rebuilds cfg_macchine_fil for stored versions up to 2.3. Its rows are lost, and
				// the column list must stay the same as the one in crea_tabelle.
				if (old <= 23) {					
					// cancellazione e riscrittura di tabelle cfg_macchine_fil
					eseguiSQL("DROP TABLE cfg_macchine_fil");
					eseguiSQL("CREATE TABLE cfg_macchine_fil (mac INT PRIMARY KEY,descrizione TEXT,ditta TEXT,sta_id INT,gruppo TEXT,dsr INT,maxOut INT,coeff REAL,segnali INT,moxa TEXT)");					
				}
							
				// aggiorna la tabella dei parametri
				eseguiSQL("UPDATE cfg_parametri set versione = '" + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE + "'"); 
				glb.writeError("Database","Aggiorno a versione " + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE);
				// The version is rewritten even if a DROP or CREATE above returned false, because
				// those results are not checked.
				updateVersion = true;
			} else { 
				glb.writeError("Database","Versione " + String.valueOf(DB_VERSION) + "." + String.valueOf(DB_SUBVERSION) + " " + DB_DATE);
			}

		} catch (Exception e) {
			glb.writeError("Fatal check_db_version", e.toString());	
		}
	}

	/**
	 * Tables are created through eseguiSQL on the static myDataBase, not on the db parameter, so
	 * myDataBase must already point at the new file. It stops at the first failed statement and
	 * leaves the tables created before it in place.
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
		
		// Must match the definition that check_db_version recreates for stored versions up to 1.1.
		if (!eseguiSQL("CREATE TABLE cfg_addetti (add_id INT PRIMARY KEY," +  
				"add_descr TEXT," +
				"add_pw TEXT," +
				"isFer BOOL," +
				"isInt BOOL," +
				"noFineTurno BOOL" +
				")")) return false;
		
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

		if (!eseguiSQL("CREATE TABLE cfg_turni_abilitazione (sta_id INT,tur_id TEXT,tab_giorno TEXT," +
				"tab_inizio INT," +
				"tab_fine INT," +
				"no_macchine TEXT," +
				"PRIMARY KEY(sta_id,tur_id,tab_giorno))")) return false;

	
		if (!eseguiSQL("CREATE TABLE cfg_sotFermate (fer_id INT,sotFer_id INT," +
				"sotFer_descr TEXT," + 
				"sotFer_descr1 TEXT," +
				"PRIMARY KEY (fer_id,sotFer_id))")) return false;
		
		if (!eseguiSQL("CREATE TABLE cfg_sotInterventi (int_id INT,sotInt_id INT," +
				"sotInt_descr TEXT," + 
				"sotInt_descr1 TEXT," +
				"PRIMARY KEY (int_id,sotInt_id))")) return false;

		
		if (!eseguiSQL("CREATE TABLE cfg_telai (telaio TEXT PRIMARY KEY," +
				"tel_gruppo TEXT," + 
				"sezione TEXT," + 
				"battuteMarcia INT," +
				"segnali INT" +				
						")")) return false;

		if (!eseguiSQL("CREATE TABLE cfg_turni (tur_id TEXT PRIMARY KEY," +
				"tur_descr TEXT," + 
				"tur_inizio INT," + 
				"tur_fine INT," +
				"tur_day TEXT" +
						")")) return false;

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
		
		
		if (!eseguiSQL("CREATE TABLE cfg_specole (mac_id INT PRIMARY KEY," +
				"mac_gruppo TEXT," +
				"conti_giro int," +				
				"mm_giro int" +		
				")")) return false;		

		if (!eseguiSQL("CREATE TABLE cfg_addetti_specola (add_id INT PRIMARY KEY," +
				"add_descr TEXT," +
				"isFer BOOL," +
				"isInt BOOL" +
				")")) return false;
				
		if (!eseguiSQL("CREATE TABLE cfg_difetti (dif_id INT PRIMARY KEY," +
				"dif_descr TEXT," +
				"dif_tipo INT," +
				"dif_descr1 TEXT," +
				"dif_punti INT" +
				 ")")) return false;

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

		if (!eseguiSQL("CREATE TABLE cfg_difetti_fin (cau_id INT PRIMARY KEY," +
				"cau_descr TEXT)")) return false;

		// Must match the definition that check_db_version recreates for stored versions up to 2.3.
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

		if (!eseguiSQL("CREATE TABLE cfg_macchine_pre (mac INT PRIMARY KEY,"	+ 
				"descrizione TEXT," +
				"segnali INT," +
				"conti_giro INT,"+
				"mm_giro INT,"+
				"mac_tipo TEXT" +
				")")) return false;

		if (!eseguiSQL("CREATE TABLE cfg_fasi_pre (mac INT,fase INT,descrizione TEXT,"	+ 
				"sempre BOOL,"+
				"tipo INT,"+
				"fer_id INT,"+
				"PRIMARY KEY(mac,fase)" + 
				")")) return false;

		// Only one stop per machine and start time can be stored; a second insert with the same
		// pair fails on the key.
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
	
		
		
		// A piece can hold only one defect per data value.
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

		if (!eseguiSQL("CREATE TABLE dati_grp_fasi (gruppo INT,subbio INT, subbiello INT,mac INT,fase INT,inizio TEXT,fine TEXT,"+
                "tOss int DEFAULT 0,tPrd int DEFAULT 0,tFer int DEFAULT 0,PRIMARY KEY(gruppo,subbio,subbiello,mac,fase))")) return false;

		if (!eseguiSQL("CREATE TABLE sub_pre (gruppo INT,subbio INT,subbiello INT,art TEXT,fili TEXT,mt FLOAT,daIncorsare INT,inIncorsatura INT, PRIMARY KEY(gruppo,subbio,subbiello))"))
			return false;

		if (!eseguiSQL("CREATE TABLE dati_grp_sched (gruppo INT,mac INT,inizioPrev TEXT,vel INT,art TEXT," +
			"sez INT,fili INT, mt FLOAT," +
			"sezAv INT,filiAv INT, mtAv FLOAT," +
			"sezAv2 INT,filiAv2 INT, mtAv2 FLOAT,inOrditura INT,sospeso INT,PRIMARY KEY(gruppo))")) return false;

		if (!eseguiSQL("CREATE TABLE dati_grp_sub (gruppo INT,mac INT,subbio INT,subbiello INT,"+
					  "metri FLOAT,fili INT,articolo TEXT,Ordito INT DEFAULT 0,Insubbiato INT DEFAULT 0, PRIMARY KEY(gruppo,subbio,subbiello))")) return false;
		
		if (!eseguiSQL("CREATE TABLE dati_grp_ord (gruppo INT PRIMARY KEY,mac INT,inizio TEXT,fine TEXT,"+
                          "inizioSosp TEXT DEFAULT '',fineSosp TEXT DEFAULT '',mt FLOAT,"+
                          "tOss INT DEFAULT 0,tCar INT DEFAULT 0,tInc INT DEFAULT 0,tPrd INT DEFAULT 0,tStr INT DEFAULT 0,"+
                          "tFer INT DEFAULT 0,tRot INT DEFAULT 0,tMan INT DEFAULT 0,tAlt INT DEFAULT 0,"+
                          "nFer INT DEFAULT 0,nRot INT DEFAULT 0,nMan INT DEFAULT 0,nRoc INT DEFAULT 0,nSez INT DEFAULT 0)")) return false;

		if (!eseguiSQL("CREATE TABLE dati_sezfraz (gruppo INT,sezfraz INT,inizio TEXT,fine TEXT,"+
				"fili INT, mt FLOAT,"+
				"tOss INT DEFAULT 0,tPrd INT DEFAULT 0,tFer INT DEFAULT 0,tRot INT DEFAULT 0,"+
				"nFer INT DEFAULT 0,nRot INT DEFAULT 0,nRoc INT DEFAULT 0,PRIMARY KEY(gruppo,sezfraz))")) return false;
		
		// schedulazione incorsatura
		if (!eseguiSQL("CREATE TABLE sub_sched_inc (subbio INT,subbiello INT,art TEXT,fili TEXT,mt FLOAT,inIncorsatura INT, PRIMARY KEY(subbio,subbiello))")) return false;
		if (!eseguiSQL("CREATE TABLE dati_sub_inc (subbio INT,subbiello INT,mac INT,inizio TEXT,"+
        "tOss int DEFAULT 0,tPrd int default 0,tFer int default 0,tMan int default 0,tRot int default 0,tAlt int default 0,"+
        "nFer int DEFAULT 0,nMan int default 0,nRot int default 0,nAlt int default 0, PRIMARY KEY(subbio,subbiello,mac))")) return false;

		// Success is reported only after every table above has been created.
		if (!eseguiSQL("CREATE TABLE dati_server (macchina TEXT, data TEXT,cmd INT,msg TEXT, PRIMARY KEY(macchina,data,cmd))"))
			return false;

		return true;
	}
	
}
