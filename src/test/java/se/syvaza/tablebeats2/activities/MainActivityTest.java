package se.syvaza.tablebeats2.activities;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import se.syvaza.tablebeats2.AppTest;
import se.syvaza.tablebeats2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MainActivityTest extends AppTest {

    @Test
    public void playAndPauseLoopTheBeatAndFollowTheButtons() throws Exception {
        library("101", "102");
        MainActivity main = main(Intent.ACTION_MAIN);

        click(main, R.id.play);
        assertEquals("101-1.wav", playingClip());
        assertEquals("Sunrise Kick", text(main, R.id.clip_name));
        assertEquals("Studio Crew", text(main, R.id.author_name));
        assertEquals("Morning Groove", text(main, R.id.looper_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.play).getVisibility());

        click(main, R.id.pause);
        assertNull(playingClip());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pause).getVisibility());
    }
}
