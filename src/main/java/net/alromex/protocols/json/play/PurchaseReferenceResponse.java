/*
 * Response listing product ids and purchase tokens as missing. Lombok generates its accessors, and
 * its equality also compares the base-class fields.
 */
package net.alromex.protocols.json.play;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import net.alromex.protocols.json.session.HactarResponse;

@Data
@EqualsAndHashCode(callSuper = true)
public class PurchaseReferenceResponse extends HactarResponse
{
	private List<String> missingProducts;
	private List<String> missingTokens;
}
