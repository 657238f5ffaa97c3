/*
 * Tests a snake's rules by calling Player methods directly on menu bots or the preview snake, then
 * reading their fields. Scores are set by hand to reach each size band, and headOnTail stages a
 * collision by placing one head on another snake's tail end. The player's view position decides
 * whether a snake counts as on screen, so the tests move Env.LocalPlayerPosition to choose which
 * collision rule applies.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of a snake: growth, shrinking, boost, order, the world edge and collisions. The
 * scenes are set in the menu, where no snake moves on its own.
 */
public class PlayerTest extends PhoneTest
{
    Player bot(int index)
    {
        return Game.BotManager.bots.get(index);
    }

    @Test
    public void growthAddsOneSegmentPerTriggerAndKeepsTheRest()
    {
        Player p = bot(0);
        int tail = p.tailLength;
        // At the bot's starting score a segment costs 20 points, so 25 points add one segment and
        // keep 5.
        p.grow(25);
        assertEquals(tail + 1, p.tailLength);
        assertEquals(5, p.addPoints);
        // From score 990 a segment costs 15: 14 points add none, and one more completes it.
        p.score = 990;
        p.addPoints = 0;
        p.grow(14);
        assertEquals(tail + 1, p.tailLength);
        p.grow(1);
        assertEquals(tail + 2, p.tailLength);
        // From 2010 it costs 20 again, and here the remainder is used up exactly.
        p.score = 2010;
        p.addPoints = 0;
        p.grow(19);
        assertEquals(tail + 2, p.tailLength);
        p.grow(1);
        assertEquals(tail + 3, p.tailLength);
        assertEquals(0, p.addPoints);
    }

    @Test
    public void shrinkingTakesASegmentPerTrigger()
    {
        Player p = bot(0);
        int tail = p.tailLength;
        p.score = 500;
        // At 500, shrinking by 9 only lowers the score; 3 more bring the removed points to 12,
        // past the 10 a segment costs there, leaving 2 banked.
        assertNull(p.shrink(9));
        assertEquals(491, p.score);
        assertNotNull(p.shrink(3));
        assertEquals(tail - 1, p.tailLength);
        assertEquals(2, p.removePoints);
        // At 1500 a segment costs 15, and at 2500 it costs 20.
        p.score = 1500;
        p.removePoints = 0;
        assertNull(p.shrink(14));
        assertNotNull(p.shrink(1));
        p.score = 2500;
        p.removePoints = 0;
        assertNull(p.shrink(19));
        assertNotNull(p.shrink(1));
        assertEquals(tail - 3, p.tailLength);
    }

    @Test
    public void boostNeedsALongerThanShortestTailAndAScoreOfEleven()
    {
        Player p = bot(0);
        p.score = 10;
        p.boostOn();
        assertFalse(p.isSpeeding);
        p.score = 11;
        p.boostOn();
        assertTrue(p.isSpeeding);
        // Boost adds Env.SPEED on top of the base speed.
        assertEquals(p.baseSpeed + Env.SPEED, p.curSpeed, 0);
        p.boostOff();
        p.shrink(10);
        assertEquals(Env.MIN_TAIL_SIZE, p.tailLength);
        p.score = 100;
        // Even with a score of 100, the shortest tail blocks boosting.
        p.boostOn();
        assertFalse(p.isSpeeding);
    }

    @Test
    public void leaderboardOrderIsHighestScoreFirst()
    {
        List<Player> players = new ArrayList<Player>();
        for (int i = 0; i < 3; i++)
        {
            players.add(bot(i));
            bot(i).score = 10 * i;
        }
        // compareTo sorts the highest score first, so bot 2, with score 20, comes to the head of
        // the list.
        Collections.sort(players);
        assertSame(bot(2), players.get(0));
        assertSame(bot(0), players.get(2));
        assertEquals(0, bot(0).compareTo(bot(0)));
    }

