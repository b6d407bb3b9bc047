/*
 * Holds one collo row. It turns the start and end into "dd/MM HH:mm" display text and the end into
 * a compact "yyMMddHHmmss" key in fine1.
 */
package com.example.rdttel;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

public class clsCollo {
    public long id;
    public String dit,rep,num,prg,inizio,fine,difetto,fine1;
    public float tara,chili,metri,fuoriMisura,abbuono;
    public int causale;

    public clsCollo(long id, String  dit,String  rep,String  num,String  prg,
                    float  chili, float tara,float metri,
                    String fine1,Date inizio,Time oraInizio,
                    Date fine,Time oraFine,String difetto,float fuoriMisura,
                    float abbuono,int causale) {

        this.id = id;
        this.dit = dit;
        this.rep = rep;
        this.num = num;
        this.prg = prg;
        this.chili = chili;
        this.tara = tara;
        this.metri = metri;
        this.fuoriMisura = fuoriMisura;
        this.abbuono = abbuono;
        // The fine1 argument is replaced below by the key built from fine and oraFine.
        this.fine1=fine1;

        SimpleDateFormat dtf=new SimpleDateFormat("dd/MM");
        SimpleDateFormat dtt=new SimpleDateFormat("HH:mm");

        this.inizio=dtf.format(inizio)+" "+dtt.format(oraInizio);
        this.fine=dtf.format(fine)+" "+dtt.format(oraFine);

        dtf=new SimpleDateFormat("yyMMdd");
        dtt=new SimpleDateFormat("HHmmss");
        this.fine1=dtf.format(fine)+dtt.format(oraFine);

        this.difetto="";

        // An abbuono above 0 is appended to the defect text. When difetto is null, only a fuori
        // misura note can fill the text, and it then begins with a space.
        if (difetto!=null)
            this.difetto=difetto+(abbuono>0?(" "+ globals.getInstance().format_metri(abbuono,1)):"");

        if (fuoriMisura>0)
            this.difetto=this.difetto+" Fuori misura "+ globals.getInstance().format_metri(fuoriMisura,1);


        this.causale = causale;
    }
}
