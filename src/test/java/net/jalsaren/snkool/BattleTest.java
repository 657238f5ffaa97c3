/*
 * Plays whole battle scenes on the StandInPhone: a touch or drag is sent, frames are stepped, and
 * the test reads the game's shared state, such as the local player, the bots, the food storage and
 * the leaderboard. Each test starts with play(), which taps Play on the menu. Many tests set
 * Global.godMode so the player survives long runs. Touch positions are in screen pixels, with the
 * joystick around (250, 810) and the boost button near (1595, 805).
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;

import org.junit.Test;

import java.util.IdentityHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The battle's jobs.
 */
public class BattleTest extends PhoneTest
{
    /**
     * A finger that moves from one point to another over a few frames.
     */
    void slide(int fromX, int fromY, int toX, int toY)
    {
        for (int i = 1; i <= 6; i++)
        {
            // Each step covers i/6 of the way, using integer division, and the last step lands
            // exactly on the target: from 810 to 500, step 1 is 810 + (-310/6) = 759.
            phone.drag(fromX + (toX - fromX) * i / 6, fromY + (toY - fromY) * i / 6);
            phone.frame();
        }
    }

    @Test
    public void joystickSteersAndTheBoostButtonBoosts()
    {
        Player me = play();
        // Score 100 is above the boost minimum of 11 that PlayerTest checks.
        me.score = 100;
        phone.down(250, 810);
        slide(250, 810, 250, 500);
        // Dragging straight up from the joystick gives direction (0, 1), so the game's y axis
        // points up.
        assertEquals(0, me.newDirection.x, 0.01);
        assertEquals(1, me.newDirection.y, 0.01);
        // the knob stays on the ring, 84 from the centre, though the finger is 310 away
        assertEquals(250 - 32, Game.GameManager.joystick.getX(), 1);
        // Touch y counts from the top while the stage counts from the bottom, so the finger's 810
        // is 270 here, and the knob's position is offset by 32 in both axes.
        assertEquals(270 + 84 - 32, Game.GameManager.joystick.getY(), 1);
        phone.up(250, 500);

        // Boost lasts only while the finger is on the button.
        phone.down(1595, 805);
        phone.frame();
        assertTrue(me.isSpeeding);
        phone.up(1595, 805);
        phone.frame();
        assertFalse(me.isSpeeding);
    }

    @Test
    public void touchSteeringHeadsForTheTouchAndTapThenHoldBoosts()
    {
        // Switches from the joystick to touch steering, so the snake heads for each touch.
        tapOn("Joystick.png");
        Player me = play();
        me.score = 100;
        // A tap 300 pixels right of the screen centre turns the snake to (1, 0).
        phone.tap(960 + 300, 540);
        phone.frame();
        assertEquals(1, me.newDirection.x, 0.01);
        // A press that soon follows the tap counts as tap-then-hold: it both turns the snake left
        // and boosts.
        phone.down(960 - 300, 540);
        phone.frame();
        assertTrue(me.isSpeeding);
        assertEquals(-1, me.newDirection.x, 0.01);
        // Sliding the held finger keeps the boost until the finger lifts.
        slide(660, 540, 660, 300);
        phone.up(660, 310);
        phone.frame();
        assertFalse(me.isSpeeding);
    }

    @Test
    public void foodAtTheHeadIsEatenAndTheSnakeGrows()
    {
        Player me = play();
        // With score 299 and 9 banked points, one meal crosses several limits at once, so a single
        // frame shows more tail, a larger size, one more unit of speed and a camera zoom-out.
        me.score = 299;
        me.addPoints = 9;
        me.scale = 1.6f;
        int tail = me.tailLength;
        Food food = Game.FoodManager.createFoodAtPosition(me.screenPosition.x, me.screenPosition.y, false, 5);
        phone.frame();
        assertTrue(food.isEaten);
        assertTrue(me.score >= 299 + food.points);
        assertTrue(me.tailLength > tail);
        assertTrue(me.curPlayerSize > 100);
        assertEquals(Env.SPEED + 1, me.baseSpeed, 0);
        assertTrue(Global.camScale > 1);
        // Zooming out must keep the cached half height equal to half of the current height.
        assertEquals(Env.CurrentScreenHeight / 2, Env.CurrentScreenHeightHalf);
    }

