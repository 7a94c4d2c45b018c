/*
 * Lets the user post a picture received in the launching intent, with optional text, to the social
 * platforms they tick, then shows progress for each platform and offers a retry for any that fail.
 * onCreate resolves the image path on a background thread and restores each platform checkbox from
 * its stored selection and current authorization. sendWeibo checks the network, the text and the
 * topic count, builds one shared bundle and passes the chosen platform ids to
 * ClientShareOptimizedHandler. That handler queues one network message per platform and maps each
 * task token back to its platform, so callbacks can update ShareProgressDialog on the main thread.
 * The last callback reports the successes and saves a timeline entry.
 */
package com.um.youpai.tv.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.open.share.OpenManager;
import com.open.share.interfaces.IResponse;
import com.open.share.net.AbstractRunnable;
import com.open.share.net.NetPool;
import com.open.share.net.OpenResponse;
import com.open.share.sina.SinaShareImpl;
import com.open.share.tencent.TenShareImpl;
import com.open.share.utils.DateUtil;
import com.open.share.utils.FileUtil;
import com.open.share.utils.NetUtil;
import com.um.core.Config;
import com.um.http.OutPacket;
import com.um.youpai.net.YouPaiManager;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.net.packet.BaseInPacket;
import com.um.youpai.tv.MoreActivity;
import com.um.youpai.tv.R;
import com.um.youpai.tv.more.view.SpUtil;
import com.um.youpai.tv.timeline.BaseActivity;
import com.um.youpai.tv.timeline.TimelineActivity;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity {

	private static final int INDEX_QQZONE = 3;
	private static final int INDEX_SINA = 0;
	private static final int INDEX_RENREN = 2;
	private static final int INDEX_TENCENT = 1;
	/**
	 * The values of shareState, set in the progress dialog.
	 */
	private static final int SHARE_STATE_HASFAIL = 2;
	private static final int SHARE_STATE_SUCCESS = 1;
	private static final int SHARE_STATE_SHARING = 0;
	/**
	 * Enforced by the LengthFilter in initView and shown as the "count/140" counter in
	 * limitPrompt.
	 */
	private final int INPUT_MAX_LENGTH = 140;
	private final String TAG_TOPIC = "##";
	/**
	 * No shown code changes these from "0.0"; sendWeibo copies them into the bundle as
	 * bundle_key_latitude and bundle_key_longitude.
	 */
	private String latitude = "0.0";
	private String longitude = "0.0";

	private CheckBox boxSina;
	private CheckBox boxTencent;
	private CheckBox boxRenren;
	private CheckBox boxQQZone;

	/**
	 * Stays empty until the background thread in initData resolves it; sendWeibo sends it as
	 * bundle_key_imgpath.
	 */
	private String extraImgPath = "";
	/**
	 * Path returned by BitmapUtil.getShareImage; onDestroy deletes this file.
	 */
	private String tmpImgPath;
	private Button btnSend;
	private EditText editInput;
	private ImageView previewPhoto;
	private TextView limitPrompt;
	/**
	 * Used by saveTimeLine to submit the timeline entry.
	 */
	private YouPaiManager apiManager = new YouPaiManager(null, this);

	/**
	 * Filled in the order 1, 2, 5, 3, one entry for each platform whose "<id>_isShow" preference
	 * is true; a missing preference counts as true.
	 */
	private ArrayList<Integer> openList = new ArrayList<Integer>();
	
	
	private Handler handler = new Handler();
	private ShareProgressDialog mProDialog;

	private Bundle shareBundle;
	/**
	 * Starts as SHARING; setResult switches it to HASFAIL when a round ends with failures, and the
	 * dialog's ENTER key only retries in that state.
	 */
	private int shareState = SHARE_STATE_SHARING;
	/**
	 * Platform ids that failed in the current round; sendWeibo clears it before a new send and the
	 * dialog clears it before a retry.
	 */
	private List<Integer> shareFails = new ArrayList<Integer>();
	/**
	 * Preview bitmap decoded on the background thread; recycled in onDestroy.
	 */
	private Bitmap tmpBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,// 去除标题\状态栏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.activity_share);
		// When no account is logged in, a login prompt is shown, but the rest of the screen is
		// still set up.
		checkAccountStatus();
		// The preview bitmap is set through handler.post, which runs after onCreate returns and so
		// after previewPhoto is assigned.
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reInit(7);
		Log.i("ShareActivity", "onResume:set rc display");
	}

	@Override
	protected void onDestroy() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.deleteFile(tmpImgPath);
				if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
					tmpBitmap.recycle();
				}
				tmpBitmap = null;
			}
		}).start();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resolves the image path and builds the preview on a worker thread, so a large decode does
	 * not block the UI, while the platform list is filled on the calling thread.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = getIntent();
					if (intent.hasExtra(IConstants.KEY_INTENT_SHARE_PIC_PATH)) {
						Uri uri = (Uri) intent.getExtras().get(IConstants.KEY_INTENT_SHARE_PIC_PATH);
						extraImgPath = uri.toString();

						Log.i("ShareActivity", "imgpath=" + extraImgPath);

						if (extraImgPath.startsWith("content://")) {
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor mCursor = managedQuery(uri, proj, null, null, null);
							if (mCursor != null) {
								int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								mCursor.moveToFirst();
								extraImgPath = mCursor.getString(column_index);
							}
						}
						if (extraImgPath.startsWith("file://")) {
							extraImgPath = extraImgPath.replaceFirst("file://", "");
						}
					}

					if (TextUtils.isEmpty(extraImgPath)) {
						finish();
					}

					// The compressed temporary copy and the preview bitmap are both built from the
					// resolved path; the OutOfMemoryError catch below keeps a failed decode from
					// ending the app, and the preview then stays empty.
					tmpImgPath = BitmapUtil.getShareImage(extraImgPath, 100 * 1024L, 480, 640);
					tmpBitmap = BitmapUtil.getBitmap(extraImgPath);
					// ImageView calls must run on the main thread, so the bitmap is handed over
					// through handler instead of being set here.
					handler.post(new Runnable() {
						@Override
						public void run() {
							previewPhoto.setImageBitmap(tmpBitmap);
						}
					});
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}).start();

		// 添加配置项
		boolean isAdd = SpUtil.getBoolean("openshare_setting_dynamic", "1_isShow", true);
		if (isAdd) {
			openList.add(1);
		}
		if (SpUtil.getBoolean("openshare_setting_dynamic", "2_isShow", true)) {
			openList.add(2);
		}

		if (SpUtil.getBoolean("openshare_setting_dynamic", "5_isShow", true)) {
			openList.add(5);
		}
		if (SpUtil.getBoolean("openshare_setting_dynamic", "3_isShow", true)) {
			openList.add(3);
		}
	}

	private void initView() {
		btnSend = (Button) findViewById(R.id.share_btn_send);
		editInput = (EditText) findViewById(R.id.share_edit_input);
		previewPhoto = (ImageView) findViewById(R.id.share_img_photo);
		limitPrompt = (TextView) findViewById(R.id.share_alert_info);
		Log.i("ShareActivity", "imageview width=" + previewPhoto.getWidth() + " height=" + previewPhoto.getHeight());

		boxSina = (CheckBox) findViewById(R.id.checbox_sina);
		initCheckBox(boxSina, 1);

		boxTencent = (CheckBox) findViewById(R.id.checbox_tencent);
		initCheckBox(boxTencent, 2);

		boxRenren = (CheckBox) findViewById(R.id.checbox_renren);
		initCheckBox(boxRenren, 5);

		boxQQZone = (CheckBox) findViewById(R.id.checbox_qqzoom);
		initCheckBox(boxQQZone, 3);

		// Edittext限制最大字符个数
		editInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(INPUT_MAX_LENGTH) });

		// Posted so it runs after the layout is set: puts the cursor at the start of the text and
		// shows the initial count, for example "0/140" for empty text.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Selection.setSelection(editInput.getText(), 0);
				limitPrompt.setText(String.valueOf(editInput.getText().length()) + "/" + INPUT_MAX_LENGTH);
			}
		});
	}

	/**
	 * A box starts checked only when the user chose that platform before and OpenManager still
	 * reports its authorization as valid. The listener is attached after setChecked, so restoring
	 * the state neither writes the preference nor starts an authorization.
	 */
	private void initCheckBox(CheckBox checkBox, int addressId) {
		boolean isChecked = false;
		// addressId is the box's own platform id (1, 2, 5 or 3), as getChecked and reInit map them.
		boolean isSelect = SpUtil.getBoolean("openshare_setting", addressId + "_isSelected", false);
		if (isSelect) {
			isChecked = OpenManager.getInstance().isValid(addressId, this);
		}

		checkBox.setChecked(isChecked);
		checkBox.setTag(addressId);
		checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

	}

	private void initListener() {
		btnSend.setOnClickListener(mOnClickListener);
		previewPhoto.setOnClickListener(mOnClickListener);
		editInput.addTextChangedListener(mTextWatcher);
	}

	private void checkAccountStatus() {
		if (Config.getUser().getAccount() == null) {
			showRegister();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK fails, and so does a returned intent whose authResult
		// extra is false; an OK result with no intent goes on as a success.
		if (resultCode != RESULT_OK || ((data != null) && !data.getBooleanExtra("authResult", false))) {
			showToast(R.string.share_bind_fail, true);
			return;
		}

		// The request code is read as the platform id: for each of 3, 1, 5 and 2 the selection is
		// stored, the box is refreshed from the new authorization, follow is tried and the token
		// info is uploaded.
		if (requestCode == 3) {
			SpUtil.putBoolean("openshare_setting", "3_isSelected", true);
			reInit(3);
			follow(3);
			uploadTokenInfo(3);
		} else if (requestCode == 1) {
			SpUtil.putBoolean("openshare_setting", "1_isSelected", true);
			reInit(1);
			follow(1);
			uploadTokenInfo(1);
		} else if (requestCode == 5) {
			SpUtil.putBoolean("openshare_setting", "5_isSelected", true);
			reInit(5);
			follow(5);
			uploadTokenInfo(5);
		} else if (requestCode == 2) {
			SpUtil.putBoolean("openshare_setting", "2_isSelected", true);
			reInit(2);
			follow(2);
			uploadTokenInfo(2);
		}
	}

	/**
	 * Only platforms 1 and 2 have a follow step, and each runs only when its "<id>_isFollow"
	 * dynamic setting is true; other ids do nothing.
	 */
	private void follow(int openType) {
		if (openType == 1) {
			boolean isFollow = SpUtil.getBoolean("openshare_setting_dynamic", "1_isFollow", false);
			if (isFollow) {
				Bundle bundle = new Bundle();
				bundle.putString("bundle_key_uid", "1234567890");
				OpenManager.getInstance().friendShipCreate(1, bundle, this, null);
			}
		} else if (openType == 2) {
			boolean isFollow = SpUtil.getBoolean("openshare_setting_dynamic", "2_isFollow", false);
			if (isFollow) {
				Bundle bundle = new Bundle();
				bundle.putString("bundle_key_uid", "exampleaccount");
				OpenManager.getInstance().friendShipCreate(2, bundle, this, null);
			}

		}
	}

	private void uploadTokenInfo(int openType) {
		// Sends nothing unless the "<type>_isBind" dynamic setting is true and an account is
		// logged in.
		boolean isBind = SpUtil.getBoolean("openshare_setting_dynamic", openType + "_isBind", false);
		if (isBind && (Config.getUser().getAccount() != null)) {
			new YouPaiManager(null, this).SaveWeiboInfo(Config.getUser().getAccount().getUMNO(), openType, 0, null);
		}
	}

	/**
	 * Offers login; confirming opens MoreActivity with the ISVAL extra set to true.
	 */
	private void showRegister() {
		SimpleDialog simpleDialog = new SimpleDialog(this, R.string.about, R.string.share_login_content,
				R.string.share_dislogin_info, R.string.share_login_info, new SimpleDialog.OnEnterCallback() {
					@Override
					public void onEnter() {
						Intent intent = new Intent(ShareActivity.this, MoreActivity.class);
						intent.putExtra("ISVAL", true);
						startActivity(intent);
					}
				}, null);
		simpleDialog.show();
	}

	/**
	 * Shown only to a logged-in user; confirming opens the timeline.
	 */
	private void showShared() {
		if (Config.getUser().getAccount() != null) {
			SimpleDialog simpleDialog = new SimpleDialog(this, R.string.about, R.string.share_success_content,
					R.string.share_continue, R.string.share_myfusion, new SimpleDialog.OnEnterCallback() {
						@Override
						public void onEnter() {
							Intent intent = new Intent(ShareActivity.this, TimelineActivity.class);
							startActivity(intent);
						}
					}, null);
			simpleDialog.show();
		}
	}

	/**
	 * 记录选中项
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int tag = (Integer) buttonView.getTag();
			if (tag != 7 && !OpenManager.getInstance().isValid(tag, ShareActivity.this)
					&& isChecked) {
				// 未授权时取消勾选并发起授权
				buttonView.setChecked(false);
				OpenManager.getInstance().authorize(tag, ShareActivity.this);
			} else {
				SpUtil.putBoolean("openshare_setting", tag + "_isSelected", isChecked);
			}
		}
	};

	/**
	 * Maps a platform id to its box: 1 Sina, 2 Tencent, 3 QQ Zone, 5 Renren; any other id returns
	 * false.
	 */
	private boolean getChecked(int destType) {
		Log.i("ShareAct", "getcheck desttype = " + destType);
		boolean isCheck = false;
		switch (destType) {
		case 1:
			isCheck = boxSina.isChecked();
			break;
		case 2:
			isCheck = boxTencent.isChecked();
			break;
		case 3:
			isCheck = boxQQZone.isChecked();
			break;
		case 5:
			isCheck = boxRenren.isChecked();
			break;
		default:
			break;
		}
		return isCheck;
	}

	/**
	 * Sets the box for the given id from the current authorization state alone; ids outside 1, 2,
	 * 3 and 5 change nothing.
	 */
	private void reInit(int destType) {
		Log.i("ShareAct", "reinit desttype = " + destType);
		switch (destType) {

		case 1:
			boxSina.setChecked(OpenManager.getInstance().isValid(destType, this));
			break;
		case 2:
			boxTencent.setChecked(OpenManager.getInstance().isValid(destType, this));
			break;
		case 3:
			boxQQZone.setChecked(OpenManager.getInstance().isValid(destType, this));
			break;
		case 5:
			boxRenren.setChecked(OpenManager.getInstance().isValid(destType, this));
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param str
	 * @param fromIndex
	 * @return 在指定位置之后找到的话题（两个标记之间的内容，含标记）
	 */
	private ArrayList<String> checkTopicCount(String str, int fromIndex) {
		// Each topic needs at least one character between two '#' marks, because the closing
		// search starts two characters past the opening mark. For "#ab# #cd#" it returns "#ab#"
		// and "#cd#"; for "##" it returns nothing; for "#a#b#" it returns only "#a#", because the
		// search then resumes after the mark that closed the first topic.
		ArrayList<String> ret = new ArrayList<String>(2);
		String Tag = "#";
		int gapLength = 1;

		int startIndex = fromIndex;
		int endIndex = fromIndex;
		while ((startIndex != -1 && endIndex != -1)) {// 处理完毕
			startIndex = str.indexOf(Tag, startIndex);

			endIndex = str.indexOf(Tag, startIndex + Tag.length() + gapLength);

			if ((startIndex == -1) || (endIndex == -1)) {
				break;
			}

			System.out.println("startIndex:" + startIndex + "endIndex:" + endIndex);
			System.out.println("substring:" + str.substring(startIndex, endIndex + Tag.length()));

			ret.add(str.substring(startIndex, endIndex + Tag.length()));
			// Searching resumes just past the closing mark, so one '#' never both closes one topic
			// and opens the next.
			startIndex = endIndex + Tag.length();
			endIndex = startIndex + Tag.length() + gapLength;
		}

		return ret;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the length from editInput and not from s; both hold the same text here.
			limitPrompt.setText(String.valueOf(editInput.getText().length()) + "/" + INPUT_MAX_LENGTH);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_btn_send:
				sendWeibo();
				break;
			}
		}
	};

	/**
	 * Checks run in this order: network, then empty text (replaced by a date-stamped default
	 * string), then a limit of two topics, then at least one ticked platform. Each failure shows a
	 * toast and sends nothing.
	 */
	private void sendWeibo() {
		if (!NetUtil.isNetAvailable()) {
			showToast(R.string.detect_internet, true);
			return;
		}

		String shareTextContent = editInput.getText().toString();

		if (TextUtils.isEmpty(shareTextContent)) {
			shareTextContent = DateUtil.getStringTime(System.currentTimeMillis(),
					getString(R.string.share_default_status));
		}

		int count = checkTopicCount(shareTextContent, 0).size();

		if (count > 2) {
			showToast(R.string.act_shareactviity_topiclimit, true);
			return;
		}

		// Destinations are collected in the order 3, 5, 2, 1; the dialog rows follow this order
		// and the first row is highlighted first.
		ArrayList<Integer> dests = new ArrayList<Integer>();
		shareFails.clear();

		boolean isQZ = getChecked(3);
		if (isQZ) {
			dests.add(3);
		}
		boolean isRR = getChecked(5);
		if (isRR) {
			dests.add(5);
		}
		boolean isTX = getChecked(2);
		if (isTX) {
			dests.add(2);
		}
		boolean isSina = getChecked(1);
		if (isSina) {
			dests.add(1);
		}

		if (dests.size() <= 0) {
			showToast(R.string.act_shareactviity_open_noselected, true);
			return;
		}

		mProDialog = new ShareProgressDialog(this, dests);
		mProDialog.show();

		// A new bundle is built for each send, so a picture URL that a previous round stored in
		// the bundle under bundle_key_picurl is not carried over; a retry of the same round reuses
		// this bundle.
		shareBundle = new Bundle();
		shareBundle.putString("bundle_key_text", shareTextContent);
		shareBundle.putString("bundle_key_imgpath", extraImgPath);
		shareBundle.putString("bundle_key_latitude", latitude != null ? latitude : "0.0");
		shareBundle.putString("bundle_key_longitude", longitude != null ? longitude : "0.0");
		// Drops any network messages still queued from an earlier send before queuing the new
		// ones.
		NetPool.getInstance().cancelAllMsg();

		new ClientShareOptimizedHandler(dests, shareBundle).handle();
	}

	/**
	 * With an account, the id returned by SaveTimeLine is appended to taskList. Without one, the
	 * listener gets onNetError with code -1 straight away and no request is made.
	 */
	private void saveTimeLine(ArrayList<Integer> taskList, ArrayList<Integer> successList, Bundle mBundle,
			YoupiUICallBack.SimpleYouPaiUICallBack listener) {
		if (Config.getUser().getAccount() != null) {
			int taskId = apiManager.SaveTimeLine(Config.getUser().getAccount().getUMNO(), successList, mBundle, 0,
					listener);
			taskList.add(taskId);
		} else {
			if (listener != null) {
				listener.onNetError(-1, "", null, 0);
			}
		}
	}

	/**
	 * Lists one row per destination, each tagged with its platform id, and updates a row as the
	 * start and response callbacks arrive. BACK cancels the queue; ENTER retries the failed
	 * platforms once a round has ended with failures.
	 */
	private class ShareProgressDialog extends Dialog {
		private TextView textMenuBack;
		private TextView textMenuEnter;
		private Context mContext;
		private LinearLayout middleContent;
		private ArrayList<Integer> dests;
		private TextView textMenuEnterImg;

		protected ShareProgressDialog(Context context, ArrayList<Integer> dests) {
			super(context, R.style.common_dialog_no_transparent);
			mContext = context;
			this.dests = dests;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_share);
			setCanceledOnTouchOutside(false);
			initView();

			// The width is 0.46 of the shorter screen side: on a 1920 by 1080 display, 1080 times
			// 0.46 is 496.8, cast to 496 pixels.
			int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			int hight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
			int min = Math.min(width, hight);

			WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
			p.width = (int) (min * 0.46); // 宽度设置为屏幕短边的0.46
			getWindow().setAttributes(p);
		}

		private void initView() {
			textMenuBack = (TextView) findViewById(R.id.text_menu_back);
			textMenuBack.setVisibility(View.VISIBLE);
			textMenuBack.setText(R.string.share_cancel_info);

			textMenuEnter = (TextView) findViewById(R.id.text_menu_enter);
			textMenuEnter.setVisibility(View.GONE);

			textMenuEnterImg = (TextView) findViewById(R.id.btn_enter);
			textMenuEnterImg.setVisibility(View.GONE);

			middleContent = (LinearLayout) findViewById(R.id.area_content);

			LayoutInflater layoutInflater = getLayoutInflater();
			int size = dests.size();
			for (int i = 0; i < size; i++) {
				View view = layoutInflater.inflate(R.layout.dialog_share_item, null);
				view.setVisibility(View.VISIBLE);
				view.setTag(dests.get(i));

				TextView openName = (TextView) view.findViewById(R.id.openName);
				TextView shareResult = (TextView) view.findViewById(R.id.share_result);

				openName.setText(OpenManager.getInstance().getName(dests.get(i)));
				// The row and its result text carry the same tag; findViewWithTag checks a parent
				// before its children, so lookups by platform id return the row.
				shareResult.setTag(dests.get(i));

				middleContent.addView(view);

				// 分割线
				if (i != size - 1) {
					TextView line = new TextView(mContext);
					line.setHeight(1);
					line.setBackgroundResource(R.drawable.dialog_line);
					middleContent.addView(line);
				}
			}
			// 发送一个开始
			shareDoing(dests.get(0));
		}

		/**
		 * Shows the spinner and the "sharing" text on the row for this platform; an id with no row
		 * is ignored.
		 */
		public void shareDoing(int destType) {
			View view = middleContent.findViewWithTag(destType);
			if (view != null) {
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
				progressBar.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.share_result)).setText(R.string.share_doing);
				view.setBackgroundResource(R.drawable.dialog_focus);
			}
		}

		/**
		 * Greys the row and replaces the spinner with the message. Results 0 (success) and 2
		 * (repeat) do not count as failures; any other code is added to shareFails.
		 */
		public void setResult(int destType, int ret, String errmsg, boolean isLastShare) {
			Log.i("ShareActivity", "msg: desttype=" + destType + " ret=" + ret + " errmsg=" + errmsg + " isLastShare"
					+ isLastShare);
			View view = middleContent.findViewWithTag(destType);
			if (view != null) {
				TextView openName = (TextView) view.findViewById(R.id.openName);
				openName.setTextColor(Color.parseColor("#c4c5c0"));
				((TextView) view.findViewById(R.id.share_result)).setTextColor(Color.parseColor("#c4c5c0"));
				TextView share_result = (TextView) view.findViewById(R.id.share_result);
				share_result.setTextColor(Color.parseColor("#c4c5c0"));
				share_result.setText(errmsg);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
				progressBar.setVisibility(View.GONE);

				if (ret != 0 && ret != 2) {
					Log.i("ShareActivity", "share fail is =" + destType);
					shareFails.add(destType);
				}

				// On the last result, failures show the retry prompt; with none, closeProRun
				// dismisses the dialog 3000 ms later.
				if (isLastShare) {
					if (shareFails.size() > 0) {
						textMenuEnter.setVisibility(View.VISIBLE);
						textMenuEnter.setText(R.string.share_fail);
						textMenuEnterImg.setVisibility(View.VISIBLE);

						textMenuBack.setText(R.string.share_cancel_info);

						// This state lets ENTER in this dialog retry the failed platforms.
						shareState = SHARE_STATE_HASFAIL;

					} else {
						textMenuBack.setText(R.string.share_finish_info);
						// 三秒后dismiss
						handler.postDelayed(closeProRun, 3000);
					}
				}

				view.setBackgroundDrawable(null);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 取消分享
				NetPool.getInstance().cancelAllMsg();
				dismiss();

				if ((Config.getUser().getAccount() != null) && (Config.getUser().getAccount().getUMNO().equals("0"))) {
					showShared();
				}

				break;
			case KeyEvent.KEYCODE_ENTER:
				if (shareState == SHARE_STATE_HASFAIL && (shareFails.size() > 0)) {
					// 重新请求分享
					ArrayList<Integer> shareAddress = new ArrayList<Integer>(shareFails);
					shareFails.clear();
					textMenuEnter.setVisibility(View.GONE);
					textMenuEnterImg.setVisibility(View.GONE);

					for (int i = 0; i < shareAddress.size(); i++) {
						Log.i("ShareActivity", "msg sharefile size=" + shareAddress.size() + " id=="
								+ String.valueOf(shareAddress.get(i)));
					}

					textMenuBack.setText(R.string.share_cancel_info);

					shareState = SHARE_STATE_SHARING;

					// The retry reuses shareBundle, so a picture URL stored by an earlier
					// successful response lets Sina and Tencent share by URL in this round.
					new ClientShareOptimizedHandler(shareAddress, shareBundle).handle();
				}
				break;
			}

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The null check and reset keep a late run from dismissing the dialog twice or showing the
	 * success dialog twice.
	 */
	private Runnable closeProRun = new Runnable() {
		@Override
		public void run() {
			if (mProDialog != null) {
				mProDialog.dismiss();
				mProDialog = null;

				showShared();
			}
		}
	};
	/**
	 * Only logs the outcome of the timeline save; nothing on screen changes.
	 */
	private YoupiUICallBack.SimpleYouPaiUICallBack saveTimeLineListener = new YoupiUICallBack.SimpleYouPaiUICallBack() {
		@Override
		public void onNetError(int responseCode, String errorDesc, OutPacket out, int token) {
			super.onNetError(responseCode, errorDesc, out, token);
			Log.i("ShareActivity", "share is net is error");
		}

		@Override
		public void onSuccessful(BaseInPacket in, int token) {
			super.onSuccessful(in, token);
			if (in.getResponseCode() == 0) {
				Log.i("ShareActivity", "upload msg is successful");
			} else {
				Log.i("ShareActivity", "upload msg is false");
			}
		}
	};

	/**
	 * Builds one network message per destination and keeps per-round state: resultList collects
	 * successful platform ids, and map turns each callback's task token back into its platform id.
	 * A retry creates a new handler, so resultList then holds only the retry's successes.
	 */
	public class ClientShareOptimizedHandler {
		protected ArrayList<Integer> taskList;
		protected ArrayList<Integer> resultList = new ArrayList<Integer>();
		protected Bundle bundleIn;
		// 通过调用开放SDK时返回的taskToken和微博类型对应
		protected HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		public ClientShareOptimizedHandler(ArrayList<Integer> taskList, Bundle bundleIn) {
			this.taskList = taskList;
			this.bundleIn = bundleIn;
		}

		public void handle() {
			// 当只有一个，而且是优拍时，则不进入下面过程
			if (!((taskList.size() == 1) && (taskList.get(0) == 7))) {
				ArrayList<AbstractRunnable> executeTasks = new ArrayList<AbstractRunnable>();
				for (int i = 0; i < taskList.size(); i++) {
					int destType = taskList.get(i);
					if (destType == 7) {
						continue;
					} else {
						AbstractRunnable msg = null;
						// 进行分享时，优先采用分享照片地址的方式
						if (!TextUtils.isEmpty(bundleIn.getString("bundle_key_picurl"))) {
							if (destType == 1) {
								SinaShareImpl shareImpl = new SinaShareImpl();
								msg = shareImpl.sharePhotoPicUrl(bundleIn, ShareActivity.this, listener);
							} else {
								if (destType == 2) {
									TenShareImpl tenShareImpl = new TenShareImpl();
									msg = tenShareImpl.sharePhotoWithPicUrl(bundleIn, ShareActivity.this, listener);
								}
							}
						}

						if (msg == null) {
							msg = OpenManager.getInstance().sharePhoto(destType, bundleIn, ShareActivity.this,
									listener);
						}

						// The token is mapped before the messages are pushed, so the callbacks can
						// look up the platform by token.
						map.put(msg.getmTaskToken(), destType);
						executeTasks.add(msg);
					}

				}
				NetPool.getInstance().push(executeTasks);
			} else {
				saveTimeLine(taskList, resultList, bundleIn, saveTimeLineListener);
			}
		}

		private IResponse.SimpleResponse listener = new IResponse.SimpleResponse() {
			@Override
			public boolean start(int token, Object obj) {
				// The dialog is touched only on the main thread, and only while it is still
				// showing.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mProDialog != null && mProDialog.isShowing()) {
							mProDialog.shareDoing(map.get(token));
						}
					}
				});

				return true;
			}

			@Override
			public boolean response(int token, Object obj) {
				Log.v("ClientShareOptimizedHandler", "response() token:" + token);
				if (obj != null && obj instanceof OpenResponse) {
					OpenResponse ret = (OpenResponse) obj;
					if (ret.ret == 0) {
						// Only a result code of 0 counts as a success; a string returned with it
						// that starts with "http" is saved as the picture URL for later sends that
						// reuse this bundle.
						resultList.add(map.get(token));
						if (ret.backObj != null && ret.backObj instanceof String) {
							String img = (String) ret.backObj;
							Log.i("ShareActivity", "img http is ==" + img);
							if (img.startsWith("http")) {
								bundleIn.putString("bundle_key_picurl", img);
							}
						}
					}
					// Treats a queue size of 1 as "this is the last outstanding message", so the
					// current message still counts as queued when this runs. Each response keeps its
					// own value for the runnable it posts to the main thread.
					final boolean isLastCallback = NetPool.getInstance().getQueenMsgSize() == 1;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mProDialog != null && mProDialog.isShowing()) {
								// Code 0 shows the success text, code 2 the repeat text, and any
								// other code the failure text.
								String s = (ret.ret == 0) ? getString(R.string.act_shareactviity_share_success)
										: (getString((ret.ret == 2) ? R.string.act_shareactviity_share_repeat
												: R.string.act_shareactviity_share_failed));
								mProDialog.setResult(map.get(token), ret.ret, s, isLastCallback);
							}
						}
					});

					Log.i("ShareActivity", "msg queue is =" + NetPool.getInstance().getQueenMsgSize());

					// 最后一个回调时统计并上传
					if (isLastCallback) {
						// 统计分享成功次数
						if (IConstants.DATA_REPORT) {
							// Platform id minus one is the report index: Sina 1 uses
							// PlatForm_type[0] and Renren 5 uses PlatForm_type[4].
							for (int i = 0; i < resultList.size(); i++) {
								DataReport.actionStore(getApplicationContext(),
										DataReport.DataReportType.ReportType_PlatFormBind_ShareNum,
										DataReport.PlatForm_type[resultList.get(i) - 1], null);
							}
						}

						// 取出当前任务中的所有成功的分享
						if (Config.getUser().getAccount() != null) {
							// Saves the timeline entry with the ids that succeeded in this round;
							// no account means no save.
							saveTimeLine(taskList, resultList, bundleIn, saveTimeLineListener);
						}
					}
				}
				return true;
			}
		};
	}

	/**
	 * 生成圆角图片，失败时返回原图
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap image) {
		// Draws a black rounded rectangle with a 60-pixel corner radius and then draws the image
		// with SRC_IN, so only the pixels inside the rounded shape keep image content. Any
		// exception returns the input bitmap itself.
		Bitmap output;
		try {
			output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = Color.BLACK;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());

			final RectF rectF = new RectF(new Rect(0, 0, image.getWidth(), image.getHeight()));
			final float roundPx = 60;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
			canvas.drawBitmap(image, src, rect, paint);
		} catch (Exception e) {
			output = image;
		}

		return output;
	}

}
