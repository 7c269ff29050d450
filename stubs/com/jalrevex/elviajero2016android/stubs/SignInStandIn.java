package com.jalrevex.elviajero2016android.stubs;

import com.jalrevex.elviajero2016android.entitlement.Entitlement;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stand-in for the sign-in and entitlement service that EntitlementService calls. It signs in the
 * user/password pairs of stubs/signin-accounts.properties, issuing a token, and returns for a token
 * only the entitlements that a test's own call to addEntitlement gave its user (none otherwise).
 */
@Singleton
public class SignInStandIn {
    private final Properties _accounts = new Properties();
    private final Map<String, String> _userByToken = new HashMap<String, String>();
    private final Map<String, List<Entitlement>> _entitlementsByUser = new HashMap<String, List<Entitlement>>();

    @Inject
    public SignInStandIn() {
        try (InputStream in = new FileInputStream("stubs/signin-accounts.properties")) {
            _accounts.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The sign-in stand-in has no accounts file", e);
        }
    }

    /** A new token, or null when the user and password are not a listed pair. */
    public synchronized String signIn(String user, String password) {
        if (user == null || password == null || !password.equals(_accounts.getProperty(user))) return null;
        final String token = UUID.randomUUID().toString();
        _userByToken.put(token, user);
        return token;
    }

    public synchronized void signOut(String token) {
        _userByToken.remove(token);
    }

    public synchronized List<Entitlement> getEntitlements(String token) {
        final List<Entitlement> entitlements = _entitlementsByUser.get(_userByToken.get(token));
        return entitlements == null ? new ArrayList<Entitlement>() : new ArrayList<Entitlement>(entitlements);
    }

    public synchronized void addEntitlement(String user, Entitlement entitlement) {
        List<Entitlement> entitlements = _entitlementsByUser.get(user);
        if (entitlements == null) _entitlementsByUser.put(user, entitlements = new ArrayList<Entitlement>());
        entitlements.add(entitlement);
    }
}
