/*
 * Shows a blank, titleless progress dialog in create and closes it in dismiss. dismiss before any
 * create does nothing, and a second create replaces the held dialog.
 */
package com.renleto.library.helper;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressBarHelper {

    private ProgressDialog mDialog;

    public void create(Activity activity) {
        mDialog = ProgressDialog.show(activity, null, null);
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
