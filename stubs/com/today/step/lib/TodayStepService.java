package com.today.step.lib;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.hardware.*;
import android.os.*;

import java.text.SimpleDateFormat;
import java.util.*;

/** Stand-in for the step library's service: counts the step sensor into daily totals in SharedPreferences. */
public class TodayStepService extends Service implements SensorEventListener {
    public static boolean sEnableStepCount = true;
    public static String sChannelName = "step";
    public static String sContentTitle;
    public static String sContentText;
    public static String sTicker;
    public static Bitmap sLargeIconBitmap;

    private static SharedPreferences sPreferences;
    private float mLastReading = -1;

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static int getStep(Context context, String date) {
        return preferences(context).getInt(date, 0);
    }

    private static SharedPreferences preferences(Context context) {
        return sPreferences = context.getSharedPreferences("today_step", Context.MODE_PRIVATE);
    }

    public static void clearStep() {
        if (sPreferences != null) {
            sPreferences.edit().putInt(today(), 0).apply();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences(this);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("step", sChannelName, NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("step");
        }
        startForeground(1, builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(sContentTitle)
                .setContentText(sContentText)
                .setTicker(sTicker)
                .setLargeIcon(sLargeIconBitmap)
                .build());
        if (sEnableStepCount) {
            SensorManager sensorManager = getSystemService(SensorManager.class);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float reading = event.values[0];
        if (mLastReading >= 0) {
            String today = today();
            int step = sPreferences.getInt(today, 0) + (int) (reading - mLastReading);
            sPreferences.edit().putInt(today, step).apply();
        }
        mLastReading = reading;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        getSystemService(SensorManager.class).unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
