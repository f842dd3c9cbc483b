// Stand-in for the device's geocoding service behind android.location.Geocoder (a Robolectric
// shadow): the address of a point is the city of WeatherApi's data set within 50 km of it, or
// none, as the service answers for a point it cannot name.
package stubserver

import android.location.Address
import android.location.Geocoder
import android.location.Location
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@Implements(Geocoder::class)
class StubGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        val distance = FloatArray(1)
        val city = WeatherApi.CITIES.firstOrNull {
            Location.distanceBetween(latitude, longitude, it.latitude, it.longitude, distance)
            distance[0] < 50000
        } ?: return emptyList()
        val address = Address(Locale.US)
        address.locality = city.name
        return listOf(address)
    }
}
