/*
 * Shows a photo for embellishing, opens an editing screen for the chosen option, and keeps a
 * history of image file paths so the user can step back and forward between versions. In onCreate
 * the start image either already sits in PhotoMgr as the temp bitmap or is loaded on a worker
 * thread from the directory named in the intent. It is written as 0.tmp into a temp directory that
 * is emptied first, and that file becomes history entry 0. Each editor that returns OK adds its
 * path to the history. The shown version is kept as PhotoMgr's temp bitmap, which saving and the
 * frame check read. lastIndex becomes 1 once the start image is available, and the options and the
 * menu key act only after that; onDestroy deletes every history file and recycles the temp bitmap.
 */
package com.um.youpai.tv.photoembellish;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.um.youpai.border.BorderHandler;
import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.db.DateDbAdapter;
import com.um.youpai.tv.share.ShareActivity;
import com.um.youpai.tv.share.SimpleDialog;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.CalendarUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 图片美化activity
 *
 */
public class PhotoEmbellishActivity extends SearchDisabledActivity
{
    //图片显示
    private ImageView showPhoto;
    
    //加载进度
    private ProgressBar mProgressBar;
    
    //Listview列表
    private ListView listView;
    //前一张按钮
    private ImageButton prePhoto;
    //后一张按钮
    private ImageButton nextPhoto;
    //带保存路径Dir
    private String photoPath;
    
    //图片列表
    private ArrayList<String> mHistoryList;
    
    //修改失败列表
    private ArrayList<Integer> mFailList;
    
    //保存成功列表
    private ArrayList<Integer> mSaveList;
    
    //传递图片位置的键
    public static final String HISTORY_POSITION = "position";
    
    //当前显示图片索引
    private int position = 0;
    //最后一层索引
    private int lastIndex = 0;
    
    //跳转Activity标识
    private int activityJump = 0;
    
    //美化选项命令
    private final int MIXCOLOR = 0;
    /**
     * Row numbers of the option list. onItemClick switches on them, and rows below SHARE, the five
     * editing options, are the only ones counted for the beautify report.
     */
    private final int FILTER = 1;
    private final int PENDANT = 2;
    private final int FRAME = 3;
    private final int CROP = 4;
    private final int SHARE = 5;
    private final int SAVE = 6;
    //返回请求码
    private final int REQUESTCODE = 100;
    
    //保存 标识
    private boolean bSave = false;
    //注册广播
    private boolean bDidRegister = false;
    
    /**
     * Used by savePhoto to insert the saved image.
     */
    private ContentResolver mContentResolver;
    
    /**
     * Static, so every call, from any instance of this screen, reuses one toast.
     */
    private static Toast mToast;
    
    //从指定目录加载的图片的目录地址
    private String pathDir = null;
    /**
     * Index into photos of the starting photo, read from the intent. Share also uses it when the
     * history is still empty.
     */
    private int pos;
    /**
     * Filled on the loader thread and read on the main thread by the share option.
     */
    private Photo[] photos;
    
