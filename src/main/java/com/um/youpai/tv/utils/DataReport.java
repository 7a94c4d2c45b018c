/*
 * Counts user actions in Android SharedPreferences and later packs those counts into TLV records
 * for upload. The shared "date_report" file maps each user id to its own counter file, named
 * "account_" plus the id. actionStore and setActionValue create that mapping on first use, while
 * clearUserAllAction and writeData do nothing for a user with no mapping. A counter key is the
 * decimal form of a DataReportType code, optionally followed by the text of a string resource
 * naming a sub-item, and writeData reads the same keys back through the cal* helpers. The
 * "date_report" file also keeps the first-run flag and the last report time.
 */
package com.um.youpai.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.open.share.OpenManager;
import com.um.http.TLVBuilder;
import com.um.youpai.tv.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Holds no instance state: every method is static and reads or writes SharedPreferences files
 * through the Context it is passed.
 */
public class DataReport {

	/**
	 * Prefix of per-user counter file names, so the default user "0" gets the file "account_0".
	 */
	private static final String ACCOUNT = "account_";
	/**
	 * The text "date_report" is the real preferences file name. Changing it would leave all stored
	 * mappings, flags and times behind in the old file.
	 */
	private static final String DATA_REPORT = "date_report";
	/**
	 * Key of the last report time, stored as an int in the "date_report" file.
	 */
	private static final String TIME_REPORT = "time_report";
	/**
	 * Key of the first-run boolean; an absent key counts as a first run.
	 */
	private static final String RUN = "run";
	/**
	 * User id used whenever a caller passes null, so all anonymous actions share the counter file
	 * "account_0".
	 */
	public static final String DEFAULT_ACCOUNTER = "0";
	/**
	 * Pattern handed to Util.transforCurTime. Its output is parsed as an int, so the pattern must
	 * yield digits only.
	 */
	public static final String TIME_REPORT_FORM = "MMddHHmm";
	// 数据上传协议类型
	public static enum DataReportType {
		// 拍照模块
		ReportType_PhotoGraph(0x00000101), // 拍照模块
		/**
		 * Child codes take the form 0x0001XXYY, where XX repeats the low byte of the parent module
		 * code (0x00000101 here) and YY numbers the child. The cal* helpers nest child records
		 * inside the parent's record.
		 */
		ReportType_PhotoGraph_PhGraCnt(0x00010101), // 拍照数量
		ReportType_PhotoGraph_RePhGraCnt(0x00010102), // 重拍数量
		ReportType_PhotoGraph_SaveCnt(0x00010103), // 保存数量
		ReportType_PhotoGraph_BeautiCnt(0x00010104), // 美化数量
		// 图片编辑模块
		ReportType_PicEdit(0x00000102), // 图片编辑模块
		ReportType_PicEdit_EditType(0x00010201), // 编辑类型
		ReportType_PicEdit_UseCnt(0x00010202), // 使用次数
		ReportType_PicEdit_SaveCnt(0x00010203), // 保存次数
		ReportType_PicEdit_CancelCnt(0x00010204), // 取消次数
		// 涂鸦
		ReportType_Graffiti(0x00000103), // 涂鸦模块
		ReportType_Graffiti_UseCnt(0x00010301), // 使用次数
		ReportType_Graffiti_SaveCnt(0x00010302),// 保存次数
		ReportType_Graffiti_CancelCnt(0x00010303),// 取消次数
		// 相框
		ReportType_Frame(0x00000104), // 相框
		ReportType_Frame_FrameType(0x00010401), // 相框类型
		ReportType_Frame_UseCnt(0x00010402), // 使用次数
		ReportType_Frame_SaveCnt(0x00010403), // 保存次数
		ReportType_Frame_CancelCnt(0x00010404), // 取消次数
		// 滤镜
		ReportType_Filter(0x00000105), // 滤镜
		ReportType_Filter_FilterType(0x00010501), // 滤镜类型
		ReportType_Filter_UseCnt(0x00010502), // 使用次数
		ReportType_Filter_SaveCnt(0x00010503), // 保存次数
		ReportType_Filter_CancelCnt(0x00010504), // 取消次数
		
		ReportType_PicSetNum(0x00000106), // 图片设置数量
		ReportType_PicDelCount(0x00000107), // 图片删除数量
		// 相册
		ReportType_AlbumUse(0x00000108), // 相册美化／删除
		ReportType_AlbumUse_BeautiCnt(0x00010801), // 美化次数
		ReportType_AlbumUse_DelCnt(0x00010802), // 删除次数
		ReportType_IsLocalSet(0x00000109), // 是否本地数据

		ReportType_PlatFormBind(0x00000110), // 平台绑定
		ReportType_PlatFormBind_Type(0x00011001), // 平台类型
		ReportType_PlatFormBind_ShareNum(0x00011002), // 分享次数

		ReportType_PlugManager(0x00000111), // 小插件管理
		ReportType_PlugUseType(0x00011101), // 小插件使用类型
		ReportType_PlugUseCnt(0x00011102), // 小插件次数
		
		//拼图
		ReportType_PuzzlesStyle(0x00000112), //拼图类型
		ReportType_PuzzlesStyleType(0x00011201), //样式类型
		
		ReportType_Timealbum(0x00000119),//吉光片羽
		ReportType_PowerPoint(0x00011901),//PowerPoint类型
		ReportType_PowerPointCount(0x00011902),//播放触发点
		
