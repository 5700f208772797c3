package net.alromex.protocols.json.session;

import net.alromex.util.NoObfuscation;

/**
 * User info carried by the new-user and update-user responses.
 */
public class UserInfoMsg implements NoObfuscation {
}
