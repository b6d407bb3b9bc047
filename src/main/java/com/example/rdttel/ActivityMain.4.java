package com.example.rdttel;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityMain extends ActionBarActivity
{
	RelativeLayout layout;

	public static Button[] btnMacchina=new Button[4];
	public static TextView[] txtStato=new TextView[4];

	static public EditText txtBarcode;
	String YesNoTitle;
	private TextView txtDataOra;
	private TextView txtTCPIP;
	private TextView txtRecordDaTx;
	private Button btnEmulatore;
	private ImageView imgLingua;
	
	globals g;
	private Boolean isBarcode=false;
	private ImageView imgSocket=null;
	private ImageView imgTexInput=null;
	private ImageView imgDaConfigurare=null;

	class MyClickHandlerBtnMacchine implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			//apre la lista macchine solo se ce n'è più di una
			if (g.lstMac.size() > 1)
			{
				g.titleLista = g.nomi[129];
				Intent intent = new Intent(ActivityMain.this, ActivityLista.class);
				// The value 180 is passed both as the "tipo" extra and as the request code of the
				// result.
				intent.putExtra("tipo", 180);
				startActivityForResult(intent, 180);
			}
		}
	}
	
	/**
	 * With isStart true, only the exit and config buttons are added. Otherwise the machine
	 * buttons, the emulator button and the barcode field are built. Exceptions are logged and not
	 * rethrown.
	 */
	private void crea_dati_base(Boolean isStart)
	{
		try
		{
			//immagine connessione socket
			imgSocket = g.add_ImageView(ActivityMain.this, layout, 3, 3, 0, 0, 5, 5, 0);
			//immagine input da operatore
			imgTexInput = g.add_ImageView(ActivityMain.this, layout, 3, 3, 10, 0, 5, 5, 0); 
			set_img_TexInput(R.drawable.circle_red);
			//immagine dati da configurare
			imgDaConfigurare = g.add_ImageView(ActivityMain.this, layout, 3, 3, 10, 0, 5, 5, g.socketAnag > 0 ? R.drawable.circle_blu : 0); 
			txtRecordDaTx = g.add_TextView(ActivityMain.this, layout, 2, String.valueOf(g.nrRecordDaTx), g.FONT_EXTRASMALL, 90, 0, 20, 10, true, false, false);
			   
		    txtDataOra=g.add_TextView(ActivityMain.this,layout,1,"",g.FONT_EXTRASMALL,15,0,30,5,true,false,false);
		    //show IP address
			txtTCPIP=g.add_TextView(ActivityMain.this,layout,1,get_ip(),g.FONT_EXTRASMALL,45,0,20,5,true,false,false);

		    // Release Version
			g.add_TextView(ActivityMain.this,layout,1,"SW:" + String.valueOf(2) + "." + String.valueOf(4),g.FONT_EXTRASMALL,65,0,10,5,true,false,false);
				   
			g.add_TextView(ActivityMain.this,layout,1,"13/03/2024",g.FONT_EXTRASMALL,60,4,20,5,true,false,false);
			
		   
			if (g.lingua[1]!=-1)
			{
				imgLingua=g.add_ImageView(ActivityMain.this,layout,1002,3,75,0,15,8,g.linguaResource);
				imgLingua.setOnClickListener(new MyClickHandler());	  
			}
			if (isStart)
			{
				g.add_button(ActivityMain.this,layout,1008,"USCITA",Color.RED,g.FONT_VERYSMALL,73,50,25,10,new MyClickHandler(),null);
				g.add_button(ActivityMain.this,layout,13,"CONFIG",Color.BLUE,g.FONT_VERYSMALL,2,50,25,10,new MyClickHandler(),null);
			}
			else
			{
			if (g.macSel == null) 
			{
				// Without a selected machine, neither the machine buttons nor the barcode field is
				// created.
				return;
			}
			if ((g.macSel.tipo==1) || (g.macSel.tipo==4))
			{
				for (int i=0;i<g.lstMac.size();i++) 
				{
					// btnMacchina and txtStato hold four slots, so lstMac must hold at most four
					// machines. A fifth one throws, and the exception is only logged by the catch
					// at the end of this method.
					btnMacchina[i]=g.add_button(ActivityMain.this,layout,i,g.lstMac.get(i).macchina,Color.YELLOW,g.FONT_SMALL,2 + (i*25),8,22,10,new MyClickHandlerBtnMac(),null);
					txtStato[i]=g.add_TextView(ActivityMain.this,layout,2,"",g.FONT_EXTRASMALL,2 + (i*25),19,22,10,true,false,false);
					if (i==0) 
					{
						btnMacchina[0].setBackgroundColor(Color.GREEN);
					}					
				}
			}	
			else if (g.macSel.tipo==2) 
			{
				btnMacchina[0]=g.add_button(ActivityMain.this,layout,0,g.macSel.macchina + " - " + g.macSel.descrizione,Color.GREEN,g.FONT_SMALL,2,8,70,10,new MyClickHandlerBtnMacchine(),null);
				txtStato[0]=g.add_TextView(ActivityMain.this,layout,2,"",g.FONT_EXTRASMALL,72,8,25,10,true,false,false);
			}
			else if (g.macSel.tipo==3) 
			{
				btnMacchina[0]=g.add_button(ActivityMain.this,layout,0,g.macSel.macchina + " - " + g.macSel.descrizione,Color.GREEN,g.FONT_SMALL,2,8,70,10,new MyClickHandlerBtnMacchine(),null);
				txtStato[0]=g.add_TextView(ActivityMain.this,layout,2,"",g.FONT_EXTRASMALL,72,8,25,10,true,false,false);
			}
			if (costanti.EmulatoreMacchina) 
			{
				btnEmulatore=g.add_button(ActivityMain.this,layout,1006,g.nomi[43],Color.CYAN,g.FONT_EXTRASMALL,80,35,20,10,new MyClickHandler(),null);
			}
				txtBarcode=g.add_EditText(ActivityMain.this,layout,1,"",g.FONT_EXTRASMALL,0,95,5,5,true,false,false);
				txtBarcode.isFocusable();
				txtBarcode.setFocusable(true);
				// Focus is placed on the barcode field so that Enter keys reach its listener.
				txtBarcode.requestFocus();
				txtBarcode.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) 
					{
						// Reacts only to the key-down of Enter, so one Enter press is handled once
						// and not again on key-up.
						if ( (event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_ENTER)) 
						{
							int offset=0;
							int id=1;
				              
							String barcode;
							barcode=txtBarcode.getText().toString();
								
							g.writeError("Barcode",barcode);
								
							// && binds tighter than ||, so 12 to 14 characters are accepted on
							// machine types 2 and 3, and 11 characters only on type 3 when
							// costanti.Linea7Maiano is set.
							if		(	((g.macSel.tipo==3) || (g.macSel.tipo==2)) 
											&& ((barcode.length()==12) || (barcode.length()==13) || (barcode.length()==14) ) 
									|| 
										((g.macSel.tipo==3) && (barcode.length()==11) && costanti.Linea7Maiano)
								)
							{
								//se non è definita la salita e la macchina di maiano controllo
								if ((g.macSel.tipo==3) && g.prm.lineeMaiano && g.macSel.datiTur.tur_id.equals("")) //richiesta salita
								{
									g.show_msg(ActivityMain.this,g.nomi[31],g.itemValue);
									// Returns before the field is cleared, so the scanned text
									// stays in it and the key event is not consumed.
									return false;
								}
								// offset shifts every field of the code. With 12 characters,
								// "P00053209001" gives rep "P", num from 1 to 9 ("00053209", so
								// 53209) and prg from 9 to 12 (1).
								if (barcode.length()==12)
								{
									offset=0;
									g.rep=barcode.substring(0, 1);
								}
								else if (barcode.length()==11)
								{
									// With 11 characters there is no rep character, so num is read
									// from 0 to 8 and prg from 8 to 11, and rep is set to "P".
									offset=-1;
									g.rep="P";
								}
								else
								{
									// For 13 or 14 characters, the first two digits are a decimal
									// character code, for example "80" gives "P". num is then read
									// from 2 to 10 and prg from 10 to 13, so a fourteenth
									// character is ignored.
									offset=1;
									// This parse sits outside the NumberFormatException handler
									// below, so non-digits here are not reported with the toast.
									Integer intReturnVal = Integer.parseInt(barcode.substring(0, 2));
							        g.rep= String.valueOf((char)intReturnVal.intValue());
								}
							
								g.ril="N";
								
								g.writeError("Barcode",barcode + " rep " + g.rep);
								
						        id=1 + offset;
								try
						        {
						        	Integer intReturnVal = Integer.parseInt(barcode.substring(id, 9 + offset));
						        	g.num= intReturnVal.toString();
								
									g.writeError("Barcode",barcode + " num " + g.num);
		                      
									//prg 9-12
									intReturnVal = Integer.parseInt(barcode.substring(9 + offset, 12 + offset));
									g.prg= intReturnVal.toString();
								
									g.writeError("Barcode",barcode + " prg " + g.prg);
		                      
									g.msgOk=false;
									g.esegui_query(g.macSel.macchina,"",String.valueOf(201),"","","");
									isBarcode=true;
									txtBarcode.setText("");
									
						        }
						        catch(NumberFormatException n)
						        {
						        	g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
						        }
							}
							//codice A 6 cifre, prg A 3 cifre
							else if	(barcode.length()==6) //codice intervento
							{
								try
								{
									// Only the last three characters form the intervention id. The
									// first three are never checked.
									Integer intReturnVal = Integer.parseInt(barcode.substring(3, 6));
									boolean trovato=false;
									id=intReturnVal.intValue();
									//controllo se cod int presente in lista add
									for (int i=0;i<g.lstAddFer.size();i++)
									{
										if (g.lstAddFer.get(i).id == id)
										{
											g.selAdd=g.lstAddFer.get(i);
											// Scanning the id already stored in add_id means an
											// end, and any other id means a start.
											g.isInizio=(g.selAdd.id != g.macSel.datiTur.add_id);
											trovato=true;
											g.funzione=0;
											YesNoTitle=g.isInizio?g.nomi[32] : g.nomi[33];
											esegui_yes(g.selAdd.descr);
											break;
										}
									}
									if (trovato==false) 
									{
										g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
									}
								}
								catch(NumberFormatException n)
								{
									g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
								}
							}
							//codice F a 3 cifre
							else if	(barcode.length()==3) //causale fermata
							{
								//se non è definita la salita e la macchina di maiano controllo
								if ((g.macSel.tipo==3) && g.prm.lineeMaiano && g.macSel.datiTur.tur_id.equals("")) //richiesta salita
								{
									g.show_msg(ActivityMain.this,g.nomi[31],g.itemValue);
									return false;
								}
								// When a stop cannot be declared, or no cause matches the id, the
								// code is dropped without a message and the field is still
								// cleared.
								if (check_fermata_dichiarabile())
								{
									try
									{
										Integer intReturnVal = Integer.parseInt(barcode);
										id=intReturnVal.intValue();
										for (int i=0;i<g.lstCauFer.size();i++)
										{
											if (g.lstCauFer.get(i).id == id)
											{
												g.selFer=g.lstCauFer.get(i);
												g.funzione=1;
												YesNoTitle=g.nomi[1];
												esegui_yes(g.selFer.descr);
												break;
											}
										}		
									}
									catch(NumberFormatException n)
									{
										g.myToast(ActivityMain.this,g.nomi[118] + " " + barcode);
									}
								}									
							}
							else
							{
								g.writeError("Barcode",g.nomi[109] + " " + barcode + " Lunghezza=" + String.valueOf(barcode.length()));
								g.myToast(ActivityMain.this,g.nomi[109] + " " + barcode);

							}								
							// Every branch that reaches here clears the field, so the next scan
							// starts from empty text.
							txtBarcode.setText("");
							return true;							
						}
						return false;
					}					
				});
			}
		}		catch (Exception ex) {
			globals.getInstance().writeError("Fatal ActivityMain crea_dati_base",ex.toString());
		}
	}
	
