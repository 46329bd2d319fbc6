package com.squareup.picasso;

/**
 * Stand-in for Picasso's Callback under its shortened name.
 */
public interface e {
    /** The image is shown. */
    void a();

    /** The image could not be loaded; the error drawable is shown. */
    void a(Exception e);
}
