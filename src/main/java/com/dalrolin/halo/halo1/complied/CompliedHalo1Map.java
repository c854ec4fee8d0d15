/*
 * Opens a compiled map file for reading and writing, sets up its header and tag index, and then
 * hands out data containers that read tag meta and reflexive blocks from that same file. The
 * constructor's steps must run in order. The file handle must exist before the header reads from
 * it. The header must be assigned before the tag store is built, because the tag store and its
 * index header read the version, index offset and magic through map.mapHeader. Reflexive
 * containers are looked up by file position in metaSever and registered with the owning tag's
 * container group, so a repeated request for one block can get back the container made first.
 */
package com.dalrolin.halo.halo1.complied;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.ChunkHandler;
import com.dalrolin.halo.extractAndImport.MapExtract;
import com.dalrolin.halo.extractAndImport.MapExtractListener;
import com.dalrolin.halo.extractAndImport.MapInjectListener;
import com.dalrolin.halo.halo1.Halo1Map;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.RawHandler;
import com.dalrolin.halo.skeleton.ScanFind;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.TagStore;

import io.CompliedMetaDataContainer;
import io.CompliedReflexiveDataContainer;
import io.DataContainer;
import io.MetaDataContainer;
import io.ReflexiveDataContainer;

import java.io.File;
import java.util.ArrayList;

public class CompliedHalo1Map extends Halo1Map {

    /**
     * One read-write handle shared by the header, the tag store, every tag and the reflexive
     * containers built here; the header and tag store read from it while the map is being
     * constructed.
     */
    public RandomAccessFileSP raf;
    public CompliedHalo1MapHeader mapHeader;
    public CompliedHalo1TagStore tagStore;

    public CompliedHalo1Map(File file) throws Exception {
        super(file);
        raf = new RandomAccessFileSP(file, "rw");
        mapHeader = new CompliedHalo1MapHeader(this);
        tagStore = new CompliedHalo1TagStore(this);
    }

    @Override
    public CompliedHalo1MapHeader getMapHeader() {
        return mapHeader;
    }

    /**
     * Returns a container covering chunkCount chunks of the reflexive, or one already made at the
     * same file position. reflexiveID must be a Long and tag a CompliedHalo1TagInstance, or the
     * casts throw ClassCastException.
     */
    @Override
    public ReflexiveDataContainer getReflexiveContainer(TagInstance tag, Map.IndexedReflexive reflexive, Object reflexiveID, int chunkCount, boolean raw) throws Exception {

        // reflexiveID arrives as a Long memory address, and subtracting the tag's magic turns it
        // into a file position. For example, address 0x1500 with magic 0x1000 gives file offset
        // 0x500.
        long pointer = ((Long) reflexiveID) - ((CompliedHalo1TagInstance) tag).getMagic();
        if (tag.type.equals("sbsp")) {

        } else if (tag.type.equals("ltmp")) {

        }


        // A chunk count of zero or less, or an address below the tag's magic (which gives a
        // negative file position), skips the lookup and falls through to the empty fallback
        // container.
        if (chunkCount > 0 && pointer >= 0) {
            // A container found here is returned with the length it was first made with, whatever
            // chunkCount this call passes.
            CompliedReflexiveDataContainer data = (CompliedReflexiveDataContainer) metaSever.getDataContainer(raf, pointer);
            if (data == null) {
                // The byte length is chunkSize times chunkCount; for example, 3 chunks of 12 bytes
                // give 36 bytes.
                data = new CompliedReflexiveDataContainer(tag, reflexive, raf, pointer, (reflexive.reflexive.chunkSize * chunkCount), raw);

            }

            // Registers the container, new or reused, with the tag's group; this line needs the
            // tag to already have a group in tagDataContainersByTag.
            metaSever.tagDataContainersByTag.get(tag).addDataContainer(data);
            return data;
        }
        System.out.println("screwedup reflexive");
        // The fallback container starts at offset 0 with length 0 and is not registered with the
        // tag, so it covers no bytes of the file.
        return new CompliedReflexiveDataContainer(tag, reflexive, raf, 0, 0, raw);
    }

    @Override
    public TagStore getTagStore() {
        return tagStore;
    }

    /**
     * Builds a new meta container for the tag on every call, with no lookup; the tag must be a
     * CompliedHalo1TagInstance.
     */
    @Override
    public MetaDataContainer openMetaDataContainer(TagInstance tag, boolean raw) throws Exception {
        System.out.println(tag.getFullPath() + " nm " + tag.offset + "  " + tag.getOffset());
        return new CompliedMetaDataContainer((CompliedHalo1TagInstance) tag, raw);
    }



    @Override
    public Object[] doScan(int scanType, DataContainer container, TagInstance tag) throws Exception {
        return null;
    }

    @Override
    public int[] getAvailableScanTypes() {
        return null;
    }

    @Override
    public String getKeyName(int scanType, int pos) {
        return null;
    }

    @Override
    public int[] getKeys(int scanType) {
        return null;
    }

    @Override
    public Object getNull(int scanType, int pos) {
        return null;
    }

    @Override
    public Object[] getOptions(int scanType, Object[] keys) {
        return null;
    }

    @Override
    public String getScanName(int scanType) {
        return null;
    }

    @Override
    public void fixMap(Object offset, long start, int amount) {
    }

    @Override
    public void saveScanValue(int scanType, DataContainer container, ScanFind find, Object[] itemOptions) throws Exception {

    }

    @Override
    public MapExtract exportMapExtract(TagInstance tag, boolean recursive, boolean raw, MapExtractListener listener) {
        return null;
    }

    @Override
    public void importMapExtract(MapExtract extract, boolean recursive, boolean duplicate, String suffix, boolean raw, MapInjectListener listener) {
    }

    @Override
    public int padToSize() {
        return 1;
    }

    @Override
    public RawHandler getRawMap() {
        return null;
    }

    @Override
    public void complie(File dir) throws Exception {
    }

    @Override
    public void decomplie(File dir) throws Exception {
    }

    @Override
    public void peformReflexiveChange(Map.ReflexiveChange change) throws Exception {
    }

    @Override
    public ChunkHandler.UsableChunk getChunk(TagInstance tag, Map.IndexedReflexiveChunk indexedReflexiveChunk) throws Exception {
        return null;
    }

    @Override
    public ArrayList<Map.TagReference> tagReferenceScan(TagInstance scan) throws Exception {
        return null;
    }
}
