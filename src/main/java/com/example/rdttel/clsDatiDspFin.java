/*
 * Holds the state of one dsp_fin work record on a machine and mirrors each change into two places.
 * One is a local dati_dsp_fin row written through MySQLiteHelper.eseguiSQL. The other is a set of
 * remote tables, such as disp_macchina, disp_pezze, disp_carrelli, disp_packingList and
 * riep_turni, whose SQL text is handed to globals.esegui_query. A caller fills the fields with an
 * init_dati overload, starts the record with inizio, records colli with peso_collo,
 * peso_collo_modifica and cancella_collo, and closes it with fine; peso_collo and cancella_collo
 * also call fine with isFine false to push running totals. Both the local row and the remote
 * disp_macchina row are found by machine plus the inizio timestamp, so that field must stay fixed
 * from start to end. Input values are read from globals fields that the caller sets beforehand
 * (num, rep, prg, fuoriMisura, controlli), and much of the behaviour branches on the lineeMaiano
 * parameter.
 */
package com.example.rdttel;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

/**
 * All fields are public and callers read and write them directly. Values ending in Tot cover the
 * whole record, while metri, chili, nrColli and the t/n counters cover only the current
 * lavorazione, because init_dati(false) resets those and keeps the Tot values.
 */
public class clsDatiDspFin {
    public String inizio,dataSave,dit,rep,num,prg,lavDescr,articolo,colore;
    /**
     * inizioCollo starts empty, and peso_collo treats an empty value as starting the collo now.
     * note starts empty and is cleaned by fine before it is written into an SQL string.
     */
    public String flgRilav,flgGest,inizioCollo = "",um,note = "",art_descr,col_descr;
    /**
     * The t* time values and n* counts are written by fine into the tempo_* and nr_* columns of
     * disp_macchina. inizio treats a lavPrg of exactly 100, or greater than 100, in special ways.
     */
    public int lavCod = 0,lavPrg = 0,lavCodDopo = 0,lavPrgDopo = 0,tOss = 0,tPrd = 0,tFer = 0,tVar = 0,tAtt = 0,nFer = 0,nVar = 0,nAtt = 0;
    /**
     * nrColloUltimo and nrColloPenultimo keep one step of collo history, which is used by
     * cancella_collo. nrColliTot + 1 is used as the progressivo of the next collo or control.
     */
    public int pezza = 0,nrColli = 0,progressivo = 0,nrColliTot = 0,nrColloUltimo = 0,nrColloPenultimo = 0;
    public int colli = 0,altezza = 0,lunghezza = 0,numero = 0,pesomt2 = 0;
    /**
     * tara is held as a float, but the local carrello column stores it times 100. init_dati
     * divides by 100 and imposta_tara multiplies by 100.
     */
    public float mt_disposti = 0,kg_disposti = 0,metri = 0,chili = 0,metriTot = 0,chiliTot = 0,mt_greggi = 0,tara = 0,metri_fine = 0;
    /**
     * deleted turns cancella_collo into a no-op. noPrintCollo picks flg_gest '1' or '2' for
     * disp_pezze. noPrintPLCliente picks which pair of codes fine writes.
     */
    public Boolean deleted = false,noPrintCollo = false,noPrintPLCliente = false;
    /**
     * Within this class percPeso is only stored, by the first init_dati overload.
     */
    public float percPeso = 0;

    /**
     * Set at the end of inizio, on lineeMaiano only, to whether a stoppage (datiFer.id different
     * from g.stato_marcia) was open when the record started.
     */
    public Boolean changeIniz = false;

    /**
     * These values are written to flg_gest and gest. LAV_INIZ is written on start. LAV_FINE marks
     * an ordinary end outside lineeMaiano. LAV_FINE_ING is used when a machine with nonzero
     * lunghezza ends without isFineUsc, and it is also stored in flgGest on isFineUsc.
     */
    public static final String LAV_FINE = "0";
    public static final String LAV_INIZ = "2";
    public static final String LAV_FINE_ING = "9";

    /**
     * Restores a record from values that were saved earlier, including its running times, counts
     * and metri. It does not touch the Tot fields or mt_greggi, and it does not call
     * init_dati(Boolean).
     */
    public void init_dati(String dit,String rep,String num,String prg,int pezza,int lavPrg,int lavCod,String lavDescr,int lavCodDopo,
                          int lavPrgDopo,String articolo,String colore,float mt_disposti,float kg_disposti,int carrello,String dt_inizio,
                          int tOss,int tPrd,int tFer,int tVar,int tAtt,int nFer,int nVar,int nAtt,float metri,float mtFine,String flgRilav,
                          int nrColli,String flgGest,String inizioCollo,int colli,int altezza,int lunghezza,int numero,int pesomt2,String um,
                          float percPeso,float chili,String art_descr,String col_descr){
        this.dit = dit;
        this.rep = rep;
        this.num = num;
        this.prg = prg;
        this.mt_disposti = mt_disposti;
        this.kg_disposti = kg_disposti;
        this.pezza = pezza;
        this.lavPrg = lavPrg;
        this.lavCod = lavCod;
        this.lavDescr = lavDescr;
        this.lavCodDopo = lavCodDopo;
        this.lavPrgDopo = lavPrgDopo;
        this.articolo = articolo;
        this.colore = colore;
        this.tOss = tOss;
        this.tPrd = tPrd;
        this.tFer = tFer;
        this.tVar = tVar;
        this.tAtt = tAtt;
        this.nFer = nFer;
        this.nVar = nVar;
        this.nAtt = nAtt;
        this.metri = metri;
        this.chili = chili;
        this.metri_fine = mtFine;
        this.flgRilav = flgRilav;
        this.nrColli = nrColli;
        this.flgGest = flgGest;
        this.inizio = dt_inizio;
        this.inizioCollo = inizioCollo;
        this.colli = colli;
        this.altezza = altezza;
        this.lunghezza = lunghezza;
        this.numero = numero;
        this.pesomt2 = pesomt2;
        this.um = um;
        this.percPeso = percPeso;
        this.art_descr = art_descr;
        this.col_descr = col_descr;
        // tara is derived from carrello only on lineeMaiano. The float cast happens before the
        // division, so a carrello of 1255 gives a tara of 12.55 rather than 12.
        if (globals.getInstance().prm.lineeMaiano){
            this.tara = (float)carrello / 100;
        }
    }

