/*
 * Tracks one numbered request (dsr) of a machine with its start, out count, stop times and
 * per-family times. inizio numbers the request from mac.dsr, writes a local row in dati_ric_fil
 * and remote rows, then advances and stores mac.dsr. update_richiesta adds output, and fine writes
 * all counters. When chiusura is true, fine also closes the request and deletes its local row. On
 * a cambio partita, fine opens a cambioPartita row keyed on the closing dsr, and the next inizio
 * closes it.
 */
package com.example.rdttel;

import java.util.ArrayList;

public class clsDatiRicFil {

    public int dsr;
    public String inizio ;
    public float metri;
    public int out;
    public int tOss;
    public int tFer;
    public int nFer;
    /**
     * Eight time/count pairs filled from t1..t8 and n1..n8, written remotely as mar_t1..mar_t8 and
     * mar_n1..mar_n8.
     */
    public int[] tFam = new int[8];
    public int[] nFam = new int[8];
    ArrayList<clsDatiDspFil> lstDspFil = new ArrayList<clsDatiDspFil>();

    public clsDatiRicFil() {

        // dsr 0 marks an object with no request loaded, which makes the first inizio reset the
        // counters.
        this.dsr = 0;
    }

    public void init_dati(int dsr,String inizio ,float metri,int out,int tOss,int tFer,int nFer,
    int t1,int n1,int t2,int n2,int t3,int n3,int t4,int n4,
    int t5,int n5,int t6,int n6,int t7,int n7,int t8,int n8){

        this.dsr = dsr;
        this.inizio = inizio ;
        this.metri = metri;
        this.out = out;
        this.tOss = tOss;
        this.tFer = tFer;
        this.nFer = nFer;
        tFam[0] = t1; nFam[0] = n1;
        tFam[1] = t2; nFam[1] = n2;
        tFam[2] = t3; nFam[2] = n3;
        tFam[3] = t4; nFam[3] = n4;
        tFam[4] = t5; nFam[4] = n5;
        tFam[5] = t6; nFam[5] = n6;
        tFam[6] = t7; nFam[6] = n7;
        tFam[7] = t8; nFam[7] = n8;
    }

    public Boolean inizio(clsMacchina mac,Boolean isCambio){

        globals g = globals.getInstance();
        Boolean RetValue = false;
        String cmd;

        try {

            // Counters and start time are reset for a fresh object or a cambio. A cambio keeps
            // lstDspFil, while a fresh start clears it. Data loaded with a non-zero dsr and no
            // cambio keep their values.
            if (this.dsr == 0 || isCambio) {
                this.inizio = g.get_datetime(System.currentTimeMillis(), true, true);
                this.metri = 0;
                this.tOss = 0;
                this.tFer = 0;
                this.nFer = 0;
                for (int i = 0; i < 8; i++) {
                    this.tFam[i] = 0;
                    this.nFam[i] = 0;
                }
                if (!isCambio)
                    this.lstDspFil.clear();
            }

            this.dsr = mac.dsr;


            // RICHIESTA LOCALE
            cmd = "insert into dati_ric_fil (dsr,mac,inizio,out,mt) VALUES (" +
                    String.valueOf(this.dsr) + "," + mac.macchina + ",'" + String.valueOf(this.inizio) + "'," +
                    String.valueOf(this.out) + "," + String.valueOf(this.metri) + ")";
            MySQLiteHelper.eseguiSQL(cmd) ;

            // Aggiorna anche dsr macchina
            cmd = "update macchine set dsr_id = " + String.valueOf(this.dsr+1) + " WHERE mac_id = " + mac.macchina;

            String cmd1 = "insert into macch_richieste (dsr_id,mac_id,mar_inizio,mar_update,mar_out) values ("+
                    String.valueOf(this.dsr) + "," + mac.macchina + "," +g.format_data_ora(this.inizio, true, true) + "," +
                    g.format_data_ora(this.inizio, true, true) + "," +
                    String.valueOf(this.out) + ")";


            g.esegui_query(mac.macchina, this.inizio, String.valueOf(costanti.CMD_INIZ_RIC_FIL), cmd,cmd1);

            // Aggiorna eventuale cambio partita
            if (mac.isCambioPartita) {
                // This closes the cambioPartita row opened by fine of the previous request, hence
                // dsr − 1. For example, fine closing request 7 opens the row with dsr_id_inizio 7,
                // and the next inizio runs with dsr 8.
                cmd = "Update cambioPartita set fine = " + g.format_data_ora(this.inizio, true, true) +
                        ",tempo=" + String.valueOf(mac.datiFer.tempoCambioPartita)+
                        ",dsr_id_fine = "+String.valueOf(this.dsr)+" "+
                        "WHERE mac_id = " + mac.macchina + " and dsr_id_inizio = " + String.valueOf(this.dsr - 1);

                g.esegui_query(mac.macchina, this.inizio, String.valueOf(costanti.CMD_INIZ_RIC_FIL), cmd,"");
            }

            // mac.dsr advances only after the writes and is stored in cfg_macchine_fil, so
            // numbering resumes from it.
            mac.dsr++;
            MySQLiteHelper.eseguiSQL("update cfg_macchine_fil set dsr = " + String.valueOf(mac.dsr) + " WHERE mac = '" + mac.macchina + "'");
            RetValue = true;

        }catch(Exception e){
            g.writeError("Fatal inizio richiesta",e.toString());
            RetValue = false;
        }finally {
            return RetValue;
        }

    }

