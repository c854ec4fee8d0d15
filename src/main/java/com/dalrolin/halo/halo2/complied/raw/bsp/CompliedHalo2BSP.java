/*
 * Loads a structure BSP tag into the BSP fields: collision vertices and faces, one Mesh per render
 * chunk with shader ranges and per-vertex data from raw blocks, and the player spawns of the tag
 * at index 3. load buffers the tag's full meta once into rab, which the three loaders then read in
 * a fixed order. Meta pointers become buffer offsets by subtracting both the magic and the tag
 * offset. The static helpers pack and unpack normals and 16-bit coordinates.
 */
package com.dalrolin.halo.halo2.complied.raw.bsp;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.halo2.complied.CompliedHalo2TagInstance;
import com.dalrolin.halo.halo2.complied.raw.CompliedHalo2Shader;
import com.dalrolin.halo.skeleton.raw.ShaderWrapping;
import com.dalrolin.halo.skeleton.raw.bsp.BSP;
import com.dalrolin.halo.skeleton.raw.bsp.Collision;
import com.dalrolin.halo.skeleton.raw.bsp.Mesh;
import com.dalrolin.halo.skeleton.raw.bsp.S3;
import com.dalrolin.halo.skeleton.raw.bsp.Spawns;
import com.dalrolin.halo.skeleton.raw.bsp.Vector2;
import com.dalrolin.halo.skeleton.raw.bsp.Vector3;
import com.dalrolin.halo.skeleton.raw.model.Model;

import io.RandomAccessBuffer;
import io.ReadWriter;

import java.nio.ByteOrder;

public class CompliedHalo2BSP extends BSP{
	
	//file header offsets
	public static final int MESH_REFLEXIVE_OFFSET = 0xBC;
		      
	/**
	 * The map file, also read directly for mesh raw data and re-buffered with other tags in
	 * loadSpawns.
	 */
	RandomAccessFileSP raf;
	/**
	 * Little-endian view of this tag's full meta filled by load; every loader reads through it, so
	 * load must run first.
	 */
	RandomAccessBuffer rab;
	CompliedHalo2TagInstance castedTag;
	
	public CompliedHalo2BSP(CompliedHalo2TagInstance tag) throws Exception {
		super(tag);
		
		this.castedTag = tag;
		load();
	}

	
	public void load() throws Exception {
		raf = castedTag.getMap().raf;
		raf.buffer(castedTag.getOffset(), castedTag.getFullMetaSize());
		rab = new RandomAccessBuffer(raf.fileBuffer, ByteOrder.LITTLE_ENDIAN);
		raf.killBuffer();
		
		loadCollision();
		loadMapStructor();
		loadSpawns();
	}

	
	public void loadCollision() throws Exception {
		collision = new Collision();
		rab.readInt(0x34); //52
		// E.g. a pointer that resolves to 0x1040 after subtracting magic, in a tag starting at
		// 0x1000, becomes buffer index 0x40.
		int collisionRPointer = (int) (rab.readUInt(0x38) - castedTag.getMagic() - castedTag.getOffset());
		// Inside the collision block, faces are described at 0x30/0x34 and vertices at 0x38/0x3C,
		// each as count then pointer.
		int verticeChunkCount = rab.readInt(collisionRPointer + 0x38);
		int verticePointer = (int) (rab.readUInt(collisionRPointer + 0x3C) - castedTag.getMagic() - castedTag.getOffset());
		int faceChunkCount = rab.readInt(collisionRPointer + 0x30);
		int facePointer = (int) (rab.readUInt(collisionRPointer + 0x34) - castedTag.getMagic() - castedTag.getOffset());
		
		for(int i = 0; i < verticeChunkCount; i++){
			// Vertices are 16 bytes apart and only their first three floats are read.
			int offset = verticePointer + (i * 16);
			Vector3 vert = new Vector3(rab.readFloat(offset),
					rab.readFloat(offset + 4),
					rab.readFloat(offset + 8));
			collision.vertices.add(vert);
		}
		
		for(int i = 0; i < faceChunkCount; i++){
			// Faces are 12 bytes apart; their first three shorts become an S3 in collision.edges.
			int offset = facePointer + (i * 12);
			short p1 = rab.readShort(offset);
			short p2 = rab.readShort(offset + 2);
			short p3 = rab.readShort(offset + 4);
			S3 face = new S3(p1, p2, p3);
			collision.edges.add(face);
		}	
	}
	
