// Stand-in for the CIB file-transfer SDK's (netbank.firm) settings: one instance holding the SDK's properties in the
// private field systProps (callers overwrite it by reflection): proxy.host and proxy.port (the bank's file server),
// file.receive.path, file.transfer.blockSize, file.transfer.startBlockId, netty.connection.outtime.seconds. A key not set
// there is read from the JVM's system properties.
package netbank.firm.base;

import java.util.Properties;

public class SystemProperty {

    private static final SystemProperty INSTANCE = new SystemProperty();

    private Properties systProps = new Properties();

    private SystemProperty() {
    }

    public static SystemProperty getInstance() {
        return INSTANCE;
    }

    public String getProperty(String key, String defaultValue) {
        return systProps.getProperty(key, System.getProperty(key, defaultValue));
    }

    /** The value of the key; a required key that is not set is an error. */
    public String getProperty(String key, boolean required) {
        String value = getProperty(key, (String) null);
        if (required && (value == null || value.trim().isEmpty())) {
            throw new IllegalStateException("netbank.firm setting [" + key + "] is not set");
        }
        return value;
    }
}
