/*
 * Checks game rules by calling the managers held in Game's static fields, and an InputController
 * made on the spot, after each test sets the positions, counts or camera scale it needs; results
 * are read straight from the managers' fields.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the managers that the jobs rest on: skins, gestures, food, players and bots.
 */
public class WorldTest extends PhoneTest
{
    @Test
    public void skinColoursComeInRunsOfTheSkinsSequenceLength()
    {
        Player bot = null;
        for (Player p : Game.BotManager.bots) if (p.skinId == 3) bot = p;
        Color[] expected = {Color.BLUE, Color.WHITE, Color.RED, Color.BLUE};
        // order / 5 picks the colour: orders 0–4 want BLUE, 5–9 WHITE, 10–14 RED and 15 BLUE, so
        // each colour covers five segments.
        for (int order = 0; order < 16; order++)
            assertEquals("order " + order, expected[order / 5], bot.Tail[order].color);
    }

    @Test
    public void aTapThenATouchHoldsUntilThePanStops()
    {
        InputController c = new InputController();
        c.tap(0, 0, 1, 0);
        c.touchDown(0, 0, 0, 0);
        // A tap with 1 as its third argument, then touchDown, starts the hold; panStop ends it.
        assertTrue(c.isClickThenHoldOn());
        c.panStop(0, 0, 0, 0);
        assertFalse(c.isClickThenHoldOn());
        c.tap(0, 0, 2, 0);
        c.touchDown(0, 0, 0, 0);
        // The same steps with 2 in that place must not start one.
        assertFalse(c.isClickThenHoldOn());
    }

    @Test
    public void slerpTurnsPartOfTheAngleAndLeavesStartAsItWas()
    {
        Vector2 start = new Vector2(1, 0);
        Vector2 half = Tools.slerp(start, new Vector2(-0.6f, 0.8f), 0.5f);
        // (-0.6, 0.8) is a unit vector at acos(-0.6) ≈ 126.87°, so a factor of 0.5 must give about
        // 63.43° at length 1.
        assertEquals(Math.toDegrees(Math.acos(-0.6)) / 2, half.angleDeg(), 0.01);
        assertEquals(1, half.len(), 0.001);
        assertEquals(new Vector2(1, 0), start);
    }

    @Test
    public void foodIsStoredByRowFromXAndColumnFromY()
    {
        Food f = Game.FoodManager.createFoodAtPosition(1234, 5678, false, 1);
        // x = 1234 gives row 3 and y = 5678 gives column 14, keyed as row * 100 + column = 314.
        assertEquals(3 * 100 + 14, f.partition);
        assertSame(f, Game.FoodManager.FoodStorage.get(314).get(f.id));
        Game.FoodManager.saveFoodAtPosition(5678, 1234, f);
        // Swapping the coordinates moves the food to partition 1403 and out of partition 314's
        // map.
        assertEquals(14 * 100 + 3, f.partition);
        assertNull(Game.FoodManager.FoodStorage.get(314).get(f.id));
    }

    @Test
    public void eatenFoodIsPooledUpToTheBinSizeAndNoneIsMadePastTheMaximum()
    {
        FoodManager food = Game.FoodManager;
        Food f = food.createFoodAtPosition(20000, 20000, false, 1);
        food.eatFood(f);
        assertTrue(f.isEaten);
        assertSame(f, food.freeFood.first());
        Food g = food.createFoodAtPosition(20000, 20000, false, 1);
        while (food.freeFood.size < Env.FOOD_BIN_SIZE) food.freeFood.addLast(new Food());
        // With the pool filled to FOOD_BIN_SIZE just above, eatFood finds it full: g stays uneaten
        // and the pool does not grow.
        food.eatFood(g);
        assertFalse(g.isEaten);
        assertEquals(Env.FOOD_BIN_SIZE, food.freeFood.size);
        food.currentFoodCount = Env.MAX_FOOD + 1;
        assertNull(food.createFoodAtPosition(20000, 20000, false, 1));
    }

    @Test
    public void foodTargetsRiseInSquaresTowardTheCentreAndFallWithZoom()
    {
        Global.camScale = 1.3f;
        Game.FoodManager.updateFoodMatrix();
        // Cells are row * 100 + column, and the values fall with the larger of the row and column
        // distances from 50,50: 0 gives 5, 8 gives 4, 15 gives 3, 29 gives 2, 42 gives 1 and 45
        // gives 0.
        assertEquals(5, Game.FoodManager.FoodMatrix[50 * 100 + 50]);
        assertEquals(4, Game.FoodManager.FoodMatrix[42 * 100 + 57]);
        assertEquals(3, Game.FoodManager.FoodMatrix[35 * 100 + 35]);
        assertEquals(2, Game.FoodManager.FoodMatrix[21 * 100 + 79]);
        assertEquals(1, Game.FoodManager.FoodMatrix[8 * 100 + 92]);
        assertEquals(0, Game.FoodManager.FoodMatrix[5 * 100 + 50]);
    }

