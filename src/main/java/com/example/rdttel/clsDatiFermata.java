/*
 * Keeps the in-memory record of one machine stop: its cause, start time and the seconds it has
 * lasted. It opens, updates, reclassifies and closes that stop against the machine's counters.
 * Each change is written to the local dati_fermate table through MySQLiteHelper.eseguiSQL, and
 * statements for the machine's own remote tables are queued through g.esegui_query.
 * update_tempo_fermata is meant to be called repeatedly and adds the seconds elapsed since tick to
 * tempo. apri_fermata normally closes the current stop with chiudi_fermata before inserting the
 * new one, and inizio is the key that ties later updates and deletes to the rows written at
 * opening.
 */
package com.example.rdttel;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Holds the state of one stop. The counters it changes live in the clsMacchina passed to each
 * method (datiTur per shift, datiPez per piece, plus group, sub-unit and display lists), so the
 * same machine must be passed every time.
 */
public class clsDatiFermata {
    /**
     * Start timestamp as produced by g.get_datetime, or as yyMMddHHmmss from the date constructor.
     * It is stored verbatim as fer_inizio locally and passed through g.format_data_ora for the
     * remote dt_inizio/fer_inizio, so updates and deletes match only while it is unchanged.
     */
    public String inizio;
    /**
     * Wall-clock milliseconds at which the stop was opened; reset by apri_fermata whenever a new
     * stop is opened rather than reclassified.
     */
    public long tickInizio;
    /**
     * Milliseconds of the last time tempo was advanced; update_tempo_fermata measures from here
     * and then moves it forward.
     */
    long tick;
    /**
     * Accumulated stop duration in seconds; set to 0 when a stop is opened and again after a
     * closing call with fine true.
     */
    public int tempo;
    /**
     * id is the current cause, compared with g.stato_marcia to tell a running machine from a
     * stopped one; apri_fermata always stores idSot as 0.
     */
    public int id,idSot,tipoFer;
    public String descr;
    public int battute;
    /**
     * Incremented once per update_tempo_fermata call, not per second, while a spinning machine is
     * in STATO_CMB.
     */
    public int tempoCambioPartita;
    public String note = "";
    /**
     * fine1 and inizio1 are display strings in dd/MM HH:mm form, filled only by the date-based
     * constructor.
     */
    public String fine1 = "";
    /**
     * noteNuove holds edited notes that fermata_modifica writes back; it starts equal to note.
     */
    public String inizio1,noteNuove="";

    globals g = globals.getInstance();

    /**
     * Builds a stop whose start string is supplied; tick equals tickInizio, so the first update
     * counts from construction.
     */
    public clsDatiFermata(String dataOra,int id,String descr,int idSot,int tipoFer,int tempo){
        this.inizio = dataOra;
        this.tickInizio = System.currentTimeMillis();
        this.tick = tickInizio;
        this.id = id;
        this.descr = descr;
        this.idSot = idSot;
        this.tipoFer = tipoFer;
        this.tempo = tempo;
    }

    /**
     * Builds a stop whose elapsed time is measured from the supplied tick, while inizio and
     * tickInizio take the current time.
     */
    public clsDatiFermata(long tick,int id, String descr, int idSot, int tipoFer, int tempo){
        this.tick = tick;
        this.inizio = g.get_datetime(System.currentTimeMillis(),true,true);
        this.tickInizio = System.currentTimeMillis();
        this.id = id;
        this.descr = descr;
        this.idSot = idSot;
        this.tipoFer = tipoFer;
        this.tempo = tempo;
    }

    /**
     * Builds a stop from stored start and end values for display; tick, tempo, idSot and tipoFer
     * keep their defaults of 0.
     */
    public clsDatiFermata(Date dtInizio1, Time hhInizio1, Date dtFine, Time hhFine, int id, String descr, String note) {

        SimpleDateFormat dt = new SimpleDateFormat("dd/MM");
        SimpleDateFormat dt1 = new SimpleDateFormat("HH:mm");

        inizio1 = dt.format(dtInizio1) + " " + dt1.format(hhInizio1);

        fine1 = "";
        // A null dtFine leaves fine1 empty and hhFine is not formatted; otherwise hhFine must be
        // non-null.
        if (dtFine != null) fine1 = dt.format(dtFine) + " " + dt1.format(hhFine);

        dt = new SimpleDateFormat("yyMMdd");
        dt1 = new SimpleDateFormat("HHmmss");

        // The day comes from dtInizio1 and the clock time from hhInizio1, giving the same compact
        // yyMMddHHmmss key shape.
        inizio = dt.format(dtInizio1) + dt1.format(hhInizio1);

        this.id = id;
        this.descr = descr;

        this.note = "";
        // A null note is stored as an empty string, so later equals and replace calls on note
        // cannot fail on null.
        if (note != null) this.note = note;
        noteNuove = this.note;
    }


