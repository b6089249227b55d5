/*
 * Launches the app through Host.home and waits up to 10 s for more than 12 texts on screen,
 * without asserting that they appear. It then saves a screenshot to target/start.png and prints
 * the landing activity, its texts and the file path. NATIVE graphics mode renders real pixels for
 * the screenshot.
 */
package com.lansano.app.android.yuejing;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches MainActivity under Robolectric, its host, and shows where it lands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity screen = Host.home();
        Host.idleUntil(() -> Host.texts(screen.getWindow().getDecorView()).size() > 12, 10000);
        File png = new File("target/start.png");
        Host.screenshot(screen, png);
        System.out.println("Landed on " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + Host.texts(screen.getWindow().getDecorView()));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
