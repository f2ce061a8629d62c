/*
 * Singleton deeplink with no data, returned for the dream-widget host.
 */
package deeplink

import deeplink.Deeplink

object DreamWidgetDeeplink : Deeplink()
