/*
 * Shows the logged-in user's own profile page. Each time the page resumes, it fetches the user's
 * info over HTTP and fills the bound text views, the avatar and the gender icon. A three-cell grid
 * menu, a toolbar menu item, the avatar and a settings icon each open SimpleBackToolbarActivity.
 * The target screen is named by a fragment's simple class name under the "FragmentName" extra.
 * initView binds the view fields that the HTTP callback later writes into.
 */
package com.garnenor.app.qa.aui;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.ask.ui.AboutUSFragment;
import com.garnenor.app.ask.ui.AgreementFragment;
import com.garnenor.app.user.login.fragment.AnswerProfileFragmentWithDrawer;
import com.garnenor.app.ask.ui.AMyAccountFragment;
import com.garnenor.app.ask.ui.QSettingsFragment;
import com.garnenor.app.ask.ui.SettingsFragment;
import com.garnenor.app.ask.ui.SimpleBackToolbarActivity;
import com.garnenor.app.qa.base.BaseToolbarFragment;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.MyMenuGridView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AMyFragment extends BaseToolbarFragment implements View.OnClickListener {

    /**
     * 大学名字
     */
    private TextView univ_name_tv;
    /**
     * 专业
     */
    private TextView major_tv;
    /**
     * 关注的人的数目
     */
    private TextView follow_num_tv;
    /**
     * 粉丝
     */
    private TextView fans_num_tv;
    /**
     * 用户昵称
     */
    private TextView nick_tv;
    /**
     * 用户性别
     */
    private ImageView iv_gender;
    /**
     * 用户头像
     */
    private ImageView iv_avatar;
    /**
     * 用户简介
     */
    private TextView introduce_tv;
    /**
     * 设置按钮
     */
    private ImageView my_setting_iv;
    /**
     * 个人中心菜单
     */
    private MyMenuGridView my_menu_gv;
    /**
     * 创建实例
     */
    public static AMyFragment newInstance() {
        // Takes no arguments.
        return new AMyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_a_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is requested again on every resume, not only on first display.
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
        menuInflater.inflate(R.menu.main_my_toolbar_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean select = false;
        // Only the settings menu item is handled here, opening QSettingsFragment; every other item
        // goes to the superclass.
        if(item.getItemId() == R.id.main_my_setting_menu){
            Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
            // The target screen is identified only by this simple-name string.
            intent.putExtra("FragmentName",QSettingsFragment.class.getSimpleName());
            getActivity().startActivity(intent);
            select = true;
        }else{
            select = super.onOptionsItemSelected(item);
        }

        return select;
    }

    @Override
    public void initView(View rootView) {
        //1，关掉侧边，只显示标题，给标题赋值
        closeToolbarDrawer(rootView);
        setTitle("老子问问");
        //2.获取到我的组件
        univ_name_tv = (TextView) rootView.findViewById(R.id.univ_name_tv);
        major_tv = (TextView) rootView.findViewById(R.id.major_tv);
        follow_num_tv = (TextView) rootView.findViewById(R.id.follow_num_tv);
        fans_num_tv = (TextView) rootView.findViewById(R.id.fans_num_tv);
        nick_tv = (TextView) rootView.findViewById(R.id.nick_tv);

        iv_avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        // The avatar and the settings icon share onClick, which dispatches on the view id.
        iv_avatar.setOnClickListener(this);
        introduce_tv = (TextView) rootView.findViewById(R.id.introduce_tv);

        iv_gender = (ImageView) rootView.findViewById(R.id.iv_gender);

        my_setting_iv = (ImageView) rootView.findViewById(R.id.my_setting_iv);
        my_setting_iv.setOnClickListener(this);

        my_menu_gv = (MyMenuGridView) rootView.findViewById(R.id.my_menu_gv);
        my_menu_gv.setAdapter(new MyMenuGridAdapter(getActivity()));
        my_menu_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 follow the order of MyMenuGridAdapter's img_text labels.
                // Any other position does nothing.
                if (position == 0) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName",AMyAccountFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                } else if (1 == position) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName",AgreementFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                } else if (2 == position) {
                    Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                    intent.putExtra("FragmentName",AboutUSFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /***
     * 获取用户自己的个人信息
     */
    private void getMyInfo() {
        // The stored user ID is appended to the query string without URL encoding.
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        String url = "https://203.0.113.10:8443/salt/salt2rice/userInfo/getUserInfo?userID=" + usrID;
        // 101 tags this request and comes back as id in both callbacks.
        OkHttpUtils.getAsync(url, 101, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // A page the user has left before the reply arrives shows nothing; it asks again
                // when it resumes.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject mObjectResponse = new JSONObject(response);
                    // optInt yields 0 when resultCode is absent or not numeric, so such a reply
                    // takes the failure branch.
                    int resultcode = mObjectResponse.optInt("resultCode");
                    // The value is discarded, but getString throws JSONException if "resultMsg" is
                    // absent. Even a 200 reply then skips every update and lands in the catch.
                    mObjectResponse.getString("resultMsg");
                    if (resultcode == 200) {
                        // Each field read requires an "object" member; optJSONObject returns null
                        // when it is missing. Absent string fields become "", so a missing
                        // univName clears the text.
                        univ_name_tv.setText(mObjectResponse.optJSONObject("object").optString("univName"));
                        major_tv.setText(mObjectResponse.optJSONObject("object").optString("major"));
                        introduce_tv.setText(mObjectResponse.optJSONObject("object").optString("summary"));
                        nick_tv.setText(mObjectResponse.optJSONObject("object").optString("nickName"));

                        // followCount is read as a string, so a number such as 12 is shown as
                        // "12".
                        follow_num_tv.setText(mObjectResponse.optJSONObject("object").optString("followCount"));
                        //设置头像
                        String avatarurl = mObjectResponse.optJSONObject("object").optString("photo");
                        // If the photo URL fails to load, rp_avatar is shown instead.
                        // DiskCacheStrategy.ALL caches both the source and the resized image.
                        Glide.with(getContext()).load(avatarurl).error(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_avatar);
                        //设置性别
                        int mSex = mObjectResponse.optJSONObject("object").optInt("sex");
                        // 0 shows the female icon and every other value shows the male icon. A
                        // missing "sex" reads as 0 through optInt, so it shows female.
                        if (mSex == 0) {
                            iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.female));
                        } else if (1 == mSex) {
                            iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.male));
                        } else {
                            iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.male));
                        }
                    } else {
                        // Any resultCode other than 200, including a missing one, shows this toast
                        // and leaves the views unchanged.
                        Toast.makeText(getActivity(), getString(R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing resultMsg only prints a stack trace.
                    e.printStackTrace();
                }

            }
        });
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        // Only the settings icon and the avatar open screens; any other id falls through to the
        // default branch and does nothing.
        switch (id){
            case R.id.my_setting_iv:
                intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                intent.putExtra("FragmentName",SettingsFragment.class.getSimpleName());
                getActivity().startActivity(intent);
                break;
            case R.id.iv_avatar:
                intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                intent.putExtra("FragmentName", AnswerProfileFragmentWithDrawer.class.getSimpleName());
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Supplies the three menu cells. img_text and imgs are parallel arrays indexed by position.
     * getCount uses img_text's length, so imgs must be at least as long.
     */
    class MyMenuGridAdapter extends BaseAdapter {

        private Context mContext;

        public MyMenuGridAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public String[] img_text = {"我的账户", "使用帮助", "关于我们"};
        public int[] imgs = { R.drawable.my_account_gv_item,
                R.drawable.my_about_gv_item, R.drawable.my_about_gv_item};

        @Override
        public int getCount() {
            return img_text.length;
        }

        @Override
        public Object getItem(int position) {
            // The boxed position itself serves as the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new cell is inflated only when there is no recycled view. Passing the parent
                // with attachToRoot false lets the cell root's layout params apply.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.mymenu_gridview_item, parent, false);
            }
            // Both lookups go through BaseViewHolder's per-cell cache instead of calling
            // findViewById each time.
            TextView tv = BaseViewHolder.get(convertView, R.id.item_mymenu_tv);
            ImageView iv = BaseViewHolder.get(convertView, R.id.item_mymenu_iv);

            iv.setBackgroundResource(imgs[position]);
            tv.setText(img_text[position]);
            return convertView;
        }
    }

    /**
     * Caches child views per row in the row's tag, as a SparseArray keyed by view id. The first
     * get for an id calls findViewById and stores the result; later calls return the cached view.
     * The row's tag must be unset or already such a SparseArray, or the cast fails.
     */
    static class BaseViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            // A child that findViewById cannot find is stored as null, so every later call for
            // that id searches again.
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            // This is an unchecked cast: if the caller's target type does not match the real view,
            // the ClassCastException is raised at the call site.
            return (T) childView;
        }
    }
}
