package com.tencent.adsdk.request;

/**
 * Told the outcome of an HttpRequestManager request, on the request's own thread.
 */
public interface IHttpRequestListener {

    void onSuccess(byte[] netContent, int statusCode, int what);

    void onFailure(String errorContent, int statusCode, int what);
}
