package ObroVo;

/**
 * Builds an ObjectPair from two values, then sets its state to 0.
 */
public class ValuePair extends ObjectPair {
   public ValuePair(Object first, Object second) {
      super(first, second);
      this.setState(0);
   }
}
