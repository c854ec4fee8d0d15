/*
 * Builds a mesh model from a compiled tag's metadata. The constructor copies the tag's full meta
 * block into a little-endian buffer, then reads the bounding box, the parts and the
 * level-of-detail table in that order, and finally drops the buffer. Every pointer stored in the
 * meta becomes a buffer offset by subtracting the tag magic and the tag offset. Part geometry
 * comes from a raw block, either in the tag's own map file or in a shared map chosen through the
 * raw offset. Vertices and UVs are decompressed against the bounding box, so readBoundingBoxData
 * must run before loadParts.
 */
package com.dalrolin.halo.halo2.complied.raw.model;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.DalroLin;
import com.dalrolin.halo.halo2.complied.CompliedHalo2TagInstance;
import com.dalrolin.halo.halo2.complied.Fuctions;
import com.dalrolin.halo.halo2.complied.raw.CompliedHalo2RawPointer;
import com.dalrolin.halo.halo2.complied.raw.CompliedHalo2Shader;
import com.dalrolin.halo.skeleton.raw.ShaderWrapping;
import com.dalrolin.halo.skeleton.raw.bsp.Vector2;
import com.dalrolin.halo.skeleton.raw.bsp.Vector3;
import com.dalrolin.halo.skeleton.raw.model.BoundingBox;
import com.dalrolin.halo.skeleton.raw.model.LOD;
import com.dalrolin.halo.skeleton.raw.model.Model;
import com.dalrolin.halo.skeleton.raw.model.Part;
import com.dalrolin.halo.skeleton.raw.model.Permutation;

import io.RandomAccessBuffer;

import java.nio.ByteOrder;

public class CompliedHalo2Model extends Model {
	/**
	 * Map file that supplies the meta block, and also the raw data of parts whose raw offset maps
	 * to type 0.
	 */
	RandomAccessFileSP raf;
	/**
	 * Holds the tag's meta only while the constructor runs; it is set to null at the end, so the
	 * load methods work only during construction.
	 */
	RandomAccessBuffer rab;

	public CompliedHalo2Model(CompliedHalo2TagInstance tag) throws Exception {
		super(tag);
		raf = tag.map.raf;
		raf.buffer(tag.getOffset(), tag.getFullMetaSize());
		rab = new RandomAccessBuffer(raf.fileBuffer, ByteOrder.LITTLE_ENDIAN);
		raf.killBuffer();
		// Bounding box first, because loadParts decompresses every vertex and UV against its
		// ranges.
		readBoundingBoxData();
		loadParts();
		loadLODs();
		rab = null;
	}

	public void loadLODs() throws Exception {
		// The LOD table has its count at meta offset 28 and its pointer at 32; for example, a
		// stored pointer equal to magic + tag offset + 0x200 gives buffer offset 0x200.
		int chunkCount = rab.readInt(28);
		int pointer = (int) (rab.readUInt(32) - getTag().getMagic() - getTag()
				.getOffset());

		// Each LOD entry is 16 bytes: a name ID at +0, a permutation count at +8 and a permutation
		// pointer at +12.
		for (int i = 0; i < chunkCount; i++) {
			LOD lod = new LOD();

			lod.name = getTag().getMap().scriptIDTable.getScriptID(
					rab.readUShort(i * 16 + pointer));

			int pChunkCount = rab.readInt(pointer + 8 + i * 16);
			int pPointer = (int) (rab.readUInt(pointer + 12 + i * 16) - getTag()
					.getMagic() - getTag().getOffset());

			for (int j = 0; j < pChunkCount; j++) {
				Permutation permutation = new Permutation();
				permutation.name = getTag().getMap().scriptIDTable
						.getScriptID(rab.readUShort(pPointer + j * 16));

				// permutationNames gathers each name once across all LODs; a name already present
				// is not added again.
				int index = permutationNames.indexOf(permutation.name);

				if (index == -1) {
					permutationNames.add(permutation.name);
				}

				// Six signed shorts at +4 through +14 of each 16-byte permutation entry, one per
				// detail level from lowest to highest.
				permutation.lowestIndex = rab.readShort(pPointer + j * 16 + 4);
				permutation.lowIndex = rab.readShort(pPointer + j * 16 + 6);
				permutation.mediumLowIndex = rab.readShort(pPointer + j * 16
						+ 8);
				permutation.mediumHighIndex = rab.readShort(pPointer + j * 16
						+ 10);
				permutation.highIndex = rab.readShort(pPointer + j * 16 + 12);
				permutation.highestIndex = rab.readShort(pPointer + j * 16 + 14);

				lod.addPermutation(permutation);
			}

			lods.add(lod);
		}
	}

