/*
 * Holds one machine's counters for the current shift and turns shift events into SQL passed to
 * globals.esegui_query. initDati sets identity, start time and day, then init_dati_turno zeroes
 * the counters that belong to the machine's tipo. inizio_turno inserts the shift row,
 * cambia_addetto rewrites its operator, and fine_turno writes the accumulated counters back.
 * chiudi_apri_turno runs close, re-init and open in that order. Updates find the row by machine
 * plus the formatted inizio, so inizio must not change between opening and closing a shift.
 */
package com.example.rdttel;

public class clsDatiTurno {
	//x tutte i tipi macchine
	public int				nrColli, tOssTot, tFerTot, tPrdTot, offset ;
	//x tutti i tipi macchine TRANNE sPool
	public float		metriTot,metri;
	public float		kmFilo ;
	public int			fili , nDsp;
	public String		tur_id, inizio, inizioDich, macchina,giorno, add_descr;
	public int			tOss, tPrd, tFer , nFer, tipo, add_id;
	//x Maiano (tipo=3)
	public int			tVar, tAtt, nVar, nAtt ;
	//x Jacquard (tipo=2)
	public float 		chili, chiliRil, chiliCamp , chiliTot;
	public int			nFerTot, nLevTot;
	public int[]  		tFam=new int[8], nFam=new int[8];
	//x Telai (tipo=1)
	public int			tMan, tOrd, tTra,tTra2,tRot, nMan, nOrd, nTra, nTra2,  nSub , tAlt , tNCod, nSez, nNCod , nAltre ;
	public int 			battute;
	//x ORDITOIO (tipo=4)
	public int 			nRoc, nAlt, nRot;
	long				inizioMs, tick;
	//x spPool (tipo=5)
	public int 			nPezze, nDifPun, nDifCon;
	public float 		mtAnal, mtTotali;
	/**
	 * These values are written into the propagaTipo column of the other machines in the same
	 * group: inizio_turno uses PROPAGA_FINE_INIZIO and cambia_addetto uses PROPAGA_CAMBIO_ADDETTO.
	 */
	public final static int	PROPAGA_NIENTE = 0,  PROPAGA_CAMBIO_ADDETTO = 1, PROPAGA_FINE_INIZIO= 2;
	public float 		resaInd, resaCom ,metriPezza;


	
	/**
	 * Starts tur_id as an empty string, so the shift id is not null before the first initDati.
	 */
	clsDatiTurno()
	{
		tur_id = "";
	}
	/**
	 * Full initialisation. An empty turno skips machine identity, day and period totals, and only
	 * resets start time, operator, metriPezza and the per-shift counters. A non-empty turno also
	 * zeroes tOssTot, tPrdTot and tFerTot. For filatura it also zeroes the four filatura period
	 * totals.
	 */
	public void initDati(clsMacchina mac, long tick, String turno, String giorno,
			int giornoOffset, int addetto, String add_descr, float metriPezza)
	{	
		globals g = globals.getInstance();
		
		if (!turno.equals("")) {
			// Only logs the day and offset. It changes no state.
			if (g.prm.turno3primo)
				g.writeError(  "Turno initDati", giorno + "/" + giornoOffset ) ;
			macchina = mac.macchina;
			tipo=mac.tipo;
			inizioMs=tick;
			this.tick=tick;
			tur_id = turno;
			// chiudi_apri_turno passes -9 together with an empty giorno, which would make
			// substring throw. The guard keeps the previous giorno and offset.
			if (giornoOffset!=-9) // metto -9 quando è propagato
			{
				// Expects a ten-character date with a four-digit year, and takes chars 8-9 as the
				// year's last two digits. In MMDD format it then appends chars 0-1 and 3-4,
				// otherwise 3-4 and 0-1. For example, "ab/cd/20ef" becomes "efabcd" or "efcdab".
				this.giorno = giorno.substring(8,10);
				
				if ( g.formatoData.equals("MMDD") )
				{
					this.giorno += giorno.substring(0,2);
					this.giorno += giorno.substring(3,5);
				}
				else
				{
					this.giorno += giorno.substring(3,5);
					this.giorno += giorno.substring(0,2);
				}
				offset = giornoOffset;
			}
			tOssTot=	0;
			tPrdTot=	0;
			tFerTot=	0;//totali periodo x JAC 2000
			if (tipo==clsMacchina.IS_FILATURA){ 			//JAC  2000
				nFerTot=	0;
				nLevTot=	0;
				chiliTot=	0;
				metriTot=	0;}
		}
		// inizio is the key that later updates use to find this shift's row, so it is set only
		// here and in the other initDati.
		inizio = g.get_datetime(tick, true, true) ;
		// le fermate del turno (403) partono da qui; Maiano la sposta alla dichiarazione dell'addetto
		inizioDich = inizio;
		add_id=addetto;
		this.add_descr=add_descr;
		this.metriPezza=metriPezza;
		init_dati_turno();
	}