    @Test
    public void boostingDropsFoodAndStopsAtTheShortestTail()
    {
        // godMode keeps the player alive through whatever it meets while boosting.
        Global.godMode = true;
        Player me = play();
        me.score = 200;
        // the next drop takes a segment, and what the snake eats on its way does not grow it
        me.removePoints = 9;
        me.addPoints = -1000;
        // grown below 1.6, where the camera never zoomed out
        me.scale = 1.3f;
        phone.down(1595, 805);
        phone.frame();
        assertTrue(me.isSpeeding);
        boolean dropped = false;
        // Stops after 60 frames, or sooner as soon as boosting ends.
        for (int i = 0; i < 60 && me.isSpeeding; i++)
        {
            int tail = me.tailLength;
            // The tail end is copied before the frame, because the frame may move that Body.
            Vector2 end = new Vector2(me.Tail[tail - 1].position);
            phone.frame();
            // Whenever a segment goes, some food must lie within 25 units of where the old tail
            // end was.
            if (me.tailLength < tail)
                for (IntMap<Food> partition : Game.FoodManager.FoodStorage.values())
                    for (Food f : partition.values())
                        dropped |= end.dst(f.x, f.y) < 25;
        }
        assertTrue(dropped);
        assertEquals(Env.MIN_TAIL_SIZE, me.tailLength);
        assertFalse(me.isSpeeding);
        assertEquals(1, Global.camScale, 0);
    }

    @Test
    public void botsRoamEatDieAndAreReplaced()
    {
        Global.godMode = true;
        play();
        Player bot = Game.BotManager.bots.get(3);
        Vector2 was = new Vector2(bot.worldPosition);
        Map<Player, Integer> scores = new IdentityHashMap<Player, Integer>();
        // Scores are keyed by identity, because only the same Player objects are compared
        // afterwards.
        for (Player p : Game.BotManager.bots) scores.put(p, p.score);
        phone.frames(60);
        int grown = 0;
        for (Player p : Game.BotManager.bots)
            if (p.lifeTime > 0.9f && p.score > scores.get(p)) grown++;
        assertTrue(bot.worldPosition.dst(was) > 300);
        assertTrue(grown > 10);

        // A direct kill leaves one player fewer until the next frame, when BotManager.move tops
        // the count back up.
        Game.PlayerManager.diePlayer(bot, null);
        assertEquals(Env.MAX_PLAYERS - 1, Game.PlayerManager.getPlayersCount());
        phone.frame();
        assertEquals(Env.MAX_PLAYERS, Game.PlayerManager.getPlayersCount());
        assertEquals(Env.MAX_PLAYERS - 1, Game.BotManager.bots.size);
        assertEquals(Env.MAX_PLAYERS, Game.GameManager.scoreList.size());
        // The same Player object comes back, revived and on the leaderboard again, so the
        // replacement reuses it.
        assertFalse(bot.isDead);
        assertTrue(Game.GameManager.scoreList.contains(bot));
    }

    @Test
    public void theNearestBotComesForThePlayer()
    {
        Global.godMode = true;
        Player me = play();
        Game.GameManager.playTime = 100;
        // Puts bot 0 about 566 units away, diagonally, where it can become one of the two nearest.
        Game.BotManager.bots.get(0).setPosition(me.screenPosition.x + 400, me.screenPosition.y + 400);
        phone.frames(62);
        Player bot = Game.BotManager.nearestBot;
        // Attack state and cooldown are cleared, and the player's instruction delay is set to 120,
        // so the coming frame issues a fresh attack.
        bot.isAttacking = false;
        bot.cooldownDur = 0;
        me.localInstructionDelay = 120;
        phone.frame();
        assertSame(me, bot.attackTo);
        assertTrue(bot.isAttacking);
    }

