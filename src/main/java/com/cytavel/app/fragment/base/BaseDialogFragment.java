/*
 * Gives dialog fragments a helper that drops the window title; it must run before the dialog's
 * content is set, as requestWindowFeature requires.
 */
package com.cytavel.app.fragment.base;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.Window;

public class BaseDialogFragment extends DialogFragment {

    protected void removeOriginalTitlebar() {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
