package com.zalbera.service.net.socket.core;

import com.zalbera.service.net.socket.entity.AddressInfo;
import com.zalbera.service.net.socket.interfaces.ISocketCallable;
import com.zalbera.service.net.socket.interfaces.ISocketSession;

/**
 * 操作Socket数据接口.<br>
 * 此方法有可能的异常触发handleException。
 */
public interface ISocketService {

    /**
     * Interface fields are implicitly public static final. SocketServiceImpl's log messages start
     * with the same "gaby socket " text but write it out rather than using this constant.
     */
    String LOG_FILTER="gaby socket ";

    /**
     * 连接socket，并且接收数据和处理.
     * @param ip socket的ip 地址
     * @param port 端口号
     * @param socketCallable
     * 此方法为非阻塞方法。连接和处理数据的回调，都会回调到socketCallable处理。
     */
    void connect(String ip, int port, ISocketCallable socketCallable);
    /**
     * 往socket去写流数据.
     * @param content
     * @return
     */
    boolean writeContent(int content);
    /**
     * 往socket去写流数据.
     * @param content
     * @return
     */
    boolean writeContent(byte[] content);
    /**
     * 往socket去写流数据.
     * @param content
     * @return
     */
    boolean writeContent(String content);

    /**
     * 获取当前socket会话.
     * @return
     */
    ISocketSession getSocketSession();

    /**
     * 停止所有的一切操作，如果socket已经关闭过一次了。则不需要管。
     * @return
     */
    boolean cancel();

    /**
     * 返回是否已经关闭.
     * @return
     */
    boolean isCancel();
    /**
     * 获取ip与port設置 .
     * @return
     */
    AddressInfo getAddressInfo();
}
