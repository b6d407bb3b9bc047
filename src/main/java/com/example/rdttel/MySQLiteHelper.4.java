package com.example.rdttel;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Static loaders that copy configuration tables from a remote JDBC connection into local SQLite
 * tables, then rebuild the in-memory lists and arrays in globals from SQLite. When the connection
 * is null, only the local reload runs, so the cached tables are used.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Must be opened before any loader runs. If it is null, rawQuery throws, the exception is
	 * caught and logged, and the loader returns false.
	 */
	public static SQLiteDatabase myDataBase;

    /**
     * Returns true when the local reload succeeds, even if the remote read failed. A remote
     * SQLException is only logged.
     */
    public static Boolean carica_turni(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            //Read Turni
            ResultSet rs = clsSQLServer.execSelect(conn,"SELECT turno,tur_descr,tur_inizio,tur_fine,giorno_sett FROM turni order by turno");
            if (rs!=null){
                try {
                    String item, cmd;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        // Text fields are quoted with single quotes doubled, so a remote value
                        // like O'Neil becomes 'O''Neil'. String.valueOf turns a null text value
                        // into the literal text null. tur_inizio and tur_fine are left unquoted,
                        // so a null becomes SQL NULL.
                        item="'" + String.valueOf(rs.getString("turno")).replace("'", "''") + "','" + String.valueOf(rs.getString("tur_descr")).replace("'", "''") + "'," + rs.getString("tur_inizio") + "," + rs.getString("tur_fine") + ",'"  + String.valueOf(rs.getString("giorno_sett")).replace("'", "''") + "'";
                        list.add(item);
                        found=true;
                    }

                    // All remote rows are buffered before the local table is touched. A failure
                    // while reading, or an empty result, leaves the previous cfg_turni contents in
                    // place.
                    if (found==true) {
                        cmd = "delete from cfg_turni";
                        eseguiSQL(cmd);
                        for (int j = 0; j < list.size(); j++) {
                            cmd = "insert into cfg_turni (tur_id,tur_descr,tur_inizio,tur_fine,tur_day) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_turni",ex.toString());
                }
            };
        }

        try {
            g.lstTurni.clear();
            // -1 marks "no turno loaded". It stays -1 when cfg_turni is empty.
            g.minutiPrimoTurno=-1;

            String query = "SELECT tur_inizio,tur_fine,tur_id,tur_day FROM cfg_turni order by tur_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            if (Cursor.getCount() != 0) {
                //Salvo turno selezionato
                clsTurno selTur=null;
                // The selected turno is kept across the reload so it can be re-pointed to the
                // fresh object with the same id.
                if (g.selTur!=null) selTur=g.selTur;
                for (int i = 0; i < Cursor.getCount(); i++) {
                    Cursor.moveToPosition(i);
                    clsTurno tur = new clsTurno(Cursor.getInt(0), Cursor.getInt(1), Cursor.getString(2),Cursor.getString(3),"");
                    g.lstTurni.add(tur);
                    // Takes tur_inizio of the first row in tur_id order, not the smallest start
                    // value.
                    if (g.minutiPrimoTurno==-1){g.minutiPrimoTurno=Cursor.getInt(0);}
                    if (selTur!=null){
                        //Recupero il turno selezionato
                        if (selTur.id.equals(tur.id)){
                            // writeError is also used here to log the end-time change of the
                            // selected turno.
                            g.writeError("Cambio fine turno","Da " + String.valueOf(selTur.fine) + " a "  + String.valueOf(tur.fine));
                            // g.selTur now refers to the new object, so a changed tur_fine takes
                            // effect.
                            g.selTur=tur;
                        }
                    }

                }

            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_turni", ex.toString());
        }

        return false;

    }

	/**
	 * The remote query and column mapping depend on g.tipoMacchine, which can be 1 to 4. Types 1
	 * and 2 filter stop causes differently: causale<=50 for type 1 and cau_interv=0 for type 2.
	 * carica_causali_intervento uses the complementary filters.
	 */
	public static Boolean carica_causali_fermata(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            String cmd = "";
            switch (g.tipoMacchine){
                case 1:
                    cmd = "SELECT causale,descrizione,flg_sottocausale,flg_chiusura_autom FROM causali_fermata where causale<=50 order by causale";
                    break;
                case 2:
                    cmd = "SELECT cau_id,cau_descr,caf_id FROM causali where cau_interv=0 order by cau_id";
                    break;

                case 3:
                    cmd = "SELECT causale,descrizione,caf_id FROM causali where tipo='0' order by causale";
                    break;
                case 4:
                    cmd = "SELECT cau_id,cau_descr,isAutomatica FROM OR_causali where isIntervento=0 order by cau_id";
                    break;
            }
            //Read causali fermata
            ResultSet rs = clsSQLServer.execSelect(conn,cmd);
            if (rs!=null){
                try {
                    String item = "";
                    String cmd2;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        switch (g.tipoMacchine){
                            case 1:
                                // Column order matches the insert: fer_id, fer_descr, hasSot,
                                // fer_aut. Only type 1 has subcauses. The other types always write
                                // 0 for hasSot and put caf_id or isAutomatica into fer_aut.
                                item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',"+rs.getString("flg_sottocausale")+","+rs.getString("flg_chiusura_autom");
                                break;
                            case 2:
                                item=rs.getString("cau_id")+",'"+String.valueOf(rs.getString("cau_descr")).replace("'", "''")+"',0,"+rs.getString("caf_id");
                                break;
                            case 3:
                                item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',0,"+rs.getString("caf_id");
                                break;
                            case 4:
                                item=rs.getString("cau_id")+",'"+String.valueOf(rs.getString("cau_descr")).replace("'", "''")+"',0,"+rs.getString("isAutomatica");
                                break;
                        }
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd2 = "delete from cfg_fermate";
                        eseguiSQL(cmd2);
                        for (int j = 0; j < list.size(); j++) {
                            cmd2 = "insert into cfg_fermate (fer_id,fer_descr,hasSot,fer_aut) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd2);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_fermate",ex.toString());
                }
            };
        }

        try {
            g.lstCauFer.clear();

            String query = "SELECT fer_id,fer_descr,fer_aut,hasSot,fer_descr1 FROM cfg_fermate order by fer_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            int nr=0;
            // Sized for every row and trimmed to nr afterwards. For example, with 5 rows of which
            // 2 have fer_aut != 0, nr is 3 and ferDescr1 gets length 3.
            String[] cauList = new String[Cursor.getCount()];
            // Indexed like lstCauFer, so position i in both refers to the same cause, automatic
            // ones included.
            g.ferDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsCauFer cau = new clsCauFer(Cursor.getInt(0), Cursor.getString(1),Cursor.getInt(2),Cursor.getString(3),Cursor.getString(4));
                g.lstCauFer.add(cau);
                g.ferDescr[i]=Cursor.getString(1);
                // Only non-automatic stop causes go into the selectable list
                if (Cursor.getInt(2)==0) {
                    cauList[nr]= Cursor.getString(1);
                    nr++;
                }
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            g.ferDescr1 = new String[nr];
            System.arraycopy(cauList, 0, g.ferDescr1, 0, nr);

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_causali_fermata", ex.toString());
        }

        return false;
    }

	/**
	 * Only subcauses of stop causes (causale<=50) are loaded. Those above 50 belong to
	 * carica_sottocausali_intervento.
	 */
	public static Boolean carica_sottocausali_fermata(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            //Read sottocausali fermata
            ResultSet rs = clsSQLServer.execSelect(conn,"SELECT causale, sottocausale, descrizione FROM sottocausali_fermata where causale<=50 order by causale,sottocausale");
            if (rs!=null){
                try {
                    String item, cmd;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        item=rs.getString("causale")+","+rs.getString("sottocausale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"'";
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd = "delete from cfg_sotFermate";
                        eseguiSQL(cmd);
                        for (int j = 0; j < list.size(); j++) {
                            cmd = "insert into cfg_sotFermate (fer_id,sotFer_id,sotFer_descr) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_sottocausali_fermata",ex.toString());
                }
            };
        }

        try {
            g.lstSotFer.clear();

            String query = "SELECT fer_id,sotFer_id,sotFer_descr,sotFer_descr1 FROM cfg_sotFermate order by fer_id,sotFer_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.sotFerDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsSotFer cau = new clsSotFer(Cursor.getInt(0), Cursor.getInt(1),Cursor.getString(2),Cursor.getString(3));
                g.lstSotFer.add(cau);
                g.sotFerDescr[i]=Cursor.getString(2);
                // When linguaSel is 1, the alternate description is used if present, otherwise the
                // primary one.
                if (g.linguaSel==1 && Cursor.getString(3)!=null){g.sotFerDescr[i]=Cursor.getString(3);}
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_sottocausali_fermata", ex.toString());
        }

        return false;

    }

    /**
     * Remote filters are the complement of carica_causali_fermata: causale>50, cau_interv=1,
     * tipo='1' or isIntervento=1.
     */
    public static Boolean carica_causali_intervento(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            String cmd = "";
            switch (g.tipoMacchine){
                case 1:
                    cmd = "SELECT causale, descrizione, flg_sottocausale FROM causali_fermata where causale>50 order by causale";
                    break;

                case 2:
                    cmd="SELECT cau_id,cau_descr from causali where cau_interv = 1 order by cau_id";
                    break;

                case 3:
                    cmd="SELECT causale,descrizione from causali where tipo='1' order by causale";
                    break;

                case 4:
                    cmd="SELECT cau_id,cau_descr from OR_causali where isIntervento = 1 order by cau_id";
                    break;

            }
            //Read causali intervento
            ResultSet rs = clsSQLServer.execSelect(conn,cmd);
            if (rs!=null){
                try {
                    String item = "";
                    String cmd2;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        switch (g.tipoMacchine){
                            case 1:
                                // Only type 1 carries a subcause flag. The other types write 0 for
                                // hasSot.
                                item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',"+rs.getString("flg_sottocausale");
                                break;

                            case 2:
                                item=rs.getString("cau_id")+",'"+String.valueOf(rs.getString("cau_descr")).replace("'", "''")+"',0";
                                break;

                            case 3:
                                item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"',0";
                                break;

                            case 4:
                                item=rs.getString("cau_id")+",'"+String.valueOf(rs.getString("cau_descr")).replace("'", "''")+"',0";
                                break;

                        }
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd2 = "delete from cfg_interventi";
                        eseguiSQL(cmd2);
                        for (int j = 0; j < list.size(); j++) {
                            cmd2 = "insert into cfg_interventi (int_id,int_descr,hasSot) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd2);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_causali_intervento",ex.toString());
                }
            };
        }

        try {
            g.lstCauInt.clear();

            String query = "SELECT int_id,int_descr,hasSot,int_descr1 FROM cfg_interventi order by int_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.intDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsCauInt cau = new clsCauInt(Cursor.getInt(0), Cursor.getString(1),Cursor.getInt(2),Cursor.getString(3));
                g.lstCauInt.add(cau);
                g.intDescr[i]=Cursor.getString(1);
                if (g.linguaSel==1 && Cursor.getString(3)!=null){g.intDescr[i]=Cursor.getString(3);}
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_causali_intervento", ex.toString());
        }

        return false;

    }

    /**
     * Must run after carica_causali_intervento, because the final step walks g.lstCauInt. Rows
     * with flg_no_invio other than 0 are never copied.
     */
    public static Boolean carica_sottocausali_intervento(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            //Read Sotto Int
            ResultSet rs = clsSQLServer.execSelect(conn,"SELECT causale,sottocausale,descrizione,descrizione_agg FROM sottocausali_fermata WHERE causale>50 and flg_no_invio = 0 order by causale,sottocausale");
            if (rs!=null){
                try {
                    String item, cmd;
                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        // A null descrizione_agg is stored as the text 'null' rather than SQL
                        // NULL, so the null check on sotInt_descr1 at reload does not catch it.
                        item=rs.getString("causale")+","+rs.getString("sottocausale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''")+"','"+String.valueOf(rs.getString("descrizione_agg")).replace("'", "''")+"'";
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd = "delete from cfg_sotInterventi";
                        eseguiSQL(cmd);
                        for (int j = 0; j < list.size(); j++) {
                            cmd = "insert into cfg_sotInterventi (int_id,sotInt_id,sotInt_descr,sotInt_descr1) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_sottocausali_intervento",ex.toString());
                }
            };
        }

        try {
            g.lstSotInt.clear();

            String query = "SELECT int_id,sotInt_id,sotInt_descr,sotInt_descr1 FROM cfg_sotInterventi order by int_id,sotInt_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.sotIntDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsSotInt cau = new clsSotInt(Cursor.getInt(0), Cursor.getInt(1),Cursor.getString(2),Cursor.getString(3));
                g.lstSotInt.add(cau);
                g.sotIntDescr[i]=Cursor.getString(2);
                if (g.linguaSel==1 && Cursor.getString(3)!=null){g.sotIntDescr[i]=Cursor.getString(3);}
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            // Carico sottocausali per ogni causale
            for (int i = 0; i < g.lstCauInt.size(); i++) {
                clsCauInt cau = g.lstCauInt.get(i);
                if (cau.hasSot==true){
                   cau.carica_sottocausali();
                }
            }

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_sottocausali_intervento", ex.toString());
        }

        return false;

    }

    public static Boolean carica_difetti_fin(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            String cmd = "";

            cmd = "SELECT causale,descrizione FROM causali where tipo='2' order by causale";

            //Read difetti fin
            ResultSet rs = clsSQLServer.execSelect(conn,cmd);
            if (rs!=null){
                try {
                    String item = "";
                    String cmd2;

                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        // The entry ends inside the open quote of the description, so it is only
                        // valid with the insert below.
                        item=rs.getString("causale")+",'"+String.valueOf(rs.getString("descrizione")).replace("'", "''");
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd2 = "delete from cfg_difetti_fin";
                        eseguiSQL(cmd2);
                        for (int j = 0; j < list.size(); j++) {
                            // The closing quote of the description is appended here
                            cmd2 = "insert into cfg_difetti_fin (cau_id,cau_descr) VALUES (" + list.get(j) + "')";
                            eseguiSQL(cmd2);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_difetti_fin",ex.toString());
                }
            };
        }

        try {
            g.lstDifFin.clear();

            String query = "SELECT cau_id,cau_descr FROM cfg_difetti_fin order by cau_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.difFinDescr = new String[Cursor.getCount()];

            // A log of the row count, not an error.
            g.writeError("Difetti fin","Nr. " + String.valueOf(Cursor.getCount()));

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                // Finishing defects have no type, alternate description or points, so 0, an empty
                // string and 0 are passed.
                clsCauDif cau = new clsCauDif(Cursor.getInt(0), Cursor.getString(1),0,"",0);
                g.lstDifFin.add(cau);
                g.difFinDescr[i]=Cursor.getString(1);
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_difetti_fin", ex.toString());
        }

        return false;

    }

    public static Boolean carica_difetti(Connection conn){
        globals g = globals.getInstance();
        Boolean found=false;

        if (conn != null){
            String cmd = "";

            cmd = "SELECT dif_id,dif_descr,dif_tipo,dif_descr1,dif_punti FROM SP_difetti order by dif_id";

            //Read difetti
            ResultSet rs = clsSQLServer.execSelect(conn,cmd);
            if (rs!=null){
                try {
                    String item = "";
                    String cmd2;

                    ArrayList<String> list = new ArrayList<String>();
                    while (rs.next()) {
                        // dif_tipo and dif_punti are unquoted numbers. A null dif_descr1 becomes
                        // the text 'null', so on reload the linguaSel==1 branch would show "null".
                        item=rs.getString("dif_id")+",'"+String.valueOf(rs.getString("dif_descr")).replace("'", "''")+"',"+rs.getString("dif_tipo")+",'"+String.valueOf(rs.getString("dif_descr1")).replace("'", "''")+"',"+rs.getString("dif_punti");
                        list.add(item);
                        found=true;
                    }

                    if (found==true) {
                        cmd2 = "delete from cfg_difetti";
                        eseguiSQL(cmd2);
                        for (int j = 0; j < list.size(); j++) {
                            cmd2 = "insert into cfg_difetti (dif_id,dif_descr,dif_tipo,dif_descr1,dif_punti) VALUES (" + list.get(j) + ")";
                            eseguiSQL(cmd2);
                        }
                    }
                } catch (java.sql.SQLException ex) {
                    g.writeError("Fatal carica_difetti",ex.toString());
                }
            };
        }

        try {
            g.lstCauDif.clear();

            String query = "SELECT dif_id,dif_descr,dif_tipo,dif_descr1,dif_punti FROM cfg_difetti order by dif_id";
            Cursor Cursor = myDataBase.rawQuery(query, null);
            g.difDescr = new String[Cursor.getCount()];

            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                clsCauDif dif = new clsCauDif(Cursor.getInt(0), Cursor.getString(1),Cursor.getInt(2),Cursor.getString(3), Cursor.getInt(4));
                g.lstCauDif.add(dif);
                g.difDescr[i]=Cursor.getString(1);
                // With linguaSel 1, difDescr holds dif_descr1 where present. lstCauDif still keeps
                // both descriptions.
                if (g.linguaSel==1 && Cursor.getString(3)!=null){g.difDescr[i]=Cursor.getString(3);}
            }

            if (Cursor != null && !Cursor.isClosed())
                Cursor.close();

            return true;

        }
        catch(Exception ex) {
            g.writeError("Fatal carica_difetti", ex.toString());
        }

        return false;

    }

}
