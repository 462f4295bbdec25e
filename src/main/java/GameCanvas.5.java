import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas 
	extends Canvas
	implements Runnable
{
	Hud hud;
	public Actor2 player = null;
	public static GameCanvas instance;
	private int fadeAlpha = 0;
	private boolean bonusSpawned;
	public static int touchX;
	public static int touchY;
	public byte subMode;
	static byte keyRepeat = 0;
	static byte keyFire = 0;
	static byte blinkTimer = 0;
	static byte actionKey = 0;
	static byte actionCount = 0;
	static byte keyFlag = 0;
	public Image background2 = null;
	public static int buttonWidth = 0;
	public int buttonHeight = 0;
	public int cursorY2 = 0;
	private byte bannerTimer = 0;
	public int[] stageCounts = new int[24];
	public static int gameTimer = 0;
	public static boolean clockRunning = false;
	public static int clockPauseTicks = 0;
	public static int scoreRate = 0;
	public static int bonusTimer = 0;
	public static int eventCount = 0;
	public static int difficulty = 3;
	private int actionIndex;
	public int coins;
	public int cursorSpeed = 10;
	private int lastX;
	private int finishRow;
	private static boolean running = true;
	public static int frameDelayMs = 50;
	public static int stage = 0;
	public static int maxUnlocked = 0;
	public int cursorX;
	public int cursorY;
	public static int state = 0;
	public static int nextState;
	public static int phaseTimer = 0;
	private static int stepSpeed = 0;
	public static boolean active = true;
	private int gameOverType;
	public static int dialogState = 0;
	public int[] stageScores = new int[24];
	public int requiredScore = 0;
	public int requiredCount = 0;
	private Image[] splashImages = new Image[2];
	private Image[] overImages;
	private int transitionTicks;
	private int spawnMode = 0;
	private int enemyAnimFlag = 0;
	private int endFlag = 0;
	public int bonusState = 0;
	private boolean inPlay;
	private boolean resumed;
	private boolean bonusFlag;
	private int cursorActive;
	public int lives = 10;
	public boolean finishing;
	private Image speakerImage;
	public Image buttonImage;
	public Image button1Image;
	private Image redBgImage;
	public MidiPlayer music;
	public int savedVolume = 0;
	private int introDelay = -100;
	Sprite redBgSprite;
	private int spawnLimit = 0;
	public int spawnedCount = 0;
	public GameMenuScreen levelData = new GameMenuScreen();
	static Camera camera = new Camera();
	public Overlay activeOverlay;
	private Overlay attackEffect;
	private Overlay boardPanel;
	private int moveDistance;
	private int moveDir;
	public int spawnPair;
	public static boolean paused;
	private boolean bannerPending;
	public int markerX;
	private int markerY;
	private int animFrame;
	private int spawnInterval;
	public int timeout = 300000;
	Dialogue dialogue;
	Vector actors = new Vector();
	public boolean canAttack;
	private int debugStep = 0;
	private boolean halted = false;
	static int audioMode = 0;
	private int pendingVolume;
	private int watchdogTicks = 0;
	private int leaderIndex = 0;
	int idleTicks = 0;
	private int blinkCount = 0;
	private boolean cutscenePlaying;
	private int curtainTop;
	private boolean panelRising = true;
	private int curtainBottom = 0;
	private long lastMediaTime = -1L;
	private byte stallCount;

	public final void run() {
		while (running) {
			long frameStart = System.currentTimeMillis();

			// load the resources of the screen that follows the wait screen
			if (state == 2) {
				switch (nextState) {
				case 0:
				case 1:
					// Loading is split by phaseTimer so the two image groups load on different
					// frames. The null checks make each load happen only once.
					if (phaseTimer < 50) {
						if (buttonImage == null) {
							buttonImage = loadImage("ui/anniu");
						}
						if (speakerImage == null) {
							speakerImage = loadImage("ui/s_laba");
						}
					} else if (phaseTimer < 100) {
						if (redBgImage == null) {
							redBgImage = loadImage("ui/s_redBJ");
						}
						if (redBgSprite == null) {
							redBgSprite = new Sprite(redBgImage, 4, 23);
						}
					}
					break;
				case 4:
					if (camera != null) {
						camera.track();
					}
					levelData.loadScreenImages();
					break;
				case 5:
					levelData.loadCommonImages();
					break;
				case 6:
					levelData.loadStateAssets();
					break;
				case 7:
					levelData.loadAboutImages();
					break;
				case 11:
					if (camera != null) {
						camera.track();
					}
					loadStageImages();
					break;
				case 16:
					loadStageImages();
					break;
				case 18:
				case 19:
					if (button1Image == null) {
						button1Image = loadImage("ui/anniu1");
					}
					levelData.initScreen();
					if (GameMenuScreen.waypoints != null) {
						// waypoints needs a row for every index up to maxUnlocked.
						GameMenuScreen.playerX = GameMenuScreen.waypoints[maxUnlocked][0];
						GameMenuScreen.playerY = GameMenuScreen.waypoints[maxUnlocked][1];
					}
					break;
				default:
					break;
				}
			}

			// While halted, state logic stops, but the music watchdog, the board panel and repaint
			// still run.
			if (!halted) {
				switch (state) {
				case 0:
					// The fade takes 17 frames at 15 per frame to reach 255. Then introDelay
					// climbs from -100 by 5 and passes 200 after 61 more frames, about 3.9 s in
					// all at 50 ms per frame.
					if (fadeAlpha < 255) {
						fadeAlpha += 15;
					} else {
						introDelay += 5;
					}
					if (introDelay > 200) {
						fadeAlpha = 255;
						state = 1;
						// The splash images are dropped before gc so their memory can be
						// reclaimed.
						splashImages[0] = null;
						splashImages[1] = null;
						introDelay = 0;
						System.gc();
					}
					break;
				case 2:
					// On leaving the wait screen, muted music is rewound and savedVolume restored.
					// Music is not started when the next state is 5.
					if (phaseTimer >= 100) {
						state = nextState;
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
						phaseTimer = 0;
					}
					phaseTimer += stepSpeed;
					break;
				case 4:
					levelData.updateIntro();
					break;
				case 6:
					levelData.updateAnimation();
					break;
				case 7:
					levelData.updateScroll();
					break;
				case 11:
				case 12:
					{
						debugStep = 12;
						if (markerX >= 0 && ++animFrame % 4 == 0) {
							animFrame = 0;
						}
						if (isTimedOut(spawnInterval)) {
							if (spawnMode != 0) {
								int spawnOffset;
								// From stage 3 on, two fewer actors spawn than spawnLimit allows.
								if (stage < 3) {
									spawnOffset = 0;
								} else {
									spawnOffset = -2;
								}
								if (spawnedCount < spawnLimit + spawnOffset) {
									if (stage == 22) {
										if (randomInRange(100, 0) <= 30) {
											moveDir = 19;
											moveDistance = 1;
										} else {
											if (randomInRange(100, 0) < 30) {
												spawnPair = 2;
												int dir = randomInRange(4, 15);
												if (randomInRange(100, 0) > 20) {
													moveDistance = randomInRange(3, 1);
												} else {
													moveDistance = 4;
												}
												// Direction 19 is never kept from these random
												// picks. It comes only from the first branch above,
												// with distance 1.
												if (dir == 19) {
													dir = 18;
												}
												moveDir = dir;
												if (dir <= 0) {
													dir++;
												} else {
													dir--;
												}
												Actor.facing = dir;
											} else {
												spawnPair = 0;
												moveDir = randomInRange(4, 15);
												if (moveDir == 16 || moveDir == 19) {
													moveDir = 18;
												}
												if (randomInRange(100, 0) > 20) {
													moveDistance = 2;
												} else {
													moveDistance = 4;
												}
											}
										}
									} else if (canAttack && stage != 0) {
										spawnPair = 0;
										dialogState = -1;
										if (attackEffect != null) {
											if (activeOverlay != null) {
												activeOverlay = null;
											}
											if (stage == 2) {
												timeout = 15;
											}
											if (attackEffect.index > attackEffect.size - 1) {
												attackEffect.index = 0;
											}
											attackEffect.reset();
											idleTicks = 0;
										}
									}
									if (stage < 3) {
										Actor.leftSlot = 15;
										Actor.rightSlot = 14;
										Actor.centerSlot = 9;
										Actor.topSlot = 18;
										Actor.bottomSlot = 8;
										Actor.middleSlot = 7;
									}
									if (spawnPair != 0 && !Actor.isIdle()) {
										spawnPair = 0;
									}
									Actor.spawnX = Actor.centerSlot;
									// A pair needs room for two under the cap. With spawnLimit 10
									// in stage 3 or later, singles spawn while spawnedCount is
									// under 8 and pairs only while it is 6 or less, so the count
									// never passes 8.
									if (spawnLimit - spawnedCount >= 2 - spawnOffset && spawnPair > 0) {
										Actor actor = new Actor(randomInRange(8, 1), 0);
										actor.place(Actor.spawnX, Actor.topSlot);
										actor.init(moveDir, 1, Actor.facing, moveDistance);
										actors.addElement(actor);
										Actor partner = new Actor(randomInRange(8, 1), 0);
										Actor.spawnX = Actor.centerSlot + 1;
										partner.place(Actor.centerSlot + 1, Actor.topSlot);
										partner.init(moveDir, 0, Actor.facing, moveDistance);
										actors.addElement(partner);
										// teamChoice cycles through 1 to length - 2, so the first
										// and last entries of teamCode2 are never marked.
										if (++Actor.teamChoice > Actor.teamCode2.length - 2) {
											Actor.teamChoice = 1;
										}
										Actor.teamCode2[Actor.teamChoice] = -1;
										System.out.println("双人");
										spawnedCount += 2;
									} else {
										spawnPair = 0;
										Actor actor = new Actor(randomInRange(8, 1), 0);
										if (stage == 0) {
											Actor.spawnX = Actor.centerSlot;
										} else {
											Actor.spawnX = Actor.centerSlot + randomInRange(2, 0);
										}
										actor.place(Actor.spawnX, Actor.topSlot);
										actor.init(moveDir, 0, Actor.facing, moveDistance);
										actors.addElement(actor);
										System.out.println("单人");
										spawnedCount++;
									}
									idleTicks = 0;
								}
							}
						}

						if (endFlag != 0) {
							state = 16;
						}

						debugStep = 15;

						if (stage == 1) {
							// Stage 1 expects actors 1 and 2 to exist alongside the hero.
							if (bonusState == 4 && ((Actor) actors.elementAt(1)).done
									&& ((Actor) actors.elementAt(2)).done) {
								state = 16;
							}
							if (bonusState == 1) {
								if (((Actor) actors.elementAt(1)).frame == 36
										&& ((Actor) actors.elementAt(2)).frame == 36) {
									enemyAnimFlag = 0;
									state = 16;
								}
							} else if (bonusState == 3 && coins <= 0 && !Actor.surviving) {
								state = 16;
							}
						} else if (stage == 2 && bonusState == 1) {
							state = 16;
						}

						debugStep = 16;

						if (state != 13) {
							// Index 0 is the hero and is skipped. Actors with action 10 follow the
							// hero's position, and leaderIndex stays on the first such actor
							// found.
							for (int i = 1; i < actors.size(); i++) {
								Actor actor = (Actor) actors.elementAt(i);
								if (actor.action >= 1 && actor.action <= 8 && enemyAnimFlag != 0) {
									actor.animate();
								}
								if (actor.action == 10) {
									if (leaderIndex == 0) {
										leaderIndex = i;
									}
									Actor leader = (Actor) actors.elementAt(leaderIndex);
									if (!paused) {
										if (Actor.stateD == 3 && leader.direction != 4) {
											if (leader.moveX == 0 && leader.moveY == 0) {
												((Actor) actors.elementAt(leaderIndex)).direction = 2;
											}
										} else if (Actor.stateC == 3 && leader.direction != 4
												&& leader.moveX == 0 && leader.moveY == 0) {
											((Actor) actors.elementAt(leaderIndex)).direction = 3;
										}
										actor.advance();
									}
									((Actor) actors.elementAt(i)).moveTo(
											((Actor) actors.elementAt(0)).MooXPos,
											((Actor) actors.elementAt(0)).MooYPos);
								}
							}
						}

						if (finishing) {
							Actor hero = (Actor) actors.elementAt(0);
							hero.setAnim(3);
							if (hero.MooXPos < finishRow && hero.isAtGoal()) {
								hero.locked = true;
								hero.anim.halt();
								hero.anim.timer.ticks = 0;
								hero.anim.play(24);
								idleTicks = 0;
							} else {
								hero.setAnim(1);
								hero.locked = false;
								Actor.surviving = true;
								hero.starting = true;
								hero.anim.paused = true;
								System.out.println("===" + idleTicks);
								if (isTimedOut(2) && hero.stage > 1) {
									nextState = 16;
									hero.starting = false;
									hero.anim.paused = false;
									Actor.surviving = false;
									state = 16;
									finishing = false;
								}
							}
						}

						debugStep = 18;

						// every 100 points in stage 22 a bonus actor appears once
						if (stage == 22) {
							// The flag clears once the score leaves a multiple of 100, so each
							// multiple gives one bonus. A score that skips over a multiple gives
							// none.
							if (stageScores[stage] % 100 == 0 && stageScores[stage] != 0 && !bonusSpawned) {
								Actor bonus = new Actor(10, 1);
								bonus.variant = 1;
								bonus.setup();
								bonus.place(15, 7);
								instance.actors.addElement(bonus);
								bonusSpawned = true;
							} else if (stageScores[stage] % 100 != 0 && bonusSpawned) {
								bonusSpawned = false;
							}
						}

						if (actors.size() > 0) {
							((Actor) actors.elementAt(0)).step();
						}

						debugStep = 19;

						// Stages 7 and 14 end when time runs out, and stage 22 ends when lives
						// reach zero. Every other stage ends when time runs out with the score or
						// count target unmet. Music must be non-null here, since it is stopped and
						// replaced by the game-over tune.
						if (stage != 22 && stage != 7 && stage != 14) {
							if (gameTimer >= getTimeLimit()
									&& (stageScores[stage] < requiredScore || stageCounts[stage] < requiredCount)) {
								inPlay = false;
								saveGame();
								gameOverType = 1;
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/over.mid", "audio/midi");
								music.setLoops(-1);
								music.setVolume(MidiPlayer.volume);
								if (MidiPlayer.volume > 0) {
									music.play();
								}
								state = 13;
							}
						} else if (stage == 22) {
							if (lives <= 0) {
								inPlay = false;
								saveGame();
								gameOverType = 2;
								music.stop();
								music.close();
								music = null;
								music = new MidiPlayer("/mid/over.mid", "audio/midi");
								music.setLoops(-1);
								music.setVolume(MidiPlayer.volume);
								if (MidiPlayer.volume > 0) {
									music.play();
								}
								state = 13;
							}
						} else if ((stage == 7 || stage == 14) && gameTimer >= getTimeLimit()) {
							inPlay = false;
							saveGame();
							gameOverType = 2;
							music.stop();
							music.close();
							music = null;
							music = new MidiPlayer("/mid/over.mid", "audio/midi");
							music.setLoops(-1);
							music.setVolume(MidiPlayer.volume);
							if (MidiPlayer.volume > 0) {
								music.play();
							}
							state = 13;
						}

						// over_5 is needed for every ending. The rest load lazily by gameOverType,
						// with 0 and 4 sharing over_4 and with 3 and 5 sharing over_2.
						if (overImages[5] == null) {
							overImages[5] = loadImage("ui/over_5");
						}
						if (gameOverType == 0) {
							if (overImages[4] == null) {
								overImages[4] = loadImage("ui/over_4");
							}
						} else if (gameOverType == 1) {
							if (overImages[3] == null) {
								overImages[3] = loadImage("ui/over_3");
							}
						} else if (gameOverType == 2) {
							if (overImages[1] == null) {
								overImages[1] = loadImage("ui/over_1");
							}
						} else if (gameOverType != 3 && gameOverType != 5) {
							if (gameOverType == 4 && overImages[4] == null) {
								overImages[4] = loadImage("ui/over_4");
							}
						} else if (overImages[2] == null) {
							overImages[2] = loadImage("ui/over_2");
						}

						tick();

						// advance the game clock unless stage 22 is paused
						if (stage != 22 || !paused) {
							// clockPauseTicks freezes the clock for that many frames. An open
							// overlay freezes it too.
							if (clockPauseTicks > 0) {
								clockRunning = false;
								clockPauseTicks--;
							}
							if (clockPauseTicks <= 0) {
								clockRunning = true;
							}
							if (clockRunning && activeOverlay == null) {
								// Once the 2400-tick bonus budget is spent, it is refilled, bonus
								// mode ends and actionIndex moves on by two.
								if (bonusTimer <= 0) {
									actionIndex += 2;
									bonusFlag = false;
									bonusTimer = 2400;
								}
								// In bonus mode the clock jumps by scoreRate / 6 per frame and
								// bonusTimer drains by the same amount. With scoreRate below 6,
								// both stay put.
								if (bonusFlag) {
									if (bonusTimer > 0) {
										gameTimer += scoreRate / 6;
										bonusTimer -= scoreRate / 6;
									}
								} else {
									gameTimer++;
								}
								// At 50 ms per frame this is 1000 / 50 * 60 = 1200 ticks, one
								// minute of play per actionIndex step. The check fires only when
								// gameTimer lands exactly on a multiple.
								if (gameTimer % (1000 / frameDelayMs * 60) == 0) {
									actionIndex++;
								}
							}
						}

						hud.tick();
						debugStep = 20;
						break;
					}
				case 15:
					// This waits 17 frames, transitionTicks 0 to 16, before switching to
					// nextState.
					if (transitionTicks <= 16) {
						debugStep = transitionTicks;
						transitionTicks++;
						break;
					}
					if (cutscenePlaying) {
						cutscenePlaying = false;
					}
					if (activeOverlay != null) {
						dialogue = new Dialogue(false);
						if (activeOverlay != null) {
							activeOverlay.visible = false;
						}
					}
					if ((state = nextState) == 22 && (stage == 7 || stage == 14 || stage == 22)) {
						bannerPending = true;
					}
					break;
				case 16:
					{
						tick();
						Actor hero = (Actor) actors.elementAt(0);
						if (touchX > 0 && stage == 0) {
							if (actors.size() > 1 && ((Actor) actors.elementAt(1)).hitsAt(touchX, touchY)) {
								// The touch is cleared so one tap removes only one actor.
								touchX = 0;
								touchY = 0;
								actors.removeElementAt(1);
								if (dialogue == null) {
									dialogue = new Dialogue(false);
								}
								activeOverlay.visible = false;
							}
							if (actors.size() > 1) {
								((Actor) actors.elementAt(1)).fx.update();
							}
							break;
						}
						if (activeOverlay != null) {
							activeOverlay.update();
						}
						if (stage != 0 && stage != 1 || dialogState != 1) {
							break;
						}
						cursorActive = 1;
						markerX = hero.MooXPos;
						markerY = hero.MooYPos - 30;
						hero.step();
						// The dialog ends once the hero is 16 or more units right of lastX.
						if (hero.MooXPos - lastX >= 16) {
							active = false;
							cursorActive = 0;
							markerX = -1;
							activeOverlay.visible = false;
							if (dialogue == null) {
								dialogue = new Dialogue(false);
							}
						}
						break;
					}
				case 17:
					tick();
					if (bannerPending) {
						// The banner stays for 30 frames, 1.5 s at 50 ms.
						if (bannerTimer < 30) {
							bannerTimer++;
							break;
						}
						bannerTimer = 0;
						cursorY2 = 0;
						bannerPending = false;
					}
					break;
				case 18:
					levelData.updateMenu();
					break;
				case 20:
					// curtain opens, holds for about three seconds, then closes and resumes play
					if (panelRising) {
						curtainTop += 3;
						curtainBottom += 4;
						// The top edge reaches 112 after 38 frames and then holds for 1000 / 50 *
						// 3 = 60 frames before closing. The bottom edge stops at 60 after 15
						// frames.
						if (curtainTop > 112) {
							curtainTop = 112;
							blinkCount++;
							if (blinkCount > 1000 / frameDelayMs * 3) {
								blinkCount = 0;
								panelRising = false;
							}
						}
						if (curtainBottom > 60) {
							curtainBottom = 60;
						}
						break;
					}
					curtainTop -= 3;
					curtainBottom -= 4;
					// Closing resets the curtain for its next use and returns to play state 11
					// with enemy animation and the clock running again.
					if (curtainTop < 0) {
						curtainTop = 0;
						curtainBottom = 0;
						panelRising = true;
						enemyAnimFlag = 1;
						paused = false;
						resumed = true;
						state = 11;
					}
					break;
				case 23:
					hud.stop();
					break;
				default:
					break;
				}

				if (cutscenePlaying) {
					updateCutscene();
				}
			}

			// restart the music if the player's media time stops advancing
			if (watchdogTicks >= 50 && watchdogTicks < 200) {
				if (state != 14 && state != 5 && state != 2 && audioMode != 2
						&& (MidiPlayer.volume > 0 || pendingVolume > 0)
						&& MidiPlayer.playing && music != null) {
					watchdogTicks++;
					long mediaTime = music.player.getMediaTime();
					if (lastMediaTime == -1L) {
						lastMediaTime = mediaTime;
					} else if (lastMediaTime != mediaTime) {
						lastMediaTime = -1L;
						stallCount = 0;
					} else if (lastMediaTime == mediaTime) {
						// The first reading plus six unchanged ones are counted, so the restart
						// comes on the eighth checked frame with a frozen media time.
						if (stallCount == 6) {
							music.player.setMediaTime(0L);
							music.setVolume(MidiPlayer.volume);
							music.play();
							lastMediaTime = -1L;
						} else {
							stallCount++;
						}
					}
				}
			}

			if (boardPanel != null) {
				boardPanel.update();
			}

			repaint();

			int dt = (int) (System.currentTimeMillis() - frameStart);

			try {
				// A frame that took frameDelayMs or longer is followed at once, with no catching
				// up.
				if (dt < frameDelayMs) {
					Thread.sleep(frameDelayMs - dt);
				}
			} catch (Exception e) {
			}
		}

		// This is reached only after running is cleared.
		Main.quitApp();
	}

}
