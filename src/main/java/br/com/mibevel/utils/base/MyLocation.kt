package br.com.mibevel.utils.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import br.com.mibevel.service.MibevelApplication
import java.util.Locale

/**
 * The device's last known position. Without a location permission or a fix the coordinates are
 * 0.0 and isRealLocation is false.
 */
object MyLocation {
    val latitude: Double
        get() = lastKnown()?.latitude ?: 0.0

    val longitude: Double
        get() = lastKnown()?.longitude ?: 0.0

    val isRealLocation: Boolean
        get() = lastKnown() != null

    /**
     * Distance from here to the location, as "850 m" or "2,4 km"; empty when the position is not
     * known.
     */
    fun getDistanceFormatted(location: Location): String {
        val here = lastKnown() ?: return ""
        val meters = here.distanceTo(location)
        return if (meters < 1000) {
            String.format(Locale.getDefault(), "%d m", meters.toInt())
        } else {
            String.format(Locale.getDefault(), "%.1f km", meters / 1000)
        }
    }

    @SuppressLint("MissingPermission")
    private fun lastKnown(): Location? {
        val context: Context = MibevelApplication.getInstance() ?: return null
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
    }
}
