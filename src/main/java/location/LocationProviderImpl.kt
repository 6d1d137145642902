package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** The app's [LocationProvider]: the freshest last known location of the enabled providers. */
class LocationProviderImpl(private val context: Context) : LocationProvider {

    private val manager = context.getSystemService(LocationManager::class.java)

    @Suppress("MissingPermission")
    override suspend fun getLocation(): Location? = if (getGeolocationStatus() != null) null else
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }

    /** "no_permission" or "disabled", null when the location can be had. */
    override fun getGeolocationStatus(): String? = when {
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED -> "no_permission"
        !LocationManagerCompat.isLocationEnabled(manager) -> "disabled"
        else -> null
    }
}
