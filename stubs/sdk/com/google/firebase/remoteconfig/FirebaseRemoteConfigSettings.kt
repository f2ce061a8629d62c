// Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig.java): only what the
// app's code sets.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long,
    val fetchTimeoutInSeconds: Long
) {
    class Builder {
        /**
         * Negative values pass; Firebase's builder setters reject them.
         */
        var minimumFetchIntervalInSeconds: Long = 43200
        var fetchTimeoutInSeconds: Long = 60

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds, fetchTimeoutInSeconds)
    }
}
