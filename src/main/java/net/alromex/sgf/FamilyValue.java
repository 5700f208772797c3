/*
 * Base class for a property value attached to a game node: each subclass names its family and
 * applies or clears itself on a diagram, while this class holds the owning node and a bitmask of
 * warnings. Reading the warnings first asks the owning node to check its cache. Protected helpers
 * merge board-object arrays by board position, give arrays to a new owner, and copy arrays and
 * maps so that cloned values share no mutable containers.
 */
package net.alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.board.BoardBase;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.TextSorter;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;

public abstract class FamilyValue implements Serializable, Cloneable {

   /**
    * The WARN_* values are single-bit flags that combine into one mask; WARN_NONE means no bit is
    * set.
    */
   public static final int WARN_NONE = 0;

   // set alternation error warning type
   public static final int WARN_ALTERNATION = 0x01;

   // set invalid move position warning type
   public static final int WARN_MOVEPOS = 0x02;

   // set overlapping node marks warning type
   public static final int WARN_MARKOVERLAPP = 0x04;

   private @Getter
   @Setter
   Node node;

   /**
    * Stored as a byte, so only the low eight bits of a mask survive; WARN_ALTERNATION|WARN_MOVEPOS
    * is stored as 3.
    */
   private byte warningTypes = WARN_NONE; // see WARN_* constants

   public abstract FamilyDef getFamily();

   public abstract void applyValue(Game game, Node node, Diagram diagram,
         boolean clearAfter);

   public abstract void clearValue(Game game, Node node, Diagram diagram);

   public boolean neutralContent() {
      return isEmpty();
   }

   /** Return warning status of value.
    * 
    * @return One of WARN_* constants or mask of those constants. */
   public int getWarningType() {
      // The owning node's cache is checked first, so the value returned reflects whatever that
      // check refreshes; with no owning node the stored mask is returned as it is.
      checkCache();
      return warningTypes;
   }

   /** Set warning status type.
    * 
    * @param warningTypes Warning to clear or set. */
   public void setWarningType( int warningTypes ) {
      // Replaces the whole mask rather than OR-ing into it, so to add one flag the caller must
      // pass the existing bits along with it.
      this.warningTypes = (byte) warningTypes;
   }

   protected void checkCache() {
      if( node == null )
         return;
      node.checkCache();
   }

   /**
    * Union by board position: with set at {A,B} and arr at {B,C}, only C is appended, and set
    * keeps its own object at B.
    */
   protected <T extends BoardObject> void mergeAdd( BoardObjectArray<T> set,
         BoardObjectArray<T> arr ) {
      HashSet<BoardPosition> existing = new HashSet<BoardPosition>();
      for( int ct = 0; ct < set.size(); ct++ )
         existing.add( set.get( ct ).getPosition() );

      for( int ct = 0; ct < arr.size(); ct++ ) {
         T obj = arr.get( ct );
         if( !existing.contains( obj.getPosition() ) )
            set.add( obj );
      }
   }

   /**
    * Intersection by board position: with set at {A,B} and arr at {B,C}, A is removed and set
    * keeps its own B.
    */
   protected <T extends BoardObject> void mergeRetain(
         BoardObjectArray<T> set, BoardObjectArray<T> arr ) {
      HashSet<BoardPosition> needed = new HashSet<BoardPosition>();
      for( int ct = 0; ct < arr.size(); ct++ )
         needed.add( arr.get( ct ).getPosition() );

      ArrayList<BoardObject> old = new ArrayList<BoardObject>();
      for( int ct = 0; ct < set.size(); ct++ ) {
         BoardObject obj = set.get( ct );
         if( !needed.contains( obj.getPosition() ) ) {
            old.add( obj );
         }
      }

      // Removal is collected first and done after the loop, so the indexed walk over set is not
      // disturbed while it runs.
      set.removeAll( old );
   }

