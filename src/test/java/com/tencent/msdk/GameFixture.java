package com.tencent.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADPreferenceManager;
import com.tencent.adsdk.db.DBManager;
import com.tencent.adsdk.download.ADDownLoadManager;
import com.tencent.adsdk.request.ADReqManage;
import com.tencent.adsdk.timer.TaskManager;
import com.tencent.msdk.api.LoginRet;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;

import standin.StandInServers;
import tencent.ieg.mcross.PropertyFileUtil;

/**
 * The game's side of the tests: a fresh SDK, a plain Activity as the game's screen with the
 * manifest's permissions granted, a QQ login, and waiting for the first fetch to be stored.
 */
public class GameFixture {

    public static final String APP_ID = "1000";
    public static final String APP_KEY = "key";
    public static final String QQ_APP_ID = "qq-app-1";
    /** The last-update stamp of app 1000 in stubs/ads.json. */
    public static final long DATA_STAMP = 1700000000L;

    /** The SDK keeps its state in singletons: each test starts from none. */
    public static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[] {Mcross.class, ADManager.class, DBManager.class,
                TaskManager.class, ADReqManage.class, ADDownLoadManager.class}) {
            setStatic(type, "instance", null);
        }
        ADManager.lbm = null;
        setStatic(PropertyFileUtil.class, "sProperties", null);
        WeGame.getInstance().qq_appid = QQ_APP_ID;
        WeGame.getInstance().wx_appid = "";
        WeGame.getInstance().adExtInfoRet = null;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Activity newGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        return activity;
    }

    public static LoginRet login(int platform, String openId, int tokenType, String token) {
        LoginRet ret = new LoginRet();
        ret.platform = platform;
        ret.open_id = openId;
        ret.token.put(tokenType, token);
        return ret;
    }

    /** initial, a QQ login, and the first fetch run to its end. */
    public static Activity startAndFetch() throws Exception {
        Activity game = newGame();
        Mcross.getInstance().initial(APP_ID, APP_KEY, game);
        Mcross.getInstance().notifyADSDKLogin(login(WeGame.QQPLATID, "player-1", 1, "token-1"));
        awaitStamp(game, DATA_STAMP);
        return game;
    }

    /** Runs the main looper until the fetch has saved this last-update stamp, then once more. */
    public static void awaitStamp(Activity game, long stamp) throws Exception {
        await(() -> ADPreferenceManager.getLastUpdateTime(game) == stamp);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (10 s at most), then once more. */
    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the "ads stored" broadcasts; each arrives once a reply's rows are all written. */
    public static AtomicInteger countStoredBroadcasts() {
        final AtomicInteger count = new AtomicInteger();
        ADManager.getInstance().getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter("com.adsdk.ADViewReceiver"));
        return count;
    }

    public static StandInServers servers() {
        return StandInServers.start();
    }
}
