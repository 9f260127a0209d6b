/*
 * Progress dialog that shows a given message and cannot be cancelled by the user. Instances are
 * created only through newInstance, because both constructors are private.
 */
package com.cytavel.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class CommonProgressDialog extends ProgressDialog {

    public static CommonProgressDialog dialog;

    public static CommonProgressDialog newInstance(Activity context, String content) {
        return new CommonProgressDialog(context, content);
    }

    private CommonProgressDialog(Context context, String content) {
        super(context);
        initDialog(content);
    }

    private CommonProgressDialog(Context context, int theme, String content) {
        super(context, theme);
        initDialog(content);
    }

    private void initDialog(String content) {
        setMessage(content);
        // Because the back key will not close this dialog, the caller must dismiss it when the
        // work ends.
        setCancelable(false);
    }
}
