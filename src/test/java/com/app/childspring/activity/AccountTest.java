/*
 * Robolectric tests that drive the account screens against the local server replacement and check
 * both what the screens show and what the server stored. Each test logs in its own phone number,
 * so users do not collide on the shared server, then starts activities directly and clicks their
 * views. For requests that answer asynchronously, the test spins the main looper through waitFor.
 * Results move between screens by hand: the test reads the started intent, builds the target
 * activity from it and feeds the activity's result back with receiveResult.
 */
package com.app.childspring.activity;

import static com.app.childspring.TestSupport.post;
import static com.app.childspring.TestSupport.logIn;
import static com.app.childspring.TestSupport.offline;
import static com.app.childspring.TestSupport.server;
import static com.app.childspring.TestSupport.waitFor;
import static com.app.childspring.TestSupport.waitForStarted;
import static com.app.childspring.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.childspring.R;
import com.app.childspring.util.UserDataUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The application context through which UserDataUtil's stored login values are written and
	 * checked.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Starting the server also sets the childspring.server property, so every request the
		// screens make goes to 127.0.0.1.
		server();
		app = RuntimeEnvironment.getApplication();
	}


	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs the lifecycle through resume and makes the activity visible, so its views
		// exist and its load requests have been sent when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, which is enough for screens that read their fields only when a
	 * button is clicked.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static Map<String, Object> info(int id) {
		// The profile map that the server replacement keeps for the user, keyed by the server's
		// own field names, such as Umail.
		return server().user(id).info;
	}

	@Test
	public void accountCentreOpensEachScreenAndLogsOut() {
		logIn("13800140001", UserDataUtil.USER_TYPE_STUDENT);
		// A picture URL the tests treat as unreachable is stored so it can be checked later that
		// logout clears it.
		UserDataUtil.saveUsePicUrl(app, "http://127.0.0.1:9/none.jpg");
		AccountActivity account = start(AccountActivity.class, new Intent());
		assertEquals("13800140001", text(account, R.id.textView_username));
		// rows and screens are parallel arrays: a click on rows[i] must start screens[i], so
		// rl_change_image must open AccountChangePicActivity.
		int[] rows = { R.id.rl_account_info, R.id.rl_account_anquan, R.id.rl_chongzhi, R.id.rl_account_info_detail,
				R.id.rl_account_info_favority, R.id.textView_about, R.id.rl_change_image };
		Class<?>[] screens = { AccountDetailActivity.class, AccountSafeActivity.class, AccountChongzhiActivity.class,
				AccountBaseinfoActivity.class, AccoutFavorityActivity.class, AccountUpgradeActivity.class,
				AccountChangePicActivity.class };
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks only the
			// activity started by its own click.
			assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		}

		account.findViewById(R.id.rl_logout).performClick();
		assertEquals(MainActivity2.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// Logout both opens the main screen and finishes this one; the stored name and picture URL
		// end up empty and the id zero.
		assertTrue(account.isFinishing());
		assertEquals("", UserDataUtil.getUserName(app));
		assertEquals(0, UserDataUtil.getUserID(app));
		assertEquals("", UserDataUtil.getUserPicUrl(app));
	}

	@Test
	public void myInfoLoadsPicksTheBirthdayChecksTheMailAndSaves() {
		int id = logIn("13800140002", UserDataUtil.USER_TYPE_STUDENT);
		// The details are written straight to the server first, so the screen must load them
		// rather than show empty defaults.
		post("ModifyDetailsUserInfo", "mid=" + id + "&cname=王芳&sex=0&qq=12345&email=fang@school.cn&birthdate=2015-06-01");
		AccountDetailActivity detail = start(AccountDetailActivity.class, new Intent());
		// The load answers asynchronously; the name field filling in is the sign that the whole
		// form has arrived.
		waitFor("the user's details", () -> "王芳".equals(text(detail, R.id.editText_real_name)));
		assertEquals("2015-06-01", text(detail, R.id.editText_birth));
		assertEquals("fang@school.cn", text(detail, R.id.editText_mail));
		// sex=0 was posted above, and the female button being checked is how the screen shows that
		// value.
		assertTrue(((RadioButton) detail.findViewById(R.id.radioFemale)).isChecked());

		detail.findViewById(R.id.editText_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March and the field must read 2014-03-05
		// after the positive button.
		picker.updateDate(2014, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the dialog's date callback reach the field before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014-03-05", text(detail, R.id.editText_birth));

		// The refusal is checked at once, without waitFor, so an address with no dot after the @
		// is rejected before any request.
		type(detail, R.id.editText_mail, "fang@school");
		detail.findViewById(R.id.btn_save).performClick();
		assertEquals("无效的邮箱", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.editText_mail, "fang.wang@school.cn");
		type(detail, R.id.editText_person_web, "http://fang.school.cn");
		detail.findViewById(R.id.btn_save).performClick();
		// The screen finishes only after the save answers, so finishing is the signal that the
		// server now holds the new values.
		waitFor("the save", detail::isFinishing);
		assertEquals("2014-03-05", info(id).get("Birthdate"));
		assertEquals("fang.wang@school.cn", info(id).get("Umail"));
		assertEquals("http://fang.school.cn", info(id).get("Personalhomepage"));
		// The gender posted at the start survives the save unchanged as 0.
		assertEquals(0, info(id).get("Gender"));
	}

	@Test
	public void myInfoFromRegistrationGoesOnToBaseInfo() {
		logIn("13800140003", UserDataUtil.USER_TYPE_STUDENT);
		// The flag extra marks the screen as reached from registration: the confirm text becomes
		// the skip label, and the flag is passed on to the next screen.
		Intent fromRegister = new Intent().putExtra("flag", true);
		AccountDetailActivity skip = start(AccountDetailActivity.class, fromRegister);
		assertEquals("跳过", text(skip, R.id.textView_confirm));
		skip.findViewById(R.id.textView_confirm).performClick();
		Intent next = shadowOf(skip).getNextStartedActivity();
		assertEquals(AccountBaseinfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("flag", false));

		// A second instance checks that saving, not only skipping, moves on to base info; the save
		// answers asynchronously, hence waitForStarted.
		AccountDetailActivity save = start(AccountDetailActivity.class, fromRegister);
		save.findViewById(R.id.btn_save).performClick();
		assertEquals(AccountBaseinfoActivity.class.getName(), waitForStarted(save).getComponent().getClassName());
	}

	/** Opens a picker from its field, chooses the row at position and hands the result back. */
	private static void pick(AccountBaseinfoActivity base, int field, Class<? extends BaseActivity> picker, int list,
			int position) {
		base.findViewById(field).performClick();
		// The following call also drains the plain started-activity queue, so later checks of it
		// in the test see only newer starts.
		Intent started = shadowOf(base).getNextStartedActivityForResult().intent;
		shadowOf(base).getNextStartedActivity();
		assertEquals(picker.getName(), started.getComponent().getClassName());
		BaseActivity screen = start(picker, started);
		ListView rows = (ListView) screen.findViewById(list);
		// The picker's list fills from a request, so the click waits until the wanted row exists:
		// position 1 needs at least two rows.
		waitFor("the list of " + picker.getSimpleName(), () -> rows.getAdapter().getCount() > position);
		rows.performItemClick(null, position, position);
		// The picker's recorded code and intent are handed back to the base screen as if the
		// system had delivered them.
		shadowOf(base).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void assertRefused(AccountBaseinfoActivity base, int field, String toast) {
		base.findViewById(field).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A refused field must start no picker, checked by the empty for-result queue after the
		// toast.
		assertNull(shadowOf(base).getNextStartedActivityForResult());
	}

	@Test
	public void baseInfoPickersFollowTheirParentsAndSave() {
		int id = logIn("13800140004", UserDataUtil.USER_TYPE_STUDENT);
		AccountBaseinfoActivity base = start(AccountBaseinfoActivity.class, new Intent());
		// The wait also requires that no toast has been shown, so the refusal toasts asserted next
		// can only come from the clicks.
		waitFor("the user's info", () -> ShadowToast.shownToastCount() == 0 && base.findViewById(R.id.progressBar)
				.getVisibility() != View.VISIBLE);
		// With nothing chosen, city and school both ask for a province first, and class asks for a
		// school.
		assertRefused(base, R.id.editText_city, "请选择省份");
		assertRefused(base, R.id.editText_school, "请选择省份");
		assertRefused(base, R.id.editText_class, "请选择学校");

		pick(base, R.id.editText_province, ProvinceActivity.class, R.id.listView_province, 0);
		pick(base, R.id.editText_city, CityActivity.class, R.id.listView_city, 0);
		assertEquals("北京市", text(base, R.id.editText_city));
		// Picking a different province clears the city chosen under the old one, so the area field
		// is refused until a city is picked again.
		pick(base, R.id.editText_province, ProvinceActivity.class, R.id.listView_province, 1);
		assertEquals("广东省", text(base, R.id.editText_province));
		assertEquals("", text(base, R.id.editText_city));
		assertRefused(base, R.id.editText_area, "请选择城市");

		pick(base, R.id.editText_city, CityActivity.class, R.id.listView_city, 0);
		pick(base, R.id.editText_area, AreaActivity.class, R.id.listView_area, 0);
		assertRefused(base, R.id.editText_class, "请选择学校");
		pick(base, R.id.editText_school, SchooleActivity.class, R.id.listView_school, 0);
		// The class picker reuses listView_school as its list id.
		pick(base, R.id.editText_class, ClassActivity.class, R.id.listView_school, 0);
		assertEquals("广州市|天河区|天河第一小学|三年级一班", text(base, R.id.editText_city) + "|" + text(base, R.id.editText_area)
				+ "|" + text(base, R.id.editText_school) + "|" + text(base, R.id.editText_class));

		type(base, R.id.editText_name, "赵小天");
		base.findViewById(R.id.btn_save).performClick();
		Intent main = waitForStarted(base);
		// Saving from the plain entry, without the registration flag, returns to the main screen
		// with the login action.
		assertEquals(MainActivity2.ACTION_LOGIN_MAIN, main.getAction());
		// Address stores the picked province, city and area ids joined by '|', here 2, 201 and
		// 20101 for the first rows chosen above.
		assertEquals("2|201|20101", info(id).get("Address"));
		// The class code C03 is stored beside the class name, and the typed name lands in CNNAME.
		assertEquals("广东省 广州市 天河区 天河第一小学 C03 三年级一班 赵小天", info(id).get("Province") + " " + info(id).get("City")
				+ " " + info(id).get("District") + " " + info(id).get("SchoolName") + " " + info(id).get("ClassCode") + " "
				+ info(id).get("ClassName") + " " + info(id).get("CNNAME"));
	}

	@Test
	public void hobbiesLoadAndSave() {
		int id = logIn("13800140005", UserDataUtil.USER_TYPE_STUDENT);
		// Two hobbies are seeded on the server so the screen has values to load.
		post("ModifyHobbyUserInfo", "mid=" + id + "&book=西游记&sport=足球");
		AccoutFavorityActivity hobbies = start(AccoutFavorityActivity.class, new Intent());
		waitFor("the hobbies", () -> "西游记".equals(text(hobbies, R.id.editText_book)));
		assertEquals("足球", text(hobbies, R.id.editText_sport));
		type(hobbies, R.id.editText_music, "古筝");
		hobbies.findViewById(R.id.textView_confirm).performClick();
		waitFor("the save", hobbies::isFinishing);
		// Music takes the typed value, while book, loaded and left alone, still reads as posted.
		assertEquals("古筝", info(id).get("Music"));
		assertEquals("西游记", info(id).get("Book"));
	}

	@Test
	public void safetyChangesThePhoneWithItsCode() {
		int id = logIn("13800140006", UserDataUtil.USER_TYPE_STUDENT);
		AccountSafeActivity safe = start(AccountSafeActivity.class, new Intent());
		// onViewClick is called directly, the same handler a tap on these rows would reach.
		safe.onViewClick(safe.findViewById(R.id.account_safe_pwd));
		assertEquals(AccountChangePswActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
		safe.onViewClick(safe.findViewById(R.id.account_safe_phone));
		AccountChangePhoneActivity phone = start(AccountChangePhoneActivity.class, shadowOf(safe).getNextStartedActivity());

		type(phone, R.id.editText_new_tel, "13900140006");
		type(phone, R.id.editText_yanzhengma, "123456");
		// Inside offline, the server address points at an unreachable port, so both the code
		// request and the change fail; the hidden progress bar marks the end of the failed change.
		offline(() -> {
			phone.onViewClick(phone.findViewById(R.id.button_get_vali));
			waitForToast("获取验证码失败，请重新获取");
			phone.onViewClick(phone.findViewById(R.id.btn_confirm_change));
			waitFor("the failed change", () -> phone.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		});
		phone.onViewClick(phone.findViewById(R.id.button_get_vali));
		waitForToast("获取验证码成功");
		// A wrong code is refused with a toast and does not move the user on.
		type(phone, R.id.editText_yanzhengma, "bad");
		phone.onViewClick(phone.findViewById(R.id.btn_confirm_change));
		waitForToast("验证码错误");
		// codeSentTo reads the code the server issued for the new number.
		type(phone, R.id.editText_yanzhengma, server().codeSentTo("13900140006"));
		phone.onViewClick(phone.findViewById(R.id.btn_confirm_change));
		// A successful change sends the user to the login screen, and the server now holds the new
		// number.
		assertEquals(LoginActivity2.class.getName(), waitForStarted(phone).getComponent().getClassName());
		assertEquals("13900140006", server().user(id).phone);
	}

	@Test
	public void passwordChangesNeedTheOldOneAndAMatchingConfirmation() {
		int id = logIn("13800140007", UserDataUtil.USER_TYPE_STUDENT);
		AccountChangePswActivity byId = start(AccountChangePswActivity.class, new Intent());
		type(byId, R.id.editText_psw_old, "secret1");
		type(byId, R.id.editText_psw_new, "newpass1");
		type(byId, R.id.editText_psw_new_confirm, "newpass2");
		byId.findViewById(R.id.btn_confirm_change).performClick();
		// Mismatched new passwords are refused locally, and the new-password field is cleared for
		// a second attempt.
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(byId, R.id.editText_psw_new));
		type(byId, R.id.editText_psw_old, "wrong55");
		type(byId, R.id.editText_psw_new, "newpass1");
		type(byId, R.id.editText_psw_new_confirm, "newpass1");
		byId.findViewById(R.id.btn_confirm_change).performClick();
		// A wrong old password is rejected by the server, not locally, hence the wait for its
		// toast.
		waitForToast("原密码错误");
		type(byId, R.id.editText_psw_old, "secret1");
		byId.findViewById(R.id.btn_confirm_change).performClick();
		waitForToast("修改密码成功");
		// A successful change finishes the screen and stores the new password on the server.
		assertTrue(byId.isFinishing());
		assertEquals("newpass1", server().user(id).password);

		// A second password screen, confirmed through a text view, must accept the password just
		// set and replace it.
		ChangePswActivity byName = start(ChangePswActivity.class, new Intent());
		type(byName, R.id.editText_psw_old, "newpass1");
		type(byName, R.id.editText_psw_new, "newpass2");
		type(byName, R.id.editText_psw_new_confirm, "newpass2");
		byName.findViewById(R.id.textView_confirm).performClick();
		waitFor("the change by name", byName::isFinishing);
		// Logging in with the newest password shows that the second change reached the server;
		// state_code 1 is success.
		JSONObject login = post("Login", "username=13800140007&password=newpass2");
		assertEquals("1", login.optString("state_code"));
	}

	@Test
	public void rechargePageLoadsForTheUser() {
		int id = logIn("13800140008", UserDataUtil.USER_TYPE_STUDENT);
		AccountChongzhiActivity recharge = start(AccountChongzhiActivity.class, new Intent());
		// The loaded URL keeps the fixed host, not the server replacement's, and ends with the
		// user's id.
		assertEquals("http://203.0.113.10:8060/sfmobile/page/recharge/platrecharge.aspx?&userid=" + id,
				shadowOf((android.webkit.WebView) recharge.findViewById(R.id.webView_chongzhi)).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheNewerDownload() {
		// With the server unreachable, the version check fails with a network toast; the upgrade
		// button then reports the current version as latest and opens nothing.
		offline(() -> {
			AccountUpgradeActivity offline = start(AccountUpgradeActivity.class, new Intent());
			waitForToast("网络异常，请检查网络后重试");
			offline.onViewClick(offline.findViewById(R.id.btn_upgrade));
			assertEquals("当前已是最新", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(offline).getNextStartedActivity());
		});

		AccountUpgradeActivity about = start(AccountUpgradeActivity.class, new Intent());
		// The current version is shown at once, while the newer one arrives by toast once the
		// server answers.
		assertEquals("当前版本：1.0.0", text(about, R.id.account_upgrade_version));
		waitForToast("发现新版本 1.1.0");
		about.onViewClick(about.findViewById(R.id.btn_upgrade));
		// With a newer version known, the button opens its download URL in a view intent.
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/download/childspring-1.1.0.apk"));
	}

	@Test
	public void avatarIsPickedUploadedAndShown() throws Exception {
		int id = logIn("13800140009", UserDataUtil.USER_TYPE_STUDENT);
		AccountActivity account = start(AccountActivity.class, new Intent());
		account.findViewById(R.id.rl_change_image).performClick();
		Intent change = shadowOf(account).getNextStartedActivity();
		AccountChangePicActivity pic = start(AccountChangePicActivity.class, change);
		pic.findViewById(R.id.imageView_logo).performClick();
		Intent select = shadowOf(pic).getNextStartedActivity();

		SelectPicActivity camera = start(SelectPicActivity.class, select);
		camera.findViewById(R.id.btn_take_photo).performClick();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		// The camera result carries a 40x30 bitmap in data, and the returned path must name a file
		// written from it.
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("photo_path")).isFile());

		// A 180x120 PNG in the cache is picked through a file Uri, so getPath returns its path
		// without a query.
		File photo = new File(app.getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(180, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A second chooser is started from the same intent to take the gallery path.
		SelectPicActivity gallery = start(SelectPicActivity.class, select);
		gallery.findViewById(R.id.btn_pick_photo).performClick();
		Intent pickIntent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		shadowOf(gallery).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(gallery.isFinishing());

		// The gallery's path is handed to the change-picture screen, which starts the upload.
		shadowOf(pic).receiveResult(select, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// The confirm button becomes visible only after a successful upload, so it is the signal
		// to stop waiting.
		waitFor("the upload", () -> pic.findViewById(R.id.textView_confirm).getVisibility() == View.VISIBLE);
		String url = UserDataUtil.getUserPicUrl(app);
		// The locally saved URL must equal the one the server stored, and it must point at the
		// server replacement.
		assertEquals(url, info(id).get("PhotoUrl"));
		assertTrue(url.startsWith("http://127.0.0.1:"));
		HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
		// The served byte count equal to the file's length shows that the picture arrived
		// unchanged.
		assertEquals(photo.length(), served.getInputStream().readAllBytes().length);

		pic.findViewById(R.id.textView_confirm).performClick();
		// Confirming returns the local file path as pic_path, not the uploaded URL.
		assertEquals(photo.getPath(), shadowOf(pic).getResultIntent().getStringExtra("pic_path"));
		shadowOf(account).receiveResult(change, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) account.findViewById(R.id.rl_change_image)).getDrawable()).getBitmap();
		// 90x60 is the 180x120 picture at half scale with its 3:2 proportion kept, so the account
		// screen shows a scaled copy rather than the raw file.
		assertEquals(90 + "x" + 60, shown.getWidth() + "x" + shown.getHeight());
	}
}
