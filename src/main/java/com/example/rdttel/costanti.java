/*
 * Gathers the shared codes of the com.example.rdttel package in one place: command codes (CMD_),
 * function codes (FNZ_), message values (MSG_), button ids (BTN_), per-station counts and start
 * values (NR_, START_MSG_, OFFSET_), utility and emulator codes (UTI_, EMU_) and notice codes
 * (SEGNALAZ_). It also holds a few Boolean flags and some file, size and display settings. Every
 * member is static and final, so callers read them through the class name and need no instance.
 * Only the CMD_ codes are public; every other member has package access. Numbers repeat within and
 * across prefixes, so a bare value names a constant only together with the code that reads it.
 */
package com.example.rdttel;

/**
 * Holds constants only. The int and String fields with literal initializers are compile-time
 * constants, which javac copies into every class that reads them. A changed value here therefore
 * reaches another class only once that class is recompiled as well.
 */
public class costanti {
    /**
     * Lowest CMD_ value. These command codes are public, so code outside the package can use them
     * too.
     */
    public static final int CMD_SINCRONIZZA_DATA_ORA = 0;

    public static final int CMD_ANAG_PARAMETRI = 1;
   
    /**
     * At 999 and 998 these two sit far above every other CMD_ code, so declaring them inside the
     * CMD_ANAG_ list leaves its run unbroken: PARAMETRI is 1, and TELAIO through PEZZE take 2 to
     * 11 with no gap.
     */
    public static final int CMD_ANAGRAFICHE = 999;
    public static final int CMD_PROPAGA_ADDETTO = 998;
    public static final int CMD_ANAG_TELAIO = 2;
    public static final int CMD_ANAG_TURNI = 3;
    public static final int CMD_ANAG_ADDETTI = 4;
    public static final int CMD_ANAG_GIORNI_PARTICOLARI = 5;
    public static final int CMD_ANAG_CAU_FER = 6;
    public static final int CMD_ANAG_SOT_FER = 7;
    public static final int CMD_ANAG_CAU_INT = 8;
    public static final int CMD_ANAG_SOT_INT = 9;
    public static final int CMD_ANAG_INPROD = 10;
    public static final int CMD_ANAG_PEZZE = 11;
    /**
     * 20 lies above the highest CMD_ANAG_ code (11) and just below CMD_INIZ_FER (21), the lowest
     * of the event codes that follow.
     */
    public static final int CMD_ANAG_ULTIMO_CMD = 20;

    public static final int CMD_ANAGRAFICA_OK = 95;

    /**
     * In this block each start/end pair differs by exactly one, with the start code lower: FER
     * 21/22, TUR 23/24, INT 25/26, PEZ_TEL 31/32, ATTREZZ 34/35, PEZ_SPE 41/42, DIF 43/44, TUR_SPE
     * 47/48. The declaration order does not follow the numbers.
     */
    public static final int CMD_INIZIO_ATTREZZ = 34;
    public static final int CMD_FINE_ATTREZZ = 35;
    public static final int CMD_PART_TRA = 33;
    public static final int CMD_DENSTRAMA = 36;
    public static final int CMD_INIZ_PEZ_TEL = 31;
    public static final int CMD_FINE_PEZ_TEL = 32;
    public static final int CMD_FINE_PEZ_SPE = 42;
    public static final int CMD_INIZ_PEZ_SPE = 41;
    public static final int CMD_INIZ_DIF = 43;
    public static final int CMD_FINE_DIF = 44;
    public static final int CMD_INIZ_INT = 25;
    public static final int CMD_FINE_INT = 26;
    public static final int CMD_DIF_CANCELLA = 45;
    public static final int CMD_DIF_MODIFICA = 46;
    public static final int CMD_INIZ_TUR_SPE = 47;
    public static final int CMD_FINE_TUR_SPE = 48;
    public static final int CMD_INIZ_TUR = 23;
    public static final int CMD_FINE_TUR = 24;
    public static final int CMD_INIZ_FER = 21;
    public static final int CMD_FINE_FER = 22;
    public static final int CMD_CHNG_FER = 27;
    public static final int CMD_CHNG_ADD_TUR = 28;

    /**
     * Start/end pairs here also differ by one, with the start code lower: DSP_FIN 70/71, RIC_FIL
     * 50/51, DSP_FIL 52/53, CAR_FIN 73/74, SOSP 67/68. CMD_FINE_DSP_FIL1 takes 58, away from the
     * 52/53 pair.
     */
    public static final int CMD_INIZ_DSP_FIN = 70;
    public static final int CMD_FINE_DSP_FIN = 71;
    public static final int CMD_INIZ_PEZ_FIN = 72;
    public static final int CMD_INIZ_RIC_FIL = 50;
    public static final int CMD_INIZ_DSP_FIL = 52;
    public static final int CMD_FINE_DSP_FIL = 53;
    public static final int CMD_FINE_DSP_FIL1 = 58;
    public static final int CMD_FINE_RIC_FIL = 51;
    public static final int CMD_INIZ_CAR_FIN = 73;
    public static final int CMD_FINE_CAR_FIN = 74;
    public static final int CMD_INIZ_SOSP = 67;
    public static final int CMD_FINE_SOSP = 68;
    public static final int CMD_INIZ_GRP_PRE = 65;
    public static final int CMD_NUOVA_FASE = 66;
    public static final int CMD_PESO = 76;
    public static final int CMD_TARA = 75;

