/*
 * MainGame is built with an implementation and calls it. ControlListener sends the leaderboard,
 * sign-in and sign-out buttons to it.
 */
package com.renriza;

/**
 * What the game asks of the platform it runs on: its game services (sign-in, leaderboard) and
 * the end of a game.
 */
public interface GameCallback {

    void finish();

    void reportScore(int score);

    void showLeaderboard();

    /**
     * Answered with {@link MainGame#setSignedIn(boolean)}.
     */
    void signIn();

    void signOut();
}
