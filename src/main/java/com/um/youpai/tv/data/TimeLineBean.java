package com.um.youpai.tv.data;

/**
 * description：分享朋友圈图片的bean
 * 
 */
public class TimeLineBean {
	/**
	 * Strings start empty rather than null, so unset fields read as empty.
	 */
	public long mToken;// 朋友圈图片在数据库中的唯一id值
	public String shareContent = "";// 朋友圈中分享的内容
	public String shareSnsPlatform = "";// 朋友圈中分享的微信平台，微信或朋友圈
	public String picUrl = "";// 分享朋友圈图片的本地路径
	public String thumPicUrl = "";// 缩略图路径
	public boolean isSelect = false;// 本地的朋友圈图片是否选中
	public long createTime;// 添加图片的时间
	public int timeLineID;
	
}