    /**
     * Each "1" variant is its base code plus one: MODIF_TITOLO 54/55, MODIF_TESTE 56/57, LEVATA
     * 60/61, PESOROCCA 62/63.
     */
    public static final int CMD_MODIF_TITOLO = 54;
    public static final int CMD_MODIF_TITOLO1 = 55;
    public static final int CMD_MODIF_TESTE = 56;
    public static final int CMD_MODIF_TESTE1 = 57;

    public static final int CMD_LEVATA = 60 ;
    public static final int CMD_LEVATA1 = 61 ;

    public static final int CMD_PESOROCCA = 62;
    public static final int CMD_PESOROCCA1 = 63;
    public static final int CMD_PRODUZ_VALIDA = 59 ;
    public static final int CMD_CANCELLA_SUBBIO = 92;
    public static final int CMD_SOSPENDI_SUBBIO = 91;
    public static final int CMD_PROPAGA_INIZ_TUR = 93;
    public static final int CMD_PROPAGA_CAMBIO_ADD = 94;
    /**
     * CMD_SERVER_INIZIO has the same value as CMD_SOSPENDI_SUBBIO (91), and CMD_SERVER_FINE the
     * same as CMD_PROPAGA_CAMBIO_ADD (94). A Java switch accepts one case label per value, so only
     * one name from each pair can be a label in a given switch, and a received 91 or 94 matches
     * both names.
     */
    public static final int CMD_SERVER_INIZIO = 91;
    public static final int CMD_SERVER_FINE = 94;

    /**
     * CMD_NUMERO_2 (100) is the highest CMD_ code apart from 998 and 999. CMD_SERVEROK repeats
     * CMD_SEGNALAZIONE's value 99, so the same switch rule applies to that pair.
     */
    public static final int CMD_NUMERO_2 = 100;
    public static final int CMD_RIPETI = 98;
    public static final int CMD_SEGNALAZIONE = 99;
    public static final int CMD_SERVEROK = 99;

    /**
     * Constants from here on have package access. FNZ_ codes reuse small values heavily: for
     * example, 4 is held by six of them, and the value alone does not tell them apart.
     */
    static final int FNZ_TURNO = 0;
    static final int FNZ_FERMATA = 1;
    static final int FNZ_PEZZA_IN_PROD =6;
    static final int FNZ_DSP_NUM=103;

    static final String IP_BILANCIA_MAIANO = "10.11.45." ;
    static final String IP_MOXA_OLMETEX = "192.168.100.";

    /**
     * VERSIONE_SW, SET_PEZ_SDP and GET_PEZ_SDP take 197 to 199 in a row. The GET_ codes that
     * follow take 401 to 405, declared out of numeric order with 403 last.
     */
    static final int VERSIONE_SW = 197;
    static final int SET_PEZ_SDP = 198;
    static final int GET_PEZ_SDP = 199;
    static final int GET_COLLI = 401;
    static final int GET_CONTROLLI = 402;

    static final int GET_COLLO_MIN_MAX = 404;
    static final int GET_TURNO_APERTO = 405;
    static final int GET_FERMATE_TURNO = 403;

    static final int OPEN_MODBUS = 500;
    static final int READ_MODBUS = 501;
    static final int FNZ_LEVATA = 9 ;
    static final int FNZ_PESO = 95;
    static final int FNZ_PESO1 = 96;

    static final int FNZ_TARA = 94 ;
    static final int FNZ_TARA1 = 77 ;

    /**
     * 6 is shared by four FNZ_ constants (FNZ_PEZZA_IN_PROD, FNZ_CAMBIO_TESTE, FNZ_INIZIO_CAR_USC,
     * FNZ_FINE_GRUPPO) and 9 by three (FNZ_LEVATA, FNZ_CONTROLLI, FNZ_NUOVO_SUBBIO), so any switch
     * over FNZ_ codes can carry only one name per value.
     */
    static final int FNZ_CAMBIO_TESTE = 6 ;

    static final int FNZ_DENSITATRAMA = 23 ;
    static final int FNZ_DENSITATRAMA1 = 821 ;
    static final int FNZ_FINE_CAR_USC = 7 ;
    static final int FNZ_INIZIO_CAR_USC = 6 ;
    static final int FNZ_SDOPPIAMENTO = 22 ;
    static final int FNZ_SDOPPIAMENTO2 = 818 ;
    static final int FNZ_SDOPPIAMENTO_MT = 819 ;
    static final int FNZ_SDOPPIAMENTO_MT1 = 820 ;