	public void loadParts() throws Exception {
		// Part count is read from meta offset 36 and the part array pointer from 40; each part
		// entry spans 92 bytes.
		int chunkCount = rab.readInt(36);

		int pointer = (int) (rab.readUInt(40) - getTag().getMagic() - getTag()
				.getOffset());

		for (int i = 0; i < chunkCount; i++) {
			Part part = new Part();

			int vertCount = rab.readUShort(pointer + (i * 92) + 4);
			int elemCount = rab.readUShort(pointer + (i * 92) + 6);
			int uncompVertCount = rab.readUShort(pointer + (i * 92) + 20);

			// Raw block description: file offset at +56, total size at +60, header size at +64 and
			// size without header at +68.
			long rawOffset = rab.readUInt(pointer + (i * 92) + 56);

			int rawSizeTotal = rab.readInt(pointer + (i * 92) + 60);
			int headerSize = rab.readInt(pointer + (i * 92) + 64);
			int rawSizeWOH = rab.readInt(pointer + (i * 92) + 68);

			// The reader starts eight bytes past the stored header size and reads rawSizeWOH bytes
			// from there.
			headerSize += 8;

			// A type of 0 reads from this tag's own map file; any other type selects a shared map
			// through getGenericID.
			int mapType = Fuctions.parseRawOffset(rawOffset);
			RandomAccessBuffer rawReader = null;

			if (mapType == 0) {
				raf.buffer(rawOffset + headerSize, rawSizeWOH);
				rawReader = new RandomAccessBuffer(raf.fileBuffer,
						ByteOrder.LITTLE_ENDIAN);
				raf.killBuffer();
			} else {
				RandomAccessFileSP sharedMap = DalroLin.getDefaultDalroLin()
						.getSharedMap(
								CompliedHalo2RawPointer
										.getGenericID(mapType));
				// Masking clears the top two bits so that only the position inside the shared file
				// remains, e.g. 0x40001000 becomes 0x1000.
				sharedMap.buffer((rawOffset & 0x3FFFFFFF) + headerSize, rawSizeWOH);
				rawReader = new RandomAccessBuffer(sharedMap.fileBuffer,
						ByteOrder.LITTLE_ENDIAN);
				sharedMap.killBuffer();
			}

			// Raw chunk table: count at +72 and pointer at +76, with 16-byte entries held in the
			// meta block.
			int rawChunkCount = rab.readInt(pointer + (i * 92) + 72);

			int rawChunkPointer = (int) (rab.readUInt(pointer + (i * 92) + 76)
					- getTag().getMagic() - getTag().getOffset());

			// Rejects a table that would run past the meta block; e.g. with meta size 1000 and
			// pointer 840, at most (1000 - 840) / 16 = 10 entries fit.
			if (rawChunkCount < 0
					|| rawChunkPointer < 0
					|| rawChunkCount > (getTag().getFullMetaSize() - rawChunkPointer) / 16) {
				throw new Exception("Invalid raw chunk count " + rawChunkCount
						+ " at pointer " + rawChunkPointer);
			}

			int[] chunkSizes = new int[rawChunkCount];
			int[] sizes = new int[rawChunkCount];
			int[] offsets = new int[rawChunkCount];
			int[] chunkCounts = new int[rawChunkCount];

			for (int j = 0; j < rawChunkCount; j++) {
				// Per raw chunk: element size at +6, total byte size at +8 and offset into the raw
				// data at +12.
				chunkSizes[j] = rab.readUShort(rawChunkPointer + (j * 16) + 6);
				sizes[j] = rab.readInt(rawChunkPointer + (j * 16) + 8);
				offsets[j] = rab.readInt(rawChunkPointer + (j * 16) + 12);

				// A zero element size is replaced by the total size, so the chunk counts as one
				// element when its size is nonzero; e.g. size 48 with element size 12 gives 4
				// elements.
				chunkSizes[j] = chunkSizes[j] == 0 ? sizes[j] : chunkSizes[j];

				chunkCounts[j] = sizes[j] / chunkSizes[j];
			}

			// Shader table pointer at meta offset 96, shared by all parts; entries are 32 bytes,
			// with the shader tag ID at +12.
			int shaderPointer = (int) (rab.readUInt(96) - getTag().getMagic() - getTag()
					.getOffset());

			// Chunk 0 holds 72-byte section records; the fields read start 4 bytes in: shader
			// index, first index and index count.
			for (int j = 0; j < chunkCounts[0]; j++) {
				int offset = offsets[0] + j * 72 + 4;

				int shaderIndex = rawReader.readUShort(offset);
				int indicesStart = rawReader.readUShort(offset + 2);
				int indicesCount = rawReader.readUShort(offset + 4);

				int offsetToShaderData = (shaderPointer) + shaderIndex * 32;

				long id = rab.readUInt(offsetToShaderData + 12);
				CompliedHalo2TagInstance shaderTag =
						getTag().getMap()
								.getTagStore().getTagInstanceByID(id);

				// A section whose shader ID is not in the tag store gets no ShaderWrapping.
				if (shaderTag != null) {
					CompliedHalo2Shader shader = new CompliedHalo2Shader(
							shaderTag);
					ShaderWrapping shaderWrapping = new ShaderWrapping(shader,
							indicesStart, indicesCount);
					part.shaderWrappings.add(shaderWrapping);
				}
			}

			// If no chunk has an element size of 2, all three indices stay 0 and vertices, UVs and
			// indices are all read from chunk 0.
			int indiceChunk = 0;
			int verticeChunk = 0;
			int uvChunk = 0;

			// the index chunk is the first with 2-byte elements; vertices and uvs follow it
			for (int j = 0; j < chunkSizes.length; j++) {
				if (chunkSizes[j] == 2) {
					indiceChunk = j;
					verticeChunk = j + 2;
					uvChunk = j + 3;
					break;
				}
			}

			// Vertex stride is derived from the chunk size; e.g. 1200 bytes for 100 vertices gives
			// 12, of which only the first 6 bytes (three shorts) are read.
			chunkSizes[verticeChunk] = sizes[verticeChunk] / vertCount;

			for (int j = 0; j < vertCount; j++) {
				int offset = offsets[verticeChunk] + j * chunkSizes[verticeChunk];

				rawReader.seek(offset);

				// Each coordinate is a signed short that decompressVertice scales into the
				// matching bounding-box range.
				Vector3 vec = new Vector3(
						decompressVertice(rawReader.readShort(), boundingBox.minX, boundingBox.maxX),
						decompressVertice(rawReader.readShort(), boundingBox.minY, boundingBox.maxY),
						decompressVertice(rawReader.readShort(), boundingBox.minZ, boundingBox.maxZ));

				part.vertices.add(vec);
			}

			// Each UV record is two shorts, so the stride is 4 bytes.
			chunkSizes[uvChunk] = 4;

			for (int j = 0; j < vertCount; j++) {
				int offset = offsets[uvChunk] + j * chunkSizes[uvChunk];

				rawReader.seek(offset);

				// The remainder keeps only the fractional part, e.g. 2.3 gives about 0.3, but Java
				// keeps the sign, so -1.25 gives -0.25.
				Vector2 uv = new Vector2(
						decompressVertice(rawReader.readShort(), boundingBox.minU,
								boundingBox.maxU) % 1f,
						decompressVertice(rawReader.readShort(), boundingBox.minV,
								boundingBox.maxV) % 1f);

				// Negative fractions are wrapped into [0, 1), so -0.25 becomes 0.75.
				if (uv.x < 0) {
					uv.x = 1f + uv.x;
				}

				if (uv.y < 0) {
					uv.y = 1f + uv.y;
				}
				part.uvs.add(uv);
			}

			chunkSizes[uvChunk + 1] = 12;

			for (int j = 0; j < vertCount; j++) {
				int offset = offsets[uvChunk] + j * chunkSizes[uvChunk];

				rawReader.readInt(offset);
			}

			// Indices are read in sequence from the start of the index chunk as signed shorts, so
			// values above 32767 come out negative.
			rawReader.seek(offsets[indiceChunk]);

			for (int j = 0; j < chunkCounts[indiceChunk]; j++) {
				part.indices.add(rawReader.readShort());
			}

			parts.add(part);
		}
	}

	/**
	 * Reads the pointer at meta offset 24, then ten floats: min/max pairs for X, Y, Z, U and V in
	 * that order.
	 */
	public void readBoundingBoxData() {
		boundingBox = new BoundingBox();

		rab.readInt(20);

		int pointer = (int) (rab.readUInt(24) - getTag().getMagic() - getTag()
				.getOffset());

		rab.seek(pointer);

		boundingBox.minX = rab.readFloat();
		boundingBox.maxX = rab.readFloat();
		boundingBox.minY = rab.readFloat();
		boundingBox.maxY = rab.readFloat();
		boundingBox.minZ = rab.readFloat();
		boundingBox.maxZ = rab.readFloat();

		boundingBox.minU = rab.readFloat();
		boundingBox.maxU = rab.readFloat();
		boundingBox.minV = rab.readFloat();
		boundingBox.maxV = rab.readFloat();
	}

	/**
	 * Narrows the inherited tag to the compiled Halo 2 type that provides magic, offset and map
	 * access.
	 */
	public CompliedHalo2TagInstance getTag() {
		return (CompliedHalo2TagInstance) tag;
	}

}
