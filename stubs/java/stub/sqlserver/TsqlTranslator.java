/*
 * Stand-in for Microsoft SQL Server, used by the app's start command and tests; not production
 * code. This part turns the few T-SQL forms the app sends that H2 lacks into H2 SQL.
 */
package stub.sqlserver;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the T-SQL the app sends into H2 SQL (MODE=MSSQLServer). H2 already takes TOP n,
 * DateAdd(second,n,x), SUBSTRING, LTRIM and N'...' literals as they are. What is rewritten:
 * <ul>
 * <li>{@code Convert(varchar(n), x, style)} with styles 101 mm/dd/yyyy, 103 dd/mm/yyyy, 12 yymmdd,
 * 14 hh:mi:ss:mmm (and 108, 112, 120) into {@code LEFT(FORMATDATETIME(x,'...'),n)};
 * {@code Convert(type, x)} into {@code CAST(x AS type)};</li>
 * <li>quoted date-times 'MM/dd/yyyy[ HH:mm[:ss[.fff]]]' (day first under DATEFORMAT dmy) into ISO
 * literals, unless the literal is compared with or assigned to a column that is not a
 * date-time column ({@code path_exe = '13/03/2024'} stays text);</li>
 * <li>{@code IF [NOT] EXISTS (subquery) statement}, split by {@link #splitIf} for the caller.</li>
 * </ul>
 */
final class TsqlTranslator {

    private static final Map<String, String> STYLES = Map.of(
            "101", "MM/dd/yyyy", "103", "dd/MM/yyyy", "12", "yyMMdd", "14", "HH:mm:ss:SSS",
            "108", "HH:mm:ss", "112", "yyyyMMdd", "120", "yyyy-MM-dd HH:mm:ss");
    private static final Pattern CONVERT = Pattern.compile("(?i)\\bconvert\\s*\\(");
    private static final Pattern CHAR_TYPE = Pattern.compile("(?i)n?(?:var)?char\\s*(?:\\(\\s*(\\d+)\\s*\\))?");
    private static final Pattern DATE = Pattern.compile(
            "(\\d{1,2})/(\\d{1,2})/(\\d{4})(?:\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,3}))?)?)?");
    private static final Pattern IF_EXISTS = Pattern.compile("(?is)\\s*IF\\s+(NOT\\s+)?EXISTS\\s*\\(");
    /** A column name and a comparison or assignment right before a literal. */
    private static final Pattern CONTEXT = Pattern.compile("([A-Za-z_][\\w.]*)\\s*(?:=|<>|!=|<=|>=|<|>)\\s*N?$");

    private final boolean dayFirst;
    private volatile Set<String> dateColumns = Set.of();

    TsqlTranslator(boolean dayFirst) {
        this.dayFirst = dayFirst;
    }

    /** Lower-case names of the columns that are date-times in some table. */
    void setDateColumns(Set<String> names) {
        dateColumns = names;
    }

    /**
     * Splits a batch into statements at semicolons outside quotes; a piece that starts with SET or
     * SELECT @@ (jTDS's session batch) is split at line ends too.
     */
    static List<String> split(String batch) {
        List<String> out = new ArrayList<>();
        for (String piece : splitOutsideQuotes(batch, ';')) {
            String head = piece.trim().toUpperCase(Locale.ROOT);
            if (head.startsWith("SET ") || head.startsWith("SELECT @@")) {
                for (String line : piece.split("\\r?\\n")) {
                    if (!line.isBlank()) out.add(line.trim());
                }
            } else if (!piece.isBlank()) {
                out.add(piece.trim());
            }
        }
        return out;
    }

    /**
     * For {@code IF [NOT] EXISTS (q) stmt} returns {H2 query giving 1 when the condition holds,
     * stmt}; null for any other statement.
     */
    String[] splitIf(String sql) {
        Matcher m = IF_EXISTS.matcher(sql);
        if (!m.lookingAt()) return null;
        int close = closingParen(sql, m.end() - 1);
        if (close >= sql.length()) return null;
        String sub = sql.substring(m.end(), close);
        String cond = "SELECT CASE WHEN " + (m.group(1) != null ? "NOT " : "") + "EXISTS ("
                + translate(sub) + ") THEN 1 ELSE 0 END";
        return new String[] {cond, sql.substring(close + 1).trim()};
    }

    /** Rewrites one statement into H2 SQL. */
    String translate(String sql) {
        String s = sql.trim();
        if (s.equalsIgnoreCase("SELECT @@MAX_PRECISION")) return "SELECT 38";
        return dateLiterals(converts(s));
    }

    private String converts(String sql) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        Matcher m = CONVERT.matcher(sql);
        while (m.find(from)) {
            if (insideQuotes(sql, m.start())) {
                out.append(sql, from, m.end());
                from = m.end();
                continue;
            }
            int close = closingParen(sql, m.end() - 1);
            if (close >= sql.length()) break;
            List<String> args = splitOutsideQuotes(sql.substring(m.end(), close), ',');
            out.append(sql, from, m.start()).append(convert(args, sql.substring(m.start(), close + 1)));
            from = close + 1;
        }
        return out.append(sql.substring(from)).toString();
    }

    private String convert(List<String> args, String original) {
        String type = args.get(0).trim();
        if (args.size() == 2) return "CAST(" + converts(args.get(1).trim()) + " AS " + type + ")";
        Matcher t = CHAR_TYPE.matcher(type);
        String fmt = args.size() == 3 ? STYLES.get(args.get(2).trim()) : null;
        if (fmt == null || !t.matches()) return original;
        String len = t.group(1) != null ? t.group(1) : "30";
        return "LEFT(FORMATDATETIME(" + converts(args.get(1).trim()) + ",'" + fmt + "')," + len + ")";
    }

    private String dateLiterals(String sql) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c != '\'') {
                out.append(c);
                i++;
                continue;
            }
            int end = i + 1;
            while (end < sql.length() && (sql.charAt(end) != '\'' || sql.startsWith("''", end))) {
                end += sql.charAt(end) == '\'' ? 2 : 1;
            }
            if (end >= sql.length()) return out.append(sql.substring(i)).toString();
            String literal = sql.substring(i, end + 1);
            String iso = isoDate(literal.substring(1, literal.length() - 1));
            out.append(iso != null && dateContext(sql.substring(0, i)) ? "'" + iso + "'" : literal);
            i = end + 1;
        }
        return out.toString();
    }

    /** False when the literal is compared with or assigned to a known non-date column. */
    private boolean dateContext(String before) {
        Matcher m = CONTEXT.matcher(before);
        if (!m.find() || dateColumns.isEmpty()) return true;
        String name = m.group(1).substring(m.group(1).lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return dateColumns.contains(name);
    }

    /** The ISO form of a date as SQL Server reads it under the DATEFORMAT setting, or null. */
    String isoDate(String text) {
        Matcher m = DATE.matcher(text.trim());
        if (!m.matches()) return null;
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2));
        try {
            LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(3)), dayFirst ? b : a, dayFirst ? a : b,
                    num(m.group(4)), num(m.group(5)), num(m.group(6)));
            String ms = m.group(7) == null ? "" : "." + (m.group(7) + "00").substring(0, 3);
            return m.group(4) == null ? t.toLocalDate().toString()
                    : String.format("%s %02d:%02d:%02d%s", t.toLocalDate(), t.getHour(), t.getMinute(), t.getSecond(), ms);
        } catch (DateTimeException e) {
            return null; // not a valid date: left as it is, so H2 refuses it as SQL Server would
        }
    }

    private static int num(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }

    private static List<String> splitOutsideQuotes(String s, char sep) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') quoted = !quoted;
            else if (!quoted && c == '(') depth++;
            else if (!quoted && c == ')') depth--;
            else if (!quoted && depth == 0 && c == sep) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    /** Index of the parenthesis closing the one at {@code open}; the end of the text if none. */
    private static int closingParen(String s, int open) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') quoted = !quoted;
            else if (!quoted && c == '(') depth++;
            else if (!quoted && c == ')' && --depth == 0) return i;
        }
        return s.length();
    }

    private static boolean insideQuotes(String s, int pos) {
        boolean quoted = false;
        for (int i = 0; i < pos; i++) {
            if (s.charAt(i) == '\'') quoted = !quoted;
        }
        return quoted;
    }
}
