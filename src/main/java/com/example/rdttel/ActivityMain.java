package com.example.rdttel;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Many widgets and flags are public static, so other classes can read or change them directly
 * without holding this activity.
 */
public class ActivityMain extends ActionBarActivity {
    /**
     * Static, so it holds whatever was last assigned and is null until then.
     */
    public static Context mContext;

    /**
     * Not final and with no initializer, so it stays null until assigned.
     */
    String ACTION_USB_PERMISSION;
    private static final int ORE_MINIMO_TURNO_MAIANO = 8;
    private static final int MINUTI_MINIMO_TURNO_MAIANO = 8;
    private static final int MINUTI_TIMEOUT_TURNO_MAIANO = 10;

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
    public static TextView lblPartita;
    public static TextView lblGrRocca;
    public static TextView lblLavoraz;
    public static TextView lblFine;
    private TextView lblArtCol;
    private TextView txtConfig;
    private TextView txtDataOra;
    private TextView txtRecordDaTx;
    private TextView txtTCPIP;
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
    public static EditText txtBarcode;
    public static TextView txtAdd;
    private ImageView imgLingua;
    public static ImageView imgMtFin;
    private ImageView imgSplash;
    /**
     * Fixed at four slots, indices 0 to 3; unassigned slots stay null.
     */
    public static Button[] btnMacchina = new Button[4];
    private Button btnMaiano;
    public static Button btnHelp;
    private Button btnFunzioni;
    private Button btnUtilita;
    private Button btnEmulatore;

    globals g;
    RelativeLayout layout;
    private int resSocket;
    private int resTexInput;
    private clsCollo col;
    private long millisTurno;
    /**
     * Static boxed flags start at the values given here and keep their last value for as long as
     * the class stays loaded.
     */
    public static Boolean updateNrTx = false;

    public static Handler exitHandler;

    public static Boolean updateConnessione = true;
    public static Boolean updateDaConfigurare = false;
    private static Boolean networkOk = true;

    public static Boolean displayToast = false;
    public static String msgToast;

    /**
     * Also fixed at four slots, the same length as btnMacchina.
     */
    public static TextView[] txtStato = new TextView[4];

    private Boolean isBarcode = false;
    private ImageView imgSocket = null;
    private ImageView imgTexInput = null;
    private ImageView imgDaConfigurare = null;
    Demo USBDemo = null;

    /**
     * Declared final without an initializer, so Java requires every constructor to assign it
     * exactly once before it can be read.
     */
    private final int intervalI;
    private Handler handlerI;
    private Runnable runnableI;
    private Handler handlerMoxa;
    private Runnable runnableMoxa;

    /**
     * Also a blank final; every constructor must set it exactly once.
     */
    private final int intervalTurnoCheck;
    private Handler handlerTurnoCheck;
    private Runnable runnableTurnoCheck;

    private Handler handlerTurnoMaiano;
    private Runnable runnableTurnoMaiano;
    /**
     * Also a blank final; every constructor must set it exactly once.
     */
    private final int intervalTurno;
    private Handler handlerTurno;
    private Runnable runnableTurno;

    String YesNoTitle;
    PendingIntent mPermissionIntent;
    UsbManager myUsbManager;
    UsbDevice device;
    SuperUser cmd;

}
