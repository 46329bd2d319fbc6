package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Part of the Picasso stand-in: one image request. The image is downloaded and decoded on a
 * background thread, then set on the view on the main thread; on any failure the error drawable
 * is set instead. The callback hears either outcome.
 */
public class RequestCreator {
    private final Picasso loader;
    private final String url;
    private Drawable errorDrawable;
    private int targetWidth;
    private int targetHeight;
    private boolean fit;

    RequestCreator(Picasso loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    /** The drawable shown when loading fails. */
    public RequestCreator error(Drawable error) {
        errorDrawable = error;
        return this;
    }

    /** Resizes to width x height; a 0 keeps the aspect ratio. */
    public RequestCreator resize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    /** Scales the image to the width of the view. */
    public RequestCreator fit() {
        fit = true;
        return this;
    }

    public void into(ImageView view) {
        into(view, null);
    }

    public void into(final ImageView view, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Earlier requests into the same view are not cancelled, unlike Picasso, so images land in
        // the order downloads finish.
        loader.downloads.execute(() -> {
            try {
                // With fit, the view's width is read when the download ends; an unmeasured view
                // gives 0 and no scaling, whereas Picasso waits for layout and fits both sides.
                final Bitmap bitmap = scale(download(), fit ? view.getWidth() : targetWidth);
                main.post(() -> {
                    view.setImageBitmap(bitmap);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            } catch (final Exception failure) {
                main.post(() -> {
                    if (errorDrawable != null) {
                        view.setImageDrawable(errorDrawable);
                    }
                    if (callback != null) {
                        callback.onError(failure);
                    }
                });
            }
        });
    }

    private Bitmap download() throws IOException {
        // Only http and https load; Picasso also takes file, content and resource URIs.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            throw new IOException("Not an http image address: " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            return bitmap;
        } finally {
            connection.disconnect();
        }
    }

    private Bitmap scale(Bitmap bitmap, int width) {
        if (width <= 0 || bitmap.getWidth() <= 0) {
            return bitmap;
        }
        int height = targetHeight > 0 && !fit ? targetHeight : bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, height), true);
    }
}
