package com.example.rdttel;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

public class ActivityMain extends ActionBarActivity {
    String YesNoTitle;
    private clsCollo col;
    globals g;
    SuperUser cmd;

    private void esegui_yes(String msg){
        try {
            Boolean ok = true;
            int addId;
            String addDescr;
            g.writeLog("Funzione", String.valueOf(g.funzione));
            switch (g.funzione) {
                case 0:
                    addId = g.isInizio ? g.selAdd.id : 0;
                    addDescr = g.isInizio ? g.selAdd.descr : g.descrAddVuoto;
                    if (!g.prm.lineeMaiano && g.macSel.tipo != 4) {
                        if(g.isInizio && g.macSel.datiTur.add_id == 0 && g.macSel.datiTur.tOss <= (g.prm.minutiAttesa * 60)){
                            g.macSel.datiTur.cambia_addetto(addId, addDescr, g.macSel.gruppo, true);
                        } else {
                            g.macSel.datiTur.chiudi_apri_turno(g.macSel, System.currentTimeMillis(), addId, addDescr, g.macSel.gruppo, true);
                        }
                        if (g.macSel.tipo == 1) {
                            String myCmd = String.valueOf(g.isInizio ? 202 : 203);
                            String myInizio = g.format_data_ora(g.get_datetime(System.currentTimeMillis(), true, true), true, true);
                            String cmd = "Insert into segnalazioni (seg_id,seg_capdrive,seg_data,seg_descr,telaio) VALUES (" + myCmd + "," + g.nrPostazione + "," +
                                    myInizio + ",'Dichiarazione " + (g.isInizio ? "inizio" : "fine") + " turno" + (g.isInizio ? " addetto " + String.valueOf(addId) + " " + addDescr : "") + "','" + g.macSel.macchina + "')";
                            g.esegui_query(g.macSel.macchina, myInizio, myCmd, cmd, "", "");
                        }
                    } else {
                        if (g.isInizio) {
                            if (g.macSel.datiTur.add_id > 0) {
                                // addetto gia presente nel turno
                                g.macSel.datiTur.fine_turno(true, false);
                                if(g.prm.lineeMaiano)
                                    inizio_fine_dsp_fin(true, String.valueOf(g.selAdd.id));

                            } else if (g.prm.lineeMaiano && g.macSel.macchina.equals("12")) {
                                g.esegui_query(g.macSel.macchina, "", String.valueOf(404), "", "", "");
                            }
                            if(g.prm.lineeMaiano)
                                g.init_turno_Maiano();
                            g.macSel.datiTur.initDati(g.macSel, System.currentTimeMillis(), g.selTur.id, g.selTur.date, g.selTur.dayOffset, g.selAdd.id, g.selAdd.descr, 0.0F);
                            g.macSel.datiTur.inizio_turno(g.macSel, "", false);
                            g.macSel.datiTur.inizioDich = g.macSel.datiTur.inizio;
                            if (g.prm.lineeMaiano && g.macSel.datiFer.id != g.stato_marcia)
                                g.macSel.datiFer.apri_fermata(0, 0, g.macSel);
                        } else {
                            g.macSel.datiTur.fine_turno(true, false);
                            g.macSel.datiTur.tur_id = "";
                            if (g.prm.lineeMaiano && g.macSel.datiFer.id != g.stato_marcia) {
                                g.writeError("Chiudo fermata", "Per fine turno");
                                g.macSel.datiFer.chiudi_fermata1(g.macSel, true, 0L, true);
                            }
                            if(g.prm.lineeMaiano)
                                inizio_fine_dsp_fin(false, "");
                        }
                    }
                    g.aggiorna_dati_turno();
                    ok = true;
                    break;
                case 181:
                    g.rep = clsMacchina.PREFIX_TELAIO;
                    return;
                case 182:
                    g.rep = clsMacchina.PREFIX_FINISSAGGIO;
                    return;
                case 183:
                    g.rep = clsMacchina.PREFIX_PREPARAZIONE;
                    return;
                case 101:
                    clsDatiInterventi interv = new clsDatiInterventi(g.macSel.macchina, g.selInt.id, g.selInt.descr, 0, g.selInt.descr1, g.selAdd.id,g.selAdd.descr, g.selAdd.pw, g.selAdd.noFineTurno);
                    g.macSel.lstInterv.add(interv);
                    ok = interv.apri_intervento(g.macSel);
                    if(ok) g.aggiorna_interventi();
                    break;
                case 102:
                    interv = new clsDatiInterventi(g.macSel.macchina, g.selInt.id, g.selInt.descr, g.selInt.idSot[g.itemSel], g.selInt.descr1, g.selAdd.id,g.selAdd.descr, g.selAdd.pw, g.selAdd.noFineTurno);
                    g.macSel.lstInterv.add(interv);
                    ok = interv.apri_intervento(g.macSel);
                    if(ok) g.aggiorna_interventi();
                    break;
                case 105:
                    ok = g.selInterv.chiudi_intervento(g.macSel);
                    if(ok) {
                        g.macSel.lstInterv.remove(g.selInterv);
                        g.aggiorna_interventi();
                    }
                    break;
                default:
                    switch (g.macSel.tipo) {
                        case 1:
                            switch (g.funzione) {
                                case 1:
                                    if (g.macSel.datiFer.tipoFer == clsCauFer.FER_TIPO_MANUALE && g.macSel.datiFer.id == g.selFer.id)
                                        ok = g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
                                    else
                                        ok = g.macSel.datiFer.apri_fermata(g.selFer.id, g.selFer.tipo, g.macSel);
                                    break;
                                case 7:
                                    // fine pezza
                                    g.macSel.datiPez.chiudi_pezza_telaio(true, true);
                                    g.macSel.datiTur.chiudi_apri_turno(g.macSel, System.currentTimeMillis(), g.macSel.datiTur.add_id, g.macSel.datiTur.add_descr, g.macSel.gruppo, false);
                                    if (g.nrPezzeSched == 0) {
                                        g.myToast(this, g.nomi[(ok ? 52 : 67)] + " " + YesNoTitle);
                                        g.funzione = 810;
                                        YesNoTitle = g.nomi[177] + " " + String.valueOf(g.macSel.datiPez.subbio);
                                        show_YesNo(YesNoTitle);
                                    }

                                    return;
                                case 18:
                                    new AsyncGetDati().execute("1", "1", msg);
                                    return;
                                case 106:
                                case 22:
                                case 23:
                                    String pezza = g.macSel.datiPez.pezza;
                                    float metri;
                                    if (g.funzione == 23)
                                        g.macSel.modifica_densita_pezza();
                                    else {
                                        if (g.funzione == 22) g.densita = 0;
                                        metri = g.macSel.datiPez.metriTeorici - g.macSel.datiPez.metri;
                                        g.macSel.datiPez.chiudi_pezza_telaio(true, true);
                                        g.macSel.datiPez.init_dati(g.funzione == 22 ? "S" : "T", pezza, metri, g.densita);
                                        ok = g.macSel.datiPez.apri_pezza_telaio(true);
                                    }
                                    break;
                                case 815:   // stacco+attrezzaggio
                                case 813:   // stacco e carico
                                    if (g.check_in_prod(g.macSel))
                                        g.macSel.datiPez.chiudi_pezza_telaio(true, true);
                                    int index = 0;
                                    for (int i = 0; i < g.lstPezzeTel.size(); i++) {
                                        clsPezzaTel pez = g.lstPezzeTel.get(i);
                                        if (pez.subbio == g.subbioSel) {
                                            if(index == g.itemSel){
                                                g.macSel.datiPez.init_dati(g.macSel.macchina, pez.pezza, " ", pez.subbio, g.macSel.datiTur.add_id,
                                                        pez.metri, pez.densita, "", "","", pez.articolo, pez.variante, pez.ordine, pez.nrCapi,
                                                        pez.inizioPrevisto,"");
                                                ok = g.macSel.datiPez.apri_pezza_telaio(true);
                                                if(ok) {
                                                    g.macSel.datiPez.elimina_pezza_dal_subbio(false, g.macSel.datiPez.subbio);
                                                    g.lstPezzeTel.remove(i);
                                                    if(g.funzione == 815)
                                                        g.macSel.datiPez.fine_attrezzaggio();
                                                }
                                                break;
                                            }
                                            index++;
                                        }
                                    }
                                    break;
                                case 810:
                                    g.macSel.datiPez.inizio_attrezzaggio();
                                    break;
                                case 819:
                                    g.pezza_sdopp = "";
                                    g.esegui_query(g.macSel.macchina, "", String.valueOf(199), "", "", "");
                                    g.funzione = 818;
                                    YesNoTitle = g.itemValue;
                                    show_YesNo2(YesNoTitle + " " + g.macSel.datiPez.pezza);
                                    return;
                            }
                            break;
                        case 5:
                            switch (g.funzione) {
                                case 1: // Pezza
                                    if (g.check_in_prod(g.macSel))
                                        g.macSel.datiPez.chiudi_pezza_specola(true);
                                    clsPezzaSpe pez = g.lstPezzeSpe.get(0);
                                    g.macSel.datiPez.init_dati(g.macSel.macchina, pez.pezza,pez.pezzaMadre,pez.articolo,pez.colore, pez.densita, pez.metri, pez.metriTeorici);
                                    ok = g.macSel.datiPez.apri_pezza_specola();
                                    if(ok) g.lstPezzeSpe.remove(0);
                                    break;
                                case 2: // chiudi pezza
                                    ok = g.macSel.datiPez.chiudi_pezza_specola(true);
                                    break;
                                case 1007:  // Inserisci Punto
                                    clsCauDif cau = g.lstCauDif.get(g.itemSel);
                                    clsDatiDifetti dif = new clsDatiDifetti(cau,g.macSel,g.punti);
                                    ok = dif.apri_difetto(g.macSel);
                                    if (ok) {
                                        g.macSel.datiPez.lstDifetti.add(dif);
                                        g.aggiorna_dati_variabili();
                                        g.aggiorna_stato_macchina(g.macSel.indice, "", 0);
                                    }
                                    break;
                                case 115: // Modifica Difetto
                                    cau = g.lstCauDif.get(g.itemSel);
                                    ok = g.selDif.modifica_difetto(g.macSel,cau);
                                    if(ok) g.aggiorna_dati_variabili();
                                    break;
                                case 3: // chiudi difetto aperto
                                    int j = 0;
                                    for (int i = g.macSel.datiPez.lstDifetti.size() - 1; i >= 0; i--) {
                                        clsDatiDifetti dif1 = g.macSel.datiPez.lstDifetti.get(i);
                                        if (dif1.tipo == 2 && dif1.aperto) {
                                            if (j == g.itemSel) {
                                                ok = dif1.chiudi_difetto(g.macSel);
                                                if (ok)
                                                    g.aggiorna_stato_macchina(g.macSel.indice, "", 0);
                                                break;
                                            } else
                                                j++;
                                        }
                                    }
                                    break;
                                case 4: // Cancella difetto
                                    ok = g.selDif.cancella_difetto(g.macSel);
                                    if (ok) {
                                        g.macSel.datiPez.lstDifetti.remove(g.itemSel);
                                        g.aggiorna_dati_variabili();
                                    }
                                    break;
                            }
                            break;
                        case 2:
                            switch (g.funzione) {
                                case 1:
                                    if (fermata_da_chiudere())
                                        ok = g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
                                    else
                                        ok = g.macSel.datiFer.apri_fermata(g.selFer.id, g.selFer.tipo, g.macSel);
                                    break;
                                case 62: // Peso Rocca
                                    g.macSel.ric.lstDspFil.get(g.indexDsp).modifica_peso_rocca(g.macSel);
                                    break;
                                case 5: // fine ricetta
                                    for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
                                        clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
                                        dsp.fine(g.macSel, true);
                                    }
                                    g.macSel.ric.fine(g.macSel, true);
                                    g.macSel.ric.dsr = 0;
                                    g.macSel.ric.lstDspFil.clear();
                                    g.aggiorna_dati_PezDsp();
                                    g.macSel.datiTur.chiudi_apri_turno(g.macSel, System.currentTimeMillis(), g.macSel.datiTur.add_id, g.macSel.datiTur.add_descr, "", false);
                                    g.aggiorna_dati_turno();
                                    break;
                                case 58: // Riduci fine
                                case 56: // Cambia Fine
                                case 54: // Cambia Titolo
                                case 59:
                                    int outVV = 0; //// Usato per tenere quantita Vecchio piazzamento
                                    for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
                                        clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
                                        dsp.fine(g.macSel, true);
                                    }
                                    g.macSel.ric.fine(g.macSel, true);
                                    if (g.funzione == 58) {
                                        outVV = g.macSel.ric.lstDspFil.get(g.indexDsp).out;
                                        g.macSel.ric.lstDspFil.remove(g.indexDsp);
                                    }
                                    if (g.funzione == 56) {// Cambia Fine
                                        g.macSel.ric.out = 0;
                                        for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
                                            g.macSel.ric.out += g.macSel.ric.lstDspFil.get(i).outNew;
                                        }
                                    } else if (g.funzione == 58) {// Riduci Fine
                                        g.macSel.ric.out -= outVV;
                                    }else if (g.funzione == 59) {
                                        g.macSel.ric.lstDspFil.get(g.itemSel).tipo_kg = 0;
                                    }
                                    g.macSel.ric.inizio(g.macSel, true);
                                    for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
                                        clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
                                        if (g.funzione == 54) {
                                            dsp.titolo = dsp.titoloNew;
                                        }
                                        if (g.funzione == 56)
                                            dsp.out = dsp.outNew;
                                        dsp.inizio(g.macSel, "", 0);
                                    }
                                    g.aggiorna_dati_PezDsp();
                                    g.macSel.datiTur.chiudi_apri_turno(g.macSel, System.currentTimeMillis(), g.macSel.datiTur.add_id, g.macSel.datiTur.add_descr, "", false);
                                    g.aggiorna_dati_turno();
                                    break;
                                case 60: // Levata
                                    if (!g.macSel.isLevata) {
                                        g.macSel.levata(1, Integer.parseInt(g.num));
                                        salva_dati_parziali(false);
                                        g.macSel.updateDatiPezDsp = true;
                                    }
                                    break;
                                case 202: // Riparti Inizio
                                case 103: // Inizio
                                    inizio_dsp_fil();
                                    break;
                            }
                            break;
                        case 3:// finisaggio
                            switch (g.funzione) {
                                case 99: // prolunga il turno di 60
                                    g.selTur.fine += 60;
                                    g.aggiorna_dati_turno();
                                    break;
                                case 103:  //Inizio
                                case 204:  // Aggiungi
                                    inizio_dsp_fin(false);
                                    return;
                                case 90: // avvia prima fase
                                    inizio_dsp_fin(true);
                                    return;
                                case 1: // Fermata
                                    if (fermata_da_chiudere()) {
                                        g.writeError("FNZ_FERMATA", "Fermata da chiudere");
                                        ok = g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
                                    } else {
                                        if(g.prm.lineeMaiano && !g.macSel.datiFer.note.equals("")){
                                            YesNoTitle += System.getProperty("line.separator") + g.macSel.datiFer.note;
                                        }
                                        ok = g.macSel.datiFer.apri_fermata(g.selFer.id, g.selFer.tipo, g.macSel);
                                    }
                                    break;
                                case 10: // stampa packing list
                                    g.macSel.stampa_packing_list();
                                    break;
                                case 12:
                                case 76:
                                    g.macSel.lstDspFin.get(g.indexDsp).noPrintPLCliente = true;
                                    break;
                                case 11:
                                case 75:
                                    g.macSel.lstDspFin.get(g.indexDsp).noPrintCollo = true;
                                    break;
                                case 74: // Ristampa Collo
                                case 98:
                                    if(!g.macSel.stampa_collo(g.macSel.lstDspFin.get(g.indexDsp).nrColloUltimo))
                                        return;
                                    break;
                                case 94: // Imposta tara
                                    clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
                                    ok = dsp.imposta_tara(g.macSel.macchina);
                                    g.macSel.updateDatiPezDsp = true;
                                    break;
                                case 95: // Peso Collo
                                    dsp = g.macSel.lstDspFin.get(g.indexDsp);
                                    ok = dsp.peso_collo(g.macSel);
                                    break;
                                case 87: // Modifica Peso
                                    dsp = g.macSel.lstDspFin.get(g.indexDsp);
                                    ok = dsp.peso_collo_modifica(g.macSel, col);
                                    break;
                                case 86: // Cancella collo, Ristampa o Modifica Peso
                                    dsp = g.macSel.lstDspFin.get(g.indexDsp);
                                    if (g.delCollo)
                                        ok = dsp.cancella_collo(g.macSel, g.lstColli.get(g.itemSel));
                                    else if(g.ristampaCollo)
                                        ok = g.macSel.stampa_collo(col.id);
                                    else
                                        ok = dsp.peso_collo_modifica(g.macSel, g.lstColli.get(g.itemSel));
                                    break;
                                case 83: // Modifica Controllo
                                    dsp = g.macSel.lstDspFin.get(g.indexDsp);
                                    ok = dsp.controllo_modifica(g.macSel, g.lstControlli.get(g.itemSel));
                                    break;
                                case 89: // Inserisci Controllo
                                    dsp = g.macSel.lstDspFin.get(g.indexDsp);
                                    ok = dsp.controllo_inserisci(g.macSel);
                                    break;
                                case 81: // Modifica motivazione Fermata
                                    ok = g.ferSel.fermata_modifica(g.macSel);
                                    if (g.macSel.datiFer.inizio.equals(g.ferSel.inizio)) {
                                        if (g.macSel.datiFer.id != g.stato_marcia) {
                                            String cmd = "update macchine set cau_id = " + String.valueOf(g.selFer.id) +
                                                    " WHERE macchina = " + g.macSel.macchina;
                                            g.esegui_query(g.macSel.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(22), cmd, "");
                                            g.aggiorna_stato_macchina(g.macSel.indice, g.selFer.descr, g.selFer.id);
                                            // aggiorna anche su macchina
                                            g.macSel.datiFer.id = g.selFer.id;
                                            g.macSel.datiFer.descr = g.selFer.descr;
                                            String sql = "Update dati_fermate set fer_id = " + String.valueOf(g.selFer.id) + " WHERE macchina = '" +
                                                    g.macSel.macchina + "' and fer_inizio = '" + g.macSel.datiFer.inizio + "'";
                                            MySQLiteHelper.eseguiSQL(sql);
                                        }
                                    }
                                    break;
                                case 5: // fine dsp
                                    ok = fine_dsp_fin();
                                    break;
                                case 6:
                                    g.macSel.carUsc.init_dati(g.num);
                                    ok = g.macSel.carUsc.inizio(g.macSel);
                                    if (ok)
                                        g.aggiorna_dati_carrello();
                                    break;
                                case 7:
                                    ok = g.macSel.carUsc.fine(g.macSel, true);
                                    if (ok)
                                        g.aggiorna_dati_carrello();
                                    break;
                            }
                            break;
                        case 4: // preparazione
                            switch (g.funzione) {
                                case 1: // FERMATA
                                    if (fermata_da_chiudere()) {
                                        g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
                                        if (g.macSel.fase != g.macSel.faseProd){
                                            int cau = 0;
                                            if(g.macSel.fase > 0)
                                                cau = g.macSel.lstFasi.get(g.macSel.fase-1).cau_id;
                                            ok = g.macSel.datiFer.apri_fermata(cau, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
                                        }
                                    } else
                                        ok = g.macSel.datiFer.apri_fermata(g.selFer.id, g.selFer.tipo, g.macSel);
                                    break;
                                case 301: // inizio gruppo o subbio
                                    if(g.macSel.isOrditoio) {
                                        g.macSel.grp = g.trova_gruppo(g.macSel, g.num);
                                        if(g.macSel.grp != null){
                                            g.macSel.grp.dati = new clsDatiGrpPre();
                                            g.macSel.grp.dati.init_dati(g.macSel, g.num, g.get_datetime(System.currentTimeMillis(), true, true), 0.0F, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                                            ok = g.macSel.grp.dati.inizio(g.macSel, true);
                                        }
                                    } else if(g.macSel.isIncorsatrice) {
                                        if(g.macSel.incNoSubbio)
                                            g.esegui_query(g.macSel.macchina, "", String.valueOf(308), "", "", "");
                                        else {  // apri subbio normale
                                            clsSubInc sub = g.trova_subbio_incorsatura(g.num);
                                            if(sub != null) {
                                                g.macSel.subInc = sub;
                                                sub.inIncorsatura = true;
                                                g.macSel.subInc.dati = new clsDatiSubInc();
                                                g.macSel.subInc.dati.init_dati(g.macSel, sub.subbio, sub.subbiello, g.get_datetime(System.currentTimeMillis(), true, true),
                                                        0, 0, 0, 0, 0, 0, 0, 0, 0,0);
                                                ok = g.macSel.subInc.dati.inizio(g.macSel,true);
                                                if (ok) {
                                                    g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
                                                    g.macSel.datiFer.apri_fermata(g.macSel.lstFasi.get(g.macSel.fase - 1).cau_id, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 303: // cambia fase
                                    int subbio = 0, subbiello =0;
                                    if(g.macSel.isOrditoio) {
                                        if (g.fase == g.macSel.faseProd) {
                                            subbio = Integer.parseInt(g.itemValue.split(" ")[0]);
                                            subbiello = 0;
                                        } else if (g.fase == g.macSel.faseProd + 1) {
                                            subbio = g.macSel.lstFasiR.get(g.macSel.lstFasiR.size() - 1).subbio;
                                            subbiello = g.macSel.lstFasiR.get(g.macSel.lstFasiR.size() - 1).subbiello;
                                        }
                                    }
                                    ok = g.cambia_fase_preparazione(g.macSel,subbio,subbiello);
                                    break;
                                case 304: // inizio sospensione gruppo
                                    ok =  g.macSel.inizio_sospensione_gruppo(g.macSel.grp);
                                    break;
                                case 305: // fine sospensione gruppo
                                    String[] val = g.itemValue.split(" ");
                                    clsGrpPre grp = g.trova_gruppo(g.macSel, val[0]);
                                    if(grp != null) {
                                        ok = g.macSel.fine_sospensione_gruppo(grp);
                                        if(ok) {
                                            g.macSel.fase = 0;
                                            g.fase = g.macSel.faseProd;
                                            g.titleLista = g.nomi[281];
                                            Intent intent = new Intent(this, ActivityLista.class);
                                            intent.putExtra("tipo", 307);
                                            startActivityForResult(intent, 307);
                                        }
                                    } else
                                        return;
                                    break;
                                case 306: // chiudi gruppo/subbio
                                    if(g.macSel.isOrditoio)
                                        ok = g.macSel.grp.dati.fine(g.macSel,true);
                                    if(g.macSel.isIncorsatrice)
                                        ok = g.macSel.subInc.dati.fine(g.macSel,true);
                                    if(ok) {
                                        ok = g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
                                        if(ok)
                                            ok = g.macSel.datiFer.apri_fermata(0,clsCauFer.FER_TIPO_AUTOMATICA,g.macSel);
                                    }
                                    break;
                                case 308:
                                    g.esegui_query(g.macSel.macchina, "", String.valueOf(308), "", "", "");
                                    break;
                            }
                            break;
                    }
            }
            g.myToast(this, g.nomi[(ok ? 52 : 67)] + " " + YesNoTitle);

        } catch ( Exception ex) {
            g.writeError("Fatal ActivityMain show_YesNo", ex.toString());
            g.myToast(this, ex.toString());
        }
    }

}