	/**
	 * Light re-initialisation that keeps machine, tipo, tur_id and giorno, and does not touch
	 * period totals. An empty description becomes "Anonimo", unlike the other overload, which
	 * stores it as given. Exceptions are logged, not thrown.
	 */
	public void initDati(long tick, int addetto, String add_descr, float metriPezza)
	{	
		globals g = globals.getInstance();
		
		try {
			inizioMs=tick;
			this.tick=tick;
			inizio = g.get_datetime(tick, true, true) ;
			add_id=addetto;
			setta_add_descr(add_descr);
			this.metriPezza = metriPezza;
			init_dati_turno() ;
		}
		catch (Exception e) {
			g.writeError("Fatal initDati turno", e.toString());
		}
	} //init.dati

	private void setta_add_descr(String add_descr) {
		this.add_descr = add_descr.equals("") ? "Anonimo" : add_descr;
	}
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes
	 * a''b. String.valueOf turns null into the text "null".
	 */
	private static String sqlText(Object valore) {
		return String.valueOf(valore).replace("'", "''");
	}
	/**
	 * Resets only per-shift counters; period totals are left alone. IS_SPECOLA has no case, so
	 * nPezze, nDifPun, nDifCon, mtAnal and mtTotali are not reset here.
	 */
	private void init_dati_turno()
	{
		tOss=0;
		tPrd=0;
		tFer=0;
		nFer=0;
		metri=0;
		switch (tipo)
		{
		case clsMacchina.IS_TELAIO:	//telaio
			tMan=0;
			tOrd=0;
			tTra=0;
			tTra2=0;
			tNCod=0;
			tAlt=0;
			nMan=0;
			nOrd=0;
			nTra=0;
			nTra2=0;
			nNCod=0;
			nAltre=0;
			battute=0;
			break;
		case clsMacchina.IS_FILATURA:	//jac2000
			for (int i=0; i<8;i++)
			{
				tFam[i]=0;
				nFam[i]=0;
			}
			chili=0;
			chiliRil=0;
			chiliCamp=0;
			break;
		case clsMacchina.IS_FINISSAGGIO:	//maiano
			tVar=0;
			tAtt=0;
			nVar=0;
			nAtt=0;
			nFer=0;
			nDsp=0;
			nrColli=0;
			chili=0;
			break;
		case clsMacchina.IS_PREPARAZIONE:	//orditoio
			tMan=0;
			tRot=0;
			tAlt=0;
			nMan=0;
			nRot=0;
			nAlt=0;
			nRoc=0;
			nSez=0;
			nSub=0;
			fili=0;
			kmFilo=0;
			break;
		}//switch
	}//initdati
	/**
	 * Builds one insert for the shift row according to tipo and sends it. Any exception is logged.
	 * The method returns ret, which stays false on every path.
	 */
	public Boolean inizio_turno(clsMacchina mac, String tel_gruppo, Boolean propaga)
	{
		globals g = globals.getInstance();
		Boolean	ret=false;
	
		try
		{
			int 	cmdDati=costanti.CMD_INIZ_TUR;
			String	sql = "", sqlTel="";
			String		ditta2;
			switch (tipo)
			{
			case clsMacchina.IS_TELAIO:	//telaio
				
				// This local shadows the metri field. It holds the piece's meters in thousandths,
				// e.g. 12.5 becomes 12500, and stays 0 when the machine is not in production.
				int metri=0 ;
				if (g.check_in_prod(mac))
				{
					metri = (int)(1000f * mac.datiPez.metri);
				}
				sql="insert into riep_turni_telaio (telaio,d_giorno,turno,addetto,dt_inizio,pezza_1_inizio,mt_prod_inizio) VALUES ('" +
				sqlText(macchina)+
				"'," +
				g.format_data_ora(giorno	,true,false)+			","+
				"'"+sqlText(tur_id)+"'," +
				"'"+String.format("%05d", add_id)+	"'," +
				g.format_data_ora(inizio	,true,true)+	"," +
				"'"+sqlText(mac.datiPez.pezza)+"'," +
				String.valueOf(metri)	+")";
				
				// The second query marks every other telaio of the same tel_gruppo with this
				// shift's day, id and operator. Commas are stripped from the description as well
				// as quotes doubled.
				if (propaga)
				{
					sqlTel  = "update telai set propagaGiorno = '"+sqlText(giorno)+"'," +
											  	"propagaTurno = '"+sqlText(tur_id)+"'," +
											  	"propagaTipo = "+String.valueOf(PROPAGA_FINE_INIZIO) + "," +
											  	"propagaAddetto = '" +String.format("%05d", add_id) + "'," +
											  	"propagaAddDescr = '" +add_descr.replace( "'" ,"''").replace(",",  "") + "'" +
											  	" WHERE tel_gruppo = '"+sqlText(tel_gruppo)+"' and telaio <> '"+sqlText(macchina)+"'";
				}
				
				break;
				
			case clsMacchina.IS_FILATURA:	//jac2000
				// macchina goes in unquoted here, as a number, while telaio quotes it. inizio
				// fills both the start and the last-update columns.
				sql="insert into riep_turni (mac_id,rit_inizio,rit_update,rit_giorno,dsr_id,add_id,tur_id,rit_mt1,rit_mt2,rit_mt3) values (" +
				macchina+
				"," +
				g.format_data_ora(inizio	,true,true)+	","+
				g.format_data_ora(inizio	,true,true)+	","+
				g.format_data_ora(giorno	,true,false)+			","+
				String.valueOf(mac.ric.dsr)+"," +
				String.valueOf(add_id)+"," +
				"'"+sqlText(tur_id)+"',0,0,0)";
				break;
	
			case clsMacchina.IS_FINISSAGGIO:	//maiano
				ditta2 = "";
				// The column list and the values are built in parallel. ditta2 is added to both
				// under the same lineeMaiano test, so their counts match. The operator is padded
				// to four digits here and to five for telaio.
				sql="insert into riep_turni (macchina,dt_inizio,ditta,addetto,reparto,tur_id,giorno" ;
				
				if (g.prm.lineeMaiano)
				{
					if (mac.linea12MaianoPacchi)
						ditta2 = "11 ";
					else
						ditta2 = " 1 ";
					
					sql += ",ditta2" ;
				}
				sql += ") values (" +
				macchina+					","+
				g.format_data_ora(inizio	,true,true)+			",'"+
				sqlText(mac.ditta)+ 						"','"+
				String.format("%04d", add_id)+	"','"+
				sqlText(mac.reparto) + "','"+
				sqlText(tur_id)	+                      "',"+
				g.format_data_ora(giorno	,true,false);
				if (g.prm.lineeMaiano)
					sql += ",'"+
							ditta2	+						"'";

				sql += ")";
				break;
	
			case clsMacchina.IS_PREPARAZIONE:	//orditoio / incorsatrice
				// Uses the orditoio group, else the incorsatrice subbio, else 0, including when
				// the needed object is null.
				int grp = 0;
				if (mac.isOrditoio && mac.grp != null)
					grp = mac.grp.grp;
				else if (mac.isIncorsatrice && mac.subInc != null)
					grp = mac.subInc.subbio ;
				
				sql="insert into OR_dati_turni (mac_id,rit_inizio,rit_update,giorno,tur_id,add_id,gruppo) values (" +
					macchina+
					","+ g.format_data_ora(inizio	,true,true)+","+
					g.format_data_ora(inizio	,true,true)+","+
					g.format_data_ora(giorno	,true,false)+	","+
					"'"+sqlText(tur_id)+"',"+
					String.valueOf(add_id)+","+
					String.valueOf(grp)+")";
				break;
			// Last case, so it needs no break. If tipo matches no case, sql stays empty and is
			// still passed to esegui_query.
			case clsMacchina.IS_SPECOLA:	//spPool
				sql="insert into SP_dati_turni (mac_id,inizio,data,tur_id,add_id) VALUES ("+
						 String.valueOf(macchina)+","+
						 g.format_data_ora(inizio	,true,true)+","+
						 g.format_data_ora(inizio	,true,false)+","+
						 "'"+sqlText(tur_id)+"',"+
						 String.valueOf(add_id)+")";
			}

			g.esegui_query(macchina, inizio, String.valueOf(cmdDati), sql, sqlTel, tel_gruppo); 

			// For filatura with dsr > 0, inserts one riep_turni_dsp row per entry of lstDspFil,
			// each with zero meters and kilos. Each row is sent as its own call with no
			// propagation query.
			if (tipo==clsMacchina.IS_FILATURA && mac.dsr>0)
			{
				for (int i=0;i<mac.ric.lstDspFil.size();i++)
				{
					clsDatiDspFil dsp = mac.ric.lstDspFil.get(i);
					sql="INSERT INTO riep_turni_dsp (mac_id,rit_giorno,tur_id,dsr_id,dsp_id,dsp_sigla,rit_mt,rit_kg) VALUES (" +
						macchina + "," +
						g.format_data_ora(giorno	,true,false)+","+
						"'"+sqlText(tur_id)+"',"+
						String.valueOf(mac.ric.dsr)+"," +
						dsp.dsp +  "," +
						"'"+sqlText(dsp.sigla) +"',0,0)";

					g.esegui_query(macchina, inizio, String.valueOf(cmdDati), sql, "", tel_gruppo); 
				}
			}
		}
		catch (Exception e) {
			g.writeError("Fatal apri_turno", e.toString());
		}

		return ret ;
	}//inizio_turno
	
