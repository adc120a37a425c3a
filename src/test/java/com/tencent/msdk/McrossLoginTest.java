/*
 * Checks how notifyADSDKLogin turns a LoginRet into ADManager's user cookie for QQ and Weixin, and
 * how the open id is kept in preferences across starts. It also checks the cases where no cookie
 * is made: a login before initial, an unknown platform, the wrong token type, no manifest
 * meta-data, and needMCROSSAD switched off. Each test starts from reset singletons and a new game
 * Activity.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.tool.SharedPreferencesTool;
import com.tencent.msdk.api.ADExtInfoRet;
import com.tencent.msdk.tea.DesUtils;
import com.tencent.msdk.tea.TEACoding;
import com.tencent.msdk.tools.HexUtil;

import java.util.HashMap;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tencent.ieg.mcross.PropertyFileUtil;

@RunWith(RobolectricTestRunner.class)
public class McrossLoginTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        GameFixture.resetSdk();
        game = GameFixture.newGame();
    }

    private static String encoded(String params) throws Exception {
        // Builds the expected msdkEncodeParam: the query string's ISO-8859-1 bytes, TEA-encoded
        // with DesUtils.REQUEST_KEY, then written as hex.
        return HexUtil.bytes2HexStr(new TEACoding(DesUtils.REQUEST_KEY).encode(params.getBytes("ISO-8859-1")));
    }

    @Test
    public void qqLoginHandsTheUserToTheSdk() throws Exception {
        // Of these ext values, only the third is checked, as partition.
        WeGame.getInstance().adExtInfoRet = new ADExtInfoRet("9", "1", "p3");
        Mcross.getInstance().initial("1000", "key", game);

        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.QQPLATID, "player-1", 1, "token-1"));

        HashMap<String, String> user = ADManager.getInstance().getUserCookie();
        // appid is WeGame's qq_appid set by resetSdk, not the "1000" passed to initial.
        assertEquals(GameFixture.QQ_APP_ID, user.get("appid"));
        assertEquals("player-1", user.get("openid"));
        assertEquals("token-1", user.get("access_token"));
        assertEquals("qq", user.get("acctype"));
        // QQ gives areaid 2, Weixin gives 1.
        assertEquals("2", user.get("areaid"));
        assertEquals("1", user.get("platid"));
        assertEquals("p3", user.get("partition"));
        assertEquals("game", user.get("sServiceType"));
        // The encoded string puts acctype before appid, then openid, access_token and platid, in
        // that order.
        assertEquals(encoded("acctype=qq&appid=" + GameFixture.QQ_APP_ID
                + "&openid=player-1&access_token=token-1&platid=1"), user.get("msdkEncodeParam"));
        assertEquals("player-1", ADManager.getInstance().getUserId());
    }

    @Test
    public void theLastPlayersIdIsKeptForTheNextStart() throws Exception {
        Mcross.getInstance().initial("1000", "key", game);
        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.QQPLATID, "player-1", 1, "token-1"));
        // The login stores the open id under open_id_key, and a second initial leaves it in place.
        assertEquals("player-1", SharedPreferencesTool.getString(game, "open_id_key", ""));
        Mcross.getInstance().initial("1000", "key", game);
        assertEquals("player-1", SharedPreferencesTool.getString(game, "open_id_key", ""));

        GameFixture.resetSdk();
        // After the singletons are reset, initial alone restores the user id from preferences.
        Mcross.getInstance().initial("1000", "key", game);
        assertEquals("player-1", ADManager.getInstance().getUserId());
        HashMap<String, String> noId = new HashMap<String, String>();
        noId.put("openid", "");
        ADManager.getInstance().setParameters(noId);
        // An empty openid parameter does not clear the kept id.
        assertEquals("player-1", ADManager.getInstance().getUserId());
    }

    @Test
    public void weixinLoginUsesTokenTypeThree() throws Exception {
        WeGame.getInstance().wx_appid = "wx-app";
        Mcross.getInstance().initial("1000", "key", game);

        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.WXPLATID, "wx-player", 3, "wx-token"));

        HashMap<String, String> user = ADManager.getInstance().getUserCookie();
        assertEquals("wx", user.get("acctype"));
        assertEquals("1", user.get("areaid"));
        assertEquals("wx-token", user.get("access_token"));
        // Inside the encoded string the account type is "weixin", while the cookie's acctype is
        // "wx".
        assertEquals(encoded("acctype=weixin&appid=wx-app&openid=wx-player&access_token=wx-token&platid=1"),
                user.get("msdkEncodeParam"));
    }

    @Test
    public void refusedLoginsHandNothingOver() throws Exception {
        // A login before initial is dropped.
        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.QQPLATID, "early", 1, "t"));
        assertNull(ADManager.getInstance().getUserCookie());

        Mcross.getInstance().initial("1000", "key", game);
        // Platform 0 is neither QQ nor Weixin.
        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(0, "other-platform", 1, "t"));
        // A QQ login whose token is stored under type 3 instead of 1 is refused.
        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.QQPLATID, "no-token", 3, "t"));
        assertNull(ADManager.getInstance().getUserCookie());

        // a game whose manifest has no meta-data at all
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = null;
        // With no meta-data in the package, the login is refused.
        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.QQPLATID, "player-1", 1, "t"));
        assertNull(ADManager.getInstance().getUserCookie());

        Properties switchedOff = new Properties();
        switchedOff.setProperty("needMCROSSAD", "false");
        // Swapping in properties with needMCROSSAD=false switches the SDK's login handling off.
        GameFixture.setStatic(PropertyFileUtil.class, "sProperties", switchedOff);
        Mcross.getInstance().notifyADSDKLogin(GameFixture.login(WeGame.QQPLATID, "player-1", 1, "t"));
        assertNull(ADManager.getInstance().getUserCookie());
    }
}
