/*
 * Holds one control reading of six float values and a pezza number. Its date and time are kept as
 * "dd/MM HH:mm" display text in data and as a compact "yyMMddHHmmss" string in data1.
 */
package com.example.rdttel;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

public class clsControllo {
    public int pezza;
    public String data,data1;
    public float val1,val2,val3,val4,val5,val6;

    public clsControllo(Date data, Time ora,
                        float v1,float v2,float v3,float v4,float v5,float v6,int pezza) {
        SimpleDateFormat dtf=new SimpleDateFormat("dd/MM");
        SimpleDateFormat dtt=new SimpleDateFormat("HH:mm");

        this.data=dtf.format(data)+" "+dtt.format(ora);

        dtf=new SimpleDateFormat("yyMMdd");
        dtt=new SimpleDateFormat("HHmmss");
        this.data1=dtf.format(data)+dtt.format(ora);

        this.val1 = v1;
        this.val2 = v2;
        this.val3 = v3;
        this.val4 = v4;
        this.val5 = v5;
        this.val6 = v6;
        this.pezza=pezza;

    }
}
