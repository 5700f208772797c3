package net.alromex.protocols.json;

/**
 * Marker for the request frames sent as one JSON object, such as {@code KatagoRequest} and
 * {@code PurchaseReferencesFrame}.
 */
public interface jsonFrame {
}
