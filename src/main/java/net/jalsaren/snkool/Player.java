/*
 * Simulates one snake: how its head steers and moves, a chain of body segments that trails it,
 * growth and shrinking with score, bot choices to attack, flee or wander, collisions, and drawing
 * of the tail. A caller invokes move once per frame. It runs timer and mode checks, steering,
 * movement, visibility, partition bookkeeping and collision in a fixed order, then updates the
 * tail and fetches instructions; render draws the segments afterwards. Positions are grouped into
 * square partitions whose index is column times PART_COUNT_IN_LINE plus row. The head registers in
 * the shared PartPlayers map and each segment in the PartTails array, so collision only scans
 * nearby buckets. Attacks, fleeing and boosts are flags with timers that the per-frame checks
 * count down and clear.
 */
package net.jalsaren.snkool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.IntMap;

/**
 * compareTo sorts players by descending score, so a sorted list puts the leader first.
 */
public class Player implements Comparable
{
    //-------------------------------------------------------------------------
    Body[] Tail = new Body[Env.MAX_TAIL_SIZE];
    /**
     * Head and segment diameter at scale 1; grow and shrink recompute curPlayerSize as this times
     * scale, e.g. scale 1.5 gives 96.
     */
    int START_PLAYER_SIZE = 64;
    /**
     * Integer copy of worldPosition, refreshed by nextPosition; steering, partitions and
     * visibility all read this truncated value.
     */
    Coord screenPosition = new Coord(); //screen position
    Coord mapPosition = new Coord(); //original position
    Vector2 worldPosition = new Vector2(); //world position
    Vector2 nextDestination = new Vector2();
    Vector2 importantDestination = new Vector2();
    /**
     * The radius uses integer division, so 64 gives 32; collision tests add it to a segment radius
     * and square the sum.
     */
    int curPlayerSize = START_PLAYER_SIZE, curPlayerRadius = curPlayerSize / 2;
    /**
     * curDirection is the heading actually travelled; newDirection is the wanted heading, and
     * turnToDirection rotates the first toward the second a little each frame.
     */
    Vector2 curDirection = new Vector2(1, 0), newDirection = new Vector2(1, 0);
    Coord curPartition = new Coord(); //partition
    /**
     * -1 differs from any real partition value, so the first changePartition call always registers
     * the player in a bucket.
     */
    int prevPartitionValue = -1, curPartitionValue = 0;
    /**
     * rotSpeed is degrees turned per unit of delta; grow lowers it toward MIN_ROT_SPEED and shrink
     * raises it back toward MAX_ROT_SPEED, so long snakes turn more slowly.
     */
    float rotSpeed = Env.MAX_ROT_SPEED, baseSpeed = Env.SPEED, curSpeed = Env.SPEED;
    /**
     * addPoints and removePoints collect points until they reach the growth threshold; only then
     * is a segment added or removed.
     */
    int addPoints, addScale, removePoints;
    boolean isBot = false;
    boolean isLocal = false;
    boolean isDead = false;
    public int score;
    float scale = 1.f;
    float distanceFactor = Env.BASE_DISTANCE;
    /**
     * tailLength is the number of filled Tail slots; index 0 is the segment next to the head and
     * higher indices lie further back.
     */
    public int tailLength = 0, group = 0;
    /**
     * attackDur is the time left in the current attack; while cooldownDur is above zero, attack
     * refuses new targets.
     */
    float attackDur = 0, cooldownDur = 0;
    public int speedGlowIndex = 0;
    boolean isVisibleToLocal = false;
    boolean isRunningAway = false, isUnderAttack = false;
    public boolean isGoingForFood = false;
    /**
     * Counted down once per move call while not attacking; collision sets it to 60 whenever a
     * threat is seen again.
     */
    int runningAwayCount = 300;
    boolean isSpeeding = false;
    /**
     * visionDist is a squared distance: size 64 times coefficient 2048 gives 131072, compared with
     * squared gaps in collision. It stays 0 until grow or a boost sets it.
     */
    int visionDist = 0, defVisionCoeff = 2048, visionCoeff = 2048;
    /**
     * True when neither the head nor any segment is on the local screen; tailHandler recomputes it
     * each frame.
     */
    boolean isFullyHidden = false;
    public boolean dontLeaveTail = false;
    public boolean isAttacking = false;
    public Player attackTo;
    /**
     * Time left on a timed boost; speedingCheck turns the boost off when it runs out.
     */
    float speedCountdown = 0;
    public Vector2 attackPoint = new Vector2();
    public Body runningFrom;
    float lastRotSpeed = 0;
    /**
     * Squared distance to the segment being fled, stored by collision and read by handleAttack to
     * decide between fleeing and chasing.
     */
    float sqrDistToDanger = 0;
    float hungry = 0.1f;
    public int skinId = -1;
    public Color color = new Color(Color.WHITE);
    public int rank = 0;
    public String playerName;
    
    int MAX_SPEEDING_GLOW = 4095;
    /**
     * One slot more than MAX_SPEEDING_GLOW, and bodyPieceVis stops filling at MAX_SPEEDING_GLOW,
     * so the array never overflows.
     */
    Body[] SpeedingBodies = new Body[MAX_SPEEDING_GLOW + 1];
    int speedingBodiesCount;
    boolean isKamikaze = false;
    boolean isBlind = false;
    boolean hasNextDestination = false;
    float importantDestinationTimeout = 0;
    public float lifeTime = 0;
    int playerId;
    float camScale = 1;
    public float prevHeadAngle = 0;
    float poopTime = 0;
    /**
     * Frame counter used for parity; move lets it run from 0 up to 61 before wrapping, so even and
     * odd frames alternate.
     */
    int frame = 0;

    /**
     * Position of the previous link in the chain while the tail is updated; it starts at the head
     * and moves one segment back per step.
     */
    Vector2 prevPos = new Vector2();
    ShapeRenderer shapeRenderer;
    Sprite partSprite;
    
    /**
     * Counters that make getLocalPlayerInstructions and getBotInstructions act only every 121st
     * and 61st call.
     */
    int localInstructionDelay = 0;
    int delay = 0;

    //-------------------------------------------------------------------------

    Group head;
    /**
     * Every player gets its own head actors built from shared textures; the crown is hidden until
     * code elsewhere shows it.
     */
    Image crownSprite = new Image(Game.PlayerManager.crown);
    Image face = new Image(Game.PlayerManager.bodies[0]);
    Image eyeSprite1 = new Image(Game.GameManager.eyeTexture);
    Image eyeSprite2 = new Image(Game.GameManager.eyeTexture);
    
    //-------------------------------------------------------------------------

    public Player()
    {
        // The debug renderers exist only when their flags are set, so the code that draws
        // partitions and debug colours must check the same flags.
        if(Debug.VISUALIZE) shapeRenderer = new ShapeRenderer();
        if(Debug.SHOW_PARTITIONS) partSprite = new Sprite(Game.PlayerManager.squareTexture);
        // The head group stacks face then both eyes, so the eyes draw over the face.
        head = new Group();
        head.addActor(face);
        head.addActor(eyeSprite1);
        head.addActor(eyeSprite2);
        crownSprite.setVisible(false);
    }
    
    //-------------------------------------------------------------------------
    
