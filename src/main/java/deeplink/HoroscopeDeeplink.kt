/*
 * Singleton deeplink with no data, returned for the horoscope host.
 */
package deeplink

import deeplink.Deeplink

object HoroscopeDeeplink : Deeplink()
