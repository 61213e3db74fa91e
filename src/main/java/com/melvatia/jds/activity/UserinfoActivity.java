/*
 * Shows and edits the signed-in user's profile. On creation it fills the screen from the locally
 * kept user info and loads the avatar, and taps on the rows open other screens for password,
 * slogan, level rules, identity verification and bank binding. Changing the avatar is a chain of
 * result requests: pick an image or take a camera shot into a cache file, crop it, then upload it
 * as Base64, after which OnAltered redraws the avatar. Returning from the slogan or identity
 * screens, or an identity event on the bus, asks the server for fresh user info, and its callback
 * re-reads the kept info into the views. Logging out clears the token and push alias before
 * finishing.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.Userinfo;
import com.melvatia.jds.bean.UserinfoResult;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.model.AlterAvatarModel;
import com.melvatia.jds.model.GetUserLevelModel;
import com.melvatia.jds.model.GetUserinfoModel;
import com.melvatia.jds.model.LoadIdCardImageModel;
import com.melvatia.jds.model.LoadImageModel;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;
import com.melvatia.jds.sharedpreferences.DeviceTokenKeeper;
import com.melvatia.jds.sharedpreferences.UserinfoKeeper;
import com.melvatia.jds.util.EventBusController;
import com.melvatia.jds.util.FileUtils;
import com.melvatia.jds.util.ImageFormatChanger;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.view.RoundImageView;

import java.io.File;
import java.util.Date;

import org.simple.eventbus.Subscriber;

/**
 * 个人信息
 */