    /**
     * Adds elapsed whole seconds to tempo. Both instants are truncated to seconds before
     * subtracting, so a single call can count one second more or less than real time. Successive
     * calls still telescope to the true total because tick is reset to now: 10.9 s to 12.1 s adds
     * 2, then 12.1 s to 13.0 s adds 1, a total of 3 for 2.1 s.
     */
    public void update_tempo_fermata(Boolean inProduzione, clsMacchina mac){
        try {
            long secTot = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            long sec = secTot - TimeUnit.MILLISECONDS.toSeconds(this.tick);

            // tick must move before the next call, otherwise the same interval would be added
            // twice.
            this.tick = System.currentTimeMillis();
            this.tempo = this.tempo + (int) sec;

            // The cause checks below run only while the machine's current stop data is not the
            // running state.
            if (mac.datiFer.id != g.stato_marcia) {
                if (mac.tipo == clsMacchina.IS_FILATURA) {
                    if ((this.id == clsMacchina.STATO_CMB)) {
                        this.tempoCambioPartita++;
                    }
                }
                if (mac.tipo == clsMacchina.IS_TELAIO) {
                    // A minutiNCod of 0 or less disables automatic reclassification.
                    if (g.prm.minutiNCod > 0){
                        // The threshold is in minutes while tempo is in seconds; for example
                        // minutiNCod 5 triggers once tempo reaches 300.
                        if (this.tempo >= g.prm.minutiNCod * 60){
                            // Only causes below STATO_NCOD are promoted. After apri_fermata sets
                            // this.id to STATO_NCOD the test fails, so the promotion happens once
                            // per stop, through the relabelling branch of apri_fermata rather than
                            // a close and reopen.
                            if (this.id < clsMacchina.STATO_NCOD) {
                                apri_fermata(clsMacchina.STATO_NCOD,clsCauFer.FER_TIPO_AUTOMATICA,mac);
                            }



                        }
                    }

                }
            }

        }catch (Exception ex){g.writeError("Fatal update_tempo_fermata",ex.toString());}


    }

