package com.example.rdttel;

/**
 * Screen texts in two parallel arrays: index N must be the same message in both, so add, move or
 * remove an entry at the same position in both arrays. Each array holds 302 entries, 0 to 301.
 */
public class testiInLingua {
	static final String[] italiano=	{	"Inizio/Fine turno", 						// 0
			"Causale fermata",							// 1
			"Inizio intervento",						// 2
			"Fine intervento",							// 3
			"Inizio subbio",							// 4
			"Cambio pezza",								// 5
			"Funzioni pezza",							// 6
			"Fine pezza",								// 7
			"",											// 8
			"",											// 9
			"Uscita Programma",							// 10
			"Parametri ",								// 11
			"Test segnali", 							// 12
			"File di configurazione", 					// 13
			"File di log", 								// 14
			"Pezza in produzione",						// 15
			"Pezze subbio in produzione",				// 16
			"Subbi schedulati",							// 17
			"Download pezze",							// 18
			"",											// 19
			"Partite di trama",							// 20
			"Tirella",									// 21
			"Sdoppiamento pezza",						// 22
			"Densità di trama (fili/dm)",				// 23
			"GIU",										// 24
			"SU",										// 25
			"fine fermata manuale",						// 26
			"Stop rilevamento dati macchine",			// 27 
			"Pt",										// 28
			"Classifica",								// 29
			"Nessuna pezza schedulata",					// 30
			"Turno non aperto",							// 31
			"Inizio turno",								// 32
			"Fine turno",								// 33
			"Inizio intervento",						// 34
			"Fine intervento",							// 35
			"Vel.",										// 36
			"interventi aperti",						// 37
			"Subbio in produzione",						// 38
			"Nessuna pezza in produzione",				// 39
			"art.",										// 40
			"Funzioni",									// 41
			"Utilità",									// 42
			"Emulatore",								// 43
			"Pezze",									// 44
			"dens.",									// 45
			"Inizio pezza",								// 46
			"var.",										// 47
			"sub.",										// 48
			"mt.",			// METRI ABBREVIATO			// 49
			"Confermi",									// 50
			"Metri residui non sufficienti per lo sdoppiamento pezza",	//51
			"OK",										// 52
			"ESCI",										// 53
			"Partite di trama",							// 54
			"esistono pezze dello stesso articolo/variante in produzione",//55
			"Fili/dm",									// 56
			"Trama",									// 57
			"SDOPP",									// 58
			"Funzione non abilitata",
			"Macchina in marcia",
			"Stop manuale",
			"Rottura ordito",
			"Rottura trama",
			"Rottura aus. trama",
			"Manca connessione al database",
			"Scheda TexInp non connessa",
			"Errore",
			"Inizio previsto",
			"Difetti",
			"Pezza",
			"Subbio",
			"Articolo",
			"Variante",
			"Metri",
			"Telaio",
			"Turno",
			"Addetto",
			"Rese",
			"Fermate",
			"cancellato",
			"sospeso",
			"Cancellazione",
			"Sospensione subbio",
			"Attesa dati di configurazione terminale",
			"Difetto",
			"Nessuna pezza in analisi",
			"Ingressi digitali",
			"Contatori",
			"Encoder",
			"ITALIANO",
			"INGLESE",
			"",
			"",
			"",
			"",
			"Fili",
			"Lunghezza macchina",
			"Conti/giro",
			"Mm/giro",
			"Inizio/Fine turno",				// 100
			"Inizio pezza",						// 101
			"Fine pezza",						// 102
			"Fine difetto",						// 103
			"DEL",								// 104
			"Modifica difetto",					// 105
			"",								 	// 106
			"",								 	// 107
			"Altri difetti",					// 108
			"Non riconosciuto Barcode",			// 109
			"Macchina",							// 110
			"Attenzione:",						// 111
			"pezze da tessere",					// 112
			"Intervento già aperto da",			// 113
			"Inizio",	/* ABBREVIATO */		// 114
			"Fine",		/* ABBREVIATO */	 	// 115
			"Nessun intervento aperto",			// 116
			"Attendere ...",					// 117
			"Valore errato",					// 118
			"Password",							// 119
			"Marcia controllata", 				// 120
			"Marcia non controllata", 			// 121
			"Fermo",							// 122
			"Nessuna pezza da analizzare", 		// 123
			"Pezza in analisi", 				// 124
			"Nessun difetto continuo aperto", 	// 125
			"Difetto aperto", 					// 126
			"Nessun difetto", 					// 127
			"Nessuna disposizione in lavoro", 	// 128
			"Lista macchine", 					// 129
			"Art./Col.", 						// 130
			"Lavoraz.", 						// 131
			"Disposiz.", 						// 132
			"minuti a fine turno", 				// 133
			"Carrello in uscita", 				// 134
			"Esiste già un carrello in uscita alla macchina", // 135
			"Rigo disp.", 						// 136
			"disp.", 							// 137
			"Rilavoraz.",						// 138
			"Nessun dato da visualizzare",		// 139	
			"Inizio/Fine turno",				// 140
			"Causale fermata",					// 141
			"Inizio intervento",				// 142
			"Fine intervento",					// 143
			"Inizio disposizione",				// 144
			"Fine disposizione",				// 145
			"Inizio carrello in uscita",		// 146
			"Fine carrello in uscita",			// 147
			"Visualizza carrello",				// 148
			"",									// 149
			"Pezza non trovata",				// 150
			"Disposizione saldata",				// 151
			"Disposizione non esiste",			// 152
			"Lavorazione saldata",				// 153
			"Nessuna lavorazione da fare alla macchina",   // 154
			"Nessuna pezza da lavorare alla macchina",	   // 155
			"Nessun carrello in uscita alla macchina",	   // 156
			"Nessuna disposizione sul carrello in uscita", // 157
			"Carrello non esiste",						   // 158
			"Disp. in lavoro",							   // 159
			"File di log cancellato",					   // 160
			"Nessuna macchina definita",				   // 161
			"TCP-IP Server",							   // 162 indice nella tabella annex
			"Data (0=MMDD,1=DDMM)",						   // 163 indice nella tabella annex
			"Nessun collo",								   // 164
			"Disposizione non saldata",					   // 165
			"Password errata",							   // 166
			"SI",										   // 167
			"NO",										   // 168
			"% metri sup.",								   // 169 indice nella tabella annex
			"Metri x Sdoppiamento",						   // 170 indice nella tabella annex
			"Pezze multiple",							   // 171 indice nella tabella annex
			"Minuti invio dati",						   // 172 indice nella tabella annex
			"Minuti x dichiarazione",					   // 173 indice nella tabella annex
			"Minuti x non codificata",					   // 174 indice nella tabella annex
			"Battute x marcia",							   // 175 indice nella tabella annex
			"Segnali",									   // 176  indice nella tabella annex
			"Fine subbio",								   // 177  indice nella tabella annex
			"Check lav. prima",							   // 178  indice nella tabella annex
			"Ordito",									   // 179  indice nella tabella annex
			"Connesione al server (Verde = OK, Rosso = KO)", 				// 180 indice nella tabella annex
			"Connessione scheda TexInp (Verde = OK, Rosso = KO)", 			// 181 indice nella tabella annex
			"Rec da tx",																	// 182 indice nella tabella annex																	
			"Click per cambiare lingua",								// 183 indice nella tabella annex	
			"Click per selezionare la macchina",						// 184 indice nella tabella annex
			"Sfondo verde = macchina selezionata",						// 185 indice nella tabella annex			
			"Metri turno",												// 186 indice nella tabella annex		
			"Tempo oss.",												// 187 indice nella tabella annex	
			"Tempo produz.",											// 188 indice nella tabella annex
			"Rotture ordito/Trama/Nr fermate",							// 189 indice nella tabella annex
			"Resa ind./comm",											// 190 indice nella tabella annex
			"Resa",														// 191 indice nella tabella annex
			"Data/ora inizio pezza",									// 192 indice nella tabella annex
			"Mt pezza reali/teorici",									// 193 indice nella tabella annex
			"Mt reali",													// 194 indice nella tabella annex
			"Mt teorici",												// 195 indice nella tabella annex
			"Tempo previsto a fine pezza",								// 196 indice nella tabella annex
			"Resa ind.: solo rotture ordito/trama e stop manuale",		// 197 indice nella tabella annex
			"Resa comm.: tutte le fermate",								// 198 indice nella tabella annex
			"Codice - Descrizione", 									// 199 indice nella tabella annex
			"Colore",									// 200 indice nella tabella annex
			"Chili", // KG									// 201 indice nella tabella annex
			"Titolo",												// 202 indice nella tabella annex
			"da", //from	// FROM NUMBER TO NUMBER (if necessary)	// 203 indice nella tabella annex
			"a", //to														// 204 indice nella tabella annex
			"non è da lavorare alla macchina",		//			// 205 indice nella tabella annex
			"Teste",									//			// 206 indice nella tabella annex
			"Campionatura",								//			// 207 indice nella tabella annex
			"Disp. in transito",						//			// 208  indice nella tabella annex
			"Test di tutti i segnali",					//			// 209  indice nella tabella annex
			"Posizione I/O (0:3)",						//			// 210  indice nella tabella annex
			"Nr. lastre",								//			// 211  indice nella tabella annex
			"Peso netto",								//			// 212  indice nella tabella annex
			"Peso lordo",								//			// 213  indice nella tabella annex
			"Colli",									//			// 214  indice nella tabella annex
			"Metri prodotti / disposti",				//			// 215  indice nella tabella annex
			"Tempo previsto a fine disp.",				//			// 216  indice nella tabella annex
			"Chili prodotti / disposti",				//			// 217  indice nella tabella annex
			"Levate / Fermate totali",					//			// 218   indice nella tabella annex
			"Teste esaurite",							//			// 219    indice nella tabella annex
			"Inizio/Fine turno",						//			// 220  indice nella tabella annex
			"Causale fermata",							//			// 221  indice nella tabella annex
			"Inizio intervento",						//			// 222  indice nella tabella annex
			"Fine intervento",							//			// 223  indice nella tabella annex
			"Inizio disposizione",						//			// 224   indice nella tabella annex
			"Fine disposizione",						//			// 225   indice nella tabella annex
			"Cambio numero teste",						//			// 226	indice nella tabella annex
			"Modifica titolo",							//			// 227   - Modifica fili
			"Produzione valida",						//			// 228
			"Levata",									//			// 229  - Modifica fili
			"Gr. rocca",								//			// 230  - Modifica fili
			"Macchina in marcia",						//			// 231
			"Stop manuale",								//			// 232
			"Levata",									//			// 233	- Testo 233 per campo "ROTTURE ORDITO"... else autoroot macchina sospesa
			"Rottura ingresso",							//			// 234  - Testo 234 per campo "ROTTURE TRAMA"
			"Rottura uscita",							//			// 235	- Testo 235 per "AUS. TRAMA"
			"Coeff.",									//			// 236  indice nella tabella annex
			"Secondi max levata",						//			// 237   indice nella tabella annex
			"Secondi max fermata generale",				//			// 238	indice nella tabella annex
			"Disp. multiple",							//			// 239   indice nella tabella annex
			"Cambio partita",							//			// 240   indice nella tabella annex
			"Fattore di produz. (gr/mt)",				//			// 241   indice nella tabella annex
			"Campionatura non attiva",					//			// 242   indice nella tabella annex
			"Modifica metri",							//			// 243   Modifica metri disposizione
			"Collo",									//			// 244   
			"Tara",										//			// 245 
			"Peso collo",								//			// 246
			"Ristampa cartellino collo",				//			// 247
			"Controlli",								//			// 248
			"Stampa Report",							//			// 249
			"No stampa cartellini colli",				//			// 250
			"No stampa Packing List cliente",			//			// 251
			"Fase",										//			// 252
			"Nessun gruppo sospeso",					//			// 253
			"Nessun gruppo/subbio schedulato",			//			// 254
			"Fase errata",								//			// 255
			"Nessun gruppo/subbio in produzione",		//			// 256
			"Macchina in marcia",						//			// 257
			"Stop manuale",								//			// 258
			"Rottura filo",								//			// 259 - Come negli inglesi
			"Gruppo in produzione",						//			// 260
			"Gruppo non sospeso",						//			// 261
			"Gruppo già sospeso",						//			// 262
			"Fine sospensione gruppo",					//			// 263
			"Gruppi/Subbi schedulati",					//			// 264
			"Fasi da effettuare",						//			// 265
			"Subbio non esiste",						//			// 266
			"Subbio già\u00a0 prodotto",				//			// 267
			"subbi",									//			// 268
			"Subbi in orditura",						//			// 269
			"Inizio/Fine turno",						//			// 270
			"Causale fermata",							//			// 271
			"Inizio intervento",						//			// 272
			"Fine intervento",							//			// 273
			"Inizio gruppo/subbio",						//			// 274
			"Nuova fase",								//			// 275
			"Fine gruppo/subbio",						//			// 276
			"Sospensione gruppo",						//			// 277
			"Fine sospensione gruppo",					//			// 278
			"Nuovo subbio",								//			// 279
			"Nessun subbio da ordire",					//			// 280
			"Subbi da ordire",							//			// 281
			"Fine turno 1 ora in più", 					//			// 282
			"Controlli",								//			// 283
			"Modifica controllo",						//			// 284
			"Modifica fermata",							//			// 285
			"Modifica collo",							//			// 286
			"Bilancia TCP.IP",							//			// 287
			"Codice file di log",						//			// 288
			"Gruppo",									//			// 289
			"Sez.",										//			// 290
			"La macchina non è multi-disposizione", 	//			// 291
			"Annullata",								//			// 292
			"Nr. rocche",								//			// 293
			"Nr. testa iniziale (da 1)",				//			// 294		
			"Riroccatrice",								//			// 295
			"Ritorcitoio",								//			// 296
			"Teste sovrapposte",						//			// 297
			"Scheda",									//			// 298
			"Levata unica",  //-- SINGLE PICK
			"Partita", // LOT
			"Numero teste" } ; // HEADS NUMBER
	
