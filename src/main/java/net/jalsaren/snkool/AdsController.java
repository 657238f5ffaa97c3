/*
 * Declares the calls Game makes to check sign-in and connectivity, to send or show scores, and to
 * show an interstitial.
 */
package net.jalsaren.snkool;

/**
 * The ad, leaderboard and sign-in service that a launcher may hand to Game.
 */
public interface AdsController
{
    boolean isSignedIn();

    void submitScore(int score);

    void showScore();

    boolean isInternetConnected();

    void displayNextInterstitial();
}
