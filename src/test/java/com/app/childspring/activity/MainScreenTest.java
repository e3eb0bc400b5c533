/*
 * Tests MainActivity2 against the test server from TestSupport. It covers the menu header's name
 * and click target, the server-built navigation tree and the pages its items load into the home
 * web view, the action-bar search, and the order the back key handles things in. It also covers
 * binding the push ids and opening the message list from a notification click. setUp stores the
 * "first" preference as false before any screen is built, so every test starts past the first-run
 * state.
 */
package com.app.childspring.activity;

import static com.app.childspring.TestSupport.server;
import static com.app.childspring.TestSupport.waitFor;
import static com.app.childspring.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.TestSupport;
import com.app.childspring.push.PushReceiver;
import com.app.childspring.util.UserDataUtil;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;

	@Before
	public void setUp() {
		// Called for its effect before any screen is built; the returned server is not used here.
		server();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first", false).commit();
	}

	/** Logs a new user in as the login screens do, with push ids already bound. */
	private int logIn(String phone, int type) {
		int id = TestSupport.logIn(phone, type);
		// Both push ids are stored up front, so MainActivity2 has nothing to bind.
		// loggedInWithoutPushIdsBindsThenSendsThemToTheServer calls TestSupport.logIn directly to
		// get the opposite case.
		UserDataUtil.saveBDuserid(app, "bd-user");
		UserDataUtil.saveBDChannelid(app, "bd-channel");
		return id;
	}

	private static MainActivity2 start(Intent intent) {
		return Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
	}

	private static String lastUrl(MainActivity2 main) {
		return shadowOf((WebView) main.findViewById(R.id.webView_shouye)).getLastLoadedUrl();
	}

	/**
	 * Searches the view tree depth-first and returns the first MenuDrawer, which may be the view
	 * itself. The loop condition ends at once on a view that is not a ViewGroup, and null means no
	 * drawer was found.
	 */
	private static MenuDrawer drawer(View view) {
		if (view instanceof MenuDrawer) {
			return (MenuDrawer) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MenuDrawer found = drawer(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void menuHeaderShowsTheUserAndOpensLoginOrAccount() {
		MainActivity2 main = start(new Intent());
		// The guest home URL carries a numeric rand parameter that changes from run to run, so it
		// is matched by pattern; the URL itself is the failure message.
		assertTrue(lastUrl(main), lastUrl(main).matches("http://203\\.0\\.113\\.10:8060/sfmobile/index\\.aspx\\?rand=\\d+"));
		TextView name = (TextView) main.findViewById(R.id.main_menu_user_name);
		assertEquals(main.getString(R.string.user_unlogin_name), name.getText().toString());
		main.findViewById(R.id.main_menu_user_layout).performClick();
		assertEquals(LoginActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		int id = logIn("13800139001", UserDataUtil.USER_TYPE_STUDENT);
		// Sets a known name on the server; the header fills in later, so waitFor polls the text
		// view until that name appears.
		TestSupport.post("ModifyDetailsUserInfo", "mid=" + id + "&cname=" + "李小明");
		MainActivity2 loggedIn = start(new Intent(MainActivity2.ACTION_LOGIN_MAIN));
		TextView userName = (TextView) loggedIn.findViewById(R.id.main_menu_user_name);
		waitFor("the user's name", () -> "李小明".equals(userName.getText().toString()));
		loggedIn.findViewById(R.id.main_menu_user_layout).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(loggedIn).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void navigationMenuShowsTheServerTreeAndLoadsPages() {
		int id = logIn("13800139002", UserDataUtil.USER_TYPE_TEACHER);
		MainActivity2 main = start(new Intent(MainActivity2.ACTION_LOGIN_MAIN));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.main_menu_list);
		// The teacher's menu comes from the server, so the test polls until it has 8 groups. Group
		// 0 must have 2 children, and group 7 must have id -105.
		waitFor("the menu", () -> list.getExpandableListAdapter().getGroupCount() == 8);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(-105, groupId(list, 7));

		list.expandGroup(0);
		// performItemClick takes flat positions. With only group 0 expanded, position 0 is group 0
		// and positions 1 and 2 are its two children, so 2 is the second child.
		list.performItemClick(null, 2, 0);
		assertEquals("http://203.0.113.10:8060/sfmobile/page/qrycata.aspx?pid=7935&userid=" + id, lastUrl(main));
		// Counting on from there, positions 3 to 8 are the collapsed groups 1 to 6, so position 8
		// is group 6. That group has id -103 and loads the message list.
		list.performItemClick(null, 8, 0);
		assertEquals(-103, groupId(list, 6));
		assertEquals("http://203.0.113.10:8060/sfmobile/page/msglist.aspx?userid=" + id, lastUrl(main));

		// Switching the stored user type to student must give a menu of 7 groups instead of 8.
		UserDataUtil.saveUseType(app, UserDataUtil.USER_TYPE_STUDENT);
		MainActivity2 student = start(new Intent(MainActivity2.ACTION_LOGIN_MAIN));
		ExpandableListView studentList = (ExpandableListView) student.findViewById(R.id.main_menu_list);
		waitFor("the student's menu", () -> studentList.getExpandableListAdapter().getGroupCount() == 7);
	}

	private static int groupId(ExpandableListView list, int group) {
		Object entry = list.getExpandableListAdapter().getGroup(group);
		// Takes the id from the group's toString, which must begin "Menu:[id:<n>,"; for example
		// "Menu:[id:-105,..." yields -105. When the text doesn't match, replaceAll leaves it whole
		// and parseInt throws.
		return Integer.parseInt(entry.toString().replaceAll("^Menu:\\[id:(-?\\d+),.*", "$1"));
	}

	@Test
	public void searchLoadsTheResultsPageAndClearsThenQuits() {
		int id = logIn("13800139003", UserDataUtil.USER_TYPE_STUDENT);
		MainActivity2 main = start(new Intent(MainActivity2.ACTION_LOGIN_MAIN));
		EditText editor = (EditText) main.findViewById(R.id.actionbar_search_editor);
		// The first click on the search button only shows the editor; the second click, with text
		// entered, loads the results page.
		main.findViewById(R.id.actionbar_search).performClick();
		assertEquals(View.VISIBLE, editor.getVisibility());
		editor.setText("楷书");
		main.findViewById(R.id.actionbar_search).performClick();
		// The key is the typed text percent-encoded as UTF-8, followed by the user id.
		assertEquals("http://203.0.113.10:8060/sfmobile/page/sousuo.aspx?key=%E6%A5%B7%E4%B9%A6&userid=" + id, lastUrl(main));

		// The delete button works in two steps: on a non-empty editor it clears the text and keeps
		// the editor shown; on an empty editor it hides it.
		main.findViewById(R.id.actionbar_search_editor_del).performClick();
		assertEquals("", editor.getText().toString());
		assertEquals(View.VISIBLE, editor.getVisibility());
		main.findViewById(R.id.actionbar_search_editor_del).performClick();
		assertEquals(View.INVISIBLE, editor.getVisibility());
	}

	@Test
	public void backKeyQuitsSearchThenClosesTheMenuThenHintsAtExit() {
		MainActivity2 main = start(new Intent());
		EditText editor = (EditText) main.findViewById(R.id.actionbar_search_editor);
		// One ACTION_DOWN back event is reused for every step. Each onKeyDown must return true,
		// meaning the key was consumed.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.findViewById(R.id.actionbar_search).performClick();
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.INVISIBLE, editor.getVisibility());

		MenuDrawer drawer = drawer(main.getWindow().getDecorView());
		main.findViewById(R.id.actionbar_more).performClick();
		// Advances the main looper by two seconds so the drawer's animation can run before its
		// state is read; the same is done after closing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());

		// With search and menu both closed, back only shows the exit hint toast, and the activity
		// keeps running after this single press.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.exist_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void loggedInWithoutPushIdsBindsThenSendsThemToTheServer() {
		// Uses TestSupport.logIn directly, so no push ids are stored before the screen starts.
		int id = TestSupport.logIn("13800139005", UserDataUtil.USER_TYPE_STUDENT);
		start(new Intent(MainActivity2.ACTION_LOGIN_MAIN));
		// With no ids stored, the screen shows this toast first; the ids appear once binding
		// completes, so waitFor polls for the channel id.
		assertEquals("请确认百度帐号，并重试", ShadowToast.getTextOfLatestToast());
		waitFor("the push bind", () -> !UserDataUtil.getBDChannelid(app).isEmpty());
		String pushUser = UserDataUtil.getBDUserid(app);
		assertTrue(!pushUser.isEmpty());

		// A second launch, now with both ids stored, sends them to the server. After the success
		// toast, the server's user record must hold the same two values.
		start(new Intent(MainActivity2.ACTION_LOGIN_MAIN));
		waitForToast("推送绑定成功");
		assertEquals(pushUser, server().user(id).baiduUserId);
		assertEquals(UserDataUtil.getBDChannelid(app), server().user(id).baiduChannelId);
	}

	@Test
	public void notificationClickOpensTheMessageList() {
		int id = logIn("13800139006", UserDataUtil.USER_TYPE_STUDENT);
		// The broadcast is limited to the app's own package. Idling the main looper lets the
		// receiver run, and it starts an activity that the application shadow records.
		app.sendBroadcast(new Intent(PushReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity2.ACTION_MSG_LIST, opened.getAction());
		// Building MainActivity2 from the ACTION_MSG_LIST intent must load the message list page
		// for the logged-in user.
		assertEquals("http://203.0.113.10:8060/sfmobile/page/msglist.aspx?userid=" + id, lastUrl(start(opened)));
	}
}
