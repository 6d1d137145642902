/*
 * Decodes polyline text into points: each point adds two varint, zigzag-signed deltas to running
 * integer latitude and longitude, then divides both by 1e5.
 */
package polyline

/** A point on the map. */
data class LatLng(val latitude: Double, val longitude: Double)

/** Decodes routes in the encoded polyline format (five decimals). */
object PolylineDecoder {

    fun decode(polyline: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < polyline.length) {
            val deltas = IntArray(2)
            for (i in 0..1) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    // Each char minus 63 holds five data bits and the 0x20 continuation bit; a
                    // cut-off string throws IndexOutOfBoundsException.
                    b = polyline[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                // A set low bit means negative: result 3 gives 3 shr 1 = 1, and inverting that
                // gives -2.
                deltas[i] = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            lat += deltas[0]
            lng += deltas[1]
            points.add(LatLng(lat / 1e5, lng / 1e5))
        }
        return points
    }
}
