/*
 * Holds a subbio with its piece count and metres, and keeps a ready-made list text in xLista.
 */
package com.example.rdttel;

public class clsSubbio {
	
	public int    subbio;
	public int    nrPezze;
	public float  metri;
	public String xLista;
	
	public clsSubbio(int subbio, int nrPezze, float metri) {
		
		this.subbio  = subbio;
		this.nrPezze = nrPezze;
		this.metri   = metri;
		
		xLista();
		
	}
	
	/**
	 * Rebuilds xLista from the current fields, e.g. 3, 2 and 150.5 give 3 (2, the nomi[44] label,
	 * ), then the nomi[49] label and 150.5. Call it again after changing any field.
	 */
	public void xLista() {

		xLista = String.valueOf(subbio)+" ("+String.valueOf(nrPezze)+" "+globals.getInstance().nomi[44]+") "+globals.getInstance().nomi[49]+String.valueOf(metri); 
		
	}

};
