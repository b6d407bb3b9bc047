/*
 * Records operator interventions on a machine. The constructor stamps the start time,
 * apri_intervento writes the opening row, and chiudi_intervento closes that row with the end time.
 * Each method builds one SQL statement whose table and columns depend on mac.tipo. It passes the
 * statement to g.esegui_query with a command code. The close statement finds the row by machine,
 * operator code and start date, so both calls must use the same instance and inizio must not
 * change between them. Shift and piece data come from g.macSel.
 */
package com.example.rdttel;

public class clsDatiInterventi {
    globals g = globals.getInstance();

    public String macchina;
	/**
	 * Start instant in epoch milliseconds, taken once in the constructor; apri_intervento and
	 * chiudi_intervento both measure from it.
	 */
	public long tickInizio;
    /**
     * Same instant as tickInizio formatted by g.get_datetime, reused unchanged as the start key in
     * the close statement.
     */
    public String inizio;;
    public int id;
    public String descr;
    public String descr1;
    public int idSot;
    public int add_id;
    public String add_descr;
    public String add_pw;
    public int tempo;
    public int attesa;  // Attesa dall'inizio per addetti
    public Boolean noFineTurno;

	public clsDatiInterventi(String macchina,int causale,String descrC,int sottocausale,String descrS,
			int add_id,String add_descr,String add_pw,Boolean noFineTurno){
		
		this.macchina = macchina;
		this.tickInizio = System.currentTimeMillis();
		this.inizio = g.get_datetime(this.tickInizio , true, true);
		this.id = causale;
	    this.descr= descrC.trim();
        this.descr1= descrS.trim();
	    this.idSot = sottocausale;
	    this.add_id = add_id;
	    this.add_descr = add_descr;
        this.add_pw = add_pw;
	    this.tempo = 0;
	    this.attesa = 0;
	    this.noFineTurno = noFineTurno;   
	}
	
	public Boolean apri_intervento(clsMacchina mac){
		
		Boolean RetValue = false;
		try{
			// No wait is counted if the selected machine is in g.stato_marcia. Otherwise the wait
			// is the seconds from the stop start in mac.datiFer to this intervention; for example,
			// 1,075,000 − 1,000,000 ms gives 75. A negative gap is clamped to 0.
			if (g.macSel.datiFer.id == g.stato_marcia)
				this.attesa = 0;
			else{
				this.attesa = (int)((this.tickInizio - mac.datiFer.tickInizio) / 1000);
				if (this.attesa < 0)
					this.attesa = 0;
			}
					
			String cmd = "";
			switch (mac.tipo) {
			// The operator code is zero-padded to five digits here ("%05d", 42 → "00042") and to
			// four for finissaggio; chiudi_intervento uses the same padding to match the row.
			case clsMacchina.IS_TELAIO:
				cmd = "Insert into interventi (telaio,addetto,dt_inizio,causale,sottocausale,turno,d_giorno,tempo_attesa,pezza) "+
				"VALUES ('"+this.macchina+"','"+String.format("%05d", add_id)+"',"+g.format_data_ora(this.inizio, true, true)+","+
				String.valueOf(this.id)+","+String.valueOf(this.idSot)+",'"+g.macSel.datiTur.tur_id+"',"+
				g.format_data_ora(g.macSel.datiTur.giorno, true, false)+"," + attesa + ",'" + g.macSel.datiPez.pezza + "')";
				break;
			case clsMacchina.IS_FILATURA:
				cmd = "Insert into interventi (mac_id,add_id,int_inizio,cau_id,tur_id,int_giorno) "+
				"VALUES ("+this.macchina+",'"+String.valueOf(add_id)+"',"+g.format_data_ora(this.inizio, true, true)+","+
				String.valueOf(this.id)+",'"+g.macSel.datiTur.tur_id+"',"+g.format_data_ora(g.macSel.datiTur.giorno, true, false)+")";
				break;
			case clsMacchina.IS_FINISSAGGIO:
				cmd = "Insert into interventi (ditta,macchina,addetto,dt_inizio,causale,tur_id,giorno) "+
				"VALUES ('"+mac.ditta+"',"+this.macchina+",'"+String.format("%04d", add_id)+"',"+g.format_data_ora(this.inizio, true, true)+","+
				String.valueOf(this.id)+",'"+g.macSel.datiTur.tur_id+"',"+g.format_data_ora(g.macSel.datiTur.giorno, true, false)+")";
				break;
			case clsMacchina.IS_PREPARAZIONE:  // Orditura
                // The gruppo column takes grp.grp for an orditoio or subInc.subbio for an
                // incorsatrice, and stays 0 when the matching object is null.
                int grp = 0;
                if (g.macSel.isOrditoio && g.macSel.grp != null)
                    grp = g.macSel.grp.grp;
                else if (g.macSel.isIncorsatrice && g.macSel.subInc != null)
                    grp = g.macSel.subInc.subbio;
				cmd = "Insert into OR_interventi (mac_id,add_id,int_inizio,cau_id,sot_id,tur_id,giorno,gruppo) "+
				"VALUES ("+this.macchina+",'"+String.valueOf(add_id)+"',"+ g.format_data_ora(this.inizio, true, true)+","+
				String.valueOf(this.id) + "," + "0" + ",'"+g.macSel.datiTur.tur_id+"',"+
                        g.format_data_ora(g.macSel.datiTur.giorno, true, false) + "," + String.valueOf(grp) + ")";
				break;
			}

			g.esegui_query(this.macchina, this.inizio, String.valueOf(costanti.CMD_INIZ_INT), cmd,"");
			RetValue = true;
			
		}catch(Exception e){
            g.writeError("Fatal apri_intervento",e.toString());
			RetValue = false;
		}finally{	
			// Returning from finally makes the method return RetValue in every case, so an
			// exception only logs and yields false.
			return RetValue;
		}
	}
	
