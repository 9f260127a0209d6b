/*
 * Robolectric tests that drive the app's account screens through real clicks against the stub
 * server. They cover registration with city and birthday, email binding, login on a fresh install,
 * code checks on registration and recovery, password checks at login and on change, a name change,
 * and the uid used before login. setUp gives each test fresh process state and calls
 * Config.App.guideFinish, and AppHost.run and runUntil advance the looper and open the screens the
 * app starts. Each test uses its own mobile numbers, so accounts left on the server by one test do
 * not clash with the next.
 */
package com.cytavel.app.account;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.BindAccoutFirstActivity;
import com.cytavel.app.activity.ChangeMobileActivity;
import com.cytavel.app.activity.ChangeNameActivity;
import com.cytavel.app.activity.ChangePwdActivity;
import com.cytavel.app.activity.DatePickerActivity;
import com.cytavel.app.activity.FindPasswordOneActivity;
import com.cytavel.app.activity.FindPasswordTwoActivity;
import com.cytavel.app.activity.LoginActivity;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.MyDataActiviy;
import com.cytavel.app.activity.RegisterActivity;
import com.cytavel.app.activity.RegisterDetailActivity;
import com.cytavel.app.activity.SelectCityActivity;
import com.cytavel.app.activity.SelectProvinceActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account: register, log in, recover the password, change the name and the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	private StubServer server;
	private Context app;

	/**
	 * newProcess must come first. It resets the app's static context holders and singletons, and
	 * gives the phone a new IMEI, before anything reads them.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		server = StubServer.start();
		Config.App.guideFinish();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void registerWithMobileCityAndBirthdayThenLogInOnAFreshInstall() throws Exception {
		String mobile = "13800138001";
		// Registration is reached from the me tab: the logged-out data row opens LoginActivity,
		// whose register button opens RegisterActivity.
		MainActivity main = AppHost.launch(MainActivity.class);
		showMe(main).findViewById(R.id.layout_data_unlogin).performClick();
		AppHost.runUntil(LoginActivity.class, 2000).findViewById(R.id.btn_register).performClick();
		RegisterActivity register = AppHost.runUntil(RegisterActivity.class, 2000);
		type(register, R.id.fet_phone, mobile);
		type(register, R.id.fet_name, "小明");
		type(register, R.id.fet_password, "secret1");
		register.findViewById(R.id.apb_next).performClick();
		RegisterDetailActivity detail = AppHost.runUntil(RegisterDetailActivity.class, 5000);
		// The ident code that the stub server issued for this mobile, read back from the server.
		type(detail, R.id.fet_ident_code, server.lastIdentCode(mobile));

		// The device finds no location; the city by hand: a province, then its first city.
		AppHost.run(200);
		assertEquals("定位失败", text(detail, R.id.tv_location_tips));
		chooseFirstCity(detail);
		assertEquals("北京", text(detail, R.id.tv_location_city));

		// The birthday from the date picker, at its first date.
		chooseFirstBirthday(detail);
		assertEquals("我的生日：1990年1月1日", text(detail, R.id.tv_birthday));

		detail.findViewById(R.id.apb_register).performClick();
		main = AppHost.runUntil(MainActivity.class, 5000);
		// The me tab shows the name and the mobile with its middle four digits masked, so
		// 13800138001 becomes 138****8001.
		assertEquals("小明，138****8001", text(showMe(main), R.id.tv_name_account));
		assertEquals("1990-01-01", server.account(mobile).optString("birthday"));
		assertEquals("北京", server.account(mobile).optString("city"));

		// An email bound in 我的资料.
		String email = "xiaoming@example.com";
		showMe(main).findViewById(R.id.layout_data_login).performClick();
		AppHost.runUntil(MyDataActiviy.class, 2000).findViewById(R.id.layout_email).performClick();
		BindAccoutFirstActivity bind = AppHost.runUntil(BindAccoutFirstActivity.class, 2000);
		type(bind, R.id.fet_new_mobile, email);
		bind.findViewById(R.id.apb_next).performClick();
		ChangeMobileActivity code = AppHost.runUntil(ChangeMobileActivity.class, 5000);
		// a wrong code changes nothing, here or on the server
		String shown = Config.getConfig(app, Config.USER, "email", "");
		// The wrong code is whichever of 000000 and 111111 the server did not issue, so it always
		// differs from the real one; the same choice is made on the later screens.
		type(code, R.id.fet_ident_code, "000000".equals(server.lastIdentCode(email)) ? "111111" : "000000");
		code.findViewById(R.id.apb_ok).performClick();
		AppHost.run(1500);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(shown, Config.getConfig(app, Config.USER, "email", ""));
		type(code, R.id.fet_ident_code, server.lastIdentCode(email));
		code.findViewById(R.id.apb_ok).performClick();
		AppHost.run(1500);
		assertEquals(email, server.account(mobile).optString("email"));

		// A fresh install knows no user; logging in brings the account back, with both bound.
		Config.clear(app, Config.USER);
		LoginActivity login = AppHost.launch(LoginActivity.class);
		type(login, R.id.fet_account, mobile);
		type(login, R.id.fet_password, "secret1");
		login.findViewById(R.id.apb_login).performClick();
		main = AppHost.runUntil(MainActivity.class, 5000);
		assertEquals("小明，138****8001", text(showMe(main), R.id.tv_name_account));
		// After login the uid comes from the server account, not from the device.
		assertEquals(server.account(mobile).optString("uid"), Config.App.getUid());
		showMe(main).findViewById(R.id.layout_data_login).performClick();
		MyDataActiviy data = AppHost.runUntil(MyDataActiviy.class, 2000);
		assertEquals("138****8001", text(data, R.id.tv_mobile));
		// The email is masked like the mobile: the local part keeps its first three letters, then
		// come four stars and the domain.
		assertEquals("xia****@example.com", text(data, R.id.tv_email));
	}

	@Test
	public void identCodeIsCheckedOnRegisterAndOnRecovery() throws Exception {
		String mobile = "13800138002";
		registerOnServer(mobile, "secret1");
		RegisterActivity register = AppHost.launch(RegisterActivity.class);
		// Ten digits fail the screen's own phone check, so the field shows an error and the server
		// records no code for that number.
		type(register, R.id.fet_phone, "1380013800");
		type(register, R.id.fet_name, "小红");
		type(register, R.id.fet_password, "secret1");
		register.findViewById(R.id.apb_next).performClick();
		assertEquals("请输入正确的手机号", ((EditText) register.findViewById(R.id.fet_phone)).getError().toString());
		assertNull(server.lastIdentCode("1380013800"));

		type(register, R.id.fet_phone, mobile);
		register.findViewById(R.id.apb_next).performClick();
		// A registered mobile gets a toast, and RegisterDetailActivity does not open within the
		// wait.
		assertNull(AppHost.runUntil(RegisterDetailActivity.class, 2000));
		assertEquals("该账号已经注册", ShadowToast.getTextOfLatestToast());

		type(register, R.id.fet_phone, "13800138003");
		register.findViewById(R.id.apb_next).performClick();
		RegisterDetailActivity detail = AppHost.runUntil(RegisterDetailActivity.class, 5000);
		chooseFirstCity(detail);
		chooseFirstBirthday(detail);
		String wrongCode = "000000".equals(server.lastIdentCode("13800138003")) ? "111111" : "000000";
		type(detail, R.id.fet_ident_code, wrongCode);
		detail.findViewById(R.id.apb_register).performClick();
		AppHost.run(1500);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong code leaves the details screen open and no account on the server.
		assertFalse(detail.isFinishing());
		assertNull(server.account("13800138003"));

		// Recovery: an unknown account gets no code; a wrong code is refused, the right one sets the password.
		FindPasswordOneActivity one = AppHost.launch(FindPasswordOneActivity.class);
		type(one, R.id.fet_account, "13900139000");
		// next and confirm are the screens' click handlers, called directly with a null view.
		one.next(null);
		assertNull(AppHost.runUntil(FindPasswordTwoActivity.class, 2000));
		assertEquals("该账号还没有注册", ShadowToast.getTextOfLatestToast());
		type(one, R.id.fet_account, mobile);
		one.next(null);
		// The right mobile opens the second step; its code is kept for use after the wrong one is
		// refused.
		FindPasswordTwoActivity two = AppHost.runUntil(FindPasswordTwoActivity.class, 3000);
		String code = server.lastIdentCode(mobile);
		type(two, R.id.fet_ident_code, "000000".equals(code) ? "111111" : "000000");
		type(two, R.id.fet_new_pwd, "secret3");
		type(two, R.id.fet_sure_pwd, "secret3");
		two.confirm(null);
		AppHost.run(1500);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(two, R.id.fet_ident_code, code);
		two.confirm(null);
		AppHost.run(1500);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The right code finishes the screen, and the server then holds the new password.
		assertTrue(two.isFinishing());
		assertEquals("secret3", server.account(mobile).optString("password"));
	}

	@Test
	public void passwordIsCheckedAtLoginAndOnChange() throws Exception {
		String mobile = "13800138004";
		registerOnServer(mobile, "secret1");
		LoginActivity login = AppHost.launch(LoginActivity.class);
		// The account field takes a mobile or an email; ten digits are neither and give a field
		// error at once.
		type(login, R.id.fet_account, "1380013800");
		type(login, R.id.fet_password, "secret1");
		login.findViewById(R.id.apb_login).performClick();
		assertEquals("请输入正确的手机号或邮箱", ((EditText) login.findViewById(R.id.fet_account)).getError().toString());
		type(login, R.id.fet_account, mobile);
		type(login, R.id.fet_password, "wrong");
		login.findViewById(R.id.apb_login).performClick();
		AppHost.run(1500);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves the app logged out.
		assertFalse(Config.App.isLogin());
		type(login, R.id.fet_password, "secret1");
		login.findViewById(R.id.apb_login).performClick();
		AppHost.runUntil(MainActivity.class, 5000);
		assertTrue(Config.App.isLogin());

		ChangePwdActivity change = AppHost.launch(ChangePwdActivity.class);
		type(change, R.id.fet_current_pwd, "secret1");
		type(change, R.id.fet_new_pwd, "secret2");
		type(change, R.id.fet_sure_new_pwd, "secret9");
		change.findViewById(R.id.apb_ok).performClick();
		// The mismatch is caught on the screen itself: the error is there without any AppHost.run.
		assertEquals("两次密码不一致", ((EditText) change.findViewById(R.id.fet_sure_new_pwd)).getError().toString());
		type(change, R.id.fet_current_pwd, "wrong");
		type(change, R.id.fet_sure_new_pwd, "secret2");
		change.findViewById(R.id.apb_ok).performClick();
		AppHost.run(1500);
		assertEquals("当前密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		type(change, R.id.fet_current_pwd, "secret1");
		change.findViewById(R.id.apb_ok).performClick();
		AppHost.run(1500);
		assertTrue(change.isFinishing());
		assertEquals("secret2", server.account(mobile).optString("password"));

		// The name changed in 我的资料 shows on the server and on the me page when it comes back.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		showMe(main.get()).findViewById(R.id.layout_data_login).performClick();
		main.pause();
		MyDataActiviy data = AppHost.runUntil(MyDataActiviy.class, 2000);
		data.findViewById(R.id.layout_name).performClick();
		ChangeNameActivity name = AppHost.runUntil(ChangeNameActivity.class, 2000);
		type(name, R.id.fet_name, "大明");
		name.findViewById(R.id.apb_ok).performClick();
		AppHost.run(1500);
		assertTrue(name.isFinishing());
		assertEquals("大明", server.account(mobile).optString("name"));
		// Resumed only after the name screen has finished; the looper then runs so the me page can
		// show the new name.
		main.resume();
		AppHost.run(300);
		assertEquals("大明，138****8004", text(main.get(), R.id.tv_name_account));
	}

	@Test
	public void aPhoneWithoutAnImeiIsKnownByItsAndroidIdBeforeLogin() {
		// Clears the IMEI that newProcess set, so the uid before login must come from
		// Settings.Secure.ANDROID_ID, which the assertion expects unchanged.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", Config.App.getUid());
	}

	/**
	 * An account made as the app's register screen makes it, through the app's own requests; the
	 * server is kept for the whole run, so each test has its own mobile.
	 */
	private void registerOnServer(String mobile, String password) {
		// Uses the same HttpEngine calls as the register screen, without callbacks. The account
		// must already be on the server when register returns, since it is checked right after.
		HttpEngine.getIdentCode(mobile, "1", null, null);
		HttpEngine.register(mobile, server.lastIdentCode(mobile), password, "小明", "北京", "1", "1990-01-01",
				Config.App.getUid(), "");
		assertNotNull(server.account(mobile));
	}

	/**
	 * Checks the me tab's radio button, then runs the looper for 300 ms so that the tab switch
	 * takes effect before the caller reads its views.
	 */
	private static MainActivity showMe(MainActivity main) {
		((RadioButton) main.findViewById(R.id.rbtn_tab_me)).setChecked(true);
		AppHost.run(300);
		return main;
	}

	/** Chooses the first province and its first city on the register details screen. */
	private static void chooseFirstCity(RegisterDetailActivity detail) {
		// Province and city are screens started for a result, and Robolectric does not deliver a
		// finished screen's result by itself. Each result is therefore handed back with
		// returnResult: the city to the province first, then the province to the details screen.
		detail.findViewById(R.id.layout_localtion).performClick();
		SelectProvinceActivity province = AppHost.runUntil(SelectProvinceActivity.class, 2000);
		shadowOf((ListView) province.findViewById(R.id.lv_province)).performItemClick(0);
		SelectCityActivity city = AppHost.runUntil(SelectCityActivity.class, 2000);
		shadowOf((ListView) city.findViewById(R.id.lv_city)).performItemClick(0);
		returnResult(city, province);
		returnResult(province, detail);
	}

	/** Commits the date picker at its first date on the register details screen. */
	private static void chooseFirstBirthday(RegisterDetailActivity detail) {
		detail.findViewById(R.id.view_birthday).performClick();
		DatePickerActivity picker = AppHost.runUntil(DatePickerActivity.class, 2000);
		picker.findViewById(R.id.btn_commit).performClick();
		returnResult(picker, detail);
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	private static void returnResult(Activity child, Activity parent) {
		// The child must already be finishing. Its result code and data go to the parent's
		// onActivityResult, matched through the child's starting intent, and the looper then runs
		// for 200 ms.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		AppHost.run(200);
	}

	/**
	 * setText fires the field's text watchers, as typing would.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