	/**
	 * Logs the change, stores the new operator and sends an update located by inizio, timestamped
	 * with the current time. For finissaggio the query reads add_id, which already equals add.
	 * Propagation exists for telaio and specola, by tel_gruppo and mac_gruppo respectively.
	 */
	public void cambia_addetto(int add, String descr, String gruppo, Boolean propaga)
	{
		
		globals g = globals.getInstance();
		
		try 
		{
			g.writeLog("Cambio addetto mac. " + macchina, "Da " + String.valueOf(add_id) + " a " + String.valueOf(add));
			add_id = add;
			add_descr = descr;
			
			String data;
			
			// The event time is now, but the WHERE clauses still use inizio, so the open shift row
			// is the one changed.
			data = g.get_datetime(System.currentTimeMillis(), true, true) ;

			int 	cmdDati = costanti.CMD_CHNG_ADD_TUR;

			String query="", queryPropaga = "";
			switch (tipo)
			{
				case clsMacchina.IS_TELAIO:	//telaio
					query="update riep_turni_telaio set addetto = '" + String.format("%05d", add) + "' " +
							"WHERE telaio = '" + sqlText(macchina) + "' and dt_inizio = " +
							g.format_data_ora(inizio	,true,true) ;

					if (propaga)
					{
						queryPropaga  = "update telai set propagaGiorno = '"+sqlText(giorno)+"'," +
								  	"propagaTurno = '"+sqlText(tur_id)+"'," +
								  	"propagaTipo = "+String.valueOf(PROPAGA_CAMBIO_ADDETTO) + "," +
								  	"propagaAddetto = '" +String.format("%05d", add_id) + "'," +
								  	"propagaAddDescr = '" +add_descr.replace( "'" ,"''").replace(",",  "") + "'" +
								  	" WHERE tel_gruppo = '"+sqlText(gruppo)+"' and telaio <> '"+sqlText(macchina)+"'";
					}
					break;
				
				
				case clsMacchina.IS_FILATURA:	//jac2000
					query="update riep_turni set add_id = " + String.valueOf(add) + " " +
							"WHERE mac_id = " + macchina  + " and rit_inizio = " + g.format_data_ora(inizio	,true,true);
					break;
				
				case clsMacchina.IS_FINISSAGGIO:	//maiano
					query="update riep_turni set addetto = '" + String.format("%04d", add_id) + "' " +
							"WHERE macchina = " + macchina + " and dt_inizio = " +
							g.format_data_ora(inizio	,true,true);
					break;
				
				case clsMacchina.IS_PREPARAZIONE:	//orditoio / incorsatrice
					query="update OR_dati_turni set add_id = " + String.valueOf(add) + " " +
							"WHERE mac_id = " + macchina  + " and rit_inizio = " + g.format_data_ora(inizio	,true,true);
					break;
				
				case clsMacchina.IS_SPECOLA:	//spPool
					query="update SP_dati_turni set add_id = " + String.valueOf(add) + " " +
					"WHERE mac_id = " + macchina  + " and inizio = " + g.format_data_ora(inizio	,true,true);
					
					if (propaga)
					{
						queryPropaga  = "update SP_macchine set propagaGiorno = '"+sqlText(giorno)+"'," +
								  	"propagaTurno = '"+sqlText(tur_id)+"'," +
								  	"propagaTipo = "+String.valueOf(PROPAGA_CAMBIO_ADDETTO) + "," +
								  	"propagaAddetto = '" +String.valueOf(add_id) + "'," +
								  	"propagaAddDescr = '" +add_descr.replace( "'" ,"''").replace(",",  "") + "'" +
								  	" WHERE mac_gruppo = '"+sqlText(gruppo)+"' and telaio <> '"+sqlText(macchina)+"'";
					}
					break;
			}
			g.esegui_query(macchina, data, String.valueOf(cmdDati), query, queryPropaga, gruppo);
	
		}
		catch (Exception e) 
		{
			g.writeError("Fatal cambia_addetto", e.toString());
		}

	}//cambia_addetto
	
