package net.alromex.sgf;

import lombok.Getter;
import lombok.Setter;

/**
 *
 * Undo a change to the current node in a game.
  */
public class UndoRecord {
	/**
	 * Returned by undoIt only when type is none of the three operation constants.
	 */
	@Getter @Setter
	private Location undoLocation;

	static final int OPERATION_ADD_NODE=1;
	static final int OPERATION_DELETE_NODE=2;
	static final int OPERATION_CHANGE_PROPERTY=3;

	private Game game;

	private Location redoLocation;

	@Getter
	private int type;

	@Getter
	private Location[] target;

	//Single location if type==ADD/DELETE
	private Location parent;
	/**
	 * Child indices under parent, one per entry of target. Set only for add and delete.
	 */
	private int[] targetPos;

	//New location: node which is parent of all target locations in ADD
	//			Node which is the child of parent location in DELETE
	private Location newLocation;

	//location with saved values
	private Node.NodeDataCopy[] undoData;
	/**
	 * redoData is captured once, on the first undo. Repeated undo/redo cycles therefore keep the
	 * state from before the first rollback.
	 */
	private boolean redoOk=false;
	private Node.NodeDataCopy[] redoData;

	/**
	 * All target locations must be in parent after DELETE perform.
	 */
	public UndoRecord(Game thisGame,int thisType,Location thisTarget,Location newLoc) 
	{
		this.game=thisGame;
		this.type=thisType;
		this.target=new Location[] { thisTarget };
		// The snapshot is taken now, so the record must be built before the change is applied.
		this.undoData=valueCopy(target);

		if (this.type!=OPERATION_CHANGE_PROPERTY)
		{
			// Parent and index are read now, so the target must still be attached to its parent.
			this.parent=thisTarget.getParent();
			this.targetPos=new int[] {parent.getIndex(thisTarget)};
			this.newLocation=newLoc;	
		}
	}

	/**
	 * Single location version which allows specifying child position.
	 */	
	public UndoRecord(Game thisGame,int thisType,Location thisTarget,Location newLoc,int pos) 
	{
		this.game=thisGame;
		this.type=thisType;
		this.target=new Location[] { thisTarget };
		this.undoData=valueCopy(target);

		if (this.type!=OPERATION_CHANGE_PROPERTY)
		{
			this.parent=thisTarget.getParent();
			this.targetPos=new int[] {pos};
			this.newLocation=newLoc;	
		}
	}

	/**
	 * pos runs parallel to thisTarget. Both arrays are kept as given.
	 */
	public UndoRecord(Game thisGame,int thisType,Location thisParent,Location[] thisTarget,Location newLoc,int[] pos) 
	{
		this.game=thisGame;
		this.type=thisType;
		this.target=thisTarget;
		this.undoData=valueCopy(target);

		if (this.type!=OPERATION_CHANGE_PROPERTY)
		{
			this.parent=thisParent;
			this.targetPos=pos;
			this.newLocation=newLoc;	
		}
	}

	/**
	 * Save the relevant node data.
	 */
	private Node.NodeDataCopy[] valueCopy(Location[] l) {
		Node.NodeDataCopy[] res=new Node.NodeDataCopy[l.length];
		for (int ck=0;ck<l.length;ck++)
		{
			Location loc=l[ck];
			// Locations that are not a Node leave a null entry.
			if (loc instanceof Node)
			{
				Node n=(Node)loc;
				res[ck]=n.getDataClone();
			}
		}
		return res;
	}

	/**
	 * Roll back the change.
	 */
	public Location undoIt(Game g,Location loc) {
		// Verify this is the correct undo.
		assert this.game==g;
		if (!redoOk)
		{
			redoData=valueCopy(target);
			redoOk=true;
		}
		redoLocation=loc;
		switch (type)
		{
		case OPERATION_ADD_NODE:
			game.performDeleteLocation(parent,target,targetPos,newLocation);
			// Added location returned to select.
			return newLocation;
		case OPERATION_DELETE_NODE:
			game.performAddLocation(parent, target, targetPos);
			// Saved values are restored after the nodes are put back into the tree.
			game.performRestoreValue(target, undoData);
			// Deleted location(s) returned to select.
			return target[0];
		case OPERATION_CHANGE_PROPERTY:
			game.performRestoreValue(target, undoData);
			return null;
		}

		// Reached only for a type other than the three operation constants.
		return (undoLocation!=null) ? undoLocation : target[0];

	}

	/**
	 * Redo a previous change.
	 */	
	public Location redoIt(Game g) {
		// Verify this is the correct redo.
		assert this.game==g;
		switch (type)
		{
		case OPERATION_ADD_NODE: 
			game.performAddLocation(parent, target, targetPos);
			game.performRestoreValue(target, redoData);
			// The parent location returned to select.
			if (target.length==0)
				return parent;
			return target[0];
		case OPERATION_DELETE_NODE:
			game.performDeleteLocation(parent,target,targetPos,newLocation);
			// Added location returned to select.
			return newLocation;
		case OPERATION_CHANGE_PROPERTY:
			game.performRestoreValue(target, redoData);
			return null;
		}		
		return redoLocation;

	}

}
