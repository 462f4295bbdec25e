import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Play screen canvas. Static fields are shared by every instance, and cameraOffset is one TileMap
 * used for all map lookups.
 */
public final class GameCanvas extends Canvas implements Runnable {

    static byte phase = 0;
    public Overlay overlay;
    public boolean isLoaded;
    /**
     * cursorX and cursorY record where the last item was placed. A positive cursorX means one is
     * already down.
     */
    public int cursorX;
    public int cursorY;
    private int finishRow;
    public static boolean active = true;
    Vector actors=new Vector();
    public int cursorY2=0;
    public static int nextStage=0;
    /**
     * cursorStep and cursorSpeed are countdowns for items 2 and 3. Each starts at 10.
     */
    public int cursorStep=10;
    /**
     * Non-zero busy blocks action 7 until both countdowns finish.
     */
    private int busy=10;
    public int coins;
    public static int stage=0;
    public static int locX=0;
    public static int locY;
    private static int lastStep=0;
    public static int flag=0;
    static TileMap cameraOffset = new TileMap();
    public int cursorSpeed=10;
    public int timeout=300000;
    /**
     * Each row is one cell: [0] is a tile column and [1] is the row threshold used by the item
     * range tests. All 50 rows start at zero.
     */
    public int[][] gridCells = new int[50][6];
    public int count=0;

