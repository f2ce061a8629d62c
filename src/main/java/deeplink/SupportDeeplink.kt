/*
 * Singleton deeplink with no data, returned for the support host.
 */
package deeplink

import deeplink.Deeplink

object SupportDeeplink : Deeplink()
