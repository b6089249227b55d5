/*
 * Checks what startup leaves behind: the device id on the application, the section value fetched
 * from the server, the saved app settings and a member row in SQLite. It also checks that startup
 * still lands on the news list when the database file is empty.
 */
package com.lansano.app.android.yuejing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansano.app.android.yuejing.ui.NewsListActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Test
    public void startWritesMemberSendsSettingsAndLandsOnNews() throws Exception {
        Activity news = Host.home();
        assertTrue(news instanceof NewsListActivity);
        GlobalApp app = (GlobalApp) news.getApplication();
        // The installation id with its dashes removed must match both the application field and
        // the muid of the memberinfo row whose mid is '0'.
        String id = Installation.id(news).replace("-", "");
        assertEquals(id, app.getDeviceid());
        // The section value arrives asynchronously, so the test waits for it before comparing.
        Host.idleUntil(() -> app.getKeshi() != null, 10000);
        assertEquals("妇科", app.getKeshi());
        assertTrue(news.getSharedPreferences("APPSETS", Context.MODE_PRIVATE).getString("appsets", "").contains("jumptag"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.DATA + "/databases/iaskdocnew.db", null, SQLiteDatabase.OPEN_READWRITE);
        try (Cursor c = db.rawQuery("SELECT muid FROM memberinfo WHERE mid='0'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(id, c.getString(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void startGoesOnWhenTheDatabaseLacksItsTables() throws Exception {
        Host.start();
        File empty = new File(Host.DATA, "databases/iaskdocnew.db");
        // Replaces the database with a zero-length file before launch and deletes it again
        // afterwards.
        empty.delete();
        assertTrue(empty.createNewFile());
        try {
            assertTrue(Host.home() instanceof NewsListActivity);
        } finally {
            empty.delete();
        }
    }
}
