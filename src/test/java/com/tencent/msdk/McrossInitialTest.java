/*
 * Checks that Mcross.initial keeps the activity and app id in ADManager, resets ADReqManage.ENV to
 * 0 and starts TranscationService.
 */
package com.tencent.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.evlevia.component.download.TranscationService;
import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.request.ADReqManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class McrossInitialTest {

    @Test
    public void initialKeepsTheGameAndStartsTheDownloadService() throws Exception {
        GameFixture.resetSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ENV is set to 1 first, so reading 0 afterwards proves that initial set it.
        ADReqManage.ENV = 1;

        Mcross.getInstance().initial("1000", "key", activity);

        assertSame(activity, ADManager.getInstance().getActivity());
        assertEquals("1000", ADManager.getInstance().appid);
        assertEquals(0, ADReqManage.ENV);
        Intent started = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TranscationService.class.getName(), started.getComponent().getClassName());
    }
}
