/*
 * Shows a search field in the toolbar and lists repliers that match the typed text, loading them
 * from a remote HTTPS endpoint on each change. Each text change cancels the tasks tracked in
 * `tasks` and starts a new `Task`. The task fetches the response in `getURLResponse` on a
 * background thread, then `parseJson` runs on the UI thread and replaces the adapter's rows.
 * Tapping a row or its button opens `SimpleBackActivity` hosting `ReplierInfoFragment` with that
 * replier's ID. Collapsing the search field, or pressing on the root view, finishes the activity.
 */
package com.garnenor.app.search.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.AppContext;
import com.garnenor.app.AppManager;
import com.garnenor.app.ask.model.Replier;
import com.garnenor.app.ask.ui.ReplierInfoFragment;
import com.garnenor.app.ask.ui.SimpleBackActivity;
import com.garnenor.app.base.BaseActivity;
import com.garnenor.app.base.BaseListViewAdapter;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.https.HttpsUtils;
import com.garnenor.app.widget.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchActivity2 extends BaseActivity implements AdapterView.OnItemClickListener {

    private SearchView searchView;
    /**
     * Holds the latest non-empty text from the search field; it is written before each new task
     * starts.
     */
    private String query = null;


    private ListView lvContacts;
    private MyAdapter adapter;
    /**
     * Tasks that are started but not yet finished or cancelled. Every add and remove happens on
     * the main thread, because `onPostExecute` and `onCancelled` of `AsyncTask` run there.
     */
    private final List<Task> tasks = new ArrayList<>();

    public static final void start(Context context) {
        Intent it = new Intent();
        it.setClass(context, GlobalSearchActivity2.class);
        context.startActivity(it);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_search_menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        // Posted to the handler so the expansion runs after this method returns and the menu is
        // built, which opens the search field as soon as the screen appears.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                MenuItemCompat.expandActionView(item);
            }
        });
        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the field closes the whole screen. Returning false refuses
                        // the collapse, so the field stays open while the activity finishes.
                        AppManager.getAppManager().finishActivity(GlobalSearchActivity2.this);
                        return false;
                    }
                });
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard; searching already happened on each text
                // change. Returning false leaves the SearchView's default submit handling in
                // place.
                showKeyboard(false);
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Emptying the field only hides the list. The adapter keeps its rows and running
                // tasks are not cancelled, so typing again shows the old rows until a new result
                // replaces them.
                if (StringUtils.isEmpty(newText)) {
                    lvContacts.setVisibility(View.GONE);
                } else {
                    lvContacts.setVisibility(View.VISIBLE);
                    query = newText;
                    // Each keystroke cancels earlier tasks. A cancelled `AsyncTask` gets
                    // `onCancelled` instead of `onPostExecute`. For example, typing "a" then "ab"
                    // quickly drops the "a" result, and only the "ab" response reaches
                    // `parseJson`.
                    startTask(query, true);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_search_result);
        AppManager.getAppManager().addActivity(this);

        lvContacts = (ListView) findViewById(R.id.searchResultList);
        // The list stays hidden until the field holds some text.
        lvContacts.setVisibility(View.GONE);
        adapter = new MyAdapter();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSearchActivity2.this.onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // A press that reaches the root view closes the screen. Returning true consumes the
        // ACTION_DOWN, so later events of that gesture also come here.
        findViewById(R.id.global_search_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppManager.getAppManager().finishActivity(GlobalSearchActivity2.this);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes focus from the search field when the screen comes back. The check is needed
        // because `searchView` is null until the options menu has been created.
        if (searchView != null)
            searchView.clearFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Builds the same intent as the row and button listeners in `MyAdapter`, using the replier
        // at the tapped position.
        Replier replier = adapter.getItem(position);
        Intent it = new Intent(this, SimpleBackActivity.class);
        it.putExtra("CustomFragment", true);
        it.putExtra("replierID", replier.getId());
        it.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
        startActivity(it);
    }

    /**
     * When `isCancal` is true, every tracked task is cancelled with interruption. Cancelled tasks
     * stay in `tasks` until their `onCancelled` removes them. On current platforms `execute` runs
     * tasks one at a time on a shared serial executor, so a new task waits until the previous
     * `doInBackground` returns.
     */
    private void startTask(final String query, boolean isCancal) {
        if (isCancal) {
            for (Task task : tasks) {
                task.cancel(true);
            }
        }

        Task task = new Task();
        tasks.add(task);
        task.execute(query);
    }

    private void onTaskFinish(Task task) {
        // Called from both `onPostExecute` and `onCancelled`, so each task leaves the list exactly
        // once.
        tasks.remove(task);
    }

    /**
     * 获取网络数据
     */
    private String getURLResponse(String content) {
        // If encoding fails, the query is sent with an empty `content` value. UTF-8 is always
        // supported on the platform, so that case does not occur in practice.
        String encodedContent = "";
        /**URL中文编码*/
        try {
            encodedContent = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Spaces are encoded as '+'. For example, "a b" is sent as `content=a+b`. The user ID
        // falls back to an empty string when `UserHelper` has no stored login.
        String urlString = "https://203.0.113.10:8443/salt/salt2rice/question/listAppoint?userID=" + UserHelper.getLastLoginUserID(GlobalSearchActivity2.this, "") + "&content=" + encodedContent;
        try {
            // An IOException while loading the certificate or keystore is printed, and the request
            // still proceeds.
            HttpsUtils.getSslSocketFactory(new InputStream[]{new Buffer().writeUtf8(AppContext.getInstance().SERVER_CER).inputStream()},
                    AppContext.getInstance().getAssets().open("tomcat_client.bks"), "KEYSTORE_PASSWORD");
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        // Stays "" on any failure, and `parseJson` ignores an empty string. A failed request
        // therefore leaves the list unchanged.
        String resultData = "";
        try {
            // The request goes to whatever URL `UserHelper.mapServerUrl` returns for `urlString`.
            URL url = new URL(UserHelper.mapServerUrl(this, urlString));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            //将InputStream转化成String
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(isr);
            String inputLine = "";
            while ((inputLine = bufferReader.readLine()) != null) {
                // Each line read gets "\n" added back, so a non-empty result always ends with a
                // newline.
                resultData += inputLine + "\n";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure: the stream is closed first, then the connection is
            // released.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultData;
    }

    /**
     * Runs on the UI thread from `onPostExecute`, so it may update the adapter and show toasts
     * directly.
     */
    private void parseJson(String result) {
        // Logs the whole response body with an empty tag.
        Log.e("", result);
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);

                // `optInt` returns 0 when "resultCode" is missing, which matches neither branch
                // below, so nothing changes.
                int resultCode = object.optInt("resultCode");
                // `getString` throws when "resultMsg" is missing. The catch below then skips all
                // handling, even for code 200.
                String resultMsg = object.getString("resultMsg");

                // Code 200 with rows replaces the list. Code 200 with a missing or empty array
                // clears the list and shows a short toast. Code 500 shows the server's message.
                // Any other code leaves the list as it is.
                if (resultCode == 200) {


                    JSONArray array = object.optJSONArray("object");

                    if (array != null && array.length() > 0) {
                        ArrayList<Replier> repliers = new ArrayList<Replier>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject replierObject = array.optJSONObject(i);
                            Replier replier = new Replier();
                            replier.setId(replierObject.optString("ID"));
                            replier.setCreateDate(replierObject.optString("createDate"));
                            replier.setDegree(replierObject.optString("degree"));
                            replier.setGrade(replierObject.optString("grade"));
                            replier.setMajor(replierObject.optString("major"));
                            replier.setModifyDate(replierObject.optString("modifyDate"));
                            replier.setPhoto(replierObject.optString("photo"));
                            replier.setSchool(replierObject.optString("school"));
                            replier.setUnivName(replierObject.optString("univName"));
                            replier.setNick(replierObject.optString("nickName"));
                            // Missing keys give "" for `optString`, NaN for `optDouble`, and 0 for
                            // `optInt`.
                            replier.setPaying(replierObject.optDouble("price"));
                            replier.setRepliedNum(replierObject.optInt("answerCount"));

                            repliers.add(replier);
                        }
                        // Clearing before adding makes each response replace the list rather than
                        // append to it.
                        adapter.clear();
                        adapter.addData(repliers);
                    } else {
                        adapter.clear();
                        NToast.shortToast(GlobalSearchActivity2.this, "无法查询,请重试!");
                    }
                } else if (resultCode == 500) {
                    Toast.makeText(GlobalSearchActivity2.this, resultMsg, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Binds replier rows; the backing list `mDatas` and the add and clear methods come from
     * `BaseListViewAdapter`.
     */
    class MyAdapter extends BaseListViewAdapter<Replier> {

        @Override
        protected boolean hasFooterView() {
            return false;
        }

        @SuppressLint("InflateParams")
        @Override
        protected View getRealView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder vh;
            // A recycled view is reused only when it carries a `ViewHolder` tag. Otherwise a new
            // row is inflated and its child views are looked up once and cached.
            if (view == null || view.getTag() == null) {
                view = getLayoutInflater(viewGroup.getContext()).inflate(R.layout.choose_replier_recycleview_item, null);
                vh = new ViewHolder(view);
                vh.choose_replier_item_root = (LinearLayout) view.findViewById(R.id.choose_replier_item_root);
                vh.replier_major_tv = (TextView) view.findViewById(R.id.replier_major_tv);
                vh.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);

                vh.replier_univ_name_tv = (TextView) view.findViewById(R.id.replier_univ_name_tv);
                vh.replier_nick_tv = (TextView) view.findViewById(R.id.replier_nick_tv);
                vh.replier_grade_tv = (TextView) view.findViewById(R.id.replier_grade_tv);
                vh.replier_major_tv = (TextView) view.findViewById(R.id.replier_major_tv);
                vh.replier_paying_tv = (TextView) view.findViewById(R.id.replier_paying_tv);
                vh.reply_num_tv = (TextView) view.findViewById(R.id.reply_num_tv);
                vh.question2him_btn = (Button) view.findViewById(R.id.question2him_btn);
                vh.replier_create_time_tv = (TextView) view.findViewById(R.id.replier_create_time_tv);

                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            final Replier item = mDatas.get(position);

            // Loads the avatar from the replier's photo URL into the circular view. If the load
            // fails, the `rp_avatar` drawable is shown, and both source and resized images go to
            // Glide's disk cache.
            Glide.with(viewGroup.getContext())
                    .load(item.getPhoto())
                    .error(ContextCompat.getDrawable(viewGroup.getContext(), R.drawable.rp_avatar))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(vh.iv_avatar);

            vh.replier_major_tv.setText(item.getMajor());
            vh.replier_univ_name_tv.setText(item.getUnivName());
            vh.replier_nick_tv.setText(item.getNick());
            vh.replier_grade_tv.setText(item.getGrade());
            // The price is joined to the currency sign by string concatenation.
            vh.replier_paying_tv.setText("¥" + item.getPaying());
            // Adding "" turns the count into text. `setText(int)` would treat the number as a
            // string resource ID.
            vh.reply_num_tv.setText(item.getRepliedNum() + "");
            vh.replier_create_time_tv.setText(item.getCreateDate());
            // Listeners are set again on every bind, so a recycled row always opens the replier
            // now shown in it rather than the earlier one.
            vh.choose_replier_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(GlobalSearchActivity2.this, SimpleBackActivity.class);
                    it.putExtra("CustomFragment", true);
                    it.putExtra("replierID", item.getId());
                    it.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
                    startActivity(it);
                }
            });
            vh.question2him_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(GlobalSearchActivity2.this, SimpleBackActivity.class);
                    it.putExtra("CustomFragment", true);
                    it.putExtra("replierID", item.getId());
                    it.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
                    startActivity(it);
                }
            });
            return view;
        }

        /**
         * Holds the child views of one row. The constructor ignores its argument, and
         * `getRealView` fills the fields.
         */
        class ViewHolder {
            CircleImageView iv_avatar;
            TextView replier_major_tv;
            TextView replier_univ_name_tv;
            TextView replier_nick_tv;
            LinearLayout choose_replier_item_root;
            TextView replier_grade_tv;
            TextView replier_paying_tv;
            TextView reply_num_tv;
            Button question2him_btn;
            TextView replier_create_time_tv;

            /**
             * Takes the row view but stores nothing from it.
             */
            public ViewHolder(View view) {
            }
        }
    }

    /**
     * Runs the HTTP request off the main thread and hands the body to `parseJson` on the main
     * thread.
     */
    private class Task extends AsyncTask<String, Object, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is used; `startTask` always passes exactly one query.
            return getURLResponse(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Parsing happens before the task removes itself from `tasks`.
            parseJson(result);
            onTaskFinish(this);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches `onPostExecute`, so it must remove itself here.
            onTaskFinish(this);
        }
    }

    private class UnSafeHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Returns the platform default verifier's answer for this host and session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

}
