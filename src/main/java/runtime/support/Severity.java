/*
 * Three constants in declared order, with ordinals 0 to 2.
 */
package runtime.support;

public enum Severity {
   WARNING,
   ERROR,
   HIDDEN;
}
