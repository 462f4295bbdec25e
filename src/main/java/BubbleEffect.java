/**
 * Plays a three-stage animation above its owner actor. The bubble sprite runs to its last frame,
 * then the pop sprite plays at the same spot, and once the pop has reached its last frame the face
 * sprite is drawn five pixels higher. init must run before draw because it builds the sprites and
 * hides the effect, and the caller sets visible to show it. Each draw call recomputes the screen
 * position from the owner's position, sub-offsets and shift plus the map scroll.
 */
public final class BubbleEffect {
	public int timer;
	public int frame;
	public int xOffset = 9;
	/**
	 * Map position where the owner draws this bubble's pop and face itself (seated order bubble)
	 * and its speech image.
	 */
	public int drawX;
	public int drawY;
	public boolean popDone;
	public boolean visible;
	public AnimatedSprite bubbleSprite;
	public AnimatedSprite popSprite;
	public AnimatedSprite faceSprite;

	public Actor owner;

	public BubbleEffect(Actor owner) {
		this.owner = owner;
	}

	 public final void init()
	    {
	        if (bubbleSprite == null)
	        {
	            bubbleSprite = new AnimatedSprite("/Expression/newbubble.sprite", GameCanvas.instance.expressionBubbleImage);
	        }
	        if (popSprite == null)
	        {
	            popSprite = new AnimatedSprite("/Expression/qipao.sprite", GameCanvas.instance.qipaoImage);
	        }
	        if (faceSprite == null)
	        {
	            faceSprite = new AnimatedSprite("/Expression/Expression.sprite", GameCanvas.instance.expressionImage);
	        }
	        this.visible = false;
	        return;
	    }

	    public final void draw() {
			if (!this.visible) {
				return;
			}
			int x;
			int y;
			// Once the bubble is done, draw stops advancing bubbleSprite, so its frame stays on
			// the last one and this branch is taken on every later call.
			if (this.isBubbleDone()) {
				x = this.xOffset + this.owner.subX + this.owner.posX + GameCanvas.tileMap.scrollX;
				y = this.owner.posY + this.owner.subY + 16 + this.owner.shiftY - this.owner.sprite.getHeight() + GameCanvas.tileMap.scrollY;
				this.popSprite.draw(GameCanvas.graphics, x, y);
				this.popSprite.nextFrame();
				// Called for its side effect: it latches popDone, and nothing in this class sets
				// that flag back to false.
				this.isPopDone();
				if (this.popDone) {
					x = this.xOffset + this.owner.subX + this.owner.posX + GameCanvas.tileMap.scrollX;
					y = this.owner.posY + this.owner.subY + 16 + this.owner.shiftY - this.owner.sprite.getHeight() - 5 + GameCanvas.tileMap.scrollY;
					this.faceSprite.draw(GameCanvas.graphics, x, y);
					this.faceSprite.nextFrame();
				}
			} else {
				x = this.xOffset + this.owner.subX + this.owner.posX + GameCanvas.tileMap.scrollX;
				y = this.owner.posY + this.owner.subY + 16 + this.owner.shiftY - this.owner.sprite.getHeight() + GameCanvas.tileMap.scrollY;
				this.bubbleSprite.draw(GameCanvas.graphics, x, y);
				this.bubbleSprite.nextFrame();
			}
		}

	    public final boolean isBubbleDone()
	    {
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

	    public final void setFace(int action)
	    {
	        this.faceSprite.action = action;
	        return;
	    }

	    public final void reset()
	    {
	        // Restarts only the face animation; the bubble and pop frames and popDone keep their
	        // values.
	        this.faceSprite.frame = 0;
	    }
	   }
