/*
 * Shows a full-screen list of strings chosen by the "tipo" intent extra and lets the user pick one
 * row, passing the choice back through the shared globals singleton. The extra is stored in
 * g.tipoLista. crea_layout maps each code to an array built from data in g; codes not handled
 * directly are looked up again by the selected machine's type. For some codes the data is not
 * ready yet, so one of three Handler/Runnable pairs checks a ready flag in g every second and
 * fills the list once it is set. A row click stores g.itemSel and g.itemValue and returns
 * RESULT_OK. The exit button cancels any pending polling and returns RESULT_CANCELED.
 */
package com.example.rdttel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class ActivityLista extends Activity {

	RelativeLayout layout;
	/**
	 * Shared singleton, assigned in onCreate before crea_layout arms any of the polling runnables
	 * that read it.
	 */
	globals g;
	ListView list=null;
	Button btnNote;
	EditText note;
	TextView txtNote;
	TextView txtAttesa;
	String descr,title;
	Button btnPunti;
	/**
	 * Rows to display; filled by crea_layout and read later by runnable3. It stays null for codes
	 * with no matching case or no matching items, and then no adapter is set.
	 */
	String cauList[]=null;
	
	// polls until the packages (84) or checks (9) list is loaded, then shows it
	private final int interval1 = 1000; // 1 Second
	private Handler handler1 = new Handler();
	private Runnable runnable1 = new Runnable(){
	   @SuppressLint("ShowToast")
	@Override 
	   public void run() {
             // Code 84 also needs a non-empty list, while code 9 below has no size check, so an
             // empty lstControlli gives an empty list.
             if(g.tipoLista==84 && g.lstColliOk && g.lstColli.size()>0) {
            	 int i;
            	 // This local array and the local g below shadow the fields of the same names.
            	 String[] cauList=new String[g.lstColli.size()];
            	 globals g=globals.getInstance();
            	 for (i = 0; i < g.lstColli.size(); i++) {
		            clsCollo col=g.lstColli.get(i);
		            // Rows are numbered downward: with 3 packages the first row starts "3) ", the
		            // last "1) ".
		            cauList[i]=String.valueOf(g.lstColli.size()-i)+") "+String.valueOf(col.id)+" "+g.nomi[114]+" "+col.inizio+" - "+g.nomi[115]+" "+col.fine+" - Kg "+String.valueOf(col.chili)+" "+String.valueOf(col.difetto);
            	 }
            	 if (cauList!=null) init_cauList(cauList);
            	 // Hides the waiting text only once the list has been shown.
            	 txtAttesa.setVisibility(View.INVISIBLE);
            	 // Returning without re-arming ends the polling for good.
            	 return;
             } else if(g.tipoLista==9 && g.lstControlliOk) {
            	 int i;
            	 String[] cauList=new String[g.lstControlli.size()];
            	 globals g=globals.getInstance();
            	 for (i = 0; i < g.lstControlli.size(); i++) {
		            clsControllo con=g.lstControlli.get(i);
		            // Only measures above zero are added with their label, e.g. val1=2 and val2=0
		            // give "Spes.2  " and nothing for Alt.
		            cauList[i]=String.valueOf(g.lstControlli.size()-i)+") data "+con.data+" - "+(con.val1>0?"Spes."+String.valueOf(con.val1)+"  ":"")+(con.val2>0?"Alt."+String.valueOf(con.val2)+"  ":"")+(con.val3>0?"Lung."+String.valueOf(con.val3)+"  ":"")+(con.val4>0?"Larg."+String.valueOf(con.val4)+"  ":"")+(con.val5>0?"Peso."+String.valueOf(con.val5)+"  ":"");
            	 }
            	 if (cauList!=null) init_cauList(cauList);
            	 txtAttesa.setVisibility(View.INVISIBLE);
            	 return;
             } else {
            	 // If the list is not ready, the timer is re-armed. Only the data becoming ready or
            	 // the exit button stops it.
            	 g.arma_timer(handler1, runnable1, interval1);
             }                                         
	   }
	};

	// polls until the stops list is loaded, then shows it
	private final int interval2 = 1000; // 1 Second
	private Handler handler2 = new Handler();
	private Runnable runnable2 = new Runnable(){
	   @SuppressLint("ShowToast")
	@Override 
	   public void run() {
		   if(g.lstFermateOk) {
	          	 String[] cauList=new String[g.lstFermate.size()];
	          	 globals g=globals.getInstance();
	          	 for (int i = 0; i < g.lstFermate.size(); i++) {
	          		clsDatiFermata fer=g.lstFermate.get(i);
	          		// When fine1 is empty the end part is left out, so an open stop shows only its
	          		// start.
	          		cauList[i]=String.valueOf(g.lstFermate.size()-i)+") "+g.nomi[114]+" '"+fer.inizio1+"'"+(fer.fine1.equals("")?"":" - '"+g.nomi[115]+" "+fer.fine1+"'")+"  "+String.valueOf(fer.descr)+" "+fer.note+"";
	          	 }
	          	 if (cauList!=null) init_cauList(cauList);
	          	 return;
		   } else {
		         g.arma_timer(handler2, runnable2, interval2);
		   }                                                                
	   }
	};

	// polls until the open shift check is done, then shows the list or closes on error
	private final int interval3 = 1000; // 1 Second
	private Handler handler3 = new Handler();
	private Runnable runnable3 = new Runnable(){
	   @SuppressLint("ShowToast")
	@Override 
	   public void run() {
           // The ready flag here is testTurnoAperto; once it is set, g.msgErr decides between
           // closing and showing the list.
           if(g.testTurnoAperto) {
        	    // A non-empty error message shows a toast and closes with RESULT_CANCELED, without
        	    // displaying the list.
        	    if (!g.msgErr.equals("")) { 
	                g.myToast(ActivityLista.this, g.msgErr) ;
	                Intent intent = new Intent();
		            setResult(RESULT_CANCELED, intent);
		            finish();
        	    } else {
        	    	// Uses the cauList field that crea_layout set in case 0 before arming this
        	    	// timer.
        	    	if (cauList!=null) init_cauList(cauList);
        	    }
           } else {
                g.arma_timer(handler3, runnable3, interval3);
        	    return;
        	   
           }
	   }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
	        super.onCreate(savedInstanceState);
			layout = new RelativeLayout(this);	    
			setContentView(layout);  
			
			Intent intent = getIntent();
			g=globals.getInstance();
			// A missing extra gives 0, which selects case 0, and that case reads g.macSel.
			g.tipoLista=intent.getIntExtra("tipo",0);

			crea_layout();
			
		    // Orientation is locked to landscape only on the emulator or when g.isLandscape is
		    // set.
		    if (costanti.Emulatore||g.isLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //impedisco la rotazione
		} catch (Exception ex) {
			// Any exception is only logged, so the activity stays open with whatever layout was
			// built.
			globals.getInstance().writeError("Fatal ActivityLista onCreate", ex.toString());
		}
	}
	 
	private void crea_layout() {
		try {
			int num=0;
			String title="";
			
			int size=g.FONT_VERYSMALL;
			title=g.titleLista;
			// Codes 180 and 80 never get the machine suffix, and neither does any code while
			// macSel is null.
			if (g.tipoLista!=180 && g.tipoLista!=80 && g.macSel!=null) title=title+" "+g.nomi[110]+" "+g.macSel.macchina; 
			TextView txtTitle;
			// In lineeMaiano mode, codes 1 and 80 get a narrower title shifted right by 15 to
			// leave room for the NOTE button at the left; code 1 also drops the title text.
			if (((g.tipoLista==1)||(g.tipoLista==80)) && g.prm.lineeMaiano) { 
				if(g.tipoLista==1) title="";
				txtTitle=g.add_TextView(this, layout, 0, title, g.FONT_EXTRASMALL, 15, 0, 70, 10, true, false, true);
			} else {
				txtTitle=g.add_TextView(this, layout, 0, title, size, 0, 0, 85, 10, true, false, true);
			}
			txtTitle.setBackgroundColor(Color.CYAN);

		// The list fills the area below the title row.
		list=g.add_ListView(this, layout, 0, g.FONT_LARGE, 0, 10, 100, 90);
		
		// Codes not listed here fall to default, which switches on g.macSel.tipo and then on the
		// code again.
		switch(g.tipoLista) {
		case 0:
			cauList=g.addFerDescr;
			// Machine type 5 replaces the default stop descriptions with addSpeDescr.
			switch(g.macSel.tipo) {
			case 5: 
				cauList=g.addSpeDescr;
				break;
			}
			// For machine "12" the list is shown by runnable3 after the shift check, not
			// immediately.
			if (g.prm.lineeMaiano && g.macSel.macchina.equals("12")) {
                g.arma_timer(handler3, runnable3, interval3);
			}
			break;
		case 100:
			cauList=g.addIntDescr;
			break;
		case 101:
			cauList=g.intDescr;
			break;
		case 102:
			cauList=g.selInt.descrSot;
			break;
		case 105: 
			cauList=new String[g.macSel.lstInterv.size()];
			for (int i=0; i<g.macSel.lstInterv.size(); i++) {
				clsDatiInterventi intape=g.macSel.lstInterv.get(i);
				cauList[i]=intape.add_descr+" : "+intape.descr;
				if (intape.idSot>0) cauList[i]=cauList[i]+" "+intape.descr1;
			}
		    break;
		case 107:
			try {
				// Same path that CancellaLogHandler deletes; e.g. nrPostazione 3 reads
				// DB_PATH/Rdt3.log.
				String filename=globals.getInstance().DB_PATH+"/"+"Rdt"+globals.getInstance().nrPostazione+".log";
				BufferedReader bufferedReader=new BufferedReader(new FileReader(filename));
				List<String> lines=new ArrayList<String>();
				String line;
				while ((line=bufferedReader.readLine())!=null) lines.add(line);
				bufferedReader.close();
				// Only a missing file is handled here; other read errors reach the outer catch.
				cauList=lines.toArray(new String[0]);
			} catch (FileNotFoundException e) {
				// no log file: nothing to show
			}
			break;
		case 115:
		case 1007:
			cauList=g.difDescr;
			break;
		case 180: 
            cauList=new String[g.lstMac.size()];
            for (int i = 0; i < g.lstMac.size(); i++) cauList[i]=g.lstMac.get(i).macchina+" "+g.lstMac.get(i).descrizione;			
			break;
		case 1001:
			cauList=new String[g.macchine.size()];
			for (int i = 0; i < g.macchine.size(); i++) cauList[i]=g.macchine.get(i);
			break;
		case 1002: 
			cauList=g.lingue;
			break;
		case 1003: 
			cauList=g.funzioni;
			break;
		case 1005: 
			cauList=g.utilita;
			break;
		case 1006: 
			cauList=g.emulatore;
			break;
		default:
			switch(g.macSel.tipo) {
			case 1:
				switch(g.tipoLista) {
				case 1: 
					// Skips the first 7 stop descriptions, so ferDescr needs at least 7 entries;
					// with 10 entries the list shows indexes 7 to 9.
					cauList=new String[g.ferDescr.length-7];
					System.arraycopy(g.ferDescr, 7, cauList, 0, g.ferDescr.length-7); 
					break;
				case 6:
					cauList=g.fnzPezza;
					break;
				case 16:
	                cauList=new String[g.lstPezzeTel.size()];
	                for (int i = 0; i < g.lstPezzeTel.size(); i++) cauList[i]=g.lstPezzeTel.get(i).xLista;			
					break;
				case 17:
				case 812:
	                cauList=new String[g.lstSubbi.size()];
	                for (int i = 0; i < g.lstSubbi.size(); i++) cauList[i]=g.lstSubbi.get(i).xLista;			
					break;
				case 811:
				case 813:
				case 815: {
	                String[] cauList1=new String[g.lstPezzeTel.size()];
	                num=0;
	                // Keeps only pieces on the selected subbio; e.g. 5 pieces with 2 matching give
	                // a 2-row list after the trimmed copy below.
	                for (int i = 0; i < g.lstPezzeTel.size(); i++) if (g.lstPezzeTel.get(i).subbio==g.subbioSel) cauList1[num++]=g.lstPezzeTel.get(i).xLista;			
	                cauList=new String[num];
	                System.arraycopy(cauList1, 0, cauList, 0, num);
					break;
				}
				}
				break;
			case 2:
				switch(g.tipoLista) {
				case 1: 
					// Same as machine type 1 but skipping the first 9 descriptions.
					cauList=new String[g.ferDescr.length-9];
					System.arraycopy(g.ferDescr, 9, cauList, 0, g.ferDescr.length-9); 
					break;
				case 202: {
		            List<clsDatiDspFil> list=g.lstDspFil;
		            cauList=new String[list.size()];
		            for (int i = 0; i < list.size(); ++i) {
		            	clsDatiDspFil dsp=list.get(i);
		            	cauList[i]=g.nomi[137]+" "+g.cod_dsp_fil(dsp.dsp, dsp.sigla)+" - "+g.nomi[130]+" "+dsp.articolo+"/"+dsp.colore;
		            }
		            break;
				}
				}
				break;
			case 3:
				switch(g.tipoLista) {
				case 1:
				case 80:
					// Skips only the first description.
					cauList=new String[g.ferDescr.length-1];
					System.arraycopy(g.ferDescr, 1, cauList, 0, g.ferDescr.length-1); 
					// The stop note is cleared each time this list opens.
					g.macSel.datiFer.note="";
					if (g.prm.lineeMaiano) {
						// The NOTE button clears the field and opens the soft keyboard.
						g.add_button(this, layout, 1, "NOTE", Color.GREEN, g.FONT_VERYSMALL, 0, 0, 15, 10, new NoteFermataHandler(), null);
						note=g.add_EditText(this, layout, 1, "", g.FONT_EXTRASMALL, 15, 2, 70, 8, false, false, false);
						note.setMaxLines(1);
						note.addTextChangedListener(new TextWatcher() {

					            @Override
					            public void onTextChanged(CharSequence s, int start, int before, int count) {

					            }

					            @Override
					            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					            }

					            @Override
					            public void afterTextChanged(Editable s) {
					                // A note is committed only when the last typed character is a
					                // newline, and the stored text includes that newline.
					                if ( s != null && s.length()>0 && (s.charAt(s.length() - 1) == '\n')) {
					                    // Code 1 stores the note on the machine's stop data, code
					                    // 80 on the selected stop as its new note.
					                    if (g.tipoLista==1) {
					                    	g.macSel.datiFer.note=note.getText().toString();
					                    } else {
					                    	g.ferSel.noteNuove=note.getText().toString();
					                    }
					                    txtNote.setText(note.getText().toString());
					        			// Clearing the field calls afterTextChanged again with
					        			// empty text, which the length check ignores.
					        			note.setText("");
					        			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					        			imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
					                }
					            }
					        });					
						txtNote=g.add_TextView(this, layout, 0, "", g.FONT_EXTRASMALL, 0, 90, 100, 90, true, false, true);
						// For code 80 the selected stop's existing note is shown under the list.
						if (g.tipoLista==80) txtNote.setText(g.ferSel.note);
					}
					break;
				case 8: 
		 			 cauList=g.lstDspCar.toArray(new String[0]);
		             break;
				case 204:
		            cauList=new String[g.lstDspFin.size()];
		            for (int i = 0; i < g.lstDspFin.size(); ++i) {
		            	clsDatiDspFin dsp=g.lstDspFin.get(i);
		            	cauList[i]=g.nomi[137]+" "+g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg)+" - "+g.nomi[131]+" "+dsp.lavDescr+" - "+g.nomi[130]+" "+dsp.articolo+"/"+dsp.colore;
		            }
		            break;
				case 9:
				case 84:
					// Waiting text, hidden by runnable1 once the list is filled.
					txtAttesa=g.add_TextView(this, layout, 4, g.nomi[117], g.FONT_VERY_LARGE, 10, 40, 80, 30, true, true, true);
					// cauList stays null here, so the list is filled only by runnable1.
					g.arma_timer(handler1, runnable1, interval1);
					break;
				case 79:
					// Like 9 and 84, the rows are built later, here by runnable2.
					g.arma_timer(handler2, runnable2, interval2);
					break;
				case 90:
					cauList=new String[g.macSel.lstLavDescr.length];
					if (g.macSel.lstLavDescr.length>0) System.arraycopy(g.macSel.lstLavDescr, 0, cauList, 0, g.macSel.lstLavDescr.length);
					break;
				case 97:
					// Skips the first 2 defect descriptions, so difFinDescr needs at least 2
					// entries.
					cauList=new String[g.difFinDescr.length-2];
					System.arraycopy(g.difFinDescr, 2, cauList, 0, g.difFinDescr.length-2); 
					break;
				}
				break;
			case 4:
				switch(g.tipoLista) {
				case 1:
					cauList=new String[g.ferDescr1.length];
					System.arraycopy(g.ferDescr1, 0, cauList, 0, g.ferDescr1.length);
					break;
				case 15:
				case 301:
				case 305:
					if (g.macSel.isOrditoio) {
						 String[] cauList1=new String[g.macSel.lstGrp.size()];
						 num=0;
						 for (int i = 0; i < g.macSel.lstGrp.size(); i++) {
					         // Code 305 keeps groups already in orditura, and only those marked
					         // sospeso; codes 15 and 301 keep groups not yet in orditura.
					         if(	(g.tipoLista!=305 && !g.macSel.lstGrp.get(i).inOrditura) ||
					        	(g.tipoLista==305 && g.macSel.lstGrp.get(i).inOrditura)
					           ) {
					           	clsGrpPre grp=g.macSel.lstGrp.get(i);
					           	if (g.tipoLista!=305 || grp.sospeso) {
					           		// A group with one subbio shows that subbio's code; with
					           		// several it shows the count, e.g. 3 subbi give "3 " followed
					           		// by nomi[268].
					           		cauList1[num]=grp.grp+" : "+((grp.lstSub.size()==1)?(g.nomi[71]+" "+grp.lstSub.get(0).subbio):((grp.lstSub.size()+" ")+g.nomi[268]))+" - "+g.nomi[72]+" "+grp.art.trim()+" - "+g.nomi[96]+" "+String.valueOf(grp.Fili)+" - "+g.nomi[49]+" "+String.valueOf(grp.mt);
	                                // The planned start is appended only when inizioPrev is set.
	                                if (!grp.inizioPrev.equals("")) {
	                                	 cauList1[num]=cauList1[num]+
	                                			 " - "+g.nomi[114]+" "+g.format_data_ora_meno(grp.inizioPrev, true, false);
	                                }
	                              num++;
						       	}
					         }
						 }
		            	 // With no matching groups cauList stays null and the list is left without
		            	 // an adapter.
		            	 if (num>0) {
		            		 cauList=new String[num];
		           	         System.arraycopy(cauList1, 0, cauList, 0, num); 
		            	 }
					 } else if (g.macSel.isIncorsatrice) {
						 cauList=g.lstSubbiDaIncorsare;
					 }
					break;
				case 302:
					cauList=new String[g.macSel.grp.lstSub.size()];
					for (int i = 0; i < g.macSel.grp.lstSub.size(); i++) {
						clsSubPre sub=g.macSel.grp.lstSub.get(i);
						cauList[i]=sub.subbio+" : "+ g.nomi[72]+" "+sub.articolo.trim()+" - "+g.nomi[96]+" "+String.valueOf(sub.fili)+" - "+g.nomi[49]+" "+String.valueOf(sub.metri);
						// Subbi marked Ordito get the nomi[179] label in parentheses.
						if (sub.Ordito) cauList[i]=cauList[i]+" ("+g.nomi[179]+")";
					}
					break;
				case 303:
					cauList=new String[g.macSel.fasiXlista.length];
					System.arraycopy(g.macSel.fasiXlista, 0, cauList, 0, g.macSel.fasiXlista.length); 
					break;
				case 307: {
					String[] cauList1=new String[g.macSel.grp.lstSub.size()];
					num=0;
					for (int i = 0; i < g.macSel.grp.lstSub.size(); i++) {
						clsSubPre sub=g.macSel.grp.lstSub.get(i);
						// Code 307 lists only subbi not yet Ordito.
						if (!sub.Ordito) {
							cauList1[num]=sub.subbio+" : "+g.nomi[72]+" "+sub.articolo.trim()+" - "+g.nomi[96]+" "+String.valueOf(sub.fili)+" - "+g.nomi[49]+" "+String.valueOf(sub.metri);
	                        num++;
						}
					}
	            	 if (num>0) {
	            		 cauList=new String[num];
	           	         System.arraycopy(cauList1, 0, cauList, 0, num); 
	            	 }
					break;
				}
				}
				break;
			case 5:
                switch (g.tipoLista) {
			    case 3: {
			    	String[] cauList1=new String[g.macSel.datiPez.lstDifetti.size()];
			    	num=0;
					// Walks the defects from last to first, so the latest one comes first, keeping
					// only open defects of tipo 2.
					for (int i=g.macSel.datiPez.lstDifetti.size()-1; i>=0; i--) { //difetti
						clsDatiDifetti dif=g.macSel.datiPez.lstDifetti.get(i);
						if (dif.tipo==2 && dif.aperto) {
						  cauList1[num++]=g.macSel.datiPez.lstDifetti.get(i).xLista;
						}
					}
	            	 if (num>0) {
	            		 cauList=new String[num];
	           	         System.arraycopy(cauList1, 0, cauList, 0, num); 
	            	 }
			    	break;
			    }
			    case 4:
			    case 5:
					cauList=new String[g.macSel.datiPez.lstDifetti.size()];
					num=0;
					// All defects, latest first, with no filter.
					for (int i=g.macSel.datiPez.lstDifetti.size()-1; i>=0; i--) { //difetti
						cauList[num++]=g.macSel.datiPez.lstDifetti.get(i).xLista;
					}
					break;
                }
				break;
    		}
			break;
		}
		
		// Shows the rows now unless this is code 0 in lineeMaiano mode on a linea12MaianoPacchi
		// machine; null arrays are never passed.
		if ((g.tipoLista!=0 || !g.prm.lineeMaiano || !g.macSel.linea12MaianoPacchi) && cauList!=null) {
			 init_cauList(cauList);
		}
		
		// The exit button sits top right, beside the title.
		g.add_button(this, layout, 1, g.nomi[53], Color.RED, g.FONT_SMALL, 85, 0, 15, 10, new MyExitHandler(), null);       		
		if (g.tipoLista==107) {
			// Only the log view gets the delete button.
			g.add_button(this, layout, 1, g.nomi[104], Color.RED, g.FONT_SMALL, 0, 0, 15, 10, new CancellaLogHandler(), null);       		
		}
		
		} catch (Exception ex) {
			globals.getInstance().writeError("Fatal ActivityLista crea_layout", ex.toString());
		}
	}

	/**
	 * Binds the rows to the ListView and sets the click behaviour; called from crea_layout or from
	 * a polling runnable once data is ready.
	 */
	private void init_cauList(String[] myList) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mylist, myList)		
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view.findViewById(android.R.id.text1);
				// Applied on every getView because row views are recycled.
				tv.setTextSize(g.FONT_VERYSMALL);
				return view;
			  }
			};
		list.setAdapter(adapter);
		list.setDividerHeight(4);
		list.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
		list.setVerticalScrollBarEnabled(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// Code 8 is view-only: clicks are ignored.
				if (g.tipoLista!=8) {
					g.itemSel=position;
					if (g.tipoLista==115 || g.tipoLista==1007) {
		    	        // The row position indexes g.lstCauDif directly, so its order must match
		    	        // the difDescr rows shown.
		    	        clsCauDif cau=g.lstCauDif.get(position);
		    	        g.punti=cau.punti;
		    	        descr=cau.descr;
                        // The points and +1 buttons are created on the first click only; later
                        // clicks just relabel btnPunti.
                        if (btnPunti==null) {
		    	            btnPunti=g.add_button(ActivityLista.this, layout, 1, "", Color.GREEN, g.FONT_EXTRASMALL, 0, 90, 50, 10, new MyPuntiHandler(), null);
		    				g.add_button(ActivityLista.this, layout, 1, "+1", Color.CYAN, g.FONT_SMALL, 55, 90, 10, 10, new MyAddHandler(), null);
                        }
                        btnPunti.setText(descr+" "+g.nomi[28]+String.valueOf(cau.punti));
				    } else {
					    g.writeError("Lista", "Selezionato item "+String.valueOf(g.itemSel));
		    	        // The caller reads g.itemSel and g.itemValue after RESULT_OK.
		    	        g.itemValue= (String)list.getItemAtPosition(position);
		                Intent intent=new Intent();
		                setResult(RESULT_OK, intent);
		                finish();
				    }
				}
			}
		});
	}
	
	/**
	 * Leaves without a selection and stops all three pollers so none re-arms after finish.
	 */
	class MyExitHandler implements View.OnClickListener {
		public void onClick(View v) {
			// the lists still waiting for their data stop polling
			handler1.removeCallbacks(runnable1);
			handler2.removeCallbacks(runnable2);
			handler3.removeCallbacks(runnable3);
            Intent intent=new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
		}
	}
	
	/**
	 * Starts a fresh note: clears both the field and the stored note before showing the keyboard.
	 */
	class NoteFermataHandler implements View.OnClickListener {
		public void onClick(View v) {
			note.requestFocus();
			note.setText("");
			if (g.tipoLista==1) {
				g.macSel.datiFer.note="";
			} else {
				g.ferSel.noteNuove="";
			}
			InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(note,InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Deletes this station's log file and closes; if the file does not exist nothing happens and
	 * the list stays open.
	 */
	class CancellaLogHandler implements View.OnClickListener {
		public void onClick(View v) {
			File file = new File(g.DB_PATH,"Rdt" + g.nrPostazione + ".log");
			if (file.exists()) {
				file.delete();
				globals.getInstance().myToast(ActivityLista.this, g.nomi[160]);
	            Intent intent=new Intent();
	            setResult(RESULT_CANCELED, intent);
	            finish();
			}
		}
	}
	
	/**
	 * Returns the row picked earlier with the chosen points appended, using g.itemSel from the
	 * last click.
	 */
	class MyPuntiHandler implements View.OnClickListener {
		public void onClick(View v) {
            g.itemValue= (String)list.getItemAtPosition(g.itemSel)+" - "+g.nomi[28]+String.valueOf(g.punti);
	        Intent intent=new Intent();
	        setResult(RESULT_OK, intent);
	        finish();
	    }
	}

	class MyAddHandler implements View.OnClickListener {
		public void onClick(View v) {
			g.punti++;
			// Points cycle from 1 to 4: pressing at 4 gives 1, pressing at 2 gives 3.
			if (g.punti>4) g.punti=1;
            btnPunti.setText(descr+" "+g.nomi[28]+String.valueOf(g.punti));
	    }
	}

}