    /**
     * Taken together, the FNZ_ codes here and further down fill 74 through 90 with one constant
     * each, from FNZ_RISTAMPA_CARTELLINO1 (74) to FNZ_LAVORAZ_FIN (90). The CONTROLLI and COLLI
     * variants take 82 to 89.
     */
    static final int FNZ_CONTROLLI = 9 ;
    static final int FNZ_CONTROLLI1 = 88 ;
    static final int FNZ_CONTROLLI2 = 89 ;
    static final int FNZ_CONTROLLI_MOD = 82 ;
    static final int FNZ_CONTROLLI_MOD1 = 83 ;

    static final int FNZ_COLLI = 84 ;
    static final int FNZ_COLLI_MOD = 85 ;
    static final int FNZ_COLLI_MOD1 = 86 ;
    static final int FNZ_COLLI_MOD2 = 87 ;

    static final int FNZ_CAMBIO_PEZZA = 5 ;
    static final int FNZ_INIZIO_INTERVENTO = 2 ;
    static final int FNZ_FINE_INTERVENTO = 3 ;

    static final int FNZ_INIZIO_PEZZA = 1 ;
    static final int FNZ_FINE_PEZZA = 7 ;
    static final int FNZ_FINE_PEZZA_SPE = 2 ;

    static final int FNZ_INIZIO_GRUPPO = 4 ;
    static final int FNZ_FINE_GRUPPO = 6 ;
    static final int FNZ_GRUPPI_SOSPESI = 8 ;
    /**
     * 8 is shared by FNZ_GRUPPI_SOSPESI, FNZ_VIS_CARRELLO and FNZ_PRODUZ_VALIDA, and 10 by
     * FNZ_PACKINGLIST and FNZ_PESOROCCA below.
     */
    static final int FNZ_VIS_CARRELLO = 8 ;
    static final int FNZ_PRODUZ_VALIDA = 8 ;
    static final int FNZ_NUOVO_SUBBIO = 9 ;
    static final int FNZ_PACKINGLIST = 10 ;
    static final int FNZ_PESOROCCA = 10 ;

    static final int FNZ_PARTITE_TRAMA = 20 ;
    static final int FNZ_TIRELLA = 21 ;
    static final int FNZ_MODIFICA_TITOLO = 7 ;
    static final int FNZ_NUOVA_FASE = 5 ;

    /**
     * The eight FNZ_PREP_ codes fill 301 to 308 with one each, declared out of numeric order.
     */
    static final int FNZ_PREP_INIZIO_GRUPPO = 301 ;
    static final int FNZ_PREP_FINE_GRUPPO = 306 ;
    static final int FNZ_PREP_INIZIO_SOSP = 304 ;
    static final int FNZ_PREP_FINE_SOSP = 305 ;
    static final int FNZ_PREP_SUBBI_IN_PROD = 302 ;
    static final int FNZ_PREP_SUBBI_DA_ORDIRE = 307 ;
    static final int FNZ_PREP_NUOVA_FASE = 303 ;
    static final int FNZ_PREP_NUOVO_SUBBIO = 308 ;

    static final int FNZ_PER_MAIANO = 4 ;
    static final int FNZ_DIF_FINE = 3 ;
    static final int FNZ_INIZIO_SUBBIO = 4 ;
    /**
     * Together with FNZ_SDOPPIAMENTO2, FNZ_SDOPPIAMENTO_MT, FNZ_SDOPPIAMENTO_MT1 and
     * FNZ_DENSITATRAMA1 above, the codes from here to FNZ_FINE_PEZZA2 fill 810 to 821 with exactly
     * one constant each.
     */
    static final int FNZ_FINE_SUBBIO = 810 ;
    static final int FNZ_SUBBIO_PEZZE = 811 ;
    static final int FNZ_SUBBI_INIZIO_SUBBIO = 812 ;
    static final int FNZ_PEZZE_CAMBIO_PEZZA = 813 ;
    static final int FNZ_PEZZE_CAMBIO_PEZZA2 = 814 ;
    static final int FNZ_PEZZE_INIZIO_SUBBIO = 815 ;
    static final int FNZ_PEZZE_INIZIO_SUBBIO2 = 816 ;
    static final int FNZ_FINE_PEZZA2 = 817 ;

