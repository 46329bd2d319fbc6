/*
 * Models one news post: id, category ids, title, link, date, HTML content, summary and author,
 * plus a JSONObject of free-form extras. It is Parcelable, so it can move between Android
 * components. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. The date travels as a string formatted with AppHelper.isoDateFormat, and the extras travel
 * as their JSON text. loadFromJson and putExtra feed the extras that getExtra reads back.
 */
package vn.zaldalio;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Parcelable {
    private int id;
    private int[] categoryIds;
    private String title;
    private String link;
    private Date date;
    private String content;
    private String summary;
    private String author;
    private JSONObject extras = new JSONObject();

    public Article(int id, int[] categoryIds, String title, String link, Date date, String content, String summary, String author) {
        this.id = id;
        this.categoryIds = categoryIds;
        this.title = title;
        this.link = link;
        this.date = date;
        this.content = content;
        this.summary = summary;
        this.author = author;
    }

    protected Article(Parcel in) {
        id = in.readInt();
        categoryIds = in.createIntArray();
        title = in.readString();
        link = in.readString();
        // If the date string fails to parse, date stays null.
        try {
            date = AppHelper.isoDateFormat.parse(in.readString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        content = in.readString();
        summary = in.readString();
        author = in.readString();
        String extraString = in.readString();
        // If the extras text does not parse, the empty JSONObject from the field initializer is
        // kept.
        try {
            extras = new JSONObject(extraString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int[] getCategoryIds() {
        return categoryIds;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public String getAuthor() {
        return author;
    }


    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeIntArray(categoryIds);
        parcel.writeString(title);
        parcel.writeString(link);
        // date must be non-null here, because format() is called on it directly.
        parcel.writeString(AppHelper.isoDateFormat.format(date));
        parcel.writeString(content);
        parcel.writeString(summary);
        parcel.writeString(author);
        parcel.writeString(extras.toString());
    }

    // First absolute image source found in the HTML content, or "" if none.
    public String getImageUrl() {
        try {
            for (Element result : Jsoup.parse(getContent()).select("img")) {
                // indexOf("http") == 0 means the src starts with "http", so relative and
                // scheme-less sources are skipped. Any exception, such as null content, gives "".
                if (result != null && result.attr("src").indexOf("http") == 0) return result.attr("src");
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * A missing key gives "" instead of null, after the stack trace is printed.
     */
    public Object getExtra(String key) {
        try {
            return extras.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Stores the first element of each array value under its key.
    public void loadFromJson(JSONObject jSON) {
        // Each key is expected to hold a JSON array. A non-array value or an empty array throws,
        // and that key is skipped without stopping the loop. For example, {"views":["12"]} stores
        // views = "12".
        if (null == jSON) return;
        Iterator<String> keys = jSON.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                JSONArray val = jSON.getJSONArray(key);
                String value = val.getString(0);
                putExtra(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean putExtra(String key, Object value) {
        try {
            // putOpt does nothing when the key or value is null, and the method still returns
            // true. It returns false only when org.json rejects the value, for example a NaN
            // number.
            extras.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
