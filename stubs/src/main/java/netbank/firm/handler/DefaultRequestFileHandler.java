// Stand-in for the CIB file-transfer SDK's (netbank.firm) receiving side: a file the peer sends (U type TAB name, its
// blocks, E MD5 TAB length) is written under path; if its MD5 matches, the file id (its MD5) is answered and put into the
// channel attribute FileID and the promise completes, otherwise the file is deleted, X answered and the promise fails.
package netbank.firm.handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.AttributeKey;
import netbank.firm.exception.DcfirmException;
import netbank.firm.exception.ExceptionCode;
import netbank.firm.model.FileMessage;

public class DefaultRequestFileHandler extends SimpleChannelInboundHandler<FileMessage> {

    private String path;
    private ChannelPromise promise;
    private File file;
    private OutputStream out;

    public void setPath(String path) {
        this.path = path;
    }

    public void setPromise(ChannelPromise promise) {
        this.promise = promise;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FileMessage message) throws Exception {
        if (message.getKind() == FileMessage.UPLOAD) {
            String name = message.getText().substring(message.getText().indexOf('\t') + 1);
            file = new File(path, new File(name).getName());
            out = new FileOutputStream(file);
            ctx.writeAndFlush(new FileMessage(FileMessage.READY, "1", new byte[0]));
        } else if (message.getKind() == FileMessage.BLOCK) {
            out.write(message.getData());
        } else if (message.getKind() == FileMessage.END) {
            out.close();
            String md5 = DefaultResponseFileHandler.md5(Files.readAllBytes(file.toPath()));
            if (message.getText().startsWith(md5 + "\t")) {
                ctx.channel().attr(AttributeKey.<String>valueOf("FileID")).set(md5);
                ctx.writeAndFlush(new FileMessage(FileMessage.FILE_ID, md5, new byte[0]));
                promise.trySuccess();
            } else {
                Files.delete(file.toPath());
                ctx.writeAndFlush(new FileMessage(FileMessage.ERROR, ExceptionCode.B214.getCode() + "\tMD5 mismatch", new byte[0]))
                        .addListener(ChannelFutureListener.CLOSE);
                promise.tryFailure(new DcfirmException(ExceptionCode.B214.getCode(), "MD5 mismatch: " + file.getName()));
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws IOException {
        if (out != null) {
            out.close();
        }
        promise.tryFailure(new DcfirmException(ExceptionCode.C002));
        ctx.fireChannelInactive();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        promise.tryFailure(new DcfirmException(ExceptionCode.B214, cause));
        ctx.close();
    }
}