		ReportType_GameCount(0x00000123), //使用游戏总次数
		ReportType_GameCountByTimelbum(0x00012301),//使用情况（吉光片羽）
		
		/**
		 * Declared last but grouped under ReportType_PuzzlesStyle by its 0x000112 prefix. Save
		 * counts are keyed by this code plus a puzzle style name.
		 */
		ReportType_PuzzlesSaveCnt(0x00011202); //拼图保存次数
		
		
		/**
		 * The code written as a record type. As part of a preferences key it is concatenated in
		 * decimal, so 0x00000106 becomes "262".
		 */
		private int value;

		private DataReportType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Maps a code back to its constant through a hand-kept switch, separate from the generated
		 * valueOf(String). Every new constant needs a case here, or lookups of its code return
		 * null.
		 */
		public static DataReportType valueOf(int value) {
			DataReportType result = null;
			switch (value) {
			case 0x00000101: // 拍照模块
				result = ReportType_PhotoGraph;
				break;
			case 0x00010101: // 拍照数量
				result = ReportType_PhotoGraph_PhGraCnt;
				break;
			case 0x00010102: // 重拍数量
				result = ReportType_PhotoGraph_RePhGraCnt;
				break;
			case 0x00010103: // 保存数量
				result = ReportType_PhotoGraph_SaveCnt;
				break;
			case 0x00010104: // 美化数量
				result = ReportType_PhotoGraph_BeautiCnt;
				break;
				// 图片编辑模块
			case 0x00000102: // 图片编辑模块
				result = ReportType_PicEdit;
				break;
			case 0x00010201: // 编辑类型
				result = ReportType_PicEdit_EditType;
				break;
			case 0x00010202: // 使用次数
				result = ReportType_PicEdit_UseCnt;
				break;
			case 0x00010203: // 保存次数
				result = ReportType_PicEdit_SaveCnt;
				break;
			case 0x00010204: // 取消次数
				result = ReportType_PicEdit_CancelCnt;
				break;
			case 0x00000103: // 涂鸦模块
				result = ReportType_Graffiti;
				break;
			case 0x00010301: // 使用次数
				result = ReportType_Graffiti_UseCnt;
				break;
			case 0x00010302:// 保存次数
				result = ReportType_Graffiti_SaveCnt;
				break;
			case 0x00010303:// 取消次数
				result = ReportType_Graffiti_CancelCnt;
				break;
			case 0x00000104: // 相框模块
				result = ReportType_Frame;
				break;
			case 0x00010401: // 相框类型
				result = ReportType_Frame_FrameType;
				break;
			case 0x00010402: // 使用次数
				result = ReportType_Frame_UseCnt;
				break;
			case 0x00010403: // 保存次数
				result = ReportType_Frame_SaveCnt;
				break;
			case 0x00010404: // 取消次数
				result = ReportType_Frame_CancelCnt;
				break;
			case 0x00000105: // 滤镜
				result = ReportType_Filter;
				break;
			case 0x00010501: // 滤镜类型
				result = ReportType_Filter_FilterType;
				break;
			case 0x00010502: // 使用次数
				result = ReportType_Filter_UseCnt;
				break;
			case 0x00010503: // 保存次数
				result = ReportType_Filter_SaveCnt;
				break;
			case 0x00010504: // 取消次数
				result = ReportType_Filter_CancelCnt;
				break;
			case 0x00000112: // 拼图
				result = ReportType_PuzzlesStyle;
				break;
			case 0x00011201: // 类型
				result = ReportType_PuzzlesStyleType;
				break;
			case 0x00011202: // 保存次数
				result = ReportType_PuzzlesSaveCnt;
				break;
			case 0x00000106: // 图片设置数量
				result = ReportType_PicSetNum;
				break;
			case 0x00000107: // 图片删除数量
				result = ReportType_PicDelCount;
				break;
			case 0x00000108: // 相册美化／删除
				result = ReportType_AlbumUse;
				break;
			case 0x00010801: // 美化次数
				result = ReportType_AlbumUse_BeautiCnt;
				break;
			case 0x00010802: // 删除次数
				result = ReportType_AlbumUse_DelCnt;
				break;
			case 0x00000109: // 是否本地数据
				result = ReportType_IsLocalSet;
				break;
			case 0x00000110: // 平台绑定
				result = ReportType_PlatFormBind;
				break;
			case 0x00011001: // 平台类型
				result = ReportType_PlatFormBind_Type;
				break;
			case 0x00011002: // 分享次数
				result = ReportType_PlatFormBind_ShareNum;
				break;
			case 0x00000111: // 小插件管理
				result = ReportType_PlugManager;
				break;
			case 0x00011101: // 小插件使用类型
				result = ReportType_PlugUseType;
				break;
			case 0x00011102: // 小插件次数
				result = ReportType_PlugUseCnt;
				break;
			case 0x00000119: // 吉光片羽
				result = ReportType_Timealbum;
				break;
			case 0x00011901: // 类型
				result = ReportType_PowerPoint;
				break;
			case 0x00011902: // 播放触发点
				result = ReportType_PowerPointCount;
				break;
				
			case 0x00000123: // 游戏总次数
				result = ReportType_GameCount;
				break;
			case 0x00012301: // 使用情况（吉光片羽）
				result = ReportType_GameCountByTimelbum;
				break;
			// Unknown codes land here and leave result null.
			default:
				break;
			}
			return result;
		}
	}

