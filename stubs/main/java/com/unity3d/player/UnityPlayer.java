package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class (outside code): the game sets the Activity it runs
 * in, which the SDK reads by reflection.
 */
public class UnityPlayer {
    /**
     * Nothing here sets currentActivity, so it stays null until a test assigns it; Unity's player
     * sets it to the activity it runs in.
     */
    public static Activity currentActivity;
}
