/*
 * Maps a skin id to colours: headColors gives the head colour, while bodyColors and sequenceLength
 * give the repeating colour pattern along a tail. All three arrays are indexed by the same skin
 * id, so they must keep the same row count, 12 each. Anything that picks a skin id, such as a
 * modulo over headColors.length, relies on that match to stay in range for the other two arrays.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.graphics.Color;

public class SkinManager {

    Color[] headColors =
            {
                    Color.GREEN,
                    new Color(0f, 0f, 1f * (128f / 255f), 1f),
                    Color.RED,
                    Color.BLUE,
                    Color.RED,
                    Color.YELLOW,
                    Color.GREEN,
                    Color.BLUE,
                    Color.YELLOW,
                    Color.RED,
                    Color.MAGENTA,
                    Color.WHITE
            };
    /**
     * Each row lists a skin's tail colours in the order they repeat along the body.
     */
    Color[][] bodyColors =
            {
                    {
                            Color.GREEN
                    },
                    {
                            new Color(1f, 0.6f, 0.2f, 1f),
                            Color.WHITE,
                            new Color((19f / 255f), (136f / 255f), (8f / 255f), 1f)
                    },
                    {
                            Color.RED,
                            Color.ORANGE,
                            Color.YELLOW,
                            Color.GREEN,
                            Color.BLUE,
                            Color.VIOLET
                    },
                    {
                            Color.BLUE,
                            Color.WHITE,
                            Color.RED
                    },
                    {
                            Color.RED,
                            Color.YELLOW,
                            Color.BLUE
                    },
                    {
                            Color.RED
                    },
                    {
                            Color.GREEN
                    },
                    {
                            Color.BLUE
                    },
                    {
                            Color.YELLOW
                    },
                    {
                            Color.RED
                    },
                    {
                            Color.MAGENTA
                    },
                    {
                            Color.RED,
                            Color.YELLOW,
                            Color.BLUE,
                            Color.WHITE,
                            Color.WHITE,
                            Color.WHITE,
                            Color.WHITE,
                            Color.WHITE,
                            Color.WHITE
                    }
            };

    /**
     * How many consecutive bodies share one colour before the pattern moves to the next colour.
     */
    int[] sequenceLength =
            {
                    1,
                    4,
                    3,
                    5,
                    5,
                    1,
                    1,
                    1,
                    1,
                    1,
                    1,
                    1
            };

    public SkinManager() {}

    /**
     * Colour index is (order / sequenceLength) % colour count. For skin 1, with 3 colours and a
     * run of 4, bodies 0-3 are orange, 4-7 white and 8-11 green. Body 12 wraps to orange, and body
     * 9 gives 9 / 4 = 2, then 2 % 3 = 2, which is green.
     */
    public void applyForBody(Body runnerBody) {
        int colorsCount = bodyColors[runnerBody.player.skinId].length;
        int usingColorIndex = (runnerBody.order / sequenceLength[runnerBody.player.skinId]) % colorsCount;
        runnerBody.color = bodyColors[runnerBody.player.skinId][usingColorIndex];
    }

    /**
     * The head colour depends only on the skin id, not on any position along the tail.
     */
    public void applyForHead(Player player) {
        player.color = headColors[player.skinId];
    }
}
