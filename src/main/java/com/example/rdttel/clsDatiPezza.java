/*
 * Tracks one piece of cloth from start to finish, for either a loom or an inspection station,
 * holding its identity, time and stop counters, metres and defect counts in public fields. An
 * init_dati overload fills the fields and resets the counters. The apri_* methods write a local
 * SQLite row and queue a remote SQL command through globals.esegui_query. The chiudi_* methods
 * either save the running totals or, when isFine is true, delete the local rows, send the final
 * totals and blank the piece code. All shared state (selected machine, piece and beam lists,
 * counters, parameters) comes from the globals singleton.
 */
package com.example.rdttel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Random;

public class clsDatiPezza {
    public String macchina;
    public String pezza;
    public String pezzaMadre;
    public String tipoPezza;

    public int subbio;
    /**
     * Start time in milliseconds from System.currentTimeMillis; inizio is its formatted form, and
     * apri_pezza_telaio passes this value on to chiudi_apri_turno.
     */
    public long tickInizio;
    public String inizio;
    public String inizioPrevisto;
    public String fine;

    public int nrCapi;

    public String articolo;
    public String variante;
    public String ordine;

    public String trama1;
    public String trama2;
    public String trama3;
    public float densita;

    public int add_id;
    public int battute;
    /**
     * Metres produced, as a float; remote commands send it as a whole number of thousandths, so
     * 12.5 becomes 12500.
     */
    public float metri;
    public float metriTeorici;

    /**
     * Time counters for the piece; chiudi_pezza_telaio writes each to its own pezze column and
     * also sends tempo_ferm_cod = tMan + tOrd + tTra.
     */
    public int tOss;
    public int tPrd;
    public int tFer;
    public int tMan;
    public int tOrd;
    public int tTra;
    public int tTra2;
    public int tNCod;
    public int tAltre;

    /**
     * Stop counters; chiudi_pezza_telaio sends fermate = nMan + nOrd + nTra + nNCod + nAltre
     * together with the single counts.
     */
    public int nMan;
    public int nOrd;
    public int nTra;
    public int nTra2;
    public int nNCod;
    public int nAltre;

    public clsDatiPezza() {
        init_pezza();
    }

    /**
     * Sets the piece code to eight spaces and copies it to pezzaMadre; the constructor calls it,
     * and so does each chiudi_* method once a piece is finished.
     */
    private void init_pezza() {
        pezza = String.format("%8s","");
        pezzaMadre = pezza;
    }

    /**
     * Loom overload: copies every identifier as given and stamps the start as now. It then calls
     * init_dati_pezza_tel, so the counters, battute and metri start at zero.
     */
    public void init_dati(String telaio,String pezza,String tipoPezza,int subbio, int add_id,
                          float metriTeorici,float densita,String trama1, String trama2, String trama3,
                          String articolo,String variante,String ordine,int nrCapi,String inizioPrevisto,String pezzaMadre) {

        this.macchina = telaio;
        this.pezza = pezza;
        this.pezzaMadre = pezzaMadre;
        this.tipoPezza = tipoPezza;
        this.nrCapi = nrCapi;

        this.subbio = subbio;
        this.tickInizio = System.currentTimeMillis();
        this.inizio = globals.getInstance().get_datetime(this.tickInizio,true,true);
        this.add_id = add_id;

        this.metriTeorici = metriTeorici;
        this.densita = densita;

        this.trama1 = trama1;
        this.trama2 = trama2;
        this.trama3 = trama3;

        this.articolo = articolo;
        this.variante = variante;
        this.ordine = ordine;

        this.inizioPrevisto = inizioPrevisto;

        init_dati_pezza_tel();
    }

    /**
     * Inspection overload: takes add_id from the current shift of g.macSel, keeps the given metri
     * and sets the classification defaults (100 metres, class 1). Only tOss and the inspection
     * counters are reset, through init_dati_pezza_spe.
     */
    public void init_dati(String macchina,String pezza,String pezzaMadre,
                          String articolo,String variante,
                          float densita,float metri,float metriTeorici) {
        this.macchina = macchina;
        this.pezza = pezza;
        this.pezzaMadre = pezzaMadre;
        this.articolo = articolo;
        this.variante = variante;
        this.densita = densita;
        this.tickInizio = System.currentTimeMillis();
        this.inizio = globals.getInstance().get_datetime(this.tickInizio,true,true);
        this.add_id = globals.getInstance().macSel.datiTur.add_id;

        this.metri = metri;
        this.metriTeorici = metriTeorici;
        this.mtPerClassifica = 100;
        this.classifica = 1;
        this.classificaUltima = 1;
        init_dati_pezza_spe();
    }

