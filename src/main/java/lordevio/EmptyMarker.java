/*
 * Declares a final class with no fields, constructors or methods.
 */
package lordevio;

public final class EmptyMarker {
}
