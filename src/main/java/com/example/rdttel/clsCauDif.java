/*
 * Holds one cause entry: the first description lands in descr and the second in descr1, alongside
 * a type and a point count.
 */
package com.example.rdttel;

public class clsCauDif {
    public static final int DIF_PUNTUALE = 1;
    public static final int DIF_CONTINUO = 2;

    public int id,tipo,punti;
    public String  descr,descr1;

    public clsCauDif(int id, String  descr1,int tipo,String descr2,int punti) {
        this.id = id;
        this.descr = descr1;
        this.descr1 = descr2;
        this.tipo = tipo;
        this.punti = punti;
    }
}
