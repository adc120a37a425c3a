package com.evlevia.component.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.stat.ReportEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads one URL into the public download folder. The data is written to
 * "&lt;file&gt;_temp" first and renamed to the final name only when it is complete.
 */
public class DownloadTransaction extends Transaction {
    private static final String TAG = "DownloadTransaction";
    private static final String TEMP_SUFFIX = "_temp";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int BUFFER_SIZE = 8192;

    private volatile String mUrl;
    private final String mFileType;
    private final String mTitle;
    private final int mNetFlag;
    private volatile int mProgress = 0;

    // report fields, see setAdReportInfo
    private int mSpaceId;
    private int mContentId;
    private int mPayType;
    private int mProviderId;
    private int mCustomerId;
    private int mAppId;
    private int mSchedualId;
    private int mFrame;
    private String mReportAppId;
    private String mReportAppKey;
    private String mReportVersion;
    private String mReportUserId;

    /**
     * netFlag tells which network the download was accepted on (2 Wi-Fi, 1 mobile).
     */
    public DownloadTransaction(Context context, int serviceId, long id, String url, String fileType, String title,
            int netFlag) {
        super(context, serviceId, id);
        this.mUrl = url;
        this.mFileType = fileType;
        this.mTitle = title;
        this.mNetFlag = netFlag;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public String getFileType() {
        return this.mFileType;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public int getNetFlag() {
        return this.mNetFlag;
    }

    @Override
    public int getProgress() {
        return this.mProgress;
    }

    @Override
    public int getType() {
        return DOWNLOAD_TRANSACTION;
    }

    /**
     * value1..value8 are space, content, pay type, provider, customer, app, schedule and frame
     * ids; text1..text4 are appid, appkey, sdk version and user id.
     */
    @Override
    public void setAdReportInfo(int value1, int value2, int value3, int value4, int value5, int value6, int value7,
            int value8, String text1, String text2, String text3, String text4) {
        this.mSpaceId = value1;
        this.mContentId = value2;
        this.mPayType = value3;
        this.mProviderId = value4;
        this.mCustomerId = value5;
        this.mAppId = value6;
        this.mSchedualId = value7;
        this.mFrame = value8;
        this.mReportAppId = text1;
        this.mReportAppKey = text2;
        this.mReportVersion = text3;
        this.mReportUserId = text4;
    }

    /**
     * The ADItem sent with the download report, built from the fields of setAdReportInfo.
     */
    public ADItem getReportItem() {
        ADItem item = new ADItem();
        item.iSpaceId = this.mSpaceId;
        item.contentId = this.mContentId;
        item.iPayType = this.mPayType;
        item.iProviderId = this.mProviderId;
        item.iCustomerId = this.mCustomerId;
        item.iAppId = this.mAppId;
        item.iSchedualId = this.mSchedualId;
        item.iFrame = this.mFrame;
        item.iUserId = this.mReportUserId == null ? "" : this.mReportUserId;
        return item;
    }

    /**
     * The file the download ends in: the title, or else the URL's last path segment, with "." and
     * the file type appended unless the name already ends with it.
     */
    public File getTargetFile() {
        String name = sanitize(this.mTitle);
        if (TextUtils.isEmpty(name) && this.mUrl != null) {
            name = sanitize(Uri.parse(this.mUrl).getLastPathSegment());
        }
        if (TextUtils.isEmpty(name)) {
            name = "download_" + this.mId;
        }
        if (!TextUtils.isEmpty(this.mFileType) && !name.toLowerCase().endsWith("." + this.mFileType.toLowerCase())) {
            name = name + "." + this.mFileType;
        }
        return new File(getDownloadDir(), name);
    }

    /**
     * Runs the download on the calling thread; it must not be the main thread. Does nothing when
     * the transaction is already running or has finished (see reStart).
     */
    @Override
    public void process() {
        synchronized (this) {
            if (this.isRunning || this.mTransactionState.getState() != TransactionState.INITIALIZED) {
                return;
            }
            this.isRunning = true;
            this.mProgress = 0;
            this.mTransactionState.setState(TransactionState.RUNNING);
        }

        File target = null;
        try {
            target = download();
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + this.mUrl, e);
        } catch (RuntimeException e) {
            Log.w(TAG, "download failed: " + this.mUrl, e);
        }
        if (target == null) {
            makeFailure();
            return;
        }

        this.mTransactionState.setFilePath(target.getAbsolutePath());
        this.mTransactionState.setState(TransactionState.SUCCESS);
        this.isRunning = false;
        report();
        notifyUpdate();
    }

    /**
     * Marks the transaction FAILED and tells its observers.
     */
    @Override
    public void makeFailure() {
        this.mTransactionState.setState(TransactionState.FAILED);
        this.isRunning = false;
        notifyUpdate();
    }

    /**
     * Puts a finished transaction back to INITIALIZED so process() downloads again. A running
     * transaction is left alone.
     */
    @Override
    public synchronized void reStart() {
        if (this.isRunning) {
            return;
        }
        this.isCancel = false;
        this.mProgress = 0;
        this.mTransactionState.setFilePath(null);
        this.mTransactionState.setState(TransactionState.INITIALIZED);
    }

    /**
     * Returns the complete file, or null when the download failed or was cancelled.
     */
    private File download() throws IOException {
        if (this.isCancel) {
            return null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(this.mUrl).openConnection();
        File temp = null;
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + code + " for " + this.mUrl);
                return null;
            }
            // a followed redirect changes the address the file really comes from
            String finalUrl = conn.getURL().toString();
            if (!finalUrl.equals(this.mUrl)) {
                this.mUrl = finalUrl;
                notifyUrlChange();
            }

            File target = getTargetFile();
            File dir = target.getParentFile();
            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                Log.w(TAG, "cannot create download folder " + dir);
                return null;
            }
            temp = new File(dir, target.getName() + TEMP_SUFFIX);
            long total = conn.getContentLength();
            long done = 0;
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (this.isCancel) {
                    return null;
                }
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    updateProgress((int) (done * 100 / total));
                }
            }
            out.close();
            out = null;
            if (this.isCancel || (total > 0 && done != total)) {
                return null;
            }
            if (target.exists() && !target.delete()) {
                return null;
            }
            if (!temp.renameTo(target)) {
                return null;
            }
            complete = true;
            updateProgress(100);
            return target;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            conn.disconnect();
            if (!complete && temp != null) {
                temp.delete();
            }
        }
    }

    private void updateProgress(int progress) {
        // observers hear of each whole percent only once
        if (progress > this.mProgress) {
            this.mProgress = Math.min(progress, 100);
            notifyProgress(this.mProgress);
        }
    }

    private void report() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("aditem", getReportItem());
        map.put("logType", ReportEvent.TYPE_AD_DOWNLOAD);
        ReportEvent.upload(this.mContext, map);
    }

    private static File getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private static String sanitize(String name) {
        if (name == null) {
            return "";
        }
        // characters a file name cannot hold become "_"; leading dots would hide the file
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim().replaceAll("^\\.+", "");
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with a stream that failed to close
        }
    }
}
