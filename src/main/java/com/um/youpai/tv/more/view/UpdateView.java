/*
 * Checks for a new app version as soon as the view is inflated, and shows one of four panels
 * (start, error, no update, update available) based on callbacks from UMVersionUpdateTask.
 * onFinishInflate shows only the start panel, gets the task with this view as its listener and
 * starts the check. HandleVersionUpdateEvent maps each event type to a panel and can start the
 * update, either after asking the user or directly. switchUpdate keeps exactly one panel visible.
 */
package com.um.youpai.tv.more.view;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.um.youpai.net.UMVersionUpdateTask;
import com.um.youpai.tv.R;
import com.um.youpai.tv.share.SimpleDialog;
import com.um.youpai.widget.AbstractView;

/**
 * @ClassName: UpdateView
 * @Description: 软件更新界面
 */
public class UpdateView extends AbstractView implements
		UMVersionUpdateTask.UMVersionUpdateInterface {
	/** 更新结果 **/
	public static final int UPDATE_ERROR = 0;
	/**
	 * The result codes passed to switchUpdate. Any other value shows the start view.
	 */
	public static final int UPDATE_OK = 1;
	public static final int UPDATE_NO = 2;

	/** 网络状态 **/
	public static final int MODE_ERRO = 0;
	public static final int MODE_GPRS = 1;
	public static final int MODE_3G = 2;
	public static final int MODE_WIFI = 3;

	/** 版本更新界面视图 **/
	private View mUpdateStart;
	private View mUpdateError;
	private View mUpdateNo;
	private View mUpdateOk;

	/** 版本更新任务 **/
	private UMVersionUpdateTask umVersionUpdateTask;

	public UpdateView(Activity context) {
		super(context);
	}

	@Override
	protected View getParent() {
		return inflate(R.layout.update_view);
	}

	@Override
	protected void onFinishInflate() {

		mUpdateStart = findViewById(R.id.start);
		mUpdateError = findViewById(R.id.error);
		mUpdateNo = findViewById(R.id.end_no_update);
		mUpdateOk = findViewById(R.id.end_ok_update);

		mUpdateStart.setVisibility(View.VISIBLE);
		mUpdateError.setVisibility(View.GONE);
		mUpdateOk.setVisibility(View.GONE);
		mUpdateNo.setVisibility(View.GONE);

		// The task reports its progress back through HandleVersionUpdateEvent, since this view is
		// passed as the listener.
		umVersionUpdateTask = UMVersionUpdateTask.getInstance(getActivity(),
				this);
		umVersionUpdateTask.startVersionCheck();
	}

	/**
	 * @Title: switchUpdate
	 * @Description: 判断是显示那个版本更新界面
	 * @param result
	 *            更新结果，其他值显示开始界面
	 */
	private void switchUpdate(int result) {
		// Each case sets all four visibilities, so exactly one panel is shown whatever was visible
		// before.
		switch (result) {
		case UPDATE_ERROR:
			mUpdateStart.setVisibility(View.GONE);
			mUpdateError.setVisibility(View.VISIBLE);
			mUpdateOk.setVisibility(View.GONE);
			mUpdateNo.setVisibility(View.GONE);
			break;
		case UPDATE_OK:
			mUpdateStart.setVisibility(View.GONE);
			mUpdateError.setVisibility(View.GONE);
			mUpdateOk.setVisibility(View.VISIBLE);
			mUpdateNo.setVisibility(View.GONE);
			break;
		case UPDATE_NO:
			mUpdateStart.setVisibility(View.GONE);
			mUpdateError.setVisibility(View.GONE);
			mUpdateOk.setVisibility(View.GONE);
			mUpdateNo.setVisibility(View.VISIBLE);
			break;
		default:
			mUpdateStart.setVisibility(View.VISIBLE);
			mUpdateError.setVisibility(View.GONE);
			mUpdateOk.setVisibility(View.GONE);
			mUpdateNo.setVisibility(View.GONE);
		}
	}

	/**
	 * Results are ignored; this view starts no activities for a result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed by returning true.
		return true;
	}

	@Override
	public void HandleVersionUpdateEvent(int type, int state, Object obj) {
		// 3 不是更新结果，显示开始界面
		switch (type) {
		// Type 0 shows the update-available panel and asks the user. Confirming switches to the
		// start panel and begins the update, fetching the task again if the field is null. Backing
		// out keeps the update-available panel.
		case 0:
			switchUpdate(UPDATE_OK);
			SimpleDialog dialog = new SimpleDialog(getActivity(),
					R.string.tip,
					R.string.update_ok, R.string.cancel,
					R.string.ok, new SimpleDialog.OnEnterCallback() {

						@Override
						public void onEnter() {
							switchUpdate(3);
							if (umVersionUpdateTask != null)
								umVersionUpdateTask.startVersionUpdate();
							else {
								umVersionUpdateTask = UMVersionUpdateTask
										.getInstance(getActivity(),
												UpdateView.this);
								umVersionUpdateTask.startVersionUpdate();
							}

						}
					}, new SimpleDialog.OnBackCallback() {

						@Override
						public void onBack() {
							switchUpdate(UPDATE_OK);
						}
					});
			dialog.show();
			break;
		// Type 1 starts the update without asking. It relies on the task set in onFinishInflate.
		case 1:
			switchUpdate(3);
			umVersionUpdateTask.startVersionUpdate();
			break;
		case 2:
			switchUpdate(UPDATE_NO);
			break;
		case 3:
			switchUpdate(UPDATE_ERROR);
			break;
		// Types 16 and 17 give the same panels as 2 and 3, and 18 shows the start panel. Any other
		// type only shows a busy toast and leaves the panels unchanged.
		case 16:
			switchUpdate(UPDATE_NO);
			break;
		case 17:
			switchUpdate(UPDATE_ERROR);
			break;
		case 18:
			switchUpdate(3);
			break;
		default:
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.net_busy),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
