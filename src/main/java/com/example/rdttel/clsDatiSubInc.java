/*
 * Tracks one subbio/subbiello incorsatura on a clsMacchina. It mirrors it to the SQLite tables
 * dati_sub_inc and sub_sched_inc and to the server tables OR_SUBBI and OR_SUBBI_DATI. init_dati
 * copies the data and resets mac.fase. inizio writes the local rows, queues the server statements,
 * closes and reopens the turno, refreshes the list of subbi to incorsare and starts a
 * clsDatiPrepFasi from the first entry of mac.lstFasi. fine sends counters, metres and fili to the
 * server. When isFine is true, fine also closes the last phase in mac.lstFasiR, adds to the turno
 * totals and clears mac.subInc, so it relies on inizio having run on the same machine.
 */
package com.example.rdttel;

public class clsDatiSubInc {

	public String macchina;
	public int subbio;
	public int subbiello;
	public long tickInizio;
	public String inizio;
	public String fine;
	public int tOss,tPrd,tFer,tMan,tRot,tAlt,nFer,nMan,nRot,nAlt;

	/**
	 * Besides copying the arguments, this takes the macchina id from mac and sets mac.fase to 0;
	 * tickInizio and fine are left untouched.
	 */
	public void init_dati(clsMacchina mac,int subbio,int subbiello,String inizio,int tOss,int tPrd,int tFer,int tMan,int tRot,int tAlt,
				   int nFer,int nMan,int nRot,int nAlt) {
		
		this.macchina = mac.macchina;
		this.subbio = subbio;
		this.subbiello = subbiello;
		mac.fase = 0;
		this.inizio = inizio;
		this.tOss = tOss;
		this.tPrd = tPrd;
		this.tFer = tFer;
		this.tMan = tMan;
		this.tRot = tRot;
		this.tAlt = tAlt;
		this.nFer = nFer;
		this.nMan = nMan;
		this.nRot = nRot;
		this.nAlt = nAlt;
		
	}
	
	public Boolean insert_dati_subbio_inc_SQLite() {
		try {
			
			// A failed local insert returns false at once, so the sub_sched_inc flag is set only
			// once the dati_sub_inc row exists.
			if (MySQLiteHelper.eseguiSQL("INSERT INTO dati_sub_inc (mac,subbio,subbiello,inizio) VALUES (" +
					macchina + "," + String.valueOf(subbio) + "," + String.valueOf(subbiello) + ",'" + inizio + "')") == false) 
				return false;
			

			// The method's result is that of this flag update, the local counterpart of the
			// OR_SUBBI update in inizio.
			return MySQLiteHelper.eseguiSQL("UPDATE sub_sched_inc set inIncorsatura = 1 WHERE subbio = " + String.valueOf(subbio) + " AND subbiello = " + String.valueOf(subbiello));     
			
			        			
		} 
		catch(Exception ex) {
			globals g = globals.getInstance();
			g.writeError("Fatal insert_dati_subbio_inc_SQLite",ex.toString());
			return false;
		}	
	}	
	
	/**
	 * Rewrites the ten counters of the local row; failures are only logged and nothing is returned
	 * to the caller.
	 */
	public void update_dati_subbio_inc_SQLite() {

		try {

			String cmd = "update dati_sub_inc set tOss = " + String.valueOf(tOss) + ",tPrd = " + String.valueOf(tPrd);
			cmd +=  ",tFer = " + String.valueOf(tFer) + ",tMan = " + String.valueOf(tMan) + ",tRot = " + String.valueOf(tRot) + ",tAlt = " + String.valueOf(tAlt); 
			cmd +=  ",nFer = " + String.valueOf(nFer) + ",nMan = " + String.valueOf(nMan) + ",nRot = " + String.valueOf(nRot) + ",nAlt = " + String.valueOf(nAlt);

			// passa query
			cmd +=  " WHERE subbio = " + String.valueOf(subbio) + " and subbiello = " + String.valueOf(subbiello);
			MySQLiteHelper.eseguiSQL(cmd);

		} 
		catch(Exception ex) {
			globals g = globals.getInstance();
			g.writeError("Fatal update_dati_subbio_inc_SQLite",ex.toString());
		}

	}
	
	/**
	 * If the local insert fails, nothing reaches the server and false comes back with no extra log
	 * entry from this method.
	 */
	public Boolean inizio(clsMacchina mac, Boolean update) {
		Boolean b;
		globals g = globals.getInstance();
		try {
			// scrive dati subbio Incorsatura per il Tablet
			if (insert_dati_subbio_inc_SQLite() == false)
				return false;

			// aggiorna dati subbio incorsatura per il Server
			String cmd = "UPDATE OR_SUBBI set inIncorsatura = 1 WHERE subbio = " + String.valueOf(subbio) + " AND subbiello = " + String.valueOf(subbiello);
			String cmd1 = "INSERT INTO OR_SUBBI_DATI (subbio,subbiello,mac_id,dt_inizio) VALUES (" +
					String.valueOf(subbio) + "," + String.valueOf(subbiello) + "," + macchina + "," + g.format_data_ora(inizio, true, true) + ")";
			// Both server statements go in one call tagged 65: the OR_SUBBI flag update and the
			// OR_SUBBI_DATI insert carrying the formatted start time.
			g.esegui_query(macchina,inizio,String.valueOf(65),cmd,cmd1);
		    
	        // chiude e riapre il turno
	        mac.datiTur.chiudi_apri_turno(mac, System.currentTimeMillis(),mac.datiTur.add_id,mac.datiTur.add_descr,"",false);

			// aggiorna lista subbi da incorsare
			g.trova_lista_subbi_da_incorsare();
			
			// inizializza dati fase inizio
			clsDatiPrepFasi fas = new clsDatiPrepFasi();
			// The first entry of mac.lstFasi seeds the phase. An empty lstFasi throws here, and
			// the catch then returns false after the server statements are already queued.
			fas.init_dati(0,subbio,subbiello,mac.lstFasi.get(0).fase,mac.lstFasi.get(0).descr,
		              g.get_datetime(System.currentTimeMillis(), true, true),"",0,0,0);
			fas.inizio(mac);		
		    // Appended last so that fine can pick this phase up as the final element of lstFasiR.
		    mac.lstFasiR.add(fas);
				
			// The update argument alone decides whether the display refresh flag is raised.
			if (update) mac.updateDatiPezDsp = true;
			b = true;

		} catch (Exception e) {
			b = false;
			g.writeError("Fatal inizio subbio incorsatura", e.toString());
		}
		return b;
	}

