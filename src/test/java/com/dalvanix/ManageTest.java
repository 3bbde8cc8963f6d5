/*
 * Exercises the recordings list on Home's manage tab against files written into the recorder's
 * save directory, whose last-modified times set the row order and day headers. Each test creates
 * files with video, opens the tab, then works on rows, popups and toasts. Robolectric shadows
 * supply media metadata, storage stats, overlay permission and started intents. The home and list
 * fields are set by openManageTab and read by the other helpers, so it must run before them.
 * Popups are looked up as direct children of Home's decor view, so a null result means the popup
 * is closed.
 */
package com.dalvanix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.screen.R;
import com.dalvanix.screen.service.RecordManage;
import com.dalvanix.screen.ui.HomeActivity;
import com.dalvanix.screen.ui.player.IulePlayerActivity;
import com.dalvanix.screen.ui.popup.ConfirmDeletePopup;
import com.dalvanix.screen.ui.popup.FileNameChangePopup;
import com.dalvanix.screen.ui.popup.RadioPopup;
import com.dalvanix.screen.ui.popup.VideoInfoPopup;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageTest extends AppTestBase {

    /**
     * The recorder's save directory, read before each test; every file the tests create goes here.
     */
    private File dir;
    private Activity home;
    private RecyclerView list;

    @Before
    public void storage() {
        dir = RecordManage.getInstance().getsaveDirectory();
    }

    @Test
    public void listsRecordingsNewestFirstUnderDayHeaders() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar old = Calendar.getInstance();
        old.set(2020, Calendar.MARCH, 5, 10, 0);
        // Five files plus a directory are created, but only the three non-empty, readable files
        // should be listed, newest first.
        video("old.mp4", 100, old);
        video("today.mp4", 2048, today);
        video("yesterday.mp4", 100, yesterday);
        // A zero-byte file is expected to be deleted when the list loads, not just hidden.
        File empty = video("empty.mp4", 0, today);
        File broken = video("broken.mp4", 100, today);
        // The retriever throws for this path, so the file is expected to stay on disk yet be left
        // out of the list.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
        // A directory whose name ends in .mp4 must be neither listed nor removed.
        File sub = new File(dir, "sub.mp4");
        assertTrue(sub.mkdir());
        // With 4096-byte blocks, 25 available blocks read as 100.0KB and 100 blocks in all read as
        // 400.0KB, the figures asserted below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);

        openManageTab();

        assertEquals(List.of("today.mp4", "yesterday.mp4", "old.mp4"), rowTexts(R.id.tv_video_name));
        assertFalse(empty.exists());
        assertTrue(broken.exists());
        assertTrue(sub.isDirectory());
        // The sticky headers come from the list's first item decoration; position 2 lies in an
        // older year, so it shows a full date.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        assertEquals("今天", text(headers.getHeaderView(list, 0), R.id.tv));
        assertEquals("昨天", text(headers.getHeaderView(list, 1), R.id.tv));
        assertEquals("2020年3月5日", text(headers.getHeaderView(list, 2), R.id.tv));
        assertEquals(View.GONE, home.findViewById(R.id.rl_none).getVisibility());
        assertEquals("可用空间100.0KB/共400.0KB", text(home, R.id.tv_sd_size));
        assertEquals("共3个视频,存储路径:" + dir, pullHeaderText());

        // the view made again, the fragment kept (as on return from the back stack)
        FragmentManager fragments = ((FragmentActivity) home).getSupportFragmentManager();
        // Index 1 is taken to be the fragment behind the manage tab once that tab has been opened.
        Fragment videos = fragments.getFragments().get(1);
        fragments.beginTransaction().detach(videos).commitNow();
        fragments.beginTransaction().attach(videos).commitNow();
        AppHost.run(500);
        // The RecyclerView is looked up again because detaching rebuilt the view, and the kept
        // fragment must refill it.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("共3个视频,存储路径:" + dir, pullHeaderText());
    }

    @Test
    public void rowPlaysSharesShowsDetailsAndRenames() throws Exception {
        File file = video("clip.mp4", 2048, Calendar.getInstance());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A second file, older and named records with no extension, gives the second row used by
        // the last rename.
        video("records", 100, yesterday);
        // Width 720 and height 1280 render as 720*1280, and the 65000 ms duration renders as
        // 01:05, one minute five seconds.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        openManageTab();
        View row = row(0);
        assertEquals("720*1280", text(row, R.id.tv_video_xy));
        assertEquals("01:05", text(row, R.id.tv_video_time));

        // The thumbnail starts the player with the file path as video_url; AppHost.show then opens
        // that intent so the title can be read.
        row.findViewById(R.id.iv).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(file.getPath(), play.getStringExtra("video_url"));
        Activity player = AppHost.show(play);
        assertTrue(player instanceof IulePlayerActivity);
        assertEquals("clip.mp4", text(player, R.id.tv_title));

        // Sharing goes through a chooser whose wrapped intent carries a content URI from the app's
        // file provider.
        row.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());

        more(row, 1);
        VideoInfoPopup info = popup(VideoInfoPopup.class);
        List<String> texts = new ArrayList<>();
        AppHost.texts(info, texts);
        assertTrue(texts.contains("视频名称: clip.mp4"));
        // The 2048 bytes written for clip.mp4 show as 2.0KB.
        assertTrue(texts.contains("大小: 2.0KB"));
        assertTrue(texts.contains("路径: " + file.getPath()));
        info.findViewById(R.id.tv_confirm).performClick();

        more(row, 0);
        FileNameChangePopup rename = popup(FileNameChangePopup.class);
        // The field is prefilled without .mp4, and the extension is added back on confirm, so
        // trip_1-2 becomes trip_1-2.mp4; underscores and hyphens are accepted.
        assertEquals("clip", ((EditText) rename.findViewById(R.id.et_input)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_input)).setText("trip_1-2");
        rename.findViewById(R.id.tv_confirm).performClick();
        assertFalse(file.exists());
        assertTrue(new File(dir, "trip_1-2.mp4").exists());
        // The same row view is updated in place, and the popup closes on success.
        assertEquals("trip_1-2.mp4", text(row, R.id.tv_video_name));
        assertEquals("名称修改成功", ShadowToast.getTextOfLatestToast());
        assertNull(popup(FileNameChangePopup.class));

        // a name that is also part of the folder's path
        more(row(1), 0);
        rename = popup(FileNameChangePopup.class);
        ((EditText) rename.findViewById(R.id.et_input)).setText("trip");
        rename.findViewById(R.id.tv_confirm).performClick();
        assertEquals("名称修改成功", ShadowToast.getTextOfLatestToast());
        // The result must land in dir as trip.mp4, so only the file's own name is replaced, not
        // matching text earlier in its path.
        assertTrue(new File(dir, "trip.mp4").exists());
    }

    @Test
    public void deletingTheLastRecordingShowsThePlaceholder() throws Exception {
        File file = video("clip.mp4", 100, Calendar.getInstance());
        openManageTab();
        assertEquals(View.GONE, home.findViewById(R.id.rl_none).getVisibility());

        // Delete first asks for confirmation, and the file must survive until confirm is tapped.
        row(0).findViewById(R.id.iv_delete).performClick();
        assertTrue(file.exists());
        popup(ConfirmDeletePopup.class).findViewById(R.id.tv_confirm).performClick();
        AppHost.run(500);

        assertFalse(file.exists());
        assertEquals("删除文件成功", ShadowToast.getTextOfLatestToast());
        // With no rows left, the placeholder shows and the header count drops to 0.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_none).getVisibility());
        assertEquals("共0个视频,存储路径:" + dir, pullHeaderText());
    }

    @Test
    public void renameRejectsEmptyUnchangedSpecialAndTakenNames() throws Exception {
        File file = video("clip.mp4", 100, Calendar.getInstance());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        File taken = video("xmas.mp4", 200, yesterday);
        openManageTab();
        more(row(0), 0);
        FileNameChangePopup rename = popup(FileNameChangePopup.class);
        EditText input = rename.findViewById(R.id.et_input);

        // A blank name is refused with the rename-failed toast.
        input.setText("  ");
        rename.findViewById(R.id.tv_confirm).performClick();
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());

        // Confirming the unchanged name must show no toast at all, so this check compares toast
        // counts rather than the latest text.
        int toasts = ShadowToast.shownToastCount();
        input.setText("clip");
        rename.findViewById(R.id.tv_confirm).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A dot, a space, a full-width question mark and a slash each count as special characters;
        // after each refusal the field is reset to clip.
        for (String name : new String[]{"a.b", "my clip", "录屏？", "a/b"}) {
            input.setText(name);
            rename.findViewById(R.id.tv_confirm).performClick();
            assertEquals(name, "文件名不能包含特殊字符", ShadowToast.getTextOfLatestToast());
            assertEquals("clip", input.getText().toString());
        }

        // None of the refusals renames the file or closes the popup.
        assertTrue(file.exists());
        assertNotNull(popup(FileNameChangePopup.class));

        // a name another recording has: both files stay
        input.setText("xmas");
        rename.findViewById(R.id.tv_confirm).performClick();
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        // The taken file keeps its 200 bytes, so it was not overwritten, and the directory still
        // holds two entries.
        assertEquals(200, taken.length());
        assertEquals(2, dir.list().length);
        assertEquals(List.of("clip.mp4", "xmas.mp4"), rowTexts(R.id.tv_video_name));
    }

    /**
     * Writes size zero bytes and backdates the modified time, which the list uses for order and
     * headers. mkdirs covers a save directory that does not exist yet, and an existing file of
     * that name is overwritten.
     */
    private File video(String name, int size, Calendar time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(time.getTimeInMillis());
        return file;
    }

    /**
     * Shows Home with overlay drawing allowed and switches to the manage tab. It then waits in 100
     * ms steps, up to 5 s, for rows to appear, plus 200 ms more; a tab that stays empty simply
     * runs out the wait.
     */
    private void openManageTab() {
        ShadowSettings.setCanDrawOverlays(true);
        home = AppHost.show(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.ll_manage).performClick();
        list = home.findViewById(R.id.recyclerView);
        for (int t = 0; t < 5000 && list.getAdapter().getItemCount() == 0; t += 100) {
            AppHost.run(100);
        }
        AppHost.run(200);
    }

    /**
     * Scrolls first so the holder at that position is bound; for a row that is not laid out the
     * lookup returns null and the call below fails.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        AppHost.run(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects one text per row in adapter order, scrolling to each row so rows beyond the screen
     * are read too.
     */
    private List<String> rowTexts(int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(i), id));
        }
        return out;
    }

    /** Taps "更多" on the row and picks an entry of the RadioPopup ("重命名", "详细信息"). */
    private void more(View row, int entry) {
        row.findViewById(R.id.iv_more).performClick();
        RadioPopup menu = popup(RadioPopup.class);
        // Runs 100 ms so the menu's entry rows exist before lookup, and 100 ms more after the pick
        // so the chosen popup is in place for the caller.
        AppHost.run(100);
        RecyclerView entries = menu.findViewById(R.id.recyclerView);
        entries.findViewHolderForAdapterPosition(entry).itemView.performClick();
        AppHost.run(100);
    }

    /**
     * Reads the label of the pull-to-refresh header, which carries the video count and the save
     * path.
     */
    private String pullHeaderText() {
        RefreshLayout refresh = (RefreshLayout) home.findViewById(R.id.refreshLayout);
        return text(refresh.getRefreshHeader().getView(), R.id.tv);
    }

    /**
     * Checks only direct children of Home's decor view and returns the first of the given type, or
     * null when none is attached.
     */
    private <T extends View> T popup(Class<T> type) {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) {
                return type.cast(decor.getChildAt(i));
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both text overloads cast to TextView, so an id naming another kind of view fails with a
     * ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
