/*
 * Stand-in for Microsoft SQL Server, used by the app's start command and tests; not production
 * code. The app's unchanged jTDS driver talks to it over TCP; an embedded H2 database does the work.
 */
package stub.sqlserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small SQL Server stand-in: listens on 127.0.0.1, speaks the part of TDS that jTDS 1.3.1 uses
 * for the app ({@link TdsSession}), turns the app's T-SQL into H2 SQL ({@link TsqlTranslator}) and
 * runs it on an in-memory H2 database (MODE=MSSQLServer) holding the server tables of
 * {@code stub/sqlserver/schema.sql} (loaded from the class path at start).
 *
 * <p>From a command:
 * <pre>java stub.sqlserver.SqlServerStub [port] [mdy|dmy] [data.sql]</pre>
 * port: 1433 by default, 0 for a free port (printed); mdy|dmy: the DATEFORMAT with which quoted
 * 'nn/nn/yyyy[ hh:mm:ss]' literals are read, mdy by default; data.sql: an H2 script of INSERTs
 * (a file path or a class path resource) run after the schema. The app then connects with
 * {@code jdbc:jtds:sqlserver://127.0.0.1:PORT/RDT;prepareSQL=0} and any non-empty user and password
 * (without a user jTDS tries Windows single sign-on instead).
 *
 * <p>From a test:
 * <pre>
 * SqlServerStub s = new SqlServerStub(0, "mdy").start();
 * int port = s.getPort();
 * s.load("stub/data.sql");                        // H2 script, ISO dates
 * s.execute("insert into telai (telaio) values ('5')");
 * List&lt;Map&lt;String, Object&gt;&gt; rows = s.query("select * from fermate_telaio");
 * s.stop();
 * </pre>
 * load, execute and query take H2 SQL as it is (no T-SQL translation).
 */
public final class SqlServerStub {

    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final int requestedPort;
    private final TsqlTranslator translator;
    private final String url;
    private final Set<TdsSession> sessions = ConcurrentHashMap.newKeySet();
    private Connection admin;
    private ServerSocket server;

    /**
     * @param port       TCP port on 127.0.0.1; 0 picks a free one (see {@link #getPort()})
     * @param dateFormat "mdy" (month first, the default when null) or "dmy" (day first)
     */
    public SqlServerStub(int port, String dateFormat) {
        String df = dateFormat == null ? "mdy" : dateFormat.toLowerCase();
        if (!df.equals("mdy") && !df.equals("dmy")) throw new IllegalArgumentException("dateformat mdy or dmy: " + dateFormat);
        this.requestedPort = port;
        this.translator = new TsqlTranslator(df.equals("dmy"));
        this.url = "jdbc:h2:mem:sqlserverstub" + DATABASES.incrementAndGet()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
    }

    /** Creates the database with the schema and starts listening. */
    public synchronized SqlServerStub start() throws IOException, SQLException {
        if (server != null) return this;
        server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        try {
            admin = DriverManager.getConnection(url, "sa", "");
            load("stub/sqlserver/schema.sql");
        } catch (SQLException e) {
            stop();
            throw e;
        }
        Thread acceptor = new Thread(this::accept, "sqlserver-stub-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /** The port listened on (the free one picked when 0 was asked). */
    public int getPort() {
        return server == null ? requestedPort : server.getLocalPort();
    }

    /** Runs an H2 script (statements ending in ';'): a file path, or else a class path resource. */
    public synchronized void load(String script) throws SQLException {
        String from = script.startsWith("classpath:") ? script
                : Files.isRegularFile(Path.of(script)) ? Path.of(script).toAbsolutePath().toString()
                : "classpath:/" + script.replaceFirst("^/", "");
        execute("RUNSCRIPT FROM '" + from.replace("'", "''") + "' CHARSET 'UTF-8'");
    }

    /** Runs one H2 statement; returns its update count (0 for a query or a statement without one). */
    public synchronized int execute(String sql) throws SQLException {
        try (Statement st = admin.createStatement()) {
            boolean result = st.execute(sql);
            if (sql.trim().matches("(?is)(create|alter|drop|runscript)\\b.*")) refreshDateColumns();
            return result ? 0 : Math.max(st.getUpdateCount(), 0);
        }
    }

    /**
     * Runs an H2 query; each row maps column label (looked up in any case) to its JDBC value:
     * Integer, Double, String, java.sql.Timestamp for datetime columns, null.
     */
    public synchronized List<Map<String, Object>> query(String sql) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement st = admin.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int c = 1; c <= md.getColumnCount(); c++) row.put(md.getColumnLabel(c), rs.getObject(c));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Stops listening, drops the client connections and the database. */
    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
            // already closed
        }
        sessions.forEach(TdsSession::close);
        try (Statement st = admin == null ? null : admin.createStatement()) {
            if (st != null) st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // already down
        }
        server = null;
        admin = null;
    }

    TsqlTranslator translator() {
        return translator;
    }

    Connection openSession() throws SQLException {
        return DriverManager.getConnection(url, "sa", "");
    }

    void ended(TdsSession session) {
        sessions.remove(session);
    }

    private void accept() {
        ServerSocket ss = server;
        while (ss != null && !ss.isClosed()) {
            try {
                Socket s = ss.accept();
                TdsSession session = new TdsSession(this, s);
                sessions.add(session);
                Thread t = new Thread(session, "sqlserver-stub-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void refreshDateColumns() throws SQLException {
        Set<String> names = new HashSet<>();
        try (Statement st = admin.createStatement();
             ResultSet rs = st.executeQuery("SELECT LOWER(COLUMN_NAME) FROM INFORMATION_SCHEMA.COLUMNS"
                     + " WHERE DATA_TYPE IN ('TIMESTAMP', 'DATE', 'TIMESTAMP WITH TIME ZONE')")) {
            while (rs.next()) names.add(rs.getString(1));
        }
        translator.setDateColumns(names);
    }

    /** {@code [port] [mdy|dmy] [data.sql]}: see the class comment. */
    public static void main(String[] args) throws Exception {
        SqlServerStub stub = new SqlServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 1433,
                args.length > 1 ? args[1] : "mdy").start();
        if (args.length > 2) stub.load(args[2]);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("SQL Server stand-in listening on 127.0.0.1:" + stub.getPort());
        Thread.currentThread().join();
    }
}
