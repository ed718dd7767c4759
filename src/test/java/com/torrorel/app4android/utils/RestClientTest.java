/*
 * Each test calls RestClient or RestClient2 and then checks what the app stored locally, or what
 * the server recorded, read through BackendHooks. BackendHooks also lets tests grant plans and add
 * users of the other app. setUp starts the backend and builds a fresh address from
 * System.nanoTime, so no test inherits a user. It then prepares that account's folder for
 * AccountSetting and RealmUtils. Observable calls are read with blockingFirst. Calls that return
 * nothing update settings later, so waitFor idles the main looper every 50 ms until its condition
 * holds and fails after 15 seconds.
 */
package com.torrorel.app4android.utils;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Notification;
import com.torrorel.app4android.pojos.torrorel_api.RequestExportPdf;
import com.torrorel.app4android.services.RealmUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendHooks;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend calls of RestClient and RestClient2 against the backend stand-in, each checked by what
 * the app stores from the answer, and the refusals its callers handle.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Set anew in setUp before every test.
     */
    private String email;

    @Before
    public void setUp() {
        StandIns.start();
        // A user unknown to the stand-in in every test; the local realm lives in the user's folder.
        email = "user" + System.nanoTime() + "@example.com";
        FileManager.checkIfLocalHasRootFolder(RuntimeEnvironment.getApplication(), email);
    }

    @Test
    public void signUpStoresPlanMessagesAndScanBalance() {
        // The first call creates the user and answers true, storing the starting plan, package 1
        // named Free, with no expiry date.
        assertTrue(RestClient.checkIfNewUser(email, "Ann", "Lee", "code", "15", "1.0").blockingFirst());
        assertEquals("true", AccountSetting.getValue(AccountSetting.IS_NEW_USER));
        assertEquals("1", AccountSetting.getValue(AccountSetting.PACKAGE_SUBSCRIBED));
        assertEquals("Free", AccountSetting.getValue(AccountSetting.PACKAGE_NAME_SUBSCRIBED));
        assertNull(AccountSetting.getSubscriptionExpiringDate());
        assertNotNull(AccountSetting.getValue(AccountSetting.REFERRAL_CODE));
        // The same call again answers false and sets IS_NEW_USER to the string "false".
        assertFalse(RestClient.checkIfNewUser(email, "Ann", "Lee", "code", "15", "1.0").blockingFirst());
        assertEquals("false", AccountSetting.getValue(AccountSetting.IS_NEW_USER));

        // The welcome messages replace whatever rows were stored before; a failed call keeps them.
        RealmUtils.addOrUpdate(new Gson().fromJson("{\"notification_id\":-1}", Notification.class));
        // toList collects the stream, which is empty for an address the server does not know.
        assertTrue(RestClient.getMsgList("nobody" + email).toList().blockingGet().isEmpty());
        assertEquals(1, RealmUtils.getList(Notification.class).size());
        // A successful fetch replaces the placeholder row with the server's two messages.
        RestClient.getMsgList(email).blockingFirst();
        List<Notification> rows = RealmUtils.getList(Notification.class);
        assertEquals(2, rows.size());
        // The order of the two rows is not fixed, so the referral row is picked by its action
        // type.
        Notification referral = rows.get(0).getAction_type() == Notification.ACTION_TYPE_VIEW ? rows.get(0) : rows.get(1);
        assertEquals(Notification.VIEW_REFERRAL, referral.getAction_detail());
        assertTrue(referral.getNotification_content().startsWith("https://www.ledger-app.example/"));

        // A plan granted on the server reaches the settings the app's checks read.
        Date expiry = new Date((System.currentTimeMillis() / 1000 + 30 * 86400) * 1000);
        // The expiry above is rounded down to whole seconds so that it still compares equal after
        // the round trip through stored text.
        BackendHooks.setPlan(email, 9, "Pro", expiry);
        // Returns nothing; the settings change only when the answer arrives, hence waitFor.
        RestClient.updateUserInfoWithSubscription();
        waitFor(() -> "9".equals(AccountSetting.getValue(AccountSetting.PACKAGE_SUBSCRIBED)));
        assertEquals("Pro", AccountSetting.getValue(AccountSetting.PACKAGE_NAME_SUBSCRIBED));
        assertEquals(expiry, AccountSetting.getSubscriptionExpiringDate());

        // Scans are added and taken on the server; its balance is what the app keeps.
        RestClient.updateScanDelta(5);
        // Deltas add up on the server: 0 + 5 = 5, then 5 - 2 = 3, and the app keeps the balance it
        // gets back.
        waitFor(() -> AccountSetting.getScanBalanceCount() == 5);
        RestClient.updateScanDelta(-2);
        waitFor(() -> AccountSetting.getScanBalanceCount() == 3);
        assertEquals(3, BackendHooks.user(email).get("scan_balance").getAsInt());
    }

    @Test
    public void exportPdfIsRefusedOnTheFreePlanAndStoredOnAPaidOne() {
        RestClient.checkIfNewUser(email, "Ann", "Lee", "code", "15", "1.0").blockingFirst();
        // DateRange(2020, 1) covers February 2020 here, 2020-02-01 to 2020-02-29 as asserted
        // below, leap day included.
        RequestExportPdf request = RequestExportPdf.newRequest(new FilterInfo(), new DateRange(2020, 1), false);
        try {
            RestClient.exportPdf(request).blockingFirst();
            fail("a free plan exports no PDF");
        } catch (RuntimeException refused) {
            // blockingFirst wraps the failure in a RuntimeException; the server's refusal text is
            // the message of its cause.
            assertEquals("PDF reports need a paid plan", refused.getCause().getMessage());
        }

        // Package 8 with an expiry one day ahead is enough for the export to succeed.
        BackendHooks.setPlan(email, 8, "Pro", new Date(System.currentTimeMillis() + 86400000L));
        assertTrue(RestClient.exportPdf(request).blockingFirst());
        // The first report stored for this user is the one just requested.
        JsonObject report = BackendHooks.user(email).getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("receipt_date", report.get("date_field").getAsString());
        assertEquals("2020-02-01", report.get("from_date").getAsString());
        assertEquals("2020-02-29", report.get("to_date").getAsString());
    }

    @Test
    public void currenciesReachTheServer() {
        RestClient.checkIfNewUser(email, "Ann", "Lee", "code", "15", "1.0").blockingFirst();
        // Rates are relative to USD; EUR is then set as the main currency before the list is sent.
        RealmUtils.updateCurrency("[{\"code\":\"USD\",\"name\":\"US Dollar\",\"symbol\":\"$\",\"rate_to_us\":1},"
                + "{\"code\":\"EUR\",\"name\":\"Euro\",\"symbol\":\"€\",\"rate_to_us\":1.1}]");
        AccountSetting.addOrUpdate(AccountSetting.MAIN_CURRENCY, "EUR");
        assertTrue(RestClient.updateCurrencies(RealmUtils.getCurrencyList()).blockingFirst());
        JsonObject stored = BackendHooks.user(email);
        assertEquals("EUR", stored.get("default_currency_code").getAsString());
        JsonArray currencies = stored.getAsJsonArray("currencies");
        assertEquals(2, currencies.size());
        // The main currency, EUR, is the first entry the server holds.
        assertEquals("EUR", currencies.get(0).getAsJsonObject().get("code").getAsString());
        assertEquals(1.1, currencies.get(0).getAsJsonObject().get("rate_to_us").getAsDouble(), 1e-9);
    }

    @Test
    public void usersOfTheOtherAppAreTurnedAway() {
        // 0 is the answer for an address the other app does not know, and it stays 0 after signing
        // up here.
        assertEquals(0, (int) RestClient.checkIsOldAppUser(email).blockingFirst());
        RestClient.checkIfNewUser(email, "Ann", "Lee", "code", "15", "1.0").blockingFirst();
        assertEquals(0, (int) RestClient.checkIsOldAppUser(email).blockingFirst());

        String registered = "old" + email;
        String unregistered = "new" + email;
        // One address is registered with the other app and one is not; checkIsOldAppUser tells
        // them apart as 1 and 2.
        BackendHooks.addOtherAppUser(registered, true);
        BackendHooks.addOtherAppUser(unregistered, false);
        assertEquals(1, (int) RestClient.checkIsOldAppUser(registered).blockingFirst());
        assertEquals(2, (int) RestClient.checkIsOldAppUser(unregistered).blockingFirst());
    }

    @Test
    public void ocrParserReadsTheReceiptText() throws Exception {
        JsonObject param = new JsonObject();
        param.addProperty("OcrResult", "CORNER BAKERY\n12 Main St\n03/14/2021\nBread 4.50\nSubtotal 4.50\nTax 0.50\nTotal 5.00\n");
        // Called synchronously with execute; receiptData comes back as a JSON string and is parsed
        // a second time.
        JsonObject answer = RestClient2.restfulService.callOCRParser(param).execute().body();
        JsonObject receipt = new Gson().fromJson(answer.get("receiptData").getAsString(), JsonObject.class);
        assertEquals("CORNER BAKERY", receipt.get("merchant").getAsString());
        // The date 03/14/2021 is read month first and returned as midnight UTC.
        assertEquals("2021-03-14T00:00:00Z", receipt.get("receipt_date").getAsString());
        assertEquals(5.00, receipt.get("amount").getAsDouble(), 1e-9);
        assertEquals(4.50, receipt.get("sub_total").getAsDouble(), 1e-9);

        param.addProperty("OcrResult", "hello world");
        // Text with no receipt fields gives an answer without receiptData rather than an error.
        assertFalse(RestClient2.restfulService.callOCRParser(param).execute().body().has("receiptData"));
    }

    /**
     * Polls the condition, idling the main looper between checks so posted callbacks can update
     * settings. It fails after 15 seconds, and an interrupted sleep becomes an AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
