/*
 * Keeps a board of stones as a one-dimensional byte array with a -1 border, so that neighbour
 * lookups are plain offset additions that stay inside the array. Lookup data for each board size
 * (index lists and per-point hash keys) is built once and shared through a weakly referenced
 * cache. A move writes into state, findCaptured flood-fills liberties using the iterated/iBase
 * stamps, and removeCaptured or restoreCaptured clears or refills the groups named by the returned
 * bit mask, calling the removed and restored hooks for each stone. Printing and line-extraction
 * helpers read the same array.
 */
package net.alromex.engine.board;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.WeakHashMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.view.AbstractBoard;

public class BasicBoard extends AbstractBoard implements BasicBoardMetrics {
	/**
	 * Index 1 is getIndex(0,-1), a cell in the top border row, so it can never collide with a
	 * playable point.
	 */
	public static final int PASS_POS = 1;

	/**
	 * Equals 1 << 4, and dir[4] is 0, so the 5-direction loops in removeCaptured and
	 * restoreCaptured treat this bit as the played point's own group.
	 */
	protected static final int CAPTURED_SUICIDE=16;
	
	protected byte[] state;

	protected byte[] activity;

	/**
	 * Generation stamps: a cell counts as visited in the current search only when its entry equals
	 * iBase, which saves clearing the array between searches.
	 */
	protected transient int[] iterated;

	protected transient int iBase=0;
	
	protected final int dir[]=new int[5];
	protected final int dir8[]=new int[8];
	protected final int dirX[]=new int[4];
	protected BoardSizeInfo sizeInfo;

	private static final WeakHashMap<Integer,WeakReference<BoardSizeInfo>> sizes =
		new WeakHashMap<Integer,WeakReference<BoardSizeInfo>>();
	
	public static BoardSizeInfo getBoardSizeInfo(int x, int y){
		// Cache key; for example, 19x19 gives 19 + 1900 = 1919.
		Integer s=x + 100*y;
		synchronized (sizes) {
			WeakReference<BoardSizeInfo> wi=sizes.get(s);
			BoardSizeInfo ss=wi!=null ? wi.get() : null;

			if(ss==null){
				ss = new BoardSizeInfo(x,y);

				final int arrayLen=BoardSizeInfo.getArraySize(x, y);
				
				ss.bIndexHash=new long[arrayLen];
				ss.wIndexHash=new long[arrayLen];
				ss.indexList=new short[x*y];
				ss.indexListPass=new short[x*y+1];
				ss.invIndexList=new short[arrayLen];
				ss.posList=new BoardPosition[x*y];
				
				int ipos=0;
				// Rows run top to bottom but columns run right to left, so indexList and posList
				// are ordered x-1..0 within each row, and invIndexList maps an array index back to
				// that list position.
				for (int cy =0; cy<y; cy++){
					final int pos = getIndex(0,cy,x,y);
					for (int cx = x-1; cx>=0; cx--){
						final int pp=cx+pos;
						ss.bIndexHash[pp]=bHashTable[cx][cy];
						ss.wIndexHash[pp]=wHashTable[cx][cy];
						ss.posList[ipos]=BoardPosition.getPosition(cx,cy);
						ss.indexList[ipos]=(short)pp;
						ss.indexListPass[ipos]=(short)pp;
						ss.invIndexList[pp]=(short)ipos;
						ipos++;
					}
				}
				// indexListPass is the playable list with the pass index appended as its last
				// entry.
				ss.indexListPass[x*y]=(short)PASS_POS;
				sizes.put(s, new WeakReference<BoardSizeInfo>(ss));
			}
			return ss;
		}

	}

	public static BasicBoardMetrics getBasicBoardMetrics(int x, int y){
		return getBoardSizeInfo(x,y);
	}

	public BasicBoard(){
		setSize(19, 19);
	}

	public BasicBoard(int x, int y){
		setSize(x, y);
	}

	public BoardSizeInfo getSizeInfo(){
		return sizeInfo;
	}
	
	public int getArraySize(){
		return getArraySize(sizeX,sizeY);
	}

	protected int getRowLen(){
		return sizeX + 1;
	}

	public int hashCode(){
		return activeMoveHash();
	}

	public boolean equals(Object object){
		return activeMovesEqual(object);
	}

	protected void createBoardArray(int arrayLen){
		state = new byte[arrayLen];
		iterated = new int[arrayLen];
	}

	protected static void createDir5(int[] d, int lstep){
		d[0] = -1;
		d[1] = 1;
		d[2] = -lstep;
		d[3] = lstep;
		d[4] = 0;
	}

