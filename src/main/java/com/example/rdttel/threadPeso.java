package com.example.rdttel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Chiede il peso alla bilancia della linea (TCP porta 4001, indirizzo IP_BILANCIA_MAIANO +
 * myAddress, 10.11.56. per le macchine 11 e 41): invia "P" e legge una riga con il peso in kg.
 * Lascia il peso in g.netto entro i 5 secondi attesi dalla videata; se la bilancia non risponde
 * g.netto resta 0 e l'operatore scrive il peso.
 */
public class threadPeso extends Thread {

	@Override
	public void run() {
		globals g = globals.getInstance();
		g.netto = 0;
		String prefisso = costanti.IP_BILANCIA_MAIANO;
		if (g.macSel.macchina.equals("11") || g.macSel.macchina.equals("41")) prefisso = "10.11.56.";
		String ip = g.indirizzo(prefisso) + String.valueOf(g.macSel.myAddress);
		try (Socket bilancia = new Socket()) {
			bilancia.connect(new InetSocketAddress(ip, 4001), 2000);
			bilancia.setSoTimeout(2000);
			OutputStream out = bilancia.getOutputStream();
			out.write("P\r\n".getBytes("US-ASCII"));
			out.flush();
			String riga = new BufferedReader(new InputStreamReader(bilancia.getInputStream(), "US-ASCII")).readLine();
			g.netto = Float.parseFloat(riga.trim());
			g.writeLog("Bilancia " + ip, riga);
		} catch (Exception ex) {
			g.writeError("Bilancia " + ip, ex.toString());
		}
	}
}
