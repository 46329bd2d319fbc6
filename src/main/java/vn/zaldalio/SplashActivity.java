/*
 * Decides at launch whether the category list needs refreshing, then always moves on to
 * TabActivity. If the stored day differs from today, a background thread fetches categories as
 * JSON from a WordPress REST endpoint, replaces the local category table and saves the current
 * hour and day. Otherwise the tab screen opens at once. A Handler on the main looper turns a
 * host-lookup failure on the worker thread into a toast, since Android allows UI work only on the
 * main thread.
 */
package vn.zaldalio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.zaldalio.database.CategoryDatabase;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {
  private final int connectErrorWhat  = 111;
  SharedPreferences preferences;
  SharedPreferences.Editor preferencesEditor;
  private Handler handler;
  private CategoryDatabase database;
  /**
   * Both values are read once, when the activity object is built, and serve both for the staleness
   * check and for what gets saved after a refresh.
   */
  int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
  /**
   * Calendar.DATE is the day of the month (1 to 31), not a running day count.
   */
  int currentDay = Calendar.getInstance().get(Calendar.DATE);


  void loadCategories() {
    Toast.makeText(this, getString(R.string.update_data), Toast.LENGTH_SHORT).show();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        try {
          String response = Jsoup.connect("https://news.example/wp-json/wp/v2/categories?orderby=id&per_page=100")
                  .method(org.jsoup.Connection.Method.GET).ignoreContentType(true).execute().body();
          JSONArray categoryJsonArray = new JSONArray(response);
          List<PostQuery> categories = new ArrayList<PostQuery>();
          // Each element is parsed in its own try, so a malformed entry is logged and skipped
          // while the rest are still kept.
          for (int i = 0; i < categoryJsonArray.length(); i++) {
            try {
              JSONObject categoryJson = categoryJsonArray.getJSONObject(i);
              int id = categoryJson.getInt("id");
              int parent = categoryJson.getInt("parent");
              String name = categoryJson.getString("name");
              String slug = categoryJson.getString("slug");
              categoryJson.getString("taxonomy");

              PostQuery category = new PostQuery(id, parent, name, slug);
              categories.add(category);

            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }

          // The table and timestamps change only if at least one category parsed, so an empty or
          // fully malformed response keeps the old data and the next launch fetches again.
          if (categories.size() > 0) {
            database.deleteAllCategories();
            database.insertCategories(categories);
            preferencesEditor.putInt("last_check_hour_update", currentHour);
            preferencesEditor.putInt("last_check_day_update", currentDay);
            preferencesEditor.commit();
          }
          startActivity(new Intent(SplashActivity.this, TabActivity.class));
          finish();
          // Returning here skips the finish() below, which has already run on this path.
          return;

        } catch (UnknownHostException e) {
          // The message carries the exception text to the main-thread Handler, which shows the
          // connection-error toast.
          handler.obtainMessage(connectErrorWhat, e.getMessage()).sendToTarget();
          startActivity(new Intent(SplashActivity.this, TabActivity.class));
        } catch (Exception e) {
          // Any other failure is only logged; the app still opens the tabs with whatever
          // categories are stored.
          e.printStackTrace();
          startActivity(new Intent(SplashActivity.this, TabActivity.class));
        }
        finish();
      }
    };
    new Thread(runnable).start();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    database = new CategoryDatabase(this);
    preferences = getSharedPreferences("app_settings", MODE_PRIVATE);
    preferencesEditor = preferences.edit();

    // The default -1 can never equal a day of the month, so a first launch always fetches.
    int lastDay = preferences.getInt("last_check_day_update", -1);
    preferences.getInt("last_check_hour_update", -1);
    boolean isLastUpdateOverADay = (lastDay != currentDay);

    // Created before loadCategories starts the worker, so the worker's message always has a
    // Handler to go to.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case connectErrorWhat:
            Toast.makeText(SplashActivity.this, getString(R.string.connect_error_message), Toast.LENGTH_SHORT).show();
            break;
        }
        super.handleMessage(msg);
      }
    };

    if (!isLastUpdateOverADay) {
      startActivity(new Intent(this, TabActivity.class));
      finish();
    } else {
      loadCategories();
    }
  }

  @Override
  protected void onDestroy() {
    database.close();
    super.onDestroy();
  }
}
