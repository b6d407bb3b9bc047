/*
 * Plain holder for a turno: the constructor sets inizio, fine, id, date and val1, but not
 * dayOffset, which starts at 0.
 */
package com.example.rdttel;

public class clsTurno {
	
	 public int     inizio, fine, dayOffset;
	 public String  id, date, val1;

	public clsTurno(int inizio, int fine, String id, String date, String val1 ) {
		
		this.inizio = inizio;
		this.fine = fine;
		this.id   = id;
		this.date = date;
		this.val1 = val1;
	}
	
	

}
