/*
 * Collects the data for identity verification, an avatar photo, an ID card photo, a name, a gender
 * and an ID number, and submits them. Tapping either image opens SelectImageActivity. The picked
 * path goes straight to CropImageActivity, or, for the camera marker, the camera first writes a
 * temp file that is then cropped. The cropped file is decoded, scaled into the tapped image view
 * and stored as Base64 for submit. mIsAvatar and mTempImageFileName carry the target slot and
 * camera file across these activity round trips and are kept in the saved instance state. onAuthed
 * closes the dialog and ends the screen on success.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvatia.jds.R;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.model.IdentityAuthModel;
import com.melvatia.jds.util.EventBusController;
import com.melvatia.jds.util.FileUtils;
import com.melvatia.jds.util.ImageFormatChanger;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.view.dialog.ProgressDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_identity_auth)
public class IdentityAuthActivity extends Activity implements IdentityAuthModel.OnAuthedListener {
	public static final String TAG = IdentityAuthActivity.class.getSimpleName();
	/**
	 * Request codes that tell onActivityResult which stage of the image flow is returning.
	 */
	public static final int REQUEST_IMAGE = 1;
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_CROP = 3;
	/**
	 * Sent to CropImageActivity as the crop ratio for the ID card; the avatar uses RATIO_AVATAR.
	 */
	public static final float RATIO_ID_CARD = 1.585f;
	public static final float RATIO_AVATAR = 1f;
	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTopBarTitle;
	@ViewInject(R.id.iv_avatar)
	private ImageView mIvAvatar;
	@ViewInject(R.id.iv_id_card)
	private ImageView mIvIdCard;
	@ViewInject(R.id.iv_male)
	private ImageView mIvMale;
	@ViewInject(R.id.iv_female)
	private ImageView mIvFemale;
	@ViewInject(R.id.et_name)
	private EditText mEtName;
	@ViewInject(R.id.et_id_number)
	private EditText mEtId;

	/**
	 * Starts as male, matching the initial selection icons; changeGender keeps the flag and the
	 * icons in step.
	 */
	private boolean isMale = true;
	private ProgressDialog mProgressDialog;
	/**
	 * Null until an image of that kind has been cropped; submit refuses to send while either is
	 * null.
	 */
	private String mBase64Avatar;
	private String mBase64IdCard;
	/**
	 * Decides whether a cropped image fills the avatar or the ID card slot.
	 */
	private boolean mIsAvatar;
	/**
	 * Empty until the camera is launched. It names the file the camera writes into the image cache
	 * folder.
	 */
	private String mTempImageFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
		// Restored when the system rebuilt this screen while the camera was open.
		if (savedInstanceState != null) {
			mTempImageFileName = savedInstanceState.getString("tempImageFileName");
			mIsAvatar = savedInstanceState.getBoolean("isAvatar");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without these two values, a screen recreated during the camera or crop step would lose
		// the photo file name and the target slot.
		outState.putString("tempImageFileName", mTempImageFileName);
		outState.putBoolean("isAvatar", mIsAvatar);
	}

	private void init() {
		mTvTopBarTitle.setText(R.string.title_identity_auth);
		mProgressDialog = new ProgressDialog(this);
	}

	@OnClick({ R.id.ll_male, R.id.ll_female, R.id.btn_submit, R.id.iv_avatar, R.id.iv_id_card, R.id.rl_back_top_bar, })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.ll_male:
			changeGender(true);
			break;
		case R.id.ll_female:
			changeGender(false);
			break;
		case R.id.iv_avatar:
			getAvatar();
			break;
		case R.id.iv_id_card:
			getIdCard();
			break;
		case R.id.rl_back_top_bar:
			goBack();
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}

	}

	private void changeGender(boolean toMale) {
		// Tapping the gender already selected does nothing.
		if (isMale != toMale) {
			if (toMale) {
				mIvMale.setImageResource(R.drawable.select_on);
				mIvFemale.setImageResource(R.drawable.select_off);
				isMale = toMale;
			} else {
				mIvMale.setImageResource(R.drawable.select_off);
				mIvFemale.setImageResource(R.drawable.select_on);
				isMale = toMale;
			}
		}
	}

	private void getAvatar() {
		// The flag is set after launching the picker, but the result arrives only later, so
		// onActivityResult still sees the right value.
		getImage();
		mIsAvatar = true;
	}

	private void getIdCard() {
		getImage();
		mIsAvatar = false;
	}

	private void getImage() {
		Intent intent = new Intent(this, SelectImageActivity.class);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	private void submit() {
		String userName = mEtName.getText().toString();
		String idNumber = mEtId.getText().toString();
		String gender;
		if (isMale) {
			gender = IdentityAuthModel.VALUE_GENDER_MALE;
		} else {
			gender = IdentityAuthModel.VALUE_GENDER_FEMALE;
		}

		// Images are checked before the text fields, and only the first missing item is reported.
		if(mBase64Avatar == null){
			Toast.makeText(this, R.string.no_avatar, Toast.LENGTH_SHORT).show();
		} else if(mBase64IdCard == null){
			Toast.makeText(this, R.string.no_id_card, Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(userName)){
			Toast.makeText(this, R.string.no_name, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(idNumber)){
			Toast.makeText(this, R.string.no_id_number, Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put(IdentityAuthModel.KEY_AVATAR, mBase64Avatar);
			params.put(IdentityAuthModel.KEY_ID_CARD, mBase64IdCard);
			params.put(IdentityAuthModel.KEY_NAME, userName);
			params.put(IdentityAuthModel.KEY_GENDER, gender);
			params.put(IdentityAuthModel.KEY_ID_NUMBER, idNumber);
			new IdentityAuthModel(this).auth(params, this);
			mProgressDialog.show();
		}
	}

	private void goCamera() {
		// Without mounted external storage the camera is not opened and no message is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// The name is "JDS" followed by the current time in milliseconds and ".png", so
				// each capture gets a new file.
				mTempImageFileName = "JDS" + String.valueOf(new Date().getTime()) + ".png";
				File filePath = FileUtils.getImageCachePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, mTempImageFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				// With EXTRA_OUTPUT the camera writes the photo to this file. That is why the
				// REQUEST_CAMERA branch rebuilds the path from the saved name instead of reading
				// the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CAMERA);
			} catch (ActivityNotFoundException e) {
				// If no camera app is installed, only the stack trace is printed and the user sees
				// nothing.
				e.printStackTrace();
			}
		}
	}
	
	private void goCropImage(String path){
		Intent intent = new Intent(this, CropImageActivity.class);
		// The ratio is chosen by mIsAvatar, so the flag must already be set when this runs.
		intent.putExtra("ratio", mIsAvatar ? RATIO_AVATAR : RATIO_ID_CARD);
		intent.putExtra("path", path);
		startActivityForResult(intent, REQUEST_CROP);
	}
	
	private void handleCropedImage(String path){
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (mIsAvatar) {
			showAvatar(bmp);
			// The Base64 text of the cropped bitmap is what submit sends, while the view shows a
			// scaled copy.
			mBase64Avatar = ImageFormatChanger.imgToBase64(null, bmp, null);
		} else {
			showIdCard(bmp);
			mBase64IdCard = ImageFormatChanger.imgToBase64(null, bmp, null);
		}
	}

	private void showAvatar(Bitmap avatar) {
		// The bitmap is scaled to the view's current pixel size. Because the user tapped this
		// view, it is already laid out with a non-zero size.
		int width = mIvAvatar.getWidth();
		int height = mIvAvatar.getHeight();
		Bitmap avatarSmall = Bitmap.createScaledBitmap(avatar, width, height, false);
		mIvAvatar.setImageBitmap(avatarSmall);
	}
	
	private void showIdCard(Bitmap idCard) {
		int width = mIvIdCard.getWidth();
		int height = mIvIdCard.getHeight();
		Bitmap idCardSmall = Bitmap.createScaledBitmap(idCard, width, height, false);
		mIvIdCard.setImageBitmap(idCardSmall);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results from any stage are ignored, so the previous image and Base64
		// value stay in place.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_IMAGE) {
				String path = data.getStringExtra(SelectImageActivity.SELECT_PATH);
				Logger.d(TAG, "path = " + path);
				// SelectImageActivity returns PATH_CAMERA as a marker instead of a file path when
				// the user chooses to take a photo.
				if (path.equals(SelectImageActivity.PATH_CAMERA)) {
					goCamera();
				} else {
					goCropImage(path);
				}
			} else if(requestCode == REQUEST_CAMERA){
				File f = new File(FileUtils.getImageCachePath(), mTempImageFileName);
				goCropImage(f.getAbsolutePath());
			} else if(requestCode == REQUEST_CROP){
				// The cropped file path comes back in the "path" extra; a result without data is
				// ignored.
				if(data != null){
					String path = data.getStringExtra("path");
					handleCropedImage(path);
				}
			}
		}
	}

	@Override
	public void onAuthed(boolean getDataSucceed, BaseResult result) {
		mProgressDialog.dismiss();
		// Only success with status "1" returns RESULT_OK, tells the home screen and closes the
		// screen. Otherwise the dialog closes and the form stays open with no message.
		if(getDataSucceed && result.getStatus().equals("1")){
			EventBusController.onIdentityAuthApplied(true);
			setResult(Activity.RESULT_OK);
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void goBack() {
		finish();
	}
}
