/*
 * Converts a board move into a short-key message and back. The position is stored as an SGF string
 * or the literal "pass", the color as a single letter, and the move number only when it is
 * positive.
 */
package net.alromex.protocols.json.play;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;
import net.alromex.util.NoObfuscation;

public class PlayMoveMsg implements NoObfuscation
{
	// Short field names are the serialized message keys
	private int n;
	private String p;
	private String c;

	public PlayMoveMsg()
	{
	}

	public PlayMoveMsg(BoardMove move)
	{
		setPos(move.getPosition());
		setColor(move.getColor());
		// A cached number of 0 or less leaves n at its default 0.
		if (move.getCachedNumber() > 0)
		{
			setNro(move.getCachedNumber());
		}
	}

	public int getNro()
	{
		return n;
	}

	public void setNro(int pNro)
	{
		n = pNro;
	}

	public BoardPosition getPos()
	{
		if (p == null)
		{
			return null;
		}
		// The literal "pass" written by setPos maps back to the pass position, and any other
		// string is parsed as SGF coordinates.
		if (p.equals("pass"))
		{
			return BoardPosition.getPassPosition();
		}
		else
		{
			return BoardPosition.getSGFPositionNew(p);
		}
	}

	public void setPos(BoardPosition pos)
	{
		// Any position that is not on the board is written as "pass".
		if (pos.isBoard())
		{
			p = pos.toSGFPos();
		}
		else
		{
			p = "pass";
		}
	}

	// Colors: 1 = black, 2 = white, 0 = none
	public int getColor()
	{
		// Matching ignores case because setColor writes lowercase letters; for example "b" reads
		// back as 1.
		if (c != null)
		{
			if (c.equalsIgnoreCase("B"))
			{
				return 1;
			}
			else if (c.equalsIgnoreCase("W"))
			{
				return 2;
			}
		}

		return 0;
	}

	public void setColor(int color)
	{
		switch (color)
		{
		case 1:
			c = "b";
			break;
		case 2:
			c = "w";
			break;
		// Any other color stores an empty string, which getColor reads back as 0.
		default:
			c = "";
			break;
		}
	}
}
