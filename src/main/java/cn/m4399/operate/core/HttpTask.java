/*
 * Builds one GET request to a server endpoint and delivers its Result on the main thread. Callers
 * create the task, call prepare to add the common parameters, add their own with param, and then
 * call execute, so the query string grows in that order. The request runs on a new thread. The
 * response body is read as UTF-8 JSON, and its code, message and data fields fill the Result.
 */
package cn.m4399.operate.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.common.Result;
import cn.m4399.operate.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器发起一次请求：在后台线程发送，在主线程把结果交给回调。
 * 结果码为服务器自己的码；网络失败为2；HTTP错误或非JSON应答为5。
 */
public class HttpTask {

    public interface Callback {
        void onResult(Result result);
    }

    private final String url;
    private final Callback callback;
    /**
     * The query string built by param starts with ? and joins its pairs with &; it is appended to
     * the URL as it stands.
     */
    private final StringBuilder query = new StringBuilder();

    public HttpTask(Context context, String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * The value is turned to text with String.valueOf and URL-encoded, while the key is added as
     * given: param("a", 1) then param("b", "x y") give ?a=1&b=x+y.
     */
    public HttpTask param(String key, Object value) {
        try {
            query.append(query.length() == 0 ? "?" : "&").append(key).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (IOException e) {
            // UTF-8 is supported on every Java platform, so this does not happen in practice.
            throw new IllegalStateException(e);
        }
        return this;
    }

    /* 加入公共参数：基础信息（含游戏key），以及已登录用户的uid和state */
    public HttpTask prepare() {
        JSONObject baseInfo = SdkEnvironment.getInstance().getBaseInfo();
        if (baseInfo != null) {
            // Every base-info key becomes a parameter, so these come before the caller's own.
            for (Iterator<String> keys = baseInfo.keys(); keys.hasNext();) {
                String key = keys.next();
                param(key, baseInfo.opt(key));
            }
        }
        UserInfo user = SdkEnvironment.getInstance().getUserInfo();
        // uid and state are sent only while someone is logged in.
        if (user != null) {
            param("uid", user.getUid());
            param("state", user.getState());
        }
        return this;
    }

    public void execute() {
        // The handler is bound to the main looper, so callbacks can touch views no matter which
        // thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = request();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    private Result request() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
            // Five seconds to connect and ten to read; a timeout surfaces as an IOException and so
            // becomes a network error.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Any status other than 200 becomes the server-error code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return failure(ResultCodeTable.SERVER_ERROR);
            }
            body = new String(read(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            return failure(ResultCodeTable.NETWORK_ERROR);
        }
        try {
            JSONObject json = new JSONObject(body);
            // Missing fields fall back to defaults: a body without code reads as 0, which
            // isSuccess treats as success, and data that is not an object becomes null.
            return new Result(json.optInt("code"), json.optString("message"), json.optJSONObject("data"));
        } catch (JSONException e) {
            // A body that is not a JSON object becomes the server-error code.
            return failure(ResultCodeTable.SERVER_ERROR);
        }
    }

    private static Result failure(int code) {
        // Failure results carry the code's text from ResultCodeTable and no data.
        return new Result(code, ResultCodeTable.messages.get(code), null);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
