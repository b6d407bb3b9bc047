package com.example.rdttel;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each carica_ method downloads from SQL Server into a local SQLite cache table and then fills the
 * globals lists from that cache. With a null Connection only the cache is read.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * This must be open before any method here is called, because every method uses it directly.
     */
    public static SQLiteDatabase myDataBase;

    private static void eseguiSQLConParametri(String sql, Object[] parametri) {
        try {
            // Errors are logged and swallowed, so a failing insert skips only that row and the
            // loop goes on with the rest.
            myDataBase.execSQL(sql, parametri);
        } catch (Exception ex) {
            globals.getInstance().writeError("Fatal eseguiSQL", ex.toString());
        }
    }

    public static Boolean carica_turni_abilitazione(Connection con) {
        globals g = globals.getInstance();

        if (con != null) {
            // turni from yesterday on
            String data = g.format_data_ora(g.get_datetime(System.currentTimeMillis() - (int) (1440L * 60 * 1000), true, true), true, false);
            String macchine = "";
            // Only tipoMacchine 3 has a no_macchine column. For other types an empty string is
            // cached.
            if (g.tipoMacchine == 3)
                macchine = ",no_macchine";
            String tabella = "turni_abilitazione";
            if (g.tipoMacchine == 4)
                tabella = "OR_" + tabella;
            // SQL Server style 101 is mm/dd/yyyy and style 103 is dd/mm/yyyy.
            String formatoData = "101";
            if (g.formatoData.equals("DDMM"))
                formatoData = "103";
            String what = "SELECT TOP 50 tur_id,Convert(varchar(10),tab_giorno," + formatoData + ") as giorno,tab_inizio,tab_fine" + macchine + " FROM " + tabella + " WHERE tab_giorno >= " + data;
            if (g.tipoMacchine == 4)
                what += " AND mac_tipo = '" + (g.macSel.isOrditoio ? "O" : "I") + "'";
            what += " order by tab_giorno,tur_id";
            g.writeError("Turni_abilitazione", what);
            ResultSet rs = clsSQLServer.execSelect(con, what);

            Boolean trovati = false;
            ArrayList<Object[]> listaTurni = null;
            if (rs != null) {
                try {
                    listaTurni = new ArrayList<>();
                    while (rs.next()) {
                        String noMacchine;
                        if (g.tipoMacchine == 3)
                            noMacchine = String.valueOf(rs.getString("no_macchine"));
                        else
                            noMacchine = "";
                        Object[] riga = new Object[] {
                                String.valueOf(rs.getString("tur_id")),
                                String.valueOf(rs.getString("giorno")),
                                rs.getString("tab_inizio"),
                                rs.getString("tab_fine"),
                                noMacchine};
                        listaTurni.add(riga);
                        trovati = true;
                    }

                    // The cache is replaced only when the server returned at least one row. A null
                    // connection, a failed query or an empty result keeps the previous cache, and
                    // the load below still runs from it.
                    if (trovati) {
                        eseguiSQL("delete from cfg_turni_abilitazione");
                        for (int i = 0; i < listaTurni.size(); i++) {
                            eseguiSQLConParametri("insert into cfg_turni_abilitazione (tur_id,tab_giorno,tab_inizio,tab_fine,no_macchine) VALUES (?,?,?,?,?)", listaTurni.get(i));
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_turni_abilitazione", ex.toString());
                }
            }
        }

        try {
            String what;
            g.lstTurni.clear();
            what = "SELECT tab_inizio,tab_fine,tur_id,tab_giorno,no_macchine FROM cfg_turni_abilitazione order by ";
            if (g.formatoData.equals("DDMM"))
                what += "Substr(tab_giorno,7,4),Substr(tab_giorno,4,2),SubStr(tab_giorno,1,2)";
            else
                what += "tab_giorno";
            what += ",tur_id";
            Cursor Cursor=myDataBase.rawQuery(what, null);
            if (Cursor.getCount() != 0) {
                for (int i = 0; i < Cursor.getCount(); i++) {
                    Cursor.moveToPosition(i);
                    // The select order above matches the clsTurno argument order, with inizio and
                    // fine read as ints. Reordering the columns changes what each argument
                    // receives.
                    clsTurno tur = new clsTurno(Cursor.getInt(0), Cursor.getInt(1), Cursor.getString(2), Cursor.getString(3),Cursor.getString(4));
                    g.lstTurni.add(tur);
                }
            }
            if (Cursor != null && !Cursor.isClosed()) {
                Cursor.close();
            }
            g.writeError("Turni_abilitazione","Nr. " + String.valueOf(g.lstTurni.size()));
            // Returns true even when the server download failed; false means only that the local
            // read failed.
            return true;
        } catch (Exception ex) {
            g.writeError("Fatal carica_turni_abilitazione", ex.toString());
            return false;
        }
    }

    public static Boolean carica_addetti(Connection con,int tipo) {
        globals g = globals.getInstance();

        if (con != null) {

            String what = "";
            switch (tipo) {
                case 1:
                    what = "SELECT addetto,cognome,nome,password,isFer,isInt,sottocausale from addetti a inner join qualifiche b on a.qualifica=b.qualifica WHERE device = '" + String.valueOf(1) +"' order by cognome";
                    break;
                case 2:
                    what = "SELECT add_id,add_descr,add_pw from addetti order by add_descr";
                    break;
                case 3:
                    what = "SELECT addetto,descrizione,password,tipo from addetti WHERE tipo='1' or tipo='2' or tipo='3'";
                    break;
                case 4:
                    what = "SELECT add_id,add_descr,add_pw,isFer,isInt from OR_addetti a inner join OR_qualifiche b on a.qualifica=b.qualifica WHERE LTRIM(add_descr) <> '' order by add_descr";
                    break;
                case 5:
                    what = "SELECT add_id,add_descr,add_pw from SP_addetti order by add_descr";
                    break;
            }
            ResultSet rs = clsSQLServer.execSelect(con, what);

            Boolean trovati = false;
            ArrayList<Object[]> listaAddetti = null;
            if (rs != null) {
                try {
                    listaAddetti = new ArrayList<>();
                    Boolean fer, in, noFineTurno;
                    String id = "";
                    String des = "";
                    String pw = "";
                    String tab = "cfg_addetti";
                    while (rs.next()) {
                        // Flags are reset for every row, so a row never inherits them from the
                        // previous one.
                        fer = false;
                        in = false;
                        noFineTurno=false;
                        switch (tipo) {
                            case 1:
                                id = rs.getString("addetto");
                                // Commas and spaces are stripped from each part and the parts are
                                // joined by one space, so "AB C" and "D" give "ABC D".
                                des = rs.getString("cognome").replace(",", "").replace(" ", "") + " " + rs.getString("nome").replace(",", "").replace(" ", "");
                                pw = "";
                                if (rs.getString("password") != null)
                                    pw = rs.getString("password");
                                fer=rs.getBoolean("isFer");
                                in=rs.getBoolean("isInt");
                                // A sottocausale of -1 sets noFineTurno.
                                if (rs.getInt("sottocausale")== -1)
                                    noFineTurno=true;
                                break;
                            case 2:
                                id = rs.getString("add_id");
                                des = rs.getString("add_descr").replace(",", "");
                                pw = "";
                                if (rs.getString("add_pw") != null)
                                    pw = rs.getString("add_pw");

                                // In this schema id 0 gets neither flag and every other addetto
                                // gets both.
                                if (id.equals(String.valueOf(0))) {
                                    fer = false;
                                    in = false;
                                } else {
                                    fer = true;
                                    in = true;
                                }
                                break;
                            case 3:
                                id = rs.getString("addetto");
                                des = rs.getString("descrizione").replace(",", "");
                                pw = "";
                                if (rs.getString("password") != null)
                                    pw = rs.getString("password");

                                // Tipo 1 marks fer, tipo 2 marks int, and tipo 3 marks both.
                                if ((rs.getString("tipo").equals("1")) || (rs.getString("tipo").equals("3")))
                                    fer=true;

                                if ((rs.getString("tipo").equals("2")) || (rs.getString("tipo").equals("3")))
                                    in=true;
                                break;
                            case 4:
                                id = rs.getString("add_id");
                                des = rs.getString("add_descr").replace(",", "");
                                pw = "";
                                if (rs.getString("add_pw") != null)
                                    pw = rs.getString("add_pw");
                                fer=rs.getBoolean("isFer");
                                in=rs.getBoolean("isInt");
                                break;
                            case 5:
                                id = rs.getString("add_id");
                                des = rs.getString("add_descr").replace(",", "");
                                pw = "";
                                if (rs.getString("add_pw") != null)
                                    pw = rs.getString("add_pw");
                                // Tipo 5 has no flags and uses its own cache table.
                                tab="cfg_addetti_specola";
                                break;

                        }
                        // The id must parse as an integer after trimming. A NumberFormatException
                        // escapes this method, because only SQLException is caught here.
                        Object[] riga = new Object[] {Integer.parseInt(id.trim()), des, pw, (fer ? 1 : 0), (in ? 1 : 0), (noFineTurno ? 1 : 0)};
                        // The row with id 0 provides descrAddVuoto, with single quotes doubled for
                        // use inside an SQL literal.
                        if (Integer.parseInt(id.trim()) == 0)
                            g.descrAddVuoto = des.replace("'", "''");
                        listaAddetti.add(riga);
                        trovati = true;
                    }
                    if (trovati) {
                        eseguiSQL("delete from " + tab);
                        for (int i = 0; i < listaAddetti.size(); i++) {
                            eseguiSQLConParametri("insert into "+ tab + " (add_id,add_descr,add_pw,isFer,isInt,noFineTurno) VALUES (?,?,?,?,?,?)", listaAddetti.get(i));
                        }
                    }

                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_addetti", ex.toString());
                }
            }

        }

        try {

            String tab = "cfg_addetti";
            if (tipo == 5)
                tab="cfg_addetti_specola";
            // Ordering by description keeps addFerDescr and addIntDescr alphabetical and
            // index-aligned with lstAddFer and lstAddInt.
            Cursor Cursor = myDataBase.rawQuery("SELECT add_id,add_descr,add_pw,isFer,isInt,noFineTurno FROM " + tab + " order by add_descr", null);

            if (tipo == 5) {
                g.lstAddSpe.clear();
                g.addSpeDescr = new String[Cursor.getCount()];
            }
            else {
                g.lstAddFer.clear();
                g.lstAddInt.clear();
            }

            // These arrays are sized to all rows and trimmed by copyOf below. For example, 10 rows
            // of which 6 are fer give an addFerDescr of length 6.
            String[] addFerDescr = new String[Cursor.getCount()];
            String[] addIntDescr = new String[Cursor.getCount()];
            int countFer = 0;
            int countInt = 0;
            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                if (tipo == 5) {
                    clsAddSpe add = new clsAddSpe(Cursor.getInt(0), Cursor.getString(1));
                    g.lstAddSpe.add(add);
                    // addSpeDescr[i] matches lstAddSpe.get(i).
                    g.addSpeDescr[i] = Cursor.getString(1);
                }
                else {
                    clsAdd add = new clsAdd(Cursor.getInt(0), Cursor.getString(1), Cursor.getString(2),Cursor.getInt(3), Cursor.getInt(4), Cursor.getInt(5));
                    // One addetto can be added to both lists.
                    if (Cursor.getInt(3) == 1) {
                        g.lstAddFer.add(add);
                        addFerDescr[countFer] = Cursor.getString(1);
                        countFer++;
                    }
                    if (Cursor.getInt(4) == 1) {
                        g.lstAddInt.add(add);
                        addIntDescr[countInt] = Cursor.getString(1);
                        countInt++;
                    }
                }

            }
            if (Cursor != null && !Cursor.isClosed()) {
                Cursor.close();
            }

            if (tipo != 5) {
                g.addFerDescr = Arrays.copyOf(addFerDescr, countFer);
                g.addIntDescr = Arrays.copyOf(addIntDescr, countInt);
            }

            return true;
        } catch (Exception ex) {
            g.writeError("Fatal carica_addetti", ex.toString());
            return false;
        }
    }

    public static Boolean carica_fasi(Connection con) {
        globals g = globals.getInstance();
        if (con != null) {

            String what = "SELECT mac_id,fase,descrizione,sempre,tipo,cau_id from OR_FASI ORDER BY mac_id,fase";
            ResultSet rs = clsSQLServer.execSelect(con, what);
            Boolean trovati = false;
            ArrayList<Object[]> listaFasi = null;
            if (rs != null) {
                try {
                    listaFasi = new ArrayList<>();

                    while (rs.next()) {
                        Object[] riga = new Object[] {
                                String.valueOf(rs.getString("mac_id")),
                                rs.getString("fase"),
                                String.valueOf(rs.getString("descrizione")),
                                rs.getString("sempre"),
                                rs.getString("tipo"),
                                rs.getString("cau_id")};
                        listaFasi.add(riga);
                        trovati = true;
                    }
                    if (trovati) {
                        eseguiSQL("delete from cfg_fasi_pre");
                        for (int i = 0; i < listaFasi.size(); i++) {
                            // mac_id is stored in mac and cau_id in fer_id; the reads below rely
                            // on these column names.
                            eseguiSQLConParametri("insert into cfg_fasi_pre (mac,fase,descrizione,sempre,tipo,fer_id) VALUES (?,?,?,?,?,?)", listaFasi.get(i));
                        }
                    }

                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_fasi", ex.toString());
                }
            }

        }
        try {
            for (int i=0;i<g.lstMac.size(); i++) {
                clsMacchina mac=g.lstMac.get(i);
                Cursor Cursor = myDataBase.rawQuery("SELECT fase,descrizione,sempre,tipo,fer_id FROM cfg_fasi_pre WHERE mac=? order by fase", new String[] {String.valueOf(mac.macchina)});
                mac.fasiXlista = new String[Cursor.getCount()];
                for (int j=0; j < Cursor.getCount(); j++) {
                    Cursor.moveToPosition(j);
                    clsFasiPre fas=new clsFasiPre(Cursor.getInt(0),Cursor.getString(1),Cursor.getInt(2),Cursor.getInt(3),Cursor.getInt(4));
                    mac.lstFasi.add(fas);
                    // When several phases are production phases, the one with the highest fase
                    // wins, since rows come in fase order.
                    if (fas.isProduzione)
                        mac.faseProd=fas.fase;
                    // Each fasiXlista entry is "fase - descrizione", in the same order as the
                    // phases just added.
                    mac.fasiXlista[j]=fas.fase + " - " + fas.descr;
                }
                if (Cursor != null && !Cursor.isClosed()) {
                    Cursor.close();
                }
            }

            return true;
        } catch (Exception ex) {
            g.writeError("Fatal carica_fasi", ex.toString());
            return false;
        }
    }

    public static Boolean carica_pezze_sched(String macchina, Connection con) {
        globals g = globals.getInstance();
        if (con != null) {
            g.writeError("carica_pezze_sched",macchina);
            String what;
            what="Select telaio,pezza,subbio,ordine,a.articolo,variante,mt_teorici,dens_prev,nr_capi,descrizione,Convert(varchar(6),dt_iniz_prod_prev,12) as inizioPrev,Convert(varchar(20),dt_iniz_prod_prev,14) as oraInizioPrev from pezze a ";
            what+="LEFT JOIN art_val_std b ON a.articolo=b.articolo where telaio = ? and dt_inizio_prod is null and flg_multipla = 0 order by subbio,pezza";
            ResultSet rs = null;
            try {
                PreparedStatement ps = con.prepareStatement(what);
                ps.setString(1, String.valueOf(macchina));
                rs = ps.executeQuery();
            } catch (java.sql.SQLException ex) {
                g.writeError("Fatal carica_pezze_sched", ex.toString());
            }


            ArrayList<Object[]> lst = null;
            if (rs != null) {
                try {
                    lst = new ArrayList<>();

                    while (rs.next()) {
                        Object[] riga = new Object[] {
                                String.valueOf(rs.getString("telaio")),
                                String.valueOf(rs.getString("pezza")),
                                rs.getInt("subbio"),
                                rs.getInt("ordine"),
                                rs.getString("articolo") + (rs.getString("descrizione")==null ? "" :" - " + globals.rtrim(rs.getString("descrizione").replace("'",""))),
                                String.valueOf(rs.getString("variante")),
                                (double)rs.getInt("mt_teorici")/1000,
                                rs.getInt("dens_prev"),
                                (rs.getString("inizioPrev")==null ? "" : rs.getString("inizioPrev")) + (rs.getString("oraInizioPrev")==null ? "" : rs.getString("oraInizioPrev").substring(0,8).replace(":","")),
                                rs.getInt("nr_capi")};

                        lst.add(riga);

                        g.writeError("carica_pezze_sched","Schedulata Pezza " + rs.getString("pezza") + " Subbio " + rs.getString("subbio"));
                    }
                    // This delete runs whenever the query returned a result set, even an empty
                    // one, so a machine with no scheduled pezze ends up with no cached rows. Rows
                    // of other telai are kept.
                    eseguiSQLConParametri("delete from cfg_pezze_telaio where telaio = ?", new Object[] {String.valueOf(macchina)});
                    for (int i = 0; i < lst.size(); i++) {
                        eseguiSQLConParametri("insert into cfg_pezze_telaio (telaio,pezza,subbio,ordine,articolo,variante,metri,densita,inizio_previsto,nrCapi) VALUES (?,?,?,?,?,?,?,?,?,?)", lst.get(i));
                    }

                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_pezze_sched", ex.toString());
                }
            }

        }

        // Always returns true; failures show up only in the log.
        return true;

    }

    public static Boolean carica_pezze_sched_sel() {
        globals g = globals.getInstance();
        try {
            g.lstPezzeTel.clear();
            g.lstSubbi.clear();
            String what = "SELECT pezza,subbio,ordine,articolo,variante,metri,densita,inizio_previsto,nrCapi from cfg_pezze_telaio";
            String[] parametri = null;
            // Without a selected machine, the pezze of all telai are loaded.
            if (g.macSel != null) {
                what += " WHERE telaio = ?";
                parametri = new String[] {String.valueOf(g.macSel.macchina)};
            }
            Cursor Cursor = myDataBase.rawQuery(what + " order by subbio,pezza", parametri);
            int subAtt = 0;
            float mtAtt = 0;
            int nrPez = 0;
            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsPezzaTel pez = new clsPezzaTel(Cursor.getString(0), Cursor.getInt(1), Cursor.getString(2), Cursor.getString(3), Cursor.getString(4), Cursor.getFloat(5), Cursor.getFloat(6), Cursor.getString(7),Cursor.getInt(8));

                // a new subbio starts: store the totals of the previous one
                if (subAtt != Cursor.getInt(1)) {
                    // Rows are ordered by subbio, so each subbio forms one run. Subbio values of 0
                    // or less never produce a clsSubbio, though their pezze are still listed.
                    // Example: subbi 1,1,2 with metri 10,20,5 give (1,2,30) and (2,1,5).
                    if (subAtt > 0) {
                        clsSubbio sub = new clsSubbio(subAtt, nrPez, mtAtt);
                        g.lstSubbi.add(sub);
                    }
                    subAtt = Cursor.getInt(1);
                    mtAtt = 0;
                    nrPez = 0;
                }
                mtAtt = mtAtt + Cursor.getFloat(5);
                nrPez++;
                g.lstPezzeTel.add(pez);
            }
            // Stores the totals of the last run, which no later subbio change would flush.
            if (subAtt > 0) {
                clsSubbio sub = new clsSubbio(subAtt, nrPez, mtAtt);
                g.lstSubbi.add(sub);
            }

            if (Cursor != null && !Cursor.isClosed()) {
                Cursor.close();
            }
            return true;
        } catch (Exception ex) {
            g.writeError("Fatal carica_pezze_sched_sel", ex.toString());
            return false;
        }
    }

}