   protected <T extends BoardObject> BoardObjectArray<T> replaceBoardObjectArray(
         BoardObjectArray<T> oldArray, BoardObjectArray<T> newArray ) {
      // The same instance is returned untouched, so it is not detached and then reattached.
      if( oldArray == newArray )
         return oldArray;
      if( oldArray != null )
         oldArray.setParent( null );
      if( newArray != null )
         newArray.setParent( this );
      return newArray;
   }

   /**
    * Deep copy: each element is cloned, and a null list stays null.
    */
   @SuppressWarnings("unchecked")
   protected static <BBase extends BoardBase> ArrayList<BBase> cloneArray(
         ArrayList<BBase> val ) {
      if( val == null )
         return null;
      ArrayList<BBase> v = new ArrayList<BBase>( val.size() );
      for( int ct = 0; ct < val.size(); ct++ )
         v.add( (BBase) val.get( ct ).clone() );
      return v;
   }

   @SuppressWarnings("unchecked")
   protected <T extends BoardObject> BoardObjectArray<T> cloneArray(
         BoardObjectArray<T> val ) {
      if( val == null )
         return null;
      // The copy's parent becomes the receiver of this call, not the owner of the source array.
      BoardObjectArray<T> boa = (BoardObjectArray<T>) val.clone();
      boa.setParent( this );
      return boa;
   }

   protected static TreeMap<String, String> cloneMap( TreeMap<String, String> val ) {
      if( val == null )
         return null;
      // The new map keeps the source comparator, so the key order is preserved; copying the
      // entries is enough because the strings are immutable.
      TreeMap<String, String> v = new TreeMap<String, String>(
            val.comparator() );
      v.putAll( val );
      return v;
   }

   public static String combineSGFString( Object obj ) {
      // Any non-String value, null included, gives an empty string.
      if( !(obj instanceof String) )
         return "";
      return obj.toString();
   }

   static String getSGFResultString( Object value ) {
      // Any non-String value, null included, gives "?".
      if( !(value instanceof String) )
         return "?";
      return (String) value;
   }

   public Object clone() {
      try {
         FamilyValue val = (FamilyValue) super.clone();
         // The copy starts detached from any node until setNode is called;
         // CloneNotSupportedException cannot occur, because this class implements Cloneable.
         val.node = null;
         return val;
      } catch( CloneNotSupportedException e ) {
         return null;
      }
   }

   /**
    * readResolve returns the shared static instance, so deserializing yields that same sorter
    * rather than a fresh one.
    */
   protected static final TextSorter sorter = new TextSorter() {
      @Override
      protected Object readResolve() {
         return sorter;
      }
   };

   public boolean isEmpty() {
      return false;
   }

   public SortedMap<String, String> getTextValues() {
      // Families that hold text must override this; with assertions disabled it returns null.
      assert false;
      return null;
   }

   public SortedMap<String, String> getLongValues() {
      assert false;
      return null;
   }

   public void merge( FamilyValue val ) {
   }

   protected int countUnownedObjects( Collection<BoardObject> col ) {
      int cnt = 0;
      Iterator<BoardObject> iter = col.iterator();
      while( iter.hasNext() ) {
         BoardObject bo = iter.next();
         // An object counts as unowned when either its family value or its node is missing; each
         // one is logged, and an empty collection gives 0.
         if( bo.getFamilyValue() == null || bo.getNode() == null ) {
            SGFUtil.printLog("problem with " + bo.toString());
            SGFUtil.printLog("problem with " + bo.getFamilyValue() + " " + bo.getNode());
            cnt++;
         }
      }
      return cnt;
   }

   public void swapColors() {}

   public void transformExtra( Game game, BoardTransform trans ) {
      // At this level only colour inversion is handled, through swapColors, which does nothing
      // unless a subclass overrides it.
      if( trans.invertColor )
         swapColors();
   }

   public boolean isTransformExtra() {
      return false;
   }
}
