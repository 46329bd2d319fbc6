package com.squareup.picasso;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Picasso image loader (an AAR that Maven cannot put on a class path): get() is
 * the shared loader, load(url) starts a request.
 */
public class Picasso {
    private static Picasso shared;
    /**
     * No memory or disk cache: every request downloads the image again, where Picasso caches it.
     */
    final ExecutorService downloads = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized Picasso get() {
        if (shared == null) {
            shared = new Picasso();
        }
        return shared;
    }

    /** A request for the image at url. */
    public RequestCreator load(String url) {
        return new RequestCreator(this, url);
    }
}