    /**
     * Sets up a fresh record from its identifying and planned values, then zeroes all counters and
     * totals.
     */
    public void init_dati(String dit,String rep,String num,String prg,float mt_disposti,float mt_greggi,float kg_disposti,int pezza,
                          int lavCod,String lavDescr,int lavPrg,int lavCodDopo,int lavPrgDopo,String articolo,String colore){
        this.dit = dit;
        this.rep = rep;
        this.num = num;
        this.prg = prg;
        this.mt_disposti = mt_disposti;
        this.mt_greggi = mt_greggi;
        this.kg_disposti = kg_disposti;
        this.pezza = pezza;
        this.lavCod = lavCod;
        this.lavDescr = lavDescr;
        this.lavPrg = lavPrg;
        this.lavCodDopo = lavCodDopo;
        this.lavPrgDopo = lavPrgDopo;
        this.articolo = articolo;
        this.colore = colore;
        // A new record always starts with flgRilav "N". The first overload instead takes flgRilav
        // from its caller.
        this.flgRilav = "N";
        // This must run after the fields are assigned. It only clears counters and totals, and
        // passes true so the Tot values are zeroed too.
        init_dati(true);
    }

    /**
     * Resets the per-lavorazione metri, chili, nrColli and times. When tutto is true it also
     * zeroes the record-wide totals.
     */
    public void init_dati(Boolean tutto){
        metri = 0F;
        chili = 0F;
        this.nrColli = 0;
        init_tempi();
        if (tutto){
            metriTot = 0F;
            chiliTot = 0F;
            nrColliTot = 0;
            // Logs each reset of nrColliTot through writeError, so resets show up in the error
            // log.
            globals.getInstance().writeError("NrColliTot",String.valueOf(nrColliTot));
        }
    }

    /**
     * Zeroes the t* durations and n* counts. Called on every init_dati(Boolean).
     */
    public void init_tempi(){
        tOss = 0;
        tPrd = 0;
        tFer = 0;
        tVar = 0;
        tAtt = 0;
        nFer = 0;
        nVar = 0;
        nAtt = 0;
    }

    /**
     * Writes the local dati_dsp_fin row that later local updates locate by macchina and inizio. It
     * returns false on an exception or when eseguiSQL reports failure.
     */
    public Boolean insert_dati_dsp_fin(clsMacchina mac){
        try {
            globals g = globals.getInstance();
            String cmd = "insert into dati_dsp_fin (macchina,dit,rep,num,prg,pezza,progressivo,lavorazione,lavDescr,prgDopo,lavDopo,articolo,colore,"+
                    "mtDisposti,kgDisposti,colli,altezza,lunghezza,numero,pesomt2,um,inizioRotolo,carrello,nrRotoli,inizio,rilav,gest";

            // The mtFine column and its value are added under the same lineeMaiano test, so the
            // column list and the value list always have the same length.
            if (g.prm.lineeMaiano){
                cmd += ",mtFine";
            }
            // Floats go through replace(",", ".") so the decimal separator is a dot whatever the
            // locale. Single quotes in lavDescr and articolo are doubled. num and prg are inserted
            // unquoted, so they must hold numeric text.
            cmd += ") VALUES (" + mac.macchina + ",'" + dit + "','" +  rep  + "'," +  num + "," +  prg + ","+ String.valueOf(pezza)+"," + lavPrg+"," + lavCod + ","+
                    "'" +  String.valueOf(lavDescr).replace("'", "''") + "'," + lavPrgDopo + "," +  lavCodDopo + ",'" +  String.valueOf(articolo).replace("'", "''") + "','" +  colore + "',"+
                    String.valueOf(mt_disposti).replace(",",".")+ "," + String.valueOf(kg_disposti).replace(",",".")+","+
                    String.valueOf(colli) + "," + String.valueOf(altezza) + "," + String.valueOf(lunghezza) + "," + String.valueOf(numero)+","+String.valueOf(pesomt2)+",'"+um+"','"+inizioCollo+"',"+String.valueOf(mac.carUsc.carrello) + "," +
                    String.valueOf(nrColli)+",'"+inizio+"','"+flgRilav+"','"+LAV_INIZ+"'";
            if (g.prm.lineeMaiano){
                cmd += ","+String.valueOf(metri_fine);
            }
            cmd += ")";
            return MySQLiteHelper.eseguiSQL(cmd);
        }catch(Exception e){
            globals.getInstance().writeError("Fatal insert_dati_dsp_fin",e.toString());
            return false;
        }
    }

