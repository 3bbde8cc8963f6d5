/*
 * Binds a list of VideoInfo records to RecyclerView rows and to sticky headers that group rows by
 * the calendar day in mDate. Each row shows name, thumbnail, size, resolution and duration. Each
 * row also has four actions: play in IulePlayerActivity, share through an ACTION_SEND chooser,
 * delete after a confirm popup, and a menu offering rename or a details popup. The list is held by
 * reference from setVideoInfos, so removals here change the caller's list. Deleting also posts a
 * VideoDelBean on EventBus.
 */
package com.dalvanix.screen.ui.manage.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.common.utils.DateUtil;
import com.dalvanix.common.utils.FileUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.ui.manage.bean.VideoDelBean;
import com.dalvanix.screen.ui.player.IulePlayerActivity;
import com.dalvanix.screen.ui.popup.ConfirmDeletePopup;
import com.dalvanix.screen.ui.popup.FileNameChangePopup;
import com.dalvanix.screen.ui.popup.RadioPopup;
import com.dalvanix.screen.ui.popup.VideoInfoPopup;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoStickyAdapter extends RecyclerView.Adapter<ViewHolder> implements StickyRecyclerHeadersAdapter<ViewHolder> {
    private static final String TAG = "VideoAdapter";

    /**
     * Set by setVideoInfos without copying; delete and removeData remove from this same list.
     */
    List<VideoInfo> mVideoInfos;

    public List<VideoInfo> getVideoInfos() {
        return mVideoInfos;
    }

    /**
     * Removes only when the list exists and index is below its size; it does not notify the
     * adapter, so the caller must call a notify method afterwards for the screen to match.
     */
    public void removeData(int index) {
        if (mVideoInfos != null && mVideoInfos.size() > 0 && mVideoInfos.size() > index)
            mVideoInfos.remove(index);
    }

    public void setVideoInfos(List<VideoInfo> videoInfos) {
        mVideoInfos = videoInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.manage_video_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final VideoInfo videoInfo = mVideoInfos.get(position);
        // Appending "" hands setText text even when videoName is null, which then shows as "null".
        holder.setText(R.id.tv_video_name, videoInfo.videoName + "");
        ImageView iv = holder.getView(R.id.iv);
        // Glide loads the thumbnail straight from the file path.
        Glide.with(iv.getContext()).load(videoInfo.videoPath).into(iv);
        // size is in bytes and FileUtil.transitionUnit turns it into display units.
        holder.setText(R.id.tv_video_size, "文件大小：" + FileUtil.transitionUnit(videoInfo.size));
        holder.setText(R.id.tv_video_xy, videoInfo.width + "*" + videoInfo.height);
        // Duration text is milliseconds, e.g. "65000" parses to 65000, divided by 1000 gives 65
        // seconds for DateUtil to format; empty or null becomes 0.
        holder.setText(R.id.tv_video_time, DateUtil.dateTransformTommss(Long.valueOf(TextUtils.isEmpty(videoInfo.duration) ? "0" : videoInfo.duration) / 1000));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player receives the file path under the extra key "video_url".
                Intent intent = new Intent(v.getContext(), IulePlayerActivity.class);
                intent.putExtra("video_url", videoInfo.videoPath);
                v.getContext().startActivity(intent);
            }
        });
        holder.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file path becomes the Uri that is attached as EXTRA_STREAM for the chooser.
                Uri uri = FileUtil.getUri(videoInfo.videoPath, v.getContext());
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容，这里是视频的Uri
                shareIntent.setType("video/*");//设置分享内容的类型
                v.getContext().startActivity(Intent.createChooser(shareIntent, "分享"));
            }
        });
        holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDeletePopup confirmDeletePopup = new ConfirmDeletePopup(v.getContext());
                confirmDeletePopup.setConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The record is removed and the event posted whether or not the file
                        // deletion succeeded; only the toast text depends on the result.
                        boolean isDelete = new File(videoInfo.videoPath).delete();
                        mVideoInfos.remove(position);
                        // The event carries a null path, so receivers learn that a deletion
                        // happened but not which file.
                        EventBus.getDefault().post(new VideoDelBean(null));
                        if (isDelete) {
                            ToastUtil.makeText(v.getContext(), "删除文件成功").show();
                        } else {
                            ToastUtil.makeText(v.getContext(), "文件异常").show();
                        }
                        // A full refresh rebinds every row and header, so each row's handlers
                        // capture its new position after the removal.
                        notifyDataSetChanged();
                    }
                });
                new XPopup.Builder(v.getContext())
                        .asCustom(confirmDeletePopup).show();
            }
        });

        holder.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioPopup radioPopup = new RadioPopup(v.getContext());
                radioPopup.setCurrentIndex(-1);
                radioPopup.setList(new String[]{"重命名", "详细信息"});
                radioPopup.setOnItemClickListener(new OnItemClickListener<String>() {
                    @Override
                    public Boolean onClick(int position, String o) {
                        // Index 1 is the details entry; any other index, here 0 for rename, opens
                        // the rename popup.
                        if (position == 1) {
                            VideoInfoPopup videoInfoPopup = new VideoInfoPopup(v.getContext());
                            videoInfoPopup.setVideoInfo(videoInfo);
                            // The details popup is shifted up by 60dp converted to pixels for this
                            // screen.
                            new XPopup.Builder(v.getContext())
                                    .offsetY(-DPUtil.dip2px(v.getContext(), 60))
                                    .asCustom(videoInfoPopup).show();
                        } else {
                            FileNameChangePopup fileNameChangePopup = new FileNameChangePopup(v.getContext());
                            fileNameChangePopup.setName(videoInfo.videoName);
                            fileNameChangePopup.setOnConfirmListener(new OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                    String oldVideoPath = videoInfo.videoPath;

                                    // Empty input is rejected with a toast and the file is left
                                    // untouched.
                                    if (!TextUtils.isEmpty(fileNameChangePopup.getText())) {
                                        // The new path is the typed text (with its extension) in
                                        // the old file's folder.
                                        String newVideoPath = new File(new File(oldVideoPath).getParentFile(), fileNameChangePopup.getText()).getPath();

                                        // E.g. old path .../Movies/a.mp4 with text b.mp4 gives
                                        // .../Movies/b.mp4; only on success are the record's path
                                        // and name updated and this row's name text set directly,
                                        // without notifying the adapter.
                                        if (FileUtil.renameFile(videoInfo.videoPath, newVideoPath)) {
                                            videoInfo.videoPath = newVideoPath;
                                            videoInfo.videoName = fileNameChangePopup.getText();
                                            holder.setText(R.id.tv_video_name, videoInfo.videoName);
                                            ToastUtil.makeText(v.getContext(), "名称修改成功").show();
                                        } else {
                                            ToastUtil.makeText(v.getContext(), "重命名失败").show();
                                        }


                                    } else {
                                        ToastUtil.makeText(v.getContext(), "不能为空").show();
                                    }
                                }
                            });
                            new XPopup.Builder(v.getContext())
                                    .asCustom(fileNameChangePopup).show();
                        }
                        return null;
                    }
                });
                // The menu is anchored to the tapped button and shown without a dimmed background.
                new XPopup.Builder(v.getContext()).atView(v)
                        .hasShadowBg(false)
                        .asCustom(radioPopup)
                        .show();
            }
        });
    }

    @Override
    public long getHeaderId(int i) {
        // Every item needs a non-null mDate. Month is zero-based (0–11) and day is at most 31, so
        // each takes two digits: year Y, month 2, day 5 gives Y*10000 + 205, unique per day and
        // rising with the date.
        Calendar calendar = mVideoInfos.get(i).mDate;
        // 按天分组：年月日各占固定位数，避免不同日期拼接后相同
        return calendar.get(Calendar.YEAR) * 10000L + calendar.get(Calendar.MONTH) * 100L + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.manage_video_adapter_header_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder viewHolder, int i) {
        // Label is 今天 for today, 昨天 for yesterday, otherwise month and day, with the year in front
        // only when it differs from the current year.
        VideoInfo videoInfo = mVideoInfos.get(i);
        Calendar now = Calendar.getInstance();
        Calendar date = videoInfo.mDate;

        if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
            viewHolder.setText(R.id.tv, "今天");
        } else {
            // now moves back one day to test for yesterday; Calendar.add rolls across month and
            // year ends, so the 1st of a month is checked against the last day of the previous
            // month.
            now.add(Calendar.DATE, -1);
            if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && now.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                viewHolder.setText(R.id.tv, "昨天");
            } else {
                // Restores now to today so the year test below compares with the current year;
                // month gets +1 because Calendar months are zero-based.
                now.add(Calendar.DATE, 1);
                StringBuilder stringBuilder = new StringBuilder();
                if (now.get(Calendar.YEAR) != date.get(Calendar.YEAR))
                    stringBuilder.append(date.get(Calendar.YEAR)).append("年");
                viewHolder.setText(R.id.tv, stringBuilder.append(date.get(Calendar.MONTH) + 1)
                        .append("月")
                        .append(date.get(Calendar.DAY_OF_MONTH))
                        .append("日").toString());
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mVideoInfos == null ? 0 : mVideoInfos.size();
    }

}
