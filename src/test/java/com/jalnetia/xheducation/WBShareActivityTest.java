/*
 * Builds the share callback activity through setup and checks that the package manager resolves
 * its component to an activity declared under the same class name.
 */
package com.jalnetia.xheducation;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share callback entry. */
@RunWith(RobolectricTestRunner.class)
public class WBShareActivityTest {

    @Test
    public void theDeclaredActivityStarts() throws Exception {
        WBShareActivity act = Robolectric.buildActivity(WBShareActivity.class).setup().get();
        // getActivityInfo throws NameNotFoundException for a component the manifest does not
        // declare, so reaching the assertion already shows the declaration exists.
        ActivityInfo info = act.getPackageManager().getActivityInfo(act.getComponentName(), 0);
        assertEquals(WBShareActivity.class.getName(), info.name);
    }
}
