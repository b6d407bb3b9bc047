package com.example.rdttel;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Main machine screen, built entirely in code by crea_layout(). Widgets are placed through the
 * g.add_* helpers on a grid of layout units: left, top, width, height.
 */
public class ActivityMain extends ActionBarActivity {
    RelativeLayout layout;
    globals g;
    /**
     * These fields are static, so they outlive any one activity instance. Each machine type
     * assigns only its own subset. The rest keep whatever an earlier layout left in them, or null
     * if none ever did.
     */
    public static TextView txtArtCol,  txtArtDescr, txtColDescr, txtPezza, txtTurno, txtTurnoInizioFine,
        txtTitolo, txtSubbio, txtMetri, txtRese, txtNrFer, txtVel,
        txtNrFerPez, txtNrDif, txtInizio, lblFine, txtTempoPrev, txtMetriPez, txtNrDifPez,
        lblGrRocca, txtGrRocca, lblLavoraz, txtLavoraz,  lblPartita, txtPartita, txtClassifica, txtTOss, txtTOssPez,
        txtPunti, txtTPrd, txtTPrdPez, txtAdd,  txtBarResaInd, txtBarResaCom, txtBarResaMetri, txtBarResaMetriPez, txtCarUsc, txtDspUsc,
        txtInterventi, txtRicetta;
    private TextView lblArtCol, lblPezza, lblTurno, lblTitolo, lblSubbio, lblMetri, lblResa, lblNrFer, lblVel,
        lblNrFerPez, lblNrDif, lblInizio, lblMetriPez, lblNrDifPez, lblClassifica, lblPunti;
    public static ImageView imgMtFin;
    private Button btnMaiano, btnUtilita, btnFunzioni;

