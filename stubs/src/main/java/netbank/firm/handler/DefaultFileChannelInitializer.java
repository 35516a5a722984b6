// Stand-in for the CIB file-transfer SDK's (netbank.firm) channel set-up: frames of the SDK's wire protocol (see
// model.FileMessage) in and out of FileMessage objects; the transfer handlers are added after it.
package netbank.firm.handler;

import java.nio.charset.StandardCharsets;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.MessageToMessageCodec;
import netbank.firm.model.FileMessage;

public class DefaultFileChannelInitializer extends ChannelInitializer<SocketChannel> {

    private static final int MAX_FRAME = 1 << 20;

    @Override
    protected void initChannel(SocketChannel channel) {
        channel.pipeline().addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME, 0, 4, 0, 4), new LengthFieldPrepender(4), new Codec());
    }

    private static final class Codec extends MessageToMessageCodec<ByteBuf, FileMessage> {

        @Override
        protected void encode(ChannelHandlerContext ctx, FileMessage message, List<Object> out) {
            byte[] text = message.getText().getBytes(StandardCharsets.UTF_8);
            ByteBuf frame = ctx.alloc().buffer(3 + text.length + message.getData().length);
            frame.writeByte(message.getKind()).writeShort(text.length).writeBytes(text).writeBytes(message.getData());
            out.add(frame);
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf frame, List<Object> out) {
            char kind = (char) frame.readByte();
            String text = frame.readCharSequence(frame.readUnsignedShort(), StandardCharsets.UTF_8).toString();
            byte[] data = new byte[frame.readableBytes()];
            frame.readBytes(data);
            out.add(new FileMessage(kind, text, data));
        }
    }
}
