/*
 * Lets the user stick decorative overlay images onto a photo with remote-control keys, then saves
 * the composed picture. onCreate takes the working bitmap from PhotoMgr's temp bitmap and shows it
 * in a ScrawImageView. If a date was passed and no temp bitmap exists yet, it first builds that
 * bitmap from the dated photo. Picking a list item adds a centred HighlightViewScraw, and D-pad
 * keys then move, rotate or scale the overlays depending on moveMode. Menu runs SaveBitmapTask,
 * which composes the overlays into the bitmap. With a date it hands the result to
 * PhotoEmbellishActivity through PhotoMgr; otherwise it writes a JPEG file and returns its path as
 * the activity result.
 */
package com.um.youpai.tv.photoembellish;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.share.LoadingDialog;
import com.um.youpai.tv.ui.HighlightViewBase;
import com.um.youpai.tv.ui.HighlightViewScraw;
import com.um.youpai.tv.ui.ImageViewTouchBase;
import com.um.youpai.tv.ui.ScrawImageView;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;

public class PendantPhotoActivity extends SearchDisabledActivity implements View.OnClickListener,ScrawImageView.onHighlightViewClickEvent {
	
	/**
	 * Thumbnails shown in the list through PendantAdapter, and also looked up by view tag in
	 * onClick(View); index i here pairs with index i of SCRAW_BIG_IMAGE_ID, so both arrays must
	 * keep the same length and order.
	 */
	public static final int[] SCRAW_SMALL_IMAGE_ID = {
		R.drawable.scraw_1,R.drawable.scraw_2,R.drawable.scraw_3,R.drawable.scraw_4,R.drawable.scraw_5,
		R.drawable.scraw_6,R.drawable.scraw_7,R.drawable.scraw_8,R.drawable.scraw_9,R.drawable.scraw_10,
		R.drawable.scraw_11,R.drawable.scraw_12,R.drawable.scraw_13,R.drawable.scraw_14,R.drawable.scraw_15,
		R.drawable.scraw_16,R.drawable.scraw_17
	};

	
	/**
	 * Full-size overlay drawables; the list item-click position indexes straight into this array.
	 */
	private final int[] SCRAW_BIG_IMAGE_ID = {
		R.drawable.scraw_big_1,R.drawable.scraw_big_2,R.drawable.scraw_big_3,R.drawable.scraw_big_4,R.drawable.scraw_big_5,
		R.drawable.scraw_big_6,R.drawable.scraw_big_7,R.drawable.scraw_big_8,R.drawable.scraw_big_9,R.drawable.scraw_big_10,
		R.drawable.scraw_big_11,R.drawable.scraw_big_12,R.drawable.scraw_big_13,R.drawable.scraw_big_14,R.drawable.scraw_big_15,
		R.drawable.scraw_big_16,R.drawable.scraw_big_17	
	};
	
	/**
	 * True means the D-pad moves the focused overlay; false means left/right rotate it and up/down
	 * scale it. Enter toggles this, and adding an overlay resets it to true.
	 */
	private boolean moveMode = true;
	/**
	 * Last selected list index, written by the item-selected listener and read by the list key
	 * listener to decide whether to scroll.
	 */
	private int position;
	
	/**
	 * Corner handle images passed to every overlay's setup; both are loaded from the same resource
	 * near the end of onCreate, before any click can read them.
	 */
	private Drawable mDrawableLeftTop;
	private Drawable mDrawableRightBottom;
	private Bitmap mResultBMP=null;
	/**
	 * Set once a save without a date has started; from then on onClick(View) returns at once so no
	 * overlays are added to a bitmap being composed.
	 */
	private boolean mResponse = false;
	
	/**
	 * Used as the file name of the saved JPEG, so each history position writes its own ".tmp" file
	 * under CAMERA_IMAGE_TMP.
	 */
	private int iHistoryPosition = 0;
	private ScrawImageView imageViewPart;
	public static final String CAMERA_IMAGE_TMP = Environment.getExternalStorageDirectory().toString() + "/UMTmp";
	
	public ListView listView;
	private PendantAdapter pendantAdapter;
	
	private ViewGroup bottom_bar;	//底部按钮提示栏
	private LoadingDialog loadingDialog;
	/**
	 * Stops a second Menu press from starting another SaveBitmapTask while one is running.
	 */
	private boolean isSaving = false;
	
