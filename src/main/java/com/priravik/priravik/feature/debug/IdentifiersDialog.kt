/*
 * Builds a read-only dialog whose layout root is a single TextView. The text lists device and app
 * identifiers as "name: value" blocks separated by blank lines.
 */
package com.priravik.priravik.feature.debug

import android.provider.Settings
import android.webkit.WebSettings
import android.widget.TextView

import com.priravik.base.R

import identifiers.AdvertisingIdentifier
import identifiers.FirebaseIdentifiers

/** Shows the push token, UDID, Firebase installations id, advertising id and user agent. */
class IdentifiersDialog : DebugDialog(R.layout.dialog_identifiers) {

    companion object {
        /**
         * No Save or Cancel buttons are wired here. Any identifier that comes back null is shown
         * as "—". The root view must be a TextView, or the cast throws.
         */
        fun newInstance() = IdentifiersDialog().withForm { view ->
            val context = view.context
            (view as TextView).text = listOf(
                "Push token" to FirebaseIdentifiers.pushToken(),
                "UDID" to Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
                "Firebase Installations" to FirebaseIdentifiers.installationId(),
                "Advertising ID" to AdvertisingIdentifier.id(),
                "User Agent" to WebSettings.getDefaultUserAgent(context)
            ).joinToString("\n\n") { (name, value) -> "$name: ${value ?: "—"}" }
        }
    }
}
