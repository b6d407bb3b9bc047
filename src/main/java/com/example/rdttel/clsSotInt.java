/*
 * Holds an idSot/idCau pair and two description strings.
 */
package com.example.rdttel;

public class clsSotInt {
	
	public int     idSot;
	public int     idCau;
	public String  descr;
	public String  descr1;

	/**
	 * Takes idCau before idSot, the reverse of clsSotFer's constructor.
	 */
	public clsSotInt(int idCau, int idSot, String descr, String descr1) {
		
		this.idSot  = idSot;
		this.idCau  = idCau;
		this.descr  = descr;
		this.descr1 = descr1;
	}
};
