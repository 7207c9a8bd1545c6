/*
 * Plays a uni-app host under Robolectric and calls every JS method of StepCounterModule once, in
 * the order a page would. It answers the permission request, feeds the step sensor and advances
 * the main looper, and it prints each result instead of asserting it. StepCounterModuleTest checks
 * the same calls.
 */
package com.velrotor.stepcounter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.*;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.TodayStepService;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Plays the uni-app host and a page calling each JS method. */
@RunWith(RobolectricTestRunner.class)
public class StepCounterExample {

    /**
     * Every result, whether handed to a callback or returned, is printed as "method -> data".
     */
    private static UniJSCallback print(String method) {
        return data -> System.out.println(method + " -> " + data);
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        StepCounterModule module = new StepCounterModule();
        // UniSDKInstance has one method, so a lambda returning the Activity is enough to give the
        // module its context.
        module.mUniSDKInstance = () -> activity;

        module.checkPermission(print("checkPermission"));
        // Answers with the permissions the module last asked for; 0 means granted and -1 denied,
        // so the second permission is refused and the printed result is false.
        module.onRequestPermissionsResult(38, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[] {0, -1, 0});
        print("areNotificationsEnabled").invoke(module.areNotificationsEnabled());
        module.openSetting();
        // openSetting returns nothing, so the intent it started is read back from the shadow.
        print("openSetting").invoke(app.getNextStartedActivity());
        print("isIgnoringBatteryOptimizations").invoke(module.isIgnoringBatteryOptimizations());
        module.requestIgnoreBatteryOptimizations();
        print("requestIgnoreBatteryOptimizations").invoke(app.getNextStartedActivity());

        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        // The sensor must exist before the service is created below, or the service finds no step
        // counter to listen to.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        module.initStep(JSONObject.parseObject("{enable:true,channelName:'Steps',contentTitle:'Walking'}"));
        // peek leaves the intent queued for getNextStartedService on the next line.
        print("initStep").invoke(app.peekNextStartedService());
        // Robolectric does not run a started service by itself, so the service is built from that
        // intent and created, which registers its sensor listener.
        Robolectric.buildService(TodayStepService.class, app.getNextStartedService()).create();
        module.setStepCallback(print("setStepCallback"));
        module.startStepCounter();
        // The service takes the first reading only as a baseline, so these add 12 and then 18.
        // Each one-second idle lets the started loop report the total once.
        for (float reading : new float[] {5000, 5012, 5030}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] {reading})
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        module.stopStepCounter();
        module.queryStepCounter(print("queryStepCounter"));
        module.queryCurrentStep(print("queryCurrentStep"));
        // A date with nothing stored.
        module.queryStepByDate("2026-01-01", print("queryStepByDate"));
        module.clearStep();
        module.clearStepNumber();
        module.queryStepCounter(print("after clearStep and clearStepNumber"));
        module.destroyStep();
        // The stopped-service intent shows that destroyStep stopped TodayStepService.
        print("destroyStep").invoke(app.getNextStoppedService());
    }
}
