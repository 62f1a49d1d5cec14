/*
 * Drives the profile editor screens through Robolectric against an AppRun stub server seeded from
 * a text file, checking both what the screen shows and what the server then returns for the user.
 * Each server test creates its own AppRun, reaches the editor by clicking the avatar on the user's
 * own page, and changes fields through the edit helper, which clicks a row, types into the
 * AlertDialog that row opens and confirms it. Saved values are read back either from the row's
 * TextView through waitText or from the server through run.get. The school picker test builds its
 * dialog directly and starts no server.
 */
package com.garnenor.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnenor.AppRun;
import com.garnenor.R;
import com.garnenor.app.dialog.SchoolPickerDialog;
import com.garnenor.app.ui.activity.AMainActivity;
import com.garnenor.app.user.login.activity.AnswerProfileActivity2;
import com.garnenor.em.EMHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the answerer's and the questioner's profile, and the school list. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Set by each test that needs the stub server and left null by the school picker test, which
     * is why tearDown checks it before stopping.
     */
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void answererEditsEachFieldAndSeesTheSavedValue() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity home = MyPagesTest.myPage("zhangshixiong", "张师兄");
        home.findViewById(R.id.iv_avatar).performClick();
        Activity editor = openEditor(home, "浙江大学");
        assertNothingSaved(editor);

        edit(editor, R.id.item_university_rl, "南京大学", R.id.input_university_tv, "南京大学");
        edit(editor, R.id.item_grade_rl, "研三", R.id.input_grade_tv, "研三");
        edit(editor, R.id.item_major_rl, "翻译", R.id.input_major_tv, "翻译");
        edit(editor, R.id.item_introduce_rl, "口译方向", R.id.input_introduce_tv, "口译方向");
        // The price is typed as "8" but the row shows it as a decimal, "8.0", and the server JSON
        // later holds "price":8.0.
        edit(editor, R.id.item_price_rl, "8", R.id.input_price_tv, "8.0");
        edit(editor, R.id.item_nickname_rl, "张老师", R.id.input_user_nickname_tv, "张老师");
        editor.findViewById(R.id.item_degree_rl).performClick();
        // Item 3 of the degree list is expected to be the entry shown as 博士.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        waitText(editor, R.id.input_degree_tv, "博士");
        // Choosing female saves at once and reports with a toast, and the server record checked
        // below must then hold "sex":0.
        editor.findViewById(R.id.female_rb).performClick();
        AppRun.waitForToast(editor.getString(R.string.toast_sex_success));

        editor.findViewById(R.id.iv_avatar).performClick();
        // Item 1 of the avatar menu starts a pick activity for result, which the shadow records so
        // the test can answer it with a content URI.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Receiving the picked image makes the editor start a second activity for result, the
        // crop, which is answered with a 30 by 30 bitmap in the data extra.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        AppRun.waitForToast(editor.getString(R.string.toast_updatephoto_success));
        // The new avatar is stored as a URI in the current user's profile, and its path must point
        // at a file that exists on disk.
        String avatar = EMHelper.getInstance().getUserProfileManager().getCurrentUserInfo().getAvatar();
        assertTrue(new File(Uri.parse(avatar).getPath()).exists());

        String saved = run.get("userInfo/getUserInfo?userID=5");
        // Each value must appear in the raw getUserInfo response for user 5, including the avatar
        // URI just saved; a missing value is used as the assertion message.
        for (String value : new String[]{"南京大学", "研三", "翻译", "口译方向", "\"price\":8.0", "博士", "\"sex\":0", avatar}) {
            assertTrue(value, saved.contains(value));
        }
        // The toolbar home item closes the editor.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void emptyInputAndFailedSaveKeepTheShownValue() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity home = MyPagesTest.myPage("lixuejie", "李学姐");
        home.findViewById(R.id.iv_avatar).performClick();
        Activity editor = openEditor(home, "复旦大学");
        // Each text row must reject an empty input with a toast; resetting first clears the toast
        // left by the previous row.
        for (int row : new int[]{R.id.item_university_rl, R.id.item_grade_rl, R.id.item_major_rl, R.id.item_introduce_rl}) {
            ShadowToast.reset();
            // A null shown value skips waiting on the row, since nothing should be saved, and the
            // row id 0 is then never read.
            edit(editor, row, "", 0, null);
            AppRun.waitForToast(editor.getString(R.string.toast_content_not_isnull));
        }
        // Non-numeric price text fails to save, and the row keeps the value loaded from the seed,
        // 3.0.
        edit(editor, R.id.item_price_rl, "三块", 0, null);
        AppRun.waitForToast(editor.getString(R.string.toast_paying_fail));
        assertEquals("3.0", ((TextView) editor.findViewById(R.id.input_price_tv)).getText().toString());
    }

    @Test
    public void newAnswererCompletesTheProfileThenReachesTheAnswererHome() throws Exception {
        // Seeds one extra user, id 6, whose fields after the nickname are empty, and the assertion
        // below expects login to land on the answerer profile form.
        run = new AppRun(AppRun.seedWith("user|6|xinren|KdnzqUs-wwvYfFoXOYx9wA|2|1|2|新人|1|||||||"));
        Activity profile = AppRun.logIn("xinren", "123456");
        assertEquals(AnswerProfileActivity2.class, profile.getClass());
        AppRun.waitFor(() -> ((RadioButton) profile.findViewById(R.id.male_rb)).isChecked());
        assertNothingSaved(profile);
        edit(profile, R.id.item_university_rl, "武汉大学", R.id.input_university_tv, "武汉大学");
        edit(profile, R.id.item_major_rl, "法学", R.id.input_major_tv, "法学");
        edit(profile, R.id.item_price_rl, "6", R.id.input_price_tv, "6.0");
        // Once university, major and price are filled, the server reports status 3 for the user.
        assertEquals(3, new JSONObject(run.get("userInfo/getUserInfo?userID=6")).getJSONObject("object").getInt("status"));
        profile.findViewById(R.id.answer_profile_done_btn).performClick();
        assertEquals(AMainActivity.class, AppRun.next(profile).getClass());
    }

    @Test
    public void questionerEditsTheProfileAndTheirPageShowsItOnReturn() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity home = MyPagesTest.myPage("xiaoming", "小明");
        home.findViewById(R.id.iv_avatar).performClick();
        // A questioner's editor is not opened through openEditor; the wait below on the sex button
        // stands in for the university row check.
        Activity editor = AppRun.next(home);
        AppRun.waitFor(() -> ((RadioButton) editor.findViewById(R.id.male_rb)).isChecked());
        // Degree and price rows are hidden for a questioner.
        assertEquals(View.GONE, editor.findViewById(R.id.item_degree_rl).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.item_price_rl).getVisibility());
        edit(editor, R.id.item_major_rl, "数学", R.id.input_major_tv, "数学");
        editor.finish();
        // Returning to the home activity after finishing the editor must refresh its major label
        // from the saved profile.
        MyPagesTest.comeBack(home);
        waitText(home, R.id.major_tv, "数学");
    }

    @Test
    public void schoolPickerListsTheSchoolsOnceAndHandsBackTheChosenOne() throws Exception {
        // A one-element array lets the anonymous listener hand back the chosen name.
        final String[] chosen = new String[1];
        SchoolPickerDialog dialog = new SchoolPickerDialog(AppRun.loginScreen(), true,
                new SchoolPickerDialog.OnSchoolPikerListener() {
                    public void onSchoolPicker(String schoolName) {
                        chosen[0] = schoolName;
                    }
                });
        dialog.show();
        // Confirming before any school is chosen leaves the dialog open.
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.school_listview);
        // Two rounds of jumping to the last row and reporting an idle scroll state by hand; the
        // count below shows the second round adds no rows.
        for (int i = 0; i < 2; i++) {
            list.setSelection(list.getCount() - 1);
            // Idling the main looper lets the selection take effect before the scroll callback is
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            dialog.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        // 31 rows remain after both rounds, so the list grows only once.
        assertEquals(30 + 1, list.getCount());
        // Position 1 is expected to hold 清华大学, and confirming passes it to the listener and closes
        // the dialog.
        list.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("清华大学", chosen[0]);
        assertFalse(dialog.isShowing());
    }

    /** Loading the profile checks the sex button; that must not save it. */
    private static void assertNothingSaved(Activity editor) {
        // Scans every dialog shown so far in the test, failing if any has the sex update title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNotEquals(editor.getString(R.string.dl_update_sex), shadowOf(dialog).getTitle());
        }
    }

    private static Activity openEditor(Activity home, final String university) throws Exception {
        // Waits for the university row to show the seeded value, so the profile has loaded before
        // the test edits anything.
        Activity editor = AppRun.next(home);
        waitText(editor, R.id.input_university_tv, university);
        return editor;
    }

    /** Types the text into the row's dialog and confirms; waits for the row to show the saved value, if one is given. */
    private static void edit(Activity editor, int row, String text, int shownId, String shown) throws Exception {
        // Each row opens a new AlertDialog whose custom view is an EditText, taken here as the
        // latest dialog.
        editor.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (shown != null) {
            waitText(editor, shownId, shown);
        }
    }

    private static void waitText(final Activity activity, final int id, final String text) throws Exception {
        // Polls through AppRun.waitFor until the view's text equals the expected string exactly.
        AppRun.waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    @Test
    public void cancellingTheCameraStartsNoCrop() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity home = MyPagesTest.myPage("lixuejie", "李学姐");
        home.findViewById(R.id.iv_avatar).performClick();
        Activity editor = openEditor(home, "复旦大学");
        // External storage is reported as mounted before the camera item is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Drops activities started earlier, so the next one read is the one the camera item
        // starts.
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.iv_avatar).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Cancelling the capture with no data must start no further activity, so no crop follows.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }
}
