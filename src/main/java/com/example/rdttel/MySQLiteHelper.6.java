package com.example.rdttel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MySQLiteHelper extends SQLiteOpenHelper {
 
	/**
	 * Shared by every loader here; it must be open before any of them runs.
	 */
	public static SQLiteDatabase myDataBase; 
 
	/**
	 * Starts true, which selects the paths guarded by dbExist.
	 */
	boolean dbExist = true;

	/**
	 * Binds every parameter as a string, in order. Returns null when there is no connection or the
	 * query fails, so callers must check for null before reading.
	 */
	private static ResultSet execSelectParams(Connection conn, String sql, String... params) {
		if (conn == null) {
			return null;
		}
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameter indices start at 1, so params[0] fills the first placeholder.
				ps.setString(i + 1, params[i]);
			}
			return ps.executeQuery();
		} catch (SQLException e) {
			globals.getInstance().writeError("execSelectParams", e.toString());
			return null;
		}
	}
    
    /**
     * For each machine, loads the open piece (fine is null) from the local table into mac.datiPez,
     * and deletes open pieces found while the machine is already in production.
     */
    public void carica_pezze_tel_in_prod(Connection mConnection)
    {
    	globals g = globals.getInstance();
    	clsMacchina mac;

		try {
		  	for(int i=0;i<g.lstMac.size();i++) {
		  		 mac=g.lstMac.get(i);
		  		
		  		 if(dbExist){
					g.writeError("carica_pezze_tel_in_prod", "Cerco pezza in produzione telaio " + mac.macchina);
			    
					Cursor cursor = myDataBase.rawQuery("SELECT pezza,subbio,inizio," +
														"add_id,tOss,tPrd,tFer,tMan,tOrd," +
														"tTra,tTra2,tNCod,tAltre,nMan,nOrd," +
														"nTra,nTra2,nNCod,nAltre,battute," +
														"metri,metriTeorici,densita,trama1,"+
														"trama2,trama3,articolo,variante,"+
														"ordine,tipo,nrCapi,telaio,inizio_previsto,pezzaMadre" +
														" from dati_pezze_telaio " +
														"WHERE fine is null and telaio = ? " +
														"order by telaio,inizio desc", new String[]{mac.macchina});
					
					if(cursor.getCount() ==   0){
						g.writeError("carica_pezze_tel_in_prod", "Nessuna pezza in produzione telaio " + mac.macchina);
					}else{
					for(int x=0;x<cursor.getCount(); x++){
					    cursor.moveToPosition(x);
					    
					    // Rows arrive newest first, so when the machine is not yet in production
					    // the newest open piece is the one loaded. Any row reaching the else
					    // branch is deleted.
					    if(!g.check_in_prod(mac)){
		 		        	g.writeError("carica_pezze_tel_in_prod", "Pezza " + cursor.getString(0) + " in produzione telaio " + mac.macchina);
		 		        	
		 		        	// These indices are tied to the select list above: 31 telaio, 0 pezza,
		 		        	// 29 tipo, 21 metriTeorici, 22 densita, 23 to 25 trama, and 32 and 33
		 		        	// the last two columns. Reordering the select breaks them.
		 		        	mac.datiPez.init_dati(cursor.getString(31), cursor.getString(0), cursor.getString(29), 
		 		                                  cursor.getInt(1), cursor.getInt(3), 
		 		                                  cursor.getFloat(21), cursor.getFloat(22), 
		     					    			  cursor.getString(23), cursor.getString(24), cursor.getString(25),
		     					    			  cursor.getString(26), cursor.getString(27), cursor.getString(28), 
		     					    			  cursor.getInt(30), cursor.getString(32), cursor.getString(33)
		     					    			  );
		 		        	mac.datiPez.inizio = cursor.getString(2);
		 		            mac.datiPez.tOss = cursor.getInt(4); 
		 		            mac.datiPez.tPrd = cursor.getInt(5); 
		 		            mac.datiPez.tFer = cursor.getInt(6); 
		 		            mac.datiPez.tMan = cursor.getInt(7); 
		 		            mac.datiPez.tOrd = cursor.getInt(8);
		 		            mac.datiPez.tTra = cursor.getInt(9);
		 		            mac.datiPez.tTra2 = cursor.getInt(10);
		 		            mac.datiPez.tNCod = cursor.getInt(11);
		 		            mac.datiPez.tAltre = cursor.getInt(12);
		 		            mac.datiPez.nMan = cursor.getInt(13); 
		 		            mac.datiPez.nOrd = cursor.getInt(14);
		 		            mac.datiPez.nTra = cursor.getInt(15);
		 		            mac.datiPez.nTra2 = cursor.getInt(16);
		 		            mac.datiPez.nNCod = cursor.getInt(17);
		 		            mac.datiPez.nAltre = cursor.getInt(18); 
		 		            mac.datiPez.battute = cursor.getInt(19); 
		 		            mac.datiPez.metri = cursor.getInt(20);	
					    }else{
					    	g.writeError("carica_pezze_tel_in_prod Fatal: telaio " + cursor.getString(31), "in produzione pezza " + cursor.getString(0));
					    	
					    	String sql = "delete from dati_pezze_telaio WHERE pezza = ?";
		    				
		    				// This deletes every row with that pezza, whatever its telaio, not
		    				// only the row under the cursor.
		    				myDataBase.execSQL(sql, new Object[]{cursor.getString(0)});
					    }
					   
		            }
					}
					
					if (cursor != null && !cursor.isClosed()){
						cursor.close();
					}
		  		 }
			}
		  	 
		} catch (Exception e) {
			// Any exception stops the loop, so the machines after the failing one are not loaded.
			g.writeError("Fatal carica_pezze_tel_in_prod", e.toString());
		}
    }
    
    
    
