/*
 * Holds the payment and query implementation class names chosen for a payment, plus a trail of
 * visited nodes used to build a route string. Setting the payment class creates an instance by
 * reflection in order to take its default query class. getPackageKey returns the route, and
 * building it empties the trail, so a second call with no new nodes returns only the stored key.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.util.Stack;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BusiImplInfo {
    private String implName;
    private String queryImplName;
    private String packageKey;//用于存储接口pack后的key值
    private Stack stack = new Stack();

    public String getImplName() {
        return implName;
    }

    public void setImplName(String impl) {

        //未配置实现类时不做处理
        if(StringUtils.isEmpty(impl)){
            return ;
        }

        this.implName = impl;
        try {
            // The class needs a no-arg constructor and must be an AbstractPayImpl. If either
            // fails, the exception is caught, the query class name stays unchanged, and implName
            // keeps the new value.
            AbstractPayImpl pay = (AbstractPayImpl) Class.forName(impl).newInstance();
            setQueryImplName(pay.defaultQueryClass().getName());
        } catch (Exception e) {
            EBExceiptionUtil.serviceException(e);
        }
    }

    public String getQueryImplName() {
        return queryImplName;
    }

    public void setQueryImplName(String impl) {
        this.queryImplName = impl;
    }

    public String getPackageKey() {
        return getPayRoute();
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    public String getPayRoute() {
        // Example: key K with node a pushed and then node b gives "K|b -> a -> end", because the
        // stack pops the newest node first. An empty stack gives just K.
        StringBuilder payRoute = new StringBuilder(packageKey);
        if (!stack.empty()) {
            payRoute.append("|");
            while (!stack.empty()) {
                payRoute.append(stack.pop()).append(" -> ");
            }
            payRoute.append("end");
        }
        return payRoute.toString();
    }

    public void appendNode(String node) {
        // A getBusiImplInfo node is marked as the route start. If it is pushed first, it pops last
        // and so appears just before "end".
        if (node.startsWith("getBusiImplInfo")) {
            node = "start -> " + node;
        }
        this.stack.push(node);
    }


}
