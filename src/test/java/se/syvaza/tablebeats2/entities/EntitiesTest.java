/*
 * Checks small conversions: a looper read from JSON, a beat's minutes label and the asc tempo
 * scale.
 */
package se.syvaza.tablebeats2.entities;

import org.json.JSONObject;
import org.junit.Test;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.utils.Asc;

import static org.junit.Assert.assertEquals;

public class EntitiesTest extends AppTest {

    @Test
    public void aLooperTakesItsYearFromPublishedAndGivesItsBeatsItsId() throws Exception {
        // Published as /Date(1435000000000)/ falls in 2015, which becomes Year, and each beat gets
        // the looper's Id as album_id.
        Looper looper = Looper.fromJSONObject(new JSONObject("{Id:'7', Name:'n', Author:'a', Description:'d',"
                + " AlbumImage:'7.png', Published:'/Date(1435000000000)/', Beats:[{Id:'7-1', Name:'b', Clip:'7-1.wav'}]}"));
        assertEquals("2015", looper.Year);
        assertEquals("7", looper.Beats.get(0).album_id);
    }

    @Test
    public void aBeatsTimeShowsItsMinutesWithinTheHour() {
        Beat beat = new Beat();
        beat.time = 300;
        assertEquals("5 min", beat.getFormattedTime());
        // 4259 seconds is one hour, 10 minutes and 59 seconds; the hour is dropped and the seconds
        // are cut off.
        beat.time = 3600 + 659;
        assertEquals("10 min", beat.getFormattedTime());
    }

    @Test
    public void ascTempoRunsFromHalfToOneAndAHalf() {
        // Progress 0, 50 and 100 give 0.5, 1.0 and 1.5.
        assertEquals(0.5f, Asc.getTempo(0), 0f);
        assertEquals(1.0f, Asc.getTempo(50), 0f);
        assertEquals(1.5f, Asc.getTempo(100), 0f);
    }
}
