/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.fensalix.db;

public final class Placeholder
{
}
