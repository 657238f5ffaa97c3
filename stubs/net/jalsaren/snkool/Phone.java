/*
 * Reads a touch script, stubs/play.txt by default, skips blank and # lines, echoes each command
 * and replays it on a StandInPhone; an unknown command throws.
 */
package net.jalsaren.snkool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start of the game on the stand-in phone: mvn test -Dtest=Phone [-Dscript=FILE]. It plays a
 * touch script, one command a line: tap X Y, down X Y, drag X Y, up X Y, type TEXT, wait N
 * (frames), screen. X and Y are screen pixels, y from the top.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone
{
    @Test
    public void play() throws Exception
    {
        StandInPhone phone = new StandInPhone();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "stubs/play.txt"))))
        {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            String[] xy = words.length > 1 ? words[1].trim().split("\\s+") : new String[0];
            switch (words[0])
            {
                case "tap": phone.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                case "down": phone.down(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                case "drag": phone.drag(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                case "up": phone.up(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                case "type": phone.type(words[1]); break;
                case "wait": phone.frames(Integer.parseInt(xy[0])); break;
                case "screen": System.out.print(phone.screen()); break;
                default: throw new IllegalArgumentException("unknown command: " + line);
            }
        }
    }
}
