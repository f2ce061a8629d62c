/*
 * One answer option with an id, a display name and an image, also readable through the id, title
 * and iconUrl aliases.
 */
package app.category

data class QuestionnaireCategory(
    val uuid: String,
    val name: String,
    val image: String
) {
    val id get() = uuid
    val title get() = name
    val iconUrl get() = image

    override fun toString(): String {
        return "Category(uuid="+this.uuid+", name="+this.name+", image="+this.image+")"
    }
}
