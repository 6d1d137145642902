/*
 * Edits the spoofed location settings. newInstance fills the text fields and switches from the
 * current values, and Save passes the parsed results to the listener, which also handles Cancel.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** A spoofed location (latitude, longitude, active), a location delay and location caching. */
class LocationDialog : DebugDialog(R.layout.dialog_location) {

    /**
     * Numbers that are blank or don't parse arrive as null, so "55,7" for latitude gives null
     * rather than an error.
     */
    interface Listener : DebugDialog.Listener {
        fun onSave(
            dialog: BottomSheetDialogFragment,
            latitude: Double?,
            longitude: Double?,
            active: Boolean,
            locationDelay: Long?,
            disableLocationCaching: Boolean?,
        )
    }

    companion object {
        fun newInstance(
            latitude: Double?,
            longitude: Double?,
            active: Boolean,
            locationDelay: Long?,
            locationCachingEnabled: Boolean,
            listener: Listener
        ) = LocationDialog().withForm { view ->
            val lat = view.edit(R.id.latitude, latitude)
            val lon = view.edit(R.id.longitude, longitude)
            val activeSwitch = view.check(R.id.locationActive, active)
            val delay = view.edit(R.id.locationDelay, locationDelay)
            // The switch shows whether caching is on, while onSave reports the opposite: a checked
            // switch becomes disableLocationCaching = false.
            val caching = view.check(R.id.locationCaching, locationCachingEnabled)
            // Save does not dismiss the dialog; the listener receives it and decides when to close
            // it.
            buttons(view, listener) {
                listener.onSave(
                    this,
                    lat.value?.toDoubleOrNull(),
                    lon.value?.toDoubleOrNull(),
                    activeSwitch.isChecked,
                    delay.value?.toLongOrNull(),
                    !caching.isChecked
                )
            }
        }
    }
}
