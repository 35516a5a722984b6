/*
 * Gives bank-adapter tests a shared JUnit base. Before each test it puts Mockito static mocks over
 * both sequence generators, ResManager text lookup and MatchRule, and installs an EBContext built
 * from the subclass's bank version and login. After each test it closes those mocks. beginTest
 * creates an instance of a named class and calls its declared methods by reflection in three
 * groups: no-argument methods, methods whose arguments come from initBean, and finally pack and
 * parse, which get a request built from their parameter type and a classpath response file.
 * beginTestRoute reads a JSON route table, runs appendData for each row under a mocked
 * GlobalPropertyConfig, and checks the chosen implementation class against the row and the
 * metadata. Both rely on the context that init has set up.
 */
package kd.ebg.aqap.business.junit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.unittest.AbstractJunitNoDependenciesTest;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ClassPathFileUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.conf.ParameterImpl;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.commons.lang.ObjectUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * Subclasses supply getBankVersion and getBankLogin. Both are read in init when the context is
 * built, and again when balance and detail requests are built.
 */
public abstract class AbstractEBGJunitTest extends AbstractJunitNoDependenciesTest {

    private Logger logger = LoggerFactory.getLogger(AbstractEBGJunitTest.class);

    /**
     * These static mocks are fields so that close() can release them. A Mockito static mock stays
     * active on its thread until it is closed, and opening a second one for the same class on that
     * thread fails, so a missed close would break the next test.
     */
    private MockedStatic<Sequence> sequenceMockedStatic;
    private MockedStatic<ResManager> resManagerMockedStatic;
    /**
     * The egf Sequence class is mocked on its own, with the same fixed values as the aqap
     * Sequence, so code using either one gets the same ids.
     */
    private MockedStatic<kd.ebg.egf.common.framework.frame.Sequence> sequenceStatic;
    private MockedStatic<MatchRule> matchRuleMockedStatic;

    // 银行版本
    public abstract String getBankVersion();

    // 银行登录Id
    public abstract String getBankLogin();

