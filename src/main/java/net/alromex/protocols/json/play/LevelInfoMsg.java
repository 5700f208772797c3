/*
 * Holds one level's collection, level number, icon and score. Lombok generates the builder and the
 * all-arguments constructor, while the accessors are written by hand so that readable names such
 * as getIcon and getScore read and write the short fields.
 */
package net.alromex.protocols.json.play;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

import net.alromex.util.NoObfuscation;

/**
 * Builder methods take the field names, so they are coll, lvl, i and s, not the accessor names.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LevelInfoMsg implements NoObfuscation
{
	private String coll;
	private int lvl;
	// Short field names are the serialized message keys
	private String i;
	private String s;

	public String getColl()
	{
		return coll;
	}

	public void setColl(final String pColl)
	{
		coll = pColl;
	}

	public int getLevel()
	{
		return lvl;
	}

	public void setLevel(final int pLevel)
	{
		lvl = pLevel;
	}

	public String getIcon()
	{
		return i;
	}

	public void setIcon(final String pIcon)
	{
		i = pIcon;
	}

	public String getScore()
	{
		return s;
	}

	public void setScore(final String pScore)
	{
		s = pScore;
	}

	@Override
	public String toString()
	{
		// Prints the readable names, so the icon is labelled icon even though it is stored in i.
		return "LevelInfo[coll=" + coll + ",level=" + lvl + ",icon=" + i +
			",score=" + s + "]";
	}
}
