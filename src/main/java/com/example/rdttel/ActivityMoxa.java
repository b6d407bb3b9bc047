/*
 * Shows the state of one or two Modbus devices held in g.macSel.modBus: slave address, connection
 * flag and the listaValori text. A second device is shown only when g.isMoxaN is set. The READ
 * button calls display_input again, which copies whatever strings globals holds at that moment;
 * nothing is queried from the device here. In emulator mode a fixed sample string is shown
 * instead.
 */
package com.example.rdttel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityMoxa extends Activity {
    ListView list=null;
	String title;
    /* Buttons */
    private static int BTN_READ  =  1;
    private static int BTN_ESCI  =  2;
    
	/* Keyboard */
	static final int KEY_UP= 10;
	static final int KEY_BKS= 11 ;
	static final int KEY_DWN= 12;
	static final int KEY_PUNTO= 13;

    /* Layout */
    RelativeLayout layout; 
    globals g;    
    
	/**
	 * txt[1] is created only when g.isMoxaN is set, and display_input checks the same flag before
	 * touching it, so the two must agree.
	 */
	private TextView txt[] = new TextView[2];
	
	protected void onCreate(Bundle savedInstanceState) {
		try {	
			super.onCreate(savedInstanceState);
	
			/* Crea layout */
			layout = new RelativeLayout(this);
		    setContentView(layout);		    
		    
		    /* assegno a g il riferimento (globale) a globals */
		    g=globals.getInstance();

		    /* crea il layout */
		    crea_layout();

		    /* Imposta landscape */
		    if (costanti.Emulatore || g.isLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	// landscape!!!
		} catch (Exception ex) {globals.getInstance().writeError("Fatal ActivityModBus onCreate", ex.toString());}
	}    

	/**
	 * Needs g to be assigned first, which onCreate does before calling it.
	 */
	private void crea_layout() {
		try {			
		    int size = g.FONT_SMALL;
		    
		    /* Mette titolo */
		    TextView txt1 = g.add_TextView(this,layout,0,"Scheda MOXA", size, 0, 0, 100, 10,true,false,true);
		    txt1.setBackgroundColor(Color.CYAN);
		    
		    // MOXA #1
		    g.add_TextView(this,layout,1,g.macSel.modBus.get(0).slaveAddress, g.FONT_VERYSMALL, 5, 10, 25, 10,true,true,true);
		    g.add_TextView(this,layout,1,g.macSel.modBus.get(0).isConnected?"CONNESSO":"NON CONNESSO", g.FONT_VERYSMALL, 60, 10, 30, 10,false,false,true);

		    g.add_TextView(this,layout,2,"Valori", g.FONT_SMALL, 5, 20, 15, 10,false,false,true);
		    // Starts empty; display_input fills it at the end of crea_layout.
		    txt[0] = g.add_TextView(this,layout,3,"", g.FONT_VERYSMALL, 20, 20, 80, 10,false,false,true);		//VALORI MOXA #1

		    // MOXA #2
		    if (g.isMoxaN) {
			    // With g.isMoxaN set, modBus must hold at least two entries, or get(1) throws and
			    // the catch stops the layout here.
			    g.add_TextView(this,layout,1,g.macSel.modBus.get(1).slaveAddress, g.FONT_VERYSMALL, 5, 40, 25, 10,true,true,true);
			    g.add_TextView(this,layout,1,g.macSel.modBus.get(1).isConnected?"CONNESSO":"NON CONNESSO", g.FONT_VERYSMALL, 60, 40, 30, 10,false,false,true);
	    		    
			    g.add_TextView(this,layout,2,"Valori", g.FONT_SMALL, 5, 50, 15, 10,false,false,true);
			    txt[1] = g.add_TextView(this,layout,3,"", g.FONT_VERYSMALL, 20, 50, 80, 10,false,false,true);		//VALORI
		    }
		    
		    /* Bottoni */
		    g.add_button(this, layout, BTN_READ, "READ", Color.RED, size,  5, 90, 25, 10, new ReadClickHandler(),null);
		    g.add_button(this, layout, BTN_ESCI, g.nomi[53], Color.RED, size, 70, 90, 25, 10, new EsciClickHandler(),null);
		    
		    /* Visualizza */
		    display_input();
	    	
		} catch (Exception ex) {globals.getInstance().writeError("Fatal ActivityModBus crea_layout", ex.toString());}
	}
					
	/**
	 * Refreshes only the value texts. The address and connection labels keep the state they had
	 * when the layout was built.
	 */
	private void display_input() {
		if (costanti.Emulatore) {
			// Fixed sample of 16 entries, so the layout can be checked without hardware.
			String val="0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false 0=false ";
			txt[0].setText(val);
			if (g.isMoxaN) txt[1].setText(val);
		} else {
			txt[0].setText(g.macSel.modBus.get(0).listaValori);
			if (g.isMoxaN) txt[1].setText(g.macSel.modBus.get(1).listaValori);
		}
	}
	
	class ReadClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			display_input();
		}
	}
	class EsciClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			finish();
		}
	}
	
};
