/*
 * Checks that registering the game through InkeInterface still stores its app name in the
 * InkeSdkController singleton when this test's JVM has no native library path.
 */
package com.quavatro.ingkee.sdkplugin;

import static org.junit.Assert.assertEquals;

import com.sybelix.xsdk.InkeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in a JVM of its own with no native library path, as on a device without the bootstrap library. */
@RunWith(RobolectricTestRunner.class)
public class NoNativeLibraryTest {

    @Test
    public void theGameRegistersWithoutTheBootstrapLibrary() {
        InkeInterface.registerInke("g1", "mahjong", "2.0");
        assertEquals("mahjong", InkeSdkController.getInstance().getAppName());
    }
}
