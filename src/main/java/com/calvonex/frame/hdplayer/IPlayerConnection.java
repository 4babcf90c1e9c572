package com.calvonex.frame.hdplayer;

/**
 * Implemented by the Activity that owns the player service binding.
 */
public interface IPlayerConnection {
    PlayerConnectionDelegate getPlayerDelegate();
}
