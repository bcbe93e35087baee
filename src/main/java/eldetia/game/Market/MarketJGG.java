/*
 * Routes game requests, each a JSON string, either to the JGG SDK (init, login, logout, purchase
 * with server verification, customer support) or to the engine runtime proxy (BBS, sharing,
 * friends, desktop icon, platform messages). Each proxy method parses the param, builds a request
 * object, and in the proxy's ValueCallback turns the reply's "status" and "msg" into a result
 * object for the matching LayaPlatformCallback method. A successful login stores the user id in
 * mUserId, which LP_getGameFriends later sends, so friends are only meaningful after login.
 * LP_Init must run first because it initializes the SDK and stores the context that the login,
 * logout, purchase and support calls pass.
 */
package eldetia.game.Market;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.ValueCallback;

import com.bravivio.androidsdk.Environment;
import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.PaymentItem;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.Session;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.networking.results.JGGError;

import eldetia.game.PlatformInterface.LayaPlatformCallback;
import eldetia.game.PlatformInterface.LayaPlatformInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the EldeTia platform interface to JGGSDK and to the engine runtime proxy. Each request
 * arrives as a JSON string, and each result goes back to the game as a JSON string through
 * LayaPlatformCallback.
 */
public class MarketJGG implements LayaPlatformInterface {
	/**
	 * Assigned only in LP_Init and null before it, so every SDK call that passes it depends on
	 * LP_Init having run.
	 */
	private Context context;
	private final String TAG = "MarketTest";
	public Handler m_Handler = new Handler();
	/**
	 * Empty until a login succeeds, then the JGG user id; LP_getGameFriends sends whatever value
	 * it holds at call time.
	 */
	public String mUserId = "";
	
	@Override
	public void LP_Init(final Context con) {
		Log.d(TAG, ">>>>>>>>>>>>>>>>MarketLaya init ok");
		context = con;
		// Init is called synchronously, and the game gets LP_InitCallback(0) immediately
		// afterwards without waiting on any SDK result.
		JGGSDK.init("YOUR_JGG_APP_ID", "4", Environment.PRODUCTION);
		LayaPlatformCallback.GetInstance().LP_InitCallback(0);
	}

	@Override
	public void LP_EnterPlatform(String param) {
	}

	@Override
	public void LP_LeavePlatform(String param) {
	}

	@Override
	public void LP_SwitchUser(String param) {

	}

