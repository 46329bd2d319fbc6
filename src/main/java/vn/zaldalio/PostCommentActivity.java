/*
 * Lists one post's comments from the site's comments endpoint and sends new ones to it. onCreate
 * reads the post, wires the send button and starts loadComments. loadComments and sendComment each
 * do their network work on a fresh thread and hand results back through runOnUiThread, because
 * views may only be touched on the main thread. A successful send clears the text box and reloads
 * the whole list, so the new comment shows in the order the server returns. Any failure on either
 * path ends in a short toast through showToast.
 */
package vn.zaldalio;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The comments of the post in the "post" extra, and a form that sends a new one as JSON.
 */
public class PostCommentActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * The list query and the new-comment post both go to this one address; listing adds a post
     * query parameter.
     */
    static final String COMMENTS_URL = "https://news.example/wp-json/wp/v2/comments";
    /**
     * Read once in onCreate and used by both background threads for its id, so it must be set
     * before loadComments runs.
     */
    Article post;
    ListView commentList;
    EditText nameInput, textInput;
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);
        // getExtras() is null for an intent with no extras, so starting this activity without the
        // "post" parcel fails here.
        post = getIntent().getExtras().getParcelable("post");
        // The title is kept as rendered HTML, so it is converted before it becomes the window
        // title.
        setTitle(AppHelper.fromHtml(post.getTitle()));
        commentList = (ListView) findViewById(R.id.comment_list);
        nameInput = (EditText) findViewById(R.id.comment_name);
        textInput = (EditText) findViewById(R.id.comment_text);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts are read here on the main thread and passed in, so the sending
                // thread never touches the EditTexts.
                sendComment(nameInput.getText().toString(), textInput.getText().toString());
            }
        });
        // Started last, once commentList exists for the result to land in.
        loadComments();
    }

    void loadComments() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Comments are filtered by the post's id, e.g. id 24 gives "?post=24".
                    // ignoreContentType is needed because Jsoup otherwise refuses a response that
                    // is not HTML or XML, and this one is JSON.
                    String response = Jsoup.connect(COMMENTS_URL + "?post=" + post.getId())
                            .method(org.jsoup.Connection.Method.GET).ignoreContentType(true).execute().body();
                    JSONArray comments = new JSONArray(response);
                    final List<String> rows = new ArrayList<>();
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        // Each row is "author (date)", a line break, then the rendered content as
                        // plain text; e.g. author A, date D and content "<p>Hi</p>" give "A
                        // (D)\nHi". trim keeps whitespace around the converted text out of the
                        // row. A comment missing any of these keys throws, and the whole load
                        // fails.
                        rows.add(comment.getString("author_name") + " (" + comment.getString("date") + ")\n"
                                + AppHelper.fromHtml(comment.getJSONObject("content").getString("rendered")).toString().trim());
                    }
                    // rows is fully built before it is handed over and is not changed afterwards.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter replaces the old one on each load, so a reload after
                            // sending shows the full list afresh rather than appending to it.
                            commentList.setAdapter(new ArrayAdapter<>(PostCommentActivity.this,
                                    android.R.layout.simple_list_item_1, rows));
                        }
                    });
                } catch (Exception e) {
                    // Network, JSON and missing-key errors all land here and show
                    // error_loading_data; the list keeps whatever it showed before.
                    e.printStackTrace();
                    showToast(R.string.error_loading_data);
                }
            }
        }).start();
    }

    void sendComment(final String name, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body carries the post id, the author name and the comment text as typed;
                    // a blank text is sent too, and only the server's reply decides success.
                    JSONObject comment = new JSONObject();
                    comment.put("post", post.getId());
                    comment.put("author_name", name);
                    comment.put("content", text);
                    // The body is typed with AppHelper.jsonMediaType.
                    Request request = new Request.Builder().url(COMMENTS_URL)
                            .post(RequestBody.create(AppHelper.jsonMediaType, comment.toString())).build();
                    // try-with-resources closes the response either way. A status outside 200-299
                    // shows comment_failed and returns before the box is cleared or the list
                    // reloaded.
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            showToast(R.string.comment_failed);
                            return;
                        }
                    }
                    // The text box is cleared only after the server accepted the comment; the name
                    // is kept for the next one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textInput.setText("");
                        }
                    });
                    // Reloads on yet another thread, started only after the response was closed.
                    loadComments();
                } catch (Exception e) {
                    // Errors from building the JSON, the connection or the reply show the same
                    // comment_failed toast as a refused comment.
                    e.printStackTrace();
                    showToast(R.string.comment_failed);
                }
            }
        }).start();
    }

    /**
     * Callable from any thread: the toast is always made on the main thread through runOnUiThread.
     */
    private void showToast(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PostCommentActivity.this, getString(message), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
