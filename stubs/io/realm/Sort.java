package io.realm;

/**
 * Stand-in for Realm's sort order; the app sorts ascending only.
 */
public enum Sort {
    ASCENDING
}
