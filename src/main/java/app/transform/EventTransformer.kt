/*
 * A single-method functional interface that maps a U parameter and an h_2 context to a b_2.
 */
package app.transform

import c0.b_2

import l7.h_2

fun interface EventTransformer<out T: Any, U: Any?> {
	fun transform(parameter: U, context: h_2): b_2
}