    /**
     * Overload that builds a new piece code; pezzaMadre keeps the previous piece. Any exception is
     * logged and not rethrown, so the fields may end up partly set.
     */
    public void init_dati(String tipo,String ultimaPezza,float metriTeorici,float densita) {

        try {
            globals g = globals.getInstance();

            pezzaMadre = ultimaPezza;

            // With no code reserved in g.pezza_sdopp, a random code is made: 42 formats as
            // "T0000042". Otherwise the code that matricola_sdopp read from the server is used.
            if (g.pezza_sdopp.equals("")) {
                Random rand = new Random();
                int randomNum = rand.nextInt(10000000) + 0;
                pezza = "T" + String.format("%07d", randomNum);
            } else {
                pezza = g.pezza_sdopp;
            }

            tipoPezza = tipo;

            tickInizio = System.currentTimeMillis();
            inizio = g.get_datetime(tickInizio, true, true);
            inizioPrevisto = "";

            this.metriTeorici = metriTeorici;
            // All three weft lots get the same value, produced by format_partita("").
            this.trama1 = g.format_partita("");
            this.trama2 = trama1;
            this.trama3 = trama1;

            if (tipo == "T") {
                this.articolo = String.format("%8s", "");
                this.variante = "";
                this.densita = densita;
            }

            init_dati_pezza_tel();
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal init_dati DatiPezza", ex.toString());
        }
    }

    /**
     * Zeroes the loom time and stop counters plus battute and metri; the inspection counters nDif*
     * are left as they are.
     */
    public void init_dati_pezza_tel() {
        tOss = 0;tPrd = 0;
        tFer = 0;tMan = 0;
        tOrd = 0;tTra = 0;
        tTra2 = 0;tNCod = 0;
        tAltre = 0;nMan = 0;
        nOrd = 0;nTra = 0;
        nTra2 = 0;
        nNCod = 0;nAltre = 0;
        battute = 0;metri = 0;
    }

    /**
     * Builds the insert by plain string concatenation, with commas in the float text turned into
     * dots. Returns what eseguiSQL reports, or false if it throws, and apri_pezza_telaio goes on
     * only when this is true.
     */
    public  Boolean insert_dati_pezza_SQLite() {
        Boolean ret = false;
        try {
            ret = MySQLiteHelper.eseguiSQL("insert into dati_pezze_telaio (telaio,pezza,pezzaMadre,tipo,subbio,inizio,add_id,metriTeorici,densita,articolo,variante,ordine,trama1,trama2,trama3,nrCapi,inizio_previsto) VALUES ('" +
                    macchina + "','" + pezza + "','" + pezzaMadre + "','" + tipoPezza + "'," + String.valueOf(subbio) + ",'" + inizio + "'," + String.valueOf(add_id) + "," +
                    String.valueOf(metriTeorici).replace(",",".") + "," + String.valueOf(densita).replace(",",".") + ",'" + articolo + "','" +
                    variante + "','" + ordine + "','" + trama1 + "','" + trama2 + "','" + trama3 + "'," + String.valueOf(nrCapi) + ",'" + inizioPrevisto + "')");
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal insert_dati_pezza_SQLite", ex.toString());
        }
        return ret;
    }