    @Test
    public void botsNearTheEdgeTurnToTheCentre()
    {
        Player p = bot(0);
        p.setPosition(Env.WORLD_CENTER + Env.WORLD_RADIUS - 10, Env.WORLD_CENTER);
        // A zero step leaves the bot 10 units inside the edge, where the edge check turns it
        // toward the centre instead of killing it.
        p.nextPosition(0);
        p.outOfWorldCheck();
        assertFalse(p.isDead);
        assertEquals(-1, p.newDirection.x, 0.001);
    }

    @Test
    public void aShorterNearestBotTurnsKamikazeNowAndThen()
    {
        Player me = play();
        me.grow(10);
        Game.GameManager.playTime = 100;
        Player bot = bot(0);
        Game.BotManager.nearestBot = bot;
        // Up to 200 tries, because the choice is made only now and then; isAttacking is cleared
        // each round so a new choice can be made, and a delay of 121 lets the instructions run.
        for (int i = 0; i < 200 && !bot.isKamikaze; i++)
        {
            bot.isAttacking = false;
            me.localInstructionDelay = 121;
            me.getLocalPlayerInstructions();
        }
        assertTrue(bot.isKamikaze);
    }

    /**
     * Lays the tail of b out behind its head at the world's centre and puts the head of a on the
     * end of that tail. The player's view is at (0, 0), outside the world, unless nearBy.
     */
    void headOnTail(Player a, Player b, boolean nearBy)
    {
        // Both coordinates are set together: the world centre for nearBy, otherwise the origin.
        Env.LocalPlayerPosition.x = Env.LocalPlayerPosition.y = nearBy ? Env.WORLD_CENTER : 0;
        b.setPosition(Env.WORLD_CENTER, Env.WORLD_CENTER);
        b.tailHandler(0, 0);
        // The tail end is read after tailHandler, once the tail has been laid behind the head.
        Vector2 end = b.Tail[b.tailLength - 1].position;
        a.setPosition((int) end.x, (int) end.y);
        a.nextPosition(0);
        // Both ages are 1 s, past the 0.1 s limit, so the ordinary collision rules apply unless a
        // test lowers one.
        a.lifeTime = b.lifeTime = 1;
    }

    @Test
    public void aSnakeUnderATenthOfASecondOldKillsWhatItTouchesWithoutFood()
    {
        Player me = Game.nextLocalPlayer;
        Player b = bot(1);
        headOnTail(me, b, true);
        me.lifeTime = 0.05f;
        // The food count is compared to show that this kill drops no leftovers.
        int food = Game.FoodManager.currentFoodCount;
        me.collision();
        assertFalse(me.isDead);
        assertTrue(b.isDead);
        assertEquals(food, Game.FoodManager.currentFoodCount);
    }

    @Test
    public void aBotThatHitsASnakeOnScreenDies()
    {
        Player a = bot(0), b = bot(1);
        headOnTail(a, b, false);
        // The view is at the origin, so b is marked visible by hand to apply the on-screen rule.
        b.isVisibleToLocal = true;
        a.collision();
        assertTrue(a.isDead);
        assertFalse(b.isDead);
    }

    @Test
    public void twoFullyHiddenBotsPassThroughEachOther()
    {
        Player a = bot(0), b = bot(1);
        headOnTail(a, b, false);
        a.isFullyHidden = b.isFullyHidden = true;
        // Twenty tries show that passing through is not a matter of chance.
        for (int i = 0; i < 20; i++) a.collision();
        assertFalse(a.isDead);
        assertFalse(b.isDead);
    }

    @Test
    public void offScreenTheLongerTailWinsAndATieGoesToTheMover()
    {
        Player a = bot(0), b = bot(1);
        headOnTail(a, b, false);
        // Equal tails, and b is not visible, so the tie goes to a, the mover.
        a.collision();
        assertTrue(b.isDead);
        assertFalse(a.isDead);

        Player c = bot(2);
        headOnTail(c, a, false);
        // c is made one segment shorter than a, so c loses.
        c.tailLength--;
        c.collision();
        assertTrue(c.isDead);
        assertFalse(a.isDead);
    }
}