	protected static void createDir8(int[] d, int lstep){
		d[0] = -1;
		d[1] = 1;
		d[2] = -lstep;
		d[3] = lstep;
		d[4] = -1 + lstep;
		d[5] = 1 - lstep;
		d[6] = -1 - lstep;
		d[7] = 1 + lstep;
	}

	protected static void createDirX(int[] d, int lstep){
		d[0] = -1 + lstep;
		d[1] = 1 - lstep;
		d[2] = -1 - lstep;
		d[3] = 1 + lstep;
	}

	protected int initSize(int x, int y){
		boolean sizeChange = sizeX != x || sizeY != y;
		sizeX = x;
		sizeY = y;
		final int arrayLen = getArraySize();
		if(sizeChange){
			sizeInfo=getBoardSizeInfo(sizeX,sizeY);
		}
		// Arrays are reallocated only when they are too short; a larger array is reused, and a
		// reallocation forces the border and directions to be rebuilt.
		if (state == null || state.length < arrayLen){
			createBoardArray(arrayLen);
			iBase = 0;
			sizeChange = true;
		}
		int rowLen=getRowLen();
		if (sizeChange){
			// Writes the top and bottom border rows, x+2 cells each, counting both corners.
			for (int p1 = getIndex(-1,-1), p2 = getIndex(-1,y), ct=-1; ct<=x; ct++){
				state[p1++]=-1;
				state[p2++]=-1;
			}
			// Writes the left and right border columns. Because a row is sizeX+1 long, the cell at
			// x=sizeX is also x=-1 of the next row, so one shared column separates the rows.
			for (int p1 = getIndex(-1,-1), p2 = getIndex(x,-1), ct=-1; ct<=y; ct++){
				state[p1]=-1;
				state[p2]=-1;
				p1+=rowLen;
				p2+=rowLen;
			}
			// dir holds the left, right, up and down offsets plus 0; dir8 adds the diagonals; dirX
			// holds only the diagonals.
			createDir5(dir, rowLen);
			createDir8(dir8, rowLen);
			createDirX(dirX, rowLen);
		}
		return arrayLen;
	}

	public boolean setSize(int x, int y){
		initSize(x,y);
		clearBoard();
		return true;
	}

	public void copyBoard(BasicBoard bb){
		final int alen = initSize(bb.sizeX,bb.sizeY);
		// Copies the border cells as well; activity is not copied.
		System.arraycopy(bb.state, 0, state, 0, alen);
	}
    
	public void clearBoard(){
		// Zeroes only the playable cells and leaves the -1 border intact.
		for (int cy =0; cy<sizeY; cy++){
			final int pos = getIndex(0,cy);
			for (int cx = pos+sizeX-1; cx>=pos; cx--){
				state[cx]=0;
			}
		}
	}
	
	public int getMoveColor(int x, int y){
		return state[getIndex(x,y)];
	}

	public int getMoveColor(int pos){
		return state[pos];
	}

    public int getActiveStatus(int x, int y) {
        // With no activity array, every point counts as active (1).
        if(activity==null) return 1;
        return activity[getIndex(x,y)];
    }

	public boolean inBoard(int pos){
		// A border cell decodes to -1 or to sizeX/sizeY, so those cells fail the range test, as
		// does PASS_POS (y = -1).
		int x=getIndexX(pos);
		int y=getIndexY(pos);
		return x>=0 && y>=0 && x<sizeX && y<sizeY;
	}

	/**
	 * Returns the per-point hash key for black (1) or white (2), and 0 for an empty point or any
	 * other value.
	 */
	protected final long hashChange(int pos, int toColor){
		if(toColor==1) return sizeInfo.bIndexHash[pos];
		if(toColor==2) return sizeInfo.wIndexHash[pos];
		return 0;
	}
	
