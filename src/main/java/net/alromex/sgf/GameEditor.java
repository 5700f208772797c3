/*
 * Abstract editing session over a Game. Creating an editor at once starts a new edit or continues
 * the last one, and close() commits, so a try-with-resources block brackets one edit. Subclasses
 * implement the edit* primitives. The concrete methods here only translate common requests into
 * those primitives: adding a node after or before another, wrapping a move in a new node, deleting
 * a location as a one-element range of its parent, pasting SGF just after a node, reordering
 * continuations, and visiting every node in reading order.
 */
package net.alromex.sgf;

import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.BoardTransform;

public abstract class GameEditor implements AutoCloseable {

   protected int state = 0;

   public abstract Game getGame();

   public abstract void startEdit();

   public abstract void continueLastEdit();

   public abstract void verifyEditingOngoing();

   public abstract void commit();

   /**
    * The constructor calls the abstract startEdit, so a subclass override runs before the
    * subclass's own field initialisers and constructor body; it must not rely on them.
    */
   protected GameEditor() {
      startEdit();
   }

   /**
    * true resumes the previous edit through continueLastEdit; false starts a new one.
    */
   protected GameEditor( boolean continueLast ) {
      if( continueLast )
         continueLastEdit();
      else
         startEdit();
   }

   public void close() {
      // Commits even when an exception leaves a try-with-resources block, so partial changes are
      // committed too.
      commit();
   }

   public abstract void editPropertyEditStart( Node n );

   public abstract void editProperty( Node node, GenericPropertyFamily fam,
         FamilyValue value );

   public abstract void editProperty( Node node, FamilyValue value );

   public abstract Location editPropertyChange( Node node, FamilyValue value );

   public abstract ValueMove editCreateMove( Node node );

   public abstract ValueComment editCreateComment( Node node );

   public abstract ValueInfo editCreateInfo( Node node );

   public abstract ValueFigure editCreateFigure( Node node );

   public abstract ValueSetup editCreateSetup( Node node );

   public abstract ValueMark editCreateMark( Node node );

   public abstract ValueTerritory editCreateTerritory( Node node );

   public abstract Location editClearContent( Node node );

   public abstract Location editDeleteProperty( Node node,
         GenericPropertyFamily fam );

   public abstract Location editModifyProperty( Node node, FamilyValue value );

   public abstract Location editAddBoardObject( Node node,
         Collection<? extends BoardObject> value, boolean addSetupNode );

   public Location editAddBoardObject( Node node,
         Collection<? extends BoardObject> value ) {
      // Defaults addSetupNode to true.
      return editAddBoardObject( node, value, true );
   }

   public abstract Map<Node, Location> editDeleteBoardObject(
         Collection<? extends BoardObject> value );

   public abstract void editMoveBoardObject(
         Collection<? extends BoardObject> value, BoardTransform trans );

   public abstract void editMoveGame( BoardTransform trans );

   public abstract Node editAddVariation( Node mainLine, Location targetNode,
         boolean postNode );

   public abstract Node editAddNode( Node refNode, Node newNode,
         boolean afterNode );

   public abstract Location editDeleteNode( Node rem );

   public Node editAddNode( Node n, Node newNode ) {
      // afterNode true places newNode after n.
      return editAddNode( n, newNode, true );
   }

   public Node editAddNodeBefore( Node n, Node newNode ) {
      // afterNode false places newNode before n.
      return editAddNode( n, newNode, false );
   }

   public Node editAddMove( Node node, ValueMove move ) {
      // The move is wrapped in a fresh node, which is then inserted after node.
      Node newNode = new Node( move );
      return editAddNode( node, newNode );
   }

   public abstract Location[] editMoveTree( Location srcVar, int from, int to,
         Location destVar, int destIdx, boolean setFirstToCursor );

   public abstract Location[] editMainVariation( Node n, int from, int to );

   public abstract Location[] editMoveToGame( Node node );

   public abstract Location editDeleteTree( Location varContainer, int from,
         int to );

   public abstract Location editPasteSGF( Variation variation, int idx,
         Reader sgf, boolean adjustCursor );

   /** Create linear variation to add several nodes. */
   public abstract Node editAddVariationSeq( Node node,
         List<? extends BoardSetup> movesAfterMainLine,
         List<Node> sgfMainLine, Predicate<Node> matcher,
         boolean allowNoBranchTailExpand );

   /** Create linear variation to add several nodes. Alias to 
    * {@link
    * #editAddVariationSeq(Node, List, List, Predicate, boolean)}
    * with matcher set to null. */
   public Node editAddVariationSeq( Node n,
         List<? extends BoardSetup> movesAfterMainLine,
         List<Node> sgfMainLine, boolean allowNoBranchTailExpand ) {
      // Delegates with a null matcher.
      return editAddVariationSeq( n, movesAfterMainLine, sgfMainLine, null,
            allowNoBranchTailExpand );
   }

   public abstract void editGenerateNodeId( Node node );

   public Location editDeleteLocation( Location loc ) {
      // Compared by identity against both the root node and the root; in either case nothing is
      // edited and null is returned.
      if( loc == getGame().getRootNode() || loc == getGame().getRoot() )
         return null; // deleting game root not allowed
      Location parent = loc.getParent();
      int inx = parent.getIndex( loc );
      // Deletes the half-open range [inx, inx+1), so only loc goes; for loc at index 2 the range
      // is 2 to 3.
      return editDeleteTree( parent, inx, inx + 1 );
   }

   public Location editPasteSGF( Node afterNode, Reader sgf ) {
      Variation parent = afterNode.getParentVariation();
      // Inserts just after afterNode: a node at index 4 gives insertPos 5, and the cursor is
      // adjusted.
      int insertPos = parent.getIndex( afterNode ) + 1;
      return editPasteSGF( parent, insertPos, sgf, true );
   }

   /** Re-order continuation(s) of given node. */
   public Location[] editReorderContinuation( Node parentNode, int from,
         int to ) {
      Location[] newLoc;
      // Index 0 stands for the main continuation and goes through editMainVariation, while other
      // indices are shifted down by one. from=2, to=0 gives editMainVariation(parentNode, 0, 1);
      // from=3, to=1 moves the range [2,3) to position 0 and moves the cursor.
      if( to == 0 || from == 0 ) {
         if( to == 0 )
            newLoc = editMainVariation( parentNode, 0, from - 1 );
         else
            newLoc = editMainVariation( parentNode, to - 1, 0 );
      } else {
         newLoc = editMoveTree( parentNode, from - 1, from, parentNode, to - 1,
               true );
      }
      return newLoc;
   }

   public interface NodeEditor {
      void changeNode( GameEditor edit, Node n );
   }

   public void editAllNodes( NodeEditor nodeEditor ) {
      Game g = getGame();
      Iterator<Location> iter = g.getReadingOrderIterator();
      while( iter.hasNext() ) {
         Location loc = iter.next();
         // The iterator yields every Location in reading order, and only Node instances reach the
         // callback.
         if( !(loc instanceof Node) )
            continue;
         Node n = (Node) loc;

         // The callback receives this editor, so its changes belong to the same edit session.
         nodeEditor.changeNode( this, n );
      }
   }
}
