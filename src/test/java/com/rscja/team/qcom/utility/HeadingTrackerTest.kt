/*
 * Checks that a turn rate of 90 held for one second integrates into a yaw of about 90° (within
 * 1°), with the heading then at 270.
 */
package com.rscja.team.qcom.utility

import org.junit.Assert.assertEquals
import org.junit.Test

class HeadingTrackerTest {
    @Test fun turnRateHeldForOneSecondIntegratesIntoTheHeading() {
        val t = HeadingTracker()
        t.update(0f, 0f, 90f)
        t.lastUpdateMillis = System.currentTimeMillis() - 1000 // the first sample was taken 1 s ago
        t.update(0f, 0f, 90f)
        assertEquals(90f, t.yawAngle, 1f)
        assertEquals(270, t.heading)
    }
}
