/*
 * game must be set before signIn or signOut; DesktopLauncher sets it at start.
 */
package com.renriza;

import com.badlogic.gdx.Gdx;

/**
 * Stand-in for the platform's game services (sign-in, leaderboard) on the desktop. It reaches no
 * service: it logs each call, and answers sign-in and sign-out at once.
 */
final class DesktopGameServices implements GameCallback {

    MainGame game;

    @Override
    public void finish() {
        // The window stays open: the game-over panel still offers Restart and Back.
        Gdx.app.log("GameServices", "finish");
    }

    @Override
    public void reportScore(int score) {
        Gdx.app.log("GameServices", "reportScore " + score);
    }

    @Override
    public void showLeaderboard() {
        Gdx.app.log("GameServices", "showLeaderboard");
    }

    @Override
    public void signIn() {
        Gdx.app.log("GameServices", "signIn");
        game.setSignedIn(true);
    }

    @Override
    public void signOut() {
        Gdx.app.log("GameServices", "signOut");
        game.setSignedIn(false);
    }
}
