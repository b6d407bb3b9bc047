/*
 * Picks a Demo from a USB device's vendor and product ids: only vendor 1240 with product 63 yields
 * a DemoCustomHID, while every other case logs, shows a toast and returns null.
 */
package com.example.rdttel;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

public abstract class Demo implements DemoInterface {
	
	static Demo loadDemo(Context context, UsbDevice devInfo, Handler hndlr) {
		Demo selectedDemo = null;
		
		// Vendor 1240 with product 516 is recognized but gets no Demo, so selectedDemo stays null.
		if (devInfo.getVendorId() == 1240 && devInfo.getProductId() == 516) 
		{
			globals.getInstance().writeLog("device", "Microchip LibUSB");
			globals.getInstance().myToast(ActivityMain.mContext, "device Microchip LibUSB");
		} 
		else if (devInfo.getVendorId() == 1240 && devInfo.getProductId() == 63) 
		{
			globals.getInstance().writeLog("device", "Microchip Custom HID");
			selectedDemo = new DemoCustomHID(context, devInfo, hndlr);
		} 
		else {
			String str_log = "VendorId = " + String.valueOf(devInfo.getVendorId()) + " - ProductId = " + String.valueOf(devInfo.getProductId());
			globals.getInstance().writeError("device sconosciuto", str_log);
			globals.getInstance().myToast(ActivityMain.mContext, "device sconosciuto" + System.getProperty("line.separator") + str_log);
		}
		
		return selectedDemo;
	}
}
