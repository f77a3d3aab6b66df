/*
 * Scene2d action that queues the hero's physics body for destruction, removes the hero actor from
 * its parent and clears the game's hero reference.
 */
package com.renriza;

import com.badlogic.gdx.scenes.scene2d.Action;

final class ClearHeroAction extends Action {
    private MainGame game;

    ClearHeroAction(MainGame game) {
        this.game = game;
    }

    @Override
    public final boolean act(float delta) {
        if (game.heroActor != null) {
            MainGame.bodiesToDestroy.add(game.heroActor.body);
            game.heroActor.remove();
            game.heroActor = null;
        }
        return false;
    }
}
