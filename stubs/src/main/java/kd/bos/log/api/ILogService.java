// Stand-in for the Cosmic platform's operation-log service (kd.bos); ServiceFactory hands out the host's implementation.
package kd.bos.log.api;

public interface ILogService {

    void addLog(AppLogInfo info);
}
