/*
 * Keeps one shared instance that starts and stops TodayStepService and reads daily step totals
 * from it. getInstance stores the application context that queryStepByDate hands to
 * TodayStepService.getStep, so it must be called before any query. startStepCounter begins a
 * main-thread loop in which mStepTask gives queryStepCounter's result to the callback set through
 * setStepCounterCallback and reposts itself every 1000 ms. The loop runs until stopStepCounter or
 * destroyStep removes it. Each result is a JSONObject with "date" and "step" keys.
 */
package com.velrotor.stepcounter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.TodayStepService;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/** Runs the step service and, while started, hands today's steps to the callback every second. */
public class StepCounterManager {
    private static StepCounterManager instance;

    /**
     * Bound to the main looper, so mStepTask and every callback it makes run on the main thread,
     * whichever thread calls startStepCounter.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private UniJSCallback mStepCounterCallback;

    private final Runnable mStepTask = new Runnable() {
        @Override
        public void run() {
            if (mStepCounterCallback != null) {
                mStepCounterCallback.invokeAndKeepAlive(queryStepCounter());
            }
            // Reposts itself even when no callback is set, so the loop keeps running until
            // removeCallbacks is called.
            mHandler.postDelayed(this, 1000);
        }
    };

    public static synchronized StepCounterManager getInstance(Context context) {
        if (instance == null) {
            instance = new StepCounterManager();
        }
        // Replaced on every call, always with the application context, so the static instance
        // holds no Activity.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    public void initStep(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, TodayStepService.class));
    }

    public void setStepCounterCallback(UniJSCallback callback) {
        mStepCounterCallback = callback;
    }

    public void startStepCounter() {
        // Removing first makes a second start restart the loop instead of adding a second chain
        // that would report twice per second.
        mHandler.removeCallbacks(mStepTask);
        // Runs once right away, so the callback gets its first result synchronously and then again
        // at 1000 ms, 2000 ms and so on.
        mStepTask.run();
    }

    public void stopStepCounter() {
        mHandler.removeCallbacks(mStepTask);
    }

    public JSONObject queryStepCounter() {
        return queryStepByDate(TodayStepService.today());
    }

    public JSONObject queryStepByDate(String date) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("date", date);
        jsonObject.put("step", TodayStepService.getStep(mContext, date));
        return jsonObject;
    }

    public void destroyStep(Context context) {
        // The loop is stopped before the service, so no tick queries after the service is gone.
        stopStepCounter();
        context.stopService(new Intent(context, TodayStepService.class));
    }
}
