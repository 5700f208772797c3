package net.alromex.protocols.json.play;

import net.alromex.util.NoObfuscation;

/**
 * Limits of the game parameters a collection accepts ({@link CollectionInfoMsg}).
 */
public class ParameterLimits implements NoObfuscation
{
}
