/*
 * Hashes a key into an index of the colour array; Objects.hashCode gives 0 for null, so a null key
 * gets the first colour.
 */
package palette;

import java.util.Objects;

/**
 * Picks a letter icon's colour from a small fixed palette; the same key always gives the same
 * colour.
 */
public class LetterIconGenerator {

    public static final LetterIconGenerator DEFAULT = new LetterIconGenerator(new int[] {
            0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF039BE5, 0xFF00897B,
            0xFF43A047, 0xFFF4511E, 0xFF6D4C41, 0xFF546E7A, 0xFFD81B60});

    private final int[] colors;

    public LetterIconGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // floorMod rather than % keeps a negative hash in range: with ten colours, a hash of -3
        // gives index 7.
        return colors[Math.floorMod(Objects.hashCode(key), colors.length)];
    }
}
