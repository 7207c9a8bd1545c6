/*
 * Checks StepCounterModule end to end under Robolectric. It covers permission answers, the
 * settings and notification helpers, the options initStep passes to the service's notification,
 * daily counting and clearing, the repeating step callback, and a disabled service. JUnit makes a
 * new instance for each test, so the activity, shadows, module and results list are fresh every
 * time. Callbacks append to results, and tests read them by index or pop the last one.
 */
package com.velrotor.stepcounter;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.hardware.*;
import android.os.*;

import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.TodayStepService;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StepCounterModuleTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowApplication app = shadowOf(activity.getApplication());
    private final ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
    private final StepCounterModule module = new StepCounterModule();
    private final List<Object> results = new ArrayList<>();

    {
        module.mUniSDKInstance = () -> activity;
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    /**
     * Robolectric does not start services on its own, so this checks that initStep asked for
     * TodayStepService and then creates the service from that intent.
     */
    private ServiceController<TodayStepService> startService(String options) {
        module.initStep(JSONObject.parseObject(options));
        Intent intent = app.getNextStartedService();
        assertEquals(TodayStepService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(TodayStepService.class, intent).create();
    }

    /**
     * Sends each reading to the listeners, then queries today and pops that one result. The
     * service takes the first reading after creation only as a baseline.
     */
    private int todaySteps(float... readings) {
        for (float reading : readings) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] {reading})
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)).build());
        }
        module.queryStepCounter(results::add);
        return ((JSONObject) results.remove(results.size() - 1)).getIntValue("step");
    }

    @Test
    public void checkPermissionReportsTheAnswer() {
        module.checkPermission(results::add);
        String[] asked = {ACTIVITY_RECOGNITION, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // These calls, through the third checkPermission, yield exactly three results, as the
        // assertion below shows: false with a message for the answer holding a -1, then true twice
        // with an empty message.
        module.onRequestPermissionsResult(38, asked, new int[0]);
        module.onRequestPermissionsResult(38, asked, new int[] {0, -1, 0});
        module.onRequestPermissionsResult(38, asked, new int[] {0, 0, 0});
        module.checkPermission(results::add);
        module.onRequestPermissionsResult(38, asked, new int[] {0, 0, 0});
        // Grants all three, so the last checkPermission finds them already held.
        app.grantPermissions(asked);
        module.checkPermission(results::add);
        assertEquals("[{\"result\":false,\"msg\":\"存储卡写权限被禁止啦！\"}, {\"result\":true,\"msg\":\"\"}, "
                + "{\"result\":true,\"msg\":\"\"}]", results.toString());
    }

    @Test
    public void settingsOfThisApp() {
        for (boolean allowed : new boolean[] {true, false}) {
            // The loop sets both shadows to true and then to false, checking that each module
            // query follows them.
            shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(allowed);
            shadowOf(activity.getSystemService(PowerManager.class))
                    .setIgnoringBatteryOptimizations(activity.getPackageName(), allowed);
            assertEquals(allowed, module.areNotificationsEnabled());
            assertEquals(allowed, module.isIgnoringBatteryOptimizations());
        }
        module.openSetting();
        module.requestIgnoreBatteryOptimizations();
        // getNextStartedActivity returns the newest start first, so the two intents come back in
        // the reverse of the calls above. 0x10000000 is FLAG_ACTIVITY_NEW_TASK, and
        // org.robolectric.default is Robolectric's default package.
        for (String action : new String[] {"REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "APPLICATION_DETAILS_SETTINGS"}) {
            assertEquals("package:org.robolectric.default#Intent;action=android.settings." + action
                    + ";launchFlags=0x10000000;end", app.getNextStartedActivity().toUri(0));
        }
    }

    @Test
    public void initStepOptionsReachTheNotification() {
        // largeIcon is base64 with a data URI prefix; the width check below shows it was decoded
        // to a 3-pixel-wide bitmap.
        TodayStepService service = startService("{channelName:'Steps',contentTitle:'Title',contentText:'Text',"
                + "ticker:'Ticker',largeIcon:'data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAA"
                + "EElEQVR42mP4z8AAQQxwFgBB0gX7b/EWxwAAAABJRU5ErkJggg=='}").get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", notification.tickerText);
        assertEquals(3, notification.getLargeIcon().getBitmap().getWidth());
        // channelName becomes the name of the channel the notification is posted on.
        assertEquals("Steps", service.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getName());
    }

    @Test
    public void countsClearsAndQueriesStepsByDay() {
        startService("{enable:true}");
        // 1000 is only the baseline, so the total is 4 + 6 = 10.
        assertEquals(10, todaySteps(1000, 1004, 1010));
        // queryCurrentStep gives the same total for today as queryStepCounter.
        module.queryCurrentStep(results::add);
        module.queryStepByDate("2000-01-01", results::add);
        assertEquals(10, ((JSONObject) results.get(0)).getIntValue("step"));
        // A date with nothing stored reads 0.
        assertEquals("{\"date\":\"2000-01-01\",\"step\":0}", results.get(1).toString());
        module.clearStep();
        // clearStep zeroes today's total, but the service keeps 1010 as its last reading, so 1013
        // adds 3.
        assertEquals(3, todaySteps(1013));
        module.clearStepNumber();
        // With no new readings, clearStepNumber brings today back to 0.
        assertEquals(0, todaySteps());
    }

    @Test
    public void callbackGetsStepsWhileStartedUntilStopOrDestroy() {
        ServiceController<TodayStepService> controller = startService("{enable:true}");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Records 3 steps before the callback is set.
        todaySteps(50, 53);
        module.setStepCallback(results::add);
        module.startStepCounter();
        // Ticks at 0, 1000 and 2000 ms fall within 2500 ms, so results holds three reports and the
        // third reads 3.
        looper.idleFor(Duration.ofMillis(2500));
        assertEquals(3, ((JSONObject) results.get(2)).getIntValue("step"));
        module.stopStepCounter();
        // Nothing is reported while the loop is stopped.
        looper.idleFor(Duration.ofSeconds(3));
        module.startStepCounter();
        module.destroyStep();
        looper.idleFor(Duration.ofSeconds(3));
        // The restart reports once right away, and destroyStep removes the loop before its next
        // tick, so three more seconds add nothing: 3 + 1 = 4.
        assertEquals(4, results.size());
        assertNotNull(app.getNextStoppedService());
        // Destroying through the controller runs onDestroy, which unregisters the service as a
        // sensor listener.
        controller.destroy();
        assertFalse(sensors.hasListener(controller.get()));
    }

    @Test
    public void disabledServiceCountsNothing() {
        startService("{enable:false}");
        // With enable false, no listener is registered, so neither reading counts.
        assertEquals(0, todaySteps(10, 20));
    }
}
