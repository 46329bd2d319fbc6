/*
 * Utility methods shared across the app: date formats, HTML-to-text conversion, reflective lookup
 * of a view's click listener, native ad loading and binding, host reachability checks and YouTube
 * URL parsing. loadNativeAd and populateAdView work as a pair: the first puts an empty placeholder
 * in the layout and requests an ad, and the second fills the inflated ad layout once the ad
 * arrives. getYoutubeThumbnail chains isYoutubeUrl, getYoutubeVideoId and
 * buildYoutubeThumbnailUrl. All members are static.
 */
package vn.zaldalio;

import okhttp3.MediaType;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ocpsoft.prettytime.PrettyTime;

public class AppHelper {
    /**
     * Second precision with no zone field. Article formats its date with this to write it into a
     * Parcel and parses it back, so any milliseconds are lost on the way through.
     */
    public static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * The time part is a quoted literal, so formatting any Date gives that day's date followed by
     * T00:00:00, whatever the time of day.
     */
    public static final DateFormat isoMidnightDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00");
    public static final DateFormat timeDateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
    /**
     * Renders relative phrases in Vietnamese because of the "vi" locale.
     */
    public static final PrettyTime prettyTime = new PrettyTime(new Locale("vi"));
    public static final Boolean debugEnabled = false;
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Decodes the drawable into a new Bitmap on every call, so callers that need it often should
     * keep the result.
     */
    public static Bitmap getLauncherIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher_web);
    }

    /**
     * Converts HTML into styled text. It uses the flag-based overload from API 24 on and the
     * deprecated single-argument overload below that.
     */
    public static SpannableString fromHtml(String html) {
        SpannableString styledText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is zero, so OR-ing it in leaves the effective mode as
            // FROM_HTML_MODE_COMPACT, which separates block elements with single line breaks.
            styledText = new SpannableString(
                    Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        } else //noinspection deprecation
            styledText = new SpannableString(Html.fromHtml(html));
        return styledText;
    }

    /**
     * Returns the listener set with setOnClickListener, or null if none is found. From API 14 on,
     * the code reads it through View's mListenerInfo holder, and before that directly from View's
     * mOnClickListener field.
     */
    public static View.OnClickListener getOnClickListener(View source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getListenerInfoClickListener(source);
        } else {
            return getViewClickListener(source);
        }
    }

    /**
     * Path for releases before API 14. Any reflection failure is logged under the "Reflection" tag
     * and gives null instead of throwing.
     */
    private static View.OnClickListener getViewClickListener(View view) {
        String msg = "Class Not Found.";
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            java.lang.reflect.Field field = viewClass.getDeclaredField("mOnClickListener");
            return (View.OnClickListener) field.get(view);
        } catch (NoSuchFieldException e) {
            msg = ("No Such Field.");
        } catch (IllegalAccessException e) {
            msg = ("Illegal Access.");
        } catch (ClassNotFoundException e) {
            // msg already describes this case
        }
        Log.e("Reflection", msg);
        return null;
    }

    /**
     * Two-step reflective read: first the private mListenerInfo object on the view, then
     * mOnClickListener inside View$ListenerInfo. Failures are logged and give null.
     */
    private static View.OnClickListener getListenerInfoClickListener(View view) {
        View.OnClickListener mOnClickListener = null;
        String msg = "Class Not Found.";
        try {
            Class<?> viewClass = Class.forName("android.view.View");

            java.lang.reflect.Field fieldListenerInfo = viewClass.getDeclaredField("mListenerInfo");
            Object fieldListenerInfoObj;
            if (fieldListenerInfo != null) {
                // The holder field is private, so it must be made accessible before get() can read
                // it.
                fieldListenerInfo.setAccessible(true);
                fieldListenerInfoObj = fieldListenerInfo.get(view);
            } else {
                fieldListenerInfoObj = null;
            }

            java.lang.reflect.Field fieldListener = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnClickListener");
            // The holder is null on a view that never had a listener set, and then the result
            // stays null.
            if (fieldListener != null && fieldListenerInfoObj != null) {
                mOnClickListener = (View.OnClickListener) fieldListener.get(fieldListenerInfoObj);
            }
            return mOnClickListener;
        } catch (NoSuchFieldException e) {
            msg = "No Such Field.";
        } catch (IllegalAccessException e) {
            msg = "Illegal Access.";
        } catch (ClassNotFoundException e) {
            msg = ("Class Not Found.");
        }
        Log.e("Reflection", msg);
        return mOnClickListener;
    }

    /**
     * Returns the map from getAll(). The SharedPreferences contract says callers must not modify
     * it.
     */
    public static Map<String, ?> getAllPreferences(SharedPreferences pref) {
        Map<String, ?> preferenceMap = pref.getAll();
        for (Map.Entry<String, ?> entry : preferenceMap.entrySet()) {

        }
        return preferenceMap;
    }

    /**
     * Inserts a full-width FrameLayout into the layout right away, so the ad's slot keeps its
     * position among views added later. The request then runs asynchronously, and the frame is
     * filled only when an ad arrives.
     */
    public static final void loadNativeAd(final Activity activity, LinearLayout layout, final String id_ad) {
        FrameLayout frameLayout;
        frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(frameLayout);
        final FrameLayout frameLayout1 = frameLayout;
        AdLoader.Builder builder = new AdLoader.Builder(activity, id_ad);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeDTO) {
                // Inflated with no parent. The frame it is added to below supplies its layout
                // params.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity
                        .getLayoutInflater()
                        .inflate(
                                R.layout.ads_unified_layout, null);
                populateAdView(unifiedNativeDTO, adView);
                // Clearing the frame first means it holds only the latest ad if the callback runs
                // more than once.
                frameLayout1.removeAllViews();
                frameLayout1.addView(adView);
            }


        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false).build();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(nativeAdOptions);


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the placeholder frame stays empty, and only a short toast with the
                // numeric error code is shown.
                Toast.makeText(activity, "Failed to load native ad: "
                        + errorCode, Toast.LENGTH_SHORT).show();

            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Only resolves the host name through DNS and makes no HTTP request. The lookup blocks, and
     * any exception, including the one Android throws for network work on the main thread, gives
     * false.
     */
    public static boolean isSiteReachable() {
        try {

            String hostname = Uri.parse("https://news.example").getHost();
            InetAddress ipInfo = InetAddress.getByName(hostname);
            // An InetAddress never equals a String, so any successful lookup returns true.
            return !ipInfo.equals("");
        } catch (Exception e) {//no internet connection

            return false;
        }

    }

    /**
     * Binds a loaded ad to the inflated layout. It registers each asset view with the ad view,
     * fills the views from the ad's assets and hides the optional ones the ad lacks.
     */
    private static void populateAdView(UnifiedNativeAd unifiedNativeDTO, UnifiedNativeAdView adView) {
        // Registering the asset views is what lets the ad view link them to the ad once
        // setNativeAd is called.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        VideoController vc = unifiedNativeDTO.getVideoController();


        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void d() {
                super.d();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Show the media view for video ads, otherwise the first image.
        if (vc.hasVideoContent()) {
            // A video ad uses the MediaView and collapses the static image. Otherwise the first
            // image asset is shown and the MediaView is collapsed.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);

        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = unifiedNativeDTO.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }


        ((TextView) adView.getHeadlineView()).setText(unifiedNativeDTO.getHeadline());
        ((TextView) adView.getBodyView()).setText(unifiedNativeDTO.getBody());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeDTO.getCallToAction());

        // Optional assets are hidden when the ad does not provide them.
        if (unifiedNativeDTO.getIcon() == null) {
            // The icon is collapsed with GONE, while the price, store, rating and advertiser below
            // use INVISIBLE, which keeps their space in the layout.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeDTO.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeDTO.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeDTO.getPrice());
        }

        if (unifiedNativeDTO.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeDTO.getStore());
        }

        if (unifiedNativeDTO.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeDTO.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeDTO.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeDTO.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, so the ad is bound only after every asset view has been registered and
        // filled.
        adView.setNativeAd(unifiedNativeDTO);
    }

    public static boolean isExchangeRateApiReachable() {
        try {
            // Same DNS-only check as isSiteReachable, applied to the exchange-rate host.
            String hostname = Uri.parse("https://www.tygia.com/api.php").getHost();
            InetAddress ipInfo = InetAddress.getByName(hostname);
            return !ipInfo.equals("");
        } catch (Exception e) {//no internet connection
            return false;
        }

    }

    /**
     * youTubeURl must not be null, since isEmpty is called on it. An empty string gives false
     * before the regex runs.
     */
    public static boolean isYoutubeUrl(String youTubeURl) {
        if (youTubeURl.isEmpty()) return false;
        String pattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";
        return youTubeURl.matches(pattern);
    }

    public static String getYoutubeVideoId(String youtubeUrl) {
        // Returns "" for input the looser check rejects.
        if (!isYoutubeUrl(youtubeUrl)) {
            return "";
        }
        // Unlike the check above, this pattern needs an http or https scheme, so a scheme-less
        // link passes isYoutubeUrl but yields "". Group 1 takes the id after youtu.be/, watch?v=
        // (optionally preceded by feature=youtu.be&), v/, embed/ or user/ segments. It stops at &,
        // #, ? or a newline, so watch?v=abc&t=10 gives abc.
        String pattern = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
        String videoId = "";
        // CASE_INSENSITIVE lets upper-case hosts and paths match as well.
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);
        if (matcher.find()) {
            videoId = matcher.group(1);
        }
        return videoId;
    }

    public static String getYoutubeThumbnail(String youtubeUrl) {
        // When no id is found, the id segment of the returned URL is empty.
        return buildYoutubeThumbnailUrl(getYoutubeVideoId(youtubeUrl));
    }

    public static String buildYoutubeThumbnailUrl(String youtubeVideoId) {
        // mqdefault.jpg selects YouTube's medium-quality still for the video.
        return "https://img.youtube.com/vi/" + youtubeVideoId + "/mqdefault.jpg";
    }

    public static String getAdAppId() {
        return "ca-app-pub-0000000000000000~0000000000";
    }

    public static String getBannerAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    public static String getInterstitialAdUnitId() {
        return "ca-app-pub-0000000000000000/1111111111";
    }

    public static String getTestAdUnitId() {
        return "ca-app-pub-3940256099942544/2247696110";
    }

    public static int getLauncherIconRes() {
        // API 21 and later get the red transparent drawable, and older releases get the foreground
        // drawable.
        return ((Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_launcher_web_red_transparent : R.drawable.ic_launcher_foreground);
    }


}
