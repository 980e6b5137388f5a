/*
 * Keeps a persisted list of SimpleBroadcaster records keyed by uid. Each call parses the stored
 * JSON into a fresh list, changes that list in memory and serializes the whole list back. The bulk
 * save either replaces the stored list or appends to it, the single save inserts or updates by
 * uid, and getBroadcaster does a linear lookup.
 */
package com.weltatra.yizhiliao.model;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LocaleConstants;

import java.util.List;

/**
 * Stores SimpleBroadcaster entries as one JSON list in the file named by LocaleConstants.simpleMapFile.
 * Every call reads or rewrites the whole file, and nothing here locks it between the read and the
 * write.
 */
public class SimpleInfoManager {
    private static SimpleInfoManager instance = new SimpleInfoManager();
    private Context context;

    public static SimpleInfoManager getInstance() {
        if (instance == null) {
            instance = new SimpleInfoManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input returns before the file is touched, so an empty list can never clear
     * stored entries. With isInit the file is replaced by exactly these entries. Otherwise they
     * are appended without any uid check, so a uid can appear twice and getBroadcaster then
     * returns the first copy.
     */
    public void save(List<SimpleBroadcaster> entities, boolean isInit) {
        if ((entities == null) || (entities.size() <= 0)) {
            return;
        }
        if (isInit) {
            FileUtils
                    .writeText(LocaleConstants.simpleMapFile,
                            GsonUtils.toJson(entities), Context.MODE_PRIVATE);
        } else {
            List<SimpleBroadcaster> list = GsonUtils
                    .fromJson(
                            FileUtils.readText(LocaleConstants.simpleMapFile),
                            new TypeToken<List<SimpleBroadcaster>>() {
                            }.getType());
            // When the stored text yields no list, nothing is written, so neither this path nor
            // the single save can create the first list; only the isInit path does.
            if (list != null) {
                list.addAll(entities);
                FileUtils.writeText(LocaleConstants.simpleMapFile,
                        GsonUtils.toJson(list), Context.MODE_PRIVATE);
            }
        }
    }

    public void save(SimpleBroadcaster entity) {
        List<SimpleBroadcaster> list = GsonUtils
                .fromJson(
                        FileUtils.readText(LocaleConstants.simpleMapFile),
                        new TypeToken<List<SimpleBroadcaster>>() {
                        }.getType());
        if (list != null) {
            // With stored uids [a, b, c], an entity with uid b gives index 1 and replaces b in
            // place, while uid d gives -1 and is appended at index 3.
            int index = indexOfEntity(list, entity);
            if (index == -1) {
                list.add(entity);
            } else {
                list.set(index, entity);
            }
            FileUtils.writeText(LocaleConstants.simpleMapFile,
                    GsonUtils.toJson(list), Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns the position of the first entry whose uid equals the entity's, or -1. Every stored
     * entry needs a non-null uid, because equals is called on it.
     */
    private int indexOfEntity(List<SimpleBroadcaster> list,
                                 SimpleBroadcaster entity) {
        int i = 0;
        for (SimpleBroadcaster broadcaster : list) {
            if (broadcaster.getUid().equals(entity.getUid())) {
                return i;
            } else {
                i++;
            }
        }
        return -1;
    }

    public SimpleBroadcaster getBroadcaster(String uid) {
        List<SimpleBroadcaster> list = GsonUtils
                .fromJson(
                        FileUtils.readText(LocaleConstants.simpleMapFile),
                        new TypeToken<List<SimpleBroadcaster>>() {
                        }.getType());
        if (list == null) {
            return null;
        }
        for (SimpleBroadcaster broadcaster : list) {
            // Returns the first match, and null when the uid is absent or no list could be parsed.
            if (broadcaster.getUid().equals(uid)) {
                return broadcaster;
            }
        }
        return null;
    }
}
