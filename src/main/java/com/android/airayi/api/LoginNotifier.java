/*
 * A singleton that runs session side effects on login and logout and then tells each registered
 * non-null listener. On logout it first resets AuthManager state, clears the IM group sync keys
 * and empties the GroupManager cache; on login it first loads user info and starts sync.
 */
package com.android.airayi.api;

import com.beetle.im.IMService;

import java.util.HashSet;
import java.util.Iterator;

public class LoginNotifier {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed
     * object.
     */
    private static volatile LoginNotifier instance;
    /**
     * Being a set, it registers a listener only once even if it is added twice; access to it is
     * not synchronized.
     */
    private HashSet<LoginListener> listeners = new HashSet();

    public interface LoginListener {
        void onLogin(int i);

        void onLogout(int i);
    }

    public static LoginNotifier getInstance() {
        if (instance == null) {
            synchronized (LoginNotifier.class) {
                if (instance == null) {
                    instance = new LoginNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(LoginListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(LoginListener listener) {
        this.listeners.remove(listener);
    }

    public void notifyLogout(int requestCode) {
        AuthManager.getInstance().resetState(0);
        IMService.getInstance().getGroupSyncKeys().clear();
        GroupManager.clearCache();
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            LoginListener listener = (LoginListener) it.next();
            if (listener != null) {
                listener.onLogout(requestCode);
            }
        }
    }

    public void notifyLogin(int requestCode) {
        AuthManager.getInstance().loadUserInfo();
        AuthManager.getInstance().startSync();
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            LoginListener listener = (LoginListener) it.next();
            if (listener != null) {
                listener.onLogin(requestCode);
            }
        }
    }
}
