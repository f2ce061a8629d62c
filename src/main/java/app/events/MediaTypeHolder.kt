/*
 * Holds one mutable mediaType, starting at b_2.b_3.a, for callers to read or replace.
 */
package app.events

import g.b_2

class MediaTypeHolder {
    var mediaType: b_2.e_2 = b_2.b_3.a
}
