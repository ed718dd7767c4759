/*
 * Sets up a per-user storage folder and the Realm database inside it, moves a receipt's new
 * attachment files into an attachments folder, and reconciles local Realm receipts and attachments
 * with Google Drive file listings by comparing modification times to the second. The static
 * baseFolder is set by checkIfLocalHasRootFolder and read by getAttachmentFolderPath,
 * sendRealmViaEmail and createReceipt, so that method must run first; before it runs, paths start
 * from an empty string, e.g. "/attachments". Uploads and removals are not done here: they are
 * queued as SyncItems on SyncMachine, keyed by receipt id or attachment name. The file also has
 * helpers for a temp cache directory and for writing a shrunk bitmap to a PNG file.
 */
package com.torrorel.app4android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.torrorel.app4android.App;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.events.CreateReceiptEvent;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.google.common.io.Files;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FileManager {

    public static final String TORROREL = "Torrorel";
    public static final String GLOBAL_DATA = "GlobalData";
    public static final String GLOBAL_DATA_P = GLOBAL_DATA + "+";

    public static final String GLOBAL_DATA_ACCOUNTS = "accounts";
    public static final String GLOBAL_DATA_BUDGETS = "budgets";
    public static final String GLOBAL_DATA_CURRENCIES = "currencies";
    public static final String GLOBAL_DATA_TAGS = "tags";
    public static final String GLOBAL_DATA_CATEGORIES = "categories";

    public static final String GLOBAL_DATA_CATEGORIES_JSON = "categories.json";
    public static final String GLOBAL_DATA_CURRENCIES_JSON = "currencies.json";
    public static final String GLOBAL_DATA_ACCOUNTS_JSON = "accounts.json";
    public static final String GLOBAL_DATA_TAGS_JSON = "tags.json";
    public static final String TRASH = "Trash";


    private static final String TAG = FileManager.class.getCanonicalName();
    /**
     * Absolute path of the current user's folder. It stays empty until checkIfLocalHasRootFolder
     * runs, and every path built in this class starts from it.
     */
    public static String baseFolder = "";

    public static String registerToken;



    /**
     * Returns whether the user folder existed before the call, so false means it was just created.
     * The call also points baseFolder at the folder, makes its attachments subfolder and makes a
     * database file in that folder the Realm default. Call it before any default Realm access or
     * attachment path use.
     */
    public static boolean checkIfLocalHasRootFolder(Context context, String userName) {
        // loading data from local
        String filePath = context.getFilesDir() + File.separator + userName;
        File file = new File(filePath);
        boolean result = file.exists();
        if (!result) {
            //create folder
            file.mkdirs();
        }
        //set base folder
        baseFolder = file.getAbsolutePath();
        // create attachment folder
        File attachmentFolder = new File(getAttachmentFolderPath());
        if (!attachmentFolder.exists()) {
            attachmentFolder.mkdirs();
        }
        //set realm config to use the user folder
        Realm.init(context);
        // deleteRealmIfMigrationNeeded means a schema change deletes this user's local database
        // instead of migrating it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .name("myrealm.realm")
                .directory(file)
                .build());
        // Runs after the default configuration is set, so the user name is stored in this user's
        // database.
        AccountSetting.addOrUpdate("USER_NAME", userName);

        return result;
    }

    /**
     * Copies the current user's Realm file into the cache directory under a timestamped name and
     * opens a chooser to send it as a mail attachment. Any failure, such as a missing source file
     * or an unknown provider authority, is only logged and no chooser appears.
     */
    public static void sendRealmViaEmail(Context context) {
        try {
            File sourceFile = new File(baseFolder, "myrealm.realm");
            // The timestamp goes down to the second, so two sends within the same second write to
            // the same copy.
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
            // The copy stays in the app's private cache; the mail app reads it only through the
            // FileProvider's content URI and the read grant below.
            File destinationFile = new File(context.getCacheDir(), "Torrorel_DB_" + timeStamp + ".realm");
            FileUtils.copyFile(sourceFile, destinationFile);

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            // Without this grant the receiving app could not open the content URI for the private
            // cache file.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{StringUtils.SUPPORT_EMAIL});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Forecipt Support - Database");
            emailIntent.setType("text/plain");
            ArrayList<Uri> uris = new ArrayList<>();
            // getUriForFile throws if no FileProvider with this authority covers the cache
            // directory; the catch below logs that.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", destinationFile));
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    /**
     * Get the current path of attachment folder
     */
    public static String getAttachmentFolderPath() {
        // e.g. baseFolder "<filesDir>/u1" gives "<filesDir>/u1/attachments".
        return baseFolder + File.separator + "attachments";
    }


    /**
     * Save the receipt and move its files into the attachment folder
     *
     * @param receipt
     * @param files
     */
    public static void createReceipt(final Receipt receipt, final ArrayList<File> files) {
        // Ids are only filled in when missing, so saving an existing receipt again keeps its id
        // and file id.
        if (receipt.getId() == null) {
            receipt.setId(UIUtil.getUUID());
        }
        if (receipt.getFileId() == null) {
            receipt.setFileId(RealmUtils.getFileId());
        }
        // Set from the list size alone, so it stays true even if moving a file fails later.
        receipt.setWith_attachment(files.size() != 0);
        RealmUtils.addOrUpdate(receipt);
        final String attachment_path = getAttachmentFolderPath();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) {
                List<Attachment> attachments = RealmUtils.getAttachmentsByReceiptId(receipt.getId());
                // Numbering continues from the index of the last attachment in the returned list,
                // e.g. last index 3 makes the next new file "<id>_4.<ext>". This depends on the
                // order getAttachmentsByReceiptId returns.
                int index = 0;
                if (attachments.size() != 0) {
                    index = attachments.get(attachments.size() - 1).getIndex();
                }
                HashMap<String, Attachment> attachmentLocalMap = new HashMap<>();
                HashMap<String, File> attachmentCloudMap = new HashMap<>();
                for (Attachment attachment : attachments) {
                    attachmentLocalMap.put(attachment.getAttachmentName(), attachment);
                }
                // Files are matched by name: a file named like a stored attachment counts as
                // already attached and is not moved or queued.
                for (File file : files) {
                    attachmentCloudMap.put(file.getName(), file);
                    if (!attachmentLocalMap.containsKey(file.getName())) {
                        index++;
                        // e.g. receipt id "r1", index 4 and "/tmp/x.jpg" give "r1_4.jpg"; a file
                        // with no extension gives "r1_4.".
                        String imageFileName = receipt.getId() + "_" + index + "." + FilenameUtils.getExtension(file.getAbsolutePath());//file extension
                        File imageFile = new File(attachment_path + File.separator + imageFileName);
                        try {
                            // If the move or the save fails, the exception is reported and this
                            // file gets no attachment record, but index was already raised, so
                            // that number is skipped.
                            Files.move(file, imageFile);
                            //update attachment information
                            Attachment attachment = new Attachment();
                            attachment.setAttachmentName(imageFileName);
                            // ALL_CREATE marks a locally new attachment; the upload item below is
                            // keyed by the new name.
                            attachment.setDownloadStatus(DownloadStatus.ALL_CREATE);
                            attachment.setFileId(RealmUtils.getFileId());
                            attachment.setLastModifiedDate(DateUtil.getCurrentUTCDate());
                            RealmUtils.addOrUpdate(attachment);
                            SyncMachine.getInstance().add(new SyncItem(attachment.getAttachmentName(), SyncAction.ATTACHMENT_UPLOAD));
                            Log.d(TAG, "attachment add: " + attachment.getAttachmentName());

                        } catch (Exception ex) {
                            App.handleException(ex);
                        }
                    }
                }
                // Only attachments that existed before this call are checked, so files added above
                // are never marked here.
                for (Attachment attachment : attachments) {
                    if (!attachmentCloudMap.containsKey(attachment.getAttachmentName())) {
                        // Marked instead of deleted: the compare methods below treat
                        // ALL_REMOVE_LOCAL as a pending cloud removal and drop the local record
                        // once the cloud copy is gone.
                        attachment.setDownloadStatus(DownloadStatus.ALL_REMOVE_LOCAL);
                        RealmUtils.addOrUpdate(attachment);
                        SyncMachine.getInstance().add(new SyncItem(attachment.getAttachmentName(), SyncAction.ATTACHMENT_REMOVE));
                        Log.d(TAG, "attachment remove: " + attachment.getAttachmentName());
                    }
                }
                SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));

                // Posted from the io thread after all items are queued.
                EventBus.getDefault().post(new CreateReceiptEvent("Finish"));
                // The subscriber ignores the single empty value; only an error reaches the second
                // consumer, which logs it.
                e.onNext("");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable t) {
                Timber.e(t);
            }
        });
        // Runs on the calling thread right after scheduling, so this event can arrive before the
        // "Finish" one posted by the background work.
        if (receipt.getDownloadStatus() == DownloadStatus.ALL_CREATE) {
            EventBus.getDefault().post(new CreateReceiptEvent());
        }

    }


    /**
     * make sure receipt in local and on cloud must be the same
     *
     * @param cloudFiles
     * @param localReceipts
     */
    public static void compareLocalWithCloudForReceipt(final ArrayList<com.google.api.services.drive.model.File> cloudFiles, final ArrayList<Receipt> localReceipts) {
        HashMap<String, Receipt> receiptCloudMap = new HashMap<>();
        HashMap<String, Receipt> receiptLocalMap = new HashMap<>();
        // Names of Drive files that threw while parsing; local receipts with these ids are left
        // untouched because their cloud state is unknown.
        HashSet<String> unparsedCloudIds = new HashSet<>();
        for (com.google.api.services.drive.model.File cloudFile : cloudFiles) {
            try {
                // A null result is skipped without being added to unparsedCloudIds, so a local
                // receipt with that id is handled as missing from the cloud.
                Receipt receipt = Receipt.parseFromDescription(cloudFile.getDescription(), DateUtil.getUTCDate(cloudFile.getModifiedTime().getValue()));
                if (receipt != null) {
                    // A null or empty parent list throws here and lands in the catch, so the file
                    // counts as unparsed.
                    receipt.setParent_file_id(cloudFile.getParents().get(0));
                    receipt.setDownloadStatus(DownloadStatus.ALL_SYNCED);
                    receipt.setFileId(cloudFile.getId());
                    receipt.setId(cloudFile.getName());
                    receiptCloudMap.put(receipt.getId(), receipt);
                }
            } catch (Exception ex) {
                unparsedCloudIds.add(cloudFile.getName());
                Log.d(TAG, "compareLocalWithCloudForReceipt: parse failed", ex);
            }
        }

        for (Receipt receipt : localReceipts) {
            receiptLocalMap.put(receipt.getId(), receipt);
            if (receiptCloudMap.containsKey(receipt.getId())) {
                //check if this receipt must remove from cloud
                if (receipt.getDownloadStatus() == DownloadStatus.ALL_REMOVE_LOCAL) {
                    SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_REMOVE));
                    Log.d(TAG, "compareLocalWithCloudForReceipt: remove cloud" + receipt.getId());
                } else {
                    // check time modify
                    Receipt obj = receiptCloudMap.get(receipt.getId());
                    // Dividing by 1000 drops milliseconds, e.g. 1700000000900 and 1700000000100
                    // both become 1700000000, count as equal and trigger nothing.
                    long cloudLongTime = obj.getLast_modified_date().getTime() / 1000;
                    long localLongTime = receipt.getLast_modified_date().getTime() / 1000;
                    if (localLongTime < cloudLongTime) {
                        // cloud will be update to local
                        RealmUtils.addOrUpdate(obj);
                        Log.d(TAG, "compareLocalWithCloudForReceipt: update cloud to local" + receipt.getId());
                    } else if (localLongTime > cloudLongTime) {
                        // local will be update to clound
                        SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));
                        Log.d(TAG, "compareLocalWithCloudForReceipt: update local to cloud" + receipt.getId());
                    } else {
                        // both must be synced
                    }
                }
            } else if (!unparsedCloudIds.contains(receipt.getId())) {
                //local must have status upload so must be on cloud
                if (receipt.getDownloadStatus().isUploaded() || receipt.getDownloadStatus() == DownloadStatus.ALL_REMOVE_LOCAL) {
                    Log.d(TAG, "compareLocalWithCloudForReceipt: remove local" + receipt.getId());
                    RealmUtils.removeReceipt(receipt.getId());
                } else {
                    SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));
                    Log.d(TAG, "compareLocalWithCloudForReceipt: create receipt" + receipt.getId());
                }
            }
        }

        //add or update from cloud to local
        for (String receiptId : receiptCloudMap.keySet()) {
            if (!receiptLocalMap.containsKey(receiptId)) {
                Receipt receipt = receiptCloudMap.get(receiptId);
                RealmUtils.addOrUpdate(receipt.getMerchantObject());
                RealmUtils.addOrUpdate(receipt);
                Log.d(TAG, "compareLocalWithCloudForReceipt: download cloud to local" + receipt.getId());
            }
        }
    }

    /**
     * make sure attachment in local and on cloud must be the same
     *
     * @param cloudFiles
     * @param localAttachments
     */
    public static void compareLocalWithCloudForAttachment(final ArrayList<com.google.api.services.drive.model.File> cloudFiles, final ArrayList<Attachment> localAttachments) {
        HashMap<String, Attachment> attachmentCloudMap = new HashMap<>();
        HashMap<String, Attachment> attachmentLocalMap = new HashMap<>();
        for (com.google.api.services.drive.model.File cloudFile : cloudFiles) {
            Attachment attachment = new Attachment(cloudFile.getName(), cloudFile.getWebContentLink(), cloudFile.getId(), DateUtil.getUTCDate(cloudFile.getModifiedTime().getValue()));
            attachment.setDownloadStatus(DownloadStatus.ATTACHMENT_NOT_DOWNLOADED);
            attachmentCloudMap.put(attachment.getAttachmentName(), attachment);
        }

        for (Attachment localAttachment : localAttachments) {
            attachmentLocalMap.put(localAttachment.getAttachmentName(), localAttachment);
            if (attachmentCloudMap.containsKey(localAttachment.getAttachmentName())) {
                //check if this attachment must remove from cloud
                if (localAttachment.getDownloadStatus() == DownloadStatus.ALL_REMOVE_LOCAL) {
                    SyncMachine.getInstance().add(new SyncItem(localAttachment.getAttachmentName(), SyncAction.ATTACHMENT_REMOVE));
                    Log.d(TAG, "attachment compareLocalWithCloud: remove cloud" + localAttachment.getAttachmentName());
                } else {
                    // check time modify
                    Attachment obj = attachmentCloudMap.get(localAttachment.getAttachmentName());
                    long cloudLongTime = obj.getLastModifiedDate().getTime() / 1000;
                    long localLongTime = localAttachment.getLastModifiedDate().getTime() / 1000;
                    if (localLongTime < cloudLongTime) {
                        // cloud will be update to local
                        RealmUtils.addOrUpdate(obj);
                        Log.d(TAG, "attachment compareLocalWithCloud: update cloud to local" + localAttachment.getAttachmentName());
                    } else if (localLongTime > cloudLongTime) {
                        // local will be update to clound
                        SyncMachine.getInstance().add(new SyncItem(localAttachment.getAttachmentName(), SyncAction.ATTACHMENT_UPLOAD));
                        Log.d(TAG, "attachment compareLocalWithCloud: update local to cloud" + localAttachment.getAttachmentName());
                    }
                }
            } else {
                //local must have status upload so must be on cloud
                if (localAttachment.getDownloadStatus().isUploaded() || localAttachment.getDownloadStatus() == DownloadStatus.ALL_REMOVE_LOCAL) {
                    Log.d(TAG, "attachment compareLocalWithCloud: remove local" + localAttachment.getAttachmentName());
                    RealmUtils.removeAttachment(localAttachment.getAttachmentName());
                } else {
                    SyncMachine.getInstance().add(new SyncItem(localAttachment.getAttachmentName(), SyncAction.ATTACHMENT_UPLOAD));
                    Log.d(TAG, "attachment compareLocalWithCloud: create attachment" + localAttachment.getAttachmentName());
                }
            }
        }

        //add or update from cloud to local
        for (String attachmentName : attachmentCloudMap.keySet()) {
            if (!attachmentLocalMap.containsKey(attachmentName)) {
                Attachment attachment = attachmentCloudMap.get(attachmentName);
                RealmUtils.addOrUpdate(attachment);
            }
        }

    }


    /**
     * Makes a "temp" folder under the app cache directory if it is missing and returns it. mkdir
     * makes only that one level, and the File is returned even if creating it failed.
     */
    public static File getCacheDir(Context mContext) {
        String tempPath = mContext.getCacheDir() + File.separator + "temp";
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        return tempDir;
    }

    /**
     * If the bitmap is wider than 800 pixels, it is scaled to width 800 keeping the aspect ratio,
     * e.g. 1600x1200 uses scale 0.5 and gives 800x600; narrower bitmaps are written unchanged. It
     * is saved as a PNG in the temp cache folder under the current millisecond time, and the
     * absolute path is returned. Two calls in the same millisecond use the same name and the
     * second overwrites the first.
     */
    public static String bitmapToFile(Bitmap bitmap) throws Exception {

        if (bitmap.getWidth() > 800) {
            float scale = (float) 800 / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // createBitmap with a matrix returns a new scaled bitmap; the caller's bitmap is not
            // changed.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        String filename = String.valueOf(System.currentTimeMillis()) + ".png";
        File file = new File(getCacheDir(App.get()), filename);

        //create a file to write bitmap data
        file.createNewFile();

//Convert bitmap to byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The image is compressed into memory first, and the bytes are then written to the file in
        // one call.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0/*ignored for PNG*/, bos);
        byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
        FileOutputStream fos = new FileOutputStream(file);
        // The finally block closes the stream even if writing fails; the exception still goes to
        // the caller.
        try {
            fos.write(bitmapdata);
            fos.flush();
        } finally {
            fos.close();
        }
        return file.getAbsolutePath();
    }

}
