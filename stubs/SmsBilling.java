/**
 * Stand-in for the operator's SMS billing service, which cannot be had here. It sends no
 * message and always answers unpaid, so nothing is ever bought through it.
 */
public final class SmsBilling {
   private SmsBilling() {
   }

   // Asks for the purchase of kind 1 (activate all levels) or 2 (20 coins); always unpaid.
   public static boolean purchase(int kind) {
      return false;
   }
}
