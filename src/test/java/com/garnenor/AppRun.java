package com.garnenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnenor.app.user.login.activity.LoginRegisterActivity1;

import com.garnenor.app.utils.UserHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.QAServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in server, the way a user does. */
public class AppRun {

    public final QAServer server;

    public AppRun(String seed) throws Exception {
        server = QAServer.start(0, seed);
        UserHelper.setServerAddress(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort());
    }

    public void stop() {
        server.stop();
    }

    /** Adds a paid listen-in to the stand-in's record of payments: the app has no way to pay here. */
    @SuppressWarnings("unchecked")
    public void recordPayment(String userID, String questionID) throws Exception {
        Field payments = QAServer.class.getDeclaredField("payments");
        payments.setAccessible(true);
        synchronized (server) {
            ((Set<String>) payments.get(server)).add(userID + "|" + questionID);
        }
    }

    /** A GET request to the stand-in server (path and query under /salt/salt2rice/); returns the reply's body. */
    public String get(String pathAndQuery) throws IOException {
        return new String(readAll(new URL("http://127.0.0.1:" + server.getPort() + "/salt/salt2rice/" + pathAndQuery).openStream()),
                StandardCharsets.UTF_8);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A seed file: stubs/server/seed.txt plus the lines; audio paths "seed-audio/..." are made absolute. */
    public static String seedWith(String... extraLines) throws IOException {
        List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8));
        lines.addAll(Arrays.asList(extraLines));
        String audioDir = "|" + new File("stubs/server/seed-audio").getAbsolutePath() + "/";
        for (int i = 0; i < lines.size(); i++) {
            lines.set(i, lines.get(i).replace("|seed-audio/", audioDir));
        }
        File file = File.createTempFile("seed", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        return file.getPath();
    }

    /** Idles the main looper until the condition holds: background threads and server replies run meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the launcher activity that the manifest declares. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another one, and starts that. */
    public static Activity next(Activity from) throws Exception {
        return start(started(from));
    }

    /** Waits for the activity to start another one; returns its intent. */
    public static Intent started(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static LoginRegisterActivity1 loginScreen() {
        return Robolectric.buildActivity(LoginRegisterActivity1.class).setup().get();
    }

    /** The tab of the home screen's first page (the question lists) that is of the class, or null. */
    public static <T extends Fragment> T homeTab(Activity main, Class<T> cls) {
        Fragment nav = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("main_page_0");
        for (Fragment f : nav.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Logs in on the login screen and returns the screen it leads to (the home screen for the account's role). */
    public static Activity logIn(String account, String password) throws Exception {
        Activity login = loginScreen();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit_btn).performClick();
        return next(login);
    }

    /** The texts the screen shows. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
