package com.example.rdttel;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityMain extends ActionBarActivity {
    private static Boolean networkOk = true;
    String YesNoTitle;
    globals g;

    private void show_YesNo2(final String msg) {
        // With DomandaDoppia the user must confirm here before the second question from
        // show_YesNo. Without it, that second question comes straight away.
        if (g.prm.DomandaDoppia) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityMain.this);
            // In this branch Si goes directly to esegui_yes and skips the second question.
            if ((g.prm.lineeMaiano && costanti.Linea7Maiano) || costanti.Emulatore) {
                alertDialogBuilder.setTitle(YesNoTitle);
                alertDialogBuilder
                        .setMessage(msg + System.getProperty("line.separator") + g.nomi[50] + " ?")
                        .setCancelable(false)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                esegui_yes(msg);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
            } else {
                // Title, message and buttons are enlarged, the buttons most of all.
                SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder(YesNoTitle);
                ssBuilder1.setSpan(
                        new RelativeSizeSpan(3f), // size 3 = 300% the original size
                        0, // start
                        YesNoTitle.length(), // end
                        0
                );
                alertDialogBuilder.setTitle(ssBuilder1);

                String text = msg + System.getProperty("line.separator") + g.nomi[50] + " ?";
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
                ssBuilder.setSpan(
                        new RelativeSizeSpan(3f), // size 3 = 300% the original size
                        0, // start
                        text.length(), // end
                        0
                );
                SpannableStringBuilder ssBuilder2 = new SpannableStringBuilder(g.nomi[167]);
                ssBuilder2.setSpan(
                        new RelativeSizeSpan(5f), // size 5 = 500% the original size
                        0, // start
                        g.nomi[167].length(), // end
                        0
                );
                SpannableStringBuilder ssBuilder4 = new SpannableStringBuilder(g.nomi[168]);
                ssBuilder4.setSpan(
                        new RelativeSizeSpan(5f), // size 5 = 500% the original size
                        0, // start
                        g.nomi[168].length(), // end
                        0
                );

                // The dialog cannot be dismissed by back or outside touch. No only closes it and
                // runs nothing.
                alertDialogBuilder
                        .setMessage(ssBuilder)
                        .setCancelable(false)
                        .setPositiveButton(ssBuilder2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                esegui_domanda_doppia(msg);
                            }
                        })
                        .setNegativeButton(ssBuilder4, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            esegui_domanda_doppia(msg);
        }
    }

    private void esegui_domanda_doppia(String msg) {
        try {
            // Each code is remapped to the one show_YesNo expects before the second question. Any
            // other code shows nothing further.
            switch (g.funzione) {
                case 23:
                    g.funzione = 23;
                    show_YesNo(msg);
                    break;
                case 814:
                    g.funzione = 813;
                    show_YesNo(msg);
                    break;
                case 816:
                    g.funzione = 815;
                    show_YesNo(msg);
                    break;
                case 817:
                    g.funzione = 7;
                    show_YesNo(msg);
                    break;
                case 818:
                    g.funzione = 22;
                    show_YesNo(msg);
                    break;
                default:
                    break;
            }
        } catch(Exception ex) {
            g.writeError("Fatal ActivityMain show_YesNo",ex.toString());
            g.myToast(this,ex.toString());
        }
    }
    private void prepara_colli(int i) {
        String message = "";
        clsDatiDspFin dsp = g.macSel.lstDspFin.get(i);

        // A dispositivo with no colli only shows a toast and never runs the query or opens the
        // list.
        if (dsp.nrColliTot == 0) {
            message = g.nomi[164]+" "+g.nomi[137]+" "+g.cod_dsp_fin(dsp.rep,dsp.num,dsp.prg);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            g.esegui_query(g.macSel.macchina, "", String.valueOf(401), "", "", String.valueOf(i));

            g.titleLista = g.nomi[214] + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);

            Intent intent = new Intent(ActivityMain.this, ActivityLista.class);
            intent.putExtra("tipo", 84);
            startActivityForResult(intent, 85);
        }
    }
    private void prepara_controlli(int i) {
        clsDatiDspFin dsp = g.macSel.lstDspFin.get(i);

        g.esegui_query(g.macSel.macchina, "", String.valueOf(402), "", "", String.valueOf(i));

        g.titleLista = g.nomi[283] + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);

        Intent intent = new Intent(ActivityMain.this, ActivityLista.class);
        intent.putExtra("tipo", 9);
        startActivityForResult(intent, 82);
    }

    // Looks for the turno containing the given minute of the day and opens it on the machines;
    // asks the server for more turni when the last known one is only a few days ahead.
    private void apri_turno(int myTime) {
        try {
            Boolean found = false;

            int turTime;
            clsTurno tur=null;
            long hoursBetween, daysBetween;

            // This local shadows the field, while the catch block at the end logs through the
            // field.
            globals g = globals.getInstance();
            if (g.isVerbose) g.writeError("apri_turno","inizio minuti "+String.valueOf(myTime));

            Boolean giornoPrima = false;
            Boolean giornoDopo = false;

            String myDate = g.format_data_ora_meno(g.get_datetime(System.currentTimeMillis(),true,false),true,false);

            // Any formatoData other than "DDMM" is read month first. tur.date must use the same
            // pattern, because it is parsed with it and also compared as text with myDate.
            String myFormat;
            if (g.formatoData.equals("DDMM"))
                myFormat = "dd/MM/yyyy";
            else
                myFormat = "MM/dd/yyyy";

            Date myDate1 = new SimpleDateFormat(myFormat).parse(myDate);
            if (g.isVerbose) g.writeError("ora",String.valueOf(myDate1)+" "+String.valueOf(myDate1.getDate())+" "+String.valueOf(myDate1.getTimezoneOffset()));

            // cerca turno normale
            turTime = myTime;

            int i;
            long difference;

            daysBetween = 0;
            for (i = 0; i< g.lstTurni.size(); i++) {
                tur = g.lstTurni.get(i);
                Date date1 = new SimpleDateFormat(myFormat).parse(tur.date);
                difference = date1.getTime()-myDate1.getTime()+date1.getTimezoneOffset()-myDate1.getTimezoneOffset();
                if (g.isVerbose) g.writeError("Time offset ",""+date1.getTimezoneOffset()+" - "+String.valueOf(myDate1.getTimezoneOffset()));
                // Both dates come from date-only strings, so the gap is a whole number of days
                // give or take a daylight-saving hour. Adding 12 before dividing rounds to the
                // nearest day: 23 h gives (23+12)/24 = 1, and 25 h also gives 1. Anything from -11
                // to 11 h counts as 0, and any gap of -12 h or less counts as -1.
                hoursBetween=difference/3600000;
                daysBetween = 0;
                if (hoursBetween<=-12) daysBetween = -1;
                if (hoursBetween>= 12) daysBetween = (hoursBetween+12)/24;
                if (g.isVerbose)
                    g.writeError("apri_turno","Turno giorno "+tur.date+" hoursBetween "+
                            String.valueOf(hoursBetween)+
                            " daysbetween "+String.valueOf(daysBetween));

                // Inizio greater than fine means the turno crosses midnight. With turno3primo the
                // crossing turno carries the next day's date, so the evening part matches a turno
                // dated tomorrow and the after-midnight part matches today's. Without it, the
                // evening part matches today's turno and the after-midnight part matches
                // yesterday's.
                if (tur.inizio>tur.fine) { // turno spezzato in 2
                    if (tur.inizio<=turTime) {
                        if (!g.prm.turno3primo && myDate.equals(tur.date) ) {
                            found = true;
                            break;
                        }
                        if (g.prm.turno3primo && daysBetween==1) {
                            found = true;
                            break;
                        }
                    }  else {
                        if (tur.fine>turTime) {
                            if (!g.prm.turno3primo && daysBetween==-1) {
                                found = true;
                                break;
                            }
                            if (g.prm.turno3primo && myDate.equals(tur.date)) {
                                found = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (daysBetween==0 && tur.inizio<=turTime && tur.fine>turTime) {
                        found = true;
                        daysBetween = 0;
                        break;
                    }
                }
                // The scan stops at the first turno dated two or more days ahead, so entries after
                // it are never checked.
                if (found || daysBetween>1) break;
            }
            if (found) {
                g.writeError("Turno", "Trovato " + tur.id + " giorno " + tur.date);
                g.writeError("apri_turno", "date1 " + new SimpleDateFormat(myFormat).parse(tur.date) + " myDate1 " + myDate1);
                g.writeError("apri_turno", "inizio " + String.valueOf(tur.inizio) + " fine " + String.valueOf(tur.fine) + " days " + String.valueOf(daysBetween));

                g.selTur = tur;
                g.tickUltimoInvioDati = System.currentTimeMillis();
                for (int j = 0; j < g.lstMac.size(); j++) {

                    clsMacchina mac = g.lstMac.get(j);

                    g.selTur.dayOffset = 0;
                    if (giornoPrima) g.selTur.dayOffset = -1;
                    if (giornoDopo) g.selTur.dayOffset = 1;
                    // The test reads the selected machine's tipo, so it opens the turno on every
                    // machine or on none.
                    if (!g.prm.lineeMaiano && (g.macSel.tipo != 4)) {
                        mac.datiTur.initDati(mac, System.currentTimeMillis(), tur.id, tur.date, g.selTur.dayOffset, 0, g.descrAddVuoto,
                                g.check_in_prod(mac) ? g.macSel.datiPez.metri : 0);

                        mac.datiTur.inizio_turno(mac, mac.gruppo, false);
                        // Only the selected machine's turno data is refreshed on screen.
                        if (mac==g.macSel) g.aggiorna_dati_turno();
                    }
                }
                g.turniRichiesti = false;
            } else {
                g.selTur=null;
            }
            if (g.isVerbose) g.writeError("apri_turno","fine found "+ found);

            // After a turno is found, more are requested only when the last known turno is under 5
            // days ahead. If nothing was found while a request is still pending, the request is
            // sent again on every call.
            if (!g.turniRichiesti) {
                if (g.lstTurni.size()>0) {
                    clsTurno turu = g.lstTurni.get(g.lstTurni.size()-1);
                    Date date1 = new SimpleDateFormat(myFormat).parse(turu.date);
                    hoursBetween = (date1.getTime() - myDate1.getTime() + date1.getTimezoneOffset() - myDate1.getTimezoneOffset())/3600000;
                    daysBetween =
                            (hoursBetween >= 12) ?
                                    (hoursBetween + 12) / 24 :
                                    0;
                    daysBetween = (hoursBetween + 12) / 24;
                    if (g.isVerbose) {
                        g.writeError("Check download turni", "hoursBetween " + String.valueOf(hoursBetween) + " daysBetween " + String.valueOf(daysBetween));
                    }

                    // Last turno 3 days ahead: (72+12)/24 = 3, so a download starts. A last turno
                    // in the past gives zero or a negative value and also triggers it.
                    if (daysBetween < 5) {
                        g.turniRichiesti = true; // salta check giorni
                        g.writeError("Check download turni", "Ultimo turno: " + turu.date + " Differenza " + String.valueOf(daysBetween));
                        new AsyncGetDati().execute("3", "0", "");
                    }
                }
            } else {
                new AsyncGetDati().execute("3", "0", "");
            }
        } catch (Exception ex) {
            g.writeError("Fatal ActivityMain apri_turno",ex.toString());
        }
    }

    private void chiudi_turno_tutti(int myTime) {
        try {
            for (int j = 0; j < g.lstMac.size(); j++) {
                    clsMacchina mac = g.lstMac.get(j);
                    // An empty tur_id marks a machine with no open turno. Clearing it after
                    // fine_turno keeps a repeated call from closing it twice.
                    if (!mac.datiTur.tur_id.equals("")) {
                        mac.datiTur.fine_turno(true,false);
                        mac.datiTur.tur_id="";
                    }
            }
        } catch (Exception ex) {
            g.writeError("Fatal ActivityMain chiudi_turno_tutti",ex.toString());
        }
    }

    private void chiudi_interventi(final Boolean isFineProgramma) {
        try {

            for (int j=0; j<g.lstMac.size(); j++) {
                clsMacchina mac = g.lstMac.get(j);
                for (int i = 0; i < mac.lstInterv.size(); i++) {
                    // When isFineProgramma is true nothing is closed. Otherwise interventi flagged
                    // noFineTurno stay open across the turno change.
                    if (isFineProgramma==false) {
                        g.selInterv = mac.lstInterv.get(i);
                        if (g.selInterv.noFineTurno==false) {
                            g.selInterv.chiudi_intervento(mac);
                            mac.lstInterv.remove(g.selInterv);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            g.writeError("Fatal ActivityMain chiudi_interventi",ex.toString());
        }
    }

    private Boolean test_fnz_abilitata() {
        // The function is refused only when noFnzPezza is set and networkOk is true.
        if (g.prm.noFnzPezza && networkOk) {
            g.show_msg(this,g.nomi[59],g.itemValue);
            return false;
        } else return true;
    }

    private Boolean test_pezze_tel(Boolean chk_pezza) {
        Boolean h;
        h = true;
        // An empty list always fails. With chk_pezza a pezza on the selected machine's subbio is
        // also required.
        if (g.lstPezzeTel.size()==0) {
            g.show_msg(this,g.nomi[30],g.itemValue);
            h = false;
        } else if (chk_pezza) {
            h = false;
            for (int i=0; i<g.lstPezzeTel.size(); i++) {
                if (g.lstPezzeTel.get(i).subbio==g.macSel.datiPez.subbio) {
                    h = true;
                    break;
                }
            }
            if (h==false) {
                g.show_msg(this,g.nomi[30],g.itemValue);
            }
        }
        return h;
    }

    private Boolean test_pezze_spe() {
        Boolean h;
        h = g.lstPezzeSpe.size()>0;
        if (h == false) {
            g.show_msg(this,g.nomi[123],g.itemValue);
        }
        return h;
    }

    private Boolean test_pezza_in_prod() {
        Boolean h;
        h = g.check_in_prod(g.macSel);
        if (h == false ) {
            // Tipo 1 machines get message 39, and all other tipi get 86.
            g.show_msg(this,g.nomi[(g.macSel.tipo==1?39:86)],g.itemValue);
        }
        return h;
    }

    private Boolean test_dsp_in_prod() {
        Boolean h;
        h = g.check_in_prod(g.macSel);
        if (h == false) {
            g.show_msg(this,g.nomi[128],g.itemValue);
        }
        return h;
    }

    private Boolean test_prep_in_prod() {
        Boolean h;
        // An orditoio needs a grp, and an incorsatrice needs a subInc. Any other machine always
        // fails.
        if (g.macSel.isOrditoio && g.macSel.grp!=null)
            h=true;
        else if (g.macSel.isIncorsatrice && g.macSel.subInc!=null)
            h=true;
        else {
            h = false;
            g.show_msg(this, g.nomi[256], g.itemValue);
        }
        return h;
    }

    private Boolean test_orditoio() {
        Boolean h;
        h = g.macSel.isOrditoio;
        if (h == false) {
            g.show_msg(this,g.nomi[59],g.itemValue);
        }
        return h;
    }

    private Boolean test_prep_fase() {
        // itemValue is expected as the phase number, three separator characters, then the
        // description. For example "12 - Taglio" gives fase 12 and "Taglio". A non-numeric first
        // token or a shorter string throws.
        String t[] = g.itemValue.split(" ");
        clsFasiPre fas;
        Boolean insubbiamento = g.macSel.isOrditoio && g.macSel.fase==g.macSel.faseProd+1;

        g.fase=Integer.parseInt(t[0]);
        g.fase_descr=g.itemValue.substring(t[0].length()+3);
        // Phases are walked in list order. A later phase is accepted only if no mandatory (sempre)
        // phase comes before it in the list.
        for (int i=0; i< g.macSel.lstFasi.size(); i++) {
            fas = g.macSel.lstFasi.get(i);
            if (fas.fase>g.macSel.fase) {
                if (fas.fase==g.fase)
                    return true;
                if (fas.sempre) {
                    g.show_msg(this,g.nomi[255],g.itemValue);
                    return false;
                }
            }else if (insubbiamento) {
                if (fas.fase==g.macSel.fase-1) {
                    if (fas.fase==g.fase && g.macSel.grp.lstSubDaInsubbiare.size()>0) {
                        return true;
                    }
                }
            }
        }
        // No match returns false without showing a message.
        return false;
    }
}
