/*
 * Building blocks for describing a map as nested byte regions. Each Chunk records where it starts
 * and its sizes, a ParentChunk holds child chunks, and a TableChunk splits its size into
 * equal-sized records. A TableChunk.Instance is created through its table and takes its size from
 * that table.
 */
package MapLayout;

import java.util.ArrayList;

public class ChunkTypes {

	public static abstract class Chunk {
		/*
		 * A chunk is the basic structure for reading and editing a map
		 * an entire map can be broken down to chunks and chunks of chunks
		 */
		public int size;
		public int totalSize;

		public int offset;

		public Chunk(int offset) {
			this.offset = offset;
		}

		public int getSize() {
			return size;
		}

		public int getTotalSize() {
			return totalSize;
		}

		@Override
		abstract public String toString();

		abstract public String getKey();

	}

	public static abstract class ParentChunk extends Chunk implements
			PaddedChunk {
		public ArrayList<Chunk> chunks = new ArrayList<Chunk>();

		public ParentChunk(int offset) {
			super(offset);
		}

		public Chunk getChunk(int chunkIndex) {
			return chunks.get(chunkIndex);
		}

		public int getChunkCount() {
			return chunks.size();
		}
	}

	public static abstract class TableChunk extends Chunk {
		public int instanceSize;

		public TableChunk(int offset, int size, int instanceSize) {
			super(offset);
			this.size = size;
			this.instanceSize = instanceSize;
		}

		public int getInstanceCount() {
			// Counts whole records only, e.g. size 100 with instanceSize 12 gives 8; an
			// instanceSize of 0 throws ArithmeticException.
			return size / instanceSize;
		}

		public int getExtraSize() {
			// Leftover bytes after the whole records; for the example above, 100 % 12 = 4.
			return size % instanceSize;
		}

		public int getInstanceSize() {
			return instanceSize;
		}

		public abstract class Instance extends Chunk {
			public int index;

			public Instance(int offset, int index) {
				super(offset);
				this.index = index;
				size = getInstanceSize();
				totalSize = getInstanceSize();
			}

			public int getIndex() {
				return index;
			}
		}
	}

	public static interface PaddedChunk {
		int getPadToAmount();

		int getPaddingSize();

	}
}
