/*
 * Checks that SystemValue's updates and lookups ignore a DID that is not listed and reject
 * positions outside the list, leaving the one listed camera unchanged.
 */
package com.galtelor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class SystemValueTest {

    @After
    public void clear() {
        // SystemValue is static and outlives each test, so every camera is deleted afterwards;
        // deleting item 0 each time empties the list.
        while (SystemValue.getCount() > 0) {
            SystemValue.delCamera(SystemValue.getCameraItem(0).getDid());
        }
    }

    @Test
    public void changesToAnUnlistedDidAreRefused() {
        SystemValue.addCamera("A", "DID-A", "admin", "", 0);
        assertFalse(SystemValue.updateCamera("DID-X", "B", "DID-B", "admin", ""));
        assertFalse(SystemValue.delCamera("DID-X"));
        assertFalse(SystemValue.updateCameraImage("DID-X", null));
        assertNull(SystemValue.getCameraItem(1));
        assertNull(SystemValue.getCameraItem(-1));
        assertEquals("A", SystemValue.getCameraItem(0).getName());
        assertEquals(1, SystemValue.getCount());
    }
}
