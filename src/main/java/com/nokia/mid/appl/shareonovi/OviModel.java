package com.nokia.mid.appl.shareonovi;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import unnamed.FolderBrowserListener;
import unnamed.AuthSession;
import unnamed.BaseCanvas;
import unnamed.OutboxList;
import unnamed.DraftList;
import unnamed.UploadDraft;
import unnamed.ChannelList;
import unnamed.RecordFileStore;
import unnamed.CommentRecord;
import unnamed.ConvBEBReader;
import unnamed.DateFormatter;
import unnamed.ExifThumbnailReader;
import unnamed.FileBrowser;
import unnamed.FileEntry;
import unnamed.FormParamTable;
import unnamed.LinkedQueue;
import unnamed.Log;
import unnamed.ObjectList;
import unnamed.ImageCache;
import unnamed.SettingsStore;
import unnamed.ShareApi;
import unnamed.StoredRecord;
import unnamed.StringTable;
import unnamed.TaskManager;
import unnamed.ViewCallbacks;

/**
 * Application model: keeps the settings, upload queue, outbox, drafts, feed and
 * thumbnail state, and forwards requests to the service layer.
 */
public final class OviModel {

    /**
     * Service layer handling login, uploads and feed requests.
     */
    private TaskManager service;

    /**
     * Storage file for all persistent settings and data
     */
    private RecordFileStore fileStore;

    /**
     * Cache for image data
     */
    private ImageCache thumbnailCache;

    private FileBrowser fileBrowser = null;

    /**
     * Settings, persisted in settings.txt
     */
    private SettingsStore settings = new SettingsStore();

    /**
     * Comments as received from service
     */
    private Vector feedItems;
    private int deletingFeedIndex;

    private ChannelList channelList;

    /**
     * Media entries of the current feed page
     */
    private FormParamTable thumbnails = null;
    private FormParamTable pendingThumbnails = null;

    /**
     * Image items waiting to be uploaded
     */
    private LinkedQueue uploadQueue = new LinkedQueue();

    /**
     * List of uploads past and present, with status information
     */
    private OutboxList outbox = new OutboxList();

    /**
     * Saved upload drafts
     */
    private DraftList drafts = new DraftList();

    protected Vector selectedFiles = new Vector();

    /**
     * Images shared by several screens
     */
    private Image captchaImage = null;
    public Image oviButtonImage = null;
    public Image oviButtonPressedImage = null;
    public Image lockImage = null;
    public Image circleImage = null;
    public Image crossImage = null;
    private Image smallFolderImage = null;
    private Image folderImage = null;
    public Image oviLogoImage = null;

    private int feedPageDirection = 0;

    private static String selectedFilesLabel = StringTable.get(2);
    private static String markLabel = StringTable.get(101);
    private static String optionsLabel = StringTable.get(7);
    private static String unmarkLabel = StringTable.get(155);
    private static String backLabel = StringTable.get(0);
    private static String selectLabel = StringTable.get(10);

    private boolean thumbnailLoadFailed = false;
    private boolean contactIsEmail = true;

    private boolean usernameValid = false;
    private boolean passwordValid = false;
    private boolean contactValid = false;
    private boolean nameMatchesPassword = false;

    /**
     * Initializes the model with required services for application and services
     */
    OviModel(ViewCallbacks display, FolderBrowserListener folderListener, PropertySource properties) throws IOException {

        service = new ShareApi(display, properties);
        fileStore = new RecordFileStore();

        settings.load(fileStore, "settings.txt");

        thumbnailCache = new ImageCache();
        fileBrowser = new FileBrowser(folderListener, thumbnailCache);
    }

    // An upload runs as an upload task in the background ("please wait" for media, sign-out, refresh);
    // a request shown with a spinner makes the screens busy (keys ignored, Back cancels it).
    public final boolean isUploading() {
        return service.hasUploadTasks();
    }

    public final boolean isBusy() {
        return service.isRunning();
    }

    public final void cancelRunningTasks() {
        service.cancelRunningTasks();
    }

    public final void cancelAllTasks() {
        service.cancelAllTasks();
    }

    /**
     * Cancels all service tasks and marks the head of the upload queue as waiting
     * again if it was being uploaded.
     */
    private void stopUploading() {

        service.cancelAllTasks();

        if (uploadQueue.isEmpty()) {
            return;
        }

        FileEntry upload;
        if ((upload = (FileEntry) uploadQueue.peek()).status == 0) {
            upload.status = 3;
        }
    }

    /**
     * Saves the state and clears the in-memory upload, outbox, draft and thumbnail data.
     * The per-user files are only written when a user name and a session token are present.
     */
    public final void saveAndClear() {

        stopUploading();
        uploadQueue = new LinkedQueue();
        settings.save(fileStore, "settings.txt");
        String user = settings.getString("username", 0);
        String token = "";
        if (AuthSession.getInstance() != null && AuthSession.getInstance().getToken() != null
                && AuthSession.getInstance().getToken().getValue() != null) {
            token = AuthSession.getInstance().getToken().getValue();
        }
        boolean signedIn = user.length() > 0 && token.length() > 0;
        if (signedIn) {
	        saveDataCounter();
            if (((ShareApi)service).detectUploadMode() == 2) {
                saveOutboxFile();
            }
            saveDraftsFile();
        }
        settings.clearSession();
        thumbnailCache.clear();
        outbox.removeAllElements();
        drafts.removeAllElements();
        selectedFiles.removeAllElements();
        reopenFileStore();
    }

    private void saveOutboxFile(){
        if (outbox != null && settings != null){
            String user = settings.getString("username", 0).toLowerCase();
            outbox.save(fileStore, user+"_"+"outbox.txt");
        }
    }
    private void saveDraftsFile(){
        if (drafts != null && settings != null){
            String user = settings.getString("username", 0).toLowerCase();
            drafts.save(fileStore, user+"_"+"drafts.txt");
        }
    }
    private void loadDrafts(){
         if (settings != null){
            drafts = new DraftList();
            String user = settings.getString("username", 0).toLowerCase();
            if (drafts.isEmpty()) {
                try {
                   drafts.load(fileStore, user+"_"+"drafts.txt");
                } catch (Throwable e) {
                    drafts.removeAllElements();
                    System.gc();
                }
            }
         }
    }
    private void saveDataCounter(){
        if (service != null && settings != null){
            String user = settings.getString("username", 0).toLowerCase();
            service.saveStats(fileStore, user+"_"+"data_counter.txt");
        }
    }

    public final void saveAndClose() {
        saveAndClear();
        fileStore.closeStores();
    }

    public final void clearThumbnails() {
        thumbnailCache.clear();
    }

    public final void trimThumbnails(int keep) {
        thumbnailCache.destroyOlder(keep);
    }

    public final void setCaptcha(String id, String uri) {
        settings.putString("captcha_id", id, 1);
        settings.putString("captcha_uri", uri, 1);
    }

    public final boolean hasCaptcha() {
        String id = settings.getString("captcha_id", 1);
        String uri = settings.getString("captcha_uri", 1);
        return id.length() > 0 && uri.length() > 0;
    }

    /**
     * Builds a draft from the upload fields in the settings and the selected files,
     * then clears those fields.
     */
    private UploadDraft buildUploadDraft() {

        UploadDraft draft = new UploadDraft(
                settings.getString("upload_title", 1),
                settings.getString("upload_recipients", 1),
                settings.getString("upload_channel_id", 1),
                settings.getString("upload_channel_name", 1),
                settings.getInt("upload_channel_index", 1),
                selectedFiles);

        clearUploadFields();
        return draft;
    }
    
    public final void clearUploadFields() {
        settings.remove("upload_title", 1);
        settings.remove("upload_recipients", 1);
        selectedFiles.removeAllElements();               
    }
    
    public final void saveDraftFromUpload() {
        drafts.addElement(buildUploadDraft());
        saveDraftsFile();
        reopenFileStore();
    }

