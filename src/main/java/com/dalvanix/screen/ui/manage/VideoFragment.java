/*
 * Lists the recorder's saved video files in a sticky-header list, newest first, and keeps that
 * list in step with add and delete events. load runs getFileName on an IO thread, sorts the
 * result, and hands it to the adapter on the main thread. getFileName gets each file's size,
 * dimensions, duration, type and time from getVideoInfo. EventBus events insert a new recording
 * once its metadata can be read, or remove a deleted one by path, and both paths end in updateView
 * to refresh the header and storage text. getFileName and the polling timer share the retr field
 * under the fragment's monitor.
 */
package com.dalvanix.screen.ui.manage;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.common.utils.FileUtil;
import com.dalvanix.screen.R;
import com.dalvanix.screen.base.BaseFragment;
import com.dalvanix.screen.bean.request.StatisticsRequset;
import com.dalvanix.screen.service.RecordManage;
import com.dalvanix.screen.ui.manage.adapter.VideoInfo;
import com.dalvanix.screen.ui.manage.adapter.VideoStickyAdapter;
import com.dalvanix.screen.ui.manage.bean.VideoDelBean;
import com.dalvanix.screen.ui.manage.bean.VideoUpdateBean;
import com.dalvanix.screen.uitl.SPUtil;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment {
    private RefreshLayout mRefreshLayout;
    private VideoStickyAdapter mAdapter;
    /**
     * Created by the first load or updateView that finds it null and reused after that, so the
     * refresh layout gets one header per view.
     */
    private VideoRefreshHeader mHeader;
    private static final String TAG = "VideoFragment";
    /**
     * getVideoInfo reads metadata through this field, so it must be set before each call and
     * released afterwards. Both getFileName and the update timer assign it, each holding the
     * fragment's lock while they use it.
     */
    MediaMetadataRetriever retr;
    private TextView mTv_sd_size;
    /**
     * Empty-state view, shown whenever the list has no entries.
     */
    private RelativeLayout rl_none;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, findViewById(R.id.view));
        StatusBarUtil.setLightMode(getActivity());
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        rl_none = (RelativeLayout) findViewById(R.id.rl_none);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new VideoStickyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.getItemAnimator().setRemoveDuration(200);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerView.addItemDecoration(headersDecoration);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mTv_sd_size = (TextView) findViewById(R.id.tv_sd_size);
        load();
        // Registered only after the first load has been started. Unregistered in onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * Each call rescans the whole save directory and replaces the adapter's list; it does not
     * merge with entries already shown.
     */
    public void load() {
        Observable.create(new ObservableOnSubscribe<List<VideoInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<VideoInfo>> emitter) throws Exception {
                List<VideoInfo> videoInfos = getFileName(RecordManage.getInstance().getsaveDirectory().getAbsolutePath());
                Collections.sort(videoInfos, new Comparator<VideoInfo>() {
                    @Override
                    public int compare(VideoInfo o1, VideoInfo o2) {
                        // Arguments are reversed so later modification times sort first, e.g. a
                        // file at 2000 ms comes before one at 1000 ms; mDate is set on every entry
                        // getVideoInfo returns, so it is present here.
                        return Long.compare(o2.mDate.getTime().getTime(), o1.mDate.getTime().getTime());
                    }
                });
                emitter.onNext(videoInfos);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<VideoInfo>>() {
            @Override
            public void accept(List<VideoInfo> videoInfos) throws Exception {
                // Header text shows the number of videos found and the save directory path.
                String text = String.format("共%s个视频,存储路径:%s", videoInfos.size(), RecordManage.getInstance().getsaveDirectory());
                if (mHeader == null) {
                    mHeader = new VideoRefreshHeader(getContext(), text);
                    mRefreshLayout.setRefreshHeader(mHeader);
                } else {
                    mHeader.setText(text);
                }
                // Storage line shows available space over total space.
                String sdSizeInfo = String.format("可用空间%s/共%s", FileUtil.getAvailableSize(), FileUtil.getTotalSize());
                mTv_sd_size.setText(sdSizeInfo);
                mAdapter.setVideoInfos(videoInfos);
                mAdapter.notifyDataSetChanged();
                if (videoInfos == null || videoInfos.size() == 0) {
                    rl_none.setVisibility(View.VISIBLE);
                } else {
                    rl_none.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Synchronized on the fragment, the same monitor the update timer takes, so neither can
     * replace or release retr while the other is reading with it. One retriever serves the whole
     * scan and is released at the end. If listFiles returns null, the result is an empty list.
     */
    public synchronized List<VideoInfo> getFileName(String fileAbsolutePath) {
        retr = new MediaMetadataRetriever();
        List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        if (subFile == null) {
            try { retr.release(); } catch (IOException e) { e.printStackTrace(); }
            retr = null;
            return videoInfoList;
        }
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // skip subdirectories
            if (!subFile[iFileLength].isDirectory()) {
                String filename = subFile[iFileLength].getName();
                // Zero-length files are deleted inside getVideoInfo and unreadable ones give null,
                // so neither ends up in the list.
                VideoInfo videoInfo = getVideoInfo(fileAbsolutePath + "/" + filename);
                if (videoInfo != null) {
                    videoInfoList.add(videoInfo);
                }
            }
        }
        if (retr != null) {
            try { retr.release(); } catch (IOException e) { e.printStackTrace(); } // throws since API 29
            retr = null;
        }
        return videoInfoList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The next view gets a header of its own.
        mHeader = null;
    }

    /**
     * An empty path only refreshes the header and storage text. Otherwise the new video is
     * inserted at position 0, which keeps newest-first order without sorting again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUpdate(VideoUpdateBean message) {
        if (TextUtils.isEmpty(message.videoPath)) {
            updateView();
            return;
        }
        // The new file may not exist yet, may still be empty or may be unreadable. Polls every
        // 200 ms for at most 3 s, about 15 tries, and stops at the first success. If every try
        // fails, nothing is added.
        CountDownTimer countDownTimer = new CountDownTimer(3000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skipping ticks while the file is missing or zero length keeps getVideoInfo from
                // deleting a recording that is still being written.
                if (!FileUtil.fileIsExists(message.videoPath) || new File(message.videoPath).length() == 0) {
                    return;
                }
                // onTick runs on the main thread while a scan may be running on the IO thread, so
                // the shared retr is used only under this lock.
                synchronized (VideoFragment.this) {
                    retr = new MediaMetadataRetriever();
                    VideoInfo videoInfo = getVideoInfo(message.videoPath);
                    if (videoInfo != null) {
                        // Cancelling before the insert stops any later tick from adding the same
                        // video again.
                        cancel();
                        mAdapter.getVideoInfos().add(0, videoInfo);
                        mAdapter.notifyDataSetChanged();
                        rl_none.setVisibility(View.GONE);
                        // Reports the new video's byte size and duration, both sent as strings.
                        StatisticsRequset requset = new StatisticsRequset("videoInfo", videoInfo.size + "", videoInfo.duration + "");
                        SPUtil.get().statisticsRequset(requset);
                        updateView();
                    }
                    // Released on every tick, whether or not it succeeded; the next tick creates a
                    // fresh retriever.
                    if (retr != null) {
                        try { retr.release(); } catch (IOException e) { e.printStackTrace(); }
                        retr = null;
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();

    }

    /**
     * Takes the count from the adapter's current items instead of rescanning, so it reflects
     * in-place inserts and removals.
     */
    private void updateView() {
        String text = String.format("共%s个视频,存储路径:%s", mAdapter.getItemCount(), RecordManage.getInstance().getsaveDirectory());
        if (mHeader == null) {
            mHeader = new VideoRefreshHeader(getContext(), text);
            mRefreshLayout.setRefreshHeader(mHeader);
        } else {
            mHeader.setText(text);
        }
        String sdSizeInfo = String.format("可用空间%s/共%s", FileUtil.getAvailableSize(), FileUtil.getTotalSize());
        mTv_sd_size.setText(sdSizeInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDel(VideoDelBean bean) {
            if (!TextUtils.isEmpty(bean.videoPath)) {
                List<VideoInfo> videoInfos = mAdapter.getVideoInfos();
                VideoInfo videoInfo;
                if (videoInfos!=null){
                    for (int i = 0; i <videoInfos.size() ; i++) {
                        videoInfo = videoInfos.get(i);
                        if (bean.videoPath.equals(videoInfo.videoPath)){
                            mAdapter.removeData(i);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        int itemCount = mAdapter.getItemCount();
        Log.i(TAG, "onVideoDel: "+itemCount);
        if (itemCount == 0){
            rl_none.setVisibility(View.VISIBLE);
        }else {
            rl_none.setVisibility(View.GONE);
        }
        updateView();
    }

    /**
     * The caller must set retr first. Returns null after deleting a zero-length file, or when any
     * step throws, such as setDataSource on a file the retriever cannot read.
     */
    private VideoInfo getVideoInfo(String name) {
        VideoInfo videoInfo = new VideoInfo();
        try {
            String videoName = new File(name).getName();
            File file = new File(name);
            if (file.length() == 0) {
                file.delete();
                return null;
            }
            videoInfo.videoPath = name;
            videoInfo.videoName = videoName;
            videoInfo.size = new File(name).length();
            retr.setDataSource(name);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            String type = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // String concatenation turns a missing height or width into the text "null" rather
            // than leaving the field null.
            videoInfo.height = height + "";
            videoInfo.width = width + "";
            // A missing or empty duration becomes "0", so the statistics request always gets a
            // value.
            videoInfo.duration = TextUtils.isEmpty(duration) ? "0" : duration;
            // The date shown comes from the file's modification time, not from the video's own
            // metadata.
            long time = file.lastModified();
            videoInfo.date = time + "";
            videoInfo.videType = type + "";
            if (TextUtils.isEmpty(videoInfo.date)) {
                return null;
            }
            Date date = new Date(time);
            // Display form is year, month, day, then hours and minutes; the Calendar in mDate
            // keeps the exact time for sorting.
            videoInfo.date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            videoInfo.mDate = calendar;
        } catch (Exception e) {
            return null;
        }
        return videoInfo;
    }


}
