package com.braritra.net;

/**
 * Implementers still handle success and failure as well as progress.
 */
public interface ReqProgressCallBack<T> extends ReqCallBack<T> {

    /**
     * @param total   数据的总大小
     * @param current 当前传输的大小
     */
    void onProgress(long total, long current);
}
