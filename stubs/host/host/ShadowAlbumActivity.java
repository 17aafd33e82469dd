// Stand-in for the native side of CrossApp_cpp: AlbumActivity's native method, keeping what it
// receives for a test to read.
package host;

import com.solnolix.AlbumActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AlbumActivity.class, isInAndroidSdk = false)
public class ShadowAlbumActivity {
	/** "requestCode:json" for each call */
	public static final List<String> received = new ArrayList<String>();

	@Implementation
	protected static void AlbumReceiveNotification(String path, int nResult) {
		received.add(nResult + ":" + path);
	}
}
