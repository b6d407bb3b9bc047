package com.example.rdttel;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public class MySQLiteHelper extends SQLiteOpenHelper {
	/**
	 * When true, the software version is written once at the end of carica_tabelle, while
	 * connected.
	 */
	private Boolean updateVersion=false;			// se true allinea la versione del db in locale e remoto
	
	boolean dbExist = true;
	// connessione DB SQLite
    public static SQLiteDatabase myDataBase; 
    
	public void carica_tabelle() {
       
       	globals g=globals.getInstance();
       	
        // Texts are loaded first because carica_funzioni and the error messages read g.nomi.
        carica_testi(0);
        Boolean ret;
        int i,j;
        
		Connection conn=clsSQLServer.openConn();
		// The parameters must be read before the per-type loads, because g.prm.lineeMaiano is used
		// by the finitura branch. If neither the remote nor the local parameters are found, almost
		// nothing else is loaded.
		g.isDBValido=carica_parametri(conn);       
	  	
	    if(g.isDBValido){       
	    	carica_nr_record_per_Server();
		
		   // Pending records are sent only with a live connection and only when the count above
		   // found some.
		   if(conn!=null)
				if(g.nrRecordDaTx>0)
					g.allinea_db(conn);
		   
		   g.lstMac.clear(); 
		   for(i=0;i<g.macchine.size();i++) {
			   ret=carica_macchina(conn,g.macchine.get(i));
			   if(ret)
				   if(g.macchine.get(i).substring(0, 1).equals(clsMacchina.PREFIX_TELAIO)) {
					   carica_pezze_sched(g.macchine.get(i).substring(1),conn);
				   }
		   }
		   		   
		   carica_causali_fermata(conn);
		   carica_addetti(conn,g.tipoMacchine);
		   carica_causali_intervento(conn);
		   carica_turni_abilitazione(conn);
		   
		   if(g.macSel!=null) {
			   switch(g.macSel.tipo) {
	  	 	       case 1: // telaio
					   carica_sottocausali_fermata(conn);
					   carica_sottocausali_intervento(conn);
					   carica_pezze_sched_sel();
					   carica_pezze_tel_in_prod(conn);					   
	    		       break;
	    		   case 2: // filo
	    			   if(dbExist)
	    				   carica_dsp_fil_in_prod(conn);
	  				   break ;
	  	 	       case 3: // finitura
					   if(dbExist) {
						   carica_dsp_fin_in_prod(conn);
						   if(!g.prm.lineeMaiano) 
							   if(conn!=null)
								   carica_lav_fin(conn);
					   }
					   carica_difetti_fin(conn);
	           		   break;
	  	 	       case 4: // orditoio
	  	 	    	   carica_fasi(conn);
	  	 	    	   carica_grp_pre_sched(conn);
			   	       carica_grp_pre_in_prod(); 
	  	 	    	   break;
	    		   default:
	    		       break;
			   } // switch(g.macSel.tipo)
		    			
		    	
		    	if(g.isSpecole) {
		           carica_difetti(conn);
				   	   carica_addetti(conn,5);
		        	   carica_pezze_da_analizzare();
		        	   if(dbExist)
		        		   carica_pezza_spe_in_analisi();
		    	} // if(g.isSpecole) 
		    	
		    	// The version is written only while connected, and the flag is reset so it is
		    	// written once.
		    	if(conn!=null)
		    		if(updateVersion) {
		    			scrivi_versioneSW();
		    			updateVersion=false;
		    		}
		   } // if(g.macSel!=null)
	       
		   carica_funzioni();
	    } // if(g.isDBValido)
	  	else {
  			carica_funzioni();
			g.writeError("carica_tabelle","DB non valido");
  		}
	    
 		// The connection is closed only after every load; the loop below works on memory only.
 		if(conn!=null) 	
 		  	clsSQLServer.closeConn(conn);
 		
		// Once the stop causes are loaded, each stopped machine takes the description and type of
		// its cause. Machines in the running state are skipped, and an id with no matching cause
		// keeps its previous values.
		for(i=0;i<g.lstMac.size();i++) {
			clsMacchina mac=g.lstMac.get(i);
			if(mac.datiFer.id!=g.stato_marcia) {
				for(j=0;j<g.lstCauFer.size();j++) {
					clsCauFer cau=g.lstCauFer.get(j);
					if(cau.id==mac.datiFer.id) {
						mac.datiFer.descr=cau.descr;
						mac.datiFer.tipoFer=cau.tipo;
						break;
					}
				}
			}
		}
 		
  		// The flag is set even when the DB is invalid, so it means loading has finished, not that
  		// it succeeded.
  		g.isDBLoaded=true;
  		
    } // carica_tabelle
    
	
// ***************************************      ***************************************
// **    		Gestione lingue						***
// ***************************************      ***************************************
    public static void carica_testi(int idLingua){
// idLingua = 0 carica la lingua primaria
//          = 1 carica la lingua secondaria
        globals g=globals.getInstance();
        try {
        	// Codes other than 0 and 1 fall back to Italian.
        	switch(g.lingua[idLingua])
        	{
        		case 0 : g.nomi = testiInLingua.italiano; g.linguaResource=R.drawable.italia; break;
        		case 1 : g.nomi = testiInLingua.inglese; g.linguaResource=R.drawable.inghilterra; break;
        		default : g.nomi = testiInLingua.italiano; g.linguaResource=R.drawable.italia; break;
        	} 
        	// The language list is built only when a secondary language is set (-1 means none).
        	// Names start at nomi[90]: languages {0,1} give nomi[90] and nomi[91].
        	if(g.lingua[1]!=-1) {
        		g.lingue=new String [2];
            	g.lingue[0]=g.nomi[g.lingua[0]+90];	
            	g.lingue[1]=g.nomi[g.lingua[1]+90];
        	}
		} catch (Exception e) {
			g.getInstance().writeError("Fatal carica_testi",e.toString());
		}
    } // public static void carica_testi(int idLingua)
    
    public static void carica_funzioni(){
    	int i;
        globals g=globals.getInstance();
        int numFunzioni,indFunzioni,numUtilita=0,indUtilita=0;
        int numEmulatore,indEmulatore;
        
        try {
        	// With no selected machine, only the 5 common utilities nomi[10..14] are offered.
        	if(g.macSel==null) {
        		numUtilita=5;
           		g.utilita=new String[numUtilita];
            	for(i=0;i<5;i++) 
            		g.utilita[i]=g.nomi[10+i];
        	}
        	else {
               	switch(g.macSel.tipo)
            	{
              		case 1: // telaio
            			numFunzioni=8;indFunzioni=0;
            			numUtilita=10;indUtilita=15;
            			numEmulatore=5;indEmulatore=60;
                    	g.fnzPezza=new String[4];
                    	for(i=0;i<4;i++) 
                    		g.fnzPezza[i]=g.nomi[20+i];
                    	break;
            		case 2: // filo
            			numFunzioni=11;indFunzioni=220;
            			numUtilita=5;indUtilita=210;
            			numEmulatore=5;indEmulatore=231;
            			break;
            		case 3: // finitura
            			numFunzioni=9;indFunzioni=140;
            			if(g.prm.lineeMaiano)
            				numFunzioni+=4;
            			numUtilita=6;indUtilita=282;
            			numEmulatore=2;indEmulatore=60;
            			break;
            		case 4: // orditoio
            			numFunzioni=10;indFunzioni=270;
            			numUtilita=6;indUtilita=264;
            			numEmulatore=3;indEmulatore=257;
            			break;
           			case 5:
            			numFunzioni=6;indFunzioni=100;
            			numEmulatore=3;indEmulatore=120;
            			break;
            		// An unknown type returns and leaves the previous arrays unchanged.
            		default:
            			return;
            	} // switch(g.macSel.tipo)
            	
            	g.funzioni=new String[numFunzioni];
            	for(i=0;i<numFunzioni;i++) 
            		g.funzioni[i]=g.nomi[indFunzioni+i];
            
            	// With lineeMaiano there are 13 functions read from nomi[140..152]; slots 6 to 12
            	// are then replaced by nomi[245..251], so only nomi[140..145] are kept from the
            	// first block.
            	if(g.macSel.tipo==3 && g.prm.lineeMaiano) {
                	g.funzioni[6]=g.nomi[245];
                	g.funzioni[7]=g.nomi[246];
                	g.funzioni[8]=g.nomi[247];
                	g.funzioni[9]=g.nomi[248];
                	g.funzioni[10]=g.nomi[249];
                	g.funzioni[11]=g.nomi[250];
                	g.funzioni[12]=g.nomi[251];
            	}
            	
     	   		// The first 5 utilities are always the common nomi[10..14]; the rest come from
     	   		// indUtilita. For example, telaio has 10 utilities, so utilita[5..9] =
     	   		// nomi[15..19]. Type 5 leaves g.utilita as it was.
     	   		if(g.macSel.tipo!=5) {
     	            g.utilita=new String[numUtilita];
            		for(i=0;i<5;i++) 
                		g.utilita[i]=g.nomi[10+i];
            		for(i=5;i<numUtilita;i++) 
                		g.utilita[i]=g.nomi[indUtilita+i-5];
         		}
     	   		
            	// The emulator menu is built only when emulation is enabled; otherwise g.emulatore
            	// keeps its previous value.
            	if(costanti.EmulatoreMacchina) {
                	g.emulatore=new String[numEmulatore];
                	for(i=0;i<numEmulatore;i++) 
                		g.emulatore[i]=g.nomi[i+indEmulatore];
            	} // if(costanti.EmulatoreMacchina)
            	
        	} // if(g.macSel==null)
        	
		} catch (Exception e) {
			g.getInstance().writeError("Fatal carica_funzioni",e.toString());
		}
       
    } // public static void carica_funzioni()
	    
// ***************************************      ***************************************
// **    		Load Tabelle						***
// ***************************************      ***************************************
	
	public static Boolean carica_parametri(Connection conn) {
		// si connette all'host e scarica i parametri
		// se li ha scaricati li aggiorna sul locale altrimenti li legge dal locale
		globals g=globals.getInstance();

     	// Without a connection, or when the remote query returns no rows, the parameters are read
     	// from the local cfg_parametri table.
     	if(conn!=null) {
			String cmd="";
     		switch(g.tipoMacchine) {
				case 1: // tel
					cmd="SELECT MinNonCod,MinUpdate,MinAttesa,MtSdopp,pezzeMultiple,tirelle,turno3primo,noFnzPezza FROM sistema";
					break;
				case 2: // fil
					cmd="SELECT sys_min_turni,sys_min_addetto,sys_secFTL,sys_secFer,sys_secLev FROM sistema";
					break;
				case 3: // fin
					cmd="SELECT min_camp_turno,min_attesa_dich,LavNonPrev,PercMetriSup,sys_cod_cliente FROM parametri_postazioni";
					break;
				case 4: // ord
					cmd="SELECT minUpdate,minAttesa FROM OR_sistema";
					break;
				default: // tipo non mappato
					break;
			}
   			ResultSet rs=clsSQLServer.execSelect(conn,cmd);
   			
   			Boolean found=false;
			
   			if(rs!=null) {
   				try {
   	   				// item is only a log line: the version followed by the values in the order of
   	   				// the //n markers.
   	   				String item="'2.4 13/03/2024',";  // la versione del SW viene sempre riportata sul DB
    				String cmdIns="";
    				ArrayList<Object> args=new ArrayList<Object>();
    				// The first argument is the software version and fills the first placeholder,
    				// "versione", of every cmdIns.
    				args.add("2.4 13/03/2024");
					while (rs.next()) {
						switch(g.tipoMacchine) {
							case 1: // tel
			   					item=item+rs.getString("MinNonCod")+","; 							//0
			   					item=item+rs.getString("MinUpdate")+","; 							//1
			   					item=item+rs.getString("MinAttesa")+","; 							//2
			   					item=item+rs.getString("MtSdopp")+","; 							//3
			   					item=item+rs.getString("pezzeMultiple")+","; 						//4
			   					item=item+rs.getString("tirelle")+","; 							//5
			   					item=item+rs.getString("turno3primo")+",";						//6
			   					item=item+rs.getString("noFnzPezza");									//7
           						g.prm=new clsParametri(rs.getInt("MinNonCod"),rs.getInt("MinUpdate"),rs.getInt("MinAttesa"),
							  					   rs.getInt("MtSdopp"),rs.getInt("pezzeMultiple"),rs.getInt("tirelle"),rs.getInt("turno3primo"),
							  					   rs.getInt("noFnzPezza")
							  						);
		   						   
           						args.add(rs.getString("MinNonCod"));
           						args.add(rs.getString("MinUpdate"));
           						args.add(rs.getString("MinAttesa"));
           						args.add(rs.getString("MtSdopp"));
           						args.add(rs.getString("pezzeMultiple"));
           						args.add(rs.getString("tirelle"));
           						args.add(rs.getString("turno3primo"));
           						args.add(rs.getString("noFnzPezza"));
           						cmdIns="insert into cfg_parametri (versione,minutiNCod,minutiInvioDati,minutiAttesa,metriSdopp,pezzeMultiple,tirelle,turno3primo,noFnzPezza) VALUES (?,?,?,?,?,?,?,?,?)";
			   					break;
							case 2: // fil
			   					item=item+rs.getString("sys_min_turni")+","; 						//0
			   					item=item+rs.getString("sys_min_addetto")+","; 					//1
			   					item=item+rs.getString("sys_secFTL")+","; 							//2
			   					item=item+rs.getString("sys_secFER"); 							//3
			   			 		g.prm=new clsParametri(rs.getInt("sys_secFTL"),rs.getInt("sys_min_turni"),rs.getInt("sys_min_addetto"),
			   		   									rs.getInt("sys_secFER"),rs.getInt("sys_secLEV")
			   		   								);
			           			args.add(rs.getString("sys_min_turni"));
			           			args.add(rs.getString("sys_min_addetto"));
			           			args.add(rs.getString("sys_secFTL"));
			           			args.add(rs.getString("sys_secFER"));
			           			// The local column order is chosen so that reading back by
			           			// position matches the constructor order above: minutiNCod holds
			           			// sys_secFTL, minutiInvioDati sys_min_turni, minutiAttesa
			           			// sys_min_addetto, metriSdopp sys_secFER.
			           			cmdIns="insert into cfg_parametri (versione,minutiInvioDati,minutiAttesa,minutiNCod,metriSdopp) VALUES (?,?,?,?,?)";
            				
			   					break;
							case 3: // fin
			   					item=item+rs.getString("min_camp_turno")+","; 						//0
			   					item=item+rs.getString("min_attesa_dich")+","; 					//1
			   					item=item+rs.getString("LavNonPrev")+","; 							//2
			   					item=item+rs.getString("PercMetriSup")+","; 						//3
			   					item=item+("MAI".equals(rs.getString("sys_cod_cliente"))?1:0); 		//4
           						g.prm=new clsParametri(rs.getInt("LavNonPrev"),rs.getInt("min_camp_turno"),rs.getInt("min_attesa_dich"),
							  					   	   rs.getInt("PercMetriSup"),
							  					   	   "MAI".equals(rs.getString("sys_cod_cliente")),
							  					   	   "OLM".equals(rs.getString("sys_cod_cliente"))
							  							);
            					
           						args.add(rs.getString("min_camp_turno"));
           						args.add(rs.getString("min_attesa_dich"));
           						args.add(rs.getString("LavNonPrev"));
           						args.add(rs.getString("PercMetriSup"));
           						args.add("MAI".equals(rs.getString("sys_cod_cliente"))?1:0);
           						// minutiNCod holds LavNonPrev and pezzeMultiple holds the MAI flag
           						// as 1 or 0, so the local fallback at positions 0 and 4 rebuilds
           						// the same arguments.
           						cmdIns="insert into cfg_parametri (versione,minutiInvioDati,minutiAttesa,minutiNCod,metriSdopp,pezzeMultiple) VALUES (?,?,?,?,?,?)";
			   					break;
							case 4: // ord
			   					item=item+rs.getString("MinUpdate")+","; 							//0
			   					item=item+rs.getString("MinAttesa");		 						//1
				   			    g.prm=new clsParametri(rs.getInt("MinUpdate"),rs.getInt("MinAttesa"));
				   			    
           						args.add(rs.getString("MinUpdate"));
           						args.add(rs.getString("MinAttesa"));
           						cmdIns="insert into cfg_parametri (versione,minutiInvioDati,minutiAttesa) VALUES (?,?,?)";
			   					break;
							default:
			   					break;
						}
						g.writeError("parametri",item);
    					found=true;
					} // while (rs.next())
					
   					if(found) {
 	   					// The table is emptied before the insert so it keeps a single row, which
 	   					// the local fallback reads at position 0.
 	   					eseguiSQL("delete from cfg_parametri");
	   					try {
	   						myDataBase.execSQL(cmdIns, args.toArray());
	   					}
	   					catch (SQLException e) {
	   						g.writeError("eseguiSQL",e.toString());
	   					}
   					}
   				}
			    catch (java.sql.SQLException ex) {
    				g.writeError("Fatal carica_parametri",ex.toString());
   			    }
    				
   			} // if(rs!=null)
   			if(found)
   				return true;
		} // if(conn!=null)

   		try {  
           g.writeError("carica_parametri","cfg_parametri");
           
           Cursor Cursor1 = myDataBase. rawQuery("SELECT minutiNCod,minutiInvioDati,minutiAttesa,metriSdopp,pezzeMultiple,tirelle,turno3primo,noFnzPezza FROM cfg_parametri",
                   					 null); 
           int ncols = Cursor1.getCount(); 
           // An empty local table makes the call return false, so the DB is treated as invalid.
           if(ncols==0) {
           	   g.writeError("carica_parametri","Nessun record in tabella cfg_parametri");
           	   Cursor1.close();
           	   return(false);
           }
           
           Cursor1. moveToPosition(0); 
           
          	switch(g.tipoMacchine) {
        		case 1: // tel
           			g.prm=new clsParametri(Cursor1.getInt(0),Cursor1.getInt(1),Cursor1.getInt(2),Cursor1.getInt(3),Cursor1.getInt(4),
       				  	 				   Cursor1.getInt(5),Cursor1.getInt(6),Cursor1.getInt(7)
       				  						);
          			break;
        		case 2: // fil
           			g.prm=new clsParametri(Cursor1.getInt(0),Cursor1.getInt(1),Cursor1.getInt(2),Cursor1.getInt(3),Cursor1.getInt(4));
          			break;
        		case 3: // fin
           			// The two flags are stored as 0/1 integers, so any nonzero value reads as
           			// true.
           			g.prm=new clsParametri(Cursor1.getInt(0),Cursor1.getInt(1),Cursor1.getInt(2),Cursor1.getInt(3),
           								   	Cursor1.getInt(4)!=0,
           								   	Cursor1.getInt(5)!=0
			  		  					);
          			break;
        		case 4: // ord
       		    	g.prm=new clsParametri(Cursor1.getInt(0),Cursor1.getInt(1));
          			break;
        		default:
        			g.writeError("carica_parametri","Tipo macchina sconosciuto = "+g.tipoMacchine);
           			break;
          	}
           
           if (Cursor1 != null && Cursor1.isClosed() == false) {
     		  Cursor1.close();
           } 
    		   
           return(true);

       }
       catch (Exception e) {
   		g.getInstance().writeError("Fatal carica_parametri",e.toString());
           return(false);
       }
		
	} // carica_parametri

} // public class MySQLiteHelper extends SQLiteOpenHelper
