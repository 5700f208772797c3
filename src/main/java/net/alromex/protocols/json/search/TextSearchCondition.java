package net.alromex.protocols.json.search;

import net.alromex.util.NoObfuscation;

/**
 * Text conditions of a {@link SearchStartRequest}.
 */
public class TextSearchCondition implements NoObfuscation {
}
