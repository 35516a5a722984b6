/*
 * Looks up tags by field name in a text block's tag list, so callers can find where repeated
 * fields sit and which field follows each one.
 */
package kd.ebg.aqap.proxy.swift.utils;

import java.util.List;

import kd.ebg.aqap.proxy.swift.model.Tag;

/**
 * 在报文正文的域列表中按域名查找
 */
public class SwiftTagsUtils {

    private SwiftTagsUtils() {
    }

    /**
     * 名为 name 的各域在列表中的位置，按出现顺序
     */
    public static int[] getTagsIndex(List<Tag> tags, String name) {
        // The array is sized for the worst case and then cut to count; for example names 20, 61,
        // 86, 61 with name 61 give [1, 3].
        int[] found = new int[tags.size()];
        int count = 0;
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getName().equals(name)) {
                found[count++] = i;
            }
        }
        int[] result = new int[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    /**
     * 位置 from 之后、到位置 to（含）为止的第一个名为 name 的域；如 (i, i + 1) 为紧跟第 i 个域的那个域，没有时为 null
     */
    public static Tag getTagBetween(List<Tag> tags, String name, int from, int to) {
        // from is exclusive and to is inclusive, and the size check lets to go past the end of the
        // list without error.
        for (int i = from + 1; i <= to && i < tags.size(); i++) {
            if (tags.get(i).getName().equals(name)) {
                return tags.get(i);
            }
        }
        return null;
    }
}
