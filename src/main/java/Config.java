// Flags shared by the canvas, the shop and the purchase prompt.
public final class Config {
   // set only by a paid purchase, which the billing stand-in never answers
   public static boolean paid = false;
   // while set, every key goes to the prompt (GameCanvas.popup)
   public static boolean dialogOpen = false;
   // what the open prompt sells: 1 activate all levels, 2 twenty coins
   public static int dialogKind = 0;
   // saved with the game; while set, hideNotify leaves the music running
   public static boolean soundOn = false;
}
