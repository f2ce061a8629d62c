/*
 * Fallback for the video host when neither serials nor series parses as a number.
 */
package deeplink

import deeplink.Deeplink

object VideoDeeplink : Deeplink()
