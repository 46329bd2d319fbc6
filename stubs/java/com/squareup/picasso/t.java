package com.squareup.picasso;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Picasso image loader under its shortened name (an AAR that Maven cannot put on
 * a class path): b() is the shared loader, a(url) starts a request.
 */
public class t {
    private static t shared;
    final ExecutorService downloads = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized t b() {
        if (shared == null) {
            shared = new t();
        }
        return shared;
    }

    /** A request for the image at url. */
    public Request a(String url) {
        return new Request(this, url);
    }
}
