/*
 * Describes one piece and builds its display text xLista at construction, using labels from
 * globals' nomi array.
 */
package com.example.rdttel;

public class clsPezzaSpe {
	public String  pezza;
	public String  pezzaMadre;
	public String  articolo;
	public String  colore;
	public float   densita;
	public float   metri;
	public float   metriTeorici;
	public String  xLista;

	public clsPezzaSpe(String pezza, String pezzaMadre, String articolo, String colore, float densita, float metri, float metriTeorici) {
		
		this.pezza           = pezza;
		this.pezzaMadre      = pezzaMadre;
		this.articolo        = articolo;
		this.colore          = colore;
		this.densita         = densita;
		this.metri           = metri;
		this.metriTeorici    = metriTeorici;

		globals g = globals.getInstance();

		// The mother piece appears in parentheses only when non-empty, e.g. A12 with mother A10
		// gives A12(A10) followed by the labelled articolo, colore, densita and metri. A null
		// pezzaMadre throws here.
		xLista = pezza+(pezzaMadre.equals("")?"":"(" + pezzaMadre + ")")+" "+g.nomi[40]+articolo+" "+g.nomi[47]+colore+" "+g.nomi[45]+densita+" "+g.nomi[49]+metri;
		
	}

};