	/**
	 * English counterpart of italiano with the same indices and the same placeholder empty
	 * strings. Entries 90 and 91 give the language names in English, where the Italian array has
	 * them in Italian.
	 */
	static final String[] inglese=	{	"Shift start/end", 						// 0
			"Stop cause",								// 1
			"Intervention start",						// 2
			"Intervention end",							// 3
			"Beam start",								// 4
			"Fabric change",							// 5
			"Fabrics functions",						// 6
			"Fabric end",								// 7
			"",											// 8
			"",											// 9
			"Quit program",								// 10
			"Machine parameters",						// 11
			"Digital input test", 						// 12
			"Configuration file", 						// 13
			"Log file", 								// 14
			"Current fabric",							// 15
			"Fabrics current beam",						// 16
			"Scheduled beams",							// 17
			"Download beams",							// 18
			"",											// 19
			"Weft set",									// 20
			"Sample",									// 21
			"Fabric cutting",							// 22
			"Weft density (weft/dm)",					// 23
			"DOWN",										// 24
			"UP",										// 25
			"end manual stop",							// 26
			"Stop collecting data from machines",		// 27
			"Pt",										// 28
			"Ranking",									// 29
			"No scheduled fabric",						// 30
			"No open shift",							// 31
			"Shift start",								// 32
			"Shift end",								// 33
			"Intervention start",						// 34
			"Intervention end",							// 35
			"Spd.",										// 36
			"opened interventions",						// 37
			"Beam on tooling",							// 38
			"No current fabric",						// 39
			"art.",										// 40
			"Functions",								// 41
			"Utilities",								// 42
			"Emulator",									// 43
			"Fabrics",									// 44
			"dens.",									// 45
			"Fabric start",								// 46
			"col.",										// 47
			"beam",										// 48
			"mt.",			// METRI ABBREVIATO			// 49
			"Confirm",									// 50
			"Residual meters not sufficient for fabric cutting",	//51
			"OK",										// 52
			"QUIT",										// 53
			"Weft set",									// 54
			"fabrics exist of the current article/color",//55
			"Weft/dm",									// 56
			"Weft",										// 57
			"Cutting",									// 58
			"Function forbidden",
			"Machine productive",
			"Manual stop",
			"Warp break",
			"Weft break",
			"Aux weft break",
			"No connection to the database",
			"TexInp board not connected",
			"Error",
			"Scheduled start",
			"Defects",
			"Fabric",
			"Beam",
			"Article",
			"Color",
			"Meters",
			"Loom",
			"Shift",
			"User",
			"Yields",
			"Stops",
			"cancelled",
			"suspended",
			"Deletion",
			"Beam suspension",
			"Configuration is on: wait please",
			"Defect",
			"No inspectioned fabric",
			"Digital inputs",
			"Counters",
			"Encoder",
			"ITALIAN",
			"ENGLISH",
			"",
			"",
			"",
			"",
			"Warps",
			"Machine length",
			"Counts/rev.",
			"Mm/rev.",
			"Shift start/end",				// 100
			"Fabric start",						// 101
			"Fabric end",						// 102
			"Defect end",						// 103
			"DEL",								// 104
			"Defect modify",					// 105
			"",								 	// 106
			"",								 	// 107
			"Other defects",					// 108
			"Invalid Barcode",					// 109
			"Machine",							// 110
			"Pay attention:",					// 111
			"fabrics to be weaved",				// 112
			"Intervention already opened by",	// 113
			"Start",	/* Start */ 		// 114
			"End",		/* End abbrev */	 // 115
			"No running intervention",			// 116
			"Please wait ...",					// 117
			"Wrong value",						// 118
			"Password",							// 119
			"Controlled production", 			// 120
			"Non controlled production", 		// 121
			"Stop",								// 122
			"No fabric to be inspectioned", 	// 123
			"Fabric under inspection", 			// 124
			"No continuos defect opened", 		// 125
			"Defect opened", 					// 126
			"No defect", 						// 127
			"No order on working", 				// 128
			"Machines list", 					// 129
			"Art./Col.", 						// 130
			"Working", 							// 131
			"Order", 							// 132
			"minutes to shift end", 			// 133
			"Out-Carriage", 			// 134
			"There is already a carriage at the end of the machine", 	// 135
			"Order suffix", /* For disposizione */ // 136
			"orders", 							// 137
			"Reworking",						// 138
			"No data to diplay",				// 139
			"Shift start/end",				// 140
			"Stop cause",							// 141
			"Intervention start",					// 142
			"Intervention end",					// 143
			"Order start",			// 144
			"Order end",				// 145
			"Out-Carriage start",		// 146
			"Out-Carriage end",				// 147
			"Carriage detail",				// 148
			"",								// 149
			"Fabric not found",				// 150
			"Order closed",					// 151
			"Order doesn't exist",			// 152
			"Working closed",			// 153
			"No working to do on the machine",  // 154
			"No fabric to be worked on the machine",// 155
			"No carriage at the output of the machine",// 156
			"No order on the out-carriage",			// 157
			"Carriage doesn't exist",				// 158
			"Orders on working",					// 159
			"Log file deleted",						// 160
			"No machine defined",					// 161
			"Server TCP-IP",						// 162 indice nella tabella annex
			"Date (0=MMDD,1=DDMM)",					// 163 indice nella tabella annex
			"No package",					// 164
			"Order not closed",			// 165
			"Wrong password",				// 166
			"YES",							// 167
			"NO",							// 168
			"% sup. meters",										// 169 indice nella tabella annex
			"Mt for fabric creation",								// 170 indice nella tabella annex
			"Multiple fabrics",										// 171 indice nella tabella annex
			"Minutes to send data",									// 172 indice nella tabella annex
			"Minutes to declare",									// 173 indice nella tabella annex
			"Minutes to non cod. stop",								// 174 indice nella tabella annex
			"Strokes for production",								// 175 indice nella tabella annex
			"Signals",												// 176  indice nella tabella annex
			"Beam end",												// 177  indice nella tabella annex
			"Check working before",									// 178  indice nella tabella annex
			"Warped",												// 179  indice nella tabella annex
			"Server connection (Green = OK, Red = KO)", 			// 180 indice nella tabella annex
			"TexInp board conn (Green = OK, Red = KO)", 			// 181 indice nella tabella annex
			"Rec to send",											// 182 indice nella tabella annex											
			"Click to change language",								// 183 indice nella tabella annex			
			"Click to change machine",								// 184 indice nella tabella annex
			"Green background = selected machine",					// 185 indice nella tabella annex				
			"Shift mt",												// 186 indice nella tabella annex					
			"Obs. time",											// 187 indice nella tabella annex	
			"Prod. time", 											// 188 indice nella tabella annex
			"Wart/Weft/Stop number",								// 189 indice nella tabella annex
			"Ind./Comm. yield",										// 190 indice nella tabella annex
			"Yield",												// 191 indice nella tabella annex
			"Fabric start time",									// 192 indice nella tabella annex
			"Real/Planned fabric mt",								// 193 indice nella tabella annex
			"Real mt",												// 194 indice nella tabella annex
			"Planned mt",											// 195 indice nella tabella annex									
			"Computed time to fabric end",							// 196 indice nella tabella annex
			"Ind. yield: weft or warp breaks and manual stops only",// 197 indice nella tabella annex
			"Comm. yield: every stop",								// 198 indice nella tabella annex
			"Code - Description",									// 199 indice nella tabella annex
			"Colour",												// 200 indice nella tabella annex
			"Kilos", 												// 201 indice nella tabella annex
			"Yarn count",											// 202 indice nella tabella annex
			"from", 												// 203 indice nella tabella annex
			"to",													// 204 indice nella tabella annex
			"isn't to be worked on the machine",					// 205 indice nella tabella annex
			"Heads", 												// 206 indice nella tabella annex
			"Sampling",												// 207 indice nella tabella annex
			"Order outgoing", 										// 208  indice nella tabella annex
			"Check every signal",									// 209  indice nella tabella annex
			"I/O position (0:3)",									// 210  indice nella tabella annex
			"Slabs nr.",											// 211  indice nella tabella annex
			"Net weight",											// 212  indice nella tabella annex
			"Gross weight",											// 213  indice nella tabella annex
			"Packages", 											// 214  indice nella tabella annex
			"Worked / planned mt", 									// 215  indice nella tabella annex
			"Computed time to order end", 							// 216  indice nella tabella annex
			"Worked / planned kg",									// 217  indice nella tabella annex
			"Picks / Total stops", 									// 218   indice nella tabella annex
			"No more heads available",								// 219    indice nella tabella annex
			"Shift start/end",				// 220  indice nella tabella annex
			"Stop cause",				// 221  indice nella tabella annex
			"Intervention start",		// 222  indice nella tabella annex
			"Intervention end",			// 223  indice nella tabella annex
			"Order start",	// 224   indice nella tabella annex
			"Order end",			// 225   indice nella tabella annex
			"Head number change",		// 226	indice nella tabella annex
			"Yarn count change",						// 227   - Modifica fili
			"Valid production",							// 228
			"Pick",									// 229  - Modifica fili
			"Cone weight",									// 230  - Modifica fili
			"Machine productive",						// 231
			"Manual stop",								// 232
			"Pick",										// 233	- Testo 233 per campo "ROTTURE ORDITO"... else autoroot macchina sospesa
			"Input break",							// 234  - Testo 234 per campo "ROTTURE TRAMA"
			"Output break",							// 235	- Testo 235 per "AUS. TRAMA"
			"Coeff.",								// 236  indice nella tabella annex
			"Pick max. sec.",						// 237   indice nella tabella annex
			"Stop max. sec.",				// 238	indice nella tabella annex
			"Multiple orders", // 239   indice nella tabella annex
			"Order change", // 240   indice nella tabella annex
			"Production factor (gr/mt)", // 241   indice nella tabella annex
			"Sampling isn't on", // 242   indice nella tabella annex
			"Meters change", // 243   Modifica metri disposizione
			"Package",									//	244   
			"Tare",										//	245   
			"Package weight", // 246
			"Package label reprint", // 247
			"Checks", // 248
			"Packing list print", // 249
			"No print packages", // 250
			"No print customer packing list", // 251
			"Phase", // 252
			"No suspended group", // 253
			"No planned group", // 254
			"Wrong phase", // 255
			"No working group/beam", // 256
			"Machine productive", // 257
			"Manual stop", // 258
			"Warp break", // 259  -- WARP BREAK
			"Group under working", // 260
			"Group not suspended", // 261
			"Group already suspended", // 262
			"Suspension end group", // 263
			"Planned groups/beams",  // 264
			"Phases still to be done",  // 265
			"Unknown beam",  // 266
			"Beam already warped", // 267
			"beams",	// 268
			"Beams under warping",	// 269
			"Shift start/end",	// 270
			"Stop cause", // 271
			"Intervention start", // 272
			"Intervention end", // 273
			"Group start", // 274
			"New phase", // 275
			"Group end", // 276
			"Group suspension", // 277
			"Restart suspended group", // 278
			"New beam", // 279
			"No beam to be warped", // 280
			"Beams to be warped", // 281
			"Shift end 1 hour more", // 282
			"Controls", // 283
			"Control change", // 284
			"Stop change", // 285
			"Package change", // 286
			"Weight scale TCP.IP", // 287
			"Log file code", // 288
			"Group", // 289
			"Sect.", // 290
			"Machine is not multi-order",		//291
			"Canceled", // 292
			"Nr of cones", // 293
			"Initial head (from 1)", // 294
			"ReWinder",								// 295
			"Twister",								// 296	
			"Overlapping heads", 					// 297
			"Board",								// 298
			"Single pick", // 299
			"Lot", // 300 (Partita in italiano)
			"Heads number"	// 301 (Numero teste in italiano)
			};

}
