/*
 * Once-per-second timer task that counts down the round clock and ends the round at zero. At that
 * point it detaches input, fades and hides the HUD, stops itself and fades out the hero. It then
 * shows the mask and a centred score built from digit images, saves the best score and advances
 * the round counter. In the last five seconds it plays a tick sound instead.
 */
package com.renriza;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;

final class CountdownTask extends Timer.Task {

    private MainGame game;

    CountdownTask(MainGame game) {
        this.game = game;
    }

    @Override
    public final void run() {
        // loadScene resets timeLeft to 20 and schedules this task with no initial delay, so the
        // first run drops it to 19 at once and zero comes about 19 seconds later.
        game.timeLeft--;
        if (game.timeLeft == 0) {
            game.controlActor.removeListener(MainGame.controlListener);
            game.pauseButton.removeListener(MainGame.controlListener);
            game.dragging = false;
            game.pauseButton.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), new HidePauseAction(game)));
            game.powerBar.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), new HidePowerAction(game)));
            game.progressBg.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), new HideProgressBgAction(game)));
            game.progressLine.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), new HideProgressLineAction(game)));
            game.progressOver.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), new HideProgressOverAction(game)));

            // Cancelling stops further runs, so timeLeft never goes below zero and this block runs
            // once per round.
            game.countdownTask.cancel();
            game.controlActor.removeListener(MainGame.controlListener);
            game.dragging = false;
            game.man.active = false;
            game.powerBar.addAction(Actions.sequence(Actions.alpha(0f, 0.2f)));
            if (game.heroActor != null) {
                game.heroActor.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), new ClearHeroAction(game)));
            }

            if (!game.preferences.getBoolean("mute", false)) {
                MainGame.assets.get("sndGameOver.mp3", Sound.class).play(1f);
            }

            Group group = game.gameOverGroup;

            game.disableMask.setAlpha(0);
            game.disableMask.setVisible(true);
            game.disableMask.addAction(Actions.sequence(Actions.alpha(1f, 1f)));


            String scoreString = String.valueOf(game.score);
            Array<BodyActor> scoreTextures = new Array<>();
            int width = 0;
            for (int i = 0; i < scoreString.length(); i++) {
                // Each character of the score, such as '1', '2' and '3' for 123, becomes an actor
                // showing the number atlas region of that name.
                BodyActor textureActor = new BodyActor("", 0, 570, game.numberAtlas.findRegion(scoreString.substring(i, i + 1)));
                scoreTextures.add(textureActor);
                group.addActor(textureActor);
                width += textureActor.getWidth();
            }
            // Centres the digits on the 1920-pixel virtual width: three 60-pixel digits give width
            // 180 and start x (1920 - 180) / 2 = 870, then 930 and 990.
            float x = (1920f - width) / 2f;
            for (int i = 0; i < scoreTextures.size; i++) {
                scoreTextures.get(i).setX(x);
                x += scoreTextures.get(i).getWidth();
            }
            group.setVisible(true);
            SnapshotArray<Actor> children = group.getChildren();
            // Every child of the group, including the digits just added, pops from scale 0 to 1
            // with a 0.2 s stagger, so child 3 starts after 0.6 s.
            for (int i = 0; i < children.size; i++) {
                children.get(i).setScale(0, 0);
                children.get(i).addAction(Actions.sequence(Actions.delay(i * 0.2f), Actions.scaleBy(1f, 1f, 1f, Interpolation.elasticOut)));
            }
            game.saveScore(game.score);
            game.roundCount++;
            // Once roundLimit games are over, the count resets and finish is called.
            if (game.roundCount >= game.roundLimit) {
                game.roundCount = 0;
                game.callback.finish();
            }
        } else if (game.timeLeft <= 5) {
            if (!game.preferences.getBoolean("mute", false)) {
                MainGame.assets.get("sndTime.mp3", Sound.class).play(0.3f);
            }
        }
    }
}
