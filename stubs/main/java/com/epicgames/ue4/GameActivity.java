package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unreal engine's game Activity (outside code): the running one registers itself
 * when created, and the SDK reads it through the static Get() by reflection.
 */
public class GameActivity extends Activity {
    private static GameActivity current;

    public static GameActivity Get() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }
}
