/*
 * Tracks one phase of a gruppo/subbio/subbiello on an orditoio or incorsatrice. inizio checks that
 * the phase exists, writes a local row through MySQLiteHelper and a remote command through
 * g.esegui_query, then makes it the machine's current phase. fine writes the time counters to both
 * stores. When the phase really closes, fine also updates subbio states and shift totals and
 * resets mac.fase. fine compares mac.fase with mac.faseProd to choose the state changes, so it
 * relies on mac.fase still holding the phase set by inizio.
 */
package com.example.rdttel;

public class clsDatiPrepFasi {
    public int grp;
    public int subbio;
    public int subbiello;
    public int fase ;
    public String fase_descr;
    public String inizio ;
    public String fine ;
    public int tOss ;
    /**
     * tOss, tPrd and tFer are only written out by fine; nothing in this file increments them.
     */
    public int tPrd ;
    public int tFer ;

    public void init_dati(int grp,int subbio,int subbiello ,int fase,String fase_descr,String inizio ,String fine ,
    int tOss ,int tPrd ,int tFer ){

        this.grp = grp;
        this.subbio = subbio;
        this.subbiello = subbiello;
        this.fase  = fase ;
        this.fase_descr = fase_descr;
        this.inizio  = inizio ;
        this.fine  = fine ;
        this.tOss  = tOss ;
        this.tPrd  = tPrd ;
        this.tFer =  tFer ;

    }

    public Boolean inizio(clsMacchina mac){

        globals g = globals.getInstance();
        Boolean RetValue = true;
        String cmd;

        try {

            // fase esistente?
            clsFasiPre fasN = g.trova_fase(mac, this.fase);
            if (fasN == null) {
                    RetValue = false;
                    return  RetValue;
            }

            // The local row starts with an empty fine string, which fine fills later.
            cmd = "INSERT INTO dati_grp_fasi (mac,gruppo,subbio,subbiello,fase,inizio,fine) VALUES ("+
                    mac.macchina + "," + this.grp + "," + String.valueOf(this.subbio) + "," +
                    String.valueOf(this.subbiello) + "," + String.valueOf(this.fase) + ",'" +
                    this.inizio + "'," + "'')";
            RetValue = MySQLiteHelper.eseguiSQL(cmd) ;
            if (!RetValue)
                return false;

            // The remote table depends on the machine kind, and the operator is taken from the
            // current shift data.
            if (mac.isOrditoio)
                cmd = "INSERT INTO OR_gruppi_fasi (gruppo,subbio,subbiello,mac_id,fase,inizio,add_id) VALUES ("+
                    this.grp + "," + String.valueOf(this.subbio) + "," + String.valueOf(this.subbiello) + ","+
                    mac.macchina + "," + String.valueOf(this.fase) + "," + g.format_data_ora(this.inizio, true, true) + "," +
                    String.valueOf(mac.datiTur.add_id) +")";
            else if (mac.isIncorsatrice)
                cmd = "INSERT INTO OR_subbi_fasi (subbio,subbiello,mac_id,fase,inizio,add_id) VALUES ("+
                        String.valueOf(this.subbio) + "," + String.valueOf(this.subbiello) + ","+
                        mac.macchina + "," + String.valueOf(this.fase) + "," + g.format_data_ora(this.inizio, true, true) + "," +
                        String.valueOf(mac.datiTur.add_id) +")";


            g.esegui_query(mac.macchina, this.inizio, String.valueOf(costanti.CMD_NUOVA_FASE), cmd,"");
            // The machine switches to this phase only after the writes, and updateDatiPezDsp is
            // raised.
            mac.fase = fase;
            mac.fas = fasN;
            mac.updateDatiPezDsp = true;

        }catch(Exception e){
            g.writeError("Fatal inizio fase gruppo",e.toString());
            RetValue = false;
        }finally {
            return RetValue;
        }
    }

