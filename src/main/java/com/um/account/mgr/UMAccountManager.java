package com.um.account.mgr;

import android.content.Context;

import com.um.account.UMAccount;
import com.um.account.UserInfor;
import com.um.account.packet.BindOutPacket;
import com.um.account.packet.FoundPwdOutPacket;
import com.um.account.packet.GetUserInPacket;
import com.um.account.packet.GetUserOutPacket;
import com.um.account.packet.ModifyPwdOutPacket;
import com.um.account.packet.ModifyUserOutPacket;
import com.um.account.packet.PhoneRegFirstStepOutPacket;
import com.um.account.packet.PhoneRegSecondStepInPacket;
import com.um.account.packet.PhoneRegSecondStepOutPacket;
import com.um.account.packet.RegisterInPacket;
import com.um.account.packet.RegisterOutPacket;
import com.um.account.packet.ResetPwdOutPacket;
import com.um.account.packet.UMAccountInPacket;
import com.um.account.packet.UMAccountOutPacket;
import com.um.http.HttpEngineManager;

/**
 * Each request builds an out packet with the request data and an in packet bound to the callback
 * and task id, then hands both to execute. Instance methods use the context and callback fixed at
 * construction. The static overloads take them per call and build the same packets.
 */
public class UMAccountManager {
	private final Context mContext;
	private final AccountUICallBack mBack;
	
	/**
	 * Every instance method reports to this one callback, so the taskId passed with each call is
	 * what tells the replies apart.
	 */
	public UMAccountManager(Context context, AccountUICallBack uiCallBack) {
		mContext = context;
		mBack = uiCallBack;
	}
	
	/**
	 * 修改密码
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int modifyPwd(String umNo, String oldPwd, String newPwd, int taskId) {
		return modifyPwd(umNo, oldPwd, newPwd, mContext, mBack, taskId);
	}
	
	/**
	 * 
	 *  UMAccountManager.modifyPwd(umNo, oldPwd, newPwd, context, uiBack, taskId);
 	 *  方法
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 * @param context 上下文
	 * @param uiBack 回调接口
	 * @param taskId 任务Id
	 * @param umNo 用户身份证, 提示: 邮箱或者手机号
	 * @return 返回引擎生成的token
	 */
	public static int modifyPwd(String umNo, String oldPwd, String newPwd,
			Context context, AccountUICallBack uiBack, int taskId) {
		ModifyPwdOutPacket outPacket = new ModifyPwdOutPacket(umNo, oldPwd, newPwd);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	/**
	 * 注册新的UM账号
	 * @param account 账号对象, 包含你要注册的项
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public static int register(UMAccount account, Context context, AccountUICallBack uiBack, int taskId) {
		RegisterOutPacket outPacket = new RegisterOutPacket(account);
	    // Replies are read by RegisterInPacket rather than the generic UMAccountInPacket.
	    RegisterInPacket inPacket = new RegisterInPacket(uiBack, taskId);
	    return execute(outPacket, inPacket, context);
	}
	
	//手机号注册的接口
	public final static int RECEIVE_EMAIL = 1;
	/**
	 * These are the only receiverType values that reach FoundPwdOutPacket through the public
	 * methods.
	 */
	public final static int RECEIVE_PHONE = 2;
	/**
	 * 第一步
	 * 注册，通过邮箱和手机的方式  发送验证码到邮箱或者手机
	 * @param emailOrPhone 邮箱或者手机号
	 * @param context 上下文
	 * @param uiBack 回调接口
	 * @param taskId 任务id
	 * @return 引擎生成的token
	 */
	public static int registerPhoneFirstStep(String emailOrPhone, Context context, AccountUICallBack uiBack, int taskId) {
		// The first argument is fixed at 1, the same value as RECEIVE_EMAIL, whether emailOrPhone
		// holds an email address or a phone number.
		PhoneRegFirstStepOutPacket outPacket = new PhoneRegFirstStepOutPacket(1, emailOrPhone);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket,context);
	}
	/**
	 * 第二步
	 * 注册，通过邮箱和手机的方式  验证码以及用户信息
	 * @param account 注册号信息
	 * @param verificationCode
	 * @param userInfor 用户的重要信息
	 * @param context 上下文
	 * @param uiBack 回调接口
	 * @param taskId 任务id
	 * @return 引擎生成的token
	 */
	public static int registerPhoneSecondStep(UMAccount mAccount, String verificationCode, UserInfor userInfor,
			Context context, AccountUICallBack uiBack, int taskId) {
		PhoneRegSecondStepOutPacket outPacket = new PhoneRegSecondStepOutPacket(mAccount, verificationCode, userInfor);
		// Replies are read by PhoneRegSecondStepInPacket rather than the generic
		// UMAccountInPacket.
		PhoneRegSecondStepInPacket inPacket = new PhoneRegSecondStepInPacket(uiBack, taskId);
		return execute(outPacket, inPacket,context);
	}
	