    /**
     * Tries to apply item `action` from the actor at element 0 to one of the other actors. Returns
     * true only when an action was started, and false after a refusal dialog or when nothing
     * qualifies. actors must not be empty, because elementAt(0) throws on an empty Vector.
     */
    private boolean performAction(int action)
    {
        int size=actors.size();
        // element 0 is the acting actor, the others are its possible targets
        Actor actor= (Actor) actors.elementAt(0);
        if(action==7){
            if(stage<2){

                // -100 is a one-shot sentinel. Setting it to -200 makes this branch run once,
                // recording the actor's position and setting locX and locY to 16.
                if(count==-100){
                    cursorX=actor.posX;
                    cursorY=actor.posY;
                    count=-200;
                    locY=16;
                    locX=16;
                    return true;
                }
                else if(flag==0)
                {
                    int cellHeight=actor.posX/16;
                    int step=actor.posY/16;
                    if(nextStage==1|| stage==0)
                    {
                        lastStep=0;
                        // only a few tile columns and rows are accepted
                        if((cellHeight!=9+(Actor.layoutIndex%2>0?0:1)&&cellHeight!=9+(stage%2>0?-1:0)+(Actor.layoutIndex%2>0?0:1))||
                                step>=18||step<7){
                            showStoryDialog("太远了，顾客踩不到香蕉皮！");
                            return false;
                        }
                        cursorX=actor.posX;
                        cursorY=actor.posY;
                        // finishRow is 32 px, two 16-px tiles, to the right of the placement
                        // point.
                        finishRow=this.cursorX+32;
                        // Clearing the static active flag and putting the actor in state 3 hands
                        // control to the placed state. The exit check for action 13 requires state
                        // 3.
                        active=false;
                        actor.state=3;
                        isLoaded=true;
                        return true;
                    }

                    // Outside the placement path, action 7 is refused while busy is non-zero.
                    // Which dialog is shown depends on whether coins remain.
                    if(busy!=0)
                    {
                        if(coins>0)
                            showStoryDialog("先给他们换换口味吧！嘿嘿！");
                        else showStoryDialog("先看看桌上有什么好东西吧！");
                        return false;
                    }
                }
                else if(cursorX>0){showStoryDialog("地上已经有香蕉皮了！");}
            }
            // Reached when stage >= 2, when busy has been cleared, or after the flag branch. A
            // positive cursorX marks an item already on the ground, so a second one is refused.
            if(overlay==null||busy==0){
                if(cursorX>0){
                    showStoryDialog("地上已经有香蕉皮了！");}
                else
                {
                    // The placement test uses the tile under the sprite's horizontal centre, not
                    // its left edge.
                    if(Actor.canPlace((actor.posX+(actor.sprite.width()>>1))/16,actor.posY/16))
                    {
                        actor.startAction(0);
                        System.out.println(Actor.debugValue+"    == ===");
                        cursorX=actor.posX;
                        cursorY=actor.posY;
                        return true;
                    }
                }
            }
        }
        // Exit from state 3 with action 13 needs the centre column to be no more than 2 short of
        // Actor.exitColumn and the row to be exactly one above Actor.exitRow. For example, with
        // exitColumn 20, column 18 or more qualifies.
        if (actor.state == 3
                && action == 13
                && (actor.posX+(actor.sprite.width()>>1))/16+2>=Actor.exitColumn && actor.posY/16==Actor.exitRow-1)
        {
            actor.startAction(3000);
            Actor.exitState=1;
            return true;
        }

        // Only states 0 and 1 can use items on targets. Any other state that did not match the
        // exit case above gets the refusal dialog.
        if(actor.state==0)
        {
            int _x;
            _x=(actor.posX+(actor.sprite.width() >> 1))/16;

            int len=gridCells.length;
            for(int i=0;i<len;i++)
            {
                // In state 0 the row test is |(posY+8)/16 - 2| >= gridCells[i][1]. For example,
                // posY 120 gives 128/16 - 2 = 6, so a cell whose threshold is at most 6 passes.
                // Rows never filled stay all zero: they always pass this test and the column test
                // only near column 0.
                if(Math.abs((actor.posY+8)/16-2)>=gridCells[i][1]
                        && (_x==gridCells[i][0]
                        || Math.abs(actor.posX+(actor.sprite.width()>>1)-((gridCells[i][0]<<4)+8))<=9))
                {
                    // Targets are scanned in Vector order from index 1. The first one that
                    // qualifies gets the effect and the method returns, so later targets in range
                    // are never touched. If no target fits, the same scan repeats for every
                    // matching grid cell.
                    for (int j=1;j<size;j++)
                    {
                        Actor actor2 = (Actor) actors.elementAt(j);
                        switch(action)
                        {
                            case 2:
                                // The map value is read at the actor's tile shifted by its
                                // tileOffset on the current layer. -2 here means item 2 is refused
                                // with a dialog before any target is examined.
                                int m5x5 = cameraOffset.valueAt(actor.posX/16+actor.tileOffsetX,actor.posY/16+actor.tileOffsetY,cameraOffset.currentLayer());

                                if(m5x5 == -2)
                                {
                                    showStoryDialog("这就是他要的，我要换另一个给他才对。");
                                    return false;
                                }

                                // A target whose order is 2 is skipped, as is one whose order is
                                // not positive.
                                if((actor2.kind==1||actor2.kind==2||actor2.kind==3)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor2.order>0
                                        && actor2.order != 2
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9)))
                                {
                                    actor.startAction(2000);
                                    actor2.effect=2;
                                    // Case 2 counts down cursorStep and case 3 counts down
                                    // cursorSpeed. busy and coins are zeroed only once both reach
                                    // zero, and busy == 0 is what lets action 7 get past its
                                    // refusal.
                                    cursorStep--;
                                    if(cursorStep<=0&&cursorSpeed<=0)
                                    {
                                        this.busy=0;
                                        this.coins=0;
                                    }
                                    // overlay.step moves on from 32 only when cursorStep has just
                                    // run out and cursorSpeed has not. The matching check in case
                                    // 3 covers the opposite order, so step advances at most once
                                    // from 32.
                                    if(overlay!=null&&cursorStep<=0&&cursorSpeed>0&&overlay.step==32)
                                        overlay.step+=2;
                                    return true;
                                }
                                break;
                            case 4:
                                if(((actor2.kind==1||actor2.kind==2||actor2.kind==3)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(3000);
                                    actor2.effect=4;
                                    return true;
                                }
                                break;

                            case 11:
                                if(((actor2.kind==1||actor2.kind==4||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(3000);
                                    actor2.effect=11;
                                    return true;
                                }
                                break;
                            case 3:
                                // Same guard as case 2, but keyed on -3 for item 3.
                                if(cameraOffset.valueAt(actor.posX/16+actor.tileOffsetX,actor.posY/16+actor.tileOffsetY,cameraOffset.currentLayer())==-3)
                                {
                                    showStoryDialog("这就是他要的，我要换另一个给他才对。");
                                    return false;
                                }
                                if(((actor2.kind==1||actor2.kind==2||actor2.kind==3)
                                        &&(actor2.pose==2||actor2.pose==36)
                                        &&(actor2.order>0)
                                        &&actor2.order!=3
                                        &&actor.posY/16-actor2.spotY/16<=2&&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)
                                        ||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(2000);
                                    actor2.effect=3;
                                    cursorSpeed--;
                                    if(cursorStep<=0&&cursorSpeed<=0)
                                    {
                                        this.busy=0;
                                        this.coins=0;
                                    }
                                    if(overlay!=null&&cursorStep>0&&cursorSpeed<=0&&overlay.step==32)
                                        overlay.step+=2;
                                    return true;
                                }
                                break;
                            case 9:
                                if(((actor2.kind==3||actor2.kind==1||actor2.kind==4||actor2.kind==2 )
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9)))){
                                    actor.startAction(3000);
                                    actor2.effect=9;
                                    return true;
                                }
                                break;
                            case 8:
                                if(((actor2.kind==1||actor2.kind==4||actor2.kind==2||actor2.kind==5||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9)))){
                                    actor.startAction(2000);
                                    actor2.effect=8;
                                    // On stage 2 with an overlay shown, item 8 also sets timeout
                                    // to 3 and restarts the target's animation at frame 0.
                                    if(stage==2&&overlay!=null)
                                    {timeout=3;
                                        actor2.anim.frame=0;
                                    }
                                    return true;
                                }
                                break;
                            case 1:
                                // While stage 2 has an overlay, item 1 is refused outright, before
                                // any target is checked.
                                if(stage==2&&overlay!=null){ showStoryDialog("先使用胶水呗"); return false;}
                                if(((actor2.kind==5||actor2.kind==3)
                                        &&(actor2.pose==2||actor2.pose==36)
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(2000);
                                    // Item 1 marks the target with effect 15, not 1. Only kinds 5
                                    // and 3 accept it.
                                    actor2.effect=15;
                                    return true;
                                }
                                break;
                            case 6:
                                if(((actor2.kind==1||actor2.kind==4||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(250);
                                    actor2.effect=6;
                                    return true;
                                }
                                break;
                            case 12:
                                if(((actor2.kind==1||actor2.kind==4||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(2000);
                                    actor2.effect=12;
                                    return true;
                                }
                                break;
                            case 14:
                                if(((actor2.kind==3||actor2.kind==1||actor2.kind==4||actor2.kind==2||actor2.kind==5)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(2000);
                                    actor2.effect=14;
                                    // Order -1 makes this target fail the order > 0 test in cases
                                    // 2 and 3 afterwards.
                                    actor2.order=-1;
                                    return true;
                                }
                                break;
                            case 10:
                                if(((actor2.kind==3||actor2.kind==1||actor2.kind==4||actor2.kind==2 )
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16<=2
                                        &&actor.posY/16-actor2.spotY/16>=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(3000);
                                    actor2.effect=10;
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            return false;
        }
        else if (actor.state==1)
        {
            // In state 1 the row test is based on (posY+14)/16 + 2. For example, posY 100 gives
            // 114/16 + 2 = 9.
            for(int i=0;i<gridCells.length;i++)
            {
                if(Math.abs((actor.posY+14)/16+2)>=gridCells[i][1]
                        && (((actor.posX+(actor.sprite.width()>>1))/16==gridCells[i][0])
                        || Math.abs(actor.posX+(actor.sprite.width()>>1)-((gridCells[i][0]<<4)+8))<=9))
                {
                    for (int j=1;j<size;j++)
                    {
                        Actor actor2 = (Actor) actors.elementAt(j);
                        switch(action)
                        {
                            case 2:
                                // State 1 also checks the column under posX+11, so the refusal
                                // triggers if either of the two columns holds -2.
                                if(cameraOffset.valueAt((actor.posX+11)/16+actor.tileOffsetX,actor.posY/16+actor.tileOffsetY,cameraOffset.currentLayer())==-2||
                                        cameraOffset.valueAt(actor.posX/16+actor.tileOffsetX,actor.posY/16+actor.tileOffsetY,cameraOffset.currentLayer())==-2||
                                        cameraOffset.valueAt(actor.posX/16+actor.tileOffsetX,actor.posY/16+actor.tileOffsetY,cameraOffset.currentLayer())==-2)
                                {
                                    showStoryDialog("这就是他要的，我要换另一个给他才对。");
                                    return false;
                                }
                                if(((actor2.kind==1||actor2.kind==2||actor2.kind==3)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor2.order>0
                                        &&actor2.order!=2
                                        &&actor.posY/16-actor2.spotY/16>=-2&&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    cursorStep--;
                                    actor.startAction(2000);
                                    actor2.effect=2;
                                    if(cursorStep<=0&&cursorSpeed<=0)
                                    {
                                        this.busy=0;
                                        this.coins=0;
                                    }
                                    if(overlay!=null&&cursorStep<=0&&cursorSpeed>0&&overlay.step==32)
                                        overlay.step+=2;
                                    return true;
                                }
                                break;

                            case 3:
                                // Same two-column check as case 2 in this state, keyed on -3.
                                if(cameraOffset.valueAt((actor.posX+11)/16+actor.tileOffsetX,actor.posY/16+actor.tileOffsetY,cameraOffset.currentLayer())==-3||
                                        cameraOffset.valueAt(actor.posX/16+actor.tileOffsetX,actor.posY/16+actor.tileOffsetY,cameraOffset.currentLayer())==-3||
                                        cameraOffset.valueAt(actor.posX/16+actor.tileOffsetX,actor.posY/16+actor.tileOffsetY,cameraOffset.currentLayer())==-3)
                                {
                                    showStoryDialog("这就是他要的，我要换另一个给他才对。");
                                    return false;
                                }
                                // The order rules match case 3 above: order must be positive and
                                // not 3.
                                if(((actor2.kind==1||actor2.kind==2||actor2.kind==3)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&(actor2.order>0)
                                        &&actor2.order!=3
                                        &&actor.posY/16-actor2.spotY/16>=-2&&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)
                                        ||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    // In this state the counter is decremented before the action
                                    // starts. The zero checks that follow see the new value, as in
                                    // state 0.
                                    cursorSpeed--;
                                    actor.startAction(2000);
                                    actor2.effect=3;
                                    if(cursorStep<=0&&cursorSpeed<=0)
                                    {
                                        this.busy=0;
                                        this.coins=0;
                                    }
                                    if(overlay!=null&&cursorStep>0&&cursorSpeed<=0&&overlay.step==32)
                                        overlay.step+=2;
                                    return true;
                                }

                                break;
                            case 4:
                                if(((actor2.kind==1||actor2.kind==2||actor2.kind==3)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(3000);
                                    actor2.effect=4;
                                    return true;
                                }
                                break;
                            case 6:
                                if(((actor2.kind==1||actor2.kind==4||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(250);
                                    actor2.effect=6;
                                    return true;
                                }
                                break;
                            case 8:
                                if(((actor2.kind==1||actor2.kind==4||actor2.kind==2||actor2.kind==5||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(2000);
                                    actor2.effect=8;
                                    if(stage==2&&overlay!=null)
                                    {timeout=3;
                                        actor2.anim.frame=0;}
                                    return true;
                                }
                                break;
                            case 9:
                                if(((actor2.kind==3||actor2.kind==1||actor2.kind==4||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(3000);
                                    actor2.effect=9;
                                    return true;
                                }
                                break;
                            case 10:
                                if(((actor2.kind==3||actor2.kind==1||actor2.kind==4||actor2.kind==2 )
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(3000);
                                    actor2.effect=10;
                                    return true;
                                }
                                break;
                            case 11:
                                if(((actor2.kind==1||actor2.kind==4||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(3000);
                                    actor2.effect=11;
                                    return true;
                                }
                                break;
                            case 12:
                                if(((actor2.kind==1||actor2.kind==4||actor2.kind==2)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(2000);
                                    actor2.effect=12;
                                    return true;
                                }
                                break;
                            case 13:
                                if (actor.state == 3
                                        && (actor.posX+(actor.sprite.width()>>1))/16+2>=Actor.exitColumn
                                        && actor.posY/16==Actor.exitRow)
                                {
                                    actor.startAction(3000);
                                    Actor.exitState=1;
                                    return true;
                                }
                                break;
                            case 14:
                                if(((actor2.kind==3||actor2.kind==1||actor2.kind==4||actor2.kind==2||actor2.kind==5)
                                        &&(actor2.pose==2||actor2.pose==36||actor2.pose==40)
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(2000);
                                    actor2.effect=14;
                                    actor2.order=-1;
                                    return true;
                                }
                                break;
                            case 1:
                                if(stage==2&&overlay!=null){ showStoryDialog("先使用胶水呗"); return false;}
                                if(((actor2.kind==5||actor2.kind==3)
                                        &&(actor2.pose==2||actor2.pose==36)
                                        &&actor.posY/16-actor2.spotY/16<=0
                                        &&actor.posY/16-actor2.spotY/16>=-2
                                        &&((actor.posX/16==actor2.spotX/16)||(Math.abs((actor.posX+(actor.sprite.width()>>1))-(actor2.spotX+8))<=9))))
                                {
                                    actor.startAction(2000);
                                    actor2.effect=15;
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            return false;
        }
        else {
            showStoryDialog("现在还不能使用这个道具");
            return false;
        }
    }
}
