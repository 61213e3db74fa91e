/*
 * Collects the data for binding a bank card and posts it to the server. On creation the bank list
 * is requested, and the first bank becomes the default choice. The card image is chained through
 * several activities: `SelectImageActivity`, then optionally the camera, then `CropImageActivity`.
 * The cropped file is decoded, shown and kept as Base64. `bind` checks the fields in a fixed
 * order, posts them and shows a progress dialog, which the post callback dismisses. A status of
 * "1" returns `RESULT_OK` and closes the screen.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.melvatia.jds.bean.GetBankListResult;
import com.melvatia.jds.bean.GetBankListResult.Bank;
import com.melvatia.jds.model.GetBankListModel;
import com.melvatia.jds.model.PostBankCardModel;
import com.melvatia.jds.util.FileUtils;
import com.melvatia.jds.util.ImageFormatChanger;
import com.melvatia.jds.util.Logger;
import com.melvatia.jds.view.BankPopupWindow;
import com.melvatia.jds.view.dialog.ProgressDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**绑定银行卡界面*/
@ContentView(R.layout.activity_bind_bank_account)
public class BindBankAccountActivity extends Activity implements
		GetBankListModel.OnGetBankListListener,
		PostBankCardModel.OnPostBankCardListener {
	public static final String TAG = BindBankAccountActivity.class
			.getSimpleName();

	/** 图片选择Activity请求码 */
	public static final int REQUEST_IMAGE = 0X001;

	/** 相机结果请求码 */
	public static final int REQUEST_CAMERA = 0X002;

	/** 裁剪结果请求码 */
	public static final int REQUEST_CROP = 0X003;

	@ViewInject(R.id.tv_title_top_bar)
	private TextView mTvTitle;

	@ViewInject(R.id.et_branch_bank)
	private EditText mEtBranchBank;
	@ViewInject(R.id.et_account)
	private EditText mEtAccount;
	@ViewInject(R.id.et_account_confirm)
	private EditText mEtAccountConfirm;
	@ViewInject(R.id.tv_bank)
	private TextView mTvBank;
	@ViewInject(R.id.iv_bank_card)
	private ImageView mIvBankCard;

	/** 临时图片文件名 */
	private String mTempImageFileName = "";

	/** 所有银行 */
	private List<Bank> mBanks;

	/** 所选银行ID */
	private String mBankId;

	/** 银行卡的图片 ，Base64 */
	private String mBase64BankCard;

	/** 进度条对话框 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// The temporary photo name is restored after `init`, so a camera result that arrives after
		// the system rebuilt this screen can still locate the file.
		init();
		// Restored when the system rebuilt this screen while the camera was open.
		if (savedInstanceState != null) {
			mTempImageFileName = savedInstanceState.getString("tempImageFileName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in `onCreate`.
		outState.putString("tempImageFileName", mTempImageFileName);
	}

	private void init() {
		initView();
		// The request is asynchronous. Until its callback fills `mBanks`, `showBanks` does nothing
		// and `bind` refuses with `no_bank`.
		getBanks();
	}

	private void initView() {
		mTvTitle.setText(R.string.title_bind_bank_account);
		mProgressDialog = new ProgressDialog(this);
	}

	/** 请求银行列表 */
	private void getBanks() {
		new GetBankListModel(this).get(this);
	}

	/** 响应单击事件 */
	@OnClick({ R.id.rl_back_top_bar, R.id.tv_bank, R.id.iv_bank_card,
			R.id.btn_bind })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.tv_bank:// 所属银行
			showBanks();
			break;
		case R.id.iv_bank_card:// 添加银行卡
			addBankCardImg();
			break;
		case R.id.btn_bind:// 绑定
			bind();
			break;
		case R.id.rl_back_top_bar:// 标题栏返回按钮点击
			goBack();
			break;
		default:
			break;
		}
	}

	/** 请求银行列表结果回调 */
	@Override
	public void onGetBankList(boolean getDataSucceed, BaseResult result) {
		if (getDataSucceed) {
			// Only status "1" is accepted. Any other status leaves the bank unset, with no
			// message. An empty list is stored too, so the popup stays disabled.
			if (result.getStatus().equals("1")) {
				mBanks = ((GetBankListResult) result).getResult();
				if (mBanks == null || mBanks.size() == 0) {
					return;
				}
				// 默认选择第一个银行
				mBankId = mBanks.get(0).getBankId();
				mTvBank.setText(mBanks.get(0).getBankName());
			}
		}
	}

	/** 绑定银行卡结果回调 */
	@Override
	public void onPostBankCard(boolean getDataSucceed, BaseResult result) {
		// Closes the dialog that `bind` opened. The server message is shown whatever the outcome.
		mProgressDialog.dismiss();
		Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		if (result.getStatus().equals("1")) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/** 添加银行卡图片 */
	private void addBankCardImg() {
		Intent intent = new Intent(this, SelectImageActivity.class);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	/** 展示银行列表 */
	private void showBanks() {
		if (mBanks == null || mBanks.size() == 0) {
			return;
		}
		// The popup is anchored under the bank label. Each pick copies both the name and the ID
		// from the same position, so the label and `mBankId` stay in step.
		final BankPopupWindow bankPopupWindow = new BankPopupWindow(this,
				mBanks, mTvBank);
		bankPopupWindow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mTvBank.setText(mBanks.get(position).getBankName());
				mBankId = mBanks.get(position).getBankId();
				bankPopupWindow.dismiss();
			}
		});
		bankPopupWindow.showAsDropDown(mTvBank);
	}

	/** 绑定银行卡 */
	private void bind() {
		// Checks run in order: image, bank, branch address, card number, confirmation. Only the
		// first failure is reported.
		String bankAdress = mEtBranchBank.getText().toString();
		String account = mEtAccount.getText().toString();
		String accountConfirm = mEtAccountConfirm.getText().toString();

		if (TextUtils.isEmpty(mBase64BankCard)) {
			Toast.makeText(this, R.string.not_upload_bank_card_image,
					Toast.LENGTH_SHORT).show();
		} else if (mBankId == null) {
			Toast.makeText(this, R.string.no_bank, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(bankAdress)) {
			Toast.makeText(this, R.string.no_bank_address, Toast.LENGTH_SHORT)
					.show();
		} else if (bankAdress.length() < 6) {
			// An address of 1 to 5 characters, such as "abcde", is rejected with the same message
			// as an empty one.
			Toast.makeText(this, R.string.no_bank_address, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, R.string.no_bank_num, Toast.LENGTH_SHORT)
					.show();
		} else if (!accountConfirm.equals(account)) {
			Toast.makeText(this, R.string.bank_num_differ, Toast.LENGTH_SHORT)
					.show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put(PostBankCardModel.KEY_CARD_IMAGE, mBase64BankCard);
			params.put(PostBankCardModel.KEY_BANK_ID, mBankId);
			params.put(PostBankCardModel.KEY_BANK_ADDRESS, bankAdress);
			params.put(PostBankCardModel.KEY_CARD_NUM, account);
			// The dialog is shown right after the request is dispatched, and `onPostBankCard`
			// dismisses it.
			new PostBankCardModel(this).post(params, this);
			mProgressDialog.show();
		}
	}

	/** 跳转到相机接口，拍照得到的图片保存SD卡，路径在返回值中写明 */
	private void goCamera() {
		// 判断SD卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Runs only when external storage is mounted. Otherwise the tap silently does nothing.
			try {
				// 临时图片文件名在此处生成
				mTempImageFileName = "JDS"
						+ String.valueOf(new Date().getTime()) + ".png";
				// The name is "JDS", then the current epoch milliseconds, then ".png". It is kept
				// in the field because the camera result brings no path back.
				File filePath = FileUtils.getImageCachePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, mTempImageFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				// The camera writes the full image to this file instead of returning it in the
				// result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CAMERA);
			} catch (ActivityNotFoundException e) {
				// If no camera app can handle the intent, the trace is printed and the user sees
				// nothing.
				e.printStackTrace();
			}
		}
	}

	/** 跳转到图片裁剪界面 */
	private void goCropImage(String path) {
		// 裁剪路径
		Intent intent = new Intent(this, CropImageActivity.class);
		// The bank card is cropped with the same aspect ratio constant used for ID cards.
		intent.putExtra("ratio", IdentityAuthActivity.RATIO_ID_CARD);
		intent.putExtra("path", path);

		startActivityForResult(intent, REQUEST_CROP);
	}

	/** 设置银行卡图片 */
	private void showBankCard(Bitmap bankCard) {
		// The image is scaled to the view's current size, ignoring the source aspect ratio.
		// Passing `false` skips bilinear filtering.
		int width = mIvBankCard.getWidth();
		int height = mIvBankCard.getHeight();
		// 缩小图片
		Bitmap bankCardSmall = Bitmap.createScaledBitmap(bankCard, width,
				height, false);
		// 在ImageView中显示图片
		mIvBankCard.setImageBitmap(bankCardSmall);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored entirely. For `REQUEST_CAMERA`, the photo path
		// is rebuilt from `mTempImageFileName` rather than read from `data`.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_IMAGE) {// 作为上一个界面的Activity结果
				// 获得图片在SD卡中的路径
				String path = data.getStringExtra(SelectImageActivity.SELECT_PATH);
				Logger.d(TAG, "path = " + path);
				// `SelectImageActivity` returns the `PATH_CAMERA` sentinel to ask for a new photo
				// instead of a picked file.
				if (path.equals(SelectImageActivity.PATH_CAMERA)) {
					goCamera();
				} else {
					// 裁剪路径
					goCropImage(path);
				}
			} else if (requestCode == REQUEST_CAMERA) {
				// 作为相机去取图片的结果
				File f = new File(FileUtils.getImageCachePath(),
						mTempImageFileName);
				// 裁剪路径
				goCropImage(f.getAbsolutePath());
			} else if (requestCode == REQUEST_CROP) {
				// 作为图片裁剪的结果
				if (data == null) {
					return;
				}
				// 图片路径
				String pathBankCard = data.getStringExtra("path");
				// 得到图片
				Bitmap bankCard = BitmapFactory.decodeFile(pathBankCard);
				// The cropped file's path arrives in the "path" extra. Its Base64 form, set just
				// below, is what `bind` sends as `KEY_CARD_IMAGE`.
				Logger.e(TAG, "width = " + bankCard.getWidth());
				Logger.e(TAG, "height = " + bankCard.getHeight());
				// 图片转Base64
				mBase64BankCard = ImageFormatChanger.imgToBase64(null,
						bankCard, null);
				// Displays the full-size bitmap, after it has already been encoded.
				showBankCard(bankCard);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/** 返回上一页 */
	private void goBack() {
		finish();
	}
}
