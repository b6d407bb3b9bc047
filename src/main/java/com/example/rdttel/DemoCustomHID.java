/*
 * Opens the first interface of a USB device, claims it and runs a polling thread that queries the
 * device and forwards its replies to a Handler. The constructor opens the connection. Only when
 * the claim succeeds does it mark the object connected, start the thread and set the USB attached
 * flags in globals. Each cycle of run sleeps 50 ms. Then, for every channel enabled in globals, it
 * writes a one-byte request to the OUT endpoint, reads up to 64 bytes from the IN endpoint and
 * posts the first bytes as a message. close only raises a flag; the polling thread notices it and
 * calls destroy to release the interface.
 */
package com.example.rdttel;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

public class DemoCustomHID extends Demo implements Runnable, DemoInterface {

  //Fields
  Thread thread;
  private UsbDevice device = null;
  private UsbManager manager = null;
  private Handler handler = null;
  private Integer toggleLEDCount = 0;
  /**
   * Written by close on the caller's thread and read by the polling thread through
   * wasCloseRequested; both lock on the field's current object.
   */
  private Boolean closeRequested = false;
  /**
   * True only between a successful claimInterface and destroy; it keeps the run loop going and is
   * what isConnected reports.
   */
  private boolean connected = false;
  private UsbInterface intf;
  private UsbDeviceConnection connection;
  //Methods
  
  DemoCustomHID(
          Context context, UsbDevice device,Handler handler) {

    try {
      this.device = device;
      this.handler = handler;
      manager		= (UsbManager)context.getSystemService(Context.USB_SERVICE);

      intf 	 = device.getInterface(0);
      connection  = manager.openDevice(device);
      globals g = globals.getInstance();
      // On a null connection nothing else happens: connected stays false, no thread starts and the
      // globals attach flags are left unchanged.
      if (connection==null) {
          g.writeError("Fatal USB", "Connection null");
          g.myToast(ActivityMain.mContext, "USB: connection null");
      }else {
          // The true argument asks Android to detach any kernel driver bound to the interface; if
          // the claim still fails, the connection is closed and the device is reported as
          // detached.
          if (!connection.claimInterface(intf, true)) {
              g.writeError("Fatal USB", "claimInterface failed");
              g.myToast(ActivityMain.mContext, "USB: claimInterface failed");
              connection.close();

              g.USBattached = false;
              g.USBattachedChange = true;
          } else {
              connected = true;

              // connected is set before the thread starts, so the while(connected) loop in run is
              // entered on its first check.
              thread = new Thread(this);
              thread.start();

              g.USBattached = true;
              g.USBattachedChange = true;
          }
      }
    }catch (Exception ex){
      // Any exception during setup is shown only as a toast; connected keeps whatever value it had
      // reached.
      globals.getInstance().myToast(ActivityMain.mContext,"DemoCustomHID: "+ex.toString());
    }
  }
    @Override
  public boolean isConnected() {
    
    return connected;
  }
  
  @Override
  public String getDeviceTitle() {
    
    // Returns null once destroy has cleared device.
    return (device!=null)?"TexInput Device Connected":null;
  }
  
  @Override
  public void toggleLEDs() {
    
    synchronized (toggleLEDCount) {
      
      // The count saturates at Integer.MAX_VALUE instead of wrapping to a negative number.
      if (toggleLEDCount < Integer.MAX_VALUE) {
        
        toggleLEDCount++;
      }
    }
  }
  
