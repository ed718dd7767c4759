/* Stand-in for EasyImage (pl.aprilapps.easyphotopicker): only the per-app picker configuration the
 * activities set and clear, kept in SharedPreferences. */
package pl.aprilapps.easyphotopicker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds only the gallery multiple-pick setting, in private SharedPreferences; the library's
 * pickers and other settings are absent here.
 */
public class EasyImage {
    private static final String PREFS = "easyimage_configuration";
    private static final String KEY_ALLOW_MULTIPLE = "allow_multiple_pick_in_gallery";

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    /**
     * Forgets every setting made through configuration().
     */
    public static void clearConfiguration(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            prefs(context).edit().putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple).apply();
            return this;
        }
    }
}