    static final int FNZ_NOPRNTCOLLO = 11 ;
    static final int FNZ_NOPRNTCOLLO1 = 75 ;
    static final int FNZ_NOPRNTPLCLIENTE = 12 ;
    static final int FNZ_NOPRNTPLCLIENTE1 = 76 ;
    static final int FNZ_PACKINGLIST1 = 78 ;
    static final int FNZ_FILE_LOG = 107 ;
    static final int FNZ_DIF_CANCELLA = 4 ;
    static final int FNZ_DIF_MODIFICA = 5 ;
    static final int FNZ_DIF_CAU_MOD = 115 ;
    static final int FNZ_DIFETTO_FIN = 97 ;
    static final int FNZ_INIZIO_DSP_FIN = 4 ;
    static final int FNZ_FINE_DSP_FIN = 5 ;
    static final int FNZ_FINE_DSP_FIN0 = 92 ;
    static final int FNZ_FINE_DSP_FIN1 = 93 ;
    static final int FNZ_INIZIO_DSP_FIL = 4 ;
    static final int FNZ_FINE_DSP_FIL = 5 ;
    static final int FNZ_FIN_ALTERNATIVE = 245 ;

    static final int FNZ_INIZIO_SOSP = 7 ;
    static final int FNZ_FERMATA_MOD = 80 ;
    static final int FNZ_FERMATA_MOD1 = 81 ;
    static final int FNZ_FERMATE_TURNO = 79 ;
    static final int FNZ_LAVORAZ_FIN = 90 ;
    static final int FNZ_RISTAMPA_CARTELLINO = 98 ;
    static final int FNZ_RISTAMPA_CARTELLINO1 = 74 ;
    static final int FNZ_SPOSTA_FINE_TURNO = 99 ;

    /**
     * FNZ_ values 100 to 107 are each taken once. 103 is FNZ_DSP_NUM and 107 is FNZ_FILE_LOG, both
     * declared earlier in the class.
     */
    static final int FNZ_ADD_INT = 100 ;
    static final int FNZ_CAU_INT = 101 ;
    static final int FNZ_SOT_INT = 102 ;
    static final int FNZ_VIS_CAR = 104 ;
    static final int FNZ_FIN_INT = 105 ;
    static final int FNZ_S_N_TIR = 106 ;

    /**
     * KG_FINE_DSP_FIL has no FNZ_ prefix but continues this 201 to 205 group. No constant of the
     * group takes 203.
     */
    static final int FNZ_TROVA_DSP = 201;
    static final int FNZ_SEL_DSP_FIN =204;
    static final int FNZ_SEL_DSP_FIL = 202;
    static final int KG_FINE_DSP_FIL = 205;

    static final int FNZ_MACCHINE = 180 ;
    static final int FNZ_MAC_TESSITURA = 181 ;
    static final int FNZ_MAC_FINISSAGGIO = 182 ;
    static final int FNZ_MAC_PREPARAZIONE = 183 ;

    static final int FNZ_PW_TURNO = 170 ;
    static final int FNZ_PW_INIZ_INT = 171 ;
    static final int FNZ_PW_FINE_INT = 172 ;

    /**
     * HELP has the same value as FNZ_MACCHINE (180), and HELP_FIL the same as MSG_HELP_MT_PD
     * (215). A number from one of these groups therefore cannot be matched to the other group by
     * value alone.
     */
    static final int HELP = 180;
    static final int HELP_FIL = 215;
    static final int HELP_TEL = 186;

    /**
     * MSG_ values lie between 0 (MSG_INIZIO_FINE_TURNO) and 301 (MSG_NR_TESTE), and the
     * declaration order does not follow the numbers.
     */
    static final int MSG_NO_CONN = 65;
    static final int MSG_TIRELLA = 21;
    static final int MSG_VARIANTE = 73;
    static final int MSG_SUBBIO = 71;
    static final int MSG_PEZZA = 70;
    static final int MSG_ARTICOLO = 72;
    static final int MSG_INIZIO_SUBBIO = 4;
    static final int MSG_METRI = 74;
    static final int MSG_TELAIO = 75;
    static final int MSG_ADDETTO = 77;
    static final int MSG_TURNO = 76;
    static final int MSG_USCITA = 10;
    static final int MSG_UTILITA = 42;
    static final int MSG_FUNZIONI = 41;
    static final int MSG_VEL = 36;
    static final int MSG_FNZ_NON_ABILITATA = 59;
    static final int MSG_CAUSALE_FERMATA = 1;
    static final int MSG_ESCI = 53;
    static final int MSG_CONFERMI = 50;
    static final int MSG_EMULATORE = 43;
    static final int MSG_IO_POSITION = 210;

    static final int MSG_NO_SUBBI_DA_ORDIRE = 280;
    static final int MSG_NUOVO_SUBBIO= 279;
    static final int MSG_NO_PEZZA_IN_PROD = 39;
    static final int MSG_NO_PEZZA_IN_ANAL = 86;
    static final int MSG_BATTUTE_MARCIA = 175;
    static final int MSG_SEGNALI = 176;
    static final int MSG_MIN_INVIO_DATI = 172;
    static final int MSG_MIN_PER_DICH = 173;
    static final int MSG_MIN_NON_COD = 174;
    static final int MSG_FINE_SUBBIO = 177;
    static final int MSG_CHECKLAVPRIMA = 178 ;
    static final int MSG_ORDITO = 179;

