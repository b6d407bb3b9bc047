/*
 * Builds a static legend screen in code on one RelativeLayout, using the shared globals
 * singleton's add_* helpers to place images, coloured bars, texts and buttons at numeric positions
 * and sizes. The labels come from g.nomi and g.myMsg. Which rows appear depends on g.macSel.tipo
 * and on g.lingua[1]. Nothing is refreshed after onCreate: the "X" strings are fixed sample
 * formats, not live values. Any exception while building is caught and logged through writeError,
 * so a failing helper call leaves the screen partly built instead of crashing the app.
 */
package com.example.rdttel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Keeps no state besides the layout; the only interaction is the exit button.
 */
public class ActivityHelp extends Activity {
	
    /* Layout */
    RelativeLayout layout; 
    
	/**
	 * super.onCreate runs first, then the layout is created and set as the content view before any
	 * helper adds views to it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try  {
			super.onCreate(savedInstanceState);
	    	
			layout = new RelativeLayout(this);
		    setContentView(layout);		    
		    // Colours the decor view rather than the layout, so the area outside the layout uses
		    // the same RGB background from costanti.
		    getWindow().getDecorView().setBackgroundColor(Color.rgb(costanti.sfondo_R, costanti.sfondo_G, costanti.sfondo_B));
		    
		    /* assegno a g il riferimento (globale) a globals */
		    globals g=globals.getInstance();
		    // Used as the row height. The rows themselves are stepped by literal 7s (hIniz, +7,
		    // +14, +21), so changing perc alone would make rows overlap or leave gaps.
		    int perc=7; 
		    // hIniz and hInizP are the shared vertical starting offsets of the upper and lower
		    // blocks of rows.
		    int hIniz = g.hIniz;
		    int hInizP = g.hInizP;
			ImageView img1 = null;
		    
			// CONTATORI senza inganno
		    img1 = g.add_ImageView(this, layout, 3, 3, 0, 0, 5, 5,0);
		    // The helper returns the ImageView; its drawable is set afterwards because 0 is passed
		    // as the image argument.
		    img1.setImageResource(R.drawable.circle_green);
		    // The add_Bar arguments read as x, y, width, height, as the red bar below shows: it
		    // starts at 60 with width 30, and its "100%" label sits at x 90.
		    g.add_Bar(this, layout, android.R.color.black, 2, 5, 1, 5);
		    g.add_TextView(this,layout,2, g.nomi[180], g.FONT_EXTRASMALL, 3, 5, 80, 5,false,false,false);
		    
		    // CONTATORI con inganno
		    img1 = g.add_ImageView(this, layout, 3, 3, 10, 0, 5, 5,0);
		    img1.setImageResource(R.drawable.circle_green);
		    g.add_TextView(this,layout,2, g.nomi[181], g.FONT_EXTRASMALL, 13, 10, 80, 5,false,false,false);		    
		    g.add_Bar(this, layout, android.R.color.black, 12, 5, 1, 10);		    
		    g.add_TextView(this,layout,2, "N", g.FONT_EXTRASMALL, 90, 0, 20, 10,true,false,false);		    
		    g.add_TextView(this,layout,2, g.nomi[182], g.FONT_EXTRASMALL, 85, 5, 15, 5,false,false,false);
		    
		    // ROTAZIONE stanghetta
		    if (g.lingua[1]!=-1) {
		    	g.add_ImageView(this, layout, 1002, 3, 75, 0, 15, 8, g.linguaResource);
			    g.add_Bar(this, layout, android.R.color.black, 82, 7, 1, 12);
			    g.add_TextView(this,layout,2, g.nomi[183], g.FONT_EXTRASMALL, 65, 15, 35, 5,false,false,false);		    
		    }
		    			    
