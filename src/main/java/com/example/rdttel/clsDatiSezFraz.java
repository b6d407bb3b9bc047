/*
 * Keeps the counters for one sezfraz of a gruppo and mirrors them in two stores. The local SQLite
 * table dati_sezfraz is written through MySQLiteHelper.eseguiSQL, and the server table OR_sezfraz
 * through statements passed to globals.esegui_query. init_dati fills the fields. inizio inserts
 * the starting row in both stores. fine later pushes the current counters; when isFine is true it
 * also stamps dt_fine on the server and deletes the local row. Both methods log any exception with
 * writeError and return false; otherwise they return true, whatever the statements themselves
 * report.
 */
package com.example.rdttel;

public class clsDatiSezFraz {

	public int gruppo;	
	public int sezfraz = 0;
	public int fili ;
	public float mt;
	public String inizio;
	/**
	 * These counters are written by fine only; inizio stores just gruppo, sezfraz, fili, mt and
	 * inizio.
	 */
	public int tOss,tPrd,tFer,tRot,nFer,nRot,nRoc;
	
	public void init_dati(int gruppo,int sezfraz,int fili,float mt,String inizio , 
				   int tOss,int tPrd,int tFer,int tRot,int nFer,int nRot,int nRoc) {		
		
		this.gruppo = gruppo;
		this.sezfraz = sezfraz;
		this.fili = fili;
		this.mt = mt;
		this.inizio = inizio;
		this.tOss = tOss;
		this.tPrd = tPrd;
		this.tFer = tFer;
		this.tRot = tRot;
		this.nFer = nFer;
		this.nRot = nRot;
		this.nRoc = nRoc;
		
	}
	
	/**
	 * The local row gets inizio as a quoted raw string, while the server gets it through
	 * format_data_ora; the server row also takes add_id from mac.datiTur.
	 */
	public Boolean inizio(clsMacchina mac) {
		globals g = globals.getInstance();
		Boolean b = false;
		try {
			// scrive dati SezFraz per il Tablet
			MySQLiteHelper.eseguiSQL("insert into dati_sezfraz (gruppo,sezfraz,fili,mt,inizio) VALUES (" + String.valueOf(gruppo) + "," + String.valueOf(sezfraz) + "," 
							  + String.valueOf(fili) + "," + String.valueOf(mt) + ",'" + inizio + "')");			
	
			// aggiorna il Server
			String mac_id = mac.macchina;
			String cmd = "insert into OR_sezfraz (sezfraz,gruppo,add_id,dt_inizio,mt_teorici) VALUES (" + String.valueOf(sezfraz) + "," + String.valueOf(gruppo) + "," + String.valueOf(mac.datiTur.add_id) +
					                        "," + g.format_data_ora(inizio, true, true) + "," + String.valueOf(mt) + ")";
			// The literal 50 tags this server insert, and fine passes 51 for its update; the
			// inizio string goes along as the statement time.
			g.esegui_query(mac_id ,inizio,String.valueOf(50),cmd,"");
			b = true;
		} catch (Exception e) {
			g.writeError("Fatal inizio SezFraz", e.toString());
		}
		return b;
	}
	
	public Boolean fine(clsMacchina mac,Boolean isFine){
		globals g = globals.getInstance();
		Boolean b = false;
		try {
			String cmd = "";
			// This one timestamp is both the time passed to esegui_query and, when closing, the
			// dt_fine value, so the two match.
			String data = g.get_datetime(System.currentTimeMillis(), true, true);
	        
			// aggiorna dati SezFraz sul Server
			cmd = "update OR_sezfraz set ";
			
			cmd = cmd + "tOss=" + String.valueOf(tOss);
			cmd = cmd + ",tPrd=" + String.valueOf(tPrd);
			cmd = cmd + ",tFer=" + String.valueOf(tFer);
			cmd = cmd + ",tRot=" + String.valueOf(tRot);
			cmd = cmd + ",nFer=" + String.valueOf(nFer);
			cmd = cmd + ",nRot=" + String.valueOf(nRot);
			cmd = cmd + ",nRoc= " + String.valueOf(nRoc);
			cmd = cmd + ",mt= " + String.valueOf(mt);  
			if (isFine == true)
				cmd = cmd + ",dt_fine=" + g.format_data_ora(data, true, true);		
			// Filtering on dt_fine is null limits the update to the row still open for this gruppo
			// and sezfraz; after a closing call it matches nothing.
			cmd = cmd + " where gruppo = " + String.valueOf(gruppo) + " and sezfraz = " + String.valueOf(sezfraz) + " and dt_fine is null";

			// esegue la query di update sul Server
			g.esegui_query(mac.macchina,data,String.valueOf(51),cmd,"");
			// cancella o aggiorna dati SezFraz sul Tablet
			if (isFine == true)
				cmd = "delete from dati_sezfraz";
			else {		
				// Any comma in mt's text is replaced by a dot here, but the server statement above
				// uses String.valueOf(mt) unchanged.
				cmd = "update dati_sezfraz set mt = " + String.valueOf(mt).replace(",", ".");
				cmd = cmd + ",tOss = " + String.valueOf(tOss);				
				cmd = cmd + ",tPrd=" + String.valueOf(tPrd);
				cmd = cmd + ",tFer = " + String.valueOf(tFer);	
				cmd = cmd + ",tRot=" + String.valueOf(tRot);
				cmd = cmd + ",nFer = " + String.valueOf(nFer);				
				cmd = cmd + ",nRot=" + String.valueOf(nRot);
				cmd = cmd + ",nRoc= " + String.valueOf(nRoc);
			}
			
			// esegue l'aggiornamento finale
			MySQLiteHelper.eseguiSQL(cmd + " WHERE gruppo = " + String.valueOf(gruppo) + " and sezfraz = " + String.valueOf(sezfraz));
			
 			b = true;

		} catch (Exception e) {
			g.writeError("Fatal fine SezFraz", e.toString());
		}
		return b;
	}	
		
}
