/*
 * Holds one cause with an id, a type and two descriptions, next to shared type constants.
 */
package com.example.rdttel;

public class clsCauFer {
    public static final int FER_TIPO_0=0;
    public static final int FER_TIPO_VARIE=1;
    public static final int FER_TIPO_GUASTI=2;
    public static final int FAMIGLIA_LEVATA = 7;
    public static int FER_TIPO_CAMBIOSUBBIO=0;
    public static int FER_TIPO_AUTOMATICA=1;
    public static int FER_TIPO_MANUALE=2;

    public static int FER_PREP_NON_AUTOMATICA =0;
    public static int FER_PREP_AUTOMATICA=1;
    public int id,tipo,idSot[];
    public String  descr,descr1;
    public Boolean hasSot=false;

    public clsCauFer(int id, String  descr1,int tipo,String hasSot,String descr2) {
        this.id = id;
        this.descr = descr1;
        // A null second description falls back to the first.
        if (descr2!=null){
            this.descr1=descr2;
        }else{
            this.descr1=descr1;
        }

        this.tipo = tipo;
        // Any text other than "0" sets hasSot; a null argument throws NullPointerException.
        this.hasSot = !(hasSot.equals("0"));
    }

}
