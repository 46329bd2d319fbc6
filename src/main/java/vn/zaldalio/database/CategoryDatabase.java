/*
 * Keeps categories in one SQLite table and hands them back as PostQuery objects. Inserting only
 * appends, so callers clear the table with deleteAllCategories before inserting a fresh list;
 * reads order rows by _id, which keeps the order the list was inserted in.
 */
package vn.zaldalio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import vn.zaldalio.PostQuery;

/**
 * The site's categories as SplashActivity last loaded them, in the order they came.
 */
public class CategoryDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "categories.db";
    /**
     * Raising this runs onUpgrade, which throws away every stored category.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "categories";

    public CategoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No category column is unique, so the same category can be stored twice.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cat_id INTEGER, parent INTEGER, name TEXT, slug TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void deleteAllCategories() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void insertCategories(List<PostQuery> categories) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction per list: if an insert throws, setTransactionSuccessful is never reached
        // and endTransaction rolls back every row of this call.
        db.beginTransaction();
        try {
            for (PostQuery category : categories) {
                ContentValues values = new ContentValues();
                // Columns are written in the order the query reads them back into the PostQuery
                // constructor, so PostQuery(3, 7, "video", "vid") returns with the same four
                // values.
                values.put("cat_id", category.getType());
                values.put("parent", category.getCategoryId());
                values.put("name", category.getTag());
                values.put("slug", category.getTitle());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<PostQuery> getAllCategories() {
        return query(null, null);
    }

    /**
     * Throws NoSuchElementException when no category has this name.
     */
    public PostQuery getCategoryByName(String name) {
        // If several rows share the name, the earliest inserted wins.
        List<PostQuery> found = query("name = ?", new String[]{name});
        if (found.isEmpty()) {
            throw new NoSuchElementException("No category named " + name);
        }
        return found.get(0);
    }

    private List<PostQuery> query(String selection, String[] args) {
        List<PostQuery> categories = new ArrayList<>();
        // try-with-resources closes the cursor; a null selection reads every row.
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"cat_id", "parent", "name", "slug"}, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                categories.add(new PostQuery(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return categories;
    }
}
