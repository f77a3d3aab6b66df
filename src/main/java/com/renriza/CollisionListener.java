/*
 * Listens to Box2D contacts and acts only on those that involve the actor named "hero"; what it
 * does depends on the name of the other body's actor. Each sound is fetched from the asset manager
 * and is skipped while the mute preference is set. A score is decided on the contact with sensor2,
 * using the two sensors' active flags that the throw armed. Moving the hoop after a score is
 * queued as an action on the board and is not done inside the callback.
 */
package com.renriza;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Plays the ball's contact sounds, scores a ball that falls through the hoop, and clears a ball
 * that reaches the ground. A body is known by the name of the actor that it carries.
 */
final class CollisionListener implements ContactListener {

    private MainGame game;

    CollisionListener(MainGame game) {
        this.game = game;
    }

    @Override
    public final void beginContact(Contact contact) {
        // Every body in the world must carry its BodyActor as user data, as SceneLoader sets it.
        BodyActor actorA = (BodyActor) contact.getFixtureA().getBody().getUserData();
        BodyActor actorB = (BodyActor) contact.getFixtureB().getBody().getUserData();
        // When neither actor is the hero, ball falls to actorB and the check below returns.
        BodyActor ball = actorA.getName().equals("hero") ? actorA : actorB;
        BodyActor other = ball == actorA ? actorB : actorA;
        if (!ball.getName().equals("hero")) {
            return;
        }
        switch (other.getName()) {
            case "board":
                play("sndBoard.mp3");
                break;
            case "boardOver":
                play("sndBoardOver.mp3");
                break;
            case "ground":
                play("sndGround.mp3");
                // Only the current ball fades, and only once: hasActions stops a second ground
                // contact, such as a bounce, from queuing another fade before ClearHeroAction runs
                // after 0.5 s.
                if (ball == game.heroActor && !ball.hasActions()) {
                    ball.addAction(Actions.sequence(Actions.alpha(0f, 0.5f), new ClearHeroAction(game)));
                }
                break;
            // Both sensors are armed at the throw. Passing sensor1 first, then sensor2, is a
            // basket; a ball that meets sensor2 first came from below and disarms it.
            case "sensor1":
                game.sensorLeft.active = false;
                break;
            case "sensor2":
                // From above, sensor1 has already disarmed the left sensor, and the right one is
                // still armed, so this scores. From below, sensor2 comes first while the left
                // sensor is still armed, so there is no score, and the right sensor is disarmed so
                // that the later pass through sensor1 can't score either.
                if (game.sensorRight.active && !game.sensorLeft.active) {
                    score();
                }
                game.sensorRight.active = false;
                break;
            default:
                break;
        }
    }

    private void score() {
        game.score++;
        play("sndBasket.mp3");
        // The score text appears at the basket at full size and opacity.
        game.scoreText.setPosition(game.basket.getX(), game.basket.getY());
        game.scoreText.setScale(1);
        game.scoreText.setAlpha(1);
        // The world is locked during a contact, so the hoop moves in the stage's act that follows
        // the step.
        game.board.addAction(Actions.run(this::moveHoop));
    }

    /**
     * Moves the hoop to a random place in the right half of the 1920x1440 screen. The ring that is
     * drawn over the ball (boardOver, with the rim) shares the board's place; the basket follows
     * the board at basketOffset pixels, the sensors at sensorOffset meters.
     */
    private void moveHoop() {
        // x is a centre in meters: a left edge drawn between 960 and 1920 minus the board width,
        // plus half the width, over 32. A 256 px board gets a left edge from 960 to 1664 and a
        // centre from 34 to 56 m.
        float x = (MathUtils.random(960f, 1920f - game.board.getWidth()) + game.board.getWidth() * 0.5f) / 32f;
        float y = (MathUtils.random(540f, 1080f - game.board.getHeight()) + game.board.getHeight() * 0.5f) / 32f;
        // Taken before setTransform, rise is how many meters the board goes up. The basket and the
        // sensors keep their heights relative to the board by shifting by the same amount.
        float rise = y - game.board.body.getPosition().y;
        game.board.body.setTransform(x, y, 0);
        game.boardOver.body.setTransform(x, y, 0);
        // The basket's x is the board centre in pixels plus basketOffset, and its y rises by rise
        // times 32.
        game.basket.setPosition(x * 32f + game.basketOffset, game.basket.getY() + rise * 32f);
        for (BodyActor sensor : new BodyActor[] {game.sensorLeft, game.sensorRight}) {
            sensor.body.setTransform(x + game.sensorOffset, sensor.body.getPosition().y + rise, 0);
        }
    }

    private void play(String name) {
        // The preference is read on every sound, so toggling mute takes effect at once.
        if (!game.preferences.getBoolean("mute", false)) {
            MainGame.assets.get(name, Sound.class).play(0.5f);
        }
    }

    @Override
    public final void endContact(Contact contact) {
    }

    @Override
    public final void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public final void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
