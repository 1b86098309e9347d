package geo

/** A point in degrees; Gson writes it as {"latitude":…,"longitude":…}. */
data class GeoPoint(val latitude: Double, val longitude: Double)