    /**
     * Starts the record. In order, it writes the local row, optionally the lavorazione rows, the
     * packing list and disp_macchina start rows, the carrello rows, and the optional program file.
     * It returns false only if the local insert fails or an exception is thrown, because the
     * results of esegui_query are not checked.
     */
    public Boolean inizio(clsMacchina mac,int pezza,Boolean creaLav){
        try {
            String cmd1 = "";
            String cmd;
            globals g = globals.getInstance();
            // This timestamp becomes the key that fine, metri_fine and the collo methods use to
            // find both the local row and the remote disp_macchina row.
            this.inizio = g.get_datetime(System.currentTimeMillis(), true, true);
            if (g.prm.lineeMaiano){
                this.inizioCollo = this.inizio;
                // When the machine has no other records in lstDspFin, g.num is set back to "0"
                // before this record starts.
                if (mac.lstDspFin.size() == 0){
                    g.num = "0";
                }
            }
            // A pezza of 0 or less keeps the current field value. The disp_macchina and
            // disp_carrelli inserts below still use the parameter rather than the field.
            if (pezza > 0){
                this.pezza = pezza;
            }
            // The local row is written first. If it fails, nothing is sent through esegui_query.
            if (!insert_dati_dsp_fin(mac)){
                return false;
            }
            if (creaLav){
                // Starting at progressivo 100 first removes every lavorazione row below 100 for
                // this record. The delete is sent as its own esegui_query call, before the insert.
                if (lavPrg == 100){
                    // Cancellazione delle lavorazioni con progressivo inferiore a 100
                    cmd = "delete from disp_lavorazioni WHERE dsp_dit = '" + dit +"' and dsp_rep='" + rep + "' and dsp_num=" + num + " and dsp_prg=" + prg+" and progressivo<100";
                    g.esegui_query(mac.macchina,this.inizio,String.valueOf(costanti.CMD_INIZ_DSP_FIN),cmd,"");
                }

                cmd = "Insert into disp_lavorazioni (dsp_dit,dsp_rep,dsp_num,dsp_prg,progressivo,lavorazione,articolo,sequenza) VALUES ('" +
                        this.dit + "','" + this.rep + "'," + this.num + "," + this.prg + "," + String.valueOf(this.lavPrg) + "," + String.valueOf(this.lavCod)+",'" +
                        String.valueOf(this.articolo).replace("'", "''") + "'," + String.valueOf(this.lavPrg) + ")";
                // For a lavPrg above 100, the disp_macchina row of the step ten positions earlier
                // gets this step as its follow-up. For example, lavPrg 120 updates the row with
                // progressivo 110.
                if (this.lavPrg > 100){
                    cmd1 = "Update disp_macchina set progress_dopo=" + String.valueOf(this.lavPrg)+",lavoraz_dopo="+String.valueOf(this.lavCod)+" WHERE dsp_dit = '" + this.dit +"' and dsp_rep='" + this.rep + "' and dsp_num=" + this.num + " and dsp_prg=" + this.prg+" and progressivo = "+String.valueOf(this.lavPrg-10);
                }
                g.esegui_query(mac.macchina,this.inizio,String.valueOf(costanti.CMD_INIZ_DSP_FIN),cmd,cmd1);
            }

            cmd1 = "";
            if (g.prm.lineeMaiano){
                // The IF NOT EXISTS guard means only the first start of a given dit/rep/num/prg
                // creates its packing list row. Later starts leave that row alone.
                cmd1 = "IF NOT EXISTS (SELECT * FROM disp_packingList WHERE dsp_dit='" + dit +"' and dsp_rep='" + rep + "' and dsp_num=" + num + " and dsp_prg=" + prg + ") Insert into disp_packingList (dsp_dit,dsp_rep,dsp_num,dsp_prg,macchina,inizio) VALUES (" +
                        "'" + dit + "','" + rep + "'," + num + "," + prg + "," + mac.macchina + "," + g.format_data_ora(inizio,true,true) + ")";
            }

            // The addetto is padded to four digits with String.format("%04d"), so an add_id of 7
            // is written as '0007'.
            cmd = "insert into disp_macchina (flg_gest,reparto,dsp_dit,dsp_rep,dsp_num,dsp_prg,progressivo,lavorazione,progress_dopo,lavoraz_dopo,lav_fatte,carrello,macchina,addetto,dt_inizio,flg_rilav,pezza) VALUES ('" +
                    LAV_INIZ + "','" +
                    mac.reparto + "','" + dit + "','" +  rep  + "'," +  num + "," +  prg + "," +
                    lavPrg + "," + lavCod+ "," +
                    lavPrgDopo+ "," +  lavCodDopo + "," +"''," + String.valueOf(mac.carUsc.carrello) + "," +  mac.macchina + ",'" +
                    String.format("%04d", mac.datiTur.add_id) + "',"+g.format_data_ora(inizio,true,true)+",'"+this.flgRilav+"',"+ String.valueOf(pezza)+")";

            g.esegui_query(mac.macchina,this.inizio,String.valueOf(costanti.CMD_INIZ_DSP_FIN),cmd,cmd1);
            g.writeError("Disp."+this.rep+this.num+"."+String.valueOf(this.prg),"Inizio "+this.inizio);
            g.writeError("Disp."+this.rep+this.num+"."+String.valueOf(this.prg),cmd);
            // For a nonzero carrello, nDsp is incremented both in memory and in dati_carrelli
            // before the disp_carrelli insert. If nDsp was 3, the new row gets progressivo 4.
            if (mac.carUsc.carrello > 0){
                mac.carUsc.nDsp++;
                MySQLiteHelper.eseguiSQL("update dati_carrelli set nDsp = nDsp + 1 WHERE carrello = "+ String.valueOf(mac.carUsc.carrello));
                cmd = "update carrelli set nr_dispo_cre = nr_dispo_cre + 1 where carrello = "+mac.carUsc.carrello;
                cmd1 = "insert into disp_carrelli (dsp_dit,dsp_rep,dsp_num,dsp_prg,pezza,carrello,dt_inizio_cre,progressivo_da,lavorazione_da,metri_da,progressivo) VALUES "+
                    "('"+dit+"','"+rep+"',"+num+","+prg+","+String.valueOf(pezza)+","+String.valueOf(mac.carUsc.carrello)+","+g.format_data_ora(inizio,true,true)+","+lavPrg+","+lavCod+",0,"+ String.valueOf(mac.carUsc.nDsp)+")";
                g.esegui_query(mac.macchina,this.inizio,String.valueOf(costanti.CMD_INIZ_DSP_FIN),cmd,cmd1);
            }
            // Only when lunghezza is 0, lineeMaiano is off and myAddress is 0 does a start close
            // any open stoppage, through chiudi_fermata.
            if (mac.lunghezza == 0F && !g.prm.lineeMaiano && mac.myAddress == 0){
                if (mac.datiFer.id != g.stato_marcia){
                    mac.datiFer.chiudi_fermata(mac,true,0);
                }
            }

            // Writes articolo/colore as the only content of PartProgram.txt under the external
            // storage Download folder. Machine "6" uses a subfolder.
            if (costanti.Linea7Maiano || (g.prm.lineeMaiano && mac.macchina.equals("6"))) {
                String line;
                String nomeFile = "";
                line = articolo + "/" + colore;

                try {
                    nomeFile = Environment.getExternalStorageDirectory().toString() + "/Download/";

                    if (mac.macchina.equals("6")) {
                        nomeFile += "Luca/";
                    }
                    nomeFile += "PartProgram.txt";

                    File file = new File(nomeFile);
                    // The old file is deleted first so that createNewFile returns true. If
                    // creation still fails nothing is written. Any exception here is only logged
                    // and does not make inizio return false.
                    if (file.exists()) {
                        file.delete();
                    }

                    if (file.createNewFile()) {
                        FileWriter fr = new FileWriter(nomeFile);
                        fr.write(line);
                        fr.close();
                        g.writeError("File", "Creato file " + nomeFile + " con " + line);
                    }
                } catch (Exception e) {
                    g.writeError("Fatal scrittura " + nomeFile, e.toString());
                }
                // On machine 6, leggi_ricetta_linea_6_7 runs after the file has been written.
                if (mac.macchina.equals("6")) {
                    mac.leggi_ricetta_linea_6_7();
                }
            }
            if (g.prm.lineeMaiano){
                changeIniz = mac.datiFer.id != g.stato_marcia;
            }
            return true;
        }catch(Exception e){
            globals.getInstance().writeError("Fatal inizio dsp_fin",e.toString());
            return false;
        }
    }

