package net.alromex.protocols.json;

import net.alromex.util.NoObfuscation;

/**
 * Error part of a response (see {@code HactarResponse}).
 */
public class ErrorMsg implements NoObfuscation {
}
