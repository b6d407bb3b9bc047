package com.example.rdttel;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Routines that load scheduled groups, in-process groups, inspection pieces and
 * analysis data from either the server connection or the local SQLite database.
 */
public class MySQLiteHelper extends SQLiteOpenHelper{

    public static SQLiteDatabase myDataBase; 

    /**
     * Loads each machine's scheduled groups from the server when con is not null, refreshing the
     * local cache, or from the cache when con is null. Returns false only when an exception
     * reaches the outer catch; SQLExceptions inside the result loops are logged and the load goes
     * on.
     */
    public static Boolean carica_grp_pre_sched(Connection con) {
        globals g = globals.getInstance();
        Boolean resp = true;
        String cmd;
        
        try {
            //carica i gruppi schedulati per i macchinari
            int i, j, k;
            // Set by any incorsatrice machine, so the shared load of subbi to incorsare runs once
            // after the loop rather than once per machine.
            Boolean incorsatrici = false;

            // Reads g.lstMac by position up to g.macchine.size(), so lstMac must hold at least
            // that many entries.
            for (k = 0; k < g.macchine.size(); k++) {
                clsMacchina mac = g.lstMac.get(k);
                mac.lstGrp.clear();
                mac.nrGrpSched = 0;
                mac.nrGrpSosp = 0;
                clsGrpPre grp;
                if (con != null) {
                    if (!mac.isIncorsatrice) {
                        cmd = "select gruppo,dt_inizio_prev,vel,art_id,nr,fili,mt,nr_av,fili_av,mt_av,nr_av2,fili_av2,mt_av2,inOrditura,Sospeso from OR_gruppi WHERE mac_id = " +
                                mac.macchina + " and Ordito = 0 ORDER BY gruppo";
                        ResultSet rs = clsSQLServer.execSelect(con, cmd);
                        if (rs != null) {
                            //grp trovati; carico i dati
                            try {
                                while (rs.next()) {
                                    // Counted before the group is built, so nrGrpSosp includes
                                    // suspended groups that stay in lstGrp.
                                    if (rs.getInt("Sospeso") == 1) {
                                        mac.nrGrpSosp += 1;
                                    }
                                    grp = new clsGrpPre();
                                    grp.init_dati(mac.macchina, rs.getInt("gruppo"), rs.getString("dt_inizio_prev"),
                                            rs.getInt("vel"),
                                            rs.getString("art_id"), rs.getInt("nr"),
                                            rs.getInt("fili"), rs.getFloat("mt"),
                                            rs.getInt("nr_av"), rs.getInt("fili_av"),
                                            rs.getFloat("mt_av"), rs.getInt("nr_av2"),
                                            rs.getInt("fili_av2"), rs.getFloat("mt_av2"),
                                            rs.getInt("inOrditura"), rs.getInt("Sospeso"));
                                    mac.lstGrp.add(grp);
                                    //cerco gli scheduling dei subbi
                                    ResultSet rs1 = clsSQLServer.execSelect(con, "select a.subbio,a.subbiello,b.art_id,b.fili,a.metri,a.Ordito,a.Insubbiato from OR_gruppi_subbi a INNER JOIN OR_subbi b ON a.subbio=b.subbio AND a.subbiello=b.subbiello WHERE a.gruppo = " +
                                            rs.getString("gruppo") + " ORDER BY a.sequenza");
                                    // rs1 is not checked; a null result throws past the
                                    // SQLException handler to the outer catch, which ends the
                                    // whole load with false.
                                    while (rs1.next()) {
                                        clsSubPre sub = new clsSubPre();
                                        sub.init_dati(rs1.getInt("subbio"), rs1.getInt("subbiello"),
                                                rs1.getFloat("metri"),
                                                rs1.getInt("fili"), rs1.getString("art_id"), rs1.getInt("Ordito"),
                                                rs1.getInt("Insubbiato"), 0);

                                        grp.lstSub.add(sub);
                                        // Only subbi with Ordito 0 go into lstSubDaInsubbiare;
                                        // lstSub keeps them all.
                                        if (rs1.getInt("Ordito") == 0) {
                                            grp.lstSubDaInsubbiare.add(sub);
                                        }
                                    }
                                    rs1.close();
                                }
                                // Scheduled means not suspended, e.g. 5 groups with 2 suspended
                                // give nrGrpSched 3.
                                mac.nrGrpSched = mac.lstGrp.size() - mac.nrGrpSosp;
                            } catch (SQLException e) {
                                g.writeError("Fatal carica_grp_pre_sched", e.toString());
                            }
                            rs.close();
                        }

                        g.writeError("Macchina " + mac.macchina, "Nr grp sched:" + String.valueOf(mac.nrGrpSched) + " Sospesi:" + String.valueOf(mac.nrGrpSosp));

                        //aggiorno il ram con i dati scaricati se sono interessato
                        eseguiSQL("delete from dati_grp_sched where mac = " + mac.macchina);
                        eseguiSQL("delete from dati_grp_sub where mac = " + mac.macchina);
                        for (i = 0; i < mac.lstGrp.size(); i++) {
                            grp = mac.lstGrp.get(i);
                            // mac.macchina is parsed as an integer here; a non-numeric value
                            // throws to the outer catch and stops the load for all machines.
                            if (grp.mac == Integer.parseInt(mac.macchina)) {
                                //scrivo su ram
                                eseguiSQL("insert into dati_grp_sched (gruppo,mac,inizioPrev,vel,art,sez,fili,mt,sezAv,filiAv,mtAv,sezAv2,filiAv2,mtAv2,inOrditura,sospeso) VALUES (" +
                                        String.valueOf(grp.grp) + "," + String.valueOf(grp.mac) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(grp.inizioPrev)) + "," + String.valueOf(grp.vel) + "," +
                                        DatabaseUtils.sqlEscapeString(String.valueOf(grp.art)) + "," + String.valueOf(grp.Sez) + "," + String.valueOf(grp.Fili) + "," + String.valueOf(grp.mt) + "," +
                                        String.valueOf(grp.SezAv) + "," + String.valueOf(grp.FiliAv) + "," + String.valueOf(grp.mtAv) + "," +
                                        String.valueOf(grp.SezAv2) + "," + String.valueOf(grp.FiliAv2) + "," + String.valueOf(grp.mtAv2) + "," +
                                        (!grp.inOrditura ? "0" : "1") + "," + (!grp.sospeso ? "0" : "1") + ")");
                                //scrivo i codici dei subbi x la ricerca ottimale
                                for (j = 0; j < grp.lstSub.size(); j++) {
                                    clsSubPre sub = grp.lstSub.get(j);
                                    eseguiSQL("insert into dati_grp_sub (gruppo,mac,subbio,subbiello,metri,fili,articolo,insubbiato) VALUES (" +
                                            String.valueOf(grp.grp) + "," + String.valueOf(grp.mac) + "," + String.valueOf(sub.subbio) + "," +
                                            String.valueOf(sub.subbiello) + "," + String.valueOf(sub.metri) + "," +
                                            String.valueOf(sub.fili) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(sub.articolo)) + "," +
                                            (!sub.Insubbiato ? "0" : "1") + ")");
                                }
                            }
                        }
                    }else{
                        incorsatrici = true;
                    }
                }else{
                    //server disconnesso: leggo da ram
                    if (!mac.isIncorsatrice) {
                        cmd = "SELECT gruppo,inizioPrev,vel,art,sez,fili,mt,sezAv,filiAv,mtAv,sezAv2,filiAv2,mtAv2,inOrditura,sospeso from dati_grp_sched WHERE mac = " + mac.macchina;
                        // Ordered by gruppo to match the server ordering, so lstGrp is in the same
                        // order online and offline.
                        Cursor Cursor1 = myDataBase.rawQuery(cmd + " order by gruppo", null);
                        for (i = 0; i < Cursor1.getCount(); i++) {
                            Cursor1.moveToPosition(i);
                            grp = new clsGrpPre();
                            // The planned start date is not restored from the cache; column 1 is
                            // skipped and an empty string is passed.
                            grp.init_dati(mac.macchina, Cursor1.getInt(0), "", Cursor1.getInt(2), Cursor1.getString(3),
                                    Cursor1.getInt(4), Cursor1.getInt(5), Cursor1.getFloat(6), Cursor1.getInt(7), Cursor1.getInt(8),
                                    Cursor1.getFloat(9), Cursor1.getInt(10), Cursor1.getInt(11), Cursor1.getFloat(12), Cursor1.getInt(13), Cursor1.getInt(14));
                            mac.lstGrp.add(grp);
                            if (Cursor1.getInt(14) == 1) {
                                mac.nrGrpSosp += 1;
                            }
                            //subbi
                            cmd = "Select subbio,subbiello,metri,fili,articolo,Ordito,Insubbiato from dati_grp_sub WHERE gruppo = " + Cursor1.getString(0) + " order by subbio,subbiello";
                            // Cached subbi are matched by gruppo only and ordered by subbio and
                            // subbiello, not by the server's sequenza.
                            Cursor Cursor2 = myDataBase.rawQuery(cmd, null);
                            for (j = 0; j < Cursor2.getCount(); j++) {
                                Cursor2.moveToPosition(j);
                                clsSubPre sub = new clsSubPre();
                                sub.init_dati(Cursor2.getInt(0), Cursor2.getInt(1), Cursor2.getFloat(2), Cursor2.getInt(3),
                                        Cursor2.getString(4), Cursor2.getInt(5), Cursor2.getInt(6), 0);

                                grp.lstSub.add(sub);
                                // Every cached subbio goes into lstSubDaInsubbiare, without the
                                // Ordito test used online.
                                grp.lstSubDaInsubbiare.add(sub);
                            }
                            if (Cursor2 != null && !Cursor2.isClosed()) {
                                Cursor2.close();
                            }
                        }
                        mac.nrGrpSched = mac.lstGrp.size() - mac.nrGrpSosp;

                        g.writeError("Macchina " + mac.macchina, "Gruppi schedulati:" + String.valueOf(mac.nrGrpSched) + " Sospesi:" + String.valueOf(mac.nrGrpSosp));

                        if (Cursor1 != null && !Cursor1.isClosed()) {
                            Cursor1.close();
                        }
                    }else{
                        incorsatrici = true;
                    }
                }
            }

