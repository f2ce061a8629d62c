/*
 * Sign with a nullable id and name, both of which must be passed explicitly.
 */
package app.model

data class ProfileSign(val id: Int?, val name: String?)
