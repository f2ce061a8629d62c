/*
 * Maps DreamResponse to Dream. It builds an Interpretation from the text, the image state and the
 * main image URL, reduces the chat to its uuid and the expert's name, and converts the nested
 * assessment when one is present.
 */
package dream.api

import java.time.LocalDate
import java.time.format.DateTimeFormatter

internal fun DreamResponse.toDream(dateTimeFormatter: DateTimeFormatter): Dream {
    // LocalDate.parse throws DateTimeParseException when the string does not match the formatter,
    // so one bad date fails the whole mapping.
    val date = LocalDate.parse(this.date, dateTimeFormatter)

    val interpretation = interpretation ?: ""
    // A state code that matches no ImageState value maps to ERROR rather than throwing.
    val imageState = ImageState.values().firstOrNull { it.value == state } ?: ImageState.ERROR

    val interpretationItem = Interpretation(
        interpretation = interpretation,
        imageState = imageState,
        imageUrl = image,
    )

    val chat = chat?.let {
        DreamChat(
            uuid = it.uuid,
            expert = it.expert.name,
        )
    }

    // expert is set to null and expertProfile keeps its default, so callers have to attach them
    // later.
    return Dream(
        id = id,
        dream = prompt,
        date = date,
        interpretation = interpretationItem,
        assessment = assessment?.toAssessment(),
        shareImage = shareImage,
        chat = chat,
        expert = null,
    )
}
