/* Stand-in for SwipeRevealLayout's ViewBinderHelper: keeps each recycled row's open/closed state by
 * an id and, when asked, lets only one row be open at a time. */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /**
     * Ties the layout to the id: it takes the id's saved state (closed if none, without animation)
     * and drag unlocked, and its later opening and closing are saved under the id.
     */
    public void bind(SwipeRevealLayout layout, final String id) {
        // A recycled layout is still registered under the id it showed before.
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setStateListener((changed, opened) -> {
            openStates.put(id, opened);
            if (opened && openOnlyOne) {
                closeOthers(id);
            }
        });
        layout.setLockDrag(false);
        if (Boolean.TRUE.equals(openStates.get(id))) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    private void closeOthers(String id) {
        for (Map.Entry<String, Boolean> entry : openStates.entrySet()) {
            if (!entry.getKey().equals(id)) {
                entry.setValue(false);
            }
        }
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            if (!entry.getKey().equals(id)) {
                entry.getValue().close(true);
            }
        }
    }
}
