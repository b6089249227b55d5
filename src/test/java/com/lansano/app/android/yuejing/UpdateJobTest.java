/*
 * Exercises the update offer that MainActivity shows when the local server reports a newer
 * version; the /_admin endpoints toggle that version and whether the package exists. Accepting the
 * offer downloads the package into the files directory and starts an install intent. Declining, or
 * a download that fails, moves on to NewsListActivity.
 */
package com.lansano.app.android.yuejing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lansano.app.android.yuejing.ui.NewsListActivity;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update offer (download and install, or go on to the news). */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    /**
     * Returns the update dialog and hands back the launched MainActivity through the one-element
     * array. The finally block resets the version to 1 even when no dialog appears, so later
     * launches get no offer.
     */
    private static AlertDialog launchWithNewerVersion(Activity[] main) throws Exception {
        Host.start();
        new URL("http://localhost:18080/_admin/update-version?v=2").openStream().close();
        try {
            main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(Host.idleUntil(() -> {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Matches only a showing dialog titled 软件更新, not just any dialog.
                return d != null && d.isShowing() && "软件更新".contentEquals(shadowOf(d).getTitle());
            }, 15000));
        } finally {
            new URL("http://localhost:18080/_admin/update-version?v=1").openStream().close();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateDownloadsAndInstallsOrGoesToNews() throws Exception {
        Activity[] main = new Activity[1];
        launchWithNewerVersion(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(main[0]).peekNextStartedActivity() != null, 15000));
        File apk = new File(main[0].getFilesDir(), "tempaskdoc.apk");
        Intent install = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must point at tempaskdoc.apk in the files dir, with the
        // package-archive MIME type, and the downloaded file must not be empty.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);

        // A second launch replaces main[0]. Its negative button starts NewsListActivity and
        // finishes MainActivity.
        launchWithNewerVersion(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(main[0]).peekNextStartedActivity() != null, 15000));
        assertTrue(Host.next(main[0]) instanceof NewsListActivity);
        assertTrue(main[0].isFinishing());
    }

    @Test
    public void failedDownloadClosesTheSpinnerAndGoesToNews() throws Exception {
        Activity[] main = new Activity[1];
        Host.start();
        // With the package marked absent, the download fails; the finally block restores the
        // package. The test expects the news list, a closed progress dialog and the 下载失败 toast.
        new URL("http://localhost:18080/_admin/package?present=0").openStream().close();
        try {
            launchWithNewerVersion(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Host.idleUntil(() -> shadowOf(main[0]).peekNextStartedActivity() != null, 15000));
        } finally {
            new URL("http://localhost:18080/_admin/package?present=1").openStream().close();
        }
        assertTrue(Host.next(main[0]) instanceof NewsListActivity);
        assertFalse(((MainActivity) main[0]).pBar.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
