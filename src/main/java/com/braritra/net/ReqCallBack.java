/*
 * Request callback with one method for success data and one for errors.
 */
package com.braritra.net;

public interface ReqCallBack<T> {

    /**
     * 服务端成功返回的数据
     */
    void onReqSuccess(T result);

    /**
     * 服务端返回失败,或者返回的数据解析失败
     */
    void onReqFailed(String errorMsg);

}
