/*
 * Checks that ClickFilter reports a repeat click on one id within checkTime ms, keeps different
 * ids apart and forgets them once the time has passed.
 */
package kr.co.brareza.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ClickFilterTest {

    @Test
    fun aRepeatClickOnOneIdWithinTheWindowIsRejected() {
        val filter = ClickFilter(checkTime = 200)
        assertFalse(filter.isClicked(1))
        assertTrue(filter.isClicked(1))
        assertFalse(filter.isClicked(2))
        Thread.sleep(250) // the filter reads the wall clock
        assertFalse(filter.isClicked(2))
    }
}
