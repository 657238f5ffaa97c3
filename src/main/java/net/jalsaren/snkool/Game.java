/*
 * Runs the application lifecycle. create builds the menu stage and reads the saved start count.
 * The first resize sizes the world partitions, builds the game managers, activates the bots and
 * shows the menu. render then ticks the game every frame, and while the level is Intro it also
 * draws the menu stage and a preview of the next local player. Pressing Play switches to Battle
 * and restarts the level through GameManager. Managers, preferences and the ads controller sit in
 * static fields so other classes reach them through Game, and the managers exist only after that
 * first resize.
 */
package net.jalsaren.snkool;

import android.util.Log;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Game extends ApplicationAdapter {

    /**
     * Address the rate button opens through Gdx.net.openURI.
     */
    private static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=net.jalsaren.snkool";
    private static final String GOOGLE_PLAY_URL_ORI = "market://details?id=com.origami.io";

    private Stage guiStage;
    Viewport viewport;

    OrthographicCamera camera;

    /**
     * Set in create so other classes can reach the running instance.
     */
    public static Game Instance;
    /**
     * Never null once either constructor has run, because both fall back to DummyAdsController.
     */
    public static AdsController adsController;

    /**
     * Player previewed on the menu screen. showMenu replaces it and the skin arrow buttons restyle
     * it, so those buttons rely on showMenu having run first.
     */
    public static Player nextLocalPlayer;


    /**
     * Index into SkinManager.headColors chosen with the arrow buttons, kept between 0 and
     * headColors.length - 1.
     */
    public static int selectedSkinId = 0;

    public static BotManager BotManager;


    /**
     * Decides whether render draws the menu; showMenu sets Intro and showBattle sets Battle.
     */
    Level curLevel = Level.Intro;
    public enum Level {
        Intro,
        Battle
    }


    public static Preferences prefs;
    /**
     * Saved start counter read in create from the config preferences, 0 when the key is absent.
     */
    public static int startCount;
    /**
     * True only when the debug Autopilot button started the battle; the Play and God mode buttons
     * clear it.
     */
    public static boolean autopilot = false;
    public static String playerName; // The name of the local player
    /**
     * Either 1 or 2; changeController flips it together with the On/Off switch image.
     */
    public int controllerType = 1;

    //Game controller
    public static GameManager GameManager;
    public static PlayerManager PlayerManager;
    public static FoodManager FoodManager;
    public static SkinManager SkinManager;

    ImageButton buttonJoystickOn;
    ImageButton buttonJoystickOff;


    boolean netOK = true;

    public Game () {
        adsController = new DummyAdsController();
    }


    /**
     * A null controller is replaced by DummyAdsController, so later calls such as submitScore need
     * no null check.
     */
    public Game (AdsController adsController) {
        if (adsController != null){
            Game.adsController = adsController;
        }
        else{
            Game.adsController = new DummyAdsController();
        }
    }





    /**
     * The score is dropped silently when the player is not signed in.
     */
    public void submitScore(int score) {
        if (adsController.isSignedIn()) {
            adsController.submitScore(score);
        }
    }

    /**
     * Screen position of the menu preview player; render overwrites sampleX every frame.
     */
    int sampleX = 1000;
    int sampleY = 150;

    FPSLogger logger = new FPSLogger();

    /**
     * Builds the menu stage from several fill-parent tables, each anchoring its widgets to one
     * side or corner of the screen. The tables are layered in the order they are added, background
     * first. Touch listeners that return false leave the touch unclaimed.
     */
    public void createGUI() {

        // The viewport uses the current window size as its world size, so one GUI unit equals one
        // pixel at startup.
        viewport = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        guiStage = new Stage(viewport);


        camera = (OrthographicCamera) guiStage.getCamera();

        Skin skin = new Skin(Gdx.files.internal("data/uiskin.json"));

        Table tableBackground = new Table();
        tableBackground.setFillParent(true);
        guiStage.addActor(tableBackground);

        tableBackground.row();
        Texture bgTexture = new Texture("TitleBG.jpg");
        Image bgActor = new Image(bgTexture);

        tableBackground.add(bgActor).size(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        BitmapFont bitmapFont = new BitmapFont(Gdx.files.internal("fonts/arial_black_54.fnt"),
                Gdx.files.internal("fonts/arial_black_54.png"), false);

        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle(bitmapFont, Color.WHITE,
                new Image(new Texture("cursor.png")).getDrawable(),
                new Image(new Texture("selection.png")).getDrawable(),
                new Image(new Texture("FieldBG.png")).getDrawable());

        // Placeholder text, cleared by the touch listener below on the first touch.
        final TextField nameText = new TextField("Nickname", fieldStyle);
        nameText.setAlignment(Align.center);
        nameText.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the untouched placeholder is cleared, so a typed name survives later
                // touches.
                if (nameText.getText().equals("Nickname")) {
                    nameText.setText("");
                }
                return false;
            }
        });





        Table tablePlay = new Table();
        guiStage.addActor(tablePlay);
        tablePlay.setFillParent(true);
        tablePlay.row().padTop(80);
        tablePlay.add(nameText).size(574,185).padLeft(5);
        tablePlay.row();


        ImageButton playButton = new ImageButton(new Image(new Texture("Play_a.png")).getDrawable(),
                new Image(new Texture("Play_b.png")).getDrawable());
        // ClickListener fires on release over the button, whereas the other buttons here react on
        // touch down.
        playButton.addListener(new ClickListener() { @Override public void clicked (InputEvent event, float x, float y) {
            autopilot = false;
            // The name is read when Play is pressed; if it was never touched it is still the
            // placeholder text.
            playerName = nameText.getText();
            showBattle();
        }});

        tablePlay.add(playButton).padTop(30).size(469,264);

        tablePlay.row();



        //Check if we are in debugging mode
        if (Debug.DEBUG_MODE) {
            TextButton btnAutoplay = new TextButton("Autopilot", skin);
            btnAutoplay.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    autopilot = true;
                    playerName = nameText.getText();
                    showBattle();
                    return false;
                }
            });
            tablePlay.add(btnAutoplay).padTop(20).size(500,80).colspan(2);
            tablePlay.row();
        }

        if (Debug.DEBUG_MODE) {
            TextButton btnGodmode = new TextButton("God mode", skin);
            btnGodmode.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Sets the static flag in Global, then starts exactly like Play.
                    Global.godMode = true;
                    autopilot = false;
                    playerName = nameText.getText();
                    showBattle();
                    return false;
                }
            });
            tablePlay.add(btnGodmode).padTop(20).size(500,80).colspan(2);
        }





        Table tableRate = new Table();
        guiStage.addActor(tableRate);
        tableRate.setFillParent(true);
        // Anchors the rate button to the bottom right corner.
        tableRate.right().bottom();
        tableRate.row();

        // Create Rate Button
        Drawable rateDrawable = new Image(new Texture("rate.png")).getDrawable();
        ImageButton rateButton = new ImageButton(rateDrawable, rateDrawable);
        rateButton.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.net.openURI(GOOGLE_PLAY_URL);
                return false;
            }
        });
        tableRate.add(rateButton).padBottom(50f).padRight(50f).size(140,140);




        Table tableTopScore = new Table();
        guiStage.addActor(tableTopScore);
        tableTopScore.setFillParent(true);
        tableTopScore.left().bottom();

        Table tableInfo = new Table();
        guiStage.addActor(tableInfo);
        tableInfo.setFillParent(true);
        tableInfo.right().top();
        tableInfo.row();

        // Page the info button opens. The anonymous listener captures it, so it must stay
        // effectively final.
        String linkPrivacy = "https://policy.example/privacy-policy.html";
        // Create Info Button
        Drawable infoDrawable = new Image(new Texture("info.png")).getDrawable();
        Drawable infoDrawable2 = new Image(new Texture("info.png")).getDrawable();
        ImageButton infoButton = new ImageButton(infoDrawable, infoDrawable2);
        infoButton.center();
        infoButton.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.net.openURI(linkPrivacy);
                return false;
            }
        });
        tableInfo.add(infoButton).padTop(40f).padRight(40f).size(140,140);


        tableTopScore.row();


        // Create Top Score Button
        Drawable topScoreDrawable = new Image(new Texture("cup.png")).getDrawable();
        ImageButton topScoreButton = new ImageButton(topScoreDrawable, topScoreDrawable);
        topScoreButton.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Asks the ads controller to show the scores.
                adsController.showScore();
                return false;
            }
        });
        tableTopScore.add(topScoreButton).padBottom(40f).padLeft(40f).size(140,140);


        Table tableSkin = new Table();
        tableSkin.bottom();
        guiStage.addActor(tableSkin);
        tableSkin.setFillParent(true);

        tableSkin.row();

        ImageButton btnLeft = new ImageButton(new Image(new Texture("ArrowL.png")).getDrawable(),
                new Image(new Texture("ArrowL.png")).getDrawable());
        btnLeft.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Decrement then clamp: at 0 the left arrow stays on skin 0 rather than wrapping.
                selectedSkinId--;
                if (selectedSkinId < 0)
                    selectedSkinId = 0;
                // Restyles the menu preview player straight away.
                nextLocalPlayer.setSkin(selectedSkinId);
                return false;
            }
        });

        tableSkin.add(btnLeft).size(100, 100).padRight(220).padBottom(100);



        ImageButton btnRight = new ImageButton(new Image(new Texture("ArrowR.png")).getDrawable(),
                new Image(new Texture("ArrowR.png")).getDrawable());
        btnRight.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                selectedSkinId++;
                // Clamps at the last head colour. For example, with 5 colours, pressing right at 4
                // goes to 5 and is pulled back to 4.
                if (selectedSkinId > SkinManager.headColors.length - 1)
                    selectedSkinId = SkinManager.headColors.length - 1;
                nextLocalPlayer.setSkin(selectedSkinId);
                return false;
            }
        });

        tableSkin.add(btnRight).padLeft(220).size(100, 100).padBottom(100);


        Table tableTitle = new Table();
        tableTitle.top();
        guiStage.addActor(tableTitle);
        tableTitle.setFillParent(true);

        tableTitle.row();

        tableTitle.add(new Image(new Texture("top.png"))).padTop(40);





        Table tableJoystick = new Table();
        tableJoystick.left().top();
        guiStage.addActor(tableJoystick);
        tableJoystick.setFillParent(true);

        tableJoystick.row().padTop(20);

        tableJoystick.add(
                new Image(new Texture("Joystick.png"))
        ).padLeft(50);

        tableJoystick.row();


        // Both switch buttons share one cell, and only one is visible at a time, so the stack
        // shows either On or Off.
        Stack stack = new Stack();

        buttonJoystickOn = new ImageButton(new Image(new Texture("On.png")).getDrawable(),
                new Image(new Texture("On.png")).getDrawable());
        buttonJoystickOff = new ImageButton(new Image(new Texture("Off.png")).getDrawable(),
                new Image(new Texture("Off.png")).getDrawable());

        stack.add(buttonJoystickOn);
        stack.add(buttonJoystickOff);
        // Starts on On to match controllerType 1.
        buttonJoystickOff.setVisible(false);

        tableJoystick.add(stack).padLeft(50);


        // The listener sits on the whole joystick table, so touching the label image or the switch
        // both toggle the controller. Returning true claims the touch, unlike the other listeners
        // here.
        tableJoystick.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                changeController();
                return true;
            }
        });



    }

    /**
     * Any value other than 1 switches to 1, so the type always ends up as 1 or 2.
     */
    public void changeController() {
        if (controllerType == 1) {
            controllerType = 2;
            buttonJoystickOn.setVisible(false);
            buttonJoystickOff.setVisible(true);
        }
        else {
            controllerType = 1;
            buttonJoystickOn.setVisible(true);
            buttonJoystickOff.setVisible(false);
        }

    }

    public static void showInterstitial() {
        // Interstitials are skipped when there is no connection.
        if (adsController.isInternetConnected()) adsController.displayNextInterstitial();
    }


    /**
     * Resets to the menu: marks the game over, builds a fresh preview player and hands input to
     * the GUI stage. It uses PlayerManager, so it can run only after the first resize.
     */
    public void showMenu() {

        GameManager.isGameOver = true;
        nextLocalPlayer = PlayerManager.createPlayer(true); //Display player in the menu
        curLevel = Level.Intro;
        Gdx.input.setInputProcessor(guiStage);
    }


    /**
     * Switches render away from menu drawing and restarts the level; the input processor set by
     * showMenu is not changed here.
     */
    public void showBattle() {
        curLevel = Level.Battle;
        GameManager.restartLevel();

    }


    /**
     * SkinManager is created before createGUI, and the right arrow listener built there reads
     * SkinManager.headColors.
     */
    public void create() {
        Instance = this;
        SkinManager = new SkinManager();
        createGUI();
        prefs = Gdx.app.getPreferences("config");
        startCount = prefs.getInteger("count", 0);
    }


    public void render () {

        float dt = Gdx.graphics.getRawDeltaTime();


        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Game logic advances in every level, so the world keeps running behind the menu.
        GameManager.gameTick(dt);


        if (curLevel == Level.Intro) {
            // All menu code here

            guiStage.act(Gdx.graphics.getDeltaTime());
            guiStage.draw();


            //Render local player
            guiStage.getBatch().begin();

            // The preview sits 100 pixels right of screen centre; for example, a width of 1080
            // gives sampleX 640.
            sampleX = Env.StartScreenWidth / 2 + 100;

            Player p = nextLocalPlayer;
            int k = 0;
            if(p.tailLength > 0){
                //draw tail first
                for(int j = p.tailLength - 1; j >= 0; j--){
                    Body body = p.Tail[j];

                    // Cycles through the BODIES_COUNT body sprites.
                    Sprite bodySprite = PlayerManager.bodies[k % Env.BODIES_COUNT];
                    k++;

                    bodySprite.setColor(body.color);
                    bodySprite.setOriginCenter();
                    // Segment positions are offsets from the head; subtracting half the size
                    // centres each sprite on its point.
                    bodySprite.setPosition(sampleX + body.position.x - p.curPlayerSize / 2, sampleY + body.position.y - p.curPlayerSize / 2);
                    bodySprite.setSize(p.curPlayerSize, p.curPlayerSize);
                    bodySprite.setRotation(0);
                    bodySprite.draw(guiStage.getBatch());
                }
            }

            int offset_y = 5;
            // For example, size 40 gives eyeSize 10. Eye 1's y is then radius + 5 - 5 = radius and
            // eye 2's y is radius - 10 - 5 + 5 = radius - 10, placing the eyes edge to edge on
            // either side of the radius line.
            float eyeSize = p.curPlayerSize / 4;

            p.eyeSprite1.setPosition(p.curPlayerSize - eyeSize - 8, p.curPlayerRadius + eyeSize / 2 - offset_y);
            p.eyeSprite2.setPosition(p.curPlayerSize - eyeSize - 8, p.curPlayerRadius - eyeSize - eyeSize / 2 + offset_y);
            p.eyeSprite1.setSize(eyeSize, eyeSize);
            p.eyeSprite2.setSize(eyeSize, eyeSize);
            p.eyeSprite1.setOrigin(eyeSize / 2, eyeSize / 2);
            p.eyeSprite2.setOrigin(eyeSize / 2, eyeSize / 2);
            p.eyeSprite1.setRotation(0);
            p.eyeSprite2.setRotation(0);

            //Draw head
            p.head.setPosition(sampleX - p.curPlayerSize / 2, sampleY - p.curPlayerSize / 2);
            p.face.setSize(p.curPlayerSize, p.curPlayerSize);
            p.face.setColor(p.color);

            p.head.setOrigin(p.curPlayerSize / 2, p.curPlayerSize / 2);
            // The head is rotated to the player's current direction.
            p.head.setRotation(p.curDirection.angle());

            p.head.draw(guiStage.getBatch(), 1);

            guiStage.getBatch().end();
        }

    }



    /**
     * Derives the visible world area from the screen size and camera scale, then the number of
     * partitions to cover around the player. It uses integer division throughout: for example,
     * width 1080, camScale 1.0 and PART_SIZE 100 give CurrentScreenWidth 1081, half 540, and
     * PART_AROUND_X = 1081 / 100 / 2 + 1 = 6.
     */
    public static void UpdateVisibility() {

        Log.e("Game", "UpdateVisibility");

        // The cast truncates, and the + 1 makes up for the dropped fraction.
        Env.CurrentScreenWidth = (int) (Env.StartScreenWidth * Global.camScale) + 1;
        Env.CurrentScreenWidthHalf = Env.CurrentScreenWidth / 2;
        Env.CurrentScreenHeight = (int) (Env.StartScreenHeight * Global.camScale) + 1;
        Env.CurrentScreenHeightHalf = Env.CurrentScreenHeight / 2;

        Log.e("Game", "W:-  " + Env.CurrentScreenWidth + "  H:-  " + Env.CurrentScreenHeight);

        Env.PART_AROUND_X = Env.CurrentScreenWidth / Env.PART_SIZE / 2 + 1;
        Env.PART_AROUND_Y = Env.CurrentScreenHeight / Env.PART_SIZE / 2 + 1;

    }

    /**
     * Guards the one-time world setup in resize.
     */
    boolean firstTime = true;

    public void resize(int width, int height) {

        // Screen sizes come from Gdx.graphics rather than from the width and height arguments.
        Env.StartScreenWidth = Gdx.graphics.getWidth();
        Env.StartScreenHeight = Gdx.graphics.getHeight();


        if (firstTime)
        {
            firstTime = false;

            // Needs StartScreenWidth and StartScreenHeight, which are set just above.
            UpdateVisibility();

            //Settings of the game
            if (Debug.DEBUG_MODE) {
                // Debug values replace the world settings. The partition figures are then
                // recomputed here because PART_SIZE may have changed after UpdateVisibility ran,
                // this time with a margin of 2 instead of 1.
                Env.WORLD_SIZE = Debug.WORLD_SIZE;
                Env.PART_SIZE = Debug.PART_SIZE;
                Env.MAX_PLAYERS = Debug.MAX_PLAYERS;
                Env.MAP_SIZE = 128;
                Env.MAX_FOOD = Debug.MAX_FOOD;
                Env.SPEED = Debug.SPEED;
                Env.MAX_TAIL_SIZE = Debug.MAX_TAIL_SIZE;
                // Centre and squared radius follow from the size; for example, size 1000 gives
                // centre 500 and squared radius 250000.
                Env.WORLD_CENTER = Env.WORLD_SIZE / 2;
                Env.WORLD_RADIUS_SQUARED = Env.WORLD_CENTER * Env.WORLD_CENTER;
                Env.PART_AROUND_X = Env.CurrentScreenWidth / Env.PART_SIZE / 2 + 2;
                Env.PART_AROUND_Y = Env.CurrentScreenHeight / Env.PART_SIZE / 2 + 2;
                // For example, WORLD_SIZE 1000 and PART_SIZE 100 give 10 partitions per line and
                // 100 in total.
                Env.PART_COUNT_IN_LINE = Env.WORLD_SIZE / Env.PART_SIZE;
                Env.PART_COUNT_TOTAL = Env.PART_COUNT_IN_LINE * Env.PART_COUNT_IN_LINE;
                Env.ZOOM_LEVEL = 3; //Level of the zoom for the game
            }


            //Create all the main game controllers
            GameManager = new GameManager();
            GameManager.init();
            FoodManager = new FoodManager();
            PlayerManager = new PlayerManager();
            BotManager = new BotManager();
            // createWorld runs only after FoodManager, PlayerManager and BotManager exist, and the
            // bots are activated after it.
            GameManager.createWorld();
            //Create all bots in the game
            BotManager.activate();

            // The menu is shown last, once PlayerManager exists to build the preview player.
            showMenu();
        }
        // Runs on every resize, unlike the one-time setup above.
        guiStage.getViewport().update(width, height);

        GameManager.resize(width, height);

    }

    public void dispose() {
        // Releases the four managers, then the GUI stage.
        GameManager.dispose();
        PlayerManager.dispose();
        FoodManager.dispose();
        BotManager.dispose();
        guiStage.dispose();
    }



}
