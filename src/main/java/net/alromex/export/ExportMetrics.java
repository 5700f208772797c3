package net.alromex.export;

/**
 * Marks the metrics a diagram is laid out with for an export.
 */
public interface ExportMetrics {
}
