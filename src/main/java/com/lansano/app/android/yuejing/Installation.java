/*
 * Returns an identifier created once per installation. The first call writes a random UUID to a
 * file in the app's private files directory, and every call reads that file back, so the value
 * stays fixed until the app's data is removed.
 */
package com.lansano.app.android.yuejing;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 每次安装唯一的标识，保存在文件INSTALLATION中
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized on the class so that two first-time callers cannot both create and write the
     * file.
     */
    public synchronized static String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes());
                out.close();
            }
            // The whole file is read into one buffer sized from its length on every call; nothing
            // is cached.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(bytes);
            in.close();
            return new String(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
