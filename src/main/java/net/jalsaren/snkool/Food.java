/*
 * Mutable record for one food item that FoodManager pools and reuses. x and y are its world
 * position, realX and realY its wobbled drawn position, and the other fields hold its look,
 * fade-in, glow and eating state.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

public class Food
{
    public int x;
    public int y;

    public int realX = 0;
    public int realY = 0;

    public float glowAlpha = 0f;
    public float glowSign = 1f;
    public float maxGlow = 0f;

    public int points;
    public int id;
    public double scale;
    public float offset = 0;
    public int sign = 1;
    public float offX;
    public float offY;
    public int size;
    public int radius;
    public Vector2 shakeDir;

    public Color color;
    public Color color2;

    /**
     * -1 means not yet stored in any partition, and for lockedByPlayerId it means unclaimed.
     */
    public int partition = -1;
    public boolean isEaten;
    public int lockedByPlayerId = -1;
    public float lockedTime = 0.0f;

    public float targetTime = 0.0f;

    boolean nextTarget = false;

    public boolean isLeftover = false;
    public boolean appeared = false;
    public float appearScale = 0;
    public boolean isVisibleToLocal = false;
}
