// Stand-in for the Cosmic platform's app start hook (kd.bos); the host calls start() of each app starter its settings name.
package kd.bos.framework.lifecycle.appstart;

public interface AppStarter {

    void start();
}