    /**
     * Reloads the data counter, the drafts and the outbox from storage, and rebuilds the
     * upload queue from the waiting outbox items.
     */
    public final void loadUserData(boolean startNext) {

        String user = settings.getString("username", 0).toLowerCase();
        if (service != null && settings != null) {
            user = settings.getString("username", 0).toLowerCase();
            service.loadStats(fileStore, user + "_" + "data_counter.txt");
        }

        loadDrafts();
        if (((ShareApi)service).detectUploadMode() == 2){
            if (outbox != null && settings != null){
                user = settings.getString("username", 0).toLowerCase();
                outbox = new OutboxList();
                try {
                    outbox.load(fileStore, user+"_"+"outbox.txt");
                } catch (Throwable e) {
                    outbox.removeAllElements();
                    System.gc();
                }
            }
        }
        uploadQueue = new LinkedQueue();
        for (int idx = 0; idx < outbox.size(); idx++) {
            FileEntry upload = (FileEntry) outbox.elementAt(idx);
            if (upload.status == 3) {
                uploadQueue.enqueue(upload);
            }
        }
        if (!uploadQueue.isEmpty() && startNext) {
            processUploadQueue();
        }
        cacheUploadThumbnails();
    }

    /**
     * Queues the files of the current upload fields, sets failed uploads waiting again
     * and starts the upload process.
     */
    public final void queueUpload() {
        
        UploadDraft draft = buildUploadDraft(); //it also clears the upload fields
        for (int idx = 0; idx < draft.files.size(); idx++) {
            FileEntry upload = (FileEntry) draft.files.elementAt(idx);
            outbox.insertElementAt(upload, uploadQueue.getSize());
            uploadQueue.enqueue(upload);
            
        }
        for (int idx = 0; idx < outbox.size(); idx++) {
            FileEntry upload = (FileEntry) outbox.elementAt(idx);
            if (upload.status == 2) {
                upload.status = 3;
                if (uploadQueue.isEmpty() || uploadQueue.peek() != upload) {
                    uploadQueue.enqueue(upload);
                }
            }
        }
        saveOutboxFile();
        reopenFileStore();
        processUploadQueue();
    }

    final void loginWithStoredToken() {
        service.login(settings.getString("username", 0), null);
    }

    /**
     * Starts uploading the head of the upload queue if it is waiting.
     */
    public final void processUploadQueue() {

        Log.trace();
        saveOutboxFile();
        if (uploadQueue.isEmpty()) {
            Log.trace();
            return;
        }

        FileEntry upload;
        if ((upload = (FileEntry) uploadQueue.peek()).status == 3) {
            upload.status = 0;
            settings.getString("token", 0);
            service.uploadFile(upload.draft.channelId, upload.draft.title, upload.path);
        }
        Log.trace();
    }

    /**
     * Sends the head of the upload queue again if it is being uploaded.
     */
    public final void retryCurrentUpload() {

        Log.trace();

        if (uploadQueue.isEmpty()) {
            Log.trace();
            return;
        }

        FileEntry upload;
        if ((upload = (FileEntry) uploadQueue.peek()).status == 0) {
            settings.getString("token", 0);
            service.uploadFile(upload.draft.channelId, upload.draft.title, upload.path);
        }

        Log.trace();
    }

    /**
     * Stores the channel list and selects its first channel for uploads.
     */
    public final void setChannelList(ChannelList channels) {

        Log.trace();

        this.channelList = channels;
        StoredRecord channel = (StoredRecord) channels.elementAt(0);
        settings.putString("upload_channel_id", channel.key, 1);
        settings.putString("upload_channel_name", channel.value, 1);
        settings.putInt("upload_channel_index", 0, 1);

        Log.trace();
    }

    public final boolean hasChannels() {
        return channelList != null && !channelList.isEmpty();
    }

    public final void logout() {
        if (AuthSession.getInstance() != null)
            AuthSession.getInstance().logout();
        else
            settings.remove("token", 0);

    }

    public final void openBrowser(int fileType, boolean showRoots) {
        fileBrowser.init(fileType, showRoots);
    }

    public final int getBrowserFileCount() {
        return fileBrowser.getFileCount();
    }

    /**
     * Caches the EXIF thumbnails of the outbox items and of the draft files not yet cached.
     */
    public final void cacheUploadThumbnails() {
        Log.trace();

        byte[] data;
        FileEntry upload;
        for (int idx = 0; idx < outbox.size(); idx++) {
            upload = (FileEntry) outbox.elementAt(idx);
            data = null;
            try{
                data = ExifThumbnailReader.readThumbnail(upload.path);
            } catch (Throwable e){}
            if (data != null) {
                thumbnailCache.put(upload.path, data);
            }
        }

        for (int draftIdx = 0; draftIdx < drafts.size(); draftIdx++) {
            UploadDraft current = (UploadDraft) drafts.elementAt(draftIdx);
            for (int idx = 0; idx < current.files.size(); idx++) {
                upload = (FileEntry) current.files.elementAt(idx);
                if (thumbnailCache.contains(upload.path)) {
                    continue;
                }
                data = null;
                try{
                    data = ExifThumbnailReader.readThumbnail(upload.path);
                } catch (Throwable e){}
                if (data != null) {
                    thumbnailCache.put(upload.path, data);
                }
            }
        }

        Log.trace();
    }

    public final void resetFeedPage() {
        settings.putInt("feed_page", 0, 1);
    }

    public final boolean browseUp() {
        if (fileBrowser.getDepth() == 0) {
            fileBrowser.init(fileBrowser.getFileType(), true);
            return false;
        } else {
            fileBrowser.goUp();
            return true;
        }
    }

    public final boolean selectBrowserItem(int idx) {
        if (idx < 0) {
            return true;
        }
        int dirCount = fileBrowser.getDirCount();
        if (idx < dirCount) {
            fileBrowser.enterDir(idx);
            return true;
        } else {
            return toggleFile(idx - dirCount);
        }
    }

    /**
     * Selects or deselects a file of the browser. Returns false when the file could
     * not be selected because of the selection limit.
     */
    public final boolean toggleFile(int idx) {
        if (idx < 0) {
            return true;
        }
        String path = fileBrowser.getFilePath(idx);
        if (selectedFiles.contains(path)) {
            selectedFiles.removeElement(path);
            return true;
        } else {
            if (canAddFile(selectedFiles.size() + 1)) {
                selectedFiles.addElement(path);
                return true;
            } else {
                return false;
            }
        }
    }

    public final boolean isBrowserFolder(int idx) {
        int dirCount = fileBrowser.getDirCount();
        return idx >= 0 && idx < dirCount;
    }

    public static boolean canAddFile(int fileCount) {
        return fileCount <= 20;
    }

    public final boolean canAddMoreFiles() {
        return canAddFile(selectedFiles.size() + 1);
    }

    public final boolean isUploadWithinLimit() {
        int files = selectedFiles.size() + uploadQueue.getSize();
        return files <= 50;
    }

    public final void addFiles(String[] filepaths) {
        String path;
        if (selectedFiles == null) {
            selectedFiles = new Vector(filepaths.length);
        }

        byte[] data;
        for (int idx = 0; idx < filepaths.length; idx++) {
            if (filepaths[idx].startsWith("file:///")) {
                path = filepaths[idx];
            } else {
                path = "file:///" + filepaths[idx];
            }
            selectedFiles.addElement(path);
            data = null;
            try{
                data = ExifThumbnailReader.readThumbnail(path);
            } catch (Throwable e){}
            if (data != null) {
                thumbnailCache.put(path, data);
            }
        }
    }

    public final void removeOutboxItem(int index) {

        Log.trace();

        if (outbox.isEmpty() || index >= outbox.size()) {
            return;
        }
        FileEntry upload = (FileEntry) outbox.elementAt(index);
        outbox.removeElementAt(index);
        uploadQueue.remove(upload);

        if (upload.status == 0) {
            stopUploading();
        }

        Log.trace();
    }

    public final boolean isOutboxItemSending(int index) {
        Log.trace();

        boolean sending = false;
        if (index >= 0 && index < outbox.size()) {
            sending = ((FileEntry) outbox.elementAt(index)).status == 0;
        }

        Log.trace();

        return sending;
    }

    public final void retryOutboxItem(int index) {
        FileEntry upload;
        if ((upload = (FileEntry) outbox.elementAt(index)).status == 2) {
            upload.status = 3;
            if (uploadQueue.isEmpty() || uploadQueue.peek() != upload) {
                uploadQueue.enqueue(upload);
            }

            processUploadQueue();
        }
    }