public void carica_dsp_fil_in_prod(Connection mConnection)
{
	globals g = globals.getInstance();
	clsMacchina mac;

	try{
	  	for(int i=0;i<g.lstMac.size();i++) {
	  		 mac=g.lstMac.get(i);
	  		 
	  		// Reset before the read, so that unless init_dati sets it, a machine with no
	  		// dati_ric_fil rows skips the dsr > 0 block below.
	  		mac.ric.dsr=0;

	  		 // Ordered by dsr descending, so row 0 holds the highest, open dsr.
	  		 Cursor cursor = myDataBase.rawQuery("select dsr," +
													"inizio," +
													"mt," +
													"out," +
													"tOss," +
													"tFer," +
													"nFer," +
													"t1," +
													"n1," +
													"t2," +
													"n2," +
													"t3," +
													"n3," +
													"t4," +
													"n4," +
													"t5," +
													"n5," +
													"t6," +
													"n6," +
													"t7," +
													"n7," +
													"t8," +
													"n8 " +
													" from dati_ric_fil " +
													" WHERE mac = ? " +
													"order by dsr desc", new String[]{mac.macchina});
					    
					    if(cursor.getCount() > 0){
					    	cursor.moveToPosition(0);
						    
					    	mac.ric.init_dati(cursor.getInt(0),
					    						cursor.getString(1),
					    						cursor.getFloat(2),
					    						cursor.getInt(3),
					    						cursor.getInt(4),
					    						cursor.getInt(5),
					    						cursor.getInt(6),
					    						cursor.getInt(7),
					    						cursor.getInt(8),
					    						cursor.getInt(9),
					    						cursor.getInt(10),
					    						cursor.getInt(11),
					    						cursor.getInt(12),
					    						cursor.getInt(13),
					    						cursor.getInt(14),
					    						cursor.getInt(15),
					    						cursor.getInt(16),
					    						cursor.getInt(17),
					    						cursor.getInt(18),
					    						cursor.getInt(19),
					    						cursor.getInt(20),
					    						cursor.getInt(21),
					    						cursor.getInt(22)
					    					);
					    	
					    	g.writeError("Macchina " + mac.macchina, "Aperta dsr " + String.valueOf(mac.ric.dsr));
					    	
						}
					    
		        	if (cursor != null && !cursor.isClosed()){
		    			cursor.close();
		    		}	    
		    		
		    		
		    		if(mac.ric.dsr > 0){
		    			// The next dsr number is the open one plus one. For example, an open dsr
		    			// of 41 sets mac.dsr to 42 if it is not already 42.
		    			if(mac.dsr != (mac.ric.dsr+1)){
		    				g.writeError("Carica_dsp_fil_in_prod", "Correggo dsr da " + String.valueOf(mac.dsr) +
		    						              " a " + String.valueOf(mac.ric.dsr+1));
		    				
		    				mac.dsr = mac.ric.dsr + 1;
		    			}
		    			
		    			// Only the open dsr's rows are kept for this machine; the lower dsr rows
		    			// loaded by the query above are removed.
		    			String sql = "delete from dati_ric_fil WHERE mac = ?" +
		    								" and dsr <> ?";
		    				
						myDataBase.execSQL(sql, new Object[]{mac.macchina, mac.ric.dsr});
						
						cursor = myDataBase.rawQuery("Select fittizia," +
													"dsp," +
													"sigla," +
													"rigo," +
													"lav," +
													"lavDescr," +
													"articolo," +
													"colore," +														
													"partita," +
													"inizio," +
													"out," +
													"titolo," +
													"kg," +
													"kg_disposti," +
													"rilav," +
													"gr_rocca," +
													"sezione " +													
													"from dati_dsp_fil " +
													"WHERE mac = ?" + 
													" and dsr = ?"  +
													" order by inizio", new String[]{mac.macchina, String.valueOf(mac.ric.dsr)});
					    
					    if(cursor.getCount() > 0){
					    	for(int j=0;j<cursor.getCount();j++){ 
					    		cursor.moveToPosition(j);
					          
					    		clsDatiDspFil dsp = new clsDatiDspFil();
					     
					    		g.writeError("dsr " + String.valueOf(mac.ric.dsr) , "dsp " + cursor.getString(1) + cursor.getString(2) + "kg " + String.valueOf(cursor.getFloat(11)));
					    		
					    		dsp.init_dati(cursor.getInt(0),
					    						cursor.getString(1),
					    						cursor.getString(2),
					    						cursor.getInt(3),
					    						cursor.getInt(4),
					    						cursor.getString(5),
					    						cursor.getString(6),
					    						cursor.getString(7),
					    						cursor.getString(8),
					    						cursor.getString(9),	
					    						cursor.getInt(10),
					    						cursor.getFloat(11),
					    						cursor.getFloat(12),
					    						cursor.getFloat(13),
					    						cursor.getInt(14),
					    						cursor.getFloat(15),					    						
					    						cursor.getInt(16)
					    					);
					    		
					    		mac.ric.lstDspFil.add(dsp);
					    		
					    	}
						}
					    
		        	if (cursor != null && !cursor.isClosed()){
		    			cursor.close();
		    		}	
					    
					    // Machines flagged noMarcia are set to the running state while a dsr is
					    // open.
					    if(mac.noMarcia == true){
					    	mac.datiFer.id = g.stato_marcia;
					    	
					    	g.writeError("Macchina " + mac.macchina, "stato marcia per disp. in lavoro");
					    }
		    		}	
	  		}	  		
		}catch (Exception e) {
			g.writeError("Fatal carica_dsp_fil_in_prod", e.toString());
		}
}

