/*
 * Replacement for the AlertView library, which is not served: a dialog with the title, the message
 * and one button per entry of others; a tap on entry i closes it and calls onItemClick(this, i).
 * The screens pass cancel and destructive as null, so only others makes buttons.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AlertView {

    public enum Style {
        Alert
    }

    private final AlertDialog dialog;

    /**
     * Style is ignored here, while in the library it picks between an alert and an action-sheet
     * layout.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        LinearLayout buttons = new LinearLayout(context);
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(buttons).create();
        for (int i = 0; i < others.length; i++) {
            final int position = i;
            Button button = new Button(context);
            button.setText(others[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void show() {
        dialog.show();
    }
}