    static final int MSG_INT_APERTI = 37;
    static final int MSG_INT_APERTO = 113;
    static final int MSG_FERMATE = 79;
    static final int MSG_COD_SDOPP = 58;
    static final int MSG_CHIUSURA = 27;
    static final int MSG_MT_X_SDOPP = 170;
    static final int MSG_CANCELLATO = 80;
    static final int MSG_TRAME = 54;
    static final int MSG_TRAMA = 57;
    static final int MSG_PERC_METRI_SUP = 169;
    static final int MSG_TUR_NON_APERTO = 31;
    static final int MSG_PEZZE_MULTIPLE = 171;
    static final int MSG_NO_PEZZE_SCHED = 30;
    static final int MSG_FINE_TUR = 33;
    static final int MSG_PEZZE_SCHED = 15;
    static final int MSG_INIZIO_TUR = 32;
    /**
     * MSG_LINGUA_START and MSG_LINGUA_END are 90 and 91. Counting both ends gives 91 - 90 + 1 = 2,
     * the same as NR_LINGUE.
     */
    static final int MSG_LINGUA_START = 90;
    static final int MSG_LINGUA_END = 91;
    static final int MSG_SOSPESO = 81;
    static final int MSG_SUBBIO_IN_PROD = 38;
    static final int MSG_PEZZA_IN_PROD = 14;
    static final int MSG_INGRESSI = 87;
    static final int MSG_CAMBIOPARTITA = 240;
    static final int MSG_FATT_PROD = 241;
    static final int MSG_CAMBIA_METRI = 243;
    static final int MSG_FILI_DM = 56;
    static final int MSG_CONTATORI = 88;
    static final int MSG_USB_ERROR = 66;
    static final int MSG_NO_MULTIDISPO = 291;
    static final int MSG_ENCODER = 89;
    static final int MSG_INIZ_INT = 34;
    static final int MSG_DIFETTO = 85;
    static final int MSG_ATTESA_CONFIG = 84;
    static final int MSG_KO = 67;
    static final int MSG_SOSP_SUBBIO = 83;
    static final int MSG_SEZFRAZ = 290;
    static final int MSG_COLORE = 200;
    static final int MSG_CAMPIONATURA = 207;
    static final int MSG_DSP_IN_TRANSITO = 208;
    static final int MSG_TEST_TUTTI = 209;
    static final int MSG_TESTE = 206;
    static final int MSG_DA = 203;
    static final int MSG_NON_DA_LAV = 205;
    static final int MSG_TITOLO = 202;
    static final int MSG_MODIF_TITOLO = 227;
    static final int MSG_DISPOSIZIONE = 132;
    static final int MSG_ART = 40;
    static final int MSG_VAR = 47;
    static final int MSG_SUB = 48;
    static final int MSG_CONTIGIRO = 98;
    static final int MSG_MAC_LEN = 97;

    static final String PATH_SCREENSHOT = "/mnt/sdcard/Pictures/Screenshots";
    static final int MSG_LISTA_MAC = 129;

    static final int MSG_DIFETTI = 69;
    static final int MSG_MMGIRO = 99;
    static final int MSG_TRAMA_AUS = 64;
    static final int MSG_LEVATA = 233;
    static final int MSG_MARCIA = 60;
    static final int MSG_STOP_MANUALE = 61;
    static final int MSG_GRROCCA = 230;
    static final int MSG_STESSO_ARTVAR = 55;
    static final int MSG_DENS = 45;
    static final int MSG_METRI_SDOPPIAMENTO = 51;
    static final int MSG_OK = 52;
    static final int MSG_MT = 49;
    static final int MSG_UP = 25;
    static final int MSG_DOWN = 24;
    static final int MSG_CLASSIFICA = 29;
    static final int MSG_PASSWORD = 119;
    static final int MSG_PT = 28;

    static final int MSG_NO_DIF_APERTI = 125;
    static final int MSG_DIF_APERTO = 126;
    static final int MSG_PEZZE = 44;
    static final int MSG_ALTRI_DIF = 108;
    static final int MSG_MODIFICA_DIF = 105;
    static final int MSG_INIZIO_PEZZA = 46;

    static final int MSG_INIZIO_FINE_TURNO = 0;
    static final int MSG_PEZZA_IN_ANAL = 124;
    static final int MSG_NO_PEZZE_ANAL = 123;
    static final int MSG_FILI = 96;
    static final int MSG_CONFIG_DATA =  163;

    static final int MSG_CANCELLAZIONE = 82;
    static final int MSG_DEL = 104;

    static final int MSG_SEC_LEV = 237;
    static final int MSG_GRUPPO = 289 ;

