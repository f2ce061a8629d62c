/*
 * JvmName lets Java code reach platformSupport as a static field of SuppressorHolder.
 */
@file:JvmName("SuppressorHolder")

package app.suppress

import app.support.PlatformSupport

@JvmField
val platformSupport: PlatformSupport = PlatformSupport(0)
