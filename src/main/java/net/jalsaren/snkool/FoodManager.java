/*
 * Keeps live food in a grid of square partitions over the world, places the starting food, and
 * handles eating, AI steering and drawing for one player per call. updateFoodMatrix sets a target
 * count per partition from the camera scale, and the constructor runs it so that createStartFood
 * has targets to fill. foodMoverDo later moves surplus food into partitions that fell short.
 * Creation and eating go through saveFoodAtPosition and the freeFood pool, which update
 * FoodStorage and currentFoodCount.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Queue;

import java.util.Iterator;
import java.util.Random;

public class FoodManager
{
    /**
     * Partition index -> (food id -> Food). saveFoodAtPosition creates each inner map the first
     * time food lands in that partition.
     */
    IntMap<IntMap<Food>> FoodStorage = new IntMap<IntMap<Food>>();
    /**
     * Pool of eaten Food objects, capped at FOOD_BIN_SIZE. eatFood adds to the front and
     * createFoodAtPosition takes from the front, so the most recently eaten object is reused
     * first.
     */
    Queue<Food> freeFood = new Queue<Food>();
    /**
     * Grid (row, col) pairs of partitions that foodMoverDo found below their target.
     * underStockMatrix keeps a partition from being queued twice.
     */
    public Queue<Coord> underStockFood = new Queue<Coord>();

    int nextId = 0;
    Random rand = new Random();
    /**
     * Raised by createFoodAtPosition, lowered by eatFood, and checked against MAX_FOOD before
     * creating.
     */
    int currentFoodCount = 0;

    public int visibleFoodCount = 0;

    /**
     * Scratch vectors reused on every call to avoid allocation. middle is the world centre used
     * for the circular-boundary test.
     */
    Vector2 v = new Vector2();
    Vector2 middle = new Vector2(Env.WORLD_CENTER, Env.WORLD_CENTER);
    Vector2 forLerp = new Vector2();

    /**
     * frame cycles 0..59 in foodVisibilityAndCollision, delay throttles foodMover, and row is the
     * grid row foodMoverDo handled last (-1 before the first pass).
     */
    int frame = 0;
    int delay = 0;
    int row = -1;

    Texture foodTexture = new Texture("food.png");
    Texture glowTexture = new Texture("glow.png");

    Sprite sprite = new Sprite(foodTexture);
    Sprite glowSprite = new Sprite(glowTexture);


    /**
     * FoodMatrix holds the target food count per partition. underStockMatrix is true while a
     * partition waits in underStockFood.
     */
    int FoodMatrix[] = new int[Env.PART_COUNT_TOTAL];
    boolean underStockMatrix[] = new boolean[Env.PART_COUNT_TOTAL];


    public FoodManager()
    {
        updateFoodMatrix();
    }





    /**
     * Assigns targets in concentric square bands around grid cell (50, 50), checked innermost
     * first; each continue stops an outer band from overwriting an inner one. Inner bands get more
     * food, and a larger Global.camScale lowers counts. Example: cell (50, 50) at zoom 1.3 gets 5,
     * and cell (42, 50) at zoom 1.3 falls in the second band and gets 4.
     */
    public void updateFoodMatrix()
    {
        float zoom = Global.camScale;

        for (int row = 0; row < Env.PART_COUNT_IN_LINE; row++)
        {
            for (int col = 0; col < Env.PART_COUNT_IN_LINE; col++)
            {
                int index = row * Env.PART_COUNT_IN_LINE + col;

                // Strict bounds, so this band is rows and columns 46..54.
                if (row > 45 && row < 55 && col > 45 && col < 55)
                {
                    if (zoom < 1.2) { FoodMatrix[index] = 6; }
                    else if (zoom < 1.4) { FoodMatrix[index] = 5; }
                    else if (zoom < 1.6) { FoodMatrix[index] = 4; }
                    else if (zoom < 2.0f) { FoodMatrix[index] = 3; }
                    else if (zoom < 3.0f) { FoodMatrix[index] = 2; }
                    else { FoodMatrix[index] = 1; }

                    continue;
                }

                if (row > 40 && row < 60 && col > 40 && col < 60)
                {
                    if (zoom < 1.2) { FoodMatrix[index] = 5; }
                    else if (zoom < 1.4) { FoodMatrix[index] = 4; }
                    else if (zoom < 1.6) { FoodMatrix[index] = 3; }
                    else if (zoom < 2.0f) { FoodMatrix[index] = 2; }
                    else { FoodMatrix[index] = 1; }

                    continue;
                }

                if (row > 30 && row < 70 && col > 30 && col < 70)
                {
                    if (zoom < 1.2) { FoodMatrix[index] = 4; }
                    else if (zoom < 1.4) { FoodMatrix[index] = 3; }
                    else if (zoom < 1.6) { FoodMatrix[index] = 2; }
                    else { FoodMatrix[index] = 1; }

                    continue;
                }

                // Rows and columns 21..79: 2 items when zoomed in below 2.0, otherwise 1.
                if (row > 20 && row < 80 && col > 20 && col < 80)
                {
                    if (zoom < 2.0) { FoodMatrix[index] = 2; }
                    else { FoodMatrix[index] = 1; }

                    continue;
                }

                // Rows and columns 8..92 always get one item.
                if (row > 7 && row < 93 && col > 7 && col < 93)
                {
                    FoodMatrix[index] = 1;
                    continue;
                }

                // The outer ring of partitions, which lies mostly outside the circular world, gets
                // no food.
                FoodMatrix[index] = 0;
            }
        }
    }














    /**
     * Moves f to (x, y) and files it under its new partition. Row comes from x and column from y,
     * e.g. (20150, 19990) -> row 50, col 49 -> partition 5049. Out-of-range coordinates are logged
     * and the food is neither stored nor reset.
     */
    public void saveFoodAtPosition(int x, int y, Food f)
    {
        f.x = x;
        f.y = y;

        int row = f.x / Env.PART_SIZE;
        int col = f.y / Env.PART_SIZE;

        int partition = row * Env.PART_COUNT_IN_LINE + col;

        // Removes the id from the old partition first so a moved item never sits in two maps.
        if (f.partition != -1) FoodStorage.get(f.partition).remove(f.id);

        f.partition = partition;

        if (partition >= Env.PART_COUNT_TOTAL || partition < 0)
        {
            System.out.println("Sorry 1");
            return;
        }

        IntMap<Food> map = FoodStorage.get(partition);

        if (map == null)
        {
            map = new IntMap<Food>();
            FoodStorage.put(partition, map);
        }

        map.put(f.id, f);

        // Pooled objects keep their old state, so eating, lock and glow fields are cleared for
        // every placement.
        f.isEaten = false;
        f.nextTarget = false;
        f.lockedByPlayerId = -1;
        f.lockedTime = 0.0f;
        f.glowAlpha = 0f;
        f.glowSign = 1f;
        f.maxGlow = 0f;

        // Starts the fade-in at a random scale in [0, 0.5); the draw pass adds 0.02 per call until
        // it reaches 1.
        f.appearScale = (float)Math.random()/2;
        f.appeared = false;
    }





    /**
     * Counts the food as gone and drops it from its partition. Only while the pool has room is it
     * marked eaten, unlocked and kept for reuse; otherwise it is simply dropped.
     */
    public void eatFood(Food f)
    {
        if (freeFood.size < Env.FOOD_BIN_SIZE)
        {
            f.lockedByPlayerId = -1;
            f.isEaten = true;
            f.nextTarget = false;

            freeFood.addFirst(f);
        }

        currentFoodCount--;

        // f.partition is left as is, so a later saveFoodAtPosition removes the id from this map
        // again, which finds nothing.
        if (f.partition != -1) FoodStorage.get(f.partition).remove(f.id);
    }






    /**
     * Returns a placed food item, or null once currentFoodCount exceeds MAX_FOOD. A pooled object
     * keeps its earlier id, points, radius and colours, so the points argument only applies to
     * newly built food.
     */
    public Food createFoodAtPosition(int x, int y, boolean isLeftover, int points)
    {
        if (currentFoodCount > Env.MAX_FOOD)
        {
            System.out.println("createFoodAtPosition(), too much food: " + currentFoodCount);
            return null;
        }

        if (freeFood.size > 0)
        {
            Food f = freeFood.removeFirst();
            f.isLeftover = isLeftover;
            saveFoodAtPosition(x, y, f);

            currentFoodCount++;

            return f;
        }

        Food f = new Food();
        f.isLeftover = isLeftover;

        f.id = nextId++;

        if (points == 0)
        {
            // points 0 means random: nextInt(5) + 1 gives 1..5.
            f.points = rand.nextInt(Env.MAX_FOOD_POINTS - Env.MIN_FOOD_POINTS + 1) + Env.MIN_FOOD_POINTS;
        }
        else
        {
            f.points = points;
        }


        // Points decide size and colour: 5 -> radius 30 blue, 4 -> 26 red, 3 -> 22 yellow, 2 -> 18
        // green, 1 -> 15 magenta.
        if (f.points == 5)
        {
            f.radius = 30;
            f.color = new Color(Color.BLUE);
        }
        else if (f.points == 4)
        {
            f.radius = 26;
            f.color = new Color(Color.RED);
        }
        else if (f.points == 3)
        {
            f.radius = 22;
            f.color = new Color(Color.YELLOW);
        }
        else if (f.points == 2)
        {
            f.radius = 18;
            f.color = new Color(Color.GREEN);
        }
        else if (f.points == 1)
        {
            f.radius = 15;
            f.color = new Color(Color.MAGENTA);
        }

        // color2 lies halfway between color and white; blue (0, 0, 1) becomes (0.5, 0.5, 1).
        f.color2 = new Color(Color.WHITE);
        f.color2.r = f.color.r + (1f - f.color.r)*0.5f;
        f.color2.g = f.color.g + (1f - f.color.g)*0.5f;
        f.color2.b = f.color.b + (1f - f.color.b)*0.5f;

        // Diameter, used as the unscaled sprite size.
        f.size = f.radius*2;
        // Random direction the item wobbles along, normalised so that offset is measured in world
        // units.
        f.shakeDir = new Vector2(Math.abs(rand.nextInt()), Math.abs(rand.nextInt()));
        f.shakeDir.nor();

        // Starting wobble offset of 1..3, so items do not bob in step.
        f.offset = rand.nextInt(3) + 1;

        saveFoodAtPosition(x, y, f);

        currentFoodCount++;

        return f;
    }






    /**
     * For each partition, scatters FoodMatrix[index] items at random points inside it. Points
     * outside the circular world are dropped, so edge partitions can end up with fewer items than
     * their target.
     */
    public void createStartFood()
    {
        for (int row = 0; row < Env.PART_COUNT_IN_LINE; row++)
        {
            for (int col = 0; col < Env.PART_COUNT_IN_LINE; col++)
            {
                int index = row * Env.PART_COUNT_IN_LINE + col;
                int foodCount = FoodMatrix[index];

                for (int i = 0; i < foodCount; i++)
                {
                    int baseX = Env.PART_SIZE*row;
                    int baseY = Env.PART_SIZE*col;

                    int x = (int)(Math.random()*Env.PART_SIZE);

                    // A coordinate of exactly 0 is pushed 20 units in from the partition edge.
                    if (x == 0) x = 20;
                    if (x == Env.PART_SIZE) x = Env.PART_SIZE - 20;

                    int y = (int)(Math.random()*Env.PART_SIZE);

                    if (y == 0) y = 20;
                    if (y == Env.PART_SIZE) y = Env.PART_SIZE - 20;

                    v.x = baseX + x;
                    v.y = baseY + y;

                    // Squared distance against radius squared minus a small margin. Example:
                    // (20000, 100) is 19900 from the centre, and 396,010,000 < 399,999,968, so the
                    // item is placed.
                    if (v.dst2(middle) < Env.WORLD_RADIUS_SQUARED - 32) // 32 is a magic number
                    {
                        createFoodAtPosition(baseX + x, baseY + y, false, 0);
                    }
                }
            }
        }
    }








    /**
     * Runs the same pass with a null sprite batch.
     */
    public void foodCollision(Player p, float delta, int myGroup)
    {
        foodVisibilityAndCollision(p, null, delta,  myGroup);
    }



    /**
     * Only acts for players that are visible to the local player or in myGroup. It scans
     * partitions around the player; hidden players eat at random, while others lock food within
     * reach, pull it in and eat it. AI players also pick the nearest food as a destination. On the
     * local player's pass, each item is wobbled, faded in, registered for glow and drawn.
     */
    public void foodVisibilityAndCollision(Player p, SpriteBatch b, float deltaTime, int myGroup)
    {
        // Wraps at 60 so that frame % 2 alternates between calls.
        frame++;
        if (frame >= 60) frame = 0;

        // Reset on every call, so it only counts the items drawn in the latest pass.
        visibleFoodCount = 0;

        if (p.isVisibleToLocal || myGroup == p.group)
        {
            int index = p.getPartitionValue();

            if (index >= Env.PART_COUNT_TOTAL || index < 0) return;

            Coord sp = p.getScreenPosition();

            Coord c = p.getPartition();

            Food candidate = null;
            float minDist = Float.MAX_VALUE;

            for (int a = -Env.PART_AROUND_X; a <= Env.PART_AROUND_X; a++)
            {

                for (int b1 = -Env.PART_AROUND_Y; b1 <= Env.PART_AROUND_Y; b1++)
                {

                    // For hidden players, diagonal neighbours (both offsets non-zero) are skipped.
                    if (p.isFullyHidden)
                    {
                        if (a != 0 && b1 != 0)
                        {
                            continue;
                        }
                    }

                    int row = c.x+a;
                    int col = c.y+b1;

                    int idx = row * Env.PART_COUNT_IN_LINE + col;

                    // Skips indices below zero or past the end of the grid.
                    if (idx >= Env.PART_COUNT_TOTAL || row < 0 || col < 0) continue;

                    IntMap<Food> map = FoodStorage.get(idx);
                    if (map != null)
                    {
                        Iterator<Food> iter = map.values().iterator();

                        // Any exception is printed and ends the scan of this partition; candidate
                        // handling below still runs.
                        try
                        {
                            while (iter.hasNext())
                            {
                                Food f = iter.next();

                                // A lock expires after more than 2 seconds of accumulated
                                // deltaTime. The time grows on every scanning pass that visits the
                                // item, whichever player it is for.
                                if (f.lockedByPlayerId != -1)
                                {
                                    f.lockedTime += deltaTime;
                                    if (f.lockedTime > 2f) f.lockedByPlayerId = -1;
                                }

                                if (p.isFullyHidden && a == 0 && b1 == 0)
                                {
                                    // hidden players eat at random, depending on how hungry they are
                                    double eatRnd = Math.random();
                                    // Each unlocked, uneaten item is eaten with probability
                                    // p.hungry on each pass; hungry 0.1 eats about one item in
                                    // ten.
                                    if (eatRnd < p.hungry && !f.isEaten && f.lockedByPlayerId == -1)
                                    {
                                        eatFood(f);
                                        p.grow(f.points);
                                    }
                                }
                                else
                                {
                                    // Distance checks only apply within the 3x3 block around the
                                    // player's partition.
                                    if (a >= -1 && a <= 1 && b1 >= -1 && b1 <= 1)
                                    {
                                        float dx = f.x - sp.x;
                                        float dy = f.y - sp.y;

                                        float distance2 = dx*dx + dy*dy;
                                        // Example: radius 30 and player size 40 give ps 20 and
                                        // dist 50^2 = 2500. The lock zone is 2500 + 80^2 = 8900
                                        // (about 94 units) and the eat zone is 2500 (50 units).
                                        int ps = p.getSize() / 2;
                                        float dist = (f.radius + ps)*(f.radius + ps);

                                        boolean afterEatZone = (distance2 <= dist + 80*80);

                                        if (!f.isEaten && afterEatZone && f.lockedByPlayerId == -1)
                                        {
                                            // The first player to come within range claims the
                                            // item. Only the claiming player can pull or eat it,
                                            // and hidden players skip it.
                                            f.lockedByPlayerId = p.playerId;
                                            f.lockedTime = 0;
                                        }

                                        boolean eatZone = (distance2 <= dist);

                                        if (f.lockedByPlayerId == p.playerId && afterEatZone)
                                        {
                                            if (p.isLocal || p.isVisibleToLocal)
                                            {
                                                forLerp.x = f.x;
                                                forLerp.y = f.y;
                                                // Moves the item 3% of the remaining distance toward
                                                // the player on each pass, truncated to int, so it
                                                // glides in.
                                                forLerp.lerp(p.worldPosition, 0.03f);

                                                f.x = (int) forLerp.x;
                                                f.y = (int) forLerp.y;
                                            }

                                            if (p.isLocal || p.isVisibleToLocal)
                                            {
                                                // The item is eaten only once it is inside the eat
                                                // zone; the player grows by its points.
                                                if (!f.isEaten && eatZone)
                                                {
                                                    eatFood(f);
                                                    p.grow(f.points);
                                                }
                                            }
                                        }


                                        // An attacking player drops any food target found so far.
                                        if (!p.isAttacking)
                                        {
                                            // Remote players, or the local player on autopilot,
                                            // track the nearest uneaten item. Players not visible
                                            // locally only do this on even frames.
                                            if ((!p.isLocal || Game.autopilot) && (p.isVisibleToLocal || frame % 2 == 0))
                                            {
                                                if (!f.isEaten && distance2 < minDist)
                                                {
                                                    minDist = distance2;
                                                    candidate = f;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            p.isGoingForFood = false;
                                            candidate = null;
                                        }
                                    }
                                }



                                // Drawing happens only on the local player's pass. The wobble
                                // bounces between -5 and 5, moving radius * 0.01 per call; radius
                                // 30 moves 0.3 per call, so one swing of 10 takes about 34 calls.
                                if (p.isLocal() && !f.isEaten)
                                {
                                    if (f.offset < -5)
                                    {
                                        f.sign = 1;
                                        f.offset = -5;
                                    }
                                    if (f.offset > 5)
                                    {
                                        f.sign = -1;
                                        f.offset = 5;
                                    }

                                    f.offset += f.sign*f.radius*0.01f;

                                    f.offX = f.offset * f.shakeDir.x;
                                    f.offY = f.offset * f.shakeDir.y;

                                    f.realX = (int)(f.x + f.offX);
                                    f.realY = (int)(f.y + f.offY);

                                    // The sprite is placed by its corner, so the radius is
                                    // subtracted to centre it on realX, realY.
                                    sprite.setPosition(f.realX - f.radius, f.realY - f.radius);

                                    float appearFactor = 1;
                                    // Fresh food grows via appearFactor until appearScale reaches
                                    // 1. Leftover food takes the else branch on its first pass and
                                    // is drawn at full size at once.
                                    if (!f.appeared)
                                    {
                                        if (f.appearScale < 1 && !f.isLeftover)
                                        {
                                            f.appearScale+=0.02f;
                                            appearFactor = f.appearScale;
                                        }
                                        else
                                        {
                                            f.appeared = true;
                                            f.appearScale = 1;
                                        }
                                    }

                                    sprite.setSize(f.size* Global.camScale*appearFactor, f.size* Global.camScale*appearFactor);

                                    // In debug mode, items chosen as a target are shown magenta.
                                    if (Debug.VISUALIZE && f.nextTarget)
                                    {
                                        sprite.setColor(Color.MAGENTA);
                                    }
                                    else
                                    {
                                        sprite.setColor(f.color);
                                    }

                                    // foodMoverDo clears this flag and will not relocate an item
                                    // while it is set.
                                    f.isVisibleToLocal = true;

                                    // Leftover food is added to the shared glow list while it has
                                    // room. Glow alpha is seeded once in [0.01, 0.343), with
                                    // maxGlow 0.2 above it.
                                    if (f.isLeftover && Game.GameManager.glowingFoodCount < Env.MAX_GLOW_FOOD)
                                    {
                                        if (f.glowAlpha == 0)
                                        {
                                            f.glowAlpha = (float)Math.random()/3 + 0.01f;
                                            f.glowSign = 1;
                                            f.maxGlow = f.glowAlpha + 0.2f;
                                        }

                                        Game.GameManager.GlowingFood[Game.GameManager.glowingFoodCount++] = f;
                                    }

                                    sprite.draw(b);
                                    visibleFoodCount++;
                                }

                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // candidate carries over between partitions, so the target is the nearest item
                    // across all scanned partitions. A player running away gets no food target.
                    p.isGoingForFood = false;

                    if (candidate != null && !p.isRunningAway)
                    {
                        candidate.nextTarget = true;
                        p.setDestination(candidate.x, candidate.y);
                        p.isGoingForFood = true;
                    }
                }
            }
        }



    }






    public void foodControl()
    {

    }






    /**
     * Runs foodMoverDo once every four calls: delay climbs 1, 2, 3 (return), 4 (run and reset to
     * 0).
     */
    public void foodMover()
    {
        delay++;

        if (delay <= 3)
        {
            return;
        }


        delay = 0;

        foodMoverDo();
    }






    /**
     * Handles one grid row per run, advancing each time and wrapping after row 99. Partitions
     * below their target are queued. Partitions above it hand surplus items (unlocked, uneaten and
     * not drawn) to queued partitions, one item per queue entry, at a random point inside the
     * target partition. A partition with a deficit of 2 gets one item, then can be queued again on
     * a later pass.
     */
    public void foodMoverDo()
    {
        // After row 99, row is reset to -1 so the increment below gives 0.
        if (row >= Env.PART_COUNT_IN_LINE-1) row = -1;

        row++;

        for (int col = 0; col < Env.PART_COUNT_IN_LINE; col++)
        {
            int index = row * Env.PART_COUNT_IN_LINE + col;

            int minFood = FoodMatrix[index];

            // Partitions that have never held food have no map and are never queued or used as
            // donors.
            if (!FoodStorage.containsKey(index))
            {
                continue;
            }

            IntMap<Food> map = FoodStorage.get(index);

            if (!underStockMatrix[index] && map.size < minFood) // e.g 8 < 10 => need add 2
            {
                underStockFood.addLast(new Coord(row, col));
                underStockMatrix[index] = true;
            }

            if (map.size > minFood && underStockFood.size > 0)
            {
                Iterator<Food> iter = map.values().iterator();

                while (iter.hasNext())
                {
                    Food f = iter.next();

                    if (f != null)
                    {
                        if (!f.isEaten && f.lockedByPlayerId == -1 && !f.isVisibleToLocal)
                        {
                            // Checked again for each item, because every move removes one item
                            // from this map and uses up one queue entry.
                            if (map.size > minFood && underStockFood.size > 0)
                            {
                                Coord start = underStockFood.removeFirst();

                                int baseX = Env.PART_SIZE* start.x;
                                int baseY = Env.PART_SIZE* start.y;

                                int x = (int)(Math.random()*Env.PART_SIZE);

                                if (x == 0) x = 20;
                                if (x == Env.PART_SIZE) x = Env.PART_SIZE - 20;

                                int y = (int)(Math.random()*Env.PART_SIZE);

                                if (y == 0) y = 20;
                                if (y == Env.PART_SIZE) y = Env.PART_SIZE - 20;

                                v.x = baseX + x;
                                v.y = baseY + y;

                                // A point outside the world leaves the item where it is, but the
                                // queue entry is still used up.
                                if (v.dst2(middle) < Env.WORLD_RADIUS_SQUARED - 32) // 32 is a magic number
                                {
                                    // A relocated item loses leftover status, so it no longer
                                    // glows and fades in again.
                                    f.isLeftover = false;
                                    saveFoodAtPosition(baseX + x, baseY + y, f);
                                }

                                int startIndex = start.x*Env.PART_COUNT_IN_LINE + start.y;
                                // Lets the partition be queued again later, whether or not the
                                // point fell inside the world.
                                underStockMatrix[startIndex] = false;
                            }
                        }
                    }

                    // Cleared for each item this loop visits, so only items redrawn since the last
                    // pass count as visible.
                    if (f != null) f.isVisibleToLocal = false;
                }
            }
        }
    }









    /**
     * Releases both textures; the sprites draw from them and cannot be used afterwards.
     */
    public void dispose()
    {
        foodTexture.dispose();
        glowTexture.dispose();
    }
}
