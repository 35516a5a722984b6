/*
 * Uploads one file to the bank's file proxy over Netty, using the bank library's channel
 * initializer and file handlers. uploadFile reads ip, fileport and contractPath from the request
 * context, and init loads block size, start block id and connect timeout from SystemProperty into
 * instance fields. A fresh event loop then connects, installs a send handler bound to a promise
 * and, once connected, writes an UploadRequest carrying the bare file name. The caller waits up to
 * 120 s on the promise, then reads the file id that the handlers leave in the channel's "FileID"
 * attribute. The shared instance keeps these settings in fields, and uploadFile is synchronized so
 * that concurrent calls cannot overwrite them partway through an upload.
 */
package kd.ebg.aqap.banks.cib.dc.utils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.AttributeKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;

import netbank.firm.base.SystemProperty;
import netbank.firm.exception.DcfirmException;
import netbank.firm.exception.ExceptionCode;
import netbank.firm.handler.DcfirmChannelPromise;
import netbank.firm.handler.DefaultFileChannelInitializer;
import netbank.firm.handler.DefaultRequestFileHandler;
import netbank.firm.handler.DefaultResponseFileHandler;
import netbank.firm.model.UploadRequest;

public class FileUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(FileUtil.class);
    private static FileUtil instance = new FileUtil();
    private String proxyHost;
    private int proxyPort;
    private int blockSize;
    private int startBlockId;
    private int connectionTimeOut;
    private String receivePath;
    /**
     * Upload size limit: 15728640 = 15 × 1024 × 1024 bytes (15 MiB).
     */
    private long maxSize = 15728640L;

    public FileUtil() {
    }

    public static FileUtil getInstance() {
        return instance;
    }

    /**
     * Requires blockSize within 1024..8192 inclusive and startBlockId ≥ 1: the default 4096
     * passes, while 512 or 16384 throws C004. Parse failures also become C004, and
     * connectionTimeOut, in seconds with default 60, is set only once both checks pass.
     */
    private void init(String ip, int filePort, String fileReceivePath) throws DcfirmException {
        try {
            this.proxyHost = ip;
            this.proxyPort = filePort;
            this.receivePath = fileReceivePath;
            this.blockSize = Integer.parseInt(SystemProperty.getInstance().getProperty("file.transfer.blockSize", "4096"));
            this.startBlockId = Integer.parseInt(SystemProperty.getInstance().getProperty("file.transfer.startBlockId", "1"));
        } catch (Exception e) {
            throw new DcfirmException(ExceptionCode.C004.getCode(), e.getMessage());
        }

        if (this.blockSize >= 1024 && this.blockSize <= 8192) {
            if (this.startBlockId < 1) {
                throw new DcfirmException(ExceptionCode.C004.getCode(), "startNum must be lager than 1");
            } else {
                this.connectionTimeOut = Integer.parseInt(SystemProperty.getInstance().getProperty("netty.connection.outtime.seconds", "60"));
            }
        } else {
            throw new DcfirmException(ExceptionCode.C004.getCode(), "block size between 1024 and 8192");
        }
    }

    /**
     * Adds DefaultResponseFileHandler as "sendFile" at the end of the pipeline. When a file is
     * given it must exist, and it takes block settings from init, so init must run first; the
     * promise is always attached so the handler can complete it.
     */
    private void appendResponseFilelHandler(ChannelFuture ch, File sendFile, ChannelPromise promise) throws Exception {
        ChannelPipeline p = ch.channel().pipeline();
        DefaultResponseFileHandler defaultResponseFileHandler = new DefaultResponseFileHandler();
        if (sendFile != null) {
            if (!sendFile.exists()) {
                throw new FileNotFoundException();
            }

            defaultResponseFileHandler.setSendFile(sendFile);
            defaultResponseFileHandler.setBlockSize(this.blockSize);
            defaultResponseFileHandler.setStartBlockId(this.startBlockId);
        }

        defaultResponseFileHandler.setPromise(promise);
        p.addLast("sendFile", defaultResponseFileHandler);
    }

    /**
     * Adds a DefaultRequestFileHandler named "re" that receives into the path read from
     * SystemProperty's "file.receive.path", not the receivePath field, and shares the given
     * promise.
     */
    private void appendRequestFileHandler(ChannelFuture ch, ChannelPromise promise) throws Exception {
        ChannelPipeline p = ch.channel().pipeline();
        String receivePath = SystemProperty.getInstance().getProperty("file.receive.path", true);
        DefaultRequestFileHandler requestFileHandler = new DefaultRequestFileHandler();
        requestFileHandler.setPath(receivePath);
        requestFileHandler.setPromise(promise);
        p.addLast("re", requestFileHandler);
    }

    /**
     * Only lengths strictly above maxSize fail, so a file of exactly 15728640 bytes passes; a
     * missing file reports length 0 and passes here.
     */
    private void checkFileLength(File file) throws DcfirmException {
        long fileLength = file.length();
        if (fileLength > this.maxSize) {
            throw new DcfirmException(ExceptionCode.C004.getCode(), "file size over[" + this.maxSize + "]");
        }
    }

    public synchronized String uploadFile(File sendFile) throws Exception {
        String fileMac = "";
        String ip = RequestContextUtils.getBankParameterValue("ip");
        String filePort = RequestContextUtils.getBankParameterValue("fileport");
        String path = RequestContextUtils.getBankParameterValue("contractPath");
        // A missing or non-numeric fileport throws NumberFormatException here, before any
        // connection is attempted.
        this.init(ip, Integer.parseInt(filePort), path);
        this.checkFileLength(sendFile);
        if (sendFile != null && !sendFile.isDirectory()) {
            // Each call gets its own event loop, and the finally block shuts it down on every
            // path.
            NioEventLoopGroup nioEventLoopGroup = new NioEventLoopGroup();

            try {
                Bootstrap b = new Bootstrap();
                // The timeout is converted to milliseconds: the default 60 s becomes 60000 ms.
                b.group(nioEventLoopGroup).channel(NioSocketChannel.class).handler(new DefaultFileChannelInitializer()).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.connectionTimeOut * 1000);
                ChannelFuture ch = b.connect(this.proxyHost, this.proxyPort).sync();
                DcfirmChannelPromise promise = new DcfirmChannelPromise(ch.channel());
                promise.addListener((ChannelFutureListener)future -> {
                    if (!future.isSuccess()) {
                        throw new DcfirmException(ExceptionCode.B214, future.cause());
                    }
                });
                this.appendResponseFilelHandler(ch, sendFile, promise);
                // Connect has already completed after sync, so Netty invokes this listener right
                // away.
                ch.addListener((ChannelFutureListener)future -> {
                    if (future.isSuccess()) {
                        // send only the bare file name, stripping any Windows-style directory part
                        String fileName = sendFile.getName();
                        // For "C:\docs\a.pdf" this yields "a.pdf"; with no backslash lastIndexOf
                        // gives -1, and the whole name is kept.
                        String body = fileName.substring(fileName.lastIndexOf(92) + 1);
                        UploadRequest auth = new UploadRequest("101", body);
                        // FIRE_EXCEPTION_ON_FAILURE passes a failed write into the pipeline as an
                        // exception event.
                        future.channel().writeAndFlush(auth).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
                    } else {
                        logger.error("error: ", future.cause());
                        throw new DcfirmException(ExceptionCode.C001.getCode(), future.cause().toString());
                    }
                });
                // Every exception in this try, including the DcfirmExceptions thrown here, is
                // caught below and rethrown as C002 with only its message kept.
                if (!promise.await(120L, TimeUnit.SECONDS)) {
                    throw new DcfirmException(ExceptionCode.C002.getCode(), "upload timeout");
                }
                if (!promise.isSuccess()) {
                    throw new DcfirmException(ExceptionCode.B214, promise.cause());
                }
                // Waits up to 120 s for the channel to close before reading the attribute; the
                // later closeFuture().sync() has no time limit.
                ch.channel().closeFuture().await(120L, TimeUnit.SECONDS);
                AttributeKey<String> ak = AttributeKey.valueOf("FileID");
                // Attribute get returns null when no handler stored "FileID", so the method can
                // return null.
                fileMac = ch.channel().attr(ak).get();
                logger.info("upload filemac:" + fileMac);
                ch.channel().closeFuture().sync();
                return fileMac;
            } catch (Exception e) {
                logger.error("", e);
                throw new DcfirmException(ExceptionCode.C002.getCode(), e.getMessage());
            } finally {
                nioEventLoopGroup.shutdownGracefully();
            }
        } else {
            // A directory is rejected with C005 and no connection is made.
            throw new DcfirmException(ExceptionCode.C005);
        }
    }
}
