/*
 * A mutable pair of public ints, so a shared instance can be overwritten by its next user.
 */
package net.jalsaren.snkool;

/**
 * An integer point: a partition cell (row, col) or a position in world units.
 */
public class Coord
{
    public int x;
    public int y;

    public Coord() {}

    public Coord(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
