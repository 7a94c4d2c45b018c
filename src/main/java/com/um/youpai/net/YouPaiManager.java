/*
 * Each method builds one request pair and hands it to HttpEngineManager: an out-packet that
 * carries the request fields, and an in-packet that parses the reply and reports to a callback.
 * Instance methods use the context given to the constructor, and some also use its callback; the
 * static methods need the caller's context. Every method returns the engine id at once, and the
 * in-packet receives the result later. shareGetListBySyn is the exception: it blocks, and its
 * callbacks run on the calling thread.
 */
package com.um.youpai.net;

import android.content.Context;
import android.os.Bundle;

import com.um.account.UMAccount;
import com.um.account.mgr.AccountUICallBack;
import com.um.account.packet.UMAccountInPacket;
import com.um.http.HttpEngineManager;
import com.um.http.Inpacket;
import com.um.http.OutPacket;
import com.um.youpai.net.packet.AlbumInforInPacket;
import com.um.youpai.net.packet.AlbumInforOutPacket;
import com.um.youpai.net.packet.BaseInPacket;
import com.um.youpai.net.packet.BaseOutPacket;
import com.um.youpai.net.packet.CreateAlbumInPacket;
import com.um.youpai.net.packet.CreateAlbumOutPacket;
import com.um.youpai.net.packet.DelWeiboInfoOutPacket;
import com.um.youpai.net.packet.DeleteAlbumOutPacket;
import com.um.youpai.net.packet.DeleteImageOutPacket;
import com.um.youpai.net.packet.GetWeiboInfoInPacket;
import com.um.youpai.net.packet.GetWeiboInfoOutPacket;
import com.um.youpai.net.packet.LoginInPacket;
import com.um.youpai.net.packet.LoginOutPacket;
import com.um.youpai.net.packet.ModifyAlbumOutPacket;
import com.um.youpai.net.packet.ModifyImageOutPacket;
import com.um.youpai.net.packet.MoveImageOutPacket;
import com.um.youpai.net.packet.OpenAlbumInPacket;
import com.um.youpai.net.packet.OpenAlbumOutPacket;
import com.um.youpai.net.packet.ReportDataOutPacket;
import com.um.youpai.net.packet.SaveTimeLineInPacket;
import com.um.youpai.net.packet.SaveTimeLineOutPacket;
import com.um.youpai.net.packet.SaveWeiboInfoOutPacket;
import com.um.youpai.net.packet.ShareGetCountInPacket;
import com.um.youpai.net.packet.ShareGetCountOutPacket;
import com.um.youpai.net.packet.ShareGetListInPacket;
import com.um.youpai.net.packet.ShareGetListOutPacket;
import com.um.youpai.net.packet.ShareUploadInPacket;
import com.um.youpai.net.packet.ShareUploadOutPacket;
import com.um.youpai.net.packet.SyncImageInPacket;
import com.um.youpai.net.packet.SyncImageOutPacket;
import com.um.youpai.net.packet.TimelineByIDInPacket;
import com.um.youpai.net.packet.TimelineByIDOutPacket;
import com.um.youpai.net.packet.UploadImageInPacket;
import com.um.youpai.net.packet.UploadImageOutPacket;
import com.um.youpai.net.packet.WeiboDynamicInPacket;
import com.um.youpai.net.packet.WeiboDynamicOutPacket;
import com.um.youpai.tv.data.TimeLineBean;
import com.um.youpai.tv.data.UMImage;
import com.um.youpai.tv.data.UMImageDir;

import java.util.ArrayList;

/**
 * Keeps no per-request state, so one instance can issue many requests at once; each token is
 * passed only to the in-packet's constructor.
 */
public class YouPaiManager {

	/**
	 * Used by deleteImage, createAlbum, modifyImage, moveImage, deleteAlbum, modifyAlbum,
	 * getAlbumInfor and openAlbum; the other methods take their callback as a parameter.
	 */
	private final YoupiUICallBack mCallBack;
	/**
	 * Passed with every instance request; HttpEngineManager gives it to the packets when they
	 * build the URL and the body.
	 */
	private final Context mContext;

	public YouPaiManager(YoupiUICallBack callBack, Context context) {
		this.mCallBack = callBack;
		this.mContext = context;
	}

