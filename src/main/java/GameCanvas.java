/*
 * Runs the whole game on one full-screen 320 by 240 canvas: a thread started by the constructor
 * loops in run(), doing the per-frame work for the current state, and paint() then draws that
 * state. Input arrives through keyPressed and pointerPressed, which turn touches and letter keys
 * into keypad codes and then change state, targetState and stage. Most screen changes go through
 * enterState, which parks the game in loading state 2 while run() loads resources step by step
 * before switching to targetState. resetGame sets up a stage, performAction applies items to
 * nearby customers, and saveGame and loadGame keep progress in the record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
/**
 * Only one canvas is expected. The constructor stores itself in instance and starts the thread
 * that executes run(), and many fields are static (state, stage, graphics, tileMap), so every
 * screen that reaches the game through GameCanvas shares the same values.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Created and loaded on the first resetGame call and reset on each later one. Gameplay frames
     * call its tick(), state 23 paints and routes keys to it, and drawScene uses its effect
     * helpers, so none of those paths may run before a stage has been set up.
     */
    ShopScreen shopScreen;
    private Image addImage = null;
    public Popup popup = null;
    /**
     * Set in the constructor. Static helpers and the other screens reach this canvas and its
     * fields through it.
     */
    public static GameCanvas instance;
    private String debugText = null;
    private int fadeAlpha = 0;
    private Image translucentImage;
    private boolean bonusSpawned;
    /**
     * Touch point tested in state 16 during stage 0: a positive touchX is checked against actor 1
     * and both values are then set back to 0. While touchX is positive, OK in state 16 does not
     * reach the dialogue. resetGame clears both.
     */
    public static int touchX;
    public static int touchY;
    private boolean tipShown;
    /**
     * Counter for the blinking skip hint in tutorial stages. The pause key resets it to 0, and
     * while state 14 is up paint pins it at 5.
     */
    public byte hintBlinkTicks;
    private byte subMode = 0;
    /**
     * Thirteen one-byte tip flags. saveGame writes them in this declaration order and loadGame
     * reads them back in the same order. Adding, removing or reordering one therefore shifts every
     * field stored after them in the record.
     */
    static byte chiliTipShown = 0;
    static byte mustardTipShown = 0;
    static byte pepperTipShown = 0;
    static byte tissueTipShown = 0;
    static byte thumbtackTipShown = 0;
    static byte peelTipShown = 0;
    static byte glueTipShown = 0;
    static byte soapTipShown = 0;
    static byte bugTipShown = 0;
    static byte powerTipShown = 0;
    static byte tapeTipShown = 0;
    static byte inkTipShown = 0;
    static byte dogFoodTipShown = 0;
    /**
     * Caught-banner image. paint shows its left half on bannerTicks 2 and its right half from 3
     * on. The showtime banner also takes its width to place and size its own half.
     */
    public Image smallTextImage = null;
    private Image showtimeImage = null;
    private Image batterImage = null;
    private Image batterNumImage = null;
    /**
     * Combo step shown by the sliding banner in gameplay states. paint clamps values above 3 to 3,
     * picks the banner frame from it, and sets it back to 0 once the banner has slid in and
     * finished its hold.
     */
    public static int bonusStep = 0;
    /**
     * Horizontal offset of the combo banner. It starts at 100 and paint subtracts 50 each frame,
     * so the banner is in place after two frames. It goes back to 100 when the hold ends.
     */
    private int comboSlideOffset = 100;
    public int comboHoldTicks = 0;
    public int bannerTicks = 0;
    private Image baseImage = null;
    private Image diNumImage = null;
    private Sprite diNumSprite = null;
    /**
     * Screen-shake counter while caught. tick() raises it by one each frame until it reaches 30,
     * and paint shifts the whole view by its value modulo 3.
     */
    private byte caughtShakeTicks = 0;
    /**
     * Showtime banner counter. In state 17, run() raises it to 30, which is one and a half seconds
     * at 50 ms a frame, and then clears the banner. paint also shakes the view by it.
     */
    private byte bannerTimer = 0;
    /**
     * Item index held by the '*' slot in stage 22, and -1 until resetGame picks one. The zero and
     * hash slots below follow the same rules.
     */
    private int starSlotItem = -1;
    private int zeroSlotItem = -1;
    private int hashSlotItem = -1;
    /**
     * One counter shared by the three stage-22 slots. Each slot in its waiting phase adds one per
     * frame, and whichever slot reaches the two-second mark resets the counter to 0 for all of
     * them.
     */
    private int slotWaitTicks;
    /**
     * Bubble animations drawn over the three stage-22 slots. resetGame creates them only for stage
     * 22 and sets them to null for every other stage, so drawScene touches them only when stage is
     * 22.
     */
    private Animation starSlotAnim;
    private Animation zeroSlotAnim;
    private Animation hashSlotAnim;
    private Image bubbleSheet;
    /**
     * Set when the slot's item has been fired and cleared once the slot's bubble animation
     * finishes. While it is set, the slot's key does nothing.
     */
    private boolean starSlotUsed = false;
    private boolean zeroSlotUsed = false;
    private boolean hashSlotUsed = false;
    /**
     * Phase of each stage-22 slot: 0 shows the bubble animation and the item, and 1 shows the
     * faded item while a refill is pending. Firing an item sets it to 1, and drawScene sets it
     * back to 0 when the refill is picked.
     */
    private int starSlotWaiting = 0;
    private int zeroSlotWaiting = 0;
    private int hashSlotWaiting = 0;
    /**
     * Per-stage counters indexed by stage, with 24 entries for stages 0 to 23. The count is
     * compared against countTarget for a pass, and resetGame clears all entries.
     */
    public int[] stageCounts = new int[24];
    /**
     * Number of 10-pixel segments in the time bar. getTimeLimit() scales the stage length by it,
     * so changing it changes both the bar width and the time allowed.
     */
    public int barSegments = 12;
    /**
     * Frames of play in the current stage, reset by resetGame. The stage ends once it reaches
     * getTimeLimit(), and it sets how much of the time bar is filled.
     */
    public static int gameTimer = 0;
    /**
     * Set false while clockPauseTicks counts down and true again once that reaches 0. The game
     * clock advances only while this is true and no tutorial script is running.
     */
    public static boolean clockRunning = false;
    public static int clockPauseTicks = 0;
    /**
     * Per-frame jump size and remaining budget of the bonus clock mode. resetGame sets both to
     * getTimeLimit() / 10, which is 3600 with the defaults. Each bonus frame then adds 3600 / 6 =
     * 600 to gameTimer, so the budget is spent in six frames.
     */
    public static int penaltyJump = 0;
    public static int penaltyJumpLeft = 0;
    /**
     * Reset to 0 by resetGame and by the tutorial skip. performAction accepts a peel placement
     * when this equals 1, or at any time in stage 0.
     */
    public static int peelsPicked = 0;
    public static int clockPauseSeconds = 3;
    /**
     * Tile the hero returns to after being caught. resetGame sets it for each map group, and it is
     * turned into pixels with << 4.
     */
    private static int respawnTileX;
    private static int respawnTileY;
    /**
     * Raised once for every 1200 frames of play and by two each time the bonus budget is refilled.
     * resetGame clears it.
     */
    private int minuteCount;
    /**
     * Zeroed by performAction once both condiment counts have run out. Its value decides which
     * refusal message action 7 shows.
     */
    public int condimentsHeld;
    /**
     * Condiment uses left in the tutorial. Cases 2 and 3 of performAction count them down from 10,
     * and resetGame restores both to 10.
     */
    public int chiliUsesLeft = 10;
    public int mustardUsesLeft = 10;
    /**
     * While non-zero, action 7 is blocked in the tutorial stages. It is 10 after resetGame and
     * becomes 0 only when chiliUsesLeft and mustardUsesLeft have both run out.
     */
    private int peelBlocked = 10;
    private int selection;
    private int lastX;
    /**
     * Pixel x the hero walks to after placing a peel. run() keeps him walking right while posX is
     * below it.
     */
    private int peelWalkEndX;
    /**
     * Frames of the main menu's intro, raised by updateScene().
     */
    public int introTicks;
    public Object introScene;
    /**
     * One generator shared by randomInt, chooseNextCustomer and the tip choice in enterState.
     */
    private static Random random = new Random();
    /**
     * The run loop continues while this is true. The exit screen's left soft key clears it, and
     * run() then finishes the current frame and calls Main.quit().
     */
    private static boolean running = true;
    /**
     * Target frame length in ms. Timers throughout are written as 1000 / frameDelayMs per second,
     * which is 20 frames at 50 ms. A value that does not divide 1000 would make those timers round
     * down.
     */
    public static int frameDelayMs = 50;
    /**
     * Set at the start of every paint call. The static drawing helpers below all draw through it,
     * so they only work while a paint call is in progress.
     */
    public static Graphics graphics = null;
    /**
     * Current stage index, 0 to 23. It indexes the per-stage arrays and selects the map, the
     * scripts, the music and the pass rules.
     */
    public static int stage = 0;
    /**
     * Level highlighted on the level map. On the result screen it advances together with stage,
     * and it picks the waypoint the map player stands on.
     */
    public static int selectedLevel = 0;
    public int peelX;
    public int peelY;
    /**
     * Screen state. The values used here are: 0 splash, 1 sound choice, 2 loading, 4 main menu, 5
     * settings, 6 help, 7 about, 10 exit screen, 11 play, 12 item selector, 13 result screen, 14
     * pause menu, 15 tile transition, 16 script scene, 17 story dialog, 18 level map, 19 info box,
     * 20 penalty curtain, 22 stage intro panel and 23 shop.
     */
    public static int state = 0;
    /**
     * State to reach or to return to. enterState sets it to the state loading should end in, and
     * dialogs and menus store the state they came from here. Several flows read it after
     * switching, so it must be set before the state changes.
     */
    public static int targetState;
    /**
     * Play state saved on pause in stages below 3. When closing, state 17 returns to it in
     * preference to targetState and then clears it.
     */
    private static int stateBeforePause = 0;
    /**
     * Loading progress in percent. In state 2, run() adds loadStep once per frame after running
     * the load step for the current value. The value also selects which resource group
     * loadStageImages loads.
     */
    public static int loadPercent = 0;
    /**
     * Increment per loading frame. enterState sets 10 for the targets it knows, so loading steps
     * through 0, 10, ..., 100 over eleven frames. Other targets keep whatever value was there
     * before.
     */
    private static int loadStep = 0;
    public static Font font;
    /**
     * The static initializer assigns font inside this expression, so font must be declared before
     * fontHeight and charWidth must come after it. Reordering these three lines would leave font
     * null when charWidth is computed.
     */
    public static int fontHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();
    public static int charWidth = font.stringWidth("\u56fd");
    /**
     * While true, every key reaches the handlers. While false, isAcceptedKey lets only OK, 5, '#'
     * and the two soft keys through. The pause menu forces it true and restores the stored value
     * when play resumes.
     */
    public static boolean active = true;
    private static boolean activeBeforePause = true;
    private int resultChoice;
    /**
     * Result screen layout chosen when a stage ends: 0 a pass, 1 failure by time or by being
     * caught, 2 the end of special stage 7, 14 or 22, 3 and 5 the closing scenes with over_2, and
     * 4 the last stage's pass.
     */
    private int resultVariant;
    /**
     * Pause-menu cursor and scroll window, combined as described in the pause handler.
     * menuVisibleRows is 3 after resetGame and 0 before any stage has been set up.
     */
    private int menuCursor;
    private int firstVisibleLine;
    private int menuVisibleRows = 0;
    /**
     * Set by the last pause-menu entry. While it is set, state 14 shows the return-to-menu
     * question and only the two soft keys do anything.
     */
    private boolean quitConfirm;
    private static int lastKey;
    /**
     * Last accepted key code after remapping. keyPressed resets lastKey to 0 at its end, while
     * lastKeyCode keeps the value.
     */
    public static int lastKeyCode;
    private static int pendingKey = 0;
    /**
     * Tutorial dialogue flag. resetGame sets -2 for stages below 3 and -1 otherwise, and the value
     * 1 lets the right key walk the hero in state 16.
     */
    public static int dialogState = 0;
    public static int scoreGain = 0;
    /**
     * Scores of the current run per stage, all cleared by resetGame. saveGame copies the stage's
     * score into highScores when it is higher, and only highScores is written to the record.
     */
    public int[] stageScores = new int[24];
    public int[] highScores = new int[24];
    /**
     * Pass thresholds for the stage. A stage passes only when its score and its count both reach
     * them, and each is drawn in the HUD only while it is positive.
     */
    public int scoreTarget = 0;
    public int countTarget = 0;
    /**
     * True for stages 8 to 13, 15, 20, 21 and 23, as set in resetGame. Being caught there ends the
     * stage instead of sending the hero to the penalty curtain.
     */
    private boolean caughtEndsGame = false;
    private Image[] barImages;
    /**
     * Item-selector box geometry, computed on the first drawItemBar call (a boxX of 0 means not
     * computed yet). pointerPressed reuses it for the selector's hit zones.
     */
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int textWidth;
    /**
     * Horizontal offset of the scrolling item caption. The selector keys reset it to 0, and
     * drawItemBar moves it 2 px left each frame.
     */
    private int scrollOffset = 0;
    private Image[] splashImages = new Image[2];
    private Image[] overImages;
    /**
     * Tile-transition counter. State 15 raises it once per frame up to 17, and drawTransition
     * shrinks its squares by it. resetGame and the tutorial skip set it back to 0.
     */
    private int transitionTicks;
    /**
     * A non-zero value enables customer spawning in run(). It is set through setSpawning and by
     * resetGame.
     */
    private int spawnMode = 0;
    /**
     * While 0, customers (kinds 1 to 8) are not updated. paint sets it to 0 while the hero is
     * caught, and the curtain sets it to 1 when play resumes.
     */
    private int customersActive = 0;
    /**
     * A non-zero value sends the next play frame into state 16. It is set through setPendingAction
     * and cleared by resetGame and the tutorial skip.
     */
    private int pendingAction = 0;
    /**
     * Tutorial progress that run() checks in stages 1 and 2 to hand control back to the script. It
     * is -1 after resetGame or a skip.
     */
    public int tutorialStep = 0;
    /**
     * Each flag makes tick() cycle the matching counter from 0 to 23, and the HUD row it controls
     * hides for part of that cycle.
     */
    private boolean blinkScoreRow;
    private boolean blinkTimeBar;
    private boolean blinkCountRow;
    private boolean blinkGuard;
    /**
     * penaltyFlashing makes the time bar flash for 64 frames after a penalty. tick() then switches
     * it off and sets clockJumping, which makes the clock jump by penaltyJump / 6 per frame.
     */
    private boolean penaltyFlashing;
    private boolean clockJumping;
    private int penaltyFlashTicks;
    private int scoreRowBlinkTicks;
    private int timeBarBlinkTicks;
    private int countRowBlinkTicks;
    public int guardBlinkTicks;
    /**
     * 0 draws the arrow pointing down, bobbing by arrowBob. 1 draws it rotated and sliding
     * sideways.
     */
    private int arrowStyle;
    /**
     * Stage 22 ends when this reaches 0 or less. resetGame sets it to 10.
     */
    public int lives = 10;
    /**
     * Set when a peel has been placed in the tutorial. run() then walks the hero right to
     * peelWalkEndX and hands control to the script.
     */
    public boolean peelPlaced;
    public Image bubbleImage;
    private Image headImage;
    public Image sayImage2;
    private Image arrowImage;
    private Sprite saySprite;
    public Image boyImage;
    public Image girlImage;
    public Image guardImage;
    public Image babaImage;
    public Image heroImage;
    public Image expressionBubbleImage;
    public Image qipaoImage;
    public Image expressionImage;
    private Image[] overlayImages;
    public Image heartImage;
    private Image beijuImage;
    public Image canjuImage;
    private Image speakerImage;
    public Image buttonImage;
    public Image softKeyImage;
    private Image redBackgroundImage;
    public Image mapImage;
    public Image jockImage;
    private Image adImage;
    private Image ttImage;
    private BitmapFont loadFont;
    private BitmapFont tipFont;
    private BitmapFont pauseFont;
    /**
     * savedVolume holds the volume while enterState, the result screen or a popup has muted the
     * music. run() and resetGame put it back.
     */
    public MidiPlayer music;
    public int savedVolume = 0;
    /**
     * Splash timeline. It starts at -100, rises by 5 per frame once fadeAlpha has reached 255, and
     * paint picks the splash phase from it.
     */
    private int introDelay = -100;
    Sprite redBackgroundSprite;
    Sprite digitSprite;
    private Sprite aboveTargetDigitSprite;
    private Sprite livesDigitSprite;
    private Sprite targetDigitSprite;
    private String[] tipLines;
    private String[] brewLines;
    /**
     * Spawn cap and the number already spawned in this stage. From stage 3 on, run() subtracts 2
     * from the cap.
     */
    private int maxCustomers = 0;
    public int spawnedCount = 0;
    /**
     * Menu, map and info-panel screens. Many states delegate drawing and key handling to it, and
     * releaseImages clears some of its images.
     */
    public GameMenuScreen menuScreen = new GameMenuScreen();
    private static int tickLimit = 50;
    /**
     * Archives opened by loadMap when needed and dropped again once the map has been decoded.
     */
    public static ParArchive imagePar;
    static IndexFile mapIndexFile;
    ParArchive mapPar;
    String[][] itemNameTable;
    /**
     * Shared map. enterState, releaseImages, resetGame and the retry path set it to null, and
     * loadMap rebuilds it. drawScene returns early while it is null.
     */
    static TileMap tileMap = new TileMap();
    /**
     * Animated sprite for the closing scenes. The result screen's variant 4 key sets it to null,
     * and paint's variant 5 rebuilds it.
     */
    private AnimatedSprite babaSprite;
    /**
     * Scripted overlays. tutorialScript runs the tutorial in stages below 3 and is null otherwise.
     * spawnScript feeds spawn entries. targetScript is updated on every frame and typed by stage +
     * 101.
     */
    public Overlay tutorialScript;
    private Overlay spawnScript;
    private Overlay targetScript;
    /**
     * Order type and heart count for the next customer. chooseNextCustomer fills them in, or run()
     * does in stage 22, and they are used when the customer is created.
     */
    private int nextHeartCount;
    private int nextOrderType;
    /**
     * 2 asks for the next spawn to be a pair and 0 for a single. run() falls back to a single when
     * no seat is free or the cap leaves no room.
     */
    public int spawnPair;
    public String speakerName = "";
    /**
     * Lines that drawSpeechBubble joins into the text of the current tutorial bubble.
     */
    public String[] speechLines;
    /**
     * Lines of the open story or info dialog, produced by splitText with a 270-pixel limit.
     * textLineChars holds the length of the longest line in characters.
     */
    private String[] bubbleLines;
    private int textLineChars = 0;
    /**
     * Built by resetGame. The pause handler's entry numbers follow the order of this array.
     */
    public String[] pauseMenuItems;
    /**
     * Text for the intro panel of special stages. '|' separates the title from the body, and
     * resetGame replaces it for stages 3, 7, 14 and 22.
     */
    private String levelDescription = "\u5173\u5361\u8bf4\u660e|\u8fd9\u91cc\u6ca1\u6709\u4fdd\u5b89\uff0c\u6bcf\u6076\u641e\u4e00\u4e2a\u4eba\u5c31\u53ef\u4ee5\u5ef6\u957f\u4e00\u70b9\u65f6\u95f4\uff0c\u5728\u6e38\u620f\u65f6\u95f4\u7ed3\u675f\u524d\u8bf7\u5c3d\u60c5\u7684\u6076\u641e\u5427\uff01";
    /**
     * While set, paint shakes the view and shows the caught banner, idle time stops counting, and
     * the next key in state 11 either sends the hero to the penalty curtain or ends the stage.
     */
    public static boolean caught;
    /**
     * Set when a special stage's intro panel comes up. paint shows the showtime banner, and it is
     * cleared after 30 frames in state 17 or at once by a key there.
     */
    private boolean showtimeOnScreen;
    /**
     * Tutorial arrow position in pixels, or a negative value while hidden. -100 and -200 are
     * markers that performAction uses for the first peel.
     */
    public int arrowX;
    private int arrowY;
    private int arrowBob;
    /**
     * Seconds of idle time between spawns. isIdleFor(spawnInterval) needs more than spawnInterval
     * * 20 idle frames at 50 ms.
     */
    private int spawnInterval;
    public int limit = 30;
    public int timeout = 300000;
    public int deskWait = 5;
    /**
     * Typing dialogue for the tutorial bubbles and the closing scene. drawSpeechBubble returns
     * while it is null.
     */
    Dialogue dialogue;
    /**
     * Fifty target cells. performAction reads column 0 as a tile column and column 1 as a row
     * threshold, and resetGame clears columns 0 to 2.
     */
    public int[][] gridCells = new int[50][6];
    /**
     * All actors. Element 0 is the hero and must exist during play. The rest are customers (kinds
     * 1 to 8) and guards (kind 10).
     */
    Vector actors = new Vector();
    public boolean canAttack;
    /**
     * Checkpoint number shown in the debug line at the end of paint, written at fixed points while
     * drawing and updating.
     */
    private int debugStep = 0;
    /**
     * hideCount limits hideNotify to one muting per hide. While hidden is set, paint shows the
     * paused screen and the next key restores play.
     */
    private int hideCount;
    private boolean hidden = false;
    static int openedFrom = 0;
    /**
     * Volume in effect when the canvas was hidden, restored by restoreMusic.
     */
    private int hiddenVolume;
    /**
     * The music watchdog in run() runs only while this is from 50 to 199. restoreMusic arms it by
     * setting 50, and each checked frame adds one. Other writes store small values below 50, which
     * leave the watchdog off.
     */
    private int watchdogTicks = 0;
    /**
     * Item selector layout: five slots with 5 pixels between them.
     */
    private int slotSpacing = 5;
    private int visibleSlots = 5;
    /**
     * Count of each item held, indexed by item number. Every reset clears the counts and sets item
     * 1 to 1, so the selector always has at least one non-empty entry.
     */
    int[] itemsHeld = new int[20];
    /**
     * Carousel state built by scrollItems. ownedItems lists the held items padded with zeros,
     * centerIndex is the entry under the middle slot and visibleItems the five shown.
     */
    private int centerIndex = 0;
    private int ownedCount = 0;
    private int selectedItem = 0;
    private int[] visibleItems = new int[16];
    private int[] ownedItems = new int[15];
    /**
     * Scroll request. The selector keys set scrollDirection and drawItemBar consumes it.
     * pendingScroll repeats the move on the following frames until an item lands in the middle
     * slot.
     */
    private int scrollDirection = 0;
    private int pendingScroll = 0;
    /**
     * Index in actors of the guard whose moveMode follows the tissue and kitchen stages. It is 0
     * until the first guard is met and is reset by resetGame.
     */
    private int leaderIndex = 0;
    /**
     * Frames counted by isIdleFor. The spawn code and the peel walk reset it.
     */
    int idleTicks = 0;
    /**
     * Penalty curtain. curtainTop and curtainBottom are bar sizes in pixels, curtainOpening gives
     * the direction and curtainHoldTicks the pause before closing.
     */
    private int curtainHoldTicks = 0;
    /**
     * While set, run() removes every actor except the hero on each frame.
     */
    private boolean cutscenePlaying;
    private int curtainTop;
    private boolean curtainOpening = true;
    private int curtainBottom = 0;
    private int curtainSide = 0;
    /**
     * Last media time read by the music watchdog, -1 when there is none. stallCount counts
     * identical readings.
     */
    private long lastMediaTime = -1L;
    private byte stallCount;

    /**
     * Order matters here. The splash images and fonts must exist before the thread starts painting
     * state 0, and loadGame must run before the thread so the menus see the saved progress.
     */
    public GameCanvas(Main main) {
        instance = this;
        this.setFullScreenMode(true);
        if (this.splashImages[0] == null) {
            for (int i = 0; i < this.splashImages.length; i++) {
                // Resource names are given without a leading slash or extension; loadImage adds
                // both.
                this.splashImages[i] = loadImage("Splash_AOne" + i);
            }
        }
        this.loadFont = new BitmapFont();
        // Bitmap fonts, each built from a character table and a glyph sheet. loadFont draws the
        // loading percentage and tipFont the tip lines.
        this.loadFont.load("/load_chartable.tbl", "/load_font.png", 16, 2);
        this.tipFont = new BitmapFont();
        this.tipFont.load("/load_chartable1.tbl", "/load_font3.png", 16, 11);
        if (this.mapImage == null) {
            this.mapImage = loadImage("ui/s_ditu");
        }
        if (this.buttonImage == null) {
            this.buttonImage = loadImage("ui/anniu");
        }
        if (this.speakerImage == null) {
            this.speakerImage = loadImage("ui/s_laba");
        }
        if (this.guardImage == null) {
            this.guardImage = loadImage("man/baoan");
        }
        this.adImage = loadImage("ui/ad");
        this.ttImage = loadImage("ui/tt");
        this.jockImage = loadImage("ui/jock");
        if (this.redBackgroundImage == null) {
            this.redBackgroundImage = loadImage("ui/s_redBJ");
        }
        if (this.redBackgroundSprite == null) {
            this.redBackgroundSprite = new Sprite(this.redBackgroundImage, 4, 23);
        }
        // Tip lines for the loading screen, one per '|'. The 320000 width limit is so large that
        // in practice lines break only at separators and newlines.
        this.brewLines = splitText(readText("/brew.txt"), '|', 320000);
        if (this.expressionBubbleImage == null) {
            this.expressionBubbleImage = loadImage("Expression/bubble");
        }
        if (this.qipaoImage == null) {
            this.qipaoImage = loadImage("Expression/qipao");
        }
        if (this.expressionImage == null) {
            this.expressionImage = loadImage("Expression/Expression");
        }
        if (this.heroImage == null) {
            this.heroImage = loadImage("man/hero");
        }
        if (this.smallTextImage == null) {
            this.smallTextImage = loadImage("ui/xiaozi");
        }
        if (this.babaImage == null) {
            this.babaImage = loadImage("man/baba");
        }
        // Two actors are placed at tiles (4, 13) and (14, 13) with fixed actions. They stay in the
        // actors list until a flow clears it.
        Actor leftActor = new Actor(11, 0);
        leftActor.placeAtTile(4, 13);
        leftActor.sprite.setAction(6);
        this.actors.addElement(leftActor);
        Actor rightActor = new Actor(10, 0);
        rightActor.placeAtTile(14, 13);
        rightActor.sprite.setAction(18);
        this.actors.addElement(rightActor);
        // Initial item-marker position in pixels. resetGame sets peelX to -1, which hides the
        // marker.
        this.peelX = 112;
        this.peelY = 208;
        this.dialogue = new Dialogue(false);
        this.loadGame();
        new Thread(this).start();
    }

    /**
     * Loads the UI shared by all loading steps and resets stage to 0. It must run before
     * loadStageImages() reaches the 20-39 or 40-69 steps. Those steps build sprites from
     * bubbleImage and from overlayImages[6] and [10], which are only loaded here.
     */
    public final void loadResources() {
        stage = 0;
        if (this.heartImage == null) {
            this.heartImage = loadImage("ui/xin");
        }

        if (this.overlayImages == null) {
            this.overlayImages = new Image[14];
        }

        // Only the last slot is checked, so if an earlier load stopped part way the whole set is
        // loaded again.
        if (this.overlayImages[this.overlayImages.length - 1] == null) {
            for (int i = 0; i < this.overlayImages.length; ++i) {
                this.overlayImages[i] = loadImage("ui/xui/" + i);
            }
        }

        if (this.bubbleImage == null) {
            this.bubbleImage = loadImage("ui/say_0");
        }

        if (this.beijuImage == null) {
            this.beijuImage = loadImage("ui/beiju");
        }

        if (this.canjuImage == null) {
            this.canjuImage = loadImage("ui/canju");
        }

        // Digit strips cut into 8 by 10 cells: overlayImages[2] for normal numbers and [13] for
        // numbers above their target.
        if (this.digitSprite == null) {
            this.digitSprite = new Sprite(this.overlayImages[2], 8, 10);
        }

        if (this.aboveTargetDigitSprite == null) {
            this.aboveTargetDigitSprite = new Sprite(this.overlayImages[13], 8, 10);
        }

        try {
            // Each row pairs an item name with its index written as text, rows 0 to 14.
            itemNameTable = new String[][] { { "空", "0" }, { "又是空", "1" }, { "辣椒酱", "2" }, { "芥末", "3" },
                    { "胡椒粉", "4" }, { "卫生纸", "5" }, { "图钉", "6" }, { "香蕉皮", "7" }, { "胶水", "8" }, { "肥皂水", "9" },
                    { "虫子", "10" }, { "电源", "11" }, { "胶布", "12" }, { "墨水", "13" }, { "狗粮", "14" } };
            System.out.println();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Loads the resources belonging to the current loading step (loadPercent).
    private void loadStageImages() {
        // Each band of loadPercent loads one group of resources: below 20, 20 to 39, 40 to 69, and
        // above 90. A loadPercent from 70 to 90 loads nothing. Every load is guarded by a null check,
        // so calling this again for the same band does no extra work, except the itemsHeld reset below.
        if (loadPercent < 20) {
            if (this.expressionBubbleImage == null) {
                this.expressionBubbleImage = loadImage("Expression/bubble");
            }

            if (this.qipaoImage == null) {
                this.qipaoImage = loadImage("Expression/qipao");
            }

            if (this.expressionImage == null) {
                this.expressionImage = loadImage("Expression/Expression");
            }

            if (this.translucentImage == null) {
                this.translucentImage = loadImage("ui/touming");
            }

            if (this.baseImage == null) {
                this.baseImage = loadImage("ui/di");
            }

            if (this.diNumImage == null) {
                this.diNumImage = loadImage("ui/dinum");
                // diNumSprite is built together with its image, so it is rebuilt only when the
                // image is reloaded.
                this.diNumSprite = new Sprite(this.diNumImage, 14, 17);
            }

            if (this.softKeyImage == null) {
                this.softKeyImage = loadImage("ui/anniu1");
            }

            if (this.addImage == null) {
                this.addImage = loadImage("ui/add_0");
            }
        } else if (loadPercent >= 20 && loadPercent < 40) {
            if (this.boyImage == null) {
                this.boyImage = loadImage("man/boy");
            }

            if (this.girlImage == null) {
                this.girlImage = loadImage("man/girl");
            }

            if (this.babaSprite == null) {
                this.babaSprite = new AnimatedSprite("/man/baba.sprite", "/man/baba.png");
            }

            // overImages is allocated in this band. run() and paint index it during play, so this
            // band must run before play begins.
            if (this.overImages == null) {
                this.overImages = new Image[6];
                for (int i = 0; i < this.overImages.length; i++) {
                    this.overImages[i] = loadImage("ui/over_" + i);
                }
            }

            if (this.heroImage == null) {
                this.heroImage = loadImage("man/hero");
            }

            if (this.babaImage == null) {
                this.babaImage = loadImage("man/baba");
            }

            if (this.guardImage == null) {
                this.guardImage = loadImage("man/baoan");
            }

            if (this.saySprite == null) {
                // This needs bubbleImage, which loadResources() loads. If that has not run first,
                // the sprite is built from a null image.
                this.saySprite = new Sprite(this.bubbleImage, 14, 14);
            }

            if (this.headImage == null) {
                this.headImage = loadImage("ui/say_1");
            }

            if (this.sayImage2 == null) {
                this.sayImage2 = loadImage("ui/say_2");
            }

            if (this.arrowImage == null) {
                this.arrowImage = loadImage("ui/arrow");
            }
        } else if (loadPercent >= 40 && loadPercent < 70) {
            if (this.livesDigitSprite == null) {
                this.livesDigitSprite = new Sprite(this.overlayImages[6], 10, 12);
            }
            if (this.targetDigitSprite == null) {
                this.targetDigitSprite = new Sprite(this.overlayImages[10], 8, 10);
            }

            // Unlike the guarded loads, this runs on every call in this band. It clears all 20
            // counters and then sets only itemsHeld[1] to 1.
            for (int i = 0; i < this.itemsHeld.length; i++) {
                this.itemsHeld[i] = 0;
            }
            this.itemsHeld[1] = 1;

            loadBrowImages();
            if (this.smallTextImage == null) {
                this.smallTextImage = loadImage("ui/xiaozi");
            }

            if (this.batterImage == null) {
                this.batterImage = loadImage("ui/batter_img");
            }

            if (this.batterNumImage == null) {
                this.batterNumImage = loadImage("ui/batter_num");
            }

            if (this.showtimeImage == null) {
                this.showtimeImage = loadImage("ui/showtime");
            }

            if (this.tutorialScript == null) {
                this.tutorialScript = new Overlay(this);
                this.tutorialScript.setMode(1);
            }

            if (this.pauseFont == null) {
                this.pauseFont = new BitmapFont();
                this.pauseFont.load("/ui/puse_table.tbl", "/ui/puse_font.png", 16, 2);
            }

            if (this.menuScreen.brewDesc == null) {
                this.menuScreen.brewDesc = splitText(instance.readText("/brew_d.txt").trim(), '|', 32000);
            }

            if (this.menuScreen.brewDesc1 == null) {
                this.menuScreen.brewDesc1 = splitText(instance.readText("/brew_d1.txt"), '|', 32000);
            }

            // Caption width for the first item description, computed the same way as in the
            // selector keys.
            this.textWidth = this.menuScreen.brewDesc[0].length() * charWidth + font.stringWidth(":")
                    + this.menuScreen.brewDesc1[0].length() * charWidth;
        } else if (loadPercent > 90) {
            new AnimatedSprite("/man/boy1.sprite", boyImage);
            new AnimatedSprite("/man/boy2.sprite", boyImage);
            new AnimatedSprite("/man/boy3.sprite", boyImage);
            new AnimatedSprite("/man/boy4.sprite", boyImage);
            new AnimatedSprite("/man/girl1.sprite", girlImage);
            new AnimatedSprite("/man/girl2.sprite", girlImage);
            new AnimatedSprite("/man/girl3.sprite", girlImage);
            new AnimatedSprite("/man/girl4.sprite", girlImage);
            new AnimatedSprite("/ui/xin.sprite", heartImage);
            // Reached at loadPercent 100, the final loading frame. resetGame sets state 15 and a
            // new targetState, so later in the same frame run() handles state 15 instead of 2, and
            // loadPercent stays at 100 until the next enterState.
            this.resetGame();
            this.cutscenePlaying = false;
        }
    }

  // Draws the screen for the current state; debugStep records progress for the error overlay.
  protected final void paint(Graphics g) {
    graphics = g;
    if (this.hidden) {
      graphics.setColor(0);
      fillRect(0, 0, 320, 240);
      graphics.setColor(-1);
      // Each line hangs from its top centre, so the two lines sit just above and below y = 120.
      drawString("游戏暂停", 160, 120 - (fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
      drawString("任意键返回", 160, 120 + (fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
      drawRect(0, 0, 319, 239);
      if (this.debugText != null) {
        graphics.setColor(16711680);
        graphics.drawString(this.debugText, 160, 120, Graphics.HCENTER | Graphics.TOP);
      }
    } else {
      // The full clear below and everything drawn after it use these offsets.
      graphics.setFont(font);
      // Unary minus binds tighter than %, so the vertical shift is (-caughtShakeTicks) % 3. For
      // caughtShakeTicks = 5 the offset is (2, -2). When caught and showtimeOnScreen are both set, the two
      // shifts add.
      if (caught) g.translate(this.caughtShakeTicks % 3, -this.caughtShakeTicks % 3);
      if (this.showtimeOnScreen) g.translate(this.bannerTimer % 3, -this.bannerTimer % 3);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      switch (state) {
        case 0: // splash animation
          {
            // Splash timeline: while introDelay is negative, the faded splashImages[1] is shown on
            // a solid background. From 0 to 127, splashImages[0] is revealed piece by piece on
            // black, and from 128 on it is drawn whole.
            if (this.introDelay >= 0) {
              graphics.setColor(0);
            } else {
              graphics.setColor(16748544);
            }
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.fillRect(0, 0, 320, 240);
            // drawRegion clips to the destination rectangle and shifts the image by the source
            // corner, so a growing width with a shrinking source x makes the 32-pixel corner block
            // slide in from its left edge. At introDelay 8 the source starts at x 24 and 8 columns
            // show.
            if (this.introDelay < 32 && this.introDelay >= 0) {
              drawRegion(this.splashImages[0],
                  320 - this.splashImages[0].getWidth() >> 1,
                  240 - this.splashImages[0].getHeight() >> 1, 32 - this.introDelay, 0,
                  this.introDelay, 32);
            } else if (this.introDelay >= 32 && this.introDelay < 64) {
              drawRegion(this.splashImages[0],
                  320 - this.splashImages[0].getWidth() >> 1,
                  240 - this.splashImages[0].getHeight() >> 1, 0, 0, 32, 32);
              drawRegion(this.splashImages[0],
                  (320 - this.splashImages[0].getWidth() >> 1) + 32,
                  (240 - this.splashImages[0].getHeight() >> 1) + 64 - this.introDelay, 32, 0,
                  56, this.introDelay - 32);
            } else if (this.introDelay >= 64 && this.introDelay < 128) {
              drawRegion(this.splashImages[0],
                  320 - this.splashImages[0].getWidth() >> 1,
                  240 - this.splashImages[0].getHeight() >> 1, 0, 0,
                  this.splashImages[0].getWidth(), 32);
              // Rows 32 to 54 of the image are uncovered from left to right, 88 pixels over 64
              // frames. At introDelay 96 the width is 32 * 88 / 64 = 44.
              drawRegion(this.splashImages[0],
                  320 - this.splashImages[0].getWidth() >> 1,
                  (240 - this.splashImages[0].getHeight() >> 1) + 32, 0, 32,
                  (this.introDelay - 64) * 88 / 64, 23);
            } else if (this.introDelay >= 128) {
              // At fadeAlpha 255, the value it holds once the fade has run, tintImage reproduces
              // the source colours fully opaque.
              drawRegion(tintImage(this.splashImages[0], 0, this.fadeAlpha),
                  320 - this.splashImages[0].getWidth() >> 1,
                  240 - this.splashImages[0].getHeight() >> 1, 0, 0,
                  this.splashImages[0].getWidth(), this.splashImages[0].getHeight());
            } else {
              graphics.drawImage(tintImage(this.splashImages[1], 0, this.fadeAlpha),
                  320 - this.splashImages[1].getWidth() >> 1,
                  240 - this.splashImages[1].getHeight() >> 1, 0);
            }
            break;
          }
        case 1:
          {
            // Sound choice screen: the left soft key starts the game with music and the right one
            // without.
            graphics.setColor(0);
            fillRect(0, 0, 320, 240);
            graphics.drawImage(this.speakerImage, 320 - this.speakerImage.getWidth() >> 1, 60, 0);
            drawSoftKeys(this.buttonImage, 2);
            break;
          }
        case 2: // loading screen
          {
            graphics.setColor(-1);
            fillRect(0, 0, 320, 240);
            tileImage(this.mapImage, 320, 240);
            drawImage(this.jockImage, 5, 5, 0);
            // top places the ad panel above the centre by the strip's height. With a 120-pixel
            // panel and a 20-pixel strip, top is 60 - 20 = 40.
            int top = (240 - this.adImage.getHeight() >> 1) - this.ttImage.getHeight();
            drawImage(this.adImage, 320 - this.adImage.getWidth() >> 1, top, 0);

            // Every tip line starts at the same x, the left edge of an eight-glyph line centred on
            // the screen.
            for (int i = 0; i < this.tipLines.length; ++i)
              this.tipFont.drawText(graphics, this.tipLines[i],
                  320 - 8 * this.tipFont.charWidth >> 1,
                  top + 30 + i * (this.tipFont.lineHeight + 1), 0);

            top = top + this.adImage.getHeight();
            drawRegion(this.ttImage, 320 - this.ttImage.getWidth() >> 1,
                top + this.jockImage.getHeight(), 0, 0, this.ttImage.getWidth(),
                this.ttImage.getHeight()
                    >> 1);
            // The lower half of ttImage is the filled strip, clipped to loadPercent percent of its
            // width. With a 200-pixel strip, 40 percent shows 80 pixels.
            drawRegion(this.ttImage, 320 - this.ttImage.getWidth() >> 1,
                top + this.jockImage.getHeight(), 0, this.ttImage.getHeight() >> 1,
                this.ttImage.getWidth()
                        * loadPercent
                        / 100,
                this.ttImage.getHeight() >> 1);
            graphics.setColor(5263625);
            String loadingText;
            if (loadPercent == 0)
              loadingText = "加载资源中：0%";
            else
              loadingText = new StringBuffer("加载资源中：").append(loadPercent).append("%").toString();
            top = top + (this.ttImage.getHeight() << 1);
            // The text is centred as if it were one glyph shorter, then moved 6 pixels right.
            this.loadFont.drawText(
                graphics,
                loadingText,
                (320 - this.loadFont.charWidth * (loadingText.length() - 1)
                        >> 1)
                    + 6,
                top,
                0);
            break;
          }
        case 4:
          this.menuScreen.drawMainMenu();
          break;
        case 5:
          this.menuScreen.drawOptionsScreen();
          break;
        case 6:
          this.menuScreen.drawHelpScreen();
          break;
        case 7:
          this.menuScreen.drawAboutScreen();
          break;
        case 10:
          {
            graphics.setColor(0);
            fillRect(0, 0, 320, 240);
            drawImage(this.menuScreen.quitImage, 320 - this.menuScreen.quitImage.getWidth() >> 1,
                240 - this.menuScreen.quitImage.getHeight() >> 1, 0);
            drawSoftKeys(this.buttonImage, 2);
            break;
          }
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 20:
        case 22:
          try {
            this.debugStep = 220;
            this.drawScene();
            this.debugStep = 10;
            // In play the soft-key hints show once the tutorial script is gone and the hero is not
            // caught. In tutorial stages they show throughout.
            if (state == 11 && this.tutorialScript == null && !caught)
              this.drawSoftKeyHint(4);
            if (stage < 3 && this.tutorialScript != null) {
              this.drawSoftKeyHint(4);
              if (state != 17 && !this.quitConfirm && state != 14) {
                // blinking tutorial skip hint
                if (this.hintBlinkTicks % 12 > 4)
                  GameMenuScreen.drawOutlinedString(
                      graphics, "按#键跳过教学", 160, 240 - (fontHeight << 1), -1, 0, Graphics.HCENTER | Graphics.TOP);
                if (state != 14)
                {
                  ++this.hintBlinkTicks;
                  // Wrapping after 23 keeps the byte from overflowing. With the test above, the
                  // hint shows when hintBlinkTicks % 12 is 5 to 11, which is 7 of every 12 frames.
                  if (this.hintBlinkTicks > 23) this.hintBlinkTicks = 0;
                } else this.hintBlinkTicks = 5;
              }
              if (this.arrowX > 0) {
                switch (this.arrowStyle) {
                  case 0:
                    if (this.arrowX > 0 && this.arrowX < 400)
                      switch (this.arrowStyle) {
                        case 0:
                          // The arrow is centred in a 16 px cell plus 1 px, so a 10 px arrow sits
                          // 4 px right of arrowX. An arrowX of 16 with arrowY 288 anchors to
                          // the bottom through getButton1Height and ignores the camera. Stage 2
                          // shifts 48 px right.
                          if (this.arrowX == 16 && this.arrowY == 288)
                            drawImage(this.arrowImage,
                                this.arrowX + (16 - this.arrowImage.getWidth()) / 2 + 1,
                                240 - this.getButton1Height()
                                    + this.arrowBob
                                    - this.arrowImage.getHeight()
                                    - 5,
                                0);
                          else if (stage == 2)
                            drawImage(this.arrowImage,
                                this.arrowX
                                    + 48
                                    + (16 - this.arrowImage.getWidth()) / 2
                                    + 1
                                    + tileMap.scrollX,
                                this.arrowY
                                    + this.arrowBob
                                    - 10
                                    + tileMap.scrollY,
                                0);
                          else
                            drawImage(this.arrowImage,
                                this.arrowX
                                    + (16 - this.arrowImage.getWidth()) / 2
                                    + 1
                                    + tileMap.scrollX,
                                this.arrowY
                                    + this.arrowBob
                                    - 10
                                    + tileMap.scrollY,
                                0);
                          break;
                      }
                    break;
                  case 1:
                    // Transform 4 is Sprite.TRANS_MIRROR_ROT270, and the arrow slides along x by
                    // arrowBob.
                    graphics.drawRegion(
                        this.arrowImage,
                        0,
                        0,
                        this.arrowImage.getWidth(),
                        this.arrowImage.getHeight(),
                        4,
                        this.arrowX + this.arrowBob + tileMap.scrollX,
                        this.arrowY + tileMap.scrollY,
                        0);
                    if (state != 14) {
                      ++this.arrowBob;
                      // arrowBob cycles from 0 to 7 and freezes while state is 14.
                      if (this.arrowBob % 8 == 0) this.arrowBob = 0;
                    }
                    break;
                }
              }
            }
            if (bonusStep > 0) {
              // The number strip and the label sit two thirds of the label width in from the right
              // edge, and both slide in by comboSlideOffset.
              int numberX = 320 - (instance.batterImage.getWidth() / 3 << 1);
              int labelX = 320 - (instance.batterImage.getWidth() / 3 << 1) + instance.batterNumImage.getWidth() / 9;
              setClip(0, 0, 320, 240);
              if (bonusStep >= 3) bonusStep = 3;
              if (bonusStep >= 2) {
                // batterNumImage is cut into 9 columns and batterImage into 3 frames. For step b
                // the number is read starting at (b - 1) * 4 columns: with a 180-pixel strip, step
                // 2 reads from x 80 and step 3 from x 160.
                drawRegion(
                    instance.batterNumImage,
                    numberX + this.comboSlideOffset,
                    62,
                    (bonusStep - 1) * (instance.batterNumImage.getWidth() / 9 * 3)
                        + (bonusStep - 1) * instance.batterNumImage.getWidth() / 9,
                    0,
                    instance.batterNumImage.getWidth() / 9,
                    instance.batterNumImage.getHeight());
              }
              drawRegion(
                  instance.batterImage,
                  labelX + this.comboSlideOffset,
                  60,
                  (bonusStep - 1) * (instance.batterImage.getWidth() / 3),
                  0,
                  instance.batterImage.getWidth() / 3,
                  instance.batterImage.getHeight());
              // slide in, hold for about four seconds, then reset
              if (this.comboSlideOffset > 0) this.comboSlideOffset -= 50;
              else if (this.comboHoldTicks < 1000 / frameDelayMs << 2) ++this.comboHoldTicks;
              else {
                // Reached after two 50-pixel slide frames and a hold of 1000 / frameDelayMs << 2 =
                // 80 frames at 50 ms.
                this.comboHoldTicks = 0;
                this.comboSlideOffset = 100;
                bonusStep = 0;
              }
            }
            this.debugStep = 11;
            if (this.transitionTicks != 0) this.drawTransition(16, 0);
          } catch (Exception ex) {
            // A failure while drawing the map appends a marker to debugText. From then on the
            // debug line appears at the end of every paint.
            String previous = this.debugText;
            this.
                debugText =
                    new StringBuffer(String.valueOf(previous)).append("map_").toString();
          }

          switch (state) {
            case 12:
              // Stage 22 uses its three key slots instead of the selector bar.
              if (stage != 22) this.drawItemBar();
              this.drawSoftKeyHint(3);
              break;
            case 13: // level end screen
              {
                // resultVariant picks the panel. over_5 is the header for every variant except 5.
                int endState = this.resultVariant;
                if (endState != 5) drawImage(this.overImages[5], 160, 0, Graphics.HCENTER | Graphics.TOP);
                switch (endState) {
                  case 0:
                    // Loading here covers the case where run() has not yet loaded these images
                    // itself.
                    if (this.overImages[4] == null)
                      this.overImages[4] = loadImage("ui/over_4");
                    drawImage(this.overImages[4], 160, 60, Graphics.HCENTER | Graphics.TOP);
                    this.menuScreen.drawOptionRows(
                        "下一关",
                        "关卡选择",
                        0,
                        240 - this.overImages[5].getHeight() + 20 >> 1,
                        this.resultChoice,
                        this.menuScreen.menuFont);
                    this.drawSoftKeyHint(2);
                    break;
                  case 1:
                    drawImage(this.overImages[3], 160, 60, Graphics.HCENTER | Graphics.TOP);
                    this.menuScreen.drawOptionRows(
                        "再来一次",
                        "关卡选择",
                        0,
                        240 - this.overImages[5].getHeight() + 20 >> 1,
                        this.resultChoice,
                        this.menuScreen.menuFont);
                    this.drawSoftKeyHint(2);
                    break;
                  case 2:
                    if (this.overImages[1] == null)
                      this.overImages[1] = loadImage("ui/over_1");
                    drawImage(this.overImages[1], 160, 60, Graphics.HCENTER | Graphics.TOP);
                    this.menuScreen.drawOptionRows(
                        "下一关",
                        "关卡选择",
                        0,
                        240 - this.overImages[5].getHeight() + 20 >> 1,
                        this.resultChoice,
                        this.menuScreen.menuFont);
                    this.drawSoftKeyHint(2);
                    break;
                  case 3:
                    drawImage(this.overImages[2], 160, 60, Graphics.HCENTER | Graphics.TOP);
                    // Variant 3 poses the closing scene: the animated figure and the hero at fixed
                    // world positions with the hero's hint bubble shown. cutscenePlaying is set so
                    // run() clears the other actors.
                    this.babaSprite.action = 2;
                    this.babaSprite.nextFrame();
                    this.babaSprite.draw(graphics, 144 + tileMap.scrollX, 240 + tileMap.scrollY);
                    this.cutscenePlaying = true;
                    Actor actor = (Actor) this.actors.elementAt(0);
                    actor.posX = 176;
                    actor.posY = 240;
                    actor.heroSprite.action = 9;
                    actor.draw();
                    actor.hintBubble.visible = true;
                    actor.drawHint();
                    break;
                  case 4:
                    drawImage(this.overImages[4], 160, 60, Graphics.HCENTER | Graphics.TOP);
                    this.drawSoftKeyHint(2);
                    break;
                  case 5:
                    graphics.setColor(0);
                    fillRect(0, 0, 320, 240);
                    graphics.setColor(-1);
                    if (this.babaSprite == null)
                      this.babaSprite = new AnimatedSprite("/man/baba.sprite", this.babaImage);
                    this.babaSprite.action = 2;
                    this.babaSprite.nextFrame();
                    this.babaSprite.draw(graphics, 128, 160);
                    this.cutscenePlaying = true;
                    actor = (Actor) this.actors.elementAt(0);
                    actor.posX = 176 - tileMap.scrollX;
                    actor.posY = 144;
                    actor.heroSprite.action = 9;
                    actor.draw();
                    actor.hintBubble.visible = true;
                    actor.drawHint();
                    // Variant 5 reuses the curtain fields: over_2 drops 5 pixels per frame until
                    // its top rests at y 20.
                    this.curtainTop = this.curtainTop + 5;
                    this.curtainBottom += 4;
                    this.curtainSide += 6;
                    if (this.curtainTop > 20) this.curtainTop = 20;
                    if (this.overImages[2] == null)
                      this.overImages[2] = loadImage("ui/over_2");
                    drawImage(this.overImages[2], 160, this.curtainTop, Graphics.HCENTER | Graphics.TOP);
                    graphics.setColor(-1);
                    // The closing dialogue that updateStage sets up for stage 23 is advanced and
                    // drawn here.
                    this.dialogue.update();
                    this.dialogue.paint(graphics);
                    this.drawSoftKeyHint(-1);
                    break;
                }
                break;
              }
            case 14: // list menu, or the return-to-main-menu confirmation
              drawImage(this.translucentImage, 0, 0, 0);
              drawImage(this.overImages[5], 160, 2, Graphics.HCENTER | Graphics.TOP);
              drawImage(this.overImages[0], 160, 62, Graphics.HCENTER | Graphics.TOP);
              if (!this.quitConfirm) {
                this.menuScreen.
                    drawListPanel(
                        this.menuVisibleRows,
                        6,
                        this.overImages[5].getHeight() - 8 + 8,
                        this.menuCursor,
                        this.firstVisibleLine);
                // Shows menuVisibleRows lines from firstVisibleLine, 24 px apart, so firstVisibleLine +
                // menuVisibleRows must not exceed pauseMenuItems.length. Every row takes its x from
                // pauseMenuItems[0], so all rows share one left edge.
                for (int line = this.firstVisibleLine;
                    line < this.menuVisibleRows + this.firstVisibleLine;
                    line++) {
                  this.pauseFont.
                      drawText(
                          graphics,
                          this.pauseMenuItems[line],
                          320 - this.pauseMenuItems[0].length() * this.pauseFont.charWidth >> 1,
                          this.overImages[5].getHeight()
                              - 2
                              + (line - this.firstVisibleLine) * 24
                              + 8,
                          0);
                }
              } else {
                setClip(0, 0, 320, 240);
                graphics.setColor(0);
                fillRect(
                    0, (240 - this.pauseFont.lineHeight >> 1) + 50, 320, 30);
                this.pauseFont.drawText(graphics, "是否回主菜单？", 160, 170, Graphics.HCENTER | Graphics.TOP);
              }
              drawSoftKeys(this.buttonImage, 2);
              break;
            case 16:
              if (this.dialogue != null) this.drawSpeechBubble();
              break;
            case 17:
              if (!this.showtimeOnScreen) this.drawDialog();
              this.drawSoftKeyHint(3);
              break;
            case 20: // closing curtains
              {
                graphics.setColor(0);
                // Bars close in from all four edges: the top and bottom bars are curtainBottom
                // high and the side bars curtainTop wide. At their limits of 60 and 112 they leave
                // a 96 by 120 window in the middle.
                fillRect(0, 0, 320, this.curtainBottom);
                fillRect(0, 0, this.curtainTop, 240);
                fillRect(320 - this.curtainTop, 0, 320, 240);
                fillRect(0, 240 - this.curtainBottom, 320, 240);
                // The penalty caption appears once the bars are more than 50 pixels deep.
                if (this.curtainBottom > 50) {
                  graphics.setColor(-1);
                  drawString("罚站中……", 160, 190, 0);
                }
                break;
              }
            case 22:
              // These stages show the story dialog instead of the stage-clear screen. Checkpoints
              // 121 and 122 bracket drawLevelInfoPanel.
              if (stage == 3
                  || stage == 7
                  || stage == 14
                  || stage == 22) {
                this.showStoryDialog(this.levelDescription);
              } else {
                this.debugStep = 121;
                this.menuScreen.drawLevelInfoPanel();
                this.debugStep = 122;
              }
              this.drawSoftKeyHint(3);
              break;
            default:
              break;
          }
          this.debugStep = 118;
          break;
        case 18:
        case 19:
          this.menuScreen.drawLevelMap();
          if (state == 19) this.drawDialog();
          break;
        case 23:
          this.shopScreen.paint(graphics);
          break;
      }
      // While caught, bannerTicks 0 and 1 draw nothing extra, 2 draws the left half of
      // smallTextImage, and 3 and up draw the right half.
      if (caught && !hidden) {
        customersActive = 0;
        switch (bannerTicks) {
          case 0:
          case 1:
            break;
          case 2:
            drawRegion(
                this.smallTextImage,
                320 - (this.smallTextImage.getWidth() >> 1) >> 1,
                240 - this.smallTextImage.getHeight() >> 1,
                0,
                0,
                this.smallTextImage.getWidth() >> 1,
                this.smallTextImage.getHeight());
            break;
          default:
            drawRegion(
                this.smallTextImage,
                320 - (this.smallTextImage.getWidth() >> 1) >> 1,
                240 - this.smallTextImage.getHeight() >> 1,
                this.smallTextImage.getWidth() >> 1,
                0,
                this.smallTextImage.getWidth() >> 1,
                this.smallTextImage.getHeight());
            graphics.translate(this.bannerTicks % 3, this.bannerTicks % 3);
            break;
        }
        this.bannerTicks++;
        // Returning here skips the debug overlay and the debug popup drawing while caught.
        return;
      } else if (this.showtimeOnScreen) {
        // smallTextImage must be loaded here too, because its width places and sizes the left
        // half drawn from showtimeImage.
        switch (bannerTicks) {
          case 0:
          case 1:
            break;
          case 2:
            drawRegion(
                this.showtimeImage,
                320 - (this.smallTextImage.getWidth() >> 1) >> 1,
                240 - this.showtimeImage.getHeight() >> 1,
                0,
                0,
                this.smallTextImage.getWidth() >> 1,
                this.showtimeImage.getHeight());
            break;
          default:
            drawRegion(
                this.showtimeImage,
                320 - (this.smallTextImage.getWidth() >> 1) >> 1,
                240 - this.showtimeImage.getHeight() >> 1,
                this.showtimeImage.getWidth() >> 1,
                0,
                this.showtimeImage.getWidth() >> 1,
                this.showtimeImage.getHeight());
            graphics.translate(this.bannerTicks % 3, this.bannerTicks % 3);
            break;
        }
        this.bannerTicks++;
      }
      // Once anything has written debugText, this line shows debugStep, state and the collected
      // text on every frame. debugStep values are checkpoints set while painting and updating.
      if (this.debugText != null) {
        graphics.setColor(16711680);
        graphics.setClip(0, 0, 320, 240);
        graphics.drawString(
            new StringBuffer(String.valueOf(this.debugStep))
                .append("  ")
                .append(state)
                .append("   ")
                .append(this.debugText)
                .toString(),
            160,
            120,
            Graphics.HCENTER | Graphics.TOP);
      }

      // The popup is drawn last, over a background from the menu screen, so it covers everything
      // else.
      if (Config.dialogOpen){
        if(popup != null) {
          menuScreen.drawAboutBackground(136);
          popup.draw(graphics);
        }
      }

    }
  }
    /**
     * Every key passes through here, and pointerPressed feeds touches in as key codes. After
     * remapping, the hidden screen, an open popup or the active filter may each swallow the key.
     * Otherwise it is stored in lastKey and dispatched on state. Handlers either assign state
     * directly, with no loading, or call enterState to go through the loading screen.
     */
    public final void keyPressed(int keyCode) {
		// 软键映射
		if (keyCode == -21) keyCode = -6;  // 左软键
		else if (keyCode == -22) keyCode = -7;  // 右软键
		else if (keyCode == -20) keyCode = -5;  // 中间OK键

		// 字母键映射为数字键
		if (keyCode == 'm') {
			keyCode = '0';
		} else if (keyCode == 'r') {
			keyCode = '1';
		} else if (keyCode == 't') {
			keyCode = '2';
		} else if (keyCode == 'y') {
			keyCode = '3';
		} else if (keyCode == 'f') {
			keyCode = '4';
		} else if (keyCode == 'g') {
			keyCode = '5';
		} else if (keyCode == 'h') {
			keyCode = '6';
		} else if (keyCode == 'v') {
			keyCode = '7';
		} else if (keyCode == 'b') {
			keyCode = '8';
		} else if (keyCode == 'n') {
			keyCode = '9';
		} else if (keyCode == 'j') {
			keyCode = '#';
		} else if (keyCode == 'u') {
			keyCode = '*';
		}

		// While hidden is set, the next key only restores the music and is otherwise discarded.
		if (hidden) {
			restoreMusic();
			hidden = false;
			return;
		}

		// While Config.dialogOpen is set, every key goes to popup and the current state receives
		// nothing. The activation prompt opened in states 13 and 18 sets this flag.
		if (Config.dialogOpen) {
			popup.handleKey(keyCode);
			return;
		}

		if (!this.isAcceptedKey(keyCode)) {
			return;
		}

		lastKey = keyCode;
		lastKeyCode = keyCode;
		switch (state) {
			default: {
				break;
			}
			// A first press during the fade jumps to the start of the reveal at full brightness. A
			// press after that leaves the splash for the sound choice.
			case 0: {
				if (introDelay < 0) {
					fadeAlpha = 255;
					introDelay = 0;
				} else {
					fadeAlpha = 255;
					state = 1;
				}
				break;
			}
			case 1: {
				switch (lastKey) {
					default: {
						break;
					}
					// Both choices create the looping menu music and free the splash and
					// sound-choice images. enterState then stores MidiPlayer.volume in savedVolume
					// and mutes. When loading ends, run() restores it, so the left key's 100
					// starts the music and the right key's 0 keeps it silent.
					case -6: {
						music = new MidiPlayer("/mid/menu.mid", "audio/midi");
						music.setLoopCount(-1);
						GameMenuScreen.currentMusic = "/mid/menu.mid";
						MidiPlayer.musicPlaying = true;
						MidiPlayer.volume = 100;

						speakerImage = null;
						redBackgroundImage = null;
						splashImages[0] = null;
						splashImages[1] = null;

						enterState(4);
						break;
					}
					case -7: {
						speakerImage = null;
						redBackgroundImage = null;
						splashImages[0] = null;
						splashImages[1] = null;

						music = new MidiPlayer("/mid/menu.mid", "audio/midi");
						music.setLoopCount(-1);
						GameMenuScreen.currentMusic = "/mid/menu.mid";
						MidiPlayer.musicPlaying = false;
						MidiPlayer.volume = 0;
						enterState(4);
						break;
					}
				}
				break;
			}
			case 4: {
				menuScreen.handleMainMenuKey(lastKey);
				break;
			}
			case 5: {
				menuScreen.handleSettingsKey(lastKey);
				break;
			}
			case 6: {
				menuScreen.handleHelpKey(lastKey);
				break;
			}
			case 7: {
				menuScreen.handleInfoKey(lastKey);
				break;
			}
			case 10: {
				switch (lastKey) {
				case -6:
					// Clearing running ends the run loop after the current frame, and run() then
					// calls Main.quit().
					running = false;
					break;
				case -7:
					// Back to the main menu directly, without the loading screen.
					state = 4;
					break;
				}
				break;
			}
			// Gameplay state. The two caught cases must be checked before anything else, because a
			// caught game takes its next key as the answer to the pause result rather than as a
			// move.
			case 11: {
				if (caught && !caughtEndsGame) {
					caught = false;
					bannerTicks = 0;
					caughtShakeTicks = 0;
					idleTicks = 0;
					for (int i = 0; i < actors.size(); ++i) {
						final Actor actor = (Actor) this.actors.elementAt(i);
						if (actor.kind == 10) {
							// Each guard repeats its catch check against the hero's current
							// position before the hero is moved away.
							actor.checkCaught(((Actor)this.actors.elementAt(0)).posX, ((Actor)this.actors.elementAt(0)).posY);
						}
					}
					((Actor)this.actors.elementAt(0)).posX = respawnTileX << 4;
					((Actor)this.actors.elementAt(0)).posY = respawnTileY << 4;
					((Actor)this.actors.elementAt(0)).setHeading(5);
					// The camera follows the hero to the respawn tile. Tile (10, 11), for example,
					// becomes pixel (160, 176).
					tileMap.setScroll(((Actor)this.actors.elementAt(0)).posX, ((Actor)this.actors.elementAt(0)).posY);
					// The penalty curtain runs next, and run() returns to state 11 when it closes.
					state = 20;
					return;
				}
				// Game-over path. The game is saved, over.mid loops, and resultVariant is set to 1,
				// so state 13 offers retry (option 0) or the map (option 1).
				if (caught && caughtEndsGame) {
					blinkTimeBar = false;
					bannerTicks = 0;
					caught = false;
					saveGame();
					resultVariant = 1;
					music.stop();
					music.close();
					music = null;
					music = new MidiPlayer("/mid/over.mid", "audio/midi");
					music.setLoopCount(-1);
					music.setVolume(MidiPlayer.volume);
					if (MidiPlayer.volume > 0) {
						music.play();
					}
					state = 13;
					return;
				}
				// In tutorial stages, keys are ignored while the hero's animation phase is
				// running.
				if (stage < 3 && ((Actor)this.actors.elementAt(0)).animPhase != 0) {
					return;
				}
				((Actor)this.actors.elementAt(0)).onKeyPressed(lastKey);
				switch (lastKey) {
					case -6: {
						// In stage 0 the arrow at (16, 288) points at the left soft key. Pressing
						// that key moves the arrow to -100, the marker that performAction's first
						// peel placement looks for.
						if (stage == 0 && arrowX == 16 && arrowY == 288) {
							arrowX = -100;
						}
						scrollOffset = 0;
						// targetState is reused throughout as the state to return to. States 12,
						// 14, 17 and 19 go back to whatever is stored here, so it must be set
						// before leaving state 11.
						if (stage != 22) {
							((Actor)this.actors.elementAt(0)).moving = false;
							targetState = state;
							state = 12;
						}
						break;
					}
					// The pause menu saves active in activeBeforePause and forces it true. Resuming
					// restores it. stateBeforePause is recorded only in stages below 3, and state 17
					// prefers it over targetState.
					case -7: {

						saveGame();
						MidiPlayer.musicPlaying = false;
						music.stop();
						activeBeforePause = active;
						active = true;
						// The chained assignment sets all three to 0.
						menuCursor = (firstVisibleLine = (hintBlinkTicks = 0));
						if (stage < 3) {
							stateBeforePause = state;
						}
						targetState = state;
						state = 14;
						break;
					}
					// Skip for stages 0 to 2. It clears the script, dialogue and item counts, then
					// enters state 15 with targetState 11, so the game resumes in state 11
					// afterwards.
					case '#': {

						if (stage < 3 && tutorialScript != null) {
							final Actor hero = (Actor) actors.elementAt(0);
							cutscenePlaying = true;
							peelsPicked = 0;
							arrowX = -1;
							dialogState = -1;
							speechLines = null;
							speakerName = null;
							tutorialScript = null;
							for (int b = 0; b < itemsHeld.length; b++) {
								this.itemsHeld[b] = 0;
							}
							itemsHeld[1] = 1;
							pendingAction = 0;

							this.tutorialStep = -1;
							this.transitionTicks = 0;
							this.spawnInterval = 10;
							this.idleTicks = 0;
							peelX = -1;
							clockRunning = true;
							setSpawning(2, 2);
							if (stage == 0) {
								// With fixedOrder 2, only orderType 14 and the one heart matter.
								// That branch ignores the remaining arguments.
								chooseNextCustomer(14, 19, 0, 0, 0, 2, 0, 0, 1, 19, 0);
							} else if (stage == 1) {
								this.spawnMode = 1;
								this.spawnInterval = 10;
								this.maxCustomers = 8;
								this.deskWait = 5;
								this.customersActive = 1;
								this.limit = 30;
								this.timeout = 15;
								this.canAttack = true;
							} else if (stage == 2) {
								this.spawnMode = 1;
								this.spawnInterval = 10;
								this.customersActive = 1;
								this.maxCustomers = 8;
								this.deskWait = 5;
								this.timeout = 15;
								this.limit = 30;
								this.canAttack = true;
							}
							active = true;
							this.setMaxCustomers(8);
							hero.setHeading(5);
							dialogue = null;
							targetState = 11;
							state = 15;
						} else if (stage == 22) {
							// In stage 22, the keys '#', '0' and '*' fire the items at hashSlotItem,
							// zeroSlotItem and starSlotItem. Each works only while its used flag is clear.
							// The count drops only if the action succeeded and the game is not
							// caught.
							if (!hashSlotUsed && performAction(hashSlotItem)) {
								if (!caught) {
									itemsHeld[hashSlotItem]--;
									hashSlotUsed = true;
									hashSlotWaiting = 1;
								}
							}
						}
						break;
					}
					case '0': {
						if (stage != 22)
							break;
						if (!zeroSlotUsed && performAction(zeroSlotItem)) {
							if (!caught) {
								itemsHeld[zeroSlotItem]--;
								zeroSlotUsed = true;
								zeroSlotWaiting = 1;
							}
						}
					}
					break;
					case '*': {
						if (stage != 22)
							break;
						if (!starSlotUsed && performAction(starSlotItem)) {
							if (!caught) {
								itemsHeld[starSlotItem]--;
								starSlotUsed = true;
								starSlotWaiting = 1;
							}
						}
					}
						break;
				}
				break;
			}
			// Item selector. Right soft key returns to state 16 if the selector was opened from
			// there, otherwise to 11. Selecting calls performAction(selectedItem), and a false result
			// keeps the selector open.
			case 12: {
				switch (lastKey) {
				case -7:
					if (targetState == 16) {
						state = targetState;
					} else {
						state = 11;
					}
					break;
				case -6:
				case -5:
				case Canvas.KEY_NUM5:
					scrollOffset = 0;
					Actor.waitCounter = 0;
					// On a refusal, performAction opens the story dialog, which records the
					// selector as its return state. A false result without a dialog leaves the
					// selector open.
					if (performAction(selectedItem)) {
						if (!caught) {
							// Item 1's count is never reduced, so it stays in the carousel.
							// scrollItems(0) then rebuilds the carousel so items whose count
							// reached 0 drop out.
							if (selectedItem != 1) {
								itemsHeld[selectedItem]--;
							}
							scrollItems(0);
						}
						if (targetState == 16) {
							state = targetState;
						} else {
							state = 11;
						}
					}
					break;
				case -4:
				case Canvas.KEY_NUM6:
					scrollOffset = 0;
					if (selectedItem > 0) {
						// This is the width of the "name:description" line for the item before
						// selectedItem. Every character is counted as wide as "国". For example, 4 and 6
						// characters with charWidth 12 and a colon 4 wide give 48 + 4 + 72 = 124.
						this.textWidth = (this.menuScreen.brewDesc[this.selectedItem - 1].length()
								* GameCanvas.charWidth
								+ GameCanvas.font.stringWidth(":") + this.menuScreen.brewDesc1[this.selectedItem - 1]
										.length() * GameCanvas.charWidth);
					}
					// scrollDirection only records the direction (+1 right, -1 left). The carousel
					// itself moves outside this handler.
					this.scrollDirection = 1;
					break;
				case -3:
				case Canvas.KEY_NUM4:
					scrollOffset = 0;
					if (selectedItem > 0) {
						this.textWidth = (this.menuScreen.brewDesc[this.selectedItem - 1].length()
								* GameCanvas.charWidth
								+ GameCanvas.font.stringWidth(":") + this.menuScreen.brewDesc1[this.selectedItem - 1]
										.length() * GameCanvas.charWidth);
					}
					this.scrollDirection = -1;
					break;
				}
				break;
			}
			// Result screen. resultChoice is the cursor over two options: 0 means continue or retry,
			// 1 means go to the map. The cursor wraps in both directions, so up from 0 gives 1 and
			// down from 1 gives 0.
			case 13: {
				// Any key on the result screen turns off the shop's auto-pass.
				ShopScreen.autoPlay = false;
				done: switch (resultVariant) {
					case 0: {
						switch (lastKey) {
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
							switch (resultChoice) {
							case 0:
								if (stage == 4) {
									// In stage 4 an unpaid game shows the activation prompt
									// instead of continuing. The music is muted with its volume
									// kept in savedVolume, and from here on keys go to the popup.
									if (!Config.paid) {
										savedVolume = MidiPlayer.volume;
										MidiPlayer.volume = 0;
										MidiPlayer.musicPlaying = false;
										music.stop();
										popup = new Popup(40, 75, 240, 140);
										Config.dialogOpen = true;
										Config.dialogKind = 1;
										popup.setImage(Popup.dialogFrames[0]);
										popup.setPosition(popup.posX, popup.dialogY);
										popup.setText("选择激活游戏，您将收获更多惊喜！只需支付信息费2元，仅发送1条短信，2元/条（不含通信费），付费后可开启全部关卡。");
										return;
									} else {
										if (actors.size() > 0) {
											actors.removeAllElements();
										}
										savedVolume = MidiPlayer.volume;
										MidiPlayer.volume = 0;
										if (music != null) {
											music.setVolume(MidiPlayer.volume);
										}
										targetScript = null;
										// stage and selectedLevel advance together, so the map
										// cursor follows the newest level.
										stage++;
										selectedLevel++;
										// resetGame is called directly, without the loading
										// screen. It builds the next stage and ends in transition
										// state 15.
										resetGame();
										break;
									}
								} else {
									if (actors.size() > 0) {
										actors.removeAllElements();
									}
									savedVolume = MidiPlayer.volume;
									MidiPlayer.volume = 0;

									if (music != null) {
										music.setVolume(MidiPlayer.volume);
									}
									targetScript = null;
									stage++;
									selectedLevel++;
									resetGame();
									break;
								}
							case 1:
								// Leaving for the level map: the actors are dropped and menu music
								// is set up. enterState mutes it for loading, and run() restores
								// the volume when the map is ready.
								actors.removeAllElements();
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								if (MidiPlayer.volume > 0) {
									MidiPlayer.musicPlaying = true;
									instance.music.play();
								} else {
									MidiPlayer.musicPlaying = false;
									instance.music.stop();
								}
								GameMenuScreen.currentMusic = "/mid/menu.mid";
								enterState(18);

							}
							break;
						case -1:
						case Canvas.KEY_NUM2:
							if (--resultChoice < 0) {
								resultChoice = 1;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							if (++resultChoice > 1) {
								resultChoice = 0;
							}
							break;
						}
						break;
					}
					case 1: {
						switch (lastKey) {
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
							switch (resultChoice) {
							case 0:
								savedVolume = MidiPlayer.volume;
								MidiPlayer.volume = 0;

								music.stop();
								targetScript = null;
								// The map is dropped so the retry starts from a freshly loaded
								// one.
								tileMap = null;
								actors.removeAllElements();
								resetGame();
								break;
							case 1:
								actors.removeAllElements();
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								if (MidiPlayer.volume > 0) {
									MidiPlayer.musicPlaying = true;
									instance.music.play();
								} else {
									MidiPlayer.musicPlaying = false;
									instance.music.stop();
								}
								GameMenuScreen.currentMusic = "/mid/menu.mid";
								enterState(18);
							}
							break;
						case -1:
						case Canvas.KEY_NUM2:
							if (--resultChoice < 0) {
								resultChoice = 1;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							if (++resultChoice > 1) {
								resultChoice = 0;
							}
							break;
						}
						break;
					}
					case 2: {
						switch (lastKey) {
						case -6:
						case -5:
						case Canvas.KEY_NUM5:

							switch (resultChoice) {
							case 0:
								savedVolume = MidiPlayer.volume;
								MidiPlayer.volume = 0;

								music.stop();
								targetScript = null;
								actors.removeAllElements();
								stage++;
								selectedLevel++;
								resetGame();
								break;
							case 1:
								actors.removeAllElements();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								if (MidiPlayer.volume > 0) {
									MidiPlayer.musicPlaying = true;
									instance.music.play();
								} else {
									MidiPlayer.musicPlaying = false;
									instance.music.stop();
								}
								GameMenuScreen.currentMusic = "/mid/menu.mid";
								enterState(18);
							}
							break;
						case -1:
						case Canvas.KEY_NUM2:
							if (--resultChoice < 0) {
								resultChoice = 1;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							if (++resultChoice > 1) {
								resultChoice = 0;
							}
							break;
						}
						break;
					}

					case 3: {

						// Variant 3 returns to the main menu through loading on any key. The key
						// switch below then only moves resultChoice.
						this.menuScreen.screenState = 1;
						releaseImages();
						enterState(4);
					}

						switch (lastKey) {
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
							switch (resultChoice) {
							default:
								break done;
							}
						case -1:
						case Canvas.KEY_NUM2:
							if (--resultChoice < 0) {
								resultChoice = 1;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							if (++resultChoice > 1) {
								resultChoice = 0;
							}
							break;
						}
						break;
					case 4:
						switch (lastKey) {
						case -1:
						case Canvas.KEY_NUM2:
							if (--resultChoice < 0) {
								resultChoice = 1;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							if (++resultChoice > 1) {
								resultChoice = 0;
							}
							break;
						case -6: {
							// Variant 4: the left key hides the hero at (0, 0), drops the animated
							// figure and moves on to variant 5, whose paint rebuilds the figure.
							if (!cutscenePlaying) {
								cutscenePlaying = true;
							}
							final Actor hero = (Actor) actors.elementAt(0);
							hero.posX = 0;
							hero.posY = 0;
							babaSprite = null;
							this.resultVariant = 5;
						}

							break;
						}
						break;
					case 5:
						switch (lastKey) {

						case -5:
						case Canvas.KEY_NUM5: {
							// Variant 5 closes the ending. The level-map cursor goes back to level
							// 0, images, archives and map tables are dropped so they are rebuilt
							// later, and the main menu is entered through loading.
							actors.removeAllElements();
							GameMenuScreen.playerX = 0;
							selectedLevel = 0;
							tileMap.scrollX = 0;
							releaseImages();
							this.menuScreen.screenState = 1;
							music.stop();
							music = null;
							music = new MidiPlayer("/mid/menu.mid", "audio/midi");
							music.setLoopCount(-1);
							if (MidiPlayer.volume > 0) {
								MidiPlayer.musicPlaying = true;
								instance.music.play();
							} else {
								MidiPlayer.musicPlaying = false;
								instance.music.stop();
							}
							GameMenuScreen.currentMusic = "/mid/menu.mid";
							if (this.menuScreen.browIds != null) {
								this.menuScreen.browIds = null;
							}
							if (this.menuScreen.browIdItems != null) {
								this.menuScreen.browIdItems = null;
							}
							if (this.menuScreen.scoreItems != null) {
								this.menuScreen.scoreItems = null;
							}
							imagePar = null;
							mapIndexFile = null;
							instance.mapPar = null;
							enterState(4);
							break;
						}
						}
						break;
				}
				// After every key on the result screen, the map player moves to the waypoint of
				// the current stage, so waypoints needs a row for every stage index.
				GameMenuScreen.playerX = GameMenuScreen.waypoints[GameCanvas.stage][0];
				GameMenuScreen.playerY = GameMenuScreen.waypoints[GameCanvas.stage][1];
				break;
			}
			case 14: {
				// The left soft key confirms the return to the main menu and the right one cancels
				// the question. Every other key is ignored.
				if (quitConfirm) {
					if (lastKey != -6) {
						if (lastKey == -7) {
							quitConfirm = false;
						}
					} else {

						releaseImages();
						this.menuScreen.screenState = 1;
						this.menuScreen.mode = 0;
						music.close();
						music = null;
						music = new MidiPlayer("/mid/menu.mid", "audio/midi");
						music.setLoopCount(-1);
						GameMenuScreen.currentMusic = "/mid/menu.mid";
						releaseImages();
						enterState(4);
					}
					return;
				} else {
					switch (lastKey) {
					// menuCursor is the row inside a window of menuVisibleRows visible rows, and
					// firstVisibleLine is the top of that window. The selected item is their sum.
					// Moving past either edge scrolls the window instead of the cursor.
					case -1:
					case Canvas.KEY_NUM2:
						if (--menuCursor < 0) {
							if (firstVisibleLine > 0) {
								firstVisibleLine--;
								menuCursor = 0;
							} else {
								menuCursor = 0;
							}
						}
						break;
					case -2:
					case Canvas.KEY_NUM8:
						menuCursor++;
						if (menuCursor > menuVisibleRows - 1) {
							menuCursor = menuVisibleRows - 1;
							firstVisibleLine++;
						}
						// With 7 entries and 3 visible rows, firstVisibleLine stops at 4, so the
						// last row shown is entry 6.
						if (firstVisibleLine > pauseMenuItems.length - menuVisibleRows) {
							firstVisibleLine = pauseMenuItems.length - menuVisibleRows;
						}
						break;
					case -7:
						// The right soft key resumes play, bringing back the stored active flag,
						// the stored state and the music.
						if (stateBeforePause != 0) {
							stateBeforePause = 0;
						}
						active = activeBeforePause;
						state = targetState;
						menuCursor = 0;
						firstVisibleLine = 0;
						if (MidiPlayer.volume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						} else {
							MidiPlayer.musicPlaying = false;
							music.stop();
						}

						break;
					case -5:
					case -6:
					case Canvas.KEY_NUM5:
						// 菜单项随付费状态与关卡（7、14、22）不同而不同
						if (Config.paid) {
							// Entry numbers follow the pauseMenuItems lists built in resetGame,
							// which differ by Config.paid and by whether stage is 7, 14 or 22.
							// Changing a list means renumbering the matching switch here. Paid
							// ordinary stages: resume, conditions, shop, settings, help, level
							// select, quit.
							if (stage != 7 && stage != 14 && stage != 22) {
								switch (menuCursor + firstVisibleLine) {
								case 0:
									menuCursor = (firstVisibleLine = 0);
									active = activeBeforePause;
									if (stateBeforePause != 0) {
										stateBeforePause = 0;
									}
									state = targetState;
									if (MidiPlayer.volume > 0) {
										MidiPlayer.musicPlaying = true;
										music.play();
									}
									break;
								case 1:
									this.menuCursor = 0;
									// openedFrom 2 keeps hideNotify, restoreMusic and the music
									// watchdog away from the music while this dialog is up. State
									// 17 sets it back to 0 when the dialog closes.
									openedFrom = 2;
									this.firstVisibleLine = 0;
									targetState = 14;
									this.showStoryDialog(this.menuScreen.scoreRows[GameCanvas.stage]);
									break;
								case 2:
									state = 23;
									shopScreen.page = 0;
									shopScreen.scrollOffset = 0;
									shopScreen.selectedIndex = 0;
									break;
								case 3:
									menuCursor = 0;
									firstVisibleLine = 0;
									if (stage == 7 || stage == 14 || stage == 22) {
										GameMenuScreen.currentMusic = "/mid/achieve.mid";
									} else {
										GameMenuScreen.currentMusic = "/mid/game.mid";
									}
									this.menuScreen.mode = 1;
									music.stop();
									music.close();
									music = null;
									// Settings play a sample track once from the start, and
									// currentMusic remembers which track to restore afterwards.
									// State 5 is entered directly, without the loading screen.
									music = new MidiPlayer("/mid/music_0.mid", "audio/midi");
									music.setLoopCount(1);
									try {
										music.player.setMediaTime(0);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									state = 5;
									break;
								case 4:
									menuCursor = (firstVisibleLine = 0);
									state = 6;
									break;
								case 5:
									menuCursor = 0;
									firstVisibleLine = 0;
									GameMenuScreen.currentMusic = "/mid/menu.mid";
									music.close();
									music = null;
									music = new MidiPlayer("/mid/menu.mid", "audio/midi");
									music.setLoopCount(-1);
									this.cutscenePlaying = true;
									releaseImages();
									this.enterState(18);
									break;
								case 6:
									menuCursor = (firstVisibleLine = 0);
									quitConfirm = true;
									break;
								}
								break;
							}
							// Paid special stages: resume, end stage, conditions, shop, settings,
							// help, level select, quit.
							switch (menuCursor + firstVisibleLine) {
							case 0:
								menuCursor = (firstVisibleLine = 0);
								active = activeBeforePause;
								if (stateBeforePause != 0) {
									stateBeforePause = 0;
								}
								state = targetState;
								if (MidiPlayer.volume > 0) {
									MidiPlayer.musicPlaying = true;
									music.play();
								}
								break;
							// This ends a special stage through the result screen with
							// resultVariant 2, where option 0 advances to the next stage instead of
							// retrying.
							case 1:
								menuCursor = 0;
								firstVisibleLine = 0;
								blinkTimeBar = false;
								saveGame();
								resultVariant = 2;
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/over.mid", "audio/midi");
								music.setLoopCount(-1);
								music.setVolume(MidiPlayer.volume);
								if (MidiPlayer.volume > 0) {
									music.play();
								}
								state = 13;
								break;
							case 2:
								this.menuCursor = 0;
								openedFrom = 2;
								firstVisibleLine = 0;
								targetState = 14;
								this.showStoryDialog(this.menuScreen.scoreRows[GameCanvas.stage]);
								break;
							case 3:
								state = 23;
								shopScreen.page = 0;
								shopScreen.scrollOffset = 0;
								shopScreen.selectedIndex = 0;
								break;
							case 4:
								menuCursor = 0;
								firstVisibleLine = 0;
								if (stage == 7 || stage == 14 || stage == 22) {
									GameMenuScreen.currentMusic = "/mid/achieve.mid";
								} else {
									GameMenuScreen.currentMusic = "/mid/game.mid";
								}
								this.menuScreen.mode = 1;
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/music_0.mid", "audio/midi");
								music.setLoopCount(1);
								try {
									music.player.setMediaTime(0);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								state = 5;
								break;
							case 5:
								menuCursor = 0;
								firstVisibleLine = 0;
								state = 6;
								break;
							case 6:
								menuCursor = 0;
								firstVisibleLine = 0;
								GameMenuScreen.currentMusic = "/mid/menu.mid";
								music.close();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								if (MidiPlayer.volume > 0) {
									MidiPlayer.musicPlaying = true;
									instance.music.play();
								} else {
									MidiPlayer.musicPlaying = false;
									instance.music.stop();
								}
								this.cutscenePlaying = true;
								releaseImages();
								this.enterState(18);

								break;
							case 7:
								menuCursor = (firstVisibleLine = 0);
								quitConfirm = true;
								break;
							}
							break;
						}
						// Unpaid ordinary stages: resume, conditions, settings, help, level
						// select, quit.
						if (stage != 7 && stage != 14 && stage != 22) {
							switch (menuCursor + firstVisibleLine) {
							case 0:
								menuCursor = (firstVisibleLine = 0);
								active = activeBeforePause;
								if (stateBeforePause != 0) {
									stateBeforePause = 0;
								}
								state = targetState;
								if (MidiPlayer.volume > 0) {
									MidiPlayer.musicPlaying = true;
									music.play();
								}
								break;
							case 1:
								this.menuCursor = 0;
								this.firstVisibleLine = 0;
								targetState = 14;
								this.showStoryDialog(this.menuScreen.scoreRows[GameCanvas.stage]);
								break;
							case 2:
								menuCursor = 0;
								firstVisibleLine = 0;
								if (stage == 7 || stage == 14 || stage == 22) {
									GameMenuScreen.currentMusic = "/mid/achieve.mid";
								} else {
									GameMenuScreen.currentMusic = "/mid/game.mid";
								}
								this.menuScreen.mode = 1;
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/music_0.mid", "audio/midi");
								music.setLoopCount(1);
								try {
									music.player.setMediaTime(0);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								state = 5;
								break;
							case 3:
								menuCursor = 0;
								firstVisibleLine = 0;
								openedFrom = 2;
								state = 6;
								break;
							case 4:
								menuCursor = 0;
								firstVisibleLine = 0;
								GameMenuScreen.currentMusic = "/mid/menu.mid";
								music.close();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								this.cutscenePlaying = true;
								releaseImages();
								this.enterState(18);
								break;
							case 5:
								menuCursor = (firstVisibleLine = 0);
								quitConfirm = true;
								break;
							}
							break;
						}
						// Unpaid special stages: resume, end stage, conditions, settings, help,
						// level select, quit.
						switch (menuCursor + firstVisibleLine) {
						case 0:
							menuCursor = (firstVisibleLine = 0);
							active = activeBeforePause;
							if (stateBeforePause != 0) {
								stateBeforePause = 0;
							}
							state = targetState;
							if (MidiPlayer.volume > 0) {
								MidiPlayer.musicPlaying = true;
								music.play();
							}
							break;
						case 1:
							menuCursor = 0;
							firstVisibleLine = 0;
							blinkTimeBar = false;
							saveGame();
							resultVariant = 2;
							music.stop();
							music.close();
							music = null;
							music = new MidiPlayer("/mid/over.mid", "audio/midi");
							music.setLoopCount(-1);
							music.setVolume(MidiPlayer.volume);
							if (MidiPlayer.volume > 0) {
								music.play();
							}
							state = 13;
							break;
						case 2:
							menuCursor = 0;
							firstVisibleLine = 0;
							targetState = 14;
							showStoryDialog(this.menuScreen.scoreRows[stage]);
							break;
						case 3:
							menuCursor = 0;
							firstVisibleLine = 0;
							if (stage == 7 || stage == 14 || stage == 22) {
								GameMenuScreen.currentMusic = "/mid/achieve.mid";
							} else {
								GameMenuScreen.currentMusic = "/mid/game.mid";
							}
							this.menuScreen.mode = 1;
							music.stop();
							music.close();
							music = null;
							music = new MidiPlayer("/mid/music_0.mid", "audio/midi");
							music.setLoopCount(1);
							try {
								music.player.setMediaTime(0);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							state = 5;
							break;
						case 4:
							menuCursor = (firstVisibleLine = 0);
							state = 6;
							break;
						case 5:
							menuCursor = 0;
							firstVisibleLine = 0;
							GameMenuScreen.currentMusic = "/mid/menu.mid";
							music.close();
							music = null;
							music = new MidiPlayer("/mid/menu.mid", "audio/midi");
							music.setLoopCount(-1);
							this.cutscenePlaying = true;
							releaseImages();
							this.enterState(18);
							break;
						case 6:
							menuCursor = (firstVisibleLine = 0);
							quitConfirm = true;
							break;
						}
						break;
					}
				}
				break;
			}
			case 16: {
				final Actor hero = (Actor) actors.elementAt(0);
				switch (lastKey) {
				case -5:
				case Canvas.KEY_NUM5: {
					// OK goes to the dialogue. Once the dialogue is finished, the speech is
					// cleared, the script's wait is released, and a fresh Dialogue is ready for
					// the script's next line.
					if (touchX > 0 || this.dialogue == null) {
						break;
					}
					this.dialogue.handleKey(lastKey);
					this.lastX = hero.posX;
					if (!this.dialogue.finished) {
						break;
					}
					this.speechLines = null;
					this.tutorialScript.waiting = false;
					this.dialogue = new Dialogue(false);
					break;
				}
				case -4:
				case Canvas.KEY_NUM6: {
					// The right key walks the hero only while dialogState is 1. run() then follows
					// him until he has moved 16 pixels.
					if (GameCanvas.dialogState != 1) {
						break;
					}
					{
						hero.setHeading(3);
						hero.moving = true;
					}
					break;
				}
				// Same skip as in state 11. It also resets the item counts again and calls
				// scrollItems(0), so the item carousel starts at the first slot.
				case '#': {

					final Actor leadActor = (Actor) actors.elementAt(0);
					cutscenePlaying = true;
					peelsPicked = 0;
					arrowX = -1;
					dialogState = -1;
					speechLines = null;
					speakerName = null;
					tutorialScript = null;
					for (int b = 0; b < itemsHeld.length; b++) {
						this.itemsHeld[b] = 0;
					}
					itemsHeld[1] = 1;
					pendingAction = 0;

					this.tutorialStep = -1;
					this.transitionTicks = 0;
					this.spawnInterval = 10;
					this.idleTicks = 0;
					peelX = -1;
					clockRunning = true;
					setSpawning(2, 2);
					if (stage == 0) {
						// chooseNextCustomer with fixedOrder 2 stores order type 14 with one
						// heart, the same result as in state 11's skip.
						chooseNextCustomer(14, 19, 0, 0, 0, 2, 0, 0, 1, 14, 0);
					} else if (stage == 1) {
						this.spawnMode = 1;
						this.spawnInterval = 10;
						this.maxCustomers = 8;
						this.deskWait = 5;
						this.customersActive = 1;
						this.limit = 30;
						this.timeout = 15;
						this.canAttack = true;
					} else if (stage == 2) {
						this.spawnMode = 1;
						this.spawnInterval = 10;
						this.customersActive = 1;
						this.maxCustomers = 8;
						this.deskWait = 5;
						this.timeout = 15;
						this.limit = 30;
						this.canAttack = true;
					}
					active = true;
					for (int b = 0; b < itemsHeld.length; b++) {
						this.itemsHeld[b] = 0;
					}
					itemsHeld[1] = 1;
					scrollItems(0);
					this.setMaxCustomers(8);
					leadActor.setHeading(5);
					dialogue = null;
					targetState = 11;
					state = 15;

					break;
				}
				// Opens the pause menu from a script scene. stateBeforePause is kept for tutorial
				// stages so that state 17 can return here.
				case -7:
					MidiPlayer.musicPlaying = false;
					music.stop();
					activeBeforePause = active;

					menuCursor = (firstVisibleLine = 0);
					active = true;
					hintBlinkTicks = 0;
					targetState = state;
					if (stage < 3) {
						stateBeforePause = state;
					}
					state = 14;
					break;

				}
				break;
			}
			case 17: {
				// In stages 3, 7, 14 and 22, a key pressed while showtimeOnScreen is set only stops the
				// banner and is not used for anything else.
				if (stage == 3 || stage == 14 || stage == 7 || stage == 22) {
					if (this.showtimeOnScreen) {
						this.bannerTimer = 0;
						this.showtimeOnScreen = false;

						return;
					}
					switch (lastKey) {
					case -5:
					case -6:
						this.showtimeOnScreen = false;
						this.bannerTimer = 0;
						this.bannerTicks = 0;
						this.blinkGuard = false;
						state = 11;
						if (MidiPlayer.volume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						}
						break;
					case -7:
						this.showtimeOnScreen = false;
						this.bannerTimer = 0;
						this.bannerTicks = 0;
						// From the stage intro panel (targetState 22), the right key leaves for
						// the level map instead of starting play.
						if (targetState == 22) {
							this.blinkGuard = false;
							GameMenuScreen.currentMusic = "/mid/menu.mid";
							music.close();
							music = null;
							music = new MidiPlayer("/mid/menu.mid", "audio/midi");
							music.setLoopCount(-1);
							if (MidiPlayer.volume > 0) {
								MidiPlayer.musicPlaying = true;
								instance.music.play();
							} else {
								MidiPlayer.musicPlaying = false;
								instance.music.stop();
							}
							this.actors.removeAllElements();
							this.enterState(18);
							break;
						}
						this.bubbleLines = null;
						state = 11;
						if (MidiPlayer.volume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						}
						break;
					}
					break;
				}
				switch (lastKey) {
				default: {
					break;
				}
				case -5:
				case Canvas.KEY_NUM5:
				case -6:
				case -7: {

					openedFrom = 0;
					blinkGuard = false;
					if (targetState == 16) {
						this.tutorialScript.waiting = false;
					}
					// A nonzero stateBeforePause wins over targetState as the return state and is cleared
					// once used.
					if (tutorialScript != null) {
						if (stateBeforePause != 0) {
							active = activeBeforePause;
							state = stateBeforePause;
							stateBeforePause = 0;
							if (MidiPlayer.volume > 0) {
								MidiPlayer.musicPlaying = true;
								music.play();
							}
							break;
						}
						active = activeBeforePause;
						state = targetState;
						if (MidiPlayer.volume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						}
					} else {
						bubbleLines = null;
						state = 11;
						if (MidiPlayer.volume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						}
					}
					break;
				}
				}
				break;
			}
			case 18: {
				idleTicks = 0;
				switch (lastKey) {
				case -7: {
					// The right key first closes the info panel if it is open; otherwise it goes
					// back to the main menu through loading.
					if (this.menuScreen.showDialog) {
						this.menuScreen.showDialog = false;
						break;
					}
					this.menuScreen.screenState = 1;
					releaseImages();
					enterState(4);
					break;
				}

				case '#': {
					this.menuScreen.showDialog = !this.menuScreen.showDialog;
					break;
				}
				case -6:
				case -5:
				case Canvas.KEY_NUM5: {

					if (this.menuScreen.showDialog) {
						this.menuScreen.showDialog = false;
					} else if (GameMenuScreen.passedLevels[selectedLevel]) {
						if (selectedLevel == 5) {
							if (!Config.paid) {
								popup = new Popup(40, 75, 240, 140);
								Config.dialogKind = 1;

								Config.dialogOpen = true;
								savedVolume = MidiPlayer.volume;
								MidiPlayer.volume = 0;
								MidiPlayer.musicPlaying = false;
								music.stop();
								popup.setImage(Popup.dialogFrames[0]);
								popup.setPosition(popup.posX, popup.dialogY);
								popup.setText("选择激活游戏，您将收获更多惊喜！只需支付信息费2元，仅发送1条短信，2元/条（不含通信费），付费后可开启全部关卡。");

								return;
							} else {
								GameMenuScreen.playerX = GameMenuScreen.waypoints[selectedLevel][0];
								GameMenuScreen.playerY = GameMenuScreen.waypoints[selectedLevel][1];
								stage = selectedLevel;
								// The map scroll is set from the waypoint divided by 16, and
								// enterState(11) loads the stage.
								tileMap.setScroll(GameMenuScreen.playerX / 16, GameMenuScreen.playerY / 16);
								instance.enterState(11);
							}
						} else {
							GameMenuScreen.playerX = GameMenuScreen.waypoints[selectedLevel][0];
							GameMenuScreen.playerY = GameMenuScreen.waypoints[selectedLevel][1];
							stage = selectedLevel;
							tileMap.setScroll(GameMenuScreen.playerX / 16, GameMenuScreen.playerY / 16);
							instance.enterState(11);
						}

					} else {
						this.showInfoDialog("关卡未开启");
					}
					System.out.println(selectedLevel + " =  guan_leve");
					break;
				}
				case -2:
				case Canvas.KEY_NUM8: {
					if (this.menuScreen.showDialog)
						break;
					// handleMapKey takes 0 for up, 1 for down, 2 for left and 3 for right. After a
					// move, the info panel's item and score lines are rebuilt for the newly
					// selected level.
					this.menuScreen.handleMapKey(1);
					this.menuScreen.browIdItems = splitText(this.menuScreen.browIds[GameCanvas.selectedLevel], ',', 999999999);
					this.menuScreen.scoreItems = splitText(this.menuScreen.scoreRows[GameCanvas.selectedLevel],
							',', this.menuScreen.panelWidth - 10, this.menuScreen.guanFont);
					this.menuScreen.dialogHeight = (this.menuScreen.scoreItems.length
							+ this.menuScreen.browIdItems.length / this.menuScreen.itemsPerRow + 6)
							* this.menuScreen.guanFont.lineHeight;
					break;
				}
				case -1:
				case Canvas.KEY_NUM2: {
					if (this.menuScreen.showDialog)
						break;
					this.menuScreen.handleMapKey(0);
					this.menuScreen.browIdItems = splitText(this.menuScreen.browIds[GameCanvas.selectedLevel], ',', 999999999);
					this.menuScreen.scoreItems = splitText(this.menuScreen.scoreRows[GameCanvas.selectedLevel],
							',', this.menuScreen.panelWidth - 10, this.menuScreen.guanFont);
					this.menuScreen.dialogHeight = (this.menuScreen.scoreItems.length
							+ this.menuScreen.browIdItems.length / this.menuScreen.itemsPerRow + 6)
							* this.menuScreen.guanFont.lineHeight;
					break;
				}
				case -4:
				case Canvas.KEY_NUM6: {
					if (this.menuScreen.showDialog)
						break;
					// Left and right rebuild the panel only when handleMapKey reports that the
					// selection moved.
					if (this.menuScreen.handleMapKey(3)) {
						this.menuScreen.browIdItems = splitText(this.menuScreen.browIds[GameCanvas.selectedLevel], ',', 999999999);
						this.menuScreen.scoreItems = splitText(this.menuScreen.scoreRows[GameCanvas.selectedLevel], ',',
								this.menuScreen.panelWidth - 10, this.menuScreen.guanFont);
						this.menuScreen.dialogHeight = (this.menuScreen.scoreItems.length
								+ this.menuScreen.browIdItems.length / this.menuScreen.itemsPerRow + 6)
								* this.menuScreen.guanFont.lineHeight;
					}
					break;
				}
				case -3:
				case Canvas.KEY_NUM4: {
					if (this.menuScreen.showDialog)
						break;
					if (this.menuScreen.handleMapKey(2)) {
						this.menuScreen.browIdItems = splitText(this.menuScreen.browIds[GameCanvas.selectedLevel], ',', 999999999);
						this.menuScreen.scoreItems = splitText(this.menuScreen.scoreRows[GameCanvas.selectedLevel], ',',
								this.menuScreen.panelWidth - 10, this.menuScreen.guanFont);
						this.menuScreen.dialogHeight = (this.menuScreen.scoreItems.length
								+ this.menuScreen.browIdItems.length / this.menuScreen.itemsPerRow + 6)
								* this.menuScreen.guanFont.lineHeight;
					}
					break;
				}
				}
				break;
			}
			// Info box. Only OK closes it, returning to the stored targetState state.
			case 19: {
				switch (lastKey) {
				default: {
					break;
				}
				case -5:
				case Canvas.KEY_NUM5:
					blinkGuard = false;
					if (targetState == 16) {
						tutorialScript.waiting = false;
					}
					state = targetState;
					bubbleLines = null;
					break;
				}
				break;
			}
			case 22: {
				switch (lastKey) {
				case -5:
				case -6:
					// Starting play clears the items, leaving only item 1.
					for (int i = 0; i < itemsHeld.length; i++) {
						itemsHeld[i] = 0;
					}
					itemsHeld[1] = 1;
					showtimeOnScreen = false;
					caughtShakeTicks = 0;
					bannerTicks = 0;
					blinkGuard = false;
					state = 11;
					break;
				// The right key returns to the level map, with menu music and the items reset.
				case -7:
					showtimeOnScreen = false;
					caughtShakeTicks = 0;
					bannerTicks = 0;
					blinkGuard = false;

					music.close();
					music = null;
					for (int i = 0; i < itemsHeld.length; i++) {
						itemsHeld[i] = 0;
					}
					itemsHeld[1] = 1;
					music = new MidiPlayer("/mid/menu.mid", "audio/midi");
					music.setLoopCount(-1);
					GameMenuScreen.currentMusic = "/mid/menu.mid";
					if (MidiPlayer.volume > 0) {
						MidiPlayer.musicPlaying = true;
						instance.music.play();
					} else {
						MidiPlayer.musicPlaying = false;
						instance.music.stop();
					}

					actors.removeAllElements();
					enterState(18);
					break;
				}

				break;
			}
			case 23: {

				// While the shop shows a message, the next key only dismisses it.
				if (shopScreen.messageShown) {
					shopScreen.messageShown = false;
					return;
				}
				shopScreen.handleKey(keyCode);
				// Right on the shop's first page goes back to the pause menu; on page 1 it returns
				// to the first page.
				if (keyCode == -7) {
					switch (shopScreen.page) {
					case 0:
						state = 14;
						menuCursor = 0;
						firstVisibleLine = 0;

						break;
					case 1:
						shopScreen.page = 0;
						shopScreen.selectedIndex = 0;
						shopScreen.scrollOffset = 0;
						break;
					}
				}
				break;
			}
		}
		lastKey = 0;
	}
	
	/**
	 * Turns a touch into the key code the current state expects and passes it to keyPressed. The
	 * soft-key zones are the bottom corners, sized either by half of buttonImage or by one frame
	 * of softKeyImage. With a 300 by 30 softKeyImage the left zone is x below 50 and y above 210.
	 * States without a matching zone ignore the touch.
	 */
	public final void pointerPressed(int pointX, int pointY) {
         switch (state)
         {
         case 0:
         	keyPressed(-5);
         	return;
         case 1:
         		if( pointX<getButtonHalfWidth()&&pointY>240-getButtonHeight() )
         		{
         			keyPressed(-6);return;
         		}
         		else if( pointX>320-getButtonHalfWidth()&&pointY>240-getButtonHeight() )
         		{
         			keyPressed(-7);return;
         		}
         		break;
         case 4:
         	// Main menu: screens 0 and 1 take any touch as OK. Screen 2 hit-tests the menu bar
         	// (OK), the 40 pixels above it (up) and anything below it (down).
         	switch( menuScreen.screenState )
         	{
         	case 0:
         	case 1:
         		keyPressed(-5);return;
         	case 2:
         		if( pointX>menuScreen.barX&&pointX<menuScreen.barX+menuScreen.barWidth&&pointY>menuScreen.barY&&pointY<menuScreen.barY+menuScreen.barHeight )
         		{
         			keyPressed(-5);return;
         		}
         		else if( pointX>menuScreen.barX&&pointX<menuScreen.barX+menuScreen.barWidth&&pointY<menuScreen.barY&&pointY>menuScreen.barY-40 )
         		{
         			keyPressed(-1);return;
         		}
         		else if( pointX>menuScreen.barX&&pointX<menuScreen.barX+menuScreen.barWidth&&pointY>menuScreen.barY+menuScreen.barHeight )
         		{
         			keyPressed(-2);return;
         		}
         		break;
         	}
         	return;
         case 5:
             // In settings mode 1, the left and right 40-pixel ends of the sound panel act as the
             // left and right keys. The soft-key zones are checked after that.
             if( menuScreen.mode==1 )
             {
             	if( pointX>menuScreen.soundPanelX&&pointX<menuScreen.soundPanelX+40&&pointY>menuScreen.soundPanelY&&pointY<menuScreen.soundPanelY+menuScreen.soundIconHeight )
             	{
             		keyPressed(-3);
             	}
             	else if( pointX>menuScreen.soundPanelX+menuScreen.soundIconWidth-40&&pointX<menuScreen.soundPanelX+menuScreen.soundIconWidth&&pointY>menuScreen.soundPanelY&&pointY<menuScreen.soundPanelY+menuScreen.soundIconHeight )
             	{
             		keyPressed(-4);
             	}
            }
        	 if( pointX<getButtonHalfWidth()&&pointY>240-getButtonHeight() )
      		 {
      			keyPressed(-6);return;
      		 }
      		else if( pointX>320-getButtonHalfWidth()&&pointY>240-getButtonHeight() )
      		{
      			keyPressed(-7);return;
      		}
             break;
         case 6:
        	 if( pointX>320-getButtonHalfWidth()&&pointY>240-getButtonHeight() )
      		{
      			keyPressed(-7);return;
      		}
         	break;
         case 7:
        	if( pointX>320-getButtonHalfWidth()&&pointY>240-getButtonHeight() )
       		{
       			keyPressed(-7);return;
       		}
         	break;
         case 10:
        	 if( pointX<getButtonHalfWidth()&&pointY>240-getButtonHeight() )
       		{
       			keyPressed(-6);return;
       		}
       		else if( pointX>320-getButtonHalfWidth()&&pointY>240-getButtonHeight() )
       		{
       			keyPressed(-7);return;
       		}
         	break;
         case 11:
         	// steer the player towards the side of the touch point
             Actor player = (Actor)actors.elementAt(0) ;
         	// The hero's world position is compared with the touch point as given.
         	int direction = 0;
         	int gx = player.posX;
         	int gy = player.posY;
         	// The horizontal and vertical tests both require a strictly larger distance, so at
         	// most one direction wins. An exact diagonal or a touch on the player's own position
         	// leaves direction at 0.
         	if( pointX<gx && Math.abs(pointX-gx)>Math.abs(pointY-gy) ) 
         	{
         		direction = 3;
         	}
         	else if( pointX>gx && Math.abs(pointX-gx)>Math.abs(pointY-gy) )
         	{
         		direction = 4;
         	}
         	if( pointY<gy && Math.abs(pointY-gy)>Math.abs(pointX-gx) )
         	{
         		direction = 1;
         	}
         	else if( pointY>gy && Math.abs(pointY-gy)>Math.abs(pointX-gx) )
         	{
         		direction = 2;
         	}
         	// When direction is 0 the player's movement and facing stay as they were.
         	switch( direction )
         	{
         	// Direction codes 1 to 4 become headings 0 to 3, with a one-tile step offset in that
         	// direction.
         	case 1:
         		player.moving = true;
         		player.setHeading( 0 );
         		player.offsetX = 0;
         		player.offsetY = -1;
         		break;
         	case 2:
         		player.moving = true;
         		player.setHeading( 1 );
         		player.offsetX = 0;
         		player.offsetY = 1;
         		break;
         	case 3:
         		player.moving = true;
         		player.setHeading( 2 );
         		player.offsetY = 0;
         		player.offsetX = -1;
         		break;
         	case 4:
         		player.moving = true;
         		player.setHeading( 3 );
         		player.offsetY = 0;
         		player.offsetX = 1;
         		break;
         	}
         	// The soft-key zones are checked after steering, so a touch there also turns the hero.
         	if( pointX<getButton1FrameWidth()&&pointY>240-getButton1Height() )
  		 	{
  			keyPressed(-6);return;
  			}
  			else if( pointX>320-getButton1FrameWidth()&&pointY>240-getButton1Height() )
  			{
  			keyPressed(-7);return;
  			}
         	break;
         case 12:
        	 // Selector: the 20-pixel ends of the box scroll left and right, and the strip from x
        	 // 150 to 170 selects.
        	 if( pointX>boxX&&pointX<boxX+20&&pointY>boxY&&pointY<boxY+boxHeight )
      		 {
      			keyPressed(-3);return;
      		 }
      		else if( pointX>(boxX+boxWidth-20)&&pointX<(boxX+boxWidth)&&pointY>boxY&&pointY<boxY+boxHeight )
      		{
      			keyPressed(-4);return;
      		}
      		else if( pointX>150&&pointX<170&&pointY>boxY&&pointY<boxY+boxHeight )
      		{
      			keyPressed(-5);return;
      		}
      		else if( pointX<getButton1FrameWidth()&&pointY>240-getButton1Height() )
      		{
      			keyPressed(-6);return;
      		}
      		else if( pointX>320-getButton1FrameWidth()&&pointY>240-getButton1Height() )
      		{
      			keyPressed(-7);return;
      		}
        	 break;
         case 13:
     		if( pointX<getButton1FrameWidth()&&pointY>240-getButton1Height() )
     		{
     			keyPressed(-6);return;
     		}
     		else if( pointX>320-getButton1FrameWidth()&&pointY>240-getButton1Height() )
     		{
     			keyPressed(-7);return;
     		}
     		break;
         case 14:
        	 if( pointX<getButtonHalfWidth()&&pointY>240-getButtonHeight() )
     		 {
     			keyPressed(-6);return;
     		 }
     		else if( pointX>320-getButtonHalfWidth()&&pointY>240-getButtonHeight() )
     		{
     			keyPressed(-7);return;
     		}
             break;
         case 15:
         	return;
         case 16:
         	// Only with arrowX above 0 and arrowStyle equal to 1 does the 50x50 box send -4
         	// first. -5 follows on every touch either way.
         	if( arrowX>0&&arrowStyle==1&&pointX>160&&pointX<210&&pointY>128&&pointY<178 )
             {
             	keyPressed(-4);
     			
     		}
        	keyPressed(-5);
        	return;
         // Every touch first sends OK, which closes the dialog. A touch in a soft-key zone then
         // sends that key to whatever state the dialog left.
         case 17:
        	 keyPressed(-5);
        	if( pointX<getButton1FrameWidth()&&pointY>240-getButton1Height() )
     		{
     			keyPressed(-6);return;
     		}
     		else if( pointX>320-getButton1FrameWidth()&&pointY>240-getButton1Height() )
     		{
     			keyPressed(-7);return;
     		}
        	break;
         case 18:
        	 if( pointX<getButton1FrameWidth()&&pointY>240-getButton1Height() )
      		{
      			keyPressed(-6);return;
      		}
      		else if( pointX>320-getButton1FrameWidth()&&pointY>240-getButton1Height() )
      		{
      			keyPressed(-7);return;
      		}
        	 // The strip between the soft-key zones toggles the level info panel.
        	 if( pointX>getButton1FrameWidth()&&pointX<320-getButton1FrameWidth()&&pointY>240-getButton1Height() )
      		{
      			keyPressed(Canvas.KEY_POUND);return;
      		}
        	break;
         case 20:
        	
        	return;
         case 21:
         	return;
         case 22:
         	// Intro panel: fixed 40-pixel bottom corners act as the soft keys.
         	if( pointX<40&&pointY>200 )
         	{
         		keyPressed(-6);return;
         	}
         	else if( pointX>280&&pointY>200 )
         	{
         		keyPressed(-7);return;
         	}
         	break;
     }
	}
	/**
	 * Lifting the finger releases every key code a touch might have sent, so no key stays held for
	 * the hero or the menu.
	 */
	public final void pointerReleased(int pointX, int pointY) {
		keyReleased(-6);  
		keyReleased(-7);
		keyReleased(-21);
		keyReleased(-22);
		keyReleased(-5);
		keyReleased(-1);
		keyReleased(-2);
		keyReleased(-3);  
		keyReleased(-4);
		keyReleased(Canvas.KEY_NUM0);
		keyReleased(Canvas.KEY_NUM1);
		keyReleased(Canvas.KEY_NUM2);
		keyReleased(Canvas.KEY_NUM3);
		keyReleased(Canvas.KEY_NUM4);
		keyReleased(Canvas.KEY_NUM5);
		keyReleased(Canvas.KEY_NUM6);
		keyReleased(Canvas.KEY_NUM7);
		keyReleased(Canvas.KEY_NUM8);
		keyReleased(Canvas.KEY_NUM9);  
		keyReleased(Canvas.KEY_POUND);
		keyReleased(Canvas.KEY_STAR);
	}

	/**
	 * Uses the same letter mapping as keyPressed, clears the menu's remembered key and passes the
	 * release on to the hero.
	 */
	public final void keyReleased(int keyCode) {
		// map letter keys of a QWERTY keyboard onto keypad codes
		switch (keyCode)
        {
        	case 'm':keyCode=Canvas.KEY_NUM0;break;
        	case 'r':keyCode=Canvas.KEY_NUM1;break;
        	case 't':keyCode=Canvas.KEY_NUM2;break;
        	case 'y':keyCode=Canvas.KEY_NUM3;break;
        	case 'f':keyCode=Canvas.KEY_NUM4;break;
        	case 'g':keyCode=Canvas.KEY_NUM5;break;
        	case 'h':keyCode=Canvas.KEY_NUM6;break;
        	case 'v':keyCode=Canvas.KEY_NUM7;break;
        	case 'b':keyCode=Canvas.KEY_NUM8;break;
        	case 'n':keyCode=Canvas.KEY_NUM9;break;
        	case 'j':keyCode=Canvas.KEY_POUND;break;
        	case 'u':keyCode=Canvas.KEY_STAR;break;
        }
		if( menuScreen!=null )
			GameMenuScreen.clearLastKeyCode();
		if( actors.size()>0 )
		{
			Actor player = (Actor)actors.elementAt(0);
			player.onKeyReleased(keyCode);
		}
	}
	 /**
	  * Does not switch directly. It enters state 2 and stores the requested state in targetState,
	  * with loadPercent restarted at 0.
	  */
	 public final void enterState(int nextState)
     {
        
		// Music is muted for the loading screen. When loading ends, run() puts savedVolume back if
		// the volume is still 0.
		savedVolume = MidiPlayer.volume;
        MidiPlayer.volume = 0;
        music.setVolume( MidiPlayer.volume );
        quitConfirm = false;
        // the first transition always shows the same tip, later ones pick one at random
        String adText;
        if (tipShown==false){
           adText = "游戏中的道具隐藏在餐厅的各个角落，需要仔细观察才能找到。";
           
           tipShown = true;
        }else{
           // The random index runs from 0 to length - 3, so the last two entries of brew.txt are
           // never shown. With 10 entries the index is 0 to 7.
           adText = brewLines[(Math.abs(random.nextInt()) % (brewLines.length - 2))];
          
        }
       // The tip is wrapped at '|' and to a width 50 pixels less than the ad panel.
       this.tipLines = splitText(
    		    adText,
    		    '|',
    		    adImage.getWidth() - 50,
    		    tipFont);

        targetState = nextState;
        state = 2;
        loadPercent = 0;
        switch( targetState )
    	{
    		// Every listed target uses 10, giving eleven loading frames from 0 to 100. Targets not
    		// listed keep the previous loadStep.
    		case 1:
    			loadStep = 10;
    			break;
    		// Falls through on purpose. Entering state 7 resets the scroll and then also takes the
    		// loadStep of case 5.
    		case 7:
    			menuScreen.scrollOffset = 0;
    		case 5:		
    			loadStep = 10;
    			break;
    		case 4:
    		case 6:
    			loadStep = 10;
    			break;
    		case 11:
    		case 16:
    			// tileMap is cleared when entering states 11, 16, 18 and 19.
    			if( tileMap != null )
    			{
    				tileMap = null;
    			}
    			loadStep = 10;
    			break;	
    			
    		case 18:
    		case 19:
    			if( tileMap != null )
    			{
    				tileMap = null;
    			}
    			loadStep = 10;
    			break;	
    		default:
    			break;
    	}
     }

	/**
	 * Each pass is one frame: load resources for a pending screen, do the current state's work
	 * unless hidden, watch the music, update targetScript, repaint, then sleep out the rest of
	 * frameDelayMs.
	 */
	public final void run() {
		while (running) {
			long frameStart = System.currentTimeMillis();

			// load the resources of the screen that follows the wait screen
			if (state == 2) {
				// The step for the current loadPercent runs before the state switch below adds
				// loadStep, so each of the values 0, 10, ..., 100 gets its own call.
				switch (targetState) {
				case 0:
				case 1:
					// Loading is split by loadPercent so the two image groups load on different
					// frames. The null checks make each load happen only once.
					if (loadPercent < 50) {
						if (buttonImage == null) {
							buttonImage = loadImage("ui/anniu");
						}
						if (speakerImage == null) {
							speakerImage = loadImage("ui/s_laba");
						}
					} else if (loadPercent < 100) {
						if (redBackgroundImage == null) {
							redBackgroundImage = loadImage("ui/s_redBJ");
						}
						if (redBackgroundSprite == null) {
							redBackgroundSprite = new Sprite(redBackgroundImage, 4, 23);
						}
					}
					break;
				case 4:
					// Tile sets are released before the menu or a stage loads its own images.
					if (tileMap != null) {
						tileMap.releaseTileSets();
					}
					menuScreen.loadScreenImages();
					break;
				case 5:
					menuScreen.loadCommonImages();
					break;
				case 6:
					menuScreen.loadStateAssets();
					break;
				case 7:
					menuScreen.loadAboutImages();
					break;
				case 11:
					if (tileMap != null) {
						tileMap.releaseTileSets();
					}
					loadStageImages();
					break;
				case 16:
					loadStageImages();
					break;
				case 18:
				case 19:
					if (softKeyImage == null) {
						softKeyImage = loadImage("ui/anniu1");
					}
					menuScreen.initScreen();
					if (GameMenuScreen.waypoints != null) {
						// waypoints needs a row for every index up to selectedLevel.
						GameMenuScreen.playerX = GameMenuScreen.waypoints[selectedLevel][0];
						GameMenuScreen.playerY = GameMenuScreen.waypoints[selectedLevel][1];
					}
					break;
				default:
					break;
				}
			}

			if (!hidden) {
				switch (state) {
				case 0:
					// Fade-in: 17 frames of +15 reach 255. introDelay then climbs from -100 by 5
					// and passes 200 after 61 more frames, about three seconds.
					if (fadeAlpha < 255) {
						fadeAlpha += 15;
					} else {
						introDelay += 5;
					}
					if (introDelay > 200) {
						fadeAlpha = 255;
						state = 1;
						// The splash images are dropped here and again by the sound-choice keys;
						// paint's state 1 does not draw them.
						splashImages[0] = null;
						splashImages[1] = null;
						introDelay = 0;
						System.gc();
					}
					break;
				case 2:
					// Loading ends on the frame loadPercent reaches 100. If the volume is still 0
					// from enterState, savedVolume is restored and the music restarts from the
					// beginning, except in settings (state 5), which start their own track.
					if (loadPercent >= 100) {
						state = targetState;
						if (MidiPlayer.volume <= 0) {
							try {
								if (music != null) {
									music.player.setMediaTime(0L);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							MidiPlayer.volume = savedVolume;
							if (music != null) {
								music.setVolume(MidiPlayer.volume);
								if (MidiPlayer.volume > 0 && state != 5) {
									music.play();
								}
							}
						}
						// After the switch, loadPercent is 0 plus loadStep, which is 10 with the
						// usual step.
						loadPercent = 0;
					}
					loadPercent += loadStep;
					break;
				case 4:
					menuScreen.updateIntro();
					break;
				case 6:
					menuScreen.updateAnimation();
					break;
				case 7:
					menuScreen.updateScroll();
					break;
				case 11:
				case 12:
					{
						debugStep = 12;
						// During play the arrow's bob cycles from 0 to 3 while the arrow is shown.
						if (arrowX >= 0 && ++arrowBob % 4 == 0) {
							arrowBob = 0;
						}
						// isIdleFor counts the frame as well as testing it, so this line also
						// advances idleTicks. Every spawn resets it, so spawns come one interval
						// apart.
						if (isIdleFor(spawnInterval)) {
							if (spawnMode != 0) {
								int spawnOffset;
								// From stage 3 on, two fewer actors spawn than maxCustomers allows.
								if (stage < 3) {
									spawnOffset = 0;
								} else {
									spawnOffset = -2;
								}
								if (spawnedCount < maxCustomers + spawnOffset) {
									if (stage == 22) {
										// Stage 22 makes its own orders. Rolls 0 to 30 give type
										// 19 with one heart. Of the rest, 30 in 100 become pairs
										// of type 15 to 18 with a partner type one lower, and the
										// others become singles of type 15, 17 or 18.
										if (randomInt(100, 0) <= 30) {
											nextOrderType = 19;
											nextHeartCount = 1;
										} else {
											if (randomInt(100, 0) < 30) {
												spawnPair = 2;
												int dir = randomInt(4, 15);
												if (randomInt(100, 0) > 20) {
													// Pair hearts: rolls 21 to 99 give 1 to 3, and rolls
													// 0 to 20 give 4.
													nextHeartCount = randomInt(3, 1);
												} else {
													nextHeartCount = 4;
												}
												if (dir == 19) {
													dir = 18;
												}
												nextOrderType = dir;
												if (dir <= 0) {
													dir++;
												} else {
													dir--;
												}
												Actor.pairCustomerKind = dir;
											} else {
												spawnPair = 0;
												nextOrderType = randomInt(4, 15);
												if (nextOrderType == 16 || nextOrderType == 19) {
													nextOrderType = 18;
												}
												// Single hearts: 2, or 4 on rolls 0 to 20.
												if (randomInt(100, 0) > 20) {
													nextHeartCount = 2;
												} else {
													nextHeartCount = 4;
												}
											}
										}
									} else if (canAttack && stage != 0) {
										// Other stages after stage 0 take the next spawn script
										// entry, with the entry index wrapping to 0 after the last
										// one.
										spawnPair = 0;
										dialogState = -1;
										if (spawnScript != null) {
											if (tutorialScript != null) {
												tutorialScript = null;
											}
											if (stage == 2) {
												timeout = 15;
											}
											if (spawnScript.index > spawnScript.size - 1) {
												spawnScript.index = 0;
											}
											spawnScript.runNextEntry();
											idleTicks = 0;
										}
									}
									// Tutorial stages set the desk, exit and start tiles again on
									// every spawn.
									if (stage < 3) {
										Actor.deskTileX = 15;
										Actor.deskTileY = 14;
										Actor.exitTileX = 9;
										Actor.exitTileY = 18;
										Actor.startTileX = 8;
										Actor.startTileY = 7;
									}
									if (spawnPair != 0 && !Actor.hasFreeSeat()) {
										spawnPair = 0;
									}
									Actor.spawnTileX = Actor.exitTileX;
									// A pair needs room for two under the cap. With maxCustomers 10
									// in stage 3 or later, singles spawn while spawnedCount is
									// under 8 and pairs only while it is 6 or less, so the count
									// never passes 8.
									if (maxCustomers - spawnedCount >= 2 - spawnOffset && spawnPair > 0) {
										// randomInt(8, 1) picks an actor kind from 1 to 8. The
										// pair stands on the exit row side by side, the second
										// actor one tile further right, and both share the order
										// type and heart count.
										Actor actor = new Actor(randomInt(8, 1), 0);
										actor.placeAtTile(Actor.spawnTileX, Actor.exitTileY);
										actor.initOrder(nextOrderType, 1, Actor.pairCustomerKind, nextHeartCount);
										actors.addElement(actor);
										Actor partner = new Actor(randomInt(8, 1), 0);
										Actor.spawnTileX = Actor.exitTileX + 1;
										partner.placeAtTile(Actor.exitTileX + 1, Actor.exitTileY);
										partner.initOrder(nextOrderType, 0, Actor.pairCustomerKind, nextHeartCount);
										actors.addElement(partner);
										// Actor.seatSlot cycles through 1 to length - 2, so the first
										// and last entries of Actor.seatsTaken are never marked.
										if (++Actor.seatSlot > Actor.seatsTaken.length - 2) {
											Actor.seatSlot = 1;
										}
										Actor.seatsTaken[Actor.seatSlot] = -1;
										System.out.println("双人");
										spawnedCount += 2;
									} else {
										spawnPair = 0;
										Actor actor = new Actor(randomInt(8, 1), 0);
										if (stage == 0) {
											Actor.spawnTileX = Actor.exitTileX;
										} else {
											// Singles stand on the exit column or, outside stage
											// 0, randomly one tile to its right.
											Actor.spawnTileX = Actor.exitTileX + randomInt(2, 0);
										}
										actor.placeAtTile(Actor.spawnTileX, Actor.exitTileY);
										actor.initOrder(nextOrderType, 0, Actor.pairCustomerKind, nextHeartCount);
										actors.addElement(actor);
										System.out.println("单人");
										spawnedCount++;
									}
									idleTicks = 0;
								}
							}
						}

						// A pending action hands control to script state 16.
						if (pendingAction != 0) {
							state = 16;
						}

						debugStep = 15;

						// The stage-1 checks read actors 1 and 2, so the tutorial must keep two
						// customers in the list while tutorialStep is 1 or 4.
						if (stage == 1) {
							if (tutorialStep == 4 && ((Actor) actors.elementAt(1)).seated
									&& ((Actor) actors.elementAt(2)).seated) {
								state = 16;
							}
							if (tutorialStep == 1) {
								if (((Actor) actors.elementAt(1)).state == 36
										&& ((Actor) actors.elementAt(2)).state == 36) {
									customersActive = 0;
									state = 16;
								}
							} else if (tutorialStep == 3 && condimentsHeld <= 0 && !Actor.interact) {
								state = 16;
							}
						} else if (stage == 2 && tutorialStep == 1) {
							state = 16;
						}

						debugStep = 16;

						// Skipped while the result screen is up.
						if (state != 13) {
							for (int i = 1; i < actors.size(); i++) {
								Actor actor = (Actor) actors.elementAt(i);
								// Customers move only while customersActive is non-zero. Guards
								// (kind 10) move unless the hero is caught, and each checks for a
								// catch on every frame.
								if (actor.kind >= 1 && actor.kind <= 8 && customersActive != 0) {
									actor.update();
								}
								if (actor.kind == 10) {
									if (leaderIndex == 0) {
										leaderIndex = i;
									}
									Actor leader = (Actor) actors.elementAt(leaderIndex);
									if (!caught) {
										if (Actor.tissueStage == 3 && leader.moveMode != 4) {
											if (leader.subX == 0 && leader.subY == 0) {
												((Actor) actors.elementAt(leaderIndex)).moveMode = 2;
											}
										} else if (Actor.kitchenStage == 3 && leader.moveMode != 4
												&& leader.subX == 0 && leader.subY == 0) {
											((Actor) actors.elementAt(leaderIndex)).moveMode = 3;
										}
										actor.updateRoute();
									}
									((Actor) actors.elementAt(i)).checkCaught(
											((Actor) actors.elementAt(0)).posX,
											((Actor) actors.elementAt(0)).posY);
								}
							}
						}

						// After a peel is placed, the hero walks right until posX reaches
						// peelWalkEndX, keeping his hint bubble on face 24. He then turns, stops
						// and starts calling.
						if (peelPlaced) {
							Actor hero = (Actor) actors.elementAt(0);
							hero.setHeading(3);
							if (hero.posX < peelWalkEndX && hero.canMove()) {
								hero.moving = true;
								hero.hintBubble.reset();
								hero.hintBubble.bubbleSprite.frame = 0;
								hero.hintBubble.setFace(24);
								idleTicks = 0;
							} else {
								hero.setHeading(1);
								hero.moving = false;
								Actor.interact = true;
								hero.calling = true;
								hero.hintBubble.visible = true;
								System.out.println("===" + idleTicks);
								// Control goes back to the script after more than 2 seconds idle,
								// once the hero's callStage has passed 1.
								if (isIdleFor(2) && hero.callStage > 1) {
									targetState = 16;
									hero.calling = false;
									hero.hintBubble.visible = false;
									Actor.interact = false;
									state = 16;
									peelPlaced = false;
								}
							}
						}

						debugStep = 18;

						// every 100 points in stage 22 a bonus actor appears once
						if (stage == 22) {
							// A guard is added when the score sits on a non-zero multiple of 100,
							// such as 100 or 300. bonusSpawned blocks a second guard until the
							// score moves off that multiple.
							if (stageScores[stage] % 100 == 0 && stageScores[stage] != 0 && !bonusSpawned) {
								Actor bonus = new Actor(10, 0);
								bonus.routeType = 1;
								bonus.initRoute();
								bonus.placeAtTile(15, 7);
								instance.actors.addElement(bonus);
								bonusSpawned = true;
							} else if (stageScores[stage] % 100 != 0 && bonusSpawned) {
								bonusSpawned = false;
							}
						}

						if (actors.size() > 0) {
							((Actor) actors.elementAt(0)).moveHero();
						}

						debugStep = 19;

						// Ordinary stages fail when time runs out short of either target. Stage 22
						// ends when lives run out, and stages 7 and 14 end with variant 2 when
						// time runs out, whatever the score.
						if (stage != 22 && stage != 7 && stage != 14) {
							if (gameTimer >= getTimeLimit()
									&& (stageScores[stage] < scoreTarget || stageCounts[stage] < countTarget)) {
								blinkTimeBar = false;
								saveGame();
								resultVariant = 1;
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/over.mid", "audio/midi");
								music.setLoopCount(-1);
								music.setVolume(MidiPlayer.volume);
								if (MidiPlayer.volume > 0) {
									music.play();
								}
								state = 13;
							}
						} else if (stage == 22) {
							if (lives <= 0) {
								blinkTimeBar = false;
								saveGame();
								resultVariant = 2;
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/over.mid", "audio/midi");
								music.setLoopCount(-1);
								music.setVolume(MidiPlayer.volume);
								if (MidiPlayer.volume > 0) {
									music.play();
								}
								state = 13;
							}
						} else if ((stage == 7 || stage == 14) && gameTimer >= getTimeLimit()) {
							blinkTimeBar = false;
							saveGame();
							resultVariant = 2;
							music.stop();
							music.close();
							music = null;
							music = new MidiPlayer("/mid/over.mid", "audio/midi");
							music.setLoopCount(-1);
							music.setVolume(MidiPlayer.volume);
							if (MidiPlayer.volume > 0) {
								music.play();
							}
							state = 13;
						}

						// over_5 is needed for every ending. The rest load lazily by resultVariant,
						// with 0 and 4 sharing over_4 and with 3 and 5 sharing over_2.
						if (overImages[5] == null) {
							overImages[5] = loadImage("ui/over_5");
						}
						if (resultVariant == 0) {
							if (overImages[4] == null) {
								overImages[4] = loadImage("ui/over_4");
							}
						} else if (resultVariant == 1) {
							if (overImages[3] == null) {
								overImages[3] = loadImage("ui/over_3");
							}
						} else if (resultVariant == 2) {
							if (overImages[1] == null) {
								overImages[1] = loadImage("ui/over_1");
							}
						} else if (resultVariant != 3 && resultVariant != 5) {
							if (resultVariant == 4 && overImages[4] == null) {
								overImages[4] = loadImage("ui/over_4");
							}
						} else if (overImages[2] == null) {
							overImages[2] = loadImage("ui/over_2");
						}

						// Advances the HUD blink counters, the penalty flash and the caught shake.
						tick();

						// advance the game clock unless stage 22 is caught
						if (stage != 22 || !caught) {
							// A positive clockPauseTicks freezes the clock for that many frames.
							if (clockPauseTicks > 0) {
								clockRunning = false;
								clockPauseTicks--;
							}
							if (clockPauseTicks <= 0) {
								clockRunning = true;
							}
							if (clockRunning && tutorialScript == null) {
								// Once the 2400-tick bonus budget is spent, it is refilled, bonus
								// mode ends and minuteCount moves on by two.
								if (penaltyJumpLeft <= 0) {
									minuteCount += 2;
									clockJumping = false;
									penaltyJumpLeft = 2400;
								}
								// In bonus mode the clock jumps by scoreRate / 6 per frame and
								// penaltyJumpLeft drains by the same amount. With scoreRate below 6,
								// both stay put.
								if (clockJumping) {
									if (penaltyJumpLeft > 0) {
										gameTimer += penaltyJump / 6;
										penaltyJumpLeft -= penaltyJump / 6;
									}
								} else {
									gameTimer++;
								}
								// At 50 ms per frame this is 1000 / 50 * 60 = 1200 ticks, one
								// minute of play per minuteCount step. The check fires only when
								// gameTimer lands exactly on a multiple.
								if (gameTimer % (1000 / frameDelayMs * 60) == 0) {
									minuteCount++;
								}
							}
						}

						shopScreen.tick();
						debugStep = 20;
						break;
					}
				case 15:
					// The transition lasts 17 frames (transitionTicks 0 to 16), drawn by
					// drawTransition, and then switches to targetState.
					if (transitionTicks <= 16) {
						debugStep = transitionTicks;
						transitionTicks++;
						break;
					}
					if (cutscenePlaying) {
						cutscenePlaying = false;
					}
					// A tutorial gets a fresh Dialogue, and its script is released to go on.
					if (tutorialScript != null) {
						dialogue = new Dialogue(false);
						if (tutorialScript != null) {
							tutorialScript.waiting = false;
						}
					}
					// Special stages entering their intro panel also start the showtime banner.
					if ((state = targetState) == 22 && (stage == 7 || stage == 14 || stage == 22)) {
						showtimeOnScreen = true;
					}
					break;
				case 16:
					{
						tick();
						Actor hero = (Actor) actors.elementAt(0);
						// Stage 0's first step waits for a touch on actor 1. A hit removes that
						// actor and releases the script; until then only the actor's animation
						// advances.
						if (touchX > 0 && stage == 0) {
							if (actors.size() > 1 && ((Actor) actors.elementAt(1)).hitsAt(touchX, touchY)) {
								touchX = 0;
								touchY = 0;
								actors.removeElementAt(1);
								if (dialogue == null) {
									dialogue = new Dialogue(false);
								}
								tutorialScript.waiting = false;
							}
							if (actors.size() > 1) {
								((Actor) actors.elementAt(1)).sprite.nextFrame();
							}
							break;
						}
						// Past this point only stages 0 and 1 with dialogState 1 continue, into
						// the walking step.
						if (tutorialScript != null) {
							tutorialScript.update();
						}
						if (stage != 0 && stage != 1 || dialogState != 1) {
							break;
						}
						arrowStyle = 1;
						arrowX = hero.posX;
						arrowY = hero.posY - 30;
						hero.moveHero();
						// The step ends once the hero has walked one 16-pixel tile right of lastX,
						// the position stored when the dialogue line was confirmed.
						if (hero.posX - lastX >= 16) {
							active = false;
							arrowStyle = 0;
							arrowX = -1;
							tutorialScript.waiting = false;
							if (dialogue == null) {
								dialogue = new Dialogue(false);
							}
						}
						break;
					}
				case 17:
					tick();
					if (showtimeOnScreen) {
						// The showtime banner stays up for 30 frames.
						if (bannerTimer < 30) {
							bannerTimer++;
							break;
						}
						bannerTimer = 0;
						bannerTicks = 0;
						showtimeOnScreen = false;
					}
					break;
				case 18:
					menuScreen.updateMenu();
					break;
				case 20:
					// curtain opens, holds for about three seconds, then closes and resumes play
					if (curtainOpening) {
						curtainTop += 3;
						curtainBottom += 4;
						// curtainTop reaches 112 after 38 frames of +3, then holds while
						// curtainHoldTicks climbs past 60, which takes 61 frames at 50 ms. Closing
						// takes another 38 frames.
						if (curtainTop > 112) {
							curtainTop = 112;
							curtainHoldTicks++;
							if (curtainHoldTicks > 1000 / frameDelayMs * 3) {
								curtainHoldTicks = 0;
								curtainOpening = false;
							}
						}
						if (curtainBottom > 60) {
							curtainBottom = 60;
						}
						break;
					}
					curtainTop -= 3;
					curtainBottom -= 4;
					if (curtainTop < 0) {
						curtainTop = 0;
						curtainBottom = 0;
						curtainOpening = true;
						customersActive = 1;
						caught = false;
						// Play resumes with the time bar flashing. After 64 frames, tick()
						// switches on the clock jump.
						penaltyFlashing = true;
						state = 11;
					}
					break;
				case 23:
					shopScreen.stop();
					break;
				default:
					break;
				}

				// While a cutscene plays, every other actor is removed on each frame, so nothing
				// spawned during it stays.
				if (cutscenePlaying) {
					clearActorsButHero();
				}
			}

			// restart the music if the player's media time stops advancing
			if (watchdogTicks >= 50 && watchdogTicks < 200) {
				if (state != 14 && state != 5 && state != 2 && openedFrom != 2
						&& (MidiPlayer.volume > 0 || hiddenVolume > 0)
						&& MidiPlayer.musicPlaying && music != null && music.player != null) {
					// Each checked frame raises watchdogTicks, so the watch ends 150 frames after
					// restoreMusic sets 50. After the first reading, six more identical readings
					// are counted, and the next one restarts the track from 0.
					watchdogTicks++;
					long mediaTime = music.player.getMediaTime();
					if (lastMediaTime == -1L) {
						lastMediaTime = mediaTime;
					} else if (lastMediaTime != mediaTime) {
						lastMediaTime = -1L;
						stallCount = 0;
					} else if (lastMediaTime == mediaTime) {
						if (stallCount == 6) {
							try {
								music.player.setMediaTime(0L);
							} catch (Exception e) {
							}
							music.setVolume(MidiPlayer.volume);
							music.play();
							lastMediaTime = -1L;
						} else {
							stallCount++;
						}
					}
				}
			}

			// targetScript updates on every frame, whether hidden or not and in every state.
			if (targetScript != null) {
				targetScript.update();
			}

			repaint();

			// A frame that took longer than frameDelayMs is not slowed further; the next frame
			// starts at once.
			int dt = (int) (System.currentTimeMillis() - frameStart);

			try {
				if (dt < frameDelayMs) {
					Thread.sleep(frameDelayMs - dt);
				}
			} catch (Exception e) {
			}
		}

		Main.quit();
	}

	// Called by Main's pauseApp and destroyApp: stops the music and leaves the run loop running;
	// only the exit screen's left soft key ends the loop.
	public final void stop() {
		if (music != null) {
			music.stop();
		}
	}

    /**
     * Called by the first key after hiding. Unless a menu, loading, shop or dialog state owns the
     * music, it restores hiddenVolume, or else savedVolume, and restarts the track from 0. Setting
     * watchdogTicks to 50 just before play() arms the watchdog; the other values it writes are
     * checkpoints below that range.
     */
    private void restoreMusic() {
        if (state != 14 && state != 5 && state != 2 && openedFrom != 2 && state != 23) {
            if (this.hiddenVolume != 0) {
                this.watchdogTicks = 2;
                MidiPlayer.volume = hiddenVolume;
            } else if (this.savedVolume != 0) {
                this.watchdogTicks = 3;
                MidiPlayer.volume = savedVolume;
            }
            if (MidiPlayer.volume > 0) {
                this.watchdogTicks = 4;
                MidiPlayer.musicPlaying = true;
                if (this.music != null) {
                    try {
                        this.music.player.setMediaTime(0L);
                    } catch (Exception e) {
                    }
                    this.music.setVolume(MidiPlayer.volume);
                    this.watchdogTicks = 50;
                    this.music.play();
                }
            }
        }
        this.hideCount = 0;
        this.hidden = false;
    }

    /**
     * Mutes and stops the music when the canvas is hidden, unless Config.soundOn
     * asks it to keep running.
     */
    public final void hideNotify() {
        if (Config.soundOn)
            return;
        // Only the first call since the last restoreMusic does any work. A second call would store
        // the already muted volume of 0 in hiddenVolume, and restoreMusic would then fall back to
        // savedVolume.
        this.hideCount++;
        if (this.hideCount <= 1) {
            if (this.actors.size() > 0)
                ((Actor) this.actors.elementAt(0)).moving = false;
            if (state != 14 && state != 5 && state != 2 && openedFrom != 2 && state != 23) {
                this.hiddenVolume = MidiPlayer.volume;
                MidiPlayer.volume = 0;
                MidiPlayer.musicPlaying = false;
                this.watchdogTicks = 10;
                if (this.music != null) {
                    this.watchdogTicks = 11;
                    instance.music.stop();
                }
            }
            this.hidden = true;
        }
    }

    /**
     * Draws the map, the item marker, the actors in depth order with the top map layer over each,
     * then the customer bubbles and the HUD.
     */
    private void drawScene() {
        graphics.setColor(0);
        fillRect(0, 0, 320, 240);
        if (tileMap == null)
            return;
        // debugStep records how far drawing got.
        debugStep = 224;
        tileMap.draw(graphics);
        debugStep = 225;
        drawMarker();
        debugStep = 226;
        // order holds actor indices, so the actors list itself is never reordered. The +14 on both
        // sides cancels, so actors are compared by posY alone, and equal values are swapped.
        int[] order = new int[actors.size()];
        for (int n = 0; n < order.length; n++)
            order[n] = n;
        int outer = 0;
        // sort actors by depth so that lower ones are drawn last
        while (outer < this.actors.size()) {
            int inner = outer + 1;
            while (inner < this.actors.size()) {
                if (((Actor) this.actors.elementAt(order[outer])).posY + 14 < ((Actor) this.actors.elementAt(order[inner])).posY + 14) {
                    inner++;
                    continue;
                }
                int tmp = order[outer];
                order[outer] = order[inner];
                order[inner] = tmp;
                inner++;
            }
            outer++;
        }
        for (int idx = 0; idx < order.length; idx++) {
            Actor actor;
            (actor = (Actor) this.actors.elementAt(order[idx])).draw();
            if (tileMap != null) {
                // redraw the top map layer over the actor's area
                int left = actor.getDrawX();
                int top = actor.getDrawY() + 14 + actor.getSprite().getOffsetY();
                int right = left + actor.getSprite().getWidth() + 16;
                int bottom = top + actor.getSprite().getHeight() + 16;
                // The redraw area reaches 16 pixels right of and below the sprite. The column loop
                // stops before col1, while the row loop includes row1.
                int col0 = left / tileMap.tileWidth;
                int row0 = top / tileMap.tileHeight;
                int col1 = right / tileMap.tileWidth;
                int row1 = bottom / tileMap.tileHeight;
                for (int row = row0; row <= row1; row++) {
                    for (int col = col0; col < col1; col++) {
                        // Only the last of drawnLayers is redrawn. Tile numbers run across all
                        // tile sets, so the set is found by subtracting frame counts: with sets of
                        // 40 and 30 frames, tile 55 is frame 15 of set 1.
                        for (int layer = tileMap.drawnLayers.length - 1; layer < tileMap.drawnLayers.length; layer++) {
                            int tile = tileMap.tileAt(col, row, tileMap.drawnLayers[layer]);
                            int acc = 0;
                            int k = 0;
                            while (k < tileMap.tileSets.length) {
                                if (tile < acc + tileMap.tileSets[k].frameCount) {
                                    Sprite part = tileMap.tileSets[k];
                                    part.frame = tile - acc;
                                    tileMap.tileSets[k].setPosition(tileMap.scrollX + col * tileMap.tileWidth, tileMap.scrollY + row * tileMap.tileHeight);
                                    tileMap.tileSets[k].draw(graphics);
                                    break;
                                }
                                acc += tileMap.tileSets[k].frameCount;
                                k++;
                            }
                        }
                    }
                }
            }
        }
        debugStep = 112;
        // Customer bubbles are drawn after every actor, so no actor covers them.
        for (int idx = 1; idx < actors.size(); idx++) {
            Actor actor;
            if ((actor = (Actor) actors.elementAt(idx)).kind >= 1 && actor.kind <= 8)
                actor.drawBubbles();
        }
        int hudY = 5;
        // Stage 22 HUD: lives beside the top icons, and the three key slots at the bottom left at
        // x 15, 38 and 59.
        if (stage == 22) {
            drawImage(this.overlayImages[5], 160 + this.overlayImages[3].getWidth() + 10, 25, 0);
            drawImage(this.overlayImages[0], 160 + this.overlayImages[3].getWidth() + 10 + this.overlayImages[5].getWidth(), 25, 0);
            drawNumber(graphics, this.lives, 160 + this.overlayImages[3].getWidth() + 10 + this.overlayImages[5].getWidth() + 10, 25, this.livesDigitSprite);
            drawImage(this.overlayImages[11], 5, 235 - this.overlayImages[11].getHeight(), 0);
            switch (this.starSlotWaiting) {
                case 0:
                    // The item shows under the bubble only in the animation's last two frames or
                    // before it has started (frame -1). With 24 frames, those are frames 22 and
                    // 23.
                    if (this.starSlotAnim.currentFrame > this.starSlotAnim.frameCount - 3 || this.starSlotAnim.currentFrame == -1)
                        GameMenuScreen.drawBrewSprite(15, 240 - this.overlayImages[11].getHeight(), this.starSlotItem);
                    if (this.starSlotAnim.isFinished(0)) {
                        this.starSlotUsed = false;
                        break;
                    }
                    this.starSlotAnim.draw(10, 240 - this.overlayImages[11].getHeight());
                    break;
                case 1:
                    GameMenuScreen.drawBrewSpriteAlt(20, 240 - this.overlayImages[11].getHeight() - 5 - GameMenuScreen.brewSpriteAlt.getHeight() / 2, this.starSlotItem);
                    this.slotWaitTicks++;
                    // 1000 / frameDelayMs is ticks per second, so this waits 2 seconds: 40 ticks
                    // at 50 ms. slotWaitTicks is shared by all three slots; a wait's end restarts it.
                    if (this.slotWaitTicks / (1000 / frameDelayMs) >= 2) {
                        if (this.starSlotAnim != null) {
                            this.starSlotAnim.currentFrame = 0;
                            // Refill: randomInt(14, 1) gives 1 to 14, and 2 to 5, 7 and 14 become
                            // 8, so a slot ends up holding 1, 6 or 8 to 13.
                            this.starSlotItem = randomInt(14, 1);
                            if (this.starSlotItem > 1 && this.starSlotItem < 6 || this.starSlotItem == 14 || this.starSlotItem == 7)
                                this.starSlotItem = 8;
                        }
                        this.slotWaitTicks = 0;
                        this.starSlotWaiting = 0;
                        break;
                    }
                default:
                    break;
            }
            switch (this.zeroSlotWaiting) {
                case 0:
                    if (this.zeroSlotAnim.currentFrame > this.zeroSlotAnim.frameCount - 3 || this.zeroSlotAnim.currentFrame == -1)
                        GameMenuScreen.drawBrewSprite(38, 240 - this.overlayImages[11].getHeight(), this.zeroSlotItem);
                    if (this.zeroSlotAnim.isFinished(0)) {
                        this.zeroSlotUsed = false;
                        break;
                    }
                    this.zeroSlotAnim.draw(33, 240 - this.overlayImages[11].getHeight());
                    break;
                case 1:
                    GameMenuScreen.drawBrewSpriteAlt(43, 240 - this.overlayImages[11].getHeight() - 5 - GameMenuScreen.brewSpriteAlt.getHeight() / 2, this.zeroSlotItem);
                    this.slotWaitTicks++;
                    if (this.slotWaitTicks / (1000 / frameDelayMs) >= 2) {
                        if (this.zeroSlotAnim != null) {
                            this.zeroSlotAnim.currentFrame = 0;
                            this.zeroSlotItem = randomInt(14, 1);
                            if (this.zeroSlotItem > 1 && this.zeroSlotItem < 6 || this.zeroSlotItem == 14 || this.zeroSlotItem == 7)
                                this.zeroSlotItem = 8;
                        }
                        this.slotWaitTicks = 0;
                        this.zeroSlotWaiting = 0;
                        break;
                    }
                default:
                    break;
            }
            switch (this.hashSlotWaiting) {
                case 0:
                    if (this.hashSlotAnim.currentFrame > this.hashSlotAnim.frameCount - 3 || this.hashSlotAnim.currentFrame == -1)
                        GameMenuScreen.drawBrewSprite(59, 240 - this.overlayImages[11].getHeight(), this.hashSlotItem);
                    if (this.hashSlotAnim.isFinished(0)) {
                        this.hashSlotUsed = false;
                        break;
                    }
                    this.hashSlotAnim.draw(54, 240 - this.overlayImages[11].getHeight());
                    break;
                case 1:
                    GameMenuScreen.drawBrewSpriteAlt(64, 240 - this.overlayImages[11].getHeight() - 5 - GameMenuScreen.brewSpriteAlt.getHeight() / 2, this.hashSlotItem);
                    this.slotWaitTicks++;
                    if (this.slotWaitTicks / (1000 / frameDelayMs) >= 2) {
                        if (this.hashSlotAnim != null) {
                            this.hashSlotAnim.currentFrame = 0;
                            this.hashSlotItem = randomInt(14, 1);
                            if (this.hashSlotItem > 1 && this.hashSlotItem < 6 || this.hashSlotItem == 14 || this.hashSlotItem == 7)
                                this.hashSlotItem = 8;
                        }
                        this.slotWaitTicks = 0;
                        this.hashSlotWaiting = 0;
                        break;
                    }
                default:
                    break;
            }
        } else {
            // The time bar shows on 8 of every 12 ticks of timeBarBlinkTicks, so it flashes once timeBarBlinkTicks
            // is counting.
            if (this.timeBarBlinkTicks % 12 < 8) {
                GameCanvas.drawRegion(this.overlayImages[7], 5, 5, 0, 0, 23, this.overlayImages[7].getHeight());
                for (int tileIdx = 0; tileIdx < this.barSegments; ++tileIdx)
                    GameCanvas.drawRegion(this.overlayImages[7], 28 + tileIdx * 10, 5, 23, 0, 10, this.overlayImages[7].getHeight());
                GameCanvas.drawRegion(this.overlayImages[7], this.barSegments * 10 + 28, 5, this.overlayImages[7].getWidth() - 6, 0, 6, this.overlayImages[7].getHeight());
                // The filled width is barSegments * 10 minus the elapsed share. At gameTimer 9000
                // of 36000 it is 120 - 30 = 90 pixels.
                if (this.penaltyFlashTicks % 12 < 8)
                    GameCanvas.drawRegion(this.overlayImages[8], 28, 15, 0, 0, this.barSegments * 10 + (-gameTimer * (this.barSegments * 10) / this.getTimeLimit()), this.overlayImages[8].getHeight());
            }
            // The bar starts blinking in the last tenth of the time; with a 36000-frame limit that
            // is from 32400 on.
            if (gameTimer >= this.getTimeLimit() - this.getTimeLimit() / 10)
                this.blinkTimeBar = true;
        }
        // With both targets, the score row and the count row are stacked. With only one, its row
        // is drawn alone a little lower.
        if (this.scoreTarget > 0 && this.countTarget > 0) {
            if (stage == 22)
                hudY -= 20;
            // Visible on 4 of every 8 ticks of scoreRowBlinkTicks.
            if (this.scoreRowBlinkTicks % 8 < 4) {
                drawImage(this.overlayImages[1], 5, hudY + 5 + this.overlayImages[7].getHeight(), 0);
                // The stage's score is drawn with aboveTargetDigitSprite while it is above the
                // target, otherwise with digitSprite.
                if (this.stageScores[stage] > this.scoreTarget) {
                    drawNumber(graphics, this.stageScores[stage], 10 + this.overlayImages[1].getWidth(), hudY + 7 + this.overlayImages[7].getHeight(), this.aboveTargetDigitSprite);
                    this.shopScreen.drawValueEffect(graphics, 4, hudY + 4 + this.overlayImages[7].getHeight(), 6 + this.overlayImages[1].getWidth(), this.stageScores[stage], this.shopScreen.alertStyle);
                } else {
                    drawNumber(graphics, this.stageScores[stage], 10 + this.overlayImages[1].getWidth(), hudY + 7 + this.overlayImages[7].getHeight(), this.digitSprite);
                    this.shopScreen.drawValueEffect(graphics, 4, hudY + 4 + this.overlayImages[7].getHeight(), 6 + this.overlayImages[1].getWidth(), this.stageScores[stage], this.shopScreen.normalStyle);
                }
                if (stage != 7 && stage != 14 && stage != 22) {
                    // The slash image and the target follow the score's digits, counted at 5
                    // pixels each past one digit cell.
                    drawImage(this.overlayImages[12], String.valueOf(this.stageScores[stage]).length() * 5 + this.digitSprite.cellWidth + 10 + this.overlayImages[1].getWidth(), hudY + 6 + this.overlayImages[7].getHeight(), 0);
                    drawNumber(graphics, this.scoreTarget, String.valueOf(this.stageScores[stage]).length() * 5 + this.digitSprite.cellWidth + 20 + this.overlayImages[1].getWidth(), hudY + 7 + this.overlayImages[7].getHeight(), this.targetDigitSprite);
                    this.shopScreen.drawBonusEffect(graphics, this.scoreTarget, String.valueOf(this.stageScores[stage]).length() * 5 + 19, hudY + 4 + this.overlayImages[7].getHeight(), this.shopScreen.bonusStyle);
                }
            }
            if (this.countRowBlinkTicks % 8 < 4) {
                drawImage(this.overlayImages[9], 5, hudY + 7 + this.overlayImages[7].getHeight() + this.overlayImages[1].getHeight(), 0);
                if (this.stageCounts[stage] > this.countTarget) {
                    drawNumber(graphics, this.stageCounts[stage], this.overlayImages[9].getWidth() + 10, hudY + 10 + this.overlayImages[7].getHeight() + this.overlayImages[1].getHeight(), this.aboveTargetDigitSprite);
                } else {
                    drawNumber(graphics, this.stageCounts[stage], this.overlayImages[9].getWidth() + 10, hudY + 10 + this.overlayImages[7].getHeight() + this.overlayImages[1].getHeight(), this.digitSprite);
                }
                if (stage != 7 && stage != 14 && stage != 22) {
                    drawImage(this.overlayImages[12], String.valueOf(this.stageCounts[stage]).length() * 5 + this.digitSprite.cellWidth + 10 + this.overlayImages[9].getWidth(), hudY + 8 + this.overlayImages[7].getHeight() + this.overlayImages[1].getHeight(), 0);
                    drawNumber(graphics, this.countTarget, String.valueOf(this.stageCounts[stage]).length() * 5 + this.digitSprite.cellWidth + 10 + this.overlayImages[9].getWidth() + 10, hudY + 10 + this.overlayImages[7].getHeight() + this.overlayImages[1].getHeight(), this.targetDigitSprite);
                }
            }
        } else if (this.scoreTarget > 0) {
            if (this.scoreRowBlinkTicks % 8 < 4) {
                drawImage(this.overlayImages[1], 5, 10 + this.overlayImages[7].getHeight(), 0);
                if (this.stageScores[stage] > this.scoreTarget) {
                    drawNumber(graphics, this.stageScores[stage], 10 + this.overlayImages[1].getWidth(), 12 + this.overlayImages[7].getHeight(), this.aboveTargetDigitSprite);
                    this.shopScreen.drawValueEffect(graphics, 4, 9 + this.overlayImages[7].getHeight(), 6 + this.overlayImages[1].getWidth(), this.stageScores[stage], this.shopScreen.alertStyle);
                } else {
                    drawNumber(graphics, this.stageScores[stage], 10 + this.overlayImages[1].getWidth(), 12 + this.overlayImages[7].getHeight(), this.digitSprite);
                    this.shopScreen.drawValueEffect(graphics, 4, 9 + this.overlayImages[7].getHeight(), 6 + this.overlayImages[1].getWidth(), this.stageScores[stage], this.shopScreen.normalStyle);
                }
                if (stage != 7 && stage != 14 && stage != 22) {
                    drawImage(this.overlayImages[12], String.valueOf(this.stageScores[stage]).length() * 5 + this.digitSprite.cellWidth + 10 + this.overlayImages[1].getWidth(), 11 + this.overlayImages[7].getHeight(), 0);
                    drawNumber(graphics, this.scoreTarget, String.valueOf(this.stageScores[stage]).length() * 5 + this.digitSprite.cellWidth + 20 + this.overlayImages[1].getWidth(), 12 + this.overlayImages[7].getHeight(), this.targetDigitSprite);
                    this.shopScreen.drawBonusEffect(graphics, this.scoreTarget, String.valueOf(this.stageScores[stage]).length() * 5 + 19, 9 + this.overlayImages[7].getHeight(), this.shopScreen.bonusStyle);
                }
            }
        } else if (this.countTarget > 0 && this.countRowBlinkTicks % 8 < 4) {
            drawImage(this.overlayImages[9], 5, 10 + this.overlayImages[7].getHeight(), 0);
            if (this.stageCounts[stage] > this.countTarget) {
                drawNumber(graphics, this.stageCounts[stage], this.overlayImages[9].getWidth() + 10, 12 + this.overlayImages[7].getHeight(), this.aboveTargetDigitSprite);
            } else {
                drawNumber(graphics, this.stageCounts[stage], this.overlayImages[9].getWidth() + 10, 12 + this.overlayImages[7].getHeight(), this.digitSprite);
            }
            if (stage != 7 && stage != 14 && stage != 22) {
                drawImage(this.overlayImages[12], String.valueOf(this.stageCounts[stage]).length() * 5 + this.digitSprite.cellWidth + 10 + this.overlayImages[9].getWidth(), 11 + this.overlayImages[7].getHeight(), 0);
                drawNumber(graphics, this.countTarget, String.valueOf(this.stageCounts[stage]).length() * 5 + this.digitSprite.cellWidth + 10 + this.overlayImages[9].getWidth() + 10, 12 + this.overlayImages[7].getHeight(), this.targetDigitSprite);
            }
        }
        // The stage number is shown 1-based, between the two halves of baseImage.
        drawNumber(graphics, stage + 1, 318 - (this.baseImage.getWidth() << 1) + this.baseImage.getWidth() / 2, 5, this.diNumSprite);
        GameCanvas.drawRegion(this.baseImage, -2 + (320 - (this.baseImage.getWidth() << 1) - 1), 7, 0, 0, this.baseImage.getWidth() >> 1, this.baseImage.getHeight());
        GameCanvas.drawRegion(this.baseImage, -2 + (320 - this.baseImage.getWidth() + 1) + (String.valueOf(stage + 1).length() - 1) * this.diNumSprite.cellWidth, 7, this.baseImage.getWidth() >> 1, 0, this.baseImage.getWidth() >> 1, this.baseImage.getHeight());
        this.shopScreen.drawBarFrame(graphics, 27, hudY + 9, this.barSegments * 10 + 1, 6);
        debugStep = 113;
        // The hero's call progress, item hint and pickup are drawn last, over the HUD.
        if (actors.size() > 0) {
            ((Actor) actors.elementAt(0)).drawCallProgress();
            ((Actor) actors.elementAt(0)).drawItemHint();
            ((Actor) actors.elementAt(0)).drawPickup();
        }
    }

    /**
     * Per-frame counters for HUD blinking, the penalty flash and the caught shake. In the result
     * and pause states only the time-bar counter is reset; the others keep their values.
     */
    public final void tick() {
        if (state != 13 && state != 14) {
            if (this.blinkScoreRow) {
                ++this.scoreRowBlinkTicks;
                if (this.scoreRowBlinkTicks > 23)
                    this.scoreRowBlinkTicks = 0;
            } else
                this.scoreRowBlinkTicks = 0;
            if (this.blinkGuard) {
                ++this.guardBlinkTicks;
                if (this.guardBlinkTicks > 23)
                    this.guardBlinkTicks = 0;
            } else
                this.guardBlinkTicks = 0;
            if (this.blinkTimeBar) {
                ++this.timeBarBlinkTicks;
                if (this.timeBarBlinkTicks > 23)
                    this.timeBarBlinkTicks = 0;
            } else
                this.timeBarBlinkTicks = 0;
            if (this.blinkCountRow) {
                ++this.countRowBlinkTicks;
                if (this.countRowBlinkTicks > 23)
                    this.countRowBlinkTicks = 0;
            } else
                this.countRowBlinkTicks = 0;
        } else
            this.timeBarBlinkTicks = 0;
        if (this.penaltyFlashing) {
            ++this.penaltyFlashTicks;
            // After 64 ticks penaltyFlashing ends by itself and sets clockJumping.
            if (this.penaltyFlashTicks > 63) {
                this.penaltyFlashTicks = 0;
                this.clockJumping = true;
                this.penaltyFlashing = false;
            }
        } else
            this.penaltyFlashTicks = 0;
        if (caught) {
            // While caught, caughtShakeTicks counts up to 30 and stays there.
            if (this.caughtShakeTicks < 30) {
                this.caughtShakeTicks++;
            }
        }
    }

    /**
     * barImages[3] is the selector box, [1] a slot and [2] the middle marker. Only the last entry
     * is checked before all four are reloaded.
     */
    private void loadBrowImages() {
        if (barImages == null)
            barImages = new Image[4];
        if (barImages[barImages.length - 1] == null) {
            for (int index = 0; index < barImages.length; ++index) {
                barImages[index] = GameCanvas.loadImage("ui/brow_" + index);
            }
        } else
            return;
    }

    /**
     * Draws the item selector: the box, the slots (one extra while scrolling), the five visible
     * items and the caption above the box.
     */
    private void drawItemBar() {
        setClip(0, 0, 320, 240);
        if (boxX == 0) {
            boxX = 320 - barImages[3].getWidth() >> 1;
            boxY = 240 - (barImages[3].getHeight() << 1);
            boxWidth = barImages[3].getWidth();
            boxHeight = barImages[3].getHeight();
        }
        drawImage(barImages[3], boxX, boxY, 0);
        for (int slot = 0; slot < visibleSlots + (Math.abs(scrollDirection) > 0 ? 1 : 0); slot++) {
            if (scrollDirection == 0) {
                // The row of slots starts two spacings left of a centred row of visibleSlots
                // slots.
                drawImage(barImages[1], (320 - barImages[1].getWidth() * visibleSlots >> 1) - (slotSpacing << 1) + slot * (barImages[1].getWidth() + slotSpacing),
                        240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[1].getHeight() >> 1), 0);
                drawImage(barImages[2], 320 - barImages[2].getWidth() >> 1,
                        240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[2].getHeight() >> 1), 0);
            } else {
                setClip((320 - barImages[1].getWidth() * visibleSlots >> 1) - (slotSpacing << 1),
                        240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[1].getHeight() >> 1),
                        (barImages[1].getWidth() + slotSpacing) * visibleSlots, barImages[3].getHeight());
                drawImage(barImages[1], (320 - barImages[1].getWidth() * (visibleSlots + (Math.abs(scrollDirection) > 0 ? 1 : 0)) >> 1) - (slotSpacing << 1)
                        + slot * (barImages[1].getWidth() + slotSpacing),
                        240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[1].getHeight() >> 1), 0);
            }
        }
        for (int slot = 0; slot < visibleSlots; slot++) {
            setClip((320 - barImages[1].getWidth() * visibleSlots >> 1) - (slotSpacing << 1) + 3,
                    240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[1].getHeight() >> 1),
                    barImages[1].getWidth() * visibleSlots, barImages[3].getHeight());
            // Items are centred on slot 2 and shifted half a slot, left for a right scroll and
            // right for a left one. With 30-pixel slots and 5-pixel spacing the shift is 17
            // pixels.
            GameMenuScreen.drawBrewSprite((320 - GameMenuScreen.brewSprite.getWidth() / 7 >> 1) - 2 * (barImages[1].getWidth() + slotSpacing) + slot % 5 * (barImages[1].getWidth() + slotSpacing)
                    - scrollDirection * (barImages[1].getWidth() + slotSpacing) / 2,
                    240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - (GameMenuScreen.brewSprite.getHeight() >> 1) >> 1), visibleItems[slot]);
        }
        // A scroll is drawn shifted for one frame and then applied. If the middle slot still holds
        // item 0, pendingScroll makes the next frame scroll again, so the carousel passes over
        // padding. Item 1's count of 1 means a non-empty entry always exists.
        if (scrollDirection != 0) {
            pendingScroll = scrollDirection;
            scrollItems(scrollDirection);
            scrollDirection = 0;
            if (visibleItems[2] != 0) {
                pendingScroll = 0;
            }
        } else if (pendingScroll != 0) {
            scrollDirection = pendingScroll;
        }
        // The caption strip is one font line just above the box, and everything outside it is
        // clipped.
        setClip(320 - barImages[3].getWidth() >> 1, 240 - (barImages[3].getHeight() << 1) - fontHeight, barImages[3].getWidth(), fontHeight);
        // scrolling caption with the selected item's name and description
        if (textWidth > barImages[3].getWidth()) {
            // The caption scrolls left 2 pixels per frame and restarts at offset 160 once it has
            // moved textWidth past the box's left half. The name is drawn a second time, in
            // another colour, over the full line.
            if (selectedItem > 0) {
                GameMenuScreen.drawOutlinedString(graphics, new StringBuffer(String.valueOf(menuScreen.brewDesc[selectedItem - 1])).append(" :  ").append(menuScreen.brewDesc1[selectedItem - 1]).toString(),
                        160 + scrollOffset, 240 - (barImages[3].getHeight() << 1) - fontHeight, 16777215, 0, 0);
                GameMenuScreen.drawOutlinedString(graphics, menuScreen.brewDesc[selectedItem - 1], 160 + scrollOffset, 240 - (barImages[3].getHeight() << 1) - fontHeight, 16711680, 0, 0);
                scrollOffset -= 2;
                if (Math.abs(scrollOffset) - (barImages[3].getWidth() >> 1) >= textWidth) {
                    scrollOffset = 160;
                }
            }
        } else if (selectedItem > 0) {
            GameMenuScreen.drawOutlinedString(graphics, new StringBuffer(String.valueOf(menuScreen.brewDesc[selectedItem - 1])).append(" :  ").append(menuScreen.brewDesc1[selectedItem - 1]).toString(),
                    160 + scrollOffset, 240 - (barImages[3].getHeight() << 1) - fontHeight, 16777215, 0, 0);
            GameMenuScreen.drawOutlinedString(graphics, menuScreen.brewDesc[selectedItem - 1], 160 + scrollOffset, 240 - (barImages[3].getHeight() << 1) - fontHeight, 16711680, 0, 0);
            scrollOffset -= 2;
            if (Math.abs(scrollOffset) - (barImages[3].getWidth() >> 1) >= textWidth) {
                scrollOffset = 160;
            }
        }
        setClip(0, 0, 320, 240);
    }

    // direction 0 rebuilds the list of owned items, otherwise shifts the selection
    public final void scrollItems(int direction) {
        if (direction == 0) {
            centerIndex = 0;
            ownedCount = 0;
            // Only the first 15 held items are collected, matching ownedItems' length.
            for (int item = 0; item < itemsHeld.length; item++) {
                if (item < ownedItems.length) {
                    ownedItems[item] = 0;
                }
                if (itemsHeld[item] != 0) {
                    ownedItems[ownedCount] = item;
                    ownedCount++;
                    if (ownedCount > 14) {
                        break;
                    }
                }
            }
            // The middle is chosen before padding. With items 1, 4 and 9 held, ownedCount is 3 and
            // centerIndex 1. Padding makes [1, 4, 9, 0, 0], so the five slots show 0, 1, 4, 9, 0
            // and item 4 is selected.
            centerIndex = ownedCount - 1 >> 1;
            if (ownedCount < visibleSlots) {
                while (ownedCount < 5) {
                    ownedItems[ownedCount] = 0;
                    ownedCount++;
                }
            }
        } else {
            // Moves wrap around ownedCount in both directions.
            centerIndex = (centerIndex + direction + ownedCount) % ownedCount;
        }
        for (int slot = 0; slot < visibleSlots; slot++) {
            visibleItems[slot] = ownedItems[(slot - 2 + centerIndex + ownedCount) % ownedCount];
        }
        selectedItem = visibleItems[2];
    }

    public final void drawMarker() {
        if (peelX > 0) {
            GameMenuScreen.drawBrewSprite(peelX + tileMap.scrollX, peelY + tileMap.scrollY, 7);
        }
    }

    /**
     * Loads "/" + name + ".png". On failure it prints the name and returns null, so callers must
     * cope with a missing image.
     */
    public static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer(String.valueOf(name)).append(".png").append("\u4e3a\u7a7a").toString());
        }
        return image;
    }

    /**
     * Draws the image's left half at the bottom left (mode 0), its right half at the bottom right
     * (mode 1), or both (mode 2).
     */
    public static void drawSoftKeys(Image image, int mode) {
        switch (mode) {
            case 0:
                drawRegion(image, 2, 240 - image.getHeight() - 2, 0, 0, image.getWidth() >> 1, image.getHeight());
                return;
            case 1:
                drawRegion(image, 320 - (image.getWidth() >> 1) - 2, 240 - image.getHeight() - 2, image.getWidth() >> 1, 0,
                        image.getWidth() >> 1, image.getHeight());
                return;
            case 2:
                drawRegion(image, 2, 240 - image.getHeight() - 2, 0, 0, image.getWidth() >> 1, image.getHeight());
                drawRegion(image, 320 - (image.getWidth() >> 1) - 2, 240 - image.getHeight() - 2, image.getWidth() >> 1, 0,
                        image.getWidth() >> 1, image.getHeight());
                break;
            default:
                break;
        }
    }

    /**
     * softKeyImage is a strip of six frames. Mode 0 draws frame 0 on the right, 1 frame 1 on the
     * right, 2 frame 2 on the left, 3 frames 1 and 2, 4 frames 3 and 4, 5 frame 5 centred, and 6
     * frame 1 on the right. Nothing is drawn in the pause menu, without the image, or for -1.
     */
    public final void drawSoftKeyHint(int mode) {
        if (state == 14) {
            return;
        }
        if (softKeyImage == null) {
            return;
        }
        int frameWidth = softKeyImage.getWidth() / 6;
        int height = softKeyImage.getHeight();
        if (mode == -1) {
            return;
        }
        switch (mode) {
            case -1:
                return;
            case 0:
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, 0, 0, frameWidth, height);
                return;
            case 1:
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, frameWidth, 0, frameWidth, height);
                return;
            case 2:
                drawRegion(softKeyImage, 2, 240 - height - 2, frameWidth << 1, 0, frameWidth, height);
                return;
            case 3:
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, frameWidth, 0, frameWidth, height);
                drawRegion(softKeyImage, 2, 240 - height - 2, frameWidth << 1, 0, frameWidth, height);
                return;
            case 4:
                // Stage 22 and the script states show no left hint.
                if (stage != 22 && state != 16 && state != 15) {
                    drawRegion(softKeyImage, 2, 240 - height - 2, frameWidth * 3, 0, frameWidth, height);
                }
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, frameWidth << 2, 0, frameWidth, height);
                // With the arrow at 16, 288 the left hint is covered with addImage.
                if (arrowX == 16 && arrowY == 288) {
                    drawRegion(addImage, 2, 240 - height - 2, 0, 0, frameWidth, height);
                    return;
                }
                break;
            case 5:
                drawRegion(softKeyImage, 320 - frameWidth >> 1, 240 - height - 2, frameWidth * 5, 0, frameWidth, height);
                return;
            case 6:
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, frameWidth, 0, frameWidth, height);
                break;
            default:
                break;
        }
    }

    /**
     * Covers the area with copies starting at the top left, with one extra row and column to fill
     * any remainder. A 100-pixel image over 320 pixels draws 4 columns.
     */
    public static void tileImage(Image image, int areaWidth, int areaHeight) {
        int columns = areaWidth / image.getWidth() + 1;
        int rows = areaHeight / image.getHeight() + 1;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                graphics.drawImage(image, column * image.getWidth(), row * image.getHeight(), 0);
            }
        }
    }

    /**
     * Draws the source rectangle at (x, y) by clipping to the destination and shifting the whole
     * image by the source corner. The clip is then reset to the full screen, replacing any clip
     * the caller had set.
     */
    public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int w, int h) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, 320, 240);
    }

    public static void setColor(int color) {
        graphics.setColor(color);
    }

    public static final void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public static final void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    public static final void drawString(String text, int x, int y, int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

    public static final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public static final void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    // draws a frame from a 3x3 (style 0) or 3x1 (style 1) tile set
    public static void drawFrame(Sprite tiles, int x, int y, int w, int h, int style) {
        switch (style) {
            case 0:
                {
                    // Frames are numbered row by row: 0 to 2 top, 3 to 5 middle, 6 to 8 bottom.
                    // The right and bottom edges are placed one cell in from w and h, so sizes
                    // that are not whole cells overlap the last inner cell.
                    int columns = w / tiles.cellWidth;
                    int rows = h / tiles.cellHeight;
                    for (int column = 1; column < columns - 1; column++) {
                        for (int row = 0; row < rows; row++) {
                            tiles.frame = 4;
                            tiles.setPosition(x + column * tiles.cellWidth, y + row * tiles.cellHeight);
                            tiles.draw(graphics);
                        }
                    }
                    for (int column = 1; column < columns - 1; column++) {
                        tiles.frame = 1;
                        tiles.setPosition(x + column * tiles.cellWidth, y);
                        tiles.draw(graphics);
                        tiles.frame = 7;
                        tiles.setPosition(x + column * tiles.cellWidth, y + h - tiles.cellHeight);
                        tiles.draw(graphics);
                    }
                    for (int row = 1; row < rows - 1; row++) {
                        tiles.frame = 3;
                        tiles.setPosition(x, y + row * tiles.cellHeight);
                        tiles.draw(graphics);
                        tiles.frame = 5;
                        tiles.setPosition(x + w - tiles.cellWidth, y + row * tiles.cellHeight);
                        tiles.draw(graphics);
                    }
                    tiles.frame = 0;
                    tiles.setPosition(x, y);
                    tiles.draw(graphics);
                    tiles.frame = 2;
                    tiles.setPosition(x + w - tiles.cellWidth, y);
                    tiles.draw(graphics);
                    tiles.frame = 6;
                    tiles.setPosition(x, y + h - tiles.cellHeight);
                    tiles.draw(graphics);
                    tiles.frame = 8;
                    tiles.setPosition(x + w - tiles.cellWidth, y + h - tiles.cellHeight);
                    tiles.draw(graphics);
                    return;
                }
            case 1:
                {
                    // Style 1 draws end frames 0 and 2 with frame 1 repeated between them.
                    int columns = w / tiles.cellWidth;
                    for (int column = 0; column < columns - 2; column++) {
                        tiles.frame = 1;
                        tiles.setPosition(x + column * tiles.cellWidth + tiles.cellWidth, y);
                        tiles.draw(graphics);
                    }
                    tiles.frame = 0;
                    tiles.setPosition(x, y);
                    tiles.draw(graphics);
                    tiles.frame = 2;
                    tiles.setPosition(x + w - tiles.cellWidth, y);
                    tiles.draw(graphics);
                    break;
                }
            default:
                break;
        }
    }

    // splits text into lines at the separator, at newlines and where the line width is exceeded
    public static String[] splitText(String text, char separator, int maxWidth) {
        int pos = 0;
        int lineStart = 0;
        int lineWidth = 0;
        // Every character counts as one glyph wide. With 12-pixel glyphs and maxWidth 270, the
        // 23rd character brings the width to 276, so each line holds 22 characters and the 23rd
        // starts the next line.
        int charWidth = font.stringWidth("\u642c");
        int length = text.length();
        Vector vector = new Vector();
        while (true) {
            // The rest of the text becomes the last line, so an empty text gives one empty line
            // and a trailing separator gives an empty final line.
            if (pos >= length) {
                vector.addElement(text.substring(lineStart, pos));
                int size;
                String[] lines = new String[size = vector.size()];
                for (int k = 0; k < size; k++) {
                    lines[k] = (String) vector.elementAt(k);
                }
                vector.removeAllElements();
                System.gc();
                return lines;
            }
            char charAt = text.charAt(pos);
            lineWidth += charWidth;
            if (charAt != separator && charAt != '\n') {
                if (lineWidth > maxWidth) {
                    vector.addElement(text.substring(lineStart, pos));
                    lineWidth = charWidth;
                    lineStart = pos++;
                    continue;
                }
                pos++;
                continue;
            }
            vector.addElement(text.substring(lineStart, pos));
            lineWidth = 0;
            pos++;
            lineStart = pos;
        }
    }

    /**
     * Same wrapping, using the bitmap font's fixed charWidth, except that only separator breaks a
     * line; a newline is kept as an ordinary character.
     */
    public static String[] splitText(String text, char separator, int maxWidth, BitmapFont bitmapFont) {
        int pos = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int length = text.length();
        Vector vector = new Vector();
        while (true) {
            if (pos >= length) {
                vector.addElement(text.substring(lineStart, pos));
                int size;
                String[] lines = new String[size = vector.size()];
                for (int k = 0; k < size; k++) {
                    lines[k] = (String) vector.elementAt(k);
                }
                vector.removeAllElements();
                System.gc();
                return lines;
            }
            char charAt = text.charAt(pos);
            lineWidth += bitmapFont.charWidth;
            if (charAt == separator) {
                vector.addElement(text.substring(lineStart, pos));
                lineWidth = 0;
                pos++;
                lineStart = pos;
                continue;
            }
            if (lineWidth > maxWidth) {
                vector.addElement(text.substring(lineStart, pos));
                lineWidth = bitmapFont.charWidth;
                lineStart = pos++;
                continue;
            }
            pos++;
        }
    }

    /**
     * Reads the whole resource in 2048-byte chunks and decodes it as UTF-8. Any failure, including
     * a missing resource, is printed and gives an empty string.
     */
    public final String readText(String path) {
        String text = "";
        byte[] buffer = new byte[2048];
        try {
            InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int n; (n = resourceAsStream.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            resourceAsStream.close();
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println(new StringBuffer("readUTF Error:").append(e.toString()).toString());
        }
        return text;
    }

    /**
     * Returns base to base + range - 1: the remainder lies strictly between -range and range, so
     * its absolute value is 0 to range - 1. For example, randomInt(4, 15) gives 15 to 18.
     */
    public static int randomInt(int range, int base) {
        return Math.abs(random.nextInt() % range) + base;
    }

    /**
     * Each call in a counting state adds one frame, and the test is strictly greater than.
     * isIdleFor(2) turns true after 41 counted calls at 50 ms.
     */
    public final boolean isIdleFor(int seconds) {
        // Idle time only counts in states 12, 11 and 4 while not caught.
        if ((state == 12 || state == 11 || state == 4) && !caught) {
            idleTicks++;
        }
        if (idleTicks > 1000 / frameDelayMs * seconds) {
            return true;
        }
        return false;
    }

    /**
     * Builds tileMap from entry mapIndex of the map archive. Nothing happens while a map exists,
     * so callers set tileMap to null first. The archives are dropped after decoding, and on an
     * IOException tileMap stays null.
     */
    public final void loadMap(int mapIndex, int unused, String[] args) {
        try {
            if (tileMap != null) {
                return;
            }
            if (imagePar == null) {
                imagePar = new ParArchive("/map/image.par");
            }
            if (instance.mapPar == null) {
                instance.mapPar = new ParArchive("/map/map.par");
            }
            tileMap = new TileMap(DataDecoder.decode(mapPar.getEntry(mapIndex, 0)), null);
            imagePar = null;
            mapPar = null;
            return;
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Uses item action on something near the hero and returns true when it took effect, after
     * which callers reduce the item count. Item 7 places a peel, item 13 acts at the counter, and
     * the others look for a customer in a gridCells column near the hero. Hero state 0 reaches
     * customers 0 to 2 rows above him, state 1 0 to 2 rows below, and any other state refuses with
     * a dialog.
     */
    private boolean performAction(int action)
    {
        int size=actors.size();
        // element 0 is the acting actor, the others are its possible targets
        Actor actor= (Actor) actors.elementAt(0);
        if(action==7){
            if(stage<2){

                // -100 is a one-shot sentinel. Setting it to -200 makes this branch run once,
                // recording the actor's position in peelX and peelY and going to state 16.
                if(arrowX==-100){
                    peelX=actor.posX;
                    peelY=actor.posY;
                    arrowX=-200;
                    targetState=16;
                    state=16;
                    return true;
                }
                else if(loadPercent==0)
                {
                    int column=actor.posX/16;
                    int row=actor.posY/16;
                    if(peelsPicked==1|| stage==0)
                    {
                        stateBeforePause=0;
                        // only a few tile columns and rows are accepted
                        if((column!=9+(Actor.spawnTileX%2>0?0:1)&&column!=9+(stage%2>0?-1:0)+(Actor.spawnTileX%2>0?0:1))||
                                row>=18||row<7){
                            // Example: with Actor.spawnTileX 9, an odd value, stage 0 accepts only
                            // column 9 and stage 1 columns 8 and 9, with rows 7 to 17 in both.
                            showStoryDialog("太远了，顾客踩不到香蕉皮！");
                            return false;
                        }
                        peelX=actor.posX;
                        peelY=actor.posY;
                        // peelWalkEndX is 32 px, two 16-px tiles, to the right of the placement
                        // point.
                        peelWalkEndX=this.peelX+32;
                        active=false;
                        actor.state=3;
                        peelPlaced=true;
                        return true;
                    }

                    // Outside the placement path, action 7 is refused while peelBlocked is non-zero.
                    // Which dialog is shown depends on whether condimentsHeld remain.
                    if(peelBlocked!=0)
                    {
                        if(condimentsHeld>0)
                            showStoryDialog("先给他们换换口味吧！嘿嘿！");
                        else showStoryDialog("先看看桌上有什么好东西吧！");
                        return false;
                    }
                }
                else if(peelX>0){showStoryDialog("地上已经有香蕉皮了！");}
            }
            // Reached when stage >= 2, when peelBlocked has been cleared, or after the flag branch. A
            // positive peelX marks an item already on the ground, so a second one is refused.
            if(tutorialScript==null||peelBlocked==0){
                if(peelX>0){
                    showStoryDialog("地上已经有香蕉皮了！");}
                else
                {
                    if(Actor.isPassable((actor.posX+(actor.heroSprite.getWidth()>>1))/16,actor.posY/16))
                    {
                        actor.startCall(0);
                        peelX=actor.posX;
                        peelY=actor.posY;
                        return true;
                    }
                }
            }
        }
        // Exit from state 3 with action 13 needs the centre column to be no more than 2 short of
        // Actor.counterTileX and the row to be exactly one above Actor.counterTileY. For example, with
        // counterTileX 20, column 18 or more qualifies.
        if (actor.state == 3
                && action == 13
                && (actor.posX+(actor.heroSprite.getWidth()>>1))/16+2>=Actor.counterTileX && actor.posY/16==Actor.counterTileY-1)
        {
            actor.startCall(3000);
            Actor.kitchenStage=1;
            return true;
        }

        if(actor.state==0)
        {
            int centerColumn;
            centerColumn=(actor.posX+(actor.heroSprite.getWidth() >> 1))/16;

            int len=gridCells.length;
            for(int i=0;i<len;i++)
            {
                // A gridCells row qualifies when its threshold in column 1 is not above |(posY +
                // 8) / 16 - 2| and its column 0 matches the hero's centre tile or lies within 9
                // pixels of it.
                if(Math.abs((actor.posY+8)/16-2)>=gridCells[i][1]
                        && (centerColumn==gridCells[i][0]
                        || Math.abs(actor.posX+(actor.heroSprite.getWidth()>>1)-((gridCells[i][0]<<4)+8))<=9))
                {
                    for (int j=1;j<size;j++)
                    {
                        Actor target = (Actor) actors.elementAt(j);
                        switch(action)
                        {
                            case 2:
                                // The map value is read at the actor's tile shifted by its
                                // offset on the item layer. -2 here means item 2 is refused
                                // with a dialog before any target is examined.
                                int tileValue = tileMap.tileAt(actor.posX/16+actor.offsetX,actor.posY/16+actor.offsetY,tileMap.itemLayer());

                                if(tileValue == -2)
                                {
                                    showStoryDialog("这就是他要的，我要换另一个给他才对。");
                                    return false;
                                }

                                // Target rule shared with the cases below: a matching customerType
                                // and state, a row 0 to 2 tiles above the hero (posY / 16 - savedY
                                // / 16), and the same tile column or centres within 9 pixels. A
                                // hero centre at x 100 and savedX 88 gives 100 - 96 = 4.
                                if((target.customerType==1||target.customerType==2||target.customerType==3)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&target.zone>0
                                        && target.zone != 2
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9)))
                                {
                                    // startCall takes the call's length, which differs from item
                                    // to item.
                                    actor.startCall(2000);
                                    target.reaction=2;
                                    // Case 2 counts down chiliUsesLeft and case 3 counts down
                                    // mustardUsesLeft. peelBlocked and condimentsHeld are zeroed only once both reach
                                    // zero, and peelBlocked == 0 is what lets action 7 get past its
                                    // refusal.
                                    chiliUsesLeft--;
                                    if(chiliUsesLeft<=0&&mustardUsesLeft<=0)
                                    {
                                        this.peelBlocked=0;
                                        this.condimentsHeld=0;
                                    }
                                    // overlay.step moves on from 32 only when chiliUsesLeft has just
                                    // run out and mustardUsesLeft has not. The matching check in case
                                    // 3 covers the opposite order, so step advances at most once
                                    // from 32.
                                    if(tutorialScript!=null&&chiliUsesLeft<=0&&mustardUsesLeft>0&&tutorialScript.step==32)
                                        tutorialScript.step+=2;
                                    return true;
                                }
                                break;
                            case 4:
                                if(((target.customerType==1||target.customerType==2||target.customerType==3)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(3000);
                                    target.reaction=4;
                                    return true;
                                }
                                break;

                            case 11:
                                if(((target.customerType==1||target.customerType==4||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(3000);
                                    target.reaction=11;
                                    return true;
                                }
                                break;
                            case 3:
                                if(tileMap.tileAt(actor.posX/16+actor.offsetX,actor.posY/16+actor.offsetY,tileMap.itemLayer())==-3)
                                {
                                    showStoryDialog("这就是他要的，我要换另一个给他才对。");
                                    return false;
                                }
                                if(((target.customerType==1||target.customerType==2||target.customerType==3)
                                        &&(target.state==2||target.state==36)
                                        &&(target.zone>0)
                                        &&target.zone!=3
                                        &&actor.posY/16-target.savedY/16<=2&&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)
                                        ||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(2000);
                                    target.reaction=3;
                                    mustardUsesLeft--;
                                    if(chiliUsesLeft<=0&&mustardUsesLeft<=0)
                                    {
                                        this.peelBlocked=0;
                                        this.condimentsHeld=0;
                                    }
                                    if(tutorialScript!=null&&chiliUsesLeft>0&&mustardUsesLeft<=0&&tutorialScript.step==32)
                                        tutorialScript.step+=2;
                                    return true;
                                }
                                break;
                            case 9:
                                if(((target.customerType==3||target.customerType==1||target.customerType==4||target.customerType==2 )
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9)))){
                                    actor.startCall(3000);
                                    target.reaction=9;
                                    return true;
                                }
                                break;
                            case 8:
                                if(((target.customerType==1||target.customerType==4||target.customerType==2||target.customerType==5||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9)))){
                                    actor.startCall(2000);
                                    target.reaction=8;
                                    if(stage==2&&tutorialScript!=null)
                                    {timeout=3;
                                        target.sprite.frame=0;
                                    }
                                    return true;
                                }
                                break;
                            case 1:
                                if(stage==2&&tutorialScript!=null){ showStoryDialog("先使用胶水呗"); return false;}
                                if(((target.customerType==5||target.customerType==3)
                                        &&(target.state==2||target.state==36)
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(2000);
                                    // Item 1 sets reaction 15 on the target, not 1.
                                    target.reaction=15;
                                    return true;
                                }
                                break;
                            case 6:
                                if(((target.customerType==1||target.customerType==4||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(250);
                                    target.reaction=6;
                                    return true;
                                }
                                break;
                            case 12:
                                if(((target.customerType==1||target.customerType==4||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(2000);
                                    target.reaction=12;
                                    return true;
                                }
                                break;
                            case 14:
                                if(((target.customerType==3||target.customerType==1||target.customerType==4||target.customerType==2||target.customerType==5)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(2000);
                                    target.reaction=14;
                                    // Item 14 also sets the target's zone to -1, which the zone
                                    // tests of items 2 and 3 then reject.
                                    target.zone=-1;
                                    return true;
                                }
                                break;
                            case 10:
                                if(((target.customerType==3||target.customerType==1||target.customerType==4||target.customerType==2 )
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16<=2
                                        &&actor.posY/16-target.savedY/16>=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(3000);
                                    target.reaction=10;
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            return false;
        }
        else if (actor.state==1)
        {
            for(int i=0;i<gridCells.length;i++)
            {
                // For hero state 1 the row value is |(posY + 14) / 16 + 2|, and targets must lie 0
                // to 2 rows below the hero.
                if(Math.abs((actor.posY+14)/16+2)>=gridCells[i][1]
                        && (((actor.posX+(actor.heroSprite.getWidth()>>1))/16==gridCells[i][0])
                        || Math.abs(actor.posX+(actor.heroSprite.getWidth()>>1)-((gridCells[i][0]<<4)+8))<=9))
                {
                    for (int j=1;j<size;j++)
                    {
                        Actor target = (Actor) actors.elementAt(j);
                        switch(action)
                        {
                            case 2:
                                // Item 2 is refused when the item layer holds -2 at the hero's
                                // tile or 11 pixels to its right.
                                if(tileMap.tileAt((actor.posX+11)/16+actor.offsetX,actor.posY/16+actor.offsetY,tileMap.itemLayer())==-2||
                                        tileMap.tileAt(actor.posX/16+actor.offsetX,actor.posY/16+actor.offsetY,tileMap.itemLayer())==-2||
                                        tileMap.tileAt(actor.posX/16+actor.offsetX,actor.posY/16+actor.offsetY,tileMap.itemLayer())==-2)
                                {
                                    showStoryDialog("这就是他要的，我要换另一个给他才对。");
                                    return false;
                                }
                                if(((target.customerType==1||target.customerType==2||target.customerType==3)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&target.zone>0
                                        &&target.zone!=2
                                        &&actor.posY/16-target.savedY/16>=-2&&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    chiliUsesLeft--;
                                    actor.startCall(2000);
                                    target.reaction=2;
                                    if(chiliUsesLeft<=0&&mustardUsesLeft<=0)
                                    {
                                        this.peelBlocked=0;
                                        this.condimentsHeld=0;
                                    }
                                    if(tutorialScript!=null&&chiliUsesLeft<=0&&mustardUsesLeft>0&&tutorialScript.step==32)
                                        tutorialScript.step+=2;
                                    return true;
                                }
                                break;

                            case 3:
                                if(tileMap.tileAt((actor.posX+11)/16+actor.offsetX,actor.posY/16+actor.offsetY,tileMap.itemLayer())==-3||
                                        tileMap.tileAt(actor.posX/16+actor.offsetX,actor.posY/16+actor.offsetY,tileMap.itemLayer())==-3||
                                        tileMap.tileAt(actor.posX/16+actor.offsetX,actor.posY/16+actor.offsetY,tileMap.itemLayer())==-3)
                                {
                                    showStoryDialog("这就是他要的，我要换另一个给他才对。");
                                    return false;
                                }
                                if(((target.customerType==1||target.customerType==2||target.customerType==3)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&(target.zone>0)
                                        &&target.zone!=3
                                        &&actor.posY/16-target.savedY/16>=-2&&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)
                                        ||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    mustardUsesLeft--;
                                    actor.startCall(2000);
                                    target.reaction=3;
                                    if(chiliUsesLeft<=0&&mustardUsesLeft<=0)
                                    {
                                        this.peelBlocked=0;
                                        this.condimentsHeld=0;
                                    }
                                    if(tutorialScript!=null&&chiliUsesLeft>0&&mustardUsesLeft<=0&&tutorialScript.step==32)
                                        tutorialScript.step+=2;
                                    return true;
                                }

                                break;
                            case 4:
                                if(((target.customerType==1||target.customerType==2||target.customerType==3)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(3000);
                                    target.reaction=4;
                                    return true;
                                }
                                break;
                            case 6:
                                if(((target.customerType==1||target.customerType==4||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(250);
                                    target.reaction=6;
                                    return true;
                                }
                                break;
                            case 8:
                                if(((target.customerType==1||target.customerType==4||target.customerType==2||target.customerType==5||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(2000);
                                    target.reaction=8;
                                    if(stage==2&&tutorialScript!=null)
                                    {timeout=3;
                                        target.sprite.frame=0;}
                                    return true;
                                }
                                break;
                            case 9:
                                if(((target.customerType==3||target.customerType==1||target.customerType==4||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(3000);
                                    target.reaction=9;
                                    return true;
                                }
                                break;
                            case 10:
                                if(((target.customerType==3||target.customerType==1||target.customerType==4||target.customerType==2 )
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(3000);
                                    target.reaction=10;
                                    return true;
                                }
                                break;
                            case 11:
                                if(((target.customerType==1||target.customerType==4||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(3000);
                                    target.reaction=11;
                                    return true;
                                }
                                break;
                            case 12:
                                if(((target.customerType==1||target.customerType==4||target.customerType==2)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(2000);
                                    target.reaction=12;
                                    return true;
                                }
                                break;
                            case 13:
                                if (actor.state == 3
                                        && (actor.posX+(actor.heroSprite.getWidth()>>1))/16+2>=Actor.counterTileX
                                        && actor.posY/16==Actor.counterTileY)
                                {
                                    actor.startCall(3000);
                                    Actor.kitchenStage=1;
                                    return true;
                                }
                                break;
                            case 14:
                                if(((target.customerType==3||target.customerType==1||target.customerType==4||target.customerType==2||target.customerType==5)
                                        &&(target.state==2||target.state==36||target.state==40)
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(2000);
                                    target.reaction=14;
                                    target.zone=-1;
                                    return true;
                                }
                                break;
                            case 1:
                                if(stage==2&&tutorialScript!=null){ showStoryDialog("先使用胶水呗"); return false;}
                                if(((target.customerType==5||target.customerType==3)
                                        &&(target.state==2||target.state==36)
                                        &&actor.posY/16-target.savedY/16<=0
                                        &&actor.posY/16-target.savedY/16>=-2
                                        &&((actor.posX/16==target.savedX/16)||(Math.abs((actor.posX+(actor.heroSprite.getWidth()>>1))-(target.savedX+8))<=9))))
                                {
                                    actor.startCall(2000);
                                    target.reaction=15;
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            return false;
        }
        else {
            showStoryDialog("现在还不能使用这个道具");
            return false;
        }
    }

    public final void setMaxCustomers(int maxCustomers) {
        this.maxCustomers = maxCustomers;
    }

 	/**
 	 * spawnMode turns spawning on or off, and the second argument goes to customersActive.
 	 */
 	public final void setSpawning(final int spawnMode, final int customerAnimation) {    
        this.spawnMode = spawnMode;
        this.customersActive = customerAnimation; 
    }
 	
    /** 根据随机数决定下一位顾客的类型与红心数 */
    public final boolean chooseNextCustomer(int orderType, int partnerOrderType, int altOrderTypeA, int altOrderTypeB, int chanceMode, int fixedOrder, int singleChance, int pairLevel, int hearts, int returnOrderType, int pairChance) {
        // Every path stores an order type and a heart count and returns true, except one noted below.
        // This roll is drawn on every call, even when fixedOrder forces the result, so the random
        // sequence advances on each call.
        final int roll = randomInt(100, 0);
        // A positive fixedOrder skips the chance rolls and always gives orderType with the given
        // hearts.
        if (fixedOrder > 0) {
            // The byte cast keeps only the low 8 bits, so an order type must fit in a byte to be
            // stored unchanged. altOrderTypeA and altOrderTypeB are stored without the cast.
            this.nextOrderType = (byte)orderType;
            this.nextHeartCount = hearts;
            return true;
        } else {
            // A chanceMode above 10 selects the chance-driven behaviour. Otherwise pairLevel
            // decides.
            if (chanceMode > 10) {
                // In the pair branch spawnPair is set to 2 and the shared Actor.pairCustomerKind is
                // written.
                if (roll < pairChance) {
                    this.spawnPair = 2;
                    this.nextOrderType = (byte)orderType;
                    Actor.pairCustomerKind = partnerOrderType;
                    // A roll under 10 gives 4 hearts. Otherwise randomInt(3, 1) picks the heart
                    // count.
                    if (randomInt(100, 0) < 10) {
                        this.nextHeartCount = 4;
                    } else {
                        this.nextHeartCount = randomInt(3, 1);
                    }   
                    
                    return true;
                } else {

                    int choiceRoll;
                    // A roll under singleChance gives returnOrderType with the given hearts.
                    if ((choiceRoll = randomInt(100, 0)) < singleChance) {
                        this.nextOrderType = (byte)returnOrderType;
                        this.nextHeartCount = hearts;
                        return true;
                    } else if ((choiceRoll = randomInt(100, 0)) < 30) {
                        // The roll is drawn again here, so among calls that get this far
                        // altOrderTypeA follows on 30 in 100 rolls, altOrderTypeB on 50 and
                        // returnOrderType on 20.
                        this.nextOrderType = altOrderTypeA;
                        this.nextHeartCount = randomInt(3, 1);
                        return true;
                    } else if (choiceRoll >= 30 && choiceRoll < 80) {
                        this.nextOrderType = altOrderTypeB;
                        this.nextHeartCount = randomInt(3, 1);
                        return true;
                    } else if (choiceRoll >= 80) {
                        this.nextOrderType = returnOrderType;
                        this.nextHeartCount = hearts;
                        return true;
                    } else {
                        return true;
                    }
                }
            } else {
                // Only this branch sets spawnPair from pairLevel. The pair branch above sets it to
                // 2, and the other paths leave it unchanged.
                this.spawnPair = pairLevel;
                if (pairLevel > 1) {
                    this.nextOrderType = (byte)orderType;
                    Actor.pairCustomerKind = partnerOrderType;
                    this.nextHeartCount = hearts;
                    return true;
                } else {
                    int choiceRoll;
                    // Here a roll above singleChance gives orderType. At or below it, altOrderTypeA,
                    // altOrderTypeB or returnOrderType is picked.
                    if ((choiceRoll = randomInt(100, 0)) > singleChance) {
                        this.nextOrderType = (byte)orderType;
                        this.nextHeartCount = hearts;
                        return true;
                    } else {

                        // This is the only path that returns false. When randomInt(3, 0) gives
                        // a value other than 1, 2 or 3, nextOrderType and nextHeartCount keep their
                        // previous values.
                        if ((choiceRoll = randomInt(3, 0)) == 1) {
                            this.nextOrderType = altOrderTypeA;
                            this.nextHeartCount = randomInt(3, 1);
                            return true;
                        } else if (choiceRoll == 2) {
                            this.nextOrderType = altOrderTypeB;
                            this.nextHeartCount = randomInt(3, 1);
                            return true;
                        } else if (choiceRoll == 3) {
                            this.nextOrderType = returnOrderType;
                            this.nextHeartCount = hearts;
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
    }

	/** 绘制文本对话框 */
	private void drawSpeechBubble() {
        // Nothing is drawn unless both a dialogue and a speechLines array exist.
        if (dialogue == null) {
            return;
        }
        if (speechLines == null) {
            return;
        }
        String str = "";
        Actor opponent = null;
        Actor player = null;
        int actorsSize = this.actors.size();
        int w = 0;
        int h = 42;
        int bubbleX = 0;
        int bubbleY = 0;
        int fx = 0;
        int fy = 0;
        if (actorsSize > 1) {
            opponent = (Actor) this.actors.elementAt(1);
        }
        player = (Actor)this.actors.elementAt(0); 
        // Joins every entry of speechLines into one string with no separator. An empty array yields
        // "".
        for (int i = 0; i < speechLines.length; i++) {
            str = new StringBuffer(String.valueOf(str)).append(speechLines[i]).toString();
            if (i != speechLines.length-1) {
            	continue;
            }
            break;
        }

        if (dialogue.finished) {
            return;
        }
        //坐标调整
		dialogue.setText(str, 6 * font.stringWidth("搬"), 3 * fontHeight, font.stringWidth("搬"), fontHeight);
		// The dialogue text area is six glyphs wide and three lines high. The bubble is seven
		// glyphs wide and as tall as the dialogue's line count.
		w = 7 * font.stringWidth("搬");
	    if (dialogue != null) {
	        h = dialogue.lineCount * fontHeight;   
        }
        // The anchor follows speakerName: in stage 0 one name anchors to actor 1, and two other
        // names anchor to the hero in any stage. For any other speaker fx stays 0 and nothing is
        // drawn.
        if (stage == 0 && opponent != null) {
            if (this.speakerName.equals("父亲")) {
                fx = opponent.posX + opponent.sprite.getWidth()/2;
                fy = opponent.posY - opponent.sprite.getHeight() + 3;
                bubbleX = opponent.posX - (w >> 1) + headImage.getWidth();
                bubbleY = opponent.posY - h - opponent.sprite.getHeight() - headImage.getHeight();
            }
        }
        if (this.speakerName.equals("达力") || this.speakerName.equals("小明")) {
            fx = player.posX + player.heroSprite.getWidth()/2;
            fy = player.posY - player.heroSprite.getHeight() + 3;
            bubbleX = player.posX - (w >> 1) + headImage.getWidth();
            bubbleY = player.posY - h - player.heroSprite.getHeight() - headImage.getHeight();

            // 气泡超出屏幕右侧时左移，超出左侧时贴边
            if (bubbleX + w + font.stringWidth("搬") > 320) {
                bubbleX -= (bubbleImage.getWidth()/2 + font.stringWidth("搬"));
            } else if (bubbleX <= 0) {
                bubbleX = 0;
            }
        }
        if (fx > 0 && dialogue != null) {
            // World positions become screen positions by adding the map scroll.
            dialogue.setPosition(bubbleX + 13 + tileMap.scrollX, bubbleY + 5 + tileMap.scrollY);
            drawTiledImage(this.bubbleImage, bubbleX + 2 + tileMap.scrollX, bubbleY + tileMap.scrollY, w - 1, h);
            drawRegion(headImage, fx + tileMap.scrollX, fy + tileMap.scrollY, 0, 0, headImage.getWidth(), headImage.getHeight());
            if (dialogue != null) {
                dialogue.visible = true;
                dialogue.update();
                dialogue.paint(graphics);
            }

        }
	}
	
	/** 将图像按3x3九宫格拉伸平铺绘制到指定区域 **/ 
	public static void drawTiledImage(final Image img, final int x, final int y, final int width, final int height) {
        // Each cell is a third of the image. The right and bottom edges are drawn at x + width and
        // y + height: with 10-pixel cells and width 45, the middle cells run from x + 10 to x + 50
        // and the right edge covers x + 45 to x + 55.
        final int w = img.getWidth()/3;
        final int h = img.getHeight()/3;

        final int cols = width/w + (width%w>0?1:0);
        final int rows = height/h + (height%h>0?1:0);

        for (int u = 1; u < cols; ++u) {
            for (int v = 0; v < rows; ++v) {
            	drawRegion(img, x + u*w, y + v*h, w, h, w, h);
            }
        }

        for (int u = 1; u < cols; ++u) {
        	drawRegion(img, x + u*w, y, w, 0, w, h);
        	drawRegion(img, x + u*w, y + height, w, h<<1, w, h);
        }

        for (int v = 1; v < rows; ++v) {
        	drawRegion(img, x, y + v*h, 0, h, w, h);
        	drawRegion(img, x + width, y + v*h, w<<1, h, w, h);
        }

        drawRegion(img, x, y, 0, 0, w, h);
        drawRegion(img, x + width, y, w<<1, 0, w, h);
        drawRegion(img, x, y + height, 0, h<<1, w, h);
        drawRegion(img, x + width, y + height, w<<1, h<<1, w, h);
	}
	
	/**
	 * 设置坐标，以乘16后的定点数保存
	 **/
	public final void setArrowTile(final int x, final int y) {
		// Tile (1, 18) gives (16, 288), the position the soft-key arrow checks look for.
		this.arrowX = x << 4;
		this.arrowY = y << 4;
	}
	
	/**
	 * 是否响应该按键
	 * <br>允许响应按键时总是响应，否则只响应53、-5、-7、-6、35
	 * @param keyCode 给出的按键
	 * @return 是否响应
	 */
	private static boolean isAcceptedKey(int keyCode) {
		return  active || keyCode == Canvas.KEY_NUM5 || keyCode == -5 || keyCode == -7 || keyCode == -6 || keyCode == Canvas.KEY_POUND;
	}

	/**
	 * 重置计时并清除当前覆盖层
	 */
	public final void endTutorial() {
        if (stage == 1) {
            // 900 / 60 is 15, the same timeout resetGame gives the later stages.
            this.timeout = 900/60;
        }
        this.tutorialScript = null;
    }
    
    // Called on every frame of the main menu's intro: counts the intro's ticks.
    public final void updateScene() {
        introTicks++;
    }

    // Main menu entry 7 (exit) before state 10: the exit screen's image.
    public final void loadQuitImage() {
        if (menuScreen.quitImage == null) {
            menuScreen.quitImage = loadImage("ui/quit");
        }
    }

    // Drawn with the guard: the 'beiju' mark while he holds the caught hero.
    public final void drawGuardEffect() {
        if (caught) {
            drawImage(beijuImage, 320 - beijuImage.getWidth() >> 1, 240 - beijuImage.getHeight() >> 1, 0);
        }
    }

    // The shop's auto-pass item (ShopScreen.autoPlay) clears the stage at once.
    public final void autoPassStage() {
        updateStage();
    }

    /**
	 * 检查当前关卡的过关条件，并加载结算图片
	 **/
	public final void updateStage() {
		// A stage passes when both counters reach their targets or the shop's auto-pass is on. The
		// win music starts, the result screen opens with variant 0, the next level is unlocked and
		// the game is saved. Stages 6, 13, 20 and 21 unlock two levels. Stages 7 and 14 have no
		// case here.
		switch (stage) {
            case 0: {
                if (((stageScores[stage] >= scoreTarget && stageCounts[stage] >= countTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    blinkTimeBar = false;
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }
                break;
            
	        case 1: {
                    if (((stageScores[stage] >= scoreTarget && stageCounts[stage] >= countTarget) || ShopScreen.autoPlay)) {
                        resultVariant = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        music = null;
                        music = new MidiPlayer("/mid/win.mid", "audio/midi");
                        music.setLoopCount(-1);
                        music.setVolume(MidiPlayer.volume);
                        if (MidiPlayer.volume > 0) {
                            music.play();
                        }
                        blinkTimeBar = false;
                        state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        this.saveGame();
                    }
                }

	            break;
	            
	        case 2: {
                    if (((stageScores[stage] >= scoreTarget && stageCounts[stage] >= countTarget) || ShopScreen.autoPlay)) {
                        resultVariant = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        music = null;
                        music = new MidiPlayer("/mid/win.mid", "audio/midi");
                        music.setLoopCount(-1);
                        music.setVolume(MidiPlayer.volume);
                        if (MidiPlayer.volume > 0) {
                            music.play();
                        }
                        blinkTimeBar = false;
                        state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        this.saveGame();
                    }
                }

	            break;
	        case 3: {
                    if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                        resultVariant = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        music = null;
                        blinkTimeBar = false;
                        music = new MidiPlayer("/mid/win.mid", "audio/midi");
                        music.setLoopCount(-1);
                        music.setVolume(MidiPlayer.volume);
                        if (MidiPlayer.volume > 0) {
                            music.play();
                        }
                        state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        this.saveGame();
                    }
                }

	            break;
	        case 4: {
                    if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                        resultVariant = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        music = null;
                        blinkTimeBar = false;
                        music = new MidiPlayer("/mid/win.mid", "audio/midi");
                        music.setLoopCount(-1);
                        music.setVolume(MidiPlayer.volume);
                        if (MidiPlayer.volume > 0) {
                            music.play();
                        }
                        state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        this.saveGame();
                    }
                }

	            break;
	        case 5: {
                    if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                        resultVariant = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        blinkTimeBar = false;
                        music = null;
                        music = new MidiPlayer("/mid/win.mid", "audio/midi");
                        music.setLoopCount(-1);
                        music.setVolume(MidiPlayer.volume);
                        if (MidiPlayer.volume > 0) {
                            music.play();
                        }
                        state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        this.saveGame();
                    }
                }

	            break;
	        case 6: {
                    if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                        resultVariant = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        blinkTimeBar = false;
                        music = null;
                        music = new MidiPlayer("/mid/win.mid", "audio/midi");
                        music.setLoopCount(-1);
                        music.setVolume(MidiPlayer.volume);
                        if (MidiPlayer.volume > 0) {
                            music.play();
                        }
                        state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        GameMenuScreen.passedLevels[stage + 2] = true;
                        this.saveGame();
                    }
                }

                break;
            case 8: {
                if (((stageScores[stage] >= scoreTarget && stageCounts[stage] >= countTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }

                break;
            case 9: {
                if (((stageScores[stage] >= scoreTarget && stageCounts[stage] >= countTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }
                break;
            case 10: {
                if (((stageScores[stage] >= scoreTarget && stageCounts[stage] >= countTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }

                break;
            case 11: {
                if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }

	            break;
        case 12:
            if (((stageCounts[stage] >= countTarget) && (stageScores[stage] >= scoreTarget))
                    || ShopScreen.autoPlay) {
                resultVariant = 0;
                if (music != null) {
                    music.stop();
                    music.close();
                }
                blinkTimeBar = false;
                music = null;
                music = new MidiPlayer("/mid/win.mid", "audio/midi");
                music.setLoopCount(-1);
                music.setVolume(MidiPlayer.volume);
                if (MidiPlayer.volume > 0) {
                    music.play();
                }
                GameMenuScreen.passedLevels[stage + 1] = true;
                state = 13;
                this.saveGame();
            }

	            break;
	        case 13: {
                if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    GameMenuScreen.passedLevels[stage + 2] = true;
                    this.saveGame();
                }
            }

	        	break;
	   
            case 15: {
                if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                        music = null;
                    }
                    blinkTimeBar = false;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }
                break;

            case 16: {
                if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }

                break;

            case 17: {
                if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {

                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }

                break;
            case 18: {
                if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }
	        	break;
                
	        case 19: {
	        	if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget) || ShopScreen.autoPlay)) {
                    resultVariant = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    blinkTimeBar = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }
                break;
	        case 20:
	            if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget))
	                    || ShopScreen.autoPlay) {
	                resultVariant = 0;
	                blinkTimeBar = false;
	                if (music != null) {
	                    music.stop();
	                    music.close();
	                }
	                music = null;
	                music = new MidiPlayer("/mid/win.mid", "audio/midi");
	                music.setLoopCount(-1);
	                music.setVolume(MidiPlayer.volume);
	                if (MidiPlayer.volume > 0) {
	                    music.play();
	                }
	                state = 13;
	                GameMenuScreen.passedLevels[stage + 1] = true;
	                GameMenuScreen.passedLevels[stage + 2] = true;
	                this.saveGame();
	            }
	            break;
	        case 21:
	            if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget))
	                    || ShopScreen.autoPlay) {
	                resultVariant = 0;
	                if (music != null) {
	                    music.stop();
	                    music.close();
	                }
	                blinkTimeBar = false;
	                music = null;
	                music = new MidiPlayer("/mid/win.mid", "audio/midi");
	                music.setLoopCount(-1);
	                music.setVolume(MidiPlayer.volume);
	                if (MidiPlayer.volume > 0) {
	                    music.play();
	                }
	                state = 13;
	                GameMenuScreen.passedLevels[stage + 1] = true;
	                GameMenuScreen.passedLevels[stage + 2] = true;
	                this.saveGame();
	            }
	            break;
	        case 22:
	            // Stage 22 only saves. It changes no state, music or resultVariant.
	            this.saveGame();
	            break;
        case 23:
            if (((stageCounts[stage] >= countTarget && stageScores[stage] >= scoreTarget))
                    || ShopScreen.autoPlay) {
                // Stage 23 uses resultVariant 4 and replaces the dialogue with its closing text. It
                // unlocks no further stage.
                resultVariant = 4;
                if (music != null) {
                    music.stop();
                    music.close();
                }
                blinkTimeBar = false;
                music = null;
                music = new MidiPlayer("/mid/win.mid", "audio/midi");
                music.setLoopCount(-1);
                music.setVolume(MidiPlayer.volume);
                if (MidiPlayer.volume > 0) {
                    music.play();
                }

                // The closing line sits at the bottom, three lines above the edge.
                dialogue = null;
                dialogue = new Dialogue(false);
                dialogue.setPosition(20, 240 - 3 * fontHeight - 2);
                dialogue.setText("　“看来我果然不是个合格的老板，还是退休多陪陪家人吧。”无辜的老板终于放弃。",
                        280, 240, charWidth, fontHeight);
                dialogue.visible = true;
                state = 13;
                this.saveGame();
            }
            break;
        default:
            break;
        }
		// The result images are loaded here as well, since this can switch to state 13 outside
		// run()'s own loading.
		if (this.overImages[5] == null) {
			this.overImages[5] = loadImage("ui/over_5");
		}
		// resultVariant is reset to 0 only on a pass. Otherwise its previous value picks the image.
		// States 0 and 4 share over_4.
		if (this.resultVariant == 0) {
			if (this.overImages[4] == null) {
				this.overImages[4] = loadImage("ui/over_4");
			}	
        } else if (this.resultVariant == 1) {
            if (this.overImages[3] == null) {
                this.overImages[3] = loadImage("ui/over_3");
            }  
        } else if (this.resultVariant == 2) {
            if (this.overImages[1] == null) {
                this.overImages[1] = loadImage("ui/over_1");
            }  
        } else if (this.resultVariant == 3) {
            if (this.overImages[2] == null) {
                this.overImages[2] = loadImage("ui/over_2");
            }  
        } else if (this.resultVariant == 4) {
            if (this.overImages[4] == null) {
                this.overImages[4] = loadImage("ui/over_4");
            }  
        }
    }

    public final void setPendingAction(int action) {
        this.pendingAction = action;
    }

    /**
     * A positive argument starts the matching row blinking; 0 or less stops it.
     */
    public final void setHudBlinks(int scoreBlink, int timeBarBlink, int countBlink) {
        this.blinkScoreRow = scoreBlink > 0;
        this.blinkTimeBar = timeBarBlink > 0;
        this.blinkCountRow = countBlink > 0;
    }

    public final void showStoryDialog(String text) {
        // targetState remembers the current state so the dialog can return to it. The
        // story dialog uses screen 17 and the info dialog screen 19.
        targetState = state;
        // '|' splits the text into lines, and 270 is the width limit passed to splitText.
        this.bubbleLines = splitText(text, '|', 270);
        this.textLineChars = maxStringLength(this.bubbleLines);
        state = 17;
    }

    /**
     * Same as showStoryDialog, but it opens the info box (state 19), which only OK closes.
     */
    private void showInfoDialog(String text) {
        targetState = state;
        this.bubbleLines = splitText(text, '|', 270);
        this.textLineChars = maxStringLength(this.bubbleLines);
        state = 19;
    }

    /**
     * After the first outer pass, lengths[0] already holds the largest value, which is returned.
     * For example, [3, 7, 5] becomes [7, 3, 5] on that pass and 7 is returned.
     */
    private static int maxStringLength(String[] strings) {
        int[] lengths = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            lengths[i] = strings[i].length();
        }
        for (int i = 0; i < lengths.length; i++) {
            for (int j = 1; j < lengths.length; j++) {
                if (lengths[i] < lengths[j]) {
                    int temp = lengths[i];
                    lengths[i] = lengths[j];
                    lengths[j] = temp;
                }
            }
        }
        return lengths[0];
    }

    /**
     * A one-line dialog uses a fixed 30-pixel box at y 100, and longer ones get a box centred on
     * the line count. The box is the longest line's character count times one glyph, plus 10
     * pixels, wide.
     */
    private void drawDialog() {
        if (this.bubbleLines != null) {
            if (this.bubbleLines.length == 1) {
                drawTiledImage(this.bubbleImage, (320 - this.textLineChars * font.stringWidth("\u642c") >> 1) - 10, 100, this.textLineChars * font.stringWidth("\u642c") + 10, 30);
            } else {
                drawTiledImage(this.bubbleImage, (320 - this.textLineChars * font.stringWidth("\u642c") >> 1) - 10, (240 - this.bubbleLines.length * fontHeight >> 1) - 5, this.textLineChars * font.stringWidth("\u642c") + 10, this.bubbleLines.length * fontHeight);
            }
            for (int i = 0; i < this.bubbleLines.length; i++) {
                graphics.setColor(15644928);
                // With HCENTER, x = 160 centres each line horizontally.
                // The y start matches the box top above plus 5.
                drawString(this.bubbleLines[i], 160, (240 - this.bubbleLines.length * fontHeight >> 1) + i * fontHeight, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    private void drawTransition(int offsetX, int offsetY) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        for (int col = 0; col < 20; col++) {
            for (int row = 0; row < 15; row++) {
                // 20 × 15 cells of 16 px cover the 320 × 240 screen. A higher transitionTicks
                // shrinks each black square, leaving wider gaps between them.
                graphics.fillRect(col << 4, row << 4, 16 - this.transitionTicks, 16 - this.transitionTicks);
            }
        }
    }

    // Draws the number digit by digit, from the last digit to the first.
    public static void drawNumber(Graphics g, int num, int x, int y, Sprite s) {
        // Counts digits using growing powers of ten. For 305 there are 3 digits: 5 is drawn at x +
        // 2 cells, then 0 at x + 1 cell and 3 at x.
        int pow = 1;
        int digitCount = 1;
        while (true) {
            pow *= 10;
            if (num < pow) {
                break;
            } else {
                digitCount++;
            }
        }
        int digitIndex = num % 10;
        s.frame = digitIndex;
        s.setPosition(x + (digitCount - 1) * s.cellWidth, y);
        s.draw(g);
        int divisor = 10;
        for (int j = 1; j < digitCount; j++) {
            divisor *= 10;
            digitIndex = num % divisor / (divisor / 10);
            s.frame = digitIndex;
            s.setPosition(x + (digitCount - (j + 1)) * s.cellWidth, y);
            s.draw(g);
        }
    }

    public final void setSpawnInterval(int intervalSeconds) {
        this.spawnInterval = intervalSeconds;
    }

    public final void setScoreTarget(int scoreTarget) {
        this.scoreTarget = scoreTarget;
    }

    /**
     * A positive style switches actors 1 and 2 to mode 2, so both must exist.
     */
    public final void setLimit(int option, int style) {
        this.limit = option;
        if (style > 0) {
            Actor actor = (Actor) this.actors.elementAt(1);
            actor.mode = 2;
            Actor secondActor = (Actor) this.actors.elementAt(2);
            secondActor.mode = 2;
        }
    }

    /**
     * Removes from the end down to index 1, so the remaining indices stay valid while removing.
     */
    private void clearActorsButHero() {
        for (int i = this.actors.size() - 1; i >= 1; i--) {
            this.actors.removeElementAt(i);
        }
    }

    /**
     * Sets up the current stage from scratch: music, shop, pause menu, HUD flags, timers, map and
     * tile constants, actors, stage-22 slots and scripts. It ends in transition state 15, with
     * targetState 16 for tutorial stages and 22 for the others, and starts the stage music unless
     * the canvas is hidden.
     */
    private void resetGame() {
        Actor.pairSeatA = -1;
        Actor.pairSeatB = -1;
        this.curtainTop = 0;
        // The old track is released first. A new one is created near the end, chosen by stage
        // type.
        if (this.music != null) {
            this.music.stop();
            this.music.close();
            this.music = null;
        }
        if (this.shopScreen == null) {
            this.shopScreen = new ShopScreen(320, 240);
            this.shopScreen.load();
        }
        this.shopScreen.reset();
        try {
            System.out.println("数据重置……");
            penaltyJumpLeft = 0;
            penaltyJump = 0;
            this.menuVisibleRows = 3;
            // Stages 7, 14 and 22 get one extra menu entry in second place. Config.paid adds
            // another entry in both lists, so the index of each action depends on stage and
            // config.
            if (stage != 7 && stage != 14 && stage != 22) {
                if (Config.paid) {
                    this.pauseMenuItems = new String[]{"继续游戏", "过关条件", "王牌道具", "游戏设置", "游戏帮助", "关卡选择", "回主菜单"};
                } else {
                    this.pauseMenuItems = new String[]{"继续游戏", "过关条件", "游戏设置", "游戏帮助", "关卡选择", "回主菜单"};
                }
            } else if (Config.paid) {
                this.pauseMenuItems = new String[]{"继续游戏", "结束本关", "过关条件", "王牌道具", "游戏设置", "游戏帮助", "关卡选择", "回主菜单"};
            } else {
                this.pauseMenuItems = new String[]{"继续游戏", "结束本关", "过关条件", "游戏设置", "游戏帮助", "关卡选择", "回主菜单"};
            }
            activeBeforePause = true;
            this.peelPlaced = false;
            // Every seat is marked -1 and the seat counter starts again at 0.
            for (int i = 0; i < Actor.seatsTaken.length; i++) {
                Actor.seatsTaken[i] = -1;
            }
            Actor.seatSlot = 0;
            Actor.pickCount = 0;
            this.caughtEndsGame = false;
            this.bannerTimer = 0;
            this.caughtShakeTicks = 0;
            this.chiliUsesLeft = 10;
            this.idleTicks = 0;
            this.mustardUsesLeft = 10;
            this.condimentsHeld = 0;
            this.peelBlocked = 10;
            touchX = 0;
            touchY = 0;
            bonusStep = 0;
            this.resultChoice = 0;
            for (int i = 0; i < this.gridCells.length; i++) {
                this.gridCells[i][0] = 0;
                this.gridCells[i][1] = 0;
                this.gridCells[i][2] = 0;
            }
            this.dialogue = null;
            this.blinkGuard = false;
            this.blinkCountRow = false;
            this.blinkScoreRow = false;
            this.blinkTimeBar = false;
            this.penaltyFlashing = false;
            this.clockJumping = false;
            this.pendingAction = 0;
            this.penaltyFlashTicks = 0;
            this.tutorialStep = -1;
            this.arrowX = -1;
            stateBeforePause = 0;
            this.lives = 10;
            this.guardBlinkTicks = 0;
            caught = false;
            dialogState = -1;
            this.limit = 30;
            for (int i = 0; i < this.stageCounts.length; i++) {
                this.stageCounts[i] = 0;
            }
            this.quitConfirm = false;
            this.transitionTicks = 0;
            gameTimer = 0;
            peelsPicked = 0;
            switch (stage) {
                case 0:
                    penaltyJumpLeft = penaltyJump = getTimeLimit() / 10;
                    break;
                case 1:
                    penaltyJumpLeft = penaltyJump = getTimeLimit() / 10;
                    break;
                case 8:
                    this.caughtEndsGame = true;
                    break;
                case 9:
                    this.caughtEndsGame = true;
                    break;
                case 10:
                    this.caughtEndsGame = true;
                    break;
                case 11:
                    this.caughtEndsGame = true;
                    break;
                case 12:
                    this.caughtEndsGame = true;
                    break;
                case 13:
                    this.caughtEndsGame = true;
                    break;
                case 15:
                    this.caughtEndsGame = true;
                    break;
                case 20:
                    this.caughtEndsGame = true;
                    break;
                case 21:
                    this.caughtEndsGame = true;
                    break;
                case 23:
                    this.caughtEndsGame = true;
                    break;
                default:
                    break;
            }
            // This runs for every stage, so any guest counts set in the switch are replaced here.
            // Only caughtEndsGame keeps a per-stage value from the switch.
            penaltyJumpLeft = penaltyJump = getTimeLimit() / 10;
            this.peelX = -1;
            this.minuteCount = 0;
            this.blinkTimeBar = false;
            Actor.pickCount = 0;
            for (int i = 0; i < this.stageScores.length; i++) {
                this.stageScores[i] = 0;
            }
            if (this.menuScreen.guanFont != null) {
                this.menuScreen.browIdItems = splitText(this.menuScreen.browIds[selectedLevel], ',', 999999999);
                this.menuScreen.scoreItems = splitText(
                        this.menuScreen.scoreRows[selectedLevel], ',', this.menuScreen.panelWidth - 10, this.menuScreen.guanFont);
                // The height counts wrapped lines, full rows of items (integer division
                // drops a partial row) and 6 extra lines. Example: 4 + 10/5 + 6 = 12 lines at
                // lineHeight 14 gives 168.
                this.menuScreen.dialogHeight = (this.menuScreen.scoreItems.length
                        + this.menuScreen.browIdItems.length / this.menuScreen.itemsPerRow + 6) * this.menuScreen.guanFont.lineHeight;
            }
            // Stages 0–7, 8–15 and 16 and up each pick their own grid size and map image (1, 2 or
            // 3). This branch leaves Actor.counterTileX and Actor.counterTileY at whatever they held before.
            if (stage >= 0 && stage < 8) {
                Actor.deskTileX = 15;
                Actor.deskTileY = 14;
                Actor.exitTileX = 9;
                Actor.exitTileY = 18;
                Actor.startTileX = 8;
                Actor.startTileY = 7;
                respawnTileX = 10;
                respawnTileY = 11;
                // tileMap is cleared first and must be reassigned by loadMap, because the next
                // line dereferences it. The same holds in the two branches below.
                tileMap = null;
                loadMap(1, 0, null);
                tileMap.collectSeats();
                tileMap.scrollX = 0;
                tileMap.scrollY = 0;
                tileMap.setScroll(0, 0);
            } else if (stage >= 8 && stage < 16) {
                Actor.deskTileX = 16;
                Actor.deskTileY = 16;
                Actor.exitTileX = 9;
                Actor.exitTileY = 20;
                Actor.counterTileX = 16;
                Actor.counterTileY = 9;
                Actor.startTileX = 8;
                Actor.startTileY = 8;
                respawnTileX = 11;
                respawnTileY = 11;
                tileMap = null;
                loadMap(2, 0, null);
                tileMap.collectSeats();
                tileMap.scrollX = 0;
                tileMap.scrollY = 0;
                tileMap.setScroll(0, 0);
            } else if (stage >= 16) {
                Actor.deskTileX = 17;
                Actor.deskTileY = 12;
                Actor.exitTileX = 9;
                Actor.exitTileY = 18;
                Actor.counterTileX = 16;
                Actor.counterTileY = 9;
                Actor.startTileX = 6;
                Actor.startTileY = 8;
                respawnTileX = 9;
                respawnTileY = 12;
                tileMap = null;
                loadMap(3, 0, null);
                tileMap.scrollX = 0;
                tileMap.scrollY = 0;
                tileMap.collectSeats();
                tileMap.setScroll(0, 0);
            }
            if (stage == 0) {
                // Stage 0 starts with the hero at tile (7, 10) facing heading 2 and an actor of
                // kind 9 at tile (5, 10). Other stages add the hero only when the list is empty.
                Actor actor = new Actor(0, 1);
                actor.placeAtTile(7, 10);
                actor.setHeading(2);
                this.actors.addElement(actor);
                Actor guest = new Actor(9, 0);
                guest.snapToTile(5, 10);
                guest.sprite.action = 7;
                this.actors.addElement(guest);
            } else if (this.actors.size() <= 0) {
                Actor actor = new Actor(0, 1);
                actor.placeAtTile(7, 10);
                actor.setHeading(5);
                this.actors.addElement(actor);
            }
            // Stages from 3 on, but 7 and 22, add a guard patrolling his restaurant's spots
            // (routeType 0), placed on the first of them. leaderIndex goes back to 0, so the
            // first guard of the new list leads.
            this.leaderIndex = 0;
            if (stage >= 3 && stage != 7 && stage != 22) {
                // The guard starts at tile (2, 7) in the first map group and at (2, 8) in the
                // others.
                Actor guard = new Actor(10, 0);
                guard.routeType = 0;
                guard.initRoute();
                guard.placeAtTile(2, stage < 8 ? 7 : 8);
                this.actors.addElement(guard);
            }
            tileMap.scrollX = 0;
            tileMap.scrollY = 0;
            setSpawning(0, 0);
            for (int i = 0; i < this.itemsHeld.length; i++) {
                this.itemsHeld[i] = 0;
            }
            this.itemsHeld[1] = 1;
            scrollItems(0);
            this.spawnedCount = 0;
            this.minuteCount = 0;
            this.menuCursor = 0;
            this.firstVisibleLine = 0;
            this.speechLines = null;
            this.speakerName = null;
            this.starSlotAnim = null;
            this.zeroSlotAnim = null;
            this.hashSlotAnim = null;
            if (stage == 22) {
                // Stage 22 builds a half-transparent copy of the item sprite for waiting slots and
                // one bubble animation per slot.
                GameMenuScreen.brewSpriteAlt = makeSemiTransparent(127, GameMenuScreen.brewSprite,
                        0, 0, GameMenuScreen.brewSprite.getWidth(),
                        GameMenuScreen.brewSprite.getHeight());
                if (this.bubbleSheet == null) {
                    this.bubbleSheet = loadImage("ui/paopao");
                }
                if (this.starSlotAnim == null) {
                    this.starSlotAnim = new Animation(this.bubbleSheet, 24);
                }
                if (this.zeroSlotAnim == null) {
                    this.zeroSlotAnim = new Animation(this.bubbleSheet, 24);
                }
                if (this.hashSlotAnim == null) {
                    this.hashSlotAnim = new Animation(this.bubbleSheet, 24);
                }
                // Initial slot items use the same filter as the refills, but the three slots fall
                // back to 8, 10 and 12.
                this.starSlotItem = randomInt(14, 1);
                if ((this.starSlotItem > 1 && this.starSlotItem < 6) || this.starSlotItem == 14 || this.starSlotItem == 7) {
                    this.starSlotItem = 8;
                }
                this.zeroSlotItem = randomInt(14, 1);
                if ((this.zeroSlotItem > 1 && this.zeroSlotItem < 6) || this.zeroSlotItem == 14 || this.zeroSlotItem == 7) {
                    this.zeroSlotItem = 10;
                }
                this.hashSlotItem = randomInt(14, 1);
                if ((this.hashSlotItem > 1 && this.hashSlotItem < 6) || this.hashSlotItem == 14 || this.hashSlotItem == 7) {
                    this.hashSlotItem = 12;
                }
            }
            if (this.targetScript != null) {
                this.targetScript.waitFrames = 0;
                // targetScript is typed stage + 101, so 105 for stage 4. An existing script is
                // reused rather than rebuilt.
                this.targetScript.setType(stage + 1 + 100);
            } else {
                this.targetScript = new Overlay(this);
                this.targetScript.waitFrames = 0;
                this.targetScript.setType(stage + 1 + 100);
            }
            if (stage < 3) {
                dialogState = -2;
                this.tutorialScript = null;
                this.tutorialScript = new Overlay(this);
                // Tutorial scripts are typed stage + 1 and spawn scripts stage + 3.
                this.tutorialScript.setType(stage + 1);
                this.dialogue = new Dialogue(false);
                this.spawnScript = new Overlay(this);
                this.spawnScript.setType(1 + stage + 2);
                if (stage == 2) {
                    // Stage 2 alone sets the large timeout value and a limit of 1. Other
                    // stages below 3 keep the values set above.
                    this.timeout = 878787878;
                    this.limit = 1;
                }
                this.canAttack = false;
                if (stage < 16) {
                    for (int i = 0; i < this.actors.size(); i++) {
                        Actor actor = (Actor) this.actors.elementAt(i);
                        // Every actor is moved 48 pixels, three tiles, to the right.
                        actor.posX += 48;
                    }
                }
                // Both branches go to screen 15 but leave different targetState values (16
                // here, 22 below).
                targetState = 16;
                state = 15;
            } else {
                // Stage 22 gets no spawn script, because run() makes its orders itself.
                this.spawnScript = null;
                if (stage != 22) {
                    this.spawnScript = new Overlay(this);
                    this.spawnScript.setType(1 + stage + 2);
                }
                this.spawnMode = 1;
                this.spawnInterval = 11;
                this.maxCustomers = 8;
                this.deskWait = 5;
                this.limit = 30;
                this.customersActive = 1;
                dialogState = -1;
                if (this.tutorialScript != null) {
                    this.tutorialScript = null;
                }
                if (this.dialogue != null) {
                    this.dialogue = null;
                }
                this.timeout = 15;
                Actor.waitCounter = 0;
                Actor.kitchenStage = 0;
                if (stage == 3) {
                    this.blinkGuard = true;
                    this.levelDescription = "关卡说明|小心别被保安叔叔发现了，不然整人的时间就会变少啦！";
                } else if (stage == 14) {
                    this.levelDescription = "关卡说明|这一次来吃饭的都是保安，在游戏时间结束前，抓住机会恶整这些保安吧！不过要小心巡逻的保安，被他发现了还是要罚站";
                } else if (stage == 7) {
                    this.levelDescription = "关卡说明|这里没有保安，每恶搞一个人就可以延长一点时间，在游戏时间结束前请尽情的恶搞吧！";
                } else if (stage == 22) {
                    this.levelDescription = "关卡说明|最大的考验来啦！道具不再需要收集，左下角道具栏里的道具按*键、0键、#键就能快速使用，用掉一个就刷新一个。当有10个顾客没有被恶搞到心情值降到0就离开餐厅，游戏就会结束。";
                }
                clockRunning = true;
                this.canAttack = true;
                active = true;
                if (stage < 16) {
                    Actor actor = (Actor) this.actors.elementAt(0);
                    actor.posX += 48;
                }
                targetState = 22;
                state = 15;
            }
            if (stage != 7 && stage != 14 && stage != 22) {
                // Special stages 7, 14 and 22 use achieve.mid and the rest use game.mid.
                this.music = new MidiPlayer("/mid/game.mid", "audio/midi");
                this.music.setLoopCount(-1);
                GameMenuScreen.currentMusic = "/mid/game.mid";
            } else {
                this.music = new MidiPlayer("/mid/achieve.mid", "audio/midi");
                this.music.setLoopCount(-1);
                GameMenuScreen.currentMusic = "/mid/achieve.mid";
            }
            if (!this.hidden) {
                // savedVolume, stored when a loading or result step muted the music, is restored
                // before playing.
                if (this.savedVolume != 0) {
                    MidiPlayer.volume = this.savedVolume;
                }
                if (MidiPlayer.volume > 0 && !MidiPlayer.pause && this.music != null) {
                    this.watchdogTicks = 13;
                    this.music.setVolume(MidiPlayer.volume);
                    this.music.play();
                }
            }
            System.out.println(new StringBuffer("---------").append(MidiPlayer.pause).toString());
        } catch (Exception e) {
            // Record the failure and try the reset again.
            String previous = this.debugText;
            this.debugText = new StringBuffer(String.valueOf(previous)).append(" add ===").toString();
            resetGame();
        }
    }

	// Scales every colour channel by blendFactor / 255 and makes the pixels
	// opaque; on failure the source image is returned unchanged.
	private static Image tintImage(Image srcImage, int baseColor,
			int blendFactor) {
		int w = srcImage.getWidth();
		int h = srcImage.getHeight();
		Image tintedImage = srcImage;
		int[] rgb = null;
		try {
			rgb = new int[w * h];
			srcImage.getRGB(rgb, 0, w, 0, 0, w, h);
			int a, argb = 0, rgba;
			for (int i = 0; i < rgb.length; i++) {
				rgba = rgb[i];
				a = 0xFF << 24;
				// Example: blendFactor 128 turns a channel of 200 into 200 * 128 / 255 = 100. An
				// Error, such as running out of memory, is swallowed and the source image is
				// returned.
				argb = blendFactor * ((rgba >> 16) & 0xff) / 0xff;
				argb = 0 + (argb << 16);
				argb += blendFactor * ((rgba >> 8) & 0xff) / 0xff << 8;
				argb += blendFactor * (rgba & 0xff) / 0xff;
				rgb[i] = a + argb;
			}
			tintedImage = Image.createRGBImage(rgb, w, h, true);
		} catch (Error e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tintedImage;
	}

	// Copies every non-transparent pixel at half opacity; fully transparent
	// pixels stay transparent.
	private static Image makeSemiTransparent(int srcColor, Image srcImage,
			int n, int targetcolor, int w, int h) {
		int[] rgb = new int[w * h];
		int[] fadedRgb = new int[w * h];
		try {
			srcImage.getRGB(rgb, 0, w, 0, 0, w, h);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < rgb.length; i++) {
			// Example: an opaque pixel 0xFF336699 becomes 0x7F336699. w and h give the region read
			// from the top-left corner.
			if (rgb[i] >>> 24 != 0) {
				fadedRgb[i] = (127 << 24) | (rgb[i] & 0xffffff);
			}
		}

		return Image.createRGBImage(fadedRgb, w, h, true);
	}

	/**
	 * Record layout: 24 high scores as ints, one boolean per passedLevels entry, 13 tip bytes, the
	 * sound flag, one int per ShopScreen.itemCounts entry, then the coin count. With 24 levels and
	 * 6 item counts that is 96 + 24 + 13 + 1 + 24 + 4 = 162 bytes.
	 */
	public final void saveGame() {

		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bs);
			// The best score is updated before writing, so the saved table includes the current
			// run.
			if (stageScores[stage] > highScores[stage]) {
				highScores[stage] = stageScores[stage];
			}
			for (int i = 0; i < highScores.length; i++) {
				ds.writeInt(highScores[i]);
			}
			for (int i = 0; i < menuScreen.passedLevels.length; i++) {
				ds.writeBoolean(menuScreen.passedLevels[i]);
			}

			ds.writeByte(chiliTipShown);
			ds.writeByte(mustardTipShown);
			ds.writeByte(pepperTipShown);
			ds.writeByte(tissueTipShown);
			ds.writeByte(thumbtackTipShown);
			ds.writeByte(peelTipShown);
			ds.writeByte(glueTipShown);
			ds.writeByte(soapTipShown);
			ds.writeByte(bugTipShown);
			ds.writeByte(powerTipShown);
			ds.writeByte(tapeTipShown);
			ds.writeByte(inkTipShown);
			ds.writeByte(dogFoodTipShown);

			ds.writeBoolean(Config.soundOn);

			for (int i = 0; i < ShopScreen.itemCounts.length; i++) {
				ds.writeInt(ShopScreen.itemCounts[i]);
			}
			ds.writeInt(ShopScreen.coins);

			RecordStore rs;
			rs = RecordStore.openRecordStore("restaurant", true);
			byte[] data = bs.toByteArray();

			// Record ids in a record store start at 1, so setRecord(1) overwrites the record added
			// by the first save.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {

				rs.addRecord(data, 0, data.length);
			}

			rs.closeRecordStore();

			bs.close();
			ds.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer("e===..").append(e.getMessage())
					.toString());
		}
	}

	/**
	 * Reads the layout written by saveGame with fixed sizes of 24 levels and 6 item counts, so
	 * those lengths must match on both sides. On any failure the message is printed, and fields
	 * read so far keep their new values.
	 */
	private void loadGame() {
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore("restaurant", true);

			if (rs.getNumRecords() > 0) {

				byte[] recData = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(recData);

				DataInputStream dis = new DataInputStream(bais);
				highScores = new int[24];
				for (int i = 0; i < highScores.length; i++) {
					highScores[i] = dis.readInt();
				}
				menuScreen.passedLevels = new boolean[24];
				for (int i = 0; i < menuScreen.passedLevels.length; i++) {
					menuScreen.passedLevels[i] = dis.readBoolean();
				}

				chiliTipShown = dis.readByte();
				mustardTipShown = dis.readByte();
				pepperTipShown = dis.readByte();
				tissueTipShown = dis.readByte();
				thumbtackTipShown = dis.readByte();
				peelTipShown = dis.readByte();
				glueTipShown = dis.readByte();
				soapTipShown = dis.readByte();
				bugTipShown = dis.readByte();
				powerTipShown = dis.readByte();
				tapeTipShown = dis.readByte();
				inkTipShown = dis.readByte();
				dogFoodTipShown = dis.readByte();

				Config.soundOn = dis.readBoolean();

				ShopScreen.itemCounts = new int[6];
				for (int i = 0; i < ShopScreen.itemCounts.length; i++) {
					ShopScreen.itemCounts[i] = dis.readInt();
				}
				ShopScreen.coins = dis.readInt();
				dis.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("读取出错..");
		}
	}

	/**
	 * Resets the in-memory progress, leaving only level 0 unlocked, and deletes the whole store.
	 * It returns true on every path.
	 */
	public final boolean clearSave() {
		try {
			for (int i = 0; i < highScores.length; i++) {
				highScores[i] = 0;
			}

			for (int i = 0; i < menuScreen.passedLevels.length; i++) {
				menuScreen.passedLevels[i] = false;
			}
			menuScreen.passedLevels[0] = true;
			RecordStore.deleteRecordStore("restaurant");
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	/**
	 * Drops references to play and map images so they can be collected. The lazy loaders recreate
	 * them, which is why the loading steps check for null. tileMap is dropped too, so a map must
	 * be loaded again before play is drawn.
	 */
	private void releaseImages() {

		if (barImages != null) {
			for (int i = 0; i < barImages.length; i++)
				barImages[i] = null;
			barImages = null;
		}

		if (bubbleImage != null)
			bubbleImage = null;
		if (headImage != null)
			headImage = null;
		if (sayImage2 != null)
			sayImage2 = null;
		if (arrowImage != null)
			arrowImage = null;
		if (boyImage != null)
			boyImage = null;
		if (girlImage != null)
			girlImage = null;
		if (guardImage != null)
			guardImage = null;
		if (babaImage != null)
			babaImage = null;
		if (heroImage != null)
			heroImage = null;
		if (expressionBubbleImage != null)
			expressionBubbleImage = null;

		if (qipaoImage != null)
			qipaoImage = null;

		if (expressionImage != null)
			expressionImage = null;

		if (translucentImage != null)
			translucentImage = null;
		if (menuScreen.expressionImage != null)
			menuScreen.expressionImage = null;
		if (menuScreen.bubbleImage != null)
			menuScreen.bubbleImage = null;

		if (expressionBubbleImage != null) {
			expressionBubbleImage = null;
		}
		if (expressionImage != null) {
			expressionImage = null;
		}
		if (qipaoImage != null) {
			qipaoImage = null;
		}
		if (menuScreen.mapImages[0] != null)
			menuScreen.mapImages[0] = null;
		if (menuScreen.mapImages[1] != null)
			menuScreen.mapImages[1] = null;
		if (menuScreen.mapImages[2] != null)
			menuScreen.mapImages[2] = null;

		if (heartImage != null)
			heartImage = null;
		if (beijuImage != null)
			beijuImage = null;
		if (canjuImage != null)
			canjuImage = null;
		// tileMap is static, so this clears it for every instance.
		if (tileMap != null)
			tileMap = null;
		if (smallTextImage != null)
			smallTextImage = null;
		if (batterNumImage != null)
			batterNumImage = null;
		if (batterImage != null)
			batterImage = null;
		if (baseImage != null)
			baseImage = null;
		if (diNumSprite != null)
			diNumSprite = null;
		if (diNumImage != null)
			diNumImage = null;
		if (softKeyImage != null)
			softKeyImage = null;

		if (overlayImages != null) {
			for (int i = 0; i < overlayImages.length; i++)
				overlayImages[i] = null;
		}
		overlayImages = null;

		if (digitSprite != null)
			digitSprite = null;

		aboveTargetDigitSprite = null;

		livesDigitSprite = null;

		targetDigitSprite = null;

		if (menuScreen.ballImage != null)
			menuScreen.ballImage = null;
	}

	/**
	 * Stage length in frames: with 12 segments at 50 ms, 12 * 60 * 1000 / 20 = 36000.
	 */
	public final int getTimeLimit() {
		return barSegments * 60 * 1000 / (1000 / frameDelayMs);
	}

	/**
	 * Returns 1000 / frameDelayMs, which is 20 at 50 ms.
	 */
	public static int getFrameDelay() {
		return 1000 / frameDelayMs;
	}

	/**
	 * 0 while buttonImage is not loaded, which leaves the soft-key zones in pointerPressed empty.
	 */
	private int getButtonHalfWidth() {
		int halfWidth = 0;
		if (buttonImage != null) {
			halfWidth = buttonImage.getWidth() >> 1;
		}
		return halfWidth;
	}

	private int getButtonHeight() {
		int height = 0;
		if (buttonImage != null) {
			height = buttonImage.getHeight();
		}
		return height;
	}

	/**
	 * softKeyImage is treated as a strip of six equal frames. For example, a width of 300 gives
	 * frames 50 pixels wide.
	 */
	private int getButton1FrameWidth() {
		int frameWidth = 0;
		if (softKeyImage != null) {
			frameWidth = softKeyImage.getWidth() / 6;
		}
		return frameWidth;
	}

	private int getButton1Height() {
		int height = 0;
		if (softKeyImage != null) {
			height = softKeyImage.getHeight();
		}
		return height;
	}}
