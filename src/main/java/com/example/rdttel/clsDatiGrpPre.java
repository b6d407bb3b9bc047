/*
 * Tracks one group processed on a machine. init_dati loads its times and counts and stamps the
 * start tick. inizio records the group locally, queues the server update, sets mac.grp, restarts
 * the shift record and opens the first phase. fine sends the accumulated times and counts for the
 * group's open server row. On a final call it also deletes the group's local rows, closes the last
 * phase, clears mac.grp and restarts the shift; otherwise it refreshes the local row. gruppo and
 * macchina must be numeric strings, or sqlNum throws and the method logs and returns false.
 */
package com.example.rdttel;

import java.util.ArrayList;

public class clsDatiGrpPre {
	public String macchina,gruppo, inizio,fine;
	public int tOss,tPrd,tFer,tRot,tMan,tAlt,nFer,nRot,nMan,nAlt,nRoc,nSez;
	public float mt;
	public long tickInizio;

	ArrayList<clsDatiSezFraz>lstSezFraz = new ArrayList<clsDatiSezFraz>();
	
	public clsDatiGrpPre() {
	}

	// Doubles single quotes so the text can be embedded in a SQL string literal
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	// Returns the text of a numeric value that is embedded unquoted in a SQL statement
	private static String sqlNum(String s) {
		if (s == null || !s.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)"))
			throw new IllegalArgumentException("Valore numerico non valido: " + s);
		return s.trim();
	}
	
	/**
	 * Also resets the machine's phase index to 0.
	 */
	public void init_dati(clsMacchina mac,String gruppo, String inizio, float mt, int tOss,int tCar,int tInc,int tPrd,
                          int tStr,int tFer,int tRot,int tMan,int tAlt,int nFer,int nRot,int nMan,int nAlt,int nRoc,int nSez) {
		macchina = mac.macchina;
		this.gruppo = gruppo;
	    mac.fase = 0;
		this.inizio = inizio;
		// The shift restart in inizio uses this tick, so the boundary falls at init time rather
		// than at the inizio call.
		this.tickInizio = System.currentTimeMillis();
		this.mt = mt;
		this.tOss = tOss;
		this.tPrd = tPrd;
		this.tFer = tFer;
		this.tRot = tRot;
		this.tMan = tMan;
		this.tAlt = tAlt;

		this.nFer = nFer;
		this.nRot = nRot;
		this.nMan = nMan;
		this.nAlt = nAlt;
		this.nRoc = nRoc;
		this.nSez = nSez;
	}
	public Boolean inizio(clsMacchina mac,Boolean update) {
        globals g = globals.getInstance();

		try {
            // A group unknown to g.trova_gruppo for this machine returns false before anything is
            // written.
            clsGrpPre gr = g.trova_gruppo(mac,gruppo);
            if (gr == null)
                return false;

		    String grp = sqlNum(gruppo);
		    String macNum = sqlNum(macchina);
		    String cmd = "INSERT INTO dati_grp_ord (mac,gruppo,inizio) VALUES ("+macNum+","+grp+",'"+sqlText(inizio)+"')";

			if (!MySQLiteHelper.eseguiSQL(cmd))
				return false;

		    // The local insert and the in-progress flag must both succeed before anything is
		    // queued for the server.
		    if (!MySQLiteHelper.eseguiSQL("UPDATE dati_grp_sched set inOrditura=1 WHERE gruppo = "+grp))
			    return false;

			gr.inOrditura = true;

			// Mando al server l'inizio del gruppo
			cmd = "UPDATE OR_GRUPPI set inOrditura = 1,mac_id = "+macNum+" WHERE gruppo = "+grp;
			// Both server statements travel together in one queued command.
			String cmd1 = "INSERT INTO OR_GRUPPI_DATI (gruppo,mac_id,dt_inizio) VALUES ("+grp+","+macNum+","+g.format_data_ora(inizio,true,true) + ")";
			g.esegui_query(macchina,inizio,String.valueOf(costanti.CMD_INIZ_GRP_PRE),cmd,cmd1);
			
		    mac.grp = gr;
            mac.datiTur.chiudi_apri_turno(mac,tickInizio,mac.datiTur.add_id,mac.datiTur.add_descr,"",false);
            clsDatiPrepFasi f = new clsDatiPrepFasi();
            // The first phase comes from mac.lstFasi.get(0). An empty list throws after the group
            // is already recorded, and the method then returns false.
            f.init_dati(mac.grp.grp, 0, 0,  mac.lstFasi.get(0).fase, mac.lstFasi.get(0).descr, g.get_datetime(System.currentTimeMillis(), true, true), "", 0, 0, 0);
            f.inizio(mac);
            mac.lstFasiR.add(f);
            if (update)
         	    mac.updateDatiPezDsp = true;
        	return true;

		} catch (Exception ex) {
			globals.getInstance().writeError("Fatal inizio gruppo", ex.toString());
		}

		return false;
	}

