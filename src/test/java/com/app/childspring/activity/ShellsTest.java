package com.app.childspring.activity;

import static com.app.childspring.TestSupport.logIn;
import static com.app.childspring.TestSupport.server;
import static com.app.childspring.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.activity.fregment.FilterFragment;
import com.app.childspring.activity.fregment.MainDrawerActivity;
import com.app.childspring.activity.fregment.MessageFragment;
import com.app.childspring.activity.fregment.ShouyeFregment;
import com.app.childspring.util.UserDataUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class ShellsTest {

	private Application app;

	@Before
	public void setUp() {
		server();
		app = RuntimeEnvironment.getApplication();
	}


	private static String url(View root, int webView) {
		return shadowOf((WebView) root.findViewById(webView)).getLastLoadedUrl();
	}

	/** Waits for the message list in root, clicks its second message and returns the detail screen's text. */
	private static String openSecondMessage(Activity host, View root) {
		ListView list = ((PullToRefreshListView) root.findViewById(R.id.listView_message)).getRefreshableView();
		waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(host).getNextStartedActivity();
		MessageDetailActivity screen = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		return ((TextView) screen.findViewById(R.id.textView_detail)).getText().toString();
	}

	@Test
	public void messagesListTheServersMessagesAndOpenTheirContent() {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals("本月举行校园书法比赛，欢迎报名参加。", openSecondMessage(messages, messages.getWindow().getDecorView()));
	}

	@Test
	public void homeLoadsTheUsersPageAndSearchesByTitle() {
		ShouyeActivity guest = Robolectric.buildActivity(ShouyeActivity.class).setup().get();
		assertEquals("http://203.0.113.10:8060/sfmobile/index.aspx", url(guest.getWindow().getDecorView(), R.id.webView_shouye));

		int id = logIn("13800141001", UserDataUtil.USER_TYPE_STUDENT);
		ShouyeActivity home = Robolectric.buildActivity(ShouyeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		assertEquals("http://203.0.113.10:8060/sfmobile/index.aspx?&userid=" + id, url(root, R.id.webView_shouye));
		home.findViewById(R.id.TextView_search).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.editText_search).getVisibility());
		((TextView) home.findViewById(R.id.editText_search)).setText("书法 入门");
		home.findViewById(R.id.textView_search).performClick();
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
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(i + 1)));
			Intent content = spec.getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		assertEquals(0, tabs.getTabHost().getCurrentTab());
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

		tabs.findViewById(R.id.rl_yewu).performClick();
		assertEquals(3, tabs.getTabHost().getCurrentTab());
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerShellSwapsHomeMessageAndFilterFragments() {
		int id = logIn("13800141002", UserDataUtil.USER_TYPE_STUDENT);
		MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.id_framelayout2);
		assertTrue(shown instanceof ShouyeFregment);
		assertEquals("http://203.0.113.10:8060/sfmobile/index.aspx?&userid=" + id, url(shown.getView(), R.id.webView_shouye));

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
