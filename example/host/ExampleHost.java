/*
 * The example: it plays the engine host's part for the platform plug-in, which this project does not
 * rebuild. It starts the JGG server stand-in, hands GameEngine a runtime proxy that prints what reaches
 * the game, creates MarketJGG on the main thread, calls LP_Init, then each `METHOD JSON` line of the
 * calls file (-Dcalls=FILE, default example/calls.txt). Between calls it runs the main looper and the
 * background tasks, prints the URLs sent to the browser, and plays the WebView for each SDK page.
 * Run: mvn -q test -Dtest=ExampleHost [-Dcalls=FILE]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bravivio.androidsdk.WebViewActivity;

import eldetia.game.Market.GameEngine;
import eldetia.game.Market.MarketJGG;
import eldetia.game.Market.RuntimeProxy;

import jggserver.JGGServerStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	/** The engine's runtime: prints and keeps each game callback, and answers each platform call. */
	public static class HostProxy implements RuntimeProxy {
		public final List<String> toGame = new ArrayList<>();
		public final List<JSONObject> requests = new ArrayList<>();

		/** The platform's reply to a proxy call. */
		protected JSONObject reply(String call, JSONObject param) throws JSONException {
			JSONObject reply = new JSONObject().put("status", "0").put("msg", call + " got " + param);
			if (call.equals("GetFriendsList")) {
				reply.put("friends", new JSONArray().put(new JSONObject().put("userId", "7").put("nickname", "Aster")));
			}
			return reply;
		}

		private void answer(String call, JSONObject param, ValueCallback<JSONObject> callback) {
			requests.add(param);
			try {
				callback.onReceiveValue(reply(call, param));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void OpenBBS(JSONObject param, ValueCallback<JSONObject> callback) {
			answer("OpenBBS", param, callback);
		}

		@Override
		public void Share(JSONObject param, ValueCallback<JSONObject> callback) {
			answer("Share", param, callback);
		}

		@Override
		public void GetFriendsList(JSONObject param, ValueCallback<JSONObject> callback) {
			answer("GetFriendsList", param, callback);
		}

		@Override
		public void SendMessageToPlatform(JSONObject param, ValueCallback<JSONObject> callback) {
			answer("SendMessageToPlatform", param, callback);
		}

		@Override
		public void PushIcon(JSONObject param, ValueCallback<JSONObject> callback) {
			answer("PushIcon", param, callback);
		}

		@Override
		public void callGame(String callbackName, String value) {
			System.out.println("  game <- " + callbackName + " " + value);
			toGame.add(callbackName + " " + value);
		}
	}

	/** Runs the main looper and the background tasks until both are quiet. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
		}
	}

	/**
	 * Settles, then plays the browser and the WebView for each Activity the SDK started from the game's
	 * Activity: an SDK page is fetched from the server and its jggsdk: redirect handed to the page's
	 * WebViewClient. Returns the URLs sent to the browser.
	 */
	public static List<String> runHost(Activity game) throws Exception {
		List<String> browsed = new ArrayList<>();
		settle();
		for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; settle()) {
			if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
				System.out.println("  browser <- " + intent.getDataString());
				browsed.add(intent.getDataString());
				continue;
			}
			WebView page = (WebView) shadowOf(Robolectric.buildActivity(WebViewActivity.class, intent).create().get()).getContentView();
			HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
			connection.setInstanceFollowRedirects(false);
			String location = connection.getHeaderField("Location");
			System.out.println("  page answered " + connection.getResponseCode());
			if (location != null) {
				shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location);
			}
		}
		return browsed;
	}

	@Test
	public void run() throws Exception {
		JGGServerStandIn.start();
		GameEngine.getInstance().setRuntimeProxy(new HostProxy());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MarketJGG market = new MarketJGG();
		System.out.println("> LP_Init");
		market.LP_Init(game);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] call = line.trim().split("\\s+", 2);
			System.out.println("> " + line.trim());
			Object result = MarketJGG.class.getMethod(call[0], String.class).invoke(market, call.length > 1 ? call[1] : "{}");
			if (result != null) {
				System.out.println("  returned " + result);
			}
			runHost(game);
		}
	}
}
