/*
 * Single-method callback that reports an outcome as an integer code plus a text message.
 */
package com.oblarex.channel;

public interface OblarexCallback {

    void onResult(int code, String msg);
}
