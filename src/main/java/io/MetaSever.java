/*
 * Keeps a registry of open tags, each wrapped in a TagDataContainer that collects the
 * MetaDataContainers read for that tag, reachable both by tag and in opening order. openTag builds
 * the wrapper and its main container, reusing the main container of a tag already open and
 * otherwise asking the tag's map for a new one with the raw flag. Lookups by resource and offset
 * search the open tags in turn. Each TagDataContainer counts and saves its pending changes by
 * walking its container list and the changes each container holds.
 */
package io;

import com.dalrolin.halo.skeleton.TagInstance;

import java.util.ArrayList;
import java.util.HashMap;

public class MetaSever
{
    /**
     * Passed to the tag's map for every newly opened metadata container; this class never
     * reassigns it.
     */
    boolean raw = true;
    public ArrayList<TagDataContainer> tagDataContainers;
    public HashMap<TagInstance, TagDataContainer> tagDataContainersByTag;

    public MetaSever()
    {
        tagDataContainers = new ArrayList<TagDataContainer>();
        tagDataContainersByTag = new HashMap<TagInstance, TagDataContainer>();
    }

    /**
     * Opening a tag that is already open yields a new wrapper sharing the old main container. The
     * map then points at the new wrapper while both stay in tagDataContainers, so the count of
     * open tags grows by one on each call.
     */
    public TagDataContainer openTag(TagInstance tag) throws Exception
    {
        TagDataContainer tagDataContainer = new TagDataContainer(tag);
        TagDataContainer existing = tagDataContainersByTag.get(tag);

        MetaDataContainer metaDataContainer;

        if(existing != null)
            metaDataContainer = existing.mainMetaContainer;
        else
            metaDataContainer = tag.getMap().openMetaDataContainer(tag, raw);

        tagDataContainer.mainMetaContainer = metaDataContainer;

        tagDataContainer.addDataContainer(metaDataContainer);
        tagDataContainers.add(tagDataContainer);
        tagDataContainersByTag.put(tag, tagDataContainer);
        return tagDataContainer;
    }

    public boolean isRawWriting()
    {
        return raw;
    }

    public TagDataContainer getTagDataContainer(TagInstance tag)
    {
        return tagDataContainersByTag.get(tag);
    }

    /**
     * Removes the wrapper the map currently holds for the tag, and that wrapper from the list; an
     * earlier wrapper from a repeated open stays listed. For a tag that is not open it returns
     * null and changes nothing.
     */
    public TagDataContainer closeTag(TagInstance tag)
    {
        TagDataContainer tagDataContainer = tagDataContainersByTag.remove(tag);
        tagDataContainers.remove(tagDataContainer);
        return tagDataContainer;
    }

    public int getCountOfOpenTags()
    {
        return tagDataContainers.size();
    }

    public TagDataContainer getTagDataContainer(int index)
    {
        return tagDataContainers.get(index);
    }

    /**
     * Returns the first container keyed by this resource and offset, checking the open tags in
     * opening order. A null res throws IllegalArgumentException from TwoKeyHashMap's key pair.
     */
    public MetaDataContainer getDataContainer(Object res, long offset)
    {
        for (int i = 0; i < tagDataContainers.size(); i++)
        {
            TagDataContainer tagDataContainer = tagDataContainers.get(i);
            MetaDataContainer result = tagDataContainer.getDataContainer(res, offset);
            if (result != null)
                return result;
        }
        return null;
    }

    public class TagDataContainer
    {
        public TagInstance tag;
        TwoKeyHashMap<Object, Long, MetaDataContainer> dataContainers;
        public ArrayList<MetaDataContainer> dataContainersList;
        public MetaDataContainer mainMetaContainer;

        public TagDataContainer(TagInstance tag)
        {
            this.tag = tag;
            dataContainers = new TwoKeyHashMap<Object, Long, MetaDataContainer>();
            dataContainersList = new ArrayList<MetaDataContainer>();
        }

        public MetaSever getMetaSever()
        {
            return MetaSever.this;
        }

        public MetaDataContainer getDataContainer(Object res, long offset)
        {
            return dataContainers.get(res, offset);
        }

        /**
         * A second container with the same resource and offset replaces the map entry, but both
         * stay in dataContainersList. A container already listed, met again by another view of
         * the tag, is listed once.
         */
        public void addDataContainer(MetaDataContainer metaDataContainer)
        {
            dataContainers.put(metaDataContainer.getResource(), metaDataContainer.getOffset(), metaDataContainer);
            if (!dataContainersList.contains(metaDataContainer))
                dataContainersList.add(metaDataContainer);
        }

        /**
         * Counts every change whose raw flag is false across all listed containers, so a container
         * with three pending changes adds three.
         */
        public int getUnsavedChanges()
        {
            int unsaved = 0;
            for (int i = 0; i < dataContainersList.size(); i++)
            {
                MetaDataContainer metaContainer = dataContainersList.get(i);
                for (int j = 0; j < metaContainer.changes.size(); j++)
                {
                    DataContainer.ValueChange change = metaContainer.changes.get(j);
                    if (!change.raw)
                        unsaved++;
                }
            }
            return unsaved;
        }

        /**
         * Each container with a pending change gets one saveChanges call before its changes are
         * flagged raw. If saveChanges throws, containers already handled stay flagged, and the
         * failing one keeps its pending changes.
         */
        public void saveAllChanges() throws Exception
        {
            for (int i = 0; i < dataContainersList.size(); i++)
            {
                MetaDataContainer metaContainer = dataContainersList.get(i);
                boolean written = false;
                for (int j = 0; j < metaContainer.changes.size(); j++)
                {
                    DataContainer.ValueChange change = metaContainer.changes.get(j);
                    if (!change.raw)
                    {
                        // each container is saved at most once
                        if (!written)
                        {
                            metaContainer.saveChanges();
                            written = true;
                        }
                        change.raw = true;
                    }
                }
            }
        }


    }
}