/**
 * With dbExist set, the lavorazioni come from the JDBC connection; otherwise they come from the
 * local SQLite copy.
 */
public void carica_lav_fin(Connection mConnection)
{
	globals g = globals.getInstance();
	clsMacchina mac;
	    	
	try{
	  	for(int i=0;i<g.lstMac.size();i++) {
	  		 mac=g.lstMac.get(i);
	  		
	  		 if(dbExist){
	  			ResultSet rs = execSelectParams(mConnection,"Select a.lavorazione,b.descrizione from gruppi_lavorazioni a INNER JOIN lavoraz_reparti b ON a.ditta=b.ditta AND a.lavorazione=b.lavorazione WHERE a.gruppo = ? order by lavorazione", mac.gruppo);
	  			
	  			// A null result leaves this machine's previous lavorazione arrays unchanged.
	  			if (rs != null) {
					ArrayList<String> cod = new ArrayList<String>();
					ArrayList<String> dsc = new ArrayList<String>();
						
					while (rs.next()) {
						cod.add(rs.getString("lavorazione"));
						dsc.add(rs.getString("descrizione"));
					}
					rs.close();
					
					// Both arrays take the same length, so a code and its description share an
					// index.
					mac.lstLavCod = new String[cod.size()];
					mac.lstLavDescr = new String[cod.size()];
						
					for(int j=0;j<cod.size();j++){
						mac.lstLavCod[j] = cod.get(j);
						mac.lstLavDescr[j] = dsc.get(j);
							
					}
					g.writeError("Mac. " + mac.macchina, String.valueOf(cod.size()) + " lavorazioni");
				}
	  		 }else{

	  			 String query = "select a.lavorazione,b.descrizione from gruppi_lavorazioni a INNER JOIN lavoraz_reparti b ON a.ditta=b.ditta AND a.lavorazione=b.lavorazione WHERE a.gruppo = ? order by lavorazione";
	  			 
	  			 Cursor cursor = myDataBase.rawQuery(query, new String[]{mac.gruppo});
	  			 
	  			 // An empty result leaves the previous arrays in place instead of clearing them.
	  			 if(cursor.getCount() > 0){
	  				 mac.lstLavCod = new String[cursor.getCount()];
					 mac.lstLavDescr = new String[cursor.getCount()];
					 
					 for(int j=0;j<cursor.getCount(); j++){
						 
						 cursor.moveToPosition(j);
					    
						 mac.lstLavCod[j] = cursor.getString(0);
						 mac.lstLavDescr[j] = cursor.getString(1);
						 
					 }
	  			 }
	  			 
	  			 cursor.close();
				}
	  		}
	  	 
		} catch (Exception e) {
			g.writeError("Fatal carica_lav_fin", e.toString());
		}
}

