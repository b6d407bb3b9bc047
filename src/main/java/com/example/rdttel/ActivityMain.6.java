package com.example.rdttel;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.TextView;

public class ActivityMain extends ActionBarActivity  {

	
	private Button btnEmulatore;
	
	private Button btnFunzioni;
	private Button btnUtilita;
	private TextView lblNrDif;
	private TextView lblNrDifPez;
	private TextView lblMetri;
	private TextView lblMetriPez;
	private TextView lblVel;
	private TextView lblClassifica;
	private TextView lblPunti;
	private TextView lblTitolo;
	private TextView lblTurno;
	private TextView lblNrFer;
	private TextView lblNrFerPez;
	private TextView lblResa;
	private TextView lblSubbio;
	private TextView lblPezza;
	private TextView lblArtCol;
	private TextView lblInizio;
	public static TextView lblFine;
	public static TextView lblGrRocca;
	public static TextView lblPartita;
	public static TextView lblLavoraz;
	
	globals g;

	
	
	
	private void set_text_layout(){
		// Any exception is logged under this method's name, and the labels after the failing step
		// keep their previous text.
		try {
		
			lblTurno.setText(g.myMsg(76));
			
			if (g.macSel.tipo == 2) {
				lblMetri.setText(g.myMsg(201));
				lblMetriPez.setText(g.myMsg(201));
			} else {
				lblMetri.setText(g.myMsg(74));
				lblMetriPez.setText(g.myMsg(74));
			}
			
			// labels depend on the selected machine type
			switch (g.macSel.tipo) {
				case 1:
					lblResa.setText(g.myMsg(78));
					lblSubbio.setText(g.myMsg(71));
					lblPezza.setText(g.myMsg(70));
					lblInizio.setText(g.myMsg(114));
					
					lblNrFer.setText(g.myMsg(79));
					lblVel.setText(g.myMsg(36));
					lblArtCol.setText(g.myMsg(72));
					lblNrFerPez.setText(g.myMsg(79));
					lblFine.setText(g.myMsg(115));
					break;
					
				case 2:
					lblResa.setText(g.myMsg(191));
					lblNrFer.setText(g.myMsg(79));
					lblLavoraz.setText(g.myMsg(131));
					lblPartita.setText(g.myMsg(300));
					
					// Message 138 replaces 131 only when the list holds exactly one entry and its
					// tipo_kg is 1; an empty list or several entries keep 131.
					if (g.macSel.ric.lstDspFil.size() ==1) {
						if (g.macSel.ric.lstDspFil.get(0).tipo_kg == 1 ) {
							lblLavoraz.setText(g.myMsg(138));
						}
					}
					
					lblPezza.setText(g.myMsg(132));
					lblInizio.setText(g.myMsg(114));
					lblArtCol.setText(g.myMsg(130));
					
					
					lblTitolo.setText((g.nomi[202] + "/" +
								  	   g.nomi[206] + ":"));
					
					lblFine.setText(g.myMsg(115));
					lblGrRocca.setText(g.myMsg(230));
					break;
					
				case 3:
					lblResa.setText(g.myMsg(191));
					lblNrFer.setText(g.myMsg(79));
					lblLavoraz.setText(g.myMsg(131));
					// Same single-entry rule as type 2, but here it keys on flgRilav equal to "S".
					if (g.macSel.lstDspFin.size() ==1) {
						if (g.macSel.lstDspFin.get(0).flgRilav.equals("S")) {
							lblLavoraz.setText(g.myMsg(138));
						}
					}
					
					lblPezza.setText(g.myMsg(132));
					lblInizio.setText(g.myMsg(114));
					lblArtCol.setText(g.myMsg(130));
		    	
					if (g.prm.lineeMaiano) {
						lblMetri.setText(g.myMsg(201));
						lblMetriPez.setText(g.myMsg(201));
						lblTitolo.setText(g.myMsg(214));
					}
		    	
					break;
		    	
				case 4:
					lblResa.setText(g.myMsg(191));
					lblNrFer.setText(g.myMsg(79));
					lblArtCol.setText(g.myMsg(72));
		    	
					set_lbl_prep();		
				
					lblPezza.setText(g.myMsg(71));
					lblInizio.setText(g.myMsg(114));
				
					// For type 4, lblFine is relabelled only while USB is attached.
					if (g.USBattached) {
						lblFine.setText(g.myMsg(115));
					}

					break;
		    	
				case 5:
		    	
					lblResa.setText(g.myMsg(78));
					lblNrDif.setText(g.myMsg(69));
					
					lblMetri.setText(g.myMsg(74));
					lblNrDifPez.setText(g.myMsg(69));
				
					lblClassifica.setText(g.myMsg(29));
					lblPunti.setText(g.myMsg(28));
					break;
		    	
				
			}
			
			btnFunzioni.setText(g.nomi[41]);
			btnUtilita.setText(g.nomi[(g.macSel.tipo == 5) ? 85 : 42]);
			if (costanti.EmulatoreMacchina)
				btnEmulatore.setText(g.nomi[43]);
			
			// Refreshes the state of every machine in lstMac, not only the selected one.
			for (int i = 0; i < g.lstMac.size(); i++) {
				clsMacchina mac = g.lstMac.get(i);
				g.aggiorna_stato_macchina(i, mac.datiFer.descr, mac.datiFer.id);
			}
			
  		} catch (Exception e) {
  			globals.getInstance().writeError("set_text_layout", e.toString());
		} 
		
	}  // fine set_text_layout
		
	
	
	

private void set_lbl_prep() {
	
	if (g.macSel.isOrditoio) {
		lblLavoraz.setText(g.myMsg(289));
	}
	
	// Checked after isOrditoio, so a machine flagged as both ends with an empty label.
	if (g.macSel.isIncorsatrice) {
		lblLavoraz.setText("");
	}
	
	
} 

	
	

// a stop cannot be declared while the machine is running: show a message and return false
private Boolean check_fermata_dichiarabile() {

	boolean res = true;
	
    // A stop is refused only when the state id equals stato_marcia and the type is 1 or mm_giro is
    // non-zero. Other types with mm_giro at zero pass even while running.
    if  ((g.macSel.datiFer.id == g.stato_marcia) && (g.macSel.tipo == 1 || g.macSel.mm_giro != 0)) {
    	
    	g.show_msg(ActivityMain.this, g.nomi[60], g.itemValue);
    	res = false;
    	
    }
      
    
    return(res);
  	
  }

 
    
  }   // fine ActivityMain
