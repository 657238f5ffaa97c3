package net.jalsaren.snkool;

public class Global {
    public static int CurrentPlayers; //Number of current players in the game (includes bots and the player itself)
    public static Coord LocalPlayerPartition = new Coord(); //The coordinate of the sector location in the specific Partition
    public static int LocalPlayerPartitionValue; //The value of the sector location in the specific Partition


    public static boolean mapMode = false; //Is the map on
    public static boolean godMode = false; //Is the god mode on
    /**
     * Multiplier on the start screen size in UpdateVisibility; 1.0 keeps it unchanged.
     */
    public static float camScale = 1.0f;
}
