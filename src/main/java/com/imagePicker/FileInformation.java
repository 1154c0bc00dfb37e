package com.imagePicker;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image picked by ProfilePicDialog. Copies of it sized for upload are written on request.
 */
public class FileInformation {

    private final Uri uri;

    FileInformation(Uri uri) {
        this.uri = uri;
    }

    /**
     * Writes the image, scaled down to fit maxWidth x maxHeight (never up), as a JPEG to
     * cacheDir/fileName.jpg; fileName may hold folders such as "large/" or "thumb/". Returns the
     * absolute path of the file, or null when the image cannot be read or written.
     */
    public String getBitmapPathForUpload(Context context, int maxWidth, int maxHeight, String fileName) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, without decoding pixels.
            bounds.inJustDecodeBounds = true;
            // Each decode opens a fresh stream, because a stream cannot be read again after
            // decoding.
            decode(context, bounds);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // For example, 4000x3000 with a 1000x750 target gives 4, decoded as 1000x750.
            options.inSampleSize = getSampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
            Bitmap bitmap = decode(context, options);
            if (bitmap == null) {
                return null;
            }
            // Sampling only shrinks by powers of two, so the final fit is done here. For example,
            // 4032x3024 into 1024x1024 is sampled by 2 to 2016x1512, then scaled by 0.508 to
            // 1024x768.
            Bitmap scaled = scaleToFit(bitmap, maxWidth, maxHeight);

            File file = new File(context.getCacheDir(), fileName + ".jpg");
            File folder = file.getParentFile();
            // fileName may name subfolders such as "large/". If they cannot be made, the
            // FileOutputStream throws and null is returned.
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            } finally {
                // The stream is closed even when compress throws.
                outputStream.close();
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private Bitmap decode(Context context, BitmapFactory.Options options) throws IOException {
        InputStream inputStream;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            inputStream = new FileInputStream(uri.getPath());
        } else {
            inputStream = context.getContentResolver().openInputStream(uri);
        }
        // A provider that gives no stream is treated like an unreadable image.
        if (inputStream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Largest power of two that still leaves the decoded image at least as big as the target,
     * so large photos are not decoded at full size.
     */
    private int getSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        // Integer division, so the image is halved only while both sides stay at or above the
        // target.
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Images that already fit are never scaled up; the same bitmap is returned.
        if (scale >= 1) {
            return bitmap;
        }
        // At least 1 pixel on each side, because a very thin image could round to 0, which
        // createScaledBitmap rejects.
        int scaledWidth = Math.max(1, Math.round(width * scale));
        int scaledHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
