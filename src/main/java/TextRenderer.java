/*
 * Runs the front-end screens of a 240x320 MIDP game: the intro scene and main menu, settings with
 * a sound toggle and record clearing, a three-page help viewer with brew icons and animated
 * expressions, an about page, and the stage-select grid with its information overlay. The load
 * methods bring in assets in steps chosen by GameUtil.loadPercent, and the release methods free
 * them, so each draw method expects its loader to have run through the matching steps. Key
 * handlers change this object's fields (page, selection, state, subState) and leave by setting
 * GameUtil.nextScene or calling changeScene. Update methods advance sprites and the animPhase
 * pulse that drawNineSlice uses for cursor frames. State is shared through GameUtil,
 * GameUtil.gameState and static fields such as musicPath, whose match with the menu track decides
 * whether settings and help return to scene 4 or 14.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class TextRenderer {
    /**
     * Static; set to the menu MIDI path when the main menu's second entry is chosen. Settings and
     * help compare against that path to pick their exit scene (4 when equal, 14 otherwise), and
     * the settings dialog uses it to decide whether its second option row is offered.
     */
    public static String musicPath = null;
    /**
     * Settings sub-screen: 0 is the option list, 1 the sound on/off toggle, 2 the clear-record
     * prompt; handleSettingsKey moves between them and drawSettings switches on the value.
     */
    public int subState = 0;

    /**
     * Slots by use: 0 is the settings title, 1 the marker drawn beside a highlighted row, 2 the
     * size reference for the sound toggle layout, 4 the marker at the right end of the main-menu
     * box, and 5 a frame whose top and bottom halves are drawn separately. Slot 3 is loaded and
     * released together with slot 2.
     */
    private Image[] uiImages = new Image[6];
    private Image[] aboutImages = null;
    private Image[] helpImages = null;
    /**
     * Slot 0 holds the stage card drawn by drawStage; releaseImages clears slots 0 and 1.
     */
    public Image[] cardImages = new Image[6];
    /**
     * Static and shared: slots 0-5 load together in the 30-49 step of loadStageAssets, and slot 6
     * is drawn as the stage-list scroll track. releaseImages clears slots 0-5 but leaves slot 6
     * loaded.
     */
    public static Image[] buttonImages = new Image[7];
    public static Image[] numberImages = new Image[3];
    /**
     * Stage-select grid, built once in the 30-49 step with one item per levelCleared entry (24).
     * It is dropped at the start of the next stage load.
     */
    public ScrollGrid itemGrid = null;
    private Image bgImage = null;
    /**
     * Static cursor frame image; drawNineSlice splits it into four quarters and places them around
     * the selected cell.
     */
    public static Image selectorImage = null;
    private Image bigPanelImage;
    private Image fmbjImage = null;
    private Image logoImage = null;
    private Image spareImage = null;
    private Image pauseImage = null;
    private Image redkImage = null;
    /**
     * Icon sheet laid out as 7 columns by 2 rows; drawBrewIcon divides its width by 7 and its
     * height by 2 to get one cell.
     */
    public static Image brewSheetImage;
    public static Image brewSheetAltImage;
    public Image expressionImage;
    /**
     * Sheet shared by all 25 expression bubble sprites, loaded in the 40-69 help step before the
     * sprites that use it are created.
     */
    public Image bubbleImage;
    private int screenWidth;
    private int screenHeight;
    public int soundOption;
    /**
     * Bounds of the filled main-menu box, recomputed on every draw of intro state 2 from the
     * fmbjImage and logoImage sizes.
     */
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    /**
     * Sound-toggle layout, computed on the first draw of settings sub-screen 1; a soundX of 0
     * means it has not been computed yet.
     */
    public int soundX;
    public int soundY;
    public int soundWidth;
    public int soundHeight;
    /**
     * Offset moved by updateScroll in steps of textPadding or 2; opening the about screen resets
     * it to 0.
     */
    public int scrollOffset;
    /**
     * Height of the about text area; the stage panel is drawn 16 pixels taller than this.
     */
    private int panelHeight = 168;
    /**
     * Step size used by updateScroll. The drawing code uses GameUtil.textPadding instead, which is
     * a separate value.
     */
    private int textPadding = 4;
    /**
     * Picks the clear-record prompt: false shows clearPromptTexts[0] together with the two-key
     * soft-key set, and true shows clearPromptTexts[1] after saveRecord has run.
     */
    private boolean confirmMode;
    /**
     * Help page: 0 is text, 1 brew icons, 2 expression animations. handleMenuKey wraps it over
     * 0..2, and drawHelp draws helpImages[page] as the page overlay.
     */
    public int page = 0;
    /**
     * Selector frame size, set when a help panel gains focus: 10x10 for brews and 23x20 for
     * expressions.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Brew selection on help page 1: selIndex is the column 0..6 and selPage the row 0 or 1, so
     * the brew id is selIndex + selPage * pageSize + 1. For example, column 2 on row 1 gives 2 + 7
     * + 1 = 10.
     */
    private int selIndex;
    private int selPage;
    /**
     * Brews per row; matches the 7 columns of brewSheetImage.
     */
    private int pageSize = 7;
    /**
     * Brew panel cell size and origin. They place the selector frame and the detail text drawn
     * below the grid, and page 2 reuses cellY for its text.
     */
    private int cellWidth = 22;
    private int cellHeight = 22;
    private int cellX = 41;
    private int cellY = 138;
    /**
     * Expression selection on help page 2, kept between 0 and cellSprites.length - 4 (21 with 25
     * sprites).
     */
    private int selectedIndex;
    /**
     * Cursor row within the two visible expression rows (0 or 1). On help page 0 it is only
     * clamped to 0..7.
     */
    private int rowInPage;
    /**
     * First visible expression row; the selected cell is (pageIndex + rowInPage) * columns +
     * selectedIndex % columns.
     */
    private int pageIndex;
    /**
     * Expression grid origin and cell size, with `columns` cells per row.
     */
    private int listX = 51;
    private int listY = 156;
    private int itemWidth = 31;
    private int itemHeight = 29;
    private int columns = 5;
    /**
     * Number of `columns`-wide rows of expression sprites, computed by ceiling division in
     * loadHelpAssets.
     */
    private int pageCount;
    /**
     * Pulse offset between 0 and animMax, applied by drawNineSlice; animDir 0 counts up and 1
     * counts down.
     */
    private int animPhase = 0;
    private byte animDir;
    /**
     * Parallel to expressionBodies and indexed by selectedIndex: the title drawn next to the
     * preview and the body fed to expressionScroller.
     */
    private String[] expressionTitles;
    private String[] expressionBodies;
    private byte animMax = 3;
    /**
     * Entry 0 is true while the brew panel on help page 1 has focus, entry 1 while the expression
     * panel on page 2 has focus. With either set, handleMenuKey sends keys to the panel instead of
     * switching pages.
     */
    private boolean[] panelOpen = new boolean[2];
    /**
     * Reset to 0 when the menu assets load; updateScroll does nothing until it reaches 15.
     */
    private int frameCounter;
    /**
     * Intro state: 0 plays the opening actor scene, 1 plays the menu sprite in, 2 is the
     * interactive main menu, and 3 draws only the background.
     */
    public int state;
    /**
     * Set near the end of the actor scene so drawIntro state 0 also draws the menu sprite.
     */
    private boolean showIntroSprite;
    /**
     * The fmbj image holds one horizontal strip per menu entry, so its height is divided by this
     * count. menuCursor runs 0..7 but skips 4 and 5.
     */
    private int menuItemCount = 8;
    private int menuCursor;
    private Panel smallPanel;
    private Panel thinPanel;
    private Panel bigPanel;
    private Panel buttonPanel;
    private BitmapFont titleFont;
    private BitmapFont bodyFont;
    private BitmapFont hintFont;
    private BitmapFont smallFont;
    private BitmapFont extraFont;
    /**
     * Index 0 is shown while confirmMode is false and index 1 afterwards; drawSettings splits the
     * chosen text with splitLines to the dialog width.
     */
    private String[] clearPromptTexts = {"是否清除记录？如果选择确定，那么至今为止的游戏记录都会被清除！",
            "游戏记录已全部清除！"};
    private String[] helpTexts;
    /**
     * Indexed by brew number minus one: the short line drawn beside the icon. brewDescriptions2
     * holds the longer text that brewScroller shows below it.
     */
    String[] brewDescriptions;
    String[] brewDescriptions2;
    /**
     * Lines read during stage loading; browseEntries and scoreEntries are the comma-split line at
     * GameUtil.browseIndex, used by drawScoreboard for icons and text lines.
     */
    String[] browseIds;
    String[] browseEntries;
    String[] scoreIds;
    String[] scoreEntries;
    private String[] guankaLabels;
    /**
     * One flag per stage (24). Its length sets the stage grid item count, and entry 0 is set true
     * each time loadStageAssets runs its 50-69 step.
     */
    static boolean[] levelCleared = new boolean[24];
    /**
     * Scoreboard panel width, set to screenWidth - 36 (204) during stage loading.
     */
    int panelWidth;
    /**
     * Scoreboard height in pixels: the number of text lines times lineHeight, computed in the last
     * stage-loading step.
     */
    int contentHeight;
    /**
     * Icons per row in the scoreboard's item list.
     */
    int gridColumns = 8;
    /**
     * When true, drawStage overlays the scoreboard and holds the hint text visible.
     */
    boolean showHint;
    private Actor actorRef = null;
    /**
     * The 25 expression sprites and their bubble sprites, created in lockstep so the same index
     * refers to one cell in both arrays.
     */
    private Sprite[] cellSprites = null;
    private Sprite[] cellBubbleSprites = null;
    /**
     * Three intro waypoints. Columns 1 and 2 are the target passed to stepToward, and the row is
     * chosen by an actor's score.
     */
    private int[][] frameTable;
    private Sprite menuSprite;
    private Image menuImage;
    private TextScroller helpScroller;
    private TextScroller brewScroller;
    private TextScroller expressionScroller;
    private TextScroller aboutScroller;

    /**
     * Fixes the layout to a 240x320 screen and loads the brew sheet and cursor frame up front,
     * because the static drawing helpers read them without loading them.
     */
    public TextRenderer() {
        this.screenWidth = 240;
        this.screenHeight = 320;
        brewSheetImage = GameUtil.loadImage("ui/brew");
        selectorImage = GameUtil.loadImage("ui/xk");
        this.confirmMode = false;
    }

    public final void loadMenuAssets() {
        // Loading is spread across calls, with GameUtil.loadPercent choosing the step: 20-39 loads the
        // menu sprite and images, 60 and up builds the panels, and every other value does nothing.
        // Each asset loads only while its field is null, so repeated calls reuse what is loaded.
        if (GameUtil.loadPercent >= 20) {
            // This branch already requires loadPercent of at least 20, so this test is the 20-39
            // step.
            if (GameUtil.loadPercent < 40 && GameUtil.loadPercent >= 20) {
                this.frameCounter = 0;
                // The sprite below is built from menuImage, so the image has to be loaded first.
                if (this.menuImage == null) {
                    this.menuImage = GameUtil.loadImage("ui/menu");
                }
                if (this.menuSprite == null) {
                    this.menuSprite = new Sprite("/ui/menu.sprite", this.menuImage);
                }
                // Centered at (120, 160) on each pass through this step, whether or not the sprite
                // was just created.
                this.menuSprite.setPosition(this.screenWidth >> 1, this.screenHeight >> 1);
                if (this.frameTable == null) {
                    this.frameTable = new int[][]{{7, -12, 15}, {7, -10, 15}, {7, -12, 15}};
                }
                if (this.bgImage == null) {
                    this.bgImage = GameUtil.loadImage("ui/fmbj0");
                }
                if (this.fmbjImage == null) {
                    this.fmbjImage = GameUtil.loadImage("ui/fmbj2");
                }
                if (this.logoImage == null) {
                    this.logoImage = GameUtil.loadImage("ui/a_onesoft");
                }
                if (this.uiImages[1] == null) {
                    this.uiImages[1] = GameUtil.loadImage("ui/indexImg");
                }
                if (this.uiImages[4] == null) {
                    this.uiImages[4] = GameUtil.loadImage("ui/indexImg1");
                }
                if (this.uiImages[5] == null) {
                    this.uiImages[5] = GameUtil.loadImage("ui/menu_1");
                    return;
                }
            } else if ((GameUtil.loadPercent < 40 || GameUtil.loadPercent >= 60) && GameUtil.loadPercent >= 60) {
                this.loadPanels();
            }
        }
    }

    /**
     * Loads all six uiImages slots in a single call rather than in steps. Each slot loads only
     * while empty, so slots 1, 4 and 5 already loaded by the menu are reused.
     */
    public final void loadSettingsAssets() {
        if (this.uiImages[0] == null) {
            this.uiImages[0] = GameUtil.loadImage("ui/gameset");
        }
        if (this.uiImages[1] == null) {
            this.uiImages[1] = GameUtil.loadImage("ui/indexImg");
        }
        if (this.uiImages[2] == null) {
            this.uiImages[2] = GameUtil.loadImage("ui/sound");
        }
        if (this.uiImages[3] == null) {
            this.uiImages[3] = GameUtil.loadImage("ui/sound1");
        }
        if (this.uiImages[4] == null) {
            this.uiImages[4] = GameUtil.loadImage("ui/indexImg1");
        }
        if (this.uiImages[5] == null) {
            this.uiImages[5] = GameUtil.loadImage("ui/menu_1");
        }
    }

    /**
     * Help loading is staged by GameUtil.loadPercent. Below 20: frame images and two empty 25-slot
     * sprite arrays. 20-39: help pages and texts. 40-69: expression sheet images. 70-89: the
     * sprites themselves. 90 and up: the about image array. The 70-89 step needs both the arrays
     * from the first step and the images from the 40-69 step.
     */
    public final void loadHelpAssets() {
        if (GameUtil.loadPercent < 20) {
            if (this.uiImages[0] == null) {
                this.uiImages[0] = GameUtil.loadImage("ui/gameset");
            }
            if (this.uiImages[5] == null) {
                this.uiImages[5] = GameUtil.loadImage("ui/menu_1");
            }
            // Both sprite arrays are allocated together, keyed on cellBubbleSprites alone; the
            // sprites in them are created in the 70-89 step.
            if (this.cellBubbleSprites == null) {
                this.cellSprites = new Sprite[25];
                this.cellBubbleSprites = new Sprite[25];
            }
            // Makes drawHelp rebuild the brew or expression scroller on its next draw.
            TextScroller.dirty = true;
            // Help opens on the text page.
            this.page = 0;
            return;
        }
        if (GameUtil.loadPercent >= 20 && GameUtil.loadPercent < 40) {
            if (this.helpImages == null) {
                // Four slots: 0 is the frame, 1 and 2 the page overlays, 3 the title. drawHelp
                // draws helpImages[page], so pages 0-2 map to slots 0-2.
                this.helpImages = new Image[4];
            }
            if (this.helpImages[0] == null) {
                this.helpImages[0] = GameUtil.loadImage("ui/help_0");
            }
            if (this.helpImages[1] == null) {
                this.helpImages[1] = GameUtil.loadImage("ui/help_1");
            }
            if (this.helpImages[2] == null) {
                this.helpImages[2] = GameUtil.loadImage("ui/help_2");
            }
            if (this.helpImages[3] == null) {
                this.helpImages[3] = GameUtil.loadImage("ui/help_3");
            }
            if (this.helpTexts == null) {
                // The wrap width comes from help_0, which is why helpImages[0] must be loaded
                // earlier in this same step.
                this.helpTexts = GameUtil.splitLines(GameUtil.gameState.readText("/help.txt"), '|', this.helpImages[0].getWidth() - 30);
                if (this.helpScroller == null) {
                    String text = GameUtil.gameState.readText("/help.txt");
                    // Four lines tall and the same width as the split text above; reset puts it
                    // back at the start of the text.
                    this.helpScroller = new TextScroller(text, this.helpImages[0].getWidth() - 30, 4 * GameUtil.lineHeight, 0, true);
                    this.helpScroller.reset();
                }
            }
            if (this.brewDescriptions == null) {
                // A width of screenWidth * 100 (24000) is far wider than any line, so each
                // '|'-separated entry stays one element; drawHelp indexes it by brew number.
                this.brewDescriptions = GameUtil.splitLines(GameUtil.gameState.readText("/brew_d.txt"), '|', this.screenWidth * 100);
            }
            if (this.brewDescriptions2 == null) {
                this.brewDescriptions2 = GameUtil.splitLines(GameUtil.gameState.readText("/brew_d1.txt"), '|', this.screenWidth * 100);
            }
            if (this.expressionTitles == null) {
                this.expressionTitles = GameUtil.splitLines(GameUtil.gameState.readText("/Expression/express_t.txt"), '|', this.screenWidth * 100);
            }
            if (this.expressionBodies == null) {
                this.expressionBodies = GameUtil.splitLines(GameUtil.gameState.readText("/Expression/express.txt"), '|', this.screenWidth * 100);
                if (this.expressionScroller == null) {
                    // Built for the current selection and two lines tall; drawHelp replaces it
                    // whenever TextScroller.dirty is set.
                    this.expressionScroller = new TextScroller(this.expressionBodies[this.selectedIndex], this.helpImages[0].getWidth() - 5 - 40, 2 * GameUtil.lineHeight, 0, true);
                    return;
                }
            }
        } else if (GameUtil.loadPercent >= 40 && GameUtil.loadPercent < 70) {
            if (this.expressionImage == null) {
                this.expressionImage = GameUtil.loadImage("Expression/Expression");
            }
            if (this.bubbleImage == null) {
                this.bubbleImage = GameUtil.loadImage("Expression/qipao");
                return;
            }
        } else {
            if (GameUtil.loadPercent >= 70 && GameUtil.loadPercent < 90) {
                // Checks the last slot so the 25 pairs are created only once, even if this step
                // runs on several calls.
                if (this.cellBubbleSprites[this.cellBubbleSprites.length - 1] == null) {
                    for (int idx = 0; idx < this.cellSprites.length; idx++) {
                        this.cellSprites[idx] = new Sprite("/Expression/Expression.sprite", this.expressionImage);
                        this.cellBubbleSprites[idx] = new Sprite("/Expression/qipao.sprite", this.bubbleImage);
                    }
                }
                // Ceiling division of sprites by columns: 25 / 5 gives exactly 5 rows, while 26
                // sprites would give 5 + 1 = 6.
                this.pageCount = this.cellSprites.length % this.columns == 0
                        ? this.cellSprites.length / this.columns
                        : this.cellSprites.length / this.columns + 1;
                return;
            }
            // Reached at loadPercent 90 and above; this step only makes a 5-slot array and loads
            // no images.
            if (this.aboutImages == null) {
                this.aboutImages = new Image[5];
            }
        }
    }

    /**
     * Drops every help-only resource so the next loadHelpAssets rebuilds it; handleMenuKey calls
     * this on each of its exits from help. It also clears all five fonts and about image slot 2.
     */
    private void releaseHelpAssets() {
        this.cellBubbleSprites = null;
        this.cellSprites = null;
        this.titleFont = null;
        this.bodyFont = null;
        this.hintFont = null;
        this.smallFont = null;
        this.extraFont = null;
        if (this.helpImages != null) {
            for (int idx = 0; idx < this.helpImages.length; idx++) {
                this.helpImages[idx] = null;
            }
            this.helpImages = null;
        }
        if (this.helpTexts != null) {
            this.helpTexts = null;
        }
        if (this.brewDescriptions != null) {
            this.brewDescriptions = null;
        }
        if (this.brewDescriptions2 != null) {
            this.brewDescriptions2 = null;
        }
        if (this.helpScroller != null) {
            this.helpScroller = null;
        }
        if (this.brewScroller != null) {
            this.brewScroller = null;
        }
        if (this.expressionScroller != null) {
            this.expressionScroller = null;
        }
        if (this.expressionTitles != null) {
            this.expressionTitles = null;
        }
        if (this.expressionBodies != null) {
            this.expressionBodies = null;
        }
        if (this.aboutImages[2] != null) {
            this.aboutImages[2] = null;
        }
    }

    /**
     * Loads everything in one call, from the main menu's fourth entry, before the scene switches
     * to the about screen. The scroller gets the trimmed text at 200 pixels wide (screenWidth -
     * 40) and panelHeight (168) tall.
     */
    public final void loadAboutAssets() {
        if (this.uiImages[0] == null) {
            this.uiImages[0] = GameUtil.loadImage("ui/gameset");
        }
        if (this.aboutImages == null) {
            this.aboutImages = new Image[4];
        }
        if (this.aboutImages[1] == null) {
            this.aboutImages[1] = GameUtil.loadImage("ui/about_1");
        }
        if (this.aboutScroller == null) {
            this.aboutScroller = new TextScroller(GameUtil.gameState.readText("/k.txt").trim(), this.screenWidth - 40, this.panelHeight, 0, false);
        }
    }

    /**
     * Clears every about image and the scroller; called when leaving the about screen and in the
     * first stage-loading step.
     */
    private void releaseAboutAssets() {
        if (this.aboutImages != null) {
            for (int idx = 0; idx < this.aboutImages.length; idx++) {
                this.aboutImages[idx] = null;
            }
            this.aboutImages = null;
        }
        this.aboutScroller = null;
    }

    /**
     * Panel images are loaded before the Panel objects that wrap them, so each panel is built
     * after its image field is filled; thinPanel loads its image inline. Each object is built once
     * and then kept.
     */
    private void loadPanels() {
        if (this.pauseImage == null) {
            this.pauseImage = GameUtil.loadImage("ui/puse");
        }
        if (this.redkImage == null) {
            this.redkImage = GameUtil.loadImage("ui/s_redk");
        }
        if (this.bigPanelImage == null) {
            this.bigPanelImage = GameUtil.loadImage("ui/s_redk2");
        }
        if (this.aboutImages == null) {
            this.aboutImages = new Image[4];
        }
        if (this.aboutImages[1] == null) {
            this.aboutImages[1] = GameUtil.loadImage("ui/about_1");
        }
        if (this.smallPanel == null) {
            this.smallPanel = new Panel(this.redkImage, 5, 18);
        }
        if (this.thinPanel == null) {
            this.thinPanel = new Panel(GameUtil.loadImage("ui/s_redk1"), 5, 18);
        }
        if (this.bigPanel == null) {
            this.bigPanel = new Panel(this.bigPanelImage, 8, 8);
        }
        if (this.buttonPanel == null) {
            this.buttonPanel = new Panel(this.pauseImage, 10, 22);
        }
    }

    /**
     * Runs in steps like the other loaders. Below 20 it frees menu, help and about resources and
     * opens the map pack files. At 20-29 it resets the game state, at 30-49 it loads button images
     * and builds the stage grid, at 50-69 it reads the stage text lists, and at 70 and up it
     * builds panels and sizes the scoreboard.
     */
    public final void loadStageAssets() {
        if (GameUtil.loadPercent < 20) {
            GameUtil.gameState.stageCounter = 0;
            if (this.aboutImages != null) {
                for (int idx = 0; idx < this.aboutImages.length; idx++) {
                    this.aboutImages[idx] = null;
                }
                this.aboutImages = null;
            }
            if (this.helpImages != null) {
                for (int idx = 0; idx < this.helpImages.length; idx++) {
                    this.helpImages[idx] = null;
                }
                this.helpImages = null;
            }
            if (this.uiImages[0] != null) {
                this.uiImages[0] = null;
            }
            if (this.uiImages[2] != null) {
                this.uiImages[2] = null;
            }
            if (this.uiImages[3] != null) {
                this.uiImages[3] = null;
            }
            if (this.fmbjImage != null) {
                this.fmbjImage = null;
            }
            if (this.cellSprites != null) {
                this.cellSprites = null;
            }
            if (this.cellBubbleSprites != null) {
                this.cellBubbleSprites = null;
            }
            if (this.menuSprite != null) {
                this.menuSprite = null;
            }
            // Clears the image reference of every Sprite registered in Sprite.instances, including
            // sprites this class does not hold.
            for (int idx = 0; idx < Sprite.instances.size(); idx++) {
                Sprite sprite;
                (sprite = (Sprite) Sprite.instances.elementAt(idx)).image = null;
            }
            if (this.menuImage != null) {
                this.menuImage = null;
            }
            if (this.logoImage != null) {
                this.logoImage = null;
            }
            if (this.expressionImage != null) {
                this.expressionImage = null;
            }
            if (this.bubbleImage != null) {
                this.bubbleImage = null;
            }
            if (this.bgImage != null) {
                this.bgImage = null;
            }
            if (GameUtil.gameState.menuResource != null) {
                GameUtil.gameState.menuResource = null;
            }
            if (this.uiImages[4] != null) {
                this.uiImages[4] = null;
            }
            // Actors from the intro are removed before the stage data is opened.
            GameUtil.gameState.actors.removeAllElements();
            this.itemGrid = null;
            if (this.bgImage != null) {
                this.bgImage = null;
            }
            if (this.menuSprite != null) {
                this.menuSprite = null;
            }
            if (this.menuImage != null) {
                this.menuImage = null;
            }
            if (this.logoImage != null) {
                this.logoImage = null;
            }
            if (this.fmbjImage != null) {
                this.fmbjImage = null;
            }
            GameUtil.gameState.actors.removeAllElements();
            this.releaseAboutAssets();
            // The pack readers live in static GameUtil fields, so they are opened once and reused
            // across later stage loads.
            if (GameUtil.indexLoader == null) {
                GameUtil.indexLoader = new IndexFile("/map/index.idx");
            }
            if (GameUtil.parLoader == null) {
                GameUtil.parLoader = new PackFile("/map/image.par");
            }
            if (GameUtil.gameState.mapPar == null) {
                GameUtil.gameState.mapPar = new PackFile("/map/map.par");
                return;
            }
        } else if (GameUtil.loadPercent >= 20 && GameUtil.loadPercent < 30) {
            GameUtil.gameState.reset();
        } else if (GameUtil.loadPercent >= 30 && GameUtil.loadPercent < 50) {
            if (buttonImages[0] == null) {
                buttonImages[0] = GameUtil.loadImage("diduan/anniu0");
            }
            if (buttonImages[1] == null) {
                buttonImages[1] = GameUtil.loadImage("diduan/anniu1");
            }
            if (buttonImages[2] == null) {
                buttonImages[2] = GameUtil.loadImage("diduan/anniu2");
            }
            if (buttonImages[3] == null) {
                buttonImages[3] = GameUtil.loadImage("diduan/anniu3");
            }
            if (buttonImages[4] == null) {
                buttonImages[4] = GameUtil.loadImage("diduan/anniu4");
            }
            if (buttonImages[5] == null) {
                buttonImages[5] = GameUtil.loadImage("diduan/anniu5");
            }
            if (buttonImages[6] == null) {
                buttonImages[6] = GameUtil.loadImage("diduan/lt");
            }
            if (numberImages[0] == null) {
                numberImages[0] = GameUtil.loadImage("diduan/num1");
            }
            if (numberImages[1] == null) {
                numberImages[1] = GameUtil.loadImage("diduan/num2");
            }
            if (numberImages[2] == null) {
                numberImages[2] = GameUtil.loadImage("diduan/num3");
            }
            // Built once per load cycle, because the first step sets it back to null; its item
            // count is levelCleared.length, 24.
            if (this.itemGrid == null) {
                this.itemGrid = new ScrollGrid(this.screenWidth, this.screenHeight);
                this.itemGrid.setItemCount(levelCleared.length);
                this.itemGrid.initLayout(3, 3, 54, 58);
                return;
            }
        } else {
            if (GameUtil.loadPercent >= 50 && GameUtil.loadPercent < 70) {
                // 240 - 36 = 204, which leaves an 18-pixel margin on each side when the panel is
                // centered.
                this.panelWidth = this.screenWidth - 36;
                if (this.browseIds == null) {
                    // A width of 999999999 turns off wrapping, so each '|' line becomes one entry;
                    // browseIndex then picks one line, which is split on commas.
                    this.browseIds = GameUtil.splitLines(GameUtil.gameState.readText("/brow_id.txt"), '|', 999999999);
                }
                if (this.browseEntries == null) {
                    this.browseEntries = GameUtil.splitLines(this.browseIds[GameUtil.browseIndex], ',', 999999999);
                }
                if (this.scoreIds == null) {
                    this.scoreIds = GameUtil.splitLines(GameUtil.gameState.readText("/score.txt"), '|', 999999999);
                }
                if (this.scoreEntries == null) {
                    this.scoreEntries = GameUtil.splitLines(this.scoreIds[GameUtil.browseIndex], ',', 999999999);
                }
                // The first stage is marked cleared each time this step runs, and the scoreboard
                // overlay starts hidden.
                levelCleared[0] = true;
                this.showHint = false;
                return;
            }
            if (GameUtil.loadPercent >= 70) {
                this.loadPanels();
                // Example: 3 score entries and 10 icons give 3 + 10 / 8 + 6 = 3 + 1 + 6 = 10
                // lines. The integer division counts only full rows of 8 icons.
                this.contentHeight = (this.scoreEntries.length + this.browseEntries.length / this.gridColumns + 6) * GameUtil.lineHeight;
                if (this.cardImages[0] == null) {
                    this.cardImages[0] = GameUtil.loadImage("ui/guanka");
                }
                // Labels used by drawScoreboard: index 0 heads the first line and index 1 heads
                // the item icons.
                if (this.guankaLabels == null) {
                    this.guankaLabels = new String[]{"过关条件", "道具", "第", "日", "街边饭馆", "家庭餐馆", "连锁餐厅"};
                }
            }
        }
    }

    public final void drawScoreboard() {
        try {
            GameUtil.drawBox(this.bigPanelImage, this.screenWidth - this.panelWidth >> 1,
                    this.screenHeight - this.contentHeight >> 1, this.panelWidth, this.contentHeight);
            // The corner image is aligned to the panel's bottom-right and pushed 7 pixels past it.
            GameUtil.drawImage(this.aboutImages[1],
                    (this.screenWidth - this.panelWidth >> 1) + this.panelWidth - this.aboutImages[1].getWidth() + 7,
                    (this.screenHeight - this.contentHeight >> 1) + this.contentHeight - this.aboutImages[1].getHeight() + 7,
                    0);
            GameUtil.setColor(16046088);
            GameUtil.graphics.fillRoundRect(
                    (this.screenWidth - this.panelWidth >> 1) + GameUtil.textPadding - 4,
                    (this.screenHeight - this.contentHeight >> 1) + GameUtil.lineHeight - 1,
                    this.panelWidth - 40, GameUtil.lineHeight + 4, 0, 0);
            GameUtil.setColor(1297646);
            drawOutlinedText(GameUtil.graphics, this.guankaLabels[0],
                    (this.screenWidth - this.panelWidth >> 1) + GameUtil.textPadding,
                    (this.screenHeight - this.contentHeight >> 1) + GameUtil.lineHeight, 0, -1, 0);
            GameUtil.setColor(16030991);
            GameUtil.graphics.fillRoundRect(
                    (this.screenWidth - this.panelWidth >> 1) + GameUtil.textPadding - 4,
                    (this.screenHeight - this.contentHeight >> 1) + (GameUtil.lineHeight << 2)
                            + this.scoreEntries.length * GameUtil.lineHeight - 2,
                    (GameUtil.textPadding << 1) + 6, GameUtil.lineHeight + 4, 0, 0);
            GameUtil.setColor(-1);
            GameUtil.drawText(this.guankaLabels[1],
                    (this.screenWidth - this.panelWidth >> 1) + GameUtil.textPadding,
                    (this.screenHeight - this.contentHeight >> 1) + (GameUtil.lineHeight << 2)
                            + this.scoreEntries.length * GameUtil.lineHeight,
                    0);
            for (int idx = 0; idx < this.browseEntries.length; idx++) {
                // Icons start right of the label (its character count times lineHeight) and step
                // 18 pixels per column and 20 per row. For example, index 9 with 8 columns lands
                // in column 1, row 1. Each entry is parsed as a brew id for drawBrewIcon.
                drawBrewIcon(
                        (this.screenWidth - this.panelWidth >> 1) + GameUtil.textPadding
                                + GameUtil.lineHeight * this.guankaLabels[1].length() + idx % this.gridColumns * 18 + 3,
                        (this.screenHeight - this.contentHeight >> 1) + (GameUtil.lineHeight << 2)
                        + this.scoreEntries.length * GameUtil.lineHeight
                        + idx / this.gridColumns * 20,
                        Actor.parseInt(this.browseEntries[idx]));
            }
            for (int idx = 0; idx < this.scoreEntries.length; idx++) {
                GameUtil.setColor(-1);
                GameUtil.drawText(this.scoreEntries[idx],
                        (this.screenWidth - this.panelWidth >> 1) + GameUtil.textPadding,
                        (this.screenHeight - this.contentHeight >> 1) + GameUtil.lineHeight * 3
                                + idx * GameUtil.lineHeight,
                        0);
            }
            return;
        } catch (Exception e1) {
            GameUtil.graphics.setColor(60672);
            GameUtil.graphics.drawString("tishi", 0, 0, 0);
            return;
        }
    }

    /**
     * Draws the settings screen: backdrop, header, a title strip, then the sub-screen chosen by
     * subState. The strip is (240 - 180) >> 1 = 30 from the left and 180 wide, at y equal to twice
     * the header height, since screenHeight - (screenHeight - 2h) is 2h.
     */
    public final void drawSettings() {
        GameUtil.drawBackdrop(GameUtil.gameState.backdrop, this.screenWidth, this.screenHeight);
        GameUtil.drawImage(GameUtil.gameState.headerImage, 5, 5, 0);
        GameUtil.drawTiled(GameUtil.gameState.panelSprite,
                this.screenWidth - (this.screenWidth - (this.screenWidth >> 2)) >> 1,
                this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1)),
                this.screenWidth - (this.screenWidth >> 2), 10, 1);
        GameUtil.drawImage(this.uiImages[0],
                this.screenWidth - this.uiImages[0].getWidth() >> 1,
                this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1))
                        + (GameUtil.gameState.panelSprite.cellHeight - this.uiImages[0].getHeight() >> 1),
                0);
        switch (this.subState) {
            case 0:
                if (musicPath.equals("/mid/menu.mid")) {
                    // From the menu path both rows are offered and soundOption picks the
                    // highlighted one; elsewhere only the sound row is drawn, highlighted at row
                    // 0.
                    this.drawOptionDialog("声音设置", "清除记录", 0, 0, this.soundOption, GameUtil.fontSet);
                } else {
                    this.drawOptionDialog("声音设置", null, 0, 0, 0, GameUtil.fontSet);
                }
                GameUtil.drawSoftKey(GameUtil.gameState.softKeys, 2);
                return;
            case 1:
                // Computed once and cached; soundY lands two thinPanel cell heights below the top
                // of a four-cell block centered vertically.
                if (this.soundX == 0) {
                    this.soundX = this.screenWidth - this.uiImages[2].getWidth() >> 1;
                    this.soundY = (this.screenHeight - (this.thinPanel.cellHeight << 2) >> 1) + (this.thinPanel.cellHeight << 1);
                    this.soundWidth = this.uiImages[2].getWidth();
                    this.soundHeight = this.uiImages[2].getHeight();
                }
                GameUtil.drawTiled(this.smallPanel, this.screenWidth - (this.screenWidth >> 1) >> 1,
                        this.screenHeight - (this.smallPanel.cellHeight << 2) >> 1, this.screenWidth >> 1, 10, 1);
                GameUtil.drawImage(this.uiImages[1],
                        (this.screenWidth - (this.screenWidth >> 1) >> 1) - this.uiImages[1].getWidth(),
                        (this.screenHeight - (this.smallPanel.cellHeight << 2) >> 1)
                                - (this.uiImages[1].getHeight() - this.thinPanel.cellHeight >> 1),
                        0);
                GameUtil.setColor(0);
                // Shows the current Buff.soundOn state centered at the cached soundY; anchor 17 is
                // HCENTER | TOP.
                GameUtil.drawText(Buff.soundOn ? "《《 开 》》" : "《《 关 》》",
                        this.screenWidth >> 1, this.soundY, 17);
                GameUtil.fontSet.drawText(GameUtil.graphics, "声音设置",
                        this.screenWidth - GameUtil.fontSet.textWidth("声音设置") >> 1,
                        (this.screenHeight - (this.smallPanel.cellHeight << 2) >> 1)
                                + (this.smallPanel.cellHeight - GameUtil.fontSet.charHeight >> 1),
                        0);
                GameUtil.drawSoftKey(GameUtil.gameState.softKeys, 2);
                return;
            case 2: {
                GameUtil.drawTiled(this.smallPanel, this.screenWidth - (this.screenWidth >> 1) >> 1,
                        this.screenHeight - (this.smallPanel.cellHeight << 2) >> 1, this.screenWidth >> 1, 10, 1);
                GameUtil.drawImage(this.uiImages[1],
                        (this.screenWidth - (this.screenWidth >> 1) >> 1) - this.uiImages[1].getWidth(),
                        (this.screenHeight - (this.smallPanel.cellHeight << 2) >> 1)
                                - (this.uiImages[1].getHeight() - this.thinPanel.cellHeight >> 1),
                        0);
                GameUtil.fontSet.drawText(GameUtil.graphics, "清除记录",
                        this.screenWidth - GameUtil.fontSet.textWidth("清除记录") >> 1,
                        (this.screenHeight - (this.smallPanel.cellHeight << 2) >> 1)
                                + (this.smallPanel.cellHeight - GameUtil.fontSet.charHeight >> 1),
                        0);
                int lineIndex;
                // After confirmation the prompt shows the result text with a different soft-key
                // set.
                if (this.confirmMode) {
                    lineIndex = 1;
                    GameUtil.drawSoftKey(GameUtil.gameState.softKeys, 1);
                } else {
                    lineIndex = 0;
                    GameUtil.drawSoftKey(GameUtil.gameState.softKeys, 2);
                }
                // Wrapped to 180 pixels less twice GameUtil.textPadding, inside a box 172 wide
                // starting 30 pixels from the left.
                String[] lines = GameUtil.splitLines(this.clearPromptTexts[lineIndex], '|',
                        this.screenWidth - 60 - (GameUtil.textPadding << 1));
                GameUtil.drawBox(this.bigPanelImage, this.screenWidth - (this.screenWidth - 60) >> 1,
                        (this.screenHeight - (this.smallPanel.cellHeight << 2) >> 1) + (this.smallPanel.cellHeight << 1),
                        this.screenWidth - 68, lines.length * GameUtil.lineHeight);
                // Each line is centered using the first line's character count times
                // GameUtil.textPadding as the width estimate, one lineHeight apart.
                for (int line = 0; line < lines.length; line++) {
                    GameUtil.drawText(lines[line],
                            this.screenWidth - lines[0].length() * GameUtil.textPadding >> 1,
                            line * GameUtil.lineHeight + ((this.screenHeight - (this.smallPanel.cellHeight << 2) >> 1)
                                    + this.smallPanel.cellHeight + GameUtil.lineHeight),
                            0);
                }
                break;
            }
        }
    }

    /**
     * Draws the about frame: a 200 by 184 bigPanel starting 20 pixels from the left, placed below
     * the header plus two panel cells, with the corner image inset 1 pixel at its bottom-right.
     */
    public final void drawAboutPanel(int reserved) {
        GameUtil.drawBackdrop(GameUtil.gameState.backdrop, this.screenWidth, this.screenHeight);
        GameUtil.drawImage(GameUtil.gameState.headerImage, 5, 5, 0);
        GameUtil.drawTiled(this.bigPanel,
                this.screenWidth - (this.screenWidth - 40) >> 1,
                this.screenHeight - (this.screenHeight - GameUtil.gameState.headerImage.getHeight())
                        + (GameUtil.gameState.panelSprite.cellHeight << 1),
                this.screenWidth - 40, 184, 0);
        GameUtil.drawImage(this.aboutImages[1],
                (this.screenWidth - (this.screenWidth - 40) >> 1) + (this.screenWidth - 40) - this.aboutImages[1].getWidth() - 1,
                this.screenHeight - (this.screenHeight - GameUtil.gameState.headerImage.getHeight())
                        + (GameUtil.gameState.panelSprite.cellHeight << 1) + 184 - this.aboutImages[1].getHeight() - 1,
                0);
    }

    /**
     * Draws the about text: a centered title at y 20, the scroller's static page centered below
     * the header strip, and a soft-key label in the bottom-right corner (anchor 40 is RIGHT |
     * BOTTOM).
     */
    public final void drawAboutScreen() {
        GameUtil.drawBackdrop(GameUtil.gameState.backdrop, this.screenWidth, this.screenHeight);
        GameUtil.setColor(0);
        GameUtil.drawText("游戏关于", this.screenWidth >> 1, 20, 17);
        this.aboutScroller.paintStatic(GameUtil.graphics,
                this.screenWidth >> 1,
                this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1))
                        + GameUtil.gameState.panelSprite.cellHeight,
                17);
        // The clip is set back to the full screen before the label is drawn.
        GameUtil.setClip(0, 0, this.screenWidth, this.screenHeight);
        GameUtil.setColor(0);
        GameUtil.drawText("返回", this.screenWidth - 1, this.screenHeight - 1, 40);
    }

    /**
     * Draws the stage-select screen: panels and card, the item grid, the pulsing cursor frame over
     * the selected cell, a scroll thumb, the optional scoreboard and a blinking hint line.
     */
    public final void drawStage() {
        GameUtil.drawBackdrop(GameUtil.gameState.backdrop, this.screenWidth, this.screenHeight);
        GameUtil.drawImage(GameUtil.gameState.headerImage, 5, 5, 0);
        // A panel 176 wide (240 - 64) starting 32 pixels from the left, 20 pixels below the
        // header.
        GameUtil.drawTiled(GameUtil.gameState.panelSprite,
                this.screenWidth - (this.screenWidth - 64) >> 1,
                GameUtil.gameState.headerImage.getHeight() + 20,
                this.screenWidth - 64, this.screenHeight, 0);
        GameUtil.drawImage(this.cardImages[0],
                this.screenWidth - this.cardImages[0].getWidth() >> 1,
                GameUtil.gameState.headerImage.getHeight() + 22, 0);
        GameUtil.drawTiled(this.bigPanel,
                this.screenWidth - (this.screenWidth - 40) >> 1,
                this.screenHeight - (this.screenHeight - GameUtil.gameState.headerImage.getHeight())
                        + (GameUtil.gameState.panelSprite.cellHeight << 1) + 10,
                this.screenWidth - 40, this.panelHeight + 16, 0);
        GameUtil.drawImage(this.aboutImages[1],
                (this.screenWidth - (this.screenWidth - 40) >> 1) + (this.screenWidth - 40) - this.aboutImages[1].getWidth() - 1,
                this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1))
                        + (GameUtil.gameState.panelSprite.cellHeight << 1) + this.panelHeight - this.aboutImages[1].getHeight() - 3,
                0);
        // The grid is centered with 18 extra pixels of slack: x = (240 - columns * cellWidth + 18)
        // >> 1.
        this.itemGrid.draw(GameUtil.graphics,
                this.screenWidth - this.itemGrid.getColumns() * this.itemGrid.getCellWidth() + 18 >> 1,
                GameUtil.gameState.headerImage.getHeight() + 72);
        int cursor = this.itemGrid.getCursor();
        int columns = this.itemGrid.getColumns();
        int cellWidth = this.itemGrid.getCellWidth();
        int topRow = this.itemGrid.getTopRow();
        int cellHeight = this.itemGrid.getCellHeight();
        // Col and row are passed as 0 with zero cell size, so only animPhase moves the frame. The
        // cell position is folded into x and y instead, 8 pixels up and left of the cell, in a
        // 40x40 box.
        this.drawNineSlice(selectorImage,
                ((this.screenWidth - this.itemGrid.getColumns() * this.itemGrid.getCellWidth() + 18) >> 1)
                + cursor % columns * cellWidth - 8,
                GameUtil.gameState.headerImage.getHeight() + 72 + cursor / columns * cellHeight - 8,
                40, 40, 0, 0, 0, 0);
        GameUtil.drawImage(buttonImages[6], this.screenWidth - 35,
                GameUtil.gameState.headerImage.getHeight() + 66, 0);
        // Absolute row of the cursor: for example, cursor 4 with 3 columns and topRow 2 gives (4 +
        // 6) / 3 = 3.
        int row = (cursor + topRow * columns) / columns;
        GameUtil.setColor(14853908);
        // The thumb moves along a 143-pixel track in proportion to row / getMaxScroll().
        GameUtil.fillRect(this.screenWidth - 34,
                GameUtil.gameState.headerImage.getHeight() + 72 + row * 143 / this.itemGrid.getMaxScroll(), 5, 10);
        if (this.showHint) {
            this.drawScoreboard();
        }
        GameUtil.setColor(0);
        GameUtil.fillRect(10, this.screenHeight - GameUtil.lineHeight - 5,
                this.screenWidth - 20, GameUtil.lineHeight + 2);
        // blinkTick cycles 0..12, so the hint shows on ticks 5 to 11 and is hidden on 0-4 and 12.
        if (GameUtil.gameState.blinkTick % 12 > 4) {
            drawOutlinedText(GameUtil.graphics, "#键提示关卡信息",
                    this.screenWidth >> 1,
                    this.screenHeight - GameUtil.lineHeight - 4, -1, 0, 17);
            GameUtil.setColor(0);
        }
        if (!this.showHint) {
            if (++GameUtil.gameState.blinkTick > 12) {
                GameUtil.gameState.blinkTick = 0;
            }
        } else {
            // Holding the tick at 7 keeps the hint visible while the scoreboard is up.
            GameUtil.gameState.blinkTick = 7;
        }
        GameUtil.gameState.setSpeed(3);
    }

    /**
     * Draws the intro background and then the content of the current intro state. In state 0 it
     * also steps the actor animation, so drawing and updating happen together there.
     */
    public final void drawIntro() {
        GameUtil.drawImage(this.bgImage,
                this.screenWidth - this.bgImage.getWidth() >> 1,
                this.screenHeight - this.bgImage.getHeight() >> 1, 0);
        GameUtil.setClip(0, 0, this.screenWidth, this.screenHeight);
        switch (this.state) {
            case 0:
                // Actor 0 updates and animates every frame. The key check chooses between actor 1
                // acting (hint bubble hidden, actor 0 on frame 3) and actor 0 idling with its
                // bubble shown.
                GameUtil.gameState.updateObjects();
                ((Actor) GameUtil.gameState.actors.elementAt(0)).update();
                ((Actor) GameUtil.gameState.actors.elementAt(0)).getSprite().advance();
                if (GameUtil.gameState.isKeyDown(2)) {
                    ((Actor) GameUtil.gameState.actors.elementAt(1)).update();
                    ((Actor) GameUtil.gameState.actors.elementAt(0)).hintBubble.active = false;
                    ((Actor) GameUtil.gameState.actors.elementAt(0)).getSprite().setFrame(3);
                    ((Actor) GameUtil.gameState.actors.elementAt(1)).sprite.advance();
                    // Early in the scene (introTick under 30) the key sets GameUtil.pauseFlag;
                    // updateIntro clears it once introTick passes 30.
                    if (GameUtil.gameState.introTick < 30) {
                        GameUtil.pauseFlag = true;
                    }
                } else {
                    ((Actor) GameUtil.gameState.actors.elementAt(0)).hintBubble.active = true;
                    ((Actor) GameUtil.gameState.actors.elementAt(0)).idle();
                }
                if (this.showIntroSprite) {
                    this.menuSprite.draw(GameUtil.graphics);
                }
                // blinkTick cycles 0..7, so the skip hint shows on ticks 5, 6 and 7.
                if (GameUtil.gameState.blinkTick % 8 > 4) {
                    drawOutlinedText(GameUtil.graphics, "按任意键跳过",
                            this.screenWidth >> 1, this.screenHeight - GameUtil.lineHeight, 0, -1, 17);
                }
                if (++GameUtil.gameState.blinkTick > 7) {
                    GameUtil.gameState.blinkTick = 0;
                    return;
                }
                break;
            case 1:
                this.menuSprite.draw(GameUtil.graphics);
                if (GameUtil.gameState.blinkTick % 8 > 4) {
                    drawOutlinedText(GameUtil.graphics, "按任意键跳过",
                            this.screenWidth >> 1, this.screenHeight - GameUtil.lineHeight, 0, -1, 17);
                }
                if (++GameUtil.gameState.blinkTick > 7) {
                    GameUtil.gameState.blinkTick = 0;
                    return;
                }
                break;
            case 2:
                this.menuSprite.draw(GameUtil.graphics);
                // The box width is the strip width scaled by 10/6 in integer steps: a 120-pixel
                // strip gives 120 / 6 * 10 = 200, so boxX = (240 - 200) >> 1 = 20.
                this.boxX = this.screenWidth - this.fmbjImage.getWidth() / 6 * 10 >> 1;
                // The box sits 38 pixels plus one strip height above the logo, and the logo is
                // drawn 16 pixels above the bottom edge.
                this.boxY = this.screenHeight - this.logoImage.getHeight() - 38
                        - this.fmbjImage.getHeight() / this.menuItemCount;
                this.boxWidth = this.fmbjImage.getWidth() / 6 * 10;
                this.boxHeight = 20;
                GameUtil.setColor(4013373);
                GameUtil.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                GameUtil.setColor(16777215);
                GameUtil.drawRect(this.screenWidth - this.fmbjImage.getWidth() / 6 * 10 >> 1,
                        this.screenHeight - this.logoImage.getHeight() - 38
                                - this.fmbjImage.getHeight() / this.menuItemCount,
                        this.fmbjImage.getWidth() / 6 * 10, 20);
                // The two markers are centered on the box's left and right edges, raised by a
                // quarter of the left marker's height.
                GameUtil.drawImage(this.uiImages[1],
                        (this.screenWidth - this.fmbjImage.getWidth() / 6 * 10 >> 1)
                                - this.uiImages[1].getWidth() / 2,
                        this.screenHeight - this.logoImage.getHeight() - 38
                                - this.fmbjImage.getHeight() / this.menuItemCount
                                - this.uiImages[1].getHeight() / 4,
                        0);
                GameUtil.drawImage(this.uiImages[4],
                        (this.screenWidth - this.fmbjImage.getWidth() / 6 * 10 >> 1)
                                - this.uiImages[4].getWidth() / 2
                                + this.fmbjImage.getWidth() / 6 * 10,
                        this.screenHeight - this.logoImage.getHeight() - 38
                                - this.fmbjImage.getHeight() / this.menuItemCount
                                - this.uiImages[1].getHeight() / 4,
                        0);
                // The top half of the frame image sits directly above the box. The bottom half
                // starts half the image height below the box's bottom edge, which is the top plus
                // the 20-pixel box height.
                GameUtil.drawRegion(this.uiImages[5], this.screenWidth - this.uiImages[5].getWidth() >> 1,
                        this.screenHeight - this.logoImage.getHeight() - 38
                                - this.fmbjImage.getHeight() / this.menuItemCount
                                - this.uiImages[5].getHeight(),
                        0, 0, this.uiImages[5].getWidth(), this.uiImages[5].getHeight() >> 1);
                GameUtil.drawRegion(this.uiImages[5], this.screenWidth - this.uiImages[5].getWidth() >> 1,
                        this.screenHeight - this.logoImage.getHeight() - 38
                                - this.fmbjImage.getHeight() / this.menuItemCount + 20
                                + (this.uiImages[5].getHeight() >> 1),
                        0, this.uiImages[5].getHeight() >> 1,
                        this.uiImages[5].getWidth(), this.uiImages[5].getHeight() >> 1);
                GameUtil.drawImage(this.logoImage,
                        this.screenWidth - this.logoImage.getWidth() >> 1,
                        this.screenHeight - this.logoImage.getHeight() - 16, 0);
                // One horizontal strip per menu entry; the strip of the current cursor is shown
                GameUtil.drawRegion(this.fmbjImage,
                        this.screenWidth - this.fmbjImage.getWidth() >> 1,
                        this.screenHeight - this.logoImage.getHeight() - 36
                                - this.fmbjImage.getHeight() / this.menuItemCount,
                        0, this.menuCursor * this.fmbjImage.getHeight() / this.menuItemCount,
                        this.fmbjImage.getWidth(), this.fmbjImage.getHeight() / this.menuItemCount);
                break;
            case 3:
                return;
        }
    }

    /**
     * Draws a help page: backdrop, header, title strip, help_3 title and help_0 frame, with
     * helpImages[page] on top. Then it draws the page's content, any focused panel's selector
     * frame and the soft keys; on page 0, help_0 is drawn twice.
     */
    public final void drawHelp() {
        GameUtil.drawBackdrop(GameUtil.gameState.backdrop, this.screenWidth, this.screenHeight);
        GameUtil.drawImage(GameUtil.gameState.headerImage, 5, 5, 0);
        GameUtil.drawTiled(GameUtil.gameState.panelSprite,
                this.screenWidth - (this.screenWidth - (this.screenWidth >> 2)) >> 1,
                this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1)),
                this.screenWidth - (this.screenWidth >> 2), 10, 1);
        GameUtil.drawImage(this.helpImages[3],
                this.screenWidth - this.helpImages[3].getWidth() >> 1,
                this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1))
                        + (GameUtil.gameState.panelSprite.cellHeight - this.uiImages[0].getHeight() >> 1),
                0);
        GameUtil.drawImage(this.helpImages[0],
                this.screenWidth - this.helpImages[0].getWidth() >> 1,
                this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1))
                        + (GameUtil.gameState.panelSprite.cellHeight << 1),
                0);
        GameUtil.drawImage(this.helpImages[this.page],
                this.screenWidth - this.helpImages[this.page].getWidth() >> 1,
                this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1))
                        + (GameUtil.gameState.panelSprite.cellHeight << 1),
                0);
        GameUtil.setColor(16751616);
        switch (this.page) {
            case 0:
                // The x position centers on the first wrapped line, using its character count
                // times GameUtil.textPadding as the width estimate.
                this.helpScroller.paintStatic(GameUtil.graphics,
                        this.screenWidth - this.helpScroller.lines[0].length() * GameUtil.textPadding >> 1,
                        this.screenHeight - (this.screenHeight - (GameUtil.gameState.headerImage.getHeight() << 1))
                                + (GameUtil.gameState.panelSprite.cellHeight << 2) + 5,
                        0);
                break;
            case 1:
                // Row 0 shows brews 1-7 and row 1 brews 8-14, matching the two rows of the brew
                // sheet. The short name sits right of the icon and the longer text scrolls below
                // it.
                if (this.selPage == 0) {
                    drawBrewIcon(this.cellX + 6, this.cellY + (this.cellHeight << 1) + 10, this.selIndex + 1);
                    GameUtil.drawText(this.brewDescriptions[this.selIndex],
                            this.cellX + brewSheetImage.getWidth() / 7 + 6,
                            this.cellY + (this.cellHeight << 1) + 8, 0);
                    // The detail scroller is rebuilt only when a key handler has set
                    // TextScroller.dirty; between keys the existing scroller keeps its position.
                    if (TextScroller.dirty) {
                        this.brewScroller = new TextScroller(this.brewDescriptions2[this.selIndex],
                                this.helpImages[0].getWidth() - 5 - 40, 3 * GameUtil.lineHeight, 0, true);
                        TextScroller.dirty = false;
                    }
                    this.brewScroller.paintWithScrollbar(GameUtil.graphics,
                            this.screenWidth - this.helpScroller.lines[0].length() * GameUtil.textPadding >> 1,
                            this.cellY + this.cellHeight * 3 + 10, 0);
                }
                if (this.selPage == 1) {
                    drawBrewIcon(this.cellX + 6, this.cellY + (this.cellHeight << 1) + 10,
                            this.selIndex + this.pageSize + 1);
                    GameUtil.drawText(this.brewDescriptions[this.selIndex + this.pageSize],
                            this.cellX + brewSheetImage.getWidth() / 7 + 6,
                            this.cellY + (this.cellHeight << 1) + 8, 0);
                    if (TextScroller.dirty) {
                        this.brewScroller = new TextScroller(this.brewDescriptions2[this.selIndex + this.pageSize],
                                this.helpImages[0].getWidth() - 5 - 40, 3 * GameUtil.lineHeight, 0, true);
                        TextScroller.dirty = false;
                    }
                    this.brewScroller.paintWithScrollbar(GameUtil.graphics,
                            this.screenWidth - this.helpScroller.lines[0].length() * GameUtil.textPadding >> 1,
                            this.cellY + this.cellHeight * 3 + 10, 0);
                }
                break;
            case 2: {
                // curX and baseY stay fixed through the loop; column and row offsets are added at
                // each draw.
                int baseX = this.listX;
                int baseY = this.listY;
                int curX = baseX;
                int rowStep = 0;
                int slot = 0;
                // Sprite frames 18, 20 and 21 are skipped when assigning actions to the cells
                for (int idx = 0; idx < this.cellSprites.length; idx++) {
                    if (idx != 20 && idx != 21 && idx != 18) {
                        // slot trails idx, so with 25 sprites, slots 0..21 receive actions 0..17,
                        // 19 and 22..24; slots 22-24 are not assigned here.
                        this.cellSprites[slot].action = idx;
                        slot++;
                    }
                }
                // Only the first 22 cells are drawn, five per row, and each is lifted by pageIndex
                // rows to scroll the grid.
                for (int idx = 0; idx < this.cellSprites.length - 3; idx++) {
                    if (idx != 0 && idx % 5 == 0) {
                        rowStep++;
                    }
                    // Each cell is clipped to a band about two rows tall starting just above
                    // baseY, so rows scrolled out of it are cut off.
                    GameUtil.setClip(curX - this.itemWidth, baseY - this.itemHeight + 10,
                            this.screenWidth, (this.itemHeight << 1) - 5);
                    this.cellBubbleSprites[idx].draw(GameUtil.graphics,
                            curX + idx % 5 * this.itemWidth,
                            baseY + rowStep * this.itemHeight - this.pageIndex * this.itemHeight + 5);
                    this.cellSprites[idx].draw(GameUtil.graphics,
                            curX + idx % 5 * this.itemWidth,
                            baseY + rowStep * this.itemHeight - this.pageIndex * this.itemHeight);
                }
                GameUtil.setClip(0, 0, this.screenWidth, this.screenHeight);
                // The selected expression is drawn again as a preview below the grid. Index
                // example: pageIndex 1, rowInPage 1 and selectedIndex 11 give (1 + 1) * 5 + 1 =
                // 11.
                this.cellBubbleSprites[(this.pageIndex + this.rowInPage) * this.columns + this.selectedIndex % this.columns]
                        .draw(GameUtil.graphics, curX, baseY + (this.itemHeight << 1) + 11);
                this.cellSprites[(this.pageIndex + this.rowInPage) * this.columns + this.selectedIndex % this.columns]
                        .draw(GameUtil.graphics, curX, baseY + (this.itemHeight << 1) + 6);
                // The cells on either side are reset to frame 0, so only the selected cell keeps
                // animating after the cursor moves.
                if (this.selectedIndex > 0) {
                    this.cellSprites[(this.pageIndex + this.rowInPage) * this.columns + this.selectedIndex % this.columns - 1].frame = 0;
                    this.cellBubbleSprites[(this.pageIndex + this.rowInPage) * this.columns + this.selectedIndex % this.columns - 1].frame = 0;
                }
                if (this.selectedIndex < this.cellSprites.length - 1) {
                    this.cellSprites[(this.pageIndex + this.rowInPage) * this.columns + this.selectedIndex % this.columns + 1].frame = 0;
                    this.cellBubbleSprites[(this.pageIndex + this.rowInPage) * this.columns + this.selectedIndex % this.columns + 1].frame = 0;
                }
                // The selected cell advances only while the expression panel has focus and its row
                // is below pageCount.
                if (this.panelOpen[1] && this.pageIndex + this.rowInPage < this.pageCount) {
                    this.cellSprites[(this.pageIndex + this.rowInPage) * this.columns + this.selectedIndex % this.columns].advance();
                    this.cellBubbleSprites[(this.pageIndex + this.rowInPage) * this.columns + this.selectedIndex % this.columns].advance();
                }
                GameUtil.setColor(16751616);
                GameUtil.setColor(16751616);
                GameUtil.drawText(this.expressionTitles[this.selectedIndex],
                        curX + 20, baseY + (this.itemHeight << 1) - 10, 0);
                GameUtil.setColor(16751616);
                if (TextScroller.dirty) {
                    this.expressionScroller = new TextScroller(this.expressionBodies[this.selectedIndex],
                            this.helpImages[0].getWidth() - 5 - 40, 2 * GameUtil.lineHeight, 0, true);
                    TextScroller.dirty = false;
                }
                this.expressionScroller.paintWithScrollbar(GameUtil.graphics,
                        this.screenWidth - this.helpScroller.lines[0].length() * GameUtil.textPadding >> 1,
                        this.cellY + this.itemHeight * 3 + 5, 0);
                GameUtil.setColor(16750848);
                // Position marker on the right; it moves down 9 pixels for each five-cell row of
                // selectedIndex.
                GameUtil.fillRect(196, 145 + this.selectedIndex / 5 * 9, 5, 5);
                break;
            }
        }
        // drawNineSlice places each frame by cell column and row. The expression frame is offset
        // 10 pixels left and 6 up from cellX, cellY.
        if (this.panelOpen[0]) {
            this.drawNineSlice(selectorImage, this.cellX, this.cellY, this.frameWidth, this.frameHeight,
                    this.cellWidth, this.cellHeight, this.selIndex, this.selPage);
        }
        if (this.panelOpen[1]) {
            this.drawNineSlice(selectorImage, this.cellX - 10, this.cellY - 6, this.frameWidth, this.frameHeight,
                    this.itemWidth, this.itemHeight, this.selectedIndex % this.columns, this.rowInPage);
        }
        GameUtil.drawSoftKey(GameUtil.gameState.softKeys, 1);
    }

    // Draws the four quarters of the image around a grid cell, pulsing by animPhase
    public final void drawNineSlice(Image image, int x, int y, int width, int height,
            int cellWidth, int cellHeight, int col, int row) {
        // Nothing is drawn when there is no image.
        if (image == null) {
            return;
        }
        // The left and top quarters move in by animPhase. The right and bottom quarters sit width
        // (or height) plus half the image size further on, less 2 * animPhase. With a 20x20 image,
        // col 1, cellWidth 22 and width 10, the left quarter is at x + 22 and the right at x + 42
        // at phase 0; at phase 3 they are at x + 25 and x + 36.
        int lx = col * cellWidth + this.animPhase;
        int ty = row * cellHeight + this.animPhase;
        int rw = col * cellWidth + width - (this.animPhase << 1);
        int ty2 = ty;
        int lx2 = lx;
        int bh = row * cellHeight + height - (this.animPhase << 1);
        int rw2 = rw;
        int bh2 = bh;
        GameUtil.drawRegion(image, x + lx, y + ty, 0, 0,
                image.getWidth() >> 1, image.getHeight() >> 1);
        GameUtil.drawRegion(image, x + (image.getWidth() >> 1) + rw, y + ty2,
                image.getWidth() >> 1, 0,
                image.getWidth() >> 1, image.getHeight() >> 1);
        GameUtil.drawRegion(image, x + lx2, y + (image.getHeight() >> 1) + bh,
                0, image.getHeight() >> 1,
                image.getWidth() >> 1, image.getHeight() >> 1);
        GameUtil.drawRegion(image, x + (image.getWidth() >> 1) + rw2, y + (image.getHeight() >> 1) + bh2,
                image.getWidth() >> 1, image.getHeight() >> 1,
                image.getWidth() >> 1, image.getHeight() >> 1);
    }

    /**
     * After 15 calls since the menu assets loaded, each call moves scrollOffset: key -2 pushes it
     * down by textPadding, key -1 brings it back toward 0, and any other key lets it drift by 2.
     * Moving away from 0 happens only while |scrollOffset| < textPadding, so with no key held it
     * goes 0, -2, -4 and then stops.
     */
    public final void updateScroll() {
        ++this.frameCounter;
        if (this.frameCounter < 15) {
            return;
        }
        if (GameUtil.keyCode == -2) {
            if (Math.abs(this.scrollOffset) < Math.abs(0 - this.textPadding)) {
                this.scrollOffset -= this.textPadding;
                return;
            }
        } else if (GameUtil.keyCode == -1) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.textPadding;
                return;
            }
        } else if (Math.abs(this.scrollOffset) < Math.abs(0 - this.textPadding)) {
            this.scrollOffset -= 2;
        }
    }

    /**
     * Every key goes to the about scroller first; -7 frees the about resources and returns to
     * scene 4.
     */
    public final void handleAboutKey(int key) {
        if (this.aboutScroller != null) {
            this.aboutScroller.handleKey(key);
        }
        switch (key) {
            case -7:
                this.releaseAboutAssets();
                GameUtil.nextScene = 4;
                break;
        }
    }

    /**
     * Help key handling. On page 0 the text scroller sees every key and rowInPage is clamped to
     * 0..7. With no panel focused, keys switch pages (wrapping over 0..2), focus the page's panel,
     * or leave help; with a panel focused, they move the brew or expression cursor.
     * TextScroller.dirty is set for every key that reaches these branches, so drawHelp rebuilds
     * its scroller.
     */
    public final void handleMenuKey(int key) {
        switch (this.page) {
            case 0:
                if (this.helpScroller != null) {
                    this.helpScroller.handleKey(key);
                }
                switch (key) {
                    case -2:
                    case 56:
                        if (++this.rowInPage > 7) {
                            this.rowInPage = 7;
                        }
                        break;
                    case -1:
                    case 50:
                        if (--this.rowInPage < 0) {
                            this.rowInPage = 0;
                        }
                        break;
                }
                break;
        }
        if (!this.panelOpen[0] && !this.panelOpen[1]) {
            TextScroller.dirty = true;
            switch (key) {
                case -7:
                    this.releaseHelpAssets();
                    // Leaving returns to scene 4 when musicPath is the menu track and to scene 14
                    // otherwise.
                    if (!musicPath.equals("/mid/menu.mid")) {
                        GameUtil.nextScene = 14;
                    } else {
                        GameUtil.nextScene = 4;
                    }
                    GameUtil.transition = 0;
                    break;
                case -5:
                case -2:
                case 53:
                    // Page 0 has no panel, so the select keys do nothing there.
                    switch (this.page) {
                        case 1:
                            this.panelOpen[0] = true;
                            this.selIndex = 0;
                            this.selPage = 0;
                            this.frameWidth = 10;
                            this.frameHeight = 10;
                            return;
                        case 2:
                            this.panelOpen[1] = true;
                            this.selIndex = 0;
                            this.selPage = 0;
                            this.frameWidth = 23;
                            this.frameHeight = 20;
                            break;
                    }
                    return;
                case -4:
                case 54:
                    // Wrapping forward to page 0 also restarts the help text.
                    if (++this.page > 2) {
                        this.page = 0;
                        if (this.helpScroller != null) {
                            this.helpScroller.reset();
                        }
                    }
                    this.rowInPage = 0;
                    this.pageIndex = 0;
                    return;
                case -3:
                case 52:
                    if (this.helpScroller != null) {
                        this.helpScroller.reset();
                    }
                    if (--this.page < 0) {
                        this.page = 2;
                    }
                    this.pageIndex = 0;
                    this.rowInPage = 0;
                    return;
            }
            return;
        }
        TextScroller.dirty = true;
        l5: switch (this.page) {
            case 1:
                switch (key) {
                    case -7:
                        this.panelOpen[0] = false;
                        this.selIndex = 0;
                        this.selPage = 0;
                        this.releaseHelpAssets();
                        if (!musicPath.equals("/mid/menu.mid")) {
                            GameUtil.nextScene = 14;
                            return;
                        }
                        GameUtil.nextScene = 4;
                        break;
                    case -4:
                    case 54:
                        if (this.selPage == 0) {
                            // Moving right past column 6 on row 0 wraps to column pageSize - 7 = 0
                            // on row 1; past column 6 on row 1 it returns to the first brew. For
                            // example, row 0 column 6 goes to row 1 column 0, which is brew 8.
                            if (++this.selIndex >= this.pageSize) {
                                this.selIndex = this.pageSize - 7;
                                ++this.selPage;
                                return;
                            }
                            break l5;
                        }
                        if (this.selPage == 1 && ++this.selIndex >= this.pageSize) {
                            this.selIndex = 0;
                            this.selPage = 0;
                            return;
                        }
                        break l5;
                    case -3:
                    case 52:
                        // Left mirrors this: column 0 on row 0 goes to column 6 on row 1 (brew
                        // 14), and column 0 on row 1 goes to column 6 on row 0 (brew 7).
                        if (this.selPage == 0) {
                            if (--this.selIndex < 0) {
                                this.selIndex = this.pageSize - 1;
                                this.selPage = 1;
                                return;
                            }
                            break l5;
                        }
                        if (this.selPage == 1 && --this.selIndex < 0) {
                            this.selIndex = this.pageSize - 1;
                            this.selPage = 0;
                            return;
                        }
                        break l5;
                    case -2:
                    case 56:
                        // Down toggles between rows 0 and 1. Up from row 1 goes to row 0, and up
                        // from row 0 hands focus back to page switching.
                        if (++this.selPage > 1) {
                            this.selPage = 0;
                            return;
                        }
                        break l5;
                    case -1:
                    case 50:
                        --this.selPage;
                        if (this.selPage < 0) {
                            this.panelOpen[0] = false;
                            this.selIndex = 0;
                            this.selPage = 0;
                            return;
                        }
                        break l5;
                }
                return;
            case 2:
                switch (key) {
                    case -7:
                        this.selectedIndex = 0;
                        this.rowInPage = 0;
                        this.panelOpen[1] = false;
                        // All frames are reset so the sprites start from rest, before the help
                        // resources are dropped.
                        for (int idx = 0; idx < this.cellSprites.length; idx++) {
                            this.cellSprites[idx].frame = 0;
                            this.cellBubbleSprites[idx].frame = 0;
                        }
                        this.releaseHelpAssets();
                        if (!musicPath.equals("/mid/menu.mid")) {
                            GameUtil.nextScene = 14;
                            return;
                        }
                        GameUtil.nextScene = 4;
                        break;
                    case -4:
                    case 54:
                        // Right is capped at cellSprites.length - 4 (21). Entering a new row (an
                        // index that is a multiple of 5) moves rowInPage down, and past the second
                        // visible row pageIndex scrolls instead. For example, 9 to 10 with
                        // rowInPage 1 keeps rowInPage at 1 and raises pageIndex by 1.
                        ++this.selectedIndex;
                        if (this.selectedIndex < this.cellSprites.length - 4) {
                            if (this.selectedIndex % this.columns == 0 && ++this.rowInPage > 1) {
                                this.rowInPage = 1;
                                ++this.pageIndex;
                                return;
                            }
                        } else {
                            this.selectedIndex = this.cellSprites.length - 4;
                            return;
                        }
                        break;
                    case -3:
                    case 52:
                        // Left to 0 or below pins the index at 0 without changing rows. Otherwise,
                        // stepping from a row's first cell to the previous row's last (index + 1 a
                        // multiple of 5) moves rowInPage up, and pageIndex scrolls back when
                        // rowInPage would drop below 0.
                        if (--this.selectedIndex > 0) {
                            if ((this.selectedIndex + 1) % this.columns == 0 && --this.rowInPage < 0) {
                                this.rowInPage = 0;
                                --this.pageIndex;
                                return;
                            }
                        } else {
                            this.selectedIndex = 0;
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        int next;
                        // Down works only above the last row (row < pageCount - 1). pageIndex is
                        // capped at columns - 2 = 3, and the new index uses pageCount as the row
                        // width, which equals columns with 25 sprites. Example: index 7 with
                        // rowInPage 1 and pageIndex 0 becomes rowInPage 1, pageIndex 1, next = 2 *
                        // 5 + 2 = 12; results past 21 are clamped.
                        if (this.rowInPage + this.pageIndex < this.pageCount - 1) {
                            if (++this.rowInPage > 1) {
                                this.rowInPage = 1;
                                if (++this.pageIndex > this.columns - 2) {
                                    this.pageIndex = this.columns - 2;
                                }
                            }
                            if ((next = (this.rowInPage + this.pageIndex) * this.pageCount + this.selectedIndex % 5) < this.cellSprites.length - 4) {
                                this.selectedIndex = next;
                                return;
                            }
                            this.selectedIndex = this.cellSprites.length - 4;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        // Up from view row 1 moves to row 0, and from row 0 it scrolls pageIndex
                        // back. On the top row it clears the selection and hands focus back to
                        // page switching.
                        if (this.rowInPage + this.pageIndex > 0) {
                            if (this.rowInPage == 1) {
                                this.rowInPage = 0;
                            } else if (--this.pageIndex < 0) {
                                this.pageIndex = 0;
                            }
                            this.selectedIndex = (this.rowInPage + this.pageIndex) * this.pageCount + this.selectedIndex % 5;
                            return;
                        }
                        this.selectedIndex = 0;
                        this.rowInPage = 0;
                        this.panelOpen[1] = false;
                        return;
                }
                break;
        }
    }

    /**
     * Advances the intro according to state. In state 0 nothing moves until introTick passes 30.
     * The loop body runs once per actor, so actors 0 and 1 take that many steps per call.
     */
    public final void updateIntro() {
        switch (this.state) {
            case 0:
                if (GameUtil.gameState.introTick > 30) {
                    // Ends any pause set by drawIntro and turns actor 0 toward facing 2.
                    GameUtil.pauseFlag = false;
                    ((Actor) GameUtil.gameState.actors.elementAt(0)).facing = 2;
                    ((Actor) GameUtil.gameState.actors.elementAt(0)).updateFrame();
                    for (int idx = 0; idx < GameUtil.gameState.actors.size(); idx++) {
                        // Actor 0 walks toward the waypoint row given by each actor's score. Its
                        // score moves to the next row when stepToward reports arrival and the
                        // score is still below 2, the last row.
                        if (((Actor) GameUtil.gameState.actors.elementAt(0)).stepToward(
                                this.frameTable[((Actor) GameUtil.gameState.actors.elementAt(idx)).score][1],
                                this.frameTable[((Actor) GameUtil.gameState.actors.elementAt(idx)).score][2])
                                && ((Actor) GameUtil.gameState.actors.elementAt(0)).score < this.frameTable.length - 1) {
                            ((Actor) GameUtil.gameState.actors.elementAt(0)).score++;
                        }
                        // Once actor 1 touches actor 0, it switches to action 9. Near the end of
                        // that animation the menu sprite starts playing, and when the menu sprite
                        // passes its second-to-last frame the intro moves to state 2 with a
                        // pending key of -1.
                        if (!((Actor) GameUtil.gameState.actors.elementAt(1)).isTouchingHero()) {
                            if (((Actor) GameUtil.gameState.actors.elementAt(1)).stepToward(
                                    this.frameTable[((Actor) GameUtil.gameState.actors.elementAt(idx)).score][1],
                                    this.frameTable[((Actor) GameUtil.gameState.actors.elementAt(idx)).score][2])
                                    && ((Actor) GameUtil.gameState.actors.elementAt(1)).score < this.frameTable.length - 1) {
                                ((Actor) GameUtil.gameState.actors.elementAt(1)).score++;
                            }
                        } else {
                            ((Actor) GameUtil.gameState.actors.elementAt(1)).getSprite().action = 9;
                            if (((Actor) GameUtil.gameState.actors.elementAt(1)).getSprite().frame
                                    > ((Actor) GameUtil.gameState.actors.elementAt(1)).getSprite().getFrameCount() - 5) {
                                this.showIntroSprite = true;
                                this.menuSprite.setPosition(this.screenWidth >> 1, this.screenHeight >> 1);
                                this.menuSprite.advance();
                                if (this.menuSprite.frame > this.menuSprite.getFrameCount() - 2) {
                                    GameUtil.gameState.pendingKey = -1;
                                    this.menuSprite.setFrame(1);
                                    this.state = 2;
                                }
                            }
                        }
                    }
                    return;
                }
                break;
            // State 1 plays the menu sprite alone and moves to state 2 at the same frame
            // threshold.
            case 1:
                this.menuSprite.advance();
                if (this.menuSprite.frame > this.menuSprite.getFrameCount() - 2) {
                    this.menuSprite.setFrame(1);
                    this.state = 2;
                    return;
                }
                break;
            case 2:
                // In the menu state, leftover intro objects and actors are cleared on every call
                // while the menu sprite keeps animating.
                if (GameUtil.gameState.pendingObj != null) {
                    GameUtil.gameState.pendingObj = null;
                }
                if (GameUtil.gameState.actors.size() > 0) {
                    GameUtil.gameState.actors.removeAllElements();
                }
                this.menuSprite.advance();
                break;
        }
    }

    /**
     * On help pages 1 and 2, scrolls the focused panel's detail text and moves animPhase back and
     * forth between 0 and animMax. The phase goes 0, 1, 2, 3, spends one call turning, then 2, 1,
     * 0 and another turning call, so a full cycle takes 8 calls. Page 0 does nothing.
     */
    public final void updateCursorAnim() {
        switch (this.page) {
            case 0:
                return;
            case 1:
            case 2:
                if (this.panelOpen[0] && this.helpScroller != null) {
                    this.brewScroller.advance();
                }
                if (this.panelOpen[1] && this.helpScroller != null) {
                    this.expressionScroller.advance();
                }
                switch (this.animDir) {
                    case 0:
                        if (this.animPhase < this.animMax) {
                            ++this.animPhase;
                            return;
                        }
                        this.animDir = 1;
                        return;
                    case 1:
                        if (this.animPhase > 0) {
                            --this.animPhase;
                            return;
                        }
                        this.animDir = 0;
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * The same back-and-forth animPhase step as updateCursorAnim, without the page check or
     * scroller updates.
     */
    public final void stepAnimPhase() {
        switch (this.animDir) {
            case 0:
                if (this.animPhase < this.animMax) {
                    ++this.animPhase;
                    return;
                }
                this.animDir = 1;
                return;
            case 1:
                if (this.animPhase > 0) {
                    --this.animPhase;
                    return;
                }
                this.animDir = 0;
                return;
        }
    }

    /**
     * Any key during state 0 or 1 skips the intro: the menu sprite jumps to frame 1, centered, and
     * actors and pending objects are cleared before state 2 begins.
     */
    public final void handleIntroKey(int key) {
        switch (this.state) {
            case 0:
            case 1:
                this.menuSprite.setFrame(1);
                this.menuSprite.setPosition(this.screenWidth >> 1, this.screenHeight >> 1);
                this.state = 2;
                GameUtil.gameState.pendingObj = null;
                GameUtil.pauseFlag = false;
                GameUtil.gameState.actors.removeAllElements();
                return;
            case 2:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // Select acts on menuCursor; entries 4 and 5 do nothing, and navigation
                        // skips them.
                        switch (this.menuCursor) {
                            case 0:
                                GameUtil.gameState.changeScene(18);
                                return;
                            case 1:
                                // Setting musicPath to the menu track makes settings, and later
                                // help, route their exits back to scene 4.
                                musicPath = "/mid/menu.mid";
                                GameUtil.gameState.changeScene(5);
                                return;
                            case 2:
                                // Help starts on its text page with its rows reset.
                                this.page = 0;
                                this.rowInPage = 0;
                                this.pageIndex = 0;
                                GameUtil.gameState.changeScene(6);
                                GameUtil.transition = 1;
                                return;
                            case 3:
                                this.scrollOffset = 0;
                                // The about assets are loaded right here because the about screen
                                // draws from them with no staged loading.
                                this.loadAboutAssets();
                                GameUtil.nextScene = 7;
                                return;
                            case 4:
                                return;
                            case 5:
                                return;
                            case 6:
                                // Asks the platform to open an external page and then quits the
                                // MIDlet; a failed request is printed and the quit still happens.
                                try {
                                    ((MIDlet) Main.instance)
                                            .platformRequest("http://3g.publisher.example/download/book_list.asp?siteid=1000&classid=1245&action=new&sid=");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                Main.quit();
                                return;
                            case 7:
                                GameUtil.nextScene = 10;
                                return;
                        }
                        break;
                    case -4:
                    case 54:
                        return;
                    case -3:
                    case 52:
                        return;
                    case -2:
                    case 56:
                        // Down skips entries 4 and 5 (3 to 6) and wraps 7 to 0; up skips them the
                        // other way (6 to 3) and wraps 0 to 7.
                        ++this.menuCursor;
                        if (this.menuCursor == 4) {
                            this.menuCursor = 6;
                        }
                        if (this.menuCursor > this.menuItemCount - 1) {
                            this.menuCursor = 0;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        --this.menuCursor;
                        if (this.menuCursor == 5) {
                            this.menuCursor = 3;
                        }
                        if (this.menuCursor < 0) {
                            this.menuCursor = this.menuItemCount - 1;
                            return;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clears the key code that updateScroll reads.
     */
    public static void clearKeyState() {
        GameUtil.keyCode = 0;
    }

    public final void handleSettingsKey(int key) {
        switch (this.subState) {
            case 0:
                switch (key) {
                    case -7: {
                        // Leaving settings rebuilds the music player for musicPath, plays or stops
                        // it according to Buff.soundOn, and drops the settings images. It then
                        // returns to scene 4 from the menu path and to scene 14 otherwise.
                        GameUtil.gameState.musicPlayer.close();
                        GameUtil.gameState.musicPlayer = null;
                        GameUtil.gameState.musicPlayer = new Buff(musicPath, "audio/midi");
                        GameUtil.gameState.musicPlayer.setLoop(-1);
                        if (Buff.soundOn) {
                            GameUtil.gameState.musicPlayer.play();
                        } else {
                            GameUtil.gameState.musicPlayer.stop();
                        }
                        this.uiImages[0] = null;
                        this.uiImages[2] = null;
                        this.uiImages[3] = null;
                        if (musicPath.equals("/mid/menu.mid")) {
                            GameUtil.nextScene = 4;
                            return;
                        }
                        GameUtil.nextScene = 14;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53:
                        // Select opens the sound toggle (soundOption 0) or the clear-record prompt
                        // (soundOption 1).
                        switch (this.soundOption) {
                            case 0:
                                this.subState = 1;
                                return;
                            case 1:
                                this.subState = 2;
                                return;
                        }
                        return;
                    case -2:
                    case 56:
                        // In scene 14 the cursor does not move, so soundOption stays where it is.
                        if (GameUtil.currentScene == 14) {
                            return;
                        }
                        if (++this.soundOption > 1) {
                            this.soundOption = 0;
                            return;
                        }
                        return;
                    case -1:
                    case 50:
                        if (GameUtil.currentScene == 14) {
                            return;
                        }
                        if (--this.soundOption < 0) {
                            this.soundOption = 1;
                            return;
                        }
                        return;
                }
                break;
            case 1:
                switch (key) {
                    case -7:
                        // Outside the menu path, backing out of the sound toggle rebuilds the
                        // player and leaves straight to scene 14; on the menu path it returns to
                        // the option list.
                        if (!musicPath.equals("/mid/menu.mid")) {
                            GameUtil.gameState.musicPlayer.stop();
                            GameUtil.gameState.musicPlayer.close();
                            GameUtil.gameState.musicPlayer = null;
                            GameUtil.gameState.musicPlayer = new Buff(musicPath, "audio/midi");
                            GameUtil.gameState.musicPlayer.setLoop(-1);
                            GameUtil.nextScene = 14;
                            return;
                        }
                        this.subState = 0;
                        break;
                    case -6:
                        if (!musicPath.equals("/mid/menu.mid")) {
                            GameUtil.gameState.musicPlayer.stop();
                            GameUtil.gameState.musicPlayer.close();
                            GameUtil.gameState.musicPlayer = null;
                            GameUtil.gameState.musicPlayer = new Buff(musicPath, "audio/midi");
                            GameUtil.gameState.musicPlayer.setLoop(-1);
                            GameUtil.nextScene = 14;
                            this.subState = 0;
                            return;
                        }
                        this.subState = 0;
                        return;
                    case -4:
                    case 54:
                        // The assignment flips Buff.soundOn and tests the new value: on sets
                        // volume 100 and off sets 0. Left and right do the same thing.
                        if (Buff.soundOn = !Buff.soundOn) {
                            Buff.volume = 100;
                            GameUtil.gameState.musicPlayer.setVolume(Buff.volume);
                            return;
                        }
                        Buff.volume = 0;
                        GameUtil.gameState.musicPlayer.setVolume(Buff.volume);
                        return;
                    case -3:
                    case 52:
                        if (Buff.soundOn = !Buff.soundOn) {
                            Buff.volume = 100;
                            GameUtil.gameState.musicPlayer.setVolume(Buff.volume);
                            return;
                        }
                        Buff.volume = 0;
                        GameUtil.gameState.musicPlayer.setVolume(Buff.volume);
                        return;
                }
                break;
            case 2:
                switch (key) {
                    case -7:
                        this.confirmMode = false;
                        this.subState = 0;
                        return;
                    // Confirming calls saveRecord and switches the prompt to the result text; -7
                    // cancels back to the option list and clears confirmMode.
                    case -6: {
                        GameUtil.gameState.saveRecord();
                        this.confirmMode = true;
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Draws brew icon brewId (1-14) from the 7x2 sheet: ids 1-7 come from the top row at column id
     * - 1, and ids 8-14 from the bottom row at column id - 8. For example, id 10 is column 2 of
     * row 1. Other ids draw nothing, and the clip is reset to the full 240x320 screen afterwards.
     */
    public static void drawBrewIcon(int x, int y, int brewId) {
        int cellW = brewSheetImage.getWidth() / 7;
        int cellH = brewSheetImage.getHeight() / 2;
        switch (brewId) {
            case 1:
                GameUtil.drawRegion(brewSheetImage, x, y, 0, 0, cellW, cellH);
                break;
            case 2:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 3:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 4:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 5:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 6:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 7:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 8:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 9:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 10:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 11:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 12:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 13:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 14:
                GameUtil.drawRegion(brewSheetImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
        }
        GameUtil.setClip(0, 0, 240, 320);
    }

    /**
     * Same layout drawn from brewSheetAltImage; the cell size still comes from brewSheetImage, so
     * both sheets need matching dimensions.
     */
    public static void drawBrewIconAlt(int x, int y, int brewId) {
        int cellW = brewSheetImage.getWidth() / 7;
        int cellH = brewSheetImage.getHeight() / 2;
        switch (brewId) {
            case 1:
                GameUtil.drawRegion(brewSheetAltImage, x, y, 0, 0, cellW, cellH);
                break;
            case 2:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 3:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 4:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 5:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 6:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 7:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1) * cellW, 0, cellW, cellH);
                break;
            case 8:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 9:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 10:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 11:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 12:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 13:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
            case 14:
                GameUtil.drawRegion(brewSheetAltImage, x, y, (brewId - 1 - 7) * cellW, cellH, cellW, cellH);
                break;
        }
        GameUtil.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the settings option list: a thin panel for the first row and one for the second when a
     * subtitle is given, then a small panel and the marker image over the highlighted row
     * rowCount. Rows are two thinPanel cell heights apart and shifted by offsetY. Labels are
     * centered using font.charWidth times their length.
     */
    public final void drawOptionDialog(String title, String subtitle, int reserved,
            int offsetY, int rowCount, BitmapFont font) {
        GameUtil.drawTiled(this.thinPanel,
                this.screenWidth - (this.screenWidth - this.smallPanel.cellWidth * 6 >> 1) >> 1,
                (this.screenHeight - this.smallPanel.cellHeight >> 1) + offsetY,
                this.screenWidth - this.smallPanel.cellWidth * 6 >> 1, 10, 1);
        if (subtitle != null) {
            GameUtil.drawTiled(this.thinPanel,
                    this.screenWidth - (this.screenWidth - this.smallPanel.cellWidth * 6 >> 1) >> 1,
                    (this.screenHeight - this.smallPanel.cellHeight >> 1)
                            + (this.thinPanel.cellHeight << 1) + offsetY,
                    this.screenWidth - this.smallPanel.cellWidth * 6 >> 1, 10, 1);
        }
        GameUtil.drawTiled(this.smallPanel,
                this.screenWidth - (this.screenWidth >> 1) >> 1,
                (this.screenHeight - this.smallPanel.cellHeight >> 1)
                        + rowCount * (this.thinPanel.cellHeight << 1) + offsetY,
                this.screenWidth >> 1, 10, 1);
        GameUtil.drawImage(this.uiImages[1],
                (this.screenWidth - (this.screenWidth >> 1) >> 1) - this.uiImages[1].getWidth(),
                (this.screenHeight - this.smallPanel.cellHeight >> 1)
                        + rowCount * (this.thinPanel.cellHeight << 1)
                        - (this.uiImages[1].getHeight() - this.thinPanel.cellHeight >> 1) + offsetY,
                0);
        font.drawText(GameUtil.graphics, title,
                this.screenWidth - font.charWidth * title.length() >> 1,
                (this.screenHeight - this.smallPanel.cellHeight >> 1)
                        + (this.smallPanel.cellHeight - font.charHeight >> 1) + offsetY,
                0);
        // The second label is drawn only on the menu path or when the next scene is 13 or 23.
        if (musicPath.equals("/mid/menu.mid")
                || GameUtil.nextScene == 13
                || GameUtil.nextScene == 23) {
            font.drawText(GameUtil.graphics, subtitle,
                    this.screenWidth - font.charWidth * subtitle.length() >> 1,
                    (this.screenHeight - this.smallPanel.cellHeight >> 1)
                            + (this.thinPanel.cellHeight << 1)
                            + (this.smallPanel.cellHeight - font.charHeight >> 1) + offsetY,
                    0);
        }
    }

    /**
     * Draws rowCount small panels starting at firstRow, each thinPanel cell height + 6 apart, with
     * firstRow placed at baseY. On top go the highlight bar at cursorRow (measured from baseY, not
     * from firstRow), the marker beside it, and the two halves of the frame image above and below
     * the list.
     */
    public final void drawListPanel(int rowCount, int reserved, int baseY, int cursorRow, int firstRow) {
        for (int row = firstRow; row < rowCount + firstRow; row++) {
            GameUtil.drawTiled(this.smallPanel,
                    this.screenWidth - (this.screenWidth - this.smallPanel.cellWidth * 6 >> 1) >> 1,
                    baseY + (this.pauseImage.getHeight() - this.redkImage.getHeight())
                            + (this.thinPanel.cellHeight + 6) * row - firstRow * (this.thinPanel.cellHeight + 6),
                    this.screenWidth - this.smallPanel.cellWidth * 6 >> 1, 10, 1);
        }
        GameUtil.drawTiled(this.buttonPanel,
                this.screenWidth - (this.screenWidth - 50) >> 1,
                baseY + cursorRow * (this.thinPanel.cellHeight + 6) + 2,
                this.screenWidth - 50, this.pauseImage.getHeight(), 0);
        GameUtil.drawImage(this.uiImages[1],
                (this.screenWidth - (this.screenWidth >> 1) >> 1) - this.uiImages[1].getWidth(),
                baseY + cursorRow * (this.thinPanel.cellHeight + 6)
                        - (this.uiImages[1].getHeight() - this.thinPanel.cellHeight >> 1),
                0);
        GameUtil.drawRegion(this.uiImages[5],
                this.screenWidth - this.uiImages[5].getWidth() >> 1,
                baseY - 20, 0, 0, this.uiImages[5].getWidth(), this.uiImages[5].getHeight() >> 1);
        GameUtil.drawRegion(this.uiImages[5],
                this.screenWidth - this.uiImages[5].getWidth() >> 1,
                baseY + rowCount * (this.thinPanel.cellHeight + 6) + 10,
                0, this.uiImages[5].getHeight() >> 1,
                this.uiImages[5].getWidth(), this.uiImages[5].getHeight() >> 1);
    }

    /**
     * Drops the menu sprite, waypoints, expression and help texts, card slots 0 and 1, the number
     * images and button slots 0-5; buttonImages[6] stays loaded.
     */
    public final void releaseImages() {
        if (this.menuSprite != null) {
            this.menuSprite = null;
        }
        if (this.frameTable != null) {
            this.frameTable = null;
        }
        if (this.expressionTitles != null) {
            this.expressionTitles = null;
        }
        if (this.expressionBodies != null) {
            this.expressionBodies = null;
        }
        if (this.cardImages[0] != null) {
            this.cardImages[0] = null;
        }
        if (this.cardImages[1] != null) {
            this.cardImages[1] = null;
        }
        if (this.helpTexts != null) {
            this.helpTexts = null;
        }
        if (numberImages[0] != null) {
            numberImages[0] = null;
        }
        if (numberImages[1] != null) {
            numberImages[1] = null;
        }
        if (numberImages[2] != null) {
            numberImages[2] = null;
        }
        if (buttonImages[0] != null) {
            buttonImages[0] = null;
        }
        if (buttonImages[1] != null) {
            buttonImages[1] = null;
        }
        if (buttonImages[2] != null) {
            buttonImages[2] = null;
        }
        if (buttonImages[3] != null) {
            buttonImages[3] = null;
        }
        if (buttonImages[4] != null) {
            buttonImages[4] = null;
        }
        if (buttonImages[5] != null) {
            buttonImages[5] = null;
        }
    }

    /**
     * Draws text with a one-pixel outline: four copies offset left, up, right and down in
     * outlineColor, then the text in color on top. The graphics color is left set to color.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y,
            int color, int outlineColor, int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }
}