	public Boolean fine(clsMacchina mac,Boolean isFine) {
        globals g = globals.getInstance();

		try {
			String data = g.get_datetime(System.currentTimeMillis(), true,true);
			String grp = sqlNum(gruppo);
			// Outside the emulator, a machine with mm_giro 0 reports the group's mtT instead of
			// the meters given to init_dati.
			if (!costanti.Emulatore && mac.mm_giro == 0)
				mt = mac.grp.mtT;


			String fine = "";

			// Only the server row still without dt_fine is updated, so finished runs of the same
			// group stay untouched.
			String cmd = "update OR_gruppi_dati set dt_update="+g.format_data_ora(data,true,true) + "," +
					"tOss="+String.valueOf(tOss) + "," +
					"tPrd="+String.valueOf(tPrd) + "," +
					"tFer="+String.valueOf(tFer) + "," +
					"tMan="+String.valueOf(tMan) + "," +
					"tRot="+String.valueOf(tRot) + "," +
					"tAlt="+String.valueOf(tAlt) + "," +
					"nFer="+String.valueOf(nFer) + "," +
					"nMan="+String.valueOf(nMan) + "," +
					"nRot="+String.valueOf(nRot) + "," +
					"nAlt="+String.valueOf(nAlt) + "," +
					"nRoc= "+String.valueOf(nRoc) + "," +
					"metri= "+String.valueOf(mt)  ;

			if (isFine) {
                cmd += ",dt_fine=" + g.format_data_ora(data,true,true);
                // Marks the group as Ordito on the server. The string stays empty when the call is
                // not final.
                fine = "Update OR_gruppi set Ordito = 1 where gruppo = " + grp;
            }
            cmd += " where gruppo = " + grp + " and dt_fine is null";
	        g.esegui_query(mac.macchina,data,String.valueOf(51),cmd,fine);

			if (isFine) {
				// Clears the group from all four local tables. The last recorded phase is then
				// closed, so mac.lstFasiR must not be empty.
				MySQLiteHelper.eseguiSQL("delete from dati_grp_fasi WHERE gruppo = " + grp);
                MySQLiteHelper.eseguiSQL("delete from dati_grp_sub WHERE gruppo = " + grp);
				MySQLiteHelper.eseguiSQL("delete from dati_grp_ord WHERE gruppo = " + grp);
				MySQLiteHelper.eseguiSQL("delete from dati_grp_sched WHERE gruppo = " + grp);
                mac.lstFasiR.get(mac.lstFasiR.size() - 1).fine(mac,true);
            }
			else {
				// A partial report keeps the local dati_grp_ord row current with the latest meters
				// and counters.
				cmd = "update dati_grp_ord set mt = " + String.valueOf(mt).replace(",", ".") + "," +
						"tOss = " + String.valueOf(tOss) + "," +
						"tPrd=" + String.valueOf(tPrd) + "," +
						"tFer= " + String.valueOf(tFer) + "," +
						"tMan = " + String.valueOf(tMan) + "," +
						"tRot=" + String.valueOf(tRot) + "," +
						"tAlt=" + String.valueOf(tAlt) + "," +
						"nFer = " + String.valueOf(nFer) + "," +
						"nRot=" + String.valueOf(nRot) + "," +
						"nRoc= " + String.valueOf(nRoc) +
						" WHERE gruppo = " + grp;
				MySQLiteHelper.eseguiSQL(cmd);
			}

			if (isFine) {
                mac.grp = null;
                // The shift is restarted at the current time once the group is released.
                mac.datiTur.chiudi_apri_turno(mac,System.currentTimeMillis(),mac.datiTur.add_id,mac.datiTur.add_descr,"",false);
                mac.updateDatiPezDsp = true;
            }
			return true;
			
		} catch (Exception ex) {
            globals.getInstance().writeError("Fatal fine gruppo", ex.toString());
        }

		return false;
	}

}
