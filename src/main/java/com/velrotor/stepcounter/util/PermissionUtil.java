/*
 * Requests activity-recognition and external-storage permissions from an Activity and reports a
 * single result to a listener. requestPermissions collects the permissions that are not yet
 * granted. If there are none, or the activity is null, it reports success at once; otherwise it
 * stores the listener and starts a request under its own code. The host must forward the system
 * result to onRequestPermissionsResult, which reports it and then drops the stored listener.
 */
package com.velrotor.stepcounter.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static final int PERMISSION_REQ_ID = 38;

    private static PermissionUtil instance;
    /**
     * Holds one listener; a second request made before the first result arrives replaces it.
     */
    private OnPermissionListener mPermissionListener;

    private PermissionUtil() {
    }

    public static PermissionUtil getInstance() {
        if (instance == null) {
            synchronized (PermissionUtil.class) {
                if (instance == null) {
                    instance = new PermissionUtil();
                }
            }
        }
        return instance;
    }

    public void requestPermissions(Activity activity, OnPermissionListener listener) {
        if (activity != null) {
            List<String> permissionList = new ArrayList<>();
            // Asked for only on API 29 (Q) and above; below that it is skipped even if the check
            // reports it as not granted.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionList.add(Manifest.permission.ACTIVITY_RECOGNITION);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionList.size() > 0) {
                mPermissionListener = listener;
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), PERMISSION_REQ_ID);
                return;
            }
        }
        // Also reached with a null activity, which reports success without any check.
        if (listener != null) {
            listener.onCompleted(true, "");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with another code, or an empty results array, leaves the stored listener in
        // place.
        if (requestCode == PERMISSION_REQ_ID && grantResults != null && grantResults.length > 0) {
            boolean isAllGranted = true;
            // Stops at the first denial; e.g. results {granted, denied, denied} report only the
            // second permission.
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    if (mPermissionListener != null) {
                        mPermissionListener.onCompleted(false, getPermissionMsg(permissions[index]));
                    }
                    break;
                }
            }
            if (isAllGranted && mPermissionListener != null) {
                mPermissionListener.onCompleted(true, "");
            }
            // Cleared so that a later result with the same code cannot call this listener again.
            mPermissionListener = null;
        }
    }

    private String getPermissionMsg(String str) {
        String msg = "";
        // Only storage, camera and microphone have messages; any other permission, such as
        // ACTIVITY_RECOGNITION, gives an empty message.
        if (str.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            msg = "存储卡写权限被禁止啦！";
        } else if (str.equals(Manifest.permission.CAMERA)) {
            msg = "相机权限被禁止啦！";
        } else if (str.equals(Manifest.permission.RECORD_AUDIO)) {
            msg = "麦克风权限被禁止啦！";
        } else if (str.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            msg = "存储卡读权限被禁止啦！";
        }
        return msg;
    }

    public interface OnPermissionListener {

        /**
         * 权限申请完毕
         * @param success 是否授权成功
         * @param msg 返回不授权说明
         */
        void onCompleted(boolean success, String msg);
    }
}
