/*
 * Passes song lists between screens through one shared instance: a list stored under a key is
 * copied into the map, and reading that key returns it cast to a list of SongInfo.
 */
package com.telratro.musicdownloader.manager;

import com.telratro.library.provider.SongInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面间传递歌曲列表
 */
public class DataManager {

    // Kotlin 中 DataManager.instance 与 DataManager.getInstance() 均可用
    public static final DataManager instance = new DataManager();

    private final Map<String, List<?>> listMap = new HashMap<>();

    public static DataManager getInstance() {
        return instance;
    }

    public void setListData(String key, List<?> list) {
        // The copy means later changes to the caller's list don't show up here. A second put under
        // the same key replaces the first.
        listMap.put(key, new ArrayList<>(list));
    }

    @SuppressWarnings("unchecked")
    public List<SongInfo> getListData(String key) {
        // Returns null for a key that was never set.
        return (List<SongInfo>) listMap.get(key);
    }
}
