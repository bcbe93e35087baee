/*
 * Singleton that forwards each plug-in result to the game. Each method passes its own callback
 * name and the value to the runtime proxy held by GameEngine. A proxy must be set on GameEngine
 * before any callback fires; otherwise getRuntimeProxy returns null and the call throws
 * NullPointerException.
 */
package eldetia.game.PlatformInterface;

import eldetia.game.Market.GameEngine;

/**
 * Carries the plug-in's results back to the game, through the engine's runtime proxy.
 */
public class LayaPlatformCallback {
	private static final LayaPlatformCallback instance = new LayaPlatformCallback();

	public static LayaPlatformCallback GetInstance() {
		return instance;
	}

	private void toGame(String callbackName, String value) {
		GameEngine.getInstance().getRuntimeProxy().callGame(callbackName, value);
	}

	/**
	 * The code goes as its decimal text, so 0 reaches the proxy as "LP_InitCallback" with "0".
	 */
	public void LP_InitCallback(int code) {
		toGame("LP_InitCallback", String.valueOf(code));
	}

	public void LP_LoginCallback(String value) {
		toGame("LP_LoginCallback", value);
	}

	public void LP_onLogoutCallback(String value) {
		toGame("LP_onLogoutCallback", value);
	}

	public void LP_onCZCallback(String value) {
		toGame("LP_onCZCallback", value);
	}

	public void LP_EnterBBSCallback(String value) {
		toGame("LP_EnterBBSCallback", value);
	}

	public void LP_ShareAndFeedCallback(String value) {
		toGame("LP_ShareAndFeedCallback", value);
	}

	public void LP_onGetGameFriendsCallback(String value) {
		toGame("LP_onGetGameFriendsCallback", value);
	}

	public void LP_SendMessageToPlatformCallback(String value) {
		toGame("LP_SendMessageToPlatformCallback", value);
	}

	public void LP_onSendToDesktopCallback(String value) {
		toGame("LP_onSendToDesktopCallback", value);
	}
}
