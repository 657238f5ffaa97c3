/*
 * Holds one tail segment's state as plain public fields that other managers read and write; the
 * constructor only copies from the owner and takes a fresh id.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

/**
 * One segment of a snake's tail. Segments are pooled by PlayerManager and indexed by bodyId in
 * the partition maps of PlayerManager.PartTails.
 */
public class Body
{
    public Player player;
    public int playerId;
    public int bodyId;
    public int order;
    public Color color;

    public Vector2 position = new Vector2();
    public Vector2 dirToEarlier = new Vector2();

    public Coord curPartition = new Coord();
    /**
     * Starts at -1, unlike curPartitionValue's 0, so the two values differ before the first
     * update.
     */
    public int prevPartitionValue = -1;
    public int curPartitionValue = 0;

    public int size;
    public int radius;

    public boolean isFree = false;
    public boolean isVisibleToLocal = false;
    public boolean isTestColored = false;
    public boolean inDragMode = false;

    /**
     * Copies the owner's id and current size when built, so a later change to curPlayerSize
     * reaches this segment only if size is set again.
     */
    public Body(Player p)
    {
        player = p;
        playerId = p.playerId;
        bodyId = Game.PlayerManager.getBodyId();
        size = p.curPlayerSize;
        // Integer division, so an odd size of 25 gives a radius of 12.
        radius = size / 2;
    }

    /**
     * Stores the segment's place in the tail and paints it with its skin's colour for that place.
     */
    public void setOrder(int order)
    {
        this.order = order;
        // The order is stored first because the colour that applyForBody picks depends on the
        // segment's place.
        Game.SkinManager.applyForBody(this);
    }
}
