/*
 * Singleton deeplink for the purchase host, which isPurchaseLink also accepts.
 */
package deeplink

import deeplink.Deeplink

object PurchaseDeeplink : Deeplink()
