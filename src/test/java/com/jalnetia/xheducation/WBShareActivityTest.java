package com.jalnetia.xheducation;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18: the share callback entry. */
@RunWith(RobolectricTestRunner.class)
public class WBShareActivityTest {

    @Test
    public void theDeclaredActivityOpensOnTheStandIn() throws Exception {
        WBShareActivity act = Robolectric.buildActivity(WBShareActivity.class).setup().get();
        act.getPackageManager().getActivityInfo(new ComponentName(act, WBShareActivity.class), 0);
        assertTrue(act.isFinishing());
    }
}