    /**
     * Overwrites the running counters of the local row matched by pezza alone; telaio is not part
     * of the WHERE clause.
     */
    public void update_dati_pezza_SQLite() {
        try {
            MySQLiteHelper.eseguiSQL("update dati_pezze_telaio set tOss = " + String.valueOf(tOss) + ",tPrd = " + String.valueOf(tPrd) + ",tFer = " + String.valueOf(tFer) + ",tMan = " + String.valueOf(tMan) +
                    ",tOrd = " + String.valueOf(tOrd) + ",tTra = " + String.valueOf(tTra) + ",tTra2 = " + String.valueOf(tTra2) + ",tNCod = " + String.valueOf(tNCod) + ",tAltre = " + String.valueOf(tAltre) +
                    ",nMan = " + String.valueOf(nMan) + ",nOrd = " + String.valueOf(nOrd) + ",nTra = " + String.valueOf(nTra) + ",nTra2 = " + String.valueOf(nTra2) + ",nNCod = " + String.valueOf(nNCod) +
                    ",nAltre = " + String.valueOf(nAltre) +
                    ",battute = " + String.valueOf(battute) + ",metri = " + String.valueOf(metri).replace(",", ".") + " WHERE pezza = '" + pezza + "'");
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal update_dati_pezza_SQLite", ex.toString());
        }
    }

    /**
     * Reads the reserved piece number from the sistema table into g.pezza_sdopp, then increments
     * the stored value on the server so the next call gets the next number. Nothing happens with a
     * null connection.
     */
    public void matricola_sdopp(Connection conn) {

        ResultSet rs;
        String SQL;

        if (null != conn) {
            try {
                rs = clsSQLServer.execSelect(conn, "SELECT pezza_sdopp FROM sistema");

                if (rs != null) {
                    globals g = globals.getInstance();

                    // With no row, g.pezza_sdopp keeps its previous value, but the increment below
                    // still runs.
                    if (rs.next()) {
                        g.pezza_sdopp = rs.getString("pezza_sdopp");
                    }

                    rs.close();
                    g.writeLog("matricola_sdopp", "Leggo " + g.pezza_sdopp);

                    SQL = "update sistema set pezza_sdopp = pezza_sdopp + 1";
                    clsSQLServer.execQuery(conn, SQL);
                    g.writeLog("matricola_sdopp", "Scrivo " + g.pezza_sdopp + "+1");
                }
            } catch (SQLException ex) {
                globals.getInstance().writeError("Fatal matricola_sdopp", ex.toString());
            }
        }
    }

