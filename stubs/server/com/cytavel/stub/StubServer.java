package com.cytavel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the server of the 云提醒 app (all the *.example hosts of the app, see stubs/hosts):
 * accounts and ident codes, the reminders kept per uid (sync, birthdays, content subscriptions,
 * categories, stars, Ta reminders, weather / job / QQ zone / car subscriptions), settings,
 * feedback, avatar uploads, and the content the app only reads, which comes from
 * stubs/server/data.json. It listens for HTTPS on port 443 of the address that stubs/hosts gives (127.0.0.1) and answers by path
 * whatever the host, with the key and certificate that the build makes in target/ (pom.xml), which the tests' JVM trusts.
 * <p>
 * Answers are JSON as the app reads them: {"ret":0,...} when done, {"ret":1,"error":"..."} when a
 * field is missing or wrong. SMS (ident codes, messages to Ta) are printed to stdout instead of
 * being sent. Messages to Ta are sent when due, checked at each request.
 */
public class StubServer {

	private static final int PORT = 443;
	/** The build's key store (pom.xml, keytool): a key pair and certificate for the host names of the hosts file. */
	private static final String KEY_STORE = "target/stub-server.p12";
	private static final char[] KEY_STORE_PASSWORD = "stub-server".toCharArray();
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
	private static final Pattern TIME = Pattern.compile("^([01]?\\d|2[0-3]):[0-5]\\d$");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] REPEAT_NAMES = {"一次提醒", "每天", "每周", "每月", "每年"};

	private static StubServer instance;

	private final JSONObject data;
	private final Random random = new Random();
	private HttpServer http;
	private ExecutorService executor;

	private int lastId = 100000;
	private int lastUid = 0;
	/** uid -> account: uid, mobile, email, password, name, city, birthday, birthdayType, clientId */
	private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	/** mobile or email -> uid */
	private final Map<String, String> logins = new HashMap<>();
	/** mobile or email -> last ident code sent: code, useType, uid */
	private final Map<String, JSONObject> identCodes = new HashMap<>();
	/** uid -> reminders, each with the RemindBean field names; keys starting with "_" stay here */
	private final Map<String, List<JSONObject>> reminds = new LinkedHashMap<>();
	private final Map<String, Integer> coins = new HashMap<>();
	private final Map<String, Map<String, String>> settings = new HashMap<>();
	private final Map<String, String> clientIds = new HashMap<>();
	private final Map<String, List<JSONObject>> taHistory = new HashMap<>();
	private final List<JSONObject> feedbacks = new ArrayList<>();
	private final List<String> sms = new ArrayList<>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<>();

	private interface Endpoint {
		Object answer(Request r) throws JSONException;
	}

	/** path -> endpoint, whatever the host */
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	/** the paths that are sent without uid */
	private static final List<String> WITHOUT_UID = Arrays.asList("/app/login.json", "/app/register.json",
			"/app/identCode.json", "/app/findPs.json", "/appUp");

	private StubServer(JSONObject data) {
		this.data = data;
		endpoints.put("/app/login.json", this::login);
		endpoints.put("/app/register.json", this::register);
		endpoints.put("/app/identCode.json", this::identCode);
		endpoints.put("/app/changeAccount.json", this::changeAccount);
		endpoints.put("/app/changeInfo.json", this::changeInfo);
		endpoints.put("/app/findPs.json", this::findPassword);
		endpoints.put("/app/changePs.json", this::changePassword);
		endpoints.put("/app/changeSet.json", this::changeSet);
		endpoints.put("/app/feedback.json", this::feedback);
		endpoints.put("/app/clientId.json", this::clientId);
		endpoints.put("/app/update.json", this::update);
		endpoints.put("/app/weather.json", this::weather);
		endpoints.put("/app/today.json", this::today);
		endpoints.put("/app1.5/getSomeRemind.json", this::someRemind);
		endpoints.put("/app/getHotRemind.json", this::hotRemind);
		endpoints.put("/app/getCommonDataList.json", this::commonDataList);
		endpoints.put("/app/getCommonData.json", this::commonData);
		endpoints.put("/app/saveCommonRemind.json", this::saveCommonRemind);
		endpoints.put("/app/updateCommonRemind.json", this::updateCommonRemind);
		endpoints.put("/app/deleteRemind.json", this::deleteRemind);
		endpoints.put("/app/getCommonType.json", this::commonType);
		endpoints.put("/app/saveCommonType.json", this::saveCommonType);
		endpoints.put("/app/getCommonStar.json", this::commonStar);
		endpoints.put("/app/saveCommonStar.json", this::saveCommonStar);
		endpoints.put("/app/saveBirthday.json", this::saveBirthday);
		endpoints.put("/app/getBirthdayTaInfo.json", this::birthdayTaInfo);
		endpoints.put("/app/getBirthdaySystemIcon.json", r -> ok().put("data", data.optJSONArray("birthdayIcons")));
		endpoints.put("/app/birthdaySmsMould.json", r -> smsMould(r, "birthday", "relation", r.get("relation")));
		endpoints.put("/app/weatherSmsMould.json", r -> smsMould(r, "weather", "weatherType", r.get("weatherType")));
		endpoints.put("/app/saveTaRemind.json", this::saveTaRemind);
		endpoints.put("/app/getTaHistory.json", this::getTaHistory);
		endpoints.put("/app/saveWeather.json", this::saveWeather);
		endpoints.put("/app/addWeatherMsg.json", this::weatherMsg);
		endpoints.put("/app/saveJob.json", this::saveJob);
		endpoints.put("/app/getJobInfo.json", this::jobInfo);
		endpoints.put("/app/getJobKeys.json", r -> jobKeys());
		endpoints.put("/app/saveQqQzone.json", this::saveQqZone);
		endpoints.put("/app1.5/handleOneCarData.json", this::saveCar);
		endpoints.put("/app/uploadData.json", this::uploadData);
		endpoints.put("/app/downloadData.json", this::downloadData);
		endpoints.put("/appUp", this::upload);
	}

	/**
	 * Starts the server once per JVM (again after stop()) and returns the running instance; what it
	 * holds is kept across stop and start.
	 */
	public static synchronized StubServer start() {
		if (instance == null) {
			instance = new StubServer(loadData());
		}
		if (instance.http == null) {
			instance.bind();
		}
		return instance;
	}

	/** Stops listening (the app then gets "connection refused"); start() listens again. */
	public void stop() {
		synchronized (StubServer.class) {
			if (http != null) {
				http.stop(0);
				executor.shutdownNow();
				http = null;
			}
		}
	}

	public boolean isRunning() {
		synchronized (StubServer.class) {
			return http != null;
		}
	}

	private static JSONObject loadData() {
		File file = new File(System.getProperty("user.dir"), "stubs/server/data.json");
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	/** The address that the hosts file (-Djdk.net.hosts.file) gives the app's host names. */
	private static String address() {
		String hosts = System.getProperty("jdk.net.hosts.file");
		if (hosts != null) {
			try {
				for (String line : Files.readAllLines(new File(hosts).toPath())) {
					if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
						return line.trim().split("\\s+")[0];
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + hosts, e);
			}
		}
		return "127.0.0.1";
	}

	private void bind() {
		String address = address();
		try {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, PORT), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			http = https;
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on " + address + ":" + PORT, e);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	private static SSLContext sslContext() {
		File file = new File(System.getProperty("user.dir"), KEY_STORE);
		try (InputStream in = new FileInputStream(file)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, KEY_STORE_PASSWORD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, KEY_STORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	// ---------------------------------------------------------------- accessors for the tests

	/** The content read from data.json (live: a test may change it). */
	public JSONObject data() {
		return data;
	}

	/** Copies of the reminders kept for the uid, in the order they were added. */
	public synchronized List<JSONObject> reminds(String uid) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject remind : list(uid)) {
			list.add(copy(remind));
		}
		return list;
	}

	/** The reminder of the uid with that server id, or null. */
	public synchronized JSONObject remind(String uid, String id) {
		JSONObject remind = byId(uid, id);
		return remind == null ? null : copy(remind);
	}

	/** The account by uid, mobile or email (password included), or null. */
	public synchronized JSONObject account(String uidOrAccount) {
		JSONObject account = accounts.get(uidOrAccount);
		if (account == null && logins.containsKey(uidOrAccount)) {
			account = accounts.get(logins.get(uidOrAccount));
		}
		return account == null ? null : copy(account);
	}

	/** The last ident code sent to the mobile or email and not used yet, or null. */
	public synchronized String lastIdentCode(String account) {
		JSONObject ident = identCodes.get(account);
		return ident == null ? null : ident.optString("code");
	}

	/** 云币 of the uid (every uid starts with data.json's "coins"). */
	public synchronized int coins(String uid) {
		Integer n = coins.get(uid);
		if (n == null) {
			n = data.optInt("coins");
			coins.put(uid, n);
		}
		return n;
	}

	/** Settings sent with changeSet.json (double_insurance). */
	public synchronized Map<String, String> settings(String uid) {
		Map<String, String> map = settings.get(uid);
		return map == null ? new HashMap<String, String>() : new HashMap<>(map);
	}

	public synchronized List<JSONObject> feedbacks() {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject item : feedbacks) {
			list.add(copy(item));
		}
		return list;
	}

	/** The messages sent to Ta for the uid (as getTaHistory.json answers them). */
	public synchronized List<JSONObject> taHistory(String uid) {
		sendDueTaSms();
		List<JSONObject> list = new ArrayList<>();
		List<JSONObject> history = taHistory.get(uid);
		if (history != null) {
			for (JSONObject item : history) {
				list.add(copy(item));
			}
		}
		return list;
	}

	/** Every SMS or mail "sent", as "receiver: text". */
	public synchronized List<String> sms() {
		return new ArrayList<>(sms);
	}

	public synchronized String clientId(String uid) {
		return clientIds.get(uid);
	}

	/** Uploaded avatars by file name (served at https://images.example/upload/NAME). */
	public synchronized Map<String, byte[]> uploads() {
		return new LinkedHashMap<>(uploads);
	}

	// ---------------------------------------------------------------- http

	private static class Request {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		/** The trimmed value, "" when absent. */
		String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value.trim();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/upload/")) {
				byte[] image;
				synchronized (this) {
					image = uploads.get(path.substring("/upload/".length()));
				}
				if (image == null) {
					reply(ex, 404, "image/jpeg", new byte[0]);
				} else {
					reply(ex, 200, "image/jpeg", image);
				}
				return;
			}
			Request request = read(ex);
			Object answer;
			synchronized (this) {
				sendDueTaSms();
				answer = answer(path, request);
			}
			if (answer == null) {
				reply(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Reads the query and the form (url-encoded, or multipart for the avatar upload). */
	private static Request read(HttpExchange ex) throws IOException {
		Request request = new Request();
		parseForm(ex.getRequestURI().getRawQuery(), request.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type, request);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String type, Request request) {
		String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			start += 2;
			int end = text.indexOf("\r\n" + delimiter, start);
			int headersEnd = text.indexOf("\r\n\r\n", start);
			if (end < 0 || headersEnd < 0 || headersEnd > end) {
				break;
			}
			String headers = text.substring(start, headersEnd);
			byte[] content = text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (headers.contains("filename=")) {
					request.files.put(name.group(1), content);
				} else {
					request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
	}

	private Object answer(String path, Request r) throws JSONException {
		Endpoint endpoint = endpoints.get(path);
		if (endpoint == null && path.startsWith("/app/getRemindDet_") && path.endsWith(".json")) {
			final String rType = path.substring("/app/getRemindDet_".length(), path.length() - ".json".length());
			endpoint = request -> remindDetail(request, rType);
		}
		if (endpoint == null) {
			return null;
		}
		if (!WITHOUT_UID.contains(path) && empty(r.get("uid"))) {
			return error("缺少用户标识");
		}
		return endpoint.answer(r);
	}

	// ---------------------------------------------------------------- account

	private JSONObject login(Request r) throws JSONException {
		String account = r.get("account");
		String password = r.get("password");
		if (empty(account) || empty(password)) {
			return error("请输入账号和密码");
		}
		String uid = logins.get(account);
		if (uid == null) {
			return error("该账号还没有注册");
		}
		JSONObject user = accounts.get(uid);
		if (!password.equals(user.optString("password"))) {
			return error("密码错误");
		}
		user.put("clientId", r.get("clientId"));
		bindDevice(r.get("imei"), uid);
		return ok().put("data", userData(user));
	}

	private JSONObject register(Request r) throws JSONException {
		String account = r.get("account");
		if (!isMobile(account) && !isEmail(account)) {
			return error("请输入正确的手机号或邮箱");
		}
		if (logins.containsKey(account)) {
			return error("该账号已经注册");
		}
		if (!checkIdentCode(account, r.get("identCode"), null, "1")) {
			return error("验证码不正确");
		}
		if (empty(r.get("password"))) {
			return error("密码不能为空");
		}
		if (empty(r.get("name"))) {
			return error("昵称不能为空");
		}
		if (empty(r.get("city"))) {
			return error("请选择所在城市");
		}
		if (parseDate(r.get("birthday")) == null || !Arrays.asList("1", "2").contains(r.get("birthday_type"))) {
			return error("生日不正确");
		}
		String uid = String.format("U%019d", ++lastUid);
		JSONObject user = new JSONObject();
		user.put("uid", uid);
		user.put(isMobile(account) ? "mobile" : "email", account);
		user.put("password", r.get("password"));
		user.put("name", r.get("name"));
		user.put("city", r.get("city"));
		user.put("birthday", r.get("birthday"));
		user.put("birthdayType", r.get("birthday_type"));
		user.put("clientId", r.get("clientId"));
		accounts.put(uid, user);
		logins.put(account, uid);
		identCodes.remove(account);
		bindDevice(r.get("imei"), uid);
		return ok().put("data", userData(user));
	}

	/** What login and register answer in "data"; the app stores each key in its "user" prefs. */
	private JSONObject userData(JSONObject user) throws JSONException {
		String uid = user.optString("uid");
		JSONObject data = new JSONObject();
		data.put("uid", uid);
		data.put("name", user.optString("name"));
		data.put("city", user.optString("city"));
		data.put("birthday", user.optString("birthday"));
		// the bound mobile and email, masked as the app shows them: 138****5678, abc****@example.com
		if (isMobile(user.optString("mobile"))) {
			data.put("mobile", user.optString("mobile").replaceAll("^(\\d{3})\\d{4}", "$1****"));
		}
		if (isEmail(user.optString("email"))) {
			String email = user.optString("email");
			int at = email.indexOf('@');
			data.put("email", email.substring(0, at > 3 ? 3 : 1) + "****" + email.substring(at));
		}
		data.put("yun_amount", String.valueOf(coins(uid)));
		data.put("news_count", "0");
		return data;
	}

	/** The reminders kept under the device id (imei) before signing in now belong to the account. */
	private void bindDevice(String imei, String uid) {
		if (empty(imei) || imei.equals(uid) || accounts.containsKey(imei)) {
			return;
		}
		List<JSONObject> device = reminds.remove(imei);
		if (device != null) {
			for (JSONObject remind : device) {
				put(remind, "uid", uid);
				list(uid).add(remind);
			}
		}
	}

	/**
	 * use_type 1 register, 2 find the password (account registered), 3 change the bound account
	 * (oldAccount and uid), 4 bind a mobile or email to the account of uid.
	 */
	private JSONObject identCode(Request r) throws JSONException {
		String account = r.get("account");
		String useType = r.get("use_type");
		String uid = r.get("uid");
		if (!isMobile(account) && !isEmail(account)) {
			return error("请输入正确的手机号或邮箱");
		}
		switch (useType) {
		case "1":
			if (logins.containsKey(account)) {
				return error("该账号已经注册");
			}
			break;
		case "2":
			if (!logins.containsKey(account)) {
				return error("该账号还没有注册");
			}
			break;
		case "3":
		case "4":
			JSONObject user = accounts.get(uid);
			if (user == null) {
				return error("请先登录");
			}
			if ("3".equals(useType) && !r.get("oldAccount").equals(user.optString("mobile"))
					&& !r.get("oldAccount").equals(user.optString("email"))) {
				return error("原账号不正确");
			}
			if (logins.containsKey(account)) {
				return error("该账号已经被使用");
			}
			break;
		default:
			return error("验证码类型不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject ident = new JSONObject();
		ident.put("code", code);
		ident.put("useType", useType);
		ident.put("uid", uid);
		identCodes.put(account, ident);
		send(account, "【云提醒】您的验证码是" + code + "，请勿告诉他人。");
		return ok();
	}

	private boolean checkIdentCode(String account, String code, String uid, String... useTypes) {
		JSONObject ident = identCodes.get(account);
		return ident != null && !empty(code) && code.equals(ident.optString("code"))
				&& Arrays.asList(useTypes).contains(ident.optString("useType"))
				&& (uid == null || uid.equals(ident.optString("uid")));
	}

	/** type 1 mobile, 2 email: binds the account checked by the ident code to the uid. */
	private JSONObject changeAccount(Request r) throws JSONException {
		JSONObject user = accounts.get(r.get("uid"));
		if (user == null) {
			return error("请先登录");
		}
		String account = r.get("account");
		String field;
		if ("1".equals(r.get("type")) && isMobile(account)) {
			field = "mobile";
		} else if ("2".equals(r.get("type")) && isEmail(account)) {
			field = "email";
		} else {
			return error("请输入正确的手机号或邮箱");
		}
		if (logins.containsKey(account)) {
			return error("该账号已经被使用");
		}
		if (!checkIdentCode(account, r.get("identCode"), r.get("uid"), "3", "4")) {
			return error("验证码不正确");
		}
		logins.remove(user.optString(field));
		user.put(field, account);
		logins.put(account, r.get("uid"));
		identCodes.remove(account);
		return ok();
	}

	private JSONObject changeInfo(Request r) throws JSONException {
		JSONObject user = accounts.get(r.get("uid"));
		if (user == null) {
			return error("请先登录");
		}
		if (empty(r.get("name")) && empty(r.get("city"))) {
			return error("没有要修改的资料");
		}
		if (!empty(r.get("name"))) {
			user.put("name", r.get("name"));
		}
		if (!empty(r.get("city"))) {
			user.put("city", r.get("city"));
		}
		return ok();
	}

	private JSONObject findPassword(Request r) throws JSONException {
		String account = r.get("account");
		String uid = logins.get(account);
		if (uid == null) {
			return error("该账号还没有注册");
		}
		if (!checkIdentCode(account, r.get("identCode"), null, "2")) {
			return error("验证码不正确");
		}
		if (empty(r.get("new_password"))) {
			return error("密码不能为空");
		}
		accounts.get(uid).put("password", r.get("new_password"));
		identCodes.remove(account);
		return ok();
	}

	private JSONObject changePassword(Request r) throws JSONException {
		JSONObject user = accounts.get(r.get("uid"));
		if (user == null) {
			return error("请先登录");
		}
		if (!r.get("old_password").equals(user.optString("password"))) {
			return error("当前密码不正确");
		}
		if (empty(r.get("new_password"))) {
			return error("密码不能为空");
		}
		user.put("password", r.get("new_password"));
		return ok();
	}

	private JSONObject changeSet(Request r) throws JSONException {
		String value = r.get("double_insurance");
		if (!"0".equals(value) && !"1".equals(value)) {
			return error("设置不正确");
		}
		Map<String, String> map = settings.get(r.get("uid"));
		if (map == null) {
			map = new HashMap<>();
			settings.put(r.get("uid"), map);
		}
		map.put("double_insurance", value);
		return ok();
	}

	private JSONObject feedback(Request r) throws JSONException {
		if (empty(r.get("content"))) {
			return error("反馈内容不能为空");
		}
		JSONObject item = new JSONObject();
		item.put("uid", r.get("uid"));
		item.put("content", r.get("content"));
		item.put("connections", r.get("connections"));
		item.put("ts", LocalDateTime.now().format(SECOND));
		feedbacks.add(item);
		return ok();
	}

	private JSONObject clientId(Request r) throws JSONException {
		if (empty(r.get("clientId"))) {
			return error("缺少clientId");
		}
		clientIds.put(r.get("uid"), r.get("clientId"));
		return ok();
	}

	// ---------------------------------------------------------------- content the app reads

	private JSONObject update(Request r) throws JSONException {
		if (!"1".equals(r.get("mobile_type"))) {
			return error("暂不支持该系统");
		}
		JSONObject answer = ok();
		JSONObject update = data.getJSONObject("update");
		for (Iterator<String> keys = update.keys(); keys.hasNext();) {
			String key = keys.next();
			answer.put(key, update.get(key));
		}
		return answer;
	}

	/** Forecasts of the city, the first for today: [{date, weather, temperature, wind}]. */
	private Object weather(Request r) throws JSONException {
		String city = r.get("city_name");
		if (empty(city)) {
			return error("请选择城市");
		}
		JSONArray days = data.getJSONObject("weather").optJSONArray(cityName(city));
		if (days == null) {
			return error("暂无" + city + "的天气");
		}
		JSONArray answer = new JSONArray();
		for (int i = 0; i < days.length(); i++) {
			JSONObject day = copy(days.getJSONObject(i));
			day.put("date", LocalDate.now().plusDays(i).toString());
			answer.put(day);
		}
		return answer;
	}

	private JSONObject today(Request r) throws JSONException {
		String constellation = r.get("constellation");
		if (!constellation.matches("^([1-9]|1[0-2])$")) {
			return error("星座不正确");
		}
		LocalDate date = empty(r.get("date")) ? LocalDate.now() : parseDate(r.get("date"));
		if (date == null) {
			return error("日期不正确");
		}
		JSONObject today = data.getJSONObject("today");
		String monthDay = date.toString().substring(5);
		JSONObject answer = ok();

		JSONObject fortunes = today.getJSONObject("fortunes");
		JSONObject fortune = fortunes.optJSONObject(date.toString());
		if (fortune != null && fortune.has(constellation)) {
			answer.put("fortune", fortune.getJSONObject(constellation));
		}
		String lastDate = "";
		String nextDate = "";
		for (Iterator<String> keys = fortunes.keys(); keys.hasNext();) {
			String day = keys.next();
			if (day.compareTo(date.toString()) < 0 && day.compareTo(lastDate) > 0) {
				lastDate = day;
			}
			if (day.compareTo(date.toString()) > 0 && (nextDate.isEmpty() || day.compareTo(nextDate) < 0)) {
				nextDate = day;
			}
		}
		answer.put("lastDate", lastDate);
		answer.put("nextDate", nextDate);

		JSONArray historys = new JSONArray();
		JSONArray allHistorys = today.getJSONArray("historys");
		for (int i = 0; i < allHistorys.length(); i++) {
			JSONObject history = allHistorys.getJSONObject(i);
			if (monthDay.equals(history.optString("date"))) {
				historys.put(new JSONObject().put("year", history.optString("year")).put("title", history.optString("title")));
			}
		}
		answer.put("historys", historys);

		JSONArray stars = new JSONArray();
		JSONArray allStars = today.getJSONArray("starBirthdays");
		for (int i = 0; i < allStars.length(); i++) {
			JSONObject star = allStars.getJSONObject(i);
			LocalDate birthday = parseDate(star.optString("birthday"));
			if (birthday != null && monthDay.equals(birthday.toString().substring(5))) {
				stars.put(new JSONObject().put("name", star.optString("name")).put("icon", absIcon(star.optString("icon")))
						.put("age", String.valueOf(date.getYear() - birthday.getYear())));
			}
		}
		answer.put("starBirthdays", stars);

		// 今日上映: the movies of the movie list released on that date
		JSONArray movies = new JSONArray();
		JSONArray allMovies = content("1010").getJSONArray("data");
		for (int i = 0; i < allMovies.length(); i++) {
			JSONObject movie = allMovies.getJSONObject(i);
			if (date.toString().equals(movie.optString("date"))) {
				movies.put(new JSONObject().put("name", movie.optString("name")).put("icon", absIcon(movie.optString("icon"))));
			}
		}
		answer.put("movies", movies);
		return answer;
	}

	/** The first-run guide's suggestions: [{id, rType, name, title, content, icon, count, repeat, date, ...}]. */
	private JSONObject someRemind(Request r) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray ids = data.getJSONArray("guide");
		for (int i = 0; i < ids.length(); i++) {
			String[] found = findItem(ids.getString(i));
			if (found != null) {
				list.put(listItem(found[0], item(found[0], found[1]), r.get("uid")));
			}
		}
		return ok().put("picPre", data.optString("picPre")).put("data", list);
	}

	/** Hot reminders of the city, then the national ones. */
	private JSONObject hotRemind(Request r) throws JSONException {
		JSONObject hot = data.getJSONObject("hot");
		Set<String> ids = new LinkedHashSet<>();
		for (String city : new String[] {cityName(r.get("city")), "全国"}) {
			JSONArray cityIds = hot.optJSONArray(city);
			for (int i = 0; cityIds != null && i < cityIds.length(); i++) {
				ids.add(cityIds.getString(i));
			}
		}
		JSONArray list = new JSONArray();
		for (String id : ids) {
			String[] found = findItem(id);
			if (found != null) {
				list.put(listItem(found[0], item(found[0], found[1]), r.get("uid")));
			}
		}
		return ok().put("picPre", data.optString("picPre")).put("data", list);
	}

	/**
	 * One page (pn from 1, pNumber a page) of the list of a type, grouped by its sections
	 * ("type": [{code, name}], tCode of each item); city (concerts, exams) and fType (festivals)
	 * narrow it when sent.
	 */
	private JSONObject commonDataList(Request r) throws JSONException {
		String type = r.get("type");
		JSONObject content = content(type);
		if (content == null) {
			return error("没有该类型的数据");
		}
		int page = toInt(empty(r.get("pn")) ? "1" : r.get("pn"));
		if (page < 1) {
			return error("页码不正确");
		}
		String city = cityName(r.get("city"));
		String fType = r.get("fType");
		JSONArray types = content.optJSONArray("type");
		List<String> sections = new ArrayList<>();
		for (int i = 0; types != null && i < types.length(); i++) {
			sections.add(types.getJSONObject(i).optString("code"));
		}
		// grouped by section in the order of "type", items of no section last
		List<JSONObject> items = new ArrayList<>();
		JSONArray all = content.getJSONArray("data");
		for (int s = 0; s <= sections.size(); s++) {
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				int section = sections.indexOf(item.optString("tCode"));
				if ((section < 0 ? sections.size() : section) != s) {
					continue;
				}
				if (item.has("city") && !empty(city) && !"全国".equals(city)
						&& !city.equals(item.optString("city")) && !"全国".equals(item.optString("city"))) {
					continue;
				}
				if (item.has("fType") && !empty(fType) && !fType.equals(item.optString("fType"))) {
					continue;
				}
				items.add(item);
			}
		}
		int size = data.optInt("pageSize", 10);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < items.size() && i < page * size; i++) {
			list.put(listItem(type, items.get(i), r.get("uid")));
		}
		JSONObject answer = ok();
		answer.put("pNumber", size);
		answer.put("picPre", data.optString("picPre"));
		answer.put("type", types == null ? new JSONArray() : types);
		answer.put("data", list);
		return answer;
	}

	/**
	 * Detail of an item: {memo, content, count, urls:[{name, description, url, iType}]}. The id of
	 * the type itself (新车上市 "1015") lists its items as urls; types without a list have nothing
	 * more to tell.
	 */
	private JSONObject commonData(Request r) throws JSONException {
		String type = r.get("type");
		String id = r.get("id");
		if (empty(type) || empty(id)) {
			return error("缺少提醒信息");
		}
		JSONObject content = content(type);
		if (content == null) {
			return ok();
		}
		JSONObject answer = ok();
		if (id.equals(type)) {
			JSONArray urls = new JSONArray();
			JSONArray all = content.getJSONArray("data");
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				urls.put(new JSONObject().put("name", item.optString("name"))
						.put("description", item.optString("date") + " " + item.optString("title") + " " + item.optString("content"))
						.put("url", item.optString("url")).put("iType", ""));
			}
			answer.put("count", countText(0, type, id));
			answer.put("urls", urls);
			return answer;
		}
		JSONObject item = item(type, id);
		if (item == null) {
			return error("没有找到该提醒的详情");
		}
		JSONObject detail = item.optJSONObject("detail");
		if (detail == null) {
			detail = new JSONObject();
		}
		answer.put("memo", detail.optString("memo"));
		answer.put("content", detail.optString("content"));
		answer.put("count", countText(item.optInt("count"), type, id));
		answer.put("urls", detail.has("urls") ? detail.getJSONArray("urls") : new JSONArray());
		return answer;
	}

	private JSONObject commonType(Request r) throws JSONException {
		String type = r.get("type");
		JSONObject content = content(type);
		JSONArray categories = content == null ? null : content.optJSONArray("categories");
		if (categories == null) {
			return error("该类型没有分类");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			String dId = "t_" + category.optString("id");
			list.put(new JSONObject().put("id", category.optString("id")).put("name", category.optString("name"))
					.put("isAdd", find(r.get("uid"), type, dId) == null ? "0" : "1"));
		}
		return ok().put("data", list);
	}

	/**
	 * The categories of the type the user follows become exactly the ids sent; answers the
	 * reminders of the newly followed ones. Their dId is "t_" + the category id: the app leaves
	 * dIds starting with t_ (and s_, stars) out of a type's list of added items.
	 */
	private JSONObject saveCommonType(Request r) throws JSONException {
		String uid = r.get("uid");
		String type = r.get("type");
		JSONObject content = content(type);
		JSONArray categories = content == null ? null : content.optJSONArray("categories");
		if (categories == null) {
			return error("该类型没有分类");
		}
		if (empty(r.get("id"))) {
			return error("至少需选择一项");
		}
		Map<String, JSONObject> byId = new HashMap<>();
		for (int i = 0; i < categories.length(); i++) {
			byId.put(categories.getJSONObject(i).optString("id"), categories.getJSONObject(i));
		}
		List<String> ids = Arrays.asList(r.get("id").split(";"));
		for (String id : ids) {
			if (!byId.containsKey(id)) {
				return error("没有该分类");
			}
		}
		for (Iterator<JSONObject> it = list(uid).iterator(); it.hasNext();) {
			JSONObject remind = it.next();
			String dId = str(remind, "dId");
			if (type.equals(str(remind, "rType")) && dId.startsWith("t_") && !ids.contains(dId.substring(2))) {
				it.remove();
			}
		}
		JSONArray added = new JSONArray();
		for (String id : ids) {
			String dId = "t_" + id;
			if (find(uid, type, dId) != null) {
				continue;
			}
			JSONObject category = byId.get(id);
			JSONObject remind = newRemind(uid, type);
			remind.put("dId", dId);
			remind.put("tCode", id);
			remind.put("name", content.optString("name") + "·" + category.optString("name"));
			remind.put("content", "「" + category.optString("name") + "」有更新时提醒");
			remind.put("icon", content.optString("icon"));
			setPush(remind);
			added.put(toApp(remind));
		}
		return ok().put("data", added);
	}

	/** Stars (or accounts, singers) of the type, a page of pageSize, narrowed by search. */
	private JSONObject commonStar(Request r) throws JSONException {
		JSONArray stars = data.getJSONObject("stars").optJSONArray(r.get("type"));
		if (stars == null) {
			return error("该类型没有明星");
		}
		int page = toInt(empty(r.get("pn")) ? "1" : r.get("pn"));
		if (page < 1) {
			return error("页码不正确");
		}
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < stars.length(); i++) {
			JSONObject star = stars.getJSONObject(i);
			if (star.optString("name").contains(r.get("search"))) {
				found.add(star);
			}
		}
		int size = data.optInt("pageSize", 10);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			JSONObject star = found.get(i);
			String id = star.optString("id");
			list.put(new JSONObject().put("id", id).put("name", star.optString("name")).put("title", star.optString("title"))
					.put("content", star.optString("content")).put("icon", absIcon(star.optString("icon")))
					.put("count", countText(star.optInt("count"), r.get("type"), id))
					.put("isAdd", find(r.get("uid"), r.get("type"), id) == null ? "0" : "1"));
		}
		return ok().put("data", list);
	}

	private JSONObject saveCommonStar(Request r) throws JSONException {
		String uid = r.get("uid");
		String type = r.get("type");
		JSONArray stars = data.getJSONObject("stars").optJSONArray(type);
		JSONObject star = null;
		for (int i = 0; stars != null && i < stars.length(); i++) {
			if (stars.getJSONObject(i).optString("id").equals(r.get("id"))) {
				star = stars.getJSONObject(i);
			}
		}
		if (star == null) {
			return error("没有找到该明星");
		}
		if (find(uid, type, r.get("id")) != null) {
			return error("已经添加过该提醒");
		}
		JSONObject remind = newRemind(uid, type);
		remind.put("dId", r.get("id"));
		remind.put("name", star.optString("name"));
		remind.put("title", star.optString("title"));
		remind.put("content", star.optString("content"));
		remind.put("icon", absIcon(star.optString("icon")));
		setPush(remind);
		return ok().put("data", new JSONArray().put(toApp(remind)));
	}

	private JSONObject birthdayTaInfo(Request r) throws JSONException {
		JSONObject remind = byId(r.get("uid"), r.get("id"));
		if (remind == null) {
			return error("提醒不存在");
		}
		JSONObject form = remind.optJSONObject("_form");
		return ok().put("data", form == null ? new JSONObject() : form);
	}

	/** The SMS templates of a kind whose key (relation, weatherType) is empty or the one sent. */
	private JSONObject smsMould(Request r, String kind, String key, String value) throws JSONException {
		JSONArray moulds = data.getJSONObject("smsMoulds").getJSONArray(kind);
		JSONArray list = new JSONArray();
		for (int i = 0; i < moulds.length(); i++) {
			JSONObject mould = moulds.getJSONObject(i);
			if (empty(mould.optString(key)) || mould.optString(key).equals(value)) {
				list.put(new JSONObject().put("code", mould.optString("code")).put("name", mould.optString("name"))
						.put("content", mould.optString("content").replace("{city}", r.get("city")))
						.put("likeCount", mould.optString("likeCount")));
			}
		}
		return ok().put("data", list);
	}

	private JSONObject weatherMsg(Request r) throws JSONException {
		JSONObject kind = data.getJSONObject("weatherKinds").optJSONObject(r.get("weatherType"));
		if (kind == null) {
			return error("天气类型不正确");
		}
		if (empty(r.get("city"))) {
			return error("请选择城市");
		}
		return ok().put("msg", kind.optString("msg").replace("{city}", r.get("city")));
	}

	private JSONObject jobInfo(Request r) throws JSONException {
		String job = r.get("jobName");
		String city = cityName(r.get("city"));
		if (empty(job) || empty(city)) {
			return error("请填写职位和城市");
		}
		int count = 0;
		JSONArray counts = data.getJSONArray("jobCounts");
		for (int i = 0; i < counts.length(); i++) {
			JSONObject item = counts.getJSONObject(i);
			if (city.equals(item.optString("city")) && item.optString("job").contains(job)) {
				count += item.optInt("count");
			}
		}
		return ok().put("month", String.valueOf(LocalDate.now().getMonthValue())).put("count", String.valueOf(count));
	}

	private JSONObject jobKeys() throws JSONException {
		JSONArray keys = data.getJSONArray("jobKeys");
		JSONArray list = new JSONArray();
		for (int i = 0; i < keys.length(); i++) {
			list.put(new JSONObject().put("content", keys.getString(i)));
		}
		return ok().put("data", list);
	}

	// ---------------------------------------------------------------- reminders

	/**
	 * Adds the items dId ("a;b") of the type for the uid, or changes their time when already
	 * added: {data:[{id, dId}]}. isTa 1 also reminds Ta by SMS at the item's time.
	 */
	private JSONObject saveCommonRemind(Request r) throws JSONException {
		String uid = r.get("uid");
		String type = r.get("type");
		if (empty(type) || empty(r.get("dId"))) {
			return error("缺少提醒信息");
		}
		boolean isTa = "1".equals(r.get("isTa"));
		JSONObject ta = isTa ? checkTa(uid, r.get("mobile")) : null;
		if (ta != null) {
			return ta;
		}
		JSONObject content = content(type);
		List<JSONObject> items = new ArrayList<>();
		for (String dId : r.get("dId").split(";")) {
			JSONObject item = content == null || dId.equals(type) ? null : item(type, dId);
			if (content != null && !dId.equals(type) && item == null) {
				return error("没有找到该提醒");
			}
			items.add(item);
		}
		JSONArray answer = new JSONArray();
		String[] dIds = r.get("dId").split(";");
		for (int i = 0; i < dIds.length; i++) {
			JSONObject item = items.get(i);
			JSONObject remind = find(uid, type, dIds[i]);
			if (remind == null) {
				remind = newRemind(uid, type);
				remind.put("dId", dIds[i]);
				if (item != null) {
					for (String key : new String[] {"name", "title", "content", "repeat", "date", "dateType", "time", "tCode", "identif"}) {
						if (item.has(key)) {
							remind.put(key, item.optString(key));
						}
					}
					remind.put("icon", absIcon(item.optString("icon")));
				} else if (content != null) {
					remind.put("name", content.optString("name"));
					remind.put("icon", content.optString("icon"));
					remind.put("repeat", content.optString("repeat"));
				}
				if ("9".equals(str(remind, "repeat"))) {
					setPush(remind);
				}
			}
			for (String key : new String[] {"time", "moveUpDay", "moveUpTime"}) {
				if (!empty(r.get(key))) {
					remind.put(key, r.get(key));
				}
			}
			if (isTa) {
				remind.put("isTa", "1");
				remind.put("taName", r.get("taName"));
				remind.put("taMobile", r.get("mobile"));
				remind.put("sign", r.get("sign"));
				remind.put("remindMe", empty(r.get("remindMe")) ? "1" : r.get("remindMe"));
				if (!"9".equals(str(remind, "repeat"))) {
					scheduleTa(remind, sender(uid) + "提醒你：" + str(remind, "name") + " " + str(remind, "title"), str(remind, "time"));
				}
			}
			answer.put(new JSONObject().put("id", str(remind, "id")).put("dId", dIds[i]));
		}
		return ok().put("data", answer);
	}

	private JSONObject updateCommonRemind(Request r) throws JSONException {
		JSONObject remind = byId(r.get("uid"), r.get("rId"));
		if (remind == null) {
			return error("提醒不存在");
		}
		if (!empty(r.get("time")) && !TIME.matcher(r.get("time")).matches()) {
			return error("时间不正确");
		}
		for (String key : new String[] {"time", "moveUpDay", "moveUpTime"}) {
			if (!empty(r.get(key))) {
				remind.put(key, r.get(key));
			}
		}
		if (remind.has("_sms")) {
			remind.put("_at", str(remind, "time"));
		}
		return ok();
	}

	/** Removes the reminder (found by id, else by type and dId): it is no longer pushed or synced. */
	private JSONObject deleteRemind(Request r) throws JSONException {
		String uid = r.get("uid");
		if (empty(r.get("type")) || (empty(r.get("id")) && empty(r.get("dId")))) {
			return error("缺少提醒信息");
		}
		JSONObject remind = byId(uid, r.get("id"));
		if (remind == null) {
			remind = find(uid, r.get("type"), r.get("dId"));
		}
		if (remind != null) {
			list(uid).remove(remind);
		}
		return ok();
	}

	private JSONObject saveBirthday(Request r) throws JSONException {
		String uid = r.get("uid");
		if (empty(r.get("name"))) {
			return error("名字不能为空");
		}
		if (empty(r.get("date"))) {
			return error("生日不能为空");
		}
		if (!Arrays.asList("1", "2").contains(r.get("dateType"))) {
			return error("生日类型不正确");
		}
		boolean isTa = "1".equals(r.get("isTa"));
		if (isTa) {
			JSONObject ta = checkTa(uid, r.get("mobile"));
			if (ta != null) {
				return ta;
			}
		}
		JSONObject remind;
		if (empty(r.get("id"))) {
			remind = newRemind(uid, "1003");
		} else {
			remind = byId(uid, r.get("id"));
			if (remind == null) {
				return error("提醒不存在");
			}
		}
		remind.put("name", r.get("name"));
		remind.put("sex", empty(r.get("sex")) ? "1" : r.get("sex"));
		remind.put("relation", r.get("relation"));
		remind.put("icon", r.get("icon"));
		remind.put("date", r.get("date"));
		remind.put("dateType", r.get("dateType"));
		remind.put("taMobile", r.get("mobile"));
		remind.put("isTa", isTa ? "1" : "0");
		remind.put("time", r.get("time"));
		remind.put("moveUpDay", empty(r.get("moveUpDay")) ? "0" : r.get("moveUpDay"));
		remind.put("repeat", "4");
		JSONObject mould = mould("birthday", r.get("templetCode"));
		JSONObject form = new JSONObject();
		for (String key : new String[] {"templetCode", "isSign", "sign", "blessingTime"}) {
			form.put(key, r.get(key));
		}
		form.put("templetCodeName", mould == null ? "" : mould.optString("name"));
		remind.put("_form", form);
		remind.remove("_sms");
		remind.remove("identif");
		if (isTa) {
			remind.put("identif", form.toString());
			if (mould != null) {
				String text = mould.optString("content");
				if ("1".equals(r.get("isSign")) && !empty(r.get("sign"))) {
					text += "——" + r.get("sign");
				}
				scheduleTa(remind, text, empty(r.get("blessingTime")) ? "08:00" : r.get("blessingTime"));
			}
		}
		return ok().put("id", str(remind, "id"));
	}

	/** 提醒Ta: an SMS to taMobile at date/time by repeat (0 once, 1 daily, 2 weekly, 3 monthly, 4 yearly). */
	private JSONObject saveTaRemind(Request r) throws JSONException {
		String uid = r.get("uid");
		JSONObject ta = checkTa(uid, r.get("taMobile"));
		if (ta != null) {
			return ta;
		}
		if (empty(r.get("content"))) {
			return error("提醒内容不能为空");
		}
		if (!TIME.matcher(r.get("time")).matches()) {
			return error("时间不正确");
		}
		String repeat = r.get("repeat");
		if (!repeat.matches("^[0-4]$")) {
			return error("重复类型不正确");
		}
		if (!"1".equals(repeat) && empty(r.get("date"))) {
			return error("日期不正确");
		}
		if ("0".equals(repeat) && parseDate(r.get("date")) == null) {
			return error("日期不正确");
		}
		JSONObject remind;
		if (empty(r.get("id"))) {
			remind = newRemind(uid, "1005");
		} else {
			remind = byId(uid, r.get("id"));
			if (remind == null) {
				return error("提醒不存在");
			}
		}
		remind.put("name", r.get("content"));
		remind.put("title", REPEAT_NAMES[Integer.parseInt(repeat)]);
		remind.put("content", REPEAT_NAMES[Integer.parseInt(repeat)]);
		remind.put("icon", "1005_ta.png");
		remind.put("isTa", "1");
		remind.put("taName", r.get("taName"));
		remind.put("taMobile", r.get("taMobile"));
		remind.put("remindMe", "0".equals(r.get("remindMe")) ? "0" : "1");
		remind.put("repeat", repeat);
		remind.put("date", r.get("date"));
		remind.put("dateType", empty(r.get("dateType")) ? "1" : r.get("dateType"));
		remind.put("time", r.get("time"));
		scheduleTa(remind, sender(uid) + "提醒你：" + r.get("content"), r.get("time"));
		return ok().put("id", str(remind, "id"));
	}

	private JSONObject getTaHistory(Request r) throws JSONException {
		if (!accounts.containsKey(r.get("uid"))) {
			return error("请先登录");
		}
		JSONArray list = new JSONArray();
		List<JSONObject> history = taHistory.get(r.get("uid"));
		for (int i = 0; history != null && i < history.size(); i++) {
			list.put(history.get(i));
		}
		return ok().put("data", list);
	}

	/** weatherType 0 daily (at time), 1 rain/snow, 2 warnings (isNight: also at night). */
	private JSONObject saveWeather(Request r) throws JSONException {
		String uid = r.get("uid");
		String city = r.get("city");
		if (empty(city)) {
			return error("请选择城市");
		}
		JSONObject kind = data.getJSONObject("weatherKinds").optJSONObject(r.get("weatherType"));
		if (kind == null) {
			return error("天气类型不正确");
		}
		if (!"2".equals(r.get("weatherType")) && !TIME.matcher(r.get("time")).matches()) {
			return error("请选择提醒时间");
		}
		boolean isTa = "1".equals(r.get("isTa"));
		if (isTa) {
			JSONObject ta = checkTa(uid, r.get("mobile"));
			if (ta != null) {
				return ta;
			}
		}
		JSONObject remind = subscription(uid, "1001", r.get("id"));
		if (remind == null) {
			return error("提醒不存在");
		}
		remind.put("name", city + kind.optString("name"));
		remind.put("icon", "1001.png");
		remind.put("time", r.get("time"));
		remind.put("isTa", isTa ? "1" : "0");
		remind.put("taName", r.get("name"));
		remind.put("taMobile", r.get("mobile"));
		remind.put("remindMe", "0".equals(r.get("remindMe")) ? "0" : "1");
		JSONObject form = new JSONObject();
		for (String key : new String[] {"city", "weatherType", "isNight", "time", "isTa", "name", "mobile", "templetCode", "isSign", "sign", "remindMe"}) {
			form.put(key, r.get(key));
		}
		JSONObject mould = mould("weather", r.get("templetCode"));
		form.put("templetCodeName", mould == null ? "" : mould.optString("name"));
		remind.put("_form", form);
		return ok().put("data", new JSONArray().put(subscriptionData(remind)));
	}

	private JSONObject saveJob(Request r) throws JSONException {
		String uid = r.get("uid");
		if (empty(r.get("job"))) {
			return error("职位不能为空");
		}
		if (empty(r.get("city"))) {
			return error("请选择一个城市！");
		}
		JSONObject remind = subscription(uid, "1006", r.get("id"));
		if (remind == null) {
			return error("提醒不存在");
		}
		remind.put("name", r.get("city") + "·" + r.get("job"));
		remind.put("icon", "1006.png");
		JSONObject form = new JSONObject();
		for (String key : new String[] {"job", "city", "salary", "education", "experience", "isEmail", "remindType"}) {
			form.put(key, r.get(key));
		}
		remind.put("_form", form);
		return ok().put("data", new JSONArray().put(subscriptionData(remind)));
	}

	private JSONObject saveQqZone(Request r) throws JSONException {
		String uid = r.get("uid");
		if (!r.get("qq").matches("^\\d{5,11}$")) {
			return error("QQ号不正确");
		}
		boolean isTa = "1".equals(r.get("isTa"));
		if (isTa) {
			JSONObject ta = checkTa(uid, r.get("taMobile"));
			if (ta != null) {
				return ta;
			}
		}
		JSONObject remind = null;
		for (JSONObject item : list(uid)) {
			JSONObject form = item.optJSONObject("_form");
			if ("1012".equals(str(item, "rType")) && form != null && r.get("qq").equals(form.optString("qq"))) {
				remind = item;
			}
		}
		if (remind == null) {
			remind = subscription(uid, "1012", "");
		}
		remind.put("name", "QQ空间 " + r.get("qq"));
		remind.put("icon", "1012.png");
		remind.put("isTa", isTa ? "1" : "0");
		remind.put("taName", r.get("taName"));
		remind.put("taMobile", r.get("taMobile"));
		remind.put("remindMe", "0".equals(r.get("remindMe")) ? "0" : "1");
		JSONObject form = new JSONObject();
		for (String key : new String[] {"qq", "isTa", "taMobile", "taName", "remindType", "remindMe"}) {
			form.put(key, r.get(key));
		}
		remind.put("_form", form);
		return ok().put("data", new JSONArray().put(subscriptionData(remind)));
	}

	/** 交通违章: {data:{id}}. */
	private JSONObject saveCar(Request r) throws JSONException {
		String uid = r.get("uid");
		if (empty(r.get("hphm"))) {
			return error("车牌号不能为空");
		}
		if (empty(r.get("classno"))) {
			return error("车架号不能为空");
		}
		if (empty(r.get("engineno"))) {
			return error("发动机号不能为空");
		}
		if (empty(r.get("ts"))) {
			return error("年检不能为空");
		}
		JSONObject remind = null;
		for (JSONObject item : list(uid)) {
			JSONObject form = item.optJSONObject("_form");
			if ("1007".equals(str(item, "rType")) && form != null && r.get("hphm").equals(form.optString("hphm"))) {
				remind = item;
			}
		}
		if (remind == null) {
			remind = subscription(uid, "1007", "");
		}
		remind.put("name", r.get("hphm") + " 违章提醒");
		remind.put("icon", empty(r.get("icon")) ? "1007.png" : r.get("icon"));
		JSONObject form = new JSONObject();
		for (String key : new String[] {"hphm", "classno", "engineno", "ts", "city_name", "car_type"}) {
			form.put(key, r.get(key));
		}
		remind.put("_form", form);
		return ok().put("data", new JSONObject().put("id", str(remind, "id")));
	}

	/** What a weather, job (... ) subscription was saved with, for editing it: {data:{...}}. */
	private JSONObject remindDetail(Request r, String rType) throws JSONException {
		JSONObject remind = byId(r.get("uid"), r.get("id"));
		if (remind == null || !rType.equals(str(remind, "rType"))) {
			return error("提醒不存在");
		}
		JSONObject form = remind.optJSONObject("_form");
		return ok().put("data", form == null ? toApp(remind) : form);
	}

	/**
	 * Sync up: data is a JSON array of reminders (id, dId, rType, ..., status, isDelete); each is
	 * added, changed (same id, or same rType and dId) or removed (status 2 or isDelete 1).
	 * Answers {data:[{id, dId}]}.
	 */
	private JSONObject uploadData(Request r) throws JSONException {
		String uid = r.get("uid");
		JSONArray reminds;
		try {
			reminds = new JSONArray(r.get("data"));
		} catch (JSONException e) {
			return error("数据格式不正确");
		}
		JSONArray answer = new JSONArray();
		for (int i = 0; i < reminds.length(); i++) {
			JSONObject sent = reminds.optJSONObject(i);
			if (sent == null || empty(str(sent, "rType"))) {
				return error("数据格式不正确");
			}
			JSONObject remind = byId(uid, str(sent, "id"));
			if (remind == null && !empty(str(sent, "dId"))) {
				remind = find(uid, str(sent, "rType"), str(sent, "dId"));
			}
			boolean delete = "2".equals(str(sent, "status")) || "1".equals(str(sent, "isDelete"));
			if (delete) {
				if (remind != null) {
					list(uid).remove(remind);
				}
				answer.put(new JSONObject().put("id", remind == null ? str(sent, "id") : str(remind, "id")).put("dId", str(sent, "dId")));
				continue;
			}
			if (remind == null) {
				remind = newRemind(uid, str(sent, "rType"));
			}
			for (Iterator<String> keys = sent.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!Arrays.asList("id", "uid", "status", "isDelete").contains(key) && !sent.isNull(key)) {
					remind.put(key, sent.get(key));
				}
			}
			answer.put(new JSONObject().put("id", str(remind, "id")).put("dId", str(sent, "dId")));
		}
		return ok().put("data", answer);
	}

	/** Sync down: the reminders of the uid whose id is not among ids ("a;b"), for the uid itself. */
	private JSONObject downloadData(Request r) throws JSONException {
		Set<String> ids = new HashSet<>(Arrays.asList(r.get("ids").split(";")));
		JSONArray list = new JSONArray();
		for (JSONObject remind : list(r.get("uid"))) {
			if (!ids.contains(str(remind, "id")) && !"0".equals(str(remind, "remindMe"))) {
				list.put(toApp(remind));
			}
		}
		return ok().put("data", list);
	}

	private JSONObject upload(Request r) throws JSONException {
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0) {
			return error("没有上传图片");
		}
		String name = "avatar" + (uploads.size() + 1) + ".jpg";
		uploads.put(name, file);
		return ok().put("url", data.optString("picPre") + "upload/" + name);
	}

	// ---------------------------------------------------------------- Ta

	/** null when Ta can be reminded: a right mobile and a 云币 left; else the error answer. */
	private JSONObject checkTa(String uid, String mobile) throws JSONException {
		if (!isMobile(mobile)) {
			return error("要提醒人的手机号不正确");
		}
		if (coins(uid) < 1) {
			return error("云币不足，无法提醒Ta");
		}
		return null;
	}

	private String sender(String uid) {
		JSONObject user = accounts.get(uid);
		return user == null || empty(user.optString("name")) ? "你的朋友" : user.optString("name");
	}

	private void scheduleTa(JSONObject remind, String text, String at) throws JSONException {
		remind.put("_sms", text);
		remind.put("_at", at);
		remind.put("_since", LocalDateTime.now().format(MINUTE));
		remind.remove("_last");
	}

	/** Sends the messages to Ta that have come due since they were set (or last sent). */
	private void sendDueTaSms() {
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		for (List<JSONObject> list : reminds.values()) {
			for (JSONObject remind : list) {
				if (!remind.has("_sms") || !TIME.matcher(str(remind, "_at")).matches()) {
					continue;
				}
				LocalDateTime since = LocalDateTime.parse(remind.has("_last") ? str(remind, "_last") : str(remind, "_since"), MINUTE);
				String[] hm = str(remind, "_at").split(":");
				LocalTime at = LocalTime.of(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
				LocalDate day = since.toLocalDate().isBefore(now.toLocalDate().minusDays(400)) ? now.toLocalDate().minusDays(400) : since.toLocalDate();
				for (; !day.isAfter(now.toLocalDate()); day = day.plusDays(1)) {
					LocalDateTime time = day.atTime(at);
					if (time.isAfter(since) && !time.isAfter(now) && isDay(remind, day)) {
						sendTa(remind, time);
					}
				}
			}
		}
	}

	/** Whether the reminder falls on the (solar) day by its repeat and date; lunar dates are not worked out. */
	private static boolean isDay(JSONObject remind, LocalDate day) {
		String date = str(remind, "date").trim();
		if ("2".equals(str(remind, "dateType"))) {
			return false;
		}
		switch (str(remind, "repeat")) {
		case "0":
		case "5":
			return Arrays.asList(date.split("\\s+")).contains(day.toString());
		case "1":
			return true;
		case "2":
			return Arrays.asList(date.split("\\s+")).contains(String.valueOf(day.getDayOfWeek().getValue()));
		case "3":
			String[] parts = date.split("-");
			return parts[parts.length - 1].matches("\\d{1,2}") && Integer.parseInt(parts[parts.length - 1]) == day.getDayOfMonth();
		case "4":
			return date.endsWith(day.toString().substring(5));
		default:
			return false;
		}
	}

	private void sendTa(JSONObject remind, LocalDateTime time) {
		String uid = str(remind, "uid");
		boolean paid = coins(uid) > 0;
		if (paid) {
			coins.put(uid, coins(uid) - 1);
			send(str(remind, "taMobile"), str(remind, "_sms"));
		}
		JSONObject history = new JSONObject();
		put(history, "id", String.valueOf(++lastId));
		put(history, "wayType", 1);
		put(history, "rType", str(remind, "rType"));
		put(history, "name", str(remind, "name"));
		put(history, "title", str(remind, "taName"));
		put(history, "content", str(remind, "_sms"));
		put(history, "icon", str(remind, "icon"));
		put(history, "ts", time.format(MINUTE));
		put(history, "rTs", time.format(MINUTE));
		put(history, "defer", paid ? "已准时提醒" : "未提醒成功");
		put(history, "detContent", paid ? "已发短信给" + str(remind, "taName") + " " + str(remind, "taMobile") : "云币不足，短信没有发出");
		List<JSONObject> list = taHistory.get(uid);
		if (list == null) {
			list = new ArrayList<>();
			taHistory.put(uid, list);
		}
		list.add(0, history);
		put(remind, "_last", time.format(MINUTE));
	}

	private void send(String to, String text) {
		sms.add(to + ": " + text);
		System.out.println("[StubServer] " + (isEmail(to) ? "mail" : "SMS") + " to " + to + ": " + text);
	}

	// ---------------------------------------------------------------- helpers

	private List<JSONObject> list(String uid) {
		List<JSONObject> list = reminds.get(uid);
		if (list == null) {
			list = new ArrayList<>();
			reminds.put(uid, list);
		}
		return list;
	}

	/** A new reminder of the uid with its own id. */
	private JSONObject newRemind(String uid, String rType) throws JSONException {
		JSONObject remind = new JSONObject();
		remind.put("id", String.valueOf(++lastId));
		remind.put("uid", uid);
		remind.put("rType", rType);
		remind.put("wayType", "2");
		remind.put("billstatus", "1");
		remind.put("addedDate", LocalDateTime.now().format(SECOND));
		list(uid).add(remind);
		return remind;
	}

	/** The reminder of a subscription by id, or a new one when id is empty; null for an unknown id. */
	private JSONObject subscription(String uid, String rType, String id) throws JSONException {
		if (!empty(id)) {
			JSONObject remind = byId(uid, id);
			return remind != null && rType.equals(str(remind, "rType")) ? remind : null;
		}
		JSONObject remind = newRemind(uid, rType);
		setPush(remind);
		return remind;
	}

	private static JSONObject subscriptionData(JSONObject remind) throws JSONException {
		return new JSONObject().put("id", str(remind, "id")).put("name", str(remind, "name")).put("icon", str(remind, "icon"));
	}

	/** Pushed by the server: wayType 1, repeat 9, already in sync. */
	private static void setPush(JSONObject remind) throws JSONException {
		remind.put("wayType", "1");
		remind.put("repeat", "9");
		remind.put("isSynch", "1");
	}

	private JSONObject byId(String uid, String id) {
		if (empty(id)) {
			return null;
		}
		for (JSONObject remind : list(uid)) {
			if (id.equals(str(remind, "id"))) {
				return remind;
			}
		}
		return null;
	}

	private JSONObject find(String uid, String rType, String dId) {
		for (JSONObject remind : list(uid)) {
			if (rType.equals(str(remind, "rType")) && dId.equals(str(remind, "dId"))) {
				return remind;
			}
		}
		return null;
	}

	/** The base count of the data file plus the users who added it now, e.g. "12035人添加". */
	private String countText(int base, String rType, String dId) {
		int count = base;
		for (List<JSONObject> list : reminds.values()) {
			for (JSONObject remind : list) {
				if (rType.equals(str(remind, "rType")) && dId.equals(str(remind, "dId"))) {
					count++;
				}
			}
		}
		return count + "人添加";
	}

	/** An item of a list as the app reads it (icon relative to picPre). */
	private JSONObject listItem(String rType, JSONObject item, String uid) throws JSONException {
		JSONObject answer = copy(item);
		answer.remove("detail");
		answer.put("rType", rType);
		answer.put("count", countText(item.optInt("count"), rType, item.optString("id")));
		answer.put("isAdd", find(uid, rType, item.optString("id")) == null ? "0" : "1");
		return answer;
	}

	private JSONObject content(String rType) {
		return data.optJSONObject("content") == null ? null : data.optJSONObject("content").optJSONObject(rType);
	}

	private JSONObject item(String rType, String id) throws JSONException {
		JSONObject content = content(rType);
		JSONArray items = content == null ? null : content.optJSONArray("data");
		for (int i = 0; items != null && i < items.length(); i++) {
			if (id.equals(items.getJSONObject(i).optString("id"))) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** {rType, id} of an item id of any list, or null. */
	private String[] findItem(String id) throws JSONException {
		JSONObject contents = data.getJSONObject("content");
		for (Iterator<String> keys = contents.keys(); keys.hasNext();) {
			String rType = keys.next();
			if (item(rType, id) != null) {
				return new String[] {rType, id};
			}
		}
		return null;
	}

	private JSONObject mould(String kind, String code) throws JSONException {
		JSONArray moulds = data.getJSONObject("smsMoulds").getJSONArray(kind);
		for (int i = 0; i < moulds.length(); i++) {
			if (moulds.getJSONObject(i).optString("code").equals(code)) {
				return moulds.getJSONObject(i);
			}
		}
		return null;
	}

	/** Icons of the data file are relative to picPre; where the app does not add it, the server does. */
	private String absIcon(String icon) {
		return icon.startsWith("http") || icon.isEmpty() ? icon : data.optString("picPre") + icon;
	}

	/** "北京市" and "北京" are the same city. */
	private static String cityName(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** The reminder without the server's own keys ("_..."). */
	private static JSONObject toApp(JSONObject remind) throws JSONException {
		JSONObject answer = new JSONObject();
		for (Iterator<String> keys = remind.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.startsWith("_")) {
				answer.put(key, remind.get(key));
			}
		}
		return answer;
	}

	private static JSONObject copy(JSONObject object) {
		try {
			return new JSONObject(object.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value as text, "" when absent or null. */
	private static String str(JSONObject object, String key) {
		Object value = object.opt(key);
		return value == null || JSONObject.NULL.equals(value) ? "" : value.toString();
	}

	private static LocalDate parseDate(String date) {
		try {
			return date.matches("^\\d{4}-\\d{2}-\\d{2}$") ? LocalDate.parse(date) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int toInt(String s) {
		return s.matches("^\\d{1,6}$") ? Integer.parseInt(s) : -1;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	private static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("ret", 0);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("ret", 1).put("error", message);
	}
}
