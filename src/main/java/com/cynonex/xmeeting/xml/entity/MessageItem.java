/*
 * Holds one chat message: the table name, column keys and CREATE statement for the database table
 * that stores messages, plus a mutable bean whose fields mirror those columns. The static helpers
 * parse share messages of the form "Share Image [ name size ] link" or "Share File [ name size ]
 * link" into a FileEntity. getFileEntity cuts out the name, size and link, rebuilds the link
 * through parseUrl onto a base address that HttpMange reports, and for file shares turns the
 * extension into a numeric type with getFileType. The instance members are plain getters and
 * setters, except getName, which falls back to the SIP number.
 */
package com.cynonex.xmeeting.xml.entity;

import android.content.Context;
import android.text.TextUtils;

import app.common.Logger;
import app.util.AppLog;

import com.cynonex.xmeeting.network.HttpMange;

import chat.ChatType;

import java.net.MalformedURLException;
import java.net.URL;

public class MessageItem {
    public static final String TABLE_NAME = "ipvideotalk_msg";

    public static final String KEY_ID = "_id";
    public static final String KEY_MSG_TYPE = "msg_type";
    public static final String KEY_SIPNUMBER = "sip_number";
    public static final String KEY_NAME = "name";
    public static final String KEY_TIME = "time";
    public static final String KEY_MSG_ISCOME = "iscome";
    public static final String KEY_MSG_TO_ALL = "isToAll";
    public static final String KEY_MSG_CONTENT = "message";
    public static final String KEY_NEW = "isnew";
    public static final String KEY_WEB_FILE_PATH = "web_file_path";
    public static final String KEY_MSG_SUCCESS = "send_success";
    public static final String KEY_MSG_ISDELETE = "isDelete";
    public static final String KEY_MSG_NUMBER = "participant_number";
    public static final String KEY_MSG_ANONYMOUS = "anonymous_number";
    public static final String KEY_MSG_FILE_PATH = "file_path";
    public static final String KEY_MSG_FILE_SIZE = "file_size";
    public static final String KEY_FILE_NAME = "file_name";

    /**
     * Send states held in mSendState; items start at STATUS_LOADING.
     */
    public static final int STATUS_SEND_SIP_SUCCESS = 1;
    public static final int STATUS_SEND_WEB_SUCCESS = 2;
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_LOADING = -1;

    /**
     * Column names come from the KEY_ constants, so renaming a constant renames the column. IF NOT
     * EXISTS makes running this again harmless, but a table that already exists keeps its old
     * columns.
     */
    public static final String CREATE_DB_SQL = "CREATE table IF NOT EXISTS " + TABLE_NAME
            + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_MSG_TYPE + " INTEGER,"
            + KEY_SIPNUMBER + " TEXT," + KEY_NAME + " TEXT," + KEY_TIME + " TEXT,"
            + KEY_MSG_ISCOME + " INTEGER ," + KEY_MSG_TO_ALL + " INTEGER," + KEY_MSG_CONTENT
            + " TEXT," + KEY_NEW + " TEXT," + KEY_WEB_FILE_PATH + " TEXT ," + KEY_MSG_SUCCESS
            + " INTEGER," + KEY_MSG_ISDELETE + " INTEGER," + KEY_MSG_ANONYMOUS + " INTEGER,"
            + KEY_MSG_FILE_PATH + " TEXT," + KEY_MSG_FILE_SIZE + " TEXT," + KEY_FILE_NAME
            + " TEXT," + KEY_MSG_NUMBER + " INTEGER);";

    public static final String TAG = "MessageItem";
    private int mMsgType;
    private String mSipNumber;
    private String mDisplayName;
    private long mTime;
    private String mMessage;
    /**
     * Defaults to true; only the no-argument constructor keeps this default, since both full
     * constructors assign it.
     */
    private boolean isComMeg = true;
    private int mISNew;
    private String mWebFilePath;
    private ChatType mChatType;

    /**
     * Both full constructors overwrite this with their msgSend argument, so STATUS_LOADING
     * survives only through the no-argument constructor.
     */
    private int mSendState = STATUS_LOADING;
    /**
     * Stays -1 unless the id constructor or setId assigns it.
     */
    private int mId = -1;
    private boolean mISMsgDelete = false;
    private int mNumber = 0;
    private int mAnonymous = 0;
    private String mLocalPath = null;
    /**
     * These empty defaults apply only to the no-argument constructor; the full constructors store
     * whatever they are given, null included.
     */
    private String mFileSize = "";
    private String mFileName = "";

