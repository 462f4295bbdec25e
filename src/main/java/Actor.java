/*
 * Moves and draws the people of a shop game on a 16 px tile map: customers that walk in, take a
 * seat, show an order and react to items, a patrolling guard (kind 10), and the player's hero
 * (mode 1). Customers run a state machine in update, one step per call. The guard follows route
 * points through updateRoute. The hero moves through the key handlers and moveHero, while
 * drawItemHint, drawPickup and drawCallProgress draw its overlays. Actors share state through
 * static fields and GameCanvas: the taken flags in gridCells, the pair-seat slots, the call flags,
 * and the map's item layer, where seated customers write their order zone and the hero's fire key
 * reads and changes it. initOrder and initRoute fill in the order or route that update and
 * updateRoute then follow.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One person in the shop: a customer or the guard (mode 0, chosen by kind), or the player's hero
 * (mode 1). Positions are in pixels with 16 px tiles, and subX/subY hold the part-way offset
 * inside a tile while walking. actors element 0 is treated as the hero.
 */
public final class Actor {

	/**
	 * Shared by all actors. In pair mode findSeat stores here the two side-neighbour seats it
	 * reserved: pairSeatA on the opposite side and pairSeatB next to the chosen seat. -1 means
	 * none, -2 means the reservation was given up in state 19, and 100 marks that a single
	 * customer later took pairSeatA as its opposite seat. State 19 frees seats only for other
	 * values.
	 */
	public static int pairSeatA = -1;
	public static int pairSeatB = -1;
	/**
	 * Per-actor latch for state 19. It stays 0 until this customer has either freed the pair seats
	 * or marked the shared slots -2, then becomes -1 so neither happens twice.
	 */
	private int pairReleaseState = 0;
	/**
	 * Set to 36 or 40 when a customer reaches the desk or the counter. State 19 then sends the
	 * customer to state 33 to walk back to the seat instead of straight to state 34. setSeatPose
	 * clears it.
	 */
	private int pendingState = 0;
	/**
	 * True while the guard is heading to the desk, the counter or the exit (moveMode 2 to 4);
	 * checkCaught ignores the hero during that time.
	 */
	private boolean returning;
	/**
	 * Shared by the two customers of a pair. The first to reach the start tile raises it from 0 to
	 * 1 and advances. The other stays in phase 0 until the first, after waiting in phase 1, sets
	 * it back to 0.
	 */
	static int pickCount;
	/**
	 * Set once the customer has sat down again after an errand or a reaction (states 37 and 38, or
	 * after customerType 3 and 5 finish their wait). cancelCall only ends a hero call when the
	 * actor it runs on has this set or the hero is caught.
	 */
	private boolean inspected = false;
	/**
	 * Counts lost hearts. The first lost heart resets GameCanvas.bonusStep and each later one
	 * increments it.
	 */
	private int successCount;
	/**
	 * Description lines for the long pickup form, wrapped by GameCanvas.splitText at the '|'
	 * separators to 10 character widths.
	 */
	private String[] itemLines;
	/**
	 * Guard movement mode for updateRoute: 1 follows the route, 2 goes to the desk, 3 goes to the
	 * tile above the counter, 4 goes to the exit.
	 */
	int moveMode = 1;
	/**
	 * 0 picks random points from a pool; 1 and 2 walk the listed points in order. It must be set
	 * before initRoute.
	 */
	int routeType = 1;
	private int[][] route;
	/**
	 * Next index into route for route types 1 and 2. loopCount counts how often the index wrapped
	 * to 0, and once loopCount reaches routeLoops the guard leaves through the exit.
	 */
	private int routeIndex = 0;
	private int routeLoops = 1;
	private int loopCount = 0;
	/**
	 * Counts lost hearts in pairs: every second one raises the stage's count and adds that count
	 * times 10 to the stage score.
	 */
	private int bonusCounter;
	/**
	 * True while the order pop and face are drawn above a seated customer. onKeyPressed only takes
	 * a seat item from a customer for which this is true, and taking one sets it false.
	 */
	private boolean showItem;
	/**
	 * Frame counter for timeUp; callers set it back to 0 when the wait ends.
	 */
	private int waitTicks;
	/**
	 * The most recently built Actor, set at the end of the two-argument constructor.
	 */
	public static Actor instance;
	/**
	 * State and animation action saved when the customer slips. State 19 returns to savedState,
	 * and customerType 2 uses savedAnim to resume its turn animation.
	 */
	private int savedState;
	private int savedAnim;
	/**
	 * Unit step toward the tile the hero faces, set by the direction keys (for example 0, -1 after
	 * pressing up). drawItemHint and onKeyPressed add it to the hero's tile to probe one tile
	 * ahead, and add twice offsetY to probe two rows ahead.
	 */
	int offsetX = 0;
	int offsetY = 0;
	/**
	 * Item whose pickup animation drawPickup shows. Its value also picks the tip flag and the
	 * description entry.
	 */
	private int itemType = 0;
	/**
	 * drawPickup phase: 0 rises, 1 shows the name, 2 ends the pickup.
	 */
	public int animPhase = 0;
	/**
	 * Pixels the pickup icon has risen so far.
	 */
	private int riseTicks;
	/**
	 * Gate for drawPickup. onKeyPressed sets it after a successful pickup and resetPickup clears
	 * it.
	 */
	private boolean pickupShown;
	/**
	 * Hero call progress driven by drawCallProgress: 0 while the bar fills, 1 while the hint
	 * bubble shows, 2 when done, and -1 after the call is cancelled or the hero is caught.
	 */
	public int callStage;
	/**
	 * Shared flag for a hero call in progress. startCall sets it, and the hero ignores key presses
	 * until drawCallProgress, cancelCall or checkCaught clears it.
	 */
	public static boolean interact;
	public boolean seated;
	private boolean showSpeech;
	/**
	 * 0 for customers, the guard and other non-hero actors, 1 for the hero; it selects the sprite,
	 * drawing and update paths.
	 */
	int mode;
	public int posX;
	/**
	 * Pixels subtracted from the draw X; only kind 11 sets it, to 3.
	 */
	private int spriteInsetX;
	public int posY;
	/**
	 * Vertical draw correction used only for kind 11, which is drawn at posY + 18 - 8.
	 */
	private int headHeight;
	/**
	 * heroDrawDx and bodyHeight give the hero's draw offset (9, 14). bodyHeight is also the box
	 * height that canMove tests for the feet.
	 */
	private int heroDrawDx;
	private int bodyHeight;
	/**
	 * Walking offset inside the current tile, in pixels. walkToward and the exit path fold it into
	 * posX/posY once it reaches a whole tile and reset it to 0, so 0 on both means the actor
	 * stands exactly on a tile.
	 */
	public int subX;
	public int subY;
	/**
	 * Tile the actor is walking to; the three small setters below all write it.
	 */
	private int targetTileX;
	private int targetTileY;
	/**
	 * Seat tile remembered when the customer first sits, so states 36, 39 and 40 can walk back to
	 * it.
	 */
	private int lastTileX;
	private int lastTileY;
	/**
	 * Frames elapsed in the current hero call. It is static, so it is cleared when the call ends,
	 * is cancelled or the hero is caught.
	 */
	public static int waitCounter;
	/**
	 * Frames the call bar needs to fill, computed by startCall.
	 */
	private int totalTicks;
	/**
	 * Pixel position saved by setSeatPose and by phase 1; state 33 walks back to it. savedX > 0
	 * also means the seat and its opposite are still marked taken, and states 4 and 19 free them
	 * once and set it to -1.
	 */
	public int savedY;
	public int savedX;
	/**
	 * Fixed tiles shared by all actors: the desk and the counter that customers visit, the exit,
	 * and the start tile where customers stop before picking a seat.
	 */
	public static int deskTileX;
	public static int deskTileY;
	public static int exitTileX;
	public static int exitTileY;
	public static int spawnTileX;
	public static int counterTileX;
	public static int counterTileY;
	public static int startTileX;
	public static int startTileY;
	/**
	 * Errand stages shared by all actors. The stage is 1 when the hero triggers it (picking item 5
	 * sets tissueStage) and 2 when a customer reaches the desk or counter and gets reaction 5 or
	 * 13. It becomes 3 once the customer is back in the seat. The guard's trip to the desk or
	 * counter resets it to 0.
	 */
	public static int kitchenStage;
	public static int tissueStage;
	/**
	 * Direction for non-hero actors, matching how stepToward moves them: 0 up, 1 down, 2 left, 3
	 * right.
	 */
	public int facing;
	public static int pairCustomerKind = 0;
	/**
	 * Pixels per frame along the exit path; walkToward always steps 4.
	 */
	private int walkSpeed;
	/**
	 * Pixels per frame the hero moves; drawPickup also uses it as the rise height.
	 */
	private int moveSpeed;
	/**
	 * While true, drawCustomer draws nothing, and hitsPeel and checkCaught ignore this actor. It
	 * is set at the desk (customerType 1) and while the guard waits at the exit, and state 36 also
	 * uses it as a latch for its first wait.
	 */
	private boolean served;
	/**
	 * Latch for state 40, set once the wait is over so later frames skip it.
	 */
	private boolean leavingCounter;
	/**
	 * Set when the customer steps on the peel. Every walkToward call in update is skipped while it
	 * is true, and hitsPeel switches to a plain 16 x 16 box.
	 */
	private boolean slipped;
	public boolean moving;
	/**
	 * Hero direction set by the keys: 0 up, 1 down, 2 left, 3 right.
	 */
	public int heading;
	/**
	 * True while the hero's hint bubble is drawn (call stage 1).
	 */
	public boolean calling;
	/**
	 * Number of slips counted for customerType 2. Any nonzero value skips the loop waits in states
	 * 2, 36 and 40.
	 */
	private int visitCount;
	/**
	 * Customer state for update. 0 arrives and sits, 1 shows the order, 2 acts by customerType, 3
	 * waits, and 4 walks out. 19 to 23 react and lose hearts, and 33 to 40 run errands and sit
	 * back down.
	 */
	public int state;
	/**
	 * Hearts not yet taken. A reaction or slip subtracts itemsTaken from it, and at 0 or below
	 * state 19 sends the customer out.
	 */
	private int itemsLeft;
	/**
	 * Hearts to break in state 22, set by each slip or reaction.
	 */
	private int itemsTaken;
	private int reactionCount;
	/**
	 * Sub-step of state 0: 0 walks to the start tile, 1 chooses a seat, 2 walks to it, 3 sits.
	 */
	private int phase;
	/**
	 * Derived in initOrder from orderType. It selects what the customer does in state 2 and how
	 * many hearts consumeItem takes.
	 */
	public int customerType;
	/**
	 * Effect waiting for applyReaction. -2 and -3 come from items the hero takes from the seat,
	 * and 5 and 13 come from the desk and counter errands; 0 means none.
	 */
	public int reaction;
	/**
	 * Copy of reaction taken by startCall so that cancelCall can put it back.
	 */
	private int savedReaction;
	/**
	 * Value written into the item layer at the seat cell in state 1, and the selector for the
	 * order face; 0 means no order bubble.
	 */
	public int zone;
	/**
	 * Order code chosen by initOrder.
	 */
	private byte orderType;
	/**
	 * Index into GameCanvas.gridCells, whose rows hold a seat's tile x, tile y and a taken flag (0
	 * free, 1 taken).
	 */
	private int seatIndex;
	/**
	 * Shared list of seats chosen by the first customer of a pair, indexed by seatSlot; -1 means
	 * empty. The partner takes the seat next to the recorded one and clears the entry.
	 */
	public static int[] seatsTaken = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public static int seatSlot = 0;
	/**
	 * The seat across the table from seatIndex, kept current by updateOppositeSeat. findSeat marks
	 * it taken together with the chosen seat.
	 */
	private int oppositeSeat;
	AnimatedSprite sprite;
	AnimatedSprite heroSprite;
	private AnimatedSprite itemSprite;
	public int kind;
	/**
	 * Offset of the seated pose from the seat tile. setSeatPose sets it, and it is cleared when
	 * the customer stands up.
	 */
	private int shiftX;
	public int shiftY;
	/**
	 * bodyBubble shows faces above the body, orderBubble shows the order, and hintBubble shows the
	 * hero's call hint. speechBubble only supplies the position of the image drawn in draw().
	 */
	BubbleEffect bodyBubble;
	BubbleEffect orderBubble;
	BubbleEffect hintBubble;
	private BubbleEffect speechBubble;
	/**
	 * Built once for the exit walk and dropped on arrival.
	 */
	private PathFinder pathFinder;
	private String itemName;
	/**
	 * One heart sprite per item; action 1 marks a heart that has been lost.
	 */
	private Vector itemSprites;
	public int userData;
	/**
	 * Latched by findSeat; once true, its search loop does not run again for this actor.
	 */
	private boolean seatFound;
	/**
	 * Tile path from PathFinder for the exit walk. pathStep is the index of the next node to move
	 * to and starts at 1.
	 */
	private int[][] pathNodes;
	int pathStep;
	/**
	 * Axis walkToward is working on: 0 vertical, 1 horizontal. It switches when that axis matches
	 * the target and is set to 1 on arrival.
	 */
	private int turnPhase;

	/**
	 * Builds a customer or the guard (mode 0) with a sprite chosen by kindId, or the hero (mode 1)
	 * with the hero sprite. Every mode gets the bubbles and becomes Actor.instance.
	 */
	public Actor(int kindId, int mode) {
		this.mode = 0;
		headHeight = 8;
		heroDrawDx = 9;
		bodyHeight = 14;
		subX = 0;
		subY = 0;
		targetTileX = 0;
		targetTileY = 0;
		lastTileX = 0;
		lastTileY = 0;
		savedY = 0;
		savedX = 0;
		facing = 0;
		walkSpeed = 4;
		moveSpeed = 4;
		served = false;
		leavingCounter = false;
		slipped = false;
		moving = false;
		heading = 0;
		state = 0;
		itemsLeft = 0;
		itemsTaken = 0;
		reactionCount = 0;
		phase = 0;
		customerType = 0;
		reaction = 0;
		savedReaction = 0;
		zone = 0;
		orderType = 0;
		oppositeSeat = 0;
		kind = 0;
		itemName = "";
		itemSprites = new Vector();
		seatFound = false;
		pathStep = 1;
		this.mode = mode;
		animPhase = 0;
		if (mode == 0) {
			kind = kindId;
			switch (kind) {
			case 1:
				// On stage 14, kinds 1 to 8 all use the guard sheet instead of their own.
				if (GameCanvas.stage != 14) {
					sprite = new AnimatedSprite("/man/boy1.sprite", GameCanvas.instance.boyImage);
					break;
				}
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 2:
				if (GameCanvas.stage != 14) {
					sprite = new AnimatedSprite("/man/boy2.sprite", GameCanvas.instance.boyImage);
					break;
				}
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 3:
				if (GameCanvas.stage != 14) {
					sprite = new AnimatedSprite("/man/boy3.sprite", GameCanvas.instance.boyImage);
					break;
				}
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 4:
				if (GameCanvas.stage != 14) {
					sprite = new AnimatedSprite("/man/boy4.sprite", GameCanvas.instance.boyImage);
					break;
				}
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 5:
				if (GameCanvas.stage != 14) {
					sprite = new AnimatedSprite("/man/girl1.sprite", GameCanvas.instance.girlImage);
					break;
				}
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 6:
				if (GameCanvas.stage != 14) {
					sprite = new AnimatedSprite("/man/girl2.sprite", GameCanvas.instance.girlImage);
					break;
				}
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 7:
				if (GameCanvas.stage != 14) {
					sprite = new AnimatedSprite("/man/girl3.sprite", GameCanvas.instance.girlImage);
					break;
				}
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 8:
				if (GameCanvas.stage != 14) {
					sprite = new AnimatedSprite("/man/girl4.sprite", GameCanvas.instance.girlImage);
					break;
				}
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 9:
				sprite = new AnimatedSprite("/man/baba.sprite", GameCanvas.instance.babaImage);
				break;
			case 10:
				sprite = new AnimatedSprite("/man/baoan.sprite", GameCanvas.instance.guardImage);
				break;
			case 11:
				// Kind 11 uses the hero sheet, drawn 3 px further left.
				spriteInsetX = 3;
				sprite = new AnimatedSprite("/man/hero.sprite", GameCanvas.instance.heroImage);
				break;
			default:
				break;
			}
			targetTileX = 0;
			targetTileY = 0;
		}
		if (mode == 1) {
			callStage = 0;
			heroSprite = new AnimatedSprite("/man/hero.sprite", GameCanvas.instance.heroImage);
		}
		// The fields are still null here, so each of these branches runs. speechBubble is created
		// without init because it only supplies a position.
		if (hintBubble == null) {
			hintBubble = new BubbleEffect(this);
			hintBubble.init();
		}
		if (bodyBubble == null) {
			bodyBubble = new BubbleEffect(this);
			bodyBubble.init();
		}
		if (orderBubble == null) {
			orderBubble = new BubbleEffect(this);
			orderBubble.init();
			speechBubble = new BubbleEffect(this);
		}
		instance = this;
	}

	/**
	 * Sets the same defaults as the other constructor but creates no sprite or bubble, leaves mode
	 * at 0 and does not touch instance.
	 */
	public Actor() {
		mode = 0;
		headHeight = 8;
		heroDrawDx = 9;
		bodyHeight = 14;
		subX = 0;
		subY = 0;
		targetTileX = 0;
		targetTileY = 0;
		lastTileX = 0;
		lastTileY = 0;
		savedY = 0;
		savedX = 0;
		facing = 0;
		walkSpeed = 4;
		moveSpeed = 4;
		served = false;
		leavingCounter = false;
		slipped = false;
		moving = false;
		heading = 0;
		state = 0;
		itemsLeft = 0;
		itemsTaken = 0;
		reactionCount = 0;
		phase = 0;
		customerType = 0;
		reaction = 0;
		savedReaction = 0;
		zone = 0;
		orderType = 0;
		oppositeSeat = 0;
		kind = 0;
		itemName = "";
		itemSprites = new Vector();
		seatFound = false;
		pathStep = 1;
	}