	public void loadMapStructor() throws Exception{
		// The count is at 0xBC and the pointer follows it; each mesh entry spans 176 bytes.
		int meshChunkCount = rab.readInt(CompliedHalo2BSP.MESH_REFLEXIVE_OFFSET);
		int meshChunkPointerRaw = (int) (rab.readUInt(CompliedHalo2BSP.MESH_REFLEXIVE_OFFSET + 4) - castedTag.getMagic() - castedTag.getOffset());
		
		for(int i = 0; i < meshChunkCount; i++){
			Mesh mesh = new Mesh();
					
			//READ HEADER
			int vertCount = rab.readUShort(meshChunkPointerRaw + (i * 176));
			rab.readUShort(meshChunkPointerRaw + (i * 176) + 2);
			// A plain file offset, used without subtracting magic.
			long rawOffset = rab.readUInt(meshChunkPointerRaw + (i * 176) + 40);
			rab.readInt(meshChunkPointerRaw + (i * 176) + 44);
			// The stored header length plus 8 is skipped before the raw data; e.g. 56 stored means
			// the data starts 64 bytes past rawOffset.
			int headerSize = rab.readInt(meshChunkPointerRaw + (i * 176) + 48) + 8;
			int rawSizeWOH = rab.readInt(meshChunkPointerRaw + (i * 176) + 52);
			int rawChunkCount = rab.readInt(meshChunkPointerRaw + (i * 176) + 56);
			int rawChunkPointer = (int) (rab.readUInt(meshChunkPointerRaw + (i * 176) + 56 + 4) - castedTag.getMagic() - castedTag.getOffset());
			// The 16-byte raw chunk table must lie inside the buffered meta, computed in long so a
			// large count cannot wrap.
			if(rawChunkCount < 0 || (rawChunkCount > 0 && (rawChunkPointer < 0 || rawChunkPointer + ((long) rawChunkCount * 16) > castedTag.getFullMetaSize()))){
				throw new Exception("Invalid raw chunk table");
			}
						
			int[] chunkSizes = new int[rawChunkCount];
			int[] sizes = new int[rawChunkCount];
			int[] offsets = new int[rawChunkCount];
			int[] chunkCounts = new int[rawChunkCount];
			
			//READ RAW DATA CHUNK TABLE
			for(int j = 0; j < rawChunkCount; j++){
				// Each entry gives the element size at 0x06, total bytes at 0x08 and an offset
				// into the raw block at 0x0C.
				chunkSizes[j] = rab.readUShort(rawChunkPointer + (j * 16) + 0x06);
				sizes[j] = rab.readInt(rawChunkPointer + (j * 16) + 0x08);
				offsets[j] = rab.readInt(rawChunkPointer + (j * 16) + 0x0C);
				// A zero element size treats the whole chunk as one element, so its count becomes
				// 1.
				if(chunkSizes[j] == 0){
					chunkSizes[j] = sizes[j];
				}
				// E.g. 600 bytes of 2-byte elements gives 300.
				chunkCounts[j] = sizes[j] / chunkSizes[j];
			}
	
			int indicesChunkIndex = 0;
			int verticesChunkIndex = 0;
			int uvsChunkIndex = 0;
			int normalsChunkIndex = 0;
			int lightMapUVsChunkIndex = -1; 
			
			//locate the chunks by their element sizes and counts
			for(int j = 0; j < rawChunkCount; j++){
				// The index chunk is the first with 2-byte elements; the index stays 0 if none has
				// them.
				if(chunkSizes[j] == 2){
					indicesChunkIndex = j;
					break;
				}
			}

			// Vertices are the first single-element chunk from the index chunk on, with UVs and
			// normals in the next two; if none is found all three stay 0.
			for(int j = indicesChunkIndex; j < rawChunkCount; j++){
				if(chunkCounts[j] == 1){
					verticesChunkIndex = j;
					uvsChunkIndex = (j+1);
					normalsChunkIndex = (j+2);
					break;
				}
			}

			// Light-map UVs are the first chunk from the normals on with element size 3; -1 marks
			// none.
			for(int j = normalsChunkIndex; j < rawChunkCount; j++){
				if(chunkSizes[j] == 3){
					lightMapUVsChunkIndex = j;
					break;
				}
			}
						
			ReadWriter rawReader = new ReadWriter(raf);
			// The raw block is checked against the file length before buffering; chunk offsets are
			// relative to this buffer.
			if(rawSizeWOH < 0 || rawOffset + headerSize < 0 || rawOffset + headerSize + rawSizeWOH > rawReader.readWriter.length()){
				throw new Exception("Invalid raw data range");
			}
			rawReader.buffer(rawOffset + headerSize, rawSizeWOH);
			
			//LOAD SHADERS FIRST
			//we're accessing data from another readwriter
			int shaderPointer = (int) (rab.readUInt(0xB8) - castedTag.getOffset() - castedTag.getMagic());
			// Chunk 0 is read as a table of 72-byte entries holding shader index, first index and
			// index count from byte 4.
			for(int j = 0; j < chunkCounts[0]; j++){
				
				int offset = (offsets[0] + (j * 72) + 4);
							
				int shaderIndex = rawReader.readBuffedUShort(offset);
				int indicesStart = rawReader.readBuffedUShort(offset + 2);
				int indicesCount = rawReader.readBuffedUShort(offset + 4);
							
				int offsetToShaderData = shaderPointer + (shaderIndex * 32);
				long id = rab.readUInt(offsetToShaderData + 12);
				CompliedHalo2TagInstance shaderTag = castedTag.getMap().getTagStore().getTagInstanceByID(id);
				// An entry whose shader tag is not found adds no ShaderWrapping.
				if(shaderTag == null) continue;
				
				CompliedHalo2Shader shader = new CompliedHalo2Shader(shaderTag);
				ShaderWrapping shaderWrapping = new ShaderWrapping(shader, indicesStart, indicesCount);
				mesh.shaderWrappings.add(shaderWrapping);	
			}
			
			//then load raw
			
				//READ INDICES CHUNK
			for(int j = 0; j < chunkCounts[indicesChunkIndex]; j++){
				// Indices are read as signed 16-bit values.
				short indice = rawReader.readBuffedShort(offsets[indicesChunkIndex] + (j*2));
				mesh.indices.add(indice);
			}
			
				//READ VERTICES CHUNK
			chunkSizes[verticesChunkIndex] = sizes[verticesChunkIndex] / vertCount;
			for(int j = 0; j < vertCount; j++){
				int offset = offsets[verticesChunkIndex] + (j * chunkSizes[verticesChunkIndex]);
				Vector3 vert = new Vector3(rawReader.readBuffedFloat(offset),
						rawReader.readBuffedFloat(offset + 4),
						rawReader.readBuffedFloat(offset + 8));
				
				mesh.vertices.add(vert);
			}
			// UV and normal strides are fixed at 8 and 12 bytes.
			chunkSizes[uvsChunkIndex] = 8;
			for(int j = 0; j < vertCount; j++){
				int offset = offsets[uvsChunkIndex] + (j * chunkSizes[uvsChunkIndex]);
				Vector2 uv = new Vector2(rawReader.readBuffedFloat(offset),
						rawReader.readBuffedFloat(offset + 4));
				
				mesh.uvs.add(uv);
			}
			
			chunkSizes[normalsChunkIndex] = 12;
			for(int j = 0; j < vertCount; j++){
				int offset = offsets[normalsChunkIndex] + (j * chunkSizes[normalsChunkIndex]);
				// Each 12-byte entry packs normal, binormal and tangent as three ints.
				mesh.normals.add( decompressNormal(rawReader.readBuffedInt(offset)) );
				mesh.biNormals.add( decompressNormal(rawReader.readBuffedInt(offset+4)));
				mesh.tangents.add( decompressNormal(rawReader.readBuffedInt(offset+8)));
			}
			
			if(lightMapUVsChunkIndex != -1){
				chunkSizes[lightMapUVsChunkIndex] = 4;
				for(int j = 0; j < vertCount; j++){
					//U and V have a 2 byte datatype
					int offset = offsets[lightMapUVsChunkIndex] + (chunkSizes[lightMapUVsChunkIndex] * j);
					short packedValue = rawReader.readBuffedShort(offset);
					// Each signed short maps into [-1, 1]; -32768 gives -1 and 32767 gives 1.
					float u = decompressVertice(packedValue, -1.0f, 1.0f);
					packedValue = rawReader.readBuffedShort(offset+2);
					float v = decompressVertice(packedValue, -1.0f, 1.0f);
					
					Vector2 uv2 = new Vector2(u, v);
					mesh.lightMapUVs.add(uv2);
				}
			}
			
			this.meshs.add(mesh);	
			rawReader.buffer = null;
			rawReader = null;
		}
		
	}
	
