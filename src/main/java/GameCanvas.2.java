import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The state field selects which screen paint draws. All layout is fixed at 320 by 240, and only
 * the first clear in paint uses the real display size.
 */
public final class GameCanvas extends Canvas implements Runnable {
  ShopScreen shop;
  public Actor2 player = null;
  public static GameCanvas instance;
  private String debugText = null;
  private int fadeAlpha = 0;
  private Image backdrop;
  public static int coins2;
  public byte mode2;
  static byte keyDirX = 0, alertLevel = 0, flag = 0, keyRepeat = 0, blinkTimer = 0,
      actionKey = 0, actionCount = 0;
  public Image background2 = null;
  private Image backBuffer = null, batterImage = null, batterNumImage = null;
  public static int bonusStep = 0;
  private int fadeLevel = 100;
  public int bonusFrame = 0;
  public int shakeCount = 0;
  private byte bonusState2 = 0, bannerTimer = 0;
  public int[] bestScores = new int[24];
  public int cursorSpeed = 10;
  /**
   * The bonus banner's hold time is computed from this delay, so it must not be 0.
   */
  public static int frameDelayMs = 50;
  public static Graphics graphics = null;
  public static int stage = 0;
  public static int state = 0;
  public static int cellHeight;
  public static int loadPercent = 0;
  public static Font font;
  /**
   * font gets its value inside this initializer. Font.getFont(0, 0, 8) is the system face, plain
   * style, small size.
   */
  public static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
  public static boolean active = true;
  private int bonusTimer, dialogState2, menuCursorA, firstVisibleLine;
  private int menuState = 0;
  private boolean quitConfirm;
  private Image[] splashImages = new Image[2], overImages;
  private int blockSize, accentPhase = 0, cursorActive;
  private Image arrowImage2;
  public Image babaImage;
  private Image arrowImage;
  public Image buttonImage;
  public Image logoImage;
  public Image cursorImage;
  private Image adImage, subtitleImage;

  private BitmapFont font2, fontTable1, dialogFont;
  /**
   * The negative start gives the splashImages[1] phase before the reveal begins at 0.
   */
  private int introDelay = -100;
  private String[] menuItems;
  public GameMenuScreen levelData = new GameMenuScreen();
  static Camera cameraOffset = new Camera();
  private Panel babaSprite;
  public Overlay activeOverlay;
  public String[] dialogLines;
  public static boolean paused;
  private boolean fadeOut;
  public int count;
  private int boardWidth, animFrame;
  Dialogue dialogue;
  Vector actors = new Vector();
  private int counterA = 0;
  private boolean flagG = false;
  private boolean cutscenePlaying;
  private int curtainTop, curtainBottom = 0, curtainSide = 0;

