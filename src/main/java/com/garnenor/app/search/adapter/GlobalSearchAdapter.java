/*
 * Binds Replier records to rows that show an avatar, major and school, and runs background fetches
 * over HTTPS. Both query overloads and load go through startTask, which records each AsyncTask in
 * tasks until it finishes or is cancelled. The query overloads first cancel every tracked task,
 * and load does not. Each task calls the onPreReady hook on the main thread and then calls
 * getURLResponse in the background. Progress updates replace the shown list through updateData.
 */
package com.garnenor.app.search.adapter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.AppContext;
import com.garnenor.app.ask.model.Replier;
import com.garnenor.app.base.BaseListViewAdapter;
import com.garnenor.app.core.query.TextQuery;
import com.garnenor.app.utils.okhttp.https.HttpsUtils;
import com.garnenor.app.widget.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import okio.Buffer;

public class GlobalSearchAdapter extends BaseListViewAdapter<Replier>{

	/**
	 * Holds the tasks that have started and have not yet finished; startTask adds to it, and
	 * onTaskFinish removes from it inside AsyncTask callbacks on the main thread.
	 */
	private final List<Task> tasks = new ArrayList<Task>();
	
	
	
	@Override
	@SuppressLint("InflateParams")
	protected View getRealView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated when there is no view to recycle or the recycled view has no
		// ViewHolder tag. Otherwise the cached holder is reused, so findViewById runs once per
		// inflated row.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(
					R.layout.choose_replier_recycleview_item, null);

			vh = new ViewHolder(convertView);
			vh.replier_major_tv = (TextView) convertView
					.findViewById(R.id.replier_major_tv);
			vh.replier_school_tv = (TextView) convertView
					.findViewById(R.id.replier_school_tv);
			vh.iv_avatar = (CircleImageView) convertView
					.findViewById(R.id.iv_avatar);
			vh.question2him_btn = (Button) convertView
					.findViewById(R.id.question2him_btn);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Replier item = mDatas.get(position);

		Glide.with(parent.getContext()).load(item.getPhoto())
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.iv_avatar);

		vh.replier_major_tv.setText(item.getMajor());
		vh.replier_school_tv.setText(item.getSchool());
		vh.question2him_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views; the constructor ignores its argument, and getRealView fills the
	 * fields right after construction.
	 */
	static class ViewHolder {
		RelativeLayout itemRoot;
		CircleImageView iv_avatar;
		TextView replier_school_tv;
		TextView replier_major_tv;
		Button question2him_btn;
		RadioButton select_rb;

		public ViewHolder(View view) {
		}
	}
	public GlobalSearchAdapter() {

	}

	@Override
	protected boolean hasFooterView() {
		return false;
	}
	
	/**
	 * Removes every "_thumb" from the photo URL, so "a/p_thumb.jpg" becomes "a/p.jpg"; replaceAll
	 * reads the pattern as a regex, and this one has no special characters.
	 */
	private String getOriginalUrl(String photo){
		String originalUrl = photo.replaceAll("_thumb", "");
		return originalUrl;
		
	}
	private void updateData(ArrayList<Replier> datas){
		mDatas = datas;
		notifyDataSetChanged();
	}
	
    /**
     * Both query overloads cancel all tracked tasks before starting a new one, so earlier searches
     * are interrupted.
     */
    public final void query(final String query) {
        startTask(new TextQuery(query), true);
    }
	
    public final void query(TextQuery query) {
        startTask(query, true);
    }
    
    /**
     * Returns false without starting anything when force is false and the adapter already has
     * items. For example, load(false) on an empty adapter starts a task with a null query and
     * returns true, and running tasks are left alone.
     */
    public final boolean load(boolean force) {
        if (!force && !isEmpty()) {
            return false;
        }
        startTask(null, false);
        return true;
    }
    /**
     * Cancelled tasks stay in tasks here; onCancelled removes them later, so this loop never
     * changes the list it is iterating over.
     */
    private void startTask(TextQuery query, boolean abort) {
        if (abort) {
            for (final Task task : tasks) {
                task.cancel(true);
            }
        }
        final Task task = new Task();
        tasks.add(task);
        task.execute(query == null ? null : query.text);
    }

    private void onTaskFinish(Task task) {
        tasks.remove(task);
    }
    private class Task extends AsyncTask<String, Object, Void> {

        @Override
        protected void onPreExecute() {
            onPreReady();
        }
        
        @Override
        protected void onProgressUpdate(Object... values) {
            // values[0] must be an ArrayList of Replier and values[1] a Boolean, or the casts
            // throw on the main thread.
            @SuppressWarnings("unchecked")
            ArrayList<Replier> result = (ArrayList<Replier>) values[0];
            boolean complete = (Boolean) values[1];
            
            updateData(result);
        }
        
        @Override
        protected Void doInBackground(String... params) {
            final String query = params[0]; // null for first page
            getURLResponse(query);
            return null;
        }
        
        @Override
		protected void onPostExecute(Void result) {
            onTaskFinish(this);
		}

		@Override
		protected void onCancelled() {
            onTaskFinish(this);
		}
    }
    
    /**
     * Builds SSL parameters, sends a GET and returns the body with "\n" after each line, so lines
     * "a" and "b" give "a\nb\n". A malformed URL or an I/O failure is logged, and the method
     * returns whatever was read so far, which may be "".
     */
    private String getURLResponse(final String urlString)
    {  
        HttpsUtils.SSLParams sslParams = null;
		try {
			// The trusted certificate is AppContext's SERVER_CER text read as a UTF-8 stream, and
			// the client keystore is the tomcat_client.bks asset; an IOException here is only
			// logged.
			sslParams = HttpsUtils.getSslSocketFactory(new InputStream[]{new Buffer().writeUtf8(AppContext.getInstance().SERVER_CER)
		            .inputStream()}, AppContext.getInstance().getAssets().open ("tomcat_client.bks"), "KEYSTORE_PASSWORD");
		} catch (IOException e) {
			e.printStackTrace();
		}
        HttpsURLConnection myFileUrlConnection = null;
        InputStream is = null;
        String resultData = "";
        try {
        	//首先创建一个URL对象
        	URL url = new URL(urlString);
        	//创建HTTP请求
			myFileUrlConnection = (HttpsURLConnection) url.openConnection();

			myFileUrlConnection.setDoInput(true);
			myFileUrlConnection.setDoOutput(false);
			myFileUrlConnection.setUseCaches(false);
			myFileUrlConnection.setRequestMethod("GET");
			myFileUrlConnection.setSSLSocketFactory(sslParams.sSLSocketFactory);
			
			is = myFileUrlConnection.getInputStream();

			final InputStreamReader isr = new InputStreamReader(is);

			final BufferedReader bufferReader = new BufferedReader(isr);

			String inputLine = "";

			// readLine drops line terminators, which is why "\n" is added back after each line.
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
        	// Runs after the return value is fixed and, on success or failure, closes the stream
        	// and then disconnects.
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
    
    

    /**
     * Empty hook that Task.onPreExecute calls on the main thread before each fetch.
     */
    protected void onPreReady() {
        
    }

    protected void onPostLoad(boolean emptyList, String query, boolean complete) {
        
    }
}
