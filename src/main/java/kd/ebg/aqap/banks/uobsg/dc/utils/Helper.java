/*
 * Formats payment file fields. It cuts text to a maximum length and breaks an address into AdrLine
 * elements of at most 35 characters, joining whole words with single spaces. addressSplit builds
 * every line first and checks the line count before adding any element, so an address that does
 * not fit leaves PstlAdr unchanged.
 */
package kd.ebg.aqap.banks.uobsg.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 付款文件字段的格式化：按长度截取，地址拆成地址行（AdrLine，每行至多 35 个字符，按单词断行）
 */
public class Helper {

    private static final int ADDRESS_LINE_LENGTH = 35;

    private EBGLogger logger = EBGLogger.getInstance().getLogger(Helper.class);

    /**
     * 超过最大长度时截取前 length 个字符
     */
    public String formatStringByLength(String message, int length) {
        // Null or empty input is returned unchanged, and so is any text within the limit.
        if (!StringUtils.isEmpty(message) && message.length() > length) {
            return message.substring(0, length);
        }
        return message;
    }

    /**
     * 地址拆成至多 maxLines 个地址行加到 PstlAdr 下；拆不下时报错
     */
    public void addressSplit(Element pstlAdr, String address, Namespace ns, int maxLines) {
        // A blank address adds no AdrLine and raises no error.
        if (StringUtils.isEmpty(address) || address.trim().isEmpty()) {
            logger.info("收款方地址为空，不填地址行");
            return;
        }
        List<String> lines = new ArrayList<>(maxLines);
        StringBuilder line = new StringBuilder();
        // Splitting on runs of whitespace collapses repeated spaces, tabs and newlines into single
        // word breaks.
        for (String word : address.trim().split("\\s+")) {
            // A word longer than 35 characters first closes the current line. It is then emitted
            // in 35-character pieces, and only its remainder goes on to normal joining. An
            // 80-character word gives two full lines and carries 10 characters forward.
            while (word.length() > ADDRESS_LINE_LENGTH) {
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                lines.add(word.substring(0, ADDRESS_LINE_LENGTH));
                word = word.substring(ADDRESS_LINE_LENGTH);
            }
            // A line is closed when adding a space and the word would pass 35. Two 20-character
            // words give 20+1+20 = 41, so they land on separate lines.
            if (line.length() > 0 && line.length() + 1 + word.length() > ADDRESS_LINE_LENGTH) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        // The count is checked after all lines are built. Too many lines throws with the limit and
        // the full address, and no AdrLine is added.
        if (lines.size() > maxLines) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款方地址超长，至多%1$s行、每行%2$s个字符：%3$s",
                    "Helper_0", "ebg-aqap-banks-uobsg-dc"), maxLines, ADDRESS_LINE_LENGTH, address));
        }
        for (String adrLine : lines) {
            // Each AdrLine is given the caller's namespace so it matches the PstlAdr element it
            // sits under.
            JDomUtils.addChild(pstlAdr, "AdrLine", adrLine).setNamespace(ns);
        }
    }
}
