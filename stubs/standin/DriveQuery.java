/* Stand-in for Drive v3's search query language (the q parameter of files.list): parses terms such as
   name = 'x', mimeType != 'y', trashed = false and 'id' in parents, joined by and/or/not and parentheses. */
package standin;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tokenizes the q string, then parses it by recursive descent, with or binding loosest, then and,
 * then not, into Condition lambdas tested per file against the drive's root id and the searcher's
 * email; an unreadable query throws IllegalArgumentException.
 */
final class DriveQuery {

    /** A parsed condition, tested against one file of the user whose drive is searched. */
    interface Condition {
        boolean test(DriveServer.Entry file, String rootId, String email);
    }

    private final List<String> tokens = new ArrayList<>();
    /** Parallel to tokens: true where the token was a quoted string literal. */
    private final List<Boolean> quoted = new ArrayList<>();
    private int pos;

    private DriveQuery(String q) {
        tokenize(q);
    }

    /**
     * Parses a query; a query it cannot read throws IllegalArgumentException.
     */
    static Condition parse(String q) {
        DriveQuery parser = new DriveQuery(q);
        if (parser.tokens.isEmpty()) {
            throw new IllegalArgumentException("empty query");
        }
        Condition condition = parser.parseOr();
        if (parser.pos != parser.tokens.size()) {
            throw new IllegalArgumentException("unexpected " + parser.tokens.get(parser.pos));
        }
        return condition;
    }

