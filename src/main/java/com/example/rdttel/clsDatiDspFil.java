/*
 * Holds one disposition line worked on a machine, as filled by init_dati, and records its life in
 * the local table dati_dsp_fil and the queued table dsp_richieste. inizio inserts into both.
 * modifica_peso_rocca updates the local reel weight. fine sends the weighed kg and then either
 * refreshes or deletes the local row. Starting a line may close the current machine stop, and
 * ending the last listed line may open one. Most operations raise mac.updateDatiPezDsp afterwards;
 * modifica_teste only changes counts in memory.
 */
package com.example.rdttel;

public class clsDatiDspFil {
    /**
     * Values of tipo_kg. fine uses them to choose which kg column of dsp_richieste receives the
     * weight.
     */
    public static final int IS_LAVORAZIONE = 0;
    public static final int IS_RILAVORAZIONE = 1;
    public static final int IS_CAMPIONATURA = 2;

	public int fittizia,lav,out,outNew,rigo,sezione,tipo_kg;
	public String dsp,sigla,articolo,colore,partita,lavDescr,inizio;
	public float gr_rocca,kg,kgRil,kgCamp,titolo,titoloNew,kg_disposti,kgNew;
	
	public clsDatiDspFil() {
	}

	public void init_dati(int fittizia,String dsp,String sigla,int rigo,int lav,String lavDescr,String articolo,
							String colore,String partita,String inizio,int out,float titolo,
							float kg,float kg_disposti,int tipo_kg, float gr_rocca, int sezione) {
		this.fittizia = fittizia;
		this.dsp = dsp;
		this.sigla = sigla;
		this.rigo = rigo;
		this.lav = lav;
		this.lavDescr = lavDescr;
		this.articolo = articolo;
		this.colore = colore;
		this.partita = partita;
		this.inizio = inizio;
		this.out = out;
		this.titolo = titolo;
		this.kg = kg;
		this.kg_disposti = kg_disposti;
		this.tipo_kg = tipo_kg;
		this.gr_rocca = gr_rocca;
	}

	// Doubles single quotes so the text can be embedded in a SQL string literal
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	// Returns the text of a numeric value that is embedded unquoted in a SQL statement
	private static String sqlNum(String s) {
		// Accepts an optional sign with digits and an optional decimal part: " 12 " gives "12",
		// and "3." and ".5" pass. An empty string or "1e3" throws, and the caller logs the
		// exception and returns before its statement runs.
		if (s == null || !s.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)"))
			throw new IllegalArgumentException("Valore numerico non valido: " + s);
		return s.trim();
	}
	
	public Boolean inizio(clsMacchina mac,String myInizio, int nrSez) {
		try {

            globals g = globals.getInstance();
			// An empty argument means start now. Any other value is kept as the start timestamp.
			inizio = myInizio.equals("") ? g.get_datetime(System.currentTimeMillis(), true, true) : myInizio;

			// Reset so both inserts record the line starting at 0 kg.
			kg = 0;

			String cmd = "insert into dati_dsp_fil (dsr,fittizia,mac,dsp,sigla,rigo,lav,lavDescr,articolo,colore,partita,inizio,out,titolo,kg,kg_disposti,rilav,gr_rocca";
			if (mac.isGestioneSezioni) {
				// Example: two lines already listed and nrSez 1 give section 3.
				sezione = mac.ric.lstDspFil.size() + nrSez;
				cmd += ",sezione";
			}
			cmd += ") VALUES (" +
					  String.valueOf(mac.ric.dsr)+","+String.valueOf(fittizia)+","+sqlNum(mac.macchina)+","+sqlNum(dsp)+",'"+sqlText(sigla)+"',"+String.valueOf(rigo)+","+String.valueOf(lav)+",'"+sqlText(lavDescr)+"',"+
					  "'"+sqlText(articolo)+"','"+sqlText(colore)+"','"+sqlText(partita)+"','"+sqlText(inizio)+"',"+String.valueOf(out)+","+
					String.valueOf(titolo).replace(",", ".")+",0,"+String.valueOf(kg_disposti).replace(",", ".") + "," + String.valueOf(tipo_kg) +","+
							String.valueOf(gr_rocca).replace(",", ".");

			if (mac.isGestioneSezioni)
				cmd += "," + String.valueOf(sezione);

			cmd += ")";
			
			// The result is not checked, so the queued insert follows whatever happens locally.
			MySQLiteHelper.eseguiSQL(cmd);

			
			// dsr_rilav again takes tipo_kg. The start date comes from format_data_ora and is not
			// quoted.
			cmd = "insert into dsp_richieste (dsr_id,dsp_id,dsp_sigla,dsl_rigo,dsl_lavorazione,mac_id,dsr_inizio,dsr_out,dsr_rilav,dsr_titolo,dsr_fittizia,dsr_kg";
			if (mac.isGestioneSezioni)
				cmd += ",dsr_sezione";
			cmd += ") VALUES ("+
                    String.valueOf(mac.ric.dsr)+","+sqlNum(dsp)+",'"+sqlText(sigla)+"',"+String.valueOf(rigo)+","+String.valueOf(lav)+","+
                    sqlNum(mac.macchina) + "," + g.format_data_ora(inizio,true,true) + ","+String.valueOf(out) + "," + String.valueOf(tipo_kg) + "," +
					String.valueOf(titolo).replace(",", ".")+","+String.valueOf(fittizia)+","+String.valueOf(kg).replace(",",".");

			if (mac.isGestioneSezioni)
				cmd += "," + String.valueOf(sezione);

			cmd += ")";
            g.esegui_query(mac.macchina, inizio, String.valueOf(costanti.CMD_INIZ_DSP_FIL),cmd,"");

            // Outside the emulator, on a machine flagged noMarcia, starting a line closes any
            // current stop whose id is not g.stato_marcia.
            if (!costanti.EmulatoreMacchina && mac.noMarcia && mac.datiFer.id != g.stato_marcia)
                mac.datiFer.chiudi_fermata(mac,true,0);

            mac.updateDatiPezDsp = true;
			return true;
		} catch (Exception ex) {
            globals.getInstance().writeError("Fatal inizio dsp", ex.toString());
		}

		return false;
	}

