package com.um.youpai.net;

import com.um.youpai.tv.data.UMImage;

/**
 * 
 * ProgressCallBack：上传图片进度回调
 */
public interface ProgressCallBack {
    /**
     * 上传进度更新
     * 
     * progress 上传进度
     * taskid 任务 id
     * umiImage 图片
     */
    void onProgressUp(int progress, UMImage umiImage, int taskid);

    /**
     * 上传成功
     * 
     * taskid 任务 id
     * umiImage 图片
     */
    void onSuccessful(UMImage umiImage, int taskid);

    /**
     * 上传失败回调
     * 
     * error 错误号
     * umiImage 图片
     * taskid 任务 id
     */
    void onError(int error, UMImage umiImage, int taskid, String uid);
}