    public void reset()
    {
        // Restores the spawn defaults so a pooled Player can be reused; size, radius, speeds and
        // scale must go back together or collision and drawing disagree.
        curPlayerSize = START_PLAYER_SIZE;
        curPlayerRadius = curPlayerSize / 2;
        prevPartitionValue = -1;
        curPartitionValue = 0;
        rotSpeed = Env.MAX_ROT_SPEED;
        baseSpeed = Env.SPEED;
        curSpeed = Env.SPEED;
        isBot = false;
        isLocal = false;
        isDead = false;
        score = Env.START_SCORE;
        addPoints = 0;
        addScale = 0;
        scale = 1.f;
        distanceFactor = Env.BASE_DISTANCE;
        tailLength = 0;
        isVisibleToLocal = false;
        isRunningAway = false;
        isGoingForFood = false;
        runningAwayCount = 300;
        isSpeeding = false;
        visionDist = 0;
        isFullyHidden = false;
        dontLeaveTail = false;
        isAttacking = false;
        isUnderAttack = false;
        attackTo = null;
        runningFrom = null;
        playerName = null;
        speedCountdown = 0;
        attackDur = 0;
        cooldownDur = 0;
        lastRotSpeed = 0;
        sqrDistToDanger = 0;
        // Spawn hunger here is 0.01, not the 0.1 set on the field.
        hungry = 0.01f;
        skinId = -1;
        rank = 0;
        speedGlowIndex = 0;
        isKamikaze = false;
        isBlind = false;
        visionCoeff = defVisionCoeff;
        // The position and destination vectors are replaced with new objects, so any reference
        // kept to the old ones stops following this player.
        importantDestination = new Vector2();
        nextDestination = new Vector2();
        worldPosition = new Vector2();
        screenPosition = new Coord();
        mapPosition = new Coord();
        hasNextDestination = false;
        importantDestinationTimeout = 0;
        lifeTime = 0;
        removePoints = 0;
        camScale = 1.f;
        prevHeadAngle = 0;
    }
    
    //-------------------------------------------------------------------------
    
    public void setSkin(int skinId)
    {
        // Skin assets are applied only when the id actually changes, so repeated calls with the
        // same id cost nothing.
        boolean needApplySkin = this.skinId != skinId;
        this.skinId = skinId;
        if(needApplySkin)
        {
            Game.SkinManager.applyForHead(this);
            // Every segment already built gets the new skin; segments added later by grow must get
            // theirs wherever bodies are handed out.
            for(int i = 0; i < tailLength; i++)
                Game.SkinManager.applyForBody(this.Tail[i]);
        }
    }
    
    //-------------------------------------------------------------------------
    
    @Override
    public int compareTo(Object object) 
    {
        // A higher score returns -1 so it sorts first: scores 500 and 300 give -1, 300 and 500
        // give 1, equal scores give 0. The argument must be a Player or the cast throws.
        return score < ((Player)object).score ? 1 : score > ((Player)object).score ? -1 : 0;
    }
    
    //-------------------------------------------------------------------------
    
    public void setBot()
    {
        this.isBot = true;
    }
    
    //-------------------------------------------------------------------------
    
    public void setLocal()
    {
        this.isLocal = true;
    }
    
    //-------------------------------------------------------------------------
    
    public boolean isLocal()
    {
        return isLocal;
    }
    
    //-------------------------------------------------------------------------
    
    public boolean isBot()
    {
        return isBot;
    }
    
    //-------------------------------------------------------------------------
    
    public void changeDirectionToScreenPosition(int x, int y)
    {
        // Turns a screen tap into a world target, treating the screen centre as the head. With a
        // 1280 by 720 start screen, a tap at (900, 300) aims 260 right of and 60 below the head in
        // y.
        setDestination(x - Env.StartScreenWidth / 2 + screenPosition.x, y - Env.StartScreenHeight / 2 + screenPosition.y);
    }
    
    //-------------------------------------------------------------------------
    
    public void changeDirectionToVector(int x, int y)
    {
        newDirection.x = x;
        newDirection.y = y;
        // Only the heading is stored; the magnitude of (x, y) does not matter after normalising.
        newDirection.nor();
    }
    
    //-------------------------------------------------------------------------
    
    public void setDestinationImportant(float x, float y, float time)
    {
        // The timeout is counted in the same units as delta; while it is non-zero,
        // importantDestination steers here again every frame.
        importantDestinationTimeout = time;
        importantDestination.x = x;
        importantDestination.y = y;
        // Going for this target cancels the food flag so other logic does not keep the old food
        // goal.
        isGoingForFood = false;
        setDestination(x, y);
    }
    
    //-------------------------------------------------------------------------
    
    public void setDestination(float x, float y)
    {
        // The heading is measured from the truncated screenPosition, not worldPosition, so it can
        // differ by up to a unit on each axis.
        newDirection.x = x - screenPosition.x;
        newDirection.y = y - screenPosition.y;
        newDirection.nor();
    }
    
    //-------------------------------------------------------------------------
    
    public void setPosition(int x, int y)
    {
        // Only worldPosition changes; screenPosition and the partition catch up on the next
        // nextPosition call.
        worldPosition.x = x;
        worldPosition.y = y;
    }
    
    //-------------------------------------------------------------------------
    
    public void move(float delta)
    {
        // Passing -1 as the group means partition and collision work runs only on even frames.
        move(delta, -1);    
    }
    
    //-------------------------------------------------------------------------
    
    void checkRunningAwayMode()
    {
        if(isRunningAway)
        {
            // A threat that has gone or died ends fleeing at once, whatever the counter says.
            if(runningFrom == null || runningFrom.player.isDead)
            {
                isRunningAway = false;
                runningAwayCount = 0;
            }
            if(!isAttacking)
            {
                // The counter drops only while not attacking, so an attacking bot that is also
                // fleeing keeps fleeing until the threat ends or the attack stops.
                if(--runningAwayCount <= 0)
                {
                    isRunningAway = false;
                    runningAwayCount = 0;
                }
            }
            // In visual debug mode the fled-from segment is marked so render paints it red for one
            // frame.
            if(Debug.VISUALIZE && isRunningAway)
            {
                if(runningFrom != null)
                {
                    runningFrom.isTestColored = true;
                }
            }
        }           
    }
    
    //-------------------------------------------------------------------------

    void checkAttackingMode(float delta)
    {
        if(isAttacking)
        {
            // A dead or missing target clears the flag, but the timer is still counted down in the
            // same call.
            if(attackTo == null || attackTo.isDead) isAttacking = false;
            attackDur -= delta;
            if(attackDur <= 0)
            {
                isAttacking = false;
                attackTo.isUnderAttack = false;
                attackTo = null;
                attackDur = 0;
                // After an attack ends by timeout, a cooldown of 15 to 45 time units blocks attack
                // from starting another.
                cooldownDur = (float)(Math.random() * 30) + 15;         
            }
        }
        // The cooldown drains whether or not an attack is running.
        if(cooldownDur > 0) cooldownDur -= delta;    
    }
    
    //-------------------------------------------------------------------------
    
    void kamikazeCheck()
    {
        if(isKamikaze)
        {
            // A kamikaze bot drops any flee state each frame. This runs before handleAttack, so a
            // flee that collision set last frame is cleared before it can change the chase.
            isRunningAway = false;
            runningFrom = null;
            runningAwayCount = 0;
        }
    }
    
