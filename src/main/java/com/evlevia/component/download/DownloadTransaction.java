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
 * "&lt;file&gt;_temp" first and renamed to the final name only when it is complete; the download
 * is then reported with the fields of setAdReportInfo.
 */
public class DownloadTransaction extends Transaction {
    private static final String TAG = "DownloadTransaction";
    private static final int TIMEOUT = 30000;

    private final String mUrl;
    private final String mFileType;
    private final String mTitle;
    private final int mNetFlag;
    private volatile int mProgress = 0;
    private final ADItem mReportItem = new ADItem();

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
     * Of the texts (appid, appkey, sdk version and user id) the report carries only the user id.
     */
    @Override
    public void setAdReportInfo(int iSpaceId, int iContentId, int iPayType, int iProviderId, int iCustomerId, int iAppId, int iScheduleId,
            int iFrame, String sAppId, String sAppKey, String sVersion, String sUserId) {
        mReportItem.iSpaceId = iSpaceId;
        mReportItem.contentId = iContentId;
        mReportItem.iPayType = iPayType;
        mReportItem.iProviderId = iProviderId;
        mReportItem.iCustomerId = iCustomerId;
        mReportItem.iAppId = iAppId;
        mReportItem.iSchedualId = iScheduleId;
        mReportItem.iFrame = iFrame;
        mReportItem.iUserId = sUserId;
    }

    /**
     * Runs the download on the calling thread, which must not be the main thread. Does nothing
     * unless the transaction is new or restarted.
     */
    @Override
    public void process() {
        synchronized (this) {
            if (this.mTransactionState.getState() != TransactionState.INITIALIZED) {
                return;
            }
            this.isRunning = true;
            this.mTransactionState.setState(TransactionState.RUNNING);
        }
        File target = getTargetFile();
        File temp = new File(target.getAbsolutePath() + "_temp");
        try {
            if (download(temp) && temp.renameTo(target)) {
                this.mTransactionState.setFilePath(target.getAbsolutePath());
                this.mTransactionState.setState(TransactionState.SUCCESS);
                this.isRunning = false;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("aditem", mReportItem);
                map.put("logType", ReportEvent.TYPE_AD_DOWNLOAD);
                ReportEvent.upload(this.mContext, map);
                notifyUpdate();
                return;
            }
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + this.mUrl, e);
        }
        temp.delete();
        makeFailure();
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
     * Puts a finished transaction back to INITIALIZED so that process() downloads again.
     */
    @Override
    public synchronized void reStart() {
        if (this.isRunning) {
            return;
        }
        this.isCancel = false;
        this.mProgress = 0;
        this.mTransactionState.setState(TransactionState.INITIALIZED);
    }

    /**
     * The title, or else the URL's last path segment, with "." and the file type appended.
     */
    private File getTargetFile() {
        String name = TextUtils.isEmpty(this.mTitle) ? Uri.parse(this.mUrl).getLastPathSegment() : this.mTitle;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return new File(dir, name + "." + this.mFileType);
    }

    /**
     * Writes the whole body of an HTTP 200 answer to file, telling the observers each new whole
     * percent; false when the answer is another status, is cut short or the transaction is stopped.
     */
    private boolean download(File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(this.mUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + this.mUrl);
                return false;
            }
            long total = conn.getContentLength();
            long done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (this.isCancel) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress > this.mProgress) {
                        this.mProgress = progress;
                        notifyProgress(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return total <= 0 || done == total;
        } finally {
            conn.disconnect();
        }
    }
}
