/*
 * Shows one article taken from the static currentPost, which must be set before this activity
 * starts because onCreate reads it right away. onCreate wires the views, loads ads and calls
 * populatePost, which fills the header, strips script and style tags with jsoup, then splits the
 * body at images and iframes into text views, image views and video thumbnails. Every text view is
 * registered in textViewSizes so the font dialog's buttons resize them together, and the running
 * offset is kept in the "app_settings" preferences and reapplied after each build. Bookmark flags
 * live in the "bookmark_posts" preferences, keyed by post id.
 */
package vn.zaldalio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.TextNode;

import vn.zaldalio.Video.VideoThumbnail;
import vn.zaldalio.utils.InAppBrowserActivity;

public class ViewPostActivity extends android.support.v7.app.AppCompatActivity
        implements SectionHomeFragment.SectionListener {
    /**
     * Every listener and populatePost read this static field directly, so replacing it while the
     * screen is open changes what later clicks share, bookmark or open.
     */
    public static Article currentPost;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor settingsEditor;
    SharedPreferences bookmarkPrefs;
    SharedPreferences.Editor bookmarkEditor;
    SharedPreferences adPrefs;
    TextView titleView, timeView, authorView, categoriesView;
    NestedScrollView scrollView;
    LinearLayout postWrapper;
    LinearLayout postContentWrapper;
    LinearLayout bannerContainer;
    LinearLayout videoPlayerContainer;
    ImageButton resetTextSizeButton, increaseTextSizeButton, decreaseTextSizeButton;
    ImageButton commentButton, bookmarkButton, shareButton;
    Dialog fontSizeDialog;
    /**
     * Each text view this screen can resize, mapped to its size in pixels when it was registered;
     * resetTextSize restores these values.
     */
    Map<TextView, Float> textViewSizes = new HashMap<>();
    Map<Object, MediaController> mediaControllers = new HashMap<>();
    /**
     * Pixels added since the last reset, summed over enlarge and shrink calls; this is the value
     * saved under "textsize".
     */
    int textSizeOffset = 0;
    /**
     * Extra pixels given to each body text view over the TextView default before it is registered,
     * so its stored base size already includes them.
     */
    int textSizeStep = 10;
    private AdView bannerAdView;
    private g interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitialA, facebookInterstitialB;
    private com.facebook.ads.NativeAd facebookNativeAd;
    /**
     * Passes the whole post as a parcelable extra and its getAuthor() value under the "url" key.
     */
    View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            b.putParcelable("post", currentPost);

            Intent intent = new Intent(ViewPostActivity.this, PostCommentActivity.class);
            intent.putExtra("url", currentPost.getAuthor());
            intent.putExtras(b);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    };
    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Message layout: a blank line, the title, a blank line, the getAuthor() value, then
            // the share_via text and app name. Any exception while building or launching the
            // chooser is dropped, so a failure shows nothing.
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                String shareMessage = "\n" + currentPost.getTitle() + "\n\n";
                String footer = currentPost.getAuthor() + " \n\n" + getString(R.string.share_via) + " " + getString(R.string.app_name) + "\n\n";
                shareMessage = shareMessage + footer;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_choose)));
            } catch (Exception e) {
            }
        }
    };
    View.OnClickListener bookmarkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // toggleBookmark returns the new state, so a save shows the filled icon and the
            // bookmarked toast, and a removal shows the outline icon and the other toast.
            if (toggleBookmark()) {
                bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_24dp));
                Toast.makeText(ViewPostActivity.this, getString(R.string.msg_bookmarked), Toast.LENGTH_SHORT).show();
            } else {
                bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_border_24dp));
                Toast.makeText(ViewPostActivity.this, getString(R.string.msg_unbookmarked), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Each press of the dialog's size buttons changes sizes by 5 pixels.
     */
    View.OnClickListener increaseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enlargeText(5);
        }
    };
    View.OnClickListener decreaseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shrinkText(5);
        }
    };
    View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTextSize();
        }
    };

    /**
     * Adds v pixels to each registered view's current size, not its base size, so steps stack: a
     * 40 px view becomes 45 px, then 50 px. A negative v shrinks the views, which restoreTextSize
     * relies on for a saved negative offset. The new offset is saved at once.
     */
    void enlargeText(int v) {
        textSizeOffset += v;
        for (Map.Entry<TextView, Float> pair : textViewSizes.entrySet()) {
            float originalSize = pair.getKey().getTextSize();
            pair.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize + v);
        }
        saveTextSize();
    }

    /**
     * Mirror of enlargeText: subtracts v pixels from each view's current size and stores the
     * lowered offset.
     */
    void shrinkText(int v) {
        textSizeOffset -= v;
        for (Map.Entry<TextView, Float> pair : textViewSizes.entrySet()) {
            float originalSize = pair.getKey().getTextSize();
            pair.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize - v);
        }
        saveTextSize();
    }

    /**
     * Sets each view back to the size stored in textViewSizes and clears the offset, so a later
     * restoreTextSize has nothing to add.
     */
    void resetTextSize() {
        textSizeOffset = 0;
        for (Map.Entry<TextView, Float> pair : textViewSizes.entrySet()) {
            float currentSize = pair.getKey().getTextSize();
            float originalSize = pair.getValue();
            pair.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize);
        }
        saveTextSize();
    }

    /**
     * The banner is loaded on every call; the interstitial part runs only when shouldShowAd
     * returns true. Because shouldShowAd moves the stored counter on each call, every call to
     * setupAds counts as one opened post.
     */
    void setupAds() {
        MobileAds.initialize(this, AppHelper.getAdAppId());
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.ads_banner, bannerContainer, false);
        bannerAdView = (AdView) view.findViewById(R.id.adViewRelease);

        // Clears the container first so only the freshly inflated banner is shown.
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAdView);

        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.loadAd(new AdRequest.Builder().build());
        bannerAdView.setAdListener(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                switch (errorCode) {
                    default:
                        return;
                }
            }
        });

        //Fullscreen Ads
        if (!shouldShowAd())
            return;
        // Reached only on an open that shouldShowAd approved; on other opens interstitialAd stays
        // null.
        interstitialAd = new g(this);
        interstitialAd.a(AppHelper.getInterstitialAdUnitId());
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.a(adRequest);
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                super.a();
                interstitialAd.a();
            }

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
            }

            @Override
            public void c() {
                super.c();
            }
        });
    }

    /**
     * Thumbnails are appended at the current end of postContentWrapper, so calling order decides
     * where a video sits in the post.
     */
    void addVideo(String videoId, String videoUrl) {
        VideoThumbnail video = new VideoThumbnail(this, videoId, videoUrl);
        postContentWrapper.addView(video.getContainer());
    }

    /**
     * The progress bar stays visible until Picasso finishes either way. On success a tap opens
     * ViewImageActivity with the URL under "imgSrc", using a shared-element transition on API 21
     * and up and slide animations below that. On failure the error drawable is shown and, when
     * AppHelper.getOnClickListener returns null for the view, a tap retries the same load, showing
     * the progress bar again.
     */
    void loadImage(ImageView imageView, String imageUrl, ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        Picasso.get().load(imageUrl).error(getResources().getDrawable(R.drawable.img_404_tap)).into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("imgSrc", imageUrl);

                        Intent intent = new Intent(getApplicationContext(), ViewImageActivity.class);
                        intent.putExtras(b);

                        if (Build.VERSION.SDK_INT >= 21) {
                            android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(ViewPostActivity.this, v,
                                    getString(R.string.transition_image));
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
                View.OnClickListener l = AppHelper.getOnClickListener(imageView);
                if (l == null)
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadImage(imageView, imageUrl, progressBar);
                        }
                    });
            }
        });
    }

    /**
     * Puts a ClickableSpan over the same range with the same flags as the URLSpan, then removes
     * the URLSpan, so a tap opens the link in InAppBrowserActivity. The URL goes through the
     * static InAppBrowserActivity.url field, set just before the activity starts.
     */
    protected void replaceLinkSpan(SpannableStringBuilder strBuilder, URLSpan link) {
        int start = strBuilder.getSpanStart(link);
        int end = strBuilder.getSpanEnd(link);
        int flags = strBuilder.getSpanFlags(link);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                InAppBrowserActivity.url = link.getURL();
                Intent intent = new Intent(ViewPostActivity.this, InAppBrowserActivity.class);
                startActivity(intent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(link);
    }

    /**
     * Converts the HTML to spans, swaps every URLSpan for an in-app link, and sets
     * LinkMovementMethod, without which the clickable spans would not receive taps.
     */
    protected void setHtmlText(TextView textView, String htmlText) {
        CharSequence sequence = Html.fromHtml(htmlText);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceLinkSpan(strBuilder, span);
        }
        textView.setText(strBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Rebuilds the whole post view from currentPost. Header views are registered in textViewSizes
     * at their current sizes; body text views are registered as they are created. The body is
     * handled as an HTML string: each jsoup pass parses it, changes it and writes body().html()
     * back, so a pass that throws leaves the previous string in place.
     */
    void populatePost() {
        // Empties the body so a second call does not stack content on top of the first.
        postContentWrapper.removeAllViewsInLayout();
        onContentReady();
        // Starting a fresh map means only this build's views are resized later.
        textViewSizes.clear();
        textViewSizes.put(titleView, titleView.getTextSize());
        textViewSizes.put(timeView, timeView.getTextSize());
        textViewSizes.put(authorView, authorView.getTextSize());
        textViewSizes.put(categoriesView, categoriesView.getTextSize());

        bookmarkButton.setImageDrawable(isBookmarked()
                ? getResources().getDrawable(R.drawable.ic_bookmark_24dp)
                : getResources().getDrawable(R.drawable.ic_bookmark_border_24dp));

        //Title
        SpannableString postTitle = AppHelper.fromHtml(currentPost.getTitle());
        titleView.setText(postTitle);

        //Date & Time
        String date = AppHelper.timeDateFormat.format(currentPost.getDate());
        String ago = AppHelper.prettyTime.format(currentPost.getDate());
        // Joins the formatted date, a hyphen, and the relative text from AppHelper.prettyTime.
        String dateAndTime = String.format("%s - %s", date, ago);

        timeView.setText(dateAndTime);
        String authorTitle = getResources().getString(R.string.txt_author);
        // The author line is filled from getSummary().
        authorView.setText(String.format("%s: %s", authorTitle, currentPost.getSummary()));

        // A new CategoryList is built on each call, which reads the category database again to
        // turn the post's ids into names.
        CategoryList categoryList = new CategoryList(this);
        List<PostQuery> categories = categoryList.getCategoriesByIds(currentPost.getCategoryIds());
        String cat = getString(R.string.cat_title) + ": ";
        // A comma follows each name except the last: names A, B and C give the cat_title label, a
        // colon, then "A, B, C".
        for (PostQuery category : categories) {
            cat += category.getTag().trim();
            if (categories.indexOf(category) < categories.size() - 1) {
                cat += ", ";
            }
        }
        categoriesView.setText(cat);

        //ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(postTitle);
        }

        String content = currentPost.getContent();
        //Remove script tags
        try {
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content);
            org.jsoup.select.Elements elements = doc.select("script");
            for (org.jsoup.nodes.Element element : elements) {
                element.remove();
            }
            content = doc.body().html();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Remove style tags
        try {
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content);
            org.jsoup.select.Elements elements = doc.select("style");
            for (org.jsoup.nodes.Element element : elements) {
                element.remove();
            }
            content = doc.body().html();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Images

        List<String> imgSrcList = new ArrayList<>();
        //Get all image sources and replace with tokens.

        try {
            // Each img's src is saved in document order and the tag replaced by a token; image k
            // is later shown after text piece k.
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(content);
            org.jsoup.select.Elements images = doc.select("img");
            for (org.jsoup.nodes.Element el : images) {
                imgSrcList.add(el.attr("src"));
                el.replaceWith(new TextNode("image_replace_here"));
            }
            content = doc.body().html();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A non-empty "link" extra adds a video thumbnail before any body text, since the body was
        // emptied at the start and nothing has been added to it yet.
        String linkVideo = (String) (currentPost.getExtra("link"));
        if (!linkVideo.isEmpty()) {
            addVideo(AppHelper.getYoutubeVideoId(linkVideo), linkVideo);
        }

        //Split text content into array at each token.
        String[] paragraphs = content.split("image_replace_here", -1);

        // "T1 [img] T2 [img] T3" splits into T1, T2 and T3. Image 0 follows T1, image 1 follows
        // T2, and T3 has none. A trailing token leaves an empty last piece (the limit -1 keeps
        // trailing empty strings), so the images at the end of the body are shown too.
        for (int i = 0; i < paragraphs.length; i++) {

            String sectionContent = paragraphs[i];

            //Replace iframes in the current section with a token for splitting
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(sectionContent);
            org.jsoup.select.Elements iframes = doc.select("iframe");
            List<String> iframeSrcList = new ArrayList<>();

            for (org.jsoup.nodes.Element el : iframes) {
                iframeSrcList.add(el.attr("src"));
                el.replaceWith(new TextNode("iframe_replace_here"));
            }

            try {
                sectionContent = doc.body().html();
            } catch (Exception e) {
            }

            // Limit -1 keeps a trailing empty piece, so n iframes always yield n + 1 pieces and
            // each iframe has a piece to follow.
            String[] sectionSplit = sectionContent.split("iframe_replace_here", -1);

            int iFrameCount = 0;
            for (int u = 0; u < sectionSplit.length; u++) {

                // Each piece gets its own TextView, sized textSizeStep pixels above the default
                // and registered with that size as its base.
                TextView view = new TextView(this);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() + textSizeStep);

                String section = sectionSplit[u];
                org.jsoup.nodes.Document postDoc = org.jsoup.Jsoup.parse(section);
                org.jsoup.select.Elements linkDoc = postDoc.select("a");

                String[] linkSrc = new String[linkDoc.size()];
                String[] linkTitle = new String[linkDoc.size()];
                int j = 0;
                for (org.jsoup.nodes.Element el : linkDoc) {
                    linkSrc[j] = el.attr("href");
                    linkTitle[j] = el.text();
                    j++;
                }
                setHtmlText(view, section);
                textViewSizes.put(view, view.getTextSize());
                postContentWrapper.addView(view);

                // After piece u the u-th iframe follows when one is left; it becomes a thumbnail
                // only if AppHelper finds a non-empty YouTube id in its src, otherwise nothing is
                // shown for it.
                if (iFrameCount < iframeSrcList.size()) {
                    try {
                        String iframeTAG = iframeSrcList.get(iFrameCount);
                        iFrameCount++;
                        String idYoutube = AppHelper.getYoutubeVideoId(iframeTAG);
                        if (!idYoutube.isEmpty()) {
                            addVideo(idYoutube, iframeTAG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Image i follows paragraph i, but only when its src starts with "http"; other sources
            // are skipped with no placeholder. The progress bar is placed directly under its
            // image.
            if (i < imgSrcList.size()) {
                try {
                    String url = imgSrcList.get(i);
                    if (url.indexOf("http") == 0) {
                        ImageView img = new ImageView(this);
                        ProgressBar progressBar = new ProgressBar(this);
                        postContentWrapper.addView(img);
                        postContentWrapper.addView(progressBar);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        img.setLayoutParams(params);
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        img.setAdjustViewBounds(true);
                        loadImage(img, url, progressBar);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // onContentReady is called both before and after the build; its body here is empty.
        onContentReady();
    }

    void onContentReady() {
    }

    public Article getPost() {
        return currentPost;
    }

    /**
     * The dialog is built once and shown from the menu; it sits at the bottom of the window and
     * its three buttons call the reset, increase and decrease listeners. Any exception while
     * building it is only printed.
     */
    void setupFontDialog() {
        try {
            fontSizeDialog = new Dialog(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_change_font_size, (ViewGroup) findViewById(R.id.dialogRootView));
            fontSizeDialog.setContentView(view);
            Window dialogWindow = fontSizeDialog.getWindow();
            assert dialogWindow != null;
            dialogWindow.setGravity(Gravity.BOTTOM);
            resetTextSizeButton = (ImageButton) view.findViewById(R.id.btnResetTextSize);
            increaseTextSizeButton = (ImageButton) view.findViewById(R.id.btnIncrease);
            decreaseTextSizeButton = (ImageButton) view.findViewById(R.id.btnDecrease);
            resetTextSizeButton.setOnClickListener(resetListener);
            increaseTextSizeButton.setOnClickListener(increaseListener);
            decreaseTextSizeButton.setOnClickListener(decreaseListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Order matters: preferences must exist before setupAds and populatePost read them, and
     * restoreTextSize runs after populatePost so the saved offset reaches views already in
     * textViewSizes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_post);
        getIntent().getExtras();

        settingsPrefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();
        bookmarkPrefs = getSharedPreferences("bookmark_posts", Context.MODE_PRIVATE);
        bookmarkEditor = bookmarkPrefs.edit();
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        videoPlayerContainer = (LinearLayout) findViewById(R.id.video_player_container);
        adPrefs = getSharedPreferences("ad_post", Context.MODE_PRIVATE);
        setupAds();
        //Nested scrollview
        scrollView = (NestedScrollView) findViewById(R.id.scrollPost);
        // Scrolling hides each media controller in mediaControllers that is showing.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                for (Map.Entry<Object, MediaController> c : mediaControllers.entrySet()) {
                    if (c.getValue().isShowing()) {
                        c.getValue().hide();
                    }
                }
            }
        });
        titleView = (TextView) findViewById(R.id.post_title);
        timeView = (TextView) findViewById(R.id.post_time);
        authorView = (TextView) findViewById(R.id.post_author);
        categoriesView = (TextView) findViewById(R.id.post_categories);
        postWrapper = (LinearLayout) findViewById(R.id.postWraper);
        postContentWrapper = (LinearLayout) findViewById(R.id.postContentWraper);
        commentButton = (ImageButton) findViewById(R.id.btnComment);
        bookmarkButton = (ImageButton) findViewById(R.id.btnBookmark);
        shareButton = (ImageButton) findViewById(R.id.btnShare);
        commentButton.setOnClickListener(commentListener);
        shareButton.setOnClickListener(shareListener);
        bookmarkButton.setOnClickListener(bookmarkListener);
        setupFontDialog();
        populatePost();
        restoreTextSize();

        // HomeFragment is added only on a fresh start, since the fragment manager restores it
        // after recreation; the section fragment below is added on every call.
        if (savedInstanceState == null) {
            HomeFragment firstFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
        }
        SectionHomeFragment firstFragment = new SectionHomeFragment();
        firstFragment.setListener(this);

        // Uses the post's first category id, so the post needs at least one; ids {7, 3} give tag
        // "cat7" and cat_id 7.
        String tag = "cat" + currentPost.getCategoryIds()[0];

        // pass argument
        Bundle b2 = new Bundle();
        b2.putString("tag", tag);
        b2.putInt("cat_id", currentPost.getCategoryIds()[0]);
        firstFragment.setArguments(b2);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, firstFragment, tag);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the home menu, showing the font size and open-in-browser items and hiding save
        // and settings.
        getMenuInflater().inflate(R.menu.home, menu);
        menu.findItem(R.id.action_chang_font_size).setVisible(true);
        menu.findItem(R.id.action_open_post_in_browser).setVisible(true);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Each ad object is destroyed if present; exceptions are swallowed so super.onDestroy
        // still runs.
        try {
            if (facebookInterstitialA != null)
                facebookInterstitialA.destroy();
            if (facebookNativeAd != null)
                facebookNativeAd.destroy();
            if (facebookInterstitialB != null)
                facebookInterstitialB.destroy();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_chang_font_size:
                fontSizeDialog.show();
                return true;
            // Opens the getAuthor() value as a URI in an outside app.
            case R.id.action_open_post_in_browser:
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(currentPost.getAuthor()));
                startActivity(browse);
                return true;
            // The toolbar's up arrow behaves like back, including its slide animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(AppHelper.fromHtml(currentPost.getTitle()));
        }
    }

    /**
     * Reapplies the saved offset starting from zero: a saved 15 grows every registered view by 15
     * pixels and leaves the offset at 15, and a saved negative value shrinks them.
     */
    void restoreTextSize() {
        textSizeOffset = 0;
        int previousIndex = settingsPrefs.getInt("textsize", 0);
        enlargeText(previousIndex);
    }

    /**
     * commit writes synchronously, so the offset is stored before the call returns.
     */
    void saveTextSize() {
        settingsEditor.putInt("textsize", textSizeOffset);
        settingsEditor.commit();
    }

    /**
     * The flag key is "bookmark_posts" plus the post id, for example "bookmark_posts42"; the
     * flipped value is stored and returned.
     */
    boolean toggleBookmark() {
        boolean isSaved = bookmarkPrefs.getBoolean("bookmark_posts" + currentPost.getId(), false);
        bookmarkEditor.putBoolean("bookmark_posts" + currentPost.getId(), !isSaved);
        bookmarkEditor.commit();
        return !isSaved;
    }


    boolean isBookmarked() {
        boolean isSaved = bookmarkPrefs.getBoolean("bookmark_posts" + currentPost.getId(), false);
        return isSaved;
    }

    /**
     * Counts opened posts with a stored counter that starts at 1. Counts below 10 are bumped and
     * give false; a count of 10 resets to 1 and gives true. From a fresh install, calls 1 to 9
     * give false and call 10 gives true, and after that every tenth call does.
     */
    boolean shouldShowAd() {
        int postCount = adPrefs.getInt("ad_post_count", 1);
        if (postCount >= 10) {
            adPrefs.edit().putInt("ad_post_count", 1).commit();
            return true;
        } else {
            postCount = adPrefs.getInt("ad_post_count", 1);
            adPrefs.edit().putInt("ad_post_count", postCount + 1).commit();
            return false;
        }
    }
}