    /**
     * Saves metri_fine both to the local mtFine column and to metri_fine_car of the remote
     * disp_macchina row. Both are found by machine and this.inizio.
     */
    public void metri_fine(clsMacchina mac){
        globals g = globals.getInstance();
        MySQLiteHelper.eseguiSQL("update dati_dsp_fin set mtFine = " + String.valueOf(metri_fine).replace(",",".") + " WHERE macchina = '" + mac.macchina+"' and inizio = '"+this.inizio+"'");
        String cmd = "update disp_macchina set metri_fine_car = " + String.valueOf(metri_fine).replace(",",".") + " where macchina = "+mac.macchina+" and dt_inizio = "+g.format_data_ora(this.inizio,true,true);
        g.esegui_query(mac.macchina,g.get_datetime(System.currentTimeMillis(),true,true),String.valueOf(costanti.CMD_FINE_DSP_FIN),cmd,"");
    }

    /**
     * Pushes times and totals to disp_macchina and the local row. With isFine true it also closes
     * the record: it sets flg_gest and dt_fine, updates carrello, turn and packing list data, and
     * may delete rows. With isFine false it only checkpoints the running values.
     */
    public Boolean fine(clsMacchina mac,Boolean isFine,Boolean isFineUsc){
        try {
            String perFine = "";
            String perFine1 = "";
            globals g = globals.getInstance();

            // data is the end timestamp. On lineeMaiano it can be moved back to the start of an
            // open stoppage or to the record start.
            String data = g.get_datetime(System.currentTimeMillis(),true,true);

            if (g.prm.lineeMaiano) {
                if (isFine){
                    if (mac.datiFer.id != g.stato_marcia){
                        // When the open stoppage fits inside tOss, the end moves to the stoppage
                        // start and its duration leaves tOss and tFer. For example, tOss 600 with
                        // tempo 120 gives tOss 480. Otherwise the end becomes this.inizio and
                        // tOss, tPrd and tFer are zeroed.
                        if (tOss >= mac.datiFer.tempo) {
                            g.writeError("Disp." + this.rep + this.num + "." + this.prg, "Cambio fine da " + data + " a " + mac.datiFer.inizio);
                            data = mac.datiFer.inizio;
                            tOss = tOss - mac.datiFer.tempo;
                            tFer = tFer - mac.datiFer.tempo;
                        } else {
                            g.writeError("Disp." + this.rep + this.num + "." + this.prg, "Cambio fine da " + data + " a " + this.inizio);
                            data = this.inizio;
                            tOss = 0;
                            tPrd = 0;
                            tFer = 0;
                        }
                        // Colli of this record that start or end after the moved end time are
                        // pulled back to it, so disp_pezze stays inside the record interval.
                        if (this.nrColli > 0) {
                            g.writeError("fine collo", "sposto");
                            String cmd = "UPDATE disp_pezze SET inizio = " + g.format_data_ora(data,true,true) + " WHERE macchina = " + mac.macchina + " and inizio >" + g.format_data_ora(data,true,true) + " and dsp_dit='" + dit + "' and dsp_rep='" + rep + "' and dsp_num=" + num + " and dsp_prg=" + prg;
                            String cmd1 = "UPDATE disp_pezze SET fine = " + g.format_data_ora(data,true,true) + " WHERE macchina = " + mac.macchina + " and fine >" + g.format_data_ora(data,true,true)+ " and dsp_dit='" + dit + "' and dsp_rep='" + rep + "' and dsp_num=" + num + " and dsp_prg=" + prg;
                            g.writeError("Change",cmd);
                            g.writeError("Change",cmd1);
                            g.esegui_query(g.macSel.macchina, data, String.valueOf(75), cmd, cmd1);
                        }
                    }
                }
            }

            String cmd1 = "";
            // isFine indica che il disponimento viene terminato
            if (isFine) {
                // The record's mt_disposti is added to the carrello metri only when a carrello is
                // set.
                if (mac.carUsc.carrello > 0) {
                    mac.carUsc.metri = mac.carUsc.metri + this.mt_disposti;
                }

                // A machine with nonzero lunghezza that is not ending for isFineUsc gets only
                // LAV_FINE_ING, in both the remote and the local row, and no dt_fine.
                if (mac.lunghezza != 0 && !isFineUsc) {
                    perFine = "flg_gest='"+LAV_FINE_ING+"'";
                    perFine1 = ",gest='"+LAV_FINE_ING+"'";
                } else {
                    if (g.prm.lineeMaiano){
                        // Commas are removed and single quotes doubled so the note fits inside the
                        // quoted SQL value. It is then cut to its first 100 characters.
                        note = note.replace(",","").replace("'","''");
                        if (note.length() > 100){
                            note = note.substring(0,100);
                        }

                        // mac.fineUltima and mac.dispoUltima keep the end time and code of the
                        // last closed record for later use by the machine.
                        mac.fineUltima = data;
                        mac.dispoUltima = g.cod_dsp_fin(this.rep,this.num,this.prg);

                        String s = "";
                        // The flg_gest code depends on noPrintPLCliente and on whether g.prg is
                        // "0", giving one of four literal values.
                        if (noPrintPLCliente){
                            s = g.prg.equals("0") ? "3" : "4";
                        } else {
                            s = g.prg.equals("0") ? "7" : "8";
                        }

                        // The quote after s is deliberately left open. The append after this
                        // branch closes it and adds dt_fine, and the non-Maiano branch ends the
                        // same way.
                        perFine = "commento='"+note+"',flg_gest = '"+s;

                        // Adds this record's tOss and tPrd to the packing list totals, but
                        // overwrites chili with chiliTot.
                        cmd1 = "update disp_packingList set fine = " + g.format_data_ora(data,true,true)+
                                ",tOss = tOss+"+String.valueOf(tOss)+
                                ",tPrd = tPrd+"+String.valueOf(tPrd)+
                                ",chili = " + String.valueOf(chiliTot).replace(",",".") + " WHERE macchina = "+mac.macchina+" AND dsp_dit = '"+dit+"' AND dsp_rep = '"+rep+"' and dsp_num = "+num+" and dsp_prg = "+prg;
                    } else {
                        perFine = "flg_gest='"+LAV_FINE;
                        // A machine with lunghezza 0 takes metri from the planned mt_disposti.
                        if (mac.lunghezza == 0){
                            this.metri = this.mt_disposti;
                        }
                    }
                    perFine += "',dt_fine = "+g.format_data_ora(data,true,true);
                }
                // chili is prorated from the planned values. For example, metri 50 with
                // kg_disposti 200 and mt_disposti 100 gives 100. If mt_disposti is 0, float
                // division gives NaN or infinity instead of throwing.
                if (!g.prm.lineeMaiano){
                    this.chili = ((this.metri * this.kg_disposti) / this.mt_disposti);
                }
            }

            // perFine1 is nonempty only in the LAV_FINE_ING branch, so only that branch sets gest
            // in the local row.
            MySQLiteHelper.eseguiSQL("update dati_dsp_fin set tOss = " + String.valueOf(tOss)+",tPrd = " + String.valueOf(tPrd) +
            ",tVar = " + String.valueOf(tVar) +
            ",tAtt = " + String.valueOf(tAtt) +
            ",tFer = " + String.valueOf(tFer) +
            ",nVar = " + String.valueOf(nVar) +
            ",nAtt = " + String.valueOf(nAtt) +
            ",nFer = " + String.valueOf(nFer) +
            ",metri = " + String.valueOf(metri).replace(",",".")+
                ",chili = " + String.valueOf(chili).replace(",",".")+perFine1+ " WHERE macchina = '" + mac.macchina+"' and inizio = '"+this.inizio+"'");
            // perFine holds the closing columns, which are empty when isFine is false. The time
            // and total columns are appended after a comma only when isFineUsc is false.
            String cmd = "update disp_macchina set "+perFine;
            if (!isFineUsc){
                if (!perFine.equals("")){
                    cmd += ",";
                }
                cmd +=  "tempo_oss = "+String.valueOf(tOss)+
                        ",tempo_produz = "+String.valueOf(tPrd)+
                        ",tempo_varie = "+String.valueOf(tVar)+
                        ",tempo_attre = "+String.valueOf(tAtt)+
                        ",tempo_ferma = "+String.valueOf(tFer)+
                        ",nr_varie = "+String.valueOf(nVar)+
                        ",nr_attre = "+String.valueOf(nAtt)+
                        ",nr_ferma = "+String.valueOf(nFer) +
                        ",metri = "+String.valueOf(this.metri).replace(",",".") +
                        ",nr_rotoli = "+String.valueOf(this.nrColli) +
                        ",chili = "+String.valueOf(this.chili).replace(",",".");
            }
                // The remote row is found by machine, this.inizio and the four record keys,
                // matching the insert made in inizio.
                cmd += " where macchina = " + mac.macchina+ " and dt_inizio = " + g.format_data_ora(this.inizio,true,true)+
                " and dsp_dit = '" + this.dit+"' and dsp_rep = '" + this.rep+"' and dsp_num = "+this.num+" and dsp_prg = " + String.valueOf(this.prg);
            g.writeError("Lav.", cmd);
            g.esegui_query(mac.macchina, data, String.valueOf(costanti.CMD_FINE_DSP_FIN), cmd, cmd1);

            if (isFine){
                g.writeError("Disp."+this.rep+this.num+"."+String.valueOf(this.prg),"Fine "+perFine);
                if (!isFineUsc){
                    // The turn's record count grows only for a real end, not for isFineUsc. Its
                    // metri and chili are added here only on machines with lunghezza 0 outside
                    // lineeMaiano.
                    mac.datiTur.nDsp++;
                    if (mac.lunghezza == 0 && !g.prm.lineeMaiano){
                        mac.datiTur.metri = mac.datiTur.metri + this.metri;
                        mac.datiTur.chili = mac.datiTur.chili + this.chili;
                    }
                    if (mac.carUsc.carrello > 0) {
                        cmd = "update disp_carrelli set dt_fine_cre = " + g.format_data_ora(data,true,true)+",metri_da = " + String.valueOf(this.metri).replace(",",".") +
                                " Where carrello = " + String.valueOf(mac.carUsc.carrello) + " and dsp_dit = '"+dit+"' and dsp_rep = '"+rep+"'  and dsp_num = "+num+" and dsp_prg = " + String.valueOf(prg);
                        g.esegui_query(mac.macchina, data, String.valueOf(costanti.CMD_FINE_DSP_FIN), cmd, "");
                    } else if (g.prm.lineeMaiano && this.metri == 0 && this.chili == 0){
                        g.writeError("Disp."+this.rep+this.num+"."+String.valueOf(this.prg),"Cancello lav. inizio "+this.inizio);
                        String cmd2 = "Delete from disp_macchina where macchina = "+mac.macchina+" and dt_inizio = "+g.format_data_ora(this.inizio,true,true)+
                            " and dsp_dit = '"+this.dit+"' and dsp_rep = '"+this.rep+"' and dsp_num = "+this.num+" and dsp_prg = "+String.valueOf(this.prg);
                        g.esegui_query(mac.macchina, data, String.valueOf(costanti.CMD_FINE_DSP_FIN), cmd2, "");
                    }
                }

                // The local row is removed when lunghezza is 0 or on isFineUsc. Otherwise it stays
                // so that later calls can still find it.
                if (mac.lunghezza == 0 || isFineUsc) {
                    MySQLiteHelper.eseguiSQL("delete from dati_dsp_fin WHERE macchina = '" + mac.macchina+"' and inizio = '"+this.inizio+"'");
                }

                if (isFineUsc){
                    this.flgGest = LAV_FINE_ING;
                } else if (isFine){
                    if (mac.lunghezza == 0 && !g.prm.lineeMaiano && mac.myAddress == 0) {
                        // On simple machines, if the line is running and this is the only record
                        // in lstDspFin, ending it opens a stoppage through apri_fermata.
                        if (mac.datiFer.id == g.stato_marcia && mac.lstDspFin.size() == 1){
                            mac.datiFer.apri_fermata(0,0,mac);
                        }
                    }
                    this.dataSave = data;
                }
                // updateDatiPezDsp is raised on g.macSel after every close.
                g.macSel.updateDatiPezDsp = true;
            }
            return true;
        }catch(Exception e){
            globals.getInstance().writeError("Fatal fine dsp_fin",e.toString());
            return false;
        }
    }

