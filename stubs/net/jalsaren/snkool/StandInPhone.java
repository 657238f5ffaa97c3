/*
 * Points Gdx's globals at proxies and libGDX mock classes, then starts the game; touches, typing
 * and frames are pushed into the game's InputProcessor and render loop, and screen() reads its
 * stages back as text.
 */
package net.jalsaren.snkool;

import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in phone. libGDX's Android backend checks for OpenGL ES 2.0 through EGL before it
 * starts the game, and under Robolectric that EGL cannot load, so AndroidLauncher cannot run
 * here. This class plays the phone's and the backend's part for the real Game: a 1920x1080
 * screen with a GL that draws nothing, touches (y from the top, as on a phone), the browser, the
 * preferences (libGDX's AndroidPreferences over Robolectric's SharedPreferences) and the frame
 * loop, which runs the runnables posted through Gdx.app.postRunnable before each render().
 */
public class StandInPhone
{
    public static final int WIDTH = 1920, HEIGHT = 1080;

    public final Game game;
    public final List<String> openedAddresses = new ArrayList<String>();
    final List<Runnable> posted = new ArrayList<Runnable>();
    final Touchscreen input = new Touchscreen();
    int frame = 0;

    public StandInPhone()
    {
        this(new Game());
    }

    /**
     * Powers the phone on with the given game: create(), then resize() once the screen is known.
     */
    public StandInPhone(Game game)
    {
        GdxNativesLoader.load();
        Gdx.app = (Application) proxy(Application.class, (name, args) -> application(name, args));
        Gdx.gl = Gdx.gl20 = (GL20) proxy(GL20.class, (name, args) -> gl(name, args));
        Gdx.graphics = new Screen();
        Gdx.input = input;
        Gdx.files = new HeadlessFiles();
        Gdx.net = new HeadlessNet(new HeadlessApplicationConfiguration())
        {
            @Override
            public boolean openURI(String address)
            {
                System.out.println("phone opens " + address);
                openedAddresses.add(address);
                // Prints and records the address and returns true without opening anything, where
                // libGDX's Net.openURI hands it to the browser.
                return true;
            }
        };
        Timer.instance().clear();
        this.game = game;
        game.create();
        game.resize(WIDTH, HEIGHT);
    }

    interface Handler { Object answer(String name, Object[] args); }

