/*
 * Launches the app's launcher activity under Robolectric with native graphics. It first starts an
 * in-process PortalServer and calls setAsProxy on it, then prints the texts on the resulting
 * screen and saves that screen as a PNG. The server starts before the activity, so it is already
 * running when the activity starts up. The finally block stops it even if launching or drawing
 * fails.
 */
package com.melvatia.jds.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import example.portal.PortalServer;

/**
 * Not a test: StartApp runs it. Starts the API stand-in, launches the activity that the manifest
 * names as launcher, prints the texts on its screen and writes target/launcher-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherScreen {

    @Test
    public void launch() throws Exception {
        PortalServer server = new PortalServer(0).start();
        server.setAsProxy();
        System.out.println("API stand-in on 127.0.0.1:" + server.port());
        try {
            // The activity is not named in this class. The manifest must declare a launcher
            // activity, or this intent is null and the next lines throw.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the tasks that the lifecycle left queued on the main looper, so that posted
            // work is done before the texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Launcher screen: " + type.getSimpleName());
            printTexts(root);

            // Takes its size from the decor view as laid out by setup(). A zero width or height
            // makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/launcher-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first, in child order. A view that is not VISIBLE hides its whole
     * subtree. A TextView, including subclasses such as buttons, is printed only when its text is
     * non-empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
