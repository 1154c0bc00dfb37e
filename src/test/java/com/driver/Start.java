package com.driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the stand-in server, taps the launcher icon, prints the
 * screen the app reaches and writes a picture of it to target/start.png.
 * Not a test of the suite (its name does not end in Test); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            host.launch();
            // Lets the launch come to rest so the screen printed and pictured is where the app
            // ends up.
            host.settle();
            System.out.println("Screen: " + host.current().getClass().getSimpleName());
            System.out.println(host.text());
            File png = new File("target/start.png");
            host.screenshot(png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            // Runs even when a step above throws, so the host is always closed.
            host.close();
        }
    }
}
