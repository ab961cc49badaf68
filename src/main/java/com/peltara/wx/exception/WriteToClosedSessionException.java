/*
 * Carries no state of its own, and both constructors forward to Exception. As a checked exception
 * it must be declared or caught wherever it is thrown.
 */
package com.peltara.wx.exception;

import java.io.Serializable;

/**
 * 在一个关闭的会话中写入数据将会抛出该异常
 */
public class WriteToClosedSessionException extends Exception implements Serializable
{

    /** SerialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * <默认构造函数>
     */
    public WriteToClosedSessionException()
    {
        super();
    }

    /**
     * <带消息的构造函数>
     *
     * @param msg
     *            异常消息
     */
    public WriteToClosedSessionException(String msg)
    {
        super(msg);
    }

}
