package eldetia.game.Market;

import android.webkit.ValueCallback;

import org.json.JSONObject;

/**
 * The engine's runtime, as the engine host implements it: platform services, and the way
 * back to the game's script.
 */
public interface RuntimeProxy {
	void OpenBBS(JSONObject param, ValueCallback<JSONObject> callback);

	void Share(JSONObject param, ValueCallback<JSONObject> callback);

	void GetFriendsList(JSONObject param, ValueCallback<JSONObject> callback);

	void SendMessageToPlatform(JSONObject param, ValueCallback<JSONObject> callback);

	void PushIcon(JSONObject param, ValueCallback<JSONObject> callback);

	/** Calls the game's script callback {@code callbackName} with {@code value}. */
	void callGame(String callbackName, String value);
}
