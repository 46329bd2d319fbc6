package com.squareup.picasso;

/**
 * Stand-in for Picasso's Callback.
 */
public interface Callback {
    /** The image is shown. */
    void onSuccess();

    /** The image could not be loaded; the error drawable is shown. */
    void onError(Exception e);
}