	/**
	 * Only the guard (kind 10) gets a route. The table depends on routeType and on the stage band
	 * (below 8, 8 to 15, 16 and up), and pickRoutePoint sets the first target from it.
	 */
	public final void initRoute() {
		if (kind == 10) {
			// Replaced in every listed routeType; for any other routeType the guard keeps this
			// all-zero table.
			route = new int[50][2];
			switch (routeType) {
			// The type 0 table is a pool for random picks; pickRoutePoint draws from a different
			// index range of it for each stage band.
			case 0:
				route = new int[][] { { 2, 7 }, { 7, 7 }, { 12, 10 }, { 2, 11 }, { 7, 11 }, { 12, 11 }, { 2, 15 },
						{ 7, 15 }, { 12, 15 }, { 2, 8 }, { 6, 8 }, { 10, 8 }, { 14, 8 }, { 2, 11 }, { 6, 11 },
						{ 10, 11 }, { 14, 11 }, { 2, 14 }, { 6, 14 }, { 10, 14 }, { 14, 14 }, { 2, 17 }, { 6, 17 },
						{ 10, 17 }, { 14, 17 }, { 2, 8 }, { 7, 8 }, { 12, 8 }, { 16, 8 }, { 2, 12 }, { 7, 12 },
						{ 12, 12 }, { 16, 12 }, { 2, 15 }, { 7, 15 }, { 12, 15 }, { 16, 15 } };
				break;
			// Ordered patrol loops of tile points, repeated routeLoops times before the guard
			// leaves: three times for type 1, twice for type 2.
			case 1:
				routeLoops = 3;
				if (GameCanvas.stage < 8) {
					route = new int[][] { { 6, 14 }, { 2, 14 }, { 2, 11 }, { 12, 11 }, { 12, 7 }, { 2, 7 },
							{ 2, 10 }, { 12, 10 }, { 12, 14 }, { 7, 14 } };
					break;
				}
				if (GameCanvas.stage >= 8 && GameCanvas.stage < 16) {
					route = new int[][] { { 7, 17 }, { 2, 17 }, { 2, 14 }, { 12, 14 }, { 12, 11 }, { 2, 11 },
							{ 2, 8 }, { 14, 8 }, { 14, 11 }, { 4, 11 }, { 4, 14 }, { 14, 14 }, { 14, 17 }, { 7, 17 } };
					break;
				}
				if (GameCanvas.stage >= 16) {
					route = new int[][] { { 9, 15 }, { 2, 15 }, { 2, 12 }, { 16, 12 }, { 16, 8 }, { 2, 8 },
							{ 2, 11 }, { 16, 11 }, { 16, 15 }, { 7, 15 }, { 7, 8 }, { 11, 8 }, { 11, 15 } };
				}
				break;
			case 2:
				routeLoops = 2;
				if (GameCanvas.stage < 8) {
					route = new int[][] { { 7, 15 }, { 7, 7 }, { 7, 15 }, { 6, 15 }, { 6, 7 }, { 6, 14 },
							{ 2, 14 }, { 12, 14 }, { 12, 10 }, { 2, 10 }, { 12, 10 }, { 12, 7 }, { 2, 7 }, { 8, 7 },
							{ 8, 15 } };
					break;
				}
				if (GameCanvas.stage >= 8 && GameCanvas.stage < 16) {
					route = new int[][] { { 8, 17 }, { 6, 17 }, { 6, 8 }, { 6, 17 }, { 10, 17 }, { 10, 8 },
							{ 10, 17 }, { 14, 17 }, { 14, 8 }, { 14, 11 }, { 2, 11 }, { 14, 11 }, { 14, 14 },
							{ 2, 14 }, { 14, 14 }, { 14, 17 } };
					break;
				}
				if (GameCanvas.stage >= 16) {
					route = new int[][] { { 10, 15 }, { 6, 15 }, { 6, 8 }, { 6, 15 }, { 2, 15 }, { 2, 8 },
							{ 2, 15 }, { 12, 15 }, { 12, 8 }, { 12, 15 }, { 16, 15 }, { 16, 8 }, { 16, 12 },
							{ 2, 12 }, { 16, 12 }, { 16, 8 }, { 2, 8 }, { 16, 8 }, { 16, 11 }, { 11, 11 },
							{ 11, 15 } };
				}
				break;
			default:
				break;
			}
			pickRoutePoint();
		}
	}

