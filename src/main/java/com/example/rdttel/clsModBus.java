/*
 * Wraps a Modbus TCP client on port 502 for one slave address. open connects and sizes three
 * boolean arrays to the wired input count, and read polls the discrete inputs, compares each with
 * its previous value and logs changes. open sets globals' modBusChange whether it succeeds or
 * fails. read calls open again when not connected or after a reset or unreachable error, so the
 * link is retried on later reads.
 */
package com.example.rdttel;

import EasyModbus.ModbusClient;

public class clsModBus {

	ModbusClient modbusClient; 
	boolean 	 isConnected;
	int          inputCablati;
	
	/**
	 * input holds the latest poll, inputOld the previous one and inputChange whether each index
	 * differs; all three exist only after a successful open.
	 */
	boolean[] 	input;
	boolean[] 	inputOld;
	boolean[] 	inputChange;

	String[] val = null; 
	
	String  slaveAddress;
	String  listaValori="";
	
	public clsModBus(String slAddress, int nrInput){
		
		this.slaveAddress = slAddress;
		this.inputCablati = nrInput;
		modbusClient = new ModbusClient(slAddress, 502);
		
	}
	
	public boolean open(){
		boolean ret = true; 
		globals g = globals.getInstance();
		
		try {
			modbusClient.Connect(); // connect to server
			isConnected = true;
			g.writeError("ModBus", "Connesso address " + slaveAddress);
			
			 input     = new boolean[inputCablati]; 
		     inputOld  = new boolean[inputCablati]; 
		     inputChange  = new boolean[inputCablati]; 
		     
		     init_inputs();
		     
		     g.modBusChange = true;
				
		}
		catch (Exception e) {
			isConnected = false;
			g.modBusChange = true;
			ret = false;
		}
		
		return ret;
	}
	
	private void init_inputs(){
		
		
		try {
			
			for (int i = 0; i < inputCablati; i++) {
				input[i] = false;
				inputOld[i] = false;
				inputChange[i] = false;
			}
			globals g = globals.getInstance();
			g.writeError("ModBus", "Init " + String.valueOf(inputCablati) + " inputs ok");
			
		} catch(Exception e) {
			globals g = globals.getInstance();
			g.writeError("ModBus init_inputs", e.toString());
		}	 
	}
	
	/**
	 * Reads quanti discrete inputs starting at address 0. da only shifts the input number shown in
	 * the log, e.g. da=8 and i=0 logs as input 9. Returns false while disconnected or on error.
	 */
	public boolean read(int quanti, int da){
		boolean ret = true;
		globals g = globals.getInstance();
		
		try {
			if(isConnected){
				listaValori = "";
				
				input = modbusClient.ReadDiscreteInputs(0, quanti);
				
				for (int i = 0; i < quanti; i++) {
					// A change is flagged only relative to the previous read; open sets every old
					// value to false, so inputs already true report a change on the first read.
					inputChange[i] = (input[i]!=inputOld[i]);
					inputOld[i]    =  input[i];
					
					listaValori += String.valueOf(i) + "=" + String.valueOf(input[i]) + " ";
					
					if(inputChange[i]) 
						g.writeError("ModBus", "add " + slaveAddress + " Input " + String.valueOf(i + 1 + da) + " change valore a " + String.valueOf(input[i]));
				}
				
			}
			else{
				open();
				
				ret = false;
				listaValori = "???";
				
			}
			
		} 
		catch (Exception e) {
			ret = false;
			g.writeError("ModBus read", e.toString());
			// Only connection-reset or host-unreachable errors trigger a reconnect; other errors
			// just log and return false.
			if (e.toString().contains("ECONNRESET") || e.toString().contains("EHOSTUNREACH")) open();
		}
		
		return ret;
	}
	
	public void close(){
		
		try {
			modbusClient.Disconnect(); 
			
		}
		catch (Exception e) {
			globals g = globals.getInstance();
			g.writeError("ModBus close", e.toString());
		}

	}
	
}
