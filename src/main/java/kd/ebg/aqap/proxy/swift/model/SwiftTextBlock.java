/*
 * Holds the fields of one SWIFT text block in the order they were appended. getTagValue scans from
 * the start and returns the first match, so for a repeated name such as 61 the other values are
 * reached through getTags.
 */
package kd.ebg.aqap.proxy.swift.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条 SWIFT 报文的正文（block 4）：按出现顺序排列的域
 */
public class SwiftTextBlock {

    private final List<Tag> tags = new ArrayList<>(32);

    public void append(Tag tag) {
        tags.add(tag);
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * 第一个名为 tagName 的域的值，没有该域时为 null
     */
    public String getTagValue(String tagName) {
        for (Tag tag : tags) {
            if (tag.getName().equals(tagName)) {
                return tag.getTagValue();
            }
        }
        return null;
    }
}
