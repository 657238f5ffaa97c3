/*
 * Starts the game on Android using libGDX's default backend settings.
 */
package net.jalsaren.snkool;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * The start on a phone: hands the game to libGDX's Android backend. With no ad or score service
 * here, Game() uses DummyAdsController.
 */
public class AndroidLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass call, or the activity fails to start.
        super.onCreate(savedInstanceState);
        // Left at its defaults, so no backend option is changed.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new Game(), config);
    }
}
