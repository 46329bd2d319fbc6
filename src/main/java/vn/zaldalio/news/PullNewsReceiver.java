/*
 * Every broadcast just starts PullNewsService; the service fetches, notifies and stops itself, so
 * no work or state lives here.
 */
package vn.zaldalio.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the update alarm that TabActivity sets; starts PullNewsService.
 */
public class PullNewsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PullNewsService.class));
    }
}
