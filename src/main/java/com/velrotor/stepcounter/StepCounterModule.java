/*
 * Exposes step counting, permission checks and battery-optimisation checks to uni-app JavaScript.
 * Most step calls go through the StepCounterManager singleton, obtained from the instance context.
 * Notification options and step clearing work directly on static fields and methods of
 * TodayStepService. initStep copies the notification options into those fields before it
 * initialises the manager. Permission results arrive through onRequestPermissionsResult, which
 * forwards them to the shared PermissionUtil holding the pending listener.
 */
package com.velrotor.stepcounter;

import android.app.Activity;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.TodayStepService;
import com.velrotor.stepcounter.util.AppCheckerUtil;
import com.velrotor.stepcounter.util.ConvertUtil;
import com.velrotor.stepcounter.util.PermissionUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class StepCounterModule extends UniModule {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @UniJSMethod
    public void checkPermission(UniJSCallback jsCallback) {
        // Permission requests need an Activity; with any other context nothing is requested and
        // jsCallback is never invoked.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            PermissionUtil.getInstance().requestPermissions(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean success, String msg) {
                    if (jsCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", success);
                        jsonObject.put("msg", msg);
                        jsCallback.invoke(jsonObject);
                    }
                }
            });
        }
    }


    @UniJSMethod(uiThread = false)
    public boolean areNotificationsEnabled() {
        return AppCheckerUtil.areNotificationsEnabled(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void openSetting() {
        AppCheckerUtil.goSelfSetting(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public boolean isIgnoringBatteryOptimizations() {
        // Starts true, so below API 23 (M), where this check is not made, the JS side sees the app
        // as already exempt.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = AppCheckerUtil.isIgnoringBatteryOptimizations(mUniSDKInstance.getContext());
        }
        return result;
    }

    @UniJSMethod
    public void requestIgnoreBatteryOptimizations() {
        // Does nothing below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppCheckerUtil.requestIgnoreBatteryOptimizations(mUniSDKInstance.getContext());
        }
    }

    @UniJSMethod
    public void initStep(JSONObject jsonObject) {
        // A null object or a missing key leaves the existing TodayStepService static value as it
        // was; e.g. {"enable": false} changes only sEnableStepCount.
        if (jsonObject != null) {
            if (jsonObject.containsKey("enable")) {
                TodayStepService.sEnableStepCount = jsonObject.getBooleanValue("enable");
            }
            if (jsonObject.containsKey("channelName")) {
                TodayStepService.sChannelName = jsonObject.getString("channelName");
            }
            if (jsonObject.containsKey("contentTitle")) {
                TodayStepService.sContentTitle = jsonObject.getString("contentTitle");
            }
            if (jsonObject.containsKey("contentText")) {
                TodayStepService.sContentText = jsonObject.getString("contentText");
            }
            if (jsonObject.containsKey("ticker")) {
                TodayStepService.sTicker = jsonObject.getString("ticker");
            }
            if (jsonObject.containsKey("largeIcon")) {
                // ConvertUtil turns the largeIcon string into the bitmap stored as the
                // notification's large icon.
                TodayStepService.sLargeIconBitmap = ConvertUtil.convertToBitmap(jsonObject.getString("largeIcon"));
            }
        }
        // Runs even when jsonObject is null, so the manager is initialised with whatever static
        // values were set earlier.
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).initStep(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void setStepCallback(UniJSCallback callback) {
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).setStepCounterCallback(callback);
    }

    @UniJSMethod
    public void startStepCounter() {
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).startStepCounter();
    }

    @UniJSMethod
    public void stopStepCounter() {
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).stopStepCounter();
    }

    @UniJSMethod
    public void queryStepCounter(UniJSCallback callback) {
        // The manager's result is built even when callback is null, and is then discarded.
        JSONObject jsonObject = StepCounterManager.getInstance(mUniSDKInstance.getContext()).queryStepCounter();
        if (callback != null) {
            callback.invoke(jsonObject);
        }
    }

    @UniJSMethod
    public void clearStepNumber() {
        // Same call as clearStep; both reset the count through TodayStepService's static
        // clearStep.
        TodayStepService.clearStep();
    }

    @UniJSMethod
    public void clearStep() {
        TodayStepService.clearStep();
    }

    @UniJSMethod
    public void queryCurrentStep(UniJSCallback callback) {
        // Identical to queryStepCounter and returns the same manager query result.
        JSONObject jsonObject = StepCounterManager.getInstance(mUniSDKInstance.getContext()).queryStepCounter();
        if (callback != null) {
            callback.invoke(jsonObject);
        }
    }

    @UniJSMethod
    public void queryStepByDate(String date, UniJSCallback callback) {
        // date is passed through unchanged, so its format is whatever the manager's
        // queryStepByDate accepts.
        JSONObject jsonObject = StepCounterManager.getInstance(mUniSDKInstance.getContext()).queryStepByDate(date);
        if (callback != null) {
            callback.invoke(jsonObject);
        }
    }

    @UniJSMethod
    public void destroyStep() {
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).destroyStep(mUniSDKInstance.getContext());
    }
}
