package com.example.rdttel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public class MySQLiteHelper extends SQLiteOpenHelper{
	
	public static SQLiteDatabase myDataBase; 

	// Copia la configurazione della macchina dal server nel database locale (se connessi)
	// e poi la carica nella lista delle macchine in memoria.
	public static Boolean carica_macchina(Connection conn,String macchina){
		String sql,sql1,sql2,myDsr;
		globals g=globals.getInstance();
		ResultSet res; 
		g.writeError("carica_macchina",macchina);
		myDsr="1";
		String tcpSeriale="";
		if (conn!=null){
			if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
				//vedo qual è il max dsr
				sql="select dsr FROM cfg_macchine_fil WHERE mac = "+macchina.substring(1);
				Cursor cursor = myDataBase.rawQuery(sql, null);
				if (cursor.getCount()>0){
					cursor.moveToPosition(0);
					myDsr=cursor.getString(0);				
				}
				if (cursor!=null && !cursor.isClosed()){
	      			cursor.close();
	      		}	
				g.writeError("macchina"+macchina,"dsr "+myDsr);
			}
			if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
				sql="SELECT a.telaio,b.tel_gruppo,a.battute_marcia,a.marcia,b.causale,b.cau_inizio,b.sezione FROM configurazione a INNER JOIN telai b ON a.telaio=b.telaio where a.telaio='"+macchina.substring(1)+"'";
				sql1="delete from cfg_telai WHERE telaio = '"+macchina.substring(1)+"'";
				sql2="insert into cfg_telai (telaio,tel_gruppo,battuteMarcia,segnali,sezione)";
				//resetto i flag di propagazione del telaio
				clsSQLServer.execQuery(conn,"UPDATE telai SET propagaGiorno = null,propagaTipo = 0 WHERE telaio = '"+macchina.substring(1)+"'");
			}else{
				if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
					sql="Select mac_id,mac_descr,dit_id,sta_id,grm_id,dsr_id,mac_actout,mac_val1,mac_segnali,mac_255 from macchine WHERE mac_id = "+macchina.substring(1);
					sql1="delete from cfg_macchine_fil WHERE mac = "+macchina.substring(1);
					sql2="insert into cfg_macchine_fil (mac,descrizione,ditta,sta_id,gruppo,dsr,maxOut,coeff,segnali,moxa)";		
				}else{
					if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){
						if (g.prm.lineeMaiano && Integer.parseInt(macchina.substring(1))>1000){
							tcpSeriale=macchina.substring(macchina.length()-2, macchina.length());
							macchina=macchina.substring(0,macchina.length()-2);
						}
						sql="Select a.indice_scheda_encoder,a.pezza,a.jigger,a.conti_giro,a.mm_giro,a.reparto,a.check_lav_prima,a.lunghezza_macchina,b.macchina,b.descrizione,b.ditta,b.gruppo,b.sta_id,a.lunghezza2,a.rotolo,a.rotoloMin,a.rotoloMax from postazioni_macchine a INNER JOIN macchine b ON a.macchina=b.macchina Where a.macchina = "+macchina.substring(1);
						sql1="delete from cfg_macchine_fin WHERE macchina = '"+macchina.substring(1)+"'";		
						sql2="insert into cfg_macchine_fin (macchina,descrizione,ditta,sta_id,gruppo,reparto,carrello_uscita,pezza,jigger,checkLavPrima,lunghezza,conti_giro,mm_giro,tara,rotolo,rotoloMin,rotoloMax)";
					}else{
						if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){
							sql="Select mac_id,mac_descr,mac_segnali,conti_giro,mm_giro,mac_tipo from OR_macchine Where mac_id = "+macchina.substring(1);
							sql1="delete from cfg_macchine_pre WHERE mac = '"+macchina.substring(1)+"'";		
							sql2="insert into cfg_macchine_pre (mac,descrizione,segnali,conti_giro,mm_giro,mac_tipo)";
						}else{
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
								sql="SELECT mac_id,mac_gruppo,conti_giro,mm_giro FROM SP_macchine where mac_id="+macchina.substring(1);
								sql1="delete from cfg_specole WHERE mac_id = '"+macchina.substring(1)+"'";		
								sql2="Insert into cfg_specole (mac_id,mac_gruppo,conti_giro,mm_giro)";
								clsSQLServer.execQuery(conn,"UPDATE SP_macchine SET propagaGiorno = null,propagaTipo = 0 WHERE mac_id = "+macchina.substring(1));
							}else{
								return false;
							}
						}
					}
				}
			}
			
			res=clsSQLServer.execSelect(conn, sql);
			Boolean aggiungi=false;
			if (res!=null){
				try {
					//prima ricopio sul database
					ArrayList<String> alSQL = new ArrayList<String>();
					String values="";
					while (res.next()){
						if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
							values="'"+res.getString("telaio")+"','"+res.getString("tel_gruppo")+"',"+res.getString("battute_marcia")+","+res.getString("marcia")+",'"+res.getString("sezione")+"'";
						}else{
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
								//verifico il massimo dsr
								if (Integer.parseInt(myDsr)<Integer.parseInt(res.getString("dsr_id"))){
									myDsr=res.getString("dsr_id");
								}
								g.writeError("macchina"+macchina,"dsr "+myDsr);
								values=""+res.getString("mac_id")+",'"+globals.rtrim(res.getString("mac_descr"))+"','"+res.getString("dit_id")+"',"+res.getString("sta_id")+","+res.getString("grm_id")+","+myDsr+","+res.getString("mac_actout")+","+res.getString("mac_val1")+","+res.getString("mac_segnali")+",'"+res.getString("mac_255")+"'";
							}else{
								if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){									
									if (tcpSeriale.equals(""))
										tcpSeriale=res.getString("indice_scheda_encoder");									
									values="'"+res.getString("macchina")+"','"+globals.rtrim(res.getString("descrizione"))+"','"+res.getString("ditta")+"',"+res.getString("sta_id")+",'"+res.getString("gruppo")+"','"+res.getString("reparto")+"','"+ tcpSeriale+"',"+res.getString("pezza")+",'"+res.getString("jigger")+"','"+res.getString("check_lav_prima")+"',"+res.getString("lunghezza_macchina")+","+res.getString("conti_giro")+","+res.getString("mm_giro")+","+ res.getString("lunghezza2")+","+ res.getString("rotolo")+","+ res.getString("rotoloMin")+","+ res.getString("rotoloMax") ;
								}else{
									if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){
										values=""+res.getString("mac_id")+",'"+globals.rtrim(res.getString("mac_descr"))+"',"+res.getString("mac_segnali")+","+res.getString("conti_giro")+","+res.getString("mm_giro")+",'"+res.getString("mac_tipo")+"'";
									}else{
										if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
											values="'"+res.getString("mac_id")+"','"+res.getString("mac_gruppo")+"',"+res.getString("conti_giro")+","+res.getString("mm_giro");
										}
									}
								}
							}
						}
						alSQL.add(values);
						aggiungi=true;
					}
					if (aggiungi){
						eseguiSQL(sql1);
						for (int i=0; i<alSQL.size(); i++){
							if (!eseguiSQL(sql2+" VALUES ("+alSQL.get(i)+")")){
								return false;
							}
						}
					}
				} catch (java.sql.SQLException e) {
					g.writeError("carica_macchina",e.toString());
				}
			}
		}
		try {
			//ora cerco la macchina tramite il cursore. Lavoro sempre in locale. 
			g.writeError("carica_macchina1",macchina);
			if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
				sql="SELECT telaio,tel_gruppo,battuteMarcia,segnali,sezione FROM cfg_telai WHERE telaio = '"+macchina.substring(1)+"'";
			}else{
				if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
					sql="select mac,descrizione,ditta,gruppo,sta_id,dsr,maxOut,coeff,segnali,moxa FROM cfg_macchine_fil WHERE mac = "+macchina.substring(1);
				}else{
					if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){
						sql="select macchina,descrizione,gruppo,ditta,reparto,sta_id,carrello_uscita,pezza,jigger,checkLavPrima,conti_giro,mm_giro,lunghezza,tara,rotolo,rotoloMin,rotoloMax FROM cfg_macchine_fin WHERE macchina = "+macchina.substring(1);
					}else{
						if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){
							sql="select mac,descrizione,segnali,conti_giro,mm_giro,mac_tipo FROM cfg_macchine_pre WHERE mac = "+macchina.substring(1);
						}else{
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
								sql="select mac_id,mac_gruppo,conti_giro,mm_giro FROM cfg_specole WHERE mac_id = "+macchina.substring(1);
							}else{
								return false;
							}
						}
					}
				}
			}
			Cursor cursor = myDataBase.rawQuery(sql, null);
			Boolean esiste;
			int myIndice;
			if (cursor.getCount()==0)
				g.writeError("carica_macchina","0 righe");			
			else{		
				for (int i=0; i<cursor.getCount(); i++){
					cursor.moveToPosition(i); 
					//Prima verifico se la macchina c'è già
					esiste=false;
					for (int j=0; j<g.lstMac.size();j++){
						clsMacchina mac;
						mac=g.lstMac.get(j);
						if (mac.macchina.equals(macchina.substring(1))){
							myIndice=j;
							if (!g.IOPosition.equals("")){
								String[] myIndice1 = g.IOPosition.split(",");
								myIndice=Integer.parseInt(myIndice1[j]);
							}
							//esiste già allora faccio l'update
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
								g.writeError("carica_macchina","esiste già "+macchina);
								mac.gruppo=cursor.getString(1);
								mac.battuteMarcia=cursor.getInt(2);	
								mac.segnali=cursor.getInt(3);
								mac.sezione=cursor.getString(4);
								mac.indice=myIndice;
								esiste=true;
							}else{
								if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
									mac.descrizione=cursor.getString(1);
									mac.ditta=cursor.getString(2);
									mac.gruppo=cursor.getString(3);
									mac.sta_id=cursor.getInt(4);
									mac.dsr=cursor.getInt(5);
									mac.maxOut=cursor.getInt(6);
									mac.coeff=cursor.getFloat(7);
									mac.segnali=cursor.getInt(8);
									mac.moxa=cursor.getString(9);
									mac.indice=myIndice;
									esiste=true;
								}else{
									if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){
										mac.descrizione=cursor.getString(1);
										mac.gruppo=cursor.getString(2);
										mac.ditta=cursor.getString(3);
										mac.reparto=cursor.getString(4);
										mac.sta_id=cursor.getInt(5);
										mac.isCarUsc=cursor.getInt(6)==0?false:true;
										mac.isMultiDispo=cursor.getInt(8)==0?false:true;
										mac.isInCoda=(cursor.getInt(7)==0 && cursor.getInt(8)==0)?true:false;
										mac.isCheckLavPrima=cursor.getInt(9)==0?false:true;
										mac.conti_giro=cursor.getInt(10);
										mac.mm_giro=cursor.getInt(11);
										mac.lunghezza=cursor.getFloat(12);
										mac.collo=cursor.getInt(13);
										mac.colloMin=cursor.getInt(14);
										mac.colloMax=cursor.getInt(15);
										mac.indice=myIndice;
										esiste=true;
									}else{
										if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){
											mac.descrizione=cursor.getString(1);
											mac.segnali=cursor.getInt(2);
											mac.conti_giro=cursor.getInt(3);
											mac.mm_giro=cursor.getInt(4);
											mac.indice=myIndice;
											esiste=true;
										}else{
											if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
												mac.gruppo=cursor.getString(1);
												mac.conti_giro=cursor.getInt(2);
												mac.mm_giro=cursor.getInt(3);
												esiste=true;
											}
										}
									}
								}
							}
							if (esiste){
								break;
							}
						}
					}
					if (!esiste){
						clsMacchina mac=null;
						Boolean add=true;
						//la macchina non c'è la devo creare
						myIndice=g.lstMac.size();
						if (!g.IOPosition.equals("")){
							String[] myIndice1 = g.IOPosition.split(",");
							myIndice=Integer.parseInt(myIndice1[g.lstMac.size()]);
							g.writeError("Indice "+cursor.getString(0),String.valueOf(myIndice));
						}
						if (macchina.substring(0,1).equals(clsMacchina.PREFIX_TELAIO)){
							mac=new clsMacchina(cursor.getString(0),1,cursor.getString(1),cursor.getInt(2),cursor.getInt(3),cursor.getString(4),myIndice);							
							sql="select fer_inizio,fer_id,sotfer_id,fer_tempo,battuta,fer_fine from dati_fermate WHERE macchina = '"+mac.macchina+"' order by fer_inizio desc";
							Cursor cursor2 = myDataBase.rawQuery(sql, null);
							if (cursor2.getCount()==0){	
								mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[61],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
							}else{
								cursor2.moveToPosition(0);
								if (cursor2.getString(5)!=null){ //ultima fermata terminata marcia
									mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[61],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
								}else{
									mac.datiFer=new clsDatiFermata(cursor2.getString(0),cursor2.getInt(1),"",cursor2.getInt(2),0,cursor2.getInt(3));
								}
							}
							if (cursor2!=null && !cursor2.isClosed()){
				      			cursor2.close();
				      		}	
						}else{
							if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FILATURA)){
								mac=new clsMacchina(cursor.getString(0),2,cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getFloat(7),cursor.getInt(8),cursor.getString(9),myIndice);
								sql="select fer_inizio,fer_id,sotfer_id,fer_tempo,fer_fine from dati_fermate WHERE macchina = '"+mac.macchina+"' order by fer_inizio desc";
								Cursor cursor2 = myDataBase.rawQuery(sql, null);
								if (cursor2.getCount()==0){
									g.writeError("Fermata", "creo");
									mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[61],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
								}else{
									cursor2.moveToPosition(0);
									if (cursor2.getString(4)!=null){ //ultima fermata terminata marcia
										mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[61],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
										g.writeError("Macchina "+macchina,"ultima fermata chiusa, marcia");
									}else{
										mac.datiFer=new clsDatiFermata(cursor2.getString(0),cursor2.getInt(1),"",cursor2.getInt(2),0,cursor2.getInt(3));
										g.writeError("Macchina "+macchina,"riprendo ultima fermata");									
									}
								}
								if (cursor2!=null && !cursor2.isClosed()){
					      			cursor2.close();
					      		}	
								
							}else{
								if (macchina.substring(0,1).equals(clsMacchina.PREFIX_FINISSAGGIO)){	
									mac=new clsMacchina(cursor.getString(0),3,cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getString(8),cursor.getString(9),cursor.getInt(10),cursor.getInt(11),cursor.getFloat(12),cursor.getFloat(13),cursor.getInt(14),cursor.getInt(15),cursor.getInt(16),myIndice);
									if (g.prm.lineeMaiano){
										mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[61],0,clsCauFer.FER_TIPO_AUTOMATICA,0);	
										g.writeError("Macchina "+mac.macchina,"Ferma");
									}else{
										sql="select fer_inizio,fer_id,sotfer_id,fer_tempo,fer_fine from dati_fermate WHERE macchina = '"+mac.macchina+"' order by fer_inizio desc";
										Cursor cursor2 = myDataBase.rawQuery(sql, null);
										if (cursor2.getCount()==0){
											mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),g.stato_marcia,g.nomi[60],0,clsCauFer.FER_TIPO_AUTOMATICA,0);	
											g.writeError("Macchina "+mac.macchina,"non esiste fermata, macchina in marcia");
										}else{
											cursor2.moveToPosition(0);
											if (cursor2.getString(4)!=null){ //ultima fermata terminata marcia
												mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[61],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
												g.writeError("Macchina "+mac.macchina,"ultima fermata chiusa, marcia");
											}else{
												mac.datiFer=new clsDatiFermata(cursor2.getString(0),cursor2.getInt(1),"",cursor2.getInt(2),0,cursor2.getInt(3));
												g.writeError("Macchina "+mac.macchina,"riprendo ultima fermata");									
											}
										}
										if (cursor2!=null && !cursor2.isClosed()){
							      			cursor2.close();
							      		}	
									}
								}else{
									if (macchina.substring(0,1).equals(clsMacchina.PREFIX_PREPARAZIONE)){	
										mac=new clsMacchina(cursor.getString(0),4,cursor.getString(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4),myIndice,cursor.getString(5));
										//controllo se è attiva la fermata
										Boolean fermataAttiva=false;
										sql="select fer_inizio,fer_id,sotfer_id,fer_tempo,fer_fine from dati_fermate WHERE macchina = '"+mac.macchina+"' order by fer_inizio desc";
										Cursor cursor2 = myDataBase.rawQuery(sql, null);
										if (cursor2.getCount()>0){
											cursor2.moveToPosition(0);
											if (cursor2.getString(4)==null){ //ultima fermata non terminata
												mac.datiFer=new clsDatiFermata(cursor2.getString(0),cursor2.getInt(1),"",cursor2.getInt(2),0,cursor2.getInt(3)); 
												g.writeError("Macchina "+mac.macchina,"riprendo ultima fermata");									
											}
											fermataAttiva=true;
										}																				
										if (cursor2!=null && !cursor2.isClosed()){
							      			cursor2.close();
							      		}
										if (!fermataAttiva){
											mac.datiFer=new clsDatiFermata(System.currentTimeMillis(),0,g.nomi[61],0,clsCauFer.FER_TIPO_AUTOMATICA,0);
											g.writeError("Macchina "+mac.macchina,"non esiste fermata, macchina ferma");
										}
									}else{
										if (macchina.substring(0,1).equals(clsMacchina.PREFIX_SPECOLA)){
											mac=new clsMacchina(cursor.getString(0),5,cursor.getString(1),cursor.getInt(2),cursor.getInt(3),"",myIndice);
										}else{
											add=false;
										}
									}
								}
							}
						}
						g.writeError("carica_macchina","aggiungo "+macchina);
						if (add){
							g.lstMac.add(mac);
						}else{
							g.writeError("carica_macchina","non aggiungo "+macchina);
						}
						if (g.macSel==null){
							g.macSel=mac;
						}
					}
				}
				
			}
			if (conn!=null && g.tipoMacchine==3 && costanti.Linea7Maiano){
				sql="UPDATE fermate SET dt_fine=DateAdd(second,tempo,dt_inizio) WHERE dt_fine is null and tempo>0 and macchina = "+g.macSel.macchina;
				clsSQLServer.execQuery(conn, sql);
			}
			if (g.prm.lineeMaiano){
				if (g.macSel!=null){
					g.secDelFermata=g.macSel.macchina.equals("8")?600:300;
				}
				g.writeError("Fermate","Tempo limite secondi: "+String.valueOf(g.secDelFermata));
			}
			if (cursor!=null && !cursor.isClosed()){
      			cursor.close();
      		}	
			return true;
		} catch (Exception e) {
			g.writeError("Fatal carica_macchina",e.toString());
			return false;
		}
	}

}
