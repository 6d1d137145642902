/*
 * Computes great-circle distances with the haversine formula and snaps a location onto a polyline
 * route. findNearestPoint projects the location onto each segment in a flat plane whose longitude
 * is scaled, then measures each projected point with distanceBetween.
 */
package geo

import android.location.Location

import polyline.LatLng

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Distances on the earth's surface, in metres. */
object DistanceCalculator {

    private const val EARTH_RADIUS = 6371000.0

    fun distanceBetween(a: LatLng, b: LatLng): Float {
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLng = Math.toRadians(b.longitude - a.longitude)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLng / 2).pow(2)
        // Example: one degree of latitude along a meridian gives about 111,195 m.
        return (2 * EARTH_RADIUS * asin(sqrt(h))).toFloat()
    }

    /**
     * The route's point closest to location, its distance, and the index of the route vertex that
     * follows it (the remaining route is counted from there).
     */
    fun findNearestPoint(location: Location, points: List<LatLng>): Triple<LatLng, Float, Int> {
        val here = LatLng(location.latitude, location.longitude)
        // points must not be empty. With a single point, that point and index 0 are returned.
        var best = Triple(points[0], distanceBetween(here, points[0]), 0)
        // Scales longitude by cos(latitude) so both axes have about the same length; at 60° a
        // degree of longitude counts half.
        val kx = cos(Math.toRadians(here.latitude))
        for (i in 0 until points.lastIndex) {
            val a = points[i]
            val b = points[i + 1]
            val dx = (b.longitude - a.longitude) * kx
            val dy = b.latitude - a.latitude
            val length = dx * dx + dy * dy
            // t is the fraction along the segment, clamped to 0..1 so the point stays on it; a
            // zero-length segment uses its start.
            val t = if (length == 0.0) 0.0 else
                (((here.longitude - a.longitude) * kx * dx + (here.latitude - a.latitude) * dy) / length).coerceIn(0.0, 1.0)
            val point = LatLng(a.latitude + dy * t, a.longitude + (b.longitude - a.longitude) * t)
            val distance = distanceBetween(here, point)
            // Strict less-than keeps the earliest segment on ties.
            if (distance < best.second) best = Triple(point, distance, i + 1)
        }
        return best
    }
}
