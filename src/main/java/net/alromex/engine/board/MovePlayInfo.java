package net.alromex.engine.board;

import java.util.Arrays;

/**
 * What GroupBoard needs to take one move back: the position, the ko point and hash before the
 * move, the capture counts undoMove puts back, and copies of the stone lists of the groups the move
 * removed (captured or suicided) or merged. Objects are reused from move to move, so the arrays
 * only grow.
 */
public class MovePlayInfo {

	/**
	 * The stones of one group as they were when the move was played.
	 */
	public static class GroupStones {
		public int stoneCount;
		public short[] stones = new short[8];

		void copyFrom(short[] src, int count) {
			if (stones.length < count) stones = new short[count + 8];
			System.arraycopy(src, 0, stones, 0, count);
			stoneCount = count;
		}
	}

	public int pos;
	public short simpleKoPosition;
	public long hashValue;
	public int[] capturedCount = new int[3];
	public boolean suicide;

	/**
	 * Groups the move captured, or with suicide the mover's own groups it removed.
	 */
	public int capturedGroups;
	public GroupStones[] captured = new GroupStones[4];

	/**
	 * The own groups joined by the move, as they were before joining; set only for two or more.
	 */
	public int mergedGroups;
	public GroupStones[] merged = new GroupStones[4];

	/**
	 * For a stone joining a single group: per direction, whether the move added that liberty or
	 * neighbour link.
	 */
	public boolean[] joinGroupFlags = new boolean[4];

	public void init(int p) {
		pos = p;
		suicide = false;
		capturedGroups = 0;
		mergedGroups = 0;
		Arrays.fill(joinGroupFlags, false);
	}

	private static GroupStones[] ensure(GroupStones[] arr, int n) {
		if (arr.length < n) arr = Arrays.copyOf(arr, 2 * n);
		for (int ct = 0; ct < n; ct++) {
			if (arr[ct] == null) arr[ct] = new GroupStones();
		}
		return arr;
	}

	public void addCapturedGroup(Group g) {
		captured = ensure(captured, capturedGroups + 1);
		captured[capturedGroups++].copyFrom(g.stones, g.stoneCount);
	}

	/**
	 * Suicided groups are kept with the captured ones; undoMove reads them from there.
	 */
	public void addSuicideGroup(Group g) {
		addCapturedGroup(g);
	}

	public void addMergeGroups(int n, Group[] gs) {
		merged = ensure(merged, n);
		for (int ct = 0; ct < n; ct++) {
			merged[ct].copyFrom(gs[ct].stones, gs[ct].stoneCount);
		}
		mergedGroups = n;
	}

	public void copyFrom(MovePlayInfo o) {
		pos = o.pos;
		simpleKoPosition = o.simpleKoPosition;
		hashValue = o.hashValue;
		System.arraycopy(o.capturedCount, 0, capturedCount, 0, capturedCount.length);
		suicide = o.suicide;
		capturedGroups = o.capturedGroups;
		captured = ensure(captured, capturedGroups);
		for (int ct = 0; ct < capturedGroups; ct++) {
			captured[ct].copyFrom(o.captured[ct].stones, o.captured[ct].stoneCount);
		}
		mergedGroups = o.mergedGroups;
		merged = ensure(merged, mergedGroups);
		for (int ct = 0; ct < mergedGroups; ct++) {
			merged[ct].copyFrom(o.merged[ct].stones, o.merged[ct].stoneCount);
		}
		System.arraycopy(o.joinGroupFlags, 0, joinGroupFlags, 0, joinGroupFlags.length);
	}
}
