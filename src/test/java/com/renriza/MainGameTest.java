/*
 * JUnit tests that run the real MainGame on the headless backend with a mocked GL, Graphics and
 * Input. They drive it by calling render, the stage's input methods and the countdown task
 * directly. startBackend runs once and puts the mocks into the Gdx statics. Each test gets a fresh
 * game from start, with cleared preferences, and disposes it afterwards. The helpers find actors
 * by name on the shared stage, click them at their centre, and set the mocked pointer before each
 * stage call, since ControlListener reads Gdx.input and not the event's coordinates.
 */
package com.renriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.RETURNS_SMART_NULLS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.nio.IntBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs MainGame on libGDX's headless backend, driven frame by frame from the test: a 960x720
 * screen (half the virtual 1920x1440) at 60 frames a second, input sent to the stage.
 */
public class MainGameTest {

    /**
     * Static because the Gdx statics keep these mocks for the whole class; tests change their
     * answers with when.
     */
    private static final Input input = mock(Input.class);
    private static final Graphics graphics = mock(Graphics.class);
    private GameCallback callback;
    private MainGame game;

    @BeforeClass
    public static void startBackend() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // No loop of its own, and preferences apart from the player's.
        config.updatesPerSecond = -1;
        config.preferencesDirectory = ".prefs/test/";
        // The empty listener serves to set up Gdx.app, files and preferences; the tests drive the
        // game themselves.
        new HeadlessApplication(new ApplicationAdapter() { }, config);
        // Smart nulls keep unstubbed GL calls from returning null. Ids of 1 and a status of 1
        // written into the IntBuffer let shaders compile and link with no GPU.
        GL20 gl = mock(GL20.class, RETURNS_SMART_NULLS);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        // Each render then advances the game by 1/60 s.
        when(graphics.getDeltaTime()).thenReturn(1 / 60f);
        Gdx.graphics = graphics;
        Gdx.input = input;
    }

    /**
     * Both the window and back-buffer sizes are stubbed so that the viewport sees one screen size.
     */
    private static void screen(int width, int height) {
        when(graphics.getWidth()).thenReturn(width);
        when(graphics.getHeight()).thenReturn(height);
        when(graphics.getBackBufferWidth()).thenReturn(width);
        when(graphics.getBackBufferHeight()).thenReturn(height);
    }

    @Before
    public void startGame() {
        start(null);
    }

    @After
    public void closeGame() {
        game.dispose();
    }

    private void start(Integer storedScore) {
        // Clearing and flushing first keeps one test's score and mute setting from reaching the
        // next.
        Gdx.app.getPreferences("preferences").clear();
        if (storedScore != null) {
            Gdx.app.getPreferences("preferences").putInteger("score", storedScore);
        }
        Gdx.app.getPreferences("preferences").flush();
        screen(960, 720);
        callback = mock(GameCallback.class);
        game = new MainGame(callback);
        game.create();
        // resize sets up the viewport, so screen coordinates map onto the stage.
        game.resize(960, 720);
    }

    private Actor find(String name) {
        return MainGame.stage.getRoot().findActor(name);
    }

    private void click(Actor button) {
        // Stage.touchDown expects screen coordinates, with y counting down.
        Vector2 point = button.localToScreenCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        MainGame.stage.touchDown((int) point.x, (int) point.y, 0, 0);
        MainGame.stage.touchUp((int) point.x, (int) point.y, 0, 0);
    }

    private void back() {
        MainGame.stage.keyDown(Input.Keys.BACK);
    }

    private void pointAt(int x, int y) {
        when(input.getX()).thenReturn(x);
        when(input.getY()).thenReturn(y);
    }

    /**
     * Presses on the play field at (400, 300) on the screen and releases at (x, y).
     */
    private void drag(int x, int y) {
        // Press and release come with no render between them, so the throw is judged from the
        // start and end points. drag(400, 300) releases where it pressed, which is a tap.
        pointAt(400, 300);
        MainGame.stage.touchDown(400, 300, 0, 0);
        pointAt(x, y);
        MainGame.stage.touchDragged(x, y, 0);
        MainGame.stage.touchUp(x, y, 0, 0);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.render();
        }
    }

    /**
     * Runs the countdown to its end and lets the panel's buttons pop in.
     */
    private void gameOver() {
        // Runs the task directly, without the Timer, enough times for timeLeft to reach 0.
        for (int i = 0; i < 20; i++) {
            game.countdownTask.run();
        }
        // 150 frames, 2.5 s, let the panel's actions finish.
        frames(150);
    }

    private void newGame() {
        click(find("btnStart"));
        assertEquals("game", game.sceneName);
    }

    @Test
    public void startBuildsTheMenuAndReportsTheBestScore() {
        game.dispose();
        // The best score of 7 is stored before create, which reports it to the callback.
        start(7);
        verify(callback).reportScore(7);
        assertEquals("main", game.sceneName);
        assertTrue(find("btnStart").isVisible() && find("btnLeaders").isVisible() && find("btnQuit").isVisible());
        assertTrue(find("btnSignIn").isVisible());
        assertFalse(find("btnSignOut").isVisible());
    }

    @Test
    public void menuButtonsGoThroughTheCallback() {
        click(find("btnLeaders"));
        verify(callback).showLeaderboard();
        click(find("btnSignIn"));
        verify(callback).signIn();
        // Signing in shows the sign-out button that the next click needs.
        game.setSignedIn(true);
        click(find("btnSignOut"));
        verify(callback).signOut();
        Application app = Gdx.app;
        // A mock application catches exit, so the backend keeps running; the quit button and back
        // on the menu must each call it once.
        Gdx.app = mock(Application.class);
        click(find("btnQuit"));
        back();
        verify(Gdx.app, times(2)).exit();
        Gdx.app = app;
        newGame();
    }

    @Test
    public void muteIsKeptAndShowsTheSoundButton() {
        click(find("btnMute"));
        assertTrue(game.preferences.getBoolean("mute"));
        assertTrue(find("btnSound").isVisible());
        assertFalse(find("btnMute").isVisible());
        newGame();
        assertTrue(game.pauseGroup.findActor("btnSound").isVisible());
        click(find("btnPause"));
        click(game.pauseGroup.findActor("btnSound"));
        assertFalse(game.preferences.getBoolean("mute"));
        assertTrue(game.muteButton.isVisible());
    }

    @Test
    public void aDragThrowsTheBallIntoTheHoop() {
        newGame();
        float boardX = game.board.body.getPosition().x;
        // Releases 46 px right of and 66 px above the press.
        drag(446, 234);
        assertTrue(game.man.active);
        assertEquals(0, game.powerBar.getColor().a, 0);
        frames(15);
        assertNotNull(game.heroActor);
        Vector2 velocity = game.heroActor.body.getLinearVelocity();
        assertTrue(velocity.x > 0 && velocity.y > 0);
        // A second press while the ball flies starts nothing.
        drag(300, 200);
        assertFalse(game.dragging || game.man.active);
        // Renders until the first score, for at most 300 frames or 5 s.
        for (int i = 0; i < 300 && game.score == 0; i++) {
            game.render();
        }
        assertEquals(1, game.score);
        assertEquals(1, game.scoreText.getColor().a, 0.1f);
        // One more frame runs the move the board queued; then the sensors and the basket must keep
        // their offsets from the board.
        frames(1);
        float boardMove = game.board.body.getPosition().x - boardX;
        assertNotEquals(0, boardMove, 0);
        assertEquals(game.sensorOffset, game.sensorRight.body.getPosition().x - game.board.body.getPosition().x, 0.001f);
        assertEquals(game.basketOffset, game.basket.getX() - game.board.body.getPosition().x * 32f, 0.01f);
    }

    @Test
    public void aTapThrowsNothingAndTheNextDragStillThrows() {
        newGame();
        drag(400, 300);
        assertFalse(game.man.active);
        frames(20);
        assertNull(game.heroActor);
        drag(446, 234);
        frames(15);
        assertNotNull(game.heroActor);
    }

    @Test
    public void onlyABallFromAboveScoresAndTheGroundClearsIt() {
        newGame();
        drag(446, 234);
        frames(15);
        Vector2 sensor = game.sensorRight.body.getPosition();
        // Put 2 m under sensor2 and sent straight up, the ball meets sensor2 before sensor1, so it
        // must not score, and the ground must clear it.
        game.heroActor.body.setTransform(sensor.x, sensor.y - 2, 0);
        game.heroActor.body.setLinearVelocity(0, 12);
        for (int i = 0; i < 300 && game.heroActor != null; i++) {
            game.render();
        }
        assertNull(game.heroActor);
        assertEquals(0, game.score);
    }

    @Test
    public void gameOverShowsThePanelAndKeepsOnlyABetterScore() {
        newGame();
        game.score = 3;
        // With roundLimit 2, finish is called only on the second game over, and roundCount then
        // returns to 0.
        game.roundLimit = 2;
        gameOver();
        assertEquals(0, game.timeLeft);
        assertTrue(game.gameOverGroup.isVisible() && game.disableMask.isVisible());
        assertEquals(5, game.gameOverGroup.getChildren().size);
        verify(callback, never()).finish();
        assertEquals(3, game.preferences.getInteger("score"));
        click(game.gameOverGroup.findActor("btnRestart"));
        game.score = 2;
        gameOver();
        verify(callback).finish();
        assertEquals(0, game.roundCount);
        // The worse score of 2 leaves the stored best of 3.
        assertEquals(3, game.preferences.getInteger("score"));
        back();
        assertEquals("main", game.sceneName);
    }

    @Test
    public void pausePanelHaltsAndResumesTheGame() {
        newGame();
        click(find("btnPause"));
        assertTrue(game.paused && game.pauseGroup.isVisible() && game.disableMask.isVisible());
        assertFalse(game.countdownTask.isScheduled());
        // An unchanged cloud body after 5 paused frames shows that the world step is skipped.
        float cloudX = ((BodyActor) find("cloud")).body.getPosition().x;
        frames(5);
        assertEquals(cloudX, ((BodyActor) find("cloud")).body.getPosition().x, 0);
        click(game.pauseGroup.findActor("btnResume"));
        assertFalse(game.paused || game.pauseGroup.isVisible() || game.disableMask.isVisible());
        assertTrue(game.countdownTask.isScheduled());
        back();
        assertTrue(game.paused);
        back();
        assertFalse(game.paused);
        BodyActor man = game.man;
        click(find("btnPause"));
        click(game.pauseGroup.findActor("btnRestart"));
        // Restarting from the pause panel rebuilds the scene, so man is a new actor and the game
        // is unpaused.
        assertNotSame(man, game.man);
        assertFalse(game.paused);
        click(find("btnPause"));
        click(game.pauseGroup.findActor("btnQuit"));
        assertEquals("main", game.sceneName);
    }

    @Test
    public void gameOverBackGoesToTheMenu() {
        newGame();
        gameOver();
        click(game.gameOverGroup.findActor("btnBack"));
        assertEquals("main", game.sceneName);
    }

    @Test
    public void lifecycleMovesTheMusicAndTheHud() {
        newGame();
        game.bgMusic = mock(Music.class);
        game.pause();
        verify(game.bgMusic).pause();
        game.resume();
        verify(game.bgMusic).play();
        screen(1200, 600);
        game.resize(1200, 600);
        frames(1);
        Vector2 corner = game.pauseButton.localToScreenCoordinates(new Vector2(game.pauseButton.getWidth(), game.pauseButton.getHeight()));
        // 20 stage units in from the right and top edges, times 0.625, which is 1200 over 1920;
        // screen y counts down from the top.
        assertEquals(1200 - 20 * 0.625f, corner.x, 1);
        assertEquals(20 * 0.625f, corner.y, 1);
    }
}
