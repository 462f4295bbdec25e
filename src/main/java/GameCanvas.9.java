import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that holds the stage state: AI move choice, speech bubbles, nine-slice drawing and stage
 * completion checks.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    ShopScreen shopScreen;
    public static int coins2 = 0;
    public static int score = 0;
    public byte status;
    
	/** 画布的绘图对象 */
	public static Graphics graphics = null;
    public static int stage = 0;
        
	//------------------------------------------------------------------------
    // 玩家主角
    //------------------------------------------------------------------------
    
	/** 主角 */
	public Actor2 player = null;
    		
	//------------------------------------------------------------------------
    // 游戏配置内容
    //------------------------------------------------------------------------
	
	/** 场景中的演员 */
	Vector actors = new Vector();
	/** 对话框 */
	Dialogue dialogue;	
    /** 当前所处的游戏状态 */
    public static int state = 0;
    
	//------------------------------------------------------------------------
    // 字体
    //------------------------------------------------------------------------

    public static Font font;
    /**
     * Assigning font inside this initializer makes it available to the charWidth initializer
     * below. Static initializers run in textual order, so moving charWidth above this line would
     * read a null font.
     */
    public static int fontHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();
    /** 单个汉字的宽度 */
    public static int charWidth = font.stringWidth("国");
     
    /** 当前是否允许响应按键 */
    public static boolean active = true;
    
	static byte keyRepeat = 0;
    
    private int dialogState2;
    
	static byte actionCount = 0;

	public int cursorY2 = 0;

	public int bestValues[] = new int[24];
	public int bestScores[] = new int[24];
	public int primaryBonus = 0;
	public int scrollY = 0;

    private Image overImages[];

    private int accentLevel = 0;
    private int accentPhase = 0;
	private boolean flagB;
	
	public Image bubbleImage;
	private Image headImage;
    /** 音乐 */
	public MidiPlayer music;
	private int delay = 0;

    static Camera cameraOffset = new Camera();
    
	public Overlay activeOverlay;

    private int moveDistance;
    private int moveDir;
    public int aiLevel;
    public String message = "";
    public String[] choices;
    public int count;
	private int boardWidth;

    public final void setDelay(int parm) {
        this.delay = parm;
    }
    
    public int timeout = 300000;

 	public final void setCursor(final int sel, final int level) {    
        this.accentLevel = sel;
        this.accentPhase = level; 
    }
 	
    /** 根据随机数决定AI的移动方向与移动距离 */
    public final boolean decideMove(int opponentFacing, int elevation, int patrolHalfRange, int patrolStartLeft, int tolerance, int aiGate, int idleChance, int difficulty, int distance, int returnDir, int nearProbability) {
        // Every path stores a direction and a distance and returns true, except one noted below.
        // This roll is drawn on every call, even when aiGate forces the result, so the random
        // sequence advances on each call.
        final int roll = randomInRange(100, 0);
        // A positive aiGate skips the chance rolls and always heads toward opponentFacing at the
        // given distance.
        if (aiGate > 0) {
            // The byte cast keeps only the low 8 bits, so a direction must fit in a byte to be
            // stored unchanged. patrolHalfRange and patrolStartLeft are stored without the cast.
            this.moveDir = (byte)opponentFacing;
            this.moveDistance = distance;
            return true;
        } else {
            // A tolerance above 10 selects the chance-driven behaviour. Otherwise difficulty
            // decides.
            if (tolerance > 10) {
                // In the near branch the actor heads toward the opponent, aiLevel is set to 2, and
                // the shared Actor.elevation is written.
                if (roll < nearProbability) {
                    this.aiLevel = 2;
                    this.moveDir = (byte)opponentFacing;
                    Actor.elevation = elevation;
                    int distanceRoll;
                    // A roll under 10 gives a move of 4. Otherwise randomInRange(3, 1) picks the
                    // distance.
                    if ((distanceRoll = randomInRange(100, 0)) < 10) {
                        this.moveDistance = 4;
                    } else {
                        this.moveDistance = randomInRange(3, 1);
                    }   
                    
                    return true;
                } else {

                    int choiceRoll;
                    // A roll under idleChance sends the actor back along returnDir at the given
                    // distance.
                    if ((choiceRoll = randomInRange(100, 0)) < idleChance) {
                        this.moveDir = (byte)returnDir;
                        this.moveDistance = distance;
                        return true;
                    } else if ((choiceRoll = randomInRange(100, 0)) < 30) {
                        this.moveDir = patrolHalfRange;
                        this.moveDistance = randomInRange(3, 1);
                        return true;
                    } else if (choiceRoll >= 30 && choiceRoll < 80) {
                        this.moveDir = patrolStartLeft;
                        this.moveDistance = randomInRange(3, 1);
                        return true;
                    } else if (choiceRoll >= 80) {
                        this.moveDir = returnDir;
                        this.moveDistance = distance;
                        return true;
                    } else {
                        return true;
                    }
                }
            } else {
                // Only this branch sets aiLevel from difficulty. The near branch sets it to 2, and
                // the other paths leave it unchanged.
                this.aiLevel = difficulty;
                if (difficulty > 1) {
                    this.moveDir = (byte)opponentFacing;
                    Actor.elevation = elevation;
                    this.moveDistance = distance;
                    return true;
                } else {
                    int choiceRoll;
                    // Here a roll above idleChance moves toward the opponent. At or below it, a
                    // patrol or return move is picked.
                    if ((choiceRoll = randomInRange(100, 0)) > idleChance) {
                        this.moveDir = (byte)opponentFacing;
                        this.moveDistance = distance;
                        return true;
                    } else {

                        // This is the only path that returns false. When randomInRange(3, 0) gives
                        // a value other than 1, 2 or 3, moveDir and moveDistance keep their
                        // previous values.
                        if ((choiceRoll = randomInRange(3, 0)) == 1) {
                            this.moveDir = patrolHalfRange;
                            this.moveDistance = randomInRange(3, 1);
                            return true;
                        } else if (choiceRoll == 2) {
                            this.moveDir = patrolStartLeft;
                            this.moveDistance = randomInRange(3, 1);
                            return true;
                        } else if (choiceRoll == 3) {
                            this.moveDir = returnDir;
                            this.moveDistance = distance;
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
        // Nothing is drawn unless both a dialogue and a choices array exist.
        if (dialogue == null) {
            return;
        }
        if (choices == null) {
            return;
        }
        String tshelper = "";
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
        // Index 0 must hold the player, and an empty actors vector throws here. Index 1, when
        // present, is the opponent.
        player = (Actor)this.actors.elementAt(0); 
        // Joins every entry of choices into one string with no separator. An empty array yields
        // "".
        for (int i = 0; i < choices.length; i++) {
            tshelper = str;
            str = new StringBuffer(String.valueOf(tshelper)).append(choices[i]).toString();
            if (i != choices.length-1) {
            	continue;
            }
            break;
        }

        // This check runs after the text is built, so a closed dialogue is neither repositioned
        // nor shown.
        if (dialogue.closed) {
            return;
        }
        //坐标调整
		dialogue.setText(str, 6 * font.stringWidth("搬"), 3 * fontHeight, font.stringWidth("搬"), fontHeight);
		// The text area is 6 glyph widths by 3 lines, measured with one wide character. The bubble
		// is one glyph wider than the text area. With a 12 pixel glyph, the text area is 72 pixels
		// wide and w is 84.
		w = 7 * font.stringWidth("搬");
	    if (dialogue != null) {
	        // Bubble height follows the line count set by setText and replaces the default of 42.
	        h = dialogue.lineCount * fontHeight;   
        }
        // The opponent speaks only in stage 0, and only when a second actor is present.
        if (stage == 0 && opponent != null) {
            if (this.message.equals("父亲")) {
                fx = opponent.x + opponent.sprite.getFrameWidth()/2;
                fy = opponent.y - opponent.sprite.getFrameHeight() + 3;
                // Centres the bubble on the speaker's x, shifted right by the head image width.
                // The bubble is stacked above the sprite frame and the head image.
                bubbleX = opponent.x - (w >> 1) + headImage.getWidth();
                bubbleY = opponent.y - h - opponent.sprite.getFrameHeight() - headImage.getHeight();
            }
        }
        if (this.message.equals("达力") || this.message.equals("小明")) {
            fx = player.x + player.playerSprite.getFrameWidth()/2;
            fy = player.y - player.playerSprite.getFrameHeight() + 3;
            bubbleX = player.x - (w >> 1) + headImage.getWidth();
            bubbleY = player.y - h - player.playerSprite.getFrameHeight() - headImage.getHeight();

            // 气泡超出屏幕右侧时左移，超出左侧时贴边
            if (bubbleX + w + font.stringWidth("搬") > 320) {
                bubbleX -= (bubbleImage.getWidth()/2 + font.stringWidth("搬"));
            } else if (bubbleX <= 0) {
                bubbleX = 0;
            }
        }
        // fx stays 0 when no speaker matched the message, so this test also skips drawing for any
        // other name.
        if (fx > 0 && dialogue != null) {
            // Positions are kept in world coordinates, and the camera offset is added only when
            // drawing. The text starts 13 pixels right and 5 pixels down from the bubble origin.
            dialogue.setPosition(bubbleX + 13 + cameraOffset.x, bubbleY + 5 + cameraOffset.y);
            drawTiledImage(this.bubbleImage, bubbleX + 2 + cameraOffset.x, bubbleY + cameraOffset.y, w - 1, h);
            drawImageClipped(headImage, fx + cameraOffset.x, fy + cameraOffset.y, 0, 0, headImage.getWidth(), headImage.getHeight());
            if (dialogue != null) {
                dialogue.visible = true;
                dialogue.update();
                dialogue.paint(graphics);
            }

        }
	}
	
	/** 将图像按3x3九宫格拉伸平铺绘制到指定区域 **/ 
	public static void drawTiledImage(final Image img, final int x, final int y, final int width, final int height) {
        // Nine-slice drawing cuts the source image into a 3x3 grid of cells, each w by h. An image
        // narrower or shorter than 3 pixels gives a zero cell size and a division by zero below.
        final int w = img.getWidth()/3;
        final int h = img.getHeight()/3;

        // Ceiling division gives a partial cell its own tile. For example, a 48x48 image gives w =
        // 16, and a width of 100 gives 6 + 1 = 7 columns.
        final int cols = width/w + (width%w>0?1:0);
        final int rows = height/h + (height%h>0?1:0);

        // The interior fill starts at column 1 because column 0 is the left edge. Rows start at 0,
        // and the top row is overdrawn by the edge pass below.
        for (int u = 1; u < cols; ++u) {
            for (int v = 0; v < rows; ++v) {
            	drawImageClipped(img, x + u*w, y + v*h, w, h, w, h);
            }
        }

        // Edges are drawn after the fill so they cover any interior tile that reaches them. The
        // right and bottom edges sit at x + width and y + height, so the drawn box extends one
        // cell past width and height.
        for (int u = 1; u < cols; ++u) {
        	drawImageClipped(img, x + u*w, y, w, 0, w, h);
        	drawImageClipped(img, x + u*w, y + height, w, h<<1, w, h);
        }

        for (int v = 1; v < rows; ++v) {
        	drawImageClipped(img, x, y + v*h, 0, h, w, h);
        	drawImageClipped(img, x + width, y + v*h, w<<1, h, w, h);
        }

        // Corners go last so they sit on top of the edge strips.
        drawImageClipped(img, x, y, 0, 0, w, h);
        drawImageClipped(img, x + width, y, w<<1, 0, w, h);
        drawImageClipped(img, x, y + height, 0, h<<1, w, h);
        drawImageClipped(img, x + width, y + height, w<<1, h<<1, w, h);
	}
	
	/**
	 * 设置坐标，以乘16后的定点数保存
	 **/
	public final void setPosition(final int x, final int y) {
		// Coordinates are stored as fixed point with 4 fraction bits, so x = 10 is stored as 160.
		// Values of magnitude 2^27 or more overflow.
		this.count = x << 4;
		this.boardWidth = y << 4;
	}
	
	/**
	 * 是否响应该按键
	 * <br>允许响应按键时总是响应，否则只响应53、-5、-7、-6、35
	 * @param keyCode 给出的按键
	 * @return 是否响应
	 */
	private static boolean isAcceptedKey(int keyCode) {
		// When active is true every key is accepted. While active is false, only the listed key
		// codes pass.
		return  active || keyCode == 53 || keyCode == -5 || keyCode == -7 || keyCode == -6 || keyCode == 35;
	}

	/**
	 * 重置计时并清除当前覆盖层
	 */
	public final void resetCountdown() {
        if (stage == 1) {
            // Integer division yields 15. Only stage 1 changes the timeout; other stages keep
            // their value.
            this.timeout = 900/60;
        }
        // The overlay is cleared in every stage.
        this.activeOverlay = null;
    }
    
    /**
	 * 检查当前关卡的过关条件，并加载结算图片
	 **/
	public final void updateStage() {
		// Each case checks that stage's clear condition, and ShopScreen.autoPlay passes it
		// regardless of the scores. On a pass, the old player is stopped and closed before the win
		// music replaces it. Then state becomes 13 and progress is saved.
		switch (stage) {
            case 0: {
                if (((bestValues[stage] >= primaryBonus && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    // With volume 0, the win music is created but not started.
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    flagB = false;
                    state = 13;
                    // This unlocks the next stage. Stages 6, 13, 20 and 21 also unlock stage + 2,
                    // so passedLevels must be long enough for that index.
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }
                break;
            
	        case 1: {
                    if (((bestValues[stage] >= primaryBonus && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                        dialogState2 = 0;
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
                        flagB = false;
                        state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        this.saveGame();
                    }
                }

	            break;
	            
	        case 2: {
                    if (((bestValues[stage] >= primaryBonus && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                        dialogState2 = 0;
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
                        flagB = false;
                        state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        this.saveGame();
                    }
                }

	            break;
	        case 3: {
                    if (((bestScores[stage] >= scrollY && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                        dialogState2 = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        music = null;
                        flagB = false;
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
                    if (((bestScores[stage] >= scrollY && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                        dialogState2 = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        music = null;
                        flagB = false;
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
                    if (((bestScores[stage] >= scrollY && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                        dialogState2 = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        flagB = false;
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
                    if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus) || ShopScreen.autoPlay)) {
                        dialogState2 = 0;
                        if (music != null) {
                            music.stop();
                            music.close();
                        }
                        flagB = false;
                        music = null;
                        music = new MidiPlayer("/mid/win.mid", "audio/midi");
                        music.setLoopCount(-1);
                        music.setVolume(MidiPlayer.volume);
                        if (MidiPlayer.volume > 0) {
                            music.play();
                        }
                        this.state = 13;
                        GameMenuScreen.passedLevels[stage + 1] = true;
                        GameMenuScreen.passedLevels[stage + 2] = true;
                        this.saveGame();
                    }
                }

                break;
            case 8: {
                if (((bestValues[stage] >= primaryBonus && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    this.state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }

                break;
            case 9: {
                if (((bestValues[stage] >= primaryBonus && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
                    music = null;
                    music = new MidiPlayer("/mid/win.mid", "audio/midi");
                    music.setLoopCount(-1);
                    music.setVolume(MidiPlayer.volume);
                    if (MidiPlayer.volume > 0) {
                        music.play();
                    }
                    this.state = 13;
                    GameMenuScreen.passedLevels[stage + 1] = true;
                    this.saveGame();
                }
            }
                break;
            case 10: {
                if (((bestValues[stage] >= primaryBonus && bestScores[stage] >= scrollY) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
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
                if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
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
            if (((bestScores[stage] >= scrollY) && (bestValues[stage] >= primaryBonus))
                    || ShopScreen.autoPlay) {
                dialogState2 = 0;
                if (music != null) {
                    music.stop();
                    music.close();
                }
                flagB = false;
                music = null;
                music = new MidiPlayer("/mid/win.mid", "audio/midi");
                music.setLoopCount(-1);
                music.setVolume(MidiPlayer.volume);
                if (MidiPlayer.volume > 0) {
                    music.play();
                }
                GameMenuScreen.passedLevels[stage + 1] = true;
                this.state = 13;
                this.saveGame();
            }

	            break;
	        case 13: {
                if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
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
                if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                        music = null;
                    }
                    flagB = false;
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
                if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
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
                if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus) || ShopScreen.autoPlay)) {

                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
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
                if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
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
	        	if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus) || ShopScreen.autoPlay)) {
                    dialogState2 = 0;
                    if (music != null) {
                        music.stop();
                        music.close();
                    }
                    flagB = false;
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
	            if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus))
	                    || ShopScreen.autoPlay) {
	                dialogState2 = 0;
	                flagB = false;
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
	            if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus))
	                    || ShopScreen.autoPlay) {
	                dialogState2 = 0;
	                if (music != null) {
	                    music.stop();
	                    music.close();
	                }
	                flagB = false;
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
	            // Stage 22 only saves. It changes no state, music or dialogState2.
	            this.saveGame();
	            break;
        case 23:
            if (((bestScores[stage] >= scrollY && bestValues[stage] >= primaryBonus))
                    || ShopScreen.autoPlay) {
                // Stage 23 uses dialogState2 4 and replaces the dialogue with its closing text. It
                // unlocks no further stage.
                dialogState2 = 4;
                if (music != null) {
                    music.stop();
                    music.close();
                }
                flagB = false;
                music = null;
                music = new MidiPlayer("/mid/win.mid", "audio/midi");
                music.setLoopCount(-1);
                music.setVolume(MidiPlayer.volume);
                if (MidiPlayer.volume > 0) {
                    music.play();
                }

                dialogue = null;
                dialogue = new Dialogue(false);
                // Places the text three lines above the bottom of a 240 pixel area. For example, a
                // fontHeight of 14 gives y = 196.
                dialogue.setPosition(20, 240 - 3 * fontHeight - 2);
                dialogue.setText("　“看来我果然不是个合格的老板，还是退休多陪陪家人吧。”无辜的老板终于放弃。",
                        280, 240, charWidth, fontHeight);
                dialogue.visible = true;
                state = 13;
                this.saveGame();
            }
            break;
        // Stages without a case, such as 7 and 14, change nothing here. The result images below
        // are still loaded for them.
        default:
            break;
        }
		// overImages must already hold at least 6 slots. Each image loads once and stays cached in
		// its slot.
		if (this.overImages[5] == null) {
			this.overImages[5] = loadImage("ui/over_5");
		}
		// dialogState2 is reset to 0 only on a pass. Otherwise its previous value picks the image.
		// States 0 and 4 share over_4.
		if (this.dialogState2 == 0) {
			if (this.overImages[4] == null) {
				this.overImages[4] = loadImage("ui/over_4");
			}	
        } else if (this.dialogState2 == 1) {
            if (this.overImages[3] == null) {
                this.overImages[3] = loadImage("ui/over_3");
            }  
        } else if (this.dialogState2 == 2) {
            if (this.overImages[1] == null) {
                this.overImages[1] = loadImage("ui/over_1");
            }  
        } else if (this.dialogState2 == 3) {
            if (this.overImages[2] == null) {
                this.overImages[2] = loadImage("ui/over_2");
            }  
        } else if (this.dialogState2 == 4) {
            if (this.overImages[4] == null) {
                this.overImages[4] = loadImage("ui/over_4");
            }  
        }
    }
}
