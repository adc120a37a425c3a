/*
 * Robolectric tests of three things: reading ads and ad positions from JSON, building a signed
 * request URL, and storing ads through ADDBModel. Before each test the SDK is reset and a new game
 * is initialised with the fixture's app id and key.
 */
package com.tencent.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.net.Uri;

import com.tencent.adsdk.ad.ADContentInfo;
import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.db.ADDBModel;
import com.tencent.adsdk.request.UrlManager;
import com.tencent.msdk.GameFixture;
import com.tencent.msdk.Mcross;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tencent.ieg.mcross.MD5Util;

@RunWith(RobolectricTestRunner.class)
public class AdDataTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        GameFixture.resetSdk();
        game = GameFixture.newGame();
        Mcross.getInstance().initial(GameFixture.APP_ID, GameFixture.APP_KEY, game);
    }

    /**
     * Every numeric field is the string "7" except iContentId (the id) and dtEnd (the end time).
     * Each text field is its key, a dash and the id, so id 11 gives sUrl-11.
     */
    private static JSONObject adJson(int id, long end) throws Exception {
        JSONObject ad = new JSONObject();
        for (String key : new String[] {"iScheduleId", "iShowType", "iPayType", "iUrlType", "iAppId",
                "iProviderId", "iCustomerId", "iSpaceId", "iSpaceType", "iTimestamp", "dtStart"}) {
            ad.put(key, "7");
        }
        ad.put("iContentId", String.valueOf(id)).put("dtEnd", String.valueOf(end));
        for (String key : new String[] {"sName", "sContent", "sUrl", "sPicUrl_H", "sHashValue_H",
                "sPicUrl_V", "sHashValue_V"}) {
            ad.put(key, key + "-" + id);
        }
        return ad;
    }

    @Test
    public void jsonAdsAndPositions() throws Exception {
        ADContentInfo ad = ADContentInfo.newInstance(adJson(11, 500).toString());
        assertEquals(11, ad.mcontentId);
        assertEquals(500, ad.mEndTime);
        assertEquals("sUrl-11", ad.mJumpUrl);
        // A non-numeric iShowType makes newInstance return null.
        assertNull(ADContentInfo.newInstance(adJson(12, 500).put("iShowType", "x").toString()));
        JSONObject missing = adJson(13, 500);
        missing.remove("iAppId");
        // newInstanceList drops the ad that lacks iAppId and keeps the other, so one ad comes
        // back.
        assertEquals(1, ADContentInfo.newInstanceList(new JSONArray().put(adJson(14, 1)).put(missing)).size());

        ADPosInfo pos = ADPosInfo.newInstance("{\"iSpaceType\":\"2\",\"iSpaceId\":\"102\",\"iLooptime\":\"5\","
                + "\"aContentIds\":[12,34]}");
        assertEquals("2", pos.mPosId);
        assertEquals(5, pos.mPLoopTime);
        // Each content id is followed by a comma, so [12,34] becomes "12,34,".
        assertEquals("12,34,", pos.mADIds);
        // Both an empty aContentIds and a non-numeric iLooptime give null.
        assertNull(ADPosInfo.newInstance("{\"iSpaceType\":\"2\",\"iSpaceId\":\"102\",\"aContentIds\":[]}"));
        assertNull(ADPosInfo.newInstance("{\"iSpaceType\":\"2\",\"iLooptime\":\"soon\"}"));
    }

    @Test
    public void signedUrlUsesOneTimestamp() {
        Uri url = Uri.parse(UrlManager.getUrl("http://adserver.example/x", "1000", "secret"));
        assertEquals("1000", url.getQueryParameter("iAppId"));
        // sig must be the MD5 of the key followed by the very timestamp the URL carries, so both
        // must come from one timestamp value.
        assertEquals(MD5Util.MD5("secret" + url.getQueryParameter("timestamp")), url.getQueryParameter("sig"));
        assertEquals(String.valueOf(game.getResources().getDisplayMetrics().densityDpi),
                url.getQueryParameter("sScreenDpi"));
    }

    @Test
    public void storedAdsByIdAndByEndTime() throws Exception {
        ADDBModel model = new ADDBModel();
        model.save(ADContentInfo.newInstance(adJson(21, 100).toString()));
        model.save(ADContentInfo.newInstance(adJson(22, 300).toString()));
        // Id 22 is saved a second time, and the later save replaces the first, so it reads end
        // time 400 and only one row for it remains.
        model.save(ADContentInfo.newInstance(adJson(22, 400).toString()));

        assertEquals(400, model.getADInfoById(22).mEndTime);
        // An unknown id yields an empty ad whose mcontentId is 0, not null.
        assertEquals(0, model.getADInfoById(99).mcontentId);
        // Time 200 removes only id 21 (end 100), not id 22 (end 400), and the count comes back.
        assertEquals(1, model.deleteADByTime("200"));
        assertEquals(0, model.getADInfoById(21).mcontentId);
        // An empty time deletes nothing.
        assertEquals(0, model.deleteADByTime(""));
        assertEquals(1, model.getBriefADInfo().size());
    }
}
