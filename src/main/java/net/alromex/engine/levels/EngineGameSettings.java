package net.alromex.engine.levels;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

import net.alromex.util.NoObfuscation;

/**
 * Engine parameters of a game against the engine, kept as JSON in the game info (GWREPA): the
 * session settings handed to the engine when the game starts.
 */
@Data
public class EngineGameSettings implements NoObfuscation {
    private Map<String, String> settings = new LinkedHashMap<>();
}
