/*
 * Robolectric tests of the ad screens. They cover the pause, stop and gift-centre dialogs opened
 * through Mcross.showAD, the top and bottom banners added to the game's content view, the
 * full-screen ADActivity, the wall dialog and the pager's auto-scroll. Nine of the eleven tests
 * start from GameFixture.startAndFetch, so the ads of the first fetch are stored. The helpers at
 * the end idle the main looper and find resource ids by name. They also count the SDK's registered
 * broadcast receivers by reflection and count the WeGameNotifyGame log lines that report what the
 * game was told.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADActivity;
import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.ad.ADParcelable;
import com.tencent.adsdk.ad.ADViewPager;
import com.tencent.adsdk.ad.ScoreADDialog;
import com.tencent.adsdk.ad.SpotADDialog;
import com.tencent.adsdk.ad.StopADDialog;
import com.tencent.adsdk.ad.WallADDialog;
import com.tencent.adsdk.view.ADPagerAdapter;
import com.tencent.adsdk.view.ADShowResID;
import com.tencent.adsdk.view.BannerADView;
import com.tencent.adsdk.view.GiftCenterView;
import com.tencent.adsdk.view.SpotView;
import com.tencent.adsdk.view.StopView;
import com.tencent.adsdk.view.WallObserver;
import com.tencent.adsdk.view.WallView;
import com.tencent.msdk.api.eADType;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServers;

/** The ad screens the game opens through Mcross, each showing the ads the first fetch stored. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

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

    @Test
    public void pauseAdShowsItsPictureIsReplacedHiddenAndClosedByItsImage() throws Exception {
        Activity game = GameFixture.startAndFetch();

        Dialog first = show(eADType.Type_Pause);
        assertTrue(first instanceof SpotADDialog);
        ADViewPager pager = first.findViewById(id(game, "ad_view_pager"));
        // One stored pause ad, so one page.
        assertEquals(1, pager.getAdapter().getCount());

        // Showing the pause ad again builds a new dialog and dismisses the old one instead of
        // reusing it.
        Dialog second = show(eADType.Type_Pause);
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        Mcross.getInstance().hideAD(eADType.Type_Pause);
        assertFalse(second.isShowing());

        Dialog third = show(eADType.Type_Pause);
        // The close image reports Event_Exit for Type_Pause to the game and dismisses the dialog.
        third.findViewById(id(game, "ad_close")).performClick();
        idle();
        // One matching log line means the game was told once.
        assertEquals(1, told("Type_Pause", "Event_Exit"));
        assertFalse(third.isShowing());
    }

    @Test
    public void bannersSitAtTheTopAndBottomAndAreHiddenUpdatedAndReloaded() throws Exception {
        Activity game = GameFixture.startAndFetch();
        ViewGroup content = game.findViewById(android.R.id.content);

        Mcross.getInstance().showAD(eADType.Type_BannerTop);
        idle(); // laid out before the bottom one is built, which changes the shared banner position
        // Each banner is appended to the content view, so the last child is the one just shown.
        ADViewPager top = (ADViewPager) content.getChildAt(content.getChildCount() - 1);
        Mcross.getInstance().showAD(eADType.Type_BannerBottom);
        idle();
        ADViewPager bottom = (ADViewPager) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        assertEquals(1, top.getAdapter().getCount());

        // hideAD for one banner type changes only that banner's view.
        Mcross.getInstance().hideAD(eADType.Type_BannerTop);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // The observer is hooked before updateBannerAD, which must signal exactly one data-set
        // change, even on the hidden top banner.
        int[] changes = countChanges(top.getAdapter());
        Mcross.getInstance().updateBannerAD();
        assertEquals(1, changes[0]);

        ADPagerAdapter adapter = (ADPagerAdapter) bottom.getAdapter();
        ADItem before = adapter.getData().get(0);
        // This broadcast makes the banner reload its data from the store. The list is rebuilt with
        // new ADItem objects, here one ad with content id 1101, so the item kept beforehand is no
        // longer the first.
        ADManager.getInstance().getBroadcastManager().sendBroadcast(new Intent("com.adsdk.ADViewReceiver"));
        idle();
        assertEquals(1, adapter.getData().size());
        assertNotSame(before, adapter.getData().get(0));
        assertEquals(1101, adapter.getData().get(0).contentId);
    }

    @Test
    public void stopAdCancelTellsTheGameAndExitTellsItAndEndsTheProcess() throws Exception {
        Activity game = GameFixture.startAndFetch();

        Dialog stop = show(eADType.Type_Stop);
        assertTrue(stop instanceof StopADDialog);
        // ad_btn_1 is the cancel button and ad_btn_2 the exit button, as their labels confirm.
        Button cancel = stop.findViewById(id(game, "ad_btn_1"));
        Button exit = stop.findViewById(id(game, "ad_btn_2"));
        assertEquals("取消", cancel.getText().toString());
        assertEquals("退出", exit.getText().toString());
        // Cancel reports Event_Cancel and dismisses the dialog but leaves the process alive.
        // ShadowProcess records a kill rather than performing it.
        cancel.performClick();
        idle();
        assertEquals(1, told("Type_Stop", "Event_Cancel"));
        assertFalse(stop.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        stop = show(eADType.Type_Stop);
        // Exit reports Event_Exit and then kills the app's own process.
        stop.findViewById(id(game, "ad_btn_2")).performClick();
        idle();
        assertEquals(1, told("Type_Stop", "Event_Exit"));
        assertFalse(stop.isShowing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void giftCentreLoadsItsPageWithThePlayersParametersAndHideTellsTheGame() throws Exception {
        Activity game = GameFixture.startAndFetch();

        Dialog gift = show(eADType.Type_GiftCenter);
        assertTrue(gift instanceof ScoreADDialog);
        WebView web = gift.findViewById(id(game, "gift_webview"));
        // The gift page gets from=ad plus the logged-in player's openid and access token as query
        // parameters.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/center.html", url.getPath());
        assertEquals("ad", url.getQueryParameter("from"));
        assertEquals("player-1", url.getQueryParameter("openid"));
        assertEquals("token-1", url.getQueryParameter("access_token"));

        // Hiding the gift centre is reported to the game as Event_Exit for Type_GiftCenter.
        Mcross.getInstance().hideAD(eADType.Type_GiftCenter);
        idle();
        assertFalse(gift.isShowing());
        assertEquals(1, told("Type_GiftCenter", "Event_Exit"));
    }

    @Test
    public void fullScreenAdShowsTheHomePageAdUntilSkippedTimedOutOrHidden() throws Exception {
        Activity game = GameFixture.startAndFetch();
        // showFullScreenAD only starts ADActivity through an intent. The test builds the activity
        // from that intent three times, once for each way it can end.
        Mcross.getInstance().showFullScreenAD(3000);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), intent.getComponent().getClassName());

        ADActivity skipped = Robolectric.buildActivity(ADActivity.class, intent).setup().get();
        ADViewPager pager = skipped.findViewById(id(game, "ad_view_pager"));
        ADPagerAdapter adapter = (ADPagerAdapter) pager.getAdapter();
        assertEquals(1, adapter.getCount());
        // The one stored home-page ad, content id 1401.
        assertEquals(1401, adapter.getData().get(0).contentId);
        skipped.findViewById(id(game, "ad_view_skip")).performClick();
        // Skip finishes the activity at once.
        assertTrue(skipped.isFinishing());

        // create() only: setup() moves the clock on a few frames after onCreate set the timer.
        ADActivity timed = Robolectric.buildActivity(ADActivity.class, intent).create().get();
        // The 3000 given to showFullScreenAD is the display time: at 2999 ms the activity is still
        // open, and at 3000 ms it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertFalse(timed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(timed.isFinishing());

        ADActivity hidden = Robolectric.buildActivity(ADActivity.class, intent).setup().get();
        // hideAD for Type_FullScreen reaches the open activity and finishes it.
        Mcross.getInstance().hideAD(eADType.Type_FullScreen);
        idle();
        assertTrue(hidden.isFinishing());
    }

    @Test
    public void wallListsOneRowPerAdAndItsCloseImageTellsTheObserver() throws Exception {
        Activity game = GameFixture.startAndFetch();
        // A one-element array lets the anonymous observer count closes.
        int[] closed = {0};
        WallView wall = new WallView(game);
        wall.setWallObserver(new WallObserver() {
            @Override
            public void WallADCloseCallback() {
                closed[0]++;
            }
        });
        // The wall is opened directly, not through Mcross.showAD.
        wall.show();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WallADDialog);
        ListView list = dialog.findViewById(id(game, "ad_wall_view"));
        // One row for each of the two stored wall ads.
        assertEquals(2, list.getAdapter().getCount());
        // Closing calls WallADCloseCallback once and dismisses the dialog.
        dialog.findViewById(id(game, "ad_close")).performClick();
        idle();
        assertEquals(1, closed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNoStoredAdsNoScreenOpens() throws Exception {
        // Initialised but never fetched, so nothing is stored.
        Activity game = GameFixture.newGame();
        Mcross.getInstance().initial(GameFixture.APP_ID, GameFixture.APP_KEY, game);

        // With no ads no pause dialog is ever shown, so the latest dialog is null.
        assertNull(show(eADType.Type_Pause));
        Mcross.getInstance().showAD(eADType.Type_BannerTop);
        idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof ADViewPager);
        // The banner view is still added to the content view, but it stays GONE.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void eachScreenListensWithOneReceiverAndBannersAndFullScreenAdsWithTheirOwn() throws Exception {
        Activity game = GameFixture.startAndFetch();
        // Each dialog type is shown twice and two WallViews are built, yet each screen type must
        // hold exactly one registered receiver, so showing again must not add a second.
        for (eADType type : new eADType[] {eADType.Type_Pause, eADType.Type_Stop, eADType.Type_GiftCenter}) {
            show(type);
            show(type);
        }
        new WallView(game);
        new WallView(game);
        assertEquals(1, receivers(SpotView.BroadCastSpotViewReceiver.class));
        assertEquals(1, receivers(StopView.BroadCastStopViewReceiver.class));
        assertEquals(1, receivers(GiftCenterView.BroadCastGiftCenterViewReceiver.class));
        assertEquals(1, receivers(WallView.BroadCastWallViewReceiver.class));

        // Each banner keeps its own receiver. Three shows, one of them replacing the first bottom
        // banner, must add two.
        long banners = receivers(BannerADView.BroadCastADViewReceiver.class);
        ViewGroup content = game.findViewById(android.R.id.content);
        Mcross.getInstance().showAD(eADType.Type_BannerBottom);
        Mcross.getInstance().showAD(eADType.Type_BannerTop);
        idle();
        // The top banner's adapter, taken before the second bottom banner replaces the first.
        ADPagerAdapter top = (ADPagerAdapter) ((ADViewPager) content.getChildAt(content.getChildCount() - 1)).getAdapter();
        Mcross.getInstance().showAD(eADType.Type_BannerBottom); // replaces the first bottom banner
        idle();
        assertEquals(banners + 2, receivers(BannerADView.BroadCastADViewReceiver.class));
        ADItem before = top.getData().get(0);
        // After the replacement, the top banner's receiver must still reload its data.
        ADManager.getInstance().getBroadcastManager().sendBroadcast(new Intent("com.adsdk.ADViewReceiver"));
        idle();
        assertNotSame(before, top.getData().get(0));

        Mcross.getInstance().showFullScreenAD(3000);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Two activities come from one intent. Destroying the older one must not stop hideAD from
        // finishing the newer one.
        ActivityController<ADActivity> older = Robolectric.buildActivity(ADActivity.class, intent).setup();
        ADActivity newer = Robolectric.buildActivity(ADActivity.class, intent).setup().get();
        older.destroy();
        Mcross.getInstance().hideAD(eADType.Type_FullScreen);
        idle();
        assertTrue(newer.isFinishing());
    }

    @Test
    public void giftCentreSendsThePlayersParametersToQqPagesAloneAndNeedsALink() throws Exception {
        Activity game = GameFixture.startAndFetch();

        // A gift link outside QQ's pages is loaded exactly as given, with no player parameters
        // added.
        ScoreADDialog offQq = new ScoreADDialog(game, 6, giftAd("http://gift.example/center.html"), 0, null);
        offQq.showScoreDialog();
        WebView web = offQq.findViewById(id(game, "gift_webview"));
        assertEquals("http://gift.example/center.html", shadowOf(web).getLastLoadedUrl());

        // With an empty link the dialog is never shown.
        ScoreADDialog noLink = new ScoreADDialog(game, 6, giftAd(""), 0, null);
        noLink.showScoreDialog();
        assertFalse(noLink.isShowing());
    }

    @Test
    public void exitDialogFitsItsWidgetsOnceAndShowsTheAdsItCanBuild() throws Exception {
        Activity game = GameFixture.startAndFetch();
        Dialog stop = show(eADType.Type_Stop);
        View gap = stop.findViewById(id(game, "gap_view"));
        // Window focus triggers fitting the widgets. The width set the first time must be
        // unchanged when focus comes back, so the fit runs once.
        stop.onWindowFocusChanged(true);
        idle();
        int width = gap.getLayoutParams().width;
        stop.onWindowFocusChanged(false);
        stop.onWindowFocusChanged(true);
        idle();
        assertEquals(width, gap.getLayoutParams().width);

        // The blank ad of a game whose appid is no number can't be built; the other two loop.
        ADManager.getInstance().appid = "game-a";
        ADParcelable blank = new ADParcelable();
        blank.setPicPath("exit_blank.jpg");
        ArrayList<ADParcelable> ads = new ArrayList<>(List.of(blank));
        for (String picture : new String[] {"exitv_fa546efaff169e1b84839f147797ef4e/v.png",
                "exith_c181dc130da933e26e30d38e4a266cf3/h.png"}) {
            ADParcelable ad = new ADParcelable();
            // Real picture files in the stub directory, given by absolute path.
            ad.setPicPath(new File("stubs/files/pics/" + picture).getAbsolutePath());
            ads.add(ad);
        }
        int style = ADShowResID.getStyleDlgTheme(game);
        StopADDialog mixed = new StopADDialog(game, style, ads, 0, null);
        mixed.show();
        ADViewPager pager = mixed.findViewById(id(game, "ad_view_pager"));
        assertEquals(2, ((ADPagerAdapter) pager.getAdapter()).getData().size());
        // Two pages loop, so the adapter reports Integer.MAX_VALUE pages while its data holds two.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());

        // An exit dialog with no ads still shows, and gaining focus with nothing to fit does not
        // close it.
        StopADDialog empty = new StopADDialog(game, style, new ArrayList<>(), 0, null);
        empty.show();
        empty.onWindowFocusChanged(true);
        assertTrue(empty.isShowing());
    }

    @Test
    public void aPagerStoppedAfterATouchStaysStoppedWhenTouchedAgain() throws Exception {
        Activity game = GameFixture.newGame();
        Mcross.getInstance().initial(GameFixture.APP_ID, GameFixture.APP_KEY, game);
        ADViewPager pager = new ADViewPager(game);
        game.setContentView(pager);
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ArrayList<ADItem> items = new ArrayList<>();
        for (int contentId : new int[] {1, 2}) {
            // Both items share a 10x10 bitmap, and the other ADItem arguments are left zero or
            // empty.
            items.add(new ADItem(contentId, 0, "", 0, 0, 4, picture, 0, 0, 0, "", 0, 0, 0, ""));
        }
        pager.setAdapter(new ADPagerAdapter(game, items, Configuration.ORIENTATION_PORTRAIT));
        pager.setInterval(1000);
        pager.startAutoScroll();

        // A touch while auto-scrolling doesn't stop it: one interval later the pager has moved
        // from page 0 to 1.
        touch(pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, pager.getCurrentItem());
        pager.stopAutoScroll();
        // After stopAutoScroll, a tap must not restart scrolling, so the page stays at 1.
        touch(pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, pager.getCurrentItem());
    }

    private static void touch(View view) {
        // A down and then an up at (1,1), both at time 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static ArrayList<ADParcelable> giftAd(String jumpUrl) {
        ADParcelable ad = new ADParcelable();
        ad.setJumpUrl(jumpUrl);
        return new ArrayList<>(List.of(ad));
    }

    /** How many receivers of this type the SDK's broadcast manager holds. */
    private static long receivers(Class<?> type) throws Exception {
        // LocalBroadcastManager keeps its receivers as the keys of the private mReceivers map, so
        // counting keys of one type counts that type's registrations.
        Field field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        field.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) field.get(ADManager.getInstance().getBroadcastManager());
        return registered.keySet().stream().filter(type::isInstance).count();
    }

    private static Dialog show(eADType type) {
        Mcross.getInstance().showAD(type);
        idle();
        // The most recently shown dialog, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int id(Activity game, String name) {
        // getIdentifier gives 0 when no id has that name.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** How many WeGameNotifyGame lines told the game of this ad type and action. */
    private static long told(String adType, String action) {
        // Matches the adType and action part of ADRet.toString up to the semicolon before msg, so
        // any msg is accepted.
        String said = "adType: " + adType + "; action: " + action + ";";
        return ShadowLog.getLogs().stream()
                .filter(line -> "WeGameNotifyGame".equals(line.tag) && line.msg.contains(said))
                .count();
    }

    /** Counts the adapter's data-set changes (its observer registration is package-private). */
    private static int[] countChanges(PagerAdapter adapter) throws Exception {
        int[] changes = {0};
        // Reflection registers a counting observer, and each data-set change calls onChanged once.
        Method register = PagerAdapter.class.getDeclaredMethod("registerDataSetObserver",
                DataSetObserver.class);
        register.setAccessible(true);
        register.invoke(adapter, new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // An array, so the caller reads the live count after later calls.
        return changes;
    }
}