	/**
	 * The reply is parsed by BaseInPacket, which modifyImage, moveImage, deleteAlbum, modifyAlbum,
	 * SaveWeiboInfo and DelWeiboInfo also use.
	 */
	public int deleteImage(String userId, ArrayList<UMImage> deletes, int token) {
		OutPacket out = new DeleteImageOutPacket(userId, deletes);
		Inpacket in = new BaseInPacket(mCallBack, token);
		return execute(out, in, mContext);
	}

	/**
	 * album must not be null; its name, description and parent id go into the request, and the
	 * in-packet receives the same object.
	 */
	public int createAlbum(String userId, UMImageDir album, int token) {
		BaseOutPacket out = new CreateAlbumOutPacket(userId, album.getName(),
				album.getDescription(), album.getParentId());
		Inpacket in = new CreateAlbumInPacket(mCallBack, album, token);
		return execute(out, in, mContext);
	}

	public static int upLoadImage(UMImage image, String userId,
			Context context, ProgressCallBack callback) {
		UploadImageOutPacket outPacket = new UploadImageOutPacket(image,
				userId, callback);
		UploadImageInPacket in = new UploadImageInPacket(image, callback);
		// The id exists only once createHttpEngine returns, so it is set on both packets
		// afterwards, when the request has already been handed to a worker.
		int id = execute(outPacket, in, context);
		outPacket.setEngineId(id);
		in.setEngineId(id);
		return id;
	}

	public static int syncImage(UMImage image, String userId,
			Context context, ProgressCallBack call) {
		OutPacket out = new SyncImageOutPacket(image, userId);
		// The token is fixed at 0, and userId also goes to the in-packet.
		Inpacket in = new SyncImageInPacket(call, image, userId, 0);
		return execute(out, in, context);
	}

	public int modifyImage(String userId, UMImage image, int token) {
		// Only the name, description and server id of the image are sent.
		OutPacket out = new ModifyImageOutPacket(userId, image.getName(),
				image.getDescription(), image.getServiceId());
		Inpacket in = new BaseInPacket(mCallBack, token);
		return execute(out, in, mContext);
	}

	public int moveImage(String userId, long targetCloudDirId,
			ArrayList<UMImage> moveImages, int token) {
		// The listed images are sent together with the id of the target cloud directory.
		OutPacket out = new MoveImageOutPacket(userId, targetCloudDirId,
				moveImages);
		Inpacket in = new BaseInPacket(mCallBack, token);
		return execute(out, in, mContext);
	}

	public int deleteAlbum(String userId, ArrayList<UMImageDir> allDeleteIds,
			int token) {
		OutPacket out = new DeleteAlbumOutPacket(userId, allDeleteIds);
		Inpacket in = new BaseInPacket(mCallBack, token);
		return execute(out, in, mContext);
	}

	public int modifyAlbum(String userId, UMImageDir album, int token) {
		// Same fields as modifyImage, taken from the album instead.
		OutPacket out = new ModifyAlbumOutPacket(userId, album.getName(),
				album.getDescription(), album.getServiceId());
		Inpacket in = new BaseInPacket(mCallBack, token);
		return execute(out, in, mContext);
	}

	public int getAlbumInfor(String userId, long albumId, int token) {
		OutPacket out = new AlbumInforOutPacket(userId, albumId);
		Inpacket in = new AlbumInforInPacket(mCallBack, token);
		return execute(out, in, mContext);
	}

	public int openAlbum(String userId, long albumId,
			ArrayList<Long> ignoreList, int token) {
		// ignoreList goes only to the out-packet, while userId also goes to the in-packet.
		OutPacket out = new OpenAlbumOutPacket(userId, albumId, ignoreList);
		Inpacket in = new OpenAlbumInPacket(mCallBack, userId, token);
		return execute(out, in, mContext);
	}

	/**
	 * Uses the callBack given here, not the one passed to the constructor.
	 */
	public int login(UMAccount account, int token, YoupiUICallBack callBack) {
		LoginOutPacket out = new LoginOutPacket(account);
		LoginInPacket in = new LoginInPacket(callBack, token);
		return execute(out, in, mContext);
	}

	/**
	 * The token is 0, and the reply goes to an AccountUICallBack instead of a YoupiUICallBack.
	 */
	public int reportData(String accounter, AccountUICallBack mAccountUICallBack) {
		ReportDataOutPacket out = new ReportDataOutPacket(accounter);
		UMAccountInPacket in = new UMAccountInPacket(mAccountUICallBack, 0);
		return execute(out, in, mContext);
	}

