/* Test support: what the tests do to the backend stand-in (stubs/standin/Backend) from outside the app:
   put a user on a plan (the one way to a paid plan), add a user of the other app or a message, and read
   what the stand-in keeps for a user. */
package standin;

import com.google.gson.JsonObject;

import java.util.Date;

public final class BackendHooks {

    private BackendHooks() {
    }

    /** Puts a known user on a plan (e.g. a paid one) until the given date. */
    public static void setPlan(String email, int packageId, String packageName, Date expiringDate) {
        synchronized (Backend.LOCK) {
            Backend.User user = Backend.USERS.get(Backend.key(email));
            if (user == null) {
                throw new IllegalArgumentException("unknown user " + email);
            }
            user.packageId = packageId;
            user.packageName = packageName;
            user.expiringDate = expiringDate;
        }
    }

    /** A user of the other app, registered there or not. */
    public static void addOtherAppUser(String email, boolean registered) {
        synchronized (Backend.LOCK) {
            Backend.USERS.put(Backend.key(email), new Backend.User(email, Backend.OTHER_APP, registered));
        }
    }

    /** A message for a known user (action type 1 opens a URL, 2 a view of the app). */
    public static void addMessage(String email, String text, int actionType, String actionDetail) {
        synchronized (Backend.LOCK) {
            Backend.User user = Backend.USERS.get(Backend.key(email));
            if (user == null) {
                throw new IllegalArgumentException("unknown user " + email);
            }
            Backend.post(user, text, actionType, actionDetail);
        }
    }

    /** What the stand-in keeps for a user (plan, reports, currencies, logs...), or null. */
    public static JsonObject user(String email) {
        synchronized (Backend.LOCK) {
            Backend.User user = Backend.USERS.get(Backend.key(email));
            if (user == null) {
                return null;
            }
            JsonObject record = Backend.describe(user);
            record.add("messages", Backend.messagesOf(user));
            record.add("reports", user.reports.deepCopy());
            record.add("currencies", user.currencies.deepCopy());
            record.addProperty("default_currency_code", user.mainCurrency);
            record.add("logs", user.logs.deepCopy());
            record.add("payments", user.payments.deepCopy());
            record.add("shares", user.shares.deepCopy());
            record.add("ocr_receipts", user.ocrReceipts.deepCopy());
            record.add("referrals", user.referrals.deepCopy());
            return record;
        }
    }
}
