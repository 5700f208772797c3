package net.alromex.engine.board;

import java.util.HashSet;
import java.util.Set;

import lombok.Generated;

import net.alromex.sgf.BoardPosition;

/**
 * A data structure for a group of stones on the board, keeping arrays of
 *  the stone positions in the group, its liberties and its neighbouring
 *  groups. The arrays grow as required.
 */
public final class Group implements Cloneable
{
  /** The initial list size. Note that the list can still grow as
    required. */
  private static final int INITIAL_GROUP_SIZE = 20;
  /** The initial group adjacency size.
    Same as with the other constants, the structure can increase its
    size as necessary. */
  private static final int INITIAL_NEIGHBOURHOOD_SIZE = 10;
  /** Group id in the pool. */
  public int index;
  /** Position identifying the group. */
  public int groupPos;
  /** Color of the group. */
  public int color;
  /** The list of stones in this group. */
  public int stoneCount;
  public short [] stones = new short [INITIAL_GROUP_SIZE];
  /** The list of currently liberties that this group has. */
  public int libertyCount;
  public short [] libs = new short [INITIAL_GROUP_SIZE];
  /** The neighbour groups */
  public int neighborhoodCount;
  public Group [] neighborhood = new Group [INITIAL_NEIGHBOURHOOD_SIZE];
  /** Create an empty group with an initial size.*/
  Group()
  {
  }
  //---------------------------------------------------------------------------
  /** Make this Group available for re-use, but don't
      clear any data structures. */
  public void clear()
  {
    color = 0;
    groupPos = 0;
    stoneCount = 0;
    libertyCount = 0;
    neighborhoodCount = 0;
  }
  //---------------------------------------------------------------------------
  /**Set position and color of the head stone etc.of the Group,
     but don't clear any data structures.*/
  public void clear( int inx, int p, int c )
  {
    assert p > 0;
    index = inx;
    color = c;
    groupPos = p;
    stoneCount = 0;
    libertyCount = 0;
    neighborhoodCount = 0;
  }
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  /**Construct a HashSet of BoardPosition objects on the liberties list.*/
  Set<BoardPosition> getLiberties( GroupBoard board )
  {
    Set<BoardPosition> lset = new HashSet<> (  );
    for (int cc = 0; cc < libertyCount; cc++)
      lset.add (board.getBoardPosition ( libs [cc] ));
    return lset;
  }
  /**Construct a HashSet of BoardPosition objects on the stones list.*/
  Set<BoardPosition> getStones( GroupBoard board )
  {
    Set<BoardPosition> lset = new HashSet<> (  );
    for (int cc = 0; cc < stoneCount; cc++)
      lset.add (board.getBoardPosition ( stones [cc] ));
    return lset;
  }
  //---------------------------------------------------------------------------
  /**Add a stone position to the stones list. This should only be done
    by the 'owning' Group object. */
  public void addStone( int pos )
  {
    assert pos > 0;
    if (stoneCount == stones.length - 1)
    {
      short [] st = new short [2 * stones.length];
      System.arraycopy ( stones, 0, st, 0, stoneCount );
      stones = st;
    }
    stones [stoneCount++] = (short) pos;
  }
  //---------------------------------------------------------------------------
  /**Remove a stone list item. This should only be done by the 'owning' Group object.*/
  public void removeStone( int pos )
  {
    assert pos > 0;
    // linear search
    for (int ct = 0; ct < stoneCount; ct++)
      if (stones [ct] == pos)
      {
        stones [ct] = stones [ stoneCount - 1];
        stoneCount--;
        if (pos == groupPos) groupPos = stones [0];
        return;
      }
  }
  //---------------------------------------------------------------------------
  /**Add an array of stone positions to this group. */
  public void addStones( short [] newStones, int count )
  {
    if (stoneCount + count >= stones.length - 1) // expand
    {
      short [] st = new short [2 * (stoneCount + count)];
      System.arraycopy ( stones, 0, st, 0, stoneCount );
      stones = st;
    }
    System.arraycopy ( newStones, 0, stones, stoneCount, count );
    stoneCount += count;
  }
  //---------------------------------------------------------------------------
  /**Add a liberty position to the liberty list. This
    should only be done by the 'owning' Group object. */
  public void addLiberty( int pos )
  {
    assert pos > 0;
    if (libertyCount == libs.length - 1) // need to grow
    {
      short [] lb = new short [2 * libs.length];
      System.arraycopy ( libs, 0, lb, 0, libs.length );
      libs = lb;
    }
    libs [libertyCount++] = (short) pos;
  }
  //---------------------------------------------------------------------------
  /**Add a liberty position to the liberty list only if not
    already present.*/
  public boolean addLibertyIfNew( int pos)
  {
    assert pos > 0;
    // linear search...
    for (int ct = 0; ct < libertyCount; ct++)
      if (libs [ct] == pos) return false;
    addLiberty (pos);
    return true;
  }
  //---------------------------------------------------------------------------
  /**Remove a liberty list item. This should only be done by the 'owning' Group object.
   */
  public void removeLiberty( int pos  )
  {
    assert pos > 0 && libertyCount > 0;
    // linear search...
    for (int ct = 0; ct < libertyCount; ct++)
      if (libs [ct] == pos)
      {
        libertyCount--;
        libs [ct] = libs [libertyCount];
        return;
      }
    assert false; // should've found something
  }
  //---------------------------------------------------------------------------
  /**Remove a liberty list item if originally present.
     This will normally be called by groups adjacent to the 'owning' Group. */
  public boolean removeLibertyIfExists( int pos  )
  {
    assert pos > 0;
    // linear search...
    for (int ct = 0; ct < libertyCount; ct++)
      if (libs [ct] == pos)
      {
        libertyCount--;
        libs [ct] = libs [libertyCount];
        return true;
      }
    return false;
  }
  //---------------------------------------------------------------------------
  /**Add a neighboring group.*/
  public void addNeighborhood( Group g )
  {
    assert g != null;
    assert g != this;

    if (neighborhoodCount == neighborhood.length - 1) // need to expand
    {
      Group [] gn = new Group [2 * neighborhood.length];
      System.arraycopy ( neighborhood, 0, gn, 0, neighborhoodCount );
      neighborhood = gn;
    }
    neighborhood [neighborhoodCount++] = g;
  }
  //---------------------------------------------------------------------------
  /**Add a neighboring group only if not already present.
    @return true if added.*/
  public boolean addNeighborhoodIfNew( Group g )
  {
    assert g != null && g != this;
    // linear search...
    for (int ct = 0; ct < neighborhoodCount; ct++)
      if (neighborhood [ct] == g) return false;
    addNeighborhood (g);
    return true;
  }
  //---------------------------------------------------------------------------
  /**Remove a neighbouring group. This *does not* affect the neighbour
    (remove a bidirectional reference. */
  public void removeNeighborhood( Group g )
  {
    assert g != null && neighborhoodCount > 0;
    // linear search...
    for (int ct = 0; ct < neighborhoodCount; ct++)
      if (neighborhood [ct] == g)
      {
        neighborhoodCount--;
        neighborhood [ct] = neighborhood [neighborhoodCount];
        return;
      }
    assert false; // should've found something
  }
  //---------------------------------------------------------------------------
  /**Copy position, color and list data. Does not copy the neighbour group references. */
  public void copyFrom( Group g )
  {
    index = g.index;
    color = g.color;
    groupPos = g.groupPos;
    stoneCount = g.stoneCount;
    if (stones.length <= stoneCount) stones = new short [ stoneCount + 10];
    System.arraycopy ( g.stones, 0, stones, 0, stoneCount );

    libertyCount = g.libertyCount;
    if (libs.length <= libertyCount) libs = new short [ libertyCount + 10];
    System.arraycopy ( g.libs, 0, libs, 0, libertyCount );

    neighborhoodCount = g.neighborhoodCount;
    if (neighborhood.length <= neighborhoodCount) neighborhood = new Group [ neighborhoodCount + 10];
  }
  //---------------------------------------------------------------------------
  /** Copy the neighbourhood list in this object from the specified group object */
  public void copyNeighborhood( Group g, Group [] moveGroup )
  {
    Group [] gn = g.neighborhood;
    for (int ct = this.neighborhoodCount - 1; ct >= 0; ct--)
      neighborhood [ct] = moveGroup[ gn[ct].groupPos];
  }
  //---------------------------------------------------------------------------
  /**Copy position, color and list data, including the neighbour group references. */
  public void copyFromHistory( Group g )
  {
    copyFrom (g);
    System.arraycopy (g.neighborhood, 0, neighborhood, 0, neighborhoodCount);
  }
  //---------------------------------------------------------------------------
  /**Return a string representation of an array of groups.*/
  public static String groupList( Group [] g, int count )
  {
    StringBuilder sb = new StringBuilder ( "[" );
    for (int ct = 0; ct < count; ct++)
    {
      if (ct > 0) sb.append (",");
      Group gg = g [ct];
      sb.append ( Integer.toString ( gg.hashCode () ) );
    }
    return sb.append ( "]" ).toString ();
  }

    @Generated
    public int getColor()
    {
        return color;
    }
}
