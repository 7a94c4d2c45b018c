/*
 * Reads access point settings from the telephony carriers content provider and turns rows into
 * ApnNode objects. getApnNodeList returns every row, getPreferredApn reads the preferred-APN URI,
 * and getApn chooses between them by apnId, falling back to the preferred APN when the given id
 * has no row. All three queries ask for the same fifteen columns in the same order, which
 * newApnNode reads by position.
 */
package com.um.http;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.um.account.UMAccount;
import com.um.youpai.tv.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class ApnUtil {
	private static String Telephony_Carriers = "content://telephony/carriers";
	private static String Telephony_Carriers_PREFERAPN = "content://telephony/carriers/preferapn";

	public static List<ApnNode> getApnNodeList(Context context) {
		try{
			List<ApnNode> list = new ArrayList<ApnNode>();
			ContentResolver cr = context.getContentResolver();
			Uri APN_URI = Uri.parse(Telephony_Carriers);
			Cursor cursor = cr.query(APN_URI, new String[] { ApnNode.ID,
					ApnNode.NAME, ApnNode.APN, ApnNode.PROXY, ApnNode.PORT,
					ApnNode.USER, ApnNode.SERVER, ApnNode.PASSWORD,
					ApnNode.MMSC, ApnNode.MMSPROXY, ApnNode.MMSPORT,
					ApnNode.MCC, ApnNode.MNC, ApnNode.NUMERIC, ApnNode.TYPE },
					null, null, null);
			int count = cursor.getCount();
			if(UMAccount.DEBUG) {
				Log.i("ApnUtil", count+"");
			}
			ApnNode node = null;
			while (cursor != null && cursor.moveToNext()) {
				node = newApnNode(cursor);
				list.add(node);
			}
			if (cursor != null)
				cursor.close();
			return list;
		}catch(Exception ep) {
			CrashHandler.recordNorMalException(ep);
			return null;
		}
	}

	private static ApnNode getPreferredApn(Context context) {
		ApnNode node = null;
		Uri PREFERRED_APN_URI = Uri.parse(Telephony_Carriers_PREFERAPN);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr
				.query(PREFERRED_APN_URI, new String[] { ApnNode.ID,
						ApnNode.NAME, ApnNode.APN, ApnNode.PROXY, ApnNode.PORT,
						ApnNode.USER, ApnNode.SERVER, ApnNode.PASSWORD,
						ApnNode.MMSC, ApnNode.MMSPROXY, ApnNode.MMSPORT,
						ApnNode.MCC, ApnNode.MNC, ApnNode.NUMERIC, ApnNode.TYPE },
						null, null, null);
		// Only the first row is used.
		if (cursor != null && cursor.moveToNext()) {
			node = newApnNode(cursor);
		}
		if (cursor != null)
			cursor.close();
		return node;
	}

	public static ApnNode getApn(Context context, int apnId) {
		// Network type 3 uses no APN
		if (NetUtil.getNetType(context) == 3) {
			return null;
		}
		// apnId 0 means the preferred APN
		if (apnId == 0) {
			return getPreferredApn(context);
		}
		// An id of -1 yields no APN without any query.
		if (apnId == -1) {
			return null;
		}
		ApnNode node = null;
		Uri APN_URI = Uri.parse(Telephony_Carriers);
		ContentResolver cr = context.getContentResolver();
		// Selects the row whose ID column equals apnId; for example apnId 5 matches only that row,
		// and an id with no row falls through to the preferred APN below.
		Cursor cursor = cr
				.query(APN_URI, new String[] { ApnNode.ID,
						ApnNode.NAME, ApnNode.APN, ApnNode.PROXY, ApnNode.PORT,
						ApnNode.USER, ApnNode.SERVER, ApnNode.PASSWORD,
						ApnNode.MMSC, ApnNode.MMSPROXY, ApnNode.MMSPORT,
						ApnNode.MCC, ApnNode.MNC, ApnNode.NUMERIC, ApnNode.TYPE },
						ApnNode.ID + "=" + apnId
						, null, null);
		if (cursor != null && cursor.moveToNext()) {
			node = newApnNode(cursor);
		}
		if (cursor != null)
			cursor.close();
		if(null == node){
			node = getPreferredApn(context);
		}
		return node;
	}

	/**
	 * Reads columns by index, so it depends on the projection order the queries use: id, name,
	 * apn, proxy and port fill the node, and the remaining columns are not stored.
	 */
	private static ApnNode newApnNode(Cursor cursor) {
		long id = cursor.getLong(0);
		String name = cursor.getString(1);
		String apn = cursor.getString(2);
		String proxy = cursor.getString(3);
		int port = cursor.getInt(4);
		
		cursor.getString(5);
		cursor.getString(6);
		cursor.getString(7);
		cursor.getString(8);
		cursor.getString(9);
		cursor.getString(10);
		cursor.getString(11);
		cursor.getString(12);
		cursor.getString(13);
		cursor.getString(14);

		ApnNode node = new ApnNode();
		node.setId(id);
		node.setName(name);
		node.setApn(apn);
		node.setProxy(proxy);
		node.setPort(port);
		return node;
	}
}
