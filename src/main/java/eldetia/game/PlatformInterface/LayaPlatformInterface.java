/*
 * Declares the entry points the engine host calls on the platform plug-in. They cover
 * initialization with a Context; account, payment, community and sharing actions that take a JSON
 * string; and forwarded Activity lifecycle events. The void actions report back later through
 * LayaPlatformCallback, while a few queries answer directly.
 */
package eldetia.game.PlatformInterface;

import android.content.Context;
import android.content.Intent;

/**
 * The platform plug-in's side of the engine: the engine host calls these with JSON strings.
 */
public interface LayaPlatformInterface {
	void LP_Init(Context con);

	void LP_EnterPlatform(String param);

	void LP_LeavePlatform(String param);

	void LP_SwitchUser(String param);

	void LP_Login(String param);

	void LP_Logout(String param);

	void LP_RefreshToken(String param);

	void LP_getUserInfo(String param);

	/**
	 * One of the few calls that answers synchronously, looking up a value by key;
	 * LP_setMarketValue is its writing counterpart.
	 */
	String LP_getMarketValue(String string);

	void LP_setMarketValue(String key, String value);

	void LP_setCZInfo(String param);

	void LP_CZ(String param);

	void LP_buyProps(String param);

	void LP_enterBBS(String param);

	void LP_openTopicCircle(String param);

	void LP_getAvailableLoginType(String param);

	void LP_enterFeedback(String param);

	void LP_enterInvite(String param);

	void LP_enterAccountMgr(String param);

	void LP_onResume(Context con);

	void LP_onPause(String param);

	void LP_onRestart(Context con);

	void LP_onStop(Context con);

	void LP_onCreate(Context con);

	void LP_OnDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent intent);

	void onNewIntent(Intent newIntent);

	void LP_onGameEvent(String param);

	/**
	 * Returns a boxed Boolean, so callers must allow for null.
	 */
	Boolean LP_onExit(String param);

	void LP_enterShareAndFeed(String param);

	void LP_getGameFriends(String param);

	void LP_sendMessageToPlatform(String param);

	/**
	 * Answers directly with an int; MarketJGGTest expects 0 for an empty request.
	 */
	int LP_canSendToDesktop(String param);

	void LP_sendToDesktop(String param);

	void LP_authorize(String param);
}
