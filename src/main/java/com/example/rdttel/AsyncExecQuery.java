package com.example.rdttel;

import android.os.AsyncTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Esegue sul server un comando di globals.esegui_query: cmd[0] macchina, cmd[1] data, cmd[2]
 * codice, cmd[3] sql, cmd[4] sql2, cmd[5] (non sempre presente) indice o gruppo.
 * Le ricerche mettono il risultato nei flag e nelle liste di globals che i chiamanti controllano;
 * senza server i comandi di scrittura vanno nella coda dati_server come in esegui_query.
 */
public class AsyncExecQuery extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... cmd) {
		globals g = globals.getInstance();
		int codice = Integer.parseInt(cmd[2]);
		clsMacchina mac = null;
		for (int i = 0; i < g.lstMac.size(); i++)
			if (g.lstMac.get(i).macchina.equals(cmd[0])) mac = g.lstMac.get(i);
		try {
			// I/O ModBus: non serve il server
			if (codice == costanti.OPEN_MODBUS) {
				for (int i = 0; i < mac.modBus.size(); i++) mac.modBus.get(i).open();
				return null;
			}
			if (codice == costanti.READ_MODBUS) {
				mac.modBus_filatura();
				return null;
			}
		} catch (Exception ex) {
			g.writeError("Fatal AsyncExecQuery " + cmd[2], ex.toString());
			return null;
		}

		if (codice == 0) g.isTryingConn = true;
		Connection conn = clsSQLServer.openConn();
		g.isTryingConn = false;
		try {
			// prima i record rimasti in coda, per mantenere l'ordine
			if (conn != null && g.nrRecordDaTx > 0) g.allinea_db(conn);
			ResultSet rs;
			switch (codice) {
			case 0: // riconnessione
				g.msgOk = true;
				break;
			case 201: // ricerca dispo / gruppo
				if (g.macSel.tipo == 2) g.trova_dsp_fil(conn);
				else if (g.macSel.tipo == 3) g.trova_dsp_fin(conn);
				else if (g.macSel.tipo == 4) g.trova_grp_pre(conn);
				g.cmdBarcode = 201;
				g.msgOk = true;
				break;
			case 104: // contenuto carrello
				g.macSel.carUsc.trova_dati_carrello(conn);
				g.msgOk = true;
				break;
			case costanti.GET_PEZ_SDP: // matricola pezza sdoppiata
				mac.datiPez.matricola_sdopp(conn);
				break;
			case 198: // metri residui della pezza provvisoria
				if (conn == null) break;
				PreparedStatement ps = conn.prepareStatement("select mt_fare from pezze WHERE telaio = ? AND pezza = ?");
				ps.setString(1, mac.macchina);
				ps.setString(2, mac.datiPez.pezza);
				rs = ps.executeQuery();
				if (rs.next() && rs.getFloat("mt_fare") > 0) {
					mac.datiPez.metriTeorici = rs.getFloat("mt_fare") / 1000;
					mac.updateDatiPezDsp = true;
				}
				rs.close();
				break;
			case costanti.FNZ_PREP_NUOVO_SUBBIO: // nuovo subbio
				if (g.macSel.isIncorsatrice) g.nuovo_subbio_incorsatura(conn);
				else g.nuovo_subbio_orditura(conn);
				break;
			case costanti.GET_COLLI:
				g.prepara_colli(conn, Integer.parseInt(cmd[5]));
				break;
			case costanti.GET_CONTROLLI:
				g.prepara_controlli(conn, Integer.parseInt(cmd[5]));
				break;
			case costanti.GET_FERMATE_TURNO:
				g.prepara_fermate_turno(conn);
				break;
			case costanti.GET_COLLO_MIN_MAX:
				g.get_collo_min_max(conn);
				break;
			case costanti.GET_TURNO_APERTO:
				g.check_turno_aperto(conn);
				break;
			case costanti.CMD_PROPAGA_ADDETTO: // addetto propagato dagli altri telai del gruppo
				if (conn == null) break;
				rs = clsSQLServer.execSelect(conn, cmd[3]);
				if (rs != null && rs.next()) {
					int add = rs.getInt("propagaAddetto");
					String descr = rs.getString("propagaAddDescr");
					if (rs.getInt("propagaTipo") == clsDatiTurno.PROPAGA_CAMBIO_ADDETTO)
						mac.datiTur.cambia_addetto(add, descr, mac.gruppo, false);
					else
						mac.datiTur.chiudi_apri_turno(mac, System.currentTimeMillis(), add, descr, mac.gruppo, false);
					g.updateAddetto = true;
					clsSQLServer.execQuery(conn, cmd[4]);
				}
				break;
			case costanti.CMD_ANAGRAFICHE: // comandi dal server
				if (conn == null) break;
				rs = clsSQLServer.execSelect(conn, cmd[3]);
				if (rs != null && rs.next()) {
					MySQLiteHelper.cmd_da_SQLServer(conn, rs.getInt("anagrafiche"), mac, rs.getInt("anagraficheCausale"), rs.getString("anagrafichePezza"), rs.getInt("anagraficheSubbio"));
					clsSQLServer.execQuery(conn, cmd[4]);
				}
				break;
			default: // scrittura
				if (conn == null) {
					MySQLiteHelper.crea_record_per_Server(cmd[0], cmd[1], codice, cmd[3]);
					if (!cmd[4].equals("")) MySQLiteHelper.crea_record_per_Server(cmd[0], cmd[1], 100, cmd[4]);
					break;
				}
				clsSQLServer.execQuery(conn, cmd[3]);
				if (!cmd[4].equals("")) {
					// inizio turno o cambio addetto di un telaio: propaga agli altri telai
					if ((codice == costanti.CMD_INIZ_TUR || codice == costanti.CMD_CHNG_ADD_TUR) && g.macSel.tipo == 1)
						g.propaga_telaio(conn, cmd[5], codice == costanti.CMD_INIZ_TUR ? clsDatiTurno.PROPAGA_FINE_INIZIO : clsDatiTurno.PROPAGA_CAMBIO_ADDETTO, cmd[4]);
					else
						clsSQLServer.execQuery(conn, cmd[4]);
				}
				break;
			}
		} catch (Exception ex) {
			g.writeError("Fatal AsyncExecQuery " + cmd[2], ex.toString());
		}
		if (conn != null) clsSQLServer.closeConn(conn);
		return null;
	}
}
