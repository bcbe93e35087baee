/*
 * Drives MarketJGG as the engine host would. setUp starts JGGServerStandIn, installs a HostProxy
 * on GameEngine, builds an Activity and calls LP_Init, so every test starts with one
 * LP_InitCallback already recorded. Each test calls an LP_ method and lets ExampleHost run tasks,
 * pages and browser intents. It then parses the value of the last callback the proxy recorded as
 * JSON. HostProxy answers proxy calls synchronously, so the BBS, share, friends, message and
 * desktop tests assert without settling.
 */
package eldetia.game.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

import com.bravivio.androidsdk.Environment;
import com.bravivio.androidsdk.JGGSDK;

import host.ExampleHost;
import host.ExampleHost.HostProxy;

import jggserver.JGGServerStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketJGGTest {
	/**
	 * Recharge request for LP_CZ, with empty imageUrl and callbackUrl.
	 */
	private static final String CZ = "{\"itemId\":\"gems\",\"itemName\":\"Gems\",\"unitPrice\":6,\"quantity\":2,"
			+ "\"imageUrl\":\"\",\"description\":\"d\",\"callbackUrl\":\"\"}";
	/**
	 * Share request in the game's field names; the share test expects them renamed to gameUrl,
	 * gameName, gameIcon and desc on the way to the proxy.
	 */
	private static final String SHARE = "{\"link\":\"https://game.example\",\"title\":\"T\",\"imgsrc\":\"i.png\",\"desc\":\"D\"}";
	/**
	 * Desktop request with no orientation, so the default applies unless a test adds one.
	 */
	private static final String DESKTOP = "{\"pageUrl\":\"https://game.example\",\"title\":\"T\",\"imageUrl\":\"i.png\"}";
	/**
	 * Not final, because one test swaps in another HostProxy and must then also hand the new one
	 * to GameEngine.
	 */
	private HostProxy proxy = new HostProxy();
	private Activity game;
	private MarketJGG market;

	@Before
	public void setUp() throws Exception {
		JGGServerStandIn.start();
		GameEngine.getInstance().setRuntimeProxy(proxy);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		market = new MarketJGG();
		market.LP_Init(game);
	}

	/** The value of the last callback that reached the game, which must be {@code callbackName}. */
	private JSONObject reached(String callbackName) throws JSONException {
		// Entries are stored as "name value". Splitting only at the first space keeps spaces
		// inside the JSON, so "LP_LoginCallback {...}" yields the name and the whole object.
		String[] last = proxy.toGame.get(proxy.toGame.size() - 1).split(" ", 2);
		assertEquals(callbackName, last[0]);
		return new JSONObject(last[1]);
	}

	private JSONObject login() throws Exception {
		// runHost plays the login page and its jggsdk: redirect, after which the login callback is
		// read.
		market.LP_Login("{}");
		ExampleHost.runHost(game);
		return reached("LP_LoginCallback");
	}

	@Test
	public void initReportsSuccessAndKeepsTheFirstIds() {
		assertEquals(List.of("LP_InitCallback 0"), proxy.toGame);
		// A second init with other ids is ignored: the game and attribution ids from setUp stay.
		JGGSDK.init("other", "9", Environment.SANDBOX);
		assertEquals("YOUR_JGG_APP_ID", JGGSDK.gameId);
		assertEquals("4", JGGSDK.attributionId);
	}

	@Test
	public void loginKeepsTheStoredUserUntilLogout() throws Exception {
		JSONObject first = login();
		assertTrue(first.getBoolean("isQuickSignUp"));
		assertEquals("YOUR_JGG_APP_ID", first.getString("gameId"));
		// phone_info carries the device model.
		assertEquals(Build.MODEL, first.getString("phone_info"));
		// A second login without logout returns the same user, because the stored session is
		// reused.
		assertEquals(first.getString("userId"), login().getString("userId"));
		market.LP_Logout("{}");
		assertEquals("{}", reached("LP_onLogoutCallback").toString());
		// After LP_Logout the next login yields a different user.
		assertNotEquals(first.getString("userId"), login().getString("userId"));
	}

	@Test
	public void failedLoginReportsMinusOne() throws Exception {
		// The wrapped context reports a package that is not installed, so the version check fails
		// with status 0 and the login reports result -1 with no page opened.
		market.LP_Init(new ContextWrapper(game) {
			@Override
			public String getPackageName() {
				return "no.such.app";
			}
		});
		market.LP_Login("{}");
		ExampleHost.settle();
		assertEquals(-1, reached("LP_LoginCallback").getInt("result"));
	}

	@Test
	public void loginOpensTheUpdateAndFinishesWhenRequired() throws Exception {
		// A minimum version above any install forces the update path; finally resets it to 0 so
		// the other tests log in normally.
		JGGServerStandIn.setMinVersionCode(Integer.MAX_VALUE);
		try {
			market.LP_Login("{}");
			// The update APK goes to the browser, the game Activity finishes, and only the init
			// callback ever reaches the game.
			assertEquals(List.of("https://web-prod-cdn.example/download/YOUR_JGG_APP_ID.apk"), ExampleHost.runHost(game));
			assertTrue(game.isFinishing());
			assertEquals(List.of("LP_InitCallback 0"), proxy.toGame);
		} finally {
			JGGServerStandIn.setMinVersionCode(0);
		}
	}

	@Test
	public void rechargeReportsTheTransactionStatus() throws Exception {
		// The first purchase is left alone, so its status comes back unpaid.
		market.LP_CZ(CZ);
		ExampleHost.runHost(game);
		assertEquals("unpaid", reached("LP_onCZCallback").getString("status"));

		// For the second purchase, settle alone leaves the purchase page's intent pending; peek
		// reads its uri without consuming it, so runHost can still play the page.
		market.LP_CZ(CZ);
		ExampleHost.settle();
		String uri = shadowOf(game).peekNextStartedActivity().getStringExtra("uri");
		String transactionId = Uri.parse(uri).getQueryParameter("transactionId");
		// The transaction is marked paid on the server before the page is played, so the callback
		// reports paid for that same id.
		JGGServerStandIn.setTransactionStatus(transactionId, "paid");
		ExampleHost.runHost(game);
		JSONObject result = reached("LP_onCZCallback");
		assertEquals(transactionId, result.getString("transactionId"));
		assertEquals("paid", result.getString("status"));
	}

	@Test
	public void feedbackOpensSupportWithGameAndToken() throws Exception {
		// The support URL must carry the access token of the session that login just stored.
		String token = login().getString("accessToken");
		market.LP_enterFeedback("{}");
		assertEquals(List.of("https://web-prod-cdn.example/game-support/?gameId=YOUR_JGG_APP_ID&accessToken=" + token),
				ExampleHost.runHost(game));
	}

	@Test
	public void bbsPassesTheRequestAndReportsTheReply() throws Exception {
		// The game's JSON goes to OpenBBS unchanged, and the reply's status 0 becomes result 0
		// while its msg becomes desc.
		market.LP_enterBBS("{\"board\":\"news\"}");
		assertEquals("news", proxy.requests.get(0).getString("board"));
		JSONObject result = reached("LP_EnterBBSCallback");
		assertEquals(0, result.getInt("result"));
		assertEquals("OpenBBS got {\"board\":\"news\"}", result.getString("desc"));
	}

	@Test
	public void shareSendsTheGameAndReportsTheReply() throws Exception {
		market.LP_enterShareAndFeed(SHARE);
		JSONObject request = proxy.requests.get(0);
		assertEquals("https://game.example", request.getString("gameUrl"));
		assertEquals("T", request.getString("gameName"));
		assertEquals("i.png", request.getString("gameIcon"));
		assertEquals("D", request.getString("desc"));
		assertEquals(0, reached("LP_ShareAndFeedCallback").getInt("code"));
	}

	@Test
	public void friendsCarryTheLoggedInUser() throws Exception {
		String userId = login().getString("userId");
		// The friends request gains the stored userId and the game id before it reaches the proxy.
		market.LP_getGameFriends("{\"appid\":\"YOUR_JGG_APP_ID\"}");
		assertEquals(userId, proxy.requests.get(0).getString("userId"));
		assertEquals("YOUR_JGG_APP_ID", proxy.requests.get(0).getString("gameId"));
		JSONObject result = reached("LP_onGetGameFriendsCallback");
		assertEquals(0, result.getInt("result"));
		// The reply's friends array reaches the game as a JSON string in friendslist, so it is
		// parsed a second time here.
		assertEquals("Aster", new JSONArray(result.getString("friendslist")).getJSONObject(0).getString("nickname"));
	}

	@Test
	public void messageReplyReachesTheGameUnchanged() throws Exception {
		// The reply's msg passes through to the game unchanged.
		market.LP_sendMessageToPlatform("{\"event\":\"levelUp\"}");
		assertEquals("levelUp", proxy.requests.get(0).getString("event"));
		assertEquals("SendMessageToPlatform got {\"event\":\"levelUp\"}", reached("LP_SendMessageToPlatformCallback").getString("msg"));
	}

	@Test
	public void sendToDesktopDefaultsToLandscape() throws Exception {
		assertEquals(0, market.LP_canSendToDesktop("{}"));
		// The first request lacks orientation and gets landscape, while the second sets portrait
		// explicitly and keeps it.
		market.LP_sendToDesktop(DESKTOP);
		market.LP_sendToDesktop(DESKTOP.replace("}", ",\"orientation\":\"portrait\"}"));
		assertEquals("landscape", proxy.requests.get(0).getString("orientation"));
		assertEquals("portrait", proxy.requests.get(1).getString("orientation"));
		// isFullScreen is added as true to the request sent to the proxy.
		assertTrue(proxy.requests.get(0).getBoolean("isFullScreen"));
		assertEquals(0, reached("LP_onSendToDesktopCallback").getInt("result"));
	}

	@Test
	public void replyWithoutMsgReportsMinusOneAndTheError() throws Exception {
		// This reply carries only status and no msg, so each of the four calls should report -1
		// with a desc mentioning msg.
		proxy = new HostProxy() {
			@Override
			protected JSONObject reply(String call, JSONObject param) throws JSONException {
				return new JSONObject().put("status", "0");
			}
		};
		GameEngine.getInstance().setRuntimeProxy(proxy);
		market.LP_enterBBS("{}");
		market.LP_enterShareAndFeed(SHARE);
		market.LP_getGameFriends("{\"appid\":\"YOUR_JGG_APP_ID\"}");
		market.LP_sendToDesktop(DESKTOP);
		assertEquals(4, proxy.toGame.size());
		for (String callback : proxy.toGame) {
			JSONObject result = new JSONObject(callback.split(" ", 2)[1]);
			// The share callback names its status field code; the other three name it result.
			assertEquals(-1, result.getInt(callback.startsWith("LP_ShareAndFeedCallback") ? "code" : "result"));
			assertTrue(result.getString("desc"), result.getString("desc").contains("msg"));
		}
	}
}
