package com.torrorel.app4android.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.services.drive.model.File;
import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.FullSyncProgressActivity;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.activities.ReceiptDetailEditActivity;
import com.torrorel.app4android.activities.ReceiptDetailViewActivity;
import com.torrorel.app4android.fragments.ReceiptsFragment;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.pojos.realm.Tag;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.TabInfo;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync queue against the Drive stand-in. A second phone is the same Google user signed in with
 * the address typed in other case: Drive and the backend match addresses without case, while the app
 * keeps its store in a folder named by the address, so that phone starts with a fresh store.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMachineTest {

    /** Each test has its own user, as the Drive stand-in keeps its files for the whole run. */
    private final String phone = "lee" + System.nanoTime() + "@example.com";
    private final String otherPhone = phone.toUpperCase(Locale.ROOT);

    @After
    public void idleAfterClicks() {
        idle();
    }

    @Test
    public void aReceiptMadeOnOnePhoneReachesTheOtherAndItsEditAndDeletionFollow() throws Exception {
        ActivityController<MainActivity> home = openApp(phone);
        Receipt receipt = save(draft("Corner Bakery"), photo("crust"));
        String id = receipt.getId();
        Users.await(() -> isSynced(id) && attachmentOf(id).getDownloadStatus() == DownloadStatus.ALL_SYNCED);
        // Drive keeps it under the id reserved for it, in its month's folder, described by its fields.
        File file = only(folder(receipt.getReceiptFolderName()));
        assertEquals(Arrays.asList(receipt.getFileId(), id), Arrays.asList(file.getId(), file.getName()));
        assertEquals("Corner Bakery", onDrive(receipt).getMerchant());
        assertEquals(id + "_1.jpg", only(folder(receipt.getAttachmentFolderName())).getName());
        leave(home);

        home = openApp(otherPhone);
        // Opening the app queues a full sync, which brings the receipt and its photo's record.
        Users.await(() -> RealmUtils.getReceiptById(id) != null && attachmentOf(id) != null);
        assertEquals("Corner Bakery", RealmUtils.getReceiptById(id).getMerchant());
        ReceiptsFragment list = receipts(home);
        // Opening the receipt downloads its photo.
        open(list, 0);
        ActivityController<ReceiptDetailEditActivity> detail = Robolectric.buildActivity(ReceiptDetailEditActivity.class,
                started(home.get(), ReceiptDetailEditActivity.class)).setup();
        java.io.File photo = new java.io.File(FileManager.getAttachmentFolderPath(), id + "_1.jpg");
        Users.await(() -> attachmentOf(id).getDownloadStatus() == DownloadStatus.ALL_SYNCED);
        assertEquals("crust", FileUtils.readFileToString(photo, StandardCharsets.UTF_8));
        detail.pause().stop().destroy();
        swipeButton(list, "Verified").performClick();
        Users.await(() -> onDrive(receipt).isVerified());
        // A tag added here, stored as the tag screen stores it, reaches the first phone too.
        GoogleDriveUtils.uploadConfig("tags.json", RealmUtils.getFolderIdFromFileName("GlobalData+"),
                "[{\"name\": \"Business\"}, {\"name\": \"Bakery\"}]").blockingFirst();
        GoogleDriveUtils.updateGlobalDataDescription().blockingFirst();
        leave(home);

        home = openApp(phone);
        Users.await(() -> RealmUtils.getReceiptById(id).isVerified() && tags().contains("Bakery"));
        list = receipts(home);
        swipeButton(list, "Trash").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both files go to the app's Trash folder on Drive, and the local records and photo go.
        Users.await(() -> RealmUtils.getReceiptById(id) == null && attachmentOf(id) == null);
        List<String> trashed = new ArrayList<>();
        for (File each : folder("Trash")) {
            trashed.add(each.getName());
        }
        Collections.sort(trashed);
        assertEquals(Arrays.asList(id, id + "_1.jpg"), trashed);
        assertFalse(new java.io.File(FileManager.getAttachmentFolderPath(), id + "_1.jpg").exists());
        leave(home);

        home = openApp(otherPhone);
        Users.await(() -> RealmUtils.getReceiptById(id) == null && attachmentOf(id) == null);
        leave(home);
    }

    @Test
    public void aPhotoLostBeforeItsUploadDropsItsRecordWhenTheQueueRunsOnAPull() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        Intent signedIn = Users.signIn(phone);
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
        Receipt receipt = save(draft("Kiosk"), photo("ticket"));
        // Offline the jobs wait in the queue: the receipt, its photo, and the home screen's full sync.
        Users.await(() -> RealmUtils.listSyncItems().size() == 3);
        assertTrue(new java.io.File(FileManager.getAttachmentFolderPath(), receipt.getId() + "_1.jpg").delete());
        shadowOf(network).setActiveNetworkInfo(online);

        ReceiptsFragment list = receipts(home);
        pullToRefresh(list);
        ActivityController<FullSyncProgressActivity> progress = Robolectric.buildActivity(FullSyncProgressActivity.class,
                started(home.get(), FullSyncProgressActivity.class)).setup();
        // The progress screen closes itself and the spinner stops when the full sync, the last job, ends.
        SwipeRefreshLayout spinner = list.getView().findViewById(R.id.fragment_receipts_p2r);
        Users.await(() -> progress.get().isFinishing() && !spinner.isRefreshing());
        assertTrue(isSynced(receipt.getId()));
        assertNull(attachmentOf(receipt.getId()));
        assertTrue(folder(receipt.getAttachmentFolderName()).isEmpty());
    }

    @Test
    public void anUploadWhoseReplyWasLostIsRetriedAsAnUpdate() throws Exception {
        ActivityController<MainActivity> home = openApp(phone);
        Receipt receipt = save(draft("Deli"));
        Users.await(() -> isSynced(receipt.getId()));
        // The app stopped before it stored the reply: the receipt still waits to be created, but
        // Drive has it, so the next upload meets a conflict (409).
        Receipt stored = RealmUtils.getReceiptById(receipt.getId());
        stored.setDownloadStatus(DownloadStatus.ALL_CREATE);
        RealmUtils.addOrUpdate(stored);
        swipeButton(receipts(home), "Verified").performClick();
        Users.await(() -> isSynced(receipt.getId()));
        File file = only(folder(receipt.getReceiptFolderName()));
        assertEquals(receipt.getFileId(), file.getId());
        assertTrue(onDrive(receipt).isVerified());
    }

    @Test
    public void openingASyncedReceiptTakesWhatDriveHolds() throws Exception {
        ActivityController<MainActivity> home = openApp(phone);
        Receipt draft = draft("Deli");
        draft.setVerified(true);
        Receipt receipt = save(draft);
        Users.await(() -> isSynced(receipt.getId()));
        // Another phone renamed it on Drive.
        receipt.setMerchant("Deli & Grill");
        GoogleDriveUtils.mService.files().update(receipt.getFileId(),
                new File().setDescription(receipt.getDescription())).execute();
        // A checked receipt opens read-only, after the screen has fetched it from Drive.
        open(receipts(home), 0);
        Robolectric.buildActivity(ReceiptDetailViewActivity.class, started(home.get(), ReceiptDetailViewActivity.class)).setup();
        Users.await(() -> "Deli & Grill".equals(RealmUtils.getReceiptById(receipt.getId()).getMerchant()));
    }

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the launcher screen and opens the home screen, whose timer queues a full sync. */
    private static ActivityController<MainActivity> openApp(String email) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, Users.signIn(email)).setup();
        idle();
        return home;
    }

    /** Signs out the way the settings screen does, and closes the home screen. */
    private static void leave(ActivityController<MainActivity> home) {
        GoogleDriveUtils.logoutFunc(home.get(), false);
        home.pause().stop().destroy();
        idle();
    }

    private static Receipt draft(String merchant) {
        Receipt receipt = new Receipt();
        receipt.setType(1);
        receipt.setStatus(Status.Normal.statusName);
        receipt.setCreated_date(DateUtil.getCurrentUTCDate());
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(new Date()));
        receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());
        receipt.setAccount_id(AccountSetting.getDefaultAccount());
        receipt.setCurrency("USD");
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        receipt.setCategory(new Pair<>(RealmUtils.getEnabledCategoryList(1).get(0).getId(), null));
        receipt.setMerchant(merchant);
        receipt.setAmount(5.25);
        return receipt;
    }

    /** What the receipt editor's Save does with its receipt and photos. */
    private static Receipt save(Receipt receipt, java.io.File... photos) {
        FileManager.createReceipt(receipt, new ArrayList<>(Arrays.asList(photos)));
        return receipt;
    }

    private static java.io.File photo(String content) throws Exception {
        java.io.File file = java.io.File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return file;
    }

    private static List<String> tags() {
        List<String> names = new ArrayList<>();
        for (Tag tag : RealmUtils.getTagList()) {
            names.add(tag.getValueText());
        }
        return names;
    }

    /**
     * What a pull on the list ends with: the refresh layout calls its listener once the spinner has
     * settled, an animation Robolectric does not draw.
     */
    private static void pullToRefresh(ReceiptsFragment list) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getView().findViewById(R.id.fragment_receipts_p2r))).onRefresh();
        idle();
    }

    private static boolean isSynced(String id) {
        Receipt receipt = RealmUtils.getReceiptById(id);
        return receipt != null && receipt.getDownloadStatus() == DownloadStatus.ALL_SYNCED;
    }

    private static Attachment attachmentOf(String receiptId) {
        return RealmUtils.getAttachmentByName(receiptId + "_1.jpg");
    }

    /** The files Drive holds in the app folder's child of that name. */
    private static List<File> folder(String name) {
        return GoogleDriveUtils.getFileListByParent(RealmUtils.getFolderIdFromFileName(name)).blockingFirst();
    }

    /** The receipt as its file's description on Drive tells it. */
    private static Receipt onDrive(Receipt receipt) {
        return Receipt.parseFromDescription(only(folder(receipt.getReceiptFolderName())).getDescription(), new Date());
    }

    private static File only(List<File> files) {
        assertEquals(1, files.size());
        return files.get(0);
    }

    private static ReceiptsFragment receipts(ActivityController<MainActivity> home) {
        home.get().findViewById(TabInfo.Receipts.getLayout_id()).performClick();
        idle();
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReceiptsFragment) {
                return (ReceiptsFragment) fragment;
            }
        }
        throw new AssertionError("no receipt list");
    }

    /** The last screen {@code from} started of that class. */
    private static Intent started(Activity from, Class<?> screen) {
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        assertNotNull(screen.getSimpleName(), found);
        return found;
    }

    /** Taps a row of the list. */
    private static void open(ReceiptsFragment list, int index) {
        ((ViewGroup) list.getView().findViewById(R.id.fragment_receipts_recycler)).getChildAt(index)
                .findViewById(R.id.receipt_view_holder_bg).performClick();
    }

    /** Drags the first row to the left, which opens its buttons, and returns the one named. */
    private static View swipeButton(ReceiptsFragment list, String name) {
        ViewGroup recycler = list.getView().findViewById(R.id.fragment_receipts_recycler);
        View row = recycler.getChildAt(0);
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int x = row.getWidth() - 20; x >= 0; x -= 10) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 0, y, 0));
        idle();
        List<View> found = new ArrayList<>();
        find(row, name, found);
        assertEquals(name, 1, found.size());
        return (View) found.get(0).getParent();
    }

    private static void find(View view, String text, List<View> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
