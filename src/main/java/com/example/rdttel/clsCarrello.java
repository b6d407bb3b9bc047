/*
 * Keeps one carrello's number, start time and accumulated totals. It records the carrello's start
 * and end both in the local SQLite table dati_carrelli and as remote statements handed to
 * globals.esegui_query. A carrello value of 0 means none is open; the constructor and fine both
 * set it. init_dati fills the fields, and inizio writes the start rows after clearing old remote
 * rows through cancella. fine either updates the remote totals or deletes them.
 * trova_dati_carrello reads the remote disp_carrelli rows for g.num into g.lstDspCar.
 */
package com.example.rdttel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class clsCarrello {
    /**
     * fine writes these totals into carrelli; an nDsp above 0 chooses an update there instead of a
     * delete.
     */
    int tOss,nAtt,nVar,tFer,tPrd,tVar,nFer,tAtt,carrello,nDsp;
    float metri;
    String dt_inizio;
    globals g=globals.getInstance();

    public clsCarrello(){
        carrello=0;
    }

    public void init_dati(int c,int nDsp,int tOss,int tPrd,int tFer,int tVar,int tAtt,
                          int nFer,int nVar,int nAtt,float metri){
        carrello = c;
        // dt_inizio is stamped once here and reused by inizio for both the local and the remote
        // row.
        dt_inizio =g.get_datetime(System.currentTimeMillis(),true,true);
        this.nDsp = nDsp;
        this.tOss = tOss;
        this.tPrd = tPrd;
        this.tFer = tFer;
        this.tVar = tVar;
        this.tAtt = tAtt;
        this.nFer = nFer;
        this.nVar = nVar;
        this.nAtt = nAtt;
        this.metri = metri;
    }

    public void init_dati(String cp){
        // A non-numeric cp throws NumberFormatException to the caller, since nothing here catches
        // it.
        carrello = Integer.parseInt(cp);
        dt_inizio =g.get_datetime(System.currentTimeMillis(),true,true);
        tOss = 0;
        tPrd = 0;
        tFer = 0;
        tVar = 0;
        tAtt = 0;
        nFer = 0;
        nVar = 0;
        nAtt = 0;
        metri = 0;
        nDsp=0;
    }

    public Boolean inizio(clsMacchina mac){
        Boolean ret;
        try {
            MySQLiteHelper.eseguiSQL("Insert into dati_carrelli (macchina,carrello,inizio) VALUES ('" +
                    mac.macchina + "'," +
                    String.valueOf(carrello) + ",'" +
                    dt_inizio + "')");

            // Earlier remote rows for this carrello number are deleted before the new start row is
            // inserted.
            cancella(mac.macchina,String.valueOf(carrello));

            String cmd="insert into carrelli (ditta,carrello,macchina_da,dt_inizio_cre,nr_dispo_cre,reparto,metri_da) values ('" +
                    mac.ditta + "'," +
                    String.valueOf(carrello) + "," +
                    mac.macchina + "," +
                    g.format_data_ora(dt_inizio,true,true) + "," +
                    "0,'"+
                    mac.reparto+"',"+
                    "0)"
                    ;

            String data=g.get_datetime(System.currentTimeMillis(),true,true);

            // The start insert is sent with code CMD_INIZ_CAR_FIN and an empty second statement;
            // any exception above is logged and turned into false.
            g.esegui_query(mac.macchina,data,String.valueOf(costanti.CMD_INIZ_CAR_FIN),cmd,"");

            ret=true;
        }catch (Exception ex){
            g.writeError("Fatal inizio_carrello",ex.toString());
            ret=false;
        }
        return ret;
    }

    public void cancella(String mac,String car){
        String dati="delete from disp_carrelli where carrello = "+car;
        String cmd1="delete from carrelli where carrello = "+car;
        String data=g.get_datetime(System.currentTimeMillis(),true,true);
        // Both deletes are handed to esegui_query together: dati clears disp_carrelli and cmd1
        // clears carrelli.
        g.esegui_query(mac,data,String.valueOf(73),dati,cmd1);
    }

    public Boolean fine(clsMacchina mac,Boolean fine){
        Boolean ret;
        try {
            // The local row is removed first, on both branches.
            MySQLiteHelper.eseguiSQL("delete from dati_carrelli WHERE carrello = "+String.valueOf(carrello));

            String data=g.get_datetime(System.currentTimeMillis(),true,true);
            // For example, after init_dati(String) nDsp is 0, so fine deletes the carrello's
            // remote rows instead of updating them.
            if (nDsp>0) {
                // With fine true, the update also sets dt_fine_cre to now and cmd1 stamps the same
                // time on disp_carrelli; with fine false, cmd1 is empty and only the totals
                // change.
                String dati=("update carrelli set "+(fine?"dt_fine_cre = "+g.format_data_ora(data,true,true)+",":""))+
                        "tempo_oss = "+(String.valueOf(tOss))+
                        ",tempo_produz = "+String.valueOf(tPrd)+
                        ",tempo_varie = "+String.valueOf(tVar)+
                        ",tempo_attre = "+String.valueOf(tAtt)+
                        ",tempo_ferma = "+String.valueOf(tFer)+
                        ",nr_varie = "+String.valueOf(nVar)+
                        ",nr_attre = "+String.valueOf(nAtt)+
                        ",nr_ferma = "+String.valueOf(nFer)+
                        ",metri_da = "+String.valueOf(metri)+
                        ",nr_dispo_cre = "+String.valueOf(nDsp)+
                        " where carrello = "+String.valueOf(carrello);

                String cmd1=(fine?"update disp_carrelli set dt_fine_cre = "+g.format_data_ora(data,true,true)+
                        " where carrello = "+String.valueOf(carrello):"");

                g.esegui_query(mac.macchina,data,String.valueOf(costanti.CMD_FINE_CAR_FIN),dati,cmd1);
            }else{
                cancella(mac.macchina,String.valueOf(carrello));
            }
            // carrello returns to 0 on both branches.
            carrello=0;
            ret=true;
        }catch (Exception ex){
            g.writeError("Fatal fine_carrello",ex.toString());
            ret=false;
        }
        return ret;
    }

    /**
     * Uses g.num, not this object's carrello; returns true only when at least one row is found,
     * and otherwise leaves the reason in g.msgErr.
     */
    public Boolean trova_dati_carrello(Connection conn){
        Boolean ret;
        try {
            g.msgErr="";
            if (conn==null) {
                g.msgErr=g.nomi[65];
                ret=false;
            }else {
                // Cleared first so the list holds only this query's rows, even when false is
                // returned.
                g.lstDspCar.clear();
                ResultSet rs = clsSQLServer.execSelect(conn, "SELECT dsp_rep,dsp_num,dsp_prg,metri_da,dt_fine_cre FROM disp_carrelli " +
                        "WHERE carrello = " + g.num + " and dt_fine_cre is not null order by progressivo_da");
                if (rs != null ) {
                    while (rs.next()) {
                        // Builds rep plus num, then .prg unless prg is 1, then metri in brackets:
                        // rep A, num 12, prg 2 and metri 40 give A12.2 (40).
                        String dettCar=rs.getString("dsp_rep") + rs.getString("dsp_num")+(rs.getString("dsp_prg").equals("1")?"":"."+rs.getString("dsp_prg"))+" ("+rs.getString("metri_da")+")";
                        g.lstDspCar.add(dettCar);
                    }
                    rs.close();

                    if (g.lstDspCar.size()==0){
                        g.msgErr=g.nomi[158]+" ( n°"+String.valueOf(g.num)+")";
                        ret=false;
                    }else{
                        ret=true;
                    }
                }else{
                    g.msgErr=g.nomi[158]+" ( n°"+String.valueOf(g.num)+")";
                    ret=false;
                }
            }
        }catch (SQLException ex){
            g.msgErr=ex.toString();
            g.writeError("Fatal trova_dati_carrello",ex.toString());
            ret=false;
        }
        return ret;
    }
}
