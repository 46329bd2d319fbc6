/*
 * onCreate starts a thread that runs loadRates and posts the finished rows to rateList on the main
 * thread; any failure posts error_loading_data instead. loadRates expects a JSON array of objects
 * carrying code, buy and sell strings.
 */
package vn.zaldalio.utils;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.List;

import vn.zaldalio.R;

/**
 * Lists each currency's buying and selling rate from the exchange-rate API, loaded off the main
 * thread.
 */
public class ExchangeRateActivity extends android.support.v7.app.AppCompatActivity {
    static final String RATES_URL = "https://www.tygia.com/api.php";
    ListView rateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_rate);
        rateList = (ListView) findViewById(R.id.rate_list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // loadRates does the network call, so it runs here and never on the main
                    // thread.
                    final List<String> rows = loadRates();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rateList.setAdapter(new ArrayAdapter<>(ExchangeRateActivity.this,
                                    android.R.layout.simple_list_item_1, rows));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Toasts, like views, are touched only on the main thread, hence a second
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ExchangeRateActivity.this, getString(R.string.error_loading_data), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    List<String> loadRates() throws Exception {
        // ignoreContentType lets Jsoup return the JSON body instead of refusing a non-HTML type.
        String response = Jsoup.connect(RATES_URL).method(org.jsoup.Connection.Method.GET).ignoreContentType(true).execute().body();
        JSONArray rates = new JSONArray(response);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rates.length(); i++) {
            JSONObject rate = rates.getJSONObject(i);
            // Each object fills the three arguments of R.string.rate_row; one object missing a key
            // throws, and no row is shown.
            rows.add(getString(R.string.rate_row, rate.getString("code"), rate.getString("buy"), rate.getString("sell")));
        }
        return rows;
    }
}