    /**
     * The fine flag decides between closing the phase and only saving its times; with false, only
     * the counters are written and mac.fase is left unchanged.
     */
    public Boolean fine(clsMacchina mac, Boolean fine){

        globals g = globals.getInstance();
        Boolean RetValue = true;

        try {

            String data = g.get_datetime(System.currentTimeMillis(), true, true);
            // The local row is matched by gruppo, mac, fase, subbio and subbiello, and its fine
            // date is set only when the phase closes.
            String cmd = "update dati_grp_fasi set " + (fine ? "fine = '" + data + "'," : "")
                    +"tOss = " + String.valueOf(this.tOss) + ",tPrd = " + String.valueOf(this.tPrd) + ",tFer = " + String.valueOf(this.tFer) + " "+
                    "WHERE gruppo = " + String.valueOf(this.grp) + " and mac = '" + mac.macchina + "' "+
                    "and fase = " + String.valueOf(this.fase) + " and subbio = " + String.valueOf(this.subbio) + " and subbiello = " + String.valueOf(this.subbiello);
            RetValue = MySQLiteHelper.eseguiSQL(cmd) ;
            if (!RetValue)
                return false;

            // Se fasi che decretano cambio stato
            if (fine && mac.isOrditoio && mac.fase == mac.faseProd)   // ordito
                RetValue = MySQLiteHelper.eseguiSQL("update dati_grp_sub set Ordito = 1  "+
                "WHERE gruppo = " + String.valueOf(this.grp) + " and mac = '" + mac.macchina + "' "+
                "and subbio = " + String.valueOf(this.subbio) + " and subbiello = " + String.valueOf(this.subbiello));
            else if (fine && mac.isOrditoio && mac.fase == mac.faseProd + 1) // insubbiato
                RetValue = MySQLiteHelper.eseguiSQL("update dati_grp_sub set Insubbiato = 1  "+
                "WHERE gruppo = " + String.valueOf(this.grp) + " and mac = '" + mac.macchina + "' "+
                "and subbio = " + String.valueOf(this.subbio) + " and subbiello = " + String.valueOf(this.subbiello));
            // When neither state change applies, RetValue still holds true from the first update.
            if (!RetValue)
                return false;

            cmd = "";
            if (fine)
                cmd = cmd + " fine=" + g.format_data_ora(data, true, true) + ",";
            cmd = cmd + "tOss = " + String.valueOf(this.tOss) + ",tPrd = " + String.valueOf(this.tPrd) + ",tFer = " + String.valueOf(this.tFer);
            if (mac.isOrditoio)  // ordito
                cmd = "update OR_gruppi_fasi SET " + cmd + " where gruppo = " +  String.valueOf(this.grp) + " AND subbio = "+String.valueOf(this.subbio) + " and subbiello = "+String.valueOf(this.subbiello);
            if (mac.isIncorsatrice)
                cmd = "update OR_subbi_fasi SET " + cmd + " where subbio = "+String.valueOf(this.subbio) + " and subbiello = "+String.valueOf(this.subbiello);

            // The fine is null condition limits the remote update to the phase row still open.
            cmd = cmd + " and fase = "+String.valueOf(this.fase) + " and fine is null and mac_id = "+mac.macchina;
            g.esegui_query(mac.macchina, data, String.valueOf(66), cmd,"");

            if (fine) {
                String cmd1 = "";
                cmd = "";

                if (mac.isOrditoio) {
                    if (mac.fase == mac.faseProd) {

                        // cerco subbio chiuso
                        clsSubPre sub = null;
                        // Linear search of the group's lstSub for the matching subbio and
                        // subbiello; if none matches, no totals change and no remote state command
                        // is built.
                        for (int i = 0; i < mac.grp.lstSub.size(); i++) {
                            clsSubPre cur = mac.grp.lstSub.get(i);
                            if (cur.subbio == this.subbio && cur.subbiello == this.subbiello) {
                                sub = cur;
                                break;
                            }
                        }
                        if (sub != null) {
                            // Metri ordinati nel turno
                            mac.datiTur.metri = mac.datiTur.metri + sub.metri;
                            mac.datiTur.fili = mac.datiTur.fili + sub.fili;
                            // Thread length in km is fili × metri / 1000 as a float; for example,
                            // 600 fili on 2500 metri adds 1500.0.
                            mac.datiTur.kmFilo = mac.datiTur.kmFilo + (sub.fili * sub.metri) / 1000f;
                            mac.datiTur.nSub = mac.datiTur.nSub + 1;
                                // Metri ordinati gruppo
                                mac.grp.dati.mt = mac.grp.dati.mt + sub.metri;

                            sub.Ordito = true;
                            // cmd1 increments the remote group totals in the same call that sets
                            // Ordito.
                            cmd1 = "Update OR_gruppi_dati set metri=metri+"+String.valueOf(sub.metri)+",kmFilo=kmFilo+"+String.valueOf(sub.metri * sub.fili / 1000f)+" WHERE gruppo = "+String.valueOf(this.grp);

                            cmd = "update OR_gruppi_subbi SET Ordito = 1 where gruppo = " +  String.valueOf(this.grp) + " AND subbio = "+String.valueOf(this.subbio) + " and subbiello = "+String.valueOf(this.subbiello);
                            // The finished subbio is dropped from lstSubDaInsubbiare.
                            mac.grp.lstSubDaInsubbiare.remove(sub);

                        }



                    }else if (mac.fase == mac.faseProd + 1) {
                            cmd = "update OR_gruppi_subbi SET Insubbiato = 1 where gruppo = " +  String.valueOf(this.grp) + " AND subbio = "+String.valueOf(this.subbio) + " and subbiello = "+String.valueOf(this.subbiello);
                    }

                    // Nothing is sent when no state change was built, for example on closing a
                    // phase other than faseProd or faseProd + 1.
                    if (!cmd.equals(""))
                        g.esegui_query(mac.macchina, data, String.valueOf(66), cmd,cmd1);
                }else if (mac.isIncorsatrice){
                    if (mac.fase == mac.faseProd) {

                        // For an incorsatrice the totals come from mac.subInc, and no remote state
                        // update is built.
                        mac.datiTur.metri = mac.datiTur.metri + mac.subInc.metri;
                        mac.datiTur.fili = mac.datiTur.fili + mac.subInc.fili;
                        mac.datiTur.kmFilo = mac.datiTur.kmFilo + (mac.subInc.fili * mac.subInc.metri) / 1000f;
                        mac.datiTur.nSub = mac.datiTur.nSub + 1;

                    }
                }

                this.fine = data;
                // mac.fase is reset only here, after every comparison with faseProd above;
                // resetting it earlier would make those comparisons fail.
                mac.fase = 0;
                mac.updateDatiPezDsp = true;

            }

            
        }catch(Exception e){
            g.writeError("Fatal fine fase gruppo",e.toString());
            RetValue = false;
        }finally {
            return RetValue;
        }
    }


}