	public Boolean chiudi_intervento(clsMacchina mac){
		
		Boolean RetValue = false;
		try{
			long tick = System.currentTimeMillis();
			// Elapsed whole seconds since tickInizio; for example, 125,400 ms gives 125.
			this.tempo = (int) (Math.round(System.currentTimeMillis() - this.tickInizio) / 1000);
            String data = g.get_datetime(tick, true, true);
			
            String cmd = "";
            switch(mac.tipo) {
            case clsMacchina.IS_TELAIO:
                cmd = "Update interventi set dt_fine = " + g.format_data_ora(data, true, true)+",tempo_intervento = "+String.valueOf(this.tempo)+" "+
                "WHERE telaio = '"+this.macchina+"' and addetto = '"+String.format("%05d", this.add_id)+"' and dt_inizio = "+g.format_data_ora(this.inizio, true, true);
                break;
            case clsMacchina.IS_FILATURA:
                cmd = "Update interventi set int_fine = " + g.format_data_ora(data, true, true)+" "+
                "WHERE mac_id = '"+this.macchina+"' and add_id = "+String.valueOf(this.add_id)+" and int_inizio = "+g.format_data_ora(this.inizio, true, true);
                break;
            case clsMacchina.IS_FINISSAGGIO:
                cmd = "Update interventi set dt_fine = " + g.format_data_ora(data, true, true)+" "+
                "WHERE macchina = "+this.macchina+" and addetto = '"+String.format("%04d", this.add_id)+"' and dt_inizio = "+g.format_data_ora(this.inizio, true, true);
                break;
            case clsMacchina.IS_PREPARAZIONE:  // ORD
                cmd = "Update OR_interventi set int_fine = " + g.format_data_ora(data, true, true)+" "+
                        "WHERE mac_id = '"+this.macchina+"' and add_id = "+String.valueOf(this.add_id)+" and int_inizio = "+g.format_data_ora(this.inizio, true, true);
                break;
            }

			// The close is sent with the end date rather than inizio.
			g.esegui_query(this.macchina, data, String.valueOf(costanti.CMD_FINE_INT), cmd,"");
			RetValue = true;
			
		}catch(Exception e){
            g.writeError("Fatal chiudi_intervento",e.toString());
			RetValue = false;
		}finally{	
			return RetValue;
		}
	}

    
}
