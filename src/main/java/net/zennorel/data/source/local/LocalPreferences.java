/*
 * A read-only contract with getters only, so implementations decide how values are stored and
 * changed. getHiddenCoupons returns a Set, so it never holds duplicate entries.
 */
package net.zennorel.data.source.local;

import java.util.Set;

/**
 * The stored values that callers read both as properties (localDataSource.token) and as get
 * calls; declared in Java so Kotlin offers both forms.
 */
public interface LocalPreferences {
    /**
     * The access token with the "Bearer " prefix, or null when none is stored.
     */
    String getToken();

    /**
     * The user uuid.
     */
    String getLabel();

    /**
     * The number of booked sessions.
     */
    int getCount();

    Set<String> getHiddenCoupons();
}
