/*
 * Callbacks a photo search uses to report finds, completion and failure.
 */
package com.um.youpai.tv.data;

/*
 * 照片搜索监听器
 */
public interface ISearchListener {
    
    void onFound(String path);
    
    void onCompleted();
    
    void onError();
}