/**
 * Loads the output cart, the active, output and queued dispositions, and the last finished
 * disposition for each machine.
 */
public void carica_dsp_fin_in_prod(Connection mConnection){
	
	globals g = globals.getInstance();
	clsMacchina mac;

try{
  	for(int i=0;i<g.lstMac.size();i++) {
  		 mac=g.lstMac.get(i);
  		 
  		 if(mac.isCarUsc){
  			 // Newest cart first; only row 0 is loaded.
  			 Cursor cursor = myDataBase.rawQuery("select carrello,nDsp,tOss,tPrd,tFer,tVar,tAtt,nFer,nVar,nAtt,metri from dati_carrelli where macchina = ? order by inizio desc", new String[]{mac.macchina});
  			 
  			 if(cursor.getCount() > 0){
  				 cursor.moveToPosition(0);
  				 
  				 mac.carUsc.init_dati(cursor.getInt(0),
	    								cursor.getInt(1),
	    								cursor.getInt(2),
	    								cursor.getInt(3),
	    								cursor.getInt(4),
	    								cursor.getInt(5),
	    								cursor.getInt(6),
	    								cursor.getInt(7),
	    								cursor.getInt(8),
	    								cursor.getInt(9),
	    								cursor.getFloat(10) 								
	    					);
  			 }
  			 cursor.close();
  		 }

  		 if(dbExist){
  			 //db locale
		  	 Cursor cursor = myDataBase.rawQuery("select dit," +
		  										"rep," +
		  										"num," +
		  										"prg," +
		  										"pezza," +
		  										"progressivo," +
		  										"lavorazione," +
		  										"lavDescr," +
		  										"lavDopo," +
		  										"prgDopo," +
		  										"articolo," +
		  										"colore," +
		  										"mtDisposti," +
		  										"kgDisposti," +
		  										"carrello," +
		  										"inizio," +
		  										"tOss," +
		  										"tPrd," +
		  										"tFer," +
		  										"tVar," +
		  										"tAtt," +
		  										"nFer," +
		  										"nVar," +
		  										"nAtt," +
		  										"metri," +
		  										"mtFine," +
		  										"rilav," +
		  										"nrRotoli," +
		  										"gest," +
		  										"inizioRotolo," +
		  										"colli," +
		  										"altezza," +
		  										"lunghezza," +
		  										"numero," +
		  										"pesomt2," +
		  										"um," +
		  										"chili " +		  											
		  										" from dati_dsp_fin "+
		  										"WHERE macchina = ? order by inizio", new String[]{mac.macchina});
  			 
  			 for(int j=0;j<cursor.getCount(); j++){
  		          
		          cursor.moveToPosition(j);
		          
		          clsDatiDspFin dsp = new clsDatiDspFin();
		     
		          // Arguments follow the select column order. Index 25 (mtFine) is passed twice,
		          // and the last two strings are not read from the table.
		          dsp.init_dati( cursor.getString(0),
		          				 cursor.getString(1),
		          				 cursor.getString(2),
		          				 cursor.getString(3),
		          				 cursor.getInt(4),					            		 
		          				 cursor.getInt(5),
		          				 cursor.getInt(6),
		          				 cursor.getString(7),
		          				 cursor.getInt(8),
		          				 cursor.getInt(9),
		          				 cursor.getString(10),
		          				 cursor.getString(11),
		          				 cursor.getFloat(12),
		          				 cursor.getFloat(13),
		          				 cursor.getInt(14),
		          				 cursor.getString(15),
		          				 cursor.getInt(16),
		          				 cursor.getInt(17),
		          				 cursor.getInt(18),
		          				 cursor.getInt(19),
		          				 cursor.getInt(20),
		          				 cursor.getInt(21),
		          				 cursor.getInt(22),
		          				 cursor.getInt(23),
		          				 cursor.getFloat(24),
		          				 cursor.getFloat(25),
		          				 cursor.getString(26),
		          				 cursor.getInt(27),
		          				 cursor.getString(28),
		          				 cursor.getString(29),
		          				 cursor.getInt(30),
		          				 cursor.getInt(31),
		          				 cursor.getInt(32),
		          				 cursor.getInt(33),
		          				 cursor.getInt(34),
		          				 cursor.getString(35),
		
		          				 cursor.getFloat(25),
		          				 cursor.getFloat(36),
		          				 
		          				 //valori non nel db
		          				 "",
		          				 ""
  						   );
		          
		          // A null gest value makes equals throw, and the outer catch then skips every
		          // remaining machine. Rows with gest "2" are active, rows with "9" go to the
		          // output list, and any other value is dropped.
		          if(cursor.getString(28).equals("2")){   
		        	  mac.lstDspFin.add(dsp);

		        	  if(mConnection != null){
		        		  
		        		  if(g.prm.lineeMaiano){
		        			  // Totals for the pieces of this disposition, keyed on the first four
		        			  // columns.
		        			  ResultSet rs = execSelectParams(mConnection, "select count(pezza) as numero,Sum(chili) as kg,Sum(metri) as mt from disp_pezze WHERE dsp_dit = ? and dsp_rep = ? and dsp_num = ? and dsp_prg = ?", cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		        			  	
		  	      			if (rs != null) {
		  	      				
		  						// An aggregate query always returns one row. With no matching
		  						// pieces, count is 0 and the null sums read as 0 through getFloat.
		  						if (rs.next()) {
		  							dsp.nrColliTot = rs.getInt("numero");
		  							dsp.chiliTot = rs.getFloat("kg");
		  							dsp.metriTot = rs.getFloat("mt");
		  						}
		  						rs.close();
		  					}
		        		  }

		        		  ResultSet rs = execSelectParams(mConnection, "Select descrizione from articoli Where ditta = ? AND articolo = ?", cursor.getString(0), dsp.articolo);
		   
		        		  if (rs != null) {
		        			  if (rs.next()) {

		        				  dsp.art_descr = rs.getString("descrizione");
		        			  }

		        			  rs.close();
		        		  }
		        	
		        		  // Only the Italian colour description is read.
		        		  rs = execSelectParams(mConnection, "Select descrizione from colori Where ditta = ? AND articolo = ? AND colore = ? AND LINGUA = 'IT'", cursor.getString(0), dsp.articolo, dsp.colore);
	        		  	
		        		  if (rs != null) {
		        			  if (rs.next()) {

		        				  dsp.col_descr = rs.getString("descrizione");
		        			  }

		        			  rs.close();
		        		  }
	        		  }
		          }else if(cursor.getString(28).equals("9")){   
		        	  mac.lstDspFinUsc.add(dsp);
		          }
  			 }
  			 
  			if (cursor != null && !cursor.isClosed()){
    			cursor.close();
    		}

  			
  			 if(mac.isInCoda){
  				cursor = myDataBase.rawQuery("select dit," +
												"rep," +
												"num," +
												"prg," +
												"pezza," +
												"progressivo," +
												"lavorazione," +
												"lavDescr," +
												"prgDopo," +
												"lavDopo," +
												"articolo," +
												"colore," +
												"mtDisposti," +
												"data " +
												"from dati_dsp_fin_in_coda " +
												"WHERE macchina = ? order by data", new String[]{mac.macchina});
  				 
  				 for(int j=0;j<cursor.getCount(); j++){
	  		          
	 		          cursor.moveToPosition(j);
	 		          
	 		          clsDatiDspFin dsp = new clsDatiDspFin();
	 		     
	 		          // This overload takes the in-coda columns, where prgDopo comes before
	 		          // lavDopo, the reverse of the dati_dsp_fin query. Indices here must follow
	 		          // this select, not the one above.
	 		          dsp.init_dati(cursor.getString(0),
	 		        		  		cursor.getString(1),
	 		        		  		cursor.getString(2),
	 		        		  		cursor.getString(3),
	 		        		  		cursor.getFloat(4),
	 		        		  		cursor.getFloat(5),
	 		        		  		cursor.getFloat(6),
	 		        		  		cursor.getInt(7),
	 		        		  		cursor.getInt(8),
	 		        		  		cursor.getString(9),
	 		        		  		cursor.getInt(10),
	 		        		  		cursor.getInt(11),
	 		        		  		cursor.getInt(12),
	 		        		  		cursor.getString(13),
	 		        		  		cursor.getString(14)
  						   		);
	 		          
	 		          mac.lstDspFinCoda.add(dsp);	 		          
  				 }
  				if (cursor != null && !cursor.isClosed()){
        			cursor.close();
        		}

  			 } //if(mac.isInCoda){
		  	
  		 } //if(dbExist){
  		 
  		 if(g.prm.lineeMaiano){
  			 // TOP 1 with dt_fine descending picks the disposition that ended most recently on the
  			 // remote database.
  			 ResultSet rs = execSelectParams(mConnection, "select TOP 1 dsp_rep,dsp_num,dsp_prg,dt_fine from disp_macchina WHERE macchina = ? ORDER BY dt_fine desc", mac.macchina);
  			 
  			 if(rs != null){
				 if (rs.next()) {
					  SimpleDateFormat dt2 = new SimpleDateFormat("yyMMdd");
					  SimpleDateFormat dt3 = new SimpleDateFormat("HHmmss");
					  
					  // getDate keeps only the date part and getTime only the time part, so
					  // joining them gives the twelve-digit yyMMddHHmmss form of dt_fine.
					  mac.fineUltima = dt2.format(rs.getDate("dt_fine")) + dt3.format(rs.getTime("dt_fine"));
					  
					  globals gb = globals.getInstance();
					  		
					  mac.dispoUltima = gb.cod_dsp_fin(rs.getString("dsp_rep"),rs.getString("dsp_num"),rs.getString("dsp_prg"));
				  }
			         
				 rs.close();
  			 }
			     
  			 // Only machines "6" and "7" read their recipe here.
  			 if((mac.macchina.equals("6")) || (mac.macchina.equals("7"))){
  				 mac.leggi_ricetta_linea_6_7();
  			 }	  			
  		 }
		  	
  		 // A stop is opened only when lunghezza is 0, lineeMaiano is off, no active disposition
  		 // was loaded and the machine is marked running. The updateStato flags wrap the call in
  		 // that order.
  		 if(mac.lunghezza == 0 && !g.prm.lineeMaiano){
  			 if(mac.lstDspFin.size() == 0){
  				 if(mac.datiFer.id== g.stato_marcia){
  					mac.updateStato = true;
  					 mac.datiFer.apri_fermata(0,0,mac);
  					mac.updateStatoEnd = true;
  				 }
  			 }
  		 }
		    	
	  }
} catch (Exception e) {
	g.writeError("Fatal carica_dsp_fin_in_prod", e.toString());
}
}

}
