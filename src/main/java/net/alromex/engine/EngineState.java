package net.alromex.engine;

import java.util.LinkedHashMap;

/**
 * Engine state as key/value pairs; insertion order keeps its state string stable.
 */
public class EngineState extends LinkedHashMap<String, String> {
}
