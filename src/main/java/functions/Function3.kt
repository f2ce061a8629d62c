/*
 * A three-argument function type whose invoke maps p1 to p3 to R.
 */
package functions

import S6.b_2

interface Function3<in P1, in P2, in P3, out R> : b_2<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