    //-------------------------------------------------------------------------
    
    void speedingCheck(float delta)
    {
        if(isSpeeding)
        {
            // Only timed boosts have a countdown; a boost started by boostOn alone keeps
            // speedCountdown at 0 and stays on until boostOff is called.
            if(speedCountdown > 0)
            {
                speedCountdown -= delta;
                if(speedCountdown <= 0)
                {
                    boostOff();
                    speedCountdown = 0;
                }
            }
        }          
    }
        
    //-------------------------------------------------------------------------
    
    void importantDestination(float delta)
    {
        // Zero means no forced target. The timeout is clamped to exactly 0 at the end so this test
        // turns false once time runs out.
        if(importantDestinationTimeout != 0)
        {
            importantDestinationTimeout -= delta;
            // Arrival is a square box two radii wide on each side: with radius 32, the head counts
            // as arrived within 64 on both axes.
            if(Math.abs(importantDestination.x - worldPosition.x) <= curPlayerRadius * 2 && Math.abs(importantDestination.y - worldPosition.y) <= curPlayerRadius * 2)
            {
                importantDestinationTimeout = 0;
            }
            else
            {
                // While the forced target is active it overrides every other mode: the heading is
                // reset each frame and any attack, food run or flight is dropped.
                setDestination(importantDestination.x, importantDestination.y);
                if(isAttacking)
                {
                    isAttacking = false;
                    // The target's under-attack flag is cleared too, so it is not left marked
                    // after the attacker gives up.
                    attackTo.isUnderAttack = false;
                    attackTo = null;
                    attackDur = 0;    
                }                
                isGoingForFood = false;
                isRunningAway = false;
            }
            if(importantDestinationTimeout < 0) importantDestinationTimeout = 0;
        } 
    }
    
    //-------------------------------------------------------------------------    

    void nextPosition(float delta)
    {
        // The head moves along its actual heading, not newDirection, so turning always happens
        // gradually through turnToDirection first.
        worldPosition.x += curDirection.x * curSpeed * delta;
        worldPosition.y += curDirection.y * curSpeed * delta;            
        screenPosition.x = (int)worldPosition.x;
        screenPosition.y = (int)worldPosition.y;
        // The partition index is column-major. If PART_SIZE were 1000 and PART_COUNT_IN_LINE 20,
        // position (2500, 1200) gives partition (2, 1) and value 2 * 20 + 1 = 41.
        curPartition.x = screenPosition.x / Env.PART_SIZE;
        curPartition.y = screenPosition.y / Env.PART_SIZE;
        curPartitionValue = curPartition.x * Env.PART_COUNT_IN_LINE + curPartition.y;
        // The local player publishes its position and partition to shared globals, which
        // visibility tests for every other player and segment compare against.
        if(isLocal) 
        {
            Env.LocalPlayerPosition.x = screenPosition.x;
            Env.LocalPlayerPosition.y = screenPosition.y;
            Global.LocalPlayerPartitionValue = curPartitionValue;
            Global.LocalPlayerPartition.x = curPartition.x;
            Global.LocalPlayerPartition.y = curPartition.y;
        }               
    }
    
    //-------------------------------------------------------------------------
    
    void turnToDirection(float delta)
    {
        // Vector2.angle gives degrees from 0 to 360. When the raw gap is over 180, the sign is
        // flipped so the turn takes the shorter way: current 10 and wanted 350 give 340, flipped
        // to -340, so the head turns clockwise through 0.
        float difAngle = newDirection.angle() - curDirection.angle();
        if(Math.abs(difAngle) > 180) difAngle = curDirection.angle() - newDirection.angle();
        float sign = 1;
        if(difAngle < 0) sign = -1;
        // A dead zone of 2 degrees keeps the head from jittering around the target heading; the
        // turn step is rotSpeed times delta, so a large delta can overshoot.
        if(Math.abs(difAngle) > 2)
        {
            curDirection.rotate(sign * delta * rotSpeed);
        }                 
    }
    
    //-------------------------------------------------------------------------
    
    void handleAttack()
    {
        if(isAttacking)
        {
            // The aim point lies 180 times scale ahead of the target's head along its heading, so
            // the attacker cuts in front of it instead of chasing its head.
            attackPoint.x = attackTo.worldPosition.x + attackTo.curDirection.x * 180.f * scale;
            attackPoint.y = attackTo.worldPosition.y + attackTo.curDirection.y * 180.f * scale;
            // If the bot is fleeing from the very player it attacks, it decides each frame whether
            // to back off or resume the chase, based on squared distance.
            if(isRunningAway && runningFrom.playerId == attackTo.playerId)
            {
                // far falls in 20000 to 40000 and minDist in 40000 to 60000, both squared units; a
                // blind bot halves far and divides minDist by three, so it lets the danger come
                // closer.
                float far = (float)(Math.random() * 20000 + 20000);
                float minDist = (float)(Math.random() * 20000 + 40000);
                if(isBlind) 
                {
                    far /= 2;
                    minDist /= 3;
                }
                float posCollision = (curPlayerRadius + runningFrom.radius) * (curPlayerRadius + runningFrom.radius);
                // The attack timer is refilled to 8 to 18 on every such frame, so the attack does
                // not time out while the bot is near its own target.
                attackDur = (float)(Math.random() * 10) + 8;
                
                // Close in, the bot heads straight away from the threatening segment; far out, it
                // chases again. Between the two bands it keeps its heading. The unnormalised
                // vector is fine because turnToDirection uses only its angle.
                if(sqrDistToDanger <= far + posCollision)
                {
                    newDirection.x = worldPosition.x - runningFrom.position.x;
                    newDirection.y = worldPosition.y - runningFrom.position.y; 
                }
                else
                if(sqrDistToDanger > posCollision + minDist)
                    setDestination(attackPoint.x, attackPoint.y);                             
            }
            // A bot that is not fleeing steers for the aim point and boosts on every frame of the
            // attack.
            if(!isRunningAway && attackTo != null && !attackTo.isDead)
            {
                setDestination(attackPoint.x, attackPoint.y);
                boostOn();
            }
        }        
    }
    
    //-------------------------------------------------------------------------
    
    void blindCheck()
    {
        // A blind bot sees a third as far: 2048 / 3 gives 682 in integer maths. The value sticks
        // until reset, and takes effect when grow, shrink or a boost recomputes visionDist.
        if(isBlind) visionCoeff = defVisionCoeff / 3;            
    }
    
    //-------------------------------------------------------------------------
    
    void visibilityToLocal()
    {
        // Visible means within a full screen width and height, plus the radius, of the local head
        // on each axis, a margin twice the half-screen actually shown.
        if(Math.abs(screenPosition.x - Env.LocalPlayerPosition.x) <= Env.CurrentScreenWidth + curPlayerRadius)
        {
            if(Math.abs(screenPosition.y - Env.LocalPlayerPosition.y) <= Env.CurrentScreenHeight + curPlayerRadius)
                isVisibleToLocal = true;
            else isVisibleToLocal = false;            
        }
        else isVisibleToLocal = false;
        // Visible players are appended to the shared list, which holds at most MAX_PLAYERS - 1
        // entries; extra visible players are not listed.
        if(isVisibleToLocal && Game.GameManager.visiblePlayersCount < Env.MAX_PLAYERS - 1)
        {
            Game.GameManager.VisiblePlayers[Game.GameManager.visiblePlayersCount] = this;
            Game.GameManager.visiblePlayersCount++; 
        }        
    }
    
