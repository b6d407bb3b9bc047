package com.example.rdttel;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

public class ActivityMain extends ActionBarActivity {
	

	String YesNoTitle;

	globals g;

	

	/**
	 * True only without USB and when both ids match.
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






	private void show_YesNo(final String msg) {//conferma a fine procedura
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Only this branch uses the fixed "Si"/"No" labels; otherwise the labels come from g.nomi
		// and all text is enlarged.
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
							// Only when funzione is 5 and more than one entry remains, under
							// request code 58 with tipo "20".
							if (g.funzione == 5 && g.macSel.ric.lstDspFil.size() > 1) {
								Intent intent = new Intent(ActivityMain.this, ActivityFunzioni.class);
								intent.putExtra("tipo", String.valueOf(20));
								startActivityForResult(intent, 58);

							}

						}
					});
		} else {
			// A null title would make length() throw below, so it is logged and replaced with an
			// empty string, which then stays in the field for later calls.
			if(YesNoTitle==null)
			{
				g.writeError("Fatal ActivityMain show_YesNo","Title null");
				YesNoTitle="";
			}
			SpannableStringBuilder SS = new SpannableStringBuilder(YesNoTitle);
			SS.setSpan(new RelativeSizeSpan(3f), 0, YesNoTitle.length(), 0);
			alertDialogBuilder.setTitle(SS);
			String testo=msg + System.getProperty("line.separator") + g.nomi[50] + " ?";
			SS = new SpannableStringBuilder(testo);
			SS.setSpan(new RelativeSizeSpan(3f), 0, testo.length(), 0);
			SpannableStringBuilder btSi = new SpannableStringBuilder(g.nomi[167]);
			// Buttons are drawn at five times normal size; title and message at three times.
			btSi.setSpan(new RelativeSizeSpan(5f), 0, g.nomi[167].length(), 0);
			SpannableStringBuilder btNo = new SpannableStringBuilder(g.nomi[168]);
			btNo.setSpan(new RelativeSizeSpan(5f), 0,  g.nomi[168].length(), 0);
			// Not cancelable, so the dialog closes only through one of its two buttons.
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
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
	}
}
