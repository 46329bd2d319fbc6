/*
 * Describes one paged feed request against the site's WordPress REST API: which feed to load
 * (type), the page and page size, plus the posts already loaded for it. buildUrl chooses the
 * endpoint from type, and the other build methods produce include, multi-category, featured and
 * search variants using the same page and perPage. It is Parcelable, with the read order matching
 * writeToParcel, so a query and its loaded posts can be saved and restored together.
 */
package vn.zaldalio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.ArrayList;

public class PostQuery implements Parcelable {
    private String tag;
    private String title;
    private int type;
    private int categoryId;
    /**
     * Pages are 1-based and the page size is fixed at 10, so page 2 covers posts 11 to 20.
     */
    private int page = 1;
    private int perPage = 10;
    private List<Article> posts = new ArrayList<>();

    /**
     * cat_id becomes type, which picks the feed, and pos becomes categoryId.
     */
    public PostQuery(int cat_id, int pos, String tag_c) {
        tag = tag_c;
        type = cat_id;
        categoryId = pos;
    }

    public PostQuery(int cat_id, int pos, String tag_c, String title_c) {
        tag = tag_c;
        title = title_c;
        type = cat_id;
        categoryId = pos;
    }

    protected PostQuery(Parcel in) {
        tag = in.readString();
        title = in.readString();
        type = in.readInt();
        categoryId = in.readInt();
        page = in.readInt();
        perPage = in.readInt();
        // readTypedList fills the list the field initializer created, recreating each Article
        // through its CREATOR.
        in.readTypedList(posts, Article.CREATOR);
    }

    /**
     * The special feed constants are checked first, in order: featured, popular over 24 hours,
     * then latest. Any other type is used as a WordPress category id; for example, type 5 on page
     * 2 gives categories=5&per_page=10&orderby=id&page=2.
     */
    public String buildUrl() {
        if (type == CategoryList.CAT_FEATURE)
            return buildFeaturedUrl();
        if (type == CategoryList.CAT_POPULAR)
            return "https://news.example/wp-json/impl/popular_posts_24h?per_page=" + perPage + "&page=" + page;

        if (getType() == CategoryList.CAT_LATEST) {
            return "https://news.example/wp-json/wp/v2/posts?&_embed&per_page=" + perPage + "&orderby=id&page=" + page;
        } else {
            return "https://news.example/wp-json/wp/v2/posts?&_embed&categories=" + getType() + "&per_page=" + perPage + "&orderby=id&page=" + page;
        }
    }

    /**
     * ids is appended as given and is expected to be a comma-separated list of post ids.
     */
    public String buildIncludeUrl(String ids) {
        return "https://news.example/wp-json/wp/v2/posts?&_embed&per_page=" + perPage + "&page=" + page + "&include=" + ids;
    }

    public String buildCategoriesUrl(List<PostQuery> querys) {
        String url;
        // Type 0 gives the unfiltered latest-posts URL. Otherwise this query's type is joined with
        // each listed query's type, so type 3 with queries of types 4 and 7 gives
        // categories=3,4,7. Duplicates are kept.
        if (getType() != 0) {
            String ids = getType() + "";
            for (PostQuery qy : querys) {
                ids += "," + qy.getType();
            }
            url = "https://news.example/wp-json/wp/v2/posts?&_embed&categories=" + ids + "&per_page=" + perPage + "&orderby=id&page=" + page;
        } else {
            url = "https://news.example/wp-json/wp/v2/posts?&_embed&per_page=" + perPage + "&orderby=id&page=" + page;
        }
        return url;
    }

    public void setPage(int p) {
        page = p;
    }

    public String buildFeaturedUrl() {
        return "https://news.example/wp-json/wp/v2/posts?&_embed&per_page=" + perPage + "&page=" + page + "&meta_key=is_feature_post&meta_value=feature_post&meta_compare=LIKE";
    }

    public String buildSearchUrl(String phrase) {
        // phrase is appended without encoding, so callers must URL-encode it first.
        return "https://news.example/wp-json/wp/v2/posts?&_embed&per_page=" + perPage + "&page=" + page + "&search=" + phrase;
    }

    public void setPosts(List<Article> posts) {
        // Replaces the list reference itself, so later changes to the caller's list show through
        // getPosts.
        this.posts = posts;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPage() {
        return page;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public List<Article> getPosts() {
        return posts;
    }

    public static final Creator<PostQuery> CREATOR = new Creator<PostQuery>() {
        @Override
        public PostQuery createFromParcel(Parcel in) {
            return new PostQuery(in);
        }

        @Override
        public PostQuery[] newArray(int size) {
            return new PostQuery[size];
        }
    };

    public int getPerPage() {
        return perPage;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(tag);
        parcel.writeString(title);
        parcel.writeInt(type);
        parcel.writeInt(categoryId);
        parcel.writeInt(page);
        parcel.writeInt(perPage);
        parcel.writeTypedList(posts);
    }
}
