/*
 * Annotation type with no elements, so it carries no values.
 */
package runtime.support;

public abstract @interface MarkerAnnotation {
}
