package com.taldevio.crushblock.core;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.taldevio.crushblock.desktop.DesktopLauncher;
import com.taldevio.crushblock.stubs.AdsAndStoreStandIn;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs SnakeCrushBlock as the desktop launcher joins it, under the headless backend with a mocked
 * GL20. The test sets the frame time and the touch, and preferences are written under target/.
 */
class GameHarness {
    static final File PREFS_DIR = new File("target/test-prefs");

    static {
        HeadlessNativesLoader.load();
    }

    final AdsAndStoreStandIn ads = spy(new AdsAndStoreStandIn());
    final Music music = mock(Music.class);
    final Application app = mock(Application.class);
    SnakeCrushBlock game;
    private final float delta = 1 / 60f;
    private int touchX;
    private int touchY;
    private boolean touched;
    private boolean justTouched;
    private InputProcessor processor;
    private final Map<String, Preferences> preferences = new HashMap<>();

    /**
     * A first run: no saved preferences.
     */
    GameHarness() {
        new File(PREFS_DIR, "snakecrush").delete();
        MathUtils.random.setSeed(7);
        GL20 gl = mock(GL20.class, withSettings().stubOnly());
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.files = new HeadlessFiles();

        Graphics graphics = mock(Graphics.class, withSettings().stubOnly());
        when(graphics.getWidth()).thenReturn(1080);
        when(graphics.getHeight()).thenReturn(1920);
        when(graphics.getDeltaTime()).thenAnswer(i -> delta);
        Gdx.graphics = graphics;

        Input input = mock(Input.class, withSettings().stubOnly());
        when(input.getX()).thenAnswer(i -> touchX);
        when(input.getY()).thenAnswer(i -> touchY);
        when(input.isTouched()).thenAnswer(i -> touched);
        when(input.justTouched()).thenAnswer(i -> justTouched);
        doAnswer(i -> processor = i.getArgument(0)).when(input).setInputProcessor(any());
        Gdx.input = input;

        // Opening a missing sound fails, as it does on a real backend.
        Audio audio = mock(Audio.class);
        when(audio.newMusic(any())).thenAnswer(i -> ((FileHandle) i.getArgument(0)).readBytes().length > 0 ? music : null);
        when(audio.newSound(any())).thenAnswer(i -> ((FileHandle) i.getArgument(0)).readBytes().length > 0 ? mock(Sound.class, withSettings().stubOnly()) : null);
        Gdx.audio = audio;

        when(app.getPreferences(any())).thenAnswer(i -> preferences.computeIfAbsent(i.getArgument(0),
                name -> new HeadlessPreferences(new FileHandle(new File(PREFS_DIR, name)))));
        Gdx.app = app;
        start();
    }

    /**
     * Starts the game again, as the next launch would, reading preferences back from disk.
     */
    void start() {
        preferences.clear();
        game = new SnakeCrushBlock(new DesktopLauncher(ads));
        game.create();
    }

    Preferences prefs() {
        return Gdx.app.getPreferences("snakecrush");
    }

    /**
     * Runs frames for the given game time.
     */
    void seconds(float seconds) {
        for (int i = Math.round(seconds / delta); i > 0; i--) {
            frame();
        }
    }

    void frame() {
        game.render();
        justTouched = false;
    }

    /**
     * Puts a finger down at x, dy above the camera's centre, in the 1080 by 1920 design area.
     */
    void press(float x, float dy) {
        touchX = Math.round(x);
        touchY = Math.round(959 - dy);
        justTouched = !touched;
        touched = true;
        frame();
    }

    void release() {
        touched = false;
        frame();
    }

    void tap(float x, float dy) {
        press(x, dy);
        release();
    }

    /**
     * A key press through the registered input processor, then the frame after it.
     */
    void key(int keycode) {
        processor.keyDown(keycode);
        frame();
    }

    /**
     * Passes the splash and the language picker to the main menu.
     */
    void toMenu() {
        seconds(3.1f);
        tap(540, 470);
    }

    /**
     * Taps Play on the menu, the pause screen or the game-over screen.
     */
    void play() {
        tap(540, -360);
    }

    /**
     * Ends the run: a box ahead with no length left.
     */
    void lose() {
        SnakeCrushBlock.snakeLength = 0;
        place(1, 1, 9);
        seconds(1);
    }

    /**
     * Puts a board item in the head's column, the given number of rows above the head's top.
     */
    SnakeCrushBlock.Block place(int type, int rowsAhead, int value) {
        Vector3 head = head();
        SnakeCrushBlock.Block block = new SnakeCrushBlock.Block(type, (int) Math.floor((head.y + 60) / 216) + rowsAhead, (int) (head.x + 30) / 216, value);
        blocks().add(block);
        return block;
    }

    Vector3 head() {
        return (Vector3) get("serpentPos");
    }

    String state() {
        return String.valueOf(get("state"));
    }

    @SuppressWarnings("unchecked")
    Array<SnakeCrushBlock.Block> blocks() {
        return (Array<SnakeCrushBlock.Block>) get("blocks");
    }

    Object get(String name) {
        try {
            Field field = SnakeCrushBlock.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            Field field = SnakeCrushBlock.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
