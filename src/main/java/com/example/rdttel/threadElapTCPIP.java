package com.example.rdttel;

import EasyModbus.ModbusClient;

/**
 * Legge ogni secondo il contametri ELAP della macchina (Modbus TCP, porta 502, indirizzo
 * IP_MOXA_OLMETEX + myAddress) e mette i metri attuali in valNew. Registri 0 e 1: metri per 100,
 * parola alta per prima.
 */
public class threadElapTCPIP extends Thread {

	private final clsMacchina mac;

	public threadElapTCPIP(clsMacchina mac) {
		this.mac = mac;
		setDaemon(true);
	}

	@Override
	public void run() {
		globals g = globals.getInstance();
		String ip = g.indirizzo(costanti.IP_MOXA_OLMETEX) + String.valueOf(mac.myAddress);
		ModbusClient elap = new ModbusClient(ip, 502);
		boolean connesso = false;
		while (true) {
			try {
				if (!connesso) {
					elap.Connect();
					connesso = true;
					g.writeError("ELAP", "Connesso " + ip);
				}
				int[] reg = elap.ReadHoldingRegisters(0, 2);
				mac.valNew = ((reg[0] << 16) | reg[1]) / 100f;
			} catch (Exception ex) {
				if (connesso) g.writeError("ELAP", ip + " " + ex.toString());
				connesso = false;
				elap.Disconnect();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}
}
