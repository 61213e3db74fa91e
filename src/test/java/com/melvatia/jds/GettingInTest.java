/*
 * Drives the register, login and password-reset screens against the test portal and checks both
 * what the screens show and what the portal recorded. Each form test types values into fields and
 * clicks a button. It then waits either for a toast, for the activity to finish, or for the portal
 * to hold a sent code or a user. A stored access token in shared preferences is the sign of a
 * completed login. The tests for each form's checks feed one row at a time, each fixing the
 * previous row's fault, and then confirm that nothing reached the portal.
 */
package com.melvatia.jds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.melvatia.jds.activity.AgreementActivity;
import com.melvatia.jds.activity.FindPasswordActivity;
import com.melvatia.jds.activity.LoginActivity;
import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.activity.RegisterActivity;
import com.melvatia.jds.activity.StartActivity;
import com.melvatia.jds.util.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Verification code, register, log in, reset the password. */
public class GettingInTest extends PortalTestCase {
    /**
     * A phone that the registration tests use as a new user; one test asserts that the portal
     * holds no user for it after the form refuses to send.
     */
    private static final String NEW_PHONE = "13912345678";
    /**
     * Field ids in the same order as the first four columns of the register and reset step tables.
     */
    private static final int[] FORM_FIELDS = {R.id.et_phone_num, R.id.et_vcode, R.id.et_password,
            R.id.et_password_confirm};

    /**
     * The default of an empty string lets tests read "no token saved" as "not logged in".
     */
    private String storedToken() {
        return app.getSharedPreferences("jds_access_token", Context.MODE_PRIVATE).getString("token", "");
    }

    @Test
    public void verificationCodeIsSentAndTheButtonCountsDown() {
        RegisterActivity activity = launch(RegisterActivity.class);
        type(activity, R.id.et_phone_num, NEW_PHONE);
        // The code is sent through the network, so the toast is awaited rather than read straight
        // away.
        click(activity, R.id.btn_get_vcode);
        assertEquals("验证码已发送，请注意查收", waitForToast());
        assertNotNull(server.portal().codeSentTo(NEW_PHONE));
        Button button = activity.findViewById(R.id.btn_get_vcode);
        assertTrue(button.getText().toString().startsWith("重新获取"));
        assertFalse(button.isClickable());
        // Moving the main looper clock past two minutes lets the countdown run out, after which
        // the button shows its original text and takes clicks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void verificationCodeNeedsAWellFormedPhone() {
        FindPasswordActivity activity = launch(FindPasswordActivity.class);
        click(activity, R.id.btn_get_vcode);
        // Read at once, with no wait: these checks happen on the screen before any request, so
        // their toast is already there.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone_num, "12345678901");
        click(activity, R.id.btn_get_vcode);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // After a second the button still shows its original text, so a rejected phone starts no
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", text(activity, R.id.btn_get_vcode));
    }

    @Test
    public void newPhoneRegistersAndLandsOnMain() {
        // StartActivity is launched first so the test can check that a successful registration
        // also finishes it.
        StartActivity start = launch(StartActivity.class);
        RegisterActivity activity = launch(RegisterActivity.class);
        type(activity, R.id.et_phone_num, NEW_PHONE);
        click(activity, R.id.btn_get_vcode);
        // The code arrives at the portal asynchronously; the test reads it back from there and
        // types it in.
        waitFor(() -> server.portal().codeSentTo(NEW_PHONE) != null);
        type(activity, R.id.et_vcode, server.portal().codeSentTo(NEW_PHONE));
        type(activity, R.id.et_password, "secret1");
        type(activity, R.id.et_password_confirm, "secret1");
        click(activity, R.id.btn_register);
        waitFor(activity::isFinishing);
        // The portal holds the MD5 of the typed password, not the password itself.
        assertEquals(MD5.toMD5("secret1"), server.portal().user(NEW_PHONE).getString("password"));
        waitFor(() -> !storedToken().isEmpty());
        assertTrue(start.isFinishing());
        follow(activity, MainActivity.class);
    }

    @Test
    public void registerChecksEachFieldInOrderAndSendsNothing() {
        RegisterActivity activity = launch(RegisterActivity.class);
        // Each row gives the phone, the code, the password and its confirmation, and then the
        // toast expected. Every row repairs the fault reported by the row before it, so each check
        // is reached only after the earlier ones pass.
        String[][] steps = {
                {"", "", "", "", "手机号码不能为空"},
                {"1391234", "", "", "", "手机号码格式不正确"},
                {NEW_PHONE, "", "", "", "验证码不能为空"},
                {NEW_PHONE, "123456", "", "", "密码不能为空"},
                {NEW_PHONE, "123456", "12345", "12345", "密码长度应为6-20位"},
                {NEW_PHONE, "123456", "secret1", "secret2", "两次输入的密码不一致"},
        };
        checkInOrder(activity, R.id.btn_register, FORM_FIELDS, steps);
        // Running what is queued on the main looper gives any stray request a chance to land
        // before the portal is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // No user was created, so none of the rejected forms was sent.
        assertNull(server.portal().user(NEW_PHONE));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        RegisterActivity activity = launch(RegisterActivity.class);
        click(activity, R.id.tv_agree_agreement);
        follow(activity, AgreementActivity.class);
    }

