/*
 * Response carrying a stored-subscription acknowledgement and a reset-sync flag on top of the
 * shared response base.
 */
package net.alromex.protocols.json.play;

import net.alromex.protocols.json.session.HactarResponse;

public class SubsStoredResponse extends HactarResponse
{
	private SubsOkMsg googlesubs;
	private boolean resetSync;

	public SubsOkMsg getGooglesubs()
	{
		return googlesubs;
	}

	public void setGooglesubs(SubsOkMsg pGooglesubs)
	{
		googlesubs = pGooglesubs;
	}

	public boolean isResetSync()
	{
		return resetSync;
	}

	public void setResetSync(final boolean resetSync)
	{
		this.resetSync = resetSync;
	}

	@Override
	public String toString()
	{
		// A null acknowledgement prints as empty text, and the base fields follow it with no
		// separator.
		return "SubsStored[reset=" + resetSync + "," + ( (googlesubs != null) ? googlesubs : "" ) + super.toString() + "]";
	}
}
