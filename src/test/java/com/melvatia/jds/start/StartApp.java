package com.melvatia.jds.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app's launcher screen in its host, Robolectric, against the API
 * stand-in, prints the screen's texts and writes a screenshot (see LauncherScreen).
 */
public class StartApp {
    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        Result result = new JUnitCore().run(LauncherScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
