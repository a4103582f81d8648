/*
 * Callback the game passes to exit; the plugin calls onExit once the game may close.
 */
package com.lorvetor.sdk.api;

/**
 * The game's answer to exit: called once the player may leave the game.
 */
public interface OnExitListener {
    void onExit();
}