    public MessageItem(int id, int msgFlag, String sipNumber, String displayName, long time,
            String message, boolean isComMeg, ChatType mChatType, int isNew,
            String webFilePath, int msgSend, boolean msgDelete, int msgNumber,
            int anonymous, String filePath, String fileSize, String fileName) {
        // Same as the constructor below, but it also takes the _id value.
        mId = id;
        mMsgType = msgFlag;
        mDisplayName = displayName;
        mTime = time;
        mMessage = message;
        this.isComMeg = isComMeg;
        mISNew = isNew;
        mWebFilePath = webFilePath;
        this.mChatType = mChatType;
        mSipNumber = sipNumber;
        mSendState = msgSend;
        mISMsgDelete = msgDelete;
        mNumber = msgNumber;
        mAnonymous = anonymous;
        mLocalPath = filePath;
        this.mFileSize = fileSize;
        this.mFileName = fileName;
    }

    public MessageItem(int flag, String sipNumber, String displayName, long time, String message,
            boolean isComMeg, ChatType chatType, int isNew, String webFilePath,
            int msgSend, boolean msgDelete, int msgNumber, int anonymous, String filePath, String fileSize, String fileName) {
        // Leaves mId at -1 and assigns every other field, exactly as the id constructor does.
        mMsgType = flag;
        mDisplayName = displayName;
        mTime = time;
        mMessage = message;
        this.isComMeg = isComMeg;
        mISNew = isNew;
        mWebFilePath = webFilePath;
        this.mChatType = chatType;
        mSipNumber = sipNumber;
        mSendState = msgSend;
        mISMsgDelete = msgDelete;
        mNumber = msgNumber;
        mAnonymous = anonymous;
        mLocalPath = filePath;
        this.mFileSize = fileSize;
        this.mFileName = fileName;
    }

    /**
     * Result of getFileEntity. fileType stays 1 when the message is not a share message.
     */
    public static class FileEntity {
        public int fileType = 1;
        public String filePath;
        public String fileName;
        public String fileSize;

    }

    /**
     * @param message:
     *        Share Image [ Screen.jpg 174.3KB ] http://203.0.113.5:8088/sharing/0f1a7926-553f-5821-168c-590794766b4ag
     *        Share File [ Screen.mp3 4.3MB ] http://203.0.113.5:8088/sharing/0f1a7926-78h8-590794766b4ag
     * @return the parsed file entity
     */
    public static FileEntity getFileEntity(String message, Context context) {
        // message must be non-null, because startsWith is called on it directly.
        FileEntity entity = new FileEntity();
        // The whole message stands as filePath, so a message that is not a share comes back
        // unchanged, with fileName and fileSize left null.
        entity.filePath = message;
        // The prefix and the " ] http" marker must both be present; otherwise the message stays
        // type 1.
        if (message.startsWith("Share Image [ ") && message.contains(" ] http")) {
            //image
            entity.fileType = 2;
        } else if (message.startsWith("Share File [ ") && message.contains(" ] http")) {
            //file
            entity.fileType = 3;
        }

        if (1 != entity.fileType) {
            //Share Image [ Screen.jpg 174.3KB ] http://203.0.113.5:8088/sharing/0f1a7926-553f-5821-168c-590794766b4ag
            //Share File [ Screen.mp3 4.3MB ] http://203.0.113.5:8088/sharing/0f1a7926-78h8-590794766b4ag
            String share = message.substring(message.indexOf("[") + 2, message.indexOf("]") - 1);
            // share is the text between "[ " and " ]": the +2 skips the bracket and its space, and
            // the -1 drops the space before "]", e.g. "Screen.jpg 174.3KB". The last space splits
            // name from size, so in "my file.doc 3KB" the name keeps its inner space and comes out
            // as "my file.doc".
            int spacePos = share.lastIndexOf(" ");
            AppLog.infoFormat(TAG, "share name: %s, index: %d", share, spacePos);
            // The link is everything after the last "]", including the leading space, and parseUrl
            // moves its path onto the configured base.
            entity.filePath = parseUrl(message.substring(message.lastIndexOf("]") + 1), context);
            // Without a space there is no size: the whole text is the name.
            if (spacePos >= 0) {
                entity.fileName = share.substring(0, spacePos);
            } else {
                entity.fileName = share;
            }

            // A size is cut only when at least two characters follow the last space; otherwise
            // fileSize stays null.
            if (spacePos >= 0 && spacePos + 2 < share.length()) {
                entity.fileSize = share.substring(spacePos + 2, share.length() - 1);
            }

            AppLog.infoFormat(TAG, "file name: %s, path: %s, size: %s", entity.fileName, entity.filePath, entity.fileSize);
            // Image shares keep type 2; file shares swap 3 for the type their extension gives.
            if (2 != entity.fileType) {
                entity.fileType = getFileType(entity.fileName);
            }
        }
        return entity;
    }

