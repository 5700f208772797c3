package net.alromex.protocols.json.tsumego;

import net.alromex.util.NoObfuscation;

/**
 * One tsumego of {@link TsumegoDownloadResponse}.
 */
public class TsumegoInfo implements NoObfuscation {
}
