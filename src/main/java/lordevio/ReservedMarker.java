/*
 * Declares an empty final class with no fields or methods.
 */
package lordevio;

public final class ReservedMarker{}
