package io.dcloud.feature.uniapp.common;

/** Stand-in for uni-app's SDK: the base of a module, handed its page instance by the host. */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /** The host hands permission answers here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
