/*
 * Holds one group record: init_dati copies raw values into the public fields, turns the integer
 * flags into Booleans and derives the total metres mtT from the three section/metre pairs, while
 * lstSub and lstSubDaInsubbiare collect clsSubPre entries.
 */
package com.example.rdttel;

import java.util.ArrayList;

public class clsGrpPre {
	
	public Boolean inOrditura;
	public Boolean sospeso         = false;
	public clsDatiGrpPre    dati             = null;
	
	public int grp;
	public int mac;
	public int vel;
    public String art, inizioPrev;
    public int Sez, Fili, FiliAv, FiliAv2, SezAv, SezAv2;
    public float mt, mtAv, mtAv2, mtT;
	
	
	ArrayList<clsSubPre>    lstSub            = new ArrayList<clsSubPre>();
	ArrayList<clsSubPre>    lstSubDaInsubbiare= new ArrayList<clsSubPre>();
    
    /**
     * mac arrives as text and is parsed first, so a non-numeric value throws NumberFormatException
     * before any field is set. mtT is Sez*mt + SezAv*mtAv + SezAv2*mtAv2, e.g. 2*100 + 1*50 + 0*30
     * = 250.
     */
    public void init_dati(String mac, int grp, String inizioPrev, int vel, String art, int Sez, int Fili, float mt, int SezAv, int FiliAv, float mtAv, int SezAv2, int FiliAv2, float mtAv2, int inOrditura, int Sospeso) {
        this.mac        = Integer.parseInt(mac);
		this.grp        = grp;
		this.vel        = vel;
		this.art        = art;
        this.inizioPrev = (inizioPrev==null? "" : inizioPrev);
        this.Sez        = Sez;
        this.Fili       = Fili;
        this.mt         = mt;
        this.SezAv      = SezAv;
        this.FiliAv     = FiliAv;
        this.mtAv       = mtAv;
        this.SezAv2     = SezAv2;
        this.FiliAv2    = FiliAv2;
        this.mtAv2      = mtAv2;
        this.mtT        = Sez*mt + SezAv*mtAv + SezAv2*mtAv2;
        
        this.inOrditura = (inOrditura!=0);
        this.sospeso   = (Sospeso!=0);
        
        // Only lstSub is emptied; lstSubDaInsubbiare keeps whatever it held.
        lstSub.clear();
    }

}
