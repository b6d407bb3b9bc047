package com.example.rdttel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Input test screen with 12 digital inputs and up to 4 counters. The values are polled every
 * interval ms while the runnable keeps re-arming itself.
 */
public class ActivityTexInput extends Activity {
    ListView list=null;
	String title;
    /* Layout */
    RelativeLayout layout; 
    globals g;    

    private Button btnInp[] = new Button[12];
	private TextView txtInp[] = new TextView[12];
	private TextView txtCnt[] = new TextView[4];
	private TextView valCnt[] = new TextView[4];
	private TextView txtEnc;
	private TextView txtNon;
	
	private CheckBox chkTutti;
	
	private int nrMacchine;
	
	final private int interval = 1000; // 1000 millisecondi (1 secondo)
	
	private Handler handler = new Handler(); 	

	protected void onCreate(Bundle savedInstanceState) {
		try {	
			super.onCreate(savedInstanceState);
	    	
			layout = new RelativeLayout(this);
		    setContentView(layout);		    
	    
		    /* assegno a g il riferimento (globale) a globals */
		    g=globals.getInstance();

		    // With no machines configured, 4 emulated machines are shown. More than 4 would
		    // overrun txtCnt and valCnt, which have 4 slots.
		    nrMacchine = g.lstMac.size()==0?4:g.lstMac.size();
		    
		    g.writeError("Nr mac", String.valueOf(nrMacchine));
		    
		    /* Crea layout grafico */		    
		    crea_layout();

		    /* Imposta landscape */
		    if (costanti.Emulatore || g.isLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	//landscape!!!
		} catch (Exception ex) {globals.getInstance().writeError("Fatal ActivityTexInput onCreate", ex.toString());}
	}    

	private void crea_layout() {
		try {			
		    int x, y;
		    int size = g.FONT_SMALL;
		    
		    /* Mette titolo */		    
		    TextView txt1 = g.add_TextView(this,layout,0, g.nomi[87], size,	0, 0, 100, 10,false,false,true);
		    txt1.setBackgroundColor(Color.CYAN);
		    
		    if (g.tipoMacchine==1) {
		    	String input="0,3,6,9="+g.nomi[61]+"/"+g.nomi[60]+" - 1,4,7,10="+g.nomi[179]+" - 2,5,8,11="+g.nomi[57]; 
			    txt1 = g.add_TextView(this,layout,0, input, g.FONT_EXTRASMALL, 	0, 8, 100, 5,false,false,true);
			    txt1.setBackgroundColor(Color.CYAN);
		    } else if (g.tipoMacchine==3) {
		    	String input="0,3,6,9="+g.nomi[61]; 
			    txt1 = g.add_TextView(this,layout,0, input, g.FONT_EXTRASMALL, 	0, 8, 100, 5,false,false,true);
			    txt1.setBackgroundColor(Color.CYAN);
		    }
		    
		    
		    /* Mette input */
		    int height = 7;
		    // Lays the 12 inputs out as 3 columns of 4: j=5 gives column 1, row 1, so x=30 and
		    // y=13+7=20.
		    for (int j=0; j<12; j++) {
		    	x=j/4;
		    	y=j%4;
	    		txtInp[j] = g.add_TextView(this,layout,j,"", g.FONT_VERYSMALL, 0+x*30, 13+y*height, 15, height,true,false,true);
		    	btnInp[j] = g.add_button(this, layout,  1, "", Color.RED, g.FONT_VERYSMALL, 15+x*30, 13+y*height, 10, height, null,null);
			}    
		    
		    /* Intestazione contatori */
		    TextView txt2 = g.add_TextView(this,layout,0,g.nomi[88], size,	0, 40, 100, 10,false,false,true);
		    txt2.setBackgroundColor(Color.CYAN);
		    
		    // Lays the counters out as 2 columns of 2: i=3 gives x=60 and y=52+7=59. All 4 are made,
		    // because a machine's board slot (indiceScheda) can be higher than its list position.
		    for (int i=0; i<4; i++) {
			    x=i/2;
		    	y=i%2;
	    		txtCnt[i] = g.add_TextView(this,layout, i, "", g.FONT_VERYSMALL, 0+x*60, 52+y*height, 20, 10,true,false,true);
	    		valCnt[i] = g.add_TextView(this,layout, i, "", g.FONT_SMALL, 20+x*60, 50+y*height, 30, 10,false,false,false);
		    }
		    
		    /* Intesta contatori con nome macchina */
		    for (int i=0; i<nrMacchine; i++) {
		    	/* Per emulazione macchina, nrMacchine=4 */
		    	int myPos; String myMac;
		    	// Emulated machines use slot i directly and are labelled Mac.1 to Mac.4.
		    	if (g.lstMac.size()==0) {
		    		myPos=i;
		    		myMac="Mac."+ String.valueOf(i+1);
		    		g.writeError("Mac " + String.valueOf(i), String.valueOf(myPos) + " - " + String.valueOf(myMac));
		    	} else {
		    		// indiceScheda picks the slot and must be 0..3. The machine owns inputs
		    		// myPos*3 to myPos*3+2, so myPos=2 labels inputs 6, 7 and 8.
		    		myPos = g.lstMac.get(i).indiceScheda;
			    	myMac = g.lstMac.get(i).macchina;		    		
		    	}

		    	/* Scrive intestazioni */
		    	for (int j=0; j<3; j++) txtInp[myPos*3+j].setText(String.valueOf(myPos*3+j) + "-" + myMac);		    		
		    	txtCnt[myPos].setText(String.valueOf(myPos) + "-" + myMac);		    	
		    }
		    		    
		    /* Intestazione contatore */		    
		    TextView txt3 = g.add_TextView(this,layout,0,g.nomi[89], size, 0, 70, 100, 10,false,false,true);
		    txt3.setBackgroundColor(Color.CYAN);
		    
		    /* Display contatore */
		    txtEnc = g.add_TextView(this,layout,30,"", size, 10, 80, 50, 10,false,false,true);
		    
		    /* Abilita test solo se e' stato letto correttamente il contatore!! */
		    txtNon = g.add_TextView(this,layout, 60,g.nomi[66], g.FONT_SMALL, 	0, 0, 100, 100, true, true, true);		
		    txtNon.setVisibility(View.INVISIBLE);

		    /* Sceglie se test su tutti i digitali */
		    chkTutti=g.add_CheckBox(this,layout, 2,g.nomi[209], size, 	5, 90, 60, 10,false);
		    chkTutti.setOnClickListener(new chkTuttiClickHandler());

		    /* Esci */
		    g.add_button(this, layout, 1, g.nomi[53], Color.RED, size, 70, 90, 25, 10, new MyClickHandler(),null);
		    
		    /* Visualizza valori */
		    update_valori();
		    
		    /* Arma timer */
			g.arma_timer(handler, runnable, interval);
	
		} catch (Exception ex) {globals.getInstance().writeError("Fatal ActivityTexInput crea_layout", ex.toString());}
	}
	
	/**
	 * Re-arms itself after every run, even when the update threw, so polling continues after an
	 * error, until the exit button removes it.
	 */
	private Runnable runnable = new Runnable() {

	    @Override
	    public void run() {
	        try{
	    		update_valori();  
	        } catch(Exception e){
	        	g.writeError("Fatal ActivityTexInput Handler ", e.toString());
	        }
	        g.arma_timer(handler, runnable, interval);
	    }

	};
	
	/**
	 * Shows all 12 inputs of g.inp and all 4 counters of g.cnt, whichever board slots the machines
	 * use.
	 */
	private void update_valori() {
		/* Solo se USB agganciata o emulatore */
		if (g.USBattached || costanti.EmulatoreMacchina) {
			chkTutti.setVisibility(View.VISIBLE);
			txtNon.setVisibility(View.INVISIBLE);
			
			/* Test su tutti gli input */
			for (int i=0; i<12; i++) {				
				// An input value of 0 shows green; any other value shows red.
				btnInp[i].setBackgroundColor(g.inp[i]==0?Color.GREEN:Color.RED);
			}
			
			for (int i=0; i<4; i++) {
				valCnt[i].setText(String.valueOf(g.cnt[i]));
			}
			
			/* Display contatore */
			txtEnc.setText(String.valueOf(g.enc));
		} else {
			chkTutti.setVisibility(View.INVISIBLE);
			txtNon.setVisibility(View.VISIBLE);						
		}
	}
	
	
	class MyClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			// Clears TestTutti on exit, so the all-inputs test does not stay on after this screen
			// closes, and stops the polling runnable.
			g.TestTutti = false;
			handler.removeCallbacks(runnable);
			finish();
		}
	}

	class chkTuttiClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			// TestTutti follows the checkbox state on every click.
			if (chkTutti.isChecked()) {	
				g.TestTutti = true;
			} else {
				g.TestTutti = false;				
			}
		}
	}
	
};
