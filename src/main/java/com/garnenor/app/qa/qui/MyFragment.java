/*
 * Shows the last logged-in user's profile page above a six-entry menu grid. initView binds the
 * header views, installs the grid adapter and fixes the grid's height to its measured rows. Each
 * onResume then fetches the user's info over HTTP and fills the header from the JSON reply. The
 * menu entries, the avatar, the settings icon and the toolbar settings item all open
 * SimpleBackToolbarActivity, naming the fragment to host by its simple class name in the
 * "FragmentName" extra. The nested adapter and BaseViewHolder supply the grid's cells and cache
 * their child views.
 */
package com.garnenor.app.qa.qui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.ask.ui.AboutUSFragment;
import com.garnenor.app.ask.ui.EditQuestionerInfoFragment;
import com.garnenor.app.ask.ui.QAFollowFragment;
import com.garnenor.app.ask.ui.QAListenedFragment;
import com.garnenor.app.ask.ui.QAgreementFragment;
import com.garnenor.app.ask.ui.QMyAccountFragment;
import com.garnenor.app.ask.ui.QSettingsFragment;
import com.garnenor.app.ask.ui.SimpleBackToolbarActivity;
import com.garnenor.app.qa.base.BaseToolbarFragment;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.MyMenuGridView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link MyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyFragment extends BaseToolbarFragment implements View.OnClickListener{

    /**
     * Header views bound in initView; getMyInfo's callback writes into them, so it relies on
     * initView having run first.
     */
    private TextView univ_name_tv,major_tv,follow_num_tv,fans_num_tv,nick_tv,introduce_tv;
    private ImageView iv_avatar,iv_gender,my_setting_iv;
    private MyMenuGridView my_menu_gv;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment MyFragment.
     */
    public static MyFragment newInstance() {
        return new MyFragment();
    }

    public MyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back to this page from another
        // screen fetches and redraws the profile again.
        getMyInfo();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The toolbar menu's settings item is handled in onOptionsItemSelected below.
        menuInflater.inflate(R.menu.main_my_toolbar_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the settings item is handled here; any other item goes to the
        // superclass, and its answer is returned.
        boolean showed = true;
        if (item.getItemId() == R.id.main_my_setting_menu) {
            Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
            intent.putExtra("FragmentName", QSettingsFragment.class.getSimpleName());
            getActivity().startActivity(intent);
        } else {
            showed = super.onOptionsItemSelected(item);
        }
        return showed;
    }

    @Override
    public void initView(View rootView) {
        closeToolbarDrawer(rootView);
        setTitle("老子问问");


        univ_name_tv = (TextView) rootView.findViewById(R.id.univ_name_tv);
        major_tv = (TextView) rootView.findViewById(R.id.major_tv);
        follow_num_tv = (TextView) rootView.findViewById(R.id.follow_num_tv);
        fans_num_tv = (TextView) rootView.findViewById(R.id.fans_num_tv);
        nick_tv = (TextView) rootView.findViewById(R.id.nick_tv);
        iv_avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        // Taps on the avatar and on the settings icon both land in onClick, which dispatches on
        // the view id.
        iv_avatar.setOnClickListener(this);
        introduce_tv = (TextView) rootView.findViewById(R.id.introduce_tv);
        iv_gender = (ImageView) rootView.findViewById(R.id.iv_gender);
        my_setting_iv = (ImageView) rootView.findViewById(R.id.my_setting_iv);
        my_setting_iv.setOnClickListener(this);
        my_menu_gv = (MyMenuGridView) rootView.findViewById(R.id.my_menu_gv);
        // The adapter must be set before setListViewHeightBasedOnChildren runs at the end of this
        // method, because that method reads it to measure rows.
        my_menu_gv.setAdapter(new MyMenuGridAdapter(getActivity(), my_menu_gv));
        my_menu_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position is the index into the adapter's img_text and imgs arrays. Position 0
                // has its own if and 1 to 5 form an else-if chain, so exactly one screen opens for
                // positions 0 to 5 and none for any other.
                if(position == 0) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName",
                            com.garnenor.app.qa.qui.NavMyQAFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
                if(1 == position) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName", QMyAccountFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
                else if(2 == position) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName", QAFollowFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
                else if(3 == position) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName", QAListenedFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
                else if(4 == position) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName", QAgreementFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
                else if(5 == position) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName", AboutUSFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
            }
        });
        // With the 6 items in 3 columns this sums two row heights and fixes the grid to that
        // total, so the grid shows every cell without scrolling inside itself.
        setListViewHeightBasedOnChildren(my_menu_gv);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }





    private void getMyInfo(){
        // The last login's user ID is sent as the userID query parameter.
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/getUserInfo?userID=" + usrID, 101, new StringCallback(){


            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // The user may have left the page meanwhile: with no activity there is nothing to
                // show the reply on.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // A reply that is not valid JSON throws here and ends in the catch below,
                    // leaving the header as it was.
                    JSONObject object = new JSONObject(response);
                    // optInt yields 0 when resultCode is absent or not a number, which sends the
                    // reply to the failure toast.
                    int resultCode = object.optInt("resultCode");
                    // The value is discarded, but getString throws when resultMsg is missing, so
                    // such a reply also ends in the catch and updates nothing.
                    object.getString("resultMsg");
                    if (resultCode == 200) {
                        // Each field is read from the nested "object"; optString does not throw on
                        // a missing key, so every present reply still reaches setText for each
                        // view.
                        univ_name_tv.setText(object.optJSONObject("object").optString("univName"));
                        major_tv.setText(object.optJSONObject("object").optString("major"));
                        introduce_tv.setText(object.optJSONObject("object").optString("summary"));
                        nick_tv.setText(object.optJSONObject("object").optString("nickName"));
                        follow_num_tv.setText(object.optJSONObject("object").optString("followCount"));
                        String photo  = object.optJSONObject("object").optString("photo");
                        // Glide loads the photo URL into the avatar, shows rp_avatar when the load
                        // fails, and keeps both the source and the transformed image in its disk
                        // cache.
                        Glide.with(getContext()).load(photo)
                                .error(R.drawable.rp_avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_avatar);
                        // optInt gives 0 for a missing sex, so that case shows the female icon. 1
                        // shows male, and any other value, for example 2, also shows male.
                        int sex = object.optJSONObject("object").optInt("sex");
                        if (sex == 0) {
                            iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.female));
                        } else if(1 == sex){
                            iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.male));

                        }
                        else
                            iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.male));
                    } else {
                        // Any resultCode other than 200, including a missing one read as 0, shows
                        // a short failure toast and leaves the header unchanged.
                        Toast.makeText(getActivity(), getString(R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the views keep their previous contents.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The intent is built before the switch, so for ids other than the two cases it is created
        // but never started.
        Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
        switch (id) {
            case R.id.iv_avatar:
                intent.putExtra("FragmentName", EditQuestionerInfoFragment.class.getSimpleName());
                getActivity().startActivity(intent);
                break;
            case R.id.my_setting_iv:
                intent.putExtra("FragmentName", QSettingsFragment.class.getSimpleName());
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 根据GridView中子项view计算GridView总高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取ListView对应的Adapter
        MyMenuGridAdapter listAdapter = (MyMenuGridAdapter) listView.getAdapter();
        // The cast above assumes the grid's adapter is a MyMenuGridAdapter; with no adapter set,
        // the method does nothing.
        if (null != listAdapter) {
            int totalHeight = 0;
            // The column count is fixed at 3 instead of being read from the grid, and the loop
            // steps one row at a time, measuring only each row's first item. With 6 items i takes
            // 0 and 3, giving two rows; with 7 items i takes 0, 3 and 6, giving three.
            int col = 3;
            int rows = listAdapter.getCount();
            for (int i = 0; i < rows; i += col) {
                // Passing null as convertView inflates a fresh cell just for measuring.
                View listItem = listAdapter.getView(i, null, listView);
                // Both measure specs are 0, meaning UNSPECIFIED, so the cell reports its natural
                // height whatever the grid's width.
                listItem.measure(0, 0); // 计算子项View的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The total assumes every cell in a row is as tall as that row's first cell.
            params.height = totalHeight ;// 设置listview的高度
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
            // The cast above requires the grid's layout params to be MarginLayoutParams.
            // setMargins takes pixels, so each side gets 10 px whatever the screen density.
            listView.setLayoutParams(params);
            // Asks the grid to redraw its cells after the resize.
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Supplies the six menu cells from two parallel arrays: label i and drawable i make cell i.
     * The grid's click handler in initView relies on the same order, so reordering either array
     * means updating that handler too.
     */
    class MyMenuGridAdapter extends BaseAdapter {
        private Context mContext;
        private GridView mGridView;
        public String[] img_text = { "我的提问/回答", "我的账户", "我的关注", "我的收听", "使用帮助", "关于我们" };
        public int[] imgs = { R.drawable.my_qa_gv_item,
                R.drawable.my_account_gv_item, R.drawable.my_concern_gv_item,
                R.drawable.my_msg_gv_item, R.drawable.my_agreement_gv_item,
                R.drawable.my_about_gv_item };

        public MyMenuGridAdapter(Context context, GridView gridView) {
            mContext = context;
            mGridView = gridView;
        }

        @Override
        public int getCount() {
            // The count comes from the labels alone, so imgs must be at least as long or getView
            // throws for the extra positions.
            return img_text.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled cell is reused as it is; only a missing one is inflated, with
            // attachToRoot false because the grid adds the view itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.mymenu_gridview_item, parent, false);
            }
            // Child lookups go through BaseViewHolder, so a reused cell skips findViewById after
            // its first bind.
            TextView tv = BaseViewHolder.get(convertView, R.id.item_mymenu_tv);
            ImageView iv = BaseViewHolder.get(convertView, R.id.item_mymenu_iv);
            tv.setText(img_text[position]);
            // The icon is set as the background, so it is drawn to fill the ImageView's bounds.
            iv.setBackgroundResource(imgs[position]);
            return convertView;
        }
    }

    // ViewHolder基础类
    static class BaseViewHolder {
        /**
         * Returns the child with the given id and caches findViewById results in a SparseArray
         * kept as the cell's tag. The tag must be empty or such an array, or the cast throws. A
         * child that is not found is stored as null, and because get then returns null, the lookup
         * repeats on every call.
         */
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }
}
