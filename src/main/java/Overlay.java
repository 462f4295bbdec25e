/**
 * Tutorial and stage script. Each type holds a program of (command, argument) pairs that are
 * carried out with the canvas's command methods.
 * <ul>
 * <li>stage + 1 (1-3): the tutorial of stages 0-2, run by update() in state 16;</li>
 * <li>stage + 3 (4-26): the spawn settings of a stage; the canvas calls runNextEntry() before each
 * customer, which runs entry index and moves on (size entries, index wraps in the canvas);</li>
 * <li>stage + 101 (101-124): the score and count targets of a stage, run by update().</li>
 * </ul>
 * step is the position of the next pair in the program, so step += 2 moves on by one command.
 */
public final class Overlay {
    // Commands. Each is followed by one argument.
    private static final int END = 0;      // stop here
    private static final int SAY = 1;      // TEXTS[arg] in the speech bubble, wait until read
    private static final int HOLD = 2;     // wait until the canvas clears waiting (walk, tap)
    private static final int PHASE = 3;    // canvas dialogState = arg (1 walk right, 0/2 pick up)
    private static final int PLAY = 4;     // tutorialStep = arg, hand the game to the player (state 11)
    private static final int AWAIT = 5;    // as PLAY, but stay on this command until step is moved on
    private static final int WAIT = 6;     // wait arg frames
    private static final int ARROW = 7;    // arrow at tile (arg / 100, arg % 100); -1 hides it
    private static final int FLAGS = 8;    // blink HUD rows: 4 score, 2 time bar, 1 count
    private static final int SPAWN = 9;    // setSpawning(arg / 10, arg % 10): spawn mode, customer animation
    private static final int MAX = 10;     // setMaxCustomers: most customers at once
    private static final int INTERVAL = 11; // setSpawnInterval: seconds between customers
    private static final int ROUTE = 12;   // chooseNextCustomer(ROUTES[arg]): next customer
    private static final int PENDING = 13; // setPendingAction: come back to state 16 from state 11
    private static final int SCORE = 14;   // setScoreTarget: score target
    private static final int COUNT = 15;   // count target
    private static final int LIMIT = 16;   // setLimit(arg, 0)
    private static final int ATTACK = 17;  // canAttack = arg > 0
    private static final int FINISH = 18;  // end of the tutorial: endTutorial, state 11

    private static final String[][] TEXTS = {
        {"父亲", "先按右键往右走几步。"},
        {"小明", "桌上有香蕉皮，走到桌边按确定键拿起来。"},
        {"小明", "按左软键打开道具栏，把香蕉皮放在过道上。"},
        {"小明", "客人进来了，看他会不会踩到香蕉皮。"},
        {"小明", "整到客人就能得分，分数和人数都达到目标就过关。"},
        {"小明", "上面是时间条，要在时间用完前过关。"},
        {"小明", "两位客人要来了，先等他们坐好。"},
        {"小明", "看客人头上的泡泡，就知道他想要哪种调料。"},
        {"小明", "走到他们桌边，按确定键把桌上的调料都拿走。"},
        {"小明", "调料拿到了！客人想要哪种，就偏给他另一种。"},
        {"小明", "走到客人身边，按左软键打开道具栏，选调料给他。"},
        {"小明", "调料换好了，再去桌上拿香蕉皮，放到过道上。"},
        {"小明", "看客人离开时会不会踩到香蕉皮。"},
        {"小明", "有客人进来了，先等他坐下。"},
        {"小明", "桌上有胶水，走过去按确定键拿起来。"},
        {"小明", "走到客人身边，按左软键打开道具栏，给他用胶水。"},
        {"小明", "客人被粘住了！看他接下来会怎样。"},
    };