	// 图片美化种类
	public static int[] PicEdit_type = { R.string.PiCEdit_mixcolor,
			R.string.PiCEdit_mosaic, R.string.PiCEdit_sharpen,
			R.string.PiCEdit_fuzzy, R.string.PiCEdit_crop,
			R.string.PiCEdit_skinwhitening };
	// 相框种类
	public static int[] Frame_type = { R.string.Frame_Type1,
			R.string.Frame_Type2, R.string.Frame_Type3, R.string.Frame_Type4,
			R.string.Frame_Type5, R.string.Frame_Type6, R.string.Frame_Type7,
			R.string.Frame_Type8, R.string.Frame_Type9, R.string.Frame_Type10,
			R.string.Frame_Type11, R.string.Frame_Type12 };
	// 滤镜种类
	public static int[] Filter_type = { R.string.Filter_Type1,
			R.string.Filter_Type2, R.string.Filter_Type3,
			R.string.Filter_Type4, R.string.Filter_Type5,
			R.string.Filter_Type6, R.string.Filter_Type7,
			R.string.Filter_Type8, R.string.Filter_Type9,
			R.string.Filter_Type10, R.string.Filter_Type11,
			R.string.Filter_Type12 };

	
	//吉光片羽
	public static int[] timealbumType = {R.string.timealbum_select,
								R.string.timealbum_start,
								R.string.timealbum_del,
								R.string.timealbum_powerpoint,};
	
	// 平台种类
	public static int[] PlatForm_type = { R.string.PlatForm_xinlang,
			R.string.PlatForm_tengxun, R.string.PlatForm_qzone,
			R.string.PlatForm_douban, R.string.PlatForm_renren,
			R.string.PlatForm_weixin, };

	// 插件种类
	public static final int Widget_install = 0;
	public static final int Widget_uninstall = 1;
	public static final int Widget_takephoto = 2;
	public static final int Widget_timealbum = 3;
	/**
	 * Indexed by the Widget_* constants 0 to 3. calWidget reads counts keyed by
	 * ReportType_PlugUseCnt plus each entry's text.
	 */
	public static int[] Widget_type = { R.string.Widget_install,
			R.string.Widget_uninstall, R.string.Widget_takephoto,
			R.string.Widget_timealbum };

	/**
	 * One row per puzzle cell count, from two to nine. Rows hold between 10 and 13 entries, so
	 * calPuzzle walks each row by its own length.
	 */
	public static int[][] Puzzle_type = {
			// 两格 成员：0-4 固定模板 5-6自由模板 7-10背景图
			{ R.string.Puzzle2_fixed_template_1, R.string.Puzzle2_fixed_template_2,
					R.string.Puzzle2_fixed_template_3, R.string.Puzzle2_fixed_template_4,
					R.string.Puzzle2_fixed_template_5, R.string.Puzzle2_free_template_1,
					R.string.Puzzle2_free_template_2, R.string.Puzzle2_free_background_1,
					R.string.Puzzle2_free_background_2, R.string.Puzzle2_free_background_3,
					R.string.Puzzle2_free_background_4 }, 
			// 三格 成员：0-3 固定模板 4-6自由模板 7-10背景图
			{ R.string.Puzzle3_fixed_template_1, R.string.Puzzle3_fixed_template_2,
					R.string.Puzzle3_fixed_template_3, R.string.Puzzle3_fixed_template_4,
					R.string.Puzzle3_free_template_1, R.string.Puzzle3_free_template_2,
					R.string.Puzzle3_free_template_3, R.string.Puzzle3_free_background_1,
					R.string.Puzzle3_free_background_2, R.string.Puzzle3_free_background_3,
					R.string.Puzzle3_free_background_4 }, 
			// 四格 成员：0-4 固定模板 5-7自由模板 8-11背景图
			{ R.string.Puzzle4_fixed_template_1, R.string.Puzzle4_fixed_template_2,
					R.string.Puzzle4_fixed_template_3, R.string.Puzzle4_fixed_template_4,
					R.string.Puzzle4_fixed_template_5, R.string.Puzzle4_free_template_1,
					R.string.Puzzle4_free_template_2, R.string.Puzzle4_free_template_3,
					R.string.Puzzle4_free_background_1, R.string.Puzzle4_free_background_2,
					R.string.Puzzle4_free_background_3, R.string.Puzzle4_free_background_4 },
			// 五格 成员：0-4 固定模板 5-7自由模板 8-11背景图
			{ R.string.Puzzle5_fixed_template_1, R.string.Puzzle5_fixed_template_2,
					R.string.Puzzle5_fixed_template_3, R.string.Puzzle5_fixed_template_4,
					R.string.Puzzle5_fixed_template_5, R.string.Puzzle5_free_template_1,
					R.string.Puzzle5_free_template_2, R.string.Puzzle5_free_template_3,
					R.string.Puzzle5_free_background_1, R.string.Puzzle5_free_background_2,
					R.string.Puzzle5_free_background_3, R.string.Puzzle5_free_background_4 },
			// 六格 成员：0-5 固定模板 6-8自由模板 9-12背景图
			{ R.string.Puzzle6_fixed_template_1, R.string.Puzzle6_fixed_template_2,
					R.string.Puzzle6_fixed_template_3, R.string.Puzzle6_fixed_template_4,
					R.string.Puzzle6_fixed_template_5, R.string.Puzzle6_fixed_template_6,
					R.string.Puzzle6_free_template_1, R.string.Puzzle6_free_template_2,
					R.string.Puzzle6_free_template_3, R.string.Puzzle6_free_background_1,
					R.string.Puzzle6_free_background_2, R.string.Puzzle6_free_background_3,
					R.string.Puzzle6_free_background_4 },
			// 七格 成员：0-3 固定模板 4-5自由模板 6-9背景图
			{ R.string.Puzzle7_fixed_template_1, R.string.Puzzle7_fixed_template_2,
					R.string.Puzzle7_fixed_template_3, R.string.Puzzle7_fixed_template_4, 
					R.string.Puzzle7_free_template_1, R.string.Puzzle7_free_template_2,
					R.string.Puzzle7_free_background_1, R.string.Puzzle7_free_background_2,
					R.string.Puzzle7_free_background_3, R.string.Puzzle7_free_background_4 },
			// 八格 成员：0-6 固定模板 7-8自由模板 9-12背景图
			{ R.string.Puzzle8_fixed_template_1, R.string.Puzzle8_fixed_template_2,
					R.string.Puzzle8_fixed_template_3, R.string.Puzzle8_fixed_template_4,
					R.string.Puzzle8_fixed_template_5, R.string.Puzzle8_fixed_template_6,
					R.string.Puzzle8_fixed_template_7, R.string.Puzzle8_free_template_1,
					R.string.Puzzle8_free_template_2, R.string.Puzzle8_free_background_1,
					R.string.Puzzle8_free_background_2, R.string.Puzzle8_free_background_3,
					R.string.Puzzle8_free_background_4 },
			// 九格  成员：0-5 固定模板 6-7自由模板 8-11背景图
			{ R.string.Puzzle9_fixed_template_1, R.string.Puzzle9_fixed_template_2,
					R.string.Puzzle9_fixed_template_3, R.string.Puzzle9_fixed_template_4,
					R.string.Puzzle9_fixed_template_5, R.string.Puzzle9_fixed_template_6, 
					R.string.Puzzle9_free_template_1, R.string.Puzzle9_free_template_2,
					R.string.Puzzle9_free_background_1, R.string.Puzzle9_free_background_2,
					R.string.Puzzle9_free_background_3, R.string.Puzzle9_free_background_4 } };