    //-------------------------------------------------------------------------
    
    void changePartition()
    {
        // The head moves between PartPlayers buckets only when its partition changes, so most
        // frames cost one compare.
        if(prevPartitionValue != curPartitionValue)
        {
            if(Game.PlayerManager.PartPlayers.containsKey(prevPartitionValue))
            {
                Game.PlayerManager.PartPlayers.get(prevPartitionValue).remove(playerId);
            }
            IntMap<Player> players;
            if(Game.PlayerManager.PartPlayers.containsKey(curPartitionValue))
            {
                players = Game.PlayerManager.PartPlayers.get(curPartitionValue);
            }
            else 
            {
                // Buckets are created on first use, and empty buckets stay in the map.
                players = new IntMap<Player>();
                Game.PlayerManager.PartPlayers.put(curPartitionValue, players);
            }
            players.put(playerId, this);
            prevPartitionValue = curPartitionValue;                
        }                
    }
    
    //-------------------------------------------------------------------------
    
    void poopHandler(float delta)
    {
        // While boosting, a tail segment is turned into food about every 0.3 time units. poopTime
        // also builds up while not boosting, so the first drop can come right when a boost starts.
        float poopDelay = 0.3f;
        poopTime += delta;
        if(isSpeeding && poopTime > poopDelay)
        {
            poopTime = 0;
            // These limits match boostOn; once the tail or score falls too low, the boost ends
            // instead of shrinking further.
            if(tailLength > Env.MIN_TAIL_SIZE && score >= 11) 
            {
                if(!Debug.NO_SHRINK)
                {
                    // Points are drawn uniformly from MIN_FOOD_POINTS to MAX_FOOD_POINTS
                    // inclusive. shrink returns null until enough points have been removed to drop
                    // a segment, and no food is made in that case.
                    int pts = Game.FoodManager.rand.nextInt(Env.MAX_FOOD_POINTS - Env.MIN_FOOD_POINTS + 1) + Env.MIN_FOOD_POINTS;
                    Vector2 pos = shrink(pts);
                    if(pos != null)
                    Game.FoodManager.createFoodAtPosition((int)(pos.x + (Math.random() - 0.5d) * 32), (int)(pos.y + (Math.random() - 0.5d) * 32), false, pts);
                }
            }
            else
            {
                boostOff();
            }                
        }        
    }
    
    //-------------------------------------------------------------------------
    
    void showNearestBots()
    {
        // The local player rechecks screen visibility for every segment in a block of partitions
        // around itself, so segments of other players get their flags even before those players
        // update.
        for(int x = -Env.PART_AROUND_X; x <= Env.PART_AROUND_X; x++)
        {
            for(int y = -Env.PART_AROUND_Y; y <= Env.PART_AROUND_Y; y++)
            {
                int x1 = curPartition.x + x;
                int y1 = curPartition.y + y;
                int pv = x1 * Env.PART_COUNT_IN_LINE + y1;
                // Partitions with a negative index, a negative row or column, or an index past the
                // total are skipped.
                if(pv < 0 || pv >= Env.PART_COUNT_TOTAL || x1 < 0 || y1 < 0) continue;
                IntMap<Body> body_array = Game.PlayerManager.PartTails[pv];
                if(body_array != null)
                {
                    for(Body body : body_array.values())
                    if(!body.player.isFullyHidden)
                    {
                        body.isVisibleToLocal = false;
                        float diffX = body.position.x - Env.LocalPlayerPosition.x;
                        if(diffX < 0) diffX = -diffX;
                        float diffY = body.position.y - Env.LocalPlayerPosition.y;
                        if(diffY < 0) diffY = -diffY;
                        // The margin is two radii of the local snake, not of the segment's owner.
                        if(diffX <= Env.CurrentScreenWidth + curPlayerRadius * 2)
                        {
                            if(diffY <= Env.CurrentScreenHeight + curPlayerRadius * 2)
                            {
                                body.isVisibleToLocal = true;
                                body.player.isFullyHidden = false;
                            }
                        }
                    }
                }
            }            
        }        
    }
    
    //-------------------------------------------------------------------------
    