    static final int MSG_NO_DIFETTO = 127;

    static final int MSG_RIGO = 136;
    static final int MSG_CAR_USC = 134;
    static final int MSG_ERR_CAR_USC = 135;

    static final int MSG_ERR_BARCODE = 109;
    static final int MSG_MACCHINA = 110;
    static final int MSG_ATTENZIONE = 111;
    static final int MSG_PEZZE_DA_TESSERE= 112;
    static final int MSG_SUBBI_DA_ORDIRE = 281;

    static final int MSG_RESE = 78;
    static final int MSG_RESAINDCOM = 190;
    static final int MSG_RESA = 191;

    static final int MSG_FINE = 115;
    static final int MSG_ATTENDERE = 117;

    static final int MSG_CAR_NON_ESISTE = 158;
    static final int MSG_CAR_SENZA_DSP = 157;

    static final int MSG_FINE_MANUALE= 26;
    static final int MSG_FASI_DA_FARE= 265;

    static final int MSG_LEVATA_RITORCITOIO = 229;
    static final int MSG_LEVATA_UNICA = 299;

    static final int MSG_LORDO = 213 ;
    static final int MSG_LASTRE = 211 ;
    static final int MSG_COLLI = 214 ;
    static final int MSG_COLLO = 244 ;
    static final int MSG_COLLO_MODIFICA = 286 ;

    static final int MSG_ROTT_ING = 234;
    static final int MSG_ROTT_USC = 235;
    static final int MSG_SEC_FTL = 238;

    static final int MSG_ERRATA = 118;

    static final int MSG_FERMATA_MOD =285;
    static final int MSG_CONTROLLI = 283;
    static final int MSG_CONTROLLO_MOD = 284;

    static final int MSG_NETTO = 212;
    static final int MSG_COEFF = 236;
    static final int MSG_TESTE_FINITE = 219;

    static final int MSG_CAMPION_OFF = 242;
    static final int MSG_TARA = 245;
    static final int MSG_PESO = 246;

    static final int MSG_NR_TESTA_INIZIALE = 294 ;
    static final int MSG_TESTE_SOVRAPPOSTE = 297 ;
    static final int MSG_RILAVORAZIONE = 138;

    static final int MSG_LAVORAZIONE = 131;
    static final int MSG_ARTCOL = 130;

    static final int MSG_DISPO_IN_LAV = 159;

    static final int MSG_SCHEDA = 298;
    static final int MSG_LOG_CANCELLATO = 160;


    static final int MSG_HELP_STOP_TEL = 189;
    static final int MSG_HELP_STOP_FIL = 218;
    static final int MSG_HELP_MT_PD = 215;
    static final int MSG_HELP_KG_PD = 217;

    static final int MSG_POSTAZIONE = 288;
    static final int MSG_SUBBI_IN_PROD = 269;

    static final int MSG_GRP_NON_ESISTE = 266 ;
    static final int MSG_GRP_IN_PROD = 260 ;
    static final int MSG_GRP_SALDATO = 267 ;
    static final int MSG_RIROCCATRICE = 295 ;

    static final int MSG_SUBBI = 268 ;
    static final int MSG_ANNULLATA = 292 ;
    static final int MSG_GRP_NON_SOSP = 261 ;
    static final int MSG_GRP_SOSP = 262 ;

    static final int MSG_RITORCITOIO = 296 ;

    static final int MSG_FINE_GRUPPO = 276 ;

    static final int MSG_A = 204 ;

    static final int MSG_NO_GRP_SOSP = 253 ;
    static final int MSG_DSP_SALDATA = 151;
    static final int MSG_DSP_NON_ESISTE = 152;
    static final int MSG_DSP_NON_SALDATA = 165;
    static final int MSG_DSP = 137;
    static final int MSG_NO_MACCHINE = 161;
    static final int MSG_TCPIPSERVER = 162;

    static final int MSG_INIZIO_GRUPPO = 274 ;
    static final int MSG_INIZIO_PREVISTO = 68 ;
    static final int MSG_NO_GRP_SCHED = 254 ;
    static final int MSG_NO_GRP_IN_PROD = 256 ;
    static final int MSG_NESSUN_DATO = 139;
    static final int MSG_A_FINE_TURNO = 133;
    static final int MSG_FASE_ERRATA = 255 ;

    static final int MSG_FINE_INT = 35;
    static final int MSG_FINE_PEZZA = 102;
    static final int MSG_INIZIO = 114;
    static final int MSG_INIZIO_DISP = 144;

    static final int MSG_PEZZA_NON_TROVATA = 150;
    static final int MSG_LAV_SALDATA = 153;
    static final int MSG_NESSUNA_LAV = 154;

    static final int MSG_NESSUNA_PEZ = 155;
    static final int MSG_NESSUN_CAR = 156;
    static final int MSG_NESSUN_COLLO = 164;

