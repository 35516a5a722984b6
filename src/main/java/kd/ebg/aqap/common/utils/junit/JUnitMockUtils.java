/*
 * Test helpers that replace real bank connections and utility classes with Mockito doubles.
 * mockConnection chooses HttpConnection or TcpConnection from the exchangeProtocol bank parameter.
 * Each new connection object then reads the next reply from an IMessage source, and anything it
 * writes goes to a throwaway buffer. mockShield and getBasicMockShield statically stub logging,
 * resource, sequence and related utilities. mockShield keeps its mocks in a per-thread list that
 * is closed on the next call, while getBasicMockShield hands them to a MockShield that the caller
 * must clear.
 */
package kd.ebg.aqap.common.utils.junit;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.HttpConnection;
import kd.ebg.egf.common.framework.communication.LoggerConnection;
import kd.ebg.egf.common.framework.communication.TcpConnection;
import kd.ebg.egf.common.log.LogFilterUtil;

import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class JUnitMockUtils {

    /**
     * Holds the static mocks opened by mockShield on the current thread; it is thread-local
     * because Mockito registers static mocks per thread, and it is removed once closed so the next
     * call starts empty.
     */
    private static final ThreadLocal<List<MockedStatic<?>>> SHIELD_MOCKS = new ThreadLocal<>();

    /**
     * Closes each still-open static mock in the thread's list, skipping any the test already
     * closed, so the same classes can be statically mocked again without Mockito rejecting a
     * duplicate registration.
     */
    private static void closeShieldMocks() {
        List<MockedStatic<?>> mocks = SHIELD_MOCKS.get();
        if (mocks != null) {
            for (MockedStatic<?> mock : mocks) {
                if (!mock.isClosed()) {
                    mock.close();
                }
            }
            SHIELD_MOCKS.remove();
        }
    }

    /**
     * Charset and protocol are read from the request context when this is called, so the context
     * must be set up first. The returned construction stays active until the caller closes it.
     * Each connection built meanwhile calls message.recv() once, so with three queued replies the
     * first three connections get them in order.
     */
    private static MockedConstruction mockConnection(IMessage<String> message){
        String charsetName = RequestContextUtils.getCharset();
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        // HTTP and HTTPS both mock HttpConnection; any other value, including null, falls through
        // to the exception branch.
        if ("HTTP".equalsIgnoreCase(protocol)) {
            return Mockito.mockConstruction(HttpConnection.class, (mockObj,context)->{
                Mockito.when(mockObj.getOutputStream()).thenReturn(new ByteArrayOutputStream());
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(message.recv().getBytes(charsetName));
                Mockito.when(mockObj.getInputStream()).thenReturn(byteArrayInputStream);
            });
        } else if ("TCP".equalsIgnoreCase(protocol)) {
            return Mockito.mockConstruction(TcpConnection.class,(mockObj,context)->{
                Mockito.when(mockObj.getOutputStream()).thenReturn(new ByteArrayOutputStream());
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(message.recv().getBytes(charsetName));
                Mockito.when(mockObj.getInputStream()).thenReturn(byteArrayInputStream);
            });
        } else if ("HTTPS".equalsIgnoreCase(protocol)){
            return Mockito.mockConstruction(HttpConnection.class, (mockObj,context)->{
                Mockito.when(mockObj.getOutputStream()).thenReturn(new ByteArrayOutputStream());
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(message.recv().getBytes(charsetName));
                Mockito.when(mockObj.getInputStream()).thenReturn(byteArrayInputStream);
            });
        } else {
            // While mockShield is active, loadKDString returns its first argument, so this message
            // is the untranslated template with the protocol inserted.
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("不支持的协议类型 %s",
                    "ConnectionFactory_0", "ebg-egf-common"), protocol));
        }
    }
    public JUnitMockUtils(){

    }

    /**
     * 模拟Connection连接，只支持返回单个报文
     * @param msg 返回的报文字符串
     */
    public static MockedConstruction mockConnection(String msg) {
        // The lambda returns msg on every call, so every connection constructed while the mock is
        // open receives the same reply.
        return mockConnection(()->msg);
    }

    /**
     * 模拟Connection连接，可模拟多个返回的报文字符串（按数组顺序进行push）
     */
    public static MockedConstruction mockConnection(String[] messages){
        // Replies are handed out first to last, one per constructed connection; once the array is
        // used up, recv returns null.
        return mockConnection(new RepeatedMockStub(messages));
    }

    /**
     * 屏蔽某些工具类
     */
    public static void mockShield() {
        // Closing first lets this run again on the same thread without Mockito refusing a second
        // static mock of Sequence, ResManager or LoggerConnection.
        closeShieldMocks();
        MockedStatic<Sequence> sequenceMockedStatic = Mockito.mockStatic(Sequence.class);
        MockedStatic<ResManager> resManagerMockedStatic = Mockito.mockStatic(ResManager.class);
        MockedStatic<LoggerConnection> loggerConnectionMockedStatic = Mockito.mockStatic(LoggerConnection.class);
        SHIELD_MOCKS.set(Lists.newArrayList(sequenceMockedStatic, resManagerMockedStatic, loggerConnectionMockedStatic));

        // Fixes generated sequence numbers to "1" so request content is predictable across runs.
        sequenceMockedStatic.when(Sequence::gen18Sequence).thenReturn("1");

        ArgumentCaptor<String> sac1 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac2 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac3 = ArgumentCaptor.forClass(String.class);
        // Returns the first argument, the default text, instead of doing a resource lookup; the
        // captors act as any-string matchers here.
        resManagerMockedStatic.when(()->ResManager.loadKDString(sac1.capture(),sac2.capture(),sac3.capture())).thenAnswer(invocationOnMock -> invocationOnMock.getArgument(0,String.class));
        // Logging calls become no-ops that return null.
        loggerConnectionMockedStatic.when(()->LoggerConnection.writeLogger(sac1.capture(),sac2.capture())).thenAnswer(invocationOnMock -> null);
    }

    /**
     * Unlike mockShield, these mocks are not tracked in the thread list. The caller owns the
     * returned MockShield and must clear it before calling this again or mocking these classes
     * elsewhere on the same thread.
     */
    public static MockShield getBasicMockShield(){
        closeShieldMocks();
        MockedStatic<LoggerConnection> loggerConnectionMockedStatic = Mockito.mockStatic(LoggerConnection.class);
        MockedStatic<LogFilterUtil> logFilterUtilMockedStatic = Mockito.mockStatic(LogFilterUtil.class);
        MockedStatic<CurrencyUtils> currencyUtilsMockedStatic = Mockito.mockStatic(CurrencyUtils.class);
        MockedStatic<DetailFieldUtil> detailFieldUtilMockedStatic = Mockito.mockStatic(DetailFieldUtil.class);

        ArgumentCaptor<String> sac1 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac2 = ArgumentCaptor.forClass(String.class);

        loggerConnectionMockedStatic.when(()->LoggerConnection.writeLogger(sac1.capture(),sac2.capture())).thenAnswer(invocationOnMock -> null);

        // Log-filter helpers return empty strings for any input, so log formatting never depends
        // on the payload.
        logFilterUtilMockedStatic.when(()->LogFilterUtil.getSendResult(ArgumentMatchers.any())).thenReturn("");
        logFilterUtilMockedStatic.when(()->LogFilterUtil.getJsonLog(ArgumentMatchers.any(),ArgumentMatchers.any())).thenReturn("");
        logFilterUtilMockedStatic.when(()->LogFilterUtil.getXmlLog(ArgumentMatchers.any(),ArgumentMatchers.any())).thenReturn("");

        // Every currency code counts as ISO, whatever the test passes.
        currencyUtilsMockedStatic.when(()->CurrencyUtils.isISOCurrency(ArgumentMatchers.any())).thenReturn(true);

        // getInstance is stubbed to return a plain mock whose getDetailField yields null for any
        // arguments.
        DetailFieldUtil mockDetailFieldUtil = Mockito.mock(DetailFieldUtil.class);
        Mockito.when(mockDetailFieldUtil.getDetailField(ArgumentMatchers.any(),ArgumentMatchers.any())).thenReturn(null);
        detailFieldUtilMockedStatic.when(()->DetailFieldUtil.getInstance()).thenReturn(mockDetailFieldUtil);

        MockShield mockShield = new MockShield();
        mockShield.addAll(Lists.newArrayList(
                loggerConnectionMockedStatic,
                logFilterUtilMockedStatic,
                currencyUtilsMockedStatic,
                detailFieldUtilMockedStatic
        ));
        return mockShield;
    }

    /**
     * Connection连接时生成的模拟数据（返回报文）
     */
    public static class RepeatedMockStub<T> implements IMessage<T> {

        /**
         * Replies are kept first in, first out: filled in array order at construction, and recv
         * removes from the front.
         */
        private final LinkedList<T> queue = new LinkedList<>();

        public RepeatedMockStub(T[] ts) {
            for (T t : ts) {
                queue.addLast(t);
            }
        }

        /**
         * Holds a single reply, so only the first recv returns it and later calls get null.
         */
        public RepeatedMockStub(T t) {
            queue.addLast(t);
        }

        @Override
        public T recv() {
            return queue.pollFirst();
        }
    }
}
