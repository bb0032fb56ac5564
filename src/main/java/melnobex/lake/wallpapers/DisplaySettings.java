package melnobex.lake.wallpapers;

import android.content.Context;

/** The display settings that the user keeps between runs. */
public final class DisplaySettings {

    private DisplaySettings() {
    }

    /** The stored display mode, 0 where none was stored. */
    public static int getDisplayMode(Context context) {
        // A private preferences file; a missing key, or a file that does not exist yet, gives 0.
        return context.getSharedPreferences("display_settings", Context.MODE_PRIVATE)
                .getInt("display_mode", 0);
    }
}
