/*
 * Converts a node's move and its move annotation between SGF properties and a ValueMove, and
 * exposes the move as a board object that editors can list or delete. parseSGF2Node builds the
 * value from B or W and from BM, TE, DO or IT. parseNode2SGF writes the same properties back from
 * the stored color and annotation code. One shared instance, returned by getFamilyMove, holds the
 * property table.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardObjectSource;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.BoardValue;
import net.alromex.sgf.parser.type.IntValue;

public class FamilyMove extends FamilyDef implements BoardObjectSource{

	private final static FamilyMove move=new FamilyMove();

	@Override
	public Class<ValueMove> getDataClass(){
		return ValueMove.class;
	}


	/**
	 * The tree shows a move node by its BoardMove, which may be null.
	 */
	@Override
	public Object getTreeMessage(FamilyValue val) {
		ValueMove value=(ValueMove) val;
		return value.getMove();
	}
	
	protected FamilyMove(){
		addProp(new PropDef("B", this, 0, 1, 48
				));
		addProp(new PropDef("W", this, 0, 1, 48
				));
		addProp(new PropDef("KO", this, 0, 1, TYPE_SIMPLETEXT
				));
		addProp(new PropDef("BM", this, 1, 1, TYPE_NUMBER));		
		addProp(new PropDef("DO", this, 0, 0, 0));
		addProp(new PropDef("IT", this, 0, 0, 0));
		addProp(new PropDef("TE", this, 1, 1, TYPE_NUMBER));
	}

	public static FamilyMove getFamilyMove(){
		return move;
	}

	@Override
	public int getGroup() {
		return 4;
	}

	@Override
	public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
		ValueMove valueMove = (ValueMove) node.getFamilyValue(this);
		BoardMove boardMove=valueMove.getMove();
		if(boardMove!=null){
			int color = boardMove.getColor();
			// color 0: no move, 1: black, otherwise white
			if(color != 0){
				BoardValue mpos= new BoardValue(boardMove.getPosition());
				PropertyValue val=PropertyValue.getPropertyValue(mpos);
				if(color == 1)
					data.addProperty(getProperty("B"), val);
				else
					data.addProperty(getProperty("W"), val);
				
			}
		}
		
		int annotation = valueMove.getAnnotation();
		// 1/2: bad move, 3/4: tesuji (plain/emphasized), 5: doubtful, 6: interesting
		switch(annotation){
			case ValueMove.ANNOTATION_BAD:
				// BM and TE carry 1 for the plain code and 2 for the emphasized one. Annotation
				// codes not listed below write no annotation property.
				data.addProperty(getProperty("BM"), new IntValue(1));
				break;
			case ValueMove.ANNOTATION_BAD_VERY:
				data.addProperty(getProperty("BM"), new IntValue(2));
				break;
			case ValueMove.ANNOTATION_GOOD:
				data.addProperty(getProperty("TE"), new IntValue(1));
				break;
			case ValueMove.ANNOTATION_GOOD_VERY:
				data.addProperty(getProperty("TE"), new IntValue(2));
				break;
			case ValueMove.ANNOTATION_DOUBTFUL:
				// The cast selects the ElementaryValue overload of addProperty, so DO is written
				// with no value; IT below works the same way.
				data.addProperty(getProperty("DO"), (ElementaryValue) null);
				break;
			case ValueMove.ANNOTATION_INTERESTING:
				data.addProperty(getProperty("IT"),(ElementaryValue) null);
				break;
		}
		
	}

	@Override
	public FamilyValue parseSGF2Node(Game game, Node node, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {

		ValueMove valueMove=new ValueMove();

		// If one node has both B and W, or several annotation ids, the entry met later in the
		// HashMap's iteration order overwrites the earlier one.
		for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> entry : props.entrySet()) {
			GenericProperty property = entry.getKey(); 
			ArrayList<PropertyValue> values=entry.getValue();
			String id = property.getSGFId();
			// Every property is read from its first value only, so each entry must hold at least
			// one value.
			PropertyValue first = values.get(0);
			switch (id) {
				case "B":
				case "W":
					BoardMove boardMove= new BoardMove();
					if(id.equals("B")){
						// B gives color 1 and W color 2, which are the codes parseNode2SGF writes
						// back as B and W.
						boardMove.setColor(1);
						
					}else{
						boardMove.setColor(2);
					}
					ElementaryValue val=first.getValue1();
					// A missing value, or a point outside this game's board, is stored as the pass
					// position rather than rejected.
					if(val != null && val.isBoard(game)){
						int x=val.getLocationX();
						int y=val.getLocationY();
						boardMove.setPosition(BoardPosition.getPosition(x, y));
					}else{
						boardMove.setPosition(BoardPosition.getPassPosition());
					}
					valueMove.setMove(boardMove);		
					break;
				case "BM":
				case "TE":
					ElementaryValue emphasis = first.getValue1();
					// A number above 1 counts as emphasis. BM[2] gives ANNOTATION_BAD_VERY, while
					// BM[1] or BM with no value gives ANNOTATION_BAD.
					boolean emphasized = emphasis != null && emphasis.getInt() > 1;

					if(id.equals("BM")){
						if(emphasized)
							valueMove.setAnnotation(ValueMove.ANNOTATION_BAD_VERY);
						else
							valueMove.setAnnotation(ValueMove.ANNOTATION_BAD);
					}
					if(id.equals("TE")){
						if(emphasized)
							valueMove.setAnnotation(ValueMove.ANNOTATION_GOOD_VERY);
						else
							valueMove.setAnnotation(ValueMove.ANNOTATION_GOOD);
					}
					break;
				case "DO":
				case "IT":
					if(id.equals("DO"))
						valueMove.setAnnotation(ValueMove.ANNOTATION_DOUBTFUL);
					if(id.equals("IT"))
						valueMove.setAnnotation(ValueMove.ANNOTATION_INTERESTING);
					break;
			}
		}

		return valueMove;
	}

	/**
	 * Clears the whole family value, annotation included, only when target contains the node's
	 * move, and then returns the removed value. Otherwise nothing changes and null is returned.
	 */
	@Override
	public FamilyValue deleteBoardObject(GameEditor editor, Node node, Collection<? extends BoardObject> target) {
		ValueMove objectMove = (ValueMove) node.getFamilyValue(this);
		if(objectMove == null){
			return null;
		}
		BoardMove boardMove = objectMove.getMove();
		if(boardMove != null && target.contains(boardMove)){
			editor.editProperty(node, this, null);
			return objectMove;
		}
		return null;
	}

	/**
	 * Moves are not added through this path: no edit is made and null is returned.
	 */
	@Override
	public FamilyValue addBoardObject(GameEditor editor, Node node, Collection<? extends BoardObject> target) {
		return null;
	}

	/**
	 * The stored move goes into target whenever one exists, pass positions included; nothing goes
	 * into invisible.
	 */
	@Override
	public void getBoardObjects(Game game, Node node, Collection<BoardObject> target, Collection<BoardObject> invisible) {
		ValueMove objectMove=(ValueMove) node.getFamilyValue(this);
		if(objectMove==null) 
			return;
		BoardMove boardMove=objectMove.getMove();
		if(boardMove==null) 
			return;		
		if(target!=null)
			target.add(boardMove);
	}


}
