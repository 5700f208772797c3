package net.alromex.protocols.json.tsumego;

import net.alromex.util.NoObfuscation;

/**
 * One tsumego collection of the catalogue and download responses.
 */
public class TsumegoCollectionInfo implements NoObfuscation {
}
