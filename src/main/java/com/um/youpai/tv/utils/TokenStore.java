/*
 * Saves an account to private SharedPreferences in two parts and reads it back. One file named by
 * SP_ACCOUNT holds only the current account number. A second file, named with that number
 * appended, holds type, email, phone, nickname, password and status. Fetch reads the current
 * number first and, when it is non-empty, rebuilds an account from the matching details file
 * through UMAccount.getInstanceFromLocal. Until Store has run, Fetch returns null.
 */
package com.um.youpai.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.um.account.UMAccount;

public final class TokenStore {
	
	public static final String SP_ACCOUNT = "sp_account";	
	public static final String SP_ACCOUNT_ATT_CURRENTID = "currentID";
	public static final String SP_ACCOUNT_ATT_CURRENTID_LOGINNAME_SUFFIX = "_LoginName";
	public static final String SP_ACCOUNT_ATT_NOVERIFYEMAIL_SUFFIX = "_Email_No_Verify";
	
	public static final String SP_ACCOUNT_ATT_USERTYPE = "usertype";
	public static final String SP_ACCOUNT_ATT_EMAIL = "email";
	public static final String SP_ACCOUNT_ATT_PHONE = "phone";
	public static final String SP_ACCOUNT_ATT_NICKNAME = "nickname";
	public static final String SP_ACCOUNT_ATT_PASSWORD = "pwd";
	public static final String SP_ACCOUNT_ATT_STATUS = "status";
	
	public static void Store(Context context,UMAccount account)
	{
		//账号id信息存储
		SharedPreferences settings = context.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();
		// commit writes synchronously, so the current number is on disk before the details file is
		// written.
		editor.putString(SP_ACCOUNT_ATT_CURRENTID, account.getUMNO());
		editor.commit();		
		
		//账号具体信息存储
		SharedPreferences settings2 = context.getSharedPreferences(SP_ACCOUNT+"_"+account.getUMNO(), Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor2 = settings2.edit();	
		editor2.putInt(SP_ACCOUNT_ATT_USERTYPE, account.getUserType());
		editor2.putString(SP_ACCOUNT_ATT_EMAIL, account.getEmail());
		editor2.putString(SP_ACCOUNT_ATT_PHONE, account.getPhone());
		editor2.putString(SP_ACCOUNT_ATT_NICKNAME, "");	
		// The password is kept only when the account asks to be remembered; otherwise an empty
		// string is stored, and Fetch hands that back as the password.
		editor2.putString(SP_ACCOUNT_ATT_PASSWORD, account.isRememberPwd() ? account.getLoginPwd() : "");		
		editor2.putInt(SP_ACCOUNT_ATT_STATUS, account.getStatus());
		editor2.commit();
				
		Log.v("TokenStore store", "UMAccount:"+account.toString());
	}
	
	public static UMAccount Fetch(Context context)
	{
		UMAccount account = null;
		
		//账号id信息获取
		SharedPreferences settings = context.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE);
		// An empty default means no account was stored, and the method then returns null.
		String currentID = settings.getString(SP_ACCOUNT_ATT_CURRENTID, "");
		
		//账号具体信息获取
		if(StringUtil.isNonEmpty(currentID)){	
			SharedPreferences settings2 = context.getSharedPreferences(SP_ACCOUNT+"_"+currentID, Context.MODE_PRIVATE); 

			// Absent keys fall back to 0 or empty strings, so a missing details file still yields
			// an account with blank fields.
			int userType = settings2.getInt(SP_ACCOUNT_ATT_USERTYPE, 0);
			String phone = settings2.getString(SP_ACCOUNT_ATT_PHONE, "");
			String email = settings2.getString(SP_ACCOUNT_ATT_EMAIL, "");
			String nickName = settings2.getString(SP_ACCOUNT_ATT_NICKNAME, "");
			String pwd =  settings2.getString(SP_ACCOUNT_ATT_PASSWORD, "");		
			int status = settings2.getInt(SP_ACCOUNT_ATT_STATUS, 0);
			
			account = UMAccount.getInstanceFromLocal(userType, currentID, phone, email, nickName, pwd,status);
			Log.v("TokenStore fetch", "UMAccount:"+account.toString());
		}
		
		return account;
	}
}
