/*
 * Runs as a started service that finds a USB board, gets permission for it and passes handlerUSB
 * to Demo.loadDemo, while handlerUSB decodes incoming messages into the globals singleton.
 * onStartCommand registers the instance in globals and, when esisteTexInput is set, calls
 * connetti_TexInput. That method registers receiverUSB once, then either takes the device named by
 * the starting intent or scans attached devices for vendor id 1240. Permission answers come back
 * through mPermissionIntent to receiverUSB, which also handles attach and detach broadcasts. On
 * detach the board is closed and the valid flags are reset by init_buffer.
 */
package com.example.rdttel;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;

public class serviceUSB extends Service {
	
	/**
	 * Custom broadcast action built in connetti_TexInput; the same string backs both
	 * mPermissionIntent and the receiver's filter, so permission answers reach receiverUSB.
	 */
	String ACTION_USB_PERMISSION;
	PendingIntent mPermissionIntent;
	/**
	 * Device last chosen for loading; the permission branch of receiverUSB reuses it, so it must
	 * be set before a permission request is sent.
	 */
	UsbDevice device;
	Intent myIntent;
	UsbManager myUsbManager;
	/**
	 * Guards connetti_TexInput so repeated start commands register receiverUSB and build the
	 * permission intent only once.
	 */
	Boolean USBtest=false;
	
	//// gestione USB
    // --- basic functions --- 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // signalling my instance 
    	globals g=globals.getInstance();
    	g.srvUSB=this;
    	// Must be stored before connetti_TexInput runs, because it reads this intent's action to
    	// choose between the attached device and a scan.
    	myIntent=intent;
    	if (g.esisteTexInput) connetti_TexInput();
    	// if we get killed, do not restart automatically
    	return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy(){
    	// Pairs with the single registerReceiver call in connetti_TexInput, which USBtest records.
    	if (USBtest) unregisterReceiver(receiverUSB);
    	globals g=globals.getInstance();
    	// Releases the loaded board, if any, when the service ends.
    	if (g.USBDemo!=null) g.USBDemo.close();
    }
    
    //********************************************************
    // function to manage USB connection
    //********************************************************
    private void init_buffer() {
    	// Inizialize some globals variables to less values
    	// to be change elsewhere
    	globals g=globals.getInstance();
    	// Clears the valid flags so the next reading of each input group, counter and the encoder
    	// re-seeds its OLD copy in handlerUSB; the loop bounds match the two input groups and four
    	// counters handled there.
    	int i;
		for (i=0; i<2; i++) g.inpValido[i]=false;
		for (i=0; i<4; i++) g.cntValido[i]=false;
		g.encValido=false;
	}
    
