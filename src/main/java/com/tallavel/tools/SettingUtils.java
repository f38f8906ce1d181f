/*
 * Keeps one shared object that runs two settings-screen actions from whichever activity last asked
 * for it: sending feedback by email through an app chooser, and opening the app's store page, with
 * a short toast if no app can open it.
 */
package com.tallavel.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class SettingUtils {

    private static String feedbackEmail = "feedback@support.example";
    private Activity mActivity;

    // 私有的构造函数
    private SettingUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it on the unlocked first check.
     */
    private volatile static SettingUtils singleton;

    /**
     * Later calls return that same instance, pointed at the activity they pass, so it works on the
     * current screen and not on the first one, which may be gone.
     */
    public static SettingUtils getInstance(Activity activity) {
        if (singleton == null) {
            synchronized (SettingUtils.class) {
                // Checked again under the lock so two threads that both saw null don't each build
                // an instance.
                if (singleton == null) {
                    singleton = new SettingUtils(activity);
                }
            }
        }
        singleton.mActivity = activity;

        return singleton;
    }

    /**
     * 邮件反馈
     */
    public void emailFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + feedbackEmail));
        // Built from the package name, so a package com.x.y gives the subject "Feedback to:
        // com.x.y".
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to: " + mActivity.getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.setting_email_text));
        mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.setting_email_choose)));

    }

    /**
     * 去应用市场评分
     */
    public void goToMarket() {
        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, mActivity.getString(R.string.setting_market_error), Toast.LENGTH_SHORT).show();
        }
    }

}
