package com.tencent.mid.api;

/**
 * Stand-in for the MTA device id SDK, which is not linked here: the answer to a device id request.
 */
public interface MidCallback {
    void onFail(int errCode, String msg);

    void onSuccess(Object mid);
}
