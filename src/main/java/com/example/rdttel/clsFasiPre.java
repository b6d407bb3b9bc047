/*
 * Holds one phase: its number, text and causale id, with integer codes turned into flags. Sempre
 * is true only for 1; tipo 1, 2 or 4 sets exactly one flag.
 */
package com.example.rdttel;

public class clsFasiPre {

	public int 		fase;
	public String 	descr;
	public Boolean	sempre;
	public Boolean 	isCarico = false, isProduzione = false,  isScarico = false;
	public int 		cau_id;
	
	
	public clsFasiPre(int fase, String descr, int sempre, int tipo, int causale) {
		this.fase = fase;
		this.descr = descr;
		this.sempre= (sempre == 1);
		this.cau_id = causale;
		if (tipo == 1)
			this.isCarico = true;
		else if (tipo == 2 )
			this.isProduzione = true;
		else if (tipo == 4 )
			this.isScarico = true;
	}
	

}
