/*
 * Base for the Tencent requests: subclasses fill the request fields and formMultParamList in
 * loadData. execute then sends them through TenHttpUtil and stores the reply in readObj for
 * handleData.
 */
package com.open.share.tencent.api;

import com.open.share.net.NetRunnable;
import com.open.share.net.Parameter;
import com.open.share.tencent.TenHttpUtil;

import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;

public abstract class TenNetRunnable extends NetRunnable {


	public ArrayList<Parameter> formMultParamList=new ArrayList<Parameter>(0);

	public TenNetRunnable() {
		super();
	}
	
	/**
	 * 执行
	 */
	@Override
	public void execute()
	{
		// Any method other than GET or POST leaves readObj untouched.
		if(reqMethod==NetRunnable.Method.GET)
		{
			readObj=TenHttpUtil.handleGet(this);
		}else if(reqMethod==NetRunnable.Method.POST)
		{
			readObj=TenHttpUtil.handlePost(this);
		}
	}
	
	/**
	 * 返回MultiPart类型，默认为空
	 */
	 public MultipartEntity getUploadEntity()
	 {
		  // Subclasses may override this to supply a multipart body.
		  return null;
	  }
	
}