    private void tokenize(String q) {
        int i = 0;
        while (i < q.length()) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder literal = new StringBuilder();
                i++;
                while (true) {
                    if (i >= q.length()) {
                        throw new IllegalArgumentException("unterminated string");
                    }
                    char d = q.charAt(i++);
                    if (d == '\\' && i < q.length()) {
                        literal.append(q.charAt(i++));
                    } else if (d == c) {
                        break;
                    } else {
                        literal.append(d);
                    }
                }
                add(literal.toString(), true);
            } else if (c == '(' || c == ')' || c == '=') {
                add(String.valueOf(c), false);
                i++;
            } else if (c == '!' || c == '<' || c == '>') {
                if (i + 1 < q.length() && q.charAt(i + 1) == '=') {
                    add(q.substring(i, i + 2), false);
                    i += 2;
                } else if (c == '!') {
                    throw new IllegalArgumentException("bad operator");
                } else {
                    add(String.valueOf(c), false);
                    i++;
                }
            } else {
                int start = i;
                while (i < q.length() && (Character.isLetterOrDigit(q.charAt(i))
                        || q.charAt(i) == '_' || q.charAt(i) == '.')) {
                    i++;
                }
                if (start == i) {
                    throw new IllegalArgumentException("unexpected character " + c);
                }
                add(q.substring(start, i), false);
            }
        }
    }

    private void add(String token, boolean isLiteral) {
        tokens.add(token);
        quoted.add(isLiteral);
    }

    private boolean atWord(String word) {
        return pos < tokens.size() && !quoted.get(pos) && tokens.get(pos).equalsIgnoreCase(word);
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("query ends too early");
        }
        return tokens.get(pos++);
    }

    private String nextWord() {
        if (pos < tokens.size() && quoted.get(pos)) {
            throw new IllegalArgumentException("unexpected string");
        }
        return next();
    }

    private Condition parseOr() {
        Condition left = parseAnd();
        while (atWord("or")) {
            pos++;
            Condition a = left;
            Condition b = parseAnd();
            left = (f, root, email) -> a.test(f, root, email) || b.test(f, root, email);
        }
        return left;
    }

    private Condition parseAnd() {
        Condition left = parseNot();
        while (atWord("and")) {
            pos++;
            Condition a = left;
            Condition b = parseNot();
            left = (f, root, email) -> a.test(f, root, email) && b.test(f, root, email);
        }
        return left;
    }

    private Condition parseNot() {
        if (atWord("not")) {
            pos++;
            Condition inner = parseNot();
            return (f, root, email) -> !inner.test(f, root, email);
        }
        if (atWord("(")) {
            pos++;
            Condition inner = parseOr();
            if (!atWord(")")) {
                throw new IllegalArgumentException("missing )");
            }
            pos++;
            return inner;
        }
        return parseTerm();
    }

    private Condition parseTerm() {
        if (pos < tokens.size() && quoted.get(pos)) {
            // 'value' in collection
            String value = next();
            if (!atWord("in")) {
                throw new IllegalArgumentException("expected in");
            }
            pos++;
            String collection = nextWord();
            switch (collection) {
                case "parents":
                    return (f, root, email) -> f.parents.contains("root".equals(value) ? root : value);
                case "owners":
                case "writers":
                case "readers":
                    // Any value other than 'me' matches only the searcher's email, and then it
                    // matches every file: this stub keeps no owners or permissions, while Drive
                    // tests the file's actual owners, writers or readers.
                    return (f, root, email) -> "me".equals(value) || email.equalsIgnoreCase(value);
                default:
                    throw new IllegalArgumentException("unknown collection " + collection);
            }
        }
        String field = nextWord();
        String op = nextWord();
        boolean literal = pos < tokens.size() && quoted.get(pos);
        String value = next();
        switch (field) {
            case "name":
                requireString(literal);
                return textCondition(op, value, false);
            case "mimeType":
                requireString(literal);
                return textCondition(op, value, true);
            case "fullText":
                requireString(literal);
                if (!op.equals("contains")) {
                    throw new IllegalArgumentException("fullText takes contains");
                }
                // Drive's fullText also searches file content; here only the name and description
                // are searched, case-insensitively.
                String needle = value.toLowerCase();
                return (f, root, email) -> f.name.toLowerCase().contains(needle)
                        || (f.description != null && f.description.toLowerCase().contains(needle));
            case "trashed":
            case "starred":
                if (literal || !(value.equals("true") || value.equals("false"))) {
                    throw new IllegalArgumentException(field + " takes true or false");
                }
                boolean wanted = Boolean.parseBoolean(value);
                boolean starred = field.equals("starred");
                if (op.equals("=")) {
                    // Stars are not tracked, so every file counts as unstarred: starred = true
                    // matches nothing, unlike Drive, which matches the starred files.
                    return (f, root, email) -> (starred ? false : f.trashed) == wanted;
                } else if (op.equals("!=")) {
                    return (f, root, email) -> (starred ? false : f.trashed) != wanted;
                }
                throw new IllegalArgumentException("bad operator for " + field);
            case "modifiedTime":
            case "createdTime":
                requireString(literal);
                long time = parseTime(value);
                compare(op, 0);
                boolean modified = field.equals("modifiedTime");
                return (f, root, email) -> compare(op, Long.compare(modified ? f.modifiedTime : f.createdTime, time));
            default:
                // Unknown fields throw, including ones Drive accepts such as sharedWithMe,
                // properties and appProperties.
                throw new IllegalArgumentException("unknown field " + field);
        }
    }

    private static void requireString(boolean literal) {
        if (!literal) {
            throw new IllegalArgumentException("expected a quoted value");
        }
    }

    private static Condition textCondition(String op, String value, boolean mimeType) {
        switch (op) {
            case "=":
                return (f, root, email) -> value.equals(mimeType ? f.mimeType : f.name);
            case "!=":
                return (f, root, email) -> !value.equals(mimeType ? f.mimeType : f.name);
            case "contains":
                // A case-insensitive substring test; for name, Drive's contains matches only word
                // prefixes, so this stub can match names Drive would not.
                String needle = value.toLowerCase();
                return (f, root, email) -> (mimeType ? f.mimeType : f.name).toLowerCase().contains(needle);
            default:
                throw new IllegalArgumentException("bad operator " + op);
        }
    }

    private static boolean compare(String op, int order) {
        switch (op) {
            case "=":
                return order == 0;
            case "!=":
                return order != 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            default:
                throw new IllegalArgumentException("bad operator " + op);
        }
    }

    /** RFC 3339 times; without an offset the time is UTC. */
    private static long parseTime(String value) {
        try {
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (DateTimeParseException e2) {
                throw new IllegalArgumentException("bad time " + value);
            }
        }
    }
}
