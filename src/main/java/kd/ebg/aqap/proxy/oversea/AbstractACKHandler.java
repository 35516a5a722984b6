/*
 * Base for handlers of bank acknowledgement XML files. The subclass turns one file into the
 * payments whose state it changed, and handle saves them through OverseaDBHelper, which skips an
 * empty list. getRootFromFile gives subclasses the root element of a file read in a charset they
 * choose.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * 境外银行付款回执（pain.002 等 XML）文件的处理器：银行插件据回执改付款状态，这里入库
 */
public abstract class AbstractACKHandler extends AbstractOverseaFileHandler {

    /**
     * 解析回执，状态已改的付款
     */
    protected abstract List<PaymentInfo> processFile(File file);

    @Override
    protected void handle(File file) {
        OverseaDBHelper.save(processFile(file));
    }

    protected Element getRootFromFile(File file, String charset) throws IOException, JDOMException {
        // The Reader decodes the bytes with the given charset, so the encoding named in the XML
        // declaration does not decide how the text is read.
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), charset)) {
            return new SAXBuilder().build(reader).getRootElement();
        }
    }
}