  @Override
  public void close() {
    // closeRequested ends the retry loops, and the outer loop then releases the interface and
    // clears connected in destroy.
    synchronized (closeRequested) {
      
      closeRequested = true;
    }
  }

  
  @Override
  public void run() {
    try
    {

    // run depends on the interface listing its OUT endpoint at index 1 and its IN endpoint at
    // index 0.
    UsbEndpoint endpointOUT 	= intf.getEndpoint(1);
    UsbEndpoint endpointIN 	= intf.getEndpoint(0);
    //setup the packets to be sent to the device
    byte[] getInput0_5Packet		= new byte[1];
    getInput0_5Packet[0]				= 4;
    byte[] getInput8_13Packet       = new byte[1];
    getInput8_13Packet[0]           = 5;
    byte[] getEncoderPacket     	= new byte[1];
    getEncoderPacket[0]          		= 6;
    byte[] getContatore1Packet        = new byte[1];
      getContatore1Packet[0]          	    = 7;
    byte[] getContatore2Packet        = new byte[1];
    getContatore2Packet[0]          	    = 8;
      byte[] getContatore3Packet        = new byte[1];
      getContatore3Packet[0]          	    = 9;
    byte[] getContatore4Packet        = new byte[1];
    getContatore4Packet[0]          	    = 10;


    //buffers that will receive data from device
    byte[] getInput0_5Result 	= new byte[64];
    byte[] getInput8_13Result 	= new byte[64];
    byte[] getEncoderResult 	= new byte[64];
    byte[] getContatore1Result 	= new byte[64];
    byte[] getContatore2Result 	= new byte[64];
    byte[] getContatore3Result 	= new byte[64];
    byte[] getContatore4Result 	= new byte[64];

      int result=0;
      globals g =globals.getInstance();
    //loop through the code while the device is connected

    while(connected)
    {
        // Close is checked once at the top of each cycle; destroy releases the device and the
        // return ends the thread.
        if (wasCloseRequested())
        {
            g.writeError("USB","richiesta chiusura");
            destroy();
            return;
        }

        try {
            // Paces polling to at most one cycle every 50 ms plus transfer time; an interrupt is
            // only printed and polling continues.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Flags are read fresh each cycle, so enabling or disabling a channel in globals takes
        // effect on the next cycle; TestTutti turns on all seven channels.
        if (g.TestTutti || g.inpAttivo[0])
        {
            //retry until the transfer succeeds or closing is requested
            do {
                // Each attempt may wait up to 1000 ms, and a negative result means the transfer
                // failed; while the device keeps failing, the loop retries until close is
                // requested.
                result = connection.bulkTransfer(endpointOUT, getInput0_5Packet, getInput0_5Packet.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            // If this read is abandoned because of a close request, result stays negative, no
            // message is sent, and the next cycle's check calls destroy.
            do {
                result = connection.bulkTransfer(endpointIN, getInput0_5Result, getInput0_5Result.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            //send data back to GUI thread
            if ( result > 0 ) {
                // Bytes are sign-extended into the int arguments, so a byte 0xFF arrives as -1;
                // byte 0 becomes what, byte 1 becomes arg1 and arg2 is fixed at 0.
                handler.obtainMessage(getInput0_5Result[0], getInput0_5Result[1], 0).sendToTarget();
            }
        }

        if (g.TestTutti || g.inpAttivo[1])
        {
            do {
                result = connection.bulkTransfer(endpointOUT, getInput8_13Packet, getInput8_13Packet.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            do {
                result = connection.bulkTransfer(endpointIN, getInput8_13Result, getInput8_13Result.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            //send data back to GUI thread
            if ( result > 0 ) {
                handler.obtainMessage(getInput8_13Result[0], getInput8_13Result[1], 0).sendToTarget();
            }
        }

        if (g.TestTutti || g.encAttivo)
        {
            do {
                result = connection.bulkTransfer(endpointOUT, getEncoderPacket, getEncoderPacket.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            do {
                result = connection.bulkTransfer(endpointIN, getEncoderResult, getEncoderResult.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            //send data back to GUI thread
            if ( result > 0 ) {
                // Encoder and counter replies forward one more byte: byte 2 becomes arg2.
                handler.obtainMessage(getEncoderResult[0], getEncoderResult[1], getEncoderResult[2]).sendToTarget();
            }
        }

        // The four counter channels are enabled by cntAttivo[0] to cntAttivo[3] and differ only in
        // their request byte and buffer.
        if (g.TestTutti || g.cntAttivo[0])
        {
            do {
                result = connection.bulkTransfer(endpointOUT, getContatore1Packet, getContatore1Packet.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            do {
                result = connection.bulkTransfer(endpointIN, getContatore1Result, getContatore1Result.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            //send data back to GUI thread
            if ( result > 0 ) {
                handler.obtainMessage(getContatore1Result[0], getContatore1Result[1], getContatore1Result[2]).sendToTarget();
            }
        }

        if (g.TestTutti || g.cntAttivo[1])
        {
            do {
                result = connection.bulkTransfer(endpointOUT, getContatore2Packet, getContatore2Packet.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            do {
                result = connection.bulkTransfer(endpointIN, getContatore2Result, getContatore2Result.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            //send data back to GUI thread
            if ( result > 0 ) {
                handler.obtainMessage(getContatore2Result[0], getContatore2Result[1], getContatore2Result[2]).sendToTarget();
            }
        }

        if (g.TestTutti || g.cntAttivo[2])
        {
            do {
                result = connection.bulkTransfer(endpointOUT, getContatore3Packet, getContatore3Packet.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            do {
                result = connection.bulkTransfer(endpointIN, getContatore3Result, getContatore3Result.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            //send data back to GUI thread
            if ( result > 0 ) {
                handler.obtainMessage(getContatore3Result[0], getContatore3Result[1], getContatore3Result[2]).sendToTarget();
            }
        }

        if (g.TestTutti || g.cntAttivo[3])
        {
            do {
                result = connection.bulkTransfer(endpointOUT, getContatore4Packet, getContatore4Packet.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            do {
                result = connection.bulkTransfer(endpointIN, getContatore4Result, getContatore4Result.length, 1000);
            } while (result < 0 && !wasCloseRequested());

            //send data back to GUI thread
            if ( result > 0 ) {
                handler.obtainMessage(getContatore4Result[0], getContatore4Result[1], getContatore4Result[2]).sendToTarget();
            }
        }
      }
        g.writeError("USB","fine run thread");
    }catch (Exception ex){
        globals.getInstance().myToast(ActivityMain.mContext,"DemoCustomHID run: "+ex.toString());
    }
  }

  private boolean wasCloseRequested() {
    synchronized (closeRequested) {
        return closeRequested;
    }
  }

  private void destroy() {
    // The interface is released before the connection closes; afterwards connected is false and
    // the fields are nulled, so isConnected reports false and getDeviceTitle returns null.
    connection.releaseInterface(intf);
    connection.close();
    connected=false;
    
    device  = null;
    manager = null;
    handler = null;
    toggleLEDCount = 0;
    closeRequested = false;
    connection =null;
    intf = null;
  }
  
}
