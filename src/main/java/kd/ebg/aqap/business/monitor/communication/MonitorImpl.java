/*
 * Sends a monitoring request to a front-end proxy and wraps the raw reply in a response, using the
 * connection helpers inherited from AbstractImpl. doBiz builds a "#subType#data" string, gets and
 * opens a connection, writes the request, reads the reply and hands it to parse, which copies the
 * request header onto the new response. Before each stage it records a process flag in the shared
 * EBContext, so a failure is tagged with the last stage reached.
 */
package kd.ebg.aqap.business.monitor.communication;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequest;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponseBody;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public class MonitorImpl extends AbstractImpl {
    public MonitorResponse doBiz(MonitorRequest monitorRequest, String subType) {
        try {
            EBContext.getContext().setProcessFlag(EBExceptionEnum.PROXY_PACK_EXCEPTION.getId());
            // With subType "ping" and data "x" the request is "#ping#x". Concatenation turns null
            // data into the text "null".
            String request = "#" + subType + "#" + monitorRequest.getBody().getData();
            EBContext.getContext().setProcessFlag(EBExceptionEnum.PROXY_CONNECTION_EXCEPTION.getId());
            Preconditions.checkNotNull(request, MultiLang.getBankRequestDataEmptyTip());
            ConnectionFactory connectionFactory = this.getConnectionFactory();
            IConnection connection = this.getConnection(connectionFactory);
            this.openConnection(connection);
            EBContext.getContext().setProcessFlag(EBExceptionEnum.PROXY_CONNECTED_EXCEPTION.getId());

            // The output stream is closed only after the nested input stream has been read and
            // closed, so the reply is read while the sending side is still open.
            try (OutputStream outputStream = this.getOutputStream(connection)) {
                this.send(outputStream, request);
                try (InputStream inputStream = this.getInputStream(connection)) {
                    String response = this.recv(inputStream);
                    EBContext.getContext().setProcessFlag(EBExceptionEnum.PROXY_PARSE_EXCEPTION.getId());
                    return this.parse(monitorRequest, response);
                }
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            // A bizType of "monitor_proxy", in any case, rethrows the original message. Every
            // other bizType gets the message inside a localized ping-result text.
            if ("monitor_proxy".equalsIgnoreCase(monitorRequest.getBody().getBizType())) {
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银企云ping前置机结果为，%s", "MonitorImpl_1", "ebg-aqap-business", new Object[0]), e.getMessage()), e);
            }
        }
    }

    MonitorResponse parse(MonitorRequest monitorRequest, String monitorResponseString) {
        MonitorResponse monitorResponse = new MonitorResponse();
        MonitorResponseBody body = new MonitorResponseBody();
        monitorResponse.setBody(body);
        body.setData(monitorResponseString);
        // The body holds the reply string unparsed, and the response reuses the request's header
        // object.
        monitorResponse.setHeader(monitorRequest.getHeader());
        return monitorResponse;
    }
}
