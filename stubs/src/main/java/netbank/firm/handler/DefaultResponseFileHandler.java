// Stand-in for the CIB file-transfer SDK's (netbank.firm) sending side of an upload: when the file server is ready it
// sends the file in blocks of blockSize bytes numbered from startBlockId, then its MD5 and length; the server's file id
// goes into the channel attribute FileID and completes the promise (a refusal fails it), and the channel is closed.
package netbank.firm.handler;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.AttributeKey;
import netbank.firm.exception.DcfirmException;
import netbank.firm.exception.ExceptionCode;
import netbank.firm.model.FileMessage;

public class DefaultResponseFileHandler extends SimpleChannelInboundHandler<FileMessage> {

    private File sendFile;
    private int blockSize = 4096;
    private int startBlockId = 1;
    private ChannelPromise promise;

    public void setSendFile(File sendFile) {
        this.sendFile = sendFile;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public void setStartBlockId(int startBlockId) {
        this.startBlockId = startBlockId;
    }

    public void setPromise(ChannelPromise promise) {
        this.promise = promise;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FileMessage message) throws Exception {
        if (message.getKind() == FileMessage.READY) {
            byte[] content = Files.readAllBytes(sendFile.toPath());
            int block = startBlockId;
            for (int from = 0; from < content.length; from += blockSize, block++) {
                ctx.write(new FileMessage(FileMessage.BLOCK, String.valueOf(block), Arrays.copyOfRange(content, from, Math.min(from + blockSize, content.length))));
            }
            ctx.writeAndFlush(new FileMessage(FileMessage.END, md5(content) + "\t" + content.length, new byte[0]));
        } else if (message.getKind() == FileMessage.FILE_ID) {
            ctx.channel().attr(AttributeKey.<String>valueOf("FileID")).set(message.getText());
            promise.trySuccess();
            ctx.close();
        } else {
            String[] error = message.getText().split("\t", 2);
            promise.tryFailure(new DcfirmException(error[0], error.length > 1 ? error[1] : ""));
            ctx.close();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        promise.tryFailure(new DcfirmException(ExceptionCode.C002));
        ctx.fireChannelInactive();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        promise.tryFailure(new DcfirmException(ExceptionCode.B214, cause));
        ctx.close();
    }

    static String md5(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