	private ViewGroup mPendantControlLayout;
	
	
	private String date; //取出的日期
	private int pos; // 取图片数组中的第几个
	private Photo[] photos;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pendant_photo);
		
		
		int length = SCRAW_SMALL_IMAGE_ID.length;
		bottom_bar = (ViewGroup)findViewById(R.id.bottom_bar);
		mPendantControlLayout = (ViewGroup) findViewById(R.id.pendant_Control_layout);
		loadingDialog = new LoadingDialog(this);
		
		
		// Requires the launching intent to carry extras; the same "position" key also fills pos
		// below, with 0 as its default.
		iHistoryPosition = getIntent().getExtras().getInt("position");
		date = getIntent().getStringExtra("date"); // 获取该日期
		pos = getIntent().getIntExtra("position", 0);  // 获取位置
		


		// The temp bitmap is only rebuilt when none exists, so a bitmap already held by PhotoMgr
		// (for example earlier edits) is reused as is.
		if (date!=null && PhotoMgr.getDefault().getTempBitmap() == null){
			photos = PhotoMgr.getDefault().getPhotosByDate(date);
			Bitmap bm = photos[pos].get();
			PhotoMgr.getDefault().setTempBitmap(BitmapUtil.createScaledBitmap(bm , 800,600));
		}	
		
		mResultBMP = PhotoMgr.getDefault().getTempBitmap();

		mPendantControlLayout = (ViewGroup)findViewById(R.id.pendant_Control_layout); // 控制条
		iHistoryPosition = getIntent().getExtras().getInt("position");

		// Leaving without saving therefore reports RESULT_CANCELED; only a successful file save
		// replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		
		Resources res = getResources();
		
		listView = (ListView) findViewById(R.id.pendantListView);
		pendantAdapter = new PendantAdapter(this, SCRAW_SMALL_IMAGE_ID);
		listView.setAdapter(pendantAdapter);
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				PendantPhotoActivity.this.position = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The same overlay limit is checked in onClick(View), so neither entry point can
				// exceed ScrawImageView.MAX_VIEW_NUM.
				if(imageViewPart.getHighlightViewNum() >= ScrawImageView.MAX_VIEW_NUM)
				{
					PhotoEmbellishActivity.showToast(PendantPhotoActivity.this, getString(R.string.over_scraw), false);
					return;
				}
				
				moveMode = true;
				bottom_bar.setBackgroundResource(R.drawable.pendment_photo_prompt_edit_move);
				int imgViewWidth = mResultBMP.getWidth();
				int imgViewHeight = mResultBMP.getHeight();
				Rect imageRect = new Rect(0, 0, imgViewWidth, imgViewHeight);
				
				Drawable d = getResources().getDrawable(SCRAW_BIG_IMAGE_ID[position]);
				
				int topMargin = 0;
				int leftMargin = 0;
				
				// The overlay is clamped to the bitmap size and centred: for an 800x600 bitmap and
				// a 300x200 drawable the crop rect is (250, 200, 550, 400); the zero margins leave
				// it unshifted.
				int w = Math.min(d.getIntrinsicWidth(), imgViewWidth);
				int h = Math.min(d.getIntrinsicHeight(), imgViewHeight);
				
				RectF cropRect = new RectF((imgViewWidth + leftMargin - w) / 2 , (imgViewHeight + topMargin - h) / 2, 
										   (imgViewWidth + leftMargin - w) / 2 + w, (imgViewHeight + topMargin - h) / 2 + h);
				
				HighlightViewScraw hv = new HighlightViewScraw(imageViewPart);
				hv.setup(imageViewPart
							.getImageMatrix(), imageRect, cropRect, d,
							 mDrawableLeftTop, mDrawableRightBottom, true);
				imageViewPart.add(hv);
				
				// Hiding the control layout is what lets onKeyDown route D-pad keys to the new
				// overlay instead of the list.
				mPendantControlLayout.setVisibility(View.GONE);
			}
		});
		listView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// Scrolling is done only for items strictly between the first and the last; at
					// either end, and in every case since the method returns false, the ListView
					// still handles the key itself.
					if (position <= 0 || (position + 1 >= pendantAdapter.getCount())) {
						return false;
					}
					listView.smoothScrollToPosition(position - 1);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (position <= 0 || (position + 1 >= pendantAdapter.getCount())) {
						return false;
					}
					listView.smoothScrollToPosition(position + 1);
					break;
				}
				
				return false;
			}
		});
		
		
		imageViewPart = (ScrawImageView) findViewById(R.id.Scraw_PhotoView);
		imageViewPart.setRecycler(new ImageViewTouchBase.Recycler() {
			@Override
			public void recycle(Bitmap b) {
				// The bitmap held by PhotoMgr is shared with other screens, so the view must never
				// recycle it.
				if(b!=null&&(!b.equals(PhotoMgr.getDefault().getTempBitmap())))
				{
					b.recycle();
				}
			}
		});
		imageViewPart.setAdjustViewBounds(true);
		imageViewPart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Shows the working bitmap; overlays are later set up against this view's image matrix.
		imageViewPart.setImageBitmapResetBase(mResultBMP, true);
		imageViewPart.setOnHighlightViewClickEvent(this);
		imageViewPart.setClickable(true);

		mDrawableLeftTop = res.getDrawable(R.drawable.takephoto_origin_background);
		mDrawableRightBottom = res.getDrawable(R.drawable.takephoto_origin_background);
		
		setResult(RESULT_CANCELED);
		
		if(IConstants.DEBUG)Log.d("ScrawActivity", "onCreate AllocatedSize:"+Debug.getNativeHeapAllocatedSize() / (1024.0f*1024.0f)+"MB");
	}
	
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		
		return super.onKeyLongPress(keyCode, event);
	}
	
	
	
	@Override
	protected void onResume() {
		// Each return to the screen restores the plain prompt image, since edit mode may have
		// changed it.
		bottom_bar.setBackgroundResource(R.drawable.pendment_photo_prompt); 
		super.onResume();
	}




	@Override
	public void onClick(View v) {
		// Unlike the list item-click path, this path takes the thumbnail drawable from
		// SCRAW_SMALL_IMAGE_ID, using the Integer stored as the clicked view's tag.
		if (mResponse)return;
		
		switch (v.getId()) {
		
		default:
			
			//最多五张涂鸦
			if (imageViewPart.getHighlightViewNum() >= ScrawImageView.MAX_VIEW_NUM) {
				PhotoEmbellishActivity.showToast(this, getString(R.string.over_scraw), false);
				return;
			}
			

			moveMode = true;

			int imgViewWidth = mResultBMP.getWidth();
			int imgViewHeight = mResultBMP.getHeight();
			Rect imageRect = new Rect(0, 0, imgViewWidth, imgViewHeight);

			Drawable d = getResources().getDrawable(SCRAW_SMALL_IMAGE_ID[(Integer)v.getTag()]);
			
			int topMargin = 0;
			int leftMargin = 0;
			
			int w = Math.min(d.getIntrinsicWidth(), imgViewWidth);
			int h = Math.min(d.getIntrinsicHeight(), imgViewHeight);
			RectF cropRect = new RectF((imgViewWidth + leftMargin - w) / 2 , (imgViewHeight + topMargin - h) / 2,
										(imgViewWidth + leftMargin - w) / 2 + w, (imgViewHeight + topMargin - h) / 2 + h);

			HighlightViewScraw hv = new HighlightViewScraw(imageViewPart);
			hv.setup(imageViewPart
						.getImageMatrix(), imageRect, cropRect, d,
						 mDrawableLeftTop, mDrawableRightBottom, true);
			// The usage count is reported only when the view accepts the overlay.
			if(imageViewPart.add(hv))
			{
				if(IConstants.DATA_REPORT)
				{
				com.um.youpai.tv.utils.DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_Graffiti_UseCnt, 0, null);
				}
			}
			break;

		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSaving = false;
		
		// Overlays are cleared before the view reference is dropped.
		imageViewPart.clear();
		imageViewPart = null;
		
		// After a save, mResultBMP holds the previous temp bitmap, which this branch recycles; the
		// composed bitmap now in PhotoMgr is left alone.
		if(mResultBMP != null && (!mResultBMP.equals(PhotoMgr.getDefault().getTempBitmap())))
		{
			mResultBMP.recycle();
			mResultBMP = null;
		}
		if(IConstants.DEBUG)Log.d("ScrawActivity", "onDestroy AllocatedSize:"+Debug.getNativeHeapAllocatedSize() / (1024.0f*1024.0f)+"MB");
	}

	@Override
	public void onClick(HighlightViewBase viewBase, int eventAction,
			int eventExtra, Object eventObj) {

		// Activating an overlay's top-left handle deletes that overlay; other actions are ignored.
		if(eventAction == HighlightViewBase.GROW_LEFT_TOP)
		{
			imageViewPart.remove((HighlightViewScraw)viewBase);
		}
	}

	@Override
	public void onLongClick(HighlightViewBase viewBase, int eventAction,
			int eventExtra, Object eventObj) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_MENU:
			// With the control layout hidden, the first Menu press only brings the list back, and
			// a second press saves; saving needs at least one overlay, otherwise a toast says
			// nothing changed.
			if(!mPendantControlLayout.isShown())
			{
				bottom_bar.setBackgroundResource(R.drawable.pendment_photo_prompt); 
				mPendantControlLayout.setVisibility(View.VISIBLE);
				return true;
			}
			
			if(!isSaving)
			{
				if(imageViewPart.getHighlightViewNum() >0 )
				{
					isSaving = true;
					loadingDialog.setTextMsg(R.string.handle_wait).show();
					(new SaveBitmapTask()).execute();
				}else{
					PhotoEmbellishActivity.showToast(this, getString(R.string.photo_not_alter), false);
				}
			}
			break;
			
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Enter and D-pad centre switch between move and rotate/scale modes and show the
			// matching prompt.
			moveMode = !moveMode;
			if(moveMode)
			{
				bottom_bar.setBackgroundResource(R.drawable.pendment_photo_prompt_edit_move); 
			}else{
				bottom_bar.setBackgroundResource(R.drawable.pendment_photo_prompt_edit_scale); 
			}
			
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Arrow keys act on overlays only while the list is hidden; while it is shown they
			// fall through to the default handling for list navigation.
			if(!mPendantControlLayout.isShown())
			{
				if(moveMode)
				{
					imageViewPart.setMoveLeft();
				}else{
					imageViewPart.setRotateLeft();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(!mPendantControlLayout.isShown())
			{
				if(moveMode)
				{
					imageViewPart.setMoveRight();
				}else{
					imageViewPart.setRotateRight();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if(!mPendantControlLayout.isShown())
			{
				if(moveMode)
				{
					imageViewPart.setMoveUp();
				}else{
					imageViewPart.setScaleBig();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(!mPendantControlLayout.isShown())
			{
				if(moveMode)
				{
					imageViewPart.setMoveDown();
				}else{
					imageViewPart.setScaleSmall();
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			
			// The first Back press while editing drops overlay focus and shows the list again; a
			// Back with the list already shown reports a cancel and closes the screen.
			if(!mPendantControlLayout.isShown())
			{
				//画面显示提示按钮,并且清除涂鸦框的焦点
				imageViewPart.removeFocus();
				
				bottom_bar.setBackgroundResource(R.drawable.pendment_photo_prompt); 
				mPendantControlLayout.setVisibility(View.VISIBLE);
				return true;
			}
			if(IConstants.DATA_REPORT)
			{
			com.um.youpai.tv.utils.DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_Graffiti_CancelCnt, 0, null);
			}
			finish();
			break;
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Composes the overlays onto the working bitmap off the UI thread. In both paths the composite
	 * is stored as PhotoMgr's temp bitmap and mResultBMP is swapped to the old one, so onDestroy
	 * recycles only the replaced bitmap.
	 */
	class SaveBitmapTask extends AsyncTask<String, Integer, String>{
		
		
		@Override
		protected void onPreExecute() {
			
			
		}

		@Override
		protected String doInBackground(String... params) {
			
			if (date!= null){
				
				// Kept so that after the swap the old temp bitmap ends up in mResultBMP, where
				// onDestroy can recycle it.
				Bitmap temp = PhotoMgr.getDefault().getTempBitmap();
				
				mResultBMP = imageViewPart.getComposeBitmap(mResultBMP);
				PhotoMgr.getDefault().setTempBitmap(mResultBMP);
				mResultBMP = temp;
				
				if(IConstants.DATA_REPORT)
				{
				com.um.youpai.tv.utils.DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_Graffiti_SaveCnt, 0, null);
				}
				
				Intent intent = new Intent();
				// The target activity reads this extra to learn that the overlays were applied.
				intent.putExtra("ACTIVITYJUMP", 1); // 涂鸦生效
				
				intent.setClass(PendantPhotoActivity.this, PhotoEmbellishActivity.class);
				startActivity(intent);
				
		        finish();
				
			}else{
				
				// Without a date the result goes to a file; if the storage check fails nothing is
				// written, the screen stays open and mResponse stays true.
				if(mResultBMP != null && (!mResultBMP.isRecycled()))
				{
					mResponse = true;
					mResultBMP = imageViewPart.getComposeBitmap(mResultBMP);

					if(PhotoEmbellishActivity.checkStorage(PendantPhotoActivity.this))
					{
					
						if(IConstants.DATA_REPORT)
						{
						com.um.youpai.tv.utils.DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_Graffiti_SaveCnt, 0, null);
						}
						
						// The RESULT_OK result and the temp-bitmap swap happen only when the file
						// write succeeds; the screen closes either way once storage was available.
						boolean isOK = BitmapUtil.addImage(CAMERA_IMAGE_TMP, iHistoryPosition+".tmp", mResultBMP, null, Bitmap.CompressFormat.JPEG);
						if(isOK)
						{
							Bitmap temp = PhotoMgr.getDefault().getTempBitmap();
							PhotoMgr.getDefault().setTempBitmap(mResultBMP);
							mResultBMP = temp;
							
							Intent intent = new Intent();
							intent.putExtra("choice_mode", CAMERA_IMAGE_TMP+"/"+iHistoryPosition+".tmp");
							setResult(RESULT_OK,intent);
						}
						finish();
					}
				}
			}
	        
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * doInBackground always returns null, so the dialog is closed here after every path, on
		 * the UI thread.
		 */
		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			
		}
		
	}
}
