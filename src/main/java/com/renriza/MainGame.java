/*
 * Runs the libGDX application. create loads every asset synchronously, builds the camera,
 * viewport, Box2D world and stage, then shows the "main" scene. loadScene tears the old scene down
 * through resetState and builds actors from a "<name>.hmp" JSON file via SceneLoader; for "game"
 * it also wires the HUD, the input actor and the one-second countdown. render centres the map,
 * steps physics, acts and draws, launches the hero from the impulse that updateDrag computes, and
 * finally destroys bodies and joints queued in static arrays that other classes also fill.
 */
package com.renriza;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public final class MainGame extends ApplicationAdapter {

    /**
     * Screen pixels per virtual pixel, set in resize; it scales HUD margins and drag lengths
     * between screen and virtual space.
     */
    private static float uiScale;
    /**
     * Joints and bodies queued here are destroyed at the end of render when the world is not
     * locked; ClearHeroAction and resetState fill the queues.
     */
    private static Array<Joint> jointsToDestroy;
    static Array<Body> bodiesToDestroy;
    static AssetManager assets;
    static InputListener controlListener;
    static Stage stage;
    static World world;
    BodyActor board;
    BodyActor basket;
    BodyActor boardOver;
    BodyActor heroActor;
    BodyActor sensorLeft;
    BodyActor sensorRight;
    BodyActor man;
    BodyActor powerBar;
    BodyActor scoreText;
    BodyActor progressBg;
    BodyActor progressOver;
    BodyActor progressLine;
    BodyActor disableMask;
    Group gameOverGroup;
    TextureAtlas numberAtlas;
    BodyActor pauseButton;
    /**
     * Seconds left in the round: 20 after resetState, decremented by CountdownTask and drawn as
     * progressLine's x scale.
     */
    int timeLeft;
    float touchStartX;
    float touchStartY;
    /**
     * Launch impulse from updateDrag; render spawns the hero only while at least one component is
     * nonzero.
     */
    float impulseX;
    float impulseY;
    /**
     * basketOffset is the basket's x minus the board body's x in pixels (32 per metre);
     * sensorOffset is the same gap for the left sensor, in metres.
     */
    float basketOffset;
    float sensorOffset;
    private Array<BodyActor> clouds;
    private float mapHeight;
    private float mapWidth;
    private OrthographicCamera camera;
    private Viewport viewport;
    private BodyActor signInButton;
    private BodyActor signOutButton;
    private JsonValue sceneJson;
    private SpriteBatch batch;
    private String bgColor;
    private boolean signedIn;
    private Animation<TextureRegion> manAnimation;
    /**
     * Power bar frames, indexed in updateDrag by powerLevel scaled onto 0..size-1.
     */
    private Array<TextureAtlas.AtlasRegion> powerRegions;
    private float powerLevel;
    Preferences preferences;
    String sceneName = "";
    BodyActor controlActor;
    int screenWidth;
    int screenHeight;
    Music bgMusic;
    float minPower;
    boolean paused;
    BodyActor soundButton;
    BodyActor muteButton;
    Group pauseGroup;
    int score;
    boolean dragging;
    GameCallback callback;
    /**
     * roundCount counts finished rounds; CountdownTask resets it and calls callback.finish once it
     * reaches roundLimit, which with 1 is after every round.
     */
    int roundLimit = 1;
    int roundCount = 0;
    Timer.Task countdownTask;
    public MainGame(GameCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the state before a scene is built. Setting sceneName to "" first makes the render
     * call below skip all stepping and drawing, so it only clears the screen and runs its tail.
     * That tail destroys every joint and body that getJoints and getBodies have just copied into
     * the queues. Only after that are the actors removed by stage.clear.
     */
    private void resetState() {
        sceneName = "";
        bgColor = null;
        paused = false;
        heroActor = null;
        score = 0;
        dragging = false;
        timeLeft = 20;
        // countdownTask must already exist, which is why create builds it before the first
        // loadScene.
        countdownTask.cancel();
        if (world != null) {
            world.clearForces();
            world.getJoints(jointsToDestroy);
            world.getBodies(bodiesToDestroy);
        }
        render();
        stage.clear();
    }


    /**
     * Starts the looping background track at volume 0.2 unless the "mute" preference is set;
     * resume also calls this, so it restarts the music after a pause.
     */
    final void playMusic() {
        if (!preferences.getBoolean("mute", false)) {
            bgMusic.setVolume(0.2f);
            bgMusic.setLooping(true);
            bgMusic.play();
        }
    }

    /**
     * Builds a scene from the internal file "<sceneName>.hmp". Names other than "main" and "game"
     * build nothing and read the map settings below from the sceneJson last parsed.
     */
    final void loadScene(String sceneName) {
        resetState();
        this.sceneName = sceneName;
        if (sceneName.equals("main")) {
            sceneJson = new JsonReader().parse(Gdx.files.internal(sceneName + ".hmp"));
            SceneLoader.load("sky", sceneJson, stage.getRoot());
            clouds = SceneLoader.load("cloud", sceneJson, stage.getRoot());
            for (int i = 0; i < clouds.size; i++) {
                // Each cloud drifts left at a random speed in (-1.0, -0.1] m/s; Math.random() of
                // 0.5 gives -0.55.
                clouds.get(i).body.setLinearVelocity((float) (-0.1f - Math.random() * 0.9f), 0);
            }
            SceneLoader.load("bg", sceneJson, stage.getRoot());
            SceneLoader.load("board", sceneJson, stage.getRoot());
            SceneLoader.load("basket", sceneJson, stage.getRoot());
            SceneLoader.load("boardOver", sceneJson, stage.getRoot());
            SceneLoader.load("hero", sceneJson, stage.getRoot());
            SceneLoader.load("btn", sceneJson, stage.getRoot());
            signInButton = SceneLoader.load("btnSignIn", sceneJson, stage.getRoot()).first();
            signOutButton = SceneLoader.load("btnSignOut", sceneJson, stage.getRoot()).first();
            // Reapplies the stored sign-in state to the freshly loaded buttons.
            setSignedIn(signedIn);
            soundButton = SceneLoader.load("btnSound", sceneJson, stage.getRoot()).first();
            muteButton = SceneLoader.load("btnMute", sceneJson, stage.getRoot()).first();
            // Only one sound button shows: the sound button while muted, the mute button
            // otherwise.
            if (preferences.getBoolean("mute", false)) {
                muteButton.setVisible(false);
                soundButton.setVisible(true);
            } else {
                soundButton.setVisible(false);
                muteButton.setVisible(true);
            }
        } else if (sceneName.equals("game")) {
            sceneJson = new JsonReader().parse(Gdx.files.internal(sceneName + ".hmp"));
            SceneLoader.load("sky", sceneJson, stage.getRoot());
            clouds = SceneLoader.load("cloud", sceneJson, stage.getRoot());
            for (int i = 0; i < clouds.size; i++) {
                clouds.get(i).body.setLinearVelocity((float) (-0.1f - Math.random() * 0.9f), 0);
            }
            SceneLoader.load("bg", sceneJson, stage.getRoot());
            board = SceneLoader.load("board", sceneJson, stage.getRoot()).first();
            basket = SceneLoader.load("basket", sceneJson, stage.getRoot()).first();
            boardOver = SceneLoader.load("boardOver", sceneJson, stage.getRoot()).first();
            man = SceneLoader.load("man", sceneJson, stage.getRoot()).first();
            // An inactive man keeps its animation at time 0 until a throw starts; see render.
            man.animation = manAnimation;
            man.active = false;
            powerBar = SceneLoader.load("power", sceneJson, stage.getRoot()).first();
            // powerBar and scoreText start fully transparent; render animates scoreText only while
            // its alpha is above zero.
            powerBar.setAlpha(0);
            sensorLeft = SceneLoader.load("sensor1", sceneJson, stage.getRoot()).first();
            sensorRight = SceneLoader.load("sensor2", sceneJson, stage.getRoot()).first();
            progressBg = SceneLoader.load("progressBg", sceneJson, stage.getRoot()).first();
            progressLine = SceneLoader.load("progressLine", sceneJson, stage.getRoot()).first();
            progressOver = SceneLoader.load("progressOver", sceneJson, stage.getRoot()).first();
            scoreText = SceneLoader.load("txtScore", sceneJson, stage.getRoot()).first();
            scoreText.setAlpha(0);
            // Sized to the whole 1920x1440 virtual area, this actor receives the game's pointer
            // input through controlListener; CountdownTask removes the listener when time runs
            // out.
            controlActor = new BodyActor("control");
            stage.addActor(controlActor);
            controlActor.setSize(1920f, 1440f);
            controlActor.addListener(controlListener);
            pauseButton = SceneLoader.load("btnPause", sceneJson, stage.getRoot()).first();
            disableMask = SceneLoader.load("disableMask", sceneJson, stage.getRoot()).first();
            disableMask.setVisible(false);
            gameOverGroup = SceneLoader.loadGroup("groupGameOver", sceneJson, stage.getRoot());
            pauseGroup = SceneLoader.loadGroup("groupPause", sceneJson, stage.getRoot());
            // In the game scene the sound buttons come from inside the pause group.
            soundButton = pauseGroup.findActor("btnSound");
            muteButton = pauseGroup.findActor("btnMute");
            if (preferences.getBoolean("mute", false)) {
                muteButton.setVisible(false);
                soundButton.setVisible(true);
            } else {
                soundButton.setVisible(false);
                muteButton.setVisible(true);
            }
            basketOffset = basket.getX() - board.body.getPosition().x * 32f;
            sensorOffset = sensorLeft.body.getPosition().x - board.body.getPosition().x;
            // The first run happens without delay, then one every second; resetState cancels it on
            // the next scene load.
            Timer.schedule(countdownTask, 0, 1);
        }
        // Missing keys give a map size of 0 and a null colour; with a null colour, render leaves
        // the clear colour unchanged.
        mapWidth = sceneJson.getInt("map_width", 0);
        mapHeight = sceneJson.getInt("map_height", 0);
        bgColor = sceneJson.getString("map_color", null);
        BodyActor bodyActor;
        // This extra actor carries controlListener and takes keyboard focus, because the stage
        // sends key events to the focused actor; this is done in both scenes.
        bodyActor = new BodyActor("");
        stage.addActor(bodyActor);
        bodyActor.addListener(controlListener);
        stage.setKeyboardFocus(bodyActor);
        render();
    }


    /**
     * Shows exactly one of the sign-in and sign-out buttons; both must already be loaded, which
     * loadScene ensures before its own call in the main scene.
     */
    public final void setSignedIn(boolean value) {
        signedIn = value;
        signInButton.setVisible(!value);
        signOutButton.setVisible(value);
    }

    /**
     * Stores score as the best only when none is stored or the new one is strictly higher,
     * flushing so it persists, and returns whether it was stored. With 12 stored, 10 or 12 returns
     * false and 15 returns true.
     */
    public final boolean saveScore(int score) {
        boolean success = false;
        if (!preferences.contains("score") || score > preferences.getInteger("score")) {
            preferences.putInteger("score", score);
            preferences.flush();
            success = true;
        }
        return success;
    }

    /**
     * While dragging, turns the pointer's offset from the touch start into powerBar's frame and
     * rotation and into impulseX and impulseY. Pointer coordinates are screen pixels with y
     * growing downward.
     */
    final void updateDrag() {
        if (dragging) {
            // Straight-line drag distance in screen pixels; xPercent and yPercent are the cosine
            // and sine of the drag direction.
            float length = (float) Math.sqrt(Math.pow(touchStartX - Gdx.input.getX(), 2) + Math.pow(touchStartY - Gdx.input.getY(), 2));
            float xPercent = (touchStartX - Gdx.input.getX()) / length;
            float yPercent = (touchStartY - Gdx.input.getY()) / length;
            // Rounding can push the ratio just outside [-1, 1], where Math.acos returns NaN.
            if (xPercent < -1) {
                xPercent = -1;
            }
            if (xPercent > 1) {
                xPercent = 1;
            }
            // power grows with drag distance and is capped at 450
            powerLevel = Math.min(450f, length / 200f * 450f / uiScale);
            // At uiScale 1 a 100-pixel drag gives power 225 and a 200-pixel drag reaches 450. The
            // frame index scales power onto 0..size-1, so with 11 frames a power of 225 picks
            // round(0.5 * 10) = 5.
            powerBar.region = powerRegions.get(Math.round(powerLevel / 450f * (powerRegions.size - 1)));

            // acos gives 0 to 180 degrees and the sign picks the half-plane: dragging up gives 90,
            // down 270, left 180 and right 360, so the bar points along the drag in stage angles.
            if (touchStartY - Gdx.input.getY() < 0) {
                powerBar.setRotation((float) (Math.acos(xPercent) * 180d / Math.PI) + 180);
            } else {
                powerBar.setRotation((float) (-Math.acos(xPercent) * 180d / Math.PI) + 180);
            }

            // A zero-length drag makes both ratios NaN, so the impulse is zeroed here instead of
            // taken from them.
            if (length == 0) {
                impulseX = 0;
                impulseY = 0;
            } else {
                // Dragging 100 px straight left gives xPercent 1 and yPercent 0, so impulseX =
                // -powerLevel and impulseY = 0: the impulse follows the drag, with screen y
                // flipped to world y.
                impulseX = -xPercent * powerLevel;
                impulseY = yPercent * powerLevel;
            }
        }
    }

    /**
     * Runs once at start-up. controlListener, countdownTask and the destroy queues must exist
     * before loadScene, because resetState and the scenes use them. Assets must be fully loaded
     * before any scene looks them up.
     */
    @Override
    public final void create() {
        batch = new SpriteBatch();
        controlListener = new ControlListener(this);
        // A Timer task needs Gdx.app, which the launcher's application sets only after the game
        // is constructed.
        countdownTask = new CountdownTask(this);
        bodiesToDestroy = new Array<>();
        jointsToDestroy = new Array<>();
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        assets = new AssetManager();
        // Keeps the back key from closing the app, so it arrives as a key event instead.
        Gdx.input.setCatchBackKey(true);
        assets.load("basket.png", Texture.class);
        assets.load("bg.png", Texture.class);
        assets.load("board.png", Texture.class);
        assets.load("boardOver.png", Texture.class);
        assets.load("btnBack.png", Texture.class);
        assets.load("btnLeaders.png", Texture.class);
        assets.load("btnMute.png", Texture.class);
        assets.load("btnMutePause.png", Texture.class);
        assets.load("btnPause.png", Texture.class);
        assets.load("btnQuit.png", Texture.class);
        assets.load("btnQuitPause.png", Texture.class);
        assets.load("btnRestart.png", Texture.class);
        assets.load("btnRestartPause.png", Texture.class);
        assets.load("btnResumePause.png", Texture.class);
        assets.load("btnSignIn.png", Texture.class);
        assets.load("btnSignOut.png", Texture.class);
        assets.load("btnSound.png", Texture.class);
        assets.load("btnSoundPause.png", Texture.class);
        assets.load("btnStart.png", Texture.class);
        assets.load("cloud0.png", Texture.class);
        assets.load("cloud1.png", Texture.class);
        assets.load("cloud2.png", Texture.class);
        assets.load("disableMask.png", Texture.class);
        assets.load("hero.png", Texture.class);
        assets.load("man.atlas", TextureAtlas.class);
        assets.load("manStatic.png", Texture.class);
        assets.load("number.atlas", TextureAtlas.class);
        assets.load("power.atlas", TextureAtlas.class);
        assets.load("powerStatic.png", Texture.class);
        assets.load("progressBg.png", Texture.class);
        assets.load("progressLine.png", Texture.class);
        assets.load("progressOver.png", Texture.class);
        assets.load("score.png", Texture.class);
        assets.load("sky.png", Texture.class);
        assets.load("sndBasket.mp3", Sound.class);
        assets.load("sndBg.mp3", Music.class);
        assets.load("sndBoard.mp3", Sound.class);
        assets.load("sndBoardOver.mp3", Sound.class);
        assets.load("sndBtn.mp3", Sound.class);
        assets.load("sndGameOver.mp3", Sound.class);
        assets.load("sndGround.mp3", Sound.class);
        assets.load("sndPush.mp3", Sound.class);
        assets.load("sndTime.mp3", Sound.class);
        assets.load("txtGameOver.png", Texture.class);
        assets.load("txtPaused.png", Texture.class);
        assets.load("txtScore.png", Texture.class);
        // Blocks until every queued asset is loaded, so assets.get calls below and in the scenes
        // find them ready.
        assets.finishLoading();
        SceneLoader.init();
        preferences = Gdx.app.getPreferences("preferences");
        if (preferences.contains("score")) {
            callback.reportScore(preferences.getInteger("score"));
        }
        // A 60x45 camera covers the 1920x1440 virtual area at 32 pixels per metre, the scale used
        // for every pixel-to-metre conversion here.
        camera = new OrthographicCamera(60f, 45f);
        viewport = new FillViewport(1920f, 1440f);
        // Gravity is 10 m/s² downward; the true flag lets resting bodies sleep.
        world = new World(new Vector2(0, -10f), true);
        world.setContactListener(new CollisionListener(this));
        stage = new Stage(viewport, batch);
        Gdx.input.setInputProcessor(stage);
        bgMusic = assets.get("sndBg.mp3", Music.class);
        playMusic();
        numberAtlas = assets.get("number.atlas", TextureAtlas.class);
        // At 0.02 s per frame, the twelfth frame that render waits for before launching the hero
        // comes at 0.24 s.
        manAnimation = new Animation<>(0.02f, assets.get("man.atlas", TextureAtlas.class).getRegions(), Animation.PlayMode.NORMAL);
        powerRegions = assets.get("power.atlas", TextureAtlas.class).getRegions();
        loadScene("main");
    }

    /**
     * Runs resetState first so every body and joint goes through the queues while the world still
     * exists, then frees rendering, assets and the world before telling the callback to finish.
     */
    @Override
    public final void dispose() {
        resetState();
        batch.dispose();
        stage.dispose();
        assets.clear();
        if (world != null) {
            world.dispose();
        }
        callback.finish();
        System.gc();
    }

    @Override
    public final void pause() {
        bgMusic.pause();
        super.pause();
    }

    @Override
    public final void render() {
        // Draws one frame; resetState and loadScene also call this directly.
        if (bgColor != null) {
            // bgColor is a hex colour string, parsed again every frame.
            Color color = Color.valueOf(bgColor);
            Gdx.gl.glClearColor(color.r, color.g, color.b, 1f);
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Centres the map in the virtual area: mapWidth 2400 puts the root at x = (1920 - 2400) /
        // 2 = -240, while a 1920x1440 map sits at 0, 0.
        stage.getRoot().setPosition((1920f - mapWidth) * 0.5f, (1440f - mapHeight) * 0.5f);
        // The camera follows in metres: with the root at 0, 0 it sits at (960 / 32, 720 / 32) =
        // (30, 22.5), the centre of the 60x45 view.
        camera.position.set((960f - stage.getRoot().getX()) / 32f, (720f - stage.getRoot().getY()) / 32f, 0.0f);
        camera.update();
        if (sceneName.equals("game")) {
            // While paused, the game scene is only drawn: no physics step, actions or HUD updates.
            if (!paused) {
                // Offsetting by the negated root position keeps these groups at the virtual
                // origin, whatever the map offset.
                pauseGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                gameOverGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                // Screen y grows downward, so this point is the pause button's bottom-left corner
                // that leaves a 20-pixel margin, scaled by uiScale, at the top-right. Subtracting
                // the root position turns the stage point into root-relative coordinates.
                Vector2 vector2 = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() - (pauseButton.getWidth() + 20) * uiScale, (pauseButton.getHeight() + 20) * uiScale));
                pauseButton.setPosition(vector2.x - stage.getRoot().getX(), vector2.y - stage.getRoot().getY());

                for (int i = 0; i < clouds.size; i++) {
                    // A cloud whose body x in pixels falls below minus half its width moves to
                    // half a width past the map's right edge and gets a new random leftward speed.
                    if (clouds.get(i).body.getPosition().x * 32f < -clouds.get(i).getWidth() * 0.5f) {
                        clouds.get(i).body.setTransform((mapWidth + clouds.get(i).getWidth() * 0.5f) / 32f, clouds.get(i).body.getPosition().y, clouds.get(i).body.getAngle());
                        clouds.get(i).body.setLinearVelocity((float) (-0.1f - Math.random() * 0.9f), 0);
                    }
                }

                // The score popup rises 5 pixels and grows 0.01 in scale per frame while its alpha
                // falls by 0.05, so from alpha 1 it fades out in 20 frames.
                if (scoreText.getColor().a > 0) {
                    scoreText.setY(scoreText.getY() + 5);
                    scoreText.setScale(scoreText.getScaleX() + 0.01f);
                    scoreText.setAlpha(Math.max(scoreText.getColor().a - 0.05f, 0));
                }
                // Physics advances a fixed 1/30 s per frame with 8 velocity and 3 position
                // iterations, while actions use the real frame time.
                world.step(1 / 30f, 8, 3);
                stage.act(Gdx.graphics.getDeltaTime());


                // Anchored at the top-left with 10-pixel margins, and 17 for the line inside,
                // scaled by uiScale like the pause button.
                vector2 = stage.screenToStageCoordinates(new Vector2(10 * uiScale, (progressBg.getHeight() + 10) * uiScale));
                progressBg.setPosition(vector2.x - stage.getRoot().getX(), vector2.y - stage.getRoot().getY());

                progressOver.setPosition(progressBg.getX(), progressBg.getY());

                vector2 = stage.screenToStageCoordinates(new Vector2(17 * uiScale, (progressLine.getHeight() + 17) * uiScale));
                progressLine.setPosition(vector2.x - stage.getRoot().getX(), vector2.y - stage.getRoot().getY());
                progressLine.setOrigin(0, 0);
                // The line shrinks toward its left end as time runs out: 20 s left gives scale 1,
                // 10 s gives 0.5.
                progressLine.setScaleX(timeLeft / 20f);

                // Until man.active is set, the throw animation is held at time 0.
                if (heroActor == null && !man.active) {
                    man.stateTime = 0;
                }
                // The hero launches only when none is in flight, the throw animation has reached
                // frame 12 and a drag has produced a nonzero impulse.
                if (heroActor == null && man.stateTime >= man.animation.getFrameDuration() * 12 && (impulseX != 0 || impulseY != 0)) {
                    heroActor = SceneLoader.load("hero", sceneJson, stage.getRoot()).first();
                    heroActor.setZIndex(basket.getZIndex());
                    heroActor.body.applyLinearImpulse(new Vector2(impulseX, impulseY), heroActor.body.getPosition(), true);
                    // With man inactive and heroActor no longer null, this launch can't repeat;
                    // once the hero is cleared, the check above holds the animation at 0 again.
                    man.active = false;

                    sensorLeft.active = true;
                    sensorRight.active = true;
                    if (!preferences.getBoolean("mute", false)) {
                        assets.get("sndPush.mp3", Sound.class).play(0.5f);
                    }
                }
                basket.setOriginY(basket.getHeight());

                powerBar.setOriginX(powerBar.getWidth() * 0.15f);
            }
            stage.draw();
        } else if (!sceneName.isEmpty()) {
            world.step(1 / 30f, 8, 3);
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
            for (int i = 0; i < clouds.size; i++) {
                if (clouds.get(i).body.getPosition().x * 32f < -clouds.get(i).getWidth() * 0.5f) {
                    clouds.get(i).body.setTransform((mapWidth + clouds.get(i).getWidth() * 0.5f) / 32f, clouds.get(i).body.getPosition().y, clouds.get(i).body.getAngle());
                    clouds.get(i).body.setLinearVelocity((float) (-0.1f - Math.random() * 0.9f), 0);
                }
            }
        }

        // Box2D can't destroy bodies or joints while the world is locked in a step or callback.
        // Joints go first because destroying a body also destroys its attached joints. The queues
        // are cleared only after a pass runs, so a locked frame just defers the work.
        if (!world.isLocked()) {
            int i;
            for (i = 0; i < jointsToDestroy.size; i++) {
                world.destroyJoint(jointsToDestroy.get(i));
            }

            for (i = 0; i < bodiesToDestroy.size; i++) {
                world.destroyBody(bodiesToDestroy.get(i));
            }
            jointsToDestroy.clear();
            bodiesToDestroy.clear();
        }
    }

    @Override
    public final void resize(int width, int height) {
        super.resize(width, height);
        viewport.update(width, height);
        uiScale = Math.max(viewport.getScreenWidth() / 1920f, viewport.getScreenHeight() / 1440f);
        if (!Gdx.graphics.isFullscreen()) {
            screenWidth = width;
            screenHeight = height;
        }
    }

    @Override
    public final void resume() {
        super.resume();
        if (!assets.update()) {
            assets.finishLoading();
        }
        playMusic();
    }
}
