/*
 * Shows a collage screen for the picture paths passed in the launching intent, lets the user pick
 * a template from a side list, and saves or shares the result as a JPEG. onCreate picks the
 * template drawable set by picture count. onWindowFocusChanged builds the PuzzleListViewAdapter
 * and posts initRunnable, which binds the list and then hides the progress bar through
 * MSG_LOAD_IMG. The menu key opens a dialog whose callbacks set isShare and call saveOrShareImg,
 * which posts savePicRunnable on mHandler. That runnable writes either a stacked column or the
 * single template view, and reports back with a message that the handler turns into a toast or a
 * ShareActivity launch.
 */
package com.um.youpai.tv.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.um.youpai.tv.R;
import com.um.youpai.tv.photoembellish.PendantAdapter;
import com.um.youpai.tv.share.LoadingDialog;
import com.um.youpai.tv.share.PuzzleShareDialog;
import com.um.youpai.tv.share.ShareActivity;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PuzzleActivity extends Activity {
	/**
	 * Intent extra key for the ArrayList<String> of picture paths read in initData.
	 */
	public static final String KEY_SELECT_PICS = "key_select_pics";
	private ArrayList<String> selectPicList;
	private PuzzleListViewAdapter puzzleAdapter = null;
	private ListView listViewPuzzle;

	/**
	 * Output size given to PuzzleView.getPuzzleBitmap when the single template view is saved.
	 */
	private final int PUZZLE_PHOTO_WIDTH = 1280;
	private final int PUZZLE_PHOTO_HIGHT = 800;
	// 海报每张图片宽度
	private final int LINK_PHOTO_WIDTH = 600;
	/**
	 * Height bound for decoding each picture of the stacked column; the column width is always
	 * LINK_PHOTO_WIDTH.
	 */
	private final int LINK_PHOTO_HIGHT = 400;

	/**
	 * SAVE_FAIL and SAVE_SUCCESS travel in Message.arg1 from the save methods to mHandler.
	 */
	private final int SAVE_FAIL = 0;

	/**
	 * 10 * 1024 * 1024 = 10485760; when Util.getAvailableStore() is below this, the save is
	 * refused with a toast.
	 */
	private final int MIN_AVAIL_SIZE = 10 * 1024 * 1024;
	// 默认的屏幕宽度

	public static int SCREENW = 800;
	// 消息机制的消息类型
	private final int MSG_LOAD_IMG = 0x01;
	// 裁剪图片保存消息
	private final int MSG_SAVE_IMG = 0x02;
	// 裁剪图片分享消息
	private final int MSG_SHARE_IMG = 0x03;
	/**
	 * Set by the menu dialog callbacks before saveOrShareImg; it chooses MSG_SHARE_IMG (with the
	 * file path in obj) or MSG_SAVE_IMG.
	 */
	private boolean isShare = false;
	private final static int SAVE_SUCCESS = 1;

	private final static String FORMAT_JPG = ".jpg";
	private LoadingDialog loadingDialog = null;

	private ProgressBar progressBar;
	/**
	 * Picked in initData by picture count; a count outside 2..9 hits the default branch and leaves
	 * it null.
	 */
	private int[] templateResIds; // 模板彩色索引资源
	/**
	 * Each set ends with puzzle_all; a click position in the template list is passed unchanged to
	 * puzzleAdapter.setIndex.
	 */
	private final int[] PUZZLE_2_ID = { R.drawable.puzzle_2_1, R.drawable.puzzle_2_2, R.drawable.puzzle_2_3,
			R.drawable.puzzle_2_4, R.drawable.puzzle_all };
	private final int[] PUZZLE_3_ID = { R.drawable.puzzle_3_1, R.drawable.puzzle_3_2, R.drawable.puzzle_3_3,
			R.drawable.puzzle_all };
	private final int[] PUZZLE_4_ID = { R.drawable.puzzle_4_1, R.drawable.puzzle_4_2, R.drawable.puzzle_4_3,
			R.drawable.puzzle_4_4, R.drawable.puzzle_all };
	private final int[] PUZZLE_5_ID = { R.drawable.puzzle_5_1, R.drawable.puzzle_5_2, R.drawable.puzzle_5_3,
			R.drawable.puzzle_5_4, R.drawable.puzzle_all };
	private final int[] PUZZLE_6_ID = { R.drawable.puzzle_6_1, R.drawable.puzzle_6_2, R.drawable.puzzle_6_3,
			R.drawable.puzzle_6_4, R.drawable.puzzle_6_5, R.drawable.puzzle_all };
	private final int[] PUZZLE_7_ID = { R.drawable.puzzle_7_1, R.drawable.puzzle_7_2, R.drawable.puzzle_7_3,
			R.drawable.puzzle_all };
	private final int[] PUZZLE_8_ID = { R.drawable.puzzle_8_1, R.drawable.puzzle_8_2, R.drawable.puzzle_8_3,
			R.drawable.puzzle_8_4, R.drawable.puzzle_8_5, R.drawable.puzzle_8_6, R.drawable.puzzle_all };
	private final int[] PUZZLE_9_ID = { R.drawable.puzzle_9_1, R.drawable.puzzle_9_2, R.drawable.puzzle_9_3,
			R.drawable.puzzle_9_4, R.drawable.puzzle_9_5, R.drawable.puzzle_all, };

	// 模板使用数据上报
	private int[] reportUseCounts;
	/**
	 * Last template position clicked, starting at 0; it indexes reportUseCounts when a save is
	 * reported.
	 */
	private int lastPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle);
		initData();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 数据的初始化
	 */
	public void initData() {
		selectPicList = getIntent().getStringArrayListExtra(KEY_SELECT_PICS);
		for (int i = 0; i < selectPicList.size(); i++) {
			Log.i("PuzzleActivity", "pic path " + i + " " + selectPicList.get(i));
		}
		// The picture count picks the template set, e.g. 3 pictures give PUZZLE_3_ID with four
		// entries.
		switch (selectPicList.size()) {
		case 2:
			templateResIds = PUZZLE_2_ID;
			break;
		case 3:
			templateResIds = PUZZLE_3_ID;
			break;
		case 4:
			templateResIds = PUZZLE_4_ID;
			break;
		case 5:
			templateResIds = PUZZLE_5_ID;
			break;
		case 6:
			templateResIds = PUZZLE_6_ID;
			break;
		case 7:
			templateResIds = PUZZLE_7_ID;
			break;
		case 8:
			templateResIds = PUZZLE_8_ID;
			break;
		case 9:
			templateResIds = PUZZLE_9_ID;
			break;

		default:
			break;
		}
		if (IConstants.DATA_REPORT) {

			// Rows are indexed by count minus 2, so 2 pictures use row 0 and 9 pictures use row 7.
			reportUseCounts = DataReport.Puzzle_type[selectPicList.size() - 2];
		}
	}

	/**
	 * 界面控件的初始化
	 */
	public void initView() {
		listViewPuzzle = (ListView) findViewById(R.id.listview_puzzle);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);
		ListView listViewTemplate = (ListView) findViewById(R.id.list_template);
		PendantAdapter adapter = new PendantAdapter(this, templateResIds);
		listViewTemplate.setAdapter(adapter);
		listViewTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click on the current template is ignored; lastPosition changes only when the
				// template really changes.
				if (position != puzzleAdapter.getCurrentIndex()) {
					puzzleAdapter.setIndex(position);
					lastPosition = position;
				}

			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The adapter is built once, but every focus change, gained or lost, reposts initRunnable,
		// which reinitialises and rebinds it, and shows the progress bar until MSG_LOAD_IMG hides
		// it.
		if (puzzleAdapter == null) {
			puzzleAdapter = new PuzzleListViewAdapter(getApplicationContext(), selectPicList, listViewPuzzle,
					templateResIds);
		}
		mHandler.post(initRunnable);
		progressBar.setVisibility(View.VISIBLE);

	}

	/**
	 * 保存或者分享裁剪后的图片
	 */
	private void saveOrShareImg() {
		// Checks run in order: storage mounted, then free space; only when both pass is the save
		// reported and posted.
		if (!hasStorage()) {
			Toast.makeText(this, "current is not sdcard", Toast.LENGTH_LONG).show();
		} else if (Util.getAvailableStore() < MIN_AVAIL_SIZE) {
			Toast.makeText(this, R.string.not_enough_space, Toast.LENGTH_SHORT).show();
		} else {
			// 开始保存单次裁图请求
			if (IConstants.DATA_REPORT) {
				// Counts this save against the template last clicked in the side list.
				DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_PuzzlesSaveCnt,
						reportUseCounts[lastPosition], null);

			}
			// The runnable runs after this method returns, so the loading dialog is already up
			// when saving starts.
			mHandler.post(savePicRunnable);
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			loadingDialog.setTextMsg(R.string.msg_saving);
			loadingDialog.show();
		}
	}

	private void savePuzzleImage() {
		// Assumes the first list row is a LinearLayout whose first child is the PuzzleView.
		PuzzleView puzzleView = (PuzzleView) ((LinearLayout) listViewPuzzle.getChildAt(0)).getChildAt(0);
		// Renders the current template at 1280x800, independent of the on-screen size.
		Bitmap puzzleBitmap = puzzleView.getPuzzleBitmap(puzzleAdapter.getCurrentIndex(), PUZZLE_PHOTO_WIDTH,
				PUZZLE_PHOTO_HIGHT);
		// The file name is the current time in the resource format; a share message carries this
		// path, not the returned one.
		String path = IConstants.DIR_CAMERA_IMAGE_CAPTURE + File.separator + createName() + FORMAT_JPG;
		String picPath = BitmapUtil.saveBitmap(puzzleBitmap, path);
		Message msg = new Message();
		if (isShare) {
			msg.what = MSG_SHARE_IMG;
			msg.obj = path;
		} else {
			msg.what = MSG_SAVE_IMG;
		}
		// BitmapUtil.saveBitmap's return value decides the result: null is reported as SAVE_FAIL.
		if (picPath == null) {
			msg.arg1 = SAVE_FAIL;
		} else {
			msg.arg1 = SAVE_SUCCESS;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Stacks every readable picture into one 600-wide column, with 5 px gaps. Each height is scaled for
	 * width 600, keeping its aspect ratio. For 600x400 and 400x600 sources: rects y 5..405 and
	 * 415..1315, final height 1320.
	 */
	private void saveLinkImage() {
		Bitmap[] targerBitmaps = new Bitmap[selectPicList.size()];
		Rect[] dstRects = new Rect[selectPicList.size()];
		// 保存
		int resultHight = 0;
		int space = 5;
		for (int i = 0; i < selectPicList.size(); i++) {
			// 原始数据bitmap
			Bitmap bitmapTemp = null;
			try {
				// Decoding is bounded by 600x400; an exception is printed and leaves bitmapTemp
				// null, so the picture is skipped.
				bitmapTemp = BitmapUtil.createFromLocal(this, selectPicList.get(i), LINK_PHOTO_WIDTH, LINK_PHOTO_HIGHT,
						null);
			} catch (URISyntaxException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// 读不出的图片不放进海报
			if (bitmapTemp == null)
				continue;
			targerBitmaps[i] = bitmapTemp;
			resultHight += space;
			// Height for a 600-wide column keeping aspect ratio, e.g. a 400x600 source gives
			// 600/400*600 = 900.
			int bitmapHight = (int) (bitmapTemp.getHeight() / (float) bitmapTemp.getWidth() * LINK_PHOTO_WIDTH);
			Log.i("PUZZLEACTIVITY", "bit width=" + bitmapTemp.getWidth() + " bit hight=" + bitmapTemp.getHeight());
			// Left edge is 5 and right edge 600, so each picture is drawn 595 px wide.
			dstRects[i] = new Rect(space, resultHight, LINK_PHOTO_WIDTH, resultHight + bitmapHight);
			resultHight += (bitmapHight + space);
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Log.i("PUZZLEACTIVITY", "the last hight =" + resultHight);
		// 一张都读不出：保存失败
		if (resultHight == 0) {
			// Failure message with arg1 SAVE_FAIL and no obj; the share branch reads the null path
			// but only uses it on success.
			mHandler.sendMessage(mHandler.obtainMessage(isShare ? MSG_SHARE_IMG : MSG_SAVE_IMG, SAVE_FAIL, 0));
			return;
		}
		// RGB_565 has no alpha, so the canvas is filled white first and the gaps between pictures
		// show white.
		Bitmap resultBitmap = Bitmap.createBitmap(LINK_PHOTO_WIDTH, resultHight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(resultBitmap);
		paint.setColor(Color.WHITE);
		canvas.drawRect(new Rect(0, 0, LINK_PHOTO_WIDTH, resultHight), paint);
		// Reused for each picture: left and top stay 0 and right and bottom are set per bitmap, so
		// the whole bitmap is drawn.
		Rect src = new Rect(0, 0, 0, 0);
		for (int i = 0; i < selectPicList.size(); i++) {
			if (targerBitmaps[i] == null)
				continue;
			src.right = targerBitmaps[i].getWidth();
			src.bottom = targerBitmaps[i].getHeight();
			canvas.drawBitmap(targerBitmaps[i], src, dstRects[i], paint);
		}

		String path = IConstants.DIR_CAMERA_IMAGE_CAPTURE + File.separator + createName() + FORMAT_JPG;
		String picPath = BitmapUtil.saveBitmap(resultBitmap, path);
		Message msg = new Message();
		if (isShare) {
			msg.what = MSG_SHARE_IMG;
			msg.obj = path;
		} else {
			msg.what = MSG_SAVE_IMG;
		}
		if (picPath == null) {
			msg.arg1 = SAVE_FAIL;
		} else {
			msg.arg1 = SAVE_SUCCESS;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 保存bitmap
	 * 
	 * @param bitmap
	 * @param path
	 * @return
	 */
	public static String saveBitmap(Bitmap bitmap, String path) {
		// Returns path on success, or null when an argument is null or writing throws IOException;
		// the image is written as JPEG at quality 50.
		if (path == null || bitmap == null) {
			path = null;
		} else {

			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
				bos.flush();
				bos.close();

			} catch (IOException e) {

				path = null;
				e.printStackTrace();
			}
		}
		return path;

	}

	/**
	 * 检测是否有SDCard
	 * 
	 * @return
	 */
	private boolean hasStorage() {
		// Only MEDIA_MOUNTED counts; a read-only card is treated as no storage.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * 时间格式化输出，将其做为保存文件时的文件名
	 * 
	 * @return String
	 */
	private String createName() {
		Date date = new Date(System.currentTimeMillis());
		// The pattern comes from a string resource, so the file name format follows the app's
		// locale resources.
		SimpleDateFormat dateFormat = new SimpleDateFormat(this.getString(R.string.image_file_name_format));
		return dateFormat.format(date);
	}

	/**
	 * 初始化齐图片框的runnable
	 */
	private Runnable initRunnable = new Runnable() {

		@Override
		public void run() {
			// init must run before setAdapter; the MSG_LOAD_IMG sent afterwards hides the progress
			// bar.
			puzzleAdapter.init();
			listViewPuzzle.setAdapter(puzzleAdapter);
			mHandler.sendEmptyMessage(MSG_LOAD_IMG);
		}
	};
	/**
	 * 保存拼接图片
	 */
	Runnable savePicRunnable = new Runnable() {

		@Override
		public void run() {
			// saveBitmap makes no folder: the camera folder may not exist yet
			new File(IConstants.DIR_CAMERA_IMAGE_CAPTURE).mkdirs();
			// More than one adapter row means the stacked column; one row means the template view.
			if (puzzleAdapter.getCount() > 1) {// 大于1，则为拼列图
				saveLinkImage();
			} else {
				savePuzzleImage();
			}
		}
	};

	/**
	 * 异步消息机制的Handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_IMG: // 加载添加图片的情况
				progressBar.setVisibility(View.INVISIBLE);

				break;
			case MSG_SHARE_IMG:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Set only for share messages; the path is parsed into a Uri and passed under
				// "share_pic_path".
				String path = (String) msg.obj;
				if (msg.arg1 == SAVE_SUCCESS) {
					Intent intent = new Intent(PuzzleActivity.this, ShareActivity.class);
					Uri uri = Uri.parse(path);
					intent.putExtra("share_pic_path", uri);
					startActivity(intent);
				} else if (msg.arg1 == SAVE_FAIL) {
					Toast.makeText(PuzzleActivity.this, "保存失败", Toast.LENGTH_LONG).show();

				}
				break;
			case MSG_SAVE_IMG:
				// 提示保存结果
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (msg.arg1 == SAVE_SUCCESS) {
					Toast.makeText(PuzzleActivity.this, "保存成功", Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == SAVE_FAIL) {
					Toast.makeText(PuzzleActivity.this, "保存失败", Toast.LENGTH_LONG).show();

				}
				break;
			default:
				break;

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key opens the save/share dialog; its two callbacks differ only in the isShare
		// value.
		case KeyEvent.KEYCODE_MENU:
			PuzzleShareDialog puzzleShareDialog = new PuzzleShareDialog(this, new PuzzleShareDialog.OnSaveCallback() {

				@Override
				public void onSave() {
					isShare = false;
					saveOrShareImg();
				}
			}, new PuzzleShareDialog.OnShareCallback() {

				@Override
				public void onShare() {
					isShare = true;
					saveOrShareImg();
				}
			});
			puzzleShareDialog.show();
			break;

		default:
			break;
		}
		// The super result is returned, so the menu key is not marked as consumed here.
		return super.onKeyDown(keyCode, event);
	}

}