	/**
	 * Customers only. Creates one heart per item and picks orderType: customerKind when
	 * otherKind is 0, otherKind when customerKind is 0, otherwise kindPick 0 or 1 chooses
	 * between them. Any other kindPick keeps the previous orderType.
	 */
	public final void initOrder(int customerKind, int kindPick, int otherKind, int itemCount) {
		if (mode == 0) {
			bonusCounter = 0;
			phase = 0;
			itemsLeft = itemCount;
			// One heart per item. Hearts are added to whatever itemSprites already holds.
			for (int i = 0; i < itemsLeft; i++) {
				itemSprite = new AnimatedSprite("/ui/xin.sprite", GameCanvas.instance.heartImage);
				itemSprites.addElement(itemSprite);
				itemSprite = null;
			}
			if (otherKind == 0) {
				orderType = (byte) customerKind;
			} else if (customerKind == 0) {
				orderType = (byte) otherKind;
			} else {
				if (kindPick == 0) {
					orderType = (byte) customerKind;
				}
				if (kindPick == 1) {
					orderType = (byte) otherKind;
				}
			}
			// Prints the chosen code with a fixed label.
			System.out.println(new StringBuffer(String.valueOf(orderType)).append(" \u987e\u5ba2\u7c7b\u578b").toString());
			// Order codes come in bands. Codes 1 to 4 give zone 3 with customerType 1 to 4, and 5
			// to 8 give zone 2. Codes 9 to 13 give zone 14 with types 1 to 5, and 14 to 19 give
			// zone 0 with types 1 to 5 and then 0. For example, orderType 6 gives zone 2,
			// customerType 2. Any other code keeps the previous zone and type.
			switch (orderType) {
			case 1:
				zone = 3;
				customerType = 1;
				return;
			case 2:
				zone = 3;
				customerType = 2;
				return;
			case 3:
				zone = 3;
				customerType = 3;
				return;
			case 4:
				zone = 3;
				customerType = 4;
				return;
			case 5:
				zone = 2;
				customerType = 1;
				return;
			case 6:
				zone = 2;
				customerType = 2;
				return;
			case 7:
				zone = 2;
				customerType = 3;
				return;
			case 8:
				zone = 2;
				customerType = 4;
				return;
			case 9:
				zone = 14;
				customerType = 1;
				return;
			case 10:
				zone = 14;
				customerType = 2;
				return;
			case 11:
				zone = 14;
				customerType = 3;
				return;
			case 12:
				zone = 14;
				customerType = 4;
				return;
			case 13:
				zone = 14;
				customerType = 5;
				return;
			case 14:
				zone = 0;
				customerType = 1;
				return;
			case 15:
				zone = 0;
				customerType = 2;
				return;
			case 16:
				zone = 0;
				customerType = 3;
				return;
			case 17:
				zone = 0;
				customerType = 4;
				return;
			case 18:
				zone = 0;
				customerType = 5;
				return;
			case 19:
				zone = 0;
				customerType = 0;
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Tile to pixel at 16 px per tile: tile (3, 5) gives (48, 80). subX and subY are left as they
	 * are.
	 */
	public final void placeAtTile(int snapX, int snapY) {
		posX = snapX << 4;
		posY = snapY << 4;
	}

	/**
	 * Customers and the guard use sprite; the hero uses heroSprite.
	 */
	public final AnimatedSprite getSprite() {
		if (mode == 0) {
			return sprite;
		}
		return heroSprite;
	}

	/**
	 * Map position of the body, walk offset and seat shift included.
	 */
	public final int getDrawX() {
		return posX + subX + shiftX;
	}

	public final int getDrawY() {
		return posY + subY + shiftY;
	}

	/**
	 * True when the screen point lies on the body, standing on its tile: the sprite's width from
	 * getDrawX and its height up from the bottom of the tile, moved by the map scroll.
	 */
	public final boolean hitsAt(int x, int y) {
		AnimatedSprite body = getSprite();
		// overlaps counts edges, so a point exactly on the border of the body box is a hit.
		return overlaps(x, y, 1, 1, getDrawX() + GameCanvas.tileMap.scrollX,
				getDrawY() + 16 - body.getHeight() + GameCanvas.tileMap.scrollY, body.getWidth(), body.getHeight());
	}

	/**
	 * True once this object's tile box touches the hero's (actors element 0).
	 */
	public final boolean isArrived() {
		Actor hero = (Actor) GameCanvas.instance.actors.elementAt(0);
		// Edges count, so tiles that only touch also qualify: with the hero one tile below
		// (hero.posY = posY + 16), posY + 16 >= hero.posY and the result is true.
		return overlaps(posX, posY, 16, 16, hero.posX, hero.posY, 16, 16);
	}

	public final void draw() {
		// The speech image is positioned in state 0 phase 3 and hidden again in state 4.
		if (showSpeech) {
			BubbleEffect speech = speechBubble;
			GameCanvas.drawImage(GameCanvas.instance.canjuImage, speech.drawX + GameCanvas.tileMap.scrollX,
					speech.drawY + GameCanvas.tileMap.scrollY, 0);
		}
		switch (mode) {
		case 0:
			drawCustomer();
			return;
		case 1:
			drawHero();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the body anchored at the tile's bottom edge (posY + 16) with per-kind offsets, then
	 * the hearts. Nothing is drawn while served.
	 */
	public final void drawCustomer() {
		if (!served) {
			if (kind != 11 && kind != 10 && kind != 9) {
				sprite.draw(GameCanvas.graphics, posX + 9 - spriteInsetX + subX + shiftX + GameCanvas.tileMap.scrollX,
						posY + 16 + subY + shiftY + GameCanvas.tileMap.scrollY);
				// Draws the target tile, the position, the state and the errand stages as red text
				// at screen (160, 260) and (160, 280). This happens while the actor stands left of
				// tile column 2 or above startTileY, where update does nothing.
				if (posX / 16 < 2 || posY / 16 < startTileY) {
					GameCanvas.setColor(16711680);
					GameCanvas.drawString(new StringBuffer(String.valueOf(targetTileX)).append("=ex-ey=").append(targetTileY)
							.append("-x=").append(posX).append("=y=").append(posY).toString(), 160, 260, Graphics.HCENTER | Graphics.TOP);
					GameCanvas.drawString(new StringBuffer(String.valueOf(state)).append("=m=").append(phase)
							.append("-w-").append(tissueStage).append("-s-").append(kitchenStage).toString(), 160,
							280, Graphics.HCENTER | Graphics.TOP);
				}
			} else if (kind == 11) {
				sprite.draw(GameCanvas.graphics, posX + 11 - spriteInsetX + subX + shiftX + GameCanvas.tileMap.scrollX,
						posY + 18 - headHeight + subY + shiftY + GameCanvas.tileMap.scrollY);
			} else if (kind == 10) {
				// the guard blinks: drawn only in half of each 12-frame cycle
				if (GameCanvas.instance.guardBlinkTicks % 12 < 6) {
					if (GameCanvas.tileMap != null && sprite != null) {
						sprite.draw(GameCanvas.graphics, posX + 9 - spriteInsetX + subX + shiftX + GameCanvas.tileMap.scrollX,
								posY + 16 + subY + shiftY + GameCanvas.tileMap.scrollY);
					}
					// Drawn only in the visible half of the blink cycle, like the guard.
					GameCanvas.instance.drawGuardEffect();
				}
			} else if (kind == 9) {
				// Kind 9 uses its own offsets and ignores shiftY.
				sprite.draw(GameCanvas.graphics, posX + 7 - spriteInsetX + subX + shiftX + GameCanvas.tileMap.scrollX,
						posY + 10 + subY + GameCanvas.tileMap.scrollY);
			}
			drawItems();
		}
	}

	/**
	 * Kind 9 gets no bubbles. The order bubble shows only for customers with an order zone, and
	 * not while hearts are breaking (state 22).
	 */
	public final void drawBubbles() {
		if (kind != 9) {
			if (zone > 0 && state != 22) {
				if (orderBubble != null) {
					orderBubble.draw();
				}
				if (showItem) {
					BubbleEffect bubble = orderBubble;
					// The pop and face are drawn straight at the order bubble's position, the face
					// 5 px higher, and both advance one frame per draw.
					bubble.popSprite.draw(GameCanvas.graphics, bubble.drawX + GameCanvas.tileMap.scrollX,
							bubble.drawY + GameCanvas.tileMap.scrollY);
					bubble.popSprite.nextFrame();
					bubble.faceSprite.draw(GameCanvas.graphics, bubble.drawX + GameCanvas.tileMap.scrollX,
							bubble.drawY - 5 + GameCanvas.tileMap.scrollY);
					bubble.faceSprite.nextFrame();
				}
			}
			if (bodyBubble != null) {
				bodyBubble.draw();
			}
		}
	}

	private void drawItems() {
		// Hearts show while they break (state 22) or when neither bubble covers them.
		if (state == 22 || !bodyBubble.visible && !orderBubble.visible) {
			for (int i = 0; i < itemSprites.size(); i++) {
				itemSprite = (AnimatedSprite) itemSprites.elementAt(i);
				if (seated) {
					// The row is centred using itemsLeft rather than the number of sprites. With a
					// 20 px sprite, 10 px hearts and itemsLeft 3, the first heart is at posX + 10
					// - (6 * 3 >> 1) = posX + 1, leaving shift and walk offsets aside, and the
					// next at posX + 11. Seated hearts sit lower (posY - 16 + height) than
					// standing ones (posY - 16 - height / 2).
					itemSprite.draw(GameCanvas.graphics,
							sprite.getWidth() / 2 + (posX + i * itemSprite.getWidth() + shiftX)
									- ((itemSprite.getWidth() - 4) * itemsLeft >> 1) + subX + GameCanvas.tileMap.scrollX,
							subY + shiftY + posY - 16 + itemSprite.getHeight() + GameCanvas.tileMap.scrollY);
				} else {
					itemSprite.draw(GameCanvas.graphics,
							sprite.getWidth() / 2 + (posX + i * itemSprite.getWidth() + shiftX)
									- ((itemSprite.getWidth() - 3) * itemsLeft >> 1) + subX + GameCanvas.tileMap.scrollX,
							subY + shiftY + posY - 16 - itemSprite.getHeight() / 2 + GameCanvas.tileMap.scrollY);
				}
			}
			return;
		}
	}

	/**
	 * Draws the hero at the fixed offset (9, 14) from its position, then the cloak 6 px left and
	 * 20 px above. The hint bubble is also drawn while a call shows it.
	 */
	public final void drawHero() {
		if (heroSprite != null && GameCanvas.tileMap != null) {
			heroSprite.draw(GameCanvas.graphics, heroDrawDx + posX + GameCanvas.tileMap.scrollX,
					bodyHeight + posY + GameCanvas.tileMap.scrollY);
			GameCanvas.instance.shopScreen.drawCloak(GameCanvas.graphics, posX - 6 + GameCanvas.tileMap.scrollX,
					posY - 20 + GameCanvas.tileMap.scrollY);
		}
		if (GameCanvas.tileMap == null) {
			System.out.println("mao-nu");
		}
		if (calling) {
			hintBubble.visible = true;
			drawHint();
		}
	}

	/**
	 * Drives a hero call after startCall. Stage 0 fills a 30 x 8 bar above the hero: a red 29 x 7
	 * base with a green part waitCounter * 30 / totalTicks - 1 px wide, so totalTicks 60 and
	 * waitCounter 30 give 14 px. While GameCanvas.state is 14 the counter pauses. Once the bar is
	 * full, stage 1 shows the hint until the hero animation loops twice, and then the call reaches
	 * stage 2.
	 */
	public final void drawCallProgress() {
		if (heroSprite != null) {
			int barX = posX + heroSprite.getWidth() / 2 - 15;
			int barY = posY - heroSprite.getHeight();
			switch (callStage) {
			case 0:
				if (interact) {
					if (totalTicks != 0) {
						if (GameCanvas.state != 14) {
							waitCounter++;
						}
						GameCanvas.setColor(14286824);
						GameCanvas.drawRect(barX + GameCanvas.tileMap.scrollX, barY + GameCanvas.tileMap.scrollY, 30, 8);
						GameCanvas.setColor(16711680);
						GameCanvas.fillRect(barX + 1 + GameCanvas.tileMap.scrollX, barY + 1 + GameCanvas.tileMap.scrollY, 29, 7);
						GameCanvas.setColor(1875023);
						GameCanvas.fillRect(barX + 1 + GameCanvas.tileMap.scrollX, barY + 1 + GameCanvas.tileMap.scrollY,
								waitCounter * 30 / totalTicks - 1, 7);
					}
					// With totalTicks 0 this is true on the first call, so the call finishes
					// without a bar.
					if (waitCounter >= totalTicks) {
						waitCounter = 0;
						totalTicks = 0;
						// Shows face 24 from the start of its animation. Hero loops are cleared so
						// that stage 1 counts two fresh loops.
						hintBubble.visible = true;
						hintBubble.reset();
						hintBubble.bubbleSprite.frame = 0;
						hintBubble.setFace(24);
						heroSprite.loops = 0;
						callStage++;
						return;
					}
				}
				break;
			case 1:
				// Stage 1 ends interact, so key presses work again while the hint shows.
				interact = false;
				calling = true;
				if (heroSprite.hasLooped(2)) {
					heroSprite.loops = 0;
					hintBubble.visible = false;
					calling = false;
					callStage++;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the name of the item the hero faces, in a box at the top right of the 320 x 240
	 * screen. The peel takes priority. Tiles 2 and 3 count only while the hero faces up or down;
	 * otherwise the probes fall back to other tiles and then clear them.
	 */
	public final void drawItemHint() {
		if (GameCanvas.stage != 22) {
			// The peel is named from row 7 of the name table, and this branch returns before the
			// tile probes.
			if (isNearPeel()) {
				GameCanvas.instance.drawSoftKeyHint(5);
				GameCanvas.setColor(5000268);
				GameCanvas.fillRect(320 - GameCanvas.font.stringWidth(GameCanvas.instance.itemNameTable[7][0].trim()) - 10, 30, 240,
						GameCanvas.fontHeight + 2);
				GameCanvas.setColor(0);
				GameCanvas.drawRect(320 - GameCanvas.font.stringWidth(GameCanvas.instance.itemNameTable[7][0].trim()) - 10, 30,
						GameCanvas.font.stringWidth(GameCanvas.instance.itemNameTable[7][0].trim()) + 9, GameCanvas.fontHeight + 2);
				GameCanvas.setClip(0, 0, 320, 240);
				GameCanvas.setColor(-1);
				GameCanvas.drawString(GameCanvas.instance.itemNameTable[7][0].trim(),
						320 - GameCanvas.font.stringWidth(GameCanvas.instance.itemNameTable[7][0].trim()) - 4, 32, 0);
				return;
			}
			Actor hero = (Actor) GameCanvas.instance.actors.elementAt(0);
			if (GameCanvas.tileMap != null && GameCanvas.tileMap.itemLayer() != -1) {
				// Four probes in the item layer. tile1 and tile2 read one step ahead at columns
				// (posX + 4) / 16 and posX / 16; tile3 and tile4 read two rows ahead (offsetY
				// doubled) in the same columns. For a hero at (32, 48) facing up, tile1 and tile2
				// read (2, 2) and tile3 and tile4 read (2, 1).
				int tile1 = GameCanvas.tileMap.tileAt((posX + 4) / 16 + offsetX, posY / 16 + offsetY,
						GameCanvas.tileMap.itemLayer());
				int tile2 = GameCanvas.tileMap.tileAt(posX / 16 + offsetX, posY / 16 + offsetY, GameCanvas.tileMap.itemLayer());
				int tile3 = GameCanvas.tileMap.tileAt((posX + 4) / 16 + offsetX, posY / 16 + (offsetY << 1),
						GameCanvas.tileMap.itemLayer());
				int tile4 = GameCanvas.tileMap.tileAt(posX / 16 + offsetX, posY / 16 + (offsetY << 1),
						GameCanvas.tileMap.itemLayer());
				// A value of 2 or 3 one step ahead keeps tile1 as it is when the hero faces up or
				// down.
				resolve: {
					if (tile1 == 2 || tile1 == 3) {
						if (hero.heading == 1) {
							break resolve;
						}
						if (hero.heading == 0) {
							break resolve;
						}
					}
					if (tile2 == 2 || tile2 == 3) {
						if (hero.heading == 1) {
							break resolve;
						}
						if (hero.heading == 0) {
							break resolve;
						}
					}
					farCheck: {
						// When two rows ahead holds a value from 1 to 19 and the hero faces up or
						// down, tile1 takes tile3 (or tile4). This happens only if any of the
						// first 40 gridCells cells has a nonzero item value.
						if (tile3 > 0 && tile3 < 20 || tile4 > 0 && tile4 < 20) {
							if (hero.heading != 1 && hero.heading != 0) {
								break farCheck;
							}
							for (int i = 0; i < 40; i++) {
								if ((tile3 > 0 && tile3 < 20 || tile4 > 0 && tile4 < 20)
										&& GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][GameCanvas.instance.gridCells[i][1]
												* GameCanvas.tileMap.cols + GameCanvas.instance.gridCells[i][0]] != 0) {
									if (tile3 > 0) {
										tile1 = tile3;
									} else if (tile4 > 0) {
										tile1 = tile4;
									}
								}
							}
							break resolve;
						}
					}
					// Facing sideways, 2 and 3 are cleared so they are not named. Otherwise an
					// empty tile1 falls back to tile2 if tile2 holds a different positive value.
					if (tile1 != 2 && tile1 != 3) {
						if (tile1 <= 0 && tile2 > 0 && tile2 != 2 && tile2 != 3) {
							tile1 = tile2;
						}
					} else {
						tile1 = 0;
					}
				}
				// The tile value packs a kind in the top 8 bits and an item id in the low 24:
				// 0x03000005 gives kind 3 and id 5.
				int tileKind = tile1 >>> 24;
				int itemId = tile1 & 0xffffff;
				// On stage 2 with dialogState 2, only item 8 is named.
				if (GameCanvas.stage == 2 && GameCanvas.dialogState == 2 && itemId != 8) {
					return;
				}
				// match ends at 1 when itemId is in browIdItems and at 2 when it is not. An empty
				// list leaves it at 0 and lets the hint through.
				int match = 0;
				for (int i = 0; i < GameCanvas.instance.menuScreen.browIdItems.length; i++) {
					if (itemId == parseInt(GameCanvas.instance.menuScreen.browIdItems[i])) {
						match = 1;
						break;
					}
					match = 2;
				}
				if (match == 2) {
					return;
				}
				// A tile of kind 3 is positive, so this returns for any empty or negative tile,
				// and for ids beyond the name table.
				if (tileKind != 3 && tile1 <= 0 || itemId >= GameCanvas.instance.itemNameTable.length) {
					return;
				}
				// Item 14 is only named from x 256 on.
				if (itemId == 14 && posX < 256) {
					return;
				}
				GameCanvas.setColor(5000268);
				// The text is right-aligned: the box starts text width + 10 px left of the 320 px
				// edge, and the text starts width + 4 px left of it.
				GameCanvas.fillRect(320 - GameCanvas.font.stringWidth(GameCanvas.instance.itemNameTable[itemId][0].trim()) - 10, 30,
						240, GameCanvas.fontHeight + 2);
				GameCanvas.setColor(0);
				GameCanvas.drawRect(320 - GameCanvas.font.stringWidth(GameCanvas.instance.itemNameTable[itemId][0].trim()) - 10, 30,
						GameCanvas.font.stringWidth(GameCanvas.instance.itemNameTable[itemId][0].trim()) + 9,
						GameCanvas.fontHeight + 2);
				GameCanvas.setClip(0, 0, 320, 240);
				GameCanvas.setColor(-1);
				GameCanvas.drawString(GameCanvas.instance.itemNameTable[itemId][0].trim(),
						320 - GameCanvas.font.stringWidth(GameCanvas.instance.itemNameTable[itemId][0].trim()) - 4, 32, 0);
				// The soft-key hint is not shown in GameCanvas states 13 and 16 or after the hero
				// is caught.
				if (GameCanvas.state != 13 && GameCanvas.state != 16 && !GameCanvas.caught) {
					GameCanvas.instance.drawSoftKeyHint(5);
				}
				return;
			}
		}
	}

	/**
	 * Pickup animation. Phase 0 raises the item icon one pixel per frame until riseTicks passes
	 * moveSpeed, which takes 5 frames at speed 4. Phase 1 shows the name. For the first pickup of
	 * each item type (its tip flag, GameCanvas.chiliTipShown to dogFoodTipShown, still 0), it also lists itemLines until the hero animation loops
	 * once, then sets the flag to 10 so the long form is not shown again. Phase 2 ends the pickup
	 * and handles the guide on levels 0 to 2.
	 */
	public final void drawPickup() {
		if (pickupShown && !GameCanvas.caught) {
			pickup: switch (animPhase) {
			case 0:
				// The icon is drawn riseTicks px above the hero's head; the switch to phase 1
				// happens on the frame it is drawn at moveSpeed + 1 px.
				if (Math.abs(++riseTicks) > moveSpeed) {
					animPhase = 1;
					heroSprite.loops = 0;
				}
				GameMenuScreen.drawBrewSprite(posX + GameCanvas.tileMap.scrollX, posY - heroSprite.getHeight() - riseTicks + GameCanvas.tileMap.scrollY,
						itemType);
				return;
			case 1:
				// Cases 2 to 14 share one pattern and differ only in their tip flag. The short
				// form centres a box as wide as its text: a text width of 100 puts the box at (320
				// - 100 >> 1) - 5 = 105. The long form is 10 character widths wide and one text
				// row taller than itemLines, so 3 lines at fontHeight 12 give a 48 px box.
				switch (itemType) {
				case 2:
					if (GameCanvas.chiliTipShown == 0) {
						// This long form reads itemLines, which must be set whenever the tip flag is
						// 0.
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						// Ends after one hero animation loop; loops were cleared when phase 1
						// began.
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.chiliTipShown = 10;
							itemLines = null;
							// Saves the game so that the tip flag of 10 persists.
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 3:
					if (GameCanvas.mustardTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.mustardTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 4:
					if (GameCanvas.pepperTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.pepperTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 5:
					if (GameCanvas.tissueTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.tissueTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						break;
					}
					break pickup;
				case 6:
					if (GameCanvas.thumbtackTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.thumbtackTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 7:
					if (GameCanvas.peelTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.peelTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 8:
					if (GameCanvas.glueTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.glueTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 9:
					if (GameCanvas.soapTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.soapTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 10:
					if (GameCanvas.bugTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.bugTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 11:
					if (GameCanvas.powerTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.powerTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 12:
					if (GameCanvas.tapeTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.tapeTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 13:
					if (GameCanvas.inkTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.inkTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				case 14:
					if (GameCanvas.dogFoodTipShown == 0) {
						GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage, (320 - 10 * GameCanvas.charWidth >> 1) - 8,
								120 - GameCanvas.fontHeight / 2, 10 * GameCanvas.charWidth,
								GameCanvas.fontHeight * (itemLines.length + 1));
						GameCanvas.setColor(-1);
						GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("\uff01\uff01")
								.toString(), 160, 120, Graphics.HCENTER | Graphics.TOP);
						for (int line = 0; line < itemLines.length; line++) {
							GameCanvas.setColor(244951);
							GameCanvas.drawString(itemLines[line], 160, 120 + GameCanvas.fontHeight + GameCanvas.fontHeight * line, Graphics.HCENTER | Graphics.TOP);
						}
						if (heroSprite.hasLooped(1)) {
							animPhase = 2;
							GameCanvas.dogFoodTipShown = 10;
							itemLines = null;
							GameCanvas.instance.saveGame();
							return;
						}
						break pickup;
					}
					GameCanvas.drawTiledImage(GameCanvas.instance.bubbleImage,
							(320 - GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName)
									.append("!!!").toString()) >> 1) - 5, 120 - GameCanvas.fontHeight / 2,
							GameCanvas.font.stringWidth(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!")
									.toString()), GameCanvas.fontHeight);
					GameCanvas.setColor(-1);
					GameCanvas.drawString(new StringBuffer("\u83b7\u5f97").append(itemName).append("!!!").toString(), 160,
							120, Graphics.HCENTER | Graphics.TOP);
					if (heroSprite.hasLooped(1)) {
						animPhase = 2;
						return;
					}
					break pickup;
				default:
					break;
				}
				return;
			case 2:
				// resetPickup sets pickupShown to false, so this phase runs only once per pickup.
				resetPickup();
				// Tutorial stages. On stage 0, an arrowX of -200 is moved to -300 and the game
				// enters state 16. Otherwise, with dialogState 0, the arrow is hidden (-1), state
				// 16 starts and a Dialogue is created if none exists. Stage 1 moves tutorialStep
				// from 2 to 3 once two condiments are held. Stage 2 with dialogState 2 starts the
				// dialogue.
				if (GameCanvas.stage == 0 && GameCanvas.instance.tutorialScript != null) {
					if (GameCanvas.instance.arrowX == -200) {
						GameCanvas.instance.arrowX = -300;
						GameCanvas.targetState = 16;
						GameCanvas.state = 16;
						return;
					}
					if (GameCanvas.dialogState == 0) {
						GameCanvas.instance.arrowX = -1;
						GameCanvas.targetState = 16;
						GameCanvas.state = 16;
						if (GameCanvas.instance.dialogue == null) {
							GameCanvas.instance.dialogue = new Dialogue(false);
							return;
						}
					}
					break;
				}
				if (GameCanvas.stage == 1 && GameCanvas.instance.tutorialScript != null) {
					GameCanvas.instance.arrowX = -1;
					if (GameCanvas.instance.tutorialStep == 2 && GameCanvas.instance.condimentsHeld >= 2) {
						GameCanvas.instance.tutorialStep = 3;
						GameCanvas.targetState = 16;
						GameCanvas.state = 16;
						return;
					}
					break;
				}
				if (GameCanvas.stage == 2 && GameCanvas.instance.tutorialScript != null && GameCanvas.dialogState == 2) {
					GameCanvas.instance.arrowX = -1;
					GameCanvas.targetState = 16;
					GameCanvas.state = 16;
					if (GameCanvas.instance.dialogue == null) {
						GameCanvas.instance.dialogue = new Dialogue(false);
					}
				}
				break;
			default:
				break;
			}
			return;
		}
	}

	/**
	 * Sets the walking action for the facing direction; only mode 0 actors change. Kinds 1 to 8
	 * and 10 share actions 1, 5, 7, 3 for up, down, left, right, and kind 9 uses 3, 4, 0, 5. Kind
	 * 11 uses 8 for left. The action is assigned without resetting the frame.
	 */
	public final void updateWalkAnim() {
		switch (mode) {
		case 0:
			switch (kind) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 10:
				switch (facing) {
				case 0:
					sprite.action = 1;
					return;
				case 1:
					sprite.action = 5;
					return;
				case 2:
					sprite.action = 7;
					return;
				case 3:
					sprite.action = 3;
					break;
				default:
					break;
				}
				return;
			case 5:
			case 6:
			case 7:
			case 8:
				switch (facing) {
				case 0:
					sprite.action = 1;
					return;
				case 1:
					sprite.action = 5;
					return;
				case 2:
					sprite.action = 7;
					return;
				case 3:
					sprite.action = 3;
					break;
				default:
					break;
				}
				return;
			case 9:
				switch (facing) {
				case 0:
					sprite.action = 3;
					return;
				case 1:
					sprite.action = 4;
					return;
				case 2:
					sprite.action = 0;
					return;
				case 3:
					sprite.action = 5;
					break;
				default:
					break;
				}
				return;
			case 11:
				switch (facing) {
				case 0:
					sprite.action = 1;
					return;
				case 1:
					sprite.action = 5;
					return;
				case 2:
					sprite.action = 8;
					return;
				case 3:
					sprite.action = 3;
					return;
				default:
					return;
				}
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Picks a random seat and marks it and its partner across the table (oppositeSeat) as taken. The
	 * loop repeats until a seat is found and has no other exit, so at least one suitable free seat
	 * must exist in the level's range. In pair mode the seat and its side neighbour must both be
	 * free; even seats pair with the next seat, odd seats with the previous one. The neighbours go
	 * into pairSeatA/B and the chosen seat into seatsTaken[seatSlot] for the partner customer.
	 */
	private void findSeat() {
		switch (mode) {
		case 0:
			while (!seatFound) {
				// The random bounds depend on the stage band and on whether seat 0 is already
				// taken.
				if (GameCanvas.stage >= 0 && GameCanvas.stage < 8) {
					if (GameCanvas.instance.gridCells[0][2] == 1) {
						seatIndex = GameCanvas.randomInt(14, 1);
					} else {
						seatIndex = GameCanvas.randomInt(15, 0);
					}
				} else if (GameCanvas.stage >= 8 && GameCanvas.stage < 16) {
					if (GameCanvas.instance.gridCells[0][2] == 1) {
						seatIndex = GameCanvas.randomInt(18, 1);
					} else {
						seatIndex = GameCanvas.randomInt(19, 0);
					}
				} else if (GameCanvas.stage >= 16) {
					seatIndex = GameCanvas.randomInt(23, 0);
				}
				// The side neighbour of an even seat is the next one, and of an odd seat the
				// previous one: seatIndex - neighbour gives seat 5 for seat 4 and seat 4 for seat
				// 5.
				int neighbour;
				if (seatIndex % 2 == 0) {
					neighbour = -1;
				} else {
					neighbour = 1;
				}
				// oppositeSeat has to match the candidate seat before the seats are marked below.
				updateOppositeSeat();
				// Pair mode needs both the seat and its neighbour free. With no free pair
				// anywhere, pair mode is switched off and the loop retries as a single customer.
				if (GameCanvas.instance.spawnPair > 0) {
					if (hasFreeSeat()) {
						if (GameCanvas.instance.gridCells[seatIndex][2] == 0 && GameCanvas.instance.gridCells[seatIndex - neighbour][2] == 0) {
							seatFound = true;
							setTile(GameCanvas.instance.gridCells[seatIndex][0], GameCanvas.instance.gridCells[seatIndex][1]);
							int side;
							if (seatIndex % 2 == 0) {
								side = -1;
							} else {
								side = 1;
							}
							// Example below stage 8 with seat 2: the opposite seat is 6 and side
							// is -1, so seats 6, 2, 7 and 3 are marked. pairSeatA becomes 7 and
							// pairSeatB becomes 3.
							GameCanvas.instance.gridCells[oppositeSeat][2] = 1;
							GameCanvas.instance.gridCells[seatIndex][2] = 1;
							// After state 19 has set the slots to -2, the neighbours are not
							// reserved and the slot goes back to -1.
							if (pairSeatA != -2) {
								GameCanvas.instance.gridCells[oppositeSeat - side][2] = 1;
								GameCanvas.instance.gridCells[seatIndex - side][2] = 1;
								pairSeatA = oppositeSeat - side;
								pairSeatB = seatIndex - side;
							} else {
								pairSeatA = -1;
							}
							seatsTaken[seatSlot] = seatIndex;
						}
					} else {
						GameCanvas.instance.spawnPair = 0;
					}
				} else if (GameCanvas.instance.gridCells[seatIndex][2] == 0) {
					setTile(GameCanvas.instance.gridCells[seatIndex][0], GameCanvas.instance.gridCells[seatIndex][1]);
					GameCanvas.instance.gridCells[oppositeSeat][2] = 1;
					GameCanvas.instance.gridCells[seatIndex][2] = 1;
					// A single customer taking the pair's reserved seat sets 100, so state 19 does
					// not free that seat later.
					if (oppositeSeat == pairSeatA) {
						pairSeatA = 100;
					}
					seatFound = true;
				}
			}
			break;
		default:
			break;
		}
		// Prints the taken flag of seats 0 to 15.
		for (int i = 0; i < 16; i++) {
			System.out.println(new StringBuffer("\u6905\u5b50ID===").append(GameCanvas.instance.gridCells[i][2]).append("----")
					.append(i).toString());
		}
	}

	/**
	 * True when some even seat and the one after it are both free. The scan stops before len - 1:
	 * below stage 8 len is 15, so i runs 0, 2, ..., 12 and the last pair checked is (12, 13).
	 * Below stage 0 len stays 0 and the result is false.
	 */
	public static boolean hasFreeSeat() {
		int len = 0;
		if (GameCanvas.stage >= 0 && GameCanvas.stage < 8) {
			len = 15;
		} else if (GameCanvas.stage >= 8 && GameCanvas.stage < 16) {
			len = 19;
		} else if (GameCanvas.stage >= 16) {
			len = 23;
		}
		for (int i = 0; i < len - 1; i += 2) {
			if (GameCanvas.instance.gridCells[i][2] == 0 && GameCanvas.instance.gridCells[i + 1][2] == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts the customer into its sitting pose. It clears any item value on its seat cell and
	 * records the position. It then sets shiftX/shiftY from a table per stage band and seat and
	 * picks sit action 13 or 11. It returns true only for kinds 1 to 8 with facing 0 to 3;
	 * otherwise callers stay in their state and call again next frame.
	 */
	private boolean setSeatPose() {
		updateOppositeSeat();
		pendingState = 0;
		bodyBubble.faceSprite.frame = 0;
		orderBubble.faceSprite.frame = 0;
		sprite.loops = 0;
		slipped = false;
		// Removes an item the hero placed on the seat, or the zone value written in state 1.
		if (GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][GameCanvas.instance.gridCells[seatIndex][1] * GameCanvas.tileMap.cols
				+ GameCanvas.instance.gridCells[seatIndex][0]] != 0) {
			GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][GameCanvas.instance.gridCells[seatIndex][1] * GameCanvas.tileMap.cols
					+ GameCanvas.instance.gridCells[seatIndex][0]] = 0;
		}
		showItem = false;
		savedY = posY;
		savedX = posX;
		System.out.println(new StringBuffer(String.valueOf(savedX)).append("-^-").append(savedY).toString());
		// Even seats mostly get shiftX 2 (1 for a few) and odd seats -4 or -5. shiftY is 2 for one
		// row of a table and -13 for the other. Example: stage 3, seat 5 gives shiftX -4 and
		// shiftY -13.
		switch (GameCanvas.stage) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			if (seatIndex == 0) {
				shiftX = 2;
				shiftY = 2;
			} else if (seatIndex == 1) {
				shiftX = -4;
				shiftY = 2;
			} else if (seatIndex == 2) {
				shiftX = 2;
				shiftY = 2;
			} else if (seatIndex == 3) {
				shiftX = -4;
				shiftY = 2;
			} else if (seatIndex == 4) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 5) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 6) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 7) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 8) {
				shiftY = 2;
				shiftX = 2;
			} else if (seatIndex == 9) {
				shiftX = -5;
				shiftY = 2;
			} else if (seatIndex == 10) {
				shiftX = 2;
				shiftY = 2;
			} else if (seatIndex == 11) {
				shiftY = 2;
				shiftX = -4;
			} else if (seatIndex == 12) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 13) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 14) {
				shiftY = -13;
				shiftX = 1;
			} else if (seatIndex == 15) {
				shiftY = -13;
				shiftX = -4;
			}
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			if (seatIndex == 0) {
				shiftX = 2;
				shiftY = 2;
			} else if (seatIndex == 1) {
				shiftX = -4;
				shiftY = 2;
			} else if (seatIndex == 2) {
				shiftX = 2;
				shiftY = 2;
			} else if (seatIndex == 3) {
				shiftX = -4;
				shiftY = 2;
			} else if (seatIndex == 4) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 5) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 6) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 7) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 8) {
				shiftY = 2;
				shiftX = 2;
			} else if (seatIndex == 9) {
				shiftX = -5;
				shiftY = 2;
			} else if (seatIndex == 10) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 11) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 12) {
				shiftY = 2;
				shiftX = 2;
			} else if (seatIndex == 13) {
				shiftX = -5;
				shiftY = 2;
			} else if (seatIndex == 14) {
				shiftX = 2;
				shiftY = 2;
			} else if (seatIndex == 15) {
				shiftY = 2;
				shiftX = -4;
			} else if (seatIndex == 16) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 17) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 18) {
				shiftY = -13;
				shiftX = 1;
			} else if (seatIndex == 19) {
				shiftY = -13;
				shiftX = -4;
			}
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			if (seatIndex == 0) {
				shiftX = 2;
				shiftY = 2;
			} else if (seatIndex == 1) {
				shiftX = -4;
				shiftY = 2;
			} else if (seatIndex == 2) {
				shiftX = 4;
				shiftY = 2;
			} else if (seatIndex == 3) {
				shiftX = -4;
				shiftY = 2;
			} else if (seatIndex == 4) {
				shiftY = 2;
				shiftX = 2;
			} else if (seatIndex == 5) {
				shiftY = 2;
				shiftX = -4;
			} else if (seatIndex == 6) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 7) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 8) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 9) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 10) {
				shiftY = -13;
				shiftX = 2;
			} else if (seatIndex == 11) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 12) {
				shiftY = 2;
				shiftX = 2;
			} else if (seatIndex == 13) {
				shiftX = -5;
				shiftY = 2;
			} else if (seatIndex == 14) {
				shiftX = 2;
				shiftY = 2;
			} else if (seatIndex == 15) {
				shiftY = 2;
				shiftX = -4;
			} else if (seatIndex == 16) {
				shiftY = 2;
				shiftX = 2;
			} else if (seatIndex == 17) {
				shiftY = 2;
				shiftX = -4;
			} else if (seatIndex == 18) {
				shiftY = -13;
				shiftX = 1;
			} else if (seatIndex == 19) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 20) {
				shiftY = -13;
				shiftX = 1;
			} else if (seatIndex == 21) {
				shiftY = -13;
				shiftX = -4;
			} else if (seatIndex == 22) {
				shiftY = -13;
				shiftX = 1;
			} else if (seatIndex == 23) {
				shiftY = -13;
				shiftX = -4;
			}
			break;
		default:
			break;
		}
		switch (kind) {
		case 1:
		case 2:
		case 3:
		case 4:
			// Arriving vertically (facing 0 or 1), the seat's parity decides: even seats sit with
			// 13, odd seats with 11. Arriving while moving left (facing 2) uses 11, and while
			// moving right (facing 3) uses 13.
			switch (facing) {
			case 0:
				if (seatIndex % 2 == 0) {
					sprite.setAction(13);
				} else {
					sprite.setAction(11);
				}
				return true;
			case 1:
				if (seatIndex % 2 == 0) {
					sprite.setAction(13);
				} else {
					sprite.setAction(11);
				}
				return true;
			case 2:
				sprite.setAction(11);
				return true;
			case 3:
				sprite.setAction(13);
				return true;
			default:
				return false;
			}
		case 5:
		case 6:
		case 7:
		case 8:
			switch (facing) {
			case 0:
				if (seatIndex % 2 == 0) {
					sprite.setAction(13);
				} else {
					sprite.setAction(11);
				}
				return true;
			case 1:
				if (seatIndex % 2 == 0) {
					sprite.setAction(13);
				} else {
					sprite.setAction(11);
				}
				return true;
			case 2:
				sprite.setAction(11);
				return true;
			case 3:
				sprite.setAction(13);
				return true;
			default:
				return false;
			}
		default:
			break;
		}
		return false;
	}

	/**
	 * One step of a customer's behaviour per call. It runs only inside the shop area and does
	 * nothing for kind 9. It first checks for a slip on the peel, then runs the current state,
	 * then checks for a slip again so a move made in this call is caught at once. The state
	 * machine runs only for mode 0.
	 */
	public final void update() {
		if (posX / 16 >= 2 && posY / 16 >= startTileY) {
			if (kind == 9) {
				return;
			}
			// A slip adds 5 * scoreRate to the stage score, moves the peel off the map (peelX
			// -10), breaks one heart, saves the state to return to and plays the fall (state 20).
			// It is not checked while choosing a seat (phase 1) or during the reaction states 19
			// to 23. The same block appears in states 36 and 40 and after the switch.
			if (phase != 1 && hitsPeel() && state != 19 && state != 22 && state != 20 && state != 21 && state != 23) {
				GameCanvas.instance.stageScores[GameCanvas.stage] += 5 * ShopScreen.scoreRate;
				GameCanvas.instance.peelX = -10;
				itemsTaken = 1;
				itemsLeft -= itemsTaken;
				System.out.println(new StringBuffer(" \u8e29\u5230\u9999\u8549\u76ae____").append(itemsLeft).toString());
				// A slip at the desk restarts the sprite's frame.
				if (state == 36) {
					sprite.frame = 0;
				}
				// For customerType 2 a repeat slip is counted and its turn animation saved, which
				// state 2 uses to resume.
				if (customerType == 2 && slipped) {
					visitCount++;
					savedAnim = sprite.action;
				}
				subX = 0;
				subY = 0;
				savedState = state;
				bodyBubble.visible = false;
				showItem = false;
				slipped = true;
				setState(20);
				System.out.println(new StringBuffer(String.valueOf(state)).append("==m_aiState==").append(phase)
						.append(" ").toString());
				return;
			}
			if (posX < 0) {
				System.out.println("\u5c4f\u5e55\u51fa\u4e86____________________________________");
			}
			switch (mode) {
			case 0:
				switch (state) {
				// The order face depends on the zone: 23 for zone 2, 22 for zone 3, 0 for zone 14;
				// zone 0 shows none.
				case 0: {
					switch (zone) {
					case 2:
						orderBubble.visible = true;
						orderBubble.setFace(23);
						break;
					case 3:
						orderBubble.visible = true;
						orderBubble.setFace(22);
						break;
					case 14:
						orderBubble.visible = true;
						orderBubble.setFace(0);
						break;
					default:
						break;
					}
					boolean advance;
					switch (phase) {
					// Phase 0 walks to the start tile. In pair mode only the first to arrive
					// (pickCount 0) moves on; the partner keeps waiting here until the first one
					// resets pickCount.
					case 0:
						setWaitTile(startTileX, startTileY);
						if (!slipped && walkToward(targetTileX, targetTileY)) {
							sprite.setAction(0);
							if (GameCanvas.instance.spawnPair > 0) {
								if (pickCount == 0) {
									pickCount++;
									phase++;
								}
								advance = false;
								break;
							}
							phase++;
						}
						advance = false;
						break;
					case 1:
						sprite.setAction(0);
						if (GameCanvas.instance.spawnPair > 0) {
							// First of a pair: it waits about two seconds, then findSeat picks a
							// seat and records it in seatsTaken.
							if (seatsTaken[seatSlot] <= -1 && pickCount == 1) {
								if (timeUp(2)) {
									waitTicks = 0;
									pickCount = 0;
									findSeat();
									System.out.println(new StringBuffer(String.valueOf(seatIndex))
											.append(" -\u7b2c\u4e00\u4e2aNPC\u5bfb\u627e\u7684\u6905\u5b50\u5750\u6807\u5e8f\u53f7- ")
											.append(seatsTaken[seatSlot]).toString());
									phase++;
								}
							} else if (seatsTaken[seatSlot] <= -1) {
								if (timeUp(2)) {
									pickCount = 0;
									findSeat();
									phase++;
								}
							} else {
								// Partner: it takes the side neighbour of the recorded seat (seat
								// 2 recorded gives seat 3), then clears the record for the next
								// pair.
								int side;
								if (seatsTaken[seatSlot] % 2 == 0) {
									side = -1;
								} else {
									side = 1;
								}
								if (pairSeatA != -1) {
									pairSeatA = -1;
								}
								setTile(GameCanvas.instance.gridCells[seatsTaken[seatSlot] - side][0],
										GameCanvas.instance.gridCells[seatsTaken[seatSlot] - side][1]);
								if (timeUp(2)) {
									pairSeatA = -1;
									seatIndex = seatsTaken[seatSlot] - side;
									seatsTaken[seatSlot] = -1;
									System.out.println(new StringBuffer(String.valueOf(seatIndex))
											.append(" -\u7b2c\u4e8c\u4e2aNPC\u5bfb\u627e\u7684\u6905\u5b50\u5750\u6807\u5e8f\u53f7- ")
											.append(seatsTaken[seatSlot]).append("--").append(seatSlot).toString());
									phase++;
								}
							}
						} else if (timeUp(2)) {
							pickCount = 0;
							findSeat();
							phase++;
						}
						// Keeps the target in pixels. This also makes savedX positive for any
						// target column above 0, which states 4 and 19 read as the seats still
						// being marked taken.
						savedX = targetTileX << 4;
						savedY = targetTileY << 4;
						advance = false;
						break;
					case 2:
						// A target that still lies before seat 0's cell means no seat has been set
						// yet.
						if (targetTileY < GameCanvas.instance.gridCells[0][1] || targetTileX < GameCanvas.instance.gridCells[0][0]) {
							findSeat();
						}
						pickCount = 0;
						if (!slipped && walkToward(targetTileX, targetTileY)) {
							phase++;
						}
						advance = false;
						break;
					// Phase 3 sits the customer down. The speech image goes right of the sprite
					// for action 13 and 5 px left otherwise. The order bubble is drawn above the
					// body, and only customerType 3 and 5 shift it a further 10 or 16 px. Example:
					// posX 64, shiftX 2, sprite width 20 and customerType 1 give drawX = 64 + 2 +
					// 10 + 3 = 79.
					case 3:
						if (setSeatPose()) {
							int offset;
							if (sprite.action == 13) {
								speechBubble.drawX = posX + 2 + sprite.getWidth();
								speechBubble.drawY = posY + 3 + shiftY;
								offset = 10;
							} else {
								offset = 16;
								speechBubble.drawX = posX - 5;
								speechBubble.drawY = posY + 3 + shiftY;
							}
							showSpeech = true;
							seated = true;
							orderBubble.visible = false;
							showItem = false;
							slipped = false;
							if (customerType != 3 && customerType != 5) {
								offset = 0;
							}
							orderBubble.drawX = subX + posX + shiftX + sprite.getWidth() / 2 + 3 + offset;
							orderBubble.drawY = subY + posY + shiftY - sprite.getHeight() + 16;
							lastTileX = targetTileX;
							lastTileY = targetTileY;
							phase++;
							advance = true;
							break;
						}
						advance = false;
						break;
					default:
						advance = true;
						break;
					}
					// Only sitting down (phase 3 or later) ends state 0.
					if (advance) {
						state++;
					}
					break;
				}
				case 1:
					// After limit loops the order becomes visible: the seat cell in the item layer
					// receives zone, which the hero's tile probes then find, and the pop is shown.
					if (sprite.hasLooped(GameCanvas.instance.limit)) {
						sprite.loops = 0;
						showItem = true;
						updateOppositeSeat();
						GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][GameCanvas.instance.gridCells[seatIndex][1]
								* GameCanvas.tileMap.cols + GameCanvas.instance.gridCells[seatIndex][0]] = zone;
						System.out.println(new StringBuffer(String.valueOf(GameCanvas.tileMap.layers[GameCanvas.tileMap
								.itemLayer()][GameCanvas.instance.gridCells[seatIndex][1] * GameCanvas.tileMap.cols
								+ GameCanvas.instance.gridCells[seatIndex][0]]))
								.append("-\u5750\u4e0b\u6905\u5b50\u6539\u53d8\u5730\u56fe\u7684ID-")
								.append(GameCanvas.instance.gridCells[seatIndex][1]).append(" --Y\u5750\u6807--")
								.append(GameCanvas.instance.gridCells[seatIndex][0]).append("--X\u5750\u6807--").toString());
						if (customerType == 3 || customerType == 5) {
							// customerType 3 and 5 start their body bubble 3 ticks earlier.
							bodyBubble.timer = bodyBubble.timer - 3;
						}
						state++;
						subX = 0;
						subY = 0;
					}
					break;
				case 2:
					// What the customer does once the order shows, by customerType.
					switch (customerType) {
					case 0:
						seated = false;
						// Type 0 waits five loops and leaves.
						if (sprite.hasLooped(5)) {
							setState(4);
						}
						break;
					case 1:
						seated = false;
						shiftY = 0;
						shiftX = 0;
						// Type 1 walks to the desk. If the hero has set tissueStage 1, arriving
						// there turns into reaction 5 and tissue stage 2.
						if (!served) {
							setTargetTile(deskTileX, deskTileY);
							bodyBubble.faceSprite.setAction(1);
							if (reaction != -1) {
								bodyBubble.visible = true;
							}
							if (!slipped && walkToward(targetTileX, targetTileY)) {
								bodyBubble.visible = false;
								sprite.loops = 0;
								served = true;
								if (tissueStage == 1) {
									reaction = 5;
									tissueStage = 2;
								}
								setState(36);
								pendingState = 36;
							}
						}
						break;
					case 2:
						// Type 2 stands up beside the seat and sits down again. A seated action 11
						// or 13 moves it one tile sideways and plays 2 or 6. After 8 loops, or at
						// once after a slip, it moves back into the same pose and goes to state
						// 37. slipped is forced true here, which stops walkToward and makes
						// hitsPeel test a plain box.
						seated = false;
						slipped = true;
						shiftX = 0;
						shiftY = 0;
						if (visitCount > 0) {
							sprite.action = savedAnim;
						}
						switch (sprite.action) {
						case 2:
							if (!sprite.hasLooped(8) && visitCount <= 0) {
								break;
							}
							bodyBubble.visible = false;
							facing = 2;
							posX -= 16;
							sprite.setAction(11);
							if (interact) {
								cancelCall();
							}
							setState(37);
							break;
						case 6:
							if (!sprite.hasLooped(8) && visitCount <= 0) {
								break;
							}
							bodyBubble.visible = false;
							facing = 3;
							posX += 16;
							sprite.setAction(13);
							if (interact) {
								cancelCall();
							}
							setState(37);
							break;
						case 11:
							facing = 3;
							posX += 16;
							sprite.setAction(2);
							bodyBubble.setFace(3);
							bodyBubble.visible = true;
							break;
						case 13:
							facing = 2;
							posX -= 16;
							sprite.setAction(6);
							bodyBubble.setFace(3);
							bodyBubble.visible = true;
							break;
						default:
							break;
						}
						break;
					case 3:
						// Type 3 waits 10 loops, then clears its seat cell and goes to state 38.
						bodyBubble.setFace(2);
						bodyBubble.visible = true;
						if (sprite.hasLooped(10)) {
							bodyBubble.visible = false;
							sprite.loops = 0;
							inspected = true;
							showItem = false;
							if (interact) {
								cancelCall();
							}
							setState(38);
							if (GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][GameCanvas.instance.gridCells[seatIndex][1]
									* GameCanvas.tileMap.cols + GameCanvas.instance.gridCells[seatIndex][0]] != 0) {
								GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][GameCanvas.instance.gridCells[seatIndex][1]
										* GameCanvas.tileMap.cols + GameCanvas.instance.gridCells[seatIndex][0]] = 0;
							}
						}
						break;
					case 4:
						// Type 4 walks to the tile above the counter; with kitchenStage 1 it gets
						// reaction 13 there.
						seated = false;
						shiftY = 0;
						shiftX = 0;
						setTargetTile(counterTileX, counterTileY - 1);
						bodyBubble.setFace(4);
						bodyBubble.visible = true;
						if (!slipped && walkToward(targetTileX, targetTileY)) {
							bodyBubble.visible = false;
							sprite.setAction(2);
							if (kitchenStage == 1) {
								kitchenStage = 2;
								reaction = 13;
							}
							setState(40);
							pendingState = 40;
						}
						break;
					case 5:
						// Type 5 waits timeout loops. In the stage 2 tutorial at step 2 it also
						// ends the step and sets limit to 30.
						bodyBubble.setFace(5);
						bodyBubble.visible = true;
						if (sprite.hasLooped(GameCanvas.instance.timeout)) {
							bodyBubble.visible = false;
							sprite.loops = 0;
							inspected = true;
							if (interact) {
								cancelCall();
							}
							setState(38);
						}
						if (GameCanvas.stage == 2 && GameCanvas.instance.tutorialStep == 2) {
							GameCanvas.instance.tutorialStep = -1;
							GameCanvas.state = 16;
							GameCanvas.instance.limit = 30;
						}
						break;
					default:
						break;
					}
					break;
				case 3:
					// Five loops, then the customer leaves.
					if (sprite.hasLooped(5)) {
						sprite.loops = 0;
						state++;
					}
					break;
				case 4: {
					// Walking out hides the speech image and the order and clears the seat cell.
					// It frees the seat and its opposite once, then follows a PathFinder path to
					// the exit tile.
					showSpeech = false;
					seated = false;
					orderBubble.visible = false;
					showItem = false;
					setWaitTile(exitTileX, exitTileY);
					updateOppositeSeat();
					GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][GameCanvas.instance.gridCells[seatIndex][1]
							* GameCanvas.tileMap.cols + GameCanvas.instance.gridCells[seatIndex][0]] = 0;
					if (savedX > 0) {
						GameCanvas.instance.gridCells[oppositeSeat][2] = 0;
						GameCanvas.instance.gridCells[seatIndex][2] = 0;
						savedX = -1;
					}
					// The path is computed once, from the current tile to the exit, and release is
					// called right after the path is copied.
					if (pathFinder == null) {
						pathFinder = new PathFinder(GameCanvas.tileMap);
						pathFinder.findPath(posX / 16, posY / 16, targetTileX, targetTileY);
						pathNodes = pathFinder.path;
						pathFinder.release();
					}
					if (!slipped) {
						int targetX = targetTileX;
						int targetY = targetTileY;
						boolean arrived;
						if (pathNodes == null) {
							arrived = true;
						} else {
							// Moves along one axis at a time, walkSpeed px per frame: sideways
							// only while subY is 0, and up or down only while subX is 0. When the
							// offset reaches a full tile, the position snaps to the node and
							// pathStep moves on, so at walkSpeed 4 each tile takes 4 frames.
							if (kind != 11 && kind != 10) {
								shiftX = 0;
								shiftY = 0;
								if (pathNodes[pathStep][0] - posX / 16 > 0 && subY == 0) {
									facing = 3;
									updateWalkAnim();
									subX += walkSpeed;
									if (subX >= GameCanvas.tileMap.tileWidth) {
										subX = 0;
										posX = pathNodes[pathStep][0] << 4;
										pathStep++;
									}
								} else if (pathNodes[pathStep][0] - posX / 16 < 0 && subY == 0) {
									facing = 2;
									updateWalkAnim();
									subX -= walkSpeed;
									if (Math.abs(subX) >= GameCanvas.tileMap.tileWidth) {
										subX = 0;
										posX = pathNodes[pathStep][0] << 4;
										pathStep++;
									}
								} else if (pathNodes[pathStep][1] - posY / 16 > 0 && subX == 0) {
									facing = 1;
									updateWalkAnim();
									subY += walkSpeed;
									if (Math.abs(subY) >= GameCanvas.tileMap.tileHeight) {
										posY = pathNodes[pathStep][1] << 4;
										subY = 0;
										pathStep++;
									}
								} else if (pathNodes[pathStep][1] - posY / 16 < 0 && subX == 0) {
									facing = 0;
									updateWalkAnim();
									subY -= walkSpeed;
									if (Math.abs(subY) >= GameCanvas.tileMap.tileHeight) {
										posY = pathNodes[pathStep][1] << 4;
										subY = 0;
										pathStep++;
									}
								}
							} else if (kind == 11) {
								// Kind 11 also scrolls the map horizontally while canScrollFor
								// allows it.
								if (pathNodes[pathStep][0] - posX / 16 > 0 && subY == 0) {
									facing = 3;
									updateWalkAnim();
									if (canScrollFor(3, sprite)) {
										GameCanvas.tileMap.scrollX -= walkSpeed;
										subX += walkSpeed;
										if (subX >= GameCanvas.tileMap.tileWidth) {
											subX = 0;
											posX = pathNodes[pathStep][0] << 4;
											pathStep++;
										}
									} else {
										subX += walkSpeed;
										if (subX >= GameCanvas.tileMap.tileWidth) {
											subX = 0;
											posX = pathNodes[pathStep][0] << 4;
											pathStep++;
										}
									}
								} else if (pathNodes[pathStep][0] - posX / 16 < 0 && subY == 0) {
									facing = 2;
									updateWalkAnim();
									if (canScrollFor(2, sprite)) {
										GameCanvas.tileMap.scrollX += walkSpeed;
										subX -= walkSpeed;
										if (Math.abs(subX) >= GameCanvas.tileMap.tileWidth) {
											subX = 0;
											posX = pathNodes[pathStep][0] << 4;
											pathStep++;
										}
									} else {
										subX -= walkSpeed;
										if (Math.abs(subX) >= GameCanvas.tileMap.tileWidth) {
											subX = 0;
											posX = pathNodes[pathStep][0] << 4;
											pathStep++;
										}
									}
								} else if (pathNodes[pathStep][1] - posY / 16 > 0 && subX == 0) {
									facing = 1;
									updateWalkAnim();
									subY += walkSpeed;
									if (Math.abs(subY) >= GameCanvas.tileMap.tileHeight) {
										posY = pathNodes[pathStep][1] << 4;
										subY = 0;
										pathStep++;
									}
								} else if (pathNodes[pathStep][1] - posY / 16 < 0 && subX == 0) {
									facing = 0;
									updateWalkAnim();
									subY -= walkSpeed;
									if (Math.abs(subY) >= GameCanvas.tileMap.tileHeight) {
										posY = pathNodes[pathStep][1] << 4;
										subY = 0;
										pathStep++;
									}
								}
							} else if (kind == 10) {
								if (pathNodes[pathStep][0] - posX / 16 > 0 && subY == 0) {
									facing = 3;
									updateWalkAnim();
									subX += walkSpeed;
									if (subX >= GameCanvas.tileMap.tileWidth) {
										subX = 0;
										posX = pathNodes[pathStep][0] << 4;
										pathStep++;
									}
								} else if (pathNodes[pathStep][0] - posX / 16 < 0 && subY == 0) {
									facing = 2;
									updateWalkAnim();
									subX -= walkSpeed;
									if (Math.abs(subX) >= GameCanvas.tileMap.tileWidth) {
										subX = 0;
										posX = pathNodes[pathStep][0] << 4;
										pathStep++;
									}
								} else if (pathNodes[pathStep][1] - posY / 16 > 0 && subX == 0) {
									facing = 1;
									updateWalkAnim();
									subY += walkSpeed;
									if (Math.abs(subY) >= GameCanvas.tileMap.tileHeight) {
										posY = pathNodes[pathStep][1] << 4;
										subY = 0;
										pathStep++;
									}
								} else if (pathNodes[pathStep][1] - posY / 16 < 0 && subX == 0) {
									facing = 0;
									updateWalkAnim();
									subY -= walkSpeed;
									if (Math.abs(subY) >= GameCanvas.tileMap.tileHeight) {
										posY = pathNodes[pathStep][1] << 4;
										subY = 0;
										pathStep++;
									}
								}
							}
							sprite.nextFrame();
							// Arrival means standing on the exit tile; a null path counts as
							// arrived at once.
							arrived = posX / 16 == targetX && posY / 16 == targetY;
						}
						if (arrived) {
							for (int i = 0; i < 16; i++) {
								System.out.println(new StringBuffer("\u6905\u5b50ID????")
										.append(GameCanvas.instance.gridCells[i][2]).append("----").append(i).toString());
							}
							pathFinder = null;
							// Leaving lowers the count of spawned customers, never below 0.
							if (GameCanvas.instance.spawnedCount > 0) {
								GameCanvas.instance.spawnedCount--;
							}
							// Removes this object from actors, so code that loops over actors must
							// allow the list to shrink during update.
							GameCanvas.instance.actors.removeElement(this);
							// In the tutorials, a customer leaving at stage 0 step 1, stage 1 step
							// 5 or stage 2 step 3 switches the game to state 16.
							if (GameCanvas.stage == 0) {
								if (GameCanvas.instance.tutorialStep == 1) {
									GameCanvas.state = 16;
								}
							} else if (GameCanvas.stage == 1) {
								if (GameCanvas.instance.tutorialStep == 5) {
									GameCanvas.state = 16;
								}
							} else if (GameCanvas.stage == 2 && GameCanvas.instance.tutorialStep == 3) {
								GameCanvas.state = 16;
							}
							// On level 22, leaving with items left lowers lives.
							if (itemsLeft > 0 && GameCanvas.stage == 22) {
								GameCanvas.instance.lives--;
							}
						}
					}
					break;
				}
				case 19:
					// Runs after a reaction has finished. With no hearts left, the customer frees
					// its seats and leaves (state 4).
					GameCanvas.instance.updateStage();
					if (itemsLeft <= 0) {
						if (savedX > 0) {
							GameCanvas.instance.gridCells[oppositeSeat][2] = 0;
							GameCanvas.instance.gridCells[seatIndex][2] = 0;
							savedX = -1;
						} else {
							if (savedX > 0) {
								GameCanvas.instance.gridCells[oppositeSeat][2] = 0;
								GameCanvas.instance.gridCells[seatIndex][2] = 0;
								savedX = -1;
							} else if (pairSeatA != -1 && pairSeatA != -2 && pairSeatA != 100 && pairReleaseState == 0) {
								GameCanvas.instance.gridCells[pairSeatA][2] = 0;
								GameCanvas.instance.gridCells[pairSeatB][2] = 0;
								pairReleaseState = -1;
							}
							// When nothing was freed, the shared pair slots are set to -2, which
							// findSeat reads as an instruction not to reserve neighbours.
							if (pairReleaseState == 0) {
								pairSeatA = -2;
								pairSeatB = -2;
								pairReleaseState = -1;
							}
						}
						for (int i = 0; i < 16; i++) {
							System.out.println(new StringBuffer("\u6905\u5b50ID%%%").append(GameCanvas.instance.gridCells[i][2])
									.append("----").append(i).toString());
						}
						slipped = false;
						setState(4);
						return;
					}
					// With hearts left, a customer back from the desk or counter walks to its seat
					// (state 33), a slipped one returns to its saved state, and any other sits
					// again (state 34).
					if (pendingState != 36 && pendingState != 40) {
						if (slipped) {
							if (itemsLeft > 0) {
								bodyBubble.visible = true;
								state = savedState;
								slipped = false;
								showItem = true;
							}
						} else {
							setState(34);
						}
					} else {
						pendingState = 0;
						setState(33);
					}
					sprite.nextFrame();
					bodyBubble.visible = false;
					showItem = false;
					break;
				case 20:
					// Fall animation for the facing direction: 10 up, 9 down, 8 left, 14 right. On
					// its last frame the hearts break (state 22). setAnim keeps the frame, so the
					// fall counts on from the 0 that setState left.
					switch (facing) {
					case 0:
						setAnim(10);
						if (sprite.frame >= sprite.frameCount() - 1) {
							sprite.frame = 0;
							setState(22);
						}
						sprite.nextFrame();
						break;
					case 1:
						setAnim(9);
						if (sprite.frame >= sprite.frameCount() - 1) {
							sprite.frame = 0;
							setState(22);
						}
						sprite.nextFrame();
						break;
					case 2:
						setAnim(8);
						if (sprite.frame >= sprite.frameCount() - 1) {
							sprite.frame = 0;
							setState(22);
						}
						sprite.nextFrame();
						break;
					case 3:
						setAnim(14);
						if (sprite.frame >= sprite.frameCount() - 1) {
							sprite.frame = 0;
							setState(22);
						}
						sprite.nextFrame();
						break;
					default:
						break;
					}
					break;
				case 21:
					// After 5 loops the reaction ends, reactionCount grows, and state 22 removes the
					// hearts.
					if (sprite.hasLooped(5)) {
						served = false;
						bodyBubble.reset();
						reactionCount++;
						setState(22);
						sprite.nextFrame();
						bodyBubble.visible = false;
					}
					break;
				case 22: {
					int lostItems = 0;
					// Counts hearts already lost. When every heart is lost, one more success is
					// counted and the reaction ends. Otherwise the last itemsTaken hearts that are
					// still whole play their break animation.
					if (itemSprites.size() > 0) {
						for (int i = 0; i < itemSprites.size(); i++) {
							if (((AnimatedSprite) itemSprites.elementAt(i)).action == 1) {
								lostItems++;
							}
						}
						// A single remaining heart is always taken as one.
						if (itemsLeft <= 1 && itemsLeft != 0) {
							itemsTaken = 1;
						}
						if (lostItems >= itemSprites.size()) {
							successCount++;
							bonusCounter++;
							// Every second lost heart raises the stage count and adds count * 10
							// to the score: stageCounts 2 becomes 3 and adds 30.
							if (bonusCounter == 2) {
								bonusCounter = 0;
								GameCanvas.instance.stageCounts[GameCanvas.stage]++;
								GameCanvas.instance.stageScores[GameCanvas.stage] += GameCanvas.instance.stageCounts[GameCanvas.stage] * 10;
							}
							// The first lost heart resets the bonus step and each later one raises
							// it; both reset the combo hold timer.
							if (successCount >= 2) {
								GameCanvas.bonusStep++;
								GameCanvas.instance.comboHoldTicks = 0;
							}
							if (successCount == 1) {
								GameCanvas.bonusStep = 0;
								GameCanvas.instance.comboHoldTicks = 0;
							}
							setState(23);
						} else {
							for (int i = 0; i < itemsTaken; i++) {
								// Hearts break from the end of the row, skipping lost ones: with 3
								// hearts, 1 lost and i = 0, this picks index 1.
								AnimatedSprite heart = (AnimatedSprite) itemSprites.elementAt(itemSprites.size() - 1 - i - lostItems);
								// The heart counts as lost when its animation reaches the last
								// frame; until then it advances one frame per call.
								if (heart.frame >= heart.frameCount() - 1) {
									successCount++;
									bonusCounter++;
									if (bonusCounter == 2) {
										bonusCounter = 0;
										GameCanvas.instance.stageCounts[GameCanvas.stage]++;
										GameCanvas.instance.stageScores[GameCanvas.stage] += GameCanvas.instance.stageCounts[GameCanvas.stage] * 10;
									}
									if (successCount >= 2) {
										GameCanvas.bonusStep++;
										GameCanvas.instance.comboHoldTicks = 0;
									}
									if (successCount == 1) {
										GameCanvas.bonusStep = 0;
										GameCanvas.instance.comboHoldTicks = 0;
									}
									setState(23);
									heart.frame = 0;
									heart.setAction(1);
									if (itemsTaken > 0) {
										itemsTaken--;
									}
								} else {
									heart.nextFrame();
								}
							}
						}
					}
					break;
				}
				case 23:
					// Shows the happy face and animation 12 for two loops, then goes back to state
					// 19.
					bodyBubble.setFace(16);
					bodyBubble.visible = true;
					setAnim(12);
					reaction = 0;
					sprite.nextFrame();
					if (sprite.hasLooped(2)) {
						bodyBubble.faceSprite.frame = 0;
						orderBubble.faceSprite.frame = 0;
						if (GameCanvas.stage == 7) {
							// Level 7 adds 1000 / frameDelayMs * clockPauseSeconds clock-freeze ticks.
							// For example, frameDelayMs 50 and clockPauseSeconds 2 add 40.
							GameCanvas.clockPauseTicks += 1000 / GameCanvas.frameDelayMs * GameCanvas.clockPauseSeconds;
						}
						setState(19);
					}
					break;
				case 33:
					// Walks back to the saved seat position (savedX / 16, savedY / 16), then sits
					// (state 34).
					setTile(savedX / 16, savedY / 16);
					slipped = false;
					if (!slipped && walkToward(targetTileX, targetTileY)) {
						setState(34);
					}
					sprite.nextFrame();
					break;
				case 34:
					// On stage 7 the tissue errand is dropped. Otherwise a finished tissue or
					// kitchen errand moves to stage 3.
					if (GameCanvas.stage == 7 && tissueStage != 0) {
						tissueStage = 0;
					}
					if (tissueStage == 2) {
						tissueStage = 3;
					} else if (kitchenStage == 2) {
						kitchenStage = 3;
					}
					if (setSeatPose()) {
						slipped = false;
						if (interact) {
							cancelCall();
						}
						setState(35);
					}
					break;
				case 35:
					// Ten loops in the seat, then the customer leaves.
					if (sprite.hasLooped(10)) {
						setState(4);
					}
					break;
				case 36:
					// At the desk. Reaction 13 or 5 is applied here. Otherwise the customer waits
					// deskWait * 2 loops, then walks back to lastTileX/Y and sits in state
					// 37. The peel test comes before the walk, so a slip in this frame skips the
					// step.
					if (reaction != 13 && reaction != 5) {
						// served doubles as the latch here. It is still true from the desk arrival
						// on the first pass, and clearing it below skips the wait on later frames.
						if (!sprite.hasLooped(GameCanvas.instance.deskWait << 1) && visitCount <= 0 && served) {
							break;
						}
						served = false;
						setTile(lastTileX, lastTileY);
						if (phase != 1 && hitsPeel() && state != 19 && state != 22 && state != 20 && state != 21
								&& state != 23) {
							GameCanvas.instance.stageScores[GameCanvas.stage] += 5 * ShopScreen.scoreRate;
							GameCanvas.instance.peelX = -10;
							itemsTaken = 1;
							itemsLeft -= itemsTaken;
							System.out.println(new StringBuffer(" \u8e29\u5230\u9999\u8549\u76ae____").append(itemsLeft)
									.toString());
							if (state == 36) {
								sprite.frame = 0;
							}
							if (customerType == 2 && slipped) {
								visitCount++;
								savedAnim = sprite.action;
							}
							subX = 0;
							subY = 0;
							savedState = state;
							bodyBubble.visible = false;
							showItem = false;
							slipped = true;
							setState(20);
							System.out.println(new StringBuffer(String.valueOf(state)).append("==m_aiState==")
									.append(phase).append(" ").toString());
							return;
						}
						if (!slipped && walkToward(targetTileX, targetTileY)) {
							setState(37);
						}
						break;
					}
					// At the desk reaction 13 scores. Reaction 5 breaks the heart, but
					// applyReaction returns false for it, so no score is added.
					if (applyReaction()) {
						GameCanvas.instance.stageScores[GameCanvas.stage] += GameCanvas.scoreGain * ShopScreen.scoreRate;
						sprite.loops = 0;
					}
					break;
				case 37:
					// Sitting back down after an errand; inspected then lets cancelCall end the
					// hero's call near this seat.
					if (setSeatPose()) {
						slipped = false;
						seated = true;
						showItem = false;
						inspected = true;
						setState(38);
					}
					break;
				case 38:
					// After two loops a pending reaction is applied once and then cleared; with
					// none pending, the customer leaves after five loops.
					if (sprite.hasLooped(2)) {
						if (applyReaction()) {
							GameCanvas.instance.stageScores[GameCanvas.stage] += GameCanvas.scoreGain * ShopScreen.scoreRate;
							reaction = 0;
							sprite.loops = 0;
							break;
						}
						if (sprite.hasLooped(5)) {
							setState(4);
						}
					}
					break;
				case 39:
					// Walks back to the remembered seat tile, then sits (state 37).
					served = false;
					setTile(lastTileX, lastTileY);
					if (!slipped && walkToward(targetTileX, targetTileY)) {
						setState(37);
					}
					break;
				case 40:
					// Works like state 36 for the counter, with leavingCounter as the latch.
					if (reaction != 13 && reaction != 5) {
						// leavingCounter latches once the wait is over, so later frames keep walking
						// without waiting again.
						if (!sprite.hasLooped(GameCanvas.instance.deskWait << 1) && visitCount <= 0 && !leavingCounter) {
							break;
						}
						served = false;
						leavingCounter = true;
						setTile(lastTileX, lastTileY);
						if (phase != 1 && hitsPeel() && state != 19 && state != 22 && state != 20 && state != 21
								&& state != 23) {
							GameCanvas.instance.stageScores[GameCanvas.stage] += 5 * ShopScreen.scoreRate;
							GameCanvas.instance.peelX = -10;
							itemsTaken = 1;
							itemsLeft -= itemsTaken;
							System.out.println(new StringBuffer(" \u8e29\u5230\u9999\u8549\u76ae____").append(itemsLeft)
									.toString());
							if (state == 36) {
								sprite.frame = 0;
							}
							if (customerType == 2 && slipped) {
								visitCount++;
								savedAnim = sprite.action;
							}
							subX = 0;
							subY = 0;
							savedState = state;
							bodyBubble.visible = false;
							showItem = false;
							slipped = true;
							setState(20);
							System.out.println(new StringBuffer(String.valueOf(state)).append("==m_aiState==")
									.append(phase).append(" ").toString());
							return;
						}
						if (!slipped && walkToward(targetTileX, targetTileY)) {
							setState(37);
						}
						break;
					}
					if (applyReaction()) {
						GameCanvas.instance.stageScores[GameCanvas.stage] += GameCanvas.scoreGain * ShopScreen.scoreRate;
						sprite.loops = 0;
					}
					break;
				default:
					break;
				}
				// Repeats the slip check after this call's step.
				if (phase != 1 && hitsPeel() && state != 19 && state != 22 && state != 20 && state != 21 && state != 23) {
					GameCanvas.instance.stageScores[GameCanvas.stage] += 5 * ShopScreen.scoreRate;
					GameCanvas.instance.peelX = -10;
					itemsTaken = 1;
					itemsLeft -= itemsTaken;
					System.out.println(new StringBuffer(" \u8e29\u5230\u9999\u8549\u76ae____").append(itemsLeft).toString());
					if (state == 36) {
						sprite.frame = 0;
					}
					if (customerType == 2 && slipped) {
						visitCount++;
						savedAnim = sprite.action;
					}
					subX = 0;
					subY = 0;
					savedState = state;
					bodyBubble.visible = false;
					showItem = false;
					slipped = true;
					setState(20);
					System.out.println(new StringBuffer(String.valueOf(state)).append("==m_aiState==").append(phase)
							.append(" ").toString());
				}
				break;
			default:
				break;
			}
			return;
		}
	}

	/**
	 * Hero input, ignored while a call is in progress (interact). The number keys 2, 4, 5, 6 and 8
	 * are each handled like the negative code next to it.
	 */
	public final void onKeyPressed(int key) {
		if (interact) {
			return;
		}
		switch (key) {
		case -5:
		case Canvas.KEY_NUM5:
			// Fire takes an item from the tile ahead; it does nothing on stage 22.
			if (GameCanvas.stage != 22) {
				pick: {
					if (GameCanvas.tileMap.itemLayer() != -1) {
						// Uses the same four probes as drawItemHint, except that tile3 uses column
						// posX / 16 and tile4 uses (posX + 4) / 16. The first usable value is
						// taken: tile1, else a positive tile2, else tile3 or tile4 from 1 to 19.
						int tile1 = GameCanvas.tileMap.tileAt((posX + 4) / 16 + offsetX, posY / 16 + offsetY,
								GameCanvas.tileMap.itemLayer());
						int tile2 = GameCanvas.tileMap.tileAt(posX / 16 + offsetX, posY / 16 + offsetY,
								GameCanvas.tileMap.itemLayer());
						int tile3 = GameCanvas.tileMap.tileAt(posX / 16 + offsetX, posY / 16 + (offsetY << 1),
								GameCanvas.tileMap.itemLayer());
						int tile4 = GameCanvas.tileMap.tileAt((posX + 4) / 16 + offsetX, posY / 16 + (offsetY << 1),
								GameCanvas.tileMap.itemLayer());
						if (tile1 <= 0) {
							if (tile2 > 0) {
								tile1 = tile2;
							} else if (tile3 > 0 && tile3 < 20) {
								tile1 = tile3;
							} else if (tile4 > 0 && tile4 < 20) {
								tile1 = tile4;
							}
						}
						int tileKind = tile1 >>> 24;
						int itemId = tile1 & 0xffffff;
						int match = 0;
						// On stage 2 with dialogState 2, only item 8 can be taken.
						if (GameCanvas.stage != 2 || GameCanvas.dialogState != 2 || itemId == 8) {
							if (tile1 > 0) {
								// itemsHeld is indexed by itemId. loadItemName receives the whole
								// tile value, which equals itemId when the top byte is 0.
								if (GameCanvas.instance.itemsHeld[itemId] == 0) {
									if (loadItemName(tile1)) {
										resetPickup();
										// Items 2, 3 and 14 are not taken from the tile itself; 2
										// and 3 are taken from a customer below. Picking 5 starts
										// the tissue errand instead of marking the item held.
										if (tile1 != 3 && tile1 != 2 && tile1 != 14) {
											itemType = tile1;
											if (itemType != 5) {
												GameCanvas.instance.itemsHeld[itemType] = 1;
											} else {
												tissueStage = 1;
											}
											pickupShown = true;
										}
										int index = 1;
										// Looks for the first customer (index 1 on) with
										// customerType 1, 2 or 3 whose order pop shows. Its saved
										// seat position must be within two rows of the hero and in
										// one of the two probed columns. While this actor's
										// slipped flag is set, customers not in state 2 or 36 are
										// skipped too.
										while (index < GameCanvas.instance.actors.size()) {
											Actor other = (Actor) GameCanvas.instance.actors.elementAt(index);
											if (other.customerType != 1 && other.customerType != 3
													&& other.customerType != 2
													|| other.state != 2 && other.state != 36 && slipped
													|| !other.showItem
													|| Math.abs(posY / 16 - other.savedY / 16) > 2
													|| (posX + 4) / 16 != other.savedX / 16 && posX / 16 != other.savedX / 16) {
												index++;
												continue;
											}
											itemType = tile1;
											if (itemType == 5) {
												tissueStage = 1;
												pickupShown = true;
											}
											// Facing up, the two rows above the hero are set in
											// both probe columns; facing down, the two rows below.
											// They get -3 for item 3 or -2 for item 2, and the
											// customer takes that reaction and loses its pop.
											// Other headings change nothing. Example: a hero on
											// tile row 8 facing up marks rows 6 and 7. The item
											// counts as held and gets one use.
											switch (heading) {
											case 0:
												if (itemType == 3) {
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 - 2)
															* GameCanvas.tileMap.cols + posX / 16] = -3;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 - 1)
															* GameCanvas.tileMap.cols + posX / 16] = -3;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 - 2)
															* GameCanvas.tileMap.cols + (posX + 4) / 16] = -3;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 - 1)
															* GameCanvas.tileMap.cols + (posX + 4) / 16] = -3;
													System.out.println(new StringBuffer("\u5411\u4e0a\u62fe\u53d6\u82a5\u672b\u6539\u53d8\u7684\u5750\u6807---")
															.append(posY / 16 - 1).append("   ").append(seatIndex)
															.append("===").append(oppositeSeat)
															.append(GameCanvas.instance.gridCells[seatIndex][1]).append("  ")
															.append(GameCanvas.instance.gridCells[seatIndex][0]).toString());
													other.reaction = -3;
													other.showItem = false;
													GameCanvas.instance.itemsHeld[itemType] = 1;
													pickupShown = true;
													GameCanvas.instance.condimentsHeld++;
													GameCanvas.instance.mustardUsesLeft = 1;
													break;
												}
												if (itemType == 2) {
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 - 2)
															* GameCanvas.tileMap.cols + posX / 16] = -2;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 - 1)
															* GameCanvas.tileMap.cols + posX / 16] = -2;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 - 2)
															* GameCanvas.tileMap.cols + (posX + 4) / 16] = -2;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 - 1)
															* GameCanvas.tileMap.cols + (posX + 4) / 16] = -2;
													System.out.println(new StringBuffer("\u5411\u4e0a\u62fe\u53d6\u8fa3\u9171\u6539\u53d8\u7684\u5750\u6807---")
															.append(posY / 16 - 1).append("   ").append(seatIndex)
															.append("===").append(oppositeSeat)
															.append(GameCanvas.instance.gridCells[seatIndex][1]).append("  ")
															.append(GameCanvas.instance.gridCells[seatIndex][0]).toString());
													other.reaction = -2;
													other.showItem = false;
													GameCanvas.instance.itemsHeld[itemType] = 1;
													pickupShown = true;
													System.out.println(new StringBuffer(String.valueOf(posY / 16))
															.append("u").toString());
													GameCanvas.instance.condimentsHeld++;
													GameCanvas.instance.chiliUsesLeft = 1;
												}
												break;
											case 1:
												if (itemType == 3) {
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 + 1)
															* GameCanvas.tileMap.cols + posX / 16] = -3;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 + 2)
															* GameCanvas.tileMap.cols + posX / 16] = -3;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 + 2)
															* GameCanvas.tileMap.cols + (posX + 4) / 16] = -3;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 + 1)
															* GameCanvas.tileMap.cols + (posX + 4) / 16] = -3;
													System.out.println(new StringBuffer("\u5411\u4e0b\u62fe\u53d6\u82a5\u672b\u6539\u53d8\u7684\u5750\u6807---")
															.append(posY / 16 + 1).append("   ").append(seatIndex)
															.append("===").append(oppositeSeat).append("  ")
															.append(GameCanvas.instance.gridCells[seatIndex][1]).append("  ")
															.append(GameCanvas.instance.gridCells[seatIndex][0]).toString());
													other.reaction = -3;
													GameCanvas.instance.itemsHeld[itemType] = 1;
													pickupShown = true;
													other.showItem = false;
													GameCanvas.instance.condimentsHeld++;
													GameCanvas.instance.mustardUsesLeft = 1;
													break;
												}
												if (itemType == 2) {
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 + 1)
															* GameCanvas.tileMap.cols + posX / 16] = -2;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 + 2)
															* GameCanvas.tileMap.cols + posX / 16] = -2;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 + 2)
															* GameCanvas.tileMap.cols + (posX + 4) / 16] = -2;
													GameCanvas.tileMap.layers[GameCanvas.tileMap.itemLayer()][(posY / 16 + 1)
															* GameCanvas.tileMap.cols + (posX + 4) / 16] = -2;
													System.out.println(new StringBuffer("\u5411\u4e0b\u62fe\u53d6\u8fa3\u9171\u6539\u53d8\u7684\u5750\u6807---")
															.append(posY / 16 + 1).append("   ").append(seatIndex)
															.append("===").append(oppositeSeat).append("  ")
															.append(GameCanvas.instance.gridCells[seatIndex][1]).append("  ")
															.append(GameCanvas.instance.gridCells[seatIndex][0]).toString());
													other.reaction = -2;
													GameCanvas.instance.itemsHeld[itemType] = 1;
													pickupShown = true;
													GameCanvas.instance.condimentsHeld++;
													GameCanvas.instance.chiliUsesLeft = 1;
													other.showItem = false;
												}
												break;
											default:
												break;
											}
											break;
										}
									}
								} else {
									// The item is already held. Item 14 is ignored left of x 268.
									// Otherwise, in GameCanvas state 11 and before any pickup
									// animation, a dialog names the held item.
									if (itemId == 14 && posX < 268) {
										break pick;
									}
									if (animPhase == 0 && GameCanvas.state == 11) {
										GameCanvas.instance.showStoryDialog(new StringBuffer("\u8eab\u4e0a\u5df2\u7ecf\u6709")
												.append(GameCanvas.instance.itemNameTable[itemId][0]).append("\u4e86").toString());
									}
								}
							}
							// Second pass for kind 3 tiles and descriptions. It is skipped when
							// the hero stands at a peel that is neither held nor placed; the else
							// branch then picks up the peel.
							if (GameCanvas.instance.itemsHeld[7] != 0 || GameCanvas.instance.peelPlaced || !isNearPeel()) {
								// Unlike drawItemHint, this scan starts at entry 1 of browIdItems.
								for (int i = 1; i < GameCanvas.instance.menuScreen.browIdItems.length; i++) {
									if (itemId == parseInt(GameCanvas.instance.menuScreen.browIdItems[i])) {
										match = 1;
										break;
									}
									match = 2;
								}
								if (match != 2) {
									// For tiles of kind 3, a tissue cannot be taken while its
									// errand runs, and a peel cannot be taken while one lies on
									// the floor (peelX > 0); both show a dialog instead.
									if (tileKind == 3) {
										if (itemId == 5 && tissueStage > 0) {
											GameCanvas.instance.showStoryDialog("\u8fd8\u6ca1\u6709\u653e\u65b0\u7684\u536b\u751f\u7eb8\uff0c\u73b0\u5728\u4e0d\u80fd\u62ff");
										} else if (GameCanvas.instance.itemsHeld[itemId] == 0) {
											if (itemId == 7 && GameCanvas.instance.peelX > 0) {
												GameCanvas.instance.showStoryDialog("\u5730\u4e0a\u5df2\u7ecf\u6709\u9999\u8549\u76ae\u5566\uff0c\u53ef\u4ee5\u6361\u8d77\u6765\u7684!");
											} else {
												if (loadItemName(itemId)) {
													resetPickup();
													if (itemId == 5 && tissueStage == 0) {
														itemType = itemId;
														tissueStage = 1;
														pickupShown = true;
													} else if (itemId != 3 && itemId != 2) {
														itemType = itemId;
														if (GameCanvas.stage == 1 && GameCanvas.instance.tutorialScript != null && itemType == 7) {
															GameCanvas.peelsPicked++;
														}
														GameCanvas.instance.itemsHeld[itemType] = 1;
														pickupShown = true;
													}
												}
												// brewDesc1 is indexed by itemType - 1, so item 1
												// uses entry 0.
												itemLines = GameCanvas.splitText(GameCanvas.instance.menuScreen.brewDesc1[itemType - 1], '|',
														GameCanvas.charWidth * 10);
											}
										} else if (itemId != 14) {
											// For held items other than 14, shows the same dialog
											// and loads the description lines for itemId.
											if (animPhase == 0 && GameCanvas.state == 11) {
												GameCanvas.instance.showStoryDialog(new StringBuffer("\u8eab\u4e0a\u5df2\u7ecf\u6709")
														.append(GameCanvas.instance.itemNameTable[itemId][0]).append("\u4e86")
														.toString());
											}
											itemLines = GameCanvas.splitText(GameCanvas.instance.menuScreen.brewDesc1[itemId - 1], '|',
													GameCanvas.charWidth * 10);
										}
									} else {
										itemLines = GameCanvas.splitText(GameCanvas.instance.menuScreen.brewDesc1[itemType - 1], '|',
												GameCanvas.charWidth * 10);
									}
								}
							} else {
								// Picks up the peel from the floor: peelX -1 takes it off the map
								// and the name is set directly.
								GameCanvas.instance.peelX = -1;
								itemType = 7;
								itemName = "\u9999\u8549\u76ae";
								GameCanvas.instance.itemsHeld[itemType] = 1;
								pickupShown = true;
								itemLines = GameCanvas.splitText(GameCanvas.instance.menuScreen.brewDesc1[itemType - 1], '|',
										GameCanvas.charWidth * 10);
							}
						}
					}
				}
				// Runs after any fire press outside stage 22.
				GameCanvas.instance.scrollItems(0);
			}
			break;
		case -4:
		case Canvas.KEY_NUM6:
			// Direction keys set the heading and walking, and the probe offsets one tile ahead.
			moving = true;
			setHeading(3);
			offsetY = 0;
			offsetX = 1;
			return;
		case -3:
		case Canvas.KEY_NUM4:
			moving = true;
			setHeading(2);
			offsetY = 0;
			offsetX = -1;
			return;
		case -2:
		case Canvas.KEY_NUM8:
			moving = true;
			setHeading(1);
			offsetX = 0;
			offsetY = 1;
			return;
		case -1:
		case Canvas.KEY_NUM2:
			moving = true;
			setHeading(0);
			offsetX = 0;
			offsetY = -1;
			return;
		default:
			break;
		}
	}

	/**
	 * Stops walking only when the released key matches the current heading, so pressing a new
	 * direction before releasing the old one keeps the hero moving. Any release resets the hero's
	 * frame.
	 */
	public final void onKeyReleased(int key) {
		switch (key) {
		case -4:
		case Canvas.KEY_NUM6:
			if (heading == 3) {
				moving = false;
			}
			break;
		case -3:
		case Canvas.KEY_NUM4:
			if (heading == 2) {
				moving = false;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (heading == 1) {
				moving = false;
			}
			break;
		case -1:
		case Canvas.KEY_NUM2:
			if (heading == 0) {
				moving = false;
			}
			break;
		default:
			break;
		}
		if (heroSprite != null) {
			heroSprite.frame = 0;
		}
	}

	/**
	 * Moves 4 px toward a tile per call. It returns true once standing exactly on the tile with
	 * both offsets 0, or when the current tile lies outside the map. It works on one axis at a
	 * time by turnPhase: vertical first, then horizontal once the row matches, and back. A blocked
	 * next tile makes it sidestep: left when blocked vertically and the squared distance exceeds 2
	 * (with the y term halved going down), and up when blocked horizontally and it exceeds 1.
	 */
	private boolean walkToward(int toTileX, int toTileY) {
		int curTileX = posX / 16;
		int curTileY = posY / 16;
		if (curTileX >= 0 && curTileX <= GameCanvas.tileMap.cols && curTileY >= 0 && curTileY <= GameCanvas.tileMap.rows
				&& (curTileX != toTileX || curTileY != toTileY || subX != 0 || subY != 0)) {
			if (turnPhase == 0) {
				if (curTileY == toTileY) {
					turnPhase = 1;
				} else if (toTileY < curTileY) {
					if (!isPassable(curTileX, curTileY - 1) && (curTileX - toTileX) * (curTileX - toTileX)
							+ (curTileY - toTileY) * (curTileY - toTileY) > 2) {
						facing = 2;
						subX -= 4;
					} else {
						facing = 0;
						subY -= 4;
					}
				} else if (toTileY > curTileY) {
					if (!isPassable(curTileX, curTileY + 1) && (curTileX - toTileX) * (curTileX - toTileX)
							+ (curTileY - toTileY) * (curTileY - toTileY) / 2 > 2) {
						facing = 2;
						subX -= 4;
					} else {
						facing = 1;
						subY += 4;
					}
				}
			} else if (toTileX == curTileX) {
				turnPhase = 0;
			} else if (toTileX < curTileX) {
				if (!isPassable(curTileX - 1, curTileY) && (curTileX - toTileX) * (curTileX - toTileX)
						+ (curTileY - toTileY) * (curTileY - toTileY) > 1) {
					facing = 0;
					subY -= 4;
				} else {
					facing = 2;
					subX -= 4;
				}
			} else if (toTileX > curTileX) {
				if (!isPassable(curTileX + 1, curTileY) && (curTileX - toTileX) * (curTileX - toTileX)
						+ (curTileY - toTileY) * (curTileY - toTileY) > 1) {
					facing = 0;
					subY -= 4;
				} else {
					facing = 3;
					subX += 4;
				}
			}
			// Plays the walk animation for the chosen facing.
			updateWalkAnim();
			sprite.nextFrame();
			// Only one axis folds per call; at 4 px per call each tile takes 4 calls.
			if (subX >= 16) {
				subX = 0;
				posX += 16;
			} else if (subX <= -16) {
				subX = 0;
				posX -= 16;
			} else if (subY >= 16) {
				subY = 0;
				posY += 16;
			} else if (subY <= -16) {
				subY = 0;
				posY -= 16;
			}
			// The step that reaches the tile still returns false, and the next call returns true.
			// With turnPhase 1, going from tile (3, 5) to (6, 5) takes 12 stepping calls and the
			// 13th returns true.
			return false;
		}
		// Arrival leaves the horizontal axis selected for the next walk.
		turnPhase = 1;
		return true;
	}

	/**
	 * Moves the hero moveSpeed px in its heading when canMove allows it. Where canScroll allows,
	 * the map scrolls by the same amount the other way, so the hero stays at the screen centre.
	 * When the hero is not moving, this sets the standing action for the heading (0, 4, 8, 2).
	 */
	public final void moveHero() {
		int step = moveSpeed;
		if (moving) {
			switch (heading) {
			case 0:
				if (canMove()) {
					if (canScroll(0)) {
						GameCanvas.tileMap.scrollY += step;
						posY -= step;
						break;
					}
					posY -= step;
				}
				break;
			case 1:
				if (canMove()) {
					if (canScroll(1)) {
						GameCanvas.tileMap.scrollY -= step;
						posY += step;
						break;
					}
					posY += step;
				}
				break;
			case 2:
				if (canMove()) {
					if (canScroll(2)) {
						GameCanvas.tileMap.scrollX += step;
						posX -= step;
						break;
					}
					posX -= step;
				}
				break;
			case 3:
				if (canMove()) {
					if (canScroll(3)) {
						GameCanvas.tileMap.scrollX -= step;
					}
					posX += step;
				}
				break;
			default:
				break;
			}
			heroSprite.nextFrame();
			return;
		}
		switch (heading) {
		case 0:
			heroSprite.setAction(0);
			return;
		case 1:
			heroSprite.setAction(4);
			return;
		case 2:
			heroSprite.setAction(8);
			return;
		case 3:
			heroSprite.setAction(2);
			break;
		default:
			break;
		}
	}

	/**
	 * One step of the guard's movement; the guard checks for the peel after every step on stage
	 * 14.
	 */
	public final void updateRoute() {
		switch (moveMode) {
		case 1:
			switch (routeType) {
			case 0:
				// Type 0 picks a new random point on each arrival.
				if (walkToward(targetTileX, targetTileY)) {
					pickRoutePoint();
				}
				break;
			case 1:
				if (walkToward(targetTileX, targetTileY)) {
					// The target is picked before the index moves, so after reaching a point the
					// next call targets that same point, arrives at once, and only then takes the
					// next one. After routeLoops full passes the guard heads for the exit (mode
					// 4). With 10 points and routeLoops 3, the third wrap sets loopCount to 3 and
					// the next arrival switches the mode.
					pickRoutePoint();
					if (loopCount < routeLoops) {
						routeIndex++;
						if (routeIndex > route.length - 1) {
							routeIndex = 0;
							loopCount++;
						}
					} else {
						sprite.loops = 0;
						moveMode = 4;
					}
				}
				break;
			case 2:
				if (walkToward(targetTileX, targetTileY)) {
					pickRoutePoint();
					if (loopCount < routeLoops) {
						routeIndex++;
						if (routeIndex > route.length - 1) {
							routeIndex = 0;
							loopCount++;
						}
					} else {
						sprite.loops = 0;
						moveMode = 4;
					}
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			returning = true;
			if (walkToward(deskTileX, deskTileY)) {
				// At the desk the guard takes action 2 and waits four loops. It then restarts the
				// route and ends the tissue errand.
				sprite.setAction(2);
				if (sprite.hasLooped(4)) {
					loopCount = 0;
					routeIndex = 0;
					waitTicks = 0;
					moveMode = 1;
					returning = false;
					sprite.loops = 0;
					tissueStage = 0;
					pickRoutePoint();
				}
			}
			break;
		case 3:
			returning = true;
			if (walkToward(counterTileX, counterTileY - 1)) {
				// At the counter the guard waits about four seconds, then ends the kitchen errand
				// and resumes the route without resetting it.
				sprite.setAction(2);
				if (timeUp(4)) {
					waitTicks = 0;
					moveMode = 1;
					returning = false;
					kitchenStage = 0;
				}
			}
			break;
		case 4:
			returning = true;
			if (walkToward(exitTileX, exitTileY)) {
				// At the exit the guard is hidden (served) for ten loops, then restarts at route
				// point 0.
				served = true;
				if (sprite.hasLooped(10)) {
					sprite.loops = 0;
					loopCount = 0;
					routeIndex = 0;
					served = false;
					returning = false;
					moveMode = 1;
					targetTileX = route[routeIndex][0];
					targetTileY = route[routeIndex][1];
				}
			}
			break;
		default:
			break;
		}
		// On stage 14 the guard takes away a peel it reaches.
		if (GameCanvas.stage == 14 && isNearPeel()) {
			GameCanvas.instance.peelX = -1;
		}
	}

	/**
	 * Turns toward a pixel position, horizontal before vertical: action 6 for left, 2 for right, 4
	 * for down, 0 for up. The same tile leaves the action unchanged.
	 */
	public final void faceToward(int toPX, int toPY) {
		if (posX / 16 > toPX / 16) {
			sprite.setAction(6);
			return;
		}
		if (posX / 16 < toPX / 16) {
			sprite.setAction(2);
			return;
		}
		if (posY / 16 < toPY / 16) {
			sprite.setAction(4);
			return;
		}
		if (posY / 16 > toPY / 16) {
			sprite.setAction(0);
		}
	}

	/**
	 * The guard catches the hero when a call is in progress and the hero is ahead of it in its
	 * facing direction, in the same column (or row, for left and right) or one beside it. Facing
	 * up, a guard at tile (5, 9) catches a hero at (6, 4) but not one at (7, 4). A catch sets the
	 * catch action and GameCanvas.caught, ends the call, removes the peel and scrolls the map to
	 * the guard. There is no check while the cloak is active or while the guard is returning or
	 * hidden.
	 */
	public final void checkCaught(int heroX, int heroY) {
		if (GameCanvas.instance.shopScreen.cloakActive) {
			return;
		}
		if (returning) {
			return;
		}
		if (served) {
			return;
		}
		switch (facing) {
		case 0:
			if (posX / 16 != heroX / 16 && Math.abs(posX / 16 - heroX / 16) > 1 || !interact || posY / 16 <= heroY / 16) {
				break;
			}
			sprite.setAction(17);
			interact = false;
			GameCanvas.caught = true;
			((Actor) GameCanvas.instance.actors.elementAt(0)).callStage = -1;
			waitCounter = 0;
			cancelCall();
			GameCanvas.instance.peelX = -1;
			GameCanvas.tileMap.setScroll(posX, posY);
			return;
		case 1:
			if (posX / 16 != heroX / 16 && Math.abs(posX / 16 - heroX / 16) > 1 || !interact || posY / 16 >= heroY / 16) {
				break;
			}
			System.out.println("=\u4e0b===");
			sprite.setAction(15);
			interact = false;
			GameCanvas.caught = true;
			((Actor) GameCanvas.instance.actors.elementAt(0)).callStage = -1;
			waitCounter = 0;
			cancelCall();
			GameCanvas.instance.peelX = -1;
			GameCanvas.tileMap.setScroll(posX, posY);
			return;
		case 2:
			if (posY / 16 != heroY / 16 && Math.abs(posY / 16 - heroY / 16) > 1 || !interact || posX / 16 <= heroX / 16) {
				break;
			}
			sprite.setAction(18);
			interact = false;
			((Actor) GameCanvas.instance.actors.elementAt(0)).callStage = -1;
			GameCanvas.caught = true;
			waitCounter = 0;
			cancelCall();
			GameCanvas.instance.peelX = -1;
			GameCanvas.tileMap.setScroll(posX, posY);
			return;
		case 3:
			if (posY / 16 != heroY / 16 && Math.abs(posY / 16 - heroY / 16) > 1 || !interact || posX / 16 >= heroX / 16) {
				break;
			}
			sprite.setAction(16);
			interact = false;
			((Actor) GameCanvas.instance.actors.elementAt(0)).callStage = -1;
			GameCanvas.caught = true;
			waitCounter = 0;
			cancelCall();
			GameCanvas.instance.peelX = -1;
			GameCanvas.tileMap.setScroll(posX, posY);
			break;
		default:
			break;
		}
	}

	/**
	 * Walks 3 px per call straight toward a tile and returns true once the position lies on it. It
	 * moves horizontally unless the column already matches. Facing up, it probes from one tile
	 * lower (posY + 16) when choosing the vertical direction.
	 */
	public final boolean stepToward(int toX, int toY) {
		int probeX = posX;
		int probeY = posY;
		if (facing == 0) {
			probeY = posY + 16;
		}
		if (probeX / 16 == toX) {
			if (probeY / 16 > toY) {
				facing = 0;
				updateWalkAnim();
			} else {
				facing = 1;
				updateWalkAnim();
			}
		} else if (probeX / 16 > toX) {
			facing = 2;
			updateWalkAnim();
		} else {
			facing = 3;
			updateWalkAnim();
		}
		switch (facing) {
		case 0:
			posY -= 3;
			break;
		case 1:
			posY += 3;
			break;
		case 2:
			posX -= 3;
			break;
		case 3:
			posX += 3;
			break;
		default:
			break;
		}
		if (posX / 16 == toX && posY / 16 == toY) {
			return true;
		}
		return false;
	}

	/**
	 * Type 0 picks from the stage band's part of the pool; types 1 and 2 read route[routeIndex].
	 */
	private void pickRoutePoint() {
		switch (routeType) {
		case 0:
			if (GameCanvas.stage < 8) {
				int k = GameCanvas.randomInt(9, 0);
				targetTileX = route[k][0];
				targetTileY = route[k][1];
				return;
			}
			if (GameCanvas.stage >= 8 && GameCanvas.stage < 16) {
				int k = GameCanvas.randomInt(15, 9);
				targetTileX = route[k][0];
				targetTileY = route[k][1];
				return;
			}
			if (GameCanvas.stage >= 16) {
				int k = GameCanvas.randomInt(11, 25);
				targetTileX = route[k][0];
				targetTileY = route[k][1];
				System.out.println(new StringBuffer(String.valueOf(targetTileX)).append("---").append(targetTileY).toString());
				return;
			}
			break;
		case 1:
			targetTileX = route[routeIndex][0];
			targetTileY = route[routeIndex][1];
			return;
		case 2:
			targetTileX = route[routeIndex][0];
			targetTileY = route[routeIndex][1];
			break;
		default:
			break;
		}
	}

	/**
	 * Tests corners of the hero's box after one step, using heroSprite's width and bodyHeight for
	 * the height. Up tests the two top corners, down the two bottom ones and left the two left
	 * ones; right tests the two right corners and the top-left. Example going right from posX 40
	 * with step 4 and width 16: columns (40 + 4 + 16) / 16 = 3 and 44 / 16 = 2.
	 */
	public final boolean canMove() {
		int tileWidth = GameCanvas.tileMap.tileWidth;
		int tileHeight = GameCanvas.tileMap.tileHeight;
		int step = moveSpeed;
		switch (heading) {
		case 0:
			if (isPassable(posX / tileWidth, (posY - step) / 16)
					&& isPassable((posX + heroSprite.getWidth()) / tileWidth, (posY - step) / tileHeight)) {
				return true;
			}
			break;
		case 1:
			if (isPassable(posX / tileWidth, (posY + step + bodyHeight) / GameCanvas.tileMap.tileHeight)
					&& isPassable((posX + heroSprite.getWidth()) / tileWidth, (posY + bodyHeight + step) / tileHeight)) {
				return true;
			}
			break;
		case 2:
			if (isPassable((posX - step) / tileWidth, posY / tileHeight)
					&& isPassable((posX - step) / tileWidth, (posY + bodyHeight) / tileHeight)) {
				return true;
			}
			break;
		case 3:
			if (isPassable((posX + step + heroSprite.getWidth()) / tileWidth, (posY + bodyHeight) / tileHeight)
					&& isPassable((posX + step) / tileWidth, posY / tileHeight)
					&& isPassable((posX + step + heroSprite.getWidth()) / tileWidth, posY / tileHeight)) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Scrolls only while the hero is past the screen centre (160, 120 on 320 x 240) and the map is
	 * not at its edge. scrollY runs from 0 down to -(rows * tileHeight - 240); for example, 30
	 * rows of 16 px gives -240.
	 */
	private boolean canScroll(int direction) {
		switch (direction) {
		case 0:
			// Up and down compare the hero's feet on screen (posY + 16 + scrollY) with 120.
			if (GameCanvas.tileMap.scrollY < 0 && posY + 16 + GameCanvas.tileMap.scrollY <= 120) {
				return true;
			}
			break;
		case 1:
			if (GameCanvas.tileMap.scrollY > -(GameCanvas.tileMap.rows * GameCanvas.tileMap.tileHeight - 240)
					&& posY + 16 + GameCanvas.tileMap.scrollY > 120) {
				return true;
			}
			break;
		case 2:
			if (GameCanvas.tileMap.scrollX < 0 && posX + GameCanvas.tileMap.scrollX <= 160) {
				return true;
			}
			break;
		case 3:
			if (GameCanvas.tileMap.scrollX > -(GameCanvas.tileMap.cols * GameCanvas.tileMap.tileWidth - 320)
					&& posX + (heroSprite.getWidth() >> 1) + GameCanvas.tileMap.scrollX >= 160) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Same tests as canScroll for any sprite, except that the rightward test compares posX plus
	 * half the width with 160 without adding scrollX.
	 */
	private boolean canScrollFor(int direction, AnimatedSprite target) {
		switch (direction) {
		case 0:
			if (GameCanvas.tileMap.scrollY < 0 && posY + 16 + GameCanvas.tileMap.scrollY <= 120) {
				return true;
			}
			break;
		case 1:
			if (GameCanvas.tileMap.scrollY > -(GameCanvas.tileMap.rows * GameCanvas.tileMap.tileHeight - 240)
					&& posY + 16 + GameCanvas.tileMap.scrollY > 120) {
				return true;
			}
			break;
		case 2:
			if (GameCanvas.tileMap.scrollX < 0 && posX + GameCanvas.tileMap.scrollX <= 160) {
				return true;
			}
			break;
		case 3:
			if (GameCanvas.tileMap.scrollX > -(GameCanvas.tileMap.cols * GameCanvas.tileMap.tileWidth - 320)
					&& posX + (target.getWidth() >> 1) >= 160) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Sets the hero's walking action for the heading: 1 up, 5 down, 8 left, 3 right; heading 5
	 * gives action 4. moveHero uses different standing actions when the hero stops.
	 */
	public final void setHeading(int direction) {
		heading = direction;
		switch (heading) {
		case 0:
			heroSprite.setAction(1);
			return;
		case 1:
			heroSprite.setAction(5);
			return;
		case 2:
			heroSprite.setAction(8);
			return;
		case 3:
			heroSprite.setAction(3);
			return;
		case 5:
			heroSprite.setAction(4);
			break;
		default:
			break;
		}
	}

	/**
	 * setTargetTile, setWaitTile and setTile all store the same pair; only the call sites differ.
	 */
	private void setTargetTile(int tx, int ty) {
		targetTileX = tx;
		targetTileY = ty;
	}

	private void setWaitTile(int tx, int ty) {
		targetTileX = tx;
		targetTileY = ty;
	}

	private void setTile(int tx, int ty) {
		targetTileX = tx;
		targetTileY = ty;
	}

	/**
	 * Same result as placeAtTile.
	 */
	public final void snapToTile(int tx, int ty) {
		posX = tx << 4;
		posY = ty << 4;
	}

	/**
	 * Changes the action without resetting the frame or loops, unlike setState.
	 */
	private void setAnim(int action) {
		sprite.action = action;
	}

	/**
	 * Passability comes entirely from the tile map.
	 */
	public static boolean isPassable(int x, int y) {
		if (GameCanvas.tileMap.canStandAt(x, y)) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the reaction left by the hero's item. Most cases take one or two items, set the
	 * score gain (GameCanvas.scoreGain), show a face and go to state 21. -2 and -3 come from
	 * items placed at the seat. Cases 2 and 3 act only in zone 3 and zone 2 respectively, but
	 * return true in any zone. Cases 5 and 14 return false, so callers skip their score step.
	 * Case 15 starts the slip animation.
	 */
	private boolean applyReaction() {
		updateOppositeSeat();
		switch (reaction) {
		case -3:
			consumeItem();
			bodyBubble.setFace(19);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case -2:
			consumeItem();
			bodyBubble.setFace(19);
			bodyBubble.visible = true;
			setState(21);
			return true;
		// Example: a customer in zone 3 with itemsLeft 3 and reaction 2 is left with 1, and the
		// caller adds 20 * scoreRate. reaction itself is not cleared here; state 38 clears it.
		case 2:
			if (zone == 3) {
				itemsTaken = 2;
				itemsLeft -= itemsTaken;
				GameCanvas.scoreGain = 20;
				bodyBubble.setFace(15);
				bodyBubble.visible = true;
				setState(21);
			}
			return true;
		case 3:
			if (zone == 2) {
				itemsTaken = 2;
				itemsLeft -= itemsTaken;
				GameCanvas.scoreGain = 20;
				bodyBubble.setFace(19);
				bodyBubble.visible = true;
				setState(21);
			}
			return true;
		case 4:
			consumeItem();
			bodyBubble.setFace(12);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case 5:
			consumeItem();
			bodyBubble.setFace(19);
			bodyBubble.visible = true;
			setState(21);
			break;
		case 6:
			itemsTaken = 1;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 10;
			bodyBubble.setFace(7);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case 8:
			itemsTaken = 1;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 10;
			bodyBubble.setFace(6);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case 9:
			consumeItem();
			bodyBubble.setFace(8);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case 10:
			consumeItem();
			bodyBubble.setFace(11);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case 11:
			itemsTaken = 2;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 20;
			bodyBubble.setFace(13);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case 12:
			itemsTaken = 2;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 20;
			bodyBubble.setFace(10);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case 13:
			itemsTaken = 1;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 10;
			bodyBubble.setFace(9);
			bodyBubble.visible = true;
			setState(21);
			return true;
		case 14:
			consumeItem();
			bodyBubble.setFace(11);
			bodyBubble.visible = true;
			setState(21);
			break;
		// Reaction 15 breaks two hearts through the fall animation (state 20) instead of showing a
		// face.
		case 15:
			itemsTaken = 2;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 20;
			sprite.frame = 0;
			setState(20);
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Every state change clears both bubbles and restarts the sprite's frame and loop count, so
	 * loop waits in the new state start from zero. Leaving (state 4) also hides the order bubble.
	 */
	private void setState(int newState) {
		bodyBubble.reset();
		orderBubble.reset();
		sprite.loops = 0;
		sprite.frame = 0;
		state = newState;
		if (newState == 4) {
			orderBubble.visible = false;
		}
	}

	/**
	 * Counts calls and is true once waitTicks passes `seconds` worth of frames. With frameDelayMs
	 * 50, timeUp(2) is true from the 41st call. Callers reset waitTicks.
	 */
	private boolean timeUp(int seconds) {
		waitTicks++;
		if (waitTicks > 1000 / GameCanvas.frameDelayMs * seconds) {
			return true;
		}
		return false;
	}

	/**
	 * The hearts an item takes depend on customerType: types 3 and 5 lose two with a gain of 20,
	 * and types 1, 2 and 4 lose one with 10. Type 0 changes nothing, so itemsTaken and scoreGain
	 * keep their previous values.
	 */
	private void consumeItem() {
		switch (customerType) {
		case 1:
			itemsTaken = 1;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 10;
			return;
		case 2:
			itemsTaken = 1;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 10;
			return;
		case 3:
			itemsTaken = 2;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 20;
			return;
		case 4:
			itemsTaken = 1;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 10;
			break;
		case 5:
			itemsTaken = 2;
			itemsLeft -= itemsTaken;
			GameCanvas.scoreGain = 20;
			return;
		default:
			break;
		}
	}

	/**
	 * Ends any pickup animation, so the next pickup starts rising from 0.
	 */
	private void resetPickup() {
		riseTicks = 0;
		pickupShown = false;
		animPhase = 0;
	}

	/**
	 * Finds the row whose second column, trimmed, equals id in decimal (id 7 matches " 7 "), and
	 * keeps the trimmed first column as itemName. Returns false when no row matches or a row
	 * throws, such as one with fewer than two columns; itemName then keeps its previous value.
	 */
	private boolean loadItemName(int id) {
		try {
			for (int i = 0; i < GameCanvas.instance.itemNameTable.length; i++) {
				String key = GameCanvas.instance.itemNameTable[i][1].trim();
				if (key.equals(new Integer(id).toString())) {
					itemName = GameCanvas.instance.itemNameTable[i][0].trim();
					return true;
				}
			}
			return false;
		} catch (Exception exception) {
		}
		return false;
	}

	/**
	 * True when the customer stands exactly on a tile (both offsets 0), is neither seated nor
	 * hidden, and its probe box touches the peel's box. That box starts at peelX + 2 and is 12 px
	 * wide and 16 high, or 14 wide when facing left. Facing up probes the lower half of the tile,
	 * facing down the upper half and facing left the right half. Facing right, and a slipped
	 * customer, use the whole tile.
	 */
	public final boolean hitsPeel() {
		if (!slipped) {
			switch (facing) {
			case 0:
				if (!seated && !served && overlaps(posX, posY + 8, 16, 8, GameCanvas.instance.peelX + 2, GameCanvas.instance.peelY, 12, 16)
						&& subX == 0 && subY == 0) {
					return true;
				}
				break;
			case 1:
				if (!seated && !served && overlaps(posX, posY, 16, 8, GameCanvas.instance.peelX + 2, GameCanvas.instance.peelY, 12, 16)
						&& subX == 0 && subY == 0) {
					return true;
				}
				break;
			case 2:
				if (!seated && !served && overlaps(posX + 8, posY, 8, 14, GameCanvas.instance.peelX + 2, GameCanvas.instance.peelY, 14, 16)
						&& subX == 0 && subY == 0) {
					return true;
				}
				break;
			case 3:
				if (!seated && !served && overlaps(posX, posY, 16, 16, GameCanvas.instance.peelX + 2, GameCanvas.instance.peelY, 12, 16)
						&& subX == 0 && subY == 0) {
					return true;
				}
				break;
			default:
				break;
			}
		} else if (!seated && !served && overlaps(posX, posY, 16, 16, GameCanvas.instance.peelX, GameCanvas.instance.peelY, 16, 16)
				&& subX == 0 && subY == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Tests a 16 x 14 hero box against a 10 x 10 box inset 5 px into the peel's tile.
	 */
	private boolean isNearPeel() {
		if (overlaps(posX, posY, 16, 14, GameCanvas.instance.peelX + 5, GameCanvas.instance.peelY, 10, 10)) {
			return true;
		}
		return false;
	}

	/**
	 * Trims, then parses with Integer.valueOf; text that is not a number throws
	 * NumberFormatException.
	 */
	public static int parseInt(String s) {
		return Integer.valueOf(s.trim()).intValue();
	}

	/**
	 * Box test with inclusive edges, so boxes that only touch count: (0, 0, 16, 16) and (16, 0,
	 * 16, 16) overlap. Any size of 0 or less gives false.
	 */
	private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0) {
			if (y2 + h2 >= y1 && y1 + h1 >= y2 && x2 + w2 >= x1 && x1 + w1 >= x2) {
				return true;
			}
			return false;
		}
		return false;
	}

	// each seat is paired with the one across the table
	private void updateOppositeSeat() {
		// Levels 0-7 pair seat i with i + 4 within blocks of 8. Levels 8-15 pair 0-3 with 4-7, 8-9
		// with 10-11, and 12-15 with 16-19. From level 16, seat i pairs with i + 6 within 0-11 and
		// within 12-23. An unlisted seat keeps the previous oppositeSeat.
		switch (GameCanvas.stage) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			if (seatIndex == 0) {
				oppositeSeat = 4;
				return;
			}
			if (seatIndex == 4) {
				oppositeSeat = 0;
				return;
			}
			if (seatIndex == 5) {
				oppositeSeat = 1;
				return;
			}
			if (seatIndex == 1) {
				oppositeSeat = 5;
				return;
			}
			if (seatIndex == 2) {
				oppositeSeat = 6;
				return;
			}
			if (seatIndex == 6) {
				oppositeSeat = 2;
				return;
			}
			if (seatIndex == 3) {
				oppositeSeat = 7;
				return;
			}
			if (seatIndex == 7) {
				oppositeSeat = 3;
				return;
			}
			if (seatIndex == 8) {
				oppositeSeat = 12;
				return;
			}
			if (seatIndex == 12) {
				oppositeSeat = 8;
				return;
			}
			if (seatIndex == 13) {
				oppositeSeat = 9;
				return;
			}
			if (seatIndex == 9) {
				oppositeSeat = 13;
				return;
			}
			if (seatIndex == 10) {
				oppositeSeat = 14;
				return;
			}
			if (seatIndex == 14) {
				oppositeSeat = 10;
				return;
			}
			if (seatIndex == 11) {
				oppositeSeat = 15;
				return;
			}
			if (seatIndex == 15) {
				oppositeSeat = 11;
				return;
			}
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			if (seatIndex == 0) {
				oppositeSeat = 4;
				return;
			}
			if (seatIndex == 1) {
				oppositeSeat = 5;
				return;
			}
			if (seatIndex == 2) {
				oppositeSeat = 6;
				return;
			}
			if (seatIndex == 3) {
				oppositeSeat = 7;
				return;
			}
			if (seatIndex == 4) {
				oppositeSeat = 0;
				return;
			}
			if (seatIndex == 5) {
				oppositeSeat = 1;
				return;
			}
			if (seatIndex == 6) {
				oppositeSeat = 2;
				return;
			}
			if (seatIndex == 7) {
				oppositeSeat = 3;
				return;
			}
			if (seatIndex == 8) {
				oppositeSeat = 10;
				return;
			}
			if (seatIndex == 9) {
				oppositeSeat = 11;
				return;
			}
			if (seatIndex == 10) {
				oppositeSeat = 8;
				return;
			}
			if (seatIndex == 11) {
				oppositeSeat = 9;
				return;
			}
			if (seatIndex == 12) {
				oppositeSeat = 16;
				return;
			}
			if (seatIndex == 13) {
				oppositeSeat = 17;
				return;
			}
			if (seatIndex == 14) {
				oppositeSeat = 18;
				return;
			}
			if (seatIndex == 15) {
				oppositeSeat = 19;
				return;
			}
			if (seatIndex == 16) {
				oppositeSeat = 12;
				return;
			}
			if (seatIndex == 17) {
				oppositeSeat = 13;
				return;
			}
			if (seatIndex == 18) {
				oppositeSeat = 14;
				return;
			}
			if (seatIndex == 19) {
				oppositeSeat = 15;
				return;
			}
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			if (seatIndex == 0) {
				oppositeSeat = 6;
				return;
			}
			if (seatIndex == 6) {
				oppositeSeat = 0;
				return;
			}
			if (seatIndex == 7) {
				oppositeSeat = 1;
				return;
			}
			if (seatIndex == 1) {
				oppositeSeat = 7;
				return;
			}
			if (seatIndex == 2) {
				oppositeSeat = 8;
				return;
			}
			if (seatIndex == 8) {
				oppositeSeat = 2;
				return;
			}
			if (seatIndex == 3) {
				oppositeSeat = 9;
				return;
			}
			if (seatIndex == 9) {
				oppositeSeat = 3;
				return;
			}
			if (seatIndex == 8) {
				oppositeSeat = 2;
				return;
			}
			if (seatIndex == 2) {
				oppositeSeat = 8;
				return;
			}
			if (seatIndex == 3) {
				oppositeSeat = 9;
				return;
			}
			if (seatIndex == 9) {
				oppositeSeat = 3;
				return;
			}
			if (seatIndex == 10) {
				oppositeSeat = 4;
				return;
			}
			if (seatIndex == 4) {
				oppositeSeat = 10;
				return;
			}
			if (seatIndex == 11) {
				oppositeSeat = 5;
				return;
			}
			if (seatIndex == 5) {
				oppositeSeat = 11;
				return;
			}
			if (seatIndex == 12) {
				oppositeSeat = 18;
				return;
			}
			if (seatIndex == 18) {
				oppositeSeat = 12;
				return;
			}
			if (seatIndex == 13) {
				oppositeSeat = 19;
				return;
			}
			if (seatIndex == 19) {
				oppositeSeat = 13;
				return;
			}
			if (seatIndex == 14) {
				oppositeSeat = 20;
				return;
			}
			if (seatIndex == 20) {
				oppositeSeat = 14;
				return;
			}
			if (seatIndex == 15) {
				oppositeSeat = 21;
				return;
			}
			if (seatIndex == 21) {
				oppositeSeat = 15;
				return;
			}
			if (seatIndex == 16) {
				oppositeSeat = 22;
				return;
			}
			if (seatIndex == 22) {
				oppositeSeat = 16;
				return;
			}
			if (seatIndex == 23) {
				oppositeSeat = 17;
				return;
			}
			if (seatIndex == 17) {
				oppositeSeat = 23;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Converts a duration in ms to frames; for example, 3000 at frameDelayMs 50 gives 60. A duration
	 * of 0 gives no bar and an instant finish. Each customer's reaction is saved for cancelCall to
	 * restore, but only when actors holds more than two entries.
	 */
	public final void startCall(int duration) {
		// totalTicks is the duration divided by frameDelayMs, rounded down.
		totalTicks = 0;
		if (duration == 0) {
			totalTicks = 0;
		} else {
			totalTicks = duration / GameCanvas.frameDelayMs;
		}
		callStage = 0;
		waitCounter = 0;
		// interact is static, so while it is set the hero ignores key presses whichever actor
		// started the call.
		interact = true;
		if (GameCanvas.instance.actors.size() > 2) {
			for (int i = 1; i < GameCanvas.instance.actors.size(); i++) {
				Actor other = (Actor) GameCanvas.instance.actors.elementAt(i);
				other.savedReaction = other.reaction;
			}
			return;
		}
	}

	/**
	 * Ends the hero's call when a customer's seat lies near the hero and the actor this runs on
	 * has sat back down (inspected), or the hero is caught. Near means within two rows when facing
	 * up, or otherwise a seat at most two rows below the hero. The seat must also be in the hero's
	 * column, or within 9 px of the hero's centre. Example: a hero at posX 80 with width 16 has
	 * its centre at 88, and a seat in column 5 (x 80) is 8 px away, so it is near. Customers of
	 * kinds 1 to 8 get their saved reaction back.
	 */
	private void cancelCall() {
		if (hintBubble != null) {
			hintBubble.visible = false;
		}
		calling = false;
		if (GameCanvas.instance.actors.size() <= 0) {
			return;
		}
		Actor hero = (Actor) GameCanvas.instance.actors.elementAt(0);
		for (int i = 1; i < GameCanvas.instance.actors.size(); i++) {
			Actor other = (Actor) GameCanvas.instance.actors.elementAt(i);
			if (hero.heading == 0) {
				if (Math.abs(hero.posY / 16 - other.lastTileY) <= 2
						&& (hero.posX / 16 == other.lastTileX
								|| Math.abs(hero.posX + (hero.heroSprite.getWidth() >> 1) - (other.lastTileX << 4)) <= 9)
						&& (inspected || GameCanvas.caught)) {
					interact = false;
					hero.callStage = -1;
					waitCounter = 0;
					hero.heroSprite.loops = 0;
					hero.hintBubble.visible = false;
					hero.calling = false;
					if (other.kind >= 1 && other.kind <= 8) {
						other.reaction = other.savedReaction;
					}
				}
			} else if (hero.posY / 16 - other.lastTileY >= -2
					&& (hero.posX / 16 == other.lastTileX
							|| Math.abs(hero.posX + (hero.heroSprite.getWidth() >> 1) - (other.lastTileX << 4)) <= 9)
					&& (inspected || GameCanvas.caught)) {
				interact = false;
				hero.callStage = -1;
				waitCounter = 0;
				hero.heroSprite.loops = 0;
				hero.hintBubble.visible = false;
				hero.calling = false;
				if (other.kind >= 1 && other.kind <= 8) {
					other.reaction = other.savedReaction;
				}
			}
		}
	}

	/**
	 * Draws the hint above the hero's centre (+2 px, 16 px up) in three steps. The bubble grows
	 * until isBubbleDone, then the pop plays until popDone, then the face (action 24) is drawn 5
	 * px higher every frame.
	 */
	public final void drawHint() {
		hintBubble.faceSprite.action = 24;
		BubbleEffect bubble = hintBubble;
		int bubbleX = posX + (getSprite().getWidth() >> 1) + 2;
		int bubbleY = posY - 16;
		if (bubble.visible) {
			if (bubble.isBubbleDone()) {
				bubble.popSprite.draw(GameCanvas.graphics, bubbleX + GameCanvas.tileMap.scrollX, bubbleY + GameCanvas.tileMap.scrollY);
				bubble.popSprite.nextFrame();
				bubble.isPopDone();
				if (bubble.popDone) {
					bubble.faceSprite.draw(GameCanvas.graphics, bubbleX + GameCanvas.tileMap.scrollX,
							bubbleY - 5 + GameCanvas.tileMap.scrollY);
					bubble.faceSprite.nextFrame();
					return;
				}
			} else {
				if (bubble.bubbleSprite == null) {
					System.out.println("-");
				}
				bubble.bubbleSprite.draw(GameCanvas.graphics, bubbleX + GameCanvas.tileMap.scrollX, bubbleY + GameCanvas.tileMap.scrollY);
				bubble.bubbleSprite.nextFrame();
			}
		}
	}
}
