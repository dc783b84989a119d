package com.android.airayi.api;

import com.android.airayi.system.AppState;

/**
 * Per-user data that outlives the session unless cleared: UserSession.resetSession calls
 * clearData once the session ends.
 */
public class AppInitializer {
    private static AppInitializer instance;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * Removes the per-user prefs that logout does not remove: the balance shown on the deposit
     * screen and the micro-website flag of MineFragment.
     */
    public void clearData() {
        AppState.prefs.remove("deposit.free.cost");
        AppState.prefs.remove("is_official_website");
    }
}
