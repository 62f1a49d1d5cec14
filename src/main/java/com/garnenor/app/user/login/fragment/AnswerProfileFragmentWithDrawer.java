/*
 * Shows and edits the signed-in user's answerer profile inside a drawer screen: nickname, avatar,
 * university, major, degree, grade, expected price, self-introduction and sex. During view setup
 * it fills the nickname and avatar from the chat SDK's local user data, then asks the backend for
 * the other fields using the last login user ID. Each row opens a dialog. A confirmed value goes
 * to a per-field update request, and on success most rows show the value the server echoes back,
 * while one progress dialog field is reused by all requests. Avatar changes go through camera or
 * gallery, a system crop step and onActivityResult, where request codes chain the stages. The
 * image bytes are then uploaded through the chat helper, and the returned URL is sent to the
 * backend. The showingMyInfo flag stops the sex radio buttons from sending updates while loaded
 * values are being applied.
 */
package com.garnenor.app.user.login.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.garnenor.R;
import com.garnenor.app.qa.base.BaseToolbarFragment;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.FileUtils;
import com.garnenor.app.utils.ImageUtils;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.CircleImageView;
import com.garnenor.em.EMHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答侧滑菜单的一个fragment
 */
public class AnswerProfileFragmentWithDrawer extends BaseToolbarFragment implements View.OnClickListener {

    private static String ARG_PARAM1 = "";
    /**
     * Request code 1 marks the camera capture result, which onActivityResult answers by cropping
     * origUri; code 2 marks the result of that crop, which triggers uploadTakePhoto.
     */
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 2;

    /**
     * File URI the camera writes to. It is set in startTakePhoto and read back when the capture
     * result arrives, because that branch of onActivityResult does not read the returned Intent.
     */
    private Uri origUri;
    /**
     * Path of the cropped camera image; it and protraitFile are both set by getUploadTempFile
     * before the crop starts and read by uploadTakePhoto after it returns, while protraitBitmap
     * keeps the decoded thumbnail.
     */
    private String protraitPath;
    private Bitmap protraitBitmap;
    private File protraitFile;

    /**
     * Computed once, when the class loads, from the external storage root. The camera photo and
     * crop directories below it are created on demand by startTakePhoto and getUploadTempFile.
     */
    private static final String ROOT_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/com.garnenor/portrait/";
    private static final String TMP_PATH = ROOT_PATH + "tmp/";
    private static final String PHOTO_PATH = TMP_PATH + "photo/";
    private static final String CROP_PHOTO_PATH = TMP_PATH + "corp/";
    /**
     * Gallery path request codes: 3 is the picked image, answered by startPhotoZoom, and 4 is the
     * crop of it, whose bitmap comes back in the result extras.
     */
    private static final int REQUESTCODE_PICK = 3;
    private static final int REQUESTCODE_CUTTING = 4;
    /**
     * Edge length in pixels requested from both crop intents; with the 1:1 aspect extras this
     * gives a square 300 by 300 output.
     */
    private static final int CROP = 300;
    private String theLarge;

    /**
     * One progress dialog shared by every update and upload; each call replaces the reference, and
     * the callbacks dismiss whichever dialog the field holds when they run.
     */
    private ProgressDialog dialog;
    private QAModel mQAModel;

    private CircleImageView iv_avatar; //头像
    private ImageView iv_gender; //性别图片
    private TextView input_user_nickname_tv;//用户昵称
    private TextView input_university_tv;//大学
    private TextView input_major_tv;//学科
    private TextView input_degree_tv;//学位
    private TextView input_grade_tv;//学年
    private TextView input_price_tv;//预期付费
    private TextView input_introduce_tv;//简介详情

    private RelativeLayout item_nickname_rl; //用户昵称
    private RelativeLayout item_university_rl; //大学
    private RelativeLayout item_major_rl; //学科
    private RelativeLayout item_degree_rl; //学位
    private RelativeLayout item_grade_rl; //学年
    private RelativeLayout item_price_rl; //预期付费
    private RelativeLayout item_introduce_rl; //简介详情
    /**
     * Sex selectors; their listeners send 1 for male and 0 for female, the same codes getMyInfo
     * and updateRemoteSex read back.
     */
    private RadioButton male_rb;
    private RadioButton female_rb;
    /**
     * Set to true only while getMyInfo checks a radio button from server data, then reset, so the
     * listeners skip the update request during that span.
     */
    private boolean showingMyInfo; //显示资料时勾选性别不保存