    /**
     * Tapping the piece field opens a chooser among several devices. With one device or none there
     * is nothing to choose.
     */
    class MyClickHandlerBtnNrDispo implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This checks g.tipoMacchine, not g.macSel.tipo, which picks the layout. For any other
            // g.tipoMacchine value no check applies and the chooser always opens.
            if (g.tipoMacchine==2 && (g.macSel.ric.dsr==0 || g.macSel.ric.lstDspFil.size()<=1))
                return;
            else if (g.tipoMacchine==3&& g.macSel.lstDspFin.size()<=1)
                return;
            Intent iAct=new Intent(ActivityMain.this,ActivityFunzioni.class);
            iAct.putExtra("titolo", g.nomi[159]);
            // For ActivityFunzioni, "tipo" is passed as a String, unlike the int extra sent to
            // ActivityLista below.
            iAct.putExtra("tipo", String.valueOf(13));
            startActivity(iAct);
        }
    }
    /**
     * Opens a list of subbi for the selected machine's group. It only makes sense with at least
     * two entries.
     */
    class MyClickHandlerBtnNrSubbi implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (g.macSel.grp == null || g.macSel.grp.lstSub.size() <= 1)
                return;
            // The list title travels through g, not through the intent, so it must be set before
            // the activity is started.
            g.titleLista = g.nomi[269];
            Intent iAct=new Intent(ActivityMain.this,ActivityLista.class);
            iAct.putExtra("tipo", 302);
            // Here the request code equals the "tipo" extra, so the result comes back tagged 302.
            ActivityMain.this.startActivityForResult(iAct, 302);
        }
    }
    /**
     * Shows colli for one device. Both handlers below require at least one device and a non-empty
     * shift id. tur_id must not be null, or equals() throws.
     */
    class MyClickHandlerVisColli implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (g.macSel.lstDspFin.size()==0 || g.macSel.datiTur.tur_id.equals(""))
                return;
            // With several devices the user picks one first, and the choice returns under request
            // code 84. With exactly one, index 0 is used directly and no screen is opened.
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
     * Same flow as MyClickHandlerVisColli, but the choice returns under request code 9. The title
     * nomi[283] is also the text of the lblCntr label that triggers this handler.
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
     * Builds the screen for g.macSel.tipo. Any exception is caught and logged, which can leave the
     * screen half built.
     */
    private void crea_layout() {
        try {
            // btnUtilita is created before the null check, so it exists even when no machine is
            // selected.
            btnUtilita = g.add_button(ActivityMain.this, layout, 1005, "", Color.GRAY, g.FONT_VERYSMALL, 70, 90, 25, 10, new MyClickHandler() ,null);

            if (g.macSel == null) {
                g.myToast(ActivityMain.this, g.nomi[161]);
                btnUtilita.setText(g.nomi[42]);
            }
            else {
                int percH;
                int hIniz;
                // Types 1 and 4 start the upper block lower, at 28 instead of 18. Every row is 7
                // units high.
                if (g.macSel.tipo==1 || g.macSel.tipo==4) {
                    hIniz = 28;
                    percH = 7;
                }
                else {
                    percH = 7;
                    hIniz = 18;
                }
                // Start of the lower block: 57 for types 1 and 4, 55 otherwise.
                int hInizP;
                if (g.macSel.tipo==1 || g.macSel.tipo==4)
                    hInizP=57;
                else
                    hInizP=55;

                // The chosen offsets are exposed through g.
                g.hIniz=hIniz;
                g.hInizP=hInizP;

                int leftTxt=25;

                lblTurno = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_SMALL,           5, hIniz, 40, percH, false, false, false, Color.BLUE);
                txtTurno = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_SMALL,           leftTxt, hIniz, 10, percH, false, false, false, Color.BLUE);
                txtTurnoInizioFine = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_EXTRASMALL,           35, hIniz, 15, percH, false, false, false, Color.BLUE);
                // This field starts above the first row and is 21 units tall, three rows' worth.
                // With hIniz 18 it spans 16 to 37, sharing the right side of the first rows with
                // txtTOss and txtTPrd.
                txtAdd = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_EXTRASMALL,         55, hIniz - percH+5, 45, 21, false, false, false, Color.BLUE);
                txtTOss = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_SMALL,                   55, hIniz, 20, percH, false, false, false, Color.BLUE);
                txtTPrd = g.add_TextViewColor(ActivityMain.this, layout,  3, "", g.FONT_SMALL,                   75, hIniz, 20, percH, false, false, false, Color.BLUE);

                // The 7 in hIniz + 7*n must stay equal to percH. For example, with hIniz 28 the
                // rows sit at 28, 35, 42 and 49. Changing percH alone would open gaps or cause
                // overlaps.
                lblMetri = g.add_TextViewColor(ActivityMain.this, layout,  7, "", g.FONT_SMALL,          5, hIniz + 7*1, 40, percH, false, false, false, Color.BLUE);
                txtMetri = g.add_TextViewColor(ActivityMain.this, layout,  7, "", g.FONT_SMALL,          leftTxt, hIniz + 7*1, 60, percH, false, false, false, Color.BLUE);
                txtInterventi = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,  30, 90, 40, 10, true, false, false);

                if (g.macSel!=null) {
                    switch (g.macSel.tipo)  {
                        case 1:
                            lblNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               5, hIniz + 7*2, 40, percH , false, false, false, Color.BLUE);
                            txtNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               leftTxt, hIniz + 7*2, 60, percH , false, false, false, Color.BLUE);
                            lblVel = g.add_TextViewColor(ActivityMain.this,layout,  7, "Vel.", g.FONT_SMALL,         60,  hIniz + 7*2, 10, percH , false, false, false, Color.BLUE);
                            txtVel = g.add_TextViewColor(ActivityMain.this,layout,  7, "", g.FONT_SMALL,         70,  hIniz + 7*2, 10, percH , false, false, false, Color.BLUE);
                            lblResa = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*3, 40, percH , false, false, false, Color.BLUE);
                            txtRese = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         leftTxt,  hIniz + 7*3, 60, percH , false, false, false, Color.BLUE);

                            // Each bar is a pair: a red background 40 units wide, then a green bar
                            // of width 0 at the same spot. Only the green one is kept, so its
                            // width can be changed later. It is added second, so it is drawn on
                            // top of the red one.
                            g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3,  40, 3);
                            txtBarResaInd = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3, 0, 3);
                            // This second pair sits 4 units below the first, within the same row.
                            g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3 + 4,  40, 3);
                            txtBarResaCom = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3 + 4, 0, 3);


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
                            txtBarResaMetriPez = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hInizP + 7*2,  40, 3);
                            txtBarResaMetri = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hInizP + 7*2, 0, 3);

                            lblFine = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       60,  hInizP + 7*2+3, 10, percH, false, false, false);
                            txtTempoPrev = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       75,  hInizP + 7*2+3, 30, percH, false, false, false);

                            lblArtCol = g.add_TextView(ActivityMain.this,  layout,  4, "", g.FONT_VERYSMALL,        5,  hInizP + 7*3, 40, percH, false, false, false);
                            txtArtCol = g.add_TextView(ActivityMain.this,  layout,  4, "", g.FONT_EXTRASMALL,       leftTxt,  hInizP + 7*3, 70, percH, false, false, false);
                            lblNrFerPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,                5,  hInizP + 7*4 -2, 40, percH, false, false, false);
                            txtNrFerPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,                leftTxt,  hInizP + 7*4 -2, 60, percH, false, false, false);

                            // Each case calls this last, once that case's widgets exist.
                            g.aggiorna_dati_PezDsp();
                            break;
                        case 2:
                            lblNrFer = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,               5, hIniz + 7*2, 40, percH , false, false, false, Color.BLUE);
                            txtNrFer = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,               leftTxt, hIniz + 7*2, 60, percH , false, false, false, Color.BLUE);
                            lblResa = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*3, 40, percH , false, false, false, Color.BLUE);
                            txtRese = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,         leftTxt,  hIniz + 7*3, 60, percH , false, false, false, Color.BLUE);

                            // With a single pair, the bar is centred 2 units into the row.
                            g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3 +2,  40, 3);
                            txtBarResaCom = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3 +2, 0, 3);

                            // Here the lavorazione row takes the row above the lower block. With
                            // hInizP 55 and percH 7 that is 48.
                            lblLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,     5, hInizP-percH, 40, percH , false, false, false);
                            txtLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,     leftTxt, hInizP-percH, 60, percH , false, false, false);
                            lblPartita = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      5,  hInizP, 40, percH , false, false, false);
                            txtPartita = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      leftTxt,  hInizP, 60, percH , false, false, false);
                            lblPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           5, hInizP + percH, 40, percH , false, false, false);
                            txtPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           leftTxt,  hInizP + percH, 20, percH, false, false, false);
                            // Types 2 and 3 let the piece field open the device chooser. Type 4
                            // opens the subbi list instead.
                            txtPezza.setOnClickListener(new MyClickHandlerBtnNrDispo());
                            lblInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,         60, hInizP + percH, 10, percH , false, false, false);
                            txtInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,        70,  hInizP +percH, 40, percH, false, false, false);
                            lblMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      5, hInizP + 7*2, 40, percH , false, false, false);
                            txtMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      leftTxt,  hInizP + 7*2, 60, percH, false, false, false);
                            txtBarResaMetriPez = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hInizP + 7*2,  40, 3);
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
                        case 3:
                            // This label is 20 wide, not 40, so its click area ends before the
                            // value column at leftTxt 25.
                            lblNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               5, hIniz + 7*2, 20, percH ,  false, true, false, Color.BLUE);
                            lblNrFer.setOnClickListener(new MyClickHandlerVisFermate());
                            txtNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               leftTxt, hIniz + 7*2, 60, percH , false, false, false, Color.BLUE);
                            lblResa = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*3, 40, percH , false, false, false, Color.BLUE);
                            txtRese = g.add_TextViewColor(ActivityMain.this, layout,  4, "", g.FONT_SMALL,         leftTxt,  hIniz + 7*3, 60, percH , false, false, false, Color.BLUE);

                            g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3 +2,  40, 3);
                            txtBarResaCom = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3 +2, 0, 3);

                            txtCarUsc = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*4, 80, percH , false, false, false, Color.RED);
                            // This runs after txtCarUsc exists and before txtDspUsc is created in
                            // this layout. Moving it changes which widgets exist when it runs.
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
                            // The pencil icon is created only for this combination. Otherwise
                            // imgMtFin keeps any earlier reference.
                            if (g.macSel.lunghezza == 0.0F && g.prm.isOlmetex) {
                                imgMtFin = g.add_ImageView(ActivityMain.this, layout,1009,  1009, 16, hInizP + 7*2, 10, percH, R.drawable.pencil);
                                imgMtFin.setOnClickListener(new MyClickHandler());
                            }

                            lblArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,        5,  hInizP + 7*3, 40, percH, false, false, false);
                            txtArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,       leftTxt,  hInizP + 7*3, 70, percH, false, false, false);
                            txtArtDescr = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_EXTRASMALL,       55,  hInizP + 7*3, 45, percH, false, false, false);
                            txtColDescr = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_EXTRASMALL,       55,  hInizP + 7*3+4, 45, percH, false, false, false);

                            // In this branch lblFine becomes a clickable label with fixed text.
                            // txtTempoPrev and the metri bars are not created.
                            if (g.prm.lineeMaiano) {
                                lblFine = g.add_TextView(ActivityMain.this,  layout,  4, g.nomi[245], g.FONT_SMALL,       80,  hInizP, 18, percH, true, true, false);
                                lblFine.setOnClickListener(new MyClickHandlerInfoTare());
                                // Fixed position 68,70 instead of a row offset.
                                TextView lblCntr = g.add_TextView(ActivityMain.this,  layout,  7, g.nomi[283], g.FONT_SMALL,       68,  70, 30, percH, true, true, false);
                                lblCntr.setOnClickListener(new MyClickHandlerVisControlli());
                                lblTitolo = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,        5,  hInizP +7*4, 20, percH, false, false, false);
                                txtTitolo = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,       leftTxt,  hInizP + 7*4, 33, percH, true, true, false);
                                txtTitolo.setOnClickListener(new MyClickHandlerVisColli());
                                txtRicetta = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_EXTRASMALL,       55,  hInizP + 7*4 +3, 45, percH, true, false, false);
                                txtRicetta.setTextColor(Color.BLUE);

                                // A large red button, 60 by 70 units, covering most of the screen.
                                btnMaiano = g.add_button(ActivityMain.this, layout, 1010,
                                        "", Color.RED, g.FONT_LARGE,
                                        20, 10, 60, 70, new MyClickHandler(),null);
                                // Created hidden. Its visibility is changed elsewhere.
                                btnMaiano.setVisibility(View.INVISIBLE);
                            }
                            else {
                                // Outside the lineeMaiano branch, type 3 gets the same end-time
                                // row and metri bars as types 1 and 2.
                                lblFine = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       60,  hInizP + 7*2+3, 10, percH, false, false, false);
                                txtTempoPrev = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       75,  hInizP + 7*2+3, 30, percH, false, false, false);

                                txtBarResaMetriPez = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hInizP + 7*2,  40, 3);
                                txtBarResaMetri = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hInizP + 7*2, 0, 3);
                            }

                            g.aggiorna_dati_PezDsp();
                            break;
                        case 4:
                                lblNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               5, hIniz + 7*2, 40, percH , false, false, false, Color.BLUE);
                                txtNrFer = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,               leftTxt, hIniz + 7*2, 60, percH , false, false, false, Color.BLUE);
                                lblResa = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         5,  hIniz + 7*3, 40, percH , false, false, false, Color.BLUE);
                                txtRese = g.add_TextViewColor(ActivityMain.this,layout,  4, "", g.FONT_SMALL,         leftTxt,  hIniz + 7*3, 60, percH , false, false, false, Color.BLUE);

                                g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hIniz + 7*3 +2,  40, 3);
                                txtBarResaCom = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hIniz + 7*3 +2, 0, 3);

                                lblLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      5, hInizP, 40, percH , false, false, false);
                                txtLavoraz = g.add_TextView(ActivityMain.this, layout,  5, "", g.FONT_SMALL,      leftTxt, hInizP, 75, percH , false, false, false);

                                lblPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           5, hInizP + percH, 40, percH , false, false, false);
                                txtPezza = g.add_TextView(ActivityMain.this, layout,  6, "", g.FONT_SMALL,           leftTxt,  hInizP + percH, 20, percH, false, false, false);
                                // For type 4 the piece field opens the subbi list.
                                txtPezza.setOnClickListener(new MyClickHandlerBtnNrSubbi());
                                lblInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,         60, hInizP + percH, 10, percH , false, false, false);
                                txtInizio = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,        70,  hInizP +  percH, 40, percH, false, false, false);

                                lblMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      5, hInizP + 7*2, 40, percH , false, false, false);
                                txtMetriPez = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_SMALL,      leftTxt,  hInizP + 7*2, 60, percH, false, false, false);
                                // The metri bars and end-time row exist for type 4 only when
                                // g.USBattached is set.
                                if (g.USBattached) {
                                    // Here green is added before red, so the red bar is drawn over
                                    // the green one.
                                    txtBarResaMetri = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_green_dark, 60,hInizP + 7*2, 0, 3);
                                    txtBarResaMetriPez = g.add_Bar(ActivityMain.this,layout, android.R.color.holo_red_dark, 60,hInizP + 7*2,  40, 3);

                                    lblFine = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       60,  hInizP + 7*2+3, 10, percH, false, false, false);
                                    txtTempoPrev = g.add_TextView(ActivityMain.this, layout,  4, "", g.FONT_VERYSMALL,       75,  hInizP + 7*2+3, 30, percH, false, false, false);
                                }

                                lblArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,        5,  hInizP + 7*3, 40, percH, false, false, false);
                                txtArtCol = g.add_TextView(ActivityMain.this,  layout,  7, "", g.FONT_SMALL,       leftTxt,  hInizP + 7*3, 60, percH, false, false, false);

                                g.aggiorna_dati_PezDsp();
                            break;
                        case 5:
                            lblNrDif = g.add_TextView(ActivityMain.this,  layout,  4, "", g.FONT_SMALL,        5, hIniz + 7*2,  40, percH, false, false, false);
                            txtNrDif = g.add_TextView(ActivityMain.this,  layout,  4, "", g.FONT_SMALL,       leftTxt, hIniz + 7*2, 60, percH, false, false, false);
                            lblPezza = g.add_TextView(ActivityMain.this,  layout,  6, "", g.FONT_SMALL,        5, hInizP, 40, percH, false, false, false);
                            txtPezza = g.add_TextView(ActivityMain.this,  layout,  6, "", g.FONT_SMALL,        leftTxt,  hInizP + percH, 33, percH, false, false, false);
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
                    // Runs for every selected machine, including a tipo outside 1–5. In that case
                    // only the common rows above have been built.
                    btnFunzioni = g.add_button(ActivityMain.this, layout, 1003, "", Color.RED, g.FONT_VERYSMALL, 5, 90, 25, 10, new MyClickHandler(), null);
                    set_text_layout();
                }

            }

        } catch (Exception ex) {
            // Logs through globals.getInstance() rather than the g field.
            globals.getInstance().writeError("Fatal ActivityMain crea_layout", ex.toString());
        }
    }

}