    @Test
    public void teacherLogsInAndTheLoginEventClosesStart() {
        StartActivity start = launch(StartActivity.class);
        click(start, R.id.btn_login);
        // `follow` returns the LoginActivity that the start screen opened, so the test continues
        // on the same instance that the app started.
        LoginActivity activity = follow(start, LoginActivity.class);
        type(activity, R.id.et_phone_num, TEACHER);
        type(activity, R.id.et_password, TEACHER_PASSWORD);
        click(activity, R.id.btn_submit);
        waitFor(activity::isFinishing);
        // StartActivity finishes as soon as the login activity does, before the token check, which
        // shows the login event closing it.
        assertTrue(start.isFinishing());
        waitFor(() -> !storedToken().isEmpty());
        follow(activity, MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity activity = launch(LoginActivity.class);
        type(activity, R.id.et_phone_num, TEACHER);
        type(activity, R.id.et_password, "wrong-password");
        click(activity, R.id.btn_submit);
        // The toast text comes from the server's answer, so it is awaited.
        assertEquals("用户名或密码错误", waitForToast());
        assertFalse(activity.isFinishing());
        // A failed login leaves no token behind.
        assertTrue(storedToken().isEmpty());
    }

    @Test
    public void loginChecksItsFieldsInOrder() {
        LoginActivity activity = launch(LoginActivity.class);
        // The lengths of 5 and 21 characters sit just outside the accepted range, so both ends of
        // the length check are exercised.
        String[][] steps = {
                {"", "", "手机号码不能为空"},
                {"23800138000", "", "手机号码格式不正确"},
                {TEACHER, "", "密码不能为空"},
                {TEACHER, "12345", "密码长度应为6-20位"},
                {TEACHER, "123456789012345678901", "密码长度应为6-20位"},
        };
        checkInOrder(activity, R.id.btn_submit, new int[] {R.id.et_phone_num, R.id.et_password}, steps);
        shadowOf(Looper.getMainLooper()).idle();
        // No token means none of the rows led to a login request succeeding.
        assertTrue(storedToken().isEmpty());
    }

    @Test
    public void loginLinksToRegisterAndFindPassword() {
        LoginActivity activity = launch(LoginActivity.class);
        click(activity, R.id.tv_go_register);
        follow(activity, RegisterActivity.class);
        click(activity, R.id.tv_go_find_password);
        follow(activity, FindPasswordActivity.class);
    }

    @Test
    public void resetPasswordThenLogsInWithIt() {
        FindPasswordActivity activity = launch(FindPasswordActivity.class);
        type(activity, R.id.et_phone_num, TEACHER);
        click(activity, R.id.btn_get_vcode);
        waitFor(() -> server.portal().codeSentTo(TEACHER) != null);
        type(activity, R.id.et_vcode, server.portal().codeSentTo(TEACHER));
        type(activity, R.id.et_password, "newpass9");
        type(activity, R.id.et_password_confirm, "newpass9");
        // Cleared so that the toast read after the click can only come from the reset.
        ShadowToast.reset();
        click(activity, R.id.btn_find_password);
        waitFor(activity::isFinishing);
        // Read only after the activity finishes, so the success toast is shown by the time the
        // screen closes.
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves the portal stored the reset.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone_num, TEACHER);
        type(login, R.id.et_password, "newpass9");
        click(login, R.id.btn_submit);
        waitFor(login::isFinishing);
        follow(login, MainActivity.class);
    }

    @Test
    public void resetChecksEachFieldInOrderAndSendsNothing() {
        FindPasswordActivity activity = launch(FindPasswordActivity.class);
        String[][] steps = {
                {"", "", "", "", "手机号码不能为空"},
                {"2380013800", "", "", "", "手机号码格式不正确"},
                {TEACHER, "", "", "", "验证码不能为空"},
                {TEACHER, "123456", "", "", "密码不能为空"},
                {TEACHER, "123456", "abc", "abc", "密码长度应为6-20位"},
                {TEACHER, "123456", "newpass9", "newpass8", "两次输入的密码不一致"},
        };
        // The same table layout as registration, run against the reset button.
        checkInOrder(activity, R.id.btn_find_password, FORM_FIELDS, steps);
        shadowOf(Looper.getMainLooper()).idle();
        // The teacher's stored hash is unchanged, so no reset reached the portal.
        assertEquals(MD5.toMD5(TEACHER_PASSWORD), server.portal().user(TEACHER).getString("password"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetWithAWrongCodeShowsTheServersMessage() {
        FindPasswordActivity activity = launch(FindPasswordActivity.class);
        type(activity, R.id.et_phone_num, TEACHER);
        // No code was requested for this phone in this test, and the server answers the reset with
        // its own error, which the screen shows.
        type(activity, R.id.et_vcode, "000000");
        type(activity, R.id.et_password, "newpass9");
        type(activity, R.id.et_password_confirm, "newpass9");
        click(activity, R.id.btn_find_password);
        assertEquals("验证码错误", waitForToast());
        assertFalse(activity.isFinishing());
        // The failed reset leaves the teacher's stored password hash as it was.
        assertEquals(MD5.toMD5(TEACHER_PASSWORD), server.portal().user(TEACHER).getString("password"));
    }
}
