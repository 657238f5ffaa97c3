/*
 * Keeps the live players keyed by id, recycles dead non-local players and released tail bodies
 * through two queues, and places new players in the world. createPlayer takes a queued dead player
 * when there is one (never for the local player), gives it an id, name and skin, builds its tail
 * and adds it to the score list. diePlayer undoes that: it scatters food along the tail, returns
 * each tail body to the free queue and drops the player from the maps, score list and bot manager.
 * A repeating timer started in the constructor drives autoPilot, and getFreePosition reads the
 * per-partition maps to prefer empty partitions.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.Timer;

import java.util.HashMap;

public class PlayerManager {

    // Players
    HashMap<Integer, Player> Players = new HashMap<Integer, Player>();
    /**
     * Players by partition value, then by player id; getFreePosition treats any present key as
     * occupied, even when its inner map is empty.
     */
    IntMap<IntMap<Player>> PartPlayers = new IntMap<IntMap<Player>>();
    /**
     * Indexed directly by partition value, so every partition value must stay below
     * PART_COUNT_TOTAL. Slots can be null, so every reader checks before use.
     */
    IntMap<Body>[] PartTails = new IntMap[Env.PART_COUNT_TOTAL];

    /**
     * Dead non-local players awaiting reuse; added and taken at the front, so the most recently
     * dead is reused first.
     */
    Queue<Player> Deads = new Queue<Player>();
    /**
     * Released bodies, also reused last-in first-out, so getBodyFor avoids allocating while any
     * are queued.
     */
    Queue<Body> FreeBody = new Queue<Body>();

    /**
     * Incremented before use, so the first player id is 1.
     */
    int nextPlayerId = 0;
    int nextBodyId = 0;
    /**
     * Tracks the size of Players; diePlayer lowers it only when a removal really happens.
     */
    int currentPlayersCount = 0;

    /**
     * Shared result of getFreePosition: each call overwrites it, so a caller must copy it before
     * calling again.
     */
    Coord pos = new Coord();

    /**
     * Holds atlas regions named "1" to BODIES_COUNT, stored at index name minus one.
     */
    public Sprite[] bodies = new Sprite[Env.BODIES_COUNT];
    public Texture squareTexture, crown;

    public PlayerManager() {
        // First run after 0.1 seconds, then every 2 seconds.
        Timer.schedule(new Timer.Task() {            // Auto-pilot
            @Override
            public void run() {
                autoPilot();
            }
        }, 0.1f, 2.0f);


        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("atlas_bodies/pack.atlas"));
        for (int i = 1; i <= Env.BODIES_COUNT; i++) {
            bodies[i - 1] = new Sprite(atlas.findRegion("" + i));
        }

        squareTexture = new Texture("square.png");
        crown = new Texture("crown1.png");
    }

    /**
     * The body keeps its partition value here; getBodyFor resets it on reuse.
     */
    public void returnBody(Body b) {
        b.isFree = true;
        FreeBody.addFirst(b);
        if (PartTails[b.curPartitionValue] != null)
            PartTails[b.curPartitionValue].remove(b.bodyId);
    }

    /**
     * A reused body gets its flags cleared, its owner set and its colour reset to MAGENTA; both
     * paths then get the same partition reset.
     */
    public Body getBodyFor(Player p) {
        Body b;
        if (FreeBody.size > 0)            // Reuse it if there is some
        {
            b = FreeBody.removeFirst();

            b.isFree = false;
            b.isVisibleToLocal = false;
            b.isTestColored = false;
            b.player = p;
            b.playerId = p.playerId;
            b.color = Color.MAGENTA;
            b.inDragMode = false;
        } else                                // Otherwise create a new one
            b = new Body(p);

        // -1 is below every partition index, so it reads as having no previous partition.
        b.prevPartitionValue = -1;
        b.curPartitionValue = 0;
        return b;
    }

    public int getPlayersCount() {
        return currentPlayersCount;
    }

    public int getBodyId() {
        return nextBodyId++;
    }

    /**
     * Tries up to 10 random points; if none lands in an empty partition, the last point is
     * returned anyway.
     */
    public Coord getFreePosition(float usableSize, boolean onTriangle) {
        // Up to 10 attempts to find a position whose partition has no players or tails
        for (int i = 0; i < 10; i++) {
            if (onTriangle) {
                float r1 = MathUtils.random();
                float r2 = MathUtils.random();
                double r = r2 * usableSize;
                // Dividing by r2 lets the angle exceed 2π; cos and sin wrap it.
                double theta = 2.0 * Math.PI * r1 / r2;
                pos.x = (int) (r * Math.cos(theta));
                pos.y = (int) (r * Math.sin(theta));
            } else {
                // This branch always yields a point on the circle of radius usableSize around the
                // world centre.
                double theta = Math.PI * MathUtils.random() * 2.0;
                pos.x = (int) (usableSize * Math.cos(theta));
                pos.y = (int) (usableSize * Math.sin(theta));
            }
            pos.x += Env.WORLD_CENTER;
            pos.y += Env.WORLD_CENTER;

            int partx = pos.x / Env.PART_SIZE;
            int party = pos.y / Env.PART_SIZE;
            // Row-major partition index: if PART_SIZE were 100 and PART_COUNT_IN_LINE 20, point
            // (250, 430) gives partx 2, party 4, partVal 44.
            int partVal = Env.PART_COUNT_IN_LINE * partx + party;

            if (!PartPlayers.containsKey(partVal) && (PartTails[partVal] == null || PartTails[partVal].size == 0)) {
                break;
            }
        }
        return pos;
    }

    public Player createPlayer(boolean isLocal) {
        // Create a new player
        nextPlayerId++;
        Player p;
        // The local player always gets a fresh object, matching diePlayer queuing only non-local
        // players.
        if (isLocal || Deads.size == 0)
            p = new Player();
        else {
            p = Deads.removeFirst();
            p.reset();
        }

        p.playerId = nextPlayerId;

        p.isLocal = isLocal;
        if (!p.isLocal)
            p.playerName = Names.getNextName();

        if (isLocal) {
            p.setSkin(Game.selectedSkinId);
        } else {
            // Other players cycle through skins by id: with 12 head colours as in SkinManager, id
            // 13 gets skin 1.
            p.setSkin(p.playerId % Game.SkinManager.headColors.length);
        }

        p.buildTail();

        Game.GameManager.scoreList.add(p);

        // Each coordinate falls in [WORLD_SIZE/8, 7*WORLD_SIZE/8); for WORLD_SIZE 800 that is 100
        // to 699.
        p.setDestination((int) (Math.random() * (Env.WORLD_SIZE - Env.WORLD_SIZE / 4)) + Env.WORLD_SIZE / 8, (int) (Math.random() * (Env.WORLD_SIZE - Env.WORLD_SIZE / 4)) + Env.WORLD_SIZE / 8);

        Players.put(nextPlayerId, p);
        currentPlayersCount++;

        return p;
    }

    public void diePlayer(Player dyingPlayer, Player killer) {
        if (dyingPlayer.runningFrom != null)
            dyingPlayer.runningFrom = null;

        // Clears the target's isUnderAttack flag so it is not left marked after its attacker dies.
        if (dyingPlayer.attackTo != null) {
            dyingPlayer.attackTo.isUnderAttack = false;
            dyingPlayer.attackTo = null;
        }

        // Reset properties
        dyingPlayer.speedingBodiesCount = 0;
        dyingPlayer.isDead = true;
        if (!dyingPlayer.isLocal)
            Deads.addFirst(dyingPlayer);

        int lastFoodPlacedX = -1, lastFoodPlacedY = -1;
        if (!dyingPlayer.dontLeaveTail) {
            // Food goes on every skipper-th settled body. camScale 1.6 gives 3, so a 30-body tail
            // drops food at bodies 0, 3 … 27, ten in all. A fully hidden player uses 50, and more
            // than 150 visible food overrides both with 20 for tails over 200, otherwise 10.
            int skipper = (int) (Global.camScale * 2);
            if (skipper < 1)
                skipper = 1;
            if (dyingPlayer.isFullyHidden)
                skipper = 50;
            if (Game.FoodManager.visibleFoodCount > 150)                        // Avoid over-creating food
            {
                if (dyingPlayer.tailLength > 200)
                    skipper = 20;
                else
                    skipper = 10;
            }

            // Leave some food where the player died (corpse)
            int settledBodies = 0;
            for (int i = 0; i < dyingPlayer.tailLength; i++) {
                Body b = dyingPlayer.Tail[i];
                // Bodies in drag mode neither get food nor advance the counter.
                if (!b.inDragMode) {
                    if (settledBodies % skipper == 0) {
                        // The offset is only positive, between 0 and 96 times the scale on each
                        // axis.
                        lastFoodPlacedX = (int) (b.position.x + Math.random() * 32 * dyingPlayer.scale * 3);
                        lastFoodPlacedY = (int) (b.position.y + Math.random() * 32 * dyingPlayer.scale * 3);
                        Game.FoodManager.createFoodAtPosition(lastFoodPlacedX, lastFoodPlacedY, true, 0);
                    }
                    settledBodies++;
                }
            }

            // The killer heads for the last food placed, or for -1,-1 if none was placed, and half
            // the time also speeds up.
            if (dyingPlayer.isLocal && killer != null) {
                killer.setDestinationImportant(lastFoodPlacedX, lastFoodPlacedY, 3.0f);
                if (Math.random() > 0.5) {
                    killer.speedFor(1.0f);
                }
            }
        }

        // Remove player
        if (Players.containsKey(dyingPlayer.playerId)) {
            // The guard keeps currentPlayersCount in step if this player was already removed.
            Players.remove(dyingPlayer.playerId);
            currentPlayersCount--;
        }

        // Bodies are released only after the food loop has read their positions.
        for (int i = 0; i < dyingPlayer.tailLength; i++) returnBody(dyingPlayer.Tail[i]);

        if (PartPlayers.containsKey(dyingPlayer.curPartitionValue))
            PartPlayers.get(dyingPlayer.curPartitionValue).remove(dyingPlayer.playerId);

        if (dyingPlayer.isBot())
            Game.BotManager.destroyBot(dyingPlayer);

        Game.GameManager.scoreList.remove(dyingPlayer);

        // Game over
        if (dyingPlayer.isLocal()) {
            // Runs last, after the player has been fully removed.
            Game.GameManager.gameOver();
        }
    }


    /**
     * Returns early when autopilot is off, there is no local player, or it is running away.
     * Otherwise it marks the local player as a bot on every tick. It sends the player to the
     * centre when its squared distance exceeds WORLD_RADIUS_SQUARED plus curPlayerSize plus 40000.
     * Otherwise it picks a destination in [WORLD_SIZE/16, 15*WORLD_SIZE/16) on each axis.
     */
    public void autoPilot() {
        if (!Game.autopilot || Game.GameManager.localPlayer == null || Game.GameManager.localPlayer.isRunningAway)
            return;

        Game.GameManager.localPlayer.setBot();
        float dx = Game.GameManager.localPlayer.screenPosition.x - Env.WORLD_CENTER;
        float dy = Game.GameManager.localPlayer.screenPosition.y - Env.WORLD_CENTER;
        if (dx * dx + dy * dy > Env.WORLD_RADIUS_SQUARED + Game.GameManager.localPlayer.curPlayerSize + 200 * 200)
            Game.GameManager.localPlayer.setDestination(Env.WORLD_CENTER, Env.WORLD_CENTER);
        else {
            int destX = (int) (Math.random() * (Env.WORLD_SIZE - Env.WORLD_SIZE / 8)) + Env.WORLD_SIZE / 16;
            int destY = (int) (Math.random() * (Env.WORLD_SIZE - Env.WORLD_SIZE / 8)) + Env.WORLD_SIZE / 16;
            Game.GameManager.localPlayer.setDestination(destX, destY);
        }
    }

    public void dispose() {
    }
}
