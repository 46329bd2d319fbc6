/*
 * Shows one image in a pinch-zoom view, loaded with Picasso from the URL in the "imgSrc" extra,
 * with a fallback drawable when loading fails. On API 21 and up the Up button finishes with
 * transition support; older versions go through onBackPressed with a slide animation.
 */
package vn.zaldalio;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ViewImageActivity extends android.support.v7.app.AppCompatActivity {
    ImageViewTouch imageView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has started finishing, so it sets the exit animation,
        // and only below API 21.
        if (Build.VERSION.SDK_INT < 21)
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        imageView = (ImageViewTouch) findViewById(R.id.imageZoomable);
        // FIT_IF_BIGGER shrinks large images to fit the view but leaves smaller ones at their
        // natural size.
        imageView.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

        // The activity must be started with extras; getExtras returns null when none were given.
        String imgSrc = getIntent().getExtras().getString("imgSrc");
        // fit() resizes the image to the view's measured bounds, waiting until the view has been
        // laid out.
        Picasso.get().load(imgSrc)
                .error(getResources().getDrawable(R.drawable.img_404))
                .fit().into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (Build.VERSION.SDK_INT >= 21) {
                    supportFinishAfterTransition();
                } else
                    onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


}
