/*
 * Polls for ad info on the main thread. startTimer posts a message whose handler calls
 * ADManager.getADInfo and then re-posts itself after period milliseconds. stopTimer removes the
 * pending message. initTimer should run before updatePeriod, because it loads the stored interval
 * and supplies the context used when saving.
 */
package com.tencent.adsdk.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADPreferenceManager;
import com.tencent.adsdk.tool.Logger;

public class TaskManager {
    private static final int MSG_GETADINFO = 1;
    private static volatile TaskManager instance;
    private Context mAppContext;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        if (null == instance) {
            synchronized (ADManager.class) {
                if (null == instance) {
                    instance = new TaskManager();

                }
            }
        }
        return instance;
    }

    public void initTimer(Context context) {
        mAppContext = context;
        period = ADPreferenceManager.getReqIntervalTime(mAppContext);
    }

    public void startTimer() {
        mainHandler.sendEmptyMessage(MSG_GETADINFO);
    }

    public void stopTimer() {
        mainHandler.removeMessages(MSG_GETADINFO);
    }
    Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GETADINFO:
                    ADManager.getInstance().getADInfo();
                    // Dropping any pending message before re-posting keeps a single chain. Calling
                    // startTimer while running triggers an immediate fetch without starting a
                    // second loop.
                    mainHandler.removeMessages(MSG_GETADINFO);
                    mainHandler.sendEmptyMessageDelayed(MSG_GETADINFO, period);
                    break;
            }
            return false;
        }
    });
    /**
     * Defaults to 300000 ms until initTimer loads a saved value.
     */
    private long period = 300000;

    /**
     * Takes seconds: 30 becomes 30000 ms and 0 becomes 60000 ms. The new value applies from the
     * next re-post, not to a delay already pending.
     */
    public void updatePeriod(long mzreqinterval) {

        Logger.e("TaskManager,"+"updatePeriod"+","+"period:"+period+", "+"currentPeriod:"+mzreqinterval);
        if (period != mzreqinterval) {
            if (mzreqinterval == 0) {
                period = 60000;
            } else {
                period = mzreqinterval * 1000;
            }

            ADPreferenceManager.saveReqIntervalTime(mAppContext, period);//存储当前请求时间间隔
        }
    }
}
