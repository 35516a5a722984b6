// Stand-in for the CIB file-transfer SDK's (netbank.firm) file service: uploads a file over Netty to the file server that
// the settings proxy.host and proxy.port name (see base.SystemProperty), in blocks of file.transfer.blockSize; the
// server's file id.
package netbank.firm.service;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.AttributeKey;
import netbank.firm.base.SystemProperty;
import netbank.firm.exception.DcfirmException;
import netbank.firm.exception.ExceptionCode;
import netbank.firm.handler.DcfirmChannelPromise;
import netbank.firm.handler.DefaultFileChannelInitializer;
import netbank.firm.handler.DefaultResponseFileHandler;
import netbank.firm.model.UploadRequest;

public class FileService {

    public String uploadFile(String type, File file) throws DcfirmException {
        if (file == null || !file.isFile()) {
            throw new DcfirmException(ExceptionCode.C005);
        }
        SystemProperty settings = SystemProperty.getInstance();
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Channel channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new DefaultFileChannelInitializer())
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1000 * Integer.parseInt(settings.getProperty("netty.connection.outtime.seconds", "60")))
                    .connect(settings.getProperty("proxy.host", true), Integer.parseInt(settings.getProperty("proxy.port", true))).sync().channel();
            DcfirmChannelPromise promise = new DcfirmChannelPromise(channel);
            DefaultResponseFileHandler sender = new DefaultResponseFileHandler();
            sender.setSendFile(file);
            sender.setBlockSize(Integer.parseInt(settings.getProperty("file.transfer.blockSize", "4096")));
            sender.setStartBlockId(Integer.parseInt(settings.getProperty("file.transfer.startBlockId", "1")));
            sender.setPromise(promise);
            channel.pipeline().addLast("sendFile", sender);
            channel.writeAndFlush(new UploadRequest(type, file.getName()));
            if (!promise.await(120, TimeUnit.SECONDS) || !promise.isSuccess()) {
                throw new DcfirmException(ExceptionCode.B214, promise.cause());
            }
            return channel.attr(AttributeKey.<String>valueOf("FileID")).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DcfirmException(ExceptionCode.C002, e);
        } catch (DcfirmException e) {
            throw e;
        } catch (Exception e) {
            throw new DcfirmException(ExceptionCode.C001, e);
        } finally {
            group.shutdownGracefully();
        }
    }
}