    /**
     * Opens the piece on the loom. Nothing else happens unless the local dati_pezze_telaio insert
     * succeeds. Either branch builds cmd, which is then queued with the start timestamp. After
     * that the shift is closed and reopened at tickInizio, the piece is registered for inspection
     * when the device is in specola mode, and the display is flagged for refresh when update is
     * true.
     */
    public Boolean apri_pezza_telaio(Boolean update) {
        Boolean ret = false;
        try {
            String cmd;
            String SQL;

            globals g = globals.getInstance();

            if (insert_dati_pezza_SQLite()) {
                // For the blank type the piece already exists remotely: its local configuration
                // row is removed and only its start data are set. ret then comes from that delete.
                if (this.tipoPezza == " ") {
                    ret = MySQLiteHelper.eseguiSQL("delete from cfg_pezze_telaio WHERE pezza = '" + pezza + "'");

                    SQL = "Update pezze set telaio = '" + macchina + "',dt_inizio_prod = " + g.format_data_ora(inizio,true,true);
                    SQL += ",flg_trasm_protex = '0' WHERE dt_inizio_prod is null and (pezza = '" + pezza + "'";

                    // With pezzeMultiple on, the WHERE clause also matches every row with the same
                    // planned start, so several planned pieces start together; dt_inizio_prod is
                    // null keeps pieces that have already started untouched.
                    SQL += g.prm.pezzeMultiple == true ? (" or dt_iniz_prev = " + g.format_data_ora(inizioPrevisto,true,true)) : "";
                    SQL += ")";

                    cmd = "Update pezze set telaio = '" + macchina + "',dt_inizio_prod = " + g.format_data_ora(inizio, true, true);
                    cmd += ",flg_trasm_protex = '0' WHERE dt_inizio_prod is null and (pezza = '" + pezza + "'";

                    cmd += g.prm.pezzeMultiple == true ? (" or dt_iniz_prev = " + g.format_data_ora(inizioPrevisto, true, true)) : "";
                    cmd += ")";
                } else {

                    String ordx = this.ordine;

                    // left-pad the order number with zeros to 8 characters
                    if (this.ordine.length() < 8) {
                        // Pads the order to eight characters: for "123" the format is "%05d" of 0,
                        // which gives "00000", so the result is "00000123".
                        ordx = String.format("%0" + String.valueOf(8 - this.ordine.length()) + "d", 0) + this.ordine;
                    }

                    // ordine_subbio is the padded order followed by the beam as seven digits, for
                    // example "00000123" + "0000004". Metres are sent as thousandths, truncated:
                    // 12.3456 becomes 12345. The article is cut to LEN_ART_TEL characters.
                    cmd = "insert into pezze (pezza,pezza_madre,telaio,subbio,ordine,ordine_subbio,articolo,variante,partita_trama,partita2,partita3,dt_inizio_prod,mt_fare,mt_teorici,flg_tirella," +
                            "dens_prev,nr_capi,flg_inizio_subbio,flg_trasm_protex,flg_trasm_sched,flg_fine_riga,riga_subbio) " +
                            "values ('" + pezza + "'," + "'" + pezzaMadre + "'," + "'" + macchina + "'," + String.valueOf(subbio) + "," + String.valueOf(ordine) +
                            ",'" + ordx + String.format("%07d", subbio) + "'," + "'" + articolo.substring(0, Math.min(clsPezzaTel.LEN_ART_TEL, articolo.length())) + "'," + "'" + variante + "'," + "'" + trama1 + "'," + "'" +
                            trama2 + "'," + "'" + trama3 + "'," + g.format_data_ora(inizio,true,true) + "," + String.valueOf((int)(metriTeorici*1000)) + "," + String.valueOf((int)(metriTeorici*1000)) + "," + "'" +
                            (this.tipoPezza == "T" ? "T" : " ") + "'," + String.valueOf(densita) + "," + String.valueOf(nrCapi) + ",'0','0','0','1',1)";
                    ret = true;
                }

                g.esegui_query(macchina,inizio,String.valueOf(costanti.CMD_INIZ_PEZ_TEL), cmd,"");

                g.macSel.datiTur.chiudi_apri_turno(g.macSel, tickInizio, g.macSel.datiTur.add_id, g.macSel.datiTur.add_descr, "", false);

                if (g.isSpecole == true) {
                    MySQLiteHelper.eseguiSQL("insert into cfg_pezze_specola (pezza,pezzaMadre,specola,articolo,colore,densita,inizio,metriTeorici) VALUES ('" +
                        pezza + "','" + pezzaMadre + "'," + String.valueOf(g.specola) + ",'" + articolo + "','" + variante + "'," + String.valueOf(densita).replace(",",".") + ",'" + inizio + "'," + String.valueOf(metriTeorici).replace(",",".") + ")");
                    MySQLiteHelper.carica_pezze_da_analizzare();
                }

                if (update) {
                    g.macSel.updateDatiPezDsp = true;
                }
            }
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal apri_pezza_telaio",ex.toString());
        }

        return ret;
    }

    /**
     * Updates the weft lots in the local row, in the fields and, through a queued command stamped
     * with the current time, in the remote pezze row. With pezzeMultiple the remote row match also
     * includes the planned start.
     */
    public void partite_trama(String trama1,String trama2,String trama3) {
        try {
            MySQLiteHelper.eseguiSQL("update dati_pezze_telaio set trama1 = '" + trama1 + "',trama2 = '" + trama2 + "',trama3 = '" + trama3 + "' WHERE pezza = '" + pezza + "'");

            this.trama1 = trama1;
            this.trama2 = trama2;
            this.trama3 = trama3;

            globals g = globals.getInstance();
            String cmd = "update pezze set partita_trama = '" + trama1 +
                    "',partita2 = '" + trama2 + "',partita3 = '" + trama3 + "' " +
                    " WHERE (pezza = '" + pezza + "'" + (g.prm.pezzeMultiple == true ? (" or dt_iniz_prev = " + g.format_data_ora(inizioPrevisto,true,true)) : "") + ")";
            String data = g.get_datetime(System.currentTimeMillis(),true,true);
            g.esegui_query(macchina,data,String.valueOf(costanti.CMD_PART_TRA), cmd,"");

        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal partite_trama", ex.toString());
        }
    }