  // Draws the screen for the current state; counterA records progress for the error overlay.
  protected final void paint(Graphics g) {
    graphics = g;
    if (this.flagG) {
      graphics.setColor(0);
      fillRect(0, 0, 320, 240);
      graphics.setColor(-1);
      // Anchor 17 is HCENTER | TOP, so the two lines sit just above and below y = 120.
      drawString("游戏暂停", 160, 120 - (fontHeight >> 1), 17);
      drawString("任意键返回", 160, 120 + (fontHeight >> 1), 17);
      // drawRect covers width + 1 pixels, so 319 by 239 outlines exactly the 320 by 240 screen.
      drawRect(0, 0, 319, 239);
      if (this.debugText != null) {
        graphics.setColor(16711680);
        graphics.drawString(this.debugText, 160, 120, 17);
      }
    } else {
      graphics.setFont(font);
      // Unary minus binds tighter than %, so the vertical shift is (-bonusState2) % 3. For
      // bonusState2 = 5 the offset is (2, -2). When paused and fadeOut are both set, the two
      // shifts add.
      if (paused) g.translate((int) (this.bonusState2 % 3), (int) (-this.bonusState2 % 3));
      if (this.fadeOut) g.translate(this.bannerTimer % 3, -this.bannerTimer % 3);
      GameCanvas canvas = this;
      Displayable displayable = this;
      graphics.setColor(0);
      graphics.fillRect(0, 0, displayable.getWidth(), displayable.getHeight());
      switch (state) {
        case 0: // splash animation
          {
            GameCanvas canvas1 = canvas;
            // introDelay starts at -100, and the branches cover every value. A negative value
            // shows splashImages[1] tinted on the orange fill. From 0 to 127, splashImages[0] is
            // revealed piece by piece on black. From 128 up it shows whole, tinted by fadeAlpha.
            if (canvas.introDelay >= 0) {
              graphics.setColor(0);
            } else {
              graphics.setColor(16748544);
            }
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.fillRect(0, 0, 320, 240);
            if (canvas1.introDelay < 32 && canvas1.introDelay >= 0) {
              // Subtraction binds tighter than >>, so the whole difference is halved and the image
              // is centred: a 176 px image gives x = 72.
              drawImageClipped(canvas1.splashImages[0],
                  320 - canvas1.splashImages[0].getWidth() >> 1,
                  240 - canvas1.splashImages[0].getHeight() >> 1, 32 - canvas1.introDelay, 0,
                  canvas1.introDelay, 32);
            } else if (canvas1.introDelay >= 32 && canvas1.introDelay < 64) {
              drawImageClipped(canvas1.splashImages[0],
                  320 - canvas1.splashImages[0].getWidth() >> 1,
                  240 - canvas1.splashImages[0].getHeight() >> 1, 0, 0, 32, 32);
              drawImageClipped(canvas1.splashImages[0],
                  (320 - canvas1.splashImages[0].getWidth() >> 1) + 32,
                  (240 - canvas1.splashImages[0].getHeight() >> 1) + 64 - canvas1.introDelay, 32, 0,
                  56, canvas1.introDelay - 32);
            } else if (canvas1.introDelay >= 64 && canvas1.introDelay < 128) {
              drawImageClipped(canvas1.splashImages[0],
                  320 - canvas1.splashImages[0].getWidth() >> 1,
                  240 - canvas1.splashImages[0].getHeight() >> 1, 0, 0,
                  canvas1.splashImages[0].getWidth(), 32);
              drawImageClipped(canvas1.splashImages[0],
                  320 - canvas1.splashImages[0].getWidth() >> 1,
                  (240 - canvas1.splashImages[0].getHeight() >> 1) + 32, 0, 32,
                  (canvas1.introDelay - 64) * 88 / 64, 23);
            } else if (canvas1.introDelay >= 128) {
              drawImageClipped(tintImage(canvas1.splashImages[0], 0, canvas1.fadeAlpha),
                  320 - canvas1.splashImages[0].getWidth() >> 1,
                  240 - canvas1.splashImages[0].getHeight() >> 1, 0, 0,
                  canvas1.splashImages[0].getWidth(), canvas1.splashImages[0].getHeight());
            } else {
              graphics.drawImage(tintImage(canvas1.splashImages[1], 0, canvas1.fadeAlpha),
                  320 - canvas1.splashImages[1].getWidth() >> 1,
                  240 - canvas1.splashImages[1].getHeight() >> 1, 0);
            }
            break;
          }
        case 1:
          {
            GameCanvas canvas1 = canvas;
            graphics.setColor(0);
            fillRect(0, 0, 320, 240);
            graphics.drawImage(canvas1.arrowImage, 320 - canvas1.arrowImage.getWidth() >> 1, 60, 0);
            drawSideTabs(canvas1.buttonImage, 2);
            break;
          }
        case 2: // loading screen
          {
            GameCanvas canvas1 = canvas;
            graphics.setColor(-1);
            fillRect(0, 0, 320, 240);
            tileImage(canvas1.logoImage, 320, 240);
            drawImage(canvas1.cursorImage, 5, 5, 0);
            int top = (240 - canvas1.adImage.getHeight() >> 1) - canvas1.subtitleImage.getHeight();
            drawImage(canvas1.adImage, 320 - canvas1.adImage.getWidth() >> 1, top, 0);

            // Items are centred as if every one were 8 characters wide, with one pixel between
            // rows.
            for (int i = 0; i < canvas1.menuItems.length; ++i)
              canvas1.fontTable1.drawText(graphics, canvas1.menuItems[i],
                  320 - 8 * canvas1.fontTable1.charWidth >> 1,
                  top + 30 + i * (canvas1.fontTable1.lineHeight + 1), 0);

            top = top + canvas1.adImage.getHeight();
            drawImageClipped(canvas1.subtitleImage, 320 - canvas1.subtitleImage.getWidth() >> 1,
                top + canvas1.cursorImage.getHeight(), 0, 0, canvas1.subtitleImage.getWidth(),
                canvas1.subtitleImage.getHeight()
                    >> 1);
            // Drawn at the same place as the call above, with its width scaled by loadPercent to
            // form the bar. A 200 px image at 40% shows 80 px.
            drawImageClipped(canvas1.subtitleImage, 320 - canvas1.subtitleImage.getWidth() >> 1,
                top + canvas1.cursorImage.getHeight(), 0, canvas1.subtitleImage.getHeight() >> 1,
                canvas1.subtitleImage.getWidth()
                        * loadPercent
                        / 100,
                canvas1.subtitleImage.getHeight() >> 1);
            graphics.setColor(5263625);
            Object marker = null;
            String loadingText;
            if (loadPercent == 0)
              loadingText = "加载资源中：0%";
            else
              loadingText = new StringBuffer("加载资源中：").append(loadPercent).append("%").toString();
            top = top + (canvas1.subtitleImage.getHeight() << 1);
            // The text is centred on length() - 1 characters and then moved 6 px right.
            canvas1.font2.drawText(
                graphics,
                loadingText,
                (320 - canvas1.font2.charWidth * (loadingText.length() - 1)
                        >> 1)
                    + 6,
                top,
                0);
            break;
          }
        case 4:
          canvas.levelData.paintLevelSelect();
          break;
        case 5:
          canvas.levelData.paintAbout();
          break;
        case 6:
          canvas.levelData.paintHighScores();
          break;
        case 7:
          canvas.levelData.paintSettings();
          break;
        case 10:
          {
            GameCanvas canvas1 = canvas;
            graphics.setColor(0);
            fillRect(0, 0, 320, 240);
            drawImage(canvas1.levelData.screenImage, 320 - canvas1.levelData.screenImage.getWidth() >> 1,
                240 - canvas1.levelData.screenImage.getHeight() >> 1, 0);
            drawSideTabs(canvas1.buttonImage, 2);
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
            canvas.counterA = 220;
            canvas.drawScene();
            canvas.counterA = 10;
            if (state == 11 && canvas.activeOverlay == null && !paused)
              canvas.drawButtons(4);
            // With an overlay in stages below 3, the button hints, the skip hint and the pointer
            // arrow are drawn.
            if (stage < 3 && canvas.activeOverlay != null) {
              canvas.drawButtons(4);
              if (state != 17 && !canvas.quitConfirm && state != 14) {
                // blinking tutorial skip hint
                if (canvas.mode2 % 12 > 4)
                  GameMenuScreen.drawOutlinedString(
                      graphics, "按#键跳过教学", 160, 240 - (fontHeight << 1), -1, 0, 17);
                if (state != 14)
                {
                  ++canvas.mode2;
                  // Wrapping after 23 keeps the byte from overflowing. With the test above, the
                  // hint shows when mode2 % 12 is 5 to 11, which is 7 of every 12 frames.
                  if (canvas.mode2 > 23) canvas.mode2 = 0;
                } else canvas.mode2 = 5;
              }
              GameCanvas canvas1 = canvas;
              if (canvas.count > 0) {
                switch (canvas1.cursorActive) {
                  case 0:
                    if (canvas1.count > 0 && canvas1.count < 400)
                      switch (canvas1.cursorActive) {
                        case 0:
                          // The arrow is centred in a 16 px cell plus 1 px, so a 10 px arrow sits
                          // 4 px right of count. Count 16 with boardWidth 288 anchors to the
                          // bottom through getAuHeight and ignores the camera. Stage 2 shifts 48
                          // px right.
                          if (canvas1.count == 16 && canvas1.boardWidth == 288)
                            drawImage(canvas1.arrowImage2,
                                canvas1.count + (16 - canvas1.arrowImage2.getWidth()) / 2 + 1,
                                240 - canvas1.getAuHeight()
                                    + canvas1.animFrame
                                    - canvas1.arrowImage2.getHeight()
                                    - 5,
                                0);
                          else if (stage == 2)
                            drawImage(canvas1.arrowImage2,
                                canvas1.count
                                    + 48
                                    + (16 - canvas1.arrowImage2.getWidth()) / 2
                                    + 1
                                    + cameraOffset.offsetX,
                                canvas1.boardWidth
                                    + canvas1.animFrame
                                    - 10
                                    + cameraOffset.offsetY,
                                0);
                          else
                            drawImage(canvas1.arrowImage2,
                                canvas1.count
                                    + (16 - canvas1.arrowImage2.getWidth()) / 2
                                    + 1
                                    + cameraOffset.offsetX,
                                canvas1.boardWidth
                                    + canvas1.animFrame
                                    - 10
                                    + cameraOffset.offsetY,
                                0);
                          break;
                      }
                    break;
                  case 1:
                    // Transform 4 is Sprite.TRANS_MIRROR_ROT270, and the arrow slides along x by
                    // animFrame.
                    graphics.drawRegion(
                        canvas1.arrowImage2,
                        0,
                        0,
                        canvas1.arrowImage2.getWidth(),
                        canvas1.arrowImage2.getHeight(),
                        4,
                        canvas1.count + canvas1.animFrame + cameraOffset.offsetX,
                        canvas1.boardWidth + cameraOffset.offsetY,
                        0);
                    if (state != 14) {
                      ++canvas1.animFrame;
                      // animFrame cycles from 0 to 7 and freezes while state is 14.
                      if (canvas1.animFrame % 8 == 0) canvas1.animFrame = 0;
                    }
                    break;
                }
              }
            }
            if (bonusStep > 0) {
              GameCanvas canvas1 = canvas;
              // numberX leaves two label frames of room from the right edge. The label starts one
              // number frame further right.
              int numberX = 320 - (instance.batterImage.getWidth() / 3 << 1);
              int labelX = 320 - (instance.batterImage.getWidth() / 3 << 1) + instance.batterNumImage.getWidth() / 9;
              setClip(0, 0, 320, 240);
              // batterImage holds three frames, one per step from 1 to 3, so the step is capped at
              // 3. Step 1 shows only the label; steps 2 and 3 also show the number.
              if (bonusStep >= 3) bonusStep = 3;
              if (bonusStep >= 2) {
                // batterNumImage holds 9 equal frames, and the source x moves 4 frames per step.
                // For a 90 px strip, frames are 10 px wide, so step 2 starts at 40 and step 3 at
                // 80.
                drawImageClipped(
                    instance.batterNumImage,
                    numberX + canvas1.fadeLevel,
                    62,
                    (bonusStep - 1) * (instance.batterNumImage.getWidth() / 9 * 3)
                        + (bonusStep - 1) * instance.batterNumImage.getWidth() / 9,
                    0,
                    instance.batterNumImage.getWidth() / 9,
                    instance.batterNumImage.getHeight());
              }
              drawImageClipped(
                  instance.batterImage,
                  labelX + canvas1.fadeLevel,
                  60,
                  (bonusStep - 1) * (instance.batterImage.getWidth() / 3),
                  0,
                  instance.batterImage.getWidth() / 3,
                  instance.batterImage.getHeight());
              // slide in, hold for about four seconds, then reset
              if (canvas1.fadeLevel > 0) canvas1.fadeLevel -= 50;
              else if (canvas1.bonusFrame < 1000 / frameDelayMs << 2) ++canvas1.bonusFrame;
              else {
                canvas1.bonusFrame = 0;
                canvas1.fadeLevel = 100;
                bonusStep = 0;
              }
            }
            canvas.counterA = 11;
            if (canvas.blockSize != 0) canvas.drawBackground(16, 0);
          } catch (Exception ex) {
            // String.valueOf turns a null debugText into "null", so the first failure reads
            // "nullmap_" and each later failing frame adds another "map_". Once set, debugText
            // also turns on the red overlay at the end of paint.
            String previous = canvas.debugText;
            canvas.
                debugText =
                    new StringBuffer(String.valueOf(previous)).append("map_").toString();
          }

          // This runs even when the try above caught an exception.
          switch (state) {
            case 12:
              if (stage != 22) canvas.drawCarousel();
              canvas.drawButtons(3);
              break;
            case 13: // level end screen
              {
                int endState = canvas.dialogState2;
                GameCanvas canvas1 = canvas;
                // overImages[5] is read on every path for the choice-pair y, so it must be loaded
                // before this state. y = (240 - height + 20) >> 1, so a height of 60 gives 100.
                if (endState != 5) drawImage(canvas1.overImages[5], 160, 0, 17);
                switch (endState) {
                  case 0:
                    if (canvas1.overImages[4] == null)
                      canvas1.overImages[4] = loadImage("ui/over_4");
                    drawImage(canvas1.overImages[4], 160, 60, 17);
                    canvas1.levelData.drawChoicePair(
                        "下一关",
                        "关卡选择",
                        0,
                        240 - canvas1.overImages[5].getHeight() + 20 >> 1,
                        canvas1.bonusTimer,
                        canvas1.levelData.menuFont);
                    canvas1.drawButtons(2);
                    break;
                  case 1:
                    drawImage(canvas1.overImages[3], 160, 60, 17);
                    canvas1.levelData.drawChoicePair(
                        "再来一次",
                        "关卡选择",
                        0,
                        240 - canvas1.overImages[5].getHeight() + 20 >> 1,
                        canvas1.bonusTimer,
                        canvas1.levelData.menuFont);
                    canvas1.drawButtons(2);
                    break;
                  case 2:
                    if (canvas1.overImages[1] == null)
                      canvas1.overImages[1] = loadImage("ui/over_1");
                    drawImage(canvas1.overImages[1], 160, 60, 17);
                    canvas1.levelData.drawChoicePair(
                        "下一关",
                        "关卡选择",
                        0,
                        240 - canvas1.overImages[5].getHeight() + 20 >> 1,
                        canvas1.bonusTimer,
                        canvas1.levelData.menuFont);
                    canvas1.drawButtons(2);
                    break;
                  case 3:
                    drawImage(canvas1.overImages[2], 160, 60, 17);
                    canvas1.babaSprite.pose = 2;
                    canvas1.babaSprite.update();
                    canvas1.babaSprite.draw(graphics, 144 + cameraOffset.offsetX, 240 + cameraOffset.offsetY);
                    canvas1.cutscenePlaying = true;
                    // Actors must hold at least one Actor here. This switch lies outside the try
                    // above, so an empty vector throws out of paint. Actor 0 is moved and re-posed
                    // on every frame this screen shows.
                    Actor actor = (Actor) canvas1.actors.elementAt(0);
                    actor.posX = 176;
                    actor.posY = 240;
                    actor.animator.pose = 9;
                    actor.refresh();
                    actor.stats.dirty = true;
                    actor.apply();
                    break;
                  case 4:
                    drawImage(canvas1.overImages[4], 160, 60, 17);
                    canvas1.drawButtons(2);
                    break;
                  case 5:
                    graphics.setColor(0);
                    fillRect(0, 0, 320, 240);
                    graphics.setColor(-1);
                    if (canvas1.babaSprite == null)
                      canvas1.babaSprite = new Panel("/man/baba.sprite", canvas1.babaImage);
                    canvas1.babaSprite.pose = 2;
                    canvas1.babaSprite.update();
                    canvas1.babaSprite.draw(graphics, 128, 160);
                    canvas1.cutscenePlaying = true;
                    actor = (Actor) canvas1.actors.elementAt(0);
                    actor.posX = 176 - cameraOffset.offsetX;
                    actor.posY = 144;
                    actor.animator.pose = 9;
                    actor.refresh();
                    actor.stats.dirty = true;
                    actor.apply();
                    // The title image drops 5 px a frame and stops at y = 20. curtainBottom keeps
                    // growing without a cap and drives state 20.
                    canvas1.curtainTop = canvas1.curtainTop + 5;
                    canvas1.curtainBottom += 4;
                    canvas1.curtainSide += 6;
                    if (canvas1.curtainTop > 20) canvas1.curtainTop = 20;
                    if (canvas1.overImages[2] == null)
                      canvas1.overImages[2] = loadImage("ui/over_2");
                    drawImage(canvas1.overImages[2], 160, canvas1.curtainTop, 17);
                    graphics.setColor(-1);
                    canvas1.dialogue.update();
                    canvas1.dialogue.draw(graphics);
                    canvas1.drawButtons(-1);
                    break;
                }
                break;
              }
            case 14: // list menu, or the return-to-main-menu confirmation
              drawImage(canvas.backdrop, 0, 0, 0);
              drawImage(canvas.overImages[5], 160, 2, 17);
              drawImage(canvas.overImages[0], 160, 62, 17);
              if (!canvas.quitConfirm) {
                canvas.levelData.
                    drawListPanel(
                        canvas.menuState,
                        6,
                        canvas.overImages[5].getHeight() - 8 + 8,
                        canvas.menuCursorA,
                        canvas.firstVisibleLine);
                // Shows menuState lines from firstVisibleLine, 24 px apart, so firstVisibleLine +
                // menuState must not exceed dialogLines.length. Every row takes its x from
                // dialogLines[0], so all rows share one left edge.
                for (int line = canvas.firstVisibleLine;
                    line < canvas.menuState + canvas.firstVisibleLine;
                    line++) {
                  canvas.dialogFont.
                      drawText(
                          graphics,
                          canvas.dialogLines[line],
                          320 - canvas.dialogLines[0].length() * canvas.dialogFont.charWidth >> 1,
                          canvas.overImages[5].getHeight()
                              - 2
                              + (line - canvas.firstVisibleLine) * 24
                              + 8,
                          0);
                }
              } else {
                setClip(0, 0, 320, 240);
                graphics.setColor(0);
                // The band is 30 px high at (240 - lineHeight) / 2 + 50. A 16 px line height puts
                // it at 162, under the question drawn at 170.
                fillRect(
                    0, (240 - canvas.dialogFont.lineHeight >> 1) + 50, 320, 30);
                canvas.dialogFont.drawText(graphics, "是否回主菜单？", 160, 170, 17);
              }
              drawSideTabs(canvas.buttonImage, 2);
              break;
            case 16:
              if (canvas.dialogue != null) canvas.drawSpeechBubble();
              break;
            case 17:
              if (!canvas.fadeOut) canvas.drawDialog();
              canvas.drawButtons(3);
              break;
            case 20: // closing curtains
              {
                GameCanvas canvas1 = canvas;
                graphics.setColor(0);
                // curtainBottom sets the height of the top and bottom bars, and curtainTop sets
                // the width of the side bars. The right bar's width of 320 runs off screen and is
                // clipped. The caption appears once the bars pass 50 px.
                fillRect(0, 0, 320, canvas1.curtainBottom);
                fillRect(0, 0, canvas1.curtainTop, 240);
                fillRect(320 - canvas1.curtainTop, 0, 320, 240);
                fillRect(0, 240 - canvas1.curtainBottom, 320, 240);
                if (canvas1.curtainBottom > 50) {
                  graphics.setColor(-1);
                  drawString("罚站中……", 160, 190, 0);
                }
                break;
              }
            case 22:
              // These stages show the story dialog instead of the stage-clear screen. Checkpoints
              // 121 and 122 bracket paintStageClear.
              if (stage == 3
                  || stage == 7
                  || stage == 14
                  || stage == 22) {
                canvas.showStoryDialog(canvas.storyText);
              } else {
                canvas.counterA = 121;
                canvas.levelData.paintStageClear();
                canvas.counterA = 122;
              }
              canvas.drawButtons(3);
              break;
            default:
              break;
          }
          canvas.counterA = 118;
          break;
        case 18:
        case 19:
          canvas.levelData.paintPauseMenu();
          if (state == 19) canvas.drawDialog();
          break;
        case 23:
          canvas.shop.paint(graphics);
          break;
      }
      // While paused, actor 0 is forced to mode 2 and hidden on every frame. shakeCount 0 and 1
      // draw nothing extra, 2 draws the left half of background2, and 3 and up draw the right
      // half.
      if (paused && !flagG) {
        ((Actor) actors.elementAt(0)).mode = 2;
        ((Actor) actors.elementAt(0)).visible = false;
        accentPhase = 0;
        Graphics shakeGraphics = graphics;
        GameCanvas canvas1 = this;
        switch (shakeCount) {
          case 0:
          case 1:
            break;
          case 2:
            // x = (320 - width / 2) >> 1 centres a half-width image, so a 200 px image gives 110.
            drawImageClipped(
                canvas1.background2,
                320 - (canvas1.background2.getWidth() >> 1) >> 1,
                240 - canvas1.background2.getHeight() >> 1,
                0,
                0,
                canvas1.background2.getWidth() >> 1,
                canvas1.background2.getHeight());
            break;
          default:
            drawImageClipped(
                canvas1.background2,
                320 - (canvas1.background2.getWidth() >> 1) >> 1,
                240 - canvas1.background2.getHeight() >> 1,
                canvas1.background2.getWidth() >> 1,
                0,
                canvas1.background2.getWidth() >> 1,
                canvas1.background2.getHeight());
            shakeGraphics.translate(canvas1.shakeCount % 3, (int) (canvas1.shakeCount % 3));
            break;
        }
        canvas1.shakeCount++;
        // Returning here skips the debug overlay and the debug player drawing while paused.
        return;
      } else if (this.fadeOut) {
        GameCanvas canvas1 = this;
        // background2 must be loaded here too, because its width places and sizes the left half
        // drawn from backBuffer.
        switch (shakeCount) {
          case 0:
          case 1:
            break;
          case 2:
            drawImageClipped(
                canvas1.backBuffer,
                320 - (canvas1.background2.getWidth() >> 1) >> 1,
                240 - canvas1.backBuffer.getHeight() >> 1,
                0,
                0,
                canvas1.background2.getWidth() >> 1,
                canvas1.backBuffer.getHeight());
            break;
          default:
            drawImageClipped(
                canvas1.backBuffer,
                320 - (canvas1.background2.getWidth() >> 1) >> 1,
                240 - canvas1.backBuffer.getHeight() >> 1,
                canvas1.backBuffer.getWidth() >> 1,
                0,
                canvas1.backBuffer.getWidth() >> 1,
                canvas1.backBuffer.getHeight());
            graphics.translate(canvas1.shakeCount % 3, (int) (canvas1.shakeCount % 3));
            break;
        }
        canvas1.shakeCount++;
      }
      if (this.debugText != null) {
        graphics.setColor(16711680);
        // The clip is reset so a clip left by the state drawing cannot hide the overlay. The
        // overlay shows the checkpoint, the state and the error text in red.
        graphics.setClip(0, 0, 320, 240);
        graphics.drawString(
            new StringBuffer(String.valueOf(this.counterA))
                .append("  ")
                .append(state)
                .append("   ")
                .append(this.debugText)
                .toString(),
            160,
            120,
            17);
      }

      if (Config.debugMode){
        if(player != null) {
          levelData.drawAboutBackground(136);
          player.draw(graphics);
        }
      }

    }
  }

}
