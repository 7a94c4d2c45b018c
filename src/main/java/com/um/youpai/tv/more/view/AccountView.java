/*
 * Shows the account screen in one of two layouts, chosen on inflation: a login form when Config
 * holds no account, otherwise the logged-in details. The login, forgot-password and
 * change-password buttons hide the layout and show a RegisterView in a tab area run by
 * ViewStrategy, and Back restores the layout. Submitting the form validates input, shows a
 * progress dialog and calls YouPaiManager.login. The callback closes the dialog through a Handler,
 * stores the account and broadcasts the login, then either finishes the activity or swaps to the
 * logged-in layout; logging out swaps back to the form.
 */
package com.um.youpai.tv.more.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.open.share.OpenManager;
import com.um.account.UMAccount;
import com.um.core.Config;
import com.um.http.Inpacket;
import com.um.http.NetUtil;
import com.um.http.OutPacket;
import com.um.youpai.net.YouPaiManager;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.net.packet.BaseInPacket;
import com.um.youpai.net.packet.LoginInPacket;
import com.um.youpai.tv.MoreActivity;
import com.um.youpai.tv.R;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.widget.AbstractView;
import com.um.youpai.widget.ProgressDialog;
import com.um.youpai.widget.ViewStrategy;

import java.util.ArrayList;

public class AccountView extends AbstractView {
    // 区分
    private static final int TAB_LOGIN = 1;
    private static final int TAB_FORGET = 2;
    
    /**
     * Token passed to login and checked in onSuccessful; responses with other tokens only dismiss
     * the dialog and show the server message.
     */
    private static final int TOKEN_LOGIN = 104;        //登录
    
    private ProgressDialog mTDialog;
    private Handler mHandler;
    private Button mSubmit; // 提交登录按钮
    private EditText mAccountNumber; // 登录账号
    private Button mLogin; // 登录选项
    private EditText mPassword;
    private Button mForget;
    private View mContentView;
    private FrameLayout mTabView;    
    private ViewStrategy mViewStrategy;
    
    /**
     * Name typed at login; passed to Config with the stored account and shown as the phone text
     * until the stored account replaces it.
     */
    private String mLoginName;
	private UMAccount um;
	/**
	 * UM number from the last successful login response, shown before the stored account's number
	 * overwrites it.
	 */
	private String umNumber;
	private YouPaiManager mApiManager;

    public AccountView(Activity activity) {
		super(activity);
    }

    @Override
    protected View getParent() {
        return inflate(R.layout.account_manager_view);
    } 

    @Override
    public void onViewIn() {

    }

    @Override
    protected void onFinishInflate() {
		// The stored account picks the layout; both paths set mViewStrategy and mContentView,
		// which onKeyDown relies on.
		um = Config.getUser().getAccount();
        if(um == null){
        	initAccount();
        }else{
        	initAccountOk();
        }
    }
    
