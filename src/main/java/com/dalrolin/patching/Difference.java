/*
 * Models the result of a deep comparison as one of two kinds: a chunk difference that collects
 * nested differences, or a value difference that holds new bytes for one offset and type.
 */
package com.dalrolin.patching;

import java.util.ArrayList;

public class Difference {
	public static class ChunkDifference extends Difference{
		/**
		 * Nested differences, each of which may itself be a chunk difference, so results form a
		 * tree.
		 */
		public ArrayList<Difference> chunkDifferences = new ArrayList<Difference>();
	}
	public static class ValueDifference extends Difference{
		private int offset;
		private int type;
		private byte[] newData;
		public ValueDifference(int offset, int type, byte[] newData) {
			this.offset = offset;
			this.type = type;
			this.newData = newData;
		}
		public int getOffset() {
			return this.offset;
		}
		public int getType() {
			return this.type;
		}
		public byte[] getNewData() {
			return this.newData;
		}
	}
}
