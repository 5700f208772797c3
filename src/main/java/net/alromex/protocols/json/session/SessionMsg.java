package net.alromex.protocols.json.session;

import net.alromex.util.NoObfuscation;

/**
 * Session part of the hello and handshake responses.
 */
public class SessionMsg implements NoObfuscation {
}