    /**
     * Applies an edited weight from g.num, abbuono from g.rep, causale from g.prg and fuoriMisura
     * to an existing collo. It then shifts the totals by the difference from col.chili and
     * col.metri, in stored rows or in memory depending on when the collo ended.
     */
    public Boolean peso_collo_modifica(clsMacchina mac,clsCollo col){
        String cmd;
        try {
            Float mt = 0F;
            globals g = globals.getInstance();
            g.writeError("Modifica collo prima","Dsp "+this.rep+this.num+"."+String.valueOf(this.prg)+" Id "+String.valueOf(col.id)+" kg "+String.valueOf(col.chili).replace(",",".")+" mt "+String.valueOf(col.metri).replace(",",".")+
                    " abbuono "+String.valueOf(col.abbuono)+" causale "+String.valueOf(col.causale));
            mt = col.metri;
            // A KG collo takes metri from g.num. A fuoriMisura collo uses altezza*fuoriMisura/100,
            // or lunghezza*altezza*fuoriMisura/10000; for example, 100, 200 and 150 give 300.
            // Otherwise metri is lunghezza*altezza*numero/10000; for example, 100, 200 and 3 give
            // 6.
            if (this.um.equals("KG")) {
                mt = Float.parseFloat(g.num);
            } else if (!g.fuoriMisura.equals("0")) {
                if (this.numero == 1) {
                    mt = altezza * Float.parseFloat(g.fuoriMisura) / 100F;
                } else {
                    mt = lunghezza * altezza * Float.parseFloat(g.fuoriMisura) / 10000F;
                }
            } else {
                mt = lunghezza * altezza * numero / 10000F;
            }

            String myFlg;
            if (noPrintCollo){
                myFlg = "1";
            } else {
                myFlg = "2";
            }

            // The collo row is found by col's own keys and id, so it may belong to another record
            // than this one.
            cmd = "Update disp_pezze set flg_gest = '"+ myFlg +"', chili = " + String.valueOf(g.num).replace(",",".") + ",metri = " + String.valueOf(mt).replace(",",".")+
                    ",fuoriMisura = "+g.fuoriMisura.replace(",",".")+
                    ",abbuono = "+g.rep.replace(",",".")+
                    ",causale = "+g.prg+
                    " WHERE pezza = " + String.valueOf(col.id) + " AND dsp_dit = '"+col.dit+"' AND dsp_rep = '"+col.rep+"' AND dsp_num = "+col.num+" AND dsp_prg = "+String.valueOf(col.prg);
            g.esegui_query(mac.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(costanti.CMD_PESO), cmd, "");

            g.writeError("Modifica collo "+col.fine1,"Lavorazione attuale inizio "+this.inizio);
            // Timestamps are compared with Long.parseLong, so they must be digit-only strings in
            // one format. Otherwise a NumberFormatException reaches the catch and false is
            // returned.
            if (Long.parseLong(col.fine1) < Long.parseLong(this.inizio)){
                // A collo that ended before this lavorazione began is corrected in the stored
                // disp_macchina row whose interval contains its end. If g.num is 12.5 and
                // col.chili is 10, chili rises by 2.5. Metri are corrected there only for KG.
                cmd = "Update disp_macchina set chili = chili + " + String.valueOf(Float.parseFloat(g.num) - col.chili).replace(",",".") + (this.um.equals("KG")? ",metri = metri + " + String.valueOf(mt-col.metri).replace(",",".") : "")+
                        " WHERE macchina = " + mac.macchina + " AND dsp_rep = '" + this.rep+"' AND dsp_num = "+this.num + " AND dsp_prg = "+this.prg+
                        " AND dt_inizio <= " + g.format_data_ora(col.fine1,true,true) + " AND dt_fine >= "+g.format_data_ora(col.fine1,true,true);
                g.writeError("Modifica collo "+String.valueOf(col.id)+" fine"+col.fine1,cmd);
                g.esegui_query(mac.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(costanti.CMD_PESO), cmd, "");
            } else {
                this.chili += Float.parseFloat(g.num) - col.chili;
                mac.datiTur.chili += Float.parseFloat(g.num) - col.chili;
            }
            // The same split applies to the turn: a collo from an earlier turn corrects
            // riep_turni, while one from the current turn corrects this.metri and datiTur.metri in
            // memory.
            if (Long.parseLong(col.fine1) < Long.parseLong(mac.datiTur.inizio)) {
                cmd = "Update riep_turni set chili = chili + " + g.num.replace(",",".")+" - " + String.valueOf(col.chili).replace(",",".") + ",metri = metri + "+String.valueOf(mt).replace(",",".")+" - " + String.valueOf(col.metri).replace(",",".") +
                        " WHERE macchina = " + mac.macchina + " AND dt_inizio < " + g.format_data_ora(col.fine1,true,true) + " AND dt_fine > "+g.format_data_ora(col.fine1,true,true);
                g.esegui_query(mac.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(costanti.CMD_PESO), cmd, "");
            } else {
                this.metri += mt-col.metri;
                mac.datiTur.metri += mt-col.metri;
            }
            // The record-wide totals change only when the collo belongs to this record.
            if (col.rep.equals(this.rep) && col.num.equals(this.num) && col.prg.equals(this.prg)) {
                this.chiliTot += Float.parseFloat(g.num) - col.chili;
                this.metriTot += mt-col.metri;
            }
            g.macSel.updateDatiPezDsp = true;
            g.writeError("Modifica collo dopo","Dsp "+this.rep+this.num+"."+String.valueOf(this.prg)+" Id "+String.valueOf(col.id)+" kg "+String.valueOf(g.num).replace(",",".")+" mt "+String.valueOf(mt).replace(",",".")+
                    " abbuono "+g.rep+" causale "+g.prg);
            return true;
        }catch(Exception e){
            globals.getInstance().writeError("Fatal modifica peso collo", e.toString());
            return false;
        }
    }

