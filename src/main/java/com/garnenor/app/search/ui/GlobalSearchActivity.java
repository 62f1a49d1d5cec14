/*
 * Shows a toolbar search field that opens by itself and queries the server as the user types. Each
 * non-empty text change calls startSearch, which sends an async GET to the listAppoint endpoint
 * with the last logged-in user ID and the text. parseJson then turns the JSON reply into Replier
 * objects and replaces the contents of MyAdapter. Tapping a list item, a row root or a row button
 * opens SimpleBackActivity with ReplierInfoFragment for that replier. A second path, startTask to
 * Task to getURLResponse, fetches the same endpoint over HttpURLConnection and also ends in
 * parseJson. Collapsing the search field or touching the root view finishes the activity.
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
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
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
import javax.net.ssl.SSLSession;

import okhttp3.Call;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView                   lvContacts;
	private SearchView searchView;
	/**
	 * Holds the most recent non-empty search text and is overwritten on each text change.
	 */
	private String query = null;
   private MyAdapter adapter;
   /**
    * Holds the AsyncTasks that startTask has started and that have not yet finished or been
    * cancelled.
    */
   private final List<Task> tasks = new ArrayList<Task>();
	 public static final void start(Context ctx) {
	        Intent intent = new Intent();
	        intent.setClass(ctx, GlobalSearchActivity.class);
	        ctx.startActivity(intent);
	 }
	 @Override
	    public boolean onCreateOptionsMenu(final Menu menu) {
	        getMenuInflater().inflate(R.menu.global_search_menu, menu);
	        // Setup the SearchView
	        final MenuItem item = menu.findItem(R.id.action_search);
	          // Expanding is posted to the main handler so it runs after this method returns and
	          // the menu is in place, which opens the search field as soon as the screen appears.
	          getHandler().post(new Runnable() {
	            @Override
	            public void run() {
	                MenuItemCompat.expandActionView(item);
	                
	            }
	        });
	          // Returning true lets the field expand. On collapse the activity is finished through
	          // AppManager, and returning false stops the item from collapsing on its own.
	          MenuItemCompat.setOnActionExpandListener(item,
					 new MenuItemCompat.OnActionExpandListener() {
						 public boolean onMenuItemActionExpand(
								 MenuItem item) {
							 return true;
						 }

						 // 折叠搜索框时关闭当前页面
						 public boolean onMenuItemActionCollapse(
								 MenuItem item) {
							 AppManager.getAppManager().finishActivity(GlobalSearchActivity.this);
							 return false;
						 }
					 });
	        searchView = (SearchView) MenuItemCompat.getActionView(item);
	        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
	        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Only hides the keyboard, because results already come from the text-change
					// path; returning false leaves SearchView's default submit handling in place.
					showKeyboard(false);
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Each change to non-empty text shows the list and sends a new request at
					// once. Clearing the text hides the list but keeps the old results in the
					// adapter.
					if(StringUtils.isEmpty(newText)){
						lvContacts.setVisibility(View.GONE);
					}else{
						lvContacts.setVisibility(View.VISIBLE);
						query = newText;
						startSearch(query);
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
	        // Registering here is what lets AppManager.finishActivity close this screen from the
	        // collapse and touch handlers.
	        AppManager.getAppManager().addActivity(this);
	        lvContacts = (ListView) findViewById(R.id.searchResultList);
	        // The list stays hidden until the first non-empty text arrives.
	        lvContacts.setVisibility(View.GONE);
	        adapter= new MyAdapter();
	        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                onBackPressed();
	            }
	        });
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setDisplayShowHomeEnabled(true);
	      
	        lvContacts.setAdapter(adapter);
	        lvContacts.setOnItemClickListener(this);
	        // Any scroll state change, such as a fling starting, hides the keyboard so it does not
	        // cover the results.
	        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {

	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                showKeyboard(false);
	            }

	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                //Intentionally left blank
	            }
	        });
	        // A touch that reaches the root view, because no child took it, closes the screen on
	        // ACTION_DOWN. Returning true consumes that gesture; other actions return false and
	        // pass through.
	        findViewById(R.id.global_search_root).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	if(event.getAction() == MotionEvent.ACTION_DOWN){
	            		 AppManager.getAppManager().finishActivity(GlobalSearchActivity.this);
	            		 return true;
	            	}else{
	            		return false;
	            	}
	            }
	        });
	    }

	
    @Override
	protected void onResume() {
		super.onResume();
		 // searchView stays null until onCreateOptionsMenu has run; clearing its focus stops the
		 // field from keeping focus when the screen comes back.
		 if(searchView != null){
			 searchView.clearFocus();
		 }
	}
	/**
	 * Sends CustomFragment true, the replier's ID and ReplierInfoFragment's simple class name as
	 * FragmentName; the row and button listeners in MyAdapter send the same three extras.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Replier item = adapter.getItem(position);
	      	Intent intent = new Intent(this, SimpleBackActivity.class);
			intent.putExtra("CustomFragment", true);
			intent.putExtra("replierID", item.getId());
			intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
			startActivity(intent);
		
	}
	

	
	  /**
	   * Unlike getURLResponse, this appends the raw text without URL encoding. The GET goes out
	   * through OkHttpUtils with request id 101; a failure shows an apology toast, and a response
	   * goes to parseJson.
	   */
	  private void startSearch(String query){
		     String url = "https://203.0.113.10:8443/salt/salt2rice/question/listAppoint"+"?userID=" + UserHelper.getLastLoginUserID(this, "") 
		  			+ "&content=" + query;
		     OkHttpUtils.getAsync(url, 101, new StringCallback() {

				@Override
				public void inProgress(float progress, long total, int id) {
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					NToast.shortToast(GlobalSearchActivity.this, "抱歉,没有搜到相关数据!");
				}

				@Override
				public void onResponse(String response, int id) {
					parseJson(response);
				}
				
			});
	  }
	  
	  /**
	   * Shows each Replier's avatar, nickname, university, grade, major, price, answer count and
	   * creation date. Clicks on the row root or on its button open the replier profile.
	   */
	  class MyAdapter extends BaseListViewAdapter<Replier>{

		    public MyAdapter() {

		       }

		       @Override
		       @SuppressLint("InflateParams")
		       protected View getRealView(final int position, View convertView, ViewGroup parent) {
		           ViewHolder vh = null;
		           if (convertView == null || convertView.getTag() == null) {
		               convertView = getLayoutInflater(parent.getContext())
		                       .inflate(R.layout.choose_replier_recycleview_item, null);

		               vh = new ViewHolder(convertView);
		               vh.choose_replier_item_root = (LinearLayout) convertView.findViewById(R.id.choose_replier_item_root);
		               vh.replier_major_tv = (TextView) convertView.findViewById(R.id.replier_major_tv);
		               vh.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
		               vh.replier_univ_name_tv = (TextView) convertView.findViewById(R.id.replier_univ_name_tv);
		               vh.replier_nick_tv = (TextView) convertView.findViewById(R.id.replier_nick_tv);
		               vh.replier_grade_tv = (TextView) convertView.findViewById(R.id.replier_grade_tv);
		               vh.replier_major_tv = (TextView) convertView.findViewById(R.id.replier_major_tv);
		               vh.replier_paying_tv = (TextView) convertView.findViewById(R.id.replier_paying_tv);
		               vh.reply_num_tv = (TextView) convertView.findViewById(R.id.reply_num_tv);
		               vh.question2him_btn = (Button) convertView.findViewById(R.id.question2him_btn);
		               vh.replier_create_time_tv = (TextView) convertView.findViewById(R.id.replier_create_time_tv);

		               convertView.setTag(vh);
		           } else {
		               vh = (ViewHolder) convertView.getTag();
		           }
		           final Replier item = mDatas.get(position);

		            // If the photo fails to load, the rp_avatar drawable is shown instead;
		            // DiskCacheStrategy.ALL keeps both the source image and its resized copies on
		            // disk.
		            Glide.with(parent.getContext()).load(item.getPhoto())
		                    .error(ContextCompat.getDrawable(parent.getContext(), R.drawable.rp_avatar))
		                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.iv_avatar);
		           
		           vh.replier_major_tv.setText(item.getMajor());
		           vh.replier_univ_name_tv.setText(item.getUnivName());
		           vh.replier_nick_tv.setText(item.getNick());
		           vh.replier_grade_tv.setText(item.getGrade());
		           vh.replier_paying_tv.setText("¥" + item.getPaying());
		           // Joining with "" turns the count into a String, because an int passed to
		           // setText would be read as a string resource ID.
		           vh.reply_num_tv.setText(""+item.getRepliedNum());
		           vh.replier_create_time_tv.setText(item.getCreateDate());
		           // The row root and the button both open the same profile screen as onItemClick.
		           vh.choose_replier_item_root.setOnClickListener(new View.OnClickListener(){

		   			@Override  
		   			public void onClick(View v) {
		   				Intent intent = new Intent(GlobalSearchActivity.this, SimpleBackActivity.class);
		   				intent.putExtra("CustomFragment", true);
		   				intent.putExtra("replierID", item.getId());
		   				intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
		   				startActivity(intent);
		   			}
		   		});
		           vh.question2him_btn.setOnClickListener(new View.OnClickListener(){

					@Override
		  			public void onClick(View v) {
		  				Intent intent = new Intent(GlobalSearchActivity.this, SimpleBackActivity.class);
		  				intent.putExtra("CustomFragment", true);
		  				intent.putExtra("replierID", item.getId());
		  				intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
		  				startActivity(intent);
		   			}
		   		});
		           return convertView;
		       }

		       /**
		        * Caches a row's child views; getRealView assigns the fields after construction,
		        * and the constructor ignores its argument.
		        */
		       class ViewHolder {   
		    	    LinearLayout choose_replier_item_root;
					CircleImageView iv_avatar;
		    	    TextView replier_major_tv; 
		            TextView replier_univ_name_tv;
		            TextView replier_nick_tv;
		            TextView replier_grade_tv;
		            TextView replier_paying_tv;
		            TextView reply_num_tv;
		            Button question2him_btn;
		            TextView replier_create_time_tv;

			        public ViewHolder(View view) {
			        }
		        }

		   

			@Override
			protected boolean hasFooterView() {
				return false;
			}
	    }
	  /**
	   * With abort true, every tracked task is cancelled first. Cancelled tasks leave the list
	   * later through onCancelled, not inside this loop.
	   */
	  private void startTask(String query, boolean abort) {
	        if (abort) {
	            for (final Task task : tasks) {
	                task.cancel(true);
	            }
	        }
	        final Task task = new Task();
	        tasks.add(task);
	        task.execute(query);
	    }

	    private void onTaskFinish(Task task) {
	        tasks.remove(task);
	    }
	    /**
	     * doInBackground fetches the raw response, onPostExecute parses it on the main thread and
	     * then drops the task, and onCancelled only drops it, so a cancelled search never reaches
	     * the adapter.
	     */
	    private class Task extends AsyncTask<String, Object, String> {

	        @Override
	        protected void onPreExecute() {
	        }
	        
	        @Override
			protected void onPostExecute(String result) {
	        	parseJson(result);
	            onTaskFinish(this);
			}

			@Override
			protected void onCancelled() {
	            onTaskFinish(this);
			}

			@Override
			protected void onProgressUpdate(Object... values) {
	            
	        }

			@Override
			protected String doInBackground(String... params) {
				String result = getURLResponse(params[0]);
				return result;
			}
	    }
	    
	    /**
	     * URL-encodes the text as UTF-8, so "a b" becomes "a+b", and builds the same listAppoint
	     * URL as startSearch. It reads the GET body line by line and adds "\n" after each line.
	     * Malformed URLs and I/O errors are logged, and the method returns whatever was read so
	     * far.
	     */
	    private String getURLResponse(final String paramUserInputName)
	    {  
	        String userInputName = "";
	        try 
	        {  
	            // Every Java platform supports UTF-8, so this catch is not expected to run.
	            userInputName = URLEncoder.encode(paramUserInputName, "UTF-8");  
	        }
	        catch (UnsupportedEncodingException e)
	        {
	            e.printStackTrace();
	        }
	        
	        String urlString = "https://203.0.113.10:8443/salt/salt2rice/question/listAppoint"+"?userID=" + UserHelper.getLastLoginUserID(this, "") 
	    			+ "&content=" + userInputName;  
	        	
			try {
				HttpsUtils.getSslSocketFactory(new InputStream[]{new Buffer().writeUtf8(AppContext.getInstance().SERVER_CER)
			            .inputStream()}, AppContext.getInstance().getAssets().open ("tomcat_client.bks"), "KEYSTORE_PASSWORD");
			} catch (IOException e) {
				e.printStackTrace();
			}
	        HttpURLConnection myFileUrlConnection = null;
	        InputStream is = null;
	        String resultData = "";
	        try {
	        	//首先创建一个URL对象
	        	URL url = new URL(urlString);
	        	//创建HTTP请求
				myFileUrlConnection = (HttpURLConnection) url.openConnection();

				myFileUrlConnection.setDoInput(true);
				myFileUrlConnection.setDoOutput(false);
				myFileUrlConnection.setUseCaches(false);
				myFileUrlConnection.setRequestMethod("GET");
				
				is = myFileUrlConnection.getInputStream();

				final InputStreamReader isr = new InputStreamReader(is);

				final BufferedReader bufferReader = new BufferedReader(isr);

				String inputLine = "";

				// readLine drops line terminators, so each line gets "\n" added back.
				while ((inputLine = bufferReader.readLine()) != null) {
					resultData += inputLine + "\n";
				}
				return resultData;
	        } catch (MalformedURLException e) {
	        	e.printStackTrace();
	        	return resultData;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	return resultData;
	        }
	        finally
	        {  
	        	// Runs after the return value is fixed and, on every path, closes the stream
	        	// before disconnecting.
	        	if (is != null) {
	    	       try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}  
	        	}
	        	if (myFileUrlConnection != null) {
	        		myFileUrlConnection.disconnect();
	        	}
	        }  
	    }  
	    
	    private class UnSafeHostnameVerifier implements HostnameVerifier {  
		  
	        public boolean verify(final String hostname, final SSLSession session) {  
	        	
	            return true;  
	        }  
	    } 
	    /**
	     * Empty or null input shows a toast and nothing else. Otherwise the reply is read as an
	     * object holding resultCode, resultMsg and an object array of replier entries. Code 200
	     * with a non-empty array replaces the list, code 200 with an empty or missing array clears
	     * it and asks for a retry, and code 500 shows resultMsg. A JSON syntax error is only
	     * logged.
	     */
	    private void parseJson(String json) {
			if(StringUtils.isEmpty(json)){
				NToast.shortToast(GlobalSearchActivity.this, "抱歉,没有搜到数据!");
			}else{
				 try {   
					JSONObject result;
					result = new JSONObject(json);
					// optInt gives 0 when resultCode is missing, so such a reply matches no
					// branch. getString throws when resultMsg is missing, and the catch below then
					// drops the whole reply.
					int resultCode = result.optInt("resultCode");
				    String resultMsg = result.getString("resultMsg");
			
				    if(resultCode == 200){
				    	 JSONArray objecstArray = result.optJSONArray("object");
				    	if(objecstArray != null && objecstArray.length() > 0){
					    	ArrayList<Replier> repliers = new ArrayList<Replier>();
							for(int i=0; i<objecstArray.length(); i++){
								JSONObject subObject = objecstArray.optJSONObject(i);
								Replier replier = new Replier();
								// Missing keys become defaults: optString gives "", optDouble
								// gives NaN and optInt gives 0. For example,
								// {"ID":"7","price":12.5} yields id "7", paying 12.5 and
								// repliedNum 0.
								replier.setId(subObject.optString("ID"));
								replier.setCreateDate(subObject.optString("createDate"));
								replier.setDegree(subObject.optString("degree"));
								replier.setGrade(subObject.optString("grade"));
								replier.setMajor(subObject.optString("major"));
								replier.setModifyDate(subObject.optString("modifyDate"));
								replier.setPhoto(subObject.optString("photo"));
								replier.setSchool(subObject.optString("school"));
								replier.setUnivName(subObject.optString("univName"));
								replier.setNick(subObject.optString("nickName"));
								replier.setPaying(subObject.optDouble("price"));
								replier.setRepliedNum(subObject.optInt("answerCount"));
									repliers.add(replier);
								}
					    	
							// Clearing before addData replaces the previous results instead of
							// adding to them.
							adapter.clear();
							adapter.addData(repliers);
				    	}else{
				    		adapter.clear();
				    		NToast.shortToast(this, "无法查询,请重试!");
				    	}
				    }else if(resultCode == 500){
				    	// Any code other than 200 or 500 leaves the list unchanged.
				    	Toast.makeText(this, ""+resultMsg, Toast.LENGTH_SHORT).show();
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    }

}