    @Test
    public void headOnAnotherSnakeDiesAndLeavesFood()
    {
        Player me = play();
        Player killer = headOnBody(me);
        assertTrue(me.isDead);
        assertFalse(killer.isDead);
        // The game-over sequence starts at once, though the level changes later.
        assertTrue(Game.GameManager.isGameOverStart);
        // the tail lies within 200 of the head, the food within 100 of the tail
        int leftovers = 0;
        for (IntMap<Food> partition : Game.FoodManager.FoodStorage.values())
            for (Food f : partition.values())
                if (f.isLeftover && me.worldPosition.dst(f.x, f.y) < 300) leftovers++;
        assertTrue(leftovers > 0);
    }

    @Test
    public void theWorldEdgeShowsARedBorderAndCrossingItKills()
    {
        Player me = play();
        final int[] circles = {0};
        // The subclass counts circle calls instead of drawing them, which is how the border's
        // drawing is detected.
        Game.GameManager.shapeRenderer = new ShapeRenderer()
        {
            @Override
            public void circle(float x, float y, float radius)
            {
                circles[0]++;
            }
        };
        phone.frame();
        // At the start place, 12000 units inside the edge, no border is drawn.
        assertEquals(0, circles[0]);
        // 100 units inside the edge, heading straight out along +x; the current direction is set
        // as well so no turn is needed.
        me.setPosition(Env.WORLD_CENTER + Env.WORLD_RADIUS - 100, Env.WORLD_CENTER);
        me.changeDirectionToVector(1, 0);
        me.curDirection.set(1, 0);
        phone.frame();
        assertTrue(circles[0] > 0);
        // Twenty more frames carry the head past the edge.
        phone.frames(20);
        assertTrue(me.isDead);
    }

    @Test
    public void hudShowsTheTopTenTheLengthTheRankAndTheMap()
    {
        Global.godMode = true;
        Player me = play();
        // A score of 100000 puts the player first on the board.
        me.score = 100000;
        phone.frames(130);
        String screen = phone.screen();
        assertTrue(screen.contains("\"Your length: " + me.score + "\""));
        // The rank counts all MAX_PLAYERS snakes, bots included.
        assertTrue(screen.contains("\"Your rank: 1 of " + Env.MAX_PLAYERS + "\""));
        assertEquals("Nickname", Game.GameManager.names[0].getText().toString());
        assertTrue(Integer.parseInt(Game.GameManager.scores[0].getText().toString()) >= 100000);
        Player second = Game.GameManager.scoreList.get(1);
        assertEquals(second.playerName, Game.GameManager.names[1].getText().toString());
        // The map is 150 wide, sits 5 from the right edge and is shifted by ofx, which scales the
        // player's x into those 150: x 20000 in a 40000 world gives 75.
        assertEquals(Env.StartScreenWidth - 150 - 5 + Game.GameManager.ofx, Game.GameManager.localMapSprite.getX(), 0);
        assertEquals(Env.LocalPlayerPosition.x * 150 / Env.WORLD_SIZE, Game.GameManager.ofx, 3);
    }

    @Test
    public void gameOverFadesToTheMenuAndCounts()
    {
        // Signed in and online, so both the score and the interstitial reach the recorder.
        RecordingAds ads = new RecordingAds(true, true);
        // A second boot replaces the Game from @Before, so this game uses the recorder.
        boot(new Game(ads));
        int count = Game.prefs.getInteger("count", 0);
        Player me = play();
        me.score = 42;
        Game.PlayerManager.diePlayer(me, null);
        // After 60 frames the battle is still shown; by 130 frames the game has faded to the menu.
        phone.frames(60);
        assertEquals(Game.Level.Battle, phone.game.curLevel);
        phone.frames(70);
        assertEquals(Game.Level.Intro, phone.game.curLevel);
        // The interstitial is requested before the score is submitted.
        assertEquals("[displayNextInterstitial, submitScore 42]", ads.calls.toString());
        // A new preview snake is made for the next game.
        assertNotSame(me, Game.nextLocalPlayer);
        // The game count in preferences rises by one per game over.
        assertEquals(count + 1, Gdx.app.getPreferences("config").getInteger("count", 0));
    }
}