    private void initAccountOk(){
    	// These fields exist only if the login form was built earlier; clearing them keeps old
    	// credentials out of the form after a later logout.
    	if(mAccountNumber!=null && mPassword!=null){
    		mAccountNumber.setText("");
    		mPassword.setText("");
    	}
    	mContentView = findViewById(R.id.account_ok);
		TextView mUmNumber = (TextView) findViewById(R.id.me_nub);
		TextView mPhone = (TextView) findViewById(R.id.phone_number);
		Button mAlterPassword = (Button) findViewById(R.id.alter_password);
		Button mExit = (Button) findViewById(R.id.exit);
		mContentView.setVisibility(View.VISIBLE);
		mUmNumber.setText(umNumber);
		mPhone.setText(mLoginName);
        // Re-read so that, when an account is stored, its number and phone replace the values set
        // just above.
        um = Config.getUser().getAccount();
        if(um != null){
        	mUmNumber.setText(um.getUMNO());
        	Log.e("UMNmae----->","----->" + mLoginName  + "---->" + um.getPhone() +"--->"+ um.getName());
        	mPhone.setText(um.getPhone());
        }
		// init view
		if(mViewStrategy == null){
			// Reached only when no strategy exists yet; coming from the login form reuses the one
			// that already has both tabs.
			mTabView = (FrameLayout) findViewById(R.id.contenttab);
			mViewStrategy = new ViewStrategy(getActivity(), mTabView);
			mViewStrategy.addTab(TAB_FORGET);
		}
		mAlterPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContentView.setVisibility(View.GONE);
				mTabView.setVisibility(View.VISIBLE);
				mViewStrategy.switchToTab(TAB_FORGET, new RegisterView(getActivity(), false), false);
			}
		});
		
		mExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored account and rebuilds the login form in place; the null check
				// stops this from running twice once mContentView is cleared.
				Config.getUser().logOut();
                if(mContentView != null){
                    mContentView.setVisibility(View.GONE);
                    mContentView = null;
                    initAccount();
                }
			}
		});
    }

    private void initAccount() { // 未登录时的账号界面
		mContentView = findViewById(R.id.layoutcontent);
		mAccountNumber = (EditText) findViewById(R.id.account_number);
		mLogin = (Button) findViewById(R.id.login);
		mPassword = (EditText) findViewById(R.id.password);
		mForget = (Button) findViewById(R.id.forget);
		mSubmit = (Button) findViewById(R.id.submit);
		
		// Created only here, so login requests and the later getWeiboInfo call depend on
		// initAccount having run.
		mApiManager = new YouPaiManager(null,getActivity());
		// init view
		mContentView.setVisibility(View.VISIBLE);
		mTabView = (FrameLayout) findViewById(R.id.contenttab);
		// A fresh strategy with both tabs replaces any earlier one, including one made by
		// initAccountOk.
		mViewStrategy = new ViewStrategy(getActivity(), mTabView);
		mViewStrategy.addTab(TAB_LOGIN);
		mViewStrategy.addTab(TAB_FORGET);
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no network only a toast is shown and no request is sent.
				if (!NetUtil.isNetConnected(getActivity())) { // 先检测网络
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.detect_internet), Toast.LENGTH_LONG)
							.show();
				}else{				
					submitLoginMessage(); // 提交登陆信息
				}
			}
		});
		
		mLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContentView.setVisibility(View.GONE);
				mTabView.setVisibility(View.VISIBLE);
				mViewStrategy.switchToTab(TAB_LOGIN, new RegisterView(getActivity(), true), false);
			}
		});
		
		mForget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContentView.setVisibility(View.GONE);
				mTabView.setVisibility(View.VISIBLE);
				mViewStrategy.switchToTab(TAB_FORGET, new RegisterView(getActivity(), false), false);
			}
		});
    }
    
 // 提交登陆信息
 	private void submitLoginMessage() {
 		mLoginName = mAccountNumber.getText().toString();
 		String pwd = mPassword.getText().toString();
 		// Checks run in order: empty name, empty password, then a password shorter than 6
 		// characters; a 5-character password shows the password_tip toast and sends nothing.
 		if (TextUtils.isEmpty(mLoginName)) { // 账号或者密码
 			Toast.makeText(getActivity(),
 					getActivity().getString(R.string.act_login_username_invaild), Toast.LENGTH_LONG)
 					.show();
 		} else if (TextUtils.isEmpty(pwd)) {
 			Toast.makeText(getActivity(),
 					getActivity().getString(R.string.act_login_pwd_invaild), Toast.LENGTH_LONG).show();
 		}else if(pwd.length()<6){
 			Toast.makeText(getActivity(), getActivity().getString(R.string.password_tip), Toast.LENGTH_LONG)
 			.show();
 		}
 		else {
 			UMAccount account = new UMAccount(mLoginName, pwd);

 			YoupiUICallBack callBack = new YoupiUICallBack() {
 				@Override
 				public void onNetError(int responseCode, String errorDesc,
 						OutPacket outPacket, int token) {
 					 if (!TextUtils.isEmpty(errorDesc)) {
 						Toast.makeText(getActivity(), errorDesc, Toast.LENGTH_SHORT)
 								.show();
 					} else {
 						Toast.makeText(getActivity(), getActivity().getString(R.string.detect_internet),
 								Toast.LENGTH_SHORT).show();	
 					}
 					 // On failure only toasts and the dialog dismissal happen; the stored account
 					 // is left unchanged.
 					 Message msg = mHandler.obtainMessage(0);
 					 msg.obj = "error";
 					 mHandler.sendMessage(msg);
 				}

 				@Override
 				public void onSuccessful(BaseInPacket inPacket, int token) {
 					// The dialog is dismissed on every success response, even when its response
 					// code is an error.
 					Message msg = mHandler.obtainMessage(0);
 					msg.obj = getActivity().getString(R.string.login_success);
 					 mHandler.sendMessage(msg);
						if (!TextUtils.isEmpty(inPacket.getResponseMes())) {  // 提示服务器返回信息
							Toast.makeText(getActivity(), inPacket.getResponseMes(),
									Toast.LENGTH_SHORT).show();
						}
 					if (token == TOKEN_LOGIN) {
 						int errorCode = inPacket.getResponseCode();
 						// Only response code 0 with a LoginInPacket counts as a login; any other
 						// code stops after the server message toast.
 						if (errorCode == 0) {
 							if (inPacket instanceof LoginInPacket) {//登录成功
 								LoginInPacket ret = (LoginInPacket) inPacket;
 								// tmp supplies user type, password and status for the stored
 								// account, while the identity fields come from the response.
 								UMAccount tmp = new UMAccount(ret.getUmNo(), pwd);

 								umNumber = ret.getUmNo();
 								UMAccount storeAccount = UMAccount
 										.getInstanceFromLocal(
 												tmp.getUserType(),
 												ret.getUmNo(),
 												ret.getPhone(), ret.getEmail(),
 												ret.getNickName(),
 												tmp.getLoginPwd(), tmp.getStatus());
 								storeAccount.rememberPwd(true);// 记住密码
 								storeAccount.autoLogin(true);// 自动登录
 								Config.getUser().setAccount(storeAccount, mLoginName); // 设置登录信息
 								
 			                    Intent intent = new Intent();
 			                    intent.setAction(IConstants.LOGIN_RECEIVER_ACTION);
 			                    getActivity().sendBroadcast(intent);
 								
 								Toast.makeText(getActivity(), getActivity().getString(R.string.login_success),
 										Toast.LENGTH_SHORT).show();
 								
 								String openTypes = getOpenTypes(); 			//绑定授权
 								// getOpenTypes returns an empty string when every code passes
 								// isValid, and then no request is made.
 								if(!TextUtils.isEmpty(openTypes)){
 									mApiManager.getWeiboInfo(storeAccount.getUMNO(), openTypes, 0, null);
 								}
 								
 								// MoreActivity.isFinish decides between finishing with RESULT_OK
 								// and staying here with the logged-in layout.
 								if (MoreActivity.isFinish) {
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								} else {
									// 登陆成功，返回切换界面
									if (mContentView != null) {
										mContentView.setVisibility(View.GONE);
										mContentView = null;
										initAccountOk();
									}
								}
 							}
 						} 
 					}
 				}

 				@Override
 				public void onSuccessful(Inpacket inPacket, int token) {}
 				@Override
 				public void onCancel(OutPacket outPacket, int token) {
 				}
 			};
 			mTDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.login_loading));
 			// Assigned after the callback object exists but before login starts; the callbacks
 			// read this field when they fire. A Handler built this way binds to the calling
 			// thread's Looper, so the dialog is cancelled on the thread that handled the click.
 			mHandler = new Handler(){
 				public void handleMessage(android.os.Message msg) {
						if (mTDialog != null && mTDialog.isShowing()) {
							mTDialog.cancel();
						}
 				};
 			};
 			mApiManager.login(account, TOKEN_LOGIN, callBack);
 		}
 	} 	
  	
 	private String getOpenTypes(){

 		ArrayList<String> list = new ArrayList<String>(); 
 		// Collects the codes whose isValid check fails, in the fixed order 1, 2, 5, 3. If 1 and 5
 		// fail, the result is "1,5".
 		if(!OpenManager.getInstance().isValid(1, getActivity())){    //1新浪、2腾讯、5人人、3豆瓣
 			list.add("1");
 		}
 		if(!OpenManager.getInstance().isValid(2, getActivity())){
 			list.add("2");
 		}	
 		if(!OpenManager.getInstance().isValid(5, getActivity())){  
 			list.add("5");
 		}
 		if(!OpenManager.getInstance().isValid(3, getActivity())){  
 			list.add("3");
 		}
 		StringBuffer sb = new StringBuffer();			  
 		for(int i = 0; i < list.size(); i++){
 			if(i==0){
 				sb.append(list.get(i));
 			}else{
 				sb.append("," + list.get(i));
 			}
 		}
 		return sb.toString();
 	}
 	
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back with a tab view open forwards the key to it, shows the layout again, hides the tab
        // area, resets the strategy and returns false; any other key, or no current view, returns
        // true.
        AbstractView view = mViewStrategy.getCurrentView();
        if (view != null && keyCode == KeyEvent.KEYCODE_BACK) {
            view.onKeyDown(keyCode, event);
            mContentView.setVisibility(View.VISIBLE);
            mTabView.setVisibility(View.GONE);
            mViewStrategy.reset();
        } else {
            ret = true;
        }
        return ret;
    }
}