	/**
	 * 注册新的UM账号
	 * @param account 账号对象, 包含你要注册的项
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int register(UMAccount account, int taskId) {
		return register(account, mContext, mBack, taskId);
	}
	
	/**
	 * 绑定邮箱
	 * @param account 账户对象
	 * @param email 邮箱
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int bindEmail(UMAccount account, String email, int taskId) {
		return bindEmail(account, email, mContext, mBack, taskId);
	}
	
	/**
	 * 
	 *  UMAccountManager.bindEmail(account, email, context, uiBack, taskId);
 	 *  方法
	 * @param account 账户对象
	 * @param email 邮箱
	 * @param context 上下文
	 * @param uiBack 回调接口
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public static int bindEmail(UMAccount account, String email, Context context, AccountUICallBack uiBack, int taskId) {
		BindOutPacket.BindEmailOutPacket outPacket = new BindOutPacket.BindEmailOutPacket(account, email);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	/**
	 * 解绑邮箱
	 * @param account 账户对象
	 * @param email 邮箱
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int unBindEmail(UMAccount account, String email, int taskId) {
		return unBindEmail(account, email, mContext, mBack, taskId);
	}
	
	/**
	 * 
	 *  UMAccountManager.unBindEmail(account, email, context, uiBack, taskId);
 	 *  方法
	 * @param account 账户对象
	 * @param email 邮箱
	 * @param context 上下文
	 * @param uiBack 回调接口
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public static int unBindEmail(UMAccount account, String email, Context context, AccountUICallBack uiBack, int taskId){
		BindOutPacket.UNBindEmailOutPacket outPacket = new BindOutPacket.UNBindEmailOutPacket(account, email);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	/**
	 * 绑定手机
	 * @param account 账户对象
	 * @param phone 电话号码
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int bindPhone(UMAccount account, String phone, int taskId) {
		return bindPhone(account, phone, mContext, mBack, taskId);
	}
	
	/**
	 * 
	 *  UMAccountManager.bindPhone(account, phone, context, uiBack, taskId);
 	 *  方法
	 * @param account 账户对象
	 * @param phone 电话号码
	 * @param context 上下文
	 * @param uiBack 回调接口
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public static int bindPhone(UMAccount account, String phone, Context context, AccountUICallBack uiBack, int taskId) {
		BindOutPacket.BindPhoneOutPacket outPacket = new BindOutPacket.BindPhoneOutPacket(account, phone);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	
	/**
	 * 解绑手机
	 * @param account 账户对象
	 * @param phone 电话号码
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int unBindPhone(UMAccount account, String phone, int taskId) {
		return unBindPhone(account, phone, mContext, mBack, taskId);
	}
	
	/**
	 * 
	 *  UMAccountManager.unBindPhone(account, phone, context, uiBack, taskId);
 	 *  方法
	 * @param account 账户对象
	 * @param phone 电话号码
	 * @param context 上下文
	 * @param uiBack 回调接口
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public static int unBindPhone(UMAccount account, String phone, Context context, AccountUICallBack uiBack, int taskId) {
		BindOutPacket.UNBindPhoneOutPacket outPacket = new BindOutPacket.UNBindPhoneOutPacket(account, phone);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	/**
	 * 绑定验证码
	 * @param account 账号对象
	 * @param verifyCode
	 * @param taskId
	 * @return 返回引擎生成的token
	 */
	public int bindConfirm(UMAccount account, String verifyCode, int taskId) {
		return bindConfirm(account, verifyCode, mContext, mBack, taskId);
	}
	
