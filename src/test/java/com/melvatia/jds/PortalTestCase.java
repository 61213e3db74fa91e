package com.melvatia.jds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.melvatia.jds.activity.CropImageActivity;
import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.activity.SelectImageActivity;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.model.GetVCodeModel;
import com.melvatia.jds.model.LoginModel;
import com.melvatia.jds.model.RegisterModel;
import com.melvatia.jds.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import example.portal.PortalServer;

/**
 * Runs the app in Robolectric against the API stand-in, reached through the JVM's proxy setting,
 * with the phone state a device would have (an IMEI).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PortalTestCase {
    public static final String TEACHER = "13800138000";
    public static final String TEACHER_PASSWORD = "jds123456";

    protected PortalServer server;
    protected Application app;
    private final List<Activity> mActivities = new ArrayList<>();

    @Before
    public void startPortal() throws Exception {
        server = new PortalServer(0).start();
        server.setAsProxy();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
    }

    @After
    public void stopPortal() {
        for (Activity activity : mActivities) {
            EventBus.getDefault().unregister(activity);
        }
        server.stop();
        // A new test is a new start of the app, whose request queue begins empty.
        RequestQueue queue = ReflectionHelpers.getStaticField(HttpRequest.class, "queue");
        if (queue != null) {
            queue.stop();
            ReflectionHelpers.setStaticField(HttpRequest.class, "queue", null);
        }
    }

    /** Starts an activity as the system would and keeps it for unregistering afterwards. */
    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mActivities.add(controller.get());
        return controller.get();
    }

    /** Opens the activity that the given one started last, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to be started, was " + intent);
        }
        return launch(type, intent);
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds, as
     * the app's answers arrive there.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps while the network is down: the proxy port refuses every connection. */
    protected void withNetworkDown(Runnable steps) throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        try {
            steps.run();
        } finally {
            server.setAsProxy();
        }
    }

    /** Waits until a toast has shown since the last reset of toasts, and returns its text. */
    protected String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the app's own LoginModel and waits until the token is stored. */
    protected void login(String loginName, String password) {
        final BaseResult[] answer = new BaseResult[1];
        Map<String, String> params = new HashMap<>();
        params.put(LoginModel.KEY_LOGIN_NAME, loginName);
        params.put(LoginModel.KEY_PASSWORD, MD5.toMD5(password));
        new LoginModel(app).login(params, (succeed, result) -> answer[0] = result);
        waitFor(() -> answer[0] != null
                && !app.getSharedPreferences("jds_access_token", Context.MODE_PRIVATE).getString("token", "").isEmpty());
    }

    /** Opens the home screen and waits until it shows the user info. */
    protected MainActivity home() {
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> text(main, R.id.tv_rank).length() > 0);
        return main;
    }

    /** Registers a new teacher through the app's own models, as RegisterActivity does. */
    protected void register(String phoneNum, String password) {
        final BaseResult[] answer = new BaseResult[1];
        new GetVCodeModel(app).getVCode(phoneNum, (succeed, result) -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        Map<String, String> params = new HashMap<>();
        params.put(RegisterModel.KEY_LOGIN_NAME, phoneNum);
        params.put(RegisterModel.KEY_VCODE, server.portal().codeSentTo(phoneNum));
        params.put(RegisterModel.KEY_PASSWORD, MD5.toMD5(password));
        answer[0] = null;
        new RegisterModel(app).register(params, (succeed, result) -> answer[0] = result);
        waitFor(() -> answer[0] != null
                && !app.getSharedPreferences("jds_access_token", Context.MODE_PRIVATE).getString("token", "").isEmpty());
    }

    /** Writes a picture of the given size where the album keeps its pictures. */
    protected static String pictureFile(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The user picks the picture at path in the album that the caller has just opened, then
     * confirms its crop; the caller gets both answers as the system would hand them on.
     */
    protected CropImageActivity pickAndCrop(Activity caller, String path) {
        Intent select = shadowOf(caller).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), select.getComponent().getClassName());
        shadowOf(caller).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra(SelectImageActivity.SELECT_PATH, path));
        Intent cropIntent = shadowOf(caller).peekNextStartedActivity();
        CropImageActivity crop = follow(caller, CropImageActivity.class);
        click(crop, R.id.btn_submit);
        shadowOf(caller).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
    }

    /**
     * For each step, types its values into the fields, submits, and expects the step's last
     * value as the toast.
     */
    protected static void checkInOrder(Activity activity, int submit, int[] fields, String[][] steps) {
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) {
                type(activity, fields[i], step[i]);
            }
            click(activity, submit);
            assertEquals(step[fields.length], ShadowToast.getTextOfLatestToast());
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
