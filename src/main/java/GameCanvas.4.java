import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	Scene scene;
	public static int score;
	private boolean tipShown;
	static byte keyFlag = 0;
	static byte menuFlag = 0;
	static byte pageFlag = 0;
	static byte modeFlag = 0;
	static byte stepFlag = 0;
	static byte hintFlag = 0;
	public Image shopBg = null;
	public static int shopCursor = 0;
	public int shopComboStep = 0;
	public int shopLevel = 0;
	public int[] shopNeedScore = new int[24];
	public int shopChecked;
	private static Random random = new Random();
    public static int state = 0;
    public static int cellHeight;
    public static int stateFrame = 0;
    private static int stepSpeed = 0;
    private boolean quitConfirm;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int cursorActive;
    private Image adImage;
    private BitmapFont font2;
    public MidiPlayer music;
    public int savedVolume = 0;
    private String[] menuItems;
    private String[] brewLines;
    public LevelData levelData = new LevelData();
    static Camera cameraOffset = new Camera();
	
	/**
	 * Translates a touch into the key code the current state already handles, so touch and keypad
	 * share one input path. Hit areas are fixed for a 320x240 screen.
	 */
	public final void pointerPressed(int pointX, int pointY) {
         switch (state)
         {
         case 0:
         	keyPressed(-5);
         	return;
         case 1:
         		if( pointX<getAtHalfWidth()&&pointY>240-getAtHeight() )
         		{
         			keyPressed(-6);return;
         		}
         		else if( pointX>320-getAtHalfWidth()&&pointY>240-getAtHeight() )
         		{
         			keyPressed(-7);return;
         		}
         		break;
         case 4:
         	switch( levelData.screenState )
         	{
         	case 0:
         	case 1:
         		keyPressed(-5);return;
         	case 2:
         		if( pointX>levelData.barX&&pointX<levelData.barX+levelData.barWidth&&pointY>levelData.barY&&pointY<levelData.barY+levelData.barHeight )
         		{
         			keyPressed(-5);return;
         		}
         		else if( pointX>levelData.barX&&pointX<levelData.barX+levelData.barWidth&&pointY<levelData.barY&&pointY>levelData.barY-40 )
         		{
         			keyPressed(-1);return;
         		}
         		else if( pointX>levelData.barX&&pointX<levelData.barX+levelData.barWidth&&pointY>levelData.barY+levelData.barHeight )
         		{
         			keyPressed(-2);return;
         		}
         		break;
         	}
         	return;
         case 5:
             if( levelData.mode==1 )
             {
             	if( pointX>levelData.soundPanelX&&pointX<levelData.soundPanelX+40&&pointY>levelData.soundPanelY&&pointY<levelData.soundPanelY+levelData.soundIconHeight )
             	{
             		keyPressed(-3);
             	}
             	else if( pointX>levelData.soundPanelX+levelData.soundIconWidth-40&&pointX<levelData.soundPanelX+levelData.soundIconWidth&&pointY>levelData.soundPanelY&&pointY<levelData.soundPanelY+levelData.soundIconHeight )
             	{
             		keyPressed(-4);
             	}
            }
        	 if( pointX<getAtHalfWidth()&&pointY>240-getAtHeight() )
      		 {
      			keyPressed(-6);return;
      		 }
      		else if( pointX>320-getAtHalfWidth()&&pointY>240-getAtHeight() )
      		{
      			keyPressed(-7);return;
      		}
             break;
         case 6:
        	 if( pointX>320-getAtHalfWidth()&&pointY>240-getAtHeight() )
      		{
      			keyPressed(-7);return;
      		}
         	break;
         case 7:
        	if( pointX>320-getAtHalfWidth()&&pointY>240-getAtHeight() )
       		{
       			keyPressed(-7);return;
       		}
         	break;
         case 10:
        	 if( pointX<getAtHalfWidth()&&pointY>240-getAtHeight() )
       		{
       			keyPressed(-6);return;
       		}
       		else if( pointX>320-getAtHalfWidth()&&pointY>240-getAtHeight() )
       		{
       			keyPressed(-7);return;
       		}
         	break;
         case 11:
         	// steer the player towards the side of the touch point
             Actor player = (Actor)actors.elementAt(0) ;
         	int value = 0;
         	int gx = player.posX;
         	int gy = player.posY;
         	// The horizontal and vertical tests both require a strictly larger distance, so at
         	// most one direction wins. An exact diagonal or a touch on the player's own position
         	// leaves value at 0.
         	if( pointX<gx && Math.abs(pointX-gx)>Math.abs(pointY-gy) ) 
         	{
         		value = 3;
         	}
         	else if( pointX>gx && Math.abs(pointX-gx)>Math.abs(pointY-gy) )
         	{
         		value = 4;
         	}
         	if( pointY<gy && Math.abs(pointY-gy)>Math.abs(pointX-gx) )
         	{
         		value = 1;
         	}
         	else if( pointY>gy && Math.abs(pointY-gy)>Math.abs(pointX-gx) )
         	{
         		value = 2;
         	}
         	// When value is 0 the player's movement and facing stay as they were.
         	switch( value )
         	{
         	case 1:
         		player.moving = true;
         		player.setFacing( 0 );
         		player.dx = 0;
         		player.dy = -1;
         		break;
         	case 2:
         		player.moving = true;
         		player.setFacing( 1 );
         		player.dx = 0;
         		player.dy = 1;
         		break;
         	case 3:
         		player.moving = true;
         		player.setFacing( 2 );
         		player.dy = 0;
         		player.dx = -1;
         		break;
         	case 4:
         		player.moving = true;
         		player.setFacing( 3 );
         		player.dy = 0;
         		player.dx = 1;
         		break;
         	}
         	// These soft-key checks run after steering, so a touch in a bottom corner can both
         	// turn the player and send -6 or -7.
         	if( pointX<getAuFrameWidth()&&pointY>240-getAuHeight() )
  		 	{
  			keyPressed(-6);return;
  			}
  			else if( pointX>320-getAuFrameWidth()&&pointY>240-getAuHeight() )
  			{
  			keyPressed(-7);return;
  			}
         	break;
         case 12:
        	 if( pointX>boxX&&pointX<boxX+20&&pointY>boxY&&pointY<boxY+boxHeight )
      		 {
      			keyPressed(-3);return;
      		 }
      		else if( pointX>(boxX+boxWidth-20)&&pointX<(boxX+boxWidth)&&pointY>boxY&&pointY<boxY+boxHeight )
      		{
      			keyPressed(-4);return;
      		}
      		else if( pointX>150&&pointX<170&&pointY>boxY&&pointY<boxY+boxHeight )
      		{
      			keyPressed(-5);return;
      		}
      		else if( pointX<getAuFrameWidth()&&pointY>240-getAuHeight() )
      		{
      			keyPressed(-6);return;
      		}
      		else if( pointX>320-getAuFrameWidth()&&pointY>240-getAuHeight() )
      		{
      			keyPressed(-7);return;
      		}
        	 break;
         case 13:
     		if( pointX<getAuFrameWidth()&&pointY>240-getAuHeight() )
     		{
     			keyPressed(-6);return;
     		}
     		else if( pointX>320-getAuFrameWidth()&&pointY>240-getAuHeight() )
     		{
     			keyPressed(-7);return;
     		}
     		break;
         case 14:
        	 if( pointX<getAtHalfWidth()&&pointY>240-getAtHeight() )
     		 {
     			keyPressed(-6);return;
     		 }
     		else if( pointX>320-getAtHalfWidth()&&pointY>240-getAtHeight() )
     		{
     			keyPressed(-7);return;
     		}
             break;
         case 15:
         	return;
         case 16:
         	// Only with count above 0 and cursorActive equal to 1 does the 50x50 box send -4
         	// first. -5 follows on every touch either way.
         	if( count>0&&cursorActive==1&&pointX>160&&pointX<210&&pointY>128&&pointY<178 )
             {
             	keyPressed(-4);
     			
     		}
        	keyPressed(-5);
        	return;
         case 17:
        	 // -5 is sent for every touch in this state, before the corner checks.
        	 keyPressed(-5);
        	if( pointX<getAuFrameWidth()&&pointY>240-getAuHeight() )
     		{
     			keyPressed(-6);return;
     		}
     		else if( pointX>320-getAuFrameWidth()&&pointY>240-getAuHeight() )
     		{
     			keyPressed(-7);return;
     		}
        	break;
         case 18:
        	 if( pointX<getAuFrameWidth()&&pointY>240-getAuHeight() )
      		{
      			keyPressed(-6);return;
      		}
      		else if( pointX>320-getAuFrameWidth()&&pointY>240-getAuHeight() )
      		{
      			keyPressed(-7);return;
      		}
        	 // The bottom strip between the two soft-key corners sends 35. The corners have
        	 // already returned above.
        	 if( pointX>getAuFrameWidth()&&pointX<320-getAuFrameWidth()&&pointY>240-getAuHeight() )
      		{
      			keyPressed(35);return;
      		}
        	break;
         case 20:
        	
        	return;
         case 21:
         	return;
         case 22:
         	if( pointX<40&&pointY>200 )
         	{
         		keyPressed(-6);return;
         	}
         	else if( pointX>280&&pointY>200 )
         	{
         		keyPressed(-7);return;
         	}
         	break;
     }
	}
	public final void pointerReleased(int pointX, int pointY) {
		// A release carries no memory of which code the press sent, so every code a touch or
		// mapped key can produce is released.
		keyReleased(-6);  
		keyReleased(-7);
		keyReleased(-21);
		keyReleased(-22);
		keyReleased(-5);
		keyReleased(-1);
		keyReleased(-2);
		keyReleased(-3);  
		keyReleased(-4);
		keyReleased(48);
		keyReleased(49);
		keyReleased(50);
		keyReleased(51);
		keyReleased(52);
		keyReleased(53);
		keyReleased(54);
		keyReleased(55);
		keyReleased(56);
		keyReleased(57);  
		keyReleased(35);
		keyReleased(42);
	}

	/**
	 * Letter keys are rewritten to the digit, '#' and '*' codes before the player sees them. Codes
	 * without a mapping pass through unchanged.
	 */
	public final void keyReleased(int pointX) {
		// map letter keys of a QWERTY keyboard onto keypad codes
		switch (pointX)
        {
        	case 'm':pointX=48;break;
        	case 'r':pointX=49;break;
        	case 't':pointX=50;break;
        	case 'y':pointX=51;break;
        	case 'f':pointX=52;break;
        	case 'g':pointX=53;break;
        	case 'h':pointX=54;break;
        	case 'v':pointX=55;break;
        	case 'b':pointX=56;break;
        	case 'n':pointX=57;break;
        	case 'j':pointX=35;break;
        	case 'u':pointX=42;break;
        }
		if( levelData!=null )
			LevelData.resetState();
		// Element 0 of actors is the player. With no actors the key is dropped.
		if( actors.size()>0 )
		{
			Actor player = (Actor)actors.elementAt(0);
			player.handleKey(pointX);
		}
	}
	
	public int count;

	Vector actors = new Vector();
	 /**
	  * Does not switch directly. It enters state 2 and stores the requested state in cellHeight,
	  * with stateFrame restarted at 0.
	  */
	 public final void enterState(int nextState)
     {
        
		// The current volume is saved before muting, so it can be restored after the transition.
		savedVolume = MidiPlayer.volume;
        MidiPlayer.volume = 0;
        music.setVolume( MidiPlayer.volume );
        quitConfirm = false;
        // the first transition always shows the same tip, later ones pick one at random
        String adText;
        // The first transition always shows the fixed tip. Later ones pick a random line.
        if (tipShown==false){
           adText = "游戏中的道具隐藏在餐厅的各个角落，需要仔细观察才能找到。";
           
           tipShown = true;
        }else{
           // The modulus covers only the first length - 2 entries, so the last two are never
           // chosen, and the array needs more than two lines. With 10 lines, indices 0 to 7 are
           // possible.
           adText = brewLines[(Math.abs(random.nextInt()) % (brewLines.length - 2))];
          
        }
       // The tip is wrapped at '|' to the ad image width less 50 pixels.
       this.menuItems = wrapTextWithMetrics(
    		    adText,
    		    '|',
    		    adImage.getWidth() - 50,
    		    font2);

        cellHeight = nextState;
        state = 2;
        stateFrame = 0;
        switch( cellHeight )
    	{
    		case 1:
    			stepSpeed = 10;
    			break;
    		// Falls through on purpose. Entering state 7 resets the scroll and then also takes the
    		// stepSpeed of case 5.
    		case 7:
    			levelData.scrollOffset = 0;
    		case 5:		
    			stepSpeed = 10;
    			break;
    		case 4:
    		case 6:
    			stepSpeed = 10;
    			break;
    		case 11:
    		case 16:
    			// cameraOffset is cleared when entering states 11, 16, 18 and 19.
    			if( cameraOffset != null )
    			{
    				cameraOffset = null;
    			}
    			stepSpeed = 10;
    			break;	
    			
    		case 18:
    		case 19:
    			if( cameraOffset != null )
    			{
    				cameraOffset = null;
    			}
    			stepSpeed = 10;
    			break;	
    		default:
    			break;
    	}
     }
	
}