    /**
     * Marks the current upload as done or failed. Returns false when the next queued
     * upload was started.
     */
    public final boolean completeCurrentUpload(boolean succeeded) {
        if (!uploadQueue.isEmpty()) {
            FileEntry upload = (FileEntry) uploadQueue.peek();
            upload.status = succeeded ? 1 : 2;

            if (succeeded) {
                uploadQueue.dequeue();
                outbox.removeElement(upload);
                outbox.addElement(upload);
            }

            saveOutboxFile();
            reopenFileStore();

            if (succeeded && !uploadQueue.isEmpty()) {
                processUploadQueue();
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Removes a selected file by index.
     */
    public final void removeUploadFile(int index) {
        new StringBuffer().append("=> OviModel.removeUploadFileWithThumbnail").
                append(" - index:").append(index).append(" last:").append(selectedFiles.size() - 1).toString();

        Log.trace();

        if (index >= 0 && index < selectedFiles.size()) {
            selectedFiles.removeElementAt(index);
        }

        Log.trace();
    }

    public final void removeDraft(int index) {
        drafts.removeElementAt(index);
        saveDraftsFile();
        reopenFileStore();
    }

    public final int getDraftCount() {
        return drafts.size();
    }

    /**
     * Moves a draft back into the upload fields and the selected files, and removes it
     * from the drafts.
     * @param draftIndex
     */
    public final void loadDraft(int draftIndex) {

        UploadDraft draft = (UploadDraft) drafts.elementAt(draftIndex);

        settings.putString("upload_title", draft.title, 1);
        settings.putString("upload_recipients", draft.recipients, 1);
        settings.putString("upload_channel_id", draft.channelId, 1);
        settings.putString("upload_channel_name", draft.channelName, 1);
        settings.putInt("upload_channel_index", draft.channelIndex, 1);

        for (int idx = 0; idx < draft.files.size(); idx++) {
            FileEntry upload = (FileEntry) draft.files.elementAt(idx);
            selectedFiles.addElement(upload.path);
        }

        removeDraft(draftIndex);
    }

    public final void reportConnectionError() {
        service.onTimeout();
        settings.getString("username", 0).toLowerCase();
        saveDataCounter();
        reopenFileStore();
    }

    public final boolean hasSelectedFiles() {
        return selectedFiles.size() > 0;
    }

    /**
     * Sums the sizes of the outbox items up to the first done or failed one.
     */
    public final long getPendingUploadSize() {
        long sum = 0;
        FileEntry upload;
        for (int idx = 0; idx < outbox.size(); idx++) {
            if ((upload = (FileEntry) outbox.elementAt(idx)).status == 1 || upload.status == 2) {
                break;
            }
            sum += upload.size;
        }
        return sum;
    }

    /**
     * Sets the comment id on the most recent feed item that has none.
     */
    public final void setNewCommentId(String commentId) {
        if (feedItems == null || feedItems.isEmpty()) {
            return;
        }
        CommentRecord entry;
        for (int idx = feedItems.size() - 1; idx >= 0; idx--) {
            entry = (CommentRecord) feedItems.elementAt(idx);
            if (entry.commentId == null) {
                entry.commentId = commentId;
                break;
            }
        }
    }

    /**
     * Whether both a user name and a password are stored.
     */
    public final boolean hasCredentials() {
        return settings.getString("username", 0).length() > 0 &&
                settings.getString("password", 1).length() > 0;
    }

    public final boolean isSignupComplete() {
        return usernameValid && passwordValid && contactValid &&
                settings.getString("signup_captcha", 1).length() > 0 && !nameMatchesPassword;
    }

    public final void clearSignupFields() {
        settings.remove("username", 0);
        settings.remove("password", 1);
        settings.remove("signup_contact", 1);
        settings.remove("signup_captcha", 1);
        settings.remove("terms", 1);
    }

    public final void login() {
        service.login(
                settings.getString("username", 0),
                settings.getString("password", 1));
    }

    public final void signUp() {
        service.register(
                settings.getString("username", 0),
                settings.getString("password", 1),
                contactIsEmail ? settings.getString("signup_contact", 1) : null,
                contactIsEmail ? null : settings.getString("signup_contact", 1),
                settings.getString("captcha_id", 1),
                settings.getString("signup_captcha", 1),
                getFlag("accept_promotional"));
    }

    public final void fetchCommentFeed() {
        String path = "members/" + settings.getString("username", 0);
        settings.getString("token", 0);
        service.listComments(path, 0);
    }

    public final void fetchMedia() {
        fetchMediaPage(false);
    }

    public final void fetchContacts() {
        fetchContactsPage(false);
    }

    public final void fetchMediaPage(boolean back) {

        Log.trace();
        requestFeedPage("members/" + settings.getString("username", 0) +
                "/media", back);
        Log.trace();
    }

    public final void fetchContactsPage(boolean back) {
        requestFeedPage("members/" + settings.getString("username",
                0) + "/contacts/media", back);
    }

    /**
     * Requests the next or the previous feed page and stores the new page number.
     */
    private void requestFeedPage(String path, boolean back) {

        int page = settings.getInt("feed_page", 1);

        feedPageDirection = back ? -1 : 1;
        page += feedPageDirection;

        pendingPageAction = REQUEST_PAGE;
        settings.getString("token", 0);
        service.listMedia(path, 12, page);

        new StringBuffer().append("OviModel.getFeedFromService").append(" - page number: ").append(page).toString();
        Log.trace();

        settings.putInt("feed_page", page, 1);
    }

    /**
     * Undoes a pending page request, or applies the pending active media.
     */
    public final void applyPendingPage() {
        switch (pendingPageAction) {
            case REQUEST_PAGE:
                revertPageChange();
                break;
            case NEW_MEDIA:
                settings.putString("active_media_id", activeMedia[0], 1);
                settings.putString("active_media_title", activeMedia[1], 1);
                settings.putString("active_media_channel", activeMedia[2], 1);
                break;
            case NONE:
            default:
                break;
        }
        pendingPageAction = NONE;
    }

    private final static int NONE = -1;
    private final static int REQUEST_PAGE = 0;
    private final static int NEW_MEDIA = 1;
    private int pendingPageAction = NONE;

    private synchronized void revertPageChange() {

        Log.trace();

        int page = settings.getInt("feed_page", 1);

        new StringBuffer().append("<> OviModel.revertPageChange").
                append(" - page before: ").append(page).toString();
        Log.trace();

        pendingThumbnails = null;
        if (feedPageDirection != 0) {
            page -= feedPageDirection;
            settings.putInt("feed_page", page, 1);
        }

        new StringBuffer().append("<= OviModel.revertPageChange").
                append(" - page after: ").append(page).toString();
        Log.trace();
    }

    /**
     * Id, title and channel of the media chosen before its image is loaded.
     */
    private String[] activeMedia = {"", "", ""};

    public final boolean ensureFullSizeImage() {
        String id = getActiveMediaId();
        if (thumbnailCache.contains("fullsize/" + id)) {
            return true;
        }
        settings.getString("token", 0);
        service.fetchBinary(thumbnailCache, id,
                BaseCanvas.screenWidth,
                false,
                "fullsize/");
        return false;
    }

    /**
     * Makes the media at the index active and starts loading its full size image
     * unless it is cached.
     */
    public final boolean openFullSize(int index) {

        String mediaId = thumbnails.getValue(index);
        String channel = thumbnails.getKey(index);
        String name = thumbnails.getType(index);

        settings.putString("active_media_id", mediaId, 1);
        settings.putString("active_media_title", name != null ? name : "", 1);
        settings.putString("active_media_channel", channel, 1);

        pendingPageAction = NEW_MEDIA;
        activeMedia[0] = mediaId;
        activeMedia[1] = name != null ? name : "";
        activeMedia[2] = channel;

        if (thumbnailCache.contains("fullsize/" + mediaId)) {
            return true;
        }
        settings.getString("token", 0);
        service.fetchBinary(thumbnailCache, mediaId,
                BaseCanvas.screenWidth,
                false,
                "fullsize/");

        return false;
    }

    /**
     * Makes the media at the index active and requests its details.
     */
    public final void openMediaItem(int index) {

        String mediaId = thumbnails.getValue(index);
        String channel = thumbnails.getKey(index);
        String name = thumbnails.getType(index);

        settings.putString("active_media_id", mediaId, 1);
        settings.putString("active_media_channel", channel, 1);
        settings.putString("active_media_title", name != null ? name : "", 1);

        fetchActiveMediaComments();
    }

    public final void fetchActiveMediaComments() {
        String path = "channels/" + ObjectList.urlEncode(getActiveMediaChannel(), "utf-8") +
                "/media/" + ObjectList.urlEncode(getActiveMediaId(), "utf-8");
        settings.getString("token", 0);
        service.listComments(path, 20);
    }

    public final void postComment(String message, boolean addAttention) {

        String mediaId;
        String channelId;
        mediaId = this.getActiveMediaId();
        channelId = this.getActiveMediaChannel();
        settings.getString("token", 0);
        service.postComment(message, channelId, mediaId);
    }

    public final void postThumbnailComment(int index, String message) {
        String mediaId, channelId;
        mediaId = thumbnails.getValue(index);
        channelId = thumbnails.getKey(index);
        settings.getString("token", 0);
        service.postComment(message, channelId, mediaId);
    }


    /**
     * Feed items are indexed most recent first.
     */
    public final boolean isFeedItemOwned(int index) {
        CommentRecord entry = (CommentRecord) feedItems.elementAt(feedItems.size() - index - 1);
        String user = settings.getString("username", 0).toLowerCase();
        return entry.isRecipient(user) || entry.isOwner(user);
    }

    public final void deleteFeedItem(int index) {
        CommentRecord entry = (CommentRecord) feedItems.elementAt(feedItems.size() - index - 1);
        deletingFeedIndex = index;
        settings.getString("token", 0);
        service.deleteComment(entry.commentId);
    }

    public final void removeDeletedFeedItem() {
        feedItems.removeElementAt(feedItems.size() - deletingFeedIndex - 1);
        deletingFeedIndex = -1;
    }

    /**
     * Makes the first item of the feed group at the index active and requests its details.
     */
    public final void openFeedItem(int index) {

        String previous = null;
        int count = 0;
        CommentRecord entry;
        for (int idx = 0; idx < feedItems.size(); idx++) {
            entry = (CommentRecord) feedItems.elementAt(idx);
            if (previous != null && !previous.equals(entry.group)) {
                count++;
            }
            if (count == index) {
                index = idx;
                break;
            }
            previous = entry.group;
        }
        entry = (CommentRecord) feedItems.elementAt(index);

        settings.putString("active_media_id", entry.mediaId, 1);
        settings.putString("active_media_title",
                entry.title != null ? entry.title : "", 1);
        settings.putString("active_media_channel", entry.channel, 1);

        fetchActiveMediaComments();
    }

    public final void fetchChannels() {
        Log.trace();
        String user = settings.getString("username", 0);
        settings.getString("token", 0);
        service.listChannels(user);
        Log.trace();
    }

    public final void requestCaptcha() {
        service.requestCaptcha();
    }

    /**
     * Requests the thumbnails of the given page that are not cached yet.
     * @return true if all images are already available
     */
    public final boolean loadThumbnails(FormParamTable thumbs) {
        Log.trace();

        String ids = "";
        String id;
        pendingThumbnails = thumbs;
        for (int idx = 0; idx < thumbs.size(); idx++) {
            id = thumbs.getValue(idx);
            if (!thumbnailCache.contains("thumbnail/" + id)) {
                ids += (ids.length() > 0 ? "," : "") + id;
            }
        }
        if (ids.length() > 0) {
            settings.getString("token", 0);
            service.fetchBinary(thumbnailCache, ids,
                    BaseCanvas.columnWidth,
                    true, "thumbnail/");
            Log.trace();
            return false;
        }
        applyPendingThumbnails();
        Log.trace();
        return true;
    }

    public final boolean ensureThumbnails(boolean back) {
        Log.trace();

        String ids = "";
        String id;
        thumbnailCache.clear();   
        for (int idx = 0; idx < thumbnails.size(); idx++) {
            id = thumbnails.getValue(idx);
            if (!thumbnailCache.contains("thumbnail/" + id)) {
                ids += (ids.length() > 0 ? "," : "") + id;
            }
        }
        if (ids.length() > 0) {
            settings.getString("token", 0);
            service.fetchBinary(thumbnailCache, ids,
                    BaseCanvas.columnWidth,
                    true, "thumbnail/");
            Log.trace();
            return false;
        }
        Log.trace();
        return true;
    }

    public final synchronized void applyPendingThumbnails(){
        pendingPageAction = NONE;
        feedPageDirection = 0;
        if (pendingThumbnails != null) {
            thumbnails = pendingThumbnails;
            pendingThumbnails = null;
        }
    }

    /**
     * Stores the feed items and requests the thumbnails not cached yet.
     */
    public final boolean setFeedItems(Vector items) {

        Vector ids = new Vector();
        String id;
        this.feedItems = items;

        for (int idx = 0; idx < feedItems.size(); idx++) {
            CommentRecord entry = (CommentRecord) feedItems.elementAt(idx);
            id = entry.mediaId;
            if (!thumbnailCache.contains("thumbnail/" + id)
                    && !ids.contains(id)) {
                ids.addElement(id);
            }
        }

        /**
         * Wraps all missing ids into one request
         */
        if (ids.size() > 0) {
            String idlist = "";
            for (int idx = 0; idx < ids.size(); idx++) {
                idlist += (idlist.length() > 0 ? "," : "") + (String) ids.elementAt(idx);
            }
            settings.getString("token", 0);
            service.fetchBinary(thumbnailCache, idlist,
                    BaseCanvas.columnWidth,
                    true, "thumbnail/");
            return false;
        }
        return true;
    }

    public final void requestTerms() {
        service.showTerms();
    }

    public final void requestPrivacyPolicy() {
        service.showPrivacyPolicy();
    }

    /**
     * Creates the thumbnail images from the cache; missing ones are one pixel images.
     */
    public final Image[] loadThumbnailImages() {

        byte[] data;
        Image[] thumbnailImages = new Image[thumbnails.size()];

        boolean failed = false;
        for (int idx = 0; idx < thumbnails.size(); idx++) {
            try {
                data = thumbnailCache.get("thumbnail/" + thumbnails.getValue(idx));
                thumbnailImages[idx] = Image.createImage(data, 0, data.length);
            } catch (IOException ex) {
                thumbnailImages[idx] = Image.createImage(1, 1);
                if (!thumbnailLoadFailed) {
                    failed = true;
                }
            }
        }
        thumbnailLoadFailed = failed;

        return thumbnailImages;
    }

    public final boolean hasThumbnailError() {
        return thumbnailLoadFailed;
    }

    public final String[] getThumbnailChannelNames() {

        String[] labels = new String[thumbnails.size()];
        String name;
        int start;
        for (int idx = 0; idx < thumbnails.size(); idx++) {
            name = thumbnails.getKey(idx);
            start = name.lastIndexOf('.') + 1;
            labels[idx] = name.substring(start);
        }
        return labels;
    }

    public final String[] getThumbnailOwnerNames() {

        String[] labels = new String[thumbnails.size()];
        String name;
        int dot;
        for (int idx = 0; idx < thumbnails.size(); idx++) {
            name = thumbnails.getKey(idx);
            dot = name.lastIndexOf('.');
            labels[idx] = dot < 0 ? name : name.substring(0, dot);
        }
        return labels;
    }

    public final String[] getMediaKeyLabels() {
        if (thumbnails.size() == 0) {
            return new String[]{"", "", backLabel};
        }
        return new String[]{optionsLabel, StringTable.get(143), backLabel};
    }

    public final String[] getPageOptions() {
        if (thumbnails.isFull()) {
            if (isPastFirstPage()) {
                return new String[]{StringTable.get(113),
                            StringTable.get(127)};
            } else {
                return new String[]{StringTable.get(113)};
            }
        } else if (isPastFirstPage()) {
            return new String[]{StringTable.get(127)};
        } else {
            return null;
        }
    }

    public final String[] getMediaOptions() {
        String[] inner = getPageOptions();
        if (inner == null) return new String[]{StringTable.get(180), StringTable.get(18)};
        String[] outer = new String[inner.length + 2];
        System.arraycopy(inner, 0, outer, 0, inner.length);
        outer[inner.length] = StringTable.get(180);
        outer[inner.length + 1] = StringTable.get(18);
        return outer;
    }

    public final boolean isPastFirstPage() {
        int page = settings.getInt("feed_page", 1);
        return page > 1;
    }

    public final boolean hasMorePages() {
        return thumbnails.isFull();
    }

    public final int nextIndex(int index) {
        return ++index % thumbnails.size();
    }

    public final int previousIndex(int index) {
        return index == 0 ? thumbnails.size() - 1 : --index;
    }

    public final Image getFullSizeImage() {
        Image fullsize;
        byte[] data;
        try {
            data = thumbnailCache.get("fullsize/" + getActiveMediaId());
            fullsize = Image.createImage(data, 0, data.length);
        } catch (IOException ex) {
            fullsize = Image.createImage(1, 1);
        }
        return fullsize;
    }

    public final Image getThumbnailImage() {
        Image thumbnail;
        byte[] data;
        try {
            data = thumbnailCache.get("thumbnail/" + getActiveMediaId());
            thumbnail = Image.createImage(data, 0, data.length);
        } catch (IOException ex) {
            thumbnail = Image.createImage(1, 1);
        }
        return thumbnail;
    }

    public final int getSelectedFileCount() {
        return selectedFiles.size();
    }

    public final String[] getBrowserNames() {
        return fileBrowser.getAllNames();
    }

    public final String[] getEmptyLabels() {
        String empty = "";
        String[] labels = new String[fileBrowser.getItemCount()];
        for (int idx = 0; idx < labels.length; idx++) {
            labels[idx] = empty;
        }
        return labels;
    }

    /**
     * Icons of the browser entries: folders first, then files marked as selected or not.
     */
    public final Image[] getBrowserIcons() {

        int itemCount = fileBrowser.getItemCount();
        int dirCount = fileBrowser.getDirCount();
        Image[] icons = new Image[itemCount];
        String key;

        for (int idx = 0; idx < dirCount; idx++) {
            icons[idx] = smallFolderImage;
        }

        for (int idx = 0; idx < itemCount - dirCount; idx++){
            key = fileBrowser.getFilePath(idx);
            if (selectedFiles.contains(key)) {
                icons[idx + dirCount] = crossImage;
            } else {
                icons[idx + dirCount] = circleImage;
            }
        }

        return icons;
    }

    /**
     * Soft key labels of the browser rows: folders first, then files marked as selected or not.
     */
    public final String[][] getBrowserKeyLabels() {

        int itemCount = fileBrowser.getItemCount();
        int dirCount = fileBrowser.getDirCount();

        String heading = selectedFiles.size() > 0 ? selectedFilesLabel : "";
        if (itemCount == 0 && dirCount == 0) {
            return new String[][]{{heading, "", backLabel}};
        }
        String[][] rows = new String[itemCount][3];
        String[] other = new String[]{heading, selectLabel, backLabel};
        for (int idx = 0; idx < dirCount; idx++) {
            rows[idx] = other;
        }

        String key;

        other = new String[]{heading, markLabel, backLabel};
        String[] check = new String[]{heading, unmarkLabel, backLabel};

        for (int idx = 0; idx < itemCount - dirCount; idx++) {
            key = fileBrowser.getFilePath(idx);
            if (selectedFiles.contains(key)) {
                rows[idx + dirCount] = check;
            } else {
                rows[idx + dirCount] = other;
            }
        }

        return rows;
    }

    public final Image getBrowserItemImage(int index) {
        return fileBrowser.getItemIcon(index, true, BaseCanvas.lineHeight);
    }

    /**
     * Whether the file at the browser index, folders included, is within the size limit.
     * @param index
     * @return
     */
    public final boolean isBrowserFileSizeOk(int index) {

        /**
         * Discard directories from the count
         */
        index -= fileBrowser.getDirCount();

        return fileBrowser.getFileSize(index) <= service.getMaxUploadSize();
    }

    public final boolean isFileSizeOk(int index) {
        return fileBrowser.getFileSize(index) <= service.getMaxUploadSize();
    }

    public final boolean isFileSmallEnough(String path) {
        FileConnection connection = null;
        if (!path.startsWith("file:///")) {
            path = "file:///" + path;
        }
        long size = 0;
        try {
            connection = (FileConnection) Connector.open(ObjectList.urlEncodePath(path), Connector.READ);
            size = connection.fileSize();
        } catch (IOException e) {
        } catch (SecurityException e) {
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Throwable e) {
                }
            }
        }
        return size <= service.getMaxUploadSize();
    }

    /**
     * File icons followed by a folder icon.
     * @return
     */
    public final Image[] getGalleryImages() {
        int itemCount = fileBrowser.getFileCount();
        Image[] icons = new Image[itemCount + 1];
        if (itemCount > 0) {
            Image[] fileIcons = fileBrowser.getIcons(BaseCanvas.columnWidth);
            System.arraycopy(fileIcons, 0, icons, 0, itemCount);
        }

        icons[itemCount] = ConvBEBReader.scaleImage(folderImage, BaseCanvas.columnWidth, BaseCanvas.columnWidth, 2);
        return icons;
    }

    public final String[] getGalleryNames() {
        int itemCount = fileBrowser.getFileCount();
        String[] labels = new String[itemCount + 1];
        if (itemCount > 0) {
            String[] names = fileBrowser.getFileNames();
            System.arraycopy(names, 0, labels, 0, itemCount);
        }
        labels[itemCount] = StringTable.get(104);
        return labels;
    }

    /**
     * Marks the selected files with the cross image.
     * @return
     */
    public final Image[] getGalleryMarkers() {
        if (fileBrowser.getFileCount() == 0) {
            return null;
        }
        int itemCount = fileBrowser.getFileCount();
        Image[] icons = new Image[itemCount + 1];
        String key;

        for (int idx = 0; idx < itemCount; idx++) {
            key = fileBrowser.getFilePath(idx);
            if (selectedFiles.contains(key)) {
                icons[idx] = crossImage;
            }
        }

        return icons;
    }

    /**
     * Similar processing as with the browser rows
     * @return
     */
    public final String[][] getGalleryKeyLabels() {
        String heading = selectedFiles.size() > 0 ? selectedFilesLabel : "";
        int itemCount = fileBrowser.getFileCount();
        if (itemCount == 0) {
            return new String[][]{{heading, selectLabel, backLabel}};
        }

        String[][] rows = new String[itemCount + 1][3];
        String key;

        for (int idx = 0; idx < itemCount; idx++) {
            key = fileBrowser.getFilePath(idx);
            if (selectedFiles.contains(key)) {
                rows[idx] = new String[]{heading, unmarkLabel, backLabel};
            } else {
                rows[idx] = new String[]{heading, markLabel, backLabel};
            }
        }

        rows[itemCount] = new String[]{heading, selectLabel, backLabel};

        return rows;
    }

    public final String[] getOutboxDates() {
        String[] labels = new String[outbox.size()];
        FileEntry upload;
        for (int idx = 0; idx < outbox.size(); idx++) {
            upload = (FileEntry) outbox.elementAt(idx);
            labels[idx] = DateFormatter.formatDate(115,
                    new Date(upload.draft.getCreatedAt()));
        }
        return labels;
    }

    public final String[] getOutboxStatuses() {

        String sending = StringTable.get(122);
        String done = StringTable.get(114);
        String failed = StringTable.get(117);
        String waiting = StringTable.get(120);

        FileEntry upload;
        String[] labels = new String[outbox.size()];
        for (int idx = 0; idx < outbox.size(); idx++) {
            upload = (FileEntry) outbox.elementAt(idx);
            if (upload.status == 0) {
                labels[idx] = sending;
            } else if (upload.status == 1) {
                labels[idx] = done;
            } else if (upload.status == 3) {
                labels[idx] = waiting;
            } else {
                labels[idx] = failed;
            }
        }
        return labels;
    }

    public final Image[] getOutboxImages() {
        FileEntry upload;
        Image[] icons = new Image[outbox.size()];
        byte[] data;
        for (int idx = 0; idx < outbox.size(); idx++) {
            upload = (FileEntry) outbox.elementAt(idx);

            if (thumbnailCache.contains(upload.path)) {
                try {
                    data = thumbnailCache.get(upload.path);
                    icons[idx] = ConvBEBReader.scaleImage(Image.createImage(data, 0, data.length), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2);
                } catch (IOException ex) {
                }
            } else {
                try {
                    data = ExifThumbnailReader.readThumbnail(upload.path);
                    icons[idx] = ConvBEBReader.scaleImage(Image.createImage(data, 0, data.length), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2);
                } catch (Throwable e){
                    System.gc();
                }
            }

            if (icons[idx] == null) {
                icons[idx] =
                        ConvBEBReader.scaleImage(FileBrowser.getIconFor(upload.path), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2);
            }
        }

        return icons;
    }

    /**
     * Rows get no action while they are being uploaded without an account.
     * @return
     */
    public final String[][] getOutboxActions() {
        String[][] actions = new String[outbox.size()][1];
        FileEntry upload;
        String operation = StringTable.get(121);
        for (int idx = 0; idx < outbox.size(); idx++) {
            upload = (FileEntry) outbox.elementAt(idx);
            if (((ShareApi) service).detectUploadMode() == 2 || upload.status != 0) {
                actions[idx] = new String[]{operation};
            } else {
                actions[idx] = null;
            }
        }
        return actions;
    }

    public final String[][] getOutboxRows() {

        if (outbox.isEmpty()) {
            return new String[][]{{"", "", backLabel}};
        }

        String[][] rows = new String[outbox.size()][3];
        FileEntry upload;
        for (int idx = 0; idx < outbox.size(); idx++) {
            upload = (FileEntry) outbox.elementAt(idx);

            if (upload.status == 2) {
                rows[idx] = new String[]{optionsLabel, StringTable.get(135), backLabel};
            } else if (((ShareApi) service).detectUploadMode() == 2 || upload.status != 0) {
                rows[idx] = new String[]{optionsLabel, "", backLabel};
            } else {
                rows[idx] = new String[]{"", "", backLabel};
            }
        }

        return rows;
    }

    public final String[] getDraftTitles() {
        UploadDraft draft;
        String[] labels = new String[drafts.size()];
        for (int idx = 0; idx < drafts.size(); idx++) {
            draft = (UploadDraft) drafts.elementAt(idx);
            if (draft.title == null || draft.title.length() == 0) {
                labels[idx] = StringTable.get(67);
            } else {
                labels[idx] = draft.title;
            }
        }
        return labels;
    }

    public final String[] getDraftCounts() {
        UploadDraft draft;
        String[] labels = new String[drafts.size()];
        for (int idx = 0; idx < drafts.size(); idx++) {
            draft = (UploadDraft) drafts.elementAt(idx);
            int count = draft.files.size();
            if (count == 1) {
                labels[idx] = StringTable.get(61);
            } else {
                labels[idx] = StringTable.format(65, new String[]{String.valueOf(count)});
            }
        }
        return labels;
    }

    public final Image[] getDraftImages() {
        UploadDraft draft;
        FileEntry upload;
        Image[] icons = new Image[drafts.size()];
        byte[] data;
        for (int idx = 0; idx < drafts.size(); idx++) {
            draft = (UploadDraft) drafts.elementAt(idx);
            if (draft.files.size() > 0) {
                upload = (FileEntry) draft.files.elementAt(0);
                if (thumbnailCache.contains(upload.path)) {
                    try {
                        data = thumbnailCache.get(upload.path);
                        icons[idx] = ConvBEBReader.scaleImage(Image.createImage(data, 0, data.length), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2);
                    } catch (IOException ex) {
                    }
                } else {
                    try {
                        data = ExifThumbnailReader.readThumbnail(upload.path);
                        icons[idx] = ConvBEBReader.scaleImage(Image.createImage(data, 0, data.length), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2);
                    } catch (Throwable e){
                        System.gc();
                    }
                }

                if (icons[idx] == null) {
                    icons[idx] =
                            ConvBEBReader.scaleImage(FileBrowser.getIconFor(upload.path), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2);
                }
            }
        }
        return icons;
    }

    public final String[] getChannelListNames() {
        String[] names = new String[channelList.size()];
        for (int idx = 0; idx < channelList.size(); idx++) {
            names[idx] = ((StoredRecord) channelList.elementAt(idx)).value;
        }
        return names;
    }

    public final Image[] getChannelLockIcons() {
        Image[] icons = new Image[channelList.size()];
        StoredRecord channel;
        for (int idx = 0; idx < channelList.size(); idx++) {
            if ((channel = (StoredRecord) channelList.elementAt(idx)).locked) {
                icons[idx] = lockImage;
            }
        }
        return icons;
    }

    public final String getUploadTitle() {
        return settings.getString("upload_title", 1);
    }

    public final boolean isSelectedChannelLocked() {
        int index = getSelectedChannelIndex();
        StoredRecord channel = (StoredRecord) channelList.elementAt(index);
        return channel.locked;
    }

    public final int getSelectedChannelIndex() {
        return settings.getInt("upload_channel_index", 1);
    }

    public final String[] getUploadSummary() {
        return new String[]{settings.getString("upload_channel_name", 1), getUploadTitle(), ""};
    }

    public final String getActiveMediaId() {
        return settings.getString("active_media_id", 1);
    }

    /**
     * @return the title, or null when it is blank
     */
    public final String getActiveMediaTitle() {
        String title;
        if ((title = settings.getString("active_media_title", 1)).trim().equals("")) {
            title = null;
        }
        return title;
    }

    public final String getActiveMediaChannel() {
        return settings.getString("active_media_channel", 1);
    }

    /**
     * Drops the selected files that cannot be opened or are empty.
     * @return the number of remaining files and the number of dropped files
     */
    public final int[] removeUnreadableFiles() {
        int removed = 0;
        for (int idx = 0; idx < selectedFiles.size(); idx++) {
            String path = (String) selectedFiles.elementAt(idx);
            FileConnection connection = null;
            try {
                connection = (FileConnection) Connector.open(ObjectList.urlEncodePath(path), Connector.READ);
                if (connection.fileSize() == 0L) {
                    throw new Exception("empty file");
                }
            } catch (Throwable e) {
                selectedFiles.removeElementAt(idx);
                idx--;
                removed++;
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return new int[]{selectedFiles.size(), removed};
    }

    public final Image[] getSelectedFileImages() {
        Vector images = new Vector();
        byte[] data;
        for (int idx = 0; idx < selectedFiles.size(); idx++) {
            String path = (String) selectedFiles.elementAt(idx);
            if (thumbnailCache.contains(path)) {
                try {
                    data = thumbnailCache.get(path);
                    images.addElement(ConvBEBReader.scaleImage(Image.createImage(data, 0, data.length), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2));
                    continue;
                } catch (IOException ex) {
                }
            }
            images.addElement(ConvBEBReader.scaleImage(FileBrowser.getIconFor(path), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2));
        }
        Image[] icons = new Image[images.size()];
        images.copyInto(icons);
        return icons;
    }

    public final int getUploadQueueSize() {
        return uploadQueue.getSize();
    }

    public final int getDraftListSize() {
        return drafts.size();
    }

    public final String[] getDataCounterTexts() {

        String total, sent, received;

        long sentBytes = service.getBytesSent();
        if (sentBytes > 1024 * 1024) {
            sent = StringTable.format(48, new String[]{String.valueOf(sentBytes / (1024 * 1024))});
        } else {
            sent = StringTable.format(47, new String[]{String.valueOf(sentBytes / (1024))});
        }
        long receivedBytes = service.getBytesReceived();
        if (receivedBytes > 1024 * 1024) {
            received =
                    StringTable.format(43, new String[]{String.valueOf(receivedBytes / (1024 * 1024))});
        } else {
            received =
                    StringTable.format(42, new String[]{String.valueOf(receivedBytes / (1024))});
        }

        total = StringTable.format(45, new String[]{String.valueOf(service.getUploadCount())});

        return new String[]{sent, received, total};
    }

    /**
     * One formatted row per feed item, most recent first.
     */
    public final String[] getFeedItemSummaries() {

        CommentRecord entry;
        String[] rows = new String[feedItems.size()];
        for (int idx = feedItems.size() - 1; idx >= 0; idx--) {
            entry = (CommentRecord) feedItems.elementAt(idx);

            rows[feedItems.size() - idx - 1] = new StringBuffer().
                    append('\u0001').append(entry.author).
                    append('\u0001').append(":").
                    append('\u0001').append(" ").
                    append('\u0001').
                    append('\u0001').append(entry.message).append("\n").
                    append(formatTimeAgo(entry.timestamp * 1000L)).
                    append("").toString();
        }

        return rows;
    }

    /**
     * Like the item rows, but consecutive items of the same group are joined into one row
     * and messages are cut to 50 characters.
     * @return
     */
    public final String[] getFeedGroupSummaries() {

        Vector groups = new Vector();
        CommentRecord entry;
        String groupText = "";
        String previous = null;
        for (int idx = feedItems.size() - 1; idx >= 0; idx--) {
            entry = (CommentRecord) feedItems.elementAt(idx);

            if (previous != null && !previous.equals(entry.group)) {
                groups.addElement(groupText);
                groupText = "";
            }

            groupText += (groupText.length() > 0 ? "\n\n" : "") + '\u0001' + entry.author +
                    '\u0001' + ":" +
                    '\u0001' + " " +
                    '\u0001' +
                    (entry.message.length() > 50 ? entry.message.substring(0, 50) : entry.message) + "\n" +
                    formatTimeAgo(entry.timestamp * 1000L);
            previous = entry.group;
        }
        if (groupText.length() > 0) {
            groups.addElement(groupText);
        }

        String[] rows = new String[groups.size()];
        for (int idx = groups.size() - 1; idx >= 0; idx--) {
            rows[groups.size() - idx - 1] = (String) groups.elementAt(idx);
        }
        return rows;
    }

    /**
     * Items of the user that carry a comment id get the extra delete option.
     */
    public final String[][] getFeedItemRows() {

        String[] emptyRow = new String[]{
            StringTable.get(18), StringTable.get(132)};
        String[] ownedRow = new String[]{
            StringTable.get(18), StringTable.get(58), StringTable.get(132)};

        if (feedItems.isEmpty()) {
            return new String[][]{emptyRow};
        }
        String[][] rows = new String[feedItems.size()][3];

        CommentRecord entry;
        String user = settings.getString("username", 0).toLowerCase();
        for (int idx = feedItems.size() - 1; idx >= 0; idx--) {
            entry = (CommentRecord) feedItems.elementAt(idx);
            if ((entry.isOwner(user) || entry.isRecipient(user)) && entry.commentId != null) {
                rows[feedItems.size() - idx - 1] = ownedRow;
            } else {
                rows[feedItems.size() - idx - 1] = emptyRow;
            }
        }

        return rows;
    }

    /**
     * One thumbnail per feed group, most recent first; null where an image could not be loaded.
     */
    public final Image[] getFeedThumbnails() {

        Vector images = new Vector();
        String previousGroup = null;
        String mediaId = null;
        CommentRecord entry;

        byte[] data;
        if (feedItems.size() > 0) {
            for (int idx = feedItems.size() - 1; idx >= 0; idx--) {
                entry = (CommentRecord) feedItems.elementAt(idx);

                if (previousGroup != null && !previousGroup.equals(entry.group)) {
                    try {
                        data = thumbnailCache.get("thumbnail/" + mediaId);
                        images.addElement(ConvBEBReader.scaleImage(Image.createImage(data, 0, data.length), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2));
                    } catch (Throwable ex) { // including 'OutOfMemoryError'
                        images.addElement(null);
                    }
                }
                mediaId = entry.mediaId;
                previousGroup = entry.group;
            }
        }

        if (mediaId != null) {
            try {
                data = thumbnailCache.get("thumbnail/" + mediaId);
                images.addElement(ConvBEBReader.scaleImage(Image.createImage(data, 0, data.length), BaseCanvas.lineHeight, BaseCanvas.lineHeight, 2));
            } catch (Throwable ex) { // including 'OutOfMemoryError'
                images.addElement(null);
            }
        }

        Image[] rows = new Image[images.size()];
        for (int idx = images.size() - 1; idx >= 0; idx--) {
            rows[images.size() - idx - 1] = (Image) images.elementAt(idx);
        }
        return rows;
    }

    public final int getFeedItemCount() {
        return feedItems.size();
    }

    public final String getUsername() {
        return settings.getString("username", 0);
    }

    public final String getPassword() {
        return settings.getString("password", 1);
    }

    public final String getMaskedPassword() {
        String stars = "";
        String password = getPassword();

        for (int idx = 0; idx < password.length(); idx++) {
            stars += "*";
        }
        return stars;
    }

    public final String getSignupContact() {
        return settings.getString("signup_contact", 1);
    }

    public final String getSignupCaptcha() {
        return settings.getString("signup_captcha", 1);
    }

    public final Image getCaptchaImage() {
        return captchaImage;
    }

    public final void setUploadTitle(String title) {
        settings.putString("upload_title", title, 1);
    }

    public final void selectChannel(int index) {

        StoredRecord channel = (StoredRecord) channelList.elementAt(index);

        settings.putInt("upload_channel_index", index, 1);
        settings.putString("upload_channel_id", channel.key, 1);
        settings.putString("upload_channel_name", channel.value, 1);
    }

    /**
     * Stores the user name and, when asked, validates it.
     * @param username
     * @param validate
     * @return false if validation failed
     */
    public final boolean validateUsername(String username, boolean validate) {

        username = stripWhitespace(username.trim());
        settings.putString("username", username, 0);

        if (validate) {
            usernameValid = false;
            nameMatchesPassword = false;
            if (username.length() < 3) {
                return false;
            } else if (username.length() > 32) {
                return false;
            } else if (username.indexOf(' ') != -1) {
                return false;
            }

            char[] name = username.toUpperCase().toCharArray();
            boolean valid = true;
            for (int idx = 0; idx < name.length; idx++) {
                new StringBuffer().append("check ").append((int) name[idx]).toString();
                Log.trace();

                if ((name[idx] < '0' || name[idx] > '9') &&
                        (name[idx] < 'A' || name[idx] > 'Z') && name[idx] != '_' &&
                        name[idx] != '.') {
                    valid = false;
                    break;
                }
            }

            if (!valid) {
                return false;
            }

            usernameValid = true;
            if (username.equalsIgnoreCase(settings.getString("password", 1))) {
                nameMatchesPassword = true;
                return false;
            }
        }
        return true;
    }

    public final boolean validatePassword(String password, boolean validate) {
        password = stripWhitespace(password.trim());
        settings.putString("password", password, 1);

        if (validate) {
            passwordValid = false;
            nameMatchesPassword = false;
            if (password.length() < 6) {
                return false;
            } else if (password.length() > 18) {
                return false;
            } else if (password.indexOf(' ') != -1) {
                return false;
            }

            passwordValid = true;
            if (password.equalsIgnoreCase(settings.getString("username", 0))) {
                nameMatchesPassword = true;
                return false;
            }
        }
        return true;
    }

    /**
     * Stores and validates the sign-up contact, either an e-mail address or a phone
     * number starting with '+'.
     * @return an error message, or null if valid
     */
    public final String validateContact(String contact) {

        contactValid = false;
        if (contact == null) {
            return StringTable.get(37);
        }
        contact = stripWhitespace(contact.trim());
        settings.putString("signup_contact", contact, 1);

        if (contact.length() < 3) {
            return StringTable.get(37);
        }
        boolean valid = false;
        boolean validMSISDN = false;
        boolean validEmail = false;

        if (contact.charAt(0) == '+' && Character.isDigit(contact.charAt(1))) {
            contactIsEmail = false;
            valid = true;
            validMSISDN = true;
        }
        if (contact.indexOf('@') != -1) {
            contactIsEmail = true;
            valid = true;
            validEmail = true;
        }
        if (!valid) {
            return StringTable.get(37);
        }

        if (validEmail) {
            valid = false;
            String address = stripWhitespace(contact.trim()), localPart, domain;
            int idx, idx2;
            if (address.indexOf(' ') != -1) {
                valid = false;
            } else if ((idx = address.indexOf('@')) == -1) {
                valid = false;
            } else if (address.lastIndexOf('@') != idx) {
                valid = false;
            } else if ((localPart = address.substring(0, idx)).length() == 0) {
                valid = false;
            } else if (localPart.length() > 64 || address.length() > 50) {
                valid = false;
            } else if ((domain = address.substring(idx + 1)).length() == 0) {
                valid = false;
            } else if (domain.length() > 255) {
                valid = false;
            } else if ((idx2 = domain.lastIndexOf('.')) == -1) {
                valid = false;
            } else if (idx2 >= domain.length() - 1) {
                valid = false;
            } else if (domain.indexOf('.') == 0) {
                valid = false;
            } else if (localPart.lastIndexOf('.') == localPart.length() - 1) {
                valid = false;
            } else if (localPart.indexOf('.') == 0) {
                valid = false;
            } else {
                valid = true;
            }

            if (!valid) {
                return StringTable.get(69);
            }
        }

        if (validMSISDN) {
            /**
             * Only digits and spaces may follow the '+'; spaces are removed and
             * the length is checked
             */
            StringBuffer buffer = new StringBuffer(stripWhitespace(contact.trim()));
            valid = true;
            int idx = 1;
            while (idx < buffer.length()) {
                char current = buffer.charAt(idx);
                if (Character.isDigit(current)) {
                    idx++;
                } else if (current == ' ') {
                    buffer.deleteCharAt(idx);
                } else {
                    valid = false;
                    break;
                }
            }
            if (valid) {
                if (buffer.charAt(0) != '+' || buffer.length() < 9 || buffer.length() > 18) {
                    valid = false;
                } else {
                    settings.putString("signup_contact", buffer.toString(), 1);
                }
            }
            if (!valid) {
                return StringTable.get(103);
            }
        }

        contactValid = true;
        return null;
    }

    public final void setSignupCaptcha(String captcha) {
        settings.putString("signup_captcha", captcha, 1);
    }

    public final void setCaptchaImage(Image image) {
        captchaImage = image;
    }

    /**
     * Boolean settings are stored as the integers 1 and 0.
     */
    private void setFlag(String key, boolean value) {
        settings.putInt(key, value ? 1 : 0, 1);
    }

    private boolean getFlag(String key) {
        return settings.getInt(key, 1) == 1;
    }

    /**
     * @return whether the new state is 'TRUE'
     */
    public final boolean toggleUserAgree() {
        boolean agree = getFlag("user_agree");
        setFlag("user_agree", !agree);
        return !agree;
    }

    public final boolean isUserAgreed() {
        return getFlag("user_agree");
    }

    /**
     * @return whether the new state is 'TRUE'
     */
    public final boolean togglePromotional() {
        boolean promotional = getFlag("accept_promotional");
        setFlag("accept_promotional", !promotional);
        return !promotional;
    }

    public final boolean isPromotionalAccepted() {
        return getFlag("accept_promotional");
    }

    public final void setWebsiteExit(boolean value) {
        setFlag("website_exit", value);
    }

    public final boolean isWebsiteExit() {
        return getFlag("website_exit");
    }

    public final void setNetworkError(boolean value) {
        setFlag("network_error", value);
    }

    public final boolean hasNetworkError() {
        return getFlag("network_error");
    }

    public final void setSignupSuccess(boolean value) {
        setFlag("signup_success", value);
    }

    public final boolean isSignupSuccess() {
        return getFlag("signup_success");
    }

    public final void setSignupServiceError(boolean value) {
        setFlag("signup_service_error", value);
    }

    public final boolean hasSignupServiceError() {
        return getFlag("signup_service_error");
    }

    public final void setUploadError(boolean value) {
        setFlag("upload_error", value);
    }

    public final boolean hasUploadError() {
        return getFlag("upload_error");
    }

    public final void setTerms(String value) {
        settings.putString("terms", value, 1);
    }

    public final String getTerms() {
        return settings.getString("terms", 1);
    }

    /**
     * Helper for comment wall presentation.
     */
    private static String formatTimeAgo(long time) {

        long now = (new Date()).getTime();
        long delta = (now - time) / 1000;

        if (delta < 0) {
            return DateFormatter.formatDate(33, new Date(time));
        } else if (delta < 60) {
            return StringTable.get(30);
        } else if (delta < 2 * 60) {
            return StringTable.get(32);
        } else if (delta < 60 * 60) {
            return StringTable.format(35, new String[]{"" + delta / 60});
        } else if (delta < 2 * 60 * 60) {
            return StringTable.get(31);
        } else if (delta < 24 * 60 * 60) {
            return StringTable.format(34, new String[]{"" + delta / (60 * 60)});
        } else {
            return DateFormatter.formatDate(33, new Date(time));
        }
    }

    /**
     * Removes tabs and line breaks.
     */
    private static String stripWhitespace(String value) {

        StringBuffer buffer = new StringBuffer(value.length());

        for (int idx = 0; idx < value.length(); idx++) {
            switch (value.charAt(idx)) {
                case '\n':
                case '\r':
                case '\t':
                    continue;
                default:
                    break;
            }
            buffer.append(value.charAt(idx));
        }

        return buffer.toString();
    }

    /**
     * Loads the shared images, the drafts and the channel list.
     */
    final void loadResources() {

        Log.trace();

        FileBrowser.loadResources();

        if (oviButtonImage == null) {

            int width = BaseCanvas.screenWidth;

            /**
             * Waits until the screen height is known
             */
            int height = BaseCanvas.screenHeight;
            while (height == -1) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }
                height = BaseCanvas.screenHeight;
            }
            
            oviButtonImage = loadImage("/ovi_button_1.png", width);
            oviButtonPressedImage = loadImage("/ovi_button_2.png", width);
            lockImage = loadImage("/lock.png", width);
            circleImage = loadImage("/o.png", width);
            crossImage = loadImage("/x.png", width);
            smallFolderImage = loadImage("/smallfolder.png", width);
            folderImage = loadImage("/folder.png", width);
            oviLogoImage = loadImage("/ovi_logo.png", width);
        }

        if (settings != null && fileStore != null) {
            Log.trace();
            loadDrafts();
            Log.trace();
            loadChannelList();
        }
        Log.trace();
    }

    private void loadChannelList(){
        new StringBuffer().append("=> OviModel.loadChannelList").
              append(" - settings==null ? ")
              .append(settings == null).toString();
        Log.trace();
        if (settings != null){
            if (channelList == null) {
                channelList = new ChannelList();
            }
            String user = settings.getString("username", 0).toLowerCase();
            String fileName = user+"_"+"channels.txt";
            channelList.load(fileStore, fileName);
        }
        Log.trace();
    }

    /**
     * Loads the "/big" variant for wide screens and the "/small" variant for narrow ones,
     * falling back to the plain resource.
     */
    public static Image loadImage(String path, int width) {

        boolean big = width > 280;
        boolean small = width < 180;

        String variant = path;
        if (big) {
            variant = "/big" + path;
            try {
                return Image.createImage(variant);
            } catch (IOException ex) {}
        } else if (small) {
            variant = "/small" + path;
            try {
                return Image.createImage(variant);
            } catch (IOException ex) {}
        }

        try {
            return Image.createImage(path);
        } catch (IOException ex) {
            throw new IllegalArgumentException(
                    "Image: '" + path + "' not found");
        }
    }

    private void reopenFileStore(){
        try{
            fileStore.reopenStores();
        }catch (IOException e){
        }
    }
    public final void saveAll(){
        saveDataCounter();
        reopenFileStore();
    }

    /**
     * Resets the data counter.
     */
    public final void resetDataCounter() {
        service.resetStats();
    }

    public final void createAuthSession(String baseUrl, String clientId, String clientSecret, String serviceName, String realm, ViewCallbacks display, String mobileCountryCode, String language) {
        AuthSession.getOrCreate(baseUrl, clientId, clientSecret, serviceName, realm, service, display, mobileCountryCode, language);
    }
}