	/**
	 * Fills res with a line of the board starting at startCol. If xLine is true, x is fixed at
	 * lineNro and the walk goes along y, backwards when invert is set. Slots that fall off the
	 * board become 0. For example, with sizeY=19, startCol=-2 and no invert: resStart=2, reading
	 * starts at y=0, and resEnd=21 is capped by res.length.
	 */
	public void getMoveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int startCol){
		if(lineNro<0 || lineNro>=(xLine ? sizeX : sizeY)){
			Arrays.fill(res, (byte) 0);
			return;
		}
		int resStart=startCol<0 ? -startCol : 0;
		int pos;
		final int step;
		int resEnd;

		if(xLine){
			step=(invert ? -(sizeX+1) : (sizeX+1));
			pos=getIndex(lineNro,startCol+resStart);
			// When inverted, the walk goes from startCol down to 0, which gives startCol+1 cells.
			resEnd = invert ? startCol+1 : sizeY - startCol;
		} else {
			step=invert ? -1 : 1;
			pos=getIndex(startCol+resStart,lineNro);
			resEnd = invert ? startCol+1 : sizeX - startCol;
		}

		if(resEnd>res.length) resEnd = res.length;
		// A negative inverted startCol gives resEnd <= 0, so nothing is copied and res ends up all
		// zeros.
		if(resEnd<0) resEnd=0;
		for (int cc=resStart; cc<resEnd; cc++){
			res[cc]=state[pos];
			pos+=step;
		}
		for (int cc=0; cc<resStart; cc++)
			res[cc] = 0;
		for (int cc=resEnd; cc<res.length; cc++)
			res[cc] = 0;
	}
    
	/**
	 * Same traversal as getMoveLine, but it reads activity. Without activity, slots on the board
	 * read 1 and the rest read 0.
	 */
	public void getActiveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int startCol){
		if(lineNro<0 || lineNro>=(xLine ? sizeX : sizeY)){
			Arrays.fill(res, (byte) 0);
			return;
		}
		int resStart=startCol<0 ? -startCol : 0;
		int pos;
		final int step;
		int resEnd;

		if(xLine){
			resEnd = invert ? startCol+1 : sizeY - startCol;
			if(activity==null){
				for (int ct=0; ct<res.length; ct++){
					res[ct] = ct<resStart || ct>=resEnd ? (byte)0 : (byte)1;
				}
				return;
			}
			step=(invert ? -(sizeX+1) : (sizeX+1));
			pos=getIndex(lineNro,startCol+resStart);
		} else {
			resEnd = invert ? startCol+1 : sizeX - startCol;
			if(activity==null){
				for (int ct=0; ct<res.length; ct++){
					res[ct] = ct<resStart || ct>=resEnd ? (byte)0 : (byte)1;
				}
				return;
			}
			step=invert ? -1 : 1;
			pos=getIndex(startCol+resStart,lineNro);
		}

		if(resEnd>res.length) resEnd = res.length;
		if(resEnd<0) resEnd=0;
		for (int cc=resStart; cc<resEnd; cc++){
			res[cc]=activity[pos];
			pos+=step;
		}
		for (int cc=0; cc<resStart; cc++)
			res[cc] = 0;
		for (int cc=resEnd; cc<res.length; cc++)
			res[cc] = 0;
	}
    
	/**
	 * Row length is sx+1 and the index is shifted by one row and one column for the border. For
	 * example, on 19x19, (0,0) maps to 21.
	 */
	protected static int getIndex(int x, int y, int sx, int sy){
		return x+1 + (y+1)*(sx+1);
	}
    
    // todo: check noninline
	public int getIndex(int x, int y){
		return x+1 + (y+1)*(sizeX+1);
	}

	public static int getIndex(GameConf conf, int x, int y){
		return x+1 + (y+1)*(conf.getXSize()+1);
	}

	public static int getArraySize(GameConf conf){
		return getArraySize(conf.getXSize(),conf.getYSize());
	}

	public static int getArraySize(int x, int y){
		return BoardSizeInfo.getArraySize(x,y);
	}

	protected int getIndexXIncrement(){
		return 1;
	}
    
	protected int getIndexYIncrement(){
		return sizeX+1;
	}
    
	public int getIndexX(int pos){
		// Inverse of getIndex: on 19x19, 21 % 20 - 1 = 0 and 21 / 20 - 1 = 0.
		return pos%(sizeX+1)-1;
	}

	public int getIndexY(int pos){
		return pos/(sizeX+1)-1;
	}

	public static int getIndexX(GameConf conf, int pos){
		return pos%(conf.getXSize()+1)-1;
	}

	public static int getIndexY(GameConf conf, int pos){
		return pos/(conf.getXSize()+1)-1;
	}

	public int getIndex(BoardPosition pos){
		if(pos.isPass()) return PASS_POS;
		return getIndex(pos.getX(), pos.getY());
	}

	public static int getIndex(GameConf conf, BoardPosition pos){
		if(pos.isPass()) return PASS_POS;
		return getIndex(conf, pos.getX(), pos.getY());
	}

	public BoardPosition getIndexPos(int inx){
		if(inx==PASS_POS) return BoardPosition.getPassPosition();
		return BoardPosition.getPosition(getIndexX(inx), getIndexY(inx));
	}

	public int getNeigborhoodIndex(int inx, int dinx){
		// dinx runs from 0 to 4, and 4 returns inx itself.
		return inx+dir[dinx];
	}
    
    protected final void initIBase(){
        // Resets the stamps well before iBase could overflow through the increments made by
        // findCaptured and createGroup.
        if(iBase>Integer.MAX_VALUE/2){
            Arrays.fill(iterated, 0);
            iBase=0;
        }
    }
    
	/**
	 * Depth-first search over the group at pos that marks each visited stone and stops at the
	 * first empty neighbour. Border cells (-1) never match 0 or a color, so the search never
	 * leaves the board.
	 */
	protected final boolean findLiberty(int color, int pos){
		assert (state[pos] == color);

		iterated[pos] = iBase;
		if (state[pos + dir[0]] == 0) return true;
		if (state[pos + dir[1]] == 0) return true;
		if (state[pos + dir[2]] == 0) return true;
		if (state[pos + dir[3]] == 0) return true;
		for(int cdir=0; cdir<4; cdir++){
			int npos = pos + dir[cdir];
			if (state[npos] == color && iterated[npos]<iBase && findLiberty(color, npos)) return true;
		}

		return false;
	}

	protected final int findCaptured(int color, int pos){
		initIBase();

		// The opposing color comes from getAlterColor.
		int alter = getAlterColor(color);
		int cap = 0;
		for(int cdir=0; cdir<4; cdir++){
            // Gives each neighbour a fresh stamp, so a group that touches pos on two sides is
            // searched again and both bits get set; removeCaptured skips the second bit because
            // the group is already empty by then.
            iBase++;
            int npos = pos + dir[cdir];
			if (state[npos] == alter && !findLiberty(alter, npos))
				cap |= 1 << cdir;
		}

		// Suicide is tested only when nothing was captured, because a capture always gives the
		// played group a liberty.
		if (cap == 0){ // suicide test
            iBase++;
            if (state[pos] == color && !findLiberty(color, pos))
				cap |= CAPTURED_SUICIDE;
		}

		return cap;
	}

	protected void removed(int pos, int color){ //TODO exception/markerCode
	}
    
	/**
	 * Recursive flood fill that empties every orthogonally connected stone of the same color,
	 * calling removed once per stone.
	 */
	private void removeGroup(int pos){
		int color=state[pos];
		state[pos]=0;
		removed(pos,color);
		for (int ct=0; ct<4; ct++){
			int npos=pos+dir[ct];
			if(state[npos]==color) removeGroup(npos);
		}
	}
	
	protected void removeCaptured(int pos, int captured){//TODO exception/markerCode
		for (int ct=0; ct<5; ct++){
			if ((captured & (1 << ct))!=0){
				int npos=pos+dir[ct];
				if(state[npos]>0) removeGroup(npos);
			}
		}
	}

	protected void restored(int pos, int color){//TODO exception/markerCode
	}

	/**
	 * Fills every orthogonally connected empty point with color and stops at stones and the
	 * border, so it reproduces a group only when the emptied region is exactly where that group
	 * stood.
	 */
	private void restoreGroup(int pos, int color){
		state[pos]=(byte)color;
		restored(pos,color);
		for (int ct=0; ct<4; ct++){
			int npos=pos+dir[ct];
			if(state[npos]==0) restoreGroup(npos,color);
		}
	}

	protected void restoreCaptured(int pos, int color, int captured){//TODO exception/markerCode
		int alterColor=getAlterColor(color);
		for (int ct=0; ct<5; ct++){
			if ((captured & (1 << ct))!=0){
				int npos=pos+dir[ct];
				// Bits 0 to 3 are the opponent groups; bit 4 (suicide) refills the mover's own
				// color at pos.
				if(state[npos]==0) restoreGroup(npos,ct<4 ? alterColor : color);
			}
		}
	}

    public boolean isSuicideMove(int color, int pos){
		// A point with an empty neighbour always has a liberty, so the full search is skipped.
		if (state[pos + dir[0]] == 0) return false;
		if (state[pos + dir[1]] == 0) return false;
		if (state[pos + dir[2]] == 0) return false;
		if (state[pos + dir[3]] == 0) return false;
        
		byte old=state[pos];
        // Places the stone temporarily, because findCaptured expects it on the board, and then
        // restores the previous content.
        state[pos]=(byte)color;
		int captured = findCaptured(color, pos);
		state[pos]=old;
        
		return (captured & CAPTURED_SUICIDE)!=0;
	}
    
	public void makeMove(int color, int x, int y){
		int pos = getIndex(x, y);
		state[pos] = (byte) color;
		// A suicide result (16) also goes through removeCaptured, which takes the mover's own
		// group off the board through dir[4].
		int captured=findCaptured(color, pos);
		if(captured>0) removeCaptured(pos,captured);
	}

	public boolean makeMoveNocapture(int color, int x, int y, boolean force){
		int pos = getIndex(x, y);
		// Refuses an occupied point unless force is set; no captures are processed.
		if(state[pos]!=0 && !force) return false;
		state[pos] = (byte) color;
		return true;
	}

	/**
	 * Collects the stones and liberties of one group. Liberties get the same stamp, so each is
	 * added only once even when several stones share it.
	 */
	protected final void recurseGroup(Group counter, int color, int pos){
		assert (state[pos] == color);

		iterated[pos] = iBase;
		counter.addStone(pos);

		for(int cdir=3; cdir>=0; cdir--){
			int npos = pos + dir[cdir];
			int stat=state[npos];
			if (stat == 0){
				if(iterated[npos]<iBase){
					counter.addLiberty(npos);
					iterated[npos]=iBase;
				}
			} else if (stat == color && iterated[npos]<iBase){
				recurseGroup(counter, color, npos);
			}
		}
	}

	protected final void createGroup(Group counter, int color, int pos)	{
        initIBase();
        
		iBase++;
		recurseGroup(counter, color, pos);
	}
    
    /**
     * Distance to the nearest edge, where 0 is the first line. For example, (3,15) on 19x19 gives
     * min(3,3) = 3.
     */
    public int lineHeight(int pos){
        int x=getIndexX(pos);
        int y=getIndexY(pos);
        x=Math.min(x, sizeX-x-1);
        y=Math.min(y, sizeY-y-1);
        
        return Math.min(x, y);
    }
    
	public String printBoard(float[] vals, float min, float max){
		StringBuilder res=new StringBuilder("board:"+sizeX+" "+sizeY+" "+this.getClass().getName());
        res.append("\n");
        res.append(verticalLine(3));
        res.append("\n");
		for (int cy=0; cy<sizeY; cy++){
			for(int cx=0; cx<sizeX; cx++){
				int s=getMoveColor(cx,cy);
				
				switch(s){
				case 0: res.append(" ."); break;
				case 1: res.append(" x"); break;
				case 2: res.append(" o"); break;
				default: res.append(" ?"); break;
				}
                int inx=getIndex(cx,cy);
                // vals is indexed by board array index, so it must be at least getArraySize()
                // long.
                float f=vals[inx];
                char ch=' ';
                // Maps the value to a digit from 0 to 9 within min..max. For example, with min 0,
                // max 1 and f=0.55, the digit is '5'; f=max would give 10, which is capped to 9.
                // Values at or below min print a blank.
                if(f>min) ch=(char)('0'+Math.min(9, (int)(10*(f-min)/(max-min))));
                res.append(ch);
			}
            res.append("  ").append(Integer.toString(cy+1)).append("\n");
		}
        res.append(verticalLine(3));
        res.append("\n");
        
		return res.toString();
	}
    
    public static interface StringInput{
        String getValue(BasicBoard board, int x, int y);
    }
    
    public static interface FloatInput{
        float getValue(BasicBoard board, int x, int y);
    }
    
    public static class FloatConvert implements StringInput{
        FloatInput input;
        float min;
        float max;
        public FloatConvert(FloatInput in, float minval, float maxval){
            input=in;
            min=minval;
            max=maxval;
        }
        public String getValue(BasicBoard board, int x, int y){
            float f=input.getValue(board, x, y);
            // Clamps to 0..9 at both ends, unlike printBoard, which leaves values at or below min
            // blank.
            char ch=(char)('0'+Math.max(0, Math.min(9, 
                          (int)(10*(f-min)/(max-min)))));
            return Character.toString(ch);
        }
    }
    
	public void printBoard(PrintStream ps, StringInput vals, int strLen){
        ps.println("board:"+sizeX+" "+sizeY+" "+this.getClass().getName());
        // strLen must be between 0 and 6; a larger value makes substring throw
        // StringIndexOutOfBoundsException.
        String padding="------".substring(0, strLen);
        for(int cx=0; cx<sizeX; cx++){ ps.print("-|"); ps.printf(padding); }
        ps.println();
		for (int cy=0; cy<sizeY; cy++){
			for(int cx=0; cx<sizeX; cx++){
				int s=getMoveColor(cx,cy);
				switch(s){
				case 0: ps.print(" ."); break;
				case 1: ps.print(" x"); break;
				case 2: ps.print(" o"); break;
				default: ps.print(" ?"); break;
				}
                ps.print(vals.getValue(this, cx, cy));
			}
            ps.println();
		}
        for(int cx=0; cx<sizeX; cx++){ ps.print("-|"); ps.printf(padding); }
        ps.println();
	}
}
