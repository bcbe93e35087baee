package eldetia.game.Market;

/**
 * Holds what the engine host hands the plug-in: its runtime proxy.
 */
public class GameEngine {
	private static final GameEngine instance = new GameEngine();
	private RuntimeProxy runtimeProxy;

	public static GameEngine getInstance() {
		return instance;
	}

	public RuntimeProxy getRuntimeProxy() {
		return runtimeProxy;
	}

	public void setRuntimeProxy(RuntimeProxy runtimeProxy) {
		this.runtimeProxy = runtimeProxy;
	}
}
