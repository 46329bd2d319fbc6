/*
 * Binds a list of Article objects to cards in a RecyclerView and opens ViewPostActivity when a
 * card is tapped. onCreateViewHolder inflates a card and caches its views in a PostViewHolder.
 * onBindViewHolder goes through bindPost, which fills in a real article when its id is positive
 * and otherwise turns the card into a native ad slot. The list is held by reference, so callers
 * that change it, or swap it with setPosts, must notify the adapter themselves.
 */
package vn.zaldalio.Tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import vn.zaldalio.AppHelper;
import vn.zaldalio.Article;
import vn.zaldalio.ViewPostActivity;

public class PostsAdapter extends RecyclerView.Adapter {
    /**
     * Second image attempt, used when the first load in bindItem fails. It loads link scaled to
     * 320 px wide (height 0 keeps the aspect ratio) and hides the spinner whether the load
     * succeeds or fails, leaving the 404 drawable on failure. Exceptions thrown while building the
     * request are only logged.
     */
    private void loadImage(final String link, final ImageView imgView, final ProgressBar progressBar) {
        try {
            Picasso.get().load(link)
                    .error(context.getResources().getDrawable(vn.zaldalio.R.drawable.img_404))
                    .resize(320, 0)
                    .into(imgView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void bindItem(final PostViewHolder holder, final Article post) {
        // A holder that showed an ad slot before gets its article views back and loses the ad.
        holder.itemImgContainer.setVisibility(View.VISIBLE);
        holder.extraInfoContainer.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.linearContainer.removeAllViews();
        holder.titleView.setText(AppHelper.fromHtml(post.getTitle()));
        holder.timeView.setText(AppHelper.prettyTime.format(post.getDate()));
        holder.authorView.setText(post.getSummary());

        // The post link is tried as the image source first. When it does not begin with "http"
        // (indexOf gives anything but 0, including -1), the image URL replaces it; a relative path
        // such as images/a.jpg therefore falls back to getImageUrl().
        String imgUrl = post.getLink();

        if (imgUrl.indexOf("http") != 0)
        {
            imgUrl = post.getImageUrl();
        }

        try {
            // If this first load fails, it is retried once with getImageUrl() through loadImage.
            Picasso.get().load(imgUrl)
                    .error(context.getResources().getDrawable(vn.zaldalio.R.drawable.img_404))
                    .resize(320, 0)
                    .into(holder.imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.imageProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.imageProgress.setVisibility(View.GONE);
                            loadImage(post.getImageUrl(), holder.imageView, holder.imageProgress);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the adapter's list is empty by now, the tap handler is not attached and a refreshing
        // toast is shown instead.
        if(posts.size() == 0) {
            try {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, context.getString(vn.zaldalio.R.string.txt_refreshing), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception ignored) {

            }
            return;
        }
        // Both branches store the post in ViewPostActivity.currentPost before starting the
        // activity. Inside ViewPostActivity the current screen is finished first, so opening
        // another post replaces it instead of stacking, and the post also travels as a parcelable
        // extra under "post" with a fade. From any other activity the extras bundle is empty and a
        // slide animation is used.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activity instanceof ViewPostActivity) {
                    activity.finish();
                    Bundle b = new Bundle();
                    ViewPostActivity.currentPost = post;
                    Intent postView = new Intent(activity, ViewPostActivity.class);
                    b.putParcelable("post", post);
                    postView.putExtras(b);
                    context.startActivity(postView);
                    activity.overridePendingTransition(vn.zaldalio.R.anim.fade_in, vn.zaldalio.R.anim.fade_out);
                } else {
                    Bundle b = new Bundle();
                    ViewPostActivity.currentPost = post;
                    Intent postView = new Intent(activity, ViewPostActivity.class);
                    postView.putExtras(b);
                    context.startActivity(postView);
                    activity.overridePendingTransition(vn.zaldalio.R.anim.slide_in_from_right, vn.zaldalio.R.anim.slide_out_to_left);
                }
            }
        });
    }

    List<Article> posts = new ArrayList<>();
    Context context;
    Activity activity;

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Keeps the given list by reference, not a copy, so in-place changes by the owner show after
     * notifyDataSetChanged.
     */
    PostsAdapter(Context context, List<Article> posts, Activity activity) {
        this.context = context;
        this.posts = posts;
        this.activity = activity;

    }

    /**
     * Inflates without attaching to parent, since RecyclerView attaches item views itself.
     */
    public PostViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(vn.zaldalio.R.layout.v2_item, parent, false);
        return new PostViewHolder(view);
    }

    /**
     * Swaps the list reference without notifying; the caller must call notifyDataSetChanged for
     * the change to show.
     */
    public void setPosts(List<Article> posts)
    {
        this.posts = posts;
    }

    /**
     * A positive id marks a real article; an id of zero or below marks a slot that shows a native
     * ad instead.
     */
    public void bindPost(PostViewHolder holder, int position) {
        final Article post = posts.get(position);
        if (post.getId() > 0) {
            bindItem(holder, post);
        } else {
            holder.showPlaceholder(activity);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PostViewHolder instances.
        bindPost((PostsAdapter.PostViewHolder) holder, position);
    }

    class PostViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView;
        LinearLayout extraInfoContainer, linearContainer;
        FrameLayout itemImgContainer;
        TextView titleView, textView, timeView, authorView, catsView;
        ProgressBar imageProgress;

        PostViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(vn.zaldalio.R.id.rootView);
            extraInfoContainer = (LinearLayout) itemView.findViewById(vn.zaldalio.R.id.extra_info_container);
            linearContainer = (LinearLayout) itemView.findViewById(vn.zaldalio.R.id.linear_container);
            itemImgContainer = (FrameLayout) itemView.findViewById(vn.zaldalio.R.id.item_img_container);
            titleView = (TextView) itemView.findViewById(vn.zaldalio.R.id.item_title);
            textView = (TextView) itemView.findViewById(vn.zaldalio.R.id.item_text);
            timeView = (TextView) itemView.findViewById(vn.zaldalio.R.id.item_time);
            authorView = (TextView) itemView.findViewById(vn.zaldalio.R.id.item_author);
            catsView = (TextView) itemView.findViewById(vn.zaldalio.R.id.item_cats);
            imageView = (ImageView) itemView.findViewById(vn.zaldalio.R.id.item_img);
            imageProgress = (ProgressBar) itemView.findViewById(vn.zaldalio.R.id.item_img_progressBar);

            titleView.setVisibility(View.VISIBLE);
            authorView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            titleView.setBackgroundResource(android.R.color.transparent);
            authorView.setBackgroundResource(android.R.color.transparent);
            timeView.setBackgroundResource(android.R.color.transparent);
        }

        /**
         * Hides the article views and loads a native ad, using AppHelper's test ad unit id, into
         * linearContainer.
         */
        void showPlaceholder(Activity activity) {
            itemImgContainer.setVisibility(View.GONE);
            extraInfoContainer.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

            AppHelper.loadNativeAd(activity, linearContainer, AppHelper.getTestAdUnitId());
        }
    }
}
