/*
 * Persists the logged-in account and the access-token beans of four share platforms in
 * SharedPreferences. The account is split over two files: sp_account names the current UMNO and
 * each UMNO's login name, and sp_account_<UMNO> holds that account's details; store writes both,
 * fetch reads them back and logOut clears them. Token beans are copied by reflection, each public
 * String, int, long, float or boolean field stored under its own name in a file per platform.
 * In-memory objects cache each file, but the token getters reload from disk on every call.
 */
package com.um.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.open.share.qqzone.QQZoneTokenBean;
import com.open.share.renren.RenrenTokenBean;
import com.open.share.sina.SinaTokenBean;
import com.open.share.tencent.TenTokenBean;
import com.um.account.UMAccount;
import com.um.youpai.tv.utils.StringUtil;

import java.lang.reflect.Field;

public class User
{
    private Application mContext;
    // 用户信息

    private UMAccount account = null;

    /**
     * Cached token beans, one per platform; each getter refills its bean from its own preference
     * file and each setter replaces it.
     */
    private SinaTokenBean openshare_sina;
    public final static String SP_NAME_SINA = "openshare_sina";
    /**
     * access token
     */
    private TenTokenBean openshare_tencent;
    public final static String SP_NAME_TENCENT = "openshare_tencent";
    /**
     * access token
     */
    private RenrenTokenBean openshare_renren;
    public final static String SP_NAME_RENREN = "openshare_renren";
    /**
     * access token
     */
    private QQZoneTokenBean openshare_qqzone;
    public final static String SP_NAME_QQZONE = "openshare_qqzone";

    public final static String PREFERENCES = "preferences";

    private SharedPreferences preferences;

    public User(Application context)
    {
        this.mContext = context;
        // Opened once here; within this class only save uses this file.
        preferences = this.mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void save()
    {
        Editor editor = preferences.edit();
        
        editor.commit();
    }

    /**
     * Each call reloads every public field of the cached bean from SP_NAME_SINA, overwriting
     * in-memory values; before any setter, a new bean is filled. The other platform getters work
     * the same way.
     */
    public SinaTokenBean getOpenshareSina()
    {
        if (openshare_sina == null)
        {
            openshare_sina = new SinaTokenBean();
        }
        Field[] mField = openshare_sina.getClass().getFields();
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME_SINA, Context.MODE_PRIVATE);
        getObject(mField, settings, openshare_sina);
        return this.openshare_sina;
    }

    /**
     * Replaces the cached bean and commits all of its public fields at once. The bean must be
     * non-null, since its class is read to list the fields. The Tencent, Renren and QQZone setters
     * follow the same steps with their own file.
     */
    public void setOpenshareSina(SinaTokenBean mOpenshareSina)
    {
        this.openshare_sina = mOpenshareSina;
        Field[] mField = openshare_sina.getClass().getFields();
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME_SINA, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        saveObject(mField, editor, openshare_sina);
    }