@ContentView(R.layout.activity_userinfo)
public class UserinfoActivity extends Activity implements AlterAvatarModel.OnAlteredListener,
		GetUserinfoModel.OnGetUserinfoListener {

	public final static String TAG = UserinfoActivity.class.getSimpleName();

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each
	 * value must stay distinct.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CROP = 3;
	private static final int REQUEST_AUTH = 4;
	private static final int REQUEST_BIND_BANK_CARD = 5;
	private static final int REQUEST_SLOGON = 6;

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;
	@ViewInject(R.id.riv_user_img)
	private RoundImageView mRivAvatar;
	@ViewInject(R.id.ll_name_bar)
	private LinearLayout mLlNameBar;
	@ViewInject(R.id.tv_user_name)
	private TextView mTvUsername;
	@ViewInject(R.id.tv_phone_num)
	private TextView mTvPhoneNum;
	@ViewInject(R.id.tv_slogan)
	private TextView mTvSlogan;
	@ViewInject(R.id.tv_rank)
	private TextView mTvRank;
	@ViewInject(R.id.tv_star)
	private TextView mTvStar;
	@ViewInject(R.id.tv_auth_status)
	private TextView mTvIdentityAuthStatus;
	@ViewInject(R.id.iv_id_card)
	private ImageView mIvIdCard;
	@ViewInject(R.id.rl_identity_authed)
	private RelativeLayout mRlIdentityAuthed;
	@ViewInject(R.id.rl_identity_not_authed)
	private RelativeLayout mRlIdentityNotAuthed;
	@ViewInject(R.id.iv_go_auth)
	private ImageView mIvGoAuth;

	/**
	 * Decoded cropped avatar. While it is null, showAvatar loads the avatar from its URL instead
	 * of showing a local bitmap.
	 */
	private Bitmap mBmpAvatar;
	/**
	 * Base64 form of mBmpAvatar, sent by uploadAvatar.
	 */
	private String mBase64Avatar;
	/**
	 * Name of the camera output file inside the image cache folder. It is set in goCamera and read
	 * when the camera result returns, so it is also saved in the instance state.
	 */
	private String mTempImageFileName = "";
	private String mSlogan;
	/**
	 * Status from the kept user info. It is compared with the GetUserinfoModel status constants to
	 * choose which identity rows show and whether the avatar may be changed.
	 */
	private String mIdentityAuthStatus;

	public static final String KEY_AVATAR = "avatarImage";

	protected void onCreate(Bundle savedInstanceState) {
		// Must run before ViewUtils.inject sets the layout from @ContentView, because window
		// features cannot be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and the @OnClick handler; init reads those fields, so it
		// must come after this call.
		ViewUtils.inject(this);
		// Receives the "identity_auth" event handled by onIdentityAuthApplied.
		EventBusController.register(this);
		init();
		// Restored when the system rebuilt this screen while the camera was open.
		if (savedInstanceState != null) {
			mTempImageFileName = savedInstanceState.getString("tempImageFileName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file name across process death, because the camera result may be
		// delivered to a rebuilt instance of this screen.
		outState.putString("tempImageFileName", mTempImageFileName);
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the bus stops calling onIdentityAuthApplied on a destroyed screen.
		EventBusController.unRegister(this);
		super.onDestroy();
	}

	private void init() {
		mTvTopBarTitle.setText(R.string.title_userinfo);
		initView();
	}

	private void initView() {
		showAvatar();
		initUserinfo();
	}

	private void initUserinfo() {
		// When nothing is kept, every view keeps its layout default.
		Userinfo userinfo = UserinfoKeeper.getUserinfo(this);
		if (userinfo != null) {
			mTvPhoneNum.setText(userinfo.getLoginName());
			mSlogan = userinfo.getSign();
			if (TextUtils.isEmpty(mSlogan)) {
				mTvSlogan.setHint(R.string.no_slogan);
			} else {
				mTvSlogan.setText(mSlogan);
			}
			mTvSlogan.setText(userinfo.getSign());
			mTvRank.setText(GetUserLevelModel.userLevelTranslate(userinfo
					.getLevel()));
			// Star count with the 星 suffix, e.g. 3 shows as "3星".
			mTvStar.setText(userinfo.getStar() + "星");
			mIdentityAuthStatus = userinfo.getStatus();
			// At most one branch runs for the three known statuses; any other value leaves the
			// identity rows as they are.
			if (mIdentityAuthStatus.equals(GetUserinfoModel.STATUS_AUTHED)) {// 已认证
				mLlNameBar.setVisibility(View.VISIBLE);
				mRlIdentityAuthed.setVisibility(View.VISIBLE);
				mRlIdentityNotAuthed.setVisibility(View.GONE);
				mTvUsername.setText(userinfo.getUserName());
				// Verified users see their name, and the ID card image is loaded into mIvIdCard.
				new LoadIdCardImageModel(this).loadImage(mIvIdCard);
			} else if (mIdentityAuthStatus.equals(GetUserinfoModel.STATUS_NOT_AUTHED)) {// 未认证
				mLlNameBar.setVisibility(View.GONE);
				mRlIdentityAuthed.setVisibility(View.GONE);
				mRlIdentityNotAuthed.setVisibility(View.VISIBLE);
				mIvGoAuth.setVisibility(View.VISIBLE);
				mRlIdentityNotAuthed.setEnabled(true);
				mTvIdentityAuthStatus.setText(R.string.to_identify);
			} else if (mIdentityAuthStatus.equals(GetUserinfoModel.STATUS_AUTHING)) {// 认证中
				mLlNameBar.setVisibility(View.GONE);
				mRlIdentityAuthed.setVisibility(View.GONE);
				mRlIdentityNotAuthed.setVisibility(View.VISIBLE);
				mIvGoAuth.setVisibility(View.GONE);
				// While verification is pending, the row is disabled and its arrow hidden, so
				// tapping it does not reopen the identity screen.
				mRlIdentityNotAuthed.setEnabled(false);
				mTvIdentityAuthStatus.setText(R.string.id_card_is_authing);
			}
		}
	}

	private void getUserinfo() {
		// Passes this activity as the listener, so the answer comes back in onGetUserinfo.
		new GetUserinfoModel(this).get(this);
	}

	@OnClick({ R.id.rl_avatar, R.id.rl_password, R.id.rl_slogan,
			R.id.rl_rank, R.id.rl_identity_not_authed,
			R.id.rl_bind_bank_account, R.id.btn_quit_log, R.id.rl_back_top_bar })
	private void click(View view) {
		switch (view.getId()) {
		case R.id.rl_avatar:
			changeAvatar();
			break;
		case R.id.rl_password:
			changePassword();
			break;
		case R.id.rl_slogan:
			changeSlogan();
			break;
		case R.id.rl_rank:
			showUpgradeRules();
			break;
		case R.id.rl_identity_not_authed:
			goIdentityAuth();
			break;
		case R.id.rl_bind_bank_account:
			bindBankAccount();
			break;
		case R.id.btn_quit_log:
			quitLog();
			break;
		case R.id.rl_back_top_bar:
			goBack();
			break;
		default:
			break;
		}
	}

	private void changeAvatar() {
		// Only verified users may pick a new avatar; everyone else is sent to identity
		// verification instead.
		if (!mIdentityAuthStatus.equals(GetUserinfoModel.STATUS_AUTHED)) {
			goIdentityAuth();
		} else {
			Intent intent = new Intent(UserinfoActivity.this,
					SelectImageActivity.class);
			startActivityForResult(intent, REQUEST_IMAGE);
		}
	}

	private void changePassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	private void changeSlogan() {
		Intent intent = new Intent(this, ChangeSloganActivity.class);
		intent.putExtra("slogan", mSlogan);
		// Uses REQUEST_SLOGON so that a successful return refreshes the user info.
		startActivityForResult(intent, REQUEST_SLOGON);
	}

	private void showUpgradeRules() {
		Intent intent = new Intent(this, UpgradeRulesActivity.class);
		startActivity(intent);
	}

	private void goCamera() {
		// Without mounted external storage nothing happens: no camera opens and no message is
		// shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				// A millisecond timestamp in the name keeps each shot's file name distinct.
				mTempImageFileName = "JDS" + String.valueOf(new Date().getTime())
						+ ".png";

				File filePath = FileUtils.getImageCachePath();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, mTempImageFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
				// The camera writes the photo to this file URI. On return, onActivityResult
				// rebuilds the same path from mTempImageFileName rather than reading the result
				// intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CAMERA);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	private void goCropImage(String path) {
		Intent intent = new Intent(this, CropImageActivity.class);
		// The crop uses the avatar ratio constant held by IdentityAuthActivity.
		intent.putExtra("ratio", IdentityAuthActivity.RATIO_AVATAR);
		intent.putExtra("path", path);
		startActivityForResult(intent, REQUEST_CROP);
	}

	private void uploadAvatar() {
		// The upload result arrives in OnAltered.
		new AlterAvatarModel(this).alter(mBase64Avatar, this);
	}

	private void goIdentityAuth() {
		Intent intent = new Intent(this, IdentityAuthActivity.class);
		startActivityForResult(intent, REQUEST_AUTH);
	}

	private void quitLog() {
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
		// Clears the token and push data, then finishes; the bus event lets other screens react to
		// the logout.
		AccessTokenKeeper.clear(this);
		clearJpushInfo();
		finish();
		EventBusController.onQuitLog(true);
	}

	private void bindBankAccount() {
		Intent intent = new Intent(this, BindBankAccountActivity.class);
		startActivityForResult(intent, REQUEST_BIND_BANK_CARD);
	}

	private void clearJpushInfo() {
		DeviceTokenKeeper.setIsLoaded(this, false);
		// An empty alias detaches this device from the user's alias in JPush.
		JPushInterface.setAlias(this, "", null);
	}

	/**
	 * 返回上一界面
	 */
	private void goBack() {
		finish();
	}

	@Override
	public void OnAltered(boolean getDataSucceed, BaseResult data) {
		// Redraws the avatar whether or not the upload succeeded, using mBmpAvatar once it is set.
		showAvatar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_IMAGE) {
				String path = data
						.getStringExtra(SelectImageActivity.SELECT_PATH);
				Logger.d(TAG, "path = " + path);
				// The picker returns either the PATH_CAMERA marker, meaning take a new photo, or a
				// file path that is cropped directly.
				if (path.equals(SelectImageActivity.PATH_CAMERA)) {
					goCamera();
				} else {
					goCropImage(path);
				}
			} else if (requestCode == REQUEST_CAMERA) {
				File f = new File(FileUtils.getImageCachePath(),
						mTempImageFileName);
				// The photo path comes from the file name chosen in goCamera, not from the result
				// intent.
				goCropImage(f.getAbsolutePath());
			} else if (requestCode == REQUEST_CROP) {
				if (data != null) {
					String pathAvatar = data.getStringExtra("path");
					// The crop screen hands back a file path; the image is decoded, kept for
					// showAvatar, Base64 encoded and uploaded.
					mBmpAvatar = BitmapFactory.decodeFile(pathAvatar);
					mBase64Avatar = ImageFormatChanger.imgToBase64(null,
							mBmpAvatar, null);
					uploadAvatar();
				}
			} else if (requestCode == REQUEST_AUTH) {
				// Triggers the same refresh as the identity event on the bus.
				onIdentityAuthApplied(true);
			} else if (requestCode == REQUEST_SLOGON) {
				getUserinfo();
			}
		}
	}

	/**
	 * 发送认证请求后重新获取用户信息
	 */
	@Subscriber(tag = EventBusController.TAG_IDENTITY_AUTH)
	private void onIdentityAuthApplied(boolean isApplied) {
		getUserinfo();
	}

	private void showAvatar() {
		// Until a crop has been decoded, the server avatar for the token's uid is loaded, and
		// nothing loads without a token. Once a bitmap is set, it is shown and posted on the bus
		// for other screens.
		if (mBmpAvatar == null) {
			AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
			if (aToken != null) {
				String urlAvatar = UrlCreator.getAvatarUrl(aToken.getUid());
				new LoadImageModel(this).loadImage(urlAvatar, mRivAvatar);
			}
		} else {
			mRivAvatar.setImageBitmap(mBmpAvatar);
			EventBusController.onChangeAvatar(mBmpAvatar);
		}
	}

	@Override
	public void onGetUserinfo(boolean getDataSucceed, BaseResult data) {
		if (getDataSucceed) {
			// The cast relies on GetUserinfoModel delivering a UserinfoResult; the views are
			// refreshed only when it carries a result.
			UserinfoResult result = (UserinfoResult) data;
			if (result != null && result.getResult() != null) {
				initUserinfo();
			}
		}
	}
}
