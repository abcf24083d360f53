package cn.callalin.android.jupiter;

/**
 * Keeps the auth token of the logged-in user for the Jupiter reports; AccountManager syncs it on
 * every login and logout.
 */
public class JupiterManager {

    private static final JupiterManager instance = new JupiterManager();

    private volatile String authToken;

    private JupiterManager() {
    }

    public static JupiterManager getInstance() {
        return instance;
    }

    public void syncAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
