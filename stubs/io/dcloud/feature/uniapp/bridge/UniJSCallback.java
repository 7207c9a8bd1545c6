package io.dcloud.feature.uniapp.bridge;

/** Stand-in for uni-app's SDK: a page's JS callback. */
public interface UniJSCallback {
    void invoke(Object data);

    /** For a callback called more than once. */
    default void invokeAndKeepAlive(Object data) {
        // This stub only calls invoke, and the callback stays usable after any number of calls. In
        // uni-app, a callback is released after invoke, and only invokeAndKeepAlive keeps it for
        // further calls.
        invoke(data);
    }
}
