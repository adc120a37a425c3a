package com.tencent.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADPic;
import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.ad.ADContentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void firstFetchStoresPositionsAdsAndPictures() throws Exception {
        Activity game = GameFixture.startAndFetch();

        ADPosInfo pause = ADManager.getInstance().getPosInfoById("2");
        assertEquals("1201,", pause.mADIds);
        assertEquals(5000, pause.mPLoopTime);
        ADContentInfo ad = pause.mADList.get(0);
        assertEquals(1201, ad.mcontentId);
        assertTrue(ADPic.checkPicExist(1201, "http://img.example/pics/pauseh_035dee677b7d318d4eb1ffe2479d4655/h.png",
                "035dee677b7d318d4eb1ffe2479d4655"));
        assertEquals(1, servers.adPaths().size());
    }
}
