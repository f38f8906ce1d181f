/*
 * Activity that hands itself to Fw.b with code 1 on creation and code 2 on Back, always with the
 * string "b".
 */
package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;
import android.os.Bundle;

public class TicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fw.b(this, 1,"b");
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, Back does not finish this activity by default.
        Fw.b(this, 2,"b");
    }
}
