package com.example.rdttel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the finishing tests (FinissaggioTest, MaianoTest). */
abstract class Finitura extends Terminale {

	/** Starts on the machine with the data file and changes, as a terminal that has run before: its SQLite database exists. */
	protected void avviaSu(String dati, String macchina, String... modifiche) throws Exception {
		server.load(dati);
		for (String sql : modifiche) server.execute(sql);
		globals.getInstance().DB_PATH = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
		new MySQLiteHelper(RuntimeEnvironment.getApplication()).createDatabase();
		avvia(macchina, "N");
	}

	/** Types the values into the fields of a keypad screen (null leaves one as it is), taps OK, hands the result back. */
	protected void scrivi(ActivityFunzioni f, String... valori) throws Exception {
		for (int i = 0; i < valori.length; i++) if (valori[i] != null) f.txt[i].setText(valori[i]);
		tocca(f, g.nomi[52]);
		torna(f);
	}

	/** F4: the lot typed, looked up (201) and confirmed when it is found once. */
	protected void iniziaLotto(String num) throws Exception {
		menu(1003, 4);
		scrivi(apri(ActivityFunzioni.class), num);
		si();
	}

	/** Taps the view showing `testo`. */
	protected static void tocca(Activity a, String testo) {
		assertTrue(testo, clic(a.getWindow().getDecorView(), testo));
	}

	private static boolean clic(View v, String testo) {
		if (v instanceof TextView && v.isShown() && testo.equals(((TextView) v).getText().toString())) return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clic(((ViewGroup) v).getChildAt(i), testo)) return true;
		return false;
	}

	/** Waits for the stand-in to hold rows for the query, and returns them. */
	protected List<Map<String, Object>> righe(String sql) throws Exception {
		finche(() -> {
			try {
				return !server.query(sql).isEmpty();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return server.query(sql);
	}

	/** Once a stop has reached the server: taps the stops of the shift and returns their list (79), filled. */
	protected ActivityLista fermateDelTurno() throws Exception {
		righe("SELECT * FROM fermate");
		Field lblNrFer = ActivityMain.class.getDeclaredField("lblNrFer");
		lblNrFer.setAccessible(true);
		((View) lblNrFer.get(main)).performClick();
		ActivityLista fermate = apri(ActivityLista.class);
		finche(() -> fermate.list.getCount() > 0);
		return fermate;
	}
}
