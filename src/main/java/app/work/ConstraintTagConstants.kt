package app.work

import U1.l_2

object ConstraintTagConstants
{
	@JvmField
	val defaultValue: Int = 0

	// Runs once, on first access to this object.
	init {
		// Builds the prefixed log tag; the result is not kept.
		l_2.b("ConstraintTrkngWrkr")
	}

}
