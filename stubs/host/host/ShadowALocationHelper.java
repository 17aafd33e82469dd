// Stand-in for the native side of CrossApp_cpp: ALocationHelper's native method, keeping what
// it receives for a test to read.
package host;

import com.pelvarix.amap.location.ALocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ALocationHelper.class, isInAndroidSdk = false)
public class ShadowALocationHelper {
	public static final List<String> received = new ArrayList<String>();

	@Implementation
	protected static void LocationReceiveNotification(String key) {
		received.add(key);
	}
}
