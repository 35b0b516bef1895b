/*
 * Item identified by a path string, with a child-of test against another Entry.
 */
package com.fensalix.xwork;

public interface Entry
{
	public String getPath();
	public boolean isChildOf(Entry entry);
}