	/**
	 * Changes only memory: with ric.out 10, this.out 4 and new value 6, ric.out becomes 12.
	 */
	public void modifica_teste(clsMacchina mac, int out) {
		mac.ric.out+= out - this.out;
		this.out = out;
	}

	public void modifica_peso_rocca(clsMacchina mac) {
		try {
            globals g = globals.getInstance();

			// A non-numeric g.num throws here and is logged, leaving gr_rocca and the table
			// unchanged.
			gr_rocca = (Float.parseFloat(g.num));
			String cmd = "Update dati_dsp_fil SET gr_rocca = " + sqlNum(g.num) + " WHERE mac = " + sqlNum(mac.macchina) + " AND dsr = " +
		String.valueOf(mac.ric.dsr) + " AND dsp = " + sqlNum(dsp);
            g.writeError("Modifica peso rocca", cmd);
			MySQLiteHelper.eseguiSQL(cmd);
			mac.updateDatiPezDsp = true;
            g.writeError("Modifica peso rocca","dsp " + dsp + " gr " + g.num);
		} catch (Exception ex) {
            globals.getInstance().writeError("modifica_peso_rocca ", ex.toString());
		}
	}

	public Boolean fine(clsMacchina mac,Boolean isFine) {
		try {
            globals g = globals.getInstance();
			String data = g.get_datetime(System.currentTimeMillis(), true,true);

			// Example: tipo_kg 1 writes dsr_kg_rilav. Any value other than 1 or 2 writes plain
			// dsr_kg.
			String tipo = "";
			if (tipo_kg == IS_RILAVORAZIONE) tipo = "_rilav";
			else if (tipo_kg == IS_CAMPIONATURA) tipo = "_camp";

			String cmd = "update dsp_richieste set dsr_kg" + tipo + "=" + String.valueOf(kg).replace(",",".");
			// The end date is written only when the line is finished.
			if (isFine)
				cmd += ",dsr_fine=" + g.format_data_ora(data,true,true);
			cmd += " where dsr_id = " + String.valueOf(mac.ric.dsr) +
					" and mac_id = " + sqlNum(String.valueOf(mac.macchina)) + " and dsp_id = " + sqlNum(dsp);

            g.esegui_query(mac.macchina, data, String.valueOf(costanti.CMD_FINE_DSP_FIL),cmd,"");
            // A partial report keeps the local row and stores its kg, matched by machine, dsp and
            // sigla. A final one deletes the row by machine and start timestamp.
            if (!isFine) {
				cmd = "update dati_dsp_fil set kg = " + String.valueOf(kg).replace(",", ".") + " "
						+ "WHERE mac = " + sqlNum(mac.macchina) + " and dsp = " + sqlNum(dsp) + " and sigla = '" + sqlText(sigla) + "'";
				MySQLiteHelper.eseguiSQL(cmd);
			}
			else {
				cmd = "delete from dati_dsp_fil WHERE mac = '" + sqlText(mac.macchina) + "' and inizio = '" + sqlText(inizio) + "'";
				MySQLiteHelper.eseguiSQL(cmd);

                g.writeError("Fine","noMarcia " + String.valueOf(mac.noMarcia)+ " ferId " + String.valueOf(mac.datiFer.id) + "/" +
                        String.valueOf(g.stato_marcia) + " size " + String.valueOf(mac.ric.lstDspFil.size()));
                // A stop is opened only when the machine is in the stato_marcia state and this
                // line is the single entry still listed.
                if (!costanti.EmulatoreMacchina && mac.noMarcia && mac.datiFer.id == g.stato_marcia &&
                        mac.ric.lstDspFil.size() == 1)  {
                    mac.datiFer.apri_fermata(0,0,mac);
				}
                mac.updateDatiPezDsp = true;
            }

			return true;
		} catch (Exception ex) {
            globals.getInstance().writeError("Fatal fine dsp", ex.toString());
		}

		return false;
	}

}
