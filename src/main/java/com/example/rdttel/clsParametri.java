/*
 * Carries configuration values through four constructors, each filling a different subset of
 * fields. Fields a constructor does not set keep their defaults: 0 for the ints, false for the
 * Booleans with initializers, and null for pezzeMultiple, tirelle and noFnzPezza. The two middle
 * constructors also use the globals singleton, one to log its values and the other to derive
 * DomandaDoppia from the connection string.
 */
package com.example.rdttel;

public class clsParametri {
	
	public int          minutiInvioDati, minutiAttesa, secFtl, secFer, secLev;
	public int          minutiNCod, metriSdopp, lavNonPrev, percMetriSup;
	public Boolean      pezzeMultiple, tirelle, noFnzPezza;
	public Boolean      fermaWiFi      = false;
	public Boolean      avviaWiFi      = false;
	
	public Boolean		DomandaDoppia = false;
	public Boolean		turno3primo = false;
	public Boolean		lineeMaiano = false;
	public Boolean		isOlmetex = false;

	public clsParametri(int minutiInvioDati, int minutiAttesa) {
		this.minutiInvioDati = minutiInvioDati;
		this.minutiAttesa    = minutiAttesa;
	}
	
	/**
	 * The argument order differs from the two-argument form: secFtl comes first and
	 * minutiInvioDati second. All five values are logged once here.
	 */
	public clsParametri(int secFtl, int minutiInvioDati, int minutiAttesa, int secFer, int secLev) {
		
		this.minutiInvioDati = minutiInvioDati;
		this.minutiAttesa    = minutiAttesa;
		this.secFtl          = secFtl;
		this.secFer          = secFer;
		this.secLev				= secLev;
		
		globals g = globals.getInstance();
		g.writeLog("Parametri", "Invio dati min. " + String.valueOf(minutiInvioDati) + "; Dichiarazione min. " + String.valueOf(minutiAttesa) + "; SecFtl " + String.valueOf(secFtl) + "; SecFer " + String.valueOf(secFer) + "; SecLev " + String.valueOf(secLev));
	}

	
	/**
	 * Each int flag becomes true when non-zero. DomandaDoppia is set only when globals' connString
	 * contains NK, so g.connString must already be set before this constructor runs.
	 */
	public clsParametri(int minutiNCod, int minutiInvioDati, int minutiAttesa, int metriSdopp, int pezzeMultiple, int tirelle, int turno3primo, int noFnzPezza) {
		
		this.minutiNCod      = minutiNCod;
		this.minutiInvioDati = minutiInvioDati;
		fermaWiFi			 = false;
		avviaWiFi			 = false;
		
		this.minutiAttesa    = minutiAttesa;
		this.metriSdopp      = metriSdopp;
		this.pezzeMultiple   = (pezzeMultiple!=0);
		this.tirelle         = (tirelle!=0);
		this.turno3primo     = (turno3primo!=0);
		this.noFnzPezza      = (noFnzPezza!=0);
		
		globals g = globals.getInstance();
		if( g.connString.contains("NK") ) this.DomandaDoppia = true;
	}
	
	/**
	 * lineeMaiano and isOlmetex are unboxed in the if tests, so passing null for either throws;
	 * each flag that is true writes one log line.
	 */
	public clsParametri(int lavNonPrev, int minutiInvioDati, int minutiAttesa, int percMetriSup, Boolean lineeMaiano, Boolean isOlmetex) {
		
		globals g = globals.getInstance();
		this.lineeMaiano 	= lineeMaiano;
		if(lineeMaiano) g.writeError("Parametri", "Maiano");
		this.isOlmetex 		= isOlmetex;
		if(isOlmetex) g.writeError("Parametri", "Olmetex");
		this.minutiInvioDati = minutiInvioDati;
		this.minutiAttesa    = minutiAttesa;
		this.lavNonPrev      = lavNonPrev;
		this.percMetriSup    = percMetriSup;
	}
	

}
