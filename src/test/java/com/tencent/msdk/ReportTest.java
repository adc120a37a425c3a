/*
 * Checks which ad show and click reports reach the servers and how UploadLog keeps reports when
 * the upload fails. summary reduces reports to sorted "logtype:contentid" strings, where 1 is a
 * show and 2 a click, so upload order does not matter. cachedReports reads the content blobs of
 * UploadLog's table in _id order. awaitUploads is also used by DownloadTest so that no upload
 * thread outlives a test.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.tencent.adsdk.ad.ADActivity;
import com.tencent.adsdk.ad.ADViewPager;
import com.tencent.adsdk.view.ADPagerAdapter;
import com.tencent.adsdk.view.ADShowResID;
import com.tencent.adsdk.view.WallView;
import com.tencent.msdk.api.eADType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;
import tencent.ieg.mcross.DatabaseHelper;
import tencent.ieg.mcross.McrossReport.AdReport;
import tencent.ieg.mcross.UploadLog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        GameFixture.resetSdk();
        servers = GameFixture.servers();
    }

    @After
    public void tearDown() throws Exception {
        awaitUploads();
        servers.stop();
    }

    /** Waits until no report upload thread is alive: each upload starts one before it returns. */
    static void awaitUploads() throws Exception {
        // Matches UploadLog itself and any nested or anonymous class of it, whose names start with
        // UploadLog's name.
        GameFixture.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(UploadLog.class.getName())));
    }

    private static String summary(List<AdReport> reports) {
        List<String> lines = new ArrayList<String>();
        for (AdReport r : reports) {
            lines.add(r.getUintLogtype() + ":" + r.getUintIcontentid());
        }
        // For example, two clicks on ad 1501 and its show give [1:1501, 2:1501, 2:1501] whatever
        // order they arrived in.
        Collections.sort(lines);
        return lines.toString();
    }

    private static ADViewPager pausePager() {
        return ShadowDialog.getLatestDialog().findViewById(
                ADShowResID.getIdAdViewPager(ShadowDialog.getLatestDialog().getContext()));
    }

    private static View wallImage(Activity game, int row) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(ADShowResID.getIdAdWallListView(game));
        return list.getChildAt(row).findViewById(ADShowResID.getIdWallImageView(game));
    }

    private static List<byte[]> cachedReports(Activity game) {
        DatabaseHelper helper = new DatabaseHelper(game, UploadLog.sDatabaseName);
        // Ordering by _id gives insertion order.
        Cursor cursor = helper.getReadableDatabase().query(UploadLog.sTableName,
                new String[] {"content"}, null, null, null, null, "_id");
        List<byte[]> rows = new ArrayList<byte[]>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getBlob(0));
        }
        cursor.close();
        helper.close();
        return rows;
    }

    @Test
    public void pagerReportsAnAdsShowAndClickOnlyOnce() throws Exception {
        GameFixture.startAndFetch();
        Mcross.getInstance().showAD(eADType.Type_Pause);
        awaitUploads();
        ADViewPager pager = pausePager();
        View page = pager.getChildAt(0);

        page.performClick();
        awaitUploads();
        // The second click and a repeated show report for the current page add nothing: the
        // summary still holds one show and one click.
        page.performClick();
        ((ADPagerAdapter) pager.getAdapter()).reportADShowEvent(pager.getCurrentItem());
        awaitUploads();

        List<AdReport> reports = servers.reports();
        assertEquals("[1:1201, 2:1201]", summary(reports));
        // reports is unsorted here, and the waits between steps make index 1 the click.
        assertEquals(2201, reports.get(1).getUintIscheduleid());
        assertEquals(2, reports.get(1).getUintIspacetype());
        assertEquals("player-1", reports.get(1).getStrOpenid().toStringUtf8());
    }

    @Test
    public void aFullScreenShowCarriesTheAdsScheduleAndPlanFrameAndExtend() throws Exception {
        Activity game = GameFixture.startAndFetch();
        Mcross.getInstance().showFullScreenAD(3000);
        // The show report is only made once ADActivity is built from the started Intent.
        Robolectric.buildActivity(ADActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        awaitUploads();

        AdReport show = servers.reports().get(0);
        assertEquals("[1:1401]", summary(List.of(show)));
        assertEquals(2401, show.getUintIscheduleid());
        assertEquals(4, show.getUintIspacetype());
        assertEquals(2, show.getUintIplan());
        assertEquals(3, show.getUintIframe());
        assertEquals("home-extend", show.getStrSextend().toStringUtf8());
    }

    @Test
    public void wallReportsEveryShowAndEveryClick() throws Exception {
        Activity game = GameFixture.startAndFetch();
        new WallView(game).show();
        awaitUploads();
        View first = wallImage(game, 0);

        first.performClick();
        awaitUploads();
        first.performClick();
        awaitUploads();

        // The wall reports each of its two ads' shows and both clicks on the first image, unlike
        // the pager.
        assertEquals("[1:1501, 1:1502, 2:1501, 2:1501]", summary(servers.reports()));
    }

    @Test
    public void reportsMadeWhileTheServerIsDownAreKeptAndSentWithTheNextOne() throws Exception {
        Activity game = GameFixture.startAndFetch();
        // Servers are down for the show, so both show reports stay in the cache.
        servers.stop();
        new WallView(game).show();
        awaitUploads();
        List<AdReport> kept = new ArrayList<AdReport>();
        for (byte[] row : cachedReports(game)) {
            kept.add(AdReport.parseFrom(row));
        }
        assertEquals("[1:1501, 1:1502]", summary(kept));

        servers = GameFixture.servers();
        wallImage(game, 0).performClick();
        awaitUploads();

        assertEquals("[1:1501, 1:1502, 2:1501]", summary(servers.reports()));
        // The next upload after the restart sends the cached reports with the new click and
        // empties the cache.
        assertEquals(0, cachedReports(game).size());
    }

    @Test
    public void aFullCacheReplacesItsOldestRow() throws Exception {
        Activity game = GameFixture.startAndFetch();
        DatabaseHelper helper = new DatabaseHelper(game, UploadLog.sDatabaseName);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Fills the cache with 100 rows: each row's content is its index, and its time is 50
        // except rows 1 and 2, which have 20.
        for (int i = 0; i < 100; i++) {
            ContentValues row = new ContentValues();
            row.put("content", new byte[] {(byte) i});
            row.put("time", i == 1 || i == 2 ? 20 : 50);
            db.insert(UploadLog.sTableName, null, row);
        }
        helper.close();
        servers.stop();

        Mcross.getInstance().showAD(eADType.Type_Pause);
        awaitUploads();

        List<byte[]> kept = cachedReports(game);
        // The cache stays at 100 rows: the new show report takes the place of row 1, the first of
        // the two rows with time 20, while row 0 (time 50) and row 2 (also 20) are untouched.
        assertEquals(100, kept.size());
        assertEquals("[1:1201]", summary(List.of(AdReport.parseFrom(kept.get(1)))));
        assertArrayEquals(new byte[] {0}, kept.get(0));
        assertArrayEquals(new byte[] {2}, kept.get(2));
    }
}
