/*
 * Singleton deeplink with no data, returned for the home-screen host.
 */
package deeplink

import deeplink.Deeplink

object HomeScreenDeeplink : Deeplink()
