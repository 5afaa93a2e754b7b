/*
 * Callback that receives one Result when an asynchronous operation finishes.
 */
package cn.m4399.common;

public interface ResultCallback {
    void onResult(Result result);
}
