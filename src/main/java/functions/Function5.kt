/*
 * Declares only six type parameters over b_2 and no members.
 */
package functions

import S6.b_2

interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : b_2<R>
