package com.lansano.app.android.yuejing;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches MainActivity under Robolectric, its host, and shows where it lands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.start();
        Activity[] screen = {Robolectric.buildActivity(MainActivity.class).setup().get()};
        Host.idleUntil(() -> {
            try {
                Activity n = Host.next(screen[0]);
                if (n != null) {
                    screen[0] = n;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return !(screen[0] instanceof MainActivity) && Host.texts(screen[0].getWindow().getDecorView()).size() > 12;
        }, 20000);
        File png = new File("target/start.png");
        Host.screenshot(screen[0], png);
        System.out.println("Landed on " + screen[0].getClass().getSimpleName());
        System.out.println("Texts: " + Host.texts(screen[0].getWindow().getDecorView()));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
