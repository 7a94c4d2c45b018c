/*
 * Holds one user account: its identifiers (account number, phone, email, nickname) and login
 * password in a TreeMap keyed by small integer codes, plus a bit-flag status word. The public
 * constructor classifies the given name through UMAccountUtil, stores it under the matching key,
 * sets mType and a last-login bit, then derives the stored login password from the plain password
 * and that name. The static factories rebuild an account from saved fields and store the password
 * as given, without deriving it again. Getters read back through the map, and status bits are set
 * with updateStatus and tested with checkAble.
 */
package com.um.account;

import android.text.TextUtils;
import android.util.Log;

import com.um.youpai.tv.utils.IConstants;

import java.util.TreeMap;

public class UMAccount {

	public static final boolean DEBUG = IConstants.DEBUG;
	private static final String TAG = "UMAccount";
	public static final int ACCOUNT_TYPE_UNKNOW = 0;
	public static final int ACCOUNT_TYPE_UMNO = 1;
	public static final int ACCOUNT_TYPE_PHONE = 2;
	public static final int ACCOUNT_TYPE_EMAIL = 3;
	public static final int ACCOUNT_TYPE_NICKNAME = 4;
	public static final int ACCOUNT_TYPE_IMEI = 5;
	/**
	 * Selects which map key getName reads; the constructor and factories overwrite it.
	 */
	private int mType = ACCOUNT_TYPE_UMNO;
	private TreeMap<Integer, String> mProperties = new TreeMap<Integer, String>();

	protected UserInfor mDetail;
	protected int mStatus;
	/**
	 * Plain password kept so that getRegPwd can derive the registration password on demand.
	 */
	protected String unHidePsd;

	private UMAccount() {
	}

	public UMAccount(String name, String psd) {
		// putName must run first, because putPsd reads getName(), which needs mType and the name
		// already in place.
		putName(name);
		putPsd(psd);
	}

	public void putName(String name) {
		// The account-number test runs before the phone test, so "13800000000" (inside the phone
		// range) becomes PHONE, while "+8613800000000" parses as 8613800000000 and becomes UMNO. A
		// null name, or a name that matches none of the tests, throws.
		if (UMAccountUtil.isUMNO(name)) {
			put(ACCOUNT_TYPE_UMNO, name);
			mType = ACCOUNT_TYPE_UMNO;
			// Earlier last-login bits are not cleared, so calling putName twice leaves both bits
			// set, and getLastLoginName then applies its own priority.
			updateStatus(OP_LAST_UM, Boolean.TRUE);
		} else if (UMAccountUtil.isPhoneNumber(name)) {
			put(ACCOUNT_TYPE_PHONE, name);
			mType = ACCOUNT_TYPE_PHONE;
			updateStatus(OP_LAST_PHONE, Boolean.TRUE);
		} else if (UMAccountUtil.isEmail(name)) {
			put(ACCOUNT_TYPE_EMAIL, name);
			mType = ACCOUNT_TYPE_EMAIL;
			updateStatus(OP_LAST_EMAIL, Boolean.TRUE);
		} else if (UMAccountUtil.isNickName(name)) {
			put(ACCOUNT_TYPE_NICKNAME, name);
			mType = ACCOUNT_TYPE_NICKNAME;
			updateStatus(OP_LAST_NICKNAME, Boolean.TRUE);
		} else {
			Log.w(TAG, "Name type is unkonw");
			throw new RuntimeException("add new umaccount, but name is unknow type");
		}
	}

	public void putPsd(String psd) {
		// A null password leaves both the plain and the derived password unset.
		if (psd != null) {
			this.unHidePsd = psd;
			put(ACCOUNT_PWD, UMAccountUtil.getLoginPwd(unHidePsd, getName(), null));
		}
	}

	// ------------------------ set operate ---------------------//
	public void rememberPwd(boolean flag) {
		updateStatus(OP_REM_PS, flag);
	}

	public void autoLogin(boolean auto) {
		updateStatus(OP_AUTO_LOGIN, auto);
	}

	/**
	 * Stored only if the value contains '@'; the active flag sets or clears the email-activate bit
	 * (2).
	 */
	public void putEmail(String email, boolean active) {
		if (UMAccountUtil.isEmail(email)) {
			put(ACCOUNT_TYPE_EMAIL, email);
			updateStatus(OP_EMAIL_ACTIVATE, active);
		}
	}

	protected void putPhone(String phone) {
		if (UMAccountUtil.isPhoneNumber(phone)) {
			put(ACCOUNT_TYPE_PHONE, phone);
		}
	}

	public void putDetail(UserInfor detail) {
		mDetail = detail;
	}

	protected void putNickName(String nickName) {
		if (UMAccountUtil.isNickName(nickName)) {
			put(ACCOUNT_TYPE_NICKNAME, nickName);
		}
	}

	public void putUMNO(String umno) {
		if (UMAccountUtil.isUMNO(umno)) {
			put(ACCOUNT_TYPE_UMNO, umno);
		}
	}

	// ------------------------- get operate** -----------------------//

	public String getUMNO() {
		return getProperty(ACCOUNT_TYPE_UMNO);
	}

	public int getUserType() {
		return mType;
	}

	public String getRegPwd() {

		return UMAccountUtil.getRegPwd(unHidePsd, null);
	}

	public String getLoginPwd() {
		return getProperty(ACCOUNT_PWD);
	}

