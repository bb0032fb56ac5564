// Stand-in for the ad service: the app's ad area stays empty, no ad is fetched or shown.
package melnobex.lake.wallpapers;

import android.app.Activity;
import android.view.ViewGroup;

public final class ContentAds {

    private ContentAds() {
    }

    public static void load(Activity activity, ViewGroup adLayout) {
    }
}