    @Test
    public void freePositionsLieOnTheCircleOrInsideIt()
    {
        Coord c = Game.PlayerManager.getFreePosition(8000, false);
        // With false the point must lie on the radius-8000 circle round the world centre, within
        // 2.
        assertEquals(8000, Math.hypot(c.x - Env.WORLD_CENTER, c.y - Env.WORLD_CENTER), 2);
        for (int i = 0; i < 50; i++)
        {
            c = Game.PlayerManager.getFreePosition(8000, true);
            assertTrue(Math.hypot(c.x - Env.WORLD_CENTER, c.y - Env.WORLD_CENTER) <= 8001);
        }
    }

    @Test
    public void aDeadBotLeavesEverySecondSegmentAsFoodAndIsReused()
    {
        Player bot = Game.BotManager.bots.get(0);
        int food = Game.FoodManager.currentFoodCount;
        Game.PlayerManager.diePlayer(bot, null);
        // Half the tail, rounded down, turns to food: 21 segments add 10.
        assertEquals(food + bot.tailLength / 2, Game.FoodManager.currentFoodCount);
        assertTrue(Game.PlayerManager.FreeBody.size >= bot.tailLength);
        Player next = Game.PlayerManager.createPlayer(false);
        // The next createPlayer hands back the same object, reset.
        assertSame(bot, next);
        assertFalse(next.isDead);
        assertEquals(Env.START_SCORE, next.score);
    }

    @Test
    public void aBotDyingDuringTheWalkIsNeitherSkippedNorRepeatedAndIsReplacedLater()
    {
        // the shorter bot a runs into the tail end of b, off screen and far from the crowded
        // centre, and dies in its own move
        Player a = Game.BotManager.bots.get(20), b = Game.BotManager.bots.get(10);
        Env.LocalPlayerPosition.x = Env.LocalPlayerPosition.y = 0;
        b.setPosition(Env.WORLD_CENTER + 15000, Env.WORLD_CENTER);
        // Lays b's tail out from its new place, so Tail[15] has a position to put a on.
        b.tailHandler(0, 0);
        a.setPosition((int) b.Tail[15].position.x, (int) b.Tail[15].position.y);
        a.tailLength--;
        a.frame = 1;
        int[] frames = new int[Game.BotManager.bots.size];
        for (int i = 0; i < frames.length; i++) frames[i] = Game.BotManager.bots.get(i).frame;
        // Frames and the list are copied first, because a leaves bots during the move.
        Player[] walked = Game.BotManager.bots.toArray();

        Game.BotManager.move(0.001f);
        assertTrue(a.isDead);
        int dead = 0;
        for (int i = 0; i < walked.length; i++)
        {
            // Adding 62 keeps a wrap counted right: a frame going from 61 to 0 gives (0 - 61 + 62)
            // % 62 = 1.
            int steps = (walked[i].frame - frames[i] + 62) % 62;
            // A living bot must step exactly once, and a dead one once or not at all, but never
            // twice.
            if (walked[i].isDead) dead++;
            else assertEquals("bot " + i, 1, steps);
            assertTrue(steps <= 1);
        }
        // Dead bots leave the list in the same move; a returns only on the next one.
        assertEquals(Env.MAX_PLAYERS - 1 - dead, Game.BotManager.bots.size);
        assertFalse(Game.BotManager.bots.contains(a, true));

        Game.BotManager.move(0.001f);
        assertTrue(Game.BotManager.bots.contains(a, true));
    }

    @Test
    public void theTwoBotsNearestToThePlayerAreKept()
    {
        Player me = play();
        BotManager bots = Game.BotManager;
        bots.nearestBot = bots.secondNearestBot = null;
        Player far = bots.bots.get(0), middle = bots.bots.get(1), near = bots.bots.get(2);
        far.setPosition(me.screenPosition.x + 3000, me.screenPosition.y);
        middle.setPosition(me.screenPosition.x + 2000, me.screenPosition.y);
        near.setPosition(me.screenPosition.x + 1000, me.screenPosition.y);
        // Bots at 3000, 2000, then 1000 to the right: each closer one takes first place and pushes
        // the old first to second.
        bots.peekNearestBot(far);
        bots.peekNearestBot(middle);
        assertSame(middle, bots.nearestBot);
        assertSame(far, bots.secondNearestBot);
        bots.peekNearestBot(near);
        assertSame(near, bots.nearestBot);
        assertSame(middle, bots.secondNearestBot);

        far.setPosition(me.screenPosition.x + 10, me.screenPosition.y);
        me.isDead = true;
        // While the player is dead, a bot only 10 away changes nothing.
        bots.peekNearestBot(far);
        assertSame(near, bots.nearestBot);
        me.isDead = false;
        bots.peekNearestBot(far);
        assertSame(far, bots.nearestBot);
        assertSame(near, bots.secondNearestBot);

        bots.destroyBot(far);
        assertSame(near, bots.nearestBot);
        assertNull(bots.secondNearestBot);
    }
}
