/*
 * Each call builds a new kotlin.Pair holding both arguments in order.
 */
package runtime.support;

import kotlin.Pair;

public abstract class PairFactory {
  public static final Pair pairOf(Object first, Object second) {
    return new Pair(first, second);
  }
}
