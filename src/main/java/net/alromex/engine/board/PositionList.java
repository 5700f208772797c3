/*
 * Stores board indexes and their weights in two parallel arrays that grow together; clear resets
 * the count but keeps the capacity.
 */
package net.alromex.engine.board;

import java.util.Arrays;

/**
 * A growing list of board indexes, each with a weight (1 unless given).
 */
public class PositionList {
	private int[] pos;
	private int[] weight;
	private int count;

	public PositionList(int cap) {
		pos = new int[Math.max(cap, 1)];
		weight = new int[pos.length];
	}

	public void clear() {
		count = 0;
	}

	public void add(int p) {
		add(p, 1);
	}

	/**
	 * When the list is full, both arrays double, so a capacity of 4 grows to 8; the constructor
	 * makes the capacity at least 1, so doubling never leaves it at 0.
	 */
	public void add(int p, int w) {
		if (count == pos.length) {
			pos = Arrays.copyOf(pos, 2 * count);
			weight = Arrays.copyOf(weight, 2 * count);
		}
		pos[count] = p;
		weight[count] = w;
		count++;
	}

	public int size() {
		return count;
	}

	public int get(int i) {
		return pos[i];
	}

	public int getWeight(int i) {
		return weight[i];
	}
}