	public static int bindConfirm(UMAccount account, String verifyCode,
			Context context, AccountUICallBack uiBack, int taskId) {
		BindOutPacket.BindConfirmOutPacket outPacket = new BindOutPacket.BindConfirmOutPacket(account, verifyCode);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	
	/**
	 * 解绑验证码
	 * @param account 账号对象
	 * @param verifyCode
	 * @param taskId
	 * @return 返回引擎生成的token
	 */
	public int unBindConfirm(UMAccount account, String verifyCode, int taskId) {
		return unBindConfirm(account, verifyCode, mContext, mBack, taskId);
	}
	
	public static int unBindConfirm(UMAccount account, String verifyCode,
			Context context, AccountUICallBack uiBack, int taskId) {
		BindOutPacket.UNBindComfirmOutPacket outPacket = new BindOutPacket.UNBindComfirmOutPacket(account, verifyCode);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	/**找回密码
	 * @param  receiver 接收验证码的方式: 邮箱或手机号
	 * @param  receiverType 接收验证码方式:RECEIVE_EMAIL = 1; RECEIVE_PHONE = 2
	 * @return 返回引擎生成的token
	 */
	private int foundPwd(String receiver, int receiverType, int taskId) {
		// Kept private so that foundPwdByEmail and foundPwdByPhone are the only entry points, and
		// they fix receiverType to RECEIVE_EMAIL or RECEIVE_PHONE.
		return foundPwd(receiver, receiverType, mContext, mBack, taskId);
	}
	
	public int foundPwdByEmail(String email, int taskId) {
		return foundPwd(email, RECEIVE_EMAIL, taskId);
	}
	
	public int foundPwdByPhone(String phone, int taskId) {
		return foundPwd(phone, RECEIVE_PHONE, taskId);
	}
	
	/**
	 * 使用Eamail找回密码
	 * @param email
	 *            接收验证码的邮箱号
	 * @param context
	 * @param uiBack
	 * @param taskId
	 * @return 引擎生成的token
	 */
	public static int foundPwdByEmail(String email, Context context,
			AccountUICallBack uiBack, int taskId) {
		return foundPwd(email, RECEIVE_EMAIL, context, uiBack, taskId);
	}
	
	/**
	 *  使用手机号找回密码
	 * @param phone 
	 *            接收验证码的手机号
	 * @param context
	 * @param uiBack
	 * @param taskId
	 * @return UMAccount定义的错误码
	 */
	public static int foundPwdByPhone(String phone, Context context,
			AccountUICallBack uiBack, int taskId) {
		// Returns the value from execute, as every other request method does.
		return foundPwd(phone, RECEIVE_PHONE, context, uiBack, taskId);
	}
	
	/**
	 * 
	 * 
	 *  UMAccountManager.foundPwd(receiver, receiverType, context, uiBack, taskId);
 	 *  方法
	 * @param receiver
	 *            接收验证码的邮箱号或手机号
	 * @param context
	 * @param uiBack
	 * @param taskId
	 * @return UMAccount定义的错误码
	 */
	private static int foundPwd(String receiver, int receiverType,
			Context context, AccountUICallBack uiBack, int taskId) {
		// receiverType only ever comes from the public wrappers, so it is always RECEIVE_EMAIL or
		// RECEIVE_PHONE here.
		FoundPwdOutPacket outPacket = new FoundPwdOutPacket(receiver, receiverType);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	
	/**
	 * 重置密码
	 * @param newPwd 新密码
	 * @param verifyCode 验证码
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int resetPwd(String umNo, String newPwd, String verifyCode, int taskId) {
		return resetPwd(umNo, newPwd, verifyCode, mContext, mBack, taskId);
	}
	
	/**
	 * 
	 *  UMAccountManager.resetPwd(umNo, newPwd, verifyCode, context, uiBack, taskId);
 	 *  方法
	 * @param newPwd 新密码
	 * @param verifyCode 验证码
	 * @param context
	 * @param uiBack
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public static int resetPwd(String umNo, String newPwd, String verifyCode,
			Context context, AccountUICallBack uiBack, int taskId) {
		ResetPwdOutPacket outPacket = new ResetPwdOutPacket(umNo, newPwd, verifyCode);
		UMAccountInPacket inPacket = new UMAccountInPacket(uiBack, taskId);
		return execute(outPacket, inPacket, context);
	}
	
	
	/**
	 * 修改用户信息
	 * @param account 账号对象
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int modifyUserInfor(UMAccount account, int taskId) {
		// There is no static overload. This always uses the constructor's context and callback,
		// and the reply is read by the generic UMAccountInPacket.
		ModifyUserOutPacket outPacket = new ModifyUserOutPacket(account);
		UMAccountInPacket inPacket = new UMAccountInPacket(mBack, taskId);
		return execute(outPacket, inPacket, mContext);
	}
	
	/**
	 * 获取用户信息
	 * @param account 账号对象
	 * @param getWhat 获取内容
	 * @param taskId 任务Id
	 * @return 返回引擎生成的token
	 */
	public int getUserInfor(UMAccount account, int getWhat, int taskId) {
		// Only an instance variant exists. The third packet argument is passed as null, and
		// GetUserInPacket reads the reply.
		GetUserOutPacket outPacket = new GetUserOutPacket(account, getWhat, null);
		GetUserInPacket inPacket = new GetUserInPacket(mBack, taskId);
		return execute(outPacket, inPacket, mContext);
	}
	
	/**
	 * All requests pass through here. The returned int is whatever
	 * HttpEngineManager.createHttpEngine returns, which the method comments call a token.
	 */
	private static int execute(UMAccountOutPacket outPacket, UMAccountInPacket inPacket, Context context) {
		return HttpEngineManager.createHttpEngine(outPacket, inPacket, context);
	}
}