    void collision()
    {
        // Players fully off screen run collision on about half of their calls, which lowers the
        // cost of bots nobody can see.
        if(isFullyHidden && Math.random() < 0.5) return;
        int fromX, toX, fromY, toY;
        // maxx and maxy are the midpoint of the current partition. A head left of it also checks
        // the partition to the left, right of it the one to the right, and exactly on it only its
        // own column; the same goes for rows, so one to four partitions are scanned.
        int minx = curPartition.x * Env.PART_SIZE;
        int miny = curPartition.y * Env.PART_SIZE;
        float maxx = minx + Env.PART_SIZE / 2.f;
        float maxy = miny + Env.PART_SIZE / 2.f;
        
        if(screenPosition.x < maxx)
        {
            fromX = -1;
            toX = 0;
        }
        else
        {
            if(screenPosition.x > maxx)
            {
                fromX = 0;
                toX = 1;
            }
            else
            {
                fromX = 0;
                toX = 0;
            }
        }
        if(screenPosition.y < maxy)
        {
            fromY = -1;
            toY = 0;              
        }
        else
        {
            if(screenPosition.y > maxy)
            {
                fromY = 0;
                toY = 1;
            }
            else
            {
                fromY = 0;
                toY = 0;
            }
        }
        int x1, y1;
        float len = 0, len_min = Integer.MAX_VALUE;
        for(int x = fromX; x <= toX; x++)
        {
            for(int y = fromY; y <= toY; y++)
            {                
                x1 = curPartition.x + x;
                y1 = curPartition.y + y;
                int pv = x1 * Env.PART_COUNT_IN_LINE + y1;
                // Partitions past the grid are skipped; the debug print marks that it happened.
                if(pv < 0 || pv >= Env.PART_COUNT_TOTAL)
                {
                    System.out.println("Oops1");
                    continue;
                }
                IntMap<Body> body_array = Game.PlayerManager.PartTails[pv];
                
                if(body_array != null)
                for(Body body : body_array.values())
                if(playerId != body.playerId)
                {
                    float dx = body.position.x - worldPosition.x;
                    float dy = body.position.y - worldPosition.y;
                    len = dx * dx + dy * dy;
                    float posCollision = (curPlayerRadius + body.radius) * (curPlayerRadius + body.radius);
                    
                    // Bots watch for the nearest foreign living segment inside visionDist plus the
                    // contact distance and head straight away from it. Boosting stops unless they
                    // are attacking, and fleeing lasts at least 60 more counts.
                    if(isBot && !body.player.isDead)
                    {
                        if(len <= visionDist + posCollision && len < len_min)
                        {
                            len_min = len;
                            sqrDistToDanger = len;
                            newDirection.x = worldPosition.x - body.position.x;
                            newDirection.y = worldPosition.y - body.position.y;
                            
                            isRunningAway = true;
                            if(!isAttacking) boostOff();
                            runningFrom = body;
                            runningAwayCount = 60;
                        }
                    }
                    // Contact is when the squared centre gap is within the squared sum of the head
                    // radius and the segment radius.
                    if(len <= posCollision)
                    {
                        if(!isDead && !body.player.isDead)
                        {
                            if(isLocal)
                            {
                                // The local player dies only from segments that are on screen, not
                                // free, and owned by a living player, and only when god mode is
                                // off.
                                if(!Global.godMode && body.isVisibleToLocal && !body.isFree && !body.player.isDead)
                                {
                                    // If either snake has lived less than 0.1 time units, the
                                    // other player dies instead and leaves no tail, so a fresh
                                    // spawn does not cause an instant death.
                                    if(lifeTime < 0.1f || body.player.lifeTime < 0.1f)
                                    {
                                        body.player.dontLeaveTail = true;
                                        Game.PlayerManager.diePlayer(body.player, null);
                                    }
                                    else
                                        Game.PlayerManager.diePlayer(this, body.player);
                                    // Each branch returns right after a death so no further
                                    // segments are checked for a removed player.
                                    return;
                                }
                            }
                            else
                            {
                                if(Debug.BOT_NO_DIE == false)
                                {
                                    // A bot that touches another snake's segment dies by the
                                    // normal rule whenever either snake is on screen.
                                    if(isVisibleToLocal || body.player.isVisibleToLocal)
                                    {
                                        Game.PlayerManager.diePlayer(this, body.player);
                                        return;
                                    }
                                    else
                                    {
                                        // Off screen, two fully hidden snakes pass through each
                                        // other; otherwise the longer tail wins and a tie goes to
                                        // this player, which saves off-screen bots from dying to
                                        // touch alone.
                                        if(isFullyHidden && body.player.isFullyHidden) 
                                        {
                                            continue;
                                        }
                                        if(tailLength >= body.player.tailLength)
                                        {
                                            Game.PlayerManager.diePlayer(body.player, this);
                                            return;
                                        }
                                        else
                                        {
                                            Game.PlayerManager.diePlayer(this, body.player);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    //-------------------------------------------------------------------------
    
    void outOfWorldCheck()
    {
        float dx = screenPosition.x - Env.WORLD_CENTER;
        float dy = screenPosition.y - Env.WORLD_CENTER;
        float len = dx * dx + dy * dy;
        // Distances from the centre are squared and compared with Env.WORLD_RADIUS_SQUARED. Bots
        // within half a screen width of that limit are steered back to the centre. Past the limit
        // the player dies.
        if(len > Env.WORLD_RADIUS_SQUARED + curPlayerRadius * curPlayerRadius)
        {
            // A player dying on screen leaves no tail, so food is not spawned where the local
            // player can see it.
            if(isVisibleToLocal) dontLeaveTail = true;
            Game.PlayerManager.diePlayer(this, null);
        }
        else if(len > Env.WORLD_RADIUS_SQUARED - Env.CurrentScreenWidthHalf * Env.CurrentScreenWidthHalf)
        {
            if(isBot)
            setDestination(Env.WORLD_CENTER, Env.WORLD_CENTER);
        }    
    }

    //-------------------------------------------------------------------------

    void bodyPieceDir(Body body, float delta)
    {
        // Each segment follows its predecessor: prevPos holds the head or the segment just
        // updated, and the unit vector toward it is stored on the segment for drawing.
        Vector2 direction = body.dirToEarlier;
        
        direction.x = prevPos.x - body.position.x;
        direction.y = prevPos.y - body.position.y;
        direction.nor();
        float delay = 0.48f;
        // Two candidate positions are made: a drag step toward the predecessor of 0.48 times the
        // head's travel this frame, or a snap to exactly distanceFactor behind it.
        float posX = body.position.x + direction.x * delta * curSpeed * delay;
        float posY = body.position.y + direction.y * delta * curSpeed * delay;
        body.position.x = prevPos.x - direction.x * distanceFactor;
        body.position.y = prevPos.y - direction.y * distanceFactor;
        body.inDragMode = false;
        // The drag step is used when it ends nearer the predecessor than the snap would, so
        // segments already inside the spacing creep forward. With spacing 20, a gap of 15 and a
        // step of 3 leaves a gap of 12 in drag mode; a gap of 25 would drag to 22, so the segment
        // snaps to 20.
        if(prevPos.dst2(posX, posY) < prevPos.dst2(body.position))
        {            
            body.position.x = posX;
            body.position.y = posY;
            body.inDragMode = true;
        }
        // This segment becomes the reference for the next one, so the tail must be walked from
        // index 0 outward.
        prevPos.x = body.position.x;
        prevPos.y = body.position.y;        
    }
    
    //-------------------------------------------------------------------------
    
    void bodyPiecePart(Body body)
    {
        // Uses the same column-major index as nextPosition, computed from the segment's float
        // position.
        int x1 = (int)(body.position.x / Env.PART_SIZE);
        int y1 = (int)(body.position.y / Env.PART_SIZE);
        body.curPartitionValue = x1 * Env.PART_COUNT_IN_LINE + y1;
        body.curPartition.x = x1;
        body.curPartition.y = y1;
        if(body.prevPartitionValue != body.curPartitionValue)
        {
            // A prevPartitionValue of -1 means the segment was never registered, so there is no
            // old bucket to remove it from.
            if(body.prevPartitionValue != -1)
            {
                IntMap<Body> body_array = Game.PlayerManager.PartTails[body.prevPartitionValue];
                if(body_array != null) body_array.remove(body.bodyId);                        
            }
            // PartTails is indexed directly by partition value, so a segment outside the grid
            // would index past the array.
            IntMap<Body> body_array = Game.PlayerManager.PartTails[body.curPartitionValue];
            if(body_array == null)
            {
                body_array = new IntMap<Body>();
                Game.PlayerManager.PartTails[body.curPartitionValue] = body_array;
            }
            body_array.put(body.bodyId, body);
            body.prevPartitionValue = body.curPartitionValue;
        }                
    }
    
    //-------------------------------------------------------------------------
    
    void bodyPieceVis(Body body)
    {
        body.isVisibleToLocal = false;
        float diffX = body.position.x - Env.LocalPlayerPosition.x;
        if(diffX < 0) diffX = -diffX;
        float diffY = body.position.y - Env.LocalPlayerPosition.y;
        if(diffY < 0) diffY = -diffY;
        if(diffX <= Env.CurrentScreenWidth + curPlayerRadius * 2)
        {
            if(diffY <= Env.CurrentScreenHeight + curPlayerRadius * 2)
            {
                // Any segment on screen clears isFullyHidden for its player, which tailHandler set
                // from the head's visibility just before.
                body.isVisibleToLocal = true;
                isFullyHidden = false;
                // Visible segments of a boosting live player are collected for the speed glow, up
                // to MAX_SPEEDING_GLOW per frame; move resets the count before the tail runs.
                if(isSpeeding && !isDead && speedingBodiesCount < MAX_SPEEDING_GLOW) 
                {
                    SpeedingBodies[speedingBodiesCount++] = body;
                }
            }
        }         
    }
    
    //-------------------------------------------------------------------------
    
    void tailHandler(float delta, int frame)
    {
        if(!isDead)
        {
            // Start from the head's visibility; bodyPieceVis clears the flag if any segment turns
            // out to be on screen.
            if(isVisibleToLocal) isFullyHidden = false;
            else isFullyHidden = true;
            
            // The chain starts at the head's exact world position.
            prevPos.x = worldPosition.x;
            prevPos.y = worldPosition.y;
            
            for(int j = 0; j < tailLength; j++)
            {
                Body body = Tail[j];
                
                bodyPieceDir(body, delta);
                
                // Re-bucketing segments is done on even frames only, so a segment's partition can
                // lag by one frame.
                if(frame % 2 == 0) bodyPiecePart(body);
                bodyPieceVis(body);
                                
            }
        }        
    }
    
    //-------------------------------------------------------------------------
    
    public void move(float delta, int checkGroup)
    {
        // Dead players are frozen: nothing moves, collides or changes state.
        if(isDead) return;
        
        // The post-increment lets frame reach 61 before it wraps to 0, so counting both ends gives
        // 62 values.
        if(frame++ > 60) frame = 0;
        
        lifeTime += delta;
        // The glow list is rebuilt from scratch by this frame's tail update.
        speedingBodiesCount = 0;

        // Order matters: the forced target and timers run before the mode checks, so stale flags
        // are cleared before handleAttack steers. Steering comes before moving, and moving comes
        // before visibility, which uses the new position.
        importantDestination(delta);
        speedingCheck(delta);
        kamikazeCheck();
        checkAttackingMode(delta);
        checkRunningAwayMode();
        blindCheck();
        handleAttack();
        turnToDirection(delta);
        nextPosition(delta);
        visibilityToLocal();
        
        if(isLocal)
        {
            if(frame % 2 == 0)
            {
                showNearestBots();
            }
        }
        // Partition, collision and world-edge work runs on even frames, or on every frame when a
        // group is given and differs from this player's group.
        if(frame % 2 == 0 || group != checkGroup && checkGroup != -1)
        {
            changePartition();
            collision();
            outOfWorldCheck();
            // collision or outOfWorldCheck may have killed this player; the tail and instruction
            // steps must not run then.
            if(isDead) return;
        }        
        // Segments are dropped as food only while some part of the snake is on screen.
        if(!isFullyHidden) poopHandler(delta);
        // The tail update passes frame so segments are re-bucketed on the same parity as the head.
        tailHandler(delta, frame);

        if(isBot) getBotInstructions();
        else getLocalPlayerInstructions();
 
    }
    
    //-------------------------------------------------------------------------
    
    public void getLocalPlayerInstructions()
    {
        // The counter goes up even when attacks are off in debug mode. Otherwise the body runs
        // once every 121 calls.
        if(localInstructionDelay++ < 120 || Debug.NO_ATTACK) return;
        localInstructionDelay = 0;
        
        double ran = Math.random();
        // The bot nearest the local player is sent to attack it if it is not already attacking
        // another target.
        Player bot = Game.BotManager.nearestBot;
        if(bot != null && !bot.isAttacking)
        {
            // One random roll drives both traits: above 0.9 and with a tail under 50 and shorter
            // than the local player's, the bot turns kamikaze. Every such case also meets the
            // blind test below, so a kamikaze bot here is always blind as well.
            if(bot.tailLength < 50 && bot.tailLength < Game.GameManager.localPlayer.tailLength && ran > 0.9)
            {
                bot.isKamikaze = true;
            }
            if(bot.tailLength < 100 && bot.tailLength < Game.GameManager.localPlayer.tailLength * 1.5 && ran > 0.8)
            {
                bot.isBlind = true;
            }
            // attack can still refuse because of the cooldown, the hidden state or early play
            // time.
            bot.attack(this);
        }
    }
    
    //-------------------------------------------------------------------------
    
    public void getBotInstructions()
    {
        // Bots decide every 61st call, so their choices last about a second at 60 calls per
        // second.
        if(delay++ < 60) return;
        delay = 0;
              
        // The nearest-bot fields read below are refreshed here for this bot.
        Game.BotManager.peekNearestBot(this);
        
        // A visible bot that is neither attacking nor under attack gets attacked by the
        // second-nearest bot, unless it is the nearest bot itself.
        if(!isUnderAttack && !isAttacking && Game.BotManager.secondNearestBot != null && !isFullyHidden && playerId != Game.BotManager.nearestBot.playerId)
        {
            Game.BotManager.secondNearestBot.attack(this);
        }
        
        if(isFullyHidden)
        {
            // An off-screen bot is counted as arrived when it is within one partition size on both
            // axes, and then picks a new wander target.
            if(Math.abs(worldPosition.x - nextDestination.x) < Env.PART_SIZE && Math.abs(worldPosition.y - nextDestination.y) < Env.PART_SIZE)
            {
                hasNextDestination = false;
            }
            if(!hasNextDestination)
            {
                hasNextDestination = true;
                // Low ids go to fixed points halfway between the world centre and each corner,
                // which spreads the first bots across the map.
                if(playerId < 4)
                {
                    if(playerId == 1)
                    {
                        nextDestination.x = Env.WORLD_CENTER / 2;
                        nextDestination.y = Env.WORLD_CENTER + Env.WORLD_CENTER / 2;
                    }
                    else if(playerId == 2)
                    {
                        nextDestination.x = Env.WORLD_CENTER + Env.WORLD_CENTER / 2;
                        nextDestination.y = Env.WORLD_CENTER + Env.WORLD_CENTER / 2;                        
                    }
                    else if(playerId == 3)
                    {
                        nextDestination.x = Env.WORLD_CENTER / 2;
                        nextDestination.y = Env.WORLD_CENTER / 2;
                    }
                    else if(playerId == 4)
                    {
                        nextDestination.x = Env.WORLD_CENTER + Env.WORLD_CENTER / 2;
                        nextDestination.y = Env.WORLD_CENTER / 2;                        
                    }                    
                }
                else
                {
                    // Ids divisible by three pick a random point in the middle three quarters of
                    // the world: from WORLD_SIZE / 8 to 7 * WORLD_SIZE / 8 on each axis. Other ids
                    // stay within 2000 of the centre.
                    if(playerId % 3 == 0)
                    {
                        float ran1 = (float)(Math.random() * (Env.WORLD_SIZE - Env.WORLD_SIZE / 4));
                        float ran2 = (float)(Math.random() * (Env.WORLD_SIZE - Env.WORLD_SIZE / 4));
                        nextDestination.x = Env.WORLD_SIZE / 8 + ran1;
                        nextDestination.y = Env.WORLD_SIZE / 8 + ran2;
                    }
                    else
                    {
                        nextDestination.x = (float)(Env.WORLD_SIZE / 2 + (Math.random() * 2 - 1) * 2000);
                        nextDestination.y = (float)(Env.WORLD_SIZE / 2 + (Math.random() * 2 - 1) * 2000);
                    }
                }
            }
            // Wandering never overrides an attack or a flight.
            if(!isAttacking && !isRunningAway) setDestination(nextDestination.x, nextDestination.y);
        }
        if(!isAttacking && !isFullyHidden && !isRunningAway)
        {
            float rnd = (float)Math.random();
            // With 20% chance a calm, visible bot boosts for rnd * 3, between 2.4 and 3 time
            // units.
            if(rnd > 0.8) speedFor(rnd * 3);
        }
    }
    
    //-------------------------------------------------------------------------
    
    public Coord getPartition()
    {
        // Returns the live Coord, not a copy, so changes by the caller move this player's recorded
        // partition.
        return curPartition;
    }
    
    //-------------------------------------------------------------------------
    
    public int getPartitionValue()
    {
        return curPartitionValue;
    }
    
    //-------------------------------------------------------------------------
    
    public Coord getScreenPosition()
    {
        return screenPosition;
    }
    
    //-------------------------------------------------------------------------
    
    public int getSize()
    {
        return curPlayerSize;
    }
    
    //-------------------------------------------------------------------------
    
    public void buildTail()
    {
        // Builds the starting tail in a straight line to the left of the head, one BASE_DISTANCE
        // apart; tailLength must be 0 first, as after reset, or the new segments are added to the
        // old ones.
        for(int i = 0; i < Env.START_TAIL_SIZE; i++)
        {
            Body body = Game.PlayerManager.getBodyFor(this);
            // Each segment gets its own direction vector, because bodyPieceDir writes into it in
            // place.
            body.dirToEarlier = new Vector2();
            if(i == 0)
            {
                body.position.x = worldPosition.x - Env.BASE_DISTANCE;
                body.position.y = worldPosition.y;
            }
            else
            {
                Body prevBody = Tail[tailLength - 1];
                body.position.x = prevBody.position.x - Env.BASE_DISTANCE;
                body.position.y = prevBody.position.y;
            }
            body.setOrder(tailLength);
            Tail[tailLength] = body;
            tailLength++;
        }
    }
    
    //-------------------------------------------------------------------------
    
    public void grow(int points)
    {
        // Points go both to the score and to an accumulator; a segment is added only when the
        // accumulator reaches the threshold for the current score band.
        if(isDead) return;
        score += points;
        addPoints += points;
        int upgradePoints = Env.GROWTH_TRIGGER_0;
        // The threshold depends on the score after adding: below 1000 it uses GROWTH_TRIGGER_0,
        // 1000 to 2000 GROWTH_TRIGGER_1000, above that GROWTH_TRIGGER_2000.
        if(score < 1000) upgradePoints = Env.GROWTH_TRIGGER_0;
        else if(score >= 1000 && score <= 2000) upgradePoints = Env.GROWTH_TRIGGER_1000;
        else upgradePoints = Env.GROWTH_TRIGGER_2000;
        if(addPoints / upgradePoints >= 1)
        {
            // At most one segment is added per call: with a threshold of 10 and 25 points
            // collected, one segment is added and 5 points carry over.
            addPoints %= upgradePoints;
            if(tailLength < Env.MAX_TAIL_SIZE)
            {
                Body newPiece = Game.PlayerManager.getBodyFor(this);
                // The new piece starts on top of the last segment, or the head, and its random
                // direction only affects rotation until bodyPieceDir spaces it out.
                newPiece.dirToEarlier = new Vector2().setToRandomDirection();
                if(tailLength == 0)
                {
                    newPiece.position.x = worldPosition.x;
                    newPiece.position.y = worldPosition.y;
                }
                else
                {
                    Body prevBody = Tail[tailLength - 1];
                    newPiece.position.x = prevBody.position.x;
                    newPiece.position.y = prevBody.position.y;
                }
                newPiece.setOrder(tailLength);
                Tail[tailLength] = newPiece;
                tailLength++;
                
                //------------------
                
                if(rotSpeed > Env.MIN_ROT_SPEED) rotSpeed -= Env.ROT_SPEED_DELTA;
                // Above MAX_PLAYER_SCALE the snake still lengthens, but size, spacing, vision and
                // speed stop changing, and newPiece.size is not set.
                if(scale <= Env.MAX_PLAYER_SCALE)
                {
                    // Below 1.6 the scale grows by SCALE_DELTA1; at or above it by SCALE_DELTA2,
                    // and the camera also zooms out by a third of that per segment.
                    if(scale < 1.6f)
                    {
                        scale += Env.SCALE_DELTA1;
                    }
                    else
                    {
                        scale += Env.SCALE_DELTA2;
                    }
                    if(scale >= 1.6f)
                    {
                        camScale += Env.SCALE_DELTA2 / 3.d;
                    }
                    
                    // Only the local player drives the shared camera zoom and the visibility
                    // update it triggers.
                    if(isLocal)
                    {
                        Global.camScale = camScale;
                        Game.UpdateVisibility();
                    }

                    // Spacing, size, radius, the new piece's size and vision are all recomputed
                    // from the new scale together, so they stay consistent.
                    distanceFactor = Env.BASE_DISTANCE * scale * Env.DISTANCE_INC;
                    curPlayerSize = (int)(START_PLAYER_SIZE * scale);
                    curPlayerRadius = curPlayerSize / 2;
                    newPiece.size = curPlayerSize;
                    newPiece.radius = curPlayerSize / 2;
                    visionDist = curPlayerSize * visionCoeff;
                    
                    // Speed gains 1 per 300 points, capped at 100: a score of 4500 adds 15.
                    // Boosting adds another SPEED on top.
                    int speedUp = score / 300;
                    if(speedUp > 100) speedUp = 100;
                    baseSpeed = Env.SPEED + speedUp;
                    
                    if(isSpeeding) curSpeed = baseSpeed + Env.SPEED;
                    else curSpeed = baseSpeed;                    
                }                
            }
        }        
    }
    
    //-------------------------------------------------------------------------
    
    public Vector2 shrink(int points)
    {
        // Needs at least one segment; poopHandler calls this only when tailLength is above
        // MIN_TAIL_SIZE.
        Body shrunkBody = Tail[tailLength - 1];
        removePoints += points;
        // Score drops at once, but the segment is removed only after enough points build up, so
        // most calls return null.
        score -= points;

        int upgradePoints = Env.GROWTH_TRIGGER_0;
        if(score < 1000) upgradePoints = Env.GROWTH_TRIGGER_0;
        else if(score >= 1000 && score <= 2000) upgradePoints = Env.GROWTH_TRIGGER_1000;
        else upgradePoints = Env.GROWTH_TRIGGER_2000;

        // The threshold uses the score after the deduction, so crossing a band boundary can change
        // it mid-way.
        if(removePoints / upgradePoints < 1) return null;

        // The last segment is handed back and its slot cleared, keeping Tail dense from 0 to
        // tailLength - 1.
        Game.PlayerManager.returnBody(shrunkBody);

        Tail[tailLength - 1] = null;
        tailLength--;

        removePoints %= upgradePoints;

        // Shrinking mirrors grow: turning speeds up, and scale falls by the matching step down
        // toward 1.
        if(rotSpeed < Env.MAX_ROT_SPEED) rotSpeed += Env.ROT_SPEED_DELTA;
        if(scale > 1.f)
        {
            if(scale < 1.6f)
            {
                scale -= Env.SCALE_DELTA1;
            }
            else
            {
                scale -= Env.SCALE_DELTA2;
            }
            if(scale >= 1.6f)
            {
                camScale -= Env.SCALE_DELTA2 / 3.d;
            }
            else
            {
                // Once scale falls below 1.6 the camera goes straight back to 1, not step by step.
                camScale = 1.f;
            }

            if(isLocal)
            {
                Global.camScale = camScale;
                Game.UpdateVisibility();
            }

            distanceFactor = Env.BASE_DISTANCE * scale * Env.DISTANCE_INC;
            curPlayerSize = (int)(START_PLAYER_SIZE * scale);
            curPlayerRadius = curPlayerSize / 2;
            visionDist = curPlayerSize * visionCoeff;

            int speedUp = score / 300;
            if(speedUp > 100) speedUp = 100;
            baseSpeed = Env.SPEED + speedUp;

            if(isSpeeding) curSpeed = baseSpeed + Env.SPEED;
            else curSpeed = baseSpeed;                    
        }                
        // The caller must read this position at once, because the body has already been handed
        // back.
        return shrunkBody.position;
    }
    
    //-------------------------------------------------------------------------
    
    public void render(SpriteBatch batch)
    {
        if(isDead) return;
        
        // Debug overlay for the local player: the same one to four partitions that collision scans
        // are tinted, with each one's player, body and food counts.
        if(Debug.SHOW_PARTITIONS)
        {
            if(isLocal)
            {
                int fromX, toX, fromY, toY;
                int minx = curPartition.x * Env.PART_SIZE;
                int miny = curPartition.y * Env.PART_SIZE;
                float maxx = minx + Env.PART_SIZE / 2.f;
                float maxy = miny + Env.PART_SIZE / 2.f;

                if(screenPosition.x < maxx)
                {
                    fromX = -1;
                    toX = 0;
                }
                else
                {
                    if(screenPosition.x > maxx)
                    {
                        fromX = 0;
                        toX = 1;
                    }
                    else
                    {
                        fromX = 0;
                        toX = 0;
                    }
                }
                if(screenPosition.y < maxy)
                {
                    fromY = -1;
                    toY = 0;              
                }
                else
                {
                    if(screenPosition.y > maxy)
                    {
                        fromY = 0;
                        toY = 1;
                    }
                    else
                    {
                        fromY = 0;
                        toY = 0;
                    }
                }

                for(int x = fromX; x <= toX; x++)
                {
                    for(int y = fromY; y <= toY; y++)
                    {
                        int x1 = curPartition.x + x;
                        int y1 = curPartition.y + y;

                        // Partitions off the grid are not drawn.
                        if(x1 >= 0 && y1 >= 0 && x1 < Env.PART_COUNT_IN_LINE && y1 < Env.PART_COUNT_IN_LINE)
                        {
                            partSprite.setColor(Color.GREEN);
                            partSprite.setAlpha(0.5f);
                            partSprite.setPosition(x1 * Env.PART_SIZE, y1 * Env.PART_SIZE);
                            partSprite.setSize(Env.PART_SIZE, Env.PART_SIZE);
                            partSprite.draw(batch);

                            int pv = x1 * Env.PART_COUNT_IN_LINE + y1;
                            String str1 = Game.PlayerManager.PartPlayers.containsKey(pv) ? "players: " + Game.PlayerManager.PartPlayers.get(pv).size : "players: 0";
                            String str2 = Game.PlayerManager.PartTails[pv] != null ? "bodies: " + Game.PlayerManager.PartTails[pv].size : "bodies: 0";
                            String str3 = Game.FoodManager.FoodStorage.containsKey(pv) ? "food: " + Game.FoodManager.FoodStorage.get(pv).size : "food: 0";
                            Game.GameManager.font2.draw(batch, str1 + "\n" + str2 + "\n" + str3 + "\n", x1 * Env.PART_SIZE + 10, y1 * Env.PART_SIZE + Env.PART_SIZE - 100);                            
                        }
                    }
                }                
            }
        }
        
        if(tailLength > 0)
        {
            // Segments are drawn from the tail end to the head, so pieces nearer the head draw on
            // top.
            for(int i = tailLength - 1; i >= 0; i--)
            {
                Body curPiece = Tail[i];
                
                if(curPiece.isVisibleToLocal == false) continue;
                
                // Segment sprites are shared by all players and picked by order, so colour,
                // position, size and rotation must all be set again before each draw.
                Sprite curTailTexture = Game.PlayerManager.bodies[curPiece.order % Env.BODIES_COUNT];
                
                if(Debug.VISUALIZE)
                {
                    if(curPiece.player.isFullyHidden) curTailTexture.setColor(Color.GRAY);
                    else
                    if(curPiece.isTestColored)
                    {
                        curTailTexture.setColor(Color.RED);
                        // The red mark is cleared once drawn; checkRunningAwayMode sets it again
                        // on frames while the bot is still fleeing.
                        curPiece.isTestColored = false;
                    }
                    else
                    if(curPiece.player.isGoingForFood) curTailTexture.setColor(Color.GREEN);
                    else
                    if(curPiece.player.isUnderAttack) curTailTexture.setColor(Color.ORANGE);
                    else
                    {
                        if(isLocal) curTailTexture.setColor(Color.YELLOW);
                        else curTailTexture.setColor(Color.WHITE);
                    }                    
                }
                else
                {
                    curTailTexture.setColor(curPiece.color);
                }
                // Every segment is drawn at the current head size, centred on its position, not at
                // the size stored on the segment.
                curTailTexture.setPosition(curPiece.position.x - curPlayerSize / 2, curPiece.position.y - curPlayerSize / 2);
                curTailTexture.setSize(curPlayerSize, curPlayerSize);
                curTailTexture.setOriginCenter();
                // Rotation follows the segment's direction toward its predecessor, written by
                // bodyPieceDir.
                curTailTexture.setRotation(curPiece.dirToEarlier.angle());
                curTailTexture.draw(batch);
            }                
        }
    }    
    
    //-------------------------------------------------------------------------
    
    public void boostOn()
    {
        // Boosting needs more than MIN_TAIL_SIZE segments and at least 11 points, the same limits
        // poopHandler checks before spending segments; otherwise the call does nothing.
        if(tailLength > Env.MIN_TAIL_SIZE && score >= 11) 
        {
            isSpeeding = true;
            curSpeed = baseSpeed + Env.SPEED;
            // While boosting, visionDist doubles, so bots notice threats from further away.
            visionDist = curPlayerSize * visionCoeff * 2;
        }
    }
    
    //-------------------------------------------------------------------------
    
    public void boostOff()
    {
        isSpeeding = false;
        curSpeed = baseSpeed;
        // Speed goes back to the base speed of the current score, which grow and shrink keep up to
        // date.
        visionDist = curPlayerSize * visionCoeff;
    }
    
    //-------------------------------------------------------------------------
    
    public void attack(Player player)
    {
        // Hidden bots, bots in cooldown and the early part of a round cannot attack: 60 units of
        // play time in the first game, 25 in later ones.
        if(isFullyHidden || cooldownDur > 0) return;
        if((Game.startCount == 0 && Game.GameManager.playTime < 60) || (Game.startCount > 0 && Game.GameManager.playTime < 25)) return;
        // Switching targets clears the old target's under-attack flag, so only the current target
        // stays marked.
        if(isAttacking && attackTo != null) attackTo.isUnderAttack = false;
        attackTo = player;
        attackTo.isUnderAttack = true;
        isAttacking = true;
        // An attack lasts 15 to 30 units, and the boost timer is set to the same length.
        attackDur = (float)(Math.random() * 15) + 15;
        speedFor(attackDur);
    }
    
    //-------------------------------------------------------------------------

    public void speedFor(float duration)
    {
        // The countdown is set even if boostOn refuses, but speedingCheck only counts it down
        // while a boost is active.
        boostOn();
        speedCountdown = duration;
    }
    
    //-------------------------------------------------------------------------
    
    public void dispose()
    {
    }
}
