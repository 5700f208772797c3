/*
 * Response that carries a list of game subscription entries on top of the shared response base,
 * and prints that list ahead of the base fields.
 */
package net.alromex.protocols.json.play;

import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;

public class CatalogResponse extends HactarResponse
{
	private List<GameSubsInfoMsg> gamecatalog;

	public List<GameSubsInfoMsg> getGameCatalog()
	{
		return gamecatalog;
	}

	public void setGameCatalog(List<GameSubsInfoMsg> subs)
	{
		gamecatalog = subs;
	}

	@Override
	public String toString()
	{
		// A null catalog prints as empty brackets instead of the word null.
		return "Catalog[gamecatalog=[" +
			( (gamecatalog != null) ? gamecatalog : "" ) +
			"]," + super.toString() + "]";
	}

}
