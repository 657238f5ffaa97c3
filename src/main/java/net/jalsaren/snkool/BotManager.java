/*
 * Keeps the bot count at MAX_PLAYERS - 1: activate fills it, and move tops it up every frame,
 * advances the shared group counter and moves only the living bots. foodCollision then checks food
 * for that same group, so it must run after move in a frame. destroyBot drops a dying bot and
 * repairs the nearest pair, which peekNearestBot updates one candidate at a time.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Owns the bot snakes. It keeps MAX_PLAYERS - 1 of them alive beside the player, moves them one
 * group step per frame and tracks the two bots nearest to the player.
 */
public class BotManager
{
    /**
     * Walks take a snapshot, so a bot that dies during a walk is neither skipped nor repeated.
     */
    SnapshotArray<Player> bots = new SnapshotArray<Player>(Player.class);

    public Player nearestBot;
    public Player secondNearestBot;

    /**
     * The group handled this frame; it runs through 0 .. GROUPS_COUNT - 1.
     */
    int group = 0;

    public BotManager() {}

    public void activate()
    {
        // Called once to fill the world; after that, move keeps the count up.
        for (int i = 0; i < Env.MAX_PLAYERS - 1; i++) createBot();
    }

    /**
     * The new bot gets the next group and a free place inside the world circle. getFreePosition
     * hands back a shared Coord, so it is read at once.
     */
    void createBot()
    {
        Player bot = Game.PlayerManager.createPlayer(false);
        bot.setBot();
        // Groups are handed out by count: if GROUPS_COUNT were 4, the first bot (size 0) and the
        // fifth (size 4) would both get group 0.
        bot.group = bots.size % Env.GROUPS_COUNT;
        // WORLD_RADIUS - 1000 keeps the spawn point at least 1000 units inside the world edge.
        Coord pos = Game.PlayerManager.getFreePosition(Env.WORLD_RADIUS - 1000, true);
        bot.setPosition(pos.x, pos.y);
        bots.add(bot);
    }

    public void move(float delta)
    {
        // Bots that died since the last frame are replaced here, not in destroyBot: diePlayer
        // still removes the dying player from the leaderboard after destroyBot returns.
        while (bots.size < Env.MAX_PLAYERS - 1) createBot();

        // The counter advances before the walk, so the first move handles group 1, and the group
        // moved here is also the one foodCollision uses later in the frame.
        if (++group >= Env.GROUPS_COUNT) group = 0;

        // begin() pins the array, so removals during the walk, such as a bot dying, go to a copy;
        // end() must follow to release it, and n stays fixed at the starting size.
        Player[] items = bots.begin();
        for (int i = 0, n = bots.size; i < n; i++)
        {
            // A bot killed earlier in this walk is still in the snapshot, so it is skipped here.
            if (!items[i].isDead) items[i].move(delta, group);
        }
        bots.end();
    }

    public void foodCollision(float delta)
    {
        Player[] items = bots.begin();
        for (int i = 0, n = bots.size; i < n; i++)
        {
            if (!items[i].isDead) Game.FoodManager.foodCollision(items[i], delta, group);
        }
        bots.end();
    }

    public void render(SpriteBatch batch)
    {
        // No snapshot is taken here, unlike in move, so no bot may be removed while drawing.
        for (int i = 0; i < bots.size; i++) bots.get(i).render(batch);
    }

    /**
     * Drops a dying bot. The second nearest moves up when the nearest dies, so a second nearest
     * is never held without a nearest.
     */
    public void destroyBot(Player p)
    {
        // Compares by identity (true), so only this very Player object is removed.
        bots.removeValue(p, true);
        if (secondNearestBot == p) secondNearestBot = null;
        if (nearestBot == p)
        {
            nearestBot = secondNearestBot;
            secondNearestBot = null;
        }
    }

    /**
     * Weighs bot against the two bots held now, by their present distance to the player.
     */
    public void peekNearestBot(Player bot)
    {
        Player local = Game.GameManager.localPlayer;
        // Nothing is tracked while there is no living player, and the player never counts as its
        // own nearest bot.
        if (local == null || local.isDead || bot == local) return;

        // A bot not already held replaces the second nearest when that slot is empty or the bot is
        // closer; squared distances are enough because only their order matters.
        if (bot != nearestBot && bot != secondNearestBot
                && (secondNearestBot == null || bot.worldPosition.dst2(local.worldPosition) < secondNearestBot.worldPosition.dst2(local.worldPosition)))
        {
            secondNearestBot = bot;
        }
        // The pair is then kept in order. Example: with the nearest at 300 and the second at 500,
        // a bot at 200 first takes the second slot, then swaps up, leaving 200 and then 300.
        if (secondNearestBot != null
                && (nearestBot == null || secondNearestBot.worldPosition.dst2(local.worldPosition) < nearestBot.worldPosition.dst2(local.worldPosition)))
        {
            Player swap = nearestBot;
            nearestBot = secondNearestBot;
            secondNearestBot = swap;
        }
    }

    public void dispose()
    {
        // Clears the list and the pair, so no Player from the last game stays referenced.
        bots.clear();
        nearestBot = null;
        secondNearestBot = null;
    }
}
