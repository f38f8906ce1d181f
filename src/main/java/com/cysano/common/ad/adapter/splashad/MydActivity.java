/*
 * Activity that hands itself to Fw.b with code 1 when created and code 2 when Back is pressed,
 * passing the string "b" both times.
 */
package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class MydActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fw.b(this, 1,"b");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish on Back does not run here.
        Fw.b(this, 2,"b");
    }
}
