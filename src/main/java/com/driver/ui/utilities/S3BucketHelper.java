package com.driver.ui.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.driver.model.UserModel;
import com.obvavo.retrofitwrapper.WebRequest;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picked image (large copy and thumbnail) into the user's S3 bucket path with plain
 * HTTP PUTs to the path-style S3 URL https://s3.amazonaws.com/&lt;bucket path&gt;/large|thumb/&lt;file
 * name&gt;. When the JVM property "driver.server.url" names a server, the scheme, host and port of
 * that URL are replaced by it. The uploads run off the main thread; the file's listener is called
 * on the main thread once both are done.
 */
public class S3BucketHelper {

    private static final String TAG = S3BucketHelper.class.getSimpleName();
    private static final String S3_ENDPOINT = "https://s3.amazonaws.com/";

    private static OkHttpClient okHttpClient;

    private final Handler mainHandler;

    public S3BucketHelper(Context context, UserModel userModel) {
        // The upload listener is posted through this handler, so it runs on the main thread.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void uploadFile(final S3BucketFile s3BucketFile) {
        // Each file gets its own thread, because the PUTs below block until the server answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thumbnail is sent first, then the large copy, one after the other on this
                // thread.
                s3BucketFile.bucket_thumb_url = upload(s3BucketFile.bucket_path, "thumb", s3BucketFile.thumb_path);
                s3BucketFile.bucket_large_url = upload(s3BucketFile.bucket_path, "large", s3BucketFile.large_path);
                // A missing local path means there is nothing to send for that copy.
                s3BucketFile.success = (s3BucketFile.thumb_path == null || s3BucketFile.bucket_thumb_url != null)
                        && (s3BucketFile.large_path == null || s3BucketFile.bucket_large_url != null);
                // The listener is called after failures too; it has to check isSuccess.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        s3BucketFile.listener.onUploadComplete(s3BucketFile);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Returns the URL the file was stored at, or null when there is no file or the PUT failed.
     */
    private String upload(String bucketPath, String folder, String localPath) {
        if (localPath == null) {
            return null;
        }
        File file = new File(localPath);
        String url = getObjectUrl(bucketPath, folder, file.getName());
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        // A file name whose type cannot be guessed from its extension is sent as generic binary.
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse(contentType), file))
                .build();
        try (Response response = getOkHttpClient().newCall(request).execute()) {
            // Any non-2xx answer counts as failed. The try-with-resources closes the response
            // body.
            return response.isSuccessful() ? url : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String getObjectUrl(String bucketPath, String folder, String fileName) {
        return WebRequest.getServerUrl(Uri.parse(S3_ENDPOINT).buildUpon()
                .appendEncodedPath(bucketPath)
                .appendPath(folder)
                .appendPath(fileName)
                .build().toString());
    }

    /**
     * One client is shared by all uploads. It is synchronized because each upload runs on its own
     * thread.
     */
    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * One picked image: the bucket path it goes to and the local paths of its thumbnail and large
     * copy. After the upload it holds the resulting URLs.
     */
    public static class S3BucketFile {
        private final String bucket_path;
        private final String thumb_path;
        private final String large_path;
        /**
         * Written on the upload thread before the result is posted to the main thread.
         */
        private String bucket_thumb_url;
        private String bucket_large_url;
        private boolean success;
        private OnS3BucketHelperListener listener;

        public S3BucketFile(String bucket_path, String thumb_path, String large_path) {
            this.bucket_path = bucket_path;
            this.thumb_path = thumb_path;
            this.large_path = large_path;
        }

        public void setOnS3BucketHelperListener(OnS3BucketHelperListener listener) {
            this.listener = listener;
        }

        public boolean isSuccess() {
            return success;
        }

        /**
         * Null when no large copy was given or its upload failed.
         */
        public String getBucket_large_url() {
            return bucket_large_url;
        }

        @Override
        public String toString() {
            return "S3BucketFile{bucket_path=" + bucket_path + ", thumb_path=" + thumb_path + ", large_path=" + large_path
                    + ", bucket_thumb_url=" + bucket_thumb_url + ", bucket_large_url=" + bucket_large_url + ", success=" + success + "}";
        }
    }

    public interface OnS3BucketHelperListener {
        void onUploadComplete(S3BucketFile s3BucketFile);
    }
}
