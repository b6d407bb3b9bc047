/*
 * Models one defect on the machine's current piece. A defect is built either from a cause plus the
 * live machine state or from stored column values. Opening, closing, deleting and editing each run
 * a statement on the local table dati_pezze_difetti through MySQLiteHelper.eseguiSQL. Only if that
 * succeeds do they queue a matching statement for SP_dati_difetti through g.esegui_query and
 * adjust the piece and shift counters. Rows are found again by piece, start timestamp, cause id
 * and meters, so those fields must still hold their stored values when close, delete or edit
 * builds its WHERE clause.
 */
package com.example.rdttel;

public class clsDatiDifetti {
    globals g = globals.getInstance();
    public int id,tipo,punti,add_id;
    public String inizio,descr,pezza,xLista;
    public float mt_inizio,mt_fine;
    public Boolean aperto;
	
	/**
	 * Starts a defect now at the machine's current total meters, with no end meters yet.
	 */
	public clsDatiDifetti(clsCauDif cau, clsMacchina mac, int punti) {
        inizio = g.get_datetime(System.currentTimeMillis(), true,true);
        id = cau.id;
        descr = cau.descr;
        tipo = cau.tipo;
        mt_inizio =  mac.datiPez.mtTotali;
        mt_fine = 0;
		// Every type other than DIF_PUNTUALE starts open, so a continuous defect counts as open
		// until chiudi_difetto.
		aperto =(tipo != clsCauDif.DIF_PUNTUALE);
		this.punti = punti;
        pezza = mac.datiPez.pezza;
        add_id = mac.datiTur.add_id;
        crea_xLista();
	}
    /**
     * Rebuilds a stored defect. It is open only if continuous and its start lies past its end:
     * start 120 with end 0 is open, start 120 with end 150 is closed. add_id is not set here and
     * stays 0.
     */
    public clsDatiDifetti(int id,String descr, int tipo,String inizio, float mt_inizio, float mt_fine,int punti, String pezza) {
        this.id = id;
        this.descr = descr;
        this.tipo = tipo;
        this.inizio = inizio;
        this.mt_inizio =  mt_inizio;
        this.mt_fine = mt_fine;
        this.aperto = ((tipo == clsCauDif.DIF_CONTINUO) && (mt_inizio > mt_fine));
        this.punti = punti;
        this.pezza = pezza;
        crea_xLista();
    }
    private void crea_xLista() {
        // The list text shows the end meters only when they exceed the start, so an open defect
        // shows just its start. Example: "Knot (12.50) 3 " followed by g.nomi[28].
        xLista = descr + " (" +g.format_metri(mt_inizio,2)+( (mt_fine>mt_inizio ? ":" + g.format_metri(mt_fine,2) : ""))+")" + " " + String.valueOf(punti) + " " +g.nomi[28];
    }

    // Doubles single quotes so the text can be embedded in a SQL string literal
    private static String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    public Boolean apri_difetto(clsMacchina mac) {
        try {
			// All text values go through sqlText. Meters are written unquoted as text from
			// g.format_metri.
			String cmd = "Insert into dati_pezze_difetti (pezza,dif_id,tipo,descr,mt_inizio,mt_fine,data,punti) "+
					"VALUES ('" + sqlText(pezza) + "'," + String.valueOf(id) +
					"," + String.valueOf(tipo) + ",'" + sqlText(descr) + "',"+
					g.format_metri(mt_inizio,2) + ","+ g.format_metri(mt_fine,2) +"," +
					"'" + sqlText(inizio) + "'," + String.valueOf(punti) +")";

			if (!MySQLiteHelper.eseguiSQL(cmd))
				return false;

			// The queued row always uses telo 1, nr_telo 1 and mt_fine 0, and takes its piece from
			// the machine rather than from the field. Its date comes from format_data_ora and is
			// not quoted.
			cmd = "insert into SP_dati_difetti (pezza,telo,difetto,mt_inizio,mt_fine,nr_telo," +
                    "descrizione,data,add_id,punti) " +
					"Values ('"+sqlText(mac.datiPez.pezza) + "',1,"+String.valueOf(id)+","+
                    g.format_metri(mt_inizio,2) +",0,1,'"+
					sqlText(descr)+"',"+g.format_data_ora(inizio,true,true)+"," + String.valueOf(add_id) +","+
					String.valueOf(punti)+")";
            g.esegui_query(mac.macchina, inizio, String.valueOf(costanti.CMD_INIZ_DIF),cmd,"");

			// Counters change only after the local insert succeeded and the queued statement was
			// handed over.
			add_difetto(mac,1);
			return true;
			
		} catch (Exception ex) {
            globals.getInstance().writeError("Fatal apri_difetto", ex.toString());
        }
		return false;
	}

	public Boolean chiudi_difetto(clsMacchina mac) {
		try {
			// The end is the machine's total meters at the time of the call. xLista is rebuilt so
			// the list shows the start:end range.
			mt_fine = mac.datiPez.mtTotali;
			aperto = false;
            crea_xLista();
			String cmd = "Update dati_pezze_difetti SET mt_fine = " + g.format_metri(mt_fine,2) +" " +
					"WHERE pezza = '"+sqlText(mac.datiPez.pezza)+"' and data = '"+sqlText(inizio)+"'";
			if (!MySQLiteHelper.eseguiSQL(cmd))
				return false;
			
			// This matches the queued row on the same keys apri_difetto wrote: piece, telo 1,
			// cause id and start meters.
			cmd = "update SP_dati_difetti set mt_fine = " + g.format_metri(mt_fine,2) +" " +
						"WHERE pezza = '"+sqlText(pezza)+"' and telo = 1 and difetto = "+String.valueOf(id)+
						" and mt_inizio = "+g.format_metri(mt_inizio,2);
			g.esegui_query(mac.macchina, inizio, String.valueOf(costanti.CMD_FINE_DIF), cmd, "");

			// Only the open count drops here, because the defect still counts in nDifCon once
			// closed.
			mac.datiPez.nDifAperti--;
			
			return true;
		} catch (Exception ex) {
            globals.getInstance().writeError("Fatal chiudi_difetto", ex.toString());
		}
		return false;
	}
	