private void simula_barcode()
	{
		boolean trovato;
		// The code is fixed at 12 characters, so only the 12-character branch runs.
		String barcode="P00053209001";
		
		//codice A 6 cifre, prg A 3 cifre
		if	(barcode.length()==6) //codice intervento
		{
			try
			{
				Integer intReturnVal = Integer.parseInt(barcode.substring(3, 6));
				trovato=false;
				Integer id=intReturnVal.intValue();
				//controllo se cod int presente in lista add
				for (int i=0;i<g.lstAddFer.size();i++)
				{
					if (g.lstAddFer.get(i).id == id)
					{
						g.selAdd=g.lstAddFer.get(i);
						g.isInizio=(g.selAdd.id != g.macSel.datiTur.add_id);
						trovato=true;
						g.funzione=0;
						YesNoTitle=g.isInizio?g.nomi[32]:g.nomi[33];
						esegui_yes(g.selAdd.descr);
						break;
					}
				}
				
				//controllo se cod int presente in lista interventi
				for (int i=0;i<g.lstAddInt.size();i++)
				{
					if (g.lstAddInt.get(i).id == id)
					{
						g.selAdd=g.lstAddInt.get(i);
						g.funzione=0;
						YesNoTitle=g.nomi[0];
						trovato=true;
						esegui_yes(g.selAdd.descr);
						break;
					}
				}

				if (trovato==false) 
				{
					g.myToast(this,g.nomi[118] + " " + barcode);
				}
				
				txtBarcode.setText("");
				return;
			}
			catch(NumberFormatException n)
			{
				g.myToast(this,g.nomi[118] + " " + barcode);
			}
		}
		//codice F a 3 cifre
		else if	(barcode.length()==3) //causale fermata
		{
			if (check_fermata_dichiarabile())
			{
				try
				{
					Integer intReturnVal = Integer.parseInt(barcode);
					Integer id=intReturnVal.intValue();
					for (int i=0;i<g.lstCauFer.size();i++)
					{
						if (g.lstCauFer.get(i).id == id)
						{
							g.selFer=g.lstCauFer.get(i);
							g.funzione=1;
							YesNoTitle=g.nomi[1];
							esegui_yes(g.selFer.descr);
							break;
						}
					}		
					txtBarcode.setText("");
					return;							
				}
				catch(NumberFormatException n)
				{
					g.myToast(this,g.nomi[118] + " " + barcode);
				}
			}									
		}
		else if	(barcode.length()==12)
		{
			g.writeError("Barcode",barcode);
			if (((g.macSel.tipo==3) || (g.macSel.tipo==2)) 
					&& ((barcode.length()==12) || (barcode.length()==13) ) 
				)
			{
			int offset=0;

			if (barcode.length()==12)
			{
				offset=0;
				g.rep=barcode.substring(0, 1);
			}
			else
			{
				offset=1;
				Integer intReturnVal = Integer.parseInt(barcode.substring(0, 2));
		        g.rep= String.valueOf((char)intReturnVal.intValue());
			}
		if (barcode.length()==13)
			offset=1;
			g.ril="N";
			
			g.writeError("Barcode",barcode + " rep " + g.rep);
			
			//num 1-9
			int id=1 + offset;
			try
	        {
	        	Integer intReturnVal = Integer.parseInt(barcode.substring(id, 9 + offset));
	        	g.num= intReturnVal.toString();
			
				g.writeError("Barcode",barcode + " num " + g.num);
          
				//prg da 9 in poi
				intReturnVal = Integer.parseInt(barcode.substring(9 + offset));
				g.prg= intReturnVal.toString();
			
				g.writeError("Barcode",barcode + " prg " + g.prg);
          
				g.esegui_query(g.macSel.macchina,"",String.valueOf(201),"","","");
				isBarcode=true;
				txtBarcode.setText("");
				
	        }
	        catch(NumberFormatException n)
	        {
	        	g.myToast(this,g.nomi[118] + " " + barcode);
	        }
			}
		}
		else
		{
			g.writeError("Barcode",g.nomi[109] + " " + barcode + " Lunghezza=" + String.valueOf(barcode.length()));
			g.myToast(this,g.nomi[109] + " " + barcode);
		}								
	}
}
