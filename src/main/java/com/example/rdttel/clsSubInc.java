/*
 * Holds one subbio/subbiello record. init_dati copies the values and maps the integer
 * inIncorsatura to true for any non-zero value.
 */
package com.example.rdttel;

public class clsSubInc {
	
	public int subbio; 
	public int subbiello;
	public float  metri;
	public int fili;
	public String articolo;
	public Boolean inIncorsatura;
	
	/**
	 * init_dati leaves this untouched, so it stays null until something else assigns it.
	 */
	clsDatiSubInc 	 dati = null;
	
	public void init_dati(int subbio, int subbiello, float metri, int fili, String articolo, int inIncorsatura) {
		this.subbio = subbio;
		this.subbiello = subbiello;
		this.metri = metri;
		this.fili = fili;
		this.articolo = articolo;
		
		this.inIncorsatura = (inIncorsatura!=0);

	}
	
}
