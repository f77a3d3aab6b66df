/*
 * Turns stage input into game actions. On the play field (controlActor), a press, a drag and a
 * release prepare a throw through MainGame's fields. On any other actor it hangs on, a release
 * acts by that actor's name. The back and Escape keys take the same routes as the quit and pause
 * buttons. Pausing and muting change state that MainGame shares with render and the sound code:
 * paused, the countdown Timer task and the mute preference.
 */
package com.renriza;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Timer;

/**
 * Hangs on the play field, on the keyboard-focus actor and on every button. Buttons are told
 * apart by name, and by scene where one name serves in both.
 */
final class ControlListener extends InputListener {

    private MainGame game;

    ControlListener(MainGame game) {
        this.game = game;
    }

    /**
     * A press on the play field starts a drag only when no ball or throw is under way.
     */
    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Returning true for any other actor makes the stage send it touchUp, where buttons act.
        if (event.getListenerActor() != game.controlActor) {
            return true;
        }
        // Returning false means this listener gets no drag or release for the press, so a press
        // during a flight or before a pending throw starts nothing.
        if (game.heroActor != null || game.man.active) {
            return false;
        }
        // The screen position from Gdx.input is kept as the drag's start for MainGame.updateDrag.
        // The impulses are zeroed, so a release with no drag event gives no power.
        game.touchStartX = Gdx.input.getX();
        game.touchStartY = Gdx.input.getY();
        game.impulseX = 0;
        game.impulseY = 0;
        game.dragging = true;
        game.powerBar.setAlpha(1);
        return true;
    }

    @Override
    public final void touchDragged(InputEvent event, float x, float y, int pointer) {
        game.updateDrag();
    }

    /**
     * Releasing a drag throws, unless the drag gave no power; releasing a button presses it.
     */
    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        Actor actor = event.getListenerActor();
        if (actor == game.controlActor) {
            if (game.dragging) {
                game.dragging = false;
                game.powerBar.setAlpha(0);
                // The throw is armed only when the length of (impulseX, impulseY) exceeds
                // minPower. A tap leaves both at 0, so man.active stays false.
                game.man.active = Math.hypot(game.impulseX, game.impulseY) > game.minPower;
            }
            return;
        }
        // Every button release clicks before the switch, unless muted.
        if (!game.preferences.getBoolean("mute", false)) {
            MainGame.assets.get("sndBtn.mp3", Sound.class).play(0.5f);
        }
        switch (actor.getName()) {
            case "btnStart":
            case "btnRestart":
                game.loadScene("game");
                break;
            case "btnBack":
                game.loadScene("main");
                break;
            case "btnQuit":
                // On the menu Quit ends the app; elsewhere it goes back to the menu.
                if (game.sceneName.equals("main")) {
                    Gdx.app.exit();
                } else {
                    game.loadScene("main");
                }
                break;
            case "btnLeaders":
                game.callback.showLeaderboard();
                break;
            case "btnSignIn":
                game.callback.signIn();
                break;
            case "btnSignOut":
                game.callback.signOut();
                break;
            case "btnPause":
            case "btnResume":
                togglePause();
                break;
            case "btnSound":
            case "btnMute":
                toggleMute();
                break;
            default:
                break;
        }
    }

    /**
     * The back key (Escape on the desktop) quits on the main menu, pauses or resumes the game, and
     * goes to the menu after game over.
     */
    @Override
    public final boolean keyDown(InputEvent event, int keycode) {
        // Other keys return false so that they pass on to other listeners.
        if (keycode != Keys.BACK && keycode != Keys.ESCAPE) {
            return false;
        }
        if (game.sceneName.equals("main")) {
            Gdx.app.exit();
        } else if (game.timeLeft == 0) {
            game.loadScene("main");
        } else {
            togglePause();
        }
        return true;
    }

    /**
     * render skips the step and the actions while paused, and the countdown is taken off the
     * Timer until the game resumes.
     */
    private void togglePause() {
        game.paused = !game.paused;
        game.disableMask.setVisible(game.paused);
        game.pauseGroup.setVisible(game.paused);
        if (game.paused) {
            // Cancelling stops the countdown while paused. Resuming reschedules it with a 1 s
            // delay and a 1 s interval, so the next tick comes a full second after resuming.
            game.countdownTask.cancel();
        } else {
            Timer.schedule(game.countdownTask, 1, 1);
        }
    }

    /**
     * When muted, the sound button shows; otherwise the mute button.
     */
    private void toggleMute() {
        boolean mute = !game.preferences.getBoolean("mute", false);
        game.preferences.putBoolean("mute", mute);
        // Flushing writes the choice to storage, so it lasts beyond this run.
        game.preferences.flush();
        if (mute) {
            game.bgMusic.stop();
        } else {
            game.playMusic();
        }
        game.soundButton.setVisible(mute);
        game.muteButton.setVisible(!mute);
    }
}
