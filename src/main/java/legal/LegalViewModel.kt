/*
 * Maps the screen type to a link: "TERMS" and "SUPPORT" match exactly, while "POLICY", null and
 * any other value all fall through to the privacy policy URL.
 */
package legal

import androidx.lifecycle.ViewModel
import links.GetLegalLinksUseCase

/**
 * Gives the page of a legal screen by its ARG_SCREEN_TYPE: TERMS, POLICY or SUPPORT.
 */
class LegalViewModel(val getLegalLinksUseCase: GetLegalLinksUseCase) : ViewModel() {

    fun getLink(screenType: String?): String = when (screenType) {
        "TERMS" -> getLegalLinksUseCase.getTermsUrl()
        "SUPPORT" -> getLegalLinksUseCase.getSupportUrl()
        else -> getLegalLinksUseCase.getPrivacyPolicyUrl()
    }
}
