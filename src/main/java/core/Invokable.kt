package core

/**
 * Empty marker interface parameterized by a result type [R].
 */
interface Invokable<out R>