    BroadcastReceiver receiverUSB= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	globals g=globals.getInstance();
        	try{
	            String action = intent.getAction();
	            g.writeLog("receiverUSB", "Action " + action);
	            // On detach the board is closed and dropped, the menu change is signalled and the
	            // valid flags are reset, so a later attach starts from fresh OLD values.
	            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) { //DETACHED
	            	if (g.USBDemo!=null)	{
	            		g.USBDemo.close();
	            		g.USBDemo=null;
	            	}
	        		g.USBattached=false;
	        		g.USBattachedChange=true;
	        		init_buffer();
	            }
	            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {	// ATTACHED
	                // Any attached device is accepted here, without the vendor id check used by
	                // the scan in connetti_TexInput; it is kept in the field for the permission
	                // answer.
	                device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	                g.writeLog("USB", "Attached device " + String.valueOf(device.getVendorId()));
	                if(!myUsbManager.hasPermission(device)) {
	                	g.writeError("USB", "Richiedo permesso device " + String.valueOf(device.getVendorId()));
	                	myUsbManager.requestPermission(device, mPermissionIntent);
	                }
	                else {
	                	g.USBDemo=Demo.loadDemo(ActivityMain.mContext, device, handlerUSB);
	    	        	// USBattachedChange provokes the change for the menu
	            		if (g.USBDemo!=null) {
	            			if (g.USBattached) {
	            				g.writeLog("USB", "connessa");
	            			}
	            		}
	            		else {
	            			g.writeLog("USB", "non connessa");
	            		}
	            		g.USBattachedChange=true;
	                }
	            }
	            else if (ACTION_USB_PERMISSION.equals(action)) {
	            	// Permission answer: reuses the device stored when the request was made, and
	            	// clears USBrichiestaPermessi whatever loadDemo returned.
	            	g.writeError("USB", "Richiesta permessi device " + String.valueOf(device.getVendorId()));
	            	g.USBDemo=Demo.loadDemo(ActivityMain.mContext, device, handlerUSB);
		        	// USBattachedChange provokes the change for the menu
            		if (g.USBDemo!=null) {
            			if (g.USBattached) {
            				g.writeLog("USB", "connessa");
            			}
            		}
            		else {
            			g.writeLog("USB", "non connessa");
            		}
            		g.USBattachedChange=true;
            		g.USBrichiestaPermessi=false;
	            }
	            else g.writeError("USB", "Fatal Action sconosciuta " + action);
	            
        } catch (Exception ex) { 
        	// Any exception is logged and swallowed, so one bad broadcast does not stop later ones
        	// being handled.
        	g.writeError("Fatal ReceiverUSB", ex.toString());
        }
        }
    };

    @SuppressLint("HandlerLeak")
	private Handler handlerUSB = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Holds the two masked bytes of a counter or encoder message; only cases 6 to 10 use
            // it.
            int[] UI_Buffer=new int[2];
        	globals g=globals.getInstance();
        	try {
	            // msg.what selects the reading: 4 and 5 carry six input bits each, 6 the encoder,
	            // and 7 to 10 counters 0 to 3; other codes are ignored.
	            switch (msg.what) {
	                // Bits 0 to 5 of arg1 map to inp[0] to inp[5]; for example arg1 = 0x25 (binary
	                // 100101) gives inp[0]=1, inp[2]=1, inp[5]=1 and the rest 0.
	                case 4:
	        				// aggiorno nuovi ingressi
	        				g.inp[0]=(msg.arg1 & 1)==1?1:0;
							g.inp[1]=(msg.arg1 & 2)==2?1:0;
							g.inp[2]=(msg.arg1 & 4)==4?1:0;
							g.inp[3]=(msg.arg1 & 8)==8?1:0;
							g.inp[4]=(msg.arg1 & 16)==16?1:0;
							g.inp[5]=(msg.arg1 & 32)==32?1:0;
							// The first reading after init_buffer is copied into inpOLD, so old
							// and new values start equal.
							if (!(g.inpValido[0])) {
									// inizializzo
								g.inpOLD[0]=g.inp[0];
								g.inpOLD[1]=g.inp[1];
								g.inpOLD[2]=g.inp[2];
								g.inpOLD[3]=g.inp[3];
								g.inpOLD[4]=g.inp[4];
								g.inpOLD[5]=g.inp[5];
								g.inpValido[0]=true;
							}
	        			break;
	                // Same decoding for the second group: bits 0 to 5 go to inp[6] to inp[11],
	                // guarded by inpValido[1].
	                case 5:
	        				// aggiorno nuovi ingressi
	        				g.inp[6]=(msg.arg1 & 1)==1?1:0;
							g.inp[7]=(msg.arg1 & 2)==2?1:0;
							g.inp[8]=(msg.arg1 & 4)==4?1:0;
							g.inp[9]=(msg.arg1 & 8)==8?1:0;
							g.inp[10]=(msg.arg1 & 16)==16?1:0;
							g.inp[11]=(msg.arg1 & 32)==32?1:0;
							if (!(g.inpValido[1])) {
									// inizializzo
								g.inpOLD[6]=g.inp[6];
								g.inpOLD[7]=g.inp[7];
								g.inpOLD[8]=g.inp[8];
								g.inpOLD[9]=g.inp[9];
								g.inpOLD[10]=g.inp[10];
								g.inpOLD[11]=g.inp[11];
								g.inpValido[1]=true;
							}
	        			break;
	                case 6:
							// arg1 is the high byte and arg2 the low byte; arg1 = 0x12 and arg2 =
							// 0x34 give 18*256+52 = 4660. The result lies in 0 to 65535, and the
							// 0xFFFF mask holds it there.
							UI_Buffer[0]=msg.arg1 & 0xFF;
							UI_Buffer[1]=msg.arg2 & 0xFF;
							g.enc=UI_Buffer[0]*256+UI_Buffer[1];
							g.enc=g.enc & 0xFFFF;
							// encOLD is seeded only on the first reading after init_buffer; later
							// readings leave it unchanged here.
							if (!(g.encValido)) {
									// inizializzo
								g.encOLD=g.enc;
								g.encValido=true;
							}
	        			break;
	                case 7:
							// Counters use the same byte layout as the encoder, with one case per
							// cnt index, each with its own cntValido flag.
							UI_Buffer[0]=msg.arg1 & 0xFF;
							UI_Buffer[1]=msg.arg2 & 0xFF;
							g.cnt[0]=UI_Buffer[0]*256+UI_Buffer[1];
							g.cnt[0]=g.cnt[0] & 0xFFFF;
							if (!(g.cntValido[0])) {
									// inizializzo
								g.cntOLD[0]=g.cnt[0];
								g.cntValido[0]=true;
							}
	        			break;
	                case 8:
							UI_Buffer[0]=msg.arg1 & 0xFF;
							UI_Buffer[1]=msg.arg2 & 0xFF;
							g.cnt[1]=UI_Buffer[0]*256+UI_Buffer[1];
							g.cnt[1]=g.cnt[1] & 0xFFFF;
							if (!(g.cntValido[1])) {
									// inizializzo
								g.cntOLD[1]=g.cnt[1];
								g.cntValido[1]=true;
							}
	        			break;
	                case 9:
							UI_Buffer[0]=msg.arg1 & 0xFF;
							UI_Buffer[1]=msg.arg2 & 0xFF;
							g.cnt[2]=UI_Buffer[0]*256+UI_Buffer[1];
							g.cnt[2]=g.cnt[2] & 0xFFFF;
							if (!(g.cntValido[2])) {
									// inizializzo
								g.cntOLD[2]=g.cnt[2];
								g.cntValido[2]=true;
							}
	        			break;
	                case 10:
							UI_Buffer[0]=msg.arg1 & 0xFF;
							UI_Buffer[1]=msg.arg2 & 0xFF;
							g.cnt[3]=UI_Buffer[0]*256+UI_Buffer[1];
							g.cnt[3]=g.cnt[3] & 0xFFFF;
							if (!(g.cntValido[3])) {
									// inizializzo
								g.cntOLD[3]=g.cnt[3];
								g.cntValido[3]=true;
							}
	        			break;
	            }
        	} catch (Exception ex) {
	           // Logs the message and the exception and shows a toast instead of letting the
	           // handler throw.
	           g.writeError("Fatal HandlerUSB", msg.toString());
	           g.writeError("Fatal HandlerUSB", ex.toString());
	           g.myToast(ActivityMain.mContext, "HandlerUSB: " + ex.toString());
        	}
        }
    };			

    
    
    public void connetti_TexInput() {
    	globals g=globals.getInstance();
    	// myIntent must already be set by onStartCommand; this read sits outside the try.
    	String action=myIntent.getAction();
    	try {
    		if (!USBtest) {
    			init_buffer();
    			ACTION_USB_PERMISSION =  new Intent(getPackageName()).toString() + ".USB_PERMISSION"; 	//Nome dell'intent personalizzato
    			// Built from the same action string as the filter below, so the grant or refusal
    			// arrives in receiverUSB as ACTION_USB_PERMISSION.
    			mPermissionIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
    			IntentFilter filterUSB = new IntentFilter(ACTION_USB_PERMISSION);
    			filterUSB.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
    			filterUSB.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    			g.writeLog("USB", "Registro il receiver");
    			registerReceiver(receiverUSB, filterUSB);	// receiver USB 
    			USBtest=true;
    		}
    		// kept in the field: receiverUSB asks it for the permission of an attached device
    		myUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);	// Get the usb manager
    		// if it is requested connection by USB device is installed
    		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
    			// kept in the field: the permission receiver uses it
    			device = (UsbDevice) myIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
    			// Without permission the request is sent and USBrichiestaPermessi is raised; the
    			// load then happens in the permission branch of receiverUSB.
    			if(!myUsbManager.hasPermission(device)) {
    				g.writeLog("USB", "Richiedo permesso device " + String.valueOf(device.getVendorId()));
    				g.USBrichiestaPermessi=true;
    				myUsbManager.requestPermission(device, mPermissionIntent);
    			}
    			else {
    				g.USBDemo=Demo.loadDemo(getApplicationContext(), device, handlerUSB);
		        	// USBattachedChange provokes the change for the menu
    				if (g.USBDemo!=null) {
    					if (g.USBattached) {
    						g.writeLog("USB", "connessa");
    						g.USBattachedChange=true;
    					}
    					g.USBattachedChange=true;
    				}
    			}
    		}
    		else {	// enumerate devices
    			HashMap<String, UsbDevice> deviceList;
    			UsbDevice myDevice;
    			deviceList = myUsbManager.getDeviceList();	// tries to get the list of the connected devices
    			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();				// and iterates
    			while(deviceIterator.hasNext()){
    				myDevice = deviceIterator.next();
    				// Only devices with vendor id 1240 are considered; each match that lacks
    				// permission gets its own request, and the scan continues.
    				if (myDevice.getVendorId()==1240) {
    					device=myDevice;
    					if(!myUsbManager.hasPermission(device)) {
    						g.USBrichiestaPermessi=true;
	                		myUsbManager.requestPermission(device, mPermissionIntent);
    					}
    					else {
    						g.writeLog("USB", "LoadDemo");
    						g.USBDemo=Demo.loadDemo(getApplicationContext(), device, handlerUSB);
		    	        	// USBattachedChange provokes the change for the menu
		            		if (g.USBDemo!=null) {
		            			if (g.USBattached) {
		            				g.writeLog("USB", "connessa");
		            				g.USBattachedChange=true;
		            			}
		            			// Stops at the first matching device that loads; if loadDemo
		            			// returns null the scan moves on to later devices.
		            			return;	// ho agganciato la prima scheda e basta !!!
		    				}
    					}
    				}
    			}
    		}
    	} catch (Exception ex) {
    		// Failures are only logged, so the service keeps running without a board.
    		g.writeError("Fatal connetti_TexInput", ex.toString());
    	}
	}
}
