/*
 * Exercises the other screen shells against the test server: the message list and its detail
 * screen, the list's retry and paging on pull, and the home and filter web views with their
 * user-specific URLs. It also covers the four-tab MainTabActivity and the fragment swaps in
 * MainDrawerActivity. Shared helpers read a web view's last loaded URL, open the second message of
 * a list, count only data rows, and make a finger pull from raw touch events. The paging helper
 * runs a second server of its own and points the app at it through a system property.
 */
package com.app.childspring.activity;

import static com.app.childspring.TestSupport.logIn;
import static com.app.childspring.TestSupport.offline;
import static com.app.childspring.TestSupport.server;
import static com.app.childspring.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.activity.fregment.FilterFragment;
import com.app.childspring.activity.fregment.MainDrawerActivity;
import com.app.childspring.activity.fregment.MessageFragment;
import com.app.childspring.activity.fregment.ShouyeFregment;
import com.app.childspring.model.MessageModel;
import com.app.childspring.util.UserDataUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ShellsTest {

	private Application app;

	@Before
	public void setUp() {
		// Called for its effect before any screen is built; the returned server is not used here.
		server();
		app = RuntimeEnvironment.getApplication();
	}


	private static String url(View root, int webView) {
		return shadowOf((WebView) root.findViewById(webView)).getLastLoadedUrl();
	}

	/** Waits for the message list in root, clicks its second message and returns the detail screen's text. */
	private static String openSecondMessage(Activity host, View root) {
		PullToRefreshListView view = (PullToRefreshListView) root.findViewById(R.id.listView_message);
		// The adapter is null until the list has loaded, so it is checked before rows are counted;
		// the list must show exactly 3 data rows.
		waitFor("the messages", () -> view.getRefreshableView().getAdapter() != null && rows(view) == 3);
		// The click is on list position 2; with one header row at position 0, that is the second
		// message.
		view.getRefreshableView().performItemClick(null, 2, 2);
		// The click starts MessageDetailActivity from the host, and that intent is used to build
		// the detail screen whose text is returned.
		Intent detail = shadowOf(host).getNextStartedActivity();
		MessageDetailActivity screen = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		return ((TextView) screen.findViewById(R.id.textView_detail)).getText().toString();
	}

	@Test
	public void messagesListTheServersMessagesAndOpenTheirContent() {
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
		MessageActivity messages = controller.get();
		assertEquals("本月举行校园书法比赛，欢迎报名参加。", openSecondMessage(messages, messages.getWindow().getDecorView()));

		// After a pause and a resume, the ListView's count must equal its adapter's, and the
		// second message must still open with the same text.
		controller.pause().resume();
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listView_message)).getRefreshableView();
		assertEquals("the rows that the list shows", list.getAdapter().getCount(), list.getCount());
		assertEquals("本月举行校园书法比赛，欢迎报名参加。", openSecondMessage(messages, messages.getWindow().getDecorView()));
	}

	/**
	 * Sends one MotionEvent at x 50 and the given y. Its event time is at milliseconds after its
	 * down time, so the events of one gesture are spaced as their at values say.
	 */
	private static void touch(View view, int action, long at, int y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + at, action, 50, y, 0));
	}

	/** A pull down the list, as a finger makes it. */
	private static void pull(PullToRefreshListView view) {
		touch(view, MotionEvent.ACTION_DOWN, 0, 10);
		// Moves down 30 pixels a step for 20 steps, from 30 to 600. Each move's offset equals its
		// y, so the moves come 30 ms apart, and the up at 700 ms ends the pull at 600.
		for (int y = 30; y <= 600; y += 30) {
			touch(view, MotionEvent.ACTION_MOVE, y, y);
		}
		touch(view, MotionEvent.ACTION_UP, 700, 600);
	}

	private static int rows(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// Counts only data rows: the header and footer views added to the list are subtracted from
		// the adapter's count.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Opens a message list while the server can't be reached, then pulls it on a server with 150 messages:
	 * the first pull loads page 1 (100 rows), the next one page 2.
	 */
	private static void assertListRetriesThenPages(Supplier<View> openMessages) throws Exception {
		// Writes a copy of the seed file with its message lines replaced by 150 generated ones. A
		// second server is started from that copy on port 0, and the port it actually uses is read
		// back through port(). The copy is deleted right after start.
		Path seed = Files.createTempFile("seed", ".txt");
		List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/schoolserver/seed.txt")));
		lines.removeIf(line -> line.startsWith("message\t"));
		for (int i = 1; i <= 150; i++) {
			// Message i gets the title 通知i and the content 内容i; the later title check depends on
			// this.
			lines.add("message\t" + i + "\t通知" + i + "\t内容" + i + "\t2026-09-01 10:00:00\t教务处");
		}
		Files.write(seed, lines);
		SchoolServer many = SchoolServer.start(0, seed);
		Files.delete(seed);
		// offline runs the block while the default server can't be reached, so the first load
		// fails. The block then points the app at the second server through the childspring.server
		// property and pulls twice.
		offline(() -> {
			View root = openMessages.get();
			// The progress bar being hidden marks the failed load as finished.
			waitFor("the failed load", () -> root.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
			System.setProperty("childspring.server", "http://127.0.0.1:" + many.port());
			PullToRefreshListView view = (PullToRefreshListView) root.findViewById(R.id.listView_message);
			pull(view);
			// The first pull must load page 1, which is 100 rows. The second must add page 2 and
			// end at exactly 150 rows, not more.
			waitFor("the first page", () -> rows(view) == 100);
			pull(view);
			waitFor("the second page", () -> rows(view) >= 150);
			assertEquals(150, rows(view));
			// With one header at position 0, adapter position 101 holds message 101, the first row
			// of page 2.
			assertEquals("通知101", ((MessageModel) view.getRefreshableView().getAdapter().getItem(101)).getCM_Title());
		});
	}

	@Test
	public void messageListsRetryAFailedLoadAndPageOnEachPull() throws Exception {
		// The same check runs on MessageActivity and then on the message fragment inside
		// MainDrawerActivity. The fragment's view is taken from id_framelayout2 after its tab is
		// clicked and the looper idled.
		assertListRetriesThenPages(() -> Robolectric.buildActivity(MessageActivity.class).setup().get().getWindow().getDecorView());
		assertListRetriesThenPages(() -> {
			MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
			drawer.findViewById(R.id.ll_message_frag).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return drawer.getSupportFragmentManager().findFragmentById(R.id.id_framelayout2).getView();
		});
	}

	@Test
	public void homeLoadsTheUsersPageAndSearchesByTitle() {
		ShouyeActivity guest = Robolectric.buildActivity(ShouyeActivity.class).setup().get();
		// A guest's home URL has no userid; after logIn it gains "?&userid=" and the id.
		assertEquals("http://203.0.113.10:8060/sfmobile/index.aspx", url(guest.getWindow().getDecorView(), R.id.webView_shouye));

		int id = logIn("13800141001", UserDataUtil.USER_TYPE_STUDENT);
		ShouyeActivity home = Robolectric.buildActivity(ShouyeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		assertEquals("http://203.0.113.10:8060/sfmobile/index.aspx?&userid=" + id, url(root, R.id.webView_shouye));
		// TextView_search shows the editor; textView_search, a different id that differs only in
		// case, submits the search.
		home.findViewById(R.id.TextView_search).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.editText_search).getVisibility());
		((TextView) home.findViewById(R.id.editText_search)).setText("书法 入门");
		home.findViewById(R.id.textView_search).performClick();
		// The title is form-encoded: the typed text as UTF-8 %XX bytes, with the space as +.
		assertEquals("http://203.0.113.10:8060/sfmobile/index.aspx?title=%E4%B9%A6%E6%B3%95+%E5%85%A5%E9%97%A8&userid=" + id,
				url(root, R.id.webView_shouye));

		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		assertEquals("http://203.0.113.10:8060/sfmobile/page/nav.aspx?&userid=" + id,
				url(filter.getWindow().getDecorView(), R.id.webView_filter));
	}

	@Test
	public void tabsSwitchAndTheAccountTabAsksAGuestToLogIn() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Class<?>[] screens = { ShouyeActivity.class, MessageActivity.class, FilterActivity.class, AccountActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// The tabs are tagged "1" to "4", and each spec's content intent must name the screen
			// at the same index.
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(i + 1)));
			Intent content = spec.getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		// Clicking each bottom block must select its tab and turn its label white. textView2,
		// picked first, must show main_div again once another tab has been chosen.
		int white = app.getResources().getColor(R.color.white_color);
		int[] blocks = { R.id.rl_fenlei, R.id.rl_search, R.id.rl_shouye };
		int[] labels = { R.id.textView2, R.id.textView3, R.id.textView1 };
		int[] tabIndex = { 1, 2, 0 };
		for (int i = 0; i < blocks.length; i++) {
			tabs.findViewById(blocks[i]).performClick();
			assertEquals(tabIndex[i], tabs.getTabHost().getCurrentTab());
			assertEquals(white, ((TextView) tabs.findViewById(labels[i])).getCurrentTextColor());
		}
		assertEquals(app.getResources().getColor(R.color.main_div), ((TextView) tabs.findViewById(R.id.textView2)).getCurrentTextColor());

		// With no user logged in, the account tab is still selected, and a LoginActivity is
		// started as well.
		tabs.findViewById(R.id.rl_yewu).performClick();
		assertEquals(3, tabs.getTabHost().getCurrentTab());
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerShellSwapsHomeMessageAndFilterFragments() {
		int id = logIn("13800141002", UserDataUtil.USER_TYPE_STUDENT);
		MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
		// Idling the looper lets the pending fragment transaction commit, so id_framelayout2 holds
		// ShouyeFregment.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.id_framelayout2);
		assertTrue(shown instanceof ShouyeFregment);
		assertEquals("http://203.0.113.10:8060/sfmobile/index.aspx?&userid=" + id, url(shown.getView(), R.id.webView_shouye));

		// Each bottom item replaces the fragment in id_framelayout2; the looper is idled after
		// each click before the fragment is read.
		drawer.findViewById(R.id.ll_message_frag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shown = drawer.getSupportFragmentManager().findFragmentById(R.id.id_framelayout2);
		assertTrue(shown instanceof MessageFragment);
		assertEquals("本月举行校园书法比赛，欢迎报名参加。", openSecondMessage(drawer, shown.getView()));

		drawer.findViewById(R.id.ll_filter_frag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shown = drawer.getSupportFragmentManager().findFragmentById(R.id.id_framelayout2);
		assertTrue(shown instanceof FilterFragment);
		assertEquals("http://203.0.113.10:8060/sfmobile/page/nav.aspx?&userid=" + id, url(shown.getView(), R.id.webView_filter));
	}
}