    static final int MSG_PW_ERRATA = 166;
    static final int MSG_SI = 167;
    static final int MSG_NO = 168;

    /**
     * These codes are Strings, not ints, so comparing them with text built at runtime needs
     * equals; == compares references and can fail on equal text.
     */
    static final String DIF_NESSUNO = "-1";
    static final String DIF_ABBUONO = "2";
    static final String DIF_ALTRO = "3";

    static final int MSG_NR_ROCCHE = 293 ;

    /**
     * The ten BTN_ ids run 1001 to 1010 with no gap, and no other int constant in the class takes
     * a value in that span.
     */
    static final int BTN_MACCHINA = 1001;
    static final int BTN_LINGUA = 1002;
    static final int BTN_FUNZIONI = 1003;
    static final int BTN_HELP = 1004;
    static final int BTN_UTILITA = 1005;
    static final int BTN_EMULATORE = 1006;
    static final int BTN_DIFETTO = 1007;
    static final int BTN_USCITA = 1008;
    static final int BTN_MT_DSP_FIN = 1009;
    static final int BTN_MAIANO = 1010;

    static final int NR_FUNZIONI_PS = 4;

    static final int MSG_PARTITA = 300;
    static final int MSG_FASE = 252;

    static final int MSG_BILANCIA = 287 ;

    static final int MSG_FINE_SOSP= 263 ;
    static final int MSG_MULTIDISPO = 239;
    static final int MSG_NR_TESTE = 301;

    static final int MSG_NO_INT_APERTO= 116;

    static final int MSG_RISTAMPA_CARTELLINO = 247;

    static final int CAUSALE_FINE_TURNO = 49;

    static final int FNS_DIF_FINE_OK = 113;

    /**
     * The four LEN_BARCODE_DSP lengths cover 11 to 14 once each, declared in the order 12, 13, 11,
     * 14. LEN_BARCODE_CAU (3) and LEN_BARCODE_ADD (6) are shorter than all of them.
     */
    static final int LEN_BARCODE_DSP = 12;
    static final int LEN_BARCODE_DSP1 = 13;

    static final int LEN_BARCODE_DSP2 = 11;
    static final int LEN_BARCODE_DSP3 = 14;

    static final int LEN_BARCODE_CAU = 3;
    static final int LEN_BARCODE_ADD = 6;

    static final int MSG_NO_DSP_IN_LAV = 128 ;

    /**
     * NR_FUNZIONI_ counts exist for TEL, FIN, FIL, SPE and PRE. The NR_UTILITA_ and
     * START_MSG_UTILITA_ groups below have no SPE entry, and NR_UTILITA_COMUNI has no START_MSG_
     * counterpart.
     */
    static final int NR_FUNZIONI_TEL = 8;
    static final int NR_FUNZIONI_FIN = 9;
    static final int NR_FUNZIONI_FIL = 11;
    static final int NR_FUNZIONI_SPE = 6;
    static final int NR_FUNZIONI_PRE =10;

    static final int NR_UTILITA_COMUNI = 5;
    static final int NR_UTILITA_FIL = 5;
    static final int NR_UTILITA_TEL = 10;
    static final int NR_UTILITA_FIN = 6;
    static final int NR_UTILITA_PRE = 6;

    /**
     * Read as a first value plus a count, START_MSG_UTILITA_TEL 15 with NR_UTILITA_TEL 10 spans 15
     * to 24. Likewise, START_MSG_UTILITA_FIN 282 with NR_UTILITA_FIN 6 spans 282 to 287.
     */
    static final int START_MSG_UTILITA_TEL = 15;
    static final int START_MSG_UTILITA_FIN = 282;
    static final int START_MSG_UTILITA_FIL = 210;
    static final int START_MSG_UTILITA_PRE = 264;

    /**
     * In the same reading, START_MSG_FUNZIONI_FIN 140 with NR_FUNZIONI_FIN 9 gives 140 to 148, and
     * START_MSG_FUNZIONI_TEL 0 with NR_FUNZIONI_TEL 8 gives 0 to 7.
     */
    static final int START_MSG_FUNZIONI_TEL = 0;
    static final int START_MSG_FUNZIONI_FIN = 140;
    static final int START_MSG_FUNZIONI_FIL = 220;
    static final int START_MSG_FUNZIONI_SPE = 100;
    static final int START_MSG_FUNZIONI_PRE = 270;

    static final int NR_EMULATORE_TEL = 5;
    static final int NR_EMULATORE_FIN = 2;
    static final int NR_EMULATORE_FIL = 5;
    static final int NR_EMULATORE_SPE = 3;
    static final int NR_EMULATORE_PRE = 3;

