/*
 * Boots the app from its launch intent against a QAServer started on port 0 with the project's
 * seed file, and checks the first-run route: the launcher hands over to the intro screen, whose
 * start button leads to the login screen. Each test gets its own server in setUp, stopped again in
 * tearDown.
 */
package com.garnenor;

import android.app.Activity;

import com.garnenor.app.ui.appintro.IntroActivity;
import com.garnenor.app.user.login.activity.LoginRegisterActivity1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The start: `mvn test -Dtest=StartTest` starts the app from its launcher and prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void firstStartShowsTheIntroThenTheLoginScreen() throws Exception {
        Activity screen = AppRun.next(AppRun.launch());
        System.out.println("Screen reached: " + screen.getClass().getName() + " " + AppRun.visibleTexts(screen));
        assertEquals(IntroActivity.class, screen.getClass());

        screen.findViewById(R.id.intro_start_btn).performClick();
        Activity login = AppRun.next(screen);
        assertEquals(LoginRegisterActivity1.class, login.getClass());
        // A second launch after the intro goes straight to the login screen, so the intro shows
        // only on first start.
        assertEquals(LoginRegisterActivity1.class, AppRun.next(AppRun.launch()).getClass());
    }
}
