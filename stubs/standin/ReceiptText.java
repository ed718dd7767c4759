/* Stand-in for the backend's receipt parser (receiptparser/ExtractReceiptDataForMobile): reads a
   receipt's OCR text by text rules into the Receipt fields merchant, receipt_date, amount, sub_total,
   currency, scanned and ocr_text. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ReceiptText {
    private static final Pattern MONEY = Pattern.compile(
            "(?<![\\d.,/:])-?(\\d{1,3}(?:[.,]\\d{3})+|\\d+)[.,](\\d{2})(?![\\d.,/:]*\\d)");
    private static final String MONTHS = "(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)[a-z]*\\.?";
    private static final Pattern YMD = Pattern.compile("\\b(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})\\b");
    private static final Pattern NUMERIC = Pattern.compile("\\b(\\d{1,2})([-/.])(\\d{1,2})\\2(\\d{4}|\\d{2})\\b");
    private static final Pattern DAY_MONTH = Pattern.compile("\\b(\\d{1,2})(?:st|nd|rd|th)?[\\s-]+" + MONTHS + "[\\s,-]+(\\d{4}|\\d{2})\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern MONTH_DAY = Pattern.compile("\\b" + MONTHS + "\\s+(\\d{1,2})(?:st|nd|rd|th)?,?\\s+(\\d{4})\\b", Pattern.CASE_INSENSITIVE);
    /** Total keywords, strongest first. */
    private static final Pattern[] TOTALS = {
            Pattern.compile("grand\\s*total", Pattern.CASE_INSENSITIVE),
            Pattern.compile("(total|amount|balance)\\s*(due|payable|to\\s*pay)|amount\\s*paid|total\\s*amount", Pattern.CASE_INSENSITIVE),
            Pattern.compile("(?<!sub)(?<!sub[\\s-])\\btotal\\b(?!\\s*(tax|savings?|discounts?|items?|qty|quantity|saved))", Pattern.CASE_INSENSITIVE),
            Pattern.compile("\\b(amount|balance)\\b", Pattern.CASE_INSENSITIVE),
    };
    private static final Pattern SUBTOTAL = Pattern.compile("sub\\s*-?\\s*total", Pattern.CASE_INSENSITIVE);
    private static final Pattern NOT_MERCHANT = Pattern.compile(
            "^(sales\\s+)?receipt\\b|^(tax\\s+)?invoice\\b|^welcome\\b|^thank|^customer\\b|^merchant\\s+copy|^order\\b|"
                    + "^table\\b|^cashier\\b|^date\\b|^time\\b|^tel\\b|^phone\\b|^www\\.|https?://|@|^store\\s*#",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CODE = Pattern.compile("\\b(USD|EUR|GBP|CAD|AUD|NZD|JPY|CNY|INR|CHF|SGD|HKD|MXN|SEK|NOK|DKK)\\b");

    private ReceiptText() {
    }

    /**
     * The text inside what the app sends: a Vision AnnotateImageResponse as JSON (its full text),
     * or plain text.
     */
    static String textOf(String ocrResult) {
        String trimmed = ocrResult.trim();
        if (trimmed.startsWith("{")) {
            try {
                JsonObject response = new JsonParser().parse(trimmed).getAsJsonObject();
                JsonElement full = response.get("fullTextAnnotation");
                if (full != null && full.isJsonObject() && full.getAsJsonObject().has("text")) {
                    return full.getAsJsonObject().get("text").getAsString();
                }
                JsonArray annotations = response.getAsJsonArray("textAnnotations");
                if (annotations != null && annotations.size() > 0) {
                    return annotations.get(0).getAsJsonObject().get("description").getAsString();
                }
                return "";
            } catch (RuntimeException notJson) {
                return ocrResult;
            }
        }
        return ocrResult;
    }

    /** The receipt's fields, or null when the text holds neither an amount nor a date. */
    static JsonObject parse(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            String clean = line.trim().replaceAll("\\s+", " ");
            if (!clean.isEmpty()) {
                lines.add(clean);
            }
        }
        Double total = null;
        for (Pattern keyword : TOTALS) {
            total = amountAfter(lines, keyword);
            if (total != null) {
                break;
            }
        }
        Double subTotal = amountAfter(lines, SUBTOTAL);
        if (total == null) {
            total = largestAmount(lines);
        }
        LocalDate date = date(text);
        if (total == null && date == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        String merchant = merchant(lines);
        if (merchant != null) {
            data.addProperty("merchant", merchant);
        }
        if (date != null) {
            data.addProperty("receipt_date", date + "T00:00:00Z");
        }
        if (total != null) {
            data.addProperty("amount", total);
        }
        if (subTotal != null) {
            data.addProperty("sub_total", subTotal);
        }
        String currency = currency(text);
        if (currency != null) {
            data.addProperty("currency", currency);
        }
        data.addProperty("scanned", true);
        data.addProperty("ocr_text", text);
        return data;
    }

    /** The amount on the last line that has the keyword: the line's last amount, else the next line's first. */
    private static Double amountAfter(List<String> lines, Pattern keyword) {
        Double found = null;
        for (int i = 0; i < lines.size(); i++) {
            Matcher match = keyword.matcher(lines.get(i));
            if (!match.find()) {
                continue;
            }
            List<Double> here = amounts(lines.get(i).substring(match.end()));
            if (!here.isEmpty()) {
                found = here.get(here.size() - 1);
            } else if (i + 1 < lines.size() && !amounts(lines.get(i + 1)).isEmpty()) {
                found = amounts(lines.get(i + 1)).get(0);
            }
        }
        return found;
    }

    private static Double largestAmount(List<String> lines) {
        Double largest = null;
        for (String line : lines) {
            for (double value : amounts(line)) {
                if (largest == null || value > largest) {
                    largest = value;
                }
            }
        }
        return largest;
    }

    /** Amounts with two decimals; "1,234.50" and "1.234,50" both read as 1234.5. */
    static List<Double> amounts(String line) {
        List<Double> values = new ArrayList<>();
        Matcher match = MONEY.matcher(line);
        while (match.find()) {
            String whole = match.group(1).replaceAll("[.,]", "");
            double value = Double.parseDouble(whole + "." + match.group(2));
            values.add(match.group().startsWith("-") ? -value : value);
        }
        return values;
    }

    /** The first date-like token in the text. */
    static LocalDate date(String text) {
        LocalDate best = null;
        int at = Integer.MAX_VALUE;
        Matcher match = YMD.matcher(text);
        while (match.find() && match.start() < at) {
            LocalDate day = day(match.group(1), match.group(2), match.group(3));
            if (day != null) {
                best = day;
                at = match.start();
            }
        }
        match = NUMERIC.matcher(text);
        while (match.find() && match.start() < at) {
            // Dotted dates are day-first (31.12.2020); others month-first unless the first number is above 12.
            boolean dayFirst = match.group(2).equals(".") || Integer.parseInt(match.group(1)) > 12;
            LocalDate day = dayFirst ? day(match.group(4), match.group(3), match.group(1))
                    : day(match.group(4), match.group(1), match.group(3));
            if (day != null) {
                best = day;
                at = match.start();
            }
        }
        match = DAY_MONTH.matcher(text);
        while (match.find() && match.start() < at) {
            LocalDate day = day(match.group(3), month(match.group(2)), match.group(1));
            if (day != null) {
                best = day;
                at = match.start();
            }
        }
        match = MONTH_DAY.matcher(text);
        while (match.find() && match.start() < at) {
            LocalDate day = day(match.group(3), month(match.group(1)), match.group(2));
            if (day != null) {
                best = day;
                at = match.start();
            }
        }
        return best;
    }

    private static String month(String name) {
        return String.valueOf("janfebmaraprmayjunjulaugsepoctnovdec".indexOf(name.substring(0, 3).toLowerCase(Locale.US)) / 3 + 1);
    }

    private static LocalDate day(String year, String month, String day) {
        int y = Integer.parseInt(year);
        try {
            return LocalDate.of(y < 100 ? 2000 + y : y, Integer.parseInt(month), Integer.parseInt(day));
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** The first meaningful line: mostly letters, no amount or date, not a heading, address or phone. */
    static String merchant(List<String> lines) {
        for (String line : lines) {
            int letters = line.replaceAll("[^\\p{L}]", "").length();
            int others = line.replaceAll("[\\p{L}\\s]", "").length();
            if (letters < 3 || others > letters || Character.isDigit(line.charAt(0))
                    || NOT_MERCHANT.matcher(line).find() || !amounts(line).isEmpty() || date(line) != null) {
                continue;
            }
            return line;
        }
        return null;
    }

    /** A currency code in the text, else the currency of its money sign. */
    static String currency(String text) {
        Matcher code = CODE.matcher(text);
        if (code.find()) {
            return code.group(1);
        }
        String[][] signs = {{"€", "EUR"}, {"£", "GBP"}, {"¥", "JPY"}, {"₹", "INR"}, {"$", "USD"}};
        for (String[] sign : signs) {
            if (text.contains(sign[0])) {
                return sign[1];
            }
        }
        return null;
    }
}
