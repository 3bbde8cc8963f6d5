/*
 * Shows a centered upgrade dialog that can download an APK and hand it to the system installer.
 * The constructor stores the version text, release notes, force flag and URL. onCreate binds these
 * to the layout, hides the close button for forced upgrades and wires the download button to
 * startDownload. startDownload asks DownLoadUtil for a download call and attaches progress,
 * completion and error observers that update the progress bar and label. On completion, installApp
 * builds a view intent for the file, using a FileProvider URI from Android N onward and a file URI
 * before it.
 */
package com.dalvanix.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.dalvanix.upgrade.download.DownLoadUtil;
import com.dalvanix.upgrade.download.DownloadCall;
import com.dalvanix.upgrade.download.DownloadSource;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.File;

public class UpgradePopup extends CenterPopupView {

    private Context mContext;
    private OnConfirmListener mConfirmListener;
    private String versionId;
    private String updateContent;
    private boolean isForce;
    private String downloadUrl;
    private FrameLayout downloadBtn;
    private ProgressBar progressBar;
    private TextView upgradeTextView;
    private OnCancelListener mCancelListener;
    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public void setCancelListener(OnCancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    /**
     * The context is later cast to LifecycleOwner in startDownload and used to start the
     * installer, so it must implement LifecycleOwner or a download click throws
     * ClassCastException.
     */
    public UpgradePopup(Context context, String version, String content,boolean force, String url) {
        super(context);
        mContext = context;
        versionId = version;
        updateContent = content;
        isForce = force;
        downloadUrl = url;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_upgrade;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView closeBtn = (ImageView)findViewById(R.id.iule_iv_close_upgrade);
        progressBar = (ProgressBar)findViewById(R.id.iule_progressbar_upgrade);
        upgradeTextView = (TextView) findViewById(R.id.iule_tv_progress_upgrade);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener is optional and runs before the dialog is dismissed.
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                dismiss();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout while preventing a
        // forced upgrade from being closed.
        closeBtn.setVisibility(isForce ? INVISIBLE : VISIBLE);
        TextView titleTextView = (TextView) findViewById(R.id.iule_tv_title_upgrade);
        if (!TextUtils.isEmpty(versionId)) {
            // The title becomes the version followed by the Chinese for "version update"; a null
            // or empty version leaves the layout's own title text.
            titleTextView.setText(versionId + "版本更新");
        }

        TextView contentTextView = (TextView) findViewById(R.id.iule_tv_content_upgrade);
        if (!TextUtils.isEmpty(updateContent)) {
            contentTextView.setText(updateContent);
        }

        downloadBtn = (FrameLayout) findViewById(R.id.iule_download_btn);
        downloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
    }

    private void startDownload(){
        DownLoadUtil instance = DownLoadUtil.getInstance(mContext);
        // Saves to a fixed relative folder under a fixed file name; when the returned call is
        // null, nothing is observed or started and the dialog stays unchanged.
        DownloadCall call = instance.download(mContext, "DownLoad/iule", "录屏全能王.apk", downloadUrl);
        if (call != null) {
            // Each observer is registered with mContext as its LifecycleOwner, and start() is
            // called only after all three are attached.
            call.progress((LifecycleOwner) mContext, new Observer<DownloadSource>() {
                @Override
                public void onChanged(DownloadSource downloadSource) {
                    // The bar appears on the first update, and progress() serves as both the bar
                    // value and the label, e.g. 42 becomes "42%"; the label background is cleared
                    // once a number is shown.
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(downloadSource.progress());
                    upgradeTextView.setText(downloadSource.progress() + "%");
                    upgradeTextView.setBackground(null);
                }
            }).completed((LifecycleOwner) mContext, new Observer<DownloadSource>() {
                @Override
                public void onChanged(DownloadSource downloadSource) {
                    // Completion forces the bar and label to 100 whatever the last progress value
                    // was, then hands the downloaded file to installApp.
                    progressBar.setProgress(100);
                    upgradeTextView.setText("100%");
                    upgradeTextView.setBackground(null);
                    installApp(downloadSource.file(), mContext);
                    downloadBtn.setEnabled(true);
                }
            }).error((LifecycleOwner) mContext, new Observer<DownloadSource>() {
                @Override
                public void onChanged(DownloadSource downloadSource) {
                    downloadBtn.setEnabled(true);
                }
            }).start();
        }
    }

    private void installApp(File file, final Context context) {

        // A file that does not exist ends the method silently, with no intent sent.
        if (!file.exists()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // If the provider lookup throws, data stays null and the installer is never
                // launched.
                data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
            }
            // NEW_TASK is required because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.parse("file://" + file.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (data != null) {
            // The package-archive MIME type lets the system route the intent to the package
            // installer.
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