    /**
     * Writes the counters out. When isFine is false it saves them locally and sends remote totals
     * with no end time. When isFine is true it deletes the local row, records the end time and
     * sends the totals with dt_fine_prod.
     */
    public void chiudi_pezza_telaio(Boolean isFine,Boolean update) {
        try {
            globals g = globals.getInstance();

            String data = g.get_datetime(System.currentTimeMillis(),true,true);

            if (!isFine) {
                update_dati_pezza_SQLite();
            } else {
                MySQLiteHelper.eseguiSQL("delete from dati_pezze_telaio WHERE pezza = '" + pezza + "'");
                // fine keeps the format_data_ora form, which is placed straight into SQL both here
                // and in inizio_attrezzaggio.
                this.fine = g.format_data_ora(data,true,true);
            }

            String cmd = "update pezze set tempo_oss = " + String.valueOf(tOss) +
                    ",tempo_produz = " + String.valueOf(tPrd) +
                    ",tempo_fer = " + String.valueOf(tFer) +
                    ",tempo_ferm_ro = " + String.valueOf(tOrd) +
                    ",tempo_ferm_rt = " + String.valueOf(tTra) +
                    ",tempo_ferm_rt2 = " + String.valueOf(tTra2) +
                    ",tempo_ferm_man = " + String.valueOf(tMan) +
                    ",tempo_ferm_non_cod = " + String.valueOf(tNCod) +
                    ",tempo_ferm_altre = " + String.valueOf(tAltre) +
                    ",tempo_ferm_cod = " + String.valueOf(tMan + tOrd + tTra) +
                    ",fermate = " + String.valueOf(nMan + nOrd + nTra + nNCod + nAltre) +
                    ",nro = " + String.valueOf(nOrd) +
                    ",nrt = " + String.valueOf(nTra) +
                    ",n_ferm_man = " + String.valueOf(nMan) +
                    ",n_ferm_non_cod = " + String.valueOf(nNCod) +
                    ",n_ferm_altre = " + String.valueOf(nAltre) +
                    ",battute = " + String.valueOf(battute) +
                    ",mt_prod = " + String.valueOf((int) (metri * 1000)) +
                    (isFine ? (",dt_fine_prod = " + fine) : "") +
                    " WHERE (pezza = '" + pezza + "'" + (g.prm.pezzeMultiple == true ? (" or dt_iniz_prev = " + g.format_data_ora(inizioPrevisto, true, true)) : "") + ")";
            // The guard is appended after the closing bracket, so it applies to every matched row
            // and an end time already set is never overwritten.
            if (isFine == true) {
                cmd += " AND (dt_fine_prod is null)";
            }

            g.esegui_query(macchina, data, String.valueOf(costanti.CMD_FINE_PEZ_TEL), cmd, "");

            // The piece code is blanked only after the command has been built, because the command
            // needs the old code.
            if (isFine) {
                init_pezza();
                if (update) {
                    g.macSel.updateDatiPezDsp = true;
                }
            }
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal chiudi_pezza_telaio", ex.toString());
        }
    }

    /**
     * Moves the open piece to another code. Locally the row is renamed. Remotely the old piece's
     * start and output are cleared, the new piece gets the start time, and the shift summary is
     * pointed at the new code. The counters are then saved under the new code.
     */
    public void sostituisci_pezza_telaio(String newPezza) {
        try {
            String cmd,cmd1;

            globals g = globals.getInstance();

            //telaio
            String SQL = "Update dati_pezze_telaio SET pezza = '" + newPezza + "' WHERE telaio = '" + macchina + "' AND pezza = '" + pezza + "'";
            MySQLiteHelper.eseguiSQL(SQL);

            cmd = "Update pezze set dt_inizio_prod = NULL,mt_prod=0,tempo_oss=0 WHERE telaio = '" + macchina + "' AND pezza = '" + pezza + "'";
            cmd1 = "Update pezze set flg_trasm_protex='0',dt_inizio_prod = " + g.format_data_ora(inizio,true,true) + " WHERE telaio = '" + macchina + "' AND pezza = '" + newPezza + "'";
            g.esegui_query(macchina,g.get_datetime(System.currentTimeMillis(),true,true),String.valueOf(32), cmd, cmd1);

            //riepilogo turni
            cmd = "Update riep_turni_telaio set pezza_1_inizio = '" + newPezza + "' WHERE telaio = '" + macchina + "' AND pezza_1_inizio = '" + pezza + "'";
            cmd1 = "";
            g.esegui_query(macchina,g.get_datetime(System.currentTimeMillis(),true,true),String.valueOf(32), cmd, cmd1);

            g.writeLog("Sostituzione pezza", "ok da " + pezza + " a " + newPezza);

            // Must come before chiudi_pezza_telaio, because that method matches rows by this.pezza
            // and would otherwise write to the old code.
            this.pezza = newPezza;

            chiudi_pezza_telaio(false,true);

            g.macSel.updateDatiPezDsp = true;

        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal sostituisci_pezza_telaio", ex.toString());
        }
    }

