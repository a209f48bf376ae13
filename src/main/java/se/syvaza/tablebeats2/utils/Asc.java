package se.syvaza.tablebeats2.utils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The real helper to get the exact difference in Tempo and Pitch shift Out of the Seekbars
 */

public class Asc {

    public static final int STEP = 1;
    public static final int STEPS = 100;
    public static final int START = 50;

    private static float step_tempo = 0.01f;
    private static float min_tempo = 0.5f;


    /**
     * List of 101 items with Tempo in it
     * @return ArrayList<Float>
     */
    private static ArrayList<Float> get() {

        ArrayList<Float> floats = new ArrayList<>();

        float tempo = min_tempo;

        for (int i = 0; i <= STEPS; i++) {
            floats.add(tempo);
            tempo = tempo + step_tempo;
        }

        return floats;
    }

    /**
     * List of 13 items with Pitch Shifts in it
      */
    private static ArrayList<Integer> pitches() {
        ArrayList<Integer> pitches = new ArrayList<>();

        pitches.add(-6);
        pitches.add(-5);
        pitches.add(-4);
        pitches.add(-3);
        pitches.add(-2);
        pitches.add(-1);
        pitches.add(1);
        pitches.add(2);
        pitches.add(3);
        pitches.add(4);
        pitches.add(5);
        pitches.add(6);
        pitches.add(7);

        return pitches;
    }

    /**
     * Get the tempo between 0.5 and 1.5
     */
    public static float getTempo(int asc) {
        ArrayList<Float> list = get();
        float tempo = list.get(asc);

        return round(tempo);
    }

    /*
     * Get the pitches in between negative 6 (-6) and 7 (7)
     */
    public static int getPitchShift(int asc) {

        ArrayList<Integer> list = pitches();
        int pitch_shift = list.get(asc);

        return pitch_shift;
    }

    /**
     * Rounding Floats to two decimals
     */
    private static float round(float d) {
        BigDecimal db = new BigDecimal(Float.toString(d));
        return db.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
