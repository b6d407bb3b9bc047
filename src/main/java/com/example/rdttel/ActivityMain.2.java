package com.example.rdttel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Main activity. Periodic timers: startup, Moxa polling, turn timer watchdog,
 * network and Wi-Fi status handling, and the turn-end logic.
 */
public class ActivityMain extends ActionBarActivity {

    public static String msgToast;
    public static TextView[] txtStato = new TextView[4];
    public static Boolean updateNrTx = false;
    public static Boolean updateConnessione = true;
    public static Boolean updateDaConfigurare = false;
    /**
     * Starts true, so the first minute without a network is logged and shown.
     */
    private static Boolean networkOk = true;
    public static Boolean displayToast = false;

    private Button btnMaiano;
    SuperUser cmd;
    globals g;

    private int resSocket;
    private TextView txtConfig;
    private TextView txtDataOra;
    private TextView txtRecordDaTx;
    private TextView txtTCPIP;
    private Boolean isBarcode = false;

    private ImageView imgSocket = null;
    private ImageView imgDaConfigurare = null;
    Demo USBDemo = null;

    RelativeLayout layout;

    /////////////////////////////////////////////////////////////////////////
    //avvio: inizializzo i dati base
    private final int intervalI = 1000; // 1 sec
    private Handler handlerI = new Handler();
    private Runnable runnableI = new Runnable() {

        @SuppressLint("ShowToast")
        @Override
        public void run() {
            // timer iniziale dopo l'apertura di ActivityMain
            Boolean okStart = true;
            // okStart is always true, so this polls once a second until the database is loaded.
            // The layout is built before the turn timers are armed because the turn timer writes
            // to its views on the first run.
            if (okStart && globals.getInstance().isDBLoaded) {
                layout.removeAllViews();
                crea_dati_base(false);
                crea_layout();
                handlerI.removeCallbacks(runnableI);
                getWindow().getDecorView().setBackgroundColor(Color.rgb(200,200,200));
                if (g.prm != null && g.prm.lineeMaiano && g.macSel != null) {
                    if (g.macSel.macchina.equals("12")) {
                        String ditta2 = " 1 ";
                        // The ditta2 values keep their spaces, since the query compares them
                        // literally.
                        if (g.macSel.linea12MaianoPacchi) {
                            ditta2 = "11 ";
                        }
                        String cmd = "update riep_turni set ditta2 = '   ' where macchina = " + g.macSel.macchina + " AND ditta2 = '" + ditta2 + "'";
                        g.writeError("MAIANO", cmd);
                        g.esegui_query(g.macSel.macchina, g.get_datetime(System.currentTimeMillis(), true, true), String.valueOf(71), cmd, "");
                    }
                }
                g.arma_timer(handlerTurno, runnableTurno, intervalTurno);
                g.arma_timer(handlerTurnoCheck, runnableTurnoCheck, intervalTurnoCheck);
                if (g.isMoxa || g.isMoxaN) {
                    g.writeError("Moxa", "avvio timer Moxa");
                    g.arma_timer(handlerMoxa, runnableMoxa, 10000);
                }
            }
            else {
                // Not loaded yet: check again in one second.
                g.arma_timer(handlerI, runnableI, intervalI);
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////
    //aggiornamento online macchine Moxa
    private Handler handlerMoxa = new Handler();
    private Runnable runnableMoxa = new Runnable() {
        @Override
        public void run() {
            if (g.isMoxa || g.isMoxaN) {
                for (int j=0;j<g.lstMac.size();j++) {
                    clsMacchina mac = g.lstMac.get(j);
                    g.esegui_query(mac.macchina, "", String.valueOf(501), "", "", String.valueOf(mac.indice));
                }
            }
            // Armed again even when neither Moxa flag is set, so polling resumes if one is set
            // later.
            g.arma_timer(handlerMoxa, runnableMoxa, 10000);
        }
    };

    /////////////////////////////////////////////////////////////////////////
    //controllo per riarmo timer deve girare in millisecondi
    private long millisTurno;
    private final int intervalTurnoCheck = 10000; //controllo turno ogni 10 sec
    private Handler handlerTurnoCheck = new Handler();
    private Runnable runnableTurnoCheck = new Runnable() {

        @Override
        public void run() {
            // Watchdog for the one-second timer. runnableTurno stamps millisTurno at the start of
            // every run, so a gap over 5000 ms means about five missed ticks, and the timer is
            // armed again. The check runs every 10 s.
            if (System.currentTimeMillis() - millisTurno > 5000) {
                g.writeLog("Attenzione", "Riavvio il timer che era fermo da ms " + String.valueOf(System.currentTimeMillis() - millisTurno));
                g.arma_timer(handlerTurno, runnableTurno, intervalTurno);
            }
            g.arma_timer(handlerTurnoCheck, runnableTurnoCheck, intervalTurnoCheck);
        }
    };

    /////////////////////////////////////////////////////////////////////////
    //chiusura giornaliera turno Maiano
    private Handler handlerTurnoMaiano = new Handler();
    private Runnable runnableTurnoMaiano = new Runnable() {

        @Override
        public void run() {
            g.writeError("handlerTurnoMaiano", "Chiudo il turno");
            // The button is hidden first so the alert check in the main timer can show it again
            // for the next turn.
            btnMaiano.setVisibility(View.INVISIBLE);
            g.macSel.datiTur.fine_turno(true, true);
            g.macSel.datiTur.tur_id = "";
            // A stop still open at turn end is closed after the turn itself has been ended.
            if (g.macSel.datiFer.id != g.stato_marcia) {
                g.writeError("Chiudo fermata", "Per fine turno");
                g.macSel.datiFer.chiudi_fermata1(g.macSel, true, 0L, true);
            }
            inizio_fine_dsp_fin(false, "");
            g.aggiorna_dati_turno();
        }
    };

    //timer principale ogni secondo
    private final int intervalTurno = 1000;
    private Handler handlerTurno = new Handler();
    private Runnable runnableTurno = new Runnable() {
        @Override
        public void run() {
            // fase records the last section reached (0 to 6), so the log in the catch shows which
            // part of the tick threw.
            int fase = 0;
            try {
                // This stamp is taken first, before anything that can throw, so the watchdog still
                // sees the timer as alive when a later step fails.
                millisTurno = System.currentTimeMillis();
                fase = 0;
                Calendar c = Calendar.getInstance();
                txtDataOra.setText(new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(c.getTime()));
                if (g.esisteTexInput && !costanti.EmulatoreMacchina && !g.USBattached && g.USBDemo == null) {
                    // Reconnection is tried only on seconds divisible by 3 (0, 3, ... 57), not on
                    // every tick.
                    if ((c.get(Calendar.SECOND) % 3) == 0) {
                        g.srvUSB.connetti_TexInput();
                    }
                }
                if (g.USBattachedChange) {
                    set_img_TexInput((!g.USBattached) ? R.drawable.circle_red : R.drawable.circle_green);
                    g.USBattachedChange = false;
                }
                else if (g.modBusChange) {
                    // Both modBus entries 0 and 1 must be connected for the green icon, so the
                    // list needs at least two entries.
                    set_img_TexInput((g.macSel.modBus.get(0).isConnected && g.macSel.modBus.get(1).isConnected) ? R.drawable.circle_green : R.drawable.circle_red);
                    g.USBattachedChange = false;
                }
                // Network, reconnection and server polling below run only on ticks that fall on
                // second 0.
                if (c.get(Calendar.SECOND) == 0) {
                    //ogni minuto
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        if (!activeNetworkInfo.isConnected()) {
                            // networkOk makes the icon change and the log edge-triggered: they
                            // happen only when the state flips, not every minute.
                            if (networkOk) {
                                imgSocket.setImageResource(R.drawable.circle_blu);
                                g.writeLog("Network", "Ko");
                                txtTCPIP.setText(ActivityMain.get_ip());
                                networkOk = false;
                            }
                        }
                        else {
                            if (!networkOk) {
                                resSocket = (!g.isServerCollegato) ? R.drawable.circle_red : R.drawable.circle_green;
                                imgSocket.setImageResource(resSocket);
                                g.writeLog("Network", "Ok");
                                txtTCPIP.setText(ActivityMain.get_ip());
                                networkOk = true;
                                check_wifi_on();
                            }
                        }
                    }
                    else {
                        // While there is no active network this is logged once a minute. The first
                        // such minute also sets fermaWiFi. With avviaWiFi false, the next branch
                        // turns Wi-Fi off and sets avviaWiFi. If the network is still missing a
                        // minute later, Wi-Fi is turned back on and both flags end false, so one
                        // off/on cycle is done.
                        g.writeError("Network", "activeNetworkInfo = null");
                        if (networkOk) {
                            imgSocket.setImageResource(R.drawable.circle_blu);
                            g.writeError("Network", "Ko");
                            txtTCPIP.setText(ActivityMain.get_ip());
                            networkOk = false;
                            g.prm.fermaWiFi = true;
                        }
                        // avviaWiFi is checked before fermaWiFi, so a pending restart always wins
                        // over a pending stop.
                        if (g.prm.avviaWiFi) {
                            WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
                            g.writeError("WiFi", "Avvio, stato=" + String.valueOf(wifi.isWifiEnabled()));
                            wifi.setWifiEnabled(true);
                            g.writeError("WiFi", "Avvio, stato=" + String.valueOf(wifi.isWifiEnabled()));
                            g.prm.avviaWiFi = false;
                        }
                        else if (g.prm.fermaWiFi) {
                            WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
                            g.writeError("WiFi", "Fermo, stato=" + String.valueOf(wifi.isWifiEnabled()));
                            wifi.setWifiEnabled(false);
                            g.writeError("WiFi", "Fermo, stato=" + String.valueOf(wifi.isWifiEnabled()));
                            g.prm.avviaWiFi = true;
                            g.prm.fermaWiFi = false;
                        }
                    }
                    // A reconnect is requested only with the network up and no attempt already
                    // running, at most once a minute.
                    if (!g.isServerCollegato && !g.isTryingConn && networkOk) {
                        g.writeError("Network", "Server scollegato, provo a ricollegarlo");
                        g.esegui_query("", null, "0", "", "");
                    }
                }
                // These static flags are raised from outside the activity and handled here on the
                // UI thread. Each is cleared after use, so every request is acted on once.
                if (updateNrTx) {
                    if (txtRecordDaTx != null) {
                        txtRecordDaTx.setText(String.valueOf(g.nrRecordDaTx));
                    }
                    updateNrTx = false;
                }
                fase = 1;
                // updateConnessione starts true, so the socket icon is set on the first tick.
                if (updateConnessione) {
                    if (!networkOk) {
                        imgSocket.setImageResource(R.drawable.circle_blu);
                    }
                    else {
                        if (!g.isServerCollegato) {
                            imgSocket.setImageResource(R.drawable.circle_red);
                        }
                        else {
                            imgSocket.setImageResource(R.drawable.circle_green);
                        }
                    }
                    updateConnessione = false;
                }
                if (isBarcode && g.msgOk) {
                    // A pending error message takes precedence over running barcode command 201.
                    if (!g.msgErr.equals("")) {
                        g.myToast(ActivityMain.this, g.msgErr);
                    }
                    else {
                        if (g.cmdBarcode == 201) {
                            if (g.macSel.tipo == 3) {
                                if (g.rep.equals("R") && !g.prm.lineeMaiano) {
                                    g.titleLista = g.nomi[131];
                                    Intent intent = new Intent(ActivityMain.this, ActivityLista.class);
                                    intent.putExtra("tipo", 90);
                                    startActivityForResult(intent, 90);
                                } else {
                                    inizio_dsp_fin(false);
                                }
                            } else if (g.macSel.tipo == 2) {
                                inizio_dsp_fil();
                            }
                        }
                    }
                    isBarcode = false;
                }
                fase = 2;
                if (updateDaConfigurare) {
                    // Resource 0 clears the image.
                    imgDaConfigurare.setImageResource(0);
                    updateDaConfigurare = false;
                    if (txtConfig != null) {
                        layout.removeView(txtConfig);
                        crea_layout();
                        txtConfig = null;
                    }
                }
                if (displayToast) {
                    g.myToast(ActivityMain.this, msgToast);
                    displayToast = false;
                }
                fase = 3;
                if (g.macSel != null) {
                    if (g.selTur != null) {
                        fase = 4;
                        for (int j=0;j<g.lstMac.size();j++) {
                            clsMacchina mac = g.lstMac.get(j);
                            if (mac.updateStatoEnd) {
                                g.aggiorna_stato_macchina(mac.indice, mac.datiFer.descr, mac.datiFer.id);
                                mac.updateStato = false;
                                mac.updateStatoEnd = false;
                            }
                            if (mac.tipo == 1 && g.updateAddetto) {
                                g.aggiorna_dati_turno();
                                g.updateAddetto = false;
                            }
                            if (mac.eseguiSdoppiamento) {
                                mac.sdoppVolte ++;
                                // The split runs on the tick where the counter reaches 10, about
                                // ten seconds after eseguiSdoppiamento is set. Later ticks push
                                // the counter past 10, so it does not repeat here unless the
                                // counter is reset.
                                if (mac.sdoppVolte == 10) {
                                    globals.getInstance().funzione = 22;
                                    // Piece code and remaining metres are read before the piece is
                                    // closed, so the new "S" piece gets the values of the closed
                                    // one. Example: metriTeorici 100 and metri 35 give 65.
                                    String pezza = mac.datiPez.pezza;
                                    float metri = mac.datiPez.metriTeorici - mac.datiPez.metri;
                                    mac.datiPez.chiudi_pezza_telaio(true, true);
                                    mac.datiPez.init_dati("S", pezza, metri, mac.datiPez.densita);
                                    mac.datiPez.apri_pezza_telaio(true);
                                }
                            }
                            if (!mac.datiTur.tur_id.equals("")) {
                                mac.update_tempi_metri();
                                mac.datiFer.update_tempo_fermata(g.check_in_prod(mac), mac);
                                if (mac.tipo == 1) {
                                    // txtStato has four slots. Machines of tipo 1 write to the
                                    // slot at their indice, so indice must stay 0 to 3. Other
                                    // types show only the selected machine, in slot 0.
                                    txtStato[mac.indice].setText((mac.datiFer.id != g.stato_marcia ? mac.datiFer.descr : g.nomi[60]) + System.getProperty("line.separator") + g.format_tempo(mac.datiFer.tempo));
                                } else {
                                    if (mac == g.macSel) {
                                        txtStato[0].setText((mac.datiFer.id != g.stato_marcia ? mac.datiFer.descr : g.nomi[60]) + System.getProperty("line.separator") + g.format_tempo(mac.datiFer.tempo));
                                    }
                                }
                            }
                            if (g.esisteTexInput || costanti.Linea7Maiano || mac.myAddress > 0) {
                                mac.test_stato();
                            }
                        }
                        if (g.macSel.updateDatiPezDsp) {
                            g.aggiorna_dati_PezDsp();
                        }
                        if (!g.macSel.datiTur.tur_id.equals("")) {
                            g.aggiorna_dati_variabili();
                        }
                        if (c.get(Calendar.SECOND) == 0) {
                            if (g.prm.minutiInvioDati > 0 && g.tickUltimoInvioDati > 0) {
                                // Example: minutiInvioDati 5 means at least 300 s since the last
                                // send. The timestamp is renewed even when no turn is open, and no
                                // send happens while tickUltimoInvioDati is still 0.
                                if ((System.currentTimeMillis() - g.tickUltimoInvioDati) / 1000 >= g.prm.minutiInvioDati * 60) {
                                    if (!g.macSel.datiTur.tur_id.equals("")) {
                                        salva_dati_parziali(false);
                                    }
                                    g.tickUltimoInvioDati = System.currentTimeMillis();
                                    // More than 20 records waiting to be sent also requests a
                                    // Wi-Fi stop on a later minute with no network.
                                    if (g.nrRecordDaTx > 20) {
                                        g.prm.fermaWiFi = true;
                                    }
                                }
                            }
                        }
                    }
                    //turni
                    if (g.selTur != null) {
                        if (!g.prm.lineeMaiano) {
                            fase = 5;
                            // fine is compared with minutes since midnight; 14:00 gives 840.
                            // Interventions are closed and refreshed before all turns are closed,
                            // and selTur is cleared before the new turn opens on the same minute
                            // value.
                            if (g.selTur.fine == ((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE))) {
                                g.writeError("chiudi_turno_tutti", String.valueOf(g.selTur.fine));
                                chiudi_interventi(false);
                                g.aggiorna_interventi();
                                chiudi_turno_tutti((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE));
                                g.aggiorna_dati_turno();
                                g.selTur = null;
                                apri_turno((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE));
                                if (g.macSel.tipo == 1) {
                                    new AsyncGetDati().execute(new String[]{"1", "0", ""});
                                }
                            }
                        }
                        else {
                            if (g.macSel.datiTur.add_id > 0) {
                                //a mezzanotte chiudo e riapro il turno sul giorno nuovo
                                if (c.get(Calendar.MINUTE) == 0 && c.get(Calendar.HOUR_OF_DAY) == 0 && g.macSel.datiTur.tOss > 60) {
                                    g.macSel.datiTur.giorno = g.get_datetime(System.currentTimeMillis(), true, false);
                                    g.macSel.datiTur.chiudi_apri_turno(g.macSel, System.currentTimeMillis(), g.macSel.datiTur.add_id, g.macSel.datiTur.add_descr, "", false);
                                    g.aggiorna_dati_turno();
                                    inizio_fine_dsp_fin(true, "");
                                }
                            }
                            if (c.get(Calendar.SECOND) == 0) {
                                if (g.macSel.datiTur.add_id > 0 && btnMaiano.getVisibility() == View.INVISIBLE) {
                                    //dopo 8 ore manda alert per chiusura
                                    int myMin = g.macSel.datiTur.tOss / 60;
                                    if (myMin > (60 * 8)) {
                                        if ((myMin % 8) == 0) {
                                            int minuti = 10;
                                            // Adding minutes does not change Calendar.SECOND, so
                                            // the per-minute block further down still sees second
                                            // 0 on this tick.
                                            c.add(Calendar.MINUTE, minuti);
                                            btnMaiano.setText("Attenzione: chiusura turno fra " + String.valueOf(minuti) + " minuti" + System.getProperty("line.separator") +
                                                    "(" + new SimpleDateFormat("HH:mm").format(c.getTime()) + ")" + System.getProperty("line.separator") +
                                                    System.getProperty("line.separator") + "ANNULLA");
                                            btnMaiano.setVisibility(View.VISIBLE);
                                            // After 10 minutes (600000 ms) runnableTurnoMaiano
                                            // closes the turn unless it is stopped first.
                                            g.arma_timer(handlerTurnoMaiano, runnableTurnoMaiano, 10 * 60 * 1000);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //turno chiuso: apro il turno
                        if (g.socketAnag == 0 && !g.prm.lineeMaiano) {
                            fase = 6;
                            apri_turno((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE));
                        } else {
                            if (g.isVerbose) {
                                g.writeError("Main", "socketAnag " + String.valueOf(g.socketAnag));
                            }
                        }
                    }
                    if (c.get(Calendar.SECOND) == 0) {
                        if (networkOk) {
                            for (int j = 0; j < g.lstMac.size(); j++) {
                                clsMacchina mac = g.lstMac.get(j);
                                if (mac.tipo == 1) {
                                    // Example: add_id 42 is written as "00042", so it matches the
                                    // padded propagaAddetto column.
                                    String cmd = "select propagaTipo,propagaAddetto,propagaAddDescr from telai WHERE telaio = '" + mac.macchina + "' and propagaGiorno = '" + mac.datiTur.giorno + "' and propagaTurno = '" + mac.datiTur.tur_id +
                                            "' and propagaAddetto <> '" + String.format("%05d", mac.datiTur.add_id) + "'";
                                    String cmd1 = "update telai set propagaGiorno = null, propagaTipo = 0 where telaio = '" + mac.macchina + "'";
                                    g.esegui_query(mac.macchina, "", String.valueOf(998), cmd, cmd1, String.valueOf(j)); //ultima propaga
                                }
                                if (mac.tipo == 1) {
                                    if (g.nrRecordDaTx == 0 && g.check_in_prod(mac)) {
                                        // An empty pezza makes substring throw. The catch then
                                        // ends the rest of this tick.
                                        if (mac.datiPez.pezza.substring(0,1).equals("T")) {
                                            g.esegui_query(mac.macchina, "", String.valueOf(198), "", "", String.valueOf(j)); //aggiornamento metri residui
                                        }
                                    }
                                    String cmd = "select anagrafiche,anagraficheCausale,anagraficheSubbio,anagrafichePezza from telai WHERE telaio = '" + mac.macchina + "' and anagrafiche <> 0";
                                    String cmd1 = "update telai set anagrafiche = 0 WHERE telaio = '" + mac.macchina + "' and anagrafiche <> 0";
                                    g.esegui_query(mac.macchina, "", String.valueOf(999), cmd, cmd1, String.valueOf(j)); //ultima anagrafica
                                } else if (mac.tipo == 3) {
                                    String cmd = "select anagrafiche,anagraficheCausale,'' as anagrafichePezza,0 as anagraficheSubbio from macchine WHERE macchina = " + mac.macchina + " and anagrafiche <> 0";
                                    String cmd1 = "update macchine set anagrafiche = 0 WHERE macchina = " + mac.macchina + " and anagrafiche <> 0";
                                    g.esegui_query(mac.macchina, "", String.valueOf(999), cmd, cmd1, String.valueOf(j)); //ultima anagrafica
                                } else if (mac.tipo == 2) {
                                    String cmd = "select anagrafiche,anagraficheCausale,'' as anagrafichePezza,0 as anagraficheSubbio from macchine WHERE mac_id = " + mac.macchina + " and anagrafiche <> 0";
                                    String cmd1 = "update macchine set anagrafiche = 0 WHERE mac_id = " + mac.macchina + " and anagrafiche <> 0";
                                    g.esegui_query(mac.macchina, "", String.valueOf(999), cmd, cmd1, String.valueOf(j)); //ultima anagrafica
                                } else if (mac.tipo == 4) {
                                    String cmd = "select anagrafiche,anagraficheCausale,'' as anagrafichePezza,0 as anagraficheSubbio from OR_macchine WHERE mac_id = " + mac.macchina + " and anagrafiche <> 0";
                                    String cmd1 = "update OR_macchine set anagrafiche = 0 WHERE mac_id = " + mac.macchina + " and anagrafiche <> 0";
                                    g.esegui_query(mac.macchina, "", String.valueOf(999), cmd, cmd1, String.valueOf(j)); //ultima anagrafica
                                } else {
                                    int tipo = mac.tipo;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                g.writeError("Fatal ActivityMain timerTurno fase " + String.valueOf(fase), ex.toString());
            }
            // The timer is re-armed outside the try, so an exception in any step is logged but
            // does not stop the one-second loop.
            g.arma_timer(handlerTurno, runnableTurno, intervalTurno);
        }
    };
}
