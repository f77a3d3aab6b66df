/*
 * Links the desktop game services and the game to each other, then opens a 960x720 window, half
 * the 1920x1440 virtual screen, at up to 60 frames a second.
 */
package com.renriza;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a 4:3 desktop window.
 */
public final class DesktopLauncher {

    public static void main(String[] args) {
        DesktopGameServices services = new DesktopGameServices();
        // The services answer sign-in through the game, so the field is set before the app starts.
        services.game = new MainGame(services);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Hoop");
        config.setWindowedMode(960, 720);
        // render steps the world a fixed 1/30 s a frame, so the frame rate sets the game speed.
        config.setForegroundFPS(60);
        new Lwjgl3Application(services.game, config);
    }
}
