package kd.ebg.aqap.common.framework.handler;

import kd.ebg.egf.common.context.EBContext;

/**
 * Runnable handler listed per bank version; initContext supplies its EBContext and
 * isNeedToProcessFile decides per asyncId.
 */
public abstract class AbstractBizHandler implements Runnable {

  protected EBContext context;

    /**
     * 初始化环境
     *
     * @param context 环境
     */
    public abstract void initContext(EBContext context);

    /**
     * 判断是否需要处理该文件
     *
     * @param asyncId 处理的文件asyncId
     * @return 是否需要处理该文件
     */
    public abstract boolean isNeedToProcessFile(String asyncId);
}
