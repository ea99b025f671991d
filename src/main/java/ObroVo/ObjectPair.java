package ObroVo;

/**
 * Two values and a number that tells what state (or kind) the pair is in.
 */
public class ObjectPair {
   public final Object first;
   public final Object second;
   private int state;

   public ObjectPair(Object first, Object second) {
      this(first, second, 0);
   }

   public ObjectPair(Object first, Object second, int state) {
      this.first = first;
      this.second = second;
      this.state = state;
   }

   public int getState() {
      return state;
   }

   public void setState(int state) {
      this.state = state;
   }
}
