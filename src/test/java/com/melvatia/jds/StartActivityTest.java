/*
 * Checks StartActivity's two launch paths on the plain Robolectric runner. With no stored
 * credentials, the login and register buttons are shown and nothing is started even after three
 * seconds of looper time. With a uid and token in the "jds_access_token" preferences, the auth
 * buttons are hidden and MainActivity starts only after a splash delay.
 */
package com.melvatia.jds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void withoutTokenShowsLoginAndRegister() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_auth_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_register).getVisibility());
        // Three seconds of looper time is more than the 1600 ms that triggers the launch in the
        // token case, so any delayed start would already have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withTokenOpensMainAfterSplash() {
        // commit() writes synchronously, so the token is present before setupActivity creates the
        // activity that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("jds_access_token", Context.MODE_PRIVATE)
                .edit().putString("uid", "1").putString("token", "t").commit();
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_auth_container).getVisibility());
        // Nothing has started yet right after setup; the intent appears only once 1600 ms of
        // looper time has passed, so the launch is delayed and not immediate.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
