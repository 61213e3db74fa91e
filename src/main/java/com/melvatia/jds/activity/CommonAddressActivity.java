/*
 * Lists the user's common addresses and lets them add new ones or delete existing ones. One list
 * instance is shared with `CommonAddressAdapter`. Every add, alter or successful delete callback
 * re-fetches the whole list from the server. The adapter reports delete taps by index back into
 * that shared list, which `delete` turns into an address ID.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.linearlistview.LinearListView;
import com.melvatia.jds.R;
import com.melvatia.jds.adapter.CommonAddressAdapter;
import com.melvatia.jds.bean.BaseResult;
import com.melvatia.jds.bean.CommonAddressResult;
import com.melvatia.jds.bean.CommonAddressResult.CommonAddress;
import com.melvatia.jds.model.AddCommonAddressModel;
import com.melvatia.jds.model.AlterCommonAddressModel;
import com.melvatia.jds.model.DeleteCommonAddressModel;
import com.melvatia.jds.model.GetCommonAddressModel;

import java.util.ArrayList;
import java.util.List;

/**常用地址界面*/
@ContentView(R.layout.activity_common_address)
public class CommonAddressActivity extends Activity implements 
	GetCommonAddressModel.OnGetListener, AddCommonAddressModel.OnAddListener, 
	AlterCommonAddressModel.OnAlteredListener, CommonAddressAdapter.OnDeleteListener,
	DeleteCommonAddressModel.OnDeletedListener{
	public static final String TAG = CommonAddressActivity.class.getSimpleName();
	
	@ViewInject(R.id.tv_title_top_bar) private TextView mTvTopBarTitle;
	@ViewInject(R.id.llv_common_address) private LinearListView mLlvCommonAddress;
	@ViewInject(R.id.et_new_address) private EditText mEtNewAddress;
	@ViewInject(R.id.btn_add_submit) private Button mBtnSubmit;

	/**地址列表*/
	private List<CommonAddress> mAddresses;
	
	/**地址列表Adapter*/
	private BaseAdapter mAddressAdapter;
	
	/**地址的ID*/
	private String mAid;
	
	/**存不存在用户唯一的地址*/
	private boolean mHasOneAddress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		init();
	}

	private void init() {
		initView();
		getCommonAddress();
	}

	private void initView() {
		mTvTopBarTitle.setText(R.string.title_common_class_address);
		// The adapter holds this same instance, so it must be updated in place and never
		// reassigned.
		mAddresses = new ArrayList<CommonAddressResult.CommonAddress>();
		
		// Adapter，以及适配
		mAddressAdapter = new CommonAddressAdapter(this, mAddresses, this);
		mLlvCommonAddress.setAdapter(mAddressAdapter);
		
	}
	
	/**获取常用地址列表*/
	private void getCommonAddress(){
		new GetCommonAddressModel(this).get(this);
	}
	
	/**获取新地址列表*/
	@Override
	public void onGet(boolean getDataSucceed, BaseResult result) {
		if(getDataSucceed){
			List<CommonAddress> newAddresses = ((CommonAddressResult)result).getResult();
			if(newAddresses != null){
				// The contents are replaced rather than the reference, so the adapter sees the new
				// rows. A null result keeps the old list.
				mAddresses.clear();
				mAddresses.addAll(newAddresses);
				mAddressAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**添加新地址结果*/
	@Override
	public void onAdd(boolean getDataSucceed, BaseResult result) {
		// Reloads whether or not the add succeeded.
		getCommonAddress();
	}

	/**修改地址结果*/
	@Override
	public void onAltered(boolean getDataSucceed, BaseResult result) {
		getCommonAddress();
	}
	
	/**删除地址*/
	@Override
	public void onDelete(int index) {
		// The index refers to the adapter's rows, which are the items in `mAddresses`.
		delete(index);
	}
	
	/**删除地址的结果回调*/
	@Override
	public void onDeleted(boolean getDataSucceed, BaseResult result) {
		if(getDataSucceed){
			// A failed delete leaves the list as shown, without reloading.
			getCommonAddress();
		}
	}
	
	@OnClick({R.id.rl_back_top_bar, R.id.btn_add_submit}) private void click(View v){
		switch (v.getId()) {
		case R.id.btn_add_submit:// 提交
			submit();
			break;
		case R.id.rl_back_top_bar:// 返回按钮
			goBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加新地址
	 */
	private void submit() {
		String newAddress = mEtNewAddress.getText().toString();	
		
		if(TextUtils.isEmpty(newAddress)){
			Toast.makeText(this, R.string.no_address, Toast.LENGTH_SHORT).show();
		}else if(newAddress.length() < 10){
			Toast.makeText(this, R.string.address_format, Toast.LENGTH_SHORT).show();
		}else {
			addNewsAddress(newAddress);
			// The input is cleared as soon as the request is sent, before its result is known.
			mEtNewAddress.setText("");
		}
		
	}
	
	/**添加新地址，请求*/
	private void addNewsAddress(String newAddress){
		new AddCommonAddressModel(this).add(newAddress, this);
	}
	
	/**删除一个地址*/
	private void delete(int index){
		// The server deletes by the ID of the row at that index, not by its position.
		new DeleteCommonAddressModel(this).delete(mAddresses.get(index).getAid(), this);
	}
	
	/**返回上一页*/
	private void goBack(){
		finish();
	}

}