    /**
     * Returns true on the first piece in g.lstPezzeTel, other than pezzaSquilibrata, that is on
     * the same beam with the same article (cut to LEN_ART_TEL) and the same variant. Returns false
     * when there is no match or on an exception.
     */
    public Boolean esiste_pezza_stesso_art_var(String pezzaSquilibrata) {

        clsPezzaTel pez1;

        try {
            globals g = globals.getInstance();

            for (int i = 0;i < g.lstPezzeTel.size();i++) {
                pez1 = g.lstPezzeTel.get(i);
                if (pez1.pezza.equals(pezzaSquilibrata) == false) {
                    if (pez1.subbio == this.subbio) {
                        if (pez1.articolo.equals(this.articolo.substring(0, Math.min(clsPezzaTel.LEN_ART_TEL, this.articolo.length())))) {
                            if (pez1.variante.equals(this.variante)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal esiste_pezza_stesso_art_var", ex.toString());
        }
        return false;
    }

    /**
     * For each entry in g.lstSubbi with the given beam: the entry is removed when it has a single
     * piece or control is true; otherwise one piece and this piece's metres are taken off its
     * totals, and xLista is called on it.
     */
    public void elimina_pezza_dal_subbio(Boolean control,int subbio) {

        clsSubbio sub;

        try {
            globals g = globals.getInstance();

            for (int j = 0;j < g.lstSubbi.size();j++) {
                sub = g.lstSubbi.get(j);
                if (sub.subbio == subbio) {
                    if (sub.nrPezze == 1 || control == true) {
                        g.lstSubbi.remove(j);
                    } else {
                        sub.nrPezze--;
                        sub.metri -= this.metri;
                        sub.xLista();
                    }
                }
            }
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal elimina_pezza_dal_subbio", ex.toString());
        }
    }

    /**
     * Returns false without acting when the machine is not in production or the selected beam is
     * not this piece's beam. Otherwise it closes the current piece and handles every listed piece
     * on that beam. It then shows a message and starts a setup record, returning true.
     */
    public Boolean sospendi_cancella_subbio(Boolean sospendi,String subbioSelezionato) {
        clsPezzaTel pez;

        try {
            globals g = globals.getInstance();

            if (g.check_in_prod(g.macSel) == false) {
                return false;
            }

            if (String.valueOf(subbio).equals(subbioSelezionato)) {

                chiudi_pezza_telaio(true,true);

                for (int i = 0;i < g.lstPezzeTel.size();i++) {

                    pez = g.lstPezzeTel.get(i);

                    if (pez.subbio == subbio) {
                        if (sospendi) {
                            // Suspending only drops the piece from the list; i-- makes up for the
                            // shift of the later elements so that none is skipped.
                            g.lstPezzeTel.remove(i);
                            i--;
                        } else {
                            // Cancelling reuses this object for each remaining piece: it is filled
                            // as that piece, opened and then closed at once, so each one gets a
                            // start and an end record and the current data are overwritten.
                            init_dati(g.macSel.macchina, pez.pezza, " ", pez.subbio, g.macSel.datiTur.add_id, pez.metri, pez.densita, "", "", "", pez.articolo, pez.variante, pez.ordine,pez.nrCapi,pez.inizioPrevisto,"");
                            apri_pezza_telaio(true);
                            chiudi_pezza_telaio(true,true);
                        }
                    }
                }

                if (sospendi == false) {
                    g.show_msg(ActivityMain.mContext, g.nomi[71] + " " + g.nomi[71] + " " + String.valueOf(subbio) + " " + g.nomi[80], g.nomi[82] + " " + g.nomi[71]);
                } else {
                    g.show_msg(ActivityMain.mContext, g.nomi[71] + " " + String.valueOf(subbio) + " " + g.nomi[81], g.nomi[83]);
                }

                g.macSel.datiPez.inizio_attrezzaggio();

                return true ;
            }
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal sospendi_cancella_subbio", ex.toString());
        }
        return false;
    }

    /**
     * Inserts a setup record starting at fine, the end of the last piece closed with isFine, so
     * chiudi_pezza_telaio(true, ...) has to run first.
     */
    public void inizio_attrezzaggio() {
        try {
            globals g = globals.getInstance();
            String cmd = "insert into subbi_attrezzaggio (telaio,dt_inizio) VALUES ('" + macchina + "'," + this.fine + ")";
            g.esegui_query(macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(costanti.CMD_INIZIO_ATTREZZ), cmd, "");
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal inizio_attrezzaggio",ex.toString());
        }
    }

    /**
     * Closes the loom's open setup record, the one with a start and no end. The end is this
     * piece's start, and the beam and the article cut to LEN_ART_TEL are recorded, so it must run
     * after the new piece's data are set.
     */
    public void fine_attrezzaggio() {
        try {
            globals g = globals.getInstance();
            String cmd = "update subbi_attrezzaggio set subbio = " + String.valueOf(subbio) + ",articolo = '" + articolo.substring(0,Math.min(clsPezzaTel.LEN_ART_TEL,articolo.length())) + "',dt_fine = " + g.format_data_ora(this.inizio, true, true) + " WHERE telaio = '" + macchina + "' and dt_inizio is not null and dt_fine is null";
            g.esegui_query(macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(costanti.CMD_FINE_ATTREZZ), cmd, "");
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal fine_attrezzaggio", ex.toString());
        }
    }

    public int nDifPun;
    public int nDifCon;
    /**
     * When greater than zero, chiudi_pezza_specola scans lstDifetti for continuous defects still
     * open.
     */
    public int nDifAperti;

    ArrayList<clsDatiDifetti> lstDifetti = new ArrayList<>();

    /**
     * Classification settings, set to 100, 1 and 1 by the inspection overload of init_dati.
     */
    public float mtPerClassifica;
    public int classifica;
    public int classificaUltima;
    public int punti;
    public int puntiUltimi;

    public float resaInd;
    public float resaCom;

    public float mtAnalizzati;
    public float mtTotali;

    /**
     * Resets only tOss, the defect counters, the analysed and total metres, and the defect list;
     * the loom counters are not touched.
     */
    public void init_dati_pezza_spe() {

        tOss = 0;
        nDifPun = 0;
        nDifCon = 0;
        mtAnalizzati = 0;
        mtTotali = 0;
        lstDifetti.clear();
    }

    /**
     * Local insert of the inspection row, with macchina unquoted as the station number. On success
     * it refreshes the display, removes the configuration row, queues the remote start and adds
     * one to the shift's piece count. The returned value is the result of the configuration
     * delete.
     */
    public Boolean apri_pezza_specola() {
        Boolean ret = false;

        try {
            globals g = globals.getInstance();

            ret = MySQLiteHelper.eseguiSQL("insert into dati_pezze_specola (pezza,pezzaMadre,specola,addetto,articolo,colore,densita,inizio) VALUES ('" +
                    this.pezza + "','" + this.pezzaMadre + "'," + String.valueOf(macchina) + "," + String.valueOf(add_id) + ",'" + this.articolo + "','" + this.variante + "'," + String.valueOf(densita).replace(",",".") + ",'" + this.inizio + "')");

            if (ret) {
                g.aggiorna_dati_PezDsp();
                ret = MySQLiteHelper.eseguiSQL("delete from cfg_pezze_specola WHERE pezza = '" + pezza + "'");

                String cmd = "update SP_dati_pezze set telaio = '" + macchina + "',dt_inizio_prod = " + g.format_data_ora(inizio,true,true);
                cmd += ",flg_trasm_protex = '0'" + " WHERE dt_inizio_prod is null and (pezza = '" + pezza + "'";

                cmd += g.prm.pezzeMultiple == true ? (" or dt_iniz_prev = " + g.format_data_ora(inizioPrevisto,true,true)) : "";
                cmd += ")";

                g.esegui_query(macchina, this.inizio, String.valueOf(costanti.CMD_INIZ_PEZ_SPE), cmd, "");

                g.macSel.datiTur.nPezze++;
            }
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal apri_pezza_specola",ex.toString());
        }

        return ret;
    }

    /**
     * Returns true unless an exception occurs, even when a local statement reports a failure.
     */
    public Boolean chiudi_pezza_specola(Boolean isFine) {

        Boolean ret = false;

        try {
            globals g = globals.getInstance();

            String data = g.get_datetime(System.currentTimeMillis(),true,true);

            // isFine true: closes open defects, deletes the local defect and piece rows, sends the
            // final totals (metres formatted to two decimals, end time now), then blanks the code
            // and refreshes the display. isFine false: only the local row gets the running
            // counters.
            if (isFine) {
                if (this.nDifAperti > 0) {
                    clsDatiDifetti dif;

                    // close the type-2 defects that are still open
                    for (int j = 0; j < lstDifetti.size(); j++) {
                        dif = lstDifetti.get(j);
                        if (dif.tipo == clsCauDif.DIF_CONTINUO) {
                            // A continuous defect whose start metre is not below its end metre is
                            // taken as still open and is closed on the selected machine.
                            if (dif.mt_inizio >= dif.mt_fine) {
                                dif.chiudi_difetto(g.macSel);
                            }
                        }
                    }
                }

                MySQLiteHelper.eseguiSQL("delete from dati_pezze_difetti WHERE pezza = '" + this.pezza + "'");
                MySQLiteHelper.eseguiSQL("delete from dati_pezze_specola WHERE pezza = '" + this.pezza + "'");

                String cmd = "update SP_dati_pezze set tempo_oss = " + String.valueOf(tOss) +
                        ",nr_difetti = " + String.valueOf(nDifPun + nDifCon) +
                        ",nr_puntuali = " + String.valueOf(nDifPun) +
                        ",nr_continui = " + String.valueOf(nDifCon) +
                        ",mt_totali = " + String.valueOf(g.format_metri(mtTotali,2)) +
                        ",mt_analizzati = " + String.valueOf(g.format_metri(mtAnalizzati,2)) +
                        ",mt_abbuono = 0" +
                        ",fine = " + g.format_data_ora(data,true,true) +
                        " WHERE pezza = '" + pezza + "'";

                g.esegui_query(String.valueOf(macchina), data, String.valueOf(costanti.CMD_FINE_PEZ_SPE), cmd, "");

                init_pezza();
                g.aggiorna_dati_PezDsp();
            } else {
                MySQLiteHelper.eseguiSQL("update dati_pezze_specola SET tOss = " + String.valueOf(tOss) +
                        ",nr_puntuali = " + String.valueOf(nDifPun) +
                        ",nr_continui = " + String.valueOf(nDifCon) +
                        ",mt_totali = " + String.valueOf(mtTotali) +
                        ",mt_analizzati = " + String.valueOf(mtAnalizzati) +

                        " WHERE pezza = '" + pezza + "'");
            }
            ret = true;
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal chiudi_pezza_specola",ex.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * Returns -1 when metriSdopp is 0, -2 when the remaining metres (metriTeorici - metri) are
     * fewer than metriSdopp, and -3 when fewer than 10 metres have been produced; otherwise it
     * returns 0. Example: with 100 planned, 70 done and metriSdopp 20, 30 remain, which is at
     * least 20, and 70 is at least 10, so the result is 0. With 85 done only 15 remain, so the
     * result is -2.
     */
    public int test_sdoppiamento(Boolean isCanc) {

        globals g = globals.getInstance();

        if (g.prm.metriSdopp == 0) {
            return -1;
        } else {
            if (metriTeorici - metri < g.prm.metriSdopp) {
                g.writeLog("Sdopp", "Mancano mt minimi: mt teorici " + String.valueOf(metriTeorici) + " metri " + String.valueOf(metri) + " mtSdopp " + String.valueOf(g.prm.metriSdopp));
                return -2;
            }
            if (metri < 10) {
                return -3;
            }
        }
        return 0;
    }
}
