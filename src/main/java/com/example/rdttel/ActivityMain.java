/*
 * Runs the main screen of a production-monitoring station. It builds a layout of machine buttons
 * and data fields, drives all periodic work from a chain of Handler timers, and turns operator
 * input (barcode scans, list choices, yes/no dialogs) into operations on the machines held in the
 * globals singleton. Start-up reads the configuration file and starts AsyncApriDB, then polls
 * every second until globals reports the database loaded; only then does it build the real layout
 * and arm the one-second shift timer, its watchdog and, with a Moxa board, the Modbus poll. Most
 * actions follow one path: a list or input activity, then onActivityResult, then show_YesNo or
 * show_YesNo2, then esegui_yes. The pending action travels in g.funzione and the selection in
 * g.itemSel and g.itemValue. Static flags such as updateNrTx, updateConnessione and displayToast
 * are read and cleared by the one-second tick.
 */
package com.example.rdttel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.apache.http.conn.util.InetAddressUtils;


/**
 * Much of the screen state is static (mContext, most value views, btnMacchina, txtStato,
 * exitHandler), so it is shared by every instance and is overwritten whenever crea_layout or
 * crea_dati_base rebuilds the views.
 */
public class ActivityMain extends ActionBarActivity {
    /**
     * Set to the application context at the start of onCreate; it stays null until then.
     */
    public static Context mContext;

    String ACTION_USB_PERMISSION;
    /**
     * Hours of shift presence after which the close-shift warning may appear; the tick compares
     * minutes, so the threshold is 60 * 8 = 480 minutes.
     */
    private static final int ORE_MINIMO_TURNO_MAIANO = 8;
    /**
     * Modulus in minutes for the warning: past the threshold it is offered only when the elapsed
     * minutes divide by 8, for example at 488, 496 or 504.
     */
    private static final int MINUTI_MINIMO_TURNO_MAIANO = 8;
    /**
     * Minutes between showing the warning on btnMaiano and the automatic shift close done by
     * runnableTurnoMaiano; the same number is printed in the warning text.
     */
    private static final int MINUTI_TIMEOUT_TURNO_MAIANO = 10;

    /**
     * Caption views (lbl*) receive their text in set_text_layout, while the matching txt* views
     * hold values. Which of them exist depends on macSel.tipo, so for a given machine type many
     * stay null and only that type's case may touch them.
     */
    private TextView lblTitolo;
    private TextView lblClassifica;
    private TextView lblTurno;
    private TextView lblSubbio;
    private TextView lblPezza;
    private TextView lblPunti;
    private TextView lblMetri;
    private TextView lblMetriPez;
    private TextView lblVel;
    private TextView lblResa;
    private TextView lblInizio;
    private TextView lblNrDif;
    private TextView lblNrFer;
    private TextView lblNrDifPez;
    private TextView lblNrFerPez;
    /**
     * Public static captions that crea_layout creates only for some machine types: lblPartita and
     * lblGrRocca only for tipo 2, lblLavoraz for types 2, 3 and 4, and lblFine only in some
     * layouts.
     */
    public static TextView lblPartita;
    public static TextView lblGrRocca;
    public static TextView lblLavoraz;
    public static TextView lblFine;
    private TextView lblArtCol;
    private TextView txtConfig;
    private TextView txtDataOra;
    private TextView txtRecordDaTx;
    private TextView txtTCPIP;
    /**
     * Value views are public static, so they can be reached without an ActivityMain instance.
     * crea_layout assigns new views to them each time the layout is rebuilt, so a reference kept
     * from before a rebuild points to a view that is no longer shown.
     */
    public static TextView txtClassifica;
    public static TextView txtInterventi;
    public static TextView txtTurno;
    public static TextView txtTurnoInizioFine;
    public static TextView txtLavoraz;
    public static TextView txtSubbio;
    public static TextView txtPezza;
    public static TextView txtPunti;
    public static TextView txtMetri;
    public static TextView txtMetriPez;
    public static TextView txtVel;
    public static TextView txtRese;
    public static TextView txtTempoPrev;
    public static TextView txtInizio;
    public static TextView txtNrDif;
    public static TextView txtNrFer;
    public static TextView txtNrDifPez;
    public static TextView txtNrFerPez;
    public static TextView txtPartita;
    public static TextView txtGrRocca;
    public static TextView txtArtCol;
    public static TextView txtArtDescr;
    public static TextView txtColDescr;
    public static TextView txtCarUsc;
    public static TextView txtDspUsc;
    public static TextView txtTPrd;
    public static TextView txtTPrdPez;
    public static TextView txtTOss;
    public static TextView txtTOssPez;
    public static TextView txtRicetta;
    public static TextView txtTitolo;
    public static TextView txtBarResaMetri;
    public static TextView txtBarResaMetriPez;
    public static TextView txtBarResaInd;
    public static TextView txtBarResaCom;
    /**
     * Small edit field that keeps the focus so that scanner input typed as keys lands in it; the
     * key listener set in crea_dati_base parses the text when Enter is pressed.
     */
    public static EditText txtBarcode;
    public static TextView txtAdd;
    private ImageView imgLingua;
    public static ImageView imgMtFin;
    private ImageView imgSplash;
    /**
     * One button per machine for types 1, 4 and 5, indexed by the machine's position in lstMac,
     * which is also the button's view id. The fixed size means lstMac may hold at most four
     * machines for those types.
     */
    public static Button[] btnMacchina = new Button[4];
    /**
     * Created only for a tipo 3 machine with lineeMaiano. It shows the close-shift warning and
     * cancels the pending close when pressed.
     */
    private Button btnMaiano;
    public static Button btnHelp;
    private Button btnFunzioni;
    private Button btnUtilita;
    private Button btnEmulatore;

    /**
     * The globals singleton, fetched in onCreate; nearly all machine, shift and selection state is
     * read and written through it.
     */
    globals g;
    /**
     * Root view; every widget is added to it through the g.add_* helpers, and
     * layout.removeAllViews() clears it before a rebuild.
     */
    RelativeLayout layout;
    /**
     * Last drawable ids given to the socket and TexInput indicators, kept so MyClickHandlerBtnMac
     * can repaint the new indicator views after a rebuild.
     */
    private int resSocket;
    private int resTexInput;
    /**
     * Collo picked in request 85 or 86; it is read again by request 87 and by esegui_yes for
     * function 87 and for the reprint in 86.
     */
    private clsCollo col;
    /**
     * Time of the last start of runnableTurno; runnableTurnoCheck compares it with the clock to
     * spot a main timer that has stopped.
     */
    private long millisTurno;
    /**
     * Set to ask the next tick to rewrite txtRecordDaTx with g.nrRecordDaTx; the tick clears it.
     */
    public static Boolean updateNrTx = false;

    /**
     * Created at the end of onCreate. Any message it receives runs the orderly shutdown, whatever
     * the value of what.
     */
    public static Handler exitHandler;

    /**
     * Starts true so that the first tick paints the socket indicator; afterwards it asks for a
     * repaint from blue, red or green.
     */
    public static Boolean updateConnessione = true;
    public static Boolean updateDaConfigurare = false;
    /**
     * Last network state seen by the once-a-minute check. It changes only on transitions, so the
     * log and the indicator are updated once per change.
     */
    private static Boolean networkOk = true;

    /**
     * When true, the next tick toasts msgToast and then clears the flag, so the two must be set
     * together.
     */
    public static Boolean displayToast = false;
    public static String msgToast;

    /**
     * Status boxes under the machine buttons: one per machine for types 1, 4 and 5, while types 2
     * and 3 use only index 0.
     */
    public static TextView[] txtStato = new TextView[4];

    /**
     * True after a dispo barcode sent FNZ_TROVA_DSP. The tick acts on it once g.msgOk reports the
     * reply, then clears it.
     */
    private Boolean isBarcode = false;
    /**
     * Status-strip indicators created by crea_dati_base; they stay null until the first call.
     */
    private ImageView imgSocket = null;
    private ImageView imgTexInput = null;
    private ImageView imgDaConfigurare = null;
    Demo USBDemo = null;

    /**
     * Title used by show_YesNo and show_YesNo2, and appended to the result toast at the end of
     * esegui_yes.
     */
    String YesNoTitle;
    PendingIntent mPermissionIntent;
    UsbManager myUsbManager;
    UsbDevice device;
    /**
     * Root shell helper that onCreate uses to restart adbd without a network port.
     */
    SuperUser cmd;




