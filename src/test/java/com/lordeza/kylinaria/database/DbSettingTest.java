/*
 * Checks the settings store returned by db(): favourites, per-ingredient view counters, the list
 * of recently opened ingredients and abbreviation overrides. Every test starts with nothing
 * stored, as the null and zero checks at the start of each test require.
 */
package com.lordeza.kylinaria.database;

import com.lordeza.kylinaria.ScreenTester;
import com.lordeza.kylinaria._Main;
import com.lordeza.kylinaria.myobject.Ingrid;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DbSetting: favourites, view counts, recently opened ingredients and abbreviation overrides. */
public class DbSettingTest extends ScreenTester {

    /**
     * Maps ingredients to their ids so whole lists can be compared with assertArrayEquals.
     */
    static int[] ids(Ingrid[] ingrids) {
        int[] ids = new int[ingrids.length];
        for (int i = 0; i < ids.length; i++) ids[i] = ingrids[i].id;
        return ids;
    }

    @Test
    public void favouritesToggle() {
        DbSetting db = db();
        assertNull(db.getListFavs());
        // setFav toggles an id. It returns true when the id becomes a favourite and false when it
        // is removed, and it raises the application's refreshFav flag.
        assertTrue(db.setFav(16));
        assertTrue(db.setFav(58));
        assertTrue(((_Main) RuntimeEnvironment.getApplication()).refreshFav);
        assertEquals(2, db.getListFavs().length);
        assertFalse(db.setFav(16));
        assertFalse(db.isFav(16));
        // With 16 removed, 58 is the only favourite left, so it comes first.
        assertEquals(58, db.getListFavs()[0].id);
    }

    @Test
    public void viewsCount() {
        DbSetting db = db();
        assertEquals(0, db.getViewsIngrid(16));
        db.addViewsIngrid(16);
        db.addViewsIngrid(16);
        assertEquals(2, db.getViewsIngrid(16));
        assertEquals(0, db.getViewsIngrid(58));
    }

    @Test
    public void lastOpenedKeepsFiveNewestWithoutRepeats() throws Exception {
        DbSetting db = db();
        assertNull(db.getLastOpen());
        for (int id = 1; id <= 7; id++) {
            db.addLastOpen(id);
            // The short pause gives each entry a later time than the previous one, and getLastOpen
            // relies on that time to put the newest first.
            Thread.sleep(2);
        }
        // Reopening 4 moves it to the front without repeating it. Of ids 1 to 7 only the five
        // newest are kept, so 1 and 2 drop out and the list reads 4, 7, 6, 5, 3.
        db.addLastOpen(4);
        org.junit.Assert.assertArrayEquals(new int[]{4, 7, 6, 5, 3}, ids(db.getLastOpen()));
    }

    @Test
    public void aMissingAbbreviationStoresNoOverride() {
        DbSetting db = db();
        // A null abbreviation stores nothing and a padded one is saved trimmed; setting null again
        // removes the saved value.
        db.setSokr(5, null);
        assertNull(db.getSokr(5));
        db.setSokr(5, " ст ");
        assertEquals("ст", db.getSokr(5));
        db.setSokr(5, null);
        assertNull(db.getSokr(5));
    }
}