		    // RPM		    
		    g.add_TextViewColor(this,layout,3, g.myMsg(76), g.FONT_SMALL, 5, hIniz, 40, perc,false,false,false,Color.BLUE);		    
		    g.add_TextViewColor(this,layout,3, "X", g.FONT_SMALL, 30, hIniz, 10, perc,false,false,false,Color.BLUE);		    
		    // Type 2 uses message 201; every other type uses 74.
		    g.add_TextViewColor(this,layout,7, g.myMsg(g.macSel.tipo==2?201:74), g.FONT_SMALL, 5, hIniz+7, 40, perc,false,false,false,Color.BLUE);
		    g.add_TextViewColor(this,layout,7, g.nomi[186], g.FONT_EXTRASMALL, 30, hIniz+7, 60, perc,false,false,false,Color.BLUE);
		    g.add_TextViewColor(this,layout,3, g.nomi[187], g.FONT_EXTRASMALL, 50, hIniz, 25, perc,false,false,false,Color.BLUE);
		    g.add_TextViewColor(this,layout,3, g.nomi[188], g.FONT_EXTRASMALL, 75, hIniz, 25, perc,false,false,false,Color.BLUE);
		    
		    // GIRI testa		    
		    g.add_TextViewColor(this,layout,4, g.myMsg(79), g.FONT_SMALL, 5, hIniz+14, 40, perc,false,false,false,Color.BLUE);
		    
		    int idMsg=0;
		    // Example: tipo 1 gives 189, tipo 2 gives 218, and 3, 4 or any other value falls back
		    // to 79.
		    if (g.macSel.tipo==1) idMsg=189; else if (g.macSel.tipo==2) idMsg=218; else idMsg=79; 
		    g.add_TextViewColor(this,layout,4, g.nomi[idMsg], g.FONT_EXTRASMALL, 30, hIniz+14, 75, perc,false,false,false,Color.BLUE);		    

		    g.add_TextViewColor(this,layout,4, g.myMsg(78), g.FONT_SMALL, 5, hIniz+21, 40, perc,false,false,false,Color.BLUE);		    
		    // Only tipo 1 uses 190; all other types use 191.
		    idMsg=(g.macSel.tipo==1)?190:191;
		    g.add_TextViewColor(this,layout,4, g.nomi[idMsg], g.FONT_EXTRASMALL, 30, hIniz+21, 75, perc,false,false,false,Color.BLUE);

		    // Red bar from x 60 to 90. Its label is placed 3 units higher so that it lines up with
		    // the bar.
		    g.add_Bar(this, layout, android.R.color.holo_red_dark,60, hIniz+21,30, 3);
		    g.add_TextView(this,layout,7, "100%", g.FONT_EXTRASMALL, 90, hIniz+21-3, 10, perc,false,false,false);
		    
		    // INCREMENTO
		    g.add_Bar(this, layout, android.R.color.holo_green_dark,60, hInizP+14,20, 3);
		    // The green bar covers x 60..80 and the red one covers 80..100. The text below starts
		    // at hInizP+14+3, just under both bars.
		    g.add_Bar(this, layout, android.R.color.holo_red_dark,80, hInizP+14,20, 3);		    
		    // tipo 1 shows nomi[196]; any other type shows nomi[216].
		    g.add_TextView(this,layout,4, g.nomi[g.macSel.tipo==1?196:216], g.FONT_EXTRASMALL, 60, hInizP+14+3, 40, perc,false,false,false);

			Button btn[] = new Button[4];		    
		    
