/**
 * Plays the bubble animation to its last frame, then the pop animation. Once the pop has finished,
 * the face is shown. Everything follows the owner's position and the camera.
 */
public final class BubbleEffect {
	public int tick;
	public int frame;
	public int xOffset = 9;
	public boolean popDone;
	public boolean active;
	public Sprite2 bubbleSprite;
	public Sprite2 popSprite;
	public Sprite2 faceSprite;

	public PriceParser owner;

	public BubbleEffect(PriceParser owner) {
		this.owner = owner;
	}

	 /**
	  * Each sprite is loaded once and kept. Loading also turns the effect off until it is
	  * activated.
	  */
	 public final void loadSprites()
	    {
	        if (bubbleSprite == null)
	        {
	            bubbleSprite = new Sprite2("/Expression/newbubble.sprite", GameUtil.resources.bubbleImage);
	        }
	        if (popSprite == null)
	        {
	            popSprite = new Sprite2("/Expression/qipao.sprite", GameUtil.resources.popImage);
	        }
	        if (faceSprite == null)
	        {
	            faceSprite = new Sprite2("/Expression/Expression.sprite", GameUtil.resources.faceImage);
	        }
	        this.active = false;
	        return;
	    }

	    public final void render() {
			if (!this.active) {
				return;
			}
			int x;
			int y;
			if (this.isBubbleDone()) {
				x = this.xOffset + this.owner.subX + this.owner.posX + GameUtil.camera.x;
				y = this.owner.posY + this.owner.subY + 16 + this.owner.shiftY - this.owner.sprite.getHeight() + GameUtil.camera.y;
				this.popSprite.draw(GameUtil.graphics, x, y);
				this.popSprite.nextFrame();
				// Called for its side effect of setting popDone. Nothing in this class clears
				// popDone.
				this.isPopDone();
				if (this.popDone) {
					x = this.xOffset + this.owner.subX + this.owner.posX + GameUtil.camera.x;
					// The face is drawn at the bubble's position, 5 pixels higher.
					y = this.owner.posY + this.owner.subY + 16 + this.owner.shiftY - this.owner.sprite.getHeight() - 5 + GameUtil.camera.y;
					this.faceSprite.draw(GameUtil.graphics, x, y);
					this.faceSprite.nextFrame();
				}
			} else {
				x = this.xOffset + this.owner.subX + this.owner.posX + GameUtil.camera.x;
				y = this.owner.posY + this.owner.subY + 16 + this.owner.shiftY - this.owner.sprite.getHeight() + GameUtil.camera.y;
				this.bubbleSprite.draw(GameUtil.graphics, x, y);
				this.bubbleSprite.nextFrame();
			}
		}

	    public final boolean isBubbleDone()
	    {
	        // The bubble counts as done once it reaches its last frame.
	        if (this.bubbleSprite.frame >= (this.bubbleSprite.frameCount())-1)
	        {
	            return true;
	        }
	        return false;
	    }

	    public final boolean isPopDone()
	    {
	        if (this.popSprite.frame >= (this.popSprite.frameCount()-1))
	        {
	            this.popDone = true;
	            return this.popDone;
	        }
	        return false;
	    }

	    public final void setFaceFrame(int action)
	    {
	        this.faceSprite.action = action;
	        return;
	    }

	    public final void resetFace()
	    {
	        this.faceSprite.frame = 0;
	    }
	   }
