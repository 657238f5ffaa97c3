/*
 * Checks the menu through the StandInPhone: each test taps an actor found by name in the screen
 * listing, then reads Game's static state, such as selectedSkinId, nextLocalPlayer and
 * controllerType, or the phone's record of opened pages. Statics changed here are set back by
 * PhoneTest after each test. Tests that need an ad recorder or the debug buttons boot a second
 * Game over the one from @Before.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.graphics.Color;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The menu's jobs, and the Game rules they rest on.
 */
public class MenuTest extends PhoneTest
{
    @Test
    public void launchOpensTheMenuOnABuiltWorld()
    {
        // The full world is built behind the menu; the player count is one more than the bots
        // because the preview snake counts too.
        assertEquals(Game.Level.Intro, phone.game.curLevel);
        assertEquals(Env.MAX_PLAYERS - 1, Game.BotManager.bots.size);
        assertEquals(Env.MAX_PLAYERS, Game.PlayerManager.getPlayersCount());
        assertTrue(Game.FoodManager.currentFoodCount > 10000);
        assertTrue(phone.screen().contains("\"Nickname\""));
    }

    @Test
    public void typedNicknameNamesTheSnake()
    {
        // godMode keeps the named snake alive through 130 frames.
        Global.godMode = true;
        tapOn("Nickname");
        phone.type("Ann");
        Player me = play();
        assertEquals("Ann", me.playerName);
        // A score of 100000 puts the snake in the top ten, so its name shows on the board.
        me.score = 100000;
        phone.frames(130);
        assertTrue(phone.screen().contains("\"Ann\""));
    }

    @Test
    public void untouchedNicknameStays()
    {
        // A field left untouched gives the snake the field's own text as its name.
        assertEquals("Nickname", play().playerName);
    }

    @Test
    public void skinArrowsDressThePreviewAndTheBattleSnake()
    {
        // Two right taps from skin 0 reach skin 2, and the preview snake takes each skin at once.
        tapOn("ArrowR.png");
        tapOn("ArrowR.png");
        assertEquals(2, Game.selectedSkinId);
        assertEquals(Game.SkinManager.headColors[2], Game.nextLocalPlayer.color);
        tapOn("ArrowL.png");
        assertEquals(1, Game.selectedSkinId);
        Player preview = Game.nextLocalPlayer;
        assertEquals(Game.SkinManager.headColors[1], preview.color);
        // Segment colours are picked by order, as Body.setOrder applies them, so the first segment
        // and the fifth can differ.
        assertEquals(Game.SkinManager.bodyColors[1][0], preview.Tail[0].color);
        assertEquals(Color.WHITE, preview.Tail[4].color);
        Player me = play();
        // Play uses the preview snake itself, not a new one.
        assertSame(preview, me);
        assertEquals(1, me.skinId);
    }

    @Test
    public void skinArrowsStopAtTheFirstAndLastSkin()
    {
        tapOn("ArrowL.png");
        assertEquals(0, Game.selectedSkinId);
        // Fifteen taps are more than needed, showing that the index stops at the last skin rather
        // than wrapping.
        for (int i = 0; i < 15; i++) tapOn("ArrowR.png");
        assertEquals(Game.SkinManager.headColors.length - 1, Game.selectedSkinId);
        assertEquals(Game.selectedSkinId, Game.nextLocalPlayer.skinId);
    }

    @Test
    public void joystickSwitchTogglesTheControls()
    {
        tapOn("Joystick.png");
        // Joystick.png switches to type 2 and shows Off; tapping Off switches back to type 1.
        assertEquals(2, phone.game.controllerType);
        assertTrue(phone.screen().contains("\"Off.png\""));
        assertFalse(phone.screen().contains("\"On.png\""));
        tapOn("Off.png");
        assertEquals(1, phone.game.controllerType);
        assertTrue(phone.screen().contains("\"On.png\""));
    }

    @Test
    public void playStartsTheBattleAtAFreePlace()
    {
        Player me = play();
        assertEquals(Game.Level.Battle, phone.game.curLevel);
        assertFalse(Game.GameManager.isGameOver);
        float fromCentre = me.worldPosition.dst(Env.WORLD_CENTER, Env.WORLD_CENTER);
        // Players start 12000 units inside the world edge, give or take 20.
        assertEquals(Env.WORLD_RADIUS - 12000, fromCentre, 20);
        assertTrue(phone.screen().contains("\"Your length: "));
        assertTrue(phone.screen().contains("\"arrow1.png\""));
    }

    @Test
    public void rateOpensTheStorePage()
    {
        // The phone records each page it is asked to open.
        tapOn("rate.png");
        assertEquals("https://play.google.com/store/apps/details?id=net.jalsaren.snkool", phone.openedAddresses.get(0));
    }

    @Test
    public void infoOpensThePrivacyPage()
    {
        tapOn("info.png");
        assertEquals("https://policy.example/privacy-policy.html", phone.openedAddresses.get(0));
    }

    @Test
    public void topScoreAsksForTheLeaderboard()
    {
        // Signed out and offline, yet the leaderboard is still requested.
        RecordingAds ads = new RecordingAds(false, false);
        boot(new Game(ads));
        tapOn("cup.png");
        assertEquals("[showScore]", ads.calls.toString());
    }

    @Test
    public void autopilotSteersTheSnake() throws InterruptedException
    {
        // Debug mode must be on before boot, so the menu is built with the debug buttons.
        Debug.DEBUG_MODE = true;
        boot(new Game());
        tapOn("Autopilot");
        phone.frame();
        Player me = Game.GameManager.localPlayer;
        assertTrue(Game.autopilot);
        // PlayerManager's Timer posts the autopilot 0.1 s after it starts, then every 2 s
        long end = System.currentTimeMillis() + 5000;
        // Real time has to pass because the Timer runs on its own clock; frames keep the game
        // going meanwhile, for up to 5 s.
        while (!me.isBot && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            phone.frame();
        }
        assertTrue(me.isBot);
    }

    @Test
    public void godModeSurvivesAnotherSnake()
    {
        Debug.DEBUG_MODE = true;
        boot(new Game());
        // The button leaves a local player in place, which headOnBody needs.
        tapOn("God mode");
        Player me = Game.GameManager.localPlayer;
        assertTrue(Global.godMode);
        Player bot = headOnBody(me);
        // The player is protected by godMode, and the bot does not die either.
        assertFalse(me.isDead);
        assertFalse(bot.isDead);
    }

    @Test
    public void signedOutAndOfflineNoScoreIsSentAndNoAdShown()
    {
        RecordingAds ads = new RecordingAds(false, false);
        // The Game is built but never booted; these calls need no phone.
        Game game = new Game(ads);
        game.submitScore(5);
        Game.showInterstitial();
        // Signed out and offline, neither call reaches the controller.
        assertTrue(ads.calls.isEmpty());
    }

    @Test
    public void changeControllerResetsAnyOtherTypeToTheJoystick()
    {
        // An unknown type such as 7 falls back to the joystick, type 1, and shows the On button.
        phone.game.controllerType = 7;
        phone.game.changeController();
        assertEquals(1, phone.game.controllerType);
        assertTrue(phone.game.buttonJoystickOn.isVisible());
        assertFalse(phone.game.buttonJoystickOff.isVisible());
    }
}
