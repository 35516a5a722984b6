// Stand-in for the Cosmic platform's ORM query filter (kd.bos): "field op value" conditions chained with and/or,
// parsed from simple expressions by of(...) ("a = ? and b in (?, 'x') or c is null", SUBSTRING(f,from,len) too),
// and tested against rows by the in-memory store (kd.bos.orm.ORM). "and" binds tighter than "or".
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

/**
 * In this stub a filter is checked in memory by test(row), which the ORM store calls for each
 * stored row, rather than being turned into a database query. Comparisons go through ORM.compare,
 * which compares dates by time, numbers numerically and anything else as text. of(...) splits the
 * expression into tokens once and parses them by recursive descent. Each chained condition is kept
 * as a nest, and a parenthesised part is kept as a wrapper filter. test folds the nests from left
 * to right, so "a or b and c" counts as a or (b and c). An expression outside this small grammar
 * throws IllegalArgumentException.
 */
public class QFilter {

    private static final Pattern SUBSTRING = Pattern.compile("(?i)substring\\(([\\w.]+),(\\d+),(\\d+)\\)");

    private final String property;
    private final String cp;
    private final Object value;
    private final QFilter group;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
        this.group = null;
    }

    private QFilter(QFilter group) {
        this.property = null;
        this.cp = null;
        this.value = null;
        this.group = group;
    }

    public static QFilter of(String expression, Object... params) {
        return new Parser(expression, params).parse();
    }

    public static QFilter like(String property, String value) {
        return new QFilter(property, "like", "%" + value + "%");
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean withChildren) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest n : nests) {
            all.add(n);
            if (withChildren) {
                all.addAll(n.filter.getNests(true));
            }
        }
        return all;
    }

    /** Whether the row passes this condition and its chained ones. */
    public boolean test(DynamicObject row) {
        boolean any = false;
        boolean all = group != null ? group.test(row) : matches(row);
        for (QFilterNest n : nests) {
            boolean r = n.filter.test(row);
            if ("or".equals(n.op)) {
                any |= all;
                all = r;
            } else {
                all &= r;
            }
        }
        return any || all;
    }

    private boolean matches(DynamicObject row) {
        Object v = fieldValue(row);
        switch (cp) {
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            case "in":
                return in(v);
            case "not in":
                return v != null && !in(v);
            case "like":
                return v != null && likes(v);
            case "not like":
                return v != null && !likes(v);
            default:
        }
        if (value == null) {
            // With a null value, "=" matches only null fields, and "!=" or "<>" match only
            // non-null ones, unlike SQL, where any comparison with NULL is never true.
            return "=".equals(cp) ? v == null : ("!=".equals(cp) || "<>".equals(cp)) && v != null;
        }
        if (v == null) {
            return false;
        }
        int c = ORM.compare(v, value);
        switch (cp) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("Unsupported filter operator: " + cp);
        }
    }

    private Object fieldValue(DynamicObject row) {
        Matcher m = SUBSTRING.matcher(property.replaceAll("\\s+", ""));
        if (!m.matches()) {
            return row.get(property);
        }
        String s = row.getString(m.group(1));
        if (s == null) {
            return null;
        }
        int from = Math.min(s.length(), Integer.parseInt(m.group(2)) - 1);
        return s.substring(from, Math.min(s.length(), from + Integer.parseInt(m.group(3))));
    }

    private boolean in(Object v) {
        for (Object o : values(value)) {
            // A null in the list matches a null field here, unlike SQL IN, which never matches
            // NULL.
            if (v == null ? o == null : o != null && ORM.compare(v, o) == 0) {
                return true;
            }
        }
        return false;
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private boolean likes(Object v) {
        StringBuilder regex = new StringBuilder();
        for (char ch : String.valueOf(value).toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(ORM.toStr(v)).matches();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (group != null) {
            sb.append('(').append(group).append(')');
        } else {
            sb.append(property).append(' ').append(cp);
            if (!cp.endsWith("null")) {
                sb.append(' ').append(literal(value));
            }
        }
        for (QFilterNest n : nests) {
            sb.append(' ').append(n.op).append(" (").append(n.filter).append(')');
        }
        return sb.toString();
    }

    private static String literal(Object v) {
        if (v == null || v instanceof Number) {
            return String.valueOf(v);
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("(");
            for (Object o : values(v)) {
                sb.append(sb.length() > 1 ? ", " : "").append(literal(o));
            }
            return sb.append(')').toString();
        }
        String s = v instanceof Date || v instanceof Temporal ? ORM.toStr(ORM.toDate(v)) : v.toString();
        return "'" + s.replace("'", "''") + "'";
    }

    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /** Parser of the expressions of(...) takes; "?" takes the next parameter. */
    private static final class Parser {

        private static final Pattern TOKEN = Pattern.compile(
                "\\s*(\\?|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?(?![\\w.])|!=|<>|>=|<=|=|>|<|\\(|\\)|,|[A-Za-z_][\\w.]*)");

        private final List<String> tokens = new ArrayList<>();
        private final Object[] params;
        private int pos;
        private int param;

        Parser(String expression, Object[] params) {
            this.params = params == null ? new Object[0] : params;
            Matcher m = TOKEN.matcher(expression);
            int end = 0;
            while (m.lookingAt()) {
                tokens.add(m.group(1));
                end = m.end();
                m.region(end, expression.length());
            }
            if (!expression.substring(end).trim().isEmpty()) {
                throw new IllegalArgumentException("Cannot parse filter: " + expression);
            }
        }

        QFilter parse() {
            QFilter f = expression();
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("Unexpected '" + tokens.get(pos) + "' in filter " + tokens);
            }
            return f;
        }

        private QFilter expression() {
            QFilter first = condition();
            while (is("and") || is("or")) {
                String op = next().toLowerCase(Locale.ROOT);
                QFilter f = condition();
                if ("and".equals(op)) {
                    first.and(f);
                } else {
                    first.or(f);
                }
            }
            return first;
        }

        private QFilter condition() {
            if (is("(")) {
                next();
                QFilter inner = expression();
                expect(")");
                return new QFilter(inner);
            }
            String property = next();
            if (is("(")) {
                StringBuilder call = new StringBuilder(property);
                do {
                    call.append(next());
                } while (!")".equals(tokens.get(pos - 1)));
                property = call.toString();
            }
            String op = next().toLowerCase(Locale.ROOT);
            if ("is".equals(op)) {
                op = is("not") ? "is " + next().toLowerCase(Locale.ROOT) + " null" : "is null";
                expect("null");
                return new QFilter(property, op, null);
            }
            if ("not".equals(op)) {
                op = "not " + next().toLowerCase(Locale.ROOT);
            }
            Object v;
            if (op.endsWith("in") && is("(")) {
                next();
                List<Object> list = new ArrayList<>();
                while (!is(")")) {
                    list.add(value());
                    if (is(",")) {
                        next();
                    }
                }
                next();
                v = list;
            } else {
                v = value();
            }
            return new QFilter(property, op, v);
        }

        private Object value() {
            String t = next();
            if ("?".equals(t)) {
                return params[param++];
            }
            if (t.startsWith("'")) {
                return t.substring(1, t.length() - 1).replace("''", "'");
            }
            if ("null".equalsIgnoreCase(t)) {
                return null;
            }
            BigDecimal n = ORM.toNumber(t);
            if (n == null) {
                throw new IllegalArgumentException("Unexpected '" + t + "' in filter " + tokens);
            }
            return n.scale() > 0 ? n : (Object) n.longValueExact();
        }

        private boolean is(String t) {
            return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(t);
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("Incomplete filter " + tokens);
            }
            return tokens.get(pos++);
        }

        private void expect(String t) {
            if (!next().equalsIgnoreCase(t)) {
                throw new IllegalArgumentException("Expected '" + t + "' in filter " + tokens);
            }
        }
    }
}
