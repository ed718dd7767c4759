/*
 * Keeps the app's Realm data in step with a Google Drive folder tree through one shared static
 * Drive client. Most methods wrap blocking Drive v3 calls in cold RxJava Observables, which do
 * their work only when subscribed and, except in getRootId, on the subscriber's thread. Folder ids
 * found or created on Drive are cached through RealmUtils, so later lookups by name can skip the
 * network. A full sync runs syncFolders, filters the root's children down to changed folders, and
 * hands each folder's listing to FileManager to compare with local receipts or attachments. Config
 * files sit under "GlobalData+", whose description indexes them by modified date.
 */
package com.torrorel.app4android.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.torrorel.android.R;
import com.torrorel.app4android.App;
import com.torrorel.app4android.activities.LoginActivity;
import com.torrorel.app4android.events.FullSyncEvent;
import com.torrorel.app4android.interfaces.OnAccessTokenReturn;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.TorrorelFolder;
import com.torrorel.app4android.pojos.realm.GoogleDriveFileId;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.UIUtil;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.GeneratedIds;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class GoogleDriveUtils {
    private static final String TAG = "GoogleDriveUtils";

    /**
     * Shared Drive client used by every remote call in this class. It is a static mutable field,
     * so it must be assigned before any returned Observable is subscribed or any synchronous
     * helper is called; otherwise the Drive call throws a NullPointerException.
     */
    public static Drive mService;

    /**
     * Signs out through a client built with email and full Drive scope. Only after the sign-out
     * task completes, and only when startLogin is true, it finishes this activity and those below
     * it with the same affinity, then starts LoginActivity.
     */
    public static void logoutFunc(Activity context, boolean startLogin) {
        GoogleSignInClient client = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE))
                .build());
        client.signOut().addOnCompleteListener(task -> {
            if (startLogin) {
                context.finishAffinity();
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

    /**
     * Covers both the Play services form and the Drive client's IOException wrapper of a
     * user-recoverable auth failure, so callers can treat either one as a need to re-authorise.
     */
    public static boolean isAuthError(Throwable e) {
        return e instanceof UserRecoverableAuthException || e instanceof UserRecoverableAuthIOException;
    }

    /**
     * Asks Drive for the id behind the special "root" alias, requesting only the id field. It
     * stores that id locally under the name "root" with no description and emits it once. Unlike
     * most Observables here, it sets the io scheduler itself, so callers need not choose a thread.
     */
    public static Observable<String> getRootId() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                File about = mService.files().get("root").setFields("id").execute();
                String rootId = about.getId();
                Log.d(TAG, "getRootId: " + rootId);
                RealmUtils.addOrUpdateFolder("root", rootId, null);
                emitter.onNext(rootId);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * For each of the five config names in turn, the first file in files whose name contains that
     * name is used. A budgets match is only added as an extra parent of "GlobalData+". Other
     * matches are downloaded. With no match, the bundled asset is used and flagged for upload. The
     * second stage applies each JSON to Realm and re-uploads the config when flagged. Because
     * flatMap merges, results may arrive in any order.
     */
    public static Observable<String> syncConfig(final Application context, final ArrayList<File> files, final boolean needUpload) {
        return Observable.fromArray("accounts", "currencies", "categories", "tags", "budgets")
                .flatMap(new Function<String, ObservableSource<Temp>>() {
                    @Override
                    public ObservableSource<Temp> apply(String s) throws Exception {
                        // Matching is by substring, so a file named e.g. "accounts.json" matches
                        // "accounts". The loop returns on the first match, so any later file
                        // containing the same substring is ignored.
                        for (File file : files) {
                            if (file.getName().contains(s)) {
                                if (s.equals("budgets")) {
                                    //TODO: Sync budges from cloud in to realm
                                    String fileId = file.getId();
                                    String folderId = RealmUtils.getFolderIdFromFileName("GlobalData+");
                                    copyFile(fileId, folderId);
                                    return Observable.just(new Temp("", file.getName(), false));
                                } else {
                                    if (!needUpload) {
                                        // Only on the download-only path is the config's Drive id
                                        // and modification time recorded here; when uploading,
                                        // uploadConfig sets these afterwards.
                                        RealmUtils.addOrUpdate(new TorrorelFolder(file.getName(), file.getId(), DateUtil.getUTCDate(file.getModifiedTime().getValue())));
                                    }
                                    return getDownloadConfigString(file.getId(), file.getName(), needUpload);
                                }
                            }
                        }
                        // No listed file matched this name, so the default config bundled in the
                        // app's assets is used instead.
                        return initUploadConfigFile(context, s);
                    }
                })
                .flatMap(new Function<Temp, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Temp downloadedConfig) {
                        // The name substring decides which Realm table the JSON updates. A budgets
                        // Temp matches none of these branches, and since its needUpload is false
                        // it just yields an empty string.
                        String globalDataId = RealmUtils.getFolderIdFromFileName("GlobalData+");
                        if (downloadedConfig.getName().contains("accounts")) {
                            RealmUtils.updateAccount(downloadedConfig.getJson());
                        } else if (downloadedConfig.getName().contains("categories")) {
                            RealmUtils.updateCategories(downloadedConfig.getJson());
                        } else if (downloadedConfig.getName().contains("tags")) {
                            RealmUtils.updateTag(downloadedConfig.getJson());
                        } else if (downloadedConfig.getName().contains("currencies")) {
                            RealmUtils.updateCurrency(downloadedConfig.getJson());
                        }
                        // The one-argument-less overload of uploadConfig reads the content from
                        // Realm by name, so what is uploaded is the state after the update above,
                        // not the raw downloaded JSON.
                        if (downloadedConfig.isNeedUpload()) {
                            return uploadConfig(downloadedConfig.getName(), globalDataId);
                        }
                        return Observable.just("");
                    }
                });
    }

    /**
     * Downloads the whole file body into memory, decodes it as UTF-8, and emits it with the given
     * name and upload flag. No scheduler is set, so the download runs on whichever thread
     * subscribes.
     */
    public static Observable<Temp> getDownloadConfigString(final String fileId, final String fileName, final boolean needUpload) {
        return Observable.create(new ObservableOnSubscribe<Temp>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Temp> emitter) throws Exception {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                mService.files().get(fileId)
                        .executeMediaAndDownloadTo(outputStream);
                String jsonString = outputStream.toString("UTF-8");
                outputStream.close();
                emitter.onNext(new Temp(jsonString, fileName, needUpload));
                emitter.onComplete();
            }
        });
    }

    /**
     * Scans the top level of the app's assets for names containing the given config name. It emits
     * a matching asset's text, decoded as UTF-8, flagged for upload so that syncConfig pushes it
     * to Drive.
     */
    public static Observable<Temp> initUploadConfigFile(final Application context, String file) {
        return Observable.create(new ObservableOnSubscribe<Temp>() {
            @Override
            public void subscribe(ObservableEmitter<Temp> emitter) {
                AssetManager assetManager = context.getAssets();
                String[] files = null;
                try {
                    files = assetManager.list("");
                } catch (IOException e) {
                    Log.e(TAG, "Failed to get asset file list.", e);
                }
                // files stays null when listing failed, and then the loop is skipped.
                if (files != null) for (String filename : files) {
                    if (filename.contains(file)) {
                        InputStream in = null;
                        try {
                            in = assetManager.open(filename);
                            String config = IOUtils.toString(in, "UTF-8");
                            emitter.onNext(new Temp(config, filename, true));
                            emitter.onComplete();
                        } catch (IOException e) {
                            Log.e(TAG, "Failed to copy asset file: " + filename, e);
                            emitter.onError(e);
                        } finally {
                            // The finally block closes the asset stream on both the success and
                            // the failure path.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    emitter.onError(e);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Uploads attachmentDir/attachmentName to Drive under parentId, using the id already held by
     * the attachment as the Drive file id. On success the attachment is saved as ALL_SYNCED with
     * its download link and folder id, and the parent folder's Drive metadata is rewritten from
     * its local record. If the local file is gone, the attachment record is removed and an empty
     * string is emitted instead of an id.
     */
    public static Observable<String> uploadAttachment(final Attachment attachment, final String attachmentDir, final String parentId) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                File fileMetadata = new File();
                fileMetadata.setName(attachment.getAttachmentName());
                fileMetadata.setParents(Collections.singletonList(parentId));
                fileMetadata.setId(attachment.getFileId());
                java.io.File filePath = new java.io.File(attachmentDir + java.io.File.separator + attachment.getAttachmentName());
                if (filePath.exists()) {
                    // A null content type means no MIME type is set on the upload content.
                    FileContent mediaContent = new FileContent(null, filePath);
                    File file = mService.files().create(fileMetadata, mediaContent)
                            .setFields("id, name, description, webContentLink, modifiedTime, mimeType")
                            .execute();
                    System.out.println("File ID: " + file.getId());
                    attachment.setDownloadUrl(file.getWebContentLink());
                    attachment.setDownloadStatus(DownloadStatus.ALL_SYNCED);
                    attachment.setDriveFolderId(parentId);
                    RealmUtils.addOrUpdate(attachment);

                    // updateFolder pushes the folder's locally held name and description to Drive.
                    // A parent not known locally comes back null and is skipped.
                    TorrorelFolder folder = RealmUtils.getFolderFromFileId(parentId);
                    updateFolder(folder);

                    emitter.onNext(file.getId());
                    emitter.onComplete();
                } else {
                    RealmUtils.removeAttachment(attachment.getAttachmentName());
                    emitter.onNext("");
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Sends a receipt as a JSON file named by its id, with the receipt description copied to the
     * Drive description. In ALL_CREATE state the file is created under parentId with the receipt's
     * stored id. In any other state the existing file is updated, after being moved when its
     * stored parent differs. Its attachments are then moved into the dated attachment folder,
     * which is created under "Torrorel" when unknown locally and attachments exist. Finally the
     * parent folder's metadata is refreshed, and the receipt is saved as ALL_SYNCED.
     */
    public static Observable<String> uploadReceipt(final Receipt receipt, final String parentId) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                File fileMetadata = new File();
                fileMetadata.setName(receipt.getId());
                fileMetadata.setDescription(receipt.getDescription());
                InputStream stream = IOUtils.toInputStream(receipt.getGsonString(), "UTF-8");
                InputStreamContent mediaContent = new InputStreamContent("application/json", stream);
                File file;
                if (receipt.getDownloadStatus() == DownloadStatus.ALL_CREATE) {
                    fileMetadata.setId(receipt.getFileId());
                    fileMetadata.setParents(Collections.singletonList(parentId));
                    file = mService.files().create(fileMetadata, mediaContent)
                            .setFields("id, name, description, webContentLink, modifiedTime, mimeType, parents")
                            .execute();
                } else {
                    // The move happens before the content update, so the parents returned by the
                    // update already reflect the new folder and are stored below as the receipt's
                    // parent id.
                    if (!parentId.equals(receipt.getParent_file_id())) {
                        moveFile(receipt.getFileId(), parentId);
                    }
                    file = mService.files().update(receipt.getFileId(), fileMetadata, mediaContent)
                            .setFields("id, name, description, webContentLink, modifiedTime, mimeType, parents")
                            .execute();
                }
                String folderName = UIUtil.getAttachmentFolderName(receipt.getReceipt_date());
                String folderId = RealmUtils.getFolderIdFromFileName(folderName);
                List<Attachment> attachments = RealmUtils.getAttachmentsByReceiptId(receipt.getId(), true);
                // A folder is created only when it is not cached locally and there is at least one
                // attachment to put in it.
                if (folderId == null && attachments != null && attachments.size() != 0) {
                    String receiptFolderId = RealmUtils.getFolderIdFromFileName("Torrorel");
                    folderId = ifFolderExsitOrCreate(receiptFolderId, folderName, null);
                }

                // Errors while moving attachments are logged and dropped, so the receipt itself is
                // still marked synced even when an attachment move fails.
                try {
                    for (Attachment attachment : attachments) {
                        if (!folderId.equals(attachment.getDriveFolderId())) {
                            moveFile(attachment.getFileId(), folderId);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "subscribe: moveFile failed");
                }

                TorrorelFolder folder = RealmUtils.getFolderFromFileId(parentId);
                updateFolder(folder);

                System.out.println("File ID: " + file.getId());
                receipt.setDownloadStatus(DownloadStatus.ALL_SYNCED);
                receipt.setFileId(file.getId());
                // The first parent Drive returns becomes the receipt's parent id. Later uploads
                // compare against it to decide whether a move is needed.
                receipt.setParent_file_id(file.getParents().get(0));
                RealmUtils.addOrUpdate(receipt);
                emitter.onNext(file.getId());
                emitter.onComplete();
            }
        });
    }

    /**
     * Reads the current content for this config name from Realm when the Observable is built, not
     * when it is subscribed.
     */
    public static Observable<String> uploadConfig(final String fileName, final String parentId) {
        return uploadConfig(fileName, parentId, RealmUtils.getConfigContentByName(fileName));
    }

    /**
     * The local TorrorelFolder record named fileName, created if absent, chooses the path. With no
     * stored file id, a new file is created under parentId. Otherwise only the existing file's
     * content is replaced. The record then gets the current UTC time as its modified date and the
     * returned id, so later calls update rather than create.
     */
    public static Observable<String> uploadConfig(final String fileName, final String parentId, final String configContent) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                File fileMetadata = new File();
                fileMetadata.setName(fileName);
                fileMetadata.setParents(Collections.singletonList(parentId));
                InputStream stream = IOUtils.toInputStream(configContent, "UTF-8");
                InputStreamContent mediaContent = new InputStreamContent("application/json", stream);
                File file;
                TorrorelFolder configFolder = RealmUtils.getFolderFromNameOrAdd(fileName);
                String fileId = configFolder.getFileId();
                Timber.d("fileId: " + fileId);
                if (fileId == null) {
                    file = mService.files().create(fileMetadata, mediaContent)
                            .setFields("id, name, description, webContentLink, modifiedTime, mimeType")
                            .execute();
                } else {
                    // Null metadata changes only the media content, so the file's name and parents
                    // on Drive stay as they are and parentId is not used on this path.
                    file = mService.files().update(fileId, null, mediaContent)
                            .setFields("id, name, description, webContentLink, modifiedTime, mimeType")
                            .execute();
                }

                configFolder.setLast_modified_date(DateUtil.getCurrentUTCDate());
                configFolder.setFileId(file.getId());
                RealmUtils.addOrUpdate(configFolder);

                System.out.println("File ID: " + file.getId());
                emitter.onNext(file.getId());
                emitter.onComplete();
            }
        });
    }

    /**
     * Downloads the Drive file fully into memory, then writes it to attachmentDir/fileName,
     * creating the directory first if needed. The local attachment with that name is then marked
     * ALL_SYNCED and the file id is emitted. The stream is closed in the finally block whether or
     * not the write succeeds.
     */
    public static Observable<String> downloadAttachment(final String fileId, final String fileName, final String attachmentDir) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                mService.files().get(fileId)
                        .executeMediaAndDownloadTo(outputStream);
                FileOutputStream fileOutputStream = null;

                try {
                    java.io.File filePath = new java.io.File(attachmentDir);
                    // mkdirs also creates any missing parent directories. Its result is not
                    // checked, so a failure shows up as the IOException from opening the stream
                    // below.
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                    fileOutputStream = new FileOutputStream(new java.io.File(attachmentDir + java.io.File.separator + fileName));
                    outputStream.writeTo(fileOutputStream);

                    // The Realm attachment is found by file name, so attachment names must be
                    // unique for the right record to be marked synced.
                    Attachment attachment = RealmUtils.getAttachmentByName(fileName);
                    attachment.setDownloadStatus(DownloadStatus.ALL_SYNCED);
                    RealmUtils.addOrUpdate(attachment);

                    emitter.onNext(fileId);
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
            }
        });
    }

    /**
     * Moves the file into the app's own "Trash" folder as recorded locally, not into Drive's
     * trash. When no local "Trash" record exists, nothing happens.
     */
    public static void moveFileToTrash(String fileId) throws IOException {
        TorrorelFolder torrorelFolder = RealmUtils.getFolderFromName("Trash");
        if (torrorelFolder != null) {
            String folderId = torrorelFolder.getFileId();
            moveFile(fileId, folderId);
        }

    }

    /**
     * Reads the file's current parents, then in one update adds folderId and removes every old
     * parent, so folderId ends up as the only parent. The first old parent and the new folder then
     * have their Drive metadata rewritten from their local records, where such records exist.
     */
    private static void moveFile(String fileId, String folderId) throws IOException {
        // Retrieve the existing parents to remove
        File file = mService.files().get(fileId)
                .setFields("parents")
                .execute();
        StringBuilder previousParents = new StringBuilder();
        // Only the first old parent is kept for the metadata refresh below. Any further parents
        // are removed but not refreshed.
        String oldParentId = file.getParents().get(0);
        // Parents are joined with commas for removeParents; parents A and B give "A,B," including
        // the trailing comma.
        for (String parent : file.getParents()) {
            previousParents.append(parent).append(',');
        }

        // Move the file to the new folder
        file = mService.files().update(fileId, null)
                .setAddParents(folderId)
                .setRemoveParents(previousParents.toString())
                .setFields("id, parents")
                .execute();

        // Local records are looked up after the move. Either may be null, which updateFolder
        // ignores.
        TorrorelFolder oldParentFolder = RealmUtils.getFolderFromFileId(oldParentId);
        TorrorelFolder newParentFolder = RealmUtils.getFolderFromFileId(folderId);
        updateFolder(oldParentFolder);
        updateFolder(newParentFolder);
    }

    /**
     * Adds folderId as an extra parent without removing the existing ones, so the same Drive file
     * appears in both folders and no content is copied.
     */
    private static void copyFile(String fileId, String folderId) throws IOException {
        File file = mService.files().get(fileId)
                .setFields("parents")
                .execute();

        // Add the folder as an additional parent, keeping the existing ones
        file = mService.files().update(fileId, null)
                .setAddParents(folderId)
                .setFields("id, parents")
                .execute();
    }

    /**
     * Creates a folder under rootFolderId and returns its new id. The new id is recorded locally
     * under folderName with a null description, even when a description was sent to Drive. No
     * existing-name check is made here; ifFolderExsitOrCreate does that first.
     */
    private static String createFolder(String rootFolderId, String folderName, String description) throws IOException {
        File folder = new File();
        if (folderName != null) {
            folder.setName(folderName);
        }
        folder.setMimeType("application/vnd.google-apps.folder");
        folder.setParents(Collections.singletonList(rootFolderId));
        if (description != null) {
            folder.setDescription(description);
        }

        File file = mService.files().create(folder)
                .setFields("id, parents")
                .execute();
        System.out.println("Folder name: " + folderName + "Folder ID: " + file.getId());

        RealmUtils.addOrUpdateFolder(folderName, file.getId(), null);
        return file.getId();
    }

    /**
     * Only non-null arguments are set on the metadata object, so a null name or description leaves
     * that field unchanged on Drive.
     */
    public static void updateFolder(String folderId, String folderName, String description) throws IOException {
        File folder = new File();

        if (description != null) {
            folder.setDescription(description);
        }
        if (folderName != null) {
            folder.setName(folderName);
        }

        mService.files().update(folderId, folder)
                .execute();
    }

    /**
     * "GlobalData+" is skipped so that its Drive description, which holds the config index written
     * by updateGlobalDataDescription, is not overwritten with the local record's description.
     */
    public static void updateFolder(TorrorelFolder folder) throws IOException {
        if (folder == null) return;
        if (!folder.getName().equals("GlobalData+")) {
            updateFolder(folder.getFileId(), folder.getName(), folder.getDescription());
        }
    }

    /**
     * Returns the id of a folder with this exact name under the parent, creating one only when the
     * lookup finds none.
     */
    public static String ifFolderExsitOrCreate(String parentFileId, String folderName, String descript) throws IOException {
        String folderId = getFolderIdByName(parentFileId, folderName);
        if (folderId == null) {
            String description = null;
            if (UIUtil.isReceiptFolder(folderName) || UIUtil.isAttachmentFolder(folderName)) {
                // A receipt or attachment folder gets the default description of a fresh
                // TorrorelFolder dated now; other folders use the given one.
                TorrorelFolder configFolder = new TorrorelFolder("", "", DateUtil.getCurrentUTCDate());
                description = configFolder.getDescription();
            } else {
                description = descript;
            }
            folderId = createFolder(parentFileId, folderName, description);
        }
        return folderId;
    }

    /**
     * Builds a query such as "'P' in parents and name = 'Trash' and trashed = false and mimeType =
     * 'application/vnd.google-apps.folder'". Only the first page is requested and its first hit is
     * taken, so duplicates beyond it are ignored. A found folder's name, id and description are
     * cached locally. Returns null when nothing matches.
     */
    public static String getFolderIdByName(String rootFolderId, String folderName) throws IOException {
        StringBuffer q = new StringBuffer(getParentCondition(rootFolderId))
                .append(" and ")
                .append(getNameCondition(folderName))
                .append(" and ").append(getNotTrashedCondition())
                .append(" and ").append(getFolderTypeCondition());
        FileList result = mService.files().list()
                .setQ(q.toString())
                .setSpaces("drive")
                .setFields("nextPageToken, files(id, name, description)")
                .setPageToken(null)
                .execute();
        if (result.getFiles().size() == 0) {
            return null;
        }
        File file = result.getFiles().get(0);
        String folderId = file.getId();
        String description = file.getDescription();
        RealmUtils.addOrUpdateFolder(file.getName(), folderId, description);
        return folderId;
    }

    /**
     * Refreshes a local receipt from its Drive metadata and runs synchronously on the calling
     * thread. A description starting with "{" is read as JSON and merged into the receipt, with
     * the Drive modified time as its modified date. Any other description is parsed by
     * Receipt.parseFromDescription into a new receipt. Either way the first Drive parent and
     * ALL_SYNCED are stored. An IOException is only printed, leaving the local receipt as it was.
     */
    public static void updateReceiptByFileId(Receipt receipt) {
        String FileId = receipt.getFileId();
        File file = null;
        try {
            file = mService.files().get(FileId).setFields("id, name, description, modifiedTime, parents")
                    .execute();
            String description = file.getDescription();

            if (description.startsWith("{")) {
                receipt = receipt.updateWithJsonObject(GsonFactory.gson.fromJson(description, JsonObject.class));
                receipt.setLast_modified_date(DateUtil.getUTCDate(file.getModifiedTime().getValue()));
            } else {
                receipt = Receipt.parseFromDescription(description, DateUtil.getUTCDate(file.getModifiedTime().getValue()));
            }
            receipt.setParent_file_id(file.getParents().get(0));
            receipt.setDownloadStatus(DownloadStatus.ALL_SYNCED);
            RealmUtils.addOrUpdate(receipt);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits the folder id once; the lookup or create runs when subscribed, on the subscriber's
     * thread.
     */
    public static Observable<String> getFolderId(final String parentFileId, final String folderName) {

        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) {
                // A failed lookup or create is signalled as an error carrying its cause.
                String folderId = null;
                try {
                    folderId = ifFolderExsitOrCreate(parentFileId, folderName, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                    return;
                }
                Log.d(TAG, "getFolderId: " + parentFileId + "," + folderName + "," + folderId);
                emitter.onNext(folderId);
                emitter.onComplete();
            }
        });
    }

    /**
     * Makes sure the fixed folders exist under the "Torrorel" root. A folder already known locally
     * is emitted at once; any other is looked up or created on Drive. zipArray waits for one value
     * from every source and maps them to an empty string, so the result emits once, after all
     * folders are resolved. With delayError false, the first source error ends it.
     */
    public static Observable<String> createNecessaryFolder() {

        String rootFileId = RealmUtils.getFolderIdFromFileName("Torrorel");
        ArrayList<String> folderName = getInitFolderNames();
        // One slot per fixed folder, filled in the order getInitFolderNames returns them.
        Observable<String>[] list = new Observable[folderName.size()];
        for (int i = 0; i < folderName.size(); i++) {
            final String folderId = RealmUtils.getFolderIdFromFileName(folderName.get(i));
            if (folderId == null) {
                list[i] = getFolderId(rootFileId, folderName.get(i));
            } else {
                list[i] = Observable.just(folderId);
            }
        }

        return Observable.zipArray(new Function<Object[], String>() {
            @Override
            public String apply(@NonNull Object[] objects) {
                return "";
            }
        }, false, 1, list);
    }

    /**
     * Lists a folder's children ordered by modified time.
     */
    public static Observable<ArrayList<File>> getFileListByParent(String parentId) {
        return getFileListByParent(parentId, "modifiedTime");
    }

    /**
     * Missing folders are created under the Torrorel root before the root is listed by name.
     */
    private static Observable<ArrayList<File>> syncFolders() {
        // The root id is read once, when syncFolders is called. If "Torrorel" is not recorded
        // locally, it is null and the final listing emits an empty list without contacting Drive.
        // Local folders not yet on Drive are looked up or created with their local descriptions.
        String rootFileId = RealmUtils.getFolderIdFromFileName("Torrorel");
        Observable<Boolean> folderSync = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                for (TorrorelFolder folder : RealmUtils.getUnSyncedFolderList()) {
                    Log.d("SyncMachine Luke8", "subscribe: " + folder.getName());
                    ifFolderExsitOrCreate(rootFileId, folder.getName(), folder.getDescription());
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
        return folderSync.flatMap(new Function<Boolean, ObservableSource<ArrayList<File>>>() {
            @Override
            public ObservableSource<ArrayList<File>> apply(Boolean aBoolean) throws Exception {
                return getFileListByParent(rootFileId, "name");
            }
        });
    }

    /**
     * Collects every non-trashed direct child of parentId across all result pages, following
     * nextPageToken until Drive returns none, and emits the whole list once. A null parentId
     * yields an empty list without any network call.
     */
    public static Observable<ArrayList<File>> getFileListByParent(final String parentId, String orderByField) {
        return Observable.create(new ObservableOnSubscribe<ArrayList<File>>() {


            @Override
            public void subscribe(@NonNull ObservableEmitter<ArrayList<File>> emitter) throws Exception {
                if (parentId == null) {
                    emitter.onNext(new ArrayList<>());
                    emitter.onComplete();
                    return;
                }
                ArrayList<File> allFiles = new ArrayList<>();
                String nextPageToken = null;

                do {
                    // The query is the same on every page; only the page token changes between
                    // requests.
                    StringBuffer q = new StringBuffer(getParentCondition(parentId)).append(" and ").append(getNotTrashedCondition());
                    FileList result = mService.files().list()
                            .setQ(q.toString())
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, description, webContentLink, modifiedTime, mimeType, parents)")
                            .setOrderBy(orderByField)
                            .setPageToken(nextPageToken)
                            .execute();
                    allFiles.addAll(result.getFiles());
                    //debug print
                    for (File file : result.getFiles()) {
                        Log.d(TAG, "Found file: " + file.getName() + "," + file.getId());
                    }
                    nextPageToken = result.getNextPageToken();
                } while (nextPageToken != null);

                emitter.onNext(allFiles);
                emitter.onComplete();
            }
        });
    }

    /**
     * Treats mAuthToken as an authorization code and exchanges it at Google's OAuth token
     * endpoint, using the server client id and secret from resources, then emits the refresh
     * token. A null or empty code, or a response without a refresh token, emits an empty string
     * rather than an error. Exchange failures surface as onError.
     */
    public static Observable<String> getRefreshToken(final Context context, final String mAuthToken) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {

                String refreshToken = "";


                if (mAuthToken != null && !mAuthToken.isEmpty()) {

                    // An empty redirect URI is used since there is no web redirect
                    GoogleAuthorizationCodeTokenRequest tokenRequest = new GoogleAuthorizationCodeTokenRequest(
                            new NetHttpTransport(),
                            JacksonFactory.getDefaultInstance(),
                            "https://www.googleapis.com/oauth2/v4/token",
                            context.getString(R.string.server_client_id),
                            context.getString(R.string.server_client_secret),
                            mAuthToken,
                            "");
                    GoogleTokenResponse tokenResponse = tokenRequest.execute();
                    refreshToken = tokenResponse.getRefreshToken();
                    if (refreshToken == null) {
                        refreshToken = "";
                    }
                }
                emitter.onNext(refreshToken);
                emitter.onComplete();
            }
        });
    }

    /**
     * Fetches an access token for the default signed-in account on an io thread and delivers it to
     * the callback on the main thread. Errors, including user-recoverable auth errors, go to
     * App.handleException, so the callback runs only on success. The Disposable is not kept, so
     * the request cannot be cancelled.
     */
    public static void getAccessToken(Context context, OnAccessTokenReturn onAccessTokenReturn) {
        // GoogleAuthUtil takes "oauth2:" followed by space-separated scope URLs; here these are
        // drive.file and drive.metadata.
        String scopes =
                "oauth2:" + "https://www.googleapis.com/auth/drive.file" + " https://www.googleapis.com/auth/drive.metadata";

        Observable
                .fromCallable(() -> GoogleAuthUtil.getToken(context, AppUtil.DEFAULT_GOOGLE_SIGNIN_ACCOUNT.getAccount(), scopes, new Bundle()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String token) {
                        onAccessTokenReturn.OnReturn(token);
                    }

                    @Override
                    public void onError(Throwable e) {
                        App.handleException(e, "Error getting access token");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Produces a quoted literal, e.g. O'Neil becomes name = 'O\'Neil'. Backslashes are doubled
     * before quotes are escaped, so the backslashes added for quotes are not doubled again.
     */
    private static String getNameCondition(String name) {
        // Escape backslashes and quotes so the name cannot break out of the query literal
        return "name = '" + name.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * Builds a parent clause, e.g. id P gives "'P' in parents"; the id is inserted as is.
     */
    private static String getParentCondition(String parentId) {
        return "'" + parentId + "' in parents";
    }

    private static String getOwnerCondition(String ownerId) {
        return "'" + ownerId + "' in owners";
    }

    private static String getFileTypeCondition() {
        return "mimeType = 'application/vnd.google-apps.file'";
    }

    private static String getFolderTypeCondition() {
        return "mimeType = 'application/vnd.google-apps.folder'";
    }

    private static String getNotTrashedCondition() {
        return "trashed = false";
    }

    /**
     * The fixed folders that createNecessaryFolder ensures exist, in the order its zipped sources
     * use.
     */
    private static ArrayList<String> getInitFolderNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("Trash");
        list.add("GlobalData+");
        return list;
    }

    /**
     * The observer receives "OK" once for each folder that passes both filters, then completion,
     * or the first error.
     */
    public static void fullUpdate(Observer<String> observer) {
        getFullUpdate().subscribe(observer);
    }

    /**
     * Queues a RECEIPT_SYNC item with SyncMachine for each receipt RealmUtils reports as needing
     * OCR. It then runs syncFolders on io, posts the child count, filters to valid changed
     * folders, and compares each folder's children with local data for its date range. The
     * returned Observable is cold; the queueing above happens when it is built.
     */
    private static Observable<String> getFullUpdate() {
        for (Receipt receipt : RealmUtils.getReceiptsNeedOCR()) {
            SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));
        }
        // Time-of-day prefix, used only in log lines.
        String logTime = DateUtil.formatDate(new Date(), "HH:mm") + ",";
        // total[0] counts processed folders and total[1] holds the number of root children listed;
        // an array lets the anonymous functions change them. Filtered folders still count in
        // total[1], so with 10 children and 3 changed, progress ends at 3/10.
        final int[] total = {0, 0};
        return syncFolders().subscribeOn(Schedulers.io())
                .flatMapIterable(new Function<ArrayList<File>, Iterable<File>>() {
                    @Override
                    public Iterable<File> apply(ArrayList<File> files) {
                        total[1] = files.size();
                        EventBus.getDefault().post(new FullSyncEvent(files.size(), true, false, false));
                        return files;
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) {
                        if (TorrorelFolder.isValidFolder(file.getName())) {
                            if (file.getName().equals("GlobalData+")) {
                                // The "GlobalData+" description is read as a JSON list of
                                // TorrorelFolder entries. Each config whose local record is
                                // strictly older than its entry is downloaded and applied, e.g.
                                // local 10:00 against cloud 10:05. With no scheduler set, each
                                // download runs synchronously inside this filter on the sync
                                // thread. Configs with no local record are skipped.
                                ArrayList<TorrorelFolder> configFiles = GsonFactory.gson.fromJson(file.getDescription(), new TypeToken<ArrayList<TorrorelFolder>>() {
                                }.getType());
                                if (configFiles != null) for (TorrorelFolder configFile : configFiles) {
                                    TorrorelFolder localFolder = RealmUtils.getFolderFromName(configFile.getName());
                                    if (localFolder != null && localFolder.getLast_modified_date().before(configFile.getLast_modified_date())) {
                                        getDownloadConfigString(configFile.getFileId(), configFile.getName(), false)
                                                .flatMap(new Function<Temp, ObservableSource<String>>() {
                                                    @Override
                                                    public ObservableSource<String> apply(Temp downloadedConfig) {
                                                        String globalDataId = RealmUtils.getFolderIdFromFileName("GlobalData+");
                                                        if (downloadedConfig.getName().contains("accounts")) {
                                                            RealmUtils.updateAccount(downloadedConfig.getJson());
                                                        } else if (downloadedConfig.getName().contains("categories")) {
                                                            RealmUtils.updateCategories(downloadedConfig.getJson());
                                                        } else if (downloadedConfig.getName().contains("tags")) {
                                                            RealmUtils.updateTag(downloadedConfig.getJson());
                                                        } else if (downloadedConfig.getName().contains("currencies")) {
                                                            RealmUtils.updateCurrency(downloadedConfig.getJson());
                                                        }
                                                        return Observable.just("");
                                                    }
                                                })
                                                .subscribe(new Consumer<String>() {
                                                    @Override
                                                    public void accept(String s) {
                                                        // The local date moves to the cloud date only after
                                                        // the config has been applied, so a failed download
                                                        // leaves it older and the download is tried again on
                                                        // the next full update.
                                                        localFolder.setLast_modified_date(configFile.getLast_modified_date());
                                                        RealmUtils.addOrUpdate(localFolder);
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable e) {
                                                        // A failed config download is only logged; it does
                                                        // not stop the full update.
                                                        Log.e(TAG, "Config download failed: " + configFile.getName(), e);
                                                    }
                                                });
                                    }
                                }
                            }
                            // Valid folders other than the three special ones continue down the
                            // chain.
                            return !file.getName().equals("GlobalData") && !file.getName().equals("Trash") && !file.getName().equals("GlobalData+");
                        }
                        return false;
                    }

                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(@NonNull File file) throws Exception {
                        // A folder with an invalid description gets a fresh default description
                        // written to Drive and is synced. A folder not known locally is recorded
                        // and synced. A known folder is skipped only when its last sync date
                        // equals both the modified date in the Drive description and its local
                        // modified date. For example, sync, cloud and local all at 09:00 means it
                        // is skipped; cloud at 09:30 means it is synced. A missing sync date
                        // always passes.
                        if (!TorrorelFolder.hasValidDescription(file)) {
                            TorrorelFolder newFolder = new TorrorelFolder(file.getName(), file.getId(), DateUtil.getCurrentUTCDate());
                            updateFolder(file.getId(), file.getName(), newFolder.getDescription());
                            return true;
                        } else {
                            Pair<Date, Date> dates = TorrorelFolder.getDatefromDescription(file.getDescription());
                            TorrorelFolder realmFolder = RealmUtils.getFolderFromName(file.getName());
                            if (realmFolder == null) {
                                RealmUtils.addOrUpdateFolder(file.getName(), file.getId(), file.getDescription());
                                return true;
                            } else {
                                Date syncDate = realmFolder.getLast_sync_date();
                                if (syncDate == null) {
                                    return true;
                                } else {
                                    if (syncDate.compareTo(dates.first) == 0 && syncDate.compareTo(realmFolder.getLast_modified_date()) == 0) {
                                        return false;
                                    } else {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                })
                .flatMap(new Function<File, ObservableSource<String>>() {
                             @Override
                             public ObservableSource<String> apply(@NonNull File file) {
                                 // zip pairs the child listing with the folder itself so the
                                 // combiner gets both. The listing runs on the thread flatMap
                                 // subscribes on, the io thread here.
                                 return Observable.zip(getFileListByParent(file.getId()), Observable.just(file), new BiFunction<ArrayList<File>, File, String>() {
                                     @Override
                                     public String apply(@NonNull ArrayList<File> files, @NonNull File file) throws Exception {
                                         total[0]++;
                                         DateRange dateRange = DateRange.getDateRangeByFolderName(file.getName());
                                         TorrorelFolder torrorelFolder = RealmUtils.getFolderFromNameOrAdd(file.getName());
                                         String content = "Syncing Receipts " + dateRange.getText();
                                         UIUtil.sendSyncMachineProgress(content, total[0], total[1]);
                                         // Folder names containing "receipt" are compared with
                                         // local receipts; every other folder is treated as an
                                         // attachment folder.
                                         if (file.getName().contains("receipt")) {
                                             ArrayList<Receipt> localReceipts =
                                                     RealmUtils.getReceiptByFilter(false,
                                                             dateRange,
                                                             null,
                                                             null,
                                                             true,
                                                             true);
                                             FileManager.compareLocalWithCloudForReceipt(files, localReceipts);
                                             Log.d(TAG, "getFullUpdateReceipt: " + logTime + file.getName() + "cloud size:" + files.size() + "local size:" + localReceipts.size());
                                         } else {
                                             ArrayList<Attachment> localAttachments = RealmUtils.getAttachmentByFilter(dateRange);
                                             FileManager.compareLocalWithCloudForAttachment(files, localAttachments);
                                             Log.d(TAG, "getFullUpdateAttachment: " + logTime + file.getName() + "cloud size:" + files.size() + "local size:" + localAttachments.size());
                                         }
                                         Pair<Date, Date> modifyAndSyncDate = TorrorelFolder.getDatefromDescription(file.getDescription());
                                         torrorelFolder.setFileId(file.getId());
                                         // If the Drive description has no date, or an older one,
                                         // the local metadata is pushed to Drive. If Drive is
                                         // newer, the local record adopts its date; equal dates
                                         // leave both unchanged. For example, cloud 10:00 and
                                         // local 09:00 make local 10:00. The sync date is then set
                                         // to the result, which lets the second filter skip the
                                         // folder next time if nothing changes.
                                         if (modifyAndSyncDate.first == null || modifyAndSyncDate.first.compareTo(torrorelFolder.getLast_modified_date()) < 0) {
                                             updateFolder(torrorelFolder);
                                         } else if (modifyAndSyncDate.first.compareTo(torrorelFolder.getLast_modified_date()) > 0) {
                                             torrorelFolder.setLast_modified_date(modifyAndSyncDate.first);
                                         }
                                         torrorelFolder.setLast_sync_date(torrorelFolder.getLast_modified_date());
                                         RealmUtils.addOrUpdate(torrorelFolder);
                                         // One progress event is posted per finished folder.
                                         EventBus.getDefault().post(new FullSyncEvent(1, false, true, false));
                                         return "OK";
                                     }
                                 });
                             }
                         }
                );
    }

    /**
     * Rebuilds the "GlobalData+" index by saving a TorrorelFolder record for each child file, with
     * its Drive id and modified time, and writing the list as JSON into the folder's Drive
     * description. The id-based updateFolder is called directly because the record-based one skips
     * this folder. Emits false at once, with no network call, when the folder id is not known
     * locally; otherwise it emits true after the write.
     */
    public static Observable<Boolean> updateGlobalDataDescription() {
        String globaldataFileId = RealmUtils.getFolderIdFromFileName("GlobalData+");
        if (globaldataFileId == null) {
            return Observable.just(false);
        }
        return getFileListByParent(globaldataFileId).flatMap(new Function<ArrayList<File>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(ArrayList<File> files) throws Exception {
                ArrayList<TorrorelFolder> configFiles = new ArrayList<>();
                for (File file : files) {
                    TorrorelFolder configFile = new TorrorelFolder(file.getName(), file.getId(), DateUtil.getUTCDate(file.getModifiedTime().getValue()));
                    RealmUtils.addOrUpdate(configFile);
                    configFiles.add(configFile);
                }
                String description = GsonFactory.gson.toJson(configFiles);
                updateFolder(globaldataFileId, null, description);
                return Observable.just(true);
            }
        });
    }

    /**
     * Returns true as soon as the folder id is known locally. Otherwise it asks Drive for a folder
     * with that name under the "Torrorel" root, which also caches the folder when found.
     */
    private static boolean hasFolderUnderRoot(String folderName) throws IOException {
        String localFileId = RealmUtils.getFolderIdFromFileName(folderName);
        if (localFileId != null) {
            return true;
        }
        String rootFileId = RealmUtils.getFolderIdFromFileName("Torrorel");
        return getFolderIdByName(rootFileId, folderName) != null;
    }

    /**
     * Makes a blocking request for 1000 fresh file ids in the drive space, stores each one locally
     * as a GoogleDriveFileId, and returns them. On any failure the stack trace is printed and an
     * empty list is returned instead of throwing.
     */
    public static List<String> getGeneratedId() {
        try {
            GeneratedIds generatedIds = mService.files().generateIds().setSpace("drive").setCount(1000).execute();
            List<String> result = generatedIds.getIds();
            for (String id : result) {
                RealmUtils.addOrUpdate(new GoogleDriveFileId(id));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static class DateRangeDataPack {
        private DateRange dateRange;
        private String folderName;
        private boolean isReceipt;

        public DateRangeDataPack(DateRange dateRange, String folderName, boolean isReceipt) {
            this.dateRange = dateRange;
            this.folderName = folderName;
            this.isReceipt = isReceipt;
        }
    }

    /**
     * Carries one config through syncConfig: its JSON text, the file or asset name that decides
     * which Realm table it updates, and whether it is uploaded after being applied. Its fields are
     * set only by the constructor.
     */
    private static class Temp {
        private String json;
        private String name;
        private boolean needUpload;

        public Temp(String json, String name, boolean needUpload) {
            this.json = json;
            this.name = name;
            this.needUpload = needUpload;
        }

        public String getJson() {
            return json;
        }


        public String getName() {
            return name;
        }

        public boolean isNeedUpload() {
            return needUpload;
        }
    }

}
