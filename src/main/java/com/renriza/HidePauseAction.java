/*
 * A scene2d action that hides its actor on its first act and ends by returning true.
 */
package com.renriza;

import com.badlogic.gdx.scenes.scene2d.Action;

final class HidePauseAction extends Action {
    HidePauseAction(MainGame game) {
    }

    @Override
    public final boolean act(float delta) {
        getActor().setVisible(false);
        return true;
    }
}
