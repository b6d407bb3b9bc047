package com.example.rdttel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class ActivityMain extends ActionBarActivity {
	globals g;  // Accesso alle funzioni globali
	RelativeLayout layout; // Layout principale 
	private ImageView imgSplash; 
	private ImageView imgTexInput=null; 
	private int resTexInput;
	// Handler e runnable generale e per il controllo dei turni
	private Handler handlerI, handlerTurnoCheck, handlerTurno;
	private Runnable runnableI, runnableTurnoCheck, runnableTurno;
	public static Handler exitHandler;
	public static Context mContext;
	SuperUser cmd;
	String YesNoTitle;

	void salva_dati_parziali(Boolean fine)
	{
		// Salvo i dati parziali
		if (g.nrRecordDaTx>0)
			g.writeError("Salvo dati parziali","Record da Tx: "+String.valueOf(g.nrRecordDaTx));
		for(int j=0;j<g.lstMac.size();j++)
		{									
			clsMacchina mac=g.lstMac.get(j);
			// Salvo i dati parziali dei turni
			mac.datiTur.fine_turno(fine, false);
			switch (mac.tipo)
			{
			case 1: // Telaio
				// Salvo il parziale                              
				if (g.check_in_prod(mac))
				{
					mac.datiPez.chiudi_pezza_telaio(false,false);
				}
				// Se richiesto di chiudere
				// la fermata attuale la salvo e apro 
				// quella di Programma fermo                       
				if (fine)
				{
					// Salvo il parziale della fermata
					if (mac.datiFer!=null)
					{
						if (mac.datiFer.id!=g.stato_marcia)
						{                                
							if (mac.datiFer.id<=3)
							{
								// Salvo il parziale e ne apro una nuova
								mac.datiFer.chiudi_fermata(mac, true, 0);
								mac.datiFer.apri_fermata(4, clsCauFer.FER_TIPO_AUTOMATICA, mac);
							}
							else
							{
								// Salvo la fermata parziale
								mac.datiFer.chiudi_fermata(mac, false, 0);
							}                                        
						}
						else
						{
							// In marcia: apro la fermata di programma fermo
							mac.datiFer.apri_fermata(4, clsCauFer.FER_TIPO_AUTOMATICA, mac);
						}
					}
					continue;
				}
				break;
			case 2: // Filatoio
				salva_dati_fil(mac);
				break;
			case 3: // Finissaggio          
				salva_dati_fin(mac);
				break;
			case 4: // PREP-TEL
				if (mac.isOrditoio)
				{                            
					if (mac.grp!=null)
						mac.grp.dati.fine(g.macSel, false);
				}
				if (mac.isIncorsatrice)
				{
					if (mac.subInc!=null)
						mac.subInc.dati.fine(g.macSel, false);
				}
				// Fase aperta
				if (mac.lstFasiR.size()>0)
				{
					clsDatiPrepFasi fas=mac.lstFasiR.get(mac.lstFasiR.size()-1);
					fas.fine(mac, false);
				}
				break;
			case 5: // Specole
				// Salvo il parziale                              
				if (g.check_in_prod(mac))
				{
					mac.datiPez.chiudi_pezza_specola(false);
				}
				break;
			default:
				break;
			}
			if (mac.datiFer!=null)
			{
				// Salvo comunque il parziale
				if (mac.datiFer.id!=g.stato_marcia)
					mac.datiFer.chiudi_fermata(mac, false, 0);
			}
		} 
	}
	
	void inizio_dsp_fil()
	{
		try
		{
			// Richieste per fisso
			if (g.macSel.ric.dsr>0)
			{
				// Assegno eventuali teste alla riga nel caso siano nulle
				if (g.lstDspFil.get(0).out==0)
				{
					g.lstDspFil.get(0).out=g.macSel.maxOut-g.macSel.ric.out;
					g.writeError("inizio_dsp_fil", "Teste "+String.valueOf(g.lstDspFil.get(0).out));
					if (g.lstDspFil.get(0).out<=0)
					{
						g.myToast(this, g.nomi[219]);
						return;
					}
				}
				clsDatiDspFil dsp=g.lstDspFil.get(0);
				// Inizio la dispo
				if (dsp.inizio(g.macSel, g.macSel.ric.inizio, 1))
				{
					g.macSel.ric.lstDspFil.add(dsp);
					// Aggiorno la richiesta
					g.macSel.ric.update_richiesta(g.macSel, dsp);
					g.aggiorna_dati_PezDsp();
				}
				return;
			}
			// Per variabile aggiusto il numero teste
			if (g.lstDspFil.get(0).out==0)
			{
				g.lstDspFil.get(0).out=g.macSel.maxOut;
				g.writeError("inizio_dsp_fil", "Teste da 0 a "+String.valueOf(g.macSel.maxOut));
			}
			g.macSel.ric.out=0;
			for (int i=0;i<g.lstDspFil.size();i++)
			{
				g.macSel.ric.out+=g.lstDspFil.get(i).out;
			}
			// Inizio la richiesta
			if (g.macSel.ric.inizio(g.macSel, false))
			{                                
				for (int i=0;i<g.lstDspFil.size();i++)
				{
					clsDatiDspFil dsp=g.lstDspFil.get(i);
					// Inizio la dispo
					if (dsp.inizio(g.macSel,"",1))
					{
						// Aggiungo la dispo alla richiesta
						g.macSel.ric.lstDspFil.add(dsp);
						g.aggiorna_dati_PezDsp();
					}
				}                            
			}
			// Aggiorno il turno
			g.macSel.datiTur.chiudi_apri_turno(g.macSel,System.currentTimeMillis(),g.macSel.datiTur.add_id,
					g.macSel.datiTur.add_descr,"",false);
			g.aggiorna_dati_turno();
		}
		catch (Exception ex)
		{
			globals.getInstance().writeError("Fatal inizio_dsp_fil ", ex.toString()); 
		}
	}	
	Boolean inizio_dsp_fin(Boolean creaLav)
	{
		Boolean ret=false;				
		// Chiudo la dispo corrente; sulle multiple solo se ho la lunghezza
		if (g.check_in_prod(g.macSel) && (!g.macSel.isMultiDispo || g.macSel.lunghezza>0))
		{                                
			fine_dsp_fin();
		}			
		g.macSel.updateDatiPezDsp=true;
		clsDatiDspFin dsp=g.lstDspFin.get(0);
		ret=dsp.inizio(g.macSel,0,creaLav);
		if (ret)
		{ 				 
			g.macSel.lstDspFin.add(dsp);
			g.aggiorna_dati_PezDsp();
			g.aggiorna_dati_carrello();
			YesNoTitle=g.nomi[144]+" "+g.cod_dsp_fin(dsp.rep, dsp.num, dsp.prg);
			g.myToast(this, g.nomi[52]+" "+YesNoTitle);
		}            
		return ret;
	}
	Boolean fine_dsp_fin()
	{
		Boolean ret=false;
		if (g.prm.lineeMaiano)
		{
			clsDatiDspFin dsp=g.macSel.lstDspFin.get(g.indexDsp);
			ret=dsp.fine(g.macSel,true,false);
			if (ret)
			{                            
				g.macSel.lstDspFin.remove(g.indexDsp);
			}
		}
		else
		{
			for (int i=g.macSel.lstDspFin.size()-1;i>=0;i--)
			{
				// Deve essere una sola, ma nel caso ce ne siano di più le salvo tutte
				clsDatiDspFin dsp=g.macSel.lstDspFin.get(i);
				ret=dsp.fine(g.macSel,true,false);
				if (ret)
				{
					if (g.macSel.lunghezza>0)
					{
						g.macSel.lstDspFinUsc.add(dsp);
					}
					g.macSel.lstDspFin.remove(i);
				}
			}
		}
		return ret;
	}
	void inizio_fine_dsp_fin(Boolean apri, String addetto)
	{
		if (g.macSel.lstDspFin.size()>0)
		{
			for (int i=g.macSel.lstDspFin.size()-1;i>=0;i--)
			{
				// Deve essere una sola, ma nel caso ce ne siano di più le salvo tutte
				clsDatiDspFin dsp=g.macSel.lstDspFin.get(i);
				
				dsp.fine(g.macSel, true, false);
				if (apri)
				{
					dsp.inizio=dsp.dataSave;  // Data di fine riportata a inizio
					// Reimposto l'addetto
					if (!addetto.equals(""))
						g.macSel.datiTur.add_id=Integer.parseInt(addetto);
					dsp.inizio(g.macSel, 0, false);
					dsp.init_dati(false);
				}
				else
					// Elimino dalla lista
					g.macSel.lstDspFin.remove(i);
			}
			g.aggiorna_dati_PezDsp();
		}
	}
	void salva_dati_fil(clsMacchina mac)
	{
		// Chiudo la richiesta e le sue dispo
		if (mac.ric.dsr>0)
		{
			mac.ric.fine(mac,false);			
			for (int k=0; k<mac.ric.lstDspFil.size();k++)
			{
				mac.ric.lstDspFil.get(k).fine(mac,false);
			}
		}
	}
	void salva_dati_fin(clsMacchina mac)
	{
		// Salvo le dispo
		for (int k=0; k<mac.lstDspFin.size();k++)
		{
			mac.lstDspFin.get(k).fine(mac, false,false);
		}
		// Salvo le dispo uscite con lunghezza
		for (int k=0; k<mac.lstDspFinUsc.size();k++)
		{
			mac.lstDspFinUsc.get(k).metri_fine(mac);
		}
	}
	
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			mContext=getApplicationContext();
			g = globals.getInstance();
			layout = new RelativeLayout(this);
			setContentView(layout);
			
			// Versione Android
			g.releaseAndroid=Build.VERSION.RELEASE;
			
			// Versione SDK
			g.sdkVersion=Build.VERSION.SDK_INT;  
			g.writeError("Android SDK", String.valueOf(g.sdkVersion)+" ("+g.releaseAndroid+")");
			if (g.sdkVersion>22)	
			{
				g.isLandscape=true;
			}
			if (costanti.Emulatore || g.isLandscape)
			{
				// Forzo l'orientamento landscape su emulatore o Android 6.0 e successivi
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}         
			
			// Cartella dati: SDCard o memoria interna
			g.DB_PATH = 
					((costanti.SdCard)? Environment.getExternalStorageDirectory():getFilesDir().getAbsolutePath())+"/";
			Log.e("path", g.DB_PATH);
			String command = "chmod 777 "+g.DB_PATH;
			Runtime.getRuntime().exec(command);
			// Rilevo dimensioni attuali
			@SuppressWarnings("deprecation") Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size); 
			g.dimX=size.x;
			g.dimY=size.y;
			
			// Dimensioni dei caratteri
			if (costanti.Linea7Maiano){			
				g.FONT_EXTRASMALL=18;
				g.FONT_VERYSMALL=24;
				g.FONT_SMALL=28;
				g.FONT_LARGE=52;
				g.FONT_VERY_LARGE=56;
			}
			else if (!costanti.Emulatore)
			{
				g.FONT_EXTRASMALL=26;
				g.FONT_VERYSMALL=38;
				g.FONT_SMALL=44;
				g.FONT_LARGE=68;
				g.FONT_VERY_LARGE=74;
				g.isTablet=true;
			}
			else  // Emulatore
			{
				g.FONT_EXTRASMALL=12;
				g.FONT_VERYSMALL=14;
				g.FONT_SMALL=18;
				g.FONT_LARGE24=0;
				g.FONT_LARGE=24;
				g.FONT_VERY_LARGE=28;
				g.isTablet=false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
			g.myManager=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			new AsyncBringToFront().execute("");
			
			// Formattatore con un decimale
			g.formatter1=NumberFormat.getNumberInstance();
			g.formatter1.setMinimumFractionDigits(1);
			g.formatter1.setMaximumFractionDigits(1);
			
			// Creo lo Splash con l'immagine base
			imgSplash=g.add_ImageView(this, layout, 0,0,0,0,100,100,R.drawable.logo);
			imgSplash.setScaleType(ImageView.ScaleType.FIT_XY);
			crea_dati_base(true);
			
			for (int i=0;i<2;i++)
			{
				g.inpAttivo[i]=false;
			}
			for (int i=0;i<4;i++)
			{
				g.cntAttivo[i]=false;
			}
			g.encAttivo=false;
			    		
			if (!costanti.EmulatoreMacchina)
			{
				Intent service= new Intent(this, serviceUSB.class);
				startService(service);  // Parte il servizio di comunicazione USB
			}
			check_wifi_on();  // Verifico se la connessione wifi è attiva
			// Abilito adb via rete sulla porta 5555
			cmd = new SuperUser() 
			{
				
				@Override
				protected void read(String s) 
				{
				}
			};
			
			try 
			{
				Boolean result=cmd.exec("setprop service.adb.tcp.port 5555\n"+  //abilito il 5555
				"stop adbd\n"+  //spegno
				"start adbd");  //riaccendo
				g.writeLog("ADB start",String.valueOf(result));
			}
			catch (Exception ex) 
			{            
				g.writeError("Fatal ADB start ", ex.toString());
			}
			
			// Leggo e carico le configurazioni
			if (leggi_configurazione())
			{
				new AsyncApriDB().execute("");			                
				g.arma_timer(handlerI,runnableI,1000);
				g.writeError("Android SDK", String.valueOf(g.sdkVersion)+" ("+g.releaseAndroid+")");
			}
			else
			{
				g.myToast(this, "Manca o errore nel file di configurazione TexMonMacchine.txt");
				finish();
			}
			
			exitHandler = new Handler() 
			{
                @Override
                public void handleMessage(Message msg) 
                { 
                    super.handleMessage(msg); 
                    globals g = globals.getInstance();
                    g.writeLog("ExitHandler",String.valueOf(msg.what));                   
                    g.myToast(ActivityMain.this,g.nomi[117]);
                    handlerTurnoCheck.removeCallbacks(runnableTurnoCheck);
                    handlerTurno.removeCallbacks(runnableTurno);
                    // Salvo i dati parziali con chiusura per fine programma
                    salva_dati_parziali(true);
                    chiudi_interventi(true);  // Fine programma
                    try
                    {
	                    // Fermo il servizio USB
	                    if (!costanti.EmulatoreMacchina && g.USBattached)
						{
	                    	g.writeLog("USB","Deregistro il receiver");
							Intent service= new Intent(ActivityMain.this, serviceUSB.class);
							stopService(service);
						}
                    }
                    catch (Exception ex)
                    {
                    	g.writeError("Fatal ActivityMain exit USB", ex.toString());
                    }
                     
                    try
                    {
                    	Thread.sleep(5000);
                    }
                    catch (InterruptedException ex) 
                	{
                       Thread.currentThread().interrupt();
                     }  
                    MySQLiteHelper myDbHelper = new MySQLiteHelper(ActivityMain.this);
                    myDbHelper.closeDataBase();
                    // Chiudo gli oggetti di comunicazione
                    if (g.macSel.tipo==2)
                    {
	                    for (int j=0; j<g.lstMac.size();j++)
	        			{																					
	        				clsMacchina mac=g.lstMac.get(j);
	        				if (mac.modBus.get(0).isConnected)
	        				{
	        					mac.modBus.get(0).close();
	        				}
	        				if (mac.modBus.get(1).isConnected)
	        				{
	        					mac.modBus.get(1).close();
	        				}
	        			}
                    }
                    finish();
                }
            };
		}
		catch (Exception ex) 
		{
			g.writeError("Fatal ActivityMain onCreate", ex.toString());
		}
	}
	private void check_wifi_on()
	{
		WifiManager wifi=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifi.getWifiState()==WifiManager.WIFI_STATE_ENABLED || wifi.getWifiState()==WifiManager.WIFI_STATE_ENABLING)
		{
			g.writeLog("Wifi","ON");
		}
		else
		{
			g.writeLog("Wifi","OFF");
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		globals.getInstance().writeLog("onConfigurationChanged", "yes");
		super.onConfigurationChanged(newConfig);	
		
	}	
	@Override
	protected void onDestroy() 
	{
		globals.getInstance().writeLog("onDestroy", "yes");
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	// Il tasto indietro è disabilitato
	@Override
	public void onBackPressed()
	{
	}
		@Override public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {			
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
		        return true;  // Consumo i tasti del volume
		    }
		    return false;
		} 		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return (id == R.id.action_settings) ? true : super.onOptionsItemSelected(item);
	}
	
	private void set_img_TexInput(int res){
		resTexInput=res;
		imgTexInput.setImageResource(res);
	}
	
	public static String getVersionName(Context context){
	    PackageManager pm = context.getPackageManager();
	    String versionName="?";
	    PackageInfo pi;
	    try {
	    	pi = pm.getPackageInfo(context.getPackageName(), 0);
	    	versionName = pi.versionName;
	    } catch (PackageManager.NameNotFoundException exc) {}			   

	    return versionName;
	}
	public static String get_ip() {
	    try {
	        List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
	        if (nilist.size()>0) {
	           for(NetworkInterface ni: nilist) 
	           {
	               List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
	                if (ialist.size()>0) {
	                    for(InetAddress address: ialist){
	                          if (!address.isLoopbackAddress()) {
	                              String ip = address.getHostAddress();
	                              if(InetAddressUtils.isIPv4Address(ip))
	                              {
	                                  return ip;
	                              }
	                          }
	                     }
	                }
	          }
	       }
	   } catch (Exception ex) {
		   globals.getInstance().writeError("Fatal ActivityMain get_ip",ex.toString());    	
	   }
	   return "";
	}	
	
}
