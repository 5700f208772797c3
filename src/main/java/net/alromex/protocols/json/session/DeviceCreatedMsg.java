package net.alromex.protocols.json.session;

import net.alromex.util.NoObfuscation;

/**
 * Newly created device carried by {@link DeviceCreatedResponse}.
 */
public class DeviceCreatedMsg implements NoObfuscation {
}
