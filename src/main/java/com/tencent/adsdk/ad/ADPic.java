/*
 * Keeps ad pictures under adsdk/pics on external storage. Each picture's path comes from
 * getLocalFilePathByIdURLHashValue, so checkPicExist, savePic and the keep list built by savePics
 * all agree on one file per content id, URL and hash. savePic skips a picture already present with
 * a matching hash, streams the others into a temp file, checks the MD5 against the hash and only
 * then renames the file into place.
 */
package com.tencent.adsdk.ad;

import android.os.Environment;

import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.HexUtil;
import com.tencent.adsdk.tool.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import tencent.ieg.mcross.MD5Util;

/**
 * The ads' pictures on external storage: one file per (content id, URL, hash), downloaded through
 * a "_temp" file that is renamed once complete.
 */
public class ADPic {

    /**
     * Resolved under the external storage root by getExternalMSDKDir, so every picture sits in
     * this one folder.
     */
    private static final String PIC_DIR = "adsdk" + File.separator + "pics";
    /**
     * Connect and read timeouts in milliseconds; a server that stalls longer raises an
     * IOException, which savePic catches.
     */
    private static final int TIMEOUT = 10000;

    /**
     * The picture folder, created when missing.
     */
    public static File getExternalMSDKDir() {
        // For example, a storage root of /sdcard gives /sdcard/adsdk/pics.
        File dir = new File(Environment.getExternalStorageDirectory(), PIC_DIR);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the folder can't be made, opening the temp
            // file later throws an IOException, which savePic catches.
            dir.mkdirs();
        }
        return dir;
    }

    public static String getLocalFilePathByIdURLHashValue(int contentId, String url, String hashValue) {
        // The hash is part of the name, so a changed picture at the same URL gets a new file
        // instead of overwriting the old one; content id 12 gives "12_" followed by MD5Util.MD5 of
        // url + "#" + hash.
        String name = contentId + "_" + MD5Util.MD5(url + "#" + hashValue);
        return new File(getExternalMSDKDir(), name).getAbsolutePath();
    }

    /**
     * True when the picture's file is there and, if a hash is given, its MD5 equals the hash.
     */
    public static boolean checkPicExist(int contentId, String url, String hashValue) {
        // With an empty URL there is nothing to fetch, so the picture never counts as present.
        if (CommonUtil.ckIsEmpty(url)) {
            return false;
        }
        File file = new File(getLocalFilePathByIdURLHashValue(contentId, url, hashValue));
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            return false;
        }
        // fileMD5 returns "" when the file can't be read, and "" never equals a non-empty hash, so
        // an unreadable file counts as missing.
        return CommonUtil.ckIsEmpty(hashValue) || hashValue.equalsIgnoreCase(fileMD5(file));
    }

    /**
     * Adds the local paths of both pictures to keepList and downloads the missing ones on the
     * calling thread.
     */
    public static void savePics(ADContentInfo info, ArrayList<String> keepList) {
        // Paths are added before any download and whether or not it succeeds, so the list names
        // every file this ad may own.
        keepList.add(getLocalFilePathByIdURLHashValue(info.mcontentId, info.mPicUrl_H, info.mHashValue_H));
        keepList.add(getLocalFilePathByIdURLHashValue(info.mcontentId, info.mPicUrl_V, info.mHashValue_V));
        // Blocks the calling thread for up to two downloads in a row.
        savePic(info.mcontentId, info.mPicUrl_H, info.mHashValue_H);
        savePic(info.mcontentId, info.mPicUrl_V, info.mHashValue_V);
    }

    /**
     * Downloads the missing pictures on a background thread, as it is called on the UI thread.
     */
    public static void savePics(final ADContentInfo info) {
        // The caller gets no handle to this thread and no signal when the downloads end.
        new Thread() {
            @Override
            public void run() {
                savePic(info.mcontentId, info.mPicUrl_H, info.mHashValue_H);
                savePic(info.mcontentId, info.mPicUrl_V, info.mHashValue_V);
            }
        }.start();
    }

    /**
     * Only http(s) URLs are fetched: a URL already swapped for a local path is left alone.
     */
    private static void savePic(int contentId, String url, String hashValue) {
        // Checking first makes repeated calls cheap: a file that is present and matches its hash
        // is never fetched again.
        if (CommonUtil.ckIsEmpty(url) || !url.startsWith("http") || checkPicExist(contentId, url, hashValue)) {
            return;
        }
        File file = new File(getLocalFilePathByIdURLHashValue(contentId, url, hashValue));
        // A partial download never sits under the final name that checkPicExist looks at.
        File temp = new File(file.getAbsolutePath() + "_temp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 leaves no file; the finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("ADPic download " + url + " failed: HTTP " + conn.getResponseCode());
                return;
            }
            InputStream in = conn.getInputStream();
            // FileOutputStream truncates a temp file left by an earlier attempt.
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Closed before hashing and renaming, so fileMD5 reads every byte written.
                out.close();
                in.close();
            }
            // A file that fails the check is deleted so a later call tries again; without a hash
            // the file is accepted as it is.
            if (!CommonUtil.ckIsEmpty(hashValue) && !hashValue.equalsIgnoreCase(fileMD5(temp))) {
                Logger.e("ADPic " + url + " does not match its hash " + hashValue);
                temp.delete();
            } else if (!temp.renameTo(file)) {
                Logger.e("ADPic can not rename " + temp);
            }
        } catch (IOException e) {
            Logger.e("ADPic download " + url + " failed: " + e);
            temp.delete();
        } finally {
            // conn is null only when the URL could not be parsed or the connection could not be
            // opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String fileMD5(File file) {
        try {
            // A missing MD5 algorithm and a read error both give "", so the hash check fails.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Upper-case hex, which is why both comparisons use equalsIgnoreCase.
            return HexUtil.bytes2HexStr(digest.digest());
        } catch (IOException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
