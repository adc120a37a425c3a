package com.evlevia.component.download;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Entry point for downloads: queues a DownloadTransaction and starts TranscationService to run
 * it.
 */
public class MDownloadManager {
    // every download runs in the one TranscationService
    private static final int DOWNLOAD_SERVICE_ID = 1;
    private static final AtomicLong sNextId = new AtomicLong(0);

    /**
     * Starts TranscationService so that transactions already queued are processed.
     */
    public static void startApp(Context ctx) {
        ctx.startService(new Intent(ctx, TranscationService.class));
    }

    /**
     * Queues a download of url and starts the service. value1..value8 and text1..text4 go to
     * setAdReportInfo unchanged. Returns the queued transaction.
     */
    public static Transaction enqueue(Context ctx, String url, String fileType, String title, int netFlag,
            int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8,
            String text1, String text2, String text3, String text4) {
        Transaction transaction = new DownloadTransaction(ctx.getApplicationContext(), DOWNLOAD_SERVICE_ID,
                sNextId.incrementAndGet(), url, fileType, title, netFlag);
        transaction.setAdReportInfo(value1, value2, value3, value4, value5, value6, value7, value8, text1, text2,
                text3, text4);
        TranscationService.addTransaction(transaction);
        startApp(ctx);
        return transaction;
    }
}
