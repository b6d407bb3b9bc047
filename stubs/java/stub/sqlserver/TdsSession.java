/*
 * Stand-in for Microsoft SQL Server, used by the app's start command and tests; not production
 * code. This part speaks the piece of TDS 7.1 that jTDS 1.3.1 uses for the app.
 */
package stub.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

/**
 * One client connection: pre-login (answered with "no encryption"), LOGIN7 (any user and password
 * are accepted), SQL batches in UTF-16LE run on the session's own H2 connection, attention.
 * Results go back as COLMETADATA + ROW tokens with INTN, BITN, FLTN, DATETIMN and NVARCHAR
 * columns, a DONE per statement (DONE_MORE on all but the last, DONE_COUNT with row counts), and
 * an ERROR token + DONE with the error bit when H2 refuses a statement; the batch stops there.
 */
final class TdsSession implements Runnable {

    private static final int PACKET = 4096;
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20, SELECT = 0xC1;
    /** SQL_Latin1_General_CP1_CI_AS. */
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final LocalDate EPOCH = LocalDate.of(1900, 1, 1);

    private final SqlServerStub stub;
    private final Socket socket;
    private final ByteArrayOutputStream tokens = new ByteArrayOutputStream();
    private Connection h2;
    private int packetId;

    TdsSession(SqlServerStub stub, Socket socket) {
        this.stub = stub;
        this.socket = socket;
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void run() {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            byte[] header = new byte[8];
            while (true) {
                message.reset();
                int type, status;
                do {
                    in.readFully(header);
                    type = header[0] & 0xFF;
                    status = header[1] & 0xFF;
                    byte[] payload = new byte[((header[2] & 0xFF) << 8 | header[3] & 0xFF) - 8];
                    in.readFully(payload);
                    message.write(payload);
                } while ((status & 0x01) == 0);
                handle(type, message.toByteArray());
                send(out);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                if (h2 != null) h2.close();
            } catch (SQLException ignored) {
                // the database is shutting down
            }
            stub.ended(this);
        }
    }

    private void handle(int type, byte[] payload) {
        switch (type) {
            case 0x12: // pre-login: VERSION and ENCRYPTION = not supported
                tokens.write(new byte[] {0x00, 0, 11, 0, 6, 0x01, 0, 17, 0, 1, (byte) 0xFF, 8, 0, 0, 0, 0, 0, 0x02}, 0, 18);
                break;
            case 0x10: // LOGIN7
                try {
                    h2 = stub.openSession();
                    loginAck();
                } catch (SQLException e) {
                    error(e);
                    done(DONE_ERROR, 0, 0);
                }
                break;
            case 0x01: // SQL batch
                batch(new String(payload, StandardCharsets.UTF_16LE));
                break;
            case 0x06: // attention: nothing runs in the background, so just acknowledge it
                done(DONE_ATTN, 0, 0);
                break;
            default:
                error(50000, "The SQL Server stand-in does not handle TDS packet type " + type);
                done(DONE_ERROR, 0, 0);
        }
    }

    private void loginAck() {
        byte[] name = utf16("Microsoft SQL Server");
        u8(0xAD);
        u16(1 + 4 + 1 + name.length + 4);
        u8(1); // SQL_TSQL
        tokens.write(new byte[] {0x71, 0x00, 0x00, 0x01}, 0, 4); // TDS 7.1
        u8(name.length / 2);
        tokens.write(name, 0, name.length);
        // The reported server version is always 8.0 in this stub, unlike SQL Server, which reports
        // its own version.
        tokens.write(new byte[] {8, 0, 0, 0}, 0, 4); // server version 8.0
        u8(0xE3); // ENVCHANGE: SQL collation
        u16(8);
        u8(7);
        u8(5);
        tokens.write(COLLATION, 0, 5);
        u8(0);
        done(0, 0, 0);
    }

    private void batch(String sql) {
        List<String> statements = TsqlTranslator.split(sql);
        if (h2 == null) {
            error(18456, "Login required");
            done(DONE_ERROR, 0, 0);
            return;
        }
        if (statements.isEmpty()) done(0, 0, 0);
        for (int i = 0; i < statements.size(); i++) {
            int more = i < statements.size() - 1 ? DONE_MORE : 0;
            int mark = tokens.size();
            try {
                statement(statements.get(i), more);
            } catch (SQLException e) {
                byte[] before = Arrays.copyOf(tokens.toByteArray(), mark); // drop a half-written result
                tokens.reset();
                tokens.write(before, 0, mark);
                error(e);
                done(DONE_ERROR, 0, 0);
                return;
            }
        }
    }

    private void statement(String sql, int more) throws SQLException {
        // Every SET statement is acknowledged and then ignored in this stub, unlike SQL Server,
        // which applies it; SET NOCOUNT ON, for example, changes nothing here.
        if (sql.regionMatches(true, 0, "SET ", 0, 4)) { // session options: nothing to do
            done(more, 0, 0);
            return;
        }
        TsqlTranslator tr = stub.translator();
        String[] branch = tr.splitIf(sql);
        try (Statement st = h2.createStatement()) {
            if (branch != null) {
                try (ResultSet rs = st.executeQuery(branch[0])) {
                    rs.next();
                    if (rs.getInt(1) == 0) {
                        done(more, 0, 0);
                        return;
                    }
                }
                sql = branch[1];
            }
            if (st.execute(tr.translate(sql))) {
                try (ResultSet rs = st.getResultSet()) {
                    done(DONE_COUNT | more, rows(rs), SELECT);
                }
            } else {
                done(DONE_COUNT | more, st.getUpdateCount(), 0);
            }
        }
    }

