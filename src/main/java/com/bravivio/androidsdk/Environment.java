package com.bravivio.androidsdk;

/**
 * Represents the environment of this SDK. Splitting our test and production environment.
 */
public enum Environment {
    /**
     * This will link to our sandbox environment rather than production and should
     * be used for testing purposes only.
     */
    SANDBOX,
    /**
     * Production environment links to our real server.
     * You should use this environment when process to the real world.
     */
    PRODUCTION
}
