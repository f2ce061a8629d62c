/*
 * Opens a web address in an outside app and shows a toast when the text is not a web URL or no app
 * can open it.
 */
package net.zennorel.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import android.widget.Toast
import net.zennorel.R

class UrlOpener(private val activity: MainActivity) : (String) -> Unit {

    override fun invoke(url: String) {
        // Only text that fully matches the platform's web URL pattern is opened, so plain words
        // such as "not a link" get the invalid-link toast.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            try {
                // The system picks an app for the view intent, and a missing handler falls into
                // the catch below.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                // no app on the device can open the link
                Toast.makeText(activity, R.string.link_no_app, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, R.string.link_invalid, Toast.LENGTH_SHORT).show()
        }
    }
}
