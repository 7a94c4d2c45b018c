/*
 * Application subclass that, when the process starts, builds the shared Config from itself and
 * then publishes itself through getInstance. It also carries the current account reference, a
 * default status bar height and a lazily loaded shared typeface.
 */
package com.um.core;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Build;

import com.um.account.UMAccount;

/**
 * 全局app
 * 
 * 
 */
public class App extends Application
{

    private static App instance;

    /**
     * 是否使用自定义字体
     */
    public static boolean bUseFont = true;

    public static int SDK_VERSION = Build.VERSION.SDK_INT;

    /** 授权窗口宽度 */
    public static final int AUTHORIZE_WIDTH_SIZE = 1000;

    /** 授权窗口高度 */
    public static final int AUTHORIZE_HEIGHT_SIZE = 720;
    
    private UMAccount account = null;

    @Override
    public void onCreate()
    {

        super.onCreate();
        new Config(this);
        // getInstance returns null until this line runs, so code that reaches App before onCreate
        // finishes gets no instance.
        instance = this;
    }

    @Override
    public void onLowMemory()
    {
        Config.Instance().onLowMemery();
    }

    public UMAccount getAccount()
    {
        return this.account;
    }

    public void setAccount(UMAccount account)
    {
        this.account = account;
    }
  
    public static App getInstance()
    {
        return instance;
    }

    // 状态栏高度
    public int statusHeight = 35;
    
    
   
    private Typeface mGobalFont = null;

    /**
     * Returns null when bUseFont is off; otherwise loads font/umfont.ttf from assets on the first
     * call and afterwards reuses the typeface cached on the singleton.
     */
    public Typeface getDefaultFont()
    {
        if (!bUseFont)
            return null;
        if (App.getInstance().mGobalFont == null)
        {
            App.getInstance().mGobalFont = Typeface.createFromAsset(App.getInstance().getAssets(), "font/umfont.ttf");
        }
        return App.getInstance().mGobalFont;
    }
    
}
