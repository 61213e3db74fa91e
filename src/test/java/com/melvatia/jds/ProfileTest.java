/*
 * Tests identity authentication, picking and cropping pictures, the personal info screen and the
 * slogan editor against the portal server. Before each test, Album is registered as the provider
 * under MediaStore.AUTHORITY, so the album screen lists whatever rows a test puts into its static
 * ROWS. Pictures come from pictureFile and go through pickAndCrop, and size() reads back the
 * dimensions a crop produced. userinfo() sets the teacher's status in the portal before logging
 * in, so the screens opened afterwards show the matching identity rows.
 */
package com.melvatia.jds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvatia.jds.activity.BindBankAccountActivity;
import com.melvatia.jds.activity.ChangeSloganActivity;
import com.melvatia.jds.activity.CropImageActivity;
import com.melvatia.jds.activity.FindPasswordActivity;
import com.melvatia.jds.activity.IdentityAuthActivity;
import com.melvatia.jds.activity.MainActivity;
import com.melvatia.jds.activity.SelectImageActivity;
import com.melvatia.jds.activity.StartActivity;
import com.melvatia.jds.activity.UpgradeRulesActivity;
import com.melvatia.jds.activity.UserinfoActivity;
import com.melvatia.jds.sharedpreferences.DeviceTokenKeeper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Identity authentication, pictures, personal info, slogan. */
public class ProfileTest extends PortalTestCase {

    /** The device's album: the media provider's picture rows, each a path and when it was added. */
    public static class Album extends ContentProvider {
        /**
         * Each row is a picture path and its added time as a Long; it is static because
         * Robolectric creates the provider instance.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Sorts a copy of the rows by added time, oldest first, and reverses it only when the sort
         * order ends with DESC. The cursor carries just the DATA column, the path, whatever
         * projection was asked for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Object[]> rows = new ArrayList<>(ROWS);
            rows.sort((a, b) -> Long.compare((Long) a[1], (Long) b[1]));
            if (sortOrder != null && sortOrder.endsWith("DESC")) {
                java.util.Collections.reverse(rows);
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (Object[] row : rows) {
                cursor.addRow(new Object[] {row[0]});
            }
            return cursor;
        }

        /** The media scanner's call: a scanned file keeps its file Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Takes arg as the file path and answers with its file Uri under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write operations change nothing: insert returns null, and delete and update report 0
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mountStorageWithAnAlbum() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ROWS outlives each test because it is static, so it is emptied before the provider is
        // registered again.
        Album.ROWS.clear();
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
     * pixels.
     */
    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * Fills both pictures through album and crop, checking the ratio each crop is asked for: 1 for
     * the avatar and 1.585 for the ID card.
     */
    private IdentityAuthActivity authWithPictures(IdentityAuthActivity auth) throws Exception {
        click(auth, R.id.iv_avatar);
        CropImageActivity avatarCrop = pickAndCrop(auth, pictureFile("me.jpg", 800, 600));
        assertEquals(1f, avatarCrop.getIntent().getFloatExtra("ratio", 0), 0);
        click(auth, R.id.iv_id_card);
        CropImageActivity cardCrop = pickAndCrop(auth, pictureFile("card.jpg", 800, 600));
        assertEquals(1.585f, cardCrop.getIntent().getFloatExtra("ratio", 0), 0);
        assertTrue(((ImageView) auth.findViewById(R.id.iv_avatar)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) auth.findViewById(R.id.iv_id_card)).getDrawable() instanceof BitmapDrawable);
        return auth;
    }