    public TenTokenBean getOpenshare_tencent()
    {
        if (openshare_tencent == null)
        {
            openshare_tencent = new TenTokenBean();
        }
        Field[] mField = openshare_tencent.getClass().getFields();
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME_TENCENT, Context.MODE_PRIVATE);
        getObject(mField, settings, openshare_tencent);
        return this.openshare_tencent;
    }

    public void setOpenshareTencent(TenTokenBean mOpenshare_tencent)
    {
        this.openshare_tencent = mOpenshare_tencent;
        Field[] mField = openshare_tencent.getClass().getFields();
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME_TENCENT, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        saveObject(mField, editor, openshare_tencent);
    }

    public RenrenTokenBean getOpenshareRenRen()
    {
        if (openshare_renren == null)
        {
            openshare_renren = new RenrenTokenBean();
        }
        Field[] mField = openshare_renren.getClass().getFields();
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME_RENREN, Context.MODE_PRIVATE);
        getObject(mField, settings, openshare_renren);
        return this.openshare_renren;
    }

    public void setOpenshareRenRen(RenrenTokenBean mOpenshareRenRen)
    {
        this.openshare_renren = mOpenshareRenRen;
        Field[] mField = openshare_renren.getClass().getFields();
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME_RENREN, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        saveObject(mField, editor, openshare_renren);
    }

    public QQZoneTokenBean getOpenshareQqzone()
    {
        if (openshare_qqzone == null)
        {
            openshare_qqzone = new QQZoneTokenBean();
        }
        Field[] mField = openshare_qqzone.getClass().getFields();
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME_QQZONE, Context.MODE_PRIVATE);
        getObject(mField, settings, openshare_qqzone);
        return this.openshare_qqzone;
    }

    public void setOpenshareQqzone(QQZoneTokenBean mOpenshareQqzone)
    {
        this.openshare_qqzone = mOpenshareQqzone;
        Field[] mField = openshare_qqzone.getClass().getFields();
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME_QQZONE, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        saveObject(mField, editor, openshare_qqzone);
    }

    /**
     * 存储对象
     * 
     * @param mField
     * @param editor
     * @param in
     */
    private void saveObject(Field[] mField, Editor editor, Object in)
    {
        // Field.getType().toString() yields names such as int, long or class java.lang.String, so
        // the suffix test matches both primitive and boxed forms; a field of any other type is
        // skipped and not written.
        for (int i = 0; i < mField.length; ++i)
        {
            mField[i].setAccessible(true);
            String fieldTtype = mField[i].getType().toString();
            // An access error on one field is ignored and the loop goes on to the next field.
            try
            {
                if (fieldTtype.endsWith("String"))
                {
                    // The field name is the preference key, so a public String field named token
                    // lands under key token, and getObject reads it back by the same name.
                    editor.putString(mField[i].getName(), (String) mField[i].get(in));
                }
                else if (fieldTtype.endsWith("int") || fieldTtype.endsWith("Integer"))
                {
                    editor.putInt(mField[i].getName(), (Integer) (mField[i].get(in)));
                }
                else if (fieldTtype.endsWith("long") || fieldTtype.endsWith("Long"))
                {
                    editor.putLong(mField[i].getName(), (Long) (mField[i].get(in)));
                }
                else if (fieldTtype.endsWith("float") || fieldTtype.endsWith("Float"))
                {
                    editor.putFloat(mField[i].getName(), (Float) (mField[i].get(in)));
                }
                else if (fieldTtype.endsWith("boolean") || fieldTtype.endsWith("Boolean"))
                {
                    editor.putBoolean(mField[i].getName(), (Boolean) (mField[i].get(in)));
                }
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
        }
        // One commit writes every collected field together, synchronously.
        editor.commit();
    }


    /**
     * get Object的所有属性
     * 
     * @param mField
     * @param settings
     * @param out
     */
    private void getObject(Field[] mField, SharedPreferences settings, Object out)
    {
        // Uses the same type test as saveObject. Keys missing from the file give defaults: an
        // empty string for text, -1 for int, long and float, and false for boolean. A bean that
        // was never saved therefore reads back with, for example, -1 in an int field.
        for (int i = 0; i < mField.length; ++i)
        {
            mField[i].setAccessible(true);
            String fieldTtype = mField[i].getType().toString();
            try
            {
                if (fieldTtype.endsWith("String"))
                {
                    mField[i].set(out, settings.getString(mField[i].getName(), ""));
                }
                else if (fieldTtype.endsWith("int") || fieldTtype.endsWith("Integer"))
                {
                    // getInt returns a primitive that set boxes, so int and Integer fields are
                    // filled alike.
                    mField[i].set(out, settings.getInt(mField[i].getName(), -1));
                }
                else if (fieldTtype.endsWith("long") || fieldTtype.endsWith("Long"))
                {
                    mField[i].set(out, settings.getLong(mField[i].getName(), -1));
                }
                else if (fieldTtype.endsWith("float") || fieldTtype.endsWith("Float"))
                {
                    mField[i].set(out, settings.getFloat(mField[i].getName(), -1));
                }
                else if (fieldTtype.endsWith("boolean") || fieldTtype.endsWith("Boolean"))
                {
                    mField[i].set(out, settings.getBoolean(mField[i].getName(), false));
                }
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
        }
    }
    
    public static final String SP_ACCOUNT = "sp_account";

    public static final String SP_ACCOUNT_ATT_CURRENTID = "currentID";
    public static final String SP_ACCOUNT_ATT_CURRENTID_LOGINNAME_SUFFIX = "_LoginName";

    public static final String SP_ACCOUNT_ATT_USERTYPE = "usertype";

    public static final String SP_ACCOUNT_ATT_PHONE = "phone";
    public static final String SP_ACCOUNT_ATT_EMAIL = "email";
    public static final String SP_ACCOUNT_ATT_NOVERIFYEMAIL_SUFFIX = "_Email_No_Verify";

    public static final String SP_ACCOUNT_ATT_NICKNAME = "nickname";
    public static final String SP_ACCOUNT_ATT_PASSWORD = "pwd";

    public static final String SP_ACCOUNT_ATT_STATUS = "status";

    /**
     * Returns the cached account or loads it with fetch; when none is stored the result is null,
     * and the next call reads the files again.
     */
    public UMAccount getAccount()
    {
        return account != null ? account : fetch();
    }

    public void setAccount(UMAccount account, String UMName)
    {
        // The account must be non-null, because store reads its UMNO for the file and key names.
        this.account = account;
        store(account, UMName);
    }

    /**
     * Example: UMNO 1001 with login name demo writes currentID=1001 and 1001_LoginName=demo to
     * sp_account, then the details to sp_account_1001.
     */
    public void store(UMAccount mUMAcount, String UMName)
    {
        SharedPreferences settings = mContext.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SP_ACCOUNT_ATT_CURRENTID, mUMAcount.getUMNO());
        editor.putString(mUMAcount.getUMNO() + SP_ACCOUNT_ATT_CURRENTID_LOGINNAME_SUFFIX, UMName);
        // This first commit makes the account current even before its details are written.
        editor.commit();

        // 存储用户的具体属性
        settings = mContext.getSharedPreferences(SP_ACCOUNT + "_" + mUMAcount.getUMNO(), Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt(SP_ACCOUNT_ATT_USERTYPE, mUMAcount.getUserType());
        editor.putString(SP_ACCOUNT_ATT_EMAIL, mUMAcount.getEmail());
        editor.putString(SP_ACCOUNT_ATT_PHONE, mUMAcount.getPhone());
        // The nickname is always stored as an empty string, not taken from the account.
        editor.putString(SP_ACCOUNT_ATT_NICKNAME,"");
        // The password is kept only when the account asks to remember it; otherwise an empty
        // string replaces any earlier one.
        editor.putString(SP_ACCOUNT_ATT_PASSWORD, mUMAcount.isRememberPwd() ? mUMAcount.getLoginPwd() : "");
        editor.putInt(SP_ACCOUNT_ATT_STATUS, mUMAcount.getStatus());
        editor.commit();
    }

    /**
     * Returns null and leaves the cached account as it is when no current UMNO is stored.
     * Otherwise it rebuilds the account from sp_account_<UMNO>, using 0 or an empty string for any
     * missing detail, and caches it.
     */
    public UMAccount fetch()
    {
        UMAccount account = null;
        SharedPreferences settings = mContext.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE);
        String currentId = settings.getString(SP_ACCOUNT_ATT_CURRENTID, ""); // 根据id来识别用户
        // An empty currentID is the default when sp_account holds none, which is also the state
        // right after logOut.
        if (StringUtil.isNonEmpty(currentId))
        {
            // 根据ID来获取这个用户对应的其他属性信息

            settings = mContext.getSharedPreferences(SP_ACCOUNT + "_" + currentId, Context.MODE_PRIVATE);

            int userType = settings.getInt(SP_ACCOUNT_ATT_USERTYPE, 0);
            String phone = settings.getString(SP_ACCOUNT_ATT_PHONE, "");
            String email = settings.getString(SP_ACCOUNT_ATT_EMAIL, "");
            String nickName = settings.getString(SP_ACCOUNT_ATT_NICKNAME, "");
            String pwd = settings.getString(SP_ACCOUNT_ATT_PASSWORD, "");
            int status = settings.getInt(SP_ACCOUNT_ATT_STATUS, 0);
            // Since store writes an empty nickname, accounts saved by store come back here with an
            // empty nickname.
            account = UMAccount.getInstanceFromLocal(userType, currentId, phone, email, nickName, pwd, status);
            this.account = account;
        }
        return account;
    }

    /**
     * currentID is read before sp_account is cleared, since it names the detail file to wipe.
     * Clearing sp_account also removes every login name entry, while the detail files of other
     * accounts and all token files stay as they are.
     */
    public void logOut()
    {
        SharedPreferences settings = mContext.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE);
        String currentId = settings.getString(SP_ACCOUNT_ATT_CURRENTID, "");
        if (StringUtil.isNonEmpty(currentId))
        {
            SharedPreferences detailSettings = this.mContext.getSharedPreferences(SP_ACCOUNT + "_" + currentId, Context.MODE_PRIVATE);
            Editor edit = detailSettings.edit();
            edit.clear();
            edit.commit();
        }
        Editor mEditor = settings.edit();
        mEditor.clear();
        mEditor.commit();
        // After this, getAccount finds no current UMNO and returns null.
        this.account = null;
    }

}