    // chooseNextCustomer arguments: order type, partner's order type, two other order types, chance
    // mode, fixed order, single chance, pair level, hearts, return order type, pair chance.
    private static final int[][] ROUTES = {
        {14, 19, 0, 0, 0, 2, 0, 0, 1, 19, 0},     // 0: one customer of type 14, one heart
        {1, 5, 0, 0, 0, 0, 0, 2, 1, 1, 0},        // 1: a pair of types 1 and 5, one heart
        {1, 5, 14, 2, 11, 0, 20, 0, 1, 6, 10},    // 2-10: mixed, by chance
        {2, 6, 3, 7, 11, 0, 20, 0, 2, 14, 15},
        {9, 10, 11, 4, 11, 0, 20, 0, 2, 8, 20},
        {12, 13, 15, 17, 11, 0, 20, 0, 2, 1, 20},
        {16, 18, 13, 5, 11, 0, 25, 0, 3, 10, 25},
        {3, 7, 19, 12, 11, 0, 25, 0, 3, 17, 25},
        {11, 15, 18, 9, 11, 0, 30, 0, 4, 2, 30},
        {4, 8, 16, 13, 11, 0, 30, 0, 3, 19, 30},
    };

    // Score and count targets of stages 0-23 (score 0: only the count is checked; count 0: only
    // the score). Stage 0's customers have one heart (ROUTES[0], and the '#' skip gives them the
    // same), so they leave at their first slip and never make a count: its count target is 0.
    private static final int[][] TARGETS = {
        {30, 0}, {60, 4}, {80, 5}, {0, 6}, {0, 7}, {0, 8}, {120, 8}, {150, 10},
        {150, 10}, {160, 10}, {170, 11}, {180, 11}, {190, 12}, {200, 12}, {220, 14}, {220, 13},
        {240, 14}, {250, 14}, {260, 15}, {270, 15}, {280, 16}, {290, 16}, {300, 20}, {320, 18},
    };

    private static final int[][] TUTORIALS = {
        { // stage 0: walk, pick up the peel, place it, watch a customer
            SAY, 0, PHASE, 1, HOLD, 0, PHASE, -2,
            SAY, 1, PHASE, 0, PLAY, 0, PHASE, -2,
            SAY, 2, ARROW, 118, PLAY, 0, ARROW, -1,
            ROUTE, 0, SPAWN, 11, MAX, 1, INTERVAL, 0, PENDING, 1, PLAY, 0, PENDING, 0,
            SAY, 3, PLAY, 1,
            FLAGS, 5, SAY, 4, FLAGS, 2, SAY, 5, FLAGS, 0,
            INTERVAL, 10, SPAWN, 22, ROUTE, 0, MAX, 8, FINISH, 0,
        },
        { // stage 1: a pair sits down, take both sauces from their table, swap them, then the peel
            SAY, 6, ROUTE, 1, SPAWN, 11, MAX, 2, INTERVAL, 0, PLAY, 1,
            SPAWN, 0, WAIT, 10, SAY, 7, SAY, 8, SPAWN, 1, PLAY, 2,
            WAIT, 10, SAY, 9, SAY, 10, ARROW, 118,
            AWAIT, 3, // step 32: GameCanvas performAction moves step on at the first swap
            ARROW, -1, SAY, 11, PLAY, 0, SAY, 12, PLAY, 5,
            INTERVAL, 10, SPAWN, 11, MAX, 8, LIMIT, 30, ATTACK, 1, FINISH, 0,
        },
        { // stage 2: a customer sits down, pick up the glue, use it, watch him
            ROUTE, 0, SPAWN, 11, MAX, 1, INTERVAL, 0, PLAY, 1, SPAWN, 1,
            SAY, 13, SAY, 14, PHASE, 2, PLAY, 0, PHASE, -2,
            SAY, 15, ARROW, 118, PLAY, 2, ARROW, -1, SAY, 16, PLAY, 3,
            SPAWN, 11, INTERVAL, 10, MAX, 8, LIMIT, 30, ATTACK, 1, FINISH, 0,
        },
    };

    private GameCanvas canvas;
    private int[] program;
    private int mode;

    /** Frames left before the next command runs. */
    public int waitFrames;
    /** Set while a text, walk or tap is open; the canvas clears it when that is done. */
    public boolean waiting;
    /** Next spawn entry that runNextEntry() runs. */
    public int index;
    /** Number of commands in the program. */
    public int size;
    /** Position of the next command in the program. */
    public int step;