	/**
	 * Adds one to a single counter and commits. The key is the code in decimal plus the text of
	 * resource subName when subName is positive; a subName of zero or less uses the bare code.
	 * Example: ReportType_PicEdit_UseCnt (0x00010202) with R.string.PiCEdit_mosaic reads key
	 * "66050" plus that text, finds 4 and stores 5. The count is an int, so past Integer.MAX_VALUE
	 * it wraps to a negative number.
	 */
	public static void actionStore(Context context, DataReportType actionName,
			int subName, String UserId) {
		if (UserId == null) {
			UserId = DEFAULT_ACCOUNTER;
		}
		String acountFile;
		SharedPreferences actionShare;
		int currentCount;
		// commit writes synchronously before returning.
		SharedPreferences set = context.getSharedPreferences(DATA_REPORT, Context.MODE_PRIVATE);
		acountFile = set.getString(UserId, null);
		// First action for this user: the file name goes into the map so that writeData and
		// clearUserAllAction can find it later. The count starts at 0 without reading the file, so
		// this key ends at 1 even if a file of that name already held a value for it.
		if (acountFile == null) {
			acountFile = ACCOUNT + UserId;
			SharedPreferences.Editor editor = set.edit();
			editor.putString(UserId, acountFile);
			editor.commit();
			actionShare = context.getSharedPreferences(acountFile, Context.MODE_PRIVATE);
			currentCount = 0;
		} else {
			actionShare = context.getSharedPreferences(acountFile, Context.MODE_PRIVATE);
			// Must build exactly the same key as the write below, or the read and the write would
			// touch different entries.
			if (subName > 0) {
				currentCount = actionShare.getInt(actionName.getValue()
						+ context.getString(subName), 0);
			} else {
				currentCount = actionShare.getInt(actionName.getValue() + "", 0);
			}
		}
		SharedPreferences.Editor edit = actionShare.edit();
		if (subName > 0) {
			edit.putInt(actionName.getValue() + context.getString(subName),
					++currentCount);
		} else {
			edit.putInt(actionName.getValue() + "", ++currentCount);
		}
		// Because the commit is synchronous, a writeData call made after this returns sees the new
		// count.
		edit.commit();
	}

