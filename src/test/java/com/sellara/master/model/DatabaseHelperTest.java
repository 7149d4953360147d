/*
 * Checks the round trip of a beacon message through DatabaseHelper on Robolectric's database: add,
 * read, update, flag, the end-time and send-id lookups, and delete.
 */
package com.sellara.master.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void beaconMessagesAreStoredUpdatedFlaggedAndDeleted() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addInfoBeacon(new InfoBeacon("m1", "Title", "Hello", "http://link", "1", "10:00", "18:00", "12:00"));
        assertEquals("Hello", db.getInfoBeacon("m1").message);
        // A newly added message reads back with flag "0"; updateShowNotification is what changes
        // it.
        assertEquals("0", db.getInfoBeacon("m1").flag);

        db.updateInfoBeacon(new InfoBeacon("m1", "Title", "Changed", "http://link", "1", "10:00", "20:00", "12:00"));
        db.updateShowNotification("m1", "1");
        InfoBeacon stored = db.getInfoBeacon("m1");
        assertEquals("Changed", stored.message);
        assertEquals("1", stored.flag);
        assertEquals("20:00", db.getEndTime("m1"));
        assertEquals("m1", db.getSendId("m1"));
        // With m1 the only stored row, the no-argument getSendId also returns "m1".
        assertEquals("m1", db.getSendId());

        db.deleteBeacon("m1");
        // After deletion, getSendId gives an empty string, and getInfoBeacon returns an object
        // whose message is null instead of returning null.
        assertEquals("", db.getSendId("m1"));
        assertNull(db.getInfoBeacon("m1").message);
    }
}