    /**
     * Records a new collo: it inserts it into disp_pezze, advances the machine collo counter, adds
     * to all totals, updates the local row, and then checkpoints through fine(mac, false, false)
     * and fine_turno.
     */
    public Boolean peso_collo(clsMacchina mac){
        String cmd;
        try {
            String mt;
            String data;
            Float myChili;
            globals g = globals.getInstance();

            data = g.get_datetime(System.currentTimeMillis(), true, true);

            // When no collo start has been recorded, the collo starts and ends at the same moment.
            if (this.inizioCollo.equals("")){
                this.inizioCollo = data;
            }

            // mt is kept as text for the SQL, using the same rules as peso_collo_modifica. For KG,
            // g.num is copied exactly as typed.
            if (this.um.equals("KG")) {
                mt = g.num;
            } else if (!g.fuoriMisura.equals("0")) {
                if (this.numero == 1) {
                    mt = String.valueOf(altezza * Float.parseFloat(g.fuoriMisura) / 100F).replace(",",".");
                } else {
                    mt = String.valueOf(lunghezza * altezza * Float.parseFloat(g.fuoriMisura) / 10000F).replace(",",".");
                }
                g.writeError("Peso collo FM","Mt "+mt);
            } else {
                mt = String.valueOf(lunghezza * altezza * numero / 10000F).replace(",",".");
            }
            cmd = "Insert into disp_pezze (flg_gest,dsp_dit,dsp_rep,dsp_num,dsp_prg,progressivo,pezza,metri,chili,inizio,fine,macchina,addetto,causale,abbuono,fuoriMisura,tara";
            // The FinePezzaMadre column and its value 1 are added under the same flag, so the
            // column and value lists stay aligned.
            if (mac.linea12MaianoPacchi){
                cmd += ",FinePezzaMadre";
            }

            String s = "";
            if (noPrintCollo){
                s = "1";
            } else {
                s = "2";
            }
            // progressivo is nrColliTot + 1, taken before the increment below. pezza is the
            // current machine collo number.
            cmd += ") VALUES ('"+s+"','" + this.dit + "','" +  this.rep  + "'," +  this.num + "," +  this.prg + ","+
                    String.valueOf(this.nrColliTot+1)+","+String.valueOf(mac.collo)+","+mt+","+ g.num + ","+
                    g.format_data_ora(this.inizioCollo, true,true)+","+
                    g.format_data_ora(data, true,true)+","+
                    mac.macchina+",'"+String.format("%04d",mac.datiTur.add_id)+"',"+g.prg+","+g.rep.replace(",",".")+","+g.fuoriMisura.replace(",",".")+","+String.valueOf(this.tara).replace(",",".");
            if (mac.linea12MaianoPacchi){
                cmd += ",1";
            }
            cmd += ")";

            g.writeError("Peso collo",cmd);
            // The next collo starts where this one ends. The previous collo number is shifted back
            // so cancella_collo can step back once.
            this.inizioCollo = data;
            this.nrColloPenultimo = this.nrColloUltimo;
            this.nrColloUltimo = mac.collo;
            this.nrColli++;
            this.nrColliTot++;
            // The collo number wraps at colloMax. For example, with colloMax 999 and colloMin 1,
            // 999 becomes 1. The new number is saved to postazioni_macchine in the same call.
            mac.collo++;
            if (mac.collo > mac.colloMax){
                mac.collo = mac.colloMin;
            }
            String cmd1 = "Update postazioni_macchine set rotolo = "+String.valueOf(mac.collo)+" Where macchina = "+mac.macchina;
            g.esegui_query(mac.macchina, data, String.valueOf(costanti.CMD_PESO), cmd, cmd1);

            // g.num is parsed only after esegui_query has been called. A non-numeric value then
            // leaves the in-memory totals untouched and returns false.
            myChili = Float.parseFloat(g.num);
            mac.datiTur.chili = mac.datiTur.chili + myChili;
            mac.datiTur.nrColli++;
            this.chili += myChili;
            this.chiliTot += myChili;
            this.metri += Float.parseFloat(mt);
            this.metriTot += Float.parseFloat(mt);
            mac.datiTur.metri += Float.parseFloat(mt);

            // The local row gets the running metri and nrColli, this collo's chili, and the new
            // collo start time.
            MySQLiteHelper.eseguiSQL("update dati_dsp_fin set metri = " + String.valueOf(this.metri).replace(",",".")+
                    ",chili = " + String.valueOf(myChili).replace(",",".") +
                    ",nrRotoli = " + String.valueOf(this.nrColli) +
                    ",inizioRotolo = '" + data+"' WHERE macchina = '" + mac.macchina+"' and inizio = '"+this.inizio+"'");
            // fine with isFine false only writes the current times and totals to disp_macchina,
            // without closing the record.
            fine(mac,false, false);
            mac.datiTur.fine_turno(false, false);
            g.macSel.updateDatiPezDsp = true;
            g.writeError("Peso collo","Dsp "+this.rep+this.num+"."+String.valueOf(this.prg)+" Id "+String.valueOf(mac.collo-1)+" kg "+g.num+" mt "+mt);

            return true;
        }catch (Exception e) {
            globals.getInstance().writeError("Fatal peso collo", e.toString());
            return false;
        }
    }

