// Stand-in for the CIB file-transfer SDK's (netbank.firm) promise of one transfer on a Netty channel.
package netbank.firm.handler;

import io.netty.channel.Channel;
import io.netty.channel.DefaultChannelPromise;

public class DcfirmChannelPromise extends DefaultChannelPromise {

    public DcfirmChannelPromise(Channel channel) {
        super(channel);
    }
}