    private Button submit_btn; //提交

    /**
     * Choices offered by the degree list dialog; the tapped index selects the string that is sent
     * to the server.
     */
    private String[] degreeArray = {"专科", "学士", "硕士", "博士","博士后"};


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment AnswerProfileFragmentWithDrawer.
     */
    public static AnswerProfileFragmentWithDrawer newInstance(String param1) {
        AnswerProfileFragmentWithDrawer fragment = new AnswerProfileFragmentWithDrawer();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static AnswerProfileFragmentWithDrawer newInstance() {
        AnswerProfileFragmentWithDrawer fragment = new AnswerProfileFragmentWithDrawer();
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, so all setup happens in
     * the lifecycle methods and initView instead.
     */
    public AnswerProfileFragmentWithDrawer() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the profile layout with no parent container; the view returned by the base call
        // is discarded in favour of this layout.
        return getLayoutInflater(savedInstanceState).inflate(R.layout.activity_answer_profile, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarDrawer(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuItemReturn;
        // The toolbar home button opens the drawer through the host activity, which must implement
        // ToggleDrawerCallBack or the cast throws ClassCastException; every other item falls
        // through to the base handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((ToggleDrawerCallBack) getActivity()).openDrawer();
                menuItemReturn = true;
                break;
            default:
                menuItemReturn = super.onOptionsItemSelected(item);
        }
        return menuItemReturn;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Finds each view, registers this fragment as the click handler for the avatar and every
     * editable row, and attaches the sex listeners. It then fills local data through initData and
     * remote data through getMyInfo.
     */
    @Override
    public void initView(View rootView) {
        setTitle(getString(R.string.app_name));
        iv_avatar = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
        iv_avatar.setOnClickListener(this);
        iv_gender = (ImageView) rootView.findViewById(R.id.iv_gender);
        input_user_nickname_tv = (TextView) rootView.findViewById(R.id.input_user_nickname_tv);
        item_nickname_rl = (RelativeLayout) rootView.findViewById(R.id.item_nickname_rl);
        item_nickname_rl.setOnClickListener(this);
        input_university_tv = (TextView) rootView.findViewById(R.id.input_university_tv);
        item_university_rl = (RelativeLayout) rootView.findViewById(R.id.item_university_rl);
        item_university_rl.setOnClickListener(this);
        input_major_tv = (TextView) rootView.findViewById(R.id.input_major_tv);
        item_major_rl = (RelativeLayout) rootView.findViewById(R.id.item_major_rl);
        item_major_rl.setOnClickListener(this);
        input_degree_tv = (TextView) rootView.findViewById(R.id.input_degree_tv);
        item_degree_rl = (RelativeLayout) rootView.findViewById(R.id.item_degree_rl);
        item_degree_rl.setOnClickListener(this);
        input_grade_tv = (TextView) rootView.findViewById(R.id.input_grade_tv);
        item_grade_rl = (RelativeLayout) rootView.findViewById(R.id.item_grade_rl);
        item_grade_rl.setOnClickListener(this);
        input_price_tv = (TextView) rootView.findViewById(R.id.input_price_tv);
        item_price_rl = (RelativeLayout) rootView.findViewById(R.id.item_price_rl);
        item_price_rl.setOnClickListener(this);
        input_introduce_tv = (TextView) rootView.findViewById(R.id.input_introduce_tv);
        item_introduce_rl = (RelativeLayout) rootView.findViewById(R.id.item_introduce_rl);
        item_introduce_rl.setOnClickListener(this);
        male_rb = (RadioButton) rootView.findViewById(R.id.male_rb);
        // Acts only on a change to checked, and only when the change does not come from getMyInfo;
        // the gender icon switches right away, before the server confirms.
        male_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked && !showingMyInfo){
                    updateRemoteSex("1");
                    iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.male));
                }

            }
        });
        female_rb = (RadioButton) rootView.findViewById(R.id.female_rb);
        // Mirror of the male listener with sex code 0; any call with isChecked false is ignored.
        female_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked && !showingMyInfo){
                    updateRemoteSex("0");
                    iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.female));
                }
            }
        });
        submit_btn = (Button) rootView.findViewById(R.id.submit_btn);
        // Hidden because every field here is sent to the server on its own as soon as its dialog
        // or radio button changes, so there is nothing left to submit together.
        submit_btn.setVisibility(View.GONE);

        // initData fills the nickname and avatar synchronously from local chat SDK data; getMyInfo
        // then fills the remaining rows when its asynchronous response arrives.
        initData();

        getMyInfo();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // The raw chat user ID is shown first and then handed to EaseUserUtils.setUserNick, which
        // may replace it with a stored nickname.
        input_user_nickname_tv.setText(EMClient.getInstance().getCurrentUser());
        EaseUserUtils.setUserNick(EMClient.getInstance().getCurrentUser(), input_user_nickname_tv);
        EaseUser user = EaseUserUtils.getUserInfo(EMClient.getInstance().getCurrentUser());
        // With a current user, the avatar URL from the locally stored EaseUser is loaded, with the
        // default avatar as placeholder; with no logged-in user, the default drawable is shown
        // directly.
        if (!TextUtils.isEmpty(EMClient.getInstance().getCurrentUser()))
            Glide.with(this).load(user.getAvatar()).placeholder(R.drawable.em_default_avatar).into(iv_avatar);
        else
            Glide.with(this).load(R.drawable.em_default_avatar).into(iv_avatar);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID. The avatar opens the photo source chooser, and each profile row
        // opens a dialog whose confirmed value goes to that row's update method.
        switch (v.getId()) {
            case R.id.iv_avatar:
                uploadHeadPhoto();
                break;
            case R.id.item_nickname_rl:
                // Unlike the other text rows, this box starts empty rather than pre-filled, so the
                // selection call puts the cursor at position 0.
                final EditText nickEt = new EditText(getActivity());
                nickEt.setSelection(nickEt.getText().length());
                new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_nickname).setIcon(android.R.drawable.ic_dialog_info).setView(
                        nickEt).setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String nickString = nickEt.getText().toString();
                        // Empty input is rejected with a toast and nothing is sent; the dialog
                        // still closes, because the positive button of an AlertDialog dismisses
                        // it.
                        if (TextUtils.isEmpty(nickString)) {
                            Toast.makeText(getActivity(), getString(R.string.toast_nick_not_isnull),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            updateRemoteNick(nickString);
                        }
                    }
                }).setNegativeButton(R.string.dl_cancel, null).show();
                break;
            case R.id.item_university_rl:
                final EditText universityET = new EditText(getActivity());
                //多行输入
                universityET.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                //输入框中内容排版左上
                universityET.setGravity(Gravity.TOP);
                //多行输入
                universityET.setSingleLine(false);
                //换行后自动滚动
                universityET.setHorizontallyScrolling(false);
                //最少显示行数
                universityET.setMinLines(3);
                universityET.setHint(getString(R.string.setting_university_tip));
                setEditTextCursorLocation(universityET);
                // Pre-filled with the university currently shown, trimmed, so the user edits the
                // existing value instead of retyping it.
                universityET.setText(input_university_tv.getText().toString().trim());
                new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_university).setIcon(android.R.drawable.ic_dialog_info).setView(
                        universityET).setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String input = universityET.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(getActivity(), getString(R.string.toast_content_not_isnull),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            updateRemoteUniversity(input);
                        }
                    }
                }).setNegativeButton(R.string.dl_cancel, null).show();
                break;
            case R.id.item_grade_rl:
                final EditText gradeEt = new EditText(getActivity());
                //多行输入
                gradeEt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                //输入框中内容排版左上
                gradeEt.setGravity(Gravity.TOP);
                //多行输入
                gradeEt.setSingleLine(false);
                //换行后自动滚动
                gradeEt.setHorizontallyScrolling(false);
                //最少显示行数
                gradeEt.setMinLines(1);
                gradeEt.setHint(getString(R.string.setting_grade_tip));
                gradeEt.setText(input_grade_tv.getText().toString().trim());
                setEditTextCursorLocation(gradeEt);
                new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_grade).setIcon(android.R.drawable.ic_dialog_info).setView(
                        gradeEt).setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String input = gradeEt.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(getActivity(), getString(R.string.toast_content_not_isnull),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            updateRemoteGrade(input);
                        }
                    }
                }).setNegativeButton(R.string.dl_cancel, null).show();
                break;
            case R.id.item_major_rl:
                final EditText majorET = new EditText(getActivity());
                //多行输入
                majorET.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                //输入框中内容排版左上
                majorET.setGravity(Gravity.TOP);
                //多行输入
                majorET.setSingleLine(false);
                //换行后自动滚动
                majorET.setHorizontallyScrolling(false);
                //最少显示行数
                majorET.setMinLines(2);
                majorET.setHint(getString(R.string.setting_major_tip));
                majorET.setText(input_major_tv.getText().toString().trim());
                setEditTextCursorLocation(majorET);
                new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_major).setIcon(android.R.drawable.ic_dialog_info).setView(
                        majorET).setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String input = majorET.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(getActivity(), getString(R.string.toast_content_not_isnull),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            updateRemoteMajor(input);
                        }
                    }
                }).setNegativeButton(R.string.dl_cancel, null).show();
                break;
            case R.id.item_degree_rl:
                // A fixed list instead of free text, so there is no empty check; tapping an item
                // closes the dialog and sends that string at once.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_degree).
                        setIcon(android.R.drawable.ic_dialog_info).setItems(
                        degreeArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row, and it always falls inside
                                // degreeArray because the list is built from that array.
                                String input = degreeArray[which];
                                updateRemoteDegree(input);
                            }
                        }).create().show();
                break;
            case R.id.item_price_rl:
                final EditText priceEt = new EditText(getActivity());
                //多行输入
                priceEt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                //输入框中内容排版左上
                priceEt.setGravity(Gravity.TOP);
                //多行输入
                priceEt.setSingleLine(false);
                //换行后自动滚动
                priceEt.setHorizontallyScrolling(false);
                //最少显示行数
                priceEt.setMinLines(1);
                priceEt.setHint(getString(R.string.setting_expected_paying_tip));
                priceEt.setText(input_price_tv.getText().toString().trim());
                // Replaces the multi-line input type set above with a plain number type, so the
                // keyboard accepts digits only and the entry is a whole number with no sign or
                // decimal point.
                priceEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                setEditTextCursorLocation(priceEt);
                new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_expected_paying).setIcon(android.R.drawable.ic_dialog_info).setView(
                        priceEt).setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String input = priceEt.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(getActivity(), getString(R.string.toast_content_not_isnull),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The digits are sent as price; on success the row shows the price
                            // text the server returns.
                            updateRemotePaying(input);
                        }
                    }
                }).setNegativeButton(R.string.dl_cancel, null).show();
                break;
            case R.id.item_introduce_rl:
                final EditText introduceEt = new EditText(getActivity());
                //多行输入
                introduceEt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                //输入框中内容排版左上
                introduceEt.setGravity(Gravity.TOP);
                //多行输入
                introduceEt.setSingleLine(false);
                //换行后自动滚动
                introduceEt.setHorizontallyScrolling(false);
                //最少显示行数
                introduceEt.setMinLines(5);
                // Five minimum lines, the tallest box in this screen, for free-form
                // self-introduction text.
                introduceEt.setHint(getString(R.string.setting_self_introduction_tip));
                introduceEt.setText(input_introduce_tv.getText().toString().trim());
                setEditTextCursorLocation(introduceEt);
                new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_self_introduction).setIcon(android.R.drawable.ic_dialog_info).setView(
                        introduceEt).setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String input = introduceEt.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(getActivity(), getString(R.string.toast_content_not_isnull),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            updateRemoteIntroduce(input);
                        }
                    }
                }).setNegativeButton(R.string.dl_cancel, null).show();
                break;
        }
    }

    /**
     * Collapses the selection to the end of the current text so that typing appends to it; for the
     * text MIT the cursor lands at index 3. EditText normally holds Editable text, which is
     * Spannable, so the guard only skips the move for other CharSequence types.
     */
    public void setEditTextCursorLocation(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Fetches a user's profile through the chat helper's profile manager. On success it stores the
     * user as a contact even if the screen is closing. Only when the activity is still running
     * does it show the nickname and avatar. A null user or an error leaves everything unchanged.
     */
    public void asyncFetchUserInfo(String username) {
        EMHelper.getInstance().getUserProfileManager().asyncGetUserInfo(username, new EMValueCallBack<EaseUser>() {

            @Override
            public void onSuccess(EaseUser user) {
                if (user != null) {
                    EMHelper.getInstance().saveContact(user);
                    if (getActivity().isFinishing()) {
                        return;
                    }

                    input_user_nickname_tv.setText(user.getNick());
                    // Without an avatar URL, the bundled default image is loaded instead.
                    if (!TextUtils.isEmpty(user.getAvatar())) {
                        Glide.with(AnswerProfileFragmentWithDrawer.this).load(user.getAvatar()).placeholder(R.drawable.em_default_avatar)
                                .into(iv_avatar);
                    } else {
                        Glide.with(AnswerProfileFragmentWithDrawer.this).load(R.drawable.em_default_avatar).into(iv_avatar);
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });

    }

    /**
     * Offers two photo sources. Index 0 starts the camera flow in startTakePhoto, and index 1
     * opens the gallery picker for images, whose result comes back with request code 3. The
     * chooser is dismissed before either activity starts.
     */
    private void uploadHeadPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dl_title_upload_photo);
        builder.setItems(new String[] { getString(R.string.dl_msg_take_photo), getString(R.string.dl_msg_local_upload) },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                startTakePhoto();
                                break;
                            case 1:
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(pickIntent, REQUESTCODE_PICK);
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * The profile manager call returns its success flag directly, so it runs on a new thread and
     * the outcome is posted to the UI thread. There the progress dialog closes and, on success,
     * the row shows the submitted nickName rather than a value read back from the server.
     */
    private void updateRemoteNick(final String nickName) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_nick), getString(R.string.dl_waiting));
        new Thread(new Runnable() {
            public void run() {
                boolean updatenick = EMHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(nickName);
                // If the fragment has detached or the activity is finishing by the time the call
                // returns, nothing is posted, since runOnUiThread and getString need a live
                // activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (!updatenick) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.toast_updatenick_fail), Toast.LENGTH_SHORT)
                                    .show();
                            dialog.dismiss();
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.toast_updatenick_success), Toast.LENGTH_SHORT)
                                    .show();
                            input_user_nickname_tv.setText(nickName);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Drives both avatar flows by request code. Camera capture (1) leads to a file-based crop, and
     * that crop (2) leads to uploadTakePhoto. A gallery pick (3) leads to an in-memory crop, and
     * that crop (4) leads to setPicToView. A cancelled or failed result returns at once, before
     * the switch and before super is called.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GETIMAGE_BYCAMERA:
                startActionCrop(origUri);
                break;
            case REQUEST_CODE_GETIMAGE_BYSDCARD:
                uploadTakePhoto();
                break;
            case REQUESTCODE_PICK:
                // A pick result with no content URI is dropped, and no crop is started.
                if (data == null || data.getData() == null) {
                    return;
                }
                startPhotoZoom(data.getData());
                break;
            case REQUESTCODE_CUTTING:
                // Only a crop result that carries an Intent is used, since the bitmap is read from
                // that Intent's extras.
                if (data != null) {
                    setPicToView(data);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop activity for a square 300 by 300 crop with face detection off and
     * return-data set. The cropped bitmap therefore comes back inside the result Intent rather
     * than as a file, with request code 4.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);
        intent.putExtra("outputY", CROP);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * Reads the bitmap stored under the data extra, shows it at once in the avatar view and
     * uploads it encoded as PNG; a result with no extras does nothing.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            iv_avatar.setImageBitmap(photo);
            uploadUserAvatar(Bitmap2Bytes(photo));
        }
    }

    /**
     * The chat helper uploads the bytes on a background thread and returns the image URL, or null
     * on failure. Back on the UI thread the dialog closes, and a returned URL is passed to
     * submitAvatarUrl so the backend profile points at the new image. A detached fragment stops
     * the chain before the UI step.
     */
    private void uploadUserAvatar(final byte[] data) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_photo), getString(R.string.dl_waiting));
        new Thread(new Runnable() {
            public void run() {
                final String avatarUrl = EMHelper.getInstance().getUserProfileManager().uploadUserAvatar(data);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        if (avatarUrl != null) {
                            submitAvatarUrl(avatarUrl);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
        dialog.show();
    }

    /**
     * 上传到服务器
     */
    private void submitAvatarUrl(String avatarUrl) {
        // Records the uploaded URL for the last login user ID with a GET request. Only resultCode
        // 200 counts as success; a missing resultCode reads as 0 through optInt and so counts as
        // failure. Network errors end silently, with no message.
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/updateHeadIcon?userID=" + usrID + "&photo=" + avatarUrl, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {

                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    // getString throws JSONException when resultMsg is absent; control then jumps
                    // to the catch, which prints the stack trace and skips both toasts.
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                        Toast.makeText(getActivity(), getString(R.string.toast_updatephoto_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument of 100 has no effect; the whole
     * encoded image is returned as one in-memory byte array.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * Needs mounted external storage and creates the photo directory when it is missing; an empty
     * savePath marks the unmounted case and shows a toast instead of opening the camera. The
     * camera writes to one fixed file name, so each capture overwrites the previous one, and that
     * file's URI is kept in origUri for the result handler.
     */
    private void startTakePhoto() {
        String savePath = "";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = PHOTO_PATH;
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        if (StringUtils.isEmpty(savePath)) {
            NToast.shortToast(getActivity(), "无法保存照片，请检查SD卡是否挂载");
        } else {

            String fileName= "garnenor_photo.jpg";
            File out = new File(savePath, fileName);
            Uri uri = Uri.fromFile(out);
            origUri = uri;

            theLarge = PHOTO_PATH + fileName;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
        }
    }

    /**
     * Chooses where the crop of the camera image will be written: a file in the crop directory
     * named garnenor_portrait plus the source image's extension. The source path comes first from
     * ImageUtils.getAbsolutePathFromNoStandardUri and, if that is empty, from
     * getAbsoluteImagePath. A source ending in .jpg yields garnenor_portrait.jpg, and an empty
     * extension falls back to png. Returns null when storage is not mounted.
     */
    private Uri getUploadTempFile(Uri uri) {
        String savePath = "";
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            savePath = CROP_PHOTO_PATH;
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }

        if (StringUtils.isEmpty(savePath)) {
            NToast.shortToast(getActivity(), "无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        //无论从相机还是相册，再次编辑时都用uri

        //首先尝试非标准获取
        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
        if (StringUtils.isEmpty(thePath)) {
            //如果上述方法获取为空，则用下面的获取
            thePath = ImageUtils.getAbsoluteImagePath(getActivity(), uri);
        }

        String ext = getFileFormat(thePath);
        ext = StringUtils.isEmpty(ext) ? "png" : ext;

        //照片命名
        String cropFileName = "garnenor_portrait." + ext;

        //裁剪后保存到文件中
        protraitPath = CROP_PHOTO_PATH + cropFileName;
        // protraitPath and protraitFile are stored here, not returned, because uploadTakePhoto
        // reads them after the crop activity finishes.
        protraitFile = new File(protraitPath);

        Uri uritempFile = Uri.fromFile(protraitFile);
        return uritempFile;
    }

    /**
     * 根据文件名称获取文件后缀
     */
    public static String getFileFormat(String fileName) {
        // Returns the text after the last dot: for /a/b/photo.jpeg it returns jpeg. With no dot,
        // lastIndexOf gives -1 and substring(0) returns the whole input, and a dot that appears
        // only in a directory returns the rest of the path, so /x.y/photo gives y/photo.
        if (StringUtils.isEmpty(fileName))
            return "";

        int point = fileName.lastIndexOf('.');
        return fileName.substring(point + 1);
    }

    /**
     * Crops the camera image into the file chosen by getUploadTempFile instead of returning the
     * bitmap as data, with a 1:1 aspect, 300 by 300 output and scaling allowed, including
     * upscaling of smaller images. The result comes back under request code 2. getUploadTempFile
     * has to run here, before the crop starts, because it sets the paths uploadTakePhoto reads
     * later.
     */
    private void startActionCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
    }

    /**
     * Loads a 200 by 200 thumbnail of the cropped file, shows it, and uploads it encoded to match
     * the file's extension: png becomes PNG, and jpg or jpeg becomes JPEG, ignoring letter case.
     * Any other extension shows the image but uploads nothing. When a bitmap is present, the
     * camera photo directory is cleared and deleteOtherFiles runs over the crop directory.
     */
    private void uploadTakePhoto() {
        String ext = getFileFormat(protraitPath);
        Log.e("uploadTakePhoto",protraitPath);
        // The order of the two checks matters: an empty or null path stops the condition before
        // protraitFile is touched.
        if (!StringUtils.isEmpty(protraitPath) &&
                protraitFile.exists()) {
            protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
                    200, 200);
        }

        //上传
        if(protraitBitmap != null) {
            iv_avatar.setImageBitmap(protraitBitmap);
            if ("png".equals(ext.toLowerCase())) {
                uploadUserAvatar(Bitmap2Bytes(protraitBitmap));
            } else if ("jpg".equals(ext.toLowerCase()) || "jpeg".equals(ext.toLowerCase())) {
                uploadUserAvatar(Bitmap2BytesJ(protraitBitmap));
            }

            //使用后删除
            FileUtils.clearFileWithPath(PHOTO_PATH);
            deleteOtherFiles(protraitPath);
        }
    }

    /**
     * Same as Bitmap2Bytes but encodes JPEG at quality 100, the highest JPEG setting and the
     * largest output.
     */
    public byte[] Bitmap2BytesJ(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Lists the crop directory and deletes each entry whose bare name, as given by File.getName,
     * does not equal fileName; the result of delete is not checked, so a failed delete goes
     * unnoticed.
     */
    public void deleteOtherFiles(String fileName) {
        File f = new File(CROP_PHOTO_PATH);
        File[] files = f.listFiles();
        for(File file : files) {
            if (!file.getName().equals(fileName))
                file.delete();
        }
    }

    /**
     * Loads the profile fields from the backend for the last login user ID and fills the rows when
     * resultCode is 200. Any other code shows a failure toast, and network errors end silently.
     */
    private void getMyInfo() {
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");

        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/getUserInfo?userID=" + usrID, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                           input_university_tv.setText(object.optJSONObject("object").optString("univName"));
                           input_major_tv.setText(object.optJSONObject("object").optString("major"));
                           input_degree_tv.setText(object.optJSONObject("object").optString("degree"));
                           input_grade_tv.setText(object.optJSONObject("object").optString("grade"));
                           input_introduce_tv.setText(object.optJSONObject("object").optString("summary"));
                           // optDouble yields a double, so a price of 50 shows as 50.0, and a
                           // missing price becomes NaN and shows as NaN.
                           input_price_tv.setText(object.optJSONObject("object").optDouble("price") + "");
                           // Code 0 checks female and 1 checks male, and any other value also
                           // shows male; a missing sex field reads as 0 through optInt and so
                           // shows female.
                           int sex = object.optJSONObject("object").optInt("sex");
                            // Raised before setChecked because the radio listeners fire
                            // synchronously inside it; they see the flag and do not send the
                            // loaded value back as an update. It is lowered right after.
                            showingMyInfo = true;
                            if(sex == 0){
                                female_rb.setChecked(true);
                                iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.female));
                            }else  if(1 == sex){
                                male_rb.setChecked(true);
                                iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.male));
                            }else{
                                male_rb.setChecked(true);
                                iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.male));
                            }
                            showingMyInfo = false;


                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the URL-encoded name as univName for the last login user. On resultCode 200 the row
     * shows the univName the server returns rather than the typed input. The shared progress
     * dialog closes on success, on a non-200 code and on a network error.
     */
    private void updateRemoteUniversity(String input) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_university), getString(R.string.dl_waiting));
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/update?userID=" + usrID + "&univName=" + Uri.encode(input), 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), getString(R.string.toast_university_fail), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                        Toast.makeText(getActivity(), getString(R.string.toast_university_success), Toast.LENGTH_SHORT).show();
                        // getJSONObject throws when a 200 response has no object entry; the catch
                        // then prints the stack trace before the row text or the dialog is
                        // touched.
                        String university = object.getJSONObject("object").optString("univName");
                        input_university_tv.setText(university);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_university_fail), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request and response handling as updateRemoteUniversity, with the field sent and read
     * back as grade.
     */
    private void updateRemoteGrade(String input) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_grade), getString(R.string.dl_waiting));
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/update?userID=" + usrID + "&grade=" + Uri.encode(input), 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), getString(R.string.toast_grade_fail), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                        Toast.makeText(getActivity(), getString(R.string.toast_grade_success), Toast.LENGTH_SHORT).show();
                        String grade = object.getJSONObject("object").optString("grade");
                        input_grade_tv.setText(grade);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_grade_fail), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request and response handling as updateRemoteUniversity, with the field sent and read
     * back as major.
     */
    private void updateRemoteMajor(String input) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_major), getString(R.string.dl_waiting));
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/update?userID=" + usrID + "&major=" + Uri.encode(input), 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), getString(R.string.toast_major_fail), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                        Toast.makeText(getActivity(), getString(R.string.toast_major_success), Toast.LENGTH_SHORT).show();
                        String major = object.getJSONObject("object").optString("major");
                        input_major_tv.setText(major);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_major_fail), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request and response handling as updateRemoteUniversity, with the field sent and read
     * back as degree; the value is always one of the degreeArray entries.
     */
    private void updateRemoteDegree(String input) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_degree), getString(R.string.dl_waiting));
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/update?userID=" + usrID + "&degree=" + input, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), getString(R.string.toast_degree_fail), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                        Toast.makeText(getActivity(), getString(R.string.toast_degree_success), Toast.LENGTH_SHORT).show();
                        String degree = object.getJSONObject("object").optString("degree");
                        input_degree_tv.setText(degree);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_degree_fail), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern, with the text sent and read back as summary; Uri.encode keeps line breaks,
     * spaces and Chinese characters from breaking the query string.
     */
    private void updateRemoteIntroduce(String input) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_introduce), getString(R.string.dl_waiting));
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/update?userID=" + usrID + "&summary=" + Uri.encode(input), 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), getString(R.string.toast_introduce_fail), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                        Toast.makeText(getActivity(), getString(R.string.toast_introduce_success), Toast.LENGTH_SHORT).show();
                        String summary = object.getJSONObject("object").optString("summary");
                        input_introduce_tv.setText(summary);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_introduce_fail), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern with price. The echoed value is read with optString, so it appears as the
     * server formats it: a server value of 50 shows as 50 here, but as 50.0 after getMyInfo, which
     * goes through optDouble.
     */
    private void updateRemotePaying(String input) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_paying), getString(R.string.dl_waiting));
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/update?userID=" + usrID + "&price=" + Uri.encode(input), 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), getString(R.string.toast_paying_fail), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                        Toast.makeText(getActivity(), getString(R.string.toast_paying_success), Toast.LENGTH_SHORT).show();
                        String price = object.getJSONObject("object").optString("price");
                        input_price_tv.setText(price);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_paying_fail), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the single-digit code from the radio listeners. On success the returned sex is applied
     * to the radio buttons with the same mapping as getMyInfo. Checking a button that is already
     * checked fires no listener. A different echoed value, though, would check the other button
     * and, with showingMyInfo false, send another update.
     */
    private void updateRemoteSex(String input) {
        dialog = ProgressDialog.show(getActivity(), getString(R.string.dl_update_sex), getString(R.string.dl_waiting));
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync("https://203.0.113.10:8443/salt/salt2rice/userInfo/update?userID=" + usrID + "&sex=" + input, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), getString(R.string.toast_sex_fail), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                try{
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    String resultMsg = object.getString("resultMsg");

                    if (resultCode == 200) {
                        Toast.makeText(getActivity(), getString(R.string.toast_sex_success), Toast.LENGTH_SHORT).show();
                        int sex = object.getJSONObject("object").optInt("sex");
                        if(sex == 0){
                            female_rb.setChecked(true);
                        }else  if(1 == sex){
                            male_rb.setChecked(true);
                        }else{
                            male_rb.setChecked(true);
                        }
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_sex_fail), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
