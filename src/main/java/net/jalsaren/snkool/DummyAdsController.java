/*
 * Returns false from both checks and ignores every request, so Game can run its whole flow with no
 * service behind it.
 */
package net.jalsaren.snkool;

/**
 * Stand-in for the ad and leaderboard service, used when no AdsController is handed in: always
 * signed out and offline, and every call does nothing.
 */
public class DummyAdsController implements AdsController
{
    @Override
    public boolean isSignedIn() { return false; }

    @Override
    public void submitScore(int score) {}

    @Override
    public void showScore() {}

    @Override
    public boolean isInternetConnected() { return false; }

    @Override
    public void displayNextInterstitial() {}
}