	public void loadSpawns() throws Exception {
		CompliedHalo2TagInstance matgTag = castedTag.getMap().getTagStore().getTagInstance(0);
		CompliedHalo2TagInstance scnrTag = castedTag.getMap().getTagStore().getTagInstance(3);
		
		raf.buffer(matgTag.getOffset(), matgTag.getFullMetaSize());
		new RandomAccessBuffer(raf.fileBuffer,ByteOrder.LITTLE_ENDIAN);
		
		// Re-buffers raf with the index-3 tag's meta; killBuffer releases it once wrapped.
		raf.buffer(scnrTag.getOffset(), scnrTag.getFullMetaSize());                                                                                                      
		RandomAccessBuffer scnrRAB = new RandomAccessBuffer(raf.fileBuffer,ByteOrder.LITTLE_ENDIAN);
		raf.killBuffer();
		
		// The spawn count is at 0x120 and its pointer at 0x124; entries are 0x90 bytes apart.
		int chunkCount = scnrRAB.readInt(0x120);	
		int pointer = (int) (scnrRAB.readUInt(0x124) - scnrTag.getMagic() - scnrTag.getOffset());

		// the scenario's player spawns
		spawns = new Spawns();
		for(int i =0; i < chunkCount; i++){
			Spawns.Spawn spawn = new Spawns.Spawn();
			// Location floats start 64 bytes into each entry and three rotation floats follow
			// directly, so one seek serves all six reads.
			scnrRAB.seek( pointer + (i*0x90) + 64 );
			spawn.location = new Vector3(scnrRAB.readFloat(), scnrRAB.readFloat(), scnrRAB.readFloat());
			spawn.rotation = new Vector3(scnrRAB.readFloat(), scnrRAB.readFloat(), scnrRAB.readFloat());
			spawn.rotationType = Spawns.RotationType.YAW_PITCH_ROLL;
			spawns.players.add(spawn);
		}
	}
	