	public Boolean cancella_difetto(clsMacchina mac) {
		try {
			// The delete also matches mt_fine, so it finds the row only while mt_fine equals the
			// stored value.
			String cmd = "delete from dati_pezze_difetti WHERE pezza = '"+sqlText(mac.datiPez.pezza)+"' and dif_id = "+
							String.valueOf(id) + " and data = '"+sqlText(inizio)+"' and mt_inizio = " + g.format_metri(mt_inizio,2) +
							" and mt_fine = "+g.format_metri(mt_fine,2);
			if (!MySQLiteHelper.eseguiSQL(cmd))
				return false;

			cmd = "delete from SP_dati_difetti WHERE pezza = '"+sqlText(mac.datiPez.pezza)+"' and telo = 1 and difetto = "+String.valueOf(id)+
					" and mt_inizio = " + g.format_metri(mt_inizio,2) + " and mt_fine = "+g.format_metri(mt_fine,2);
            g.esegui_query(mac.macchina, inizio, String.valueOf(costanti.CMD_DIF_CANCELLA),cmd,"");

            // Reverses the counters with val -1. The shift counters are reverted only for a defect
            // that started within the current shift.
            add_difetto(mac,-1);
			
			return true;
		} catch (Exception ex) {
            globals.getInstance().writeError("Fatal cancella_difetto",ex.toString());
		}
		return false;		
	}

	/**
	 * Moves the defect between the point and continuous counters when the new cause has a
	 * different type, and opens or closes it to match. The new points come from g.punti, not from
	 * the cause.
	 */
	public Boolean modifica_difetto(clsMacchina mac,clsCauDif cau) {
		try{
			if (cau.tipo != tipo)
				if (cau.tipo == clsCauDif.DIF_PUNTUALE) {
					mac.datiPez.nDifPun++;
					mac.datiPez.nDifCon--;
					// This guard keeps the open count from going below zero.
					if (mac.datiPez.nDifAperti > 0)
						mac.datiPez.nDifAperti--;
					aperto = false;
				} else {	
					mac.datiPez.nDifPun--;
					mac.datiPez.nDifCon++;
					mac.datiPez.nDifAperti++;
					aperto = true;
				}
			
			// The WHERE clause still uses the old id, because the fields are replaced only after
			// both statements are built.
			String cmd = "update dati_pezze_difetti " +
								"SET dif_id = "+String.valueOf(cau.id)+",descr = '"+sqlText(cau.descr)+"',punti = "+ String.valueOf(g.punti) +" " +
								"WHERE pezza = '"+sqlText(mac.datiPez.pezza)+"' and dif_id = "+String.valueOf(id)+" and data = '"+sqlText(inizio)+"'";
			if (!MySQLiteHelper.eseguiSQL(cmd))
				return false;
			cmd = "update SP_dati_difetti  " +
						"SET difetto = "+String.valueOf(cau.id)+",descrizione = '"+sqlText(cau.descr)+"',punti = "+ String.valueOf(g.punti) +" "+
						"WHERE pezza = '"+sqlText(mac.datiPez.pezza)+"' and telo = 1 and difetto = "+String.valueOf(id)+" and mt_inizio = " +
						g.format_metri(mt_inizio,2) + " and mt_fine = "+g.format_metri(mt_fine,2);
            g.esegui_query(mac.macchina, inizio, String.valueOf(costanti.CMD_DIF_MODIFICA),cmd,"");
				
			if (g.punti != punti) {
				// Totals shift by the difference: old points 3 and g.punti 5 add 2 to both piece
				// totals.
				mac.datiPez.punti = mac.datiPez.punti + g.punti - punti;
				mac.datiPez.puntiUltimi = mac.datiPez.puntiUltimi + g.punti - punti;	
			}
			
			id = cau.id;
			descr = cau.descr;
			tipo = cau.tipo;
			punti = g.punti;
			crea_xLista();
			
			return true;
			
		} catch (Exception ex) {
            globals.getInstance().writeError("Fatal modifica_difetto", ex.toString());
		}
		return false;
	}

	/**
	 * Adds val, +1 or -1 in the calls shown, to the piece counters and adds punti*val to the
	 * points: 4 points removed gives -4. Only open continuous defects touch nDifAperti.
	 */
	public void add_difetto(clsMacchina mac,int val) {
		try{
			
			if (tipo == clsCauDif.DIF_PUNTUALE) 
				mac.datiPez.nDifPun += val;
			else if (tipo == clsCauDif.DIF_CONTINUO) {
				if (aperto)
					mac.datiPez.nDifAperti += val;
				mac.datiPez.nDifCon += val;
			}
			mac.datiPez.punti += punti * val;

            // Se sto cancellando un difetto ed è del turno precedente non deve influenzare i dati del turno attuale
            if (val >= 0 || Long.parseLong(inizio) >= Long.parseLong(mac.datiTur.inizio)) {
                if (tipo == clsCauDif.DIF_PUNTUALE)
                    mac.datiTur.nDifPun += val;
                else if (tipo == clsCauDif.DIF_CONTINUO)
                    mac.datiTur.nDifCon += val;
            }
		} catch (Exception ex) {
            globals.getInstance().writeError("Fatal add_difetto", ex.toString());
		}
	}

}
