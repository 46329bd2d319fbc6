/*
 * Checks CategoryDatabase against Robolectric's SQLite: rows written before deleteAllCategories
 * are gone, the rest come back in insertion order with every value intact, and an unknown name
 * throws NoSuchElementException.
 */
package vn.zaldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.NoSuchElementException;

import vn.zaldalio.database.CategoryDatabase;

@RunWith(RobolectricTestRunner.class)
public class CategoryDatabaseTest {
    @Test
    public void keepsCategoriesInOrderAndFindsThemByName() {
        CategoryDatabase database = new CategoryDatabase(RuntimeEnvironment.getApplication());
        database.insertCategories(Arrays.asList(new PostQuery(9, 0, "old", "old")));
        // Clearing between the two inserts proves old rows do not survive into the new list.
        database.deleteAllCategories();
        database.insertCategories(Arrays.asList(new PostQuery(7, 0, "news", "tin"), new PostQuery(3, 7, "video", "vid")));

        assertEquals(2, database.getAllCategories().size());
        assertEquals("news", database.getAllCategories().get(0).getTag());
        PostQuery video = database.getCategoryByName("video");
        assertEquals(3, video.getType());
        assertEquals(7, video.getCategoryId());
        assertEquals("vid", video.getTitle());
        try {
            // "old" was deleted, so this lookup must throw.
            database.getCategoryByName("old");
            fail("a missing name must throw");
        } catch (NoSuchElementException expected) {
        }
        // Closing releases the helper's database before the next test.
        database.close();
    }
}