    @Test
    public void identityAuthenticationSubmitsAndHomeShowsAuthing() throws Exception {
        register("13712345678", "secret1");
        MainActivity main = launch(MainActivity.class);
        // A newly registered teacher starts unauthenticated, and the home screen's status reflects
        // that.
        waitFor(() -> text(main, R.id.tv_auth_status).equals("待身份认证"));
        UserinfoActivity info = launch(UserinfoActivity.class);
        waitFor(() -> text(info, R.id.tv_phone_num).equals("13712345678"));
        click(info, R.id.rl_identity_not_authed);

        IdentityAuthActivity auth = authWithPictures(follow(info, IdentityAuthActivity.class));
        type(auth, R.id.et_name, "王芳");
        // Choosing female is stored as gender 1.
        click(auth, R.id.ll_female);
        type(auth, R.id.et_id_number, "110101199001011234");
        click(auth, R.id.btn_submit);
        // Submitting uploads both pictures under the new user's uid and sets the portal status to
        // 0, which home then shows as under authentication.
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("认证信息已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        String uid = server.portal().user("13712345678").getString("uid");
        assertEquals("0", server.portal().user("13712345678").getString("status"));
        assertEquals("1", server.portal().user("13712345678").getString("gender"));
        assertTrue(server.portal().hasPicture("user/" + uid + "/avatar.jpg"));
        assertTrue(server.portal().hasPicture("user/" + uid + "/idcard.jpg"));

        waitFor(() -> text(main, R.id.tv_auth_status).equals("身份认证中"));
    }

    @Test
    public void identityChecksRunInOrderAndMaleIsTheDefault() throws Exception {
        login(TEACHER, TEACHER_PASSWORD);
        IdentityAuthActivity empty = launch(IdentityAuthActivity.class);
        // The checks run in order (avatar, ID card picture, name, ID number), and each submit
        // toasts only the first missing item.
        click(empty, R.id.btn_submit);
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        click(empty, R.id.iv_avatar);
        pickAndCrop(empty, pictureFile("me.jpg", 400, 400));
        click(empty, R.id.btn_submit);
        assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());

        IdentityAuthActivity auth = authWithPictures(launch(IdentityAuthActivity.class));
        click(auth, R.id.btn_submit);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.et_name, "李老师");
        click(auth, R.id.btn_submit);
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        // The failed submits leave the teacher's status at 1.
        assertEquals("1", server.portal().user(TEACHER).getString("status"));

