import javax.microedition.lcdui.Graphics;

// The purchase prompt: activation of all levels (Config.dialogKind 1) or 20 coins (2).
public final class Popup {
   // soft-key hint (GameCanvas.drawSoftKeyHint) for each prompt: left confirms, right cancels
   public static final int[] dialogFrames = new int[]{3, 3};
   public int posX;
   public int dialogY;
   private int width;
   private int height;
   private int frame = -1;
   private String[] lines = new String[0];

   public Popup(int x, int y, int width, int height) {
      this.posX = x;
      this.dialogY = y;
      this.width = width;
      this.height = height;
   }

   public final void setImage(int frame) {
      this.frame = frame;
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.dialogY = y;
   }

   // wraps the text to the box, 10 pixels in from each side
   public final void setText(String text) {
      this.lines = GameCanvas.splitText(text, '|', this.width - 20);
   }

   public final void draw(Graphics graphics) {
      graphics.setClip(0, 0, 320, 240);
      graphics.setColor(0);
      graphics.fillRect(this.posX, this.dialogY, this.width, this.height);
      graphics.setColor(-1);
      graphics.drawRect(this.posX, this.dialogY, this.width, this.height);
      graphics.setFont(GameCanvas.font);

      for(int row = 0; row < this.lines.length; ++row) {
         graphics.drawString(this.lines[row], this.posX + (this.width >> 1), this.dialogY + 10 + row * GameCanvas.fontHeight, Graphics.HCENTER | Graphics.TOP);
      }

      GameCanvas.instance.drawSoftKeyHint(this.frame);
   }

   public final void handleKey(int key) {
      switch(key) {
      case -6:
      case -5:
      case 53:
         // a paid answer grants the purchase; the billing stand-in always answers unpaid
         if (SmsBilling.purchase(Config.dialogKind)) {
            if (Config.dialogKind == 1) {
               Config.paid = true;
            } else {
               ShopScreen.coins += 20;
            }
         }
         this.close();
         return;
      case -7:
         this.close();
         return;
      default:
      }
   }

   private void close() {
      Config.dialogOpen = false;
      // the canvas muted the music before it opened the activation prompt
      if (Config.dialogKind == 1) {
         MidiPlayer.volume = GameCanvas.instance.savedVolume;
         if (MidiPlayer.volume > 0) {
            MidiPlayer.musicPlaying = true;
            GameCanvas.instance.music.play();
         }
      }
   }
}
