package net.zennorel;

/**
 * Build facts the code reads; a Gradle build would generate this class.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