    /**
     * Removes a collo and subtracts its chili, metri and count from the stored rows or the
     * in-memory totals, choosing between them by comparing its end with this.inizio and with the
     * turn start. When deleted is set it does nothing and returns true.
     */
    public Boolean cancella_collo(clsMacchina mac,clsCollo col){
        String cmd;

        try {
            if (!this.deleted) {
                globals g = globals.getInstance();
                // The delete uses this record's keys with col.id, not col's own dit/rep/num/prg.
                cmd = "Delete from disp_pezze WHERE dsp_dit = '" + this.dit + "' AND dsp_rep = '" + this.rep + "' AND dsp_num = " + this.num + " AND dsp_prg = " + String.valueOf(this.prg)+" AND pezza = "+col.id;

                g.esegui_query(mac.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(76), cmd, "");

                // A collo that ended before this lavorazione began is subtracted from the
                // disp_macchina row whose interval holds its end. Otherwise the live counters and
                // the local row are reduced and fine pushes them remotely.
                if (Long.parseLong(col.fine1) < Long.parseLong(this.inizio)){
                    cmd = "Update disp_macchina set chili = chili - " + String.valueOf(col.chili).replace(",",".") + ",metri = metri - " + String.valueOf(col.metri).replace(",",".")+
                            ",nr_rotoli = nr_rotoli - 1 WHERE macchina = " + mac.macchina + " AND dsp_rep = '" + this.rep +"' AND dsp_num = "+this.num + " AND dsp_prg = "+String.valueOf(this.prg)+
                            " AND dt_inizio <= " + g.format_data_ora(col.fine1,true,true) + " AND dt_fine >= "+g.format_data_ora(col.fine1,true,true);
                    g.writeError("Cancello collo "+String.valueOf(col.id)+" fine "+col.fine1,cmd);
                    g.esegui_query(mac.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(76), cmd, "");
                } else {
                    this.nrColli--;
                    this.chili -= col.chili;
                    this.metri -= col.metri;

                    MySQLiteHelper.eseguiSQL("update dati_dsp_fin set metri = " + String.valueOf(this.metri).replace(",",".")+
                            ",chili = " + String.valueOf(this.chili).replace(",",".")+
                            ",nrRotoli = " + String.valueOf(this.nrColli)+
                            " WHERE macchina = '" + mac.macchina+"' and inizio = '"+this.inizio+"'");
                    fine(mac,false,false);
                }

                // A collo from an earlier turn is removed from riep_turni. Otherwise the current
                // turn's totals are reduced and fine_turno refreshes them.
                if (Long.parseLong(col.fine1) < Long.parseLong(mac.datiTur.inizio)) {
                    cmd = "Update riep_turni set chili = chili - " + String.valueOf(col.chili).replace(",",".") + ",metri = metri - " + String.valueOf(col.metri).replace(",",".")+
                            ",nr_rotoli = nr_rotoli - 1 WHERE macchina = " + mac.macchina + " AND dt_inizio < " + g.format_data_ora(col.fine1,true,true) + " AND dt_fine > "+g.format_data_ora(col.fine1,true,true);
                    g.esegui_query(mac.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(76), cmd, "");
                } else {
                    mac.datiTur.chili -= col.chili;
                    mac.datiTur.nrColli--;
                    mac.datiTur.metri -= col.metri;
                    mac.datiTur.fine_turno(false, false);
                }

                if (col.rep.equals(this.rep) && col.num.equals(this.num) && col.prg.equals(this.prg)){
                    this.nrColliTot--;
                    this.chiliTot -= col.chili;
                    this.metriTot -= col.metri;
                }
                g.macSel.updateDatiPezDsp = true;
                g.writeError("Cancello collo", "Id " + String.valueOf(col.id));
                // Only one step of history is kept, so a second deletion in a row leaves
                // nrColloUltimo unchanged.
                this.nrColloUltimo = this.nrColloPenultimo;
                return true;
            } else {
                return true;
            }
        }catch (Exception e) {
            globals.getInstance().writeError("Fatal controllo_inserisci", e.toString());
            return false;
        }
    }

