package com.daltelin.core.metadata;

/**
 * Provides information about a database trigger
 *  
 * 
 *
 */
public interface ITriggerInfo extends IMemberInfo
{
	
}