    /** Writes COLMETADATA and the ROW tokens; returns the row count. */
    private int rows(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        char[] kind = new char[n];
        int[] size = new int[n];
        u8(0x81);
        u16(n);
        for (int c = 0; c < n; c++) {
            u16(0); // user type
            u16(0x0001); // nullable
            switch (md.getColumnType(c + 1)) {
                // TINYINT goes out as a 2-byte integer in this stub, unlike SQL Server, which
                // sends it as a 1-byte integer.
                case Types.TINYINT: case Types.SMALLINT: kind[c] = 'I'; size[c] = 2; break;
                case Types.INTEGER: kind[c] = 'I'; size[c] = 4; break;
                case Types.BIGINT: kind[c] = 'I'; size[c] = 8; break;
                case Types.BIT: case Types.BOOLEAN: kind[c] = 'B'; size[c] = 1; break;
                // NUMERIC and DECIMAL values go out as 8-byte floats in this stub, so they lose
                // exactness, unlike SQL Server, which sends them as exact decimals with their
                // precision and scale.
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
                    kind[c] = 'F'; size[c] = 8; break;
                case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                    kind[c] = 'D'; size[c] = 8; break;
                default: kind[c] = 'S'; size[c] = 8000;
            }
            if (kind[c] == 'S') {
                u8(0xE7);
                u16(8000);
                tokens.write(COLLATION, 0, 5);
            } else {
                u8(kind[c] == 'I' ? 0x26 : kind[c] == 'B' ? 0x68 : kind[c] == 'F' ? 0x6D : 0x6F);
                u8(size[c]);
            }
            byte[] name = utf16(md.getColumnLabel(c + 1));
            u8(name.length / 2);
            tokens.write(name, 0, name.length);
        }
        int count = 0;
        while (rs.next()) {
            count++;
            u8(0xD1);
            for (int c = 0; c < n; c++) value(rs, c + 1, kind[c], size[c]);
        }
        return count;
    }

    private void value(ResultSet rs, int col, char kind, int size) throws SQLException {
        if (kind == 'S') {
            String s = rs.getString(col);
            if (s == null) {
                u16(0xFFFF);
                return;
            }
            // Text longer than 4000 characters is cut to 4000 in this stub, unlike SQL Server,
            // which returns the whole value.
            byte[] b = utf16(s.length() > 4000 ? s.substring(0, 4000) : s);
            u16(b.length);
            tokens.write(b, 0, b.length);
            return;
        }
        Object o = rs.getObject(col);
        if (o == null) {
            u8(0);
            return;
        }
        u8(size);
        if (kind == 'I') le(rs.getLong(col), size);
        else if (kind == 'B') u8(rs.getBoolean(col) ? 1 : 0);
        else if (kind == 'F') le(Double.doubleToLongBits(rs.getDouble(col)), 8);
        else {
            LocalDateTime t = rs.getTimestamp(col).toLocalDateTime();
            long days = ChronoUnit.DAYS.between(EPOCH, t.toLocalDate());
            long ticks = Math.round(t.toLocalTime().toNanoOfDay() * 300.0 / 1_000_000_000L);
            if (ticks >= 300L * 86400) { // rounds up to the next midnight
                days++;
                ticks = 0;
            }
            le(days, 4);
            le(ticks, 4);
        }
    }

    private void error(SQLException e) {
        int number;
        switch (e.getErrorCode()) {
            case 42101: case 42102: case 42104: number = 208; break; // invalid object name
            case 42122: number = 207; break; // invalid column name
            case 42000: case 42001: number = 102; break; // incorrect syntax
            case 23505: number = 2627; break; // duplicate key
            case 22007: case 22018: number = 241; break; // conversion failed
            // Any H2 error code not listed above becomes error 50000 in this stub, unlike SQL
            // Server, which reports its own error number for each kind of failure.
            default: number = 50000;
        }
        String msg = e.getMessage() == null ? e.toString() : e.getMessage();
        error(number, msg.replaceAll("\\s*\\[\\d+-\\d+]$", "").replace('\n', ' '));
    }

    private void error(int number, String message) {
        byte[] msg = utf16(message.length() > 2000 ? message.substring(0, 2000) : message);
        byte[] server = utf16("stub");
        u8(0xAA);
        u16(4 + 1 + 1 + 2 + msg.length + 1 + server.length + 1 + 2);
        le(number, 4);
        u8(1); // state
        // The severity is always 16 in this stub, unlike SQL Server, which sets the class for each
        // error.
        u8(16); // class: a user error, so jTDS throws an SQLException
        u16(msg.length / 2);
        tokens.write(msg, 0, msg.length);
        u8(server.length / 2);
        tokens.write(server, 0, server.length);
        u8(0); // procedure name
        u16(1); // line
    }

    /** DONE token; jTDS drops the count of a DONE whose command is SELECT (0xC1). */
    private void done(int status, long count, int command) {
        u8(0xFD);
        u16(status);
        u16(command);
        le(count, 4);
    }

    /** Sends the collected tokens as one reply message (packet type 4). */
    private void send(OutputStream out) throws IOException {
        byte[] data = tokens.toByteArray();
        tokens.reset();
        int off = 0;
        do {
            int len = Math.min(PACKET - 8, data.length - off);
            boolean last = off + len >= data.length;
            byte[] header = {0x04, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0,
                    (byte) (++packetId), 0};
            out.write(header);
            out.write(data, off, len);
            off += len;
        } while (off < data.length);
        out.flush();
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    private void u8(int v) {
        tokens.write(v);
    }

    private void u16(int v) {
        le(v, 2);
    }

    private void le(long v, int bytes) {
        for (int i = 0; i < bytes; i++) tokens.write((int) (v >> (8 * i)));
    }
}