        // Female then male ends on male, which is stored as gender 0.
        click(auth, R.id.ll_female);
        click(auth, R.id.ll_male);
        type(auth, R.id.et_id_number, "110101198801010023");
        click(auth, R.id.btn_submit);
        waitFor(auth::isFinishing);
        assertEquals("0", server.portal().user(TEACHER).getString("gender"));
    }

    @Test
    public void cropKeepsTheCallersRatio() throws Exception {
        // One 800 by 600 source is cropped at three width-over-height ratios, each keeping the
        // largest area that fits. Ratio 1 gives 600 by 600; 1.585 keeps width 800, with a height
        // of 800/1.585 ≈ 504.7, rounded to 505; 0.5 keeps height 600 with width 300.
        String path = pictureFile("wide.jpg", 800, 600);
        float[] ratios = {1f, 1.585f, 0.5f};
        int[][] sizes = {{600, 600}, {800, 505}, {300, 600}};
        for (int i = 0; i < ratios.length; i++) {
            Intent intent = new Intent(app, CropImageActivity.class).putExtra("path", path).putExtra("ratio", ratios[i]);
            CropImageActivity crop = launch(CropImageActivity.class, intent);
            click(crop, R.id.btn_submit);
            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            String cropped = shadowOf(crop).getResultIntent().getStringExtra("path");
            assertNotSame(path, cropped);
            assertEquals(sizes[i][0], size(cropped)[0]);
            assertEquals(sizes[i][1], size(cropped)[1]);
        }
    }

    @Test
    public void albumListsNewestFirstAfterTheCameraEntry() throws Exception {
        // The rows are added out of time order, c (300) newest and a (100) oldest. Album reverses
        // only for a DESC sort order, so the expected newest-first order also shows that the app
        // asks for one.
        Album.ROWS.add(new Object[] {pictureFile("b.jpg", 50, 50), 200L});
        Album.ROWS.add(new Object[] {pictureFile("a.jpg", 50, 50), 100L});
        Album.ROWS.add(new Object[] {pictureFile("c.jpg", 50, 50), 300L});
        SelectImageActivity select = launch(SelectImageActivity.class);
        GridView grid = select.findViewById(R.id.gv_select_portrait);
        // 4 items: the camera entry at position 0, then the three pictures.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals(SelectImageActivity.PATH_CAMERA, grid.getAdapter().getItem(0));
        assertTrue(((String) grid.getAdapter().getItem(1)).endsWith("c.jpg"));
        assertTrue(((String) grid.getAdapter().getItem(3)).endsWith("a.jpg"));

        // Picking a picture closes the screen and returns its path under SELECT_PATH.
        grid.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        assertTrue(shadowOf(select).getResultIntent().getStringExtra(SelectImageActivity.SELECT_PATH).endsWith("c.jpg"));
    }

    @Test
    public void emptyAlbumShowsNothing() {
        SelectImageActivity select = launch(SelectImageActivity.class);
        GridView grid = select.findViewById(R.id.gv_select_portrait);
        // With no rows there is no count to wait for, so this waits until the main looper has no
        // work left.
        waitFor(() -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
        // An empty album yields 0 items, with no camera entry either.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void cameraEntryTakesAPhotoThatIsCropped() throws Exception {
        login(TEACHER, TEACHER_PASSWORD);
        IdentityAuthActivity auth = launch(IdentityAuthActivity.class);
        click(auth, R.id.iv_id_card);
        Intent select = shadowOf(auth).getNextStartedActivity();
        // Answering with the camera entry makes the caller start an image capture instead of a
        // crop.
        shadowOf(auth).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra(SelectImageActivity.SELECT_PATH, SelectImageActivity.PATH_CAMERA));
        Intent camera = shadowOf(auth).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written where EXTRA_OUTPUT points, as a camera app would, before the
        // capture result is delivered.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap shot = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(auth).peekNextStartedActivity();
        assertEquals(photo.getAbsolutePath(), cropIntent.getStringExtra("path"));
        CropImageActivity crop = follow(auth, CropImageActivity.class);
        click(crop, R.id.btn_submit);
        // The ID card ratio applies: a 1000 by 500 photo is limited by its height, so its width
        // becomes 500 × 1.585 = 792.5, rounded to 793.
        int[] cropped = size(shadowOf(crop).getResultIntent().getStringExtra("path"));
        assertEquals(793, cropped[0]);
        assertEquals(500, cropped[1]);
    }

    /**
     * The status is set before login and home() so that every screen opened afterwards loads it;
     * the tests use 1 for authenticated, -1 for not yet and 0 for pending.
     */
    private UserinfoActivity userinfo(String status) {
        server.portal().user(TEACHER).put("status", status);
        login(TEACHER, TEACHER_PASSWORD);
        home();
        UserinfoActivity info = launch(UserinfoActivity.class);
        waitFor(() -> text(info, R.id.tv_phone_num).equals(TEACHER));
        return info;
    }

    @Test
    public void personalInfoShowsTheIdentityRowsForEachStatus() {
        UserinfoActivity authed = userinfo("1");
        assertEquals("李老师", text(authed, R.id.tv_user_name));
        assertEquals("耐心细致，因材施教", text(authed, R.id.tv_slogan));
        assertEquals("初级", text(authed, R.id.tv_rank));
        assertEquals("4.5星", text(authed, R.id.tv_star));
        assertTrue(shown(authed, R.id.ll_name_bar));
        assertTrue(shown(authed, R.id.rl_identity_authed));
        assertFalse(shown(authed, R.id.rl_identity_not_authed));
        ImageView idCard = authed.findViewById(R.id.iv_id_card);
        waitFor(() -> idCard.getDrawable() instanceof BitmapDrawable);

        // Not authenticated: the name bar hides, the row offers to authenticate, and the avatar
        // row leads to authentication.
        UserinfoActivity notAuthed = userinfo("-1");
        assertFalse(shown(notAuthed, R.id.ll_name_bar));
        assertTrue(shown(notAuthed, R.id.rl_identity_not_authed));
        assertEquals("去认证", text(notAuthed, R.id.tv_auth_status));
        assertTrue(shown(notAuthed, R.id.iv_go_auth));
        click(notAuthed, R.id.rl_avatar);
        follow(notAuthed, IdentityAuthActivity.class);

        // Pending review: the row shows the pending text, loses its arrow and is disabled.
        UserinfoActivity authing = userinfo("0");
        assertEquals("身份证审核中", text(authing, R.id.tv_auth_status));
        assertFalse(shown(authing, R.id.iv_go_auth));
        assertFalse(authing.findViewById(R.id.rl_identity_not_authed).isEnabled());
    }

    @Test
    public void authedTeacherChangesTheAvatarAndHomeShowsIt() throws Exception {
        UserinfoActivity info = userinfo("1");
        MainActivity main = launch(MainActivity.class);
        ImageView mainAvatar = main.findViewById(R.id.riv_user_img);
        ImageView infoAvatar = info.findViewById(R.id.riv_user_img);
        // Both avatars must have loaded first, so the later width check sees the new picture
        // rather than the first load.
        waitFor(() -> mainAvatar.getDrawable() instanceof BitmapDrawable && infoAvatar.getDrawable() instanceof BitmapDrawable);
        click(info, R.id.rl_avatar);
        pickAndCrop(info, pictureFile("new-me.jpg", 300, 300));
        // The cropped 300-pixel picture is uploaded under the teacher's id.
        waitFor(() -> server.portal().hasPicture("user/1001/avatar.jpg"));
        waitFor(() -> ((BitmapDrawable) infoAvatar.getDrawable()).getBitmap().getWidth() == 300);
        // Home holds the same bitmap as the info screen, so the change reaches it without a
        // reload.
        assertEquals(((BitmapDrawable) infoAvatar.getDrawable()).getBitmap(), ((BitmapDrawable) mainAvatar.getDrawable()).getBitmap());
        // A screen opened afterwards loads the avatar from the server and still gets the 300-pixel
        // picture.
        MainActivity later = launch(MainActivity.class);
        ImageView served = later.findViewById(R.id.riv_user_img);
        waitFor(() -> served.getDrawable() instanceof BitmapDrawable);
        assertEquals(300, ((BitmapDrawable) served.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void entriesOpenTheirScreensAndQuitLogsOut() {
        UserinfoActivity info = userinfo("1");
        // Each pair is a row of the info screen and the screen that clicking it must start.
        Object[][] entries = {{R.id.rl_password, FindPasswordActivity.class}, {R.id.rl_slogan, ChangeSloganActivity.class},
                {R.id.rl_rank, UpgradeRulesActivity.class}, {R.id.rl_bind_bank_account, BindBankAccountActivity.class}};
        for (Object[] entry : entries) {
            click(info, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }

        MainActivity main = launch(MainActivity.class);
        // The flag is set first so that logging out can be seen to clear it.
        DeviceTokenKeeper.setIsLoaded(app, true);
        // Logging out starts the start screen and finishes both this screen and home; the token
        // preferences empty and the alias preference becomes an empty string.
        click(info, R.id.btn_quit_log);
        assertEquals(StartActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertTrue(main.isFinishing());
        waitFor(() -> app.getSharedPreferences("jds_access_token", Context.MODE_PRIVATE).getAll().isEmpty());
        waitFor(() -> !DeviceTokenKeeper.isUploaded(app));
        assertEquals("", app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void sloganIsChangedAndShown() {
        UserinfoActivity info = userinfo("1");
        click(info, R.id.rl_slogan);
        Intent sloganIntent = shadowOf(info).peekNextStartedActivity();
        ChangeSloganActivity slogan = follow(info, ChangeSloganActivity.class);
        // The editor opens with the current slogan and the change label.
        assertEquals("耐心细致，因材施教", text(slogan, R.id.et_slogan));
        assertEquals("修改签名", text(slogan, R.id.btn_submit));
        type(slogan, R.id.et_slogan, "寓教于乐");
        click(slogan, R.id.btn_submit);
        waitFor(slogan::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("寓教于乐", server.portal().user(TEACHER).getString("sign"));
        // The result is passed back by hand, so the info screen reloads and shows the new slogan.
        shadowOf(info).receiveResult(sloganIntent, shadowOf(slogan).getResultCode(), null);
        waitFor(() -> text(info, R.id.tv_slogan).equals("寓教于乐"));
    }

    @Test
    public void sloganChecksNoChangeAndEmptyAndAddMode() {
        login(TEACHER, TEACHER_PASSWORD);
        // Given the current slogan as an extra, the editor refuses it unchanged and refuses an
        // empty one, and it stays open.
        ChangeSloganActivity change = launch(ChangeSloganActivity.class,
                new Intent(app, ChangeSloganActivity.class).putExtra("slogan", "耐心细致"));
        click(change, R.id.btn_submit);
        assertEquals("签名没有修改", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_slogan, "");
        click(change, R.id.btn_submit);
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        // Without the extra, the editor is in add mode and still refuses an empty slogan, so the
        // portal keeps the seeded one.
        ChangeSloganActivity add = launch(ChangeSloganActivity.class);
        assertEquals("添加签名", text(add, R.id.btn_submit));
        click(add, R.id.btn_submit);
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("耐心细致，因材施教", server.portal().user(TEACHER).getString("sign"));
    }
}