            if (incorsatrici) {
                //carica i subbi da incorsare
                g.lstSubInc.clear();
                int nrSub=0;
                if (con != null) {
                    //cancello da ram tutti i subbi non in incorsatura
                    eseguiSQL("delete from sub_sched_inc WHERE inIncorsatura = 0");

                    // Only subbi not yet incorsato and not in incorsatura are fetched, which is
                    // why they are cached with inIncorsatura 0.
                    cmd = "select subbio,subbiello,art_id,fili,mt_schedulati from OR_subbi WHERE daIncorsare = 1 and incorsato = 0 and inIncorsatura = 0 ORDER BY subbio";
                    ResultSet rs = clsSQLServer.execSelect(con, cmd);
                    if (rs != null) {
                        //subbi trovati; carico i dati
                        try {
                            while (rs.next()) {
                                clsSubInc sub = new clsSubInc();
                                sub.init_dati(rs.getInt("subbio"), rs.getInt("subbiello"), rs.getFloat("mt_schedulati"),
                                        rs.getInt("fili"), rs.getString("art_id"), 0);
                                g.lstSubInc.add(sub);
                                nrSub+=1;
                            }
                        } catch (SQLException e) {
                            g.writeError("Fatal carica_grp_pre_sched", e.toString());
                        }
                        rs.close();

                        //aggiornamento subbi x incorsatura
                        if (nrSub>0) {
                            for (j = 0; j < nrSub; j++) {
                                clsSubInc sub = g.lstSubInc.get(j);
                                //scrivo su ram
                                eseguiSQL("insert into sub_sched_inc (subbio,subbiello,fili,art,mt,inIncorsatura) VALUES (" +
                                        String.valueOf(sub.subbio) + "," + String.valueOf(sub.subbiello) + "," + String.valueOf(sub.fili) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(sub.articolo)) + "," +
                                        String.valueOf(sub.metri) + "," + (!sub.inIncorsatura ? "0" : "1") + ")");
                            }
                        }
                    }
                }else{
                    //non connesso: leggo da ram
                    cmd = "SELECT subbio,subbiello,mt,fili,art,inIncorsatura from sub_sched_inc order by subbio";
                    Cursor Cursor1 = myDataBase.rawQuery(cmd, null);
                    for (j = 0; j < Cursor1.getCount(); j++) {
                        Cursor1.moveToPosition(j);
                        clsSubInc sub = new clsSubInc();
                        sub.init_dati(Cursor1.getInt(0), Cursor1.getInt(1), Cursor1.getFloat(2), Cursor1.getInt(3),
                                Cursor1.getString(4), Cursor1.getInt(5));
                        g.lstSubInc.add(sub);
                        nrSub+=1;
                    }
                }
                // Runs after lstSubInc is rebuilt from either source.
                g.trova_lista_subbi_da_incorsare();
            }
        } catch (Exception e) {
            g.writeError("Fatal carica_grp_pre_sched", e.toString());
            resp = false;
        }
        return resp;
    }

    /**
     * Relies on mac.lstGrp and nrGrpSched already filled by carica_grp_pre_sched, and reads only
     * the local cache.
     */
    public void carica_grp_pre_in_prod() {
        //carica il gruppo in esecuzione in ordito e i subbiello in produzione in incorsatura
        globals g = globals.getInstance();
        int i, j, k;
        clsGrpPre grp;
        Cursor Cursor1, Cursor2;

        try {
            for (i = 0; i < g.macchine.size(); i++) {
                clsMacchina mac = g.lstMac.get(i);
                if (mac.isOrditoio) {
                    //cerco il gruppo in orditura
                    Cursor1 = myDataBase.rawQuery("select gruppo,inizio,mt,tOss,tCar,tInc,tPrd,tStr,tFer,tRot,tMan,tAlt,nFer,nRot,nMan,nRoc,nSez from dati_grp_ord WHERE " +
                            "mac = " + mac.macchina + " and inizioSosp = '' and inizio <> '' and fine is null order by inizio desc", null);
                    if (Cursor1.getCount() > 0) {
                        //trovato un gruppo; aggiorno i dati
                        Cursor1.moveToPosition(0);
                        //trova il grp non sospeso
                        for (j = 0; j < mac.lstGrp.size(); j++) {
                            grp = mac.lstGrp.get(j);
                            // A group is taken only if its number matches and it is not suspended;
                            // with no match, mac.grp is left as it was.
                            if (grp.grp == Cursor1.getInt(0) && !grp.sospeso) {
                                mac.grp = grp;
                                //carica i dati
                                g.carica_dati_gruppo(Cursor1, mac);
                                if (mac.fase == mac.faseProd) {
                                    mac.datiFer.id = g.stato_marcia;
                                }
                                // The running group was counted as scheduled, so it is taken out;
                                // the guard keeps the count from going below 0.
                                if (mac.nrGrpSched > 0) {
                                    mac.nrGrpSched -= 1;
                                }
                                break;
                            }
                        }
                    } else {
                        //nessun gruppo in ordito
                        g.writeError("macchina " + mac.macchina, "Nessun gruppo in orditura");
                    }
                    if (Cursor1 != null) {
                        Cursor1.close();
                    }
                } else {
                    //cerco il subbiello in incorsatura
                    Cursor1 = myDataBase.rawQuery("select a.subbio,a.subbiello,a.mt,a.fili,a.art,b.inizio,b.tOss,b.tPrd,b.tFer,b.tMan,b.tRot,b.tAlt,b.nFer,b.nMan,b.nRot,b.nAlt from " +
                            "sub_sched_inc a INNER JOIN dati_sub_inc b ON a.subbio=b.subbio and a.subbiello=b.subbiello WHERE mac = " + mac.macchina + " AND inIncorsatura = 1", null);
                    // Only the first row is used if more than one subbio is marked in incorsatura
                    // for this machine.
                    if (Cursor1.getCount() > 0) {
                        //trovato un un subbiello; aggiorno i dati
                        Cursor1.moveToPosition(0);
                        g.writeError("macchina " + mac.macchina, "In incorsatura subbio " + Cursor1.getString(0));
                        clsSubInc sub = new clsSubInc();
                        sub.init_dati(Cursor1.getInt(0), Cursor1.getInt(1), Cursor1.getFloat(2), Cursor1.getInt(3), Cursor1.getString(4), 1);
                        //trova il subbio
                        mac.subInc = sub;
                        clsDatiSubInc subDati = new clsDatiSubInc();
                        mac.subInc.dati = subDati;
                        //carica i dati
                        mac.subInc.dati.init_dati(mac, Cursor1.getInt(0), Cursor1.getInt(1), Cursor1.getString(5),
                                Cursor1.getInt(6), Cursor1.getInt(7), Cursor1.getInt(8), Cursor1.getInt(9),
                                Cursor1.getInt(10), Cursor1.getInt(11), Cursor1.getInt(12), Cursor1.getInt(13),
                                Cursor1.getInt(14), Cursor1.getInt(15));
                        // Reset so that, with no phase rows, the machine stays at phase 0;
                        // otherwise the loop leaves it at the highest phase, as rows come ordered
                        // by fase.
                        mac.fase = 0;
                        //carica le fasi di produzione
                        Cursor2 = myDataBase.rawQuery("select a.fase,a.inizio,a.fine,b.descrizione,a.tOss,a.tPrd,a.tFer from " +
                                "dati_grp_fasi a INNER JOIN cfg_fasi_pre b ON a.fase=b.fase and a.mac=b.mac WHERE a.mac = " + mac.macchina + " and a.subbio = " + Cursor1.getString(0) +
                                " and a.subbiello = " + Cursor1.getString(1) + " ORDER BY a.fase", null);
                        if (Cursor2.getCount() > 0) {
                            for (k = 0; k < Cursor2.getCount(); k++) {
                                Cursor2.moveToPosition(k);
                                clsDatiPrepFasi fas = new clsDatiPrepFasi();
                                fas.init_dati(0, Cursor1.getInt(0), Cursor1.getInt(1), Cursor2.getInt(0),
                                        Cursor2.getString(3), Cursor2.getString(1), Cursor2.getString(2),
                                        Cursor2.getInt(4), Cursor2.getInt(5), Cursor2.getInt(6));
                                mac.lstFasiR.add(fas);
                                mac.fase = Cursor2.getInt(0);
                                mac.fas = g.trova_fase(mac, mac.fase);
                            }
                        }
                        if (Cursor2 != null) {
                            Cursor2.close();
                        }
                        // Tells the selected machine's display to refresh the piece data.
                        if (mac == g.macSel) {
                            g.macSel.updateDatiPezDsp = true;
                        }
                        if (mac.fase == mac.faseProd) {
                            mac.datiFer.id = g.stato_marcia;
                        }
                    } else {
                        //nessun subbio in incorsatura
                        g.writeError("macchina " + mac.macchina, "Nessun subbio in incorsatura");
                    }
                    if (Cursor1 != null) {
                        Cursor1.close();
                    }
                }
            }
        } catch (Exception e) {
            g.writeError("Fatal carica_grp_pre_in_prod", e.toString());
        }
    }

    /**
     * Rebuilds g.lstPezzeSpe from the cache in order of inizio; returns false only if an exception
     * is thrown.
     */
    public Boolean carica_pezze_da_analizzare() {
        Boolean resp = true;
        globals g = globals.getInstance();
        int i;

        try {
            g.lstPezzeSpe.clear();
            Cursor Cursor1;
            Cursor1 = myDataBase.rawQuery("SELECT pezza,pezzaMadre,articolo,colore,densita,metri,metriTeorici from cfg_pezze_specola order by inizio", null);
            for (i = 0; i < Cursor1.getCount(); i++) {
                Cursor1.moveToPosition(i);
                clsPezzaSpe pez = new clsPezzaSpe(Cursor1.getString(0),
                        Cursor1.getString(1), Cursor1.getString(2), Cursor1.getString(3),
                        Cursor1.getFloat(4), Cursor1.getFloat(5), Cursor1.getFloat(6));
                g.lstPezzeSpe.add(pez);
            }
            if (Cursor1 != null && !Cursor1.isClosed()) {
                Cursor1.close();
            }
        } catch (Exception e) {
            g.writeError("Fatal carica_pezze_da_analizzare", e.toString());
            resp = false;
        }
        return resp;
    }

    /**
     * Restores the pieces still under analysis (fine null) onto their specola machines, then loads
     * the defects of the found piece.
     */
    public void carica_pezza_spe_in_analisi() {
        //carica in ram le pezze in analisi e i relativi difetti
        globals g = globals.getInstance();
        int i, j;
        clsMacchina mac = null;
        boolean found = false;

        try {
            Cursor Cursor1;
            Cursor1 = myDataBase.rawQuery("SELECT specola,pezza,pezzaMadre,articolo,colore,densita,metri," +
                    "metriTeorici,nr_puntuali,nr_continui,mt_totali,mt_analizzati,tOss,inizio,classifica from dati_pezze_specola WHERE fine is null", null);

            for (j = 0; j < Cursor1.getCount(); j++) {
                Cursor1.moveToPosition(j);
                for (i = 0; i < g.lstMac.size(); i++) {
                    mac = g.lstMac.get(i);
                    // Matches machines of tipo 5 by name; the break stops at the first match for
                    // each row.
                    if (mac.tipo == 5 && mac.macchina.equals(Cursor1.getString(0))) {
                        // A machine already in production keeps its current data and the row is
                        // only logged.
                        if (!g.check_in_prod(mac)) {
                            mac.datiPez.init_dati(Cursor1.getString(0), Cursor1.getString(1), Cursor1.getString(2), Cursor1.getString(3), Cursor1.getString(4),
                                    Cursor1.getFloat(5), Cursor1.getFloat(6), Cursor1.getFloat(7));
                            mac.datiPez.nDifPun = Cursor1.getInt(8);
                            mac.datiPez.nDifCon = Cursor1.getInt(9);
                            mac.datiPez.mtTotali = Cursor1.getFloat(10);
                            mac.datiPez.mtAnalizzati = Cursor1.getFloat(11);
                            mac.datiPez.tOss = Cursor1.getInt(12);
                            mac.datiPez.inizio = Cursor1.getString(13);
                            found = true;
                        } else {
                            g.writeError("Specola " + Cursor1.getString(0), "in analisi pezza " + Cursor1.getString(1));
                        }
                        break;
                    }
                }
            }
            if (Cursor1 != null && !Cursor1.isClosed()) {
                Cursor1.close();
            }

            // The defects are read for the piece held in mac.datiPez.
            if (found) {
                //trovo i difetti
                Cursor1 = myDataBase.rawQuery("SELECT dif_id,descr,tipo,data,mt_inizio,mt_fine,punti,pezza from dati_pezze_difetti WHERE pezza = ?",
                        new String[]{String.valueOf(mac.datiPez.pezza)});
                // mtPerClassifica is mtTotali rounded down to a whole hundred metres, e.g. 347.5
                // gives 3, then 300.
                mac.datiPez.mtPerClassifica = (int) (mac.datiPez.mtTotali / 100);
                mac.datiPez.mtPerClassifica *= 100;
                for (i = 0; i < Cursor1.getCount(); i++) {
                    Cursor1.moveToPosition(i);
                    float mt_inizio = Cursor1.getFloat(4);
                    clsDatiDifetti dif = new clsDatiDifetti(Cursor1.getInt(0),
                            Cursor1.getString(1), Cursor1.getInt(2),
                            Cursor1.getString(3), mt_inizio, Cursor1.getFloat(5),
                            Cursor1.getInt(6), Cursor1.getString(7));
                    mac.datiPez.lstDifetti.add(dif);
                    // A continuous defect (tipo 2) whose start is past its end counts as still
                    // open.
                    if (dif.tipo == 2 && dif.mt_inizio > dif.mt_fine) {
                        mac.datiPez.nDifAperti += 1;
                    }
                    mac.datiPez.punti += Cursor1.getInt(6);
                    // Points of defects starting at or after that mark are also summed apart, e.g.
                    // with the mark at 300 a defect at 320 counts and one at 290 does not.
                    if (mt_inizio >= mac.datiPez.mtPerClassifica) {
                        mac.datiPez.puntiUltimi += Cursor1.getInt(6);
                    }
                }
                if (Cursor1 != null && !Cursor1.isClosed()) {
                    Cursor1.close();
                }
            }
        } catch (Exception e) {
            g.writeError("Fatal carica_pezza_spe_in_analisi", e.toString());
        }
    }
}