    /////////////////////////////////////////////////////////////////////////
    //avvio: inizializzo i dati base
    private final int intervalI = 1000; // 1 sec
    /**
     * Start-up poll. It reschedules itself every intervalI ms until globals reports isDBLoaded.
     * Then it replaces the splash with the real layout and arms the working timers once, because
     * it stops rearming itself after that.
     */
    private Handler handlerI = new Handler();
    private Runnable runnableI = new Runnable() {

        @SuppressLint("ShowToast")
        @Override
        public void run() {
            // timer iniziale dopo l'apertura di ActivityMain
            Boolean okStart = true;
            // crea_dati_base(false) and crea_layout read macSel and the loaded lists, so they can
            // only run after the database is loaded.
            if (okStart && globals.getInstance().isDBLoaded) {
                // Removes the splash image and the USCITA and CONFIG buttons created by
                // crea_dati_base(true).
                layout.removeAllViews();
                crea_dati_base(false);
                crea_layout();
                // Removes any start-up poll still queued, so the layout cannot be built a second
                // time.
                handlerI.removeCallbacks(runnableI);
                getWindow().getDecorView().setBackgroundColor(Color.rgb(costanti.sfondo_R,costanti.sfondo_G,costanti.sfondo_B));
                // On lineeMaiano only, for machine 12: rows of riep_turni for this machine whose
                // ditta2 is ' 1 ' (or '11 ' when linea12MaianoPacchi is set) get ditta2 set to
                // three spaces. The statement is logged and then passed to esegui_query with
                // command code 71 and the current date-time.
                if (g.prm != null && g.prm.lineeMaiano && g.macSel != null) {
                    if (g.macSel.macchina.equals("12")) {
                        String ditta2 = " 1 ";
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
                    g.arma_timer(handlerMoxa, runnableMoxa, costanti.msTmrMoxa);
                }
            }
            else {
                // Database not loaded yet: try again in one second.
                g.arma_timer(handlerI, runnableI, intervalI);
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////
    //aggiornamento online macchine Moxa
    private Handler handlerMoxa = new Handler();
    /**
     * Every costanti.msTmrMoxa ms, one READ_MODBUS request per machine is passed to esegui_query
     * with the machine index as the last argument. It rearms itself even when neither Moxa flag is
     * set.
     */
    private Runnable runnableMoxa = new Runnable() {
        @Override
        public void run() {
            if (g.isMoxa || g.isMoxaN) {
                for (int j=0;j<g.lstMac.size();j++) {
                    clsMacchina mac = g.lstMac.get(j);
                    g.esegui_query(mac.macchina, "", String.valueOf(costanti.READ_MODBUS), "", "", String.valueOf(mac.indice));
                }
            }
            g.arma_timer(handlerMoxa, runnableMoxa, costanti.msTmrMoxa);
        }
    };

    /////////////////////////////////////////////////////////////////////////
    //controllo per riarmo timer deve girare in millisecondi
    private final int intervalTurnoCheck = 10000; //controllo turno ogni 10 sec
    private Handler handlerTurnoCheck = new Handler();
    /**
     * runnableTurno stamps millisTurno at the start of each run. A gap of more than 5000 ms means
     * at least five ticks were missed, so the main timer is armed again. The check itself rearms
     * every 10 seconds.
     */
    private Runnable runnableTurnoCheck = new Runnable() {

        @Override
        public void run() {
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
    /**
     * Fires MINUTI_TIMEOUT_TURNO_MAIANO minutes after the warning unless BTN_MAIANO removed it. It
     * closes the selected machine's shift and clears tur_id so the tick treats the shift as
     * closed. It then closes an open stop, ends and drops the open dispos, and calls
     * aggiorna_dati_turno.
     */
    private Runnable runnableTurnoMaiano = new Runnable() {

        @Override
        public void run() {
            g.writeError("handlerTurnoMaiano", "Chiudo il turno");
            btnMaiano.setVisibility(View.INVISIBLE);
            g.macSel.datiTur.fine_turno(true, true);
            g.macSel.datiTur.tur_id = "";
            // A stop is open when datiFer.id differs from stato_marcia; in marcia there is nothing
            // to close.
            if (g.macSel.datiFer.id != g.stato_marcia) {
                g.writeError("Chiudo fermata", "Per fine turno");
                g.macSel.datiFer.chiudi_fermata1(g.macSel, true, 0L, true);
            }
            // With apri false every open dispo is ended and removed from lstDspFin, not restarted.
            inizio_fine_dsp_fin(false, "");
            g.aggiorna_dati_turno();
        }
    };

    //timer principale ogni secondo
    private final int intervalTurno = 1000;
    private Handler handlerTurno = new Handler();
    /**
     * Main one-second tick. The local fase records how far the tick got (0 status and network, 1
     * indicators and barcode, 2 configuration and toasts, 3 to 6 machine and shift work), so a
     * caught exception logs the step where it happened. The rearm at the end sits outside the try,
     * so a failing tick does not stop the ones after it.
     */
    private Runnable runnableTurno = new Runnable() {
        @Override
        public void run() {
            int fase = 0;
            try {
                // Stamped first, before anything that could throw, so the watchdog sees that the
                // tick is alive even when the rest of the tick fails.
                millisTurno = System.currentTimeMillis();
                fase = 0;
                Calendar c = Calendar.getInstance();
                txtDataOra.setText(new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(c.getTime()));
                // Without a TexInput link (not in the machine emulator, not attached, no demo),
                // connetti_TexInput is retried on every third second: 0, 3, 6 and so on.
                if (g.esisteTexInput && !costanti.EmulatoreMacchina && !g.USBattached && g.USBDemo == null) {
                    if ((c.get(Calendar.SECOND) % 3) == 0) {
                        g.srvUSB.connetti_TexInput();
                    }
                }
                // USB changes take priority. If both flags are set in the same tick, the Modbus
                // repaint waits for the next tick because modBusChange is still set.
                if (g.USBattachedChange) {
                    set_img_TexInput((!g.USBattached) ? R.drawable.circle_red : R.drawable.circle_green);
                    g.USBattachedChange = false;
                }
                else if (g.modBusChange) {
                    // verde con il Moxa della macchina collegato (con isMoxaN anche il secondo)
                    g.modBusChange = false;
                    // Green only when the first Modbus link is connected and, with isMoxaN, the
                    // second one too. Short-circuit evaluation means modBus.get(1) is read only
                    // when isMoxaN is set.
                    set_img_TexInput((g.macSel.modBus.get(0).isConnected && (!g.isMoxaN || g.macSel.modBus.get(1).isConnected)) ? R.drawable.circle_green : R.drawable.circle_red);
                }
                // Network and reconnect checks run once a minute, on the tick that falls on second
                // 0.
                if (c.get(Calendar.SECOND) == 0) {
                    //ogni minuto
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // Three outcomes. An active network that is not connected turns the indicator
                    // blue and sets networkOk false. A connected network paints red or green from
                    // isServerCollegato and sets networkOk true. No active network at all turns
                    // the indicator blue and may toggle WiFi. Logging and repainting happen only
                    // on a change, because each branch tests networkOk first.
                    if (activeNetworkInfo != null) {
                        if (!activeNetworkInfo.isConnected()) {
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
                        g.writeError("Network", "activeNetworkInfo = null");
                        if (networkOk) {
                            imgSocket.setImageResource(R.drawable.circle_blu);
                            g.writeError("Network", "Ko");
                            txtTCPIP.setText(ActivityMain.get_ip());
                            networkOk = false;
                            // On the first minute with no active network, fermaWiFi is set here.
                            // If avviaWiFi is false, the branch below then switches WiFi off in
                            // the same tick and sets avviaWiFi. A minute later, if there is still
                            // no network, WiFi is switched back on. After that nothing is toggled
                            // until fermaWiFi is set again, here or when too many records are
                            // waiting.
                            g.prm.fermaWiFi = true;
                        }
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
                    // Once a minute, with the network up, no server link and no attempt already in
                    // progress, a connection is requested by calling esegui_query with an empty
                    // machine and command "0".
                    if (!g.isServerCollegato && !g.isTryingConn && networkOk) {
                        g.writeError("Network", "Server scollegato, provo a ricollegarlo");
                        g.esegui_query("", null, "0", "", "");
                    }
                }
                // txtRecordDaTx can be null before crea_dati_base has run, so the null check keeps
                // an early request from failing.
                if (updateNrTx) {
                    if (txtRecordDaTx != null) {
                        txtRecordDaTx.setText(String.valueOf(g.nrRecordDaTx));
                    }
                    updateNrTx = false;
                }
                fase = 1;
                // Indicator colours: blue without a network, red with a network but no server,
                // green when the server is linked.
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
                // Second half of a dispo barcode scan. The key listener sent FNZ_TROVA_DSP and set
                // isBarcode; this branch waits until msgOk reports the reply. An error text is
                // toasted. Otherwise a tipo 3 machine starts the found finissaggio dispo, or, for
                // rep R outside lineeMaiano, first asks for the lavorazione through list 90, and a
                // tipo 2 machine starts the filatoio dispos. isBarcode is cleared in every case.
                if (isBarcode && g.msgOk) {
                    if (!g.msgErr.equals("")) {
                        g.myToast(ActivityMain.this, g.msgErr);
                    }
                    else {
                        if (g.cmdBarcode == costanti.FNZ_TROVA_DSP) {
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
                // Clears the blue "to configure" indicator. If the configuration text view is
                // present, it is removed and crea_layout adds the panel views.
                if (updateDaConfigurare) {
                    imgDaConfigurare.setImageResource(0);
                    updateDaConfigurare = false;
                    if (txtConfig != null) {
                        layout.removeView(txtConfig);
                        crea_layout();
                        txtConfig = null;
                    }
                }
                // Toast requested through the static displayToast and msgToast fields; shown once,
                // then the flag is cleared.
                if (displayToast) {
                    g.myToast(ActivityMain.this, msgToast);
                    displayToast = false;
                }
                fase = 3;
                // Everything below needs a selected machine. The per-machine loop also needs a
                // shift record selected in selTur.
                if (g.macSel != null) {
                    if (g.selTur != null) {
                        fase = 4;
                        for (int j=0;j<g.lstMac.size();j++) {
                            clsMacchina mac = g.lstMac.get(j);
                            // A stop change finished on a machine: its status box is repainted
                            // through aggiorna_stato_macchina, and both update flags are cleared.
                            if (mac.updateStatoEnd) {
                                g.aggiorna_stato_macchina(mac.indice, mac.datiFer.descr, mac.datiFer.id);
                                mac.updateStato = false;
                                mac.updateStatoEnd = false;
                            }
                            // updateAddetto asks for one aggiorna_dati_turno call. It is cleared
                            // on the first tipo 1 machine, so the call happens at most once per
                            // tick.
                            if (mac.tipo == 1 && g.updateAddetto) {
                                g.aggiorna_dati_turno();
                                g.updateAddetto = false;
                            }
                            // A sdoppiamento counts ticks. When sdoppVolte reaches exactly 10, ten
                            // seconds after eseguiSdoppiamento was set, the current piece is
                            // closed and a new one is opened with the same piece code and density
                            // for the metres still missing. The counter is only incremented here,
                            // so the action happens once, at the value 10.
                            if (mac.eseguiSdoppiamento) {
                                mac.sdoppVolte ++;
                                if (mac.sdoppVolte == 10) {
                                    globals.getInstance().funzione = 22;
                                    String pezza = mac.datiPez.pezza;
                                    // Metres still to weave: for example 500 theoretical minus 320
                                    // woven gives 180 for the new piece.
                                    float metri = mac.datiPez.metriTeorici - mac.datiPez.metri;
                                    mac.datiPez.chiudi_pezza_telaio(true, true);
                                    mac.datiPez.init_dati("S", pezza, metri, mac.datiPez.densita);
                                    mac.datiPez.apri_pezza_telaio(true);
                                }
                            }
                            // Times and metres advance only on machines with an open shift
                            // (non-empty tur_id). The stop timer is told whether the machine is in
                            // production.
                            if (!mac.datiTur.tur_id.equals("")) {
                                mac.update_tempi_metri();
                                if (mac.datiFer != null) mac.datiFer.update_tempo_fermata(g.check_in_prod(mac), mac);
                                // Each tipo 1 machine has its own box, txtStato[indice]; other
                                // types share txtStato[0], written only for the selected machine.
                                // The text is the stop description, or g.nomi[60] while running,
                                // and below it the formatted stop time.
                                if (mac.tipo == 1) {
                                    txtStato[mac.indice].setText((mac.datiFer.id != g.stato_marcia ? mac.datiFer.descr : g.nomi[60]) + System.getProperty("line.separator") + g.format_tempo(mac.datiFer.tempo));
                                } else {
                                    if (mac == g.macSel && mac.datiFer != null) {
                                        txtStato[0].setText((mac.datiFer.id != g.stato_marcia ? mac.datiFer.descr : g.nomi[60]) + System.getProperty("line.separator") + g.format_tempo(mac.datiFer.tempo));
                                    }
                                }
                            }
                            // test_stato is polled only with a TexInput board, on the Linea7Maiano
                            // build, or for a machine with an address above 0.
                            if (g.esisteTexInput || costanti.Linea7Maiano || mac.myAddress > 0) {
                                mac.test_stato();
                            }
                        }
                        // updateDatiPezDsp is set by actions such as inizio_dsp_fin and a levata
                        // to request aggiorna_dati_PezDsp on the following ticks.
                        if (g.macSel.updateDatiPezDsp) {
                            g.aggiorna_dati_PezDsp();
                        }
                        if (!g.macSel.datiTur.tur_id.equals("")) {
                            g.aggiorna_dati_variabili();
                        }
                        // Periodic partial save, checked once a minute. With minutiInvioDati = 15
                        // it runs once at least 900 seconds have passed since tickUltimoInvioDati.
                        // That tick is 0 until apri_turno sets it, so no periodic save happens
                        // before a shift has been opened.
                        if (c.get(Calendar.SECOND) == 0) {
                            if (g.prm.minutiInvioDati > 0 && g.tickUltimoInvioDati > 0) {
                                if ((System.currentTimeMillis() - g.tickUltimoInvioDati) / 1000 >= g.prm.minutiInvioDati * 60) {
                                    if (!g.macSel.datiTur.tur_id.equals("")) {
                                        salva_dati_parziali(false);
                                    }
                                    g.tickUltimoInvioDati = System.currentTimeMillis();
                                    // More than 20 records still waiting to be sent sets
                                    // fermaWiFi, which the network check acts on when no active
                                    // network is found.
                                    if (g.nrRecordDaTx > 20) {
                                        g.prm.fermaWiFi = true;
                                    }
                                }
                            }
                        }
                    }
                    //turni
                    if (g.selTur != null) {
                        // Outside lineeMaiano the shift ends when the minute of the day equals
                        // selTur.fine, for example 14:00 gives 840. Open interventions are closed,
                        // every machine's shift is closed, and the shift for the same minute is
                        // opened.
                        if (!g.prm.lineeMaiano) {
                            fase = 5;
                            if (g.selTur.fine == ((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE))) {
                                g.writeError("chiudi_turno_tutti", String.valueOf(g.selTur.fine));
                                chiudi_interventi(false);
                                g.aggiorna_interventi();
                                chiudi_turno_tutti((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE));
                                g.aggiorna_dati_turno();
                                // Clearing selTur before apri_turno means the next shift, if
                                // found, has a different end minute, so the remaining ticks of
                                // that minute do not close it again. If none is found, selTur
                                // stays null and the no-shift branch keeps trying every second.
                                g.selTur = null;
                                apri_turno((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE));
                                if (g.macSel.tipo == 1) {
                                    new AsyncGetDati().execute(new String[]{"1", "0", ""});
                                }
                            }
                        }
                        else {
                            // lineeMaiano shift tied to an operator. At 00:00, with more than 60
                            // of tOss, the shift is moved to the new day: giorno is set to today,
                            // the shift is closed and reopened for the same operator, and the open
                            // dispos are ended and restarted.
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
                                // Once a minute, with an operator on the shift and no warning
                                // already showing. If tOss / 60 is above 480 and a multiple of 8
                                // (for example 488), btnMaiano shows the close time 10 minutes
                                // ahead and runnableTurnoMaiano is armed for 10 * 60 * 1000 =
                                // 600000 ms.
                                if (g.macSel.datiTur.add_id > 0 && btnMaiano.getVisibility() == View.INVISIBLE) {
                                    //dopo 8 ore manda alert per chiusura
                                    int myMin = g.macSel.datiTur.tOss / 60;
                                    if (myMin > (60 * ORE_MINIMO_TURNO_MAIANO)) {
                                        if ((myMin % MINUTI_MINIMO_TURNO_MAIANO) == 0) {
                                            int minuti = MINUTI_TIMEOUT_TURNO_MAIANO;
                                            // c is moved forward only to print the close time.
                                            // Adding whole minutes leaves the seconds at 0, so the
                                            // once-a-minute check below still runs in this tick.
                                            c.add(Calendar.MINUTE, minuti);
                                            btnMaiano.setText("Attenzione: chiusura turno fra " + String.valueOf(minuti) + " minuti" + System.getProperty("line.separator") +
                                                    "(" + new SimpleDateFormat("HH:mm").format(c.getTime()) + ")" + System.getProperty("line.separator") +
                                                    System.getProperty("line.separator") + "ANNULLA");
                                            btnMaiano.setVisibility(View.VISIBLE);
                                            g.arma_timer(handlerTurnoMaiano, runnableTurnoMaiano, minuti * 60 * 1000);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //turno chiuso: apro il turno
                        if (g.socketAnag == 0 && !g.prm.lineeMaiano) {
                            // No shift open. Outside lineeMaiano, and only while socketAnag is 0,
                            // apri_turno is tried for the current minute on every tick until it
                            // finds a shift; otherwise socketAnag is only logged in verbose mode.
                            fase = 6;
                            apri_turno((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE));
                        } else {
                            if (g.isVerbose) {
                                g.writeError("Main", "socketAnag " + String.valueOf(g.socketAnag));
                            }
                        }
                    }
                    // Once a minute with the network up, each machine polls the server through
                    // esegui_query. cmd is the select and cmd1 the statement that resets the flag,
                    // and the machine's position j in lstMac is passed as the last argument.
                    if (c.get(Calendar.SECOND) == 0) {
                        if (networkOk) {
                            for (int j = 0; j < g.lstMac.size(); j++) {
                                clsMacchina mac = g.lstMac.get(j);
                                if (mac.tipo == 1) {
                                    // Looks for an operator propagated to this loom for the
                                    // current day and shift that differs from the one on the
                                    // shift. The operator id is padded to five digits, so add_id
                                    // 42 becomes '00042'.
                                    String cmd = "select propagaTipo,propagaAddetto,propagaAddDescr from telai WHERE telaio = '" + mac.macchina + "' and propagaGiorno = '" + mac.datiTur.giorno + "' and propagaTurno = '" + mac.datiTur.tur_id +
                                            "' and propagaAddetto <> '" + String.format("%05d", mac.datiTur.add_id) + "'";
                                    String cmd1 = "update telai set propagaGiorno = null, propagaTipo = 0 where telaio = '" + mac.macchina + "'";
                                    g.esegui_query(mac.macchina, "", String.valueOf(costanti.CMD_PROPAGA_ADDETTO), cmd, cmd1, String.valueOf(j)); //ultima propaga
                                }
                                if (mac.tipo == 1) {
                                    // Metres-remaining request (code 198), sent only when nothing
                                    // is waiting to be sent, the loom is in production and its
                                    // piece code starts with T.
                                    if (g.nrRecordDaTx == 0 && g.check_in_prod(mac)) {
                                        if (mac.datiPez.pezza.substring(0,1).equals("T")) {
                                            g.esegui_query(mac.macchina, "", String.valueOf(198), "", "", String.valueOf(j)); //aggiornamento metri residui
                                        }
                                    }
                                    // Pending anagrafiche flag for a loom, read from telai; cmd1
                                    // sets it back to 0 after it is read.
                                    String cmd = "select anagrafiche,anagraficheCausale,anagraficheSubbio,anagrafichePezza from telai WHERE telaio = '" + mac.macchina + "' and anagrafiche <> 0";
                                    String cmd1 = "update telai set anagrafiche = 0 WHERE telaio = '" + mac.macchina + "' and anagrafiche <> 0";
                                    g.esegui_query(mac.macchina, "", String.valueOf(costanti.CMD_ANAGRAFICHE), cmd, cmd1, String.valueOf(j)); //ultima anagrafica
                                } else if (mac.tipo == 3) {
                                    // Other types read their own table. tipo 3 matches the
                                    // macchina column, tipo 2 mac_id in macchine and tipo 4 mac_id
                                    // in OR_macchine. The select pads missing columns with '' and
                                    // 0, so every type returns the same four fields as the loom
                                    // query.
                                    String cmd = "select anagrafiche,anagraficheCausale,'' as anagrafichePezza,0 as anagraficheSubbio from macchine WHERE macchina = " + mac.macchina + " and anagrafiche <> 0";
                                    String cmd1 = "update macchine set anagrafiche = 0 WHERE macchina = " + mac.macchina + " and anagrafiche <> 0";
                                    g.esegui_query(mac.macchina, "", String.valueOf(costanti.CMD_ANAGRAFICHE), cmd, cmd1, String.valueOf(j)); //ultima anagrafica
                                } else if (mac.tipo == 2) {
                                    String cmd = "select anagrafiche,anagraficheCausale,'' as anagrafichePezza,0 as anagraficheSubbio from macchine WHERE mac_id = " + mac.macchina + " and anagrafiche <> 0";
                                    String cmd1 = "update macchine set anagrafiche = 0 WHERE mac_id = " + mac.macchina + " and anagrafiche <> 0";
                                    g.esegui_query(mac.macchina, "", String.valueOf(costanti.CMD_ANAGRAFICHE), cmd, cmd1, String.valueOf(j)); //ultima anagrafica
                                } else if (mac.tipo == 4) {
                                    String cmd = "select anagrafiche,anagraficheCausale,'' as anagrafichePezza,0 as anagraficheSubbio from OR_macchine WHERE mac_id = " + mac.macchina + " and anagrafiche <> 0";
                                    String cmd1 = "update OR_macchine set anagrafiche = 0 WHERE mac_id = " + mac.macchina + " and anagrafiche <> 0";
                                    g.esegui_query(mac.macchina, "", String.valueOf(costanti.CMD_ANAGRAFICHE), cmd, cmd1, String.valueOf(j)); //ultima anagrafica
                                } else {
                                    int tipo = mac.tipo;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Logs the step reached in fase together with the exception; the rearm below still
                // runs.
                g.writeError("Fatal ActivityMain timerTurno fase " + String.valueOf(fase), ex.toString());
            }
            // Rearmed at the end of every run. Since the delay counts from this point, slow ticks
            // make the interval longer than one second.
            g.arma_timer(handlerTurno, runnableTurno, intervalTurno);
        }
    };



	/**
	 * Saves partial data for every machine: the shift first, then the part that depends on the
	 * machine type, then any open stop. With fine true (the exit path, from exitHandler) a loom's
	 * current stop is also switched to stop 4, and that loom skips the common stop save. It is
	 * called with false by the periodic save and after a levata.
	 */
	void salva_dati_parziali(Boolean fine)
	{
		// Salvo i dati parziali
		if (g.nrRecordDaTx>0)
			g.writeError("Salvo dati parziali","Record da Tx: "+String.valueOf(g.nrRecordDaTx));
		// Any open stop is saved as a partial at the end of each machine's loop unless a case
		// continues past it.
		for(int j=0;j<g.lstMac.size();j++)
		{									
			clsMacchina mac=g.lstMac.get(j);
			// Salvo i dati parziali dei turni
			mac.datiTur.fine_turno(fine, false);
			// Type codes: 1 loom, 2 spinning frame, 3 finishing, 4 warp preparation, 5 inspection
			// (specola). Any other value saves only the shift and the stop.
			switch (mac.tipo)
			{
			case 1: // Telaio
				// Salvo il parziale                              
				if (g.check_in_prod(mac))
				{
					// The open piece is saved as a partial only while the loom is in production.
					mac.datiPez.chiudi_pezza_telaio(false,false);
				}
				// Se richiesto di chiudere
				// la fermata attuale la salvo e apro 
				// quella di Programma fermo                       
				if (fine)
				{
					// Salvo il parziale della fermata
					if (mac.datiFer!=null)
					{
						// With the loom stopped, stops with an id up to 3 are closed in full and
						// replaced by automatic stop 4; a higher id is saved as a partial only. A
						// running loom gets stop 4 opened.
						if (mac.datiFer.id!=g.stato_marcia)
						{                                
							if (mac.datiFer.id<=3)
							{
								// Salvo il parziale e ne apro una nuova
								mac.datiFer.chiudi_fermata(mac, true, 0);
								mac.datiFer.apri_fermata(4, clsCauFer.FER_TIPO_AUTOMATICA, mac);
							}
							else
							{
								// Salvo la fermata parziale
								mac.datiFer.chiudi_fermata(mac, false, 0);
							}                                        
						}
						else
						{
							// In marcia: apro la fermata di programma fermo
							mac.datiFer.apri_fermata(4, clsCauFer.FER_TIPO_AUTOMATICA, mac);
						}
					}
					// continue skips the common partial stop save below, because the loom's stop
					// was already handled above.
					continue;
				}
				break;
			case 2: // Filatoio
				salva_dati_fil(mac);
				break;
			case 3: // Finissaggio          
				salva_dati_fin(mac);
				break;
			case 4: // PREP-TEL
				// Preparation machines: an orditoio saves its open group, an incorsatrice its open
				// subbio, and both save the last entry of lstFasiR, the phase still open.
				if (mac.isOrditoio)
				{                            
					if (mac.grp!=null)
						mac.grp.dati.fine(mac, false);
				}
				if (mac.isIncorsatrice)
				{
					if (mac.subInc!=null)
						mac.subInc.dati.fine(mac, false);
				}
				// Fase aperta
				if (mac.lstFasiR.size()>0)
				{
					clsDatiPrepFasi fas=mac.lstFasiR.get(mac.lstFasiR.size()-1);
					fas.fine(mac, false);
				}
				break;
			case 5: // Specole
				// Salvo il parziale                              
				if (g.check_in_prod(mac))
				{
					mac.datiPez.chiudi_pezza_specola(false);
				}
				break;
			default:
				break;
			}
			// Common step for all types: an open stop is saved as a partial (chiudi_fermata with
			// false) without being closed.
			if (mac.datiFer!=null)
			{
				// Salvo comunque il parziale
				if (mac.datiFer.id!=g.stato_marcia)
					mac.datiFer.chiudi_fermata(mac, false, 0);
			}
		} 
	}
	
	/**
	 * Starts the filatoio dispos found by a barcode or chosen from a list, held in g.lstDspFil.
	 * With a running fixed request (ric.dsr > 0) only the first dispo is added, using the heads
	 * still free. Otherwise the request's head count is rebuilt as the sum of all dispos' heads,
	 * the request is started, each dispo is started and added, and the shift is closed and
	 * reopened at the current time.
	 */
	void inizio_dsp_fil()
	{
		try
		{
			// Richieste per fisso
			if (g.macSel.ric.dsr>0)
			{
				// Assegno eventuali teste alla riga nel caso siano nulle
				if (g.lstDspFil.get(0).out==0)
				{
					// Free heads are maxOut minus the heads already in use, for example 24 - 16 =
					// 8. Zero or less means there is no room: a toast, and nothing is started.
					g.lstDspFil.get(0).out=g.macSel.maxOut-g.macSel.ric.out;
					g.writeError("inizio_dsp_fil", "Teste "+String.valueOf(g.lstDspFil.get(0).out));
					if (g.lstDspFil.get(0).out<=0)
					{
						g.myToast(this, g.nomi[219]);
						return;
					}
				}
				clsDatiDspFil dsp=g.lstDspFil.get(0);
				// Inizio la dispo
				if (dsp.inizio(g.macSel, g.macSel.ric.inizio, 1))
				{
					g.macSel.ric.lstDspFil.add(dsp);
					// Aggiorno la richiesta
					g.macSel.ric.update_richiesta(g.macSel, dsp);
					g.aggiorna_dati_PezDsp();
				}
				// A fixed request ends here, without closing and reopening the shift.
				return;
			}
			// Per variabile aggiusto il numero teste
			if (g.lstDspFil.get(0).out==0)
			{
				// A dispo with 0 heads takes all maxOut heads of the machine.
				g.lstDspFil.get(0).out=g.macSel.maxOut;
				g.writeError("inizio_dsp_fil", "Teste da 0 a "+String.valueOf(g.macSel.maxOut));
			}
			// The request's head count is rebuilt from scratch, for example two dispos of 12 and 8
			// heads give 20.
			g.macSel.ric.out=0;
			for (int i=0;i<g.lstDspFil.size();i++)
			{
				g.macSel.ric.out+=g.lstDspFil.get(i).out;
			}
			// Inizio la richiesta
			if (g.macSel.ric.inizio(g.macSel, false))
			{                                
				// Each dispo that starts is added to the request; one that fails to start is
				// skipped, and the rest are still tried.
				for (int i=0;i<g.lstDspFil.size();i++)
				{
					clsDatiDspFil dsp=g.lstDspFil.get(i);
					// Inizio la dispo
					if (dsp.inizio(g.macSel,"",1))
					{
						// Aggiungo la dispo alla richiesta
						g.macSel.ric.lstDspFil.add(dsp);
						g.aggiorna_dati_PezDsp();
					}
				}                            
			}
			// Aggiorno il turno
			g.macSel.datiTur.chiudi_apri_turno(g.macSel,System.currentTimeMillis(),g.macSel.datiTur.add_id,
					g.macSel.datiTur.add_descr,"",false);
			// Runs after the shift is closed and reopened, even when the request did not start.
			g.aggiorna_dati_turno();
		}
		catch (Exception ex)
		{
			globals.getInstance().writeError("Fatal inizio_dsp_fil ", ex.toString()); 
		}
	}	
	/**
	 * Starts the finissaggio dispo at g.lstDspFin[0]. If the machine is in production, the current
	 * dispo is ended first; on multi-dispo machines this happens only when lunghezza is set.
	 * creaLav is passed on to the dispo's inizio and is true only for function 90. On success the
	 * dispo joins macSel.lstDspFin, the panels are refreshed and a toast names it. The return
	 * value tells whether the start succeeded.
	 */
	Boolean inizio_dsp_fin(Boolean creaLav)
	{
		Boolean ret=false;				
		// Chiudo la dispo corrente; sulle multiple solo se ho la lunghezza
		if (g.check_in_prod(g.macSel) && (!g.macSel.isMultiDispo || g.macSel.lunghezza>0))
		{                                
			fine_dsp_fin();
		}			
		// Set before the start, so the tick repaints the panel even if the start fails.
		g.macSel.updateDatiPezDsp=true;
		clsDatiDspFin dsp=g.lstDspFin.get(0);
		ret=dsp.inizio(g.macSel,0,creaLav);
		if (ret)
		{ 				 
			g.macSel.lstDspFin.add(dsp);
			g.aggiorna_dati_PezDsp();
			g.aggiorna_dati_carrello();
			// YesNoTitle is reused to build the toast and stays set after this method returns.
			YesNoTitle=g.nomi[144]+" "+g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);
			g.myToast(this, g.nomi[52]+" "+YesNoTitle);
		}            
		return ret;
	}
	/**
	 * Ends dispos of the selected machine. With lineeMaiano only the one at g.indexDsp is ended
	 * and, if that works, removed. Otherwise all are ended from the last to the first, so that
	 * removing by index does not shift entries still to visit. The return value comes from the
	 * last dispo tried, which is the first in the list.
	 */
	Boolean fine_dsp_fin()
	{
		Boolean ret=false;
		if (g.prm.lineeMaiano)
		{
			clsDatiDspFin dsp=g.macSel.lstDspFin.get(g.indexDsp);
			ret=dsp.fine(g.macSel,true,false);
			if (ret)
			{                            
				g.macSel.lstDspFin.remove(g.indexDsp);
			}
		}
		else
		{
			for (int i=g.macSel.lstDspFin.size()-1;i>=0;i--)
			{
				// Deve essere una sola, ma nel caso ce ne siano di più le salvo tutte
				clsDatiDspFin dsp=g.macSel.lstDspFin.get(i);
				ret=dsp.fine(g.macSel,true,false);
				if (ret)
				{
					// Ended dispos of a machine with a lunghezza are kept in lstDspFinUsc, where
					// salva_dati_fin later calls metri_fine on them.
					if (g.macSel.lunghezza>0)
					{
						g.macSel.lstDspFinUsc.add(dsp);
					}
					g.macSel.lstDspFin.remove(i);
				}
			}
		}
		return ret;
	}
	/**
	 * Ends every open dispo of the selected machine. With apri true each is restarted at once: its
	 * new start is the time kept in dataSave, and, if addetto is not empty, the shift operator is
	 * changed before the restart. With apri false they are dropped from the list. Callers: an
	 * operator change (true), the midnight rollover (true), and the shift close by timer or by
	 * operator (false).
	 */
	void inizio_fine_dsp_fin(Boolean apri, String addetto)
	{
		if (g.macSel.lstDspFin.size()>0)
		{
			g.prg = "0";  // not welded
			for (int i=g.macSel.lstDspFin.size()-1;i>=0;i--)
			{
				// Deve essere una sola, ma nel caso ce ne siano di più le salvo tutte
				clsDatiDspFin dsp=g.macSel.lstDspFin.get(i);
				
				// Ended with its result ignored, so the restart or removal below happens whether
				// or not fine succeeded.
				dsp.fine(g.macSel, true, false);
				if (apri)
				{
					dsp.inizio=dsp.dataSave;  // Data di fine riportata a inizio
					// Reimposto l'addetto
					if (!addetto.equals(""))
						g.macSel.datiTur.add_id=Integer.parseInt(addetto);
					// addetto must be numeric when it is not empty; the only caller that passes
					// one uses String.valueOf of an id.
					dsp.inizio(g.macSel, 0, false);
					dsp.init_dati(false);
				}
				else
					// Elimino dalla lista
					g.macSel.lstDspFin.remove(i);
			}
			// Runs only when there was at least one dispo.
			g.aggiorna_dati_PezDsp();
		}
	}
	/**
	 * Partial save for a filatoio machine: only while a request is running (dsr > 0), the request
	 * and then each of its dispos are saved with fine(mac, false).
	 */
	void salva_dati_fil(clsMacchina mac)
	{
		// Chiudo la richiesta e le sue dispo
		if (mac.ric.dsr>0)
		{
			mac.ric.fine(mac,false);			
			for (int k=0; k<mac.ric.lstDspFil.size();k++)
			{
				mac.ric.lstDspFil.get(k).fine(mac,false);
			}
		}
	}
	/**
	 * Partial save for a finissaggio machine: each open dispo first, then metri_fine on the dispos
	 * that already ended but are kept because of the machine's lunghezza.
	 */
	void salva_dati_fin(clsMacchina mac)
	{
		// Salvo le dispo
		for (int k=0; k<mac.lstDspFin.size();k++)
		{
			mac.lstDspFin.get(k).fine(mac, false,false);
		}
		// Salvo le dispo uscite con lunghezza
		for (int k=0; k<mac.lstDspFinUsc.size();k++)
		{
			mac.lstDspFinUsc.get(k).metri_fine(mac);
		}
	}
	
	/**
	 * Sets up display settings in globals, starts the USB and shutdown services, restarts adbd,
	 * reads the configuration file and, if it is valid, opens the database and starts the start-up
	 * poll; with a bad file it toasts and finishes. Until runnableI sees the database loaded, the
	 * screen shows only the splash, the status strip and the USCITA and CONFIG buttons.
	 */
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			// Application context kept in a static field, so it outlives this activity instance.
			mContext=getApplicationContext();
			g = globals.getInstance();
			layout = new RelativeLayout(this);
			setContentView(layout);
			
			// Versione Android
			g.releaseAndroid=Build.VERSION.RELEASE;
			
			// Versione SDK
			g.sdkVersion=Build.VERSION.SDK_INT;  
			g.writeError("Android SDK", String.valueOf(g.sdkVersion)+" ("+g.releaseAndroid+")");
			// SDK levels above 22 (Android 6.0 and later) mark the device as landscape, which
			// forces the landscape orientation below.
			if (g.sdkVersion>22)	
			{
				g.isLandscape=true;
			}
			if (costanti.Emulatore || g.isLandscape)
			{
				// Forzo l'orientamento landscape su emulatore o Android 6.0 e successivi
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}         
			
			// Cartella dati: SDCard o memoria interna
			g.DB_PATH = 
					((costanti.SdCard)? Environment.getExternalStorageDirectory():getFilesDir().getAbsolutePath())+"/";
			// DB_PATH always ends with a slash, on external storage when costanti.SdCard is set
			// and in the app's files folder otherwise.
			Log.e("path", g.DB_PATH);
			// Restricts the data folder to the app's own user; the result of exec is not checked.
			Runtime.getRuntime().exec("chmod 700 "+g.DB_PATH);
			// Rilevo dimensioni attuali
			@SuppressWarnings("deprecation") Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size); 
			// Screen size in pixels of the default display, stored for the layout helpers.
			g.dimX=size.x;
			g.dimY=size.y;
			
			// Dimensioni dei caratteri
			if (costanti.Linea7Maiano){			
				// Three font profiles: Linea7Maiano, real tablets (which also set isTablet), and
				// the emulator, which also sets FONT_LARGE24 to 0 and forces landscape.
				g.FONT_EXTRASMALL=18;
				g.FONT_VERYSMALL=24;
				g.FONT_SMALL=28;
				g.FONT_LARGE=52;
				g.FONT_VERY_LARGE=56;
			}
			else if (!costanti.Emulatore)
			{
				g.FONT_EXTRASMALL=26;
				g.FONT_VERYSMALL=38;
				g.FONT_SMALL=44;
				g.FONT_LARGE=68;
				g.FONT_VERY_LARGE=74;
				g.isTablet=true;
			}
			else  // Emulatore
			{
				g.FONT_EXTRASMALL=12;
				g.FONT_VERYSMALL=14;
				g.FONT_SMALL=18;
				g.FONT_LARGE24=0;
				g.FONT_LARGE=24;
				g.FONT_VERY_LARGE=28;
				g.isTablet=false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
			// ActivityManager stored in globals before AsyncBringToFront is started.
			g.myManager=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			new AsyncBringToFront().execute("");
			
			// Formattatore con un decimale
			g.formatter1=NumberFormat.getNumberInstance();
			g.formatter1.setMinimumFractionDigits(1);
			g.formatter1.setMaximumFractionDigits(1);
			
			// Creo lo Splash con l'immagine base
			imgSplash=g.add_ImageView(this, layout, 0,0,0,0,100,100,R.drawable.logo);
			imgSplash.setScaleType(ImageView.ScaleType.FIT_XY);
			// isStart true builds only the status strip plus the USCITA and CONFIG buttons, since
			// no machine is loaded yet.
			crea_dati_base(true);
			
			// Clears the inpAttivo (two entries), cntAttivo (four entries) and encAttivo flags
			// before the USB service is started.
			for (int i=0;i<2;i++)
			{
				g.inpAttivo[i]=false;
			}
			for (int i=0;i<4;i++)
			{
				g.cntAttivo[i]=false;
			}
			g.encAttivo=false;
			    		
			// The USB service is started only when no machine emulator is in use; the shutdown
			// service is started in every case.
			if (!costanti.EmulatoreMacchina)
			{
				Intent service= new Intent(this, serviceUSB.class);
				startService(service);  // Parte il servizio di comunicazione USB
			}
			startService(new Intent(this, serviceSHUTDOWN.class));  // Uscita ordinata allo spegnimento
			check_wifi_on();  // Verifico se la connessione wifi è attiva
			// Adb solo via USB: chiudo adb via rete
			cmd = new SuperUser() 
			{
				
				// Output of the root shell is discarded.
				@Override
				protected void read(String s) 
				{
				}
			};
			
			try 
			{
				// Three commands in one root shell: set the adb TCP port property to -1, then stop
				// and start adbd so that it restarts with that setting.
				Boolean result=cmd.exec("setprop service.adb.tcp.port -1\n"+  //niente porta di rete
				"stop adbd\n"+  //spegno
				"start adbd");  //riaccendo
				g.writeLog("ADB start",String.valueOf(result));
			}
			catch (Exception ex) 
			{            
				g.writeError("Fatal ADB start ", ex.toString());
			}
			
			// Leggo e carico le configurazioni
			if (leggi_configurazione())
			{
				// The database is opened by AsyncApriDB, while runnableI polls isDBLoaded every
				// second until it is done.
				new AsyncApriDB().execute("");			                
				g.arma_timer(handlerI,runnableI,intervalI);
				g.writeError("Android SDK", String.valueOf(g.sdkVersion)+" ("+g.releaseAndroid+")");
			}
			else
			{
				// Without a valid configuration the activity toasts and finishes.
				g.myToast(this, "Manca o errore nel file di configurazione TexMonMacchine.txt");
				finish();
			}
			
			// Orderly shutdown on any message. The shift timer and its watchdog are stopped first,
			// so no tick runs during the save. Partial data is saved with program-end rules, open
			// interventions are handled, and the USB service is stopped if attached. After a
			// 5-second pause the database and open Modbus links are closed and the activity
			// finishes.
			exitHandler = new Handler() 
			{
                @Override
                public void handleMessage(Message msg) 
                { 
                    super.handleMessage(msg); 
                    globals g = globals.getInstance();
                    g.writeLog("ExitHandler",String.valueOf(msg.what));                   
                    g.myToast(ActivityMain.this,g.nomi[117]);
                    // Watchdog removed first; otherwise it could rearm the shift timer that the
                    // next line removes.
                    handlerTurnoCheck.removeCallbacks(runnableTurnoCheck);
                    handlerTurno.removeCallbacks(runnableTurno);
                    // Salvo i dati parziali con chiusura per fine programma
                    salva_dati_parziali(true);
                    chiudi_interventi(true);  // Fine programma
                    try
                    {
	                    // Fermo il servizio USB
	                    if (!costanti.EmulatoreMacchina && g.USBattached)
						{
	                    	g.writeLog("USB","Deregistro il receiver");
							Intent service= new Intent(ActivityMain.this, serviceUSB.class);
							stopService(service);
						}
                    }
                    catch (Exception ex)
                    {
                    	g.writeError("Fatal ActivityMain exit USB", ex.toString());
                    }
                     
                    try
                    {
                    	// Fixed 5-second pause on the handler's thread before the database is
                    	// closed; an interrupt only restores the thread's interrupt flag.
                    	Thread.sleep(5000);
                    }
                    catch (InterruptedException ex) 
                	{
                       Thread.currentThread().interrupt();
                     }  
                    // A new helper instance is made just to call closeDataBase.
                    MySQLiteHelper myDbHelper = new MySQLiteHelper(ActivityMain.this);
                    myDbHelper.closeDataBase();
                    // Chiudo gli oggetti di comunicazione (i Moxa che ogni macchina ha)
                    for (int j=0; j<g.lstMac.size();j++)
        			{																					
        				// Only links still connected are closed.
        				clsMacchina mac=g.lstMac.get(j);
        				for (int i=0; i<mac.modBus.size(); i++)
        				{
        					if (mac.modBus.get(i).isConnected)
        					{
        						mac.modBus.get(i).close();
        					}
        				}
        			}
                    finish();
                }
            };
		}
		catch (Exception ex) 
		{
			// Any exception in onCreate is logged; the activity then stays up with whatever was
			// built before the failure.
			g.writeError("Fatal ActivityMain onCreate", ex.toString());
		}
	}
	/**
	 * Only logs whether WiFi is on (enabled or enabling) or off; it changes nothing.
	 */
	private void check_wifi_on()
	{
		WifiManager wifi=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifi.getWifiState()==WifiManager.WIFI_STATE_ENABLED || wifi.getWifiState()==WifiManager.WIFI_STATE_ENABLING)
		{
			g.writeLog("Wifi","ON");
		}
		else
		{
			g.writeLog("Wifi","OFF");
		}
	}
	/**
	 * Logs the change, then lets the base class handle it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		globals.getInstance().writeLog("onConfigurationChanged", "yes");
		super.onConfigurationChanged(newConfig);	
		
	}	
	/**
	 * Logs and then kills the app's own process by its pid.
	 */
	@Override
	protected void onDestroy() 
	{
		globals.getInstance().writeLog("onDestroy", "yes");
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	// Il tasto indietro è disabilitato
	@Override
	public void onBackPressed()
	{
	}
		/**
		 * Volume up and down are consumed, so they reach no further handler. Every other key
		 * returns false without calling super.
		 */
		@Override public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {			
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
		        return true;  // Consumo i tasti del volume
		    }
		    return false;
		} 		
	/**
	 * Inflates R.menu.main into the action bar menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is reported as handled but does nothing; other items go to the base
		// class.
		return (id == R.id.action_settings) ? true : super.onOptionsItemSelected(item);
	}
	
	/**
	 * Remembers the drawable so MyClickHandlerBtnMac can repaint it after a machine switch
	 * rebuilds the views.
	 */
	private void set_img_TexInput(int res){
		resTexInput=res;
		imgTexInput.setImageResource(res);
	}
	
	/**
	 * Returns "?" when the package cannot be found.
	 */
	public static String getVersionName(Context context){
	    PackageManager pm = context.getPackageManager();
	    String versionName="?";
	    PackageInfo pi;
	    try {
	    	pi = pm.getPackageInfo(context.getPackageName(), 0);
	    	versionName = pi.versionName;
	    } catch (PackageManager.NameNotFoundException exc) {}			   

	    return versionName;
	}
	/**
	 * Returns the first non-loopback IPv4 address, going through interfaces and their addresses in
	 * enumeration order. It returns "" when there is none, and also on any error, which is logged.
	 */
	public static String get_ip() {
	    try {
	        List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
	        if (nilist.size()>0) {
	           for(NetworkInterface ni: nilist) 
	           {
	               List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
	                if (ialist.size()>0) {
	                    for(InetAddress address: ialist){
	                          if (!address.isLoopbackAddress()) {
	                              String ip = address.getHostAddress();
	                              if(InetAddressUtils.isIPv4Address(ip))
	                              {
	                                  return ip;
	                              }
	                          }
	                     }
	                }
	          }
	       }
	   } catch (Exception ex) {
		   globals.getInstance().writeError("Fatal ActivityMain get_ip",ex.toString());    	
	   }
	   return "";
	}	


	/**
	 * Handler for the single machine button of types 2 and 3. It opens the machine list (request
	 * 180) only when there is more than one machine. The choice is handled per type in
	 * onActivityResult.
	 */
	class MyClickHandlerBtnMacchine implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			//apre la lista macchine solo se ce n'è più di una
			if (g.lstMac.size() > 1)
			{
				g.titleLista = g.nomi[129];
				Intent intent = new Intent(ActivityMain.this, ActivityLista.class);
				intent.putExtra("tipo", 180);
				startActivityForResult(intent, 180);
			}
		}
	}
	
	/**
	 * Builds the status strip: indicators, the count of records waiting to be sent, clock, IP
	 * address and software label. With isStart it then adds the USCITA and CONFIG buttons.
	 * Otherwise it adds the buttons and status boxes for macSel's type and the barcode field with
	 * its key listener. It returns early when no machine is selected, which leaves no barcode
	 * field.
	 */
	private void crea_dati_base(Boolean isStart)
	{
		try
		{
			//immagine connessione socket
			imgSocket = g.add_ImageView(ActivityMain.this, layout, 3, 3, 0, 0, 5, 5, 0);
			//immagine input da operatore
			imgTexInput = g.add_ImageView(ActivityMain.this, layout, 3, 3, 10, 0, 5, 5, 0); 
			// Red until a USB or Modbus change repaints it.
			set_img_TexInput(R.drawable.circle_red);
			//immagine dati da configurare
			imgDaConfigurare = g.add_ImageView(ActivityMain.this, layout, 3, 3, 10, 0, 5, 5, g.socketAnag > 0 ? R.drawable.circle_blu : 0); 
			// Shows nrRecordDaTx at build time; later values come from the tick when updateNrTx is
			// set.
			txtRecordDaTx = g.add_TextView(ActivityMain.this, layout, 2, String.valueOf(g.nrRecordDaTx), g.FONT_EXTRASMALL, 90, 0, 20, 10, true, false, false);
			   
		    // Filled by the tick every second.
		    txtDataOra=g.add_TextView(ActivityMain.this,layout,1,"",g.FONT_EXTRASMALL,15,0,30,5,true,false,false);
		    //show IP address
			txtTCPIP=g.add_TextView(ActivityMain.this,layout,1,get_ip(),g.FONT_EXTRASMALL,45,0,20,5,true,false,false);

		    // Release Version
			g.add_TextView(ActivityMain.this,layout,1,"SW:" + String.valueOf(2) + "." + String.valueOf(4),g.FONT_EXTRASMALL,65,0,10,5,true,false,false);
				   
			g.add_TextView(ActivityMain.this,layout,1,"13/03/2024",g.FONT_EXTRASMALL,60,4,20,5,true,false,false);
			
		   
			// The language flag appears only when a second language is configured;
			// leggi_configurazione leaves lingua[1] at -1 when a single language is listed.
			if (g.lingua[1]!=-1)
			{
				imgLingua=g.add_ImageView(ActivityMain.this,layout,costanti.BTN_LINGUA,3,75,0,15,8,g.linguaResource);
				imgLingua.setOnClickListener(new MyClickHandler());	  
			}
			// isStart builds the two start-up buttons only; the rest needs a selected machine.
			if (isStart)
			{
				g.add_button(ActivityMain.this,layout,costanti.BTN_USCITA,"USCITA",Color.RED,g.FONT_VERYSMALL,73,50,25,10,new MyClickHandler(),null);
				g.add_button(ActivityMain.this,layout,costanti.UTI_FILECONFIG,"CONFIG",Color.BLUE,g.FONT_VERYSMALL,2,50,25,10,new MyClickHandler(),null);
			}
			else
			{
			if (g.macSel == null) 
			{
				return;
			}
			// Types 1, 4 and 5 get one yellow button per machine, 25 units apart (x = 2, 27, 52,
			// 77), and the selected one is green. The button id is the lstMac index, which
			// MyClickHandlerBtnMac reads back. Types 2 and 3 get one wide green button naming the
			// selected machine, which opens the machine list.
			if ((g.macSel.tipo==1) || (g.macSel.tipo==4) || (g.macSel.tipo==5))
			{
				for (int i=0;i<g.lstMac.size();i++) 
				{
					btnMacchina[i]=g.add_button(ActivityMain.this,layout,i,g.lstMac.get(i).macchina,Color.YELLOW,g.FONT_SMALL,2 + (i*25),8,22,10,new MyClickHandlerBtnMac(),null);
					txtStato[i]=g.add_TextView(ActivityMain.this,layout,2,"",g.FONT_EXTRASMALL,2 + (i*25),19,22,10,true,false,false);
					if (i==g.macSel.indice) 
					{
						btnMacchina[i].setBackgroundColor(Color.GREEN);
					}					
				}
			}	
			else if (g.macSel.tipo==2) 
			{
				btnMacchina[0]=g.add_button(ActivityMain.this,layout,0,g.macSel.macchina + " - " + g.macSel.descrizione,Color.GREEN,g.FONT_SMALL,2,8,70,10,new MyClickHandlerBtnMacchine(),null);
				txtStato[0]=g.add_TextView(ActivityMain.this,layout,2,"",g.FONT_EXTRASMALL,72,8,25,10,true,false,false);
			}
			else if (g.macSel.tipo==3) 
			{
				btnMacchina[0]=g.add_button(ActivityMain.this,layout,0,g.macSel.macchina + " - " + g.macSel.descrizione,Color.GREEN,g.FONT_SMALL,2,8,70,10,new MyClickHandlerBtnMacchine(),null);
				txtStato[0]=g.add_TextView(ActivityMain.this,layout,2,"",g.FONT_EXTRASMALL,72,8,25,10,true,false,false);
			}
			if (costanti.EmulatoreMacchina) 
			{
				btnEmulatore=g.add_button(ActivityMain.this,layout,costanti.BTN_EMULATORE,g.nomi[43],Color.CYAN,g.FONT_EXTRASMALL,80,35,20,10,new MyClickHandler(),null);
			}
				// The barcode field takes the focus at once so that scanner input lands in it.
				txtBarcode=g.add_EditText(ActivityMain.this,layout,1,"",g.FONT_EXTRASMALL,0,95,5,5,true,false,false);
				txtBarcode.isFocusable();
				txtBarcode.setFocusable(true);
				txtBarcode.requestFocus();
				txtBarcode.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) 
					{
						// Only the key-down of Enter is handled; every other key returns false, so
						// the field gets the typed characters.
						if ( (event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_ENTER)) 
						{
							int offset=0;
							int id=1;
				              
							String barcode;
							// The field's whole text is the barcode.
							barcode=txtBarcode.getText().toString();
								
							g.writeError("Barcode",barcode);
								
							// Kinds of barcode are told apart by length. Dispo codes:
							// LEN_BARCODE_DSP, DSP1 and DSP3 on types 2 and 3, plus DSP2 on tipo 3
							// only with Linea7Maiano. Operator codes: LEN_BARCODE_ADD. Stop
							// causes: LEN_BARCODE_CAU. Any other length is logged and toasted.
							if		(	((g.macSel.tipo==3) || (g.macSel.tipo==2)) 
											&& ((barcode.length()==costanti.LEN_BARCODE_DSP) || (barcode.length()==costanti.LEN_BARCODE_DSP1) || (barcode.length()==costanti.LEN_BARCODE_DSP3) ) 
									|| 
										((g.macSel.tipo==3) && (barcode.length()==costanti.LEN_BARCODE_DSP2) && costanti.Linea7Maiano)
								)
							{
								//se non è definita la salita e la macchina di maiano controllo
								if ((g.macSel.tipo==3) && g.prm.lineeMaiano && g.macSel.datiTur.tur_id.equals("")) //richiesta salita
								{
									// A lineeMaiano finissaggio machine needs an open shift (a
									// declared operator) before a dispo can be scanned. Returning
									// false leaves the scanned text in the field.
									g.show_msg(ActivityMain.this,g.nomi[31],g.itemValue);
									return false;
								}
								// The offset shifts every field that follows. DSP has a
								// one-character rep followed by num and prg. DSP2 has no rep (it
								// is set to "P"), so the fields start one position earlier. The
								// other lengths start with two digits that are cast to a char to
								// give rep, so the fields start one position later.
								if (barcode.length()==costanti.LEN_BARCODE_DSP)
								{
									offset=0;
									g.rep=barcode.substring(0, 1);
								}
								else if (barcode.length()==costanti.LEN_BARCODE_DSP2)
								{
									offset=-1;
									g.rep="P";
								}
								else
								{
									offset=1;
									try
									{
										// The first two digits are taken as a character code and
										// cast to char to give rep.
										g.rep= String.valueOf((char)Integer.parseInt(barcode.substring(0, 2)));
									}
									catch(NumberFormatException n)
									{
										// As for a wrong num or prg below: the toast, and the
										// field is cleared.
										g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
										// The bad code is cleared and Enter is consumed, as for a
										// wrong num or prg.
										txtBarcode.setText("");
										return true;
									}
								}
							
								// Reset before the search, so the dispo starts with normal
								// lavorazione and default heads, not the values of the last manual
								// start.
								g.ril="N";
								// filatura: teste libere e lavorazione normale, non quelle dell'ultimo inizio a mano
								g.out=0;
								g.tipo_kg=0;
								
								g.writeError("Barcode",barcode + " rep " + g.rep);
								
						        // With offset 0, a code such as P00053209001 gives num from
						        // characters 1 to 8 ("00053209", so 53209) and prg from 9 to 11
						        // ("001", so 1). The leading zeros are removed by the parse.
						        id=1 + offset;
								try
						        {
						        	Integer intReturnVal = Integer.parseInt(barcode.substring(id, 9 + offset));
						        	g.num= intReturnVal.toString();
								
									g.writeError("Barcode",barcode + " num " + g.num);
		                      
									//prg 9-12
									intReturnVal = Integer.parseInt(barcode.substring(9 + offset, 12 + offset));
									// prg is stored as its numeric text, so "001" becomes "1".
									g.prg= intReturnVal.toString();
								
									g.writeError("Barcode",barcode + " prg " + g.prg);
		                      
									// msgOk is cleared before the query so that the tick waits for
									// this reply, not an earlier one; isBarcode then tells the
									// tick to act on it.
									g.msgOk=false;
									g.esegui_query(g.macSel.macchina,"",String.valueOf(costanti.FNZ_TROVA_DSP),"","","");
									isBarcode=true;
									txtBarcode.setText("");
									
						        }
						        catch(NumberFormatException n)
						        {
						        	// A num or prg that is not numeric is toasted; the field is
						        	// still cleared below.
						        	g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
						        }
							}
							//codice A 6 cifre, prg A 3 cifre
							else if	(barcode.length()==costanti.LEN_BARCODE_ADD) //codice intervento
							{
								// Operator code: characters 3 to 5 are the operator id, matched
								// against lstAddFer. Scanning the operator already on the shift
								// sets isInizio false, which is an end of shift; any other
								// operator starts one. funzione 0 runs straight through
								// esegui_yes, without a confirmation dialog.
								try
								{
									Integer intReturnVal = Integer.parseInt(barcode.substring(3, 6));
									boolean trovato=false;
									id=intReturnVal.intValue();
									//controllo se cod int presente in lista add
									for (int i=0;i<g.lstAddFer.size();i++)
									{
										if (g.lstAddFer.get(i).id == id)
										{
											g.selAdd=g.lstAddFer.get(i);
											g.isInizio=(g.selAdd.id != g.macSel.datiTur.add_id);
											trovato=true;
											g.funzione=0;
											YesNoTitle=g.isInizio?g.nomi[32] : g.nomi[33];
											esegui_yes(g.selAdd.descr);
											break;
										}
									}
									if (trovato==false) 
									{
										g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
									}
								}
								catch(NumberFormatException n)
								{
									g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
								}
							}
							//codice F a 3 cifre
							else if	(barcode.length()==costanti.LEN_BARCODE_CAU) //causale fermata
							{
								//se non è definita la salita e la macchina di maiano controllo
								if ((g.macSel.tipo==3) && g.prm.lineeMaiano && g.macSel.datiTur.tur_id.equals("")) //richiesta salita
								{
									g.show_msg(ActivityMain.this,g.nomi[31],g.itemValue);
									return false;
								}
								// Stop cause: the whole barcode is the cause id. It is used only
								// if check_fermata_dichiarabile allows a stop now. A matching
								// cause runs function 1 straight away; no match does nothing and
								// gives no message.
								if (check_fermata_dichiarabile())
								{
									try
									{
										id=Integer.parseInt(barcode);
										for (int i=0;i<g.lstCauFer.size();i++)
										{
											if (g.lstCauFer.get(i).id == id)
											{
												g.selFer=g.lstCauFer.get(i);
												g.funzione=1;
												YesNoTitle=g.nomi[1];
												esegui_yes(g.selFer.descr);
												break;
											}
										}		
									}
									catch(NumberFormatException n)
									{
										g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
									}
								}									
							}
							else
							{
								g.writeError("Barcode",g.nomi[109] + " " + barcode + " Lunghezza=" + String.valueOf(barcode.length()));
								g.myToast(ActivityMain.this,g.nomi[109] + " " + barcode);

							}								
							// Reached by every handled Enter except the early returns; the field
							// is cleared and Enter is consumed.
							txtBarcode.setText("");
							return true;							
						}
						return false;
					}					
				});
			}
		}		catch (Exception ex) {
			globals.getInstance().writeError("Fatal ActivityMain crea_dati_base",ex.toString());
		}
	}
	
/**
 * Runs the barcode handling on the fixed code below. Unlike the key listener, it also looks for
 * operator codes in lstAddInt, does not check for an open shift on lineeMaiano, does not reset
 * msgOk, and reads prg from position 9 to the end of the code.
 */
private void simula_barcode()
	{
		boolean trovato;
		String barcode="P00053209001";
		
		//codice A 6 cifre, prg A 3 cifre
		if	(barcode.length()==costanti.LEN_BARCODE_ADD) //codice intervento
		{
			try
			{
				Integer intReturnVal = Integer.parseInt(barcode.substring(3, 6));
				trovato=false;
				Integer id=intReturnVal.intValue();
				//controllo se cod int presente in lista add
				for (int i=0;i<g.lstAddFer.size();i++)
				{
					if (g.lstAddFer.get(i).id == id)
					{
						g.selAdd=g.lstAddFer.get(i);
						g.isInizio=(g.selAdd.id != g.macSel.datiTur.add_id);
						trovato=true;
						g.funzione=0;
						YesNoTitle=g.isInizio?g.nomi[32]:g.nomi[33];
						esegui_yes(g.selAdd.descr);
						break;
					}
				}
				
				//controllo se cod int presente in lista interventi
				for (int i=0;i<g.lstAddInt.size();i++)
				{
					// A match in lstAddInt sets selAdd again and calls esegui_yes a second time,
					// with YesNoTitle set to g.nomi[0].
					if (g.lstAddInt.get(i).id == id)
					{
						g.selAdd=g.lstAddInt.get(i);
						g.funzione=0;
						YesNoTitle=g.nomi[0];
						trovato=true;
						esegui_yes(g.selAdd.descr);
						break;
					}
				}

				// Toasted only when neither list matched.
				if (trovato==false) 
				{
					g.myToast(this,g.nomi[118] + " " + barcode);
				}
				
				txtBarcode.setText("");
				return;
			}
			catch(NumberFormatException n)
			{
				g.myToast(this,g.nomi[118] + " " + barcode);
			}
		}
		//codice F a 3 cifre
		else if	(barcode.length()==costanti.LEN_BARCODE_CAU) //causale fermata
		{
			if (check_fermata_dichiarabile())
			{
				try
				{
					Integer id=Integer.parseInt(barcode);
					for (int i=0;i<g.lstCauFer.size();i++)
					{
						if (g.lstCauFer.get(i).id == id)
						{
							g.selFer=g.lstCauFer.get(i);
							g.funzione=1;
							YesNoTitle=g.nomi[1];
							esegui_yes(g.selFer.descr);
							break;
						}
					}		
					txtBarcode.setText("");
					return;							
				}
				catch(NumberFormatException n)
				{
					g.myToast(this,g.nomi[118] + " " + barcode);
				}
			}									
		}
		else if	(barcode.length()==costanti.LEN_BARCODE_DSP)
		{
			g.writeError("Barcode",barcode);
			// Only types 2 and 3 handle a dispo code; other types ignore it.
			if (((g.macSel.tipo==3) || (g.macSel.tipo==2)) 
					&& ((barcode.length()==costanti.LEN_BARCODE_DSP) || (barcode.length()==costanti.LEN_BARCODE_DSP1) ) 
				)
			{
			int offset=0;

			if (barcode.length()==costanti.LEN_BARCODE_DSP)
			{
				offset=0;
				g.rep=barcode.substring(0, 1);
			}
			else
			{
				offset=1;
				// A two-digit character code for rep is used only when the length differs from
				// LEN_BARCODE_DSP.
				g.rep= String.valueOf((char)Integer.parseInt(barcode.substring(0, 2)));
			}
		if (barcode.length()==costanti.LEN_BARCODE_DSP1)
			offset=1;
			g.ril="N";
			
			g.writeError("Barcode",barcode + " rep " + g.rep);
			
			//num 1-9
			int id=1 + offset;
			try
	        {
	        	Integer intReturnVal = Integer.parseInt(barcode.substring(id, 9 + offset));
	        	g.num= intReturnVal.toString();
			
				g.writeError("Barcode",barcode + " num " + g.num);
          
				//prg da 9 in poi
				intReturnVal = Integer.parseInt(barcode.substring(9 + offset));
				// prg runs from position 9 + offset to the end of the code, so it takes all
				// remaining digits, not a fixed three.
				g.prg= intReturnVal.toString();
			
				g.writeError("Barcode",barcode + " prg " + g.prg);
          
				g.esegui_query(g.macSel.macchina,"",String.valueOf(costanti.FNZ_TROVA_DSP),"","","");
				isBarcode=true;
				txtBarcode.setText("");
				
	        }
	        catch(NumberFormatException n)
	        {
	        	g.myToast(this,g.nomi[118] + " " + barcode);
	        }
			}
		}
		else
		{
			g.writeError("Barcode",g.nomi[109] + " " + barcode + " Lunghezza=" + String.valueOf(barcode.length()));
			g.myToast(this,g.nomi[109] + " " + barcode);
		}								
	}



    /**
     * Opens the dispo chooser (ActivityFunzioni type 13) only when there is more than one dispo.
     * For a filatoio a request must be running and hold at least two; for a finissaggio lstDspFin
     * must hold at least two. The type comes from the configured tipoMacchine, not from macSel.
     */
    class MyClickHandlerBtnNrDispo implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (g.tipoMacchine==2 && (g.macSel.ric.dsr==0 || g.macSel.ric.lstDspFil.size()<=1))
                return;
            else if (g.tipoMacchine==3&& g.macSel.lstDspFin.size()<=1)
                return;
            Intent iAct=new Intent(ActivityMain.this,ActivityFunzioni.class);
            iAct.putExtra("titolo", g.nomi[159]);
            iAct.putExtra("tipo", String.valueOf(13));
            startActivity(iAct);
        }
    }
    /**
     * Opens the subbio list (request 302) only when the open group has more than one subbio.
     */
    class MyClickHandlerBtnNrSubbi implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (g.macSel.grp == null || g.macSel.grp.lstSub.size() <= 1)
                return;
            g.titleLista = g.nomi[269];
            Intent iAct=new Intent(ActivityMain.this,ActivityLista.class);
            iAct.putExtra("tipo", 302);
            ActivityMain.this.startActivityForResult(iAct, 302);
        }
    }
    /**
     * Needs at least one dispo and an open shift. With one dispo prepara_colli(0) runs directly;
     * with several, the chooser's result 84 leads to prepara_colli(g.indexDsp).
     */
    class MyClickHandlerVisColli implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (g.macSel.lstDspFin.size()==0 || g.macSel.datiTur.tur_id.equals(""))
                return;
            if (g.macSel.lstDspFin.size()>1) {
                Intent iAct=new Intent(ActivityMain.this,ActivityFunzioni.class);
                iAct.putExtra("titolo", g.nomi[214]);
                iAct.putExtra("tipo", String.valueOf(14));
                startActivityForResult(iAct, 84);
            } else  {
                prepara_colli(0);
            }
        }
    }
    /**
     * Same pattern as the colli view: one dispo calls prepara_controlli(0) directly, several go
     * through the chooser, whose result 9 calls prepara_controlli(g.indexDsp).
     */
    class MyClickHandlerVisControlli implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (g.macSel.lstDspFin.size()==0 || g.macSel.datiTur.tur_id.equals(""))
                return;

            if (g.macSel.lstDspFin.size()>1) {
                Intent iAct=new Intent(ActivityMain.this,ActivityFunzioni.class);
                iAct.putExtra("titolo", g.nomi[283]);
                iAct.putExtra("tipo", String.valueOf(14));
                startActivityForResult(iAct, 9);
            } else {
                prepara_controlli(0);
            }
        }
    }

    /**
     * Builds the data panel for macSel's type under the status strip: the shift row, the metres
     * row, then a block that depends on the type. It ends with the function, help and utility
     * buttons and then set_text_layout. Without a selected machine only the utility button
     * appears, with a toast.
     */
    private void crea_layout() {
        try {
            // The utility button is added for every type, and also when no machine is selected.
            btnUtilita = g.add_button(ActivityMain.this, layout, costanti.BTN_UTILITA, "", Color.GRAY, g.FONT_VERYSMALL, 70, 90, 25, 10, new MyClickHandler() ,null);

            if (g.macSel == null) {
                g.myToast(ActivityMain.this, g.nomi[161]);
                btnUtilita.setText(g.nomi[42]);
            }
            else {
                int percH;
                int hIniz;
                // Types 1, 4 and 5 (with machine buttons) start the upper block lower, at 28
                // instead of 18. Every row is 7 units high.
                if (g.macSel.tipo==1 || g.macSel.tipo==4 || g.macSel.tipo==5) {
                    hIniz = 28;
                    percH = 7;
                }
                else {
                    percH = 7;
                    hIniz = 18;
                }
                // The lower piece block starts at 57 for types 1 and 4 and at 55 otherwise. For
                // tipo 1 its rows fall at 57, 64, 71 and 78, with the stop count at 57 + 28 - 2 =
                // 83.
                int hInizP;
                if (g.macSel.tipo==1 || g.macSel.tipo==4)
                    hInizP=57;
                else
                    hInizP=55;

                g.hIniz=hIniz;
                g.hInizP=hInizP;

                // Value column of every row: x = 25, next to captions at x = 5.
                int leftTxt=25;

                // Shift row: caption at x 5, shift id at 25, start and end at 35, presence time at
                // 55 and production time at 75.
                lblTurno = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_SMALL,           5, hIniz, 40, percH, false, false, false, Color.BLUE);
                txtTurno = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_SMALL,           leftTxt, hIniz, 10, percH, false, false, false, Color.BLUE);
                txtTurnoInizioFine = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_EXTRASMALL,           35, hIniz, 15, percH, false, false, false, Color.BLUE);
                // The operator box starts percH - 5 units above the row (hIniz - 2) and is 21
                // units tall, covering three rows on the right.
                txtAdd = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_EXTRASMALL,         55, hIniz - percH+5, 45, 21, false, false, false, Color.BLUE);
                txtTOss = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_SMALL,                   55, hIniz, 20, percH, false, false, false, Color.BLUE);
                txtTPrd = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_SMALL,                   75, hIniz, 20, percH, false, false, false, Color.BLUE);