    /**
     * Runs before every test, so each test starts with fresh mocks and a freshly built context.
     */
    @Before
    public void init() {
        // mock sequence
        sequenceMockedStatic = Mockito.mockStatic(Sequence.class);
        // Fixed return values make generated ids repeatable. The context builder below reads
        // gen18Sequence and genSequence, so these stubs must be registered before it runs.
        sequenceMockedStatic.when(Sequence::gen18Sequence).thenReturn("121342131213421363");
        sequenceMockedStatic.when(Sequence::gen8Sequence).thenReturn("33134213");
        sequenceMockedStatic.when(Sequence::genSequence).thenReturn("3313421311");
        sequenceMockedStatic.when(Sequence::gen14Sequence).thenReturn("3313421311333");
        sequenceMockedStatic.when(Sequence::gen16Sequence).thenReturn("3313421311333222");
        // mock egf sequence
        sequenceStatic = Mockito.mockStatic(kd.ebg.egf.common.framework.frame.Sequence.class);
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::gen18Sequence).thenReturn("121342131213421363");
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::gen8Sequence).thenReturn("33134213");
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::genSequence).thenReturn("3313421311");
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::gen14Sequence).thenReturn("3313421311333");
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::gen16Sequence).thenReturn("3313421311333222");
        // mock res manager
        resManagerMockedStatic = Mockito.mockStatic(ResManager.class);
        // The captors serve as argument matchers for the stub below. Its answer returns argument
        // 0, the source text itself, so every stubbed loadKDString call gets its own text back and
        // no resource lookup is needed.
        ArgumentCaptor<String> sac1 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac2 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac3 = ArgumentCaptor.forClass(String.class);
        // 多语言文本直接返回原文
        resManagerMockedStatic.when(() -> ResManager.loadKDString(sac1.capture(), sac2.capture(), sac3.capture(),
                        new Object[]{}))
                .thenAnswer(invocationOnMock -> invocationOnMock.getArgument(0, String.class));

        // Mock MatchRule
        matchRuleMockedStatic = Mockito.mockStatic(MatchRule.class);
        // MatchRule.getInstance is made to return this mock for the rest of the test, so code that
        // fetches the singleton sees these stubs.
        MatchRule matchRule = Mockito.mock(MatchRule.class);
        Mockito.when(MatchRule.getInstance()).thenReturn(matchRule);
        // getReceiptNo answers "123" for any three non-null strings.
        Mockito.when(matchRule.getReceiptNo(Mockito.anyString(), Mockito.anyString(), Mockito.anyString())).thenReturn("123");
        // thenCallRealMethod runs the real method body on the mock instance, so that logic
        // executes while the mock's fields stay at their defaults.
        Mockito.when(matchRule.getDetailJsonWithStructuredData(
                Mockito.any())).thenCallRealMethod();

        // 配置EBContext
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID("tenant_devfi_dev")
                .logRequestSeqID("123")
                .bizName("bizName")
                .subBizName("subBizName")
                .logBizSeqID("234")
                .bizSeqID(Sequence.gen18Sequence())
                .requestSeqID(Sequence.genSequence())
                .bankVersionID(this.getBankVersion())
                .bankLoginID(this.getBankLogin())
                .build();
        // 配置签名,连接协议属性
        ParameterImpl parameter = new ParameterImpl();
        // The protocol and port settings are stored as bank parameters on the context's
        // ParameterImpl, so code under test that reads them finds HTTP and 8888.
        parameter.setBankParameter("exchangeProtocol", "HTTP");
        parameter.setBankParameter("signProtocol", "HTTP");
        parameter.setBankParameter("front_proxy_port", "8888");
        parameter.setBankParameter("frontProxyProtocol", "HTTP");
        parameter.setBankParameter("frontProxy_Port", "8888");
        // 统一使用UTF-8编码
        parameter.setBankParameter("charset", "UTF-8");
        // The charset is set both as a bank parameter and as the context charset. beginTest reads
        // the context charset to pick the encoding for response files, so with this setting they
        // are read as UTF-8.
        context.setParameter(parameter);
        context.setCharsetName("UTF-8");
        // Installs the context as the current one; getContext in beginTest and any context-reading
        // code under test rely on this call.
        EBContext.setContext(context);
    }


    /**
     * Each null check covers init failing partway through, when later mock fields were never
     * assigned.
     */
    @After
    public void close() {
        if (sequenceMockedStatic != null)
            sequenceMockedStatic.close();
        if (resManagerMockedStatic != null)
            resManagerMockedStatic.close();
        if (sequenceStatic != null)
            sequenceStatic.close();
        if (matchRuleMockedStatic != null)
            matchRuleMockedStatic.close();
    }


    /**
     * This overload has no response file and no replacement. The empty file name is only used if
     * the class declares parse.
     */
    public void beginTest(String className) {

        beginTest(className, "", "", "");
    }

    /**
     * Methods are keyed by name in HashMaps, so among overloads with the same name only the last
     * one seen survives. Within a group, methods run in hash-map order, not declaration order;
     * only the order of the groups is fixed: no-argument, then others, then pack/parse.
     */
    public void beginTest(String className, String rspFileName, String srcContent, String rspReplace) {
        // Method 存储无入参方法
        Map<String, Method> emptyParamMethod = new HashMap<>(5);
        // Method 存储pack/parse 单独处理, 为了控制执行顺序
        Map<String, Method> packParseMethod = new HashMap<>(2);
        // Method 方法中有对象和基础数据类型
        Map<String, Method> otherMethod = new HashMap<>(5);
        try {
            // The class needs a no-argument constructor that is accessible from here. Its fields
            // are not injected, so dependencies the class expects stay unset.
            Class<?> aClass = Class.forName(className);
            // 不实现 @Autowire 注入bean,因此本方法不合适bank接口和implDelegateImpl测试
            Object o = aClass.newInstance();
            Method[] declaredMethods = aClass.getDeclaredMethods();
            for (Method method : declaredMethods) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // The length test comes first, so a pack or parse method with no parameters falls
                // into the no-argument group.
                if (parameterTypes.length == 0) {
                    emptyParamMethod.put(method.getName(), method);
                } else if (method.getName().equalsIgnoreCase("pack") || method.getName().equalsIgnoreCase("parse")) {
                    packParseMethod.put(method.getName(), method);
                } else {
                    otherMethod.put(method.getName(), method);
                }
            }
            // 执行无参方法
            if (!emptyParamMethod.isEmpty()) {
                for (Map.Entry<String, Method> entry : emptyParamMethod.entrySet()) {
                    Method method = entry.getValue();
                    ReflectionUtils.makeAccessible(method);
                    // Every group is invoked on the same instance o, so state that earlier methods
                    // set is visible to later ones. An exception here is not caught locally: it
                    // reaches the outer InvocationTargetException handler and ends the whole run.
                    method.invoke(o);
                }
            }
            // 执行有参方法
            if (!otherMethod.isEmpty()) {
                for (Map.Entry<String, Method> entry : otherMethod.entrySet()) {
                    Method method = entry.getValue();
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Object[] params = new Object[parameterTypes.length];
                    // One unsupported parameter is enough to skip the method. For example,
                    // (String, PaymentInfo) gets "1" at index 0 and is then skipped. The loop
                    // continues instead of breaking, so initBean still runs for the other
                    // parameters.
                    boolean skip = false;
                    for (int i = 0; i < parameterTypes.length; i++) {
                        Class<?> parameterType = parameterTypes[i];
                        if (Modifier.isAbstract(parameterType.getModifiers()) || Modifier.isInterface(parameterType.getModifiers())) {
                            skip = true;
                            continue;
                        }
                        if (parameterType.getName().equalsIgnoreCase("java.lang.Object")) {
                            skip = true;
                            continue;
                        }
                        if ("kd.ebg.aqap.common.model.PaymentInfo".equalsIgnoreCase(parameterType.getName()) || "org.jdom2.Element".equalsIgnoreCase(parameterType.getName())) {
                            skip = true;
                            continue;
                        }
                        // Every other parameter type gets its simplest value from initBean.
                        params[i] = initBean(parameterType);
                    }
                    if (skip) {
                        continue;
                    }
                    ReflectionUtils.makeAccessible(method);
                    try {
                        // Failures in this group are logged with the method's own exception and
                        // then ignored, so one failing helper does not stop pack and parse from
                        // running.
                        method.invoke(o, params);
                    } catch (Throwable t) {
                        logger.error("", t.getCause());
                    }
                }
            }
            // 最后执行pack 和parse方法
            if (!packParseMethod.isEmpty()) {
                for (Map.Entry<String, Method> entry : packParseMethod.entrySet()) {
                    Method method = entry.getValue();
                    ReflectionUtils.makeAccessible(method);
                    if ("pack".equalsIgnoreCase(entry.getKey())) {
                        // Only the first parameter type is used to choose the request; getRequest
                        // picks the request by a substring of that type's name.
                        Class<?> parameterType = method.getParameterTypes()[0];
                        String invoke = (String) method.invoke(o, getRequest(parameterType));
                        Assert.assertNotNull(invoke);

                    } else if ("parse".equalsIgnoreCase(entry.getKey())) {
                        Class<?> parameterType = method.getParameterTypes()[0];
                        // 按上下文编码读取响应文件
                        String charsetName = EBContext.getContext().getCharsetName();
                        String content;
                        if (StringUtils.isEmpty(charsetName)) {
                            content = ClassPathFileUtil.readFile(rspFileName);
                        } else {
                            content = ClassPathFileUtil.readFile(rspFileName, charsetName);
                        }
                        // 获取结果后,替换部分流水号
                        if (StringUtils.isNotEmpty(rspReplace) && StringUtils.isNotEmpty(content)) {
                            // srcContent is a regular expression and rspReplace is a replacement
                            // pattern, so "$" or "\" in either has special meaning. For example,
                            // srcContent "0001" with rspReplace "3313421311" rewrites every "0001"
                            // in the response.
                            content = content.replaceAll(srcContent, rspReplace);
                        }
                        // parse receives the built request plus the response text. Its result is
                        // cast to EBBankResponse and checked according to its concrete type.
                        EBBankResponse ebBankResponse = (EBBankResponse) method.invoke(o, getRequest(parameterType), content);
                        verifyResponse(ebBankResponse);

                    }
                }
            }
        } catch (IOException e) {
            // Each checked exception is logged and rethrown as a RuntimeException so the calling
            // test fails.
            logger.error("", e);
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // For reflective calls the useful error is the cause, so that is what gets logged and
            // rethrown when present.
            logger.error("", e.getCause());
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        } catch (ClassNotFoundException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Convenience overload that reads a response file but does no replacement.
     */
    public void beginTest(String className, String rspFileName) {
        beginTest(className, rspFileName, "", "");
    }

    /**
     * The route file must hold a JSON array with one object per route row. metaClassName must
     * declare getBizImplClasses itself, since getDeclaredMethod does not search superclasses.
     */
    public void beginTestRoute(String className, String metaClassName, String routeFileName) {

        try {
            String routeContent = ClassPathFileUtil.readFile(routeFileName);
            JSONArray objects = JSON.parseArray(routeContent);
            Class<?> metaClass = Class.forName(metaClassName);
            Method getBizImplClassesMethod = metaClass.getDeclaredMethod("getBizImplClasses");
            Object instance = metaClass.newInstance();
            List<Class<? extends IBankService>> bizImplClasses = (List<Class<? extends IBankService>>) getBizImplClassesMethod.invoke(instance);
            List<String> classList = new ArrayList<>(bizImplClasses.size());
            bizImplClasses.forEach(bizClass -> {
                classList.add(bizClass.getName());
            });
            // Failures are collected across all rows and reported once after the loop, so every
            // mismatching row gets logged instead of only the first.
            boolean pass = true;
            for (int i = 0; i < objects.size(); i++) {
                JSONObject jsonObject = objects.getJSONObject(i);
                String bank_version = jsonObject.getString("bank_version");
                String sub_biz_type = jsonObject.getString("sub_biz_type");
                String individual = jsonObject.getString("individual");
                String use_cn = jsonObject.getString("use_cn");
                String same_bank = jsonObject.getString("same_bank");
                String single = jsonObject.getString("single");
                String merge = jsonObject.getString("merge");
                String urgent = jsonObject.getString("urgent");
                String busconf = jsonObject.getString("busconf");
                String impl = jsonObject.getString("impl");
                String amount = jsonObject.getString("amount");
                PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.setSubBizType(sub_biz_type);
                paymentInfo.setBankVersionID(bank_version);
                paymentInfo.setUseCode("-1");
                // Boolean.parseBoolean yields false for null or for any text other than "true" in
                // any case, so a missing flag means false.
                paymentInfo.setIndividual(Boolean.parseBoolean(individual));
                paymentInfo.setSameBank(Boolean.parseBoolean(same_bank));
                paymentInfo.setMerge(Boolean.parseBoolean(merge));
                paymentInfo.setUrgent(Boolean.parseBoolean(urgent));
                // Amount is only set when present. Text that is not a number makes BigDecimal
                // throw NumberFormatException, which none of this method's catch blocks handles.
                if (StringUtils.isNotEmpty(amount)) {
                    paymentInfo.setAmount(new BigDecimal(amount));
                }
                // Only the part before the first "/" is kept: "A/B" becomes "A", and text without
                // a slash is unchanged.
                if (StringUtils.isNotEmpty(use_cn)) {
                    use_cn = use_cn.split("/")[0];
                }
                paymentInfo.setUseCN(use_cn);

                // The row's PaymentInfo goes through the same InitPaymentUnitTest step that
                // buildPayRequest uses, before routing runs.
                InitPaymentUnitTest.getInstance().updatePaymentInfoSysFiled(paymentInfo);
                // busconf holds the row's product-level settings. The answer below checks for a
                // null result before using it.
                JSONObject object = JSON.parseObject(busconf);
                // 产品级系列参数,使用Mock 模式
                MockedStatic<GlobalPropertyConfig> globalPropertyConfigMockedStatic = Mockito.mockStatic(GlobalPropertyConfig.class);
                GlobalPropertyConfig mock = Mockito.mock(GlobalPropertyConfig.class);
                Mockito.when(GlobalPropertyConfig.getInstance()).thenReturn(mock);
                ArgumentCaptor<PropertyConfigItem> sac1 = ArgumentCaptor.forClass(PropertyConfigItem.class);
                // Keys are compared with busconf keys ignoring case, and any unmatched key answers
                // "false". For example, with busconf {"x":"true"}, key "x" gives "true" and key
                // "y" gives "false".
                Mockito.when(mock.getConfigValue(sac1.capture())).then(invocationOnMock -> {
                    PropertyConfigItem propertyConfigItem = invocationOnMock.getArgument(0);
                    String key = propertyConfigItem.getKey();
                    // 校验产品级系列参数是否配置，找不到一律默认为false
                    if (object != null) {
                        Set<String> sets = object.keySet();
                        for (String set : sets) {
                            if (StringUtils.equalsIgnoreCase(set, key)) {
                                return object.getString(key);
                            }
                        }
                    }
                    return "false";
                });

                // A fresh instance is created for each row, so routing state never carries over
                // between rows.
                Class<?> aClass = Class.forName(className);
                Object o = aClass.newInstance();
                Method method = aClass.getDeclaredMethod("appendData", PaymentInfo.class);
                // The assertions below read the implClassName that appendData leaves on
                // paymentInfo.
                method.invoke(o, paymentInfo);
                globalPropertyConfigMockedStatic.close();

                try {
                    // This assertion is caught and logged instead of failing at once. Its message
                    // includes the whole row so the mismatching route can be found.
                    AbstractJunitNoDependenciesTest.assertEquals(String.format(ResManager.loadKDString("付款路由图与代码路由不匹配,对应路由图:%1$s", "AbstractEBGJunitTest_0", "ebg-aqap-business", new Object[0])
                            , jsonObject), impl, paymentInfo.getImplClassName());
                } catch (Throwable e) {
                    logger.error("", e);
                    pass = false;
                }
                try {
                    // Also checks that the chosen class is in the metadata's getBizImplClasses
                    // list.
                    AbstractJunitNoDependenciesTest.assertTrue(String.format(ResManager.loadKDString("付款实现类%1$s在元数据中未加载", "AbstractEBGJunitTest_1", "ebg-aqap-business", new Object[0])
                            , paymentInfo.getImplClassName()), classList.contains(paymentInfo.getImplClassName()));
                } catch (Throwable e) {
                    logger.error("", e);
                    pass = false;
                }
            }
            if (!pass) {
                // Thrown after all rows have been checked if any assertion failed.
                throw new RuntimeException(ResManager.loadKDString("付款路由测试未通过", "AbstractEBGJunitTest_2", "ebg-aqap-business", new Object[0]));
            }
        } catch (IOException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            logger.error("", e);
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    /**
     * 初始化对象为基础类型或对象, 均采用最简单的值去构建.
     */
    public static <T> T initBean(Class<T> requiredType) throws IllegalAccessException, InstantiationException {

        // Values are matched by fully qualified class name. Integer and Long give 1, Boolean gives
        // TRUE, BigDecimal gives 10, String gives "1", and the date types give the current date or
        // time.
        if ("java.lang.Integer".equalsIgnoreCase(requiredType.getName())) {

            return (T) Integer.valueOf("1");
        }
        if ("java.lang.Long".equalsIgnoreCase(requiredType.getName())) {
            return (T) Long.valueOf("1");
        }
        if ("java.lang.Boolean".equalsIgnoreCase(requiredType.getName())) {
            return (T) Boolean.TRUE;
        }
        if ("java.time.LocalDateTime".equalsIgnoreCase(requiredType.getName())) {
            return (T) LocalDateTime.now();
        }
        if ("java.time.LocalDate".equalsIgnoreCase(requiredType.getName())) {
            return (T) LocalDate.now();
        }
        if ("java.math.BigDecimal".equalsIgnoreCase(requiredType.getName())) {
            return (T) new BigDecimal("10");
        }
        if ("java.lang.String".equalsIgnoreCase(requiredType.getName())) {
            return (T) "1";
        }
        // Any other type needs an accessible no-argument constructor and keeps its default field
        // values. If construction fails, the exception goes to beginTest's outer handler and ends
        // the run.
        T t = requiredType.newInstance();

        return t;
    }


    /**
     * Only balance, detail and pay responses are checked; any other response type passes without
     * assertions.
     */
    private void verifyResponse(EBBankResponse ebBankResponse) {
        if (ebBankResponse instanceof EBBankBalanceResponse) {
            verifyBalance((EBBankBalanceResponse) ebBankResponse);
        } else if (ebBankResponse instanceof EBBankDetailResponse) {
            verifyDetail((EBBankDetailResponse) ebBankResponse);
        } else if (ebBankResponse instanceof EBBankPayResponse) {
            verifyPay((EBBankPayResponse) ebBankResponse);
        }
    }

    /**
     * 验证支付解析结果
     */
    private void verifyPay(EBBankPayResponse ebBankResponse) {
        Assert.assertNotNull(ebBankResponse);
    }

    /**
     * 验证明细解析结果
     */
    private void verifyDetail(EBBankDetailResponse ebBankDetailResponse) {
        // An empty detail list passes. Every entry present must have an account number, a
        // transaction date and a transaction time.
        Assert.assertNotNull(ebBankDetailResponse);
        List<DetailInfo> details = ebBankDetailResponse.getDetails();
        details.forEach(detailInfo -> {
            Assert.assertNotNull(detailInfo.getAccNo());
            Assert.assertNotNull(detailInfo.getTransDate());
            Assert.assertNotNull(detailInfo.getTransTime());
        });

    }

    /**
     * 验证余额解析结果
     */
    private void verifyBalance(EBBankBalanceResponse balanceResponse) {
        Assert.assertNotNull(balanceResponse);
        // Every balance entry must have a current balance; an empty list passes.
        List<BalanceInfo> balances = balanceResponse.getBalances();
        balances.forEach(balanceInfo -> {
            Assert.assertNotNull(balanceInfo.getCurrentBalance());
        });

    }

    /**
     * The checks use a substring of the fully qualified name, in the order balance, detail, pay.
     * Any other type gets commons-lang's ObjectUtils.NULL placeholder.
     */
    private <T> T getRequest(Class<T> parameterType) {
        if (parameterType.getName().contains("BankBalanceRequest")) {
            return (T) buildBalanceRequest();
        } else if (parameterType.getName().contains("BankDetailRequest")) {
            return (T) buildDetailRequest();
        } else if (parameterType.getName().contains("BankPayRequest")) {
            return (T) buildPayRequest();
        }
        return (T) ObjectUtils.NULL;
    }

    /**
     * Builds a single 1500.00 payment whose total matches its amount. Ids come from the mocked
     * sequence unless noted otherwise below.
     */
    private BankPayRequest buildPayRequest() {
        BankPayRequest bankPayRequest = new BankPayRequest();
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setAmount(new BigDecimal("1500.00"));
        paymentInfo.setTotalAmount(new BigDecimal("1500.00"));
        paymentInfo.setBatchSeqID(Sequence.gen18Sequence());
        paymentInfo.setDetailSeqID(Sequence.gen18Sequence());
        // When a test has set these running parameters, their values become the bank sequence ids,
        // so the request can carry the same ids as a canned response file. Otherwise the mocked
        // gen18Sequence value is used.
        String bankDetailSeqID = RequestContextUtils.getRunningParam("bankDetailSeqID");
        String bankBatchSeqID = RequestContextUtils.getRunningParam("bankBatchSeqID");
        paymentInfo.setBankDetailSeqID(StringUtils.isNotEmpty(bankDetailSeqID) ? bankDetailSeqID : Sequence.gen18Sequence());
        paymentInfo.setBankBatchSeqID(StringUtils.isNotEmpty(bankBatchSeqID) ? bankBatchSeqID : Sequence.gen18Sequence());
        paymentInfo.setIncomeAccName("test");
        paymentInfo.setIncomeAccNo("1234123");
        paymentInfo.setIncomeAddress("shenzhen");
        paymentInfo.setIncomeBankName("boc");
        paymentInfo.setSameBank(true);
        paymentInfo.setUrgent(true);
        paymentInfo.setForce(true);
        paymentInfo.setMerge(false);
        paymentInfo.setIndividual(true);
        paymentInfo.setSameCity(true);
        paymentInfo.setIncomeCity("shenzhen");
        paymentInfo.setIncomeProvince("guangdong");
        paymentInfo.setExplanation("explanation");
        paymentInfo.setAccNo("2517026009022100782");
        paymentInfo.setUseCode("-1");
        paymentInfo.setUseCN(ResManager.loadKDString("业务支付", "AbstractEBGJunitTest_3", "ebg-aqap-business", new Object[0]));
        paymentInfo.setImplClassName("000");
        paymentInfo.setAccCountry("CHN");
        paymentInfo.setIncomeCountry("CHN");
        paymentInfo.setRequestTime(LocalDateTime.now());
        paymentInfo.setSubmitSuccessTime(LocalDateTime.now());
        InitPaymentUnitTest.getInstance().updatePaymentInfoSysFiled(paymentInfo);

        ArrayList<PaymentInfo> paymentInfos = Lists.newArrayList(paymentInfo);
        bankPayRequest.setPaymentInfos(paymentInfos);
        bankPayRequest.setTotalAmount(new BigDecimal("1500.00"));
        bankPayRequest.setBankBatchSeqID(Sequence.gen18Sequence());

        return bankPayRequest;

    }

    /**
     * Queries one account, "121212", for today only. Header version and login come from the
     * subclass, and the currency comes from BaseBizParam.
     */
    private BankBalanceRequest buildBalanceRequest() {
        BankBalanceRequest bankBalanceRequest = new BankBalanceRequest();
        BankHeader bankHeader = new BankHeader();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("121212");
        bankHeader.setAcnt(bankAcnt);
        bankHeader.setBankVersionID(this.getBankVersion());
        bankHeader.setBankLoginID(this.getBankLogin());
        bankBalanceRequest.setStartDate(LocalDate.now());
        bankBalanceRequest.setEndDate(LocalDate.now());
        bankBalanceRequest.setHeader(bankHeader);
        bankBalanceRequest.setCurrency(BaseBizParam.getInstance().getBankCurrency());
        bankBalanceRequest.setBankAcntList(Lists.newArrayList(bankAcnt));
        return bankBalanceRequest;
    }

    /**
     * Builds a detail request for one account over today only. The header carries the subclass's
     * version and login, as in the balance request.
     */
    private BankDetailRequest buildDetailRequest() {
        BankDetailRequest request = new BankDetailRequest();
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo("91098765437");
        acnt.setAccName("AccName");
        BankHeader header = new BankHeader();
        header.setBankVersionID(this.getBankVersion());
        header.setBankLoginID(this.getBankLogin());
        header.setAcnt(acnt);
        request.setHeader(header);
        request.setBankCurrency("01");
        request.setStartDate(LocalDate.now());
        request.setEndDate(LocalDate.now());
        return request;
    }
}
