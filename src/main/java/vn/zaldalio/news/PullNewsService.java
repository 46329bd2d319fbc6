/*
 * onStartCommand hands checkLatestPost to a new thread, since the network call cannot run on the
 * main thread. checkLatestPost remembers the last notified post id in preferences, so each post
 * notifies at most once however often the alarm fires; notifyPost builds the notification.
 */
package vn.zaldalio.news;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import vn.zaldalio.AppHelper;
import vn.zaldalio.CategoryList;
import vn.zaldalio.PostQuery;
import vn.zaldalio.SplashActivity;

/**
 * Fetches the latest posts off the main thread and, when the newest one has not been told of yet,
 * posts a notification with its title. Then it stops itself.
 */
public class PullNewsService extends Service {
    static final String CHANNEL_ID = "news";
    static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkLatestPost();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the service stops after failures too; stopSelf(startId)
                    // leaves it running if a newer start request has arrived meanwhile.
                    stopSelf(startId);
                }
            }
        }).start();
        // If the process is killed, the system does not restart the service for this request.
        return START_NOT_STICKY;
    }

    void checkLatestPost() throws Exception {
        String url = new PostQuery(CategoryList.CAT_LATEST, CategoryList.CAT_LATEST, "").buildUrl();
        String response = Jsoup.connect(url).method(org.jsoup.Connection.Method.GET).ignoreContentType(true).execute().body();
        JSONArray posts = new JSONArray(response);
        if (posts.length() == 0) {
            return;
        }
        // The first array entry is taken as the newest post.
        JSONObject newest = posts.getJSONObject(0);
        int id = newest.getInt("id");
        SharedPreferences preferences = getSharedPreferences("app_settings", MODE_PRIVATE);
        // -1 before any notification, so the first post fetched always notifies.
        if (preferences.getInt("last_notified_post", -1) == id) {
            return;
        }
        // commit writes the id synchronously before the notification goes out.
        preferences.edit().putInt("last_notified_post", id).commit();
        notifyPost(AppHelper.fromHtml(newest.getJSONObject("title").getString("rendered")).toString());
    }

    private void notifyPost(String title) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // API 26 and up need a channel; the same channel id is created again on every run.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(vn.zaldalio.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Tapping opens SplashActivity; FLAG_UPDATE_CURRENT reuses one pending intent across runs.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed NOTIFICATION_ID makes each new post replace the previous notification;
        // setAutoCancel removes it once tapped.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(AppHelper.getLauncherIconRes())
                .setContentTitle(getString(vn.zaldalio.R.string.app_name))
                .setContentText(title)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound.
        return null;
    }
}
