package com.example.rdttel;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiManager;
import java.sql.Connection;
import java.sql.ResultSet;

public class MySQLiteHelper extends SQLiteOpenHelper  {

	public static SQLiteDatabase myDataBase;

    public static void carica_nr_record_per_Server() {   // calcola il numero di record nella tabella dati_server
        globals g = globals.getInstance();

        try {
            String cmd = "SELECT * from dati_server order by data";
            Cursor Cursor1 = myDataBase.rawQuery(cmd, null);

            // Overwrites the counter with the real row count of dati_server.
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

    public static void crea_record_per_Server(String macchina, String data, int cmd, String msg) {   // aggiunge il comando cmd alla tabella dati_server
        globals g = globals.getInstance();
        // Single quotes are doubled for the SQL literal, e.g. l'ago becomes l''ago.
        String cmd1 = msg.replaceAll("'", "''");

        // An empty msg or data inserts nothing and leaves the counter unchanged.
        if (!cmd1.equals("") && !data.equals("")) {
          g.writeError("dati_server",cmd1);

          if (eseguiSQL("Insert into dati_server (macchina,data,cmd,msg) VALUES ('" + macchina.replaceAll("'", "''") + "','" +
                          data.replaceAll("'", "''") + "'," +
                          String.valueOf(cmd) + ",'" + cmd1 + "')")) {
            // The in-memory counter grows only when the insert succeeds.
            g.nrRecordDaTx++;

            ActivityMain.updateNrTx = true;
          } else {
            g.writeError("Fatal crea_record_per_Server", cmd1);
          }
        }
    }

	private static void scrivi_versioneSW() {
	    String cmd;

	    // Uses the first machine; an empty list throws, which the caller's catch logs.
	    clsMacchina tel = globals.getInstance().lstMac.get(0);

			// Builds version text "2.4" from the two numbers.
			cmd  = "update versioni_sw set" +
		           " versione_sw='" + String.valueOf(2) + "." + String.valueOf(4) + "'" +
		           ",path_exe = '13/03/2024'" +
		           " WHERE descrizione = '" + tel.macchina.replaceAll("'", "''") + "' and " +
		           "device = '" + String.valueOf(tel.tipo) + "'";

			globals.getInstance().writeError("VersioneSW", cmd);
			globals.getInstance().esegui_query(tel.macchina, globals.getInstance().get_datetime(System.currentTimeMillis(), true, true),
				String.valueOf(197), cmd, "");
	}
	
	// ogni bit di flag corrisponde a un comando inviato dal server
	public static int cmd_da_SQLServer(Connection conn, int flag, clsMacchina mac, int causale, String pezza, int subbio) {
        globals g = globals.getInstance();

        try {
  	     g.writeError("CmdServer", "macchina " + mac.macchina + " flag = " + String.valueOf(flag));

         // If both bits are set, 0x80000 (verbose off) wins. Same rule for the log bits below.
         if ((flag & 0x80000) != 0)
           g.isVerbose = false;
         else if ((flag & 0x100000) != 0)
           g.isVerbose = true;

         if ((flag & 0x200000) != 0)
           g.scriviLog = false;
         else if ((flag & 0x400000) != 0)
           g.scriviLog = true;

         // One else-if chain: MMDD wins over DDMM, and the WiFi stop (0x20000000) runs only when
         // neither date bit is set. 0x80000000 is the int sign bit, so it is set whenever flag is
         // negative.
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

          // Uses the selected machine's type, not the type of mac.
          if ((flag & 0x20000) != 0) {
              if (g.macSel.tipo == 1)
                new AsyncGetDati().execute("1", "0", "");
              else if (g.macSel.tipo == 4)
                new AsyncGetDati().execute("2", "0", "");
          }

        if ((flag & 0x10000) != 0) {
            g.writeError("CmdServer", mac.macchina + " causale fermata " + String.valueOf(causale) + " stato " + String.valueOf(mac.datiFer.id));
            // A machine in the running state ignores the stop command, and the early return also
            // skips every bit handled further down.
            if (mac.datiFer.id == g.stato_marcia)
                return -1;

            int tipo = 0;

		    // tipo stays 0 when causale is not in lstCauFer.
		    for (int i = 0; i < g.lstCauFer.size(); i++)
		      if (g.lstCauFer.get(i).id == causale) {
		        tipo = g.lstCauFer.get(i).tipo;
		  	    break;
		      }

            // updateStato is raised before opening the stop and updateStatoEnd after it.
            mac.updateStato = true;
            mac.datiFer.apri_fermata(causale, tipo, mac);
            mac.updateStatoEnd = true;
        }

	    // Bits 0x8000, 0x4000 and 0x2000 take priority in that order, and when any of them is set
	    // all the reload and production bits in the else branch are ignored for this call.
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
		  
		  // Type 1 handles the production bits; types 2 to 4 only 0x4 and 0x1000000; any other
		  // type only the bits from 0x1 to 0x20.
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
              // If 0x200 is set it decides the check even when 0x400 or 0x800000 are also set.
              // Later steps still test 0x400 and 0x800000 on their own.
              if ((flag & 0x200) != 0) {
                  g.writeError("CmdServer", "Inizio subbio");		            
                  if (g.check_in_prod(mac)) {
                      g.writeError("CmdServer", "Inizio subbio macchina " + mac.macchina + " pezza in produzione");
                      return -1;
                  }
              } else {
                  g.writeError("CmdServer", ((flag & 0x400) != 0) ? "Cambio pezza" : "Sostituzione pezza");
                  // Changing or replacing a piece requires the beam in production to match the
                  // requested subbio.
                  if (mac.datiPez.subbio != subbio) {
                      g.writeError("CmdServer", "Cambio pezza macchina " + mac.macchina + " subbio diverso in produzione");
                      return -1;
                  }
              }

                clsPezzaTel pez = null;
		        // subbio is an int and is concatenated; telaio and pezza are bound parameters.
		        String cmd = "SELECT pezza,subbio,ordine,articolo,variante,metri,densita,inizio_previsto,nrCapi from cfg_pezze_telaio WHERE telaio = ? and subbio = " +
                        String.valueOf(subbio) +
			            " and pezza = ? ORDER BY inizio_previsto";

		        Cursor Cursor1 = MySQLiteHelper.myDataBase.rawQuery(cmd, new String[]{String.valueOf(mac.macchina), String.valueOf(pezza)});
		          
 	          // With no matching piece locally, the same AsyncGetDati request as bit 0x20000 on
 	          // type 1 is started.
 	          if (Cursor1.getCount() == 0) {
                new AsyncGetDati().execute("1", "0", "");
	          } else if (Cursor1.getCount() > 0) {
                  if ((flag & 0x400)  != 0)
                      mac.datiPez.chiudi_pezza_telaio(true, true);
                  else if ((flag & 0x800000)  != 0)
                      mac.datiPez.sostituisci_pezza_telaio(pezza);

                  // A replacement (0x800000) only calls sostituisci_pezza_telaio; no new piece is
                  // opened.
                  if ((flag & 0x800000)  == 0) {
                      // Rows are ordered by inizio_previsto, so the first row is the earliest
                      // planned start.
                      Cursor1.moveToPosition(0);

                      pez = new clsPezzaTel(Cursor1.getString(0),Cursor1.getInt(1), Cursor1.getString(2), Cursor1.getString(3), Cursor1.getString(4),
                              Cursor1.getFloat(5), Cursor1.getFloat(6), Cursor1.getString(7), Cursor1.getInt(8));

                      mac.datiPez.init_dati(mac.macchina, pez.pezza, " ", pez.subbio, mac.datiTur.add_id,
                              pez.metri, pez.densita, "", "", "", pez.articolo, pez.variante,
                              pez.ordine, pez.nrCapi, pez.inizioPrevisto, "");

                      if (mac.datiPez.apri_pezza_telaio(mac == g.macSel)) {
                          mac.datiPez.elimina_pezza_dal_subbio(false, mac.datiPez.subbio);

                          // The head of lstPezzeTel is dropped only for the selected machine.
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

            // A nonzero result from test_sdoppiamento returns at once, skipping the 0x1000 and
            // 0x40000 bits.
            if ((flag & 0x800) != 0) {
                g.writeError("CmdServer", "Sdoppiamento pezza");		  		  		  
                if (mac.datiPez.test_sdoppiamento(true) != 0)
                    return -1;

                g.pezza_sdopp = "";
                g.esegui_query(mac.macchina, "", String.valueOf(199), "", "", "");
                mac.sdoppVolte = 0;
                mac.eseguiSdoppiamento = true;
          }

          // Order matters: the piece is closed, setup begins, then the shift is closed and
          // reopened at the current time.
          if ((flag & 0x1000) != 0) {
              g.writeError("CmdServer", "Fine subbio");		  		              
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
		    // 0x1000000 has an effect only for type 3.
		    if ((flag & 0x1000000) != 0) {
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

	// Every path, including the caught exception, ends here or in an earlier return, so the method
	// always returns -1.
	return -1;	
  }
  
  
  private static void aggiorna_parametri(Connection conn)
  {
    globals g = globals.getInstance();

    String cmd = "";

    // A type outside 1 to 4 leaves cmd empty.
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
		      // Every row is applied in turn, so with several rows the last one wins.
		      while (rs.next()) {
                  if (g.tipoMacchine == 1) {
                      // Only the first five values are compared, so a change to tirelle,
                      // turno3primo or noFnzPezza alone updates neither g.prm nor cfg_parametri.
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

                          // For type 2 the local table keeps sys_secLEV in the minutiNCod column
                          // and sys_secFTL in the metriSdopp column.
                          MySQLiteHelper.eseguiSQL("Update cfg_parametri set minutiInvioDati = " + rs.getString("sys_min_turni") +
                                  ",minutiAttesa = " + rs.getString("sys_min_addetto") +
                                  ",minutiNCod = " + rs.getString("sys_secLEV") +
                                  ",metriSdopp = " + rs.getString("sys_secFTL"));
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
                     // Type 4 writes the table on every row without comparing, and g.prm is not
                     // updated.
                     MySQLiteHelper.eseguiSQL("Update cfg_parametri set minutiInvioDati = " + rs.getString("minUpdate") +
                          ",minutiAttesa = " + rs.getString("minAttesa"));
                  }
		     }
		} catch (java.sql.SQLException e) {
            g.writeError("Fatal aggiorna_parametri", e.toString());
		}  	  
   }

}
