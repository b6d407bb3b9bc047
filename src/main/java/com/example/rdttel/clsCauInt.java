/*
 * Holds one cause with two descriptions and a tempo starting at 0. When the hasSot argument is
 * non-zero, the constructor at once loads the cause's sub-entries from the local table
 * cfg_sotInterventi.
 */
package com.example.rdttel;

import android.database.Cursor;

public class clsCauInt {
    public static int INT_CHIUDI_FINE=0;
    public static int INT_CHIUDI_MARCIA=1;

    /**
     * idSot and descrSot stay null when hasSot is false.
     */
    public int id,tempo,idSot[];
    public String  descr,descr1,descrSot[];
    public Boolean hasSot=false;

    public clsCauInt(int id, String  descr1,int hasSot,String descr2) {
        this.id = id;
        this.descr = descr1;
        this.descr1 = descr2;
        this.tempo = 0;
        this.hasSot = !(hasSot==0);
        if (this.hasSot){
            carica_sottocausali();
        }
    }

    public void carica_sottocausali(){
        Cursor cr = MySQLiteHelper.myDataBase.rawQuery("SELECT int_id,sotInt_id,sotInt_descr FROM cfg_sotInterventi WHERE int_id = "+id+" order by int_id,sotInt_id", null);
        // Both arrays are sized by the row count, so idSot[i] and descrSot[i] come from the same
        // row, ordered by sotInt_id.
        idSot=new int[cr.getCount()];
        descrSot=new String[cr.getCount()];
        for (int i = 0; i < cr.getCount(); i++) {
            cr.moveToPosition(i);
            idSot[i]=cr.getInt(1);
            descrSot[i]= cr.getString(2);
        }
        cr.close();
    }
}