	/**
	 * Wipes every counter in the user's file but keeps the user-to-file mapping in "date_report".
	 * A later writeData therefore still reports this user, with zeros for the fixed groups.
	 */
	public static void clearUserAllAction(Context context, String UserId) {
		if (UserId == null) {
			UserId = DEFAULT_ACCOUNTER;
		}
		String acountFile;
		SharedPreferences actionShare;
		SharedPreferences set = context.getSharedPreferences(DATA_REPORT, Context.MODE_PRIVATE);
		acountFile = set.getString(UserId, null);
		// A user with no mapping has no counter file, so nothing is written.
		if (acountFile != null) {
			actionShare = context.getSharedPreferences(acountFile, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = actionShare.edit();
			edit.clear();
			edit.commit();
		}
	}

	/**
	 * Overwrites one counter with value instead of adding to it, using the same key rules as
	 * actionStore. writeData reads bare-code keys such as ReportType_IsLocalSet in this form.
	 */
	public static void setActionValue(Context context,
			DataReportType actionName, int subId, String UserId, int value) {
		if (UserId == null) {
			UserId = DEFAULT_ACCOUNTER;
		}

		String acountFile;
		SharedPreferences actionShare;
		SharedPreferences set = context.getSharedPreferences(DATA_REPORT, Context.MODE_PRIVATE);
		acountFile = set.getString(UserId, null);
		// Registers the user's counter file on first use, as actionStore does.
		if (acountFile == null) {
			acountFile = ACCOUNT + UserId;
			SharedPreferences.Editor editor = set.edit();
			editor.putString(UserId, acountFile);
			editor.commit();
		}
		actionShare = context.getSharedPreferences(acountFile, Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = actionShare.edit();
		if (subId > 0) {
			edit.putInt(actionName.getValue() + context.getString(subId), value);
		} else {
			edit.putInt(actionName.getValue() + "", value);
		}
		edit.commit();
	}

	/**
	 * Returns true only while RUN is absent or true, and sets it to false in the same call, so the
	 * next call returns false.
	 */
	public static boolean isFirstRun(Context context) {
		SharedPreferences set = context.getSharedPreferences(DATA_REPORT, Context.MODE_PRIVATE);
		boolean isfirst = set.getBoolean(RUN, true);
		if (isfirst) {
			SharedPreferences.Editor editor = set.edit();
			editor.putBoolean(RUN, false);
			editor.commit();
		}
		return isfirst;
	}

	/**
	 * Marks the first run as done without reading the flag, so a later isFirstRun returns false.
	 */
	public static void cancelFirstRun(Context context) {
		SharedPreferences set = context.getSharedPreferences(DATA_REPORT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = set.edit();
		editor.putBoolean(RUN, false);
		editor.commit();
	}

	/**
	 * Returns the stored time int, or 0 if updateReportTime has never run.
	 */
	public static int getLastReportTime(Context context) {
		SharedPreferences set = context.getSharedPreferences(DATA_REPORT, Context.MODE_PRIVATE);
		return set.getInt(TIME_REPORT, 0);
	}

	public static void updateReportTime(Context context) {
		SharedPreferences set = context.getSharedPreferences(DATA_REPORT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = set.edit();
		// Integer.valueOf parses the formatted digits, dropping a leading zero in the month;
		// non-digit output throws NumberFormatException. Eight digits always stay below
		// Integer.MAX_VALUE.
		editor.putInt(TIME_REPORT, Integer.valueOf(Util.transforCurTime(TIME_REPORT_FORM)));
		editor.commit();
	}

	/**
	 * Appends one user's counters to out in a fixed order. Module groups become byte-array records
	 * holding nested records, and single counters go through putInteger. Counters are only read
	 * here and are never reset.
	 */
	public static void writeData(Context context, String UserId, TLVBuilder out) {
		if (UserId == null) {
			UserId = DEFAULT_ACCOUNTER;
		}

		String acountFile;
		SharedPreferences actionShare;
		SharedPreferences set = context.getSharedPreferences(DATA_REPORT, Context.MODE_PRIVATE);
		acountFile = set.getString(UserId, null);
		// No mapping means nothing was ever stored or set for this user, so nothing is appended.
		if (acountFile == null) {
			return;
		}
		actionShare = context.getSharedPreferences(acountFile, Context.MODE_PRIVATE);
		// 2.calPhotoGraphCmd命令
		int num;
		// One scratch buffer serves all helpers: each fills it with one group, emits it and clears
		// it. The contents of any single emitted record must fit in 1024 bytes, or ByteBuffer
		// throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		calPhotoGraph(buffer, out, actionShare);
		// 3.calPicEditCmd命令
		calPicEdit(context, buffer, out, actionShare);
		// 4.calGraffitiCmd命令
		calGraffiti(buffer, out, actionShare);
		// 5.calFrameCmd命令
		calFrame(context, buffer, out, actionShare);
		// 6.calFilterCmd命令
		calFilter(context, buffer, out, actionShare);

		// 7.calPicSetNum命令
		num = actionShare.getInt(DataReportType.ReportType_PicSetNum.getValue()
				+ "", 0);
		// A counter without sub-items is written directly as an integer record, with no nesting.
		out.putInteger(DataReportType.ReportType_PicSetNum.getValue(), num);
		// 8.calPicDelCount命令
		num = actionShare
				.getInt(DataReportType.ReportType_PicDelCount.getValue() + "",
						0);
		out.putInteger(DataReportType.ReportType_PicDelCount.getValue(), num);
		// 9.calAlbumUseCmd命令
		calAlbumUse(buffer, out, actionShare);
		
		//10.calgamecount命令
		num = actionShare.getInt(DataReportType.ReportType_GameCount.getValue() + "",0);
		out.putInteger(DataReportType.ReportType_GameCount.getValue(), num);
		
		//11.calgamecountByTimeAlbum命令
		num = actionShare.getInt(DataReportType.ReportType_GameCountByTimelbum.getValue() + "",0);
		out.putInteger(DataReportType.ReportType_GameCountByTimelbum.getValue(), num);

		num = actionShare.getInt(DataReportType.ReportType_IsLocalSet.getValue()
				+ "", 0);
		out.putInteger(DataReportType.ReportType_IsLocalSet.getValue(), num);
		// 12.calPlatFormCmd命令
		calPlatForm(context, buffer, out, actionShare);
		// 13.calWidgetCmd命令
		calWidget(context, buffer, out, actionShare);
		//14.calpuzzle命令
		calPuzzle(context, buffer, out, actionShare);
		// 15.	calTimealbumCmd命令
		calTimealbum(context, buffer, out, actionShare);

	}

	/**
	 * Writes four nested records of 12 bytes each (type, length 4, count), 48 bytes in total, and
	 * wraps them in one ReportType_PhotoGraph record. A counter that was never stored reports as
	 * 0.
	 */
	private static void calPhotoGraph(ByteBuffer buffer, TLVBuilder out,
			SharedPreferences actionShare) {
		int subSum = 0;
		// 2.calPhotoGraphCmd命令
		subSum = actionShare
				.getInt(DataReportType.ReportType_PhotoGraph_PhGraCnt
						.getValue() + "", 0);
		// 拍照数量
		buffer.putInt(DataReportType.ReportType_PhotoGraph_PhGraCnt.getValue());
		// Length field: the value that follows is a single 4-byte int. ByteBuffer writes every int
		// big-endian by default.
		buffer.putInt(4);
		buffer.putInt(subSum);
		// 重拍数量
		subSum = actionShare
				.getInt(DataReportType.ReportType_PhotoGraph_RePhGraCnt
						.getValue() + "", 0);
		buffer.putInt(DataReportType.ReportType_PhotoGraph_RePhGraCnt
				.getValue());
		buffer.putInt(4);
		buffer.putInt(subSum);
		// 保存数量
		subSum = actionShare
				.getInt(DataReportType.ReportType_PhotoGraph_SaveCnt.getValue()
						+ "", 0);
		buffer.putInt(DataReportType.ReportType_PhotoGraph_SaveCnt.getValue());
		buffer.putInt(4);
		buffer.putInt(subSum);
		// 美化数量
		subSum = actionShare
				.getInt(DataReportType.ReportType_PhotoGraph_BeautiCnt
						.getValue() + "", 0);
		buffer.putInt(DataReportType.ReportType_PhotoGraph_BeautiCnt.getValue());
		buffer.putInt(4);
		buffer.putInt(subSum);
		// Only the bytes up to position are passed on; the rest of the 1024-byte backing array is
		// ignored.
		out.putByteArray(DataReportType.ReportType_PhotoGraph.getValue(),
				buffer.array(), 0, buffer.position());
		// clear resets position to 0 so the next group starts empty. The old bytes stay in the
		// array until they are overwritten.
		buffer.clear();
	}

	/**
	 * Emits one ReportType_PicEdit record per PicEdit_type entry. Each holds the type-name record
	 * plus use, save and cancel counts, keyed by the code plus that name. Example: a 6-byte name
	 * takes 8+6 bytes, and the three counts take 36, so that record is 50 bytes.
	 */
	private static void calPicEdit(Context context, ByteBuffer buffer,
			TLVBuilder out, SharedPreferences actionShare) {
		String editType;
		int subSum;
		for (int i = 0; i < PicEdit_type.length; i++) {
			editType = context.getString(PicEdit_type[i]);
			// 1.编辑类型
			buffer.putInt(DataReportType.ReportType_PicEdit_EditType.getValue());
			// getBytes uses the platform default charset. The length field carries the byte count
			// rather than the character count, so multi-byte text is measured correctly.
			byte[] mByte = editType.getBytes();
			buffer.putInt(mByte.length);
			buffer.put(mByte);
			// 2.使用次数
			subSum = actionShare
					.getInt(DataReportType.ReportType_PicEdit_UseCnt.getValue()
							+ editType, 0);
			buffer.putInt(DataReportType.ReportType_PicEdit_UseCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			// 3.保存次数
			subSum = actionShare
					.getInt(DataReportType.ReportType_PicEdit_SaveCnt
							.getValue() + editType, 0);
			buffer.putInt(DataReportType.ReportType_PicEdit_SaveCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			// 4.取消次数
			subSum = actionShare
					.getInt(DataReportType.ReportType_PicEdit_CancelCnt
							.getValue() + editType, 0);
			buffer.putInt(DataReportType.ReportType_PicEdit_CancelCnt
					.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			// Emitted inside the loop, so each edit type becomes its own parent record rather than
			// one record for the whole module.
			out.putByteArray(DataReportType.ReportType_PicEdit.getValue(),
					buffer.array(), 0, buffer.position());
			buffer.clear();
		}

	}

	/**
	 * Same layout as calPhotoGraph but with three counters (36 bytes) under ReportType_Graffiti.
	 * These counters have no sub-item, so their keys are bare codes.
	 */
	private static void calGraffiti(ByteBuffer buffer, TLVBuilder out,
			SharedPreferences actionShare) {
		int subSum;
		// 1.使用次数
		subSum = actionShare.getInt(
				DataReportType.ReportType_Graffiti_UseCnt.getValue() + "", 0);
		buffer.putInt(DataReportType.ReportType_Graffiti_UseCnt.getValue());
		buffer.putInt(4);
		buffer.putInt(subSum);
		// 2.保存次数
		subSum = actionShare.getInt(
				DataReportType.ReportType_Graffiti_SaveCnt.getValue() + "", 0);
		buffer.putInt(DataReportType.ReportType_Graffiti_SaveCnt.getValue());
		buffer.putInt(4);
		buffer.putInt(subSum);
		// 3.取消次数
		subSum = actionShare.getInt(
				DataReportType.ReportType_Graffiti_CancelCnt.getValue() + "", 0);
		buffer.putInt(DataReportType.ReportType_Graffiti_CancelCnt.getValue());
		buffer.putInt(4);
		buffer.putInt(subSum);
		out.putByteArray(DataReportType.ReportType_Graffiti.getValue(),
				buffer.array(), 0, buffer.position());
		buffer.clear();

	}

	/**
	 * Same per-type pattern as calPicEdit over Frame_type: one ReportType_Frame record per frame
	 * name, zero counts included.
	 */
	private static void calFrame(Context context, ByteBuffer buffer,
			TLVBuilder out, SharedPreferences actionShare) {
		String frameType;
		int subSum;
		for (int i = 0; i < Frame_type.length; i++) {
			frameType = context.getString(Frame_type[i]);
			// 1.相框类型
			buffer.putInt(DataReportType.ReportType_Frame_FrameType.getValue());
			// The key uses the resource text, so changing a frame's string text separates it from
			// its stored counts.
			byte[] mByte = frameType.getBytes();
			buffer.putInt(mByte.length);
			buffer.put(mByte);
			// 2.使用次数
			subSum = actionShare.getInt(
					DataReportType.ReportType_Frame_UseCnt.getValue()
							+ frameType, 0);
			buffer.putInt(DataReportType.ReportType_Frame_UseCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			// 3.保存次数
			subSum = actionShare.getInt(
					DataReportType.ReportType_Frame_SaveCnt.getValue()
							+ frameType, 0);
			buffer.putInt(DataReportType.ReportType_Frame_SaveCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			// 4.取消次数
			subSum = actionShare.getInt(
					DataReportType.ReportType_Frame_CancelCnt.getValue()
							+ frameType, 0);
			buffer.putInt(DataReportType.ReportType_Frame_CancelCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			out.putByteArray(DataReportType.ReportType_Frame.getValue(),
					buffer.array(), 0, buffer.position());
			buffer.clear();
		}

	}

	/**
	 * Same per-type pattern over Filter_type, with one ReportType_Filter record per filter name,
	 * zero counts included.
	 */
	private static void calFilter(Context context, ByteBuffer buffer,
			TLVBuilder out, SharedPreferences actionShare) {
		String filterType;
		int subSum;
		for (int i = 0; i < Filter_type.length; i++) {
			filterType = context.getString(Filter_type[i]);
			// 1.滤镜类型
			buffer.putInt(DataReportType.ReportType_Filter_FilterType
					.getValue());
			byte[] mByte = filterType.getBytes();
			buffer.putInt(mByte.length);
			buffer.put(mByte);
			// 2.使用次数
			subSum = actionShare.getInt(
					DataReportType.ReportType_Filter_UseCnt.getValue()
							+ filterType, 0);
			buffer.putInt(DataReportType.ReportType_Filter_UseCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			// 3.保存次数
			subSum = actionShare.getInt(
					DataReportType.ReportType_Filter_SaveCnt.getValue()
							+ filterType, 0);
			buffer.putInt(DataReportType.ReportType_Filter_SaveCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			// 4.取消次数
			subSum = actionShare.getInt(
					DataReportType.ReportType_Filter_CancelCnt.getValue()
							+ filterType, 0);
			buffer.putInt(DataReportType.ReportType_Filter_CancelCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			out.putByteArray(DataReportType.ReportType_Filter.getValue(),
					buffer.array(), 0, buffer.position());
			buffer.clear();
		}

	}

	/**
	 * For each timealbumType entry, emits a ReportType_Timealbum record holding the name and its
	 * count. The count is keyed by ReportType_PowerPointCount plus the name, so actionStore must
	 * be called with that code for a count to appear here.
	 */
	private static void calTimealbum(Context context, ByteBuffer buffer,
			TLVBuilder out, SharedPreferences actionShare) {
		String timeType;
		int subSum;
		for (int i = 0; i < timealbumType.length; i++) {
			timeType = context.getString(timealbumType[i]);
			// 播放类型
			buffer.putInt(DataReportType.ReportType_PowerPoint.getValue());
			byte[] mByte = timeType.getBytes();
			buffer.putInt(mByte.length);
			buffer.put(mByte);
			// 2.触发次数
			subSum = actionShare.getInt(
					DataReportType.ReportType_PowerPointCount.getValue()
							+ timeType, 0);
			buffer.putInt(DataReportType.ReportType_PowerPointCount.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			out.putByteArray(DataReportType.ReportType_Timealbum.getValue(),
					buffer.array(), 0, buffer.position());
			buffer.clear();
		}

	}

	/**
	 * Two bare-code counters (24 bytes) wrapped in one ReportType_AlbumUse record.
	 */
	private static void calAlbumUse(ByteBuffer buffer, TLVBuilder out,
			SharedPreferences actionShare) {
		int subSum;
		// 1.美化次数
		subSum = actionShare.getInt(
				DataReportType.ReportType_AlbumUse_BeautiCnt.getValue() + "",
				0);
		buffer.putInt(DataReportType.ReportType_AlbumUse_BeautiCnt.getValue());
		buffer.putInt(4);
		buffer.putInt(subSum);
		// 2.删除次数
		subSum = actionShare
				.getInt(DataReportType.ReportType_AlbumUse_DelCnt.getValue()
						+ "", 0);
		buffer.putInt(DataReportType.ReportType_AlbumUse_DelCnt.getValue());
		buffer.putInt(4);
		buffer.putInt(subSum);
		out.putByteArray(DataReportType.ReportType_AlbumUse.getValue(),
				buffer.array(), 0, buffer.position());
		buffer.clear();
	}

	/**
	 * Reports share counts only for platforms that OpenManager.isValid accepts. A platform it
	 * rejects emits no record at all, even when its count is non-zero.
	 */
	private static void calPlatForm(Context context, ByteBuffer buffer,
			TLVBuilder out, SharedPreferences actionShare) {
		String platFormType;
		int subSum;
		ArrayList<Integer> platformIds = new ArrayList<Integer>();
		platformIds.add(1);
		platformIds.add(2);
		platformIds.add(3);
		platformIds.add(4);
		platformIds.add(5);
		platformIds.add(6);
		// platformIds.get(i) pairs platform number i+1 with PlatForm_type[i]. A seventh
		// PlatForm_type entry without a seventh number throws IndexOutOfBoundsException.
		for (int i = 0; i < PlatForm_type.length; i++) {
			if (OpenManager.getInstance().isValid(platformIds.get(i),
					context)) {
				platFormType = context.getString(PlatForm_type[i]);
				// 1.平台类型
				buffer.putInt(DataReportType.ReportType_PlatFormBind_Type
						.getValue());
				byte[] mByte = platFormType.getBytes();
				buffer.putInt(mByte.length);
				buffer.put(mByte);
				// 2.分享次数
				subSum = actionShare.getInt(
						DataReportType.ReportType_PlatFormBind_ShareNum
								.getValue() + platFormType, 0);
				buffer.putInt(DataReportType.ReportType_PlatFormBind_ShareNum
						.getValue());
				buffer.putInt(4);
				buffer.putInt(subSum);
				out.putByteArray(DataReportType.ReportType_PlatFormBind
						.getValue(), buffer.array(), 0, buffer.position());
				buffer.clear();
			}
		}

	}

	/**
	 * Unlike the module helpers, skips any widget whose count is 0, so out holds records only for
	 * widgets that were used. Each record nests the widget name under ReportType_PlugUseType and
	 * its count under ReportType_PlugUseCnt.
	 */
	private static void calWidget(Context context, ByteBuffer buffer,
			TLVBuilder out, SharedPreferences actionShare) {
		String widgetType;
		int subSum;
		for (int i = 0; i < Widget_type.length; i++) {
			widgetType = context.getString(Widget_type[i]);
			subSum = actionShare.getInt(
					DataReportType.ReportType_PlugUseCnt.getValue()
							+ widgetType, 0);
			// Checked before anything is written, so a skipped widget leaves the buffer empty for
			// the next one.
			if (subSum == 0) {
				continue;
			}
			// 1.插件类型
			buffer.putInt(DataReportType.ReportType_PlugUseType.getValue());
			byte[] mByte = widgetType.getBytes();
			buffer.putInt(mByte.length);
			buffer.put(mByte);
			// 2.使用次数
			buffer.putInt(DataReportType.ReportType_PlugUseCnt.getValue());
			buffer.putInt(4);
			buffer.putInt(subSum);
			out.putByteArray(DataReportType.ReportType_PlugManager.getValue(),
					buffer.array(), 0, buffer.position());
			buffer.clear();
		}
	}
	
	
	/**
	 * Walks every style name in every Puzzle_type row. For each style whose save count, keyed by
	 * ReportType_PuzzlesSaveCnt plus the name, is non-zero, it emits a ReportType_PuzzlesStyle
	 * record. Styles with no saves produce nothing.
	 */
	private static void calPuzzle(Context context, ByteBuffer buffer,
			TLVBuilder out, SharedPreferences actionShare) {
		int subSum = 0;
		String styleType;
		for(int i = 0; i < Puzzle_type.length; i++) { 
			 int[] row = Puzzle_type[i]; 
			 for (int j = 0; j < row.length; j++) {
				 // The key uses the resource text, so changing a style's string text separates it
				 // from its stored count.
				 styleType = context.getString(Puzzle_type[i][j]);
				subSum = actionShare.getInt(DataReportType.ReportType_PuzzlesSaveCnt.getValue() + styleType, 0);
				if (subSum != 0) { 
					//1,样式类型 
					buffer.putInt(DataReportType.ReportType_PuzzlesStyleType.getValue()); 
					byte[] mByte = styleType.getBytes(); 
					buffer.putInt(mByte.length); 
					buffer.put(mByte); 
					//2,保存次数 
					buffer.putInt(DataReportType.ReportType_PuzzlesSaveCnt.getValue());
					buffer.putInt(4); 
					buffer.putInt(subSum); 
					// One parent record per used style, so the buffer holds at most one name and
					// one count at a time.
					out.putByteArray(DataReportType.ReportType_PuzzlesStyle.getValue(), 
							buffer.array(), 0, 
							buffer.position());
					buffer.clear(); 
			   } 

			} 
			
		} 

	}
	
	

}