		    // Only the rows specific to each type are added here. A type outside 1..4 hits default
		    // and gets just the common rows above plus the exit button.
		    switch (g.macSel.tipo) {
		    	default: break;
		    	
			    case 1:
			    	/* Gira telai */
			    	for (int i=0; i<2; i++) {    	
			    		// Reads the first two entries of g.lstMac; with fewer entries, get throws,
			    		// the outer catch logs it, and the rest of the screen, including the exit
			    		// button, is not added. x is i*25+2, giving 2 and 27.
			    		btn[i] = g.add_button(this, layout, i, g.lstMac.get(i).macchina, Color.YELLOW, g.FONT_SMALL,	(i*25)+2, 18, 22, 10, null,null);
			    		g.add_TextView(this,layout,12, g.nomi[184], g.FONT_EXTRASMALL, 45, 20, 50, 5,false,false,false);		    			
			    		g.add_TextView(this,layout,12, g.nomi[185], g.FONT_EXTRASMALL, 45, 23, 50, 5,false,false,false);		    			
			    	}
			    	// The first machine button is drawn green, unlike the yellow second one.
			    	btn[0].setBackgroundColor(Color.GREEN);
			    
			    	/* Colore velocita' */
			    	g.add_Bar(this, layout, android.R.color.holo_green_dark, 60, hIniz+21+4,20, 3);
				    // Second bar 4 units under the red speed bar: green from 60 to 80, with its
				    // label at x 80.
				    g.add_TextView(this,layout,7, g.nomi[191], g.FONT_EXTRASMALL, 80, hIniz+21+4-3, 10, perc,false,false,false);
				    
			    	/* Soft */
				    g.add_TextView(this,layout,5, g.myMsg(71), g.FONT_SMALL, 5, hInizP, 40, perc,false,false,false);
					// Placeholder showing the width of the value; this screen never fills in real
					// data.
					g.add_TextView(this,layout,5, "XXXXX", g.FONT_SMALL, 30, hInizP, 60, perc,false,false,false);
					g.add_TextView(this,layout,3, g.nomi[187], g.FONT_EXTRASMALL, 50, hInizP, 25, perc,false,false,false);
					g.add_TextView(this,layout,3, g.nomi[188], g.FONT_EXTRASMALL, 75, hInizP, 25, perc,false,false,false);
					
				    /* Velocita' rotoli */
				    g.add_TextView(this,layout,6, g.myMsg(70), g.FONT_SMALL, 5, hInizP+perc, 40, perc,false,false,false);
					g.add_TextView(this,layout,6, "XXXXX", g.FONT_SMALL, 30, hInizP+perc, 20, perc,false,false,false);
					g.add_TextView(this,layout,4, g.nomi[192], g.FONT_EXTRASMALL, 60, hInizP+perc, 40, perc,false,false,false);

					/* Asc rotoli */
				    g.add_TextView(this,layout,7, g.myMsg(74), g.FONT_SMALL, 5, hInizP+14, 40, perc,false,false,false);
					g.add_TextView(this,layout,7, g.nomi[193], g.FONT_EXTRASMALL, 30, hInizP+14, 60, perc,false,false,false);
					g.add_TextView(this,layout,7, g.nomi[194], g.FONT_EXTRASMALL, 70, hInizP+14-3, 10, perc,false,false,false);
					g.add_TextView(this,layout,7, g.nomi[195], g.FONT_EXTRASMALL, 85, hInizP+14-3, 15, perc,false,false,false);
					
					/* Velocita' testa */
				    g.add_TextView(this,layout,4, g.myMsg(72), g.FONT_VERYSMALL, 5, hInizP+21, 40, perc,false,false,false);
					// This row uses FONT_VERYSMALL, a smaller font than its neighbours.
					g.add_TextView(this,layout,4, g.nomi[199], g.FONT_VERYSMALL, 30, hInizP+21, 60, perc,false,false,false);

					/* Incremento testa */
				    g.add_TextView(this,layout,4, g.myMsg(79), g.FONT_SMALL, 5, hInizP+28-2, 40, perc,false,false,false);
					// The row sits at hInizP+26 instead of +28, pulled up by 2.
					g.add_TextView(this,layout,4, g.nomi[189], g.FONT_EXTRASMALL, 30, hInizP+28-2, 60, perc,false,false,false);
					
					/* Frase */
				    g.add_TextView(this,layout,4, g.nomi[197], g.FONT_EXTRASMALL, 0, 90, 80, 5,false,false,false);
				    // Two footer lines at y 90 and 95 on the left, beside the exit button.
				    g.add_TextView(this,layout,4, g.nomi[198], g.FONT_EXTRASMALL, 0, 95, 80, 5,false,false,false);
				    
				    break;
				    
			    case 2:
			    // Types 2 and 3 share this layout; only the row at hInizP+14 differs, and tipo 2
			    // also gets an extra row at hInizP+28.
			    case 3:
			    	/* Soft */
				    g.add_TextView(this,layout,6, g.myMsg(131), g.FONT_SMALL, 5, hInizP, 40, perc,false,false,false);
					g.add_TextView(this,layout,5, "XXXXXXXXXXX", g.FONT_SMALL, 30, hInizP, 60, perc,false,false,false);

				    /* Velocita' rotoli */
				    g.add_TextView(this,layout,6, g.myMsg(132), g.FONT_SMALL, 5, hInizP+perc, 40, perc,false,false,false);
					g.add_TextView(this,layout,5, "XXXXX", g.FONT_SMALL, 30, hInizP+perc, 60, perc,false,false,false);

					/* RPM */				    
				    g.add_TextView(this,layout,4, g.myMsg(130), g.FONT_SMALL, 5, hInizP+21, 40, perc,false,false,false);
					g.add_TextView(this,layout,5, "XXXXXXXX / XXXXXX", g.FONT_SMALL, 30, hInizP+21, 60, perc,false,false,false);
				
					/* Asc macchina */
					if (g.macSel.tipo==2) {    	
					    // Only tipo 2 reaches this branch; tipo 3 takes the else.
					    g.add_TextView(this,layout,6, g.myMsg(201), g.FONT_SMALL, 5, hInizP+14, 40, perc,false,false,false);
						g.add_TextView(this,layout,5, g.nomi[217], g.FONT_SMALL, 30, hInizP+14, 60, perc,false,false,false);
				
						g.add_TextView(this,layout,4, g.nomi[202]+"/"+g.nomi[206]+":", g.FONT_SMALL, 5, hInizP+28, 40, perc,false,false,false);
						g.add_TextView(this,layout,5, "XXXXX / XXX", g.FONT_SMALL, 30, hInizP+28, 60, perc,false,false,false);
					} else {			    
					    g.add_TextView(this,layout,6, g.myMsg(74), g.FONT_SMALL, 5, hInizP+14, 40, perc,false,false,false);
						g.add_TextView(this,layout,5, g.nomi[215], g.FONT_SMALL, 30, hInizP+14, 60, perc,false,false,false);				
					}					
					break;
					
				case 4:
					/* Soft */
				    g.add_TextView(this,layout,6, g.myMsg(289), g.FONT_SMALL, 5, hInizP, 40, perc,false,false,false);
					g.add_TextView(this,layout,5, "XXXXX", g.FONT_SMALL, 30, hInizP, 60, perc,false,false,false);

				    /* Velocita' rotoli */
				    g.add_TextView(this,layout,6, g.myMsg(71), g.FONT_SMALL, 5, hInizP+perc, 40, perc,false,false,false);
					g.add_TextView(this,layout,5, "XXXXX", g.FONT_SMALL, 30, hInizP+perc, 60, perc,false,false,false);

					/* RPM */				    
				    g.add_TextView(this,layout,4, g.myMsg(290), g.FONT_SMALL, 5, hInizP+21, 40, perc,false,false,false);
					g.add_TextView(this,layout,5, "XX / XX", g.FONT_SMALL, 30, hInizP+21, 60, perc,false,false,false);
				
					/* Asc rotoli*/
				    g.add_TextView(this,layout,6, g.myMsg(74), g.FONT_SMALL, 5, hInizP+14, 40, perc,false,false,false);
					g.add_TextView(this,layout,5, g.nomi[215], g.FONT_SMALL, 30, hInizP+14, 60, perc,false,false,false);				
					/* Percorso */				    
				    g.add_TextView(this,layout,4, g.myMsg(252), g.FONT_SMALL, 5, hInizP+28, 40, perc,false,false,false);
					g.add_TextView(this,layout,5, "XXXXXXXX", g.FONT_SMALL, 30, hInizP+28, 60, perc,false,false,false);
					break;
		    }    
		    // Added after the switch, so every type gets the exit button at the bottom right (x
		    // 70, y 90).
		    g.add_button(this, layout, 1, g.nomi[53], Color.GRAY, g.FONT_SMALL,	70, 90, 25, 10, new EsciClickHandler(),null);

			/* Per definire se schermo verticale/orizzontale */
		    if (costanti.Emulatore || g.isLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //landscape!!!
	    } catch (Exception ex) {globals.getInstance().writeError("Fatal ActivityHelpTelai onCreate", ex.toString());}
	}
	
	/**
	 * finish closes this activity and returns to whatever screen started it.
	 */
	class EsciClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			finish();
		}
	}
	
};