    /**
     * START_MSG_EMULATORE_TEL and START_MSG_EMULATORE_FIN are both 60. With counts 5 and 2, the
     * FIN span 60 to 61 lies inside the TEL span 60 to 64.
     */
    static final int START_MSG_EMULATORE_TEL = 60;
    static final int START_MSG_EMULATORE_FIN = 60;
    static final int START_MSG_EMULATORE_FIL = 231;
    static final int START_MSG_EMULATORE_SPE = 120;
    static final int START_MSG_EMULATORE_PRE = 257;

    /**
     * OFFSET_EMULATORE and OFFSET_FUNZIONI_PS are both 20. The UTI_ codes below lie in 10 to 18,
     * starting at OFFSET_UTILITA, and the EMU_ codes lie in 20 to 24, starting at
     * OFFSET_EMULATORE.
     */
    static final int OFFSET_UTILITA = 10;
    static final int OFFSET_EMULATORE = 20;
    static final int OFFSET_FUNZIONI = 0;
    static final int OFFSET_FUNZIONI_PS = 20;

    static final int NR_LINGUE = 2;

    /**
     * 15 is shared by UTI_SCHED_PRE, UTI_PEZZA_IN_PROD and UTI_TURNO_SPOSTA_FINE, so a value of 15
     * alone does not pick one of them.
     */
    static final int UTI_USCITA = 10;
    static final int UTI_PARAMETRI = 11;
    static final int UTI_DOWNLOAD_PEZZE = 18;
    static final int UTI_SCHED_PRE = 15;
    static final int UTI_SUBBI_SCHED = 17;
    static final int UTI_PEZZE_SCHED = 16;
    static final int UTI_PEZZA_IN_PROD = 15;
    static final int UTI_FILECONFIG = 13;
    static final int UTI_FILELOG = 14;
    static final int UTI_TEXINP = 12;
    static final int UTI_TURNO_SPOSTA_FINE = 15;

    /**
     * The eighteen EMU_ names use only five values: 20 by five names, 21 by five, 22 by four, and
     * 23 and 24 by two each. The names are distinct per station kind, but the numbers are not.
     */
    static final int EMU_LEVATA = 22 ;
    static final int EMU_MARCIA = 20;
    static final int EMU_ROTTURA_PRE = 22 ;
    static final int EMU_FERMO = 22;
    static final int EMU_FERMO_FIL = 21;
    static final int EMU_MARCIA_FIL = 20;
    static final int EMU_MARCIA_NON_CONTROLLATA = 21 ;
    static final int EMU_MARCIA_CONTROLLATA = 20 ;
    static final int EMU_FER_MAN = 21;
    static final int EMU_FER_TRA = 23;
    static final int EMU_FER_ORD = 22;
    static final int EMU_FER_TRA_AUS = 24;
    static final int EMU_ROTT_USC = 24 ;
    static final int EMU_ROTT_ING = 23 ;
    static    final int EMU_FERMO_FIN=21;
    static    final int EMU_MARCIA_FIN=20;
    static    final int EMU_MARCIA_PRE=20;
    static    final int EMU_FERMO_PRE=21;

    static final int MSG_CHILI = 201;

    /**
     * These flags are Boolean wrappers, not boolean. They are not compile-time constants, so they
     * are read from the field at runtime and unboxed wherever they appear in a condition.
     */
    static final Boolean Emulatore = false;
    static final Boolean EmulatoreMacchina = false;

    /**
     * Each float field gets an int literal, widened to 3.0f, 5.0f and 3.0f.
     */
    static final float dimMsgDialog = 3 ;
    static final float dimBtnDialog = 5 ;
    static final float dimTitleDialog = 3 ;

    static final int msTmrMoxa = 10000;//10 s

    /**
     * The SEGNALAZ_ codes take 200 to 203 in a row, the same four numbers as MSG_COLORE,
     * MSG_CHILI, MSG_TITOLO and MSG_DA.
     */
    static final int SEGNALAZ_ERR = 200;
    static final int SEGNALAZ_LOG = 201 ;
    static final int SEGNALAZ_INIZ_TUR = 202 ;
    static final int SEGNALAZ_FINE_TUR = 203 ;

    /**
     * Like Emulatore, the two flags below are Boolean wrappers fixed at false.
     */
    static final Boolean Linea7Maiano = false;

    static final Boolean SdCard = false;

    static final String FILE_PREFIX_LOG = "Rdt";
    static final String NOME_FILE_MACCHINE ="TexMonMacchine.txt" ;

    static final int ADDETTO_VUOTO = 0;
    static final int BAR_WIDTH = 40;
    static final String PW_USCITA = "7162";

    static final int SPE_DEC_METRI = 2;
    /**
     * An int, so dividing an int by it truncates: for example, 250 / 100 gives 2, not 2.5.
     */
    static final int metriPerClassifica = 100;

    /**
     * Declared in the order R, B, G; all three are 200, so the values read are the same whatever
     * the order.
     */
    static final int sfondo_R = 200;
    static final int sfondo_B = 200;
    static final int sfondo_G = 200;


}
