/*
 * Shows, for each of four sharing platforms identified by the codes 1, 2, 5 and 3, a label with
 * the bound account name (or a not-bound text) and a button that binds or unbinds it.
 * onFinishInflate reads show flags into openList, looks up the views, then reInit builds each row
 * through setTextAndBtnInfo. A click on an unbound row starts authorization through OpenManager; a
 * click on a bound row unbinds it, refreshes the row and asks the server to delete the record.
 * onActivityResult treats the request code as the platform code and, on success, refreshes that
 * row, may follow an account and uploads the binding.
 */
package com.um.youpai.tv.more.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.open.share.OpenManager;
import com.um.core.Config;
import com.um.youpai.net.YouPaiManager;
import com.um.youpai.tv.R;
import com.um.youpai.widget.AbstractView;

import java.util.ArrayList;

public class ShareManagerView extends AbstractView implements View.OnClickListener{
	private static final int INDEX_SINA = 0;
	private static final int INDEX_TENCENT = 1;
	private static final int INDEX_RENREN = 2;
	private static final int INDEX_QQZONE = 3;

	private Button btnSina, btnTencent, btnRenren,btnQQZone;
	private TextView textSina, textTencent, textRenren,textQQZone;

	/**
	 * Names longer than MAX_USER_INFO_SIZE + 2 (10) characters are cut to 8 characters plus "...".
	 */
	private static final int MAX_USER_INFO_SIZE = 8;
	
	public ArrayList<Integer> openList;
	private Activity mActivity;
	

	public ShareManagerView(Activity context) {
		super(context);
	}

	@Override
	protected View getParent() {
		return inflate(R.layout.more_share_manager);
	}

	@Override
	public void onViewIn() {
		
	}
	
	@Override
	protected void onFinishInflate() {
		// mActivity must be set before initView, because reInit reads resources and OpenManager
		// state through it.
		mActivity = getActivity();
		// The list must exist before initData adds to it, and initData runs before initView.
		openList = new ArrayList<Integer>();
		initData();
		initView();
	}
	
	/**
	 * Entries are added in the order 1, 2, 5, 3, the button order sina, tencent, renren, qqzome;
	 * a platform whose "_isShow" flag is false is left out.
	 */
	private void initData() {	
		boolean isAdd = SpUtil.getBoolean("openshare_setting_dynamic",
				"1_isShow", true);
		if (isAdd) {
			openList.add(1);
		}
		if (SpUtil.getBoolean("openshare_setting_dynamic",
				"2_isShow", true)) {
			openList.add(2);
		}
		if (SpUtil.getBoolean("openshare_setting_dynamic",
				"5_isShow", true)) {
			openList.add(5);
		}
		if (SpUtil.getBoolean("openshare_setting_dynamic",
				"3_isShow", true)) {
			openList.add(3);
		}
	}
	
	
	private void initView() {


		btnSina = (Button) findViewById(R.id.btn_sina);
		btnTencent = (Button) findViewById(R.id.btn_tencent);
		btnRenren = (Button) findViewById(R.id.btn_renren);
		btnQQZone = (Button) findViewById(R.id.btn_qqzome);

		textSina = (TextView) findViewById(R.id.text_sina);
		textTencent = (TextView) findViewById(R.id.text_tencent);
		textRenren = (TextView) findViewById(R.id.text_renren);
		textQQZone = (TextView) findViewById(R.id.text_qqzome);

		// Each reInit call needs the views found above, since setTextAndBtnInfo writes straight
		// into them.
		reInit(1);
		btnSina.setOnClickListener(this);
		reInit(2);
		btnTencent.setOnClickListener(this);
		reInit(5);
		btnRenren.setOnClickListener(this);
		reInit(3);
		btnQQZone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button stands for its own platform code, as in reInit, whatever openList holds.
		int tag = 0;
		switch (v.getId()) {
		case R.id.btn_sina:
			tag = 1;
			break;
		case R.id.btn_tencent:
			tag = 2;
			break;
		case R.id.btn_renren:
			tag = 5;
			break;
		case R.id.btn_qqzome:
			tag = 3;
			break;
		}
		// An unbound platform only starts authorization here; its row is refreshed later in
		// onActivityResult. A bound one is unbound and refreshed at once.
		if (!OpenManager.getInstance().isValid(tag, mActivity)) {
			OpenManager.getInstance().authorize(tag,mActivity);
		} else {
			OpenManager.getInstance().unBind(tag,mActivity);
			reInit(tag);
			// The server delete is sent only when a user with an account and a UMNO exists; a
			// missing user is only logged.
			if(Config.getUser() == null){
				Log.i("ShareManager", "use is null");
			}else if(Config.getUser().getAccount() != null && Config.getUser().getAccount().getUMNO() != null){
					new YouPaiManager(null, mActivity).DelWeiboInfo(Config.getUser().getAccount().getUMNO(), tag, 0, null);
			}
		}
	}

	/**
	 * 重新设置分享地址，从新获取分享到的账户名称等信息
	 * 
	 * @param dest
	 *            目的平台
	 */
	private void reInit(int dest) {
		TextView textView = null;
		Button btn = null;
		String openAddress = null;
		Resources resources = mActivity.getResources();
		// Only the codes 1, 2, 5 and 3 are mapped to a row; every caller here passes one of them.
		switch (dest) {
		case 1:
			textView = textSina;
			btn = btnSina;
			openAddress = resources.getString(R.string.share_address_sina);
			break;
		case 2:
			textView = textTencent;
			btn = btnTencent;
			openAddress = resources.getString(R.string.share_address_tencent);
			break;
		case 5:
			textView = textRenren;
			btn = btnRenren;
			openAddress = resources.getString(R.string.share_address_renren);
			break;
		case 3:
			textView = textQQZone;
			btn = btnQQZone;
			openAddress = resources.getString(R.string.share_address_qqzome);
			break;
		}
		setTextAndBtnInfo(textView, btn, dest, openAddress);
	}
	
