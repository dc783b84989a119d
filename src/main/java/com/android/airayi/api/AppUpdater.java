/*
 * Checks a server for a newer build of this app and downloads it with the system DownloadManager
 * to one fixed file in the app's external files directory. The download is installed once the
 * stored file holds that exact version. checkForUpdate drives the flow: a newer server version
 * either starts startDownload, or, when the stored file already has that version, queues a dialog
 * whose onShow runs installApk. Before install, the file must be non-empty and carry the same
 * package name and signature set as the installed app. The last download id is kept in
 * AppState.prefs so that a new download can first remove the previous task.
 */
package com.android.airayi.api;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.bean.json.ApkInfoBean;
import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.model.HttpClient;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseDialog;
import com.android.airayi.ui.dialog.ApkUpdateDialog;
import com.android.airayi.ui.dialog.DialogManager;
import com.android.airayi.util.JsonParser;
import com.android.airayi.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 检查更新和下载新版本。
 */
public class AppUpdater {

    private static AppUpdater instance;

    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
        }
        return instance;
    }

    private String latestVersionInfo;   // 最新版本描述信息

    // 获得下载管理器返回的downloadId:
    public long getLastDownloadTaskId() {
        // A value of -1 means no download has been queued yet, and startDownload then skips
        // removing an old task.
        return AppState.prefs.getLong("apk_download_task_id", -1);
    }

    // 保存下载管理器返回的downloadId:
    private void saveDownloadTaskId(long downloadId) {
        AppState.prefs.putLong("apk_download_task_id", downloadId);
    }

    public void checkForUpdate() {
        // Sends the package name and the installed version code. Only a successful reply that
        // holds data is acted on, and only its first entry is used.
        JSONObject jObj = new JSONObject();
        jObj.put("PackageName", App.instance.getPackageName());
        jObj.put("VersionCode", getVersionCode());
        HttpClient.post("https://api.example/app/check", jObj.toString(),
                new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String json) {
                BaseBean<ApkInfoBean> bean = JsonParser.parseBean(json, ApkInfoBean.class);
                if (bean != null && bean.isResultSuccess() && bean.hasData()) {
                    final ApkInfoBean newApk = (ApkInfoBean) bean.Message.Data.get(0);
                    latestVersionInfo = "最新版本：" + newApk.VersionName + "\n" + newApk.ReleaseNotes;
                    int currentVer = getVersionCode();
                    // Example: installed 10, server 12. If newest.apk parses as 12, the dialog is
                    // shown. If the file is absent (read as 0) or holds 11, it is downloaded
                    // again. If the server version is not higher, nothing happens.
                    if (newApk.VersionCode > currentVer) {
                        int newestFileVer = getNewestApkVersionCode();
                        if (newestFileVer == newApk.VersionCode) {
                            // The dialog is built on the main thread through AppState.mainHandler,
                            // not in this HTTP callback.
                            AppState.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showUpdateDialog();
                                }
                            });
                        } else {
                            startDownload(newApk.DownloadUrl);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    public void showUpdateDialog() {
        // Without a live current activity no dialog is queued, and nothing is kept for later.
        Activity activity = AppState.currentActivity == null ? null : AppState.currentActivity.get();
        if (activity == null) {
            return;
        }
        ApkUpdateDialog dialog = new ApkUpdateDialog(activity, new BaseDialog.DialogCallback() {
            @Override
            public void onShow() {
                // Install starts as soon as the dialog is shown.
                installApk();
            }

            @Override
            public void onDismiss() {
            }
        });
        DialogManager.getInstance().enqueue(dialog);
    }

    /**
     * Returns 0 if the package lookup fails, so any positive server version then counts as newer.
     */
    private int getVersionCode() {
        PackageManager manager = App.instance.getPackageManager();
        int curVersion;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(App.instance.getPackageName(), 0);
            curVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            curVersion = 0;
        }
        return curVersion;
    }

    private File getApkFile() {
        // This is the same path that startDownload targets through
        // setDestinationInExternalFilesDir, so both places must use the same file name.
        return new File(App.instance.getExternalFilesDir(null), "newest.apk");
    }

    /**
     * Returns 0 when the file is missing or can't be parsed. That can't equal a server version
     * that passed the newer check, so the caller downloads again.
     */
    private int getNewestApkVersionCode() {
        File apkFile = getApkFile();
        if (!apkFile.exists()) {
            return 0;
        }
        PackageManager pm = App.instance.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);
        return info == null ? 0 : info.versionCode;
    }

    private void installApk() {
        File apkFile = getApkFile();
        if (!apkFile.exists()) {
            Toast.makeText(App.instance, "安装包不存在", Toast.LENGTH_SHORT).show();
            return;
        } else if (apkFile.length() == 0L || !isSignedAsInstalledApp(apkFile)) {
            apkFile.delete();
            Toast.makeText(App.instance, "安装包文件错误", Toast.LENGTH_SHORT).show();
            return;
        }
        Activity activity = AppState.currentActivity == null ? null : AppState.currentActivity.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Utils.getFileUri(apkFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 对于N或更高版本，授予临时URI权限。
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * Compares signature sets, so order and duplicates don't matter. Installed {A} against archive
     * {A} passes, while archive {A, B} or {B} fails. An archive that can't be read, has no
     * signatures, or names another package fails at once.
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        PackageManager pm = App.instance.getPackageManager();
        String packageName = App.instance.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            return installed != null && new HashSet<>(Arrays.asList(installed))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startDownload(String url) {
        File file = getApkFile();
        // The old file is removed first so the new download lands under the exact name that
        // getApkFile reads.
        if (file != null && file.exists()) {
            file.delete();
        }
        // 下载的地址
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //	设置在什么网络情况下进行下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // The MIME type comes from the URL's file extension, and an unknown extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setTitle("示例应用更新下载");
        request.setDestinationInExternalFilesDir(App.instance, null, "newest.apk");
        DownloadManager dm = (DownloadManager) App.instance.getSystemService(Context.DOWNLOAD_SERVICE);
        // Any earlier task is removed before the new one is queued, and the new id replaces it, so
        // only one update download is tracked at a time.
        long lastTaskId = getLastDownloadTaskId();
        if (lastTaskId != -1) {
            dm.remove(lastTaskId);
        }
        long newTaskId = dm.enqueue(request);
        saveDownloadTaskId(newTaskId);
    }
}
