/*
 * Base for SWIFT statement file handlers. handle gives the subclass three new lists to fill from
 * one file with details, payments and balances. It stamps every balance with the context's
 * customer and bank version, then saves details, balances and payments, in that order.
 * readFileContentAsString is the parser subclasses can use: it splits the file into FIN messages
 * by their text block, and each block into tagged fields.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.aqap.proxy.oversea.repository.OverseaDetailRepository;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.aqap.proxy.swift.model.Tag;

/**
 * SWIFT 对账单（MT940 日终、MT942 日间）文件的处理器：银行插件从文件中解析出明细、余额及据此确认的付款，这里入库
 */
public abstract class AbstractSwiftStatementHandler extends AbstractOverseaFileHandler {

    /** 一条 FIN 报文的正文 block 4：{4: ... -} */
    private static final Pattern TEXT_BLOCK = Pattern.compile("\\{4:\\s*\\n(.*?)\\n-\\}", Pattern.DOTALL);
    /**
     * Matches a line that starts a field: ":61:..." gives tag 61, ":60F:..." gives tag 60F, and
     * the rest of the line is the value.
     */
    private static final Pattern TAG = Pattern.compile(":(\\d{2}[A-Z]?):(.*)");

    /**
     * 解析文件，把明细、付款（状态已改）、余额放入三个列表
     */
    protected abstract void processFile(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList,
                                        List<OverseaBalance> balanceInfoList);

    @Override
    protected void handle(File file) {
        List<OverseaDetail> details = new ArrayList<>(16);
        List<PaymentInfo> payments = new ArrayList<>(16);
        List<OverseaBalance> balances = new ArrayList<>(16);
        processFile(file, details, payments, balances);
        for (OverseaBalance balance : balances) {
            // OverseaBalanceRepository.save matches stored rows on customer and bank version, so
            // both must be set before balances are saved.
            balance.setCustomId(context.getCustomID());
            balance.setBankVersionId(context.getBankVersionID());
        }
        SpringContextUtil.getBean(OverseaDetailRepository.class).save(details);
        SpringContextUtil.getBean(OverseaBalanceRepository.class).save(balances);
        OverseaDBHelper.save(payments);
    }

    /**
     * 文件中的各条 SWIFT 报文（FIN 格式），每条为其正文的各域；域值跨行时各行以换行相连
     */
    protected List<SwiftTextBlock> readFileContentAsString(File file) throws IOException {
        // Read as UTF-8, with CRLF turned into LF, because both patterns only recognise \n as a
        // line break.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
        List<SwiftTextBlock> blocks = new ArrayList<>(4);
        // The lazy match with DOTALL ends each message at its own closing line "-}", so several
        // messages in one file become separate blocks.
        Matcher message = TEXT_BLOCK.matcher(text);
        while (message.find()) {
            SwiftTextBlock block = new SwiftTextBlock();
            Tag last = null;
            for (String line : message.group(1).split("\n")) {
                Matcher tag = TAG.matcher(line);
                if (tag.matches()) {
                    last = new Tag(tag.group(1), tag.group(2));
                    block.append(last);
                } else if (last != null) {
                    last.appendLine(line);
                }
            }
            // A message with no tag lines is still added, as an empty block.
            blocks.add(block);
        }
        return blocks;
    }
}
