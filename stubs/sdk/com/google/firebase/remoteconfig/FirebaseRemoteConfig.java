// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which the Maven
// registry does not serve. It holds only what the app's code uses of it.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
