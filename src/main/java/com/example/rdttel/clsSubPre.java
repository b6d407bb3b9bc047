/*
 * Holds one subbio/subbiello record with three status flags. init_dati copies the values and maps
 * each integer flag to true when non-zero, e.g. Ordito=1, Insubbiato=0 and inIncorsatura=2 give
 * true, false and true.
 */
package com.example.rdttel;

public class clsSubPre {
	
	public int subbio; 
	public int subbiello;
	public float  metri;
	public int fili;
	public String articolo;
	public Boolean Ordito;
	public Boolean Insubbiato; 
	public Boolean inIncorsatura;
	
	public void init_dati(int subbio, int subbiello, float metri, int fili, String articolo, int Ordito, int Insubbiato, int inIncorsatura) {
		this.subbio = subbio;
		this.subbiello = subbiello;
		this.metri = metri;
		this.fili = fili;
		this.articolo = articolo;
		
		this.Ordito = (Ordito!=0);
		this.Insubbiato = (Insubbiato!=0);
		this.inIncorsatura = (inIncorsatura!=0);

	}
	
	
}
