/*
 * Launch screen that shows a decoded launch image and, after 1.5 seconds, asks once for
 * READ_PHONE_STATE. Whether the permission was already held, newly granted or denied, the outcome
 * is posted through NotificationCenter under
 * ON_REQUEST_READ_PHONE_STATE_PERMISSION_RESULT_NOTIFICATION with a boolean. Listeners registered
 * under that name decide what happens next. The Back key is swallowed for the whole life of the
 * screen.
 */
package com.tallavel.imageannotation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysano.common.NotificationCenter;
import com.tallavel.imageannotation.R;
import com.tallavel.imageannotation.utils.SizeUtils;

public class LaunchActivity extends Activity {

    /**
     * Notification name listeners register under; each post carries true for granted and false for
     * denied.
     */
    public static final String ON_REQUEST_READ_PHONE_STATE_PERMISSION_RESULT_NOTIFICATION = "ON_REQUEST_READ_PHONE_STATE_PERMISSION_RESULT_NOTIFICATION";

    private static final String SPLASH_ID = "YOUR_SPLASH_AD_ID";
    private static final String TAG = "12345";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int RC_READ_PHONE_STATE = 0x3E9;

    private ImageView launchView;
    private ViewGroup mContainer;
    /**
     * 是否已经请求过电话权限
     */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_view);
        launchView = findViewById(R.id.splash_launch_view);
        launchView.setImageBitmap(SizeUtils.readBitMap(this, R.drawable.launch_image));

        // The Handler is created on the main thread, so the delayed request runs there. The
        // permissionRequested flag keeps one instance from asking twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!permissionRequested){
                    permissionRequested = true;
                    requestReadPhoneStatePermission();
                }
            }
        }, 1500);
    }

    public void requestReadPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Has permission:READ_PHONE_STATE");
            NotificationCenter.defaultCenter().postNotification(ON_REQUEST_READ_PHONE_STATE_PERMISSION_RESULT_NOTIFICATION, true);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.READ_PHONE_STATE
            }, RC_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult:" + requestCode+":"+permissions.length);
        if (requestCode == RC_READ_PHONE_STATE) {
            // An empty result array, as when the request is interrupted, counts as denied and
            // posts false.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                NotificationCenter.defaultCenter().postNotification(ON_REQUEST_READ_PHONE_STATE_PERMISSION_RESULT_NOTIFICATION, true);
            }else{
                NotificationCenter.defaultCenter().postNotification(ON_REQUEST_READ_PHONE_STATE_PERMISSION_RESULT_NOTIFICATION, false);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        int keyCode = event.getKeyCode();
        // Back is consumed before onBackPressed can see it, so this screen cannot be left with
        // Back; every other key goes through the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

}
