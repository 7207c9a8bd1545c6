package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.*;

/** Stand-in for uni-app's SDK: marks a module method that pages may call. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    boolean uiThread() default true;
}
