package com.synelia.cabs;

/**
 * Injected by the fare list next to the icon and name providers; nothing is asked of it yet.
 */
public class CarTypeNamesForJsonTypeProvider
{
}
