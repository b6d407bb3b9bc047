package com.example.rdttel;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ActivityMain extends ActionBarActivity {
	String YesNoTitle;
	public static Button[] btnMacchina = new Button[4];
	private Button btnMaiano;
	globals g;
	private int resTexInput;
	private int resSocket;

	private Handler handlerTurnoMaiano;
	private Runnable runnableTurnoMaiano;
	RelativeLayout layout;
	private ImageView imgSocket = null;

	public Boolean leggi_configurazione() {
		// Apro file configurazione:
		globals g = globals.getInstance();
		String sInputLine;
		File file = new File(g.DB_PATH, "TexMonMacchine.txt");
		// Se il file non esiste lo creo con i valori di default
		if (!file.exists()) {
			// On first run the default file is written, and the read below then uses those
			// defaults.
			scrivi_configurazione();
		}
		try {
			FileReader fr = new FileReader(file.getAbsoluteFile());
			BufferedReader br = new BufferedReader(fr);
			try {
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}

				// Riga 1: lista macchine coinvolte
				g.writeLog("Riga1 Macchine: ", sInputLine);
				// Cerco tipo di macchine controllate
				if (sInputLine.contains(clsMacchina.PREFIX_TELAIO)) {
					g.tipoMacchine = 1;
					g.prefix = clsMacchina.PREFIX_TELAIO;
					if (sInputLine.contains(clsMacchina.PREFIX_SPECOLA)) {
						g.isSpecole = true;
					}
				} else {
					if (sInputLine.contains(clsMacchina.PREFIX_FILATURA)) {
						g.tipoMacchine = 2;
						g.prefix = clsMacchina.PREFIX_FILATURA;
					} else {
						if (sInputLine.contains(clsMacchina.PREFIX_FINISSAGGIO)) {
							g.tipoMacchine = 3;
							g.prefix = clsMacchina.PREFIX_FINISSAGGIO;
						} else {
							if (sInputLine
									.contains(clsMacchina.PREFIX_PREPARAZIONE)) {
								g.tipoMacchine = 4;
								g.prefix = clsMacchina.PREFIX_PREPARAZIONE;
							} else {
								// Questa proprietà deve sempre esserci!!
								br.close();
								fr.close();
								return false;
							}
						}
					}
				}
				g.listaMacchine = sInputLine;
				String[] mac = sInputLine.split(",");
				for (int i = 0; i < mac.length; i++) {
					// Entries are appended and the list is not cleared here, so a second call
					// would add the machines again.
					g.macchine.add(mac[i]);
				}
				if (g.isSpecole) {
					for (int i = 0; i < mac.length; i++) {
						if (mac[i].startsWith(clsMacchina.PREFIX_SPECOLA)) {
							// Only the first character of the first matching entry is dropped to
							// get the specola name.
							g.specola = mac[i].substring(1);
							break;
						}
					}
				}

				// Riga 2: connection string
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga2 connString: ", sInputLine);
				g.connString = sInputLine;

				// Riga3: ID SQL Server
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga3 SQLServer id: ", sInputLine);
				g.idSQL = sInputLine;

				// Riga4: password SQL Server
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				// The password is never written to the log, only a mask.
				g.writeLog("Riga4 SQLServer pw: ", "***");
				g.pwSQL = sInputLine;

				// Riga5: formato data
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga5 Formato data: ", sInputLine);
				// Stored upper-case, so "mmdd" becomes "MMDD".
				g.formatoData = sInputLine.toUpperCase();

				// Riga6: Lingue abilitate
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga6 Lingue: ", sInputLine);
				g.lingueSel = sInputLine;// per select lingua
				mac = globals.getInstance().lingueSel.split(",");
				// Slot 1 is preset because a single-value line fills only slot 0. For example "1"
				// gives [1,-1], "0,1" gives [0,1], and "2,1" gives [0,1] because values above 1
				// become 0. A non-numeric value makes parseInt throw, so the method returns false.
				g.lingua[1] = -1;
				for (int i = 0; i < mac.length; i++) {
					g.lingua[i] = Integer.parseInt(mac[i]);
					if (g.lingua[i] > 1) {
						g.lingua[i] = 0;
					}
				}

				// Riga7: Numero postazione
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga7 NrPostazione: ", sInputLine);
				g.nrPostazione = sInputLine;

				// Riga8: tipo di scheda (S = TexInput, M = Moxa, D = Moxa con nome dispositivo)
				g.esisteTexInput = false;
				g.chiediPWPerUscire = true;
				g.spostaFineTurno = false;
				g.IOPosition = "";
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return true;
				}
				g.writeLog("Riga8", "Scheda: "+sInputLine);
				// Only exact upper-case codes are matched. isMoxa and isMoxaN are only ever set
				// here and are not reset to false.
				if (sInputLine.equals("S")) {
					g.esisteTexInput = true;
				}
				if (sInputLine.equals("M")) {
					g.isMoxa = true;
				}
				if (sInputLine.equals("D")) {
					g.isMoxaN = true;
				}// con nome dispositivo

				// Riga9: Richiesta di password per uscire
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return true;
				}
				g.writeLog("Riga9","RichiestaPW per uscire: "+sInputLine);
				if (sInputLine.equals("N")) {
					g.chiediPWPerUscire = false;
				}

				// Riga10: Spostamento del fine turno di 1 ora 
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return true;
				}
				g.writeLog("Riga10", "FineTurno +1 ora: "+sInputLine);
				if (sInputLine.equals("S")) {
					g.spostaFineTurno = true;
				}

				// Riga11: I/O Position 
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return true;
				}
				g.writeLog("Riga11", "I/O Position: "+sInputLine);
				// Non contiene richiesta su database?
				if (!sInputLine.contains("SQL")) {
					g.IOPosition = sInputLine;
				}
			} catch (Exception e) {
				globals.getInstance().writeError("Fatal ActivityMain leggi_configurazione", e.toString());
				// The readers are closed before returning false, even if closing fails.
				try {
					br.close();
					fr.close();
				} catch (Exception ee) {
					return false;
				}
				return false;
			}
			try {
				br.close();
				fr.close();
			} catch (IOException e) {
				globals.getInstance().writeError("Fatal ActivityMain leggi_configurazione", e.toString());
				return false;
			}
		} catch (FileNotFoundException e) {
			globals.getInstance().writeError("Fatal ActivityMain leggi_configurazione", e.toString());
			return false;
		}
		globals.getInstance().writeLog("leggi_configurazione", "true");
		return true;
	}

	public Boolean scrivi_configurazione() {
		globals g = globals.getInstance();
		String sTxt;
		File file = new File(g.DB_PATH, "TexMonMacchine.txt");
		try {
			FileWriter fr = new FileWriter(file.getAbsoluteFile());
			BufferedWriter br = new BufferedWriter(fr);
			sTxt = "N8006,N8007,N8008,N8009";
			br.write(sTxt);
			br.newLine();
			sTxt = "203.0.113.151/Finissaggio;instance=";
			br.write(sTxt);
			br.newLine();
			sTxt = "RDT";
			br.write(sTxt);
			br.newLine();
			sTxt = "<SQL_PASSWORD>";
			br.write(sTxt);
			br.newLine();
			sTxt = "MMDD";
			br.write(sTxt);
			br.newLine();
			sTxt = "0,1";
			br.write(sTxt);
			br.newLine();
			sTxt = "3";
			br.write(sTxt);
			br.newLine();
			sTxt = "N";
			br.write(sTxt);
			br.newLine();
			sTxt = "S";
			br.write(sTxt);
			br.newLine();
			sTxt = "N";
			br.write(sTxt);
			br.newLine();
			br.close();
			fr.close();
			globals.getInstance().writeError("scrivi_configurazione", "Creato file");
		} catch (Exception e) {
			globals.getInstance().writeError("Fatal ActivityMain scrivi_configurazione", e.toString());
			return false;
		}
		return true;
	}

	/**
	 * The button id is used both as the index into lstMac and into btnMacchina, so ids must match
	 * list positions. g.macSel must already be set.
	 */
	class MyClickHandlerBtnMac implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				clsMacchina m = g.lstMac.get(id);
				if (m != g.macSel) {
					// A different machine type needs a different layout, so the views are rebuilt.
					// The same type only needs the highlight moved.
					if (m.tipo != g.macSel.tipo) {
						g.macSel = m;
						// Ricostruisco layout:
						layout.removeAllViews();
						crea_dati_base(false);
						crea_layout();
					} else {
						// Cambiamo macchina nello stesso tipo
						btnMacchina[g.macSel.indice]
								.setBackgroundColor(android.graphics.Color.YELLOW);
						btnMacchina[id]
								.setBackgroundColor(android.graphics.Color.GREEN);
						g.macSel = m;
						if (m.tipo == 4) {
							set_lbl_prep();
						}
					}
					g.aggiorna_interventi();
					g.aggiorna_dati_turno();
					g.aggiorna_dati_variabili();
					g.aggiorna_dati_PezDsp();
					MySQLiteHelper.carica_funzioni();
					MySQLiteHelper.carica_pezze_sched_sel();
					imgSocket.setImageResource(resSocket);
					set_img_TexInput(resTexInput);
				}
			} catch (Exception e) {
				globals.getInstance().writeError("Fatal ActivityMain MyClickHandlerBtnMac", e.toString());
			}
		}
	}

	class MyClickHandlerBtnMacchine implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With a single machine there is nothing to choose, so the list is not opened.
			if (g.lstMac.size() > 1) {
				g.titleLista = g.nomi[129];// Macchine
				Intent i = new Intent(ActivityMain.this, ActivityLista.class);
				i.putExtra("tipo", 180);
				startActivityForResult(i, 180);
			}
		}
	};

	/********************** Funzioni evento click *********************************************************************/
	class MyClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// For requests sent to ActivityLista, the request code is the button id, after any
			// remapping below.
			int id = -1;
			try {
				id = v.getId();
				if (id == -1) {
					g.writeError("MyClickHandler", "No id");
				} else {
					if (id == 1002) {
						g.titleLista = "Selezione lingua";
					} else {
						// For tipo 5 the 1005 button is redirected to list 1007, but only when
						// test_pezza_in_prod allows it.
						if (id == 1005 && g.macSel != null && g.macSel.tipo == 5) {
							if (!test_pezza_in_prod()) {
								return;
							}
							id = 1007;
						} else {
							if (id == 1008) {
								Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
								i.putExtra("titolo", g.nomi[10]);
								i.putExtra("tipo", String.valueOf(50));
								startActivity(i);
								return;
							} else {
								if (id == 1009) {
									Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
									i.putExtra("titolo", g.nomi[243]);// Cambio stato macchina
									i.putExtra("tipo", String.valueOf(30));
									startActivity(i);
									return;
								} else {
									if (id == 13) {
										Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
										i.putExtra("titolo", g.itemValue);
										i.putExtra("tipo", String.valueOf(49));
										startActivity(i);
										return;
									} else {
										if (id == 1010) {
											// Stops the pending turn callback before hiding the
											// button, so it cannot run again.
											handlerTurnoMaiano.removeCallbacks(runnableTurnoMaiano);
											btnMaiano.setVisibility(View.INVISIBLE);
											return;
										}
									}
								}
							}
							// The cast assumes every other id belongs to a Button. Any other view
							// throws, and the error is logged by the catch.
							Button btn = (Button) v;
							g.titleLista = (String) btn.getText();
						}
					}
					Intent i = new Intent(ActivityMain.this, ActivityLista.class);
					i.putExtra("tipo", id);
					ActivityMain.this.startActivityForResult(i, id);
				}
			} catch (Exception e) {
				globals.getInstance().writeError("Fatal ActivityMain MyClickHandler", e.toString());
			}
		}
	}

	// "Dispositivi in uso":
	class MyClickHandlerBtnNrDispo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The list does not open for filatura with no dsr or at most one device, or for
			// finissaggio with at most one device. For other machine types it always opens.
			if (!((g.tipoMacchine == 2 && (g.macSel.ric.dsr == 0 
				|| g.macSel.ric.lstDspFil.size() <= 1))
				|| (g.tipoMacchine == 3 && g.macSel.lstDspFin.size() <= 1))) {
				Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
				i.putExtra("titolo", g.nomi[159]);// Dispositivi in uso
				i.putExtra("tipo", String.valueOf(13));
				startActivity(i);
			}
		}
	};

	// "Subbi in uso":
	class MyClickHandlerBtnNrSubbi implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (g.macSel.grp!=null && g.macSel.grp.lstSub.size()>1) {
				g.titleLista = g.nomi[269];//Subbi in uso
				Intent i = new Intent(ActivityMain.this, ActivityLista.class);
				i.putExtra("tipo", 302);
				startActivityForResult(i, 302);
			}
		}
	};

	// E' la funzione "Informazioni tare":
	class MyClickHandlerInfoTare implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Requires at least one device and an open turn, meaning tur_id is not empty.
			if (g.macSel.lstDspFin.size() != 0 && !g.macSel.datiTur.tur_id.equals("")) {
				Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
				i.putExtra("titolo", g.nomi[245]);
				g.itemValue = g.nomi[245];
				YesNoTitle = g.itemValue;
				// With one device, selection is skipped and request 94 is used. Otherwise the
				// device is chosen first under request 77.
				if (g.macSel.lstDspFin.size() == 1) {
					// Un solo dispositivo: uso il primo
					g.indexDsp = 0;
					i.putExtra("tipo", String.valueOf(31));
					ActivityMain.this.startActivityForResult(i, 94);
				} else {
					// Selezione dispositivo
					i.putExtra("tipo", String.valueOf(16));
					ActivityMain.this.startActivityForResult(i, 77);
				}
			}
		}
	};

	// "Lista dei colli controllati",
	class MyClickHandlerVisColli implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (g.macSel.lstDspFin.size() != 0 && !g.macSel.datiTur.tur_id.equals("")) {
				if (g.macSel.lstDspFin.size() > 1) {
					// "Scegliere un dispositivo',
					Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
					i.putExtra("titolo", g.nomi[214]);
					i.putExtra("tipo", String.valueOf(14));
					ActivityMain.this.startActivityForResult(i,	84);
				} else {
					prepara_colli(0);
				}
			}
		}
	};

	class MyClickHandlerVisFermate implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Carico e mostro la lista delle fermate del turno
			if (!g.macSel.datiTur.tur_id.equals("")) {
				// Opens when the turn has stops or the machine is not currently in the marcia
				// state.
				if (g.macSel.datiTur.nFer!=0 || g.macSel.datiFer.id != g.stato_marcia) {
					g.esegui_query(g.macSel.macchina, "", String.valueOf(403), "", "");
					g.titleLista = g.nomi[79];//Tipi di fermata
					Intent i = new Intent(ActivityMain.this, ActivityLista.class);
					i.putExtra("tipo", 79); 
					startActivityForResult(i, 80);
				}
			}
		}
	}

	class MyClickHandlerVisControlli implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// In base al dispositivo selezionato carico e mostro la lista dei controlli
			if (g.macSel.lstDspFin.size() != 0 && !g.macSel.datiTur.tur_id.equals("")) {
				// With several devices the user picks one first, under request 9. With one, device
				// 0 is used directly.
				if (g.macSel.lstDspFin.size() > 1) {
					// "Scegliere un dispositivo per la visualizzazione dei controlli",
					Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
					i.putExtra("titolo", g.nomi[283]);
					i.putExtra("tipo", String.valueOf(14));
					ActivityMain.this.startActivityForResult(i, 9);
				} else {
					prepara_controlli(0);
				}
			}
		}
	};

}
