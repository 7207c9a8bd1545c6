package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** Stand-in for uni-app's SDK: the page instance that a module runs in. */
public interface UniSDKInstance {
    Context getContext();
}