	public Boolean fine(clsMacchina mac,Boolean isFine){
		String cmd,cmd1;
		globals g = globals.getInstance();
		Boolean b;
		
		try {
			// One timestamp serves as dt_update, as the query time and, when closing, as dt_fine.
			String data = g.get_datetime(System.currentTimeMillis(), true, true);

			// aggiorna dati subbio incorsatura sul Server
			cmd = "update OR_subbi_dati";
			cmd = cmd + " set dt_update=" + g.format_data_ora(data, true, true);
			cmd = cmd + ",tOss=" + String.valueOf(tOss);
			cmd = cmd + ",tPrd=" + String.valueOf(tPrd);
			cmd = cmd + ",tFer=" + String.valueOf(tFer);
			cmd = cmd + ",tMan=" + String.valueOf(tMan);
			cmd = cmd + ",tRot=" + String.valueOf(tRot);
			cmd = cmd + ",tAlt=" + String.valueOf(tAlt);
			cmd = cmd + ",nFer=" + String.valueOf(nFer);
			cmd = cmd + ",nMan=" + String.valueOf(nMan);
			cmd = cmd + ",nRot=" + String.valueOf(nRot);
			cmd = cmd + ",nAlt=" + String.valueOf(nAlt);
			cmd = cmd + ",metri=" + String.valueOf(mac.subInc.metri);
			// Dividing by a float keeps the fraction, e.g. 400 fili × 1250 metri gives 500000 /
			// 1000 = 500.0; metri and fili come from mac.subInc, not from this object.
			cmd = cmd + ",kmFilo=" + String.valueOf(((mac.subInc.fili*mac.subInc.metri) / (float)1000));
			cmd = cmd + ",fili=" + String.valueOf(mac.subInc.fili);
			if (isFine == true)
				cmd = cmd + ",dt_fine=" + g.format_data_ora(data, true, true);
			
			// Only the OR_SUBBI_DATI row with no dt_fine yet is touched, so a row that is already
			// closed stays as it is.
			cmd = cmd + " where subbio = " + String.valueOf(subbio) + " and subbiello = " + String.valueOf(subbiello) + " and dt_fine is null";

			cmd1 = "";
			// cmd1 stays empty unless closing; when closing it clears inIncorsatura and sets
			// Incorsato on the subbio.
			if (isFine == true)  
				cmd1 = "Update OR_subbi SET inIncorsatura=0,Incorsato=1 WHERE subbio = " + String.valueOf(subbio) + " and subbiello = " + String.valueOf(subbiello);

			g.esegui_query(mac.macchina,data,String.valueOf(51),cmd,cmd1);
			
			// cancella o aggiorna dati subbio incorsatura sul Tablet
			if (isFine == true) {
				MySQLiteHelper.eseguiSQL("delete from dati_sub_inc WHERE subbio = " + String.valueOf(subbio) + " and subbiello = " + String.valueOf(subbiello));
			} else {
			   cmd = "update dati_sub_inc set tOss = " + String.valueOf(tOss) + ",tPrd = " + String.valueOf(tPrd);  			  		
			   cmd = cmd + ",tFer = " + String.valueOf(tFer) + ",tMan = " + String.valueOf(tMan) + ",tRot = " + String.valueOf(tRot) + ",tAlt = " + String.valueOf(tAlt);  			  		
			   cmd = cmd + ",nFer = " + String.valueOf(nFer) + ",nMan = " + String.valueOf(nMan) + ",nRot = " + String.valueOf(nRot) + ",nAlt = " + String.valueOf(nAlt);  			  		

			   // This matches the statement in update_dati_subbio_inc_SQLite, rebuilt here with
			   // the WHERE clause inline.
			   MySQLiteHelper.eseguiSQL(cmd + " WHERE subbio = " + String.valueOf(subbio) + " and subbiello = " + String.valueOf(subbiello));		
			}
			
			if (isFine == true) {
				// Takes the phase that inizio appended; an empty lstFasiR throws and the method
				// returns false after the server and local writes.
				clsDatiPrepFasi fas = mac.lstFasiR.get(mac.lstFasiR.size()-1);
				fas.fine(mac,true);
				mac.datiTur.nSub++;
				// Totals are read from mac.subInc before it is set to null below. A second closing
				// call would then fail on mac.subInc.metri and return false.
				mac.datiTur.metri += mac.subInc.metri;
				g.lstSubInc.remove(mac.subInc);
				mac.subInc = null;
				// The turno is split again at the close, after the totals already include this
				// subbio's metres.
				mac.datiTur.chiudi_apri_turno(mac, System.currentTimeMillis(),mac.datiTur.add_id,mac.datiTur.add_descr,"",false);
		    	mac.updateDatiPezDsp = true;
	        }
			
 			b = true;

		} catch (Exception e) {
			b = false;
			g.writeError("Fatal fine subbio incorsatura", e.toString());
		}
		return b;
	}	
		
}
