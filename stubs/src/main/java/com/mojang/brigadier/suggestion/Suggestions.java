// Stand-in for brigadier's Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    /**
     * Plain strings here, unlike brigadier's list of Suggestion objects with ranges.
     */
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
