/*
 * Tests the ad-driven app download under Robolectric, from the trigger to the saved file and the
 * server's report. A download is started by a pause-ad click, a gift-centre link or a direct
 * ADDownLoadManager call, with the network type set through the shadowed ConnectivityManager. It
 * then sits in TranscationService's static pending list until runService drains it. The tests
 * attach an Events observer to follow its states and progress, then check the file and the
 * AdReport the servers received. That pending list and the SDK singletons outlive a test, so setUp
 * clears both.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlevia.component.download.DownloadReceiver;
import com.evlevia.component.download.DownloadTransaction;
import com.evlevia.component.download.MDownloadManager;
import com.evlevia.component.download.Observable;
import com.evlevia.component.download.Observer;
import com.evlevia.component.download.Transaction;
import com.evlevia.component.download.TransactionState;
import com.evlevia.component.download.TranscationService;
import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.ad.ADViewPager;
import com.tencent.adsdk.download.ADDownLoadManager;
import com.tencent.adsdk.stat.ReportEvent;
import com.tencent.adsdk.view.ADShowResID;
import com.tencent.msdk.api.eADType;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;
import tencent.ieg.mcross.McrossReport.AdReport;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The link the fetched pause ad and the gift-centre-free calls use; tests assert a queued
     * transaction carries exactly this URL.
     */
    private static final String APP_URL = "http://dl.example/apps/demo.apk";
    /**
     * The finished download must equal this file byte for byte.
     */
    private static final File APP_FILE = new File("stubs/files/apps/demo.apk");

    /**
     * Reassigned when a test stops and restarts the servers, so tearDown always stops the current
     * instance.
     */
    private StandInServers servers;

    /** What a transaction told its observers: each progress value and the state at each update. */
    private static class Events implements Observer {
        final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        final List<Integer> updates = new CopyOnWriteArrayList<Integer>();

        public void progress(Observable observable, int value) {
            progress.add(value);
        }

        public void update(Observable observable) {
            // Stores the numeric state code, so the lists compare against the TransactionState
            // constants; for example, one successful run leaves [SUCCESS].
            updates.add(observable.getState().getState());
        }

        /**
         * No test checks URL changes, so these are ignored.
         */
        public void urlChange(Observable observable) {
        }
    }

    @Before
    public void setUp() throws Exception {
        GameFixture.resetSdk();
        // Clears the static sPending list so a transaction left by an earlier test is neither
        // drained here nor returned by pending().get(0).
        Field pending = TranscationService.class.getDeclaredField("sPending");
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
        // Downloads need mounted external storage; noNetworkNoStorageOrNoLinkStartsNoDownload
        // switches it to MEDIA_REMOVED to show the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        servers = GameFixture.servers();
    }

    @After
    public void tearDown() throws Exception {
        // Lets any report upload still running finish before its server stops.
        ReportTest.awaitUploads();
        servers.stop();
    }

    private static void setNetwork(Activity game, int type, int subtype) {
        // A negative type means no active network at all (null info); subtype only matters for
        // mobile, for example NETWORK_TYPE_UMTS.
        NetworkInfo info = type < 0 ? null
                : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static void clickPauseAd() {
        Mcross.getInstance().showAD(eADType.Type_Pause);
        // Idling the main looper lets the pause dialog and its pager be built before the latest
        // dialog is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ADViewPager pager = ShadowDialog.getLatestDialog().findViewById(
                ADShowResID.getIdAdViewPager(ShadowDialog.getLatestDialog().getContext()));
        pager.getChildAt(0).performClick();
    }

    private static List<Transaction> pending() {
        return TranscationService.getPendingTransactions();
    }

    private static void runService() {
        // Creates the service and delivers one start command (flags 0, start id 1), which
        // processes the pending transactions; callers then wait for the list to empty.
        Robolectric.buildService(TranscationService.class).create().startCommand(0, 1);
    }

    @Test
    public void aClickOnWifiDownloadsTheAppAtOnceAndReportsTheDownload() throws Exception {
        Activity game = GameFixture.startAndFetch();
        setNetwork(game, ConnectivityManager.TYPE_WIFI, 0);
        clickPauseAd();
        // On Wi-Fi no confirmation dialog is shown and the transaction is queued at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        DownloadTransaction download = (DownloadTransaction) pending().get(0);
        assertEquals(APP_URL, download.getUrl());
        // A Wi-Fi start gives net flag 2, while a mobile start confirmed by the user gives 1.
        assertEquals(2, download.getNetFlag());
        Events events = new Events();
        // Attached before runService so no update is missed.
        download.attach(events);

        runService();
        // First the queue must drain, then the download report's upload thread must end before
        // servers.reports() is read.
        GameFixture.await(() -> pending().isEmpty());
        ReportTest.awaitUploads();

        // Exactly one state update reaches the observer, and it is SUCCESS, with no intermediate
        // states.
        assertEquals(List.of(TransactionState.SUCCESS), events.updates);
        assertEquals(100, (int) events.progress.get(events.progress.size() - 1));
        File file = new File(download.getState().getFilePath());
        // The file lands directly in the public Downloads directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertArrayEquals(Files.readAllBytes(APP_FILE.toPath()), Files.readAllBytes(file.toPath()));
        // The servers also receive show and click reports, so the download report is picked out by
        // its log type.
        AdReport report = servers.reports().stream()
                .filter(r -> r.getUintLogtype() == ReportEvent.TYPE_AD_DOWNLOAD).findFirst().get();
        // space, content, pay type, provider, customer, app, schedule and frame, as the click gave them
        assertEquals(List.of(102L, 1201L, 1L, 32L, 42L, 1000L, 2201L, 1L), List.of(report.getUintIspaceid(),
                report.getUintIcontentid(), report.getUintIpaytype(), report.getUintIproviderid(),
                report.getUintIcustomerid(), report.getUintAssistantid(), report.getUintIscheduleid(),
                report.getUintIframe()));
        // The open id comes from the QQ login made in GameFixture.startAndFetch.
        assertEquals("player-1", report.getStrOpenid().toStringUtf8());
    }

    @Test
    public void onAMobileNetworkTheDownloadWaitsForTheUsersOk() throws Exception {
        Activity game = GameFixture.startAndFetch();
        setNetwork(game, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        clickPauseAd();
        // On a mobile network nothing is queued until the user accepts the dialog.
        assertTrue(pending().isEmpty());

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, which queues the transaction.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadTransaction download = (DownloadTransaction) pending().get(0);
        assertEquals(APP_URL, download.getUrl());
        assertEquals(1, download.getNetFlag());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkNoStorageOrNoLinkStartsNoDownload() throws Exception {
        // initial without a login or fetch is enough here, because the ADItem is built by hand.
        Activity game = GameFixture.newGame();
        Mcross.getInstance().initial(GameFixture.APP_ID, GameFixture.APP_KEY, game);
        ADItem ad = new ADItem();
        ad.jumpUrl = APP_URL;

        // A null active network is the first refusal case.
        setNetwork(game, -1, 0);
        ADDownLoadManager.getInstance().downLoadAD(ad);
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());

        setNetwork(game, ConnectivityManager.TYPE_WIFI, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ADDownLoadManager.getInstance().downLoadAD(ad);
        assertEquals("SD卡不存在，无法下载", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The two unusable links add no toast and no transaction: the count of 2 covers only the
        // network and storage toasts.
        for (String link : new String[] {"-", ""}) {
            ad.jumpUrl = link;
            ADDownLoadManager.getInstance().downLoadAD(ad);
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(pending().isEmpty());
    }

    @Test
    public void aFailedDownloadIsMarkedFailedAndCanBeRestarted() throws Exception {
        Activity game = GameFixture.newGame();
        Events events = new Events();
        // Stopping the servers first makes the download fail.
        servers.stop();
        // Net flag 2 as on Wi-Fi; the trailing zeros and nulls are left empty.
        Transaction download = MDownloadManager.enqueue(game, APP_URL, "apk", null, 2, 0, 0, 0, 0, 0, 0, 0, 0,
                null, null, null, null);
        download.attach(events);
        runService();
        // The failed transaction leaves the queue, so this wait ends after the failure.
        GameFixture.await(() -> pending().isEmpty());

        servers = GameFixture.servers();
        // reStart alone does not requeue it; addTransaction puts it back on the pending list
        // before the service runs again.
        download.reStart();
        TranscationService.addTransaction(download);
        runService();
        GameFixture.await(() -> pending().isEmpty());

        // The same observer sees both runs, so the attachment survives reStart.
        assertEquals(List.of(TransactionState.FAILED, TransactionState.SUCCESS), events.updates);
        assertTrue(new File(download.getState().getFilePath()).isFile());
    }

    @Test
    public void bootCompletedStartsTheDownloadServiceAndNothingElseDoes() {
        Application app = RuntimeEnvironment.getApplication();
        // An unrelated broadcast starts no service.
        new DownloadReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());

        new DownloadReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(TranscationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Opens the gift centre and returns its web view's client, so tests can feed URLs straight to
     * shouldOverrideUrlLoading.
     */
    private static WebViewClient giftCentre(Activity game) throws Exception {
        Mcross.getInstance().showAD(eADType.Type_GiftCenter);
        WebView page = ShadowDialog.getLatestDialog().findViewById(ADShowResID.getIdScoreWebView(game));
        return shadowOf(page).getWebViewClient();
    }

    @Test
    public void aGiftCentreAppLinkOnQqReportsAClickAndDownloadsTheApp() throws Exception {
        Activity game = GameFixture.startAndFetch();
        setNetwork(game, ConnectivityManager.TYPE_WIFI, 0);
        WebViewClient client = giftCentre(game);

        // A json: link with a qq download URL is handled (true), and its percent-encoded name is
        // decoded for the title.
        assertTrue(client.shouldOverrideUrlLoading(null,
                "json:{\"url\":\"http://download.sj.qq.com/apps/demo.apk\",\"name\":\"Demo%20App\"}"));
        ReportTest.awaitUploads();

        AdReport click = servers.reports().get(0);
        // Log type 2 marks a click here, for content 1601.
        assertEquals(2, click.getUintLogtype());
        assertEquals(1601, click.getUintIcontentid());
        DownloadTransaction download = (DownloadTransaction) pending().get(0);
        assertEquals("http://download.sj.qq.com/apps/demo.apk", download.getUrl());
        // "Demo%20App" becomes "Demo App".
        assertEquals("Demo App", download.getTitle());
    }

    @Test
    public void aGiftCentreLeavesPlainLinksToThePageAndDownloadsNothingOffQq() throws Exception {
        Activity game = GameFixture.startAndFetch();
        setNetwork(game, ConnectivityManager.TYPE_WIFI, 0);
        WebViewClient client = giftCentre(game);

        // An ordinary page link is left to the web view (false).
        assertFalse(client.shouldOverrideUrlLoading(null, "http://gift.example/center.html"));
        // The host only contains "qq.com" at its start and is not a qq download host, so nothing
        // is queued; the return value is not checked.
        client.shouldOverrideUrlLoading(null, "json:{\"url\":\"http://qq.com.dl.example/apps/demo.apk\",\"name\":\"A\"}");
        // A "-" link is not handled.
        assertFalse(client.shouldOverrideUrlLoading(null, "json:{\"url\":\"-\",\"name\":\"A\"}"));

        assertTrue(pending().isEmpty());
    }
}
