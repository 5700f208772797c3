/*
 * Wraps a single numeric subscription id and prints it in toString.
 */
package net.alromex.protocols.json.play;

import net.alromex.util.NoObfuscation;

public class SubsOkMsg implements NoObfuscation
{
	private long id;

	public long getId()
	{
		return id;
	}

	public void setId(long pId)
	{
		id = pId;
	}

	@Override
	public String toString()
	{
		return "SubsOk[id=" + id + "]";
	}
}
