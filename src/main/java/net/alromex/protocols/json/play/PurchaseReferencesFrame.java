/*
 * Frame carrying purchases both as a product-to-token map and as separate lists of product ids and
 * tokens, with Lombok-generated accessors.
 */
package net.alromex.protocols.json.play;

import java.util.List;
import java.util.Map;

import lombok.Data;

import net.alromex.protocols.json.jsonFrame;

@Data
public class PurchaseReferencesFrame implements jsonFrame
{
	private Map<String, String> productToToken;
	private List<String> productIds;
	private List<String> purchaseTokens;
}
