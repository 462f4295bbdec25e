import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    ShopScreen hud;
    public Actor2 player = null;
    public static GameCanvas instance;
    private int fadeAlpha = 0;
    public static int score;
    public static int coins2;
    public byte mode2;
    static byte keyDirX = 0;
    static byte alertLevel = 0;
    static byte flag = 0;
    static byte keyRepeat = 0;
    static byte keyFire = 0;
    static byte blinkTimer = 0;
    static byte actionKey = 0;
    static byte dirZ = 0;
    public Image background2 = null;
    public int cursorY2 = 0;
    private byte bonusState2 = 0;
    private byte bannerTimer = 0;
    private int leftKey = -1;
    private int rightKey = -1;
    private int downKey = -1;
    private boolean leftUsed = false;
    private boolean pressedRight = false;
    private boolean downUsed = false;
    private int dragDx = 0;
    private int dragDy = 0;
    private int downTimer = 0;
    public static int gameTimer = 0;
    public static boolean soundOn = false;
    public static int guestsServed = 0;
    public static int guestsNeeded = 0;
    public static int guestsLeft = 0;
    public static int levelResult = 0;
    public static int difficulty = 3;
    private static int iconWidth;
    private static int iconHeight;
    public int coins;
    public int cursorStep = 10;
    public int cursorSpeed = 10;
    private int lastX;
    private static boolean musicEnabled = true;
    public static int frameDelayMs = 50;
    public static Graphics graphics = null;
    public static int stage = 0;
    public static int maxUnlocked = 0;
    public int cursorX;
    public static int state = 0;
    public static int cellHeight;
    private static int lastStep = 0;
    public static int reserved = 0;
    public static Font font;
    public static int charWidth = font.stringWidth("国");
    public static boolean active = true;
    private static boolean firstLaunch = true;
    private int bonusTimer;
    private int dialogState2;
    private int menuCursorA;
    private int firstVisibleLine;
    private int menuState = 0;
    private boolean quitConfirm;
    private static int lastKey;
    public static int lastKeyCode;
    public static int dialogState = 0;
    private boolean paused2 = false;
    private int textWidth;
    private int animState = 0;
    private Image[] splashImages = new Image[2];
    private int blockSize;
    private int accentLevel = 0;
    private int accentPhase = 0;
    private int endFlag = 0;
    public int bonusState = 0;
    private boolean flagB;
    private boolean confirmFlag;
    private Image arrowImage;
    private Image imageB;
    public MidiPlayer music;
    public int savedVolume = 0;
    /**
     * A negative value means the intro is still running and the next key skips it (see state 0).
     */
    private int introDelay = -100;
    private int delay = 0;
    public GameMenuScreen levelData = new GameMenuScreen();
    public static ParArchive imagePar;
    static Stats soundPlayer;
    ParArchive dialogScreen;
    static Camera cameraOffset = new Camera();
    private Panel babaSprite;
    public Overlay activeOverlay;
    private Overlay boardPanel;
    public String message = "";
    public String[] choices;
    private String[] helpLines;
    public String[] dialogLines;
    public static boolean paused;
    private boolean fadeOut;
    public int count;
    private int boardWidth;
    private int delay2;
    public int limit = 30;
    public int timeout = 300000;
    public int maxCombo = 5;
    Dialogue dialogue;
    Vector actors = new Vector();
    public boolean canAttack;
    private boolean flagG = false;
    static int frameCounter = 0;
    /**
     * Per-item use counts, indexed by item slot. Slot 1 is reset to 1 whenever the counts are
     * cleared.
     */
    int[] hits = new int[20];
    private int idxC = 0;
    private int countA = 0;
    int idleTicks = 0;
    private boolean cutscenePlaying;
    /**
     * Normalizes the key code, then dispatches on state. After mapping, -6 is the left soft key,
     * -7 the right soft key and -5 the centre key, and letter keys stand in for the keypad digits,
     * * and #.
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

		// While flagG is set, the next key only restores the music and is otherwise discarded.
		if (flagG) {
			restoreMusic();
			flagG = false;
			return;
		}

		// While Config.dialogOpen is set, every key goes to player and the current state receives
		// nothing. The activation prompt opened in states 13 and 18 sets this flag.
		if (Config.dialogOpen) {
			player.handleKey(keyCode);
			return;
		}

		// Rejected keys change neither lastKey nor lastKeyCode.
		if (!this.isAcceptedKey(keyCode)) {
			return;
		}

		lastKey = keyCode;
		lastKeyCode = keyCode;
		switch (state) {
			default: {
				break;
			}
			// introDelay starts at -100, so the first key only skips the intro fade. The second
			// key moves on to state 1.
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
			// Left soft key starts with music on, and right soft key starts muted. Both drop the
			// splash images before the main menu.
			case 1: {
				switch (lastKey) {
					default: {
						break;
					}
					case -6: {
						music = new MidiPlayer("/mid/menu.mid", "audio/midi");
						music.setLoopCount(-1);
						GameMenuScreen.currentMusic = "/mid/menu.mid";
						MidiPlayer.musicPlaying = true;
						MidiPlayer.musicVolume = 100;

						arrowImage = null;
						imageB = null;
						splashImages[0] = null;
						splashImages[1] = null;

						enterState(4);
						break;
					}
					case -7: {
						arrowImage = null;
						imageB = null;
						splashImages[0] = null;
						splashImages[1] = null;

						music = new MidiPlayer("/mid/menu.mid", "audio/midi");
						music.setLoopCount(-1);
						GameMenuScreen.currentMusic = "/mid/menu.mid";
						MidiPlayer.musicPlaying = false;
						MidiPlayer.musicVolume = 0;
						enterState(4);
						break;
					}
				}
				break;
			}
			case 4: {
				levelData.handleMainMenuKey(lastKey);
				break;
			}
			case 5: {
				levelData.handleSettingsKey(lastKey);
				break;
			}
			case 6: {
				levelData.handleHelpKey(lastKey);
				break;
			}
			case 7: {
				levelData.handleInfoKey(lastKey);
				break;
			}
			case 10: {
				switch (lastKey) {
				case -6:
					musicEnabled = false;
					break;
				case -7:
					state = 4;
					break;
				}
				break;
			}
			// Gameplay state. The two paused cases must be checked before anything else, because a
			// paused game takes its next key as the answer to the pause result rather than as a
			// move.
			case 11: {
				if (paused && !paused2) {
					paused = false;
					cursorY2 = 0;
					bonusState2 = 0;
					idleTicks = 0;
					for (int i = 0; i < actors.size(); ++i) {
						final Actor actor = (Actor) this.actors.elementAt(i);
						if (actor.kind == 10) {
							actor.moveTo(((Actor)this.actors.elementAt(0)).worldX, ((Actor)this.actors.elementAt(0)).worldY);
						}
					}
					((Actor)this.actors.elementAt(0)).worldX = iconWidth << 4;
					((Actor)this.actors.elementAt(0)).worldY = iconHeight << 4;
					((Actor)this.actors.elementAt(0)).setState(5);
					cameraOffset.centerOn(((Actor)this.actors.elementAt(0)).worldX, ((Actor)this.actors.elementAt(0)).worldY);
					this.state = 20;
					return;
				}
				// Game-over path. The game is saved, over.mid loops, and dialogState2 is set to 1,
				// so state 13 offers retry (option 0) or the map (option 1).
				if (paused && paused2) {
					flagB = false;
					cursorY2 = 0;
					paused = false;
					saveGame();
					dialogState2 = 1;
					music.stop();
					music.close();
					music = null;
					music = new MidiPlayer("/mid/over.mid", "audio/midi");
					music.setLoopCount(-1);
					music.setVolume(MidiPlayer.musicVolume);
					if (MidiPlayer.musicVolume > 0) {
						music.play();
					}
					state = 13;
					return;
				}
				// In stages 0 to 2, keys are ignored while actor 0's timer is running.
				if (stage < 3 && ((Actor)this.actors.elementAt(0)).timer != 0) {
					return;
				}
				((Actor)this.actors.elementAt(0)).onKey(lastKey);
				switch (lastKey) {
					case -6: {
						if (stage == 0 && count == 16 && boardWidth == 288) {
							count = -100;
						}
						animState = 0;
						// cellHeight is reused throughout as the state to return to. States 12,
						// 14, 17 and 19 go back to whatever is stored here, so it must be set
						// before leaving state 11.
						if (stage != 22) {
							((Actor)this.actors.elementAt(0)).moving = false;
							cellHeight = state;
							state = 12;
						}
						break;
					}
					// The pause menu saves active in firstLaunch and forces it true. Resuming
					// (795, 817 and others) restores it. lastStep is recorded only in stages below
					// 3, and state 17 prefers it over cellHeight.
					case -7: {

						saveGame();
						MidiPlayer.musicPlaying = false;
						music.stop();
						firstLaunch = active;
						active = true;
						menuCursorA = (firstVisibleLine = (mode2 = 0));
						if (stage < 3) {
							lastStep = state;
						}
						cellHeight = state;
						state = 14;
						break;
					}
					// Skip for stages 0 to 2. It clears the script, dialogue and item counts, then
					// enters state 15 with cellHeight 11, so the game resumes in state 11
					// afterwards.
					case '#': {

						if (stage < 3 && activeOverlay != null) {
							final Actor hero = (Actor) actors.elementAt(0);
							cutscenePlaying = true;
							levelResult = 0;
							count = -1;
							dialogState = -1;
							choices = null;
							message = null;
							activeOverlay = null;
							// Every item count is zeroed except slot 1, which is kept at 1. State
							// 12 never decrements slot 1, so that item always stays usable.
							for (int b = 0; b < hits.length; b++) {
								this.hits[b] = 0;
							}
							hits[1] = 1;
							endFlag = 0;

							this.bonusState = -1;
							this.blockSize = 0;
							this.delay2 = 10;
							this.idleTicks = 0;
							cursorX = -1;
							soundOn = true;
							setCursor(2, 2);
							if (stage == 0) {
								decideMove(14, 19, 0, 0, 0, 2, 0, 0, 1, 19, 0);
							} else if (stage == 1) {
								this.accentLevel = 1;
								this.delay2 = 10;
								this.delay = 8;
								this.maxCombo = 5;
								this.accentPhase = 1;
								this.limit = 30;
								this.timeout = 15;
								this.canAttack = true;
							} else if (stage == 2) {
								this.accentLevel = 1;
								this.delay2 = 10;
								this.accentPhase = 1;
								this.delay = 8;
								this.maxCombo = 5;
								this.timeout = 15;
								this.limit = 30;
								this.canAttack = true;
							}
							active = true;
							this.setDelay(8);
							hero.setState(5);
							dialogue = null;
							cellHeight = 11;
							this.state = 15;
						} else if (stage == 22) {
							// In stage 22, the keys '#', '0' and '*' fire the items at downKey,
							// rightKey and leftKey. Each works only while its used flag is clear.
							// The count drops only if the action succeeded and the game is not
							// paused.
							if (!downUsed && performAction(downKey)) {
								if (!paused) {
									hits[downKey]--;
									downUsed = true;
									downTimer = 1;
								}
							}
						}
						break;
					}
					case '0': {
						if (stage != 22)
							break;
						if (!pressedRight && performAction(rightKey)) {
							if (!paused) {
								hits[rightKey]--;
								pressedRight = true;
								dragDy = 1;
							}
						}
					}
					break;
					case '*': {
						if (stage != 22)
							break;
						if (!leftUsed && performAction(leftKey)) {
							if (!paused) {
								hits[leftKey]--;
								leftUsed = true;
								dragDx = 1;
							}
						}
					}
						break;
				}
				break;
			}
			// Item selector. Right soft key returns to state 16 if the selector was opened from
			// there, otherwise to 11. Selecting calls performAction(idxC), and a false result
			// keeps the selector open.
			case 12: {
				switch (lastKey) {
				case -7:
					if (cellHeight == 16) {
						state = cellHeight;
					} else {
						state = 11;
					}
					break;
				case -6:
				case -5:
				case 53:
					animState = 0;
					Actor.hitCount = 0;
					if (performAction(idxC)) {
						if (!paused) {
							if (idxC != 1) {
								hits[idxC]--;
							}
							scrollCarousel(0);
						}
						if (cellHeight == 16) {
							state = cellHeight;
						} else {
							state = 11;
						}
					}
					break;
				case -4:
				case 54:
					animState = 0;
					if (idxC > 0) {
						// This is the width of the "name:description" line for the item before
						// idxC. Every character is counted as wide as "国". For example, 4 and 6
						// characters with charWidth 12 and a colon 4 wide give 48 + 4 + 72 = 124.
						this.textWidth = (this.levelData.brewDesc[this.idxC - 1].length()
								* GameCanvas.charWidth
								+ GameCanvas.font.stringWidth(":") + this.levelData.brewDesc1[this.idxC - 1]
										.length() * GameCanvas.charWidth);
					}
					// countA only records the scroll direction (+1 right, -1 left). The carousel
					// itself moves outside this handler.
					this.countA = 1;
					break;
				case -3:
				case 52:
					animState = 0;
					if (idxC > 0) {
						this.textWidth = (this.levelData.brewDesc[this.idxC - 1].length()
								* GameCanvas.charWidth
								+ GameCanvas.font.stringWidth(":") + this.levelData.brewDesc1[this.idxC - 1]
										.length() * GameCanvas.charWidth);
					}
					this.countA = -1;
					break;
				}
				break;
			}
			// Result screen. bonusTimer is the cursor over two options: 0 means continue or retry,
			// 1 means go to the map. The cursor wraps in both directions, so up from 0 gives 1 and
			// down from 1 gives 0.
			case 13: {
				ShopScreen.autoPlay = false;
				done: switch (dialogState2) {
					case 0: {
						switch (lastKey) {
						case -6:
						case -5:
						case 53:
							switch (bonusTimer) {
							case 0:
								// From stage 4, continuing without Config.paid mutes the music and
								// opens the activation prompt instead. The early return also skips
								// the waypoint update at the end of this state.
								if (stage == 4) {
									if (!Config.paid) {
										savedVolume = MidiPlayer.musicVolume;
										MidiPlayer.musicVolume = 0;
										MidiPlayer.musicPlaying = false;
										music.stop();
										player = new Actor2(40, 75, 240, 140);
										Config.dialogOpen = true;
										Config.dialogKind = 1;
										player.setImage(Actor2.dialogFrames[0]);
										player.setPosition(player.posX, player.dialogY);
										player.setText("选择激活游戏，您将收获更多惊喜！只需支付信息费2元，仅发送1条短信，2元/条（不含通信费），付费后可开启全部关卡。");
										return;
									} else {
										if (actors.size() > 0) {
											actors.removeAllElements();
										}
										// The current volume is kept in savedVolume before it is
										// zeroed for the reset, so the level change starts silent.
										savedVolume = MidiPlayer.musicVolume;
										MidiPlayer.musicVolume = 0;
										if (music != null) {
											music.setVolume(MidiPlayer.musicVolume);
										}
										boardPanel = null;
										// stage and maxUnlocked advance together, so the map
										// cursor follows the newest level.
										stage++;
										maxUnlocked++;
										resetGame();
										break;
									}
								} else {
									if (actors.size() > 0) {
										actors.removeAllElements();
									}
									savedVolume = MidiPlayer.musicVolume;
									MidiPlayer.musicVolume = 0;

									if (music != null) {
										music.setVolume(MidiPlayer.musicVolume);
									}
									boardPanel = null;
									stage++;
									maxUnlocked++;
									resetGame();
									break;
								}
							case 1:
								actors.removeAllElements();
								music.stop();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								if (MidiPlayer.musicVolume > 0) {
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
						case 50:
							if (--bonusTimer < 0) {
								bonusTimer = 1;
							}
							break;
						case -2:
						case 56:
							if (++bonusTimer > 1) {
								bonusTimer = 0;
							}
							break;
						}
						break;
					}
					case 1: {
						switch (lastKey) {
						case -6:
						case -5:
						case 53:
							switch (bonusTimer) {
							case 0:
								savedVolume = MidiPlayer.musicVolume;
								MidiPlayer.musicVolume = 0;

								music.stop();
								boardPanel = null;
								cameraOffset = null;
								actors.removeAllElements();
								resetGame();
								break;
							case 1:
								actors.removeAllElements();
								music.stop();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								if (MidiPlayer.musicVolume > 0) {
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
						case 50:
							if (--bonusTimer < 0) {
								bonusTimer = 1;
							}
							break;
						case -2:
						case 56:
							if (++bonusTimer > 1) {
								bonusTimer = 0;
							}
							break;
						}
						break;
					}
					case 2: {
						switch (lastKey) {
						case -6:
						case -5:
						case 53:

							switch (bonusTimer) {
							case 0:
								savedVolume = MidiPlayer.musicVolume;
								MidiPlayer.musicVolume = 0;

								music.stop();
								boardPanel = null;
								actors.removeAllElements();
								stage++;
								maxUnlocked++;
								resetGame();
								break;
							case 1:
								actors.removeAllElements();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								if (MidiPlayer.musicVolume > 0) {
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
						case 50:
							if (--bonusTimer < 0) {
								bonusTimer = 1;
							}
							break;
						case -2:
						case 56:
							if (++bonusTimer > 1) {
								bonusTimer = 0;
							}
							break;
						}
						break;
					}

					case 3: {

						this.levelData.screenState = 1;
						releaseImages();
						enterState(4);
					}

						switch (lastKey) {
						case -6:
						case -5:
						case 53:
							switch (bonusTimer) {
							default:
								break done;
							}
						case -1:
						case 50:
							if (--bonusTimer < 0) {
								bonusTimer = 1;
							}
							break;
						case -2:
						case 56:
							if (++bonusTimer > 1) {
								bonusTimer = 0;
							}
							break;
						}
						break;
					case 4:
						switch (lastKey) {
						case -1:
						case 50:
							if (--bonusTimer < 0) {
								bonusTimer = 1;
							}
							break;
						case -2:
						case 56:
							if (++bonusTimer > 1) {
								bonusTimer = 0;
							}
							break;
						case -6: {
							if (!cutscenePlaying) {
								cutscenePlaying = true;
							}
							final Actor hero = (Actor) actors.elementAt(0);
							hero.worldX = 0;
							hero.worldY = 0;
							babaSprite = null;
							this.dialogState2 = 5;
						}

							break;
						}
						break;
					case 5:
						switch (lastKey) {

						case -5:
						case 53: {
							actors.removeAllElements();
							GameMenuScreen.playerX = 0;
							maxUnlocked = 0;
							cameraOffset.offsetX = 0;
							releaseImages();
							this.levelData.screenState = 1;
							music.stop();
							music = null;
							music = new MidiPlayer("/mid/menu.mid", "audio/midi");
							music.setLoopCount(-1);
							if (MidiPlayer.musicVolume > 0) {
								MidiPlayer.musicPlaying = true;
								instance.music.play();
							} else {
								MidiPlayer.musicPlaying = false;
								instance.music.stop();
							}
							GameMenuScreen.currentMusic = "/mid/menu.mid";
							if (this.levelData.browIds != null) {
								this.levelData.browIds = null;
							}
							if (this.levelData.browIdItems != null) {
								this.levelData.browIdItems = null;
							}
							if (this.levelData.scoreItems != null) {
								this.levelData.scoreItems = null;
							}
							imagePar = null;
							soundPlayer = null;
							instance.dialogScreen = null;
							enterState(4);
							break;
						}
						}
						break;
				}
				// The map marker is snapped to the waypoint of the current stage. Because stage
				// may have just been incremented, waypoints needs a row for every stage reachable
				// this way.
				GameMenuScreen.playerX = GameMenuScreen.waypoints[GameCanvas.stage][0];
				GameMenuScreen.playerY = GameMenuScreen.waypoints[GameCanvas.stage][1];
				break;
			}
			// Pause menu. While quitConfirm is set, only the soft keys respond: left quits to the
			// main menu and right cancels.
			case 14: {
				if (quitConfirm) {
					if (lastKey != -6) {
						if (lastKey == -7) {
							quitConfirm = false;
						}
					} else {

						releaseImages();
						this.levelData.screenState = 1;
						this.levelData.mode = 0;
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
					// menuCursorA is the row inside a window of menuState visible rows, and
					// firstVisibleLine is the top of that window. The selected item is their sum.
					// Moving past either edge scrolls the window instead of the cursor.
					case -1:
					case 50:
						if (--menuCursorA < 0) {
							if (firstVisibleLine > 0) {
								firstVisibleLine--;
								menuCursorA = 0;
							} else {
								menuCursorA = 0;
							}
						}
						break;
					case -2:
					case 56:
						menuCursorA++;
						if (menuCursorA > menuState - 1) {
							menuCursorA = menuState - 1;
							firstVisibleLine++;
						}
						// This keeps the window inside the list. For example, with 8 lines and 5
						// visible rows, firstVisibleLine stops at 3.
						if (firstVisibleLine > dialogLines.length - menuState) {
							firstVisibleLine = dialogLines.length - menuState;
						}
						break;
					case -7:
						if (lastStep != 0) {
							lastStep = 0;
						}
						active = firstLaunch;
						state = cellHeight;
						menuCursorA = 0;
						firstVisibleLine = 0;
						if (MidiPlayer.musicVolume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						} else {
							MidiPlayer.musicPlaying = false;
							music.stop();
						}

						break;
					case -5:
					case -6:
					case 53:
						// 菜单项随付费状态与关卡（7、14、22）不同而不同
						if (Config.paid) {
							if (stage != 7 && stage != 14 && stage != 22) {
								switch (menuCursorA + firstVisibleLine) {
								case 0:
									menuCursorA = (firstVisibleLine = 0);
									active = firstLaunch;
									if (lastStep != 0) {
										lastStep = 0;
									}
									state = cellHeight;
									if (MidiPlayer.musicVolume > 0) {
										MidiPlayer.musicPlaying = true;
										music.play();
									}
									break;
								case 1:
									this.menuCursorA = 0;
									frameCounter = 2;
									this.firstVisibleLine = 0;
									this.cellHeight = 14;
									this.showStoryDialog(this.levelData.scoreRows[GameCanvas.stage]);
									break;
								case 2:
									state = 23;
									hud.page = 0;
									hud.scrollOffset = 0;
									hud.selectedIndex = 0;
									break;
								case 3:
									menuCursorA = 0;
									firstVisibleLine = 0;
									if (stage == 7 || stage == 14 || stage == 22) {
										GameMenuScreen.currentMusic = "/mid/achieve.mid";
									} else {
										GameMenuScreen.currentMusic = "/mid/game.mid";
									}
									this.levelData.mode = 1;
									music.stop();
									music.close();
									music = null;
									// The settings screen plays music_0 once from the start.
									// currentMusic records the track to restore afterwards. A
									// failed rewind is caught and printed, and the screen still
									// opens.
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
									menuCursorA = (firstVisibleLine = 0);
									state = 6;
									break;
								case 5:
									menuCursorA = 0;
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
									menuCursorA = (firstVisibleLine = 0);
									quitConfirm = true;
									break;
								}
								break;
							}
							switch (menuCursorA + firstVisibleLine) {
							case 0:
								menuCursorA = (firstVisibleLine = 0);
								active = firstLaunch;
								if (lastStep != 0) {
									lastStep = 0;
								}
								state = cellHeight;
								if (MidiPlayer.musicVolume > 0) {
									MidiPlayer.musicPlaying = true;
									music.play();
								}
								break;
							// This ends a special stage through the result screen with
							// dialogState2 2, where option 0 advances to the next stage instead of
							// retrying.
							case 1:
								menuCursorA = 0;
								firstVisibleLine = 0;
								flagB = false;
								saveGame();
								dialogState2 = 2;
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/over.mid", "audio/midi");
								music.setLoopCount(-1);
								music.setVolume(MidiPlayer.musicVolume);
								if (MidiPlayer.musicVolume > 0) {
									music.play();
								}
								state = 13;
								break;
							case 2:
								this.menuCursorA = 0;
								frameCounter = 2;
								firstVisibleLine = 0;
								this.cellHeight = 14;
								this.showStoryDialog(this.levelData.scoreRows[GameCanvas.stage]);
								break;
							case 3:
								state = 23;
								hud.page = 0;
								hud.scrollOffset = 0;
								hud.selectedIndex = 0;
								break;
							case 4:
								menuCursorA = 0;
								firstVisibleLine = 0;
								if (stage == 7 || stage == 14 || stage == 22) {
									GameMenuScreen.currentMusic = "/mid/achieve.mid";
								} else {
									GameMenuScreen.currentMusic = "/mid/game.mid";
								}
								this.levelData.mode = 1;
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
								menuCursorA = 0;
								firstVisibleLine = 0;
								state = 6;
								break;
							case 6:
								menuCursorA = 0;
								firstVisibleLine = 0;
								GameMenuScreen.currentMusic = "/mid/menu.mid";
								music.close();
								music = null;
								music = new MidiPlayer("/mid/menu.mid", "audio/midi");
								music.setLoopCount(-1);
								if (MidiPlayer.musicVolume > 0) {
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
								menuCursorA = (firstVisibleLine = 0);
								quitConfirm = true;
								break;
							}
							break;
						}
						if (stage != 7 && stage != 14 && stage != 22) {
							switch (menuCursorA + firstVisibleLine) {
							case 0:
								menuCursorA = (firstVisibleLine = 0);
								active = firstLaunch;
								if (lastStep != 0) {
									lastStep = 0;
								}
								state = cellHeight;
								if (MidiPlayer.musicVolume > 0) {
									MidiPlayer.musicPlaying = true;
									music.play();
								}
								break;
							case 1:
								this.menuCursorA = 0;
								this.firstVisibleLine = 0;
								this.cellHeight = 14;
								this.showStoryDialog(this.levelData.scoreRows[GameCanvas.stage]);
								break;
							case 2:
								menuCursorA = 0;
								firstVisibleLine = 0;
								if (stage == 7 || stage == 14 || stage == 22) {
									GameMenuScreen.currentMusic = "/mid/achieve.mid";
								} else {
									GameMenuScreen.currentMusic = "/mid/game.mid";
								}
								this.levelData.mode = 1;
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
								menuCursorA = 0;
								firstVisibleLine = 0;
								frameCounter = 2;
								state = 6;
								break;
							case 4:
								menuCursorA = 0;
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
								menuCursorA = (firstVisibleLine = 0);
								quitConfirm = true;
								break;
							}
							break;
						}
						switch (menuCursorA + firstVisibleLine) {
						case 0:
							menuCursorA = (firstVisibleLine = 0);
							active = firstLaunch;
							if (lastStep != 0) {
								lastStep = 0;
							}
							state = cellHeight;
							if (MidiPlayer.musicVolume > 0) {
								MidiPlayer.musicPlaying = true;
								music.play();
							}
							break;
						case 1:
							menuCursorA = 0;
							firstVisibleLine = 0;
							flagB = false;
							saveGame();
							dialogState2 = 2;
							music.stop();
							music.close();
							music = null;
							music = new MidiPlayer("/mid/over.mid", "audio/midi");
							music.setLoopCount(-1);
							music.setVolume(MidiPlayer.musicVolume);
							if (MidiPlayer.musicVolume > 0) {
								music.play();
							}
							state = 13;
							break;
						case 2:
							menuCursorA = 0;
							firstVisibleLine = 0;
							cellHeight = 14;
							showStoryDialog(this.levelData.scoreRows[stage]);
							break;
						case 3:
							menuCursorA = 0;
							firstVisibleLine = 0;
							if (stage == 7 || stage == 14 || stage == 22) {
								GameMenuScreen.currentMusic = "/mid/achieve.mid";
							} else {
								GameMenuScreen.currentMusic = "/mid/game.mid";
							}
							this.levelData.mode = 1;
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
							menuCursorA = (firstVisibleLine = 0);
							state = 6;
							break;
						case 5:
							menuCursorA = 0;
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
							menuCursorA = (firstVisibleLine = 0);
							quitConfirm = true;
							break;
						}
						break;
					}
				}
				break;
			}
			// Dialogue state. OK advances the dialogue only when score is 0 and a dialogue exists.
			// Once it finishes, the overlay is hidden and a fresh Dialogue(false) replaces the old
			// one.
			case 16: {
				final Actor hero = (Actor) actors.elementAt(0);
				switch (lastKey) {
				case -5:
				case 53: {
					if (this.score > 0 || this.dialogue == null) {
						break;
					}
					this.dialogue.handleKey(lastKey);
					this.lastX = hero.worldX;
					if (!this.dialogue.done) {
						break;
					}
					this.choices = null;
					this.activeOverlay.visible = false;
					this.dialogue = new Dialogue(false);
					break;
				}
				case -4:
				case 54: {
					// Moving right is allowed only while dialogState is 1.
					if (GameCanvas.dialogState != 1) {
						break;
					}
					{
						hero.setState(3);
						hero.moving = true;
					}
					break;
				}
				// Same skip as in state 11. It also resets the item counts again and calls
				// scrollCarousel(0), so the item carousel starts at the first slot.
				case '#': {

					final Actor leadActor = (Actor) actors.elementAt(0);
					cutscenePlaying = true;
					levelResult = 0;
					count = -1;
					dialogState = -1;
					choices = null;
					message = null;
					activeOverlay = null;
					for (int b = 0; b < hits.length; b++) {
						this.hits[b] = 0;
					}
					hits[1] = 1;
					endFlag = 0;

					this.bonusState = -1;
					this.blockSize = 0;
					this.delay2 = 10;
					this.idleTicks = 0;
					cursorX = -1;
					soundOn = true;
					setCursor(2, 2);
					if (stage == 0) {
						decideMove(14, 19, 0, 0, 0, 2, 0, 0, 1, 14, 0);
					} else if (stage == 1) {
						this.accentLevel = 1;
						this.delay2 = 10;
						this.delay = 8;
						this.maxCombo = 5;
						this.accentPhase = 1;
						this.limit = 30;
						this.timeout = 15;
						this.canAttack = true;
					} else if (stage == 2) {
						this.accentLevel = 1;
						this.delay2 = 10;
						this.accentPhase = 1;
						this.delay = 8;
						this.maxCombo = 5;
						this.timeout = 15;
						this.limit = 30;
						this.canAttack = true;
					}
					active = true;
					for (int b = 0; b < hits.length; b++) {
						this.hits[b] = 0;
					}
					hits[1] = 1;
					scrollCarousel(0);
					this.setDelay(8);
					leadActor.setState(5);
					dialogue = null;
					cellHeight = 11;
					this.state = 15;

					break;
				}
				case -7:
					MidiPlayer.musicPlaying = false;
					music.stop();
					firstLaunch = active;

					menuCursorA = (firstVisibleLine = 0);
					active = true;
					mode2 = 0;
					cellHeight = state;
					if (stage < 3) {
						lastStep = state;
					}
					state = 14;
					break;

				}
				break;
			}
			case 17: {
				// In stages 3, 7, 14 and 22, a key pressed while fadeOut is set only stops the
				// banner and is not used for anything else.
				if (stage == 3 || stage == 14 || stage == 7 || stage == 22) {
					if (this.fadeOut) {
						this.bannerTimer = 0;
						this.fadeOut = false;

						return;
					}
					switch (lastKey) {
					case -5:
					case -6:
						this.fadeOut = false;
						this.bannerTimer = 0;
						this.cursorY2 = 0;
						this.confirmFlag = false;
						this.state = 11;
						if (MidiPlayer.musicVolume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						}
						break;
					case -7:
						this.fadeOut = false;
						this.bannerTimer = 0;
						this.cursorY2 = 0;
						// When the return state is 22, the right soft key leaves for the map
						// instead of resuming play.
						if (this.cellHeight == 22) {
							this.confirmFlag = false;
							GameMenuScreen.currentMusic = "/mid/menu.mid";
							music.close();
							music = null;
							music = new MidiPlayer("/mid/menu.mid", "audio/midi");
							music.setLoopCount(-1);
							if (MidiPlayer.musicVolume > 0) {
								MidiPlayer.musicPlaying = true;
								instance.music.play();
							} else {
								MidiPlayer.musicPlaying = false;
								instance.music.stop();
							}
							this.enterState(18);
							break;
						}
						this.helpLines = null;
						this.state = 11;
						if (MidiPlayer.musicVolume > 0) {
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
				case 53:
				case -6:
				case -7: {

					frameCounter = 0;
					confirmFlag = false;
					if (cellHeight == 16) {
						this.activeOverlay.visible = false;
					}
					// A nonzero lastStep wins over cellHeight as the return state and is cleared
					// once used.
					if (activeOverlay != null) {
						if (lastStep != 0) {
							active = firstLaunch;
							state = lastStep;
							lastStep = 0;
							if (MidiPlayer.musicVolume > 0) {
								MidiPlayer.musicPlaying = true;
								music.play();
							}
							break;
						}
						active = firstLaunch;
						state = cellHeight;
						if (MidiPlayer.musicVolume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						}
					} else {
						helpLines = null;
						state = 11;
						if (MidiPlayer.musicVolume > 0) {
							MidiPlayer.musicPlaying = true;
							music.play();
						}
					}
					break;
				}
				}
				break;
			}
			// Level map. While the info dialog is shown, direction keys do nothing, and OK or back
			// only close it.
			case 18: {
				idleTicks = 0;
				switch (lastKey) {
				case -7: {
					if (this.levelData.showDialog) {
						this.levelData.showDialog = false;
						break;
					}
					this.levelData.screenState = 1;
					releaseImages();
					enterState(4);
					break;
				}

				case '#': {
					this.levelData.showDialog = !this.levelData.showDialog;
					break;
				}
				case -6:
				case -5:
				case 53: {

					if (this.levelData.showDialog) {
						this.levelData.showDialog = false;
					} else if (GameMenuScreen.passedLevels[maxUnlocked]) {
						if (maxUnlocked == 5) {
							if (!Config.paid) {
								player = new Actor2(40, 75, 240, 140);
								Config.dialogKind = 1;

								Config.dialogOpen = true;
								savedVolume = MidiPlayer.musicVolume;
								MidiPlayer.musicVolume = 0;
								MidiPlayer.musicPlaying = false;
								music.stop();
								player.setImage(Actor2.dialogFrames[0]);
								player.setPosition(player.posX, player.dialogY);
								player.setText("选择激活游戏，您将收获更多惊喜！只需支付信息费2元，仅发送1条短信，2元/条（不含通信费），付费后可开启全部关卡。");

								return;
							} else {
								GameMenuScreen.playerX = GameMenuScreen.waypoints[maxUnlocked][0];
								GameMenuScreen.playerY = GameMenuScreen.waypoints[maxUnlocked][1];
								stage = maxUnlocked;
								// playerX and playerY are divided by 16 before being handed to the
								// camera.
								cameraOffset.centerOn(GameMenuScreen.playerX / 16, GameMenuScreen.playerY / 16);
								instance.enterState(11);
							}
						} else {
							GameMenuScreen.playerX = GameMenuScreen.waypoints[maxUnlocked][0];
							GameMenuScreen.playerY = GameMenuScreen.waypoints[maxUnlocked][1];
							stage = maxUnlocked;
							cameraOffset.centerOn(GameMenuScreen.playerX / 16, GameMenuScreen.playerY / 16);
							instance.enterState(11);
						}

					} else {
						this.showInfoDialog("关卡未开启");
					}
					System.out.println(maxUnlocked + " =  guan_leve");
					break;
				}
				case -2:
				case 56: {
					if (this.levelData.showDialog)
						break;
					this.levelData.handleMapKey(1);
					// After a move, the info panel is rebuilt for the newly selected level. Up and
					// down always rebuild it, while left and right rebuild it only when
					// handleMapKey reports a change.
					this.levelData.browIdItems = showStoryDialogText(this.levelData.browIds[GameCanvas.maxUnlocked], ',', 999999999);
					this.levelData.scoreItems = wrapText(this.levelData.scoreRows[GameCanvas.maxUnlocked],
							',', this.levelData.panelWidth - 10, this.levelData.guanFont);
					// Height in lines is the wrapped score lines, plus item rows, plus 6. For
					// example, 3 lines and 10 items at 4 per row give 3 + 2 + 6 = 11 lines, or 176
					// pixels at a line height of 16. Integer division drops a partly filled last
					// row from the count.
					this.levelData.dialogHeight = (this.levelData.scoreItems.length
							+ this.levelData.browIdItems.length / this.levelData.itemsPerRow + 6)
							* this.levelData.guanFont.lineHeight;
					break;
				}
				case -1:
				case 50: {
					if (this.levelData.showDialog)
						break;
					this.levelData.handleMapKey(0);
					this.levelData.browIdItems = showStoryDialogText(this.levelData.browIds[GameCanvas.maxUnlocked], ',', 999999999);
					this.levelData.scoreItems = wrapText(this.levelData.scoreRows[GameCanvas.maxUnlocked],
							',', this.levelData.panelWidth - 10, this.levelData.guanFont);
					this.levelData.dialogHeight = (this.levelData.scoreItems.length
							+ this.levelData.browIdItems.length / this.levelData.itemsPerRow + 6)
							* this.levelData.guanFont.lineHeight;
					break;
				}
				case -4:
				case 54: {
					if (this.levelData.showDialog)
						break;
					if (this.levelData.handleMapKey(3)) {
						this.levelData.browIdItems = showStoryDialogText(this.levelData.browIds[GameCanvas.maxUnlocked], ',', 999999999);
						this.levelData.scoreItems = wrapText(this.levelData.scoreRows[GameCanvas.maxUnlocked], ',',
								this.levelData.panelWidth - 10, this.levelData.guanFont);
						this.levelData.dialogHeight = (this.levelData.scoreItems.length
								+ this.levelData.browIdItems.length / this.levelData.itemsPerRow + 6)
								* this.levelData.guanFont.lineHeight;
					}
					break;
				}
				case -3:
				case 52: {
					if (this.levelData.showDialog)
						break;
					if (this.levelData.handleMapKey(2)) {
						this.levelData.browIdItems = showStoryDialogText(this.levelData.browIds[GameCanvas.maxUnlocked], ',', 999999999);
						this.levelData.scoreItems = wrapText(this.levelData.scoreRows[GameCanvas.maxUnlocked], ',',
								this.levelData.panelWidth - 10, this.levelData.guanFont);
						this.levelData.dialogHeight = (this.levelData.scoreItems.length
								+ this.levelData.browIdItems.length / this.levelData.itemsPerRow + 6)
								* this.levelData.guanFont.lineHeight;
					}
					break;
				}
				}
				break;
			}
			// Info box. Only OK closes it, returning to the stored cellHeight state.
			case 19: {
				switch (lastKey) {
				default: {
					break;
				}
				case -5:
				case 53:
					confirmFlag = false;
					if (cellHeight == 16) {
						activeOverlay.visible = false;
					}
					state = cellHeight;
					helpLines = null;
					break;
				}
				break;
			}
			// Both choices zero the item counts and keep slot 1 at 1. Left soft or OK replays in
			// state 11, and right soft goes to the map with menu music.
			case 22: {
				switch (lastKey) {
				case -5:
				case -6:
					for (int i = 0; i < hits.length; i++) {
						hits[i] = 0;
					}
					hits[1] = 1;
					fadeOut = false;
					bonusState2 = 0;
					cursorY2 = 0;
					confirmFlag = false;
					state = 11;
					break;
				case -7:
					fadeOut = false;
					bonusState2 = 0;
					cursorY2 = 0;
					confirmFlag = false;

					music.close();
					music = null;
					for (int i = 0; i < hits.length; i++) {
						hits[i] = 0;
					}
					hits[1] = 1;
					music = new MidiPlayer("/mid/menu.mid", "audio/midi");
					music.setLoopCount(-1);
					GameMenuScreen.currentMusic = "/mid/menu.mid";
					if (MidiPlayer.musicVolume > 0) {
						MidiPlayer.musicPlaying = true;
						instance.music.play();
					} else {
						MidiPlayer.musicPlaying = false;
						instance.music.stop();
					}

					enterState(18);
					break;
				}

				break;
			}
			// Shop. A visible message swallows the next key. Right soft on page 0 returns to the
			// pause menu, and on page 1 goes back to page 0.
			case 23: {

				if (hud.messageShown) {
					hud.messageShown = false;
					return;
				}
				hud.handleKey(keyCode);
				if (keyCode == -7) {
					switch (hud.page) {
					case 0:
						state = 14;
						menuCursorA = 0;
						firstVisibleLine = 0;

						break;
					case 1:
						hud.page = 0;
						hud.selectedIndex = 0;
						hud.scrollOffset = 0;
						break;
					}
				}
				break;
			}
		}
		// lastKey only holds the key during this call. lastKeyCode keeps it afterwards.
		lastKey = 0;
	}
}
