/*
 * Runs the game's menu-side screens on a fixed 320 by 240 layout: staged asset loading, the intro
 * and main menu, the options, volume and clear-records pages, the scrolling about page, the three
 * help pages, and the level map with its info panel. The loaders are called again and again while
 * GameCanvas.loadPercent rises, and each stage fills only its own null fields, so later stages
 * depend on fonts and images from earlier ones. Key handlers change fields such as screenState,
 * subMenu, mode, panelOpen and the cursor indices, and the matching draw and update methods read
 * those fields on later frames. Handlers move between screens by setting GameCanvas.state, and the
 * static currentMusic tells the options and help screens which screen to return to.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMenuScreen {
    /**
     * Doubles as a marker for where the options and help screens were opened from. Equal to
     * "/mid/menu.mid" means they were opened from the main menu, and exits return to state 4; any
     * other value returns to state 14. It starts as null, so it must be set before
     * drawOptionsScreen, handleHelpKey or handleSettingsKey runs.
     */
    public static String currentMusic = null;
    /**
     * Saved map marker x in map coordinates. A value of 0 means no position is saved yet, and
     * initScreen then places the marker one pixel right of the first waypoint.
     */
    public static int playerX;
    /**
     * Read together with playerX. initScreen copies both into the actor and the marker, and uses
     * them for the first setScroll once a tile map exists.
     */
    public static int playerY;
    /**
     * Page of the options screen: 0 is the row list, 1 the volume page and 2 the clear-records
     * page. handleSettingsKey changes it and drawOptionsScreen switches on it; any other value
     * draws only the shared header.
     */
    public int mode;
    /**
     * Six shared UI images filled by loadCommonImages. Slot 0 is drawn as the options title, slots
     * 1 and 4 at the left and right ends of bars, slots 2 and 3 as the volume bar back and fill,
     * and slot 5 has its top half drawn above a list and its bottom half below it.
     */
    private Image[] icons;
    /**
     * Created with four slots by loadAboutImages or loadPauseAssets, or with five by
     * loadStateAssets at loadPercent 90 and up, whichever runs first. initScreen clears it, so
     * slots 1 and 2 must be reloaded before the help, about or info panels draw.
     */
    private Image[] aboutImages;
    /**
     * Four images: slots 0 to 2 are the help page panels picked by subMenu, and slot 3 is the help
     * title. The width of slot 0 also sets the wrap width of all help text.
     */
    private Image[] helpImages;
    /**
     * Only slots 0 to 2 are filled, by the last stage of initScreen, for the map heading and the
     * two images at the bottom of the map.
     */
    public Image[] mapImages;
    private Image bgImage;
    /**
     * Static so drawHelpScreen can hand it to drawCursor. It is loaded in the constructor, and its
     * four quadrants become the four corners of the cursor.
     */
    public static Image frameImage;
    private Image panelImage;
    private Image barImage;
    private Image footerImage;
    public Image quitImage;
    private Image pauseImage;
    private Image redBarImage;
    /**
     * Item sheet of 7 columns by 2 rows, sliced by drawBrewSprite. Each constructor call loads it
     * again.
     */
    public static Image brewSprite;
    /**
     * Drawn by drawBrewSpriteAlt with cells sized from brewSprite, so it needs the same dimensions
     * as brewSprite.
     */
    public static Image brewSpriteAlt;
    public Image expressionImage;
    public Image bubbleImage;
    public Image ballImage;
    /**
     * Set to 320 by 240 by the constructor. Several methods repeat the same size as literals
     * (canScroll tests against 160 and 120, and drawBrewSprite clips to 320 by 240), so changing
     * these two fields does not resize everything.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Row picked on the options list: 0 opens the volume page and 1 the clear-records page. It
     * wraps between 0 and 1.
     */
    private int optionIndex;
    /**
     * Main menu selection bar rectangle, recomputed on every draw while screenState is 2.
     */
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    /**
     * Volume page layout, computed on the first draw of mode 1. A soundPanelX of 0 is taken to
     * mean it is not computed yet.
     */
    public int soundPanelX;
    public int soundPanelY;
    public int soundIconWidth;
    public int soundIconHeight;
    /**
     * Vertical offset of the about text. It is 0 at the top and moves negative in steps of
     * scrollStep or 2 as updateScroll runs, and it is reset to 0 when the about screen is opened
     * from the main menu.
     */
    public int scrollOffset;
    /**
     * Set by loadAboutImages from the height of the about text image. drawAboutScreen divides by
     * scrollLimit - 4, so the value must not be 4.
     */
    private int scrollLimit;
    /**
     * Height of the about panel in pixels; loadAboutImages also uses it to derive scrollLimit.
     */
    private int panelHeight;
    /**
     * Pixels moved per frame while a scroll key is held. Automatic scrolling uses 2 instead.
     */
    private int scrollStep;
    /**
     * True after clearSave has run on the clear-records page, until that page is left with -7.
     */
    private boolean recordsCleared;
    /**
     * Help page: 0 is the scrolling text, 1 the item list and 2 the expression grid. It also picks
     * helpImages[subMenu] as the panel for the page.
     */
    public int subMenu;
    /**
     * Cursor frame size handed to drawCursor. It is set to 10 by 10 when the item list opens and
     * to 23 by 20 when the grid opens.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Item list cursor column inside the current page, 0 to 6. The item shown is itemIndex +
     * itemPage * itemsPerPage, so the two pages hold 14 items.
     */
    private int itemIndex;
    /**
     * Item list page, 0 or 1. drawCursor also uses it as the cursor row.
     */
    private int itemPage;
    private int itemsPerPage;
    /**
     * Cell size of the item list cursor in pixels.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Origin of the item list cursor. drawHelpScreen moves both help layouts up by 52 pixels, so
     * the cursor is drawn at listY - 52.
     */
    private int listX;
    private int listY;
    /**
     * Largest number of description lines shown for an item.
     */
    private int lineCount;
    /**
     * Selected expression. handleHelpKey keeps it in 0 to expressionSprites.length - 4, which is
     * 21 with 25 sprites, and it also indexes expressionTitles and expressionTexts.
     */
    private int gridIndex;
    /**
     * rowOffset is used twice: as the help text's first line in subMenu 0, and as the cursor row (0
     * or 1) in the grid's two-row window in subMenu 2.
     */
    private int rowOffset;
    /**
     * First grid row shown in the two-row window. handleHelpKey raises it when the cursor moves
     * past row 1 of the window.
     */
    private int gridRow;
    /**
     * Grid layout in pixels: the origin of the first cell and the size of each cell.
     */
    private int gridOriginX;
    private int gridOriginY;
    private int gridCellWidth;
    private int gridCellHeight;
    /**
     * Cells per grid row. The layout loop in drawHelpScreen also uses a literal 5 for this.
     */
    private int gridColumns;
    /**
     * Number of grid rows, 25 / 5 rounded up to 5, set at loadPercent 70 to 89. handleHelpKey also
     * uses it as the row stride.
     */
    private int gridRowCount;
    /**
     * Cursor pulse offset, stepping from 0 to animMax and back through updateAnimation or
     * updateMenu. animDirection 0 means it is growing and 1 that it is shrinking.
     */
    private int animOffset;
    private byte animDirection;
    /**
     * Expression titles and texts, split on '|', with one entry per grid index.
     */
    private String[] expressionTitles;
    private String[] expressionTexts;
    private byte animMax;
    /**
     * Slot 0 is true while the item list cursor is active and slot 1 while the grid cursor is
     * active. While either is true, handleHelpKey sends keys to that panel instead of switching
     * pages.
     */
    private boolean[] panelOpen;
    /**
     * Frames since the last scroll key. updateScroll waits until it reaches 15, and
     * loadScreenImages resets it.
     */
    private int frameCounter;
    /**
     * Main menu phase: 0 is the walking intro, 1 the menu animation alone, 2 the menu itself and 3
     * the background only. handleMainMenuKey jumps from 0 or 1 straight to 2.
     */
    public int screenState;
    /**
     * Set once the second intro actor reaches the end of its animation. From then on, phase 0 also
     * draws menuSprite.
     */
    private boolean cutscenePlaying;
    /**
     * Number of rows in the menu bar strip barImage, and the wrap limit for menuSelection.
     */
    private int menuCount;
    /**
     * Selected main menu entry, 0 to 7. The up and down keys skip 4 and 5.
     */
    private int menuSelection;
    /**
     * Frames built by loadPauseAssets for rows, panels and the pause highlight. drawOptionsScreen
     * and drawOptionRows read them, so loadPauseAssets must run first.
     */
    private Sprite redBarSprite;
    private Sprite redBarSpriteAlt;
    private Sprite panelSprite;
    private Sprite pauseSprite;
    BitmapFont menuFont;
    private BitmapFont helpFont;
    private BitmapFont brewFont;
    private BitmapFont brewFont2;
    private BitmapFont expressionFont;
    private BitmapFont expressionTextFont;
    /**
     * Font for the level info panel and for the level label on the map.
     */
    BitmapFont guanFont;
    /**
     * Index 0 is the confirmation shown before clearing and index 1 the message shown after,
     * picked by recordsCleared.
     */
    private String[] clearConfirmTexts;
    /**
     * Help text lines wrapped to the help panel width. The text page reads entries 0 to 15.
     */
    private String[] helpLines;
    /**
     * One title and one longer text per item, read at index itemIndex + itemPage * itemsPerPage.
     */
    String[] brewDesc;
    String[] brewDesc1;
    /**
     * One row per level, split on '|'. browIdItems holds the comma-separated item numbers of the
     * selected level, and each one is drawn as a drawBrewSprite frame.
     */
    String[] browIds;
    String[] browIdItems;
    /**
     * Same layout as browIds: one row per level. scoreItems holds the selected level's entries,
     * drawn as lines of the info panel.
     */
    String[] scoreRows;
    String[] scoreItems;
    /**
     * Seven strings: 0 and 1 are the info panel headings, 2 and 3 wrap the level number on the
     * map, and 4 to 6 are picked by level range.
     */
    private String[] labels;
    /**
     * Marker positions on the level map as {x, y} in map coordinates. drawLevelMap adds the tile
     * map scroll to place them on screen.
     */
    static int[][] waypoints;
    /**
     * Sized to match the 24 waypoints. drawLevelMap picks a passed or an open marker frame from
     * it, and initScreen marks entry 0 as passed.
     */
    static boolean[] passedLevels = new boolean[24];
    /**
     * Width of the info panel, screenWidth - 56 = 264, set once initScreen reaches loadPercent 50.
     */
    int panelWidth;
    /**
     * Height of the info panel, set from the number of score lines and item rows.
     */
    int dialogHeight;
    /**
     * Where the map actor is drawn. handleMapKey moves it to the selected waypoint, and canScroll
     * tests it against the screen center.
     */
    private int markerX;
    private int markerY;
    private int lastKey;
    /**
     * Item icons per row in the info panel.
     */
    int itemsPerRow;
    /**
     * True while the level info panel covers the map.
     */
    boolean showDialog;
    /**
     * Map actor, created again by each initScreen call in the loadPercent 50 to 69 stage.
     */
    private Actor player;
    /**
     * Each array has 25 slots. The arrays are created at the first loading stage and filled at
     * loadPercent 70 to 89.
     */
    private AnimatedSprite[] expressionSprites;
    private AnimatedSprite[] bubbleSprites;
    /**
     * Intro path of three rows, created at the main menu stage of loadScreenImages.
     */
    private int[][] stepTable;
    /**
     * Main menu animation. It is created once together with menuBg and released by initScreen.
     */
    private AnimatedSprite menuSprite;
    private Image menuBg;

    /**
     * Sets the layout defaults and loads the two static images, so building another instance loads
     * brewSprite and frameImage again.
     */
    public GameMenuScreen() {
        this.mode = 0;
        this.icons = new Image[6];
        this.aboutImages = null;
        this.helpImages = null;
        this.mapImages = new Image[6];
        this.bgImage = null;
        this.panelImage = null;
        this.barImage = null;
        this.footerImage = null;
        this.quitImage = null;
        this.pauseImage = null;
        this.redBarImage = null;
        this.screenWidth = 320;
        this.screenHeight = 240;
        this.scrollOffset = 0;
        this.panelHeight = 136;
        this.scrollStep = 4;
        this.subMenu = 0;
        this.animOffset = 0;
        this.animDirection = 0;
        this.animMax = 3;
        this.panelOpen = new boolean[2];
        this.menuCount = 8;
        this.clearConfirmTexts = new String[]{"\u662f\u5426\u6e05\u9664\u8bb0\u5f55\uff1f\u5982\u679c\u9009\u62e9\u786e\u5b9a\uff0c\u90a3\u4e48\u81f3\u4eca\u4e3a\u6b62\u7684\u6e38\u620f\u8bb0\u5f55\u90fd\u4f1a\u88ab\u6e05\u9664\uff01", "\u6e38\u620f\u8bb0\u5f55\u5df2\u5168\u90e8\u6e05\u9664\uff01"};
        this.itemsPerPage = 7;
        this.itemWidth = 22;
        this.itemHeight = 22;
        this.listX = 80;
        this.listY = 138;
        this.lineCount = 3;
        this.gridOriginX = 91;
        this.gridOriginY = 104;
        this.gridCellWidth = 31;
        this.gridCellHeight = 29;
        this.gridColumns = 5;
        this.itemsPerRow = 12;
        this.player = null;
        this.expressionSprites = null;
        this.bubbleSprites = null;
        brewSprite = GameCanvas.loadImage("ui/brew");
        frameImage = GameCanvas.loadImage("ui/xk");
        this.recordsCleared = false;
    }

    /**
     * Loading is staged by GameCanvas.loadPercent. Common and about images load on every call. Scenes
     * 20–39 add main menu assets and scenes 60 and up add pause assets. Every load is guarded by a
     * null check, so repeated calls reload nothing.
     */
    public final void loadScreenImages() {
        // These three calls run at every stage. Each skips what is already loaded, so calling
        // loadScreenImages for each loadPercent step loads only new assets.
        loadCommonImages();
        loadStateAssets();
        loadAboutImages();
        if (GameCanvas.loadPercent >= 20) {
            if (GameCanvas.loadPercent < 40 && GameCanvas.loadPercent >= 20) {
                // Restarts the frame counter that updateScroll also reads.
                this.frameCounter = 0;
                if (this.menuBg == null) {
                    this.menuBg = GameCanvas.loadImage("ui/menu");
                }
                if (this.menuSprite == null) {
                    this.menuSprite = new AnimatedSprite("/ui/menu.sprite", this.menuBg);
                }
                // Centered at (160, 120) on the 320 by 240 screen.
                this.menuSprite.setPosition(this.screenWidth >> 1, this.screenHeight >> 1);
                if (this.stepTable == null) {
                    // Rows are read by pathStep in updateIntro. Columns 1 and 2 are the stepToward
                    // arguments.
                    this.stepTable = new int[][]{new int[]{7, -12, 15}, new int[]{7, -10, 15}, new int[]{7, -12, 15}};
                }
                if (this.bgImage == null) {
                    this.bgImage = GameCanvas.loadImage("ui/fmbj0");
                }
                if (this.barImage == null) {
                    this.barImage = GameCanvas.loadImage("ui/fmbj2");
                }
                if (this.footerImage == null) {
                    this.footerImage = GameCanvas.loadImage("ui/a_onesoft");
                }
                if (this.quitImage == null) {
                    this.quitImage = GameCanvas.loadImage("ui/quit");
                }
                if (this.icons[1] == null) {
                    this.icons[1] = GameCanvas.loadImage("ui/indexImg");
                }
                if (this.icons[4] == null) {
                    this.icons[4] = GameCanvas.loadImage("ui/indexImg1");
                }
                if (this.icons[5] == null) {
                    this.icons[5] = GameCanvas.loadImage("ui/menu_1");
                    return;
                }
                return;
            } else if ((GameCanvas.loadPercent < 40 || GameCanvas.loadPercent >= 60) && GameCanvas.loadPercent >= 60) {
                loadPauseAssets();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Fills all six icons slots, loading each one only while its slot is null.
     */
    public final void loadCommonImages() {
        if (this.icons[0] == null) {
            this.icons[0] = GameCanvas.loadImage("ui/gameset");
        }
        if (this.icons[1] == null) {
            this.icons[1] = GameCanvas.loadImage("ui/indexImg");
        }
        if (this.icons[2] == null) {
            this.icons[2] = GameCanvas.loadImage("ui/sound");
        }
        if (this.icons[3] == null) {
            this.icons[3] = GameCanvas.loadImage("ui/sound1");
        }
        if (this.icons[4] == null) {
            this.icons[4] = GameCanvas.loadImage("ui/indexImg1");
        }
        if (this.icons[5] == null) {
            this.icons[5] = GameCanvas.loadImage("ui/menu_1");
        }
    }

    // Loads a different group of assets depending on the current loading stage.
    public final void loadStateAssets() {
        // Stage below 20 loads the base images, creates the sprite arrays and loads all five help
        // fonts, which the text splitting at the next stage needs.
        if (GameCanvas.loadPercent < 20) {
            if (this.icons[0] == null) {
                this.icons[0] = GameCanvas.loadImage("ui/gameset");
            }
            if (this.icons[5] == null) {
                this.icons[5] = GameCanvas.loadImage("ui/menu_1");
            }
            // Both arrays are created together, so checking one covers both. The sprites
            // themselves are built at 70 to 89, after their images load at 40 to 69.
            if (this.bubbleSprites == null) {
                this.expressionSprites = new AnimatedSprite[25];
                this.bubbleSprites = new AnimatedSprite[25];
            }
            // Every early-stage call returns the help screen to its text page.
            this.subMenu = 0;
            if (this.helpFont == null) {
                this.helpFont = new BitmapFont();
                this.helpFont.load("/ui/help_chartable.tbl", "/ui/help_font.png", 16, 8);
            }
            if (this.brewFont == null) {
                this.brewFont = new BitmapFont();
                this.brewFont.load("/ui/brew_chartable.tbl", "/ui/brew_font.png", 16, 3);
            }
            if (this.brewFont2 == null) {
                this.brewFont2 = new BitmapFont();
                this.brewFont2.load("/ui/brew_chartable2.tbl", "/ui/brew_font1.png", 16, 11);
            }
            if (this.expressionFont == null) {
                this.expressionFont = new BitmapFont();
                this.expressionFont.load("/Expression/chartable.tbl", "/Expression/font.png", 16, 3);
            }
            if (this.expressionTextFont == null) {
                this.expressionTextFont = new BitmapFont();
                this.expressionTextFont.load("/Expression/chartable1.tbl", "/Expression/font_1.png", 16, 7);
                return;
            }
            return;
        } else if (GameCanvas.loadPercent >= 20 && GameCanvas.loadPercent < 40) {
            if (this.helpImages == null) {
                this.helpImages = new Image[4];
            }
            if (this.helpImages[0] == null) {
                this.helpImages[0] = GameCanvas.loadImage("ui/help_0");
            }
            if (this.helpImages[1] == null) {
                this.helpImages[1] = GameCanvas.loadImage("ui/help_1");
            }
            if (this.helpImages[2] == null) {
                this.helpImages[2] = GameCanvas.loadImage("ui/help_2");
            }
            if (this.helpImages[3] == null) {
                this.helpImages[3] = GameCanvas.loadImage("ui/help_3");
            }
            if (this.helpLines == null) {
                // Needs helpImages[0], loaded just above, and helpFont from an earlier stage.
                // Lines are wrapped to the panel width less 30 pixels.
                this.helpLines = GameCanvas.splitText(GameCanvas.instance.readText("/help.txt"), '|', this.helpImages[0].getWidth() - 30, this.helpFont);
            }
            if (this.brewDesc == null) {
                // A width of 32000 pixels keeps each '|' piece whole, so only the separators split
                // the text.
                this.brewDesc = GameCanvas.splitText(GameCanvas.instance.readText("/brew_d.txt"), '|', this.screenWidth * 100);
            }
            if (this.brewDesc1 == null) {
                this.brewDesc1 = GameCanvas.splitText(GameCanvas.instance.readText("/brew_d1.txt"), '|', this.screenWidth * 100);
            }
            if (this.expressionTitles == null) {
                this.expressionTitles = GameCanvas.splitText(GameCanvas.instance.readText("/Expression/express_t.txt"), '|', this.screenWidth * 100, this.expressionFont);
            }
            if (this.expressionTexts == null) {
                this.expressionTexts = GameCanvas.splitText(GameCanvas.instance.readText("/Expression/express.txt"), '|', this.screenWidth * 100, this.expressionTextFont);
                return;
            }
            return;
        } else if (GameCanvas.loadPercent >= 40 && GameCanvas.loadPercent < 70) {
            if (this.expressionImage == null) {
                this.expressionImage = GameCanvas.loadImage("Expression/Expression");
            }
            if (this.bubbleImage == null) {
                this.bubbleImage = GameCanvas.loadImage("Expression/qipao");
                return;
            }
            return;
        } else if (GameCanvas.loadPercent >= 70 && GameCanvas.loadPercent < 90) {
            // Checking the last slot makes the loop run only once. It uses expressionImage and
            // bubbleImage from the 40 to 69 stage, so that stage must have run.
            if (this.bubbleSprites[this.bubbleSprites.length - 1] == null) {
                for (int i = 0; i < this.expressionSprites.length; i++) {
                    this.expressionSprites[i] = new AnimatedSprite("/Expression/Expression.sprite", this.expressionImage);
                    this.bubbleSprites[i] = new AnimatedSprite("/Expression/qipao.sprite", this.bubbleImage);
                }
            }
            // Rounds the row count up: 25 sprites in rows of 5 give 5 rows, and 26 would give 6.
            this.gridRowCount = this.expressionSprites.length % this.gridColumns == 0 ? this.expressionSprites.length / this.gridColumns : (this.expressionSprites.length / this.gridColumns) + 1;
            return;
        } else if (this.aboutImages == null) {
            this.aboutImages = new Image[5];
        }
        if (this.aboutImages[2] == null) {
            this.aboutImages[2] = GameCanvas.loadImage("ui/about_2");
        }
    }

    /**
     * Loads the four about images used by the about, help and panel screens, plus icons[0], then
     * derives the scroll range.
     */
    public final void loadAboutImages() {
        if (this.icons[0] == null) {
            this.icons[0] = GameCanvas.loadImage("ui/gameset");
        }
        if (this.aboutImages == null) {
            this.aboutImages = new Image[4];
        }
        if (this.aboutImages[1] == null) {
            this.aboutImages[1] = GameCanvas.loadImage("ui/about_1");
        }
        if (this.aboutImages[2] == null) {
            this.aboutImages[2] = GameCanvas.loadImage("ui/about_2");
        }
        if (this.aboutImages[0] == null) {
            this.aboutImages[0] = GameCanvas.loadImage("ui/about_0");
        }
        if (this.aboutImages[3] == null) {
            this.aboutImages[3] = GameCanvas.loadImage("ui/about_3");
        }
        // Scroll range of the about text. For example, a 300-pixel text image gives 300 - 136 + 40
        // = 204.
        this.scrollLimit = this.aboutImages[3].getHeight() - this.panelHeight + 40;
    }

    /**
     * Loaded at loadPercent 60 and up by loadScreenImages and at 70 and up by initScreen.
     * drawOptionsScreen, drawOptionRows and drawListPanel need these sprites and menuFont.
     */
    private void loadPauseAssets() {
        if (this.pauseImage == null) {
            this.pauseImage = GameCanvas.loadImage("ui/puse");
        }
        if (this.redBarImage == null) {
            this.redBarImage = GameCanvas.loadImage("ui/s_redk");
        }
        if (this.panelImage == null) {
            this.panelImage = GameCanvas.loadImage("ui/s_redk2");
        }
        if (this.aboutImages == null) {
            this.aboutImages = new Image[4];
        }
        if (this.aboutImages[1] == null) {
            this.aboutImages[1] = GameCanvas.loadImage("ui/about_1");
        }
        if (this.aboutImages[2] == null) {
            this.aboutImages[2] = GameCanvas.loadImage("ui/about_2");
        }
        if (this.redBarSprite == null) {
            this.redBarSprite = new Sprite(this.redBarImage, 5, 18);
        }
        if (this.redBarSpriteAlt == null) {
            this.redBarSpriteAlt = new Sprite(GameCanvas.loadImage("ui/s_redk1"), 5, 18);
        }
        if (this.panelSprite == null) {
            this.panelSprite = new Sprite(this.panelImage, 8, 8);
        }
        if (this.pauseSprite == null) {
            this.pauseSprite = new Sprite(this.pauseImage, 10, 22);
        }
        if (this.menuFont == null) {
            this.menuFont = new BitmapFont();
            this.menuFont.load("/ui/chartable.tbl", "/ui/s_font1.png", 16, 3);
        }
    }

    // Releases menu resources and prepares the level map, one loading stage at a time.
    public final void initScreen() {
        // First stage: drops the main menu images and intro actors, clears aboutImages and opens
        // each map archive the first time through.
        if (GameCanvas.loadPercent < 20) {
            GameCanvas.instance.idleTicks = 0;
            if (this.bgImage != null) {
                this.bgImage = null;
            }
            if (this.menuSprite != null) {
                this.menuSprite = null;
            }
            if (this.menuBg != null) {
                this.menuBg = null;
            }
            if (this.footerImage != null) {
                this.footerImage = null;
            }
            if (this.barImage != null) {
                this.barImage = null;
            }
            if (this.quitImage != null) {
                this.quitImage = null;
            }
            GameCanvas.instance.actors.removeAllElements();
            // Every slot is cleared before the array itself. The next call to loadAboutImages or
            // loadPauseAssets rebuilds it with four slots.
            if (this.aboutImages != null) {
                for (int i = 0; i < this.aboutImages.length; i++) {
                    this.aboutImages[i] = null;
                }
                this.aboutImages = null;
            }
            if (GameCanvas.mapIndexFile == null) {
                GameCanvas.mapIndexFile = new IndexFile("/map/index.idx");
            }
            if (GameCanvas.imagePar == null) {
                GameCanvas.imagePar = new ParArchive("/map/image.par");
            }
            if (GameCanvas.instance.mapPar == null) {
                GameCanvas.instance.mapPar = new ParArchive("/map/map.par");
                return;
            }
            return;
        } else if (GameCanvas.loadPercent >= 20 && GameCanvas.loadPercent < 30) {
            // Stages 20 to 29 and 30 to 49 hand loading to GameCanvas: resources first, then map
            // 0.
            GameCanvas.instance.loadResources();
            return;
        } else if (GameCanvas.loadPercent >= 30 && GameCanvas.loadPercent < 50) {
            GameCanvas.instance.loadMap(0, 0, null);
            return;
        } else if (GameCanvas.loadPercent >= 50 && GameCanvas.loadPercent < 70) {
            // 320 - 56 = 264 pixels, which leaves a 28-pixel margin on each side.
            this.panelWidth = this.screenWidth - 56;
            if (this.browIds == null) {
                // The very large width keeps each piece whole, so rows split only at '|'.
                this.browIds = GameCanvas.splitText(GameCanvas.instance.readText("/brow_id.txt"), '|', 999999999);
            }
            if (this.browIdItems == null) {
                // Uses the row for the current waypoint. selectedLevel must be below the number of
                // '|' rows in the file. Because of the null check, this row is taken once and kept
                // until the field is cleared.
                this.browIdItems = GameCanvas.splitText(this.browIds[GameCanvas.selectedLevel], ',', 999999999);
            }
            // Must hold a row for selectedLevel, like browIds.
            if (this.scoreRows == null) {
                this.scoreRows = GameCanvas.splitText(GameCanvas.instance.readText("/score.txt"), '|', 999999999);
            }
            if (this.scoreItems == null) {
                this.scoreItems = GameCanvas.splitText(this.scoreRows[GameCanvas.selectedLevel], ',', 999999999);
            }
            if (this.guanFont == null) {
                this.guanFont = new BitmapFont();
                this.guanFont.load("/ui/guan_table.tbl", "/ui/guan_font.png", 16, 6);
            }
            // The first waypoint always shows as passed.
            passedLevels[0] = true;
            this.showDialog = false;
            if (this.ballImage == null) {
                this.ballImage = GameCanvas.loadImage("ui/ball");
            }
            // Built once and shared by all instances, with 24 rows of {x, y}.
            if (waypoints == null) {
                waypoints = new int[23][3];
                waypoints = new int[][]{new int[]{34, 108}, new int[]{34, 136}, new int[]{34, 164}, new int[]{34, 195}, new int[]{40, 230}, new int[]{64, 236}, new int[]{95, 232}, new int[]{129, 213}, new int[]{161, 227}, new int[]{192, 236}, new int[]{216, 215}, new int[]{228, 189}, new int[]{245, 166}, new int[]{272, 150}, new int[]{307, 148}, new int[]{342, 163}, new int[]{364, 180}, new int[]{369, 204}, new int[]{381, 225}, new int[]{407, 236}, new int[]{434, 234}, new int[]{455, 225}, new int[]{482, 214}, new int[]{510, 230}};
            }
            if (GameCanvas.instance.heroImage == null) {
                GameCanvas.instance.heroImage = GameCanvas.loadImage("man/hero");
            }
            // A new actor is built each time this stage runs, shown with action 4 from frame 0.
            this.player = new Actor(11, 0);
            this.player.sprite.setAction(4);
            this.player.sprite.frame = 0;
            // With no saved position, playerX is set one pixel right of the first waypoint. The
            // lines below then copy playerX into the marker, so the marker ends at x 35.
            if (playerX == 0) {
                playerX = waypoints[0][0] + 1;
                playerY = waypoints[0][1];
                this.markerX = waypoints[0][0];
                this.markerY = waypoints[0][1];
            }
            this.player.posX = playerX;
            this.player.posY = playerY;
            this.markerX = playerX;
            this.markerY = playerY;
            return;
        } else if (GameCanvas.loadPercent >= 70) {
            loadPauseAssets();
            // Line heights the panel needs: score lines, item rows and 6 more. For example, 2
            // score lines and 13 items give 2 + 13 / 12 + 6 = 9 line heights; integer division
            // counts one row for each full 12 items.
            this.dialogHeight = (this.scoreItems.length + (this.browIdItems.length / this.itemsPerRow) + 6) * this.guanFont.lineHeight;
            if (this.mapImages[0] == null) {
                this.mapImages[0] = GameCanvas.loadImage("ui/guanka");
            }
            if (this.mapImages[1] == null) {
                this.mapImages[1] = GameCanvas.loadImage("ui/toulan");
            }
            if (this.mapImages[2] == null) {
                this.mapImages[2] = GameCanvas.loadImage("ui/toulan1");
            }
            if (this.labels == null) {
                this.labels = new String[]{"\u8fc7\u5173\u6761\u4ef6", "\u9053\u5177", "\u7b2c", "\u65e5", "\u8857\u8fb9\u996d\u9986", "\u5bb6\u5ead\u9910\u9986", "\u8fde\u9501\u9910\u5385"};
            }
            // Restores the camera to the saved position. This is skipped until a tile map exists
            // and a position is saved.
            if (GameCanvas.tileMap != null && playerX != 0) {
                GameCanvas.tileMap.setScroll(playerX, playerY);
            }
        }
    }

    /**
     * Draws the level panel centered over the map: a heading bar, the score lines, then the items
     * heading and the item icons.
     */
    public final void drawLevelInfoPanel() {
        try {
            // The left edge is (320 - 264) / 2 = 28, and the top edge centers dialogHeight
            // vertically.
            GameCanvas.drawTiledImage(this.panelImage, (this.screenWidth - this.panelWidth) >> 1, (this.screenHeight - this.dialogHeight) >> 1, this.panelWidth, this.dialogHeight);
            // Centered on the top-left corner of the panel.
            GameCanvas.drawImage(this.aboutImages[2], ((this.screenWidth - this.panelWidth) >> 1) - (this.aboutImages[2].getWidth() >> 1), ((this.screenHeight - this.dialogHeight) >> 1) - (this.aboutImages[2].getHeight() >> 1), 0);
            // Sits at the bottom-right corner of the panel, hanging 7 pixels past both edges.
            GameCanvas.drawImage(this.aboutImages[1], ((this.screenWidth - this.panelWidth) >> 1) + this.panelWidth - this.aboutImages[1].getWidth() + 7, ((this.screenHeight - this.dialogHeight) >> 1) + this.dialogHeight - this.aboutImages[1].getHeight() + 7, 0);
            GameCanvas.setColor(16046088);
            // Background bar behind the heading on text row 1.
            GameCanvas.graphics.fillRoundRect(((this.screenWidth - this.panelWidth) >> 1) + this.guanFont.charWidth - 4, ((this.screenHeight - this.dialogHeight) >> 1) + this.guanFont.lineHeight - 1, this.panelWidth - 40, this.guanFont.lineHeight + 4, 0, 0);
            this.guanFont.drawText(GameCanvas.graphics, this.labels[0], ((this.screenWidth - this.panelWidth) >> 1) + this.guanFont.charWidth, ((this.screenHeight - this.dialogHeight) >> 1) + this.guanFont.lineHeight, 0);
            GameCanvas.setColor(16030991);
            // The items heading goes on row 4 + scoreItems.length. That leaves one blank row below
            // the last score line, which is on row 2 + scoreItems.length.
            GameCanvas.graphics.fillRoundRect(((this.screenWidth - this.panelWidth) >> 1) + this.guanFont.charWidth - 4, ((this.screenHeight - this.dialogHeight) >> 1) + (this.guanFont.lineHeight << 2) + (this.scoreItems.length * this.guanFont.lineHeight) - 2, (this.guanFont.charWidth << 1) + 6, this.guanFont.lineHeight + 4, 0, 0);
            this.guanFont.drawText(GameCanvas.graphics, this.labels[1], ((this.screenWidth - this.panelWidth) >> 1) + this.guanFont.charWidth, ((this.screenHeight - this.dialogHeight) >> 1) + (this.guanFont.lineHeight << 2) + (this.scoreItems.length * this.guanFont.lineHeight), 0);
            for (int itemIndex = 0; itemIndex < this.browIdItems.length; itemIndex++) {
                // Icons start after the heading text, 18 pixels apart, with 20 pixels per row of
                // 12. Item 13 lands in column 1 of row 1.
                drawBrewSprite(((this.screenWidth - this.panelWidth) >> 1) + this.guanFont.charWidth + this.guanFont.lineHeight * this.labels[1].length() + (itemIndex % this.itemsPerRow * 18) + 3, (itemIndex / this.itemsPerRow * 20) + (((this.screenHeight - this.dialogHeight) >> 1) + (this.guanFont.lineHeight << 2) + (this.scoreItems.length * this.guanFont.lineHeight)), Actor.parseInt(this.browIdItems[itemIndex]));
            }
            if (this.scoreItems != null) {
                for (int i = 0; i < this.scoreItems.length; i++) {
                    // 16711680 is 0xFF0000, so the score lines are red.
                    GameCanvas.setColor(16711680);
                    this.guanFont.drawText(GameCanvas.graphics, this.scoreItems[i], ((this.screenWidth - this.panelWidth) >> 1) + this.guanFont.charWidth, ((this.screenHeight - this.dialogHeight) >> 1) + this.guanFont.lineHeight * 3 + (i * this.guanFont.lineHeight), 0);
                }
            }
        } catch (Exception e) {
            // If any drawing step throws, for example while scoreItems, browIdItems or labels is
            // still null, the rest of the panel is skipped and a short string is drawn at the
            // top-left instead.
            GameCanvas.graphics.setColor(15532188);
            GameCanvas.graphics.drawString("tishi", 0, 0, 0);
        }
    }

    /**
     * Draws the options screen for the current mode. It needs currentMusic to be set and
     * loadPauseAssets to have run.
     */
    public final void drawOptionsScreen() {
        GameCanvas.tileImage(GameCanvas.instance.mapImage, this.screenWidth, this.screenHeight);
        GameCanvas.drawImage(GameCanvas.instance.jockImage, 5, 5, 0);
        // The title frame is three quarters of the screen wide (240 pixels), starts at x 40 and
        // sits at twice the header image height. The expression screenHeight - (screenHeight - v)
        // is just v.
        GameCanvas.drawFrame(GameCanvas.instance.redBackgroundSprite, (this.screenWidth - (this.screenWidth - (this.screenWidth >> 2))) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)), this.screenWidth - (this.screenWidth >> 2), 10, 1);
        GameCanvas.drawImage(this.icons[0], (this.screenWidth - this.icons[0].getWidth()) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + ((GameCanvas.instance.redBackgroundSprite.cellHeight - this.icons[0].getHeight()) >> 1), 0);
        switch (this.mode) {
            case 0:
                // From the main menu, both rows show and optionIndex picks the highlight.
                // Elsewhere only the sound row shows, and it is always highlighted.
                if (currentMusic.equals("/mid/menu.mid")) {
                    drawOptionRows("\u58f0\u97f3\u8bbe\u7f6e", "\u6e05\u9664\u8bb0\u5f55", 0, 0, this.optionIndex, this.menuFont);
                } else {
                    drawOptionRows("\u58f0\u97f3\u8bbe\u7f6e", null, 0, 0, 0, this.menuFont);
                }
                GameCanvas.drawSoftKeys(GameCanvas.instance.buttonImage, 2);
                return;
            case 1:
                if (this.soundPanelX == 0) {
                    // Computed only once: a soundPanelX of 0 marks the layout as not yet set.
                    this.soundPanelX = (this.screenWidth - this.icons[2].getWidth()) >> 1;
                    this.soundPanelY = ((this.screenHeight - (this.redBarSpriteAlt.cellHeight << 2)) >> 1) + (this.redBarSpriteAlt.cellHeight << 1);
                    this.soundIconWidth = this.icons[2].getWidth();
                    this.soundIconHeight = this.icons[2].getHeight();
                }
                GameCanvas.drawFrame(this.redBarSprite, (this.screenWidth - (this.screenWidth >> 1)) >> 1, (this.screenHeight - (this.redBarSprite.cellHeight << 2)) >> 1, this.screenWidth >> 1, 10, 1);
                GameCanvas.drawImage(this.icons[1], ((this.screenWidth - (this.screenWidth >> 1)) >> 1) - this.icons[1].getWidth(), ((this.screenHeight - (this.redBarSprite.cellHeight << 2)) >> 1) - ((this.icons[1].getHeight() - this.redBarSpriteAlt.cellHeight) >> 1), 0);
                GameCanvas.drawImage(this.icons[2], this.soundPanelX, this.soundPanelY, 0);
                this.menuFont.drawText(GameCanvas.graphics, "\u58f0\u97f3\u8bbe\u7f6e", (this.screenWidth - this.menuFont.stringWidth("\u58f0\u97f3\u8bbe\u7f6e")) >> 1, ((this.screenHeight - (this.redBarSprite.cellHeight << 2)) >> 1) + ((this.redBarSprite.cellHeight - this.menuFont.lineHeight) >> 1), 0);
                // The volume bar is clipped to the current volume percentage.
                GameCanvas.setClip((this.screenWidth - this.icons[3].getWidth()) >> 1, ((this.screenHeight - (this.redBarSpriteAlt.cellHeight << 2)) >> 1) + this.redBarSpriteAlt.cellHeight * 3 - 1, MidiPlayer.volume * this.icons[3].getWidth() / 100, this.icons[3].getHeight());
                // The image is drawn in full, but the clip set above leaves only the volume
                // percentage of its width. At volume 60, a 100-pixel bar shows 60 pixels.
                GameCanvas.drawImage(this.icons[3], (this.screenWidth - this.icons[3].getWidth()) >> 1, ((this.screenHeight - (this.redBarSpriteAlt.cellHeight << 2)) >> 1) + this.redBarSpriteAlt.cellHeight * 3 - 1, 0);
                GameCanvas.drawSoftKeys(GameCanvas.instance.buttonImage, 2);
                return;
            case 2: {
                GameCanvas.drawFrame(this.redBarSprite, (this.screenWidth - (this.screenWidth >> 1)) >> 1, (this.screenHeight - (this.redBarSprite.cellHeight << 2)) >> 1, this.screenWidth >> 1, 10, 1);
                GameCanvas.drawImage(this.icons[1], ((this.screenWidth - (this.screenWidth >> 1)) >> 1) - this.icons[1].getWidth(), ((this.screenHeight - (this.redBarSprite.cellHeight << 2)) >> 1) - ((this.icons[1].getHeight() - this.redBarSpriteAlt.cellHeight) >> 1), 0);
                this.menuFont.drawText(GameCanvas.graphics, "\u6e05\u9664\u8bb0\u5f55", (this.screenWidth - this.menuFont.stringWidth("\u6e05\u9664\u8bb0\u5f55")) >> 1, ((this.screenHeight - (this.redBarSprite.cellHeight << 2)) >> 1) + ((this.redBarSprite.cellHeight - this.menuFont.lineHeight) >> 1), 0);
                int messageIndex;
                // recordsCleared becomes true only after records have been cleared. It selects the second
                // message and softkey set 1.
                if (this.recordsCleared) {
                    messageIndex = 1;
                    GameCanvas.drawSoftKeys(GameCanvas.instance.buttonImage, 1);
                } else {
                    messageIndex = 0;
                    GameCanvas.drawSoftKeys(GameCanvas.instance.buttonImage, 2);
                }
                // The wrap width is 256 pixels less two characters. The message itself is picked
                // by recordsCleared.
                String[] lines = GameCanvas.splitText(this.clearConfirmTexts[messageIndex], '|', this.screenWidth - 64 - (this.menuFont.charWidth << 1));
                // The panel grows with the line count: lines times lineHeight, plus one panel
                // image height.
                GameCanvas.drawTiledImage(this.panelImage, (this.screenWidth - (this.screenWidth - 64)) >> 1, ((this.screenHeight - (this.redBarSprite.cellHeight << 2)) >> 1) + (this.redBarSprite.cellHeight << 1), this.screenWidth - 64, lines.length * this.menuFont.lineHeight + this.panelImage.getHeight());
                for (int line = 0; line < lines.length; line++) {
                    // Every line is centered using the first line's length, so all lines share one
                    // left edge.
                    this.menuFont.drawText(GameCanvas.graphics, lines[line], (this.screenWidth - lines[0].length() * this.menuFont.charWidth) >> 1, line * this.menuFont.lineHeight + (((this.screenHeight - (this.redBarSprite.cellHeight << 2)) >> 1) + (this.redBarSprite.cellHeight << 1) + this.menuFont.lineHeight), 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the about panel frame and its corner images, but no text.
     */
    public final void drawAboutBackground(int unused) {
        GameCanvas.tileImage(GameCanvas.instance.mapImage, this.screenWidth, this.screenHeight);
        GameCanvas.drawImage(GameCanvas.instance.jockImage, 5, 5, 0);
        // The panel is 280 pixels wide, starts at x 20 and is 136 pixels high. It sits below the
        // header image plus two row heights.
        GameCanvas.drawFrame(this.panelSprite, (this.screenWidth - (this.screenWidth - 40)) >> 1, this.screenHeight - (this.screenHeight - GameCanvas.instance.jockImage.getHeight()) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1), this.screenWidth - 40, 136, 0);
        GameCanvas.drawImage(this.aboutImages[1], ((this.screenWidth - (this.screenWidth - 40)) >> 1) + (this.screenWidth - 40) - this.aboutImages[1].getWidth() - 1, this.screenHeight - (this.screenHeight - GameCanvas.instance.jockImage.getHeight()) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1) + 136 - this.aboutImages[1].getHeight() - 1, 0);
        GameCanvas.drawImage(this.aboutImages[2], 0 + this.aboutImages[2].getWidth() / 2, this.screenHeight - (this.screenHeight - GameCanvas.instance.jockImage.getHeight()) + GameCanvas.instance.redBackgroundSprite.cellHeight + this.aboutImages[2].getHeight() / 2, 0);
    }

    /**
     * About screen, laid out like drawAboutBackground but moved up by 22 and 27 pixels, with the
     * scrolling text clipped inside the panel.
     */
    public final void drawAboutScreen() {
        GameCanvas.tileImage(GameCanvas.instance.mapImage, this.screenWidth, this.screenHeight);
        GameCanvas.drawImage(GameCanvas.instance.jockImage, 5, 5, 0);
        GameCanvas.drawFrame(GameCanvas.instance.redBackgroundSprite, (this.screenWidth - (this.screenWidth - (this.screenWidth >> 2))) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) - 22, this.screenWidth - (this.screenWidth >> 2), 10, 1);
        GameCanvas.drawImage(this.aboutImages[0], (this.screenWidth - this.aboutImages[0].getWidth()) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + ((GameCanvas.instance.redBackgroundSprite.cellHeight - this.icons[0].getHeight()) >> 1) - 22, 0);
        GameCanvas.drawFrame(this.panelSprite, (this.screenWidth - (this.screenWidth - 40)) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1) - 27, this.screenWidth - 40, this.panelHeight, 0);
        GameCanvas.drawImage(this.aboutImages[1], ((this.screenWidth - (this.screenWidth - 40)) >> 1) + (this.screenWidth - 40) - this.aboutImages[1].getWidth() - 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1) + this.panelHeight - this.aboutImages[1].getHeight() - 1 - 27, 0);
        // The about text scrolls inside the clipped panel area.
        GameCanvas.setClip(0, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1) + GameCanvas.fontHeight - 27, this.screenWidth, this.panelHeight - GameCanvas.fontHeight - 10);
        // The text moves with scrollOffset scaled by scrollLimit / (scrollLimit - 4). With limit
        // 204 and offset -40, that is -8160 / 200, which Java truncates to -40.
        GameCanvas.drawImage(this.aboutImages[3], (this.screenWidth - this.aboutImages[3].getWidth()) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1) + GameCanvas.fontHeight + this.scrollOffset * this.scrollLimit / (this.scrollLimit - 4) - 27, 0);
        // Restores the full clip before the corner image and soft keys are drawn.
        GameCanvas.setClip(0, 0, this.screenWidth, this.screenHeight);
        GameCanvas.drawImage(this.aboutImages[2], 0 + this.aboutImages[2].getWidth() / 2, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + GameCanvas.instance.redBackgroundSprite.cellHeight + this.aboutImages[2].getHeight() / 2 - 27, 0);
        GameCanvas.drawSoftKeys(GameCanvas.instance.buttonImage, 1);
    }

    /**
     * Draws the level map: the tile map, a marker for each waypoint, the heading, the level label
     * and high score, the actor marker, the info panel when open and the blinking hint.
     */
    public final void drawLevelMap() {
        GameCanvas.tileMap.draw(GameCanvas.graphics);
        // ballImage holds four frames side by side: 0 is open, 1 is open for points 7, 14 and 22,
        // 2 is passed, and 3 is passed for those same points.
        for (int point = 0; point < waypoints.length; point++) {
            for (int column = 0; column < waypoints[0].length; column++) {
                // Points 7, 14 and 22 use the alternate marker frames.
                if (point != 7 && point != 14 && point != 22) {
                    if (passedLevels[point]) {
                        GameCanvas.drawRegion(this.ballImage, waypoints[point][0] + GameCanvas.tileMap.scrollX, waypoints[point][1] + GameCanvas.tileMap.scrollY, (this.ballImage.getWidth() / 4) << 1, 0, this.ballImage.getWidth() / 4, this.ballImage.getHeight());
                    } else {
                        GameCanvas.drawRegion(this.ballImage, waypoints[point][0] + GameCanvas.tileMap.scrollX, waypoints[point][1] + GameCanvas.tileMap.scrollY, 0, 0, this.ballImage.getWidth() / 4, this.ballImage.getHeight());
                    }
                } else if (passedLevels[point]) {
                    GameCanvas.drawRegion(this.ballImage, waypoints[point][0] + GameCanvas.tileMap.scrollX, waypoints[point][1] + GameCanvas.tileMap.scrollY, this.ballImage.getWidth() / 4 * 3, 0, this.ballImage.getWidth() / 4, this.ballImage.getHeight());
                } else {
                    GameCanvas.drawRegion(this.ballImage, waypoints[point][0] + GameCanvas.tileMap.scrollX, waypoints[point][1] + GameCanvas.tileMap.scrollY, this.ballImage.getWidth() / 4, 0, this.ballImage.getWidth() / 4, this.ballImage.getHeight());
                }
            }
        }
        GameCanvas.drawImage(GameCanvas.instance.jockImage, 5, 5, 0);
        // Heading frame 256 pixels wide at x 32, just below the header image.
        GameCanvas.drawFrame(GameCanvas.instance.redBackgroundSprite, (this.screenWidth - (this.screenWidth - 64)) >> 1, GameCanvas.instance.jockImage.getHeight() + 10, this.screenWidth - 64, this.screenHeight, 0);
        GameCanvas.drawImage(this.mapImages[0], (this.screenWidth - this.mapImages[0].getWidth()) >> 1, GameCanvas.instance.jockImage.getHeight() + 12, 0);
        GameCanvas.drawImage(this.mapImages[1], 10, this.screenHeight - this.mapImages[1].getHeight() - GameCanvas.instance.softKeyImage.getHeight(), 0);
        GameCanvas.drawImage(this.mapImages[2], this.screenWidth - this.mapImages[2].getWidth() - 10, this.screenHeight - this.mapImages[1].getHeight() - GameCanvas.instance.softKeyImage.getHeight() - 2, 0);
        // Shows the stored high score of the selected level using digitSprite.
        GameCanvas.drawNumber(GameCanvas.graphics, GameCanvas.instance.highScores[GameCanvas.selectedLevel], this.screenWidth - this.mapImages[2].getWidth() - 10 + 50, this.screenHeight - this.mapImages[1].getHeight() - GameCanvas.instance.softKeyImage.getHeight() + GameCanvas.instance.digitSprite.cellHeight, GameCanvas.instance.digitSprite);
        // labels[4] is used for waypoints 0–7, labels[5] for 8–15 and labels[6] from 16 on. The
        // number shown is selectedLevel + 1.
        if (GameCanvas.selectedLevel < 8) {
            // Builds the label as label + " " + labels[2] + (selectedLevel + 1) + labels[3]. For
            // example, selectedLevel 9 shows the number 10 with labels[5].
            this.guanFont.drawText(GameCanvas.graphics, new StringBuffer(String.valueOf(this.labels[4])).append(" ").append(this.labels[2]).append(GameCanvas.selectedLevel + 1).append(this.labels[3]).toString(), 40, this.screenHeight - this.mapImages[1].getHeight() - GameCanvas.instance.softKeyImage.getHeight() + 9, 0);
        }
        if (GameCanvas.selectedLevel >= 8 && GameCanvas.selectedLevel < 16) {
            this.guanFont.drawText(GameCanvas.graphics, new StringBuffer(String.valueOf(this.labels[5])).append(" ").append(this.labels[2]).append(GameCanvas.selectedLevel + 1).append(this.labels[3]).toString(), 40, this.screenHeight - this.mapImages[1].getHeight() - GameCanvas.instance.softKeyImage.getHeight() + 9, 0);
        }
        if (GameCanvas.selectedLevel >= 16) {
            this.guanFont.drawText(GameCanvas.graphics, new StringBuffer(String.valueOf(this.labels[6])).append(" ").append(this.labels[2]).append(GameCanvas.selectedLevel + 1).append(this.labels[3]).toString(), 40, this.screenHeight - this.mapImages[1].getHeight() - GameCanvas.instance.softKeyImage.getHeight() + 9, 0);
        }
        // The drawn marker follows the waypoint chosen by handleMapKey, not the actor's own position.
        this.player.posX = this.markerX;
        this.player.posY = this.markerY;
        this.player.draw();
        if (this.showDialog) {
            drawLevelInfoPanel();
        }
        GameCanvas.setColor(0);
        // Black strip behind the hint text.
        GameCanvas.fillRect(10, this.screenHeight - GameCanvas.fontHeight - 5, this.screenWidth - 20, GameCanvas.fontHeight + 2);
        // The hint shows while hintBlinkTicks % 12 is 5 to 11.
        if (GameCanvas.instance.hintBlinkTicks % 12 > 4) {
            // Color -1 gives white, because Graphics.setColor(int) keeps only the low 24 bits, and
            // the outline is black (0).
            drawOutlinedString(GameCanvas.graphics, "#\u952e\u63d0\u793a\u5173\u5361\u4fe1\u606f", this.screenWidth >> 1, this.screenHeight - GameCanvas.fontHeight - 4, -1, 0, Graphics.HCENTER | Graphics.TOP);
            GameCanvas.setColor(0);
        }
        if (!this.showDialog) {
            // The counter runs from 0 to 12 and wraps, so with the test above the hint shows on 7
            // of every 13 frames.
            if (++GameCanvas.instance.hintBlinkTicks > 12) {
                GameCanvas.instance.hintBlinkTicks = 0;
            }
        } else {
            // While the info panel is open, the counter is held at 7 so the hint stays visible
            // without blinking.
            GameCanvas.instance.hintBlinkTicks = 7;
        }
        // Soft key hint set 3.
        GameCanvas.instance.drawSoftKeyHint(3);
    }

    /**
     * Steps the map marker between waypoints. GameCanvas.selectedLevel is the current waypoint
     * index, clamped to 0..waypoints.length - 1. Returns true only for the four movement key
     * codes.
     */
    public final boolean handleMapKey(int key) {
        this.lastKey = key;
        // Set on every key, including keys that do not move the marker.
        GameCanvas.tileMap.moved = true;
        switch (this.lastKey) {
            // Codes 0 and 2 step to the previous waypoint; codes 1 and 3 step to the next.
            case 0:
            case 2:
                if (canScroll(2)) {
                    // Steps back and clamps at 0. At 0, the neighbor read below is index 1, which
                    // exists.
                    if (--GameCanvas.selectedLevel <= 0) {
                        GameCanvas.selectedLevel = 0;
                    }
                    // Moving left shifts the camera right by the horizontal gap between the two
                    // waypoints. If that would push scrollX above 0, the offset is pinned at 0 so
                    // the map edge stays on screen.
                    if (GameCanvas.tileMap.scrollX + Math.abs(waypoints[GameCanvas.selectedLevel][0] - waypoints[GameCanvas.selectedLevel + 1][0]) > 0) {
                        GameCanvas.tileMap.scrollX = 0;
                    } else {
                        // Going from waypoint 8 to 7, the gap is 161 - 129 = 32, so a scrollX of
                        // -50 becomes -18. A scrollX of -20 would reach 12, so it is pinned at 0
                        // instead.
                        GameCanvas.tileMap.scrollX += Math.abs(waypoints[GameCanvas.selectedLevel][0] - waypoints[GameCanvas.selectedLevel + 1][0]);
                    }
                    this.markerX = waypoints[GameCanvas.selectedLevel][0];
                    this.markerY = waypoints[GameCanvas.selectedLevel][1];
                } else {
                    // When the camera cannot scroll, only the selected waypoint and the marker
                    // change.
                    if (--GameCanvas.selectedLevel <= 0) {
                        GameCanvas.selectedLevel = 0;
                    }
                    this.markerX = waypoints[GameCanvas.selectedLevel][0];
                    this.markerY = waypoints[GameCanvas.selectedLevel][1];
                }
                // In every moving case, the marker position is then passed to setScroll.
                GameCanvas.tileMap.setScroll(this.markerX, this.markerY);
                return true;
            case 1:
            case 3:
                if (canScroll(3)) {
                    // Clamped at 23 for the 24 waypoints. At the end of the path, the marker keeps
                    // its place.
                    if (++GameCanvas.selectedLevel > waypoints.length - 1) {
                        GameCanvas.selectedLevel = waypoints.length - 1;
                    } else {
                        // Moves the camera left by the gap only when the new waypoint lies to the
                        // right and the result stays inside -(map width - 320). Going from 7 to 8,
                        // the gap is 129 - 161 = -32.
                        if (GameCanvas.tileMap.scrollX + (waypoints[GameCanvas.selectedLevel - 1][0] - waypoints[GameCanvas.selectedLevel][0]) > -(GameCanvas.tileMap.cols * GameCanvas.tileMap.tileWidth - 320)
                                && waypoints[GameCanvas.selectedLevel - 1][0] - waypoints[GameCanvas.selectedLevel][0] < 0) {
                            GameCanvas.tileMap.scrollX += waypoints[GameCanvas.selectedLevel - 1][0] - waypoints[GameCanvas.selectedLevel][0];
                        }
                        this.markerX = waypoints[GameCanvas.selectedLevel][0];
                        this.markerY = waypoints[GameCanvas.selectedLevel][1];
                    }
                } else {
                    if (++GameCanvas.selectedLevel > waypoints.length - 1) {
                        GameCanvas.selectedLevel = waypoints.length - 1;
                    }
                    this.markerX = waypoints[GameCanvas.selectedLevel][0];
                    this.markerY = waypoints[GameCanvas.selectedLevel][1];
                }
                GameCanvas.tileMap.setScroll(this.markerX, this.markerY);
                return true;
            default:
                return false;
        }
    }

    // Tells whether the map camera can scroll in the given direction (0 up, 1 down, 2 left, 3 right).
    private boolean canScroll(int direction) {
        // The thresholds are screen centers: 120 is half of 240 and 160 is half of 320. Directions
        // 0 and 1 test markerY, 2 and 3 test markerX, and any other value returns false.
        switch (direction) {
            case 0:
                if (GameCanvas.tileMap.scrollY < 0 && this.markerY + GameCanvas.tileMap.scrollY <= 120) {
                    return true;
                }
                break;
            case 1:
                // The lowest scrollY is -(map height - 240), so a 480-pixel-high map stops at
                // -240.
                if (GameCanvas.tileMap.scrollY > -(GameCanvas.tileMap.rows * GameCanvas.tileMap.tileHeight - 240) && this.markerY > 120) {
                    return true;
                }
                break;
            case 2:
                // Left needs the map to be scrolled and the marker's center (x plus half the
                // sprite width) to be at or left of screen x 160.
                if (GameCanvas.tileMap.scrollX < 0 && this.markerX + (this.player.sprite.getWidth() >> 1) + GameCanvas.tileMap.scrollX <= 160) {
                    return true;
                }
                break;
            case 3:
                // Right needs room before -(map width - 320) and the marker at or right of screen
                // x 160. A 640-pixel-wide map stops at -320.
                if (GameCanvas.tileMap.scrollX > -(GameCanvas.tileMap.cols * GameCanvas.tileMap.tileWidth - 320) && this.markerX + GameCanvas.tileMap.scrollX >= 160) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Draws the main menu for the current screenState over the centered background.
     */
    public final void drawMainMenu() {
        GameCanvas.drawImage(this.bgImage, (this.screenWidth - this.bgImage.getWidth()) >> 1, (this.screenHeight - this.bgImage.getHeight()) >> 1, 0);
        GameCanvas.setClip(0, 0, this.screenWidth, this.screenHeight);
        switch (this.screenState) {
            case 0:
                // Phase 0: GameCanvas runs the intro scene, and actor 0 is drawn and animated
                // every frame.
                GameCanvas.instance.updateScene();
                ((Actor) GameCanvas.instance.actors.elementAt(0)).draw();
                ((Actor) GameCanvas.instance.actors.elementAt(0)).getSprite().nextFrame();
                // Once isIdleFor(2) holds, actor 1 appears, actor 0 hides its hint bubble and
                // switches to action 3. Until introTicks reaches 30, GameCanvas.active stays
                // false.
                if (GameCanvas.instance.isIdleFor(2)) {
                    ((Actor) GameCanvas.instance.actors.elementAt(1)).draw();
                    ((Actor) GameCanvas.instance.actors.elementAt(0)).hintBubble.visible = false;
                    ((Actor) GameCanvas.instance.actors.elementAt(0)).getSprite().setAction(3);
                    ((Actor) GameCanvas.instance.actors.elementAt(1)).sprite.nextFrame();
                    if (GameCanvas.instance.introTicks < 30) {
                        GameCanvas.active = false;
                    }
                } else {
                    ((Actor) GameCanvas.instance.actors.elementAt(0)).hintBubble.visible = true;
                    ((Actor) GameCanvas.instance.actors.elementAt(0)).drawHint();
                }
                if (this.cutscenePlaying) {
                    this.menuSprite.draw(GameCanvas.graphics);
                }
                // Blink: the counter runs from 0 to 7, and the text shows on values 5 to 7.
                if (GameCanvas.instance.hintBlinkTicks % 8 > 4) {
                    drawOutlinedString(GameCanvas.graphics, "\u6309\u4efb\u610f\u952e\u8df3\u8fc7", this.screenWidth >> 1, this.screenHeight - GameCanvas.fontHeight, 0, -1, Graphics.HCENTER | Graphics.TOP);
                }
                if (++GameCanvas.instance.hintBlinkTicks > 7) {
                    GameCanvas.instance.hintBlinkTicks = 0;
                    return;
                }
                break;
            case 1:
                this.menuSprite.draw(GameCanvas.graphics);
                if (GameCanvas.instance.hintBlinkTicks % 8 > 4) {
                    drawOutlinedString(GameCanvas.graphics, "\u6309\u4efb\u610f\u952e\u8df3\u8fc7", this.screenWidth >> 1, this.screenHeight - GameCanvas.fontHeight, 0, -1, Graphics.HCENTER | Graphics.TOP);
                }
                if (++GameCanvas.instance.hintBlinkTicks > 7) {
                    GameCanvas.instance.hintBlinkTicks = 0;
                    return;
                }
                break;
            case 2:
                this.menuSprite.draw(GameCanvas.graphics);
                // The bar width is barImage width / 6 * 10. A 120-pixel strip gives 200, centered
                // at x 60.
                this.barX = (this.screenWidth - this.barImage.getWidth() / 6 * 10) >> 1;
                // The bar sits 20 pixels above the footer, raised by one strip row (barImage
                // height / 8).
                this.barY = this.screenHeight - this.footerImage.getHeight() - 20 - this.barImage.getHeight() / this.menuCount;
                this.barWidth = this.barImage.getWidth() / 6 * 10;
                this.barHeight = 20;
                GameCanvas.setColor(4013373);
                GameCanvas.fillRect(this.barX, this.barY, this.barWidth, this.barHeight);
                GameCanvas.setColor(16777215);
                GameCanvas.drawRect((this.screenWidth - this.barImage.getWidth() / 6 * 10) >> 1, this.screenHeight - this.footerImage.getHeight() - 20 - this.barImage.getHeight() / this.menuCount, this.barImage.getWidth() / 6 * 10, 20);
                // icons[1] and icons[4] cap the left and right ends of the bar.
                GameCanvas.drawImage(this.icons[1], ((this.screenWidth - this.barImage.getWidth() / 6 * 10) >> 1) - this.icons[1].getWidth() / 2, this.screenHeight - this.footerImage.getHeight() - 20 - this.barImage.getHeight() / this.menuCount - this.icons[1].getHeight() / 4, 0);
                GameCanvas.drawImage(this.icons[4], ((this.screenWidth - this.barImage.getWidth() / 6 * 10) >> 1) - this.icons[4].getWidth() / 2 + this.barImage.getWidth() / 6 * 10, this.screenHeight - this.footerImage.getHeight() - 20 - this.barImage.getHeight() / this.menuCount - this.icons[1].getHeight() / 4, 0);
                // The top half of icons[5] goes above the bar and the bottom half below it.
                GameCanvas.drawRegion(this.icons[5], (this.screenWidth - this.icons[5].getWidth()) >> 1, this.screenHeight - this.footerImage.getHeight() - 20 - this.barImage.getHeight() / this.menuCount - this.icons[5].getHeight() + 5, 0, 0, this.icons[5].getWidth(), this.icons[5].getHeight() >> 1);
                GameCanvas.drawRegion(this.icons[5], (this.screenWidth - this.icons[5].getWidth()) >> 1, this.screenHeight - this.footerImage.getHeight() - 20 - 5 - this.barImage.getHeight() / this.menuCount + 20 + (this.icons[5].getHeight() >> 1), 0, this.icons[5].getHeight() >> 1, this.icons[5].getWidth(), this.icons[5].getHeight() >> 1);
                GameCanvas.drawImage(this.footerImage, (this.screenWidth - this.footerImage.getWidth()) >> 1, this.screenHeight - this.footerImage.getHeight(), 0);
                // barImage is a vertical strip of menuCount rows, and row menuSelection is drawn.
                // With a 160-pixel strip, selection 3 takes 20 pixels starting at y 60.
                GameCanvas.drawRegion(this.barImage, (this.screenWidth - this.barImage.getWidth()) >> 1, this.screenHeight - this.footerImage.getHeight() - 20 + 2 - this.barImage.getHeight() / this.menuCount, 0, this.menuSelection * this.barImage.getHeight() / this.menuCount, this.barImage.getWidth(), this.barImage.getHeight() / this.menuCount);
                break;
            // Phase 3 draws only the background.
            case 3:
                return;
            default:
                break;
        }
    }

    /**
     * Draws the help screen: the title, the panel for subMenu, the page contents and any open
     * cursor. It reads aboutImages[2], so the about images must be loaded again after initScreen
     * clears them.
     */
    public final void drawHelpScreen() {
        GameCanvas.tileImage(GameCanvas.instance.mapImage, this.screenWidth, this.screenHeight);
        GameCanvas.drawFrame(GameCanvas.instance.redBackgroundSprite, (this.screenWidth - (this.screenWidth - (this.screenWidth >> 2))) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) - 48, this.screenWidth - (this.screenWidth >> 2), 10, 1);
        GameCanvas.drawImage(this.helpImages[3], (this.screenWidth - this.helpImages[3].getWidth()) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + ((GameCanvas.instance.redBackgroundSprite.cellHeight - this.icons[0].getHeight()) >> 1) - 48, 0);
        GameCanvas.drawImage(this.helpImages[0], (this.screenWidth - this.helpImages[0].getWidth()) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1) - 52, 0);
        // helpImages[subMenu] is drawn over helpImages[0], so subMenu must stay in 0 to 2.
        GameCanvas.drawImage(this.helpImages[this.subMenu], (this.screenWidth - this.helpImages[this.subMenu].getWidth()) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1) - 52, 0);
        GameCanvas.drawImage(this.aboutImages[2], ((this.screenWidth - this.helpImages[0].getWidth()) >> 1) - this.aboutImages[2].getWidth() / 2, this.screenHeight - (this.screenHeight - GameCanvas.instance.jockImage.getHeight()) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 1) + this.aboutImages[2].getHeight() / 2 + 3 - 52, 0);
        GameCanvas.setColor(16751616);
        switch (this.subMenu) {
            case 0:
                // Shows up to 8 help lines starting at the scroll line rowOffset. Because rowOffset is
                // clamped to 0..7, helpLines must hold at least 16 entries.
                for (int line = 0; line < 8 && line + this.rowOffset <= 15; line++) {
                    // Lines are centered by the first line's length. Every layout on this screen
                    // is moved up by 52 pixels.
                    this.helpFont.drawText(GameCanvas.graphics, this.helpLines[line + this.rowOffset], (this.screenWidth - this.helpLines[0].length() * this.helpFont.charWidth) >> 1, line * this.helpFont.lineHeight + (this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1))) + (GameCanvas.instance.redBackgroundSprite.cellHeight << 2) + 4 - 52, 0);
                }
                break;
            case 1:
                // Page 0 shows items 1 to 7 and page 1 shows items 8 to 14, matching the frames of
                // drawBrewSprite.
                if (this.itemPage == 0) {
                    drawBrewSprite(this.listX + 6, this.listY + (this.itemHeight << 1) + 10 - 52, this.itemIndex + 1);
                    // The title starts right of the icon, one sheet column (brewSprite width / 7)
                    // past listX + 6.
                    this.brewFont.drawText(GameCanvas.graphics, this.brewDesc[this.itemIndex], this.listX + brewSprite.getWidth() / 7 + 6, this.listY + (this.itemHeight << 1) + 10 - 52, 0);
                    // The text is wrapped again on every frame, to the panel width less 45 pixels.
                    String[] lines = GameCanvas.splitText(this.brewDesc1[this.itemIndex], '|', this.helpImages[0].getWidth() - 5 - 40, this.brewFont2);
                    // Stops at lineCount lines or at the end of the text, whichever comes first.
                    for (int line = 0; line < this.lineCount && line <= lines.length - 1; line++) {
                        this.brewFont2.drawText(GameCanvas.graphics, lines[line], (this.screenWidth - lines[0].length() * this.brewFont2.charWidth) >> 1, this.listY + this.itemHeight * 3 + 10 + line * this.brewFont2.lineHeight - 52, 0);
                    }
                }
                if (this.itemPage == 1) {
                    drawBrewSprite(this.listX + 6, this.listY + (this.itemHeight << 1) + 10 - 52, this.itemIndex + this.itemsPerPage + 1);
                    this.brewFont.drawText(GameCanvas.graphics, this.brewDesc[this.itemIndex + this.itemsPerPage], this.listX + brewSprite.getWidth() / 7 + 6, this.listY + (this.itemHeight << 1) + 10 - 52, 0);
                    String[] lines = GameCanvas.splitText(this.brewDesc1[this.itemIndex + this.itemsPerPage], '|', this.helpImages[0].getWidth() - 5 - 40, this.brewFont2);
                    for (int line = 0; line < this.lineCount && line <= lines.length - 1; line++) {
                        this.brewFont2.drawText(GameCanvas.graphics, lines[line], (this.screenWidth - lines[0].length() * this.brewFont2.charWidth) >> 1, this.listY + this.itemHeight * 3 + 10 + line * this.brewFont2.lineHeight - 52, 0);
                    }
                }
                break;
            case 2: {
                int originX = this.gridOriginX;
                int originY = this.gridOriginY;
                int row = 0;
                int slot = 0;
                // Entries 18, 20 and 21 are skipped when assigning expressions to slots.
                for (int index = 0; index < this.expressionSprites.length; index++) {
                    if (index != 20 && index != 21 && index != 18) {
                        // Slots 0 to 21 get actions 0 to 24 without 18, 20 and 21. Slots 22 to 24
                        // keep their earlier action.
                        this.expressionSprites[slot].action = index;
                        slot++;
                    }
                }
                // Draws the first 22 cells, five per row; for example, index 7 goes to column 2 of
                // row 1. The clip keeps drawing inside a two-row band 2 * 29 - 5 = 53 pixels high.
                for (int index = 0; index < this.expressionSprites.length - 3; index++) {
                    if (index != 0 && index % 5 == 0) {
                        row++;
                    }
                    GameCanvas.setClip(originX - this.gridCellWidth, originY - this.gridCellHeight + 10, this.screenWidth, (this.gridCellHeight << 1) - 5);
                    // Rows move up by gridRow cells, and each bubble sits 5 pixels below its
                    // expression.
                    this.bubbleSprites[index].draw(GameCanvas.graphics, originX + index % 5 * this.gridCellWidth, originY + row * this.gridCellHeight - this.gridRow * this.gridCellHeight + 5);
                    this.expressionSprites[index].draw(GameCanvas.graphics, originX + index % 5 * this.gridCellWidth, originY + row * this.gridCellHeight - this.gridRow * this.gridCellHeight);
                }
                GameCanvas.setClip(0, 0, this.screenWidth, this.screenHeight);
                // The selected cell index is (gridRow + rowOffset) * gridColumns + gridIndex %
                // gridColumns. gridRow is the scroll and rowOffset is the row inside the two-row
                // window. For example, gridRow 1, rowOffset 1 and gridIndex 12 give 2 * 5 + 2 = 12.
                this.bubbleSprites[(this.gridRow + this.rowOffset) * this.gridColumns + this.gridIndex % this.gridColumns].draw(GameCanvas.graphics, originX, originY + (this.gridCellHeight << 1) + 8);
                // The selected bubble and expression are also drawn below the grid at originX, two
                // cell heights down.
                this.expressionSprites[(this.gridRow + this.rowOffset) * this.gridColumns + this.gridIndex % this.gridColumns].draw(GameCanvas.graphics, originX, originY + (this.gridCellHeight << 1) + 3);
                // The neighbors on each side go back to frame 0, so only the selected cell
                // animates.
                if (this.gridIndex > 0) {
                    this.expressionSprites[(this.gridRow + this.rowOffset) * this.gridColumns + this.gridIndex % this.gridColumns - 1].frame = 0;
                    this.bubbleSprites[(this.gridRow + this.rowOffset) * this.gridColumns + this.gridIndex % this.gridColumns - 1].frame = 0;
                }
                if (this.gridIndex < this.expressionSprites.length - 1) {
                    this.expressionSprites[(this.gridRow + this.rowOffset) * this.gridColumns + this.gridIndex % this.gridColumns + 1].frame = 0;
                    this.bubbleSprites[(this.gridRow + this.rowOffset) * this.gridColumns + this.gridIndex % this.gridColumns + 1].frame = 0;
                }
                // Only the selected cell advances, and only while the grid cursor is active.
                if (this.panelOpen[1] && this.gridRow + this.rowOffset < this.gridRowCount) {
                    this.expressionSprites[(this.gridRow + this.rowOffset) * this.gridColumns + this.gridIndex % this.gridColumns].nextFrame();
                    this.bubbleSprites[(this.gridRow + this.rowOffset) * this.gridColumns + this.gridIndex % this.gridColumns].nextFrame();
                }
                GameCanvas.setColor(16751616);
                // The title and text use gridIndex directly, so both text files need at least 22
                // entries.
                this.expressionFont.drawText(GameCanvas.graphics, this.expressionTitles[this.gridIndex], originX + 20, originY + (this.gridCellHeight << 1) - 8, 0);
                String[] lines = GameCanvas.splitText(this.expressionTexts[this.gridIndex], '|', this.helpImages[0].getWidth() - 5 - 40, this.expressionTextFont);
                for (int line = 0; line < lines.length; line++) {
                    this.expressionTextFont.drawText(GameCanvas.graphics, lines[line], (this.screenWidth - this.expressionTextFont.charWidth * lines[0].length()) >> 1, originY + line * this.expressionTextFont.lineHeight + this.gridCellHeight * 3 - 15, 0);
                }
                GameCanvas.setColor(16750848);
                // Small marker at x 236 that moves 9 pixels per grid row. gridIndex 12 gives y =
                // 93 + 2 * 9 = 111.
                GameCanvas.fillRect(236, 145 + this.gridIndex / 5 * 9 - 52, 5, 5);
                break;
            }
            default:
                break;
        }
        if (this.panelOpen[0]) {
            // The item cursor uses itemIndex as its column and itemPage as its row.
            drawCursor(frameImage, this.listX, this.listY - 52, this.frameWidth, this.frameHeight, this.itemWidth, this.itemHeight, this.itemIndex, this.itemPage);
        }
        if (this.panelOpen[1]) {
            // The grid cursor is placed by column (gridIndex % 5) and window row (rowOffset).
            drawCursor(frameImage, this.listX - 10, this.listY - 52 - 6, this.frameWidth, this.frameHeight, this.gridCellWidth, this.gridCellHeight, this.gridIndex % this.gridColumns, this.rowOffset);
        }
        GameCanvas.drawSoftKeys(GameCanvas.instance.buttonImage, 1);
    }

    // Draws the four corners of a selection frame around a grid cell.
    public final void drawCursor(Image image, int x, int y, int width, int height, int cellWidth, int cellHeight, int column, int row) {
        // Draws nothing when the image is null.
        if (image == null) {
            return;
        }
        // Each corner is one quadrant of the image. The near edges move in by animOffset and the
        // far edges by twice that, so the frame shrinks by 3 * animOffset as the pulse grows. With
        // column 2, cell 22, width 10 and offset 1, left is 45 and right is 52.
        int left = column * cellWidth + this.animOffset;
        int top = row * cellHeight + this.animOffset;
        int right = column * cellWidth + width - (this.animOffset << 1);
        int bottom = row * cellHeight + height - (this.animOffset << 1);
        GameCanvas.drawRegion(image, x + left, y + top, 0, 0, image.getWidth() >> 1, image.getHeight() >> 1);
        GameCanvas.drawRegion(image, x + (image.getWidth() >> 1) + right, y + top, image.getWidth() >> 1, 0, image.getWidth() >> 1, image.getHeight() >> 1);
        GameCanvas.drawRegion(image, x + left, y + (image.getHeight() >> 1) + bottom, 0, image.getHeight() >> 1, image.getWidth() >> 1, image.getHeight() >> 1);
        GameCanvas.drawRegion(image, x + (image.getWidth() >> 1) + right, y + (image.getHeight() >> 1) + bottom, image.getWidth() >> 1, image.getHeight() >> 1, image.getWidth() >> 1, image.getHeight() >> 1);
    }

    /**
     * Scrolling waits until 15 frames have passed since handleInfoKey last reset frameCounter, so
     * each press pauses the text briefly.
     */
    public final void updateScroll() {
        this.frameCounter++;
        if (this.frameCounter < 15) {
            return;
        }
        // Key -2 moves the text up by scrollStep until |scrollOffset| reaches |scrollLimit -
        // scrollStep|. With limit 204, it stops at -200.
        if (GameCanvas.lastKeyCode == -2) {
            if (Math.abs(this.scrollOffset) < Math.abs(this.scrollLimit - this.scrollStep)) {
                this.scrollOffset -= this.scrollStep;
                return;
            }
        } else if (GameCanvas.lastKeyCode == -1) {
            // Key -1 moves the text back by scrollStep while the offset is below 0.
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.scrollStep;
                return;
            }
        } else if (Math.abs(this.scrollOffset) < Math.abs(this.scrollLimit - this.scrollStep)) {
            this.scrollOffset -= 2;
        }
    }

    /**
     * -7 returns to state 4. The scroll keys only restart the 15-frame wait, because updateScroll
     * reads GameCanvas.lastKeyCode for the direction.
     */
    public final void handleInfoKey(int key) {
        switch (key) {
            case -7:
                GameCanvas.state = 4;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                this.frameCounter = 0;
                return;
            case -1:
            case Canvas.KEY_NUM2:
                this.frameCounter = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Help screen keys. The first switch scrolls the text page; after that, keys go to page
     * switching while no panel is open, or to the open panel.
     */
    public final void handleHelpKey(int key) {
        switch (this.subMenu) {
            case 0:
                switch (key) {
                    case -2:
                    case Canvas.KEY_NUM8:
                        // rowOffset is the help text's first line here, kept in 0..7.
                        if (++this.rowOffset > 7) {
                            this.rowOffset = 7;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (--this.rowOffset < 0) {
                            this.rowOffset = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // With no panel open, -7 leaves the screen, -5, -2 and 5 open the panel of pages 1 and 2,
        // and -4/6 and -3/4 cycle pages. Key -2 has already scrolled the text above, and on page 0
        // it opens nothing.
        if (!this.panelOpen[0] && !this.panelOpen[1]) {
            switch (key) {
                case -7:
                    if (!currentMusic.equals("/mid/menu.mid")) {
                        GameCanvas.state = 14;
                    } else {
                        GameCanvas.state = 4;
                    }
                    GameCanvas.openedFrom = 0;
                    break;
                case -5:
                case -2:
                case Canvas.KEY_NUM5:
                    switch (this.subMenu) {
                        case 1:
                            this.panelOpen[0] = true;
                            this.itemIndex = 0;
                            this.itemPage = 0;
                            // Cursor frame size for the item list. The grid below uses 23 by 20.
                            this.frameWidth = 10;
                            this.frameHeight = 10;
                            return;
                        case 2:
                            this.panelOpen[1] = true;
                            this.itemIndex = 0;
                            this.itemPage = 0;
                            this.frameWidth = 23;
                            this.frameHeight = 20;
                            break;
                        default:
                            break;
                    }
                    return;
                case -4:
                case Canvas.KEY_NUM6:
                    // Pages wrap from 2 back to 0, and the text and grid scroll restart.
                    if (++this.subMenu > 2) {
                        this.subMenu = 0;
                    }
                    this.rowOffset = 0;
                    this.gridRow = 0;
                    return;
                case -3:
                case Canvas.KEY_NUM4:
                    if (--this.subMenu < 0) {
                        this.subMenu = 2;
                    }
                    this.gridRow = 0;
                    this.rowOffset = 0;
                    return;
                default:
                    break;
            }
            return;
        }
        switch (this.subMenu) {
            case 1:
                switch (key) {
                    // Closing the item list also leaves the help screen.
                    case -7:
                        this.panelOpen[0] = false;
                        this.itemIndex = 0;
                        this.itemPage = 0;
                        if (!currentMusic.equals("/mid/menu.mid")) {
                            GameCanvas.state = 14;
                            return;
                        }
                        GameCanvas.state = 4;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Right moves through all 14 items: from page 0 column 6 to page 1 column
                        // 0 (itemsPerPage - 7 is 0), and from page 1 column 6 back to page 0
                        // column 0.
                        if (this.itemPage == 0) {
                            if (++this.itemIndex >= this.itemsPerPage) {
                                this.itemIndex = this.itemsPerPage - 7;
                                this.itemPage++;
                            }
                        } else if (this.itemPage == 1 && ++this.itemIndex >= this.itemsPerPage) {
                            this.itemIndex = 0;
                            this.itemPage = 0;
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        // Left mirrors this: page 0 column 0 goes to page 1 column 6, and page 1
                        // column 0 goes to page 0 column 6.
                        if (this.itemPage == 0) {
                            if (--this.itemIndex < 0) {
                                this.itemIndex = this.itemsPerPage - 1;
                                this.itemPage = 1;
                            }
                        } else if (this.itemPage == 1 && --this.itemIndex < 0) {
                            this.itemIndex = this.itemsPerPage - 1;
                            this.itemPage = 0;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Switches to the other page and keeps the column.
                        if (++this.itemPage > 1) {
                            this.itemPage = 0;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // Goes from page 1 to page 0. On page 0 it closes the list and resets the
                        // cursor.
                        this.itemPage--;
                        if (this.itemPage < 0) {
                            this.panelOpen[0] = false;
                            this.itemIndex = 0;
                            this.itemPage = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (key) {
                    case -7:
                        // Closing the grid rewinds every sprite and leaves the help screen.
                        this.gridIndex = 0;
                        this.rowOffset = 0;
                        this.panelOpen[1] = false;
                        for (int i = 0; i < this.expressionSprites.length; i++) {
                            this.expressionSprites[i].frame = 0;
                            this.bubbleSprites[i].frame = 0;
                        }
                        if (!currentMusic.equals("/mid/menu.mid")) {
                            GameCanvas.state = 14;
                            return;
                        }
                        GameCanvas.state = 4;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Right stops at 21. Entering a new row of 5 moves the window cursor to
                        // row 1, and moving past row 1 scrolls gridRow: going from 9 to 10 with
                        // rowOffset 1 raises gridRow by one.
                        this.gridIndex++;
                        if (this.gridIndex < this.expressionSprites.length - 4) {
                            if (this.gridIndex % this.gridColumns == 0 && ++this.rowOffset > 1) {
                                this.rowOffset = 1;
                                this.gridRow++;
                                return;
                            }
                            break;
                        }
                        this.gridIndex = this.expressionSprites.length - 4;
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        // Left stops at 0. Leaving the start of a row moves up a row, so going
                        // from 10 to 9 lowers rowOffset, or lowers gridRow when rowOffset is
                        // already 0.
                        if (--this.gridIndex > 0) {
                            if ((this.gridIndex + 1) % this.gridColumns == 0 && --this.rowOffset < 0) {
                                this.rowOffset = 0;
                                this.gridRow--;
                                return;
                            }
                            break;
                        }
                        this.gridIndex = 0;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Moves down only while the current row is above gridRowCount - 1, which
                        // is row 4. gridRow is capped at gridColumns - 2, which is 3.
                        if (this.rowOffset + this.gridRow < this.gridRowCount - 1) {
                            if (++this.rowOffset > 1) {
                                this.rowOffset = 1;
                                if (++this.gridRow > this.gridColumns - 2) {
                                    this.gridRow = this.gridColumns - 2;
                                }
                            }
                            int target;
                            // The row stride here is gridRowCount, not gridColumns. The two are
                            // equal only while the 25 expression sprites fill exactly 5 rows of 5.
                            // For example, rowOffset 1, gridRow 2 and gridIndex 13 give 3 * 5 + 3 =
                            // 18. The result is capped at expressionSprites.length - 4, which is
                            // 21.
                            if ((target = (this.rowOffset + this.gridRow) * this.gridRowCount + this.gridIndex % 5) < this.expressionSprites.length - 4) {
                                this.gridIndex = target;
                                return;
                            }
                            this.gridIndex = this.expressionSprites.length - 4;
                            return;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // Moves up a row within the window or scrolls gridRow, then rebuilds
                        // gridIndex with the gridRowCount stride. On the top row, it closes the
                        // grid instead.
                        if (this.rowOffset + this.gridRow > 0) {
                            if (this.rowOffset == 1) {
                                this.rowOffset = 0;
                            } else if (--this.gridRow < 0) {
                                this.gridRow = 0;
                            }
                            this.gridIndex = (this.rowOffset + this.gridRow) * this.gridRowCount + this.gridIndex % 5;
                            return;
                        }
                        this.gridIndex = 0;
                        this.rowOffset = 0;
                        this.panelOpen[1] = false;
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame intro update for phases 0 and 1, and cleanup for phase 2.
     */
    public final void updateIntro() {
        switch (this.screenState) {
            case 0:
                // Nothing moves until introTicks passes 30. Then GameCanvas.active is set, and
                // actor 0 turns to facing 2 with its walk animation.
                if (GameCanvas.instance.introTicks > 30) {
                    GameCanvas.active = true;
                    ((Actor) GameCanvas.instance.actors.elementAt(0)).facing = 2;
                    ((Actor) GameCanvas.instance.actors.elementAt(0)).updateWalkAnim();
                    // For each actor i, actors 0 and 1 step toward the stepTable row given by
                    // actor i's pathStep, so each frame they get one stepToward call per actor in
                    // the list. pathStep stops at the last row, 2.
                    for (int i = 0; i < GameCanvas.instance.actors.size(); i++) {
                        // Actor 0 is moved toward the step of each actor i in turn. Only columns 1
                        // and 2 of a stepTable row are passed to stepToward. pathStep advances after a
                        // stepToward that returns true.
                        if (((Actor) GameCanvas.instance.actors.elementAt(0))
                                .stepToward(this.stepTable[((Actor) GameCanvas.instance.actors.elementAt(i)).pathStep][1], this.stepTable[((Actor) GameCanvas.instance.actors.elementAt(i)).pathStep][2])
                                && ((Actor) GameCanvas.instance.actors.elementAt(0)).pathStep < this.stepTable.length - 1) {
                            ((Actor) GameCanvas.instance.actors.elementAt(0)).pathStep++;
                        }
                        // Actor 1 walks until isArrived. It then plays action 9, and in the last
                        // four frames of that animation (frame above frameCount - 5, so 16 to 19
                        // of 20) the menu animation starts.
                        if (!((Actor) GameCanvas.instance.actors.elementAt(1)).isArrived()) {
                            if (((Actor) GameCanvas.instance.actors.elementAt(1))
                                    .stepToward(this.stepTable[((Actor) GameCanvas.instance.actors.elementAt(i)).pathStep][1], this.stepTable[((Actor) GameCanvas.instance.actors.elementAt(i)).pathStep][2])
                                    && ((Actor) GameCanvas.instance.actors.elementAt(1)).pathStep < this.stepTable.length - 1) {
                                ((Actor) GameCanvas.instance.actors.elementAt(1)).pathStep++;
                            }
                        } else {
                            ((Actor) GameCanvas.instance.actors.elementAt(1)).getSprite().action = 9;
                            if (((Actor) GameCanvas.instance.actors.elementAt(1)).getSprite().frame > ((Actor) GameCanvas.instance.actors.elementAt(1)).getSprite().frameCount() - 5) {
                                this.cutscenePlaying = true;
                                this.menuSprite.setPosition(this.screenWidth >> 1, this.screenHeight >> 1);
                                this.menuSprite.nextFrame();
                                // The menu animation counts as done once its frame passes
                                // frameCount - 2, which is its last frame. It then switches to
                                // action 1 and the menu phase begins.
                                if (this.menuSprite.frame > this.menuSprite.frameCount() - 2) {
                                    GameCanvas.instance.lastKeyCode = -1;
                                    this.menuSprite.setAction(1);
                                    this.screenState = 2;
                                }
                            }
                        }
                    }
                    return;
                }
                break;
            case 1:
                this.menuSprite.nextFrame();
                if (this.menuSprite.frame > this.menuSprite.frameCount() - 2) {
                    this.menuSprite.setAction(1);
                    this.screenState = 2;
                    return;
                }
                break;
            case 2:
                // Menu phase: the intro scene and actors are dropped, and the menu animation keeps
                // running.
                if (GameCanvas.instance.introScene != null) {
                    GameCanvas.instance.introScene = null;
                }
                if (GameCanvas.instance.actors.size() > 0) {
                    GameCanvas.instance.actors.removeAllElements();
                }
                this.menuSprite.nextFrame();
                break;
            default:
                break;
        }
    }

    /**
     * Pulses the cursor on pages 1 and 2 only. The offset runs 0, 1, 2, 3, and the call that finds
     * 3 flips the direction without moving, so one full cycle takes 8 calls.
     */
    public final void updateAnimation() {
        switch (this.subMenu) {
            case 0:
                return;
            case 1:
            case 2:
                switch (this.animDirection) {
                    case 0:
                        if (this.animOffset < this.animMax) {
                            this.animOffset++;
                            return;
                        }
                        this.animDirection = 1;
                        return;
                    case 1:
                        if (this.animOffset > 0) {
                            this.animOffset--;
                            return;
                        }
                        this.animDirection = 0;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Same pulse as updateAnimation, but it runs whatever the help page.
     */
    public final void updateMenu() {
        switch (this.animDirection) {
            case 0:
                if (this.animOffset < this.animMax) {
                    this.animOffset++;
                    return;
                }
                this.animDirection = 1;
                return;
            case 1:
                if (this.animOffset > 0) {
                    this.animOffset--;
                    return;
                }
                this.animDirection = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Main menu keys: during the intro any key skips ahead, and in the menu the keys move the
     * selection or act on it.
     */
    public final void handleMainMenuKey(int key) {
        switch (this.screenState) {
            case 0:
            case 1:
                // Any key skips the intro.
                this.menuSprite.setAction(1);
                this.menuSprite.setPosition(this.screenWidth >> 1, this.screenHeight >> 1);
                this.screenState = 2;
                GameCanvas.instance.introScene = null;
                GameCanvas.active = true;
                GameCanvas.instance.actors.removeAllElements();
                return;
            case 2:
                switch (key) {
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Actions for the selected entry. Entries 4 and 5 do nothing, and the up
                        // and down keys skip them.
                        switch (this.menuSelection) {
                            case 0:
                                GameCanvas.instance.enterState(18);
                                return;
                            case 1:
                                // Marks the main menu as the origin, which the options screen uses
                                // for its rows and its exit, then replaces the playing music
                                // before state 5. When options is left with -7, handleSettingsKey
                                // rebuilds the player from this name.
                                currentMusic = "/mid/menu.mid";
                                GameCanvas.instance.music.stop();
                                GameCanvas.instance.music.close();
                                GameCanvas.instance.music = null;
                                GameCanvas.instance.music = new MidiPlayer("/mid/music_0.mid", "audio/midi");
                                GameCanvas.state = 5;
                                return;
                            case 2:
                                // Opens help on the text page with every scroll position reset.
                                this.subMenu = 0;
                                this.rowOffset = 0;
                                this.gridRow = 0;
                                // openedFrom is reset to 0 when help is left with -7.
                                GameCanvas.openedFrom = 1;
                                GameCanvas.state = 6;
                                return;
                            case 3:
                                // Rewinds the about text and reloads the about images, since
                                // initScreen may have cleared them.
                                this.scrollOffset = 0;
                                loadAboutImages();
                                GameCanvas.state = 7;
                                return;
                            case 4:
                                return;
                            case 5:
                                return;
                            case 6:
                                // Asks the platform to open an external request and prints any
                                // failure, then quits in either case.
                                try {
                                    ((MIDlet) Main.instance)
                                            .platformRequest("http://portal.example/download/book_list.asp?siteid=1000&classid=1245&action=new&sid=");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Main.quit();
                                return;
                            case 7:
                                // Loads the quit image and shows state 10.
                                GameCanvas.instance.loadQuitImage();
                                GameCanvas.state = 10;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Entries 4 and 5 are skipped.
                        this.menuSelection++;
                        if (this.menuSelection == 4) {
                            this.menuSelection = 6;
                        }
                        if (this.menuSelection > this.menuCount - 1) {
                            this.menuSelection = 0;
                            return;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // Going up from 6 jumps to 3, and from 0 wraps to 7.
                        this.menuSelection--;
                        if (this.menuSelection == 5) {
                            this.menuSelection = 3;
                        }
                        if (this.menuSelection < 0) {
                            this.menuSelection = this.menuCount - 1;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * With 0 in lastKeyCode, updateScroll falls back to the automatic drift.
     */
    public static void clearLastKeyCode() {
        GameCanvas.lastKeyCode = 0;
    }

    /**
     * Options screen keys, handled separately for each mode.
     */
    public final void handleSettingsKey(int key) {
        switch (this.mode) {
            case 0:
                switch (key) {
                    case -7:
                        // -7 on the list rebuilds the player from currentMusic, set to loop
                        // without end (-1) and rewound. It plays only when the volume is above 0,
                        // then returns to state 4 from the main menu or to state 14 elsewhere.
                        GameCanvas.instance.music.stop();
                        GameCanvas.instance.music.close();
                        GameCanvas.instance.music = null;
                        GameCanvas.instance.music = new MidiPlayer(currentMusic, "audio/midi");
                        GameCanvas.instance.music.setLoopCount(-1);
                        try {
                            GameCanvas.instance.music.player.setMediaTime(0L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (MidiPlayer.volume > 0) {
                            GameCanvas.instance.music.play();
                        } else {
                            GameCanvas.instance.music.stop();
                        }
                        if (currentMusic.equals("/mid/menu.mid")) {
                            GameCanvas.state = 4;
                            return;
                        }
                        GameCanvas.state = 14;
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        switch (this.optionIndex) {
                            case 0:
                                this.mode = 1;
                                return;
                            case 1:
                                this.mode = 2;
                                break;
                            default:
                                break;
                        }
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Up and down change the row only when targetState is not 14, wrapping
                        // between rows 0 and 1.
                        if (GameCanvas.targetState != 14 && ++this.optionIndex > 1) {
                            this.optionIndex = 0;
                            return;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (GameCanvas.targetState != 14 && --this.optionIndex < 0) {
                            this.optionIndex = 1;
                            return;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case -7:
                        // Leaving the volume page outside the main menu rebuilds the player from
                        // currentMusic and returns to state 14. From the main menu, only the
                        // option list comes back.
                        if (!currentMusic.equals("/mid/menu.mid")) {
                            GameCanvas.instance.music.stop();
                            GameCanvas.instance.music.player.deallocate();
                            GameCanvas.instance.music.player.close();
                            GameCanvas.instance.music.player = null;
                            GameCanvas.instance.music = null;
                            GameCanvas.instance.music = new MidiPlayer(currentMusic, "audio/midi");
                            GameCanvas.instance.music.setLoopCount(-1);
                            GameCanvas.state = 14;
                            this.mode = 0;
                            return;
                        }
                        this.mode = 0;
                        break;
                    case -6:
                        // -6 does the same, but stops the music first only if
                        // MidiPlayer.musicPlaying is set.
                        if (!currentMusic.equals("/mid/menu.mid")) {
                            if (MidiPlayer.musicPlaying) {
                                GameCanvas.instance.music.stop();
                            }
                            GameCanvas.instance.music.close();
                            GameCanvas.instance.music = new MidiPlayer(currentMusic, "audio/midi");
                            GameCanvas.instance.music.setLoopCount(-1);
                            GameCanvas.state = 14;
                            this.mode = 0;
                            return;
                        }
                        this.mode = 0;
                        return;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Each step is 20, and the tune restarts so the new volume can be heard.
                        GameCanvas.instance.music.volumeUp(20);
                        try {
                            GameCanvas.instance.music.player.setMediaTime(0L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GameCanvas.instance.music.play();
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        GameCanvas.instance.music.volumeDown(20);
                        // At volume 0, nothing is replayed.
                        if (MidiPlayer.volume <= 0) {
                            return;
                        }
                        try {
                            GameCanvas.instance.music.player.setMediaTime(0L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GameCanvas.instance.music.play();
                        return;
                    default:
                        break;
                }
                return;
            case 2:
                switch (key) {
                    case -7:
                        // Leaving resets recordsCleared, so the next visit shows the confirmation
                        // again.
                        this.recordsCleared = false;
                        this.mode = 0;
                        return;
                    case -6: {
                        // Clears the save through GameCanvas and switches the page to its second
                        // message.
                        GameCanvas.instance.clearSave();
                        this.recordsCleared = true;
                        return;
                    }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    // The brew sheet holds 7 columns by 2 rows; frames 1-7 are on the top row, 8-14 on the bottom.
    public static void drawBrewSprite(int x, int y, int frame) {
        int cellWidth = brewSprite.getWidth() / 7;
        int cellHeight = brewSprite.getHeight() / 2;
        // Only frames 1 to 14 draw; any other frame draws nothing. Frame 10 takes column 10 - 8 =
        // 2 of the bottom row.
        switch (frame) {
            case 1:
                GameCanvas.drawRegion(brewSprite, x, y, 0, 0, cellWidth, cellHeight);
                break;
            case 2:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 3:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 4:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 5:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 6:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 7:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 8:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 9:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 10:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 11:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 12:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 13:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 14:
                GameCanvas.drawRegion(brewSprite, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            default:
                break;
        }
        // Resets the clip to the full screen after drawing.
        GameCanvas.setClip(0, 0, 320, 240);
    }

    /**
     * Slices frames the same way as drawBrewSprite, but from brewSpriteAlt, with cell sizes taken
     * from brewSprite.
     */
    public static void drawBrewSpriteAlt(int x, int y, int frame) {
        int cellWidth = brewSprite.getWidth() / 7;
        int cellHeight = brewSprite.getHeight() / 2;
        switch (frame) {
            case 1:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, 0, 0, cellWidth, cellHeight);
                break;
            case 2:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 3:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 4:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 5:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 6:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 7:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1) * cellWidth, 0, cellWidth, cellHeight);
                break;
            case 8:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 9:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 10:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 11:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 12:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 13:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            case 14:
                GameCanvas.drawRegion(brewSpriteAlt, x, y, (frame - 1 - 7) * cellWidth, cellHeight, cellWidth, cellHeight);
                break;
            default:
                break;
        }
        GameCanvas.setClip(0, 0, 320, 240);
    }

    /**
     * Draws one or two option rows centered on the screen, the highlight on row selected, and the
     * titles.
     */
    public final void drawOptionRows(String title, String secondTitle, int unused, int offsetY, int selected, BitmapFont font) {
        // The row width is (320 - 6 * cellWidth) / 2, centered on the screen. Rows are two cell
        // heights apart.
        GameCanvas.drawFrame(this.redBarSpriteAlt, (this.screenWidth - ((this.screenWidth - this.redBarSprite.cellWidth * 6) >> 1)) >> 1, ((this.screenHeight - this.redBarSprite.cellHeight) >> 1) + offsetY, (this.screenWidth - this.redBarSprite.cellWidth * 6) >> 1, 10, 1);
        if (secondTitle != null) {
            GameCanvas.drawFrame(this.redBarSpriteAlt, (this.screenWidth - ((this.screenWidth - this.redBarSprite.cellWidth * 6) >> 1)) >> 1, ((this.screenHeight - this.redBarSprite.cellHeight) >> 1) + (this.redBarSpriteAlt.cellHeight << 1) + offsetY, (this.screenWidth - this.redBarSprite.cellWidth * 6) >> 1, 10, 1);
        }
        // The highlight is half the screen wide and moves down two cell heights for each step of
        // selected.
        GameCanvas.drawFrame(this.redBarSprite, (this.screenWidth - (this.screenWidth >> 1)) >> 1, ((this.screenHeight - this.redBarSprite.cellHeight) >> 1) + selected * (this.redBarSpriteAlt.cellHeight << 1) + offsetY, this.screenWidth >> 1, 10, 1);
        GameCanvas.drawImage(this.icons[1], ((this.screenWidth - (this.screenWidth >> 1)) >> 1) - this.icons[1].getWidth(), ((this.screenHeight - this.redBarSprite.cellHeight) >> 1) + selected * (this.redBarSpriteAlt.cellHeight << 1) - ((this.icons[1].getHeight() - this.redBarSpriteAlt.cellHeight) >> 1) + offsetY, 0);
        font.drawText(GameCanvas.graphics, title, (this.screenWidth - font.charWidth * title.length()) >> 1, ((this.screenHeight - this.redBarSprite.cellHeight) >> 1) + ((this.redBarSprite.cellHeight - font.lineHeight) >> 1) + offsetY, 0);
        // The second title is drawn from the main menu and in states 13 and 23, so secondTitle
        // must not be null in those cases.
        if (currentMusic.equals("/mid/menu.mid") || GameCanvas.state == 13 || GameCanvas.state == 23) {
            font.drawText(GameCanvas.graphics, secondTitle, (this.screenWidth - font.charWidth * secondTitle.length()) >> 1, ((this.screenHeight - this.redBarSprite.cellHeight) >> 1) + (this.redBarSpriteAlt.cellHeight << 1) + ((this.redBarSprite.cellHeight - font.lineHeight) >> 1) + offsetY, 0);
        }
    }

    /**
     * Draws a window of visibleCount rows starting at item first, the highlight at window position
     * selected, and the arrows above and below.
     */
    public final void drawListPanel(int visibleCount, int unused, int top, int selected, int first) {
        // Rows sit cellHeight + 6 pixels apart, counted from first so the window always starts at
        // top.
        for (int row = first; row < visibleCount + first; row++) {
            GameCanvas.drawFrame(this.redBarSprite, (this.screenWidth - ((this.screenWidth - this.redBarSprite.cellWidth * 6) >> 1)) >> 1,
                    top + (this.pauseImage.getHeight() - this.redBarImage.getHeight()) + (this.redBarSpriteAlt.cellHeight + 6) * row - first * (this.redBarSpriteAlt.cellHeight + 6), (this.screenWidth - this.redBarSprite.cellWidth * 6) >> 1, 10, 1);
        }
        // The highlight frame is 220 pixels wide, starting at x 50.
        GameCanvas.drawFrame(this.pauseSprite, (this.screenWidth - (this.screenWidth - 100)) >> 1, top + selected * (this.redBarSpriteAlt.cellHeight + 6) + 2, this.screenWidth - 100, this.pauseImage.getHeight(), 0);
        GameCanvas.drawImage(this.icons[1], ((this.screenWidth - (this.screenWidth >> 1)) >> 1) - this.icons[1].getWidth(), top + selected * (this.redBarSpriteAlt.cellHeight + 6) - ((this.icons[1].getHeight() - this.redBarSpriteAlt.cellHeight) >> 1), 0);
        // first + selected is the absolute index of the item in GameCanvas.instance.pauseMenuItems.
        if (first + selected != 0) {
            GameCanvas.drawRegion(this.icons[5], (this.screenWidth - this.icons[5].getWidth()) >> 1, top - 10, 0, 0, this.icons[5].getWidth(), this.icons[5].getHeight() >> 1);
        }
        // The bottom arrow is hidden on the last entry of pauseMenuItems.
        if (first + selected != GameCanvas.instance.pauseMenuItems.length - 1) {
            GameCanvas.drawRegion(this.icons[5], (this.screenWidth - this.icons[5].getWidth()) >> 1, top + visibleCount * (this.redBarSpriteAlt.cellHeight + 6) + 2, 0, this.icons[5].getHeight() >> 1, this.icons[5].getWidth(),
                    this.icons[5].getHeight() >> 1);
        }
    }

    // Draws text with a one-pixel outline in the outline color, then the text itself in the main color.
    public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int color, int outlineColor, int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        // The main color is drawn last, on top of the four offset copies.
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }
}
