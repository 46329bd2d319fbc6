/*
 * Builds the list of post categories: six fixed entries with ids of zero or below, followed by
 * whatever CategoryDatabase returns, all held as PostQuery objects in one list. Lookups by id
 * compare against each entry's getType() and scan the list in stored order. The list moves between
 * components as a Parcelable; a copy rebuilt from a parcel holds only the categories, with no
 * context or database attached.
 */
package vn.zaldalio;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import vn.zaldalio.database.CategoryDatabase;

public class CategoryList implements Parcelable {
    public static int CAT_FEATURE = -5;
    public static int CAT_BOOKMARKED_CATEGORIES = -4;
    public static int CAT_SEARCH_RESULT = -3;
    public static int CAT_BOOKMARKED_POSTS = -2;
    public static int CAT_POPULAR = -1;
    public static int CAT_LATEST = 0;
    public static int CAT_HIDDEN = -111;
    public static final Parcelable.Creator<CategoryList> CREATOR = new Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel in) {
            return new CategoryList(in);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };
    Resources systemResources = Resources.getSystem();
    /**
     * Fixed entries come before database rows, so getCategoryById returns a fixed entry over a
     * database row that has the same id.
     */
    private List<PostQuery> categories = new ArrayList<>();
    private CategoryDatabase categoryDatabase;
    private Context context;

    public CategoryList(Context context) {
        this.context = context;

        categoryDatabase = new CategoryDatabase(this.context);
        initCategories();
    }

    /**
     * Reads back only the list written by writeToParcel; context and categoryDatabase stay null
     * here, so getCategoryDatabase on such a copy returns null.
     */
    protected CategoryList(Parcel in) {
        in.readTypedList(categories, PostQuery.CREATOR);
    }

    /**
     * Each fixed entry gets its CAT_ constant, CAT_LATEST (0) as the second argument, and a label
     * from resources, so context must already be set.
     */
    private void initCategories() {
        categories.add(new PostQuery(
                CAT_FEATURE,
                CAT_LATEST,
                context.getString(R.string.cat_feature)
        ));
        categories.add(new PostQuery(
                CAT_POPULAR,
                CAT_LATEST,
                context.getString(R.string.menu_popular_posts)
        ));
        categories.add(new PostQuery(
                CAT_LATEST,
                CAT_LATEST,
                context.getString(R.string.cat_lastest)
        ));
        categories.add(new PostQuery(
                CAT_BOOKMARKED_POSTS,
                CAT_LATEST,
                context.getString(R.string.bookmarked_posts)
        ));
        categories.add(new PostQuery(
                CAT_BOOKMARKED_CATEGORIES,
                CAT_LATEST,
                context.getString(R.string.bookmarked_categories)
        ));
        categories.add(new PostQuery(
                CAT_SEARCH_RESULT,
                CAT_LATEST,
                context.getString(R.string.txt_search_result)
        ));
        // If reading the database throws, the stack trace is printed and the list keeps only the
        // six fixed entries.
        try {
            categories.addAll(categoryDatabase.getAllCategories());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public List<PostQuery> getCategories() {
        return categories;
    }

    /**
     * Returns a new list, so changing it leaves the stored categories untouched; an unknown type
     * gives an empty list.
     */
    public List<PostQuery> getCategoriesByType(int type) {
        List<PostQuery> cats = new ArrayList<>();
        for (PostQuery category : getCategories()) {
            if (category.getType() == type) {
                cats.add(category);
            }
        }
        return cats;
    }

    /**
     * Results follow the order of ids, not the stored order: ids {0, -1} yield the latest entry
     * before the popular one. A repeated id adds its matches again, and an empty array gives an
     * empty list.
     */
    public List<PostQuery> getCategoriesByIds(int[] ids) {
        List<PostQuery> cats = new ArrayList<>();
        for (int j = 0; j < ids.length; j++) {

            for (PostQuery category : getCategories()) {
                if (category.getType() == ids[j]) {
                    cats.add(category);
                }
            }
        }
        return cats;
    }

    public CategoryDatabase getCategoryDatabase() {
        return categoryDatabase;
    }

    public PostQuery getCategoryById(int id) {
        for (PostQuery category : getCategories()) {
            if (category.getType() == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns true for an empty array; otherwise stops at the first id with no matching entry.
     */
    public boolean hasAllCategories(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (getCategoryById(ids[i]) == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(categories);
    }
}
