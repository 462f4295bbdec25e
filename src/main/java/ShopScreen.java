/*
 * Runs an in-game item shop and the timed item effects it grants. The constructor reads item
 * entries from a text resource, and load() splits each entry into a name, a description and a
 * price code. paint() and handleKey() share page, selectedIndex, scrollOffset and subIndex to
 * drive two pages: a scrolling list where owned items are used, and a detail page where items are
 * bought with coins. Using an item raises flags and tick counters that tick() advances once per
 * frame. The draw* helpers show the active effects, and reset() clears them all.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen {
   private int screenWidth = 0;
   private int screenHeight = 0;
   /**
    * Eleven images loaded by load() from paths numbered 0 to 10. Index 4 is a strip of six equal
    * icon cells.
    */
   private Image[] images = new Image[11];
   /**
    * One string per item, taken from the resource text by splitting on '|'.
    */
   private String[] entries;
   /**
    * The '$'-separated fields of the entry last parsed. Field 0 is the name, 2 the description and
    * 4 the price code.
    */
   private String[] fields;
   private String[] itemNames;
   private String[] priceCodes;
   private String[] messageLines;
   /**
    * Static, so every instance shares the coin balance and per-item counts. Item counts are
    * indexed the same way as entries.
    */
   public static int coins = 0;
   public static int[] itemCounts = new int[6];
   private int timeFlashTicks = 0;
   /**
    * Seconds of game timer, turned into frames by dividing by the frame delay, that item 0 needs
    * and then takes off.
    */
   private int timeBonusSeconds = 10;
   private int cloakSeconds = 30;
   private int doubleScoreSeconds = 10;
   public int selectedIndex = 0;
   private int subIndex = 0;
   public int page = 0;
   public int scrollOffset = 0;
   private TextPanel textPanel;
   Sprite alertStyle;
   Sprite normalStyle;
   Sprite bonusStyle;
   private BitmapFont fontSet;
   private int reservedCounter;
   private int reservedTimer;
   private int itemPanelWidth;
   private int panelInset;
   private int cloakTicks;
   boolean cloakActive;
   private boolean timeFlashActive;
   private boolean doubleScoreActive;
   private int doubleScoreTicks;
   private boolean pointerBlinkActive;
   private int pointerBlinkTicks;
   // item counts granted by the small and the large item pack
   private int[] smallPackCounts = new int[]{1, 1, 1};
   private int[] largePackCounts = new int[]{3, 2, 2};
   boolean messageShown;
   public static boolean autoPlay = false;
   public static int scoreRate = 1;

   /**
    * Only reads resources here. load() must run before paint() or handleKey(), because they use
    * images, itemNames and textPanel.
    */
   public ShopScreen(int width, int height) {
      this.screenWidth = width;
      this.screenHeight = height;
      this.fontSet = new BitmapFont();
      this.fontSet.load("/sms/sms_table.tbl", "/sms/sms_font.png", 16, 3);
      this.entries = GameCanvas.splitText(GameCanvas.instance.readText("/sms/sms.txt"), '|', 99999999);
   }

   /**
    * Clears only the effect flags and their counters. Coins, item counts and the selection are
    * kept.
    */
   public final void reset() {
      this.doubleScoreActive = false;
      this.pointerBlinkActive = false;
      this.pointerBlinkTicks = 0;
      this.doubleScoreTicks = 0;
      this.timeFlashActive = false;
      this.timeFlashTicks = 0;
      this.cloakActive = false;
      this.cloakTicks = 0;
      this.reservedCounter = 0;
      this.reservedTimer = 0;
   }

   public final void load() {
      for(int index = 0; index < this.images.length; ++index) {
         this.images[index] = GameCanvas.loadImage("sms/sms_" + index);
      }

      this.alertStyle = new Sprite(this.images[3], 8, 10);
      this.normalStyle = new Sprite(this.images[9], 8, 10);
      this.bonusStyle = new Sprite(this.images[10], 8, 10);
      // The description panel is sized from the width of image 1, minus panelInset.
      this.itemPanelWidth = this.images[1].getWidth();
      this.panelInset = 48;
      this.selectedIndex = 0;
      this.itemNames = new String[this.entries.length];
      this.priceCodes = new String[this.entries.length];

      // Caches each entry's name and price code for the list and priceOf(). The loop leaves fields
      // holding the last entry, so the next step re-parses the selected one.
      for(int index = 0; index < this.entries.length; ++index) {
         this.fields = GameCanvas.splitText(this.entries[index].trim(), '$', 9999999);
         this.itemNames[index] = this.fields[0];
         this.priceCodes[index] = this.fields[4];
      }

      this.fields = GameCanvas.splitText(this.entries[this.selectedIndex].trim(), '$', 9999999);
      this.textPanel = new TextPanel(this.fields[2], this.itemPanelWidth - this.panelInset, GameCanvas.fontHeight * 3, 0, false);
   }

   public final void paint(Graphics graphics) {
      GameCanvas.tileImage(GameCanvas.instance.mapImage, this.screenWidth, this.screenHeight);
      GameCanvas.drawImage(GameCanvas.instance.jockImage, 5, 5, 0);
      graphics.setFont(GameCanvas.font);
      int listX;
      int listY;
      int iconX;
      int row;
      int panelX;
      int textX;
      int textY;
      switch(this.page) {
      case 0:
         // Centres a frame three quarters of the screen wide. For a width of 240 the frame is 180
         // wide and x is (240-180)>>1 = 30. The y expression reduces to twice the header image
         // height.
         GameCanvas.drawFrame(GameCanvas.instance.redBackgroundSprite, this.screenWidth - (this.screenWidth - (this.screenWidth >> 2)) >> 1, this.screenHeight - (this.screenHeight - (GameCanvas.instance.jockImage.getHeight() << 1)), this.screenWidth - (this.screenWidth >> 2), 10, 1);
         listX = this.screenWidth - this.images[5].getWidth() >> 1;
         graphics.drawImage(this.images[6], this.screenWidth - this.images[6].getWidth() >> 1, 58, 0);
         listY = 58 + this.images[6].getHeight() + 10;
         graphics.drawImage(this.images[5], listX, listY, 0);
         // Icons sit one cell width plus 3 to the right of the list background. A cell is one
         // sixth of the strip.
         iconX = listX + this.images[4].getWidth() / 6 + 3;
         listY += 37;

         // Shows entries.length-2 rows starting at scrollOffset. Each row is placed at (row -
         // scrollOffset) times the icon height plus 14, so the first visible row is always at
         // listY. With six entries that is four rows, and scrollOffset 0 to 2 reaches all six.
         for(row = this.scrollOffset; row < this.entries.length - 2 + this.scrollOffset; ++row) {
            GameCanvas.drawRegion(this.images[4], iconX, listY + row * (this.images[4].getHeight() + 14) - this.scrollOffset * (this.images[4].getHeight() + 14), row * (this.images[4].getWidth() / 6), 0, this.images[4].getWidth() / 6, this.images[4].getHeight());
            GameCanvas.drawNumber(graphics, itemCounts[row], iconX + this.images[4].getWidth() / 6 - this.alertStyle.cellWidth, listY + row * (this.images[4].getHeight() + 14) + (this.images[4].getHeight() - this.alertStyle.cellHeight) - this.scrollOffset * (this.images[4].getHeight() + 14), this.alertStyle);
         }

         // selectedIndex is a visible-row position, so the marker needs no scroll correction.
         graphics.drawImage(this.images[7], iconX + this.images[4].getWidth() / 6 + 9, listY + this.selectedIndex * (this.images[4].getHeight() + 14), 0);
         graphics.setColor(14723095);
         // Scroll thumb. Each scroll step moves it by 112/(entries.length-4) pixels, which is 56
         // for six entries. At least five entries are needed to avoid dividing by zero.
         graphics.fillRect(this.itemPanelWidth - 1, listY + 4 + this.scrollOffset * (112 / (this.entries.length - 4)), 5, 10);

         for(row = this.scrollOffset; row < this.entries.length - 2 + this.scrollOffset; ++row) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // The row whose absolute index equals the visible selection plus scrollOffset is drawn
            // with a different colour pair from the others.
            if (this.selectedIndex + this.scrollOffset == row) {
               GameMenuScreen.drawOutlinedString(graphics, this.itemNames[row], (this.screenWidth >> 1) + 7, listY + row * (this.images[4].getHeight() + 14) - this.scrollOffset * (this.images[4].getHeight() + 14), -1, 0, Graphics.HCENTER | Graphics.TOP);
            } else {
               GameMenuScreen.drawOutlinedString(graphics, this.itemNames[row], (this.screenWidth >> 1) + 7, listY + row * (this.images[4].getHeight() + 14) - this.scrollOffset * (this.images[4].getHeight() + 14), 0, 8355711, Graphics.HCENTER | Graphics.TOP);
            }
         }

         GameCanvas.instance.drawSoftKeyHint(3);
         GameCanvas.drawRegion(this.images[6], 7, this.screenHeight - this.images[6].getHeight() - 6, 0, 0, this.images[6].getWidth() >> 1, this.images[6].getHeight());
         graphics.drawImage(this.images[0], this.screenWidth - this.images[0].getWidth() >> 1, this.screenHeight - this.images[0].getHeight() - 2, 0);
         break;
      case 1:
         panelX = this.screenWidth - this.images[1].getWidth() >> 1;
         graphics.drawImage(this.images[1], panelX, 35, 0);
         GameCanvas.setColor(16777215);
         // The label reads "remaining coins", followed by the static balance.
         GameCanvas.drawString(new StringBuffer("\u5269\u4f59\u6e38\u620f\u5e01:").append(coins).toString(), this.screenWidth >> 1, 52, Graphics.HCENTER | Graphics.TOP);
         panelX += 14;

         // Lays out every entry's icon in one row, with each cell followed by 8 pixels of space.
         // The cursor below uses the same spacing to sit on selectedIndex.
         for(row = 0; row < this.entries.length; ++row) {
            GameCanvas.drawRegion(this.images[4], row * (this.images[4].getWidth() / 6 + 8) + panelX, 82, row * (this.images[4].getWidth() / 6), 0, this.images[4].getWidth() / 6, this.images[4].getHeight());
         }

         GameCanvas.instance.menuScreen.drawCursor(GameMenuScreen.frameImage, panelX + 0 - 4 + this.selectedIndex * (this.images[4].getWidth() / 6 + 8), 77, 14, 14, 0, 0, 0, 0);
         textY = 82 + this.images[4].getHeight() + 19;
         panelX += 12;
         graphics.setColor(15839246);
         this.textPanel.render(graphics, panelX + 5, textY + GameCanvas.fontHeight, 0);
         this.fontSet.drawText(graphics, this.fields[0], panelX, textY, 0);
         // Field 3 starts six font characters to the right of the name. The price code follows
         // after its length in characters, minus 8.
         textX = panelX + this.fontSet.charWidth * 6;
         this.fontSet.drawText(graphics, this.fields[3], textX + 4, textY, 0);
         textX += this.fields[3].length() * GameCanvas.charWidth - 8;
         this.fontSet.drawText(graphics, this.fields[4], textX, textY, 0);
         GameCanvas.instance.drawSoftKeyHint(3);
         // Two option rows, one to buy the item and one to buy coins. subIndex picks the
         // highlighted row.
         GameCanvas.instance.menuScreen.drawOptionRows("\u8d2d\u4e70\u9053\u5177", "\u8d2d\u4e70\u6e38\u620f\u5e01", 0, 88, this.subIndex, this.fontSet);
      }

      // Draws the message over either page. The black band is centred vertically and is as tall as
      // the lines plus 4 pixels, and each line is centred in white.
      if (this.messageShown) {
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, (this.screenHeight - this.messageLines.length * GameCanvas.fontHeight >> 1) - 2, this.screenWidth, this.messageLines.length * GameCanvas.fontHeight + 4);
         graphics.setColor(-1);

         for(row = 0; row < this.messageLines.length; ++row) {
            graphics.drawString(this.messageLines[row], this.screenWidth >> 1, (this.screenHeight - this.messageLines.length * GameCanvas.fontHeight >> 1) + row * GameCanvas.fontHeight, Graphics.HCENTER | Graphics.TOP);
         }

      }
   }

   // draws the selection marker from raw RGB data
   private static void drawSelector(int[] rgb, int x, int y, int width, int height, int offsetX, int offsetY, int transform, int anchor) {
      // Builds an image from ARGB pixels with alpha on each call, then draws it at the given
      // anchor.
      Image image = Image.createRGBImage(rgb, width, height, true);
      GameCanvas.drawImage(image, x, y, anchor);
   }

   private static void updateSelector() {
   }

   public final void handleKey(int key) {
      // While a dialog is open, every key is ignored.
      if (!Config.dialogOpen) {
         int index;
         boolean affordable;
         switch(this.page) {
         case 0:
            switch(key) {
            case -6:
               // Uses the absolute index, the visible row plus the scroll. The list shows at most
               // four rows while there are six items.
               index = this.selectedIndex + this.scrollOffset;
               switch(index) {
               case 0:
                  // Item 0 later takes timeBonusSeconds of frames off gameTimer, so it is refused
                  // while the timer holds fewer. For example, with a 100 ms frame delay that is
                  // 10*1000/100 = 100 frames.
                  if (GameCanvas.gameTimer < this.timeBonusSeconds * 1000 / GameCanvas.getFrameDelay()) {
                     this.showMessage("时间还很充足哦！");
                     return;
                  }

                  if (this.hasItem(index)) {
                     itemCounts[index]--;
                     // Starts the flash. tick() applies the timer cut once the flash ends.
                     this.timeFlashActive = true;
                     GameCanvas.clockPauseTicks = 11;
                     // Music is restarted only when the volume is above zero. Every successful use
                     // does the same.
                     if (MidiPlayer.volume > 0) {
                        MidiPlayer.musicPlaying = true;
                        GameCanvas.instance.music.play();
                     }
                     break;
                  }

                  this.showMessage("道具不足，请去购买道具。");
                  return;
               case 1:
                  if (this.hasItem(index)) {
                     itemCounts[index]--;
                     this.cloakActive = true;
                     GameCanvas.clockPauseTicks = 11;
                     if (MidiPlayer.volume > 0) {
                        MidiPlayer.musicPlaying = true;
                        GameCanvas.instance.music.play();
                     }
                     break;
                  }

                  this.showMessage("道具不足，请去购买道具。");
                  return;
               case 2:
                  if (this.hasItem(index)) {
                     itemCounts[index]--;
                     this.pointerBlinkActive = true;
                     // Score doubling and its blink run together. tick() sets scoreRate back to 1
                     // when doubleScoreTicks passes its limit.
                     this.doubleScoreActive = true;
                     scoreRate = 2;
                     GameCanvas.clockPauseTicks = 11;
                     if (MidiPlayer.volume > 0) {
                        MidiPlayer.musicPlaying = true;
                        GameCanvas.instance.music.play();
                     }
                     break;
                  }

                  this.showMessage("道具不足，请去购买道具。");
                  return;
               case 3:
                  if (this.hasItem(index)) {
                     itemCounts[index]--;
                     autoPlay = true;
                     GameCanvas.instance.autoPassStage();
                     if (MidiPlayer.volume > 0) {
                        MidiPlayer.musicPlaying = true;
                        GameCanvas.instance.music.play();
                     }
                     break;
                  }

                  this.showMessage("道具不足，请去购买道具。");
                  return;
               case 4:
                  if (this.hasItem(index)) {
                     itemCounts[index]--;
                     // A pack adds its counts to items 0 to 2, so the small pack gives one of
                     // each. The game is saved at once, and the method returns instead of breaking
                     // because nothing else follows.
                     GameCanvas.instance.showStoryDialog("获得" + this.smallPackCounts[0] + "个时间转换器|获得" + this.smallPackCounts[1] + "个隐身衣|获得" + this.smallPackCounts[2] + "个双倍积分");
                     itemCounts[0] += this.smallPackCounts[0];
                     itemCounts[1] += this.smallPackCounts[1];
                     itemCounts[2] += this.smallPackCounts[2];
                     if (MidiPlayer.volume > 0) {
                        MidiPlayer.musicPlaying = true;
                        GameCanvas.instance.music.play();
                     }

                     GameCanvas.instance.saveGame();
                     return;
                  }

                  this.showMessage("道具不足，请去购买道具。");
                  return;
               case 5:
                  if (this.hasItem(index)) {
                     itemCounts[index]--;
                     GameCanvas.instance.showStoryDialog("获得" + this.largePackCounts[0] + "个时间转换器|获得" + this.largePackCounts[1] + "个隐身衣|获得" + this.largePackCounts[2] + "个双倍得分");
                     itemCounts[0] += this.largePackCounts[0];
                     itemCounts[1] += this.largePackCounts[1];
                     itemCounts[2] += this.largePackCounts[2];
                     if (MidiPlayer.volume > 0) {
                        MidiPlayer.musicPlaying = true;
                        GameCanvas.instance.music.play();
                     }

                     GameCanvas.instance.saveGame();
                     return;
                  }

                  this.showMessage("道具不足，请去购买道具。");
                  return;
               default:
                  return;
               }
               break;
            case -5:
            case Canvas.KEY_NUM5:
               this.page = 1;
               // Turns the visible-row selection into an absolute index, because page 1 indexes
               // all entries directly. The description panel is rebuilt four lines tall with the
               // last flag set, while load() used three lines and false.
               this.selectedIndex += this.scrollOffset;
               this.subIndex = 0;
               this.fields = GameCanvas.splitText(this.entries[this.selectedIndex].trim(), '$', 9999999);
               this.textPanel = null;
               this.textPanel = new TextPanel(this.fields[2], this.itemPanelWidth - this.panelInset, GameCanvas.fontHeight << 2, 0, true);
               return;
            case -4:
            case Canvas.KEY_NUM6:
               return;
            case -3:
            case Canvas.KEY_NUM4:
               return;
            case -2:
            case Canvas.KEY_NUM8:
               ++this.selectedIndex;
               // With six entries the cursor stops on visible row 3. Pressing further scrolls the
               // list, up to an offset of 2, so the absolute index never passes 5.
               if (this.selectedIndex > this.entries.length - 3) {
                  this.selectedIndex = this.entries.length - 3;
                  ++this.scrollOffset;
               }

               if (this.scrollOffset > 2) {
                  this.scrollOffset = 2;
                  return;
               }
               break;
            case -1:
            case Canvas.KEY_NUM2:
               // At the top row, up scrolls the list back if it is scrolled. Otherwise the cursor
               // moves up.
               if (this.selectedIndex < 1) {
                  this.selectedIndex = 0;
                  if (this.scrollOffset != 0) {
                     --this.scrollOffset;
                     return;
                  }
               } else {
                  --this.selectedIndex;
               }
            }
            break;
         case 1:
            switch(key) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
               switch(this.subIndex) {
               case 0:
                  index = this.selectedIndex;
                  // Buys only if the balance covers the price, so coins never drop below zero
                  // here. With 20 coins and a price of 5, the count goes up by one and 15 coins
                  // remain.
                  if (coins - this.priceOf(index) >= 0) {
                     Actor.parseInt(this.priceCodes[index]);
                     affordable = true;
                  } else {
                     affordable = false;
                  }

                  if (affordable) {
                     ++itemCounts[this.selectedIndex];
                     coins -= this.priceOf(this.selectedIndex);
                     return;
                  }

                  this.showMessage("游戏币不足,请去购买游戏币");
                  return;
               case 1:
                  // Opens the coin-purchase popup and marks the dialog as kind 2. The handling of
                  // that dialog is outside this method. The y expression reduces to 190>>1 = 95
                  // whatever the screen height.
                  Config.dialogOpen = true;
                  Config.dialogKind = 2;
                  GameCanvas.instance.popup = new Popup(40, this.screenHeight - (this.screenHeight - 190) >> 1, this.screenWidth - 80, 140);
                  GameCanvas.instance.popup.setImage(Popup.dialogFrames[1]);
                  GameCanvas.instance.popup.setPosition(GameCanvas.instance.popup.posX, GameCanvas.instance.popup.dialogY);
                  GameCanvas.instance.popup.setText("一次获得20个游戏币，只需支付信息费2元，仅发送1条短信，2元/条（不含通信费）。购买成功后会自动保存您拥有的游戏币。");
                  return;
               default:
                  return;
               }
            case -4:
            case Canvas.KEY_NUM6:
               // Right and left wrap around all entries. Each move re-parses the new entry and
               // rebuilds its description panel.
               ++this.selectedIndex;
               if (this.selectedIndex > this.entries.length - 1) {
                  this.selectedIndex = 0;
               }

               this.fields = GameCanvas.splitText(this.entries[this.selectedIndex].trim(), '$', 9999999);
               this.textPanel = null;
               this.textPanel = new TextPanel(this.fields[2], this.itemPanelWidth - this.panelInset, GameCanvas.fontHeight << 2, 0, true);
               return;
            case -3:
            case Canvas.KEY_NUM4:
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.entries.length - 1;
               }

               this.fields = GameCanvas.splitText(this.entries[this.selectedIndex].trim(), '$', 9999999);
               this.textPanel = null;
               this.textPanel = new TextPanel(this.fields[2], this.itemPanelWidth - this.panelInset, GameCanvas.fontHeight << 2, 0, true);
               return;
            case -2:
            case Canvas.KEY_NUM8:
               // subIndex cycles between the two option rows, 0 and 1.
               ++this.subIndex;
               if (this.subIndex > 1) {
                  this.subIndex = 0;
                  return;
               }
               break;
            case -1:
            case Canvas.KEY_NUM2:
               --this.subIndex;
               if (this.subIndex < 0) {
                  this.subIndex = 1;
                  return;
               }
            }
         }

      }
   }

   public final void drawCloak(Graphics graphics, int x, int y) {
      if (this.cloakActive) {
         graphics.drawImage(this.images[8], x, y, 0);
      }

   }

   public final void drawBarFrame(Graphics graphics, int x, int y, int width, int height) {
      // Blinks by drawing only on ticks 5, 6 and 7 of each 8. The outline is always at x 27 and is
      // 6 pixels tall.
      if (this.timeFlashActive && this.timeFlashTicks % 8 > 4) {
         graphics.setColor(65520);
         graphics.drawRect(27, y, width, 6);
      }

   }

   public final void drawValueEffect(Graphics graphics, int x, int y, int numberX, int value, Sprite digits) {
      // Uses the same 8-tick blink phase as the other effects.
      if (this.pointerBlinkActive && this.pointerBlinkTicks % 8 > 4) {
         graphics.drawImage(this.images[2], 4, y, 0);
         GameCanvas.drawNumber(graphics, value, numberX + 4, y + 3, digits);
      }

   }

   public final void drawBonusEffect(Graphics graphics, int value, int x, int y, Sprite digits) {
      if (this.pointerBlinkActive && this.pointerBlinkTicks % 8 > 4) {
         // The number is shifted right by panelInset.
         GameCanvas.drawNumber(graphics, value, x + this.panelInset, y + 3, digits);
      }

   }

   /**
    * Must be called once per frame, because every duration below is counted in calls. Each effect
    * clears its own flag and counter when it ends.
    */
   public final void tick() {
      if (this.pointerBlinkActive) {
         ++this.pointerBlinkTicks;
         // The blink and the flash each last 59 ticks, since they end when the counter passes 58.
         if (this.pointerBlinkTicks > 58) {
            this.pointerBlinkTicks = 0;
            this.pointerBlinkActive = false;
         }
      }

      if (this.timeFlashActive) {
         ++this.timeFlashTicks;
         if (this.timeFlashTicks > 58) {
            this.timeFlashTicks = 0;
            this.timeFlashActive = false;
            // Takes the same number of frames off gameTimer that item 0 required.
            GameCanvas.gameTimer -= this.timeBonusSeconds * 1000 / GameCanvas.getFrameDelay();
         }
      }

      if (this.doubleScoreActive) {
         ++this.doubleScoreTicks;
         // The limit is the frame delay multiplied by the seconds, so with a 100 ms delay doubling
         // lasts 1000 ticks and the cloak lasts 3000.
         if (this.doubleScoreTicks > GameCanvas.getFrameDelay() * this.doubleScoreSeconds) {
            this.doubleScoreTicks = 0;
            this.doubleScoreActive = false;
            scoreRate = 1;
         }
      }

      if (this.cloakActive) {
         ++this.cloakTicks;
         if (this.cloakTicks > GameCanvas.getFrameDelay() * this.cloakSeconds) {
            this.cloakTicks = 0;
            this.cloakActive = false;
         }
      }

   }

   private int priceOf(int index) {
      // Price codes are parsed on each call rather than cached as numbers.
      return Actor.parseInt(this.priceCodes[index]);
   }

   private static boolean hasItem(int index) {
      // A count of zero or less means the item cannot be used.
      if (itemCounts[index] > 0) {
         return true;
      } else {
         return false;
      }
   }

   private void showMessage(String text) {
      // Splits the text on '|' and wraps it to the screen width. Once set, the overlay is drawn on
      // every paint().
      this.messageLines = GameCanvas.splitText(text, '|', this.screenWidth);
      this.messageShown = true;
   }

   public final void stop() {
      // Only page 1 has a text panel that needs resetting.
      switch(this.page) {
      case 0:
         return;
      case 1:
         updateSelector();
         if (this.textPanel != null) {
            this.textPanel.reset();
         }
      default:
      }
   }
}
