/*
 * Holds global settings and shared state as public statics: screen sizes, world and partition
 * geometry, food limits, player limits, tail limits and the local player's position. Derived
 * values such as WORLD_CENTER and the partition sizes are computed once, when the class
 * initialises, so changing WORLD_SIZE afterwards leaves them unchanged.
 */
package net.jalsaren.snkool;

public class Env
{
    static public int StartScreenWidth;
    static public int StartScreenHeight;

    static public int CurrentScreenWidth;
    static public int CurrentScreenHeight;

    static public int CurrentScreenWidthHalf;
    static public int CurrentScreenHeightHalf;


    /**
     * World coordinates run from 0 to WORLD_SIZE on both axes and the playable area is the circle
     * around WORLD_CENTER. WORLD_RADIUS_SQUARED holds the radius squared (20000 * 20000 =
     * 400,000,000), which still fits in an int and is compared against squared distances.
     */
    static public int WORLD_SIZE = 40000;
    static public int WORLD_CENTER = WORLD_SIZE / 2;
    static public int WORLD_RADIUS = WORLD_SIZE / 2;
    static public int WORLD_RADIUS_SQUARED = WORLD_RADIUS * WORLD_RADIUS;
    static public int BG_SIZE = 1024;

    /**
     * With WORLD_SIZE 40000 this gives 100 partitions per side, each PART_SIZE = 400 units wide,
     * and PART_COUNT_TOTAL = 10000. FoodManager's band limits (45..55 and so on) are written in
     * these 0..99 indices.
     */
    static public int PART_COUNT_IN_LINE = WORLD_SIZE / 400;
    static public int PART_SIZE = WORLD_SIZE / PART_COUNT_IN_LINE;
    static public int PART_COUNT_TOTAL = PART_COUNT_IN_LINE * PART_COUNT_IN_LINE;
    /**
     * How many neighbouring partitions FoodManager scans on each side of a player; at 0 it checks
     * only the player's own partition.
     */
    static public int PART_AROUND_X = 0;
    static public int PART_AROUND_Y = 0;

    static public int FOOD_BIN_SIZE = 15000;
    static public int MAX_FOOD = 100000;
    static public int MAX_GLOW_FOOD = 1024;
    static public int SPEED = 600;
    static public int GROWTH_TRIGGER_0 = 10;
    static public int GROWTH_TRIGGER_1000 = 15;
    static public int GROWTH_TRIGGER_2000 = 20;

    static public int MIN_FOOD_POINTS = 1;
    static public int MAX_FOOD_POINTS = 5;

    static public Coord LocalPlayerPosition = new Coord();

    static public int MAX_PLAYERS = 500;
    static public float MAX_PLAYER_SCALE = 10.0f;

    static public int MIN_TAIL_SIZE = 15;
    /**
     * Works out to 16.
     */
    static public int START_TAIL_SIZE = MIN_TAIL_SIZE + 1;
    static public int START_SCORE = 10;
    static public int MAX_TAIL_SIZE = 10000;
    static public float SCALE_DELTA1 = 0.006f;
    static public float SCALE_DELTA2 = 0.003f;

    static public int MAX_ROT_SPEED = 260;
    static public int MIN_ROT_SPEED = 70;
    static public float ROT_SPEED_DELTA = .2f;
    static public float BASE_DISTANCE = 12;
    static public float DISTANCE_INC = 1.05f;

    static public int GROUPS_COUNT = 120;

    static public int ZOOM_LEVEL = 10;
    static public int MAP_SIZE = 128;
    static public int BODIES_COUNT = 13;
}