	@Override
	public void LP_Login(String param) {
		Log.d(TAG, ">>>>>>>>>>>>> plugin LP_Login param = " + param);
		// The first listener receives the Session on success and the second receives a JGGError;
		// each of them answers through LP_LoginCallback.
		JGGSDK.login(new ResultListener<Session>() {
			@Override
			public void callback(Session session) {
				// The id is stored before the JSON is built, so it is kept even if building the
				// reply fails.
				mUserId = session.userId;
				Log.d(TAG, "callback: " + session.debugString());
				JSONObject data = new JSONObject();
				// If any put throws, the catch only prints the stack trace and the game receives
				// no login reply at all.
				try {
					data.put("accessToken", session.accessToken);
					data.put("createdAt", session.createdAt);
					data.put("expireAt", session.expireAt);
					data.put("gameId", session.gameId);
					data.put("nickname", session.nickname);
					data.put("userId", session.userId);
					data.put("isQuickSignUp", session.isQuickSignUp);
					// The device model from Build.MODEL goes along with the session fields.
					data.put("phone_info", getSystemModel());
					LayaPlatformCallback.GetInstance().LP_LoginCallback(data.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ResultListener<JGGError>() {
			@Override
			public void callback(JGGError jggError) {
				Log.d(TAG, "callback: " + jggError.debugString());
				JSONObject msgObject = new JSONObject();
				try {
					// Failure replies carry result -1 and the SDK message, while success replies
					// have no result key, so the game can tell the two cases apart by that key.
					msgObject.put("result", -1);
					msgObject.put("desc", jggError.message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent outside the try, so the game still gets a reply even when a put failed and
				// the object is only partly filled.
				LayaPlatformCallback.GetInstance().LP_LoginCallback(msgObject.toString());
			}
		}, context);
	}

	@Override
	public void LP_Logout(String param) {
		// The reply is an empty object "{}" and is sent right after the logout call, without
		// waiting for any SDK result.
		JGGSDK.logout(context);
		JSONObject data = new JSONObject();
		LayaPlatformCallback.GetInstance().LP_onLogoutCallback(data.toString());
	}

	@Override
	public void LP_RefreshToken(String param) {

	}

	@Override
	public void LP_getUserInfo(String param) {
	}

	@Override
	public String LP_getMarketValue(String string) {
		return null;
	}

	@Override
	public void LP_setMarketValue(String key, String value) {

	}

	@Override
	public void LP_setCZInfo(String param) {

	}

	@Override
	public void LP_CZ(String param) {
		Log.d(TAG, ">>>>>>>>>>>>> plugin LP_Recharge param = " + param);
		String itemId = "";
		String itemName = "";
		// These defaults stay in place for every field the parse below does not reach: unparsable
		// JSON gives an item with an empty id, unit price 1 and quantity 1.
		int price = 1;
		int count = 1;
		String itemIcon = "";
		String callbackUrl = "";
		String description = "";
		try {
			// Keys are read in this order and the first missing one stops parsing. For example, a
			// param without "imageUrl" keeps itemId, itemName, unitPrice and quantity, while icon,
			// description and callbackUrl stay empty.
			JSONObject jsonObject = new JSONObject(param);
			itemId = jsonObject.getString("itemId");
			itemName = jsonObject.getString("itemName");
			price = jsonObject.getInt("unitPrice");
			count = jsonObject.getInt("quantity");
			itemIcon = jsonObject.getString("imageUrl");
			description = jsonObject.getString("description");
			callbackUrl = jsonObject.getString("callbackUrl");
		} catch (Exception e) {
			// missing fields keep the values read so far and the defaults for the rest
		}
		// 下单，设置好需要充值的内容
		PurchaseRequest request = new PurchaseRequest();
		
		request.callbackUrl = callbackUrl;
		// Each request carries exactly one product: price is the unit price and count the quantity
		// taken from the param.
		PaymentItem product = new PaymentItem(itemId, itemName, price, count, itemIcon, description);
		request.products.add(product);
		// The game hears nothing about the purchase itself; only the verification result reaches
		// it, through LP_onCZCallback.
		JGGSDK.makePurchase(request, new ResultListener<PurchaseResult>() {
			@Override
			public void callback(PurchaseResult payResult) {
				// 验证充值结果
				verifyPurchase(payResult.transactionId);
			}

			private void verifyPurchase(String transactionId) {
				// 用户充值完毕，校验订单有效性
				if (transactionId == null || transactionId.isEmpty()) {
					return;
				}
				JGGSDK.verifyPurchase(transactionId, new ResultListener<TransactionStatus>() {
					@Override
					public void callback(TransactionStatus result) {
						JSONObject msgObject = new JSONObject();
						try {
							// The reply holds the verified transaction id and the SDK status, sent
							// even if a put failed, because the callback follows the try.
							msgObject.put("transactionId", result.transactionId);
							msgObject.put("status", result.status);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LayaPlatformCallback.GetInstance().LP_onCZCallback(msgObject.toString());
					}
				}, new ResultListener<JGGError>() {
					@Override
					public void callback(JGGError jggError) {
					}
				});
			}
		}, new ResultListener<JGGError>() {
			@Override
			public void callback(JGGError jggError) {
			}
		}, this.context);
	}

	@Override
	public void LP_buyProps(String param) {

	}

	@Override
	public void LP_enterBBS(String param) {
		Log.d(TAG, ">>>>>>>LP_enterBBS param =" + param);
		
		try {
			JSONObject jsonData = new JSONObject(param);
			// The parsed param is forwarded to OpenBBS unchanged; the answer arrives
			// asynchronously in onReceiveValue.
			GameEngine.getInstance().getRuntimeProxy().OpenBBS(jsonData, new ValueCallback<JSONObject>() {
				@Override
				public void onReceiveValue(JSONObject receiveValue) {
					Log.d(TAG, ">>>>>>>LP_enterBBS onReceiveValue value=" + receiveValue.toString());
					try {
						// The proxy reports status as a string, e.g. "0", which becomes the int
						// result. Only JSONException is handled below, and a non-numeric status
						// makes parseInt throw NumberFormatException instead.
						int value = Integer.parseInt(receiveValue.getString("status"));
						String msg = receiveValue.getString("msg");
						JSONObject msgObject = new JSONObject();
						msgObject.put("result", value);
						msgObject.put("desc", msg);
						LayaPlatformCallback.GetInstance().LP_EnterBBSCallback(msgObject.toString());
					} catch (JSONException e) {
						// A reply missing "status" or "msg" still answers the game, with result -1
						// and the exception text as desc.
						Log.d(TAG, ">>>>>>>LP_enterBBS error=" + e);
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("result", -1);
							msgObject.put("desc", e.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						LayaPlatformCallback.GetInstance().LP_EnterBBSCallback(msgObject.toString());
					}
				}
			});
		} catch (JSONException e1) {
			// If the param is not valid JSON, OpenBBS is never called and the game receives no
			// callback.
			e1.printStackTrace();
		}
	}

	@Override
	public void LP_openTopicCircle(String param) {

	}

	@Override
	public void LP_getAvailableLoginType(String param) {
	}

	@Override
	public void LP_enterFeedback(String param) {
		// 游戏客服
		JGGSDK.showCustomerSupport(context);
	}

	@Override
	public void LP_enterInvite(String param) {

	}

	@Override
	public void LP_enterAccountMgr(String param) {

	}

	@Override
	public void LP_onResume(Context con) {

	}

	@Override
	public void LP_onPause(String param) {

	}

	@Override
	public void LP_onRestart(Context con) {

	}

	@Override
	public void LP_onStop(Context con) {

	}

	@Override
	public void LP_onCreate(Context con) {
	}

	@Override
	public void LP_OnDestroy() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	@Override
	public void onNewIntent(Intent newIntent) {

	}

	@Override
	public void LP_onGameEvent(String param) {

	}

	@Override
	public Boolean LP_onExit(String param) {
		return null;
	}

	@Override
	public void LP_enterShareAndFeed(String param) {
		Log.d(TAG, "LP_enterShareAndFeed jsonParam = " + param);
		try {
			// Game keys are renamed for the proxy: link to gameUrl, title to gameName, imgsrc to
			// gameIcon. Any missing key throws before Share is called, so no callback follows.
			JSONObject jsonData = new JSONObject(param);
			JSONObject msgObject = new JSONObject();
			msgObject.put("gameUrl", jsonData.getString("link"));
			msgObject.put("gameName", jsonData.getString("title"));
			msgObject.put("gameIcon", jsonData.getString("imgsrc"));
			msgObject.put("isFullScreen", true);
			msgObject.put("desc", jsonData.getString("desc"));
			GameEngine.getInstance().getRuntimeProxy().Share(msgObject, new ValueCallback<JSONObject>() {
				@Override
				public void onReceiveValue(JSONObject receiveValue) {
					Log.d(TAG, "LP_enterShareAndFeed receiveValue = " + receiveValue);
					try {
						int value = Integer.parseInt(receiveValue.getString("status"));
						String msg = receiveValue.getString("msg");
						JSONObject msgObject = new JSONObject();
						// Share replies use the key "code", not "result" as the other proxy
						// replies do; -1 again marks a parse failure.
						msgObject.put("code", value);
						msgObject.put("desc", msg);
						LayaPlatformCallback.GetInstance().LP_ShareAndFeedCallback(msgObject.toString());
					} catch (JSONException e) {
						Log.d(TAG, ">>>>>>>LP_enterShareAndFeed error=" + e);
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("code", -1);
							msgObject.put("desc", e.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						LayaPlatformCallback.GetInstance().LP_ShareAndFeedCallback(msgObject.toString());
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void LP_getGameFriends(String param) {
		Log.d(TAG, ">>>>>>>>LP_getGameFriends = " + param);
		try {
			JSONObject jsonData = new JSONObject(param);
			JSONObject msgObject = new JSONObject();
			// The game's "appid" becomes gameId. The access token is always sent as an empty
			// string, and userId is empty if no login has succeeded yet.
			msgObject.put("gameId", jsonData.getString("appid"));
			msgObject.put("userId", mUserId);
			msgObject.put("accessToken", "");
			GameEngine.getInstance().getRuntimeProxy().GetFriendsList(msgObject, new ValueCallback<JSONObject>() {
				@Override
				public void onReceiveValue(JSONObject receiveValue) {
					try {
						int value = Integer.parseInt(receiveValue.getString("status"));
						String msg = receiveValue.getString("msg");
						JSONArray friendsList = receiveValue.getJSONArray("friends");
						// The friends array is serialized to text and stored as a string value.
						// The game therefore receives it double-encoded: for example, friendslist
						// is "[{...}]" as a string and must be parsed a second time.
						String sFriendsList = friendsList.toString();
						Log.d(TAG, ">>>>>>>>LP_getGameFriends callback msg=" + msg + ",result=" + value + ",sFriendsList="
								+ sFriendsList);

						JSONObject msgObject = new JSONObject();
						msgObject.put("result", value);
						msgObject.put("desc", msg);
						msgObject.put("friendslist", sFriendsList);
						LayaPlatformCallback.GetInstance().LP_onGetGameFriendsCallback(msgObject.toString());
					} catch (JSONException e) {
						Log.d(TAG, ">>>>LP_getGameFriends error =" + e);
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("result", -1);
							msgObject.put("desc", e.toString());
							// On failure friendslist is an empty string rather than an empty
							// array, so the game must handle both forms.
							msgObject.put("friendslist", "");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						LayaPlatformCallback.GetInstance().LP_onGetGameFriendsCallback(msgObject.toString());
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void LP_sendMessageToPlatform(String param) {
		try {
			JSONObject jsonData = new JSONObject(param);
			GameEngine.getInstance().getRuntimeProxy().SendMessageToPlatform(jsonData, new ValueCallback<JSONObject>() {
				@Override
				public void onReceiveValue(JSONObject receiveValue) {
					// The proxy's reply object is passed to the game as is, with no status
					// mapping.
					LayaPlatformCallback.GetInstance().LP_SendMessageToPlatformCallback(receiveValue.toString());
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public int LP_canSendToDesktop(String param) {
		return 0;
	}

	@Override
	public void LP_sendToDesktop(String param) {
		Log.d(TAG, "LP_sendToDesktop jsonParam = " + param);
		try {
			JSONObject jsonData = new JSONObject(param);
			JSONObject msgObject = new JSONObject();
			// The field mapping differs from sharing: pageUrl becomes gameUrl, imageUrl becomes
			// gameIcon, and isFullScreen is always true.
			msgObject.put("gameUrl", jsonData.getString("pageUrl"));
			msgObject.put("gameName", jsonData.getString("title"));
			msgObject.put("gameIcon", jsonData.getString("imageUrl"));
			msgObject.put("isFullScreen", true);
			// A missing orientation defaults to "landscape"; a supplied value is passed through
			// without checking it.
			if(jsonData.has("orientation"))
			{
				msgObject.put("orientation", jsonData.getString("orientation"));
			}
			else
			{
				msgObject.put("orientation", "landscape");
			}
			GameEngine.getInstance().getRuntimeProxy().PushIcon(msgObject, new ValueCallback<JSONObject>() {
				@Override
				public void onReceiveValue(JSONObject receiveValue) {
					Log.d(TAG, "LP_sendToDesktop receiveValue = " + receiveValue);
					try {
						int value = Integer.parseInt(receiveValue.getString("status"));
						String msg = receiveValue.getString("msg");
						Log.d(TAG, ">>>>>>>LP_sendToDesktop callback msg" + msg + ",result=" + value);
						JSONObject msgObject = new JSONObject();
						// Same result/desc shape as the BBS reply, so parse failures reach
						// LP_onSendToDesktopCallback as result -1.
						msgObject.put("result", value);
						msgObject.put("desc", msg);
						LayaPlatformCallback.GetInstance().LP_onSendToDesktopCallback(msgObject.toString());
					} catch (JSONException e) {
						Log.d(TAG, ">>>>LP_sendToDesktop error =" + e);
						JSONObject msgObject = new JSONObject();
						try {
							msgObject.put("result", -1);
							msgObject.put("desc", e.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						LayaPlatformCallback.GetInstance().LP_onSendToDesktopCallback(msgObject.toString());
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void LP_authorize(String param) {
		
	}
	
	/**
	 * Returns the device model string, which LP_Login adds to the login reply as phone_info.
	 */
	public static String getSystemModel()
    {
        return Build.MODEL;
    }

}
