package com.open.share.net;

import com.open.share.utils.NetUtil;

import java.util.ArrayList;

/**
 * An HTTP request: loadData fills the request, execute sends it, handleData turns readObj into
 * resObj. When that gives nothing (no connection, unreadable reply), the listener still gets an
 * OpenResponse with ret -1.
 */
public abstract class NetRunnable extends AbstractRunnable {

	public enum Method {
		GET, POST
	}

	public Method reqMethod = Method.GET;
	public String reqUrl;
	public ArrayList<Parameter> reqGetParams = new ArrayList<Parameter>();
	public ArrayList<Parameter> reqPostParams = new ArrayList<Parameter>();
	/** a file part name and path: the POST goes as multipart/form-data */
	public Parameter reqFile;
	public ArrayList<Parameter> reqHeaders = new ArrayList<Parameter>();
	public byte[] reqPostData;
	/** the reply body (byte[]), null when the request failed */
	public Object readObj;

	public NetRunnable() {
		super();
	}

	public abstract void loadData();

	public abstract void handleData();

	/**
	 * Sends reqGetParams in the query and, for POST, reqPostData or else reqPostParams (with
	 * reqFile as multipart).
	 */
	public void execute() {
		String url = reqGetParams.isEmpty() ? reqUrl : reqUrl + "?" + NetUtil.encode(reqGetParams);
		byte[] body = reqPostData;
		if (reqMethod == Method.POST && body == null) {
			body = reqFile == null ? NetUtil.formBody(reqHeaders, reqPostParams)
					: NetUtil.toBytes(NetUtil.multipart(reqPostParams, reqFile), reqHeaders);
		}
		readObj = NetUtil.request(url, reqHeaders, body, reqMethod == Method.POST);
	}

	@Override
	protected void work() {
		try {
			loadData();
			execute();
			handleData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resObj == null) {
			OpenResponse r = new OpenResponse();
			r.ret = -1;
			r.errmsg = readObj == null ? "network error" : "unreadable reply";
			resObj = r;
		}
	}
}
