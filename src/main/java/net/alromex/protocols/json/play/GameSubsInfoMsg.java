package net.alromex.protocols.json.play;

import net.alromex.util.NoObfuscation;

/**
 * One game subscription of the {@link CatalogResponse}.
 */
public class GameSubsInfoMsg implements NoObfuscation
{
}
