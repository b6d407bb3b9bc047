package com.example.rdttel;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.ImageView;
import java.io.File;
import java.util.Calendar;

/**
 * Main screen. Every child screen started from here returns to onActivityResult, and the choice
 * travels in the shared globals g (itemSel, itemValue, num, prg, msgErr), not in the result
 * Intent. ActivityFunzioni always gets its "tipo" extra as a String; ActivityLista gets it as an
 * int.
 */
public class ActivityMain extends ActionBarActivity {
	/**
	 * Static so other screens can reach the machine button; only index 0 is written in this class.
	 */
	public static Button[] btnMacchina = new Button[4];
	private ImageView imgLingua; 
	/**
	 * Collo picked in case 85 and read again in 86 and 87, so it must outlive a single callback.
	 */
	private clsCollo col;
	String 
		YesNoTitle;
	globals 
		g;
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
   		// Created up front for the list screen and reused by most branches; it is only started
   		// where a branch calls startActivityForResult or startActivity with it.
   		Intent myIntent = new Intent(this, ActivityLista.class) ;
		if(responseCode == RESULT_OK) {
			// The confirmation dialogs opened below act on g.funzione, so it starts as the
			// requestCode. Branches that need a different action overwrite it afterwards, e.g. 170
			// back to 0 and 172 back to 105.
			g.funzione = requestCode;
			switch (requestCode) {
			// Addetto picked for the shift. With no password the confirmation opens at once.
			// Otherwise the password screen (tipo 46) comes back as 170 and continues from there.
			case 0:
				g.selAdd = g.lstAddFer.get(g.itemSel);
				if (g.selAdd.pw.equals("")) {
					// True when the picked addetto is not the one already on the shift, so the
					// dialog title switches between nomi[32] and nomi[33].
					g.isInizio = g.selAdd.id != g.macSel.datiTur.add_id;
					YesNoTitle = g.isInizio ? g.nomi[32] : g.nomi[33];
					show_YesNo(g.itemValue);
				} else {
					Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
					myInt.putExtra("titolo", g.itemValue);
					myInt.putExtra("tipo", String.valueOf(46));
					startActivityForResult(myInt, 170);
				}
				break;
			// Intervention cause picked. A cause with sub-causes opens the sub-cause list (102)
			// before any confirmation.
			case 101 :
				g.selInt = g.lstCauInt.get(g.itemSel);
				if (g.selInt.hasSot) {
					myIntent.putExtra("tipo",102);
					startActivityForResult(myIntent,102);
				} else {
					YesNoTitle = g.nomi[34];
					// Cleared so a sub-cause text left over from an earlier pick is not saved with
					// a cause that has none.
					g.selInt.descr1 = "";
					show_YesNo(YesNoTitle + System.getProperty("line.separator") 
						+ globals.rtrim(g.itemValue) + System.getProperty("line.separator") 
						+ g.selAdd.descr);
				}
				break;
			// Addetto picked for a new intervention. The same addetto cannot hold two
			// interventions on the same machine. The return skips the password step and the cause
			// list.
			case 100 :
				g.selAdd = g.lstAddInt.get(g.itemSel);
				// lstInterv may be null here, so the duplicate check is skipped and the addetto is
				// accepted.
				if (g.macSel.lstInterv != null) {
					for (int i = 0; i < g.macSel.lstInterv.size(); i++) {
						g.selInterv = g.macSel.lstInterv.get(i);
						if (g.selInterv.add_id == g.selAdd.id && g.selInterv.macchina == g.macSel.macchina) {
							g.show_msg(ActivityMain.this,g.nomi[113] + System.getProperty("line.separator") + g.selInterv.add_descr, g.titleLista);
							return;
						}
					}
				}
				// Same path as case 171. A password (tipo 47, back as 171) only sits in front of
				// the cause list 101.
				if (g.selAdd.pw.equals("")) {
					g.titleLista = g.nomi[34];
					myIntent.putExtra("tipo",101);
					startActivityForResult(myIntent,101);
				} else {
					Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
					myInt.putExtra("titolo", g.itemValue);
					myInt.putExtra("tipo", String.valueOf(47));
					startActivityForResult(myInt, 171);
				}
				break;
			// Sub-cause picked. Its text goes into descr1 and is shown next to the parent cause in
			// brackets.
			case 102 :
				YesNoTitle = g.nomi[34];
				g.selInt.descr1 = g.itemValue;
				show_YesNo(YesNoTitle + System.getProperty("line.separator") 
					+ globals.rtrim(g.itemValue) + " (" + globals.rtrim(g.selInt.descr) +  ")" 
					+ System.getProperty("line.separator") 
					+ g.selAdd.descr);
				break;
			// itemSel indexes macSel.lstInterv directly, so the list screen must show the
			// interventions in that order. With a password, tipo 48 comes back as 172.
			case 105 :
				g.selInterv = g.macSel.lstInterv.get(g.itemSel);
				if (g.selInterv.add_pw.equals("")) {
					YesNoTitle = g.nomi[35];
					show_YesNo(YesNoTitle + System.getProperty("line.separator") + g.itemValue);		
				} else {
					Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
					myInt.putExtra("titolo", g.itemValue);
					myInt.putExtra("tipo", String.valueOf(48));
					startActivityForResult(myInt, 172);
				}
				break;
			// Password accepted for the shift addetto. funzione goes back to 0 so the confirmation
			// is handled as if case 0 had opened it.
			case 170 :
				g.funzione = 0;
				g.isInizio = g.selAdd.id != g.macSel.datiTur.add_id;
				YesNoTitle = g.isInizio ? g.nomi[32] : g.nomi[33];
				show_YesNo(g.itemValue);
				break;
			case 171 :
				g.titleLista = g.nomi[34];
				myIntent.putExtra("tipo",101);
				startActivityForResult(myIntent,101);
				break;
			// Password accepted for closing. funzione is reset to 105 so the confirmation closes
			// the intervention picked in case 105.
			case 172 :
				g.funzione = 105;
				YesNoTitle = g.nomi[35];
				show_YesNo(YesNoTitle + System.getProperty("line.separator") + g.itemValue);
				break;
			// Language change. Nothing is reloaded when the same language is picked again. Texts
			// load before functions, and all cause lists are reloaded in the new language;
			// sub-causes exist only for tipo 1 machines.
			case 1002:
				if (g.linguaSel != g.itemSel) {
					g.linguaSel = g.itemSel;
					MySQLiteHelper.carica_testi(g.linguaSel);
					MySQLiteHelper.carica_funzioni();
					imgLingua.setImageResource(g.linguaResource);
					set_text_layout();
					MySQLiteHelper.carica_causali_fermata(null);
					MySQLiteHelper.carica_causali_intervento(null);
					if (g.macSel.tipo == 1) {
						MySQLiteHelper.carica_sottocausali_fermata(null);
						MySQLiteHelper.carica_sottocausali_intervento(null);
					}
					// Tipo 5 machines have no stop state to redraw. For the others, the state
					// label is rebuilt in the new language: nomi[60] while running, otherwise the
					// stop description looked up in ferDescr by the stop id.
					if (g.macSel.tipo != 5) {
						if (g.macSel.datiFer.id == g.stato_marcia) {
							g.aggiorna_stato_macchina(g.macSel.indice, g.nomi[60], g.stato_marcia);
						} else {
			  			g.macSel.datiFer.descr = g.ferDescr[g.macSel.datiFer.id];
			  			g.aggiorna_stato_macchina(g.macSel.indice, g.macSel.datiFer.descr, g.macSel.datiFer.id);
						}
					}
					for (int i = 0; i < g.lstMac.size(); i ++) {
						for (int i1 = 0; i1 < g.macSel.lstInterv.size(); i1 ++) {
							g.selInterv = g.macSel.lstInterv.get(i1);
						}
					}
					g.aggiorna_interventi();
				}
				break;
			// Main function menu. funzioneSel is the row number; rows 1 to 3 mean the same on
			// every machine type, and higher rows depend on macSel.tipo.
			case 1003: {
				g.funzioneSel = g.itemSel;
				YesNoTitle = g.itemValue;
				// Without lineeMaiano, no function (not even 0) runs without a selected shift.
				// With lineeMaiano, selTur is not checked; only an addetto on the shift is
				// required, and function 0 is allowed even when add_id is 0.
				if ((g.selTur == null && !g.prm.lineeMaiano) ||
						(g.prm.lineeMaiano && g.macSel.datiTur.add_id == 0 && g.funzioneSel != 0)) {
					g.show_msg(ActivityMain.this,g.nomi[31], g.itemValue);
					break;
				}
				if (g.funzioneSel == 1) {
					if (!check_fermata_dichiarabile()) {
						break;
					}
				} else if (g.funzioneSel == 2) {
					g.titleLista = g.nomi[34];
					myIntent.putExtra("tipo",100);
					startActivityForResult(myIntent,100);
					break;
				} else if (g.funzioneSel == 3) {
		 	  		// Closing an intervention needs at least one open one; otherwise only
		 	  		// nomi[116] is shown.
		 	  		if (g.macSel.lstInterv.size() == 0) {
						g.show_msg(ActivityMain.this,g.nomi[116], g.itemValue);
		 	  		} else {
						g.titleLista = g.itemValue;
						myIntent.putExtra("tipo",105);
						startActivityForResult(myIntent,105);
		 	  		}
		 	  		break;
				} else if (g.funzioneSel != 0) {
					// return: the function is fully handled here;
					// break: go on and open the list of the selected function
					switch (g.macSel.tipo) {
						// Tipo 1 rows. Only row 6 reaches the common list below, and only with a
						// piece in production; every other row returns.
						case 1:
							switch(g.funzioneSel) {
							// Row 4 is refused while the machine is in production. The scheduled
							// piece list (812) opens only if test_pezze_tel(false) passes.
							case 4:
					 	  		if (test_fnz_abilitata()) {
					 	  			if (g.check_in_prod(g.macSel)) {
						   				g.show_msg(ActivityMain.this, g.nomi[38], g.itemValue);
					 	  			} else if (test_pezze_tel(false)) {
				  						g.titleLista = g.itemValue;
										myIntent.putExtra("tipo", 812);
										startActivityForResult(myIntent, 812);
					 	  			}
					 	  		}
					 	  		return;
							case 5:
					 	  		// End of beam is confirmed directly (funzione 102, nrPezzeSched 0)
					 	  		// when there are no scheduled pieces at all or none on the current
					 	  		// beam. Otherwise the next piece is chosen from list 813 for that
					 	  		// beam.
					 	  		if (test_fnz_abilitata() && test_pezza_in_prod() && test_pezze_tel(true)) {
						 	  		Boolean fineSubbio = false;
						 	  		if (g.lstPezzeTel.size() == 0) {
						 	  			fineSubbio = true;
						 	  		} else if (g.get_pezze_sched(g.macSel.datiPez.subbio) == 0) {
						 	  			fineSubbio = true;
						 	  		}
				 					YesNoTitle = g.itemValue;
						 	  		if (fineSubbio) {
								 		g.nrPezzeSched = 0;
										g.funzione = 102;
										show_YesNo(g.nomi[102] + " " + g.macSel.datiPez.pezza);
						 	  		} else {
							 	  		g.subbioSel = g.macSel.datiPez.subbio;
					  					myIntent.putExtra("tipo", 813);
										startActivityForResult(myIntent, 813);
						 	  		}					
					 	  		}
			 	  				return;
							case 6:
								if (!test_pezza_in_prod()) {
					 	  			return;
								}
								break;
							case 7:
								if (test_fnz_abilitata() && test_pezza_in_prod()) {
							 		g.funzione = g.funzioneSel;
							 		g.nrPezzeSched = 0;
							 		// Counts the scheduled pieces on the beam now in production.
							 		// For example, 3 such pieces prefix the message with nomi[111]
							 		// 3 nomi[112] and a blank line.
							 		for (int i=0; i < g.lstPezzeTel.size(); i++) {
							 			if (g.lstPezzeTel.get(i).subbio == g.macSel.datiPez.subbio) {
							 				g.nrPezzeSched ++;
							 			}
							 		}
							 		String msg = g.nomi[102] + " " + g.macSel.datiPez.pezza;
							 		String warning = "";
							 		if (g.nrPezzeSched > 0) {
							 			warning = g.nomi[111] + " " + g.nrPezzeSched + " " + g.nomi[112] + System.getProperty("line.separator") + System.getProperty("line.separator");
							 		}
							 		// The confirmation runs under 817; this is the value the
							 		// dialog sees.
							 		g.funzione = 817;
									show_YesNo2(warning + msg);
								}
								return;
							default:
								return;
	   					}				
						break;
						// Tipo 2 rows. Every branch of this inner switch returns, default
						// included. That is why no break follows it; a branch that broke out would
						// run into the case 3 label.
						case 2:
							switch(g.funzioneSel) {
							// While in production, another disposition may only be added if
							// isMultiDispo is set and maxOut has not been reached yet.
							case 4: {
								if (g.check_in_prod(g.macSel)) {
									if (!g.macSel.isMultiDispo) {
										g.show_msg(ActivityMain.this, g.nomi[291], g.itemValue);
										return;
									}
									if (g.macSel.maxOut == g.macSel.ric.out) {
										g.show_msg(ActivityMain.this, g.nomi[219], g.itemValue);
										return;
									}
								}
								g.titleLista = g.itemValue;
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
								myInt.putExtra("titolo", g.itemValue);
								myInt.putExtra("tipo", String.valueOf(6));
								startActivityForResult(myInt, 103);
								return;
							}
							case 5:
								if (test_dsp_in_prod()) {
									g.funzione = 5;
									show_YesNo(g.itemValue + " " + (g.macSel.ric.lstDspFil.size() == 1
											? g.get_cod_dsp_fil(g.macSel.ric.lstDspFil.get(0))
											: g.macSel.ric.lstDspFil.size() + " " + g.nomi[137]));
								}
								return;
							case 6:
								if (test_dsp_in_prod()) {
									if (g.macSel.maxOut == 1) {
										g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									} else {
										// Each outNew starts from the current out, so dispositions
										// left untouched keep their value in the total checked in
										// case 56.
										for (int i = 0;i < g.macSel.ric.lstDspFil.size(); i++) {
											clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
											dsp.outNew = dsp.out;
										}
							  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
										myInt.putExtra("titolo", g.itemValue);
										g.titleLista = g.itemValue;
							  			// A single disposition skips the choice: tipo 22 comes
							  			// back as 56. With several, the choice (tipo 20, back as
							  			// 57) leads to the same editor.
							  			if (g.macSel.ric.lstDspFil.size() == 1) {
											g.itemSel = 0;
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(22));
											startActivityForResult(myInt, 56);
							  			} else {
											myInt.putExtra("tipo", String.valueOf(20));
											startActivityForResult(myInt, 57);
							  			}
									}
								}
								return;
							case 7:
								if (test_dsp_in_prod()) {
									if (!g.macSel.isChgTitolo) {
										g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									} else {
										for (int i = 0;i < g.macSel.ric.lstDspFil.size(); i++) {
								   			clsDatiDspFil dsp2 = g.macSel.ric.lstDspFil.get(i);
								   			dsp2.titoloNew = dsp2.titolo;
							      		}
							  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
							  			myInt.putExtra("titolo", g.itemValue);
										g.titleLista = g.itemValue;
							  			if (g.macSel.ric.lstDspFil.size() == 1) {
											g.itemSel = 0;
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(21));
											startActivityForResult(myInt, 54);
							  			} else {
											myInt.putExtra("tipo", String.valueOf(20));
											startActivityForResult(myInt, 55);
							  			}
									}
								}
								return;
							case 8:
								if (test_dsp_in_prod()) {
						  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									g.titleLista = g.itemValue;
						  			if (g.macSel.ric.lstDspFil.size() == 1) {
						  				// With one disposition, this row is allowed only when its
						  				// tipo_kg is 2.
						  				if (g.macSel.ric.lstDspFil.get(0).tipo_kg != 2) {
						    	  			g.show_msg(ActivityMain.this, g.nomi[242], g.itemValue);
						  				} else {
											g.itemSel = 0;
											g.indexDsp = 0;
						 	 	  	   		clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
						    				show_YesNo(g.titleLista + " " + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla));
						  				}
						  			} else {
										myInt.putExtra("tipo", String.valueOf(20));
										startActivityForResult(myInt, 59);
						  			}
								}
								return;
							case 9:
								if (!g.macSel.isFunzioneLevata) {
									g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									return;
								}
								if (test_dsp_in_prod()) {
						 	  		Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									g.titleLista = g.itemValue;
					  				if (g.macSel.ric.lstDspFil.size() == 1) {
										g.itemSel = 0;
										g.indexDsp = 0;
										myInt.putExtra("tipo", String.valueOf(24));
										startActivityForResult(myInt, 60);
					  				} else {
										myInt.putExtra("tipo", String.valueOf(20));
										startActivityForResult(myInt, 61);
					  				}
								}
								return;
							case 10:
								if (test_dsp_in_prod()) {
						   			// Refused once a levata is set with a positive coeff.
						   			if (g.macSel.isLevata && g.macSel.coeff > 0.0F) {
					  	  				g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
						   			} else {
						  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
										myInt.putExtra("titolo", g.itemValue);
										g.titleLista = g.itemValue;
						  				if (g.macSel.ric.lstDspFil.size() == 1) {
											g.itemSel = 0;
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(25));
											startActivityForResult(myInt, 62);
						  				} else {
											myInt.putExtra("tipo", String.valueOf(20));
											startActivityForResult(myInt, 63);
						  				}
						   			}
								}
								return;
							case 205:
								g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
								return;
							default:
								return;
							}
						// Tipo 3 rows. As with tipo 2, every branch returns, including default, so
						// nothing falls into the case 4 label.
						case 3:
							switch(g.funzioneSel) {
							case 4: {
								// With lineeMaiano, a machine with a single disposition that is
								// not multi-disposition cannot take another.
								if (g.prm.lineeMaiano && !g.macSel.isMultiDispo && g.macSel.lstDspFin.size() == 1) {
									g.show_msg(ActivityMain.this, g.nomi[159], g.itemValue);
									return;
								}
								g.titleLista = g.itemValue;
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
								myInt.putExtra("titolo", g.itemValue);
								myInt.putExtra("tipo", String.valueOf(6));
								startActivityForResult(myInt, 103);
								return;
							}
							case 5:
								if (test_dsp_in_prod()) {
									if (g.prm.lineeMaiano) {
										Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
										myInt.putExtra("titolo", g.itemValue);
										if (g.macSel.lstDspFin.size() == 1) {
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(33));
											startActivityForResult(myInt, 93);
										} else {
											myInt.putExtra("tipo", String.valueOf(14));
											startActivityForResult(myInt, 92);
										}
									} else {
										g.funzione = 5;
										show_YesNo(g.itemValue + " " + (g.macSel.lstDspFin.size() == 1
												? g.get_cod_dsp_fin(g.macSel.lstDspFin.get(0))
												: g.macSel.lstDspFin.size() + " " + g.nomi[137]));
									}
								}
								return;
							case 6: {
								if (g.prm.lineeMaiano) {
									Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									if (g.macSel.lstDspFin.size() == 1) {
										g.indexDsp = 0;
										myInt.putExtra("tipo", String.valueOf(31));
										startActivityForResult(myInt, 94);
										return;
									}
									myInt.putExtra("tipo", String.valueOf(14));
									startActivityForResult(myInt, 77);
									return;
								}
								if (!g.macSel.isCarUsc) {
									g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									return;
								}
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
								myInt.putExtra("titolo", g.itemValue);
								myInt.putExtra("tipo", String.valueOf(5));
								startActivityForResult(myInt, 6);
								return;
							}
							case 7:
								if (g.prm.lineeMaiano) {
									if (test_dsp_in_prod()) {
										Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
										myInt.putExtra("titolo", g.itemValue);
										if (g.macSel.lstDspFin.size() == 1) {
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(32));
											startActivityForResult(myInt, 97);
										} else {
											myInt.putExtra("tipo", String.valueOf(14));
											startActivityForResult(myInt, 96);
										}
									}
									return;
								}
								if (!g.macSel.isCarUsc) {
									g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									return;
								}
								if (g.macSel.carUsc.carrello == 0) {
									g.show_msg(ActivityMain.this, g.nomi[156], g.itemValue);
									return;
								}
								g.funzione = 7;
								show_YesNo(g.itemValue + " " + g.macSel.carUsc.carrello);
								return;
							case 8: {
								if (g.prm.lineeMaiano) {
									if (g.macSel.collo == 0) {
										g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
										return;
									}
									if (g.macSel.lstDspFin.size() == 1) {
										g.indexDsp = 0;
										g.funzione = 98;
										show_YesNo(g.itemValue + " " + g.macSel.lstDspFin.get(0).nrColloUltimo);
										return;
									}
									Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									myInt.putExtra("tipo", String.valueOf(14));
									startActivityForResult(myInt, 74);
									return;
								}
								if (!g.macSel.isCarUsc) {
									g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									return;
								}
								g.funzione = 104;
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
								myInt.putExtra("titolo", g.itemValue);
								myInt.putExtra("tipo", String.valueOf(11));
								startActivityForResult(myInt, 104);
								return;
							}
							case 9:
								if (test_dsp_in_prod()) {
									Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									if (g.macSel.lstDspFin.size() == 1) {
										g.indexDsp = 0;
										clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
										myInt.putExtra("titolo", g.itemValue + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg));
										myInt.putExtra("tipo", String.valueOf(34));
										startActivityForResult(myInt, 89);
									} else {
										myInt.putExtra("tipo", String.valueOf(14));
										startActivityForResult(myInt, 88);
									}
								}
								return;
	    	  				// Reprint needs a previous packing list. fineUltima is empty when
	    	  				// there is none.
	    	  				case 10 :
	   			  				if (g.macSel.fineUltima.equals("")) {
	   			  					g.myToast(this, "Nessun packing list da ristampare");
	   			  					return;
	   			  				}
	    	  			  		g.funzione = g.funzioneSel;
	    	  			  		show_YesNo(g.itemValue + " " + g.nomi[137] + " " + g.macSel.dispoUltima);
	    	  			  		return;
				      		// Rows 11 and 12 share the flow and differ only in the request code
				      		// after the choice: 75 for row 11, 76 for row 12.
				      		case 11:
				      		case 12:
				      			if (test_dsp_in_prod()) {
						      			if (g.macSel.lstDspFin.size() == 1) {
						      				g.indexDsp = 0;
						      				g.funzione = g.funzioneSel;
							    			show_YesNo(g.itemValue);
						      			} else {
						  	  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
											myInt.putExtra("titolo", g.itemValue);
						  	  				myInt.putExtra("tipo", String.valueOf(14));
						  	  				startActivityForResult(myInt,(g.funzioneSel == 11 ? 75 : 76));
						      			}
				      			}
				      			return;
	     					default:
	     						return;
							}				
					// Tipo 4 rows. Unlike types 2 and 3, row 4 falls to default here and breaks
					// into the common list below.
					case 4:
						switch (g.funzioneSel) {
	  	  			case 4: {
	  		  			// Refused while a group (orditoio) or beam (incorsatrice) is already
	  		  			// loaded.
	  		  			if ((g.macSel.isOrditoio && g.macSel.grp != null) || (g.macSel.isIncorsatrice && g.macSel.subInc != null)) {
				  			g.show_msg(ActivityMain.this, g.nomi[260],g.itemValue);
			   				return;
	  		  			}
	  		  			// Refused when nothing is scheduled. The number of suspended groups, if
	  		  			// any, is added to the message.
	  		  			if ((g.macSel.isOrditoio && g.macSel.nrGrpSched == 0) || (g.macSel.isIncorsatrice && g.lstSubbiDaIncorsare.length == 0 && !g.macSel.incNoSubbio)) {
				  			String myMsg = g.nomi[254];
				  			if (g.macSel.nrGrpSosp > 0) {
				  				myMsg += System.getProperty("line.separator") + g.macSel.nrGrpSosp + " " + g.nomi[289] + " " + g.nomi[81];
				  			}
				  			g.show_msg(ActivityMain.this, myMsg,g.itemValue);
				  			return;
				  		}
			  	  		if (!g.macSel.incNoSubbio) {
		  	  				g.titleLista = g.itemValue;
			  	  			myIntent.putExtra("tipo", 301);
			  	  			startActivityForResult(myIntent,301);
			  	  			return;
				  		}
		  	  			g.titleLista = g.itemValue;
		  	  			// Without a beam the input screen (tipo 28) answers with the same request
		  	  			// code 301. Case 301 tells the two apart by incNoSubbio.
		  	  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
			    		myInt.putExtra("titolo", g.itemValue);
			    		myInt.putExtra("tipo", String.valueOf(28));
			    		startActivityForResult(myInt, 301);
		  	  			return;
	  	  			}
	      		case 5 :
	  			  	if (test_prep_in_prod()) {
	  			  		// lstFasi must not be empty: its last element is taken as the final phase,
	  			  		// and no further phase can be chosen from it.
	  			  		if (g.macSel.fase == g.macSel.lstFasi.get(g.macSel.lstFasi.size() - 1).fase) {
				  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[276], g.itemValue);
	  			  		} else {
	  	  	  				g.titleLista = g.itemValue;
	  	  	  				myIntent.putExtra("tipo", 303);
	  	  	  				startActivityForResult(myIntent, 303);
	  			  		}
	  			  	}
	  			  	return;
	      		case 6 : {
	  			  	if (!test_prep_in_prod()) {
			  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[255], g.itemValue);
	  			  	} else if (g.macSel.fase < g.macSel.lstFasi.get(g.macSel.lstFasi.size() - 1).fase) {
			  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[265], g.itemValue);
	  			  	}
	  			  	String subbio = g.macSel.isOrditoio ? String.valueOf(g.macSel.grp.grp) : String.valueOf(g.macSel.subInc.subbio);
	  			  	g.funzione = 306;
	  	  	  		show_YesNo(g.itemValue + " " + subbio);
	  			  	return;
	      		}
	      		case 7 :
	  			  	if (test_orditoio() && test_prep_in_prod()) {
	  			  		// The phase must be exactly the one after faseProd.
	  			  		if (g.macSel.fase != g.macSel.faseProd + 1) {
				  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[255], g.itemValue);
	  			  		} else if (g.macSel.grp.lstSubDaInsubbiare.size() == 0) {
				  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[280], g.itemValue);
				  		} else {
	  			  			g.funzione = 304;
	  	  	  				show_YesNo(g.itemValue + " " + g.macSel.grp.grp);
				  		}
	  			  	}
	  	  	  		return;
	    		case 8 :
	  	  			if (test_orditoio()) {
	  	  				if (g.macSel.nrGrpSosp == 0) {
	  			  			g.show_msg(ActivityMain.this, g.nomi[253], g.itemValue);
	  	  				} else {
		  	  				g.titleLista = g.itemValue;
			  	  			myIntent.putExtra("tipo", 305);
			  	  			startActivityForResult(myIntent, 305);
	  	  				}
	  			  	}
	    	  		return;
	      		case 9 :
	  			  	if (test_orditoio() && test_prep_in_prod()) {
	  			  		if (g.macSel.fase != g.macSel.faseProd + 1) {
				  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[255], g.itemValue);
	  			  		} else {
	  			  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
	  	  	  				myInt.putExtra("titolo", g.itemValue);
	  	  	  				myInt.putExtra("tipo", String.valueOf(27));
	  	  	  				startActivityForResult(myInt, 308);
	  			  		}
	  			  	}
	    	  		return;
	    		default:
	    			break;
						}
						break;
					// Tipo 5 rows. Rows 3 to 5 go on to the common list only when the piece has
					// open defects (3) or any defects (4, 5).
					case 5:
						switch (g.funzioneSel) {
						case 1:
							if (test_pezze_spe()) {
			 					YesNoTitle = g.itemValue;
								show_YesNo(YesNoTitle);
							}
							return;
						case 2:
							if (test_pezza_in_prod()) {
			 					YesNoTitle = g.itemValue;
								show_YesNo(YesNoTitle);
							}
							return;
						case 3:
							if (test_pezza_in_prod()) {
						 		if (g.macSel.datiPez.nDifAperti != 0) {
						 			break;
						 		}
			 	  				g.show_msg(ActivityMain.this,g.nomi[125],g.itemValue);
							}
							return;
						case 4:
						case 5:
							if (test_pezza_in_prod()) {
					 	  		if (g.macSel.datiPez.lstDifetti.size() != 0) {
					 	  			break;
					 	  		}
			 	  				g.show_msg(ActivityMain.this,g.nomi[127],g.itemValue);
							}
							return;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				// Function 0 on a tipo 1 machine with a shift: warn instead of opening the list
				// when the shift ends within 15 minutes, or has already ended. For a shift 22:00
				// to 06:00 (inizio 1320, fine 360) at 23:00, 360 - 1380 + 1440 gives 420 minutes.
				if (g.funzioneSel == 0 && g.macSel.tipo == 1 && g.macSel.datiTur.tur_id.equals("") == false) {
					Calendar oraAttuale = Calendar.getInstance();
					int difMinuti =  g.selTur.fine - (oraAttuale.get(Calendar.HOUR_OF_DAY) * 60 + oraAttuale.get(Calendar.MINUTE));
					if (g.selTur.fine < g.selTur.inizio) {
						difMinuti += 24 * 60;
					}
					if (difMinuti <= 15) {
						g.show_msg(ActivityMain.this,g.nomi[117] + System.getProperty("line.separator") + String.valueOf(difMinuti) + " " + g.nomi[133], g.itemValue);
						// This break leaves the whole case 1003, so the list does not open after
						// the warning.
						break;
					}
				}
				if (g.prm.lineeMaiano && g.macSel.macchina.equals("12")) {
					g.esegui_query(g.macSel.macchina, "", String.valueOf(405), "", "", "");
				}
				g.titleLista = g.itemValue;
				// The list's tipo and its request code both equal funzioneSel. The pick therefore
				// comes back in the default branch below under that number, e.g. 1 for a stop
				// cause.
				myIntent.putExtra("tipo",g.funzioneSel);
				startActivityForResult(myIntent,g.funzioneSel);
				break;
			}
			// Secondary menu. itemSel + 10 turns the rows into codes 10 and up. Codes 10 to 14 are
			// the same for every machine; the rest depend on macSel.tipo.
			case 1005:
				switch(g.itemSel + 10) {
				case 10: {
		 			Intent myInt = new Intent(this, ActivityFunzioni.class);
			  		myInt.putExtra("titolo", g.itemValue);
				 	myInt.putExtra("tipo", String.valueOf(50));
				 	startActivity(myInt);
					break;
				}
				case 11: {
		 			Intent myInt = new Intent(this, ActivityFunzioni.class);
			  		myInt.putExtra("titolo", g.itemValue);
			 		myInt.putExtra("tipo", String.valueOf(12));
					startActivity(myInt);
					break;
				}
				case 12:
					// A USB device takes precedence over a Moxa connection. With neither, nothing
					// opens.
					if (g.USBattached) {
				  		Intent myActivity = new Intent(ActivityMain.this, ActivityTexInput.class);
				  		startActivity(myActivity);
					} else if (g.isMoxa || g.isMoxaN) {
						Intent myActivity = new Intent(ActivityMain.this, ActivityMoxa.class);
						startActivity(myActivity);
					}
					break;
				case 13: {
		 			Intent myInt = new Intent(this, ActivityFunzioni.class);
			  		myInt.putExtra("titolo", g.itemValue);
				 	myInt.putExtra("tipo", String.valueOf(49));
					startActivity(myInt);
					break;
				}
				case 14: {
					// For example, nrPostazione 3 gives DB_PATH/Rdt3.log. The log list opens only
					// when that file exists.
					String fnm = g.DB_PATH + "/" + "Rdt" + globals.getInstance().nrPostazione + ".log";
					File f = new File(fnm);
					if (f.exists()) {
				  		myIntent = new Intent(this, ActivityLista.class);
				  		myIntent.putExtra("tipo", 107);
		    			startActivity(myIntent);
					} else {
						g.myToast(this, g.nomi[139]);	
					}
					break;
				}
				default:
					switch (g.macSel.tipo) {
					case 1:
						switch(g.itemSel + 10) {
						case 15:
						 	if (test_pezza_in_prod()) {
				 	    		Intent myInt = new Intent(this, ActivityFunzioni.class);
						  		myInt.putExtra("titolo", g.itemValue);
							 	myInt.putExtra("tipo", String.valueOf(4));
							 	startActivity(myInt);
							}
							break;
						case 16:
							if (test_pezza_in_prod() && test_pezze_tel(true)) {
						 		g.subbioSel = g.macSel.datiPez.subbio;
			 					g.titleLista = g.nomi[15] + " " + String.valueOf(g.subbioSel);
								myIntent.putExtra("tipo", 811);
								startActivityForResult(myIntent, 811);
							}
						 	break;
						case 17:
				 			if (test_pezze_tel(false)) {
   	  			  				g.titleLista = g.nomi[17];
			 					myIntent.putExtra("tipo", 17);
								startActivityForResult(myIntent, 17);
							} 
							break;
						case 18:
					 		g.funzione = 18;
				 			YesNoTitle = g.itemValue;
							show_YesNo(YesNoTitle);
							break;
						default:
							break;
						}
						break;
					case 3:
						switch(g.itemSel + 10) {
						case 15:
							if (!g.spostaFineTurno) {
								g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
								break;
							}
							if (g.selTur == null) {
								g.show_msg(ActivityMain.this, g.nomi[31], g.itemValue);
								break;
							}
							g.funzione = 99;
							YesNoTitle = g.itemValue;
							show_YesNo(g.itemValue);
							break;
						default:
							break;
						}
						break;
					case 4:
						switch(g.itemSel + 10) {
						case 15: {
	  				  		if (g.macSel.incNoSubbio) {
					  			g.show_msg(ActivityMain.this, g.nomi[59],g.itemValue);
		   						break;
	  				  		}
	  				  		if ((g.macSel.isOrditoio && g.macSel.nrGrpSched == 0) || (g.macSel.isIncorsatrice && g.lstSubbiDaIncorsare.length == 0)) {
					  			String myMsg = g.nomi[254];
					  			if (g.macSel.nrGrpSosp > 0) {
					  				myMsg += System.getProperty("line.separator") + g.macSel.nrGrpSosp + " " + g.nomi[289] + " " + g.nomi[81];
					  			}
					  			g.show_msg(ActivityMain.this, myMsg,g.itemValue);
					  			break;
	  				  		}
	  				  		g.titleLista = g.itemValue;
	  				  		int i;
	  				  		if (g.macSel.isOrditoio) {
	  				  			i = 15;
	  				  		} else {
	  				  			i = 15;
	  				  		}
	  				  		myIntent.putExtra("tipo", i);
	  				  		startActivityForResult(myIntent, i);
	  				  		break;
						}
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				break;
			// Manual state menu, with rows mapped to 20 and up. Closing a stop is skipped while
			// running, and opening one is skipped unless running, except on tipo 2 rows 21 and 22,
			// which open unconditionally.
			case 1006:
				switch (g.macSel.tipo) {
				case 1:
	  				switch (g.itemSel + 20) {
					case 20:
	  					// A stop of type FER_TIPO_CAMBIOSUBBIO is only closed when
	  					// test_pezza_in_prod passes.
	  					if (g.macSel.datiFer.id != g.stato_marcia && (g.macSel.datiFer.tipoFer != clsCauFer.FER_TIPO_CAMBIOSUBBIO || test_pezza_in_prod())) {
	  						g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
	  					}
	  					break;
					case 21:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(0, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
	  				case 22:
		  				if (g.macSel.datiFer.id == g.stato_marcia) {
	  	  					g.macSel.datiFer.apri_fermata(1, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  	  				}
						break;
	  				case 23:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(2, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
	  				case 24:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(111, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
					default:
						break;
	  				}
					break;
				case 2:
	  				switch (g.itemSel + 20) {
					case 20:
	  					if (g.macSel.datiFer.id != g.stato_marcia) {
	  						g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
	  					}
	  					break;
					case 21:
	  					g.macSel.datiFer.apri_fermata(0, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					break;
					case 22:
	  					g.macSel.datiFer.apri_fermata(6, 7, g.macSel);
	  					if (g.macSel.dsr > 0) {
	  						g.macSel.levata(0, 1);
	  					}
	  					break;
					case 23:
	  					g.indexDsp = 0;
	  					g.macSel.myLevata(0, 1);
	  					break;
					case 24:
	  					// indexDsp follows the loop, so it always matches the disposition whose
	  					// sezione and out are being passed.
	  					for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
	  						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
	  						g.indexDsp = i;
	  						g.macSel.levata(dsp.sezione, dsp.out);
	  					}
	  					break;
					default:
						break;
	  				}
					break;
				case 3:
	  				switch (g.itemSel + 20) {
					case 20:
	  					if (g.macSel.datiFer.id != g.stato_marcia) {
	  						g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
	  						if (g.prm.lineeMaiano) {
	  							g.macSel.check_inizio_dsp();
	  						}
	  					}
	  					break;
					case 21:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(0, 0, g.macSel);
	  					}
	  					break;
					default:
						break;
	  				}
					break;
				case 4:
	  				switch (g.itemSel + 20) {
					case 20:
	  					if (g.macSel.datiFer.id != g.stato_marcia) {
	  						g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
	  					}
	  					break;
					case 21:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(0, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
					case 22:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(1, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
					default:
						break;
	  				}
					break;
				case 5:
	  				switch (g.itemSel + 20) {
					case 20:
	  					g.macSel.cambia_stato_specola(1);
	  					break;
					case 21:
	  					g.macSel.cambia_stato_specola(2);
	  					break;
					case 22:
	  					g.macSel.cambia_stato_specola(0);
	  					break;
					default:
						break;
	  				}
					break;
				default:
					break;
				}
				break;
			case 1007:
				YesNoTitle = g.nomi[85];
				show_YesNo(g.itemValue);
				break;
			// Picks from lists opened with the function number as request code, dispatched by
			// machine type.
			default:
				switch (g.macSel.tipo) {
				case 1:
					switch (requestCode) {
					case 1:
						// The tipo 1 stop list skips the first 7 causes, so itemSel 0 is
						// lstCauFer[7]. Tipo 2 skips 9 and tipo 3 skips 1. Tipo 4 matches by
						// description instead.
						g.selFer = g.lstCauFer.get(g.itemSel + 7);
						// Picking the manual stop already in progress asks with a nomi[26] prefix
						// instead.
						if (g.macSel.datiFer.tipoFer == clsCauFer.FER_TIPO_MANUALE && g.macSel.datiFer.id == g.selFer.id) {
							show_YesNo(g.nomi[26] + " " + g.itemValue);
							break;
						}
						// A cause with sub-causes opens no dialog here.
						if (!g.selFer.hasSot) {
							show_YesNo(g.itemValue);
						}
						break;
					case 6:
						switch (g.itemSel + 20) {
						case 20: {
							Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
							myInt.putExtra("titolo", g.itemValue);
							myInt.putExtra("tipo", String.valueOf(1));
							startActivity(myInt);
							break;
						}
						case 21: {
							if (!g.prm.tirelle) {
								g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
								break;
							}
							g.writeLog("Sdopp", "Cerco");
							g.pezza_sdopp = "";
							g.esegui_query(g.macSel.macchina, "", String.valueOf(199), "", "", "");
							Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
							myInt.putExtra("titolo", g.itemValue);
							myInt.putExtra("tipo", String.valueOf(2));
							startActivityForResult(myInt, 106);
							break;
						}
						case 22: {
							// -1 and -2 only show a message. -3 asks for input first (tipo 40,
							// back as 820), then carries on exactly as the normal path below.
							int ret = g.macSel.datiPez.test_sdoppiamento(true);
							if (ret == -1) {
			  					g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue); 
								break;
							} else if (ret == -2) {
			  					g.show_msg(ActivityMain.this, g.nomi[51], g.itemValue); 
								break;
							} else if (ret == -3) {
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						  		myInt.putExtra("titolo", g.itemValue);
						 		myInt.putExtra("tipo", String.valueOf(40));
						 		startActivityForResult(myInt, 820);
						 		break;
							}
					 		// pezza_sdopp is emptied before query 199 so the value read afterwards
					 		// comes from this query.
					 		g.pezza_sdopp = "";
							g.esegui_query(g.macSel.macchina, "", String.valueOf(199), "", "", "");
			  				g.funzione = 818;
			  				YesNoTitle = g.itemValue;
							show_YesNo2(YesNoTitle + " " + g.macSel.datiPez.pezza);
							break;
						}
						case 23: {
							Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
							myInt.putExtra("titolo", g.itemValue);
							myInt.putExtra("tipo", String.valueOf(3));
							startActivityForResult(myInt, 23);
							break;
						}
						default:
							break;
						}
						break;
					case 17:
						g.subbioSel = g.lstSubbi.get(g.itemSel).subbio;
						g.titleLista = g.nomi[44] + " " + g.nomi[71] + " " + String.valueOf(g.subbioSel);
						myIntent.putExtra("tipo", 811);
						startActivityForResult(myIntent, 811);
						break;
					case 23:
						YesNoTitle = g.itemValue;
						show_YesNo2(g.itemValue + " " + String.valueOf(g.densita));
						break;
					case 106:
						YesNoTitle = g.itemValue + " " + g.nomi[110] + " " + g.macSel.macchina;
						show_YesNo(YesNoTitle);
						break;
					case 812:
						g.subbioSel = g.lstSubbi.get(g.itemSel).subbio;
						g.titleLista = g.titleLista + " " + String.valueOf(g.subbioSel);
						myIntent.putExtra("tipo", 815);
						startActivityForResult(myIntent, 815);
						break;
					case 813: {
						// Only the first word of the row is used, e.g. "P123 ABC" gives "P123".
						String[] parts = g.itemValue.split(" ");
						String msg = g.nomi[46] + " " + parts[0];
						Boolean inProd = g.check_in_prod(g.macSel);
						if (inProd) {
							msg = g.nomi[102] + " " + g.macSel.datiPez.pezza
									+ System.getProperty("line.separator") + msg;
						}
						if (inProd && g.lstPezzeTel.size() > 0) {
							clsPezzaTel pez = null;
							int index = 0;
							// Finds the itemSel-th piece among those on the selected beam. For
							// example, with the beam's pieces at positions 1, 4 and 5, itemSel 1
							// stops at position 4.
							for(int i = 0; i < g.lstPezzeTel.size(); i++) {
								pez = g.lstPezzeTel.get(i);
								if (pez.subbio == g.subbioSel) {
									if (index == g.itemSel) {
										break;
									}
									index++;
								}
							}
							if ((pez != null && !pez.articolo.equals(g.macSel.datiPez.articolo)
									|| !pez.variante.equals(g.macSel.datiPez.variante))
									&& g.macSel.datiPez.esiste_pezza_stesso_art_var(pez.pezza)) {
								msg = g.nomi[111] + " " + g.nomi[55] 
										+ System.getProperty("line.separator") + msg;
							}
						}
						// In production the dialog runs under funzione 814; otherwise funzione
						// stays 813.
						if (inProd) {
	 	  	  		 		g.funzione = 814;
	 	  	  		 		show_YesNo2(msg);
	 	  	  		 		break;
						}
						show_YesNo(msg);
						break;
					}
					case 815: {
						g.funzione = 816;
			 	  		String[] parts1 = g.itemValue.split(" ");
						show_YesNo2(g.nomi[4] + " " + String.valueOf(g.subbioSel)
								+ System.getProperty("line.separator") + g.nomi[46] + " " + parts1[0]);
						break;
					}
					case 820:
				 		g.pezza_sdopp = "";
						g.esegui_query(g.macSel.macchina, "", String.valueOf(199), "", "", "");
		  				g.funzione = 818;
		  				YesNoTitle = g.itemValue;
						show_YesNo2(YesNoTitle + " " + g.macSel.datiPez.pezza);
						break;
					default:
						break;
					}
					break;
				case 2:
					switch (requestCode) {
					case 1: {
						String msg = g.itemValue;
						g.selFer = g.lstCauFer.get(g.itemSel + 9);
						if (fermata_da_chiudere()) {
							msg = g.nomi[115] + " " + msg;
						}
						show_YesNo(msg);
						break;
					}
					case 54: {
						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
						show_YesNo(g.titleLista
								+ (g.macSel.ric.lstDspFil.size() == 1
										? " " + g.nomi[203] + " " + g.macSel.ric.lstDspFil.get(0).titolo
												+ " " + g.nomi[204] + " " + g.macSel.ric.lstDspFil.get(0).titoloNew
										: "")
								+ System.getProperty("line.separator") + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla));
						break;
					}
					case 55: {
						// The choice screen leaves the picked disposition in indexDsp. It is
						// copied into itemSel because case 54 reads itemSel.
						g.itemSel = g.indexDsp;
		  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
		  				myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(21));
						startActivityForResult(myInt, 54);
						break;
					}
					case 56: {
						// The new outputs of all dispositions together may not exceed maxOut. For
						// example, outNew values of 2 and 3 with maxOut 4 give 5, which is
						// refused.
						int out = 0;
						for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
				   			out += g.macSel.ric.lstDspFil.get(i).outNew; 
			      		}
						if (out > g.macSel.maxOut) {
							g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
							break;
						}
		  				clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
		 	 	   		String msg = g.titleLista + " " + g.nomi[203] + " " + dsp.out + " " + g.nomi[204] + " " + dsp.outNew
		 	 	   				+ System.getProperty("line.separator") + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla);
		  				show_YesNo(msg);
						break;
					}
					case 57: {
						g.itemSel = g.indexDsp;
		  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
		  				myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(22));
						startActivityForResult(myInt, 56);
						break;
					}
					case 58:
						g.funzione = 58;
						show_YesNo(g.itemValue + " " + g.get_cod_dsp_fil(g.macSel.ric.lstDspFil.get(g.indexDsp)));
						break;
					case 59: {
						g.itemSel = g.indexDsp;
						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
						show_YesNo(g.titleLista + " " + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla));
						break;
					}
					case 60: {
						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.indexDsp);
						show_YesNo(g.itemValue + System.getProperty("line.separator")
								+ g.cod_dsp_fil(dsp.dsp, dsp.sigla) + " " + g.nomi[293] + " " + g.num);
						break;
					}
					case 61: {
						g.itemSel = g.indexDsp;
		  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
		  				myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(24));
						startActivityForResult(myInt, 60);
						break;
					}
					case 62: {
						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.indexDsp);
						show_YesNo(g.itemValue + " " + g.num + " gr" + System.getProperty("line.separator")
								+ g.cod_dsp_fil(dsp.dsp, dsp.sigla));
						break;
					}
					case 63: {
						g.itemSel = g.indexDsp;
		  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
		  				myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(25));
						startActivityForResult(myInt, 62);
						break;
					}
					// A non-empty msgErr means the input screen failed. The message is shown and
					// nothing else happens. One disposition is confirmed directly; several go
					// through list 202.
					case 103: {
		  	  			if (!g.msgErr.equals("")) {
		  	  				g.myToast(ActivityMain.this, g.msgErr);
							break; 
						}
						if (g.lstDspFil.size() == 1) {
							clsDatiDspFil dsp = g.lstDspFil.get(0);
							g.lstDspFil.get(0).out = g.out;
							String msg = g.titleLista + " " + g.cod_dsp_fil(g.num, dsp.sigla);
							if (dsp.tipo_kg == 1) {
								msg = msg + " (" + g.nomi[138] + ") ";
							} else if (dsp.tipo_kg == 2) {
								msg = msg + " (" + g.nomi[207] + ") ";
							}
							msg = msg + System.getProperty("line.separator") + g.out + " " + g.nomi[206];
							show_YesNo(msg);
							break;
						}
						g.titleLista = g.itemValue;
						myIntent.putExtra("tipo", 202);
						startActivityForResult(myIntent, 202);
						break;
					}
					case 180: {
						clsMacchina mac = g.lstMac.get(g.itemSel);
						// Data is reloaded only when a different machine is picked. Tipo 3 also
						// reloads the trolley data.
						if (mac != g.macSel) {
							g.macSel = mac;
							btnMacchina[0].setText(g.macSel.macchina + " - " + g.macSel.descrizione);
							g.aggiorna_interventi();
							g.aggiorna_dati_turno();
							g.aggiorna_dati_variabili();
							g.aggiorna_dati_PezDsp();
						}
						break;
					}
					case 202: {
						// Removes everything except the chosen entry, walking backwards so earlier
						// indices stay valid. For example, with 3 entries and itemSel 1, indices 2
						// and then 0 are removed, leaving the chosen one at 0.
						for (int i = g.lstDspFil.size() - 1; i >= 0; i--) {
							if (i != g.itemSel) {
								g.lstDspFil.remove(i);
							}
						}
						clsDatiDspFil dsp = g.lstDspFil.get(0);
						g.lstDspFil.get(0).out = g.out;
						String msg = g.titleLista + " " + g.cod_dsp_fil(g.num, dsp.sigla);
						if (dsp.tipo_kg == 1) {
							msg = msg + " (" + g.nomi[138] + ") ";
						} else if (dsp.tipo_kg == 2) {
							msg = msg + " (" + g.nomi[207] + ") ";
						}
						show_YesNo(msg);
						break;
					}
					default:
						break;
					}
					break;
				case 3:
					switch (requestCode) {
					case 1: {
						String msg = g.itemValue;
						if (g.prm.lineeMaiano && !g.macSel.datiFer.note.equals("")) {
							msg = msg + System.getProperty("line.separator") + g.macSel.datiFer.note;
						}
						g.selFer = g.lstCauFer.get(g.itemSel + 1);
						if (fermata_da_chiudere()) {
							msg = g.nomi[115] + " " + msg;
						}
						show_YesNo(msg);
						break;
					}
					case 9:
						prepara_controlli(g.indexDsp);
						break;
					case 74:
					case 75:
					case 76:
					case 89: {
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						show_YesNo(g.itemValue + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg));
						break;
					}
					case 77: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(31));
						startActivityForResult(myInt, 94);
						break;
					}
					case 80: {
						g.ferSel = g.lstFermate.get(g.itemSel);
						g.titleLista = g.nomi[285] + " " + g.ferSel.descr + " " + g.ferSel.inizio1;
						Intent myInt2 = new Intent(ActivityMain.this, ActivityLista.class);
						myInt2.putExtra("tipo", 80);
						startActivityForResult(myInt2, 81);
						break;
					}
					case 81: {
						g.selFer = g.lstCauFer.get(g.itemSel + 1);
						String msg = g.nomi[285] + " " + g.ferSel.descr + " " + System.getProperty("line.separator")
								+ g.nomi[114] + " '" + g.ferSel.inizio1 + "'" + System.getProperty("line.separator");
						if (!g.ferSel.fine1.equals("")) {
							msg = msg + g.nomi[115] + " '" + g.ferSel.fine1 + "'" + System.getProperty("line.separator");
						}
						if (!g.ferSel.note.equals("")) {
							msg = msg + g.ferSel.note + System.getProperty("line.separator");
						}
						msg = msg + g.nomi[204] + System.getProperty("line.separator") + g.selFer.descr;
						if (!g.ferSel.noteNuove.equals("")) {
							msg = msg + System.getProperty("line.separator") + g.ferSel.noteNuove;
						}
						YesNoTitle = g.nomi[285];
						show_YesNo(msg);
						break;
					}
					case 82: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.titleLista);
						myInt.putExtra("tipo", String.valueOf(36));
						startActivityForResult(myInt, 83);
						break;
					}
					case 83: {
						String msg = g.nomi[284];
						YesNoTitle = g.titleLista;
						show_YesNo(msg);
						break;
					}
					case 84:
						prepara_colli(g.indexDsp);
						break;
					// col is kept in the field for the following steps, 86 and 87.
					case 85: {
						col = g.lstColli.get(g.itemSel);
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.nomi[286] + " " + String.valueOf(col.id));
 	  	 				myInt.putExtra("tipo", String.valueOf(35));
 	  	 				startActivityForResult(myInt, 86);
						break;
					}
					case 86: {
						String msg;
						col = g.lstColli.get(g.itemSel);
						if (g.delCollo) {
							msg = g.nomi[82] + " " + g.nomi[244] + " " + g.nomi[137] + " " + g.cod_dsp_fin(col.rep, col.num, col.prg) 
									+ System.getProperty("line.separator") + g.nomi[212] + " " + g.format_metri(col.chili, 1);
	 	  					YesNoTitle = g.nomi[286];
							show_YesNo(msg);
						} else if (g.ristampaCollo) {
							msg = g.nomi[247] + " " + String.valueOf(col.id);
							YesNoTitle = g.nomi[247];
							show_YesNo(msg);
						} else {
							// prg "-1" and "2" confirm at once. Any other prg first asks for a
							// defect from list 87.
							if (g.prg.equals("-1") || g.prg.equals("2")) {
								msg = g.nomi[244] + " " + g.nomi[137] + " " + g.cod_dsp_fin(col.rep, col.num, col.prg) 
								+ System.getProperty("line.separator") + g.nomi[212] + " da " + g.format_metri(col.chili, 1) + " a " + g.num + " " + g.nomi[201]
								+ System.getProperty("line.separator") + g.nomi[213] + " = " + g.lordo + " " + g.nomi[201]
								+ System.getProperty("line.separator") + g.nomi[245] + " = " + g.tara + " " + g.nomi[201]
								+ System.getProperty("line.separator");
								if (g.prg.equals("2")) {
									msg += g.difFinDescr[1] + " " + g.rep + " " + g.nomi[49] + System.getProperty("line.separator");
								}
		 	  					YesNoTitle = g.nomi[286];
								show_YesNo(msg);
							} else {
								col = g.lstColli.get(g.itemSel);
								g.titleLista = g.nomi[105];
								Intent myInt = new Intent(ActivityMain.this, ActivityLista.class);
								myInt.putExtra("tipo", 97);
 	 							startActivityForResult(myInt, 87);
							}
						}
						break;
					}
					case 87: {
						// The defect list starts at lstDifFin[2], so itemSel 0 is the third entry.
						g.prg = String.valueOf(g.lstDifFin.get(g.itemSel + 2).id);
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						String msg = g.nomi[244] + " " + g.nomi[137] + " " + g.cod_dsp_fin(col.rep, col.num, col.prg) 
						+ System.getProperty("line.separator") + g.nomi[212] + " da " + g.format_metri(col.chili, 1) + " a " + g.num + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[213] + " = " + g.lordo + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[245] + " = " + dsp.tara + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.lstDifFin.get(g.itemSel + 2).descr;
	 	  				YesNoTitle = g.nomi[286];
						show_YesNo(msg);
						break;
					}
					case 88: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(34));
						startActivityForResult(myInt, 89);
						break;
					}
					case 90:
						// Any failure while filling in the processing is logged, and no
						// confirmation is shown.
						try {
			                g.writeError("LavFin","Entro");
			  	  			clsDatiDspFin dsp = g.lstDspFin.get(0);
			                g.writeError("LavFin","Dsp " + dsp.num);
			                g.writeError("LavFin","Dsp " + dsp.rep);
			                g.writeError("LavFin","Dsp " + dsp.prg);
			                g.writeError("LavFin","Dsp " + g.itemValue);
				  	  		// lstLavCod and lstLavDescr are parallel arrays indexed by the same
				  	  		// itemSel. The code must parse as an int.
				  	  		dsp.lavCod = Integer.parseInt(g.macSel.lstLavCod[g.itemSel]);
			                g.writeError("LavFin","Lav" + String.valueOf(dsp.lavCod));
				  	  		dsp.lavDescr = g.macSel.lstLavDescr[g.itemSel];
			                g.writeError("LavFin","Descr" + dsp.lavDescr);
				  	  		String msg = g.nomi[144] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg)
				  	  				+ System.getProperty("line.separator") + g.itemValue;
			                g.writeError("LavFin",msg);
					  		show_YesNo(msg);
						} catch (Exception ex) {
							g.writeError("Fatal ActivityMain FNZ_LAVORAZ_FIN", ex.toString());
						}
						break;
					case 92: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(33));
						startActivityForResult(myInt, 93);
						break;
					}
					case 93:
						g.funzione = 5;
						show_YesNo(g.itemValue + " " + g.get_cod_dsp_fin(g.macSel.lstDspFin.get(g.indexDsp))
								+ System.getProperty("line.separator") + (g.prg.equals("0") ? g.nomi[165] : g.nomi[151]));
						break;
					case 94: {
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						show_YesNo(g.itemValue + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg)
								+ " = " + g.num + " " + g.nomi[201]);
						break;
					}
					case 95: {
						g.prg = String.valueOf(g.lstDifFin.get(g.itemSel + 2).id);
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						String msg = g.nomi[244] + " " + String.valueOf(g.macSel.collo) + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg) 
						+ System.getProperty("line.separator") + g.nomi[213] + " = " + g.lordo + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[212] + " = " + g.num + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[245] + " = " + dsp.tara + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.lstDifFin.get(g.itemSel + 2).descr;
	 	  				show_YesNo(msg);
						break;
					}
					case 96: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(32));
						startActivityForResult(myInt, 97);
						break;
					}
					case 97: {
						// Any prg other than "-1" and "2" opens the defect list, which comes back
						// as 95.
						if (!g.prg.equals("-1") && !g.prg.equals("2")) {
							myIntent = new Intent(ActivityMain.this, ActivityLista.class);
							myIntent.putExtra("tipo", requestCode);
 	 						startActivityForResult(myIntent, 95);
 	 						break;
						}
						g.funzione = 95;
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						String msg = g.nomi[244] + " " + String.valueOf(g.macSel.collo) + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg) 
						+ System.getProperty("line.separator") + g.nomi[213] + " = " + g.lordo + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[212] + " = " + g.num + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[245] + " = " + dsp.tara + " " + g.nomi[201];
						if (g.prg.equals("1")) {
							msg += System.getProperty("line.separator") + g.difFinDescr[0] + ": " + g.rep + " "
									+ (g.macSel.lstDspFin.get(0).numero == 1 ? "CM" : g.nomi[211]);
							g.prg = String.valueOf(g.lstDifFin.get(0).id);
						} else if (g.prg.equals("2")) {
							msg += System.getProperty("line.separator") + g.difFinDescr[1] + ": " + g.rep + " " + "CM";
							g.prg = String.valueOf(g.lstDifFin.get(1).id);
						}
	 	  				show_YesNo(msg);
						break;
					}
					case 103: {
		  	  			if (!g.msgErr.equals("")) {
		  	  				g.myToast(ActivityMain.this, g.msgErr);
							break; 
						}
						if (g.lstDspFin.size() == 1) {
							// Outside lineeMaiano, rep "R" needs a processing choice (list 90)
							// before the confirmation.
							if (g.rep.equals("R") && !g.prm.lineeMaiano) {
								g.titleLista = g.nomi[131];
								myIntent.putExtra("tipo", 90);
								startActivityForResult(myIntent, 90);
								break;
							}
							clsDatiDspFin dsp = g.lstDspFin.get(0);
							String msg = g.titleLista + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);
							if (g.dspSaldata) {
								msg = msg + System.getProperty("line.separator") + g.nomi[111] + " " + g.nomi[151];
							}
							if (dsp.flgRilav.equals("S")) {
								msg = msg + System.getProperty("line.separator") + g.nomi[138];
							}
							show_YesNo(msg);
							break;
						}
						g.titleLista = g.itemValue;
						myIntent.putExtra("tipo", 204);
						startActivityForResult(myIntent, 204);
						break;
					}
					case 104:
		  	  			if (!g.msgErr.equals("")) {
		  	  				g.myToast(ActivityMain.this, g.msgErr);
							break; 
						}
						g.titleLista = g.itemValue + " " + g.num;
						myIntent.putExtra("tipo", 8);
						startActivityForResult(myIntent, 8);
						break;
					case 180: {
						clsMacchina mac = g.lstMac.get(g.itemSel);
						if (mac == g.macSel) {
							break;
						}
						g.macSel = mac;
						btnMacchina[0].setText(g.macSel.macchina + " - " + g.macSel.descrizione);
						g.aggiorna_interventi();
						g.aggiorna_dati_turno();
						g.aggiorna_dati_variabili();
						g.aggiorna_dati_PezDsp();
						g.aggiorna_dati_carrello();
						break;
					}
					case 204: {
						for (int i = g.lstDspFin.size() - 1; i >= 0; i--) {
							if (i != g.itemSel) {
								g.lstDspFin.remove(i);
							}
						}
						clsDatiDspFin dsp = g.lstDspFin.get(0);
						String msg = g.titleLista + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);
						if (dsp.flgRilav.equals("S")) {
							msg = msg + " (" + g.nomi[138] + ") ";
						}
						show_YesNo(msg);
						break;
					}
					default:
						break;
					}
					break;
				case 4:
					switch (requestCode) {
					case 1: {
						String msg = g.itemValue;
						// The cause is matched by description. Each cause with the same descr
						// opens its own dialog.
						for (int i = 0; i < g.lstCauFer.size(); i++) {
							if (g.itemValue.equals(g.lstCauFer.get(i).descr)) {
								g.selFer = g.lstCauFer.get(i);
								if (fermata_da_chiudere()) {
									msg = g.nomi[115] + " " + msg;
								}
								show_YesNo(msg);
							}
						}
						break;
					}
					case 180: {
						clsMacchina mac = g.lstMac.get(g.itemSel);
						if (mac == g.macSel) {
							break;
						}
						g.macSel = mac;
						btnMacchina[0].setText(g.macSel.macchina + " - " + g.macSel.descrizione);
						g.aggiorna_interventi();
						g.aggiorna_dati_turno();
						g.aggiorna_dati_variabili();
						g.aggiorna_dati_PezDsp();
						break;
					}
					case 301: {
		  	  			if (!g.msgErr.equals("")) {
		  	  				g.myToast(ActivityMain.this, g.msgErr);
							break; 
						}
						String msg;
						// With a beam, the number is the first word of the picked row. Without
						// one, num, prg and rep come from the input screen.
						if (!g.macSel.incNoSubbio) {
							String[] parts = g.itemValue.split(" ");
							g.num = parts[0];
		  	  				msg = g.nomi[274] + " " + g.num;
						} else {
		  	  				msg = g.nomi[4] + System.getProperty("line.separator") 
		  	  		    			+ g.nomi[72] + " " + g.num + System.getProperty("line.separator") 
		  	  		    			+ g.nomi[74] + " " + g.prg + System.getProperty("line.separator") 
		  	  						+ g.nomi[96] + " " + g.rep;
						}
		  				show_YesNo(msg);
						break;
					}
					case 303:
						if (!test_prep_fase()) {
							break;
						}
						// On an orditoio, choosing the production phase first asks for the item
						// from list 307.
						if (g.macSel.isOrditoio && g.fase == g.macSel.faseProd) {
							g.titleLista = g.nomi[281];
							myIntent = new Intent(ActivityMain.this, ActivityLista.class);
							myIntent.putExtra("tipo", 307);
							startActivityForResult(myIntent, 307);
							break;
						}
						// Phase faseProd + 2 is refused while beams are still waiting in
						// lstSubDaInsubbiare.
						if (g.fase == g.macSel.faseProd + 2 && g.macSel.grp.lstSubDaInsubbiare.size() > 0) {
							g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.macSel.grp.lstSubDaInsubbiare.size()
									+ " " + g.nomi[281], g.itemValue);
							break;
						}
						show_YesNo(g.titleLista + System.getProperty("line.separator") + g.itemValue);
						break;
					case 305: {
						String[] val = g.itemValue.split(" ");
						YesNoTitle = g.nomi[263] + " " + val[0];
						show_YesNo(YesNoTitle);
						break;
					}
					case 307:
						g.funzione = 303;
						// Phases are numbered from 1, so fase 3 is lstFasi[2].
						show_YesNo(g.macSel.lstFasi.get(g.fase - 1).descr + " " + g.nomi[71] + " " + g.itemValue);
						break;
					case 308:
						g.funzione = 308;
						show_YesNo(g.itemValue + " " + g.nomi[74] + " " + g.num);
						break;
					default:
						break;
					}
					break;
				case 5:
					switch (requestCode) {
					case 3:
						show_YesNo(g.titleLista + " '" + g.itemValue + "'");
						break;
					case 4:
					case 5: {
						// The defect list is shown newest first. With 5 defects, itemSel 0 is
						// index 4.
						int ind1 = g.macSel.datiPez.lstDifetti.size() - g.itemSel - 1;
						g.selDif = g.macSel.datiPez.lstDifetti.get(ind1);
						if (requestCode == 4) {
							show_YesNo(g.titleLista + " '" + g.itemValue + "'");
							break;
						}
						myIntent.putExtra("tipo", 115);
						startActivityForResult(myIntent, 115);
						break;
					}
					case 115:
						show_YesNo(g.titleLista + " '" + g.itemValue + "'");
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			}
		}
	}
}
