package com.example.rdttel;

import android.os.AsyncTask;

import java.sql.Connection;

/**
 * Scarica di nuovo dal server i dati indicati da tipo: "1" pezze schedulate dei telai, "2" gruppi
 * e subbi della preparazione, "3" turni. Con avviso "1" mostra msg a fine scarico.
 * Parametri: tipo, avviso, msg.
 */
public class AsyncGetDati extends AsyncTask<String, Void, String[]> {

	@Override
	protected String[] doInBackground(String... par) {
		globals g = globals.getInstance();
		Connection conn = clsSQLServer.openConn();
		if (conn == null) return par;
		try {
			switch (par[0]) {
			case "1": // pezze schedulate dei telai
				for (int i = 0; i < g.macchine.size(); i++) {
					if (g.macchine.get(i).substring(0, 1).equals(clsMacchina.PREFIX_TELAIO))
						MySQLiteHelper.carica_pezze_sched(g.macchine.get(i).substring(1), conn);
				}
				MySQLiteHelper.carica_pezze_sched_sel();
				break;
			case "2": // gruppi e subbi della preparazione
				MySQLiteHelper.carica_grp_pre_sched(conn);
				break;
			case "3": // turni
				MySQLiteHelper.carica_turni_abilitazione(conn);
				break;
			}
		} catch (Exception ex) {
			g.writeError("Fatal AsyncGetDati " + par[0], ex.toString());
		}
		clsSQLServer.closeConn(conn);
		return par;
	}

	@Override
	protected void onPostExecute(String[] par) {
		if (par[1].equals("1")) {
			ActivityMain.msgToast = par[2];
			ActivityMain.displayToast = true;
		}
	}
}
