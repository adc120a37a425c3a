/*
 * Robolectric tests of fetching ads from the servers given by GameFixture.servers(). A login
 * fetches and stores ad positions and pictures. A timer fetches again after the interval the
 * server sends. Refused or empty replies, and a login by another player, clear the stored ids.
 * destory stops the timer. Each test resets the SDK first, and tearDown stops the servers.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADPic;
import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.ad.ADPreferenceManager;
import com.tencent.adsdk.ad.ADViewPager;
import com.tencent.adsdk.db.ADPosDBModel;
import com.tencent.adsdk.timer.TaskManager;
import com.tencent.msdk.api.eADType;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AdFetchTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        GameFixture.resetSdk();
        servers = GameFixture.servers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Reads straight from the position table through ADPosDBModel.
     */
    private static String storedIds(String posId) {
        return new ADPosDBModel().getADPosInfoById(posId).mADIds;
    }

    @Test
    public void loginFetchesStoresAndReloadsAnOpenBanner() throws Exception {
        Activity game = GameFixture.newGame();
        Mcross.getInstance().initial(GameFixture.APP_ID, GameFixture.APP_KEY, game);
        // The bottom banner is opened while nothing is stored, so the test can see the fetch
        // reload it.
        Mcross.getInstance().showAD(eADType.Type_BannerBottom);
        // There are two files in the picture directory before the fetch, one finished and one with
        // a _temp name. The fetch deletes the finished one and leaves the partial one.
        File stale = new File(ADPic.getExternalMSDKDir(), "stale");
        File partial = new File(ADPic.getExternalMSDKDir(), "partial_temp");
        assertTrue(stale.createNewFile() && partial.createNewFile());

        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.QQPLATID, "player-1", 1, "token-1"));
        GameFixture.awaitStamp(game, GameFixture.DATA_STAMP);

        ADPosInfo pause = ADManager.getInstance().getPosInfoById("2");
        assertEquals("1201,", pause.mADIds);
        assertEquals(5000, pause.mPLoopTime);
        assertEquals("1501,1502,", storedIds("5"));
        assertTrue(ADPic.checkPicExist(1201, "http://img.example/pics/pauseh_035dee677b7d318d4eb1ffe2479d4655/h.png",
                "035dee677b7d318d4eb1ffe2479d4655"));
        assertFalse(stale.exists());
        assertTrue(partial.exists());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The banner is the last child of the content view, and after the reload it pages over one
        // ad.
        ADViewPager banner = (ADViewPager) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, banner.getAdapter().getCount());
    }

    @Test
    public void timerFetchesAgainAfterTheServersIntervalOnTheChosenPath() throws Exception {
        Activity game = GameFixture.startAndFetch();
        // The server's interval, kept in milliseconds: 300000 is the five minutes the idles below
        // let pass.
        assertEquals(300000, ADPreferenceManager.getReqIntervalTime(game));
        AtomicInteger stored = GameFixture.countStoredBroadcasts();

        // The environment is switched between the two timer fires, so the path of each fetch shows
        // that it reads the environment at the time it runs.
        Mcross.getInstance().setTestEnv();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        GameFixture.await(() -> stored.get() == 1);
        Mcross.getInstance().setFormalEnv();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        GameFixture.await(() -> stored.get() == 2);

        // both were signed with the stamp of the first reply, or the stand-in would have refused
        assertEquals(StandInServers.AD_PATH_TEST, servers.adPaths().get(1));
        // Request 0 was the first fetch; requests 1 and 2 are the two timer fetches.
        assertEquals(StandInServers.AD_PATH_FORMAL, servers.adPaths().get(2));
    }

    @Test
    public void intervalZeroMeansOneMinute() throws Exception {
        Activity game = GameFixture.newGame();
        TaskManager.getInstance().initTimer(game);
        // A period of 0 is stored as 60000 ms.
        TaskManager.getInstance().updatePeriod(0);
        assertEquals(60000, ADPreferenceManager.getReqIntervalTime(game));
    }

    @Test
    public void refusedOrEmptyRepliesAndAnotherUserWipeTheTables() throws Exception {
        Activity game = GameFixture.startAndFetch();
        AtomicInteger stored = GameFixture.countStoredBroadcasts();

        // A wrong key gets the request refused, and that leaves position 2 with no stored ids.
        Mcross.getInstance().initial(GameFixture.APP_ID, "wrong-key", game);
        ADManager.getInstance().getADInfo();
        GameFixture.await(() -> storedIds("2").isEmpty());

        Mcross.getInstance().initial(GameFixture.APP_ID, GameFixture.APP_KEY, game);
        ADManager.getInstance().getADInfo();
        GameFixture.await(() -> stored.get() == 1);
        // A second app, id 2000, also ends with position 2 emptied.
        Mcross.getInstance().initial("2000", "key2", game);
        ADManager.getInstance().getADInfo();
        GameFixture.await(() -> storedIds("2").isEmpty());

        Mcross.getInstance().initial(GameFixture.APP_ID, GameFixture.APP_KEY, game);
        ADManager.getInstance().getADInfo();
        GameFixture.await(() -> stored.get() == 2);
        // The servers are stopped, so no reply can arrive. The other player's login must then
        // clear the stored ids by itself, and the servers are restarted so that tearDown can stop
        // them.
        servers.stop();
        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.QQPLATID, "player-2", 1, "token-2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", storedIds("2"));
        servers = GameFixture.servers();
    }

    @Test
    public void destoryStopsTheTimerAndClosesTheOpenAd() throws Exception {
        GameFixture.startAndFetch();
        Mcross.getInstance().showAD(eADType.Type_Pause);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Mcross.getInstance().destory();
        // Ten minutes, two intervals, pass, yet the servers saw only the first fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, servers.adPaths().size());
    }
}