	/**
	 * Bits 0 to 9 hold X with its sign in bit 10, bits 11 to 20 Y with sign bit 21, and bits 22 to
	 * 30 Z with sign bit 31.
	 */
	public static Vector3 decompressNormal(int compressedNormal){
		int xBits = compressedNormal & 0x3FF;
		// Both operands are subnormal floats proportional to their integer bits, so the quotient
		// is xBits/1023; e.g. 1023 gives 1.0.
		float xValue = Float.intBitsToFloat(xBits) / Float.intBitsToFloat(1023);
		int xSign = (compressedNormal >> 10) & 1;
		// A set sign maps v to -(1 - v), so bits 0 with sign give -1 and bits 1023 with sign give
		// -0.
		if(xSign == 1){
			xValue = 1.0f - xValue;
			xValue = -xValue;
		}
		
		int yBits = (compressedNormal >> 11) & 0x3FF;
		float yValue = Float.intBitsToFloat(yBits)/ Float.intBitsToFloat(1023);
		int ySign = (compressedNormal >> 21) & 1;
		if(ySign == 1){
			yValue = 1.0f - yValue;
			yValue = -yValue;
		}
		
		int zBits = (compressedNormal >> 22) & 0x1FF;
		float zValue = Float.intBitsToFloat(zBits) / Float.intBitsToFloat(511);
		int zSign = (compressedNormal >> 31) & 1;
		if(zSign == 1){
			zValue = 1.0f - zValue;
			zValue = -zValue;
		}

		return new Vector3(xValue, yValue, zValue);
	}
	
