/*
 * Handles app upgrades through a single shared instance. checkUpdate asks the update endpoint and
 * remembers the offered version. download streams the package on a worker thread into the app's
 * files directory and checks its MD5, and install hands the file to the package installer. init
 * must run first, and both download and the local-copy test need a successful check, because the
 * package file name comes from the remembered version. Listener calls are posted to the main
 * thread, and destroy stops a running download.
 */
package cn.m4399.operate.control.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.common.Result;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.recharge.utils.common.ResourceUtils;

import com.welvaren.xutils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 升级管理：检查新版本、下载升级包并校验MD5、调起安装
 */
public class UpdateManager {

    private static final UpdateManager instance = new UpdateManager();

    /**
     * Application context, so the singleton does not keep an activity alive; it supplies the files
     * directory and starts the installer.
     */
    private Context context;
    /* 最近一次检查到的升级 */
    private JSONObject latest;
    /**
     * Set when a package is known to match the server's MD5, either found by checkUpdate or just
     * downloaded; install uses it.
     */
    private File downloaded;
    /**
     * Volatile because destroy writes it on one thread while the download loop reads it on
     * another.
     */
    private volatile boolean stopped;

    public static UpdateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void checkUpdate(final OperateCenter.OnCheckFinishedListener listener) {
        // Cleared before the request, so download fails until an update has been confirmed.
        latest = null;
        new HttpTask(context, TestServerSwitch.BASE_URL + "update", new HttpTask.Callback() {
            @Override
            public void onResult(Result result) {
                JSONObject data = result.getData();
                if (!result.isSuccess() || data == null) {
                    listener.onCheckResponse(new UpgradeInfo(UpgradeInfo.APK_CHECK_ERROR, result.getMessage()));
                } else if (!data.optBoolean("update")) {
                    listener.onCheckResponse(new UpgradeInfo(UpgradeInfo.APK_CHECK_NO_UPDATE, result.getMessage()));
                } else {
                    latest = data;
                    // An already downloaded file counts only if its hash equals the server's md5,
                    // and then the download can be skipped.
                    boolean haveLocalSrc = md5(packageFile()).equals(data.optString("md5"));
                    downloaded = haveLocalSrc ? packageFile() : null;
                    listener.onCheckResponse(new UpgradeInfo(UpgradeInfo.APK_CHECK_NEED_UPDATE, result.getMessage(),
                            UpgradeInfo.UPGRADE_TYPE_APK, data.optString("version_name"),
                            data.optString("version_code"), data.optString("message"), data.optString("time"),
                            data.optString("size"), data.optString("apk_size"), data.optBoolean("compel"),
                            haveLocalSrc));
                }
            }
        }).prepare().execute();
    }

    public void download(final OperateCenter.OnDownloadListener listener) {
        if (latest == null) {
            // Without a confirmed update there is nothing to fetch, so failure is reported at once
            // with the check-error code.
            listener.onDownloadFail(UpgradeInfo.APK_CHECK_ERROR, failText(UpgradeInfo.APK_CHECK_ERROR));
            return;
        }
        // Reset so that an earlier destroy does not cancel this new download.
        stopped = false;
        final String url = latest.optString("url");
        final String md5 = latest.optString("md5");
        final File file = packageFile();
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onDownloadStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because fetch blocks on network and disk.
                final int code = fetch(url, file, listener, main);
                // A negative code means the download was stopped, and neither success nor failure
                // is reported.
                if (code < 0) {
                    return;
                }
                // A complete file whose hash differs becomes the MD5 error; other codes pass
                // through, so a network failure stays APK_CHECK_ERROR.
                final int result = code == 0 && !md5(file).equals(md5) ? UpgradeInfo.APK_CHECK_APK_MD5 : code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a verified file is recorded for install.
                        if (result == 0) {
                            downloaded = file;
                            listener.onDownloadSuccess();
                        } else {
                            listener.onDownloadFail(result, failText(result));
                        }
                    }
                });
            }
        }).start();
    }

    /* 下载到文件：0成功，3无法保存，5网络或服务器错误，-1已停止 */
    private int fetch(String url, File file, final OperateCenter.OnDownloadListener listener, Handler main) {
        InputStream in;
        final long total;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return UpgradeInfo.APK_CHECK_ERROR;
            }
            // getContentLength is -1 when the server sends no length, and that value is passed to
            // the progress callbacks as the total.
            total = connection.getContentLength();
            in = connection.getInputStream();
        } catch (IOException e) {
            return UpgradeInfo.APK_CHECK_ERROR;
        }
        OutputStream out;
        try {
            // Creating the output truncates any earlier file of the same name.
            out = new FileOutputStream(file);
        } catch (IOException e) {
            return UpgradeInfo.APK_CHECK_STORAGE_ERROR;
        }
        byte[] buffer = new byte[8192];
        long current = 0;
        try {
            // The stop flag is checked after each read of up to 8192 bytes, so a stop takes effect
            // within one buffer and leaves a partial file.
            for (int n; (n = in.read(buffer)) != -1;) {
                if (stopped) {
                    return -1;
                }
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    return UpgradeInfo.APK_CHECK_STORAGE_ERROR;
                }
                current += n;
                // Copied into a final local for the posted runnable; each chunk posts one progress
                // event with the running byte count.
                final long progress = current;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadProgress(progress, total);
                    }
                });
            }
            in.close();
            out.close();
        } catch (IOException e) {
            // Read and close failures map to the check-error code.
            return UpgradeInfo.APK_CHECK_ERROR;
        }
        return 0;
    }

    public void install() {
        if (downloaded == null) {
            Logger.warn("No downloaded package to install.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package MIME type makes the system installer handle the file.
        intent.setDataAndType(Uri.fromFile(downloaded), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /* 已适配自动更新时，自行检查、下载并安装 */
    public void onInitSuccess() {
        // Does nothing unless the auto-update switch is on.
        if (!SdkEnvironment.getInstance().getSwitches().isAutoUpdateAdapted()) {
            return;
        }
        checkUpdate(new OperateCenter.OnCheckFinishedListener() {
            @Override
            public void onCheckResponse(UpgradeInfo info) {
                if (info.getResultCode() != UpgradeInfo.APK_CHECK_NEED_UPDATE) {
                    return;
                }
                // A matching local package is installed straight away, without downloading.
                if (info.haveLocalSrc()) {
                    install();
                    return;
                }
                download(new OperateCenter.OnDownloadListener() {
                    @Override
                    public void onDownloadStart() {
                    }

                    @Override
                    public void onDownloadProgress(long current, long total) {
                    }

                    @Override
                    public void onDownloadFail(int code, String content) {
                        // Failures are only logged, and the player is shown nothing.
                        Logger.warn(content);
                    }

                    @Override
                    public void onDownloadSuccess() {
                        install();
                    }
                });
            }
        });
    }

    public void destroy() {
        // Only a running download loop sees this flag; it does not cancel an update check.
        stopped = true;
    }

    private File packageFile() {
        // Needs latest to be set; the name includes the offered version code, so each version has
        // its own file.
        return new File(context.getFilesDir(), "upgrade-" + latest.optString("version_code") + ".apk");
    }

    private static String failText(int code) {
        // The localised failure text is a format string filled with the numeric code.
        return String.format(ResourceUtils.getString("m4399_ope_update_download_failed"), code);
    }

    /* 文件的MD5，文件不存在或读取失败时为空串 */
    private static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                digest.update(buffer, 0, n);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, negative bytes included, which gives
                // a 32-character hash.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
