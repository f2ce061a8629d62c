/*
 * Seven constants whose declaration order fixes their ordinals, from MO at 0 to SU at 6.
 */
package app.timeslot

enum class ContainerState {
    MO,
    TU,
    WE,
    TH,
    FR,
    SA,
    SU
}
