/*
 * Uploads a local file to an OSS bucket under a random key through the shared App.ossClient. The
 * outcome is reported to the caller through AppState.mainHandler. buildFileUrl turns such a key
 * into a URL on the same bucket's host.
 */
package com.android.airayi.util;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;

import java.io.File;
import java.util.UUID;

public class OssUploader {
    /**
     * Typed to match the OSS completion callback, so the request and result pass through
     * unchanged.
     */
    public interface UploadCallback<T1 extends OSSRequest, T2 extends OSSResult> {
        void onSuccess(T1 request, T2 result);

        void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
    }

    /**
     * Returns null, without calling back, when the path is empty or the file does not exist;
     * otherwise returns the running task. The key is a random UUID plus the file's extension, so
     * "a/photo.jpg" is stored as "<uuid>.jpg".
     */
    public static OSSAsyncTask<PutObjectResult> uploadFile(String filePath, final UploadCallback<PutObjectRequest, PutObjectResult> callback) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        // 上传到oss的完整文件名称
        String fileName = UUID.randomUUID().toString() + "." + FileUtils.getFileExtension(file);
        // 创建上传请求
        PutObjectRequest put = new PutObjectRequest("example-bucket", fileName, filePath);
        // 上传文件
        OSSAsyncTask<PutObjectResult> task = App.ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                notifySuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request,
                                  ClientException clientExcepion, ServiceException serviceException) {
                notifyFailure(request, clientExcepion, serviceException);
            }

            // The result is posted to AppState.mainHandler rather than delivered on the SDK's
            // callback thread. With a null callback the upload still runs, but nothing is
            // reported.
            public void notifySuccess(final PutObjectRequest request, final PutObjectResult result) {
                if (callback != null) {
                    AppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(request, result);
                        }
                    });
                }
            }

            // Either exception may be null, depending on whether the client or the service
            // reported the failure.
            public void notifyFailure(final PutObjectRequest request,
                                      final ClientException clientExcepion, final ServiceException serviceException) {
                if (callback != null) {
                    AppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(request, clientExcepion, serviceException);
                        }
                    });
                }
            }
        });

        return task;
    }

    /**
     * No encoding is applied, so fileName should already be a plain key, such as the ones
     * uploadFile generates.
     */
    public static String buildFileUrl(String fileName) {
        return "http://example-bucket.oss.example/" + fileName;
    }
}
