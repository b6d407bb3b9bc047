/*
 * Describes one piece tied to a subbio, with its order, variant, planned start and count, and
 * prebuilds the list text xLista from globals' labels.
 */
package com.example.rdttel;

public class clsPezzaTel {
	/**
	 * Single-character piece type codes: a space for a normal piece, and S and T for the other two
	 * kinds.
	 */
	static final String PEZZA_NORMALE      = " ";
	static final String PEZZA_SDOPPIAMENTO = "S";
	static final String PEZZA_TIRELLA      = "T";
	static final int    LEN_ART_TEL        = 8;
	
	public String  pezza;
	public int     subbio;
	public String  ordine;
	public String  articolo;
	public String  variante;
	public float   metri;
	public float   densita;
	public String  inizioPrevisto;
	public int     nrCapi;
	public String  xLista;

	public clsPezzaTel(String pezza, int subbio, String ordine, String articolo, String variante, float metri, float densita, String inizioPrevisto, int nrCapi) {
		
		this.pezza           = pezza;
		this.subbio          = subbio;
		this.ordine          = ordine;
		this.articolo        = articolo;
		this.variante        = variante;
		this.metri           = metri;
		this.densita         = densita;
		this.inizioPrevisto  = inizioPrevisto;
		this.nrCapi          = nrCapi;
		
		globals g = globals.getInstance();
		
		// Only pezza, subbio, articolo, variante, densita and metri appear in the text. For
		// example, pezza 501 on subbio 3 gives 501(, the nomi[48] label, 3, then ) and the
		// labelled fields. ordine, inizioPrevisto and nrCapi are not shown.
		xLista = pezza+"("+g.nomi[48]+String.valueOf(subbio)+") "+g.nomi[40]+articolo+" "+g.nomi[47]+variante+" "+g.nomi[45]+densita+" "+g.nomi[49]+metri;
		
	}
}
