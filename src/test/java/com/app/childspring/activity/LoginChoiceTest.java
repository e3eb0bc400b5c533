/*
 * Checks the first-run flow with Robolectric. A fresh MainActivity2 starts LoginActivity2 and
 * finishes. Each of the four login-choice buttons then starts its own screen and finishes the
 * chooser. A later MainActivity2 starts nothing.
 */
package com.app.childspring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.childspring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginChoiceTest {

	@Test
	public void firstRunOpensTheLoginChoiceWhoseButtonsOpenTheirScreens() {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		Intent choice = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity2.class.getName(), choice.getComponent().getClassName());
		assertTrue(main.isFinishing());

		int[] buttons = { R.id.login_btn_pass, R.id.login_by_phone, R.id.login_by_email, R.id.registere_new_user };
		Class<?>[] screens = { MainActivity2.class, LoginActivity.class, LoginEmailActivity.class, RegisterActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A new chooser is built for each button, because each click finishes the activity it
			// ran on; it is built from the captured intent, just as the first launch started it.
			LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, choice).setup().get();
			login.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(login).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the email button sets EXTRA_LOGIN_EMAIL to true; for the other three buttons
			// the extra must be absent or false.
			assertEquals(buttons[i] == R.id.login_by_email, started.getBooleanExtra(LoginActivity.EXTRA_LOGIN_EMAIL, false));
			assertTrue(login.isFinishing());
		}

		// Once the first launch has run, a second MainActivity2 must start no activity, so the
		// redirect happens only on the first run.
		MainActivity2 again = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
