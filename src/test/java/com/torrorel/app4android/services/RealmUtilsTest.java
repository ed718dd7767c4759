/*
 * Robolectric tests of RealmUtils queries over receipts stored in the local store opened for a
 * fixed address. Setup switches the default time zone to New York and loads a currency list with
 * EUR as the main currency, and the after-method restores the zone. The jan helper builds local
 * January 2024 dates and save stores receipts, and the tests then check the category filter, sort
 * order, day ranges, the duplicate check and the dashboard totals against those dates. The rename
 * test also runs the categories list through both updateCategories overloads.
 */
package com.torrorel.app4android.services;

import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the receipt list, filter, dashboard totals and duplicate check rest on, read through
 * RealmUtils from the signed-in user's Realm, set up as sign-in sets it up. A time zone west of
 * UTC makes the stored-in-UTC dates differ from local ones.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmUtilsTest {
    /**
     * The default time zone is JVM-wide, so it is kept here and restored after each test.
     */
    private TimeZone savedZone;

    @Before
    public void signedIn() {
        savedZone = TimeZone.getDefault();
        // In January New York is UTC-5, so 10:00 local is 15:00 UTC and 18:00 local is 23:00 UTC,
        // which is still the same UTC day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        FileManager.checkIfLocalHasRootFolder(RuntimeEnvironment.getApplication(), "ann@example.com");
        // As the currencies file from Drive is applied: the main currency is EUR.
        RealmUtils.updateCurrency("{\"default_currency_code\":\"EUR\",\"currencies\":["
                + "{\"code\":\"USD\",\"rate_to_us\":1},{\"code\":\"EUR\",\"rate_to_us\":0.5}]}");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** A day of January 2024 at a local hour; the receipt editor's date picker stores 10:00. */
    private static Date jan(int day, int hour) {
        // getInstance uses the default zone, which is New York once setup has run.
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient here, so day 32 rolls into February and day 0 rolls back into
        // December.
        calendar.set(2024, Calendar.JANUARY, day, hour, 0, 0);
        // This clears the milliseconds left over from the current time, so two calls for the same
        // day and hour give equal dates.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Receipt save(String id, int type, double amount, String currency, Date date,
                                Integer category, Integer subCategory, String status) {
        // This overload stores the receipt with no merchant.
        return save(id, type, amount, currency, date, category, subCategory, status, null);
    }

    private static Receipt save(String id, int type, double amount, String currency, Date date,
                                Integer category, Integer subCategory, String status, String merchant) {
        Receipt receipt = new Receipt();
        receipt.setMerchant(merchant);
        receipt.setId(id);
        receipt.setType(type);
        receipt.setAmount(amount);
        receipt.setCurrency(currency);
        receipt.setReceipt_date(date);
        receipt.setCreated_date(date);
        receipt.setCategory_id(category);
        receipt.setSub_category_id(subCategory);
        receipt.setStatus(status);
        // addOrUpdate replaces any stored receipt that has the same id.
        RealmUtils.addOrUpdate(receipt);
        return receipt;
    }

    private static List<String> ids(List<Receipt> receipts) {
        List<String> ids = new ArrayList<>();
        for (Receipt receipt : receipts) {
            ids.add(receipt.getId());
        }
        return ids;
    }

    @Test
    public void categoryFilterAndDateRangeSelectReceipts() {
        String normal = Status.Normal.statusName;
        save("a", 1, 5, "USD", jan(5, 10), 1, null, normal);
        save("b", 1, 6, "USD", jan(31, 10), 2, 7, normal);
        save("c", 1, 7, "USD", jan(15, 10), 3, null, normal);
        save("d", 1, 8, "USD", jan(32, 10), 1, null, normal);       // February 1
        save("e", 1, 9, "USD", jan(0, 10), 1, null, normal);        // December 31
        save("f", 1, 1, "USD", jan(10, 10), 1, null, Status.Deleted.statusName);
        save("g", 1, 2, "USD", jan(20, 10), 2, 8, normal);
        FilterInfo filter = new FilterInfo();
        // Two arguments give the whole month; the three-argument form used later gives a single
        // day.
        DateRange january = new DateRange(2024, Calendar.JANUARY);

        // Two chosen categories match receipts of either; a subcategory narrows its own category.
        filter.setCategory("1,2");
        // Receipts in category 1 or 2 that fall in January and are not deleted are a, b and g; c
        // is in category 3, d and e are outside January, and f is deleted.
        assertEquals(3, RealmUtils.getReceiptByFilter(false, january, filter, null, false).size());
        // Category 2 is now limited to subcategory 7, so g (subcategory 8) drops out and a and b
        // remain.
        filter.setCategory("1,2->7");
        // The list passes "descending" as the last flag: newest receipt first.
        assertEquals(Arrays.asList("b", "a"),
                ids(RealmUtils.getReceiptByFilter(false, january, filter, "receipt_date", true)));
        filter.setCategory("2->8");
        // Only g is category 2 with subcategory 8 in January.
        assertEquals(Arrays.asList("g"), ids(RealmUtils.getReceiptByFilter(false, january, filter, null, false)));
    }

    @Test
    public void renamedCategoryKeepsEachReceiptsOwnSubcategory() {
        RealmUtils.updateCategories("[{\"name\":\"Food\",\"type\":1,\"sub_categories\":[{\"name\":\"Groceries\"},{\"name\":\"Restaurants\"}]},"
                + "{\"name\":\"Transport\",\"type\":1,\"sub_categories\":[{\"name\":\"Fuel\"},{\"name\":\"Taxi\"}]}]");
        List<Category> categories = RealmUtils.getCategoryList();
        // Index 1 is Transport, and its sub_categories index 1 is Taxi.
        Category transport = categories.get(1);   // subcategory ids count from 1 in each category
        save("t", 1, 5, "USD", jan(5, 10), transport.getId(), transport.getSub_categories().get(1).getId(), Status.Normal.statusName);
        transport.setName("Travel");   // as a synced or edited categories list renames it
        // The list overload rewrites the stored categories, and the stored receipt is then
        // reported as "name->subcategory" under the new name.
        RealmUtils.updateCategories(categories);

        assertEquals("Travel->Taxi", RealmUtils.getReceiptById("t").getCategory());
    }

    @Test
    public void receiptMadeTodayListsUnderTodaysDate() {
        // As the editor makes a new receipt at 10:00 local time (15:00 UTC) on January 10.
        Date now = jan(10, 10);
        // The receipt date is stored as the editor stores it, so the checks below show it reads
        // back as the local January 10.
        Receipt receipt = save("new", 1, 3, "USD", DateUtil.getUTCDateWithoutTime(now), 1, null, Status.Normal.statusName);

        assertTrue(DateUtil.isSameDay(DateUtil.getLocalDateFromUTCDate(receipt.getReceipt_date()), now));
        assertEquals(1, RealmUtils.getReceiptByFilter(false, new DateRange(2024, Calendar.JANUARY, 10), null, null, false).size());
        // The day range for the 9th must not pick up a receipt dated the 10th.
        assertEquals(0, RealmUtils.getReceiptByFilter(false, new DateRange(2024, Calendar.JANUARY, 9), null, null, false).size());
    }

    @Test
    public void duplicateIsAnotherLiveReceiptWithSameAmountDayAndMerchant() {
        save("x", 1, 12.5, "USD", jan(10, 10), 1, null, Status.Normal.statusName, "Cafe");
        save("y", 1, 30, "USD", jan(10, 10), 1, null, Status.Deleted.statusName, "Shop");

        // The day check ignores the hour: 18:00 local on January 10 still matches x, saved at
        // 10:00 that day.
        assertTrue(RealmUtils.isReceiptDuplicated("new", "Cafe", 12.5, jan(10, 18)));
        assertTrue("no merchant given: any merchant", RealmUtils.isReceiptDuplicated("new", "", 12.5, jan(10, 10)));
        // The receipt's own id is excluded, so editing x never flags x itself.
        assertFalse("the receipt itself", RealmUtils.isReceiptDuplicated("x", "Cafe", 12.5, jan(10, 10)));
        assertFalse("other day", RealmUtils.isReceiptDuplicated("new", "Cafe", 12.5, jan(11, 10)));
        assertFalse("other merchant", RealmUtils.isReceiptDuplicated("new", "Bar", 12.5, jan(10, 10)));
        assertFalse("other amount", RealmUtils.isReceiptDuplicated("new", "Cafe", 12.0, jan(10, 10)));
        // y has the same amount, day and merchant, but it is deleted and so does not count.
        assertFalse("deleted", RealmUtils.isReceiptDuplicated("new", "Shop", 30, jan(10, 10)));
    }

    @Test
    public void totalsAreInMainCurrencyAndExpenseLessRefunds() {
        String normal = Status.Normal.statusName;
        save("e1", 1, 10, "USD", jan(3, 10), 1, null, normal);       // 5 EUR
        save("e2", 1, 4, "EUR", jan(4, 10), 1, null, normal);        // 4 EUR
        save("r1", 4, 2, "USD", jan(5, 10), 1, null, normal);        // refund: -1 EUR
        save("i1", 2, 100, "USD", jan(6, 10), 5, null, normal);      // income 50 EUR
        // A transfer (type 3) with no category counts toward neither expense nor income.
        save("t1", 3, 70, "USD", jan(6, 10), null, null, normal);    // transfer: neither
        save("e3", 1, 50, "USD", jan(32, 10), 1, null, normal);      // February
        // Split and deleted receipts are left out of the totals.
        save("e4", 1, 20, "USD", jan(7, 10), 1, null, Status.Split.statusName);
        save("e5", 1, 8, "USD", jan(8, 10), 1, null, Status.Deleted.statusName);
        DateRange january = new DateRange(2024, Calendar.JANUARY);

        // Amounts convert through rate_to_us: 10 USD × 0.5 / 1 = 5 EUR, plus 4 EUR, less the 1 EUR
        // refund, gives 8; income is 100 USD × 0.5 = 50 EUR.
        assertEquals(8.0, RealmUtils.getTotalExpense(january), 1e-9);
        assertEquals(50.0, RealmUtils.getTotalIncome(january), 1e-9);
    }
}
