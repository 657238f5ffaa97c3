/*
 * Runs one battle frame of a libGDX snake game: it reads touch input, moves the local player and
 * the bots, then draws the background, food glow, bodies, speed glow, heads, names, minimap, HUD
 * and world border, and finally fades into game over. init and createWorld must both run before
 * restartLevel and gameTick, since between them they build the batch, stages, camera, GUI actors,
 * gesture detector, sprites and fonts. gameTick zeroes visiblePlayersCount and glowingFoodCount at
 * the start of each frame, so the later draw passes read only the VisiblePlayers and GlowingFood
 * entries filled after that reset. gameOver only starts a fade; gameOverLoop ends the game once
 * the fade completes, and the isGameOver flag that endGameDelayed sets stops gameTick.
 */
package net.jalsaren.snkool;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameManager {

	/**
	 * Stays null until restartLevel assigns it, which is why the input, food and border code
	 * checks it first.
	 */
	public Player localPlayer;
	/**
	 * Last pointer position sent to the player in non-joystick mode; lastX/lastY separately hold
	 * the position used for the 3-unit movement test.
	 */
	int lastMouseX = 1;
	int lastMouseY = 0;
	boolean isGameOver = false;
	ShapeRenderer shapeRenderer = new  ShapeRenderer();
	List<Player> scoreList = new LinkedList<Player>();

	/**
	 * Fixed capacity of 650; only the first visiblePlayersCount entries are valid in the current
	 * frame.
	 */
	Player[] VisiblePlayers = new Player[650];
	public int visiblePlayersCount = 0;
	Food[] GlowingFood = new Food[Env.MAX_GLOW_FOOD];
	public int glowingFoodCount = 0;

	SpriteBatch batch;
	Texture bodyGlow;
	Texture bgBattleTexture;
	Sprite glowSprite;
	Texture localMapTexture;
	Texture enemyMapTexture;
	Sprite localMapSprite;
	Sprite enemyMapSprite;
	Sprite eyeSprite;
	Texture eyeTexture;

	/**
	 * Side length of the minimap in GUI units. It sizes the map image and scales world
	 * coordinates, so half of WORLD_SIZE maps to 75.
	 */
	int mapSize = 150;
	Sprite bgImage;
	boolean isGameOverStart = false;
	float menuAlpha = 0;
	Matrix4 uiMatrix = null;

	/**
	 * Centre of the virtual joystick in GUI coordinates; the border, inner dot and knob images are
	 * all placed at offsets from it.
	 */
	Coord joystickRoot = new Coord(250, 270);
	Image joystickInner;
	Image joystickBorder;
	Image joystick;
	ImageButton buttonBoost;
	/**
	 * Set and cleared by the boost button's touch listener and read each frame in getDirection
	 * when the joystick is in use.
	 */
	boolean isButtonBoostDown = false;


	OrthographicCamera cam;

	GestureDetector gestureDetector;
	private Stage battleStage;
	private Stage battleGUI;
	Viewport battleViewport;
	Viewport guiViewport;
	Label currentPlayers;
	Label localScore;
	BitmapFont font;
	BitmapFont font2;
	public void init(){
		controller = new InputController();
		// Arguments are tap square size 20, tap interval 0.5 s, long-press time 2 s and fling
		// delay 0.15 s, all feeding the InputController.
		gestureDetector = new GestureDetector(20, 0.5f, 2, 0.15f, controller);

		bodyGlow = new Texture("glow.png");
		glowSprite = new Sprite(bodyGlow);

		eyeTexture = new Texture("eye.png");
		eyeSprite = new Sprite(eyeTexture);

		localMapTexture = new Texture("local.png");
		enemyMapTexture = new Texture("enemy.png");

		localMapSprite = new Sprite(localMapTexture);
		// Minimap markers: the local player is drawn 11x11 in green and each other player 3x3 in
		// red.
		localMapSprite.setColor(Color.GREEN);
		localMapSprite.setSize(11, 11);

		enemyMapSprite = new Sprite(enemyMapTexture);
		enemyMapSprite.setColor(Color.RED);
		enemyMapSprite.setSize(3, 3);

		font = new BitmapFont(Gdx.files.internal("data/default.fnt"),false);
		font.getData().setScale(1.5f, 1.5f);
		font2 = new BitmapFont(Gdx.files.internal("data/default.fnt"),false);
		font2.getData().setScale(2, 2);
		bgImage = new Sprite(new Texture("TitleBG.jpg"));
	}

	public void gameOver(){
		isGameOverStart = true;
		menuAlpha = 0;
	}
	/**
	 * Adds up delta only on frames where the knob moved, so the joystick direction goes to the
	 * player after more than 0.06 s of such frames.
	 */
	float sumDelta = 0;
	Vector2 dirV = new Vector2();
	Vector2 coordTransform = new Vector2();
	void getDirection(float delta){
		if (localPlayer != null)
		{
			coordTransform.x = Gdx.input.getX();
			coordTransform.y = Gdx.input.getY();
			// Maps the raw screen pointer into GUI-viewport units, so the joystick and the
			// screen-position steering both work in the same space as the GUI actors.
			Vector2 guiTouch = guiViewport.unproject(coordTransform);
			int mouseX = (int) guiTouch.x;
			int mouseY = (int) guiTouch.y;
			
			// In joystick mode the boost follows the on-screen button on every frame, whether or
			// not the pointer moved.
			if (Game.Instance.controllerType == 1){
				if (isButtonBoostDown){
					localPlayer.boostOn();
				}else{
					localPlayer.boostOff();
				}
			}
		
			// Only pointer moves of at least 3 GUI units on either axis count. In the non-joystick
			// mode the tap-then-hold boost check below also sits behind this test.
			if (Math.abs(lastX - mouseX) >= 3 || Math.abs(lastY - mouseY) >= 3){
				lastX = mouseX;
				lastY = mouseY;
				if (Game.Instance.controllerType == 1)
				{
					// Only pointer positions left of StartScreenWidth - 500 steer the stick, so
					// presses further right do not move the knob.
					if (mouseX < Env.StartScreenWidth - 500){
						dirV.x = mouseX - joystickRoot.x;
						dirV.y = mouseY - joystickRoot.y;
						// keep the knob on the joystick ring (radius 84)
						if (dirV.x * dirV.x +dirV.y * dirV.y >= 7056){
							// joystickDir keeps its length of 84, so only its angle changes. An
							// offset of (120, 0) has a squared length of 14400, which is at least
							// 7056, so the knob is drawn at root + (84, 0).
							joystickDir.setAngle(dirV.angle());
							mouseX = joystickRoot.x + (int) joystickDir.x;
							mouseY = joystickRoot.y + (int) joystickDir.y;
						}
						joystick.setPosition(mouseX - 32, mouseY - 32);
						sumDelta += delta;
						if (sumDelta > 0.06f)
						{
							// Passes the raw offset from the root, not the clamped knob position.
							localPlayer.changeDirectionToVector((int)dirV.x, (int)dirV.y);
							sumDelta = 0;
						}
					}
				}else{
					// Sends a new target only when the GUI position has actually changed since the
					// last one sent.
					if (mouseX != lastMouseX || mouseY != lastMouseY){
						lastMouseX = mouseX;
						lastMouseY = mouseY;
						localPlayer.changeDirectionToScreenPosition(mouseX, mouseY);
					}
					if (controller.isClickThenHoldOn()){
						localPlayer.boostOn();
					}else{
						localPlayer.boostOff();
					}
				}

			}
		}
	}


	/**
	 * Each head is drawn at its screen position, while the eye positions leave out screenPosition
	 * and so sit relative to p.head. Eyes are a quarter of the head size, 20% larger while
	 * speeding: a curPlayerSize of 40 gives 10, or 12.
	 */
	void drawFaces(){
		batch.begin();

		for (int i = 0; i < visiblePlayersCount; i++){
			Player p = VisiblePlayers[i];
			float eyeSize = p.curPlayerSize / 4;
			if (p.isSpeeding){
				eyeSize *= 1.2;
			}
			p.eyeSprite1.setPosition(p.curPlayerSize - eyeSize - 8, p.curPlayerRadius + eyeSize / 2 - 5);
			p.eyeSprite2.setPosition(p.curPlayerSize - eyeSize - 8, p.curPlayerRadius - eyeSize - eyeSize / 2 + 5);
			p.eyeSprite1.setSize(eyeSize, eyeSize);
			p.eyeSprite2.setSize(eyeSize, eyeSize);
			p.eyeSprite1.setOrigin(eyeSize / 2, eyeSize / 2);
			p.eyeSprite2.setOrigin(eyeSize / 2, eyeSize / 2);

			float angle;
			if (p.isBot){
				angle = p.curDirection.angle();
			}else{
				// Bots turn their eyes to the absolute heading; for other players the eyes turn by
				// the gap between the target and current heading angles.
				angle = p.newDirection.angle() - p.curDirection.angle();
			}
			p.eyeSprite1.setRotation(angle);
			p.eyeSprite2.setRotation(angle);

			p.head.setPosition(p.screenPosition.x - p.curPlayerSize / 2, p.screenPosition.y - p.curPlayerSize / 2);
			p.face.setSize(p.curPlayerSize, p.curPlayerSize);
			p.face.setColor(p.color);
			p.head.setOrigin(p.curPlayerSize / 2, p.curPlayerSize / 2);
			float da = p.curDirection.angle();
			// Vector2.angle is in degrees from 0 to 360; the head is re-rotated only when the
			// heading has drifted more than 2 degrees since the last rotation.
			if (Math.abs(p.prevHeadAngle - da) > 2){
				p.head.setRotation(p.curDirection.angle());
				p.prevHeadAngle = da;
			}
			p.head.draw(batch, 1);
		}
		batch.end();
	}
	int ofx = 0;
	int ofy = 0;
	int _drawMapFrame = 60;
	void drawMap(){
		// The counter starts at 60, so the first call computes positions, and after that they are
		// recomputed once every 61 calls. Markers in between reuse the cached mapPosition values.
		if (_drawMapFrame++ >= 60)
		{
			_drawMapFrame = 0;

			ofx =  (int)((Env.LocalPlayerPosition.x / 1.0) / Env.WORLD_SIZE * mapSize);
			ofy =  (int)((Env.LocalPlayerPosition.y / 1.0) / Env.WORLD_SIZE *  mapSize);
			for (Player p : Game.PlayerManager.Players.values()){
				if (!p.isLocal)
				{
					p.mapPosition.x = (int)((p.screenPosition.x / 1.0) / Env.WORLD_SIZE * mapSize);
					p.mapPosition.y = (int) ((p.screenPosition.y / 1.0) / Env.WORLD_SIZE *  mapSize);
				}
			}
		}

		battleGUI.getBatch().begin();
		for (Player p : Game.PlayerManager.Players.values()){
			if (!p.isLocal){
				// Anchored bottom-right, 5 units in from the edges to match the map image's
				// padding; enemies use screenPosition while the local marker uses
				// Env.LocalPlayerPosition.
				enemyMapSprite.setPosition(Env.StartScreenWidth - mapSize - 5 + p.mapPosition.x, 5 + p.mapPosition.y);
				enemyMapSprite.draw(battleGUI.getBatch());
			}
		}
		localMapSprite.setPosition(Env.StartScreenWidth - mapSize - 5 + ofx, 5 + ofy);
		localMapSprite.draw(battleGUI.getBatch());
		battleGUI.getBatch().end();
	}
	void foodTick(float delta){

		// additive blending for the glow
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		batch.begin();
		if (localPlayer != null)
		{
			Game.FoodManager.foodVisibilityAndCollision(localPlayer, batch, delta, -1);
		}
		for (int i = 0; i < glowingFoodCount; i++){
			Food f = GlowingFood[i];

			// The glow pulses 0.01 per frame between 0.01 and maxGlow and flips direction at each
			// end; with a maxGlow of 0.5 that is about 49 frames each way.
			f.glowAlpha += f.glowSign * 0.01F;
			if ( f.glowAlpha >= f.maxGlow) {
				f.glowSign = -1F;
                f.glowAlpha = f.maxGlow;
			}
            else if ( f.glowAlpha <= 0.01) {
				f.glowSign = 1F;
                f.glowAlpha = 0.01F;
			}

			glowSprite.setColor(f.color.r, f.color.g, f.color.b, f.glowAlpha);
			glowSprite.setPosition(f.realX - f.radius * 3, f.realY - f.radius * 3);
			glowSprite.setSize(f.size * 3, f.size * 3);

			glowSprite.draw(batch);
		}
		batch.end();
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

	}
	/**
	 * menuAlpha grows by 0.5 per second, so the fade from 0 to 0.99 takes about two seconds
	 * (roughly 119 frames at 60 fps). The image is sized to the camera view at the current zoom
	 * and centred on the player.
	 */
	void gameOverLoop(float delta){
		Log.e("GameManager", "gameOverLoop");
		if (isGameOverStart){
			if (menuAlpha < 0.99f){
				batch.begin();
				menuAlpha += delta * 0.5f;

				bgImage.setAlpha(menuAlpha);
				bgImage.setSize(Env.CurrentScreenWidth * Global.camScale, Env.CurrentScreenHeight * Global.camScale);
				bgImage.setPosition(Env.LocalPlayerPosition.x - Env.CurrentScreenWidthHalf * Global.camScale,
						Env.LocalPlayerPosition.y - Env.CurrentScreenHeightHalf * Global.camScale);
				bgImage.draw(batch);

				batch.end();

			}else{
				Log.e("GameManager", "gameOverLoopendGameDelayed");
				// Sets isGameOver, so gameTick skips all its work from the next frame on.
				endGameDelayed();
			}
		}else{
			Log.e("GameManager", "gameOverLoopNotOver");
		}
	}
	/**
	 * Text is anchored up and to the right of the head by curPlayerRadius. The debug mode swaps
	 * the name for a multi-line readout of the player's tuning values.
	 */
	void playerNames(){
		batch.begin();

		for (int i = 0; i < visiblePlayersCount; i++){
			Player p = VisiblePlayers[i];
			if (Debug.DETAILED_INFO){
				font.draw(batch, p.playerName + "\n length: "
						+ p.score + "\n scale: "
						+ p.scale + "\n rotation speed: "
						+ p.rotSpeed + "\n circles distance: "
						+ p.distanceFactor + "\n current speed: "
						+ p.curSpeed + "\n tail: "
						+ p.tailLength + "\n ",
						p.screenPosition.x + p.curPlayerRadius,
						p.screenPosition.y + p.curPlayerRadius);
			}else{
				if (!Debug.NO_NAME)
				{
					font.draw(batch, p.playerName, p.screenPosition.x + p.curPlayerRadius, p.screenPosition.y + p.curPlayerRadius);
				}
			}
		}
		batch.end();
	}
	void guiLoop(){
		batch.begin();
		if (!Debug.NO_HUD_BATTLE)
		{
			updateGUI();
		}
		batch.end();
	}
	/**
	 * Shared counter: updateGUI increments it and wraps it at 120, and gameTick also increments it
	 * and zeroes it after 60. The leaderboard refresh fires whenever it is 0.
	 */
	int guiFrame = 0;
	/**
	 * For every block of 18 speeding bodies, 9 consecutive bodies get a glow whose alpha rises
	 * from 0.1 to 0.5 and back. speedGlowIndex cycles through 0 to 19 and shifts that window each
	 * frame, so the bright band appears to travel along the body.
	 */
	void speedingGlow(){
		if (Debug.NO_GLOW) return;
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		batch.begin();
		for (int i = 0; i < visiblePlayersCount; i++){
			Player p = VisiblePlayers[i];
			if (p.speedGlowIndex++ > 18){
				p.speedGlowIndex = 0;
			}
			for (int j = 0; j < p.speedingBodiesCount; j += 18)
			{
				for (int k = 0; k < 9; k++)
				{
					int ii = j + k + p.speedGlowIndex;

					Body b = p.SpeedingBodies[ii];

					if (b != null)
					{
						glowSprite.setColor(b.color);
						float alpha = 0;
						switch (k)
						{
						case 0:
						case 8:
							alpha = 0.1f;
							break;
						case 1:
						case 7:
							alpha = 0.2f;
							break;
						case 2:
						case 6:
							alpha = 0.3f;
							break;
						case 3:
						case 5:
							alpha = 0.4f;
							break;
						case 4:
							alpha = 0.5f;
							break;
						}
						glowSprite.setAlpha(alpha);
						// At k = 4 the alpha is 0.5 and mult is 0.95, so the glow is 1.9 times
						// curPlayerSize wide and offset by 0.95 times it, which centres it on the
						// body.
						float mult = alpha + 0.45f;
						float size = 2 * mult;
						glowSprite.setOriginCenter();
						glowSprite.setPosition(b.position.x - b.player.curPlayerSize * mult, b.position.y - b.player.curPlayerSize * mult);
						glowSprite.setSize(b.player.curPlayerSize * size, b.player.curPlayerSize * size);
						glowSprite.draw(batch);
					}
				}
			}
		}
		batch.end();
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	void showBorder()
	{
		if (localPlayer == null) return;
		// A cheap box test comes first: the player must be beyond one sixth of WORLD_SIZE from an
		// edge before the circular distance test runs.
		if (localPlayer.screenPosition.x > Env.WORLD_SIZE - Env.WORLD_SIZE / 3 + Env.WORLD_SIZE / 6 ||
				localPlayer.screenPosition.y > Env.WORLD_SIZE - Env.WORLD_SIZE / 3 + Env.WORLD_SIZE / 6 ||
				localPlayer.screenPosition.x < Env.WORLD_SIZE / 6 ||
				localPlayer.screenPosition.y < Env.WORLD_SIZE / 6){
			float dx = localPlayer.screenPosition.x - Env.WORLD_CENTER;
			float dy = localPlayer.screenPosition.y - Env.WORLD_CENTER;
			// The margin is ten squared screen widths; with a 1000-unit screen width, the border
			// appears once the squared distance from the centre exceeds WORLD_RADIUS_SQUARED -
			// 10,000,000.
			if (dx * dx + dy * dy > Env.WORLD_RADIUS_SQUARED - Env.CurrentScreenWidth * Env.CurrentScreenWidth * 10)
			{
				Gdx.gl.glLineWidth(1);
				shapeRenderer.setProjectionMatrix(cam.combined);
				shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
				shapeRenderer.setColor(Color.RED);
				// Draws 200 one-pixel circles with radii from WORLD_SIZE/2 to WORLD_SIZE/2 + 199,
				// forming a solid red band.
				for (int i = 0; i < 200; i++){
					shapeRenderer.circle(Env.WORLD_SIZE / 2, Env.WORLD_SIZE / 2, Env.WORLD_SIZE / 2 + i);
				}
				shapeRenderer.end();
			}
		}
	}

	float playTime = 0;
	/**
	 * Order matters: steering and the background come first, then movement and bot food collision,
	 * then the camera update, since later passes use its matrix. Food, bodies, glow and faces are
	 * drawn back to front, followed by the GUI and overlays. Food movement runs every frame, and
	 * the food matrix is rebuilt when guiFrame passes 60.
	 */
	public void gameTick(float delta){
		if (!isGameOver)
		{
			visiblePlayersCount = 0;
			glowingFoodCount = 0;
			getDirection(delta);
			backgroundHandler(batch);

			if (localPlayer != null)
			{
				localPlayer.move(delta);
			}
			Game.BotManager.move(delta);
			playTime += delta;

			Game.BotManager.foodCollision(delta);

			cam.position.set(Env.LocalPlayerPosition.x, Env.LocalPlayerPosition.y, 0);
			// The camera follows Env.LocalPlayerPosition, and its zoom comes from Global.camScale,
			// which restartLevel resets to 1.
			cam.zoom = Global.camScale;
			cam.update();
			batch.setProjectionMatrix(cam.combined);

			foodTick(delta);

			batch.begin();
			if (localPlayer != null)
			{
				localPlayer.render(batch);
			}
			Game.BotManager.render(batch);

			batch.end();




			speedingGlow();
			drawFaces();




			drawMap();
			playerNames();

			guiLoop();
			gameOverLoop(delta);
			showBorder();

			if (Debug.VISUALIZE)
			{
				visualize();
			}
			Game.FoodManager.foodMover();
			if (guiFrame++ >= 60)
			{
				Game.FoodManager.updateFoodMatrix();
				guiFrame = 0;
			}
		}
	}

	int lastX = -1, lastY = -1;

	public void restartLevel() {
		// Spawns at a free position within WORLD_RADIUS - 12000 and copies it into
		// Env.LocalPlayerPosition, so the camera and background are right from the first frame.
		localPlayer = Game.nextLocalPlayer;
		if (Debug.DEBUG_MODE){
			for (int i = 0; i < Debug.FIXED_TAIL_SIZE; i++){
				localPlayer.grow(10);
			}
		}
		localPlayer.playerName = Game.playerName;
		startPos = Game.PlayerManager.getFreePosition(Env.WORLD_RADIUS - 12000, false);
		localPlayer.setPosition(startPos.x, startPos.y);
		Env.LocalPlayerPosition.x = startPos.x;
		Env.LocalPlayerPosition.y = startPos.y;

		isGameOver = false;
		Global.mapMode = false;
		// The GUI stage is added first, so the boost button gets touches before the gesture
		// detector does.
		InputMultiplexer m = new InputMultiplexer();
		m.addProcessor(battleGUI);
		m.addProcessor(gestureDetector);

		Gdx.input.setInputProcessor(m);
		Gdx.input.setOnscreenKeyboardVisible(false);
		if (Game.Instance.controllerType == 1)
		{
			buttonBoost.setVisible(true);
		}else{
			buttonBoost.setVisible(false);
		}
		Global.camScale = 1;

		playTime = 0;
	}

	public void resize(int x, int y) {
		battleViewport.update(x, y);
		guiViewport.update(x, y);

	}
	public void createWorld(){
		// The batch is sized for 4096 sprites and is shared between the battle stage and every
		// world draw pass; the camera is taken from the battle stage.
		batch = new SpriteBatch(4096);
		battleViewport = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		battleStage = new Stage(battleViewport, batch);

		cam = (OrthographicCamera) battleStage.getCamera();

		guiViewport = new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		battleGUI = new Stage(guiViewport);

		cam.position.set(cam.viewportWidth / 2, cam.viewportHeight / 2, 0);
		if (Debug.DEBUG_MODE && Debug.CAM_SCALE != 1)
		{
			// Debug view only: the zoom is set to the negated CAM_SCALE and the camera is turned
			// 180 degrees.
			cam.zoom = -Debug.CAM_SCALE;
			cam.rotate(180);
		}
		cam.update();

		uiMatrix = cam.combined.cpy();

		bgBattleTexture = new Texture("bgbattle.jpg");

		createGUI();
		Game.FoodManager.createStartFood();
	}
	/**
	 * Leaderboard rows and ranks are refreshed only when guiFrame is 0, sorted by Player's natural
	 * ordering. With 15 players and the local player 12th, the loop fills the 10 rows, ranks
	 * players 1 to 12 and stops; players after that keep their old rank. The HUD labels are re-set
	 * only when their values change.
	 */
	public void updateGUI() {
		if (guiFrame >= 4 * 30)
			guiFrame = 0;
		
		joystick.setVisible(Game.Instance.controllerType == 1);
		joystickInner.setVisible(Game.Instance.controllerType == 1);
		joystickBorder.setVisible(Game.Instance.controllerType == 1);

		if (guiFrame == 0 && !Debug.NO_HIGH_SCORE)
		{

			Collections.sort(scoreList);
			int i = 0;
			boolean set = false;
			for(Player p: scoreList){
				// Rows are filled for the first showLast players only; ranking continues past them
				// until the local player is found.
				if (i < showLast){
					names[i].setText(p.playerName);
					scores[i].setText(String.valueOf(p.score));
				}

				i++;
				p.rank = i;
				if (p.isLocal)
				{
					rank = i;
					set = true;
				}
				if (i >= showLast && set == true)
				{
					break;
				}
			}
		}

		if (localPlayer != null)
		{
			if (_lastLength != localPlayer.score){
				localScore.setText("Your length: " + localPlayer.score);
				_lastLength = localPlayer.score;
			}

			if ((_lastRank != rank || _lastCurrentPlayersCount != Game.PlayerManager.currentPlayersCount)){
				currentPlayers.setText("Your rank: " + rank + " of " + Game.PlayerManager.currentPlayersCount);
				_lastRank = rank;
				_lastCurrentPlayersCount = Game.PlayerManager.currentPlayersCount;
			}

		}
		battleGUI.draw();

		guiFrame++;
	}

	int rank = 0;
	int _lastLength = 0;
	int _lastRank = 0;
	int _lastCurrentPlayersCount = 0;
	int showLast = 10;
	Label[] names = new Label[showLast];
	Label[] scores = new Label[showLast];
	Color[] labelColors = new Color[]{Color.RED, Color.WHITE, Color.YELLOW, Color.MAGENTA, Color.BLUE, Color.BROWN, Color.GREEN, Color.GOLDENROD, Color.CYAN, Color.FOREST};
	/**
	 * Builds four full-stage tables: length and rank at the bottom left, ten coloured leaderboard
	 * rows at the top right, and the minimap background and boost button at the bottom right. The
	 * joystick images are added directly at fixed offsets from joystickRoot.
	 */
	public void createGUI() {
		Skin skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		int i = 0;
		for (i = 0; i < showLast; i++){
			names[i] = new Label("", skin);
			names[i].setFontScale(1.5f);
			names[i].setColor(labelColors[i]);
			scores[i] = new Label("", skin);
			scores[i].setFontScale(1.5f);
			scores[i].setColor(labelColors[i]);
		}

		localScore = new Label("Your length: 0", skin);
		localScore.setFontScale(2);
		currentPlayers = new Label("Your rank: 0 of 0", skin);
		currentPlayers.setFontScale(2);

		Table tablePlayer = new Table();
		tablePlayer.left().bottom();
		battleGUI.addActor(tablePlayer);
		tablePlayer.setFillParent(true);
		tablePlayer.row();
		tablePlayer.add(localScore).align(Align.left).padLeft(10);
		tablePlayer.row();
		tablePlayer.add(currentPlayers).padBottom(20).align(Align.left).padLeft(40);


		Table tableScore = new Table();
		tableScore.right().top();
		battleGUI.addActor(tableScore);
		tableScore.setFillParent(true);
		for (i = 0; i < showLast; i++)
		{
			tableScore.row();
			tableScore.add(names[i]).size(180, 36);
			tableScore.add(scores[i]).size(90, 36);
		}



		Table tableMap = new Table();
		tableMap.right().bottom();
		battleGUI.addActor(tableMap);
		tableMap.setFillParent(true);
		tableMap.row();
		Image im = new Image(new Texture("map.png"));
		im.setColor(255, 255, 255, 0.25f);
		tableMap.add(im).size(mapSize, mapSize).padRight(5).padBottom(5);


		Table tableButtons = new Table();
		tableButtons.right().bottom();
		battleGUI.addActor(tableButtons);

		tableButtons.setFillParent(true);
		tableButtons.row();

	    buttonBoost = new ImageButton(new Image(new Texture("arrow1.png")).getDrawable(), new Image(new Texture("arrow3.png")).getDrawable());
	    buttonBoost.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				isButtonBoostDown = true;
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				isButtonBoostDown = false;


			}
		});

		tableButtons.add(buttonBoost).size(250, 250).padRight(200).padBottom(150);



		joystickBorder = new Image(new Texture("Joy_1.png"));
		joystickBorder.setPosition(joystickRoot.x - 128, joystickRoot.y - 128);
		joystickBorder.setSize(300, 300);
		joystickBorder.setColor(Color.GRAY);

		joystickInner = new Image(new Texture("Joy_2.png"));
		joystickInner.setPosition(joystickRoot.x - 16, joystickRoot.y - 16);
		joystickInner.setSize(45, 45);
		joystickInner.setColor(Color.WHITE);

		joystick = new Image(new Texture("Joy_2.png"));
		joystick.setPosition(joystickRoot.x - 32, joystickRoot.y - 32);
		joystick.setSize(90, 90);

		battleGUI.addActor(joystickBorder);
		battleGUI.addActor(joystickInner);
		battleGUI.addActor(joystick);

	}


	/**
	 * Submits the score, returns to the menu and increments the stored "count" preference,
	 * flushing it so it persists.
	 */
	public void endGameDelayed(){
		Log.e("GameManager", "endGameDelayed");

		Game.showInterstitial();
		isGameOver = true;
		isGameOverStart = false;
		Global.godMode = false;
		Game.Instance.submitScore(localPlayer.score);

		Game.Instance.showMenu();
		Game.startCount++;
		Game.prefs.putInteger("count", Game.startCount);
		Game.prefs.flush();
	}
	Coord startPos = new Coord();
	InputController controller;
	Vector2 joystickDir = new Vector2(84, 0);
	public void backgroundHandler(SpriteBatch batch){
		if(Debug.SHOW_PARTITIONS) return;
		batch.begin();
		batch.setColor(Color.GRAY);
		// Snaps the player position to the BG_SIZE grid; because Java's remainder keeps the sign,
		// negative coordinates round toward zero.
		int sx = Env.LocalPlayerPosition.x - Env.LocalPlayerPosition.x % Env.BG_SIZE;
		int sy = Env.LocalPlayerPosition.y - Env.LocalPlayerPosition.y % Env.BG_SIZE;
		// At camScale 1, mult is 3, so 7x7 = 49 tiles are drawn from sx - 3*BG_SIZE to sx +
		// 3*BG_SIZE; a higher zoom adds rings of tiles.
		int mult = (((int) Global.camScale) + 2);
		int startx = sx - Env.BG_SIZE * mult;
		int starty = sy - Env.BG_SIZE * mult;
		int endx = sx + Env.BG_SIZE * mult;
		int endy = sy + Env.BG_SIZE * mult;

		for (int i = startx; i <= endx; i += Env.BG_SIZE){
			for (int j = starty; j <= endy; j += Env.BG_SIZE){
				batch.draw(bgBattleTexture, i, j, Env.BG_SIZE, Env.BG_SIZE);
			}
		}
		batch.end();
	}


	public void dispose() {
		batch.dispose();
	}
	/**
	 * Debug lines: blue (magenta while also attacking) from a player to what it is running from,
	 * and red to its attack point.
	 */
	void visualize() {
		if (!Debug.VISUALIZE) return;
		Gdx.gl.glLineWidth(3);
		shapeRenderer.setProjectionMatrix(cam.combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		for (Player p : Game.PlayerManager.Players.values()){
			if (p.isRunningAway && p.runningFrom != null)
			{
				if (p.isAttacking)
				{
					shapeRenderer.setColor(Color.MAGENTA);
				}else{
					shapeRenderer.setColor(Color.BLUE);
				}
				shapeRenderer.line(p.screenPosition.x, p.screenPosition.y, p.runningFrom.position.x, p.runningFrom.position.y);	
			}
			if (p.isAttacking && p.attackTo != null)
			{
				shapeRenderer.setColor(Color.RED);
				shapeRenderer.line(p.screenPosition.x, p.screenPosition.y, p.attackPoint.x, p.attackPoint.y);
			}
		}
		shapeRenderer.end();
	}


}
