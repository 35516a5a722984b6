/*
 * Fetches a batch file that the bank produces, through the proxy download, and flattens it into
 * one array of fields. getDetailRspRecords first sleeps in waitForData so the bank side has time
 * to produce the file. It then downloads the content with the nested FileDownload and rejects
 * empty content. Finally it splits each non-blank line on the pipe character.
 */
package kd.ebg.aqap.banks.abc.ecny.ext;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.AbcEcnyMetaDataImpl;
import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 农行响应文件：通过云桥代理（frontProxy_Port）取银行生成的批量文件，每行一条记录，字段以"|"分隔
 */
public class ResponseFileUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ResponseFileUtils.class);

    /**
     * 取明细文件，按记录顺序返回全部字段
     */
    public static String[] getDetailRspRecords(String fileName, String seq) {
        // The wait must come before the download so the bank side gets the configured time to
        // write the file.
        waitForData();
        logger.info("通过代理获取农行文件：" + fileName + "，流水号：" + seq);
        String content = new FileDownload().doBiz(fileName);
        if (StringUtils.isEmpty(content)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("农行文件%s内容为空", "ResponseFileUtils_0", "ebg-aqap-banks-abc-ecny", new Object[0]), fileName));
        }
        List<String> fields = new ArrayList<>(64);
        // Splits on LF or CRLF, and blank lines are skipped so they add no empty fields.
        for (String line : content.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Only one trailing pipe is removed. So 'a|b|' gives the two fields a and b, not a
            // third empty one, while the -1 limit keeps empty fields inside a line, so 'a||b'
            // gives three.
            String record = line.endsWith("|") ? line.substring(0, line.length() - 1) : line;
            for (String field : record.split("\\|", -1)) {
                fields.add(field.trim());
            }
        }
        // Fields of all records come back in one flat array in file order, so record boundaries
        // are lost and callers must regroup by field count.
        return fields.toArray(new String[0]);
    }

    /** 等待银行前置机生成文件（waiting4Data 毫秒） */
    private static void waitForData() {
        String waiting = RequestContextUtils.getBankParameterValue(AbcEcnyMetaDataImpl.waiting4Data);
        try {
            // A blank parameter means a 500 ms wait, and a non-numeric value makes parseLong throw
            // NumberFormatException.
            Thread.sleep(StringUtils.isEmpty(waiting) ? 500L : Long.parseLong(waiting.trim()));
        } catch (InterruptedException e) {
            // Restores the interrupt flag and goes on to the download without the rest of the
            // wait.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Ties the inherited proxy download to the file name returned below and to UTF-8 decoding.
     */
    private static class FileDownload extends AbstractProxyDownloadImpl {

        @Override
        public String getDownloadFile() {
            return "fetchFile";
        }

        @Override
        public String getCharSetName() {
            return "UTF-8";
        }
    }
}