    public Boolean update_richiesta(clsMacchina mac,clsDatiDspFil dsp){

        globals g = globals.getInstance();
        Boolean RetValue = false;

        String cmd;
        try {
            // out accumulates, and both stores get the new total rather than the increment; for
            // example, 120 + 15 writes 135.
            this.out += dsp.out;

            cmd = "update dati_ric_fil set out = " + String.valueOf(this.out) + " "+
                    "WHERE mac = " + mac.macchina + " AND dsr = " + String.valueOf(this.dsr);
            MySQLiteHelper.eseguiSQL(cmd) ;

            cmd = "update macch_richieste set mar_out = " + String.valueOf(this.out) + " WHERE mac_id = " + mac.macchina + " "+
                    "AND dsr_id = " + String.valueOf(this.dsr);
            g.esegui_query(mac.macchina, this.inizio, String.valueOf(50), cmd,"");

            RetValue = true;

        }catch(Exception e){
            g.writeError("Fatal update richiesta",e.toString());
            RetValue = false;
        }finally {
            return RetValue;
        }

    }


    public Boolean fine(clsMacchina mac,Boolean chiusura){

        globals g = globals.getInstance();
        Boolean RetValue = false;

        try {

            String data = g.get_datetime(System.currentTimeMillis(), true, true);
            String cmd = "update macch_richieste set mar_update=" + g.format_data_ora(data, true, true) + ",mar_toss="+String.valueOf(this.tOss)+
            ",mar_tfer="+String.valueOf(this.tFer)+",mar_nfer="+String.valueOf(this.nFer)+ ",mar_mt1="+String.valueOf(this.metri)+
            ",mar_out = " + String.valueOf(this.out);
            for (int i = 0; i < 8; i++) {
                cmd = cmd + ",mar_t"+String.valueOf(i+1)+ " = "+String.valueOf(this.tFam[i])+",mar_n"+String.valueOf(i+1)+ " = "+String.valueOf(this.nFam[i]);
            }
            if (chiusura)
                cmd = cmd + ",mar_fine=" + g.format_data_ora(data, true, true);

            // The mar_fine is null condition keeps a request that is already closed from being
            // updated again.
            cmd = cmd + " where dsr_id = "+String.valueOf(this.dsr) +" and mac_id = " + mac.macchina + " and mar_fine is null";
            String cmd1 = "";
            // Inizio cambio partita
            if (chiusura && mac.isCambioPartita){
                cmd1 = "Insert into cambioPartita (mac_id,dsr_id_inizio,inizio) VALUES ("+mac.macchina+","+
                        String.valueOf(this.dsr)+","+g.format_data_ora(data, true, true)+")";
                // Chiudo la fermata in corso !!!
                if (mac.datiFer.id != g.stato_marcia)
                    mac.datiFer.chiudi_fermata(mac,true,0L);
                mac.datiFer.apri_fermata(clsMacchina.STATO_CMB, 0, mac);
                mac.datiFer.tempoCambioPartita = 0;

            }
            g.esegui_query(mac.macchina, data, String.valueOf(costanti.CMD_FINE_RIC_FIL), cmd,cmd1);

            if (chiusura)
                cmd = "delete from dati_ric_fil";
            else {
                cmd = "update dati_ric_fil set mt = "+String.valueOf(this.metri).replace(",",".")+",tOss = "+String.valueOf(this.tOss)+
                      ",tFer = "+String.valueOf(this.tFer)+",nFer = "+String.valueOf(this.nFer);
                for (int i = 0; i < 8; i++) {
                    cmd = cmd + ",t"+String.valueOf(i+1)+ " = "+String.valueOf(this.tFam[i])+",n"+String.valueOf(i+1)+ " = "+String.valueOf(this.nFam[i]);
                }
            }

            MySQLiteHelper.eseguiSQL(cmd+ " WHERE mac = " + mac.macchina + " and dsr = " + String.valueOf(this.dsr));

            RetValue = true;

        }catch(Exception e){
            g.writeError("Fatal fine richiesta",e.toString());
            RetValue = false;
        }finally {
            return RetValue;
        }


    }
}
