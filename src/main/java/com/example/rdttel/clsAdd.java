/*
 * Holds one entry with an id, a description and a trimmed password; each of its three Boolean
 * flags is true for any non-zero integer argument.
 */
package com.example.rdttel;

public class clsAdd {
    public int id;
    public String  descr;
    public String pw;
    public Boolean isFer,isInt,noFineTurno;

    public clsAdd(int id, String  descr, String pw,
                  int isFer,int isInt,int noFineTurno) {

        this.id = id;
        this.descr = descr;
        this.pw = pw.trim();
        this.isFer = (isFer!=0);
        this.isInt = (isInt!=0);
        this.noFineTurno = (noFineTurno!=0);
    }
}