                // Upper block rows are hIniz + 7·n: with hIniz 28, metres at 35, stops at 42 and
                // yield at 49.
                lblMetri = g.add_TextViewColor(ActivityMain.this, layout,  7, "", g.FONT_SMALL,          5, hIniz + 7*1, 40, percH, false, false, false, Color.BLUE);
                txtMetri = g.add_TextViewColor(ActivityMain.this, layout,  7, "", g.FONT_SMALL,          leftTxt, hIniz + 7*1, 60, percH, false, false, false, Color.BLUE);
                // Intervention text in the bottom row, at x 30, between the function and utility
                // buttons.
                txtInterventi = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,  30, 90, 40, 10, true, false, false);

                if (g.macSel!=null) {
                    switch (g.macSel.tipo)  {
                        // Loom: the stop count and the speed share row 2; row 3 holds the yield
                        // with two bars.
                        case 1:
                            lblNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               5, hIniz + 7*2, 40, percH , false, false, false, Color.BLUE);
                            txtNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               leftTxt, hIniz + 7*2, 60, percH , false, false, false, Color.BLUE);
                            lblVel = g.add_TextViewColor(ActivityMain.this,layout,  7, "Vel.", g.FONT_SMALL,         60,  hIniz + 7*2, 10, percH , false, false, false, Color.BLUE);
                            txtVel = g.add_TextViewColor(ActivityMain.this,layout,  7, "", g.FONT_SMALL,         70,  hIniz + 7*2, 10, percH , false, false, false, Color.BLUE);
                            lblResa = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*3, 40, percH , false, false, false, Color.BLUE);
                            txtRese = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         leftTxt,  hIniz + 7*3, 60, percH , false, false, false, Color.BLUE);

                            // Each bar pair is a red background BAR_WIDTH wide with a green bar of
                            // width 0 on top; only the green bar is kept in a static field, so its
                            // width can be changed later.
                            g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3,  costanti.BAR_WIDTH, 3);
                            txtBarResaInd = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3, 0, 3);
                            // The second pair sits 4 units under the first, on the same row.
                            g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3 + 4,  costanti.BAR_WIDTH, 3);
                            txtBarResaCom = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3 + 4, 0, 3);


                            // Loom lower block: subbio with piece times, piece with start time,
                            // piece metres with bars and expected end, article and colour, then
                            // the piece's stop count.
                            lblSubbio = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      5, hInizP, 40, percH , false, false, false);
                            txtSubbio = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      leftTxt,  hInizP, 60, percH , false, false, false);
                            txtTOssPez = g.add_TextView(ActivityMain.this, layout,  3, "", g.FONT_SMALL,      50,  hInizP, 25, percH , false, false, false);
                            txtTPrdPez = g.add_TextView(ActivityMain.this, layout,  3, "", g.FONT_SMALL,      75,  hInizP, 25, percH , false, false, false);

                            lblPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           5, hInizP + percH, 40, percH , false, false, false);
                            txtPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           leftTxt,  hInizP + percH, 20, percH, false, false, false);
                            lblInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,        60, hInizP + percH, 10, percH , false, false, false);
                            txtInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       70,  hInizP + percH, 30, percH, false, false, false);
                            lblMetriPez = g.add_TextView(ActivityMain.this, layout,  7, "", g.FONT_SMALL,      5, hInizP + 7*2, 40, percH , false, false, false);
                            txtMetriPez = g.add_TextView(ActivityMain.this, layout,  7, "", g.FONT_SMALL,      leftTxt,  hInizP + 7*2, 60, percH, false, false, false);
                            txtBarResaMetriPez = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hInizP + 7*2,  costanti.BAR_WIDTH, 3);
                            txtBarResaMetri = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hInizP + 7*2, 0, 3);

                            lblFine = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       60,  hInizP + 7*2+3, 10, percH, false, false, false);
                            txtTempoPrev = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       75,  hInizP + 7*2+3, 30, percH, false, false, false);

                            lblArtCol = g.add_TextView(ActivityMain.this,  layout,  4, "", g.FONT_VERYSMALL,        5,  hInizP + 7*3, 40, percH, false, false, false);
                            txtArtCol = g.add_TextView(ActivityMain.this,  layout,  4, "", g.FONT_EXTRASMALL,       leftTxt,  hInizP + 7*3, 70, percH, false, false, false);
                            lblNrFerPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,                5,  hInizP + 7*4 -2, 40, percH, false, false, false);
                            txtNrFerPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,                leftTxt,  hInizP + 7*4 -2, 60, percH, false, false, false);

                            // Fills the new piece and dispo views right after they are created.
                            g.aggiorna_dati_PezDsp();
                            break;
                        // Filatoio: lavorazione one row above the lower block, then partita,
                        // dispo, metres with bars, article with cone weight, and title.
                        case 2:
                            lblNrFer = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,               5, hIniz + 7*2, 40, percH , false, false, false, Color.BLUE);
                            txtNrFer = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,               leftTxt, hIniz + 7*2, 60, percH , false, false, false, Color.BLUE);
                            lblResa = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*3, 40, percH , false, false, false, Color.BLUE);
                            txtRese = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,         leftTxt,  hIniz + 7*3, 60, percH , false, false, false, Color.BLUE);

                            g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3 +2,  costanti.BAR_WIDTH, 3);
                            txtBarResaCom = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3 +2, 0, 3);

                            lblLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,     5, hInizP-percH, 40, percH , false, false, false);
                            txtLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,     leftTxt, hInizP-percH, 60, percH , false, false, false);
                            lblPartita = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      5,  hInizP, 40, percH , false, false, false);
                            txtPartita = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      leftTxt,  hInizP, 60, percH , false, false, false);
                            lblPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           5, hInizP + percH, 40, percH , false, false, false);
                            txtPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           leftTxt,  hInizP + percH, 20, percH, false, false, false);
                            // Tapping the dispo value opens the dispo chooser when there are
                            // several dispos.
                            txtPezza.setOnClickListener(new MyClickHandlerBtnNrDispo());
                            lblInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,         60, hInizP + percH, 10, percH , false, false, false);
                            txtInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,        70,  hInizP +percH, 40, percH, false, false, false);
                            lblMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      5, hInizP + 7*2, 40, percH , false, false, false);
                            txtMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      leftTxt,  hInizP + 7*2, 60, percH, false, false, false);
                            txtBarResaMetriPez = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hInizP + 7*2,  costanti.BAR_WIDTH, 3);
                            txtBarResaMetri = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hInizP + 7*2, 0, 3);

                            lblFine = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       60,  hInizP + 7*2+3, 10, percH, false, false, false);
                            txtTempoPrev = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       75,  hInizP + 7*2+3, 30, percH, false, false, false);


                            lblArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,        5,  hInizP + 7*3, 40, percH, false, false, false);
                            txtArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,       leftTxt,  hInizP + 7*3, 60, percH, false, false, false);
                            lblGrRocca = g.add_TextView(ActivityMain.this,  layout,  8, "", g.FONT_SMALL,       60,  hInizP + 7*3, 20, percH, false, false, false);
                            txtGrRocca = g.add_TextView(ActivityMain.this,  layout,  8, "", g.FONT_SMALL,       75,  hInizP + 7*3, 20, percH, false, false, false);

                            lblTitolo = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,        5,  hInizP + 7*4, 40, percH, false, false, false);
                            txtTitolo = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,       leftTxt,  hInizP + 7*4, 60, percH, false, false, false);

                            g.aggiorna_dati_PezDsp();
                            break;
                        // Finissaggio: its stop caption is clickable and opens the list of this
                        // shift's stops; two red rows show the carrello and the dispo that left
                        // the machine.
                        case 3:
                            lblNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               5, hIniz + 7*2, 20, percH ,  false, true, false, Color.BLUE);
                            lblNrFer.setOnClickListener(new MyClickHandlerVisFermate());
                            txtNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               leftTxt, hIniz + 7*2, 60, percH , false, false, false, Color.BLUE);
                            lblResa = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*3, 40, percH , false, false, false, Color.BLUE);
                            txtRese = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,         leftTxt,  hIniz + 7*3, 60, percH , false, false, false, Color.BLUE);

                            g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3 +2,  costanti.BAR_WIDTH, 3);
                            txtBarResaCom = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3 +2, 0, 3);

                            txtCarUsc = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*4, 80, percH , false, false, false, Color.RED);
                            g.aggiorna_dati_carrello();
                            txtDspUsc = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*5, 80, percH , false, false, false, Color.RED);

                            lblLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      5, hInizP, 40, percH , false, false, false);
                            txtLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      leftTxt, hInizP, 60, percH , false, false, false);

                            lblPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           5, hInizP + percH, 40, percH , false, false, false);
                            txtPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           leftTxt,  hInizP + percH, 33, percH, false, false, false);
                            txtPezza.setOnClickListener(new MyClickHandlerBtnNrDispo());
                            lblInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,         60, hInizP + percH, 10, percH , false, false, false);
                            txtInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,        70,  hInizP +  percH, 40, percH, false, false, false);

                            lblMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      5, hInizP + 7*2, 40, percH , false, false, false);
                            txtMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      leftTxt,  hInizP + 7*2, 70, percH, false, false, false);
                            // Pencil icon for entering dispo metres, shown only when the machine
                            // has no lunghezza and prm.isOlmetex is set.
                            if (g.macSel.lunghezza == 0.0F && g.prm.isOlmetex) {
                                imgMtFin = g.add_ImageView(ActivityMain.this, layout,costanti.BTN_MT_DSP_FIN,  1009, 16, hInizP + 7*2, 10, percH, R.drawable.pencil);
                                imgMtFin.setOnClickListener(new MyClickHandler());
                            }

                            lblArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,        5,  hInizP + 7*3, 40, percH, false, false, false);
                            txtArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,       leftTxt,  hInizP + 7*3, 70, percH, false, false, false);
                            txtArtDescr = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_EXTRASMALL,       55,  hInizP + 7*3, 45, percH, false, false, false);
                            txtColDescr = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_EXTRASMALL,       55,  hInizP + 7*3+4, 45, percH, false, false, false);

                            // lineeMaiano extras: tare, controls, colli and recipe views, plus the
                            // large btnMaiano, which stays invisible until the tick shows the
                            // close-shift warning. Without lineeMaiano, the expected-end views and
                            // the bars take their place.
                            if (g.prm.lineeMaiano) {
                                lblFine = g.add_TextView(ActivityMain.this,  layout,  4, g.nomi[245], g.FONT_SMALL,       80,  hInizP, 18, percH, true, true, false);
                                lblFine.setOnClickListener(new MyClickHandlerInfoTare());
                                TextView lblCntr = g.add_TextView(ActivityMain.this,  layout,  7, g.nomi[283], g.FONT_SMALL,       68,  70, 30, percH, true, true, false);
                                lblCntr.setOnClickListener(new MyClickHandlerVisControlli());
                                lblTitolo = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,        5,  hInizP +7*4, 20, percH, false, false, false);
                                txtTitolo = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,       leftTxt,  hInizP + 7*4, 33, percH, true, true, false);
                                txtTitolo.setOnClickListener(new MyClickHandlerVisColli());
                                txtRicetta = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_EXTRASMALL,       55,  hInizP + 7*4 +3, 45, percH, true, false, false);
                                txtRicetta.setTextColor(Color.BLUE);

                                btnMaiano = g.add_button(ActivityMain.this, layout, costanti.BTN_MAIANO,
                                        "", Color.RED, g.FONT_LARGE,
                                        20, 10, 60, 70, new MyClickHandler(),null);
                                btnMaiano.setVisibility(View.INVISIBLE);
                            }
                            else {
                                lblFine = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       60,  hInizP + 7*2+3, 10, percH, false, false, false);
                                txtTempoPrev = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       75,  hInizP + 7*2+3, 30, percH, false, false, false);

                                txtBarResaMetriPez = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hInizP + 7*2,  costanti.BAR_WIDTH, 3);
                                txtBarResaMetri = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hInizP + 7*2, 0, 3);
                            }

                            g.aggiorna_dati_PezDsp();
                            break;
                        // Preparation: tapping the piece value opens the subbio list of the open
                        // group.
                        case 4:
                                lblNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               5, hIniz + 7*2, 40, percH , false, false, false, Color.BLUE);
                                txtNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               leftTxt, hIniz + 7*2, 60, percH , false, false, false, Color.BLUE);
                                lblResa = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*3, 40, percH , false, false, false, Color.BLUE);
                                txtRese = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         leftTxt,  hIniz + 7*3, 60, percH , false, false, false, Color.BLUE);

                                g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3 +2,  costanti.BAR_WIDTH, 3);
                                txtBarResaCom = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3 +2, 0, 3);

                                lblLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      5, hInizP, 40, percH , false, false, false);
                                txtLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      leftTxt, hInizP, 75, percH , false, false, false);

                                lblPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           5, hInizP + percH, 40, percH , false, false, false);
                                txtPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           leftTxt,  hInizP + percH, 20, percH, false, false, false);
                                txtPezza.setOnClickListener(new MyClickHandlerBtnNrSubbi());
                                lblInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,         60, hInizP + percH, 10, percH , false, false, false);
                                txtInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,        70,  hInizP +  percH, 40, percH, false, false, false);

                                lblMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      5, hInizP + 7*2, 40, percH , false, false, false);
                                txtMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      leftTxt,  hInizP + 7*2, 60, percH, false, false, false);
                                // Bars and expected end only with a USB board attached.
                                if (g.USBattached) {
                                    txtBarResaMetriPez = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hInizP + 7*2,  costanti.BAR_WIDTH, 3);
                                    txtBarResaMetri = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hInizP + 7*2, 0, 3);

                                    lblFine = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       60,  hInizP + 7*2+3, 10, percH, false, false, false);
                                    txtTempoPrev = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       75,  hInizP + 7*2+3, 30, percH, false, false, false);
                                }

                                lblArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,        5,  hInizP + 7*3, 40, percH, false, false, false);
                                txtArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,       leftTxt,  hInizP + 7*3, 60, percH, false, false, false);

                                g.aggiorna_dati_PezDsp();
                            break;
                        // Specola: defect counts, piece, classification and points; there are no
                        // bars.
                        case 5:
                            lblNrDif = g.add_TextView(ActivityMain.this,  layout,  4, "", g.FONT_SMALL,        5, hIniz + 7*2,  40, percH, false, false, false);
                            txtNrDif = g.add_TextView(ActivityMain.this,  layout,  4, "", g.FONT_SMALL,       leftTxt, hIniz + 7*2, 60, percH, false, false, false);
                            lblPezza = g.add_TextView(ActivityMain.this,  layout,  6, "", g.FONT_SMALL,        5, hInizP, 40, percH, false, false, false);
                            txtPezza = g.add_TextView(ActivityMain.this,  layout,  6, "", g.FONT_SMALL,        leftTxt,  hInizP, 33, percH, false, false, false);
                            txtInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,        60, hInizP, 40, percH , false, false, false);
                            lblClassifica = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,       5,  hInizP + percH, 40, percH, false, false, false);
                            txtClassifica = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,       leftTxt,  hInizP + percH, 60, percH, false, false, false);
                            lblPunti = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,       55,  hInizP + percH, 40, percH, false, false, false);
                            txtPunti = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,       65,  hInizP + percH, 60, percH, false, false, false);

                            lblMetriPez = g.add_TextView(ActivityMain.this, layout,  7, "", g.FONT_SMALL,        5, hInizP + 7*2, 40, percH , false, false, false);
                            txtMetriPez = g.add_TextView(ActivityMain.this, layout,  7, "", g.FONT_SMALL,        leftTxt,  hInizP + 7*2, 60, percH, false, false, false);

                            lblNrDifPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,        5, hInizP + 7*3, 40, percH , false, false, false);
                            txtNrDifPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,        leftTxt,  hInizP + 7*3, 60, percH, false, false, false);

                            g.aggiorna_dati_PezDsp();
                            break;
                    }
                    // The function and help buttons share the bottom row with the utility button;
                    // set_text_layout then fills all the captions.
                    btnFunzioni = g.add_button(ActivityMain.this, layout, costanti.BTN_FUNZIONI, "", Color.RED, g.FONT_VERYSMALL, 5, 90, 25, 10, new MyClickHandler(), null);
                    btnHelp = g.add_button(ActivityMain.this, layout, costanti.BTN_HELP, "Help", Color.LTGRAY, g.FONT_VERYSMALL, 40, 90, 20, 10, new MyClickHandler(), null);
                    set_text_layout();
                }

            }

        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal ActivityMain crea_layout", ex.toString());
        }
    }



	

	
	
	
	/**
	 * Writes captions in the current language (myMsg and nomi) into the views that crea_layout
	 * created for macSel.tipo, so it must run after crea_layout; it runs again after a language
	 * change. Each case touches only its own type's labels, because the others are null. It ends
	 * by repainting every machine's status.
	 */
	private void set_text_layout(){
		try {
		
			lblTurno.setText(g.myMsg(76));
			
			// A filatoio shows text 201 on both metres captions; a lineeMaiano finissaggio
			// switches to it in its case below.
			if (g.macSel.tipo == 2) {
				lblMetri.setText(g.myMsg(201));
				lblMetriPez.setText(g.myMsg(201));
			} else {
				lblMetri.setText(g.myMsg(74));
				lblMetriPez.setText(g.myMsg(74));
			}
			
			// labels depend on the selected machine type
			switch (g.macSel.tipo) {
				// Loom captions; lblVel, lblSubbio and lblNrFerPez exist only for this type.
				case 1:
					lblResa.setText(g.myMsg(78));
					lblSubbio.setText(g.myMsg(71));
					lblPezza.setText(g.myMsg(70));
					lblInizio.setText(g.myMsg(114));
					
					lblNrFer.setText(g.myMsg(79));
					lblVel.setText(g.myMsg(36));
					lblArtCol.setText(g.myMsg(72));
					lblNrFerPez.setText(g.myMsg(79));
					lblFine.setText(g.myMsg(115));
					break;
					
				case 2:
					lblResa.setText(g.myMsg(191));
					lblNrFer.setText(g.myMsg(79));
					lblLavoraz.setText(g.myMsg(131));
					lblPartita.setText(g.myMsg(300));
					
					// A single dispo with tipo_kg 1 shows caption 138 instead of the normal
					// lavorazione caption.
					if (g.macSel.ric.lstDspFil.size() ==1) {
						if (g.macSel.ric.lstDspFil.get(0).tipo_kg == 1 ) {
							lblLavoraz.setText(g.myMsg(138));
						}
					}
					
					lblPezza.setText(g.myMsg(132));
					lblInizio.setText(g.myMsg(114));
					lblArtCol.setText(g.myMsg(130));
					
					
					// The title caption combines two texts, 202 and 206, separated by a slash and
					// followed by a colon.
					lblTitolo.setText((g.nomi[202] + "/" +
								  	   g.nomi[206] + ":"));
					
					lblFine.setText(g.myMsg(115));
					lblGrRocca.setText(g.myMsg(230));
					break;
					
				case 3:
					lblResa.setText(g.myMsg(191));
					lblNrFer.setText(g.myMsg(79));
					lblLavoraz.setText(g.myMsg(131));
					// A single dispo flagged for rework (flgRilav "S") shows caption 138.
					if (g.macSel.lstDspFin.size() ==1) {
						if (g.macSel.lstDspFin.get(0).flgRilav.equals("S")) {
							lblLavoraz.setText(g.myMsg(138));
						}
					}
					
					lblPezza.setText(g.myMsg(132));
					lblInizio.setText(g.myMsg(114));
					lblArtCol.setText(g.myMsg(130));
		    	
					if (g.prm.lineeMaiano) {
						lblMetri.setText(g.myMsg(201));
						lblMetriPez.setText(g.myMsg(201));
						lblTitolo.setText(g.myMsg(214));
					}
		    	
					break;
		    	
				case 4:
					lblResa.setText(g.myMsg(191));
					lblNrFer.setText(g.myMsg(79));
					lblArtCol.setText(g.myMsg(72));
		    	
					// The lavorazione caption depends on whether the machine is an orditoio or an
					// incorsatrice.
					set_lbl_prep();		
				
					lblPezza.setText(g.myMsg(71));
					lblInizio.setText(g.myMsg(114));
				
					// lblFine exists for tipo 4 only with USB attached, as in crea_layout.
					if (g.USBattached) {
						lblFine.setText(g.myMsg(115));
					}

					break;
		    	
				case 5:
		    	
					// Specola captions: defects, classification and points.
					lblResa.setText(g.myMsg(78));
					lblNrDif.setText(g.myMsg(69));
					
					lblMetri.setText(g.myMsg(74));
					lblNrDifPez.setText(g.myMsg(69));
				
					lblClassifica.setText(g.myMsg(29));
					lblPunti.setText(g.myMsg(28));
					break;
		    	
				
			}
			
			btnFunzioni.setText(g.nomi[41]);
			// The specola's utility button shows text 85 and later opens the defect list.
			btnUtilita.setText(g.nomi[(g.macSel.tipo == 5) ? 85 : 42]);
			if (costanti.EmulatoreMacchina)
				btnEmulatore.setText(g.nomi[43]);
			
			// Uses each machine's current stop id and description, so datiFer must be set for
			// every machine.
			for (int i = 0; i < g.lstMac.size(); i++) {
				clsMacchina mac = g.lstMac.get(i);
				g.aggiorna_stato_macchina(i, mac.datiFer.descr, mac.datiFer.id);
			}
			
  		} catch (Exception e) {
  			globals.getInstance().writeError("set_text_layout", e.toString());
		} 
		
	}  // fine set_text_layout
		
	
	
	

