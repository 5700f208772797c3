package net.alromex.protocols.json.session;

import net.alromex.util.NoObfuscation;

/**
 * Login part of the handshake response.
 */
public class LoginMsg implements NoObfuscation {
}