    /**
     * Starts a stop with cause id, or relabels the current one, then updates the machine's
     * counters and rows according to mac.tipo. It returns true, or false after logging if anything
     * throws, in which case part of the counters and SQL may already be applied. id must be a
     * valid index of g.ferDescr, which the common tail reads.
     */
    public Boolean apri_fermata(int id,int tipoFer,clsMacchina mac){
        try {
            int idSot = 0;
            globals g = globals.getInstance();

            // With no shift id, no counters or rows are touched; only tempo is reset and the
            // common tail still sets id, descr and tick.
            if (mac.datiTur.tur_id.equals("")) {
                this.tempo = 0;
            } else {
                if (mac.tipo == clsMacchina.IS_TELAIO) {

                    // inProduzione decides whether the per-piece counters in datiPez are changed
                    // together with the shift counters.
                    Boolean inProduzione = g.check_in_prod(mac);


                    // STATO_TRA2 also increments nTra, so nTra includes TRA2 stops, and any cause
                    // without its own case counts in nAltre.
                    switch (id) {
                        case clsMacchina.STATO_MAN:
                            mac.datiTur.nMan++;
                            break;
                        case clsMacchina.STATO_ORD:
                            mac.datiTur.nOrd++;
                            break;
                        case clsMacchina.STATO_TRA:
                            mac.datiTur.nTra++;
                            break;
                        case clsMacchina.STATO_NCOD:
                            mac.datiTur.nNCod++;
                            break;
                        case clsMacchina.STATO_TRA2:
                            mac.datiTur.nTra++;
                            mac.datiTur.nTra2++;
                            break;
                        default:
                            mac.datiTur.nAltre++;
                            break;
                    }
                    if (inProduzione) {
                        switch (id) {
                            case clsMacchina.STATO_MAN:
                                mac.datiPez.nMan++;
                                break;
                            case clsMacchina.STATO_ORD:
                                mac.datiPez.nOrd++;
                                break;
                            case clsMacchina.STATO_TRA:
                                mac.datiPez.nTra++;
                                break;
                            case clsMacchina.STATO_NCOD:
                                mac.datiPez.nNCod++;
                                break;
                            case clsMacchina.STATO_TRA2:
                                mac.datiPez.nTra++;
                                mac.datiPez.nTra2++;
                                break;
                            default:
                                mac.datiPez.nAltre++;
                                break;
                        }
                    }

                    // Relabelling branch: a stop is open with a cause below STATO_NCOD and the new
                    // cause is STATO_NCOD or above, but not TRA2. The existing rows keep their
                    // start time and only change cause. Because the new cause was already counted
                    // above, the block below removes the count and time from the old cause so the
                    // stop moves between buckets.
                    if ((this.id != g.stato_marcia) && (this.id < clsMacchina.STATO_NCOD) && (id >= clsMacchina.STATO_NCOD) && (id != clsMacchina.STATO_TRA2)) {
                        // Local row is matched by machine and the unchanged inizio.
                        String cmd = "Update dati_fermate set fer_id = " + String.valueOf(id) + ",sotFer_id = " + String.valueOf(idSot) + " WHERE macchina = '" + mac.macchina + "' and fer_inizio = '" + this.inizio + "'";
                        MySQLiteHelper.eseguiSQL(cmd);

                        // t is the stop's seconds capped at the shift's tOss and tp the same
                        // capped at the piece's tOss, for example tempo 900 with tOss 600 gives
                        // 600.
                        int t = this.tempo;
                        if (t > mac.datiTur.tOss) t = mac.datiTur.tOss;
                        int tp = this.tempo;
                        if (inProduzione) {
                            if (tp > mac.datiPez.tOss) tp = mac.datiPez.tOss;
                        }
                        // Switch on the old cause: its count drops by one but not below zero, and
                        // its time drops by t. For shift time, if the bucket is smaller than t,
                        // the mismatch is logged and t is lowered to the bucket. For example tMan
                        // 200 and t 300 gives t 200 and tMan 0, and that lowered t is also used
                        // for tFerTot and the new bucket.
                        switch (this.id) {
                            case clsMacchina.STATO_MAN:
                                if (mac.datiTur.nMan > 0) mac.datiTur.nMan--;
                                if (mac.datiTur.tMan < t) {
                                    g.writeLog("TFerNegMan", String.valueOf(mac.datiTur.tMan) + " - " + String.valueOf(t));
                                    t = mac.datiTur.tMan;
                                }
                                mac.datiTur.tMan = mac.datiTur.tMan - t;
                                if (inProduzione) {
                                    if (mac.datiPez.nMan > 0) mac.datiPez.nMan--;
                                    // Piece times are floored at 0 instead of lowering tp, so tp
                                    // added to the new piece bucket can exceed what was removed.
                                    if (mac.datiPez.tMan < tp) {
                                        mac.datiPez.tMan = 0;
                                    } else {
                                        mac.datiPez.tMan = mac.datiPez.tMan - tp;
                                    }
                                }
                                break;
                            case clsMacchina.STATO_ORD:
                                if (mac.datiTur.nOrd > 0) mac.datiTur.nOrd--;
                                if (mac.datiTur.tOrd < t) {
                                    g.writeLog("TFerNegOrd", String.valueOf(mac.datiTur.tOrd) + " - " + String.valueOf(t));
                                    t = mac.datiTur.tOrd;
                                }
                                mac.datiTur.tOrd = mac.datiTur.tOrd - t;
                                if (inProduzione) {
                                    if (mac.datiPez.nOrd > 0) mac.datiPez.nOrd--;
                                    if (mac.datiPez.tOrd < tp) {
                                        mac.datiPez.tOrd = 0;
                                    } else {
                                        mac.datiPez.tOrd = mac.datiPez.tOrd - tp;
                                    }
                                }
                                break;
                            case clsMacchina.STATO_TRA:
                                if (mac.datiTur.nTra > 0) mac.datiTur.nTra--;
                                if (mac.datiTur.tTra < t) {
                                    g.writeLog("TFerNegTra", String.valueOf(mac.datiTur.tTra) + " - " + String.valueOf(t));
                                    t = mac.datiTur.tTra;
                                }
                                mac.datiTur.tTra = mac.datiTur.tTra - t;
                                if (inProduzione) {
                                    if (mac.datiPez.nTra > 0) mac.datiPez.nTra--;
                                    if (mac.datiPez.tTra < tp) {
                                        mac.datiPez.tTra = 0;
                                    } else {
                                        mac.datiPez.tTra = mac.datiPez.tTra - tp;
                                    }
                                }
                                break;
                            // The TRA2 case subtracts t from tTra and tTra2 without the bucket
                            // check used by the other cases.
                            case clsMacchina.STATO_TRA2:
                                if (mac.datiTur.nTra > 0) mac.datiTur.nTra--;
                                if (mac.datiTur.nTra2 > 0) mac.datiTur.nTra2--;
                                mac.datiTur.tTra = mac.datiTur.tTra - t;
                                mac.datiTur.tTra2 = mac.datiTur.tTra2 - t;
                                if (inProduzione) {
                                    if (mac.datiPez.nTra > 0) mac.datiPez.nTra--;
                                    if (mac.datiPez.tTra < tp) {
                                        mac.datiPez.tTra = 0;
                                    } else {
                                        mac.datiPez.tTra = mac.datiPez.tTra - tp;
                                    }
                                    if (mac.datiPez.nTra2 > 0) mac.datiPez.nTra2--;
                                    if (mac.datiPez.tTra2 < tp) {
                                        mac.datiPez.tTra2 = 0;
                                    } else {
                                        mac.datiPez.tTra2 = mac.datiPez.tTra2 - tp;
                                    }
                                }

                                break;
                        }

                        // The moved time leaves tFerTot and goes to tNCod for STATO_NCOD, or to
                        // tAlt and tAltre for any other new cause.
                        mac.datiTur.tFerTot = mac.datiTur.tFerTot - t;
                        if (id == clsMacchina.STATO_NCOD) {
                            mac.datiTur.tNCod = mac.datiTur.tNCod + t;
                            if (inProduzione) mac.datiPez.tNCod = mac.datiPez.tNCod + tp;
                        } else {
                            mac.datiTur.tAlt = mac.datiTur.tAlt + t;
                            if (inProduzione) mac.datiPez.tAltre = mac.datiPez.tAltre + tp;
                        }

                        // The remote stop row is matched on the same start time formatted by
                        // g.format_data_ora, and the loom's current cause is updated without
                        // touching cau_inizio.
                        cmd = "update fermate_telaio set causale = " + String.valueOf(id) + ",sottocausale = " + String.valueOf(idSot) + " WHERE telaio = '" + mac.macchina + "' and dt_inizio = " + g.format_data_ora(this.inizio, true, true);
                        String cmd1 = "update telai set causale = " + String.valueOf(id) + " WHERE telaio = '" + mac.macchina + "'";
                        String data = g.get_datetime(System.currentTimeMillis(), true, true);
                        // Queued with the current time and the CMD_CHNG_FER code rather than the
                        // start-stop code.
                        g.esegui_query(mac.macchina, data, String.valueOf(costanti.CMD_CHNG_FER), cmd, cmd1);

                    } else {
                        // Normal opening: a stop in progress is closed first. That close deletes
                        // all local rows of the machine and ends the remote row, and it must
                        // happen before inizio is overwritten, because it matches rows by the old
                        // inizio.
                        if (this.id != g.stato_marcia) chiudi_fermata(mac, true, 0);

                        this.inizio = g.get_datetime(System.currentTimeMillis(), true, true);
                        // Single quotes in the piece code are doubled so the value fits inside the
                        // quoted SQL literal; the same text is reused in both inserts.
                        String pezzaSql = String.valueOf(mac.datiPez.pezza).replace("'", "''");
                        String cmd = "Insert into dati_fermate (macchina,fer_inizio,fer_tempo,fer_id,sotFer_id,pezza,battuta,add_id) VALUES ('" + mac.macchina + "','" + this.inizio + "',0," + String.valueOf(id) + "," + String.valueOf(idSot) + ",'" + pezzaSql + "'," + String.valueOf(mac.datiPez.battute) + "," + String.valueOf(mac.datiTur.add_id) + ")";
                        MySQLiteHelper.eseguiSQL(cmd);

                        this.tempo = 0;
                        // The operator id is zero-padded to five digits, for example 42 becomes
                        // 00042.
                        cmd = "insert into fermate_telaio (telaio,dt_inizio,causale,sottocausale,addetto,battuta,pezza) Values ('" + mac.macchina + "'," + g.format_data_ora(this.inizio, true, true) + "," + String.valueOf(id) + "," + String.valueOf(idSot) + ",'" + String.format("%05d", mac.datiTur.add_id) + "'," + String.valueOf(mac.datiPez.battute) + ",'" + pezzaSql + "')";
                        String cmd1 = "update telai set causale = " + String.valueOf(id) + ",cau_inizio = " + g.format_data_ora(this.inizio, true, true) + " WHERE telaio = '" + mac.macchina + "'";
                        g.esegui_query(mac.macchina, this.inizio, String.valueOf(costanti.CMD_INIZ_FER), cmd, cmd1);

                        this.tickInizio = System.currentTimeMillis();
                    }
                    // tipoFer is stored in both the relabelling and the opening paths of a loom.
                    this.tipoFer = tipoFer;
                } else {
                    if (mac.tipo == clsMacchina.IS_FINISSAGGIO) {
                        if (g.prm.lineeMaiano) {
                            // With lineeMaiano, opening cause 0 clears any note left from the
                            // previous stop before it is logged or written.
                            if (id == 0) note = ""; // anullo le note, per l'inizio fermata
                        }
                        g.writeError("Inizio fermata", "Id " + String.valueOf(id) + " Note " + note);
                        // Relabelling for finishing machines: a stop with cause 0 is open, the
                        // machine has a positive mm_giro, and a real cause arrives. The existing
                        // rows only change cause, with no counters and no close.
                        if ((this.id != g.stato_marcia) && (mac.mm_giro > 0) && (this.id == 0) && (id > 0)) {
                            g.writeError("Cambio fermata", "Inizio " + this.inizio + " Causale " + String.valueOf(id) + " tipo " + String.valueOf(tipoFer));

                            // This local update filters on machine only, so every local row of the
                            // machine takes the new cause.
                            String cmd = "Update dati_fermate set fer_id = " + String.valueOf(id) + " WHERE macchina = " + mac.macchina;
                            String cmd1 = "";
                            MySQLiteHelper.eseguiSQL(cmd);
                            cmd = "update fermate set causale = " + String.valueOf(id);

                            // The note is appended only with lineeMaiano and a non-empty note,
                            // with single quotes doubled.
                            if (g.prm.lineeMaiano) {
                                if (!note.equals("")) {
                                    cmd = cmd + ",note = '" + note.replace("'", "''") + "'";
                                }
                            }
                            cmd = cmd + " WHERE macchina = " + mac.macchina + " and dt_inizio = " + g.format_data_ora(this.inizio, true, true);
                            cmd1 = "update macchine set cau_id = " + String.valueOf(id) + " WHERE macchina = " + mac.macchina;
                            g.esegui_query(mac.macchina, this.inizio, String.valueOf(21), cmd, cmd1);
                            g.writeError("Cambio fermata", cmd);
                            g.writeError("Cambio fermata", cmd1);
                        } else {
                            // Normal opening for finishing machines, closing any stop in progress
                            // first.
                            if (this.id != g.stato_marcia) chiudi_fermata(mac, true, 0);

                            // tipoFer 0, 1 and 2 go to nFer, nVar and nAtt; any other value
                            // changes no counter, here or in the display list.
                            switch (tipoFer) {
                                case 0:
                                    mac.datiTur.nFer++;
                                    break;
                                case 1:
                                    mac.datiTur.nVar++;
                                    break;
                                case 2:
                                    mac.datiTur.nAtt++;
                                    break;
                            }
                            if (mac.lstDspFin.size() > 0) {
                                clsDatiDspFin dsp;
                                // Each display entry of the machine gets the same increment as the
                                // shift.
                                for (int i = 0; i < mac.lstDspFin.size(); i++) {
                                    dsp = mac.lstDspFin.get(i);
                                    switch (tipoFer) {
                                        case 0:
                                            dsp.nFer++;
                                            break;
                                        case 1:
                                            dsp.nVar++;
                                            break;
                                        case 2:
                                            dsp.nAtt++;
                                            break;
                                    }
                                }
                            }
                            this.inizio = g.get_datetime(System.currentTimeMillis(), true, true);
                            this.tipoFer = tipoFer;
                            // Finishing stops carry no piece, so pezza is empty and battuta is 0.
                            String cmd = "Insert into dati_fermate (macchina,fer_inizio,fer_tempo,fer_id,sotFer_id,pezza,battuta,add_id) VALUES ('" + mac.macchina + "','" + this.inizio + "',0," + String.valueOf(id) + "," + String.valueOf(idSot) + ",'',0," + String.valueOf(mac.datiTur.add_id) + ")";
                            MySQLiteHelper.eseguiSQL(cmd);

                            this.tempo = 0;
                            cmd = "insert into fermate (ditta,macchina,dt_inizio,causale,tempo";

                            // The note column and its value are added under identical conditions;
                            // the two checks must stay the same or the column and value counts
                            // differ.
                            if (g.prm.lineeMaiano) {
                                if (!note.equals("")) {
                                    cmd += ",note";
                                }
                            }
                            // Unlike the loom statements, the machine code is written unquoted
                            // here and in the remote WHERE clauses.
                            cmd += ") Values ('" + mac.ditta + "'," + mac.macchina + "," + g.format_data_ora(this.inizio, true, true) + "," + String.valueOf(id) + ",0";

                            if (g.prm.lineeMaiano) {
                                if (!note.equals("")) {
                                    cmd += ",'" + note.replace("'", "''") + "'";
                                }
                            }
                            cmd += ")";
                            g.writeError("apri_fermata", cmd);


                            String cmd1 = "update macchine set cau_id = " + String.valueOf(id) + ",mac_cau_inizio = " + g.format_data_ora(this.inizio, true, true) + " WHERE macchina = " + mac.macchina;

                            g.writeError("Inizio fermata", cmd1);
                            g.esegui_query(mac.macchina, this.inizio, String.valueOf(costanti.CMD_INIZ_FER), cmd, cmd1);

                            this.tickInizio = System.currentTimeMillis();
                            g.writeError("Inizio fermata", "Inizio " + this.inizio + " Causale " + String.valueOf(id) + " tipo " + String.valueOf(tipoFer));
                        }
                    } else {  // tipo 2 -- ricamatrice e 4 -- orditoio
                        // Spinning machines: close, count, insert and queue, with no relabelling
                        // path.
                        if (mac.tipo == clsMacchina.IS_FILATURA) {
                            if (this.id != g.stato_marcia) chiudi_fermata(mac, true, 0);

                            mac.datiTur.nFer++;
                            mac.datiTur.nFerTot++;
                            // Family counters are indexed by tipoFer minus one, so tipoFer 1 uses
                            // nFam[0] and tipoFer 0 counts in no family.
                            if (tipoFer > 0) mac.datiTur.nFam[tipoFer - 1]++;
                            // The ric counters change only when mac.ric.dsr is positive.
                            if (mac.ric.dsr > 0) {
                                mac.ric.nFer++;
                                if (tipoFer > 0) mac.ric.nFam[tipoFer - 1]++;
                            }
                            g.writeLog("tipofer", String.valueOf(tipoFer));
                            if (tipoFer == clsCauFer.FAMIGLIA_LEVATA) mac.datiTur.nLevTot++;
                            if (this.id == clsMacchina.STATO_CMB) this.tempoCambioPartita = 0;

                            this.inizio = g.get_datetime(System.currentTimeMillis(), true, true);
                            String cmd = "Insert into dati_fermate (macchina,fer_inizio,fer_id) VALUES ('" + mac.macchina + "','" + this.inizio + "'," + String.valueOf(id) + ")";
                            MySQLiteHelper.eseguiSQL(cmd);

                            this.tempo = 0;
                            this.tipoFer = tipoFer;

                            cmd = "insert into fermate (mac_id,fer_inizio,cau_id,add_id) Values (" + mac.macchina + "," + g.format_data_ora(this.inizio, true, true) + "," + String.valueOf(id) + "," + String.valueOf(mac.datiTur.add_id) + ")";
                            String cmd1 = "update macchine set cau_id = " + String.valueOf(id) + ",mac_cau_inizio = " + g.format_data_ora(this.inizio, true, true) + " WHERE mac_id = " + mac.macchina;
                            g.esegui_query(mac.macchina, this.inizio, String.valueOf(costanti.CMD_INIZ_FER), cmd, cmd1);

                            this.tickInizio = System.currentTimeMillis();
                        } else { // Orditoio
                            // Preparation machines: a warper updates its group data and a threader
                            // its sub-unit data, each only when that object exists; the else-if
                            // keeps the two exclusive.
                            if (mac.tipo == clsMacchina.IS_PREPARAZIONE) {
                                if (this.id != g.stato_marcia) chiudi_fermata(mac, true, 0);

                                mac.datiTur.nFer++;
                                mac.datiTur.nFerTot++;
                                if (mac.isOrditoio && mac.grp != null) {
                                    mac.grp.dati.nFer++;
                                } else if (mac.isIncorsatrice && mac.subInc != null) {
                                    mac.subInc.dati.nFer++;
                                }
                                // Causes other than STATO_MAN and STATO_ROTTURA count in nAlt only
                                // when tipoFer is FER_PREP_NON_AUTOMATICA.
                                switch (id) {
                                    case clsMacchina.STATO_MAN:
                                        mac.datiTur.nMan++;
                                        if (mac.isOrditoio && mac.grp != null) {
                                            mac.grp.dati.nMan++;
                                        } else if (mac.isIncorsatrice && mac.subInc != null) {
                                            mac.subInc.dati.nMan++;
                                        }
                                        break;
                                    case clsMacchina.STATO_ROTTURA:
                                        mac.datiTur.nRot++;
                                        if (mac.isOrditoio && mac.grp != null) {
                                            mac.grp.dati.nRot++;
                                        } else if (mac.isIncorsatrice && mac.subInc != null) {
                                            mac.subInc.dati.nRot++;
                                        }
                                        break;
                                    default:
                                        if (tipoFer == clsCauFer.FER_PREP_NON_AUTOMATICA) {
                                            mac.datiTur.nAlt++;
                                            if (mac.isOrditoio && mac.grp != null) {
                                                mac.grp.dati.nAlt++;
                                            } else if (mac.isIncorsatrice && mac.subInc != null) {
                                                mac.subInc.dati.nAlt++;
                                            }
                                        }
                                        break;
                                }
                                this.inizio = g.get_datetime(System.currentTimeMillis(), true, true);
                                String cmd = "Insert into dati_fermate (macchina,fer_inizio,fer_id) VALUES ('" + mac.macchina + "','" + this.inizio + "'," + String.valueOf(id) + ")";
                                MySQLiteHelper.eseguiSQL(cmd);

                                this.tempo = 0;
                                this.tipoFer = tipoFer;

                                // Optional columns are added here and their values below under the
                                // same conditions, which must stay paired.
                                cmd = "insert into OR_fermate (mac_id,fer_inizio,cau_id,add_id";
                                if (mac.isOrditoio && mac.grp != null) {
                                    cmd += ",gruppo,nSez";
                                    // Beam and sub-beam are recorded for a warper only in phase
                                    // faseProd or the one after it.
                                    if ((mac.fase == mac.faseProd) || (mac.fase == mac.faseProd + 1)) {
                                        cmd += ",subbio,subbiello";
                                    }
                                } else if (mac.isIncorsatrice && mac.subInc != null) {
                                    cmd += ",subbio,subbiello";
                                }
                                cmd += ") VALUES (" + mac.macchina + "," + g.format_data_ora(this.inizio, true, true) + "," + String.valueOf(id) + "," + String.valueOf(mac.datiTur.add_id) + "";
                                if (mac.isOrditoio && mac.grp != null) {
                                    cmd += "," + String.valueOf(mac.grp.grp) + "," + String.valueOf(mac.grp.dati.nSez);
                                    if ((mac.fase == mac.faseProd) || (mac.fase == mac.faseProd + 1)) {
                                        // Reads the last entry of lstFasiR, so the list must be
                                        // non-empty in those phases; otherwise get throws, and the
                                        // method logs and returns false after the local insert.
                                        cmd += "," + mac.lstFasiR.get(mac.lstFasiR.size() - 1).subbio + "," + mac.lstFasiR.get(mac.lstFasiR.size() - 1).subbiello;
                                    }
                                } else if (mac.isIncorsatrice && mac.subInc != null) {
                                    cmd += "," + mac.subInc.subbio + "," + mac.subInc.subbiello;
                                }
                                cmd += ")";

                                String cmd1 = "update OR_macchine set cau_id = " + String.valueOf(id) + ",cau_inizio = " + g.format_data_ora(this.inizio, true, true) + " WHERE mac_id = " + mac.macchina;
                                g.esegui_query(mac.macchina, this.inizio, String.valueOf(costanti.CMD_INIZ_FER), cmd, cmd1);

                                this.tickInizio = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }

            // Common tail for every machine type, including the empty-shift case, so the object
            // ends with the new cause whether or not rows were written.
            this.id = id;
            this.idSot = idSot;
            if ((mac.tipo == clsMacchina.IS_TELAIO) && (id == clsMacchina.STATO_TRA2)) {
                // A loom TRA2 stop takes its label from g.nomi; every other cause is looked up in
                // g.ferDescr by id.
                this.descr = g.nomi[64];
            } else {
                this.descr = g.ferDescr[id];
            }
            // Resetting tick makes the next update_tempo_fermata count from the opening, and
            // tickFermo is cleared until a closing call with fine true sets it.
            this.tick = System.currentTimeMillis();
            mac.tickFermo = 0;
            // The displayed machine state is refreshed only when mac.updateStato is false.
            if (! mac.updateStato) g.aggiorna_stato_macchina(mac.indice,this.descr,id);

            return true;
        }catch (Exception ex){
            g.writeError("Fatal apri_fermata",ex.toString());
            return false;
        }
    }

    /**
     * Closes or saves the stop as an ordinary close, not a shift-closing one.
     */
    public Boolean chiudi_fermata(clsMacchina mac,Boolean fine,long msdiff){
        return chiudi_fermata1(mac,fine,msdiff,false);
    }

    /**
     * With fine false, only the current tempo is saved and the stop stays open. With fine true,
     * the stop ends at now minus msdiff, its rows are finished or deleted, and the object returns
     * to the running cause unless chiusuraTurnoMaiano is set. It returns false after logging if
     * anything throws.
     */
    public Boolean chiudi_fermata1(clsMacchina mac,Boolean fine,long msdiff,Boolean chiusuraTurnoMaiano){
        try {
            // The end time is moved back by msdiff milliseconds, matching the seconds removed from
            // tempo just below.
            String dataFine = g.get_datetime(System.currentTimeMillis() - msdiff, true, true);
            String cmd = "";
            String cmd1 = "";


            if (fine) {
                // The cast applies to msdiff before dividing, so 2500 ms removes 2 seconds; values
                // beyond the int range overflow in the cast.
                this.tempo -= (int) msdiff / 1000;
                // Every local row of the machine is deleted, not only the one for this start.
                cmd = "delete from dati_fermate WHERE macchina = '" + mac.macchina + "'";
                MySQLiteHelper.eseguiSQL(cmd);

                // tickFermo records the backdated end time, which apri_fermata clears again.
                mac.tickFermo = System.currentTimeMillis() - msdiff;
                if (!mac.updateStato) {
                    // The state display is not switched to running when the close is part of a
                    // shift close.
                    if (!chiusuraTurnoMaiano) g.aggiorna_stato_macchina(mac.indice, g.nomi[60], g.stato_marcia);
                }

            } else {
                // Partial save: only the local duration of this stop's row changes.
                cmd = "Update dati_fermate set fer_tempo = " + String.valueOf(this.tempo) + " WHERE macchina = '" + mac.macchina + "' and fer_inizio = '" + this.inizio + "'";
                MySQLiteHelper.eseguiSQL(cmd);
            }

            switch (mac.tipo) {
                case clsMacchina.IS_TELAIO: {
                    // A loom stop with positive duration is updated, with dt_fine added only on a
                    // final close. A stop of zero or fewer seconds is deleted and its counts from
                    // apri_fermata are reversed.
                    if (this.tempo > 0) {
                        if (fine) {
                            cmd = "update fermate_telaio set tempo_fermata = " + String.valueOf(this.tempo) + ",dt_fine = " + g.format_data_ora(dataFine, true, true);
                        } else {
                            cmd = "update fermate_telaio set tempo_fermata = " + String.valueOf(this.tempo);
                        }
                        cmd += " WHERE telaio = '" + mac.macchina + "' and dt_inizio = " + g.format_data_ora(this.inizio, true, true);
                    } else {
                        cmd = "delete from fermate_telaio WHERE telaio = '" + mac.macchina + "' and dt_inizio = " + g.format_data_ora(this.inizio, true, true);

                        Boolean inprd = g.check_in_prod(mac);

                        // Only MAN, ORD, TRA and TRA2 counts are reversed; shift counts stay at
                        // zero or above, while piece counts are decremented without that check.
                        switch (this.id) {
                            case clsMacchina.STATO_MAN:
                                if (mac.datiTur.nMan > 0) mac.datiTur.nMan--;
                                if (inprd) {
                                    mac.datiPez.nMan--;
                                }
                                break;
                            case clsMacchina.STATO_ORD:
                                if (mac.datiTur.nOrd > 0) mac.datiTur.nOrd--;
                                if (inprd) {
                                    mac.datiPez.nOrd--;
                                }
                                break;
                            case clsMacchina.STATO_TRA:
                                if (mac.datiTur.nTra > 0) mac.datiTur.nTra--;
                                if (inprd) {
                                    mac.datiPez.nTra--;
                                }
                                break;
                            case clsMacchina.STATO_TRA2:
                                if (mac.datiTur.nTra > 0) mac.datiTur.nTra--;
                                if (mac.datiTur.nTra2 > 0) mac.datiTur.nTra2--;
                                if (inprd) {
                                    mac.datiPez.nTra--;
                                    mac.datiPez.nTra2--;
                                }
                                break;
                        }
                    }
                    // On a final close, the loom's current cause is set back to running, starting
                    // at dataFine.
                    if (fine) {
                        cmd1 = "update telai set causale = " + String.valueOf(g.stato_marcia) + ",cau_inizio = " + g.format_data_ora(dataFine, true, true) + " WHERE telaio = '" + mac.macchina + "'";
                    }
                }
                break;
                // Spinning machines: on a final close, a stop lasting g.prm.secFer seconds or less
                // is deleted instead of updated, for example secFer 10 and tempo 8.
                case clsMacchina.IS_FILATURA:
                    if (fine) {
                        cmd = "update fermate set fer_durata = " + String.valueOf(this.tempo) + ",fer_fine = " + g.format_data_ora(dataFine, true, true) + " WHERE mac_id = " + mac.macchina + " and fer_inizio = " + g.format_data_ora(this.inizio, true, true);
                    } else {
                        cmd = "update fermate set fer_durata = " + String.valueOf(this.tempo) + " WHERE mac_id = " + mac.macchina + " and fer_inizio = " + g.format_data_ora(this.inizio, true, true);
                    }
                    if (fine) {
                        if (this.tempo <= g.prm.secFer) {
                            cmd = "Delete from fermate WHERE mac_id = " + mac.macchina + " and fer_inizio = " + g.format_data_ora(this.inizio, true, true);
                        }
                        cmd1 = "update macchine set cau_id = " + String.valueOf(g.stato_marcia) + ",mac_cau_inizio = " + g.format_data_ora(dataFine, true, true) + " WHERE mac_id = " + mac.macchina;
                    }
                    break;
                // Finishing machines: a zero-length stop is deleted even on a partial save.
                case clsMacchina.IS_FINISSAGGIO:
                    if (this.tempo == 0) {
                        cmd = "Delete from fermate WHERE macchina = " + mac.macchina + " and dt_inizio = " + g.format_data_ora(this.inizio, true, true);
                    } else {
                        cmd = "update fermate set tempo = " + String.valueOf(this.tempo);
                        if (fine) {
                            cmd += ",dt_fine = " + g.format_data_ora(dataFine, true, true);
                        }
                        cmd += " WHERE macchina = " + mac.macchina + " and dt_inizio = " + g.format_data_ora(this.inizio, true, true);
                        g.writeError("chiudi fermata", cmd);
                    }

                    if (fine) {
                        g.writeError("Fine fermata", "Tempo " + String.valueOf(this.tempo) + " msdiff " + String.valueOf(msdiff));

                        // On a final close, a stop no longer than g.secDelFermata is deleted and
                        // its time goes back to production. tte is the duration capped at tOss,
                        // for example tempo 20 with tOss 15 gives 15. That amount is added to tPrd
                        // and removed from tFer only if tFer holds enough, and nFer drops by one
                        // if positive, for the shift and for each display entry.
                        if ((this.tempo <= g.secDelFermata) || ((g.prm.lineeMaiano) && (this.tempo < g.secDelFermata) && (this.id == 0) && (! chiusuraTurnoMaiano))) {
                            cmd = "Delete from fermate WHERE macchina = " + mac.macchina + " and dt_inizio = " + g.format_data_ora(this.inizio, true, true);
                            int tte = this.tempo;
                            if (this.tempo > mac.datiTur.tOss) tte = mac.datiTur.tOss;
                            mac.datiTur.tPrd += tte;
                            if (mac.datiTur.tFer >= tte) mac.datiTur.tFer -= tte;
                            if (mac.datiTur.nFer > 0) mac.datiTur.nFer--;

                            if (mac.lstDspFin.size() > 0) {
                                clsDatiDspFin dsp;
                                for (int i = 0; i < mac.lstDspFin.size(); i++) {
                                    dsp = mac.lstDspFin.get(i);
                                    dsp.tPrd += tte;
                                    if (dsp.tFer >= tte) dsp.tFer -= tte;
                                    if (dsp.nFer > 0) dsp.nFer--;
                                }
                            }
                            g.writeError("del fermata", "tempo " + String.valueOf(tte) + " inizio " + this.inizio);
                        }
                        // The cause written for the machine is the running state on an ordinary
                        // close and a fixed cause on a shift close.
                        cmd1 = "update macchine set cau_id = " + String.valueOf(! chiusuraTurnoMaiano ? g.stato_marcia : 49) + ",mac_cau_inizio = " + g.format_data_ora(dataFine, true, true) + " WHERE macchina = " + mac.macchina;
                        g.writeError("Fine fermata", cmd1);

                    }
                    break;
                // Preparation machines: on a final close, a stop of one second or less is deleted
                // instead of updated.
                case clsMacchina.IS_PREPARAZIONE:
                    if (fine) {
                        cmd = "update OR_fermate set fer_durata = " + String.valueOf(this.tempo) + ",fer_fine = " + g.format_data_ora(dataFine, true, true) + " WHERE mac_id = " + mac.macchina + " and fer_inizio = " + g.format_data_ora(this.inizio, true, true);
                    } else {
                        cmd = "update OR_fermate set fer_durata = " + String.valueOf(this.tempo) + " WHERE mac_id = " + mac.macchina + " and fer_inizio = " + g.format_data_ora(this.inizio, true, true);
                    }

                    if (fine) {
                        if (this.tempo <= 1) {
                            cmd = "Delete from OR_fermate WHERE mac_id = " + mac.macchina + " and fer_inizio = " + g.format_data_ora(this.inizio, true, true);
                        }
                        cmd1 = "update OR_macchine set cau_id = " + String.valueOf(g.stato_marcia) + ",cau_inizio = " + g.format_data_ora(dataFine, true, true) + " WHERE mac_id = " + mac.macchina;
                    }
                    break;

            }
            // The stop statement and, on a final close, the machine statement are queued together
            // with the end time and the CMD_FINE_FER code; cmd1 stays empty on a partial save.
            g.esegui_query(mac.macchina, dataFine, String.valueOf(costanti.CMD_FINE_FER), cmd, cmd1);


            if (fine) {
                // A shift close keeps the cause so the stop's id remains, while tempo still resets
                // to 0.
                if (! chiusuraTurnoMaiano) this.id = g.stato_marcia;
                g.writeError("Mac." + mac.macchina, "Fine fermata inizio " + g.format_data_ora(this.inizio,true,true) + " fine " + g.format_data_ora(dataFine,true,true));
                this.tempo = 0;
            }

            return true;
        }catch (Exception ex){globals.getInstance().writeError("Fatal chiudi_fermata",ex.toString());return false;}
    }


    /**
     * Rewrites the cause and notes of a remote stop row matched on machine and this object's
     * inizio, using the cause selected in g.selFer and the notes in noteNuove. Local rows and
     * counters are not changed; it returns false after logging on any exception.
     */
    public Boolean fermata_modifica(clsMacchina mac){
        try {
            // Single quotes in the new notes are doubled so the text stays inside the SQL literal.
            String cmd = "Update fermate set causale = " + String.valueOf(g.selFer.id) + ",note = '" + noteNuove.replace("'", "''") + "' WHERE macchina = " + mac.macchina + " AND dt_inizio = " + g.format_data_ora(inizio, true, true);
            g.esegui_query(mac.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(22), cmd, "");


            return true;
        }catch (Exception ex){
            globals.getInstance().writeError("Fatal fermata_modifica",ex.toString());
            return false;
        }
    }
}