    /**
     * Builds the views and listeners, reads the intent, registers the storage receiver and
     * prepares the temp directory. The start image is then written as 0.tmp on a background
     * thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_embellish);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //初始化界面UI
        showPhoto = (ImageView)findViewById(R.id.showPhoto);
        listView = (ListView)findViewById(R.id.embellishListView);
        prePhoto = (ImageButton)findViewById(R.id.prePhoto);
        nextPhoto = (ImageButton)findViewById(R.id.nextPhoto);
        mProgressBar = (ProgressBar)findViewById(R.id.embellish_pictrueProcess);
        
        mContentResolver = this.getContentResolver();
        
        //设置监听
        prePhoto.setOnClickListener(new ButtonOnClickListener());
        nextPhoto.setOnClickListener(new ButtonOnClickListener());
        
        //设置适配器Adapter
        EmbellishAdapter embellishAdapter = new EmbellishAdapter(this);
        listView.setAdapter(embellishAdapter);
        listView.setOnItemClickListener(new EmbellishOnItemClickListener());
        mHistoryList = new ArrayList<String>();
        mFailList = new ArrayList<Integer>();
        mSaveList = new ArrayList<Integer>();
        
        // When this is 1, share and save also store history entry 0, and a not-ready screen
        // reports a missing card instead of asking the user to wait.
        activityJump =this.getIntent().getIntExtra("ACTIVITYJUMP", 0);
        
        // Non-null only when the photo should be loaded from a directory rather than taken from
        // PhotoMgr.
        pathDir = this.getIntent().getStringExtra("storage_dir");
        pos = this.getIntent().getIntExtra("position", 0);
        // Read before the loader below puts the photo in PhotoMgr, so only one of the two writes 0.tmp.
        boolean given = PhotoMgr.getDefault().getTempBitmap() != null;
        Thread loader = null;
        // The loader is only built here; it starts at the end of onCreate, after the temp
        // directory has been cleared.
        if (pathDir != null && !given && mHistoryList.size() == 0) {
            loader = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // Loads the directory's photos and takes the one at pos as the start image.
                    photos = PhotoMgr.getDefault().getPhotosByDir(pathDir);
                    Bitmap bm = photos[pos].get();
                    Log.i("good",bm.getWidth()+":"+bm.getHeight());
                    // Set before the checks below, so the handler shows this bitmap and onDestroy
                    // can recycle it.
                    PhotoMgr.getDefault().setTempBitmap(bm);
                    // onDestroy sets mHistoryList to null. This check stops the thread from
                    // writing into a dead screen or a recycled bitmap.
                    if (mHistoryList == null || bm.isRecycled() || isFinishing()) {
                        return ;
                    }
                    if (BitmapUtil.addImage(IConstants.DIR_PHOTO_TEMP, "0.tmp", bm, null, Bitmap.CompressFormat.JPEG)) {
                        mHistoryList.add(IConstants.DIR_PHOTO_TEMP + "/0.tmp");
                    }
                    // Message what 1 is handled on the main thread, where the view may be touched.
                    position = 0;
                    Message message = new Message();
                    message.what =1;
                    handler.sendMessage(message);
                }
            });
        }
        installIntentFilter();
        // checkStorage shows a toast and returns false when there is no card or no space. In that
        // case the temp directory is neither cleared nor filled.
        if (checkStorage(this)) {
            File file = new File(IConstants.DIR_PHOTO_TEMP);
            if(file.exists()){
                File[] fileAll = file.listFiles();
                for(File f: fileAll){
                    f.delete();
                }
            }else{
                // mkdir creates only the last directory level.
                file.mkdir();
            }
            if(given){
                // The file is written off the main thread, and entry 0 is added once the write
                // succeeds.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (BitmapUtil.addImage(IConstants.DIR_PHOTO_TEMP, "0.tmp", PhotoMgr.getDefault().getTempBitmap(), null, Bitmap.CompressFormat.JPEG)) {
                            if(mHistoryList != null){
                                mHistoryList.add(IConstants.DIR_PHOTO_TEMP + "/0.tmp");
                            }
                        }
                    }
                }).start();
                // The bitmap is already in PhotoMgr, so the options are enabled at once rather
                // than through the handler.
                lastIndex = 1;
                
            }
        }
        // started once the temp directory is emptied, which would otherwise remove its 0.tmp
        if (loader != null) loader.start();
    }
    
    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper.
     * what 1 arrives from the loader once the start image is in PhotoMgr.
     */
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what==1)
            {
                showPhoto.setImageBitmap(PhotoMgr.getDefault().getTempBitmap());
                if(mProgressBar != null){
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                // Marks the start image as ready, so the options and the menu key stop showing the
                // wait message.
                lastIndex = 1;
            }
        
        }
          
    };
    
   //安装SD卡监听广播
    private void installIntentFilter() {
        // Media broadcasts carry a file: data URI, so the filter only matches once the file scheme
        // is added below.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        iFilter.addDataScheme("file");
        registerReceiver(mSDReceiver, iFilter);
        // Lets onDestroy unregister only a receiver that was registered.
        bDidRegister = true;
    }
    
    /**
     * sd卡状态监听广播
     */
    private final BroadcastReceiver mSDReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_CHECKING)
                    || action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                // Only the toast matters here; the result is ignored.
                checkStorage(PhotoEmbellishActivity.this);
            }
        }
    };
    
    /**
     * 检查sdcard是否存在以及有没有剩余存储空间
     * 
     * @param context
     * @return 返回true表示有剩余空间，false表示没有剩余空间
     */
    public static boolean checkStorage(Context context) {
        // Maps Util's remaining count to a message. -1 means no card, or preparing while the card
        // is checked; -2 means access failed; any other value below 1 means not enough space. For
        // example, 0 shows not_enough_space and returns false, while 5 shows nothing and returns
        // true.
        boolean flag = false;

        String content = null;
        final int remaining = Util.calculatePicturesRemaining();
        if (remaining == -1) {
            if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState()))
                content = context.getString(R.string.preparing_sd);
            else
                content = context.getString(R.string.no_storage);
        } else if (remaining == -2) {
            content = context.getString(R.string.access_sd_fail);
        } else if (remaining < 1) {
            content = context.getString(R.string.not_enough_space);
        }

        if (content != null)
            showToast(context, content, false);
        else
            flag = true;
        return flag;
    }
    
    /**
     * One static Toast is reused so repeated messages replace each other and do not queue.
     */
    public static void showToast(final Context context, final String content, final boolean long_display)
    {
        // The editing screens check the card from their saving threads; a toast is made on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            // A toast must be made on a thread with a looper, so calls from other threads are
            // posted to the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() { showToast(context, content, long_display); }
            });
            return;
        }
        if (mToast == null)
        {
            mToast = Toast.makeText(context, content, long_display ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        else
        {
            // On platforms before Ice Cream Sandwich, the toast on screen is cancelled first so
            // the new text is shown again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                mToast.cancel();
            }
            mToast.setDuration(long_display ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            mToast.setText(content);
        }
        mToast.show();
    }
    
    /**
     * 
     * 美化选项点击监听
     *
     */
    public class EmbellishOnItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * Here position is the list row, 0 to 6 in the order of the constants above, and
         * PhotoEmbellishActivity.this.position is the shown history index.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            //设置intent在返回时携带的信息
            Intent intent = new Intent();
            //下标
            intent.putExtra(HISTORY_POSITION,mHistoryList.size());
            //检查是否已经有sd卡
            if(checkStorage(PhotoEmbellishActivity.this)){
                // lastIndex is 1 only after the start image has reached PhotoMgr.
                if(lastIndex ==1){
                    //数据上报处理
                    if (position < SHARE && IConstants.DATA_REPORT)
                    {
                        // Counts only the editing rows, because SHARE and SAVE are the last two.
                        DataReport.actionStore(getApplicationContext(),
                                DataReport.DataReportType.ReportType_PhotoGraph_BeautiCnt, 0, null);
                    }
                    
                    switch (position)
                    {
                        case MIXCOLOR:// 混合色
                            intent.setClass(PhotoEmbellishActivity.this,
                                    MixColorActivity.class);
                            // The editor's result comes back in onActivityResult, which adds the
                            // new image path to the history.
                            startActivityForResult(intent, REQUESTCODE);
                            break;
                            
                        case FILTER:// 滤镜
                            intent.setClass(PhotoEmbellishActivity.this,
                                    FilterPhotoActivity.class);
                            startActivityForResult(intent, REQUESTCODE);
                            break;
                            
                        case PENDANT:// 挂件
                            intent.setClass(PhotoEmbellishActivity.this,
                                    PendantPhotoActivity.class);
                            startActivityForResult(intent, REQUESTCODE);
                            break;
                            
                        case FRAME: // 边框
                            // If BorderHandler returns null for the current temp bitmap with the
                            // chosen frame, the frame_min_limit message is shown and the frame
                            // screen is not opened.
                            if (BorderHandler.getBorderBitmap8001(PhotoEmbellishActivity.this, PhotoMgr.getDefault().getTempBitmap(), 
                                    FramePhotoAcitivity.mFrameResID, 0) != null)
                            {
                                intent.setClass(PhotoEmbellishActivity.this,
                                        FramePhotoAcitivity.class);
                                startActivityForResult(intent, REQUESTCODE);
                            }
                            else
                            {
                                showToast(PhotoEmbellishActivity.this,
                                        getString(R.string.frame_min_limit), false);
                            }
                            break;
                            
                        case CROP:// 裁剪
                            intent.setClass(PhotoEmbellishActivity.this,
                                    CropPhotoActivity.class);
                            startActivityForResult(intent, REQUESTCODE);
                            break;
                            
                        case SHARE:// 分享
                            // Versions already saved are not saved again before sharing.
                            if (!mSaveList.contains(PhotoEmbellishActivity.this.position))
                            {
                                //直接分享选择
                                if (activityJump == 1)
                                {
                                    savePhoto(true);
                                }
                                else
                                {
                                    // 除了第一张图，其它图片分享的时候都自动保存
                                    if (PhotoEmbellishActivity.this.position != 0)
                                        savePhoto(true);
                                }
                            }
                            
                            //分享
                            if (mHistoryList.size() != 0)
                            {
                                // Shares the shown history entry. For example, with history
                                // [0.tmp, edit1, edit2] and position 2, edit2's file is shared.
                                // When the history is still empty but a directory was given, the
                                // original photo's path is shared instead.
                                intent.setClass(PhotoEmbellishActivity.this, ShareActivity.class);
                                intent.putExtra("share_pic_path",
                                        Uri.parse(mHistoryList.get(PhotoEmbellishActivity.this.position)));
                                startActivityForResult(intent, REQUESTCODE);
                            }
                            else if(pathDir != null)
                            {
                                intent.setClass(PhotoEmbellishActivity.this, ShareActivity.class);
                                intent.putExtra("share_pic_path",
                                        Uri.parse(photos[pos].getPath()));
                                Log.i("good", photos[pos].getPath());
                                startActivityForResult(intent, REQUESTCODE);
                            }
                            break;
                            
                        case SAVE:     // 存档
                            // Same rules as the menu key: entry 0 is saved only when activityJump
                            // is 1; otherwise the origin_photo_not_have message is shown.
                            if (activityJump == 1)
                            {
                                savePhoto(true);
                            }
                            else
                            {
                                if (PhotoEmbellishActivity.this.position != 0)
                                {
                                    savePhoto(true);
                                }
                                else
                                {
                                    showToast(PhotoEmbellishActivity.this, 
                                            getString(R.string.origin_photo_not_have), false);
                                }
                            }
                            break;
                            
                        default:
                            break;
                    }
                }
                else
                {
                    // The start image is not ready yet; the message depends on activityJump.
                    if (activityJump == 0)
                    {
                        showToast(PhotoEmbellishActivity.this, getString(R.string.loading_wait), false);
                    }
                    else
                    {
                        showToast(PhotoEmbellishActivity.this, getString(R.string.not_have_SDcard), false);
                    }
                }
            }
        }
    }

    /**
     * 按钮监听事件
     *
     */
    public class ButtonOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            
            // Moves position by one, then sets both buttons from the new value. With three
            // entries, pressing prev from 2 gives 1; since 1 < 2, next is enabled and prev stays
            // enabled.
            switch (v.getId())
            {
                case R.id.prePhoto:
                    position--;
                    if (position == 0)
                    {
                        prePhoto.setBackgroundResource(R.drawable.drawable_embellish_prephoto_disable);
                        prePhoto.setClickable(false);
                    }
                    if (position < mHistoryList.size() - 1)
                    {   
                        nextPhoto.setBackgroundResource(R.drawable.drawable_embellish_nextphoto);
                        nextPhoto.setClickable(true);
                    }
                    else
                    {
                        nextPhoto.setBackgroundResource(R.drawable.drawable_embellish_nextphoto_disable);
                        nextPhoto.setClickable(false);
                    }
                    showBitmap(position);
                    break;
                    
                case R.id.nextPhoto:
                    position++;
                    // With three entries, next from 1 gives 2, which equals size - 1, so next is
                    // disabled and prev is enabled because 2 > 0.
                    if (position == mHistoryList.size() - 1)
                    {
                        nextPhoto.setBackgroundResource(R.drawable.drawable_embellish_nextphoto_disable);
                        nextPhoto.setClickable(false);
                    }
                    if (position > 0)
                    {
                        prePhoto.setBackgroundResource(R.drawable.drawable_embellish_prephoto);
                        prePhoto.setClickable(true);
                    }
                    else
                    {
                        prePhoto.setBackgroundResource(R.drawable.drawable_embellish_prephoto_disable);
                        prePhoto.setClickable(false);
                    }
                    showBitmap(position);
                    break;
            }
        }
        
    }
    
    /**
     * 显示图片
     * 
     * @param position
     */
    public void showBitmap(int position)
    {
        // Decodes the history file at position and shows it, falling back to the current temp
        // bitmap when the index is out of range or the history is empty. A file that fails to
        // decode is added to mFailList, so later visits show the failure picture without decoding
        // again.
        mProgressBar.setVisibility(View.VISIBLE);
        if (mHistoryList.size() != 0 && position >= 0 && position < mHistoryList.size())
        {
            if (mFailList.contains(position))
            {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photoload_fail);
                showPhoto.setImageBitmap(bitmap);
                mProgressBar.setVisibility(View.INVISIBLE);
                // 加载失败的图回收
                if(PhotoMgr.getDefault().getTempBitmap() != null){
                    // The old temp bitmap is recycled before the shown bitmap replaces it. The
                    // replacement happens only if a temp bitmap existed.
                    PhotoMgr.getDefault().recycle();
                    PhotoMgr.getDefault().setTempBitmap(bitmap);
                }
            }
            else
            {
                Bitmap bitmap = BitmapFactory.decodeFile(mHistoryList.get(position));
                if (bitmap == null || bitmap.isRecycled())
                {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photoload_fail);
                    // Recorded so savePhoto refuses this entry and showBitmap skips decoding it
                    // next time.
                    mFailList.add(position);
                }
                showPhoto.setImageBitmap(bitmap);
                mProgressBar.setVisibility(View.INVISIBLE);
                if(PhotoMgr.getDefault().getTempBitmap() != null){
                    PhotoMgr.getDefault().recycle();
                    PhotoMgr.getDefault().setTempBitmap(bitmap);
                }
            }
        }
        else if (PhotoMgr.getDefault().getTempBitmap() != null)
        {
            showPhoto.setImageBitmap(PhotoMgr.getDefault().getTempBitmap());
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        
    }
    
    /**
     * The pattern comes from a string resource; dateTaken is in milliseconds.
     */
    private String createName(long dateTaken) {

        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                getString(R.string.image_file_name_format));

        return dateFormat.format(date);
    }
    
    /**
     * Checks run in order: a failed entry, an already saved entry, then free space. If all pass,
     * the temp bitmap is written through the content resolver and a row is added to the date
     * database.
     */
    public void savePhoto(boolean notification){
        
        final int remaining = Util.calculatePicturesRemaining();
        
        if(mFailList.contains(position)){
            showToast(PhotoEmbellishActivity.this, 
                    getString(R.string.error_photo), false);
        }else if(mSaveList.contains(position)){
            showToast(PhotoEmbellishActivity.this, 
                    getString(R.string.has_save), false);
        }
        else if (remaining > 0)
        {
            //数据上报处理
            if (IConstants.DATA_REPORT)
            {
                DataReport.actionStore(getApplicationContext(), 
                        DataReport.DataReportType.ReportType_PhotoGraph_SaveCnt, 0, null);
            }
            
            long id = 0;
            final DateDbAdapter dbAdapter = new DateDbAdapter(this);
            final long dateTaken = System.currentTimeMillis();
            String title = createName(dateTaken);
            // photoPath is set on the first save only, so later saves reuse its name. Entries
            // other than 0 get a counter prefix; for example, after two saves the name becomes
            // "(3)" plus that name.
            if (photoPath == null)
            {
                photoPath = IConstants.DIR_CAMERA_IMAGE_CAPTURE + 
                        "/" + createName(dateTaken) + ".jpg";
            }
            // Splits the path at its last slash into directory and file name.
            String dirPhoto = photoPath.substring(0, photoPath.lastIndexOf("/"));              
            String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());                
            
            if(this.position != 0){
                photoName = "(" + (mSaveList.size() + 1) + ")" + photoName;
            }
            
            dbAdapter.open();    
            
            if(!PhotoMgr.getDefault().getTempBitmap().isRecycled()){
                Uri uri = BitmapUtil.addImage(mContentResolver, title,
                        dateTaken, null, dirPhoto, photoName, PhotoMgr.getDefault().getTempBitmap(), 
                        null, null, Bitmap.CompressFormat.JPEG);
                if (uri != null)
                {
                    String date_now = null;
                    int date_time = 0;
                    CalendarUtil calendarUtil = new CalendarUtil();
                    // The title is parsed at fixed offsets. Characters 4 to 12 are read as an
                    // eight-digit number split 4/2/2 into year, month and day for the lunar date,
                    // so 12345678 gives 1234, 56 and 78. Characters 13 to 19 are read as a
                    // six-digit time.
                    date_now = title.substring(4, 12);
                    date_time = Integer.parseInt(date_now);
                    String time = title.substring(13, 19);
                    int time_Int = Integer.parseInt(time);
                    String lunarDate = CalendarUtil.getChineseMonthAndDay(calendarUtil,
                            date_time / 10000, date_time % 10000 / 100, date_time % 100);
                    id = dbAdapter.insertPhoto(dirPhoto, photoName,
                            date_time, time_Int, null, lunarDate,
                            DateDbAdapter.PhotoType.TypeLocation);
                        
                }
                dbAdapter.close();
                 
                // A positive id means the row was inserted. It is returned to the caller under
                // choice_mode.
                if (id > 0)
                {
                        Intent intent = new Intent();
                        intent.putExtra("choice_mode", id);
                        setResult(RESULT_OK, intent);
                        bSave = true;
                        // 保存记录
                        mSaveList.add(position);
                }
                else
                {
                    setResult(RESULT_CANCELED);
                }
                    
                showToast(PhotoEmbellishActivity.this, id > 0 ? String.format(getString(R.string.save_success),
                        IConstants.DIR_CAMERA_IMAGE_CAPTURE) : getString(R.string.access_sd_fail), false);
            }
        }
        else if (remaining == 0)
        {
            showToast(PhotoEmbellishActivity.this, getString(R.string.not_have_memory),
                    false);
        }
        else
        {
            showToast(PhotoEmbellishActivity.this, getString(R.string.not_have_SDcard),
                    false);
        }
        
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        
        //如果请求码正确且返回成功，则记录返回的图片路径
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK)
        {
            // Editors return the new image path under choice_mode. position jumps to that newest
            // entry, and onResume, which runs after this, updates the buttons and shows it.
            mHistoryList.add(data.getExtras().getString("choice_mode"));
            position = mHistoryList.size() - 1;
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back counts as saved when nothing was edited (one entry, or none with activityJump 0) or
        // when there is no space to save. Otherwise a dialog asks before leaving, and only its
        // confirm callback finishes the screen.
        switch (keyCode)
        {
            //返回键
            case KeyEvent.KEYCODE_BACK:
                
                //如果只浏览，未保存过，或者空空如也
                if(mHistoryList.size() == 1 || (mHistoryList.size() == 0 && activityJump == 0))
                {
                    bSave = true;
                }
                if (Util.calculatePicturesRemaining() <= 0){
                    bSave = true;
                }
                
                if(!bSave){
                    new SimpleDialog(PhotoEmbellishActivity.this,
                                R.string.save_contentTips, R.string.save_contentTips, 
                                R.string.cancel, R.string.ok, 
                                new SimpleDialog.OnEnterCallback() {
                                    public void onEnter() {
                                            mProgressBar.setVisibility(View.INVISIBLE);
                                            finish();
                                        }
                                    },
                                    null).show();
                }   
                else
                {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    finish();
                }
                // Handled here: the base class would finish the activity on the key's release.
                return true;
            //菜单键
            case KeyEvent.KEYCODE_MENU:
                //检查是否sd卡存在
                if(checkStorage(PhotoEmbellishActivity.this)){
                    // Same rules as the SAVE row: wait for the start image, then save, except
                    // entry 0 unless activityJump is 1.
                    if(lastIndex == 1){
                        //直接分享选择
                        if(activityJump == 1){
                            savePhoto(true);
                        }else{
                            //除了第一张图，其它图片都可保存
                            if(position != 0)
                                savePhoto(true);
                            else{
                                showToast(PhotoEmbellishActivity.this, 
                                        getString(R.string.origin_photo_not_have), false);
                            }
                        }
                    }else {
                        if(activityJump == 0){
                            showToast(PhotoEmbellishActivity.this, 
                                    getString(R.string.loading_wait), false);
                        }
                        else
                        {
                            showToast(PhotoEmbellishActivity.this, 
                                    getString(R.string.not_have_SDcard), false);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume()
    {

        super.onResume();
        // Sets both buttons from position and the history size, then reloads the shown entry. With
        // three entries and position 1, both buttons are enabled.
        if (mHistoryList.size() <= 1)
        {
            prePhoto.setBackgroundResource(R.drawable.drawable_embellish_prephoto_disable);
            nextPhoto.setBackgroundResource(R.drawable.drawable_embellish_nextphoto_disable);
            prePhoto.setClickable(false);
            nextPhoto.setClickable(false);
        }
        else
        {
            if (position == 0)
            {
                prePhoto.setBackgroundResource(R.drawable.drawable_embellish_prephoto_disable);
                nextPhoto.setBackgroundResource(R.drawable.drawable_embellish_nextphoto);
                prePhoto.setClickable(false);
                nextPhoto.setClickable(true);
            }
            else if (position < mHistoryList.size() - 1)
            {
                prePhoto.setBackgroundResource(R.drawable.drawable_embellish_prephoto);
                nextPhoto.setBackgroundResource(R.drawable.drawable_embellish_nextphoto);
                prePhoto.setClickable(true);
                nextPhoto.setClickable(true);
            }
            else
            {
                prePhoto.setBackgroundResource(R.drawable.drawable_embellish_prephoto);
                nextPhoto.setBackgroundResource(R.drawable.drawable_embellish_nextphoto_disable);
                prePhoto.setClickable(true);
                nextPhoto.setClickable(false);
            }
        }
        showBitmap(position);
        // Logs the native heap size in MB; 1048576 is the number of bytes in one MB.
        if (IConstants.DEBUG)
        {
            Log.d("EmbellishPhotoActivity-onResume", 
                    "ID:" + Thread.currentThread().getId() + " Size:" 
                            + Debug.getNativeHeapAllocatedSize() / 1048576.0f + "MB");
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Unregisters the receiver and deletes every history file, both 0.tmp and the editors'
        // results. It then recycles the temp bitmap and clears the lists. The nulled mHistoryList
        // makes a loader that is still running return early.
        super.onDestroy();
        if(bDidRegister){
            unregisterReceiver(mSDReceiver);
            bDidRegister = false;
        }
        //清楚临时文件
        for(String str:mHistoryList){
            File file = new File(str);
            file.delete();
        }
        if(PhotoMgr.getDefault().getTempBitmap() != null){
            PhotoMgr.getDefault().recycle();
        }
        prePhoto = null;
        nextPhoto = null;
        photoPath = null;
        mProgressBar = null;
        mFailList.clear();
        mFailList = null;
        mHistoryList.clear();
        mHistoryList = null;
        mSaveList.clear();
        mSaveList = null;
    }
    
}
