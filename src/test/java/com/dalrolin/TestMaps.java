package com.dalrolin;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes small synthetic map files holding only the fields the map readers look at.
 */
public class TestMaps {

	/** Address of the first meta byte in Halo2 test maps. */
	public static final long META_ADDRESS = 0x80061000L;
	public static final long PRIMARY_MAGIC = 0x80000000L;
	public static final int RAW_START = 0x800;
	/** One DXT1 8x8 picture whose colour is pure red (0xF800). */
	public static final int BITMAP_SIZE = 32;
	public static final String[] SCRIPTS = { "", "red", "blue" };

	public static class Tag {
		public String type, path;
		public byte[] meta;
		public long id;
		public int fileOffset;

		public Tag(String type, String path, int size, int index) {
			this.type = type;
			this.path = path;
			this.meta = new byte[size];
			this.id = ((0xE174L + index) << 16) | index;
		}

		public ByteBuffer buffer() {
			return ByteBuffer.wrap(meta).order(ByteOrder.LITTLE_ENDIAN);
		}

		public long address() {
			return fileOffset + magic;
		}

		/** address less file offset */
		long magic;
	}

	static int pad(int size) {
		return (size + 511) / 512 * 512;
	}

	static void putString(ByteBuffer b, int at, String s) {
		for (int i = 0; i < s.length(); i++)
			b.put(at + i, (byte) s.charAt(i));
	}

	static void putReversed(ByteBuffer b, int at, String s) {
		for (int i = 0; i < 4; i++)
			b.put(at + 3 - i, (byte) s.charAt(i));
	}

	/**
	 * A Halo2 map named name with the tags matg, mode, jmad, scnr, bitm (one red DXT1 8x8 image),
	 * shad (depending on the bitm) and ugh!.
	 */
	public static File halo2(File dir, String name) throws Exception {
		return halo2(dir, name, false);
	}

	/**
	 * With bsp, the map also has an sbsp in its raw area, listed in the scenario: one mesh of one
	 * triangle, and a collision of one face over three vertices.
	 */
	public static File halo2(File dir, String name, boolean bsp) throws Exception {
		return halo2(new File(dir, name + ".map"), name, standardTags(name, bsp));
	}

	public static List<Tag> standardTags(String name, boolean bsp) {
		List<Tag> tags = new ArrayList<Tag>();
		tags.add(new Tag("matg", "globals\\globals", 0x284, 0));
		tags.add(new Tag("mode", "objects\\box\\box", 0x84, 1));
		tags.add(new Tag("jmad", "objects\\box\\box", 0xBC, 2));
		// Fixer and the BSP reader take the scenario as tag number 3
		tags.add(new Tag("scnr", "scenarios\\test\\" + name, 0x3E0, 3));
		tags.add(new Tag("bitm", "textures\\red", 0x4C + 0x74, 4));
		tags.add(new Tag("shad", "shaders\\red", 0x54 + 0x20, 5));
		if (bsp) {
			tags.get(3).meta = new byte[0x3E0 + 68];
			tags.add(new Tag("sbsp", "scenarios\\test\\" + name + " bsp", 0x500, 7));
		}
		// injection moves the last tag, the sounds tag, past the new ones
		tags.add(new Tag("ugh!", "sound\\ugh", 0x58, 6));
		return tags;
	}