	public int shareUpload(String uid,
			ArrayList<ShareUploadOutPacket.ShareUploadBean> list,
			int token, YoupiUICallBack uiBack) {
		ShareUploadOutPacket out = new ShareUploadOutPacket(uid, list);
		ShareUploadInPacket in = new ShareUploadInPacket(uiBack, token);
		return execute(out, in, mContext);
	}

	/**
	 * resultList and the bundle go to the out-packet, which reads the share text and the picture
	 * from the bundle.
	 */
	public int SaveTimeLine(String uid, ArrayList<Integer> resultList,
			Bundle mBundle, int token, YoupiUICallBack uiBack) {
		SaveTimeLineOutPacket out = new SaveTimeLineOutPacket(uid, resultList,
				mBundle);
		SaveTimeLineInPacket in = new SaveTimeLineInPacket(uiBack, token);
		return execute(out, in, mContext);
	}

	public int shareGetCount(String uid, int token, YoupiUICallBack uiBack) {
		ShareGetCountOutPacket out = new ShareGetCountOutPacket(uid);
		ShareGetCountInPacket in = new ShareGetCountInPacket(uiBack, token);
		return execute(out, in, mContext);
	}

	/**
	 * Blocks until the reply is parsed and onSuccessful or onNetError has run; Android throws
	 * NetworkOnMainThreadException if this runs on the main thread.
	 */
	public int shareGetListBySyn(String uid, int pageSize, long localDate,
			int flag, int token, YoupiUICallBack uiBack) {
		ShareGetListOutPacket out = new ShareGetListOutPacket(uid, pageSize,
				localDate, flag);
		ShareGetListInPacket in = new ShareGetListInPacket(uiBack, token);
		return HttpEngineManager.createHttpEngineBySyn(out, in, mContext);
	}

	/**
	 * Same request as shareGetListBySyn, but asynchronous.
	 */
	public int shareGetList(String uid, int pageSize, long localDate,
			int flag, int token, YoupiUICallBack uiBack) {
		ShareGetListOutPacket out = new ShareGetListOutPacket(uid, pageSize,
				localDate, flag);
		ShareGetListInPacket in = new ShareGetListInPacket(uiBack, token);
		return execute(out, in, mContext);
	}

	/**
	 * Static, so the context comes from the caller; the out-packet takes no arguments.
	 */
	public static int WeiboDynamic(Context mContext, int token,
			YoupiUICallBack uiBack) {
		WeiboDynamicOutPacket out = new WeiboDynamicOutPacket();
		WeiboDynamicInPacket in = new WeiboDynamicInPacket(uiBack, token);
		return execute(out, in, mContext);
	}

	public int SaveWeiboInfo(String uid, int snsPlatform, int token,
			YoupiUICallBack uiBack) {
		SaveWeiboInfoOutPacket out = new SaveWeiboInfoOutPacket(uid,
				snsPlatform);
		BaseInPacket in = new BaseInPacket(uiBack, token);
		return execute(out, in, mContext);
	}

	public int getWeiboInfo(String uid, String requestSNSPlatform, int token,
			YoupiUICallBack uiBack) {
		GetWeiboInfoOutPacket out = new GetWeiboInfoOutPacket(uid, requestSNSPlatform);
		GetWeiboInfoInPacket in = new GetWeiboInfoInPacket(uiBack, token);
		return execute(out, in, mContext);
	}

	public int DelWeiboInfo(String uid, int snsPlatform, int token,
			YoupiUICallBack uiBack) {
		DelWeiboInfoOutPacket out = new DelWeiboInfoOutPacket(uid,
				snsPlatform);
		BaseInPacket in = new BaseInPacket(uiBack, token);
		return execute(out, in, mContext);
	}

	public int TimelineByID(ArrayList<TimeLineBean> localData, String oid,
			int token, YoupiUICallBack uiBack) {
		// The request carries only oid; localData goes to the in-packet.
		TimelineByIDOutPacket out = new TimelineByIDOutPacket(oid);
		TimelineByIDInPacket in = new TimelineByIDInPacket(localData, uiBack,
				token);
		return execute(out, in, mContext);
	}

	/**
	 * Single path for every asynchronous request here; it returns the id that createHttpEngine
	 * assigns.
	 */
	private static int execute(OutPacket out, Inpacket in, Context context) {
		return HttpEngineManager.createHttpEngine(out, in, context);
	}

}
