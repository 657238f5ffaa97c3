/*
 * Base class for the tests: Robolectric runs them on the JVM with an Android environment, @Before
 * boots a new Game on a StandInPhone, and helpers tap actors by name, start a battle and stage
 * collisions. Actors are found only through the phone's screen() listing, where each entry names
 * the actor in quotes and gives its x and y ranges. @After resets static fields so that values set
 * by one test do not leak into the next.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.math.Vector2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;

/**
 * Boots the real Game on the stand-in phone before each test and sets the shared statics back
 * after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest
{
    StandInPhone phone;

    @Before
    public void boot()
    {
        boot(new Game());
    }

    /**
     * Powers the phone on with game and shows its first frame, which lays the menu out.
     */
    void boot(Game game)
    {
        phone = new StandInPhone(game);
        // Without this first frame nothing is laid out, so tapOn would find nothing.
        phone.frame();
    }

    @After
    public void setBack()
    {
        Game.autopilot = false;
        Game.selectedSkinId = 0;
        Global.godMode = false;
        Global.camScale = 1;
        Debug.DEBUG_MODE = false;
    }

    /**
     * Taps the middle of the visible actor whose text or picture is name, as the screen lists it.
     */
    void tapOn(String name)
    {
        // Matches an entry such as "Play_a.png" x 10.. 90 y 20.. 60 and captures both ranges;
        // Pattern.quote keeps the dots in file names literal.
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s+x\\s+(\\d+)\\.\\.\\s*(\\d+)\\s+y\\s+(\\d+)\\.\\.\\s*(\\d+)")
                .matcher(phone.screen());
        if (!m.find()) fail(name + " is not on the screen:\n" + phone.screen());
        // Taps the midpoint with integer halves: an x range of 10..91 gives 50.
        phone.tap((Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2))) / 2,
                (Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(4))) / 2);
    }

    /**
     * One frame after the tap lets the battle and its local player exist before the test reads
     * them.
     */
    Player play()
    {
        tapOn("Play_a.png");
        phone.frame();
        return Game.GameManager.localPlayer;
    }

    /**
     * Stops a bot where it is and puts the player's head on the end of its body, heading for the
     * bot's head with the tail behind, then plays until one of them dies or a few frames pass.
     * Both are older than 0.1 s by then. Where the bot meets some other end first, the next bot
     * is taken.
     */
    Player headOnBody(Player me)
    {
        phone.frames(10);
        Player bot;
        int attempt = 0;
        do
        {
            bot = Game.BotManager.bots.get(attempt++);
            // Zeroing both speeds keeps the bot where it is while the player is placed.
            bot.curSpeed = bot.baseSpeed = 0;
            bot.score = 0;
            Body body = bot.Tail[bot.tailLength - 1];
            // Unit vector from the bot's tail end toward its head.
            Vector2 toHead = new Vector2(bot.worldPosition).sub(body.position).nor();
            me.setPosition((int) body.position.x, (int) body.position.y);
            me.curDirection.set(toHead);
            me.newDirection.set(toHead);
            for (int i = 0; i < me.tailLength; i++)
                me.Tail[i].position.set(body.position).mulAdd(toHead, -me.distanceFactor * (i + 1));
            // Up to ten frames, stopping at the first death.
            for (int i = 0; i < 10 && !me.isDead && !bot.isDead; i++) phone.frame();
        }
        while (bot.isDead && !me.isDead && attempt < 5);
        return bot;
    }

    /**
     * An AdsController that records the calls the game makes.
     */
    static class RecordingAds implements AdsController
    {
        boolean signedIn, connected;
        /**
         * Calls are kept in order as strings, so a test can compare the whole list at once.
         */
        List<String> calls = new ArrayList<String>();

        RecordingAds(boolean signedIn, boolean connected)
        {
            this.signedIn = signedIn;
            this.connected = connected;
        }

        public boolean isSignedIn() { return signedIn; }
        public void submitScore(int score) { calls.add("submitScore " + score); }
        public void showScore() { calls.add("showScore"); }
        public boolean isInternetConnected() { return connected; }
        public void displayNextInterstitial() { calls.add("displayNextInterstitial"); }
    }
}
