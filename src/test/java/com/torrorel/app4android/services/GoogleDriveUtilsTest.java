/*
 * Robolectric tests of GoogleDriveUtils that sign a user in through GoogleSignInActivity, then
 * point the static GoogleDriveUtils.mService and AppUtil.DEFAULT_GOOGLE_SIGNIN_ACCOUNT at that
 * account through useDriveAs, the same setup the login screen performs. The first test creates the
 * app folders, uploads a receipt under a reserved file id, and moves it to another month's folder
 * by updating it. The second test gives Drive a credential for an account other than the signed-in
 * one and expects an auth error. Every Drive call is waited on with blockingFirst, and tearDown
 * clears both statics so no test sees another's account.
 */
package com.torrorel.app4android.services;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.torrorel.android.R;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.UIUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * GoogleDriveUtils against the Drive stand-in, for a user signed in on the sign-in screen and set up
 * the way LoginActivity.signInWithGoogleAccount does it.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveUtilsTest {

    /**
     * A fresh address for each test; the second test also derives a second account from it by
     * prefixing "other".
     */
    private String email;

    @Before
    public void setUp() {
        StandIns.start();
        // System.nanoTime makes each test's address one that no earlier test in the run has used.
        email = "drive" + System.nanoTime() + "@example.com";
    }

    @After
    public void tearDown() {
        // Both are static and outlive this test's application.
        GoogleDriveUtils.mService = null;
        AppUtil.DEFAULT_GOOGLE_SIGNIN_ACCOUNT = null;
    }

    @Test
    public void createsTheAppFoldersAndFindsAnUploadedReceiptAgain() throws Exception {
        // This must come before any GoogleDriveUtils call, since those calls go through mService,
        // which useDriveAs sets.
        useDriveAs(signIn(email));
        // blockingFirst waits for the first value the call emits and rethrows its error, so a
        // failing Drive request fails the test here.
        String root = GoogleDriveUtils.getRootId().blockingFirst();
        String appFolder = GoogleDriveUtils.getFolderId(root, "Torrorel").blockingFirst();
        assertNotNull(appFolder);
        // A second sign-in finds the folder instead of making another.
        assertEquals(appFolder, GoogleDriveUtils.getFolderId(root, "Torrorel").blockingFirst());
        // This creates the folders the sync needs under the app folder, and the set comparison
        // below checks them without depending on listing order.
        GoogleDriveUtils.createNecessaryFolder().blockingFirst();
        List<String> names = new ArrayList<>();
        for (File file : GoogleDriveUtils.getFileListByParent(appFolder).blockingFirst()) {
            names.add(file.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Trash", "GlobalData+")), new HashSet<>(names));

        // A new receipt takes one of the ids reserved on Drive, as FileManager.createReceipt does.
        GoogleDriveUtils.getGeneratedId();
        Receipt receipt = new Receipt();
        receipt.setId(UIUtil.getUUID());
        receipt.setMerchant("Corner Bakery");
        receipt.setAmount(5.25);
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(new java.util.Date()));
        receipt.setCreated_date(DateUtil.getCurrentUTCDate());
        receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());
        // ALL_CREATE means the receipt is not on Drive yet, so uploadReceipt creates a file; the
        // read-back below shows the stored status becomes ALL_SYNCED.
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        // The reserved id taken here is the one Drive must keep, because uploadReceipt's result is
        // compared against it.
        receipt.setFileId(RealmUtils.getFileId());
        RealmUtils.addOrUpdate(receipt);
        // This returns the id of the folder named by the receipt's date, and creates that folder
        // only if the app folder lacks it.
        String folder = GoogleDriveUtils.ifFolderExsitOrCreate(appFolder, receipt.getReceiptFolderName(), null);
        assertEquals(receipt.getFileId(), GoogleDriveUtils.uploadReceipt(receipt, folder).blockingFirst());
        // The status is read back from the store, because that is where a finished upload records
        // it.
        assertEquals(DownloadStatus.ALL_SYNCED, RealmUtils.getReceiptById(receipt.getId()).getDownloadStatus());

        // An edit that moves the receipt to another month updates the same file in that month's folder.
        receipt.setMerchant("Corner Bakery & Cafe");
        // Forty days is 3,456,000,000 ms, past int range, hence the long literal; going back 40
        // days from any day 1 to 31 always lands in an earlier month, so the folder name changes.
        receipt.setReceipt_date(new java.util.Date(receipt.getReceipt_date().getTime() - 40 * 86400000L));
        // With this status uploadReceipt updates the existing file instead of creating a new one,
        // which is why the file id stays the same.
        receipt.setDownloadStatus(DownloadStatus.RECEIPT_READY_TO_UPDATE);
        String otherFolder = GoogleDriveUtils.ifFolderExsitOrCreate(appFolder, receipt.getReceiptFolderName(), null);
        GoogleDriveUtils.uploadReceipt(receipt, otherFolder).blockingFirst();
        // The old month's folder is left empty, which shows the file moved rather than being
        // copied.
        assertTrue(GoogleDriveUtils.getFileListByParent(folder).blockingFirst().isEmpty());
        ArrayList<File> files = GoogleDriveUtils.getFileListByParent(otherFolder).blockingFirst();
        assertEquals(1, files.size());
        assertEquals(receipt.getId(), files.get(0).getName());
        assertEquals(receipt.getFileId(), files.get(0).getId());
        // The fields are rebuilt from the file's description, so the edited merchant shows that
        // the update rewrote the description.
        Receipt found = Receipt.parseFromDescription(files.get(0).getDescription(), new java.util.Date());
        assertEquals("Corner Bakery & Cafe", found.getMerchant());
        assertEquals(5.25, found.getAmount(), 1e-9);
    }

    @Test
    public void anAccountThatIsNotSignedInNeedsTheUserAgain() {
        // The first account is only signed in, never given to useDriveAs, so the signed-in account
        // ends up being the second one.
        signIn(email);
        useDriveAs(signIn("other" + email));
        // The first account is still on the device, but the signed-in one is the other.
        GoogleAccountCredential credential = credential();
        credential.setSelectedAccount(new Account(email, "com.google"));
        // This replaces the client useDriveAs made with one whose credential names the first
        // account.
        GoogleDriveUtils.mService = drive(credential);
        try {
            GoogleDriveUtils.getRootId().blockingFirst();
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not swallow it.
            fail("Drive answered without a token");
        } catch (RuntimeException e) {
            // isAuthError is judged on the cause held by the RuntimeException that blockingFirst
            // throws, and that cause's text becomes the failure message.
            assertTrue(String.valueOf(e.getCause()), GoogleDriveUtils.isAuthError(e.getCause()));
        }
    }

    /**
     * Signs in on the stand-in sign-in screen as a user would.
     */
    static GoogleSignInAccount signIn(String email) {
        Context context = RuntimeEnvironment.getApplication();
        // setup() takes the screen through create, start and resume, so its views exist before
        // they are filled in.
        GoogleSignInActivity screen = Robolectric.buildActivity(GoogleSignInActivity.class,
                new Intent(context, GoogleSignInActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) screen.findViewById(R.id.sign_in_first_name)).setText("Ann");
        ((EditText) screen.findViewById(R.id.sign_in_last_name)).setText("Lee");
        screen.findViewById(R.id.sign_in_button).performClick();
        // The button click leaves a result intent on the screen, and the sign-in API turns it into
        // the account.
        return Auth.GoogleSignInApi.getSignInResultFromIntent(shadowOf(screen).getResultIntent()).getSignInAccount();
    }

    /**
     * What LoginActivity.signInWithGoogleAccount sets up before its Drive calls.
     */
    private static void useDriveAs(GoogleSignInAccount account) {
        // The default account is set first, the same order the login screen uses before its Drive
        // calls.
        AppUtil.DEFAULT_GOOGLE_SIGNIN_ACCOUNT = account;
        GoogleAccountCredential credential = credential();
        credential.setSelectedAccount(new Account(account.getEmail(), "com.google"));
        GoogleDriveUtils.mService = drive(credential);
        // This opens the local store kept for this address, which the RealmUtils calls in the
        // first test then use.
        FileManager.checkIfLocalHasRootFolder(RuntimeEnvironment.getApplication(), account.getEmail());
    }

    private static GoogleAccountCredential credential() {
        // The credential asks for the two Drive scopes listed and backs off exponentially between
        // failed token requests.
        return GoogleAccountCredential.usingOAuth2(RuntimeEnvironment.getApplication(),
                Arrays.asList("https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive.metadata"))
                .setBackOff(new ExponentialBackOff());
    }

    private static Drive drive(GoogleAccountCredential credential) {
        // This builds a Drive client that authorizes every request with the given credential and
        // names itself with the app's name string.
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setApplicationName(RuntimeEnvironment.getApplication().getString(R.string.app_name))
                .build();
    }
}
