package com.tencent.adsdk.request;

import com.google.protobuf.MessageLite;
import com.tencent.adsdk.tool.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts protobuf messages over HTTP on a background thread and tells the listener the outcome.
 */
public class HttpRequestManager {

    private final IHttpRequestListener mListener;

    public HttpRequestManager(IHttpRequestListener listener) {
        mListener = listener;
    }

    /**
     * POSTs the message's bytes to url. Status 200 hands the body to onSuccess; any other status
     * or a transport error goes to onFailure, with status -1 when no answer came. The what
     * argument of both callbacks is 0.
     */
    public void postTextAsync(final String url, final MessageLite message, final int timeoutMs) {
        new Thread() {
            @Override
            public void run() {
                post(url, message.toByteArray(), timeoutMs);
            }
        }.start();
    }

    private void post(String url, byte[] body, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                mListener.onSuccess(readAll(conn.getInputStream()), status, 0);
            } else {
                mListener.onFailure("HTTP status " + status, status, 0);
            }
        } catch (IOException e) {
            Logger.e("HttpRequestManager post " + url + " failed: " + e);
            mListener.onFailure(String.valueOf(e), -1, 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
