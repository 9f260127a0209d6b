/*
 * Offers an app update: shows the new version and release notes and, on confirm, hands the
 * package's address to the system DownloadManager, falling back to the browser if that throws. The
 * update fields travel through fragment arguments, are rebuilt into an UpdateBean in onCreate and
 * read again in onViewCreated. Either button dismisses the dialog.
 */
package com.cytavel.app.fragment.common;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.UpdateBean;
import com.cytavel.app.common.UIHelper;

import java.io.File;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    public UpdateDialogFragment() {
        super();
    }

    /**
     * The version, memo and url go in arguments under "bean" so they survive the dialog being
     * recreated.
     */
    @SuppressLint("ValidFragment")
    public UpdateDialogFragment(UpdateBean bean) {
        super();
        Bundle b = new Bundle();
        b.putStringArray("bean", new String[]{bean.getVersion(), bean.getMemo(), bean.getUrl()});
        setArguments(b);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor sets no arguments, so an instance must come from the
        // UpdateBean constructor or get arguments before onCreate runs.
        String[] fields = getArguments().getStringArray("bean");
        bean = new UpdateBean(fields[0], fields[1], fields[2]);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_commit).setOnClickListener(this);
        TextView tvMemo = (TextView) view.findViewById(R.id.tv_memo);
        String memo = bean.getMemo();
        // Each % in the memo becomes a line break, so "a%b" shows as two lines; % has no special
        // meaning in a regex, so replaceAll matches it literally.
        if(memo.contains("%")){
            memo = memo.replaceAll("%","\n");
        }
        tvMemo.setText(memo);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
        tvVersion.setText("最新版本: " + bean.getVersion());
    }

    private UpdateBean bean;

     @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
            case R.id.btn_commit: {
                // The download is queued first, while the fragment still has its activity for the
                // system service and string lookups.
                startDownload();
                dismiss();
                break;
            }
        }
    }

    /**
     *  Download the new version application in the background.
     */
    private void startDownload() {
        try {
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.getUrl()));
            //设置文件路径
            File pathDir =  getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // A null directory skips these checks and the request still proceeds; only a failed
            // mkdirs stops here with a toast.
            if (pathDir != null) {
                if (!pathDir.exists()) {
                    if (!pathDir.mkdirs()) {
                        UIHelper.toastMessage("无法下载,请检查手机内存");
                        return;
                    }
                }
            }

            // The file is saved as cytavel.apk in the app's external downloads folder.
            request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, "cytavel.apk");
            request.setTitle(getString(R.string.update));
            request.setDescription("正在下载云提醒最新版本");
            // From API 11 the notification can stay after completion; older versions only show it
            // while the download runs.
            if (Build.VERSION.SDK_INT >= 11) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                request.setShowRunningNotification(true);
            }
            request.setVisibleInDownloadsUi(true);
            // The MIME type marks the file as an Android package.
            request.setMimeType("application/vnd.android.package-archive");

            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.openBrowser(getActivity(), bean.getUrl());
        }
    }
}
