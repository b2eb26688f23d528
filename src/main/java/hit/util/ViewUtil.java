/*
 * Enables or disables a view and ties its opacity to that state: 1 when enabled and 0.4 when
 * disabled.
 */
package hit.util;

import android.view.View;

public class ViewUtil {
    private static final float DISABLED_ALPHA = 0.4f;

    /**
     * A disabled view takes no clicks and is dimmed.
     */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        setAlpha(view, enabled ? 1f : DISABLED_ALPHA);
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
