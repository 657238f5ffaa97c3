/*
 * Static flags and world numbers that are read across the game. Being static, they persist between
 * games in one process.
 */
package net.jalsaren.snkool;

/**
 * Developer switches. With DEBUG_MODE the menu shows the Autopilot and God mode buttons and
 * Game.resize copies the world numbers below into Env; they equal Env's own.
 */
public class Debug
{
    /**
     * Off by default; tests turn it on to reach the debug buttons, and PhoneTest sets it back
     * after each test.
     */
    static public boolean DEBUG_MODE = false;

    static public int WORLD_SIZE = 40000;
    static public int PART_SIZE = 400;
    static public int MAX_PLAYERS = 500;
    static public int MAX_FOOD = 100000;
    static public int SPEED = 600;
    static public int MAX_TAIL_SIZE = 10000;

    static public int FIXED_TAIL_SIZE = 0;
    static public float CAM_SCALE = 1;

    static public boolean DETAILED_INFO = false;
    static public boolean NO_NAME = false;
    static public boolean NO_HUD_BATTLE = false;
    static public boolean NO_GLOW = false;
    static public boolean VISUALIZE = false;
    static public boolean NO_HIGH_SCORE = false;
    static public boolean SHOW_PARTITIONS = false;
    static public boolean NO_SHRINK = false;
    static public boolean BOT_NO_DIE = false;
    static public boolean NO_ATTACK = false;
}
