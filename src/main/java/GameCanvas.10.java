import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    ShopScreen hud;
    public Panel panel = null;
    private String debug = null;
    public static int score;
    public static int coins2;
    public byte gameMode;
    static byte keyUp = 0;
    static byte keyDown = 0;
    static byte keyLeft = 0;
    static byte keyRight = 0;
    static byte keyFire = 0;
    static byte keySoftLeft = 0;
    static byte keySoftRight = 0;
    public Image offscreenImage = null;
    public static int scorePlusOne = 0;
    public int viewX = 0;
    public int viewY = 0;
    private byte state2 = 0;
    private byte tickTock2 = 0;
    private int ballLeft = -1;
    private int ballRight = -1;
    private int ballDown = -1;
    private Animation bubbleAnimA;
    private Animation bubbleAnimB;
    private Animation bubbleAnimC;
    private Image bubbleSheet;
    public int[] bestFormationIds = new int[24];
    public int itemCapacity = 12;
    public static int timer = 0;
    public static boolean fireAttack = false;
    public static int bonusCount = 0;
    public static int guestsNeeded = 0;
    public static int guestsLeft = 0;
    public static int level = 0;
    private static int actWidth;
    private static int actHeight;
    private int actionIndex;
    public int coins;
    public int cursorStep = 10;
    public int cursorSpeed = 10;
    private int busy = 10;
    public static int frameDelay = 50;
    public static Graphics graphics = null;
    public static int stage = 0;
    public static int currentLevelIdx = 0;
    public int cursorX;
    public int cursorY;
    public static int screen = 0;
    public static int previousScreen;
    private static int lastStep = 0;
    public static Font font;
    /**
     * font is assigned inside this initializer, so it is set before its height is read.
     */
    public static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    public static boolean needsRepaint = true;
    private static boolean firstVisit = true;
    private int bonusTimer;
    private int menuCursorA;
    private int firstVisibleLine;
    private int menuState = 0;
    private boolean transitionDone;
    public static int chainCount = 0;
    public int[] effectTicks = new int[24];
    public int TYPE_RANDOM = 0;
    private boolean paused2 = false;
    private int fadeStep;
    private int rowCount = 0;
    private int columnCount = 0;
    private int pendingAction = 0;
    public int state3 = 0;
    private boolean isEscCooldown;
    private boolean isQuitConfirmed;
    private boolean menuKey3Down;
    private boolean awaitBattleSelection;
    private boolean effectActive;
    private boolean inBattle;
    private int state;
    public int blinkFour;
    public int energy = 10;
    public boolean isLoaded;
    public Image bubbleImage;
    public MusicPlayer music;
    public int savedVolume = 0;
    private int spawnType = 0;
    public int dialogCounter = 0;
    public GameMenuScreen levelData = new GameMenuScreen();
    static TileMap map = new TileMap();
    public Overlay activeOverlay;
    private Overlay attackEffect;
    private Overlay boardPanel;
    public String message = "";
    public String[] messageLines;
    private String[] bubbleLines;
    private int textLineChars = 0;
    public String[] actions;
    public static boolean paused;
    public int count;
    private int delay2;
    public int MAX_TYPE = 30;
    public int mouldCrash = 300000;
    public int bonusEscalation = 5;
    Dialogue dialogue;
    public int[][] roadSegmentPositions = new int[50][6];
    Vector actors = new Vector<>();
    public boolean canAttack;
    private boolean musicSuppressed = false;
    private int musicSuspendTicks = 0;
    int[] roadEffectTickList = new int[20];
    int guestOrderTicksLeft = 0;
    private int curtainTop;

    public final void setPendingAction(int action) {
        this.pendingAction = action;
    }

    public final void updateKeyFlags(int keyOffset1, int keyOffset2, int keyOffset3) {
        // Any positive argument sets the matching flag, and zero or a negative value clears it.
        this.isEscCooldown = keyOffset1 > 0;
        this.isQuitConfirmed = keyOffset2 > 0;
        this.menuKey3Down = keyOffset3 > 0;
    }

    public final void showStoryDialog(String text) {
        // previousScreen is remembered so the dialog can return to the screen that opened it. The
        // story dialog uses screen 17 and the info dialog screen 19.
        previousScreen = screen;
        // '|' splits the text into lines, and 270 is the width limit passed to wrapText.
        this.bubbleLines = wrapText(text, '|', 270);
        this.textLineChars = maxStringLength(this.bubbleLines);
        screen = 17;
    }

    private void showInfoDialog(String text) {
        previousScreen = screen;
        this.bubbleLines = wrapText(text, '|', 270);
        this.textLineChars = maxStringLength(this.bubbleLines);
        screen = 19;
    }

    /**
     * Needs at least one string, since lengths[0] is read at the end. After the pass with i = 0,
     * the largest length has been swapped into slot 0.
     */
    private static int maxStringLength(String[] strings) {
        int max = 0;
        int[] lengths = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            lengths[i] = strings[i].length();
        }
        for (int i = 0; i < lengths.length; i++) {
            for (int j = 1; j < lengths.length; j++) {
                int swapTemp = 0;
                if (lengths[i] < lengths[j]) {
                    int temp = lengths[i];
                    lengths[i] = lengths[j];
                    lengths[j] = temp;
                }
            }
        }
        max = lengths[0];
        return max;
    }

    private void drawDialog() {
        if (this.bubbleLines != null) {
            if (this.bubbleLines.length == 1) {
                // Subtraction binds tighter than >>, so this is (320 - boxWidth) / 2, centring on
                // the 320-wide screen. Example: 10 chars with a 12 px glyph gives a 120 px text
                // width, so x = 100 - 10 = 90 and the box width is 130.
                blendImage(this.bubbleImage, (320 - this.textLineChars * font.stringWidth("\u642c") >> 1) - 10, 100, this.textLineChars * font.stringWidth("\u642c") + 10, 30);
            } else {
                // Several lines are centred vertically on the 240-high screen. The height is one
                // fontHeight per line, while the single-line case uses a fixed y of 100 and height
                // of 30.
                blendImage(this.bubbleImage, (320 - this.textLineChars * font.stringWidth("\u642c") >> 1) - 10, (240 - this.bubbleLines.length * fontHeight >> 1) - 5, this.textLineChars * font.stringWidth("\u642c") + 10, this.bubbleLines.length * fontHeight);
            }
            for (int i = 0; i < this.bubbleLines.length; i++) {
                graphics.setColor(15644928);
                // Anchor 17 is Graphics.HCENTER | TOP, so x = 160 centres each line horizontally.
                // The y start matches the box top above plus 5.
                drawString(this.bubbleLines[i], 160, (240 - this.bubbleLines.length * fontHeight >> 1) + i * fontHeight, 17);
            }
        }
    }

    private void drawBackground(int offsetX, int offsetY) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        for (int col = 0; col < 20; col++) {
            for (int row = 0; row < 15; row++) {
                // 20 × 15 cells of 16 px cover the 320 × 240 screen. A higher fadeStep shrinks
                // each black square, leaving wider gaps between them.
                graphics.fillRect(col << 4, row << 4, 16 - this.fadeStep, 16 - this.fadeStep);
            }
        }
    }

    // Draws the number digit by digit, from the last digit to the first.
    public static void drawNumber(Graphics g, int num, int x, int y, Sprite s) {
        // Expects num of 0 or more. Example: 305 gives digitCount 3 and draws 5 at x+2w. Then j=1
        // (divisor 100) gives 305%100/10 = 0 at x+w, and j=2 (divisor 1000) gives 305%1000/100 = 3
        // at x.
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
        s.setPosition(x + (digitCount - 1) * s.width, y);
        s.draw(g);
        int divisor = 10;
        for (int j = 1; j < digitCount; j++) {
            divisor *= 10;
            digitIndex = num % divisor / (divisor / 10);
            s.frame = digitIndex;
            s.setPosition(x + (digitCount - (j + 1)) * s.width, y);
            s.draw(g);
        }
    }

    public final void setDelay2(int option) {
        this.delay2 = option;
    }

    public final void setSpeed(int option) {
        this.TYPE_RANDOM = option;
    }

    public final void setLimit(int option, int style) {
        this.MAX_TYPE = option;
        if (style > 0) {
            // Needs at least three actors when style > 0, since elements 1 and 2 are read
            // directly.
            Actor actor = (Actor) this.actors.elementAt(1);
            actor.visible = false;
            Actor actor3 = (Actor) this.actors.elementAt(2);
            actor3.visible = false;
        }
    }

    private void clearHeroes() {
        // Walking from the end keeps the remaining indices valid while removing. Element 0 is
        // always kept.
        for (int i = this.actors.size() - 1; i >= 1; i--) {
            this.actors.removeElementAt(i);
        }
    }

    private void resetGame() {
        Actor.hoverRow = -1;
        Actor.hoverCol = -1;
        this.curtainTop = 0;
        // The old player is stopped and closed before a new one is created further down, so two
        // tracks never play at once.
        if (this.music != null) {
            this.music.stop();
            this.music.close();
            this.music = null;
        }
        // The HUD is built and loaded only once and is just reset on later calls.
        if (this.hud == null) {
            this.hud = new ShopScreen(320, 240);
            this.hud.load();
        }
        this.hud.reset();
        try {
            System.out.println("数据重置……");
            guestsLeft = 0;
            guestsNeeded = 0;
            this.menuState = 3;
            // Stages 7, 14 and 22 get one extra menu entry in second place. Config.extended adds
            // another entry in both lists, so the index of each action depends on stage and
            // config.
            if (stage != 7 && stage != 14 && stage != 22) {
                if (Config.extended) {
                    this.actions = new String[]{"继续游戏", "过关条件", "王牌道具", "游戏设置", "游戏帮助", "关卡选择", "回主菜单"};
                } else {
                    this.actions = new String[]{"继续游戏", "过关条件", "游戏设置", "游戏帮助", "关卡选择", "回主菜单"};
                }
            } else if (Config.extended) {
                this.actions = new String[]{"继续游戏", "结束本关", "过关条件", "王牌道具", "游戏设置", "游戏帮助", "关卡选择", "回主菜单"};
            } else {
                this.actions = new String[]{"继续游戏", "结束本关", "过关条件", "游戏设置", "游戏帮助", "关卡选择", "回主菜单"};
            }
            firstVisit = true;
            this.isLoaded = false;
            // Every slot goes back to -1, and the slot count and focus are reset with it.
            for (int i2 = 0; i2 < Actor.slotIds.length; i2++) {
                Actor.slotIds[i2] = -1;
            }
            Actor.slotCount = 0;
            Actor.focusIndex = 0;
            this.paused2 = false;
            this.tickTock2 = (byte) 0;
            this.state2 = (byte) 0;
            this.cursorStep = 10;
            this.guestOrderTicksLeft = 0;
            this.cursorSpeed = 10;
            this.coins = 0;
            this.busy = 10;
            score = 0;
            coins2 = 0;
            scorePlusOne = 0;
            this.bonusTimer = 0;
            for (int i3 = 0; i3 < this.roadSegmentPositions.length; i3++) {
                this.roadSegmentPositions[i3][0] = 0;
                this.roadSegmentPositions[i3][1] = 0;
                this.roadSegmentPositions[i3][2] = 0;
            }
            this.dialogue = null;
            this.awaitBattleSelection = false;
            this.menuKey3Down = false;
            this.isEscCooldown = false;
            this.isQuitConfirmed = false;
            this.effectActive = false;
            this.inBattle = false;
            this.pendingAction = 0;
            this.state = 0;
            this.state3 = -1;
            this.count = -1;
            lastStep = 0;
            this.energy = 10;
            this.blinkFour = 0;
            paused = false;
            chainCount = -1;
            this.MAX_TYPE = 30;
            for (int i4 = 0; i4 < this.bestFormationIds.length; i4++) {
                this.bestFormationIds[i4] = 0;
            }
            this.transitionDone = false;
            this.fadeStep = 0;
            timer = 0;
            level = 0;
            switch (stage) {
                case 0:
                    guestsLeft = guestsNeeded = getTimeLimit() / 10;
                    break;
                case 1:
                    guestsLeft = guestsNeeded = getTimeLimit() / 10;
                    break;
                case 8:
                    this.paused2 = true;
                    break;
                case 9:
                    this.paused2 = true;
                    break;
                case 10:
                    this.paused2 = true;
                    break;
                case 11:
                    this.paused2 = true;
                    break;
                case 12:
                    this.paused2 = true;
                    break;
                case 13:
                    this.paused2 = true;
                    break;
                case 15:
                    this.paused2 = true;
                    break;
                case 20:
                    this.paused2 = true;
                    break;
                case 21:
                    this.paused2 = true;
                    break;
                case 23:
                    this.paused2 = true;
                    break;
                default:
                    break;
            }
            // This runs for every stage, so any guest counts set in the switch are replaced here.
            // Only paused2 keeps a per-stage value from the switch.
            guestsLeft = guestsNeeded = getTimeLimit() / 10;
            this.cursorX = -1;
            this.actionIndex = 0;
            this.isQuitConfirmed = false;
            Actor.focusIndex = 0;
            for (int i = 0; i < this.effectTicks.length; i++) {
                this.effectTicks[i] = 0;
            }
            if (this.levelData.guanFont != null) {
                // The huge width means only the commas split this row.
                this.levelData.scoreItems = wrapText(this.levelData.scoreRows[currentLevelIdx], ',', 999999999);
                this.levelData.browIdItems = wrapTextWithMetrics(
                        this.levelData.browIds[currentLevelIdx], ',', this.levelData.panelWidth - 10, this.levelData.guanFont);
                // The height counts wrapped lines, full rows of score items (integer division
                // drops a partial row) and 6 extra lines. Example: 4 + 10/5 + 6 = 12 lines at
                // lineHeight 14 gives 168.
                this.levelData.dialogHeight = (this.levelData.browIdItems.length
                        + this.levelData.scoreItems.length / this.levelData.itemsPerRow + 6) * this.levelData.guanFont.lineHeight;
            }
            // Stages 0–7, 8–15 and 16 and up each pick their own grid size and map image (1, 2 or
            // 3). This branch leaves Actor.stride and Actor.gap at whatever they held before.
            if (stage >= 0 && stage < 8) {
                Actor.cols = 15;
                Actor.rows = 14;
                Actor.pad = 9;
                Actor.frameCount = 18;
                Actor.tileW = 8;
                Actor.tileH = 7;
                actWidth = 10;
                actHeight = 11;
                // map is cleared first and must be reassigned by cropImageToMap, because the next
                // line dereferences it. The same holds in the two branches below.
                map = null;
                cropImageToMap(1, 0, null);
                map.reset();
                map.offsetX = 0;
                map.offsetY = 0;
                map.moveTo(0, 0);
            } else if (stage >= 8 && stage < 16) {
                Actor.cols = 16;
                Actor.rows = 16;
                Actor.pad = 9;
                Actor.frameCount = 20;
                Actor.stride = 16;
                Actor.gap = 9;
                Actor.tileW = 8;
                Actor.tileH = 8;
                actWidth = 11;
                actHeight = 11;
                map = null;
                cropImageToMap(2, 0, null);
                map.reset();
                map.offsetX = 0;
                map.offsetY = 0;
                map.moveTo(0, 0);
            } else if (stage >= 16) {
                Actor.cols = 17;
                Actor.rows = 12;
                Actor.pad = 9;
                Actor.frameCount = 18;
                Actor.stride = 16;
                Actor.gap = 9;
                Actor.tileW = 6;
                Actor.tileH = 8;
                actWidth = 9;
                actHeight = 12;
                map = null;
                cropImageToMap(3, 0, null);
                map.offsetX = 0;
                map.offsetY = 0;
                map.reset();
                map.moveTo(0, 0);
            }
            // Stage 0 always adds a hero plus a guest walking to (5, 10). Other stages add a hero
            // only when the list is empty, so existing actors carry over.
            if (stage == 0) {
                Actor actor = new Actor(0, 1);
                actor.placeAt(7, 10);
                actor.setAnim(2);
                this.actors.addElement(actor);
                Actor guest = new Actor(9, 0);
                guest.setDestination(5, 10);
                guest.motion.direction = 7;
                this.actors.addElement(guest);
            } else if (this.actors.size() <= 0) {
                Actor actor = new Actor(0, 1);
                actor.placeAt(7, 10);
                actor.setAnim(5);
                this.actors.addElement(actor);
            }
            map.offsetX = 0;
            map.offsetY = 0;
            setRowColumn(0, 0);
            for (int i = 0; i < this.roadEffectTickList.length; i++) {
                this.roadEffectTickList[i] = 0;
            }
            // Every tick is zeroed, then entry 1 alone is set to 1.
            this.roadEffectTickList[1] = 1;
            selectItem(0);
            this.dialogCounter = 0;
            this.actionIndex = 0;
            this.menuCursorA = 0;
            this.firstVisibleLine = 0;
            this.messageLines = null;
            this.message = null;
            this.bubbleAnimA = null;
            this.bubbleAnimB = null;
            this.bubbleAnimC = null;
            if (stage == 22) {
                GameMenuScreen.brewSpriteAlt = imgChange(127, GameMenuScreen.brewSprite,
                        0, 0, GameMenuScreen.brewSprite.getWidth(),
                        GameMenuScreen.brewSprite.getHeight());
                if (this.bubbleSheet == null) {
                    this.bubbleSheet = loadImage("ui/paopao");
                }
                if (this.bubbleAnimA == null) {
                    this.bubbleAnimA = new Animation(this.bubbleSheet, 24);
                }
                if (this.bubbleAnimB == null) {
                    this.bubbleAnimB = new Animation(this.bubbleSheet, 24);
                }
                if (this.bubbleAnimC == null) {
                    this.bubbleAnimC = new Animation(this.bubbleSheet, 24);
                }
                // Draws of 2–5, 7 or 14 are replaced by 8, 10 and 12 for left, right and down
                // respectively.
                this.ballLeft = randomInRange(14, 1);
                if ((this.ballLeft > 1 && this.ballLeft < 6) || this.ballLeft == 14 || this.ballLeft == 7) {
                    this.ballLeft = 8;
                }
                this.ballRight = randomInRange(14, 1);
                if ((this.ballRight > 1 && this.ballRight < 6) || this.ballRight == 14 || this.ballRight == 7) {
                    this.ballRight = 10;
                }
                this.ballDown = randomInRange(14, 1);
                if ((this.ballDown > 1 && this.ballDown < 6) || this.ballDown == 14 || this.ballDown == 7) {
                    this.ballDown = 12;
                }
            }
            if (this.boardPanel != null) {
                this.boardPanel.offset = 0;
                // The board overlay type is stage + 101, so stage 0 uses 101.
                this.boardPanel.setType(stage + 1 + 100);
            } else {
                this.boardPanel = new Overlay(this);
                this.boardPanel.offset = 0;
                this.boardPanel.setType(stage + 1 + 100);
            }
            // Stages 0–2 get an introductory overlay and dialogue and start with attacks disabled.
            // Later stages start with attacking enabled and a story text.
            if (stage < 3) {
                chainCount = -2;
                this.activeOverlay = null;
                this.activeOverlay = new Overlay(this);
                this.activeOverlay.setType(stage + 1);
                this.dialogue = new Dialogue(false);
                this.attackEffect = new Overlay(this);
                this.attackEffect.setType(1 + stage + 2);
                if (stage == 2) {
                    // Stage 2 alone sets MAX_TYPE to 1 and the large mouldCrash value. Other
                    // stages below 3 keep the values set above.
                    this.mouldCrash = 878787878;
                    this.MAX_TYPE = 1;
                }
                this.canAttack = false;
                if (stage < 16) {
                    for (int i = 0; i < this.actors.size(); i++) {
                        Actor actor = (Actor) this.actors.elementAt(i);
                        // Every actor is shifted 48 px right here. The later-stage branch below
                        // shifts only actor 0.
                        actor.sx += 48;
                    }
                }
                // Both branches go to screen 15 but leave different previousScreen values (16
                // here, 22 below).
                previousScreen = 16;
                screen = 15;
            } else {
                this.attackEffect = null;
                if (stage != 22) {
                    this.attackEffect = new Overlay(this);
                    this.attackEffect.setType(1 + stage + 2);
                }
                this.rowCount = 1;
                this.delay2 = 11;
                this.spawnType = 8;
                this.bonusEscalation = 5;
                this.MAX_TYPE = 30;
                this.columnCount = 1;
                chainCount = -1;
                if (this.activeOverlay != null) {
                    this.activeOverlay = null;
                }
                if (this.dialogue != null) {
                    this.dialogue = null;
                }
                this.mouldCrash = 15;
                Actor.hitCount = 0;
                Actor.missCount = 0;
                if (stage == 3) {
                    this.awaitBattleSelection = true;
                    this.storyText = "关卡说明|小心别被保安叔叔发现了，不然整人的时间就会变少啦！";
                } else if (stage == 14) {
                    this.storyText = "关卡说明|这一次来吃饭的都是保安，在游戏时间结束前，抓住机会恶整这些保安吧！不过要小心巡逻的保安，被他发现了还是要罚站";
                } else if (stage == 7) {
                    this.storyText = "关卡说明|这里没有保安，每恶搞一个人就可以延长一点时间，在游戏时间结束前请尽情的恶搞吧！";
                } else if (stage == 22) {
                    this.storyText = "关卡说明|最大的考验来啦！道具不再需要收集，左下角道具栏里的道具按*键、0键、#键就能快速使用，用掉一个就刷新一个。当有10个顾客没有被恶搞到心情值降到0就离开餐厅，游戏就会结束。";
                }
                fireAttack = true;
                this.canAttack = true;
                needsRepaint = true;
                if (stage < 16) {
                    Actor actor = (Actor) this.actors.elementAt(0);
                    actor.sx += 48;
                }
                previousScreen = 22;
                screen = 15;
            }
            // Stages 7, 14 and 22 play achieve.mid, and the rest play game.mid. The same three
            // stages also get the longer menu above.
            if (stage != 7 && stage != 14 && stage != 22) {
                this.music = new MusicPlayer("/mid/game.mid", "audio/midi");
                this.music.setLoop(-1);
                GameMenuScreen.currentMusic = "/mid/game.mid";
            } else {
                this.music = new MusicPlayer("/mid/achieve.mid", "audio/midi");
                this.music.setLoop(-1);
                GameMenuScreen.currentMusic = "/mid/achieve.mid";
            }
            if (!this.musicSuppressed) {
                // A saved non-zero volume overrides the current one before playing.
                if (this.savedVolume != 0) {
                    MusicPlayer.volume = this.savedVolume;
                }
                // Playback starts only with a positive volume, no global pause and a created
                // player.
                if (MusicPlayer.volume > 0 && !MusicPlayer.pause && this.music != null) {
                    this.musicSuspendTicks = 13;
                    this.music.setVolume(MusicPlayer.volume);
                    this.music.play();
                }
            }
            System.out.println(new StringBuffer("---------").append(MusicPlayer.pause).toString());
        } catch (Exception e) {
            // Record the failure and try the reset again.
            String exDbg = this.debug;
            StringBuffer exBuf = new StringBuffer(String.valueOf(exDbg));
            String exStr = exBuf.append(" add ===").toString();
            this.debug = exStr;
            resetGame();
        }
    }
}
