/*
 * Runs queued sync work one item at a time. add stamps local receipt and folder modification
 * times, stores the SyncItem in Realm and calls start, which launches a background task only when
 * nothing is running and the device is online. The task takes the first stored item, deletes it
 * from the store and dispatches it by action to a Drive download, trash, upload or OCR step. Each
 * step finishes in endProcess, which clears the item from the static running set, calls start
 * again to chain the next item and posts a finish event. That running set is what keeps a second
 * worker from launching while one is active.
 */
package com.torrorel.app4android.services;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.torrorel.app4android.App;
import com.torrorel.app4android.events.FullSyncEvent;
import com.torrorel.app4android.events.SyncMachineFinishEvent;
import com.torrorel.app4android.interfaces.OnOCRDone;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.TorrorelFolder;
import com.torrorel.app4android.pojos.realm.Merchant;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.OCRUtils;
import com.torrorel.app4android.utils.UIUtil;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SyncMachine {

    private final static String TAG = SyncMachine.class.getCanonicalName();

    private static SyncMachine syncMachine;

    /**
     * Ids of items being processed, plus the launch placeholder between start and the worker
     * picking its item; static, so every instance shares it, and only an empty set lets start
     * launch a worker.
     */
    private static HashSet<String> hashSet = new HashSet<>();

    /**
     * Held in the running set from launch until the background task has picked its item.
     */
    private static final String LAUNCHING_ID = "";

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SyncMachine getInstance() {

        if (syncMachine == null) {
            syncMachine = new SyncMachine();
        }

        return syncMachine;
    }

    /**
     * Records local change times, persists the item and tries to start a worker; if one is already
     * running, the stored item waits until endProcess calls start after the current item.
     */
    public void add(final SyncItem syncItem) {

        switch (syncItem.getmSyncAction()) {
            case RECEIPT_SYNC:
            case RECEIPT_REMOVE:
                // Receipt work re-saves the receipt with a fresh UTC last-modified date and
                // touches the week folder that matches its receipt date; if the receipt is
                // missing, this is skipped but the item is still queued.
                Receipt receipt = RealmUtils.getReceiptById(syncItem.getId());

                if (receipt != null) {

                    receipt.setAccount_id(receipt.getAccount_id());
                    receipt.setAccount1_id(receipt.getAccount1_id());
                    receipt.setCategory(new Pair<>(receipt.getCategory_id(), receipt.getSub_category_id()));
                    receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());

                    RealmUtils.addOrUpdate(receipt);

                    String receiptName = UIUtil.getReceiptFolderName(receipt.getReceipt_date());

                    TorrorelFolder weekFolder =
                            RealmUtils.getFolderFromNameOrAdd(receiptName);
                    //update local week folder modify time
                    weekFolder.updateLastModifiedDateLocally();

                    //Update the local folder modify time
                    if (receipt.getParent_file_id() != null) {

                        // When the receipt's parent folder is not the week folder for its date,
                        // the old parent is touched as well. For receipts with attachments, the
                        // date-based attachment folder and the old parent's counterpart are
                        // touched too; the counterpart's name swaps "receipt" for "attachment", so
                        // "receipt-3" becomes "attachment-3".
                        if (!receipt.getParent_file_id().equals(weekFolder.getFileId())) {

                            weekFolder.updateLastModifiedDateLocally();

                            TorrorelFolder changedCategoryFolder =
                                    RealmUtils.getFolderFromFileId(receipt.getParent_file_id());

                            if (changedCategoryFolder != null) {

                                changedCategoryFolder.updateLastModifiedDateLocally();

                                if (receipt.isWith_attachment()) {

                                    RealmUtils.getFolderFromNameOrAdd(UIUtil.getAttachmentFolderName(receipt.getReceipt_date())).updateLastModifiedDateLocally();

                                    String attachmentFolderName = changedCategoryFolder.getName()
                                            .replace("receipt", "attachment");

                                    RealmUtils.getFolderFromNameOrAdd(attachmentFolderName).updateLastModifiedDateLocally();
                                }
                            }
                        }
                    }
                }
                break;
            case ATTACHMENT_REMOVE:
            case ATTACHMENT_UPLOAD:

                // Attachment work touches only the attachment week folder derived from the owning
                // receipt's date; the attachment and its receipt are read without null checks, so
                // both must exist when the item is added.
                Attachment attachment = RealmUtils.getAttachmentByName(syncItem.getId());
                Receipt receipt1 = RealmUtils.getReceiptById(attachment.getReceiptId());

                String attachmentFolder = UIUtil.getAttachmentFolderName(receipt1.getReceipt_date());

                TorrorelFolder attachmentWeekFolder = RealmUtils.getFolderFromNameOrAdd(attachmentFolder);

                //update local week folder modify time
                attachmentWeekFolder.updateLastModifiedDateLocally();
                break;
            // A full sync requested while offline reports completion at once, since start launches
            // no worker without a connection; the item is still stored for a later start.
            case FULL_SYNC:
                if (!UIUtil.isOnline(App.get())) {
                    EventBus.getDefault().post(new SyncMachineFinishEvent(syncItem));
                }
            default:
                break;
        }

        // Stored before start so that the background task can find it through getFirstSyncItem.
        RealmUtils.addOrUpdate(syncItem);
        start();
    }

    /**
     * Shares the instance lock with the worker's pick step and endProcess, so the emptiness check
     * and the placeholder insert happen together. When something is running or the device is
     * offline it returns at once, and queued items wait for the next add or endProcess call.
     */
    private synchronized void start() {

        if (!isEmpty())
            return;

        if (!UIUtil.isOnline(App.get()))
            return;

        // The placeholder makes the set non-empty before the task runs, so an add arriving before
        // the worker picks its item sees a running worker and does not launch another.
        setRunning(LAUNCHING_ID);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SyncItem syncItem;
                // Marks the item as running in place of the launch placeholder, so a concurrent
                // add does not launch a second worker.
                synchronized (SyncMachine.this) {
                    // Which stored item comes first is decided by RealmUtils.getFirstSyncItem.
                    syncItem = RealmUtils.getFirstSyncItem();
                    if (syncItem != null) {
                        setRunning(syncItem.getId());
                    }
                    // The placeholder is removed only after the real id is added; removing it
                    // first would briefly leave the set empty for a concurrent start.
                    hashSet.remove(LAUNCHING_ID);
                }

                // With nothing queued, endProcess(null) does nothing and the set stays empty, so
                // the chain stops until the next add.
                if (syncItem == null) {
                    endProcess(syncItem);
                } else {
                    // The item is deleted before it runs, so a failed item is not retried unless
                    // its step calls add again, as the 409 conflict path does.
                    RealmUtils.removeSyncItem(syncItem.getId());

                    try {
                        // An exception thrown directly by a step still releases the running id and
                        // chains the next item; errors raised inside the Rx pipelines reach their
                        // onError handlers instead.
                        process(syncItem);
                    } catch (Exception e) {
                        endProcess(syncItem);
                    }
                }
                return null;
            }
        }.execute();
    }

    public synchronized boolean isEmpty() {
        return hashSet.isEmpty();
    }

    public synchronized void setRunning(String id) {
        hashSet.add(id);
    }

    /**
     * Dispatches by action. Every branch must reach endProcess, directly or from a callback, or
     * its id stays in the set and start launches no further worker.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void process(final SyncItem syncItem) {

        Log.d(TAG, "start process: " + syncItem.getId());

        switch (syncItem.getmSyncAction()) {
            case ATTACHMENT_DOWNLOAD:
                processAttachmentDownload(syncItem);
                break;
            case ATTACHMENT_REMOVE:
                processAttachmentRemove(syncItem);
                break;
            case ATTACHMENT_UPLOAD:
                processAttachmentUpload(syncItem);
                break;
            case RECEIPT_REMOVE:
                processReceiptRemove(syncItem);
                break;
            case RECEIPT_SYNC:
                processReceiptSync(syncItem);
                break;
            case FULL_SYNC:
                // Full sync posts the same FullSyncEvent on error and on completion; an auth error
                // also shows the auth dialog before the item ends.
                GoogleDriveUtils.fullUpdate(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String fileId) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (GoogleDriveUtils.isAuthError(e)) {
                            App.get().showAuthDialog();
                        }
                        EventBus.getDefault().post(new FullSyncEvent(1, false, false, true));
                        endProcess(syncItem);
                    }

                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post(new FullSyncEvent(1, false, false, true));
                        endProcess(syncItem);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Downloads the attachment's Drive file into the local attachment folder. The item ends on
     * completion or error alike, so a failed download is dropped rather than retried; the
     * attachment must exist, as its fields are read unchecked.
     */
    private void processAttachmentDownload(final SyncItem syncItem) {

        Attachment attachment = RealmUtils.getAttachmentByName(syncItem.getId());
        UIUtil.sendSyncMachineProgress("download attachment: " + attachment.getAttachmentName());

        GoogleDriveUtils.downloadAttachment(attachment.getFileId(), attachment.getAttachmentName(),
                FileManager.getAttachmentFolderPath())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        endProcess(syncItem);
                    }

                    @Override
                    public void onComplete() {
                        endProcess(syncItem);
                    }
                });
    }

    /**
     * Receipts that are missing or have no Drive file id end at once. Otherwise the Drive file is
     * trashed first, and the Realm receipt is removed only if that call did not throw IOException,
     * so a failed trash keeps the local receipt.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "TryFinallyCanBeTryWithResources"})
    private void processReceiptRemove(SyncItem syncItem) {

        Receipt receipt = RealmUtils.getReceiptById(syncItem.getId());

        if (receipt == null || receipt.getFileId() == null) {
            endProcess(syncItem);
            return;
        }

        try {

            UIUtil.sendSyncMachineProgress("remove receipt: " + receipt.getId());

            // remove from google drive
            GoogleDriveUtils.moveFileToTrash(receipt.getFileId());

            // remove from realm
            RealmUtils.removeReceipt(receipt.getId());

            // end the process
            endProcess(syncItem);

        } catch (IOException e) {
            e.printStackTrace();
            endProcess(syncItem);
        }
    }

    /**
     * Same pattern as receipt removal, plus deletion of the local copy; the attachment record and
     * local file are removed only after the Drive trash call returns without IOException.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void processAttachmentRemove(SyncItem syncItem) {

        Attachment attachment = RealmUtils.getAttachmentByName(syncItem.getId());

        if (attachment == null || attachment.getFileId() == null) {
            endProcess(syncItem);
            return;
        }

        try {

            UIUtil.sendSyncMachineProgress("remove attachment: " + attachment.getAttachmentName());

            // remove from google drive
            GoogleDriveUtils.moveFileToTrash(attachment.getFileId());

            // remove from realm
            RealmUtils.removeAttachment(attachment.getAttachmentName());

            // remove from local
            File file = new File(FileManager.getAttachmentFolderPath() + File.separator + attachment.getAttachmentName());
            file.delete();

            // end process
            endProcess(syncItem);

        } catch (IOException e) {
            e.printStackTrace();
            endProcess(syncItem);
        }
    }

    /**
     * Takes one of two paths by status: receipts still awaiting OCR are scanned, and all others
     * are uploaded to their Drive period folder.
     */
    private void processReceiptSync(final SyncItem syncItem) {

        final Receipt receipt = RealmUtils.getReceiptById(syncItem.getId());

        if (receipt == null) {
            endProcess(syncItem);
            return;
        }

        //Sync file with google drive
        UIUtil.sendSyncMachineProgress("sync receipt: " + receipt.getId());

        // After a successful OCR the status becomes Normal and the receipt is queued again as
        // RECEIPT_SYNC, so the second pass takes the upload branch below.
        if (receipt.getStatus().equals(Status.OCR_Not_Processed.statusName)) {
            // OCR runs on the first attachment of the receipt
            List<Attachment> attachments = RealmUtils.getAttachmentsByReceiptId(receipt.getId(), true);
            // With no attachment there is nothing to scan; the receipt keeps its not-processed
            // status and is not uploaded.
            if (attachments.size() == 0) {
                endProcess(syncItem);
                return;
            }


            OCRUtils.processOCR(attachments.get(0), new OnOCRDone() {
                @Override
                public void OnDone(JsonObject dataObject, String workerId) {

                    // The status is set before updateWithJsonObject, so the updated receipt no
                    // longer takes the OCR branch.
                    receipt.setStatus(Status.Normal.statusName);

                    Receipt updatedReceipt = receipt.updateWithJsonObject(dataObject);

                    // A null OCR result marks the merchant as not a receipt, a result without a
                    // "merchant" key gets a placeholder merchant, and otherwise a stored merchant
                    // with the same name supplies its account and category.
                    if (dataObject == null) {
                        updatedReceipt.setMerchant(Status.NOT_A_RECEIPT.statusName);
                    } else {
                        if (dataObject.get("merchant") == null) {
                            updatedReceipt.setMerchant("Merchant is missing");
                        } else {

                            Merchant matchedMerchant = RealmUtils.getMerchantByName(updatedReceipt.getMerchant());

                            if (matchedMerchant != null) {

                                if (matchedMerchant.getAccount_id() != null) {
                                    Account account = RealmUtils.getAccountById(matchedMerchant.getAccount_id());
                                    if (account != null) {
                                        updatedReceipt.setAccount(account.getName());
                                        updatedReceipt.setAccount_id(account.getId());
                                    }
                                }

                                if (matchedMerchant.getCategoryId() != null) {
                                    Category category = RealmUtils.getCategoryById(matchedMerchant.getCategoryId());
                                    if (category != null) {

                                        updatedReceipt.setCategory_id(category.getId());
                                        // sub stays null when the merchant has no sub-category or
                                        // the category has no matching one, and setCategoryString
                                        // then receives null.
                                        SubCategory sub = null;

                                        if (matchedMerchant.getSubCategoryId() != null) {
                                            sub = category.getSubCategory(matchedMerchant.getSubCategoryId());
                                            if (sub != null) {
                                                updatedReceipt.setSub_category_id(sub.getId());
                                            }
                                        }

                                        updatedReceipt.setCategoryString(category, sub);
                                    }
                                }
                            }

                            /**
                             * Duplicate Check
                             */
                            if (RealmUtils.isReceiptDuplicated(updatedReceipt.getId(), updatedReceipt.getMerchant(), updatedReceipt.getAmount(), updatedReceipt.getReceipt_date())) {
                                // A matching receipt by merchant, amount and date prefixes the
                                // merchant, so "Shop" becomes "Duplicated: Shop".
                                updatedReceipt.setMerchant(String.format("Duplicated: %s", updatedReceipt.getMerchant()));
                            }
                        }
                    }

                    // Records this receipt's id in the shared AppUtil field after OCR.
                    AppUtil.OCR_SCANNED_RECEIPT_ID = receipt.getId();

                    RealmUtils.addOrUpdate(updatedReceipt);
                    // Posts a finish event carrying a FULL_SYNC item with this receipt's id,
                    // separate from the event endProcess posts for the OCR item itself.
                    EventBus.getDefault().post(new SyncMachineFinishEvent(new SyncItem(syncItem.getId(), SyncAction.FULL_SYNC)));
                    // endProcess runs before add, so the running id is already cleared and the
                    // chained start may launch the next worker; add then stores the follow-up
                    // upload, and its own start returns early if a worker is running.
                    endProcess(syncItem);


                    //After OCR
                    //Sync receipt with google drive
                    add(new SyncItem(updatedReceipt.getId(), SyncAction.RECEIPT_SYNC));

                }

            });

        } else {
            // Resolves the Drive folder id for the receipt's period, then uploads the receipt into
            // it through flatMap; onNext saves the returned file id and marks the receipt fully
            // synced.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {

                    String receiptFolder = receipt.getReceiptFolderName();

                    String fileId = RealmUtils.getFolderIdFromFileName(receiptFolder);

                    // No locally known folder for this period, so it is found or created under the
                    // folder recorded as "Torrorel".
                    if (fileId == null) {

                        String torrorelId = RealmUtils.getFolderIdFromFileName("Torrorel");

                        fileId = GoogleDriveUtils.ifFolderExsitOrCreate(torrorelId, receiptFolder, null);
                    }

                    // Emits exactly one folder id, which flatMap passes to uploadReceipt.
                    e.onNext(fileId);
                    e.onComplete();
                }
            }).flatMap(new Function<String, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(@NonNull String s) {
                    return GoogleDriveUtils.uploadReceipt(receipt, s);
                }
            }).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    receipt.setFileId(s);
                    receipt.setDownloadStatus(DownloadStatus.ALL_SYNCED);
                    RealmUtils.addOrUpdate(receipt);
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof GoogleJsonResponseException) {
                        GoogleJsonResponseException te = (GoogleJsonResponseException) e;
                        // On a 409 conflict the receipt is marked ready to update and queued
                        // again. add runs before endProcess, so its start returns early while this
                        // id is still in the set; the start that endProcess then calls picks up
                        // the re-queued item.
                        if (te.getStatusCode() == 409) {
                            // conflict: mark the receipt for update and queue it again
                            receipt.setDownloadStatus(DownloadStatus.RECEIPT_READY_TO_UPDATE);
                            RealmUtils.addOrUpdate(receipt);
                            add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));
                        }
                    }
                    // Auth and other errors are only logged here; apart from the 409 case, the
                    // item is dropped.
                    if (GoogleDriveUtils.isAuthError(e)) {
                        Log.d("SyncExceptionCatch", "Google Drive sync fail, you might need to logout and login again, Exception is " + e.getClass().getSimpleName());
                    } else {
                        Log.d("SyncExceptionCatch", String.valueOf(e.getMessage()));
                    }
                    endProcess(syncItem);
                }

                @Override
                public void onComplete() {
                    endProcess(syncItem);
                }
            });
        }
    }

    /**
     * Makes sure the local attachment directory exists, resolves or creates the Drive attachment
     * folder for the receipt's period, then uploads the file. The item ends on completion or error
     * with no re-queue; the attachment and its receipt must exist, as both are read unchecked.
     */
    private void processAttachmentUpload(final SyncItem syncItem) {

        final Attachment attachment = RealmUtils.getAttachmentByName(syncItem.getId());

        UIUtil.sendSyncMachineProgress("upload attachment: " + attachment.getAttachmentName());

        final Receipt receipt = RealmUtils.getReceiptById(attachment.getReceiptId());

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {

                // create file path
                File file = new File(FileManager.getAttachmentFolderPath());

                // if no path, create it
                if (!file.exists())
                    file.mkdirs();

                // query receipt and try to get the file_id
                // if file_id is empty, will create a new attachment folder
                String receiptFolder = receipt.getAttachmentFolderName();

                String fileId = RealmUtils.getFolderIdFromFileName(receiptFolder);

                // No locally known attachment folder for the period, so one is found or created
                // under the folder recorded as "Torrorel".
                if (fileId == null) {
                    String torrorelId = RealmUtils.getFolderIdFromFileName("Torrorel");

                    fileId = GoogleDriveUtils.ifFolderExsitOrCreate(torrorelId, receiptFolder, null);
                }

                e.onNext(fileId);
                e.onComplete();
            }
        }).flatMap(s -> GoogleDriveUtils.uploadAttachment(attachment,
                FileManager.getAttachmentFolderPath(),
                s)
        )
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        endProcess(syncItem);
                    }

                    @Override
                    public void onComplete() {
                        endProcess(syncItem);
                    }
                });

    }

    /**
     * Releases the item's id and chains the next item before posting the finish event, so
     * listeners may see the event after the next worker has launched. A null item, from an empty
     * queue, changes nothing, and that is how the worker chain stops.
     */
    private void endProcess(SyncItem syncItem) {
        if (syncItem != null) {
            synchronized (this) {
                hashSet.remove(syncItem.getId());
            }
            start();
            EventBus.getDefault().post(new SyncMachineFinishEvent(syncItem));
            Log.d(TAG, "end process: " + syncItem.getId());
        }
    }
}