	/**
	 * Packs into the layout decompressNormal reads; negative components are negated in place, so
	 * the caller's vector ends up with non-negative components.
	 */
	public static int compressNormal(Vector3 normal){
		//store the X component
		boolean ns1 = false;
		if(normal.x < 0){
			ns1 = true;
			normal.x = -normal.x;
		}
		// Scaling by the subnormal constant and taking the bits yields about x times 1023 as an
		// integer; e.g. 1.0 gives 1023.
		float scaledX = normal.x * Float.intBitsToFloat(1023);
		int normalBinaryX = Float.floatToIntBits(scaledX);
		if(ns1) normalBinaryX = (-normalBinaryX) + 1 | (int) Math.pow(2, 10);
	
		boolean ns2 = false;
		if(normal.y < 0){
			ns2 = true;
			normal.y = -normal.y;
		}
		float scaledY = normal.y * Float.intBitsToFloat(1023);
		int normalBinaryY = Float.floatToIntBits(scaledY);
		if(ns2) normalBinaryY = (-normalBinaryY) + 1 | (int) Math.pow(2, 10);
		// Y moves to bit 11 and Z to bit 22 before the three fields are ORed together.
		normalBinaryY = normalBinaryY << 11;	

		boolean ns3 = false;
		if(normal.z < 0){
			ns3 = true;
			normal.z = -normal.z;
		}
		float scaledZ = normal.z * Float.intBitsToFloat(511);
		int normalBinaryZ = Float.floatToIntBits(scaledZ);
		if(ns3) normalBinaryZ = (-normalBinaryZ) + 1 | (int) Math.pow(2, 9);
		normalBinaryZ = normalBinaryZ << 22;
		
		return normalBinaryZ | normalBinaryY | normalBinaryX;
	}
	
	public static float decompressVertice(float input, float min, float max){
		// Maps a signed 16-bit value onto [min, max]; e.g. 0 gives about 0.0000153 for [-1, 1].
		float percent = (input + 32768) / 65535.0f;
		return (percent * (max - min)) + min;
	}
	
	/**
	 * Inverse of decompressVertice without rounding, so min gives -32768 and max gives 32767 as
	 * floats.
	 */
	public static float compressVertice(float input, float min, float max){
		float result = input - min;
		result /= (max - min);
		result *= 65535.0f;
		result -= 32768.0f;
		return result;
	}
	
	@Override
	public CompliedHalo2TagInstance getTag() {
		return this.castedTag;
	}
	
	@Override
	public Model getModel(Spawns.Spawn spawn) {
		return null;
	} 
}