    static Object proxy(Class<?> type, Handler handler)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName())
            {
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return type.getSimpleName() + " of the stand-in phone";
            }
            Object answer = handler.answer(method.getName(), args);
            // A call the handler leaves unanswered returns null, false or zero, so such GL and
            // Application methods do nothing, unlike a real GL or backend.
            if (answer != null || !method.getReturnType().isPrimitive()) return answer;
            if (method.getReturnType() == boolean.class) return false;
            if (method.getReturnType() == float.class) return 0f;
            if (method.getReturnType() == long.class) return 0L;
            return method.getReturnType() == void.class ? null : 0;
        });
    }

    Object application(String name, Object[] args)
    {
        switch (name)
        {
            case "getType": return Application.ApplicationType.Android;
            case "getGraphics": return Gdx.graphics;
            case "getInput": return Gdx.input;
            case "getFiles": return Gdx.files;
            case "getNet": return Gdx.net;
            case "getApplicationListener": return game;
            case "getPreferences":
                return new AndroidPreferences(RuntimeEnvironment.getApplication()
                        .getSharedPreferences((String) args[0], Context.MODE_PRIVATE));
            case "postRunnable":
                synchronized (posted) { posted.add((Runnable) args[0]); }
                return null;
            case "log": case "error": case "debug":
                System.out.println(args[0] + ": " + args[1]);
                return null;
            default: return null;
        }
    }

    /**
     * A GL that draws nothing: fresh ids, shaders that compile and link, empty logs.
     */
    int nextGlId = 0;

    Object gl(String name, Object[] args)
    {
        if (name.startsWith("glGen") || name.startsWith("glCreate")) return ++nextGlId;
        // Answers "OpenGL ES 2.0" whatever is asked, where GL gives the vendor, renderer, version
        // or extensions by the name passed.
        if (name.equals("glGetString")) return "OpenGL ES 2.0";
        if (name.endsWith("InfoLog")) return "";
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
        {
            int pname = (Integer) args[1];
            IntBuffer result = (IntBuffer) args[2];
            // Every shader reports compiled and every program linked, where real GL reports the
            // actual outcome.
            result.put(result.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
        }
        return null;
    }

    static class Screen extends MockGraphics
    {
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getBackBufferWidth() { return WIDTH; }
        @Override public int getBackBufferHeight() { return HEIGHT; }
        /**
         * A fixed sixtieth of a second per frame, where libGDX's backends measure the time since
         * the last frame.
         */
        @Override public float getDeltaTime() { return 1 / 60f; }
        @Override public GL20 getGL20() { return Gdx.gl20; }
    }

    /**
     * Keeps the game's InputProcessor and the last touch, and sends it the phone's touches.
     */
    static class Touchscreen extends MockInput
    {
        InputProcessor processor;
        int x, y;
        boolean touched;
        long eventTime;

        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
        /**
         * The pointer index is ignored, so every pointer reads the one touch, while libGDX's Input
         * tracks each pointer apart.
         */
        @Override public int getX(int pointer) { return x; }
        @Override public int getY(int pointer) { return y; }
        @Override public boolean isTouched() { return touched; }
        @Override public boolean isTouched(int pointer) { return pointer == 0 && touched; }
        @Override public long getCurrentEventTime() { return eventTime; }

        void at(int x, int y, boolean touched)
        {
            this.x = x;
            this.y = y;
            this.touched = touched;
            eventTime = TimeUtils.nanoTime();
        }
    }

    public void down(int x, int y)
    {
        input.at(x, y, true);
        if (input.processor != null) input.processor.touchDown(x, y, 0, Input.Buttons.LEFT);
    }

    public void drag(int x, int y)
    {
        input.at(x, y, true);
        if (input.processor != null) input.processor.touchDragged(x, y, 0);
    }

    public void up(int x, int y)
    {
        input.at(x, y, false);
        if (input.processor != null) input.processor.touchUp(x, y, 0, Input.Buttons.LEFT);
    }

    public void tap(int x, int y)
    {
        down(x, y);
        up(x, y);
    }

    /**
     * Types into the focused field.
     */
    public void type(String text)
    {
        for (char c : text.toCharArray())
        {
            if (input.processor != null) input.processor.keyTyped(c);
        }
    }

    /**
     * One frame: the posted runnables, then render().
     */
    public void frame()
    {
        List<Runnable> run;
        synchronized (posted)
        {
            run = new ArrayList<Runnable>(posted);
            posted.clear();
        }
        for (Runnable r : run) r.run();
        game.render();
        frame++;
    }

    public void frames(int count)
    {
        for (int i = 0; i < count; i++) frame();
    }

    /**
     * Lists every visible actor of the stages that take input: its kind, its text if it has
     * one, and its rectangle in screen pixels with y from the top.
     */
    public String screen()
    {
        StringBuilder out = new StringBuilder("--- screen at frame " + frame + ", " + game.curLevel);
        if (game.curLevel == Game.Level.Battle)
            out.append(", snake at ").append(Env.LocalPlayerPosition.x).append(",").append(Env.LocalPlayerPosition.y);
        out.append(" ---\n");
        List<Stage> stages = new ArrayList<Stage>();
        stagesOf(input.processor, stages);
        for (Stage stage : stages)
            for (Actor actor : stage.getActors()) describe(stage, actor, out);
        return out.toString();
    }

    static void stagesOf(InputProcessor processor, List<Stage> stages)
    {
        if (processor instanceof Stage) stages.add((Stage) processor);
        if (processor instanceof InputMultiplexer)
            for (InputProcessor p : ((InputMultiplexer) processor).getProcessors()) stagesOf(p, stages);
    }

    static void describe(Stage stage, Actor actor, StringBuilder out)
    {
        if (!actor.isVisible()) return;
        if (actor instanceof Group && !(actor instanceof Button))
        {
            for (Actor child : ((Group) actor).getChildren()) describe(stage, child, out);
            return;
        }
        Drawable picture = actor instanceof Image ? ((Image) actor).getDrawable()
                : actor instanceof ImageButton ? ((ImageButton) actor).getStyle().imageUp : null;
        String text = actor instanceof Label ? ((Label) actor).getText().toString()
                : actor instanceof TextButton ? ((TextButton) actor).getText().toString()
                : actor instanceof TextField ? ((TextField) actor).getText()
                : picture instanceof TextureRegionDrawable ? ((FileTextureData) ((TextureRegionDrawable) picture)
                        .getRegion().getTexture().getTextureData()).getFileHandle().name() : null;
        Vector2 low = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(0, actor.getHeight())));
        Vector2 high = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), 0)));
        out.append(String.format("%-12s %-22s x %4d..%4d  y %4d..%4d%n", actor.getClass().getSimpleName(),
                text == null ? "" : "\"" + text + "\"", (int) low.x, (int) high.x, (int) low.y, (int) high.y));
    }
}
