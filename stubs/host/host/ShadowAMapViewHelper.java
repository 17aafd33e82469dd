// Stand-in for the native side of CrossApp_cpp: AMapViewHelper's native pause and resume,
// keeping the calls for a test to read.
package host;

import com.pelvarix.amap.map2d.AMapViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AMapViewHelper.class, isInAndroidSdk = false)
public class ShadowAMapViewHelper {
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void pause() {
		calls.add("pause");
	}

	@Implementation
	protected static void resume() {
		calls.add("resume");
	}
}
