/*
 * Shows toasts through one shared Toast object, reused across calls, so a new message changes the
 * text and duration of the last one instead of building a new toast each time. Text comes as a
 * string or as a resource id looked up through the activity most recently passed to getInstance.
 */
package com.tallavel.tools;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Static, so every call shares it; it is built once from the application context, which
     * outlives any single activity.
     */
    private static Toast toast;
    private Activity mActivity;
    private static ToastUtils instance;

    private ToastUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Later calls return that same instance, pointed at the activity they pass.
     */
    public static ToastUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new ToastUtils(activity);
        }
        instance.mActivity = activity;
        return instance;
    }

    private Toast initToast(CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(mActivity.getApplicationContext(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        return toast;
    }

    public void showShort(CharSequence text) {
        initToast(text, Toast.LENGTH_SHORT).show();
    }

    /**
     * getText keeps any styling of the string resource, unlike getString.
     */
    public void showShort(int resId) {
        initToast(mActivity.getResources().getText(resId), Toast.LENGTH_SHORT).show();
    }

    public void showLong(CharSequence text) {
        initToast(text, Toast.LENGTH_LONG).show();
    }

    public void showLong(int resId) {
        initToast(mActivity.getResources().getText(resId), Toast.LENGTH_LONG).show();
    }

    public void show(CharSequence text, int duration) {
        initToast(text, duration).show();
    }

    public void show(int resId, int duration) {
        initToast(mActivity.getResources().getText(resId), duration).show();
    }

}