    public Overlay(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Mode 1 holds the script: update() does nothing until setType. */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setType(int type) {
        if (type >= 1 && type <= 3) {
            this.program = TUTORIALS[type - 1];
        } else if (type >= 101 && type <= 124) {
            this.program = new int[]{SCORE, TARGETS[type - 101][0], COUNT, TARGETS[type - 101][1], END, 0};
        } else if (type >= 4 && type <= 26) {
            // Later stages draw their customers from more kinds.
            int stage = type - 3;
            if (stage < 3) {
                this.program = new int[]{ROUTE, 2, ROUTE, 3};
            } else if (stage < 8) {
                this.program = new int[]{ROUTE, 3, ROUTE, 4, ROUTE, 5};
            } else if (stage < 16) {
                this.program = new int[]{ROUTE, 4, ROUTE, 6, ROUTE, 7};
            } else {
                this.program = new int[]{ROUTE, 6, ROUTE, 8, ROUTE, 9};
            }
        } else {
            this.program = null;
        }
        this.size = this.program == null ? 0 : this.program.length / 2;
        this.step = 0;
        this.index = 0;
        this.waiting = false;
        this.mode = 0;
    }

    /** Runs spawn entry index and moves index on. */
    public final void runNextEntry() {
        if (this.program == null || this.index >= this.size) {
            return;
        }
        run(this.program[this.index * 2], this.program[this.index * 2 + 1]);
        this.index++;
    }

    /** Runs commands from step until one waits. */
    public final void update() {
        if (this.mode != 0 || this.program == null) {
            return;
        }
        if (this.waitFrames > 0) {
            this.waitFrames--;
            return;
        }
        while (!this.waiting && this.waitFrames <= 0 && this.step < this.program.length) {
            int command = this.program[this.step];
            int arg = this.program[this.step + 1];
            if (command == END || command == AWAIT) {
                // Stays on this command; AWAIT hands the game back until step is moved on.
                run(command, arg);
                return;
            }
            this.step += 2;
            run(command, arg);
            if (command == PLAY || command == FINISH) {
                return;
            }
        }
    }

    private void run(int command, int arg) {
        switch (command) {
            case SAY:
                this.canvas.speakerName = TEXTS[arg][0];
                this.canvas.speechLines = new String[]{TEXTS[arg][1]};
                this.waiting = true;
                break;
            case HOLD:
                this.waiting = true;
                break;
            case PHASE:
                GameCanvas.dialogState = arg;
                break;
            case PLAY:
            case AWAIT:
                this.canvas.tutorialStep = arg;
                GameCanvas.active = true;
                GameCanvas.state = 11;
                break;
            case WAIT:
                this.waitFrames = arg;
                break;
            case ARROW:
                if (arg < 0) {
                    this.canvas.setArrowTile(-1, -1);
                } else {
                    this.canvas.setArrowTile(arg / 100, arg % 100);
                }
                break;
            case FLAGS:
                this.canvas.setHudBlinks(arg & 4, arg & 2, arg & 1);
                break;
            case SPAWN:
                this.canvas.setSpawning(arg / 10, arg % 10);
                break;
            case MAX:
                this.canvas.setMaxCustomers(arg);
                break;
            case INTERVAL:
                this.canvas.setSpawnInterval(arg);
                break;
            case ROUTE: {
                int[] r = ROUTES[arg];
                this.canvas.chooseNextCustomer(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10]);
                break;
            }
            case PENDING:
                this.canvas.setPendingAction(arg);
                break;
            case SCORE:
                this.canvas.setScoreTarget(arg);
                break;
            case COUNT:
                this.canvas.countTarget = arg;
                break;
            case LIMIT:
                this.canvas.setLimit(arg, 0);
                break;
            case ATTACK:
                this.canvas.canAttack = arg > 0;
                break;
            case FINISH:
                GameCanvas.dialogState = -1;
                this.canvas.tutorialStep = -1;
                this.mode = 1;
                GameCanvas.active = true;
                GameCanvas.state = 11;
                this.canvas.endTutorial();
                break;
            default:
                break;
        }
    }
}
