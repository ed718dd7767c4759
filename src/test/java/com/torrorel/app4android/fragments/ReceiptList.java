/*
 * Static helpers shared by the receipt-list tests. `open()` builds `MainActivity` from a sign-in
 * intent, taps the Receipts tab and returns the `ReceiptsFragment` it attaches. `draft()`,
 * `store()` and `put()` build receipts the way the receipt editor does and save them with
 * `FileManager.createReceipt`. The category lookup and the account defaults read the current
 * user's stored data, so a user has to be signed in before any of them run. `rows()`, `text()` and
 * `click()` read and tap views inside the fragment.
 */
package com.torrorel.app4android.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.TabInfo;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the Receipts tab of a signed-in user's home screen, and receipts stored the way the
 * receipt editor stores a new one (its defaults, then FileManager.createReceipt).
 */
public final class ReceiptList {

    /**
     * Only static helpers; never instantiated.
     */
    private ReceiptList() {
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the home screen and taps its Receipts tab. */
    public static ReceiptsFragment open(Intent signedIn) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        idle();
        // The Receipts tab is found through the layout id that `TabInfo` gives for it.
        home.findViewById(TabInfo.Receipts.getLayout_id()).performClick();
        idle();
        // Returns the first `ReceiptsFragment` attached to the activity's support fragment
        // manager; with none, the `AssertionError` fails the test with a readable message.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReceiptsFragment) {
                return (ReceiptsFragment) fragment;
            }
        }
        throw new AssertionError("no receipt list");
    }

    /** A new, unsaved receipt with the editor's defaults; category is "Name" or "Name->Sub". */
    public static Receipt draft(String merchant, int type, double amount, String currency, Date day, String category) {
        Receipt receipt = new Receipt();
        receipt.setType(type);
        receipt.setStatus(Status.Normal.statusName);
        // Created and last-modified dates come from two separate calls, so they can differ by a
        // few milliseconds.
        receipt.setCreated_date(DateUtil.getCurrentUTCDate());
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(day));
        receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());
        receipt.setAccount_id(AccountSetting.getDefaultAccount());
        receipt.setCurrency(currency);
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        // The category is resolved by name against the signed-in user's categories, and an unknown
        // name fails the test.
        receipt.setCategory(category(category));
        receipt.setMerchant(merchant);
        receipt.setAmount(amount);
        return receipt;
    }

    public static Receipt store(Receipt receipt) {
        FileManager.createReceipt(receipt, new ArrayList<>());
        return receipt;
    }

    public static Receipt put(String merchant, int type, double amount, String currency, Date day, String category) {
        return store(draft(merchant, type, amount, currency, day, category));
    }

    /** The (category id, subcategory id) of a name such as "Food" or "Transport->Taxi". */
    public static Pair<Integer, Integer> category(String name) {
        // "Transport->Taxi" splits into ["Transport", "Taxi"]; "Food" gives a single part and a
        // null subcategory id.
        String[] parts = name.split("->");
        for (Category category : RealmUtils.getCategoryList()) {
            if (category.getName().equals(parts[0])) {
                // With no subcategory named, the first category whose name matches is taken.
                if (parts.length == 1) {
                    return new Pair<>(category.getId(), null);
                }
                for (SubCategory sub : category.getSub_categories()) {
                    if (sub.getName().equals(parts[1])) {
                        return new Pair<>(category.getId(), sub.getId());
                    }
                }
            }
        }
        // Reached when no category matches, or when no matching category has the named
        // subcategory.
        throw new AssertionError("no category " + name);
    }

    /** The rows the list shows, top to bottom, as "merchant amount". */
    public static List<String> rows(ReceiptsFragment list) {
        // Only attached rows are read; the tests use tall screens so that every row is attached.
        ViewGroup recycler = list.getView().findViewById(R.id.fragment_receipts_recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView merchant = row.findViewById(R.id.receipt_view_holder_merchant);
            // Children without a merchant view are skipped, so only receipt rows are listed.
            if (merchant != null) {
                // The amount is read as displayed, currency symbol included, for example "Cafe
                // 12.50 $".
                rows.add(merchant.getText() + " " + ((TextView) row.findViewById(R.id.receipt_view_holder_amount)).getText());
            }
        }
        return rows;
    }

    public static String text(ReceiptsFragment list, int id) {
        return ((TextView) list.getView().findViewById(id)).getText().toString();
    }

    public static void click(ReceiptsFragment list, int id) {
        // Idles after the click so the fragment's reaction has run before the caller reads the
        // screen.
        list.getView().findViewById(id).performClick();
        idle();
    }
}
