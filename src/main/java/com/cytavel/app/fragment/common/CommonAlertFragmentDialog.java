/*
 * Shows a confirm/cancel alert with an optional title and message and reports the choice to a
 * Callback, passing the fragment's tag so one callback can tell several dialogs apart. Title and
 * content come through the constructor; onCreateView drops the window title and inflates the
 * layout, then onViewCreated reveals the title group and message only when their text is
 * non-empty. Either button notifies the callback, if set, and then dismisses.
 */
package com.cytavel.app.fragment.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.util.StringUtils;

public class CommonAlertFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * No-argument constructor the framework uses when it recreates the fragment; title and content
     * then stay null.
     */
    public CommonAlertFragmentDialog() {
    }

    private String title = null;
    private String content = null;

    @SuppressLint("ValidFragment")
    public CommonAlertFragmentDialog(String title, String content) {
        super();
        this.title = title;
        this.content = content;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.alert_frament_dialog, container, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (!StringUtils.isEmpty(title)) {
            view.findViewById(R.id.vg_title).setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }

        if (!StringUtils.isEmpty(content)) {
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);

            // The buttons get this listener only inside the content branch, so with empty content
            // neither button reacts to a click.
            view.findViewById(R.id.btn_commit).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The callback runs first and dismiss follows, so with no callback set a click still
        // closes the dialog.
        switch (v.getId()) {
            case R.id.btn_cancel: {
                if (callBack != null) {
                    callBack.onDialogCancel(v, this.getTag());
                }
                this.dismiss();
            }
            break;
            case R.id.btn_commit: {
                if (callBack != null) {
                    callBack.onDialogCommit(v, this.getTag());
                }
                this.dismiss();
            }
            break;
        }
    }

    /**
     * Optional listener, read at click time, so it may be set at any point before a button is
     * pressed.
     */
    private Callback callBack;

    public void setCallBackListener(Callback callBack) {
        this.callBack = callBack;
    }

    public interface Callback {
        public void onDialogCommit(View v, String tag);

        public void onDialogCancel(View v, String tag);
    }
}
