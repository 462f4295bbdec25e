import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
        extends Canvas
        implements Runnable {

    ShopScreen shop;
    public Actor2 player = null;
    public static GameCanvas instance;
    public static int score;
    public static int coins2;
    public byte mode2;
    static byte keyDirX = 0;
    static byte savedByte2 = 0;
    static byte alertLevel = 0;
    static byte flag = 0;
    static byte keyRepeat = 0;
    static byte blinkTimer = 0;
    static byte actionKey = 0;
    static byte dirZ = 0;
    public static int buttonWidth = 0;
    public int cursorY2 = 0;
    private Image browImage = null;
    private Sprite activeButton = null;
    private byte bonusState2 = 0;
    private int leftKey = -1;
    private int rightKey = -1;
    private int downKey = -1;
    private int animTicks;
    private Animation bubbleAnimA;
    private Animation bubbleAnimB;
    private Animation bubbleAnimC;
    private boolean leftUsed = false;
    private boolean pressedRight = false;
    private boolean downUsed = false;
    private int dragDx = 0;
    private int dragDy = 0;
    private int downTimer = 0;
    public int[] bestScores = new int[24];
    public int barSegments = 12;
    public static int gameTimer = 0;
    public int coins;
    public static int frameDelayMs = 50;
    public static Graphics graphics = null;
    public static int stage = 0;
    public static int state = 0;
    public static int subState = 0;
    public int[] bestValues = new int[24];
    public int primaryBonus = 0;
    public int scrollY = 0;
    private Image[] expressionFrames;
    private boolean flagA;
    private boolean flagB;
    private boolean flagC;
    private boolean confirmFlag;
    private boolean flagE;
    private boolean bonusFlag;
    private int hitCount;
    private int blinkOne;
    private int blinkTwo;
    private int blinkThree;
    public int blinkFour;
    public int energy = 10;
    private Image[] overlayImages;
    public MidiPlayer music;
    public int savedVolume = 0;
    Sprite anim2;
    private Sprite anim3;
    private Sprite anim4;
    private Sprite anim5;
    static Camera cameraOffset = new Camera();
    public static boolean paused;
    Vector actors = new Vector<>();
    private int counterA = 0;
    private int counterB;
    private boolean flagG = false;
    static int frameCounter = 0;
    private int counterC;
    private int counterD = 0;

    /**
     * Restarts music after the canvas is shown again, preferring the volume saved by hideNotify
     * over savedVolume; it is skipped in the same states where hideNotify leaves the music alone.
     */
    private void restoreMusic() {
        if (state != 14 && state != 5 && state != 2 && frameCounter != 2 && state != 23) {
            if (this.counterC != 0) {
                this.counterD = 2;
                MidiPlayer.volume = counterC;
            } else if (this.savedVolume != 0) {
                this.counterD = 3;
                MidiPlayer.volume = savedVolume;
            }
            // A volume of zero from both sources leaves the music off and disabled.
            if (MidiPlayer.volume > 0) {
                this.counterD = 4;
                MidiPlayer.enabled = true;
                if (this.music != null) {
                    // The track restarts from the beginning rather than resuming where it stopped.
                    this.music.player.setMediaTime(0L);
                    this.music.setVolume(MidiPlayer.volume);
                    this.counterD = 50;
                    this.music.play();
                }
            }
        }
        // Clearing the hide count lets the next hideNotify save the volume again.
        this.counterB = 0;
        this.flagG = false;
    }

    /**
     * Mutes and stops the music when the canvas is hidden, unless Config.keepRunningWhenHidden
     * asks it to keep running.
     */
    public final void hideNotify() {
        if (Config.keepRunningWhenHidden)
            return;
        GameCanvas canvas = this;
        // Only the first call since the last restoreMusic does any work. A second call would store
        // the already muted volume of 0 in counterC, and restoreMusic would then fall back to
        // savedVolume.
        canvas.counterB++;
        if (canvas.counterB <= 1) {
            // Actor 0 is deactivated so it does not act while the canvas is hidden.
            if (canvas.actors.size() > 0)
                ((Actor) canvas.actors.elementAt(0)).active = false;
            // This state test must match the one in restoreMusic, so music is restarted exactly
            // when it was stopped here.
            if (state != 14 && state != 5 && state != 2 && frameCounter != 2 && state != 23) {
                canvas.counterC = MidiPlayer.volume;
                MidiPlayer.volume = 0;
                MidiPlayer.enabled = false;
                canvas.counterD = 10;
                if (canvas.music != null) {
                    canvas.counterD = 11;
                    instance.music.stop();
                }
            }
            canvas.flagG = true;
        }
    }

    /**
     * Draws one frame on a 320 by 240 screen in this order: map, cursor, actors sorted by depth
     * with the top map layer redrawn over each, actor labels, HUD, and finally the effects of
     * actor 0 on top.
     */
    private void drawScene() {
        graphics.setColor(0);
        fillRect(0, 0, 320, 240);
        if (cameraOffset == null)
            return;
        // counterA records how far drawing got.
        counterA = 224;
        cameraOffset.draw(graphics);
        counterA = 225;
        drawCursor();
        counterA = 226;
        GameCanvas canvas = this;
        // Only this index array is reordered; the order of the actors vector stays as it is.
        int[] order = new int[actors.size()];
        for (int n = 0; n < order.length; n++)
            order[n] = n;
        int spare = 0;
        int outer = 0;
        // sort actors by depth so that lower ones are drawn last
        while (outer < canvas.actors.size()) {
            int inner = outer + 1;
            while (inner < canvas.actors.size()) {
                Actor first;
                Actor second;
                // The +14 on both sides cancels, so the comparison is plain posY. Equal values
                // also swap.
                if ((first = (Actor) canvas.actors.elementAt(order[outer])).posY + 14 < (second = (Actor) canvas.actors.elementAt(order[inner])).posY + 14) {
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
            (actor = (Actor) canvas.actors.elementAt(order[idx])).draw();
            if (cameraOffset != null) {
                // redraw the top map layer over the actor's area
                int left = actor.getDrawX();
                // The box is widened by 16 pixels to the right and below, so that partly covered
                // tiles are included.
                int top = actor.getDrawY() + 14 + actor.getFrame().getOffsetY();
                int right = left + actor.getFrame().getWidth() + 16;
                int bottom = top + actor.getFrame().getHeight() + 16;
                // For example, left 40, frame width 24 and tileWidth 16 give right 80, so columns
                // 2 to 4 are drawn. The column end is exclusive while the row end is inclusive.
                int col0 = left / cameraOffset.tileWidth;
                int row0 = top / cameraOffset.tileHeight;
                int col1 = right / cameraOffset.tileWidth;
                int row1 = bottom / cameraOffset.tileHeight;
                for (int row = row0; row <= row1; row++) {
                    for (int col = col0; col < col1; col++) {
                        // This loop starts at the last layer, so only that topmost layer is
                        // redrawn over the actor.
                        for (int layer = cameraOffset.layers.length - 1; layer < cameraOffset.layers.length; layer++) {
                            int tile = cameraOffset.getTile(col, row, cameraOffset.layers[layer]);
                            int acc = 0;
                            int k = 0;
                            // Tile numbers run on across all tile sets. With frame counts 10 and
                            // 20, tile 15 is frame 5 of set 1. A tile past the total matches no
                            // set and is not drawn.
                            while (k < cameraOffset.tileSets.length) {
                                if (tile < acc + cameraOffset.tileSets[k].frameCount) {
                                    Sprite part = cameraOffset.tileSets[k];
                                    int frameIdx = tile - acc;
                                    Sprite partAlias = part;
                                    part.frame = frameIdx;
                                    cameraOffset.tileSets[k].setPosition(cameraOffset.originX + col * cameraOffset.tileWidth, cameraOffset.originY + row * cameraOffset.tileHeight);
                                    cameraOffset.tileSets[k].draw(graphics);
                                    break;
                                }
                                acc += cameraOffset.tileSets[k].frameCount;
                                k++;
                            }
                        }
                    }
                }
            }
        }
        counterA = 112;
        // Index 1 onward: actor 0 gets no label, and only kinds 1 to 8 get one.
        for (int idx = 1; idx < actors.size(); idx++) {
            Actor actor;
            if ((actor = (Actor) actors.elementAt(idx)).kind >= 1 && actor.kind <= 8)
                actor.drawLabel();
        }
        GameCanvas canvas1 = this;
        int hudY = 5;
        if (stage == 22) {
            drawImage(canvas1.overlayImages[5], 160 + canvas1.overlayImages[3].getWidth() + 10, 25, 0);
            drawImage(canvas1.overlayImages[0], 160 + canvas1.overlayImages[3].getWidth() + 10 + canvas1.overlayImages[5].getWidth(), 25, 0);
            drawNumber(graphics, canvas1.energy, 160 + canvas1.overlayImages[3].getWidth() + 10 + canvas1.overlayImages[5].getWidth() + 10, 25, canvas1.anim4);
            drawImage(canvas1.overlayImages[11], 5, 235 - canvas1.overlayImages[11].getHeight(), 0);
            // Each of the three bubble slots has state 0, which plays its animation and shows the
            // current item, or state 1, which shows the alternate sprite until a new item is
            // picked.
            switch (canvas1.dragDx) {
                case 0:
                    if (canvas1.bubbleAnimA.currentFrame > canvas1.bubbleAnimA.frameCount - 3 || canvas1.bubbleAnimA.currentFrame == -1)
                        GameMenuScreen.drawBrewSprite(15, 240 - canvas1.overlayImages[11].getHeight(), canvas1.leftKey);
                    if (canvas1.bubbleAnimA.isFinished(0)) {
                        canvas1.leftUsed = false;
                        break;
                    }
                    canvas1.bubbleAnimA.draw(10, 240 - canvas1.overlayImages[11].getHeight());
                    break;
                case 1:
                    GameMenuScreen.drawBrewSpriteAlt(20, 240 - canvas1.overlayImages[11].getHeight() - 5 - GameMenuScreen.brewSpriteAlt.getHeight() / 2, canvas1.leftKey);
                    canvas1.animTicks++;
                    // 1000 / frameDelayMs is ticks per second, so this waits 2 seconds: 40 ticks
                    // at 50 ms. animTicks is shared by all three slots.
                    if (canvas1.animTicks / (1000 / frameDelayMs) >= 2) {
                        if (canvas1.bubbleAnimA != null) {
                            canvas1.bubbleAnimA.currentFrame = 0;
                            canvas1.leftKey = random(14, 1);
                            // Values 2 to 5, 7 and 14 are replaced by 8, so those items never
                            // appear.
                            if (canvas1.leftKey > 1 && canvas1.leftKey < 6 || canvas1.leftKey == 14 || canvas1.leftKey == 7)
                                canvas1.leftKey = 8;
                        }
                        canvas1.dragDx = 0;
                        break;
                    }
                default:
                    break;
            }
            switch (canvas1.dragDy) {
                case 0:
                    if (canvas1.bubbleAnimB.currentFrame > canvas1.bubbleAnimB.frameCount - 3 || canvas1.bubbleAnimB.currentFrame == -1)
                        GameMenuScreen.drawBrewSprite(38, 240 - canvas1.overlayImages[11].getHeight(), canvas1.rightKey);
                    if (canvas1.bubbleAnimB.isFinished(0)) {
                        canvas1.pressedRight = false;
                        break;
                    }
                    canvas1.bubbleAnimB.draw(33, 240 - canvas1.overlayImages[11].getHeight());
                    break;
                case 1:
                    GameMenuScreen.drawBrewSpriteAlt(43, 240 - canvas1.overlayImages[11].getHeight() - 5 - GameMenuScreen.brewSpriteAlt.getHeight() / 2, canvas1.rightKey);
                    canvas1.animTicks++;
                    if (canvas1.animTicks / (1000 / frameDelayMs) >= 2) {
                        if (canvas1.bubbleAnimB != null) {
                            canvas1.bubbleAnimB.currentFrame = 0;
                            canvas1.rightKey = random(14, 1);
                            if (canvas1.rightKey > 1 && canvas1.rightKey < 6 || canvas1.rightKey == 14 || canvas1.rightKey == 7)
                                canvas1.rightKey = 8;
                        }
                        canvas1.dragDy = 0;
                        break;
                    }
                default:
                    break;
            }
            switch (canvas1.downTimer) {
                case 0:
                    if (canvas1.bubbleAnimC.currentFrame > canvas1.bubbleAnimC.frameCount - 3 || canvas1.bubbleAnimC.currentFrame == -1)
                        GameMenuScreen.drawBrewSprite(59, 240 - canvas1.overlayImages[11].getHeight(), canvas1.downKey);
                    if (canvas1.bubbleAnimC.isFinished(0)) {
                        canvas1.downUsed = false;
                        break;
                    }
                    canvas1.bubbleAnimC.draw(54, 240 - canvas1.overlayImages[11].getHeight());
                    break;
                case 1:
                    GameMenuScreen.drawBrewSpriteAlt(64, 240 - canvas1.overlayImages[11].getHeight() - 5 - GameMenuScreen.brewSpriteAlt.getHeight() / 2, canvas1.downKey);
                    canvas1.animTicks++;
                    if (canvas1.animTicks / (1000 / frameDelayMs) >= 2) {
                        if (canvas1.bubbleAnimC != null) {
                            canvas1.bubbleAnimC.currentFrame = 0;
                            canvas1.downKey = random(14, 1);
                            if (canvas1.downKey > 1 && canvas1.downKey < 6 || canvas1.downKey == 14 || canvas1.downKey == 7)
                                canvas1.downKey = 8;
                        }
                        canvas1.downTimer = 0;
                        break;
                    }
                default:
                    break;
            }
        } else {
            // The time bar shows on 8 of every 12 ticks of blinkTwo, so it flashes once blinkTwo
            // is counting.
            if (canvas1.blinkTwo % 12 < 8) {
                GameCanvas.drawImageClipped(canvas1.overlayImages[7], 5, 5, 0, 0, 23, canvas1.overlayImages[7].getHeight());
                // The bar has a 23 pixel left cap, then one 10 pixel middle piece per segment,
                // then the last 6 pixels of the image as the right cap.
                for (int tileIdx = 0; tileIdx < canvas1.barSegments; ++tileIdx)
                    GameCanvas.drawImageClipped(canvas1.overlayImages[7], 28 + tileIdx * 10, 5, 23, 0, 10, canvas1.overlayImages[7].getHeight());
                GameCanvas.drawImageClipped(canvas1.overlayImages[7], canvas1.barSegments * 10 + 28, 5, canvas1.overlayImages[7].getWidth() - 6, 0, 6, canvas1.overlayImages[7].getHeight());
                // The fill shrinks as time runs: with 12 segments it is 120 pixels at the start
                // and 60 when gameTimer is half the limit. getTimeLimit must not be zero.
                if (canvas1.hitCount % 12 < 8)
                    GameCanvas.drawImageClipped(canvas1.overlayImages[8], 28, 15, 0, 0, canvas1.barSegments * 10 + (-gameTimer * (canvas1.barSegments * 10) / canvas1.getTimeLimit()), canvas1.overlayImages[8].getHeight());
            }
            // The bar starts flashing once 90% of the time is used, e.g. at 540 for a limit of
            // 600.
            if (gameTimer >= canvas1.getTimeLimit() - canvas1.getTimeLimit() / 10)
                canvas1.flagB = true;
        }
        // With both values set, two rows are drawn; on stage 22 they move up 20 pixels to sit
        // under that stage's top row.
        if (canvas1.primaryBonus > 0 && canvas1.scrollY > 0) {
            if (stage == 22)
                hudY -= 20;
            // Visible on 4 of every 8 ticks of blinkOne.
            if (canvas1.blinkOne % 8 < 4) {
                drawImage(canvas1.overlayImages[1], 5, hudY + 5 + canvas1.overlayImages[7].getHeight(), 0);
                // The stored value for the stage is drawn with anim3 while it is still above the
                // current one, otherwise with anim2.
                if (canvas1.bestValues[stage] > canvas1.primaryBonus) {
                    drawNumber(graphics, canvas1.bestValues[stage], 10 + canvas1.overlayImages[1].getWidth(), hudY + 7 + canvas1.overlayImages[7].getHeight(), canvas1.anim3);
                    canvas1.shop.drawValueEffect(graphics, 4, hudY + 4 + canvas1.overlayImages[7].getHeight(), 6 + canvas1.overlayImages[1].getWidth(), canvas1.bestValues[stage], canvas1.shop.alertStyle);
                } else {
                    drawNumber(graphics, canvas1.bestValues[stage], 10 + canvas1.overlayImages[1].getWidth(), hudY + 7 + canvas1.overlayImages[7].getHeight(), canvas1.anim2);
                    canvas1.shop.drawValueEffect(graphics, 4, hudY + 4 + canvas1.overlayImages[7].getHeight(), 6 + canvas1.overlayImages[1].getWidth(), canvas1.bestValues[stage], canvas1.shop.normalStyle);
                }
                // Stages 7, 14 and 22 show only the stored value, without the current one beside
                // it.
                if (stage != 7 && stage != 14 && stage != 22) {
                    // The current value is placed after the stored one, at 5 pixels per digit of
                    // the stored value.
                    drawImage(canvas1.overlayImages[12], String.valueOf(canvas1.bestValues[stage]).length() * 5 + canvas1.anim2.width + 10 + canvas1.overlayImages[1].getWidth(), hudY + 6 + canvas1.overlayImages[7].getHeight(), 0);
                    drawNumber(graphics, canvas1.primaryBonus, String.valueOf(canvas1.bestValues[stage]).length() * 5 + canvas1.anim2.width + 20 + canvas1.overlayImages[1].getWidth(), hudY + 7 + canvas1.overlayImages[7].getHeight(), canvas1.anim5);
                    canvas1.shop.drawBonusEffect(graphics, canvas1.primaryBonus, String.valueOf(canvas1.bestValues[stage]).length() * 5 + 19, hudY + 4 + canvas1.overlayImages[7].getHeight(), canvas1.shop.bonusStyle);
                }
            }
            if (canvas1.blinkThree % 8 < 4) {
                drawImage(canvas1.overlayImages[9], 5, hudY + 7 + canvas1.overlayImages[7].getHeight() + canvas1.overlayImages[1].getHeight(), 0);
                if (canvas1.bestScores[stage] > canvas1.scrollY) {
                    drawNumber(graphics, canvas1.bestScores[stage], canvas1.overlayImages[9].getWidth() + 10, hudY + 10 + canvas1.overlayImages[7].getHeight() + canvas1.overlayImages[1].getHeight(), canvas1.anim3);
                } else {
                    drawNumber(graphics, canvas1.bestScores[stage], canvas1.overlayImages[9].getWidth() + 10, hudY + 10 + canvas1.overlayImages[7].getHeight() + canvas1.overlayImages[1].getHeight(), canvas1.anim2);
                }
                if (stage != 7 && stage != 14 && stage != 22) {
                    drawImage(canvas1.overlayImages[12], String.valueOf(canvas1.bestScores[stage]).length() * 5 + canvas1.anim2.width + 10 + canvas1.overlayImages[9].getWidth(), hudY + 8 + canvas1.overlayImages[7].getHeight() + canvas1.overlayImages[1].getHeight(), 0);
                    drawNumber(graphics, canvas1.scrollY, String.valueOf(canvas1.bestScores[stage]).length() * 5 + canvas1.anim2.width + 10 + canvas1.overlayImages[9].getWidth() + 10, hudY + 10 + canvas1.overlayImages[7].getHeight() + canvas1.overlayImages[1].getHeight(), canvas1.anim5);
                }
            }
        } else if (canvas1.primaryBonus > 0) {
            if (canvas1.blinkOne % 8 < 4) {
                drawImage(canvas1.overlayImages[1], 5, 10 + canvas1.overlayImages[7].getHeight(), 0);
                if (canvas1.bestValues[stage] > canvas1.primaryBonus) {
                    drawNumber(graphics, canvas1.bestValues[stage], 10 + canvas1.overlayImages[1].getWidth(), 12 + canvas1.overlayImages[7].getHeight(), canvas1.anim3);
                    canvas1.shop.drawValueEffect(graphics, 4, 9 + canvas1.overlayImages[7].getHeight(), 6 + canvas1.overlayImages[1].getWidth(), canvas1.bestValues[stage], canvas1.shop.alertStyle);
                } else {
                    drawNumber(graphics, canvas1.bestValues[stage], 10 + canvas1.overlayImages[1].getWidth(), 12 + canvas1.overlayImages[7].getHeight(), canvas1.anim2);
                    canvas1.shop.drawValueEffect(graphics, 4, 9 + canvas1.overlayImages[7].getHeight(), 6 + canvas1.overlayImages[1].getWidth(), canvas1.bestValues[stage], canvas1.shop.normalStyle);
                }
                if (stage != 7 && stage != 14 && stage != 22) {
                    drawImage(canvas1.overlayImages[12], String.valueOf(canvas1.bestValues[stage]).length() * 5 + canvas1.anim2.width + 10 + canvas1.overlayImages[1].getWidth(), 11 + canvas1.overlayImages[7].getHeight(), 0);
                    drawNumber(graphics, canvas1.primaryBonus, String.valueOf(canvas1.bestValues[stage]).length() * 5 + canvas1.anim2.width + 20 + canvas1.overlayImages[1].getWidth(), 12 + canvas1.overlayImages[7].getHeight(), canvas1.anim5);
                    canvas1.shop.drawBonusEffect(graphics, canvas1.primaryBonus, String.valueOf(canvas1.bestValues[stage]).length() * 5 + 19, 9 + canvas1.overlayImages[7].getHeight(), canvas1.shop.bonusStyle);
                }
            }
        } else if (canvas1.scrollY > 0 && canvas1.blinkThree % 8 < 4) {
            drawImage(canvas1.overlayImages[9], 5, 10 + canvas1.overlayImages[7].getHeight(), 0);
            if (canvas1.bestScores[stage] > canvas1.scrollY) {
                drawNumber(graphics, canvas1.bestScores[stage], canvas1.overlayImages[9].getWidth() + 10, 12 + canvas1.overlayImages[7].getHeight(), canvas1.anim3);
            } else {
                drawNumber(graphics, canvas1.bestScores[stage], canvas1.overlayImages[9].getWidth() + 10, 12 + canvas1.overlayImages[7].getHeight(), canvas1.anim2);
            }
            if (stage != 7 && stage != 14 && stage != 22) {
                drawImage(canvas1.overlayImages[12], String.valueOf(canvas1.bestScores[stage]).length() * 5 + canvas1.anim2.width + 10 + canvas1.overlayImages[9].getWidth(), 11 + canvas1.overlayImages[7].getHeight(), 0);
                drawNumber(graphics, canvas1.scrollY, String.valueOf(canvas1.bestScores[stage]).length() * 5 + canvas1.anim2.width + 10 + canvas1.overlayImages[9].getWidth() + 10, 12 + canvas1.overlayImages[7].getHeight(), canvas1.anim5);
            }
        }
        // The stage number is shown 1-based, between the two halves of browImage.
        drawNumber(graphics, stage + 1, 318 - (canvas1.browImage.getWidth() << 1) + canvas1.browImage.getWidth() / 2, 5, canvas1.activeButton);
        GameCanvas.drawImageClipped(canvas1.browImage, -2 + (320 - (canvas1.browImage.getWidth() << 1) - 1), 7, 0, 0, canvas1.browImage.getWidth() >> 1, canvas1.browImage.getHeight());
        // The right half moves right by one digit width for each digit past the first.
        GameCanvas.drawImageClipped(canvas1.browImage, -2 + (320 - canvas1.browImage.getWidth() + 1) + (String.valueOf(stage + 1).length() - 1) * canvas1.activeButton.width, 7, canvas1.browImage.getWidth() >> 1, 0, canvas1.browImage.getWidth() >> 1, canvas1.browImage.getHeight());
        canvas1.shop.drawBarFrame(graphics, 27, hudY + 9, canvas1.barSegments * 10 + 1, 6);
        counterA = 113;
        if (actors.size() > 0) {
            ((Actor) actors.elementAt(0)).drawEffects();
            ((Actor) actors.elementAt(0)).drawIndicator();
            ((Actor) actors.elementAt(0)).drawBubble();
        }
    }

    /**
     * Advances the per-tick blink and delay counters.
     */
    public final void tick() {
        if (state != 13 && state != 14) {
            if (this.flagA) {
                ++this.blinkOne;
                // The blink counters cycle 0 to 23. Since 24 is a multiple of both 8 and 12, the
                // %8 and %12 flash patterns keep their rhythm at the wrap.
                if (this.blinkOne > 23)
                    this.blinkOne = 0;
            } else
                this.blinkOne = 0;
            if (this.confirmFlag) {
                ++this.blinkFour;
                if (this.blinkFour > 23)
                    this.blinkFour = 0;
            } else
                this.blinkFour = 0;
            if (this.flagB) {
                ++this.blinkTwo;
                if (this.blinkTwo > 23)
                    this.blinkTwo = 0;
            } else
                this.blinkTwo = 0;
            if (this.flagC) {
                ++this.blinkThree;
                if (this.blinkThree > 23)
                    this.blinkThree = 0;
            } else
                this.blinkThree = 0;
        } else
            this.blinkTwo = 0;
        if (this.flagE) {
            ++this.hitCount;
            // After 64 ticks flagE ends by itself and sets bonusFlag.
            if (this.hitCount > 63) {
                this.hitCount = 0;
                this.bonusFlag = true;
                this.flagE = false;
            }
        } else
            this.hitCount = 0;
        if (paused) {
            // While paused, bonusState2 counts up to 30 and stays there.
            if (this.bonusState2 < 30) {
                this.bonusState2++;
            }
        }
    }

    /**
     * Loads the four images "ui/brow_0" to "ui/brow_3" once.
     */
    private void loadBrowImages() {
        if (expressionFrames == null)
            expressionFrames = new Image[4];
        // The last slot serves as the loaded marker. If it is still null, all four are loaded
        // again.
        if (expressionFrames[expressionFrames.length - 1] == null) {
            for (int index = 0; index < expressionFrames.length; ++index) {
                expressionFrames[index] = GameCanvas.loadImage("ui/brow_" + index);
            }
        } else
            return;
    }


}
