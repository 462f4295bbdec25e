import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    Session session;
    private Image addImage = null;
    public Popup popup = null;
    public static GameCanvas instance;
    private String debugText = null;
    private int fadeAlpha = 0;
    private Image translucentImage;
    private boolean leftKeyHeld;
    public static int score;
    public static int coins;
    private boolean tipShown;
    public byte mode;
    private byte subMode = 0;
    static byte keyDirX = 0;
    static byte keyDirY = 0;
    static byte alertLevel = 0;
    static byte keyFlag = 0;
    static byte keyRepeat = 0;
    static byte keyFire = 0;
    static byte blinkTimer = 0;
    static byte actionKey = 0;
    static byte actionCount = 0;
    static byte actionDelay = 0;
    static byte pointerMode = 0;
    static byte dirZ = 0;
    static byte lastAction = 0;
    public Image smallTextImage = null;
    private Image showtimeImage = null;
    private Image batterImage = null;
    private Image batterNumImage = null;
    public static int buttonWidth = 0;
    private int fadeLevel = 100;
    public int buttonHeight = 0;
    public int cursorY2 = 0;
    private Image baseImage = null;
    private Image diNumImage = null;
    private Sprite diNumSprite = null;
    private byte bannerState = 0;
    private byte bannerTimer = 0;
    private int leftKey = -1;
    private int rightKey = -1;
    private int downKey = -1;
    private int animTicks;
    private Animation firstAnimation;
    private Animation secondAnimation;
    private Animation thirdAnimation;
    private Image bubbleSheet;
    private boolean leftUsed = false;
    private boolean rightUsed = false;
    private boolean downUsed = false;
    private int dragDx = 0;
    private int dragDy = 0;
    private int downTimer = 0;
    public int[] bestScores = new int[24];
    public int barSegments = 12;
    public static int gameTimer = 0;
    public static boolean soundOn = false;
    public static int guestsServed = 0;
    public static int guestsNeeded = 0;
    public static int guestsLeft = 0;
    public static int levelResult = 0;
    public static int lives = 3;
    private static int iconWidth;
    private static int iconHeight;
    private int actionIndex;
    public int coinCount;
    public int cursorSpeed = 10;
    public int cursorStep = 10;
    private int energy = 10;
    private int busy;
    private int lastX;
    private static Random random = new Random();
    private static boolean musicEnabled = true;
    public static int frameDelayMs = 50;
    public static Graphics graphics = null;
    public static int stage = 0;
    public static int maxUnlocked = 0;
    public int cursorX;
    public int cursorY;
    public static int state = 0;
    public static int cellHeight;
    private static int lastStep = 0;
    public static int sceneId = 0;
    private static int stepSpeed = 0;
    public static Font font;
    /**
     * The static initializer assigns font inside this expression, so font must be declared before
     * fontHeight and charWidth must come after it. Reordering these three lines would leave font
     * null when charWidth is computed. Font.getFont(0, 0, 8) asks for the system face, plain
     * style, small size.
     */
    public static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    /**
     * Text layout treats every character as this wide. Measuring one wide glyph gives a
     * per-character width that is multiplied by string length instead of measuring each string.
     */
    public static int charWidth = font.stringWidth("\u56fd");
    public static boolean active = true;
    private static boolean firstRun = true;
    private int bonusTimer;
    private int dialogPhase;
    private int menuCursor;
    private int firstVisibleLine;
    private int menuOffset = 0;
    private boolean quitConfirm;
    private static int lastKey;
    public static int lastKeyCode;
    private static int pendingKey = 0;
    public static int dialogState = 0;
    public static int comboCount = 0;
    public int[] bestValues = new int[24];
    public int[] savedValues = new int[24];
    public int primaryBonus = 0;
    public int scrollY = 0;
    private boolean paused = false;
    private Image[] numberImages;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int textWidth;
    private int animState = 0;
    private Image[] splashImages = new Image[2];
    private Image[] overImages;
    private int blockSize;
    private int accentLevel = 0;
    private int accentPhase = 0;
    private int endFlag = 0;
    public int bonusState = 0;
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean firePressed;
    private boolean menuPressed;
    private int hitCount;
    private int blinkOne;
    private int blinkTwo;
    private int blinkThree;
    public int blinkFrame;
    private int cursorActive;
    public int moveStep = 10;
    public boolean isLoaded;
    public Image sayImage;
    private Image sayImage1;
    public Image sayImage2;
    private Image arrowImage;
    private Sprite saySprite;
    public Image boyImage;
    public Image girlImage;
    public Image guardImage;
    public Image babaImage;
    public Image heroImage;
    public Image bubbleImage;
    public Image qipaoImage;
    public Image expressionImage;
    private Image[] overlayImages;
    public Image heartImage;
    private Image beijuImage;
    public Image canjuImage;
    private Image speakerImage;
    public Image buttonImage;
    public Image button1Image;
    private Image redBackgroundImage;
    public Image mapImage;
    public Image jockImage;
    private Image adImage;
    private Image ttImage;
    private BitmapFont loadFont;
    private BitmapFont loadFont2;
    private BitmapFont pauseFont;
    public MidiPlayer music;
    public int savedVolume = 0;
    private int soundDelay = -100;
    Sprite redBackgroundSprite;
    Sprite overlaySprite2;
    private Sprite overlaySprite13;
    private Sprite overlaySprite6;
    private Sprite overlaySprite10;
    private String[] choices;
    private String[] brewLines;
    private int pageIndex = 0;
    public int dialogIndex = 0;
    public LevelData levelData = new LevelData();
    private static int tickLimit = 50;
    public static ParArchive archive;
    static Settings settings;
    ParArchive dialogArchive;
    String[][] stringTable;
    static Registry registry = new Registry();
    private Panel babaSprite;
    public Overlay activeOverlay;
    private Overlay secondOverlay;
    private Overlay thirdOverlay;
    private int overlayX;
    private int overlayY;
    public int overlayState;
    public String titleText = "";
    public String[] dialogLines;
    private String[] hintLines;
    private int hintIndex = 0;
    public String[] helpLines;
    private String levelDescription = "\u5173\u5361\u8bf4\u660e|\u8fd9\u91cc\u6ca1\u6709\u4fdd\u5b89\uff0c\u6bcf\u6076\u641e\u4e00\u4e2a\u4eba\u5c31\u53ef\u4ee5\u5ef6\u957f\u4e00\u70b9\u65f6\u95f4\uff0c\u5728\u6e38\u620f\u65f6\u95f4\u7ed3\u675f\u524d\u8bf7\u5c3d\u60c5\u7684\u6076\u641e\u5427\uff01";
    public static boolean descriptionShown;
    private boolean fadeOut;
    public int animFrame;
    private int countdown;
    private int countdownStep;
    private int displayedValue;
    public int roundSeconds = 30;
    public int roundMillis = 300000;
    public int bonusSeconds = 5;
    Dialogue dialogue;
    public int[][] gridCells = new int[50][6];
    Vector actors = new Vector();
    public boolean roundOver;
    private int tickCount = 0;
    private int tickTarget;
    private boolean waiting = false;
    static int frameCounter = 0;
    private int spawnTimer;
    private int spawnCount = 0;
    private int spawnInterval = 5;
    private int spawnLimit = 5;
    int[] hits = new int[20];
    private int hitX = 0;
    private int hitY = 0;
    private int hitType = 0;
    private int[] slotStates = new int[16];
    private int[] itemCounts = new int[15];
    private int selectedItem = 0;
    private int itemCursor = 0;
    private int itemScroll = 0;
    int itemUsed = 0;
    private int blinkCount = 0;
    private boolean cutscenePlaying;
    private int curtainTop;
    private boolean panelRising = true;
    private int curtainBottom = 0;
    private int curtainSide = 0;
    private long lastTick = -1L;
    private byte pauseState;

    public GameCanvas(Main main) {
        // This is set before anything else so that code reached from this constructor, such as
        // loadGame(), can already go through GameCanvas.instance. The most recently constructed
        // canvas wins.
        instance = this;
        this.setFullScreenMode(true);
        // The array was allocated in the field initializer just before this runs, so this check
        // always passes here and both splash images are loaded.
        if (this.splashImages[0] == null) {
            for (int i = 0; i < this.splashImages.length; i++) {
                this.splashImages[i] = loadImage("Splash_AOne" + i);
            }
        }
        this.loadFont = new BitmapFont();
        this.loadFont.load("/load_chartable.tbl", "/load_font.png", 16, 2);
        this.loadFont2 = new BitmapFont();
        this.loadFont2.load("/load_chartable1.tbl", "/load_font3.png", 16, 11);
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
        this.brewLines = split(readText("/brew.txt"), '|', 320000);
        if (this.bubbleImage == null) {
            this.bubbleImage = loadImage("Expression/bubble");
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
        Actor2 leftActor = new Actor2(11, 0);
        leftActor.setPosition(4, 13);
        leftActor.animation.setFrame(6);
        this.actors.addElement(leftActor);
        Actor2 rightActor = new Actor2(10, 0);
        rightActor.setPosition(14, 13);
        rightActor.animation.setFrame(18);
        this.actors.addElement(rightActor);
        this.cursorX = 112;
        this.cursorY = 208;
        this.dialogue = new Dialogue(false);
        // Saved progress is restored before the thread starts, so the first frame already sees the
        // loaded values.
        this.loadGame();
        // The render thread is started last, so run() never sees the fields loaded above while
        // they are still null.
        new Thread(this).start();
    }

    /**
     * Loads the UI shared by all loading steps and resets stage to 0. It must run before
     * loadStageImages() reaches the 20-39 or 40-69 steps. Those steps build sprites from sayImage
     * and from overlayImages[6] and [10], which are only loaded here.
     */
    public final void loadResources() {
        stage = 0;
        if (this.heartImage == null) {
            this.heartImage = loadImage("ui/xin");
        }

        if (this.overlayImages == null) {
            this.overlayImages = new Image[14];
        }

        // The loop fills the slots in index order, so a non-null last slot is taken to mean the
        // whole set is already loaded. Repeated calls then skip the 14 loads.
        if (this.overlayImages[this.overlayImages.length - 1] == null) {
            for (int i = 0; i < this.overlayImages.length; ++i) {
                this.overlayImages[i] = loadImage("ui/xui/" + i);
            }
        }

        if (this.sayImage == null) {
            this.sayImage = loadImage("ui/say_0");
        }

        if (this.beijuImage == null) {
            this.beijuImage = loadImage("ui/beiju");
        }

        if (this.canjuImage == null) {
            this.canjuImage = loadImage("ui/canju");
        }

        // These sprites need overlayImages filled, so they must stay after the loading loop above.
        if (this.overlaySprite2 == null) {
            this.overlaySprite2 = new Sprite(this.overlayImages[2], 8, 10);
        }

        if (this.overlaySprite13 == null) {
            this.overlaySprite13 = new Sprite(this.overlayImages[13], 8, 10);
        }

        try {
            // There are 15 entries, indexed 0 to 14, matching the 15 slots of itemCounts. Each
            // pair holds a display name and its own index as a string, so entry 7 maps to "7".
            stringTable = new String[][] { { "空", "0" }, { "又是空", "1" }, { "辣椒酱", "2" }, { "芥末", "3" },
                    { "胡椒粉", "4" }, { "卫生纸", "5" }, { "图钉", "6" }, { "香蕉皮", "7" }, { "胶水", "8" }, { "肥皂水", "9" },
                    { "虫子", "10" }, { "电源", "11" }, { "胶布", "12" }, { "墨水", "13" }, { "狗粮", "14" } };
            System.out.println();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Loads the resources belonging to the current loading step (sceneId).
    private void loadStageImages() {
        // Each band of sceneId loads one group of resources: below 20, 20 to 39, 40 to 69, and
        // above 90. A sceneId from 70 to 90 loads nothing. Every load is guarded by a null check,
        // so calling this again for the same band does no extra work, except the hits reset below.
        if (sceneId < 20) {
            if (this.bubbleImage == null) {
                this.bubbleImage = loadImage("Expression/bubble");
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

            // The image and its sprite are created together. diNumSprite is therefore non-null
            // exactly when diNumImage is.
            if (this.diNumImage == null) {
                this.diNumImage = loadImage("ui/dinum");
                this.diNumSprite = new Sprite(this.diNumImage, 14, 17);
            }

            if (this.button1Image == null) {
                this.button1Image = loadImage("ui/anniu1");
            }

            if (this.addImage == null) {
                this.addImage = loadImage("ui/add_0");
            }
        } else if (sceneId >= 20 && sceneId < 40) {
            if (this.boyImage == null) {
                this.boyImage = loadImage("man/boy");
            }

            if (this.girlImage == null) {
                this.girlImage = loadImage("man/girl");
            }

            if (this.babaSprite == null) {
                this.babaSprite = new Panel("/man/baba.sprite", "/man/baba.png");
            }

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
                // This needs sayImage, which loadResources() loads. If that has not run first, the
                // sprite is built from a null image.
                this.saySprite = new Sprite(this.sayImage, 14, 14);
            }

            if (this.sayImage1 == null) {
                this.sayImage1 = loadImage("ui/say_1");
            }

            if (this.sayImage2 == null) {
                this.sayImage2 = loadImage("ui/say_2");
            }

            if (this.arrowImage == null) {
                this.arrowImage = loadImage("ui/arrow");
            }
        } else if (sceneId >= 40 && sceneId < 70) {
            if (this.overlaySprite6 == null) {
                // This reads overlayImages, so loadResources() must have run first, or the array
                // is null here.
                this.overlaySprite6 = new Sprite(this.overlayImages[6], 10, 12);
            }
            if (this.overlaySprite10 == null) {
                this.overlaySprite10 = new Sprite(this.overlayImages[10], 8, 10);
            }

            // Unlike the guarded loads, this runs on every call in this band. It clears all 20
            // counters and then sets only hits[1] to 1.
            for (int i = 0; i < this.hits.length; i++) {
                this.hits[i] = 0;
            }
            this.hits[1] = 1;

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

            // The overlay is created and set to mode 1 only once. Later calls keep whatever mode
            // it has since been switched to.
            if (this.activeOverlay == null) {
                this.activeOverlay = new Overlay(this);
                this.activeOverlay.setMode(1);
            }

            if (this.pauseFont == null) {
                this.pauseFont = new BitmapFont();
                this.pauseFont.load("/ui/puse_table.tbl", "/ui/puse_font.png", 16, 2);
            }

            if (this.levelData.brewDesc == null) {
                // The first description file is trimmed before splitting and the second is not.
                // Trailing whitespace in brew_d1.txt therefore stays on its last entry.
                this.levelData.brewDesc = split(instance.readText("/brew_d.txt").trim(), '|', 32000);
            }

            if (this.levelData.brewDesc1 == null) {
                this.levelData.brewDesc1 = split(instance.readText("/brew_d1.txt"), '|', 32000);
            }

            // This is the pixel width of "first description:second description", assuming every
            // character is charWidth wide. For example, 4 and 6 characters with charWidth 12 give
            // 48 + width(":") + 72. Both arrays need at least one element, or this throws.
            this.textWidth = this.levelData.brewDesc[0].length() * charWidth + font.stringWidth(":")
                    + this.levelData.brewDesc1[0].length() * charWidth;
        } else if (sceneId > 90) {
            // These use boyImage, girlImage and heartImage. Those are loaded in the 20-39 band and
            // in loadResources(), so both must have run before this band.
            new Panel("/man/boy1.sprite", boyImage);
            new Panel("/man/boy2.sprite", boyImage);
            new Panel("/man/boy3.sprite", boyImage);
            new Panel("/man/boy4.sprite", boyImage);
            new Panel("/man/girl1.sprite", girlImage);
            new Panel("/man/girl2.sprite", girlImage);
            new Panel("/man/girl3.sprite", girlImage);
            new Panel("/man/girl4.sprite", girlImage);
            new Panel("/ui/xin.sprite", heartImage);
            // The game state is reset before cutscenePlaying is cleared, so nothing sees the
            // cutscene as finished while the old round's state is still present.
            this.resetGame();
            this.cutscenePlaying = false;
        }
    }
}
