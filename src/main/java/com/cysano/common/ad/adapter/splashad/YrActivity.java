/*
 * Activity that hands itself to Fw.b with code 1 and the string "b" on creation; Back keeps the
 * default behaviour.
 */
package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;
import android.os.Bundle;

public class YrActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fw.b(this, 1,"b");
    }
}
