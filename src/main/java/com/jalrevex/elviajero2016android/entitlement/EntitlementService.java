/*
 * Manages the signed-in state against the server: signIn stores the returned token and user name,
 * logout clears them and tells the server, and getEntitlements sends the current token. Token and
 * user name sit in fields guarded by this object's lock and are mirrored in private shared
 * preferences. Listeners learn of each change through two signals, which are always dispatched
 * after the lock is released.
 */
package com.jalrevex.elviajero2016android.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrevex.elviajero2016android.auth.AuthenticationProvider;
import com.jalrevex.elviajero2016android.entitlement.exceptions.EntitlementException;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.stubs.SignInStandIn;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Signs the user in and out of the entitlement service (here its stand-in) and fetches the user's entitlements.
 * The sign-in (token and user name) is kept in the app's private preferences, so it outlives a restart.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {
    private static final String PREFERENCES = "signIn";
    private static final String TOKEN = "token";
    private static final String USER_NAME = "userName";

    private final SharedPreferences _preferences;
    private final SignInStandIn _server;
    private final SignalFactory.SignalImpl<String> _tokenChangedSignal;
    private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
    private String _token;
    private String _userName;

    @Inject
    public EntitlementService(Context context, SignalFactory signalFactory, SignInStandIn server) {
        // Loads the saved sign-in, so isAuthenticated can be true right after construction without
        // any signal having been dispatched.
        _preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        _token = _preferences.getString(TOKEN, null);
        _userName = _preferences.getString(USER_NAME, null);
        _server = server;
        _tokenChangedSignal = signalFactory.createSignal();
        _authenticationChangedSignal = signalFactory.createSignal();
    }

    public void signIn(String userName, String password) throws EntitlementException {
        // The server is called outside the lock, so the getters are not held up during sign-in; a
        // null token means the server refused.
        final String token = _server.signIn(userName, password);
        if (token == null) throw new EntitlementException("Sign-in refused for " + userName);
        // Fields and preferences change together under the lock; apply() writes the preferences in
        // the background.
        synchronized (this) {
            _token = token;
            _userName = userName;
            _preferences.edit().putString(TOKEN, token).putString(USER_NAME, userName).apply();
        }
        // Dispatched after the lock is released: the new token first, then true.
        _tokenChangedSignal.dispatch(token);
        _authenticationChangedSignal.dispatch(true);
    }

    @Override
    public void logout() {
        final String token;
        // Reading and clearing under one lock means that of two concurrent logouts only one sees
        // the token and goes on to notify.
        synchronized (this) {
            token = _token;
            _token = null;
            _userName = null;
            _preferences.edit().remove(TOKEN).remove(USER_NAME).apply();
        }
        // Already signed out: the preferences were still cleared, but the server is not called and
        // no signal is sent.
        if (token == null) return;
        _server.signOut(token);
        _tokenChangedSignal.dispatch(null);
        _authenticationChangedSignal.dispatch(false);
    }

    /** The entitlements of the signed-in user; none when signed out. */
    public List<Entitlement> getEntitlements() throws EntitlementException {
        // The token is read under the lock, but the server call runs outside it.
        return _server.getEntitlements(getToken());
    }

    public synchronized String getToken() { return _token; }
    public synchronized String getUserName() { return _userName; }
    /**
     * Authentication is judged by the token alone, not by the user name.
     */
    @Override public synchronized boolean isAuthenticated() { return _token != null; }
    public Signal<String> getTokenChangedSignal() { return _tokenChangedSignal; }
    @Override public Signal<Boolean> getAuthenticationChangedSignal() { return _authenticationChangedSignal; }
}