	/**
	 * Writes the accumulated counters into the open shift row. isFine adds rit_fine for filatura
	 * and preparazione. For finissaggio with lineeMaiano, isFine sets the ditta2 marker: three
	 * spaces normally, '  *' when forced. Telaio, finissaggio and specola always write their end
	 * time.
	 */
	public void fine_turno (Boolean isFine, Boolean isFineForzata) {
		globals g = globals.getInstance();
		
		
	
		try {
			
			int 	cmdDati= costanti.CMD_FINE_TUR;
	
			String cod_query="",data;
			data = g.get_datetime(System.currentTimeMillis(), true, true) ;
	
			switch (tipo)
			{
				case clsMacchina.IS_TELAIO:	//telaio
					// The derived totals are computed here. For example, tMan 30, tOrd 20 and tTra
					// 10 give tempo_ferm_cod 60. Fermate is the sum of five stop counts, and
					// mt_prod truncates metri*1000, so 1.2345 gives 1234.
					cod_query="update riep_turni_telaio set tempo_oss = " + String.valueOf(tOss)+ ",tempo_produz = " + String.valueOf(tPrd) +
					",tempo_fer = " + String.valueOf(tFer) + 
					",tempo_ferm_man = " + String.valueOf(tMan) +
					",tempo_ferm_ro = " + String.valueOf(tOrd) +
					",tempo_ferm_rt = " + String.valueOf(tTra) +
					",tempo_ferm_rt2 = " + String.valueOf(tTra2) +
					",tempo_ferm_non_cod = " + String.valueOf(tNCod) + 
					",tempo_ferm_altre = " + String.valueOf(tAlt) + 
					",tempo_ferm_cod = " + String.valueOf(tMan+tOrd+tTra) + 
					",fermate = " + String.valueOf(nMan+nOrd+nTra+nNCod+nAltre) + 
					",nro = " + String.valueOf(nOrd) + 
					",nrt = " + String.valueOf(nTra) + 
					",n_ferm_man = " + String.valueOf(nMan) + 
					",n_ferm_non_cod = " + String.valueOf(nNCod) + 
					",n_ferm_altre = " + String.valueOf(nAltre) + 
					",battute = " + String.valueOf(battute) + 
					",mt_prod = " + String.valueOf( (int)(metri*1000))  +
					",dt_fine = " + g.format_data_ora(data	,true,true) +
					" WHERE telaio = '" + sqlText(macchina) + "' " +
							"and dt_inizio = " + g.format_data_ora(inizio	,true,true);
					break;
				
				case clsMacchina.IS_FILATURA:	//jac2000
					cod_query="update riep_turni set rit_update = " + g.format_data_ora(data,true,true) +
					(isFine? (",rit_fine = " + g.format_data_ora(data,true,true)) : "")+ 
					",rit_tOss = " + String.valueOf(tOss) +
					",rit_tFer = " + String.valueOf(tFer) +
					",rit_nFer = " + String.valueOf(nFer) +
					",rit_t1 = " + String.valueOf(tFam[0]) +
					",rit_n1 = " + String.valueOf(nFam[0]) + 
					",rit_t2 = " + String.valueOf(tFam[1]) +
					",rit_n2 = " + String.valueOf(nFam[1]) + 
					",rit_t3 = " + String.valueOf(tFam[2]) +
					",rit_n3 = " + String.valueOf(nFam[2]) + 
					",rit_t4 = " + String.valueOf(tFam[3]) +
					",rit_n4 = " + String.valueOf(nFam[3]) + 
					",rit_t5 = " + String.valueOf(tFam[4]) +
					",rit_n5 = " + String.valueOf(nFam[4]) +
					",rit_t6 = " + String.valueOf(tFam[5]) +
					",rit_n6 = " + String.valueOf(nFam[5]) +
					",rit_t7 = " + String.valueOf(tFam[6]) +
					",rit_n7 = " + String.valueOf(nFam[6]) +
					",rit_t8 = " + String.valueOf(tFam[7]) +
					",rit_n8 = " + String.valueOf(nFam[7]) +
					",rit_mt1 = " + String.valueOf( metri ) +
					",rit_kg = " + String.valueOf(chili) +
					",rit_kg_rilav = " + String.valueOf(chiliRil) +
					",rit_kg_camp = " + String.valueOf(chiliCamp) +
					" where mac_id = " + macchina + " and rit_inizio = "+
					g.format_data_ora(inizio	,true,true) ;
					break;
					
				case clsMacchina.IS_FINISSAGGIO:	//maiano
					String ditta2 = "";
					// The ditta2 assignment only exists when isFine and lineeMaiano both hold, so
					// a plain update leaves the column unchanged.
					if (isFine  && g.prm.lineeMaiano)
					{
						ditta2 = ",ditta2 = '   '";
						if (isFineForzata)
							ditta2 = ",ditta2='  *'";
					}
					cod_query="update riep_turni set " +
					"dt_fine = " + g.format_data_ora(data	,true,true) +
					ditta2 +
					",tempo_oss = " + String.valueOf(tOss)+  
					",tempo_produz = " + String.valueOf(tPrd) +
					",tempo_varie = " + String.valueOf(tVar) +  
					",tempo_attre = " + String.valueOf(tAtt) +  
					",tempo_ferma = " + String.valueOf(tFer) +
					",nr_varie = " + String.valueOf(nVar) +  
					",nr_attre = " + String.valueOf(nAtt) +   
					",nr_ferma = " + String.valueOf(nFer) +   
					",metri = " + String.valueOf( metri ) +
					",nr_dispo = " + String.valueOf(nDsp) + 
					",chili = " + String.valueOf(chili) ; 
					
					if (g.prm.lineeMaiano)
						cod_query += ",nr_rotoli = " + String.valueOf(nrColli) ;
					cod_query += " where macchina = " + macchina +
					" and dt_inizio = "+ g.format_data_ora(inizio	,true,true) ;
					
					break;
					
				case clsMacchina.IS_PREPARAZIONE:	//orditoio / incorsatrice
					cod_query="update OR_dati_turni set rit_update = " + g.format_data_ora(data,true,true) +
					(isFine? (",rit_fine = " + g.format_data_ora(data,true,true)) : "")+ 
					",tOss = " + String.valueOf(tOss)+
					",tPrd = " + String.valueOf(tPrd)+
					",tFer = " + String.valueOf(tFer)+
					",tMan = " + String.valueOf(tMan)+
					",tRot = " + String.valueOf(tRot)+
					",tAlt = " + String.valueOf(tAlt)+
					",nFer = " + String.valueOf(nFer)+
					",nMan = " + String.valueOf(nMan)+
					",nRot = " + String.valueOf(nRot)+
					",nAlt = " + String.valueOf(nAlt)+
					",nRoc = " + String.valueOf(nRoc)+
					",nSub = " + String.valueOf(nSub)+
					",nSez = " + String.valueOf(nSez)+
					",metri = " + String.valueOf( metri ) +
					",fili = " + String.valueOf(fili)+
					",kmFilo = " + String.valueOf(kmFilo)+
					" where mac_id = " + macchina + " and rit_inizio = "+
					g.format_data_ora(inizio	,true,true) ;
					break;
					
				case clsMacchina.IS_SPECOLA:	//spPool
					cod_query="update SP_dati_turni set " +
					"fine = " + g.format_data_ora(data	,true,true) +
					",tOss = " + String.valueOf(tOss)+  
					",tPrd = " + String.valueOf(tPrd) +
					",nr_pezze = " + String.valueOf(nPezze) +
					",nr_difetti = " + String.valueOf((nDifPun+nDifCon)) +
					",mt_totali = " + String.valueOf(mtTotali) +
					",mt_analizzati = " + String.valueOf(mtAnal) +
					" WHERE mac_id = "  +macchina+
					" and inizio = "    +g.format_data_ora(inizio	,true,true);
					break;
			}

			g.esegui_query(macchina, data, String.valueOf(cmdDati), cod_query, "");
			
			// On a real close, logs the query and zeroes add_id on g.macSel.datiTur. That is the
			// selected machine's record, which need not be this instance.
			if (isFine)
			{
				g.writeError("fine_turno", cod_query);
				g.macSel.datiTur.add_id = 0;
			}
		}
		catch (Exception e) {
			g.writeError("Fatal fine_turno", e.toString());
		}
		
	}
	
	/**
	 * Closes the current row as a normal, non-forced end, then re-initialises and opens a new row
	 * under a fresh inizio. Without propagation, the light initDati keeps tur_id and giorno and
	 * sets metriPezza to 0. With propagation, the full initDati reuses tur_id with -9 so the day
	 * is kept, refreshes identity from mac, resets period totals and takes the piece's meters when
	 * in production.
	 */
	public void chiudi_apri_turno(clsMacchina mac, long tick, int addId, String addDescr, String gruppo, Boolean propaga)
	{
		globals g = globals.getInstance();
		
		try
		{
			fine_turno(true,  false);
			// A null description would make the later equals and replace calls throw, so it
			// becomes empty here.
			if (addDescr == null)
				addDescr = "";
			if (!propaga)
				initDati(tick  ,addId, addDescr, 0) ;
			else
				initDati(mac, tick, tur_id, "", -9, addId, addDescr,  g.check_in_prod(mac) ? mac.datiPez.metri : 0);
			inizio_turno(mac, gruppo, propaga);
		}
		catch (Exception e) {
			g.writeError("Fatal chiudi_apri_turno", e.toString());
		}
		
		
	}
	

}//clsDati
