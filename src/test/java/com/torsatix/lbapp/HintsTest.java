package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.torsatix.utility.TutorialSharedPref;
import com.torsatix.utility.TutorialSharedPref.TutorialEnum;
import com.torsatix.utility.TutorialView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The hints (TutorialView) over the home screen's search and grocery-list icons, each
 * shown once.
 */
public class HintsTest extends ShopTestBase {

    /** A fresh process has no hint window yet; Robolectric keeps statics from earlier tests. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(TutorialView.class, "mInstance", null);
    }

    @Test
    public void searchThenGroceryListHintShowOnce() {
        // The hints before these (swipe, drag) belong to the product grid, which no screen opens;
        // the state they leave, once the last of them is done, is stored as the app stores it.
        TutorialSharedPref.setShown(RuntimeEnvironment.getApplication(), TutorialEnum.DRAG_VIEW_MORE);
        TutorialSharedPref.setActionPerformed(RuntimeEnvironment.getApplication(), TutorialEnum.DRAG_VIEW_MORE);
        TorsaTixActivity home = launchApp();
        View search = home.findViewById(R.id.imgSearch);
        assertNull(hint());

        search.performClick();
        settle(200);
        assertEquals("tap here to search", hint());
        search.performClick();
        settle(200);
        assertEquals("your grocery list is hidden here", hint());

        home.findViewById(R.id.imgGroceryList).performClick();
        settle(200);
        assertNull(hint());
        search.performClick();
        settle(200);
        search.performClick();
        settle(200);
        assertNull(hint());
    }

    /** The text of the hint window on screen, if there is one. */
    private static String hint() {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            if (window.findViewById(R.id.arrow_up) != null && window.getParent() != null) {
                return ((TextView) window.findViewById(R.id.text)).getText().toString();
            }
        }
        return null;
    }
}