	public static File halo2(File file, String name, List<Tag> tags) throws Exception {
		int scriptsSize = 0;
		for (String s : SCRIPTS)
			scriptsSize += s.length() + 1;
		int pathsSize = 0;
		for (Tag t : tags)
			pathsSize += t.path.length() + 1;
		int metaSize = 0;
		for (Tag t : tags)
			if (!t.type.equals("sbsp"))
				metaSize += t.meta.length;

		// an sbsp lives in the raw area: 16 bytes of block header, its meta, then its mesh raw
		int bspBlock = RAW_START + pad(BITMAP_SIZE);
		Tag sbsp = find(tags, "sbsp");
		int meshRaw = bspBlock + pad(16 + 0x500);
		int script128 = sbsp == null ? bspBlock : meshRaw + pad(8 + MESH_RAW.length);
		int scriptIndex = script128 + pad(SCRIPTS.length * 128);
		int scriptStrings = scriptIndex + pad(SCRIPTS.length * 4);
		int fileTable = scriptStrings + pad(scriptsSize);
		int fileIndex = fileTable + pad(pathsSize);
		int indexOffset = fileIndex + pad(tags.size() * 4);
		int indexSize = pad(32 + tags.size() * 16);
		int metaStart = indexOffset + indexSize;
		int length = metaStart + pad(metaSize);

		int at = metaStart;
		for (Tag t : tags) {
			if (t == sbsp) {
				t.fileOffset = bspBlock + 16;
				t.magic = BSP_ADDRESS - bspBlock;
				continue;
			}
			t.magic = META_ADDRESS - metaStart;
			t.fileOffset = at;
			at += t.meta.length;
		}
		fillTags(tags);
		if (sbsp != null)
			fillBsp(tags, bspBlock, meshRaw);

		ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		putReversed(b, 0, "head");
		b.putInt(4, 8);
		b.putInt(8, length);
		b.putInt(0x10, indexOffset);
		b.putInt(0x14, indexSize);
		b.putInt(0x18, pad(metaSize));
		b.putInt(0x1C, length - RAW_START);
		putString(b, 0x120, "02.09.27.09809");
		b.putInt(0x140, 1);
		b.putInt(0x160, script128);
		b.putInt(0x164, SCRIPTS.length);
		b.putInt(0x168, scriptsSize);
		b.putInt(0x16C, scriptIndex);
		b.putInt(0x170, scriptStrings);
		putString(b, 0x198, name);
		putString(b, 0x1BC, find(tags, "scnr").path);
		b.putInt(0x2C0, tags.size());
		b.putInt(0x2C4, fileTable);
		b.putInt(0x2C8, pathsSize);
		b.putInt(0x2CC, fileIndex);
		putReversed(b, 0x7FC, "foot");

		if (sbsp != null) {
			b.position(meshRaw + 8);
			b.put(MESH_RAW);
		}
		// one DXT1 block repeated four times: both colours 0xF800, every pixel colour 0
		for (int i = 0; i < 4; i++) {
			b.putShort(RAW_START + i * 8, (short) 0xF800);
			b.putShort(RAW_START + i * 8 + 2, (short) 0xF800);
		}

		int s = 0;
		for (int i = 0; i < SCRIPTS.length; i++) {
			putString(b, script128 + i * 128, SCRIPTS[i]);
			b.putInt(scriptIndex + i * 4, s);
			putString(b, scriptStrings + s, SCRIPTS[i]);
			s += SCRIPTS[i].length() + 1;
		}

		int p = 0;
		for (int i = 0; i < tags.size(); i++) {
			Tag t = tags.get(i);
			b.putInt(fileIndex + i * 4, p);
			putString(b, fileTable + p, t.path);
			p += t.path.length() + 1;
		}

		int entries = indexOffset + 32;
		b.putInt(indexOffset, (int) (PRIMARY_MAGIC + entries));
		b.putInt(indexOffset + 8, (int) (PRIMARY_MAGIC + entries));
		b.putInt(indexOffset + 24, tags.size());
		putReversed(b, indexOffset + 28, "tags");
		for (int i = 0; i < tags.size(); i++) {
			Tag t = tags.get(i);
			putReversed(b, entries + i * 16, t.type);
			b.putInt(entries + i * 16 + 4, (int) t.id);
			if (t != sbsp) {
				b.putInt(entries + i * 16 + 8, (int) t.address());
				b.putInt(entries + i * 16 + 12, t.meta.length);
			}
			b.position(t.fileOffset);
			b.put(t.meta);
		}

		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}

	/**
	 * Fills the fields the map reader needs: the scenario's BSP table pointer, the bitmap's image
	 * chunk and the shader's bitmap.
	 */
	static void fillTags(List<Tag> tags) {
		for (Tag t : tags) {
			ByteBuffer m = t.buffer();
			if (t.type.equals("scnr")) {
				m.putInt(0x214, (int) t.address());
			} else if (t.type.equals("bitm")) {
				m.putInt(0x44, 1);
				m.putInt(0x48, (int) (t.address() + 0x4C));
				int c = 0x4C;
				putString(m, c, "mtib");
				m.putShort(c + 4, (short) 8);
				m.putShort(c + 6, (short) 8);
				m.putShort(c + 8, (short) 1);
				m.putShort(c + 0xC, (short) 0xE);
				for (int i = 0; i < 6; i++)
					m.putInt(c + 0x1C + i * 4, i == 0 ? RAW_START : -1);
				m.putInt(c + 0x34, BITMAP_SIZE);
			} else if (t.type.equals("shad")) {
				Tag bitm = find(tags, "bitm");
				m.putInt(0x0C, 1);
				m.putInt(0x10, (int) (t.address() + 0x54));
				putReversed(m, 0x54, "bitm");
				m.putInt(0x58, (int) bitm.id);
			}
		}
	}

	public static final long BSP_ADDRESS = 0x80A00000L;
	/** Mesh raw after its 8-byte header: shader, indices, vertices, uvs, normals, lightmap uvs. */
	static final byte[] MESH_RAW = new byte[188];
	static final int[][] MESH_CHUNKS = { { 72, 72, 0 }, { 2, 6, 72 }, { 0, 36, 80 }, { 8, 24, 116 }, { 12, 36, 140 },
			{ 3, 12, 176 } };

	static {
		ByteBuffer r = ByteBuffer.wrap(MESH_RAW).order(ByteOrder.LITTLE_ENDIAN);
		r.putShort(8, (short) 3);
		for (int i = 0; i < 3; i++) {
			r.putShort(72 + i * 2, (short) i);
			r.putFloat(80 + i * 12 + (i == 0 ? 0 : i - 1) * 4, i == 0 ? 0 : 1);
			r.putShort(176 + i * 4, (short) 32767);
			r.putShort(176 + i * 4 + 2, (short) -32768);
		}
	}

