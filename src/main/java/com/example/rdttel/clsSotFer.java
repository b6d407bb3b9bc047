/*
 * Holds an idSot/idCau pair and two description strings, all set once by the constructor.
 */
package com.example.rdttel;

public class clsSotFer {
	
	public int     idSot;
	public int     idCau;
	public String  descr;
	public String  descr1;

	public clsSotFer(int idSot, int idCau, String descr, String descr1) {
		this.idSot  = idSot;
		this.idCau  = idCau;
		this.descr  = descr;
		this.descr1 = descr1;
	}
};
