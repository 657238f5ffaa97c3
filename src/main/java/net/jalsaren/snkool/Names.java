/*
 * Hands out bot names in rotation from a fixed list, through one static cursor shared by every
 * caller and kept between games.
 */
package net.jalsaren.snkool;

/**
 * The bots' names, handed out in turn; the list starts over at its end.
 */
public class Names
{
    static String[] names =
            {
                    "Viper", "Noodle", "Slinky", "Mamba", "Ziggy", "Cobra", "Wiggles", "Python",
                    "Sidewinder", "Rattler", "Twister", "Boa", "Slither", "Fang", "Zigzag", "Adder",
                    "Sneaky", "Coil", "Hisser", "Worm", "Scales", "Taipan", "Kingsnake", "Squiggle"
            };

    static int next = 0;

    public static String getNextName()
    {
        String name = names[next];
        // Wraps with modulo: with 24 names, the cursor goes from index 23 back to 0, so the 25th
        // name repeats the first.
        next = (next + 1) % names.length;
        return name;
    }
}
