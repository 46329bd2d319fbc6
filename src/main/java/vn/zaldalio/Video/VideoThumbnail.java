/*
 * Builds one FrameLayout holding a center-cropped ImageView that Picasso fills asynchronously,
 * with the play text centred over it; the caller adds getContainer() to its own layout. A tap
 * anywhere on the frame sends an ACTION_VIEW intent for videoUrl, so whichever app handles that
 * link opens it.
 */
package vn.zaldalio.Video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import vn.zaldalio.AppHelper;
import vn.zaldalio.R;

/**
 * A video in a post: its YouTube thumbnail under a play mark; a tap opens the video.
 */
public class VideoThumbnail {
    private final FrameLayout container;

    public VideoThumbnail(final Context context, String videoId, final String videoUrl) {
        container = new FrameLayout(context);
        // 200 dp in pixels; at density 2.0 this is 400 px.
        int height = (int) (200 * context.getResources().getDisplayMetrics().density);
        // LinearLayout params, so the container expects a LinearLayout parent.
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ImageView thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView play = new TextView(context);
        play.setText("\u25B6");
        play.setTextSize(48);
        play.setTextColor(0xFFFFFFFF);
        // Added after the image, so it is drawn on top of it.
        container.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // On a failed load the image shows img_404.
        Picasso.get().load(AppHelper.buildYoutubeThumbnailUrl(videoId))
                .error(context.getResources().getDrawable(R.drawable.img_404)).into(thumbnail);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
            }
        });
    }

    public View getContainer() {
        return container;
    }
}