	public void setTextAndBtnInfo(TextView textView, Button btn, int dest , String shareAddress){
		boolean isValid = OpenManager.getInstance().isValid(dest, mActivity);
		StringBuilder sb = new StringBuilder(shareAddress);
		// The gap before the name depends on the code: 6 spaces for 3, 8 for 5 and 4 for 1 and 2.
		if (dest == 3) {
			sb.append("      ");
		}else if(dest == 5){
			sb.append("        ");
		} else {
			sb.append("    ");
		}
		
		// nameIndex is where the name starts. For example, an address of 6 characters plus 4
		// spaces gives nameIndex 10.
		int nameIndex = sb.toString().length();
		String userInfo = "";
		if (isValid) {
			userInfo = SpUtil.getString(OpenManager.getInstance().getSpName(dest), "name", "");
		} else {
			userInfo = mActivity.getString(R.string.act_shareadminActivity_nobind);
		}
		
		// An 11-character name becomes its first 8 characters plus "..." (11 characters), while a
		// 10-character name is kept whole.
		if (userInfo.length() > MAX_USER_INFO_SIZE + 2) {
			userInfo = userInfo.substring(0, MAX_USER_INFO_SIZE) + "...";
		}
		sb.append(userInfo);
		SpannableString sp = new SpannableString(sb.toString());
		// Spans are set only for a non-empty name. A bound account with no stored name shows
		// plain, unstyled text.
		if (!userInfo.equals("")) {
			// The white span ends at nameIndex - 1, so the last padding space is left out. The
			// name itself gets the name colour and a 30dip size.
			sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, nameIndex - 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sp.setSpan(
					new ForegroundColorSpan(mActivity.getResources().getColor(R.color.share_mana_name_text)),
					nameIndex, sb.toString().length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(30, true), nameIndex, sb.toString()
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(sp);
		// The selected state mirrors isValid, and the button text switches between logout and
		// bind.
		textView.setSelected(isValid);
		btn.setText(isValid?R.string.act_shareadminActivity_logout:R.string.act_shareadminActivity_bind);
	}

	/**
	 * @Title: follow
	 * @Description: 分享账户绑定成功之后关注官方账号
	 * @param openType
	 *            OpenManager
	 */
	private void follow(int openType) {
		// Only codes 1 and 2 can follow, and only when their "_isFollow" flag is set (default
		// false); other codes do nothing.
		if (openType == 1) {
			if (SpUtil.getBoolean("openshare_setting_dynamic",
					"1_isFollow", false)) {
				Bundle bundle = new Bundle();
				bundle.putString("bundle_key_uid",
						"1000000000");
				OpenManager.getInstance().friendShipCreate(1,
						bundle, mActivity, null);
			}
		} else if (openType == 2) {
			if (SpUtil.getBoolean("openshare_setting_dynamic",
					"2_isFollow", false)) {
				Bundle bundle = new Bundle();
				bundle.putString("bundle_key_uid",
						"example_account");
				OpenManager.getInstance().friendShipCreate(
						2, bundle, mActivity, null);
			}
		}
	}

	/**
	 * @Title: uploadTokenInfo
	 * @Description: 将分享账户信息上传到服务器保存
	 * @param openType
	 *            OpenManager
	 */
	private void uploadTokenInfo(int openType) {
		// The upload runs only when the "<code>_isBind" flag is true, for example "5_isBind" for
		// code 5, and is skipped when the user has no account.
		if(SpUtil.getBoolean("openshare_setting_dynamic",
				openType+"_isBind", false)){
			if(Config.getUser().getAccount() != null)
			new YouPaiManager(null, mActivity).SaveWeiboInfo(Config
					.getUser().getAccount().getUMNO(), openType, 0, null);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success needs RESULT_OK and either no data or an "authResult" extra of true; any other
		// result only shows the failure toast.
		if (resultCode == Activity.RESULT_OK
				&& (data == null || data.getBooleanExtra("authResult", false))) {// 获取KEY成功
			if (requestCode == 1) {
				reInit(1);
				follow(1);
				uploadTokenInfo(1);
			} else if (requestCode == 2) {
				boolean isValid = OpenManager.getInstance().isValid(
						2, mActivity);
				String userName = "";
				if (isValid) {
					userName = SpUtil.getString(OpenManager.getInstance()
							.getSpName(2), "name", "");
				} else {
					userName = mActivity.getString(R.string.act_shareadminActivity_nobind);
				}
				// For code 2, an empty stored name triggers a warning toast. The row is still
				// refreshed and follow and upload still run. When unbound, the not-bound text is
				// non-empty, so no toast appears.
				if (userName == null || userName.trim().equals("")) {
					Toast.makeText(mActivity,
							R.string.share_bind_fail_not_user,
							Toast.LENGTH_LONG).show();
				}
				reInit(2);
				follow(2);
				uploadTokenInfo(2);
			} else if (requestCode == 5) {
				reInit(5);
				follow(5);
				uploadTokenInfo(5);
			}  else if (requestCode == 3) {
				reInit(3);
				follow(3);
				uploadTokenInfo(3);
			}
		} else {
			Toast.makeText(mActivity, R.string.share_bind_fail, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed by returning true.
		return true;
	}
}