    /**
     * Inserts a control row for this record with the six values in g.controlli[0..5], which are
     * written unquoted. pezza is nrColliTot + 1, which ties the control to the next collo to be
     * recorded.
     */
    public Boolean controllo_inserisci(clsMacchina mac){
        String cmd;
        try {
            globals g = globals.getInstance();
            String data = g.get_datetime(System.currentTimeMillis(), true, true);

            cmd = "Insert into disp_controlli (dsp_dit,dsp_rep,dsp_num,dsp_prg,macchina,data,addetto,pezza,val1,val2,val3,val4,val5,val6) VALUES ('" +
                    this.dit + "','" + this.rep + "'," + this.num + "," + this.prg+","+mac.macchina+","+g.format_data_ora(data, true,true)+",'"+String.format("%04d",mac.datiTur.add_id)+"',"+
                    String.valueOf(this.nrColliTot+1)+","+g.controlli[0] + ","+g.controlli[1] + ","+g.controlli[2] + ","+g.controlli[3] + ","+g.controlli[4] + ","+g.controlli[5] + ")";

            g.esegui_query(mac.macchina, data, String.valueOf(76), cmd, "");
            return true;
        }catch (Exception e) {
            globals.getInstance().writeError("Fatal controllo_inserisci", e.toString());
            return false;
        }

    }

    /**
     * Overwrites the six control values of the row whose data equals con.data1, and also moves
     * that row's data to the current time.
     */
    public Boolean controllo_modifica(clsMacchina mac,clsControllo con){
        String cmd;
        try {
            globals g = globals.getInstance();

            cmd = "Update disp_controlli set val1 = " + g.controlli[0] + ",val2 = " + g.controlli[1] + ",val3 = " + g.controlli[2] + ",val4 = " + g.controlli[3] + ",val5 = " + g.controlli[4] + ",val6 = " + g.controlli[5] +
                    ",data = "+g.format_data_ora(g.get_datetime(System.currentTimeMillis(), true, true), true,true) +
                    " WHERE dsp_dit = '" + this.dit + "' and dsp_rep = '" + this.rep + "' and dsp_num = " + this.num + " and dsp_prg = " + this.prg + " and data = " + g.format_data_ora(con.data1, true,true);
            g.esegui_query(mac.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(76), cmd, "");
            return true;
        }catch (Exception e) {
            globals.getInstance().writeError("Fatal controllo_modifica", e.toString());
            return false;
        }
    }

    /**
     * Sets tara from g.num and saves it locally in hundredths. With no try block, a non-numeric
     * g.num throws NumberFormatException to the caller.
     */
    public Boolean imposta_tara(String macchina){
        globals g = globals.getInstance();
        tara = Float.parseFloat(g.num);
        // The value is rounded to the nearest hundredth. For example, tara 12.5 is stored as 1250,
        // which init_dati turns back into 12.5.
        MySQLiteHelper.eseguiSQL("Update dati_dsp_fin SET carrello = "+String.valueOf(Math.round(tara * 100F))+" WHERE macchina = '" + macchina+"' and inizio = '"+this.inizio+"'");
        return true;
    }
}