/**
 * On lblLavoraz, an orditoio shows text 289 and an incorsatrice an empty caption; with neither
 * flag set the caption is left as it is. If both were set, the incorsatrice wins, since it is
 * applied second.
 */
private void set_lbl_prep() {
	
	if (g.macSel.isOrditoio) {
		lblLavoraz.setText(g.myMsg(289));
	}
	
	if (g.macSel.isIncorsatrice) {
		lblLavoraz.setText("");
	}
	
	
} 

	
	

// a stop cannot be declared while the machine is running: show a message and return false
private Boolean check_fermata_dichiarabile() {

	boolean res = true;
	
    // A running machine cannot take a declared stop: a tipo 1 machine is always blocked, other
    // types only when mm_giro is non-zero. The blocking message uses text 60 and the current item
    // value.
    if  ((g.macSel.datiFer.id == g.stato_marcia) && (g.macSel.tipo == 1 || g.macSel.mm_giro != 0)) {
    	
    	g.show_msg(ActivityMain.this, g.nomi[60], g.itemValue);
    	res = false;
    	
    }
      
    
    return(res);
  	
  }


	/**
	 * Central dispatcher for every list and input screen. Only RESULT_OK is handled, and
	 * requestCode is first copied into g.funzione, so the confirmation that follows runs the
	 * esegui_yes action of the same number unless a case sets funzione itself. Common codes come
	 * first (operators, interventions, language 1002, main menu 1003, utilities 1005, emulator
	 * 1006); the default branch then dispatches by machine type. Selections arrive in g.itemSel
	 * and g.itemValue.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
   		// Follow-up intent to the list activity, shared by the cases that open another list.
   		Intent myIntent = new Intent(this, ActivityLista.class) ;
		if(responseCode == RESULT_OK) {
			// Many confirmations depend on this copy: request 101, for example, later runs
			// esegui_yes function 101.
			g.funzione = requestCode;
			switch (requestCode) {
			// Operator chosen. A specola lists lstAddSpe, so a new clsAdd is built from it with an
			// empty password; other types take the entry from lstAddFer.
			case 0:
				// la specola elenca gli addetti di specola (ActivityLista mostra addSpeDescr)
				if (g.macSel.tipo == 5)
					g.selAdd = new clsAdd(g.lstAddSpe.get(g.itemSel).id, g.lstAddSpe.get(g.itemSel).descr, "", 0, 0, 0);
				else
					g.selAdd = g.lstAddFer.get(g.itemSel);
				// Operators without a password go straight to the confirmation. With a password,
				// input screen 46 asks for it and returns as request 170.
				if (g.selAdd.pw.equals("")) {
					g.isInizio = g.selAdd.id != g.macSel.datiTur.add_id;
					YesNoTitle = g.isInizio ? g.nomi[32] : g.nomi[33];
					show_YesNo(g.itemValue);
				} else {
					Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
					myInt.putExtra("titolo", g.itemValue);
					myInt.putExtra("tipo", String.valueOf(46));
					startActivityForResult(myInt, 170);
				}
				break;
			// Intervention cause chosen. A cause with sub-causes opens list 102; otherwise descr1
			// is cleared and the confirmation names the cause and the operator.
			case 101 :
				g.selInt = g.lstCauInt.get(g.itemSel);
				if (g.selInt.hasSot) {
					myIntent.putExtra("tipo",102);
					startActivityForResult(myIntent,102);
				} else {
					YesNoTitle = g.nomi[34];
					g.selInt.descr1 = "";
					show_YesNo(YesNoTitle + System.getProperty("line.separator") 
						+ globals.rtrim(g.itemValue) + System.getProperty("line.separator") 
						+ g.selAdd.descr);
				}
				break;
			// Operator chosen for a new intervention. Someone who already has an open intervention
			// on this machine is refused with text 113.
			case 100 :
				g.selAdd = g.lstAddInt.get(g.itemSel);
				if (g.macSel.lstInterv != null) {
					for (int i = 0; i < g.macSel.lstInterv.size(); i++) {
						g.selInterv = g.macSel.lstInterv.get(i);
						if (g.selInterv.add_id == g.selAdd.id && g.selInterv.macchina.equals(g.macSel.macchina)) {
							g.show_msg(ActivityMain.this,g.nomi[113] + System.getProperty("line.separator") + g.selInterv.add_descr, g.titleLista);
							return;
						}
					}
				}
				// Without a password the cause list 101 opens; with one, input screen 47 asks for
				// it and returns as 171.
				if (g.selAdd.pw.equals("")) {
					g.titleLista = g.nomi[34];
					myIntent.putExtra("tipo",101);
					startActivityForResult(myIntent,101);
				} else {
					Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
					myInt.putExtra("titolo", g.itemValue);
					myInt.putExtra("tipo", String.valueOf(47));
					startActivityForResult(myInt, 171);
				}
				break;
			case 102 :
				YesNoTitle = g.nomi[34];
				g.selInt.descr1 = g.itemValue;
				show_YesNo(YesNoTitle + System.getProperty("line.separator") 
					+ globals.rtrim(g.itemValue) + " (" + globals.rtrim(g.selInt.descr) +  ")" 
					+ System.getProperty("line.separator") 
					+ g.selAdd.descr);
				break;
			// Intervention to close; a password-protected one goes through input screen 48 and
			// returns as 172.
			case 105 :
				g.selInterv = g.macSel.lstInterv.get(g.itemSel);
				if (g.selInterv.add_pw.equals("")) {
					YesNoTitle = g.nomi[35];
					show_YesNo(YesNoTitle + System.getProperty("line.separator") + g.itemValue);		
				} else {
					Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
					myInt.putExtra("titolo", g.itemValue);
					myInt.putExtra("tipo", String.valueOf(48));
					startActivityForResult(myInt, 172);
				}
				break;
			// Password accepted for an operator. funzione is reset to 0, because 170 was just
			// copied into it and esegui_yes has no function 170.
			case 170 :
				g.funzione = 0;
				g.isInizio = g.selAdd.id != g.macSel.datiTur.add_id;
				YesNoTitle = g.isInizio ? g.nomi[32] : g.nomi[33];
				show_YesNo(g.itemValue);
				break;
			// Password accepted for an intervention operator: continue with the cause list as in
			// request 100.
			case 171 :
				g.titleLista = g.nomi[34];
				myIntent.putExtra("tipo",101);
				startActivityForResult(myIntent,101);
				break;
			// Password accepted for closing: funzione is set to 105 so the confirmation closes the
			// intervention.
			case 172 :
				g.funzione = 105;
				YesNoTitle = g.nomi[35];
				show_YesNo(YesNoTitle + System.getProperty("line.separator") + g.itemValue);
				break;
			// Language chosen; nothing is done when it is unchanged. Texts, functions and causes
			// are reloaded, and captions and statuses are rewritten in the new language.
			// Sub-causes are reloaded only for a loom.
			case 1002:
				if (g.linguaSel != g.itemSel) {
					g.linguaSel = g.itemSel;
					MySQLiteHelper.carica_testi(g.linguaSel);
					MySQLiteHelper.carica_funzioni();
					imgLingua.setImageResource(g.linguaResource);
					set_text_layout();
					MySQLiteHelper.carica_causali_fermata(null);
					MySQLiteHelper.carica_causali_intervento(null);
					if (g.macSel.tipo == 1) {
						MySQLiteHelper.carica_sottocausali_fermata(null);
						MySQLiteHelper.carica_sottocausali_intervento(null);
					}
					if (g.macSel.tipo != 5) {
						if (g.macSel.datiFer.id == g.stato_marcia) {
							g.aggiorna_stato_macchina(g.macSel.indice, g.nomi[60], g.stato_marcia);
						} else {
			  			// ferDescr is indexed by stop id, so the open stop's description is taken
			  			// in the new language.
			  			g.macSel.datiFer.descr = g.ferDescr[g.macSel.datiFer.id];
			  			g.aggiorna_stato_macchina(g.macSel.indice, g.macSel.datiFer.descr, g.macSel.datiFer.id);
						}
					}
					for (int i = 0; i < g.lstMac.size(); i ++) {
						for (int i1 = 0; i1 < g.macSel.lstInterv.size(); i1 ++) {
							g.selInterv = g.macSel.lstInterv.get(i1);
						}
					}
					g.aggiorna_interventi();
				}
				break;
			// Main function menu. funzioneSel is the row number; rows 1 to 3 mean the same on
			// every machine type but the specola, and higher rows depend on macSel.tipo.
			case 1003: {
				g.funzioneSel = g.itemSel;
				YesNoTitle = g.itemValue;
				// Without a shift (outside lineeMaiano), or on lineeMaiano without an operator for
				// any row but 0, the menu shows text 31 instead.
				if ((g.selTur == null && !g.prm.lineeMaiano) ||
						(g.prm.lineeMaiano && g.macSel.datiTur.add_id == 0 && g.funzioneSel != 0)) {
					g.show_msg(ActivityMain.this,g.nomi[31], g.itemValue);
					break;
				}
				// Rows 1 to 3 are the stop, the new intervention and the intervention close for
				// every type but the specola. Row 1 only checks that a stop may be declared, then
				// falls through to the generic list below.
				if (g.funzioneSel == 1 && g.macSel.tipo != 5) {
					if (!check_fermata_dichiarabile()) {
						break;
					}
				} else if (g.funzioneSel == 2 && g.macSel.tipo != 5) {
					g.titleLista = g.nomi[34];
					myIntent.putExtra("tipo",100);
					startActivityForResult(myIntent,100);
					break;
				} else if (g.funzioneSel == 3 && g.macSel.tipo != 5) {
		 	  		// Closing needs an open intervention on the selected machine; otherwise text
		 	  		// 116 is shown.
		 	  		if (g.macSel.lstInterv.size() == 0) {
						g.show_msg(ActivityMain.this,g.nomi[116], g.itemValue);
		 	  		} else {
						g.titleLista = g.itemValue;
						myIntent.putExtra("tipo",105);
						startActivityForResult(myIntent,105);
		 	  		}
		 	  		break;
				} else if (g.funzioneSel != 0) {
					// return: the function is fully handled here;
					// break: go on and open the list of the selected function
					switch (g.macSel.tipo) {
						// Loom functions 4 to 7; any other row returns without opening anything.
						case 1:
							switch(g.funzioneSel) {
							// Loading a new piece needs the function enabled, the loom not in
							// production, and scheduled pieces; then list 812 asks for the subbio.
							case 4:
					 	  		if (test_fnz_abilitata()) {
					 	  			if (g.check_in_prod(g.macSel)) {
						   				g.show_msg(ActivityMain.this, g.nomi[38], g.itemValue);
					 	  			} else if (test_pezze_tel(false)) {
				  						g.titleLista = g.itemValue;
										myIntent.putExtra("tipo", 812);
										startActivityForResult(myIntent, 812);
					 	  			}
					 	  		}
					 	  		return;
							case 5:
					 	  		// End of piece and beam is confirmed directly (funzione 7, nrPezzeSched 0)
					 	  		// when there are no scheduled pieces at all or none on the current
					 	  		// beam. Otherwise the next piece is chosen from list 813 for that
					 	  		// beam.
					 	  		if (test_fnz_abilitata() && test_pezza_in_prod()) {
						 	  		Boolean fineSubbio = false;
						 	  		if (g.lstPezzeTel.size() == 0) {
						 	  			fineSubbio = true;
						 	  		} else if (g.get_pezze_sched(g.macSel.datiPez.subbio) == 0) {
						 	  			fineSubbio = true;
						 	  		}
				 					YesNoTitle = g.itemValue;
						 	  		if (fineSubbio) {
								 		g.nrPezzeSched = 0;
										g.funzione = 7;
										show_YesNo(g.nomi[102] + " " + g.macSel.datiPez.pezza);
						 	  		} else {
							 	  		g.subbioSel = g.macSel.datiPez.subbio;
					  					myIntent.putExtra("tipo", 813);
										startActivityForResult(myIntent, 813);
						 	  		}					
					 	  		}
			 	  				return;
							// Function 6 only checks for a piece in production, then falls out to
							// the generic list below.
							case 6:
								if (!test_pezza_in_prod()) {
					 	  			return;
								}
								break;
							// Ending the piece: counts scheduled pieces on the current subbio.
							// With two left, for example, the question starts with text 111, "2"
							// and text 112. funzione 817 makes the double question turn into
							// function 7.
							case 7:
								if (test_fnz_abilitata() && test_pezza_in_prod()) {
							 		g.funzione = g.funzioneSel;
							 		g.nrPezzeSched = 0;
							 		for (int i=0; i < g.lstPezzeTel.size(); i++) {
							 			if (g.lstPezzeTel.get(i).subbio == g.macSel.datiPez.subbio) {
							 				g.nrPezzeSched ++;
							 			}
							 		}
							 		String msg = g.nomi[102] + " " + g.macSel.datiPez.pezza;
							 		String warning = "";
							 		if (g.nrPezzeSched > 0) {
							 			warning = g.nomi[111] + " " + g.nrPezzeSched + " " + g.nomi[112] + System.getProperty("line.separator") + System.getProperty("line.separator");
							 		}
							 		g.funzione = 817;
									show_YesNo2(warning + msg);
								}
								return;
							default:
								return;
	   					}				
						break;
						// Filatoio functions. Each inner case returns, so control never falls
						// through into the finissaggio case.
						case 2:
							switch(g.funzioneSel) {
							case 4: {
								// Adding a dispo during production needs a multi-dispo machine
								// with free heads: maxOut equal to ric.out means every head is
								// busy.
								if (g.check_in_prod(g.macSel)) {
									if (!g.macSel.isMultiDispo) {
										g.show_msg(ActivityMain.this, g.nomi[291], g.itemValue);
										return;
									}
									if (g.macSel.maxOut == g.macSel.ric.out) {
										g.show_msg(ActivityMain.this, g.nomi[219], g.itemValue);
										return;
									}
								}
								// The dispo search screen (type 6) returns as 103.
								g.titleLista = g.itemValue;
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
								myInt.putExtra("titolo", g.itemValue);
								myInt.putExtra("tipo", String.valueOf(6));
								startActivityForResult(myInt, 103);
								return;
							}
							// Ending the request: the question names the single dispo's code or
							// the number of dispos.
							case 5:
								if (test_dsp_in_prod()) {
									g.funzione = 5;
									show_YesNo(g.itemValue + " " + (g.macSel.ric.lstDspFil.size() == 1
											? g.get_cod_dsp_fil(g.macSel.ric.lstDspFil.get(0))
											: g.macSel.ric.lstDspFil.size() + " " + g.nomi[137]));
								}
								return;
							// Changing heads. A machine with maxOut 1 has nothing to change.
							// outNew is first copied from out, so dispos that are not edited keep
							// their count. One dispo goes straight to the head input (56); several
							// go through the chooser (57).
							case 6:
								if (test_dsp_in_prod()) {
									if (g.macSel.maxOut == 1) {
										g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									} else {
										for (int i = 0;i < g.macSel.ric.lstDspFil.size(); i++) {
											clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
											dsp.outNew = dsp.out;
										}
							  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
										myInt.putExtra("titolo", g.itemValue);
										g.titleLista = g.itemValue;
							  			if (g.macSel.ric.lstDspFil.size() == 1) {
											g.itemSel = 0;
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(22));
											startActivityForResult(myInt, 56);
							  			} else {
											myInt.putExtra("tipo", String.valueOf(20));
											startActivityForResult(myInt, 57);
							  			}
									}
								}
								return;
							// Changing title needs isChgTitolo; titoloNew is preset the same way,
							// then request 54 for one dispo or the chooser 55 for several.
							case 7:
								if (test_dsp_in_prod()) {
									if (!g.macSel.isChgTitolo) {
										g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									} else {
										for (int i = 0;i < g.macSel.ric.lstDspFil.size(); i++) {
								   			clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
								   			dsp.titoloNew = dsp.titolo;
							      		}
							  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
							  			myInt.putExtra("titolo", g.itemValue);
										g.titleLista = g.itemValue;
							  			if (g.macSel.ric.lstDspFil.size() == 1) {
											g.itemSel = 0;
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(21));
											startActivityForResult(myInt, 54);
							  			} else {
											myInt.putExtra("tipo", String.valueOf(20));
											startActivityForResult(myInt, 55);
							  			}
									}
								}
								return;
							// Function 8 applies only to a dispo with tipo_kg 2; a single one is
							// confirmed directly as function 59, and several go through the
							// chooser 59.
							case 8:
								if (test_dsp_in_prod()) {
						  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									g.titleLista = g.itemValue;
						  			if (g.macSel.ric.lstDspFil.size() == 1) {
						  				if (g.macSel.ric.lstDspFil.get(0).tipo_kg != 2) {
						    	  			g.show_msg(ActivityMain.this, g.nomi[242], g.itemValue);
						  				} else {
											g.funzione = 59;
											g.itemSel = 0;
											g.indexDsp = 0;
						 	 	  	   		clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
						    				show_YesNo(g.titleLista + " " + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla));
						  				}
						  			} else {
										myInt.putExtra("tipo", String.valueOf(20));
										startActivityForResult(myInt, 59);
						  			}
								}
								return;
							// Levata needs isFunzioneLevata: one dispo asks for the heads with
							// screen 24 (60), several go through the chooser (61).
							case 9:
								if (!g.macSel.isFunzioneLevata) {
									g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									return;
								}
								if (test_dsp_in_prod()) {
						 	  		Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									g.titleLista = g.itemValue;
					  				if (g.macSel.ric.lstDspFil.size() == 1) {
										g.itemSel = 0;
										g.indexDsp = 0;
										myInt.putExtra("tipo", String.valueOf(24));
										startActivityForResult(myInt, 60);
					  				} else {
										myInt.putExtra("tipo", String.valueOf(20));
										startActivityForResult(myInt, 61);
					  				}
								}
								return;
							// Cone weight entry is refused when levata is automatic with a
							// coefficient above 0; otherwise screen 25 is used (62, or the chooser
							// 63).
							case 10:
								if (test_dsp_in_prod()) {
						   			if (g.macSel.isLevata && g.macSel.coeff > 0.0F) {
					  	  				g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
						   			} else {
						  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
										myInt.putExtra("titolo", g.itemValue);
										g.titleLista = g.itemValue;
						  				if (g.macSel.ric.lstDspFil.size() == 1) {
											g.itemSel = 0;
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(25));
											startActivityForResult(myInt, 62);
						  				} else {
											myInt.putExtra("tipo", String.valueOf(20));
											startActivityForResult(myInt, 63);
						  				}
						   			}
								}
								return;
							case 205:
								g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
								return;
							default:
								return;
							}
						// Finissaggio functions; each inner case returns, like the filatoio ones.
						case 3:
							switch(g.funzioneSel) {
							case 4: {
								// On lineeMaiano, a machine that is not multi-dispo and already
								// has a dispo cannot start another.
								if (g.prm.lineeMaiano && !g.macSel.isMultiDispo && g.macSel.lstDspFin.size() == 1) {
									g.show_msg(ActivityMain.this, g.nomi[159], g.itemValue);
									return;
								}
								g.titleLista = g.itemValue;
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
								myInt.putExtra("titolo", g.itemValue);
								myInt.putExtra("tipo", String.valueOf(6));
								startActivityForResult(myInt, 103);
								return;
							}
							// On lineeMaiano, ending a dispo first asks for its end data (screen
							// 33, request 93, or the chooser 92); elsewhere it is confirmed
							// directly as function 5.
							case 5:
								if (test_dsp_in_prod()) {
									if (g.prm.lineeMaiano) {
										Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
										myInt.putExtra("titolo", g.itemValue);
										if (g.macSel.lstDspFin.size() == 1) {
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(33));
											startActivityForResult(myInt, 93);
										} else {
											myInt.putExtra("tipo", String.valueOf(14));
											startActivityForResult(myInt, 92);
										}
									} else {
										g.funzione = 5;
										show_YesNo(g.itemValue + " " + (g.macSel.lstDspFin.size() == 1
												? g.get_cod_dsp_fin(g.macSel.lstDspFin.get(0))
												: g.macSel.lstDspFin.size() + " " + g.nomi[137]));
									}
								}
								return;
							// Function 6 sets the tare on lineeMaiano (screen 31, request 94, or
							// the chooser 77). Elsewhere it starts a carrello, which needs
							// isCarUsc, through screen 5 and request 6.
							case 6: {
								if (g.prm.lineeMaiano) {
									Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									if (g.macSel.lstDspFin.size() == 1) {
										g.indexDsp = 0;
										myInt.putExtra("tipo", String.valueOf(31));
										startActivityForResult(myInt, 94);
										return;
									}
									myInt.putExtra("tipo", String.valueOf(14));
									startActivityForResult(myInt, 77);
									return;
								}
								if (!g.macSel.isCarUsc) {
									g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									return;
								}
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
								myInt.putExtra("titolo", g.itemValue);
								myInt.putExtra("tipo", String.valueOf(5));
								startActivityForResult(myInt, 6);
								return;
							}
							// Function 7 weighs a collo on lineeMaiano (screen 32, request 97, or
							// the chooser 96). Elsewhere it closes the carrello, which needs one
							// open (carrello not 0).
							case 7:
								if (g.prm.lineeMaiano) {
									if (test_dsp_in_prod()) {
										Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
										myInt.putExtra("titolo", g.itemValue);
										if (g.macSel.lstDspFin.size() == 1) {
											g.indexDsp = 0;
											myInt.putExtra("tipo", String.valueOf(32));
											startActivityForResult(myInt, 97);
										} else {
											myInt.putExtra("tipo", String.valueOf(14));
											startActivityForResult(myInt, 96);
										}
									}
									return;
								}
								if (!g.macSel.isCarUsc) {
									g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									return;
								}
								if (g.macSel.carUsc.carrello == 0) {
									g.show_msg(ActivityMain.this, g.nomi[156], g.itemValue);
									return;
								}
								g.funzione = 7;
								show_YesNo(g.itemValue + " " + g.macSel.carUsc.carrello);
								return;
							// Function 8 reprints the last collo on lineeMaiano, which needs a
							// collo (collo not 0); a single dispo is confirmed directly as 98.
							// Elsewhere it opens screen 11 as function 104.
							case 8: {
								if (g.prm.lineeMaiano) {
									if (g.macSel.collo == 0) {
										g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
										return;
									}
									if (g.macSel.lstDspFin.size() == 1) {
										g.indexDsp = 0;
										g.funzione = 98;
										show_YesNo(g.itemValue + " " + g.macSel.lstDspFin.get(0).nrColloUltimo);
										return;
									}
									Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									myInt.putExtra("tipo", String.valueOf(14));
									startActivityForResult(myInt, 74);
									return;
								}
								if (!g.macSel.isCarUsc) {
									g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
									return;
								}
								g.funzione = 104;
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
								myInt.putExtra("titolo", g.itemValue);
								myInt.putExtra("tipo", String.valueOf(11));
								startActivityForResult(myInt, 104);
								return;
							}
							// Inserting a controllo: screen 34 returns as 89, or the chooser as 88
							// when there are several dispos.
							case 9:
								if (test_dsp_in_prod()) {
									Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
									myInt.putExtra("titolo", g.itemValue);
									if (g.macSel.lstDspFin.size() == 1) {
										g.indexDsp = 0;
										clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
										myInt.putExtra("titolo", g.itemValue + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg));
										myInt.putExtra("tipo", String.valueOf(34));
										startActivityForResult(myInt, 89);
									} else {
										myInt.putExtra("tipo", String.valueOf(14));
										startActivityForResult(myInt, 88);
									}
								}
								return;
	    	  				case 10 :
	   			  				// Reprinting needs a previous packing list; fineUltima is empty
	   			  				// until one has been made.
	   			  				if (g.macSel.fineUltima.equals("")) {
	   			  					g.myToast(this, "Nessun packing list da ristampare");
	   			  					return;
	   			  				}
	    	  			  		g.funzione = g.funzioneSel;
	    	  			  		show_YesNo(g.itemValue + " " + g.nomi[137] + " " + g.macSel.dispoUltima);
	    	  			  		return;
				      		// Functions 11 and 12 set the no-print flags of a dispo; with several
				      		// dispos the chooser returns as 75 or 76.
				      		case 11:
				      		case 12:
				      			if (test_dsp_in_prod()) {
						      			if (g.macSel.lstDspFin.size() == 1) {
						      				g.indexDsp = 0;
						      				g.funzione = g.funzioneSel;
							    			show_YesNo(g.itemValue);
						      			} else {
						  	  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
											myInt.putExtra("titolo", g.itemValue);
						  	  				myInt.putExtra("tipo", String.valueOf(14));
						  	  				startActivityForResult(myInt,(g.funzioneSel == 11 ? 75 : 76));
						      			}
				      			}
				      			return;
	     					default:
	     						return;
							}				
					// Preparation functions. Rows above 9 break out to the generic list below.
					case 4:
						switch (g.funzioneSel) {
	  	  			case 4: {
	  		  			// An open group (orditoio) or subbio (incorsatrice) blocks a new start.
	  		  			if ((g.macSel.isOrditoio && g.macSel.grp != null) || (g.macSel.isIncorsatrice && g.macSel.subInc != null)) {
				  			g.show_msg(ActivityMain.this, g.nomi[260],g.itemValue);
			   				return;
	  		  			}
	  		  			// Nothing scheduled shows text 254, followed by the count of suspended
	  		  			// groups if any.
	  		  			if ((g.macSel.isOrditoio && g.macSel.nrGrpSched == 0) || (g.macSel.isIncorsatrice && g.lstSubbiDaIncorsare.length == 0 && !g.macSel.incNoSubbio)) {
				  			String myMsg = g.nomi[254];
				  			if (g.macSel.nrGrpSosp > 0) {
				  				myMsg += System.getProperty("line.separator") + g.macSel.nrGrpSosp + " " + g.nomi[289] + " " + g.nomi[81];
				  			}
				  			g.show_msg(ActivityMain.this, myMsg,g.itemValue);
				  			return;
				  		}
			  	  		// A normal start picks from list 301. With incNoSubbio, input screen 28 is
			  	  		// used, which also returns as 301.
			  	  		if (!g.macSel.incNoSubbio) {
		  	  				g.titleLista = g.itemValue;
			  	  			myIntent.putExtra("tipo", 301);
			  	  			startActivityForResult(myIntent,301);
			  	  			return;
				  		}
		  	  			g.titleLista = g.itemValue;
		  	  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
			    		myInt.putExtra("titolo", g.itemValue);
			    		myInt.putExtra("tipo", String.valueOf(28));
			    		startActivityForResult(myInt, 301);
		  	  			return;
	  	  			}
	      		case 5 :
	  			  	if (test_prep_in_prod()) {
	  			  		// Already at the last phase: message instead of the phase list.
	  			  		if (g.macSel.fase == g.macSel.lstFasi.get(g.macSel.lstFasi.size() - 1).fase) {
				  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[276], g.itemValue);
	  			  		} else {
	  	  	  				g.titleLista = g.itemValue;
	  	  	  				myIntent.putExtra("tipo", 303);
	  	  	  				startActivityForResult(myIntent, 303);
	  			  		}
	  			  	}
	  			  	return;
	      		case 6 : {
	  			  	// Closing needs an open group or subbio. Before the last phase a warning is
	  			  	// shown, but the confirmation still follows it.
	  			  	if (!test_prep_in_prod()) {
			  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[255], g.itemValue);
			  			return;
	  			  	} else if (g.macSel.fase < g.macSel.lstFasi.get(g.macSel.lstFasi.size() - 1).fase) {
			  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[265], g.itemValue);
	  			  	}
	  			  	String subbio = g.macSel.isOrditoio ? String.valueOf(g.macSel.grp.grp) : String.valueOf(g.macSel.subInc.subbio);
	  			  	g.funzione = 306;
	  	  	  		show_YesNo(g.itemValue + " " + subbio);
	  			  	return;
	      		}
	      		case 7 :
	  			  	if (test_orditoio() && test_prep_in_prod()) {
	  			  		// Suspension is allowed only at phase faseProd + 1 while subbi are still
	  			  		// to be put on the beam.
	  			  		if (g.macSel.fase != g.macSel.faseProd + 1) {
				  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[255], g.itemValue);
	  			  		} else if (g.macSel.grp.lstSubDaInsubbiare.size() == 0) {
				  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[280], g.itemValue);
				  		} else {
	  			  			g.funzione = 304;
	  	  	  				show_YesNo(g.itemValue + " " + g.macSel.grp.grp);
				  		}
	  			  	}
	  	  	  		return;
	    		// Resuming needs at least one suspended group; list 305 shows them.
	    		case 8 :
	  	  			if (test_orditoio()) {
	  	  				if (g.macSel.nrGrpSosp == 0) {
	  			  			g.show_msg(ActivityMain.this, g.nomi[253], g.itemValue);
	  	  				} else {
		  	  				g.titleLista = g.itemValue;
			  	  			myIntent.putExtra("tipo", 305);
			  	  			startActivityForResult(myIntent, 305);
	  	  				}
	  			  	}
	    	  		return;
	      		case 9 :
	  			  	if (test_orditoio() && test_prep_in_prod()) {
	  			  		if (g.macSel.fase != g.macSel.faseProd + 1) {
				  			g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.nomi[255], g.itemValue);
	  			  		} else {
	  			  			Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
	  	  	  				myInt.putExtra("titolo", g.itemValue);
	  	  	  				myInt.putExtra("tipo", String.valueOf(27));
	  	  	  				startActivityForResult(myInt, 308);
	  			  		}
	  			  	}
	    	  		return;
	    		default:
	    			break;
						}
						// Preparation rows that break out of the inner switch continue to the
						// generic list below.
						break;
					// Specola: 1 new piece, 2 close piece, 3 close an open defect, 4 and 5 delete
					// or change a defect. For 3 to 5, break continues to the defect list; without
					// open defects or defects at all a message is shown instead.
					case 5:
						switch (g.funzioneSel) {
						case 1:
							if (test_pezze_spe()) {
								g.funzione = g.funzioneSel;
			 					YesNoTitle = g.itemValue;
								show_YesNo(YesNoTitle);
							}
							return;
						case 2:
							if (test_pezza_in_prod()) {
								g.funzione = g.funzioneSel;
			 					YesNoTitle = g.itemValue;
								show_YesNo(YesNoTitle);
							}
							return;
						case 3:
							if (test_pezza_in_prod()) {
						 		if (g.macSel.datiPez.nDifAperti != 0) {
						 			break;
						 		}
			 	  				g.show_msg(ActivityMain.this,g.nomi[125],g.itemValue);
							}
							return;
						case 4:
						case 5:
							if (test_pezza_in_prod()) {
					 	  		if (g.macSel.datiPez.lstDifetti.size() != 0) {
					 	  			break;
					 	  		}
			 	  				g.show_msg(ActivityMain.this,g.nomi[127],g.itemValue);
							}
							return;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				// Function 0 on a tipo 1 machine with a shift: warn instead of opening the list
				// when the shift ends within 15 minutes, or has already ended. For a shift 22:00
				// to 06:00 (inizio 1320, fine 360) at 23:00, 360 - 1380 + 1440 gives 420 minutes;
				// at 05:50, after midnight, 360 - 350 gives 10.
				if (g.funzioneSel == 0 && g.macSel.tipo == 1 && g.macSel.datiTur.tur_id.equals("") == false) {
					Calendar oraAttuale = Calendar.getInstance();
					int difMinuti =  g.selTur.fine - (oraAttuale.get(Calendar.HOUR_OF_DAY) * 60 + oraAttuale.get(Calendar.MINUTE));
					if (g.selTur.fine < g.selTur.inizio && g.selTur.fine - difMinuti >= g.selTur.inizio) {
						difMinuti += 24 * 60;
					}
					if (difMinuti <= 15) {
						g.show_msg(ActivityMain.this,g.nomi[117] + System.getProperty("line.separator") + String.valueOf(difMinuti) + " " + g.nomi[133], g.itemValue);
						break;
					}
				}
				// On lineeMaiano, machine 12 asks for the open shift before the list opens.
				if (g.prm.lineeMaiano && g.macSel.macchina.equals("12")) {
					g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_TURNO_APERTO), "", "", "");
				}
				// Generic list: the row number is both the list type and the request code, so the
				// answer comes back in the default branch for the machine's type.
				g.titleLista = g.itemValue;
				myIntent.putExtra("tipo",g.funzioneSel);
				startActivityForResult(myIntent,g.funzioneSel);
				break;
			}
			case 1005:
				// The utility row plus OFFSET_UTILITA gives the utility number: 10 to 14 are
				// common, 15 to 18 depend on the type.
				switch(g.itemSel + costanti.OFFSET_UTILITA) {
				case 10: {
		 			Intent myInt = new Intent(this, ActivityFunzioni.class);
			  		myInt.putExtra("titolo", g.itemValue);
				 	myInt.putExtra("tipo", String.valueOf(50));
				 	startActivity(myInt);
					break;
				}
				case 11: {
		 			Intent myInt = new Intent(this, ActivityFunzioni.class);
			  		myInt.putExtra("titolo", g.itemValue);
			 		myInt.putExtra("tipo", String.valueOf(12));
					startActivity(myInt);
					break;
				}
				// Shows the TexInput screen with a USB board, the Moxa screen with a Moxa board,
				// and nothing otherwise.
				case 12:
					if (g.USBattached) {
				  		Intent myActivity = new Intent(ActivityMain.this, ActivityTexInput.class);
				  		startActivity(myActivity);
					} else if (g.isMoxa || g.isMoxaN) {
						Intent myActivity = new Intent(ActivityMain.this, ActivityMoxa.class);
						startActivity(myActivity);
					}
					break;
				case 13: {
		 			Intent myInt = new Intent(this, ActivityFunzioni.class);
			  		myInt.putExtra("titolo", g.itemValue);
				 	myInt.putExtra("tipo", String.valueOf(49));
					startActivity(myInt);
					break;
				}
				case 14: {
					// Log list, shown only when the station's log file exists; otherwise text 139.
					File f = new File(g.DB_PATH + "/" + costanti.FILE_PREFIX_LOG + globals.getInstance().nrPostazione + ".log");
					if (f.exists()) {
				  		myIntent = new Intent(this, ActivityLista.class);
				  		myIntent.putExtra("tipo", 107);
		    			startActivity(myIntent);
					} else {
						g.myToast(this, g.nomi[139]);	
					}
					break;
				}
				default:
					switch (g.macSel.tipo) {
					case 1:
						switch(g.itemSel + costanti.OFFSET_UTILITA) {
						// Loom utilities. 15 opens screen 4 for the piece in production. 16 lists
						// the pieces of the current subbio (811). 17 lists subbi (17). 18 asks to
						// confirm function 18.
						case 15:
						 	if (test_pezza_in_prod()) {
				 	    		Intent myInt = new Intent(this, ActivityFunzioni.class);
						  		myInt.putExtra("titolo", g.itemValue);
							 	myInt.putExtra("tipo", String.valueOf(4));
							 	startActivity(myInt);
							}
							break;
						case 16:
							if (test_pezza_in_prod() && test_pezze_tel(true)) {
						 		g.subbioSel = g.macSel.datiPez.subbio;
			 					g.titleLista = g.nomi[15] + " " + String.valueOf(g.subbioSel);
								myIntent.putExtra("tipo", 811);
								startActivityForResult(myIntent, 811);
							}
						 	break;
						case 17:
				 			if (test_pezze_tel(false)) {
   	  			  				g.titleLista = g.nomi[17];
			 					myIntent.putExtra("tipo", 17);
								startActivityForResult(myIntent, 17);
							} 
							break;
						case 18:
					 		g.funzione = 18;
				 			YesNoTitle = g.itemValue;
							show_YesNo(YesNoTitle);
							break;
						default:
							break;
						}
						break;
					case 3:
						switch(g.itemSel + costanti.OFFSET_UTILITA) {
						// Finissaggio utility 15 extends the shift, which needs spostaFineTurno
						// from the configuration and an open shift; it is confirmed as function
						// 99.
						case 15:
							if (!g.spostaFineTurno) {
								g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
								break;
							}
							if (g.selTur == null) {
								g.show_msg(ActivityMain.this, g.nomi[31], g.itemValue);
								break;
							}
							g.funzione = 99;
							YesNoTitle = g.itemValue;
							show_YesNo(g.itemValue);
							break;
						default:
							break;
						}
						break;
					case 4:
						switch(g.itemSel + costanti.OFFSET_UTILITA) {
						case 15: {
	  				  		// Preparation utility 15 is refused with incNoSubbio, and also when
	  				  		// nothing is scheduled.
	  				  		if (g.macSel.incNoSubbio) {
					  			g.show_msg(ActivityMain.this, g.nomi[59],g.itemValue);
		   						break;
	  				  		}
	  				  		if ((g.macSel.isOrditoio && g.macSel.nrGrpSched == 0) || (g.macSel.isIncorsatrice && g.lstSubbiDaIncorsare.length == 0)) {
					  			String myMsg = g.nomi[254];
					  			if (g.macSel.nrGrpSosp > 0) {
					  				myMsg += System.getProperty("line.separator") + g.macSel.nrGrpSosp + " " + g.nomi[289] + " " + g.nomi[81];
					  			}
					  			g.show_msg(ActivityMain.this, myMsg,g.itemValue);
					  			break;
	  				  		}
	  				  		g.titleLista = g.itemValue;
	  				  		int i;
	  				  		if (g.macSel.isOrditoio) {
	  				  			i = 15;
	  				  		} else {
	  				  			i = 15;
	  				  		}
	  				  		myIntent.putExtra("tipo", i);
	  				  		startActivityForResult(myIntent, i);
	  				  		break;
						}
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				break;
			// Emulator events: the row plus OFFSET_EMULATORE selects a simulated event. 20 ends
			// the stop, and the others open stops or run levate with fixed ids.
			case 1006:
				switch (g.macSel.tipo) {
				case 1:
	  				switch (g.itemSel + costanti.OFFSET_EMULATORE) {
					case 20:
	  					// On a loom, a cambio-subbio stop is ended only while a piece is in
	  					// production.
	  					if (g.macSel.datiFer.id != g.stato_marcia && (g.macSel.datiFer.tipoFer != clsCauFer.FER_TIPO_CAMBIOSUBBIO || test_pezza_in_prod())) {
	  						g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
	  					}
	  					break;
					case 21:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(0, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
	  				case 22:
		  				if (g.macSel.datiFer.id == g.stato_marcia) {
	  	  					g.macSel.datiFer.apri_fermata(1, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  	  				}
						break;
	  				case 23:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(2, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
	  				case 24:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(111, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
					default:
						break;
	  				}
					break;
				case 2:
	  				switch (g.itemSel + costanti.OFFSET_EMULATORE) {
					case 20:
	  					if (g.macSel.datiFer.id != g.stato_marcia) {
	  						g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
	  					}
	  					break;
					case 21:
	  					g.macSel.datiFer.apri_fermata(0, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					break;
					case 22:
	  					// Filatoio event 22 opens stop 6 with tipo 7 and, when a dispo is running,
	  					// a levata.
	  					g.macSel.datiFer.apri_fermata(6, 7, g.macSel);
	  					if (g.macSel.dsr > 0) {
	  						g.macSel.levata(0, 1);
	  					}
	  					break;
					case 23:
	  					g.indexDsp = 0;
	  					g.macSel.myLevata(0, 1);
	  					break;
					// Event 24 runs a levata for every dispo of the request, each with its own
					// sezione and heads; indexDsp follows the loop.
					case 24:
	  					for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
	  						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(i);
	  						g.indexDsp = i;
	  						g.macSel.levata(dsp.sezione, dsp.out);
	  					}
	  					break;
					default:
						break;
	  				}
					break;
				case 3:
	  				switch (g.itemSel + costanti.OFFSET_EMULATORE) {
					case 20:
	  					if (g.macSel.datiFer.id != g.stato_marcia) {
	  						g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
	  						// On lineeMaiano a finissaggio checks whether a dispo should start
	  						// after a stop ends.
	  						if (g.prm.lineeMaiano) {
	  							g.macSel.check_inizio_dsp();
	  						}
	  					}
	  					break;
					case 21:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(0, 0, g.macSel);
	  					}
	  					break;
					default:
						break;
	  				}
					break;
				case 4:
	  				switch (g.itemSel + costanti.OFFSET_EMULATORE) {
					case 20:
	  					if (g.macSel.datiFer.id != g.stato_marcia) {
	  						g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
	  					}
	  					break;
					case 21:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(0, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
					case 22:
	  					if (g.macSel.datiFer.id == g.stato_marcia) {
	  						g.macSel.datiFer.apri_fermata(1, clsCauFer.FER_TIPO_AUTOMATICA, g.macSel);
	  					}
	  					break;
					default:
						break;
	  				}
					break;
				// Specola events call cambia_stato_specola with 1, 2 or 0.
				case 5:
	  				switch (g.itemSel + costanti.OFFSET_EMULATORE) {
					case 20:
	  					g.macSel.cambia_stato_specola(1);
	  					break;
					case 21:
	  					g.macSel.cambia_stato_specola(2);
	  					break;
					case 22:
	  					g.macSel.cambia_stato_specola(0);
	  					break;
					default:
						break;
	  				}
					break;
				default:
					break;
				}
				break;
			// Request 1007 is confirmed directly, with YesNoTitle set to text 85.
			case 1007:
				YesNoTitle = g.nomi[85];
				show_YesNo(g.itemValue);
				break;
			// All other request codes are handled per machine type, from the generic list or from
			// follow-up screens.
			default:
				switch (g.macSel.tipo) {
				case 1:
					switch (requestCode) {
					case 1:
						// Loom stop list: row itemSel maps to lstCauFer[itemSel + 7], so row 2 is
						// index 9. Picking the manual stop already open asks to close it (text
						// 26). A cause with sub-causes gets no dialog here.
						g.selFer = g.lstCauFer.get(g.itemSel + 7);
						if (g.macSel.datiFer.tipoFer == clsCauFer.FER_TIPO_MANUALE && g.macSel.datiFer.id == g.selFer.id) {
							show_YesNo(g.nomi[26] + " " + g.itemValue);
							break;
						}
						if (!g.selFer.hasSot) {
							show_YesNo(g.itemValue);
						}
						break;
					case 6:
						// Loom function 6 screens are chosen by row plus OFFSET_FUNZIONI_PS, from
						// 20 to 23.
						switch (g.itemSel + costanti.OFFSET_FUNZIONI_PS) {
						case 20: {
							Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
							myInt.putExtra("titolo", g.itemValue);
							myInt.putExtra("tipo", String.valueOf(1));
							startActivity(myInt);
							break;
						}
						case 21: {
							// Function 21 needs prm.tirelle. pezza_sdopp is cleared and the piece
							// is asked from the server before input screen 2 opens (returning as
							// 106).
							if (!g.prm.tirelle) {
								g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
								break;
							}
							g.writeLog("Sdopp", "Cerco");
							g.pezza_sdopp = "";
							g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_PEZ_SDP), "", "", "");
							Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
							myInt.putExtra("titolo", g.itemValue);
							myInt.putExtra("tipo", String.valueOf(2));
							startActivityForResult(myInt, 106);
							break;
						}
						case 22: {
							// test_sdoppiamento gives -1 (not allowed), -2 (text 51) or -3 (extra
							// input 40, returning as 820). Any other value goes to the double
							// question with funzione 818, which later becomes function 22.
							int ret = g.macSel.datiPez.test_sdoppiamento(true);
							if (ret == -1) {
			  					g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue); 
								break;
							} else if (ret == -2) {
			  					g.show_msg(ActivityMain.this, g.nomi[51], g.itemValue); 
								break;
							} else if (ret == -3) {
								Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						  		myInt.putExtra("titolo", g.itemValue);
						 		myInt.putExtra("tipo", String.valueOf(40));
						 		startActivityForResult(myInt, 820);
						 		break;
							}
					 		g.pezza_sdopp = "";
							g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_PEZ_SDP), "", "", "");
			  				g.funzione = 818;
			  				YesNoTitle = g.itemValue;
							show_YesNo2(YesNoTitle + " " + g.macSel.datiPez.pezza);
							break;
						}
						case 23: {
							Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
							myInt.putExtra("titolo", g.itemValue);
							myInt.putExtra("tipo", String.valueOf(3));
							startActivityForResult(myInt, 23);
							break;
						}
						default:
							break;
						}
						break;
					// Subbio chosen: its pieces are shown in list 811.
					case 17:
						g.subbioSel = g.lstSubbi.get(g.itemSel).subbio;
						g.titleLista = g.nomi[44] + " " + g.nomi[71] + " " + String.valueOf(g.subbioSel);
						myIntent.putExtra("tipo", 811);
						startActivityForResult(myIntent, 811);
						break;
					case 23:
						YesNoTitle = g.itemValue;
						show_YesNo2(g.itemValue + " " + String.valueOf(g.densita));
						break;
					// Confirms function 106 for the selected loom.
					case 106:
						YesNoTitle = g.itemValue + " " + g.nomi[110] + " " + g.macSel.macchina;
						show_YesNo(YesNoTitle);
						break;
					// Subbio chosen for loading: its pieces are listed in 815.
					case 812:
						g.subbioSel = g.lstSubbi.get(g.itemSel).subbio;
						g.titleLista = g.titleLista + " " + String.valueOf(g.subbioSel);
						myIntent.putExtra("tipo", 815);
						startActivityForResult(myIntent, 815);
						break;
					// The first word of the row is the piece code. When in production, the chosen
					// piece is found by counting pieces of subbioSel until the count equals
					// itemSel. A warning (texts 111 and 55) is added when its article or variant
					// differs and esiste_pezza_stesso_art_var is true. In production the double
					// question runs (814, then 813); otherwise a single confirmation runs under
					// funzione 813.
					case 813: {
						String[] parts = g.itemValue.split(" ");
						String msg = g.nomi[46] + " " + parts[0];
						Boolean inProd = g.check_in_prod(g.macSel);
						if (inProd) {
							msg = g.nomi[102] + " " + g.macSel.datiPez.pezza
									+ System.getProperty("line.separator") + msg;
						}
						if (inProd && g.lstPezzeTel.size() > 0) {
							clsPezzaTel pez = null;
							int index = 0;
							for(int i = 0; i < g.lstPezzeTel.size(); i++) {
								pez = g.lstPezzeTel.get(i);
								if (pez.subbio == g.subbioSel) {
									if (index == g.itemSel) {
										break;
									}
									index++;
								}
							}
							if ((pez != null && !pez.articolo.equals(g.macSel.datiPez.articolo)
									|| !pez.variante.equals(g.macSel.datiPez.variante))
									&& g.macSel.datiPez.esiste_pezza_stesso_art_var(pez.pezza)) {
								msg = g.nomi[111] + " " + g.nomi[55] 
										+ System.getProperty("line.separator") + msg;
							}
						}
						if (inProd) {
	 	  	  		 		g.funzione = 814;
	 	  	  		 		show_YesNo2(msg);
	 	  	  		 		break;
						}
						show_YesNo(msg);
						break;
					}
					// Loading with set-up: the double question (816) turns into function 815,
					// naming the subbio and the piece.
					case 815: {
						g.funzione = 816;
			 	  		String[] parts = g.itemValue.split(" ");
						show_YesNo2(g.nomi[4] + " " + String.valueOf(g.subbioSel)
								+ System.getProperty("line.separator") + g.nomi[46] + " " + parts[0]);
						break;
					}
					// After the extra input, continue as for function 22 through the double
					// question.
					case 820:
				 		g.pezza_sdopp = "";
						g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_PEZ_SDP), "", "", "");
		  				g.funzione = 818;
		  				YesNoTitle = g.itemValue;
						show_YesNo2(YesNoTitle + " " + g.macSel.datiPez.pezza);
						break;
					default:
						break;
					}
					break;
				case 2:
					switch (requestCode) {
					case 1: {
						String msg = g.itemValue;
						// Filatoio stop list: row itemSel maps to lstCauFer[itemSel + 9]. When the
						// chosen cause is the stop already open, the question is prefixed with
						// text 115.
						g.selFer = g.lstCauFer.get(g.itemSel + 9);
						if (fermata_da_chiudere()) {
							msg = g.nomi[115] + " " + msg;
						}
						show_YesNo(msg);
						break;
					}
					// Title change: with one dispo the question shows the old and new title,
					// otherwise only the dispo code.
					case 54: {
						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
						show_YesNo(g.titleLista
								+ (g.macSel.ric.lstDspFil.size() == 1
										? " " + g.nomi[203] + " " + g.macSel.ric.lstDspFil.get(0).titolo
												+ " " + g.nomi[204] + " " + g.macSel.ric.lstDspFil.get(0).titoloNew
										: "")
								+ System.getProperty("line.separator") + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla));
						break;
					}
					// Chooser results (55, 57, 61, 63) store the dispo in indexDsp. itemSel is set
					// to it and the screen for a single dispo opens; its result returns as 54, 56,
					// 60 or 62.
					case 55: {
						g.itemSel = g.indexDsp;
		  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
		  				myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(21));
						startActivityForResult(myInt, 54);
						break;
					}
					case 56: {
						int out = 0;
						// The heads of all dispos after the change must not exceed maxOut: 10 + 16
						// = 26 against 24 is refused.
						for (int i = 0; i < g.macSel.ric.lstDspFil.size(); i++) {
				   			out += g.macSel.ric.lstDspFil.get(i).outNew; 
			      		}
						if (out > g.macSel.maxOut) {
							g.show_msg(ActivityMain.this, g.nomi[59], g.itemValue);
							break;
						}
		  				clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
		 	 	   		String msg = g.titleLista + " " + g.nomi[203] + " " + dsp.out + " " + g.nomi[204] + " " + dsp.outNew
		 	 	   				+ System.getProperty("line.separator") + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla);
		  				show_YesNo(msg);
						break;
					}
					case 57: {
						g.itemSel = g.indexDsp;
		  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
		  				myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(22));
						startActivityForResult(myInt, 56);
						break;
					}
					// Request 58 comes from No on the end-request dialog with several dispos, and
					// ends only the dispo chosen.
					case 58:
						g.funzione = 58;
						show_YesNo(g.itemValue + " " + g.get_cod_dsp_fil(g.macSel.ric.lstDspFil.get(g.indexDsp)));
						break;
					case 59: {
						g.itemSel = g.indexDsp;
						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.itemSel);
						show_YesNo(g.titleLista + " " + g.nomi[137] + " " + g.cod_dsp_fil(dsp.dsp, dsp.sigla));
						break;
					}
					case 60: {
						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.indexDsp);
						show_YesNo(g.itemValue + System.getProperty("line.separator")
								+ g.cod_dsp_fil(dsp.dsp, dsp.sigla) + " " + g.nomi[293] + " " + g.num);
						break;
					}
					case 61: {
						g.itemSel = g.indexDsp;
		  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
		  				myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(24));
						startActivityForResult(myInt, 60);
						break;
					}
					case 62: {
						clsDatiDspFil dsp = g.macSel.ric.lstDspFil.get(g.indexDsp);
						show_YesNo(g.itemValue + " " + g.num + " gr" + System.getProperty("line.separator")
								+ g.cod_dsp_fil(dsp.dsp, dsp.sigla));
						break;
					}
					case 63: {
						g.itemSel = g.indexDsp;
		  				Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
		  				myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(25));
						startActivityForResult(myInt, 62);
						break;
					}
					// After the dispo search. A reply error is toasted. A single dispo is
					// confirmed with its heads (g.out) and its kind (texts 138 or 207 from
					// tipo_kg); several are listed in 202 to pick one.
					case 103: {
		  	  			if (!g.msgErr.equals("")) {
		  	  				g.myToast(ActivityMain.this, g.msgErr);
							break; 
						}
						if (g.lstDspFil.size() == 1) {
							clsDatiDspFil dsp = g.lstDspFil.get(0);
							g.lstDspFil.get(0).out = g.out;
							String msg = g.titleLista + " " + g.cod_dsp_fil(g.num, dsp.sigla);
							if (dsp.tipo_kg == 1) {
								msg = msg + " (" + g.nomi[138] + ") ";
							} else if (dsp.tipo_kg == 2) {
								msg = msg + " (" + g.nomi[207] + ") ";
							}
							msg = msg + System.getProperty("line.separator") + g.out + " " + g.nomi[206];
							show_YesNo(msg);
							break;
						}
						g.titleLista = g.itemValue;
						myIntent.putExtra("tipo", 202);
						startActivityForResult(myIntent, 202);
						break;
					}
					// Switching machine on a tipo 2 screen only renames the single button and
					// refreshes the panels; no rebuild is needed because the layout is per type.
					case 180: {
						clsMacchina mac = g.lstMac.get(g.itemSel);
						if (mac != g.macSel) {
							g.macSel = mac;
							btnMacchina[0].setText(g.macSel.macchina + " - " + g.macSel.descrizione);
							g.aggiorna_interventi();
							g.aggiorna_dati_turno();
							g.aggiorna_dati_variabili();
							g.aggiorna_dati_PezDsp();
						}
						break;
					}
					case 202: {
						// Keeps only the picked dispo. The loop runs from the end, so removals do
						// not shift indices still to visit, and the picked dispo ends at index 0.
						for (int i = g.lstDspFil.size() - 1; i >= 0; i--) {
							if (i != g.itemSel) {
								g.lstDspFil.remove(i);
							}
						}
						clsDatiDspFil dsp = g.lstDspFil.get(0);
						g.lstDspFil.get(0).out = g.out;
						String msg = g.titleLista + " " + g.cod_dsp_fil(g.num, dsp.sigla);
						if (dsp.tipo_kg == 1) {
							msg = msg + " (" + g.nomi[138] + ") ";
						} else if (dsp.tipo_kg == 2) {
							msg = msg + " (" + g.nomi[207] + ") ";
						}
						show_YesNo(msg);
						break;
					}
					default:
						break;
					}
					break;
				case 3:
					switch (requestCode) {
					// Finissaggio stop list: row itemSel maps to lstCauFer[itemSel + 1]. On
					// lineeMaiano the stop's note is appended.
					case 1: {
						String msg = g.itemValue;
						if (g.prm.lineeMaiano && !g.macSel.datiFer.note.equals("")) {
							msg = msg + System.getProperty("line.separator") + g.macSel.datiFer.note;
						}
						g.selFer = g.lstCauFer.get(g.itemSel + 1);
						if (fermata_da_chiudere()) {
							msg = g.nomi[115] + " " + msg;
						}
						show_YesNo(msg);
						break;
					}
					case 6:
						show_YesNo(g.itemValue + " " + g.num);
						break;
					case 9:
						prepara_controlli(g.indexDsp);
						break;
					// Requests 74, 75, 76 and 89 confirm on the dispo at indexDsp, named by its
					// code.
					case 74:
					case 75:
					case 76:
					case 89: {
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						show_YesNo(g.itemValue + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg));
						break;
					}
					case 77: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(31));
						startActivityForResult(myInt, 94);
						break;
					}
					// Stop picked from this shift's stops: its new cause is chosen from list 80,
					// which returns as 81.
					case 80: {
						g.ferSel = g.lstFermate.get(g.itemSel);
						g.titleLista = g.nomi[285] + " " + g.ferSel.descr + " " + g.ferSel.inizio1;
						Intent myInt = new Intent(ActivityMain.this, ActivityLista.class);
						myInt.putExtra("tipo", 80);
						startActivityForResult(myInt, 81);
						break;
					}
					// Builds the change question: old cause and start, end and notes if any, then
					// the new cause (lstCauFer[itemSel + 1]) and any new notes.
					case 81: {
						g.selFer = g.lstCauFer.get(g.itemSel + 1);
						String msg = g.nomi[285] + " " + g.ferSel.descr + " " + System.getProperty("line.separator")
								+ g.nomi[114] + " '" + g.ferSel.inizio1 + "'" + System.getProperty("line.separator");
						if (!g.ferSel.fine1.equals("")) {
							msg = msg + g.nomi[115] + " '" + g.ferSel.fine1 + "'" + System.getProperty("line.separator");
						}
						if (!g.ferSel.note.equals("")) {
							msg = msg + g.ferSel.note + System.getProperty("line.separator");
						}
						msg = msg + g.nomi[204] + System.getProperty("line.separator") + g.selFer.descr;
						if (!g.ferSel.noteNuove.equals("")) {
							msg = msg + System.getProperty("line.separator") + g.ferSel.noteNuove;
						}
						YesNoTitle = g.nomi[285];
						show_YesNo(msg);
						break;
					}
					case 82: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.titleLista);
						myInt.putExtra("tipo", String.valueOf(36));
						startActivityForResult(myInt, 83);
						break;
					}
					case 83: {
						String msg = g.nomi[284];
						YesNoTitle = g.titleLista;
						show_YesNo(msg);
						break;
					}
					case 84:
						prepara_colli(g.indexDsp);
						break;
					// Collo picked: action screen 35 returns as 86.
					case 85: {
						col = g.lstColli.get(g.itemSel);
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.nomi[286] + " " + String.valueOf(col.id));
 	  	 				myInt.putExtra("tipo", String.valueOf(35));
 	  	 				startActivityForResult(myInt, 86);
						break;
					}
					// Screen 35 sets delCollo or ristampaCollo. Otherwise it is a weight change:
					// when g.prg is "-1" or "2" the question follows at once, and for "2" g.prg is
					// replaced by the id of lstDifFin[1]. Any other value first asks for a defect
					// from list 97, which returns as 87.
					case 86: {
						String msg;
						col = g.lstColli.get(g.itemSel);
						if (g.delCollo) {
							msg = g.nomi[82] + " " + g.nomi[244] + " " + g.nomi[137] + " " + g.cod_dsp_fin(col.rep, col.num, col.prg) 
									+ System.getProperty("line.separator") + g.nomi[212] + " " + g.format_metri(col.chili, 1);
	 	  					YesNoTitle = g.nomi[286];
							show_YesNo(msg);
						} else if (g.ristampaCollo) {
							msg = g.nomi[247] + " " + String.valueOf(col.id);
							YesNoTitle = g.nomi[247];
							show_YesNo(msg);
						} else {
							if (g.prg.equals("-1") || g.prg.equals("2")) {
								msg = g.nomi[244] + " " + g.nomi[137] + " " + g.cod_dsp_fin(col.rep, col.num, col.prg) 
								+ System.getProperty("line.separator") + g.nomi[212] + " da " + g.format_metri(col.chili, 1) + " a " + g.num + " " + g.nomi[201]
								+ System.getProperty("line.separator") + g.nomi[213] + " = " + g.lordo + " " + g.nomi[201]
								+ System.getProperty("line.separator") + g.nomi[245] + " = " + g.tara + " " + g.nomi[201]
								+ System.getProperty("line.separator");
								if (g.prg.equals("2")) {
									msg += g.difFinDescr[1] + " " + g.rep + " " + g.nomi[49] + System.getProperty("line.separator");
									g.prg = String.valueOf(g.lstDifFin.get(1).id);
								}
		 	  					YesNoTitle = g.nomi[286];
								show_YesNo(msg);
							} else {
								col = g.lstColli.get(g.itemSel);
								g.titleLista = g.nomi[105];
								Intent myInt = new Intent(ActivityMain.this, ActivityLista.class);
								myInt.putExtra("tipo", 97);
 	 							startActivityForResult(myInt, 87);
							}
						}
						break;
					}
					case 87: {
						// The defect list rows start at lstDifFin index 2, so row 0 is index 2.
						g.prg = String.valueOf(g.lstDifFin.get(g.itemSel + 2).id);
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						String msg = g.nomi[244] + " " + g.nomi[137] + " " + g.cod_dsp_fin(col.rep, col.num, col.prg) 
						+ System.getProperty("line.separator") + g.nomi[212] + " da " + g.format_metri(col.chili, 1) + " a " + g.num + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[213] + " = " + g.lordo + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[245] + " = " + dsp.tara + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.lstDifFin.get(g.itemSel + 2).descr;
	 	  				YesNoTitle = g.nomi[286];
						show_YesNo(msg);
						break;
					}
					case 88: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(34));
						startActivityForResult(myInt, 89);
						break;
					}
					// lavorazione chosen for the dispo found by barcode: the code and description
					// at itemSel in the machine's lists are stored on lstDspFin[0]. Each step is
					// logged.
					case 90:
						try {
			                g.writeError("LavFin","Entro");
			  	  			clsDatiDspFin dsp = g.lstDspFin.get(0);
			                g.writeError("LavFin","Dsp " + dsp.num);
			                g.writeError("LavFin","Dsp " + dsp.rep);
			                g.writeError("LavFin","Dsp " + dsp.prg);
			                g.writeError("LavFin","Dsp " + g.itemValue);
				  	  		// lstLavCod holds numbers as text; a non-numeric entry falls into the
				  	  		// catch and no question is shown.
				  	  		dsp.lavCod = Integer.parseInt(g.macSel.lstLavCod[g.itemSel]);
			                g.writeError("LavFin","Lav" + String.valueOf(dsp.lavCod));
				  	  		dsp.lavDescr = g.macSel.lstLavDescr[g.itemSel];
			                g.writeError("LavFin","Descr" + dsp.lavDescr);
				  	  		String msg = g.nomi[144] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg)
				  	  				+ System.getProperty("line.separator") + g.itemValue;
			                g.writeError("LavFin",msg);
					  		show_YesNo(msg);
						} catch (Exception ex) {
							g.writeError("Fatal ActivityMain FNZ_LAVORAZ_FIN", ex.toString());
						}
						break;
					case 92: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(33));
						startActivityForResult(myInt, 93);
						break;
					}
					// The end-dispo question adds text 165 when g.prg is "0" and text 151
					// otherwise.
					case 93:
						g.funzione = 5;
						show_YesNo(g.itemValue + " " + g.get_cod_dsp_fin(g.macSel.lstDspFin.get(g.indexDsp))
								+ System.getProperty("line.separator") + (g.prg.equals("0") ? g.nomi[165] : g.nomi[151]));
						break;
					case 94: {
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						show_YesNo(g.itemValue + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg)
								+ " = " + g.num + " " + g.nomi[201]);
						break;
					}
					// Weight with defect: as for 87, row 0 of the list is lstDifFin[2]; the tare
					// comes from the dispo.
					case 95: {
						g.prg = String.valueOf(g.lstDifFin.get(g.itemSel + 2).id);
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						String msg = g.nomi[244] + " " + String.valueOf(g.macSel.collo) + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg) 
						+ System.getProperty("line.separator") + g.nomi[213] + " = " + g.lordo + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[212] + " = " + g.num + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[245] + " = " + dsp.tara + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.lstDifFin.get(g.itemSel + 2).descr;
	 	  				show_YesNo(msg);
						break;
					}
					case 96: {
						Intent myInt = new Intent(ActivityMain.this, ActivityFunzioni.class);
						myInt.putExtra("titolo", g.itemValue);
						myInt.putExtra("tipo", String.valueOf(32));
						startActivityForResult(myInt, 97);
						break;
					}
					// Collo weight. When g.prg is neither "-1" nor "2", a defect list opens with
					// this request code as its type and returns as 95. Otherwise it is confirmed
					// as function 95: "1" takes the id of lstDifFin[0] and "2" that of
					// lstDifFin[1], while "-1" leaves g.prg unchanged.
					case 97: {
						if (!g.prg.equals("-1") && !g.prg.equals("2")) {
							myIntent = new Intent(ActivityMain.this, ActivityLista.class);
							myIntent.putExtra("tipo", requestCode);
 	 						startActivityForResult(myIntent, 95);
 	 						break;
						}
						g.funzione = 95;
						clsDatiDspFin dsp = g.macSel.lstDspFin.get(g.indexDsp);
						String msg = g.nomi[244] + " " + String.valueOf(g.macSel.collo) + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg) 
						+ System.getProperty("line.separator") + g.nomi[213] + " = " + g.lordo + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[212] + " = " + g.num + " " + g.nomi[201]
						+ System.getProperty("line.separator") + g.nomi[245] + " = " + dsp.tara + " " + g.nomi[201];
						if (g.prg.equals("1")) {
							msg += System.getProperty("line.separator") + g.difFinDescr[0] + ": " + g.rep + " "
									+ (g.macSel.lstDspFin.get(0).numero == 1 ? "CM" : g.nomi[211]);
							g.prg = String.valueOf(g.lstDifFin.get(0).id);
						} else if (g.prg.equals("2")) {
							msg += System.getProperty("line.separator") + g.difFinDescr[1] + ": " + g.rep + " " + "CM";
							g.prg = String.valueOf(g.lstDifFin.get(1).id);
						}
	 	  				show_YesNo(msg);
						break;
					}
					// After the finissaggio dispo search. A single dispo with rep R outside
					// lineeMaiano first asks for the lavorazione (90); otherwise the question
					// notes a welded dispo and rework. Several dispos are listed in 204.
					case 103: {
		  	  			if (!g.msgErr.equals("")) {
		  	  				g.myToast(ActivityMain.this, g.msgErr);
							break; 
						}
						if (g.lstDspFin.size() == 1) {
							if (g.rep.equals("R") && !g.prm.lineeMaiano) {
								g.titleLista = g.nomi[131];
								myIntent.putExtra("tipo", 90);
								startActivityForResult(myIntent, 90);
								break;
							}
							clsDatiDspFin dsp = g.lstDspFin.get(0);
							String msg = g.titleLista + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);
							if (g.dspSaldata) {
								msg = msg + System.getProperty("line.separator") + g.nomi[111] + " " + g.nomi[151];
							}
							if (dsp.flgRilav.equals("S")) {
								msg = msg + System.getProperty("line.separator") + g.nomi[138];
							}
							show_YesNo(msg);
							break;
						}
						g.titleLista = g.itemValue;
						myIntent.putExtra("tipo", 204);
						startActivityForResult(myIntent, 204);
						break;
					}
					// Carrello search: on success the list of type 8 opens, titled with the
					// number.
					case 104:
		  	  			if (!g.msgErr.equals("")) {
		  	  				g.myToast(ActivityMain.this, g.msgErr);
							break; 
						}
						g.titleLista = g.itemValue + " " + g.num;
						myIntent.putExtra("tipo", 8);
						startActivityForResult(myIntent, 8);
						break;
					// Machine switch on a finissaggio screen; it also refreshes the carrello rows.
					case 180: {
						clsMacchina mac = g.lstMac.get(g.itemSel);
						if (mac == g.macSel) {
							break;
						}
						g.macSel = mac;
						btnMacchina[0].setText(g.macSel.macchina + " - " + g.macSel.descrizione);
						g.aggiorna_interventi();
						g.aggiorna_dati_turno();
						g.aggiorna_dati_variabili();
						g.aggiorna_dati_PezDsp();
						g.aggiorna_dati_carrello();
						break;
					}
					// Keeps only the picked dispo, looping from the end as in 202.
					case 204: {
						for (int i = g.lstDspFin.size() - 1; i >= 0; i--) {
							if (i != g.itemSel) {
								g.lstDspFin.remove(i);
							}
						}
						clsDatiDspFin dsp = g.lstDspFin.get(0);
						String msg = g.titleLista + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);
						if (dsp.flgRilav.equals("S")) {
							msg = msg + " (" + g.nomi[138] + ") ";
						}
						show_YesNo(msg);
						break;
					}
					default:
						break;
					}
					break;
				case 4:
					switch (requestCode) {
					case 1: {
						String msg = g.itemValue;
						// Preparation stops are matched by description, so every cause whose descr
						// equals the row text opens its own confirmation.
						for (int i = 0; i < g.lstCauFer.size(); i++) {
							if (g.itemValue.equals(g.lstCauFer.get(i).descr)) {
								g.selFer = g.lstCauFer.get(i);
								if (fermata_da_chiudere()) {
									msg = g.nomi[115] + " " + msg;
								}
								show_YesNo(msg);
							}
						}
						break;
					}
					case 180: {
						clsMacchina mac = g.lstMac.get(g.itemSel);
						if (mac == g.macSel) {
							break;
						}
						g.macSel = mac;
						btnMacchina[0].setText(g.macSel.macchina + " - " + g.macSel.descrizione);
						g.aggiorna_interventi();
						g.aggiorna_dati_turno();
						g.aggiorna_dati_variabili();
						g.aggiorna_dati_PezDsp();
						break;
					}
					// A normal start takes the group or subbio number from the first word of the
					// row. With incNoSubbio the question lists num, prg and rep from the earlier
					// input.
					case 301: {
		  	  			if (!g.msgErr.equals("")) {
		  	  				g.myToast(ActivityMain.this, g.msgErr);
							break; 
						}
						String msg;
						if (!g.macSel.incNoSubbio) {
							String[] parts = g.itemValue.split(" ");
							g.num = parts[0];
		  	  				msg = g.nomi[274] + " " + g.num;
						} else {
		  	  				msg = g.nomi[4] + System.getProperty("line.separator") 
		  	  		    			+ g.nomi[72] + " " + g.num + System.getProperty("line.separator") 
		  	  		    			+ g.nomi[74] + " " + g.prg + System.getProperty("line.separator") 
		  	  						+ g.nomi[96] + " " + g.rep;
						}
		  				show_YesNo(msg);
						break;
					}
					// Phase chosen. An orditoio moving to faseProd first asks for the subbio
					// (307). A move to faseProd + 2 is refused while subbi still wait to be put on
					// the beam.
					case 303:
						if (!test_prep_fase()) {
							break;
						}
						if (g.macSel.isOrditoio && g.fase == g.macSel.faseProd) {
							g.titleLista = g.nomi[281];
							myIntent = new Intent(ActivityMain.this, ActivityLista.class);
							myIntent.putExtra("tipo", 307);
							startActivityForResult(myIntent, 307);
							break;
						}
						if (g.fase == g.macSel.faseProd + 2 && g.macSel.grp.lstSubDaInsubbiare.size() > 0) {
							g.show_msg(ActivityMain.this, g.nomi[111] + " " + g.macSel.grp.lstSubDaInsubbiare.size()
									+ " " + g.nomi[281], g.itemValue);
							break;
						}
						show_YesNo(g.titleLista + System.getProperty("line.separator") + g.itemValue);
						break;
					// The first word of the row names the suspended group that is to resume.
					case 305: {
						String[] val = g.itemValue.split(" ");
						YesNoTitle = g.nomi[263] + " " + val[0];
						show_YesNo(YesNoTitle);
						break;
					}
					// The subbio is now chosen, so the confirmation runs function 303; lstFasi is
					// 0-based, hence fase - 1.
					case 307:
						g.funzione = 303;
						show_YesNo(g.macSel.lstFasi.get(g.fase - 1).descr + " " + g.nomi[71] + " " + g.itemValue);
						break;
					case 308:
						g.funzione = 308;
						show_YesNo(g.itemValue + " " + g.nomi[74] + " " + g.num);
						break;
					default:
						break;
					}
					break;
				// Specola follow-ups: 3 and 115 confirm the chosen item; 4 confirms deleting a
				// defect, 5 opens list 115 to change it.
				case 5:
					switch (requestCode) {
					case 3:
						show_YesNo(g.titleLista + " '" + g.itemValue + "'");
						break;
					case 4:
					case 5: {
						// The defect list is shown newest first, so row r is lstDifetti[size - r -
						// 1]: with 5 defects, row 1 is index 3.
						g.selDif = g.macSel.datiPez.lstDifetti.get(g.macSel.datiPez.lstDifetti.size() - g.itemSel - 1);
						if (requestCode == 4) {
							show_YesNo(g.titleLista + " '" + g.itemValue + "'");
							break;
						}
						myIntent.putExtra("tipo", 115);
						startActivityForResult(myIntent, 115);
						break;
					}
					case 115:
						show_YesNo(g.titleLista + " '" + g.itemValue + "'");
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			}
		}
	}


	


	

	/**
	 * True only without a USB board and when the chosen cause is the stop already open, so
	 * choosing it means closing it. With USB attached it is always false and the chosen cause is
	 * opened.
	 */
	private Boolean fermata_da_chiudere() {
		if (!g.USBattached) {
			if(g.macSel.datiFer.id == g.selFer.id)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
			return false;
		}






	/**
	 * Confirmation dialog whose Yes runs esegui_yes(msg) with the current g.funzione. Plain text
	 * is used for the emulator and for Linea7Maiano with lineeMaiano; other setups scale the
	 * title, message and buttons with RelativeSizeSpan. The dialog cannot be cancelled by back or
	 * by touching outside.
	 */
	private void show_YesNo(final String msg) {//conferma a fine procedura
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		if ((g.prm.lineeMaiano && costanti.Linea7Maiano) || costanti.Emulatore) {
			alertDialogBuilder.setTitle(YesNoTitle);
			alertDialogBuilder.setMessage(msg + System.getProperty("line.separator") + g.nomi[50] + " ?").setCancelable(false)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							esegui_yes(msg);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// si chiude la finestra di dialogo
							// viene richiesta una nuova lista filtro
							dialog.cancel();
							// No on function 5 with more than one filatoio dispo reopens the
							// chooser (type 20) as request 58, to end one dispo only.
							if (g.funzione == 5 && g.macSel.ric.lstDspFil.size() > 1) {
								Intent intent = new Intent(ActivityMain.this, ActivityFunzioni.class);
								intent.putExtra("tipo", String.valueOf(20));
								startActivityForResult(intent, 58);

							}

						}
					});
		} else {
			// A null title is replaced by "" so that the span length can be taken.
			if(YesNoTitle==null)
			{
				g.writeError("Fatal ActivityMain show_YesNo","Title null");
				YesNoTitle="";
			}
			SpannableStringBuilder SS = new SpannableStringBuilder(YesNoTitle);
			SS.setSpan(new RelativeSizeSpan(costanti.dimTitleDialog), 0, YesNoTitle.length(), 0);
			alertDialogBuilder.setTitle(SS);
			String testo=msg + System.getProperty("line.separator") + g.nomi[50] + " ?";
			SS = new SpannableStringBuilder(testo);
			SS.setSpan(new RelativeSizeSpan(costanti.dimMsgDialog), 0, testo.length(), 0);
			SpannableStringBuilder btSi = new SpannableStringBuilder(g.nomi[167]);
			btSi.setSpan(new RelativeSizeSpan(costanti.dimBtnDialog), 0, g.nomi[167].length(), 0);
			SpannableStringBuilder btNo = new SpannableStringBuilder(g.nomi[168]);
			btNo.setSpan(new RelativeSizeSpan(costanti.dimBtnDialog), 0,  g.nomi[168].length(), 0);
			alertDialogBuilder.setMessage(SS).setCancelable(false).setPositiveButton(btSi, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							esegui_yes(msg);
						}
					}).setNegativeButton(btNo, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// si chiude la finestra di dialogo
							// viene richiesta una nuova lista filtro
							dialog.cancel();
							if (g.funzione == 5 && g.macSel.ric.lstDspFil.size() > 1) {
								Intent intent = new Intent(ActivityMain.this, ActivityFunzioni.class);
								intent.putExtra("tipo", String.valueOf(20));
								startActivityForResult(intent, 58);

							}

						}
					});
		}
		// Built and shown at once; the action runs later, from the button listeners.
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
	}



    /**
     * Carries out the confirmed action selected by g.funzione, using the choices that
     * onActivityResult left in globals. Codes 0, 101, 102, 105 and 181 to 183 are the same for
     * every type; the others depend on the machine type. Cases that return skip the closing toast;
     * the rest end with text 52 or 67, depending on ok, followed by YesNoTitle. Exceptions are
     * logged and toasted.
     */
    private void esegui_yes(String msg){
        try {
            Boolean ok = true;
            int addId;
            String addDescr;
            g.writeLog("Funzione", String.valueOf(g.funzione));
            switch (g.funzione) {
                case 0:
                    // isInizio means the chosen operator differs from the shift's. A start uses
                    // that operator; an end uses id 0 and descrAddVuoto.
                    addId = g.isInizio ? g.selAdd.id : 0;
                    addDescr = g.isInizio ? g.selAdd.descr : g.descrAddVuoto;
                    if (!g.prm.lineeMaiano && g.macSel.tipo != 4) {
                        // Outside lineeMaiano and except on tipo 4, the first operator on a shift
                        // that has run at most minutiAttesa minutes (tOss up to minutiAttesa * 60,
                        // so 300 for 5) is only added to the open shift. Every other change closes
                        // and reopens the shift at the current time.
                        if(g.isInizio && g.macSel.datiTur.add_id == 0 && g.macSel.datiTur.tOss <= (g.prm.minutiAttesa * 60)){
                            g.macSel.datiTur.cambia_addetto(addId, addDescr, g.macSel.gruppo, true);
                        } else {
                            g.macSel.datiTur.chiudi_apri_turno(g.macSel, System.currentTimeMillis(), addId, addDescr, g.macSel.gruppo, true);
                        }
                        // A loom also records a row in segnalazioni with SEGNALAZ_INIZ_TUR or
                        // SEGNALAZ_FINE_TUR, this station's number, the time, a text and the loom
                        // code.
                        if (g.macSel.tipo == 1) {
                            String myCmd = String.valueOf(g.isInizio ? costanti.SEGNALAZ_INIZ_TUR : costanti.SEGNALAZ_FINE_TUR);
                            String myInizio = g.format_data_ora(g.get_datetime(System.currentTimeMillis(), true, true), true, true);
                            String cmd = "Insert into segnalazioni (seg_id,seg_capdrive,seg_data,seg_descr,telaio) VALUES (" + myCmd + "," + g.nrPostazione + "," +
                                    myInizio + ",'Dichiarazione " + (g.isInizio ? "inizio" : "fine") + " turno" + (g.isInizio ? " addetto " + String.valueOf(addId) + " " + addDescr : "") + "','" + g.macSel.macchina + "')";
                            g.esegui_query(g.macSel.macchina, myInizio, myCmd, cmd, "", "");
                        }
                    } else {
                        // lineeMaiano and tipo 4. A start while an operator is present ends that
                        // shift first and, on lineeMaiano, restarts the open dispos under the new
                        // operator. A first start on machine 12 asks for the collo range. A new
                        // shift record is then built from selTur for the chosen operator.
                        if (g.isInizio) {
                            if (g.macSel.datiTur.add_id > 0) {
                                // addetto gia presente nel turno
                                g.macSel.datiTur.fine_turno(true, false);
                                if(g.prm.lineeMaiano)
                                    inizio_fine_dsp_fin(true, String.valueOf(g.selAdd.id));

                            } else if (g.prm.lineeMaiano && g.macSel.macchina.equals("12")) {
                                g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_COLLO_MIN_MAX), "", "", "");
                            }
                            if(g.prm.lineeMaiano)
                                g.init_turno_Maiano();
                            // selTur must be set here, since its id, date and day offset start the
                            // new shift record.
                            g.macSel.datiTur.initDati(g.macSel, System.currentTimeMillis(), g.selTur.id, g.selTur.date, g.selTur.dayOffset, g.selAdd.id, g.selAdd.descr, 0.0F);
                            g.macSel.datiTur.inizio_turno(g.macSel, "", false);
                            g.macSel.datiTur.inizioDich = g.macSel.datiTur.inizio;
                            // On lineeMaiano an open stop is replaced by stop 0 when the shift
                            // starts.
                            if (g.prm.lineeMaiano && g.macSel.datiFer.id != g.stato_marcia)
                                g.macSel.datiFer.apri_fermata(0, 0, g.macSel);
                        } else {
                            // Shift end: clearing tur_id marks the shift closed for the tick, then
                            // the open stop and, on lineeMaiano, the dispos are closed.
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
                // 181 to 183 only set the rep prefix for a later search and return without a
                // toast.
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
                    // The intervention is added to lstInterv before it is opened, so it stays in
                    // the list even if apri_intervento fails.
                    clsDatiInterventi interv = new clsDatiInterventi(g.macSel.macchina, g.selInt.id, g.selInt.descr, 0, g.selInt.descr1, g.selAdd.id,g.selAdd.descr, g.selAdd.pw, g.selAdd.noFineTurno);
                    g.macSel.lstInterv.add(interv);
                    ok = interv.apri_intervento(g.macSel);
                    if(ok) g.aggiorna_interventi();
                    break;
                case 102:
                    // The sub-cause id is taken from idSot at the row chosen in list 102.
                    interv = new clsDatiInterventi(g.macSel.macchina, g.selInt.id, g.selInt.descr, g.selInt.idSot[g.itemSel], g.selInt.descr1, g.selAdd.id,g.selAdd.descr, g.selAdd.pw, g.selAdd.noFineTurno);
                    g.macSel.lstInterv.add(interv);
                    ok = interv.apri_intervento(g.macSel);
                    if(ok) g.aggiorna_interventi();
                    break;
                case 105:
                    // The intervention is removed from the list only when closing succeeds.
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
                                    // Loom stop: the manual stop already open with the same cause
                                    // is closed; anything else opens the chosen cause.
                                    if (g.macSel.datiFer.tipoFer == clsCauFer.FER_TIPO_MANUALE && g.macSel.datiFer.id == g.selFer.id)
                                        ok = g.macSel.datiFer.chiudi_fermata(g.macSel, true, 0L);
                                    else
                                        ok = g.macSel.datiFer.apri_fermata(g.selFer.id, g.selFer.tipo, g.macSel);
                                    break;
                                // Ends the piece and closes and reopens the shift. With no
                                // scheduled pieces left, a new confirmation (function 810) offers
                                // to start the set-up on the same subbio. It returns, so the usual
                                // toast is not shown.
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
                                    // Function 18 starts AsyncGetDati with the confirmed text;
                                    // there is no toast here.
                                    new AsyncGetDati().execute("1", "1", msg);
                                    return;
                                // 23 changes only the density. 22 and 106 close the piece and open
                                // a new one with the same code for the metres still missing
                                // (metriTeorici - metri): 22 marks it "S" and sets density 0, 106
                                // marks it "T" and keeps g.densita.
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
                                // 813 and 815: the chosen piece is the itemSel-th among those on
                                // subbioSel. If it opens, it is removed from the subbio and from
                                // lstPezzeTel, and 815 also ends the set-up.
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
                                // Start of set-up, offered after the last piece of a subbio has
                                // ended.
                                case 810:
                                    g.macSel.datiPez.inizio_attrezzaggio();
                                    break;
                                // Asks the server for the piece, then asks again through the
                                // double question, which becomes function 22.
                                case 819:
                                    g.pezza_sdopp = "";
                                    g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_PEZ_SDP), "", "", "");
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
                                    // A new specola piece takes the first scheduled one, after the
                                    // current piece is closed if it is in production; it leaves
                                    // the list only if it opens.
                                    clsPezzaSpe pez = g.lstPezzeSpe.get(0);
                                    g.macSel.datiPez.init_dati(g.macSel.macchina, pez.pezza,pez.pezzaMadre,pez.articolo,pez.colore, pez.densita, pez.metri, pez.metriTeorici);
                                    ok = g.macSel.datiPez.apri_pezza_specola();
                                    if(ok) g.lstPezzeSpe.remove(0);
                                    break;
                                case 2: // chiudi pezza
                                    ok = g.macSel.datiPez.chiudi_pezza_specola(true);
                                    break;
                                // Adds a defect of the chosen cause with g.punti; on success it is
                                // listed, and the values and the status box are refreshed.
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
                                // Only open tipo 2 defects are counted, newest first; the
                                // itemSel-th of them is closed, so row 0 is the newest open one.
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
                                        g.macSel.datiPez.lstDifetti.remove(g.selDif);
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
                                // Ends each dispo, then the request. dsr is set to 0 and the list
                                // is cleared, so the next start is a new request, and the shift is
                                // closed and reopened.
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
                                // Every dispo and the request are ended, the change is applied,
                                // and then the request and each dispo are started again. 58
                                // removes one dispo and subtracts its heads (24 - 8 = 16). 56
                                // totals outNew and then copies it into out. 54 copies titoloNew.
                                // 59 sets tipo_kg 0 on the chosen dispo.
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
                                // A manual levata runs only when levata is not automatic; g.num is
                                // the head count. A partial save follows, and the panel is marked
                                // for refresh.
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
                                // Extends the open shift by 60 minutes, for example an end of 840
                                // becomes 900, so the tick closes it an hour later.
                                case 99: // prolunga il turno di 60
                                    g.selTur.fine += 60;
                                    g.aggiorna_dati_turno();
                                    break;
                                // inizio_dsp_fin shows its own toast, so these cases return.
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
                                        // On lineeMaiano the stop's note is added to the title
                                        // shown in the toast.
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
                                // Reprints the last collo of the dispo; if the print fails, it
                                // returns without a toast.
                                case 74: // Ristampa Collo
                                case 98:
                                    if(!g.macSel.stampa_collo(g.macSel.lstDspFin.get(g.indexDsp).nrColloUltimo))
                                        return;
                                    break;
                                // The tare is set on the dispo, and the panel is marked for
                                // refresh.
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
                                // Screen 35's flags choose between deleting, reprinting and
                                // changing the weight of the collo picked in list 85.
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
                                // Changes the cause of a stop from this shift. When it is the stop
                                // still open, the machine row on the server, the status box, the
                                // in-memory stop and the local dati_fermate row are changed as
                                // well.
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
                                // Closing a preparation stop outside the production phase opens
                                // the automatic stop for the current phase's cause (lstFasi[fase -
                                // 1].cau_id, or 0 at phase 0).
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
                                // An orditoio opens the group named by g.num with a new data
                                // record. An incorsatrice asks the server (code 308) when
                                // incNoSubbio is set; otherwise it opens the subbio, marks it
                                // inIncorsatura and, on success, swaps the stop for the phase's
                                // automatic stop.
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
                                // Phase change on an orditoio: going to faseProd takes the subbio
                                // from the first word of the chosen row; going to faseProd + 1
                                // takes subbio and subbiello from the last open phase.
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
                                // Ending a suspension resets the machine to phase 0 and asks at
                                // once for the subbio (list 307) with g.fase at faseProd. An
                                // unknown group returns without a toast.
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
                                // Closes the group or subbio, then closes the stop and opens stop
                                // 0; each step runs only if the one before succeeded.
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
            // Common result toast: text 52 on success, text 67 on failure, followed by the dialog
            // title.
            g.myToast(this, g.nomi[(ok ? 52 : 67)] + " " + YesNoTitle);

        } catch ( Exception ex) {
            g.writeError("Fatal ActivityMain show_YesNo", ex.toString());
            g.myToast(this, ex.toString());
        }
    }



    /**
     * First step of a two-step confirmation. With prm.DomandaDoppia off, esegui_domanda_doppia
     * runs at once. Otherwise a dialog built like show_YesNo asks first, and in the scaled layout
     * Yes leads to esegui_domanda_doppia.
     */
    private void show_YesNo2(final String msg) {
        if (g.prm.DomandaDoppia) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityMain.this);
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
                SpannableStringBuilder ssTitolo = new SpannableStringBuilder(YesNoTitle);
                ssTitolo.setSpan(
                        new RelativeSizeSpan(costanti.dimTitleDialog), // size 3 = 300% the original size
                        0, // start
                        YesNoTitle.length(), // end
                        0
                );
                alertDialogBuilder.setTitle(ssTitolo);

                String text = msg + System.getProperty("line.separator") + g.nomi[50] + " ?";
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
                ssBuilder.setSpan(
                        new RelativeSizeSpan(costanti.dimMsgDialog), // size 3 = 300% the original size
                        0, // start
                        text.length(), // end
                        0
                );
                SpannableStringBuilder btSi = new SpannableStringBuilder(g.nomi[167]);
                btSi.setSpan(
                        new RelativeSizeSpan(costanti.dimBtnDialog), // size 5 = 500% the original size
                        0, // start
                        g.nomi[167].length(), // end
                        0
                );
                SpannableStringBuilder btNo = new SpannableStringBuilder(g.nomi[168]);
                btNo.setSpan(
                        new RelativeSizeSpan(costanti.dimBtnDialog), // size 5 = 500% the original size
                        0, // start
                        g.nomi[168].length(), // end
                        0
                );

                alertDialogBuilder
                        .setMessage(ssBuilder)
                        .setCancelable(false)
                        .setPositiveButton(btSi, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                esegui_domanda_doppia(msg);
                            }
                        })
                        .setNegativeButton(btNo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // Without the double question the pending code is mapped and the single confirmation
            // opens straight away.
            esegui_domanda_doppia(msg);
        }
    }

    /**
     * Maps the code of the first question to the action that show_YesNo then confirms: 814 becomes
     * 813, 816 becomes 815, 817 becomes 7, 818 becomes 22, and 23 stays 23. Any other code does
     * nothing.
     */
    private void esegui_domanda_doppia(String msg) {
        try {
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
    /**
     * Sets indexDsp for the later steps. A dispo with no colli gets a long toast. Otherwise the
     * server is asked for its colli (GET_COLLI with index i) and list 84 opens, returning as 85.
     */
    private void prepara_colli(int i) {
        String message = "";
        clsDatiDspFin dsp = g.macSel.lstDspFin.get(i);
        g.indexDsp = i;

        if (dsp.nrColliTot == 0) {
            message = g.nomi[164]+" "+g.nomi[137]+" "+g.cod_dsp_fin(dsp.rep,dsp.num,dsp.prg);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_COLLI), "", "", String.valueOf(i));

            g.titleLista = g.nomi[214] + " " + g.nomi[137] + " " + g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);

            Intent intent = new Intent(ActivityMain.this, ActivityLista.class);
            intent.putExtra("tipo", 84);
            startActivityForResult(intent, 85);
        }
    }
    /**
     * Sets indexDsp, asks the server for the dispo's controls (GET_CONTROLLI with index i), and
     * opens list 9, which returns as 82.
     */
    private void prepara_controlli(int i) {
        clsDatiDspFin dsp = g.macSel.lstDspFin.get(i);
        g.indexDsp = i;

        g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_CONTROLLI), "", "", String.valueOf(i));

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

            // Local reference to the same singleton as the field.
            globals g = globals.getInstance();
            if (g.isVerbose) g.writeError("apri_turno","inizio minuti "+String.valueOf(myTime));

            Boolean giornoPrima = false;
            Boolean giornoDopo = false;

            // Today's date as text, in the same format as tur.date; it is compared with tur.date
            // as text and parsed for day differences.
            String myDate = g.format_data_ora_meno(g.get_datetime(System.currentTimeMillis(),true,false),true,false);

            String myFormat;
            // formatoData "DDMM" selects day/month/year; any other value selects month/day/year.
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
            // Scans lstTurni in order; daysBetween is reset for each shift.
            for (i = 0; i< g.lstTurni.size(); i++) {
                tur = g.lstTurni.get(i);
                Date date1 = new SimpleDateFormat(myFormat).parse(tur.date);
                difference = date1.getTime()-myDate1.getTime()+date1.getTimezoneOffset()-myDate1.getTimezoneOffset();
                if (g.isVerbose) g.writeError("Time offset ",""+date1.getTimezoneOffset()+" - "+String.valueOf(myDate1.getTimezoneOffset()));
                // Whole hours between the shift's date and today. Days are rounded: 12 h or more
                // gives (h + 12) / 24 days (24 h is 1, 36 h is 2), -12 h or less gives -1, and
                // anything between gives 0.
                hoursBetween=difference/3600000;
                daysBetween = 0;
                if (hoursBetween<=-12) daysBetween = -1;
                if (hoursBetween>= 12) daysBetween = (hoursBetween+12)/24;
                if (g.isVerbose)
                    g.writeError("apri_turno","Turno giorno "+tur.date+" hoursBetween "+
                            String.valueOf(hoursBetween)+
                            " daysbetween "+String.valueOf(daysBetween));

                // A shift across midnight has inizio > fine, for example 22:00 to 06:00 is 1320
                // and 360. Before midnight (now at or after inizio) it matches the shift dated
                // today, or with turno3primo the one dated tomorrow. After midnight (now before
                // fine) it matches the one dated yesterday, or with turno3primo today's.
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
                    // A same-day shift matches today's date with inizio <= now < fine, so 06:00 to
                    // 14:00 covers minutes 360 to 839.
                    if (daysBetween==0 && tur.inizio<=turTime && tur.fine>turTime) {
                        found = true;
                        daysBetween = 0;
                        break;
                    }
                }
                // The scan stops at the first shift dated more than one day ahead, so lstTurni
                // must be in date order.
                if (found || daysBetween>1) break;
            }
            if (found) {
                g.writeError("Turno", "Trovato " + tur.id + " giorno " + tur.date);
                g.writeError("apri_turno", "date1 " + new SimpleDateFormat(myFormat).parse(tur.date) + " myDate1 " + myDate1);
                g.writeError("apri_turno", "inizio " + String.valueOf(tur.inizio) + " fine " + String.valueOf(tur.fine) + " days " + String.valueOf(daysBetween));

                // Found: selTur is set and the periodic-save clock starts now. Each machine,
                // except on lineeMaiano and tipo 4, gets a new shift record with no operator,
                // starting at its current metres when in production.
                g.selTur = tur;
                g.tickUltimoInvioDati = System.currentTimeMillis();
                for (int j = 0; j < g.lstMac.size(); j++) {

                    clsMacchina mac = g.lstMac.get(j);

                    // giornoPrima and giornoDopo stay false in this method, so dayOffset is always
                    // 0.
                    g.selTur.dayOffset = 0;
                    if (giornoPrima) g.selTur.dayOffset = -1;
                    if (giornoDopo) g.selTur.dayOffset = 1;
                    if (!g.prm.lineeMaiano && (mac.tipo != 4)) {
                        mac.datiTur.initDati(mac, System.currentTimeMillis(), tur.id, tur.date, g.selTur.dayOffset, 0, g.descrAddVuoto,
                                g.check_in_prod(mac) ? mac.datiPez.metri : 0);

                        mac.datiTur.inizio_turno(mac, mac.gruppo, false);
                        if (mac==g.macSel) g.aggiorna_dati_turno();
                    }
                }
                g.turniRichiesti = false;
            } else {
                g.selTur=null;
            }
            if (g.isVerbose) g.writeError("apri_turno","fine found "+ found);

            // When the last known shift is less than 5 days ahead, more shifts are requested and
            // turniRichiesti is set. While it is set, which lasts until a shift is found, every
            // call requests again.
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

    /**
     * Ends the open shift of every machine and clears tur_id, so each machine shows as having no
     * shift.
     */
    private void chiudi_turno_tutti(int myTime) {
        try {
            for (int j = 0; j < g.lstMac.size(); j++) {
                    clsMacchina mac = g.lstMac.get(j);
                    if (!mac.datiTur.tur_id.equals("")) {
                        mac.datiTur.fine_turno(true,false);
                        mac.datiTur.tur_id="";
                    }
            }
        } catch (Exception ex) {
            g.writeError("Fatal ActivityMain chiudi_turno_tutti",ex.toString());
        }
    }

    /**
     * With false, each open intervention not flagged noFineTurno is closed and removed on every
     * machine; with true the loop closes nothing.
     */
    private void chiudi_interventi(final Boolean isFineProgramma) {
        try {

            for (int j=0; j<g.lstMac.size(); j++) {
                clsMacchina mac = g.lstMac.get(j);
                for (int i = 0; i < mac.lstInterv.size(); i++) {
                    if (isFineProgramma==false) {
                        g.selInterv = mac.lstInterv.get(i);
                        if (g.selInterv.noFineTurno==false) {
                            g.selInterv.chiudi_intervento(mac);
                            mac.lstInterv.remove(g.selInterv);
                            i--;  // il successivo scala al posto i
                        }
                    }
                }
            }
        } catch (Exception ex) {
            g.writeError("Fatal ActivityMain chiudi_interventi",ex.toString());
        }
    }

    private Boolean test_fnz_abilitata() {
        // prm.noFnzPezza blocks piece functions only while the network is up; offline they stay
        // available.
        if (g.prm.noFnzPezza && networkOk) {
            g.show_msg(this,g.nomi[59],g.itemValue);
            return false;
        } else return true;
    }

    /**
     * Needs scheduled loom pieces; with chk_pezza one of them must also be on the current subbio.
     * In both failing cases text 30 is shown.
     */
    private Boolean test_pezze_tel(Boolean chk_pezza) {
        Boolean h;
        h = true;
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

    /**
     * Needs at least one scheduled specola piece, otherwise text 123.
     */
    private Boolean test_pezze_spe() {
        Boolean h;
        h = g.lstPezzeSpe.size()>0;
        if (h == false) {
            g.show_msg(this,g.nomi[123],g.itemValue);
        }
        return h;
    }

    /**
     * Needs a piece in production; the message is text 39 for a loom and text 86 for other types.
     */
    private Boolean test_pezza_in_prod() {
        Boolean h;
        h = g.check_in_prod(g.macSel);
        if (h == false ) {
            g.show_msg(this,g.nomi[(g.macSel.tipo==1?39:86)],g.itemValue);
        }
        return h;
    }

    /**
     * Needs a dispo in production, otherwise text 128.
     */
    private Boolean test_dsp_in_prod() {
        Boolean h;
        h = g.check_in_prod(g.macSel);
        if (h == false) {
            g.show_msg(this,g.nomi[128],g.itemValue);
        }
        return h;
    }

    /**
     * Needs an open group on an orditoio or an open subbio on an incorsatrice, otherwise text 256.
     */
    private Boolean test_prep_in_prod() {
        Boolean h;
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

    /**
     * Needs an orditoio, otherwise text 59.
     */
    private Boolean test_orditoio() {
        Boolean h;
        h = g.macSel.isOrditoio;
        if (h == false) {
            g.show_msg(this,g.nomi[59],g.itemValue);
        }
        return h;
    }

    /**
     * The chosen row starts with the phase number, then a three-character separator, then the
     * description: "2 - abc" gives fase 2 and fase_descr "abc". Phases after the current one are
     * checked in list order: the chosen one is allowed unless a phase marked sempre comes before
     * it. During insubbiamento the phase just before the current one is allowed while subbi
     * remain.
     */
    private Boolean test_prep_fase() {
        String t[] = g.itemValue.split(" ");
        clsFasiPre fas;
        Boolean insubbiamento = g.macSel.isOrditoio && g.macSel.fase==g.macSel.faseProd+1;

        g.fase=Integer.parseInt(t[0]);
        g.fase_descr=g.itemValue.substring(t[0].length()+3);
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
        return false;
    }



	public Boolean leggi_configurazione() {
		// Apro file configurazione:
		globals g = globals.getInstance();
		String sInputLine;
		File file = new File(g.DB_PATH, costanti.NOME_FILE_MACCHINE);
		// Se il file non esiste lo creo con i valori di default
		if (!file.exists()) {
			scrivi_configurazione();
		}
		try {
			FileReader fr = new FileReader(file.getAbsoluteFile());
			BufferedReader br = new BufferedReader(fr);
			try {
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}

				// Riga 1: lista macchine coinvolte
				g.writeLog("Riga1 Macchine: ", sInputLine);
				// Cerco tipo di macchine controllate
				if (sInputLine.contains(clsMacchina.PREFIX_TELAIO)) {
					// Prefixes are tested in this order: loom (which may also flag specole), then
					// filatura, finissaggio and preparazione. The first match decides tipoMacchine
					// for the whole station.
					g.tipoMacchine = 1;
					g.prefix = clsMacchina.PREFIX_TELAIO;
					if (sInputLine.contains(clsMacchina.PREFIX_SPECOLA)) {
						g.isSpecole = true;
					}
				} else {
					if (sInputLine.contains(clsMacchina.PREFIX_FILATURA)) {
						g.tipoMacchine = 2;
						g.prefix = clsMacchina.PREFIX_FILATURA;
					} else {
						if (sInputLine.contains(clsMacchina.PREFIX_FINISSAGGIO)) {
							g.tipoMacchine = 3;
							g.prefix = clsMacchina.PREFIX_FINISSAGGIO;
						} else {
							if (sInputLine
									.contains(clsMacchina.PREFIX_PREPARAZIONE)) {
								g.tipoMacchine = 4;
								g.prefix = clsMacchina.PREFIX_PREPARAZIONE;
							} else {
								// Questa proprietà deve sempre esserci!!
								br.close();
								fr.close();
								return false;
							}
						}
					}
				}
				g.listaMacchine = sInputLine;
				// Entries are appended to g.macchine without clearing it first.
				String[] mac = sInputLine.split(",");
				for (int i = 0; i < mac.length; i++) {
					g.macchine.add(mac[i]);
				}
				if (g.isSpecole) {
					for (int i = 0; i < mac.length; i++) {
						if (mac[i].startsWith(clsMacchina.PREFIX_SPECOLA)) {
							// The specola code is the first entry starting with the specola
							// prefix, without its first character.
							g.specola = mac[i].substring(1);
							break;
						}
					}
				}

				// Riga 2: connection string
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga2 connString: ", sInputLine);
				g.connString = sInputLine;

				// Riga3: ID SQL Server
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga3 SQLServer id: ", sInputLine);
				g.idSQL = sInputLine;

				// Riga4: password SQL Server
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				// The password is stored, but only asterisks are logged.
				g.writeLog("Riga4 SQLServer pw: ", "***");
				g.pwSQL = sInputLine;

				// Riga5: formato data
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga5 Formato data: ", sInputLine);
				// Upper-cased, so "ddmm" works the same as "DDMM".
				g.formatoData = sInputLine.toUpperCase();

				// Riga6: Lingue abilitate
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga6 Lingue: ", sInputLine);
				g.lingueSel = sInputLine;// per select lingua
				mac = globals.getInstance().lingueSel.split(",");
				// lingua[1] starts at -1 so that a single language leaves the flag hidden; values
				// above 1 become 0. "0,1" gives [0, 1] and "2" gives [0, -1]. A non-numeric entry
				// throws and makes the read return false.
				g.lingua[1] = -1;
				for (int i = 0; i < mac.length; i++) {
					g.lingua[i] = Integer.parseInt(mac[i]);
					if (g.lingua[i] > 1) {
						g.lingua[i] = 0;
					}
				}

				// Riga7: Numero postazione
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return false;
				}
				g.writeLog("Riga7 NrPostazione: ", sInputLine);
				g.nrPostazione = sInputLine;

				// Riga8: tipo di scheda (S = TexInput, M = Moxa, D = Moxa con nome dispositivo)
				g.esisteTexInput = false;
				// Defaults for the optional lines, kept when the file ends early.
				g.chiediPWPerUscire = true;
				g.spostaFineTurno = false;
				g.IOPosition = "";
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return true;
				}
				g.writeLog("Riga8", "Scheda: "+sInputLine);
				// S selects TexInput, M a Moxa board, D a Moxa board with device name; any other
				// letter selects none.
				if (sInputLine.equals("S")) {
					g.esisteTexInput = true;
				}
				if (sInputLine.equals("M")) {
					g.isMoxa = true;
				}
				if (sInputLine.equals("D")) {
					g.isMoxaN = true;
				}// con nome dispositivo

				// Riga9: Richiesta di password per uscire
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return true;
				}
				g.writeLog("Riga9","RichiestaPW per uscire: "+sInputLine);
				// Only "N" turns off the exit password.
				if (sInputLine.equals("N")) {
					g.chiediPWPerUscire = false;
				}

				// Riga10: Spostamento del fine turno di 1 ora 
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return true;
				}
				g.writeLog("Riga10", "FineTurno +1 ora: "+sInputLine);
				// Only "S" allows moving the shift end by an hour.
				if (sInputLine.equals("S")) {
					g.spostaFineTurno = true;
				}

				// Riga11: I/O Position 
				sInputLine = br.readLine();
				if (sInputLine == null) {
					br.close();
					fr.close();
					return true;
				}
				g.writeLog("Riga11", "I/O Position: "+sInputLine);
				// Non contiene richiesta su database?
				if (!sInputLine.contains("SQL")) {
					// A line containing "SQL" leaves IOPosition empty.
					g.IOPosition = sInputLine;
				}
			} catch (Exception e) {
				// Readers are closed on the error path as well; the result is false either way.
				globals.getInstance().writeError("Fatal ActivityMain leggi_configurazione", e.toString());
				try {
					br.close();
					fr.close();
				} catch (Exception ee) {
					return false;
				}
				return false;
			}
			try {
				br.close();
				fr.close();
			} catch (IOException e) {
				globals.getInstance().writeError("Fatal ActivityMain leggi_configurazione", e.toString());
				return false;
			}
		} catch (FileNotFoundException e) {
			globals.getInstance().writeError("Fatal ActivityMain leggi_configurazione", e.toString());
			return false;
		}
		globals.getInstance().writeLog("leggi_configurazione", "true");
		return true;
	}

	public Boolean scrivi_configurazione() {
		globals g = globals.getInstance();
		String sTxt;
		File file = new File(g.DB_PATH, costanti.NOME_FILE_MACCHINE);
		try {
			FileWriter fr = new FileWriter(file.getAbsoluteFile());
			BufferedWriter br = new BufferedWriter(fr);
			sTxt = "N8006,N8007,N8008,N8009";
			br.write(sTxt);
			br.newLine();
			sTxt = "203.0.113.151/Finissaggio;instance=";
			br.write(sTxt);
			br.newLine();
			sTxt = "RDT";
			br.write(sTxt);
			br.newLine();
			sTxt = "<SQL_PASSWORD>";
			br.write(sTxt);
			br.newLine();
			sTxt = "MMDD";
			br.write(sTxt);
			br.newLine();
			sTxt = "0,1";
			br.write(sTxt);
			br.newLine();
			sTxt = "3";
			br.write(sTxt);
			br.newLine();
			sTxt = "N";
			br.write(sTxt);
			br.newLine();
			sTxt = "S";
			br.write(sTxt);
			br.newLine();
			sTxt = "N";
			br.write(sTxt);
			br.newLine();
			// Writers are closed only on the success path.
			br.close();
			fr.close();
			globals.getInstance().writeError("scrivi_configurazione", "Creato file");
		} catch (Exception e) {
			globals.getInstance().writeError("Fatal ActivityMain scrivi_configurazione", e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Machine button handler for types 1, 4 and 5. The view id is the machine's lstMac index. A
	 * machine of another type rebuilds the whole layout; one of the same type only moves the green
	 * highlight. The panels are then refreshed, functions and scheduled pieces reloaded, and the
	 * indicators repainted from resSocket and resTexInput, since a rebuild creates new indicator
	 * views.
	 */
	class MyClickHandlerBtnMac implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				clsMacchina m = g.lstMac.get(id);
				if (m != g.macSel) {
					if (m.tipo != g.macSel.tipo) {
						g.macSel = m;
						// Ricostruisco layout:
						layout.removeAllViews();
						// The rebuild uses the new macSel, so the panel matches its type.
						crea_dati_base(false);
						crea_layout();
					} else {
						// Cambiamo macchina nello stesso tipo
						btnMacchina[g.macSel.indice]
								.setBackgroundColor(android.graphics.Color.YELLOW);
						btnMacchina[id]
								.setBackgroundColor(android.graphics.Color.GREEN);
						g.macSel = m;
						// A preparation machine may be an orditoio or an incorsatrice, so its
						// lavorazione caption is set again.
						if (m.tipo == 4) {
							set_lbl_prep();
						}
					}
					g.aggiorna_interventi();
					g.aggiorna_dati_turno();
					g.aggiorna_dati_variabili();
					g.aggiorna_dati_PezDsp();
					MySQLiteHelper.carica_funzioni();
					MySQLiteHelper.carica_pezze_sched_sel();
					imgSocket.setImageResource(resSocket);
					set_img_TexInput(resTexInput);
				}
			} catch (Exception e) {
				globals.getInstance().writeError("Fatal ActivityMain MyClickHandlerBtnMac", e.toString());
			}
		}
	}


	/********************** Funzioni evento click *********************************************************************/
	class MyClickHandler implements View.OnClickListener {
		/**
		 * Shared click handler keyed by view id. Help, exit (input 50), the metres pencil (30),
		 * the configuration file (49) and the btnMaiano cancel act at once. The language button,
		 * the specola utility (mapped to BTN_DIFETTO after a piece check) and any other button
		 * open the list activity, with the id as both list type and request code, titled with the
		 * button text.
		 */
		@Override
		public void onClick(View v) {
			int id = -1;
			try {
				id = v.getId();
				if (id == -1) {
					g.writeError("MyClickHandler", "No id");
				} else {
					if (id == costanti.BTN_HELP) {
						startActivity(new Intent(ActivityMain.this, ActivityHelp.class));
						return;
					}
					if (id == costanti.BTN_LINGUA) {
						g.titleLista = "Selezione lingua";
					} else {
						if (id == costanti.BTN_UTILITA && g.macSel != null && g.macSel.tipo == 5) {
							if (!test_pezza_in_prod()) {
								return;
							}
							id = costanti.BTN_DIFETTO;
						} else {
							if (id == costanti.BTN_USCITA) {
								Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
								i.putExtra("titolo", g.nomi[10]);
								i.putExtra("tipo", String.valueOf(50));
								startActivity(i);
								return;
							} else {
								if (id == costanti.BTN_MT_DSP_FIN) {
									Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
									i.putExtra("titolo", g.nomi[243]);// Cambio stato macchina
									i.putExtra("tipo", String.valueOf(30));
									startActivity(i);
									return;
								} else {
									if (id == costanti.UTI_FILECONFIG) {
										Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
										i.putExtra("titolo", g.itemValue);
										i.putExtra("tipo", String.valueOf(49));
										startActivity(i);
										return;
									} else {
										if (id == costanti.BTN_MAIANO) {
											// Cancels the pending automatic close and hides the
											// warning; it can come back at the next multiple of 8
											// minutes.
											handlerTurnoMaiano.removeCallbacks(runnableTurnoMaiano);
											btnMaiano.setVisibility(View.INVISIBLE);
											return;
										}
									}
								}
							}
							// Only buttons reach this cast; the language flag is an ImageView and
							// was handled above.
							Button btn = (Button) v;
							g.titleLista = (String) btn.getText();
						}
					}
					Intent i = new Intent(ActivityMain.this, ActivityLista.class);
					i.putExtra("tipo", id);
					ActivityMain.this.startActivityForResult(i, id);
				}
			} catch (Exception e) {
				globals.getInstance().writeError("Fatal ActivityMain MyClickHandler", e.toString());
			}
		}
	}



	// E' la funzione "Informazioni tare":
	class MyClickHandlerInfoTare implements View.OnClickListener {
		/**
		 * Needs at least one dispo and an open shift. One dispo opens tare input 31 (request 94)
		 * directly; several go through the chooser (type 16, request 77). YesNoTitle is preset for
		 * the confirmation.
		 */
		@Override
		public void onClick(View v) {
			if (g.macSel.lstDspFin.size() != 0 && !g.macSel.datiTur.tur_id.equals("")) {
				Intent i = new Intent(ActivityMain.this, ActivityFunzioni.class);
				i.putExtra("titolo", g.nomi[245]);
				g.itemValue = g.nomi[245];
				YesNoTitle = g.itemValue;
				if (g.macSel.lstDspFin.size() == 1) {
					// Un solo dispositivo: uso il primo
					g.indexDsp = 0;
					i.putExtra("tipo", String.valueOf(31));
					ActivityMain.this.startActivityForResult(i, 94);
				} else {
					// Selezione dispositivo
					i.putExtra("tipo", String.valueOf(16));
					ActivityMain.this.startActivityForResult(i, 77);
				}
			}
		}
	};


	/**
	 * Opens the stops list only while a shift is open and it has stops or one is open now. The
	 * server is asked for the shift's stops first, then list 79 opens, returning as 80.
	 */
	class MyClickHandlerVisFermate implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Carico e mostro la lista delle fermate del turno
			if (!g.macSel.datiTur.tur_id.equals("")) {
				if (g.macSel.datiTur.nFer!=0 || g.macSel.datiFer.id != g.stato_marcia) {
					g.esegui_query(g.macSel.macchina, "", String.valueOf(costanti.GET_FERMATE_TURNO), "", "");
					g.titleLista = g.nomi[79];//Tipi di fermata
					Intent i = new Intent(ActivityMain.this, ActivityLista.class);
					i.putExtra("tipo", 79); 
					startActivityForResult(i, 80);
				}
			}
		}
	}
}