    /**
     * fileName must be non-null. A name without a dot maps to 3.
     */
    public static int getFileType(String fileName) {
        if (!fileName.contains(".")) return 3;
        // The suffix is taken from the last dot and lowercased, so "Q3.Report.XLSX" yields ".xlsx"
        // and returns 7.
        final String suffix = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
        AppLog.infoFormat(TAG, "suffix: %s", suffix);
        if (".txt".equals(suffix))
            return 9;
        else if (".doc".equals(suffix) || ".docx".equals(suffix))
            return 5;
        else if (".ppt".equals(suffix))
            return 8;
        else if (".pdf".equals(suffix))
            return 6;
        else if (".xls".equals(suffix) || ".xlsx".equals(suffix)) {
            return 7;
        }
        // Any suffix not listed above falls back to 3, the same as a name without a dot.
        return 3;
    }

    /**
     * Keeps only the path of url and puts it on a new base, so the host, port, query and fragment
     * of the incoming link are dropped. With base B and path "/sharing/x", the result is B
     * followed by "/sharing/x".
     */
    public static String parseUrl(String url, Context context) {
        try {
            URL urlTemp = new URL(url);
            // A non-empty WebRTC address takes priority; the API domain is used only when it is
            // null or empty.
            String webrtcUrl = HttpMange.instance(context).getWebrtcUrl();
            if (!TextUtils.isEmpty(webrtcUrl))
                url = webrtcUrl + urlTemp.getPath();
            else
                url = HttpMange.instance(context).getAPIDomain() + urlTemp.getPath();
        } catch (MalformedURLException e) {
            // A link that cannot be parsed is returned as it was passed in.
            Logger.debug("parseUrl MalformedURLException: " + e);
        }
        return url;
    }

    /**
     * Keeps every field default: mId -1, mSendState STATUS_LOADING, isComMeg true.
     */
    public MessageItem() {}

    public int getAnonymous() {
        return mAnonymous;
    }

    public ChatType getChatType() {
        return mChatType;
    }

    public long getDate() {
        return mTime;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public int getId() {
        return mId;
    }

    public int getIsNew() {
        return mISNew;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public String getName() {
        // A null or empty display name falls back to the SIP number, which can itself be null.
        if (TextUtils.isEmpty(mDisplayName)) {
            return mSipNumber;
        }
        return mDisplayName;
    }

    public int getNumber() {
        return mNumber;
    }

    public int getSendState() {
        return mSendState;
    }

    public String getSipNumber() {
        return mSipNumber;
    }

    public String getWebFilePath() {
        return mWebFilePath;
    }

    public boolean isComMeg() {
        return isComMeg;
    }

    public boolean isMsgDelete() {
        return mISMsgDelete;
    }

    public void setAnonymous(int anonymous) {
        mAnonymous = anonymous;
    }

    public void setChatType(ChatType chatType) {
        this.mChatType = chatType;
    }

    public void setComMeg(boolean isComMeg) {
        this.isComMeg = isComMeg;
    }

    public void setDate(long time) {
        mTime = time;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.mFileSize = fileSize;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setIsNew(int isNew) {
        mISNew = isNew;
    }

    public void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setMsgDelete(boolean isMsgDelete) {
        this.mISMsgDelete = isMsgDelete;
    }

    public void setMsgType(int msgFlag) {
        this.mMsgType = msgFlag;
    }

    /**
     * Setting null or "" here makes getName return the SIP number instead.
     */
    public void setName(String name) {
        mDisplayName = name;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    /**
     * Expected to be one of the STATUS_ constants; nothing here checks the value.
     */
    public void setSendState(int sendState) {
        mSendState = sendState;
    }

    public void setSipNumber(String sipNumber) {
        this.mSipNumber = sipNumber;
    }

    public void setWebFilePath(String webFilePath) {
        this.mWebFilePath = webFilePath;
    }

    @Override
    public String toString() {
        // Lists every instance field; getName's fallback is not applied, so mDisplayName shows
        // raw.
        return "MessageItem [mMsgType=" + mMsgType + ", mSipNumber=" + mSipNumber
                + ", mDisplayName=" + mDisplayName + ", mTime=" + mTime + ", mMessage=" + mMessage
                + ", isComMeg=" + isComMeg + ", mISNew=" + mISNew + ", mWebFilePath="
                + mWebFilePath + ", mChatType=" + mChatType + ", mSendState=" + mSendState + ", mId="
                + mId + ", mISMsgDelete=" + mISMsgDelete + ", mNumber=" + mNumber + ", mAnonymous="
                + mAnonymous + ", mLocalPath=" + mLocalPath + ", mFileSize=" + mFileSize
                + ", mFileName=" + mFileName + "]";
    }

}
