/*
 * Drives the in-app upgrade from the splash screen to the installer, and separately checks how a
 * download source turns byte counts into a percentage. The first test serves a version entry with
 * code 111 and waits for UpgradePopup to appear in the splash window. It then taps download,
 * records every progress text, and checks the install intent and the written file against the
 * served APK. Closing the popup must let startup go on to the permission guide. The second test
 * reaches DownloadSourceAdapter by reflection to check progress() when the total is unknown.
 */
package com.dalvanix;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dalvanix.screen.ui.PermissionGuideActivity;
import com.dalvanix.upgrade.R;
import com.dalvanix.upgrade.UpgradePopup;
import com.dalvanix.upgrade.download.DownloadSource;

import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version shows UpgradePopup, downloads the APK and hands it to the installer; close resumes. */
public class UpgradeTest extends AppTestBase {

    @Test
    public void newerVersionDownloadsAndInstallsThenCloseResumesStartup() throws Exception {
        // The code and content become the popup title "111版本更新" and its body text, checked below.
        server.put("version", "{\"versionId\":\"111\",\"value\":{\"code\":111,\"content\":\"新功能\","
                + "\"downloadUrl\":\"{base}download/app.apk\",\"versionId\":\"111\",\"isForce\":0}}");

        Activity splash = AppHost.launch();
        // Polls in 10 ms steps, at most 500 times, until an UpgradePopup view is attached under
        // the splash decor view.
        for (int i = 0; i < 500 && PermissionGuideTest.find(splash.getWindow().getDecorView(), UpgradePopup.class) == null; i++) {
            AppHost.run(10);
        }
        // startup waits on the popup
        AppHost.run(1000);
        // No activity was started during that extra second, so the splash does not move on while
        // the popup is open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("111版本更新", text(splash, R.id.iule_tv_title_upgrade));
        assertEquals("新功能", text(splash, R.id.iule_tv_content_upgrade));

        // Collects each text the progress view is given, so every intermediate value can be
        // checked, not only the last one.
        List<String> shown = new ArrayList<>();
        ((TextView) splash.findViewById(R.id.iule_tv_progress_upgrade)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        splash.findViewById(R.id.iule_download_btn).performClick();
        Intent install = null;
        // Polls at most 300 times, 100 ms each, until the application's started-activity queue
        // holds the installer intent.
        for (int i = 0; i < 300 && install == null; i++) {
            AppHost.run(100);
            install = shadowOf(app).getNextStartedActivity();
        }
        // the served file's size is known (ranges answered), so the progress reads 0% to 100% only
        for (String progress : shown) {
            // Each value must be a whole percent from 0 to 100: "7%", "42%" and "100%" match,
            // while "-1%" and "101%" do not.
            assertTrue(progress, progress.matches("(100|[1-9]?[0-9])%"));
        }
        assertEquals("100%", text(splash, R.id.iule_tv_progress_upgrade));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.dalvanix.screen.fileprovider", install.getData().getAuthority());
        // Without this flag the installer could not read the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String apk = install.getData().getLastPathSegment();
        // The APK is exposed through the file provider under DownLoad/iule with an .apk name. The
        // next lines compare it byte for byte with the resource the test server sent.
        assertTrue(install.getData().getPath().endsWith("/DownLoad/iule/" + apk) && apk.endsWith(".apk"));
        try (InputStream served = getClass().getClassLoader().getResourceAsStream("apiserver/download/app.apk")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(
                    Paths.get(app.getExternalFilesDir(null).getPath(), "DownLoad/iule", apk)));
        }

        // Closing the popup after the install hands control back to startup.
        splash.findViewById(R.id.iule_iv_close_upgrade).performClick();
        assertTrue(AppHost.next(10_000) instanceof PermissionGuideActivity);
    }

    @Test
    public void progressOfADownloadOfUnknownSizeIsZero() throws Exception {
        // FileDownloader's total is 0 until it is known, and -1 when the server sends no length
        Class<?> cls = Class.forName("com.dalvanix.upgrade.download.DownloadSourceAdapter");
        // The adapter is loaded by name and its constructor and setters are made accessible,
        // because this test cannot construct it directly.
        Constructor<?> make = cls.getDeclaredConstructor(String.class);
        Method soFar = cls.getDeclaredMethod("setSoFarBytes", int.class);
        Method total = cls.getDeclaredMethod("setTotalBytes", int.class);
        make.setAccessible(true);
        soFar.setAccessible(true);
        total.setAccessible(true);
        DownloadSource source = (DownloadSource) make.newInstance("app.apk");
        // With 4096 bytes done, totals of 0 and -1 must both give a progress of 0.
        soFar.invoke(source, 4096);
        for (int size : new int[]{0, -1}) {
            total.invoke(source, size);
            assertEquals(0, source.progress());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
