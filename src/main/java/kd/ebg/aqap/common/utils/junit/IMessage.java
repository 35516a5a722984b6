package kd.ebg.aqap.common.utils.junit;

/**
 * 类pojo实体（充当连接返回信)
 * @param <T> 类型
 */
public interface IMessage<T> {
    /**
     * Returns the value this message carries, typed as T.
     */
    T recv();
}
