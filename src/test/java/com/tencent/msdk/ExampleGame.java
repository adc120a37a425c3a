/*
 * Runs the SDK as a host game would and prints what happened rather than asserting. It starts the
 * servers, builds the game's Activity, initialises and logs in with QQ, then waits for the first
 * fetch to be stored or refused. It then prints the ad ids per position and shows the chosen ad
 * type. Last it reports whether a dialog, banner or full-screen activity is up and waits briefly
 * for the show report. The system properties "ad" and "appkey" choose the ad type and the key.
 */
package com.tencent.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.adsdk.ad.ADActivity;
import com.tencent.adsdk.ad.ADPreferenceManager;
import com.tencent.adsdk.ad.ADViewPager;
import com.tencent.adsdk.db.ADPosDBModel;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.eADType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServers;

/**
 * The example game: the host's part only. Run it with the README's start command, e.g.
 * mvn -q test -Dtest=ExampleGame -Dad=Type_Pause (and -Dappkey=... to try a wrong key).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        // Sends the SDK's log lines to the console, and also keeps them for the refusal check in
        // the wait loop.
        ShadowLog.stream = System.out;
        // valueOf throws for a name that is not an eADType constant.
        eADType type = eADType.valueOf(System.getProperty("ad", "Type_Pause"));
        StandInServers servers = StandInServers.start();
        try {
            // Same setup as GameFixture.newGame, but the SDK singletons are not reset and the QQ
            // app id is this example's own.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
            WeGame.getInstance().qq_appid = "example-qq-app";

            Mcross.getInstance().initial("1000", System.getProperty("appkey", "key"), game);
            LoginRet login = new LoginRet();
            login.platform = WeGame.QQPLATID;
            login.open_id = "example-player";
            login.token.put(1, "example-token");
            Mcross.getInstance().notifyADSDKLogin(login);

            // the first fetch runs on the main looper, its reply on a background thread: wait until
            // the ads are stored (the reply's stamp is kept last) or the server refused
            long end = System.currentTimeMillis() + 10000;
            // Waits at most 10 s, until the stamp is nonzero or a log line shows a nonzero cloud
            // ret code, which is how a refused key ends the wait early.
            while (System.currentTimeMillis() < end && ADPreferenceManager.getLastUpdateTime(game) == 0
                    && ShadowLog.getLogs().stream().noneMatch(log -> log.msg.matches(".*cloud ret-->[1-9].*"))) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One more idle runs whatever the stored reply posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // Prints the stored ad ids for positions 1 to 6.
            for (int pos = 1; pos <= 6; pos++) {
                System.out.println("example game: position " + pos + " holds ads ["
                        + new ADPosDBModel().getADPosInfoById(String.valueOf(pos)).mADIds + "]");
            }

            if (type == eADType.Type_FullScreen) {
                Mcross.getInstance().showFullScreenAD(5000);
                // The full-screen ad only records an Intent; building ADActivity from it actually
                // runs the screen.
                Intent started = shadowOf(game).getNextStartedActivity();
                ADActivity screen = Robolectric.buildActivity(ADActivity.class, started).setup().get();
                System.out.println("example game: full-screen ad open: " + !screen.isFinishing());
            } else {
                Mcross.getInstance().showAD(type);
                shadowOf(Looper.getMainLooper()).idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                ViewGroup content = game.findViewById(android.R.id.content);
                // Banner types are added to the content view, so its last child is checked; dialog
                // types are found through the latest dialog.
                View last = content.getChildAt(content.getChildCount() - 1);
                System.out.println("example game: " + type + " shown; open dialog: "
                        + (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none")
                        + "; banner on screen: " + (last instanceof ADViewPager && last.getVisibility() == View.VISIBLE));
            }
            // the show report goes out on a background thread
            for (int i = 0; i < 60 && servers.reports().isEmpty(); i++) {
                Thread.sleep(50);
            }
        } finally {
            // Stops the servers even when the run throws.
            servers.stop();
        }
    }
}
