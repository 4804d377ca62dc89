package com.dorritro.core;

/**
 * Marker of a core: CoreManager creates and registers each core under its interface.
 */
public interface IBaseCore {
}
