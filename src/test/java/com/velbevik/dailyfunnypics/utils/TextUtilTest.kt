package com.velbevik.dailyfunnypics.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TextUtilTest {
    @Test
    fun dropsNestedViewsTextTrimsAndCapitalises() {
        assertEquals("Cat on a roof", TextUtil.setCapitalTitle("cat on a roof 1,234 views", "1,234 views"))
        assertEquals("Sleepy owl", TextUtil.setCapitalTitle("  sleepy owl ", null))
        assertNull(TextUtil.setCapitalTitle(null, "12 views"))
    }
}