	public String getName() {
		// Returns null when nothing is stored under the current type key.
		return getProperty(mType);
	}

	public int getStatus() {
		return mStatus;
	}

	public UserInfor getDetail() {
		return mDetail;
	}

	public boolean isRememberPwd() {
		return checkAble(OP_REM_PS);
	}

	public boolean isAutoLogin() {
		return checkAble(OP_AUTO_LOGIN);
	}

	/**
	 * Priority is nickname, then email, then phone, judged by status bits rather than by which
	 * values are present.
	 */
	public String getLastLoginName() {
		String prior = null;
		if (checkAble(OP_LAST_NICKNAME)) {
			prior = getProperty(ACCOUNT_TYPE_NICKNAME);
		} else if (checkAble(OP_LAST_EMAIL)) {
			prior = getProperty(ACCOUNT_TYPE_EMAIL);
		} else if (checkAble(OP_LAST_PHONE)) {
			prior = getProperty(ACCOUNT_TYPE_PHONE);
		}
		// Falls back to the account number when no last-login bit is set or the flagged value is
		// empty.
		if (TextUtils.isEmpty(prior)) {
			prior = getProperty(ACCOUNT_TYPE_UMNO);
		}
		return prior;
	}

	public String getEmail() {
		return getProperty(ACCOUNT_TYPE_EMAIL);
	}

	public String getPhone() {

		return getProperty(ACCOUNT_TYPE_PHONE);
	}

	// ------------------------------- static operate-------------------//

	public static UMAccount getInstanceFromLocal(String umNo, String mPhone, String mEmail, String mNickName,
	        String strPassword, int status) {

		UMAccount mAccount = new UMAccount();
		mAccount.putNickName(mNickName);
		// Setting the email-activate bit here has no lasting effect, because mStatus is
		// overwritten just below with the saved status.
		mAccount.putEmail(mEmail, Boolean.TRUE);
		mAccount.putPhone(mPhone);
		mAccount.putUMNO(umNo);
		mAccount.mStatus = status;
		// The saved password is assumed to be derived already, so it is stored without passing
		// through putPsd.
		mAccount.put(ACCOUNT_PWD, strPassword);
		int type = ACCOUNT_TYPE_UMNO;

		// The type follows which arguments are non-empty, not which values the put methods
		// accepted: a numeric nickname is rejected, yet the type still becomes NICKNAME.
		if (!TextUtils.isEmpty(mNickName)) {
			type = ACCOUNT_TYPE_NICKNAME;
		} else if (!TextUtils.isEmpty(mEmail)) {
			type = ACCOUNT_TYPE_EMAIL;
		} else if (!TextUtils.isEmpty(mPhone)) {
			type = ACCOUNT_TYPE_PHONE;
		} else if (!TextUtils.isEmpty(umNo)) {
			type = ACCOUNT_TYPE_UMNO;
		}
		mAccount.mType = type;
		return mAccount;

	}

	public static UMAccount getInstanceFromLocal(int usertype, String umno, String phone, String email,
	        String nickeName, String pwd, int status) {

		UMAccount ac = new UMAccount();
		// The type comes from the caller, and the saved status set after the puts replaces the bit
		// set by putEmail.
		ac.mType = usertype;
		ac.putUMNO(umno);
		ac.putPhone(phone);
		ac.putEmail(email, Boolean.TRUE);
		ac.putNickName(nickeName);
		ac.put(ACCOUNT_PWD, pwd);
		ac.mStatus = status;
		return ac;

	}

	

	// ----------------------------assit---------------------//

	protected void put(Integer t, String s) {
		// Identifiers (keys 1 to 5) and the password (key 6) share this map, and their keys never
		// collide.
		mProperties.put(t, s);
	}

	protected String getProperty(Integer key) {
		String property = null;
		if (mProperties.containsKey(key)) {
			property = mProperties.get(key);
		}
		return property;
	}

	/**
	 * Sets or clears the given bits: with mStatus 0, updateStatus(8, true) gives 8 and
	 * updateStatus(8, false) gives 0 again.
	 */
	protected void updateStatus(int mode, boolean exp) {
		if (exp) {
			mStatus |= mode;
		} else {
			mStatus &= (~mode);
		}
	}

	//------------------------------ state resoource ------------------------------- //

	private static final int OP_REM_PS = 4;
	private static final int OP_AUTO_LOGIN = 8;
	private static final int OP_LAST_UM = 16; //上次登陆的账户
	private static final int OP_LAST_EMAIL= 32;//邮箱
	private static final int OP_LAST_PHONE= 64;//电话号码
	private static final int OP_LAST_NICKNAME = 128;//昵称
	private static final int OP_EMAIL_ACTIVATE = 2;//验证邮箱
	private static final int ACCOUNT_PWD = 6;

	private boolean checkAble(int op) {
		// Every flag is a positive power of two up to 128, so a non-zero AND means the bit is set.
		return (mStatus & op) > 0;
	}
	// --------------------------------------------------------------------------- //

	@Override
	public String toString() {

		return "umNo:" + getUMNO() + "\t usertype:" + getUserType() + "\t email:" + getEmail() + "\t phone:" + getPhone()
		        + "\t username:" + getName() + "\t pwd:" + getLoginPwd() + "\t status:" + getStatus() + "\t islogin:"
		        + isAutoLogin() + "\t isremempwd:" + isRememberPwd();
	}

}
