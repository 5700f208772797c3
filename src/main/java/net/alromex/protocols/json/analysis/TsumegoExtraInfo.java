package net.alromex.protocols.json.analysis;

import net.alromex.util.NoObfuscation;

/**
 * Additional tsumego data of a {@link KatagoRequest}; left out of the request when null.
 */
public class TsumegoExtraInfo implements NoObfuscation {
}
