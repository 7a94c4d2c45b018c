/*
 * Drives a two-page phone flow that either registers a new account or resets a forgotten password,
 * chosen by isReg. The first page takes a phone number, asks UMAccountManager for a verification
 * code and runs a 30-step countdown on the request button; Next flips to the second page once a
 * number was accepted and a code typed. The second page checks the password pair and sends either
 * the second registration step or the password reset, with a ProgressDialog that mLoadingHandler
 * closes when the reply arrives. A successful registration, or a reset followed by a login through
 * YouPaiManager, stores the account with remembered password and auto-login, broadcasts
 * LOGIN_RECEIVER_ACTION and finishes the activity with RESULT_OK. The back key tears down the
 * flipper and switches MoreActivity to tab 1.
 */
package com.um.youpai.tv.more.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.um.account.UMAccount;
import com.um.account.mgr.AccountUICallBack;
import com.um.account.mgr.UMAccountManager;
import com.um.account.packet.PhoneRegSecondStepInPacket;
import com.um.account.packet.UMAccountInPacket;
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
import com.um.youpai.tv.utils.JavaCommonUtil;
import com.um.youpai.widget.AbstractView;
import com.um.youpai.widget.ProgressDialog;

public class RegisterView extends AbstractView {

	/**
	 * Each request carries one of these tokens so a shared callback can tell replies apart;
	 * mListenerForget sees both 110 and 111, and the login reply arrives with 112.
	 */
	private static final int TOKEN_FINDPWD_PHONE_GETVERIFYCODE = 110;
	private static final int TOKEN_FINDPWD_PHONE_RESETPWD = 111;
	private static final int TOKEN_LOGIN = 112;
	private static final int TOKEN_PHONE_REG_FIRST_STEP = 115;
	private static final int TOKEN_PHONE_REG_SECOND_STEP = 116;
	/**
	 * Set by each forgot-password code request and reused by registerCompleteByForget for the
	 * reset, so one callback object serves both tokens.
	 */
	private AccountUICallBack.SimpleAccountUICallBack mListenerForget;
	/**
	 * Seconds left in the code countdown; starts at 30, is decremented on the worker thread and
	 * goes back to 30 when a countdown ends or is cancelled.
	 */
	private int mVerifyCountdown;
	/**
	 * Countdown generation: a worker loop runs only while this equals the value it captured, so
	 * incrementing it ends that loop; volatile because the worker reads it while the UI thread
	 * writes it.
	 */
	private volatile int mVerifyRound;
	private ViewFlipper mViewFlipper;
	private View reg_step1;
	private View reg_step2;
	private EditText mPhone;
	private EditText mAlreadyPassword;
	private EditText mVerifyCode;
	private Button mGetVerifyCode;
	private Button mNext;
	private EditText mPassword;
	private Button mSubmit;
	/**
	 * Set from the phone field when a code is requested and set to null when the number is
	 * rejected; nextStep, the reset and the login all use this value, not the field's current
	 * text.
	 */
	private String phone;
	private String code;
	private String mAlreadyPwd;
	private String pwd;
	/**
	 * True selects registration; the one-argument constructor leaves it false, which sends the
	 * code button and the submit button down the forgot-password path.
	 */
	private boolean isReg;
	private YouPaiManager mApiManager;
	private Handler mHandler;
	/**
	 * Created anew on each submit on the UI thread; any message it receives only closes mTDialog,
	 * whatever obj holds.
	 */
	private Handler mLoadingHandler;
	private ProgressDialog mTDialog;
	public RegisterView(Activity act) {
		super(act);
	}
	public RegisterView(Activity activity, boolean isreg) {
		super(activity);
		isReg = isreg;
	}
	
	@Override
	protected View getParent() {
		return  inflate(R.layout.reg_view);
	}

