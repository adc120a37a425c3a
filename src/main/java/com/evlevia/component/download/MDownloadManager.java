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
     * Queues a download of url and starts the service. The ad's ids and texts go to
     * setAdReportInfo unchanged. Returns the queued transaction.
     */
    public static Transaction enqueue(Context ctx, String url, String fileType, String title, int netFlag,
            int iSpaceId, int iContentId, int iPayType, int iProviderId, int iCustomerId, int iAppId, int iScheduleId, int iFrame,
            String sAppId, String sAppKey, String sVersion, String sUserId) {
        Transaction transaction = new DownloadTransaction(ctx.getApplicationContext(), DOWNLOAD_SERVICE_ID,
                sNextId.incrementAndGet(), url, fileType, title, netFlag);
        transaction.setAdReportInfo(iSpaceId, iContentId, iPayType, iProviderId, iCustomerId, iAppId, iScheduleId, iFrame, sAppId, sAppKey,
                sVersion, sUserId);
        TranscationService.addTransaction(transaction);
        startApp(ctx);
        return transaction;
    }
}
