package com.jalrevex.elviajero2016android.auth;

import com.jalrevex.elviajero2016android.signal.Signal;

/** The sign-in state; its signal carries the new state. */
public interface AuthenticationProvider {
    Signal<Boolean> getAuthenticationChangedSignal();

    boolean isAuthenticated();

    void logout();
}
