/*
 * The item types of an IPC message buffer, which its writers put in the high byte of an item's
 * header word.
 */
package com.galletro.ipccom;

/**
 * Marker of the classes that write IPC buffer items.
 */
public interface IPCBufferItemType
{
}
