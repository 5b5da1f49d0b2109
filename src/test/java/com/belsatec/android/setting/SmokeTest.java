package com.belsatec.android.setting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appName() {
        assertEquals("IrDA Sample", RuntimeEnvironment.getApplication().getString(
            com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R.string.app_name));
    }
}
