/*
 * Static helpers for SQL Server through the jTDS JDBC driver. openConn builds a connection from
 * globals' connection string and credentials, execSelect and execQuery run text commands on it,
 * and closeConn releases it. Errors are logged through globals rather than thrown, so callers
 * receive null or 0 and must check for it. openConn also keeps globals' isServerCollegato and
 * ActivityMain.updateConnessione in step with the outcome.
 */
package com.example.rdttel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class clsSQLServer {

    /**
     * Returns null if the driver class is missing or the connection fails; the login waits up to
     * 30 seconds.
     */
    public static Connection openConn() {
		 
		Connection conn = null;

        globals g = globals.getInstance();

        try {
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			g.writeError("Fatal openConn", e.toString());
            g.isServerCollegato = false;
            ActivityMain.updateConnessione = true;
			return conn;
		}
		   
		String url;
		
		url = "jdbc:jtds:sqlserver://" + g.connString + ";";
		    
		try {
			DriverManager.setLoginTimeout(30);
		 	conn = DriverManager.getConnection(url, g.idSQL, g.pwSQL);
            g.isServerCollegato = true;
            ActivityMain.updateConnessione=true;
		}
		catch (Exception e) {
            g.writeError("openConn1", url);
            g.writeError("openConn1", e.toString());
            if (e.toString().toLowerCase().contains("socket closed")) {
                g.isSocketClosed = true;
            }
            // The fatal message is logged only on the change from connected to disconnected, so
            // repeated failures do not log it again.
            if (g.isServerCollegato==true) {
                g.writeError("Fatal openConn1", e.toString());
                g.isServerCollegato = false;
            }
            ActivityMain.updateConnessione = true;
		}
	    
		return conn;
	}

	
	/**
	 * Only SQLException is caught, so conn must not be null.
	 */
	public static void closeConn(Connection conn) {
	    
		try {
			conn.close();
		}
		catch (SQLException e) {
			globals g = globals.getInstance();
			g.writeError("Fatal closeConn", e.toString());
		}
		
	}

	
	/**
	 * Returns null when the statement cannot be created or the query fails. The Statement stays
	 * open because closing it would also close the returned ResultSet.
	 */
	public static ResultSet execSelect(Connection conn, String cmd) {
		
		ResultSet rs = null;	
		Statement st = null;
		
		globals g = globals.getInstance();

		try {
			st = conn.createStatement();
		}
		catch (SQLException e) {
			g.writeError("Fatal execSelect", e.toString());
			return rs;
		}
		
		try {
			rs = st.executeQuery(cmd);
		}
		catch (SQLException e) {
			g.writeError("Fatal execSelect1", cmd);
			g.writeError("Fatal execSelect1", e.toString());
		}
		
		return rs;
		
	}
	
	
	/**
	 * Returns the row count from executeUpdate, or 0 on error, so a 0 alone cannot tell a failure
	 * from a command that changed no rows. Each command is logged first when isVerbose is on.
	 */
	public static int execQuery(Connection conn, String cmd) {
		
		int iRet=0;
		
		Statement st = null;
		
		globals g = globals.getInstance();

		if (g.isVerbose) g.writeError("execQuery", cmd);

		try {
			st = conn.createStatement();
			iRet = st.executeUpdate(cmd); 
		}
		catch (SQLException e) {
			
			g.writeError("Fatal execQuery", cmd);
			g.writeError("Fatal execQuery", e.toString());
			
		}
		
		return iRet;
	}


	
}
