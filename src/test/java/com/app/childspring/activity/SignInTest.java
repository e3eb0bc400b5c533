package com.app.childspring.activity;

import static com.app.childspring.TestSupport.offline;
import static com.app.childspring.TestSupport.register;
import static com.app.childspring.TestSupport.server;
import static com.app.childspring.TestSupport.waitFor;
import static com.app.childspring.TestSupport.waitForStarted;
import static com.app.childspring.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.TestSupport;
import com.app.childspring.util.UserDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		server();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void assertLoggedIn(Activity login, String name, int id, int type) {
		Intent main = waitForStarted(login);
		assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
		assertEquals(MainActivity2.ACTION_LOGIN_MAIN, main.getAction());
		assertEquals(name, UserDataUtil.getUserName(login));
		assertEquals(id, UserDataUtil.getUserID(login));
		assertEquals(type, UserDataUtil.getUserType(login));
	}

	@Test
	public void phoneLoginChecksItsInputAndLogsInWithTheCleanedNumber() {
		int id = register("13800138001", "secret1", UserDataUtil.USER_TYPE_TEACHER);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editText_user_name, "138-0013");
		login.findViewById(R.id.button_login).performClick();
		assertEquals("请输入有效手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editText_user_name, "+86 138-0013-8001");
		login.findViewById(R.id.button_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.editText_psd, "wrong1");
		login.findViewById(R.id.button_login).performClick();
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.editText_psd, "secret1");
		login.findViewById(R.id.button_login).performClick();
		assertLoggedIn(login, "13800138001", id, UserDataUtil.USER_TYPE_TEACHER);
	}

	@Test
	public void registerLinkOpensRegistration() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_reg).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emailLoginChecksTheAddressAndLogsIn() {
		int id = register("13800138002", "secret2", UserDataUtil.USER_TYPE_STUDENT);
		TestSupport.post("ModifyDetailsUserInfo", "mid=" + id + "&email=pupil.li@school.cn");
		Intent intent = new Intent().putExtra(LoginActivity.EXTRA_LOGIN_EMAIL, true);
		LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class, intent).setup().get();
		type(login, R.id.editText_user_name, "pupil.li@school");
		type(login, R.id.editText_psd, "secret2");
		login.findViewById(R.id.button_login).performClick();
		assertEquals("请输入有效邮箱", ShadowToast.getTextOfLatestToast());

		type(login, R.id.editText_user_name, "pupil.li@school.cn");
		offline(() -> {
			login.findViewById(R.id.button_login).performClick();
			waitFor("the failed login", () -> login.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		});
		assertNull(shadowOf(login).getNextStartedActivity());
		login.findViewById(R.id.button_login).performClick();
		assertLoggedIn(login, "pupil.li@school.cn", id, UserDataUtil.USER_TYPE_STUDENT);

		LoginActivity byFlag = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(byFlag, R.id.editText_user_name, "pupil.li@school.cn");
		type(byFlag, R.id.editText_psd, "secret2");
		byFlag.findViewById(R.id.button_login).performClick();
		assertLoggedIn(byFlag, "pupil.li@school.cn", id, UserDataUtil.USER_TYPE_STUDENT);
	}

	@Test
	public void registrationRefusesBadInputAndRegistersWithTheCode() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.radio_teach).performClick();
		type(reg, R.id.editText_phone, "+86 138-0013-8003");
		type(reg, R.id.editText_user_psw, "12345");
		type(reg, R.id.editText_user_psw_confirm, "12345");
		type(reg, R.id.editText_vericode, "000000");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("密码不足六位", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.editText_user_psw, "secret3");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.editText_user_psw_confirm, "secret3");

		Button getCode = (Button) reg.findViewById(R.id.button_get_vali);
		getCode.performClick();
		waitForToast("获取验证码成功");
		assertFalse(getCode.isEnabled());
		assertEquals("59s", getCode.getText().toString());
		String code = server().codeSentTo("13800138003");

		reg.findViewById(R.id.btn_register).performClick();
		waitForToast("验证码错误");
		type(reg, R.id.editText_vericode, code);
		reg.findViewById(R.id.btn_register).performClick();
		Intent detail = waitForStarted(reg);
		assertEquals(AccountDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("flag", false));
		int id = UserDataUtil.getUserID(reg);
		assertEquals("13800138003", UserDataUtil.getUserName(reg));
		assertEquals(UserDataUtil.USER_TYPE_TEACHER, server().user(id).info.get("Utype"));
	}

	@Test
	public void noCodeForARegisteredPhoneOrWithoutTheServer() {
		register("13800138004", "secret4", UserDataUtil.USER_TYPE_STUDENT);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.editText_phone, "13800138004");
		reg.findViewById(R.id.button_get_vali).performClick();
		waitForToast("该手机号已注册");
		waitFor("the code button back", () -> reg.findViewById(R.id.button_get_vali).isEnabled());

		type(reg, R.id.editText_phone, "13800138005");
		offline(() -> {
			reg.findViewById(R.id.button_get_vali).performClick();
			waitForToast("获取验证码失败，请重新获取");
		});
		assertTrue(reg.findViewById(R.id.button_get_vali).isEnabled());
	}
}
