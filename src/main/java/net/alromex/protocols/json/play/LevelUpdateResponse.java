/*
 * Response holding a count of levels, stored in levelsOk, together with lists of level and
 * collection messages, all on top of the shared response base.
 */
package net.alromex.protocols.json.play;

import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;

public class LevelUpdateResponse extends HactarResponse
{
	private int levelsOk;
	private List<LevelInfoMsg> level;
	private List<CollectionInfoMsg> collection;

	public int getLevelsOk()
	{
		return levelsOk;
	}

	public void setLevelsOk(int pLevelsOk)
	{
		levelsOk = pLevelsOk;
	}

	public List<LevelInfoMsg> getLevel()
	{
		return level;
	}

	public void setLevel(List<LevelInfoMsg> lvl)
	{
		level = lvl;
	}

	public List<CollectionInfoMsg> getCollection()
	{
		return collection;
	}

	public void setCollection(List<CollectionInfoMsg> pCollection)
	{
		collection = pCollection;
	}

	@Override
	public String toString()
	{
		// Null lists print as empty text, and the base-class text follows the collection list
		// directly.
		return "LevelUpdate[levelsOk" + levelsOk + ",level=" + ( (level != null) ? level : "" ) + ",collection=" +
			( (collection != null) ? collection : "" ) + super.toString() + "]";
	}
}
