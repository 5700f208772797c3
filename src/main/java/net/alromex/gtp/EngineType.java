package net.alromex.gtp;

/**
 * How an engine is reached: a GTP process on stdin/stdout, GTP over a TCP socket, or an
 * EngineInterface class loaded in this process.
 */
public enum EngineType {
    GTP_PROCESS,
    GTP_SOCKET,
    IN_PROCESS
}
