/*
 * Shown after a recording finishes, for the file at the given path. It loads a thumbnail frame of
 * the video and offers play, delete, save and share actions on that path. Delete asks for
 * confirmation through ConfirmDeletePopup and announces a successful removal on EventBus. At the
 * same time it requests an express ad for the "finish_window" slot and shows it in a container
 * that stays hidden until the ad has rendered.
 */
package com.dalvanix.screen.ui.popup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.express.AdExpressInteractionListener;
import com.dalvanix.ad_core.express.AdExpressSource;
import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.utils.FileUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.manage.bean.VideoDelBean;
import com.dalvanix.screen.ui.player.IulePlayerActivity;
import com.dalvanix.screen.view.OnPressListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 录制完成-弹窗
 *
 */
public class RecordCompletePopup extends CenterPopupView {
    private ImageView mIv_mp4;
    public String mp4Str;
    private LinearLayout reward_ad_container;

    /**
     * path is the recorded file's path; every action below uses it as a local file path.
     */
    public RecordCompletePopup(Context context, String path) {
        super(context);
        mp4Str = path;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        mIv_mp4 = findViewById(R.id.iv_mp4);
        reward_ad_container = findViewById(R.id.reward_ad_container);
        // Hidden up front so no empty space shows unless an ad actually renders.
        reward_ad_container.setVisibility(GONE);
        // Glide's frame option is in microseconds, so 1000000 takes the frame at the one-second
        // mark.
        RequestOptions options = new RequestOptions()
                .frame(1000000)
                .centerCrop();

        // setDefaultRequestOptions applies these options to the request manager returned by
        // with(getContext()), not only to this one load.
        Glide
                .with(getContext())
                .setDefaultRequestOptions(options)
                .load(Uri.fromFile(new File(mp4Str)))
                .into(mIv_mp4);

        mIv_mp4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the video inside the app through IulePlayerActivity, passing the local
                // path under the "video_url" extra.
                Intent intent=new Intent(getContext(), IulePlayerActivity.class);
                intent.putExtra("video_url", mp4Str);
                getContext().startActivity(intent);
            }
        });

        View ll_delete = findViewById(R.id.ll_delete);
        ll_delete.setOnTouchListener(new OnPressListener(ll_delete, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        ll_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDeletePopup deletePopup = new ConfirmDeletePopup(getContext());
                deletePopup.setConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        File file = new File(mp4Str);
                        // File.delete returns false when the file is missing or cannot be removed.
                        // In that case this popup stays open and shows an error toast.
                        if (file.delete()) {
                            ToastUtil.makeText(getContext(), "删除文件成功").show();
                            // Posted only after the file is gone, so subscribers to VideoDelBean
                            // learn which path was removed; this popup closes afterwards.
                            EventBus.getDefault().post(new VideoDelBean(mp4Str));
                            RecordCompletePopup.this.dismiss();
                        } else {
                            ToastUtil.makeText(getContext(), "文件异常").show();
                        }
                    }
                });
                new XPopup.Builder(getContext())
                        .asCustom(deletePopup)
                        .show();
            }
        });

        View ll_sava = findViewById(R.id.ll_sava);
        ll_sava.setOnTouchListener(new OnPressListener(ll_sava, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        ll_sava.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is copied or moved. The recording already lives at this path, so Save
                // only tells the user where it is and then closes.
                ToastUtil.makeText(getContext(), "视频保存至:" + mp4Str).show();
                dismiss();
            }
        });

        View ll_share = findViewById(R.id.ll_share);
        ll_share.setOnTouchListener(new OnPressListener(ll_share, R.drawable.corner_gray_bg, R.drawable.corner_white_bg));
        ll_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = FileUtil.getUri(mp4Str, getContext());
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                //添加分享内容
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                //设置分享内容的类型
                shareIntent.setType("video/*");
                //创建分享的Dialog
                shareIntent = Intent.createChooser(shareIntent, "分享");
                getContext().startActivity(shareIntent);
            }
        });

        // The ad is requested on the top activity, not the popup's context, and results arrive
        // asynchronously.
        IuleAdService.getInstance().loadExpressAd(ActivityCollector.getTopActivity(), "finish_window")
                .onAdLoad(new Function1<List<AdExpressSource>>() {
                    @Override
                    public void invoke(List<AdExpressSource> adExpressSources) {
                        // A null or empty result leaves the container hidden.
                        if (adExpressSources == null || adExpressSources.size() == 0) {
                            return;
                        }
                        // Only the first returned ad is used, and 3000 is passed as its slide
                        // interval.
                        adExpressSources.get(0)
                                .setSlideIntervalTime(3000)
                                .setAdInteractionListener(new AdExpressInteractionListener() {
                                    @Override
                                    public void onRenderSuccess(final View view, float width, float height) {
                                        // Clearing first keeps at most one ad view in the
                                        // container, even if rendering reports success more than
                                        // once.
                                        reward_ad_container.removeAllViews();
                                        reward_ad_container.addView(view);
                                        reward_ad_container.setVisibility(VISIBLE);
                                    }
                                })
                                .onDestroy(new Function1<View>() {
                                    @Override
                                    public void invoke(View view) {
                                        // When the ad is destroyed, its view is detached from
                                        // whatever parent holds it, normally reward_ad_container.
                                        if (view != null) {
                                            if (view.getParent() != null) {
                                                ViewGroup parent = (ViewGroup) view.getParent();
                                                parent.removeView(view);
                                            }
                                        }
                                    }
                                })
                                .render();
                    }
                }).onAdError(new Function1<Error>() {
            @Override
            public void invoke(Error error) {
                // On failure the container stays collapsed.
                reward_ad_container.setVisibility(GONE);
            }
        }).load();
    }

    /**
     * 使用系统播放器播放视频
     *
     * @param file 视频文件
     */
    private void viewResult(File file) {
        // Opens the file in an outside player with the AVC MIME type. FLAG_ACTIVITY_NEW_TASK lets
        // the activity start from a non-activity context, and a missing player is ignored
        // silently.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 设置intent的data和Type属性。
        // URI 指向视频文件的路径 ,  MIME_TYPE 视频的类型
        intent.setDataAndType(Uri.fromFile(file), MediaFormat.MIMETYPE_VIDEO_AVC);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有可播放该视频的播放器
        }
    }

    @Override
    protected int getMaxWidth() {
        // Lets the centered popup grow to the full window width instead of the library's default
        // limit.
        return XPopupUtils.getWindowWidth(getContext());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_record_complete;
    }
}
