package com.example.rdttel;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import java.sql.Connection;
import java.sql.ResultSet;

public class MySQLiteHelper extends SQLiteOpenHelper{

    private static String sqlText(String value) {
    	return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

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
					    	          " WHERE macchina = " + sqlText(mac.macchina));
						} else if (mac.tipo == 5){
							if (!mac.gruppo.equals(rs.getString("mac_gruppo")) || mac.conti_giro != rs.getInt("conti_giro") || mac.mm_giro != rs.getInt("mm_giro")) {
								mac.gruppo = rs.getString("mac_gruppo");
								mac.conti_giro = rs.getInt("conti_giro");
								mac.mm_giro = rs.getInt("mm_giro");

								eseguiSQL("Update cfg_specole set gruppo = " + sqlText(mac.gruppo) + ",conti_giro = " + rs.getInt("conti_giro") + "," +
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
    						if (tel.datiPez.pezza.replace(" ", "").equals("") || tel.datiPez.pezza.equals(rs.getString("pezza"))) {
    							//La pezza e' in produzione
    							esiste = false;
    							if (tel.datiPez.pezza.equals(rs.getString("pezza"))) {esiste = true;}
    							String dPrev = "";
    				            if (rs.getString("inizioPrev") !=  null && rs.getString("oraInizioPrev") != null) {
    				      	      dPrev = rs.getString("inizioPrev") + rs.getString("oraInizioPrev").substring(0, 8).replace(":", "");
    				            }
    				            tel.datiPez.init_dati(rs.getString("telaio"),rs.getString("pezza"),rs.getString("flg_tirella"),rs.getInt("subbio"),0
    			        	                    ,(float) (rs.getInt("mt_fare") / 1000.0),rs.getInt("dens_prev"),rs.getString("partita_trama"),rs.getString("partita2"),rs.getString("partita3"),
    			        	                    rs.getString("articolo"),rs.getString("variante"),rs.getString("ordine"),rs.getInt("nr_capi"),dPrev,rs.getString("pezza_madre"));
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