	/**
	 * The sbsp meta (offsets from its start), the scenario's BSP table entry for it.
	 */
	static void fillBsp(List<Tag> tags, int bspBlock, int meshRaw) {
		Tag sbsp = find(tags, "sbsp");
		ByteBuffer m = sbsp.buffer();
		long a = sbsp.address();
		m.putInt(0x34, 1);
		m.putInt(0x38, (int) (a + 0x300));
		m.putInt(0x300 + 0x30, 1);
		m.putInt(0x300 + 0x34, (int) (a + 0x340));
		m.putInt(0x300 + 0x38, 3);
		m.putInt(0x300 + 0x3C, (int) (a + 0x350));
		m.putShort(0x340, (short) 0);
		m.putShort(0x342, (short) 1);
		m.putShort(0x344, (short) 2);
		m.putFloat(0x350 + 16, 1);
		m.putFloat(0x350 + 32 + 4, 1);
		m.putInt(0xB4, 1);
		m.putInt(0xB8, (int) (a + 0x380));
		m.putInt(0x380 + 12, (int) find(tags, "shad").id);
		m.putInt(0xBC, 1);
		m.putInt(0xC0, (int) (a + 0x3A0));
		m.putShort(0x3A0, (short) 3);
		m.putInt(0x3A0 + 40, meshRaw);
		m.putInt(0x3A0 + 52, MESH_RAW.length);
		m.putInt(0x3A0 + 56, MESH_CHUNKS.length);
		m.putInt(0x3A0 + 60, (int) (a + 0x460));
		for (int i = 0; i < MESH_CHUNKS.length; i++) {
			m.putShort(0x460 + i * 16 + 6, (short) MESH_CHUNKS[i][0]);
			m.putInt(0x460 + i * 16 + 8, MESH_CHUNKS[i][1]);
			m.putInt(0x460 + i * 16 + 12, MESH_CHUNKS[i][2]);
		}
		Tag scnr = find(tags, "scnr");
		ByteBuffer s = scnr.buffer();
		s.putInt(0x210, 1);
		s.putInt(0x214, (int) (scnr.address() + 0x3E0));
		s.putInt(0x3E0, bspBlock);
		s.putInt(0x3E0 + 4, 16 + 0x500);
		s.putInt(0x3E0 + 8, (int) BSP_ADDRESS);
		s.putInt(0x3E0 + 20, (int) sbsp.id);
		s.putInt(0x3E0 + 28, -1);
	}

	public static Tag find(List<Tag> tags, String type) {
		for (Tag t : tags)
			if (t.type.equals(type))
				return t;
		return null;
	}

	/**
	 * A Halo1 map of the given version (7 or 609) with a bitm, a weap and a scnr tag.
	 */
	public static File halo1(File dir, String name, int version) throws Exception {
		String[][] tags = { { "bitm", "", "", "levels\\test\\red" }, { "weap", "item", "obje", "weapons\\rifle" },
				{ "scnr", "", "", "levels\\test\\" + name } };
		int indexOffset = 0x800;
		int entries = indexOffset + 0x28;
		int paths = entries + tags.length * 32;
		int metaStart = paths + 0x100;
		int metaSize = 0x40;
		int length = metaStart + tags.length * metaSize;
		long magic = 0x40440000L - indexOffset - 0x28;

		ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		putString(b, 0, "daeh");
		b.putInt(4, version);
		b.putInt(8, length);
		b.putInt(16, indexOffset);
		putString(b, 32, name);
		putString(b, 64, "01.00.00.0564");
		b.putInt(96, 1);
		putString(b, 2044, "toof");
		b.putInt(indexOffset, (int) (magic + entries));
		b.putInt(indexOffset + 12, tags.length);
		int p = paths;
		for (int i = 0; i < tags.length; i++) {
			int e = entries + i * 32;
			for (int j = 0; j < 3; j++)
				if (!tags[i][j].isEmpty())
					putReversed(b, e + j * 4, tags[i][j]);
			b.putInt(e + 12, (int) (0xE1740000L + i));
			b.putInt(e + 16, (int) (magic + p));
			b.putInt(e + 20, (int) (magic + metaStart + i * metaSize));
			putString(b, p, tags[i][3]);
			p += tags[i][3].length() + 1;
		}
		// the weap meta, as test/weap.ent describes it
		int weap = metaStart + metaSize;
		putString(b, weap, "rifle");
		b.putShort(weap + 32, (short) 1);
		b.putInt(weap + 36, 8);
		b.putFloat(weap + 40, 2.5f);
		putReversed(b, weap + 44, "bitm");
		b.putInt(weap + 48, (int) 0xE1740000L);
		b.putInt(weap + 52, 7);
		File file = new File(dir, name + ".map");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}
}