	@Override
	protected void onFinishInflate() {
		mHandler = new Handler();
		mVerifyCountdown = 30;
		// Built with a null first argument and used only for the login after a password reset.
		mApiManager = new YouPaiManager(null, getActivity());
		mViewFlipper = (ViewFlipper) findViewById(R.id.vf_reg_phone);
		reg_step1 = inflate(R.layout.reg_view_login_1);
		reg_step2 = inflate(R.layout.reg_view_login_2);
		// Child 0 is the phone and code page, child 1 the password page; nextStep relies on this
		// order.
		mViewFlipper.addView(reg_step1,0);
		mViewFlipper.addView(reg_step2,1);
		
		mPhone = (EditText) reg_step1.findViewById(R.id.et_phone_input);
		mVerifyCode = (EditText) reg_step1.findViewById(R.id.et_phone_verifycode_input);
		mGetVerifyCode = (Button) reg_step1.findViewById(R.id.btn_phone_get_verifycode);
		mNext = (Button) reg_step1.findViewById(R.id.next);
		
		
		mPassword = (EditText) reg_step2.findViewById(R.id.et_reg_inputpsd);
		mAlreadyPassword = (EditText) reg_step2.findViewById(R.id.already_reg_inputpsd);
		mSubmit = (Button) reg_step2.findViewById(R.id.submit);

		mGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent when selectNet finds no connection; it shows its own toast.
				if(selectNet()){
					if(isReg){
						getVerifyCode();
					}else{
						getVerifyCodeByForget();
					}
				}
			}
		});
		
		mNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(selectNet()){
					nextStep();
				}
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submit skips the network check that the other two buttons make.
				if(isReg){
					registerComplete();
				}else{
					registerCompleteByForget();
				}
			}
		});
		
	}
	
	
	/**
	 * Returns false and shows the detect_internet toast when NetUtil.isNetConnected reports no
	 * connection, true otherwise.
	 */
	private boolean selectNet(){
		boolean connected= true;
		if (!NetUtil.isNetConnected(getActivity())) {
			connected =  false;
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.detect_internet),
					Toast.LENGTH_LONG).show();
		}
		
		return connected;
	}
	

	@SuppressWarnings("deprecation")
	private void getVerifyCode(){
		phone = mPhone.getText().toString();

		// The button stays disabled from here until a failure reply, a cancel or the end of the
		// countdown enables it again.
		if(JavaCommonUtil.isElevenNum(phone)){
			mGetVerifyCode.setEnabled(false);
			// The 400 ms delay gives a quick failure reply time to cancel before the countdown
			// starts; cancelVerifyRun also stops a countdown that has started.
			mHandler.postDelayed(verifyRun, 400); 
			AccountUICallBack.SimpleAccountUICallBack uiBack = new AccountUICallBack.SimpleAccountUICallBack(){

				@Override
				public void onNetError(int responseCode, String errorDesc,
						OutPacket out, int token) {
					super.onNetError(responseCode, errorDesc, out, token);
					cancelVerifyRun();
					mGetVerifyCode.setEnabled(true);
					// An empty errorDesc falls back to the generic connection message.
					if(!TextUtils.isEmpty(errorDesc)){
						Toast.makeText(getActivity(), errorDesc,
								Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.detect_internet),
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onSuccessful(UMAccountInPacket in, int token) {
					
					// Code 0 means the code was sent. Code 1 and any other code re-enable the
					// button and cancel the countdown.
					if(token == TOKEN_PHONE_REG_FIRST_STEP && in.getResponseCode() == 0){
						if(!TextUtils.isEmpty(in.getResponseMsg()))
							Toast.makeText(getActivity(),  in.getResponseMsg(),
									Toast.LENGTH_LONG).show();
						mVerifyCode.requestFocus();
					}else if(token == TOKEN_PHONE_REG_FIRST_STEP && in.getResponseCode() == 1){
						Toast.makeText(getActivity(),  in.getResponseMsg(),
								Toast.LENGTH_LONG).show();
						cancelVerifyRun();
						mGetVerifyCode.setEnabled(true);
					} else{
						
						if(!TextUtils.isEmpty(in.getResponseMsg())){
							// A message containing http is replaced by the bind_tip string instead
							// of being shown as is.
							if(in.getResponseMsg().indexOf("http")>-1){
								Toast.makeText(getActivity(),  R.string.bind_tip,
										Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getActivity(),  in.getResponseMsg(),
										Toast.LENGTH_LONG).show();
							}
						}
						
						cancelVerifyRun();
						mGetVerifyCode.setEnabled(true);
					}
				}

			};
			// The reply comes back through uiBack tagged with TOKEN_PHONE_REG_FIRST_STEP.
			UMAccountManager.registerPhoneFirstStep(phone, getActivity(), uiBack, TOKEN_PHONE_REG_FIRST_STEP);
		}else{
			// Clearing phone makes nextStep refuse to advance until a valid number is submitted.
			phone = null;
			Toast.makeText(getActivity(), getActivity().getString(R.string.act_reg_input_phoneno_invaild),
					Toast.LENGTH_LONG).show();
		}
	
	}
	
	
	/**
	 * 通过忘记密码找回密码时产生的验证码
	 */
	@SuppressWarnings("deprecation")
	private void getVerifyCodeByForget() {
		phone = mPhone.getText().toString();
		if(JavaCommonUtil.isElevenNum(phone)){
			mGetVerifyCode.setEnabled(false);
			mHandler.postDelayed(verifyRun, 400); 
			// Kept in a field rather than a local because registerCompleteByForget passes this
			// same listener to resetPwd; onSuccessful branches on the token to handle both
			// replies.
			mListenerForget = new AccountUICallBack.SimpleAccountUICallBack() {
				@Override
				public void onNetError(int responseCode, String errorDesc,
						OutPacket out, int token) {
					// mLoadingHandler exists only after a submit, so a reply to the code request
					// may find it null.
					if(mLoadingHandler!=null){
						Message msg = mLoadingHandler.obtainMessage(0);
						msg.obj = "error";
						mLoadingHandler.sendMessage(msg);
					}
					if(!TextUtils.isEmpty(errorDesc)){
						Toast.makeText(getActivity(), errorDesc,
								Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.detect_internet),
								Toast.LENGTH_SHORT).show();
					}
					cancelVerifyRun();
					mGetVerifyCode.setEnabled(true);
				}

				@Override
				public void onSuccessful(UMAccountInPacket in, int token) {
					// toastMsg collects the message for either token and is shown once at the end,
					// with the same http substitution as in getVerifyCode.
					String toastMsg = "";
					// Any successful reply closes the loading dialog if a submit created one.
					if(mLoadingHandler!=null){
						Message msg = mLoadingHandler.obtainMessage(0);
						msg.obj = getActivity().getString(R.string.act_reg_success_tips);
						mLoadingHandler.sendMessage(msg);
					}
					if (token == TOKEN_FINDPWD_PHONE_GETVERIFYCODE) {// 密码找回回调
						if (in.getResponseCode() == 0) {
							if(!TextUtils.isEmpty(in.getResponseMsg()))
							    toastMsg = in.getResponseMsg();
							else
								toastMsg = getActivity().getString(R.string.act_findpwd_resetpwd_code_sending);
							mVerifyCode.requestFocus();
						} else {
							toastMsg = in.getResponseMsg();
							cancelVerifyRun();
							mGetVerifyCode.setEnabled(true);
						}
					} else if (token == TOKEN_FINDPWD_PHONE_RESETPWD) {// 重置密码成功后返回
						if (in.getResponseCode() == 0) {
							if(!TextUtils.isEmpty(in.getResponseMsg()))
								toastMsg = in.getResponseMsg();
							else
								toastMsg = getActivity().getString(R.string.act_findpwd_resetpwd_success);
							// pwd holds the new password set by registerCompleteByForget, so the
							// account signs in with it right after the reset succeeds.
							final UMAccount account = new UMAccount(phone, pwd);
							EmptyYoupiUICallBack mLoginUIListener = new EmptyYoupiUICallBack(){
								@Override
								public void onNetError(int responseCode,
										String errorDesc, OutPacket out, int token) {
									if (!TextUtils.isEmpty(errorDesc)) {
										Toast.makeText(getActivity(), errorDesc,
												Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onSuccessful(BaseInPacket in,
										int token) {
									if (!TextUtils.isEmpty(in.getResponseMes()))
										Toast.makeText(getActivity(),
												in.getResponseMes(),
												Toast.LENGTH_LONG).show();
									// Only a code 0 LoginInPacket stores the account and closes
									// the activity; other replies only show their message.
									if (token == TOKEN_LOGIN// 登录成功后
											&& in.getResponseCode() == 0
											&& in instanceof LoginInPacket
											&& account != null) {
										LoginInPacket ret = (LoginInPacket) in;
										// tmp supplies the user type, login password and status,
										// while the identity fields come from the login reply.
										UMAccount tmp = new UMAccount(
												ret.getUmNo(), pwd);
										UMAccount storeAccount = UMAccount
												.getInstanceFromLocal(
														tmp.getUserType(),
														ret.getUmNo(),
														ret.getPhone(),
														ret.getEmail(),
														ret.getNickName(),
														tmp.getLoginPwd(),
														tmp.getStatus());
										storeAccount.rememberPwd(true);
										storeAccount.autoLogin(true);
										Config.getUser().setAccount(
												storeAccount, phone);
										// Signed in: closes as a registration does.
										getActivity().setResult(Activity.RESULT_OK);
										getActivity().finish();
									}

									// The broadcast goes out on every login reply that reaches
									// onSuccessful, whatever its code.
									Intent intent = new Intent();
									intent.setAction(IConstants.LOGIN_RECEIVER_ACTION);
									getActivity().sendBroadcast(intent);

								}
							};
							mApiManager.login(account,
									TOKEN_LOGIN, mLoginUIListener);
						}else{
							toastMsg = in.getResponseMsg();
						}
					}
					if (!TextUtils.isEmpty(toastMsg)){
						if(toastMsg.indexOf("http")>-1){
							Toast.makeText(getActivity(),  R.string.bind_tip,
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(),  toastMsg,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			};
			UMAccountManager.foundPwdByPhone(phone, getActivity(), mListenerForget,
					TOKEN_FINDPWD_PHONE_GETVERIFYCODE);
		}else{
			phone = null;
			Toast.makeText(getActivity(), getActivity().getString(R.string.act_reg_input_phoneno_invaild),
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	/**
	 * Stops the countdown, whether still pending or already counting on the worker, and puts the
	 * button's label and the counter back.
	 */
	private void cancelVerifyRun(){
		mHandler.removeCallbacks(verifyRun);
		// Bumping the round makes a running worker loop exit at its next check and makes its
		// queued label updates skip.
		mVerifyRound++;
		mVerifyCountdown = 30;
		mGetVerifyCode.setText(getActivity().getString(R.string.act_reg_get_verifycode));
	}
	
	// 验证码倒计时
	private Runnable verifyRun = new Runnable() {
		
		@Override
		public void run() {
			// The countdown sleeps, so it runs on the Config.execute worker, and every label
			// change goes back through runOnUiThread. It ends once cancelVerifyRun starts a new round.
			final int round = mVerifyRound;
			Config.execute(new Runnable() {
				
				@Override
				public void run() {
					// Trace from 30: each pass decrements first, so the label shows 29 down to 1
					// over 29 one-second sleeps; the pass that finds 1 leaves 0, then the UI
					// thread restores the label, enables the button and sets 30 again.
					while(round == mVerifyRound){
						if(mVerifyCountdown-- > 1){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
				
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Checked again on the UI thread so a label queued just before
									// a cancel does not overwrite the restored text.
									if(round == mVerifyRound)
									mGetVerifyCode.setText(getActivity().getString(R.string.act_reg_getverifycode, mVerifyCountdown));
									
								}
							});
						}else{
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mGetVerifyCode.setText(getActivity().getString(R.string.act_reg_get_verifycode));
									mGetVerifyCode.setEnabled(true);
									mVerifyCountdown = 30;
								}
							});
							
							
							
							// Returning ends the worker; the reset itself runs later on the UI
							// thread.
							return ;
						}
					}
				}
			});
		
			
		}
	};
	
	private void nextStep(){
		code = mVerifyCode.getText().toString();
		// phone stays null until a code request accepts a number, so Next only works after a code
		// was requested.
		if(TextUtils.isEmpty(code)||TextUtils.isEmpty(phone)){
		
			Toast.makeText(getActivity(), getActivity().getString(R.string.act_reg_input_verifycode_invaild), Toast.LENGTH_LONG).show();
		}else{
			// Only moves forward from page 0, so repeated presses do nothing once the password
			// page shows.
			if(mViewFlipper.getDisplayedChild() == 0){
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_right_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_left_out));
				mViewFlipper.showNext();
			}
		}
	}
	
	
	private void registerComplete(){
		pwd = mPassword.getText().toString();
		
		mAlreadyPwd = mAlreadyPassword.getText().toString();
		// Checks run in order: empty password, fewer than 6 characters, mismatch with the
		// confirmation field, then a missing code; for example "abc12" stops at the length check
		// with passwordTips.
		if(TextUtils.isEmpty(pwd)){
			Toast.makeText(getActivity(), getActivity().getString(R.string.act_login_pwd_invaild), Toast.LENGTH_LONG).show();
		}else if(pwd.length()<6){
			Toast.makeText(getActivity(), getActivity().getString(R.string.passwordTips), Toast.LENGTH_LONG).show();
		}else if (!pwd.equals(mAlreadyPwd)) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.val_password_already),
					Toast.LENGTH_LONG).show();
			return;
		} else{
			// code is the value captured by nextStep, not the field's current text.
			if(TextUtils.isEmpty(code)){
				Toast.makeText(getActivity(), getActivity().getString(R.string.act_reg_input_verifycode_invaild), Toast.LENGTH_LONG).show();
			}else{
				final UMAccount account = new UMAccount(phone, pwd);
				AccountUICallBack.SimpleAccountUICallBack uiBack = new AccountUICallBack.SimpleAccountUICallBack(){

					@Override
					public void onNetError(int responseCode, String errorDesc,
							OutPacket out, int token) {
						if(mLoadingHandler!=null){
							Message msg = mLoadingHandler.obtainMessage(0);
							msg.obj = "error";
							mLoadingHandler.sendMessage(msg);
						}
						if (!TextUtils.isEmpty(errorDesc)) {
							Toast.makeText(getActivity(), errorDesc,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onSuccessful(UMAccountInPacket in, int token) {
						if (!TextUtils.isEmpty(in.getResponseMsg()))
							Toast.makeText(getActivity(), in.getResponseMsg(),
									Toast.LENGTH_LONG).show();
						if(mLoadingHandler!=null){
							Message msg = mLoadingHandler.obtainMessage(0);
							msg.obj = getActivity().getString(R.string.act_reg_success_tips);
							mLoadingHandler.sendMessage(msg);
						}
						if(token == TOKEN_PHONE_REG_SECOND_STEP){
							 if(in.getResponseCode() == 0 && in instanceof PhoneRegSecondStepInPacket){
								 PhoneRegSecondStepInPacket ret = (PhoneRegSecondStepInPacket)in;
								 UMAccount tmp = new UMAccount(ret.getUmNo(), pwd);
								 
								 // The phone comes from the submitted account, and email and
								 // nickname are stored as empty strings.
								 UMAccount storeAccount = UMAccount.getInstanceFromLocal(tmp.getUserType(), ret.getUmNo(), account.getPhone(), "", "", tmp.getLoginPwd(), tmp.getStatus());
								 storeAccount.rememberPwd(true);
								 storeAccount.autoLogin(true);
								 Config.getUser().setAccount(storeAccount, phone);
								 
								 Intent intent = new Intent();
								 intent.setAction(IConstants.LOGIN_RECEIVER_ACTION);
								 getActivity().sendBroadcast(intent);
								 
								 Toast.makeText(getActivity(), getActivity().getString(R.string.act_reg_success_tips), Toast.LENGTH_LONG).show();
								 
								 // A finished registration closes the hosting activity with RESULT_OK,
								 // which TimelineActivity's login prompt waits for.
								 getActivity().setResult(Activity.RESULT_OK);
								 getActivity().finish();
							 
							 }
							 
						}
					}
				};
				// The dialog is shown before the request is sent, and mLoadingHandler, created
				// next, closes it from either callback.
				mTDialog = ProgressDialog.show(getActivity(),
						getActivity().getString(R.string.loading_tip));
				mLoadingHandler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						if(mTDialog!=null&&mTDialog.isShowing()){
							mTDialog.cancel();
						}
						
					}
					
				};
				UMAccountManager.registerPhoneSecondStep(account, code, null, getActivity(), uiBack, TOKEN_PHONE_REG_SECOND_STEP);
			}
		}
	}
	
	
	
	private void registerCompleteByForget(){
		pwd = mPassword.getText().toString();
		mAlreadyPwd = mAlreadyPassword.getText().toString();
		// Same checks in the same order as registerComplete.
		if(TextUtils.isEmpty(pwd)){
			Toast.makeText(getActivity(), getActivity().getString(R.string.act_login_pwd_invaild), Toast.LENGTH_LONG).show();
		}else if(pwd.length()<6){
			Toast.makeText(getActivity(), getActivity().getString(R.string.passwordTips), Toast.LENGTH_LONG).show();
		}else if(!pwd.equals(mAlreadyPwd)){
			Toast.makeText(getActivity(), getActivity().getString(R.string.val_password_already), Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(code)){
			Toast.makeText(getActivity(), getActivity().getString(R.string.act_reg_input_verifycode_invaild), Toast.LENGTH_LONG).show();
		}else{
			mTDialog = ProgressDialog.show(getActivity(),
					getActivity().getString(R.string.loading_tip));
			mLoadingHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					if(mTDialog!=null&&mTDialog.isShowing()){
						mTDialog.cancel();
					}
					
				}
				
			};
			// The reply goes to the TOKEN_FINDPWD_PHONE_RESETPWD branch of mListenerForget, which
			// only getVerifyCodeByForget assigns, so a code must have been requested in this view
			// first.
			UMAccountManager.resetPwd(phone, pwd,code,getActivity(),mListenerForget, TOKEN_FINDPWD_PHONE_RESETPWD);
		}
	}
	
	
	/**
	 * Empty YoupiUICallBack so the login listener overrides only the two methods it uses.
	 */
	private class EmptyYoupiUICallBack implements YoupiUICallBack{

		@Override
		public void onNetError(int responseCode, String errorDesc,
				OutPacket out, int token) {
			//网络错误
		}
		@Override
		public void onSuccessful(Inpacket in, int token) {
		}
		@Override
		public void onSuccessful(BaseInPacket in, int token) {
		}
		@Override
		public void onCancel(OutPacket out, int token) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back empties and hides the flipper, then has MoreActivity's strategy show tab 1; the
		// result is false for every key, back included.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mViewFlipper.removeAllViews();
			mViewFlipper.removeAllViewsInLayout();
			mViewFlipper.setVisibility(View.GONE);
			MoreActivity.mStrategy.switchToTab(1, MoreActivity.mStrategy.getView(AbstractView.class), false);
		}
		return false;
	}

	
}
