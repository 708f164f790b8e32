// Stand-in for the GuideView library (com.binioter, not served by any registry here), written from the app's callers.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view shown beside a guide's highlighted target. Anchor: 1 left of it, 2 above, 3 right of it,
 * 4 below, anything else over it. Fit position along that side: 16 lines up the starts, 48 the
 * ends, anything else (such as 32) centres it. Offsets are in dp.
 */
public interface Component {
    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
