/*
 * Declares a final class with no members in this package.
 */
package com.fensalix.bfolders.data.virtualfolder;

final public class VirtualFolderFactory
{
}
