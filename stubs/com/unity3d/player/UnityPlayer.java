package com.unity3d.player;

import android.app.Activity;

/** Stand-in for the game engine's player class: only the activity that the SDK reads. */
public class UnityPlayer {
    /**
     * Stays null until assigned, unlike Unity, which sets it itself.
     */
    public static Activity currentActivity;
}
