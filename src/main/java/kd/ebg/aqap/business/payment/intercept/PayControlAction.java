/*
 * Base class for pay-control checks. Subclasses supply getValue to pick one field from a payment,
 * and legalPay compares that field's stringValue against a list of baseline values for each
 * payment in the batch. A payment whose value matches is intercepted: its 1-based position goes
 * into showErrors and its reason into reasons, and both maps are cleared at the start of each
 * call. afterAll adds a batch-level check and onlyOnce stops the loop early. echos, getIntecepts
 * and reasons read the state left by the last legalPay call, so they must follow it.
 */
package kd.ebg.aqap.business.payment.intercept;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 控制实现的顶级类
 * 只需要实现获取控制字段的值就可以
 *
 */
public abstract class PayControlAction implements IPayControl, IStringConvert {

    EBGLogger log = EBGLogger.getInstance().getLogger(PayControlAction.class);

    /***是否合法**/
    private Boolean legal;

    /** 错误需要展示的提示 **/
    private Map<Integer, String>  showErrors= new HashMap<>(16);

    /** 控制的基准条 **/
    private List<String>  baseLines;

    /**拦截详情**/
    private Map<PaymentInfo,String> reasons = new HashMap<>( 16);

    /**
     * 控制动作
     * @param payments
     * @param baseLines
     * @return
     */
    @Override
    public final boolean legalPay(List<PaymentInfo> payments,List<String> baseLines){

        //设置基准线
        this.baseLines = baseLines;

        //清空上一批的拦截结果
        showErrors.clear();
        reasons.clear();

        //初始化是合法的
        this.legal =true;

        // A payment with a null value is skipped and counts as legal; the skip also bypasses the
        // onlyOnce check, so onlyOnce ends the loop after the first payment whose value is
        // non-null.
        for(int i =0;i<payments.size() ;i++){
            PaymentInfo info = payments.get(i);
            Object  targetValue = getValue(info);
            //如果当前是空，就不执行了
            if(Objects.isNull(targetValue)){
                continue;
            }
            //触发器
            boolean  triggered = trigger(targetValue,baseLines);

            //如果触发了，异常
            if(triggered){
                //注册错误提示信息
                String  reason = echo(targetValue);
                // The key is the 1-based position in the batch, so the third payment is reported
                // as 3; echos prints these keys.
                showErrors.put(i + 1,reason);
                //注册reason
                reasons.put(info,reason);
            }

            //经过触发中和触发动作
            legal = !triggered && legal;

            //只检查一次的方式
            if (onlyOnce()) {
                break;
            }
        }

        //需要判断剩余的一些内容是否合法
        legal = legal && afterAll();

        if (legal) {
            log.info("当前付款信息全满足付款控制策略");
        }

        return legal;
    }

    /**
     * 获取需要校验的值
     * @param info
     * @return
     */
    protected abstract Object  getValue(PaymentInfo info );

    /**
     * 触发器
     * @param value
     * @param baseLines
     * @return
     */
    protected  boolean trigger(Object value,List<String> baseLines){
        // By default the baselines are forbidden values: a payment fails when its stringValue
        // equals an entry exactly, so baselines ["A","B"] reject "B" and accept "C".
        return baseLines.contains(stringValue(value));
    }

    /**
     * 结束提示
     * @return
     */
    @Override
    public  final String echos(){
        // legal stays null until legalPay runs, so this returns null before any check and after a
        // legal batch. Otherwise the message lists the failing positions, the strategy description
        // and the baselines.
        if(Objects.nonNull(legal) && !legal){
            return  MessageFormat.format(ResManager.loadKDString("第{0}条付款信息不满足按{1}控制策略，基准策略值为：{2}，所传值不合法！","PayControlAction_0","ebg-aqap-business"),showErrors.keySet(),getStrategy().getDesc(),baseLines );
        }
        return null;
    }

    /**
     * 单条付款信息的拦截原因
     * @param currentValue
     * @return
     */
    private String  echo(Object currentValue){
        String echo = ResManager.loadKDString("该付款信息不满足按{0}控制策略，已设置禁止出现值为{1}，当前值为{2}，不合法","PayControlAction_1","ebg-aqap-business");
        return MessageFormat.format(echo,getStrategy().getDesc(),baseLines,stringValue(currentValue) );
    }

    @Override
    public List<PaymentInfo> getIntecepts() {
        // Builds a fixed-size list from the keys of reasons, in HashMap order rather than batch
        // order; payments that are equal per PaymentInfo.equals share one entry.
        return Arrays.asList(reasons.keySet().toArray(new PaymentInfo[reasons.size()]));
    }

    @Override
    public Map<PaymentInfo, String> reasons() {
        return reasons;
    }

    /**
     * Hook for a batch-level check run after the loop. Returning false makes legalPay fail even
     * when no payment triggered, and no entry is added to reasons.
     */
    protected boolean afterAll(){
        return true;
    }

    /**
     * Returning true makes legalPay stop after the first payment whose value is non-null.
     */
    protected boolean onlyOnce() {
        return false;
    }

    public EBGLogger getLog() {
        return log;
    }

    public void setLog(EBGLogger log) {
        this.log = log;
    }

    public Boolean getLegal() {
        return legal;
    }

    public void setLegal(Boolean legal) {
        this.legal = legal;
    }

    public Map<Integer, String> getShowErrors() {
        return showErrors;
    }

    public void setShowErrors(Map<Integer, String> showErrors) {
        this.showErrors = showErrors;
    }

    public List<String> getBaseLines() {
        return baseLines;
    }

    public void setBaseLines(List<String> baseLines) {
        this.baseLines = baseLines;
    }

    public Map<PaymentInfo, String> getReasons() {
        return reasons;
    }

    public void setReasons(Map<PaymentInfo, String> reasons) {
        this.reasons = reasons;
    }
}
